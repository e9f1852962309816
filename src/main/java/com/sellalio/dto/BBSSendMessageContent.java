/*
 * One private message as parsed: its text, send time, sender id, name and avatar, a new-message
 * flag, and the page position of the list it came in. Every value stays a string as given; isnew
 * and msgfromuname can be set but have no getter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class BBSSendMessageContent implements Serializable {
	private String dateline;
	private String message;
	private String msgfromuid;
	private String page;
	private String pages;
	private String realavatar;
	private String isnew;
	private String msgfromuname;

	public String getDateline() {
		return dateline;
	}

	public String getMessage() {
		return message;
	}

	public String getMsgfromuid() {
		return msgfromuid;
	}

	/**
	 * Page and pages are text, so a caller comparing them must parse them first.
	 */
	public String getPage() {
		return page;
	}

	public String getPages() {
		return pages;
	}

	public String getRealavatar() {
		return realavatar;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgfromuid(String msgfromuid) {
		this.msgfromuid = msgfromuid;
	}

	public void setMsgfromuname(String msgfromuname) {
		this.msgfromuname = msgfromuname;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public void setRealavatar(String realavatar) {
		this.realavatar = realavatar;
	}
}
