/*
 * Exercises the wallet, lottery, prize redemption, digest, discount reader and directory screens
 * under Robolectric against a test server. Before each test the app is installed, its bundled
 * database is created and MainService is started by intent. After each test the worker's isrun
 * flag is cleared and the server is stopped. Tests seed the news and forum sections of
 * server.data, then build screens either straight from intents or from the intents the app queues.
 * They poll with until for background results. Helpers find views by their text, tap list rows
 * through their adapters, and pass queued intents to Robolectric's activity builder.
 */
package com.sellalio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.service.DBService;
import com.sellalio.service.DataBaseHelper;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Wallet, lottery, prizes, digest, discount reader, directory. */
@RunWith(RobolectricTestRunner.class)
public class WalletLotteryDigestTest {
	/**
	 * Static so that the static helpers main, start and started can reach it; reassigned by each
	 * install.
	 */
	private static Application app;
	private StubServer server;
	private DBService db;
	/**
	 * Kept so that stop can set its isrun flag to false.
	 */
	private MainService worker;
	/**
	 * The server's news section. Tests add prizes, digests and shops to it, and read winners and
	 * redemptions back from it.
	 */
	private JSONObject news;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		// No launch is made in these tests, so the database DBService reads is created here.
		new DataBaseHelper(app).createDataBase();
		db = new DBService(app);
		news = server.data.getJSONObject("news");
		// The service instance returned by AppHost.startService is cast to MainService and kept
		// for stop.
		worker = (MainService) AppHost.startService(new Intent("com.sellalio.service.MainService"));
	}

	@After
	public void stop() {
		worker.isrun = false;
		server.stop();
	}

	@Test
	public void walletListsItsItemsAndOpensOne() throws Exception {
		// Opens tab "2" with its delayed loads run, then waits until the row with that text is at
		// position 0.
		AdapterView<?> list = tab(main("2")).findViewById(R.id.listView);
		until(() -> at(list, "积分兑换电影票") == 0);
		// getView with a null convertView builds a fresh row from the adapter, so the text is read
		// from current data.
		assertEquals("200津币", text(list.getAdapter().getView(0, null, list), R.id.itemjinbi));
		tap(list, 0);
		assertEquals("68903", started(ContentGalleryActivity.class).getStringExtra("id"));
	}

	@Test
	public void signInLogsInFirstAndAddsCredits() throws Exception {
		// The user is not logged in, so the sign-in button queues LoginActivity first.
		tab(main("2")).findViewById(R.id.walletsingin).performClick();
		Activity login = start(started(LoginActivity.class));
		((EditText) login.findViewById(R.id.editText_nameOrEmail)).setText("沂河人");
		((EditText) login.findViewById(R.id.editText_pwd)).setText("yihe2013");
		login.findViewById(R.id.login_loginbutton).performClick();
		// After login the app queues MainTabActivity again. Its wallet shows 35 credits before
		// signing in and 40 after, a rise of 5.
		Activity wallet = tab(started(MainTabActivity.class));
		TextView coins = wallet.findViewById(R.id.extcredits2);
		until(() -> coins.getText().toString().equals("35"));
		wallet.findViewById(R.id.walletsingin).performClick();
		until(() -> coins.getText().toString().equals("40"));
		// A newly built main tab still shows the button as not clickable, so the signed-in state
		// lasts beyond the activity.
		assertFalse(tab(main("2")).findViewById(R.id.walletsingin).isClickable());
	}

	/** The server takes no sign-in yet: the button stays for another try that day. */
	@Test
	public void signInTheServerRefusedCanBeTriedAgain() throws Exception {
		login();
		// Changes to server.data are made under synchronized (server), the same lock other reads
		// here take. The removed rule is kept so it can be put back.
		JSONObject rules = server.data.getJSONObject("forum").getJSONObject("rules");
		Object rule;
		synchronized (server) {
			rule = rules.remove("signin");
		}
		View signIn = tab(main("2")).findViewById(R.id.walletsingin);
		signIn.performClick();
		// A refused sign-in must make the button clickable again.
		until(signIn::isClickable);
		synchronized (server) {
			rules.put("signin", rule);
		}
		signIn.performClick();
		// signButtontime is expected once a sign-in succeeds. After that the button stays disabled
		// and the forum's creditlog holds a signin record for uid 102.
		until(() -> db.getConfigItem("signButtontime") != null);
		assertFalse(signIn.isClickable());
		synchronized (server) {
			assertTrue(server.data.getJSONObject("forum").get("creditlog").toString()
					.contains("{\"uid\":\"102\",\"action\":\"signin\""));
		}
	}

	/** A prize in every cell: the draw wins. */
	@Test
	public void drawShowsItsPrizeOnceADay() throws Exception {
		// Six more prizes, pids 4 to 9, each with pnow 1.
		for (int i = 4; i < 10; i++) {
			news.getJSONArray("prizes").put(new JSONObject().put("pid", "" + i).put("pname", "奖品" + i).put("pnow", 1));
		}
		login();
		TabActivity tabs = (TabActivity) tab(main("3"));
		// The lottery tab is itself a TabActivity; its current tab is the LotteryActivity.
		LotteryActivity lottery = (LotteryActivity) AppHost.currentTab(tabs);
		AdapterView<?> grid = lottery.findViewById(R.id.grid);
		// Draws cell 4; exchange becomes visible once the draw result has arrived.
		tap(grid, 4);
		until(() -> lottery.exchange.getVisibility() == View.VISIBLE);
		View cell = grid.getAdapter().getView(4, null, grid);
		// After the draw the cell's box image is at level 1, and its label must equal the server's
		// first winner record.
		assertEquals(1, ((ImageView) cell.findViewById(R.id.iv_box)).getDrawable().getLevel());
		assertEquals(news.getJSONArray("winners").getJSONObject(0).get("pname"), text(cell, R.id.tv_info));
		lottery.exchange.performClick();
		assertEquals(4565, shadowOf(tabs).getNextStartedActivityForResult().requestCode);

		// A second draw on the same day is refused with a toast and starts nothing.
		tap(grid, 0);
		assertEquals("今天你已经抽过奖了，快填写收货地址吧", ShadowToast.getTextOfLatestToast());
	}

	/** A login left unfinished uses up no draw: after logging in elsewhere the user still draws today. */
	@Test
	public void drawLeftForALoginStaysForToday() throws Exception {
		for (int i = 4; i < 10; i++) {
			news.getJSONArray("prizes").put(new JSONObject().put("pid", "" + i).put("pname", "奖品" + i).put("pnow", 1));
		}
		TabActivity tabs = (TabActivity) tab(main("3"));
		LotteryActivity lottery = (LotteryActivity) AppHost.currentTab(tabs);
		AdapterView<?> grid = lottery.findViewById(R.id.grid);
		// Without a login, the tap starts the login screen for a result instead of drawing.
		tap(grid, 4);
		assertEquals(LotteryActivity.REQ_CODE_LOGIN, shadowOf(tabs).getNextStartedActivityForResult().requestCode);
		// Logs in by writing config, not through the login screen, so no result returns; the next
		// tap must still draw today.
		login();
		tap(grid, 4);
		until(() -> lottery.exchange.getVisibility() == View.VISIBLE);
		tap(grid, 0);
		assertEquals("今天你已经抽过奖了，快填写收货地址吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redemptionChecksItsFieldsAndIsSaved() throws Exception {
		login();
		// Set before the form is built, so they are already present when it is created.
		db.addConfigItem("lottery_success_name", "电影票");
		db.addConfigItem("lottery_success_puid", "2");
		Activity form = start(new Intent(app, PriceExchangeActivity.class));
		// The submit control is found by its text anywhere in the window.
		View submit = find(form.getWindow().getDecorView(), "提交");
		submit.performClick();
		// An empty form stops at the first missing field, the name.
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.pchange_name_frame, "张三");
		fill(form, R.id.pchange_phone_frame, "13800000000");
		fill(form, R.id.pchange_address_frame, "兰山区沂蒙路十二号三单元");
		submit.performClick();
		// OK in the confirm dialog sends the redemption. The form then finishes with RESULT_OK,
		// and the server records the mobile number.
		ShadowDialog.getLatestDialog().findViewById(R.id.pchange_alert_dialog_btnok).performClick();
		until(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("13800000000", news.getJSONArray("redemptions").getJSONObject(0).get("mobile"));
	}

	@Test
	public void prizeListOpensAPrizeAndWinnersShow() throws Exception {
		// Radio button 3 shows the winners list and button 2 the prize list; both lists fill in
		// the background, so each is polled.
		AdapterView<?> winners = lotteryTab(R.id.radio_button3).findViewById(R.id.listView);
		until(() -> at(winners, "恭喜“沂河人”抽中“电影票”一个") == 1);
		AdapterView<?> list = lotteryTab(R.id.radio_button2).findViewById(R.id.listView);
		until(() -> at(list, "剩余数量5个") == 1);
		tap(list, 1);
		Activity detail = start(started(LotteryContentActivity.class));
		// The shadow keeps the last HTML passed to loadDataWithBaseURL, which is where the detail
		// page puts its content.
		String html = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>8G U盘</h1>"));
		Object javatojs = shadowOf((WebView) detail.findViewById(R.id.webView)).getJavascriptInterface("javatojs");
		// The JavaScript bridge must be a separate object rather than the activity itself.
		assertFalse(javatojs instanceof Activity);
		String src = "http://img.newsapp.example:8080/pic/1.png";
		((LotteryContentActivity.JavaToJs) javatojs).setImgSrc(src, new String[] { src }); // as the page calls it
		assertEquals(src, started(ImageViewShow.class).getStringArrayExtra("imgSrc")[0]);
	}

	@Test
	public void digestOpensArticlesAndPastIssuesPage() throws Exception {
		// Ten past issues, ids 9 down to 0, appended in that order, so 第0期 comes last.
		for (int i = 9; i >= 0; i--) {
			news.getJSONArray("digests").put(new JSONObject().put("id", "" + i).put("title", "第" + i + "期")
					.put("description", ""));
		}
		// The issue screen gets its data straight from DataService.getNIKKANData, in the form a
		// caller passes it.
		Activity issue = start(new Intent(app, NikkanActivity.class).putExtra("hiddenadd", "true")
				.putExtra("nikkandata", DataService.getNIKKANData(new Task(Task.INFO_NIKKAN, map("action", "list")))));
		((View) find(issue.findViewById(R.id.nikkandata), "兰山区改造老旧小区").getParent().getParent()).performClick();
		// The title's grandparent row was clicked above, so the next queued screen must be the
		// reader.
		NikkanContentActivity reader = (NikkanContentActivity) start(started(NikkanContentActivity.class));
		ViewPager pager = reader.findViewById(R.id.awesomepager);
		// The pager has 2 pages once loaded; callPre from the page adds one more, making 3.
		until(() -> pager.getAdapter().getCount() == 2);
		assertEquals(2, pager.getChildCount()); // the pager was told of the page it was handed
		Object javatojs = shadowOf((WebView) pager.getChildAt(0)).getJavascriptInterface("javatojs");
		assertFalse(javatojs instanceof Activity);
		((NikkanContentActivity.JavaToJs) javatojs).callPre("23304"); // as the page calls it
		until(() -> pager.getAdapter().getCount() == 3);
		// menu2 saves the article to favourites; the success toast only appears after the
		// background fetch.
		reader.findViewById(R.id.menu2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // while the article is fetched off the UI thread
		until(() -> "成功添加至\"我的收藏\"".equals(ShadowToast.getTextOfLatestToast()));

		issue.findViewById(R.id.moreclick).performClick();
		AdapterView<?> past = start(started(NikkanListActivity.class)).findViewById(R.id.titleListView);
		// Taps row 11 to load more; the last issue, 第0期, must then be at row 12.
		tap(past, 11);
		until(() -> at(past, "第0期") == 12);
	}

	@Test
	public void discountReaderShowsItsArticleAndComments() throws Exception {
		login();
		// param is shared. The list fetch uses it first, then putAll turns it into the content
		// request for article 68503, overwriting action and keeping typeid.
		HashMap<String, String> param = map("action", "list", "typeid", "685");
		Intent intent = new Intent(app, TehuiContentGalleryActivity.class).putExtra("publicName", "品牌折扣")
				.putExtra("dataList", (Serializable) DataService.getTitleList(new Task(Task.Title_List, param)));
		param.putAll(map("action", "content", "articleid", "68503"));
		Activity reader = start(intent.putExtra("id", "68503").putExtra("sectionid", "685")
				.putExtra("content", DataService.getContentData(new Task(Task.CONTENT, param))));
		WebView page = reader.findViewById(R.id.content_webview);
		// The article HTML arrives through loadDataWithBaseURL, so the shadow's last data holds
		// its title.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>运动品牌五折起</h1>"));
		reader.findViewById(R.id.menu2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // while the article is fetched off the UI thread
		until(() -> "成功添加至\"我的收藏\"".equals(ShadowToast.getTextOfLatestToast()));
		// menu1 opens the comment box. The positive button posts the comment, and the page is then
		// sent a javascript: URL starting with addComment.
		reader.findViewById(R.id.menu1).performClick();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) box.findViewById(R.id.content)).setText("真划算");
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// String.valueOf turns a null last URL into "null", so startsWith cannot throw while
		// polling.
		until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:addComment('沂河人'"));
		Object javatojs = shadowOf(page).getJavascriptInterface("javatojs");
		assertFalse(javatojs instanceof Activity);
		String src = "http://img.newsapp.example:8080/pic/2.png";
		((TehuiContentGalleryActivity.JavaToJs) javatojs).setImgSrc(src, new String[] { src }); // as the page calls it
		assertEquals(src, started(ImageViewShow.class).getStringArrayExtra("imgSrc")[0]);
	}

	@Test
	public void directoryShowsCategoriesShopsAndAShop() throws Exception {
		// Ten more shops in section 501, ids 50099 down to 50090, each with datetime equal to its
		// id.
		JSONArray shops = news.getJSONObject("articles").getJSONArray("501");
		for (int i = 50099; i > 50089; i--) {
			shops.put(new JSONObject().put("id", i).put("title", "新店" + i).put("datetime", i));
		}
		// The directory starts with the class list fetched directly through
		// DataService.getFenleiList.
		Activity directory = start(new Intent(app, FenleiActivity.class).putExtra("sectionid", "63")
				.putExtra("publicName", "分类").putExtra("type", "20").putExtra("hiddenadd", "true")
				.putExtra("child", DataService.getFenleiList(map("action", "class"))));
		// The category list is the AdapterView two levels above the 美食 label.
		AdapterView<?> root = (AdapterView<?>) find(directory.findViewById(R.id.fenlei_frame), "美食").getParent().getParent();
		tap(root, 0);
		until(() -> directory.findViewById(R.id.listView) != null);
		AdapterView<?> list = directory.findViewById(R.id.listView);
		// Row 11 loads more; afterwards 新店50090, the last one added, must be at row 13.
		tap(list, 11);
		until(() -> at(list, "新店50090") == 13);
		tap(list, 1);
		until(() -> directory.findViewById(R.id.addr) != null);
		// Row 1 opens the shop, and its address is shown inside fenlei_frame.
		assertEquals("地址：兰山区沂蒙路12号", text(directory.findViewById(R.id.fenlei_frame), R.id.addr));
	}

	/**
	 * Fails the test unless the condition holds within 10 000 ms.
	 */
	private static void until(AppHost.Condition condition) {
		assertTrue(AppHost.waitFor(condition, 10000));
	}

	/**
	 * Logs in by writing uid and username to config directly, with no server call.
	 */
	private void login() {
		db.addConfigItem("uid", "102");
		db.addConfigItem("username", "沂河人");
	}

	/**
	 * selectTab carries the tab index as a string.
	 */
	private static Intent main(String tab) {
		return new Intent(app, MainTabActivity.class).putExtra("selectTab", tab);
	}

	/** The tab's screen; the wallet loads at uptimes of 1 and 2 s, which a device has long passed. */
	private static Activity tab(Intent main) throws Exception {
		// currentTab is taken first, then the shadow main looper runs 2 s ahead, so both delayed
		// loads run on this screen.
		Activity screen = AppHost.currentTab((TabActivity) start(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return screen;
	}

	/**
	 * Clicks the given radio button on the lottery tab and returns whatever tab is current
	 * afterwards.
	 */
	private Activity lotteryTab(int radio) throws Exception {
		TabActivity tabs = (TabActivity) tab(main("3"));
		tabs.findViewById(radio).performClick();
		return AppHost.currentTab(tabs);
	}

	/**
	 * Builds the activity class named in the intent's component, passing the intent, and runs
	 * setup through to resumed and visible.
	 */
	private static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Polls until some activity start is queued, then asserts its class, so a start of another
	 * class fails rather than being skipped. The one-element array lets the lambda return the
	 * intent.
	 */
	private static Intent started(Class<?> screen) {
		Intent[] it = new Intent[1];
		until(() -> (it[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), it[0].getComponent().getClassName());
		return it[0];
	}

	/**
	 * Takes key, value pairs in order. An odd count throws ArrayIndexOutOfBoundsException at the
	 * last key.
	 */
	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Each form field opens its own dialog. The value is typed into that latest dialog and
	 * confirmed with its OK button.
	 */
	private static void fill(Activity form, int frame, String value) {
		form.findViewById(frame).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.pchange_edittext_dialog_edit)).setText(value);
		dialog.findViewById(R.id.pchange_edittext_dialog_btnok).performClick();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row for the position and passes it to performItemClick with id 0, as a real
	 * tap would.
	 */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * Returns the first position whose fresh row contains the text, or -1. A list without an
	 * adapter yet also gives -1, so until keeps polling.
	 */
	private static int at(AdapterView<?> list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first substring match on TextView text. The view is checked before its children, and
	 * the search stops at the first match.
	 */
	private static View find(View view, String text) {
		View found = view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}
}
