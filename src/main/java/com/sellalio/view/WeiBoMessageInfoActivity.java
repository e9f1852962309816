/*
 * Shows one Weibo post taken from the "status" intent extra, the post it reposts if any, and its
 * comments. It also lets the user repost, comment, resize the text, go full screen, and open
 * images or the author's timeline. onCreate builds the views through init, then a worker thread
 * running run() reads the post and posts to two handlers: mHandler fills the post views and
 * loadComment queues a comment-page Task with MainService. Comment lists arrive through refresh,
 * which renders the first page into a WebView from the weibocomment.html asset and appends later
 * pages by calling its JavaScript functions; the page's more() call advances pageNum. The font
 * index, mask state and access token persist as DBService config items, and the window, menu and
 * title bar sit in static fields so the static full-screen helpers can reach them.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.weibo.Comments;
import com.sellalio.dto.weibo.Status;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.util.StringUtil;
import com.sellalio.util.WeiBoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WeiBoMessageInfoActivity extends Activity implements IBaseActivity, Runnable {

	// 程序依赖的组件
	private ImageView maskimg;
	/**
	 * WebView that renders the comment list; loadCommentsData configures it again for every
	 * first-page load.
	 */
	private WebView tvItemComment;
	private Button shareButton;
	private ImageView tweet_profile_preview, tweet_upload_pic,tweet_upload_pic2;
	private TextView time, tweet_profile_name, tweet_via, tweet_message, tweet_oriTxt, reports_comments_count;
	private LinearLayout tweetstatusview;
	private ImageButton commentMenu = null;
	private ImageButton textMenu = null;
	private ImageButton fullSizeMenu = null;
	private static FrameLayout titleBar;
	/**
	 * Tracks whether the bottom menu is shown, so the menu key can toggle it in onKeyUp.
	 */
	private boolean menu_flag = false;
	/**
	 * Comment page to request next; onResume resets it to 1 and more() raises it.
	 */
	private int pageNum = 1;
	/**
	 * Static so setFullScreen and cancelFullScreen can reach them; set in init and onResume, and
	 * cleared in onDestroy only by the instance that owns the window.
	 */
	public static RelativeLayout menu;
	public static Window window;
	/**
	 * Text sizes for index 0, 1 and 2, the same values both setFontSize methods apply.
	 */
	private int[] sizes = { 18, 19, 20 };
	/**
	 * Index into sizes, not a text size; read from the fontsize config item and written back on
	 * back navigation.
	 */
	private int size;
	/**
	 * Double-tap state for dispatchTouchEvent: presses counted in the current pair and the time of
	 * each in milliseconds.
	 */
	private int count = 0;
	private long firstClick = 0;
	private long secondClick = 0;

	/**
	 * The post on screen, read from the intent in run(); tweetstatus is the post it reposts, or
	 * null.
	 */
	private Status status;
	private Status tweetstatus;
	private DBService dbservice = null;
	private String dateTime = null;
	/**
	 * When true, post images show a placeholder drawable instead of downloading; re-read from
	 * NetUtil on create, resume and each refresh.
	 */
	private boolean isHiddenPic = false;
	/**
	 * Built in initPopupWindow and shown around background work; onBackPressed ignores back while
	 * it shows.
	 */
	private Dialog mProgressDialog;
	
	/**
	 * Operation codes that refresh reads from param[0].
	 */
	public static final int REFRESH_COMMENT = 1;
	public static final int ADDMORE_COMMENT = 2;
	public static final int FIRST_FRONT = 18;
	public static final int SECOND_FRONT = 19;
	public static final int THIRD_FRONT = 20;

	private ImageDownloader imageDownloader;
	private String _publicName;
	

	/**
	 * 页面第一次初始化的时候进行的操作,进行一些参数的设置和初始化等操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, so it comes before the
		// layout setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MainService.addActivity(this);
		MobclickAgent.onError(this);
		dateTime = DataFormatUtil.getInstance().getDate(new Date());
		imageDownloader = new ImageDownloader(getApplicationContext());
		setContentView(R.layout.weibodetail);
		dbservice = new DBService(this);
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		init();
		initPopupWindow();
		// run() loads the post off the UI thread and hands rendering back through the two
		// handlers.
		Thread statusT = new Thread(this);
		statusT.start();
		// The overlay mask stays visible only while mask_weibo has never been stored; storing
		// "true" here makes later visits hide it.
		if (dbservice.getConfigItem("mask_weibo") == null || dbservice.getConfigItem("mask_weibo").equals("")) {
			dbservice.addConfigItem("mask_weibo", "true");
		} else {
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the author's profile. Without a stored token and expiry it starts authorization
	 * instead. Otherwise it fetches the author's timeline in the background and, when at least one
	 * post comes back, passes the first post's user, the public name and the whole list to
	 * WeiBoUserInfoActivity. An empty or null timeline only dismisses the dialog.
	 */
	public void onShowUserInfo(View target) {
		String access_token = dbservice.getConfigItem("access_token");
		String expires_in = dbservice.getConfigItem("expires_in");
		if (access_token == null || expires_in == null) {
			weiBoAuthorize();
		} else {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					List<com.sellalio.dto.weibo.Status> list = WeiBoService.getWeiBoTimeLine(getApplicationContext(), String.valueOf(status
							.getUser().getId()), 0);
					if (list == null || list.size() == 0) {
					} else {
						Intent intent = new Intent(WeiBoMessageInfoActivity.this, WeiBoUserInfoActivity.class);
						intent.putExtra("user", list.get(0).getUser());
						intent.putExtra("publicName", _publicName);
						intent.putExtra("userweibo", (Serializable) list);
						startActivity(intent);
					}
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
	}

	/**
	 * 当页面重新回复到焦点的时候进行的操作，加载网络的配置等
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		window = getWindow();
		menu = (RelativeLayout) findViewById(R.id.content_menu);
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		// status is set by the worker thread in run(); until then there is nothing to reload, and
		// run() requests the first page itself.
		if (status != null) {
			pageNum = 1;
			loadComment.sendEmptyMessage(0);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 当前的Activity不再显示的时候所进行的操作
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	 System.gc();
	}

	@Override
	protected void onDestroy() {
		// The static fields may already belong to a newer instance; clearing them only when they
		// still hold this window keeps that instance working.
		if (window == getWindow()) {
			window = null;
			menu = null;
			titleBar = null;
		}
		super.onDestroy();
	}

	/**
	 * 所有组件的初始化动作,包括变量的初始化，如果有需要绑定的事件，那么也在这里完成
	 */
	public void init() {
		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
		_publicName = getIntent().getStringExtra("publicName");
		TextView title = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			title.setText(_publicName);
		}
		window = getWindow();
		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
		maskimg = (ImageView) this.findViewById(R.id.maskimg);
		shareButton = (Button) this.findViewById(R.id.myshare);
		shareButton.setVisibility(View.VISIBLE);
		tweet_profile_preview = (ImageView) findViewById(R.id.tweet_profile_preview);
		tweet_profile_name = (TextView) findViewById(R.id.tweet_profile_name);
		tweet_message = (TextView) findViewById(R.id.tweet_message);
		tweet_message.setMovementMethod(LinkMovementMethod.getInstance());
		tweet_upload_pic = (ImageView) findViewById(R.id.tweet_upload_pic);
		tweet_oriTxt = (TextView) findViewById(R.id.tweet_oriTxt);
		tweet_oriTxt.setMovementMethod(LinkMovementMethod.getInstance());
		tweet_upload_pic2 = (ImageView) findViewById(R.id.tweet_upload_pic2);
		tweetstatusview = (LinearLayout) findViewById(R.id.src_text_block);
		tweet_via = (TextView) findViewById(R.id.tweet_via);
		time = (TextView) findViewById(R.id.time);
		reports_comments_count = (TextView) findViewById(R.id.reports_comments_count);
		tvItemComment = (WebView) findViewById(R.id.tvItemComment);
		findViewById(R.id.menu2).setVisibility(View.GONE);
		menu = (RelativeLayout) findViewById(R.id.content_menu);
		commentMenu = (ImageButton) findViewById(R.id.menu1);
		textMenu = (ImageButton) findViewById(R.id.menu3);
		fullSizeMenu = (ImageButton) findViewById(R.id.menu4);
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		// An index outside 0..2 throws on sizes[size] and is caught here, leaving the layout's own
		// text size.
		try {
			if (sizes[size] != tweet_message.getTextSize()) {
				setFontSize(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听返回事件，加载对话框显示时不允许返回
	 */
	@Override
	public void onBackPressed() {
		// Back is passed on only when the dialog exists and is hidden, so a pending load is not
		// abandoned with the back key.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	/*
	 * 监听按下menu事件
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom menu; the back key saves the current font index before
		// the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_MENU && !menu_flag) {
			menu.setVisibility(View.VISIBLE);
			menu_flag = true;
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU && menu_flag) {
				menu.setVisibility(View.GONE);
				menu_flag = false;
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dbservice.modifyConfigItem("fontsize", String.valueOf(size));
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void hiddenmask(View target) {
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	/**
	 * 处理全屏切换的操作，双击进行全屏，再双击恢复
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getActionIndex();
		// Each second press closes a pair and resets the counters. Presses at 1000 ms and 1200 ms
		// differ by 200 ms, under the 300 ms limit, so the flags are checked. Presses at 1000 and
		// 1500 ms reset with no effect, and the next press starts a new pair.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			count++;
			if (count == 1) {
				firstClick = System.currentTimeMillis();
			} else if (count == 2) {
				secondClick = System.currentTimeMillis();
				if (secondClick - firstClick < 300) {
					int v = window.getAttributes().flags;
					// full() is called only when the flags equal one of the two values it also
					// tests, so from here it takes its cancelFullScreen branch.
					if (v == 66816 || v == 134284544) {
						full();
					}
				}
				count = 0;
				firstClick = 0;
				secondClick = 0;
			}
		}
		// The event is passed on in every case, so double-tap detection never consumes taps meant
		// for the views.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 处理menu点击事件，切换组件显示
	 * 
	 * @param target
	 */
	public void OnClickMenu(View target) {
		int id = target.getId();
		switch (id) {
		// menu1 opens the share screen in comment mode with empty prefilled text.
		case R.id.menu1:
			Intent intent = new Intent(this, WeiBoMessageShareActivity.class);
			intent.putExtra("context", "");
			intent.putExtra("id", status.getId());
			intent.putExtra("type", "comment");
			startActivity(intent);
			break;
		case R.id.menu3:
			setFontSize();
			break;
		case R.id.menu4:
			full();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改视图中帖子正文的字体大小
	 */
	private void setFontSize() {
		// Cycles the index 0→1→2→0, and any index of 2 or more wraps to 0. From index 2 the next
		// tap gives size 18.
		if (size >= 2) {
			size = 0;
		} else {
			size++;
		}
		switch (size) {
		case 0:
			tweet_message.setTextSize(18);
			break;
		case 1:
			tweet_message.setTextSize(19);
			break;
		case 2:
			tweet_message.setTextSize(20);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a stored index without changing the size field, which this parameter shadows;
	 * indexes outside 0..2 leave the text untouched.
	 */
	private void setFontSize(int size) {
		switch (size) {
		case 0:
			tweet_message.setTextSize(18);
			break;
		case 1:
			tweet_message.setTextSize(19);
			break;
		case 2:
			tweet_message.setTextSize(20);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置是否启用全屏显示
	 */
	private void full() {
		// The whole flags word is compared exactly, so any other combination of flags counts as
		// not full screen; that branch hides the menu and enters full screen.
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
	 * The tag holds the original-size image URL set in refreshview or refeshtweestatus; the
	 * one-element array makes the viewer open at index 0.
	 */
	public void showweiboImage(View target) {
		String image=(String)target.getTag();
		String[] images=new String[]{image};
		setImgSrc(image,images);
	}
	
	/**
	 * Starts ImageViewShow with the image list and the position of image in it, found by getImgId;
	 * onPostExecute dismisses the progress dialog on the UI thread.
	 */
	public void setImgSrc(final String image,final String[] images) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String[] valid_images = images;
				int id = getImgId(image, valid_images);
				Intent intent = new Intent(WeiBoMessageInfoActivity.this, ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", valid_images);
				intent.putExtras(bundle);
				startActivity(intent);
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
	 * 后退操作，同时记住字体的大小
	 * 
	 * @param target
	 */
	public void onclickBack(View target) {
		dbservice.modifyConfigItem("fontsize", String.valueOf(size));
		super.onBackPressed();
	}

	/**
	 * 全屏显示
	 */
	public static void setFullScreen() {
		// Relies on the static titleBar and window set in init or onResume.
		titleBar.setVisibility(View.GONE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// 退出全屏显示
	public static void cancelFullScreen() {
		titleBar.setVisibility(View.VISIBLE);
		// Shows the title bar again and clears FLAG_FULLSCREEN through the mask argument.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 转发当前微博
	 * 
	 * @param target
	 */
	public void onMyChannelClick(View target) {
		// When this post is itself a repost, the text is prefilled with "// @name: text" of this
		// post so the chain is kept; a plain post starts empty.
		Intent intent = new Intent(this, WeiBoMessageShareActivity.class);
		intent.putExtra("id", status.getId());
		if (tweetstatus != null) {
			String shareData = "// @" + status.getUser().getName() + ": " + status.getText();
			intent.putExtra("context", shareData);
		} else {
			intent.putExtra("context", "");
		}
		intent.putExtra("type", "repost");
		startActivity(intent);
	}

	/**
	 * Runs on the UI thread through mHandler. createdAt is parsed as a long before formatting, and
	 * the author icon URL goes through WeiBoUtil.getString before download. Any exception is
	 * printed and leaves the views filled up to that point.
	 */
	public void refreshview() {
		try {
			tweet_profile_name.setText(status.getUser().getScreenName());
			tweet_profile_name.getPaint().setFakeBoldText(true);
			if (status.getCreatedAt() != null) {
				String date = PrettyDateFormat.format(Long.parseLong(status.getCreatedAt()), "## HH:mm", "yy-MM-dd a HH:mm");
				time.setText(date);
			}
			tweet_message.setText(status.getText().toString());
			// Replaces the raw text set just above with WeiBoUtil's formatted version.
			tweet_message.setText(WeiBoUtil.fomatString(status.getText()));
			String usericon = WeiBoUtil.getString(status.getUser().getProfileImageUrl().toString()).toString();
			imageDownloader.download(usericon, tweet_profile_preview);
			if (status.getBmiddle_pic() != null && !status.getBmiddle_pic().trim().equals("")) {
				tweet_upload_pic.setVisibility(View.VISIBLE);
				if (isHiddenPic) {
					tweet_upload_pic.setImageResource(R.drawable.weiboloading);
				} else {
					imageDownloader.download(status.getBmiddle_pic(), tweet_upload_pic);
				}
				// The tag carries the original-size image for showweiboImage, while the view shows
				// the medium image or the placeholder.
				tweet_upload_pic.setTag(status.getOriginal_pic());
			}
			tweet_via.setText("来自:" + StringUtil.html2Text(status.getSource()));
			reports_comments_count.setText("转发数:" + status.getReposts_count() + " | 评论数:" + status.getComments_count());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refeshtweestatus() {
		try {
			tweet_oriTxt.setText("@" + tweetstatus.getUser().getName() + ": " + tweetstatus.getText().toString());
			// Re-formats the combined "@name: text" string just set, so the mention prefix is
			// formatted together with the body.
			tweet_oriTxt.setText(WeiBoUtil.fomatString(tweet_oriTxt.getText()));
			if (tweetstatus.getBmiddle_pic() != null && !tweetstatus.getBmiddle_pic().trim().equals("")) {
				tweet_upload_pic2.setVisibility(View.VISIBLE);
				if (isHiddenPic) {
					tweet_upload_pic2.setImageResource(R.drawable.weiboloading);
				} else {
					imageDownloader.download(tweetstatus.getBmiddle_pic(),tweet_upload_pic2);
				}
				tweet_upload_pic2.setTag(tweetstatus.getOriginal_pic());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh(Object... param) {
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {
		case REFRESH_COMMENT:
			loadCommentsData(tvItemComment, (List<Comments>) obj);
			break;
		case ADDMORE_COMMENT:
			loadMoreCommentsData(tvItemComment, (List<Comments>) obj);
			break;
		}
	}

	/**
	 * Created during construction on the UI thread, so refreshview runs there even though run()
	 * posts from a worker thread; the repost block is shown only when tweetstatus exists.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshview();
			if (tweetstatus != null) {
				tweetstatusview.setVisibility(View.VISIBLE);
				refeshtweestatus();
			}
		}
	};

	/**
	 * 创建线程，加载微博内容
	 */
	public void run() {
		// status must be set before either message is sent, because both handlers read it.
		Intent data = getIntent();
		status = (Status) data.getExtras().getSerializable("status");
		tweetstatus = status.getRetweeted_status();
		loadComment.sendEmptyMessage(0);
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 转义字符串，使其可以安全地放入javascript单引号字符串中
	 */
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again. For example, it's becomes it\'s and a line break becomes \n. A null value
		// becomes the text "null".
		String text = String.valueOf(value);
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\r", "\\r")
				.replace("\n", "\\n");
	}

	/**
	 * 加载评论列表
	 * 
	 * @param webView
	 * @param lsdto
	 */
	private void loadCommentsData(WebView webView, List lsdto) {
		// Reloads the page from the asset and renders the first page of comments.
		// loadDataWithBaseURL loads asynchronously, so the addraw scripts are queued in
		// pendingScripts and run in onPageFinished, once the page's functions exist.
		webView.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setClickable(true);
		webView.setLongClickable(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundResource(R.drawable.drop_bg);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		// JavaToJs exposes only more() to the page as javatojs.
		webView.addJavascriptInterface(new JavaToJs(), "javatojs");
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		final List<String> pendingScripts = new ArrayList<String>();
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				for (String script : pendingScripts) {
					view.loadUrl(script);
				}
				// Clearing the queue keeps a later onPageFinished on this WebView from replaying
				// the same comments.
				pendingScripts.clear();
			}
			// Any link followed inside the page goes to an outside ACTION_VIEW activity, and
			// returning true keeps the WebView on the comment page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				return true;
			}
		});
		String file = DataFormatUtil.getInstance().getFromAssets(this, "weibocomment.html");
		webView.loadDataWithBaseURL(null, file, "text/html", "UTF-8", null);
		// An empty first page hides the WebView, though the asset still loads behind it.
		if (lsdto == null || lsdto.size() == 0) {
			webView.setVisibility(View.GONE);
		} else {
			String img = null;
			String date = null;
			String js = null;
			String content = null;
			String name = null;
			Iterator<Comments> it = lsdto.iterator();
			while (it.hasNext()) {
				Comments dto = it.next();
				name = dto.getUsr().getName();
				dto.getId();
				img = dto.getUsr().getProfileImageUrl();
				date = PrettyDateFormat.format(Long.parseLong(dto.getCreated_at()), "## HH:mm", "MM-dd HH:mm");
				content = dto.getText();
				js = "javascript:addraw('" + escapeJs(name) + "','" + escapeJs(img) + "','" + escapeJs(date) + "','"
						+ escapeJs(content) + "')";
				pendingScripts.add(js);
				// Fewer than 50 comments means no further page, so the more control is hidden, and
				// a full page of 50 shows it. The call is queued after every comment, so 20
				// comments queue 20 addraw and 20 hiddenmore scripts.
				if (lsdto.size() < 50) {
					pendingScripts.add("javascript:hiddenmore()");
				} else {
					pendingScripts.add("javascript:showmore()");
				}
			}
		}
	}

	// 加载更多评论
	private void loadMoreCommentsData(WebView webView, List lsdto) {
		// The page is already loaded here, so each script goes straight to loadUrl. wait() runs
		// first, and an empty page only hides the more control.
		webView.loadUrl("javascript:wait()");
		if (lsdto == null || lsdto.size() == 0) {
			webView.loadUrl("javascript:hiddenmore()");
		} else {
			String img = null;
			String date = null;
			String js = null;
			String content = null;
			String name = null;
			Iterator<Comments> it = lsdto.iterator();
			while (it.hasNext()) {
				Comments dto = it.next();
				name = dto.getUsr().getName();
				dto.getId();
				img = dto.getUsr().getProfileImageUrl();
				date = PrettyDateFormat.format(Long.parseLong(dto.getCreated_at()), "## HH:mm", "MM-dd HH:mm");
				content = dto.getText();
				js = "javascript:addraw('" + escapeJs(name) + "','" + escapeJs(img) + "','" + escapeJs(date) + "','"
						+ escapeJs(content) + "')";
				webView.loadUrl(js);
				if (lsdto.size() < 50) {
					webView.loadUrl("javascript:hiddenmore()");
				} else {
					webView.loadUrl("javascript:showmore()");
				}
			}
		}
	}
	/**
	 * what 0 requests the current page as WEIBO_COMMENTS and does nothing without a non-empty
	 * access token. what 1 requests it as WEIBO_ADD_COMMENTS with no token check. Both send the
	 * post id and pageNum to MainService as a Task.
	 */
	private Handler loadComment = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String access_token = dbservice.getConfigItem("access_token");
				if (access_token == null || access_token.equals("")) {
					return;
				}
				Map param = new HashMap();
				param.put("id", status.getId());
				param.put("page", pageNum);
				Task task = new Task(Task.WEIBO_COMMENTS, param);
				MainService.newTask(task);
			}
			if (msg.what == 1) {
				Map param = new HashMap();
				param.put("id", status.getId());
				param.put("page", pageNum);
				Task task = new Task(Task.WEIBO_ADD_COMMENTS, param);
				MainService.newTask(task);
			}
		}
	};

	/** The page's "javatojs": only the call that weibocomment.html makes (more), so that a comment's own script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void more() {
			WeiBoMessageInfoActivity.this.more();
		}
	}
	
	/**
	 * 翻页操作
	 */
	public void more() {
		// Called by the page through JavaToJs, off the UI thread; posting to loadComment moves the
		// request onto the handler's thread. Pages run 1, 2, 3 until onResume resets to 1.
		pageNum = pageNum + 1;
		loadComment.sendEmptyMessage(1);
	}

	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// With setCancelable(true) the back key dismisses the dialog itself.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Returns the first index whose entry matches image ignoring case, or 0 when none does, so an
	 * unknown image opens at the first entry.
	 */
	public int getImgId(String image, String[] imgSrc) {
		for (int id = 0; id < imgSrc.length; id++) {
			if (image.equalsIgnoreCase(imgSrc[id])) {
				return id;
			}
		}
		return 0;
	}
	
	/**
	 * 微博授权
	 */
	public void weiBoAuthorize() {
		// Configures the shared Weibo instance with the app's consumer parameters and redirect URL
		// before authorize, which reports back through AuthDialogListener.
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CommonParam.weiboSource,CommonParam.weiboToken);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(this, new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Credits are requested first on a background task. The token and expiry are then
			// stored where onShowUserInfo looks for them and set on the Weibo singleton for later
			// calls.
			sendCredits();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);
			AccessToken accessToken = new AccessToken(token, CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			try {
				if (dbservice.getConfigItem("sendweibo") != null && dbservice.getConfigItem("comment") != null) {
					forwardWeiBo();
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "无法连接微博授权，请检查服务器", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel() {
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "微博授权出现异常，请稍后再试", Toast.LENGTH_LONG).show();
		}
		public void forwardWeiBo() {
			status.getUser();
		}
	}
	
	public void sendCredits() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs only when a uid config item exists; the result goes to sendCreditsHandler
				// so the toast is built on the UI thread.
				if(dbservice.getConfigItem("uid")!=null){
					Map dataMap = new HashMap();
					dataMap.put("action", "authweibo");
					dataMap.put("uid", dbservice.getConfigItem("uid"));
					dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
					CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
					Message msg = new Message();
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute(new Void[] { null });
	}
	
	Handler sendCreditsHandler = new Handler(){
		public void handleMessage(Message msg){
			CreditsDto dto=(CreditsDto)msg.obj;
			// A credit toast appears only when errorid is 1 and updatecredit is set. It names the
			// rule and appends each of the two amounts that parse to a non-zero number, so
			// extcredits2 "5" with extcredits4 "0" adds only the first. Otherwise a plain success
			// toast appears.
			if(dto.getErrorid()==1&&dto.isUpdatecredit()){
				String infoDesc=dto.getRulename()+"成功";
					if(Integer.parseInt(dto.getExtcredits2())!=0){
						infoDesc+="  津币增加   +"+dto.getExtcredits2()+"";
					}
					if(Integer.parseInt(dto.getExtcredits4())!=0){
						infoDesc+="  成长增加   +"+dto.getExtcredits4()+"";
					}
					View view = getLayoutInflater().inflate(R.layout.credit_toast, null);
					Toast toast = new Toast(getApplicationContext());
					toast.setView(view);
					TextView tv = (TextView) view.findViewById(R.id.TextViewInfo);  
					tv.setText(infoDesc);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
			}else{
				Toast.makeText(getApplicationContext(),"授权微博成功",Toast.LENGTH_SHORT).show();
			}
		}
	};
}
