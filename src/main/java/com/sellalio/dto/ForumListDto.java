/*
 * Exposes a thread row's values through getters, while a subclass writes the protected fields
 * directly; the read flag is the only value with a setter here.
 */
package com.sellalio.dto;

import java.io.Serializable;

/**
 * A thread row as the forum list screen reads it; BBSSectionDataDto, the row BBSService parses, fills it.
 */
public class ForumListDto implements Serializable {
	/**
	 * BBSSectionDataDto sets this to 1 for a highlighted thread and to 0 otherwise.
	 */
	protected int digest;
	protected int displayorder;
	/**
	 * BBSSectionDataDto stores "2" when the row has attachments and "0" when it has none.
	 */
	protected String hasPic;
	protected String id;
	protected String replyNumber;
	protected String time;
	protected String title;
	protected String user;
	protected String views;
	/**
	 * Private and false until setIsRead(true) is called, so subclasses cannot set it directly.
	 */
	private boolean isRead;

	public int getDigest() {
		return digest;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public String getHasPic() {
		return hasPic;
	}

	public String getId() {
		return id;
	}

	public String getReplyNumber() {
		return replyNumber;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getUser() {
		return user;
	}

	public String getViews() {
		return views;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
