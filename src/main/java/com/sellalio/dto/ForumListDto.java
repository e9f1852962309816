package com.sellalio.dto;

import java.io.Serializable;

public class ForumListDto implements Serializable {
	private int digest;
	private int displayorder;
	private String hasPic;
	private String id;
	private String replyNumber;
	private String time;
	private String title;
	private String user;
	private String views;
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
