/*
 * Hosts an in-app browser. onCreate reads the intent extras (URL, title, section id and flags that
 * hide the menu, the subscribe button or the guide overlay), sets up a CustomWebView in init and
 * loads the URL. Page script calls back through the javatojs bridge to open registration, avatar
 * editing or a Weibo sign-in, or to show a guide image. The window and some views are kept in
 * static fields for the static full-screen helpers. After sign-in the token is stored, and a
 * credit request runs in the background and reports back through a handler.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.dto.weibo.Status;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.view.forum.EditMyInfoActivity;
import com.sellalio.view.forum.MyInfoActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebBrowserActivity extends Activity implements IBaseActivity {
	private DBService dbservice = null;
	private String sectionId;
	private ImageView browserback, browserforward, browserflush, browserbrowser;
	/**
	 * Static and shared by every instance, so it points at whichever browser last ran init or
	 * onResume.
	 */
	public static CustomWebView webView;
	/**
	 * Tracks whether progress has reached 100; the refresh button stops loading while this is
	 * false and reloads while it is true.
	 */
	private boolean loadfinish = false;
	public static Window window;
	private ProgressBar progressBar;
	public static LinearLayout layout_menu;
	public static FrameLayout titleBar;
	private String _type;
	private String _imagePic;
	private String _publicName;
	private String _hiddenmask;
	private String _hiddenmenu;
	/**
	 * Set true by a hiddenmenu extra and never reset in this class, so it stays true for later
	 * browsers.
	 */
	public static boolean hiddenmenu = false;
	private RelativeLayout masklayout;
	private ImageView maskimg;
	
	/**
	 * Created with the activity and handles messages on the UI thread; it shows the mask layout,
	 * then gives maskimg the drawable for what 0 or what 1.
	 */
	Handler showpic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			findViewById(R.id.masklayout).setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				maskimg.setBackgroundResource(R.drawable.qiandao_pic);
			}
			if (msg.what == 1) {
				maskimg.setBackgroundResource(R.drawable.fenxiang_pic);
			}
			maskimg.setVisibility(View.VISIBLE);
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MainService.addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.webbrowser);

		// An absent or empty section id becomes "0", which later means there is no channel to
		// subscribe to.
		sectionId = getIntent().getStringExtra("sectionid");

		if (sectionId == null || sectionId.equals("")) {
            	sectionId = "0";
        }

		_publicName = getIntent().getStringExtra("publicName");
		_imagePic = getIntent().getStringExtra("imagePic");
		_type = getIntent().getStringExtra("type");
		_hiddenmask = getIntent().getStringExtra("hiddenmask");
		_hiddenmenu = getIntent().getStringExtra("hiddenmenu");
		// init must run before the steps below, because they use the dbservice, layout_menu,
		// webView and maskimg values it assigns.
		init();

		boolean isHiddenAdd = false;
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		// Only "true" in any letter case hides the subscribe button; the other flags below are
		// compared case-sensitively.
		if (hiddenadd != null&&hiddenadd.toLowerCase().equals("true")) {
			isHiddenAdd = true;
		}
		
		if (!sectionId.equals("0")&&!isHiddenAdd) {
			// The subscribe button is shown only when dbservice.hasMapItem finds no entry for this
			// section.
			boolean hasItem = dbservice.hasMapItem(sectionId);
			if (!hasItem) {
				Button btn_add = (Button) findViewById(R.id.add);
				btn_add.setVisibility(Button.VISIBLE);
			}
		} 
		
		if(_hiddenmenu != null&&_hiddenmenu.equals("true")){
			hiddenmenu = true;
			layout_menu.setVisibility(View.GONE);
			// With the menu bar gone, the web view's bottom margin drops to 0 so it fills the
			// freed space.
			RelativeLayout.LayoutParams param  = (android.widget.RelativeLayout.LayoutParams) webView.getLayoutParams();
			param.bottomMargin = 0;
			webView.setLayoutParams(param);
		}
		
		// The guide overlay stays visible on the first visit only: an unset mask_webbrowser item
		// is stored as true and the layout default shows; on later visits the overlay is hidden.
		if(dbservice.getConfigItem("mask_webbrowser")==null
				||dbservice.getConfigItem("mask_webbrowser").equals("")){
			//显示指示页面
			dbservice.addConfigItem("mask_webbrowser", "true");
		}else{
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		
		// The hiddenmask extra hides the overlay even on a first visit, though the config item was
		// already stored above.
		if(_hiddenmask != null&&_hiddenmask.equals("true")){
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		
		// The dialog must exist before the Weibo callback tries to dismiss it.
		this.initPopupWindow();
		
		String url = getIntent().getStringExtra("URL");
		// Loading starts after init has installed the clients and the bridge, so the first page
		// already has JavaScript and javatojs.
		webView.loadUrl(url);
	}

	/**
	 * Builds a cancelable dialog with the progress layout; nothing here shows it, and forwardWeiBo
	 * only dismisses it if it is showing.
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.progress);
        mProgressDialog.setCancelable(true);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The static fields are cleared only if they still belong to this instance, so a newer
		// browser that has since resumed keeps its references. The activity_flag value 3 set in
		// init goes back to 1.
		if (window == getWindow()) {
			if (CustomWebView.activity_flag == 3)
				CustomWebView.activity_flag = 1;
			webView = null;
			layout_menu = null;
			titleBar = null;
			window = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The static references are taken back on every resume, so with several browsers stacked
		// the static helpers act on the visible one.
		window = getWindow();
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		webView = (CustomWebView) findViewById(R.id.tvItemContent);
	}

	public void onclickBack(View target) {
		// When this browser is the only activity in its task, the main tab screen is started first
		// so back does not leave the app.
		if (super.isTaskRoot()) {
			Intent it = new Intent(WebBrowserActivity.this,
					MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		// Hardware back walks the page history first and leaves the screen only when there is
		// none.
		if(webView != null && webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	public void hiddenmask(View target){
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	public void OnClickMenu(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.browserback:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Toast.makeText(getApplicationContext(), "亲，无法继续后退了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.browserforward:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				Toast.makeText(getApplicationContext(), "亲，无法继续前进了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.browserflush:
			// The refresh button also works as stop: while loading it stops and restores the
			// refresh icon, and once loaded it reloads.
			if (loadfinish == false) {
				browserflush.setImageResource(R.drawable.browser_flush);
				webView.stopLoading();
			} else {
				webView.reload();
			}
			break;
		case R.id.browserbrowser:
			// Hands the current page to an external app through ACTION_VIEW; a null or empty URL
			// does nothing.
			String url = webView.getUrl();
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null)
			titleView.setText(_publicName);

		window = this.getWindow();

		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);

		dbservice = new DBService(this);
		maskimg = (ImageView) findViewById(R.id.maskimg);
		masklayout = (RelativeLayout) findViewById(R.id.masklayout);
		browserback = (ImageView) findViewById(R.id.browserback);

		browserforward = (ImageView) findViewById(R.id.browserforward);

		browserflush = (ImageView) findViewById(R.id.browserflush);

		browserbrowser = (ImageView) findViewById(R.id.browserbrowser);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (CustomWebView) findViewById(R.id.tvItemContent);
		// Flag 3 is set while this browser is set up; onDestroy puts it back to 1.
		CustomWebView.activity_flag = 3;
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page script sees only the JavaToJs methods, under the name javatojs.
		webView.addJavascriptInterface(new JavaToJs(), "javatojs");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(false);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings()       
        .setJavaScriptCanOpenWindowsAutomatically(true);
		// Returning true after loading the URL here keeps every link inside this web view instead
		// of an external browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Below 100 the bar shows progress and the button shows the stop icon; at 100 the
				// bar hides, resets to 0, and loadfinish becomes true.
				if (progress != 100) {
					loadfinish = false;
					browserflush.setImageResource(R.drawable.browser_stopflush);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				} else {
					loadfinish = true;
					browserflush.setImageResource(R.drawable.browser_flush);
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
			}
		});

	}

	/**
	 * Subscribes to the current section by copying its channel row into the map table with the
	 * next order number, so a current maximum of 4 gives 5. The add button is hidden even when no
	 * channel row is found.
	 */
	public void onMyChannelClick(View target) {
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionId);
		int number = dbservice.selectMapItemNumber() + 1;//获取最大的序号
		if (channelselect != null) {
			dbservice.insertMapItem(channelselect.getSectionId(),
					channelselect.getType(), channelselect.getImgPic(),
					channelselect.getName(), channelselect.getUrl(), number);

			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		}
		Button btn_add = (Button) findViewById(R.id.add);
		btn_add.setVisibility(Button.GONE);
	}
	
	
	/**
	 * Uses the static webView, titleBar and window, so a browser must be live. It removes the
	 * bottom margin, hides the title bar and sets the fullscreen window flag.
	 */
	public static void setFullScreen(){
		RelativeLayout.LayoutParams param  = (android.widget.RelativeLayout.LayoutParams) webView.getLayoutParams();
		param.bottomMargin = 0;
		webView.setLayoutParams(param);
		WebBrowserActivity.titleBar.setVisibility(View.GONE);
		WebBrowserActivity.window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static void cancelFullScreen(){
		RelativeLayout.LayoutParams param  = (android.widget.RelativeLayout.LayoutParams) webView.getLayoutParams();
		// Puts back a 50-pixel bottom margin for the menu bar. Passing the fullscreen flag as the
		// mask with a value that lacks it clears fullscreen.
		param.bottomMargin = 50;
		webView.setLayoutParams(param);
		WebBrowserActivity.titleBar.setVisibility(View.VISIBLE);
		WebBrowserActivity.window
				.setFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	/**
	 * 实现对本页面所需资源的文件下载
	 * */
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * Nothing is downloaded here; the URL goes to an external viewer through ACTION_VIEW.
		 */
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void refresh(Object... param) {

	}
	
	/** The page's "javatojs": only the calls the web page makes, so that its script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void register() {
			WebBrowserActivity.this.register();
		}
		
		@JavascriptInterface
		public void setuserface() {
			WebBrowserActivity.this.setuserface();
		}
		
		/** The page calls on the bridge's thread; the sign-in opens its dialog on the UI thread. */
		@JavascriptInterface
		public void setSinaWeiBo() {
			runOnUiThread(new Runnable() {
				public void run() {
					WebBrowserActivity.this.setSinaWeiBo();
				}
			});
		}
		
		@JavascriptInterface
		public void qiandao() {
			// This and the three share calls only post to showpic, so the view changes run on the
			// UI thread.
			WebBrowserActivity.this.qiandao();
		}
		
		@JavascriptInterface
		public void shareweixin() {
			WebBrowserActivity.this.shareweixin();
		}
		
		@JavascriptInterface
		public void shareweixinfriends() {
			WebBrowserActivity.this.shareweixinfriends();
		}
		
		@JavascriptInterface
		public void sharesinaweibo() {
			WebBrowserActivity.this.sharesinaweibo();
		}
	}
	
	public void register() {
		Intent it = new Intent(this, RegisterActivity.class);
		startActivity(it);
	}

	public void setuserface() {
		// Avatar editing needs a stored uid; the user's info is read from the local database and
		// passed as the dto extra.
		String uid = dbservice.getConfigItem("uid");
		if (uid != null && !uid.equals("")) {
			UserInfoDto dto = MyInfoActivity.getUserInfoFromDB(uid, dbservice);

			Intent intent = new Intent(this, EditMyInfoActivity.class);
			intent.putExtra("dto", dto);
			startActivity(intent);
		} else {
			Toast.makeText(this, "请您先注册 登陆后,在使用设置头像功能", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	public void setSinaWeiBo(){
		weiBoAuthorize();
	}
	
	/**
	 * 显示活动页面
	 * */
	public void qiandao(){
		// Message 0 selects the first guide drawable; the three share methods all send 1.
		showpic.sendEmptyMessage(0);
	}
	
	/**
	 * 显示活动页面
	 * */
	public void shareweixin(){
		showpic.sendEmptyMessage(1);
	}
	
	public void shareweixinfriends() {
		showpic.sendEmptyMessage(1);
	}
	
	public void sharesinaweibo(){
		showpic.sendEmptyMessage(1);
	}
	
	public void weiBoAuthorize() {
		// Sets up the shared Weibo instance from CommonParam values and opens its authorization
		// dialog; AuthDialogListener gets the result.
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CommonParam.weiboSource,
				CommonParam.weiboToken);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(this, new AuthDialogListener());
	}
	
	Handler sendCreditsHandler = new Handler() {
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto) msg.obj;
			// The credit toast needs errorid 1 and updatecredit. Each amount is added only when it
			// parses to a non-zero number, so extcredits2 "5" and extcredits4 "0" add only the
			// first line. Any other result shows a plain success toast.
			if (dto.getErrorid() == 1 && dto.isUpdatecredit()) {

				String infoDesc = dto.getRulename() + "成功";
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc += "  津币增加   +" + dto.getExtcredits2();
				}
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc += "  成长增加   +" + dto.getExtcredits4();
				}

				View layout = getLayoutInflater().inflate(R.layout.credit_toast,
						null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);

				TextView tv = (TextView) layout.findViewById(R.id.TextViewInfo);
				tv.setText(infoDesc);

				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}else{
				Toast.makeText(getApplicationContext(), "授权微博成功", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void sendCredits() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread; without a stored uid no request is made and no toast
				// appears. The result goes to sendCreditsHandler, which shows it on the UI thread.
				if (dbservice.getConfigItem("uid") != null) {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("action", "authweibo");
					dataMap.put("uid", dbservice.getConfigItem("uid"));
					dataMap.put("mac", MACUtil.getLocalMacAddress(WebBrowserActivity.this.getApplicationContext(), dbservice));
					 CreditsDto dto = ForumService.getInstance().sendCredits(
							dataMap);
					 Message msg=new Message();
					 msg.obj = dto;
					 sendCreditsHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute();
	}
	
	private Dialog mProgressDialog;
	/**
	 * 
	 * Oauth鉴权回调
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			try {
				// Pauses the callback for one second before the credit request starts and the
				// token is stored.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			sendCredits();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// 将access_token和过期时间 存入数据库
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);
			// The stored token is also installed on the shared Weibo instance, with
			// CommonParam.weiboToken as the second argument and the received expiry.
			AccessToken accessToken = new AccessToken(token,
					CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			try {
				// Forwarding runs only when both the sendweibo and comment config items are set;
				// any exception thrown there is ignored.
				if (dbservice.getConfigItem("sendweibo") != null
						&& dbservice.getConfigItem("comment") != null) {
					forwardWeiBo();
				}
			} catch (Exception e) {
			}
		}

		public void forwardWeiBo() {
			// Fetches the user's own timeline with an argument of 1; an empty or null result only
			// closes the progress dialog, and otherwise the list opens in the message screen.
			List<Status> statuslist = WeiBoService
					.getMyWeiBoTimeLine(getApplicationContext(), 1);
			if (statuslist == null || statuslist.size() == 0) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			} else {

				Intent it = new Intent(WebBrowserActivity.this,
						WeiBoSinaSelfMessageActivity.class);
				it.putExtra("publicName", "新浪微博");
				it.putExtra("dataList", (Serializable) statuslist);
				startActivity(it);
			}
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "无法连接微博授权，请检查服务器",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "微博授权出现异常，请稍后再试",
					Toast.LENGTH_LONG).show();

		}

	}

}
