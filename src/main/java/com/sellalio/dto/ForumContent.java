package com.sellalio.dto;

import java.io.Serializable;

public class ForumContent implements Serializable {
	private String author;
	private String authorid;
	private String avatar;
	private String dateLineString;
	private String groupicon;
	private String message;
	private int number;
	private String subject;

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
