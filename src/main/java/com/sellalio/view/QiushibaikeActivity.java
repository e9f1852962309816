/*
 * Shows a channel's list of text or picture items, loads further pages when the list is scrolled
 * to its end or the footer is tapped, refreshes on pull, and opens an item, a banner's target or a
 * share target when tapped. List requests are built in two Handlers and queued with
 * MainService.newTask. refresh receives a finished load with an operation code and either replaces
 * the rows, storing them in DBService, or appends them through QiushibaikeAdapter. dataList, the
 * adapter's list and lastnum must stay in step, since lastnum is the paging cursor sent with the
 * next request. Static fields of ContentGalleryActivity carry the opened row and list between this
 * screen and the gallery, and onResume rebuilds the list from them. WeChat shares set flags that
 * onResume turns into credit requests through SendCredits and sendCreditsHandler.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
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
import com.sellalio.adapter.MyChannelCommonAdapter;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.view.wxapi.WXEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class QiushibaikeActivity extends Activity implements IBaseActivity  {
	/**
	 * Operation code in refresh's first argument: the loaded list replaces the current rows.
	 */
	public final static int REFRESH_DATA=1;
	/**
	 * Operation code in refresh's first argument: the loaded list is appended as the next page.
	 */
	public final static int ADDMORE_DATA=2;
	private DBService dbservice=null;
	/**
	 * When true, reaching the end of the list by scrolling no longer loads more. onCreate sets it
	 * only off Wi-Fi and only when the stored config item is "1".
	 */
	private boolean hiddienWIFIMoreData=false;
	private int channelType=0;
    /**
     * Items currently listed. After onCreate, a full refresh or a rebuild in onResume it is the
     * same List object the adapter holds, so addMoreData and closing a banner change it too.
     */
    public List dataList = new ArrayList();
	private PullToRefreshListView customListView;
	private QiushibaikeAdapter titleViewadapter=null;
	/**
	 * Blocks a second load-more request while one is queued; set when a request is sent and
	 * cleared only in refresh's ADDMORE_DATA branch.
	 */
	private boolean requesting=false;
	private String sectionid="";
	/**
	 * Becomes false once a load returns an empty list, which stops paging until a pull-to-refresh
	 * sets it back to true.
	 */
	private boolean enableload=true;
	private Dialog mProgressDialog;
	List<DataTypeDto> channelPopwindowlist;
	/**
	 * List position of the last opened item; onResume compares it with
	 * ContentGalleryActivity.listRowPos to decide whether to rebuild the list.
	 */
	private int position=0;
	/**
	 * Id of the last listed item, sent as lastarticleid with the next page request; stays empty
	 * until a non-empty list is known.
	 */
	private String lastnum="";
	private String _sectionid;
	private String _publicName;
	private String _imagePic;
	private String _type;
	private boolean isHiddenPic = false;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Set only when sendReq accepts a WeChat chat share; onResume turns it into a credit request
	 * and clears it.
	 */
	private boolean issendweixin=false;
	/**
	 * Set only when sendReq accepts a WeChat timeline share; onResume turns it into a credit
	 * request and clears it.
	 */
	private boolean issendweixinfriend=false;
	private Bundle bundle;
	private IWXAPI api;
	private MyChannelCommonAdapter mycommonadapter;
	private ImageView maskimg;
	/**
	 * Item picked for sharing by xiaohuaforward, read later by the dialog callbacks and both share
	 * methods. Being static, it is shared by every instance of this activity.
	 */
	private static TitleListDto current_contentDto;
	/**
	 * Runs on the main thread and shows the result of SendCredits: a custom centred toast with the
	 * rule name and any nonzero gains in extcredits2 and extcredits4, or, when no credit was
	 * updated, a short comment-success toast for type 0.
	 */
	Handler sendCreditsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		 CreditsDto dto = (CreditsDto) msg.obj;	
		 if(dto.getErrorid()  == 1 && dto.isUpdatecredit()){
			 String infoDesc = dto.getRulename() + "成功";
		 
			 // Both amounts must be numeric strings, as Integer.parseInt throws otherwise. A zero
			 // is left out, e.g. extcredits2 "5" and extcredits4 "0" add only the first gain to
			 // the message.
			 if (Integer.parseInt(dto.getExtcredits2()) != 0) { //津币
				 infoDesc += ( "  津币增加   +" + dto.getExtcredits2());
			 }
			 if (Integer.parseInt(dto.getExtcredits4()) != 0) { //成长值
				 infoDesc += ( "  成长增加   +" + dto.getExtcredits4());
			 }
			 	 

			
			View layout=getLayoutInflater().inflate(R.layout.credit_toast, null);
			Toast toast=new Toast(getApplicationContext());
			toast.setView(layout);
	
			TextView tv = (TextView)layout.findViewById(R.id.TextViewInfo);
			tv.setText(infoDesc);
			toast.setGravity(Gravity.CENTER_HORIZONTAL,0, 0);
			toast.show();
		 }
		 else if(dto.getType() == 0){
			Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
		 }
		}
	};
	
    /**
     * Reads the channel extras, decides paging and mask behaviour from connectivity and stored
     * config, builds the adapter over the passed dataList and wires the list listeners. The
     * no-title request comes before setContentView, as window features must be requested before
     * content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.qiushibaikelistview);        
        MainService.addActivity(this);
        
        // The WeChat API object is created and registered with the same app id here, before any
        // share method can use it.
        api = WXAPIFactory.createWXAPI(this, CommonParam.weixinAPP_ID, false);
        bundle = getIntent().getExtras();
        //微信分享
        api.registerApp(CommonParam.weixinAPP_ID);
        
        _sectionid = getIntent().getStringExtra("sectionid");
        _publicName = getIntent().getStringExtra("publicName");
        _imagePic = getIntent().getStringExtra("imagePic");
        _type = getIntent().getStringExtra("type");
        
        boolean isHiddenAdd = false;
        String hiddenadd = getIntent().getStringExtra("hiddenadd");
        // Only a case-insensitive "true" hides the subscribe button and the mask; a missing extra
        // leaves them to the subscription check below.
        if(hiddenadd != null && hiddenadd.toLowerCase().equals("true"))isHiddenAdd = true;
        dbservice = new DBService(this);
        asyncImageLoader = new AsyncImageLoader();
        DisplayMetrics dm = new DisplayMetrics(); 
        dm=getResources().getDisplayMetrics();
        maskimg = (ImageView) findViewById(R.id.maskimg);
        
        // May be null when the extra is absent; the adapter then reports zero rows.
        dataList = (List)this.getIntent().getSerializableExtra("dataList");
        isHiddenPic = NetUtil.isHiddenPic(QiushibaikeActivity.this, dbservice);
		if(NetUtil.checkNet(this) && !NetUtil.isWIFI(this)){
				String curchannelid = getIntent().getStringExtra("sectionid");
				Date nextDate = new Date();
				long currentTimeMillis = nextDate.getTime();
				Long configration = (Long) AppConfig.getConfigration(QiushibaikeActivity.this, "lastOffdownloadTime");
		}	
		// Off Wi-Fi the stored switch decides whether scroll paging is disabled. The item is
		// created as "0" the first time, so paging stays on by default; on Wi-Fi it is always on.
		if(!NetUtil.isWIFI(this)){
			String state =  dbservice.getConfigItem("hiddienWIFIMoreData");
			if(state == null ){
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state="0";
			}
			
			if(state!=null && state.equals("1"))
				hiddienWIFIMoreData=true;
			else
				hiddienWIFIMoreData=false;
		}
		else{
			hiddienWIFIMoreData=false;
		}
			
       
        sectionid = getIntent().getStringExtra("sectionid");
        channelType=dbservice.getChannelTypeBySectionid(sectionid);
        TextView titleView = (TextView)findViewById(R.id.tvItemTitle);
        if (_publicName != null)
        		titleView.setText(_publicName);
		
        //初始化弹出窗   
        initPopupWindow();
        // Seeds the paging cursor from the last passed item, e.g. items with ids 10, 9 and 8 give
        // lastnum "8".
        if(dataList!=null && dataList.size()>0)
        	lastnum=String.valueOf(((TitleListDto)dataList.get(dataList.size()-1)).getId());
        customListView = (PullToRefreshListView)findViewById(R.id.listView);
        PullToRefreshListView.onInterceptTouchEvent=true;
        titleViewadapter = new QiushibaikeAdapter(this, dataList);
		customListView.setAdapter(titleViewadapter);

		// For a channel not yet subscribed the add button is shown. The mask stays as laid out
		// only on the first such visit, when mask_channel is missing or empty and is then stored
		// as "true"; every other case hides it.
		if (!isHiddenAdd) {
			boolean hasItem = dbservice.hasMapItem(sectionid);
			if (!hasItem) {
				Button addbutton = (Button) findViewById(R.id.add);
				addbutton.setVisibility(View.VISIBLE);
			}
			if (!hasItem && (dbservice.getConfigItem("mask_channel") == null || dbservice.getConfigItem("mask_channel").equals(""))) {
				dbservice.addConfigItem("mask_channel", "true");
			}
			else {
				findViewById(R.id.masklayout).setVisibility(View.GONE);
				maskimg.setVisibility(View.GONE);
			}
		}
		else {
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		
        init();
        // Resetting the gallery's shared statics leaves listRowPos equal to position (both 0), so
        // the first onResume does not rebuild the list.
        ContentGalleryActivity.dataList=null;
        ContentGalleryActivity.listRowPos=0;
        
    }
    
	/**
	 * 捕获back键  退回主activity
	 */
	public void onBackPressed() {		
		// When this screen is the task's root, the main tab screen is started before this one
		// leaves.
		if(super.isTaskRoot()){
			Intent it = new Intent(this,MainTabActivity.class);
			startActivity(it);
		}	
		// Leaving only happens when the dialog exists and is not showing; while the progress
		// dialog is up, back does nothing here.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    // A progress dialog still showing is dismissed when the screen pauses.
	    if(mProgressDialog!=null&&mProgressDialog.isShowing())
    		mProgressDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
	 super.onResume();
	 MobclickAgent.onResume(this);
	 if(mProgressDialog!=null&&mProgressDialog.isShowing())
 		mProgressDialog.dismiss();
     // A listRowPos different from position means it was changed after an item was opened. The
     // list is then taken from ContentGalleryActivity.dataList when that has items, set on a new
     // adapter, scrolled to that row when it is 4 or more, and both sides are reset to 0 so this
     // runs once per return.
     if(position != ContentGalleryActivity.listRowPos) {	
    	 if(ContentGalleryActivity.dataList!=null&&ContentGalleryActivity.dataList.size() != 0)
    		 dataList=ContentGalleryActivity.dataList;
    	 titleViewadapter = new QiushibaikeAdapter(getApplicationContext(),dataList);
    	 titleViewadapter.notifyDataSetChanged();
    	 customListView.setAdapter(titleViewadapter); 
     	 if(ContentGalleryActivity.listRowPos >= 4)
     		customListView.setSelection(ContentGalleryActivity.listRowPos);
    	 position = 0;
    	 ContentGalleryActivity.listRowPos = 0;
    	 ContentGalleryActivity.dataList=null;
     }
     // Type 2 follows a chat share and type 3 a timeline share, each only when
     // WXEntryActivity.isOperSucess is set. Both flags are cleared either way, so a later resume
     // does not send credits again.
     if (issendweixin && WXEntryActivity.isOperSucess) {
    	 this.SendCredits(2);
     }
     if (issendweixinfriend && WXEntryActivity.isOperSucess) {
    	 this.SendCredits(3);
     }
     issendweixin = false;
     issendweixinfriend = false;
     
	 
	}
	//初始化资源和界面
	public void init(){
		// onCreate calls this last, after customListView and the adapter are set, since the
		// listeners use both.
		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			customListView.firstItemIndex = firstVisibleItem;	
		}

		//滚动状态改变时执行，滑到底部时加载更多
		public void onScrollStateChanged(AbsListView view,int scrollState) {
			if(!hiddienWIFIMoreData){
			// At the last row with paging on, a load-more message goes to addListDataHandeler and
			// requesting is raised, so further scroll events send nothing until refresh clears it.
			if(view.getLastVisiblePosition() == view.getCount() - 1 && enableload) {		
				if(!requesting){
					TextView loadText = (TextView)view.findViewById(R.id.textView);
					loadText.setText("加载中....");
					Message msg=new Message();
			        Bundle data=new Bundle();
			        data.putString("sectionid", sectionid);
			        msg.setData(data);
			        addListDataHandeler.sendMessage(msg);
					requesting=true;
				}
			}
			else if(view.getLastVisiblePosition() == view.getCount() - 1 && !enableload) {		
				TextView loadText = (TextView)view.findViewById(R.id.textView);
				loadText.setText("没有更多数据了");
			}
			}
		}
		});
		//下拉刷新
		customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Pull-to-refresh turns paging back on and asks for the first page again; refresh
			// closes the pull indicator when the result arrives.
			public void onRefresh() {
				enableload = true;
			 	Message msg=new Message();
		        Bundle data=new Bundle();
		        data.putString("sectionid", sectionid);
		        data.putBoolean("reflush", true);
		        msg.setData(data);
				updateListDataHandler.sendMessage(msg);
			}
		});

		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {	
			// After subtracting one, a position equal to dataList.size() is the adapter's footer
			// index, so this tap loads the next page as scrolling to the end does; requesting
			// ignores repeated taps.
			if((position-1) == dataList.size()){
				if(requesting) return;
				requesting=true;
				TextView loadText = (TextView)view.findViewById(R.id.textView);
				loadText.setText("加载中....");
				// The background task only posts to addListDataHandeler, whose handleMessage still
				// runs on the main thread where the handler was created.
				new AsyncTask<Void, Void, Void>() { 
					  @Override 
					  protected Void doInBackground(Void... params) { 
						    Message msg=new Message();
					        Bundle data=new Bundle();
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
				}.execute(new Void[] {null});
			}
			else if( (position - 2 )== dataList.size() && !enableload) {		
				TextView loadText = (TextView)view.findViewById(R.id.textView);
				loadText.setText("没有更多数据了");
			}
			else{
				// AsyncTask.execute throws RejectedExecutionException when its executor cannot
				// take the task; the tap is then ignored.
				try{
					onItemClickByTitleView(parent, view, position, id);
				}
				catch(RejectedExecutionException e){
				    //任务被拒绝时忽略
				}
			}
		}
		});
	}
	/**
	 * Applies a finished list load: param[0] is REFRESH_DATA or ADDMORE_DATA and param[1] the
	 * list. A null list shows the network-error toast, an empty one turns paging off and shows the
	 * no-more-data toast, and a non-empty one replaces or extends the rows and moves lastnum to
	 * its last id. The picture setting is read again first so new rows follow it.
	 */
	public void refresh(Object... param) {
		isHiddenPic = NetUtil.isHiddenPic(QiushibaikeActivity.this, dbservice);
		Integer operType = (Integer)param[0];
       	Object obj = param[1];  
       	switch(operType){
       	case REFRESH_DATA:
       		// The pull indicator is closed for every REFRESH_DATA outcome, failures included.
       		customListView.onRefreshComplete();
       		List list = (List)obj;
       		if(list == null){
       			showInfoHandler.sendEmptyMessage(0);
       		}else if(list.size()== 0){	
       			enableload = false;					
       			showInfoHandler.sendEmptyMessage(1);
       		}else{	        
       			dbservice.removeTitleList(sectionid);
       			dbservice.removeContentList(sectionid);
       			dbservice.insertTitleItem(list);
       			// A new adapter over list makes dataList and the adapter share one List object
       			// again.
       			titleViewadapter = new QiushibaikeAdapter(getApplicationContext(), list);
       			customListView.setAdapter(titleViewadapter);	
       			dataList=list;
       			if(list!=null&&list.size()>0)
       				lastnum=String.valueOf(((TitleListDto)list.get(list.size()-1)).getId());
       		}
       		break;
       	case ADDMORE_DATA:
       		// Clearing requesting here, for every outcome, lets the next scroll or footer tap
       		// request again.
       		requesting=false;
       		
       		List<TitleListDto> list1 = (List)obj;
       		if(list1 == null){
       			if(mProgressDialog != null && mProgressDialog.isShowing())
       				mProgressDialog.dismiss();
       			showInfoHandler.sendEmptyMessage(0);
       		}
       		else if(list1.size()==0){
       			if(mProgressDialog != null && mProgressDialog.isShowing())
      				mProgressDialog.dismiss();
       			enableload=false;
       			showInfoHandler.sendEmptyMessage(1);
       		}
       		else{
       			// addMoreData appends to the adapter's list, the same object as dataList, then
       			// lastnum moves to the last new id, e.g. a page ending with id 42 gives "42".
       			titleViewadapter.addMoreData(list1);
       			lastnum=String.valueOf(list1.get(list1.size()-1).getId());
       		}
       		if(mProgressDialog != null && mProgressDialog.isShowing())
   				mProgressDialog.dismiss();
       				
       			break;
       	}
	}
	
	//隐藏遮罩
	public void hiddenmask(View OnClickMenu){
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}
	
	   //	响应后退事件
	public void onclickBack(View target){
		// Unlike onBackPressed, this always calls super.onBackPressed, whatever the progress
		// dialog's state.
		if(super.isTaskRoot()){
			Intent it = new Intent(this,MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
    }
	
	//微博点击查看大图
    public void showweiboImage(View target){
    	  // The tag holds an image URL as a String, as getView sets on item pictures; with one
    	  // image the viewer opens at index 0.
    	  String image = (String)target.getTag();
    	  if(image != null){
    		  String[] images = {image};
    		  setImgSrc(image, images);
    	  }
    }
    
	/**
	 * Opens ImageViewShow with the image array and the index of image in it, showing the progress
	 * dialog until the background task finishes.
	 */
	public void setImgSrc(final String image, final String[] images){
		if(mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
			new AsyncTask<Void, Void, Void>() { 
				  @Override 
				  protected Void doInBackground(Void... params) { 
					  	String[] valid_images = images;
						int id = getImgId(image,valid_images);
						Intent intent=new Intent(QiushibaikeActivity.this,ImageViewShow.class); 
						Bundle bundle =new Bundle(); 
						bundle.putInt("id", id);
						bundle.putStringArray("imgSrc", valid_images);
						intent.putExtras(bundle); 
						 
						startActivity(intent);
					  return null; 
				  } 
				  @Override 
				  protected void onPostExecute(Void result) { 
					  // 在这里执行不费时操作，doInBackground执行完毕后，自动调用
					    if(mProgressDialog != null && mProgressDialog.isShowing())
		    				mProgressDialog.dismiss();
				  } 
			}.execute(new Void[] {null});;
	}
	  /**
	   * Returns the index of the first entry equal to image ignoring case, or 0 when none matches,
	   * e.g. "A.jpg" in {"b.jpg", "a.JPG"} gives 1.
	   */
	  public int getImgId(String image, String[] valid_images)
		{
			for (int j=0; j<valid_images.length; j++)
			{
				if (image.equalsIgnoreCase(valid_images[j]))
				{
					return j;
				}
			}
			return 0;
		}
	  //点击分享事件
	  public void xiaohuaforward(View target){
	    	// The share button's tag holds its row's TitleListDto, set in getView; it is kept in
	    	// the static field because the dialog and the background share tasks read it later.
	    	current_contentDto = (TitleListDto)target.getTag();
	    	// Choice index 0 opens the Weibo post screen with the item text, 1 shares through
	    	// UMSnsService, 2 shares to the WeChat timeline and 3 to a WeChat chat; each logs its
	    	// own analytics event.
	    	final CharSequence[] items = {"分享到新浪微博","分享到腾讯微博","分享到微信朋友圈","推荐给微信好友"};
	    	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which){
    		  switch (which){
		        case 0: {
		            dialog.cancel();
		    		Intent intent=new Intent(QiushibaikeActivity.this,WeiBoMessagePostActivity.class);
		    		intent.putExtra("context", current_contentDto.getContent());
		    		intent.putExtra("type", "ContentGallery");
		    		MobclickAgent.onEvent(QiushibaikeActivity.this, "33sharesina");
		    		startActivity(intent);
		    		dialog.cancel();	
		    		break;
		    	}
            	case 1: {
            		dialog.cancel();
            		MobclickAgent.onEvent(QiushibaikeActivity.this, "33sharetenc");
            		UMSnsService.shareToTenc(QiushibaikeActivity.this, current_contentDto.getContent(), null);	
            		break;
		    	}
            	case 2: {
            		dialog.cancel();
            		
        			MobclickAgent.onEvent(QiushibaikeActivity.this, "33sharewxfriend");
        			
            		//分享网页到微信朋友圈
            		if(mProgressDialog != null && !mProgressDialog.isShowing())
        				mProgressDialog.show();
        				// The WeChat share downloads the thumbnail, so it runs off the main thread
        				// while the progress dialog shows.
        				new AsyncTask<Void, Void, Void>() { 
        					  @Override 
        					  protected Void doInBackground(Void... params) { 
        						shareweixinfriends();
        					    return null; 
        					  } 
        					  @Override 
        					  protected void onPostExecute(Void result) { 
        						   if(mProgressDialog != null && mProgressDialog.isShowing())
				    					mProgressDialog.dismiss();
        					  } 
        				}.execute(new Void[] {null});;
            		break;
            	}
            	case 3: {
            		dialog.cancel();
            		MobclickAgent.onEvent(QiushibaikeActivity.this, "33sharewx");
            		//分享网页给微信好友
            		if(mProgressDialog != null && !mProgressDialog.isShowing())
        				mProgressDialog.show();
        				new AsyncTask<Void, Void, Void>() { 
        					  @Override 
        					  protected Void doInBackground(Void... params) { 
        						shareweixin();
        					    return null; 
        					  } 
        					  @Override 
        					  protected void onPostExecute(Void result) { 
        						   if(mProgressDialog != null && mProgressDialog.isShowing())
				    					mProgressDialog.dismiss();
        					  } 
        				}.execute(new Void[] {null});;
            		break;
            	}
		    }
		}};
		new AlertDialog.Builder(this)
		.setTitle("分享")
		.setItems(items, onselect )
		.create()
		.show();
	}
	  
	  
		/**
		 * Asks ForumService for a credit award in the background and hands the result to
		 * sendCreditsHandler with the type set on it. Type 1 sends the comment action, 2 the
		 * WeChat chat share and 3 the timeline share; any other type sends no action. Nothing is
		 * sent when no uid is stored.
		 */
		public void SendCredits(final int type){
			 new AsyncTask<Void, Void, Void>() { 
				  @Override 
				  protected Void doInBackground(Void... params) { 				 
						 if(dbservice.getConfigItem("uid") != null){
							Map dataMap = new HashMap();
							if(type == 1){
								dataMap.put("action", "newscomment");
							}else if(type ==2){
								dataMap.put("action", "shareweixin");
							}else if(type == 3){
								dataMap.put("action", "sharefriend");
							}	
				            dataMap.put("uid", dbservice.getConfigItem("uid"));
				            dataMap.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this.getApplicationContext(), dbservice));
				            CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
				            Message msg = new Message();
				            // sendCreditsHandler reads this type to choose its fallback message.
				            dto.setType(type);
				            msg.obj = dto;
				            sendCreditsHandler.sendMessage(msg);
						 }
				    return null; 
				  } 
				  @Override 
				  protected void onPostExecute(Void result) { 						   
					  
				  } 
			}.execute(new Void[] {null});						    
		}
	 
	  
	  /**
	   * Sends the current item to a WeChat chat as a web page whose link carries the item's type
	   * id and id, with a title from getShareTitle and a thumbnail. Runs on a background thread; a
	   * false sendReq result posts the upgrade toast through showWeixinMessage.
	   */
	  public void shareweixin(){
		  api.handleIntent(getIntent(), weixinHandler);
		  int contentLen = current_contentDto.getContent().length();
		  
			//分享微信会话消息
		  	WXWebpageObject textObj = new WXWebpageObject();
		  	textObj.webpageUrl = "http://share.example/android_3.1.php"+"?"+"cid="+current_contentDto.getTypeid()+"&aid="+current_contentDto.getId()+"&location=weixin";
		  	WXMediaMessage msg = new WXMediaMessage();
		    msg.mediaObject = textObj;
		    msg.title = getShareTitle();
		    msg.description = "这篇文章不错，分享给你看看，点击查看";
		    Resources res = this.getResources();	    
		    Bitmap shareWeixinBitmap = null;
		    // The item's picture becomes the thumbnail only when it is set and not "null"; any
		    // failure fetching or casting it leaves the bitmap null, so the bundled icon is used
		    // instead.
		    try {
		    	if(current_contentDto != null){
	        		if(current_contentDto.getPic()!=null&&!current_contentDto.getPic().equals("")&&!current_contentDto.getPic().toLowerCase().equals("null")){
						Drawable drawable = ImageUtil.getDrawableFromUrl(current_contentDto.getPic());	
						BitmapDrawable  bd = (BitmapDrawable) drawable;  
						shareWeixinBitmap = bd.getBitmap();
	        		}
	        	}
		    } catch (Exception e) {
			}    	    
	        if(shareWeixinBitmap == null){
	        	shareWeixinBitmap = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
	        } 

		    msg.setThumbImage(shareWeixinBitmap);
		    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("html");
		    req.message = msg;
		    boolean issucess = api.sendReq(req);
		    // Only an accepted request sets issendweixin, so onResume awards credits only for
		    // shares that sendReq took.
		    if(issucess){
		    	issendweixin = true;
		    }
		    else{
		    	showWeixinMessage.sendEmptyMessage(0);
		    }
	  }
	  
	  /**
	   * Builds the same web page message as shareweixin but posts it to the timeline and, on
	   * success, sets issendweixinfriend; it does not call handleIntent.
	   */
	  public void shareweixinfriends(){
		  int contentLen = current_contentDto.getContent().length();
		  
				//	分享微信朋友圈消息
			  	WXWebpageObject textObj = new WXWebpageObject();
			  	textObj.webpageUrl  = "http://share.example/android_3.1.php"+"?"+"cid="+current_contentDto.getTypeid()+"&aid="+current_contentDto.getId()+"&location=weixin";
			  	WXMediaMessage msg = new WXMediaMessage();
			    msg.mediaObject = textObj;
			    msg.title = getShareTitle();
			    msg.description = "这篇文章不错，分享给你看看，点击查看";
			    Resources res = this.getResources();      
 
			    Bitmap shareWeixinBitmap = null;
			    // As in shareweixin, a missing picture or any failure loading it falls back to the
			    // bundled icon.
			    try {
			    	if(current_contentDto != null){
		        		if(current_contentDto.getPic()!=null&&!current_contentDto.getPic().equals("")&&!current_contentDto.getPic().toLowerCase().equals("null")){
							Drawable drawable = ImageUtil.getDrawableFromUrl(current_contentDto.getPic());	
							BitmapDrawable  bd = (BitmapDrawable) drawable;  
							shareWeixinBitmap = bd.getBitmap();
		        		}
		        	}
			    } catch (Exception e) {
				}      	    
		        if(shareWeixinBitmap == null){
		        	shareWeixinBitmap = BitmapFactory.decodeResource(res, R.drawable.weixinicon);
		        }  

			    msg.setThumbImage(shareWeixinBitmap);
			    SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("html");
			    req.message = msg;
			    // WXSceneTimeline sends this to the timeline; shareweixin leaves the scene unset.
			    req.scene = SendMessageToWX.Req.WXSceneTimeline;
			    
			    boolean issucess = api.sendReq(req);
			    if(issucess){
			    	issendweixinfriend = true;
			    }
			    else{
			    	showWeixinMessage.sendEmptyMessage(0);
			    }
	  }
	  
	  /**
	   * Passed to handleIntent in shareweixin; both callbacks ignore their argument.
	   */
	  IWXAPIEventHandler weixinHandler = new IWXAPIEventHandler(){

		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			
		}
		  
	  };
	  
		//底部添加栏目
		public void onMyChannelClick(View target) {
			// Subscribes to this channel by inserting a map item ordered after the existing ones,
			// e.g. with 3 stored items the new one gets 4. Values come from the stored channel
			// record when one exists, otherwise from the intent extras; the add button is then
			// hidden.
			ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
			int num = dbservice.selectMapItemNumber();
			int number = num + 1;
			if (channelselect != null) {
				dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(),
						channelselect.getName(), channelselect.getUrl(), number);
				Toast.makeText(getApplicationContext(), "订阅'" + channelselect.getName() + "'频道成功！", Toast.LENGTH_SHORT).show();
			} else {
				dbservice.insertMapItem(_sectionid, _type, _imagePic, _publicName, "", number);
				Toast.makeText(getApplicationContext(), "订阅'" + _publicName + "'频道成功！", Toast.LENGTH_SHORT).show();
			}			
			((Button) this.findViewById(R.id.add)).setVisibility(View.GONE);
		}
		
		public void banneronclick(View target){
			// Opens the target of an ad banner whose TitleListDto is the tapped view's tag, chosen
			// by its adtype. Network and database work runs in the background, and any exception,
			// a non-numeric adtype included, is swallowed so the tap just ends with the dialog
			// dismissed.
			final TitleListDto dto = (TitleListDto)target.getTag();
			if(dto == null)return;
			if(mProgressDialog != null && !mProgressDialog.isShowing())
				mProgressDialog.show();
	       	new AsyncTask<Void, Void, Void>() { 
				  @Override 
				  protected Void doInBackground(Void... params) { 
					  	try{
					  		MobclickAgent.onEvent(QiushibaikeActivity.this, "33enterinfoadbanner",dto.getAdchannelid()+"_"+dto.getAdcontentid());
					  		
					  		switch(Integer.parseInt(dto.getAdtype())){	
							// Type 0 fetches one article, stores it with "-1" as both neighbour
							// ids and opens it in the gallery; missing or "null" content shows the
							// timeout toast instead.
							case 0:{
									Map param = new HashMap();
									param.put("typeid",dto.getAdchannelid());
									param.put("articleid",dto.getAdcontentid());
									param.put("imei", dbservice.getConfigItem("imei"));
									param.put("action", "content");
									param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
									Task task = new Task(Task.CONTENT, param);								
     						    	ContentDto contentdto = DataService.getContentData(task);
     						    	if (contentdto != null  && contentdto.getContent() != null && !contentdto.getContent().equals("null")) {
     									contentdto.setNextId("-1");
     									contentdto.setPreId("-1");
     									dbservice.insertContent(contentdto);
     									Intent intent=new Intent(QiushibaikeActivity.this,ContentGalleryActivity.class);
     									intent.putExtra("sectionid",dto.getAdchannelid());
     									intent.putExtra("id",dto.getAdcontentid());
     									intent.putExtra("publicName",dto.getTitle());
     									startActivity(intent);
     								}else {
     									showNodataInfoHandler.sendEmptyMessage(0);
     								}
						}break;								
					// Type 1 opens the banner channel's stored URL in the browser and closes this
					// screen.
					case 1:{										
						  ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
     						Intent intent=new Intent(QiushibaikeActivity.this,WebBrowserActivity.class);
     						intent.putExtra("URL",channeldto.getUrl() );
     						intent.putExtra("sectionid", channeldto.getSectionId());
     						intent.putExtra("publicName", channeldto.getName());
     						startActivity(intent);
     						finish();						
					}break;
					// Types 2, 3 and 4 fetch the channel's title list, store it and hand it to the
					// simple, image or picture list screen, closing this one; a null list shows
					// the timeout toast. Type 3 also sends the stored version.
					case 2:{
						Map<String,String> param = new HashMap<String,String>();
						param.put("action", "list");
						param.put("typeid", dto.getAdchannelid());
						param.put("imei",dbservice.getConfigItem("imei"));
						param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
     		            Task task = new Task(Task.Title_List,param);
     		            List<TitleListDto> list=DataService.getTitleList(task);
     		            if (list == null) {
     		            		showNodataInfoHandler.sendEmptyMessage(0);
     		            		return null;
     		            } else {
     		            		dbservice.insertTitleItem(list);
     		            		ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
     		            	    Intent intent=new Intent(QiushibaikeActivity.this,SimpleTitleListActivity.class);
     						    intent.putExtra("sectionid", channeldto.getSectionId());
     						    intent.putExtra("publicName", channeldto.getName());
 		        				intent.putExtra("imagePic", channeldto.getImgPic());
 		        				intent.putExtra("type", channeldto.getSectionType());
 		        				intent.putExtra("dataList", (Serializable)list);
     						    startActivity(intent);
    		  				    finish();
     		            }
					}break;	
					case 3:{
						Map<String,String> param = new HashMap<String,String>();
					    param.put("action", "list");
						param.put("typeid", dto.getAdchannelid());
						param.put("imei",dbservice.getConfigItem("imei"));
						param.put("version",dbservice.getConfigItem("version"));
						param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
						Task task = new Task(Task.Title_List,param);	
     		    		List<TitleListDto> list=DataService.getTitleList(task);
     		    		if(list == null ){
     		    			showNodataInfoHandler.sendEmptyMessage(0);
     		    			return null;
     		    		}else {	
     						dbservice.insertTitleItem(list);
     						ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
     					    Intent intent=new Intent(QiushibaikeActivity.this,ImageTitleListActivity.class);
     						intent.putExtra("sectionid", channeldto.getSectionId());
     						intent.putExtra("publicName", channeldto.getName());
 		        			intent.putExtra("imagePic", channeldto.getImgPic());
 		        		    intent.putExtra("type", channeldto.getSectionType());
 		        		    intent.putExtra("dataList", (Serializable)list);
     						startActivity(intent);
   		  				    finish();
     		    		}
					}
					break;
					case 4:{
						Map<String,String> param = new HashMap<String,String>();
						param.put("action", "list");
						param.put("typeid", dto.getAdchannelid());
						param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
						param.put("imei",dbservice.getConfigItem("imei"));     		    		
     					Task task = new Task(Task.Title_List,param);
     		    		List<TitleListDto> list=DataService.getTitleList(task);
     		    		if(list == null ){
     		    			showNodataInfoHandler.sendEmptyMessage(0);
     		    			return null;
     		    		}else {	
     						dbservice.insertTitleItem(list);					
     						ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
     					    Intent intent=new Intent(QiushibaikeActivity.this,PicTitleListActivity.class);
     						intent.putExtra("sectionid", channeldto.getSectionId());
     						intent.putExtra("publicName", channeldto.getName());
 		        			intent.putExtra("imagePic", channeldto.getImgPic());
 		        			intent.putExtra("type", channeldto.getSectionType());
 		        			intent.putExtra("dataList", (Serializable)list);
     						startActivity(intent);
   		  				    finish();
     		    		}
					}
					break;
					// Type 5 installs the stored access token, loads the channel's timeline into
					// WeiBoMessageActivity's static fields, and opens that screen only when it got
					// statuses.
					case 5:{
						String access_token = dbservice.getConfigItem("access_token");
						String expires_in = dbservice.getConfigItem("expires_in");
						AccessToken accessToken = new AccessToken(access_token,CommonParam.weiboToken);
						accessToken.setExpiresIn(expires_in);
						Weibo.getInstance().setAccessToken(accessToken);
						WeiBoMessageActivity.sectionid= dto.getAdchannelid();
						String  rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1, "", "","");
						WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
						if(WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() == 0  ){
							 showNodataInfoHandler.sendEmptyMessage(0);
		    			}else{
		    				ChannelDataDto channeldto = dbservice.getChannelItem(dto.getAdchannelid());
	    					Intent intent=new Intent(QiushibaikeActivity.this,WeiBoMessageActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
	        				intent.putExtra("imagePic", channeldto.getImgPic());	        		
	        				intent.putExtra("type", channeldto.getSectionType());
							startActivity(intent);
		    			}
					}break;
					// Type 7 opens the forum list, type 8 the banner's own URL in the browser, and
					// type 9 the channel group only when it has entries; any other adtype does
					// nothing.
					case 7:{
						Intent intent=new Intent(QiushibaikeActivity.this,ForumListActivity.class);
			    		intent.putExtra("selectTab", "3");
			    		intent.putExtra("publicName", "论坛");
			    		intent.putExtra("backMainTab", "2");
			    		startActivity(intent);
					}break;
					case 8:{
						Intent intent=new Intent(QiushibaikeActivity.this,WebBrowserActivity.class);
						intent.putExtra("URL", dto.getUrl());
						intent.putExtra("publicName", dto.getTitle());
     				    startActivity(intent);
     				    finish();
					}break;
					case 9:{							
						String id = dto.getChannelTypeId();
						List list = dbservice.getChannelListItemList(id);
						if(list != null && list.size() >0){	
							Intent it = new Intent(QiushibaikeActivity.this, ChannelMainActivity.class);
							it.putExtra("selectItem",id);				  
							startActivity(it);
				  			finish();
						}
					}break;
					}
					  	}
					  	catch(Exception e){
					  		
					  	}

					return null;	
						}
				@Override
				  protected void onPostExecute(Void result){
					   if(mProgressDialog != null && mProgressDialog.isShowing())
		    			 mProgressDialog.dismiss();					  
				}
				
			}.execute(new Void[]{null});
		}
		
		/**
		 * Opens a tapped item in ContentGalleryActivity. The item comes from the tag getView sets
		 * on tvItemContent; rows lacking either text view are ignored. In the background the item
		 * is marked read, its content is read from DBService or fetched and stored, and the
		 * gallery starts with the whole dataList.
		 */
		private void onItemClickByTitleView(AdapterView<?> parent, View target, final int position,long id){
	  		final TextView contentView = (TextView) target.findViewById(R.id.tvItemContent);
	  		final TextView titleView = (TextView)target.findViewById(R.id.tvItemTitle);
	  		if (contentView == null || titleView == null) {
	  			return;
	  		}
	  		if(mProgressDialog != null&&!mProgressDialog.isShowing())
				mProgressDialog.show();
	  		new AsyncTask<Void, Void, Void>() { 
					  @Override 
					  protected Void doInBackground(Void... params) { 
						  	TitleListDto dto = (TitleListDto) contentView.getTag();
						  	if(dto == null){
						  		if(mProgressDialog != null && mProgressDialog.isShowing())
							    	mProgressDialog.dismiss();
						  		return null;
						  	}
						  	titleViewadapter.updateIsRead(dto.getId()); 
						    // Stored content avoids a network fetch; a failed fetch still opens
						    // the gallery, with nothing stored.
						    ContentDto contentdto = dbservice.selectContext(sectionid, String.valueOf(dto.getId()));
						    if(contentdto == null){
						    	Map param = new HashMap();
								param.put("typeid", sectionid);
								param.put("articleid",String.valueOf(dto.getId()));
									param.put("imei", dbservice.getConfigItem("imei"));
									param.put("action", "content");
									param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
									Task task = new Task(Task.CONTENT, param);
								contentdto = DataService.getContentData(task);
								if(contentdto != null)
									dbservice.insertContent(contentdto);
						    }
							
							Intent it = new Intent(QiushibaikeActivity.this, ContentGalleryActivity.class);
				  			it.putExtra("sectionid",sectionid);
				  			it.putExtra("dataList", (Serializable)dataList);
				  			it.putExtra("id",String.valueOf(dto.getId()));
				  			it.putExtra("publicName", _publicName);
				  			// Both positions are set to the tapped row, so onResume rebuilds only
				  			// if listRowPos changes afterwards.
				  			ContentGalleryActivity.listRowPos = position;
				  			QiushibaikeActivity.this.position = position;
				  			startActivity(it);
						  return null; 
					  } 
					  @Override 
					  protected void onPostExecute(Void result) { 
						  
						    if(mProgressDialog != null && mProgressDialog.isShowing())
					    		mProgressDialog.dismiss();
					  } 
		}.execute(new Void[] {null});	
		}
		
		private void initPopupWindow()
		{
			// Builds the one progress dialog shared by every background task here; the user can
			// cancel it.
			mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
			mProgressDialog.setContentView(R.layout.progress);
			mProgressDialog.setCancelable(true);
			
		}
	  
	  /**
	   * Queues the next-page request for the current sectionid, with lastarticleid set to lastnum,
	   * the id of the last listed item.
	   */
	  Handler addListDataHandeler = new Handler(){
		  public void handleMessage(Message msg){
			  	Map param = new HashMap();
				param.put("action", "list");
				param.put("typeid", sectionid);
				param.put("lastarticleid", lastnum);
				param.put("imei", dbservice.getConfigItem("imei"));
				param.put("content", "1");
				param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
	            Task task = new Task(Task.QIUSHIBAIKE_TITLE_MORE_LIST,param);
	            MainService.newTask(task);
		  }
	  };
	  
	  /**
	   * Queues a first-page request for the section; unlike addListDataHandeler it sends no
	   * lastarticleid.
	   */
	  Handler updateListDataHandler = new Handler(){
		  public void handleMessage(Message msg){
			  Bundle data=msg.getData();
			  boolean reflush = data.getBoolean("reflush");
			  dbservice.selectTitleItem(sectionid, 10);
			  
			  Date nowDate = new Date();
			  long currentTimeMillis = nowDate.getTime();
			  Map param = new HashMap();
				param.put("action", "list");
				param.put("typeid", sectionid);
				param.put("imei", dbservice.getConfigItem("imei"));
				param.put("content", "1");
				param.put("mac",MACUtil.getLocalMacAddress(QiushibaikeActivity.this, dbservice));
	            Task task = new Task(Task.QIUSHIBAIKE_TITLE_LIST,param);
	            MainService.newTask(task);
		  }
	  };
	  
	  /**
	   * Transaction id for a WeChat request: the type followed by the current milliseconds, e.g.
	   * "html" at 12345 gives "html12345"; a null type gives the number alone.
	   */
	  private String buildTransaction(final String type) {   
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	  }
	  

	  /**
	   * Backs the list with alls plus one footer row at the end. Rows whose adtype is not "-1" are
	   * ad banners, the rest are text or picture items; item rows are recycled through ViewHolder,
	   * while footer and banner rows are inflated anew each time.
	   */
	  public class QiushibaikeAdapter extends BaseAdapter {
			private List<TitleListDto>  alls = null;
			private Context context;
			  private final ImageDownloader imageDownloader;
			private LayoutInflater inflater;
			public QiushibaikeAdapter(Context con,
					 List<TitleListDto> list) {
				// alls keeps the caller's List object, so appends and removals here change
				// dataList too; a null list leaves alls null and the count 0.
				if (list != null)
					this.alls = list;		
				this.context = con;
				imageDownloader = new ImageDownloader(context);
				inflater = getLayoutInflater();
			}

			public int getCount() {		
				// e.g. 10 items give 11 rows, the last one the footer.
				return alls != null ? (alls.size() + 1) : 0;
			}
			
			/**
			 * Marks every item with this id as read; any exception, such as alls being null, is
			 * ignored.
			 */
			public void updateIsRead(int id){
				try{
					for (int i = 0; i < this.alls.size(); i++) {
						if( this.alls.get(i).getId() == id){
							this.alls.get(i).setIsread("1");
						}
					}
				}catch(Exception e){
					
				}
			}
			
			public long getItemId(int index) {
				// Returns an id only for indexes strictly between 0 and the footer; both ends give
				// -1.
				return index > 0 && index < getCount() - 1 ? alls.get(index).getId() : -1;
			}

			public Object getItem(int position) {
				// Reads with a one-row offset, so position 1 returns the first item.
				return alls.get(position-1);
			}

			public void addMoreData(List<TitleListDto> moreStatus) {
				// Appends a page and redraws; alls must not be null here.
				alls.addAll(moreStatus);
				this.notifyDataSetChanged();
				System.gc(); 
			}

			public View getView(int position, View convertView, ViewGroup parent){
				View statusView = null;
				// The last row is always the footer.
				if (position == getCount() - 1) {
							statusView = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
							statusView.findViewById(R.id.ly_container).setBackgroundColor(
									Color.parseColor("#fff8f8f8"));
							TextView tv1 = (TextView)statusView.findViewById(R.id.textView);
							tv1.setText("显示下10条"); 
				}else {
					TitleListDto dto = alls.get(position);
					// Any adtype other than "-1" makes a banner row; getAdtype must not return
					// null.
					if(!dto.getAdtype().equals("-1")){   
						statusView = inflater.inflate(R.layout.adbannner, null);
						ImageView imageview =   (ImageView)statusView.findViewById(R.id.adbannerbg);
						ImageView  bannerclose = (ImageView)statusView.findViewById(R.id.bannerclose);
						// Because alls is dataList, the closed banner is also gone from the list
						// later passed to the gallery.
						bannerclose.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Closing removes this banner's item from the list.
								alls.remove(dto); 
								notifyDataSetChanged();
							}});
						// A non-null return is set at once; otherwise the callback sets the
						// drawable when it arrives non-null.
						Drawable cachedImage = asyncImageLoader.loadDrawable(dto.getPic(),
								imageview, new AsyncImageLoader.ImageCallback() {
	                    public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
						              if (imageDrawable != null) {
							              imageView.setImageDrawable(imageDrawable);
						              }
						 	}}, context,"1");
						if (cachedImage != null) {
							imageview.setImageDrawable(cachedImage);
	                    }
						// The tag carries the banner's TitleListDto for a click handler that reads
						// its view's tag, as banneronclick does.
						imageview.setTag(dto);
					}
					else{
						ViewHolder viewCache;
						// A recycled view is reused only when it contains vw_ItemPortrait1,
						// meaning it was built from the item layout and not as a footer or banner.
						if(convertView == null || convertView.findViewById(R.id.vw_ItemPortrait1)==null){
							statusView = inflater.inflate(R.layout.xiaohuaitem, null);
							viewCache = new ViewHolder(statusView);
							statusView.setTag(viewCache);
						}else{
							statusView = convertView;
							viewCache = (ViewHolder) convertView.getTag();				
							// A reused row starts with the default image so the previous item's
							// picture is not shown while the new one loads.
							viewCache.getItemPortrait().setImageResource(R.drawable.channelimagedefault);
						}
						TextView contextView = viewCache.getContextView();
						TextView tvItemDate = viewCache.getTvItemDate();
						ImageView itemPortrait1 =  viewCache.getItemPortrait();
						ImageView xiaohuaforward = viewCache.getxiaohuaforward();
						
						// Any touch on the share button, not only a click, opens the share dialog;
						// returning false leaves the event to other handlers.
						xiaohuaforward.setOnTouchListener(new View.OnTouchListener(){
							public boolean onTouch(View v, MotionEvent event) {
								xiaohuaforward(v);
								return false;
							}});

							boolean showPic =false;
							// showPic is true when there is no picture, which sends the row to the
							// text-only branch.
							if(dto.getPic() == null || dto.getPic().trim().equals("null") || dto.getPic().trim().equals("")) {
								showPic = true;
							}
						// A picture URL lacking all of .jpg, .jpeg, .gif, .png and .pic, compared
						// in lower case, also gets a text-only row with the full content;
						// otherwise the picture row shows the description.
						if(showPic || (dto.getPic().toLowerCase().indexOf(".jpg")==-1&&dto.getPic().toLowerCase().indexOf(".jpeg")==-1&&dto.getPic().toLowerCase().indexOf(".gif")==-1&&dto.getPic().toLowerCase().indexOf(".png")==-1&&dto.getPic().toLowerCase().indexOf(".pic")==-1)  ){    

							itemPortrait1.setVisibility(View.GONE);
							contextView.setText(dto.getContent());
						}
						else{
							itemPortrait1.setVisibility(View.VISIBLE);
							if(!isHiddenPic){
							   // With pictures hidden by the network setting, the view stays
							   // visible with its current image, the default one for a reused row.
							   imageDownloader.download(dto.getPic(),itemPortrait1);
							}
							contextView.setText(dto.getDescription());
							// showweiboImage opens this original URL from the tag.
							itemPortrait1.setTag(dto.getOriginalurl());
						}
						xiaohuaforward.setTag(dto);
						// The date string is in seconds; appending "000" gives milliseconds, e.g.
						// "1000" becomes 1000000. It must be numeric for parseLong.
						String date = PrettyDateFormat.format(Long.parseLong(dto.getDateTimeString()+"000"),"## HH:mm","MM-dd HH:mm");
						tvItemDate.setText(date);	
						contextView.setTag(dto);
						}
				}
				return statusView;
			}
			
			/**
			 * Looks up each child view of the item layout on first use and keeps it, so reused
			 * rows skip findViewById.
			 */
			public class ViewHolder { 
				public TextView contextView;
				public ImageView itemPortrait1;
				public ImageView xiaohuaforward;
				public TextView tvItemDate;
				private View baseView; 
				  public ViewHolder(View baseView) {
			            this.baseView = baseView; 
				  }
				  public TextView getContextView()
				  { 
					  if (contextView == null)
					  { 
						  contextView = (TextView) baseView.findViewById(R.id.tvItemContent); 
					  } 
					  return contextView; 
				  } 
				 public ImageView getxiaohuaforward()
				 {
					 if (xiaohuaforward == null)
					  { 
						  xiaohuaforward = (ImageView) baseView.findViewById(R.id.xiaohuaforward); 
					  } 
					  return xiaohuaforward; 
				 }
				 public TextView getTvItemDate()
				  { 
					  if (tvItemDate == null)
					  { 
						  tvItemDate = (TextView) baseView.findViewById(R.id.tvItemDate); 
					  } 
					  return tvItemDate; 
				  } 
				  public ImageView getItemPortrait()
				  { 
					  if (itemPortrait1 == null)
					  { 
						  itemPortrait1 = (ImageView) baseView.findViewById(R.id.vw_ItemPortrait1); 
					  } 
					  return itemPortrait1; 
				  }				
			}
		}
		/**
		 * Picks the WeChat share title by section: "705" and "693" each get their own title, every
		 * other section the common one. _sectionid must not be null here.
		 */
		private String getShareTitle() {
			String qiushibaike = "糗百微信分享，找糗友更方便！";
			String kaixinxiaochang = "别愁别恼别心烦，看条笑话享悠闲！";
			String shareCommon = "有篇不错的文章，与你分享下";
				
			String shareTitle = qiushibaike;			
			if (!_sectionid.equals("705")) {
				if (_sectionid.equals("693")) {
					shareTitle = kaixinxiaochang;
				} else {
					shareTitle = shareCommon;
				}
			}
			
			return shareTitle;
		}
		/**
		 * what 0 shows the network-error toast and what 1 the no-more-data toast; other values
		 * show nothing.
		 */
		Handler showInfoHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
					case 0:  Toast.makeText(getApplicationContext(), "网络异常，无法获得数据", Toast.LENGTH_SHORT).show() ;break;
					case 1:  Toast.makeText(getApplicationContext(), "没有更多的数据了~", Toast.LENGTH_SHORT).show();break;
				}
			}
    	};
    	
    	
    	/**
    	 * Shows the timeout toast when a banner target could not be loaded; the message content is
    	 * ignored.
    	 */
    	private final Handler showNodataInfoHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			Toast.makeText(QiushibaikeActivity.this, "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
    		}
    	};
    	
       /**
        * Shown when sendReq refuses a share, asking the user to upgrade WeChat.
        */
       private final Handler showWeixinMessage = new Handler() {
        		public void handleMessage(Message msg) {
        			super.handleMessage(msg);
        			Toast.makeText(QiushibaikeActivity.this, "请升级至新版本微信", Toast.LENGTH_SHORT).show();
        }
    }; 
}
