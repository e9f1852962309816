/*
 * Stand-in for the Sina Weibo API at api.weibo.example: the sign-in service's token address
 * /oauth2/access_token and the /2/ calls the app makes. It answers from, and writes back into, the
 * "weibo" section of stubs/seed.json: the registered app, the account the sign-in page signs in,
 * the tokens issued, users, who follows whom, and statuses and comments newest first. Counts are
 * worked out from those lists. A call without a valid token, or with a parameter missing, is
 * refused as the API refuses it: an HTTP error with {"error","error_code","request"}. Pictures are
 * served under http://img.weibo.example/ by the name weibo.png; an uploaded one is known by the MD5
 * of its bytes.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class WeiboApi implements StubServer.Api {
	static final String[] HOSTS = { "api.weibo.example" };
	private static final String IMG = "http://img.weibo.example/";
	/** The calls: path, method, then the parameters each one needs. */
	private static final String[][] CALLS = { { "statuses/friends_timeline.json", "GET" },
			{ "statuses/user_timeline.json", "GET" }, { "statuses/count.json", "GET", "ids" },
			{ "comments/show.json", "GET", "id" }, { "comments/create.json", "POST", "id", "comment" },
			{ "statuses/repost.json", "POST", "id" }, { "statuses/update.json", "POST", "status" },
			{ "statuses/upload.json", "POST", "status", "pic" }, { "friendships/create.json", "POST", "uid" },
			{ "friendships/destroy.json", "POST", "uid" } };
	/** Default page sizes of the API: 20 statuses, 50 comments. */
	private static final int STATUSES = 20;
	private static final int COMMENTS = 50;
	private static final long TOKEN_LIFE = 7 * 24 * 3600;
	private final StubServer server;

	WeiboApi(StubServer server) {
		this.server = server;
	}

	public String answer(StubServer.Request r) throws Exception {
		JSONObject weibo = server.data.getJSONObject("weibo");
		if (r.path.equals("/oauth2/access_token") && r.method.equals("POST")) {
			return accessToken(weibo, r);
		}
		String[] call = null;
		for (String[] c : CALLS) {
			if (r.path.equals("/2/" + c[0])) {
				call = c;
			}
		}
		if (call == null) {
			return null;
		}
		if (!r.method.equals(call[1])) {
			return error(r, 405, 10021, "HTTP method is not suported for this request");
		}
		String auth = String.valueOf(r.headers.get("authorization"));
		String token = auth.startsWith("OAuth2 ") ? auth.substring(7).trim() : "";
		int t = indexOf(weibo.getJSONArray("tokens"), "access_token", token);
		if (token.length() == 0) {
			return error(r, 403, 21301, "auth faild!");
		} else if (t < 0) {
			return error(r, 401, 21332, "invalid_access_token");
		}
		JSONObject session = weibo.getJSONArray("tokens").getJSONObject(t);
		if (session.getLong("expires") < System.currentTimeMillis() / 1000) {
			return error(r, 401, 21327, "expired_token");
		}
		for (int i = 2; i < call.length; i++) {
			if (blank(r.get(call[i])) && !r.files.containsKey(call[i])) {
				return error(r, 400, 10016, "miss required parameter (" + call[i] + "), see doc for more info");
			}
		}
		String me = session.getString("uid");
		String path = call[0];
		if (path.equals("statuses/friends_timeline.json")) {
			List<String> uids = new ArrayList<String>();
			uids.add(me);
			JSONArray follows = weibo.getJSONArray("follows");
			for (int i = 0; i < follows.length(); i++) {
				if (follows.getJSONObject(i).getString("uid").equals(me)) {
					uids.add(follows.getJSONObject(i).getString("friend"));
				}
			}
			return timeline(weibo, r, uids, me);
		} else if (path.equals("statuses/user_timeline.json")) {
			String uid = blank(r.get("uid")) ? me : r.get("uid");
			if (!weibo.getJSONObject("users").has(uid)) {
				return error(r, 400, 20003, "User does not exists!");
			}
			return timeline(weibo, r, Arrays.asList(uid), me);
		} else if (path.equals("statuses/count.json")) {
			JSONArray reply = new JSONArray();
			for (String id : r.get("ids").split(",")) {
				if (indexOf(weibo.getJSONArray("statuses"), "id", id.trim()) >= 0) {
					reply.put(new JSONObject().put("id", Long.parseLong(id.trim()))
							.put("comments", count(weibo.getJSONArray("comments"), "status", id.trim()))
							.put("reposts", count(weibo.getJSONArray("statuses"), "retweeted", id.trim())));
				}
			}
			return reply.toString();
		}
		String id = r.get("id");
		if (id != null && indexOf(weibo.getJSONArray("statuses"), "id", id) < 0) {
			return error(r, 400, 20101, "target weibo does not exist");
		}
		if (path.equals("comments/show.json")) {
			JSONArray all = weibo.getJSONArray("comments");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("status").equals(id)) {
					mine.add(all.getJSONObject(i));
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject c : page(mine, r, COMMENTS)) {
				rows.put(comment(weibo, c, me));
			}
			return new JSONObject().put("comments", rows).put("total_number", mine.size()).toString();
		} else if (path.equals("comments/create.json")) {
			JSONObject c = new JSONObject().put("id", next(weibo.getJSONArray("comments"))).put("status", Long.parseLong(id))
					.put("uid", me).put("created_at", now()).put("text", r.get("comment"));
			prepend(weibo, "comments", c);
			return comment(weibo, c, me).toString();
		} else if (path.equals("statuses/repost.json")) {
			return post(weibo, session, blank(r.get("status")) ? "转发微博" : r.get("status"), null, id);
		} else if (path.equals("statuses/update.json")) {
			return post(weibo, session, r.get("status"), null, null);
		} else if (path.equals("statuses/upload.json")) {
			StringBuilder pic = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(r.files.get("pic"))) {
				pic.append(String.format("%02x", b & 0xff));
			}
			return post(weibo, session, r.get("status"), pic.toString(), null);
		}
		return friendship(weibo, r, me, path.equals("friendships/create.json"));
	}

	/** The sign-in page's token: issued to the registered app for the account that signs in there. */
	private String accessToken(JSONObject weibo, StubServer.Request r) throws JSONException {
		// This stub never reads the grant_type or code parameters, so any request that carries a
		// known client_id with its matching client_secret and redirect_uri gets a new token,
		// always for the seed's "account" user. The Weibo API instead requires
		// grant_type=authorization_code and a valid, unused code from its sign-in page, and issues
		// the token for the user who actually signed in.
		int a = indexOf(weibo.getJSONArray("apps"), "client_id", r.get("client_id"));
		if (a < 0 || !weibo.getJSONArray("apps").getJSONObject(a).getString("client_secret").equals(r.get("client_secret"))) {
			return error(r, 401, 21324, "invalid_client");
		} else if (!weibo.getJSONArray("apps").getJSONObject(a).getString("redirect_uri").equals(r.get("redirect_uri"))) {
			return error(r, 400, 21322, "redirect_uri_mismatch");
		}
		JSONObject token = new JSONObject().put("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""))
				.put("uid", weibo.getString("account")).put("client_id", r.get("client_id"))
				.put("expires", System.currentTimeMillis() / 1000 + TOKEN_LIFE);
		weibo.getJSONArray("tokens").put(token);
		return new JSONObject().put("access_token", token.getString("access_token")).put("expires_in", TOKEN_LIFE)
				.put("uid", token.getString("uid")).toString();
	}

	private String timeline(JSONObject weibo, StubServer.Request r, List<String> uids, String me) throws JSONException {
		JSONArray all = weibo.getJSONArray("statuses");
		List<JSONObject> picked = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (uids.contains(all.getJSONObject(i).getString("uid"))) {
				picked.add(all.getJSONObject(i));
			}
		}
		JSONArray rows = new JSONArray();
		for (JSONObject s : page(picked, r, STATUSES)) {
			rows.put(status(weibo, s, me));
		}
		return new JSONObject().put("statuses", rows).put("total_number", picked.size()).toString();
	}

	/** A new status of the signed-in user, sent from the token's app; a repost names the status it passes on. */
	private String post(JSONObject weibo, JSONObject session, String text, String pic, String retweeted) throws JSONException {
		JSONObject app = weibo.getJSONArray("apps").getJSONObject(indexOf(weibo.getJSONArray("apps"), "client_id",
				session.getString("client_id")));
		JSONObject s = new JSONObject().put("id", next(weibo.getJSONArray("statuses"))).put("uid", session.getString("uid"))
				.put("created_at", now()).put("text", text)
				.put("source", "<a href=\"" + app.getString("url") + "\" rel=\"nofollow\">" + app.getString("name") + "</a>");
		if (pic != null) {
			s.put("pic", pic);
		}
		if (retweeted != null) {
			s.put("retweeted", Long.parseLong(retweeted));
		}
		prepend(weibo, "statuses", s);
		return status(weibo, s, session.getString("uid")).toString();
	}

	private String friendship(JSONObject weibo, StubServer.Request r, String me, boolean follow) throws JSONException {
		String uid = r.get("uid");
		if (!weibo.getJSONObject("users").has(uid)) {
			return error(r, 400, 20003, "User does not exists!");
		}
		JSONArray follows = weibo.getJSONArray("follows");
		int i = indexOf(follows, "uid", me, "friend", uid);
		if (follow && i >= 0) {
			return error(r, 403, 20506, "already followed");
		} else if (!follow && i < 0) {
			return error(r, 403, 20522, "not followed");
		} else if (follow) {
			follows.put(new JSONObject().put("uid", me).put("friend", uid));
		} else {
			follows.remove(i);
		}
		return user(weibo, uid, me).toString();
	}

	private JSONObject status(JSONObject weibo, JSONObject s, String me) throws JSONException {
		String id = s.getString("id");
		JSONObject o = new JSONObject().put("id", s.getLong("id")).put("idstr", id).put("created_at", s.getString("created_at"))
				.put("text", s.getString("text")).put("source", s.getString("source"))
				.put("reposts_count", count(weibo.getJSONArray("statuses"), "retweeted", id))
				.put("comments_count", count(weibo.getJSONArray("comments"), "status", id))
				.put("user", user(weibo, s.getString("uid"), me));
		if (s.has("pic")) {
			o.put("thumbnail_pic", IMG + "thumbnail/" + s.getString("pic") + "/weibo.png")
					.put("bmiddle_pic", IMG + "bmiddle/" + s.getString("pic") + "/weibo.png")
					.put("original_pic", IMG + "large/" + s.getString("pic") + "/weibo.png");
		}
		if (s.has("retweeted")) {
			JSONArray all = weibo.getJSONArray("statuses");
			o.put("retweeted_status", status(weibo, all.getJSONObject(indexOf(all, "id", s.getString("retweeted"))), me));
		}
		return o;
	}

	private JSONObject comment(JSONObject weibo, JSONObject c, String me) throws JSONException {
		return new JSONObject().put("id", c.getLong("id")).put("created_at", c.getString("created_at"))
				.put("text", c.getString("text")).put("user", user(weibo, c.getString("uid"), me));
	}

	/** A user with the counts of the lists and whether the signed-in user follows them. */
	private JSONObject user(JSONObject weibo, String uid, String me) throws JSONException {
		JSONObject u = weibo.getJSONObject("users").getJSONObject(uid);
		JSONArray follows = weibo.getJSONArray("follows");
		return new JSONObject(u.toString()).put("name", u.getString("screen_name"))
				.put("profile_image_url", IMG + uid + "/50/1/avatar.png")
				.put("followers_count", count(follows, "friend", uid)).put("friends_count", count(follows, "uid", uid))
				.put("statuses_count", count(weibo.getJSONArray("statuses"), "uid", uid))
				.put("following", indexOf(follows, "uid", me, "friend", uid) >= 0);
	}

	/** The page asked for ("page", from 1) of count items. */
	private static List<JSONObject> page(List<JSONObject> items, StubServer.Request r, int count) {
		// Page size is fixed per call in this stub: 20 for timelines and 50 for comments. The
		// count, since_id and max_id parameters that the Weibo API accepts on these calls are
		// ignored here. A request with page=3 on a timeline always gets items 40 to 59, or an
		// empty list if there are fewer items.
		int page = blank(r.get("page")) ? 1 : Math.max(1, Integer.parseInt(r.get("page")));
		int from = Math.min(items.size(), (page - 1) * count);
		return items.subList(from, Math.min(items.size(), from + count));
	}

	private static String error(StubServer.Request r, int status, int code, String error) throws JSONException {
		r.status = status;
		return new JSONObject().put("error", error).put("error_code", code).put("request", r.path).toString();
	}

	/** The index of the first item whose fields hold the values of the key/value pairs, or -1. */
	private static int indexOf(JSONArray list, String... pairs) {
		for (int i = 0; i < list.length(); i++) {
			boolean all = true;
			for (int k = 0; k < pairs.length; k += 2) {
				all &= list.optJSONObject(i).optString(pairs[k]).equals(pairs[k + 1]);
			}
			if (all) {
				return i;
			}
		}
		return -1;
	}

	private static int count(JSONArray list, String key, String value) {
		int n = 0;
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString(key).equals(value)) {
				n++;
			}
		}
		return n;
	}

	/** The id after the newest item's. */
	private static long next(JSONArray list) throws JSONException {
		return list.length() == 0 ? 1 : list.getJSONObject(0).getLong("id") + 1;
	}

	private static void prepend(JSONObject weibo, String key, JSONObject item) throws JSONException {
		JSONArray old = weibo.getJSONArray(key);
		JSONArray list = new JSONArray().put(item);
		for (int i = 0; i < old.length(); i++) {
			list.put(old.get(i));
		}
		weibo.put(key, list);
	}

	/** The time now as the API writes it: "Tue May 31 17:46:55 +0800 2011". */
	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(new Date());
	}

	private static boolean blank(String s) {
		return s == null || s.length() == 0;
	}
}
