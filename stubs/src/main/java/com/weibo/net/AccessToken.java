/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 */
package com.weibo.net;

public class AccessToken extends Token {
	private String expiresIn;

	public AccessToken(String token, String secret) {
		super(token, secret);
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
