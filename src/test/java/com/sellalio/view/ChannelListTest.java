/*
 * Drives the channel browser and the list screens it opens under Robolectric, against a StubServer
 * whose JSON in server.data the tests edit before or between requests. Setup installs the app,
 * creates its database, turns on touch mode and starts MainService; teardown clears the service's
 * run flag and stops the server. Screens are built from the intents the app queues, which
 * started() reads back and checks by class. publish() prepends articles to a channel, and pages()
 * runs the refresh-then-more path that most list tests share: pull for the new article, then tap
 * the footer for the older page.
 */
package com.sellalio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.service.DBService;
import com.sellalio.service.DataBaseHelper;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.view.customerstencil.CustomerComboJINDAZHE;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The channel browser and the channel lists, each started as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
	/**
	 * Replaced when failedRefreshCanBePulledAgain restarts the server, so stop() always stops the
	 * latest one.
	 */
	private StubServer server;
	private Application app;
	private ShadowApplication host;
	/**
	 * Kept so stop() can clear isrun once the test ends.
	 */
	private MainService worker;
	private DBService db;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		host = shadowOf(app);
		// The tables must exist before DBService queries them and before any screen reads its
		// channels.
		new DataBaseHelper(app).createDataBase();
		db = new DBService(app);
		// a finger on the screen, as for a pull: a list at its top shows its pull header first
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Started through its action string, as the app starts it; tests that wait for list loads
		// rely on it running.
		worker = (MainService) AppHost.startService(new Intent("com.sellalio.service.MainService"));
	}

	@After
	public void stop() {
		// Clearing the flag lets the service's loop end, so it does not outlive the test.
		worker.isrun = false;
		server.stop();
	}

	@Test
	public void browserSubscribesReordersAndOpensSubscriptions() throws Exception {
		// selectItem "1" is the extra the home screen's "all channels" entry passes.
		ActivityController<ChannelMainActivity> browser = browser();
		ListView right = browser.get().findViewById(R.id.channelselectitem);
		// Pressing selectedBtn on each row subscribes it, in this order, which the first-row check
		// below relies on.
		for (String name : new String[] { "国内", "国际", "娱乐" }) {
			row(right, name).findViewById(R.id.selectedBtn).performClick();
		}
		browser.get().findViewById(R.id.othertype).performClick();
		// The pop-up's first row switches the right-hand list to the subscribed channels; the wait
		// covers the reload to exactly three rows.
		tap(host.getLatestPopupWindow().getContentView().findViewById(R.id.popwindowlistview), 0);
		assertTrue(AppHost.waitFor(() -> right.getChildCount() == 3, 2000));
		assertEquals("国内", ((TextView) right.getChildAt(0).findViewById(R.id.title)).getText().toString());

		// drag the first row by its handle onto the third
		View handle = right.getChildAt(0).findViewById(R.id.imageView);
		// x is the handle's centre; y is 10 px below the third row's top, so the drop lands on
		// that row.
		int x = handle.getLeft() + handle.getWidth() / 2, y = right.getChildAt(2).getTop() + 10;
		right.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, handle.getTop() + handle.getHeight() / 2));
		right.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
		right.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		// Pausing the browser saves the order. Moving row 0 onto row 2 shifts the other two up:
		// 国内, 国际, 娱乐 becomes 国际, 娱乐, 国内.
		browser.pause();
		List<DataTypeDto> saved = db.selectMapItem();
		assertEquals("国际", saved.get(0).getName());
		assertEquals("国内", saved.get(2).getName());
		row(right, "国内").findViewById(R.id.title).performClick();
		// A subscribed channel's title opens its list screen with its section id.
		assertEquals("30", started(SimpleTitleListActivity.class).getStringExtra("sectionid"));
	}

	@Test
	public void simpleListPagesSubscribesAndOpensArticles() throws Exception {
		Activity screen = open("国内");
		// shown and oldest are the same title: it is on the first page, drops off after the pull
		// adds one article, and comes back with the next page.
		ListView list = pages(screen, "30", "各地举行环境日活动", "各地举行环境日活动");
		screen.findViewById(R.id.add).performClick();
		assertTrue(db.hasMapItem("30"));
		tap(list, 2);
		Intent reader = started(ContentGalleryActivity.class);
		assertEquals("30", reader.getStringExtra("sectionid"));
		// Row 2 after the refresh is article 3013, and the static listRowPos and dataList hold the
		// tapped position and the 14 rows handed to the reader.
		assertEquals("3013", reader.getStringExtra("id"));
		assertEquals(2, ContentGalleryActivity.listRowPos);
		assertEquals(14, ContentGalleryActivity.dataList.size());
		// Opening the article also caches its content in the database.
		assertNotNull(db.selectContext("30", "3013"));
	}

	@Test
	public void imageListPages() throws Exception {
		// Twenty extra articles give the channel more than a page. The shown title 快讯3123 is
		// publish()'s newest, so the channel's top id was 3103.
		publish("31", 20);
		pages(open("图说"), "31", "快讯3123", "图说：麦收时节");
	}

	@Test
	public void pictureListShowsItsLastRowPagesAndOpensPictures() throws Exception {
		publish("45", 20);
		ListView list = pages(open("美图"), "45", "快讯4523", "美图：滨河公园");
		// pages() published 4524 on top of 4523, and the picture in row 2's first slot opens that
		// newest article.
		list.getAdapter().getView(2, null, list).findViewById(R.id.vw_ItemPortrait1).performClick();
		assertEquals("4524", started(ContentGalleryActivity.class).getStringExtra("id"));
	}

	@Test
	public void jokesPageShareAndShowTheirPicture() throws Exception {
		publish("60", 6);
		ListView list = pages(open("笑话"), "60", "减肥第一天", "减肥第一天");
		View joke = list.getAdapter().getView(1, null, list);
		joke.findViewById(R.id.vw_ItemPortrait1).performClick();
		assertTrue(started(ImageViewShow.class).getStringArrayExtra("imgSrc")[0].endsWith("/pic/article.png?id=6011"));

		// Clearing the recorded requests first means the count of one below is this share alone.
		WXAPIFactory.sentReqs.clear();
		joke.findViewById(R.id.xiaohuaforward).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		// The long-press menu's fourth item sends the share; its URL carries the channel id 60 and
		// the article id 6011.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(AppHost.waitFor(() -> WXAPIFactory.sentReqs.size() == 1, 10000));
		assertEquals("http://share.example/android_3.1.php?cid=60&aid=6011&location=weixin",
				((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0)).message.mediaObject.webpageUrl);
	}

	@Test
	public void focusListPages() throws Exception {
		publish("61", 6);
		pages(focus(), "61", "市民广场喷泉开放", "市民广场喷泉开放");
	}

	/** A focus channel whose articles have no pictures still opens with its titles. */
	@Test
	public void focusListOpensWithoutFocusPictures() throws Exception {
		JSONArray articles = server.data.getJSONObject("news").getJSONObject("articles").getJSONArray("61");
		for (int i = 0; i < articles.length(); i++) {
			articles.getJSONObject(i).remove("img");
		}
		ListView list = focus().findViewById(R.id.listView);
		// Advances the main looper by one second so the screen's delayed first load runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(row(list, "市民广场喷泉开放"));
	}

	/** A subscribed hub opens from the browser's own channels as it does from the catalogue. */
	@Test
	public void subscribedHubOpensItsScreen() throws Exception {
		// Subscribes hub 723 with type 15, so the browser's own channel list shows it as its only
		// row.
		db.insertMapItem("723", "15", "", "金打折", "", 1);
		ActivityController<ChannelMainActivity> browser = browser();
		ListView right = browser.get().findViewById(R.id.channelselectitem);
		browser.get().findViewById(R.id.othertype).performClick();
		tap(host.getLatestPopupWindow().getContentView().findViewById(R.id.popwindowlistview), 0);
		assertTrue(AppHost.waitFor(() -> right.getChildCount() == 1, 2000));
		row(right, "金打折").findViewById(R.id.title).performClick();
		assertEquals("723", started(CustomerComboJINDAZHE.class).getStringExtra("sectionid"));
	}

	/** The seeded ad of channel 30 opens its article; an ad in a focus list its picture channel. */
	@Test
	public void adRowsOpenWhatTheirTypeNames() throws Exception {
		ListView list = open("国内").findViewById(R.id.listView);
		// Row 1 holds the seeded ad banner, whose click opens its article in section 683.
		list.getAdapter().getView(1, null, list).findViewById(R.id.adbannerbg).performClick();
		Intent reader = started(ContentGalleryActivity.class);
		assertEquals("683", reader.getStringExtra("sectionid"));
		assertEquals("68303", reader.getStringExtra("id"));

		// Type 3 with channel 31 makes the focus list's ad open the picture channel instead of an
		// article.
		server.data.getJSONObject("news").getJSONObject("ads").put("61", new JSONObject().put("channelid", "31")
				.put("articleid", "0").put("type", "3").put("pic", "http://img.newsapp.example:8080/ad/banner.png")
				.put("channelname", "图说"));
		// Position 2 of the focus list is its ad row.
		tap(focus().findViewById(R.id.listView), 2);
		Intent pictures = started(ImageTitleListActivity.class);
		assertEquals("31", pictures.getStringExtra("sectionid"));
	}

	/** A refresh that fails says so and leaves the list ready for the next pull. */
	@Test
	public void failedRefreshCanBePulledAgain() throws Exception {
		ListView list = open("国内").findViewById(R.id.listView);
		// With the server down the pull fails and the screen shows its network-error toast.
		server.stop();
		pull(list);
		assertTrue(AppHost.waitFor(() -> "网络异常，无法获得数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A fresh server has its own data, so publish() must run after it starts; the second pull
		// shows the list accepts a refresh after the failure.
		server = AppHost.startServer();
		String news = publish("30", 1);
		pull(list);
		assertTrue(AppHost.waitFor(() -> row(list, news) != null, 10000));
	}

	/** The list shows the caller's items, a pull what was published since, "more" the page after. */
	private ListView pages(Activity screen, String sectionid, String shown, String oldest) throws Exception {
		// Walks the shared path: the first page shows shown; a pull adds the article just
		// published and pushes oldest off the page; the footer tap loads the next page, which
		// brings oldest back.
		ListView list = screen.findViewById(R.id.listView);
		assertNotNull(row(list, shown));
		String news = publish(sectionid, 1);
		pull(list);
		assertTrue(AppHost.waitFor(() -> row(list, news) != null, 10000));
		assertEquals(null, row(list, oldest));
		// The adapter's last position is the footer that loads the next page.
		tap(list, list.getAdapter().getCount() - 1);
		assertTrue(AppHost.waitFor(() -> row(list, oldest) != null, 10000));
		return list;
	}

	/** Publishes n articles on a channel; the newest one's title. */
	private String publish(String sectionid, int n) throws Exception {
		JSONObject articles = server.data.getJSONObject("news").getJSONObject("articles");
		JSONArray old = articles.getJSONArray(sectionid), list = new JSONArray();
		// New ids count down from the current top id plus n. For a top id of 100 and n = 3, the
		// new articles are 103, 102 and 101, followed by the old ones.
		long id = old.getJSONObject(0).getLong("id") + n;
		for (long i = id; list.length() < n; i--) {
			// datetime grows with the id, so newer articles also have later times; the title
			// doubles as the returned text.
			list.put(new JSONObject().put("id", i).put("title", "快讯" + i).put("datetime", 1370400000 + i)
					.put("img", "article.png").put("content", "快讯" + i));
		}
		for (int i = 0; i < old.length(); i++) list.put(old.get(i));
		articles.put(sectionid, list);
		return "快讯" + id;
	}

	/** The channel browser as the home screen's "全部频道" opens it. */
	private ActivityController<ChannelMainActivity> browser() {
		return Robolectric.buildActivity(ChannelMainActivity.class,
				new Intent(app, ChannelMainActivity.class).putExtra("selectItem", "1")).setup();
	}

	/** Taps a channel in the browser and starts the screen it opens. */
	private Activity open(String name) throws Exception {
		ListView right = browser().get().findViewById(R.id.channelselectitem);
		row(right, name).findViewById(R.id.itemName).performClick();
		return start(started(Activity.class));
	}

	/** The focus list as the home screen opens it. */
	private Activity focus() throws Exception {
		return start(new Intent(app, FocusSimpleTitleListActivity.class).putExtra("sectionid", "61")
				.putExtra("publicName", "焦点").putExtra("type", "14").putExtra("hiddenadd", "true")
				.putExtra("dataList", DataService.getFocusTitleList(new Task(Task.Title_List,
						new HashMap<String, String>(Map.of("action", "list", "typeid", "61"))))));
	}

	private static Activity start(Intent intent) throws Exception {
		// Builds whatever activity class the intent names and runs it through setup, so open()
		// works for every list type.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** The next screen the app starts, of the class given. */
	private Intent started(Class<?> screen) throws Exception {
		Intent[] it = new Intent[1];
		// Each poll consumes the next queued intent; the wait gives up after ten seconds, and the
		// class check accepts subclasses.
		assertTrue(AppHost.waitFor(() -> (it[0] = host.getNextStartedActivity()) != null, 10000));
		assertTrue(screen.isAssignableFrom(Class.forName(it[0].getComponent().getClassName())));
		return it[0];
	}

	private static void tap(ListView list, int position) {
		// The view comes from the adapter rather than the screen, so positions outside the visible
		// area can be tapped.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** A row that shows the text, or null. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A new view per position is built, so rows off screen are searched too; the first row
			// containing the text wins.
			View row = list.getAdapter().getView(i, null, list);
			if (has(row, text)) {
				return row;
			}
		}
		return null;
	}

	private static boolean has(View view, String text) {
		// Matches any TextView in the tree whose text contains the string, searching every child
		// recursively.
		boolean has = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			has |= has(((ViewGroup) view).getChildAt(i), text);
		}
		return has;
	}

	private static void pull(ListView list) {
		// Down near the top and a 600 px move downward are enough to pass the pull header's
		// threshold, so the up starts a refresh.
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 10));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 610));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 610));
	}

	private static MotionEvent touch(int action, float x, float y) {
		// Down and event times of zero and no meta state; only the action and the position matter
		// to the lists.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}
}
