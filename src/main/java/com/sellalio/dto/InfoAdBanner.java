/*
 * One banner: its picture, type and address, the ids of the article, channel and channel type it
 * links to, the channel name, and an interval. Every field is a string kept as given; interval can
 * be set but has no getter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class InfoAdBanner implements Serializable {
	private String articleId;
	private String channelId;
	private String channelName;
	private String channelTypeId;
	private String pic;
	private String type;
	private String url;
	/**
	 * Kept as text with no unit stated, and nothing in this class reads it back.
	 */
	private String interval;

	public String getArticleId() {
		return articleId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelTypeId() {
		return channelTypeId;
	}

	public String getPic() {
		return pic;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChannelTypeId(String channelTypeId) {
		this.channelTypeId = channelTypeId;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
