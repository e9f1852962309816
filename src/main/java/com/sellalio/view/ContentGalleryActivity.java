/*
 * Shows a swipeable run of news articles, one WebView page per article, along with their comments,
 * favourite state, font size, full-screen mode and sharing. Each article reaches the setContent
 * handler in one of two forms: a ContnetTypeData request, answered from DBService or else queued
 * as a MainService task, or a ContentDto that refresh hands back. The handler fills the asset
 * template article.html and appends a new page to mListViews. When the pager instantiates a page,
 * the article after it is requested through callNext, and the page script asks for the previous
 * one through callPre. The script calls back through the javatojs bridge, and the activity pushes
 * comments into the page as javascript: URLs. current_webview and current_contentDto track the
 * visible page, and most menu actions act on them.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.webkit.WebSettings;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements IBaseActivity, so besides the screen it offers init and refresh. refresh is the entry
 * through which queued results come back as an op code and a payload, and onCreate registers the
 * instance with MainService.
 */
public class ContentGalleryActivity extends Activity implements IBaseActivity{
	/**
	 * 根据当前的分类加载数据
	 */
	public  static final int REFRESH_DATA = 1;
	/**
	 * refresh op code handled like REFRESH_DATA: a ContentDto for this channel is reposted to
	 * setContent and stored. Unlike REFRESH_DATA, it does not test the payload for null first.
	 */
	public  static final int FIRSTREFRESH_DATA = 3;
	
	/**
	 * refresh op code whose payload is a Boolean; true means the comment just submitted was
	 * accepted and should be drawn into the visible page.
	 */
	public  static final int MENU_ALERT_MSG = 5;
	
	/**
	 * Same three values as the sizes table below, the font sizes that the size indexes 0, 1 and 2
	 * stand for.
	 */
	public static final int FIRST_FRONT = 18;
	public static final int SECOND_FRONT = 19;
	public static final int THIRD_FRONT = 20;
	
	/**
	 * 微信相关
	 */
	private IWXAPI api;
	/**
	 * Extras of the launching intent; getTransaction builds a GetMessageFromWX request from them.
	 */
	private Bundle bundle;
	
	/**
	 * 加载提示层
	 */
	private Dialog mProgressDialog;
	

	/**
	 * The four menu buttons are looked up in initMenu, which runs only once the first article is
	 * built. OnClickMenu compares the clicked view against them by identity, and menu2's image
	 * shows whether the visible article is a favourite.
	 */
	private ImageButton menu1;
	private ImageButton menu2;
	private ImageButton menu3;
	private ImageButton menu4;
	/**
	 * 被选中TAB标签
	 */
	public static int clickselect = -1;
	
	/**
	 * Screen width in density-independent units, less 30, set in onCreate and written into the
	 * template's {maxwidth} placeholder; 720 pixels at density 2.0 give 360 - 30 = 330.
	 */
	public static int maxwidth = 0;
	/**
	 * Screen height in density-independent units, computed alongside maxwidth; 1280 pixels at
	 * density 2.0 give 640.
	 */
	public static int maxhight = 0;
	
	/**
	 * Article id from the intent at start; onPageSelected overwrites it with the id of each page
	 * swiped to.
	 */
	private String id;
	/**
	 * Channel id from the intent. refresh ignores results whose channel differs, and this id is
	 * the typeid for next, previous and list requests.
	 */
	private String sectionid;
	public RadioGroup mainbtGroup;
	/**
	 * Set by the page script through getContent and getImg; getImg stores null when the page sends
	 * "0".
	 */
	private String current_content;
	private String current_imgSrc;
	
	private String current_contentTitle;
	
	/**
	 * Created in onCreate before init, which reads the stored font size from it; nearly every
	 * method reads config items or cached articles through it.
	 */
	private DBService dbservice = null;
	/**
	 * True replaces article images and comment avatars. It is recomputed each time setContent
	 * builds a page, so it reflects the last page built rather than the one on screen.
	 */
	private boolean hiddenPic = true;
	
	/**
	 * Static so that the static setFullScreen and cancelFullScreen can reach them. All three are
	 * assigned in initMenu, so those methods need the first article to have been built.
	 */
	private static FrameLayout titleBar;
	public static RelativeLayout menu;
	public static Window window;
	/**
	 * Whether the menu bar was opened by the MENU key; onKeyUp flips it on each MENU release.
	 */
	private boolean menu_flag = false;
	/**
	 * Static list of TitleListDto rows from the list screen. Reading an article marks its row
	 * read, and swiping past the last known row appends the next list page. It is set to null in
	 * onDestroy and before several channel jumps.
	 */
	public  static List dataList = null;
	/**
	 * 1-based position of the visible article in dataList, set in onPageSelected (the row at index
	 * 2 gives 3) and reset to 0 before jumping to a new channel list.
	 */
	public static int listRowPos = 0;
	
	private String _publicName;
	
	//是否需要加载更多评论
	public boolean loadingEnd = false;
	
	/**
	 * Article of the visible page. The initial load sets it in setContent and each swipe sets it
	 * in onPageSelected; the comment, favourite, share and link actions read it.
	 */
	private ContentDto current_contentDto;
	
	/**
	 * Request map of the last comment sent, built by usersendData or userreSendData and handed to
	 * a MainService task.
	 */
	public Map current_comment;
	/**
	 * Font size index 0, 1 or 2 into sizes, read from the "fontsize" config item in init and
	 * written back on back navigation.
	 */
	private int size;
	private int location;
	
	//加载评论
	public boolean firstComments_flag = true;
	
	/**
	 * The pager shows the views of mListViews through this adapter; setContent appends a view and
	 * then calls notifyDataSetChanged.
	 */
	private AwesomePagerAdapter awesomeAdapter;
	private ViewPager awesomePager;

	
	/**
	 * Maps the size index to a WebView default font size; onPageSelected compares a page against
	 * it to see whether that page needs the current size.
	 */
	private int[] sizes = {18, 19, 20};
	private int current_num = 0;

	/**
	 * WebView of the visible page, the target of the javascript: calls for a new comment, more
	 * comments and font changes.
	 */
	private CustomWebView current_webview;
	/**
	 * Every article page, in the order its content arrived. Pages are appended and never removed
	 * here; destroyItem only detaches them from the pager.
	 */
	private LinkedList<View> mListViews;
	
	//当前评论
	public String lastCommentId; 
	
	//点评
	private CommentDataDto tempDataDto;
	
	/**
	 * Set when a send to WeChat was accepted: issendweixin for the chat share, issendweixinfriend
	 * for the timeline share. onResume awards credits if WXEntryActivity reports success, then
	 * clears both.
	 */
	private boolean issendweixin = false;
	private boolean issendweixinfriend = false;
	
	/**
	 * Shared request map for next-article loads; each use overwrites the same five keys before
	 * queuing the task.
	 */
	Map addparam = new HashMap();
	
	/**
	 * Empty WeChat event callbacks, passed to handleIntent in shareweixin.
	 */
	IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler() {

		@Override
		public void onResp(BaseResp resp) {
		
		}
		
		@Override
		public void onReq(BaseReq req) {
		
		}
	};
	/**
	 * Runs on the main thread and turns a CreditsDto posted by SendCredits into a toast.
	 */
	Handler sendCreditsHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto)msg.obj;
			// A credit toast appears only when the server reports errorid 1 and that credits were
			// updated.
			if (dto.getErrorid() == 1 && dto.isUpdatecredit()) {
				String infoDesc = dto.getRulename() + "成功";
				// Both amounts are parsed as integers, and a zero amount is left out. With
				// extcredits2 "5" and extcredits4 "0", only the gold line with +5 follows the rule
				// name.
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc += "  金币增加   +"+ dto.getExtcredits2(); 
				}
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc += "  成长增加   +"+ dto.getExtcredits4(); 
				}
				// A custom layout, so the text sits in the credit_toast view, centred
				// horizontally.
				View toastRoot = getLayoutInflater().inflate(R.layout.credit_toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
				tv.setText(infoDesc);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else if(dto.getType() == 0){
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	
	
	/**
	 * Any message closes the progress dialog; the favourite download sends one after it has saved.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			 
			if (mProgressDialog!=null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}

	};
	 
	
	
	/**
	 * 内容新闻分页
	 */
	
	private final Handler setContent = new Handler()
	{

		 
		@Override
		public void handleMessage(Message msg)
		{
			
			// Takes either a ContnetTypeData request, looked up in the database first, or a
			// ContentDto passed on by refresh, in which case data stays null.
			ContentDto contentDto = null;
			ContnetTypeData data = null ;
			if (msg.obj instanceof ContnetTypeData) {
				data = (ContnetTypeData)msg.obj ;
				contentDto = dbservice.selectContext(data.getSectionId(), data.getId());
			} else if (msg.obj instanceof ContentDto) {
				contentDto = (ContentDto)msg.obj ;
			}
			
			// Every branch tests contentDto == null before reading data, so a ContentDto payload
			// goes straight to building the page. contentType 0 is the article opened from the
			// list, 1 the next, 2 the previous, and 3 is ignored.
			if (contentDto == null && data.getContentType() == 0) {
				Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦",
						Toast.LENGTH_SHORT).show();
				// An uncached first article cannot be shown, so the screen closes. super skips
				// this class's own onBackPressed, with its dialog check and MainTabActivity
				// launch.
				ContentGalleryActivity.super.onBackPressed();
				
			} else if (contentDto == null && 1 == data.getContentType()) {
				// The next article is fetched in the background; refresh later reposts the
				// ContentDto here if its channel matches sectionid.
				addparam.put("typeid", data.getSectionId());
				addparam.put("articleid", data.getId());
				addparam.put("imei", dbservice.getConfigItem("imei"));
				addparam.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
				addparam.put("action", "content");
				// 提交后台插查询类
				Task task = new Task(Task.CONTENT,addparam);
				MainService.newTask(task);
			} else if (contentDto == null && 2 == data.getContentType()) {
				// The previous article uses its own map and the FIRST_CONTENT task code.
				Map<String,String>param = new HashMap<String,String>();
				param.put("typeid", data.getSectionId());
				param.put("articleid", data.getId());
				param.put("imei", dbservice.getConfigItem("imei"));
				param.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
				param.put("action", "content");
				// 提交后台插查询类
				Task task = new Task(Task.FIRST_CONTENT,
						param);
				MainService.newTask(task);
			} else if (contentDto == null && 3 == data.getContentType()) {

				
			} else {
				// Offline-downloaded articles always show images; otherwise NetUtil.isHiddenPic
				// decides.
				if (contentDto.getFromOffdownload() ==  1) {
					hiddenPic = false;
				} else {
					hiddenPic = NetUtil.isHiddenPic(ContentGalleryActivity.this, dbservice);
				}
				
				
				// Each article gets its own WebView built on the application context, and it is
				// fully configured before the template is loaded into it.
				final CustomWebView webView = new CustomWebView(
						getApplicationContext());

				webView.setWebChromeClient(new WebChromeClient());
				webView.setClickable(true);
				webView.setLongClickable(true);

				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				
				webView.setBackgroundColor(Color.parseColor("#f4f4f4"));

				/*
				 * 放大 缩小控制
				 */
				webView.getSettings().setBuiltInZoomControls(false);
				// File access and JavaScript are on because the template's script calls back
				// through javatojs, avatars can be local asset files, and comments are fed in
				// through javascript: URLs. The font size comes from the stored size index via
				// setSize.
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setPluginsEnabled(false);

				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
				// 设置显示方式
				setSize(webView, size);

				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setBlockNetworkImage(false);
				webView.getSettings().setBlockNetworkLoads(false);
				// 注册供页面调用的接口 "javatojs"
				webView.addJavascriptInterface(new JavaToJs(),
						"javatojs");

				// Cached copies are used when present, so reopening an article's resources avoids
				// the network.
				webView.getSettings().setCacheMode(
						WebSettings.LOAD_CACHE_ELSE_NETWORK);
				
				
				// Returning true marks long presses as handled, so the view's default long-press
				// handling does not run.
				webView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {

						return true;
					}
				});
				
				
				// Every link the page tries to open goes to an external ACTION_VIEW activity;
				// returning true keeps this WebView on the article.
				webView.setWebViewClient(new WebViewClient() {  
					  
					public boolean shouldOverrideUrlLoading(WebView view, String url) {  
					            Uri uri = Uri.parse(url);  
					            Intent it = new Intent(Intent.ACTION_VIEW,uri);  
					            startActivity(it);  
						return true;
					}
				});  
					
				// The DTO travels with its view; onPageSelected, callNext, callPre and the adapter
				// read it back from the tag.
				webView.setTag(contentDto);
				// Placeholders in article.html are replaced literally with String.replace, which
				// swaps every occurrence.
				String file = DataFormatUtil.getInstance().getFromAssets(ContentGalleryActivity.this, "article.html");
				file = file.replace("{article-title}", contentDto.getTitle());
				file = file.replace("{article-linksource}", "来源 ："+contentDto.getSource());
				file = file.replace("{article-time}", contentDto.getTime());
				
				// The font-size and day-night placeholders get fixed values; the real text size is
				// set on the WebView itself.
				file = file.replace("{font-size}", "10");
				file = file.replace("{day-night}", "15");
				file = file.replace("{nextid}", contentDto.getNextId());
				file = file.replace("{preid}", contentDto.getPreId());
				file = file.replace("{id}", contentDto.getId());
				file = file.replace("{title}", contentDto.getTitle());
				file = file.replace("{maxwidth}", maxwidth+"");
				
				// The link is hidden when linkcontent is blank or has no "http" in it.
				if (contentDto.getLinkcontent().trim().equals("") || contentDto.getLinkcontent().trim().indexOf("http") == -1) {
						file = file.replace("_hiddenLink", "true");
				}
				// With images hidden, the body goes through StringUtil.replaceImgTag before
				// insertion.
				if (hiddenPic) {

					file = file.replace("{article-content}",
							StringUtil.replaceImgTag(contentDto.getContent()));
				} else {
					
					file = file.replace("{article-content}", contentDto.getContent());
				}
				if (!hiddenPic) {
					// Extended reading is filled only when images are shown and at least three
					// entries exist. Placeholders count from 1, and names are cut to 10
					// characters, so a 14-character name keeps its first 10. The onclick value is
					// "type,id", the form that enterchannel splits.
					if (contentDto.getExpandRead().size()>=3){
						
						for (int i=0;i< contentDto.getExpandRead().size();i++ ){
							
							ContentExpandRead expandRead = contentDto.getExpandRead().get(i);
							file = file.replace("{extendreader_img"+(i+1)+"}", expandRead.getPic());
							file = file.replace("{extendreader_content"+(i+1)+"}",  expandRead.getName().length()>10?expandRead.getName().substring(0,10):expandRead.getName());
						
							file = file.replace("{extendreader_onclick"+(i+1)+"}",  expandRead.getType()+","+expandRead.getId());
							file = file.replace("{extendreader_desc"+(i+1)+"}", expandRead.getDesc());
							
						}
					}
					if (contentDto.getExpandRead().size() >=3 ){
						// Same size test; it sets the template flag _showExtendReader to false.
						file = file.replace("_showExtendReader", "false");
	
					}
				} 
				 
				// The page is loaded from the built string, with about:blank as its base.
				webView.loadDataWithBaseURL("about:blank", file, "text/html" , "UTF-8", null);
				
				// The page is appended after all earlier pages, whether it is a next or a previous
				// article.
				mListViews.add(webView);
				awesomeAdapter.notifyDataSetChanged();
				
				// Only the article opened from the list becomes current here; next and previous
				// pages become current when onPageSelected shows them.
				if (data != null && data.getContentType() == 0){
					current_webview = webView;
					current_contentDto = contentDto;
					current_contentTitle = current_contentDto.getTitle();
					
					// initMenu must run before anything that touches menu2, window or menu, and it
					// reads the current_contentDto set just above.
					initMenu();  
					loadComments(webView,contentDto);
					
					// A dataList extra replaces the static list; then the row with this article's
					// id is marked read.
					if (getIntent().getSerializableExtra("dataList") != null) {
						dataList = (List)getIntent().getSerializableExtra("dataList");
					}
					if(dataList != null && dataList.size() > 0){
						for(int i=0;i<dataList.size();i++){
							// Row ids are ints, so the article id is parsed; a non-numeric id
							// throws NumberFormatException.
							if( ((TitleListDto)dataList.get(i)).getId() == Integer.parseInt(current_contentDto.getId())){
								((TitleListDto)dataList.get(i)).setIsread("1");
								break;
							}
						}
					}  
				}  
			}
			 
		}
	};
	
	/**
	 * Unpacks a LoadComment and calls loadComments off the main thread; loadComments starts a
	 * thread of its own in turn.
	 */
	private final Handler loadCommentsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			final LoadComment comment = (LoadComment)msg.obj ;
			new Thread(){
				@Override
				public void run() {
					loadComments(comment.webview,comment.contentdto);
			}}.start();
			
		}
		
	};
	 
	/**
	 * Created on the main thread, so background share code can raise a toast through it.
	 */
	private final Handler noWeixinInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(ContentGalleryActivity.this, "请升级至最新版本微信！", Toast.LENGTH_SHORT)
			.show();
		}
		
	};
	
	/**
	 * Same role for channel jumps that got no data back.
	 */
	private final Handler showNodataInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(ContentGalleryActivity.this, "请求超时 网络不给力哦",
					Toast.LENGTH_SHORT).show();	
		}
		
	};
	
	/**
	 * Order matters here. The title feature must be requested before setContentView, dbservice
	 * must exist before init reads the font size, and the progress dialog must exist before any
	 * action shows it.
	 */
	@Override
	/*
	 * 创建时初始化界面，然后向Handler发送消息加载当前内容
	 */
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.contentgallery);
	 
		MainService.addActivity(this);
		//注册weixin
		api = WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false);
		bundle = getIntent().getExtras();
		api.registerApp(CommonParam.weixinAPP_ID);
		dbservice = new DBService(this);
		// Optional channel name shown as the title; with no extra, the layout's own title stays.
		_publicName = getIntent().getStringExtra("publicName"); 
		initPopupWindow();
		init();
		
		TextView  titleView = (TextView)findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			titleView.setText(_publicName);
		}
	
		findViewById(R.id.contentmyshare).setVisibility(View.VISIBLE);
		
		// The first article is requested as contentType 0, with the channel and article ids from
		// the intent.
		id = getIntent().getStringExtra("id");
		sectionid = getIntent().getStringExtra("sectionid");
		ContnetTypeData data = new ContnetTypeData();
		data.setId(id);
		data.setSectionId(sectionid);
		data.setContentType(0);
		Message msg = new Message();
		msg.obj = data;
		
		//计算屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(dm);
		   int widthPixels = dm.widthPixels; // 屏幕宽度
		   int heightPixels = dm.heightPixels; // 屏幕高度
		   float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		   // The cast truncates: 480 pixels at density 1.5 give 320, so maxwidth is 290.
		   maxwidth = (int) (widthPixels / density) - 30;
		   maxhight = (int) (heightPixels / density);
		
		// The message is handled by the main thread's loop after onCreate returns, so the metrics
		// above are set by then.
		setContent.sendMessage(msg);
		
	}
	
	 
	@Override
	protected void onDestroy() { 
		
		// Clears the static list, so a later instance starts without this one's rows.
		dataList = null;
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		// When this activity is the task root, MainTabActivity is started first. The activity
		// itself closes only when the progress dialog exists and is not showing.
		if (super.isTaskRoot()) {
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		} 
		if (mProgressDialog!=null && !mProgressDialog.isShowing() ){
			super.onBackPressed();
		}
	}


	@Override
	protected void onResume() {
		// Coming back from another screen closes any progress dialog left open by a share, an
		// image view or a favourite action.
		super.onResume();
		MobclickAgent.onResume(this);
		if (mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		// Credits are awarded only when a share was sent from here and WXEntryActivity reports
		// success. Both flags are cleared afterwards, so another resume does not award again.
		if (issendweixin && WXEntryActivity.isOperSucess) {
			SendCredits(2);
		}
		if (issendweixinfriend && WXEntryActivity.isOperSucess) {
			SendCredits(3);
		}
		issendweixin = false;
		issendweixinfriend = false;
		
		 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Builds the pager and its page-change listener. The font index comes from config, and
	 * parseInt throws if the item is missing or not a number.
	 */
	@Override
	public void init() {
		
		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
		 
		awesomeAdapter = new AwesomePagerAdapter();  
		 awesomePager = (ViewPager)findViewById(R.id.awesomepager);  
        
        awesomePager.setAdapter(awesomeAdapter);  
        // mListViews is created right after setAdapter; pages arrive only later, through
        // setContent.
        mListViews = new LinkedList<View>(); 
        
		//给ViewPager增加页面切换监听  
        awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            @Override  
            public void onPageScrollStateChanged(int state) {  
            }  
  
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {     
            }  
  
            @Override  
            public void onPageSelected(int position) { 
            	
            	try{
            		
            	
				current_webview = (CustomWebView)mListViews.get(position);
            	current_contentDto = (ContentDto) current_webview.getTag();
            	
            	Log.i("ContnetTypeData.CONTENT_NEXT", current_contentDto.getId());
            	id = current_contentDto.getId();
            	
				current_contentTitle = current_contentDto.getTitle();
				 
				loadComments(current_webview,current_contentDto); 
				
				//重新设置字体大小
				if (sizes[size] != current_webview.getSettings().getDefaultFontSize()) {
					// Runs only when the page's default font size differs from sizes[size], for
					// example on a page built before the size was changed.
					setBrowserSize(size);
				}
				// The favourite icon follows the database state of the newly visible article.
				if(dbservice.hasSelectCollection(current_contentDto.getId())){
					menu2.setImageResource(R.drawable.menu_save_favorite);
				}else{
					menu2.setImageResource(R.drawable.content_menu_save_selector);
				}
				if(dataList != null && dataList.size() > 0){
					boolean hasItem = false ;
					for(int i=0;i<dataList.size();i++){
						if( ((TitleListDto)dataList.get(i)).getId() == Integer.parseInt(current_contentDto.getId())){
							((TitleListDto)dataList.get(i)).setIsread("1");
							hasItem = true;
							// The position is 1-based: the row at index 4 gives listRowPos 5.
							listRowPos = i+1;
							break;
						}
					}
					
					// An article not yet in the list means the reader has swiped past its end. The
					// next list page after the last row is fetched in the background and appended.
					if (!hasItem) {
						//加载更多列表
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try{
								Map param = new HashMap();
								param.put("action", "list");
								param.put("typeid", sectionid);
								// The list continues after the id of the current last row.
								param.put("lastarticleid",
										String.valueOf(((TitleListDto) dataList
												.get(dataList
														.size() - 1))
												.getId()));
								param.put("imei", dbservice.getConfigItem("imei"));
								param.put("mac",MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
								// 提交后台插查询类
								Task task = new Task(
										0,
										param);
								List<TitleListDto> list = DataService.getTitleList(task);
								// dataList may have been cleared while the request ran, so it is
								// checked again before appending.
								if (dataList!=null&&list!=null&&list.size()>0){
									dataList.addAll(list);
								}
								}catch(Exception e){
									 
								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								 
							}
						}.execute(new Void[]{null});
					}
				}    
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }   
        });  
	}
	
	/**
	 * Requests the article after the given one unless a page already holds it; null or "-1" means
	 * there is none. The adapter calls this for each page it instantiates.
	 */
	public void callNext(String nextId){
		if ( nextId != null && !nextId.equals("-1")){
			
			for (int i=0;i<mListViews.size();i++) {
				CustomWebView content = (CustomWebView) mListViews.get(i);
				ContentDto temp_dto = (ContentDto) content.getTag();
				// Pages whose tag is null are skipped in the search.
				if (temp_dto!= null && temp_dto.getId().equals(nextId)) {
					Log.i("callnext_2", nextId);
					return;
				}
				
			}
			ContnetTypeData data = new ContnetTypeData();
			data.setId(nextId);
			data.setSectionId(sectionid);
			data.setContentType(1);
			Message msg = new Message();
			msg.obj = data;
			setContent.sendMessage(msg);
			
			
		} else {
			Log.i("callnext", nextId);
		}
		
	}
	
	/** The page's "javatojs": only the calls that article.html makes, so that an article's own script reaches no other method of the screen */
	public class JavaToJs {
		/**
		 * The WebView invokes these methods on its own background thread rather than the main
		 * thread, so each callee runs there unless it hands the work on.
		 */
		@JavascriptInterface
		public void callPre(String preId) {
			ContentGalleryActivity.this.callPre(preId);
		}
		@JavascriptInterface
		public void reContent(String uid, String content, String from) {
			ContentGalleryActivity.this.reContent(uid, content, from);
		}
		@JavascriptInterface
		public void setImgSrc(String image, String[] images) {
			ContentGalleryActivity.this.setImgSrc(image, images);
		}
		@JavascriptInterface
		public void getImg(String img) {
			ContentGalleryActivity.this.getImg(img);
		}
		@JavascriptInterface
		public void getContent(String content) {
			ContentGalleryActivity.this.getContent(content);
		}
		@JavascriptInterface
		public void link() {
			ContentGalleryActivity.this.link();
		}
		@JavascriptInterface
		public void webshareweixin() {
			ContentGalleryActivity.this.webshareweixin();
		}
		@JavascriptInterface
		public void webshareweixinfriends() {
			ContentGalleryActivity.this.webshareweixinfriends();
		}
		@JavascriptInterface
		public void enterchannel(String data) {
			ContentGalleryActivity.this.enterchannel(data);
		}
		@JavascriptInterface
		public void more() {
			ContentGalleryActivity.this.more();
		}
	}
	
	/**
	 * Requests the article before the given one as contentType 2, unless a page already holds it;
	 * null or "-1" means there is none.
	 */
	public void callPre(String preId){
		if (preId != null && !preId.equals("-1")){
			
			
			for (int i=0;i<mListViews.size();i++) {
			
				CustomWebView content = (CustomWebView) mListViews.get(i);
				ContentDto temp_dto = (ContentDto) content.getTag();
				if (temp_dto.getId().equals(preId)) {
				
					return;
				}
				
			}
			 
			ContnetTypeData data = new ContnetTypeData();
			data.setId(preId);
			data.setSectionId(sectionid);
			data.setContentType(2);
			Message msg = new Message();
			msg.obj = data;
			setContent.sendMessage(msg);
		}
	}
	
	
 
	
	
	//加入一个提示
	@Override
	public void refresh(Object... param) {
		try {
			int operType = (Integer) param[0];
			Object obj =  param[1];
			
				switch (operType) {
				case REFRESH_DATA: {
					ContentDto dto = ((ContentDto) obj);
					// Only results for this channel are shown. The DTO is also stored, so a later
					// request for it is answered from the database.
					if (dto != null &&  dto.getChanneltype().equals(sectionid)){
						//刷新内容
						Message msg = new Message();
						msg.obj = dto;
						setContent.sendMessage(msg);
						//插入数据库
						dbservice.insertContent(dto);
					}
					
					break;
				}
				case FIRSTREFRESH_DATA: {
					ContentDto dto = ((ContentDto) obj);
					if (dto.getChanneltype().equals(sectionid)){
						//刷新内容
						Message msg = new Message();
						msg.obj = dto;
						setContent.sendMessage(msg);
						//插入数据库
						dbservice.insertContent(dto);
					}
					
					break;
				}
				case MENU_ALERT_MSG:
					// A false payload does nothing. On true, the comment kept in tempDataDto by
					// the send dialog is drawn, then a comment credit is requested.
					Boolean ok = (Boolean)obj;
					if (ok) {
						// 拼写JS
						String uid = dbservice.getConfigItem("uid");//点评USERID和当前登录用户的USERID
						// The avatar is the bundled placeholder when images are hidden; otherwise
						// it is the server avatar for the logged-in uid.
						String img ="" ;
						//点评头像
						if (hiddenPic) {
							img = "file:///android_asset/noavatarl.gif";
						} else {
							img = "http://article.newsapp.example/bbs/uc_server/avatar.php?uid="+uid+"&size=middle";
						}
						String date = "1分钟前";//点评时间
						
						// Every value except the fixed date is escaped, since each sits inside a
						// single-quoted JavaScript argument.
						String js = "javascript:addComment('"+escapeJs(tempDataDto.getUserId())+"','"+escapeJs(tempDataDto.getUserName())+"','"+escapeJs(img)+"','"+date+"','"+escapeJs(tempDataDto.getContent())+"','"+escapeJs(tempDataDto.getReplyuid())+"','"+escapeJs(tempDataDto.getReplyuname())+"','"+escapeJs(tempDataDto.getReplymsg())+"')";
						current_webview.loadUrl(js);
						//赠送用户积分
						SendCredits(1);
						
					}
					break;
				}
			
			
		} catch (Exception e) {
		}
	}
	/**
	 * Share dialog for the visible article. The excerpt is cut so that excerpt plus share URL stay
	 * within 130 characters: with an 80-character URL, at most 50 characters of plain text are
	 * kept, and a 30-character text is kept whole.
	 */
	public void onMyChannelClick(View target) {
		
		String[] choices = { "分享到新浪微博", "分享到腾讯微博" ,"分享到微信朋友圈","推荐给微信好友"};
		final String webpageUrl = "http://api.newsapp.example/1.0/article.php?action=share&typeid="+current_contentDto.getChanneltype()+"&articleid="+current_contentDto.getId();
		int size = webpageUrl.length();
		int textLength;
		if (StringUtil.html2Text(current_contentDto.getContent()).length() > 130-size ){
			textLength = 130-size;
		} else {
			textLength = StringUtil.html2Text(current_contentDto.getContent()).length();
		}
		
		
		
		// The shareDataTenc text ends with the article's linkcontent; the other text gets the
		// share URL appended in case 0.
		final String shareDataTenc = current_contentDto.getTitle() + " "+StringUtil.html2Text(current_contentDto.getContent()).substring(0, textLength )+"...  "+current_contentDto.getLinkcontent();
		final String shareData = current_contentDto.getTitle() + " "+StringUtil.html2Text(current_contentDto.getContent()).substring(0, textLength )+"...  ";
		
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) { 
				// which is the index into choices. 0 opens the Weibo post screen, 1 shares through
				// UMSnsService.shareToTenc, 2 runs shareweixinfriends for the WeChat timeline, and
				// 3 runs shareweixin.
				switch (which) {
					case 0:{ 
								 
								dialog.cancel();
								Intent intent = new Intent(ContentGalleryActivity.this, WeiBoMessagePostActivity.class);
								intent.putExtra("context", shareData + webpageUrl );
								intent.putExtra("type", "ContentGallery"); 
								MobclickAgent.onEvent(ContentGalleryActivity.this,"33sharesina");
								startActivity(intent);
								dialog.cancel();
								
					};  break;
					case 1:{
							dialog.cancel();
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33sharetenc");
							UMSnsService.shareToTenc(ContentGalleryActivity.this, shareDataTenc, null);
					};  break;
					case 2: {
							dialog.cancel();
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33sharewxfriend");
							if (mProgressDialog != null && !mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
							// Sharing downloads the thumbnail, so it runs in the background with
							// the progress dialog up until it returns.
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
								}
							}.execute(new Void[]{null});
					};break;
					case 3: {
						dialog.cancel();
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33sharewx");
						if (mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								shareweixin();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}.execute(new Void[]{null});
				};break;
							 
				}
				
			}
		};
		new AlertDialog.Builder(this).setTitle("分享").setItems(choices, onselect).create().show();
	}
	
	/**
	 * One progress dialog serves the whole activity; because it is cancelable, back closes it.
	 */
	private void initPopupWindow() { 
	 
		mProgressDialog =  new Dialog(this,R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	 
	/**
	 * Runs once the first article is built. It assigns the static window views and sets the
	 * favourite icon only when the article is already saved.
	 */
	private void initMenu(){
		CustomWebView.activity_flag = 0;
		window = getWindow();
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		menu = (RelativeLayout) findViewById(R.id.content_menu);
		menu1 = (ImageButton) findViewById(R.id.menu1);
		menu2 = (ImageButton) findViewById(R.id.menu2);
		menu3 = (ImageButton) findViewById(R.id.menu3);
		menu4 = (ImageButton) findViewById(R.id.menu4);
		String typeId = current_contentDto.getId();
		if(dbservice.hasSelectCollection(typeId)){
			menu2.setImageResource(R.drawable.menu_save_favorite);
		}
	
	}
	/**
	 * Click handler for the four menu buttons, dispatching by identity against the fields set in
	 * initMenu.
	 */
	public void OnClickMenu(View view){
		if(view ==  menu1){
			comments();
		}else if(view ==  menu2){
			collection();
		}else if(view ==  menu3){
			FontSize();
		}else if(view ==  menu4){
			full();
		}	
	}
	//点评
	private void  comments(){
    	// Without a stored username, the user is sent to log in first, and the dialog opens from
    	// onActivityResult; otherwise it opens now.
    	if (dbservice.getConfigItem("username") == null || dbservice.getConfigItem("username").equals("")) {
			userLogin("评论");	
		}else{
			forwardData();
		}
	}
	
	//加载所有的评论
	public void loadComments(final CustomWebView webView,final  ContentDto contentDto){
		
		// Loads a page's comments at most once: the R.id.isloadcomments tag becomes "1" when
		// loading finishes. The != compares references, and it matches because the tag is set from
		// the same interned literal.
		if ("1" != (String)webView.getTag(R.id.isloadcomments)) {
	    						new Thread(){
	    							@Override
	    							public void run() {
			    						if (firstComments_flag) {
			    							firstComments_flag = false;
			    						}
			    						
			    						// Runs on the new thread, so the page's script calls are
			    						// issued from it.
			    						loadCommentsData(webView,contentDto);
			    						webView.setTag(R.id.isloadcomments, "1");
	    							}
	    						}.start();
		}
	}
	
	//加载所有的评论
	private void loadCommentsData(CustomWebView webView, ContentDto contentDto){
		
		// Asks the page to show its waiting state, fetches the comments, then writes each one with
		// an addraw call; an empty result calls addtitle instead. Any Throwable is swallowed.
		try{
		webView.loadUrl("javascript:wait()");
		//解析评论文件并且填充html
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("action", "get_comment");
		dataMap.put("articleid", contentDto.getId());
		dataMap.put("imei", dbservice.getConfigItem("imei"));
		dataMap.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
		
		String js = "";
		List<CommentDataDto> list = DataService.getCommentMsgList(dataMap);
		if (list == null || list.size() == 0) {
			js = "javascript:addtitle()";
			webView.loadUrl(js);
		} else {
			CommentDataDto dto;
			Iterator<CommentDataDto> it = list.iterator();
			while (it.hasNext()) {
				dto = it.next();
				String title = dto.getUserName();
				String uid = dto.getUserId();//点评USERID和当前登录用户的USERID
				String img ="" ;
				
				if (hiddenPic) {
					img = "file:///android_asset/noavatarl.gif";
				} else {
					img = "http://article.newsapp.example/bbs/uc_server/avatar.php?uid="+uid+"&size=middle";
				}
				// The shown time is the gap between the comment time and now, as
				// DataFormatUtil.getTimeGap formats it.
				String date = DataFormatUtil.getTimeGap(dto.getDateTime(),new Date());
				String content = dto.getContent();
				js = "javascript:addraw('"+escapeJs(uid)+"','"+escapeJs(dto.getUserName())+"','"+escapeJs(img)+"','"+escapeJs(date)+"','"+escapeJs(dto.getContent())+"','"+escapeJs(dto.getReplyuid())+"','"+escapeJs(dto.getReplyuname())+"','"+escapeJs(dto.getReplymsg())+"')";
				// lastCommentId is shared by all pages, so it ends on the last comment of
				// whichever page loaded most recently.
				lastCommentId = dto.getCommentId();
				 
				webView.loadUrl(js);
				// A batch of fewer than 10 hides the more button, and 10 or more shows it: 7
				// comments hide it, 10 show it. The call repeats after each comment with the same
				// result.
				if (list.size() < 10 ) {
					webView.loadUrl("javascript:hiddenmore()");
				} else {
					webView.loadUrl("javascript:showmore()");
				}
			}
		}
		loadingEnd = true;
		}catch(Throwable e ){
			 
		}
	}
	
	// 转义放入javascript:单引号字符串参数中的文本
	private static String escapeJs(String value) {
		// Escapes the backslash first, so the backslashes added for quotes and line breaks are not
		// doubled again: a'b becomes a\'b, and a\b becomes a\\b. null stays null, which
		// concatenation then writes as the word null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Awards credits in the background: type 1 is a comment, 2 a WeChat chat share and 3 a
	 * timeline share, and other types send no action. Nothing is sent without a stored uid, and
	 * the result goes to sendCreditsHandler on the main thread.
	 */
	public void SendCredits(final int type){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				
				if (dbservice.getConfigItem("uid") != null ) {
					Map dataMap = new HashMap();
					if (type == 1) {
						dataMap.put("action", "newscomment");
					} else if(type == 2) {
						dataMap.put("action", "shareweixin");
					} else if (type == 3) {
						dataMap.put("action", "sharefriend");
					}
					
					dataMap.put("uid", dbservice.getConfigItem("uid"));
					dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
					CreditsDto dto =  ForumService.getInstance().sendCredits(dataMap);
					Message msg = new Message();
					// The type is stored in the DTO before it reaches the handler.
					dto.setType(type);
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				 
			}
		}.execute(new Void[]{null});
	}
	
	//收藏
	private void collection(){
		// Toggles the favourite. A new favourite is built from the locally cached title row when
		// one exists, or else from a server request made in the background; an existing favourite
		// is removed.
		String typeId = current_contentDto.getId(); // 当前新闻ID
		if(!dbservice.hasSelectCollection(typeId)){
			TitleListDto dto = dbservice.selectOneTitleById(current_contentDto.getId()); 
			if(dto != null){
				Collection collection = new Collection();
				collection.setTitle(current_contentDto.getTitle());
				// The description and picture are copied only when present, so a blank picture
				// leaves the collection image unset.
				if(dto.getDescription()!= null){
					collection.setContent(dto.getDescription());
				}
				collection.setDate(dto.getDateTime());
				if(dto.getPic()!=null && dto.getPic().trim().length() != 0){
					collection.setImg(dto.getPic());
				}
				collection.setType(current_contentDto.getSource());
				collection.setTypeid(current_contentDto.getId());
				collection.setChanneltype(current_contentDto.getChanneltype());
				collection.setIntenttype("0");
				collection.setContents(current_contentDto.getContent());
				
				collection.setLinkcontent(current_contentDto.getLinkcontent());
				
				dbservice.insertCollection(collection);
				menu2.setImageResource(R.drawable.menu_save_favorite);
				Toast.makeText(this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT).show();
			}else{
	

				if (mProgressDialog!=null && (!mProgressDialog.isShowing()))
					mProgressDialog.show(); 
				
					// The answer may come after a swipe to another article; the favourite is the one tapped.
					final ContentDto contentDto = current_contentDto;
					final Map dataMap = new HashMap();
		        	dataMap.put("typeid", current_contentDto.getChanneltype());
		        	dataMap.put("articleid", current_contentDto.getId());
		        	dataMap.put("action", "content");
		        	dataMap.put("imei", dbservice.getConfigItem("imei"));
		        	dataMap.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
		        	
				// Runs the request off the main thread; onPostExecute saves on the main thread and
				// updates the icon.
				new AsyncTask<Void, Void, CollectionNewDto>() {
					@Override
					protected CollectionNewDto doInBackground(Void... params) {
						return DataService.getCollectionNews(dataMap);
					}

					@Override
					protected void onPostExecute(CollectionNewDto collectionNewDto) {
						if(collectionNewDto != null){
							Collection collection = new Collection();
							collection.setTitle(contentDto.getTitle());
							collection.setContent(collectionNewDto.getDescription());
							collection.setDate(contentDto.getTime());
							collection.setImg(collectionNewDto.getUrl());
							collection.setType(contentDto.getSource());
							collection.setTypeid(contentDto.getId());
							collection.setChanneltype(contentDto.getChanneltype());
							collection.setIntenttype("0");
							collection.setOldsectionid(contentDto.getOldTypeid());
							collection.setContents(contentDto.getContent());
							collection.setLinkcontent(contentDto.getLinkcontent());
							dbservice.insertCollection(collection);
							menu2.setImageResource(R.drawable.menu_save_favorite);
							// Closes the progress dialog through mHandler; the check below covers
							// the failure path too.
							mHandler.sendEmptyMessage(1);
							Toast.makeText(ContentGalleryActivity.this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ContentGalleryActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
						}
						if (mProgressDialog!=null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				}.execute(new Void[]{null});
			}
		} else {
			dbservice.removeCollection(typeId);
			menu2.setImageResource(R.drawable.content_menu_save_selector);
			Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
		}
	}
	//放大缩小
	private void FontSize(){
		// Cycles the size index 0 → 1 → 2 → 0 and applies it to the visible page; it does nothing
		// before a page is current.
		if (current_webview != null) {
			if (size > 1) {
				size = 0 ;
			} else {
				size = size + 1;
			}
			setBrowserSize(size);
		}
	}
	/**
	 * 设置字体显示大小
	 */
	private void setSize(CustomWebView content, int size) {
		// Sets a new page's default font size from the index; any index other than 0, 1 or 2
		// leaves the WebView default.
		switch (size) {
		case 0:
			content.getSettings().setDefaultFontSize(18);		 
			break;
		case 1:
			content.getSettings().setDefaultFontSize(19);
			break;
		case 2:
			content.getSettings().setDefaultFontSize(20);
			break;
		}
	}
	/**
	 * Registers the visible page's settings with the shared BrowserSettings, sets its static
	 * fontSize from the index and calls update on it.
	 */
	private void setBrowserSize(int size) {
		BrowserSettings.getInstance().addObserver(current_webview.getSettings());
		switch (size) {
		case 0:
			BrowserSettings.fontSize = 18;
			break;
		case 1:
			BrowserSettings.fontSize = 19;
			break;
		case 2:
			BrowserSettings.fontSize = 20;
			break;
		}
		BrowserSettings.getInstance().update();
	}
	//全屏模式
	private void full(){
		// Reads the window's flag word and treats either of two fixed values as full screen, which
		// it then leaves, showing the menu. Any other value hides the menu and enters full screen.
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
	 * Hides the title bar and sets FLAG_FULLSCREEN on the window saved in initMenu.
	 */
	public static void setFullScreen() {
		titleBar.setVisibility(View.GONE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	/**
	 * setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN without changing
	 * FLAG_FORCE_NOT_FULLSCREEN, and the title bar comes back.
	 */
	public static void cancelFullScreen() {
		titleBar.setVisibility(View.VISIBLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	
	
	/**
	 * Reply requested by the page. The three strings pass unchanged through reForwardData to
	 * userreSendData, so the second ends up as replyuname and the third as replymsg.
	 */
	public void reContent(String uid,String content,String from) {
		if (dbservice.getConfigItem("username") == null || dbservice.getConfigItem("username").equals("")) {
			userLogin("评论");
		} else {
			reForwardData(uid,content,from);
		}
	}
	/**
	 * Does nothing without a stored username; reContent has already sent such users to log in.
	 */
	public void reForwardData(String reuid,String recontent,String reform) {
		if (dbservice.getConfigItem("username") == null || dbservice.getConfigItem("username").equals("")) {
			
		} else {
			userreSendData(reuid,recontent,reform);	
		}
		
		
	}
	
	/**
	 * Reply dialog. A blank text only shows a toast. Otherwise a task with code 26 carries the
	 * send_comment map, and tempDataDto keeps the same comment, with its reply fields, for drawing
	 * later.
	 */
	public void userreSendData(final String reuid, final String reform, final String replymsg) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sendtextdialog,null);
		// 内容
		final EditText content = (EditText) textEntryView.findViewById(R.id.content);
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 添加View
		builder.setView(textEntryView);
		// 添加确定
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						if (content.getText().toString().trim().equals("")) {

							Toast.makeText(getApplicationContext(),
									"请填写内容", Toast.LENGTH_SHORT).show();

						} else {
							current_comment = new HashMap();

							current_comment.put("action","send_comment");
							current_comment.put("message", content.getText().toString());
							current_comment.put("username", dbservice.getConfigItem("username"));
							current_comment.put("userid",dbservice.getConfigItem("uid"));
							// Channel and article come from the visible page at the moment the
							// user confirms.
							current_comment
									.put("typeid",current_contentDto.getChanneltype());
							current_comment.put("articleid",current_contentDto.getId());
							current_comment.put("replyuid",reuid);
							current_comment.put("replyuname",reform);
							current_comment.put("replymsg",replymsg);
							current_comment.put("imei",
											dbservice.getConfigItem("imei"));
							current_comment.put("mac",MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
							
							tempDataDto = new CommentDataDto();
							tempDataDto.setUserId(dbservice.getConfigItem("uid"));
							tempDataDto.setUserName(dbservice.getConfigItem("username"));
							tempDataDto.setContent(content.getText().toString());
							tempDataDto.setReplyuid(reuid);
							tempDataDto.setReplyuname(reform);
							tempDataDto.setReplymsg(replymsg);
	
							// 提交后台插查询类
							Task task = new Task(
									26,
									current_comment);
							MainService.newTask(task);
							dialog.cancel();
						}

					}
				});
		// 添加取消
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						try {
							// Sets the private mShowing field of the dialog's superclass to true
							// by reflection before dismiss, so dismiss treats the dialog as
							// showing; a failed reflective access is ignored.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 通过反射将mShowing设为true
							field.set(dialog, true);
						} catch (Exception e) {

						}
						dialog.dismiss();
					}
				});
		builder.show();
	}
	 
	/**
	 * For "评论", the login screen is opened for a result with request code 0. For "查看评论", it is
	 * opened plainly with the article title. Any other value does nothing.
	 */
	public void userLogin(String where)
	{
	       if (where.equals("评论"))
	       {
	              Intent intent = new Intent(ContentGalleryActivity.this, LoginActivity.class);
	              intent.putExtra("type", "ContentGalleryActivity");
	              startActivityForResult(intent, 0);
	       }
	       else if(where.equals("查看评论"))
	       {
	              Intent intent = new Intent(ContentGalleryActivity.this, LoginActivity.class);
	              intent.putExtra("title", current_contentTitle);
	              intent.putExtra("type", "CommentDataListActivity");
	              startActivity(intent);
	       }
	}
	
	public void forwardData(){

		if (dbservice.getConfigItem("username") == null || dbservice.getConfigItem("username").equals("")) {
			
		} else {
			usersendData();	
		}
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 2 opens the plain comment dialog, even when the
        // login was asked for by a reply.
        if(requestCode == 0 && resultCode == 2)
        {
              usersendData();
        }
    }
	
	/**
	 * New-comment dialog. It works like userreSendData but refuses a blank channel or article id.
	 * Its reply fields are empty strings, so the drawn comment has no reply part.
	 */
	public void usersendData() {
		
		Log.i("current_contentDto.getId", current_contentDto.getId());
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sendtextdialog,null);
		// 内容
		final EditText content = (EditText) textEntryView.findViewById(R.id.content);
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 添加View
		builder.setView(textEntryView);
		// 添加确定
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						if (content.getText().toString().trim().equals("")) {

							Toast.makeText(getApplicationContext(),
									"请填写内容", Toast.LENGTH_SHORT).show();

						} else {
							String typeid = current_contentDto.getChanneltype();
							
							String articleid = current_contentDto.getId();
							if (typeid == null || articleid ==null || typeid.trim().equals("") || articleid.trim().equals("") ){
								// Blank ids only get a short toast, and nothing is sent.
								Toast.makeText(getApplicationContext(), "fa", Toast.LENGTH_SHORT).show();
							} else {
								current_comment = new HashMap();

								current_comment.put("action","send_comment");
								current_comment.put("message", content.getText().toString());
								current_comment.put("username", dbservice.getConfigItem("username"));
								current_comment.put("userid",dbservice.getConfigItem("uid"));
								current_comment.put("typeid",typeid);
								current_comment.put("articleid",articleid);
								current_comment.put("imei",
												dbservice.getConfigItem("imei"));
								current_comment.put("mac",MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
								
								tempDataDto = new CommentDataDto();
								tempDataDto.setUserId(dbservice.getConfigItem("uid"));
								tempDataDto.setUserName(dbservice.getConfigItem("username"));
								tempDataDto.setContent(content.getText().toString());
								tempDataDto.setReplyuid("");
								tempDataDto.setReplyuname("");
								tempDataDto.setReplymsg("");
		
								// 提交后台插查询类
								Task task = new Task(
										26,
										current_comment);
								MainService.newTask(task);
								dialog.cancel();
							}
						

						}

					}
				});
		// 添加取消
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						try {
							// Same mShowing step as in the reply dialog.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 通过反射将mShowing设为true
							field.set(dialog, true);
						} catch (Exception e) {

						}
						dialog.dismiss();
					}
				});
		builder.show();
	}
	 
	
	
	/**
	 * 返回处理
	 * @param target
	 */
	public void onclickBack(View target)
	{  	
		// Back button in the layout. It saves the font index and returns to MainTabActivity when
		// this is the task root, then closes through super, skipping the progress dialog check of
		// onBackPressed.
		firstComments_flag = true;
		//修改配置表字体设置
		dbservice.modifyConfigItem("fontsize",String.valueOf(size));
		if(super.isTaskRoot()){
			Intent it=new Intent(this,MainTabActivity.class);    
	 		startActivity(it);
		}
		super.onBackPressed();
	}
	/**
	 * A MENU release toggles the menu bar, and a BACK release saves the font index. The superclass
	 * handles the key afterwards in every case.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_MENU && (!menu_flag)){
				menu.setVisibility(View.VISIBLE);
				menu_flag=true;
				//设置动画
				overridePendingTransition(R.anim.fade, R.anim.hold);
		} else if (keyCode == KeyEvent.KEYCODE_MENU && (menu_flag)){
					menu.setVisibility(View.GONE);
					menu_flag=false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK){
			firstComments_flag = true;
			//修改配置表字体设置
			dbservice.modifyConfigItem("fontsize",String.valueOf(size));
		}
		return  super.onKeyUp(keyCode, msg);
	}
	
	/**
	 * Tap on an article image from the page: opens ImageViewShow at the tapped image's index, with
	 * the whole list. onResume closes the progress dialog when the user returns.
	 */
	public void setImgSrc(String image,String[] images){
		
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		
		final String s = image;
		final String[] array = images ;
		// The image index and the intent are prepared on a new thread.
		new Thread(){
			@Override
			public void run() {
				int id = getImgId(s,array);
				String title = current_contentDto.getTitle();
				Intent intent = new Intent(ContentGalleryActivity.this, ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", array);
				bundle.putString("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
		}}.start();
	}
	
	/**
	 * Index of the image in the list, compared ignoring case; an image not in the list opens at
	 * index 0. With the image equal to the third entry, the result is 2.
	 */
	public int getImgId(String image,String[] imgSrc){
		for(int i=0;i<imgSrc.length;i++){
			if(image.equalsIgnoreCase(imgSrc[i])){
				return i;
			}
		}
		return 0;
	}
	/**
	 * The page passes "0" for no image, which is stored as null.
	 */
	public void getImg(String img){
		 
		if (!img.equalsIgnoreCase("0")) {
			
			current_imgSrc = img;
		} else {
			current_imgSrc = null;
		}
	} 
	public void getContent(String content){
		current_content = content;
	} 
	
	/**
	 * Opens the article's source link in an external viewer. An empty link does nothing, and any
	 * failure, such as no app to handle it, shows a toast.
	 */
	public void link(){
		try{
			if (current_contentDto.getLinkcontent().equals("")) {
			} else {
				Uri uri = Uri.parse(current_contentDto.getLinkcontent());  
				Intent it = new Intent(Intent.ACTION_VIEW,uri);  
				startActivity(it);  
			}
		}catch (Exception e) {  
			Toast.makeText(this, "亲 机器貌似木有浏览器~", Toast.LENGTH_SHORT).show();
		}
	}
 
	
	/**
	 * Chat share started from the page: the event is counted with MobclickAgent, then shareweixin
	 * runs in the background while the progress dialog shows.
	 */
	public void webshareweixin(){
		MobclickAgent.onEvent(ContentGalleryActivity.this,"33shareweixin");
		 
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				shareweixin();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[]{null});
		
	}
	/**
	 * Builds a web page message for the visible article and hands it to WeChat. The thumbnail is
	 * the share image downloaded from its URL when one is set, or else the bundled icon, and the
	 * icon again if the download gave no bitmap. On success, issendweixin is set for onResume;
	 * otherwise a toast asks the user to upgrade.
	 */
	public void shareweixin(){
		// Passes the launching intent and the empty callbacks to the API's handleIntent.
		api.handleIntent(getIntent(), weixinHandler);
		 
		int i = current_contentDto.getTitle().length() + current_contentDto.getLinkcontent().length();
		
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://api.newsapp.example/1.0/article.php?action=share&typeid="+current_contentDto.getChanneltype()+"&articleid="+current_contentDto.getId();
		
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpageObject;
		msg.title = current_contentDto.getTitle();
		String desc = "这篇文章不错，分享给你看看，点击查看";
		msg.description = desc;
		Resources res = getResources();
		Bitmap bitmap ;
		if(current_contentDto.getShareImageUrl() != null && !current_contentDto.getShareImageUrl().equals("")){
			Drawable drawable = ImageUtil.getDrawableFromUrl(current_contentDto.getShareImageUrl());
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		}else{
			//获得
			bitmap = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "html" followed by the current millisecond count.
		req.transaction = buildTransaction("html");
		req.message = msg;

		//发送至微信
		boolean issucess = api.sendReq(req);
		if(issucess){
			issendweixin = true;
		}else{
			noWeixinInfoHandler.sendEmptyMessage(0);
		}
	}
	
	
	/**
	 * Timeline share started from the page, run the same way as webshareweixin.
	 */
	public void webshareweixinfriends(){
		MobclickAgent.onEvent(ContentGalleryActivity.this,"33webshareweixinfriends");
		
		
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
			}
		}.execute(new Void[]{null});
		
	}
	/**
	 * Like shareweixin, but posted to the timeline scene and described by the first 50 characters
	 * of the plain article text, so an 80-character text keeps 50. Success sets
	 * issendweixinfriend.
	 */
	public void shareweixinfriends(){
		int i = current_contentDto.getTitle().length() + current_contentDto.getLinkcontent().length();
		
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://api.newsapp.example/1.0/article.php?action=share&typeid="+current_contentDto.getChanneltype()+"&articleid="+current_contentDto.getId();
		
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpageObject;
		msg.title = current_contentDto.getTitle();
		String desc = StringUtil.html2Text(current_contentDto.getContent());
		if (desc.length() > 50) {
			desc = desc.substring(0, 50);
		}
		msg.description = desc;
		Resources res = getResources();
		Bitmap bitmap ;
		if(current_contentDto.getShareImageUrl() != null && !current_contentDto.getShareImageUrl().equals("")){
			Drawable drawable = ImageUtil.getDrawableFromUrl(current_contentDto.getShareImageUrl());
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		}else{
			//获得
			bitmap = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("html");
		req.message = msg; 
		//发送到朋友圈
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		boolean issucess = api.sendReq(req);
		if(issucess){
			issendweixinfriend = true;
		}else{
			noWeixinInfoHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Reads the transaction of a GetMessageFromWX request built from the launch extras.
	 */
	private String getTransaction() {
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}
	
	/**
	 * Jumps to a channel given as "type,channelId": "2,15" gives type 2 and channel "15", and a
	 * non-numeric type throws before anything starts. The work runs in the background with the
	 * progress dialog up.
	 */
	public void enterchannel(String data){
		//类型,频道ID
		final int channelType = Integer.parseInt(data.split(",")[0]);
		final String channelId = data.split(",")[1];
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Types 1 to 5 and 11, once they proceed, finish any open title-list or Weibo
				// screens that MainService finds by name and clear dataList, then start the new
				// screen and finish this one. Types 8, 9, 10 and 12 only start and finish, 7
				// starts without finishing, and other types do nothing.
				switch (channelType) {
					case 1: {
						// Web channel: the URL of the channel row opens in WebBrowserActivity.
						ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
						Intent intent = new Intent(ContentGalleryActivity.this, WebBrowserActivity.class);
						intent.putExtra("URL", channeldto.getUrl());
						intent.putExtra("sectionid", channeldto.getSectionId());
						intent.putExtra("publicName", channeldto.getName());
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
						
						Activity att = MainService.getActivityByName("ImageTitleListActivity");
						if(att != null){
							att.finish();
						}
						att = MainService.getActivityByName("PicTitleListActivity");
						if(att != null){
							att.finish();
						}
						att = MainService.getActivityByName("SimpleTitleListActivity");
						if(att != null){
							att.finish();
						}
						att = MainService.getActivityByName("WeiBoMessageActivity");
						if(att != null){
							att.finish();
						} 
						dataList = null;   
						startActivity(intent);
						finish();
					};break;
					case 2:{// 请求:加载该栏内容列表
						// Types 2, 3 and 4 fetch the channel's first list page. Only a non-empty
						// list is cached, passed as a Serializable extra and opened, with
						// listRowPos reset to 0; otherwise a toast is shown and this screen stays.
						Map<String,String> param = new HashMap<String,String>();		
						param.put("action", "list");
						param.put("typeid", channelId);
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
						ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
						
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
						// 提交后台插查询类
						Task task = new Task(Task.Title_List, param);
						List<TitleListDto> list = DataService.getTitleList(task);
						if (list!=null&&list.size()!=0&&dbservice!=null) {
							dbservice.insertTitleItem(list);
							listRowPos = 0;
							Intent intent = new Intent(ContentGalleryActivity.this,SimpleTitleListActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic", channeldto.getImgPic());
							intent.putExtra("type", channeldto.getSectionType());
							intent.putExtra("dataList", (Serializable)list);
							
							Activity att = MainService.getActivityByName("ImageTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("PicTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("SimpleTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							
							att = MainService.getActivityByName("WeiBoMessageActivity");
							if(att != null){
								att.finish();
							}
							dataList = null; 
							startActivity(intent);
							finish();
						} else {
							showNodataInfoHandler.sendEmptyMessage(0);
						}
					}; break;
					//加载图片新闻列表
					case 3:{
						// 请求:加载该栏内容列表
						Map<String,String> param = new HashMap<String,String>();		
						param.put("action", "list");
						param.put("typeid",channelId);
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
						Task task = new Task(Task.Title_List, param);

						List<TitleListDto> list = DataService.getTitleList(task);
						if (list!=null&&list.size()!=0&&dbservice!=null)
						{
							dbservice.insertTitleItem(list);
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
							
							listRowPos = 0;
							// 栏目内容列表跳转
							Intent intent = new Intent(ContentGalleryActivity.this,ImageTitleListActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic", channeldto.getImgPic());
							intent.putExtra("type", channeldto.getSectionType());
							intent.putExtra("dataList", (Serializable)list);  
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							// 如果页面存在，则关闭
							Activity att = MainService.getActivityByName("ImageTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("PicTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("SimpleTitleListActivity");
							if(att != null){
								att.finish();
							}
							att = MainService.getActivityByName("WeiBoMessageActivity");
							if(att != null){
								att.finish();
							}
							dataList = null; 
							startActivity(intent);
							finish();
						} else {
							showNodataInfoHandler.sendEmptyMessage(0);
						}
					}; break;
					case 4:{
						// 请求:加载该栏内容列表
						Map<String,String> param = new HashMap<String,String>();		
						param.put("action", "list");
						param.put("typeid",channelId);
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
						Task task = new Task(Task.Title_List,param);
						List<TitleListDto> list = DataService.getTitleList(task);
						if (list!=null&&list.size()!=0&&dbservice!=null){ 
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							dbservice.insertTitleItem(list);
							listRowPos = 0;
							// 栏目内容列表跳转
							Intent intent = new Intent(ContentGalleryActivity.this,PicTitleListActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic", channeldto.getImgPic());
							intent.putExtra("type", channeldto.getSectionType());
							intent.putExtra("dataList", (Serializable)list);
							Activity att = MainService.getActivityByName("ImageTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("PicTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("SimpleTitleListActivity");
							if(att != null){
								att.finish();
							}
							att = MainService.getActivityByName("WeiBoMessageActivity");
							if(att != null){
								att.finish();
							}
							dataList = null; 
							startActivity(intent);
							finish();
						} else {
							showNodataInfoHandler.sendEmptyMessage(0);
						}
					}; break;
					case 5: {
						// Weibo channel: the stored token and expiry are set on the shared Weibo
						// instance, and the fetched timeline reaches WeiBoMessageActivity through
						// its static fields rather than through extras.
						String access_token = dbservice.getConfigItem("access_token");
						String expires_in = dbservice.getConfigItem("expires_in");
						AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
						accessToken.setExpiresIn(expires_in);
						Weibo.getInstance().setAccessToken(accessToken); 
						WeiBoMessageActivity.sectionid = channelId;
						ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
						 
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
						String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,-1,"","","");
						
						WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
						if (WeiBoMessageActivity.statuslist!=null&&WeiBoMessageActivity.statuslist.size()!=0&&dbservice!=null){
							Intent intent = new Intent(ContentGalleryActivity.this,WeiBoMessageActivity.class);
							listRowPos = 0;
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic", channeldto.getImgPic());
								//栏目类型
							intent.putExtra("type", channeldto.getSectionType());
							// 如果页面存在，则关闭
							Activity att = MainService.getActivityByName("ImageTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("PicTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("SimpleTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							
							att = MainService.getActivityByName("WeiBoMessageActivity");
							if(att != null){
								att.finish();
							}
							dataList = null; 
							startActivity(intent);
							finish();
						} else {
							showNodataInfoHandler.sendEmptyMessage(0);
						}
					};break;
					case 7: {
						String access_token = dbservice.getConfigItem("access_token");
						String expires_in = dbservice.getConfigItem("expires_in");
						AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
						accessToken.setExpiresIn(expires_in);
						Weibo.getInstance().setAccessToken(accessToken); 
						ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
						
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
						WeiBoMessageActivity.sectionid = channeldto.getSectionId();
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
						MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
						
						String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,
								-1,
								dbservice.getConfigItem("client"),
								dbservice.getConfigItem("version"),
								dbservice.getConfigItem("imei"));
					   // An empty or "[]" response counts as no data. Otherwise the response is
					   // parsed and cached, and ComboLocationActivity opens without this screen
					   // finishing.
					   if (rlt != null && !rlt.equals("") && ! rlt.equals("[]")) {
						    WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
						    
						    dbservice.insertWeiBo(WeiBoMessageActivity.sectionid, rlt);	
								Intent it = new Intent(ContentGalleryActivity.this,ComboLocationActivity.class);
								
								String paramValue = channeldto.getUrl();
								// The channel URL holds two comma-separated ids, the Weibo section
								// first and the forum id second: "a,b" gives weibo_sectionid a and
								// forum_id b.
								it.putExtra("weibo_sectionid", paramValue.split(",")[0]);
								it.putExtra("forum_id", paramValue.split(",")[1]);
								it.putExtra("sectionid",  channeldto.getSectionId());
								it.putExtra("publicName", channeldto.getName());
								it.putExtra("imagePic", channeldto.getImgPic());
								it.putExtra("type", String.valueOf(channeldto.getSectionType()));
								
								startActivity(it);
						}else{
							showNodataInfoHandler.sendEmptyMessage(0);
						}
					};break;
						case 8:{
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							Intent it = new Intent(ContentGalleryActivity.this, CustomerComboLEJUActivity.class);
							it.putExtra("sectionid", channeldto.getSectionId());
							it.putExtra("publicName", channeldto.getName());//栏目名称
							it.putExtra("imagePic", channeldto.getImgPic());//栏目显示图片 
							it.putExtra("type", channeldto.getSectionType());
							startActivity(it);
							finish();
						};break;
						case 9:{
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							Intent it = new Intent(ContentGalleryActivity.this, CustomerComboLETIANActivity.class);
							it.putExtra("sectionid", channeldto.getSectionId());
							it.putExtra("publicName", channeldto.getName());//栏目名称
							it.putExtra("imagePic", channeldto.getImgPic());//栏目显示图片 
							it.putExtra("type", channeldto.getSectionType());
							startActivity(it);
							finish();
						};break;
						
						case 10:{
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							// Type 10 lists by the channel's type value, with content set to 1,
							// and opens QiushibaikeActivity with whatever list came back.
							Map<String,String> param = new HashMap<String,String>();
							param.put("action", "list");
							//栏目ID
							param.put("typeid", channeldto.getType());
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("content", "1");
							param.put("mac", MACUtil.getLocalMacAddress(ContentGalleryActivity.this, dbservice));
							Task task = new Task(Task.Title_List,param);
							List<TitleListDto> list= DataService.getTitleList(task);
							//画面初始化
							Intent it = new Intent(ContentGalleryActivity.this,QiushibaikeActivity.class);
							it.putExtra("sectionid", channeldto.getSectionId());
							it.putExtra("publicName", channeldto.getName());
							it.putExtra("imagePic", channeldto.getImgPic());
							it.putExtra("type", channeldto.getType());
							it.putExtra("dataList", (Serializable)list);
							startActivity(it);
							finish();
						};break;
						case 11:{
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							// Types 11 and 12 open the same activity. 11 also passes the URL and
							// closes the list screens; 12 passes the image and the section type.
							Intent intent = new Intent(ContentGalleryActivity.this, CustomerComboXUFULAI4SActivity.class);
							intent.putExtra("URL", channeldto.getUrl());
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							
							Activity att = MainService.getActivityByName("ImageTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("PicTitleListActivity");
							if(att != null){
								att.finish();
							}
							
							att = MainService.getActivityByName("SimpleTitleListActivity");
							if(att != null){
								att.finish();
							}
							att = MainService.getActivityByName("WeiBoMessageActivity");
							if(att != null){
								att.finish();
							}
							dataList = null; 
							startActivity(intent);
							finish();
						};break;
						case 12:{
							ChannelDataDto channeldto = dbservice.getChannelItem(channelId); 
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33expandread",channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(ContentGalleryActivity.this,"33enterchannel",channeldto.getName()+"_"+channeldto.getId());
							Intent it = new Intent(ContentGalleryActivity.this, CustomerComboXUFULAI4SActivity.class);
							it.putExtra("sectionid", channeldto.getSectionId());
							it.putExtra("publicName", channeldto.getName());//栏目名称
							it.putExtra("imagePic", channeldto.getImgPic());//栏目显示图片 
							it.putExtra("type", channeldto.getSectionType());
							startActivity(it);
							finish();
						};break;
						default:break;
				}
				 return null;
			 }
			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after every type, including those that started another
				// screen.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[]{null});
	}
	
 
	/**
	 * Shows mListViews in the pager. Each view is its own page key, since instantiateItem returns
	 * the view and isViewFromObject compares by identity.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {  
		
		
        @Override
        public int getCount() {
            return mListViews.size();
        }

    @Override
    public Object instantiateItem(View container, int position) {

    	
            ((ViewPager) container).addView(mListViews.get(position), 0);
            
            
            final CustomWebView content = (CustomWebView) mListViews.get(position);
				ContentDto dto = (ContentDto)content.getTag(); 
            
            if (dto != null ) {
            		// Instantiating a page requests the article after it, so the pager keeps one
            		// article ahead; callNext ignores ids already held.
            		callNext(dto.getNextId());
            }
            
            return mListViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    		// Only detaches the view; it stays in mListViews, so instantiateItem can add it again.
    		try {
    			((ViewPager) container).removeView(mListViews.get(position));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
	     }
		//view是否关联的是object
	       @Override
	     public boolean isViewFromObject(View view, Object object) {
	           return view == object;
	       }
	
	       @Override
	       public void finishUpdate(View container) { 
	              ViewPager pager = ((ViewPager)container); 
	       }

		@Override
		public Parcelable saveState() {  
			// No pager state is saved, so nothing is restored.
			return null;  
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	/**
	 * Prefixes the current millisecond count with the type, or uses the count alone when the type
	 * is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	/**
	 * Fetches the comments after lastCommentId for the visible page and appends them. With no
	 * lastCommentId, or an empty batch, it shows that there are no more. Unlike the first load, it
	 * sends no imei or mac.
	 */
	public void more(){
		if (lastCommentId != null) {
			current_webview.loadUrl("javascript:wait()");
			//解析评论文件并且填充html
			Map dataMap = new HashMap();
			dataMap.put("action", "get_comment");
			dataMap.put("articleid", current_contentDto.getId());
			dataMap.put("lastcommentid", lastCommentId);
			List<CommentDataDto> list = DataService.getCommentMsgList(dataMap);
			if (list == null || list.size() == 0) {
				current_webview.loadUrl("javascript:hiddenmore()");
				Toast.makeText(this, "没有更多评论了!",Toast.LENGTH_SHORT).show();
			} else {
				String js = "";
				CommentDataDto dto;
				Iterator<CommentDataDto> it = list.iterator();
				while (it.hasNext()) {
					dto = it.next();
					// Advances the paging cursor with each comment, ending on the last one of the
					// batch.
					lastCommentId = dto.getCommentId();
					String title = dto.getUserName();
					String uid = dto.getUserId();//点评USERID和当前登录用户的USERID
					String img ="" ;
					if (hiddenPic) {
						img = "file:///android_asset/noavatarl.gif";
					} else {
						img = "http://article.newsapp.example/bbs/uc_server/avatar.php?uid="+uid+"&size=middle";
					}
					String date = DataFormatUtil.getTimeGap(dto.getDateTime(),new Date());
					String content = dto.getContent();
					js = "javascript:addraw('"+escapeJs(uid)+"','"+escapeJs(dto.getUserName())+"','"+escapeJs(img)+"','"+escapeJs(date)+"','"+escapeJs(dto.getContent())+"','"+escapeJs(dto.getReplyuid())+"','"+escapeJs(dto.getReplyuname())+"','"+escapeJs(dto.getReplymsg())+"')";
					
					current_webview.loadUrl(js);
					// As in the first load, a batch under 10 hides the more button.
					if (list.size() < 10 ) {
						current_webview.loadUrl("javascript:hiddenmore()");
					} else {
						current_webview.loadUrl("javascript:showmore()");
					}
				}
			}
			
		}
		else{
			Toast.makeText(this, "没有更多评论了!",Toast.LENGTH_SHORT).show();
		}
		 
	}
	
	/**
	 * Carries a page and its article as one Message.obj for loadCommentsHandler.
	 */
	public class LoadComment{
		public CustomWebView webview;
		public ContentDto contentdto;
	}
}
