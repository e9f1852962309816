package com.sellalio.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Plain HTTP requests to the app's servers: "http://" + host + method, the parameters form-encoded.
 * Returns the body, or null when the request fails.
 */
public class HttpQuery {
	private static final int TIMEOUT = 15000;

	public static String httpGetQuery(String host, String method, Map params) {
		String query = encode(params);
		// method is appended as given, so it must start with "/" and may already hold a query. The
		// "?" is added only when the params encode to something.
		return request("http://" + host + method + (query.length() > 0 ? "?" + query : ""), null);
	}

	public static String httpPostQuest(String host, String method, Map params) {
		// Always POSTs, even with null params: encode returns "" and request still sends an empty
		// body.
		return request("http://" + host + method, encode(params));
	}

	private static String encode(Map params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: q="a b" and n=null give "q=a+b&n=". A null value becomes empty, and the
				// pair order follows the map's iteration.
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding error keeps the pairs built so far.
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-null form switches the request to POST. This must be set before
			// getOutputStream, which opens the connection.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200, such as 201 or 404, gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		}
	}
}
