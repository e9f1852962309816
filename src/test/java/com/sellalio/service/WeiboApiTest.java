/*
 * Exercises WeiBoService and the Weibo SDK classes against a StubServer, with most tests first
 * signed in on the Weibo singleton. authorize runs the SDK's authorize flow on a bare activity and
 * waits for the listener's outcome while idling the main looper. signIn turns a successful outcome
 * into an AccessToken on the singleton, which the service calls then use. Tests carry ids from one
 * reply into the next call and inspect the server's recorded requests.
 */
package com.sellalio.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.sellalio.AppHost;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.weibo.Comments;
import com.sellalio.dto.weibo.CommentsRepostsCount;
import com.sellalio.dto.weibo.Status;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** WeiBoService and the Weibo SDK stand-in against the Weibo side of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeiboApiTest {
	private StubServer server;
	private Context context;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The screens' weiBoAuthorize and AuthDialogListener: returns the listener's outcome, a Bundle or a WeiboException. */
	private Object authorize(String secret) throws Exception {
		// A one-element array lets the anonymous listener store the outcome, because a captured
		// local must be final.
		final Object[] outcome = new Object[1];
		Weibo weibo = Weibo.getInstance();
		// Only the secret varies between callers. A wrong one ends in onWeiboException with
		// invalid_client.
		weibo.setupConsumerConfig(CommonParam.weiboSource, secret);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(Robolectric.buildActivity(Activity.class).get(), new WeiboDialogListener() {
			public void onComplete(Bundle values) {
				outcome[0] = values;
			}

			public void onError(DialogError e) {
				outcome[0] = e;
			}

			// A cancel leaves outcome null, so authorize waits out the full poll and returns null.
			public void onCancel() {
			}

			public void onWeiboException(WeiboException e) {
				outcome[0] = e;
			}
		});
		// Up to 200 rounds of 25 ms (about 5 s), idling the main looper each round so listener
		// callbacks posted there run. Returns null if none arrived.
		for (int i = 0; i < 200 && outcome[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return outcome[0];
	}

	private void signIn() throws Exception {
		// If sign-in fails, the cast or getString throws, and the test stops here.
		Bundle values = (Bundle) authorize(CommonParam.weiboToken);
		AccessToken accessToken = new AccessToken(values.getString("access_token"), CommonParam.weiboToken);
		accessToken.setExpiresIn(values.getString("expires_in"));
		Weibo.getInstance().setAccessToken(accessToken);
	}

	/** WeiBoMessageActivity: the site's archive of a Weibo channel, its next page, and the counts Task 36 asks Weibo for. */
	@Test
	public void readsAChannelPageByPageWithItsCounts() throws Exception {
		// -1 and the empty strings ask for the first page of channel 80 without a login.
		List<Status> first = WeiBoService.getWeiBoTimeLine4NoLogin(WeiBoService.getWeiBoTimeLine4NoLoginData("80", -1, "", "", ""));
		assertEquals(4, first.size());
		assertEquals(3583000000008004L, first.get(0).getId());
		assertEquals("1370314800000", first.get(0).getCreatedAt());
		List<Status> more = WeiBoService.getWeiBoTimeLine4NoLogin(WeiBoService.getWeiBoTimeLine4NoLoginData("80",
				first.get(1).getZstjArticleId(), "", "", ""));
		assertEquals(2, more.size());
		assertEquals(8002, more.get(0).getZstjArticleId());

		signIn();
		// The ids go in as one comma-separated string, trailing comma included. The reply is a map
		// keyed by status id string, one entry per id.
		Map counts = WeiBoService.getWeiBoCommentsRepostsData("3583000000008003,3583000000008002,3583000000008001,", context);
		assertEquals(3, counts.size());
		CommentsRepostsCount c = (CommentsRepostsCount) counts.get("3583000000008002");
		assertEquals(1, c.getComments());
		assertEquals(1, c.getReposts());
		assertEquals(2, ((CommentsRepostsCount) counts.get("3583000000008003")).getComments());
	}

	/** WeiBoMessageInfoActivity and WeiBoMessageShareActivity: a status's comments, a comment and a repost sent, read back. */
	@Test
	public void commentsAndRepostsAStatus() throws Exception {
		signIn();
		List comments = WeiBoService.getComments(context, 3583000000008003L, 1);
		assertEquals(2, comments.size());
		Comments newest = (Comments) comments.get(0);
		assertEquals("出行注意安全。", newest.getText());
		assertEquals("乐居临沂", newest.getUsr().getName());
		assertEquals("1370313600000", newest.getCreated_at());
		assertEquals("http://img.weibo.example/2002/50/1/avatar.png", newest.getUsr().getProfileImageUrl());

		assertTrue(WeiBoService.sendComment(context, 3583000000008003L, "收到，谢谢提醒"));
		// An empty repost text is accepted; both calls return true on success.
		assertTrue(WeiBoService.sendRepost(context, 3583000000008003L, ""));
		comments = WeiBoService.getComments(context, 3583000000008003L, 1);
		assertEquals(3, comments.size());
		assertEquals("收到，谢谢提醒", ((Comments) comments.get(0)).getText());
		assertEquals("沂蒙小编", ((Comments) comments.get(0)).getUsr().getName());
		// The repost is the newest status in my timeline. Its retweeted status already counts the
		// new comment: 3 comments and 1 repost.
		Status repost = WeiBoService.getMyWeiBoTimeLine(context, 1).get(0);
		assertEquals("转发微博", repost.getText());
		assertEquals(3583000000008003L, repost.getRetweeted_status().getId());
		assertEquals(3, repost.getRetweeted_status().getComments_count());
		assertEquals(1, repost.getRetweeted_status().getReposts_count());
	}

	/** WeiBoMessagePostActivity then WeiBoSinaSelfMessageActivity: a text and a picture post, at the top of my timeline. */
	@Test
	public void postsWithAPictureToMyTimeline() throws Exception {
		signIn();
		File pic = File.createTempFile("pic", "TempImageIcon.jpg");
		// createTempFile has already made the file, so REPLACE_EXISTING is needed for the copy to
		// succeed.
		Files.copy(new File("stubs/images/weibo.png").toPath(), pic.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertTrue(WeiBoService.sendWeiBo(context, "沂河夜景", pic.getPath()));
		// The server's last recorded request must carry the file's exact bytes as its pic part.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), server.requests.get(server.requests.size() - 1).files.get("pic"));
		// An empty path posts text only, and that status has no thumbnail.
		assertTrue(WeiBoService.sendWeiBo(context, "今天天气不错", ""));

		List<Status> mine = WeiBoService.getMyWeiBoTimeLine(context, 1);
		// mine and those of the one user followed (乐居临沂), newest first
		assertEquals(4, mine.size());
		assertEquals("今天天气不错", mine.get(0).getText());
		assertNull(mine.get(0).getThumbnail_pic());
		assertEquals("沂河夜景", mine.get(1).getText());
		// The middle-size picture URL holds a 32 hex digit segment, so only its shape is matched.
		assertTrue(mine.get(1).getBmiddle_pic().matches("http://img\\.weibo\\.example/bmiddle/[0-9a-f]{32}/weibo\\.png"));
		assertEquals("<a href=\"http://www.newsportal.example/\" rel=\"nofollow\">掌上临沂</a>", mine.get(1).getSource());
		assertEquals(3, mine.get(1).getUser().getStatusesCount());
		// Page 2 is empty because all 4 statuses fit on page 1.
		assertEquals(0, WeiBoService.getMyWeiBoTimeLine(context, 2).size());
	}

	/** WeiBoUserInfoActivity: follow, follow again, the profile read back, unfollow. */
	@Test
	public void followsAndUnfollowsAUser() throws Exception {
		signIn();
		assertEquals(WeiBoService.FRIENDSHIPSSUCESS, WeiBoService.addFriendships("2001", context));
		// Following again gives the already-followed code, not success and not an error.
		assertEquals(WeiBoService.FRIEDNSHIPALREADYFOLLOWED, WeiBoService.addFriendships("2001", context));
		List<Status> theirs = WeiBoService.getWeiBoTimeLine(context, "2001", 0);
		assertEquals(4, theirs.size());
		// The profile on each status reflects the follow: following is true and there are 2
		// followers.
		assertTrue(theirs.get(0).getUser().isFollowing());
		assertEquals(2, theirs.get(0).getUser().getFollowersCount());
		assertEquals(WeiBoService.FRIENDSHIPSSUCESS, WeiBoService.removeFriendships("2001", context));
		// After unfollowing, a fresh read shows following false.
		assertFalse(WeiBoService.getWeiBoTimeLine(context, "2001", 0).get(0).getUser().isFollowing());
	}

	/** A sign-in with the wrong app secret fails; calls without a valid token are refused and the service gives its failure value. */
	@Test
	public void refusesWithoutAValidToken() throws Exception {
		assertEquals("invalid_client", ((WeiboException) authorize("wrong")).getMessage());
		// CustomerWeiboMessageActivity puts the stored token on the singleton, none when never signed in
		Weibo.getInstance().setAccessToken(new AccessToken(null, CommonParam.weiboSource));
		// With a null token, sendWeiBo returns false, and the server recorded that request with
		// status 401.
		assertFalse(WeiBoService.sendWeiBo(context, "今天天气不错", ""));
		assertEquals(401, server.requests.get(server.requests.size() - 1).status);
		// Other calls without a valid token give their failure values instead of throwing: an
		// empty timeline, and FRIEDNSHIPERROR from addFriendships.
		assertEquals(0, WeiBoService.getMyWeiBoTimeLine(context, 1).size());
		assertEquals(WeiBoService.FRIEDNSHIPERROR, WeiBoService.addFriendships("2001", context));
	}
}
