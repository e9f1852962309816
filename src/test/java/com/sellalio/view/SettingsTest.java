/*
 * Robolectric tests for the settings tab, run against a local stub server. install starts the
 * server, installs the app and keeps its shadow, database and notification manager, and settings
 * reaches ConfigActivity as a user would: it launches the app, builds MainTabActivity and taps the
 * fifth tab button. Tests drive the tab's list rows through click and toggle, which build a row
 * view from the adapter and tap it. They check the outcome in config items, toasts, dialogs,
 * notifications, started activities and services, or in the stub server's data and requests.
 * confirm, text and withText tap dialog buttons and find views by id or by visible text.
 */
package com.sellalio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.dto.CommonParam;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.plugin.recommended_app.AppInfoDto;
import com.sellalio.plugin.recommended_app.DownloadServce;
import com.sellalio.plugin.recommended_app.PlugInActivity;
import com.sellalio.service.DBService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.util.NetUtil;
import com.sellalio.view.forum.MyInfoActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The settings tab and the screens and services it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StubServer server;
	private Application app;
	/**
	 * The application's shadow queues the activities and services the app starts; each getNext
	 * call consumes one entry.
	 */
	private ShadowApplication host;
	private DBService db;
	/**
	 * Read through its shadow to see the reminders and the offline-download summary.
	 */
	private NotificationManager notifications;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		host = shadowOf(app);
		db = new DBService(app);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void eachToggleWritesTheSettingTheAppReads() throws Exception {
		ConfigActivity settings = settings();
		ListView rows = settings.findViewById(R.id.roundlistview03);
		// Rows 1 to 4 of the toggle list match these keys in order, and the first tap on each must
		// store "1".
		String[] keys = { "showPic", "hiddienWIFIMoreData", "showmessage", "showmessagesound" };
		for (int i = 1; i <= 4; i++) {
			toggle(rows, i);
			assertEquals("1", db.getConfigItem(keys[i - 1]));
		}
		// Both NetUtil checks must see the stored values.
		assertTrue(NetUtil.isHiddenPic(settings, db));
		assertTrue(NetUtil.hiddienWIFIMoreData(settings, db));
		// Tapping rows 1 and 2 again turns both off; showPicCount must still read "1" after the
		// picture setting is turned off.
		toggle(rows, 1);
		toggle(rows, 2);
		assertFalse(NetUtil.isHiddenPic(settings, db));
		assertFalse(NetUtil.hiddienWIFIMoreData(settings, db));
		assertEquals("1", db.getConfigItem("showPicCount"));
	}

	/** MessageService shows reminders only while they are on, and silently when the sound is off. */
	@Test
	public void remindersFollowTheirSettings() throws Exception {
		ListView rows = settings().findViewById(R.id.roundlistview03);
		// Two taps leave reminders off, so the service started below must post nothing within four
		// seconds.
		toggle(rows, 3);
		toggle(rows, 3);
		// A sleep time and request interval of 1 let the service poll often enough for the waits
		// below.
		db.addConfigItem("messageSleepTime", "1");
		JSONArray messages = server.data.getJSONObject("news").getJSONArray("messages");
		messages.getJSONObject(0).put("requestinterval", "1");
		AppHost.startService(new Intent("com.sellalio.service.MessageService"));
		assertFalse(AppHost.waitFor(() -> shadowOf(notifications).size() > 0, 4000));
		// One more tap turns reminders on; the sound toggle is tapped twice and ends off, so the
		// first notification lacks the DEFAULT_SOUND bit.
		toggle(rows, 3);
		toggle(rows, 4);
		toggle(rows, 4);
		assertTrue(AppHost.waitFor(() -> shadowOf(notifications).size() == 1, 15000));
		assertEquals(0, shadowOf(notifications).getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND);

		toggle(rows, 4);
		// With sound on, a copy of the message, rebuilt from its text and given messageid 4,
		// replaces the first one; the new notification with id 4 must carry the sound bit.
		messages.put(0, new JSONObject(messages.getJSONObject(0).toString()).put("messageid", "4"));
		assertTrue(AppHost.waitFor(() -> shadowOf(notifications).getNotification(4) != null, 15000));
		assertEquals(Notification.DEFAULT_SOUND, shadowOf(notifications).getNotification(4).defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void clearingTheCacheEmptiesBothImageCaches() throws Exception {
		ConfigActivity settings = settings();
		// A file goes into each cache directory, so the clear row has to empty both.
		File[] dirs = { new File(app.getCacheDir(), "imagecache"), new File(app.getCacheDir(), "imagelocation") };
		for (File dir : dirs) {
			dir.mkdirs();
			assertTrue(new File(dir, "123").createNewFile());
		}
		// Row 2 of the fourth list clears the cache; the toast is awaited before the files are
		// counted, because the clearing finishes asynchronously.
		click(settings.findViewById(R.id.roundlistview04), 2);
		assertTrue(AppHost.waitFor(() -> "缓存已经全部清除".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, dirs[0].list().length + dirs[1].list().length);
	}

	@Test
	public void userBoxLogsInOrShowsTheUserWhoCanLogOut() throws Exception {
		// With no uid stored, the user box starts LoginActivity and names ConfigActivity as the
		// caller.
		settings().findViewById(R.id.linearLayout1).performClick();
		Intent login = host.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("ConfigActivity", login.getStringExtra("type"));

		// With a uid and a username stored, a newly opened settings tab shows the user card once
		// it turns visible.
		db.addConfigItem("uid", "7");
		db.addConfigItem("username", "沂蒙人");
		View card = settings().findViewById(R.id.linearLayout2);
		assertTrue(AppHost.waitFor(() -> card.getVisibility() == View.VISIBLE, 10000));
		assertEquals("沂蒙人", text(card, R.id.more_tv_username));
		card.performClick();
		// Confirming logout removes the uid and restarts the main screen with selectTab "4".
		confirm();
		assertNull(db.getConfigItem("uid"));
		assertEquals("4", host.getNextStartedActivity().getStringExtra("selectTab"));
	}

	@Test
	public void weiboRowAsksTheWeiboServiceForAToken() throws Exception {
		// Row 0 of the third list is the Weibo binding; its request to the token endpoint must
		// carry the app's client id.
		click(settings().findViewById(R.id.roundlistview03), 0);
		assertTrue(AppHost.waitFor(() -> tokenRequest() != null, 5000));
		assertEquals(CommonParam.weiboSource, tokenRequest().get("client_id"));
	}

	@Test
	public void updateCheckShowsAnOfferedUpdateOnlyAndAboutShowsTheVersion() throws Exception {
		ListView rows = settings().findViewById(R.id.roundlistview04);
		// Row 1 checks for updates; the stub's default answer offers none, so only a toast
		// appears.
		click(rows, 1);
		assertTrue(AppHost.waitFor(() -> "目前版本暂时 没有更新".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// With versionCode raised to 2, the answer becomes an offer, shown in a dialog titled with
		// versionName.
		server.data.getJSONObject("umeng").getJSONObject("update").put("versionCode", 2).put("versionName", "3.2");
		click(rows, 1);
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("发现新版本 3.2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Row 3 opens About, which shows v3.1 and whose website link opens the portal address as
		// intent data.
		click(rows, 3);
		Activity about = Robolectric.buildActivity(AboutActivity.class, host.getNextStartedActivity()).setup().get();
		assertEquals("当前版本:v3.1", text(about.getWindow().getDecorView(), R.id.version));
		withText(about.getWindow().getDecorView(), "访问网站").performClick();
		assertEquals("http://www.portal.example", host.getNextStartedActivity().getDataString());
	}

	@Test
	public void recommendedAppsListTheServersAppsAndDownloadOne() throws Exception {
		click(settings().findViewById(R.id.roundlistview02), 1);
		Intent[] started = new Intent[1];
		// The array keeps the intent the lambda consumed, because getNextStartedActivity removes
		// it from the queue and cannot be called again for it.
		assertTrue(AppHost.waitFor(() -> (started[0] = host.getNextStartedActivity()) != null, 5000));
		Activity plugin = Robolectric.buildActivity(PlugInActivity.class, started[0]).setup().get();
		ListView list = plugin.findViewById(R.id.com_hyhy_recommandapp_plugin_listView_appLlist);
		// The server's two apps are listed; the first row's icon arrives later and must be 16
		// pixels wide.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("临沂公交", text(row, R.id.com_hyhy_recommandapp_plugin_textView_appName));
		ImageView icon = row.findViewById(R.id.com_hyhy_recommandapp_plugin_imageView_appIcon);
		assertTrue(AppHost.waitFor(() -> icon.getDrawable() != null, 5000));
		assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// Tapping the row opens a message box whose download button starts DownloadServce with the
		// chosen app as a serializable extra.
		list.performItemClick(row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.com_hyhy_recommandapp_msgBox_button_download).performClick();
		Intent download = host.getNextStartedService();
		assertEquals(DownloadServce.class.getName(), download.getComponent().getClassName());
		assertEquals("com.example.linyibus", ((AppInfoDto) download.getSerializableExtra("app")).getPackageName());
	}

	/** Channel 99 is subscribed but the server has no such channel any more. */
	@Test
	public void chosenChannelsAreDownloadedAndTheSummaryCountsThem() throws Exception {
		ConfigActivity settings = settings();
		// Two subscribed channels in order 1 and 2; rows 1 and 2 of the offline list then select
		// them.
		db.insertMapItem("30", "0", "", "国内", "", 1);
		db.insertMapItem("99", "0", "", "旧频道", "", 2);
		View download = withText(settings.getWindow().getDecorView(), "离线下载");
		download.performClick();
		confirm();
		ActivityController<OffDownloadActivity> choose = Robolectric.buildActivity(OffDownloadActivity.class,
				host.getNextStartedActivity()).setup();
		ListView channels = choose.get().findViewById(R.id.offdownload_listView_chancel);
		click(channels, 1);
		click(channels, 2);
		// The chosen channels are counted only after the screen has gone through pause, stop and
		// destroy.
		choose.pause().stop().destroy();
		assertEquals(2, db.queryOffdownloadChannels().size());

		// This second tap, with channels chosen, records lastOffdownloadTime and queues
		// OfflineDownService.
		download.performClick();
		confirm();
		assertTrue((Long) AppConfig.getConfigration(app, "lastOffdownloadTime") > 0);
		// The service is built by hand from the queued intent so that its webView can be reached
		// before startCommand.
		ServiceController<OfflineDownService> service = Robolectric.buildService(OfflineDownService.class,
				host.getNextStartedService()).create();
		// The host's part: a WebView here loads nothing, so each page "finishes" as Android's would.
		Field web = OfflineDownService.class.getDeclaredField("webView");
		// Needed because webView is a private field of the service.
		web.setAccessible(true);
		shadowOf((WebView) web.get(service.get())).performSuccessfulPageLoadClientCallbacks();
		service.startCommand(0, 1);
		// 123456 is the id of the summary notification read below; up to 30 seconds are allowed
		// for the run.
		assertTrue(AppHost.waitFor(() -> shadowOf(notifications).getNotification(123456) != null, 30000));

		// At least 12 titles of channel 30 are stored, and articles 3012 and 3001 are marked as
		// coming from the offline download.
		assertTrue(db.selectTitleItem("30", 20).size() >= 12);
		assertEquals(1, db.selectContext("30", "3012").getFromOffdownload());
		assertEquals(1, db.selectContext("30", "3001").getFromOffdownload());
		Notification summary = shadowOf(notifications).getNotification(123456);
		// One success (channel 30) and one failure (channel 99, which the server lacks).
		assertEquals("下载情况：成功:1个  失败:1个",
				text(summary.contentView.apply(app, new FrameLayout(app)), R.id.offline_notiy_textView));
		// Tapping the summary leads back to ConfigActivity.
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(summary.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The settings tab as the user opens it: the app started, then the fifth tab button. */
	private ConfigActivity settings() throws Exception {
		AppHost.launch();
		// launch queues the main activity's start, which is consumed here to build the tabs.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, host.getNextStartedActivity()).setup().get();
		// Drains the services started during tab setup, so a test's later getNextStartedService
		// calls see only services the test caused.
		while (host.getNextStartedService() != null) {
		}
		tabs.findViewById(R.id.radio_button4).performClick();
		return (ConfigActivity) AppHost.currentTab(tabs);
	}

	/** Taps the positive button of the dialog on screen; its listener runs from the main looper. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A zero-time wait lets the main looper run the queued listener before the caller checks
		// its effects.
		AppHost.waitFor(() -> true, 0);
	}

	private static void click(ListView list, int position) {
		// A fresh row view is built from the adapter and passed with position as both position and
		// id, so the item listener sees the tapped row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps a toggle row's check box, as it is drawn from the stored setting. */
	private static void toggle(ListView list, int position) {
		// The row is rebuilt on every call, so its box starts from the stored setting and each tap
		// flips it from there.
		list.getAdapter().getView(position, null, list).findViewById(R.id.type1selected).performClick();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View withText(View view, String text) {
		// Depth-first search: the first TextView whose text equals the wanted text is returned,
		// and null when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The loop also tests for ViewGroup, so a leaf that is not a group ends its branch at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private StubServer.Request tokenRequest() {
		// Synchronized on the server like the other reads of its request list; returns the first
		// request to the token path, or null.
		synchronized (server) {
			return server.requests.stream().filter(r -> r.path.equals("/oauth2/access_token")).findFirst().orElse(null);
		}
	}

	@Test
	public void feedbackRowSendsTheTypedText() throws Exception {
		// Row 0 of the fourth list is feedback; the dialog's own view is the text field, and the
		// typed text must reach the server's feedback list.
		click(settings().findViewById(R.id.roundlistview04), 0);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(box).getView()).setText("希望增加夜间模式");
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONArray stored = server.data.getJSONObject("umeng").getJSONArray("feedback");
		assertTrue(AppHost.waitFor(() -> stored.length() == 1, 5000));
		assertEquals("希望增加夜间模式", stored.getJSONObject(0).getString("content"));
	}

	@Test
	public void userCardShowsTheLoggedInUserAndOpensTheCentre() throws Exception {
		settings().findViewById(R.id.linearLayout1).performClick();
		// Logs in through the real login screen with a name and password; the screen finishing
		// marks success.
		Activity login = Robolectric.buildActivity(LoginActivity.class, host.getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(R.id.editText_nameOrEmail)).setText("沂河人");
		((TextView) login.findViewById(R.id.editText_pwd)).setText("yihe2013");
		login.findViewById(R.id.login_loginbutton).performClick();
		assertTrue(AppHost.waitFor(login::isFinishing, 10000));
		// A new settings tab fills its card list once the adapter is set; row 0 carries the user
		// name and opens MyInfoActivity.
		ListView card = settings().findViewById(R.id.roundlistview01);
		assertTrue(AppHost.waitFor(() -> card.getAdapter() != null, 10000));
		View user = card.getAdapter().getView(0, null, card);
		assertEquals("沂河人", text(user, R.id.more_tv_username));
		user.performClick();
		Intent[] started = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (started[0] = host.getNextStartedActivity()) != null, 10000));
		assertEquals(MyInfoActivity.class.getName(), started[0].getComponent().getClassName());
	}
}
