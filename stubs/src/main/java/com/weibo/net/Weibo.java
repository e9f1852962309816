/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 * request() does real HTTP to the Weibo API address SERVER. authorize() stands in for the sign-in
 * dialog: it asks the API's token address for a token and completes with it, showing nothing.
 */
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Keeps one shared instance holding the app key, secret, redirect address and signed-in token. So
 * setupConsumerConfig and setRedirectUrl must come before authorize, and setAccessToken plus
 * Utility.setAuthorization before request, or no Authorization header is sent. authorize runs send
 * on a new thread without a header and posts onComplete or onWeiboException to the main looper; it
 * never calls onError or onCancel. send puts parameters in the URL for GET, and for POST writes
 * them form-encoded, or as multipart once a "pic" key is present. Any non-200 status or I/O
 * failure becomes a WeiboException.
 */
public class Weibo {
	public static String SERVER = "http://api.weibo.example/2/";
	private static final String TOKEN_URL = "http://api.weibo.example/oauth2/access_token";
	private static final String BOUNDARY = "----weibo-stand-in";
	private static Weibo instance;
	private Token accessToken;
	private String appKey;
	private String appSecret;
	private String redirectUrl;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setAccessToken(AccessToken token) {
		this.accessToken = token;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Signs in: the token address answers {"access_token", "expires_in"}, which the listener gets
	 * on the main thread as a Bundle.
	 */
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					WeiboParameters params = new WeiboParameters();
					params.add("client_id", appKey);
					params.add("client_secret", appSecret);
					params.add("redirect_uri", redirectUrl);
					JSONObject reply = new JSONObject(send(TOKEN_URL, params, "POST", null));
					final Bundle values = new Bundle();
					values.putString("access_token", reply.getString("access_token"));
					values.putString("expires_in", reply.optString("expires_in"));
					main.post(new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							listener.onWeiboException(new WeiboException(String.valueOf(e.getMessage())));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Calls the API with the signed-in token; returns the body. An API error reply
	 * {"error", "error_code"} becomes a WeiboException with the error text.
	 */
	public String request(Context context, String url, WeiboParameters params, String method, Token token)
			throws WeiboException {
		String authorization = null;
		if (Utility.authorization != null && accessToken != null) {
			authorization = Utility.authorization.getAuthorization(accessToken);
		}
		return send(url, params, method, authorization);
	}

	private static String send(String url, WeiboParameters params, String method, String authorization)
			throws WeiboException {
		HttpURLConnection conn = null;
		try {
			boolean multipart = params.values.containsKey("pic");
			String query = multipart ? "" : encode(params.values);
			if ("GET".equals(method) && query.length() > 0) {
				url = url + "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (authorization != null) {
				conn.setRequestProperty("Authorization", authorization);
			}
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				byte[] body;
				if (multipart) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					body = multipart(params.values);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					body = query.getBytes("UTF-8");
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			String text = read(code == 200 ? conn.getInputStream() : conn.getErrorStream());
			if (code != 200) {
				String message = text;
				try {
					message = new JSONObject(text).getString("error");
				} catch (Exception e) {
				}
				throw new WeiboException(message);
			}
			return text;
		} catch (WeiboException e) {
			throw e;
		} catch (Exception e) {
			throw new WeiboException(String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> values) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * A multipart body; the "pic" value is a local file path and is sent as the file's bytes.
	 */
	private static byte[] multipart(Map<String, String> values) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : values.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			if (e.getKey().equals("pic")) {
				out.write(("Content-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"\r\n"
						+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(new File(e.getValue()));
				out.write(readBytes(in));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue())
						.getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String read(InputStream in) throws Exception {
		return new String(readBytes(in), "UTF-8");
	}

	private static byte[] readBytes(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return bytes.toByteArray();
	}
}
