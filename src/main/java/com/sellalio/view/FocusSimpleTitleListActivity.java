/*
 * Shows one channel's article titles in a pull-to-refresh list whose first row is a swipeable
 * pager of focus images, both seeded from a FocusData passed in the launching intent.
 * Pull-to-refresh and scroll-to-bottom post messages to handlers that queue list tasks with
 * MainService. Results come back through refresh, which either replaces the list or appends a page
 * and moves lastnum, the paging cursor, to the last title's id. Tapping a title or a focus image
 * reads the article from the local database, or fetches and caches it, before opening
 * ContentGalleryActivity; ad rows are routed by their ad type through banneronclick. dataList and
 * the adapter's list are kept as one object, and static fields on ContentGalleryActivity carry the
 * reading position back for onResume.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.sellalio.adapter.MyChannelCommonAdapter;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.FocusData;
import com.sellalio.dto.FocusImg;
import com.sellalio.dto.LocationTitleDataDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.pagerIndicator.PagerIndicator;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * refresh receives task results as a code in params[0] and data in params[1]; init wires the list
 * listeners and needs customListView to be set first.
 */
public class FocusSimpleTitleListActivity extends Activity implements IBaseActivity {
	/**
	 * Codes read from params[0] in refresh: 1 replaces the list with a fresh first page, 2 appends
	 * a further page.
	 */
	public static final int REFRESH_DATA=1;
	public static final int ADDMORE_DATA=2;
	/**
	 * The adapter reports two extra rows around the titles: the header at 0 and the footer last.
	 */
	private PullToRefreshListView customListView = null;
	
	private DBService dbservice = null;
	/**
	 * When true, reaching the list bottom never requests more. It is set only off WiFi, from the
	 * config item hiddienWIFIMoreData being "1".
	 */
	private boolean hiddienWIFIMoreData = false;
	private int channelType = 0;
	
	/**
	 * Row 0 of the list; it holds the pager, the indicator and the caption, and the adapter
	 * returns it for position 0.
	 */
	private View headerView = null;
	
	/**
	 * Data handed in by the intent extra dataList; its focus images feed the pager and its titles
	 * feed the list.
	 */
	public FocusData foucsData=new FocusData();
	public List focusImgList=new ArrayList();
	/**
	 * Same object as the adapter's list whenever onCreate, refresh or onResume builds an adapter,
	 * so appended pages show up here too.
	 */
	public List dataList = new ArrayList();
	
	private TitleViewListAdapter titleViewadapter = null;
	private MyChannelCommonAdapter mycommonadapter = null;
	/**
	 * Footer row inflated once by the adapter and reused; tvfooter is its text, updated when a
	 * page comes back empty.
	 */
	private View footer = null;
	private TextView tvfooter = null;
		
	/**
	 * Blocks a second load-more while one is queued. The scroll listener sets it and refresh's
	 * ADDMORE_DATA case clears it.
	 */
	private boolean requesting = false;
	private String sectionid = "";
	/**
	 * Cleared when a page returns no titles; pull-to-refresh sets it again.
	 */
	private boolean enableload = true;
	/**
	 * Row last opened in the reader, compared in onResume with ContentGalleryActivity.listRowPos.
	 */
	private int position = 0;
	/**
	 * Id of the last title loaded, sent as lastarticleid with each load-more; it stays empty until
	 * titles exist.
	 */
	private String lastnum = "";
	/**
	 * When set, no list or pager images are downloaded. It is read again on each refresh.
	 */
	private boolean isHiddenPic = false;

	/**
	 * Pages built by viewPagerHandler, one per focus image and in the same order, so a page index
	 * is also a focusImgList index.
	 */
	private List<View> views=new ArrayList<View>();
	
	private PagerIndicator pagerIndicator_picIndex;
	private ViewPager viewPager;
	private ViewPageAdapter viewPaperAdapter;
	private TextView textView_picTitle;
	/**
	 * One LocationTitleDataDto per focus image; only the first entry is used, as locationTitle.
	 */
	private List titleHeardList = new ArrayList();
	private LocationTitleDataDto locationTitle = null;
	private ImageView maskimg = null;
	// 声明ImageLoader
	private AsyncImageLoader asyncImageLoader;
    /** Image loading class **/
    private ImageDownloader imageDownloader; 
    //menu 变量
    List<DataTypeDto> channelPopwindowlist=null;
	
	/**
	 * Intent extras kept for the reader's title and for subscribing in onMyChannelClick when the
	 * channel has no database row.
	 */
	private String _sectionid;
	private String _publicName;
	private String _imagePic;
	private String _type;
	/**
	 * Shared progress dialog created in initPopupWindow. onPause, onResume and finished tasks
	 * dismiss it if it is showing.
	 */
	private Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, which follows.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); 
		setContentView(R.layout.simple_title_listview);
		MainService.addActivity(this);
		//取得传过来的sectionid值
		_sectionid=getIntent().getStringExtra("sectionid");
		_publicName=getIntent().getStringExtra("publicName");
		_imagePic=getIntent().getStringExtra("imagePic");
		_type=getIntent().getStringExtra("type");
		imageDownloader = new ImageDownloader(this);
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		boolean isHiddenAdd = false;
		// Only the text true, in any case, hides the add button and the mask; null or any other
		// value leaves them to the subscription checks below.
		if(hiddenadd != null && hiddenadd.toLowerCase().equals("true")){
			isHiddenAdd = true;
		}
		dbservice = new DBService(this);
		// 创建ImageLoader对象
		asyncImageLoader = new AsyncImageLoader();
		// 通过资源文件，取得屏幕渲染参数
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		maskimg = (ImageView) findViewById(R.id.maskimg);
		// The extra must be a FocusData or the cast throws; when it is absent, the empty lists
		// from the field initialisers stay in use.
		Serializable data = getIntent().getSerializableExtra("dataList");
		foucsData=(FocusData)data;
		if(foucsData!=null){
			focusImgList=foucsData.getFocusImglist();
			dataList = foucsData.getTitleList();
		}
		isHiddenPic = NetUtil.isHiddenPic(this,dbservice);
		if(NetUtil.checkNet(this) && !NetUtil.isWIFI(this)){
			String sectionid = getIntent().getStringExtra("sectionid");
			Date nowDate = new Date();
			long nowTime = nowDate.getTime();
			//离线下载时间
		    Long oldTime = (Long)AppConfig.getConfigration(this,"lastOffdownloadTime");
		}
		
		// A missing setting is written as "0" so later opens find it. Only "1" hides load-more,
		// and on WiFi load-more is always allowed.
		if (!NetUtil.isWIFI(this)) {
			String hiddienWIFIMoreDataString = dbservice.getConfigItem("hiddienWIFIMoreData");
			if(hiddienWIFIMoreDataString == null){
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				hiddienWIFIMoreDataString = "0";
			}
			if (hiddienWIFIMoreDataString != null && hiddienWIFIMoreDataString.equals("1")) {
				hiddienWIFIMoreData = true;
			} else {
				hiddienWIFIMoreData = false;
			}
		}else{
			hiddienWIFIMoreData = false;
		}
		sectionid = getIntent().getStringExtra("sectionid");
		channelType = dbservice.getChannelTypeBySectionid(sectionid);
		TextView titleView = (TextView) this.findViewById(R.id.tvItemTitle);
		if(_publicName!=null){
			titleView.setText(_publicName);
		}

		// The dialog must exist before the pager and click handlers run, since they check it for
		// null.
		this.initPopupWindow();
		headerView = LayoutInflater.from(this).inflate(R.layout.location_titleviewpaper, null);
		textView_picTitle = (TextView) headerView.findViewById(R.id.textView_pictitle);
		pagerIndicator_picIndex = (PagerIndicator) headerView.findViewById(R.id.pagerIndicator_picIndex);
		viewPager = (ViewPager) headerView.findViewById(R.id.viewpager1);
		//加载头部焦点图内容
		for(int i=0;i<focusImgList.size();i++){
			FocusImg focusImg=(FocusImg)focusImgList.get(i);
			LocationTitleDataDto loctiondto=new LocationTitleDataDto(focusImg.getId(),focusImg.getTitle(),"1");
			titleHeardList.add(loctiondto);
		}
		
		// The page index is used directly on focusImgList, which relies on the pages being built
		// in list order.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int currentIndex) {
				pagerIndicator_picIndex.setCurrentIndex(currentIndex);
				String title=StringUtil.subString(((FocusImg)focusImgList.get(currentIndex)).getTitle(), 15, "...");
				textView_picTitle.setText(title);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
			// Builds the header pages 100 ms later on the main thread; each run rebuilds every
			// page from focusImgList.
			viewPagerHandler.sendEmptyMessageDelayed(0, 100);

		//初始化头部信息数据
		if(this.titleHeardList.size()>0){
			locationTitle = (LocationTitleDataDto) this.titleHeardList.get(0);
		}
		
		//判断是否已获得数据内容
		if(dataList!=null && dataList.size()>0){
			// Example: titles with ids 901, 900 and 895 in that order give lastnum "895", the
			// cursor for the first load-more.
			lastnum=String.valueOf(((TitleListDto)dataList.get(dataList.size()-1)).getId());
		}
	
		customListView=(PullToRefreshListView)this.findViewById(R.id.listView);
		// This is a static flag on PullToRefreshListView, so the reset affects every instance.
		PullToRefreshListView.onInterceptTouchEvent = false;
		// The adapter keeps dataList itself rather than a copy, which is the shared-list rule the
		// footer click check depends on.
		titleViewadapter = new TitleViewListAdapter(this,  dataList);
		customListView.setAdapter(titleViewadapter);
		
		// For an unsubscribed channel the add button shows, and the mask shows only while
		// mask_channel is unset; that first time it is stored as true, so later opens hide the
		// mask. Subscribed channels and hidden-add launches never show it.
		if(!isHiddenAdd){
			boolean hasItem = dbservice.hasMapItem(sectionid);
			if(!hasItem){
				//仅对未订阅的频道显示添加按钮
				Button btn_add = (Button) this.findViewById(R.id.add);
				btn_add.setVisibility(View.VISIBLE);
			}	
			if(!hasItem && (dbservice.getConfigItem("mask_channel") == null || dbservice.getConfigItem("mask_channel").equals(""))){
	    		dbservice.addConfigItem("mask_channel", "true");
	    	}else{
	    		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
				maskimg.setVisibility(View.GONE);
			}
		}else{
			this.findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}

		// init needs customListView, which is set above.
		init();
		//重置阅读页面的返回状态
		ContentGalleryActivity.dataList=null;
		ContentGalleryActivity.listRowPos=0;
		// This uptime is already past, so this build is queued ahead of the delayed one above;
		// whichever runs later replaces the pages and adapter.
		viewPagerHandler.sendEmptyMessageAtTime(0, 100);
	}

	
	@Override
	public void onBackPressed() {
		// When this screen is the only one in its task, MainTabActivity is started first so
		// leaving still lands on it.
		if(super.isTaskRoot()){
			Intent it = new Intent(this,MainTabActivity.class);
			this.startActivity(it);
		}
		// Back finishes only while the progress dialog exists and is hidden; while it shows, this
		// method does nothing.
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			super.onBackPressed();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismissed here so a dialog shown before starting another screen is not left up behind
		// it.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		
		//处理阅读页面返回时定位到指定行
		if(position!=ContentGalleryActivity.listRowPos){
			if(ContentGalleryActivity.dataList!=null && ContentGalleryActivity.dataList.size()!=0){
				dataList=ContentGalleryActivity.dataList;
			}
			titleViewadapter=new TitleViewListAdapter(getApplicationContext(), dataList);
			titleViewadapter.notifyDataSetChanged();
			customListView.setAdapter(titleViewadapter);
			// Rows below 4 are left where the list already is. For example, a return with
			// listRowPos 7 selects row 7, while 2 scrolls nothing.
			if(ContentGalleryActivity.listRowPos >= 4){
				customListView.setSelection(ContentGalleryActivity.listRowPos);
			}
			// Resetting both to 0 makes later resumes skip this block until another tap.
			ContentGalleryActivity.listRowPos=0;
			position=0;
			ContentGalleryActivity.dataList=null;
		}
	}

	@Override
	public void init() {
		// The bottom check happens when the scroll state changes, not in onScroll.
		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
				if (hiddienWIFIMoreData) {
					// 按设置不显示更多
				} else {
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					// 滚到到最底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						scrollEnd = true;
					}
	
					// Only one load-more is queued at a time. The request goes through
					// addListDataHandeler on the main thread, which sends lastnum as the cursor.
					if (scrollEnd && enableload) {
						if (!requesting) {
							//正在加载显示(启动线程请求数据)
							TextView footerTextView = (TextView) view.findViewById(R.id.textView);
							footerTextView.setText("加载中....");
							
							 Message msg=new Message();
				    	     Bundle b= new Bundle();
							    // 存放数据   
							 b.putString("sectionid",sectionid); 
							 
							 msg.setData(b);
							 addListDataHandeler.sendMessage(msg);
							 requesting = true;
						}
					}else if(scrollEnd && !enableload){
						TextView footerTextView = (TextView) view.findViewById(R.id.textView);
						footerTextView.setText("没有更多数据了");
					}
				}
			} 

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
				//记录第一个可见item的位置，供下拉刷新判断列表是否在最顶部
				customListView.firstItemIndex = firstVisibleItem;
			} 
		});  
		
		// Pull-to-refresh re-enables paging and asks for the newest titles without a cursor; the
		// reply replaces the whole list in refresh.
		customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		    public void onRefresh() {
		              //数据的装载 
		    	enableload = true;
				Message msg = new Message();
				Bundle b = new Bundle();
				// 存放数据
				b.putString("sectionid", sectionid);
				b.putBoolean("reflush", true);
				msg.setData(b);
				updateListDataHandler.sendMessage(msg);
		    }
		});
		// 设置item单击事件监听器
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// With n titles the adapter's footer sits at n+1, and this handler treats
						// click position n+2 as the footer. For example, with 10 titles a click at
						// 12 loads more while enableload is set. The check relies on dataList
						// being the same list the adapter holds.
						if (position - 2 == dataList.size() && enableload) {
							// 正在加载显示(启动线程请求数据)
							TextView footerTextView = (TextView) view
									.findViewById(R.id.textView);
							footerTextView.setText("加载中....");
							
							// The background step only posts to addListDataHandeler, so the task
							// itself is still built on the main thread.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									Message msg = new Message();
									Bundle b = new Bundle();
									// 存放数据
									b.putString("sectionid", sectionid);
									msg.setData(b);
									addListDataHandeler.sendMessage(msg);
									return null;
								}
								@Override
								protected void onPostExecute(Void result) {
									if(mProgressDialog != null && mProgressDialog.isShowing()){
										mProgressDialog.dismiss();
									}
								}
							}.execute((Void[])null);
						} else if (position - 2 == dataList.size()
								&& !enableload) {
							TextView footerTextView = (TextView) view.findViewById(R.id.textView);
							footerTextView.setText("没有更多数据了");
						} else {
								// AsyncTask.execute throws RejectedExecutionException when its
								// executor refuses the task; the tap is then ignored.
								try {
									onItemClickByTitleView(parent, view, position, id);
								}catch(RejectedExecutionException ex){
								}
						}
					}
				});

	}
	
	
	/**
	 * Builds one page per focus image, tags it with its FocusImg, and installs a new
	 * ViewPageAdapter on those pages. It runs on the main thread because the handler is created
	 * with the activity.
	 */
	Handler viewPagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			views=new ArrayList<View>();
			// The caption starts at the first image's title because page 0 is shown after each
			// rebuild.
			if(focusImgList.size()>0){
				String title = StringUtil.subString(((FocusImg)focusImgList.get(0)).getTitle(), 15, "...");
				textView_picTitle.setText(title);
			}
			for(int i=0;i<focusImgList.size();i++){
				View view = LayoutInflater.from(FocusSimpleTitleListActivity.this).inflate(R.layout.location_titleviewpaper_item, null);
				ImageView imageItem=(ImageView)view.findViewById(R.id.imageitem) ;
				// With images hidden, no download is started for the page.
				if(!isHiddenPic){
					imageDownloader.download(((FocusImg)focusImgList.get(i)).getImg(), imageItem);
				}
				view.setTag(focusImgList.get(i));
				view.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						if(mProgressDialog != null && !mProgressDialog.isShowing()){
							mProgressDialog.show();
						}
						
						// Database and network work runs on a plain thread. The progress dialog is
						// not dismissed here; onPause dismisses it once the reader covers this
						// screen.
						new Thread() { 
							public void run() {
								FocusImg dto=(FocusImg)v.getTag();
								
								ContentDto contentdto = dbservice.selectContext(dto.getSectionid(), String.valueOf(dto.getId()));

							    // On a cache miss the article is fetched by channel and id, and it
							    // is stored only when the fetch returned something; the reader is
							    // opened either way.
							    if(contentdto == null){
						    	   Map<String,String> param=new HashMap<String,String>();
					    	       param.put("typeid", dto.getSectionid());
								   param.put("articleid", String.valueOf(dto.getId()));
								   param.put("imei", dbservice.getConfigItem("imei"));
								   param.put("action", "content");
								   param.put("mac", MACUtil.getLocalMacAddress(FocusSimpleTitleListActivity.this,dbservice));
								   
							       Task task=new Task(Task.CONTENT,param);
					   	    	   contentdto=DataService.getContentData(task);
					   	    	   if(contentdto != null){
					   	    		  dbservice.insertContent(contentdto);
					   	    	   }
					    	   }
							   Intent it=new Intent(FocusSimpleTitleListActivity.this,ContentGalleryActivity.class);
							   it.putExtra("sectionid", dto.getSectionid());
							   it.putExtra("id", String.valueOf(dto.getId()));
							   it.putExtra("publicName", _publicName);
							   startActivity(it);
							   
							}
						}.start();
					}
				});
				views.add(view);
			}
			// On a rebuild the pager goes back to page 0. On the first build the progress dialog
			// is dismissed instead, if it is showing.
			if(viewPaperAdapter!=null){
				viewPaperAdapter=new ViewPageAdapter(views);
				viewPager.setAdapter(viewPaperAdapter);
				viewPaperAdapter.finishUpdate(null);
				viewPager.setCurrentItem(0);
			}else{
				viewPaperAdapter=new ViewPageAdapter(views);
				viewPager.setAdapter(viewPaperAdapter);
				viewPaperAdapter.notifyDataSetChanged();
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		}};

	/**
	 * Hides both the mask layout and the mask image; the view passed in is not used.
	 */
	public void hiddenmask(View OnClickMenu) {
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	/**
	 * Back button on the title bar; unlike onBackPressed, it finishes whatever the state of the
	 * progress dialog.
	 */
	public void onclickBack(View target) {
		if (super.isTaskRoot()) {
				Intent it = new Intent(this,MainTabActivity.class);
				this.startActivity(it);
		}
		super.onBackPressed();
	}



	/**
	 * 处理后台任务返回的数据
	 */
	@Override
	public void refresh(Object... params) {
		try {
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// The image setting is read again so rows built from the new data follow the current
			// choice.
			this.isHiddenPic = NetUtil.isHiddenPic(this,this.dbservice);
			// params[0] must be an Integer code and params[1] a FocusData or null; any other shape
			// throws and is caught below.
			int who = (Integer)params[0];
	    	Object func = params[1];
	    	switch(who){
	    	   case REFRESH_DATA:
	    		   	customListView.onRefreshComplete();
	    		   	FocusData data = (FocusData)func;
	    		   	// null counts as a network failure (toast 0) and an empty title list ends
	    		   	// paging (toast 1). Otherwise the new list replaces the old one and lastnum
	    		   	// moves to its last id.
	    		   	if(data == null){
	    		   		this.showInfoHandler.sendEmptyMessage(0);
	    		   	}else if(data.getTitleList().size() == 0){
	    		   		this.enableload = false;
	    		   		this.showInfoHandler.sendEmptyMessage(1);
	    		   	}else{
	    		   		// dataList is set to the very list the new adapter holds, so footer-click
	    		   		// checks and the list passed to the reader stay in step.
	    		   		titleViewadapter = new TitleViewListAdapter(getApplicationContext(), data.getTitleList());
						customListView.setAdapter(titleViewadapter);
						dataList = data.getTitleList();
						if(dataList!=null && dataList.size()>0){
							lastnum=String.valueOf(((TitleListDto)dataList.get(dataList.size()-1)).getId());
						}
	    		   	}
	    		 break;
	    	   case ADDMORE_DATA:
	    		    // Cleared first, so after a failed page the next scroll can request again; an
	    		    // empty page also clears enableload, which stops it.
	    		    requesting = false;
	    		   	data = (FocusData)func;
	    		   	if(data == null){
	    		   		if(mProgressDialog != null && mProgressDialog.isShowing()){
						  mProgressDialog.dismiss();
						}
	    		   		this.showInfoHandler.sendEmptyMessage(0);
	    		   	}else if(data.getTitleList().size() == 0){
	    		   		if(mProgressDialog != null && mProgressDialog.isShowing()){
						    mProgressDialog.dismiss();
						}
	    		   		this.enableload = false;
	    		   		this.showInfoHandler.sendEmptyMessage(1);
	    		   	}else{
	    		   		// addMoreData appends into the adapter's list, which is also dataList.
	    		   		titleViewadapter.addMoreData(data.getTitleList());

						// Example: a page ending with id 812 sets lastnum "812" for the following
						// request.
						lastnum = String.valueOf(data.getTitleList().get(data.getTitleList().size() - 1).getId());
	    		   	}
	    		   	break;
	    	} 
		} catch (Exception e) {
           // Any failure, such as a wrong cast, is printed and the screen keeps its current list.
           e.printStackTrace();
		}
	}
	
	/**
	 * 加载更多标题
	 */
	Handler addListDataHandeler = new Handler() {
		
		// Queues a paged list request with MainService, using lastnum, the id of the last title
		// shown, as lastarticleid. requesting stays set until refresh handles ADDMORE_DATA.
		public void handleMessage(Message msg) {
			Map<String,String> params=new HashMap<String,String>();
			
			params.put("action", "list");
			params.put("typeid", sectionid);
			params.put("lastarticleid", lastnum);
			params.put("imei", dbservice.getConfigItem("imei"));
			params.put("mac", MACUtil.getLocalMacAddress(FocusSimpleTitleListActivity.this,dbservice));
			Task task=new Task(Task.FOCUSSIMPLE_TITLE_MORE_LIST,params);
			MainService.newTask(task);
		}

	};
	
	
	/**
	 * 刷新获取最新标题
	 */
	Handler updateListDataHandler = new Handler() {

		// Builds the same request as load-more but without lastarticleid, under
		// FOCUSSIMPLE_TITLE_LIST. refresh's REFRESH_DATA case is what stops the pull-to-refresh
		// spinner.
		public void handleMessage(Message msg) {
			boolean reflush = msg.getData().getBoolean("reflush");
			List<TitleListDto> dtos = dbservice.selectTitleItem(sectionid,10);
			Date nowDate = new Date();
			long nowTime = nowDate.getTime();
				Map<String,String> params=new HashMap<String,String>();
					//刷新获取最新数据
					params.put("action", "list");
					params.put("typeid", sectionid);
					params.put("imei", dbservice.getConfigItem("imei"));
					params.put("mac", MACUtil.getLocalMacAddress(FocusSimpleTitleListActivity.this,dbservice));
					Task task=new Task(Task.FOCUSSIMPLE_TITLE_LIST,params);
					MainService.newTask(task);
		}
	};
	
	/**
	 * Subscribes this channel by adding a map item numbered one past the current count; for
	 * example, 5 subscribed channels give number 6. A channel row supplies its own fields,
	 * otherwise the intent extras are used with an empty url, and the add button is then hidden.
	 */
	public void onMyChannelClick(View target) {
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		int number = dbservice.selectMapItemNumber()+1;
		if (channelselect != null) {
			dbservice.insertMapItem(channelselect.getSectionId(),
					channelselect.getType(), channelselect.getImgPic(),
					channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		}else{
			dbservice.insertMapItem(_sectionid,
					_type, _imagePic,
					_publicName, "", number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + _publicName + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		}
		
		Button btn_add = (Button) this.findViewById(R.id.add);
		btn_add.setVisibility(View.GONE);
	}
	
	
	/**
	 * Shows result toasts on the main thread: 0 for no data, and 1 for an empty page, which also
	 * sets the footer text once the footer exists.
	 */
	Handler showInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "网络异常，无法获得数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多的数据了~", Toast.LENGTH_SHORT).show();
				if(tvfooter != null){
					tvfooter.setText("没有更多数据了");
				}
				break;
			}
		}
	};

	/**
	 * TitleList ListView Adapter
	 * 标题ListView适配器
	 * 
	 */
	public class TitleViewListAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater inflater;

		private final ImageDownloader imageDownloader;
		
		/**
		 * The caller's list object itself; it stays null when given null, and getCount then
		 * returns 0.
		 */
		private List<TitleListDto> alls = null;
		
		

		/**
		 * Rows are inflated with the activity's inflater; the context passed in only feeds the
		 * footer inflater and the image downloader.
		 */
		public TitleViewListAdapter(Context con, List<TitleListDto> list) {
			if (list != null) {
				alls = list;
			}
			context = con;
			imageDownloader = new ImageDownloader(context);
			inflater = getLayoutInflater();
		}

		/**
		 * Position 0 is the header, positions 1 to n are titles and n+1 is the footer; for
		 * example, 10 titles give a count of 12.
		 */
		public int getCount() {
			if(alls != null){
			  return alls.size() + 2;
			}
			return 0;
		}

		/**
		 * Marks every title with this id as read so rebuilt rows draw grey; exceptions, such as
		 * from a null list, are ignored.
		 */
		public void updateIsRead(int id){
			try{
				for(int i=0;i<alls.size();i++){
					if(alls.get(i).getId() == id){
						alls.get(i).setIsread("1");
					}
				}
			}catch(Exception ex){
				
			}
		}
		
		/**
		 * Header and footer positions give -1. The title at position p has index p-1, so position
		 * 1 gives the first title's id.
		 */
		public long getItemId(int position) {
			if(position > 0 && position < this.getCount()-1){
				return this.alls.get(position-1).getId();
			}
			return -1;
		}

		/**
		 * There is no range check here: position 0 asks for index -1 and throws.
		 */
		public Object getItem(int position) {
			return this.alls.get(position-1);
		}

		/**
		 * Looks each child view up on first use and keeps it, so reused rows skip findViewById.
		 */
		public class ViewHolder {

			public TextView textView;
			public TextView contextView;
			public TextView tvItemDate;
			public ImageView itemPortrait1;
			private View baseView;

			public ViewHolder(View baseView) {
				this.baseView = baseView;
			}

			public TextView getTextView() {
				if (textView == null) {
					textView = (TextView) baseView
							.findViewById(R.id.tvItemTitle);
				}
				return textView;
			}

			public TextView getContextView() {
				if (contextView == null) {
					contextView = (TextView) baseView
							.findViewById(R.id.tvItemContent);
				}
				return contextView;
			}

			public TextView getTvItemDate() {
				if (tvItemDate == null) {
					tvItemDate = (TextView) baseView
							.findViewById(R.id.tvItemDate);
				}
				return tvItemDate;
			}

			public ImageView getItemPortrait() {
				if (itemPortrait1 == null) {
					itemPortrait1 = (ImageView) baseView
							.findViewById(R.id.vw_ItemPortrait1);
				}
				return itemPortrait1;
			}
		}

		
		/**
		 * Appends to the same list object the activity holds, then redraws.
		 */
		public void addMoreData(List<TitleListDto> moreStatus){
			this.alls.addAll(moreStatus);
			this.notifyDataSetChanged();
			System.gc();
		}
		
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == 0){
				//加入headerView
				return headerView;
			}else if(position == this.getCount()-1 && getCount() != 1){
				//加入footerView
				if(footer == null){
					// Built once and kept in the activity's footer field, so the text chosen here
					// applies only to the first build.
					footer = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
					footer.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
					tvfooter = (TextView)footer.findViewById(R.id.textView);
					// A count below 11 means at most 8 titles: 8 titles give 10 and the no-more
					// text, while 9 titles give 11 and the show-next-10 text.
					if(this.getCount() < 11){
						tvfooter.setText("没有更多数据了~");
					}else{
						tvfooter.setText("显示下10条");
					}
				}
				return footer;
			}else{
				//加入列表
				TitleListDto dto = this.alls.get(position - 1);

				View statusView = convertView;
				ViewHolder viewCache;
				// A recycled view is reused only if it is a title row; header and footer lack
				// vw_ItemPortrait1, so they force a fresh inflate.
				if (statusView == null
						|| statusView.findViewById(R.id.vw_ItemPortrait1) == null) {
					statusView = inflater.inflate(R.layout.titlelistitem, null);
					viewCache = new ViewHolder(statusView);
					statusView.setTag(viewCache);
				} else {
					viewCache = (ViewHolder) statusView.getTag();
					// Reset to the default picture so a recycled row does not show the previous
					// title's image while the new one loads.
					viewCache.getItemPortrait().setImageResource(R.drawable.channelimagedefault);
				}

				TextView textView = viewCache.getTextView();
				TextView contextView = viewCache.getContextView();
				TextView tvItemDate = viewCache.getTvItemDate();
				ImageView itemPortrait1 = viewCache.getItemPortrait();

				// 列表加载图像的处理机制
				boolean showPic = false;
				// showPic ends up true when the pic is null, blank or the text null. The image is
				// shown only when showPic is false and the url contains one of the listed
				// extensions, in any case.
				if (dto.getPic() == null
						|| dto.getPic().trim().equals("null")
						|| dto.getPic().trim().equals("")) {
					showPic = true;
				}
				if (!showPic
						&& (dto.getPic().toLowerCase().indexOf(".jpg") != -1
								|| dto.getPic().toLowerCase().indexOf(".jpeg") != -1
								|| dto.getPic().toLowerCase().indexOf(".gif") != -1
								|| dto.getPic().toLowerCase().indexOf(".png") != -1 || dto
								.getPic().toLowerCase().indexOf(".pic") != -1)) {
					itemPortrait1.setVisibility(View.VISIBLE);
					if(!isHiddenPic){
						imageDownloader.download(dto.getPic(), itemPortrait1);
					}
					contextView.setMaxLines(2);
					contextView.setText(dto.getDescription());

				} else {
					itemPortrait1.setVisibility(View.GONE);
					contextView.setText(dto.getDescription());
					contextView.setMaxLines(2);
				}

				// 如果阅读过的不显示未读文字颜色
				if (dto.getIsread() != null && dto.getIsread().equals("1")) {
					// Read rows are grey; unread rows use darker title and description colours.
					textView.setTextColor(Color.parseColor("#9b9b9b"));
					contextView.setTextColor(Color.parseColor("#9b9b9b"));
				} else {
					textView.setTextColor(Color.parseColor("#444444"));
					contextView.setTextColor(Color.parseColor("#ff666666"));
				}

				textView.setText(dto.getTitle());
				tvItemDate.setText(dto.getDateTime());
				// The tag carries the title for onItemClickByTitleView and banneronclick.
				contextView.setTag(dto);
				return statusView;
			}
		}
	}
	
	/**
	 * Lets background tasks raise a timeout toast, because the handler runs its messages on the
	 * main thread.
	 */
	private final Handler showNodataInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(FocusSimpleTitleListActivity.this, "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Routes an ad row by its numeric ad type. The network and database work runs in an AsyncTask
	 * while the progress dialog shows, and onPostExecute hides the dialog.
	 */
	public void banneronclick(View target) {
		final TitleListDto dto = (TitleListDto)target.getTag();
		if(dto!=null){
			if(mProgressDialog != null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
			new AsyncTask<Void, Void, Void>() { 
			@Override
			    protected Void doInBackground(Void... params) {
			      try {
			    	  // Logs an analytics event keyed by the ad's channel and content ids before
			    	  // routing.
			    	  MobclickAgent.onEvent(FocusSimpleTitleListActivity.this, "30enterinfoadbanner", String.valueOf(dto.getAdchannelid())+"_"+dto.getAdcontentid());
				     // A non-numeric adtype throws NumberFormatException, which the catch below
				     // swallows; types not listed, such as 6, do nothing.
				     switch(Integer.parseInt(dto.getAdtype())){
				     case 0://文章
				    	 Map<String,String> param1=new HashMap<String,String>();
				    	 param1.put("typeid", dto.getAdchannelid());
						 param1.put("articleid", dto.getAdcontentid());
							param1.put("imei", dbservice.getConfigItem("imei"));
							param1.put("action", "content");
							param1.put("mac", MACUtil.getLocalMacAddress(FocusSimpleTitleListActivity.this,dbservice));
						   
					       Task task1=new Task(Task.CONTENT,param1);
			   	    	   
			   	    	   ContentDto contentdto= DataService.getContentData(task1);
			   	    	   
			   	    	   // The article opens only when its content is non-null and not the text
			   	    	   // null; its previous and next ids are set to -1 before caching.
			   	    	   if(contentdto!=null && contentdto.getContent()!=null && !contentdto.getContent().equals("null")){
			   	    		  contentdto.setNextId("-1");
			   	    		  contentdto.setPreId("-1");
			   	    		  dbservice.insertContent(contentdto);
			   	    		  //--启动内容阅读线程--
			   	    		   Intent intent=new Intent(FocusSimpleTitleListActivity.this,ContentGalleryActivity.class);
			           		   intent.putExtra("sectionid", dto.getAdchannelid());
			           		   intent.putExtra("id", dto.getAdcontentid());
			           		   intent.putExtra("publicName", dto.getTitle());
			            	   startActivity(intent);
			   	    	   }else{
			   					showNodataInfoHandler.sendEmptyMessage(0);
			   	    	   }
			   	       break;
				     case 1://频道
				    	 ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
						    Intent intent = new Intent(FocusSimpleTitleListActivity.this,WebBrowserActivity.class);
						    intent.putExtra("URL", channeldto.getUrl());
						    intent.putExtra("sectionid", channeldto.getSectionId());
						    intent.putExtra("publicName", channeldto.getName());
						    startActivity(intent);
						    FocusSimpleTitleListActivity.this.finish();
				    	break; 
				     case 2://微话题
				    	 // Types 2, 3 and 4 share a shape: fetch the channel's titles, cache them,
				    	 // then open the matching list screen with them and finish. A null list
				    	 // shows the timeout toast instead.
				    	 Map<String, String> param22 = new HashMap<String, String>();
							param22.put("action", "list");
							param22.put("typeid", dto.getAdchannelid());
							param22.put("imei", dbservice.getConfigItem("imei"));
							param22.put("mac",
									MACUtil.getLocalMacAddress(
											FocusSimpleTitleListActivity.this,
											dbservice));

							Task task22 = new Task(
									0, param22);
							List<TitleListDto> worktypelist22 = DataService
									.getTitleList(task22);
							
							if (worktypelist22 == null) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								dbservice.insertTitleItem(worktypelist22);
								
								ChannelDataDto channeldto22 = dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent22 = new Intent(FocusSimpleTitleListActivity.this,
										SimpleTitleListActivity.class);
								intent22.putExtra("sectionid",
										channeldto22.getSectionId());
								intent22.putExtra("publicName", channeldto22.getName());
								intent22.putExtra("imagePic", channeldto22.getImgPic());
								intent22.putExtra("type", channeldto22.getSectionType());
								intent22.putExtra("dataList",
										(Serializable) worktypelist22);
								startActivity(intent22);
								FocusSimpleTitleListActivity.this.finish();
							}		    	
							break;
				     case 3://图片
				    	 Map<String, String> param2 = new HashMap<String, String>();
							param2.put("action", "list");
							param2.put("typeid", dto.getAdchannelid());
							param2.put("imei", dbservice.getConfigItem("imei"));
							param2.put("mac",
									MACUtil.getLocalMacAddress(
											FocusSimpleTitleListActivity.this,
											dbservice));

							Task task2 = new Task(
									0, param2);
							List<TitleListDto> worktypelist2 = DataService
									.getTitleList(task2);
							
							if (worktypelist2 == null) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								dbservice.insertTitleItem(worktypelist2);
								
								ChannelDataDto channeldto2 =dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent2 = new Intent(FocusSimpleTitleListActivity.this,
										ImageTitleListActivity.class);
								intent2.putExtra("sectionid",
										channeldto2.getSectionId());
								intent2.putExtra("publicName",
										channeldto2.getName());
								intent2.putExtra("imagePic",
										channeldto2.getImgPic());
								intent2.putExtra("type", channeldto2.getSectionType());
								intent2.putExtra("dataList",
										(Serializable) worktypelist2);
								startActivity(intent2);
								FocusSimpleTitleListActivity.this.finish();
							}		    	     
				     break;    
				     case 4://无标题
				    	 Map<String, String> param4 = new HashMap<String, String>();
							param4.put("action", "list");
							param4.put("typeid", dto.getAdchannelid());
							param4.put("imei", dbservice.getConfigItem("imei"));
							param4.put("mac",
									MACUtil.getLocalMacAddress(
											FocusSimpleTitleListActivity.this,
											dbservice));

							Task task = new Task(
									0, param4);
							List<TitleListDto> worktypelist = DataService
									.getTitleList(task);
							if (worktypelist == null) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								dbservice.insertTitleItem(worktypelist);
								
								ChannelDataDto channeldto3 =dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent3 = new Intent(FocusSimpleTitleListActivity.this,
										PicTitleListActivity.class);
								intent3.putExtra("sectionid",
										channeldto3.getSectionId());
								intent3.putExtra("publicName",
										channeldto3.getName());
								intent3.putExtra("imagePic",
										channeldto3.getImgPic());
								intent3.putExtra("type",
										channeldto3.getSectionType());
								intent3.putExtra("dataList",
										(Serializable) worktypelist);
								startActivity(intent3);
								FocusSimpleTitleListActivity.this.finish();
							}
                   break;
				     case 5://微博
				    	 // Builds a token from the stored access_token and expires_in, then hands
				    	 // the timeline to WeiBoMessageActivity through its static fields before
				    	 // starting it.
				    	 String access_token = dbservice.getConfigItem("access_token");AccessToken accesst;
				    	 String expires_in = dbservice.getConfigItem("expires_in");
						 accesst = new AccessToken(access_token,CommonParam.weiboToken);
						 accesst.setExpiresIn(expires_in);Weibo.getInstance().setAccessToken(accesst);
						 WeiBoMessageActivity.sectionid =dto.getAdchannelid();
			             String result =WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,-1,"","","");
			             WeiBoMessageActivity.statuslist =WeiBoService.getWeiBoTimeLine4NoLogin(result);
			             if(WeiBoMessageActivity.statuslist ==null || WeiBoMessageActivity.statuslist.size()==0){
			            	 showNodataInfoHandler.sendEmptyMessage(0);	
			             }else{
				             ChannelDataDto channelDataDto1 =dbservice.getChannelItem(dto.getAdchannelid());
							 Intent intent1 = new Intent(FocusSimpleTitleListActivity.this,WeiBoMessageActivity.class);
							 intent1.putExtra("sectionid",channelDataDto1.getSectionId());
							 intent1.putExtra("publicName",channelDataDto1.getName());
							 intent1.putExtra("imagePic", channelDataDto1.getImgPic());
							 intent1.putExtra("type", channelDataDto1.getSectionType());
							 startActivity(intent1);
			             }		    	 
			     break;
				     case 7://论坛
				    	 // Opens the forum list on tab 3; this screen stays open.
				    	 Intent intentAll = new Intent(FocusSimpleTitleListActivity.this,ForumListActivity.class);
					     intentAll.putExtra("selectTab", "3");
					     intentAll.putExtra("publicName", "论坛");
					     intentAll.putExtra("backMainTab", "2");
					     startActivity(intentAll);		    	 
				    break;
				     case 8://专题
				    	  Intent itss = new Intent(FocusSimpleTitleListActivity.this,WebBrowserActivity.class);
						  itss.putExtra("URL", dto.getUrl());
						  itss.putExtra("publicName", dto.getTitle());
						  startActivity(itss);
						  FocusSimpleTitleListActivity.this.finish();
				     break;
				     case 9:
				    	 // Opens the channel menu only if the local database has items for the
				    	 // ad's channel type id.
				    	 String id = dto.getChannelTypeId();
							List ChannelMenuTypeitem = dbservice
									.getChannelListItemList(id);
							if (ChannelMenuTypeitem != null
									&& ChannelMenuTypeitem.size() > 0) {
								Intent it = new Intent(FocusSimpleTitleListActivity.this,
										ChannelMainActivity.class);
								it.putExtra("selectItem", id);
								startActivity(it);
								FocusSimpleTitleListActivity.this.finish();
							}
							break;
				     case 10:
				    	 // Sends the same list request plus content=1. The result, which may be
				    	 // null, is passed to the next activity without a check.
				    	 Map<String, String> param6 = new HashMap<String, String>();
							param6.put("action", "list");
							param6.put("typeid", dto.getAdchannelid());
							
							param6.put("imei", dbservice.getConfigItem("imei"));
							param6.put("content", "1");
							param6.put("mac",
									MACUtil.getLocalMacAddress(
											FocusSimpleTitleListActivity.this,
											dbservice));
							
						    ChannelDataDto channelType = dbservice.getChannelItem(dto.getAdchannelid());

							Task task6 = new Task(
									0, param6);
						    List<TitleListDto> worktypelist6 = DataService.getTitleList(task6);
						    
						    Intent it = new Intent(FocusSimpleTitleListActivity.this,QiushibaikeActivity.class);
						    it.putExtra("sectionid",channelType.getSectionId());
			  				it.putExtra("publicName", channelType.getName());
		  					it.putExtra("imagePic", channelType.getImgPic());
		  					it.putExtra("type", channelType.getSectionType());
		  					it.putExtra("dataList",(Serializable)worktypelist6);
			  				startActivity(it);
					     break;
					 case 11:
						    // Opens the ad url without finishing this screen.
						    Intent intentItem = new Intent(FocusSimpleTitleListActivity.this,
									WebWeiZhangActivity.class);
						    intentItem.putExtra("URL", dto.getUrl());
						    intentItem.putExtra("publicName", dto.getTitle());
						    startActivity(intentItem);
					     break;
				     }
			      } catch (Exception e) {
				   
				   }
			      
			      // Also reached after any caught failure, so onPostExecute still hides the
			      // dialog.
			      return null; 
			    }
			    @Override
			    protected void onPostExecute(Void result) { 
			    	if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					  }
			    }
			  }.execute((Void[])null);
		}
	}
	
	/**
	 * 点击事件(标题处理事件)
	 * @param arg0
	 * @param view
	 * @param position
	 * @param arg3
	 */
	private void onItemClickByTitleView(AdapterView<?> arg0, View view, int position, long arg3) {
		//点击item时改变颜色
		TextView contentView = (TextView) view.findViewById(R.id.tvItemContent);
		// Header and footer rows lack these views, so taps on them do nothing here.
		TextView titleView = (TextView) view.findViewById(R.id.tvItemTitle);
		if(contentView != null && titleView != null){
			// getFocusTitleList puts the ad first as a plain row; it opens what its type names.
			if(!((TitleListDto)contentView.getTag()).getAdtype().equals("-1")){ banneronclick(contentView); return; }
			// The row is greyed at once; the backing title is marked read in the task below so
			// rebuilt rows stay grey.
			titleView.setTextColor(Color.parseColor("#9b9b9b"));
			contentView.setTextColor(Color.parseColor("#9b9b9b"));
		    if(mProgressDialog != null && !mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
			new AsyncTask<Void, Void, Void>() { 
			@Override
				protected Void doInBackground(Void... params) {
					TitleListDto dto = (TitleListDto)contentView.getTag();
					if(dto==null){
						if(mProgressDialog != null && mProgressDialog.isShowing()){
						  mProgressDialog.dismiss();
						}
					}else{
						//更新item状态
						titleViewadapter.updateIsRead(dto.getId());
						//--启动内容阅读线程--		
						ContentDto contentdto = dbservice.selectContext(sectionid,String.valueOf(dto.getId()));
						// On a cache miss the article is fetched and stored only if the fetch
						// returned something; the reader opens even when it stays null.
						if(contentdto == null){
					    	Map<String,String> param=new HashMap<String,String>();
				    	    param.put("typeid", sectionid);
							param.put("articleid", String.valueOf(dto.getId()));
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("action", "content");
							param.put("mac", MACUtil.getLocalMacAddress(FocusSimpleTitleListActivity.this,dbservice));
							   
					        Task task=new Task(Task.CONTENT,param);
			   	    	    contentdto=DataService.getContentData(task);
			   	    	    if(contentdto != null){
			   	    		    dbservice.insertContent(contentdto);
			   	    	    }
			    	    }
						Intent it=new Intent(FocusSimpleTitleListActivity.this,ContentGalleryActivity.class);
				    	it.putExtra("sectionid", sectionid);
				    	it.putExtra("dataList", (Serializable) dataList);
				    	it.putExtra("id", String.valueOf(dto.getId()));
				    	it.putExtra("publicName", _publicName);
				    	// Both are saved as the tapped row, which is the pair onResume compares on
				    	// return.
				    	ContentGalleryActivity.listRowPos=position;
				    	FocusSimpleTitleListActivity.this.position=position;
				    	startActivity(it);
					}
					return null; 
			    }
			    @Override
			    protected void onPostExecute(Void result) { 
			    	if(mProgressDialog != null && mProgressDialog.isShowing()){
						  mProgressDialog.dismiss();
					}
			    }
			  }.execute((Void[])null);
		}
	}
	

	/**
	 * 初始化加载进度对话框
	 */
	private void  initPopupWindow(){
		// 加载进度
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so back closes it while a task is still running.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Uses the View-based PagerAdapter methods. Each page view is its own key and is matched by
	 * identity in isViewFromObject.
	 */
	private class ViewPageAdapter extends PagerAdapter{
		private List<View> viewList;
		public ViewPageAdapter(List<View> viewList){
			this.viewList=viewList;
			notifyDataSetChanged();
		}
		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager)collection).removeView(viewList.get(position));
		}
		@Override
		public void finishUpdate(View view) {
			// This loops over the activity's views field but indexes viewList, which are the same
			// list when viewPagerHandler builds the adapter. With a null view, as passed from that
			// handler, it only invalidates.
			viewPager.invalidate();
			for(int i=0;i<views.size();i++){
				if(view==views.get(i)){
					viewPager.addView(viewList.get(i), 0);
				}
			}
		}
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(viewList.get(position), 0);
			// The page was added at index 0 above; returning the view makes it the key for
			// destroyItem and isViewFromObject.
			return viewList.get(position);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}
	}
}
