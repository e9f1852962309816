/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 */
package com.weibo.net;

public class Token {
	private String token;
	private String secret;

	public Token() {
	}

	public Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
