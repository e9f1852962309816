/*
 * Drives the app's start under Robolectric against a server that AppHost starts before each test
 * and stops after it. Each test calls AppHost.launch to run the splash, then reads what the app
 * sent or started from the ShadowApplication's queues of broadcasts, activities and services. Each
 * getNext call takes one entry off its queue, so assertions follow the order in which the app
 * queued them. Several tests build MainTabActivity from the queued intent, take its current tab
 * and start the requested services. They then poll with AppHost.waitFor until background work
 * shows on screen, in the database or in the server's data.
 */
package com.sellalio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.imageviewloader.FileLocationCache;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.MessageService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/** The start as Android runs it: the splash, the tabs, the services and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Created fresh for each test; stopServer stops it, so its data can be read only while the
	 * test runs.
	 */
	private StubServer server;
	private Application app;
	/**
	 * Shadow of app; getNextStartedActivity and getNextStartedService each remove one entry, so a
	 * second call returns the next start, not the same one.
	 */
	private ShadowApplication host;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		host = shadowOf(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunSetsUpAndSecondRunKeepsUserData() {
		// On the first launch the database is created and seeded, so dbversion and channel list
		// "1" can be read at once without waiting.
		AppHost.launch();
		DBService dbservice = new DBService(app);
		assertEquals("1.2", dbservice.getConfigItem("dbversion"));
		assertTrue(dbservice.getChannelListItemList("1").size() > 0);
		// get(0) is the first broadcast sent, so the shortcut request must come before any other
		// broadcast.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", host.getBroadcastIntents().get(0).getAction());
		assertEquals(MainTabActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
		// Both services are matched by action, not component: MainService must be queued before
		// MessageService.
		assertEquals("com.sellalio.service.MainService", host.getNextStartedService().getAction());
		assertEquals("com.sellalio.service.MessageService", host.getNextStartedService().getAction());

		// A row added after the first run. The second launch must neither reseed nor recreate this
		// table, so exactly this one row remains.
		dbservice.insertMapItem("30", "0", "", "国内", "", 1);
		AppHost.launch();
		assertEquals(1, dbservice.selectMapItem().size());
		// The first launch's intent was already taken off the queue above, so this one comes from
		// the second launch.
		assertEquals(MainTabActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void selectTabOpensThatTabAndChecksItsButton() {
		AppHost.launch();
		// selectTab is passed as a string; "2" must make index 2 the current tab and check
		// radio_button2.
		Intent intent = new Intent(app, MainTabActivity.class).putExtra("selectTab", "2");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertEquals(R.id.radio_button2, tabs.mainbtGroup.getCheckedRadioButtonId());
		// The checked button's text colour is compared as a full ARGB int, alpha included.
		assertEquals(0xffe60012, ((RadioButton) tabs.findViewById(R.id.radio_button2)).getCurrentTextColor());
	}

	/** Weather comes through MainService's task 25; an icon opens its channel, the weather the five days. */
	@Test
	public void homeShowsWeatherAndChannelsThatOpen() throws Exception {
		AppHost.launch();
		// Built from the intent the splash queued, so the tabs get the same extras as a real
		// start.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, host.getNextStartedActivity())
				.setup().get();
		final Activity home = AppHost.currentTab(tabs);
		// The weather arrives only after these services run, so the check below polls for up to 10
		// 000 ms.
		AppHost.startRequestedServices();
		assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.weather).getVisibility() == View.VISIBLE, 10000));
		assertEquals("30℃", ((TextView) home.findViewById(R.id.weather_textview_highT)).getText().toString());

		List<View> icons = new ArrayList<View>();
		// collectIcons walks depth-first in child order, so index 5 is the sixth named icon under
		// R.id.changyonggongjupindao.
		collectIcons(home.findViewById(R.id.changyonggongjupindao), icons);
		assertEquals("全部频道", AppHost.iconName(icons.get(5)));
		icons.get(5).performClick();
		Intent channel = host.getNextStartedActivity();
		assertEquals(ChannelMainActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("1", channel.getStringExtra("selectItem"));

		home.findViewById(R.id.weather).performClick();
		// Clicking the weather block queues WeatherAllActivity. Built from that intent, it must
		// show a non-empty next4wendu.
		Activity weather = Robolectric.buildActivity(WeatherAllActivity.class, host.getNextStartedActivity()).setup()
				.get();
		assertTrue(((TextView) weather.findViewById(R.id.next4wendu)).getText().length() > 0);
	}

	/** The home screen caches the splash pictures (task 66): the next start's splash shows the "one" picture. */
	@Test
	public void secondStartShowsTheCachedSplashPicture() throws Exception {
		AppHost.launch();
		AppHost.currentTab(Robolectric.buildActivity(MainTabActivity.class, host.getNextStartedActivity()).setup().get());
		AppHost.startRequestedServices();
		// The same file cache that the app fills; the test looks up the local file stored for the
		// "one" picture.
		FileLocationCache cache = new ImageDownloadLocation(app).getFileLocationCache();
		String one = "http://img.newsapp.example:8080/load/loading.png?n=1";
		// Waits up to 15 s for the home screen's background download to be written to the file
		// cache.
		assertTrue(AppHost.waitFor(() -> cache.getFromFileCache(one) != null, 15000));
		// launch returns the splash activity; its mainlayout ImageView must hold a bitmap decoded
		// from exactly the cached file's path.
		ImageView splash = (ImageView) AppHost.launch().findViewById(R.id.mainlayout);
		assertEquals(cache.getFromFileCache(one).getPath(),
				shadowOf(((BitmapDrawable) splash.getDrawable()).getBitmap()).getCreatedFromPath());
		// the device is reported on the first start only, the start on each
		AppHost.currentTab(Robolectric.buildActivity(MainTabActivity.class, host.getNextStartedActivity()).setup().get());
		// Polls the recorded data until both start records exist. The single authorized entry is
		// checked only after that, once the second start's requests are in.
		JSONObject news = server.data.getJSONObject("news");
		assertTrue(AppHost.waitFor(() -> news.getJSONArray("starts").length() == 2, 15000));
		assertEquals(1, news.getJSONArray("authorized").length());
	}

	@Test
	public void reminderGivesANotificationThatOpensItsArticle() throws Exception {
		// No launch here. The tables and the bundled database are created directly, so
		// MessageService finds them when it starts.
		DBService dbservice = new DBService(app);
		dbservice.creckCreateTable();
		new com.sellalio.service.DataBaseHelper(app).createDataBase();
		// Set before the service starts, so the value is already in config for the service's first
		// run.
		dbservice.addConfigItem("messageSleepTime", "1");
		AppHost.startService(new Intent("com.sellalio.service.MessageService"));
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.waitFor(() -> shadowOf(notifications).size() == 1, 15000));
		// The notification's PendingIntent is unwrapped to the Intent it was built from, to check
		// which screen and article id it opens.
		Intent target = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ContentGalleryActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("3012", target.getStringExtra("id"));
		// The reminder's article is also stored locally: selectContext finds it under section "30"
		// and id "3012".
		assertNotNull(dbservice.selectContext("30", "3012"));
		// infoAdBanner may be written after the notification appears, so it gets a wait of its
		// own.
		assertTrue(AppHost.waitFor(() -> dbservice.getConfigItem("infoAdBanner") != null, 5000));
	}

	@Test
	public void bootStartsBothServices() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.waitFor(() -> true, 0);
		// Here the services are matched by component class rather than action, and MainService
		// must come first.
		assertEquals(MainService.class.getName(), host.getNextStartedService().getComponent().getClassName());
		assertEquals(MessageService.class.getName(), host.getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Depth-first in child order. A view that AppHost.iconName names is collected and its children
	 * are not searched. Other ViewGroups are descended, and unnamed leaf views are skipped.
	 */
	private static void collectIcons(View view, List<View> icons) {
		if (AppHost.iconName(view) != null) {
			icons.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectIcons(((ViewGroup) view).getChildAt(i), icons);
			}
		}
	}
}
