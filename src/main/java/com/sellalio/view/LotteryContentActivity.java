/*
 * Shows one lottery prize's details in a WebView built from the lottery_article.html asset, filled
 * from the LotteryContentDto passed as the "content" intent extra. If that extra is absent, the
 * screen finishes and shows a timeout toast. onCreate measures the screen into maxwidth and posts
 * to the setContent handler, which configures the WebView, exposes a JavaToJs bridge as "javatojs"
 * and substitutes the page placeholders. Page script calls back through that bridge to record the
 * current image and text or to open ImageViewShow. Worker threads and AsyncTasks load comments
 * into the page through javascript: URLs and send credit requests, passing results to Handlers so
 * toasts appear on the main thread; onResume awards share credits when a share flag is set and
 * WXEntryActivity.isOperSucess is true.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CommentDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.LotteryContentDto;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;
import com.sellalio.view.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LotteryContentActivity extends Activity implements IBaseActivity {
	/**
	 * Static, so it is shared by every instance; full() and onKeyUp show or hide it.
	 */
	public static RelativeLayout menu;
	private LinkedList<View> mListViews;
	private Bundle bundle;
	// 刷新数据
	public final static int REFRESH_DATA = 1;
	public final static int FIRSTREFRESH_DATA = 3;
	public final static int MENU_ALERT_MSG = 5;
	private static FrameLayout titleBar;
	public static Window window;
	public RadioGroup mainbtGroup;
	public static int clickselect = -1;
	private LotteryContentDto currentContentDto;

	private DBService dbservice = null;
	/**
	 * Screen width in dp minus 30, set in onCreate and substituted for {maxwidth}; e.g. 1080 px at
	 * density 3 gives 360 - 30 = 330.
	 */
	public static int maxwidth = 0;
	public static int maxhight = 0;
	/**
	 * Re-read from NetUtil.isHiddenPic on every onResume; when true, comment avatars use the
	 * bundled image and the body's image tags are passed through StringUtil.replaceImgTag.
	 */
	private boolean hiddenPic = true;
	public static List dataList = null;
	public static int listRowPos = 0;
	private boolean menu_flag = false;
	/**
	 * Set to true when a comment load ends, whether it succeeded or threw.
	 */
	public boolean loadingEnd = false;
	/**
	 * Cleared by the comment-loading thread and reset to true on the back paths.
	 */
	public boolean firstComments_flag = true;
	/**
	 * Font-size setting read in init() and written back to the "fontsize" config item when the
	 * user leaves.
	 */
	private int size;

	public final static int FIRST_FRONT = 18;
	public final static int SECOND_FRONT = 19;
	public final static int THIRD_FRONT = 20;
	/**
	 * Indexes 0, 1 and 2 map to 18, 19 and 20, the same mapping setSize applies.
	 */
	private int[] sizes = { FIRST_FRONT, SECOND_FRONT, THIRD_FRONT };
	private int current_num = 0;

	/**
	 * Both flags are checked and then cleared on every onResume, so one successful share is
	 * credited at most once.
	 */
	private boolean issendweixin = false;
	private boolean issendweixinfriend = false;

	private String current_imgSrc, current_content;

	private ImageButton menu1, menu2, menu3, menu4;
	private IWXAPI api;
	private String nid;
	private String sectionid;
	private int location;
	Map addparam = new HashMap();
	/**
	 * Formats the prize time for the {article-time} placeholder.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public Map current_comment;
	/**
	 * Overwritten for each comment, so after a load it holds the id of the last comment in list
	 * order.
	 */
	public String lastCommentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);

		this.setContentView(R.layout.lottery_content);

		MainService.addActivity(this);

		api = WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false);
		bundle = this.getIntent().getExtras();

		// 在应用程序的Application中或首个启动的Activity注册
		api.registerApp(CommonParam.weixinAPP_ID);

		dbservice = new DBService(this);

		// Creates the progress dialog before any code path that shows it.
		initPopupWindow();

		this.init();

		TextView tvtitle = (TextView) this.findViewById(R.id.tvItemTitle);
		tvtitle.setText("抽奖");

		currentContentDto = (LotteryContentDto) this.getIntent()
				.getSerializableExtra("content");

		if (this.currentContentDto == null) {
			// The timeout toast goes through a Handler, so it is still queued on the main looper
			// after finish().
			this.finish();
			showNodataInfoHandler.sendEmptyMessage(0);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			final float density = dm.density;
			maxwidth = (int) (screenWidth / density) - 30;
			maxhight = (int) (screenHeight / density);

			// Posting defers the WebView setup to a later pass of the main message loop instead of
			// running it inside onCreate.
			setContent.sendEmptyMessage(0);
		}

	}

	@Override
	public void onBackPressed() {
		// As task root, back first opens MainTabActivity, so leaving does not close the app.
		if (super.isTaskRoot()) {
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		// Back only leaves this screen when the progress dialog exists and is not showing.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.hiddenPic = NetUtil.isHiddenPic(this, this.dbservice);

		// 统计
		MobclickAgent.onResume(this);

		// Dismisses a dialog left open by a share or by opening the image viewer.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		if (this.issendweixin && WXEntryActivity.isOperSucess)
			SendCredits(2);

		if (this.issendweixinfriend && WXEntryActivity.isOperSucess)
			SendCredits(3);

		this.issendweixin = false;
		this.issendweixinfriend = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void init() {
		// parseInt throws if the stored value is null or not a number.
		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
	}

	@Override
	public void refresh(Object... param) {

	}

	private Dialog mProgressDialog;

	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}

	// 菜单
	public void OnClickMenu(View view) {
		if (view == menu1) {
			comments();
		} else if (view == menu2) {
			collection();
		} else if (view == menu3) {
			FontSize();
		} else if (view == menu4) {
			full();
		}
	}

	private void comments() {
		// Without a stored username, the login prompt is shown instead of sending.
		if (this.dbservice.getConfigItem("username") == null
				|| this.dbservice.getConfigItem("username").equals("")) {
			this.userLogin("评论");
		} else
			forwardData();

	}

	public void loadComments(final CustomWebView webView,
			final ContentDto contentDto) {
		// 如果己下载则不再下载
		if ("1" == webView.getTag(R.id.isloadcomments)) {
			return;
		}

		new Thread() {
			public void run() {
				if (firstComments_flag) {
					firstComments_flag = false;
				}
				loadCommentsData(webView, contentDto);
				webView.setTag(R.id.isloadcomments, "1");
			}
		}.start();

	}

	// 转义 JS 单引号字符串中的特殊字符
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again; e.g. O'Neil plus a newline becomes O\'Neil\n.
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private void loadCommentsData(CustomWebView webView,
			final ContentDto contentDto) {
		try {
			// Runs on the worker thread started by loadComments and calls the page's wait() before
			// the network request.
			webView.loadUrl("javascript:wait()");

			Map dataMap = new HashMap();
			dataMap.put("action", "getcomment");
			dataMap.put("articleid", contentDto.getId());
			final List<CommentDataDto> list = DataService
					.getCommentMsgList(dataMap);

			if (null != list && 0 != list.size()) {
				Iterator<CommentDataDto> it = list.iterator();
				CommentDataDto dto;
				String name, img, date, content, uid, js;
				while (it.hasNext()) {
					dto = it.next();
					name = dto.getUserName();
					uid = dto.getUserId();
					// start加载头像
					if (hiddenPic) {
						img = "file:///android_asset/noavatarl.gif";
					} else {
						img = "http://member.example/avatar.php?uid="
								+ uid + "&size=middle";
					}

					// end加载头像

					date = DataFormatUtil.getTimeGap(dto.getDateTime(),
							new Date());
					content = dto.getContent();
					// Each comment becomes one addraw call; name and content pass through
					// escapeJs.
					js = "javascript:addraw('" + escapeJs(name) + "','" + img + "','"
							+ date + "','" + escapeJs(content) + "')";
					this.lastCommentId = dto.getCommentId();

					webView.loadUrl(js);

					// Decided from the whole list size and repeated for every comment; e.g. with 9
					// comments hiddenmore() runs nine times.
					if (list.size() < 10) {
						webView.loadUrl("javascript:hiddenmore()");
					} else {
						webView.loadUrl("javascript:showmore()");
					}
				}
			} else {
				// A null or empty list calls the page's addtitle() instead of adding rows.
				String title = "javascript:addtitle()";

				webView.loadUrl(title);
			}
			this.loadingEnd = true;
		} catch (Throwable t) {
			this.loadingEnd = true;
			// On any failure the timeout toast is posted, because this runs off the main thread.
			showNodataInfoHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Type 1 sends "newscomment", 2 "shareweixin" and 3 "sharefriend"; any other type sends no
	 * action. Nothing is sent unless a uid is stored.
	 */
	public void SendCredits(final int type) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// 联网获取数据
				Map dataMap;
				if (dbservice.getConfigItem("uid") != null) {
					dataMap = new HashMap();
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

					final CreditsDto dto = ForumService.getInstance()
							.sendCredits(dataMap);

					Message msg = new Message();
					// The type is stamped on the result so sendCreditsHandler can tell which
					// request it answers.
					dto.setType(type);
					msg.obj = dto;

					// Hands the result to the main thread, which builds the toast.
					sendCreditsHandler.sendMessage(msg);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute((Void) null);
	}

	// 收藏
	private void collection() {
	}

	private void FontSize() {
	}

	/**
	 * Index 0 to 2 sets 18, 19 or 20; any other index leaves the font size unchanged.
	 */
	private void setSize(CustomWebView content, int size) {
		switch (size) {
		case 0:
			content.getSettings().setDefaultFontSize(FIRST_FRONT);
			break;
		case 1:
			content.getSettings().setDefaultFontSize(SECOND_FRONT);
			break;
		case 2:
			content.getSettings().setDefaultFontSize(THIRD_FRONT);
			break;
		}
	}

	private void setBrowserSize(int size) {

	}

	private void full() {
		int v = window.getAttributes().flags;
		// Compares the whole flags value with two fixed values; when it equals neither, the menu
		// is hidden and fullscreen is set, otherwise fullscreen is cancelled and the menu is
		// shown.
		if ((v != 66816) && (v != 134284544)) {
			menu.setVisibility(View.GONE);

			this.setFullScreen();
		} else {
			this.cancelFullScreen();
			menu.setVisibility(View.VISIBLE);
		}
	}

	// 设置全屏
	public static void setFullScreen() {
		titleBar.setVisibility(View.GONE);
		// setFlags(value, mask) replaces only the masked bits, so this sets FLAG_FULLSCREEN and
		// leaves other flags alone.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// 取消全屏
	public static void cancelFullScreen() {
		titleBar.setVisibility(View.VISIBLE);
		// The mask is FLAG_FULLSCREEN and the value holds no fullscreen bit, so fullscreen is
		// cleared; FLAG_FORCE_NOT_FULLSCREEN lies outside the mask and is not set.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void userLogin(final String where) {
	}

	public void forwardData() {
		// Same login check as comments(); returns silently when no username is stored.
		if (dbservice.getConfigItem("username") == null
				|| dbservice.getConfigItem("username").equals(""))
			return;

		usersendData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 0 returning result 2 continues the send.
		if (requestCode == 0) {
			if (resultCode == 2) {
				usersendData();
			}
		}

	}

	public void usersendData() {
	}

	public void onclickBack(View target) {
		this.firstComments_flag = true;
		// Saves the font size before leaving, as the back key path in onKeyUp also does.
		dbservice.modifyConfigItem("fontsize", String.valueOf(size));

		if (super.isTaskRoot()) {

			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}

		// Calls the superclass directly, so this path leaves even while the progress dialog is
		// showing.
		super.onBackPressed();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the menu, and menu_flag records whether it is shown.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && !menu_flag) {
			menu.setVisibility(View.VISIBLE);
			menu_flag = true;

			this.overridePendingTransition(R.anim.fade, R.anim.hold);
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && menu_flag) {
			menu.setVisibility(View.GONE);

			menu_flag = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			firstComments_flag = true;
			dbservice.modifyConfigItem("fontsize", String.valueOf(size));
		}

		return super.onKeyUp(keyCode, event);
	}

	/** The page's "javatojs": only the calls that lottery_article.html makes, so that a prize's own script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void setImgSrc(String image, String[] images) {
			LotteryContentActivity.this.setImgSrc(image, images);
		}

		@JavascriptInterface
		public void getImg(String img) {
			LotteryContentActivity.this.getImg(img);
		}

		@JavascriptInterface
		public void getContent(String content) {
			LotteryContentActivity.this.getContent(content);
		}
	}

	/**
	 * Called from page script through the bridge; the dialog shown here is dismissed in onResume
	 * when the viewer returns.
	 */
	public void setImgSrc(final String image, final String[] images) {

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread() {
			public void run() {

				// e.g. image "b.jpg" in [a.jpg, b.jpg] gives id 1, so the viewer opens on the
				// second picture.
				int id = getImgId(image, images);
				String title = currentContentDto.getPname();

				Intent intent = new Intent(LotteryContentActivity.this,
						ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", images);
				bundle.putString("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}.start();

	}

	/**
	 * Returns the first case-insensitive match; an image not in the array gives 0.
	 */
	public int getImgId(String image, String[] images) {
		int id = 0;
		for (int i = 0; i < images.length; i++) {
			if (image.equalsIgnoreCase(images[i])) {
				id = i;
				break;
			}
		}
		return id;
	}

	public void getImg(String img) {
		// The string "0" means no image and clears current_imgSrc to null; any other value is
		// stored.
		if (!img.equalsIgnoreCase("0")) {
			current_imgSrc = img;
		} else {
			current_imgSrc = null;
		}

	}

	public void getContent(final String content) {
		current_content = content;
	}

	public void link() {
	}

	// 微信
	public void webshareweixin() {
	}

	public void shareweixin() {

	}

	public void webshareweixinfriends() {
		// Logs the share event, runs the share in the background and dismisses the dialog in
		// onPostExecute on the main thread.
		MobclickAgent.onEvent(this, "33webshareweixinfriends");
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				shareweixinfriends();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				return;
			}
		}.execute((Void) null);

	}

	public void shareweixinfriends() {
	}

	public void enterchannel(String data) {
	}

	public void more() {
	}

	private final Handler noWeixinInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Shown on the main thread by posting to this Handler.
			Toast.makeText(LotteryContentActivity.this, "请升级至最新版本微信！", Toast.LENGTH_SHORT)
					.show();

			return;
		}
	};

	/**
	 * 设置正文内容
	 */
	private final Handler setContent = new Handler() {
		public void handleMessage(Message msg) {
			WebView net_webview = (WebView) findViewById(R.id.webView);
			net_webview.setWebChromeClient(new WebChromeClient());
			net_webview.setClickable(true);
			net_webview.setLongClickable(true);

			net_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
			net_webview.setBackgroundColor(Color.parseColor("#f4f4f4"));
			net_webview.getSettings().setBuiltInZoomControls(false);
			net_webview.getSettings().setAllowFileAccess(true);
			// JavaScript must be on for the page functions and for the javatojs bridge.
			net_webview.getSettings().setJavaScriptEnabled(true);
			net_webview.getSettings().setPluginsEnabled(false);
			net_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
			net_webview.getSettings().setDefaultTextEncodingName("UTF-8");
			net_webview.getSettings().setBlockNetworkImage(false); // 允许加载网络图片
			net_webview.getSettings().setBlockNetworkLoads(false); // 允许加载网络资源
			// The name "javatojs" is what the page script calls; only the three JavaToJs methods
			// are exposed.
			net_webview.addJavascriptInterface(new JavaToJs(),
					"javatojs");
			net_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			// 长按不弹出框
			net_webview.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});
			net_webview.setWebViewClient(new WebViewClient() {
				// Every navigation is handed to an external ACTION_VIEW intent, and returning true
				// keeps the WebView on the prize page.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);

					return true;
				}

			});

			net_webview.setTag(currentContentDto);

			// 加载
			String text = DataFormatUtil.getInstance().getFromAssets(
					LotteryContentActivity.this, "lottery_article.html");

			text = text.replace("{article-title}",
					currentContentDto.getPname());

			String linkstr = "来源 ：" + currentContentDto.getSupplier();
			text = text.replace("{article-linksource}", linkstr);
			// getTime holds seconds and is multiplied by 1000 to get the milliseconds Date
			// expects; a non-numeric value makes Long.valueOf throw.
			text = text.replace(
					"{article-time}",
					sdf.format(new Date(Long.valueOf(
							currentContentDto.getTime()).longValue() * 1000)));
			text = text.replace("{font-size}", "10");
			text = text.replace("{day-night}", "15");
			text = text.replace("{id}", currentContentDto.getPid());
			text = text.replace("{title}", currentContentDto.getPname());
			text = text.replace("{maxwidth}", maxwidth + "");

			// Both branches set _hiddenLink to true; only the body differs, with image tags run
			// through StringUtil.replaceImgTag when pictures are hidden.
			if (hiddenPic) {
				text = text.replace("_hiddenLink", "true");
				text = text.replace("{article-content}",
						StringUtil.replaceImgTag(currentContentDto.getBody()));
			} else {
				text = text.replace("_hiddenLink", "true");
				text = text.replace("{article-content}",
						currentContentDto.getBody());
			}
			// The filled template loads with an about:blank base URL, so it is not fetched from
			// the network.
			net_webview.loadDataWithBaseURL("about:blank", text, "text/html",
					"UTF-8", null);
		}
	};

	/**
	 * Posted to from onCreate and from worker threads, so the toast is always made on the main
	 * thread.
	 */
	private final Handler showNodataInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Toast.makeText(LotteryContentActivity.this, "请求超时 网络不给力哦", Toast.LENGTH_SHORT)
					.show();

			return;
		}
	};
	Handler sendCreditsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto) msg.obj;
			// Success needs errorid 1 and isUpdatecredit; each non-zero credit is appended, e.g.
			// extcredits2 "5" and extcredits4 "0" add only "  津币增加   +5". parseInt throws on a
			// non-numeric value.
			if (dto.getErrorid() == 1 && dto.isUpdatecredit()) {
				String infoDesc = dto.getRulename() + "成功";
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc = infoDesc + "  津币增加   +" + dto.getExtcredits2();
				}
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc = infoDesc + "  成长增加   +" + dto.getExtcredits4();
				}
				LayoutInflater inflate = getLayoutInflater();
				View rootView = inflate
						.inflate(R.layout.credit_toast, null);
				Toast toast = new Toast(LotteryContentActivity.this
						.getApplicationContext());
				toast.setView(rootView);
				TextView tv = (TextView) rootView
						.findViewById(R.id.TextViewInfo);
				tv.setText(infoDesc);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else if (dto.getType() == 0) {
				Toast.makeText(LotteryContentActivity.this
						.getApplicationContext(), "评论成功", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message dismisses the progress dialog if it is showing.
			if (null != mProgressDialog && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	};

	// 微信分享回调
	IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler() {

		@Override
		public void onReq(BaseReq arg0) {

		}

		@Override
		public void onResp(BaseResp arg0) {

		}

	};
}
