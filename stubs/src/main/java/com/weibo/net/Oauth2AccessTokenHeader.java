/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader extends HttpHeaderFactory {
	@Override
	public String getAuthorization(Token token) {
		return "OAuth2 " + token.getToken();
	}
}
