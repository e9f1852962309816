package com.sellalio;

import stubserver.StubServer;

/**
 * The host's part that Android would do, shared by the tests and the start: runs the server
 * stand-in and points the app's plain-HTTP traffic at it.
 */
public class AppHost {
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}
}
