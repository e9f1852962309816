/*
 * Shows one section's microblog statuses in a pull-to-refresh list, with a blank first row and a
 * trailing "more" row, and lets the user subscribe to the section, open a status, or open its
 * picture. Requests go out as Task objects through MainService, and refresh takes an operation
 * code and a payload to replace the list, append a page, or fill in comment and repost counts. The
 * static statuslist is the same list object the adapter holds, so appends and replacements keep
 * click positions aligned with statuslist.size(). lastnum is the paging cursor, and requesting
 * blocks a second scroll-triggered load until refresh delivers the page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.weibo.CommentsRepostsCount;
import com.sellalio.dto.weibo.Status;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.util.WeiBoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiBoMessageActivity extends Activity implements IBaseActivity {
	public static final int REFRESH_DATA = 1;
	public static final int ADDMORE_DATA = 2;
	public static final int REFRESH_COMMENTS_REPOSOST_COUNTS=3;
	/**
	 * Static, so it outlives this activity and is shared by every instance; init and refresh hand
	 * this very object to the adapter.
	 */
	public static List<Status> statuslist = new ArrayList<Status>();
	/**
	 * This class reads the field but never assigns it; requests, the subscription check and the
	 * stored timeline use it, not the _sectionid extra.
	 */
	public static String sectionid = "";
	private DBService dbservice = null;
	private int pagenum = 1;
	private WeiboAdapter adapter;
	private PullToRefreshListView weibolist;
	private String lastnum;// 最后一条的文章编号
	private LinearLayout moreweibo;
	private ProgressBar progressBar;// 顶部滚条
	private Dialog mProgressDialog;// 主体部分滚条
	private ImageView btrefaush;// 右上角刷新按钮
	private ProgressBar titleprogressBar;// 右上角刷新滚条
	private String _sectionid;
	private String _publicName;
	private String _imagePic;
	private String _type;
	private String _hiddentitle; //"true"隐藏title
	private ImageView maskimg;
	/**
	 * Set only when the device is not on WIFI and the stored config value is "1"; it turns off the
	 * automatic load-more on scroll, though tapping the "more" row still loads.
	 */
	private boolean hiddienWIFIMoreData=false;
	/**
	 * Set when a scroll-triggered load is sent and cleared in refresh when the page arrives, so
	 * one scroll gesture cannot queue duplicate page requests.
	 */
	private boolean requesting=false;
	private String dateTime=null;
	private ImageDownloader imageDownloader;
	/**
	 * Re-read in onCreate and on every refresh call, so rows bound later follow the current
	 * picture setting.
	 */
	private boolean isHiddenPic=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView below, or it
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		DataFormatUtil.getInstance();
		dateTime=DataFormatUtil.getDate(new java.util.Date());
		MainService.addActivity(this);
		imageDownloader = new ImageDownloader(getApplicationContext());
		setContentView(R.layout.weibomainlayout);
		_sectionid = getIntent().getStringExtra("sectionid");
		_publicName = getIntent().getStringExtra("publicName");
		_imagePic = getIntent().getStringExtra("imagePic");
		_type = getIntent().getStringExtra("type");
		_hiddentitle=getIntent().getStringExtra("hiddentitle");
		boolean isHiddenAdd=false;
		String hiddenadd=getIntent().getStringExtra("hiddenadd");
		// Only a case-insensitive "true" hides the subscribe button; a missing extra leaves it
		// eligible.
		if(hiddenadd!=null&&hiddenadd.toLowerCase().equals("true")){
			isHiddenAdd=true;
		}
		// init must come first: it creates dbservice, the list and maskimg, which addListener and
		// the lines below use.
		init();
		addListener();
		String ids="";
		// Joins the cached status ids with a trailing comma, e.g. ids 5 and 7 give "5,7,"; an
		// empty list gives "".
		for(int i=0;i<statuslist.size();i++){
			ids+=String.valueOf(statuslist.get(i).getId())+",";
		}
		Map param = new HashMap();
		param.put("ids",ids);
		// The subscribe button appears only when the section is not yet subscribed and the caller
		// did not ask to hide it.
		boolean hasItem =dbservice.hasMapItem(sectionid);  
		if(!hasItem&&!isHiddenAdd){
			((Button)findViewById(R.id.add)).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
		if(_hiddentitle!=null&&_hiddentitle.equals("true")){
			((FrameLayout)findViewById(R.id.freelook_title)).setVisibility(View.GONE);
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		this.isHiddenPic=NetUtil.isHiddenPic(this, dbservice);
		// Asks for comment and repost counts of the cached statuses, which matches the id-keyed
		// map that refresh applies in its REFRESH_COMMENTS_REPOSOST_COUNTS case.
		Task task = new Task(Task.WEIBO_COMMENTS_REPOSOST_COUNTS, param);
		MainService.newTask(task);
	}

	public void onMyChannelClick(View target) {
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		// The new subscription is numbered one past the current count, so it sorts last, e.g. 4
		// existing items give number 5.
		int number = dbservice.selectMapItemNumber() + 1;
		if (channelselect != null) {
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect
					.getType(), channelselect.getImgPic(), channelselect
					.getName(), channelselect.getUrl(), number);

			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		} else {
			// With no stored channel row, the intent extras are used and the url is left empty.
			dbservice.insertMapItem(_sectionid, _type, _imagePic, _publicName,
					"", number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + _publicName + "'频道成功！", Toast.LENGTH_SHORT).show();

		}
		((Button)findViewById(R.id.add)).setVisibility(View.GONE);
	}

	@Override
	public void init() {
		weibolist = (PullToRefreshListView) findViewById(R.id.weibolist);
		// This is a static field, so the setting applies class-wide, not just to this list.
		PullToRefreshListView.onInterceptTouchEvent = true;
		TextView textview = ((TextView) findViewById(R.id.tvItemTitle));
		if (_publicName != null)
			textview.setText(_publicName);
		dbservice = new DBService(this);
		adapter = new WeiboAdapter(this, statuslist);
		weibolist.setAdapter(adapter);
		maskimg=(ImageView)findViewById(R.id.maskimg);
		// Seeds the paging cursor from the cached list so the first load-more continues after it;
		// with an empty cache lastnum stays null.
		if(statuslist!=null&&statuslist.size()>0){
			lastnum =String.valueOf(statuslist.get(statuslist.size()-1).getZstjArticleId());
		}
		if(!NetUtil.isWIFI(this)){
			String state=dbservice.getConfigItem("hiddienWIFIMoreData");
			// The first run off WIFI stores "0", so the automatic load-more stays enabled until
			// the setting is changed to "1".
			if(state==null){
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state="0";
			}
			if(state!=null&&state.equals("1")){
				//隐藏
				hiddienWIFIMoreData=true;
			}else{
				//不隐藏
				hiddienWIFIMoreData=false;
			}
		}else{
			//葱线直接显示
			hiddienWIFIMoreData=false;
		}
		// Creates mProgressDialog; every later show or dismiss checks it for null.
		initPopupWindow();
	}

	public void addListener() {
		// A pull does not fetch here; it posts to updateListDataHandler, which sends the task.
		weibolist.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("sectionid", sectionid);
				msg.setData(data);
				updateListDataHandler.sendMessage(msg);
			}
		});
		weibolist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				weibolist.firstItemIndex = firstVisibleItem;
			}

			// 下载更多数据
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last visible position equal to count - 1 means the "more" row is on screen,
				// e.g. 12 rows with 10 statuses fires at position 11.
				if(!hiddienWIFIMoreData){
					if (view.getLastVisiblePosition() == view.getCount() - 1&&!requesting) {
						//显示图标
						((TextView)view.findViewById(R.id.textView)).setText("加载中....");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);
						msg.setData(data);
						addMoreListDataHandler.sendMessage(msg);
						// Cleared in refresh's ADDMORE_DATA case, even when the page is empty.
						requesting=true;
					}
				}
			}

		});
		weibolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long arg3) {
				// The list view counts its own pull-to-refresh header, so the "more" row at
				// adapter position size + 1 arrives here as size + 2.
				if (position - 2 == statuslist.size()) {// 如果点的是加载更多
					((TextView)view.findViewById(R.id.textView)).setText("加载中....");
					// The message is sent from a background thread, but the handler was created on
					// the main thread with the activity, so handleMessage runs there.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("sectionid", sectionid);
							msg.setData(data);
							addMoreListDataHandler.sendMessage(msg);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}.execute(new Void[] { null });
				} else {
					onItemClickByWeiboView(parent, view, position, arg3);
				}
			}
		});

	}
	private void onItemClickByWeiboView(final AdapterView<?> parent,
			final View view, final int position, long arg3){
		// The raw click position goes through the parent's adapter rather than WeiboAdapter
		// directly, so any header offset the list adds is resolved there before WeiboAdapter
		// subtracts its blank row.
		final Status nowstu = ((Status) ((Adapter) parent
				.getAdapter()).getItem(position));
		// The dialog covers the gap until the detail screen opens; onPause and onResume also
		// dismiss it if onPostExecute has not.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Intent intent= new Intent(WeiBoMessageActivity.this,WeiBoMessageInfoActivity.class);
				intent.putExtra("status", nowstu);
				intent.putExtra("publicName", _publicName);
				startActivity(intent);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });
	}
	// 刷新数据
	Handler updateListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// This local shadows the static field; it holds the value the listener copied from it.
			String sectionid = msg.getData().getString("sectionid");
			java.util.Date now = new java.util.Date();
			Map param = new HashMap();
			param.put("sectionid", sectionid);
			param.put("imei", dbservice.getConfigItem("imei"));
			param .put("version",dbservice.getConfigItem("version"));
			param .put("client",dbservice.getConfigItem("client"));
			Task task = new Task(Task.WEIBO_MESSAGE_LIST, param);
			// A refresh always restarts paging from the first page.
			pagenum = 1;
			MainService.newTask(task);
		};
	};

	Handler addMoreListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String sectionid = msg.getData().getString("sectionid");
			java.util.Date now = new java.util.Date();
			Map param = new HashMap();
			param.put("sectionid", sectionid);
			param.put("imei", dbservice.getConfigItem("imei"));
			param .put("version",dbservice.getConfigItem("version"));
			param .put("client",dbservice.getConfigItem("client"));
			// The cursor tells the server where the next page starts; it is null if no status has
			// been loaded yet.
			param .put("lastnum",lastnum);
			Task task = new Task(Task.WEIBO_MESSAGE_ADD_LIST, param);
			MainService.newTask(task);
		};
	};

	
	public void hiddenmask(View target){
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}
	public void onclickBack(View target){
		// When this is the only activity in its task, the main tab screen is started first so
		// leaving does not close the app; unlike onBackPressed here, this does not check the
		// dialog.
		if (super.isTaskRoot()) {
			 Intent it = new Intent(this, MainTabActivity.class);  
		        startActivity(it);  
		}
			super.onBackPressed();
	}
	public void showweiboImage(View target) {
		// The tag is the middle-size picture URL set in getView; rows without a picture never set
		// it.
		String image =(String)target.getTag();
		if (image != null) {
			String[] images = { image };
			setImgSrc(image, images);
		}
	}
	public void setImgSrc(final String image, final String[] images) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String[] valid_images = images;
				// With a one-element array, as from showweiboImage, the index is always 0.
				int id = getImgId(image, valid_images);
				Intent intent = new Intent(WeiBoMessageActivity.this, ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", valid_images);
				intent.putExtras(bundle);
				startActivity(intent);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });

	}

	/**
	 * Case-insensitive match, e.g. "B.jpg" in {"a.jpg","b.jpg"} gives 1; no match falls back to 0,
	 * the first image.
	 */
	public int getImgId(String image, String[] valid_images) {
		for (int i = 0; i < valid_images.length; i++) {
			if (image.equalsIgnoreCase(valid_images[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer operation code, and param[1] holds that operation's payload,
		// whose type differs per case.
		int operType = (Integer) param[0];
		Object obj = param[1];
		this.isHiddenPic=NetUtil.isHiddenPic(this, dbservice);
		switch (operType) {
		case REFRESH_DATA: // 刷新数据
		{
			// Here the payload is the raw response string; it is parsed first and stored verbatim
			// only if it yields statuses.
			List<Status> list1 = WeiBoService.getWeiBoTimeLine4NoLogin((String)obj) ;
			// An empty or null parse keeps the old list and old adapter.
			if (list1 != null && list1.size() != 0) {
				// The static list and the adapter are both replaced, and the section's stored data
				// is overwritten with the new payload before the adapter is attached. Paging goes
				// on from the new list's last status.
				statuslist = list1;
				lastnum =String.valueOf(statuslist.get(statuslist.size()-1).getZstjArticleId());
				adapter = new WeiboAdapter(this, statuslist);
				dbservice.removeWeiBoData(sectionid);
				dbservice.insertWeiBo(sectionid, (String)obj);
				weibolist.setAdapter(adapter);
			}
			// Runs whether or not the parse gave data, so the pull header always resets.
			weibolist.onRefreshComplete();
			break;
		}
		case ADDMORE_DATA: // 加载更多
		{
			List<Status> moreStatus =(List<Status>)obj;
			// Cleared before the checks so a null or empty page still lets the next scroll request
			// again.
			requesting=false;
			if(moreStatus!=null&&moreStatus.size()>0){
				lastnum =String.valueOf(moreStatus.get(moreStatus.size()-1).getZstjArticleId());
			}else{
				// An empty or null page shows the no-data toast; lastnum is kept so the next
				// request repeats the same cursor.
				showInfoHandler.sendEmptyMessage(0);
			}
			// alls is the same object as statuslist, so appending here grows statuslist too and
			// keeps the "more" row check in onItemClick correct.
			if(moreStatus!=null) adapter.addMoreData(moreStatus);
			break;
		}
		case REFRESH_COMMENTS_REPOSOST_COUNTS://刷新评论转播数
		{
			Map map  = (Map)obj;
			// The payload maps String status ids to CommentsRepostsCount.
			adapter.updateState(map);
			break;
		}
		}
	}
	@Override
	protected void onResume() { 
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears a dialog left showing after a row or picture click opened another screen.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		if (super.isTaskRoot()) {
			 Intent it = new Intent(this, MainTabActivity.class);  
	        startActivity(it);  
		}
		// While the dialog is showing, back does not finish the activity; the main tab screen is
		// still started first if this is the task root.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	private void initPopupWindow() {
		mProgressDialog = new Dialog(WeiBoMessageActivity.this,
				R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so the user can close the dialog with back.
		mProgressDialog.setCancelable(true);
	}
	Handler showInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sent through a Handler so the toast is shown on the main thread.
			Toast.makeText(getApplicationContext(),"暂无数据", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * A fresh holder is filled on each bind and not kept as a view tag, so it only gathers one
	 * row's view lookups.
	 */
	public class ViewHolder{
		public ImageView ivitemV;
		public TextView tvitemName;
		public TextView tvContent;
		public TextView tvitemTimeData;
		public ImageView ivitempic;
		public ImageView contentPic;
		public ImageView subContenPic;
		public ImageView ivitemPorprait;
		public LinearLayout subLayoutView;
		public TextView tvitemSubcontent;
		public TextView tvitemFrom;
		public TextView tvitemRepostsView;
		public TextView  tvitemCommentsView;
	}
	/**
	 * The list is shown with one blank row before the statuses and one "show next 10" row after
	 * them. getCount() is therefore alls.size() + 2; for example, 10 statuses give a count of 12,
	 * where position 0 is blank and position 11 is the "more" row.
	 */
	public class WeiboAdapter extends BaseAdapter {

		/**
		 * A null list passed to the constructor leaves this empty list in place, so getCount is
		 * then 2.
		 */
		private List<Status> alls = new ArrayList<Status>();
		private Context context;
		public WeiboAdapter(Context con, List<Status> list) {
			if (list != null)
				alls = list;
			context = con;
		}

		@Override
		public int getCount() {
			return alls.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for status rows 1 to alls.size(); position 0 would read index -1 and
			// throw.
			return alls.get(position - 1);
		}

		@Override
		public long getItemId(int index) {
			// The blank and "more" rows get -1; e.g. with a count of 12, index 0 and 11 give -1
			// and index 1 gives the first status's id.
			if (index > 0 && index < getCount() - 1) {
				return alls.get(index - 1).getId();
			} else {
				return -1;
			}
		}

		public void addMoreData(List moreStatus) {
			alls.addAll(moreStatus);
			this.notifyDataSetChanged();
			System.gc();
		}

		public void updateState(Map map){
			// Statuses with no entry in the map keep their old counts.
			for(int i=0;i<alls.size();i++){
				CommentsRepostsCount commentsreposts=(CommentsRepostsCount)map.get(String.valueOf(alls.get(i).getId()));
				if(commentsreposts!=null){
					alls.get(i).setComments_count(commentsreposts.getComments());
					alls.get(i).setReposts_count(commentsreposts.getReposts());
				}
			}
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {		
			View statusView = null;
			// This row is inflated fresh and never recycled, because only status rows pass the
			// convertView check below.
			if (position == 0) {
				// 0位置 隐藏的item，加它的目的是想让Header不可见
				statusView = new View(this.context);
			} else if (position == getCount() - 1 && getCount() != 1) {// 每页显示10条,
				statusView = LayoutInflater.from(this.context).inflate(
						R.layout.list_moreitems, null);
				statusView.findViewById(R.id.ly_container).setBackgroundColor(
						Color.parseColor("#fff8f8f8"));
				((TextView) statusView.findViewById(R.id.textView))
						.setText("显示下10条");
			} else {
				statusView = null;
				try {
					// Only status rows contain contentPic, so this check stops the blank row and
					// the "more" row from being reused as status rows. The views hidden below are
					// shown only when a status needs them, so a reused view must start with them
					// hidden and with its text and avatar cleared.
					if (convertView != null&& convertView.findViewById(R.id.contentPic) != null) {
						statusView = convertView;
						statusView.findViewById(R.id.contentPic).setVisibility(View.GONE);
						statusView.findViewById(R.id.subContentPic).setVisibility(View.GONE);
						statusView.findViewById(R.id.ivItemV).setVisibility(View.GONE);
						statusView.findViewById(R.id.subLayout).setVisibility(View.GONE);
						((TextView) statusView.findViewById(R.id.tvItemName)).setText("");
						((TextView) statusView.findViewById(R.id.tvItemContent)).setText("");
						((TextView) statusView.findViewById(R.id.tvItemDate)).setText("");
						((ImageView) statusView.findViewById(R.id.ivItemPortrait)).setImageDrawable(null);
					} else{
					statusView = LayoutInflater.from(this.context).inflate(R.layout.weiboitemview, null);
					}
					final ViewHolder vViewHolder=new ViewHolder();
					vViewHolder.tvitemName=((TextView) statusView.findViewById(R.id.tvItemName));
					vViewHolder.tvContent = ((TextView) statusView.findViewById(R.id.tvItemContent));
					vViewHolder.ivitemPorprait = ((ImageView) statusView.findViewById(R.id.ivItemPortrait));
					vViewHolder.tvitemTimeData= ((TextView) statusView.findViewById(R.id.tvItemDate));
					vViewHolder.subLayoutView = ((LinearLayout) statusView.findViewById(R.id.subLayout));
					vViewHolder.tvitemSubcontent = ((TextView) statusView.findViewById(R.id.tvItemSubContent));
					vViewHolder.contentPic = ((ImageView) statusView.findViewById(R.id.contentPic));
					vViewHolder.subContenPic= ((ImageView) statusView.findViewById(R.id.subContentPic));
					vViewHolder.tvitemFrom =((TextView) statusView.findViewById(R.id.weibofrom));
					vViewHolder.tvitemRepostsView=((TextView) statusView.findViewById(R.id.weiboreports));
					vViewHolder.tvitemCommentsView=((TextView) statusView.findViewById(R.id.weibocommentscount));
					// Any exception from here on, such as a null user or a non-numeric createdAt,
					// is caught below, and the row is returned partly filled.
					final Status mstatus = (Status) getItem(position);
					// The verified mark is hidden on reuse above and shown only for a verified
					// user.
					if(mstatus.getUser()!=null&&mstatus.getUser().isVerified()){
					vViewHolder.ivitemV=(ImageView)statusView.findViewById(R.id.ivItemV);
					vViewHolder.ivitemV.setVisibility(View.VISIBLE);
					}
					vViewHolder.tvitemFrom.setText("来自:"+mstatus.getSource());
					vViewHolder.tvitemRepostsView.setText(String.valueOf(mstatus.getReposts_count()));
					vViewHolder.tvitemCommentsView.setText(String.valueOf(mstatus.getComments_count()));
					vViewHolder.tvitemName.setText(mstatus.getUser().getName());
					vViewHolder.tvContent.setText(mstatus.getText());
					vViewHolder.tvContent.setText(WeiBoUtil.fomatString(vViewHolder.tvContent.getText()));
					if(mstatus.getCreatedAt()!=null){
						// createdAt is parsed as a long number, and the result is passed to
						// PrettyDateFormat with two patterns.
						String date=PrettyDateFormat.format(Long.parseLong(mstatus.getCreatedAt()),"## HH:mm", "MM-dd HH:mm");
						vViewHolder.tvitemTimeData.setText(date);
					}
					String usericon=null;
					// When pictures are hidden, the smaller avatar URL is used; the avatar itself
					// is still downloaded.
					if(isHiddenPic){
						String doweiboLogo=WeiBoUtil.getSmallUserFaceString(mstatus.getUser()
								.getProfileImageUrl().toString()).toString();
						usericon=doweiboLogo;
					}else{
					    usericon = WeiBoUtil.getString(mstatus.getUser()
							.getProfileImageUrl().toString()).toString();
					}
					imageDownloader.download(usericon,vViewHolder.ivitemPorprait);
					// A repost shows the original status in the sub layout with its own picture,
					// and the main picture stays hidden.
					if (mstatus.getRetweeted_status() != null) {
						vViewHolder.contentPic.setVisibility(View.GONE);
						vViewHolder.subLayoutView.setVisibility(View.VISIBLE);
						Status comentsStatus = ((Status) getItem(position))
								.getRetweeted_status();
						vViewHolder.tvitemSubcontent.setText("@"+comentsStatus.getUser().getName()+": "+comentsStatus.getText());
						vViewHolder.tvitemSubcontent.setText(WeiBoUtil.fomatString(vViewHolder.tvitemSubcontent.getText()));
						String subconpic=null;
						if(comentsStatus.getThumbnail_pic()!=null){
							subconpic=comentsStatus.getThumbnail_pic().toString();
						}
						// A null or blank thumbnail leaves subContentPic hidden as reset above;
						// otherwise the tag keeps the middle-size URL even when only the
						// placeholder is drawn.
						if(subconpic!=null&&!subconpic.trim().equals("")){
							vViewHolder.subContenPic.setVisibility(View.VISIBLE);
							vViewHolder.subContenPic.setTag(comentsStatus.getBmiddle_pic());
							if(isHiddenPic){
								vViewHolder.subContenPic.setImageResource(R.drawable.weiboloading);
							}else{
								imageDownloader.download(subconpic, vViewHolder.subContenPic);
							}
						}
					} else {
						String pic_path=mstatus.getThumbnail_pic();
						if(pic_path!=null&&!pic_path.trim().equals("")){
							vViewHolder.contentPic.setVisibility(View.VISIBLE);
					    	// The tag is set even when only the placeholder is shown, so a tap can
					    	// still open the middle-size picture.
					    	vViewHolder.contentPic.setTag(mstatus.getBmiddle_pic());
					    	if(isHiddenPic){
					    		vViewHolder.contentPic.setImageResource(R.drawable.weiboloading);
					    	}else{
					    		imageDownloader.download(pic_path, vViewHolder.contentPic);
					    	}
						}else{
							vViewHolder.contentPic.setVisibility(View.GONE);
						}
						vViewHolder.subLayoutView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// The exception is only logged; the view, even half bound, is still returned
					// so the list keeps drawing.
					e.printStackTrace();
				}
			}
			return statusView;
		}	
	}

}
