/*
 * Shows articles one per page in a ViewPager, each rendered into its own CustomWebView from the
 * article.html asset with the ContentDto's fields filled in. The setContent handler is the single
 * entry point for new pages: it gets either a ready ContentDto (from the launch intent or from
 * refresh()) or a ContnetTypeData request that it turns into a MainService Task, whose answer
 * comes back through refresh(). As each page is instantiated, the adapter asks for that article's
 * successor, so the pager grows one article ahead of the reader. Page scripts call back through
 * the JavaToJs bridge, and comments are pushed into the pages with javascript: URLs. The bottom
 * menu handles commenting, favourites, font size and full screen, sharing goes to Weibo and
 * WeChat, and a successful WeChat send earns credits when the screen resumes.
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

public class NikkanContentActivity extends Activity implements IBaseActivity{
    /**
     * Pager whose pages are exactly the views in mListViews, in the order they were appended.
     */
    private ViewPager awesomePager;
	
	/**
	 * Adapter reading mListViews; it must be notified after each append, as setContent does.
	 */
	private AwesomePagerAdapter awesomeAdapter;	
	
	/**
	 * One CustomWebView per loaded article; each view's tag is its ContentDto, which the page
	 * listener, callNext and callPre read back.
	 */
	private LinkedList<View> mListViews; 

    /**
     * Id of the article on screen, replaced by onPageSelected whenever the page changes.
     */
    private String  id;
	/**
	 * The launch intent's "id", sent as "nid" with every next-article request.
	 */
	private String  nid;
	/**
	 * Set only by the page script through getContent.
	 */
	private String  current_content;
	private String  current_contentTitle;	//用于评论页面的标题
	/**
	 * Article behind current_webview; share, favourite, comment and link actions all read it, so
	 * they act on the visible page.
	 */
	private ContentDto current_contentDto;
	
	/**
	 * When true, image tags in the article are replaced and comment avatars use the bundled
	 * placeholder; recomputed for every article built.
	 */
	private boolean hiddenPic = true;
	public static int clickselect = -1;
	private CustomWebView current_webview;
	
	/**
	 * Static so the static setFullScreen and cancelFullScreen can reach it; assigned in initMenu.
	 */
	private static FrameLayout titleBar;
	
	/**
	 * Bottom menu bar, shown and hidden by full() and the MENU key; assigned in initMenu.
	 */
	public static RelativeLayout menu;

	/**
	 * Tracks whether the MENU key last showed the menu, so the next press hides it.
	 */
	private boolean menu_flag = false;
	
	/**
	 * Static window whose flags full() inspects; assigned in initMenu.
	 */
	public static Window window;
	
	/**
	 * Operation codes that refresh() switches on as param[0].
	 */
	public static final int REFRESH_DATA = 1;
	public static final int FIRSTREFRESH_DATA = 3;	
	public static final int MENU_ALERT_MSG = 5;	
	
	/**
	 * Title list shared with the list screen; onPageSelected marks articles read in it and appends
	 * a further page of titles when the article on screen is not in it.
	 */
	public static List dataList = null;
	/**
	 * One-based position in dataList of the article last shown, e.g. the fifth entry gives 5;
	 * reset to 0 when enterchannel opens a new list.
	 */
	public static int listRowPos = 0;
	
	/**
	 * Becomes true once a comment load has finished without error.
	 */
	public  boolean loadingEnd = false;
	
	/**
	 * Cleared by the first comment load and set again when leaving through back.
	 */
	public boolean firstComments_flag = true;
	
	private String _publicName;
 
	/**
	 * Default font sizes indexed by size, so size 1 maps to 19.
	 */
	private int[] sizes = {18,19,20};
	/**
	 * size is an index 0..2 into sizes, persisted as the "fontsize" config item on back.
	 */
	private int size,location;
	
	private String sectionid;
	private DBService dbservice = null;	
 	private Dialog mProgressDialog;
  	/**
  	 * Screen width in dp minus 30, substituted for {maxwidth} in the template; 720 px at density 2
  	 * gives 360 - 30 = 330.
  	 */
  	public static int maxwidth = 0;
  	public static int maxhight = 0;
  	/**
  	 * Set when WeChat accepted a session share; onResume awards credits only if
  	 * WXEntryActivity.isOperSucess also holds, then clears it.
  	 */
  	private boolean issendweixin = false;
  	/**
  	 * Same as issendweixin for the timeline share, which earns credit type 3 instead of 2.
  	 */
  	private boolean issendweixinfriend = false;
  	/**
  	 * WeChat API handle, registered with CommonParam.weixinAPP_ID in onCreate before any share
  	 * uses it.
  	 */
  	private IWXAPI api;	//微信相关
  	
  	private ImageButton menu1;
  	private ImageButton menu2;
  	private ImageButton menu3;
  	private ImageButton menu4;
  	
  	public RadioGroup mainbtGroup;
  	
	public static final int FIRST_FRONT = 18;
	public static final int SECOND_FRONT = 19;
	public static final int THIRD_FRONT = 20;
  	
  	
  	/**
  	 * Cursor for comment paging: the id of the last comment drawn. It is one field for all pages,
  	 * so it holds the value from whichever page's comments were loaded or paged last.
  	 */
  	public String lastCommentId;
  	/**
  	 * Comment being posted; refresh's MENU_ALERT_MSG case reads this same map back to draw it in
  	 * the page.
  	 */
  	public Map current_comment;	// 当前发送的评论
  	/**
  	 * Request map reused for every next-article request; each call overwrites the same keys.
  	 */
  	Map addparam = new HashMap();
  	private Bundle bundle;
    
	/**
	 * Builds the screen, then posts the article passed in the intent to setContent, so the first
	 * page is built after onCreate has set up the pager and computed maxwidth.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    // Must come before setContentView, or the window feature can no longer be requested.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Lets MobclickAgent report errors for this activity.
        MobclickAgent.onError(this);
    	setContentView(R.layout.contentgallery);

    	// 将该app注册到微信
    	MainService.addActivity(NikkanContentActivity.this);  	
		api = WXAPIFactory.createWXAPI(NikkanContentActivity.this, CommonParam.weixinAPP_ID, false);
		bundle = this.getIntent().getExtras();
    	api.registerApp(CommonParam.weixinAPP_ID);
    	
		// DBService backs the config items (font size, imei, uid, username) and the favourites
		// used throughout.
		dbservice = new DBService(this);
		_publicName = getIntent().getStringExtra("publicName");
		
		// The progress dialog must exist before anything shows it; init and later handlers assume
		// mProgressDialog is non-null.
		initPopupWindow();
		init();
		
		TextView localTextView = (TextView)findViewById(R.id.tvItemTitle);
        if(_publicName!=null)
    		localTextView.setText(_publicName);
        
        // The share button is shown for this screen.
        findViewById(R.id.contentmyshare).setVisibility(View.VISIBLE);        
		id = this.getIntent().getStringExtra("id");	
		sectionid = this.getIntent().getStringExtra("sectionid");	

		// The "dto" extra is carried as the message object; setContent treats a ContentDto as an
		// article ready to render.
		Message message = new Message();
		ContentDto contentDto = (ContentDto) this.getIntent().getSerializableExtra("dto");
	    nid = this.getIntent().getStringExtra("id");	
		message.obj = contentDto;
 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		float density = dm.density;
		// Width is converted from pixels to dp by dividing by density before the 30 dp margin is
		// taken off.
		maxwidth = (int) (widthPixels / density) - 30;
		maxhight = (int) (heightPixels / density);
		// Sent last, so maxwidth is set before the handler puts it into the template.
		setContent.sendMessage(message);
 	}
	
    /**
     * Back from a task root first starts MainTabActivity, so the user lands in the app rather than
     * leaving it.
     */
    @Override
    public void onBackPressed() {
        if(super.isTaskRoot()){
           // Main Activity 為應用程式的進入點 
           Intent it = new Intent(this, MainTabActivity.class);
           startActivity(it);
        }

        // The activity only closes when the progress dialog exists and is hidden; while it shows,
        // back does nothing here.
        if(mProgressDialog != null && !mProgressDialog.isShowing()) {
        	super.onBackPressed();
        }
 
    }	
    
    /**
     * Coming back from WeChat, the image viewer or another screen: any busy dialog left up by a
     * share or image open is dismissed here.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
        } 
        // Credits are sent only when this screen made the request and WeChat reported success:
        // type 2 for a session share, 3 for a timeline share.
        if(this.issendweixin && WXEntryActivity.isOperSucess) {	 
        	this.SendCredits(2);
        }
        
        if(this.issendweixinfriend && WXEntryActivity.isOperSucess) {	 
        	this.SendCredits(3);
        }
        
        // Both flags are cleared so one share earns credits at most once.
        this.issendweixin = false;
        this.issendweixinfriend = false;
    }
 
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }  
    
  	/**
  	 * Sets up the pager and its page-change logic. The "fontsize" config item must parse as an int
  	 * from 0 to 2, since it indexes sizes.
  	 */
  	public void init() {

		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
		awesomeAdapter = new AwesomePagerAdapter();		
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);	
		// The list is created after setAdapter but before any article arrives, so the adapter's
		// first count read already sees it.
		mListViews = new LinkedList<View>();
		  
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int number) {
				try{
					current_webview = (CustomWebView)mListViews.get(number);
	 				current_contentDto = (ContentDto)current_webview.getTag();
	 				Log.i("ContnetTypeData.CONTENT_NEXT",current_contentDto.getId());	
	 				id = current_contentDto.getId();
	 				current_contentTitle = current_contentDto.getTitle();
	 				// loadComments returns at once for a page already marked as loaded, so swiping
	 				// back does not duplicate comments.
	 				loadComments(current_webview,current_contentDto);
	 				
					// A page built before a font change still has the old default size; e.g. size
					// 2 expects 20, so a page at 18 is updated.
					if (sizes[size] != current_webview.getSettings().getDefaultFontSize()) {
						setBrowserSize(size);
					}				
					
					// The favourite icon follows the page, since each article is favourited
					// separately.
					if(dbservice.hasSelectCollection(current_contentDto.getId())) {
						menu2.setImageResource(R.drawable.menu_save_favorite);			
					}else {
						menu2.setImageResource(R.drawable.content_menu_save_selector);				
					}
					if(dataList!=null&&dataList.size()>0){
						boolean hasItem = false;
	 					for(int i=0;i<dataList.size();i++){
	 						// Titles hold int ids and the article holds a string, so the article
	 						// id is parsed; a match marks the title read.
	 						if(((TitleListDto)dataList.get(i)).getId() == Integer.parseInt(current_contentDto.getId())){
	 							hasItem = true;
	 							((TitleListDto)dataList.get(i)).setIsread("1");
	 							listRowPos = i+1;
	 							break;	
	 						}
	 					}
	 					// The article is not among the loaded titles, so the next 20 titles after
	 					// the last one are fetched and appended. A later swipe can then find its
	 					// article; failures are ignored.
	 					if(!hasItem){
	 						new AsyncTask<Void, Void, Void>() {
								protected Void doInBackground(
										Void... params) {
									try {
										Map param = new HashMap();
				 						param.put("action", "list");
				 						param.put("typeid", sectionid);
				 						param.put("limit", "20");
				 				    	// The id of the last loaded title is the paging cursor.
				 				    	param.put("lastArticleId", String.valueOf(((TitleListDto)dataList.get(dataList.size()-1)).getId()));
				 						param.put("imei", dbservice.getConfigItem("imei"));
				 						param.put("version", dbservice.getConfigItem("version"));
				 				    	param.put("client", dbservice.getConfigItem("client"));				 							
				 				    	Task dataTask = new Task(Task.Title_List, param);

									    List list = DataService.getTitleList(dataTask);
									    
									    // dataList is checked again because it is static and may
									    // have been cleared while the request ran.
									    if(dataList != null && list != null && list.size() > 0) {
									    	dataList.addAll(list);
									    }
									} catch (Exception e) {
									}
									return null;
								};
								
								protected void onPostExecute(Void result) {
								};	 		

								
							}.execute((Void) null);
	 					}
 					}
				}catch(Exception e){
					e.printStackTrace();
				}
 			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {			
 			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
  			}
		});		

	}
  	
    /**
     * Requests the article after a page. Called from the adapter as each page is instantiated;
     * "-1" or null means there is no next article.
     */
    public void callNext(String nextchannelId,String nextarticleId) {
    	if(nextarticleId == null || nextarticleId.equals("-1")) {
    		return;	
    	}
    	// An article already in the pager is not requested again, which stops the prefetch chain
    	// from looping.
    	for(int i=0;i<mListViews.size();i++) {
    		CustomWebView content = (CustomWebView)mListViews.get(i);
    		ContentDto temp_dto = (ContentDto)content.getTag();
    		if(temp_dto != null && temp_dto.getId().equals(nextarticleId)) {
    			return;
    		}
    	}
   		// Content type 1 makes setContent issue the nikKanContent task with the next article's
   		// channel.
   		ContnetTypeData data = new ContnetTypeData();
   		data.setId(nextarticleId);
 		data.setSectionId(nextchannelId);
 		data.setContentType(1);
 		Message msg = new Message();
 		msg.obj = data;
 		setContent.sendMessage(msg);
    }
    
	/** The page's "javatojs": only the calls that article.html makes and this screen has, so that an article's own script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void callPre(String preId) {
			NikkanContentActivity.this.callPre(preId);
		}
		@JavascriptInterface
		public void setImgSrc(String image, String[] images) {
			NikkanContentActivity.this.setImgSrc(image, images);
		}
		@JavascriptInterface
		public void getImg(String img) {
			NikkanContentActivity.this.getImg(img);
		}
		@JavascriptInterface
		public void getContent(String content) {
			NikkanContentActivity.this.getContent(content);
		}
		@JavascriptInterface
		public void link() {
			NikkanContentActivity.this.link();
		}
		@JavascriptInterface
		public void webshareweixin() {
			NikkanContentActivity.this.webshareweixin();
		}
		@JavascriptInterface
		public void webshareweixinfriends() {
			NikkanContentActivity.this.webshareweixinfriends();
		}
		@JavascriptInterface
		public void enterchannel(String data) {
			NikkanContentActivity.this.enterchannel(data);
		}
		@JavascriptInterface
		public void more() {
			NikkanContentActivity.this.more();
		}
	}
    
    /**
     * Requests the article before the current one through the page script. Like callNext, it skips
     * null, "-1" and articles already present, but uses type 2 and this screen's sectionid.
     */
    public void callPre(String preId) {
    	if(preId == null || preId.equals("-1")) {
    		return;	
    	}
    	for(int i=0;i<mListViews.size();i++) {
    		CustomWebView content = (CustomWebView)mListViews.get(i);
    		ContentDto temp_dto = (ContentDto)content.getTag();
    		if(temp_dto.getId().equals(preId)) {
    			return;
    		}
    	}
   		ContnetTypeData data = new ContnetTypeData();
   		data.setId(preId);
 		data.setSectionId(sectionid);
 		data.setContentType(2);
 		Message msg = new Message();
 		msg.obj =data;
 		setContent.sendMessage(msg);	
    }
 

    /**
     * Runs on the main thread and routes by message type. ContentDto builds a page, and
     * ContnetTypeData type 0 shows a timeout and leaves. Type 1 or 2 issues a request, and type 3
     * is ignored.
     */
    private final Handler setContent = new Handler() {
 
		public void handleMessage(Message msg) {
			ContnetTypeData data = null;
	        ContentDto contentDto = null;
			if (msg.obj instanceof ContnetTypeData) {
			data = (ContnetTypeData)msg.obj;
			}else if (msg.obj instanceof ContentDto) {
				contentDto = (ContentDto)msg.obj;
		    }
	
	        // contentDto is null only when the object was a ContnetTypeData, so data is set in
	        // every branch that reads it.
	        if(contentDto == null && data.getContentType() == 0){
 				Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();		
	            NikkanContentActivity.super.onBackPressed(); 
	        }else if(contentDto == null && 1 == data.getContentType()){
				// The next article is fetched by channel, article id and launch id, together with
				// the device MAC.
				addparam.put("action", "nikKanContent");
				addparam.put("channelId", data.getSectionId());
				addparam.put("nid", nid);
				addparam.put("aid", data.getId());
				addparam.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
				Task task = new Task(Task.INFO_NIKKAN_CONTENT, addparam);
				
				MainService.newTask(task);	  
	        }else if(contentDto == null && 2 == data.getContentType()){
	        	// Type 2 is the ordinary "content" request, tagged with this activity's name.
	        	Map param = new HashMap();
	 			param.put("typeid", data.getSectionId());
	 			param.put("articleId", data.getId());
	 			param.put("imei", dbservice.getConfigItem("imei"));
	 			param.put("version", dbservice.getConfigItem("version"));
	 			param.put("client", dbservice.getConfigItem("client"));	  
	 			param.put("action", "content");
	 			param.put("activity", "NikkanContentActivity");
	 			Task task = new Task(Task.FIRST_CONTENT, param);		
	 			MainService.newTask(task);	  
	        }else if(contentDto == null && 3 == data.getContentType()){
	        }else{

				// Downloaded articles always show pictures; otherwise NetUtil decides from the
				// network and settings.
				if(contentDto.getFromOffdownload() == 1){
					hiddenPic = false;
				}else{
					hiddenPic = NetUtil.isHiddenPic(NikkanContentActivity.this,dbservice);
				}

				// The application context is used for the view, while dialogs and intents use the
				// activity.
				CustomWebView webView = new CustomWebView(getApplicationContext());
	 			webView.setWebChromeClient(new WebChromeClient());			
	 			webView.setClickable(true);
	 			webView.setLongClickable(true);
	 			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	 			webView.setBackgroundColor(Color.parseColor("#f4f4f4"));
	 			WebSettings webSetting = webView.getSettings();
	 			webSetting.setBuiltInZoomControls(false);   
	 			webSetting.setAllowFileAccess(true);
	 			webSetting.setJavaScriptEnabled(true);
	 			webSetting.setPluginsEnabled(false);
	 			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	 			// Applies the current size index to the new page, so a page added after a font
	 			// change starts at the new size.
	 			setSize(webView, size);
	 			webSetting.setDefaultTextEncodingName("UTF-8");
	 			webSetting.setBlockNetworkImage(false);
	 			webSetting.setBlockNetworkLoads(false);
				// Only the JavaToJs wrapper is exposed as "javatojs", so page script reaches just
				// the methods it lists.
				webView.addJavascriptInterface(new JavaToJs(), "javatojs");	 	

				// Cached content is preferred over the network when loading.
				webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
				// Returning true consumes long presses, so no default long-press action runs on
				// the article.
				webView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
 						return true;
					}
		
				});	
				// Every link the page tries to open is handed to an ACTION_VIEW intent; returning
				// true keeps the article view itself from navigating.
				webView.setWebViewClient(new WebViewClient() {
	
		            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		                Uri uri = Uri.parse(url);          
		                Intent it  = new Intent(Intent.ACTION_VIEW, uri);
		                startActivity(it);
		                return true;
		            }
		            
		        });
		
				// The tag ties the view to its article for the pager listener, callNext, callPre
				// and the adapter.
				webView.setTag(contentDto);
	
				// Fills the template's placeholders. {nextid} gets "articleId,channelId", e.g.
				// "812,37", which the page hands back to callNext.
				String file = DataFormatUtil.getInstance().getFromAssets(NikkanContentActivity.this, "article.html");
				file = file.replace("{article-title}", contentDto.getTitle());			
				file = file.replace("{article-linksource}", "来源 ：" + contentDto.getSource());
				file = file.replace("{article-time}", contentDto.getTime());
				file = file.replace("{font-size}", "10");
				file = file.replace("{day-night}", "15");
				file = file.replace("{nextid}", contentDto.getNextArticle_articleId()+","+contentDto.getNextArticle_channelId());
				file = file.replace("{preid}", String.valueOf(contentDto.getPrevArticle_articleId()));
				file = file.replace("{id}", contentDto.getId());	
				file = file.replace("{title}", contentDto.getTitle());
				file = file.replace("{maxwidth}", String.valueOf(maxwidth));
				// Replaces the "_hiddenLink" token with true in the template.
				file = file.replace("_hiddenLink","true");
				// With pictures hidden, StringUtil.replaceImgTag rewrites the content's image tags
				// before insertion.
				if(hiddenPic){
					file = file.replace("{article-content}", StringUtil.replaceImgTag(contentDto.getContent()));
				}else{
					file = file.replace("{article-content}", contentDto.getContent());
				}
	
	 	 		// about:blank as base URL, with the assembled page given as UTF-8 HTML.
	 	 		webView.loadDataWithBaseURL("about:blank", file, "text/html", "UTF-8", null); 
	 	 		
	 	 		// Only the first article becomes current here and sets up the menu; later pages
	 	 		// become current through onPageSelected.
	 	 		if(mListViews.size() == 0) {
		 	 		current_webview = webView;
	 				current_contentDto = contentDto;
	 				current_contentTitle = current_contentDto.getTitle();
	 				initMenu();			
				}			
	
	 	 		mListViews.add(webView); 
	 	 		awesomeAdapter.notifyDataSetChanged();
			
	 	 		// Comments load for every page as it is built, not only for the visible one.
	 	 		loadComments(webView,contentDto);
	 	 	}	
		}
		};
		
		
		/**
		 * Loads a page's comments on a new thread and marks the view with the isloadcomments tag
		 * once done. The mark is set only after loading ends, so it stops repeats only after the
		 * first load completes.
		 */
		public void loadComments(final CustomWebView webView,final ContentDto contentdto) {
			//避免重复加载
			if("1"==webView.getTag(R.id.isloadcomments)){				
				return;
			}
			    new Thread(){
					public void run(){
						if(firstComments_flag) {	
 			    			firstComments_flag = false;				
 						}
							loadCommentsData(webView,contentdto);
							webView.setTag(R.id.isloadcomments, "1");		
	   	 		  } 			
			    }.start();		
		}
	  
		/**
		 * Draws the comment list into one page through its script. wait() runs first, each comment
		 * is added with addraw, and an empty list calls addtitle() instead. Every Throwable is
		 * swallowed, so a failed load leaves loadingEnd unchanged.
		 */
		private void loadCommentsData(CustomWebView webView,ContentDto contentDto) {

			try {
	    		webView.loadUrl("javascript:wait()");
		    	Map dataMap = new HashMap();
				dataMap.put("action", "getcomment");
				dataMap.put("articleid", contentDto.getId());
				
	   			final List<CommentDataDto> list = DataService.getCommentMsgList(dataMap);	   						
				if (list!=null&&list.size()!=0) {
					Iterator<CommentDataDto> iter = list.iterator();
					while (iter.hasNext()) {
						CommentDataDto dto = iter.next();
						String name =  dto.getUserName();
						String uid  = 	dto.getUserId();
						final String img;
						// Hidden pictures also mean no remote avatars; the bundled placeholder is
						// used.
						if(hiddenPic){
							img = "file:///android_asset/noavatarl.gif";
						}else{
							img = "http://member.portal.example/avatar.php?uid="+uid+"&size=middle";
						}
						// Comment time becomes a gap relative to now.
						String date = DataFormatUtil.getTimeGap(dto.getDateTime(),new Date());
						final  String content = dto.getContent();
						// Each value is escaped, because it is placed inside single-quoted
						// JavaScript arguments.
						final String js="javascript:addraw('"+escapeJs(name)+"','"+escapeJs(img)+"','"+escapeJs(date)+"','"+escapeJs(content)+"')";
						lastCommentId = dto.getCommentId();
		    	    	webView.loadUrl(js);
		    	    	// Runs for each comment, but only the last call counts. Fewer than 10
		    	    	// results, e.g. 7, hides the "more" control, and 10 or more shows it.
		    	    	if (list.size()<10) {
		    	    	webView.loadUrl("javascript:hiddenmore()");
		    	    	}else{
		    	    		webView.loadUrl("javascript:showmore()");
		    	    	}
					}
				}else {
					final String js="javascript:addtitle()";
					webView.loadUrl(js);
				}

				loadingEnd = true;
	    	
			} catch (Throwable throwable) {
			}
		
		}
		
		//转义后拼入javascript的单引号字符串
		private static String escapeJs(String s) {
			// A null value gives null, which string concatenation turns into the text "null".
			if(s == null) {
				return null;
			}
			// Backslashes are escaped first, so the backslashes added for quotes and line breaks
			// are not doubled; e.g. a\b'c becomes a\\b\'c.
			return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}
	    
        
	    /**
	     * Holder pairing a page with its article, carried as msg.obj to loadCommentsHandler.
	     */
	    public class LoadComment{
	    	public CustomWebView webview;
	    	public ContentDto contentdto;
	    	
	    }
	  
 	    /**
 	     * Starts loadComments from a new thread; loadComments then starts its own thread.
 	     */
 	    private final Handler loadCommentsHandler = new Handler() {

			public void handleMessage(Message msg) {
				final LoadComment comment = (LoadComment)msg.obj;
				new Thread(){
					public void run(){	
						loadComments(comment.webview,comment.contentdto);	
				  }}.start();
			}
	    };	    
    
	/**
	 * Receives task results: param[0] is the operation code and param[1] the payload. Any
	 * exception, such as a cast of the wrong payload, is swallowed.
	 */
	public void refresh(Object... param) {
		try {
					int operType = (Integer) param[0];
					Object obj = param[1];	
					switch(operType) {
						case FIRSTREFRESH_DATA:
							ContentDto dto = (ContentDto)obj;
							// The answer is used only when the article's channel type equals this
							// screen's sectionid, so content meant for another section is not
							// added.
							if(dto.getChanneltype().equals(sectionid)) {
					        	Message message = new Message();
								message.obj = (Object)dto;
								setContent.sendMessage(message);
							}							
							break;
						case REFRESH_DATA:
							dto = (ContentDto)obj;
							if(dto != null) {
					        	Message message = new Message();
								message.obj = (Object)dto;
								setContent.sendMessage(message);	
							}						
							break;
						case MENU_ALERT_MSG:
	        				// The posted comment is drawn right away from current_comment, using
	        				// the logged-in user's uid for the avatar and a fixed "1 minute ago"
	        				// label.
	        				String name =  (String) current_comment.get("username");
	        				String uid  = 	dbservice.getConfigItem("uid");
							final String img;
							if(hiddenPic){
								img = "file:///android_asset/noavatarl.gif";
	        				}else{
	        					img = "http://member.portal.example/avatar.php?uid="+uid+"&size=middle";
	        				}
							String date = "1分钟前";		
							final  String content = (String) current_comment.get("content");
							final String js="javascript:addComment('"+escapeJs(name)+"','"+escapeJs(img)+"','"+escapeJs(date)+"','"+escapeJs(content)+"')";
	        	    		current_webview.loadUrl(js);
	        	    		
							// A posted comment earns credit type 1.
							this.SendCredits(1);
							break;
					}
				
				}  catch (Exception e) {			
				}

	}


	/**
	 * Opens the four-item share dialog. Items 0 and 1 post text to Sina and Tencent Weibo, item 2
	 * runs shareweixinfriends (timeline) and item 3 runs shareweixin (session).
	 */
	public void onMyChannelClick(View target) {
		String[] choices = {"分享到新浪微博","分享到腾讯微博","分享到微信朋友圈","推荐给微信好友"};
		
		//分享到腾讯微博的字数在140个之内包含url，所以截取掉url的长度
		String webpageUrl = "http://www.portal.example/share?cid="+current_contentDto.getTypeid()+"&aid="+current_contentDto.getId()+"&usertype=sina";
		// Article text is cut so that text plus link fits 130 characters. With an 80-character
		// link the budget is 50: a 200-character text keeps 50 and a 30-character text keeps all
		// 30.
		int size = webpageUrl.length();//url的长度
		int i;
		if(StringUtil.html2Text(current_contentDto.getContent()).length() > 130 - size){//去掉url长度后内容仍过长则截取，否则i等于整篇文章的长度
			 i = 130 -size;//截取的内容长度
		}else{
			i = StringUtil.html2Text(current_contentDto.getContent()).length();
		}
	    // Item 1 appends the article's own link; item 0 appends the share URL built above.
	    final String shareDataTenc = current_contentDto.getTitle() + " " +
	    		StringUtil.html2Text(current_contentDto.getContent()).substring(0, i)  + "...  " + current_contentDto.getLinkcontent();
	    final String shareData = current_contentDto.getTitle() + " " +
	    		StringUtil.html2Text(current_contentDto.getContent()).substring(0, i)  + "...  ";
		
		
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  switch (which) {
				    case 0:{
						dialog.cancel();		
						Intent intent = new Intent(NikkanContentActivity.this, WeiBoMessagePostActivity.class); 
						intent.putExtra("context", shareData+ webpageUrl );
					    intent.putExtra("type", "ContentGallery");
					    MobclickAgent.onEvent(NikkanContentActivity.this,"33sharesina");				 
						startActivity(intent);
					    dialog.cancel();									 
					    break;
					  }
				    case 1:{
						dialog.cancel();
					    MobclickAgent.onEvent(NikkanContentActivity.this,"33sharetenc");
						UMSnsService.shareToTenc(NikkanContentActivity.this, shareDataTenc, null);			
  					    break; 
					  }
				    case 2:{
						dialog.cancel();
						MobclickAgent.onEvent(NikkanContentActivity.this,"33sharewxfriend");
						if(mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}	
						// The WeChat shares may download a thumbnail, so they run in the
						// background, with the busy dialog dismissed on completion.
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(
									Void... params) {
								shareweixinfriends();
								return null;
							};
							
							protected void onPostExecute(Void result) {
								if(mProgressDialog!=null && mProgressDialog.isShowing()){
									mProgressDialog.dismiss();
								 } 
							};	
							
						}.execute((Void) null);	
					    break;
					  }
				    case 3:{
						dialog.cancel();
						MobclickAgent.onEvent(NikkanContentActivity.this,"33sharewx");
						if(mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}	
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(
									Void... params) {
								shareweixin();
								return null;
							};
							
							protected void onPostExecute(Void result) {
								if(mProgressDialog!=null && mProgressDialog.isShowing()){
									mProgressDialog.dismiss();
								 } 
							};	
							
						}.execute((Void) null);	
					    break;
					  }
				    }
				}
			};

            //弹出对话框
			new AlertDialog.Builder(this).setTitle("分享").setItems(choices, onselect).create().show();
		}	

    //初始化对话框
	private void initPopupWindow(){
        // One cancelable dialog serves as the busy indicator for every background action in this
        // screen.
        mProgressDialog = new Dialog(NikkanContentActivity.this,
				R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);	
	}  
	 
	  /**
	   * Captures the window, title bar and menu into the static fields that full(), setFullScreen,
	   * cancelFullScreen and onKeyUp use. It runs only when the first article is built, and also
	   * sets the favourite icon for that article.
	   */
	  private void initMenu() {
		         CustomWebView.activity_flag = 6;
				 NikkanContentActivity.window = getWindow();
		         NikkanContentActivity.titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		         NikkanContentActivity.menu = (RelativeLayout) findViewById(R.id.content_menu);
		         
		         menu1 = (ImageButton) findViewById(R.id.menu1);
		         menu2 = (ImageButton) findViewById(R.id.menu2);
		         menu3 = (ImageButton) findViewById(R.id.menu3);
		         menu4 = (ImageButton) findViewById(R.id.menu4);

		         String typeId = current_contentDto.getId();
				 if(dbservice.hasSelectCollection(typeId)) {
					 menu2.setImageResource(R.drawable.menu_save_favorite);				
				 }
				        
	  }
//底下menu的点击事件分别处理
  public void OnClickMenu(View view){
	  // Buttons are told apart by identity with the fields initMenu filled.
	  if(view == menu1){
		 comments();
	  }else if(view == menu2){
		  collection();
	  }else if(view == menu3){
		  FontSize();
	  }else if(view == menu4){
		  full();
	  }
  }
  //评论
  private void comments() {
	  if(dbservice.getConfigItem("username") == null ||
	    		dbservice.getConfigItem("username").equals("")) {
	    	userLogin("评论");
	    } else {
	    	forwardData();
	    }
  }
  //收藏
  private void collection() {
      String typeId = current_contentDto.getId();
		if(!dbservice.hasSelectCollection(typeId)) {
			// A title row saved by a list screen supplies description, date and picture.
			TitleListDto dto = this.dbservice.selectOneTitleById(current_contentDto.getId());
			if(dto != null) {
				Collection collectionDto = new Collection();
				collectionDto.setTitle(current_contentDto.getTitle());
				if(dto.getDescription()!=null){
					collectionDto.setContent(dto.getDescription());
				}
				collectionDto.setDate(dto.getDateTime());
				if(dto.getPic()!=null&&dto.getPic().trim().length()!=0){
					collectionDto.setImg(dto.getPic());
				}
				collectionDto.setType(current_contentDto.getSource());
				collectionDto.setTypeid(current_contentDto.getId());
				collectionDto.setChanneltype(current_contentDto.getChanneltype());
				collectionDto.setIntenttype("0");
				collectionDto.setContents(current_contentDto.getContent());
				collectionDto.setLinkcontent(current_contentDto.getLinkcontent());
				this.dbservice.insertCollection(collectionDto);	
				menu2.setImageResource(R.drawable.menu_save_favorite); 
				Toast.makeText(NikkanContentActivity.this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT).show();							    
			}else {
				if(mProgressDialog!=null && !mProgressDialog.isShowing()){
					mProgressDialog.show();
				 } 				
				// The answer may come after a swipe to another article; the favourite is the one tapped.
				final ContentDto contentDto = current_contentDto;
				final Map dataMap = new HashMap();
				dataMap.put("typeId", current_contentDto.getChanneltype());
				dataMap.put("articleId", current_contentDto.getId());
				dataMap.put("action", "oneArticle");
				dataMap.put("imei", dbservice.getConfigItem("imei"));
				dataMap.put("version", dbservice.getConfigItem("version"));
				dataMap.put("client", dbservice.getConfigItem("client"));
				// The request runs in the background; onPostExecute runs on the main thread, so
				// the DB insert, icon change and toasts happen there.
				new AsyncTask<Void, Void, CollectionNewDto>() {
					@Override
					protected CollectionNewDto doInBackground(Void... params) {
						return DataService.getCollectionNews(dataMap);
					}

					@Override
					protected void onPostExecute(CollectionNewDto collectionNewDto) {
						if(collectionNewDto != null) {
							Collection collectionDto = new Collection();
							collectionDto.setTitle(contentDto.getTitle());
							collectionDto.setContent(collectionNewDto.getDescription());
							// In this path the favourite's date is the article's display time, not
							// a title-row timestamp.
							collectionDto.setDate(contentDto.getTime());
							collectionDto.setImg(collectionNewDto.getUrl() );//缩略图
							collectionDto.setType(contentDto.getSource());
							collectionDto.setTypeid(contentDto.getId());
							collectionDto.setChanneltype(contentDto.getChanneltype());
							collectionDto.setIntenttype("0");
							collectionDto.setOldsectionid(contentDto.getOldTypeid());

							collectionDto.setContents(contentDto.getContent());
							collectionDto.setLinkcontent(contentDto.getLinkcontent());
							NikkanContentActivity.this.dbservice.insertCollection(collectionDto);	
							menu2.setImageResource(R.drawable.menu_save_favorite); 
							// Hides the busy dialog through mHandler; the dismiss below then finds
							// it already closed.
							mHandler.sendEmptyMessage(1);
							
							Toast.makeText(NikkanContentActivity.this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT).show();						

						}else {
							Toast.makeText(NikkanContentActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();						
						}
						if(mProgressDialog!=null && mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						 } 				
					}
				}.execute((Void) null);
			}
						
		}else {
			// Already a favourite, so it is removed by article id.
			this.dbservice.removeCollection(typeId);
			menu2.setImageResource(R.drawable.content_menu_save_selector); 
			Toast.makeText(NikkanContentActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
		}
  }
  //字体大小
  private void FontSize() {
  		if(current_webview != null) {
			if(size>1)
				size = 0;
			else
				size++;
			//字体大小
			setBrowserSize(size);	
  		}
  }
  
  //设置字体大小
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
  	
  	//设置字体大小
  	private void setBrowserSize(int size) {
			BrowserSettings.getInstance().addObserver(current_webview.getSettings());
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
  
  //设置全屏的状态
  private void full() {
		int v = window.getAttributes().flags;
		if (v == 66816 || v == 134284544) {
			cancelFullScreen();
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.GONE);
			setFullScreen();
		}	
	}
	 public static void setFullScreen() {
		 NikkanContentActivity.titleBar.setVisibility(View.GONE);
		// The FULLSCREEN bit is set within the FULLSCREEN mask, leaving the other flags as they
		// are.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void cancelFullScreen() {
		 NikkanContentActivity.titleBar.setVisibility(View.VISIBLE);
		// With FULLSCREEN as the mask, only that bit changes, so this clears full screen without
		// setting FORCE_NOT_FULLSCREEN.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    
    /**
     * "评论" opens login for a result with request code 0, which onActivityResult follows up. "查看评论"
     * opens login for the comment list with the current title; other values do nothing.
     */
    public void userLogin(String where) {
    	if(where.equals("评论")) {
	    	Intent intent = new Intent(this, LoginActivity.class);
	    	intent.putExtra("type", "NikkanContentActivity");
	    	this.startActivityForResult(intent, 0);	
    	}else if(where.equals("查看评论")) {
    		Intent intent = new Intent(this, LoginActivity.class);
    		intent.putExtra("title", current_contentTitle);
	    	intent.putExtra("type", "CommentDataListActivity");
	    	this.startActivity(intent);	    		    		
    	}
    }   
   
    public void forwardData() {
    	// Opens the comment dialog only when a non-empty username is stored.
    	if(dbservice.getConfigItem("username")!=null && !dbservice.getConfigItem("username").equals("")){
    		usersendData();
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login for a comment (request 0) returning result 2 goes straight to the comment dialog.
        if(requestCode == 0 && resultCode == 2){
			//编辑页面
            usersendData();
        }
    }
    
    /**
     * Shows the comment input dialog. A blank or whitespace-only entry only shows a toast;
     * otherwise current_comment is built and sent as a save-comment Task, and refresh() draws it
     * when MENU_ALERT_MSG comes back.
     */
    public void usersendData(){
	    	Log.i("current_contentDto.getId",current_contentDto.getId());
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.sendtextdialog, null);
			final EditText content = (EditText)textEntryView.findViewById(R.id.content);
			AlertDialog.Builder builder = new AlertDialog.Builder(NikkanContentActivity.this);
			builder.setView(textEntryView);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(content.getText().toString().trim().equals("")){
						Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
					}else {
						
						
	    				current_comment = new HashMap();		
						current_comment.put("action", "sendcomment");
						current_comment.put("content", content.getText().toString());//评论的内容
						current_comment.put("username", dbservice.getConfigItem("username"));		//类似名字啦
						current_comment.put("userid", dbservice.getConfigItem("uid"));//用户的ID号码
						// The channel type is sent as typeid, beside the article id.
						current_comment.put("typeid", current_contentDto.getChanneltype());
						current_comment.put("articleid", current_contentDto.getId()); 


		 				Task task = new Task(Task.NIKANCONTENT_MENU_SAVA_COMMENT, current_comment);				
		 				MainService.newTask(task);	
		 				dialog.cancel();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
		            try {
		                Field field = dialog.getClass().getSuperclass().getDeclaredField(
		                        "mShowing" );
		                field.setAccessible( true );
		                // 将mShowing变量设为true，使对话框可以正常关闭
		                field.set(dialog,true);
		            } catch (Exception e) {
		            }
		            dialog.dismiss();
				}
			});
			builder.show();
	}
    
    
  //点击返回按钮返回上一级
	public void onclickBack(View target) {
		firstComments_flag = true;
		dbservice.modifyConfigItem("fontsize", String.valueOf(size));
		 if(super.isTaskRoot()){
	           // Main Activity 為應用程式的進入點 
	           Intent it = new Intent(this, MainTabActivity.class);
	           startActivity(it);
	        }
		 super.onBackPressed();
	}   
	
   public boolean onKeyUp(int keyCode,KeyEvent event) {
		// MENU alternates between showing and hiding the bottom menu, using menu_flag to know
		// which.
		if(keyCode == KeyEvent.KEYCODE_MENU && menu_flag == false) {
			menu.setVisibility(View.VISIBLE);
			menu_flag = true;
		    overridePendingTransition(R.anim.fade,  R.anim.hold);			
		}else if(keyCode == KeyEvent.KEYCODE_MENU && menu_flag == true) {
 			menu.setVisibility(View.GONE);
			menu_flag = false;
		  
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The BACK key saves the size too, because onBackPressed does not.
			firstComments_flag = true;
	 		dbservice.modifyConfigItem("fontsize", String.valueOf(size));
 		}
		return super.onKeyUp(keyCode, event);
	}
	
 	/**
 	 * Serves the views in mListViews by index and matches pages to objects by identity. Nothing is
 	 * saved or restored across state changes.
 	 */
 	private class AwesomePagerAdapter extends PagerAdapter {
        public int getCount() {  
            return mListViews.size();  
        }  

        @Override    
        public boolean isViewFromObject(View arg0, Object arg1) {   
            return arg0 == arg1;  
        }

        @Override   
        public void finishUpdate(View arg0) {  
   			ViewPager view = (ViewPager) arg0;
        }  

        @Override   
        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
        }  

        @Override   
        public Parcelable saveState() {  
            return null;  
        }  

        @Override   
        public void startUpdate(View arg0) {  
        }  

        /**
         * Adds the view at index 0 in the pager's own child list, then asks for the article after
         * this one. Each page the pager instantiates requests its successor, which keeps the pager
         * one article ahead.
         */
        @Override    
        public Object instantiateItem(View arg0, int arg1) {  
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);  
	        
			CustomWebView content = (CustomWebView) mListViews.get(arg1);
 			ContentDto contentDto = (ContentDto)content.getTag();
	 		if(contentDto != null) {	 		
	        		String nextarticle = contentDto.getNextArticle_articleId();
	        		 callNext(contentDto.getNextArticle_channelId(),nextarticle);  
	 		}
             return mListViews.get(arg1);  
         }  
    	@Override
		public void destroyItem(View container, int position, Object object) { 
    		// The view stays in mListViews, so it can be instantiated again later; a failure here
    		// is only printed.
    		try {
				((ViewPager) container).removeView(mListViews.get(position));  
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    	}       
    } 	
	
	
	/**
	 * Opens the image viewer on the tapped image. The index lookup and startActivity run on a new
	 * thread, and the busy dialog shown here is dismissed by onResume on return.
	 */
	public void setImgSrc(final String image,final String[] images) {
		if(mProgressDialog!=null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		 }
		
    	new Thread() {
    		public void run() {
    			int id = getImgId(image,images);
    			String title = current_contentDto.getTitle();
    			Intent intent = new Intent(NikkanContentActivity.this, ImageViewShow.class); 
    			Bundle bundle = new Bundle();
    			bundle.putInt("id", id);
    			bundle.putStringArray("imgSrc", images);
    			bundle.putString("title", title);
    			intent.putExtras(bundle);
    			startActivity(intent);
    	}}.start();    
 			
	}
	
	/**
	 * Case-insensitive search for the tapped image; e.g. "b.jpg" in ["a.jpg","B.JPG"] gives 1. No
	 * match gives 0, so the viewer opens on the first image.
	 */
	public int getImgId(String image,String[] images) {
		for(int i=0;i<images.length;i++) {
			if(image.equalsIgnoreCase(images[i])) {
				return i;
			}
		}
		return 0;
	}
	

    /**
     * Dismisses the busy dialog on the main thread; the favourite request sends it message 1.
     */
    private Handler mHandler = new Handler() {
	    	public void handleMessage(Message msg) {
	    		if(mProgressDialog!=null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				 }
     	}
    };	
	
    private  String current_imgSrc;
     
    /**
     * The page sends "0" (any case) for no image, which clears the stored source.
     */
    public void getImg(String img) {

    	if(!img.equalsIgnoreCase("0")) {
    		current_imgSrc = img;
    	}else {
    		current_imgSrc = null;
    	}
    }
    
    public void getContent(String content) {
    	current_content = content;
    }
    
   /**
    * Opens the article's source link externally when it is non-empty. Any exception, such as a
    * null link or no activity for the intent, shows the no-browser toast.
    */
   public void link() {
 		try{
 			if(!current_contentDto.getLinkcontent().equals("")) {
 				Uri uri = Uri.parse(current_contentDto.getLinkcontent());
 				Intent it  = new Intent(Intent.ACTION_VIEW, uri);
 				startActivity(it);
 			}
 		}catch(Exception e){
 			Toast.makeText(this, "亲 机器貌似木有浏览器~", Toast.LENGTH_SHORT).show();
 		}
    }
   
	/**
	 * The WeChat shares run off the main thread, so their failure toast is posted here.
	 */
	private final Handler noWeixinInfoHandler = new Handler() {

		public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		    Toast.makeText(NikkanContentActivity.this,"请升级至最新版本微信！", Toast.LENGTH_SHORT).show();
		    
		}};   
   
    /**
     * Share-to-WeChat from the page script: records the event and runs shareweixin in the
     * background behind the busy dialog.
     */
    public void webshareweixin() {
    	MobclickAgent.onEvent(NikkanContentActivity.this,"33shareweixin");
    	if(mProgressDialog!=null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		 }	
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(
					Void... params) {
				shareweixin();
				return null;
			};
			
			protected void onPostExecute(Void result) {
				if(mProgressDialog!=null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				 } 
			};	
			
		}.execute((Void) null);   	
    }
    
	/**
	 * Sends the current article to WeChat as a webpage message with a fixed description. It must
	 * run off the main thread, because a set share image is downloaded here; otherwise the bundled
	 * icon is the thumbnail. req.scene keeps its default, unlike shareweixinfriends.
	 */
	public void shareweixin() {

		// Passes this activity's intent to the API with weixinHandler, whose callbacks do nothing.
		api.handleIntent(this.getIntent(), weixinHandler);	
		int i = current_contentDto.getTitle().length()+current_contentDto.getLinkcontent().length();

		WXWebpageObject textObj = new WXWebpageObject();
		textObj.webpageUrl = "http://share.news.portal.example/android_3.1.php?cid="+current_contentDto.getTypeid()+"&aid="+current_contentDto.getId()+"&location=weixin";
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		
		msg.title = current_contentDto.getTitle();			
		final String desc;
		desc = "这篇文章不错，分享给你看看，点击查看";
		msg.description = desc;
		Resources res = this.getResources();
		Bitmap bitmap;
		if(current_contentDto.getShareImageUrl() != null && 
				!current_contentDto.getShareImageUrl().equals("")) {
			
			Drawable drawable = ImageUtil.getDrawableFromUrl(current_contentDto.getShareImageUrl());		
			BitmapDrawable bd = (BitmapDrawable)drawable;
			bitmap = bd.getBitmap();			

		}else {
			bitmap  = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		}
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();		
		// Transaction is "html" followed by the current milliseconds, so each request gets a
		// distinct tag.
		req.transaction = buildTransaction("html");
		req.message = msg;		
		// true only means the request was handed over; the actual result is read in onResume
		// through WXEntryActivity.isOperSucess.
		boolean  issucess = api.sendReq(req);	
		if(issucess) {
			this.issendweixin = true;
		}else {
			noWeixinInfoHandler.sendEmptyMessage(0);
		}
	}
    
	 IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler() {
		 
			public void onReq(BaseReq req) {
				
			}

			public void onResp(BaseResp resp) {
			}
		};
		
	   /**
	    * Shows the credit result on the main thread. An errorid of 1 with updatecredit set gives a
	    * custom toast listing only non-zero amounts: extcredits2 "5" with extcredits4 "0" adds
	    * just the first. Otherwise a plain success toast appears only for type 0.
	    */
	   Handler sendCreditsHandler = new Handler() {

	    	public void handleMessage(Message msg) {
	    		CreditsDto dto = (CreditsDto)msg.obj;
	    		if(dto.getErrorid() == 1 && dto.isUpdatecredit()){	    			
	    			String infoDesc = dto.getRulename() + "成功";	    			
	    			if((Integer.parseInt(dto.getExtcredits2())) != 0 ) {
	    				infoDesc += "  津币增加   +" +dto.getExtcredits2();
	    			} 	
	    			if( (Integer.parseInt(dto.getExtcredits4())) != 0) {
	    				infoDesc += "  成长增加   +" + dto.getExtcredits4();
	    			} 		    			
	    		    final View layout = getLayoutInflater().inflate(R.layout.credit_toast,null);
	    		    Toast toast = new Toast(getApplicationContext());
	    		    toast.setView(layout);
	    		    TextView tv = (TextView )layout.findViewById(R.id.TextViewInfo);
	    		    tv.setText(infoDesc);	
	    		    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
	    		    toast.show();	    			
	    		} else if(dto.getType() == 0){
	    			Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
	    		}
	    }	    	
	    }; 	   
	    

		/**
		 * Reports an action for credits in the background, only when a uid is stored. Type 1 is a
		 * comment, 2 a WeChat session share and 3 a timeline share; any other type sends no
		 * action. The result goes to sendCreditsHandler for display.
		 */
		public void SendCredits(final int type) {
			new AsyncTask<Void, Void, Void>() {
				
				public Void doInBackground(
						Void... params) {	
					 if(dbservice.getConfigItem("uid") != null) {
					   final Map dataMap = new HashMap();
					   if(type == 1) {//评论
						   dataMap.put("action", "newscomment");
					   }else if(type == 2) {//微信好友
						   dataMap.put("action", "shareweixin");
					   }else if(type == 3) {//朋友圈
						   dataMap.put("action", "sharefriend");
					   }
					   
					   dataMap.put("uid", dbservice.getConfigItem("uid"));
					   dataMap.put("mac",MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
					   CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);	
					   Message msg = new Message();
					   dto.setType(type);
					   msg.obj = dto;
					   sendCreditsHandler.sendMessage(msg);
				   }	
						return null;
				}

				public void onPostExecute(Void result) {
		
				};
			}.execute((Void) null);
		}    
	    
	   
	    /**
	     * Like shareweixin, but the description is the first 50 characters of the plain-text
	     * article (a 120-character text keeps 50, a 30-character text keeps 30). scene 1 sends it
	     * to the timeline, and acceptance sets issendweixinfriend.
	     */
	    public void shareweixinfriends() {
			 
			int i = current_contentDto.getTitle().length()+current_contentDto.getLinkcontent().length();

			WXWebpageObject textObj = new WXWebpageObject();
			textObj.webpageUrl = "http://share.news.portal.example/android_3.1.php?cid="+current_contentDto.getTypeid()+"&aid="+current_contentDto.getId()+"&location=weixin";

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
				msg.title = current_contentDto.getTitle();
			
			final String desc;
			if(StringUtil.html2Text(current_contentDto.getContent()).length() > 50) {
				desc = StringUtil.html2Text(current_contentDto.getContent()).substring(0,50);
			}else {
		        desc = StringUtil.html2Text(current_contentDto.getContent());
			}
			msg.description = desc;			
	
			Resources res = this.getResources();
			Bitmap bitmap;
			if(current_contentDto.getShareImageUrl() != null && 
					!current_contentDto.getShareImageUrl().equals("")) {
				
				Drawable drawable = ImageUtil.getDrawableFromUrl(current_contentDto.getShareImageUrl());	
				
				BitmapDrawable bd = (BitmapDrawable)drawable;
				bitmap = bd.getBitmap();	

			}else {
				bitmap  = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
			}
			
		
			msg.setThumbImage(bitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();		
			req.transaction = buildTransaction("html");
			req.message = msg;	
			req.scene = 1;
			boolean  issucess = api.sendReq(req);	
			if(issucess) {
				this.issendweixinfriend = true;
			}else {
				noWeixinInfoHandler.sendEmptyMessage(0);
			}

		}

	    /**
	     * Timeline share from the page script, run in the background behind the busy dialog, as
	     * with webshareweixin.
	     */
	    public void webshareweixinfriends() {
	    	MobclickAgent.onEvent(NikkanContentActivity.this,"33webshareweixinfriends");
	    	if(mProgressDialog!=null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			 }	
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(
						Void... params) {
					shareweixinfriends();
					return null;
				};
				
				protected void onPostExecute(Void result) {
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					 } 
				};	
				
			}.execute((Void) null);   	
	    }
	    
	 	private String getTransaction() {
	 		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
			return req.transaction;
	 	}
	 	
	 	/**
	 	 * A null type gives only the millisecond count; otherwise the type is prefixed, e.g.
	 	 * "html" plus digits.
	 	 */
	 	private String buildTransaction(final String type) {
	 		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	 	}	
	 	
	 	/**
	 	 * Opens the channel named by the page as "type,channelId", e.g. "2,45" for type 2 and
	 	 * channel "45". All work, including fetching lists and starting the next activity, runs in
	 	 * the background. Types 6 and above 12 do nothing except close the busy dialog.
	 	 */
	 	public void enterchannel(String data){
	 		final int channelType =  Integer.parseInt(data.split(",")[0]);	
	 		final String channelId = data.split(",")[1];
	 		if(mProgressDialog!=null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			 }	
	 		
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(
						Void... params) {
			 		// Most cases finish the open list screens and this one, and clear
			 		// ContentGalleryActivity.dataList, so only the new channel stays open. Case 7
			 		// starts its screen without finishing this one.
			 		switch(channelType){
					 case 1:  {
						 	final ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
							Intent intent = new Intent(NikkanContentActivity.this, com.sellalio.view.WebBrowserActivity.class);
							intent.putExtra("URL", channeldto.getUrl());
							intent.putExtra("sectionid",channeldto.getSectionId());
							intent.putExtra("publicName",channeldto.getName());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
							Activity  imagetitlelistactivity = MainService.getActivityByName("ImageTitleListActivity");
							if(imagetitlelistactivity != null) {
								imagetitlelistactivity.finish();
							}
							   
							Activity  picTitleListActivity = MainService.getActivityByName("PicTitleListActivity");
							if(picTitleListActivity !=null){
								picTitleListActivity.finish();
							}  
							
							Activity  simpleTitleListActivity  = MainService.getActivityByName("SimpleTitleListActivity");
							if(simpleTitleListActivity!=null){
								simpleTitleListActivity.finish();
							}  
							
							Activity  weiBoMessageActivity  = MainService.getActivityByName("WeiBoMessageActivity");
							if(weiBoMessageActivity!=null){
								weiBoMessageActivity.finish();
							}  					
							// The list screens and this screen are closed before the browser
							// opens, so back from it does not return to stale lists.
							ContentGalleryActivity.dataList = null;			
							NikkanContentActivity.this.startActivity(intent);	
							NikkanContentActivity.this.finish();
					 	} 
					 	break;
					 case 2:{//新闻列表
						 	Map<String,String> param = new HashMap<String, String>();
					    	param.put("action","list");
							param.put("typeid", channelId);
							param.put("limit", "20");		
						 	param.put("imei", dbservice.getConfigItem("imei"));
						 	param.put("version", dbservice.getConfigItem("version"));
						 	param.put("client", dbservice.getConfigItem("client"));		
						 	final ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
							MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
						 	Task task = new Task(Task.Title_List, param);        					
							List<TitleListDto> list = DataService.getTitleList(task);	
							// The list screen opens only after a non-empty first page of 20 is
							// stored; an empty or failed fetch posts the timeout toast instead.
							if(list != null && list.size()!=0 && dbservice != null){	
								
								dbservice.insertTitleItem(list);	
								listRowPos = 0; 	
								Intent intent  =  new  Intent(NikkanContentActivity.this,SimpleTitleListActivity.class);		
						 		intent.putExtra("sectionid",channeldto.getSectionId());
								intent.putExtra("publicName",channeldto.getName());
								intent.putExtra("imagePic",channeldto.getImgPic());
								intent.putExtra("type",channeldto.getSectionType());
						 		intent.putExtra("dataList", (Serializable)list);
						 		
						 		//关闭图集正文页面	  
						 		Activity  imagetitlelistactivity = MainService.getActivityByName("ImageTitleListActivity");
								if(imagetitlelistactivity!=null){
									imagetitlelistactivity.finish();
								}   
								
								Activity  picTitleListActivity = MainService.getActivityByName("PicTitleListActivity");
								if(picTitleListActivity!=null){
									picTitleListActivity.finish();
								}  								
								
								Activity  simpleTitleListActivity  = MainService.getActivityByName("SimpleTitleListActivity");
								if(simpleTitleListActivity!=null){
									simpleTitleListActivity.finish();
								}    

								Activity  weiBoMessageActivity  = MainService.getActivityByName("WeiBoMessageActivity");
								if(weiBoMessageActivity!=null){
									weiBoMessageActivity.finish();
								}    
	
								ContentGalleryActivity.dataList = null;
							    NikkanContentActivity.this.startActivity(intent);	
							    NikkanContentActivity.this.finish();
					    	}else {
					    		showNodataInfoHandler.sendEmptyMessage(0);
					    	}	
					 	} 
						 break;	
	                 case 3:{//图片列表

						 	Map<String,String> param = new HashMap<String, String>();
					    	param.put("action","list");
							param.put("typeid", channelId);
							param.put("limit", "20");	
						 	param.put("imei", dbservice.getConfigItem("imei"));
						 	param.put("version", dbservice.getConfigItem("version"));
						 	param.put("client", dbservice.getConfigItem("client"));	
						 	Task task = new Task(Task.Title_List, param);     					    	
							List<TitleListDto> list = DataService.getTitleList(task);
 							if(list != null && list.size()!=0 && dbservice != null){
 								
								dbservice.insertTitleItem(list);
						 		final ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
								listRowPos = 0; 

								Intent intent  =  new Intent(NikkanContentActivity.this,ImageTitleListActivity.class);	
						 		intent.putExtra("sectionid",channeldto.getSectionId());
								intent.putExtra("publicName",channeldto.getName());
								intent.putExtra("imagePic",channeldto.getImgPic());
								intent.putExtra("type",channeldto.getSectionType());
						 		intent.putExtra("dataList", (Serializable)list);
								MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
								MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());

								
								Activity  imagetitlelistactivity = MainService.getActivityByName("ImageTitleListActivity");
								if(imagetitlelistactivity!=null){
									imagetitlelistactivity.finish();
								}   
								
								Activity  picTitleListActivity = MainService.getActivityByName("PicTitleListActivity");
								if(picTitleListActivity!=null){
									picTitleListActivity.finish();
								}  
								Activity  simepletitlelistactivity = MainService.getActivityByName("SimpleTitleListActivity");
								if(simepletitlelistactivity!=null){
									simepletitlelistactivity.finish();
								}  
								
								Activity  weiBoMessageActivity  = MainService.getActivityByName("WeiBoMessageActivity");
								if(weiBoMessageActivity!=null){
									weiBoMessageActivity.finish();
								}    
	
								ContentGalleryActivity.dataList = null;
							    NikkanContentActivity.this.startActivity(intent);	
							    NikkanContentActivity.this.finish();						    		
	
					    	}else {
					    		showNodataInfoHandler.sendEmptyMessage(0);
					    	}					    	
					 	} 
						 break;	
					 case 4:{//组图列表
													 	
						Map<String,String> param = new HashMap<String, String>();
					    param.put("action","list");
						param.put("typeid", channelId);
						param.put("limit", "20");		
					    param.put("imei", dbservice.getConfigItem("imei"));
					    param.put("version", dbservice.getConfigItem("version"));
					    param.put("client", dbservice.getConfigItem("client"));	
					    Task task = new Task(Task.Title_List, param); 							    
					    List<TitleListDto> list = DataService.getTitleList(task);
					    if(list != null && list.size() !=0 && dbservice != null){
					    	final ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
							MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
					    	dbservice.insertTitleItem(list);
								listRowPos = 0; 
								Intent intent  =  new Intent(NikkanContentActivity.this,PicTitleListActivity.class);
						 		intent.putExtra("sectionid",channeldto.getSectionId());
								intent.putExtra("publicName",channeldto.getName());
								intent.putExtra("imagePic",channeldto.getImgPic());
								intent.putExtra("type",channeldto.getSectionType());
						 		intent.putExtra("dataList", (Serializable)list);

						 		//关闭图集正文页面	  
						 		
						 		Activity  imagetitlelistactivity = MainService.getActivityByName("ImageTitleListActivity");
								if(imagetitlelistactivity!=null){
									imagetitlelistactivity.finish();
								}   
								
								Activity  picTitleListActivity = MainService.getActivityByName("PicTitleListActivity");
								if(picTitleListActivity!=null){
									picTitleListActivity.finish();
								}  
								
								Activity  simepletitlelistactivity  = MainService.getActivityByName("SimpleTitleListActivity");
								if(simepletitlelistactivity!=null){
									simepletitlelistactivity.finish();
								}    
								
								Activity  weiBoMessageActivity  = MainService.getActivityByName("WeiBoMessageActivity");
								if(weiBoMessageActivity!=null){
									weiBoMessageActivity.finish();
								}   
								ContentGalleryActivity.dataList = null;
							    NikkanContentActivity.this.startActivity(intent);	
							    NikkanContentActivity.this.finish();
					    	}    else {
					    		showNodataInfoHandler.sendEmptyMessage(0);
					    	}
					 	} 
						 break;	
					 case 5:{//无登录模式微博列表

						 	    // Weibo needs a stored access token and expiry; they are set on
						 	    // the Weibo singleton before the timeline is fetched without
						 	    // login.
						 	    final String access_token = dbservice.getConfigItem("access_token");
						 	    final String expires_in =  dbservice.getConfigItem("expires_in");	
						 	    final AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
						 	    accessToken.setExpiresIn(expires_in);
						 	    Weibo.getInstance().setAccessToken(accessToken);	
				    	     WeiBoMessageActivity.sectionid = channelId;	
						 	final ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
					    	MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());					    	     
					    	final String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,-1,"","","");
					    	// The fetched statuses go into WeiBoMessageActivity's static list,
					    	// which that screen reads instead of an intent extra.
					    	WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);		

					    	if(WeiBoMessageActivity.statuslist != null && WeiBoMessageActivity.statuslist.size()!=0 && dbservice != null){	
									
									Intent intent  =  new Intent(NikkanContentActivity.this,WeiBoMessageActivity.class);
						 			listRowPos = 0; 
									intent.putExtra("sectionid",channeldto.getSectionId());
									intent.putExtra("publicName",channeldto.getName());
									intent.putExtra("imagePic",channeldto.getImgPic());
									intent.putExtra("type",channeldto.getSectionType());
									
									
									Activity  imagetitlelistactivity = MainService.getActivityByName("ImageTitleListActivity");
									if(imagetitlelistactivity!=null){
										imagetitlelistactivity.finish();
									}   
									
									Activity  picTitleListActivity = MainService.getActivityByName("PicTitleListActivity");
									if(picTitleListActivity!=null){
										picTitleListActivity.finish();
									}  						
									
									Activity  simepletitlelistactivity  = MainService.getActivityByName("SimpleTitleListActivity");
									if(simepletitlelistactivity!=null){
										simepletitlelistactivity.finish();
									}    
									
									Activity  weiBoMessageActivity  = MainService.getActivityByName("WeiBoMessageActivity");
									if(weiBoMessageActivity!=null){
										weiBoMessageActivity.finish();
									}  
									ContentGalleryActivity.dataList = null;
								    NikkanContentActivity.this.startActivity(intent);	
								    NikkanContentActivity.this.finish();
						    	}else {
						    		showNodataInfoHandler.sendEmptyMessage(0);
						    	}					    	
				    	
					 	} 
						 break;	
					 case 7:
						 	    final String access_token = dbservice.getConfigItem("access_token");
						 	    final String expires_in =  dbservice.getConfigItem("expires_in");	
						 	    AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
						 	    accessToken.setExpiresIn(expires_in);
						 	    Weibo.getInstance().setAccessToken(accessToken);					     
					     ChannelDataDto channeldto = dbservice.getChannelItem(channelId);
                			MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
    						MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());	
                			WeiBoMessageActivity.sectionid = channeldto.getSectionId();	
                			MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());							
	                    	final String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,-1,dbservice.getConfigItem("client"),dbservice.getConfigItem("version"),dbservice.getConfigItem("imei"));
						    // Empty results ("", "[]" or null) show the timeout toast; otherwise
						    // the raw response is cached per section before the combo screen
						    // opens.
						    if(rlt != null&&!rlt.equals("")&&!rlt.equals("[]")){
						    	WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);		                
	                			//list_weibo保存在数据库里面
								dbservice.insertWeiBo(WeiBoMessageActivity.sectionid, rlt);				               
				 		
								Intent it  =  new Intent(NikkanContentActivity.this,ComboLocationActivity.class);
		 						// The channel URL holds two ids separated by a comma, e.g.
		 						// "12,34": Weibo section first, forum id second.
		 						String paramValue = channeldto.getUrl();
		 						it.putExtra("weibo_sectionid",paramValue.split(",")[0]);
		 						it.putExtra("forum_id",paramValue.split(",")[1]);
					 			it.putExtra("sectionid",channeldto.getSectionId());
								it.putExtra("publicName",channeldto.getName());
								it.putExtra("imagePic",channeldto.getImgPic());
								it.putExtra("type",String.valueOf(channeldto.getSectionType()));
   			                    
								NikkanContentActivity.this.startActivity(it);	
						    }else{
						    	showNodataInfoHandler.sendEmptyMessage(0);
						    }						  
						 break;
					  case 8:
						     channeldto = dbservice.getChannelItem(channelId);
							MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
 
				    	    Intent it  =  new Intent(NikkanContentActivity.this, CustomerComboLEJUActivity.class);//非结合页模板	
				 			it.putExtra("sectionid",channeldto.getSectionId());
							it.putExtra("publicName",channeldto.getName());
							it.putExtra("imagePic",channeldto.getImgPic());
							it.putExtra("type",channeldto.getSectionType());
								
   			                NikkanContentActivity.this.startActivity(it);	
				    	    NikkanContentActivity.this.finish();						    	

						 break;	
                      case 9:
						    channeldto = dbservice.getChannelItem(channelId);
							MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
 
				    	    it  =  new Intent(NikkanContentActivity.this, CustomerComboLETIANActivity.class);//非结合页模板	
				 			it.putExtra("sectionid",channeldto.getSectionId());
							it.putExtra("publicName",channeldto.getName());
							it.putExtra("imagePic",channeldto.getImgPic());
							it.putExtra("type",channeldto.getSectionType());
								
   			                NikkanContentActivity.this.startActivity(it);	
				    	    NikkanContentActivity.this.finish();							    	
						 break;	
                      case 10:
						    channeldto = dbservice.getChannelItem(channelId);
							MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
							MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
						    	Map<String,String> param = new HashMap<String, String>();
						    	param.put("action","list");
								// This list is requested by the channel's type with content "1"
								// and opens even if the fetch returned nothing.
								param.put("typeid", channeldto.getType());
								param.put("limit", "20");		
							 	param.put("imei", dbservice.getConfigItem("imei"));
							 	param.put("version", dbservice.getConfigItem("version"));
							 	param.put("client", dbservice.getConfigItem("client"));		
							 	param.put("content","1");
 							 	
							 	Task task = new Task(Task.Title_List, param);        					
								List<TitleListDto> list = DataService.getTitleList(task);		
 								it  =  new Intent(NikkanContentActivity.this, QiushibaikeActivity.class);//非结合页模板	
					 			it.putExtra("sectionid",channeldto.getSectionId());
								it.putExtra("publicName",channeldto.getName());
								it.putExtra("imagePic",channeldto.getImgPic());
								it.putExtra("type",channeldto.getType());
								it.putExtra("dataList", (Serializable)list);
									
	   			                NikkanContentActivity.this.startActivity(it);	
					    	    NikkanContentActivity.this.finish();				    	

						 break;							 
					case 11:
					   	channeldto = dbservice.getChannelItem(channelId);	
					 	MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
					 	MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
					   	// Case 11 passes the channel URL and closes the list screens, while case
					   	// 12 opens the same activity with image and type extras and closes only
					   	// this screen.
					   	Intent intent = new Intent(NikkanContentActivity.this, CustomerComboXUFULAI4SActivity.class);
					 	intent.putExtra("URL", channeldto.getUrl());
					 	intent.putExtra("sectionid",channeldto.getSectionId());
					 	intent.putExtra("publicName",channeldto.getName());
					 	MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
					 	MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
					 	Activity  imagetitlelistactivity = MainService.getActivityByName("ImageTitleListActivity");
					 	if(imagetitlelistactivity != null) {
							imagetitlelistactivity.finish();
						}   
							   
						Activity  picTitleListActivity = MainService.getActivityByName("PicTitleListActivity");
						if(picTitleListActivity !=null){
							picTitleListActivity.finish();
						}  
							
						Activity  simpleTitleListActivity  = MainService.getActivityByName("SimpleTitleListActivity");
						if(simpleTitleListActivity!=null){
							simpleTitleListActivity.finish();
						}  
							
						Activity  weiBoMessageActivity  = MainService.getActivityByName("WeiBoMessageActivity");
						if(weiBoMessageActivity!=null){
							weiBoMessageActivity.finish();
						}  					
						ContentGalleryActivity.dataList = null;			
						NikkanContentActivity.this.startActivity(intent);	
						NikkanContentActivity.this.finish();
						
						break;					 
					case 12:
					   	channeldto = dbservice.getChannelItem(channelId);	
						MobclickAgent.onEvent(NikkanContentActivity.this, "33expandread", channeldto.getName()+"_"+channeldto.getId());
					 	MobclickAgent.onEvent(NikkanContentActivity.this, "33enterchannel", channeldto.getName()+"_"+channeldto.getId());
 
				    	it  =  new Intent(NikkanContentActivity.this, CustomerComboXUFULAI4SActivity.class);//非结合页模板	
				 			it.putExtra("sectionid",channeldto.getSectionId());
							it.putExtra("publicName",channeldto.getName());
							it.putExtra("imagePic",channeldto.getImgPic());
							it.putExtra("type",channeldto.getSectionType());
								
   			                NikkanContentActivity.this.startActivity(it);	
				    	    NikkanContentActivity.this.finish();						    
					}					

					return null;
				}

				// The busy dialog is dismissed in every case, including those that open nothing.
				protected void onPostExecute(Void result) {
					if(mProgressDialog!=null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					} 							
				};	
			}.execute((Void) null);
	 		
	 	}
	 	
		
		/**
		 * Loads the next page of comments for the current page after lastCommentId and appends
		 * them with addraw. As in loadCommentsData, the last call decides whether "more" stays
		 * visible. With no cursor, or no further comments, it shows the no-more toast; in the
		 * second case it also hides "more".
		 */
		public void more() {
			
	 		if(lastCommentId != null) {
	   		  current_webview.loadUrl("javascript:wait()");
		      Map dataMap = new HashMap();
				dataMap.put("action", "getcomment");
				dataMap.put("articleid", current_contentDto.getId()); 
				dataMap.put("lastCommentId", lastCommentId);
	   			final List<CommentDataDto> list = DataService.getCommentMsgList(dataMap);	   						
				if (list!=null&&list.size()!=0) {
					Iterator<CommentDataDto> iter = list.iterator();
					while (iter.hasNext()) {
						CommentDataDto dto = iter.next();
						// The cursor moves with each comment drawn, so the next call continues
						// after the last one shown.
						lastCommentId = dto.getCommentId();
						String name =  dto.getUserName();
						String uid  = 	dto.getUserId();
						final String img;
						if(hiddenPic){
							img = "file:///android_asset/noavatarl.gif";
						}else{
							img = "http://member.portal.example/avatar.php?uid="+uid+"&size=middle";
						}
						String date = DataFormatUtil.getTimeGap(dto.getDateTime(),new Date());
						final  String content = dto.getContent();
						final String js="javascript:addraw('"+escapeJs(name)+"','"+escapeJs(img)+"','"+escapeJs(date)+"','"+escapeJs(content)+"')";
		    	    	current_webview.loadUrl(js);
		    	    	if (list.size()<10) {
		    	    	current_webview.loadUrl("javascript:hiddenmore()");
		    	    	}else{
		    	    		current_webview.loadUrl("javascript:showmore()");
		    	    	}
					}
				}else {
	    	    	current_webview.loadUrl("javascript:hiddenmore()");
	    	    	 Toast.makeText(this, "没有更多评论了!" , Toast.LENGTH_SHORT).show();

				} 			
	 		}else {
	    	 Toast.makeText(this, "没有更多评论了!" , Toast.LENGTH_SHORT).show();
	 		}
			
		}
		
	    	/**
	    	 * Timeout toast on the main thread for channel loads in enterchannel that return
	    	 * nothing.
	    	 */
	    	private final Handler showNodataInfoHandler = new Handler() {

				public void handleMessage(Message msg) {
				  super.handleMessage(msg);
					Toast.makeText(NikkanContentActivity.this, "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();						    

				}}; 
				
}
