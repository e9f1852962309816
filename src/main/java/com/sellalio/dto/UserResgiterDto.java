/*
 * Mutable bean for a register reply, with code, description, email, uid and username strings
 * filled by setters. Getters return code, description, email and uid.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class UserResgiterDto implements Serializable {
	private String code;
	private String description;
	private String email;
	private String uid;
	private String username;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getUid() {
		return uid;
	}
}
