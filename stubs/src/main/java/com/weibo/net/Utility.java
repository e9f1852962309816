/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 */
package com.weibo.net;

public class Utility {
	static HttpHeaderFactory authorization;

	public static void setAuthorization(HttpHeaderFactory factory) {
		authorization = factory;
	}
}
