/*
 * Stand-in for the news side of the app's servers: api.newsportal.example and api.newsapp.example
 * (article.php, zstj_archives.php, prize.php), weather.newsportal.example:8080 (the weather
 * collector) and img.newsapp.example:8080 (the recommended-app list). It answers from, and writes
 * back into, the "news" section of stubs/seed.json: lists are newest first there, and an article's
 * "img" names a picture of stubs/images, served under http://img.newsapp.example:8080/pic/.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class NewsApi implements StubServer.Api {
	static final String[] HOSTS = { "api.newsportal.example", "api.newsapp.example",
			"weather.newsportal.example", "img.newsapp.example" };
	private static final String IMG = "http://img.newsapp.example:8080/";
	/** Page size of the lists whose callers send no limit. */
	private static final int PAGE = 10;
	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");
	private final StubServer server;
	private final Random random = new Random();

	NewsApi(StubServer server) {
		this.server = server;
	}

	public String answer(StubServer.Request request) throws Exception {
		JSONObject news = server.data.getJSONObject("news");
		// The app writes some paths as "/1.0/" + "/article.php".
		String path = request.path.replaceAll("/+", "/");
		String action = String.valueOf(request.get("action"));
		if (path.equals("/linyi_weather_collector/IWeatherAll")) {
			return weather(news);
		} else if (path.equals("/recommand_app/IGetAppList")) {
			return news.getJSONArray("apps").toString();
		} else if (path.equals("/1.0/zstj_archives.php") && action.equals("weibo")) {
			return statuses(news, request);
		} else if (path.equals("/1.0/prize.php")) {
			return prize(news, request, action);
		} else if (path.equals("/1.0/article.php")) {
			return article(news, request, action);
		}
		return null;
	}

	private String article(JSONObject news, StubServer.Request r, String action) throws Exception {
		if (action.equals("list") && blank(r.get("typeid"))) {
			// InfoActivity opens the digest channel with action=list and no channel
			return digest(news, null);
		} else if (action.equals("list") || action.equals("class_list")) {
			return list(news, r);
		} else if (action.equals("content") || action.equals("oneArticle")) {
			return content(news, r.get("articleid", "articleId"));
		} else if (action.equals("get_comment") || action.equals("getcomment")) {
			JSONArray rows = new JSONArray();
			for (JSONObject c : page(select(news.getJSONArray("comments"), "articleid", r.get("articleid")), 0,
					"commentid", r.get("lastcommentid", "lastCommentId"), PAGE)) {
				JSONObject row = new JSONObject(c.toString());
				row.remove("articleid");
				rows.put(row);
			}
			return new JSONObject().put("data", rows).toString();
		} else if (action.equals("send_comment") || action.equals("sendcomment")) {
			return sendComment(news, r);
		} else if (action.equals("index_focus")) {
			return new JSONObject().put("data", news.getJSONArray("banners")).toString();
		} else if (action.equals("loadimg")) {
			return new JSONObject().put("data", news.getJSONObject("loadimg")).toString();
		} else if (action.equals("recommand")) {
			return recommand(news);
		} else if (action.equals("getNikKan")) {
			return digest(news, r.get("aid"));
		} else if (action.equals("getHistoryNikKan")) {
			// past issues: all but the newest
			return new JSONObject().put("data", issues(news.getJSONArray("digests"), 1, r.get("lastId"))).toString();
		} else if (action.equals("nikKanContent")) {
			return digestArticle(news, r.get("aid"), r.get("nid"));
		} else if (action.equals("class")) {
			return code("1").put("data", news.getJSONArray("classes")).toString();
		} else if (action.equals("class_content")) {
			return shop(news, r.get("articleid"));
		} else if (action.equals("reminder")) {
			JSONArray messages = news.getJSONArray("messages");
			return messages.length() == 0 ? code("0").toString() : code("1").put("data", messages.get(0)).toString();
		} else if (action.equals("authorize")) {
			String imei = text(r.get("imei"));
			String sim = text(r.get("simserialnumber"));
			if (!md5(imei + sim).equals(r.get("key"))) {
				return code("0").toString();
			}
			news.getJSONArray("authorized").put(new JSONObject().put("imei", imei).put("simserialnumber", sim)
					.put("jsnumber", text(r.get("jsnumber"))));
			return code("1").toString();
		} else if (action.equals("startSoft")) {
			news.getJSONArray("starts").put(new JSONObject().put("imei", text(r.get("imei")))
					.put("version", text(r.get("version"))).put("client", text(r.get("client")))
					.put("time", System.currentTimeMillis() / 1000));
			return code("1").toString();
		}
		return null;
	}

	/** A channel's (or directory class's) page; "[]" for a channel that does not exist. */
	private String list(JSONObject news, StubServer.Request r) throws JSONException {
		String typeid = r.get("typeid");
		String after = r.get("lastarticleid", "lastArticleId");
		JSONArray all = news.getJSONObject("articles").optJSONArray(typeid);
		if (all == null) {
			return "[]";
		}
		List<JSONObject> items = page(all, 0, "id", after, limit(r.get("limit"), PAGE));
		JSONArray rows = new JSONArray();
		JSONArray focus = new JSONArray();
		for (JSONObject a : items) {
			JSONObject row = new JSONObject().put("id", a.getString("id")).put("sectionid", typeid)
					.put("title", a.getString("title")).put("description", description(a))
					.put("datetime", a.getString("datetime"))
					.put("img", new JSONObject().put("url", thumbnail(a)).put("originalurl", original(a)));
			if ("1".equals(r.get("content"))) {
				row.put("content", a.getString("content"));
			}
			rows.put(row);
			if (a.has("img") && focus.length() < 3) {
				focus.put(new JSONObject().put("id", a.getString("id")).put("sectionid", typeid)
						.put("title", a.getString("title")).put("img", original(a)));
			}
		}
		JSONObject data = new JSONObject().put("article", rows);
		JSONObject reply = new JSONObject().put("data", data);
		if (blank(after) && !items.isEmpty()) {
			JSONObject channel = news.getJSONObject("channels").optJSONObject(typeid);
			if (channel != null && channel.has("focus")) {
				data.put("focusImg", focus);
			}
			// getTitleList reads the ad beside "data", the focus parsers inside it
			JSONObject ad = news.getJSONObject("ads").optJSONObject(typeid);
			if (ad != null) {
				reply.put("ad", ad);
				data.put("ad", ad);
			}
		}
		return reply.toString();
	}

	/** An article page, in the shape both getContentData and getCollectionNews read. */
	private String content(JSONObject news, String id) throws Exception {
		String sectionid = sectionOf(news, id);
		if (sectionid == null) {
			return "[]";
		}
		JSONArray list = news.getJSONObject("articles").getJSONArray(sectionid);
		int i = indexOf(list, "id", id);
		JSONObject a = list.getJSONObject(i);
		JSONObject data = new JSONObject().put("id", id).put("sectionid", sectionid).put("title", a.getString("title"))
				.put("description", description(a)).put("datetime", format(a.getLong("datetime") * 1000, "yyyy-MM-dd HH:mm"))
				.put("prevarticleid", idAt(list, i - 1)).put("nextarticleid", idAt(list, i + 1))
				.put("content", a.getString("content")).put("source", channelName(news, sectionid)).put("linkcontent", a.optString("linkcontent"));
		if (a.has("expandRead")) {
			data.put("expandRead", a.getJSONArray("expandRead"));
		}
		if (a.has("img")) {
			File file = new File("stubs/images", a.getString("img"));
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// the PNG signature and IHDR header come before width and height
				in.skipBytes(16);
				data.put("img", new JSONObject().put("url", thumbnail(a)).put("originalurl", original(a))
						.put("width", String.valueOf(in.readInt())).put("height", String.valueOf(in.readInt()))
						.put("size", String.valueOf(file.length())));
			} finally {
				in.close();
			}
		}
		return code("1").put("data", data).toString();
	}

	private String shop(JSONObject news, String id) throws JSONException {
		JSONObject a = find(news, id);
		if (a == null || !a.has("address")) {
			return code("404").toString();
		}
		String sectionid = sectionOf(news, id);
		JSONArray list = news.getJSONObject("articles").getJSONArray(sectionid);
		int i = indexOf(list, "id", id);
		JSONObject data = new JSONObject().put("id", id).put("sectionid", sectionid).put("title", a.getString("title"))
				.put("address", a.getString("address")).put("phone", a.getString("phone"))
				.put("operate", a.getString("operate")).put("datetime", format(a.getLong("datetime") * 1000, "yyyy-MM-dd"))
				.put("prevarticleid", idAt(list, i - 1)).put("nextarticleid", idAt(list, i + 1))
				.put("img", new JSONObject().put("url", thumbnail(a)).put("originalurl", original(a)));
		return code("1").put("data", data).toString();
	}

	private String sendComment(JSONObject news, StubServer.Request r) throws JSONException {
		String articleid = r.get("articleid");
		String message = r.get("message", "content");
		String sectionid = sectionOf(news, articleid);
		if (sectionid == null || blank(message)) {
			return code("0").toString();
		}
		JSONArray all = news.getJSONArray("comments");
		prepend(news, "comments", new JSONObject().put("commentid", next(all, "commentid")).put("articleid", articleid)
				.put("sectionid", sectionid).put("userid", text(r.get("userid"))).put("username", text(r.get("username")))
				.put("datetime", format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")).put("message", message)
				.put("replyuid", text(r.get("replyuid"))).put("replyuname", text(r.get("replyuname")))
				.put("replymsg", text(r.get("replymsg"))));
		return code("1").toString();
	}

	/** The recommended channels: three groups of the catalogue's channels, as config recommandconfig holds them. */
	private String recommand(JSONObject news) throws JSONException {
		JSONObject channels = news.getJSONObject("channels");
		JSONArray groups = news.getJSONArray("recommand");
		JSONArray reply = new JSONArray();
		for (int g = 0; g < groups.length(); g++) {
			JSONArray ids = groups.getJSONArray(g);
			JSONArray group = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				String id = ids.getString(i);
				JSONObject c = channels.getJSONObject(id);
				JSONObject item = new JSONObject().put("channelId", id).put("channelName", c.getString("name"))
						.put("type", c.getString("type")).put("img", channelPic(id)).put("locImg", "rec_" + id.replace('-', 'm'));
				if (c.has("parameter")) {
					item.put("parameter", c.getString("parameter"));
				}
				if (c.has("child")) {
					item.put("child", c.getJSONArray("child"));
				}
				group.put(item);
			}
			reply.put(group);
		}
		return reply.toString();
	}

	/** A digest issue (the newest when aid is empty), its articles grouped by node, and the issues before it. */
	private String digest(JSONObject news, String aid) throws JSONException {
		JSONArray issues = news.getJSONArray("digests");
		int i = blank(aid) ? 0 : indexOf(issues, "id", aid);
		if (i < 0 || i >= issues.length()) {
			return "[]";
		}
		JSONObject issue = issues.getJSONObject(i);
		JSONArray nodes = issue.getJSONArray("nodes");
		JSONArray today = new JSONArray();
		for (int n = 0; n < nodes.length(); n++) {
			JSONObject node = nodes.getJSONObject(n);
			JSONArray ids = node.getJSONArray("items");
			JSONArray items = new JSONArray();
			for (int k = 0; k < ids.length(); k++) {
				String sectionid = sectionOf(news, ids.getString(k));
				JSONObject a = find(news, ids.getString(k));
				items.put(new JSONObject().put("id", a.getString("id")).put("channelId", sectionid)
						.put("datetime", format(a.getLong("datetime") * 1000, "yyyy-MM-dd HH:mm"))
						.put("description", description(a)).put("title", a.getString("title")).put("firstImage", original(a)));
			}
			JSONObject group = new JSONObject().put("nodeName", node.getString("nodeName")).put("articleList", items);
			if (node.has("focus")) {
				group.put("focus", node.getString("focus"));
			}
			today.put(group);
		}
		JSONObject data = new JSONObject().put("today", today).put("history", issues(issues, i + 1, null))
				.put("channel", new JSONObject().put("id", issue.getString("id")).put("title", issue.getString("title")));
		return new JSONObject().put("data", data).toString();
	}

	private static JSONArray issues(JSONArray digests, int from, String lastId) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject issue : page(digests, from, "id", lastId, PAGE)) {
			rows.put(new JSONObject().put("id", issue.getString("id")).put("title", issue.getString("title"))
					.put("description", issue.getString("description")));
		}
		return rows;
	}

	/** An article read from a digest issue, with its neighbours in the issue's reading order. */
	private String digestArticle(JSONObject news, String aid, String nid) throws JSONException {
		JSONObject a = find(news, aid);
		if (a == null) {
			return "[]";
		}
		String sectionid = sectionOf(news, aid);
		List<String> order = new ArrayList<String>();
		JSONArray issues = news.getJSONArray("digests");
		int n = indexOf(issues, "id", nid);
		JSONArray nodes = n < 0 ? new JSONArray() : issues.getJSONObject(n).getJSONArray("nodes");
		for (int i = 0; i < nodes.length(); i++) {
			JSONArray ids = nodes.getJSONObject(i).getJSONArray("items");
			for (int k = 0; k < ids.length(); k++) {
				order.add(ids.getString(k));
			}
		}
		int i = order.indexOf(aid);
		JSONObject channel = news.getJSONObject("channels").optJSONObject(sectionid);
		channel = channel == null ? new JSONObject() : channel;
		JSONObject data = new JSONObject().put("id", aid).put("sectionid", sectionid).put("title", a.getString("title"))
				.put("dateTime", format(a.getLong("datetime") * 1000, "yyyy-MM-dd HH:mm"))
				.put("prevArticle", neighbour(news, order, i < 0 ? -1 : i - 1))
				.put("nextArticle", neighbour(news, order, i < 0 ? -1 : i + 1))
				.put("content", a.getString("content")).put("linkcontent", a.optString("linkcontent")).put("source", channelName(news, sectionid))
				.put("channelName", channelName(news, sectionid)).put("channelDesc", channel.optString("desc"))
				.put("channelImg", channelPic(sectionid)).put("channelType", channel.optString("type"));
		if (a.has("img")) {
			data.put("img", new JSONObject().put("url", original(a)));
		}
		return new JSONObject().put("data", data).toString();
	}

	private static JSONObject neighbour(JSONObject news, List<String> order, int i) throws JSONException {
		boolean none = i < 0 || i >= order.size();
		return new JSONObject().put("articleId", none ? "-1" : order.get(i))
				.put("channelId", none ? "-1" : sectionOf(news, order.get(i)));
	}

	private String prize(JSONObject news, StubServer.Request r, String action) throws JSONException {
		JSONArray prizes = news.getJSONArray("prizes");
		if (action.equals("prizelist")) {
			JSONArray rows = new JSONArray();
			for (JSONObject p : page(prizes, 0, "pid", r.get("pid"), PAGE)) {
				rows.put(new JSONObject().put("pid", p.getString("pid")).put("pname", p.getString("pname"))
						.put("pnow", p.getString("pnow")).put("purl", p.getString("purl")).put("supplier", p.getString("supplier")));
			}
			return code("1").put("data", rows).toString();
		} else if (action.equals("describe")) {
			int i = indexOf(prizes, "pid", r.get("pid"));
			if (i < 0) {
				return code("404").toString();
			}
			JSONObject p = prizes.getJSONObject(i);
			return code("1").put("data", new JSONObject().put("pid", p.getString("pid")).put("pname", p.getString("pname"))
					.put("pnow", p.getString("pnow")).put("supplier", p.getString("supplier"))
					.put("body", p.getString("body")).put("time", p.getString("time"))).toString();
		} else if (action.equals("win")) {
			JSONArray rows = new JSONArray();
			for (JSONObject w : page(news.getJSONArray("winners"), 0, "puid", r.get("puid"), PAGE)) {
				rows.put(new JSONObject().put("puid", w.getString("puid")).put("pname", w.getString("pname"))
						.put("ptime", w.getString("ptime")).put("username", w.getString("username")));
			}
			return code("1").put("data", rows).toString();
		} else if (action.equals("prize")) {
			return draw(news, r);
		} else if (action.equals("save")) {
			JSONArray winners = news.getJSONArray("winners");
			int i = indexOf(winners, "puid", r.get("puid"));
			if (i < 0 || !winners.getJSONObject(i).getString("uid").equals(r.get("uid"))) {
				return code("404").toString();
			}
			news.getJSONArray("redemptions").put(new JSONObject().put("puid", r.get("puid")).put("uid", r.get("uid"))
					.put("username", text(r.get("username"))).put("addname", text(r.get("addname")))
					.put("mobile", text(r.get("mobile"))).put("address", text(r.get("address"))));
			return code("1").put("puid", r.get("puid")).toString();
		}
		return null;
	}

	/** One draw a day per user: a shuffled 3x3 grid of the prizes in stock; the chosen cell wins when it holds one. */
	private String draw(JSONObject news, StubServer.Request r) throws JSONException {
		String uid = r.get("uid");
		String key = text(r.get("key"));
		if (blank(uid) || !key.matches("[0-8]")) {
			return code("0").toString();
		}
		String today = format(System.currentTimeMillis(), "yyyyMMdd");
		JSONArray draws = news.getJSONArray("draws");
		for (int i = 0; i < draws.length(); i++) {
			if (draws.getJSONObject(i).getString("uid").equals(uid) && draws.getJSONObject(i).getString("date").equals(today)) {
				return code("45009").toString();
			}
		}
		draws.put(new JSONObject().put("uid", uid).put("date", today));
		JSONArray prizes = news.getJSONArray("prizes");
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < prizes.length() && cells.size() < 9; i++) {
			if (prizes.getJSONObject(i).getInt("pnow") > 0) {
				cells.add(prizes.getJSONObject(i).getString("pname"));
			}
		}
		while (cells.size() < 9) {
			cells.add("谢谢参与");
		}
		Collections.shuffle(cells, random);
		JSONObject reply = code("1").put("data", new JSONArray(cells));
		int won = indexOf(prizes, "pname", cells.get(Integer.parseInt(key)));
		if (won < 0) {
			return reply.put("result", "0").put("puid", "").toString();
		}
		JSONObject prize = prizes.getJSONObject(won);
		prize.put("pnow", prize.getInt("pnow") - 1);
		String puid = String.valueOf(next(news.getJSONArray("winners"), "puid"));
		prepend(news, "winners", new JSONObject().put("puid", puid).put("pid", prize.getString("pid"))
				.put("pname", prize.getString("pname")).put("ptime", System.currentTimeMillis() / 1000)
				.put("uid", uid).put("username", text(r.get("username"))));
		return reply.put("result", "1").put("puid", puid).toString();
	}

	/** The forecast days, dated from today on. */
	private static String weather(JSONObject news) throws JSONException {
		JSONArray days = news.getJSONArray("weather");
		Calendar day = Calendar.getInstance(ZONE, Locale.CHINA);
		String issued = format(day.getTimeInMillis(), "yyyy-MM-dd") + " 08:00";
		JSONArray reply = new JSONArray();
		for (int i = 0; i < days.length(); i++) {
			reply.put(new JSONObject(days.getJSONObject(i).toString()).put("time", issued)
					.put("dayOfWeek", format(day.getTimeInMillis(), "EEEE")).put("dateTime", format(day.getTimeInMillis(), "M月d日")));
			day.add(Calendar.DATE, 1);
		}
		return reply.toString();
	}

	/** A channel's page of the site's weibo archive, as Weibo statuses; zstjArticleId is the paging cursor. */
	private static String statuses(JSONObject news, StubServer.Request r) throws JSONException {
		String typeid = text(r.get("typeid"));
		JSONObject channel = news.getJSONObject("channels").optJSONObject(typeid);
		if (channel != null && channel.optInt("type") == 7) {
			// a weibo-and-forum channel answers with its weibo part, the first of "weiboid,forumid"
			typeid = channel.getString("parameter").split(",")[0];
		}
		JSONArray list = news.getJSONObject("statuses").optJSONArray(typeid);
		JSONArray reply = new JSONArray();
		for (JSONObject s : page(list, 0, "zstjArticleId", r.get("lastArticleId"), limit(r.get("limit"), 20))) {
			JSONObject status = new JSONObject(s.toString());
			status.remove("uid");
			status.put("user", news.getJSONObject("weibousers").getJSONObject(s.getString("uid")));
			if (s.has("thumbnail_pic")) {
				String thumbnail = s.getString("thumbnail_pic");
				status.put("bmiddle_pic", thumbnail.replace("/thumbnail/", "/bmiddle/"))
						.put("original_pic", thumbnail.replace("/thumbnail/", "/large/"));
			}
			reply.put(status);
		}
		return reply.toString();
	}

	/** From index from on, the items of a newest-first list older than the one numbered after (all when empty), at most limit. */
	private static List<JSONObject> page(JSONArray list, int from, String key, String after, int limit) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = from; list != null && i < list.length() && page.size() < limit; i++) {
			JSONObject item = list.optJSONObject(i);
			if (blank(after) || Long.parseLong(item.optString(key)) < Long.parseLong(after)) {
				page.add(item);
			}
		}
		return page;
	}

	static JSONArray select(JSONArray list, String key, String value) {
		JSONArray selected = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString(key).equals(value)) {
				selected.put(list.opt(i));
			}
		}
		return selected;
	}

	static int indexOf(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** The number after the newest item's. */
	static long next(JSONArray list, String key) throws JSONException {
		return list.length() == 0 ? 1 : list.getJSONObject(0).getLong(key) + 1;
	}

	static void prepend(JSONObject news, String key, JSONObject item) throws JSONException {
		JSONArray old = news.getJSONArray(key);
		JSONArray list = new JSONArray().put(item);
		for (int i = 0; i < old.length(); i++) {
			list.put(old.get(i));
		}
		news.put(key, list);
	}

	/** The channel (or directory class) whose list holds the article, or null. */
	private static String sectionOf(JSONObject news, String id) throws JSONException {
		JSONObject lists = news.getJSONObject("articles");
		for (Iterator<?> it = lists.keys(); it.hasNext();) {
			String sectionid = (String) it.next();
			if (indexOf(lists.getJSONArray(sectionid), "id", id) >= 0) {
				return sectionid;
			}
		}
		return null;
	}

	private static JSONObject find(JSONObject news, String id) throws JSONException {
		String sectionid = sectionOf(news, id);
		if (sectionid == null) {
			return null;
		}
		JSONArray list = news.getJSONObject("articles").getJSONArray(sectionid);
		return list.getJSONObject(indexOf(list, "id", id));
	}

	private static String idAt(JSONArray list, int i) throws JSONException {
		return i < 0 || i >= list.length() ? "-1" : list.getJSONObject(i).getString("id");
	}

	private static String channelName(JSONObject news, String sectionid) throws JSONException {
		JSONObject channel = news.getJSONObject("channels").optJSONObject(sectionid);
		return channel == null ? "掌上临沂" : channel.getString("name");
	}

	private static String channelPic(String id) {
		return IMG + "channel/channel.png?id=" + id.replace('-', 'm');
	}

	private static String original(JSONObject a) {
		return a.has("img") ? IMG + "pic/" + a.optString("img") + "?id=" + a.optString("id") : "";
	}

	private static String thumbnail(JSONObject a) {
		return a.has("img") ? IMG + "pic/s/" + a.optString("img") + "?id=" + a.optString("id") : "";
	}

	/** The start of the article's text. */
	private static String description(JSONObject a) {
		String text = a.optString("content").replaceAll("<[^>]*>", "");
		return text.length() > 40 ? text.substring(0, 40) : text;
	}

	private static int limit(String limit, int otherwise) {
		return blank(limit) ? otherwise : Integer.parseInt(limit);
	}

	private static JSONObject code(String code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	static String format(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(ZONE);
		return format.format(new Date(millis));
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	static boolean blank(String s) {
		return s == null || s.length() == 0;
	}

	static String text(String s) {
		return s == null ? "" : s;
	}
}
