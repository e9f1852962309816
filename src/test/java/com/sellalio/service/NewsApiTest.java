/*
 * Calls DataService's static request and parse methods, plus ImageDownloadLocation and HttpQuery,
 * against a StubServer started before and stopped after every test. Requests are built as Task
 * objects or as maps from alternating key and value pairs, and device adds the fixed imei and mac
 * pair most calls send. Each test checks parsed fields. Where the API pages, an id from one reply
 * feeds the next request, such as the last article id or a comment id.
 */
package com.sellalio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sellalio.AppHost;
import com.sellalio.dto.CommentDataDto;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.FenleiContentDto;
import com.sellalio.dto.FenleiTitleDto;
import com.sellalio.dto.InfoAdBanner;
import com.sellalio.dto.LotteryResultDto;
import com.sellalio.dto.MessageInfoDto;
import com.sellalio.dto.PrizeDataDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.WeatherDto;
import com.sellalio.dto.nikkan.NikkanDto;
import com.sellalio.dto.nikkan.NikkanHistoryDto;
import com.sellalio.dto.nikkan.NikkanTodayItemDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.util.HttpQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The app's own requests and parsers against the news side of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsApiTest {
	/**
	 * A fixed device identity, so every request in a test run sends the same imei and mac.
	 */
	private static final String IMEI = "860000000000001";
	private static final String MAC = "00:11:22:33:44:55";
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Alternating key and value arguments. An odd count throws ArrayIndexOutOfBoundsException, and
	 * a repeated key keeps its last value.
	 */
	private static HashMap<String, String> params(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** A caller that also sends the device's imei and mac. */
	private static HashMap<String, String> device(String... pairs) {
		// These are put after the caller's pairs, so they overwrite any imei or mac passed in.
		HashMap<String, String> map = params(pairs);
		map.put("imei", IMEI);
		map.put("mac", MAC);
		return map;
	}

	/** SimpleTitleListActivity tasks 37 and 38: the first page under the ad row, then the rest. */
	@Test
	public void listsAChannelPageByPage() {
		List<TitleListDto> first = DataService.getTitleList(new Task(Task.SIMPLE_TITLE_LIST, device("action", "list", "typeid", "30")));
		// 11 rows: row 0 is the ad row (adtype 0), articles start at row 1, and the last one is
		// row 10.
		assertEquals(11, first.size());
		assertEquals("0", first.get(0).getAdtype());
		assertEquals(3012, first.get(1).getId());
		String last = String.valueOf(first.get(10).getId());
		// The next page is asked for by the id of the last row shown. It returns the 2 remaining
		// articles, starting with 3002.
		List<TitleListDto> more = DataService.getTitleList(new Task(Task.SIMPLE_TITLE_MORE_LIST, device("action", "list", "typeid", "30", "lastarticleid", last)));
		assertEquals(2, more.size());
		assertEquals(3002, more.get(0).getId());
	}

	/** ContentGalleryActivity: an article and its neighbours; the same reply read as a favourite. */
	@Test
	public void readsAnArticleAndItsFavouriteRecord() {
		// The same map serves the article request and the favourite record, so both read article
		// 3011.
		HashMap<String, String> param = device("typeid", "30", "articleid", "3011", "action", "content");
		ContentDto article = DataService.getContentData(new Task(Task.CONTENT, param));
		assertEquals("全国高考明日开考", article.getTitle());
		// The neighbour ids are preId 3012, the higher id, and nextId 3010, the lower.
		assertEquals("3012", article.getPreId());
		assertEquals("3010", article.getNextId());
		assertEquals("<p>全国高考明日开考。</p>", article.getContent());
		assertEquals("http://img.newsapp.example:8080/pic/s/article.png?id=3011", DataService.getCollectionNews(param).getUrl());
	}

	/** ContentGalleryActivity: a comment sent comes back first; the older ones page after it. */
	@Test
	public void sendsACommentAndReadsItBack() {
		// The reply fields are sent empty. true means the server accepted the comment.
		assertTrue(DataService.sendCommentMsg(new Task(Task.MENU_SAVA_COMMENT, device("action", "send_comment", "message", "说得好", "username", "沂河人",
				"userid", "102", "typeid", "30", "articleid", "3012", "replyuid", "", "replyuname", "", "replymsg", ""))));
		List<CommentDataDto> comments = DataService.getCommentMsgList(device("action", "get_comment", "articleid", "3012"));
		// The new comment comes back first among the 3.
		assertEquals(3, comments.size());
		assertEquals("说得好", comments.get(0).getContent());
		// Passing the first row's comment id as lastcommentid returns the 2 comments after it.
		List<CommentDataDto> older = DataService.getCommentMsgList(device("action", "get_comment", "articleid", "3012",
				"lastcommentid", comments.get(0).getCommentId()));
		assertEquals(2, older.size());
		assertEquals("蒙山客", older.get(1).getUserName());
	}

	/** MessageService.loadInfoAdBanner: three banners of different kinds. */
	@Test
	public void fetchesTheHomeBanners() {
		// getInfoAdBanner fetches the raw reply and getInfoBannerByJson parses it. Banner 0 links
		// an article and banner 2 an outside page.
		List<InfoAdBanner> banners = DataService.getInfoBannerByJson(DataService.getInfoAdBanner(new Task(Task.INFO_ADBANNER, params("action", "index_focus"))));
		assertEquals(3, banners.size());
		assertEquals("3012", banners.get(0).getArticleId());
		assertEquals("http://www.newsportal.example/", banners.get(2).getUrl());
	}

	/** NikkanActivity: today's issue, an article of it, the past issues page by page. */
	@Test
	public void readsTheDigestAndItsPastIssues() {
		NikkanDto issue = DataService.getNIKKANData(new Task(Task.INFO_NIKKAN, params("action", "getNikKan", "mac", MAC)));
		assertEquals("12", issue.getChannel().getId());
		assertEquals(2, issue.getHistory().size());
		// The first item of today's first group supplies the channel and article id for the
		// content request.
		NikkanTodayItemDto top = issue.getToday().get(0).getTodayitemList().get(0);
		ContentDto article = DataService.getContentDataNikkan(new Task(Task.INFO_NIKKAN_CONTENT, params("action", "nikKanContent",
				"channelId", top.getChannelId(), "nid", "12", "aid", top.getId(), "mac", MAC)));
		// That item has no previous article, shown as -1, while its next id names the following
		// one.
		assertEquals("-1", article.getPrevArticle_articleId());
		assertEquals("23303", article.getNextArticle_articleId());
		List<NikkanHistoryDto> past = DataService.getDataNikkanHistoryList(new Task(Task.INFO_NIKKAN_HISTORY_LIST, params("action", "getHistoryNikKan")));
		assertEquals("11", past.get(0).getId());
		// Passing the first page's first id as lastId gives the page after it, here the single
		// entry 10.
		past = DataService.getDataNikkanHistoryList(new Task(Task.INFO_NIKKAN_HISTORY_LIST, params("action", "getHistoryNikKan", "lastId", "11")));
		assertEquals(1, past.size());
		assertEquals("10", past.get(0).getId());
	}

	/** InfoActivity task 25: the five days the weather screen shows. */
	@Test
	public void fetchesTheWeatherDays() {
		// The weather request needs no parameters, so a raw empty HashMap is enough.
		List<WeatherDto> days = DataService.getWeather(new Task(Task.WEATHER_INFO, new HashMap()));
		assertEquals(5, days.size());
		assertEquals("qing.png", days.get(0).getIcon());
		// Only the common prefix of the day name is checked.
		assertTrue(days.get(1).getDayofweek().startsWith("星期"));
	}

	/** FenleiActivity: the classes, a class's shops, a shop's page. */
	@Test
	public void browsesTheDirectory() {
		ArrayList<FenleiTitleDto> classes = DataService.getFenleiList(device("action", "class"));
		assertEquals("美食", classes.get(0).getClassname());
		// The first class's id selects its shops. The first shop's typeid and id then open its
		// page; id is an int, so + "" turns it into a string.
		List<TitleListDto> shops = DataService.getTitleList(new Task(Task.Title_List, device("action", "class_list", "typeid", classes.get(0).getClassid())));
		assertEquals(3, shops.size());
		FenleiContentDto shop = DataService.getFenleiContent(device("action", "class_content", "typeid", shops.get(0).getTypeid(),
				"articleid", shops.get(0).getId() + ""));
		assertEquals("临沂炒鸡", shop.getTitle());
		assertEquals("0539-8201001", shop.getPhone());
	}

	/** LotteryListActivity, LotteryActivity: the prizes, a draw on the 3x3 grid, none more that day. */
	@Test
	public void listsPrizesAndDraws() {
		List<String> names = new ArrayList<String>();
		for (PrizeDataDto prize : DataService.getPrizeList(device("action", "prizelist"))) {
			names.add(prize.getPname());
		}
		assertEquals(3, names.size());
		// The same map is sent twice so that the second draw meets the once-a-day limit.
		HashMap<String, String> param = params("action", "prize", "key", "4", "uid", "101", "username", "蒙山客");
		LotteryResultDto draw = DataService.getLottery(param);
		assertEquals(9, draw.getData().length);
		// Either outcome passes as long as the two agree: the result is 1 exactly when cell 4, the
		// centre of the 3x3 grid, holds a prize name.
		assertEquals(names.contains(draw.getData()[4]), "1".equals(draw.getResult()));
		if ("1".equals(draw.getResult())) {
			// A win must show up first in the winner list, matched by puid.
			assertEquals(draw.getPuid(), DataService.getPrizeWinnerList(device("action", "win")).get(0).getPuid());
		}
		// The same user's second draw of the day is refused with code 45009.
		assertEquals("45009", DataService.getLottery(param).getCode());
	}

	/** MessageService's banner prefetch: into the lasting file cache, then the memory cache. */
	@Test
	public void downloadsAPictureIntoTheCaches() {
		ImageDownloadLocation images = new ImageDownloadLocation(RuntimeEnvironment.getApplication());
		String url = "http://img.newsapp.example:8080/banner/banner.png?id=1";
		// downloadBitmap fetches and decodes the picture and also writes it into the file cache,
		// as the next check shows. The memory cache gets it only through the explicit add below.
		Bitmap bitmap = images.downloadBitmap(url);
		assertNotNull(bitmap);
		assertTrue(images.getFileLocationCache().getFromFileCache(url).isFile());
		images.getImageCache().addBitmapToCache(url, bitmap);
		// assertSame requires the memory cache to hand back the very Bitmap object, not a new
		// decode.
		assertSame(bitmap, images.getImageCache().getBitmapFromCache(url));
	}

	/** MessageService: the reminder it polls names the newest message. */
	@Test
	public void remindsOfTheNewestMessage() {
		// The reminder is fetched with HttpQuery directly and parsed by getMessageInfo. The
		// polling interval comes back as the string 600.
		MessageInfoDto message = DataService.getMessageInfo(HttpQuery.httpGetQuery("api.newsapp.example/1.0/", "/article.php",
				device("action", "reminder")));
		assertEquals("3", message.getMessageId());
		assertEquals(0, message.getMessageType());
		assertEquals("600", message.getRequestInterval());
	}

	/** An unknown article: the screens get null and show their "no data" toast. */
	@Test
	public void answersAnUnknownArticleAsMissing() {
		// An article id the server does not know makes getContentData return null rather than
		// throw.
		assertNull(DataService.getContentData(new Task(Task.CONTENT, device("typeid", "30", "articleid", "999999", "action", "content"))));
	}
}
