/*
 * The constructor parses a Weibo user JSON object into fixed fields, with getters and no setters.
 * Only id is required; other keys fall back to an empty string, false or 0. The class also
 * supplies toMillis, the package-level helper that Status and Comments use to turn created_at into
 * milliseconds.
 */
package com.sellalio.dto.weibo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A Weibo user as the Weibo API sends it.
 */
public class User implements Serializable {
	private long id;
	private String name;
	private String screenName;
	private String profileImageUrl;
	private boolean verified;
	private boolean following;
	private String gender;
	private String location;
	private String description;
	private int friendsCount;
	private int followersCount;
	private int statusesCount;

	public User(JSONObject json) throws JSONException {
		id = json.getLong("id");
		name = json.optString("name");
		screenName = json.optString("screen_name");
		profileImageUrl = json.optString("profile_image_url");
		verified = json.optBoolean("verified");
		following = json.optBoolean("following");
		gender = json.optString("gender");
		location = json.optString("location");
		description = json.optString("description");
		friendsCount = json.optInt("friends_count");
		followersCount = json.optInt("followers_count");
		statusesCount = json.optInt("statuses_count");
	}

	/**
	 * The Weibo API's created_at ("Tue May 31 17:46:55 +0800 2011") as milliseconds in a decimal
	 * string; a value that is already a number stays as it is.
	 */
	static String toMillis(String createdAt) {
		// null passes straight through. An all-digit string is taken as already converted, so
		// running toMillis on its own output returns it unchanged.
		if (createdAt == null || createdAt.matches("\\d+")) {
			return createdAt;
		}
		try {
			// A new SimpleDateFormat is built on each call, so no formatter instance is shared
			// between threads. Locale.US lets the English day and month names parse on devices
			// with another default locale, and Z reads an offset such as +0800.
			return String.valueOf(new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createdAt)
					.getTime());
		} catch (java.text.ParseException e) {
			// Unparseable text yields null, the same result as a missing created_at.
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean isFollowing() {
		return following;
	}

	/**
	 * Maps gender "m" and "f" to the Chinese words for male and female. Anything else, including
	 * the empty string that optString gives for a missing key, maps to the word for unknown.
	 */
	public String getGenderStr() {
		if ("m".equals(gender)) {
			return "男";
		}
		return "f".equals(gender) ? "女" : "未知";
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}
}
