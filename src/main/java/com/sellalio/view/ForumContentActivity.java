/*
 * Shows one forum thread as a vertical stack of posts inside a scroll view, with each post's HTML
 * rendered in its own WebView, and lets the user page further, switch filters, reload, reply and
 * open images or poster profiles. Requests go out as Task objects through MainService, and refresh
 * receives the answers: REFRESH_DATA replaces forumList and rebuilds every row through loadData,
 * while ADD_DATA appends rows through addData. The fields page, requesting and typeMap are shared
 * by every request path. page is the last page shown, requesting holds back a second paging
 * request until refresh runs, and typeMap carries the active filter into each later request.
 * Returning from login or posting ends in onActivityResult, which fetches page 1 directly through
 * BBSService.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.ForumContent;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumContentActivity extends Activity implements IBaseActivity {
	//线程刷新消息
	public static final int REFRESH_DATA = 1; 
	/** 用于加载更多的消息 */
	public static final int ADD_DATA = 2;
	/** popWindow自己定义属性*/
	public static final int SELECT_SENDDATA = 0;
	/**加载更多*/
	public TextView textmore;
	/**底部layout*/
	private LinearLayout ly_container;
	/**板块ID和回复数*/
	private String replynum,id;
	public TextView pageView;
	/**主题板块名字*/
	private String _publicName;	
	/**主题内容列表*/
	public List forumList = null;
	/**当前页数*/
	public int page = 1;
	/**配置数据库*/
	private DBService dbservice = null;
	/**界面ListView*/
	private ListView listview;
	/**加载图片*/
	private AsyncImageLoader asyncImageLoader;
	/**隐藏图片*/
	private boolean hiddienWIFIMoreData = true ,hiddenPic=true;
	/**时间的表示形式*/
	private String dateTime = null;
	/**
	 * Set to true whenever a paging or filter request is queued, and cleared only at the end of
	 * refresh; while it is true, the footer tap and onBottom send nothing.
	 */
	private boolean requesting = false;
	/**
	 * Holds one inflated forumcontentitem row per post, in list order; loadData empties and
	 * refills it, and addData appends to its end.
	 */
	private LinearLayout items;
	/**主题分类的集合*/
	private Map typeMap = new HashMap();
	/**全部板块*/
	private Button allforum;
	/**精华板块*/
	private Button marrow;
	/**只看楼主*/ 
	private Button onlysender;
	
	private String authorid;
	private int layer=0;
	private LazyScrollView scrollcontent;
	/**回复时发送数据的Dialog*/
	private Dialog mProgressDialog;
	/**按钮回复主题*/
	private TextView textView_reliseTxt;
	public static int pageControl;
	/**wifi标示符WIFI状态*/
	private boolean isWifi = true;

	//用户头衔图片下载
	private ImageDownloadLocation imageDownloader;
	private static final int LEFT_CLICK = 0;
	private static final int RIGHT_CLICK = 1;
	/**判定本页面按钮点击的标示*/
	public static int clickselect = -1;
	
	//载入数据
	final Handler LoadDataHandler = new Handler(){
		// Any message, whatever its what, rebuilds the whole list from forumList; onCreate and the
		// REFRESH_DATA branch of refresh post empty messages here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadData();
		}
	};
	
	/**
	 * msg.obj carries only the posts of the newly loaded page, which are already added to
	 * forumList, so only those rows are appended.
	 */
	final Handler addDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List list = (List) msg.obj;
			addData(list);
		}	
	};

	
	@Override
	public void init() {
		
	}

	/**
	 * param[0] is the operation type and param[1] is a map whose "data" entry holds the list of
	 * ForumContent. isWifi is re-read first so that the rebuild triggered here gates avatar
	 * loading on the current network.
	 */
	@Override
	public void refresh(Object... param) {
		isWifi = NetUtil.isWIFI(ForumContentActivity.this);
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {
		//刷新数据
		case REFRESH_DATA:
			List data = (List) ((Map) obj).get("data");
			// An empty or missing list leaves forumList, the rows and page as they were; the toast
			// "没有更多了" appears only when hiddienWIFIMoreData is true.
			if (data == null|| data.size() == 0) {
				if(hiddienWIFIMoreData) {
					Toast.makeText(ForumContentActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The new list replaces the old one outright, and the rows are rebuilt through the
				// handler. page goes back to 1, so the next load-more asks for page 2.
				forumList = data;
				layer=forumList.size();
				LoadDataHandler.sendEmptyMessage(0);
				page = 1;
			}
			// Both branches close the progress dialog and clear requesting, whether or not any
			// data arrived, so a failed answer does not leave paging blocked.
			if(mProgressDialog!=null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			requesting = false;
			break;
		//加载跟多的刷新
		case ADD_DATA:
			List data1 = (List) ((Map) obj).get("data");
			if (data1 != null && data1.size() != 0) {
				// The page is merged into forumList before the new rows are built, so
				// forumList.size() counts every loaded post. page only advances when posts
				// actually arrived: with page 2 loaded, a non-empty answer makes it 3.
				forumList.addAll(data1);
				Message msg = new Message();
				msg.obj = data1;
				addDataHandler.sendMessage(msg);
				page++;
			} else {
				if (hiddienWIFIMoreData) {
					Toast.makeText(ForumContentActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
				}
			}
			if(mProgressDialog!=null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			requesting = false;
			break;
		}
	}

	
	// 初始化控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主布局
		setContentView(R.layout.forumcontent);
		super.onCreate(savedInstanceState); 
		MobclickAgent.onError(this);
		// 添加Activity到Activity栈
		MainService.addActivity(this);
		//初始化popW
		initPopupWindow();
		//判断是否为WIFI
		isWifi = NetUtil.isWIFI(ForumContentActivity.this);
		//加载图片
		dateTime = DataFormatUtil.getInstance().getDate(new Date());
		// Downloads the title image shown next to each poster for the usergroup views.
		imageDownloader = new ImageDownloadLocation(this);
		dbservice = new DBService(this);
		//判断是否显示批量
		hiddienWIFIMoreData = NetUtil.hiddienWIFIMoreData(this,dbservice);
		// When true, each WebView built afterwards blocks network loads and images, and the
		// template gets "_hiddenImg" replaced by "true".
		hiddenPic = NetUtil.isHiddenPic(this,dbservice);
		asyncImageLoader = new AsyncImageLoader();
		//获取板块名字
		_publicName = this.getIntent().getStringExtra("publicName");	
		//获取板块ID和回复数
		id = this.getIntent().getStringExtra("id");
		replynum =  this.getIntent().getStringExtra("replynum");
		//获取板块标题
		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		//设置板块分类
		if (_publicName != null) {
			titleView.setText(_publicName);
		}
		findViewById(R.id.freelook_title);
		//强制刷新数据
		Button buttonView = (Button) findViewById(R.id.reloadbutton);
		// The reload button is always shown here; tapping it reaches onReloaddata.
		buttonView.setVisibility(View.VISIBLE);
		//数据列表赋值
		if (forumList == null) {
			// The first page arrives from the caller as the serializable extra "dataList"; it is
			// read only while forumList is still null.
			forumList = (List) getIntent().getSerializableExtra("dataList");
		}
		items = (LinearLayout) findViewById(R.id.forumdata);
		listview = (ListView) findViewById(R.id.tvItemContent);
		
		//查看全部按钮
		allforum = (Button) findViewById(R.id.allforum);
		//精华按钮
		marrow = (Button) findViewById(R.id.marrow);
		//只看楼主按钮
		onlysender = (Button) findViewById(R.id.onlysender);
		//全部按钮选中
		allforum.setBackgroundResource(R.drawable.forum_heardtitle_passed);
		allforum.setTextColor(Color.parseColor("#3e65a6"));
		allforum.setShadowLayer(0,0,0,Color.parseColor("#ffffff"));
		//只看楼主按钮未选中
		onlysender.setBackgroundResource(R.drawable.forum_button_none);
		onlysender.setTextColor(Color.parseColor("#3b3e41"));
		onlysender.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
		//精华按钮未选中
		marrow.setBackgroundResource(R.drawable.forum_button_none);
		marrow.setTextColor(Color.parseColor("#3b3e41"));
		marrow.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
		//显示总页数
		pageView = (TextView) findViewById(R.id.pageView);
		//加载更多
		textmore = (TextView) findViewById(R.id.textmore);
		//回复主题
		textView_reliseTxt = (TextView) findViewById(R.id.textView_reliseTxt);
		textView_reliseTxt.setText("回复主题");
		ly_container = (LinearLayout)findViewById(R.id.ly_container);
		// This footer is the manual load-more control. ACTION_DOWN queues the request for page + 1
		// with the current filter. Unlike onBottom, it adds no default ordertype, so with an empty
		// typeMap the request carries only tid and page.
		ly_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction()==MotionEvent.ACTION_DOWN ) {
					v.setBackgroundResource(R.drawable.drop_bg);
					if(requesting){
						Log.i("sad",requesting+"");
						return true;
					}
					Map param = new HashMap();
					param.put("tid", id);
					param.put("page", String.valueOf(page + 1));
					param.putAll(typeMap);
					Task task = new Task(Task.FORUM_CONTENT,param);
					MainService.newTask(task);
					requesting = true;
				}
				// On up, cancel or outside, the same background is set again; returning true keeps
				// the whole gesture for this view.
				if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_OUTSIDE) {
					v.setBackgroundResource(R.drawable.drop_bg);
				}
				return true;
			}
				
		});
		
		// The reply button sends a user without a stored "username" to the login screen, and
		// everyone else to forwardData.
		linear_sendPosts = (RelativeLayout)findViewById(R.id.linear_sendTiezi);
		linear_sendPosts.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				clickselect=ForumContentActivity.LEFT_CLICK;
		    	if( dbservice.getConfigItem("username")==null  ||  dbservice.getConfigItem("username").equals("")) {
		        	userLogin();
		    	}else {
		    		forwardData();
		    		}
			}
		});
		
		scrollcontent = (LazyScrollView) findViewById(R.id.scroll_content);
		scrollcontent.getView();
		scrollcontent.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// Pages arrive in tens, so a size that is a multiple of ten may have more behind
				// it. With 20 posts the footer shows, and a request goes out when auto-loading is
				// on. With 23 posts the footer is hidden.
				if(forumList.size()%10==0){
					if (!hiddienWIFIMoreData) {
						if (requesting) {
							Log.i("sad",requesting+"");
							return;
						}
						Map param = new HashMap();
						param.put("tid", id);
						param.put("page", String.valueOf(page + 1));
						// With no filter chosen, the automatic request asks for ordertype "2", the
						// same order the "all" button uses.
						if(typeMap.size()==0){
							param.put("ordertype", "2");
						}
						param.putAll(typeMap);
						Task task = new Task(Task.FORUM_CONTENT,param);
						MainService.newTask(task);
						requesting = true;
						textmore.setText("加载中....");
					} else {
						textmore.setText("查看更多");
					}
					//显示加载更多
					ly_container.setVisibility(View.VISIBLE);
				} else {
					ly_container.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll() {
			}
		});
		
		// layer only mirrors the current post count.
		try {
			if(forumList!=null){
				layer=forumList.size();
			}
		} catch (Exception e) {
		}
		
		//建立数据源
		LoadDataHandler.sendEmptyMessage(0);
		
	}
	
	/**追加数据*/
	public void addData(List list) {
		for(int i=0;i<list.size();i++){
				//调用View
				View statusView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.forumcontentitem, null);
				ViewHolder vHolder = new ViewHolder();
				vHolder.tvTitlelayout = (LinearLayout) statusView.findViewById(R.id.tvItemTitleLayout);
				vHolder.tvTitle = (TextView) statusView.findViewById(R.id.tvItemTitle);
				vHolder.itemPortrait = (ImageView) statusView.findViewById(R.id.itemPortrait);
				vHolder.tvnickname = (TextView) statusView.findViewById(R.id.tvnickname);
				vHolder.tvItemDate = (TextView) statusView.findViewById(R.id.tvItemDate);
				vHolder.tvItemLayer = (TextView) statusView.findViewById(R.id.tvItemLayer);
				vHolder.tvContent = (WebView) statusView
						.findViewById(R.id.tvItemContent);
				vHolder.usergroup = (ImageView) statusView.findViewById(R.id.usergroup);
				ForumContent content = (ForumContent) list.get(i);
				vHolder.tvnickname.setText(content.getAuthor());
				// getDateLineString is in seconds, and appending "000" turns it into milliseconds
				// for PrettyDateFormat: "60" becomes 60000.
				vHolder.tvItemDate.setText("发表于:"+PrettyDateFormat.format(
								Long.parseLong(content.getDateLineString()+ "000"),"## HH:mm", "MM-dd HH:mm"));
				vHolder.tvItemLayer.setText(getFloor(content.getNumber()));
				vHolder.tvContent.setWebChromeClient(new WebChromeClient());
				WebSettings.LayoutAlgorithm localLayoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
				vHolder.tvContent.getSettings().setLayoutAlgorithm(localLayoutAlgorithm);
				vHolder.tvContent.getSettings().setLayoutAlgorithm(localLayoutAlgorithm);
				vHolder.tvContent.getSettings().setBuiltInZoomControls(false);//设置是否显示缩放按钮
				vHolder.tvContent.getSettings().setAllowFileAccess(false);//禁止访问文件
				vHolder.tvContent.getSettings().setJavaScriptEnabled(true);//设置可以运行JavaScript
				vHolder.tvContent.getSettings().setPluginsEnabled(false);//禁用插件
				vHolder.tvContent.setBackgroundColor(Color.parseColor("#f5f5f6"));	
				vHolder.tvContent.getSettings().setDefaultFontSize(15);
				// Each WebView gets its own bridge object under the name "javatojs", so an image
				// tap inside any post ends in setImgSrc.
				vHolder.tvContent.addJavascriptInterface(new JavaToJs(), "javatojs");// 建立js直接交互接口
				
				 /*** 获取HTML模板*/
				 String str = DataFormatUtil.getInstance().getFromAssets(this,"forumarticle.html");
				 /** 替换内容*/
             	str = str.replace("{content}",content.getMessage());
				
				 /** 隐藏图片的情况下 */
				if(hiddenPic) {
					// Blocking is applied before loadDataWithBaseURL so that it already holds when
					// the post's HTML loads.
					vHolder.tvContent.getSettings().setBlockNetworkLoads(true);
					vHolder.tvContent.getSettings().setBlockNetworkImage(true);
					str = str.replace("_hiddenImg", "true");
				}
				// The HTML is the forumarticle.html asset with "{content}" replaced by the post
				// message; it is loaded with no base URL.
				vHolder.tvContent.loadDataWithBaseURL(null, str,"text/html", "UTF-8", null);
				//头像图片
				vHolder.itemPortrait.setTag(content.getAuthorid());
				vHolder.itemPortrait.setOnClickListener(showmoreinfo);
				//用户头衔等级
				imageDownloader.download(content.getGroupicon(), vHolder.usergroup);
				// A non-null return is put on the avatar at once. The callback sets the image when
				// it receives a drawable with a bitmap. Both paths round the corners with radius
				// 8.
				Drawable cachedImage = asyncImageLoader.loadDrawable(content.getAvatar(),vHolder.itemPortrait, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
						if (imageDrawable != null && ((BitmapDrawable) imageDrawable).getBitmap() != null) {
							BitmapDrawable mBitmapDrawable = ImageUtil.toRoundCorner((BitmapDrawable) imageDrawable,8);
							imageView.setImageDrawable(mBitmapDrawable);
						}
					}
				}, getBaseContext(), dateTime);
				if (cachedImage != null) {
					BitmapDrawable mBitmapDrawable = ImageUtil.toRoundCorner((BitmapDrawable) cachedImage,8);
					vHolder.itemPortrait.setImageDrawable(mBitmapDrawable);
				}
				// The row goes to the end, after all existing rows.
				items.addView(statusView,items.getChildCount());   
		}
	}
	
	/**加载数据*/
	public void loadData() {
		if(forumList!=null){
			try {
				// The scroll goes to the top and every old row is dropped before the rebuild. If
				// either throws, the trace is printed and the rows are still added.
				scrollcontent.smoothScrollTo(0, 0);
				items.removeAllViews();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			for(int i=0;i<forumList.size();i++){
				//调用View
					View statusView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.forumcontentitem, null);
					ViewHolder vHolder = new ViewHolder();
					vHolder.tvTitlelayout = (LinearLayout) statusView.findViewById(R.id.tvItemTitleLayout);
					vHolder.tvTitle = (TextView) statusView.findViewById(R.id.tvItemTitle);
					vHolder.itemPortrait = (ImageView) statusView.findViewById(R.id.itemPortrait);
					vHolder.tvnickname = (TextView) statusView.findViewById(R.id.tvnickname);
					vHolder.tvItemDate = (TextView) statusView.findViewById(R.id.tvItemDate);
					vHolder.tvItemLayer = (TextView) statusView.findViewById(R.id.tvItemLayer);
					vHolder.tvContent = (WebView) statusView
							.findViewById(R.id.tvItemContent);
					vHolder.usergroup = (ImageView) statusView.findViewById(R.id.usergroup);
					ForumContent content = (ForumContent) forumList.get(i);
					// Only the first row shows the thread subject in its header.
					if(i==0){
						vHolder.tvTitlelayout.setVisibility(View.VISIBLE);
						vHolder.tvTitle.setText(content.getSubject());
					}
					vHolder.tvnickname.setText(content.getAuthor());
					vHolder.tvItemDate.setText("发表于:"+PrettyDateFormat.format(
									Long.parseLong(content.getDateLineString()+ "000"),"## HH:mm", "MM-dd HH:mm"));
					vHolder.tvItemLayer.setText(getFloor(content.getNumber()));
					vHolder.tvContent.setWebChromeClient(new WebChromeClient());
					WebSettings.LayoutAlgorithm localLayoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
					vHolder.tvContent.getSettings().setLayoutAlgorithm(localLayoutAlgorithm);
					vHolder.tvContent.getSettings().setBuiltInZoomControls(false);//设置是否显示缩放按钮
					vHolder.tvContent.getSettings().setAllowFileAccess(false);//禁止访问文件
					vHolder.tvContent.getSettings().setJavaScriptEnabled(true);//设置可以运行JavaScript
					vHolder.tvContent.getSettings().setPluginsEnabled(false);//禁用插件
					vHolder.tvContent.setBackgroundColor(Color.parseColor("#f5f5f6"));	
					vHolder.tvContent.getSettings().setDefaultFontSize(15);
					vHolder.tvContent.addJavascriptInterface(new JavaToJs(), "javatojs");// 建立js直接交互接口
					
					 /*** 获取HTML模板*/
					 String str = DataFormatUtil.getInstance().getFromAssets(this,"forumarticle.html");
					 /** 替换内容*/
                 	str = str.replace("{content}",content.getMessage());
					
					 /** 隐藏图片的情况下 */
					if(hiddenPic) {
						vHolder.tvContent.getSettings().setBlockNetworkLoads(true);
						vHolder.tvContent.getSettings().setBlockNetworkImage(true);
						str = str.replace("_hiddenImg", "true");
					}
					vHolder.tvContent.loadDataWithBaseURL(null, str,"text/html", "UTF-8", null);
					//头像图片
					vHolder.itemPortrait.setTag(content.getAuthorid());
					vHolder.itemPortrait.setOnClickListener(showmoreinfo);
					//用户头衔等级
					imageDownloader.download(content.getGroupicon(), vHolder.usergroup);
					
					// Avatars are requested only on Wi-Fi; otherwise the portrait keeps its layout
					// default.
					if(isWifi){
						Drawable cachedImage = asyncImageLoader.loadDrawable(content.getAvatar(),vHolder.itemPortrait, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
								if (imageDrawable != null && ((BitmapDrawable) imageDrawable).getBitmap() != null) {
									BitmapDrawable mBitmapDrawable = ImageUtil.toRoundCorner((BitmapDrawable) imageDrawable,8);
									imageView.setImageDrawable(mBitmapDrawable);
								}
							}
						}, getApplicationContext(), dateTime);
						if (cachedImage != null) {
							BitmapDrawable mBitmapDrawable = ImageUtil.toRoundCorner((BitmapDrawable) cachedImage,8);
							vHolder.itemPortrait.setImageDrawable(mBitmapDrawable);
						}
					}
					 
					// Inserting at i keeps the rows in the same order as forumList, because the
					// container was emptied above.
					items.addView(statusView,i);   //weview在上，头像、回复、时间在下，添加在子布局线下
				}
		}
		
	}
	
	/**
	 * Maps a post number to its floor label. 1, 2 and 3 get the fixed words "楼主", "沙发" and "板凳";
	 * any other number gets the number followed by "层", so 7 becomes "7层" and 0 becomes "0层".
	 */
	private String getFloor(int index) {
		String returnStr="";
		if(index == 1){
			returnStr="楼主";
		} else if(index==2){
			returnStr="沙发";
		}else if(index==3){
			returnStr="板凳";
		}else{
			returnStr=String.valueOf(index)+"层";
		}
		return returnStr;
	}
	
	
	/**
	 * Groups the views of one row while loadData or addData fills it; each row gets a new holder,
	 * and the holder is not kept afterwards.
	 */
	public class ViewHolder {
		public LinearLayout tvTitlelayout;
		public TextView tvTitle, tvnickname, tvItemDate,  tvItemLayer;
		public WebView tvContent;
		public ImageView itemPortrait, usergroup;
	}
	
	/**显示用户信息*/
	View.OnClickListener showmoreinfo = new View.OnClickListener() {
		@Override
		public void onClick(View target) {
			// The avatar tag is the author id set when the row was built.
			String uid = (String) target.getTag();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The profile opens only when the sign-in call returns 1. The credits lookup
					// and the start of ForumUserInfoActivity both run on the background thread.
					if (uid!=null&&(ForumService.getInstance().sendSignin())==1){
						Map dataMap = new HashMap();
						dataMap.put("uid", uid);
						CreditsDto dto = ForumService.getInstance().getCreditsInfo(dataMap);
						Intent intent = new Intent(ForumContentActivity.this,ForumUserInfoActivity.class);
						intent.putExtra("credits", dto);
						intent.putExtra("uid", uid);
						startActivity(intent);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {}
			}.execute(new Void[] { null });
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The dialog is closed again on return from another screen. hiddenPic is re-read so that a
		// changed setting applies to rows built from now on.
		if(mProgressDialog!=null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		hiddenPic = NetUtil.isHiddenPic(this,dbservice);
		senderUmengHandler.sendEmptyMessage(0);
	}
	
	final Handler senderUmengHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/*
	 * 返回上一个Activity
	 */
	public void onclickBack(View target) {
		// When this screen is the task root, the main tab screen is started first, so leaving does
		// not close the app.
		if (super.isTaskRoot()) {
			Intent it = new Intent(ForumContentActivity.this, MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
	
	/*
	 * 点击回退按钮
	 */
	@Override
	public void onBackPressed() {
		if (super.isTaskRoot()) {
			Intent it = new Intent(ForumContentActivity.this, MainTabActivity.class);
			startActivity(it);
		}
		// The screen is left only while the progress dialog exists and is not showing.
		if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	
	/**帖子筛选按钮监听*/
	public void OnClickType(View view){
		// Each filter button highlights itself, resets the other two and replaces typeMap with its
		// own filter, so later paging and reloads keep that filter. It then queues a reload of
		// page 1. requesting stays true until refresh runs.
		switch (view.getId()) {
		case R.id.allforum:
			allforum.setBackgroundResource(R.drawable.forum_heardtitle_passed);
			allforum.setTextColor(Color.parseColor("#3e65a6"));
			allforum.setShadowLayer(0,0,0,Color.parseColor("#ffffff"));
			onlysender.setBackgroundResource(R.drawable.forum_button_none);
			onlysender.setTextColor(Color.parseColor("#3b3e41"));
			onlysender.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
			marrow.setBackgroundResource(R.drawable.forum_button_none);
			marrow.setTextColor(Color.parseColor("#3b3e41"));
			marrow.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
			if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			requesting = true;
			typeMap.clear();
			typeMap.put("ordertype", "2");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Map param = new HashMap();
					param.put("tid", id);
					param.put("page", "1");
					param.put("ordertype", "2");
					Task task = new Task(Task.RELOAD_FORUM_CONTENT,param);
					MainService.newTask(task);
					
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute(new Void[] { null });
			break;
		case R.id.onlysender:
			onlysender.setBackgroundResource(R.drawable.forum_heardtitle_passed);
			onlysender.setTextColor(Color.parseColor("#3e65a6"));
			onlysender.setShadowLayer(0,0,0,Color.parseColor("#ffffff"));
			allforum.setBackgroundResource(R.drawable.forum_button_none);
			allforum.setTextColor(Color.parseColor("#3b3e41"));
			allforum.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
			marrow.setBackgroundResource(R.drawable.forum_button_none);
			marrow.setTextColor(Color.parseColor("#3b3e41"));
			marrow.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
			if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			requesting = true;
			typeMap.clear();
			// "Only poster" filters by the author of the first post in forumList, so it needs at
			// least one loaded post.
			typeMap.put("authorid", ((ForumContent)forumList.get(0)).getAuthorid());
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Map param = new HashMap();
					param.put("tid", id);
					param.put("page", "1");
					param.put("authorid",((ForumContent)forumList.get(0)).getAuthorid()); 
					Task task = new Task(Task.RELOAD_FORUM_CONTENT,param);
					MainService.newTask(task);
					
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute(new Void[] { null });
			break;
		case R.id.marrow:
			marrow.setBackgroundResource(R.drawable.forum_heardtitle_passed);
			marrow.setTextColor(Color.parseColor("#3e65a6"));
			marrow.setShadowLayer(0,0,0,Color.parseColor("#ffffff"));
			onlysender.setBackgroundResource(R.drawable.forum_button_none);
			onlysender.setTextColor(Color.parseColor("#3b3e41"));
			onlysender.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
			allforum.setBackgroundResource(R.drawable.forum_button_none);
			allforum.setTextColor(Color.parseColor("#3b3e41"));
			allforum.setShadowLayer(1,1,1,Color.parseColor("#ffffff"));
			if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			requesting = true;
			typeMap.clear();
			// The featured filter asks for ordertype "1", while "all" asks for "2".
			typeMap.put("ordertype", "1");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Map param = new HashMap();
					param.put("tid", id);
					param.put("page", "1");
					param.put("ordertype", "1");
					
					Task task = new Task(Task.RELOAD_FORUM_CONTENT, param);
					MainService.newTask(task);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute(new Void[] { null });
			break;
		default:
			break;
		}
	}
	
	/** The page's "javatojs": only the calls that forumarticle.html makes, so that a post's own script reaches no other method of the screen */
	public class JavaToJs {
		@JavascriptInterface
		public void setImgSrc(String image, String[] images) {
			ForumContentActivity.this.setImgSrc(image, images);
		}
	}
	
	/**图片的点击*/
	public void setImgSrc(final String image, final String[] images) {
		// Called from the WebView bridge with the tapped image's source and every image source in
		// that post. The viewer opens on the tapped image, and the dialog closes once the viewer
		// has been started.
		if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				int id = getImgId(image,images);
				Intent intent = new Intent(ForumContentActivity.this, ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", images);
				intent.putExtras(bundle);
				startActivity(intent);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(mProgressDialog!=null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });
	}
	
	/**
	 * Returns the first index whose source matches, ignoring case: "a.JPG" among {"x.jpg",
	 * "a.jpg"} gives 1. When nothing matches, it returns 0, so the viewer starts at the first
	 * image.
	 */
	public int getImgId(String image,String[] images){
		for(int i=0;i<images.length;i++){
			if(image.equalsIgnoreCase(images[i])){
				return i;
			}
		}
		return 0;
	}
	
	public void userLogin(){
		Intent intent = new Intent(ForumContentActivity.this,
				LoginActivity.class);
		intent.putExtra("type", "post");
		intent.putExtra("id", id);
		// Request code 0 is shared with the posting screen; onActivityResult handles both.
		startActivityForResult(intent, 0);
	}
	
	
	/**
	 * Resets page to 1 and queues a reload that keeps the current filter. The dialog closes as
	 * soon as the task has been queued, not when the data arrives.
	 */
	public void onReloaddata(View target) {
		if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		page=1;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Map param = new HashMap();
				param.put("tid", id);
				param.put("page", String.valueOf(1));
				param.putAll(typeMap);
				Task task = new Task(Task.RELOAD_FORUM_CONTENT, param);
				MainService.newTask(task);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(mProgressDialog!=null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });
	}
	
	
	/**
	 * 登录或发帖返回后重新载入数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0, from login or posting, with result code 2 triggers a reload.
		if (requestCode== 0&&(resultCode==2||resultCode==2)) {
			if(mProgressDialog!=null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			page=1;
			final Map param = new HashMap();
			param.put("tid", id);
			param.put("page", String.valueOf(1));
			param.putAll(typeMap);
			new AsyncTask<Void, Void, List>() {
				@Override
				protected List doInBackground(Void... params) {
					// The fetch bypasses the task queue and calls BBSService on the background
					// thread, with page 1 and the current filter.
					return BBSService.getInstance().getDataContent(new Task(Task.FORUM_CONTENT, param));
				}
				@Override
				protected void onPostExecute(List result) {
					// A null result keeps the old rows. The dialog is closed through flashHandler
					// either way.
					if(result!=null) {
						forumList = result;
						loadData();
					}
					Message message = new Message();
					flashHandler.sendMessage(message);
				}
			}.execute(new Void[] { null });
		}
	}
	
	final Handler flashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mProgressDialog!=null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};
	
	
	/** 发送按钮定向布局 */
	private RelativeLayout linear_sendPosts;
	/**跳转发帖页*/
	public void forwardData(){
		// The login check is repeated here, and the posting screen opens only when the last click
		// on this screen was the reply button. clickselect is static, so every instance shares it.
		if(dbservice.getConfigItem("username")!=null && !dbservice.getConfigItem("username").equals("") ) {
			if(clickselect==LEFT_CLICK) {
				usersendData();
			}
		}
	}
	
	public void usersendData() {
		//发送页面跳转
		Intent intent = new Intent(ForumContentActivity.this, SendPostsActivity.class);
		intent.putExtra("type", "post");
		intent.putExtra("id", id);
		// 按照标示发送回调数据给本类
		startActivityForResult(intent, 0);
	}
	
	/** 初始化进度框 */
	private void initPopupWindow() {
		// Built once in onCreate, so the null checks elsewhere only matter before it exists. Being
		// cancelable, the back key closes it while it is showing.
		mProgressDialog = new Dialog(ForumContentActivity.this,R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
	    mProgressDialog.setCancelable(true);
	}
}
