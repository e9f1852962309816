/*
 * Shows one channel's titles two per row, with an optional banner row above them and a "more" row
 * below, starting from the TitleListDto list passed in the "dataList" extra. Pull-to-refresh sends
 * a message to updateListDataHandler, and reaching or clicking the footer sends one to
 * addListDataHandeler; each handler builds a request map and queues a Task with
 * MainService.newTask. Results arrive through refresh with code 1, which replaces the list and the
 * cached rows for the section, or code 2, which appends a page. The fields requesting, enableload
 * and lastnum carry paging state between those steps. The static ContentGalleryActivity.dataList
 * and listRowPos carry the list and row position to and from the gallery screen.
 */
package com.sellalio.view;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicTitleListActivity extends Activity implements IBaseActivity{
	/**
	 * 主要显示文章标题列表的视图
	 */

	public static final int REFRESH_DATA=1;
	/**
	 * refresh switches on the literals 1 and 2 rather than on these constants, so changing a value
	 * here does not change which branch runs.
	 */
	public static final int ADDMORE_DATA=2;

	
	private DBService dbservice = null;
	/**
	 * When true, the scroll listener neither starts a page load nor shows the no-more text;
	 * onCreate sets it only off Wi-Fi and only when the stored config value is "1".
	 */
	private boolean hiddienWIFIMoreData = false;
	private int channelType = 0;

	private PullToRefreshListView customListView;

	/**
	 * Holds the titles in server order, including any non "-1" adtype items; refresh replaces it
	 * or appends to it, onResume may swap in the gallery's list, and enterchannel passes it to the
	 * gallery.
	 */
	public List dataList = new ArrayList();
	
	private TitleViewListAdapter titleViewadapter = null;
	/**
	 * Set before a page request is queued and cleared only in refresh case 2, so at most one page
	 * request is outstanding.
	 */
	private boolean requesting = false;
	private String sectionid = "";
	/**
	 * Id of the last loaded title, sent as lastArticleId so the next page continues after it; it
	 * stays null while no titles have been loaded.
	 */
	private String lastnum;
	/**
	 * Cleared when a refresh or a page comes back empty; only onRefresh sets it back to true.
	 */
	private boolean enableload = true;
	private ImageView maskimg;
	/**
	 * Row index recorded when the gallery is opened; onResume compares it with
	 * ContentGalleryActivity.listRowPos to decide whether to rebuild the list.
	 */
	private int position = 0;
	private AsyncImageLoader asyncImageLoader;
	private ImageDownloader imageDownloader;
	/**
	 * Created in initPopupWindow during onCreate; every use checks it for null and for visibility
	 * first.
	 */
	private Dialog mProgressDialog;
	
	
	/**
	 * These four raw extras are the fallback channel data that onMyChannelClick stores when the
	 * channel table has no row for the section.
	 */
	private String _sectionid;
	private String _publicName;
	private String _imagePic;
	private String _type;
	/**
	 * Formatted creation date, passed to asyncImageLoader with each banner image request.
	 */
	private String dateTime;	
	
	/**
	 * Result of NetUtil.isHiddenPic; when true, onCreate asks the user before attaching the list
	 * adapter.
	 */
	private boolean isHiddenPic = false;
	/**
	 * Read by the adapter on every row: when false, titles are shown but no item images are
	 * downloaded.
	 */
	private boolean isShowPic = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);		
		this.setContentView(R.layout.pic_title_listview);
		
		// Registers this activity with MainService, the same class that receives the Tasks the
		// handlers queue.
		MainService.addActivity(this);
		
		DataFormatUtil.getInstance();
		dateTime = DataFormatUtil.getDate(new Date());	
		_sectionid = this.getIntent().getStringExtra("sectionid");
		_publicName = this.getIntent().getStringExtra("publicName");
		_imagePic = this.getIntent().getStringExtra("imagePic");
		_type = this.getIntent().getStringExtra("type");
		boolean isHiddenAdd = false;
		String hiddenadd = this.getIntent().getStringExtra("hiddenadd");
		// The check ignores case, so "true", "TRUE" or "True" hide the subscribe button and the
		// mask; a missing or any other value keeps them.
		if (hiddenadd != null && hiddenadd.toLowerCase().equals("true"))
		{
			isHiddenAdd = true;
		}
		
		
		dbservice = new DBService(this);
		asyncImageLoader = new AsyncImageLoader();
		imageDownloader = new ImageDownloader(this); 
		customListView = (PullToRefreshListView) findViewById(R.id.listView);
		// The field is set through the class, so the flag applies to every PullToRefreshListView,
		// not only this one.
		PullToRefreshListView.onInterceptTouchEvent = true;
		maskimg = (ImageView)this.findViewById(R.id.maskimg);
		// Replaces the empty starting list with the extra; if the extra is absent dataList becomes
		// null, which the adapter constructor and the lastnum check below both allow.
		dataList= (List<TitleListDto>) this.getIntent().getSerializableExtra("dataList");
		
		if(NetUtil.checkNet(this)&& !NetUtil.isWIFI(this)){
			String timesId = this.getIntent().getStringExtra("sectionid");
			Date nowDate = new Date();
			long nowdate = nowDate.getTime();
			Long lastdate = (Long) AppConfig.getConfigration(this , "lastOffdownloadTime");
		}
		
		// Off Wi-Fi, a missing "hiddienWIFIMoreData" item is stored as "0" before it is read, and
		// only "1" turns scroll paging off; on Wi-Fi paging by scroll is always allowed.
		if(!NetUtil.isWIFI(this)){
		    String hiddienWIFIMoreDataValue=dbservice.getConfigItem("hiddienWIFIMoreData");
		    if(hiddienWIFIMoreDataValue == null){
		    dbservice.addConfigItem("hiddienWIFIMoreData", "0");
		    hiddienWIFIMoreDataValue ="0";}
		    if(hiddienWIFIMoreDataValue != null && hiddienWIFIMoreDataValue.equals("1"))
		    	hiddienWIFIMoreData = true;
		    else
		    	hiddienWIFIMoreData = false;
		}
		else{
			hiddienWIFIMoreData = false;
		}
		
		// While this dialog is open the list has no adapter; each button builds one from dataList
		// as it is at click time, and they differ only in the isShowPic value they set.
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		if(isHiddenPic){
			AlertDialog.Builder msgBox = new AlertDialog.Builder(this); //定义一个弹出框对象
		    msgBox.setMessage("非wifi下加载图片会消耗大量流量，是否加载图片？"); //设置要显示的信息
		    msgBox.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isShowPic = true;
						titleViewadapter = new TitleViewListAdapter(
								getApplicationContext(), dataList);
						customListView.setAdapter(titleViewadapter);
					}
				});
		    msgBox.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isShowPic = false;
						titleViewadapter = new TitleViewListAdapter(
								getApplicationContext(), dataList);
						customListView.setAdapter(titleViewadapter);
					}
				});
		    msgBox.show(); 

		}else{		
			// No prompt is needed, so the adapter is attached at once with isShowPic left at true.
			titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
			customListView.setAdapter(titleViewadapter);
		}

		// The same extra as _sectionid; this copy is the one used for every database query and
		// request.
		sectionid = this.getIntent().getStringExtra("sectionid");

		channelType = dbservice.getChannelTypeBySectionid(sectionid);
		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null)
			titleView.setText(_publicName);

		initPopupWindow();		
		// Seeds lastnum from the passed list so the first page request continues after the titles
		// already shown.
		if (dataList != null && dataList.size() > 0) {
			lastnum = String.valueOf(((TitleListDto) dataList.get(dataList.size() - 1)).getId());
		}
		
		if (!isHiddenAdd)
		{
			// The subscribe button appears only when the section has no map item, that is, when it
			// is not yet subscribed.
			boolean hasItem = dbservice.hasMapItem(sectionid);
			if(!hasItem){
				Button addbtn = (Button) findViewById(R.id.add);
				addbtn.setVisibility(View.VISIBLE);
			}
			// The mask stays as the layout sets it only on the first visit to an unsubscribed
			// channel; storing "true" makes every later visit take the else branch and hide it,
			// and so does an already subscribed channel.
			if (!hasItem && (dbservice.getConfigItem("mask_channel")==null || dbservice.getConfigItem("mask_channel").equals(""))) {	
				dbservice.addConfigItem("mask_channel","true");
			}else{	
				findViewById(R.id.masklayout).setVisibility(View.GONE);	
				maskimg.setVisibility(View.GONE);
			}
		}
		else
		{
			findViewById(R.id.masklayout).setVisibility(View.GONE);	
			maskimg.setVisibility(View.GONE);
		}
		
		
		// Listeners are attached after the adapter and dialog exist, since the click handlers use
		// both.
		init();
		// With position still 0, clearing the gallery's shared state makes the first onResume see
		// listRowPos 0, match, and skip the rebuild.
		ContentGalleryActivity.dataList=null;
		ContentGalleryActivity.listRowPos=0;
	}
	
	/**
	 * Takes its TitleListDto from the clicked view's tag; the network call and database work run
	 * in doInBackground, off the main thread.
	 */
	public void enterchannel(final View view){
		if (this.mProgressDialog != null && !this.mProgressDialog.isShowing()) 
			mProgressDialog.show(); 
		
		new AsyncTask<Void, Void, Void>() {  
			@Override
			protected Void doInBackground(Void... params) {	
				TitleListDto dto = (TitleListDto) view.getTag();
				if (dto != null) {	
					// The stored article is used when present; otherwise it is fetched with an
					// action=content request and stored only when the fetch returns non-null.
					ContentDto contentdto = dbservice.selectContext(sectionid,String.valueOf(dto.getId()));
					if(contentdto==null){
							Map<String, String> param = new HashMap<String, String>();
							param.put("typeid", sectionid);
							param.put("articleId", String.valueOf(dto.getId()));
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version", dbservice.getConfigItem("version"));
							param.put("client", dbservice.getConfigItem("client"));
							param.put("action", "content");
							Task task = new Task(Task.CONTENT, param);
							contentdto = DataService.getContentData(task);
							if (contentdto != null) {
								dbservice.insertContent(contentdto);
							}
						}
						// The gallery gets the whole list and the clicked id, not just the
						// article, so it can move between titles.
						Intent it = new Intent(PicTitleListActivity.this,ContentGalleryActivity.class);
						it.putExtra("sectionid", sectionid);
						it.putExtra("dataList",(Serializable) dataList);
						it.putExtra("id", String.valueOf(dto.getId()));
						it.putExtra("publicName", _publicName);
						// Maps the clicked title's list index to a row: s=0 gives 0, s=1 gives 1,
						// s=2 gives 1, s=3 gives 2, s=4 gives 2; if ids repeat, the last match
						// wins.
						for(int s=0;s<dataList.size();s++){
								if(((TitleListDto) dataList.get(s)).getId()==dto.getId()){
									if(s%2==0)
										ContentGalleryActivity.listRowPos = s/2;
									else 
										ContentGalleryActivity.listRowPos = (s/2)+1;	
								}
						}
						// Recording the same row as the gallery's start value means onResume
						// rebuilds only if the gallery changes listRowPos.
						position = ContentGalleryActivity.listRowPos;
						PicTitleListActivity.this.startActivity(it);	
						return null;
						} else {		
							if (mProgressDialog != null && mProgressDialog.isShowing()) 
								mProgressDialog.dismiss();	
						}
			     return null;
			}  
			@Override  
			protected void onPostExecute(Void result) {		
				// Runs on the main thread after either branch, so the dialog is closed whether or
				// not the gallery was opened.
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}  
		}.execute((Void[])null);	
	}
	
	
	public void onBackPressed(){
		// When this screen is the only one in its task, the main tab screen is started first, so
		// leaving does not close the app.
		if(super.isTaskRoot()){
			Intent it = new Intent(this,MainTabActivity.class);
			this.startActivity(it);	
		}		
		// mProgressDialog always exists after onCreate, so back is handled only while the dialog
		// is hidden; while it shows, this press is ignored here.
		if (this.mProgressDialog != null && !this.mProgressDialog.isShowing()){
			asyncImageLoader = null;
			super.onBackPressed();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);	
		// Closes any progress dialog still open when the screen loses focus, such as after
		// starting the gallery.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
		
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		
		// A mismatch means the gallery changed the shared row; its list is adopted only when
		// non-empty, otherwise the current dataList is reused.
		if(position != ContentGalleryActivity.listRowPos){
			if(ContentGalleryActivity.dataList !=null && ContentGalleryActivity.dataList.size() > 0){
				dataList = ContentGalleryActivity.dataList;
			}
			
			titleViewadapter = new TitleViewListAdapter(getApplicationContext(), dataList);
			titleViewadapter.notifyDataSetChanged();
			customListView.setAdapter(titleViewadapter);
			// Rows below 2 leave the list at the top; for example listRowPos 6 selects list
			// position 4.
			if(ContentGalleryActivity.listRowPos >= 2)
				customListView.setSelection(ContentGalleryActivity.listRowPos/2+1);
			// Resetting both sides to 0 makes the next onResume match and skip the rebuild until
			// the gallery changes the row again.
			ContentGalleryActivity.listRowPos = 0;
			ContentGalleryActivity.dataList = null;
			position = 0;
		}
	}
	
	
	
	@Override
	public void init() {
		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {		

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the pull-to-refresh view informed of the first visible position on every
				// scroll.
				customListView.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts only when the footer, the last item, is visible, paging by scroll
				// is not hidden, the last page was not empty and no request is pending.
				if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && enableload) {
					if (!requesting) {
						
						TextView text = (TextView) view.findViewById(R.id.textView);
						text.setText("加载中....");
						
						// 当滚动停止时，加载更多数据
						final Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid",sectionid);
						msg.setData(data);
						
						addListDataHandeler.sendMessage(msg);
						// requesting is set after sendMessage, but the handler runs later on the
						// same main thread, so the flag is already set when the request is built.
						requesting = true;
					}
				} else if(!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && !enableload){
					TextView text = (TextView) view.findViewById(R.id.textView);
					text.setText("没有更多数据了");
				}
			}

		});
		// A pull always allows paging again, because a fresh first page may be followed by more.
		customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				enableload = true;
				String id = sectionid;
				final Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("sectionid", id);// 增加参数 sectionid
				data.putBoolean("reflush", true);
				msg.setData(data);
				// The handler reads sectionid from the field, so the "reflush" and "sectionid"
				// entries only travel in the bundle.
				updateListDataHandler.sendMessage(msg);
			}
		});
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
            @Override  
            public void onItemClick(AdapterView<?> arg0, final View view, int position, long arg3) {  
               	// The footer is the adapter's last item, one further down the list for the pull
               	// header. With 20 titles (10 rows), a click at position 12 loads the next page,
               	// and only while paging is still enabled.
               	if(position == titleViewadapter.getCount() && enableload){
               		// Shares the requesting flag with the scroll listener, so a click while a
               		// scroll-triggered load is pending does nothing.
               		if (requesting)
               			return;
               		requesting = true;
                	TextView text = (TextView) view.findViewById(R.id.textView);
    				text.setText("加载中....");
    				// The message is only sent from the background thread; the handler was created
    				// on the main thread, so the request is still built there.
    				new AsyncTask<Void, Void, Void>() {  
						@Override
						protected Void doInBackground(Void... params) {
		                	final Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("sectionid",sectionid);
							msg.setData(data);
							
							addListDataHandeler.sendMessage(msg);
							return null;
						}  
						@Override  
						protected void onPostExecute(Void result) {		
							 if (mProgressDialog != null && mProgressDialog.isShowing()) 
								  mProgressDialog.dismiss();
						}  
					}.execute((Void[])null);
              	}else if(!enableload && position == titleViewadapter.getCount()){
            		TextView text = (TextView) view.findViewById(R.id.textView);
    				text.setText("没有更多数据了");
            	}
            }  
        }); 
	}

	
	/**
	 * param[0] must be an Integer code and param[1] the result list or null; any code other than 1
	 * or 2 is ignored.
	 */
	@Override
	public void refresh(Object... param) {
		int operType = ((Integer) param[0]).intValue();
		Object obj = param[1];
		switch (operType) {
		// Full reload: onRefreshComplete runs first so the pull header is reset whatever the
		// result; null shows the network error toast, and an empty list turns paging off.
		case 1:
			customListView.onRefreshComplete();
			// 更新数据
			List<TitleListDto> list = (List<TitleListDto>) obj;
			if (list == null) {
				showInfoHandler.sendEmptyMessage(0);
			} else if (list.size() == 0) {
				enableload = false;
				// 没有更多数据
				showInfoHandler.sendEmptyMessage(1);

			} else {
				// Stored titles and contents for the section are removed before the new titles are
				// inserted, so the cache holds only this first page.
				dbservice.removeTitleList(sectionid);
				dbservice.removeContentList(sectionid);
				dbservice.insertTitleItem(list);
				titleViewadapter = new TitleViewListAdapter(getApplicationContext(), list);
				customListView.setAdapter(titleViewadapter);
				// The adapter and dataList both take the new list, so later pages append to it.
				dataList= list;
				if (list != null && list.size() > 0) {
					lastnum = String.valueOf(list.get(list.size() - 1).getId());
				}
			}
			break;
		case 2:
			// Cleared before any branch, so a failed or empty page still allows a new request,
			// though an empty one also turns enableload off.
			requesting = false;
			// 增加更多数据
			List<TitleListDto> moreList = (List<TitleListDto>) obj;
			if (moreList == null) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();	
				showInfoHandler.sendEmptyMessage(0);
			} else if (moreList.size() == 0) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
				    mProgressDialog.dismiss();
				enableload = false;
				// 没有更多数据
				showInfoHandler.sendEmptyMessage(1);
			} else {
				// The adapter pairs only the new page, so when the previous page had an odd count
				// its last row keeps one title and pairs never span pages.
				dataList.addAll(moreList);	
				titleViewadapter.addMoreData(moreList);
				// Moves the paging cursor to the last id of this page.
				lastnum =String.valueOf(moreList.get(moreList.size() - 1).getId());
			}
			if (mProgressDialog != null && mProgressDialog.isShowing())
			    mProgressDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the same two mask views that onCreate hides.
	 */
	public void hiddenmask(View OnClickMenu){
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike onBackPressed, this always goes back, even while the progress dialog is showing.
	 */
	public void onclickBack(View target) {
		if(super.isTaskRoot()){
			Intent it = new Intent(this,MainTabActivity.class);
			this.startActivity(it);	
		}
		super.onBackPressed();
	}
	
	public void onMyChannelClick(View target) {
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		// The new subscription is placed one past the current number of map items.
		int number = dbservice.selectMapItemNumber()+1;
		if(channelselect!=null){
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect
					.getType(), channelselect.getImgPic(), channelselect.getName(),
					channelselect.getUrl(),number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！", Toast.LENGTH_SHORT)
					.show();
		}else{
			// Without a channel row the raw extras are stored with an empty url.
			dbservice.insertMapItem(_sectionid,_type,_imagePic,_publicName,"",number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + _publicName + "'频道成功！", Toast.LENGTH_SHORT)
					.show();
		}
		
		Button addbtn = (Button) findViewById(R.id.add);
		addbtn.setVisibility(View.GONE);
	}
	
	/**
	 * Takes the banner's TitleListDto from the tag set in getView; a view without one does
	 * nothing.
	 */
	public void banneronclick(final View target){
		
		final TitleListDto dto = (TitleListDto) target.getTag();
		if (dto != null) {	
			if (this.mProgressDialog != null && !this.mProgressDialog.isShowing()) 
				mProgressDialog.show(); 
				new AsyncTask<Void, Void, Void>() {  
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Records an analytics event keyed by adchannelid and adcontentid
							// joined with "_".
							MobclickAgent.onEvent(PicTitleListActivity.this, "30enterinfoadbanner", dto.getAdchannelid()+"_"+dto.getAdcontentid());
							// adtype must be numeric; a parse failure or any other exception below
							// is caught and dropped, and onPostExecute still closes the dialog.
							switch (Integer.parseInt(dto.getAdtype())) {
							// 0: fetch a single article; only content that is non-null and not the
							// text "null" is stored, with next and previous ids set to "-1",
							// before the gallery opens without a list.
							case 0:
								Map<String, String> param = new HashMap<String, String>();
								param.put("typeid", dto.getAdchannelid());
								param.put("articleId", dto.getAdcontentid());
								param.put("imei", dbservice.getConfigItem("imei"));
								param.put("version", dbservice.getConfigItem("version"));
								param.put("client", dbservice.getConfigItem("client"));
								param.put("action", "content");
								Task task = new Task(Task.CONTENT, param);
								ContentDto contentdto = DataService.getContentData(task);
								if (contentdto != null && contentdto.getContent()!=null && !contentdto.getContent().equals("null")) {
									contentdto.setNextId("-1");
									contentdto.setPreId("-1");	
									dbservice.insertContent(contentdto);	
									Intent intent = new Intent(PicTitleListActivity.this,ContentGalleryActivity.class);
									intent.putExtra("sectionid",dto.getAdchannelid());
									intent.putExtra("id",dto.getAdcontentid());
									intent.putExtra("publicName",dto.getTitle());
									startActivity(intent);
								}
								else
								{
									showNodataInfoHandler.sendEmptyMessage(0);
								}
								break;
							//internet
							case 1:
								// 1: opens the channel's stored url; this and the other branches
								// that call finish replace this screen rather than stack on it.
								String channelId = dto.getAdchannelid();
								 ChannelDataDto channeldto=dbservice.getChannelItem(channelId);
								 
								Intent intent = new Intent(PicTitleListActivity.this,WebBrowserActivity.class);
								intent.putExtra("URL", channeldto.getUrl());
								intent.putExtra("sectionid",channeldto.getSectionId());
								intent.putExtra("publicName",channeldto.getName());
								startActivity(intent);
								finish();//结束当前的activity的生命周期
								break;	
							// 2, 3 and 4 each fetch the first 20 titles of the ad's channel, store
							// them, and open a simple, image or picture title list with them; a
							// null result shows the timeout toast instead.
							case 2:
								//列表
								Map<String, String> param1 = new HashMap<String, String>();
								param1.put("action", "list");
								param1.put("typeid", dto.getAdchannelid());
								param1.put("limit", "20");
								param1.put("imei", dbservice.getConfigItem("imei"));
								param1.put("version", dbservice.getConfigItem("version"));
								param1.put("client", dbservice.getConfigItem("client"));
								Task task1 = new Task(Task.Title_List, param1);
								List<TitleListDto> list = DataService.getTitleList(task1);
								if (list == null) {
									showNodataInfoHandler.sendEmptyMessage(0);
								} else {		
									dbservice.insertTitleItem(list);
									channeldto = dbservice.getChannelItem(dto.getAdchannelid());
									intent = new Intent(PicTitleListActivity.this,SimpleTitleListActivity.class);
									intent.putExtra("sectionid",channeldto.getSectionId());
									intent.putExtra("publicName",channeldto.getName());
									intent.putExtra("imagePic",channeldto.getImgPic());
									intent.putExtra("type",channeldto.getSectionType());
									intent.putExtra("dataList", (Serializable) list);
									startActivity(intent);	
									finish();//结束当前的activity的生命周期
								}
								break;
							case 3:
								//图文列表
								 Map<String, String> param11 = new HashMap<String, String>();
								param11.put("action", "list");
								param11.put("typeid", dto.getAdchannelid());
								param11.put("limit", "20");
								param11.put("imei", dbservice.getConfigItem("imei"));
								param11.put("version", dbservice.getConfigItem("version"));
								param11.put("client", dbservice.getConfigItem("client"));
								Task task11 = new Task(Task.Title_List, param11);
								List<TitleListDto> list11 = DataService.getTitleList(task11);
								if (list11 == null) {
									showNodataInfoHandler.sendEmptyMessage(0);
								} else {		
									dbservice.insertTitleItem(list11);
									ChannelDataDto channeldto2 = dbservice.getChannelItem(dto.getAdchannelid());
									intent = new Intent(PicTitleListActivity.this,ImageTitleListActivity.class);
									intent.putExtra("sectionid",channeldto2.getSectionId());
									intent.putExtra("publicName",channeldto2.getName());
									intent.putExtra("imagePic",channeldto2.getImgPic());
									intent.putExtra("type",channeldto2.getSectionType());
									intent.putExtra("dataList", (Serializable) list11);
									startActivity(intent);	
									finish();//结束当前的activity的生命周期
								}
								break;
							
							// 4 opens this same activity for the ad's channel with the fetched
							// list.
							case 4:
								//简单图片文章列表
								 Map<String, String> param4 = new HashMap<String, String>();
								param4.put("action", "list");
								param4.put("typeid", dto.getAdchannelid());
								param4.put("limit", "20");
								param4.put("imei", dbservice.getConfigItem("imei"));
								param4.put("version", dbservice.getConfigItem("version"));
								param4.put("client", dbservice.getConfigItem("client"));
								Task task4 = new Task(Task.Title_List, param4);
								List<TitleListDto> list4 = DataService.getTitleList(task4);
								if (list4 == null) {
									showNodataInfoHandler.sendEmptyMessage(0);
								} else {		
									dbservice.insertTitleItem(list4);
									channeldto = dbservice.getChannelItem(dto.getAdchannelid());
									intent = new Intent(PicTitleListActivity.this,PicTitleListActivity.class);
									intent.putExtra("sectionid",channeldto.getSectionId());
									intent.putExtra("publicName",channeldto.getName());
									intent.putExtra("imagePic",channeldto.getImgPic());
									intent.putExtra("type",channeldto.getSectionType());
									intent.putExtra("dataList", (Serializable) list4);
									startActivity(intent);	
									finish();//结束当前的activity的生命周期
								}
								break;
							
							case 5:
								//微博
								 String access_token = dbservice.getConfigItem("access_token");
								 // 5: the stored token is installed for Weibo and the timeline is
								 // fetched into WeiBoMessageActivity's static fields before it
								 // starts, since it reads them from there; an empty timeline shows
								 // the toast.
								 String expires_in =dbservice.getConfigItem("expires_in");
								 AccessToken accessToken = new AccessToken(access_token,CommonParam.weiboToken);
								 accessToken.setExpiresIn(expires_in);
								 Weibo.getInstance().setAccessToken(accessToken);
								 
								  WeiBoMessageActivity.sectionid = dto.getAdchannelid();
								  String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1, "", "","");
								  WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
								  if (WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() == 0) {
									 
										showNodataInfoHandler.sendEmptyMessage(0);
									} else {
											channeldto = dbservice.getChannelItem(dto.getAdchannelid());
											intent = new Intent(PicTitleListActivity.this,WeiBoMessageActivity.class);
	                  						intent.putExtra("sectionid",channeldto.getSectionId());
											intent.putExtra("publicName",channeldto.getName());
											intent.putExtra("imagePic",channeldto.getImgPic());
											intent.putExtra("type",channeldto.getSectionType());
											startActivity(intent);	
									}
								break;

							// 7 opens the forum list with fixed extras; 6 has no case and falls to
							// default like any unknown code.
							case 7:
								//论坛
								 intent = new Intent(PicTitleListActivity.this,ForumListActivity.class);
								intent.putExtra("selectTab", "3");
								intent.putExtra("publicName", "论坛");
								intent.putExtra("backMainTab", "2");
								startActivity(intent);
								break;
							// 8 opens the ad's own url, not a channel url.
							case 8:
								//活动广告的web页
								 intent = new Intent(PicTitleListActivity.this,WebBrowserActivity.class);
								intent.putExtra("URL",dto.getUrl());
								intent.putExtra("publicName",dto.getTitle());
								startActivity(intent);
								finish();//结束当前的activity的生命周期
								break;
							// 9 opens the channel category only when it has at least one channel;
							// otherwise nothing happens.
							case 9:
								//频道分类
								String channelTypeId=dto.getChannelTypeId();
                                List<ChannelDataDto> channelList=dbservice.getChannelListItemList(channelTypeId);
								if(channelList!=null && channelList.size()>0){
								Intent it = new Intent(PicTitleListActivity.this,ChannelMainActivity.class);
								it.putExtra("selectItem", channelTypeId);
								startActivity(it);
								finish();
								}
								break;
								
							// 10 also asks for content, and opens its screen even when the fetched
							// list is null.
							case 10:
								//列表
								Map<String, String> param10 = new HashMap<String, String>();
								param10.put("action", "list");
								param10.put("typeid", dto.getAdchannelid());
								param10.put("limit", "20");
								param10.put("imei", dbservice.getConfigItem("imei"));
								param10.put("version", dbservice.getConfigItem("version"));
								param10.put("client", dbservice.getConfigItem("client"));
								param10.put("content", "1");
								
								channeldto =dbservice.getChannelItem(dto.getAdchannelid());
								Task task10 = new Task(Task.Title_List, param10);
								List<TitleListDto> list10 = DataService.getTitleList(task10);
								Intent it = new Intent(PicTitleListActivity.this,QiushibaikeActivity.class);
							
									it.putExtra("sectionid",channeldto.getSectionId());
									it.putExtra("publicName",channeldto.getName());
									it.putExtra("imagePic",channeldto.getImgPic());
									it.putExtra("type",channeldto.getSectionType());
									it.putExtra("dataList", (Serializable) list10);
									startActivity(it);
								
									break;
							// 11 opens a web page with the ad's url and, unlike 8, keeps this
							// screen.
							case 11://违章查询
								 intent = new Intent(PicTitleListActivity.this,WebWeiZhangActivity.class);
								intent.putExtra("URL",dto.getUrl());
								intent.putExtra("publicName",dto.getTitle());
								startActivity(intent);
								break;
							default:
								
							}
					}
					catch(Exception e){
					}
	 				return null;
				}  
				@Override  
				protected void onPostExecute(Void result) {		
					if (mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}  
			}.execute((Void[])null);	
		}	
	}

	
	/**
	 * Must run before any click handler uses the dialog; onCreate calls it before init.
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so the back key closes the dialog itself.
		mProgressDialog.setCancelable(true);
	}
	
	
	
	
	/**
	 * Builds a next-page request from the current sectionid and lastnum fields when the message is
	 * handled; the message contents are not read.
	 */
	Handler addListDataHandeler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit","20");				
			// The lastArticleId entry is what separates this page request from the first-page
			// request below.
			param.put("lastArticleId", lastnum);		
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			Task task = new Task(Task.PICTITLE_TITLE_MORE_LIST, param);
			MainService.newTask(task);
		}
	};
	
	
	/**
	 * Requests the first 20 titles with no lastArticleId; the answer arrives through refresh code
	 * 1.
	 */
	Handler updateListDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle datas = msg.getData();
			boolean reflush = datas.getBoolean("reflush");
			String sectionid = PicTitleListActivity.this.sectionid;

			dbservice.selectTitleItem(sectionid, 10);
			Date nowDate = new Date();
			long nowdate = nowDate.getTime();
			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit", "20");
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			Task task = new Task(Task.PICTITLE_TITLE_LIST, param);
			MainService.newTask(task);
		}
	};
	
	/**
	 * Lays the titles out in pairs, with position 0 for the banner and the last position for the
	 * footer.
	 */
	public class TitleViewListAdapter extends BaseAdapter {
	
		 /**
		  * One entry per row; each holds up to two titles.
		  */
		 private List<TitleDataCommon> alls = new ArrayList<TitleDataCommon>();
		 /**
		  * The banner item; set to null when the first title is an ordinary one or when the close
		  * button is tapped.
		  */
		 private TitleListDto titleListDto=new TitleListDto();
		 private  Context context;
	     private LayoutInflater inflater;
	     /**
	      * A null list leaves alls empty, so only the header and footer positions remain.
	      */
	     public TitleViewListAdapter(Context con, List<TitleListDto> list) {
			if (list != null) {
			alls = getTitleDataCommonList(list);
			titleListDto=getTitleListDto(list);
			}
			context = con;
			// Inflates through the activity, while context holds the Context given by the caller.
			inflater = PicTitleListActivity.this.getLayoutInflater();
		}

		@Override
		public int getCount() {
			// Two extra slots: position 0 shows the banner or an empty view, the last position
			// shows the "more" item, and the positions in between show alls.get(position - 1).
			// With 3 rows the count is 5, position 0 is the header and position 4 is the footer.
			return alls.size()+2;
		}
		@Override
		public Object getItem(int position) {
			// The header and footer positions fall outside alls, so the lookup throws and null is
			// returned; with 3 rows, position 4 reads index 3 and gives null.
			Object o = null;
			try {
				o = alls.get(position - 1);
			} catch (Exception e) {
			}
			return o;
		}
		/**
		 * Row ids are offset by one for the header, so position 0 gives -1.
		 */
		@Override
		public long getItemId(int position) {
			// 列表头部的一项
			return (position-1);
		}
		/**
		 * Only the new page is paired, then appended after the existing rows.
		 */
		public void addMoreData(List<TitleListDto> moreStatus) {
			//更多数据二次添加
			alls.addAll(getTitleDataCommonList(moreStatus));
			// Redraws the list so the new rows appear below the current ones.
			this.notifyDataSetChanged();
			System.gc();
		}
		
		/**
		 * convertView is never reused, so each call inflates a fresh view and builds a new
		 * ViewHolder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View statusView;
			//对banner item的处理
			if(titleListDto!=null && position == 0){
				// Tapping the close image clears the banner, and the redraw then shows position 0
				// as an empty view.
				statusView = inflater.inflate(R.layout.adbannner, null);
				ImageView imageview = (ImageView) statusView.findViewById(R.id.adbannerbg);
				ImageView bannerclose = (ImageView) statusView.findViewById(R.id.bannerclose);
				bannerclose.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						titleListDto=null;
						notifyDataSetChanged();
					}
				});
				// A cached drawable is returned at once; otherwise the callback sets the image
				// when loading finishes.
				Drawable cachedImage = asyncImageLoader.loadDrawable(titleListDto.getPic(),imageview, new AsyncImageLoader.ImageCallback() {				
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null)
							imageView.setImageDrawable(imageDrawable);
					}
				},context,dateTime);
				if (cachedImage != null)
					imageview.setImageDrawable(cachedImage);
				// The tag is what banneronclick reads to decide where the banner leads.
				imageview.setTag(titleListDto);

				//对第一个item什么内容都不展示
			}else if (position==0){
				// With no banner, position 0 still takes a slot as an empty view so row indexes
				// stay position - 1.
				statusView= new View(context);

				//对尾部点击显示更多item
			}else if (position==(getCount()-1)&&getCount()!=1)
			{
				// The footer's textView is the one the scroll and click listeners rewrite to show
				// loading or no-more text.
				statusView = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
				TextView text = (TextView) statusView.findViewById(R.id.textView);
				text.setText("显示下10条");

			}else{
				// Any exception while filling a row is caught, so a bad row is left with whatever
				// the layout shows.
				statusView = inflater.inflate(R.layout.pic_title_listitem, null);
				ViewHolder viewCache = new ViewHolder(statusView);
				statusView.setTag(viewCache);	

				ImageView itemPortrait1 = viewCache.getItemPortrait1();
				ImageView itemPortrait2 = viewCache.getItemPortrait2();

				TextView tvTitle1 = viewCache.getTvTitle1();
				TextView tvTitle2 = viewCache.getTvTitle2();

				try {
					TitleListDto dto1 = alls.get(position-1).getDto1();
					if (dto1 != null) {	
						if (isShowPic)
							imageDownloader.download(dto1.getPic(), itemPortrait1);
						// Titles are shortened with StringUtil.subString before display.
						tvTitle1.setText(StringUtil.subString(dto1.getTitle(),8,"..."));
						// Tagging the image with its title lets a click handler that reads the
						// view's tag, as enterchannel does, get this item.
						itemPortrait1.setTag(dto1);
					}

					TitleListDto dto2 = alls.get(position-1).getDto2();
					if (dto2 != null) {
						if (isShowPic)
						{
							imageDownloader.download(dto2.getPic(), itemPortrait2);
						}
						tvTitle2.setText(StringUtil.subString(dto2.getTitle(),8,"..."));
						itemPortrait2.setTag(dto2);
					}
				} catch (Exception e) { }

			}
			return statusView;
		}
		/**
		 * Walks the list and pairs titles: only an item with adtype "-1" starts a row, and it
		 * takes whatever item follows as its second title.
		 */
		public List getTitleDataCommonList(List<TitleListDto> list){
			List returnList = new ArrayList();
			for(int i = 0,totalSize=list.size();i<totalSize;i++){
				// For example [A, B, C] gives (A, B) and (C, null); [Ad, A, B] skips Ad and gives
				// (A, B); [A, Ad, B] gives (A, Ad) and (B, null).
				TitleDataCommon datacommon=new TitleDataCommon();
				if(list.get(i).getAdtype().equals("-1"))
				datacommon.setDto1(list.get(i));
				else
					continue;
				// An item that starts a row as the last element has no partner, so its second slot
				// is null.
				if(i+1!=totalSize)
					datacommon.setDto2(list.get(i+1));
				else
					datacommon.setDto2(null);
				// Skips the item just used as the second title; the loop's own increment then
				// moves to the next unpaired one.
				i++;
				returnList.add(datacommon);
			}
			return returnList;
			
		}
		/**
		 * The first item is used as the banner only when its adtype is not "-1". An empty list
		 * gives no banner.
		 */
		public TitleListDto getTitleListDto(List<TitleListDto> list){   
			if(!list.isEmpty() && !list.get(0).getAdtype().equals("-1"))
				return list.get(0);
			else
				return null;
		}
	}

	
	/**
	 * Caches the four child views of a row so each is found only once per view.
	 */
	public class ViewHolder {
		public ImageView vw_ItemPortrait1;
		public ImageView vw_ItemPortrait2;

		public TextView tvTitle1;
		public TextView tvTitle2;

		private View baseView;

		/**
		 * Lookups are deferred until a getter is first called.
		 */
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}
		public ImageView getItemPortrait1() {
			if (vw_ItemPortrait1 == null) {
				vw_ItemPortrait1 = (ImageView) baseView.findViewById(R.id.vw_ItemPortrait1);
			}
			return vw_ItemPortrait1;
		}
		public ImageView getItemPortrait2() {
			if (vw_ItemPortrait2 == null) {
				vw_ItemPortrait2 = (ImageView) baseView.findViewById(R.id.vw_ItemPortrait2);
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

	/**
	 * Code 0 shows the network error toast and code 1 the no-more-data toast; other codes show
	 * nothing.
	 */
	Handler showInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "网络异常，无法获得数据",Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多的数据了~",Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Every message shows the timeout toast; banneronclick sends to it from a background thread so
	 * the toast is shown on the main thread.
	 */
	private final Handler showNodataInfoHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            Toast.makeText(PicTitleListActivity.this, 
                    "请求超时 网络不给力哦",
                    Toast.LENGTH_SHORT).show();
        }
    };
	
}
