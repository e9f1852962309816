/*
 * Robolectric tests that drive the article reader end to end against a local stub server. install
 * starts the server, installs the app and prepares the database before each test, and stopServer
 * stops the server afterwards. open fetches the section's title list and one article, caches the
 * article and hands the list to ContentGalleryActivity through its static dataList, then builds
 * the reader. page and html find the pager child showing an article and read the HTML last loaded
 * into it. Comment boxes, share dialogs, the image viewer and the browser are driven by clicks and
 * checked through Robolectric shadows, toasts and the data and requests the stub server keeps.
 */
package com.sellalio.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.dto.Collection;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.service.DBService;
import com.sellalio.service.DataBaseHelper;
import com.sellalio.service.DataService;
import com.sellalio.service.Task;
import com.sellalio.view.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The reader, its comments, favourites and sharing, the image viewer and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * The link the share flow must append for article 3012 in section 30; both the Weibo text and
	 * the WeChat request are compared with it exactly.
	 */
	private static final String SHARE_URL = "http://api.newsapp.example/1.0/article.php?action=share&typeid=30&articleid=3012";
	/**
	 * Started fresh before each test; its data can be edited to change answers, and its requests
	 * list shows what the app sent.
	 */
	private StubServer server;
	private Application app;
	/**
	 * Used both to seed config items such as username and uid and to check what the app stored.
	 */
	private DBService db;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		db = new DBService(app);
		// Tables exist before any activity is built, since open writes the fetched article through
		// db.insertContent.
		db.creckCreateTable();
		new DataBaseHelper(app).createDataBase();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A row tap in SimpleTitleListActivity: the article fetched and cached, the list handed over. */
	private ActivityController<ContentGalleryActivity> open(String id) {
		// One map serves both requests: after the list fetch, action becomes content and articleid
		// is added while typeid 30 stays.
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "list");
		param.put("typeid", "30");
		// The title list of section 30, later handed to the reader so swiping can move to
		// neighbouring rows.
		List<TitleListDto> list = DataService.getTitleList(new Task(Task.Title_List, param));
		param.put("action", "content");
		param.put("articleid", id);
		db.insertContent(DataService.getContentData(new Task(Task.CONTENT, param)));
		// A static hand-over: it must be assigned before the activity is built, and it stays
		// shared by every reader built afterwards.
		ContentGalleryActivity.dataList = list;
		Intent intent = new Intent(app, ContentGalleryActivity.class).putExtra("sectionid", "30").putExtra("id", id)
				.putExtra("publicName", "国内");
		// setup runs the lifecycle through create, start and resume, so the returned controller's
		// activity is already on screen.
		return Robolectric.buildActivity(ContentGalleryActivity.class, intent).setup();
	}

	/** The pager's page that shows the article (tagged with it or its id), or null. */
	private static WebView page(Activity reader, String id) {
		// Only children the pager has already created are searched, so a page not yet built is not
		// found.
		ViewGroup pager = (ViewGroup) reader.findViewById(R.id.awesomepager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			Object tag = pager.getChildAt(i).getTag();
			// A child's tag may be the ContentDto or just its id, and both forms are compared with
			// id; a page tagged with the DTO of article 3012 or with "3012" matches id "3012".
			if (id.equals(tag instanceof ContentDto ? ((ContentDto) tag).getId() : tag)) {
				return (WebView) pager.getChildAt(i);
			}
		}
		// No current child carries the article.
		return null;
	}

	private static String html(Activity reader, String id) {
		// Takes the data argument of the last loadDataWithBaseURL call on the page, that is, the
		// HTML the reader rendered rather than a loaded URL.
		return shadowOf(page(reader, id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void articleShowsItsTitleAndContentAndSwipingLoadsTheNext() throws Exception {
		// Started before the reader opens; the neighbouring article is then waited for, not
		// assumed, because it arrives asynchronously.
		AppHost.startService(new Intent("com.sellalio.service.MainService"));
		Activity reader = open("3012").get();
		assertEquals("国内", ((TextView) reader.findViewById(R.id.tvItemTitle)).getText().toString());
		// The (?s) flag lets .* cross line breaks, so the heading and the first paragraph may sit
		// on different lines of the HTML.
		assertTrue(html(reader, "3012").matches("(?s).*<h1>国务院部署夏粮收购工作</h1>.*国务院部署夏粮收购工作。</p>.*"));

		ViewPager pager = (ViewPager) reader.findViewById(R.id.awesomepager);
		// Waits up to 10 seconds for two pages: the opened article and its neighbour 3011.
		assertTrue(AppHost.waitFor(() -> pager.getAdapter().getCount() == 2, 10000));
		assertNotNull(page(reader, "3011")); // the pager was told of the page it was handed
		pager.setCurrentItem(1);
		assertTrue(html(reader, "3011").contains("<h1>全国高考明日开考</h1>"));
		// After moving to page 1, the row at listRowPos - 1 must be article 3011, now marked read
		// with "1".
		TitleListDto row = (TitleListDto) ContentGalleryActivity.dataList.get(ContentGalleryActivity.listRowPos - 1);
		assertTrue(row.getId() == 3011 && row.getIsread().equals("1"));
	}

	@Test
	public void commentOfALoggedInUserIsSentAndListed() throws Exception {
		AppHost.startService(new Intent("com.sellalio.service.MainService"));
		// A stored username and uid stand for a logged-in user, so the comment button opens the
		// box instead of the login screen.
		db.addConfigItem("username", "沂河人");
		db.addConfigItem("uid", "102");
		Activity reader = open("3012").get();
		reader.findViewById(R.id.menu1).performClick();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) box.findViewById(R.id.content)).setText("说得好");
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WebView page = page(reader, "3012");
		// The new comment is shown by loading a javascript:addComment URL into the same page; the
		// pattern expects uid 102, then the user name, then the typed text further on.
		assertTrue(AppHost.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).matches(
				"javascript:addComment\\('102','沂河人',.*'说得好'.*"), 10000));
		// The stub server's stored comments confirm that the text also reached the server.
		assertEquals("说得好", server.data.getJSONObject("news").getJSONArray("comments").getJSONObject(0).getString("message"));
	}

	/** Login answers the callers that name themselves with 2, the code they wait for; others with RESULT_OK. */
	@Test
	public void commentWithoutLoginAsksForLoginAndTheBoxOpensAfterIt() throws Exception {
		// No username is configured, so the comment button starts LoginActivity for a result and
		// names this screen in the type extra.
		ActivityController<ContentGalleryActivity> reader = open("3012");
		reader.get().findViewById(R.id.menu1).performClick();
		Intent login = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("ContentGalleryActivity", login.getStringExtra("type"));

		db.addConfigItem("username", "沂河人");
		// The login intent is replayed with four type values: the three named callers must get 2,
		// and null falls back to RESULT_OK (-1).
		String[] types = { "ContentGalleryActivity", "NikkanContentActivity", "post", null };
		int[] codes = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			Intent intent = new Intent(login).putExtra("type", types[i]);
			LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			screen.forwardData();
			codes[i] = shadowOf(screen).getResultCode();
		}
		assertArrayEquals(new int[] { 2, 2, 2, Activity.RESULT_OK }, codes);
		// Feeding result code 2 back to the reader makes it open the comment box, recognised by
		// its content field.
		shadowOf(reader.get()).receiveResult(login, codes[0], null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content));
	}

	@Test
	public void collectedArticleIsListedReadWithItsCommentsAndUncollected() throws Exception {
		Activity reader = open("3012").get();
		// menu2 toggles the favourite: this click adds it, and the later click on the same reader
		// removes it.
		reader.findViewById(R.id.menu2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // while the article is fetched off the UI thread
		assertTrue(AppHost.waitFor(() -> "成功添加至\"我的收藏\"".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Activity list = Robolectric.buildActivity(CollectionActivity.class).create().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());

		// the list's row tap, whose row layout (titlelistitem) another developer ships
		Intent intent = new Intent(app, CollectionGalleryActivity.class).putExtra("collection", db.selectOneCollection("3012"));
		Activity saved = Robolectric.buildActivity(CollectionGalleryActivity.class, intent).setup().get();
		WebView page = page(saved, "3012");
		assertTrue(html(saved, "3012").contains("<h1>国务院部署夏粮收购工作</h1>"));
		// The isloadcomments tag turns "1" once the comments are loaded; after that the page's
		// last loaded URL is the hiddenmore call.
		assertTrue(AppHost.waitFor(() -> "1".equals(page.getTag(R.id.isloadcomments)), 10000));
		assertEquals("javascript:hiddenmore()", shadowOf(page).getLastLoadedUrl());
		// Cleared so that the next started activity read below comes from the share item and not
		// from an earlier start.
		shadowOf(app).clearNextStartedActivities();
		saved.findViewById(R.id.contentmyshare).performClick();
		// Item 0 of the share dialog is Weibo; for the normal title the started intent carries the
		// article link at the end of context.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("context").endsWith("&articleid=3012"));
		Collection longTitle = db.selectOneCollection("3012"); // title and link over 130 characters
		// Adds 130 characters (65 repeats of a two-character string), so title and link exceed 130
		// characters; Weibo's post screen must still be opened.
		longTitle.setTitle("夏粮".repeat(65) + longTitle.getTitle());
		intent = new Intent(app, CollectionGalleryActivity.class).putExtra("collection", longTitle);
		Robolectric.buildActivity(CollectionGalleryActivity.class, intent).setup().get().findViewById(R.id.contentmyshare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(WeiBoMessagePostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The bridge registered as javatojs is a separate object, not the activity, and it is
		// called here the way the page's script calls it.
		Object javatojs = shadowOf(page).getJavascriptInterface("javatojs");
		assertFalse(javatojs instanceof Activity);
		String src = "http://img.newsapp.example:8080/pic/article.png?id=3012";
		((CollectionGalleryActivity.JavaToJs) javatojs).setImgSrc(src, new String[] { src }); // as the page calls it
		// setImgSrc starts the image viewer asynchronously, so the test waits until a start is
		// queued before consuming it.
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		assertEquals(src, shadowOf(app).getNextStartedActivity().getStringArrayExtra("imgSrc")[0]);

		// Clicking the favourite button on the first reader again removes the entry; with none
		// left, opening CollectionActivity shows the empty-list toast.
		reader.findViewById(R.id.menu2).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(CollectionActivity.class).create();
		assertEquals("抱歉,暂时还没有收藏信息!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareGoesToWeiboTencentAndWeChatAndAWeChatSuccessEarnsCredits() throws Exception {
		// uid 102 is the value the credit request to the forum host must carry at the end of the
		// test.
		db.addConfigItem("uid", "102");
		ActivityController<ContentGalleryActivity> reader = open("3012");
		View share = reader.get().findViewById(R.id.contentmyshare);
		share.performClick();
		// Items 0, 1 and 2 of the share dialog are, in order, Weibo, the Tencent share through
		// UMSnsService, and WeChat.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent weibo = shadowOf(app).getNextStartedActivity();
		assertEquals(WeiBoMessagePostActivity.class.getName(), weibo.getComponent().getClassName());
		String text = weibo.getStringExtra("context");
		// The Weibo text is the title and a space, with the share link at the end.
		assertTrue(text.startsWith("国务院部署夏粮收购工作 ") && text.endsWith(SHARE_URL));

		// These static lists record shares and sent requests; clearing them makes each size check
		// count only the share just made.
		UMSnsService.shares.clear();
		share.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(UMSnsService.shares.size() == 1
				&& UMSnsService.shares.get(0).content.startsWith("国务院部署夏粮收购工作 国务院部署夏粮收购工作。"));

		WXAPIFactory.sentReqs.clear();
		share.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Waited for, because the WeChat request is recorded asynchronously.
		assertTrue(AppHost.waitFor(() -> WXAPIFactory.sentReqs.size() == 1, 10000));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
		// Expected request: Timeline scene, the share link as webpage URL, the article title, and
		// a non-empty thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(SHARE_URL, req.message.mediaObject.webpageUrl);
		assertTrue(req.message.title.equals("国务院部署夏粮收购工作") && req.message.thumbData.length > 0);

		// An empty anonymous subclass is enough; errCode 0 marks the response as a success for
		// WXEntryActivity.onResp.
		BaseResp success = new BaseResp() {
		};
		success.errCode = 0;
		Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(success);
		// The credit request is checked only after the reader pauses and resumes, as when the user
		// comes back from WeChat.
		reader.pause().resume();
		assertTrue(AppHost.waitFor(() -> {
			// Synchronized on the server because requests may be appended while this lambda
			// streams over the list.
			synchronized (server) {
				return server.requests.stream().anyMatch(r -> r.host.equals("forum.example")
						&& "sharefriend".equals(r.get("action")) && "102".equals(r.get("uid")));
			}
		}, 10000));
	}

	@Test
	public void imageViewerShowsAndSavesThePicture() throws Exception {
		String src = "http://img.newsapp.example:8080/pic/article.png?id=3012";
		// Opens article 3012 and takes the bridge registered on its page.
		Object javatojs = shadowOf(page(open("3012").get(), "3012")).getJavascriptInterface("javatojs");
		assertFalse(javatojs instanceof Activity);
		((ContentGalleryActivity.JavaToJs) javatojs).setImgSrc(src, new String[] { src }); // as the page calls it
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		Activity viewer = Robolectric.buildActivity(ImageViewShow.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The first child of the viewer's pager holds the picture; its drawable appears only after
		// the download, hence the wait.
		ImageView pic = (ImageView) ((ViewGroup) viewer.findViewById(R.id.viewPaper)).getChildAt(0);
		assertTrue(AppHost.waitFor(() -> pic.getDrawable() != null, 10000));

		// External storage is marked mounted so that saving can write to the download folder,
		// where exactly one .jpg file is expected.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "download");
		viewer.findViewById(R.id.imageshow_save).performClick();
		assertTrue(AppHost.waitFor(() -> folder.list() != null && folder.list().length == 1, 10000));
		assertTrue(folder.list()[0].endsWith(".jpg"));

		ImageViewShow.current_bmp = null; // as in a fresh process, where no picture has arrived; a failed download sends none
		Intent failed = new Intent(app, ImageViewShow.class).putExtra("imgSrc", new String[] { "http://img.newsapp.example:8080/pic/gone.png" });
		// This viewer's only picture cannot be downloaded, so saving must toast a failure and
		// leave the folder at one file, and the send item must toast a failure and start nothing.
		Activity broken = Robolectric.buildActivity(ImageViewShow.class, failed).setup().get();
		broken.findViewById(R.id.imageshow_save).performClick();
		assertTrue(AppHost.waitFor(() -> "图片保存失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1, folder.list().length);
		broken.findViewById(R.id.imageshow_send).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue("图片分享失败！".equals(ShadowToast.getTextOfLatestToast()) && shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void imageViewerWithoutPicturesCloses() {
		// Only an id extra and no imgSrc array, so the viewer has nothing to show and is finishing
		// right after create.
		Intent intent = new Intent(app, ImageViewShow.class).putExtra("id", 0);
		assertTrue(Robolectric.buildActivity(ImageViewShow.class, intent).create().get().isFinishing());
	}

	@Test
	public void browserLoadsTheAddressItWasGiven() {
		Intent intent = new Intent(app, WebBrowserActivity.class).putExtra("URL", "http://www.newsportal.example/weather.html")
				.putExtra("sectionid", "64").putExtra("publicName", "天气");
		Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.tvItemContent);
		assertEquals("http://www.newsportal.example/weather.html", shadowOf(web).getLastLoadedUrl());
		// The add button subscribes the section named by the sectionid extra, 64, which is checked
		// in the map table.
		browser.findViewById(R.id.add).performClick();
		assertTrue(db.hasMapItem("64"));
	}

	@Test
	public void sourceLinkAndExtendedReadingShowAndOpen() throws Exception {
		ContentGalleryActivity reader = open("3011").get();
		String html = html(reader, "3011");
		assertTrue(html.contains("'_hiddenLink' == 'true'") && html.contains("'false' == 'false'"));
		// Extended reading renders channel 64 as a link that calls enterchannel('1,64'), with the
		// channel's icon and name.
		assertTrue(html.contains("enterchannel('1,64')\"><img src=\"http://img.newsapp.example:8080/channel/channel.png?id=64\" /><b>天气</b>"));
		// link and enterchannel are called directly, as the page's script would; link opens the
		// article's source address as intent data.
		reader.link();
		assertEquals("http://www.gaokao.example/2013.html", shadowOf(app).getNextStartedActivity().getDataString());
		reader.enterchannel("1,64");
		// enterchannel starts the browser asynchronously, with the channel's address in the URL
		// extra.
		assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.newsportal.example/weather.html", browser.getStringExtra("URL"));
	}
}
