/*
 * Hosts a WebView that loads the page named by the intent's "URL" extra, with a bottom menu for
 * back, forward, refresh or stop, and open-in-browser, plus an optional button to add the channel
 * to the user's channels. The page calls back through the "javatojs" object to store three values
 * as one comma-joined config item "gongjiaoka". Whenever a load reaches 100 percent, that stored
 * string is passed to the page's autoFillIn function. The page can also start WeChat shares; an
 * accepted send sets a flag that onResume checks with WXEntryActivity.isOperSucess before
 * requesting credits on a background task, whose result a handler shows as a toast. The static
 * webView, titleBar, layout_menu and window fields let the static full-screen methods reach the
 * current screen; onResume refreshes them and onDestroy clears them.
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

public class WebGongJiaoActivity extends Activity implements IBaseActivity {
	
	private ImageView maskimg;
	private ImageView browserback;
 	private ImageView browserforward;
 	private ImageView browserflush;
 	private ImageView browserbrowser;
 	private String sectionId;
	/**
	 * False while a load is below 100 percent; the refresh button reads it to choose between
	 * stopping and reloading.
	 */
	private boolean loadfinish = false;
 	private ProgressBar progressBar;
 	private DBService dbservice = null;
 	/**
 	 * Static so setFullScreen and cancelFullScreen can reach it; it is null after the owning
 	 * screen is destroyed, so those methods need a live screen.
 	 */
 	public static CustomWebView webView = null;
 	public static LinearLayout layout_menu;
 	public static FrameLayout titleBar;
 	public static Window window;
 	/**
 	 * Assigned only in onCreate, and only to true, when the "hiddenmenu" extra is exactly "true".
 	 */
 	public static boolean hiddenmenu = false;
 	private String _hiddenmask ;
 	private String _hiddenmenu ;
 	private String _publicName ;
 	private String _imagePic ;
 	private String _type ;
 	/**
 	 * Set when a session share is accepted by sendReq; onResume reads it and clears it.
 	 */
 	private boolean issendweixin = false;
 	private Bundle bundle;
 	private IWXAPI api;
 	private boolean issendweixinfriend = false;
	/**
	 * Callbacks are empty; shareweixin passes this handler to handleIntent only to satisfy the
	 * call.
	 */
	IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler() {
		@Override
		public void onReq(final BaseReq req) {
		}
		@Override
		public void onResp(BaseResp resp) {
		}
	};
	//没有安装微信
	private final Handler noWeixinInfoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Posted from both share methods when sendReq returns false, so the toast runs on the
			// main thread even when the share was started from the page's script thread.
			Toast.makeText(WebGongJiaoActivity.this,
					"请升级至最新版本微信！", Toast.LENGTH_SHORT).show();
		}
	};
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before setContentView, which Android enforces.
		super.onCreate(savedInstanceState);
		MainService.addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.webbrowser);

		// A missing or empty id becomes "0", which skips the add-to-channels check below.
		sectionId = this.getIntent().getStringExtra("sectionid");//频道ID
		if (sectionId == null || sectionId.equals("")){
			sectionId = "0";
		}
		 
		_publicName  = this.getIntent().getStringExtra("publicName");
		_imagePic = this.getIntent().getStringExtra("imagePic");
		_type = this.getIntent().getStringExtra("type");
 
		_hiddenmask = this.getIntent().getStringExtra("hiddenmask");
		_hiddenmenu = this.getIntent().getStringExtra("hiddenmenu");
		
		boolean isHiddenAdd = false;
		String hiddenadd = this.getIntent().getStringExtra("hiddenadd");
		// Unlike hiddenmenu and hiddenmask, this comparison ignores case, so "TRUE" also hides the
		// add button.
		if (hiddenadd != null && hiddenadd.toLowerCase().equals("true")){
			isHiddenAdd = true;
		}
		
 		// The add button appears only when the id is not "0", hiddenadd is not true and the
 		// channel is not already in the user's map table.
 		if (!sectionId.equals("0") && !isHiddenAdd){ 	 //判断是否是所有频道
			dbservice = new DBService(this);
			boolean hasItem = dbservice.hasMapItem(sectionId); //判断该频道是否加入我的频道
			if (!hasItem){ //没有添加显示加入我的频道按钮
				Button btn_add=(Button) findViewById(R.id.add); 
				btn_add.setVisibility(View.VISIBLE);
			}		 
		}		
		 
		// Must run before the hiddenmenu block and the mask check, because it assigns layout_menu,
		// webView and dbservice; dbservice is otherwise still null when the add-button branch was
		// skipped.
		init();
		
		if (_hiddenmenu !=null &&  _hiddenmenu.equals("true")){
			hiddenmenu=true;
			layout_menu.setVisibility(View.GONE);

			// With the menu gone, the bottom margin is dropped so the WebView fills the freed
			// space.
			final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) webView	.getLayoutParams();
			param.bottomMargin = 0;
			webView.setLayoutParams(param);
		}		
		
		//首次弹出遮罩
		if (dbservice.getConfigItem("mask_webbrowser") != null && !dbservice.getConfigItem("mask_webbrowser").equals("")){
			// A non-empty "mask_webbrowser" entry means the overlay was shown on an earlier visit,
			// so it is hidden; otherwise the entry is written and the overlay stays for this first
			// visit.
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}else{
			dbservice.addConfigItem("mask_webbrowser", "true");
		}		
		if (_hiddenmask !=null &&  _hiddenmask.equals("true")){//如果该页面专门设置了不显示浮层
			// Hides the overlay for this page even on a first visit, though the first-visit entry
			// above has already been written.
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}		
		
 		//注册到微信
		api = WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false);
		bundle = getIntent().getExtras();
		// Registration has to happen before either share method calls sendReq.
		api.registerApp(CommonParam.weixinAPP_ID);
 		
		String url = this.getIntent().getStringExtra("URL");
 		
		webView.loadUrl(url);
 	}
	
	@Override
	public void onPause(){
	 	super.onPause();
	 	MobclickAgent.onPause(this);
 	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may have replaced the static fields in its own init or onResume;
		// clearing them only when they still hold this window keeps that instance's references
		// intact. The flag set to 5 in init goes back to 1.
		if (window == getWindow()) {
			if (CustomWebView.activity_flag == 5) {
				CustomWebView.activity_flag = 1;
			}
			webView = null;
			layout_menu = null;
			titleBar = null;
			window = null;
		}
	}
	
 	@Override
 	protected void onResume() {
 		super.onResume();
 		MobclickAgent.onResume(this);
		// Re-pointing the statics on resume makes the static full-screen methods act on the screen
		// now visible.
		window = getWindow();
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		webView = (CustomWebView) findViewById(R.id.tvItemContent);
 		//微信分享成功后加积分
 		if (issendweixin && WXEntryActivity.isOperSucess){
 			SendCredits(2);
 		}
 		if (issendweixinfriend && WXEntryActivity.isOperSucess){
 			SendCredits(3);
 		}
 		issendweixin = false;
 		issendweixinfriend = false;
 	}

	public void onclickBack(View v){
		// When this screen is the task root, the main tab screen is started first so leaving does
		// not close the app; this path skips the WebView history.
		if(super.isTaskRoot()){
			     Intent it=new Intent(this,MainTabActivity.class);
			     startActivity(it);
	 	}
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// The back key walks the WebView history first and leaves the screen only when no earlier
		// page remains.
		if ((webView != null) && (webView.canGoBack())) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	
	public void hiddenmask(View v){
		// Hides the overlay for this visit only; the config entry is not changed here.
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);		 
	}
	
	public void OnClickMenu(View v) {
		switch (v.getId()){
		case R.id.browserback://后退
			if (webView.canGoBack()){
				webView.goBack();
			} else {
				Toast.makeText(getApplicationContext(), "亲，无法继续后退了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.browserforward://前进
			if (webView.canGoForward()){
				webView.goForward();
			} else {
				Toast.makeText(getApplicationContext(), "亲，无法继续前进了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.browserbrowser://在浏览器中打开
			String url = webView.getUrl();
			if (url != null && !url.equals("")){
				Uri uri = Uri.parse(url);
				Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}

			break;
		case R.id.browserflush: //刷新或停止刷新
			// During a load this acts as stop and restores the refresh icon; once loaded it
			// reloads, and the progress callback switches the icon back to stop.
			if (!loadfinish){

				browserflush.setImageResource(R.drawable.browser_flush);
				webView.stopLoading();
			} else {
				webView.reload();
			}
			break;
		}

	}
	
	public void init(){
		TextView textView = (TextView) this.findViewById(R.id.tvItemTitle);
		// Without a publicName extra, the title keeps whatever text the layout gives it.
		if (_publicName != null) 
			textView.setText(_publicName);		
		window = this.getWindow();
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		layout_menu=(LinearLayout) findViewById(R.id.layout_menu);
		// Replaces any DBService created in onCreate for the add-button check.
		dbservice = new DBService(this);			
		maskimg=(ImageView) findViewById(R.id.maskimg);
 		browserback = (ImageView) findViewById(R.id.browserback); //后退
		browserforward = (ImageView) findViewById(R.id.browserforward);//前进
		browserflush = (ImageView) findViewById(R.id.browserflush); //刷新
		browserbrowser = (ImageView) findViewById(R.id.browserbrowser); //在浏览器中打开
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView = (CustomWebView) findViewById(R.id.tvItemContent);
		// Reset to 1 in onDestroy if still 5.
		CustomWebView.activity_flag=5;	     
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条覆盖在内容内部
		// Page scripts can reach only the three methods that JavaToJs declares.
		webView.addJavascriptInterface(new JavaToJs(), "javatojs"); //注册供页面调用的js接口
		webView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true); //支持javaScript
		webView.getSettings().setPluginsEnabled(false);
		// Downloads are handed to another app through ACTION_VIEW rather than saved here.
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		 
		webView.setWebViewClient(new WebViewClient() {
			 // Every link is loaded in this WebView instead of leaving the app.
			 public boolean shouldOverrideUrlLoading(WebView view,String url){
				 view.loadUrl(url);
				 return true;
			 }	
		}); 
					
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress != 100){
					loadfinish = false;
					
					browserflush.setImageResource(R.drawable.browser_stopflush);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);					
				} else {			 
					loadfinish = true;				
					browserflush.setImageResource(R.drawable.browser_flush);
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
					
					// Runs on every load that reaches 100 percent, reloads included, so a stored
					// entry is offered to each finished page; any exception is dropped so the
					// progress update still completes.
					try{//公交卡
						String data = dbservice.getConfigItem("gongjiaoka");
						if (data != null && !data.equals("")){
							loadData(webView,data);
						}
					}catch(Exception e){}
					
				}
			}
		});
	} 

	/** The page's "javatojs": only the calls the web page makes, so that its script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void saveData(String cartype, String chaguishu, String carpaizhao) {
			// The wrappers forward to the screen's public methods and are the only members the
			// page can call.
			WebGongJiaoActivity.this.saveData(cartype, chaguishu, carpaizhao);
		}
		
		@JavascriptInterface
		public void shareweixin() {
			WebGongJiaoActivity.this.shareweixin();
		}
		
		@JavascriptInterface
		public void shareweixinfriend() {
			WebGongJiaoActivity.this.shareweixinfriend();
		}
	}
	
	// 将cartype,chagushu,carpaizhao三个值保存到数据库中
	public void saveData(String cartype, String chaguishu, String carpaizhao) {
		// Joined in order, so ("A", "3", "B12") is stored as "A,3,B12"; a null argument becomes
		// the text "null".
		String data = cartype + "," + chaguishu + "," + carpaizhao;
		
		dbservice.addConfigItem("gongjiaoka", data);
	}
	
	// 调用页面的autoFillIn填入数据
	public void loadData(CustomWebView webView,String data) {
		// 转义后放入js字符串
		String escaped = data.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are doubled first so the ones added later are not doubled again; for example
		// a'b becomes autoFillIn('a\'b').
		String js = "javascript:autoFillIn('"+ escaped + "')";
		webView.loadUrl(js);
	}
	
	//微信分享
	public void shareweixin(){
		api.handleIntent(this.getIntent(), this.weixinHandler);
		WXWebpageObject textObj = new WXWebpageObject();
		textObj.webpageUrl = "http://share.example/android_3.1.php?location=weixin" ;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.title = "用手机也能查城市卡余额了!";
 		msg.description ="掌上临沂推出城市卡余额查询频道了，你也来试试吧.";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.weixinicon);
		msg.setThumbImage(bitmap);
		// 发送网页消息
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "html" followed by the current milliseconds, so two shares in the
		// same millisecond would share an id.
		req.transaction = buildTransaction("html");
		req.message = msg;
		// True only means the request was handed to WeChat; credits still wait for
		// WXEntryActivity.isOperSucess in onResume.
		boolean issucess = api.sendReq(req);
		if (issucess){
			issendweixin = true;
		}else {
			noWeixinInfoHandler.sendEmptyMessage(0);
		}
 	}
	
	//微信分享到朋友圈
	public void shareweixinfriend(){
		WXWebpageObject textObj = new WXWebpageObject();
		textObj.webpageUrl = "http://share.example/android_3.1.php?location=weixin_friends" ;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.title = "用手机也能查城市卡余额了!";
 		msg.description ="掌上临沂推出城市卡余额查询频道了，你也来试试吧.";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.weixinicon);
		msg.setThumbImage(bitmap);
		// 发送网页消息
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("html");
		req.message = msg;
		// Posts to the timeline; shareweixin leaves the scene at its default.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
		boolean issucess = api.sendReq(req);
		if (issucess){
			issendweixinfriend = true;
		}else {
			noWeixinInfoHandler.sendEmptyMessage(0);
		}
 	}
	
	//发送积分
	public void SendCredits(final int type){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// Without a stored "uid" nothing is sent and no toast appears.
				if (dbservice.getConfigItem("uid") != null){				
					Map<String,String> dataMap = new HashMap<String,String>();
					// Type 1 is handled for comments; any other value leaves "action" out of the
					// request.
					if (type == 1){
						dataMap.put("action", "newscomment");	  //评论得积分
					}else if(type == 2){
						dataMap.put("action", "shareweixin");	//分享积分
					}else if(type == 3){
						dataMap.put("action", "sharefriend");	//分享朋友圈积分
					}
					dataMap.put("uid", dbservice.getConfigItem("uid"));

					dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
					CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
					Message msg = new Message();
					// The type travels with the result so the handler can tell which action it
					// answers.
					dto.setType(type);
					msg.obj = dto;
					// The result goes through the handler because the toast must be built on the
					// main thread, not in doInBackground.
					sendCreditsHandler.sendMessage(msg);
				}				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			}			
		}.execute(new Void[]{null});
 	}
	
	Handler sendCreditsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto)msg.obj;
			// A credit toast appears only when errorid is 1 and updatecredit is set; parts whose
			// amount parses to 0 are left out, so extcredits2 "5" and extcredits4 "0" give the
			// rule name plus "成功  津币增加   +5".
			if (dto.getErrorid() == 1 && dto.isUpdatecredit()){
 				String infoDesc = dto.getRulename()+ "成功" ;  
				// parseInt throws on text that is not a number, so both credit fields must be
				// numeric.
				if (Integer.parseInt(dto.getExtcredits2())!=0){
					infoDesc += "  津币增加   +"+dto.getExtcredits2();
				}
				if (Integer.parseInt(dto.getExtcredits4())!=0){
					infoDesc += "  成长增加   +"+dto.getExtcredits4();
				}
				
				View toastRoot = getLayoutInflater().inflate(R.layout.credit_toast, null);  
		        Toast toast = new Toast(getApplicationContext());  
		        toast.setView(toastRoot);  
		        TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
		        tv.setText(infoDesc);  
		        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		        toast.show();
			} else if (dto.getType() == 0){
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	public void refresh(Object... param) {
	}	

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
				long contentLength) {
 			// Same ACTION_VIEW handoff as the open-in-browser menu item.
 			Uri uri = Uri.parse(url);
 			Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
 			startActivity(intent);
		}
	}
	
	private String buildTransaction(final String type) {
		// A null type yields only the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}	
	
	public void onMyChannelClick(View v){
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionId);
		// The count plus one places the new channel after the existing ones.
		int number = dbservice.selectMapItemNumber() + 1;
		if (channelselect!=null){
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl() ,number);	
			
			Toast.makeText(getApplicationContext(),"订阅'"+channelselect.getName()+"'频道成功！",Toast.LENGTH_SHORT).show();	
		}
 
		// The button is hidden even when no channel row was found and nothing was inserted.
		Button btn_add=(Button) findViewById(R.id.add); 
		btn_add.setVisibility(View.GONE);
	}
	
  	//全屏
	public static void setFullScreen() {
		// Acts on whichever screen last set the static fields; it removes the menu margin, hides
		// the title bar and sets the window full screen.
		final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
	 
		param.bottomMargin = 0;
		webView.setLayoutParams(param);
		titleBar.setVisibility(View.GONE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	
  	//取消全屏
	public static void cancelFullScreen() {
		final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) webView.getLayoutParams();
	 
		// 50 pixels restores room for the bottom menu.
		param.bottomMargin = 50;
		webView.setLayoutParams(param);
		titleBar.setVisibility(View.VISIBLE);
		// setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
	}
	
}
