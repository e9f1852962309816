/*
 * Shows a paged list of prizes inside a tab host: onCreate reads config and intent extras, builds
 * the progress dialog and the footer, wires listeners in init, then posts to updateListDataHandler
 * to fetch the first page. Each page is fetched by an AsyncTask through DataService.getPrizeList;
 * the first page replaces the adapter, and later pages, requested with the last pid held in
 * lastnum, are appended through addMoreData. The flags enableload and requesting are shared by the
 * scroll, footer-tap and refresh paths. They stop loading after a short page and keep a second
 * page request from starting while one runs. Tapping a prize row fetches its details and opens
 * LotteryContentActivity.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sellalio.adapter.MyChannelCommonAdapter;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.LotteryContentDto;
import com.sellalio.dto.PrizeDataDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class LotteryListActivity extends Activity implements IBaseActivity{ 
	public static final int REFRESH_DATA = 1;
	public static final int ADDMORE_DATA = 2;
	
	List<DataTypeDto> channelPopwindowlist;
	private DBService dbservice = null;
	/**
	 * When true, reaching the end of the list by scrolling starts no page load; it is read from
	 * the stored config only when the device is not on Wi-Fi.
	 */
	private boolean hiddienWIFIMoreData = false;
	private int channelType = 0;

	private PullToRefreshListView customListView;
	private View footer;

	private Dialog mProgressDialog;
	/**
	 * Once the first page arrives this is the same list object the adapter shows, so its size
	 * grows as later pages are appended; the footer-tap check and lastnum both read its size.
	 */
	public List dataList = new ArrayList();
	private TitleViewListAdapter titleViewadapter = null;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Set while a next-page request is in flight and cleared in addListDataHandeler's
	 * onPostExecute, so scrolling or tapping the footer cannot queue a second request.
	 */
	private boolean requesting = false;
	private String sectionid = ""; // 频道
	/**
	 * Whether another page may exist: true after a full page of 10 or more, false once a page
	 * comes back shorter, empty or null; pull-to-refresh sets it back to true.
	 */
	private boolean enableload = true;
	private int position = 0;
	private ImageView maskimg;
	private TextView tvfooter;
	private MyChannelCommonAdapter mycommonadapter;
	/**
	 * Pid of the last loaded prize, sent as the pid parameter so the server returns the page after
	 * it.
	 */
	private String lastnum = "";
	private boolean isHiddenPic=false;
	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
		 	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        MobclickAgent.onError(this);
	        setContentView(R.layout.simple_title_listview);
	        MainService.addActivity(this);
	        
	        findViewById(R.id.freelook_title).setVisibility(View.GONE);
	        dbservice = new DBService(this);
			asyncImageLoader = new AsyncImageLoader();
			DisplayMetrics dm = new DisplayMetrics();
			DisplayMetrics dm2 = getResources().getDisplayMetrics();
			

			maskimg=((ImageView) findViewById(R.id.maskimg));
			// Starts from the list passed by the caller; the first fetched page replaces it.
			dataList=(List) this.getIntent().getSerializableExtra("dataList");
			isHiddenPic=NetUtil.isHiddenPic(this,dbservice);
		if(NetUtil.checkNet(this)&&!NetUtil.isWIFI(this)){
			String sectionid = this.getIntent().getStringExtra("sectionid");
			Date nowDate=new Date();
			long dateline=nowDate.getTime();
			
			Long lastOffdownloadTime = (Long) AppConfig.getConfigration(this, "lastOffdownloadTime");
		}
		// On mobile data the stored item decides whether scroll-loading is off, and a missing item
		// is saved as 0, so the first run keeps scroll-loading on; on Wi-Fi it is always on.
		if(!NetUtil.isWIFI(this)){
			String state = dbservice.getConfigItem("hiddienWIFIMoreData");
			if(state==null){
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state = "0";
			}
			if (state != null && state.equals("1")) {
				hiddienWIFIMoreData = true;
			} else {   //0
				hiddienWIFIMoreData = false;
			}
		}else{ //是wifi
			 hiddienWIFIMoreData = false;
		}
		sectionid = getIntent().getStringExtra("sectionid");

		channelType = dbservice.getChannelTypeBySectionid(sectionid);
		TextView view= (TextView) this.findViewById(R.id.tvItemTitle);
		// Builds the progress dialog before any AsyncTask can try to show it.
		initPopupWindow();
		customListView=((PullToRefreshListView) findViewById(R.id.listView));
		PullToRefreshListView.onInterceptTouchEvent=true;
 
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		 
		maskimg.setVisibility(View.GONE);
        
		// One footer view is shared and returned by the adapter for its last row; its textView
		// shows the load state.
		footer = getLayoutInflater().inflate(R.layout.list_moreitems, null);
	 	footer.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
		tvfooter = (TextView) footer.findViewById(R.id.textView);
		tvfooter.setText("显示下10条");
		init();
		// Queues the first page load; it runs after onCreate returns, once init has set the
		// listeners.
		updateListDataHandler.sendEmptyMessage(0);
		
	}
	
	/**
	 * Loads the first page and replaces the adapter; used at start and on pull-to-refresh.
	 */
	Handler updateListDataHandler = new Handler() {
			public void handleMessage(Message msg) {
					new AsyncTask<Void, Void, ArrayList<PrizeDataDto>>() {
						@Override
						protected ArrayList<PrizeDataDto> doInBackground(Void... params) {
							final Map param = new HashMap();
							param.put("action", "prizelist");
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("mac", MACUtil.getLocalMacAddress(LotteryListActivity.this,dbservice));
							final ArrayList<PrizeDataDto> dataList = DataService.getPrizeList(param);
							return dataList;
						}

						@Override
						protected void onPreExecute() {
							if (mProgressDialog != null && !mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
						}

						@Override
						protected void onPostExecute(ArrayList<PrizeDataDto> result) {
							customListView.onRefreshComplete();
							if(result!=null&&!result.isEmpty()){
								// dataList must be set before the adapter is built, because the
								// adapter's constructor reads dataList.size() to pick lastnum;
								// afterwards both hold the same list. Example: 10 results give
								// index 9, so lastnum becomes the tenth prize's pid.
								dataList = result;
								if(result.size()<10){
									tvfooter.setText("没有更多数据了");
								}else{
									tvfooter.setText("显示下10条");
								}
								titleViewadapter = new TitleViewListAdapter(LotteryListActivity.this,result);
								customListView.setAdapter(titleViewadapter);
								// A full page of 10 means more may follow; 7 results turn further
								// loads off.
								enableload = result.size()>=10;
							}else if(result==null||result.isEmpty()){
								enableload = false;
							}
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}.execute();
				}

			};
			
			/**
			 * Loads the page after lastnum and appends it to the existing adapter.
			 */
			Handler addListDataHandeler = new Handler() {
				public void handleMessage(Message msg) {
					new AsyncTask<Void, Void, ArrayList<PrizeDataDto>>() {
						@Override
						protected ArrayList<PrizeDataDto> doInBackground(Void... params) {
							final Map param = new HashMap();
							param.put("action", "prizelist");
							param.put("pid", lastnum);
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("mac", MACUtil.getLocalMacAddress(LotteryListActivity.this,dbservice));
							final ArrayList<PrizeDataDto> dataList = DataService.getPrizeList(param);
							return dataList;
						}

						@Override
						protected void onPreExecute() {
							if (mProgressDialog != null && !mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
						}

						@Override
						protected void onPostExecute(ArrayList<PrizeDataDto> result) {
							// Results are dropped when no adapter exists yet, though requesting is
							// still cleared below.
							if(result!=null&&!result.isEmpty()&&titleViewadapter!=null){
								if(result.size()<10){
									tvfooter.setText("没有更多数据了");
									enableload = false;
								}else{
									tvfooter.setText("显示下10条");
								}
								// The adapter also moves lastnum to the new last item.
								titleViewadapter.addMoreData(result);
							}else if(result==null||result.isEmpty()){
								tvfooter.setText("没有更多数据了");
								enableload = false;
							}
							// Cleared on every outcome, so a failed request does not block later
							// loads.
							requesting = false;
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}.execute();
				}

			};

			/**
			 * Shows a toast for msg.what 0 (network failure) or 1 (no more data); any other code
			 * shows nothing.
			 */
			Handler showInfoHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0: // 网络异常
						Toast.makeText(getApplicationContext(), "网络异常，无法获得数据",
								Toast.LENGTH_SHORT).show();
						break;

					case 1: // 空数据
						Toast.makeText(getApplicationContext(), "没有更多的数据了~",
								Toast.LENGTH_SHORT).show();
						break;
						
					}
				}

			};

			@Override
			public void onBackPressed() { 
				// Back is ignored while the progress dialog is up; otherwise a confirm dialog is
				// shown on the parent activity.
				if (mProgressDialog != null && mProgressDialog.isShowing()) { 
				}else{
					new AlertDialog.Builder(this.getParent())
					.setTitle("您是否要退出?")
					.setIcon(R.drawable.icon)
					.setMessage("您确定要退出,不再看看了吗?")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Exiting stops the offline download service, then ends the
									// whole process.
									OfflineDownService.stopService(LotteryListActivity.this); 
									System.exit(0);
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
								}

							}).show();
				}
			}

			@Override
			public void onPause() {
				super.onPause();
				MobclickAgent.onPause(this);  
				// A load still running when the activity pauses only dismisses the dialog in
				// onPostExecute, so it is not shown again.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override     
			protected void onResume() {
				super.onResume();
				MobclickAgent.onResume(this);  
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}


		
			@Override
			public void init() {

				customListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    
					
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Stores the first visible row in the list view's firstItemIndex field on
						// every scroll.
						customListView.firstItemIndex =firstVisibleItem;
					}
 
					/**
					 * when scroll stop    滚动之后触发
					 */
					public void onScrollStateChanged(final AbsListView view, int scrollState) {
						// Fires when scrolling stops with the footer as the last visible row. While
						// requesting is set, scrolling sends no further page requests.
						if (!hiddienWIFIMoreData&&view.getLastVisiblePosition() == view.getCount() - 1
								&& enableload) {
							//  加载
							if(!requesting){
								// The footer is found through the list, since it is the last
								// visible row at this point.
								TextView tv = (TextView) view.findViewById(R.id.textView);
								tv.setText("加载中....");
								Message msg = new Message();
								Bundle data = new Bundle(); 
					 			data.putString("sectionid", sectionid);
								msg.setData(data);
								addListDataHandeler.sendMessage(msg);
								
								
								// Setting this after queueing is enough: the handler runs later on
								// this same main thread, so no second scroll event can get in
								// between.
								requesting = true;
							}
						} else if (!hiddienWIFIMoreData&&view.getLastVisiblePosition() == view.getCount() - 1
								&& !enableload) {
							// 如果不可加载则进行提示
							
							TextView tv = (TextView) view.findViewById(R.id.textView);
							tv.setText("没有更多数据了");
						}
					}  
				});

				// pulltorefresh
				customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() { 
						// Refresh reopens paging and reloads the first page, which rebuilds the
						// adapter.
						enableload = true;
						updateListDataHandler.sendEmptyMessage(0);
					}
				});

				customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {
						// Position 0 is the list header, rows are 1..n, and the footer is n+1.
						// With 10 items, a tap at 11 hits the footer. That tap loads more only
						// while enableload is set and no request is running.
						if ((position - 1) == dataList.size() && enableload) {
							if (!requesting) {
								// The footer tap loads more even when hiddienWIFIMoreData has
								// turned scroll-loading off.
								TextView btn = (TextView) view.findViewById(R.id.textView);
								btn.setText("加载中....");
								requesting = true;
								addListDataHandeler.sendEmptyMessage(0);
							}
						} else if ((position - 1) == dataList.size()
								&& enableload == false) {
							TextView btn = (TextView) view.findViewById(R.id.textView);
							btn.setText("没有更多数据了");
						} else { 
							try {
					 
								// Any other row goes to the detail loader, which shifts the
								// position by one, so row 1 maps to prize index 0.
								onItemClickByTitleView(parent, view,
										position, id);
							} catch (RejectedExecutionException e) {
								e	.printStackTrace();
							}
						}
					}
				});
				
			}

			@Override
			public void refresh(Object... param) {
				
			}
			/**
			 * Hides the mask layout and its image, the same views onCreate hides.
			 */
			public void hiddenmask(View OnClickMenu){
				findViewById(R.id.masklayout).setVisibility(View.GONE);
				maskimg.setVisibility(View.GONE);
			} 

				/**
				 * When this activity is the task's root, MainTabActivity is started first; then a
				 * plain back is performed, skipping this class's exit confirmation.
				 */
				public void onclickBack(View target) {
			    	if(super.isTaskRoot()){
			    	Intent it = new Intent(this,MainTabActivity.class);
			    	startActivity(it);
			    	}
			        super.onBackPressed();
				}

				public void onMyChannelClick(View target) {
					// Subscribes the current channel with an order number one past the current
					// entry count, e.g. 4 entries give 5.
					ChannelDataDto channelselect =dbservice.getChannelItem(sectionid);
				
				int num =dbservice.selectMapItemNumber()+1;
				if(channelselect!=null){
					dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(),channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(),num);
					Toast.makeText(getApplicationContext(), "订阅'"+channelselect.getName()+"'频道成功！", Toast.LENGTH_SHORT).show();  
				}
				((Button)findViewById(R.id.add)).setVisibility(View.GONE);
        }

				
				/**
				 * Loads the tapped prize's details off the main thread and opens the detail screen
				 * with them; position minus one gives the prize index.
				 */
				private void onItemClickByTitleView(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					
					new AsyncTask<Void, Void, LotteryContentDto>() {
						@Override
						protected LotteryContentDto doInBackground(Void... params) {
							LotteryContentDto dto =null;
							final HashMap<String, String> param = new HashMap<String, String>();
							param.put("action", "describe");
							String pid = titleViewadapter.getPidByPosition(position-1);
							// A null pid skips the request and leaves dto null, which is still
							// passed to the detail screen.
							if(pid!=null){
								param.put("pid", pid);
								dto = DataService.getLotteryContent(param);
							}
							return dto;
						}

						@Override
						protected void onPreExecute() {
							if (mProgressDialog != null && !mProgressDialog.isShowing()) {
								mProgressDialog.show();
							}
						}

						@Override
						protected void onPostExecute(LotteryContentDto result) {
							Intent it = new Intent(LotteryListActivity.this,LotteryContentActivity.class);
							it.putExtra("content", result);
							startActivity(it);
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}.execute((Void) null);
					
				}

				/**
				 * Adapter for the prize rows plus one trailing footer row; the list view puts a
				 * header at position 0, which is why callers subtract 1.
				 */
				public class TitleViewListAdapter extends BaseAdapter {

					private LayoutInflater inflater;
					private ArrayList<PrizeDataDto> alls;
					private Context context;
					private final ImageDownloader imageDownloader;
					
					public TitleViewListAdapter(Context con,ArrayList<PrizeDataDto> titles) {
						super();
						 alls = null;
						 if(titles!=null){
								this.alls = titles;
							}
						context=con;
						imageDownloader = new ImageDownloader(con);
						inflater = getLayoutInflater();
						// Reads the activity's dataList size, not the size of titles; the index is
						// right because the caller first sets dataList to this same list.
						lastnum = String.valueOf(alls.get(dataList
								.size() - 1).getPid());
					}

					/**
					 * Returns null for any index outside the list, such as -1 from a header tap.
					 */
					public String getPidByPosition(int position){
						String pid = null;
						try{
							pid = this.alls.get(position).getPid();  
						}catch(Exception e){
							
						}
						return pid;
					}
					@Override
					public int getCount() {
						// One extra slot for the footer: 10 prizes give 11 rows.
						return alls != null ? alls.size() + 1 : 0;
					}

					@Override
					public Object getItem(int position) {
						// Shifted by one, as if position 0 were the header.
						return alls.get(position-1);
					}

					public void addMoreData(List<PrizeDataDto> moreStatus) {
						alls.addAll(moreStatus);
						notifyDataSetChanged();
						// dataList is the same list as alls, so after 10 prizes are appended to 10
						// this reads index 19, the new last pid.
						lastnum = String.valueOf(alls.get(dataList
								.size() - 1).getPid());
						System.gc();
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					public class ViewHolder{
						ImageView iv;
				 
						TextView tvName;
						TextView tvFrom;
						TextView tvNum;

					}
					
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = null; 
						 
						// The last row is the footer, except when the list is empty and the count
						// is 1.
						if (position == (getCount() - 1) && getCount()!=1) {  //  大于1 才显示更多
							view = footer;
						} else {
							ViewHolder holder = null;
							
							// The shared footer can come back for recycling; it has no holder tag,
							// so a fresh row is inflated in its place.
							if(convertView == null || footer == (convertView)){
								convertView = inflater.inflate(
										R.layout.lottery_list_item, null);
								holder = new ViewHolder();
								holder.tvName = (TextView) convertView
										.findViewById(R.id.name);
								holder.tvFrom = (TextView) convertView
										.findViewById(R.id.from);
								holder.tvNum = (TextView) convertView
										.findViewById(R.id.num);
								holder.iv = (ImageView) convertView.findViewById(R.id.iv);
								convertView.setTag(holder);	
							} else{
								holder = (ViewHolder) convertView.getTag();
							}
							
							// Here position indexes alls directly, without the header shift used
							// by getItem.
							PrizeDataDto dto = alls.get(position);
							 
							holder.tvName.setText(dto.getPname());
							holder.tvFrom.setText("提供商："+dto.getSupplier());
							holder.tvNum.setText("剩余数量"+dto.getPnow()+"个");
							 imageDownloader.download(dto.getPurl(), holder.iv); 
							view = convertView;
						} 
						return view;
						
					}

				}	
				
				private void initPopupWindow() {
					// Built on the parent activity, which hosts this one as a tab, rather than on
					// this activity.
					mProgressDialog = new Dialog(this.getParent(), R.style.theme_dialog_alert);
					mProgressDialog.setContentView(R.layout.progress);
					// Cancelable, so back dismisses it, which lets the next back press reach the
					// exit dialog.
					mProgressDialog.setCancelable(true); 
				}
}
