/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP server on a free loopback
 * port that answers every host the app calls. The app's URLs stay as written; the JVM's proxy
 * setting (http.proxyHost / http.proxyPort) sends plain HTTP here, with the absolute URL in the
 * request line. It serves and stores the data of stubs/seed.json, and the pictures of stubs/images
 * and those the app uploads for any URL whose last path piece names one of them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer implements HttpHandler {
	/** One request: where it went and what it carried (query, form and multipart fields). */
	public static class Request {
		public String host;
		public String path;
		public String method;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();
		/** The HTTP status of the answer; an Api sets it for an error reply. */
		public int status = 200;

		public String get(String name) {
			return params.get(name);
		}

		/** The first of the names that the request carries, for the spellings the app sends. */
		public String get(String... names) {
			for (String name : names) {
				if (params.containsKey(name)) {
					return params.get(name);
				}
			}
			return null;
		}
	}

	/** Answers the requests of its hosts: a JSON text, or null when it does not know the call. */
	public interface Api {
		String answer(Request request) throws Exception;
	}

	public final JSONObject data;
	/** Every request served, oldest first. */
	public final List<Request> requests = new ArrayList<Request>();
	/** Pictures the app uploaded, by the name the Apis gave them. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final HttpServer server;

	private StubServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8"));
		NewsApi news = new NewsApi(this);
		for (String host : NewsApi.HOSTS) {
			apis.put(host, news);
		}
		ForumApi forum = new ForumApi(this);
		for (String host : ForumApi.HOSTS) {
			apis.put(host, forum);
		}
		WeiboApi weibo = new WeiboApi(this);
		for (String host : WeiboApi.HOSTS) {
			apis.put(host, weibo);
		}
		apis.put(UmengApi.HOST, new UmengApi(this));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server with the seed data on a free loopback port. */
	public static StubServer start() throws Exception {
		return new StubServer();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			Request request = parse(exchange);
			synchronized (this) {
				requests.add(request);
			}
			String name = request.path.substring(request.path.lastIndexOf('/') + 1);
			File image = new File("stubs/images", name);
			Api api = apis.get(request.host);
			String answer = null;
			if (uploads.containsKey(name)) {
				body = uploads.get(name);
				type = "image/png";
			} else if (name.matches("[\\w-]+\\.(png|jpg)") && image.isFile()) {
				body = Files.readAllBytes(image.toPath());
				type = "image/png";
			} else {
				if (api != null) {
					synchronized (this) {
						answer = api.answer(request);
					}
					status = request.status;
				}
				if (answer == null) {
					status = 404;
					answer = "{\"error\":\"not found\"}";
				}
				body = answer.getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		request.host = host.replaceFirst(":\\d+$", "");
		request.path = uri.getPath();
		request.method = exchange.getRequestMethod();
		for (String key : exchange.getRequestHeaders().keySet()) {
			request.headers.put(key.toLowerCase(), exchange.getRequestHeaders().getFirst(key));
		}
		decode(uri.getRawQuery(), request.params);
		byte[] body = read(exchange.getRequestBody());
		String contentType = String.valueOf(request.headers.get("content-type"));
		if (contentType.startsWith("multipart/form-data")) {
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
		} else if (body.length > 0) {
			decode(new String(body, "UTF-8"), request.params);
		}
		return request;
	}

	private static void decode(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Splits a multipart body: text fields go to params, file fields to files. */
	private static void multipart(byte[] body, String boundary, Request request) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (head.contains("filename=")) {
				request.files.put(name.group(1), value.getBytes("ISO-8859-1"));
			} else {
				request.params.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
