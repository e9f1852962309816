/*
 * Stand-in for the forum's mobile API, /bbs/mapi/1.0/mapi.php with the call named by c, m and a,
 * which the app addresses under four hosts: forum.example (ForumService), article.forum-service.example
 * (BBSService), article.newsportal.example (UserService) and bbs.newsportal.example (the board index
 * of DataService.getForumSectionsList). It answers from, and writes back into, the "forum" section
 * of stubs/seed.json: users, boards, threads, posts and private messages (newest first),
 * announcements, the user groups by experience, the credit rules and the credits given. A thread's
 * author, replies and times come from its posts; a user's group, thread and reply counts, prompts
 * (replies to the user's threads) and unread counts are worked out from the data. Pictures sent with
 * a post or as an avatar (user/setinfo, or user/uploadavatar, which answers a bare 1) go to
 * server.uploads. Error codes are those of the app's tables
 * (UserService.dataTypeMap, ForumService.dataTypeMap).
 */
package stubserver;

import static stubserver.NewsApi.blank;
import static stubserver.NewsApi.format;
import static stubserver.NewsApi.indexOf;
import static stubserver.NewsApi.next;
import static stubserver.NewsApi.prepend;
import static stubserver.NewsApi.select;
import static stubserver.NewsApi.text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Answers only the single mapi.php path, picking the handler from the c and m parameters and
 * returning null for any other path or call. Calls listed in MINE first look up the uid parameter
 * and give code 505 when no such user exists. Handlers read and change the forum object in
 * server.data in place; posts are stored newest first, so postsOf reverses them to give a thread
 * oldest first. Some reads also write: page 1 of a thread adds a view, pm/view marks received
 * messages read, and pm/announce and home/notice record the read time.
 */
public class ForumApi implements StubServer.Api {
	static final String[] HOSTS = { "forum.example", "article.forum-service.example", "article.newsportal.example",
			"bbs.newsportal.example" };
	private static final String SITE = "http://forum.example/";
	/** Threads, posts and messages per page; the thread screen pages by 10. */
	private static final int PAGE = 10;
	/** The calls made for the user named by uid. */
	private static final List<String> MINE = Arrays.asList("credit/view", "credit/upd", "user/setinfo", "user/uploadavatar",
			"user/getnotice", "pm/private", "pm/view", "pm/send", "pm/announce", "home/notice", "/post", "/viewthread");
	private final StubServer server;

	ForumApi(StubServer server) {
		this.server = server;
	}

	public String answer(StubServer.Request r) throws Exception {
		// The app writes some paths as "1.0/" + "/mapi.php".
		if (!r.path.replaceAll("/+", "/").equals("/bbs/mapi/1.0/mapi.php")) {
			return null;
		}
		JSONObject f = server.data.getJSONObject("forum");
		String call = text(r.get("c")) + "/" + text(r.get("m"));
		if (call.equals("user/register")) {
			return register(f, r);
		} else if (call.equals("user/login")) {
			JSONObject u = byName(f, text(r.get("username")));
			if (u == null || !u.has("password") || !u.getString("password").equals(r.get("password"))) {
				return code(201).toString();
			}
			return code(1).put("data", account(f, u)).toString();
		} else if (call.equals("open/qqlogin")) {
			return open(f, "qq", r.get("qqtoken"), "qqnick");
		} else if (call.equals("open/sinaweibologin")) {
			return open(f, "sina", r.get("sinatoken"), "sinanick");
		} else if (call.equals("user/signin")) {
			// the daily sign-in is open while there is a credit rule for it
			return code(f.getJSONObject("rules").has("signin") ? 1 : 0).toString();
		} else if (call.equals("/")) {
			return index(f);
		} else if (call.equals("forum/")) {
			return threads(f, r);
		} else if (call.equals("/thread")) {
			return posts(f, r);
		} else if (!MINE.contains(call)) {
			return null;
		}
		JSONObject u = user(f, r.get("uid"));
		if (u == null) {
			return code(505).toString();
		}
		String uid = u.getString("uid");
		if (call.equals("credit/view")) {
			return code(1).put("data", credit(f, u)).toString();
		} else if (call.equals("credit/upd")) {
			return credits(f, u, text(r.get("action")).split(","));
		} else if (call.equals("user/setinfo")) {
			if (r.get("info") != null) {
				u.put("info", r.get("info"));
			}
			if (!r.files.isEmpty()) {
				u.put("avatar", upload(r.files.values().iterator().next()));
			}
			return code(1).toString();
		} else if (call.equals("user/uploadavatar")) {
			// the settings page's avatar upload (UpdataUserFaceIconActivity) reads a bare first line
			if (r.files.isEmpty()) {
				return "0";
			}
			u.put("avatar", upload(r.files.values().iterator().next()));
			return "1";
		} else if (call.equals("user/getnotice")) {
			return code(1).put("data", new JSONObject().put("newpm", unread(conversations(f, uid), "isnew"))
					.put("newprompt", unread(prompts(f, u), "new")).put("newnotice", unread(notices(f, u), "isnew"))).toString();
		} else if (call.equals("pm/private")) {
			return list(conversations(f, uid), r, null).toString();
		} else if (call.equals("pm/view")) {
			return talk(f, uid, r);
		} else if (call.equals("pm/send")) {
			String message = text(r.get("message"));
			JSONObject to = user(f, r.get("touid"));
			if (to == null) {
				return code(505).toString();
			} else if (message.length() == 0) {
				return code(501).toString();
			}
			prepend(f, "pms", new JSONObject().put("pmid", next(f.getJSONArray("pms"), "pmid")).put("from", u.getInt("uid"))
					.put("to", to.getInt("uid")).put("dateline", now()).put("message", message).put("isnew", 1));
			return code(1).toString();
		} else if (call.equals("pm/announce")) {
			String page = list(notices(f, u), r, null).toString();
			u.put("noticeread", now());
			return page;
		} else if (call.equals("home/notice")) {
			String page = list(prompts(f, u), r, null).toString();
			u.put("promptread", now());
			return page;
		} else if (call.equals("/post")) {
			return post(f, u, r);
		}
		return userPosts(f, u, r);
	}

	private String register(JSONObject f, StubServer.Request r) throws JSONException {
		String name = text(r.get("username"));
		String email = text(r.get("email"));
		String password = text(r.get("password"));
		JSONArray users = f.getJSONArray("users");
		int code = length(name) < 3 ? 107 : length(name) > 15 ? 108 : name.matches(".*[\\s'\"\\\\<>&%*,].*") ? 101
				: indexOf(users, "username", name) >= 0 ? 103 : !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") ? 104
				: indexOf(users, "email", email) >= 0 ? 106 : password.length() == 0 || password.matches(".*[\\s'\"\\\\].*") ? 109 : 1;
		if (code != 1) {
			return code(code).toString();
		}
		JSONObject u = newUser(f, name, email).put("password", password);
		return code(1).put("data", new JSONObject().put("email", email).put("username", name).put("uid", u.getInt("uid")))
				.toString();
	}

	/**
	 * A QQ or Sina Weibo sign-in: the token stands for the account there. Its first sign-in makes a
	 * forum user bound to it (isregister 1), without a password; later ones sign that user in.
	 */
	private String open(JSONObject f, String site, String token, String nick) throws JSONException {
		if (blank(token)) {
			return code(0).toString();
		}
		JSONArray bound = f.getJSONArray("open");
		JSONObject u = null;
		for (int i = 0; i < bound.length() && u == null; i++) {
			JSONObject b = bound.getJSONObject(i);
			if (b.getString("site").equals(site) && b.getString("token").equals(token)) {
				u = user(f, b.getString("uid"));
			}
		}
		boolean fresh = u == null;
		if (fresh) {
			long uid = next(f.getJSONArray("users"), "uid");
			u = newUser(f, (site.equals("qq") ? "QQ用户" : "微博用户") + uid, "");
			bound.put(new JSONObject().put("site", site).put("token", token).put("uid", uid));
		}
		return code(1).put("data", account(f, u).put(nick, u.getString("username")).put("isregister", fresh ? 1 : 0))
				.toString();
	}

	private static JSONObject newUser(JSONObject f, String name, String email) throws JSONException {
		JSONObject u = new JSONObject().put("uid", next(f.getJSONArray("users"), "uid")).put("username", name)
				.put("email", email).put("info", "").put("extcredits2", 0).put("extcredits4", 0);
		prepend(f, "users", u);
		return u;
	}

	/** Gives the credits of each action's rule while the rule's count (a day's, or in all) is not reached. */
	private String credits(JSONObject f, JSONObject u, String[] actions) throws JSONException {
		JSONObject rules = f.getJSONObject("rules");
		for (String action : actions) {
			if (!rules.has(action)) {
				return code(900).toString();
			}
		}
		String today = format(System.currentTimeMillis(), "yyyyMMdd");
		JSONArray log = f.getJSONArray("creditlog");
		int gold = 0;
		int exp = 0;
		StringBuilder names = new StringBuilder();
		for (String action : actions) {
			JSONObject rule = rules.getJSONObject(action);
			boolean daily = rule.has("day");
			int done = 0;
			for (int i = 0; i < log.length(); i++) {
				JSONObject e = log.getJSONObject(i);
				if (e.getString("uid").equals(u.getString("uid")) && e.getString("action").equals(action)
						&& (!daily || e.getString("date").equals(today))) {
					done++;
				}
			}
			names.append(names.length() > 0 ? "、" : "").append(rule.getString("name"));
			if (done < rule.getInt(daily ? "day" : "times")) {
				log.put(new JSONObject().put("uid", u.getString("uid")).put("action", action).put("date", today));
				gold += rule.getInt("extcredits2");
				exp += rule.getInt("extcredits4");
			}
		}
		u.put("extcredits2", u.getInt("extcredits2") + gold).put("extcredits4", u.getInt("extcredits4") + exp);
		return code(1).put("data", new JSONObject().put("updatecredit", gold + exp > 0).put("rulename", names.toString())
				.put("extcredits2", String.valueOf(gold)).put("extcredits4", String.valueOf(exp))).toString();
	}

	/** The boards with their counts and latest threads, in the shapes of both board-index parsers. */
	private String index(JSONObject f) throws JSONException {
		String today = format(System.currentTimeMillis(), "yyyyMMdd");
		JSONArray boards = f.getJSONArray("boards");
		JSONArray reply = new JSONArray();
		for (int i = 0; i < boards.length(); i++) {
			JSONObject board = boards.getJSONObject(i);
			List<JSONObject> threads = boardThreads(f, board.getString("fid"));
			int posts = 0;
			int todayposts = 0;
			JSONArray latest = new JSONArray();
			for (JSONObject t : threads) {
				List<JSONObject> list = postsOf(f, t.getString("tid"));
				posts += list.size();
				for (JSONObject p : list) {
					todayposts += format(p.getLong("dateline") * 1000, "yyyyMMdd").equals(today) ? 1 : 0;
				}
				if (latest.length() < 3) {
					latest.put(new JSONObject().put("tid", t.getInt("tid")).put("title", t.getString("subject"))
							.put("reply", list.size() - 1));
				}
			}
			reply.put(new JSONObject(board.toString()).put("ico", SITE + "static/image/forum/channel.png?fid=" + board.getInt("fid"))
					.put("threads", threads.size()).put("posts", posts).put("todayposts", todayposts).put("thread", latest));
		}
		return new JSONObject().put("data", reply).toString();
	}

	private String threads(JSONObject f, StubServer.Request r) throws JSONException {
		JSONArray boards = f.getJSONArray("boards");
		int i = indexOf(boards, "fid", r.get("fid"));
		if (i < 0) {
			return code(506).toString();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : boardThreads(f, r.get("fid"))) {
			rows.add(row(f, t));
		}
		JSONObject reply = list(rows, r, "tlist");
		reply.getJSONObject("data").put("forumname", boards.getJSONObject(i).getString("name"));
		return reply.toString();
	}

	/** A board's threads: pinned ones first, then by their last post, newest first. */
	private static List<JSONObject> boardThreads(final JSONObject f, String fid) throws JSONException {
		JSONArray selected = select(f.getJSONArray("threads"), "fid", fid);
		List<JSONObject> threads = new ArrayList<JSONObject>();
		for (int i = 0; i < selected.length(); i++) {
			threads.add(selected.getJSONObject(i));
		}
		Collections.sort(threads, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int order = b.optInt("displayorder") - a.optInt("displayorder");
				JSONArray posts = f.optJSONArray("posts");
				return order != 0 ? order : indexOf(posts, "tid", a.optString("tid")) - indexOf(posts, "tid", b.optString("tid"));
			}
		});
		return threads;
	}

	private JSONObject row(JSONObject f, JSONObject t) throws JSONException {
		List<JSONObject> posts = postsOf(f, t.getString("tid"));
		JSONObject first = posts.get(0);
		JSONObject last = posts.get(posts.size() - 1);
		return new JSONObject().put("tid", t.getInt("tid")).put("fid", t.getInt("fid")).put("subject", t.getString("subject"))
				.put("author", name(f, first)).put("authorid", first.getInt("authorid")).put("views", t.getInt("views"))
				.put("replies", posts.size() - 1).put("highlight", t.optInt("highlight"))
				.put("displayorder", t.optInt("displayorder")).put("dbdateline", first.getLong("dateline"))
				.put("dblastpost", last.getLong("dateline")).put("lastposter", name(f, last))
				.put("message", first.getString("message")).put("attachments", pictures(first));
	}

	/** A page of a thread's posts: all, or one author's; ordertype 1 reads from the newest post back. */
	private String posts(JSONObject f, StubServer.Request r) throws JSONException {
		JSONArray threads = f.getJSONArray("threads");
		int i = indexOf(threads, "tid", r.get("tid"));
		if (i < 0) {
			return code(401).toString();
		}
		JSONObject t = threads.getJSONObject(i);
		List<JSONObject> all = postsOf(f, t.getString("tid"));
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject p : all) {
			if (blank(r.get("authorid")) || p.getString("authorid").equals(r.get("authorid"))) {
				shown.add(p);
			}
		}
		if ("1".equals(r.get("ordertype"))) {
			Collections.reverse(shown);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : shown) {
			JSONObject u = user(f, p.getString("authorid"));
			int number = all.indexOf(p) + 1;
			StringBuilder html = new StringBuilder(p.getString("message"));
			JSONArray pictures = pictures(p);
			for (int k = 0; k < pictures.length(); k++) {
				html.append("<p><img src='").append(pictures.getJSONObject(k).getString("big")).append("'/></p>");
			}
			JSONObject post = new JSONObject().put("pid", p.getInt("pid")).put("tid", p.getInt("tid"))
					.put("dbdateline", p.getLong("dateline")).put("author", u.getString("username"))
					.put("authorid", u.getInt("uid")).put("message", html.toString()).put("number", number)
					.put("realavatar", avatar(u)).put("groupid", group(f, u) + 1).put("groupicon", groupIcon(f, u))
					.put("attachments", pictures);
			rows.add(number == 1 ? post.put("subject", t.getString("subject")) : post);
		}
		if (page(r) == 1) {
			t.put("views", t.getInt("views") + 1);
		}
		JSONArray boards = f.getJSONArray("boards");
		JSONObject reply = list(rows, r, "plist");
		reply.getJSONObject("data").put("forumname", boards.getJSONObject(indexOf(boards, "fid", t.getString("fid"))).getString("name"));
		return reply.toString();
	}

	/** A new thread (a=new) or a reply (a=reply), with the pictures sent as Filedata parts. */
	private String post(JSONObject f, JSONObject u, StubServer.Request r) throws JSONException {
		boolean reply = "reply".equals(r.get("a"));
		String subject = text(r.get("subject"));
		String message = text(r.get("message"));
		if (!reply && !"new".equals(r.get("a"))) {
			return code(900).toString();
		} else if (reply && indexOf(f.getJSONArray("threads"), "tid", r.get("tid")) < 0) {
			return code(401).toString();
		} else if (!reply && indexOf(f.getJSONArray("boards"), "fid", r.get("fid")) < 0) {
			return code(506).toString();
		} else if (message.length() == 0 || !reply && subject.length() == 0) {
			return code(501).toString();
		} else if (length(subject) > 80) {
			return code(502).toString();
		} else if (length(message) > 10000) {
			return code(503).toString();
		} else if (length(message) < 10) {
			return code(504).toString();
		}
		long tid;
		if (reply) {
			tid = Long.parseLong(r.get("tid"));
		} else {
			tid = next(f.getJSONArray("threads"), "tid");
			prepend(f, "threads", new JSONObject().put("tid", tid).put("fid", Integer.parseInt(r.get("fid")))
					.put("subject", subject).put("views", 0));
		}
		JSONObject p = new JSONObject().put("pid", next(f.getJSONArray("posts"), "pid")).put("tid", tid)
				.put("authorid", u.getInt("uid")).put("dateline", now()).put("message", message);
		JSONArray names = new JSONArray();
		for (byte[] file : new TreeMap<String, byte[]>(r.files).values()) {
			names.put(upload(file));
		}
		prepend(f, "posts", names.length() > 0 ? p.put("attachments", names) : p);
		return code(1).toString();
	}

	/** The user's threads, or with type=reply the user's replies, newest first. */
	private String userPosts(JSONObject f, JSONObject u, StubServer.Request r) throws JSONException {
		boolean replies = "reply".equals(r.get("type"));
		JSONArray posts = select(f.getJSONArray("posts"), "authorid", u.getString("uid"));
		JSONArray threads = f.getJSONArray("threads");
		JSONArray boards = f.getJSONArray("boards");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < posts.length(); i++) {
			JSONObject p = posts.getJSONObject(i);
			if ((postsOf(f, p.getString("tid")).get(0) == p) == replies) {
				continue;
			}
			JSONObject row = row(f, threads.getJSONObject(indexOf(threads, "tid", p.getString("tid"))));
			row.put("dateline", p.getLong("dateline")).put("lastpost", row.getLong("dblastpost")).put("forumname",
					boards.getJSONObject(indexOf(boards, "fid", row.getString("fid"))).getString("name"));
			rows.add(replies ? row.put("message", p.getString("message")).put("authorid", u.getInt("uid")) : row);
		}
		return list(rows, r, null).toString();
	}

	/** A page of a private messages conversation: page 1 the newest, oldest first within a page; read now. */
	private String talk(JSONObject f, String uid, StubServer.Request r) throws JSONException {
		String other = text(r.get("touid"));
		JSONArray pms = f.getJSONArray("pms");
		List<JSONObject> talk = new ArrayList<JSONObject>();
		for (int i = 0; i < pms.length(); i++) {
			JSONObject pm = pms.getJSONObject(i);
			String from = pm.getString("from");
			String to = pm.getString("to");
			if (from.equals(uid) && to.equals(other) || from.equals(other) && to.equals(uid)) {
				JSONObject sender = user(f, from);
				talk.add(new JSONObject().put("isnew", pm.getInt("isnew")).put("dateline", pm.getLong("dateline"))
						.put("message", pm.getString("message")).put("msgfromuid", from)
						.put("msgfromuname", sender.getString("username")).put("realavatar", avatar(sender)));
				if (to.equals(uid)) {
					pm.put("isnew", 0);
				}
			}
		}
		JSONObject reply = list(talk, r, null);
		JSONArray newestFirst = reply.getJSONObject("data").getJSONArray("list");
		JSONArray oldestFirst = new JSONArray();
		for (int i = newestFirst.length() - 1; i >= 0; i--) {
			oldestFirst.put(newestFirst.get(i));
		}
		reply.getJSONObject("data").put("list", oldestFirst);
		return reply.toString();
	}

	/** The user's conversations, one row each: its newest message, new while any message to the user is unread. */
	private List<JSONObject> conversations(JSONObject f, String uid) throws JSONException {
		JSONArray pms = f.getJSONArray("pms");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<String> others = new ArrayList<String>();
		for (int i = 0; i < pms.length(); i++) {
			JSONObject pm = pms.getJSONObject(i);
			boolean sent = pm.getString("from").equals(uid);
			if (!sent && !pm.getString("to").equals(uid)) {
				continue;
			}
			String other = pm.getString(sent ? "to" : "from");
			boolean unread = !sent && pm.getInt("isnew") == 1;
			int k = others.indexOf(other);
			if (k >= 0) {
				if (unread) {
					rows.get(k).put("isnew", 1);
				}
				continue;
			}
			others.add(other);
			JSONObject from = user(f, pm.getString("from"));
			JSONObject to = user(f, pm.getString("to"));
			rows.add(new JSONObject().put("pmid", pm.getInt("pmid")).put("isnew", unread ? 1 : 0)
					.put("dateline", pm.getLong("dateline")).put("message", pm.getString("message"))
					.put("msgfromuid", from.getInt("uid")).put("msgfromuname", from.getString("username"))
					.put("msgtouid", to.getInt("uid")).put("msgtouname", to.getString("username"))
					.put("realavatar", avatar(sent ? to : from)));
		}
		return rows;
	}

	/** Replies by others to the user's threads, newest first; new since the user last read them. */
	private List<JSONObject> prompts(JSONObject f, JSONObject u) throws JSONException {
		String uid = u.getString("uid");
		JSONArray posts = f.getJSONArray("posts");
		JSONArray threads = f.getJSONArray("threads");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < posts.length(); i++) {
			JSONObject p = posts.getJSONObject(i);
			List<JSONObject> thread = postsOf(f, p.getString("tid"));
			if (p.getString("authorid").equals(uid) || !thread.get(0).getString("authorid").equals(uid)) {
				continue;
			}
			JSONObject replier = user(f, p.getString("authorid"));
			rows.add(new JSONObject().put("new", p.getLong("dateline") > u.optLong("promptread") ? 1 : 0)
					.put("dateline", p.getLong("dateline")).put("tid", p.getInt("tid")).put("pid", p.getInt("pid"))
					.put("page", thread.indexOf(p) / PAGE + 1).put("event_title", "回复了您的帖子")
					.put("event_subject", threads.getJSONObject(indexOf(threads, "tid", p.getString("tid"))).getString("subject"))
					.put("event_uname", replier.getString("username")).put("event_uid", replier.getInt("uid"))
					.put("realavatar", avatar(replier)));
		}
		return rows;
	}

	/** The announcements, newest first; new since the user last read them. */
	private List<JSONObject> notices(JSONObject f, JSONObject u) throws JSONException {
		JSONArray notices = f.getJSONArray("notices");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			JSONObject author = user(f, n.getString("authorid"));
			rows.add(new JSONObject(n.toString()).put("isnew", n.getLong("dateline") > u.optLong("noticeread") ? 1 : 0)
					.put("author", author.getString("username")));
		}
		return rows;
	}

	private static int unread(List<JSONObject> rows, String key) throws JSONException {
		int n = 0;
		for (JSONObject row : rows) {
			n += row.getInt(key);
		}
		return n;
	}

	/** {"code":1,"data":{"page","pages",<name, "list" when null>:[the rows of the page asked for]}}. */
	private static JSONObject list(List<JSONObject> rows, StubServer.Request r, String name) throws JSONException {
		int page = page(r);
		List<JSONObject> shown = rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
		return code(1).put("data", new JSONObject().put("page", page).put("pages", Math.max(1, (rows.size() + PAGE - 1) / PAGE))
				.put(name == null ? "list" : name, new JSONArray(shown)));
	}

	private static int page(StubServer.Request r) {
		return blank(r.get("page")) ? 1 : Math.max(1, Integer.parseInt(r.get("page")));
	}

	/** The user's credits, as both the credit and the login replies give them. */
	private JSONObject credit(JSONObject f, JSONObject u) throws JSONException {
		String uid = u.getString("uid");
		JSONArray posts = select(f.getJSONArray("posts"), "authorid", uid);
		JSONArray threads = f.getJSONArray("threads");
		int started = 0;
		for (int i = 0; i < threads.length(); i++) {
			started += postsOf(f, threads.getJSONObject(i).getString("tid")).get(0).getString("authorid").equals(uid) ? 1 : 0;
		}
		JSONObject group = f.getJSONArray("groups").getJSONObject(group(f, u));
		return new JSONObject().put("uid", u.getInt("uid")).put("username", u.getString("username"))
				.put("extcredits2", u.getInt("extcredits2")).put("extcredits4", u.getInt("extcredits4"))
				.put("extcreditlimit", group.getInt("limit")).put("groupname", group.getString("name"))
				.put("groupicon", groupIcon(f, u)).put("threads", started).put("replies", posts.length() - started)
				.put("realavatar", avatar(u)).put("info", u.getString("info"));
	}

	private JSONObject account(JSONObject f, JSONObject u) throws JSONException {
		return new JSONObject().put("email", u.getString("email")).put("username", u.getString("username"))
				.put("uid", u.getInt("uid")).put("creditview", credit(f, u));
	}

	/** The index of the user's group: the first whose experience limit the user has not reached. */
	private static int group(JSONObject f, JSONObject u) throws JSONException {
		JSONArray groups = f.getJSONArray("groups");
		int g = 0;
		while (g < groups.length() - 1 && u.getInt("extcredits4") >= groups.getJSONObject(g).getInt("limit")) {
			g++;
		}
		return g;
	}

	private static String groupIcon(JSONObject f, JSONObject u) throws JSONException {
		return SITE + "static/image/group/channel.png?id=" + (group(f, u) + 1);
	}

	private static String avatar(JSONObject u) throws JSONException {
		return SITE + (u.has("avatar") ? "data/avatar/" + u.getString("avatar") : "uc_server/avatar/" + u.getInt("uid")
				+ "/avatar.png");
	}

	private static JSONArray pictures(JSONObject post) throws JSONException {
		JSONArray names = post.optJSONArray("attachments");
		JSONArray pictures = new JSONArray();
		for (int i = 0; names != null && i < names.length(); i++) {
			String url = SITE + "data/attachment/forum/" + names.getString(i);
			pictures.put(new JSONObject().put("big", url).put("small", url + "?thumb=1"));
		}
		return pictures;
	}

	/** A thread's posts, oldest first. */
	private static List<JSONObject> postsOf(JSONObject f, String tid) throws JSONException {
		JSONArray posts = select(f.getJSONArray("posts"), "tid", tid);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = posts.length() - 1; i >= 0; i--) {
			list.add(posts.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject user(JSONObject f, String uid) throws JSONException {
		JSONArray users = f.getJSONArray("users");
		int i = indexOf(users, "uid", uid);
		return i < 0 ? null : users.getJSONObject(i);
	}

	/** A user by name, or by e-mail address (the login field takes either). */
	private static JSONObject byName(JSONObject f, String name) throws JSONException {
		JSONArray users = f.getJSONArray("users");
		int i = indexOf(users, "username", name);
		i = i >= 0 || name.length() == 0 ? i : indexOf(users, "email", name);
		return i < 0 ? null : users.getJSONObject(i);
	}

	private static String name(JSONObject f, JSONObject post) throws JSONException {
		return user(f, post.getString("authorid")).getString("username");
	}

	private String upload(byte[] picture) {
		String name = "u" + (server.uploads.size() + 1) + ".png";
		server.uploads.put(name, picture);
		return name;
	}

	/** Length as the forum counts it, and the app's checks before it: a Chinese character counts two. */
	private static int length(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			n += s.charAt(i) >= '\u4e00' && s.charAt(i) <= '\u9fa5' ? 2 : 1;
		}
		return n;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}
}
