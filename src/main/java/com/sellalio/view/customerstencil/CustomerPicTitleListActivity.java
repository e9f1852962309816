/*
 * Shows one channel's titles in a pull-to-refresh list, two titles with pictures per row, with an
 * optional banner on top and a "more" footer at the bottom. onCreate reads the intent extras and
 * the stored config, wires the list listeners in init(), and then posts to firstDataLoad, which
 * fetches the first page on a background thread, caches it through DBService and builds a
 * TitleViewListAdapter. Pull-to-refresh and load-more build Task objects for MainService;
 * refresh(...) takes an operation code and a list, and either replaces the list and the cache or
 * appends a page. Tapping a picture runs enterchannel, which opens ContentGalleryActivity and
 * records the row in the static ContentGalleryActivity.listRowPos, which onResume reads back to
 * rebuild and scroll the list. Tapping the banner runs banneronclick, which switches on the
 * banner's ad type to open another screen.
 */
package com.sellalio.view.customerstencil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.TitleDataCommon;
import com.sellalio.dto.TitleListDto;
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
import com.sellalio.util.StringUtil;
import com.sellalio.view.ChannelMainActivity;
import com.sellalio.view.ContentGalleryActivity;
import com.sellalio.view.ForumListActivity;
import com.sellalio.view.IBaseActivity;
import com.sellalio.view.ImageTitleListActivity;
import com.sellalio.view.MainTabActivity;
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

public class CustomerPicTitleListActivity extends Activity implements IBaseActivity{
	/**
	 * Operation codes that refresh(...) reads from param[0]: REFRESH_DATA replaces the list and
	 * the cached titles, and ADDMORE_DATA appends a page.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int ADDMORE_DATA = 2;
	/**
	 * Local store for config items, cached titles and content, and channel subscriptions; it is
	 * created in onCreate before any handler or listener can use it.
	 */
	private DBService dbservice = null;
	/**
	 * Raw intent extras; onMyChannelClick falls back to them when the channel has no row in the
	 * database, and firstDataLoad uses _sectionid.
	 */
	private String _sectionid;
	private String _publicName;
	private String _imagePic;
	private String _type;
	/**
	 * Formatted date of when the screen was created, passed to asyncImageLoader when the banner
	 * picture is loaded.
	 */
	private String dateTime;//初始化系统当前时间
	private AsyncImageLoader asyncImageLoader;//网络图片加载类，包含了缓存处理

	/**
	 * When true, scrolling to the footer does not request more data; it is set only off Wi-Fi,
	 * from the "hiddienWIFIMoreData" config item, where "1" means true.
	 */
	private boolean hiddienWIFIMoreData = false;// 非wifi加载更多是否隐藏数据
	/**
	 * 频道类型
	 */
	private int channelType = 0;

	private PullToRefreshListView customListView;
	/**
	 * Flat list of TitleListDto in server order, banner entries included; firstDataLoad and
	 * REFRESH_DATA replace it, ADDMORE_DATA appends to it, and enterchannel sends it to the
	 * gallery.
	 */
	public List dataList = new ArrayList();
	private TitleViewListAdapter titleViewadapter = null;
	/**
	 * Id of the last item of the most recent page, sent as lastArticleId so the next page starts
	 * after it; it stays null until a non-empty page arrives.
	 */
	private String lastnum; // 最后一条数据ID
	// 是否正在请求数据
	private boolean requesting = false;
	// 当前频道id
	private String sectionid = "";
	// 是否可以加载
	private boolean enableload = true;

	/**
	 * Mask overlay image; it is hidden in onCreate and in hiddenmask.
	 */
	private ImageView maskimg;
	//the dialog to show progress
	private Dialog mProgressDialog;

	/**
	 * Gallery row recorded when a title is opened; onResume compares it with
	 * ContentGalleryActivity.listRowPos to tell whether the user paged inside the gallery.
	 */
	private int position=0;
	/**
	 * isHiddenPic comes from NetUtil and makes firstDataLoad ask before showing pictures;
	 * isShowPic decides whether getView downloads item pictures.
	 */
	private boolean isHiddenPic = false;
	private boolean isShowPic = true; //第一次不管3G4G都展示图片
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.pic_title_listview);
		MainService.addActivity(this);	
		 
		DataFormatUtil.getInstance();	 
		dateTime=  DataFormatUtil.getDate(new Date());;	//初始化系统当前时间
		_sectionid = getIntent().getStringExtra("sectionid");
		_publicName = getIntent().getStringExtra("publicName");
		_imagePic = getIntent().getStringExtra("imagePic");
		_type = getIntent().getStringExtra("type");
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		if(hiddenadd != null){
			if(hiddenadd.toLowerCase().equals("true")){

			}
		}
		dbservice = new DBService(this);
		//初始化网络图片加载器
		asyncImageLoader = new AsyncImageLoader();
		customListView = (PullToRefreshListView) findViewById(R.id.listView);
		customListView.onInterceptTouchEvent = true;
		maskimg = (ImageView) findViewById(R.id.maskimg);
		// Replaces the empty list with the list passed by the caller, which is null when no
		// "dataList" extra was sent; firstDataLoad overwrites it later either way.
		dataList =((List) this.getIntent().getSerializableExtra("dataList"));
		((FrameLayout) findViewById(R.id.freelook_title)).setVisibility(View.GONE);
		if(NetUtil.checkNet(this) && !NetUtil.isWIFI(CustomerPicTitleListActivity.this)){
			String lastClickSectionID   = this.getIntent().getStringExtra("sectionid");//选中频道ID
			Date nowDate = new Date();
			long nowTime=nowDate.getTime();
			Long collTime = (Long)AppConfig.getConfigration(this, "lastOffdownloadTime");
		}  
		// Off Wi-Fi, a missing config item is stored as "0", so load-more is hidden only when
		// something else has set the item to "1"; on Wi-Fi load-more is always allowed.
		if(!NetUtil.isWIFI(CustomerPicTitleListActivity.this)){
			String state = dbservice.getConfigItem("hiddienWIFIMoreData");
			if(state == null){
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state = "0";
			}
			if(state != null && state.equals("1")){
				hiddienWIFIMoreData = true;
			}else{
				hiddienWIFIMoreData = false;
			}
		}else{
			hiddienWIFIMoreData = false;
		}

		isHiddenPic=NetUtil.isHiddenPic(CustomerPicTitleListActivity.this,dbservice);

		sectionid = this.getIntent().getStringExtra("sectionid");//选中频道ID
		channelType =  dbservice.getChannelTypeBySectionid(sectionid);

		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		if(_publicName != null)
			titleView.setText(_publicName);
		// The progress dialog must exist before any handler or click can show it, and every use of
		// it checks for null.
		initPopupWindow(); 
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);

		init();

		// Clears the static gallery state; with listRowPos and position both at zero, the onResume
		// that follows onCreate skips its rebuild.
		ContentGalleryActivity.dataList =null;
		ContentGalleryActivity.listRowPos = 0;
		// The handler runs on the main thread and only starts firstDataLoad's AsyncTask, so the
		// network call stays off the UI thread.
		firstDataLoad.sendEmptyMessage(0);
	}

	// 进入内容页查看内容
	public void enterchannel(final View view){
		if(mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
		new AsyncTask<Void, Void, Void>() {  
			@Override  
			protected Void doInBackground(Void... params) {  
				TitleListDto dto = (TitleListDto)view.getTag();
				if(dto != null){
					ContentDto contentdto = dbservice.selectContext(sectionid, String.valueOf(dto.getId()));
					if(contentdto == null){
						Map<String, String> param = new HashMap<String, String>();
						param.put("typeid", sectionid);
						param.put("articleId", String.valueOf(dto.getId()));
						param.put("imei",dbservice.getConfigItem("imei"));
						param.put("version",dbservice.getConfigItem("version"));
						param.put("client",dbservice.getConfigItem("client"));
						param.put("action", "content");
						Task task = new Task(Task.CONTENT,param);
						contentdto = DataService.getContentData(task);
						if(contentdto != null){
							dbservice.insertContent(contentdto);
						}
					}
					Intent it = new Intent(CustomerPicTitleListActivity.this,ContentGalleryActivity.class);
					it.putExtra("sectionid", sectionid);
					it.putExtra("dataList", (Serializable)dataList);
					it.putExtra("id", String.valueOf(dto.getId()));
					it.putExtra("publicName", _publicName);
					for(int i=0;i<dataList.size();i++){
						if(((TitleListDto)dataList.get(i)).getId() == dto.getId()){
							if(i%2 == 0){
								ContentGalleryActivity.listRowPos = i/2;
							}
							else{
								ContentGalleryActivity.listRowPos = i/2+1;
							}
						}	
					}
					position = ContentGalleryActivity.listRowPos;
					CustomerPicTitleListActivity.this.startActivity(it);

				}else{
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} 
				return null;  
			}  

			@Override  
			protected void onPostExecute(Void result) {  
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
		}.execute();  
	}
	@Override
	public void onBackPressed(){
		if(super.isTaskRoot()){
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			asyncImageLoader = null;
			super.onBackPressed();
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Read again on every resume because the network type can change while another screen is
		// in front.
		isHiddenPic= NetUtil.isHiddenPic(this , dbservice);

		if(mProgressDialog != null && mProgressDialog.isShowing()) 
			mProgressDialog.dismiss();

		// A different listRowPos means the gallery moved to another row, so the adapter is rebuilt
		// from the gallery's list when it has one. For example, listRowPos 6 selects list position
		// 6/2+1 = 4. The static state is then reset so the next resume does not repeat this.
		if(position != ContentGalleryActivity.listRowPos){
			if(ContentGalleryActivity.dataList!=null && ContentGalleryActivity.dataList.size()>0){
				dataList = ContentGalleryActivity.dataList;
			}
			titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
			titleViewadapter.notifyDataSetChanged();
			customListView.setAdapter(titleViewadapter);
			if(ContentGalleryActivity.listRowPos >= 2)
				customListView.setSelection((ContentGalleryActivity.listRowPos/2)+1);
			ContentGalleryActivity.listRowPos = 0;
			position = 0;
			ContentGalleryActivity.dataList = null;

		}

	}
	public void init(){
		// Load-more fires only when the last visible position is the last item (the footer),
		// loading is allowed and no request is pending; requesting is set here and cleared in
		// refresh's ADDMORE_DATA branch.
		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			//滑动的时候记录第一个可见项位置
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stores the first visible position in a field of the pull-to-refresh list view.
				customListView.firstItemIndex = firstVisibleItem;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && enableload){
					if (requesting == false) {
						((TextView) view.findViewById(R.id.textView)).setText("加载中....");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);
						msg.setData(data);
						addListDataHandeler.sendMessage(msg);
						requesting = true;
					}

				}else if(!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && !enableload){
					((TextView) view.findViewById(R.id.textView)).setText("没有更多数据了");
				}
			}
		});

		// A pull resets enableload, so a channel that had run out of pages can load more again
		// after a refresh.
		customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				enableload = true;
				String id = sectionid;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("sectionid", id);
				data.putBoolean("reflush", true);
				msg.setData(data);
				updateListDataHandler.sendMessage(msg);
			}
		});

		// The footer is matched by position-1 == dataList.size()/2. For example, 20 titles make 10
		// rows plus the banner slot, so the footer sits at position 11 and 11-1 == 20/2.
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(((position-1) == (dataList.size()/2)) && enableload && !requesting){
					if((TextView) view.findViewById(R.id.textView) != null)
						((TextView) view.findViewById(R.id.textView)).setText("加载中....");
					requesting = true;
					// The background task only sends a message; addListDataHandeler was created on
					// the main thread, so the request itself is built there.
					new AsyncTask<Void, Void, Void>() {  
						@Override  
						protected Void doInBackground(Void... params) {  
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("sectionid", sectionid);
							msg.setData(data);
							addListDataHandeler.sendMessage(msg);
							return null;  
						}  

						@Override  
						protected void onPostExecute(Void result) {  
							if(mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
						}
					}.execute();  

				}else if(!enableload && view != null && ((TextView) view.findViewById(R.id.textView)) != null){
					 
					((TextView) view.findViewById(R.id.textView)).setText("没有更多数据了");
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void refresh(Object... param) {
		// param[0] must be an Integer operation code and param[1] the list, or null when the
		// request failed.
		int operType = (Integer)param[0];
		Object obj = param[1];

		switch(operType){
		//更新
		case REFRESH_DATA:
			// A null list means the request failed: the refresh spinner stops and a network error
			// toast is shown.
			List<TitleListDto> list = (List)obj;
			if(list == null){
				customListView.onRefreshComplete();
				showInfoHandler.sendEmptyMessage(0);//发送消息
			}else{
				// Breaks out before the stored titles are touched, so
				// an empty reply leaves the list and the cache as they were.
				if(list.size() == 0){
					customListView.onRefreshComplete();
					enableload = false;
					showInfoHandler.sendEmptyMessage(1);
					break;
				}
				customListView.onRefreshComplete();
				//清空数据库中对应频道的标题
				dbservice.removeTitleList(sectionid);
				dbservice.removeContentList(sectionid);
				dbservice.insertTitleItem(list);

				titleViewadapter = new TitleViewListAdapter(getApplicationContext(),list);
				customListView.setAdapter(titleViewadapter);

				dataList = list;
				if(list != null && list.size() > 0){
					lastnum = String.valueOf(list.get(list.size() - 1).getId());
				}
			}
			break;	
			//追加
		case ADDMORE_DATA:
			// Cleared first, for every outcome, so a failed or empty page does not block later
			// load-more requests.
			requesting = false;
			List<TitleListDto> list2 = (List<TitleListDto>)obj;
			if(list2 == null){
				if(mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				showInfoHandler.sendEmptyMessage(0);//发送消息
			}else{
				if(list2.size() == 0){
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					enableload = false;
					showInfoHandler.sendEmptyMessage(1);
					break;
				}
				// The page goes to both dataList and the adapter, and titleViewadapter must
				// already exist here. The adapter pairs the new page on its own, so an odd-sized
				// page ends with a one-item row.
				dataList.addAll(list2);
				titleViewadapter.addMoreData(list2);
				lastnum = String.valueOf(list2.get(list2.size() - 1).getId());
			}
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			break;
		}

	}
	// 加载更多数据
	Handler addListDataHandeler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Task task = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit", "20");
			param.put("lastArticleId", lastnum);
			param.put("imei",dbservice.getConfigItem("imei"));
			param.put("version",dbservice.getConfigItem("version"));
			param.put("client",dbservice.getConfigItem("client"));

			task = new Task(Task.CUSTOMER_PICTITLE_TITLE_MORE_LIST,param);
			MainService.newTask(task);
		}
	};
	// 刷新线程
	Handler updateListDataHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			boolean bRfresh = msg.getData().getBoolean("reflush");
			List<TitleListDto> pDatas = dbservice.selectTitleItem(sectionid, 10);

			Date nowDate = new Date();
			long nowTime=nowDate.getTime();

			Task task = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit", "20");
			param.put("imei",dbservice.getConfigItem("imei"));
			param.put("version",dbservice.getConfigItem("version"));
			param.put("client",dbservice.getConfigItem("client"));
			task = new Task(Task.CUSTOMER_PICTITLE_TITLE_LIST,param);
			MainService.newTask(task);
		}

	};
	// 显示信息提示线程
	Handler showInfoHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				Toast.makeText(getApplicationContext(), "网络异常，无法获得数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多的数据了~", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public void hiddenmask(View OnClickMenu){
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);	
		maskimg.setVisibility(View.GONE);
	}
	/**
	 * Does the same task-root handling as onBackPressed, but always goes back, whether or not the
	 * dialog is showing.
	 */
	public void onclickBack(View target){
		if(super.isTaskRoot()){
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
	//关注此频道
	public void onMyChannelClick(View target){
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		int number = dbservice.selectMapItemNumber() + 1;
		if(channelselect != null){
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(), "订阅'"+channelselect.getName()+"'频道成功！", Toast.LENGTH_SHORT ).show();
		}else{
			dbservice.insertMapItem(this._sectionid, this._type, this._imagePic, this._publicName, "", number);
			Toast.makeText(getApplicationContext(), "订阅'"+this._publicName+"'频道成功！", Toast.LENGTH_SHORT ).show();
		}
		((Button)findViewById(R.id.add)).setVisibility(View.GONE);	
	}
	//广告条点击事件
	public void banneronclick(View target){
		// The tag is the banner TitleListDto set in getView.
		TitleListDto dto = (TitleListDto) target.getTag();
		if(dto != null){
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// adtype is parsed as an int and picks the target screen; values 6, above 9 or
					// unparsable do nothing. Any exception is swallowed and onPostExecute still
					// dismisses the dialog.
					try {
						switch(Integer.parseInt(dto.getAdtype())){
						case 0:
							Map<String, String> param = new HashMap<String, String>();
							param.put("typeid", dto.getAdchannelid());
							param.put("articleId", dto.getAdcontentid());
							param.put("imei",dbservice.getConfigItem("imei"));
							param.put("version",dbservice.getConfigItem("version"));
							param.put("client",dbservice.getConfigItem("client"));
							param.put("action", "content");
							Task task = new Task(Task.CONTENT,param);
							ContentDto contentdto = DataService.getContentData(task);	
							// Content that is null or the literal text "null" counts as no data
							// and shows the timeout toast.
							if(contentdto == null || contentdto.getContent() == null || contentdto.getContent().equals("null")){
								showNodataInfoHandler.sendEmptyMessage(0);
							}else{
								// Next and previous ids of "-1" mark the cached article as
								// standalone before it is stored.
								contentdto.setNextId("-1");
								contentdto.setPreId("-1");
								dbservice.insertContent(contentdto);
								Intent intent = new Intent(CustomerPicTitleListActivity.this,ContentGalleryActivity.class);
								intent.putExtra("sectionid", dto.getAdchannelid());
								intent.putExtra("id", dto.getAdcontentid());
								intent.putExtra("publicName", dto.getTitle());
								startActivity(intent);
							}
							break;
						case 1:
							ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
							Intent intent = new Intent(CustomerPicTitleListActivity.this,WebBrowserActivity.class);
							intent.putExtra("URL", channeldto.getUrl());
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							startActivity(intent);
							CustomerPicTitleListActivity.this.finish();
							break;
						// Cases 2, 3 and 4 share one flow: fetch the ad channel's first 20 titles,
						// cache them, open the matching list screen with them and close this one;
						// they differ only in the screen opened.
						case 2:
							Map<String, String> Titleparam = new HashMap<String, String>();
							Titleparam.put("action", "list");
							Titleparam.put("typeid", dto.getAdchannelid());
							Titleparam.put("limit", "20");
							Titleparam.put("imei",dbservice.getConfigItem("imei"));
							Titleparam.put("version",dbservice.getConfigItem("version"));
							Titleparam.put("client",dbservice.getConfigItem("client"));
							Task titletask = new Task(Task.Title_List,Titleparam);
							List<TitleListDto> list = DataService.getTitleList(titletask);
							if(list == null){
								CustomerPicTitleListActivity.this.showNodataInfoHandler.sendEmptyMessage(0);
							}else{
								dbservice.insertTitleItem(list);

								ChannelDataDto titleListchanneldto = dbservice.getChannelItem(dto.getAdchannelid());
								intent = new Intent(CustomerPicTitleListActivity.this, SimpleTitleListActivity.class);
								intent.putExtra("sectionid", titleListchanneldto.getSectionId());
								intent.putExtra("publicName",titleListchanneldto.getName());
								intent.putExtra("imagePic", titleListchanneldto.getImgPic());
								intent.putExtra("type", titleListchanneldto.getSectionType());
								intent.putExtra("dataList", (Serializable)list);
								startActivity(intent);
								CustomerPicTitleListActivity.this.finish();
							}
							break;
						case 3:
							Map<String, String> PicTitleparam = new HashMap<String, String>();
							PicTitleparam.put("action", "list");
							PicTitleparam.put("typeid", dto.getAdchannelid());
							PicTitleparam.put("limit", "20");
							PicTitleparam.put("imei",dbservice.getConfigItem("imei"));
							PicTitleparam.put("version",dbservice.getConfigItem("version"));
							PicTitleparam.put("client",dbservice.getConfigItem("client"));
							Task picTitletask = new Task(Task.Title_List,PicTitleparam);
							List<TitleListDto> picList = DataService.getTitleList(picTitletask);
							if(picList == null){
								CustomerPicTitleListActivity.this.showNodataInfoHandler.sendEmptyMessage(0);
							}else{
								dbservice.insertTitleItem(picList);
								ChannelDataDto picTitleListchanneldto = dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent2 = new Intent(CustomerPicTitleListActivity.this, ImageTitleListActivity.class);
								intent2.putExtra("sectionid", picTitleListchanneldto.getSectionId());
								intent2.putExtra("publicName",picTitleListchanneldto.getName());
								intent2.putExtra("imagePic", picTitleListchanneldto.getImgPic());
								intent2.putExtra("type", picTitleListchanneldto.getSectionType());
								intent2.putExtra("dataList", (Serializable)picList);
								startActivity(intent2);
								CustomerPicTitleListActivity.this.finish();
							}
							break;
						case 4:
							Map<String, String> picAdparam = new HashMap<String, String>();
							picAdparam.put("action", "list");
							picAdparam.put("typeid", dto.getAdchannelid());
							picAdparam.put("limit", "20");
							picAdparam.put("imei",dbservice.getConfigItem("imei"));
							picAdparam.put("version",dbservice.getConfigItem("version"));
							picAdparam.put("client",dbservice.getConfigItem("client"));
							Task picAdtask = new Task(Task.Title_List,picAdparam);
							List<TitleListDto> picAdList = DataService.getTitleList(picAdtask);
							if(picAdList == null){
								CustomerPicTitleListActivity.this.showNodataInfoHandler.sendEmptyMessage(0);
							}else{
								dbservice.insertTitleItem(picAdList);

								ChannelDataDto picAdTitleListchanneldto = dbservice.getChannelItem(dto.getAdchannelid());
								Intent intent2 = new Intent(CustomerPicTitleListActivity.this, CustomerPicTitleListActivity.class);
								intent2.putExtra("sectionid", picAdTitleListchanneldto.getSectionId());
								intent2.putExtra("publicName",picAdTitleListchanneldto.getName());
								intent2.putExtra("imagePic", picAdTitleListchanneldto.getImgPic());
								intent2.putExtra("type", picAdTitleListchanneldto.getSectionType());
								intent2.putExtra("dataList", (Serializable)picAdList);
								startActivity(intent2);
								CustomerPicTitleListActivity.this.finish();

							}
							break;
						case 5:
							// Builds the Weibo access token from the stored config, then loads the
							// timeline into WeiBoMessageActivity's static fields before opening
							// it, and opens it only if the timeline is not empty.
							String access_token = dbservice.getConfigItem("access_token");
							String expires_in = dbservice.getConfigItem("expires_in");
							AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo.getInstance().setAccessToken(accessToken);
							WeiBoMessageActivity.sectionid = dto.getAdchannelid();
							String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,-1,"", "", "");
							WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
							if(WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() == 0){
								showNodataInfoHandler.sendEmptyMessage(0);
							}else{

								ChannelDataDto channeldto2 = dbservice.getChannelItem(dto.getAdchannelid());
								intent = new Intent(CustomerPicTitleListActivity.this,WeiBoMessageActivity.class);
								intent.putExtra("sectionid", channeldto2.getSectionId());
								intent.putExtra("publicName", channeldto2.getName());
								intent.putExtra("imagePic", channeldto2.getImgPic());
								intent.putExtra("type", channeldto2.getSectionType());
								startActivity(intent);
							}
							break;
						case 7:
							intent = new Intent(CustomerPicTitleListActivity.this, ForumListActivity.class);
							intent.putExtra("selectTab", "3");
							intent.putExtra("publicName", "论坛");
							intent.putExtra("backMainTab", "2");
							startActivity(intent);
							break;
						case 8:
							intent = new Intent(CustomerPicTitleListActivity.this,WebBrowserActivity.class);
							intent.putExtra("URL", dto.getUrl());
							intent.putExtra("publicName", dto.getTitle());
							startActivity(intent);
							CustomerPicTitleListActivity.this.finish();
							break;
						case 9:
							// The channel screen opens only when the channel type has at least one
							// stored channel.
							String id = dto.getChannelTypeId();
							List<ChannelDataDto> itemLists = dbservice.getChannelListItemList(id);
							if(itemLists != null && itemLists.size() > 0){
								Intent it = new Intent(CustomerPicTitleListActivity.this, ChannelMainActivity.class);
								it.putExtra("selectItem", id);
								startActivity(it);
								CustomerPicTitleListActivity.this.finish();
							}
							break;
						}


					} catch (Exception e) {

					}
					return null;
				}
				@Override  
				protected void onPostExecute(Void result) {  
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}.execute();   
		}

	}
	// 请求超时提示
	private final Handler showNodataInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(CustomerPicTitleListActivity.this,
					"请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 *启动界面
	 */
	Handler firstDataLoad = new Handler()  {
		public void handleMessage(Message msg) {
			new AsyncTask<Void, Void, Void>() {  
				@Override  
				protected Void doInBackground(Void... params) {  
					Date nowDate = new Date();
					long nowTime_long=nowDate.getTime();

					MobclickAgent.onEvent(CustomerPicTitleListActivity.this,  "enterchannel", CustomerPicTitleListActivity.this._publicName+"__"+CustomerPicTitleListActivity.this._sectionid);
					Map<String, String> param = new HashMap<String, String>();
					param.put("action", "list");
					param.put("typeid", _sectionid);
					param.put("limit", "20");
					param.put("imei",dbservice.getConfigItem("imei"));
					param.put("version",dbservice.getConfigItem("version"));
					param.put("client",dbservice.getConfigItem("client"));
					param.put("position", "location");
					Task task = new Task(Task.SIMPLE_TITLE_LIST,param);

					//选获取下本地库
					List<TitleListDto> pDatas = dbservice.selectTitleItem(_sectionid, 20);
					//接着获取网络的数据
					List<TitleListDto> list = DataService.getTitleList(task);
					dbservice.insertTitleItem(list);
					dataList = list;
					if(dataList != null && dataList.size() > 0){
						lastnum = String.valueOf(((TitleListDto) dataList.get(dataList.size() - 1)).getId());
					}
					return null;  
				}  

				@Override  
				protected void onPostExecute(Void result) {  
					if(dataList == null || dataList.size() == 0){
						CustomerPicTitleListActivity.this.showInfoHandler.sendEmptyMessage(0);
					}else{
						if(isHiddenPic){

							AlertDialog.Builder msgBox = new AlertDialog.Builder(CustomerPicTitleListActivity.this);
							msgBox.setMessage("非wifi下加载图片会消耗大量流量，是否加载图片？");
							msgBox.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											isShowPic=true;
											titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
											customListView.setAdapter(titleViewadapter);


										}
									});
							msgBox.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											isShowPic =false;
											titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
											customListView.setAdapter(titleViewadapter);

										}
									});  
							msgBox.show();

						}
						else{
							titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
							customListView.setAdapter(titleViewadapter);
						}

					}
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}.execute();
		};
	};

	/**
	 * 进度条
	 */
	private void initPopupWindow() {
		// The dialog is cancelable, so the user can dismiss it while a background task is still
		// running.
		mProgressDialog = new Dialog(CustomerPicTitleListActivity.this,R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	// 新闻标题适配器
	public class TitleViewListAdapter extends BaseAdapter{
		/**
		 * Rows of up to two titles, built by getTitleDataCommonList.
		 */
		private List<TitleDataCommon> alls = new ArrayList<TitleDataCommon>();
		/**
		 * The banner item; it is null when the first title is not a banner or after the user
		 * closes it.
		 */
		private TitleListDto titleListDto = new TitleListDto();
		private LayoutInflater inflater;
		private Context context;
		private final ImageDownloader imageDownloader;

		/**
		 * With a null list, alls stays empty and titleListDto keeps its blank default instance, so
		 * position 0 still takes the banner branch. A non-null list needs at least one element,
		 * because getTitleListDto reads element 0.
		 */
		public TitleViewListAdapter(Context con, List<TitleListDto> list) {
			if(list != null){
				alls = getTitleDataCommonList(list);
				titleListDto = getTitleListDto(list);
			}
			context = con;
			imageDownloader = new ImageDownloader(context);
			inflater = CustomerPicTitleListActivity.this.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return alls.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			try {
				// Any index error is caught, so an out-of-range position returns null.
				return alls.get(position);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position - 1;
		}

		/**
		 * Only the new page is paired, so its first item never joins the last row already shown.
		 */
		public void addMoreData(List<TitleListDto> moreStatus) {
			alls.addAll(getTitleDataCommonList(moreStatus));
			notifyDataSetChanged();
			System.gc();
		}

		/**
		 * Every call inflates a new view and convertView is not reused, so the ViewHolder only
		 * saves repeated lookups within one view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View statusView = null;
			if(titleListDto != null && position == 0){
				statusView = inflater.inflate(R.layout.adbannner, null);
				ImageView imageview = (ImageView) statusView.findViewById(R.id.adbannerbg);
				ImageView bannerclose = (ImageView) statusView.findViewById(R.id.bannerclose);
				bannerclose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing the banner clears titleListDto, so after the refresh position 0
						// becomes an empty View.
						titleListDto = null;
						notifyDataSetChanged();
					}
				});
				// A non-null return is applied at once; otherwise the callback sets the picture
				// when it arrives.
				Drawable cachedImage = asyncImageLoader.loadDrawable(titleListDto.getPic(), imageview, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {
						if(imageDrawable != null)
							imageView.setImageDrawable(imageDrawable);
					}
				}, context, dateTime);
				if(cachedImage != null)
					imageview.setImageDrawable(cachedImage);

				// banneronclick reads this tag to find which ad was tapped.
				imageview.setTag(titleListDto);

			}else if(position == 0){
				statusView = new View(context);
			} else if(position == getCount() - 1){
				statusView = LayoutInflater.from(context)
						.inflate(R.layout.list_moreitems, null);
				((TextView) statusView.findViewById(R.id.textView)).setText("显示下10条");
			}else{
				statusView = inflater.inflate(R.layout.pic_title_listitem, null);
				ViewHolder viewCache = new ViewHolder(statusView);
				statusView.setTag(viewCache);


				ImageView itemPortrait1 = viewCache.getItemPortrait1();
				ImageView itemPortrait2 = viewCache.getItemPortrait2();

				TextView tvTitle1 = viewCache.getTvTitle1();
				TextView tvTitle2 = viewCache.getTvTitle2();

				try {
					// Row position p shows alls[p-1] because position 0 is the banner slot.
					TitleListDto status1 = alls.get(position - 1).getDto1();
					if (status1 != null) {
						//不显示图片时不下载
						if(isShowPic)
							imageDownloader.download(status1.getPic(), itemPortrait1);

						tvTitle1.setText(StringUtil.subString(status1.getTitle(), 8, "..."));
						// The tag lets enterchannel find the title behind the tapped picture.
						itemPortrait1.setTag(status1);	 

					}
					TitleListDto status2 = alls.get(position - 1).getDto2();
					if (status2 != null) {
						//不显示图片时不下载
						if(isShowPic)
							imageDownloader.download(status2.getPic(), itemPortrait2);
						tvTitle2.setText(StringUtil.subString(status2.getTitle(), 8, "..."));
						itemPortrait2.setTag(status2);	 

					}
				} catch (Exception e) {

				}
			}
			return statusView;
		}

		/**
		 * 暂时只是两个titledata
		 */
		public List getTitleDataCommonList(List<TitleListDto> list) {
			// An item with adtype "-1" starts a row and takes the next item as its partner without
			// checking the partner's adtype; other items are skipped. For example, [banner, a, b,
			// c] gives (a,b) and (c,null), while [a, banner, c] gives (a,banner) and (c,null).
			List returnList = new ArrayList();
			for(int i = 0; i < list.size(); i++){
				TitleDataCommon datacommon = new TitleDataCommon();
				if(list.get(i).getAdtype().equals("-1")){
					datacommon.setDto1(list.get(i));
					if(i + 1 != list.size())
						datacommon.setDto2(list.get(i+1));
					else
						datacommon.setDto2(null);
					returnList.add(datacommon);
					i++;
				}else{//跳过单个的广告条
					continue;
				}
			}
			return returnList;
		}

		public TitleListDto getTitleListDto(List<TitleListDto> list){
			// The first item is the banner only when its adtype is not "-1".
			return list.get(0).getAdtype().equals("-1") ? null : list.get(0);
		}

	}

	/**
	 * Finds each child view on first request and keeps it for later calls.
	 */
	public class ViewHolder {
		private View baseView;

		public ViewHolder(View baseView) {

			this.baseView = baseView;
		}

		public ImageView vw_ItemPortrait1;
		public ImageView vw_ItemPortrait2;
		public TextView tvTitle1;
		public TextView tvTitle2;

		public ImageView getItemPortrait1() {
			if (vw_ItemPortrait1 == null) {
				vw_ItemPortrait1 = (ImageView) baseView
						.findViewById(R.id.vw_ItemPortrait1);
			}
			return vw_ItemPortrait1;
		}

		public ImageView getItemPortrait2() {
			if (vw_ItemPortrait2 == null) {
				vw_ItemPortrait2 = (ImageView) baseView
						.findViewById(R.id.vw_ItemPortrait2);
			}
			return vw_ItemPortrait2;
		}

		public TextView getTvTitle1() {
			if (tvTitle1 == null) {
				tvTitle1 = (TextView) baseView.findViewById(R.id.tvTitle1);
			}
			return tvTitle1;
		}

		public TextView getTvTitle2() {
			if (tvTitle2 == null) {
				tvTitle2 = (TextView) baseView.findViewById(R.id.tvTitle2);
			}
			return tvTitle2;
		}

	}
}
