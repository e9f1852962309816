/*
 * Holds a weibo's text, its time and a channel id, all set through setters; only content and time
 * are read back through getters.
 */
package com.sellalio.dto.weibo;

import java.io.Serializable;

public class WeiboContent implements Serializable {
	private String content;
	private String time;
	private String channelId;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
