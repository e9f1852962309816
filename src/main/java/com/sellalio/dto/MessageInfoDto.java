/*
 * Mutable bean describing one message: its id, title and text, the article, section and URL it
 * refers to, a request interval, a date-time and a status. It is built with the no-argument
 * constructor and filled field by field through setters. Until set, the String fields are null and
 * messageType is 0.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class MessageInfoDto implements Serializable {
	private String articleId;
	private String messageId;
	private String messageInfo;
	private String messageTitle;
	/**
	 * This is the only numeric field; its default of 0 cannot be told apart from a message type
	 * explicitly set to 0.
	 */
	private int messageType;
	/**
	 * Kept as the raw string it was given, so any caller that needs a number must parse it and
	 * handle null or non-numeric text.
	 */
	private String requestInterval;
	private String sectionName;
	private String sectionType;
	private String url;
	private String dateTime;
	private String status;

	public String getArticleId() {
		return articleId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageInfo() {
		return messageInfo;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getRequestInterval() {
		return requestInterval;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getSectionType() {
		return sectionType;
	}

	public String getUrl() {
		return url;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageInfo(String messageInfo) {
		this.messageInfo = messageInfo;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setRequestInterval(String requestInterval) {
		this.requestInterval = requestInterval;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
