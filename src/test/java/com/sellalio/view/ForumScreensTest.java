/*
 * Drives the forum board, thread, posting, login, registration, profile and inbox screens under
 * Robolectric against the StubServer's "forum" JSON. Each test starts the server, installs the
 * app, creates the database and starts MainService, with external storage reported as mounted.
 * login() writes the uid and username config items that the screens read as the signed-in user.
 * next() builds the screen a caller queued, either app-wide or for a result, and done() with
 * receiveResult hands result codes back to the caller as the real round trip would. Assertions
 * then read server.data, server.uploads or the database to check what the screens sent.
 */
package com.sellalio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.AppHost;
import com.sellalio.service.DBService;
import com.sellalio.service.DataBaseHelper;
import com.sellalio.service.MainService;
import com.sellalio.view.forum.EditMyInfoActivity;
import com.sellalio.view.forum.EditUserSignActivity;
import com.sellalio.view.forum.MyInboxActivity;
import com.sellalio.view.forum.MyInfoActivity;
import com.sellalio.view.forum.PmFragment;
import com.sellalio.view.forum.SendInfoMessageActivity;
import com.sellalio.view.forum.UserInfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The forum and account screens, each opened as its caller opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
	/**
	 * An image file on disk, handed to the screens as the picked picture for posts and avatars.
	 */
	private static final String PICTURE = new File("stubs/images/weibo.png").getAbsolutePath();
	private StubServer server;
	private Application app;
	private DBService db;
	private MainService service;

	@Before
	public void install() throws Exception {
		server = AppHost.startServer();
		app = AppHost.install();
		db = new DBService(app);
		new DataBaseHelper(app).createDataBase();
		service = (MainService) AppHost.startService(new Intent("com.sellalio.service.MainService"));
		// Screens that pick or store pictures find external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		// Clearing the flag lets the service's loop end between tests.
		service.isrun = false;
		server.stop();
	}

	/**
	 * Only the uid and the username are written, the same config items the login screen stores.
	 */
	private void login(String uid, String name) {
		db.addConfigItem("uid", uid);
		db.addConfigItem("username", name);
	}

	private JSONObject user(int i) throws Exception {
		// Reads the server's user list directly, so tests can check what a screen saved there.
		return server.data.getJSONObject("forum").getJSONArray("users").getJSONObject(i);
	}

	private static void await(AppHost.Condition condition) {
		assertTrue(AppHost.waitFor(condition, 10000));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static void tap(ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
	}

	private <T extends Activity> T next(Class<T> screen, Activity caller) {
		// With a caller, the condition holds at once, because for-result intents are read straight
		// from that caller; without one, it waits until the app queues an intent.
		await(() -> caller != null || shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = caller == null ? shadowOf(app).getNextStartedActivity() : shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The intent must name exactly this class; the screen is then built and set up with it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void done(Activity screen, int result) {
		// Waits up to ten seconds for the screen to finish before checking the code it set.
		await(screen::isFinishing);
		assertEquals(result, shadowOf(screen).getResultCode());
	}

	private ForumListActivity board() {
		// The extras are the ones the main tabs pass when they open the board tab.
		Intent intent = new Intent(app, ForumListActivity.class).putExtra("selectTab", "3").putExtra("publicName", "论坛")
				.putExtra("backMainTab", "2");
		ForumListActivity board = Robolectric.buildActivity(ForumListActivity.class, intent).setup().get();
		// Runs the main looper's posted tasks so the first load starts; the adapter check then
		// waits for it to arrive.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		await(() -> board.allStatus.getAdapter() != null);
		return board;
	}

	private ForumContentActivity thread(ForumListActivity board, int row) {
		// Drains every queued intent, so next() reads the thread opened by this tap and not an
		// earlier screen.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		tap(board.allStatus, row);
		return next(ForumContentActivity.class, null);
	}

	private static View post(Activity thread, int i) {
		// Post i is the i-th child of the thread's forumdata container, starting with the opening
		// post at 0.
		return ((ViewGroup) thread.findViewById(R.id.forumdata)).getChildAt(i);
	}

	private static String html(Activity thread, int i) {
		// Each post renders its HTML through loadDataWithBaseURL; this returns the last data
		// loaded into that post's WebView.
		return shadowOf((WebView) post(thread, i).findViewById(R.id.tvItemContent)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void boardListsThreadsAndLoadsMore() throws Exception {
		JSONObject f = server.data.getJSONObject("forum");
		// Ten extra threads, ids 10 to 19, each with one post, on board 42 so that it has a second
		// page.
		for (int i = 10; i < 20; i++) {
			f.getJSONArray("threads").put(new JSONObject("{tid:" + i + ",fid:42,views:0,subject:旧帖" + i + "}"));
			f.getJSONArray("posts").put(new JSONObject("{pid:" + i + ",tid:" + i + ",authorid:101,dateline:1360000000,message:旧帖的内容}"));
		}
		// Set in the database before the board opens.
		db.addConfigItem("hiddienWIFIMoreData", "1");
		ListView list = board().allStatus;
		// Ten threads and the footer; tapping position 10 taps the footer and loads the next page.
		assertEquals(11, list.getAdapter().getCount());
		// U+FFFC is the object replacement character, so an inline image follows the title text.
		assertEquals("论坛发帖须知\uFFFC", text(row(list, 0), R.id.tvItemTitle));
		tap(list, 10);
		await(() -> list.getAdapter().getCount() == 14);
		assertEquals("旧帖19", text(row(list, 12), R.id.tvItemTitle));
	}

	@Test
	public void threadShowsItsPosts() throws Exception {
		ForumContentActivity thread = thread(board(), 2);
		assertEquals("沂河夜景随手拍", text(post(thread, 0), R.id.tvItemTitle));
		assertTrue(html(thread, 0).contains("灯光秀。<p><img src='http://forum.example/"));
		assertEquals("沂河人", text(post(thread, 1), R.id.tvnickname));
		// The page's JavaScript bridge is registered as "javatojs" and must be a separate object,
		// not the activity.
		Object javatojs = shadowOf((WebView) post(thread, 0).findViewById(R.id.tvItemContent)).getJavascriptInterface("javatojs");
		assertFalse(javatojs instanceof Activity);
		String src = "http://forum.example/data/attachment/forum/u1.png";
		((ForumContentActivity.JavaToJs) javatojs).setImgSrc(src, new String[] { src }); // as the page calls it
		assertEquals(src, next(ImageViewShow.class, null).getIntent().getStringArrayExtra("imgSrc")[0]);
	}

	@Test
	public void newThreadAndReplyShowAfterPosting() throws Exception {
		login("102", "沂河人");
		ForumListActivity board = board();
		click(board, R.id.senderforum);
		Activity send = next(SendPostsActivity.class, board);
		// The board passes its own id, 42, to the post screen.
		assertEquals("42", send.getIntent().getStringExtra("fid"));
		click(send, R.id.radioButton_picIcon);
		// The picture button starts a picker for a result; answering it with PICTURE's file URI
		// attaches that picture.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(PICTURE))));
		type(send, R.id.editText_postTitle, "糁馆好吃吗");
		type(send, R.id.ecitView_postContent, "有人去过吗？");
		click(send, R.id.submit);
		// Result code 2 tells the caller a post went out; the board then reloads and shows the new
		// thread in row 1.
		done(send, 2);
		shadowOf(board).receiveResult(send.getIntent(), 2, null);
		await(() -> text(row(board.allStatus, 1), R.id.tvItemTitle).equals("糁馆好吃吗"));

		ForumContentActivity thread = thread(board, 1);
		// The server names uploaded pictures in the order they arrive, so the thread's picture is
		// u1.png and the reply's is u2.png.
		assertTrue(html(thread, 0).contains("有人去过吗？<p><img src='http://forum.example/data/attachment/forum/u1.png'/>"));
		click(thread, R.id.linear_sendTiezi);
		// The reply screen is opened for a result from the thread.
		Activity reply = next(SendPostsActivity.class, thread);
		// a picture, then a second pick cancelled: the picture still shown is sent
		for (Intent picked : new Intent[] { new Intent().setData(Uri.fromFile(new File(PICTURE))), null }) {
			click(reply, R.id.radioButton_picIcon);
			shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent,
					picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
		}
		type(reply, R.id.ecitView_postContent, "味道很正宗！");
		click(reply, R.id.submit);
		done(reply, 2);
		// Handing code 2 back to the thread makes it reload, so the reply appears as post 1.
		shadowOf(thread).receiveResult(reply.getIntent(), 2, null);
		await(() -> post(thread, 1) != null);
		assertTrue(html(thread, 1).contains("味道很正宗！<p><img src='http://forum.example/data/attachment/forum/u2.png'/>"));
	}

	@Test
	public void loginRefusesWrongPasswordAndStoresUser() throws Exception {
		ForumListActivity board = board();
		click(board, R.id.senderforum);
		LoginActivity login = next(LoginActivity.class, board);
		type(login, R.id.editText_nameOrEmail, "沂河人");
		type(login, R.id.editText_pwd, "yihe");
		click(login, R.id.login_loginbutton);
		// A wrong password leaves the screen open with an error toast and lets the user try again.
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.editText_pwd, "yihe2013");
		click(login, R.id.login_loginbutton);
		done(login, 2);
		assertEquals("102", db.getConfigItem("uid"));
		// Only the uid and username are kept; the password is never stored.
		assertNull(db.getConfigItem("password"));
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		click(login, R.id.login_regbutton);
		Activity register = next(RegisterActivity.class, login);
		type(register, R.id.editText_userName, "琅琊客");
		type(register, R.id.editText_email, "langya@newsportal.example");
		type(register, R.id.editText_pwd, "langya2013");
		type(register, R.id.editText_confirmPwd, "langya2013");
		click(register, R.id.submitbutton);
		done(register, Activity.RESULT_OK);
		assertEquals("琅琊客", db.getConfigItem("username"));
		// The server's first user entry holds the registered account, and its uid must be the one
		// stored.
		assertEquals(user(0).getString("uid"), db.getConfigItem("uid"));
		assertNull(db.getConfigItem("password"));
	}

	@Test
	public void signatureIsSavedOnTheServer() throws Exception {
		login("102", "沂河人");
		click(centre(), R.id.imageButton_edit);
		Activity edit = next(EditMyInfoActivity.class, null);
		click(edit, R.id.linearLayout_sign);
		Activity sign = next(EditUserSignActivity.class, edit);
		type(sign, R.id.editText_sign, "爱摄影");
		click(sign, R.id.submit);
		// The sign screen's result is passed to the edit screen by hand, as the framework would on
		// return.
		shadowOf(edit).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		click(edit, R.id.submit);
		await(edit::isFinishing);
		// The signature reaches the server only when the edit screen is submitted, not when the
		// sign screen is.
		assertEquals("爱摄影", user(0).getString("info"));
	}

	@Test
	public void avatarUploadIsStored() throws Exception {
		login("102", "沂河人");
		Intent intent = new Intent(app, UpdataUserFaceIconActivity.class).putExtra("uid", "102").putExtra("userName", "沂河人")
				.putExtra("email", "yihe@newsportal.example");
		Activity upload = Robolectric.buildActivity(UpdataUserFaceIconActivity.class, intent).setup().get();
		click(upload, R.id.linearLayout_faceIcon);
		// Item 1 of the avatar dialog chooses the gallery over the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the gallery's row for the picked picture
		RoboCursor gallery = new RoboCursor();
		gallery.setColumnNames(Arrays.asList("_id", "_data"));
		gallery.setResults(new Object[][] { { 1, PICTURE } });
		// The content resolver answers the gallery URI with this cursor, whose _data column gives
		// PICTURE's path.
		shadowOf(upload.getContentResolver()).setCursor(gallery);
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/1")));
		click(upload, R.id.submit);
		done(upload, UpdataUserFaceIconActivity.RESULT_OK);
		// The avatar key the server recorded for user 102 must name a non-empty upload.
		assertTrue(server.uploads.get(user(0).getString("avatar")).length > 0);
		// the upload's credits come back to the screen after it has closed
		assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null
				&& String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText()).startsWith("设置头像成功"), 10000));
	}

	private static MyInfoActivity centre() {
		// Built without extras; the signed-in user comes from the config items written by login().
		return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
	}

	private ListView inbox(MyInfoActivity centre) {
		return inbox(centre, R.id.radioButton_pm, R.id.listView_pmList);
	}

	private ListView inbox(MyInfoActivity centre, int tab, int list) {
		// The message box is started app-wide, so next() reads it without a caller; the wait
		// covers the tab's list and its adapter.
		click(centre, R.id.linearLayout_messageBos);
		MyInboxActivity box = next(MyInboxActivity.class, null);
		click(box, tab);
		await(() -> box.findViewById(list) != null && ((ListView) box.findViewById(list)).getAdapter() != null);
		return (ListView) box.findViewById(list);
	}

	@Test
	public void messageShowsInConversationAndOtherInbox() throws Exception {
		login("102", "沂河人");
		tap(inbox(centre()), 0);
		SendInfoMessageActivity talk = next(SendInfoMessageActivity.class, null);
		ViewGroup bubbles = (ViewGroup) talk.findViewById(R.id.linearLayout_pull);
		// The conversation opens with its two earlier messages as bubbles.
		assertEquals(2, bubbles.getChildCount());
		type(talk, R.id.editText_postcontent, "八点集合");
		// Calls the send button's click handler directly, passing no view.
		talk.sendInfoContent(null);
		await(() -> bubbles.getChildCount() == 3);
		assertEquals("八点集合", text(bubbles.getChildAt(2), R.id.textcontent));

		login("101", "蒙山客");
		MyInfoActivity centre = centre();
		// As user 101, the new message lights the message-box marker on the profile screen.
		await(() -> centre.findViewById(R.id.imageView_messageBox_marker).getVisibility() == View.VISIBLE);
		View row = row(inbox(centre), 0);
		assertEquals("沂河人：八点集合", text(row, R.id.textView_userName) + "：" + text(row, R.id.textView_message));
	}

	/** A refresh that finds more conversations pages on; a conversation fetched after the inbox closed opens nothing. */
	@Test
	public void messagesPageAfterARefreshAndAClosedInboxOpensNoConversation() throws Exception {
		login("102", "沂河人");
		click(centre(), R.id.linearLayout_messageBos);
		// Built from a controller so the test can pause, resume and destroy the inbox itself.
		ActivityController<MyInboxActivity> box = Robolectric.buildActivity(MyInboxActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		click(box.get(), R.id.radioButton_pm);
		await(() -> box.get().findViewById(R.id.listView_pmList) != null);
		ListView list = (ListView) box.get().findViewById(R.id.listView_pmList);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		JSONObject forum = server.data.getJSONObject("forum");
		for (int uid = 201; uid <= 210; uid++) {
			// Ten extra senders, uids 201 to 210, copied from user 1, each with one message to
			// 102.
			forum.getJSONArray("users").put(new JSONObject(user(1).toString()).put("uid", uid).put("username", "网友" + uid));
			forum.getJSONArray("pms").put(new JSONObject().put("pmid", uid).put("from", uid).put("to", 102)
					.put("dateline", 1370300000).put("message", "你好").put("isnew", 0));
		}
		// The static flag makes the message tab reload on the next resume, which the pause and
		// resume trigger.
		PmFragment.needRefresh = true;
		box.pause().resume();
		// ten rows and the footer, then the second page's row
		await(() -> list.getAdapter().getCount() == 11);
		// Selecting the last row, the footer, loads the next page.
		list.setSelection(list.getCount() - 1);
		await(() -> list.getAdapter().getCount() == 12);

		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on other threads are collected instead of ending the run, and the
		// previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The tap and the teardown both run while this thread holds the server's monitor, so
			// the inbox is destroyed before the conversation's reply can arrive.
			synchronized (server) {
				tap(list, 0);
				box.pause().stop().destroy();
			}
			// Three seconds with no uncaught exception count as passing.
			assertFalse(AppHost.waitFor(() -> !crashes.isEmpty(), 3000));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The conversation must not start once the inbox has gone.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The forum tab of the weibo-and-forum channel 81 ("80,2") lists board 2's threads from its first page. */
	@Test
	public void channelBoardListsItsOwnThreads() throws Exception {
		// Opened directly with fid 2, as the combo channel's forum tab opens it.
		ForumListActivity board = Robolectric.buildActivity(ForumListActivity.class, new Intent(app, ForumListActivity.class)
				.putExtra("fid", "2").putExtra("publicName", "微博同城论坛").putExtra("hiddentitle", "true")).setup().get();
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		await(() -> board.allStatus.getAdapter() != null);
		assertEquals("沂河公园周末读书会", text(row(board.allStatus, 0), R.id.tvItemTitle));
	}

	@Test
	public void promptsPageAndOpenTheirThreadAndUser() throws Exception {
		login("102", "沂河人");
		ListView list = inbox(centre(), R.id.radioButton_prompt, R.id.listView_promptList);
		assertEquals("蒙山客回复了您的帖子临沂煎饼哪家强", text(row(list, 0), R.id.textView_eventUname)
				+ text(row(list, 0), R.id.textView_eventTitle) + text(row(list, 0), R.id.textView_eventSubject));
		list.setSelection(list.getCount() - 1);
		// the second page and the footer, now hidden
		await(() -> list.getAdapter().getCount() == 13);
		assertEquals("推荐几家好吃的炒鸡店", text(row(list, 11), R.id.textView_eventSubject));
		tap(list, 0);
		// A prompt opens the thread it refers to, id 5 here.
		assertEquals("5", next(ForumContentActivity.class, null).getIntent().getStringExtra("id"));
		row(list, 0).findViewById(R.id.textView_eventUname).performClick();
		Activity user = next(UserInfoActivity.class, null);
		assertEquals("蒙山客", text(user.getWindow().getDecorView(), R.id.textView_userName));
		click(user, R.id.sendmessage);
		assertEquals("101", next(SendInfoMessageActivity.class, null).getIntent().getStringExtra("touid"));
	}

	@Test
	public void noticesListOpenTheirThreadOrShowNone() throws Exception {
		login("102", "沂河人");
		ListView list = inbox(centre(), R.id.radioButton_notice, R.id.listView_noticeList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("端午节论坛活动", text(row(list, 0), R.id.textView_title));
		tap(list, 0);
		tap(list, 1);
		// Only one thread intent is read after both taps, and it carries id 1.
		assertEquals("1", next(ForumContentActivity.class, null).getIntent().getStringExtra("id"));
		// With no notices on the server, a reopened inbox shows its noItem view.
		server.data.getJSONObject("forum").put("notices", new JSONArray());
		list = inbox(centre(), R.id.radioButton_notice, R.id.listView_noticeList);
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.noItem).getVisibility());
	}
}
