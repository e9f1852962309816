/*
 * The constructor parses one weibo JSON object into fields; only the repost and comment counts
 * have setters. Only id is required. created_at is converted to milliseconds by User.toMillis, and
 * user and retweeted_status become nested User and Status objects when they are present.
 */
package com.sellalio.dto.weibo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One weibo as the Weibo API and the site's weibo list send it.
 */
public class Status implements Serializable {
	private long id;
	private int zstjArticleId;
	private String createdAt;
	private String text;
	private String source;
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	private int reposts_count;
	private int comments_count;
	private User user;
	private Status retweeted_status;

	public Status(JSONObject json) throws JSONException {
		// getLong throws JSONException when id is absent or not numeric, so the whole Status fails
		// to build. The other keys use opt* reads with defaults such as an empty string or 0.
		id = json.getLong("id");
		zstjArticleId = json.optInt("zstjArticleId");
		createdAt = User.toMillis(json.optString("created_at", null));
		text = json.optString("text");
		source = json.optString("source");
		// Passing null as the default makes an absent picture key null rather than the empty
		// string that text and source get, so callers can test for a missing picture with a null
		// check.
		thumbnail_pic = json.optString("thumbnail_pic", null);
		bmiddle_pic = json.optString("bmiddle_pic", null);
		original_pic = json.optString("original_pic", null);
		reposts_count = json.optInt("reposts_count");
		comments_count = json.optInt("comments_count");
		if (json.has("user")) {
			user = new User(json.getJSONObject("user"));
		}
		if (json.has("retweeted_status")) {
			// Recursion: the nested Status parses its own optional retweeted_status, so the depth
			// follows the JSON.
			retweeted_status = new Status(json.getJSONObject("retweeted_status"));
		}
	}

	public long getId() {
		return id;
	}

	public int getZstjArticleId() {
		return zstjArticleId;
	}

	/**
	 * The time it was posted, in milliseconds as a decimal string.
	 */
	public String getCreatedAt() {
		return createdAt;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public void setReposts_count(int reposts_count) {
		this.reposts_count = reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}
}
