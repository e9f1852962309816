/*
 * One thread entry of the forum index: forum and thread ids, title, reply count as text and forum
 * name, set through setters only.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class BBSIndexThreadItemDto implements Serializable {
	private String fid;
	private String reply;
	private String tid;
	private String title;
	private String fName;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}
}
