/*
 * Shows one channel's articles in a pull-to-refresh list, with picture-and-title rows, ad banner
 * rows and a footer row for loading more. The first page comes from the local DBService cache when
 * it is fresh, or else from DataService. Later pages and pulls are requested through MainService
 * tasks, and refresh then either replaces the list (REFRESH_DATA) or appends to it (ADDMORE_DATA).
 * The activity, its adapter and the static fields of ContentGalleryActivity share dataList,
 * lastnum, enableload, requesting and position. The row the user was on is carried to the content
 * gallery and back through those static fields. A "my channels" popup and the ad banners switch to
 * other channel screens, picking the screen by channel or ad type.
 */
package com.sellalio.view.customerstencil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.weibo.WeiboContent;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.view.ChannelMainActivity;
import com.sellalio.view.ContentGalleryActivity;
import com.sellalio.view.ForumListActivity;
import com.sellalio.view.IBaseActivity;
import com.sellalio.view.ImageTitleListActivity;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.PicTitleListActivity;
import com.sellalio.view.PullToRefreshListView;
import com.sellalio.view.R;
import com.sellalio.view.SimpleTitleListActivity;
import com.sellalio.view.WebBrowserActivity;
import com.sellalio.view.WeiBoMessageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for a channel's image and title list. It implements IBaseActivity, whose init and
 * refresh methods hold the list setup and the handling of loaded data.
 */
public class CustomerComboImageTitleListActivity extends Activity implements IBaseActivity{

	private static final int SIMPLELIST_TYPE = 0;
	private static final int WEIBO_TYPE = 2;
	private static final int Image_TYPE=5 ;//新模板，图片、标题列表选择模式 
	private static final int PIC_TYPE=6;//新模板，大图列表选择模式 
	private static final int COMBOLOCATION = 7; 
	private static final int LOCATION_WEIBO=3;//新模板，关注微博选择模式
	private static final int WEB_BROWSER=4;//新模板 网页类型
	
	/**
	 * Operation codes expected as the first element of refresh's argument array.
	 */
	public static final int REFRESH_DATA=1;
	public static final int ADDMORE_DATA=2;
	private String _sectionid; //频道ID
	private String _publicName; //频道名称
	private String _imagePic; //频道图片
	/**
	 * Raw channel type extra; onMyChannelClick uses it when subscribing a channel that has no
	 * database record.
	 */
	private String _type;
	private DBService dbservice = null; //数据库操作
	private AsyncImageLoader asyncImageLoader;	
	/**
	 * When true, reaching the bottom of the list never asks for more rows. It is only true off
	 * Wi-Fi when the stored config item equals "1".
	 */
	private boolean hiddienWIFIMoreData = false;
	private int channelType = SIMPLELIST_TYPE;
	private PullToRefreshListView customListView; //下拉刷新控件
	/**
	 * The adapter is built on this same list object and keeps it without copying, so addMoreData
	 * and closing a banner change this list too. That is why onItemClick can compare click
	 * positions against dataList.size().
	 */
	public List dataList = new ArrayList(); //下拉刷新列表数据对象
	List<DataTypeDto> channelPopwindowlist; // 我的频道抽屉用来显示的我的频道数据
	private MyChannelCommonAdapter mycommonadapter;//我的频道抽屉用来显示的我的频道数据
	private PopupWindow channelpopWindow =null;//我的频道抽屉
	private View channelpopupWindowView=null;
	private ListView popwindowlistview;//我的频道抽屉中的频道列表
	private TitleViewListAdapter titleViewadapter = null; //下拉刷新列表适配器
	private Dialog mProgressDialog;  //等待提示
	/**
	 * Set when a scroll asks for the next page and cleared in refresh's ADDMORE_DATA case, so
	 * repeated scroll events send only one request at a time.
	 */
	private boolean requesting =false;
	/**
	 * Holds the same "sectionid" extra as _sectionid; paging, refresh and content lookups use this
	 * copy.
	 */
	private String sectionid = "";
	/**
	 * Cleared when the server returns an empty page and set again on pull-to-refresh; it decides
	 * whether the footer loads or shows the no-more-data text.
	 */
	private boolean enableload=true;
	/**
	 * Creation date formatted by DataFormatUtil, passed to AsyncImageLoader with every banner
	 * image request.
	 */
	private String dateTime = null;
	/**
	 * Row last opened in the gallery. onResume compares it with ContentGalleryActivity.listRowPos
	 * to see whether the user moved while there.
	 */
	private int position =0; //记录点击位置
	/**
	 * Id of the last loaded row, sent as lastArticleId so the server returns the page after it.
	 */
	private  String lastnum ="";
	private ImageView maskimg;//访问数据过程中的遮罩图片
	/**
	 * Read again in onResume and refresh; while true, the adapter shows the picture view but
	 * downloads nothing.
	 */
	private boolean isHiddenPic = false; 	//是否隐藏图片标志
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		 // Window features must be requested before setContentView, so this call comes before the
		 // layout is set.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		 MobclickAgent.onError(this);
		 this.setContentView(R.layout.image_title_listview);
		 MainService.addActivity(this);
	     DataFormatUtil.getInstance();
	     dateTime = DataFormatUtil.getDate(new Date());
		 _sectionid = getIntent().getStringExtra("sectionid"); //频道ID
		 _publicName = getIntent().getStringExtra("publicName"); //频道名称
		 _imagePic = getIntent().getStringExtra("imagePic"); //频道图片
		 _type = getIntent().getStringExtra("type"); //频道类型
		 String hiddenadd = getIntent().getStringExtra("hiddenadd");
		 if (hiddenadd!=null&&hiddenadd.toLowerCase().equals("true")) {
			 
		}
		 dbservice = new DBService(this); 
		 asyncImageLoader = new AsyncImageLoader();
		 maskimg=(ImageView)findViewById(R.id.maskimg);
		 @SuppressWarnings("unchecked")
         List<TitleListDto> dto = (List<TitleListDto>) getIntent().getSerializableExtra("dataList");
	     dataList = dto;
	     
		//检查网络	      	
		if (NetUtil.checkNet(this) && !NetUtil.isWIFI(this)) {
			
			String sectionid_ = getIntent().getStringExtra("sectionid");
			Date nowDate = new Date();
			long nowtime = nowDate.getTime();		
			Long lastOffdownloadTime = (Long) AppConfig.getConfigration(this,"lastOffdownloadTime");
			

			
		}	
		//不是WIFI时读取是否隐藏加载更多数据的设置
		if (!NetUtil.isWIFI(this)) {
			// A missing setting is stored as "0" so later reads find it. Only the exact value "1"
			// hides paging.
			String state = dbservice.getConfigItem("hiddienWIFIMoreData");
			
			if (state==null) {
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state = "0";
			}
			
			if (state !=null && state.equals("1"))
			hiddienWIFIMoreData = true;
			else
			hiddienWIFIMoreData=	false;
			

			
		} else{
			hiddienWIFIMoreData=	false;
		}	
		
		 sectionid = getIntent().getStringExtra("sectionid"); //频道ID
		 // The channel type is looked up in the database by section id rather than taken from the
		 // "type" extra.
		 channelType = dbservice.getChannelTypeBySectionid(sectionid);

		 FrameLayout freelookfrom = (FrameLayout) findViewById(R.id.freelook_title);
		 freelookfrom.setVisibility(View.GONE); //隐藏随便看模块
		ImageView mImageView=(ImageView)findViewById(R.id.trianglepopwindow);//“我的频道”控件
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(channelPopWindowListener);		
		// initchannelPopupWindow creates popwindowlistview, so it has to run before setAdapter and
		// addpopWinowClickListener below.
		initPopupWindow();//初始化进度框
		initchannelPopupWindow();		
		channelPopwindowlist=dbservice.selectMapItemExcludeSinaWeiBo();//读取我的频道数据（不显示新浪微博） 
		mycommonadapter=new MyChannelCommonAdapter(this, channelPopwindowlist);
		popwindowlistview.setAdapter(mycommonadapter);	
		addpopWinowClickListener();//“我的频道”页面 响应用户点击事件					
		customListView = (PullToRefreshListView)findViewById(R.id.listView);
		// Sets a public flag on the pull-to-refresh view; its effect lies in that view class.
		customListView.onInterceptTouchEvent=true;

		 View layout = findViewById(R.id.masklayout);
		 layout.setVisibility(View.GONE);
		 maskimg.setVisibility(View.GONE);
		
		 // init registers listeners on customListView, so it must run after the view is looked up
		 // above.
		 init();
		 isHiddenPic = NetUtil.isHiddenPic(this,dbservice);
		 // Clears the gallery's shared list and row so the first onResume, where position and
		 // listRowPos are both 0, does not rebuild the list from stale data.
		 ContentGalleryActivity.dataList = null;
		 ContentGalleryActivity.listRowPos = 0;
		 // The message is queued on the main thread's looper, so the first load starts only after
		 // onCreate and onResume have returned.
		 firstDataLoad.sendEmptyMessage(0);
	}


	/**
	 * Loads the first page in the background, reporting the visit to MobclickAgent on the way. Up
	 * to 20 cached rows are read; the server is asked again when there is no cache, fewer than 4
	 * rows, or the first row's stored local time is at least 20 minutes (1,200,000 ms) old. For
	 * example, rows cached at 1,000,000 are still used at 2,199,999 and refetched at 2,200,000.
	 * The short-circuit means get(0) is only read when at least 4 rows exist.
	 */
	Handler firstDataLoad =new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			new AsyncTask<Void, Void, Void>()  //调用此对象开启一个线程
			{
				@Override
				protected Void doInBackground(Void... params) {
				
					Date nowDate = new Date();
					long nowtime = nowDate.getTime();
					MobclickAgent.onEvent(
							CustomerComboImageTitleListActivity.this,
							"enterchannel", _publicName +"__" +_sectionid);
					
					Map<String, String> param = new HashMap<String, String>();
					param.put("action", "list");
					param.put("typeid", _sectionid);
					param.put("limit", "20");
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("version", dbservice.getConfigItem("version"));
					param.put("client", dbservice.getConfigItem("client"));
					param.put("position", "location");
					Task task = new Task(Task.SIMPLE_TITLE_LIST, param);

					List<TitleListDto> dbo = dbservice
							.selectTitleItem(CustomerComboImageTitleListActivity.this._sectionid, 20);
					// 本地缓存不足4条或超过20分钟则重新请求
					if (dbo == null || dbo.size() < 4
							|| nowtime - Long.parseLong(dbo.get(0).getLocalDateTime()) >= 20*60*1000) {
						// The local named dataList hides the activity field inside this block, so
						// the field is assigned through the explicit outer reference below.
						List<TitleListDto> dataList = DataService
								.getTitleList(task);
						dbservice.insertTitleItem(dataList);
						CustomerComboImageTitleListActivity.this.dataList = dataList;
						
						} else
						{dataList=dbo;}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
					// onPostExecute runs on the main thread, so the adapter can be attached here.
					// An empty or null result shows the network-error toast (what 0) instead.
					if(dataList != null && dataList.size() != 0){
					if(dataList != null && dataList.size() > 0)
					{
						// The last row's id becomes the paging cursor for the first load-more
						// request.
						lastnum = String.valueOf(((TitleListDto) dataList.get(dataList.size()-1)).getId());
					}
					
					
					titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
					customListView.setAdapter(titleViewadapter);								
					}else{
						showInfoHandler.sendEmptyMessage(0);
					}
							
					if (mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}.execute((Void) null);			
		}		
	};
	
	/**
	 * 关闭频道弹框
	 * 
	 * @param target
	 */
	public void onchannelpopclose(View target) {
		if (channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
	}

	/**
	 * 用户点击返回键时处理的方法 如果是任务的根页面，需要重新开启主Activity
	 */
	@Override
	public void onBackPressed() {

		// When this screen is the task's only activity, the main tab screen is started first so
		// leaving does not end the app's visible task.
		if (super.isTaskRoot()) { // 如果是主页面，则开启主Activity
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);

		}
		// 调用父类的方法
		if (mProgressDialog !=null && !mProgressDialog.isShowing())
		super.onBackPressed();
		// Gallery state is cleared on every back press, whether or not the activity actually
		// finishes.
		ContentGalleryActivity.listRowPos = 0;
		ContentGalleryActivity.dataList =null;
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Both the progress dialog and the channel popup are dismissed so neither stays open while
		// the activity is paused.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		if (channelpopWindow !=null && channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
		
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		// The hide-pictures setting may have changed on another screen, so it is read again before
		// rows are redrawn.
		isHiddenPic = NetUtil.isHiddenPic(this,dbservice);
		
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (channelpopWindow !=null && channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
			// The two values differ only when the gallery moved to another row. For example, with
			// row 5 opened and the gallery left at row 9, the gallery's list (if it has any rows)
			// becomes dataList, a new adapter is set, and the list jumps to row 9. Rows below 4
			// leave the scroll position alone. Both values and the shared list are then reset so
			// the next resume does nothing.
			if (position != ContentGalleryActivity.listRowPos) { 

				if (ContentGalleryActivity.dataList != null && ContentGalleryActivity.dataList.size() != 0 ) {
					dataList = ContentGalleryActivity.dataList;
				}
				
				
				titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
				titleViewadapter.notifyDataSetChanged();
				customListView.setAdapter(titleViewadapter);
				if(ContentGalleryActivity.listRowPos >=4)
				customListView.setSelection(ContentGalleryActivity.listRowPos);
				ContentGalleryActivity.listRowPos =0;
				position = 0;
				ContentGalleryActivity.dataList=null;
		}
	}

	/**
	 * 初始化标题列表
	 */
	@Override
	public void init() {

		customListView.setOnScrollListener(new AbsListView.OnScrollListener() { //滚动条事件监听
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on every scroll state change while the last row is visible. The footer
				// text is set at once and the page request is posted to addListDataHandeler.
				if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == (view.getCount() - 1)  && enableload) { //设置在滚动到底部的事件
					if (!requesting) {
						TextView moreView = (TextView) view.findViewById(R.id.textView);						
						moreView.setText("加载中....");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);
						msg.setData(data);
						addListDataHandeler.sendMessage(msg);
						requesting = true;
						}
				}else if(!hiddienWIFIMoreData && view.getLastVisiblePosition() == (view.getCount() - 1)  && !enableload)
				{
					TextView moreView = (TextView) view.findViewById(R.id.textView);
					moreView.setText("没有更多数据了");
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps the list view's public firstItemIndex field equal to the first visible row
				// on every scroll.
				customListView.firstItemIndex = firstVisibleItem;
				
			}
		});

		customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() { //刷新事件监听
			@Override
			public void onRefresh() {
				// A pull re-enables paging, because an earlier empty page may have turned it off.
				enableload=true;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("sectionid", sectionid);
				data.putBoolean("reflush", true);
				msg.setData(data);
				updateListDataHandler.sendMessage(msg); //调用刷新数据Handler进行数据刷新
			}	
		});

		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //Item的点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {				
				
				// Click positions run one ahead of the data index, so with 20 rows the footer
				// arrives as position 21 and 21 - 1 == 20 matches. Other positions go to
				// onItemClickByTitleView unchanged.
				if (position - 1 == dataList.size() && enableload) { //判断是不是在底部并且下面还有数据  
					TextView moreView = (TextView)view.findViewById(R.id.textView);
					moreView.setText("加载中....");
					// The background task only posts a message. addListDataHandeler was created on
					// the main thread, so the request is built there; requesting is not set on
					// this path.
					new AsyncTask<Void, Void, Void>() { 
						@Override
						protected Void doInBackground(Void... params) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("sectionid", sectionid);
							msg.setData(data);
							addListDataHandeler.sendMessage(msg); //调用加载数据Handler进行加载数据
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) { 
							if (mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
						}
					}.execute((Void) null);
				} else if(position - 1 == dataList.size() && !enableload)//判断是不是在底部并且没有更多数据
				{
					TextView moreView = (TextView)view.findViewById(R.id.textView);
					moreView.setText("没有更多数据了");
				}
				else
				{
					onItemClickByTitleView(parent, view, position, id); //点击后填充内容
				}
			}
		});

	}
	
	/**
	 * 刷新标题列表数据
	 * 
	 * @param param
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		
		// Re-read so rows built from the new data follow the current picture setting.
		isHiddenPic = NetUtil.isHiddenPic(this,dbservice);
		// param[0] must be an Integer operation code and param[1] the loaded list, or null when
		// loading failed.
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {
		case REFRESH_DATA:				
			List<TitleListDto> dataList = (List<TitleListDto>) obj;
			// The pull-to-refresh header is reset before the result is checked, so it also closes
			// on failure.
			customListView.onRefreshComplete();
			if(dataList == null){
				showInfoHandler.sendEmptyMessage(0); //显示错误信息
			}else if(dataList.size() == 0 ){ //判断是否还有更多数据
				enableload=false;
				showInfoHandler.sendEmptyMessage(1);
			}else{
			// Before the new page is stored, the cached titles and contents of this section are
			// deleted so stale articles do not mix with it.
			dbservice.removeTitleList(sectionid);
			dbservice.removeContentList(sectionid);
			dbservice.insertTitleItem(dataList); //加载到数据库
			titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
			customListView.setAdapter(titleViewadapter);
			// The local list hides the field here; the field is updated explicitly so click
			// handling and the gallery see the new rows.
			this.dataList = dataList;	
			if(dataList != null && dataList.size() > 0)
			{
				lastnum = String.valueOf(dataList.get(dataList.size()-1).getId());
			}
			}			
					
			break;
		case ADDMORE_DATA:
			// Cleared first so another scroll can ask again, even when this page failed or was
			// empty.
			requesting = false;
			List<TitleListDto> dataList2 = (List<TitleListDto>) obj; //最新数据
			if(dataList2 == null){
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				showInfoHandler.sendEmptyMessage(0);
			}else if(dataList2.size() == 0 ){ //判断是否还有更多数据
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				enableload=false; 
				showInfoHandler.sendEmptyMessage(1);
			}else{
				// Appends in place; because the adapter shares its list with dataList, the click
				// offset check stays correct after the append.
				titleViewadapter.addMoreData(dataList2); //向页面显示列表数据
			    lastnum = String.valueOf(dataList2.get(dataList2.size()-1).getId());
				}
			if(mProgressDialog != null && mProgressDialog.isShowing() )
				mProgressDialog.dismiss();//撤销等待提示
			
			break;
		}	
	}
	

	/**
	 * 下载更多数据的圆圈点击时发送消息
	 */
	Handler addListDataHandeler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			Map<String, String> param = new HashMap<String, String>();
			
			
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit", "20");
			param.put("lastArticleId", lastnum);
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));

			Task task = new Task(Task.CUSTOMER_IMAGETITLE_TITLE_MORE_LIST, param);			
			MainService.newTask(task); // 请求更多数据			
		}
	};

	/**
	 * 刷新列表数据
	 */
	Handler updateListDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			boolean reflush = msg.getData().getBoolean("reflush");
			
			dbservice
					.selectTitleItem(sectionid, 10);
			
			Date nowDate = new Date();
			long nowtime = nowDate.getTime();
			
			

			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit", "20");
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			
			Task task = new Task(Task.CUSTOMER_IMAGETITLE_TITLE_LIST, param);
			MainService.newTask(task); // 请求刷新数据
			
		}
	};
	/**
	 * 提示用户最新动态
	 */
	Handler showInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "网络异常，无法获得数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多的数据了~", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Background tasks send to this handler because it belongs to the main thread, so the timeout
	 * toast is shown from there.
	 */
	private final Handler showNodataInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(CustomerComboImageTitleListActivity.this,
					"请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Hides the loading mask layout and its image.
	 */
	public void hiddenmask(View OnClickMenu){
		View layout = findViewById(R.id.masklayout);
		layout.setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);

	}

	/**
	 * Unlike onBackPressed, this always calls super.onBackPressed and leaves the gallery's static
	 * state unchanged.
	 */
	public void onclickBack(View target) {
		
		if (super.isTaskRoot()) { // 如果是主页面，则开启主Activity
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		// 调用父类的方法
		super.onBackPressed();
	}
	
	/**
	 * “你的频道”控件功能 
	 */
	View.OnClickListener channelPopWindowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the full-screen channel popup anchored below the tapped control.
			channelpopWindow.showAsDropDown(v);
			
		}

	};
	/**
	 * 添加我的频道
	 * @param target
	 */
	public void onMyChannelClick(View target) {
		// The new subscription gets an order number one past the current count, placing it last. A
		// stored channel record is used when present; otherwise the intent extras are used with an
		// empty URL.
		ChannelDataDto channelselect =dbservice.getChannelItem(sectionid);
			int number =dbservice.selectMapItemNumber()+1;
			if (channelselect !=null ) {
				dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(), number);
				Toast.makeText(getApplicationContext(), "订阅'"+channelselect.getName()+"'频道成功！", Toast.LENGTH_SHORT).show();
			}else 
			{
				dbservice.insertMapItem(_sectionid, _type, _imagePic, _publicName, "", number);	
				Toast.makeText(getApplicationContext(), "订阅'"+_publicName+"'频道成功！", Toast.LENGTH_SHORT).show();
			}
		
		// The add button is hidden after subscribing so the same channel is not added again from
		// this screen.
		Button but =(Button)findViewById(R.id.add);
		but.setVisibility(View.GONE);
		
	}
	public void banneronclick(final View target)
	{
		// The tag is the banner's TitleListDto, set on the banner image in getView. A view without
		// that tag does nothing.
		final TitleListDto dto= (TitleListDto) target.getTag();
		if(dto != null) { //判断是否有数据的连接可以点
			if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// A non-numeric adtype throws and is caught below. Values with no case
						// (such as 6) do nothing, and onPostExecute only dismisses the dialog.
						switch (Integer.parseInt(dto.getAdtype())) {
						case 0://adtype为0  跳到内容页面
						{
							Map<String, String> param = new HashMap<String, String>();
							param.put("typeid", dto.getAdchannelid());
							param.put("articleId", dto.getAdcontentid());
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version", dbservice.getConfigItem("version"));
							param.put("client", dbservice.getConfigItem("client"));
							param.put("action", "content");

							Task task = new Task(Task.CONTENT,
									param);
							ContentDto contentdto = DataService
									.getContentData(task);

							// A null content, or content equal to the text "null", counts as
							// missing and shows the timeout toast.
							if(contentdto != null && contentdto.getContent() != null && !contentdto.getContent().equals("null"))
							{
								// Setting the neighbour ids to "-1" stores the ad's article on its
								// own, outside any list order.
								contentdto.setNextId("-1");
								contentdto.setPreId("-1");
								dbservice.insertContent(contentdto);
								Intent intent = new Intent(
										CustomerComboImageTitleListActivity.this,
										ContentGalleryActivity.class);
								intent.putExtra("sectionid",
										dto.getAdchannelid());
								intent.putExtra("id", dto.getAdcontentid());
								intent.putExtra("publicName", dto.getTitle());
								startActivity(intent);
							}else
							{
								showNodataInfoHandler.sendEmptyMessage(0);
							}
							break;
						}
						case 1://adtype为1  跳到WEB连接
						{
							// Opens the URL stored on the ad channel's record and closes this
							// screen.
							ChannelDataDto channeldto =dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent =new Intent(
										CustomerComboImageTitleListActivity.this,
										WebBrowserActivity.class);
							   intent.putExtra("URL",channeldto.getUrl());
							   intent.putExtra("sectionid", channeldto.getSectionId());
							   intent.putExtra("publicName", channeldto.getName());
							   startActivity(intent);
							   CustomerComboImageTitleListActivity.this
										.finish();
							
					      break;
						}
						case 2://adtype为2  跳到文字列表
						{
								
								// Cases 2, 3 and 4 fetch the ad channel's first 20 titles and
								// cache them. They differ only in the list screen they open. A
								// null fetch breaks out of the switch with the timeout toast.
								Map<String, String> param = new HashMap<String, String>();
								param.put("action", "list");
								param.put("typeid", dto.getAdchannelid());
								param.put("limit", "20");
								param.put("imei", dbservice.getConfigItem("imei"));
								param.put("version", dbservice.getConfigItem("version"));
								param.put("client", dbservice.getConfigItem("client"));
								Task task = new Task(Task.Title_List,
										param);
								List<TitleListDto> titlelistdto = DataService
										.getTitleList(task);
								if (titlelistdto == null) {
									
									showNodataInfoHandler.sendEmptyMessage(0);
									break;
								}
								dbservice.insertTitleItem(titlelistdto);
								ChannelDataDto channeldto =dbservice
								.getChannelItem(dto.getAdchannelid());
								
								Intent intent =new Intent(
												CustomerComboImageTitleListActivity.this,
												SimpleTitleListActivity.class);
								   intent.putExtra("sectionid", channeldto.getSectionId());
								   intent.putExtra("publicName", channeldto.getName());
								   intent.putExtra("imagePic", channeldto.getImgPic());
								   intent.putExtra("type", channeldto.getSectionType());
								   intent.putExtra("dataList", (Serializable) titlelistdto);
								   startActivity(intent);
								   CustomerComboImageTitleListActivity.this
											.finish();						
								
						
						break;
					}
						case 3://adtype为3  跳到图文列表
						{
							Map<String, String> param = new HashMap<String, String>();
							param.put("action", "list");
							param.put("typeid", dto.getAdchannelid());
							param.put("limit", "20");
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version", dbservice.getConfigItem("version"));
							param.put("client", dbservice.getConfigItem("client"));
							Task task = new Task(Task.Title_List,
									param);
							List<TitleListDto> titlelistdto = DataService
									.getTitleList(task);
							if (titlelistdto == null) {
								
								showNodataInfoHandler.sendEmptyMessage(0);
								break;
							}
							dbservice.insertTitleItem(titlelistdto);
							ChannelDataDto channeldto =dbservice
							.getChannelItem(dto.getAdchannelid());
							
							Intent intent =new Intent(
											CustomerComboImageTitleListActivity.this,
											ImageTitleListActivity.class);
							   intent.putExtra("sectionid",channeldto.getSectionId());
							   intent.putExtra("publicName", channeldto.getName());
							   intent.putExtra("imagePic", channeldto.getImgPic());
							   intent.putExtra("type", channeldto.getSectionType());
							   intent.putExtra("dataList", (Serializable) titlelistdto);
							   startActivity(intent);
							   CustomerComboImageTitleListActivity.this.finish();
										   

						break;
						}
						case 4://adtype为4  跳到大图列表
						{
							Map<String, String> param = new HashMap<String, String>();
							param.put("action", "list");
							param.put("typeid", dto.getAdchannelid());
							param.put("limit", "20");
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version", dbservice.getConfigItem("version"));
							param.put("client", dbservice.getConfigItem("client"));
							Task task = new Task(Task.Title_List,
									param);
							List<TitleListDto> titlelistdto = DataService
									.getTitleList(task);
							if (titlelistdto == null) {
							
								showNodataInfoHandler.sendEmptyMessage(0);
								break;
							}
							dbservice.insertTitleItem(titlelistdto);
							ChannelDataDto channeldto =dbservice
							.getChannelItem(dto.getAdchannelid());
							
							Intent intent =new Intent(
										CustomerComboImageTitleListActivity.this,
										PicTitleListActivity.class);
							   intent.putExtra("sectionid", channeldto.getSectionId());
							   intent.putExtra("publicName", channeldto.getName());
							   intent.putExtra("imagePic", channeldto.getImgPic());
							   intent.putExtra("type", channeldto.getSectionType());
							   intent.putExtra("dataList", (Serializable) titlelistdto);
							   startActivity(intent);
							   CustomerComboImageTitleListActivity.this.finish();
							break;
							
						}	
						case 5://adtype为5  跳到微博列表
						{
							// Builds the Weibo access token from stored config before the timeline
							// request. The fetched statuses are placed in WeiBoMessageActivity's
							// static fields before that screen starts; an empty result stops with
							// the timeout toast. This screen stays open.
							String access_token = dbservice
									.getConfigItem("access_token");
							String expires_in = dbservice
									.getConfigItem("expires_in");
							AccessToken accessToken = new AccessToken(
									access_token, CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo.getInstance().setAccessToken(accessToken);

							WeiBoMessageActivity.sectionid = dto.getAdchannelid();
							String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(
									WeiBoMessageActivity.sectionid, -1, "", "", "");
							WeiBoMessageActivity.statuslist = WeiBoService
									.getWeiBoTimeLine4NoLogin(rlt);
							if (WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() == 0) {
								

								
								showNodataInfoHandler.sendEmptyMessage(0);
								break;
								}
							ChannelDataDto channeldto =dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent =new Intent(CustomerComboImageTitleListActivity.this,
										WeiBoMessageActivity.class);
								   intent.putExtra("sectionid", channeldto.getSectionId());
								   intent.putExtra("publicName", channeldto.getName());
								   intent.putExtra("imagePic", channeldto.getImgPic());
								   intent.putExtra("type", channeldto.getSectionType());
								   startActivity(intent);
							 
										   
							break;
						}
						case 7://adtype为7  跳到论坛列表
						{
							// Opens the forum list with fixed tab extras and, unlike most cases,
							// keeps this screen open.
							Intent intent = new Intent(
									CustomerComboImageTitleListActivity.this,
									ForumListActivity.class);
							intent.putExtra("selectTab", "3");
							intent.putExtra("publicName", "论坛");
							intent.putExtra("backMainTab", "2");
							startActivity(intent);
													
							break;
						}
						case 8://adtype为8  跳到指定网页
						{
							Intent intent = new Intent(	
								CustomerComboImageTitleListActivity.this,
								WebBrowserActivity.class);
							intent.putExtra("URL",dto.getUrl());
							intent.putExtra("publicName", dto.getTitle());
							startActivity(intent);
							CustomerComboImageTitleListActivity.this
									.finish();							
							break;
						}	
						case 9://adtype为9  跳到频道分类页面
						{

							// Only opens the channel category screen when the category has
							// channels; otherwise nothing happens.
							String id = dto.getChannelTypeId();
							List channelList = dbservice
									.getChannelListItemList(id);
							if (channelList != null && channelList.size() > 0) {
								Intent it = new Intent(
										CustomerComboImageTitleListActivity.this,
										ChannelMainActivity.class);
								it.putExtra("selectItem", id);
								startActivity(it);
								CustomerComboImageTitleListActivity.this
										.finish();
							}

							break;
						}
						}	
					} catch (Exception e) {
						
					}
				
				
				return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs after every case, including the caught exceptions, so the progress dialog is
			// always closed.
			if(mProgressDialog != null && mProgressDialog.isShowing() )
				mProgressDialog.dismiss();//撤销等待提示
		}
			
			
			
		}.execute((Void) null);
		}
	}
	
	
	/**
	 * 点击列表中的Item后的处理方法 列表显示的是Content里面的 标题和描述， 点击之后显示的是整个Content的内容
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	private void onItemClickByTitleView(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only row views holding a tvItemDesc view respond. The dto in its tag was set by getView.
		final TextView tvItemDesc = (TextView) view.findViewById(R.id.tvItemDesc);
		
		
		if (tvItemDesc != null) {
			if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
			new AsyncTask<Void, Void, Void>()  //调用此对象开启一个线程
			{
				@Override
				protected Void doInBackground(Void... params) {
					TitleListDto dto = (TitleListDto) tvItemDesc.getTag();
					if (dto == null) {
						
						if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					}else{
					
					// The article is read from the local cache first. On a miss it is fetched and
					// cached, and the gallery opens even when the fetch returned null.
					ContentDto contentdto = dbservice.selectContext(sectionid,
							String.valueOf(dto.getId()));
					
					if (contentdto == null) { 
						Map<String, String> param = new HashMap<String, String>();
						param.put("typeid", sectionid);
						param.put("articleId", String.valueOf(dto.getId()));			
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("version", dbservice.getConfigItem("version"));
						param.put("client", dbservice.getConfigItem("client"));
						param.put("action", "content");

						Task task = new Task(Task.CONTENT, param);
						contentdto = DataService.getContentData(task);
						if(contentdto != null){
						dbservice.insertContent(contentdto);
						}
					}
					
					
					Intent it = new Intent(
							CustomerComboImageTitleListActivity.this,
							ContentGalleryActivity.class);
					it.putExtra("sectionid", sectionid);
					it.putExtra("dataList", (Serializable) dataList);
					it.putExtra("id", String.valueOf(dto.getId()));
					it.putExtra("publicName", _publicName);
					// The row is stored in both places so onResume sees equal values unless the
					// gallery changes listRowPos.
					ContentGalleryActivity.listRowPos = position;
					CustomerComboImageTitleListActivity.this.position = position;
					startActivity(it);
					
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				}
			}.execute((Void) null);
			
		}

	}
	
	private void initPopupWindow(){	
		// Cancelable progress dialog, shown during background loads and dismissed by the handlers
		// above.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	
	private void initchannelPopupWindow(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		channelpopupWindowView = inflater.inflate(R.layout.channelpopwindow, null);
		// Full-screen popup. Being focusable and outside-touchable lets a tap outside or the back
		// key close it.
		channelpopWindow = new PopupWindow(channelpopupWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		popwindowlistview=(ListView)channelpopupWindowView.findViewById(R.id.popwindowlistview);
		popwindowlistview.setItemsCanFocus(true);
		popwindowlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		channelpopWindow.setOutsideTouchable(true);
		channelpopWindow.setFocusable(true);
		channelpopWindow.setTouchable(true);
		channelpopWindow.update();
		registerForContextMenu(popwindowlistview);
	}	
	
	/**
	 * “我的频道”页面 响应用户点击事件
	 */
	private void addpopWinowClickListener() {
		// Each list row carries its channel as a DataTypeDto tag. Work runs on a plain thread, and
		// the next screen is chosen by the channel type stored in the database.
		popwindowlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				final DataTypeDto channelselect = (DataTypeDto) view.getTag();
				if (mProgressDialog != null && !mProgressDialog.isShowing())
					mProgressDialog.show();
				new Thread() {
					public void run() {
						
						List<TitleListDto> dataList=dbservice.selectTitleItem(
								channelselect.getSectionid(), 20);
						Date nowDate = new Date();
						long nowtime = nowDate.getTime();
						Map<String, String> param = new HashMap<String, String>();
						param.put("action", "list");
						param.put("typeid", channelselect.getSectionid());
						param.put("limit", "20");
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("version", dbservice.getConfigItem("version"));
						param.put("client", dbservice.getConfigItem("client"));
						List<TitleListDto> dlist = new ArrayList<TitleListDto>();
						Task task = new Task(Task.Title_List, param);
						// 根据各个频道种类 进入不同界面
						int channelType = dbservice.getChannelTypeBySectionid(channelselect
								.getSectionid());
				
						// Types 0, 1, 2, 5 and 6 are lists. The cache is used when it has at least
						// 4 rows and is under 20 minutes old; otherwise a non-empty fetch replaces
						// the section's cache, and an empty or failed fetch falls back to the
						// cached rows.
						if (channelType == 0 || channelType == 1
								|| channelType == 2 || channelType == 5
								|| channelType == 6) {
							if (dataList.size() >=4
									&& nowtime
											- Long.parseLong(dataList.get(0).getLocalDateTime()) < 20*60*1000) {
								dlist = dataList;
							} else {

								List<TitleListDto> dataList_ = DataService
										.getTitleList(task);
								if (dataList_ != null && dataList_.size() != 0) {
									dbservice.removeTitleList(channelselect
											.getSectionid());
									dbservice.removeContentList(channelselect
											.getSectionid());
									dbservice.insertTitleItem(dataList_);
									dlist = dataList_;
								} else {

									dlist = dataList;
								}
							}
							// At least 4 rows are needed to switch. 0, 1 and 2 open the simple
							// list, 5 the image list and 6 the big-picture list. With fewer rows
							// the bare Message shows the network-error toast.
							if (dlist != null && dlist.size() >= 4) {
								if (channelType == 0 || channelType == 1
										|| channelType == 2) {
									Intent it = new Intent(
											CustomerComboImageTitleListActivity.this,
											SimpleTitleListActivity.class);
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("dataList", (Serializable) dlist);
									it.putExtra("publicName",
											channelselect.getName());
									startActivity(it);
									CustomerComboImageTitleListActivity.this.finish();

								} else if (channelType == 5) {
									Intent it = new Intent(
											CustomerComboImageTitleListActivity.this,
											ImageTitleListActivity.class);
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("publicName",
											channelselect.getName());
									it.putExtra("type", channelselect.getType());
									it.putExtra("dataList", (Serializable) dlist);
									it.putExtra("publicName",
											channelselect.getName());
									startActivity(it);
									CustomerComboImageTitleListActivity.this.finish();

								} else if (channelType == 6) {
									Intent it = new Intent(
											CustomerComboImageTitleListActivity.this,
											PicTitleListActivity.class);
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("publicName",
											channelselect.getName());
									it.putExtra("imagePic",
											channelselect.getPic());
									it.putExtra("type", channelselect.getType());
									it.putExtra("dataList", (Serializable) dlist);
									startActivity(it);
									CustomerComboImageTitleListActivity.this.finish();

								}

							} else {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								showInfoHandler.sendMessage(new Message());
							}

							
						} else if (channelType == 4) {
							Intent it = new Intent(
									CustomerComboImageTitleListActivity.this,
									WebBrowserActivity.class);
							it.putExtra("URL", channelselect.getUrl());
							it.putExtra("sectionid", channelselect.getSectionid());
							it.putExtra("publicName", channelselect.getName());
							startActivity(it);
							CustomerComboImageTitleListActivity.this.finish();

						} else {

							// Every remaining type is treated as a Weibo channel. The token is
							// rebuilt from stored config before the timeline is loaded.
							String access_token = dbservice
									.getConfigItem("access_token");
							String expires_in = dbservice
									.getConfigItem("expires_in");
							AccessToken accessToken = new AccessToken(
									access_token, CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo.getInstance().setAccessToken(accessToken);

							WeiBoMessageActivity.sectionid = channelselect
									.getSectionid();
							WeiboContent weibo_Content = dbservice
									.getWeiBoData(channelselect.getSectionid());
							// Cached Weibo content is reused when it is non-empty and its stored
							// time is under 24 hours (86,400,000 ms) old; otherwise it is fetched
							// again.
							if (weibo_Content.getContent() == null || weibo_Content.getContent().equals("") || weibo_Content.getTime() == null 
							|| nowtime
									- Long.parseLong(weibo_Content
											.getTime()) >= 24 * 60 * 60 * 1000) {
								String rlt = WeiBoService
										.getWeiBoTimeLine4NoLoginData(
												WeiBoMessageActivity.sectionid,
												-1,
												dbservice
														.getConfigItem("client"),
												dbservice
														.getConfigItem("version"),
												dbservice
														.getConfigItem("imei"));
								// A null, empty or "[]" reply leaves the thread early with the
								// network-error toast, and this screen stays open.
								if (rlt == null || rlt.equals("")
										|| rlt.equals("[]")) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									showInfoHandler.sendEmptyMessage(0);
									return;
								}
								WeiBoMessageActivity.statuslist = WeiBoService
										.getWeiBoTimeLine4NoLogin(rlt);
								
								// The raw reply is cached per section so the next visit within a
								// day can skip the network.
								dbservice.insertWeiBo(
										WeiBoMessageActivity.sectionid, rlt);
							} else {
								WeiBoMessageActivity.statuslist = WeiBoService
										.getWeiBoTimeLine4NoLogin(weibo_Content
												.getContent());
							}
							Intent it = new Intent(
									CustomerComboImageTitleListActivity.this,
									WeiBoMessageActivity.class);

							it.putExtra("sectionid", channelselect.getSectionid());
							it.putExtra("publicName", channelselect.getName());
							startActivity(it);
							CustomerComboImageTitleListActivity.this.finish();

						}

					}
				}.start();
							

			}
		});
		
	}
	
	/**
	 * 列表总数据适配器
	 */
	public class TitleViewListAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list without copying when one is given; only a null argument leaves
		 * this fresh empty list in place.
		 */
		private List<TitleListDto> alls = new ArrayList<TitleListDto>();
		private Context context;
		private LayoutInflater inflater;

		public TitleViewListAdapter(Context con, List<TitleListDto> list) {

			if (list != null)
				this.alls = list;
			context = con;
			
			// Assigned here because the final imageDownloader field, declared at the end of the
			// class, must be set in the constructor.
			imageDownloader = new ImageDownloader(context);
			inflater = getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			// The extra row is the footer, so an adapter with 20 items reports 21.
			return this.alls.size() + 1; //多出的一项为列表底部的“显示下10条”
		}

		@Override
		public long getItemId(int index) {
			long id = -1;
			if (index > 0 && index < (this.getCount() - 1)) //判断有没有到最后一条数据
				id = this.alls.get(index).getId(); 
			return id;
		}

		@Override
		public Object getItem(int position) {
			return this.alls.get(position);
		}

		/**
		 * 添加更多newStatus到底部
		 * 
		 * @param moreStatus
		 */
		public void addMoreData(List<TitleListDto> moreStatus) {
			// Adds to the shared list in place and redraws; the new rows land before the footer.
			this.alls.addAll(moreStatus);
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View statusView = convertView;
			// The footer layout is inflated fresh for the last row.
			if (position == (this.getCount() - 1)) {
				statusView = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
				TextView moreView = (TextView)statusView.findViewById(R.id.textView);
				moreView.setText("显示下10条");
			}else{
				
				final TitleListDto dto= alls.get(position);
				// Rows whose adtype is anything but "-1" are ad banners. They are inflated fresh
				// each time and never taken from convertView.
				if (!dto.getAdtype().equals("-1")){//有广告 显示广告横幅
					statusView = inflater.inflate(R.layout.adbannner, null);
					final ImageView imageview =(ImageView)statusView.findViewById(R.id.adbannerbg);
					final ImageView bannerclose = (ImageView) statusView.findViewById(R.id.bannerclose);
					bannerclose.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {
							// Closing removes this banner's item from the list.
							alls.remove(dto);
							notifyDataSetChanged();
						}
					});
					

					
					// A cached drawable is applied at once; otherwise the callback sets the image
					// later if loading succeeds.
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							dto.getPic(), imageview,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(
										Drawable imageDrawable,
										ImageView imageView,
										String imageUrl) {
									if (imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									}
								}
							}, context, dateTime);
					if (cachedImage != null)
						imageview.setImageDrawable(cachedImage);
					// banneronclick reads this tag to decide where the banner leads.
					imageview.setTag(dto);
				}else {
					ViewHolder viewCache;
					// A recycled view is reused only if it holds the portrait view, so banner and
					// footer views are never reused as list rows. A reused row gets the
					// placeholder image first so the old picture does not flash.
					if (statusView == null || statusView.findViewById(R.id.vw_ItemPortrait1) == null) {
						statusView = inflater.inflate(R.layout.image_title_listitem, null);
						viewCache = new ViewHolder(statusView);
						statusView.setTag(viewCache);
					} else {					
						viewCache = (ViewHolder) convertView.getTag(); //节约手机资源
						viewCache.getItemPortrait().setImageResource(R.drawable.imagebackground); //清空原始图片
					}


					TextView tvItemTitle = viewCache.getTvItemTitle();
					TextView tvType = viewCache.getTvType();
					TextView tvActor = viewCache.getTvActor();
					TextView tvItemDirector = viewCache.getTvItemDirector();
					TextView tvItemDate = viewCache.getTvItemDate();
					TextView tvItemDesc = viewCache.getTvItemDesc();
					ImageView itemPortrait1 = viewCache.getItemPortrait();//设置图片的控件
					boolean showPic = false;
					// showPic is true when the picture is null, blank or the text "null", and in
					// that case no download is tried.
					if (dto.getPic() == null || dto.getPic().trim().equals("null") || dto.getPic().trim().equals("")) {
						showPic = true;
					}

					// The check is a lower-case substring test, so "x/a.PNG?w=1" matches ".png". A
					// picture string without any listed extension leaves the portrait's visibility
					// unchanged.
					if (!showPic && (dto.getPic().toLowerCase().indexOf(".jpg") != -1 
							|| dto.getPic().toLowerCase().indexOf(".jpeg") != -1
							|| dto.getPic().toLowerCase().indexOf(".gif") != -1 
							|| dto.getPic().toLowerCase().indexOf(".png") != -1
							|| dto.getPic().toLowerCase().indexOf(".pic") != -1)) {

						itemPortrait1.setVisibility(View.VISIBLE);
						if (!isHiddenPic) {
							imageDownloader.download(dto.getPic(), itemPortrait1);								
						}
												
					}
					tvItemTitle.setText(dto.getTitle().trim());
					tvItemDate.setText(dto.getDateTime());
					// The description is split on the full-width comma. Exactly four parts, such
					// as "A，B，C，D", fill the director, actor, type and date fields in that order;
					// any other count shows the whole trimmed description instead.
					String[] content = dto.getDescription().split("，");
					if (content.length == 4) {
						tvItemDesc.setVisibility(View.GONE);
						tvItemDirector.setVisibility(View.VISIBLE);
						tvActor.setVisibility(View.VISIBLE);
						tvType.setVisibility(View.VISIBLE);
						tvItemDate.setVisibility(View.VISIBLE);

						tvItemDirector.setText(content[0]);
						tvActor.setText(content[1]);
						tvType.setText(content[2]);
						tvItemDate.setText(content[3]);

					} else {
						tvItemDirector.setVisibility(View.GONE);
						tvActor.setVisibility(View.GONE);
						tvType.setVisibility(View.GONE);
						tvItemDate.setVisibility(View.GONE);
						tvItemDesc.setVisibility(View.VISIBLE);
						tvItemDesc.setText(dto.getDescription().trim());
					}
					// onItemClickByTitleView reads this tag to find the row's article.
					tvItemDesc.setTag(dto);	//列表项的标题文字
				}
			}
			return statusView;
		}

		/**
		 * Caches one row's child views. Each getter runs findViewById once, then returns the
		 * stored view on later calls.
		 */
		public class ViewHolder {

			public TextView tvItemTitle;
			public TextView tvActor;
			public TextView tvItemDesc;
			public TextView tvDirector;
			public TextView tvItemDate;
			public TextView tvType;
			public ImageView itemPortrait1;
			
			private View baseView;

			public ViewHolder(View baseView) {
				this.baseView = baseView;
			}

			public TextView getTvItemTitle() {
				if (tvItemTitle == null) {
					tvItemTitle = (TextView) baseView.findViewById(R.id.tvItemTitle);
				}
				return tvItemTitle;
			}

			public TextView getTvActor() {
				if (tvActor == null) {
					tvActor = (TextView) baseView.findViewById(R.id.tvActor);
				}
				return tvActor;
			}

			public TextView getTvType() {
				if (tvType == null) {
					tvType = (TextView) baseView.findViewById(R.id.tvType);
				}
				return tvType;
			}

			public TextView getTvItemDesc() {
				if (tvItemDesc == null) {
					tvItemDesc = (TextView) baseView.findViewById(R.id.tvItemDesc);
				}
				return tvItemDesc;
			}

			public TextView getTvItemDirector() {
				if (tvDirector == null) {
					tvDirector = (TextView) baseView.findViewById(R.id.tvDirector);
				}
				return tvDirector;
			}

			public TextView getTvItemDate() {
				if (tvItemDate == null) {
					tvItemDate = (TextView) baseView.findViewById(R.id.tvItemDate);
				}
				return tvItemDate;
			}

			public ImageView getItemPortrait() {
				
				if (itemPortrait1 == null) {
					itemPortrait1 = (ImageView) baseView.findViewById(R.id.vw_ItemPortrait1);
				}
				return itemPortrait1;
			}
			
		}
	    

	     private final ImageDownloader imageDownloader;
	
	}

}
