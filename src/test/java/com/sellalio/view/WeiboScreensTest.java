/*
 * Covers the weibo screens and two web tools under Robolectric, reaching each through the home
 * icon or the screen that opens it. Setup installs and launches the app and starts MainService. It
 * builds the main tabs, waits until the 新浪微博 icon is on the home tab, and stores uid 102 in
 * config. Tests click icons, build the activities the app queues, and poll with waitFor. Results
 * are checked on screen, in config, and in the server's weibo and forum sections, which are read
 * under the server's lock. The Page shadow records each URL a WebView is asked to load.
 */
package com.sellalio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.sellalio.AppHost;
import com.sellalio.service.*;
import com.sellalio.view.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.*;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import stubserver.StubServer;

/** The Sina Weibo screens and the two web tools, each opened from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest {
	private StubServer server;
	private ShadowApplication host;
	private MainService worker;
	private DBService db;
	private Activity home;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		host = shadowOf(AppHost.install());
		// statuslist is a static field, so without this reset statuses from an earlier test in the
		// same JVM would remain in it.
		WeiBoMessageActivity.statuslist = new ArrayList<>(); // a fresh process
		AppHost.launch();
		worker = (MainService) AppHost.startService(new Intent("com.sellalio.service.MainService"));
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The tabs are built from the launch's queued intent; home is their current tab.
		home = AppHost.currentTab((TabActivity) start(host.getNextStartedActivity()).get());
		waitFor(() -> icon(home.getWindow().getDecorView(), "新浪微博") != null);
		db = new DBService(home);
		db.addConfigItem("uid", "102"); // signed in to the forum as 沂河人
	}

	@After
	public void stop() {
		worker.isrun = false;
		server.stop();
	}

	/** A weibo channel picked in a partner hub's weibo tab. */
	@Test
	public void channelTimelineShowsStatusesAndLoadsMore() throws Exception {
		signIn();
		synchronized (server) { // 17 more in the archive
			JSONArray archive = server.data.getJSONObject("news").getJSONObject("statuses").getJSONArray("80");
			// Seventeen statuses, ids 8000 down to 7984, appended to archive 80 for uid 2001.
			for (int i = 8000; i > 7983; i--) {
				archive.put(new JSONObject().put("zstjArticleId", i).put("id", i).put("uid", "2001").put("text", "快讯" + i));
			}
		}
		// Adds 临沂微博 under id 80, so it is offered in the hub's channel popup.
		db.insertMapItem("80", "3", "", "临沂微博", "", 1);
		TabActivity hub = (TabActivity) open("乐居", null);
		hub.findViewById(R.id.radio_button2).performClick();
		Activity tab = AppHost.currentTab(hub);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		tab.findViewById(R.id.trianglepopwindow).performClick();
		// Row 0 of the popup list opens that channel's timeline.
		tap(host.getLatestPopupWindow().getContentView().findViewById(R.id.popwindowlistview), 0);
		ListView list = next(WeiBoMessageActivity.class).findViewById(R.id.weibolist);
		assertEquals(23, list.getCount()); // pull header, blank row, 20 statuses, footer
		// 沂河景区周末举行龙舟赛。: Weibo's counts replace the archive's 4 comments
		waitFor(() -> text(list, 4, R.id.weibocommentscount).equals("1"));
		// Row 22 is the footer. Tapping it adds one row, leaving 快讯7984, the oldest added, at row
		// 22 just above the footer.
		tap(list, 22);
		waitFor(() -> list.getCount() == 24);
		assertEquals("快讯7984", text(list, 22, R.id.tvItemContent));
		// With the archive used up, another footer tap shows 暂无数据 instead of adding rows.
		tap(list, 23);
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		pull(list); // the first page again, and its next page
		waitFor(() -> list.getCount() == 23);
		// After the pull the footer loads again, so reaching the end earlier does not stop later
		// loads.
		tap(list, 22);
		waitFor(() -> list.getCount() == 24);
	}

	/** Not signed in: the first send signs in. The status opened again shows the comments. */
	@Test
	@Config(shadows = Page.class)
	public void commentAndRepostAreStoredAndShown() throws Exception {
		WeiBoMessageInfoActivity status = status();
		// OnClickMenu is called directly with menu1's view, as its click handler would be.
		status.OnClickMenu(status.findViewById(R.id.menu1));
		Activity comment = next(WeiBoMessageShareActivity.class);
		((EditText) comment.findViewById(R.id.edit)).setText("收到，谢谢提醒");
		comment.findViewById(R.id.btnSend).performClick();
		// While not signed in, the first send only signs in. Once the token is in config, the
		// second send posts the comment and the screen finishes.
		waitFor(() -> db.getConfigItem("access_token") != null);
		comment.findViewById(R.id.btnSend).performClick();
		waitFor(comment::isFinishing);
		status.findViewById(R.id.myshare).performClick();
		Activity repost = next(WeiBoMessageShareActivity.class);
		((EditText) repost.findViewById(R.id.edit)).setText("转发提醒");
		repost.findViewById(R.id.checkbox).performClick(); // and comment it
		repost.findViewById(R.id.btnSend).performClick();
		// Waits for the repost in the server's statuses and for three credit records: authweibo,
		// weibocomment and transferweibo.
		waitFor(() -> stored("weibo", "statuses").contains("\"text\":\"转发提醒\",\"source\"") && credited("authweibo")
				&& credited("weibocomment") && credited("transferweibo"));
		// Reopening the status reloads its page. Page.urls must then contain, in order, the addraw
		// call with the repost and then the comments.
		status();
		waitFor(() -> String.join("\n", Page.urls).matches(
				"(?s).*addraw\\('沂蒙小编',.*'转发提醒'\\).*'收到，谢谢提醒'.*'出行注意安全。'.*'已转给家人。'.*"));
	}

	/** The comments page's 更多评论 asks for the next page through the page's bridge: there is none. */
	@Test
	@Config(shadows = Page.class)
	public void moreCommentsFromThePageEndTheList() throws Exception {
		signIn();
		// urls is static and shared across tests, so it is cleared before the page to be checked
		// loads.
		Page.urls.clear();
		WeiBoMessageInfoActivity status = status();
		waitFor(() -> String.join("\n", Page.urls).contains("'已转给家人。'"));
		((WeiBoMessageInfoActivity.JavaToJs) shadowOf((WebView) status.findViewById(R.id.tvItemComment))
				.getJavascriptInterface("javatojs")).more();
		// With no further page, more() must lead to javascript:wait() followed directly by
		// javascript:hiddenmore() as consecutive loadUrl calls.
		waitFor(() -> String.join("\n", Page.urls).contains("javascript:wait()\njavascript:hiddenmore()"));
	}

	@Test
	public void postWithAPictureAppearsInMyTimeline() throws Exception {
		// External storage is reported as mounted before a picture is attached.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn();
		Activity mine = open("新浪微博", WeiBoSinaSelfMessageActivity.class);
		ListView list = mine.findViewById(R.id.weibolist);
		mine.findViewById(R.id.myshare).performClick();
		Activity post = next(WeiBoMessagePostActivity.class);
		((EditText) post.findViewById(R.id.edit)).setText("沂河夜景");
		post.findViewById(R.id.camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 本地图片
		// The pick started for a result is answered with RESULT_OK and a file URI for a local
		// picture.
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/images/weibo.png").getAbsoluteFile())));
		post.findViewById(R.id.btnSend).performClick();
		waitFor(() -> post.isFinishing() && credited("postweibo"));
		// Pulling refreshes the timeline; the new post must be at row 2 of 6 with its picture
		// visible.
		pull(list);
		waitFor(() -> list.getCount() == 6 && "沂河夜景".equals(text(list, 2, R.id.tvItemContent)));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.contentPic).getVisibility());
	}

	/** A second pick of a picture, cancelled, keeps the first. */
	@Test
	public void postKeepsItsPictureWhenAnotherPickIsCancelled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn();
		Activity mine = open("新浪微博", WeiBoSinaSelfMessageActivity.class);
		ListView list = mine.findViewById(R.id.weibolist);
		mine.findViewById(R.id.myshare).performClick();
		Activity post = next(WeiBoMessagePostActivity.class);
		((EditText) post.findViewById(R.id.edit)).setText("沂河夜景");
		// First a pick returns RESULT_OK with the file, then a pick returns RESULT_CANCELED with
		// null data. The post must still send the first picture.
		for (Intent picked : new Intent[] {
				new Intent().setData(Uri.fromFile(new File("stubs/images/weibo.png").getAbsoluteFile())), null }) {
			post.findViewById(R.id.camera).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 本地图片
			Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
			shadowOf(post).receiveResult(pick, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
		}
		post.findViewById(R.id.btnSend).performClick();
		waitFor(() -> post.isFinishing() && credited("postweibo"));
		pull(list);
		waitFor(() -> list.getCount() == 6 && "沂河夜景".equals(text(list, 2, R.id.tvItemContent)));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.contentPic).getVisibility());
	}

	@Test
	public void profileShowsAndFollowThenUnfollowChangeIt() throws Exception {
		signIn();
		((View) status().findViewById(R.id.tweet_profile_name).getParent()).performClick();
		// The author name's parent was clicked above, which opens the author's profile.
		Activity user = next(WeiBoUserInfoActivity.class);
		assertEquals("1", ((TextView) user.findViewById(R.id.fensi)).getText().toString());
		// weibodata has four children once the user's statuses have loaded.
		waitFor(() -> ((ViewGroup) user.findViewById(R.id.weibodata)).getChildCount() == 4);
		ImageView follow = user.findViewById(R.id.addguanzhu);
		// Follow, then unfollow. After each toast, the server's follows must hold the 1001 to 2001
		// pair after following and lack it after unfollowing.
		for (String toast : new String[] { "加关注成功", "取消关注成功" }) {
			follow.performClick();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(toast.startsWith("加"), stored("weibo", "follows").contains("{\"uid\":\"1001\",\"friend\":\"2001\"}"));
		}
		// After unfollowing, the button shows jiaguanzhu again.
		assertEquals(R.drawable.jiaguanzhu, shadowOf(follow.getDrawable()).getCreatedFromResId());
	}

	/** From the home screen, then a web page's setSinaWeiBo. */
	@Test
	public void signInStoresTheToken() throws Exception {
		// The page is opened before signing in. After the token is removed, setSinaWeiBo from the
		// page must sign in again.
		Activity page = open("天气", WebBrowserActivity.class);
		signIn();
		db.removeConfigItem("access_token");
		((WebBrowserActivity.JavaToJs) javatojs(page)).setSinaWeiBo();
		waitFor(() -> db.getConfigItem("access_token") != null);
		// The new token must be one the server issued, with expires_in "604800".
		assertTrue(stored("weibo", "tokens").contains(db.getConfigItem("access_token")));
		assertEquals("604800", db.getConfigItem("expires_in"));
		waitFor(() -> credited("authweibo"));
	}

	/** 违章查询 shares its page to a WeChat friend; 公交查询 fills in its saved card, not 违章查询's form. */
	@Test
	public void webToolsLoadShareAndFillIn() throws Exception {
		// 违章查询's intent is taken before 公交查询 opens, so both tools are alive at once and their
		// pages must stay separate.
		click("违章查询");
		ActivityController<?> weizhang = start(started(WebWeiZhangActivity.class));
		Activity gongjiao = open("公交查询", WebGongJiaoActivity.class);
		assertEquals("http://www.newsportal.example/weizhang.html", loaded(weizhang.get()));
		assertEquals("http://www.newsportal.example/gongjiao.html", loaded(gongjiao));
		((WebWeiZhangActivity.JavaToJs) javatojs(weizhang.get())).shareweixin(); // as the page calls it
		// The last entry of WXAPIFactory.sentReqs is the share just sent.
		BaseReq req = WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
		assertEquals("http://share.example/android_3.1.php?location=weixin",
				((SendMessageToWX.Req) req).message.mediaObject.webpageUrl);
		// A default BaseResp is delivered to WXEntryActivity. 违章查询 is then paused and resumed,
		// after which the shareweixin credit is awaited.
		Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new BaseResp() {
		}); // errCode 0: sent
		weizhang.pause().resume();
		waitFor(() -> credited("shareweixin"));
		((WebGongJiaoActivity.JavaToJs) javatojs(gongjiao)).saveData("31000001", "", "");
		// saveData makes 公交查询 call autoFillIn with the fields joined by commas, while 违章查询's last
		// URL stays the same.
		assertEquals("javascript:autoFillIn('31000001,,')", loaded(gongjiao));
		assertEquals("http://www.newsportal.example/weizhang.html", loaded(weizhang.get()));
	}

	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * Static and safe for appends from any thread while tests read it. Only
		 * moreCommentsFromThePageEndTheList clears it.
		 */
		static final List<String> urls = new CopyOnWriteArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			performSuccessfulPageLoadClientCallbacks(); // the host's part: the page finishes as Android's would
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	/**
	 * Clicks 新浪微博 on the home tab and waits for access_token to appear in config.
	 */
	private void signIn() {
		click("新浪微博");
		waitFor(() -> db.getConfigItem("access_token") != null);
	}

	/** The home screen's weibo channel's second status, 端午假期城区交通提示。 */
	private WeiBoMessageInfoActivity status() throws Exception {
		// The timeline starts with the pull header and a blank row, so row 3 holds the second
		// status.
		tap(open("临沂微博", WeiBoMessageActivity.class).findViewById(R.id.weibolist), 3);
		return (WeiBoMessageInfoActivity) next(WeiBoMessageInfoActivity.class);
	}

	/**
	 * Reads under the same lock the tests take when they edit server.data.
	 */
	private String stored(String section, String key) throws Exception {
		synchronized (server) {
			return server.data.getJSONObject(section).get(key).toString();
		}
	}

	/**
	 * A credit counts when creditlog's serialized text holds a record with uid 102 and this
	 * action, so the match depends on key order in that text.
	 */
	private boolean credited(String action) throws Exception {
		return stored("forum", "creditlog").contains("{\"uid\":\"102\",\"action\":\"" + action + "\"");
	}

	private Activity open(String icon, Class<?> screen) throws Exception {
		click(icon);
		return next(screen);
	}

	private void click(String name) {
		icon(home.getWindow().getDecorView(), name).performClick();
	}

	/**
	 * Unchecked cast: the caller's target type decides T.
	 */
	private <T extends Activity> T next(Class<?> screen) throws Exception {
		return (T) start(started(screen)).get();
	}

	/**
	 * A null screen accepts any start. A start of another class is consumed and polling moves on
	 * to the next, unlike a failed assertion.
	 */
	private Intent started(Class<?> screen) {
		Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = host.getNextStartedActivity()) != null
				&& (screen == null || it[0].getComponent().getClassName().equals(screen.getName())));
		return it[0];
	}

	/**
	 * Returns the controller after setup so callers can drive its lifecycle, such as pause and
	 * resume.
	 */
	private static ActivityController<?> start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
	}

	/** The address the page was last asked to load once it has loaded. */
	private static String loaded(Activity tool) {
		// Both web tools keep their WebView under tvItemContent. Progress 100 is reported to the
		// chrome client before the last URL is read.
		WebView web = tool.findViewById(R.id.tvItemContent);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static Object javatojs(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.tvItemContent)).getJavascriptInterface("javatojs");
	}

	/**
	 * Depth-first search for the view that AppHost.iconName names; a parent is checked before its
	 * children.
	 */
	private static View icon(View view, String name) {
		View found = name.equals(AppHost.iconName(view)) ? view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = icon(((ViewGroup) view).getChildAt(i), name);
		}
		return found;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads a field from a freshly built row, so it reflects the adapter's current data.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Passes a freshly built row to performItemClick with id 0.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	/**
	 * Fails the test unless the condition holds within 10 000 ms.
	 */
	private static void waitFor(AppHost.Condition condition) {
		assertTrue(AppHost.waitFor(condition, 10000));
	}

	/**
	 * A down at y 10, then a move and an up at y 610, all at x 50 and time 0. This 600-pixel drag
	 * is the pull that the tests rely on to refresh the list.
	 */
	private static void pull(ListView list) {
		for (int action : new int[] { 0, 2, 1 }) { // down, move, up
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == 0 ? 10 : 610, 0));
		}
	}
}
