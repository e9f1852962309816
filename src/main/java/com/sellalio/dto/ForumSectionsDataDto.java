/*
 * One forum section: fid, fup, name, and post, thread and today's post counts as strings, set
 * through setters only with no getters declared.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class ForumSectionsDataDto implements Serializable {
	private String fid;
	private String fup;
	private String name;
	private String posts;
	private String threads;
	private String todayposts;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFup(String fup) {
		this.fup = fup;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}
}
