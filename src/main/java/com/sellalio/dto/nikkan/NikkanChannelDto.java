package com.sellalio.dto.nikkan;

import org.json.JSONObject;

import java.io.Serializable;

public class NikkanChannelDto implements Serializable {
	private String id;
	private String title;

	/**
	 * Takes the channel object of the digest reply: {"id", "title"}.
	 */
	public void setData(JSONObject data) {
		this.id = data.optString("id");
		this.title = data.optString("title");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
