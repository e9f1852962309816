/*
 * Snapshot of a user's profile: uid, userName, gold, exp and expLimit, group name and icon, thread
 * and reply counts, avatar and sign. All eleven values are passed to the constructor and read back
 * through getters; the class has no setters.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class UserInfoDto implements Serializable {
	private int uid;
	private String userName;
	private int gold;
	private int exp;
	private int expLimit;
	private String groupName;
	private int threads;
	private int replies;
	private String avatar;
	private String groupIcon;
	private String sign;

	/**
	 * Arguments follow field order. threads comes before replies, and avatar before groupIcon and
	 * sign, so swapping two adjacent ints or strings compiles silently but stores the values in
	 * the wrong fields.
	 */
	public UserInfoDto(int uid, String userName, int gold, int exp, int expLimit, String groupName, int threads, int replies, String avatar, String groupIcon, String sign) {
		this.uid = uid;
		this.userName = userName;
		this.gold = gold;
		this.exp = exp;
		this.expLimit = expLimit;
		this.groupName = groupName;
		this.threads = threads;
		this.replies = replies;
		this.avatar = avatar;
		this.groupIcon = groupIcon;
		this.sign = sign;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getExp() {
		return exp;
	}

	public int getExpLimit() {
		return expLimit;
	}

	public int getGold() {
		return gold;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public int getReplies() {
		return replies;
	}

	public String getSign() {
		return sign;
	}

	public int getThreads() {
		return threads;
	}

	public int getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}
}
