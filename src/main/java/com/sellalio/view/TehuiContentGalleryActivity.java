/*
 * Shows one article in a WebView built from the article.html asset template, with a bottom menu
 * for comments, favourites, font size and full screen, plus sharing to weibo, Tencent weibo and
 * WeChat. onCreate reads the intent extras and posts the article to the setContent handler, which
 * fills the template, sets current_webview and current_contentDto, builds the menu and starts
 * loading comments; almost every later action reads those two fields. Script in the page calls
 * back through the JavaToJs bridge registered as "javatojs". A posted comment goes out as a
 * MainService task and returns through refresh with code 5, which appends it to the page and
 * requests credits; credit results and failed shares are reported as toasts from handlers. Several
 * fields are static and so are shared with other screens and later instances (menu, window,
 * titleBar, dataList, listRowPos).
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.Collection;
import com.sellalio.dto.CollectionNewDto;
import com.sellalio.dto.CommentDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.ContentExpandRead;
import com.sellalio.dto.ContnetTypeData;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.image.ImageUtil;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;
import com.sellalio.view.customerstencil.CustomerComboLEJUActivity;
import com.sellalio.view.customerstencil.CustomerComboLETIANActivity;
import com.sellalio.view.customerstencil.CustomerComboXUFULAI4SActivity;
import com.sellalio.view.wxapi.WXEntryActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * refresh(Object...) takes an operation code in param[0] and a payload in param[1]; the tasks this
 * screen queues name it under the "activity" key of their parameter map.
 */
public class TehuiContentGalleryActivity extends Activity implements
		IBaseActivity {

	/**
	 * WX API handle, created and registered with CommonParam.weixinAPP_ID in onCreate; both share
	 * methods send their requests through it.
	 */
	private IWXAPI api;
	/**
	 * Intent extras captured in onCreate; only getTransaction reads them.
	 */
	private Bundle bundle;
	// 标志当前点击列表点
	public static int clickselect = -1;
	/**
	 * These three values equal the case labels 1, 3 and 5 that refresh switches on, although
	 * refresh writes the literals.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int FIRSTREFRESH_DATA = 3;
	public static final int MENU_ALERT_MSG = 5;
	/**
	 * Channel of the open article; refresh accepts a pushed article only when its getChanneltype()
	 * equals this value.
	 */
	private String sectionid;
	/**
	 * Static, so the menu bar found by the latest initMenu call is the one every instance shows
	 * and hides.
	 */
	public static RelativeLayout menu;
	private ImageButton menu1, menu2, menu3, menu4;
	/**
	 * Local store for config items (fontsize, username, uid, imei, access_token and more), cached
	 * articles, title rows and favourites.
	 */
	private DBService dbservice = null;
	/**
	 * When true, comment avatars use the bundled asset and article images are stripped by
	 * StringUtil.replaceImgTag; setContent recomputes it for each article it renders.
	 */
	private boolean hiddenPic = true;
	private static FrameLayout titleBar;
	/**
	 * Flipped only by the menu key in onKeyUp; full() changes the menu's visibility without
	 * touching it.
	 */
	private boolean menu_flag = false;// 用于 判断记录目前 menu 状态
	/**
	 * Set once loadCommentsData has pushed its comments into the page without throwing.
	 */
	public boolean loadingEnd = false;
	public static Window window;
	/**
	 * Screen width in dp minus 30, computed in onCreate; for 720 px at density 2.0 it is 360 - 30
	 * = 330, and setContent writes it into the {maxwidth} placeholder.
	 */
	public static int maxwidth = 0;// 最大宽度
	public static int maxhight = 0;// 最大高度
	public RadioGroup mainbtGroup;
	public boolean firstComments_flag = true;// 第一次加载评论flag
	/**
	 * Default WebView font sizes for the font levels 0, 1 and 2 kept in size.
	 */
	public static final int FIRST_FRONT = 18;
	public static final int SECOND_FRONT = 19;
	public static final int THIRD_FRONT = 20;
	private int[] sizes = { FIRST_FRONT, SECOND_FRONT, THIRD_FRONT };
	private int current_num = 0;
	/**
	 * Static list of TitleListDto rows from the "dataList" extra; setContent marks the open
	 * article read in it, and enterchannel sets it to null before moving to another channel.
	 */
	public static List dataList = null;
	/**
	 * Reset to 0 whenever enterchannel opens a new channel list.
	 */
	public static int listRowPos = 0;
	private CustomWebView current_webview;// 当前评论webview
	private String current_contentTitle;// 当前内容Title
	/**
	 * Channel name from the "publicName" extra, shown in the title bar only when present.
	 */
	private String _publicName;
	private int location;

	// 关闭进度对话框
	private Handler mHandler = new Handler() {
		// Any message closes the progress dialog, whatever its what value; collection posts 1 here
		// after saving a favourite.
		@Override
		public void handleMessage(Message msg) {

			// The isShowing check keeps dismiss from being called on a dialog that was never
			// shown.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Order matters: the window feature is requested before setContentView, as the platform
	 * requires, and initPopupWindow runs before anything can show mProgressDialog.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Hooks this activity into the analytics agent's error reporting.
		MobclickAgent.onError(this);

		setContentView(R.layout.tehui_contentgallery);

		// Registers the activity with MainService; enterchannel later uses
		// MainService.getActivityByName to close other list screens.
		MainService.addActivity(this);
		// The API handle is created first and the app id registered right after, before any share
		// request can be sent.
		api = WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false);
		bundle = getIntent().getExtras();
		api.registerApp(CommonParam.weixinAPP_ID);

		dbservice = new DBService(this);
		this._publicName = getIntent().getStringExtra("publicName");
		// setContent reads this extra again from the intent when it marks the article read.
		dataList = (List) this.getIntent().getSerializableExtra("dataList"); // 列表数据
		this.initPopupWindow();

		// Restores the saved font level, 0 to 2, that onclickBack and the back key write with
		// modifyConfigItem.
		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
		TextView txt_pubName = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			txt_pubName.setText(_publicName);
		}
		// Makes the share button visible; its click lands in onMyChannelClick.
		findViewById(R.id.contentmyshare).setVisibility(View.VISIBLE);

		id = this.getIntent().getStringExtra("id");
		sectionid = this.getIntent().getStringExtra("sectionid");
		// 内容类型信息
		ContnetTypeData contnettypedata = new ContnetTypeData();
		contnettypedata.setId(id);
		contnettypedata.setSectionId(sectionid);
		contnettypedata.setContentType(0);

		// The article arrives whole in the "content" extra and is posted as a ContentDto, so
		// setContent takes the ContentDto branch and skips the database lookup.
		ContentDto contentData = (ContentDto) getIntent().getSerializableExtra(
				"content");

		Message msg = new Message();
		msg.obj = contentData;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHight = dm.heightPixels;
		float density = dm.density;
		// Dividing by density turns pixels into dp before the 30 dp margin is removed.
		maxwidth = (int) (screenWidth / density) - 30;
		maxhight = (int) (screenHight / density);

		// The handler belongs to the main looper, so the article renders after onCreate returns,
		// once the layout is inflated and the screen size is known.
		setContent.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// When this is the last screen of the task, the main tab screen is opened first so the app
		// keeps a screen after this one closes.
		if (super.isTaskRoot()) {
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		// Back is ignored here while the progress dialog is showing.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Closes a dialog left open by a share or image viewer that took the user away from this
		// screen.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// 增加积分
		if (issendweixin && WXEntryActivity.isOperSucess) {
			SendCredits(2);
		}
		if (issendweixinfriend && WXEntryActivity.isOperSucess) {
			SendCredits(3);
		}
		issendweixin = false;
		issendweixinfriend = false;
	}

	/**
	 * Pairs with MobclickAgent.onResume so the analytics agent can time the visit.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Required by IBaseActivity; this screen does its setup in onCreate and setContent.
	 */
	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {
		// Any exception, such as a ClassCastException from an unexpected payload, is swallowed, so
		// a bad update leaves the page as it was.
		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			switch (operType) {
			// A pushed article for this channel is rendered again through setContent and cached
			// with insertContent.
			case 1:
				ContentDto contentData = (ContentDto) obj;
				if (contentData != null
						&& (contentData.getChanneltype()).equals(sectionid)) {
					Message msg = new Message();
					msg.obj = contentData;
					setContent.sendMessage(msg);
					// 将新动态 记录到数据库中
					dbservice.insertContent(contentData);
				}
				break;

			case 3:
				ContentDto contentData1 = (ContentDto) obj;

				if ((contentData1.getChanneltype()).equals(sectionid)) {
					Message msg = new Message();
					msg.obj = contentData1;
					setContent.sendMessage(msg);
					dbservice.insertContent(contentData1);
				}
				break;
			case 5:
				// Code 5 follows the comment save task: the text and user name come back out of
				// current_comment, which usersendData filled before queuing the task.
				String current_comment_username = (String) current_comment
						.get("username");
				String current_comment_uid = dbservice.getConfigItem("uid");
				String current_comment_uicon ;
				if (hiddenPic)
					current_comment_uicon = "file:///android_asset/noavatarl.gif";
				else
					current_comment_uicon ="http://member.newsportal.example/avatar.php?uid=" + current_comment_uid +"&size=middle";
				// The just-posted comment always shows the fixed "1分钟前" label instead of a
				// computed gap.
				String current_comment_time = "1分钟前";
				String current_comment_content = (String) current_comment
						.get("content");

				// User name, avatar and text go through escapeJs because they sit inside
				// single-quoted JS strings; the time is a literal. A comment It's becomes It\'s.
				String js = "javascript:addComment('"+ escapeJs(current_comment_username) + "','"+ escapeJs(current_comment_uicon) + "','"+ current_comment_time + "','"+ escapeJs(current_comment_content) + "')";
				// Loading a javascript: URL runs addComment inside the current article page.
				current_webview.loadUrl(js);
				// 增加积分
				SendCredits(1);
				break;

			}
		} catch (Exception ex) {

		}
	}

	// 转义 JS 单引号字符串中的特殊字符
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again; for a'b the result is a\'b, while the reverse order would give a\\'b
		// and end the string early. A null value gives null, which the caller's concatenation
		// writes as "null".
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Builds both share texts up front, then shows a four-item dialog whose item index picks the
	 * case in the listener below.
	 */
	public void onMyChannelClick(View target) {

		final String[] choicesArray = new String[] { "分享到新浪微博", "分享到腾讯微博",
				"分享到微信朋友圈", "推荐给微信好友" };

		// Share link built from the article's channel type and id.
		final String shareUrl = "http://www.newsportal.example/share?cid="
				+ current_contentDto.getChanneltype() + "&aid="
				+ current_contentDto.getId() + "&usertype=sina";

		// Title, a space, the plain text of the body cut to at most 130 minus the link length,
		// then "..." and the article's link; with a 60-character link the body keeps at most 70
		// characters, and "..." is added even when nothing was cut.
		final String shareDataTenc = current_contentDto.getTitle()
				+ " "
				+ StringUtil.html2Text(current_contentDto.getContent())
						.substring(
								0,
								StringUtil.html2Text(
										current_contentDto.getContent())
										.length() < (130 - shareUrl.length()) ? StringUtil
										.html2Text(
												current_contentDto.getContent())
										.length()
										: (130 - shareUrl.length()))
				+ "..." + "  " + current_contentDto.getLinkcontent();

		// Same text without the link content; the weibo case appends shareUrl itself.
		final String shareData = current_contentDto.getTitle()
				+ " "
				+ StringUtil.html2Text(current_contentDto.getContent())
						.substring(
								0,
								StringUtil.html2Text(
										current_contentDto.getContent())
										.length() < (130 - shareUrl.length()) ? StringUtil
										.html2Text(
												current_contentDto.getContent())
										.length()
										: (130 - shareUrl.length()))
				+ "..." + "  ";

		AlertDialog.OnClickListener ocl = new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dialog.cancel();
					// Weibo sharing happens in WeiBoMessagePostActivity, which receives the text
					// with the link under "context".
					Intent intent = new Intent(
							TehuiContentGalleryActivity.this,
							WeiBoMessagePostActivity.class);
					intent.putExtra("context", shareData + shareUrl); // 内容
					intent.putExtra("type", "ContentGallery");
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33sharesina");
					startActivity(intent);
					dialog.cancel();
					break;
				case 1:
					dialog.cancel();
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33sharetenc");
					// The Tencent weibo text includes the article's link content, unlike the weibo
					// text.
					UMSnsService.shareToTenc(
							TehuiContentGalleryActivity.this, shareDataTenc,
							null);
					break;
				case 2:
					dialog.cancel();
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33sharewxfriend");
					// The dialog is shown before the background task and closed in onPostExecute.
					if (null != mProgressDialog && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					// The WeChat share runs off the main thread because it may download the share
					// image through ImageUtil.getDrawableFromUrl; item 2 sends to the timeline,
					// item 3 to a chat.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							TehuiContentGalleryActivity.this.shareweixinfriends();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (null != mProgressDialog
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}

					}.execute(new Void[] { null });

					break;
				case 3:
					dialog.cancel();
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33sharewx");
					if (null != mProgressDialog && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							TehuiContentGalleryActivity.this.shareweixin();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (null != mProgressDialog
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

						}

					}.execute(new Void[] { null });

					break;
				}
			}

		};
		new AlertDialog.Builder(this).setTitle("分享").setItems(choicesArray, ocl)
				.create().show();
	}

	/**
	 * One dialog shared by all background actions; callers show it only when it is not showing and
	 * close it only when it is, so overlapping actions never show it twice.
	 */
	private Dialog mProgressDialog;

	/**
	 * Cancelable, so the back key closes the dialog itself.
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Runs after every render because it reads current_contentDto, which setContent sets just
	 * before calling it.
	 */
	@SuppressWarnings("deprecation")
	private void initMenu() {
		CustomWebView.activity_flag = 7;

		// Window and title bar go into static fields so the static setFullScreen and
		// cancelFullScreen can reach them; a newer instance overwrites them.
		window = this.getWindow();
		titleBar = (FrameLayout) this.findViewById(R.id.freelook_title);
		menu = (RelativeLayout) this.findViewById(R.id.content_menu);
		menu1 = (ImageButton) findViewById(R.id.menu1);
		menu2 = (ImageButton) findViewById(R.id.menu2);
		menu3 = (ImageButton) findViewById(R.id.menu3);
		menu4 = (ImageButton) findViewById(R.id.menu4);

		String typeid = current_contentDto.getId();
		// Only switches to the saved icon; collection() puts the normal icon back when a favourite
		// is removed.
		if (dbservice.hasSelectCollection(typeid)) {
			menu2.setImageResource(R.drawable.menu_save_favorite);
		}

	}

	/**
	 * 菜单点击事件
	 * 
	 * @param v
	 *            被点击的菜单按钮
	 */
	public void OnClickMenu(View v) {
		// Compares the clicked view by identity with the buttons found in initMenu; a click from
		// any other view does nothing.
		if (v == menu1) {
			comments();
		} else if (v == menu2) {
			collection();
		} else if (v == menu3) {
			FontSize();
		} else if (v == menu4) {
			full();
		}
	}

	/*
	 * 评论
	 */
	private void comments() {
		// A missing or empty stored user name sends the user to login first; onActivityResult
		// opens the comment dialog afterwards.
		if (dbservice.getConfigItem("username") == null
				|| dbservice.getConfigItem("username").equals("")) {
			userLogin("评论");
		} else {
			forwardData();
		}
	}

	/**
	 * The webview's R.id.isloadcomments tag is set to "1" after a load; the work runs on a new
	 * thread because loadCommentsData makes a network call.
	 */
	public void loadComments(final CustomWebView webview,
			final ContentDto contentdto) {
		String tag_result = (String) webview.getTag(R.id.isloadcomments);
		if ("1" != tag_result) {
			final Thread t = new Thread() {

				public void run() {
					if (firstComments_flag)
						firstComments_flag = false;
					loadCommentsData(webview, contentdto);
					// The tag is written only after loading ends.
					webview.setTag(R.id.isloadcomments, "1");
				}

			};
			t.start();
		}

	}

	/**
	 * Fetches the first page with action get_comment for this article; an empty or null result
	 * calls the page's addtitle(), otherwise each comment is added with addraw().
	 */
	private void loadCommentsData(CustomWebView webview,
			ContentDto contentDto2) {

		try {
			webview.loadUrl("javascript:wait()");
			Map dataMap = new HashMap();
			dataMap.put("action", "get_comment");
			dataMap.put("articleid", contentDto2.getId());
			List<CommentDataDto> _list = DataService.getCommentMsgList(dataMap);
			if (_list == null || _list.size() == 0) {
				String js = "javascript:addtitle()";
				webview.loadUrl(js);
			} else {
				for (CommentDataDto dto : _list) {
					String current_comment_username = dto.getUserName();
					String current_comment_uid = dto.getUserId();
					String current_comment_uicon;
					if (hiddenPic)
						current_comment_uicon = "file:///android_asset/noavatarl.gif";
					else
						current_comment_uicon = "http://member.newsportal.example/avatar.php?uid="
								+ current_comment_uid + "&size=middle";
					// Relative time between the comment's date and now, computed by
					// DataFormatUtil.getTimeGap.
					String current_comment_time = DataFormatUtil.getTimeGap(
							dto.getDateTime(), new Date());
					String current_comment_content = dto.getContent();
					String js = "javascript:addraw('"
							+ escapeJs(current_comment_username) + "','"
							+ escapeJs(current_comment_uicon) + "','"
							+ current_comment_time + "','"
							+ escapeJs(current_comment_content) + "')";
					// After the loop this holds the id of the last comment in the list, the cursor
					// that more() sends as lastcommentid.
					lastCommentId =  dto.getCommentId(); 
					webview.loadUrl(js);
					// Fewer than 10 comments means no further page, so the "more" control is
					// hidden: 7 comments call hiddenmore(), 10 call showmore(); the same call
					// repeats for each comment with the same result.
					if (_list.size() < 10) {
						String js1 = "javascript:hiddenmore()";
						webview.loadUrl(js1);
					} else {
						String js1 = "javascript:showmore()";
						webview.loadUrl(js1);
					}
				}
			}
			loadingEnd = true;
		} catch (Throwable e) {

		}
	}

	/**
	 * Runs on the main thread so SendCredits can report from its background task.
	 */
	Handler sendCreditsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CreditsDto familyAuthor = (CreditsDto) msg.obj;
			// 用积分显示方式显示出来
			if (familyAuthor.getErrorid() == 1 && familyAuthor.isUpdatecredit()) {
				String info = familyAuthor.getRulename() + "成功";
				if (Integer.parseInt(familyAuthor.getExtcredits2()) != 0) {
					info += "  津币增加   +" + familyAuthor.getExtcredits2();
				}
				if (Integer.parseInt(familyAuthor.getExtcredits4()) != 0) {
					info += "  成长增加   +" + familyAuthor.getExtcredits4();
				}
				View toastRoot = TehuiContentGalleryActivity.this
						.getLayoutInflater().inflate(R.layout.credit_toast,
								null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot
						.findViewById(R.id.TextViewInfo);
				tv.setText(info);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else if (familyAuthor.getType() == 0) {
				Toast.makeText(getApplicationContext(), "评论成功",
						Toast.LENGTH_SHORT).show();
			}

		}

	};

	/**
	 * Type 1 sends action newscomment, 2 shareweixin and 3 sharefriend; any other type sends no
	 * action key. Nothing is sent when no uid is stored.
	 */
	public void SendCredits(final int type) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (dbservice.getConfigItem("uid") != null) {
					Map dataMap = new HashMap();
					if (type == 1) {
						dataMap.put("action", "newscomment");
					} else if (type == 2) {
						dataMap.put("action", "shareweixin");
					} else if (type == 3) {
						dataMap.put("action", "sharefriend");
					}
					dataMap.put("uid", dbservice.getConfigItem("uid"));
					dataMap.put("mac", MACUtil
							.getLocalMacAddress(getApplicationContext(),
									dbservice));
					// Network call made in doInBackground; the reply is tagged with the type and
					// posted to sendCreditsHandler, since the toast must be made on the main
					// thread.
					CreditsDto _dto = ForumService.getInstance().sendCredits(
							dataMap);
					Message msg = new Message();
					_dto.setType(type);
					msg.obj = _dto;
					sendCreditsHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute(new Void[] { null });

	}

	/*
	 * 收藏
	 */
	private void collection() {
		// Toggles the favourite for the open article: if it is not saved, the local title row
		// supplies description, date and picture, and without that row the details are fetched
		// from the server; if it is saved, it is removed.
		String typeid = current_contentDto.getId();
		if (!dbservice.hasSelectCollection(typeid)) {
			TitleListDto titledto = dbservice
					.selectOneTitleById(current_contentDto.getId());
			if (titledto != null) {
				Collection collect = new Collection();
				collect.setTitle(current_contentDto.getTitle());
				if (titledto.getDescription() != null)
					collect.setContent(titledto.getDescription());
				collect.setDate(titledto.getDateTime());
				// A picture is stored only when the title row has a non-blank one.
				if (titledto.getPic() != null
						&& titledto.getPic().trim().length() != 0)
					collect.setImg(titledto.getPic()); // 图片
				collect.setType(current_contentDto.getSource());
				collect.setTypeid(current_contentDto.getId());
				collect.setChanneltype(current_contentDto.getChanneltype());
				collect.setIntenttype("0");
				collect.setContents(current_contentDto.getContent());
				collect.setLinkcontent(current_contentDto.getLinkcontent());
				dbservice.insertCollection(collect);
				menu2.setImageResource(R.drawable.menu_save_favorite);
				Toast.makeText(this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				// The answer may come after a swipe to another article; the favourite is the one tapped.
				final ContentDto contentDto = current_contentDto;
				// The request map is built on the main thread before the task starts.
				final Map dataMap = new HashMap();
				dataMap.put("typeid", current_contentDto.getChanneltype());
				dataMap.put("articleid", current_contentDto.getId());
				dataMap.put("action", "content");
				dataMap.put("imei", dbservice.getConfigItem("imei"));
				dataMap.put("mac", MACUtil.getLocalMacAddress(this, dbservice));
				new AsyncTask<Void, Void, CollectionNewDto>() {
					@Override
					protected CollectionNewDto doInBackground(Void... params) {
						return DataService.getCollectionNews(dataMap);
					}

					@Override
					protected void onPostExecute(CollectionNewDto _dto) {
						// A null reply means the fetch failed, so nothing is saved and "收藏失败" is
						// shown.
						if (_dto != null) {
							Collection collect = new Collection();
							collect.setTitle(contentDto.getTitle());
							collect.setContent(_dto.getDescription());
							collect.setDate(contentDto.getTime());
							collect.setImg(_dto.getUrl()); // 图片
							collect.setType(contentDto.getSource());
							collect.setTypeid(contentDto.getId());
							collect.setChanneltype(contentDto.getChanneltype());
							collect.setIntenttype("0");
							collect.setOldsectionid(contentDto.getOldTypeid());
							collect.setContents(contentDto.getContent());

							collect.setLinkcontent(contentDto.getLinkcontent());

							dbservice.insertCollection(collect);
							menu2.setImageResource(R.drawable.menu_save_favorite);
							mHandler.sendEmptyMessage(1);
							Toast.makeText(TehuiContentGalleryActivity.this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(TehuiContentGalleryActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
						}
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				}.execute(new Void[] { null });
			}
		} else {
			// Removal is keyed by the article id, the same value hasSelectCollection checks.
			dbservice.removeCollection(typeid);
			menu2.setImageResource(R.drawable.content_menu_save_selector);
			Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
		}
	}

	// 控制用户登录页面,between 评论 and 查看评论
	public void userLogin(String choice) {
		// "评论" starts login for a result with request code 0, so onActivityResult can open the
		// comment dialog; "查看评论" starts login without waiting for a result. Any other text does
		// nothing.
		if (choice.equals("评论")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("type", "ContentGalleryActivity");
			startActivityForResult(intent, 0);
		} else if (choice.equals("查看评论")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("title", current_contentTitle);
			intent.putExtra("type", "CommentDataListActivity");
			this.startActivity(intent);
		}
	}

	// 增加跳转到评论页面
	public void forwardData() {
		// Checks the stored user name again; when it is missing or empty nothing happens.
		if (dbservice.getConfigItem("username") == null
				|| dbservice.getConfigItem("username").equals("")) {
		} else {
			usersendData();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from userLogin("评论"); result code 2 is the one this screen treats
		// as a completed login.
		if (requestCode == 0) { // login
			if (resultCode == 2) {
				usersendData();
			}
		}
	}

	/**
	 * 发表评论方法
	 */
	public void usersendData() {
		// The Log call takes current_contentDto.getId() as its message, so this runs only after an
		// article has been rendered.
		Log.i("current_contentDto.getId", current_contentDto.getId());
		View inputView = LayoutInflater.from(this).inflate(
				R.layout.sendtextdialog, null);
		final EditText content = (EditText) inputView
				.findViewById(R.id.content);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inputView);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Text that is empty after trimming is refused with a toast and no task is
						// queued.
						if (content.getText().toString().trim().equals("")) {
							Toast.makeText(getApplicationContext(),
									"请填写内容", Toast.LENGTH_SHORT).show();
						} else {
							// Kept in a field because refresh code 5 reads the text and user name
							// back once the save task finishes.
							current_comment = new HashMap();
							current_comment.put("action", "send_comment");
							current_comment.put("content", content.getText()
									.toString());
							current_comment.put("username",
									dbservice.getConfigItem("username"));
							current_comment.put("userid",
									dbservice.getConfigItem("uid"));
							current_comment.put("typeid",
									current_contentDto.getChanneltype());
							current_comment.put("articleid",
									current_contentDto.getId());
							current_comment.put("activity",
									"TehuiContentGalleryActivity");
							// MainService.newTask queues the save; the "activity" entry names this
							// screen.
							Task _task = new Task(Task.MENU_SAVA_COMMENT,
									current_comment);
							MainService.newTask(_task);
							dialog.cancel();
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {

					// Forces the dialog's private mShowing flag to true by reflection before
					// dismiss(), because Dialog skips dismissal while that flag is false; if the
					// lookup fails the exception is ignored and dismiss still runs.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// 返回按钮
	public void onclickBack(View v) {
		// Saves the font level for the next onCreate, then calls the superclass back handling
		// directly, so the progress-dialog check in this class's onBackPressed does not apply.
		this.firstComments_flag = true;
		dbservice.modifyConfigItem("fontsize", String.valueOf(size));
		if (super.isTaskRoot()) {
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}

	/* 字体大小 */
	private void FontSize() {
		// Cycles the level 0, 1, 2, 0: at 2 the test size > 1 resets it to 0. Nothing changes
		// before a webview has been rendered.
		if (current_webview != null) {
			if (size > 1) {
				size = 0;
			} else {
				size++;
			}
			setBrowserSize(size);
		}
	}

	/**
	 * Applies the level to one webview at render time; values outside 0 to 2 leave its default
	 * font size unchanged.
	 */
	private void setSize(CustomWebView view, int size) {
		switch (size) {
		case 0:
			view.getSettings().setDefaultFontSize(FIRST_FRONT);
			break;
		case 1:
			view.getSettings().setDefaultFontSize(SECOND_FRONT);
			break;
		case 2:
			view.getSettings().setDefaultFontSize(THIRD_FRONT);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the current webview's settings as an observer of BrowserSettings, sets its static
	 * fontSize for the level and calls update() on the shared instance; a level outside 0 to 2
	 * leaves fontSize as it was.
	 */
	private void setBrowserSize(int size) {
		BrowserSettings.getInstance().addObserver(
				current_webview.getSettings());
		switch (size) {
		case 0:
			BrowserSettings.fontSize = FIRST_FRONT;
			break;
		case 1:
			BrowserSettings.fontSize = SECOND_FRONT;
			break;
		case 2:
			BrowserSettings.fontSize = THIRD_FRONT;
			break;
		}
		BrowserSettings.getInstance().update();
	}

	private int size; // 当前字体大小级别 小 中 大

	private void full() {
		// The whole flags word is compared with two fixed values; on a match the screen leaves
		// full screen and shows the menu, any other value hides the menu and enters full screen.
		int v = window.getAttributes().flags;
		if (v == 66816 || v == 134284544) {
			cancelFullScreen();
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.GONE);
			setFullScreen();
		}
	}

	/**
	 * Uses the static window and titleBar cached by initMenu.
	 */
	public static void setFullScreen() {
		titleBar.setVisibility(View.GONE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void cancelFullScreen() {
		titleBar.setVisibility(View.VISIBLE);
		// setFlags changes only the bits in the mask, here FLAG_FULLSCREEN, so this call clears
		// full screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom menu and keeps menu_flag in step with it.
		if (keyCode == KeyEvent.KEYCODE_MENU && !menu_flag) {
			menu.setVisibility(View.VISIBLE);
			menu_flag = true;
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else if (keyCode == KeyEvent.KEYCODE_MENU && menu_flag) {
			menu.setVisibility(View.GONE);
			menu_flag = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.firstComments_flag = true;
			dbservice.modifyConfigItem("fontsize", String.valueOf(size));
		}

		return super.onKeyUp(keyCode, event);
	}

	/** The page's "javatojs": only the calls that article.html makes and this screen has, so that an article's own script reaches no other method of the screen */
	public class JavaToJs {
		/**
		 * Each method forwards to the activity method of the same name; the WebView calls bridge
		 * methods on one of its own background threads, not on the main thread.
		 */
		@JavascriptInterface
		public void setImgSrc(String imgsrc, String[] imgs) {
			TehuiContentGalleryActivity.this.setImgSrc(imgsrc, imgs);
		}

		@JavascriptInterface
		public void getImg(String imgsrc) {
			TehuiContentGalleryActivity.this.getImg(imgsrc);
		}

		@JavascriptInterface
		public void getContent(String content) {
			TehuiContentGalleryActivity.this.getContent(content);
		}

		@JavascriptInterface
		public void link() {
			TehuiContentGalleryActivity.this.link();
		}

		@JavascriptInterface
		public void webshareweixin() {
			TehuiContentGalleryActivity.this.webshareweixin();
		}

		@JavascriptInterface
		public void webshareweixinfriends() {
			TehuiContentGalleryActivity.this.webshareweixinfriends();
		}

		@JavascriptInterface
		public void enterchannel(String tostr) {
			TehuiContentGalleryActivity.this.enterchannel(tostr);
		}

		@JavascriptInterface
		public void more() {
			TehuiContentGalleryActivity.this.more();
		}
	}

	// 获取图片URL,调用图片浏览器
	public void setImgSrc(final String imgsrc, final String[] imgs) {
		// Shows the dialog and starts the image viewer from a new thread with the tapped image's
		// index, every image URL and the article title; the dialog is closed later by onResume
		// when the user returns.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		final Thread show = new Thread() {

			public void run() {
				int id = getImgId(imgsrc, imgs);
				String title = current_contentDto.getTitle();

				Intent imgintent = new Intent();
				imgintent.setClass(TehuiContentGalleryActivity.this,
						ImageViewShow.class);
				Bundle imgbundle = new Bundle();
				imgbundle.putInt("id", id);
				imgbundle.putStringArray("imgSrc", imgs);
				imgbundle.putString("title", title);
				imgintent.putExtras(imgbundle);
				startActivity(imgintent);
			}

		};
		show.start();

	}

	/**
	 * Finds the first URL equal to imgsrc ignoring case; imgs {a.jpg, B.jpg} with b.JPG gives 1,
	 * and no match gives 0, so the viewer opens on the first image.
	 */
	public int getImgId(String imgsrc, String[] imgs) {
		for (int i = 0; i < imgs.length; i++) {
			if (imgsrc.equalsIgnoreCase(imgs[i])) {
				return i;
			}
		}
		return 0;
	}

	private String current_imgSrc;

	public void getImg(String imgsrc) {
		// The page passes "0" when there is no image, which clears the stored URL.
		if (!imgsrc.equalsIgnoreCase("0"))
			current_imgSrc = imgsrc;
		else
			current_imgSrc = null;

	}

	private String current_content;

	/**
	 * Stores the text the page reports through the bridge.
	 */
	public void getContent(String content) {
		this.current_content = content;
	}

	/**
	 * Opens the article's link content in an outside app when it is not empty; any exception, such
	 * as no app to handle the link, shows the toast instead.
	 */
	public void link() {
		try {
			if (!current_contentDto.getLinkcontent().equals("")) {
				Uri uri = Uri.parse(current_contentDto.getLinkcontent());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		} catch (Exception e) {
			Toast.makeText(this, "亲 机器貌似木有浏览器~", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Set when sendReq succeeds in shareweixin and shareweixinfriends, then read and cleared in
	 * onResume to award credits.
	 */
	private boolean issendweixin = false;
	private boolean issendweixinfriend = false;

	/**
	 * Page-triggered version of share item 3: same chat share, with its own analytics event.
	 */
	public void webshareweixin() {
		MobclickAgent.onEvent(this, "33shareweixin");
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				TehuiContentGalleryActivity.this.shareweixin();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

			}

		}.execute(new Void[] { null });

	}

	/**
	 * Runs on a background thread; the link carries the article's channel type and id, the
	 * description is a fixed sentence, and the thumbnail is the downloaded share image or the
	 * bundled icon. No scene is set, so the SDK's default applies.
	 */
	public void shareweixin() {

		// Hands this activity's own intent to the WX API with weixinHandler, whose callbacks are
		// empty.
		api.handleIntent(this.getIntent(), weixinHandler);
		int shareData_T_C_LENGTH = current_contentDto.getTitle().length()
				+ current_contentDto.getLinkcontent().length();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.news.newsportal.example/android_3.1.php?cid="
				+ current_contentDto.getChanneltype()
				+ "&aid="
				+ current_contentDto.getId() + "&location=weixin";
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = current_contentDto.getTitle();
		msg.description = "这篇文章不错，分享给你看看，点击查看";
		Resources res = getResources();
		Bitmap raw = null;
		if (current_contentDto.getShareImageUrl() != null
				&& !current_contentDto.getShareImageUrl().equals("")) {
			Drawable drawable = ImageUtil
					.getDrawableFromUrl(current_contentDto.getShareImageUrl());
			// The share image is used as a BitmapDrawable, the form setThumbImage needs as a
			// Bitmap.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			raw = bd.getBitmap();
		} else {
			raw = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		msg.setThumbImage(raw);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("html");
		req.message = msg;
		// A false result means the request was not handed to WeChat; the upgrade toast goes
		// through a main-thread handler because this method runs in the background.
		boolean issucess = api.sendReq(req);
		if (issucess) {
			issendweixin = true;
		} else {
			noWeixinInfoHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Created on the main thread, so background share code can post it a message to show the
	 * toast.
	 */
	private final Handler noWeixinInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(TehuiContentGalleryActivity.this, "请升级至最新版本微信！",
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Page-triggered version of share item 2: same timeline share, with its own analytics event.
	 */
	public void webshareweixinfriends() {
		MobclickAgent.onEvent(this, "33webshareweixinfriends");
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				TehuiContentGalleryActivity.this.shareweixinfriends();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

		}.execute(new Void[] { null });
	}

	/**
	 * Same as shareweixin, except the description is the first 50 characters of the body's plain
	 * text (an 80-character text keeps 50) and the scene is the timeline.
	 */
	public void shareweixinfriends() {
		int shareData_T_C_LENGTH = current_contentDto.getTitle().length()
				+ current_contentDto.getLinkcontent().length();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.news.newsportal.example/android_3.1.php?cid="
				+ current_contentDto.getChanneltype()
				+ "&aid="
				+ current_contentDto.getId() + "&location=weixin";
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = current_contentDto.getTitle();
		String content = StringUtil.html2Text(current_contentDto.getContent());
		if (content.length() > 50) {
			content = content.substring(0, 50);
		}
		msg.description = content;
		Resources res = getResources();
		Bitmap raw = null;
		if (current_contentDto.getShareImageUrl() != null
				&& !current_contentDto.getShareImageUrl().equals("")) {
			Drawable drawable = ImageUtil
					.getDrawableFromUrl(current_contentDto.getShareImageUrl());
			BitmapDrawable bd = (BitmapDrawable) drawable;
			raw = bd.getBitmap();
		} else {
			raw = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		msg.setThumbImage(raw);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("html");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		boolean issucess = api.sendReq(req);
		if (issucess) {
			issendweixinfriend = true;
		} else {
			noWeixinInfoHandler.sendEmptyMessage(0);
		}

	}

	// 创建唯一标识
	private String buildTransaction(final String type) {
		// Tags a request with the type followed by the current time in milliseconds; a null type
		// gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Reads the transaction from the bundle saved in onCreate.
	 */
	private String getTransaction() {
		final GetMessageFromWX.Req getMessage = new GetMessageFromWX.Req(bundle);
		return getMessage.transaction;
	}

	/**
	 * Both callbacks are empty, so anything handleIntent delivers is ignored; share success
	 * reaches this screen through WXEntryActivity.isOperSucess in onResume.
	 */
	IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler() {

		public void onReq(BaseReq req) {

		}

		public void onResp(BaseResp resp) {

		}
	};
	/**
	 * Set only by setContent; the menu, comment, favourite and share code all read it.
	 */
	private ContentDto current_contentDto;
	/**
	 * 频道总入口
	 * 
	 * @param tostr
	 *            频道类型与频道id, 以逗号分隔
	 */
	public void enterchannel(final String tostr) {
		// Takes "type,id", the form setContent writes into the {extendreader_onclick}
		// placeholders, so "3,128" gives type 3 and id "128". The switch runs in doInBackground;
		// types not listed below do nothing except close the dialog.
		final int channelType = Integer.parseInt((tostr).split(",")[0]);
		final String channelId = (tostr).split(",")[1];
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				switch (channelType) {
				// Outside link: opens WebBrowserActivity with the channel's URL, logs two
				// analytics events, closes the list screens and finishes this one.
				case 1:// 外链
					ChannelDataDto channeldto = dbservice
							.getChannelItem(channelId);

					Intent inner_intent = new Intent(
							TehuiContentGalleryActivity.this,
							WebBrowserActivity.class);
					inner_intent.putExtra("URL", channeldto.getUrl());
					inner_intent.putExtra("sectionid",
							channeldto.getSectionId());
					inner_intent.putExtra("publicName", channeldto.getName());
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33expandread",
							channeldto.getName()+"_"+channeldto.getId());
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33enterchannel",
							channeldto.getName()+"_"+channeldto.getId());
					// Closes any list or weibo screen registered under these names so the new
					// channel replaces it in the back stack.
					Activity activity_imagetitlelist = MainService
							.getActivityByName("ImageTitleListActivity");
					if (activity_imagetitlelist != null)
						activity_imagetitlelist.finish();
					Activity activity_pictitlelist = MainService
							.getActivityByName("PicTitleListActivity");
					if (activity_pictitlelist != null)
						activity_pictitlelist.finish();
					Activity activity_title = MainService
							.getActivityByName("SimpleTitleListActivity");
					if (activity_title != null)
						activity_title.finish();
					Activity weibomessage_activity = MainService
							.getActivityByName("WeiBoMessageActivity");
					if (weibomessage_activity != null)
						weibomessage_activity.finish();
					dataList = null;
					startActivity(inner_intent);
					TehuiContentGalleryActivity.this.finish();

					break;
				// Text-only channel: fetches the title list, caches it with insertTitleItem and
				// opens SimpleTitleListActivity with the list as an extra.
				case 2: // 纯文字落地
					Map<String, String> param = new HashMap<String, String>();
					param.put("action", "list");
					param.put("typeid", channelId);
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("mac", MACUtil.getLocalMacAddress(
							TehuiContentGalleryActivity.this, dbservice));
					ChannelDataDto _channeldto = dbservice
							.getChannelItem(channelId);
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33expandread",_channeldto.getName()+"_"+_channeldto.getId());
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33enterchannel",_channeldto.getName()+"_"+_channeldto.getId());
					Task task = new Task(Task.Title_List, param);
					List<TitleListDto> list = DataService.getTitleList(task);
					if (list == null || list.size() == 0
							|| dbservice == null) {
						// An empty list shows the timeout toast through a main-thread handler and
						// this screen stays open.
						showNodataInfoHandler.sendEmptyMessage(0);
					} else {
						dbservice.insertTitleItem(list);
						listRowPos= 0;
						Intent intent_comp = new Intent(
								TehuiContentGalleryActivity.this,
								SimpleTitleListActivity.class);
						intent_comp
								.putExtra("sectionid", _channeldto.getSectionId());
						intent_comp
								.putExtra("publicName", _channeldto.getName());
						intent_comp.putExtra("imagePic",
								_channeldto.getImgPic());
						intent_comp
								.putExtra("type", _channeldto.getSectionType());
						intent_comp.putExtra("dataList", (Serializable) list);

						Activity activity_comb_imagetitlelist = MainService
								.getActivityByName("ImageTitleListActivity");
						if (activity_comb_imagetitlelist != null)
							activity_comb_imagetitlelist.finish();
						Activity activity_comb_pictitlelist = MainService
								.getActivityByName("PicTitleListActivity");
						if (activity_comb_pictitlelist != null)
							activity_comb_pictitlelist.finish();
						Activity activity_comb_title = MainService
								.getActivityByName("SimpleTitleListActivity");
						if (activity_comb_title != null)
							activity_comb_title.finish();
						Activity weibomessage_activity_comb = MainService
								.getActivityByName("WeiBoMessageActivity");
						if (weibomessage_activity_comb != null)
							weibomessage_activity_comb.finish();
						dataList = null;
						startActivity(intent_comp);
						TehuiContentGalleryActivity.this.finish();
					}

					break;
				// Mixed image and text channel: same fetch and cache as case 2, opening
				// ImageTitleListActivity.
				case 3: // 图文混和落地
					Map<String, String> param1 = new HashMap<String, String>();
					param1.put("action", "list");
					param1.put("typeid", channelId);
					param1.put("imei", dbservice.getConfigItem("imei"));
					param1.put("mac", MACUtil.getLocalMacAddress(
							TehuiContentGalleryActivity.this, dbservice));
					Task task1 = new Task(Task.Title_List, param1);
					List<TitleListDto> list1 = DataService.getTitleList(task1);
					if (list1 == null || list1.size() == 0
							|| dbservice == null) {
						showNodataInfoHandler.sendEmptyMessage(0);
					} else {
						dbservice.insertTitleItem(list1);
						ChannelDataDto channeldto1 = dbservice
								.getChannelItem(channelId);

						listRowPos= 0;
						Intent intent_imgtitle = new Intent(
								TehuiContentGalleryActivity.this,
								ImageTitleListActivity.class);
						intent_imgtitle.putExtra("sectionid",
								channeldto1.getSectionId());
						intent_imgtitle.putExtra("publicName",
								channeldto1.getName());
						intent_imgtitle.putExtra("imagePic",
								channeldto1.getImgPic());
						intent_imgtitle.putExtra("type",
								channeldto1.getSectionType());
						intent_imgtitle.putExtra("dataList", (Serializable) list1);
						MobclickAgent
								.onEvent(TehuiContentGalleryActivity.this,
										"33expandread",channeldto1.getName()+"_"+channeldto1.getId());
						MobclickAgent
								.onEvent(TehuiContentGalleryActivity.this,
										"33enterchannel",channeldto1.getName()+"_"+channeldto1.getId());
						Activity activity_tab_imagetitlelist = MainService
								.getActivityByName("ImageTitleListActivity");
						if (activity_tab_imagetitlelist != null)
							activity_tab_imagetitlelist.finish();
						Activity activity_tab_pictitlelist = MainService
								.getActivityByName("PicTitleListActivity");
						if (activity_tab_pictitlelist != null)
							activity_tab_pictitlelist.finish();
						Activity activity_tab_title = MainService
								.getActivityByName("SimpleTitleListActivity");
						if (activity_tab_title != null)
							activity_tab_title.finish();
						Activity weibomessage_activity_tab = MainService
								.getActivityByName("WeiBoMessageActivity");
						if (weibomessage_activity_tab != null)
							weibomessage_activity_tab.finish();
						dataList = null;
						startActivity(intent_imgtitle);
						TehuiContentGalleryActivity.this.finish();

					}
					break;
				// Picture channel: same fetch and cache, opening PicTitleListActivity.
				case 4: // 图片频道
					Map<String, String> param2 = new HashMap<String, String>();
					param2.put("action", "list");
					param2.put("typeid", channelId);
					param2.put("imei", dbservice.getConfigItem("imei"));
					param2.put("mac", MACUtil.getLocalMacAddress(
							TehuiContentGalleryActivity.this, dbservice));
					Task task2 = new Task(Task.Title_List, param2);
					List<TitleListDto> list2 = DataService.getTitleList(task2);
					if (list2 == null || list2.size() == 0
							|| dbservice == null) {
						showNodataInfoHandler.sendEmptyMessage(0);
					} else {
						ChannelDataDto channeldto2 = dbservice
								.getChannelItem(channelId);
						MobclickAgent
								.onEvent(TehuiContentGalleryActivity.this,
										"33expandread",channeldto2.getName()+"_"+channeldto2.getId());
						MobclickAgent
								.onEvent(TehuiContentGalleryActivity.this,
										"33enterchannel",channeldto2.getName()+"_"+channeldto2.getId());
						dbservice.insertTitleItem(list2);
						listRowPos= 0;
						Intent intent_listview = new Intent(
								TehuiContentGalleryActivity.this,
								PicTitleListActivity.class);
						intent_listview.putExtra("sectionid",
								channeldto2.getSectionId());
						intent_listview.putExtra("publicName",
								channeldto2.getName());
						intent_listview.putExtra("imagePic",
								channeldto2.getImgPic());
						intent_listview.putExtra("type",
								channeldto2.getSectionType());
						intent_listview.putExtra("dataList", (Serializable) list2);

						Activity activity_list_imagetitlelist = MainService
								.getActivityByName("ImageTitleListActivity");
						if (activity_list_imagetitlelist != null)
							activity_list_imagetitlelist.finish();
						Activity activity_list_pictitlelist = MainService
								.getActivityByName("PicTitleListActivity");
						if (activity_list_pictitlelist != null)
							activity_list_pictitlelist.finish();
						Activity activity_list_title = MainService
								.getActivityByName("SimpleTitleListActivity");
						if (activity_list_title != null)
							activity_list_title.finish();
						Activity weibomessage_activity_list = MainService
								.getActivityByName("WeiBoMessageActivity");
						if (weibomessage_activity_list != null)
							weibomessage_activity_list.finish();
						dataList = null;

						startActivity(intent_listview);
						TehuiContentGalleryActivity.this.finish();
					}
					break;
				// Weibo channel: the stored access token is put into the Weibo singleton before
				// fetching, and the section id and status list go to the next screen through
				// WeiBoMessageActivity's static fields, not through extras.
				case 5: // 微博频道
					String accessToken = dbservice
							.getConfigItem("access_token");
					String expiresIn = dbservice.getConfigItem("expires_in");
					AccessToken accessToken1 = new AccessToken(accessToken,
							CommonParam.weiboToken);
					accessToken1.setExpiresIn(expiresIn);
					Weibo.getInstance().setAccessToken(accessToken1);

					WeiBoMessageActivity.sectionid = channelId;

					ChannelDataDto channeldto3 = dbservice
							.getChannelItem(channelId);
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33expandread",channeldto3.getName()+"_"+channeldto3.getId());
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33enterchannel",channeldto3.getName()+"_"+channeldto3.getId());
					String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(
							WeiBoMessageActivity.sectionid, -1, "", "", "");
					WeiBoMessageActivity.statuslist = WeiBoService
							.getWeiBoTimeLine4NoLogin(rlt);
					if (WeiBoMessageActivity.statuslist == null
							|| WeiBoMessageActivity.statuslist.size() == 0
							|| dbservice == null) {
						showNodataInfoHandler.sendEmptyMessage(0);
					} else {
						Intent intent_imgtitle = new Intent(
								TehuiContentGalleryActivity.this,
								WeiBoMessageActivity.class);
						listRowPos= 0;
						intent_imgtitle.putExtra("sectionid",
								channeldto3.getSectionId());
						intent_imgtitle.putExtra("publicName",
								channeldto3.getName());
						intent_imgtitle.putExtra("imagePic",
								channeldto3.getImgPic());
						intent_imgtitle.putExtra("type",
								channeldto3.getSectionType());

						Activity activity_weibo_imagetitlelist = MainService
								.getActivityByName("ImageTitleListActivity");
						if (activity_weibo_imagetitlelist != null)
							activity_weibo_imagetitlelist.finish();
						Activity activity_weibo_pictitlelist = MainService
								.getActivityByName("PicTitleListActivity");
						if (activity_weibo_pictitlelist != null)
							activity_weibo_pictitlelist.finish();
						Activity activity_weibo_title = MainService
								.getActivityByName("SimpleTitleListActivity");
						if (activity_weibo_title != null)
							activity_weibo_title.finish();
						Activity weibomessage_activity_info = MainService
								.getActivityByName("WeiBoMessageActivity");
						if (weibomessage_activity_info != null)
							weibomessage_activity_info.finish();
						dataList = null;

						startActivity(intent_imgtitle);
						TehuiContentGalleryActivity.this.finish();
					}
					break;
				// Combined channel: a raw reply that is null, empty or "[]" counts as no data;
				// otherwise it is parsed into WeiBoMessageActivity.statuslist and cached with
				// insertWeiBo. This case leaves this screen open.
				case 7: // 组合频道
					String accessToken2 = dbservice
							.getConfigItem("access_token");
					String expiresIn2 = dbservice.getConfigItem("expires_in");
					AccessToken accessToken3 = new AccessToken(accessToken2,
							CommonParam.weiboToken);
					accessToken3.setExpiresIn(expiresIn2);
					Weibo.getInstance().setAccessToken(accessToken3);

					ChannelDataDto channeldto7 = dbservice
							.getChannelItem(channelId);
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33expandread",channeldto7.getName()+"_"+channeldto7.getId());
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33enterchannel",channeldto7.getName()+"_"+channeldto7.getId());
					WeiBoMessageActivity.sectionid = channeldto7.getSectionId();

					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33expandread",channeldto7.getName()+"_"+channeldto7.getId());
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33enterchannel",channeldto7.getName()+"_"+channeldto7.getId());
					String rlt4QQWeiBo = WeiBoService
							.getWeiBoTimeLine4NoLoginData(
									WeiBoMessageActivity.sectionid,
									-1,
									dbservice.getConfigItem("client"),
									dbservice.getConfigItem("version"),
									dbservice.getConfigItem("imei"));
					if (rlt4QQWeiBo == null || rlt4QQWeiBo.equals("")
							|| rlt4QQWeiBo.equals("[]")) {
						showNodataInfoHandler.sendEmptyMessage(0);
					} else {
						WeiBoMessageActivity.statuslist = WeiBoService
								.getWeiBoTimeLine4NoLogin(rlt4QQWeiBo);
						dbservice.insertWeiBo(
								WeiBoMessageActivity.sectionid,
								rlt4QQWeiBo);

						Intent it = new Intent(
								TehuiContentGalleryActivity.this,
								ComboLocationActivity.class);
						// The channel's URL holds two ids split on a comma; "12,34" gives
						// weibo_sectionid "12" and forum_id "34".
						String str_typeid = channeldto7.getUrl();
						it.putExtra("weibo_sectionid",
								str_typeid.split(",")[0]);
						it.putExtra("forum_id", str_typeid.split(",")[1]);
						it.putExtra("sectionid", channeldto7.getSectionId());
						it.putExtra("publicName", channeldto7.getName());
						it.putExtra("imagePic", channeldto7.getImgPic());
						it.putExtra("type",
								String.valueOf(channeldto7.getSectionType()));

						startActivity(it);
					}
					break;
				// Custom combo channel: opens CustomerComboLEJUActivity directly, with no fetch.
				case 8:// 乐居
					ChannelDataDto lejuchanneldto = dbservice
							.getChannelItem(channelId);
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33expandread",lejuchanneldto.getName()+"_"+lejuchanneldto.getId());
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33enterchannel",lejuchanneldto.getName()+"_"+lejuchanneldto.getId());

					Intent intent_leju = new Intent(
							TehuiContentGalleryActivity.this,
							CustomerComboLEJUActivity.class);

					intent_leju.putExtra("sectionid", lejuchanneldto.getSectionId());
					intent_leju.putExtra("publicName", lejuchanneldto.getName());
					intent_leju.putExtra("imagePic", lejuchanneldto.getImgPic());
					intent_leju.putExtra("type", lejuchanneldto.getSectionType());
					startActivity(intent_leju);
					TehuiContentGalleryActivity.this.finish();
					break;
				// Custom combo channel: opens CustomerComboLETIANActivity directly, with no fetch.
				case 9:// 乐天
					ChannelDataDto letianchanneldto = dbservice
							.getChannelItem(channelId);
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33expandread",letianchanneldto.getName()+"_"+letianchanneldto.getId());
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33enterchannel",letianchanneldto.getName()+"_"+letianchanneldto.getId());
					Intent intent_letian = new Intent(
							TehuiContentGalleryActivity.this,
							CustomerComboLETIANActivity.class);
					intent_letian.putExtra("sectionid", letianchanneldto.getSectionId());
					intent_letian
							.putExtra("publicName", letianchanneldto.getName());
					intent_letian.putExtra("imagePic", letianchanneldto.getImgPic());
					intent_letian.putExtra("type", letianchanneldto.getSectionType());
					startActivity(intent_letian);
					TehuiContentGalleryActivity.this.finish();
					break;
				// The list request uses the channel's getType() as typeid and adds content "1";
				// the result is passed on even when it is empty or null.
				case 10:// 糗事百科
					ChannelDataDto channeldto4 = dbservice
							.getChannelItem(channelId);
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33expandread",channeldto4.getName()+"_"+channeldto4.getId());
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33enterchannel",channeldto4.getName()+"_"+channeldto4.getId());
					Map<String, String> param10 = new HashMap<String, String>();
					param10.put("action", "list");
					param10.put("typeid", channeldto4.getType());
					param10.put("imei", dbservice.getConfigItem("imei"));
					param10.put("mac", MACUtil.getLocalMacAddress(
							TehuiContentGalleryActivity.this, dbservice));
					param10.put("content", "1");
					Task task10 = new Task(Task.Title_List,
							param10);
					List<TitleListDto> list4 = DataService.getTitleList(task10);
					Intent intent_quiz = new Intent(
							TehuiContentGalleryActivity.this,
							QiushibaikeActivity.class);
					intent_quiz.putExtra("sectionid", channeldto4.getSectionId());
					intent_quiz.putExtra("publicName", channeldto4.getName());
					intent_quiz.putExtra("imagePic", channeldto4.getImgPic());
					intent_quiz.putExtra("type", channeldto4.getType());
					intent_quiz.putExtra("dataList", (Serializable) list4);
					startActivity(intent_quiz);
					TehuiContentGalleryActivity.this.finish();
					break;
				// Opens CustomerComboXUFULAI4SActivity with the channel's URL and closes the list
				// screens before finishing this one.
				case 11:// 4S店(外链)
					ChannelDataDto channeldto5 = dbservice
							.getChannelItem(channelId);
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33expandread",channeldto5.getName()+"_"+channeldto5.getId());
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33enterchannel",channeldto5.getName()+"_"+channeldto5.getId());
					Intent intent_4s = new Intent(
							TehuiContentGalleryActivity.this,
							CustomerComboXUFULAI4SActivity.class);
					intent_4s.putExtra("URL", channeldto5.getUrl());
					intent_4s.putExtra("sectionid", channeldto5.getSectionId());
					intent_4s.putExtra("publicName", channeldto5.getName());

					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33expandread",channeldto5.getName()+"_"+channeldto5.getId());
					MobclickAgent.onEvent(TehuiContentGalleryActivity.this,
							"33enterchannel",channeldto5.getName()+"_"+channeldto5.getId());

					Activity activity_title11 = MainService
							.getActivityByName("ImageTitleListActivity");
					if (activity_title11 != null)
						activity_title11.finish();
					Activity activity_pictitle11 = MainService
							.getActivityByName("PicTitleListActivity");
					if (activity_pictitle11 != null)
						activity_pictitle11.finish();
					Activity activity_simpletitle11 = MainService
							.getActivityByName("SimpleTitleListActivity");
					if (activity_simpletitle11 != null)
						activity_simpletitle11.finish();
					Activity middle_activity11 = MainService
							.getActivityByName("WeiBoMessageActivity");
					if (middle_activity11 != null)
						middle_activity11.finish();
					dataList = null;
					startActivity(intent_4s);
					TehuiContentGalleryActivity.this.finish();
					break;
				// Opens the same activity as case 11, without a URL extra and without closing the
				// list screens.
				case 12:// 4S店
					ChannelDataDto channeldto8 = dbservice
							.getChannelItem(channelId);
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33expandread",channeldto8.getName()+"_"+channeldto8.getId());
					MobclickAgent
							.onEvent(TehuiContentGalleryActivity.this,
									"33enterchannel",channeldto8.getName()+"_"+channeldto8.getId());
					Intent intent_4s8 = new Intent(
							TehuiContentGalleryActivity.this,
							CustomerComboXUFULAI4SActivity.class);
					intent_4s8.putExtra("sectionid", channeldto8.getSectionId());
					intent_4s8.putExtra("publicName", channeldto8.getName());
					intent_4s8.putExtra("imagePic", channeldto8.getImgPic());
					intent_4s8.putExtra("type", channeldto8.getSectionType());
					startActivity(intent_4s8);
					TehuiContentGalleryActivity.this.finish();
					break;
				}
				return null;
			}

			// Runs on the main thread after the switch, whichever branch was taken.
			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

		}.execute(new Void[] { null });

	}

	/**
	 * Created on the main thread so enterchannel's background branches can post it a message to
	 * show the timeout toast.
	 */
	private final Handler showNodataInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(TehuiContentGalleryActivity.this, "请求超时 网络不给力哦",
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Pairs a webview with its article so both travel in one Message to loadCommentsHandler.
	 */
	public class LoadComment {
		public CustomWebView webview;
		public ContentDto contentdto;
	}

	/**
	 * Id of the last comment shown; more() sends it as the paging cursor.
	 */
	public String lastCommentId;
	public Map current_comment;
	/**
	 * Unpacks the pair and calls loadComments on a new thread.
	 */
	private final Handler loadCommentsHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadComment lc = (LoadComment) msg.obj;
			Thread t = new Thread() {
				public void run() {
					loadComments(lc.webview, lc.contentdto);
				}
			};
			t.start();
		}
	};

	private String id;

	// 加载更多评论
	public void more() {
		// Loads the next page after lastCommentId; a null cursor, as when no comments have been
		// loaded, shows "没有更多评论了!" without a request.
		if (lastCommentId != null) {
			current_webview.loadUrl("javascript:wait()");
			Map dataMap = new HashMap();
			dataMap.put("action", "get_comment");
			dataMap.put("articleid", current_contentDto.getId());
			dataMap.put("lastcommentid", lastCommentId);
			List<CommentDataDto> list = DataService
					.getCommentMsgList(dataMap);
			// An empty page hides the "more" control and tells the user there is nothing left.
			if (list == null || list.size() == 0) {
				current_webview.loadUrl("javascript:hiddenmore()");
				Toast.makeText(TehuiContentGalleryActivity.this, "没有更多评论了!",
						Toast.LENGTH_SHORT).show();
			} else {
				for (CommentDataDto dto : list) {
					// The cursor moves on with each comment, so after the loop it points at the
					// last one shown.
					lastCommentId = dto.getCommentId();
					String current_comment_username = dto.getUserName();
					String current_comment_uid = dto.getUserId();
					String current_comment_uicon;
					if (hiddenPic)
						current_comment_uicon = "file:///android_asset/noavatarl.gif";
					else
						current_comment_uicon = "http://member.newsportal.example/avatar.php?uid="
								+ current_comment_uid + "&size=middle";
					String current_comment_time = DataFormatUtil.getTimeGap(
							dto.getDateTime(),
							new Date());
					String current_comment_content = dto.getContent();
					String js = "javascript:addraw('"
							+ escapeJs(current_comment_username) + "','"
							+ escapeJs(current_comment_uicon) + "','"
							+ current_comment_time + "','"
							+ escapeJs(current_comment_content) + "')";
					current_webview.loadUrl(js);
					// Same rule as the first page: fewer than 10 comments on this page hides the
					// "more" control.
					if (list.size() < 10) {
						String js1 = "javascript:hiddenmore()";
						current_webview.loadUrl(js1);
					} else {
						String js1 = "javascript:showmore()";
						current_webview.loadUrl(js1);
					}
				}
			}

		} else {
			Toast.makeText(TehuiContentGalleryActivity.this, "没有更多评论了!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts a ContnetTypeData, looked up in the local store by section and id, or a ContentDto.
	 * With no article the content type decides: 0 shows the timeout toast and leaves, 1 queues a
	 * CONTENT task, 2 a FIRST_CONTENT task, and 3 does nothing.
	 */
	private final Handler setContent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ContentDto contentDto = null;
			ContnetTypeData contnettypedata = null;
			if (msg.obj instanceof ContnetTypeData) {
				contnettypedata = (ContnetTypeData) msg.obj;
				// 从本地获取详细内容信息
				contentDto = dbservice.selectContext(contnettypedata
						.getSectionId(), contnettypedata.getId());
			} else if (msg.obj instanceof ContentDto) {
				contentDto = (ContentDto) msg.obj;
			}

			// 加载失败
			if (contentDto == null
					&& contnettypedata.getContentType() == 0) {
				Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦",
						Toast.LENGTH_SHORT).show();
				TehuiContentGalleryActivity.super.onBackPressed();
			}// 请求内容数据
			else if (contentDto == null
					&& 1 == contnettypedata.getContentType()) {
				// addparam is a field reused on every call, so each request overwrites the same
				// keys.
				addparam.put("typeid", contnettypedata.getSectionId());
				addparam.put("articleid", contnettypedata.getId());
				addparam
						.put("imei", dbservice.getConfigItem("imei"));
				addparam.put("action", "content");
				addparam.put("mac", MACUtil.getLocalMacAddress(
						TehuiContentGalleryActivity.this,dbservice));
				addparam.put("activity", "TehuiContentGalleryActivity");
				Task task = new Task(Task.CONTENT, addparam);
				MainService.newTask(task);
			}
			else if (contentDto == null
					&& 2 == contnettypedata.getContentType()) {
				Map param = new HashMap();
				param.put("typeid", contnettypedata.getSectionId());
				param.put("articleid", contnettypedata.getId());
				param.put("imei", dbservice.getConfigItem("imei"));
				param.put("action", "content");
				param.put("mac", MACUtil.getLocalMacAddress(
						TehuiContentGalleryActivity.this, dbservice));
				param.put("activity", "TehuiContentGalleryActivity");
				Task task = new Task(Task.FIRST_CONTENT, param);
				MainService.newTask(task);
			}// 类型3且无内容时不处理
			else if (contentDto == null
					&& 3 == contnettypedata.getContentType()) {
			} else {
				// Articles downloaded for offline reading always show pictures; the rest follow
				// NetUtil.isHiddenPic.
				if (contentDto.getFromOffdownload() == 1)
					hiddenPic = false;
				else
					hiddenPic = NetUtil.isHiddenPic(
							TehuiContentGalleryActivity.this, dbservice);
				// 填充webview 文件
				final CustomWebView webview = (CustomWebView) TehuiContentGalleryActivity.this
						.findViewById(R.id.content_webview);
				// The WebChromeClient lets the page's script dialogs show.
				webview.setWebChromeClient(new WebChromeClient()); // 支持弹出窗口
				webview.setClickable(true);
				webview.setLongClickable(true);

				// 去掉滚轮
				webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				webview.setBackgroundColor(Color.parseColor("#f4f4f4"));
				webview.getSettings().setBuiltInZoomControls(false); // 隐藏缩放按钮
				webview.getSettings().setAllowFileAccess(true); // 设置可以访问文件
				webview.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
				webview.getSettings().setPluginsEnabled(false); // 禁用插件
				webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				setSize(webview, size); // 设置字体
				webview.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置编码
				webview.getSettings().setBlockNetworkImage(false); // 显示网络图片
				webview.getSettings().setBlockNetworkLoads(false);
				// Exposes only the JavaToJs wrapper under "javatojs", so page script reaches the
				// activity's methods only through it.
				webview.addJavascriptInterface(new JavaToJs(),
						"javatojs");
				// Cached copies are used when present; the network is used only when nothing is
				// cached.
				webview.getSettings().setCacheMode(
						webview.getSettings().LOAD_CACHE_ELSE_NETWORK);
				// Returning true marks every long press handled, so the WebView's own long-press
				// handling never runs.
				webview.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View arg0) {
						return true;
					}

				});

				// Every navigation from the page goes to an outside app through ACTION_VIEW;
				// returning true stops the WebView from loading it itself.
				webview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(
							WebView view, String url) {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						return true;
					}
				});

				// Stores the article as the webview's plain tag, separate from the keyed
				// R.id.isloadcomments tag.
				webview.setTag(contentDto);
				// String.replace swaps every occurrence, so a placeholder used several times in
				// the template is filled everywhere.
				String html_source = DataFormatUtil.getInstance()
						.getFromAssets(
								TehuiContentGalleryActivity.this,
								"article.html");
				html_source = html_source.replace("{article-title}",
						contentDto.getTitle());
				html_source = html_source.replace("{article-linksource}",
						"来源 ：" + contentDto.getSource());
				html_source = html_source.replace("{article-time}",
						contentDto.getTime());
				// Fixed values; the size actually used comes from setSize just above.
				html_source = html_source.replace("{font-size}", "10");
				html_source = html_source.replace("{day-night}", "15");

				html_source = html_source.replace("{nextid}",
						contentDto.getNextId());
				html_source = html_source.replace("{preid}",
						contentDto.getPreId());
				html_source = html_source.replace("{id}", contentDto.getId());
				html_source = html_source.replace("{title}",
						contentDto.getTitle());

				html_source = html_source.replace("{maxwidth}",
						maxwidth + "");
				// The link is hidden when the link content is blank or has no "http" in it; for
				// "see page" the _hiddenLink marker becomes "true".
				if (contentDto.getLinkcontent().trim().equals("")
						|| contentDto.getLinkcontent().trim().indexOf("http") == -1) {
					html_source = html_source.replace("_hiddenLink",
							"true");
				}
				// Without pictures the body's img tags are removed through
				// StringUtil.replaceImgTag before insertion.
				if (hiddenPic) {
					html_source = html_source.replace("{article-content}",
							StringUtil.replaceImgTag(contentDto
									.getContent()));
				} else {
					html_source = html_source.replace("{article-content}",
							contentDto.getContent());
				}
				// 展开阅读

				if (!hiddenPic) {
					// Related reading is filled only when pictures are shown and there are at
					// least three entries; entry i fills the placeholders with suffix i + 1, and
					// placeholders with no matching entry are left as they are.
					if (contentDto.getExpandRead().size() >= 3) {
						for (int i = 0; i < contentDto.getExpandRead()
								.size(); i++) {
							ContentExpandRead end = contentDto
									.getExpandRead().get(i);
							html_source = html_source.replace("{extendreader_img"
									+ (i + 1) + "}", end.getPic());
							// Names longer than 10 characters are cut, so a 14-character name
							// keeps its first 10.
							html_source = html_source
									.replace(
											"{extendreader_content"
													+ (i + 1) + "}",
											end.getName().length() <= 10 ? end
													.getName() : end
													.getName().substring(
															0, 10));
							// Written as "type,id", the string enterchannel splits when the item
							// is tapped.
							html_source = html_source.replace("{extendreader_onclick"
									+ (i + 1) + "}", end.getType() + ""
									+ "," + end.getId() + "");
							html_source = html_source.replace("{extendreader_desc"
									+ (i + 1) + "}", end.getDesc());
						}

					}
					// Same three-entry threshold decides whether the _showExtendReader marker
					// becomes "false".
					if (contentDto.getExpandRead().size() >= 3) {
						html_source = html_source.replace(
								"_showExtendReader", "false");
					}				
				}
				
				// The page is loaded from a string with about:blank as its base URL.
				webview.loadDataWithBaseURL("about:blank", html_source,
						"text/html", "UTF-8", null);
				// Both fields are set before initMenu, which reads current_contentDto, and before
				// any menu, share or comment action can use them.
				current_webview = webview;

				current_contentDto = contentDto;
				current_contentTitle = current_contentDto.getTitle();

				initMenu();
				loadComments(webview, contentDto);

				// 将当前文章在列表中标记为已读
				dataList = (List) TehuiContentGalleryActivity.this
						.getIntent().getSerializableExtra("dataList");
				// Marks the first row whose numeric id equals the article id as read, then stops
				// looking.
				if (dataList != null && dataList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						if (((TitleListDto) dataList.get(i)).getId() == Integer
								.parseInt(current_contentDto.getId())) {
							((TitleListDto) dataList.get(i)).setIsread("1");
							break;
						}
					}
				}
			}

		}
	};

	/**
	 * Request parameters for the CONTENT task queued by setContent, kept between calls.
	 */
	Map addparam = new HashMap();
}
