/*
 * One comment on an article: its id, text and time, the author's id and name, and the message, id
 * and name of the comment it replies to. Values are strings as given; sectionId can be set but has
 * no getter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class CommentDataDto implements Serializable {
	private String commentId;
	private String content;
	private String dateTime;
	/**
	 * The three reply fields stay null until their setters are called.
	 */
	private String replymsg;
	private String replyuid;
	private String replyuname;
	private String userId;
	private String userName;
	private String sectionId;

	public String getCommentId() {
		return commentId;
	}

	public String getContent() {
		return content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getReplymsg() {
		return replymsg;
	}

	public String getReplyuid() {
		return replyuid;
	}

	public String getReplyuname() {
		return replyuname;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setReplymsg(String replymsg) {
		this.replymsg = replymsg;
	}

	public void setReplyuid(String replyuid) {
		this.replyuid = replyuid;
	}

	public void setReplyuname(String replyuname) {
		this.replyuname = replyuname;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
