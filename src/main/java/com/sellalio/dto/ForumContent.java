package com.sellalio.dto;

import java.io.Serializable;

/**
 * A post of a thread as the thread screen reads it; BBSContent, the post BBSService parses, fills it.
 */
public class ForumContent implements Serializable {
	protected String author;
	protected String authorid;
	protected String avatar;
	protected String dateLineString;
	protected String groupicon;
	protected String message;
	protected int number;
	protected String subject;

	public String getAuthor() {
		return author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDateLineString() {
		return dateLineString;
	}

	public String getGroupicon() {
		return groupicon;
	}

	public String getMessage() {
		return message;
	}

	public int getNumber() {
		return number;
	}

	public String getSubject() {
		return subject;
	}
}
