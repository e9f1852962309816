package com.sellalio.dto.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a weibo as the Weibo API sends it.
 */
public class Comments {
	private long id;
	private String created_at;
	private String text;
	private User usr;

	public Comments(JSONObject json) throws JSONException {
		id = json.getLong("id");
		created_at = User.toMillis(json.optString("created_at", null));
		text = json.optString("text");
		usr = new User(json.getJSONObject("user"));
	}

	public long getId() {
		return id;
	}

	/**
	 * The time it was posted, in milliseconds as a decimal string.
	 */
	public String getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public User getUsr() {
		return usr;
	}
}
