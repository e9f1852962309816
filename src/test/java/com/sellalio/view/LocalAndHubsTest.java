/*
 * Drives the local news tab, the partner hubs and the screens in their tabs under Robolectric,
 * starting from AppHost.launch(), so the app's own first screen is queued and each test builds
 * screens from the intents the app starts. Hubs are TabActivity screens; hubTab() opens one from
 * the home grid, presses a tab button and advances the main looper one second before returning
 * that tab's activity. Lists are read through their adapters, opened with performItemClick and
 * refreshed by calling the pull listener directly. Their counts add up fixed rows such as the pull
 * header, the focus pager, the ad slot, the blank row and the footer to the articles. server.data
 * is edited before screens open to shape what the lists receive.
 */
package com.sellalio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.service.DBService;
import com.sellalio.view.customerstencil.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The local tab, the partner hubs and the screens in their tabs, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class LocalAndHubsTest {
	private StubServer server;
	private Application app;
	private ShadowApplication host;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		host = shadowOf(app);
		AppHost.launch();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void localTabShowsNewsWithFocusImagesLoadsMoreAndOpensAnArticle() throws Exception {
		// The launch intent builds the main tabs, and radio_button1 switches to the local tab.
		MainTabActivity tabs = (MainTabActivity) build(host.getNextStartedActivity());
		tabs.mainbtGroup.check(R.id.radio_button1);
		ListView list = AppHost.currentTab(tabs).findViewById(R.id.listView);
		// pull header, focus pager, ten titles, footer
		waitFor(() -> list.getCount() == 13);
		// Row 1 is the focus pager, holding the channel's three focus pictures.
		assertEquals(3, ((ViewPager) row(list, 1).findViewById(R.id.viewpager1))
				.getAdapter().getCount());
		// Position 12 is the footer; the next page adds one title, so the count becomes 14.
		open(list, 12);
		waitFor(() -> list.getCount() == 14);
		open(list, 2);
		Intent article = next(ContentGalleryActivity.class);
		// Position 2 is the first title, article 23311 of section 233, opened with the tab's own
		// name.
		assertEquals("23311", article.getStringExtra("id"));
		assertEquals("本地", article.getStringExtra("publicName"));
		assertNotNull(new DBService(app).selectContext("233", "23311"));

		// a page that fails to come
		System.setProperty("http.proxyPort", "1");
		open(list, 13);
		toast("请求超时 网络不给力哦");
		assertEquals(14, list.getCount());
	}

	/** The next page of the local tab is cached beside the first, and an article read before stays. */
	@Test
	public void localTabKeepsWhatItCachedWhenLoadingMore() throws Exception {
		MainTabActivity tabs = (MainTabActivity) build(host.getNextStartedActivity());
		tabs.mainbtGroup.check(R.id.radio_button1);
		ListView list = AppHost.currentTab(tabs).findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 13);
		open(list, 2);
		next(ContentGalleryActivity.class);
		open(list, 12);
		waitFor(() -> list.getCount() == 14);
		DBService db = new DBService(app);
		// loads still running in the background may be rewriting the cache after the list has grown
		waitFor(() -> db.selectTitleItem("233", 20).size() == 11);
		assertNotNull(db.selectContext("233", "23311"));
		// Read again after the wait to check the count has held.
		assertEquals(11, db.selectTitleItem("233", 20).size());
	}

	/** Hub types 8, 9, 12, 15, 16, 17 from the home grid, 18 from ChannelMainActivity's catalogue. */
	@Test
	public void everyHubOpensWithItsTabsAndSwitchesThem() throws Exception {
		Activity home = home();
		String[] names = { "乐居", "乐天", "旭福来4S", "金打折", "金汽车", "金美食", "民众体检" };
		// Each entry lists a hub's tab sections in tab order, matching names at the same index.
		String[] sections = { "675 681 674 680", "683 684 685 686", "712 713 714", "723 724 732", "616 614 726",
				"701 702", "740 741 742 743" };
		for (int i = 0; i < names.length; i++) {
			// The first six open from the home grid; the last comes from the catalogue with the
			// add button hidden.
			Intent intent = i < 6 ? click(home, names[i])
					: catalogue("740", CustomerComboMINZHONGActivity.class).putExtra("hiddenadd", "true");
			assertNotNull(intent.getStringExtra("type"));
			TabActivity hub = (TabActivity) build(intent);
			assertEquals(names[i], text(hub.findViewById(R.id.tvItemTitle)));
			((RadioGroup) hub.findViewById(R.id.main_radio)).getChildAt(1).performClick();
			// Pressing the second radio button must select tab 1.
			assertEquals(1, hub.getTabHost().getCurrentTab());
			String tabs = "";
			try {
				// Steps through the tabs until setCurrentTab throws past the last one, collecting
				// each tab's section id.
				for (int t = 0;; t++) {
					hub.getTabHost().setCurrentTab(t);
					tabs += " " + tabIntent(hub).getStringExtra("sectionid");
				}
			} catch (IndexOutOfBoundsException pastTheLastTab) {
			}
			assertEquals(sections[i], tabs.trim());
		}
	}

	@Test
	public void hubFromTheCatalogueSubscribesItsChannel() throws Exception {
		View add = build(catalogue("675", CustomerComboLEJUActivity.class)).findViewById(R.id.add);
		add.performClick();
		// After subscribing, the add button hides and the channel is stored as a subscription.
		assertEquals(View.GONE, add.getVisibility());
		assertTrue(new DBService(app).hasMapItem("675"));
	}

	@Test
	public void focusListShowsRefreshesAndOpensAnArticle() throws Exception {
		ListView list = hubTab("乐居", R.id.radio_button0).findViewById(R.id.listView);
		// pull header, focus pager, three titles, footer
		waitFor(() -> list.getCount() == 6);
		pull(list);
		// The refresh caches the channel's three titles in the database.
		waitFor(() -> new DBService(app).selectTitleItem("675", 20).size() == 3);
		open(list, 2);
		Intent article = next(ContentGalleryActivity.class);
		assertEquals("675", article.getStringExtra("sectionid"));
		assertEquals("67503", article.getStringExtra("id"));
		// The reader receives the whole list of three articles along with the tapped one.
		assertEquals(3, ((List<?>) article.getSerializableExtra("dataList")).size());
	}

	/** A focus list whose channel has no focus pictures: its footer still loads the next page. */
	@Test
	public void focusListWithoutFocusPicturesLoadsMoreFromItsFooter() throws Exception {
		JSONObject news = server.data.getJSONObject("news");
		// Removing focus leaves the channel without focus pictures, so its list has no pager row.
		news.getJSONObject("channels").getJSONObject("675").remove("focus");
		JSONArray articles = news.getJSONObject("articles").getJSONArray("675");
		JSONObject article = articles.getJSONObject(2);
		// Ten copies of article 2, ids 67500 down to 67491, give the channel 13 titles.
		for (int id = 67500; id > 67490; id--) {
			articles.put(new JSONObject(article.toString()).put("id", id).put("title", "第" + id + "条"));
		}
		ListView list = hubTab("乐居", R.id.radio_button0).findViewById(R.id.listView);
		// pull header, ten titles, footer
		waitFor(() -> list.getCount() == 12);
		open(list, 11);
		// Tapping the footer at 11 adds the remaining three titles: header, 13 titles, footer make
		// 15.
		waitFor(() -> list.getCount() == 15);
	}

	@Test
	public void imageListShowsItsAdAndTitlesThatOpenAndNoMore() throws Exception {
		// The service is started before the screen opens.
		AppHost.startService(new Intent("com.sellalio.service.MainService"));
		CustomerComboImageTitleListActivity tab = hubTab("乐居", R.id.radio_button1);
		ListView list = tab.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 6);
		// The ad slot's handler is called directly with row 1's banner view.
		tab.banneronclick(row(list, 1).findViewById(R.id.adbannerbg));
		assertEquals("67503", next(ContentGalleryActivity.class).getStringExtra("id"));
		open(list, 2);
		assertEquals("68103", next(ContentGalleryActivity.class).getStringExtra("id"));
		open(list, 5);
		// Position 5 is the footer; with no next page the list shows a toast instead.
		toast("没有更多的数据了~");
	}

	@Test
	public void myChannelsDropDownOpensTheChannelPicked() throws Exception {
		// A subscription to section 30 fills the pop-up's channel list with a single row.
		new DBService(app).insertMapItem("30", "0", "", "国内", "", 1);
		hubTab("乐居", R.id.radio_button1).findViewById(R.id.trianglepopwindow).performClick();
		ListView channels = host.getLatestPopupWindow().getContentView().findViewById(R.id.popwindowlistview);
		assertEquals("国内", text(row(channels, 0).findViewById(R.id.title)));
		open(channels, 0);
		assertEquals("30", next(SimpleTitleListActivity.class).getStringExtra("sectionid"));
	}

	@Test
	public void pictureListShowsPairsAndOpensAnArticle() throws Exception {
		CustomerPicTitleListActivity tab = hubTab("乐天", R.id.radio_button1);
		ListView list = tab.findViewById(R.id.listView);
		// pull header, ad slot, a row of two, a row of one, footer
		waitFor(() -> list.getCount() == 5);
		// Row 3 holds the pair; its first picture opens article 68401.
		tab.enterchannel(row(list, 3).findViewById(R.id.vw_ItemPortrait1));
		assertEquals("68401", next(ContentGalleryActivity.class).getStringExtra("id"));
	}

	@Test
	public void merchantWeiboShowsItsWholeTimelineAndNoMore() throws Exception {
		AppHost.startService(new Intent("com.sellalio.service.MainService"));
		ListView list = hubTab("乐居", R.id.radio_button2).findViewById(R.id.weibolist);
		// pull header, blank row, three statuses, footer
		waitFor(() -> list.getCount() == 6);
		// Row 4 is the last status; the weibo row shows the account's name.
		assertEquals("乐居临沂", text(row(list, 4).findViewById(R.id.tvItemName)));
		open(list, 5);
		// The footer finds no next page and shows a toast.
		toast("暂无数据");
	}

	/** A verified account's status beside an unverified one: a row reused for the latter loses the V mark. */
	@Test
	public void merchantWeiboMarksOnlyVerifiedUsers() throws Exception {
		JSONObject news = server.data.getJSONObject("news");
		news.getJSONObject("weibousers").getJSONObject("2001").put("verified", true);
		// The first status of section 674 now comes from the verified account 2001.
		news.getJSONObject("statuses").getJSONArray("674").getJSONObject(0).put("uid", "2001");
		AppHost.startService(new Intent("com.sellalio.service.MainService"));
		ListView list = hubTab("乐居", R.id.radio_button2).findViewById(R.id.weibolist);
		waitFor(() -> list.getCount() == 6);
		// Row 2 is the first status: header and blank row take positions 0 and 1.
		View verified = row(list, 2);
		assertEquals(View.VISIBLE, verified.findViewById(R.id.ivItemV).getVisibility());
		// Passes the verified row as convertView, so the adapter must clear the V mark for the
		// unverified status.
		View reused = list.getAdapter().getView(3, verified, list);
		assertEquals("乐居临沂", text(reused.findViewById(R.id.tvItemName)));
		assertEquals(View.GONE, reused.findViewById(R.id.ivItemV).getVisibility());
	}

	/** A refresh with a new status on top: the next page goes on from the refreshed list, each status once. */
	@Test
	public void merchantWeiboPagesOnFromItsRefresh() throws Exception {
		JSONObject statuses = server.data.getJSONObject("news").getJSONObject("statuses");
		JSONObject status = statuses.getJSONArray("674").getJSONObject(1);
		JSONArray all = new JSONArray(), older = new JSONArray();
		// Thirty statuses, ids 67430 down to 67401; older holds all but the newest, 29 of them.
		for (int id = 67430; id > 67400; id--) {
			all.put(new JSONObject(status.toString()).put("zstjArticleId", id).put("text", "第" + id + "条"));
			if (id < 67430) {
				older.put(all.get(all.length() - 1));
			}
		}
		statuses.put("674", older);
		AppHost.startService(new Intent("com.sellalio.service.MainService"));
		ListView list = hubTab("乐居", R.id.radio_button2).findViewById(R.id.weibolist);
		// Header, blank row, twenty statuses and footer make 23.
		waitFor(() -> list.getCount() == 23);
		statuses.put("674", all);
		pull(list);
		// After the refresh, row 2 holds the status added on top.
		waitFor(() -> text(row(list, 2).findViewById(R.id.tvItemContent)).equals("第67430条"));
		open(list, 22);
		// 33 is the three fixed rows plus all 30 statuses, so none is shown twice.
		waitFor(() -> list.getCount() == 33);
	}

	/** The grid's weibo-and-forum channel 81 ("80,2"): a weibo tab and a forum tab. */
	@Test
	public void comboChannelHasItsWeiboAndForumTabs() throws Exception {
		TabActivity combo = (TabActivity) build(click(home(), "微博同城"));
		// The first tab is the weibo list of section 80.
		assertEquals("80", tabIntent(combo).getStringExtra("sectionid"));
		combo.findViewById(R.id.radio_button1).performClick();
		assertEquals("微博同城论坛", text(combo.findViewById(R.id.tvItemTitle)));
		// The second tab is the forum board with fid 2.
		assertEquals(ForumListActivity.class.getName(), tabIntent(combo).getComponent().getClassName());
		assertEquals("2", tabIntent(combo).getStringExtra("fid"));

		combo.findViewById(R.id.radio_button0).performClick();
		ListView list = AppHost.currentTab(combo).findViewById(R.id.weibolist);
		// Back on the weibo tab, row 2 is its first status.
		assertEquals("临沂发布", text(row(list, 2).findViewById(R.id.tvItemName)));
	}

	private Activity home() throws Exception {
		// The home screen is the current tab of the launched main tabs; the wait covers its grid
		// icons.
		Activity home = AppHost.currentTab((TabActivity) build(host.getNextStartedActivity()));
		waitFor(() -> find(home.getWindow().getDecorView(), "乐居") != null);
		return home;
	}

	/** Taps the home grid's icon of that name. */
	private Intent click(Activity home, String name) {
		// Matches the icon by AppHost.iconName and returns whatever screen it starts.
		find(home.getWindow().getDecorView(), name).performClick();
		return next(null);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T hubTab(String name, int button) throws Exception {
		TabActivity hub = (TabActivity) build(click(home(), name));
		hub.findViewById(button).performClick();
		Activity tab = AppHost.currentTab(hub);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // first loads wait for uptime 1 s
		return (T) tab;
	}

	/** ChannelMainActivity's intent for a catalogue row. */
	private Intent catalogue(String id, Class<?> hub) {
		// Mirrors the extras ChannelMainActivity puts on a catalogue row's intent, read from the
		// cached channel row.
		ChannelDataDto c = new DBService(app).getChannelItem(id);
		return new Intent(app, hub).putExtra("sectionid", c.getSectionId()).putExtra("publicName", c.getName())
				.putExtra("imagePic", c.getImgPic()).putExtra("type", c.getType());
	}

	private Intent next(Class<?> screen) {
		Intent[] it = new Intent[1];
		// Each poll consumes a queued intent, and intents of other classes are dropped until one
		// of the wanted class arrives; a null screen takes the first.
		waitFor(() -> (it[0] = host.getNextStartedActivity()) != null
				&& (screen == null || it[0].getComponent().getClassName().equals(screen.getName())));
		return it[0];
	}

	private static Activity build(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
				intent).setup().get();
	}

	private static Intent tabIntent(TabActivity tabs) {
		// The current tab spec's content intent, which carries that tab's section id or fid.
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	private static View find(View view, String name) {
		// Depth-first search that stops at the first view whose icon name matches.
		if (name.equals(AppHost.iconName(view))) {
			return view;
		}
		View found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i), name);
		}
		return found;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void open(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void waitFor(AppHost.Condition condition) {
		assertTrue(AppHost.waitFor(condition, 10000));
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the list does when a finger pulls it down from its top. */
	private static void pull(ListView list) throws Exception {
		// Reads the list's private listener by reflection and calls it, running the refresh
		// without simulating a touch.
		Field f = PullToRefreshListView.class.getDeclaredField("refreshListener");
		f.setAccessible(true);
		((PullToRefreshListView.OnRefreshListener) f.get(list)).onRefresh();
	}
}
