/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 */
package com.weibo.net;

/**
 * Makes the Authorization header of a request.
 */
public abstract class HttpHeaderFactory {
	public abstract String getAuthorization(Token token);
}
