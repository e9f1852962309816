/*
 * Drives UserService, BBSService, ForumService and MainService against a StubServer that each test
 * starts fresh through AppHost. MainService keeps static task and activity lists, so @Before
 * clears both. @After stops the worker loop of any service the test built by clearing its isrun
 * flag. Task tests go through that worker: screens registered with addActivity get results through
 * refresh, and await polls for them while idling the main looper. The other tests call the
 * services directly and read back what the server stored.
 */
package com.sellalio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sellalio.AppHost;
import com.sellalio.dto.BBSContent;
import com.sellalio.dto.BBSSectionDataDto;
import com.sellalio.dto.BBSSendMessageContent;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.ForumContent;
import com.sellalio.dto.ForumListDto;
import com.sellalio.dto.PmDto;
import com.sellalio.dto.UserLoginDto;
import com.sellalio.view.IBaseActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** The forum and user calls of UserService, BBSService, ForumService and MainService against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumApiTest {
	private StubServer server;
	private MainService service;

	@Before
	public void start() throws Exception {
		server = AppHost.startServer();
		// These are static lists that outlive a test, so without clearing them a screen or task
		// from an earlier test could still be registered.
		MainService.allTask.clear();
		MainService.allActivity.clear();
	}

	@After
	public void stop() {
		if (service != null) {
			// JUnit makes a new instance per test, so the field is null unless this test built a
			// service.
			service.isrun = false;
		}
		server.stop();
	}

	/**
	 * Builds a map from alternating key and value arguments: params("fid", "42") maps fid to 42.
	 * An odd count throws ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
	 * Null values are stored, which the text-only post relies on for srcPath.
	 */
	private static HashMap<String, String> params(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** RegisterActivity, then LoginActivity: the new account logs in; a wrong password and a taken name are refused. */
	@Test
	public void registersLogsInAndRefusesAWrongPassword() {
		UserService users = UserService.getInstance();
		// The uid from registration is kept so the login can be checked to return the same
		// account.
		String uid = users.userRegister(params("username", "琅琊客", "password", "langya2013", "email", "langya@newsportal.example")).getUid();
		UserLoginDto login = users.userLogin(params("username", "琅琊客", "password", "langya2013"));
		assertEquals("1", login.getCode());
		assertEquals(uid, login.getUid());
		assertEquals("新手上路", login.getGroupname());
		UserLoginDto refused = users.userLogin(params("username", "琅琊客", "password", "wrong"));
		// A wrong password comes back as code 201 with a description, not as an exception.
		assertEquals("201", refused.getCode());
		assertEquals("用户名或密码错误", refused.getDescription());
		assertEquals("用户名已存在", users.userRegister(params("username", "琅琊客", "password", "x1", "email", "x@newsportal.example")).getDescription());
		// a Weibo sign-in makes one forum account for its token
		String weibo = (String) ForumService.getInstance().sinaUserLogin("token-1").get("uid");
		assertEquals(weibo, ForumService.getInstance().sinaUserLogin("token-1").get("uid"));
	}

	/** ForumListActivity task 13 and ForumContentActivity task 14, through MainService's worker to the screens. */
	@Test
	public void listsTheBoardAndReadsAThreadThroughMainService() throws Exception {
		// After create() the service's worker thread is running, so tasks queued below are taken
		// up without onStartCommand.
		service = Robolectric.buildService(MainService.class).create().get();
		// The screens are only constructed, and no lifecycle methods run; the test needs nothing
		// but their refresh.
		ForumListActivity list = Robolectric.buildActivity(ForumListActivity.class).get();
		ForumContentActivity thread = Robolectric.buildActivity(ForumContentActivity.class).get();
		MainService.addActivity(list);
		MainService.addActivity(thread);
		// newTask only queues the task. The worker runs it and delivers the rows to list.refresh,
		// with code 1 as the first argument.
		MainService.newTask(new Task(Task.FORUM_LIST, params("fid", "42", "page", "1")));
		List rows = (List) await(list, 1);
		assertEquals(3, rows.size());
		// Row 0 is the pinned notice with display order 1. Row 2 has pictures and is a digest, and
		// its id opens the thread below.
		ForumListDto pinned = (ForumListDto) rows.get(0);
		assertEquals("论坛发帖须知", pinned.getTitle());
		assertEquals(1, pinned.getDisplayorder());
		ForumListDto pictures = (ForumListDto) rows.get(2);
		assertEquals("2", pictures.getHasPic());
		assertEquals(1, pictures.getDigest());
		assertEquals("蒙山客", pictures.getUser());
		assertEquals("1", pictures.getReplyNumber());
		MainService.newTask(new Task(Task.FORUM_CONTENT, params("tid", pictures.getId(), "page", "1", "ordertype", "2")));
		// For a thread the payload is a map whose data entry holds the posts; code 2 tells it
		// apart from the list result.
		List<ForumContent> posts = (List<ForumContent>) ((Map) await(thread, 2)).get("data");
		assertEquals("沂河夜景随手拍", posts.get(0).getSubject());
		assertEquals("1370306000", posts.get(0).getDateLineString());
		// Attachments are expected inline in the message as img tags with an absolute URL.
		assertTrue(posts.get(0).getMessage().contains("<img src='http://forum.example/data/attachment/forum/article.png'/>"));
		assertEquals(2, posts.get(1).getNumber());
		assertEquals("http://forum.example/uc_server/avatar/102/avatar.png", posts.get(1).getAvatar());
	}

	/** A MainService that the system destroys ends its worker, so a restart leaves one worker. */
	@Test
	public void theWorkerEndsWithTheService() throws Exception {
		ServiceController<MainService> destroyed = Robolectric.buildService(MainService.class).create();
		// The thread is taken before destroy so it can be joined afterwards. join waits at most
		// 5000 ms, and the thread must have ended by then.
		Thread worker = destroyed.get().t;
		destroyed.destroy();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each round. It then
	 * checks the code in result[0] and returns the payload in result[1].
	 */
	private static Object await(ForumScreen screen, int code) throws InterruptedException {
		for (int i = 0; i < 100 && screen.result == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(code, screen.result[0]);
		return screen.result[1];
	}

	/** SendPostsActivity tasks 15 (text) and 16 (with a picture), read back; a too short reply is refused. */
	@Test
	public void postsAThreadAndAReplyWithAPicture() throws Exception {
		// A null srcPath sends a text-only thread; true means the forum accepted it.
		assertTrue(ForumService.getInstance().sendNewSubjectWithPic(new Task(Task.FORUM_NEW_SUBJECT, params("uid", "102", "username", "沂河人",
				"fid", "43", "subject", "新开的糁馆味道如何", "message", "沂蒙路新开了一家糁馆，有人去过吗？", "srcPath", null))));
		BBSSectionDataDto row = BBSService.getInstance().queryBBSList(new Task(Task.BBS_LIST, params("fid", "43"))).getTList().get(0);
		assertEquals("新开的糁馆味道如何", row.getTitle());
		File picture = new File("stubs/images/weibo.png");
		// The picture path is relative to the working directory, so the test must run from the
		// project root.
		assertTrue(ForumService.getInstance().reSubjectWithPic(new Task(Task.FORUM_RE_SUBJECT, params("uid", "101", "username", "蒙山客",
				"tid", row.getId(), "message", "去过了，味道很正宗！", "srcPath", picture.getPath()))));
		// A reply this short is refused and returns false, which is why the thread reads back with
		// exactly 2 posts.
		assertFalse(ForumService.getInstance().reSubjectWithPic(new Task(Task.FORUM_RE_SUBJECT, params("uid", "101", "username", "蒙山客",
				"tid", row.getId(), "message", "好的", "srcPath", null))));
		List posts = BBSService.getInstance().getDataContent(new Task(Task.FORUM_CONTENT, params("tid", row.getId(), "page", "1", "ordertype", "2")));
		assertEquals(2, posts.size());
		assertEquals("蒙山客", ((BBSContent) posts.get(1)).getAuthor());
		String message = ((BBSContent) posts.get(1)).getMessage();
		assertTrue(message.startsWith("去过了，味道很正宗！"));
		// The picture URL is cut from the message between the first http and the last single
		// quote, then fetched. Its byte count must equal the file's.
		InputStream served = new URL(message.substring(message.indexOf("http"), message.lastIndexOf('\''))).openStream();
		assertEquals(picture.length(), served.readAllBytes().length);
		// Only the accepted reply counts, so the board row shows reply number 1.
		assertEquals("1", BBSService.getInstance().queryBBSList(new Task(Task.BBS_LIST, params("fid", "43"))).getTList().get(0).getReplyNumber());
	}

	/** SendPostsActivity task 16 with a picture, to a thread that is gone: the forum refuses it, and it is not taken as sent. */
	@Test
	public void aRefusedReplyWithAPictureIsNotTakenAsSent() {
		// Thread 99 does not exist on the server, so the call must return false.
		assertFalse(ForumService.getInstance().reSubjectWithPic(new Task(Task.FORUM_RE_SUBJECT, params("uid", "101", "username", "蒙山客",
				"tid", "99", "message", "去过了，味道很正宗！", "srcPath", new File("stubs/images/weibo.png").getPath()))));
	}

	/** SendInfoMessageActivity sends; PmFragment lists the conversation and opens it, which reads it. */
	@Test
	public void sendsAndListsAPrivateMessage() {
		// This is a static call, unlike the singleton calls around it; true means the message was
		// accepted.
		assertTrue(BBSService.sendReMessageContentText(new Task(Task.BBS_SEND_MESSAGE_CONTENT, params("uid", "102", "touid", "101", "fromuid", "102",
				"message", "周六八点山脚下集合。"))));
		PmDto inbox = BBSService.getInstance().queryPmList(101, 1);
		assertEquals(1, inbox.getList().size());
		PmDto.Pm pm = inbox.getList().get(0);
		assertEquals("周六八点山脚下集合。", pm.getMessage());
		// The message stays new and counts as one new PM until the conversation is opened.
		assertTrue(pm.isNew());
		assertEquals(1, BBSService.getInstance().hasNewNoticeDto(101).getNewPm());
		// Opening the conversation from user 101's side fetches it and also marks it read, so the
		// new-PM count is 0 afterwards. Of its 3 messages the sent one is last.
		List talk = BBSService.getMessageContentList(BBSService.getMessageContent(new Task(Task.BBS_MESSAGE_CONTENT, params("fromuid", "101",
				"touid", "102", "uid", "101"))));
		assertEquals(3, talk.size());
		assertEquals("周六八点山脚下集合。", ((BBSSendMessageContent) talk.get(2)).getMessage());
		assertEquals(0, BBSService.getInstance().hasNewNoticeDto(101).getNewPm());
	}

	/** WalletListActivity's daily sign-in: credits once a day, added to the user's. */
	@Test
	public void countsSignInCreditsOnceADay() {
		ForumService forum = ForumService.getInstance();
		assertEquals(1, forum.sendSignin());
		// The first sign-in of the day adds 5 under the daily rule. A second one the same day
		// still answers, but with updatecredit false.
		CreditsDto first = forum.sendCredits(params("action", "signin", "uid", "101", "mac", "00:11:22:33:44:55"));
		assertEquals(1, first.getErrorid());
		assertTrue(first.isUpdatecredit());
		assertEquals("每日签到", first.getRulename());
		assertEquals("5", first.getExtcredits2());
		assertFalse(forum.sendCredits(params("action", "signin", "uid", "101", "mac", "00:11:22:33:44:55")).isUpdatecredit());
		// The balance read back already includes the one sign-in that counted.
		assertEquals("125", forum.getCreditsInfo(params("uid", "101")).getExtcredits2());
		// An unknown uid, sent without mac, gets error id 505 instead of 1.
		assertEquals(505, forum.sendCredits(params("action", "signin", "uid", "999")).getErrorid());
	}
}

/** A screen as MainService finds it, by its simple class name; it keeps what refresh gave it. */
class ForumScreen extends Activity implements IBaseActivity {
	/**
	 * Holds the whole refresh argument array as await reads it: [0] is the task code and [1] the
	 * payload. It stays null until refresh runs.
	 */
	Object[] result;

	public void init() {
	}

	public void refresh(Object... param) {
		result = param;
	}
}

/**
 * MainService picks the screen for a result by its simple name, so these classes must keep exactly
 * these names; they add no behaviour of their own.
 */
class ForumListActivity extends ForumScreen {
}

class ForumContentActivity extends ForumScreen {
}
