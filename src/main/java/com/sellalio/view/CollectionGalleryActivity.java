/*
 * Shows the user's saved Collection entries as swipeable pages. On create it reads the stored
 * entries from DBService, fills the asset template article.html for each entry whose intent type
 * is "0", loads the result into its own CustomWebView and hands those views to a ViewPager through
 * AwesomePagerAdapter. Selecting a page, or starting on page 0, sets current_item,
 * current_collection and current_webview; the comment loading, font size, save toggle and sharing
 * methods all act on those three fields. A WeChat share sets a flag that onResume checks together
 * with WXEntryActivity.isOperSucess, then requests credits in the background and shows the result
 * through sendCreditsHandler.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.sellalio.dto.Collection;
import com.sellalio.dto.CommentDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;
import com.sellalio.view.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Registered with MainService in init; refresh(...) is where results of tasks posted through
 * MainService.newTask arrive, such as a sent comment.
 */
public class CollectionGalleryActivity extends Activity implements IBaseActivity{
	private ViewPager awesomePager;
	private AwesomePagerAdapter awesomeAdapter;
	private LayoutInflater inflater;
	private DBService dbservice = null;
	/**
	 * When true, page webviews block network loads and images, and comment avatars use the bundled
	 * asset instead of a remote URL.
	 */
	private boolean hiddenPic = true;
	private List<Collection> mListCollection;
	/**
	 * One view per page in pager order, each tagged with its collection's typeid;
	 * AwesomePagerAdapter serves pages straight from this list.
	 */
	private LinkedList<View> mListViews;				//数据记录
	private int current_item;							//当前
	private WebView current_webview;
	/**
	 * Built by forwardData when a comment is sent; refresh reads its "username" and "content" to
	 * echo the comment into the page.
	 */
	public Map current_comment;
	private Collection current_collection;				//当前currentPoint
	/**
	 * menu, titleBar and window are static so that the static setFullScreen and cancelFullScreen
	 * can reach them; initMenu assigns them, so those calls need initMenu to have run.
	 */
	public static RelativeLayout menu;		//菜单
	private ImageButton menu1,menu2,menu3,menu4;		//菜单按钮
	/**
	 * An index from 0 to 3, not a pixel size; it is read from config "fontsize" and written back
	 * when the user leaves by back.
	 */
	private int size;									//字体大小档位
	private View popupWindowView = null;				//进度弹窗视图
	private PopupWindow popWindow = null;				//加载进度弹窗
	private boolean menu_flag = false;
	private AsyncImageLoader asyncImageLoader;
	private static FrameLayout titleBar;
	public static Window window;
	public static final  int COLLECTION_SEND_MSG = 1;
	/**
	 * Maps the size index to a default font size, with the same values as FIRST_FRONT to
	 * FOURTH_FRONT; onPageSelected compares against it to decide whether to reapply the font.
	 */
	private int[] sizes = {16,18,19,20};  //字体大小对应表
	/**
	 * Id of the last comment appended to the page; more() sends it to fetch the following batch,
	 * and while it is null more() only shows the "no more" toast.
	 */
	public String lastCommentId;
	public boolean loadingEnd = false;		//加载评论结束
	/**
	 * While true, the next comment load waits 1500 ms first; both back paths set it to true again.
	 */
	public boolean firstComments_flag=true;
    private String dateTime=null;
    private IWXAPI api; 
    public static final int FIRST_FRONT = 16;
    public static final int SECOND_FRONT = 18;
    public static final int THIRD_FRONT = 19;
    public static final int FOURTH_FRONT = 20;
    /**
     * Set only when api.sendReq accepts a request; onResume reads both flags and then clears them.
     */
    private boolean issendweixin=false;
    private boolean issendweixinfriend=false;

	private TextView textViewWeibo;
    /**
     * Used when api.sendReq returns false, to show the prompt to upgrade WeChat.
     */
    private final Handler noWeixinInfoHandler=new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    Toast.makeText(CollectionGalleryActivity.this,"请升级至最新版本微信！", Toast.LENGTH_SHORT).show();
	    }
    };
	/**
	 * The order matters: the popup must exist before onResume, and init must build mListViews and
	 * the pager before the extras are matched against view tags.
	 */
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dateTime=DataFormatUtil.getInstance().getDate(new Date());
		setContentView(R.layout.contentgallery);
		// The app id is registered before any share request is sent from this screen.
		api =WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false); 
		api.registerApp(CommonParam.weixinAPP_ID); 
		initPopupWindow();
		this.init();
		((TextView)findViewById(R.id.tvItemTitle)).setText("我的收藏");
		findViewById(R.id.contentmyshare).setVisibility(View.VISIBLE);
		// The launching intent must carry a Serializable "collection" extra. The loop keeps the
		// last view whose tag equals its typeid, and current_item stays 0 when none matches.
		current_collection = (Collection)getIntent().getExtras().getSerializable("collection");
		for (int i = 0; i < mListViews.size(); i++)
			if (mListViews.get(i).getTag().equals(current_collection.getTypeid()))
				current_item = i;
		awesomePager.setCurrentItem(current_item);
		// 停在第一页时不会触发onPageSelected,在此加载其评论
		if (current_item == 0) {
			current_webview = (WebView) mListViews.get(0);
			loadComments(current_webview, current_collection);
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Dismisses the loading overlay that setImgSrc shows before it opens ImageViewShow, once
		// this screen is back in front.
		if(popWindow.isShowing())
			popWindow.dismiss();
		// Type 2 credits a chat share and type 3 a timeline share. Both flags are cleared
		// afterwards, so one share leads to at most one credit request.
		if(issendweixin&&WXEntryActivity.isOperSucess){
			SendCredits(2);
		}
		if(issendweixinfriend&&WXEntryActivity.isOperSucess){
			SendCredits(3);
		}
		issendweixin=false;
		issendweixinfriend=false;
	}
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	public void init() {
		dbservice = new DBService(this);
		MainService.addActivity(this);
		inflater = LayoutInflater.from(this);
		asyncImageLoader = new AsyncImageLoader();
		// The stored value must parse as an int, and it later indexes sizes, so it must stay
		// within 0 to 3.
		size = Integer.parseInt(dbservice.getConfigItem("fontsize"));
		mListCollection = dbservice.selectCollection();
		mListViews = new LinkedList<View>(); 
		hiddenPic=NetUtil.isHiddenPic(this, dbservice);
		/**
		 * 既无GPRS也无WIFI时，不隐藏图片
		 */
		if(!NetUtil.isGprs(this)&&!NetUtil.isWIFI(this)){
			hiddenPic=false;
		}
		for (int i = 0; i < mListCollection.size(); i++) {
			Collection collection = mListCollection.get(i);
			// Only entries with intent type "0" get a page; every other entry is skipped here.
			if(!"0".equalsIgnoreCase(collection.getIntenttype())){
				continue;
			}
			CustomWebView webView=new CustomWebView(getApplicationContext());
			webView.setFadingEdgeLength(0);
			webView.setWebChromeClient(new WebChromeClient());
			WebSettings.LayoutAlgorithm localLayoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
			webView.setClickable(true);
			webView.setLongClickable(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);			
			webView.setBackgroundColor(Color.parseColor("#ffffff"));
			webView.getSettings().setLayoutAlgorithm(localLayoutAlgorithm);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginsEnabled(false);
			setSize(webView, size);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setBlockNetworkLoads(false);
			// Page script calls the activity only through this bridge object, under the name
			// "javatojs".
			webView.addJavascriptInterface(new JavaToJs(), "javatojs");
			// Uses cached resources when present and goes to the network otherwise.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Every link the page navigates to opens in an external ACTION_VIEW activity, and
			// returning true keeps the webview on the article page.
			webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					Uri uri = Uri.parse(url);
				    Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					return true;
				}
			});

			//以收藏的typeid作为webview的tag
			webView.setTag(collection.getTypeid());
			// The template's placeholders are filled with collection fields as they are, so title
			// and content go into the HTML without escaping.
			String file = DataFormatUtil.getInstance().getFromAssets(this, "article.html");//装载网页模板
			file = file.replace("{article-title}", collection.getTitle());			//标题
			file = file.replace("{article-linksource}", "来源 ："+collection.getType());		//源
			// An empty linkcontent blanks the placeholder, so no source link is shown.
			if(!collection.getLinkcontent().equals(""))
				file = file.replace("{article-linkcontent}", "<a href='"+collection.getLinkcontent()+"'>原文链接</a><br><br><br>");	//链接
			else
				file = file.replace("{article-linkcontent}","");		
			file = file.replace("{article-time}", collection.getDate());	//更新日期
			file = file.replace("{article-content}", collection.getContents());	//更新内容
			file = file.replace("{font-size}", "10");					//设定初始字体大小
			file = file.replace("{day-night}", "15");					//日间夜间模式
			file = file.replace("{title}", collection.getTitle());						//刷新标题
			file = file.replace("_hiddenLink", "true");   //可点击文字
			// With hiddenPic set, network loads and images are blocked and the template's
			// _hiddenImg flag is switched on as well.
			if(hiddenPic){
				webView.getSettings().setBlockNetworkLoads(true);
				webView.getSettings().setBlockNetworkImage(true);
				file = file.replace("_hiddenImg", "true");
			}
			// Loads the filled template as an in-memory page with base URL about:blank.
			webView.loadDataWithBaseURL("about:blank", file, "text/html", "UTF-8", null);
			
			mListViews.add(webView);
		}
		
		//对viewPager进行设置
		awesomeAdapter = new AwesomePagerAdapter();
		awesomePager = (ViewPager)findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@SuppressWarnings("unchecked")
			public void onPageSelected(int position) {
				try {
				current_item = position;
				// The typeid comes from the view tag and is used below to pick the save icon.
				String typeid = (String)mListViews.get(position).getTag();
				current_collection = mListCollection.get(position);
				// Pages of type "0" are the webviews themselves; for any other page the webview is
				// looked up inside it by R.id.tvItemContent, and menu1 is hidden.
				if("0".equalsIgnoreCase(current_collection.getIntenttype())){
					current_webview = (WebView)mListViews.get(position);
					menu1.setVisibility(View.VISIBLE);
				}else{
					current_webview = (CustomWebView)mListViews.get(position).findViewById(R.id.tvItemContent);
					menu1.setVisibility(View.GONE);
				}
				// A page built before the last font change can still carry the old default size,
				// so it is brought in line with the current index.
				if(sizes[size]!=current_webview.getSettings().getDefaultFontSize()){
					setBrowserSize(size);
				}
				loadComments(current_webview, current_collection);
				// menu2 shows the "saved" drawable when this typeid is already in the local store.
				if (dbservice.hasSelectCollection(typeid))
					menu2.setImageResource(R.drawable.menu_save_down);
				else
					menu2.setImageResource(R.drawable.menu_save_on);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		initMenu();
		
	}
    
	/**
	 * Builds a full-screen progress overlay; setting the progress bar background alpha to 200 of
	 * 255 makes it semi-transparent.
	 */
	private void initPopupWindow()
	{
		//设置popviewwindow初始化
		popupWindowView = this.getLayoutInflater().inflate(R.layout.progress, null);
		//半透明背景
		popupWindowView.findViewById(R.id.progressBar).getBackground().setAlpha(200);
		popWindow = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	//初始化菜单
	private void initMenu() {
		// A static marker read by CustomWebView to tell which screen it is running in.
		CustomWebView.activity_flag = 2; //标识正在浏览对象
		window = getWindow();
		titleBar = (FrameLayout) findViewById(R.id.freelook_title);
		menu = (RelativeLayout)findViewById(R.id.content_menu);
		menu1 = (ImageButton) findViewById(R.id.menu1);
		menu2 = (ImageButton) findViewById(R.id.menu2);
		menu3 = (ImageButton) findViewById(R.id.menu3);
		menu4 = (ImageButton) findViewById(R.id.menu4);
		// The menu starts hidden.
		this.menu.setVisibility(View.GONE);
	}
	
	//菜单按钮的点击处理
	public void OnClickMenu(View paramView) {
	}
	
	/**
	 * Does the same as a back key release in onKeyUp: it saves the font index and re-arms the
	 * first-load delay before leaving.
	 */
	public void onclickBack(View target){
		firstComments_flag=true;
		dbservice.modifyConfigItem("fontsize",String.valueOf(size));
		super.onBackPressed();
	}

	
	/**
	 * Comments are accepted only for type "0" entries; a blank or missing "username" config sends
	 * the user to LoginActivity instead of the comment dialog.
	 */
	private void comments()
	{
		if("0".equals(current_collection.getIntenttype())){
		String username=dbservice.getConfigItem("username");
			if(username!=null&&!username.equals("")){
				forwardData();
			}else{
				userLogin("评论");
			}
		}else{
			Toast.makeText(this, "微博评论,暂不开放!",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tag R.id.isloadcomments set to "1" marks a webview whose comments are already loaded, so
	 * swiping back to it does not fetch them again. The fetch runs on a new thread after
	 * javascript:wait() is sent to the page.
	 */
	public void loadComments(WebView webView,Collection collection){
		if("0".equalsIgnoreCase(current_collection.getIntenttype())  && !"1".equals(current_webview.getTag(R.id.isloadcomments))){
			webView.loadUrl("javascript:wait()");
			new Thread(){
				public void run() {
					try {
						// Only the first load is delayed by 1500 ms; clearing the flag lets later
						// page loads start at once.
						if(firstComments_flag){
						  Thread.sleep(1500);
						  firstComments_flag=false;
						}
					    loadCommentsDate(current_webview, current_collection);
					    // The tag is set only after loadCommentsDate returns, so an interrupted
					    // sleep leaves the page unmarked.
					    current_webview.setTag(R.id.isloadcomments,"1");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * 加载评论
	 * @param webView
	 * @param collection
	 */
	private   void loadCommentsDate(WebView webView, Collection collection){
		    // Requests action "getcomment" for this entry's typeid; an empty or null result makes
		    // the page call addtitle() instead of adding rows.
		    Map dataMap=new HashMap();
		    dataMap.put("action", "getcomment");
		    dataMap.put("articleid", collection.getTypeid());
		    List<CommentDataDto> list=DataService.getCommentMsgList(dataMap);
			if(list==null||list.size()==0)
			{
				String js = "javascript:addtitle()";
				webView.loadUrl(js);
			}else{
			    Iterator<CommentDataDto> iterator=list.iterator();
			    while(iterator.hasNext()){
			    	CommentDataDto  commentDataDto=iterator.next();
			    	String name=commentDataDto.getUserName();
			    	String uid=commentDataDto.getUserId();
					String img=null;
					// With hiddenPic set, the avatar comes from the bundled asset, so no image is
					// fetched.
					if(hiddenPic)
						img="file:///android_asset/noavatarl.gif";
					else
					    img = "http://member.sample-portal.example/avatar.php?uid="+uid+"&size=middle";
					// The comment time becomes a gap relative to now.
					String date=DataFormatUtil.getTimeGap(commentDataDto.getDateTime(),new Date());
					String content=commentDataDto.getContent();
					// Name, avatar and content go through jsEscape because they sit inside
					// single-quoted JavaScript literals; the date string is inserted as it is.
					String js = "javascript:addraw('"+jsEscape(name)+"','"+jsEscape(img)+"','"+date+"','"+jsEscape(content)+"')";
					// Overwritten on each row, so after the loop it holds the id of the list's
					// last comment, the cursor that more() uses.
					lastCommentId=commentDataDto.getCommentId();
					webView.loadUrl(js);
				    // A batch of fewer than 10 is read as the end: 7 rows call hiddenmore(), while
				    // 10 rows call showmore() so the page offers more.
				    if(list.size()<10)
				    	current_webview.loadUrl("javascript:hiddenmore()");	
					else 
						current_webview.loadUrl("javascript:showmore()");	
				    
			}
		}
	   // Set even when no comments came back.
	   loadingEnd = true;
	}

	//转义后嵌入javascript单引号字符串
	private static String jsEscape(String value){
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; it's becomes it\'s and a\b becomes a\\b. Null comes back as null,
		// which string concatenation then writes as "null".
		if(value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
    
	/**
	 * Toggles the saved state of current_collection by typeid, inserting or removing the row and
	 * switching the menu2 icon to match.
	 */
	private void collection(){
		String typeId = current_collection.getTypeid();
		if (!dbservice.hasSelectCollection(typeId)){
			dbservice.insertCollection(current_collection);
			menu2.setImageResource(R.drawable.menu_save_down);
			Toast.makeText(this, "成功添加至\"我的收藏\"", Toast.LENGTH_SHORT).show();
		}else{
			dbservice.removeCollection(typeId);
			menu2.setImageResource(R.drawable.menu_save_on);
			Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
			return;
		}}
	
	/**
	 * Cycles the index 0→1→2→3→0: from 3, size > 2 holds and it wraps to 0. Nothing changes while
	 * no webview is current.
	 */
	private void  FontSize(){
				
		if(current_webview != null){
			if(size > 2){
				size = 0;
			}else{
				size++;
			}
			setBrowserSize(size);
		}
	}
	
	//设置字体大小
	@SuppressWarnings("deprecation")
	private void setSize(CustomWebView content,int size) {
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
		case 3:
			content.getSettings().setDefaultFontSize(FOURTH_FRONT);
			break;
		default:
			break;
		}
	}
	
	//设置浏览器字体大小
	private void setBrowserSize(int size){
		// Adds the current webview's settings as an observer of the shared BrowserSettings, sets
		// its static fontSize and calls update() to push the value out. Case 3 runs on into
		// default, which only breaks, so the result is the same.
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
		case 3:
			BrowserSettings.fontSize = FOURTH_FRONT;
		default:
			break;
		}
		BrowserSettings.getInstance().update();
	}

	private void full() {
	}
	
	//全屏显示
	public static void setFullScreen() {
		// Hides the title bar and sets the window full screen; this needs initMenu to have
		// assigned titleBar and window.
		titleBar.setVisibility(View.GONE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    //取消全屏显示
	public static void cancelFullScreen() {
		titleBar.setVisibility(View.VISIBLE);
		// setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN and leaves
		// FLAG_FORCE_NOT_FULLSCREEN unset.
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Looks up R.layout.weibolayout by name through reflection and inflates it; getInt ignores its
	 * argument for a static field, and any failure returns null.
	 */
	private  View getWeiBoLayout(){
		View view=null; 
		  try {
			  String layout="weibolayout";
			  Field field =R.layout.class.getDeclaredField(layout);  
		      int fieldidd=field.getInt(R.drawable.class);  
		      view = inflater.inflate(fieldidd, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return view;
	}
		
	/**
	 * Builds share text limited to 140 characters: with a 20-character title and a 30-character
	 * link, size is 50 and the excerpt allows 140-50-10 = 80 characters. A 200-character body is
	 * cut to 80, a 40-character body is kept whole, and size of 130 or more gives 0.
	 */
	public void onMyChannelClick(View target){
		String[] choices = {"分享到新浪微博","分享到腾讯微博","分享到微信朋友圈","推荐给微信好友"};
		final int size = current_collection.getTitle().length()+current_collection.getLinkcontent().length();
		int i;
		if(StringUtil.html2Text(current_collection.getContents()).length()>140-size-10)
			i=Math.max(0, 140-size-10);
		else 
			i=StringUtil.html2Text(current_collection.getContents()).length();
		// Only the text for the second choice carries the link; shareData leaves it out and the
		// first choice appends webpageUrl instead.
		final String shareDataTenc = current_collection.getTitle()+" "+StringUtil.html2Text(current_collection.getContents()).substring(0, i)+"...  "+
                                current_collection.getLinkcontent();
		final String shareData=current_collection.getTitle()+" "+StringUtil.html2Text(current_collection.getContents()).substring(0, i)+"...  ";
		final String webpageUrl="http://api.sample-app.example/1.0/article.php?action=share"+"&typeid="+
		                  current_collection.getChanneltype()+"&articleid="+current_collection.getId();
		//分享点击情况分为4种情况（新浪微博，腾讯微博，微信朋友圈，微信好友）
		DialogInterface.OnClickListener onselect=new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions follow choices: 0 opens WeiBoMessagePostActivity with shareData plus
				// webpageUrl, 1 shares shareDataTenc through UMSnsService, 2 shares to the WeChat
				// timeline and 3 to a WeChat friend.
				switch (which) {
				case 0: {
					dialog.cancel();
					Intent intent=new Intent(CollectionGalleryActivity.this, WeiBoMessagePostActivity.class);
					intent.putExtra("context", shareData+webpageUrl);
					intent.putExtra("type","comment");
					startActivity(intent);
					dialog.cancel();
				}
					break;
				case 1:{
					dialog.cancel();
					UMSnsService.shareToTenc(CollectionGalleryActivity.this,shareDataTenc,null);
					}
					break;
				case 2:
					dialog.cancel();
					shareweixinfriends();
					break;
				case 3:
					dialog.cancel();
					shareweixin();
					break;
				default:
					break;
				}
			}
		};
		new AlertDialog.Builder(this).setTitle("分享").setItems(choices,onselect).create().show();
	  }

	//分享给微信好友
    public void shareweixin(){
    	final int size = current_collection.getTitle().length()+current_collection.getLinkcontent().length();
    	// Shares a link card with a fixed description and the bundled icon as thumbnail; req.scene
    	// is left at its SDK default, unlike shareweixinfriends.
    	WXWebpageObject textObj = new WXWebpageObject();
    	textObj.webpageUrl="http://share.sample-portal.example?cid="+current_collection.getChanneltype()+"&aid="+current_collection.getId()+"&usertype=weixin";
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = textObj;
    	msg.title=current_collection.getTitle();
        String desc="这篇文章不错，分享给你看看，点击查看";
        msg.description=desc;
    	Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.weixinicon);
    	msg.setThumbImage(bitmap);
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("html");
    	req.message = msg;
    	// A true result only means the request was handed to WeChat; onResume waits for
    	// WXEntryActivity.isOperSucess before crediting type 2.
    	boolean issucess=api.sendReq(req);
        if(issucess){
        	issendweixin=true;
        }else{
        	noWeixinInfoHandler.sendEmptyMessage(0);
        }
    }
    
    
	/** The page's "javatojs": only the calls that article.html makes and this screen has, so that an article's own script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void webshareweixinfriends() {
			CollectionGalleryActivity.this.webshareweixinfriends();
		}
		@JavascriptInterface
		public void webshareweixin() {
			CollectionGalleryActivity.this.webshareweixin();
		}
		@JavascriptInterface
		public void more() {
			CollectionGalleryActivity.this.more();
		}
		@JavascriptInterface
		public void link() {
			CollectionGalleryActivity.this.link();
		}
		@JavascriptInterface
		public void setImgSrc(String image, String[] images) {
			CollectionGalleryActivity.this.setImgSrc(image, images);
		}
	}
    
    //jscript 调用web分享微信
    public void webshareweixinfriends(){
		// Logs an analytics event, then shares to the timeline.
		MobclickAgent.onEvent(this,"33webshareweixinfriends");
		shareweixinfriends();
    }
    
    public void webshareweixin(){
		MobclickAgent.onEvent(this,"33shareweixin");
		shareweixin();
    }
    
    //分享到微信朋友圈
    public void shareweixinfriends(){
	    final int size = current_collection.getTitle().length()+current_collection.getLinkcontent().length();
	    WXWebpageObject textObj = new  WXWebpageObject();
	   textObj.webpageUrl="http://share.sample-portal.example?cid="+current_collection.getChanneltype()+"&aid="+current_collection.getId()+"&usertype=weixin";
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = textObj;
	    msg.title=current_collection.getTitle();
	    String desc="这篇文章不错，分享给你看看，点击查看";
        msg.description=desc;
	    Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.weixinicon);
	    msg.setThumbImage(bitmap);
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("html");
	    req.message = msg;
	    // The timeline scene; a success here makes onResume request type 3 credits.
	    req.scene = SendMessageToWX.Req.WXSceneTimeline;
	    boolean issucess=api.sendReq(req);
	    if(issucess){
	    	issendweixinfriend=true;
	    }else{
	    	noWeixinInfoHandler.sendEmptyMessage(0);
	    }
    }
    
    /**
     * Maps type 1, 2 and 3 to the actions "newscomment", "shareweixin" and "sharefriend"; any
     * other type sends no action. Nothing is requested while config "uid" is null, and the uid and
     * local MAC address are sent with the action.
     */
    public void SendCredits(final int type){
         new AsyncTask<Void, Void, Void>() {
             @Override
             protected  Void doInBackground(Void... arg0) {
        		if(dbservice.getConfigItem("uid")!=null){
     				Map paramMap=new HashMap();
    				if(type==1){
    				   paramMap.put("action","newscomment");
    				}else if(type==2){
     				   paramMap.put("action","shareweixin");
    				}else if(type==3){
     				   paramMap.put("action","sharefriend");     					
    				}
    				paramMap.put("uid", dbservice.getConfigItem("uid"));
    				paramMap.put("mac",MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
    				CreditsDto creditsDto= ForumService.getInstance().sendCredits(paramMap);
    				Message m = new Message();
    				// The type is stored on the result so the handler can tell which action it
    				// answers.
    				creditsDto.setType(type);
    				m.obj= creditsDto;
    				sendCreditsHandler.sendMessage(m);
        		}
				return null;
             }
             @Override
            protected void onPostExecute(Void result) {
             }
         }.execute((Void) null);

    }
    
    
	/**
	 * Created with the activity, so its messages run on the UI thread and it can show toasts for
	 * the background request.
	 */
	Handler sendCreditsHandler=new Handler(){
    	public void handleMessage(Message msg) {
    		CreditsDto creditsDto=(CreditsDto)msg.obj;
    		// Shows the custom credit toast only when errorid is 1 and updatecredit is true.
    		// Extcredits2 "5" and extcredits4 "0" give rulename + "成功  津币增加   +5". Each extcredits
    		// string must parse as an int.
    		if(creditsDto.getErrorid()==1&&creditsDto.isUpdatecredit()){
    			String infoDesc=creditsDto.getRulename()+"成功";
    			if(Integer.parseInt(creditsDto.getExtcredits2())!=0){
    				 infoDesc=infoDesc+"  津币增加   +"+creditsDto.getExtcredits2();
    			}
    			if(Integer.parseInt(creditsDto.getExtcredits4())!=0){
    				 infoDesc=infoDesc+"  成长增加   +"+creditsDto.getExtcredits4();
    			}
    			LayoutInflater inflater_p = getLayoutInflater();
    			View layout_p = inflater_p.inflate(R.layout.credit_toast, null);
    			Toast shareCreditToast=new Toast(getApplicationContext());
    			shareCreditToast.setView(layout_p);
    			TextView tv=(TextView)layout_p.findViewById(R.id.TextViewInfo);
    			tv.setText(infoDesc);
    			shareCreditToast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
    			shareCreditToast.show();
    			
    		}else  if(creditsDto.getType()==0){
    			Toast.makeText(getApplicationContext(),"评论成功", Toast.LENGTH_SHORT).show();
    		}
    	};
    };
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Saves the font index and re-arms the first-load delay, then lets the normal key handling
		// run.
		case KeyEvent.KEYCODE_BACK:
			firstComments_flag=true; 
			dbservice.modifyConfigItem("fontsize",String.valueOf(size));
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	
	@Override
	public void refresh(Object... param) {
		try {
			// param[0] is the operation code; param[1] is read but not used by the branch below,
			// and any exception in here is swallowed.
			int operType=(Integer)param[0];
			Object object = param[1];
			switch (operType) {
			case COLLECTION_SEND_MSG:
				Toast.makeText(getApplicationContext(), "提交评论成功", Toast.LENGTH_SHORT).show();
				String name=(String)current_comment.get("username");
				String uid=dbservice.getConfigItem("uid");
				String img=null;
				if(hiddenPic)
					img="file:///android_asset/noavatarl.gif";
				else
				    img = "http://member.sample-portal.example/avatar.php?uid="+uid+"&size=middle";
				// The echoed comment gets a fixed "1 minute ago" time and the same avatar rule as
				// loaded comments, and is added with the page's addComment rather than addraw.
				String date="1分钟前";
				String content=(String)current_comment.get("content");
				String js = "javascript:addComment('"+jsEscape(name)+"','"+jsEscape(img)+"','"+date+"','"+jsEscape(content)+"')";
				current_webview.loadUrl(js);
			}
			
		} catch (Exception e) {
		}
		
	}
	
	
	 public void userLogin(String where){
		 Intent intent=new Intent(CollectionGalleryActivity.this,LoginActivity.class);
		 intent.putExtra("type", "CollectionGalleryActivity");
		 // The "type" extra tells LoginActivity which screen opened it; request code 0.
		 startActivityForResult(intent, 0);
	 }

	
	/**
	 * Shows a text dialog; on confirm with non-blank text it fills current_comment and posts a
	 * COLLECTION_SEND_MSG Task, whose result arrives back in refresh.
	 */
	public void  forwardData(){
		String username=dbservice.getConfigItem("username");
		if(username!=null&&!username.equals("")){
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.sendtextdialog, null);
			final EditText content = (EditText) textEntryView.findViewById(R.id.content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(textEntryView);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) { 
					if(content.getText().toString().trim().equals("")){
						Toast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT).show();
					}else{
							current_comment=new HashMap();
							current_comment.put("action", "sendcomment");
							current_comment.put("content", content.getText().toString());
							current_comment.put("username", dbservice.getConfigItem("username"));
							current_comment.put("userid", dbservice.getConfigItem("uid"));
							// The server's typeid is the channel type, and its articleid is the
							// collection's typeid, which matches the articleid used when loading
							// comments.
							current_comment.put("typeid", current_collection.getChanneltype());
							current_comment.put("articleid", current_collection.getTypeid());
							Task task = new Task(Task.COLLECTION_SEND_MSG,current_comment);
							MainService.newTask(task);
							dialog.cancel();
					  }
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) { 
					try {
						// Uses reflection to set the dialog's private mShowing field to true
						// before dismissing and cancelling it; any reflection failure is ignored.
						java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {}
					dialog.dismiss();
					dialog.cancel();
				}
			});
			builder.show();
		}
	}
	
	//更多评论
	public   void more(){
	  // Fetches the batch after lastCommentId on the calling thread and appends each row as
	  // loadCommentsDate does, moving the cursor forward row by row; an empty result hides the
	  // more button.
	  if(lastCommentId!=null){
		   current_webview.loadUrl("javascript:wait()");
		   Map dataMap=new HashMap();
		   dataMap.put("action", "getcomment");
		   dataMap.put("articleid", current_collection.getTypeid());
		   dataMap.put("lastCommentId", lastCommentId);
		   List<CommentDataDto> list=DataService.getCommentMsgList(dataMap);
		   if(list==null||list.size()==0)
		   {
		     	current_webview.loadUrl("javascript:hiddenmore()");
		    	Toast.makeText(CollectionGalleryActivity.this, "没有更多评论了!",Toast.LENGTH_SHORT).show();
		   }else{
		       Iterator<CommentDataDto> iterator=list.iterator();
		       while(iterator.hasNext()){
		    	   CommentDataDto  commentDataDto=iterator.next();
		    	   lastCommentId=commentDataDto.getCommentId();
		    	   String name=commentDataDto.getUserName();
		    	   String uid=commentDataDto.getUserId();
		    	   String img=null;
		    	   if(hiddenPic)
		    		   img="file:///android_asset/noavatarl.gif";
		    	   else
		    		   img = "http://member.sample-portal.example/avatar.php?uid="+uid+"&size=middle";
		    	   String date=DataFormatUtil.getTimeGap(commentDataDto.getDateTime(),new Date());
		    	   String content=commentDataDto.getContent();
		    	   String js = "javascript:addraw('"+jsEscape(name)+"','"+jsEscape(img)+"','"+date+"','"+jsEscape(content)+"')";
		    	   current_webview.loadUrl(js);
		    	   if(list.size()<10)
		    		   current_webview.loadUrl("javascript:hiddenmore()");	
					else 
						current_webview.loadUrl("javascript:showmore()");	
		    }
	    }
	  }else{
		  Toast.makeText(CollectionGalleryActivity.this, "没有更多评论了!",Toast.LENGTH_SHORT).show();
	  }
	}
	
	//链接
	public void link(){
		try{
			// Empty linkcontent does nothing; a failed start, such as no activity to handle
			// ACTION_VIEW, shows the "no browser" toast.
			if(!current_collection.getLinkcontent().equals("")){
				Uri uri = Uri.parse(current_collection.getLinkcontent());
				Intent it = new  Intent(Intent.ACTION_VIEW, uri);startActivity(it);
			}
		}catch (Exception e) {
			Toast.makeText(this, "亲 机器貌似木有浏览器~", Toast.LENGTH_SHORT).show();
		}
	}

	public void setImgSrc(final String image,final String[] images){
		// Shows the loading overlay, then opens ImageViewShow from a new thread with the tapped
		// image's index, every source and the title; onResume dismisses the overlay.
		if(!popWindow.isShowing())
			popWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
		new Thread(){
			public void run() {		
			int id = getImgId(image,images);
			String title = current_collection.getTitle();
			Intent intent = new Intent(CollectionGalleryActivity.this,ImageViewShow.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putStringArray("imgSrc", images);
			bundle.putString("title",title);
			intent.putExtras(bundle);
			startActivity(intent);
			}
		}.start();
		
	}
	
    public int getImgId(String image,String[] images){
		
		// Returns the first case-insensitive match: "B.JPG" in {"a.jpg","b.jpg"} gives 1, and no
		// match gives 0.
		for(int i = 0;i < images.length;i++){
			if(image.equalsIgnoreCase(images[i]))
			return i;
		}
		return 0;
	}

    private String buildTransaction(final String type) {
    	// The transaction is the type followed by the current milliseconds, for example "html"
    	// plus the clock value; a null type gives just the digits.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * Serves the prebuilt views in mListViews: instantiateItem adds the view and returns the view
	 * itself as the page key, which is why isViewFromObject compares by identity.
	 */
	private class AwesomePagerAdapter extends PagerAdapter{
		
		public AwesomePagerAdapter(){
		}
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container ,int position) {
			((ViewPager)container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			try {
				((ViewPager)container).removeView(mListViews.get(position));
			} catch (Exception e) {
					e.printStackTrace();
			}
		}

		
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		public void finishUpdate(View view) {
			ViewPager pager = (ViewPager)view;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {}
		/**
		 * Returning null keeps no adapter state across a restore; pages are rebuilt from the
		 * database in onCreate.
		 */
		public Parcelable saveState() {return null;}
		public void startUpdate(View view) {}
	}
}
