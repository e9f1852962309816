/*
 * Holds the comments and reposts counts for one id, with a getter and a setter for each. The id is
 * a string, while both counts are ints that default to 0.
 */
package com.sellalio.dto.weibo;

import java.io.Serializable;

public class CommentsRepostsCount implements Serializable {
	private int comments;
	private String id;
	private int reposts;

	public int getComments() {
		return comments;
	}

	public String getId() {
		return id;
	}

	public int getReposts() {
		return reposts;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setReposts(int reposts) {
		this.reposts = reposts;
	}
}
