/*
 * Hosts a CustomWebView page in a browser-style screen with back, forward, stop/reload and
 * open-externally buttons, a first-run mask, an optional subscribe button and WeChat sharing. Page
 * script calls the "javatojs" bridge to save three car fields as one comma-joined config item.
 * Each time a load reaches 100% progress, that item is split and pushed back into the page's
 * autoFillIn function. The static webView, layout_menu, titleBar and window let the static
 * full-screen helpers reach the current instance. A share that sendReq accepts sets a flag, and
 * onResume turns it into a credits request run on a background thread.
 */
package com.sellalio.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.util.MACUtil;
import com.sellalio.view.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class WebWeiZhangActivity extends Activity implements IBaseActivity{

	private ImageView maskimg;
	private ImageView browserback;
	private ImageView browserforward;
	private ImageView browserflush;
	private ImageView browserbrowser;
	private DBService dbservice = null;
	private String sectionId;
	private String _publicName;
	private String _imagePic;
	private String _type;
	private String _hiddenmask;
	private String _hiddenmenu;
	
	//webView内核
	public static CustomWebView webView;

	private Bundle bundle;

	public static LinearLayout layout_menu;
	/**
	 * Static, so it outlives a single instance; this file only ever sets it to true.
	 */
	public static boolean hiddenmenu = false;
	
	public static FrameLayout titleBar;
	public static Window window;
	
	private ProgressBar progressBar;
	/**
	 * Updated by onProgressChanged; decides whether the flush button stops or reloads.
	 */
	private boolean loadfinish = false;
	
	private IWXAPI api;
	
	/**
	 * Set only when sendReq accepts the share; read and cleared in onResume.
	 */
	private boolean issendweixin = false;
	private boolean issendweixinfriend = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MainService.addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.webbrowser);
		
		// A missing or empty extra becomes "0", and "0" skips the subscribe-button check below.
		sectionId = getIntent().getStringExtra("sectionid");
		if(sectionId != null && !sectionId.equals(""))
		{
			
		}
		else
			sectionId = "0";
		
		this._publicName = getIntent().getStringExtra("publicName");
		this._imagePic = getIntent().getStringExtra("imagePic");
		this._type = getIntent().getStringExtra("type");
		this._hiddenmask = getIntent().getStringExtra("hiddenmask");
		this._hiddenmenu = getIntent().getStringExtra("hiddenmenu");
		boolean isHiddenAdd = false;
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		// Only a case-insensitive "true" counts; any other value or null leaves the add button
		// eligible.
		if(hiddenadd != null && hiddenadd.toLowerCase().equals("true"))
			isHiddenAdd = true;
		//当前界面是否为订阅地址
		if(!sectionId.equals("0") && !isHiddenAdd)
		{
			if(dbservice == null)
				dbservice = new DBService(this);
			boolean hasItem = dbservice.hasMapItem(sectionId);
			if(!hasItem)
			{
				Button btn_add = (Button) findViewById(R.id.add);
				btn_add.setVisibility(View.VISIBLE);
			}
		}
		
		// Binds layout_menu and webView used just below, and creates dbservice when the section
		// branch did not.
		init();
		
		//是否隐藏下面的工具按钮
		if(this._hiddenmenu != null && this._hiddenmenu.equals("true"))
		{
			hiddenmenu = true;
			layout_menu.setVisibility(View.GONE);
			// The cast assumes the web view sits in a RelativeLayout; a zero bottom margin gives
			// it the menu's space.
			RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)webView.getLayoutParams();
			param.bottomMargin = 0;  
			webView.setLayoutParams(param);  
		}
		
		//蒙层只在首次显示，之后在数据库中记录标记
		if(dbservice.getConfigItem("mask_webbrowser") == null || dbservice.getConfigItem("mask_webbrowser").equals(""))
		{
			dbservice.addConfigItem("mask_webbrowser", "true");
		}
		else
		{
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		
		//如果协议要隐藏蒙版
		if(this._hiddenmask != null && this._hiddenmask.equals("true"))
		{
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		
		// Created and registered before the page loads, since page script may call the share
		// methods at any time.
		api = WXAPIFactory.createWXAPI(WebWeiZhangActivity.this, CommonParam.weixinAPP_ID, false);
		
		bundle = getIntent().getExtras();
		api.registerApp(CommonParam.weixinAPP_ID);
		String url = getIntent().getStringExtra("URL");
		webView.loadUrl(url);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Another instance's onResume may have repointed the static views, so they are cleared
		// only while they still belong to this window.
		if (window == getWindow()) {
			if (CustomWebView.activity_flag == 4)
				CustomWebView.activity_flag = 1;
			webView = null;
			layout_menu = null;
			titleBar = null;
			window = null;
		}
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Repoints the statics at this instance when returning to it after another instance
		// overwrote them.
		window = getWindow();
		titleBar = (FrameLayout)findViewById(R.id.freelook_title);
		layout_menu = (LinearLayout)findViewById(R.id.layout_menu);
		webView = (CustomWebView) findViewById(R.id.tvItemContent);
		// Type 2 for a chat share, 3 for timeline; both flags are cleared afterwards so a later
		// resume does not award again.
		if (issendweixin) {
			if (WXEntryActivity.isOperSucess) {
				SendCredits(2);
			}
		}
		if (issendweixinfriend) {
			if (WXEntryActivity.isOperSucess) {
				SendCredits(3);
			}
		}
		issendweixin = false;
		issendweixinfriend = false;
	}
	
	//处理返回按钮点击
	public void onclickBack(View target)
	{
		// When this is the only screen in the task, the main tab screen is started first so
		// finishing does not leave the task empty.
		if(super.isTaskRoot())
		{
			Intent it=new Intent(WebWeiZhangActivity.this,MainTabActivity.class);
			startActivity(it);
		}
		
    	// Calls Activity's own back handling, so the web history walk in the override below is
    	// skipped and the screen closes.
    	super.onBackPressed();
	}
	
	//处理一般的返回按钮点击
	public void onBackPressed() {
		// The back key walks web history first and closes the screen only when there is none.
		if(webView != null && webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	
	//蒙层点击事件
	public void hiddenmask(View target)
	{
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	
	public void OnClickMenu(View view) {
		switch (view.getId()) {
		case R.id.browserback:
			if (webView.canGoBack())
				webView.goBack();
			else
				Toast.makeText(getApplicationContext(), "亲，无法继续后退了", Toast.LENGTH_SHORT).show();
			break;
		case R.id.browserforward:
			if (webView.canGoForward())
				webView.goForward();
			else
				Toast.makeText(getApplicationContext(), "亲，无法继续前进了", Toast.LENGTH_SHORT).show();
			break;
		case R.id.browserflush:
			// While loading, the button acts as stop and resets its icon; after a load it reloads.
			if(!loadfinish)
			{
				browserflush.setImageResource(R.drawable.browser_flush);
				webView.stopLoading();
			}
			else
				webView.reload();
			break;
		case R.id.browserbrowser:
			String url = webView.getUrl();
			// Nothing to open when the view has no current URL.
			if(url == null || url.equals("")) return;
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}
	}
	
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		if(_publicName != null)
			titleView.setText(_publicName);
		window = getWindow();
		titleBar = (FrameLayout)findViewById(R.id.freelook_title);
		layout_menu = (LinearLayout)findViewById(R.id.layout_menu);
		if(dbservice == null)
			dbservice = new DBService(this);
		maskimg = (ImageView) findViewById(R.id.maskimg);
		
		browserback = (ImageView) findViewById(R.id.browserback);
		browserforward = (ImageView) findViewById(R.id.browserforward);
		browserflush = (ImageView) findViewById(R.id.browserflush);
		browserbrowser = (ImageView) findViewById(R.id.browserbrowser);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView = (CustomWebView) findViewById(R.id.tvItemContent);

		// Set to 4 here; onDestroy puts it back to 1 only if it is still 4.
		CustomWebView.activity_flag = 4;

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Page script can call only the three JavaToJs methods through this name.
		webView.addJavascriptInterface(new JavaToJs(), "javatojs");
		// 设置可以使用内置缩放控件
		webView.getSettings().setBuiltInZoomControls(true);
		// 设置是否可以访问本地文件
		webView.getSettings().setAllowFileAccess(true);
		// 是否允许执行js
		webView.getSettings().setJavaScriptEnabled(true);
		// 禁用插件
		webView.getSettings().setPluginsEnabled(false);
		// 下载相关设置
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		//支持html5 localStorage
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Returning true after loading the URL here keeps every link inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在WebView中打开链接
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
		        public void onProgressChanged(WebView view, int progress) {
		        	// Any progress below 100 shows the bar and switches the button to its stop
		        	// icon.
		        	if(progress != 100)
		        	{
		        		loadfinish = false;
		        		browserflush.setImageResource(R.drawable.browser_stopflush);
		        		progressBar.setVisibility(View.VISIBLE);
		        		progressBar.setProgress(progress);
		        	}
		        	else
		        	{
		        		loadfinish = true;
		        		browserflush.setImageResource(R.drawable.browser_flush);
		        		progressBar.setVisibility(View.GONE);
		        		progressBar.setProgress(0);
		        		//加载违章数据
		        		try
		        		{
		        			
		        			// Restores the saved entry after each completed load, e.g. "A,B,C"
		        			// becomes autoFillIn('A','B','C'); fewer than three parts throw and
		        			// are swallowed by the catch.
		        			String data = dbservice.getConfigItem("weizhangdata");
		        			if(data != null && !data.equals(""))
		        			{
		        				String[] args = data.split(",");
		        				loadData(webView, args[0], args[1], args[2]);
		        			}
		        		}
		        		catch(Exception ex)
		        		{
		        			
		        		}
		        	}
		        }
		});

	}
	
	
	
	/** The page's "javatojs": only the calls the web page makes, so that its script reaches no other method of the screen */
	public class JavaToJs {
		/**
		 * The WebView calls these methods on its own background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void saveData(String cartype,String chaguishu,String carpaizhao)
		{
			WebWeiZhangActivity.this.saveData(cartype, chaguishu, carpaizhao);
		}
		
		@JavascriptInterface
		public void shareweixin()
		{
			WebWeiZhangActivity.this.shareweixin();
		}
		
		@JavascriptInterface
		public void shareweixinfriend()
		{
			WebWeiZhangActivity.this.shareweixinfriend();
		}
	}
	
	//将保存的车辆信息写入数据库
	public void saveData(String cartype,String chaguishu,String carpaizhao)
	{
		// Stored as one comma-joined item, which onProgressChanged splits back into three
		// arguments.
		String data = cartype + "," + chaguishu + "," + carpaizhao;
		dbservice.addConfigItem("weizhangdata", data);
	}
	
	//加载车辆信息到表单
	public void loadData(CustomWebView webView,String cartype,String chaguishu,String carpaizhao)
	{
		// Each value is escaped for a single-quoted JS literal, e.g. O'Neil becomes 'O\'Neil'.
		String js =  "javascript:autoFillIn('" + escapeJs(cartype) + "','" + escapeJs(chaguishu) + "','" + escapeJs(carpaizhao) + "')";
		
		webView.loadUrl(js);
	}
	
	//转义js单引号字符串中的特殊字符
	private static String escapeJs(String value)
	{
		if(value == null)
			return null;
		// Backslashes are doubled first; doing it after quote escaping would turn a'b into a\\'b
		// and end the literal early. Null stays null and is concatenated as the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	//微信接口使用
	IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler() {
		
		@Override
		public void onReq(BaseReq req) {
		}
		
		@Override
		public void onResp(BaseResp resp) {
		}
	};
	
	//处理未安装最新版本微信相关
	private final Handler noWeixinInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(WebWeiZhangActivity.this,"请升级至最新版本微信！",Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 *  微信分享
	 */
	public void shareweixin()
	{
		// Only the chat share passes this activity's intent to the API first.
		api.handleIntent(getIntent(), weixinHandler);
		
		//初始化WXWebpageObject，填写url  
		WXWebpageObject textObj = new  WXWebpageObject();  
		textObj.webpageUrl = "http://share.example/android_3.1.php?location=weixin";
		
		//用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象  
		WXMediaMessage msg = new  WXMediaMessage(); 
		msg.mediaObject = textObj;  
		msg.title = "用手机查违章，停车就能查！";
		msg.description = "输入车牌号就可查询最及时的违章信息，操作便捷，随时了解个人违章详情！";
		
		//设置缩略图  
		Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.weixinicon);
		msg.setThumbImage(b1); 
		
		//构造一个Req  
		SendMessageToWX.Req req = new  SendMessageToWX.Req();  
		// The transaction is "html" followed by the current millisecond count, so each request
		// gets its own id.
		req.transaction = buildTransaction("html");
		req.message = msg;
		// An accepted request arms the onResume credit check; a rejected one posts a message to
		// show the upgrade toast.
		boolean issucess = api.sendReq(req);
		if(issucess) 
			issendweixin = true;
		else
			noWeixinInfoHandler.sendEmptyMessage(0);
	}

	/**
	 *  微信朋友圈分享
	 */
	public void shareweixinfriend()
	{
		//初始化WXWebpageObject，填写url  
		WXWebpageObject textObj = new  WXWebpageObject();  
		textObj.webpageUrl = "http://share.example/android_3.1.php?location=weixin_friends";
		
		//用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象  
		WXMediaMessage msg = new  WXMediaMessage(); 
		msg.mediaObject = textObj;  
		msg.title = "用手机查违章，停车就能查！";
		msg.description = "输入车牌号就可查询最及时的违章信息，操作便捷，随时了解个人违章详情！";
		
		//设置缩略图  
		Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.weixinicon);
		msg.setThumbImage(b1); 
		
		//构造一个Req  
		SendMessageToWX.Req req = new  SendMessageToWX.Req();  
		req.transaction = buildTransaction("html");
		req.message = msg;  
		// Timeline scene; the chat share leaves the scene at its default.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;  
		boolean issucess = api.sendReq(req);
		if(issucess) 
			issendweixinfriend = true;
		else
			noWeixinInfoHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Downloads are handed to whatever app handles ACTION_VIEW for the URL, not saved here.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			WebWeiZhangActivity.this.startActivity(intent);
		}
	}

	@Override
	public void refresh(Object... param) {
		
	}
	
	//银子积分提示
	Handler sendCreditsHandler = new Handler()
	{
		// Shows the credits toast when errorid is 1 and updatecredit is set, adding only nonzero
		// amounts. With extcredits2 "5" and extcredits4 "0", just the +5 part is added.
		public void handleMessage(Message msg)
		{
			CreditsDto dto = (CreditsDto)msg.obj;
			if(dto.getErrorid() == 1 && dto.isUpdatecredit())
			{
				String infoDesc = dto.getRulename() + "成功";
				if(Integer.parseInt(dto.getExtcredits2()) != 0)
					infoDesc += "  津币增加   +" + dto.getExtcredits2();
				if(Integer.parseInt(dto.getExtcredits4()) != 0)
					infoDesc += "  成长增加   +" + dto.getExtcredits4();
				
				View toastRoot = getLayoutInflater().inflate(R.layout.credit_toast, null); 
				Toast toast = new Toast(WebWeiZhangActivity.this.getApplicationContext()); 
				toast.setView(toastRoot); 
				TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo); 
				tv.setText(infoDesc);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0); 
				toast.show();
			}
			else if(dto.getType() == 0) //评论送银子
			{
				Toast.makeText(WebWeiZhangActivity.this.getApplicationContext(),"评论成功", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 
	 * @param type 1,评论  2,微信好友；3；微信圈
	 */
	public void SendCredits(final int type)
	{
		// Runs the network call off the UI thread; the result reaches the UI through
		// sendCreditsHandler.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Nothing is sent without a stored uid; a type outside 1 to 3 sends no action key.
				if(WebWeiZhangActivity.this.dbservice.getConfigItem("uid") != null)
				{
					Map dataMap = new HashMap();
					if(type == 1)
						dataMap.put("action", "newscomment");
					else if(type == 2)
						dataMap.put("action", "shareweixin");
					else if(type == 3)
						dataMap.put("action", "sharefriend");
					dataMap.put("uid", WebWeiZhangActivity.this.dbservice.getConfigItem("uid"));
					dataMap.put("mac",MACUtil.getLocalMacAddress(WebWeiZhangActivity.this.getApplicationContext(),WebWeiZhangActivity.this.dbservice));
					CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
					Message msg = new Message();
					// The type is copied into the dto so the handler can tell which action earned
					// the credits.
					dto.setType(type);
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				}
				
				return null;
			}

			protected void onPostExecute(Void result) {
				
			}
		}.execute(new Void[] {
			null
		});
	}
	
	/**
	 * A null type yields just the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public void onMyChannelClick(View target)
	{
		// Count plus one puts the new subscription last; an unknown channel inserts nothing, but
		// the button is still hidden.
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionId);
		int number = dbservice.selectMapItemNumber() + 1;
		if(channelselect != null)
		{
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(),channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(),  "订阅'" + channelselect.getName() + "'频道成功！", Toast.LENGTH_SHORT).show();
		}
		Button btn_add = (Button) findViewById(R.id.add);
		btn_add.setVisibility(View.GONE);
	}
	
	//全屏
	public static void  setFullScreen()
	{
		// Static, so it acts through the static fields set by init and onResume; they are null
		// after onDestroy clears them.
		RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)webView.getLayoutParams();
		param.bottomMargin = 0;  
		webView.setLayoutParams(param);  
		titleBar.setVisibility(View.GONE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	}
	
	//取消全屏
	public static void  cancelFullScreen()
	{
		RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)webView.getLayoutParams();
		// Restores the 50-pixel margin for the menu bar. setFlags changes only bits in the mask,
		// so FLAG_FULLSCREEN is cleared and FLAG_FORCE_NOT_FULLSCREEN, outside the mask, is not
		// set.
		param.bottomMargin = 50;  
		webView.setLayoutParams(param);  
		titleBar.setVisibility(View.VISIBLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	}
}
