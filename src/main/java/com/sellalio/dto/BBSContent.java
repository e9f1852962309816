/*
 * Fills one parsed post through string setters. Author, author id, message, subject, group icon,
 * date and avatar go into the protected fields inherited from ForumContent, so its getters return
 * them. Ids, page values and rating fields stay in this class and have no getters. setNumber is
 * the only setter that converts its input.
 */
package com.sellalio.dto;

import java.util.List;

/**
 * A post as BBSService parses it; the thread screen reads it as a ForumContent.
 */
public class BBSContent extends ForumContent {
	/**
	 * A raw List with no element type, so its contents are not checked when set.
	 */
	private List bbsPicAttachmentList;
	private String groupid;
	private String page;
	private String pages;
	private String pid;
	private String ratelog_reason;
	private String ratelog_score;
	private String ratelog_username;
	private String tid;

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public void setBbsPicAttachmentList(List bbsPicAttachmentList) {
		this.bbsPicAttachmentList = bbsPicAttachmentList;
	}

	/** Epoch seconds. */
	public void setDbdateline(String dbdateline) {
		// Stored unconverted in the inherited dateLineString, so getDateLineString returns the
		// same seconds text.
		this.dateLineString = dbdateline;
	}

	public void setGroupicon(String groupicon) {
		this.groupicon = groupicon;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The floor: 1 for the thread's first post. */
	public void setNumber(String number) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
		// "3" gives 3 but "3F" fails.
		this.number = Integer.parseInt(number);
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setRatelog_reason(String ratelog_reason) {
		this.ratelog_reason = ratelog_reason;
	}

	public void setRatelog_score(String ratelog_score) {
		this.ratelog_score = ratelog_score;
	}

	public void setRatelog_username(String ratelog_username) {
		this.ratelog_username = ratelog_username;
	}

	public void setRealavatar(String realavatar) {
		// The avatar address goes into the inherited avatar field that getAvatar returns.
		this.avatar = realavatar;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
