/*
 * Mutable bean for a login reply: a code and description plus the user's uid, username, email,
 * avatar, sign, group name and icon, and the extcreditlimit, extcredits2 and extcredits4 values.
 * All of them are strings, set one at a time after the no-argument constructor. Numeric-looking
 * values such as uid and the extcredits fields stay text, so callers must parse them.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class UserLoginDto implements Serializable {
	private String avatar;
	/**
	 * Stored exactly as given; the class attaches no meaning to any code value, so checks on it
	 * are made by whoever reads the reply.
	 */
	private String code;
	private String description;
	private String email;
	private String extcreditlimit;
	private String extcredits2;
	private String extcredits4;
	private String groupicon;
	private String groupname;
	private String sign;
	private String uid;
	private String username;

	public String getAvatar() {
		return avatar;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getExtcreditlimit() {
		return extcreditlimit;
	}

	public String getExtcredits2() {
		return extcredits2;
	}

	public String getExtcredits4() {
		return extcredits4;
	}

	public String getGroupicon() {
		return groupicon;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getSign() {
		return sign;
	}

	public String getUid() {
		return uid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExtcreditlimit(String extcreditlimit) {
		this.extcreditlimit = extcreditlimit;
	}

	public void setExtcredits2(String extcredits2) {
		this.extcredits2 = extcredits2;
	}

	public void setExtcredits4(String extcredits4) {
		this.extcredits4 = extcredits4;
	}

	public void setGroupicon(String groupicon) {
		this.groupicon = groupicon;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
