/*
 * Shows one channel's article titles in a pull-to-refresh list. The list starts from a
 * serializable list passed in the launching intent. Reaching or tapping the footer row posts to
 * addListDataHandeler, which queues a next-page task keyed by the last loaded id. Pulling down
 * posts to updateListDataHandler, which queues a first-page task. refresh() then applies the
 * returned list as either a replacement (REFRESH_DATA) or an append (ADDMORE_DATA), and the
 * requesting and enableload flags gate further paging. Tapping an article caches its content in
 * the background and opens ContentGalleryActivity, sharing the list and row through that class's
 * static fields, which onResume reads back; ad rows instead dispatch on their ad type in
 * banneronclick.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sellalio.dto.TitleListDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class SimpleTitleListActivity extends Activity implements IBaseActivity{
	/**
	 * Created once in initPopupWindow during onCreate; shown while article or banner work runs in
	 * the background and dismissed in onPostExecute, onPause and onResume.
	 */
	private Dialog mProgressDialog;
	private PullToRefreshListView customListView;
	private MyChannelCommonAdapter mycommonadapter;
	private DBService dbservice=null;
	// 刷新数据
	public static final int REFRESH_DATA = 1;
	// 添加数据
	public static final int ADDMORE_DATA = 2;
	/**
	 * True only off Wi-Fi when the stored config item "hiddienWIFIMoreData" is "1"; it then stops
	 * scrolling to the end from loading the next page.
	 */
	private boolean hiddienWIFIMoreData=false;
	private ImageView maskimg;
	private int channelType=0;
	/**
	 * Holds TitleListDto items; the adapter is built on this same list object, so appending
	 * through the adapter also grows this list.
	 */
	public List dataList = new ArrayList();
	private TitleViewListAdapter titleViewadapter = null;
	/**
	 * Set when a next-page message is posted and cleared at the start of refresh's ADDMORE_DATA
	 * branch, so repeated scroll events cannot queue duplicate page requests.
	 */
	private boolean requesting = false;
	private String sectionid = "";
	/**
	 * Cleared when the server returns an empty page and set again on pull-to-refresh, since a
	 * fresh first page may have more pages behind it.
	 */
	private boolean enableload=true;
	/**
	 * Row of the last opened article; onResume compares it with ContentGalleryActivity.listRowPos
	 * to decide whether the list must be rebuilt.
	 */
	private int position=0;//list当前位置
	/**
	 * Paging cursor sent as lastarticleid; e.g. if the last loaded title has id 1234, the next
	 * page request sends "1234".
	 */
	private String lastnum = ""; //最后一个Id
	/**
	 * Traffic-saving mode; when true the adapter keeps the default thumbnail instead of
	 * downloading pictures.
	 */
	private boolean isHiddenPic =false;
	List<DataTypeDto> channelPopwindowlist;
	private String _sectionid; // 分类ID
	private String _publicName; //分类名称
	private String _imagePic;//分类图片地址
	private String _type;//分类类型
	private AsyncImageLoader asyncImageLoader;
	
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.simple_title_listview);
		//将Activity放入服务中
		MainService.addActivity(this);
		// 获取传递过来的参数
		_sectionid = getIntent().getStringExtra("sectionid");
		_publicName = getIntent().getStringExtra("publicName");
		_imagePic = getIntent().getStringExtra("imagePic");
		_type = getIntent().getStringExtra("type");
		
		// The hiddenadd extra is compared case-insensitively, so "TRUE" or "True" also hides the
		// subscribe button and mask.
		boolean isHiddenAdd=false;
		String hiddenadd=getIntent().getStringExtra("hiddenadd");
		if(hiddenadd!=null){
			if(hiddenadd.toLowerCase().equals("true")){
				isHiddenAdd=true;
			}
		}
		dbservice = new DBService(this);
		asyncImageLoader = new AsyncImageLoader();//图片加载异步类
		DisplayMetrics dm = new DisplayMetrics();
		dm=getResources().getDisplayMetrics();
		maskimg=(ImageView) findViewById(R.id.maskimg);
		//获取解析过得数据列表
		dataList=(List) getIntent().getSerializableExtra("dataList");
		isHiddenPic=NetUtil.isHiddenPic(this, dbservice);//省流量模式
		if(NetUtil.checkNet(this) && !NetUtil.isWIFI(this)){
			String _lastchangetime=getIntent().getStringExtra("sectionid");
			Date nowDate= new Date();
			long nowtime= nowDate.getTime();
			Long lastShowDownloadBar=(Long)AppConfig.getConfigration(this, "lastOffdownloadTime");
		}
		
		
		// Off Wi-Fi the setting is read from the config table; on first use it is stored as "0",
		// so auto-loading stays on by default.
		if(!NetUtil.isWIFI(this)){
			String state=dbservice.getConfigItem("hiddienWIFIMoreData");
			if(state==null){
				dbservice.addConfigItem("hiddienWIFIMoreData","0");
				state="0";
			}
			if ( state!=null && state.equals("1")) {
				hiddienWIFIMoreData=true;
			}
			else{
				hiddienWIFIMoreData=false;
			}
		}else{
			hiddienWIFIMoreData=false;
		}
		// 传递过来的参数获取
		sectionid = getIntent().getStringExtra("sectionid");
		channelType=dbservice.getChannelTypeBySectionid(sectionid);
		// 设置标题信息
		TextView titleView = (TextView) this.findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			titleView.setText(_publicName);
		}
		//初始化弹出框
		initPopupWindow();
		// Seeds the cursor from the last passed item so the first next-page request continues
		// after the data already shown.
		if(dataList!=null && dataList.size()>0){
			 lastnum =String.valueOf(((TitleListDto)dataList.get(dataList.size() - 1)).getId());
		}
		//发现listview
		customListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Assigned through the class name, so the value applies to every PullToRefreshListView,
		// not just this one.
		PullToRefreshListView.onInterceptTouchEvent=true;
		titleViewadapter = new TitleViewListAdapter(this, dataList);
		customListView.setAdapter(titleViewadapter);
		//如果不是隐藏添加按钮
		if(!isHiddenAdd){
			boolean hasItem=dbservice.hasMapItem(sectionid);
			if(!hasItem){
				Button btnadd=(Button)this.findViewById(R.id.add);
				btnadd.setVisibility(View.VISIBLE);
			}
			
			if(!hasItem && (dbservice.getConfigItem("mask_channel")==null || dbservice.getConfigItem("mask_channel").equals(""))){
				dbservice.addConfigItem("mask_channel","true");
			}else{
				this.findViewById(R.id.masklayout).setVisibility(View.GONE);
				maskimg.setVisibility(View.GONE);
			}
			
		}else{
			this.findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		//列表事件
		init();
		// Resets the shared gallery state; because position also starts at 0, the first onResume
		// sees equal values and leaves the list alone.
		ContentGalleryActivity.dataList=null;
		ContentGalleryActivity.listRowPos=0;
		
	}
	/**
	 * 后退
	 */
	@Override
	public void onBackPressed() {
		// When this screen is the task root, the main tab screen is started first so leaving here
		// does not close the app.
		if(super.isTaskRoot()){
			Intent it=new Intent(this,MainTabActivity.class);
			startActivity(it);
		}
		// The back press is passed on only when the progress dialog is not showing.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	/**
	 * 暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
	}
	/**
	 * 重新开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// The two values differ only when ContentGalleryActivity has changed its static row since
		// this screen set both to the tapped row. The list is then rebuilt from the gallery's list
		// if it has one, scrolled to the row when it is 4 or more, and the shared state is reset.
		// E.g. row 3 tapped, gallery left 7: rebuild and select 7; gallery left 2: rebuild without
		// scrolling.
		if(position!=ContentGalleryActivity.listRowPos){
			if(ContentGalleryActivity.dataList!=null && ContentGalleryActivity.dataList.size()!=0)
				dataList=ContentGalleryActivity.dataList;
			titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
			titleViewadapter.notifyDataSetChanged();
			customListView.setAdapter(titleViewadapter);
			if(ContentGalleryActivity.listRowPos>=4)
				customListView.setSelection(ContentGalleryActivity.listRowPos);
			ContentGalleryActivity.listRowPos=0;
			ContentGalleryActivity.dataList=null;
			position=0;
		}
	}
	
	@Override
	public void init() {
		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				customListView.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on each scroll state change; the footer is the adapter's last row (count -
				// 1), so reaching it posts a next-page request unless one is already pending or
				// paging is disabled.
				if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == (view.getCount() - 1) && enableload) {
					if (!requesting) {
						TextView textview=(TextView)view.findViewById(R.id.textView);
						textview.setText("加载中....");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);
						msg.setData(data);
						addListDataHandeler.sendMessage(msg);// 自动获取下页数据
						requesting = true;
					}
				}else if(!hiddienWIFIMoreData && view.getLastVisiblePosition() == (view.getCount() - 1) && !enableload ){
					TextView textview=(TextView)view.findViewById(R.id.textView);
					textview.setText("没有更多数据了");
				}
			}
		});

		/**
		 * listview下拉刷新事件
		 */
		customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Pull-down always requests the first page and re-enables paging.
			public void onRefresh() {
				// 获取更新该频道的数据
				enableload=true;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("sectionid", sectionid);
				data.putBoolean("reflush", true);
				msg.setData(data);
				updateListDataHandler.sendMessage(msg);// 刷新数据
			}
		});
		/**
		 * listview 条目点击事件
		 */
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Click positions here run one past the adapter index, so with 10 titles the
				// footer row (adapter index 10) arrives as 11.
				if(position-1==dataList.size() && enableload){
					TextView textview=(TextView)view.findViewById(R.id.textView);
					textview.setText("加载中....");
					// The background task only posts a message; the handler was created on the
					// main thread, so the request itself is built there.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("sectionid", sectionid);
							msg.setData(data);
							addListDataHandeler.sendMessage(msg);// 自动获取下页数据
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						};
					}.execute((Void[]) null);
				}else if(position-1==dataList.size() && !enableload){
					TextView textview=(TextView)view.findViewById(R.id.textView);
					textview.setText("没有更多数据了");
				}else{
					try {
						onItemClickByTitleView(parent, view, position, id);// 标题列表
					} catch (RejectedExecutionException ex) {
						ex.printStackTrace();
					}
				}
			}				
		});
	}

	@Override
	public void refresh(Object... param) {
		// Re-read so adapters built after a settings change honour the current traffic-saving
		// mode.
		isHiddenPic=NetUtil.isHiddenPic(this, dbservice);//省流量模式
		// Expects param[0] to be an Integer operation type and param[1] a list. Null means the
		// fetch failed and shows the network-error toast; an empty list means there is nothing
		// more.
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {
		case REFRESH_DATA:
			customListView.onRefreshComplete();
			List listsA = (List) obj;
			if (listsA == null) {
				showInfoHandler.sendEmptyMessage(0);
			} else {
				if (listsA.size() == 0) {
					// 不能再发送请求
					enableload = false;
					showInfoHandler.sendEmptyMessage(1);
				} else {
					// 删除本地数据重新获取Title信息
					dbservice.removeTitleList(sectionid);
					dbservice.removeContentList(sectionid);
					dbservice.insertTitleItem(listsA);
					
					titleViewadapter = new TitleViewListAdapter(getApplicationContext(), listsA);
					customListView.setAdapter(titleViewadapter);
					dataList=listsA;
					if(listsA!=null && listsA.size()>0){
						 lastnum =String.valueOf(((TitleListDto)listsA.get(listsA.size() - 1)).getId());
					}
				}
			}
			break;
		case ADDMORE_DATA:
			// Cleared whatever the outcome, so a failed page does not block the next
			// scroll-triggered request.
			requesting = false;
			List<TitleListDto> lists = (List) obj;
			if (lists == null) {
				//去掉滚动条 
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showInfoHandler.sendEmptyMessage(0);
			} else {
				if (lists.size() == 0) {
					//去掉滚动条 
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// 不能再发送请求
					enableload = false;
					showInfoHandler.sendEmptyMessage(1);
				} else {
					// Appends in place, which also grows dataList because the adapter holds the
					// same list object.
					titleViewadapter.addMoreData(lists);
					lastnum =String.valueOf(lists.get(lists.size() - 1).getId());
				}
				//去掉滚动条 
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			break;
		}
	}
	
	// 添加数据
	Handler addListDataHandeler = new Handler() {
		// Runs on the main thread. Builds a next-page request with the current cursor as
		// lastarticleid and queues it through MainService.
		public void handleMessage(Message msg) {
			Map param = new HashMap();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("lastarticleid", lastnum);
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
			
			Task task = new Task(Task.SIMPLE_TITLE_MORE_LIST, param);
			MainService.newTask(task);
		}
	};

	// 刷新数据
	Handler updateListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			Boolean flag=msg.getData().getBoolean("reflush");
			
			 List list2=dbservice.selectTitleItem(sectionid, 10);
			 Date nowDate= new Date();
			long nowtime= nowDate.getTime();
			// Same request shape as the next-page handler but without lastarticleid, so it asks
			// for the first page.
			Map param = new HashMap();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
			Task task = new Task(Task.SIMPLE_TITLE_LIST, param);
			MainService.newTask(task);
		}
	};
	/**
	 * 是否显示数据相关信息
	 */
	Handler showInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 shows the network-error toast and what 1 shows the no-more-data toast.
			switch (msg.what) {
			case 0:
				Toast.makeText(SimpleTitleListActivity.this.getApplicationContext(),	"网络异常，无法获得数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SimpleTitleListActivity.this.getApplicationContext(),"没有更多的数据了~", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Posted from background tasks in banneronclick; as a field of the activity it runs on the
	 * main thread, where toasts can be shown.
	 */
	private final Handler showNodataInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SimpleTitleListActivity.this, "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
		}
	};
	
	// 自定义标题列表Adapter
	public class TitleViewListAdapter extends BaseAdapter {
		private Context context;
		private List<TitleListDto> alls = null;
		private final ImageDownloader imageDownloader;
		private LayoutInflater inflater;

		public TitleViewListAdapter(Context con, List<TitleListDto> list) {
			if (list != null) {
				alls = list;
			}
			context = con;
			imageDownloader = new ImageDownloader(context);
			inflater=SimpleTitleListActivity.this.getLayoutInflater();
		}

		@Override
		public int getCount() {
			// Adds one row for the "next 10" footer; e.g. 10 titles give 11 rows with the footer
			// at index 10. A null list gives zero rows.
			return alls != null ? alls.size() + 1 : 0;
		}
		/**
		 * Marks every item with a matching id as read; any exception, including one from a null
		 * list, is ignored.
		 */
		public void updateIsRead(int id){
			try{
				for(int i=0;i<alls.size();i++){
					if(alls.get(i).getId()==id){
						alls.get(i).setIsread("1");
					}
				}
			}catch(Exception ex){
			
			}
		}
		@Override
		public long getItemId(int index) {
			return (index > 0 && index < this.getCount() - 1) ? alls.get(index).getId() : -1;
		}

		@Override
		public Object getItem(int position) {
			return alls.get(position - 1);
		}

		/**
		 * Requires a non-null list; appends and notifies so the new rows appear below the existing
		 * ones.
		 */
		public void addMoreData(List<TitleListDto> moreStatus) {
			alls.addAll(moreStatus);
			notifyDataSetChanged();
			System.gc();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View statusView = convertView;
			// 是否显示更多
			if (position == this.getCount() - 1) {
				statusView = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
				statusView.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
				TextView tv1=(TextView)statusView.findViewById(R.id.textView);
				tv1.setText("显示下10条");
			}else{
				TitleListDto dto= alls.get(position);
				// Any ad type other than "-1" renders as a banner; its close button removes that
				// item from the list and redraws.
				if(!dto.getAdtype().equals("-1")){
					statusView = inflater.inflate(R.layout.adbannner, null);
					ImageView	imageview=(ImageView)statusView.findViewById(R.id.adbannerbg);
					ImageView bannerclose=(ImageView)statusView.findViewById(R.id.bannerclose);
					bannerclose.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							alls.remove(dto);
							notifyDataSetChanged();
						}
						
					});
					// Returns a cached drawable at once when available; otherwise the callback
					// sets the image once loading finishes.
					Drawable cachedImage = asyncImageLoader.loadDrawable(dto.getPic(), imageview, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
									if (imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									}
								}
							},context,"1");
					if (cachedImage != null) {
						imageview.setImageDrawable(cachedImage);
					}
					// banneronclick reads this tag to find the ad item.
					imageview.setTag(dto);
				}else{
					ViewHolder viewCache;
					// A recycled view is reused only if it is a title row, since convertView may
					// be a footer or banner. Its thumbnail is reset so a stale image does not show
					// while the new one loads.
					if (statusView != null
							&& statusView.findViewById(R.id.vw_ItemPortrait1) != null) {
						viewCache = (ViewHolder) convertView.getTag();
						viewCache.getItemPortrait().setImageResource(R.drawable.channelimagedefault);
					} else {
						statusView = inflater.inflate(R.layout.titlelistitem, null);
						viewCache=new ViewHolder(statusView);
						statusView.setTag(viewCache);
					}
					TextView textView = viewCache.getTextView();
					TextView contextView = viewCache.getContextView();
					TextView tvItemDate=viewCache.getTvItemDate();
					ImageView itemPortrait1 = viewCache.getItemPortrait();
					// showPic ends up true when the URL is null, blank or the text "null", that
					// is, when there is no picture to show.
					boolean showPic = false;
					if (dto.getPic() == null
							|| dto.getPic().trim().equals("null")
							|| dto.getPic().trim().equals("")) {
						showPic = true;
					} else {
						showPic = false;
					}
					// Thumbnails are shown only for URLs containing a known image extension
					// anywhere, case-insensitively. In traffic-saving mode the download is skipped
					// and the default image stays.
					if (!showPic && (dto.getPic().toLowerCase().indexOf(".jpg") != -1
									|| dto.getPic().toLowerCase().indexOf(".jpeg") != -1
									|| dto.getPic().toLowerCase().indexOf(".gif") != -1 
									|| dto.getPic().toLowerCase().indexOf(".png") != -1
									|| dto.getPic().toLowerCase().indexOf(".pic") != -1)) {
						itemPortrait1.setVisibility(View.VISIBLE);
						if(!isHiddenPic){
							imageDownloader.download(dto.getPic(),itemPortrait1);
						}
						contextView.setMaxLines(2);
						contextView.setText(dto.getDescription());
					} else {
						itemPortrait1.setVisibility(View.GONE);
						contextView.setText(dto.getDescription());
						contextView.setMaxLines(2);
					}
					// Items marked "1" are drawn grey; others use the darker unread colours.
					if (dto.getIsread() != null && dto.getIsread().equals("1")) {
						textView.setTextColor(Color.parseColor("#9b9b9b"));
						contextView.setTextColor(Color.parseColor("#9b9b9b"));
					} else {
						textView.setTextColor(Color.parseColor("#444444"));
						contextView.setTextColor(Color.parseColor("#ff666666"));
					}
					
					textView.setText(dto.getTitle());
					tvItemDate.setText(dto.getDateTime());
					// onItemClickByTitleView reads this tag to find which article was tapped.
					contextView.setTag(dto);
				}
			}
			return statusView;
		}

		/**
		 * Looks up each child view on first access and keeps it, so a recycled row avoids repeated
		 * findViewById calls.
		 */
		public class ViewHolder {
			private View baseView;
			public TextView textView;
			public TextView contextView;
			public ImageView itemPortrait1;
			public TextView tvItemDate;
			public ViewHolder(View baseView) {
				this.baseView = baseView;
			}

			public TextView getTextView() {
				if (textView == null) {
					textView = (TextView) baseView.findViewById(R.id.tvItemTitle);
				}
				return textView;
			}

			public TextView getContextView() {
				if (contextView == null) {
					contextView = (TextView) baseView.findViewById(R.id.tvItemContent);
				}
				return contextView;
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

	}

	/**
	 * 隐藏遮罩层
	 * @param OnClickMenu
	 */
	public void hiddenmask(View OnClickMenu){
		// Hides both the overlay layout and its image, the same pair onCreate hides when the mask
		// is not needed.
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}
	
	/**
	 * 标题列表的头部 返回按钮
	 * 
	 * @param target
	 */
	public void onclickBack(View target) {
		// Unlike onBackPressed, this always passes the back on, even while the progress dialog is
		// showing.
		if(super.isTaskRoot()){
			Intent it=new Intent(this,MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
	/**
	 * 头部我的订阅按钮
	 * @param target
	 */
	public void onMyChannelClick(View target){   
		// A new subscription is numbered one past the current count, e.g. 5 subscriptions give
		// number 6. When the channel is not in the database, the intent extras are used with an
		// empty URL.
		ChannelDataDto channelselect=dbservice.getChannelItem(sectionid);
		int number=dbservice.selectMapItemNumber()+1;
		if(channelselect!=null){
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(), number); 
			Toast.makeText(getApplicationContext(),"订阅'" + channelselect.getName() + "'频道成功！", Toast.LENGTH_SHORT).show();
		}else{
			dbservice.insertMapItem(_sectionid, _type, _imagePic, _publicName, "", number); 
			Toast.makeText(getApplicationContext(),"订阅'" + _publicName + "'频道成功！", Toast.LENGTH_SHORT).show();
		}
		((Button)findViewById(R.id.add)).setVisibility(View.GONE);
	}

	/**
	 * banner 点击事件
	 * @param target
	 */
	public void banneronclick(View target){
		// The tag is set on banner images in getView; views without one are ignored.
		TitleListDto dto=(TitleListDto)target.getTag();
		if (dto == null) {
			return;
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
						try {
							MobclickAgent.onEvent(SimpleTitleListActivity.this,
									"30enterinfoadbanner",dto.getAdchannelid()+"_"+dto.getAdcontentid());
							// The ad type is parsed as an integer. Any exception, such as a
							// non-numeric type or a missing channel record, is caught and ignored,
							// and onPostExecute still dismisses the dialog.
							switch (Integer.parseInt(dto.getAdtype())) {
								case 0://内嵌页面内容
									Map<String, String> param = new HashMap<String, String>();
									param.put("typeid", dto.getAdchannelid());
									param.put("articleid", dto.getAdcontentid());
									param.put("imei", dbservice.getConfigItem("imei"));
									param.put("action", "content");
									param.put("mac",MACUtil. getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
									
									Task task = new Task(Task.CONTENT, param);
									ContentDto contentdto = DataService.getContentData(task);
									if (contentdto == null ||contentdto.getContent()==null ||contentdto.getContent().equals("null")) {
										showNodataInfoHandler.sendEmptyMessage(0);
									} else {
										// Next and previous ids are set to "-1" before caching,
										// and the gallery is opened for that single article.
										contentdto.setNextId("-1");
										contentdto.setPreId("-1");
										dbservice.insertContent(contentdto);
										Intent intent = new Intent(SimpleTitleListActivity.this,ContentGalleryActivity.class);
										intent.putExtra("sectionid", dto.getAdchannelid());
										intent.putExtra("id", dto.getAdcontentid());
										intent.putExtra("publicName", dto.getTitle());
										startActivity(intent);
									}
									break;
								case 1://外链地址
									//直接调用web页面
									//封装数据
									ChannelDataDto channeldto=dbservice.getChannelItem(dto.getAdchannelid());
									Intent webintent = new Intent(SimpleTitleListActivity.this,WebBrowserActivity.class);
									webintent.putExtra("URL",channeldto.getUrl());
									webintent.putExtra("sectionid", channeldto.getSectionId());
									webintent.putExtra("publicName", channeldto.getName());
									startActivity(webintent);
									// Cases 1, 2, 3, 4, 8 and 9 finish this screen after launching
									// the target; the others leave it on the back stack.
									finish();
									break;
								case 2://"ZTLB"-专题列表
									Map paramzt = new HashMap();
									paramzt.put("action", "list");
									paramzt.put("typeid", dto.getAdchannelid());
									paramzt.put("imei", dbservice.getConfigItem("imei"));
									paramzt.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
									Task tasklist = new Task(Task.Title_List, paramzt);
									List<TitleListDto> listszt = DataService.getTitleList(tasklist);
									//是否存在数据
									if (listszt == null ) {
										showNodataInfoHandler.sendEmptyMessage(0);
									}else{
										dbservice.insertTitleItem(listszt);
										ChannelDataDto channeldto1=dbservice.getChannelItem(dto.getAdchannelid());
										Intent intent1 = new Intent(SimpleTitleListActivity.this,SimpleTitleListActivity.class);
										intent1.putExtra("sectionid", channeldto1.getSectionId());
										intent1.putExtra("publicName", channeldto1.getName());
										intent1.putExtra("imagePic", channeldto1.getImgPic());
										intent1.putExtra("type", channeldto1.getSectionType());
										intent1.putExtra("dataList", (Serializable) listszt);
										startActivity(intent1);
										finish();
									}
									break;
								case 3:// "ZTTPL"-专题图片列表
									Map paramtplb = new HashMap();
									paramtplb.put("action", "list");
									paramtplb.put("typeid", dto.getAdchannelid());
									paramtplb.put("imei", dbservice.getConfigItem("imei"));
									paramtplb.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
									Task tasklisttplb = new Task(Task.Title_List, paramtplb);
									List<TitleListDto> liststplb = DataService.getTitleList(tasklisttplb);
									//是否存在数据
									if (liststplb == null ) {
										showNodataInfoHandler.sendEmptyMessage(0);
									}else{
										dbservice.insertTitleItem(liststplb);
										ChannelDataDto channeldto12=dbservice.getChannelItem(dto.getAdchannelid());
										Intent it=new Intent(SimpleTitleListActivity.this,ImageTitleListActivity.class);
										it.putExtra("sectionid", channeldto12.getSectionId());
										it.putExtra("publicName", channeldto12.getName());
										it.putExtra("imagePic", channeldto12.getImgPic());
										it.putExtra("type", channeldto12.getSectionType());
										it.putExtra("dataList", (Serializable) liststplb);
										startActivity(it);
										finish();
									}
									break;
								case 4:
									//图片列表 图片+标题
									Map paramtpl = new HashMap();
									paramtpl.put("action", "list");
									paramtpl.put("typeid", dto.getAdchannelid());
									paramtpl.put("imei", dbservice.getConfigItem("imei"));
									paramtpl.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
									Task tasklisttpl = new Task(Task.Title_List, paramtpl);
									List<TitleListDto> liststpl = DataService.getTitleList(tasklisttpl);
									//是否存在数据
									if (liststpl == null ) {
										showNodataInfoHandler.sendEmptyMessage(0);
									}else{
										dbservice.insertTitleItem(liststpl);
										ChannelDataDto channeldto11=dbservice.getChannelItem(dto.getAdchannelid());
										Intent it=new Intent(SimpleTitleListActivity.this,PicTitleListActivity.class);
										it.putExtra("sectionid", channeldto11.getSectionId());
										it.putExtra("publicName", channeldto11.getName());
										it.putExtra("imagePic", channeldto11.getImgPic());
										it.putExtra("type", channeldto11.getSectionType());
										it.putExtra("dataList", (Serializable) liststpl);
										startActivity(it);
										finish();
									}
									break;	
								case 5:
									//微博频道
									String access_token=dbservice.getConfigItem("access_token");
									String expires_in=dbservice.getConfigItem("expires_in");
									// Builds the access token from the stored config values and
									// stores the channel and timeline in WeiBoMessageActivity's
									// static fields before launching it.
									AccessToken accessToken = new AccessToken(access_token,CommonParam.weiboToken);
									accessToken.setExpiresIn(expires_in);
									Weibo.getInstance().setAccessToken(accessToken);
									WeiBoMessageActivity.sectionid=dto.getAdchannelid();
									String rlt=WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid,-1,"","","");
									WeiBoMessageActivity.statuslist=WeiBoService.getWeiBoTimeLine4NoLogin(rlt);;
									
									if(WeiBoMessageActivity.statuslist==null ||WeiBoMessageActivity.statuslist.size()==0){
										showNodataInfoHandler.sendEmptyMessage(0);
									}else{
										//封装数据
										ChannelDataDto channeldto2=dbservice.getChannelItem(dto.getAdchannelid());
										Intent intent3 = new Intent(SimpleTitleListActivity.this,WeiBoMessageActivity.class);
										intent3.putExtra("sectionid", channeldto2.getSectionId());
										intent3.putExtra("publicName", channeldto2.getName());
										intent3.putExtra("imagePic", channeldto2.getImgPic());
										intent3.putExtra("type", channeldto2.getSectionType());
										startActivity(intent3);
									}
									break;
								case 7:
									Intent forumintent=new Intent(SimpleTitleListActivity.this,ForumListActivity.class);
									forumintent.putExtra("selectTab", "3");
									forumintent.putExtra("publicName", "论坛");
									forumintent.putExtra("backMainTab", "2");
									startActivity(forumintent);
									break;
								case 8:
									Intent aurlintent = new Intent(SimpleTitleListActivity.this,WebBrowserActivity.class);
									aurlintent.putExtra("URL",dto.getUrl());
									aurlintent.putExtra("publicName", dto.getTitle());
									startActivity(aurlintent);
									finish();
									break;
								case 9://外链地址列表(9)
									String channeltypeid=dto.getChannelTypeId();
									List listsdto=dbservice.getChannelListItemList(channeltypeid);
									// Opens the channel screen only when the database has channels
									// for that type id; otherwise nothing happens.
									if(listsdto!=null && listsdto.size()>0){
										Intent it= new Intent(SimpleTitleListActivity.this,ChannelMainActivity.class);
										it.putExtra("selectItem", channeltypeid);
										startActivity(it);
										finish();
									}
									break;
								case 10:
									Map<String, String> paramqs = new HashMap<String, String>();
									paramqs.put("action", "list");
									paramqs.put("typeid", dto.getAdchannelid());
									paramqs.put("imei", dbservice.getConfigItem("imei"));
									paramqs.put("content", "1");
									paramqs.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this,dbservice));
									ChannelDataDto chandtoqs=dbservice.getChannelItem(dto.getAdchannelid());
									Task taskqs = new Task(Task.Title_List, paramqs);
									List<TitleListDto> listsqs = DataService.getTitleList(taskqs);
									// The fetched list is passed even if it is null, with no
									// failure toast in this case.
									Intent it=new Intent(SimpleTitleListActivity.this,QiushibaikeActivity.class);
									it.putExtra("sectionid", chandtoqs.getSectionId());
									it.putExtra("publicName", chandtoqs.getName());
									it.putExtra("imagePic", chandtoqs.getImgPic());
									it.putExtra("type", chandtoqs.getSectionType());
									it.putExtra("dataList", (Serializable) listsqs);
									startActivity(it);
									break;
								case 11:
									Intent wzwebintent = new Intent(SimpleTitleListActivity.this,WebWeiZhangActivity.class);
									wzwebintent.putExtra("URL",dto.getUrl());
									wzwebintent.putExtra("publicName", dto.getTitle());
									startActivity(wzwebintent);
									break;
									
								default:
									break;
							}
					}catch (Exception ex) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			};
		}.execute((Void[]) null);
	
	}
	
	private void onItemClickByTitleView(AdapterView<?> parent, View view,
			final int position, long id) {// 标题列表
		final TextView contentView = (TextView) view.findViewById(R.id.tvItemContent);
		final TextView titleView = (TextView) view.findViewById(R.id.tvItemTitle);
		// Rows without title and content views, such as banners and the footer, are ignored here.
		if (contentView == null || titleView == null) {
			return;
		}
		// The row turns grey at once, before the background task updates the read flag in the
		// adapter's list.
		titleView.setTextColor(Color.parseColor("#9b9b9b"));
		contentView.setTextColor(Color.parseColor("#9b9b9b"));
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
						final TitleListDto dto = (TitleListDto) contentView.getTag();
						if (dto == null) {
							// 去掉滚动条 
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							return null;
						}
						titleViewadapter.updateIsRead(dto.getId());
						// Content is fetched from the server only when it is not already cached
						// for this section and article.
						if(dbservice.selectContext(sectionid, String.valueOf(dto.getId()))==null){
							Map<String, String> param = new HashMap<String, String>();
							param.put("typeid", sectionid);
							param.put("articleid", String.valueOf(dto.getId()));
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("action", "content");
							param.put("mac",MACUtil.getLocalMacAddress(SimpleTitleListActivity.this, dbservice));
							Task task = new Task(Task.CONTENT, param);
							ContentDto contentdto = DataService.getContentData(task); 
							if(contentdto!=null)
								dbservice.insertContent(contentdto);
						}
						Intent it = new Intent(SimpleTitleListActivity.this,ContentGalleryActivity.class);
						it.putExtra("sectionid", sectionid);
						// Shares the list and the tapped row through static fields; setting
						// position to the same row means onResume does nothing unless the gallery
						// changes it.
						ContentGalleryActivity.dataList=dataList;
						it.putExtra("id", String.valueOf(dto.getId()));
						it.putExtra("publicName", _publicName);
						ContentGalleryActivity.listRowPos=position;
						SimpleTitleListActivity.this.position=position;
						startActivity(it);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			};
		}.execute((Void[]) null);
	}

	
	/**
	 * 初始化弹出框
	 */
	private void initPopupWindow() {
		// Must run in onCreate before any show or dismiss; being cancelable lets the back key
		// close it.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	
	
	

}
