/*
 * Mutable bean for one of a user's threads: author and authorid, dateline, fid and forumname,
 * lastpostTime and lastposter, replies, subject, tid and views. All are strings set one at a time
 * through setters. Counts such as replies and views stay text, so callers parse them themselves.
 * UserCommentDto extends this class to add a message.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class UserThreadDto implements Serializable {
	private String author;
	private String authorid;
	private String dateline;
	private String fid;
	private String forumname;
	private String lastpostTime;
	private String lastposter;
	private String replies;
	private String subject;
	private String tid;
	private String views;

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setForumname(String forumname) {
		this.forumname = forumname;
	}

	public void setLastpostTime(String lastpostTime) {
		this.lastpostTime = lastpostTime;
	}

	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setViews(String views) {
		this.views = views;
	}
}
