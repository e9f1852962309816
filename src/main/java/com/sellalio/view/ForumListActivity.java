/*
 * Shows a paginated list of forum threads for one board, chosen by the `fid` intent extra, and
 * lets the user open a thread or start a new post. The first page is fetched in AsyncTasks
 * straight from `BBSService.queryBBSList`. Later pages are queued with `MainService.newTask` and
 * come back through `refresh(1, list)`, which appends them to the adapter and advances `page`. The
 * static `forumList`, `page`, `requesting` and `hasMore` are shared by those tasks, the scroll
 * listener, the item-click handler and `refresh`. A full-screen progress popup covers the screen
 * while a load runs and is dismissed when it ends.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.BBSListDto;
import com.sellalio.dto.ForumListDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.service.Task;
import com.sellalio.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumListActivity extends Activity implements IBaseActivity {
	
	/**
	 * Both are created by `initPopupWindow`, which `onCreate` calls before any handler or listener
	 * that dereferences `popWindow` can run.
	 */
	private View popupWindowView=null;
	private PopupWindow popWindow = null;
	/**
	 * Replaced wholesale by each first-page load. The adapter keeps this same list object, so
	 * pages appended through `addMoreData` also grow it.
	 */
	public static List forumList = null;
	public ListView allStatus;
	private ImageView forumSectionIcon;
	/**
	 * The board used when the starting intent carries no `fid` extra.
	 */
	public String fid="42";
	/**
	 * The last page already shown. A next-page request asks for `page+1`, and `refresh` increments
	 * `page` only after a non-empty page arrives.
	 */
	public int page=1;
	private DBService dbservice=null;
	/**
	 * True only when the device is off Wi-Fi and the stored config item is "1". Then scrolling to
	 * the bottom does not fetch, and the footer must be tapped instead.
	 */
	private boolean hiddienWIFIMoreData=false;
	/**
	 * Set when a next-page task is queued and cleared in `refresh`, so only one such request is
	 * outstanding at a time.
	 */
	private boolean requesting=false;
	/**
	 * Chooses the footer text in auto-load mode. It becomes false after an empty page arrives.
	 */
	private boolean hasMore=true;
	private String backMainTab=null;
	private AlertDialog alert=null;

	/**
	 * Any message reloads page one exactly as the reload button does.
	 */
	final Handler reLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onReloaddata(null);
		}
	};
	 /**
	  * `RIGHT_CLICK` shows the progress popup. Any other `what`, including the 0 of a bare `new
	  * Message()`, rebuilds the adapter from `forumList` and hides the popup, which lets
	  * background threads touch views safely.
	  */
	 final Handler flashHandler=new Handler(){

			@Override
			public void handleMessage(Message what) {
				super.handleMessage(what);
				if(what.what==RIGHT_CLICK){
					 if(!popWindow.isShowing()){
						 popWindow.showAtLocation((View) ForumListActivity.this
									.findViewById(R.id.layout), Gravity.CENTER, 0, 0);
					 }
				}else
				{
					ForumListAdapter ma = new ForumListAdapter(ForumListActivity.this,
							forumList);
					allStatus.setAdapter(ma);
					if(popWindow.isShowing()){
						popWindow.dismiss();
					}
				}
			}	    	   };
	/**
	 * `onCreate` posts this with a 100 ms delay, so the popup is shown only after `onCreate` has
	 * returned. This load sends no `page` parameter.
	 */
	Handler firstDataLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if(!popWindow.isShowing()){
				 popWindow.showAtLocation((View) ForumListActivity.this.findViewById(R.id.layout),Gravity.CENTER, 0, 0);
			}
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Map param = new HashMap();
					param.put("fid", fid);
					BBSListDto dto = BBSService.getInstance().queryBBSList(new Task(Task.FORUM_LIST, param));
					// A null result leaves `forumList` null, and no adapter is set below.
					forumList = dto == null ? null : dto.getTList();
	 
					return null;
				}
 
				@Override
				protected void onPostExecute(Void result) {
				   if(forumList!=null){
					    ForumListAdapter ma = new ForumListAdapter( ForumListActivity.this, forumList);
						allStatus.setAdapter(ma);
				   };
					// A non-null empty list still gets an adapter holding only the footer row, but
					// the timeout toast is shown as well.
					if (forumList==null ||forumList.size()==0) {
						showNodataInfoHandler.sendEmptyMessage(0);
					}
					if(popWindow.isShowing()){
						popWindow.dismiss();
					}
 
				}
			}.execute((Void[]) null);
		}
	};
	
    @Override
    public void init() {
    	 
    }
    @Override
    public void refresh(Object... param) {
    	
    	// `param[0]` is the operation code and `param[1]` its payload. Only code 1, a page of
    	// threads, is handled; other codes are ignored.
    	int operType = (Integer)param[0];
    	Object obj = param[1];
    	
        switch(operType) {
        case 1:
        	List list=(List)obj;
        	
        	// On failure only `requesting` is cleared, so the next scroll to the bottom retries
        	// the same page.
        	if(list==null){
        		requesting=false;
        		showMsg("无法获取数据");
        		break;
        	}
        	// Example: with page 1 shown, page 2 is requested; on success its rows are appended
        	// and `page` becomes 2, so the next request asks for 3.
        	if(list!=null&&list.size()!=0){
        		
        		ForumListAdapter adapter=(ForumListAdapter)(allStatus.getAdapter());
        		adapter.addMoreData(list);
        		popWindow.dismiss();
        		hasMore=true;
        		page++;
        		
        	}else if(list.size()==0){
        		if(hiddienWIFIMoreData){
        			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
        			popWindow.dismiss();
        		}else{
        			hasMore=false;
        			ForumListAdapter adapter=(ForumListAdapter)(allStatus.getAdapter());
            		adapter.addMoreData(list);
        		}
        	}
        	requesting=false;
        	
        break;
        }
    }
    @Override
	public void onBackPressed() {
    	// Back is ignored while the progress popup is showing.
    	if(!popWindow.isShowing()){
	     	// When `backMainTab` is "1", every registered activity is finished and
	     	// `MainTabActivity` is started fresh. When it is "2", normal back handling runs.
	     	// Otherwise an exit confirmation appears, kept in `alert` so `onPause` can dismiss it.
	     	if(backMainTab!=null&&backMainTab.equals("1")){
	      		 for(int i=0;i<MainService.allActivity.size();i++){
	      			 ((Activity)MainService.allActivity.get(i)).finish();
	      		 }
	      		 Intent it=new Intent(this, MainTabActivity.class);
	      		 startActivity(it);
	      	}else if(backMainTab!=null&&backMainTab.equals("2")){
	      		super.onBackPressed();
	      	}else{
	      		alert = new AlertDialog.Builder(this).setTitle("您是否要退出?")
				.setIcon(R.drawable.icon).setMessage("您确定要退出,不再看看了吗?").setPositiveButton("退出",
                        new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                                // 点击“退出”后，退出程序
                                dialog.cancel();
                                // Confirming finishes every activity registered in
                                // `MainService.allActivity` and stops the offline download
                                // service.
                                for(int i=0;i<MainService.allActivity.size();i++){
                       			 ((Activity)MainService.allActivity.get(i)).finish();
                       		 }
                                OfflineDownService.stopService(ForumListActivity.this);
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                        // 点击“取消”后只关闭对话框
                        dialog.cancel();
                    }
                }).show();
	      	}
    	}
	}
	/**
	 * These values double as `flashHandler` message codes; `LEFT_CLICK` equals the default `what`
	 * of 0.
	 */
	private static final int LEFT_CLICK=0;
	private static final int RIGHT_CLICK=1;
    /**
     * Static, so it survives across instances. `forwardData` opens the editor only while it is
     * `LEFT_CLICK`.
     */
    public static int clickselect=-1;
	/**
	 * A null or empty stored username counts as logged out and leads to the login screen.
	 * Otherwise the post editor opens.
	 */
	public void onSenderforum(View target) {
		clickselect=LEFT_CLICK;
		/**判断是否已登录**/
		if (dbservice.getConfigItem("username") == null|| dbservice.getConfigItem("username").equals("")) {
			userLogin();
		} else {
			forwardData();
		}
	 
	}
	public static final int SELECT_SENDDATA=0;
	public static final int SELECT_READDATA=1;
	public static final int REFRESH_DATA=1;

	public static final int ADD_DATA=2;
	/**
	 * Unlike the first load, this asks for page 1 explicitly and resets `page`. Success is handed
	 * to `flashHandler` because views cannot be touched from `doInBackground`. Failure goes
	 * through `showMsg`, which posts to the UI thread.
	 */
	public void onReloaddata(View target) {
		hasMore=true;
		 if(!popWindow.isShowing()){
			 popWindow.showAtLocation((View) ForumListActivity.this.findViewById(R.id.layout), Gravity.CENTER, 0, 0);
		 }
		 new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					
					page=1;//加载的是第一页
					Map param = new HashMap();
					param.put("fid",fid);
					param.put("page", String.valueOf(1));
					BBSListDto dto = BBSService.getInstance().queryBBSList(new Task(Task.FORUM_LIST, param));
					forumList = dto == null ? null : dto.getTList();
					if(forumList!=null&&forumList.size()!=0){
			    		 flashHandler.sendMessage(new Message());
					}else{
						showMsg("无法获取数据");
					}
					return null;
				}
 
				@Override
				protected void onPostExecute(Void result) {
					 if(popWindow.isShowing()){
						 popWindow.dismiss();
					 }
				}
			}.execute((Void[]) null);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.forumlist);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dbservice=new DBService(this);
		
		// The stored setting defaults to "0" and is written back if it is absent. Only "1"
		// switches to tap-to-load, and on Wi-Fi auto-load is always used.
		if(!NetUtil.isWIFI(this)){
   		 String state=dbservice.getConfigItem("hiddienWIFIMoreData");
   		 if (state==null) {
   			 dbservice.addConfigItem("hiddienWIFIMoreData", "0");
	    	     state = "0";
	    	 }
   		 if(state!=null&& state.equals("1")){
   			hiddienWIFIMoreData=true;
   		 }else{
   			hiddienWIFIMoreData=false;
   		 }
		}else{
			hiddienWIFIMoreData=false;
		}
        // Registers this activity so the exit and back-to-tab paths can finish it.
        MainService.addActivity(this);
        // A starter that passes no fid keeps the default board.
        fid= getIntent().hasExtra("fid")?getIntent().getStringExtra("fid"):fid;
        
		allStatus = (ListView) findViewById(R.id.titleListView);
		allStatus.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the footer, at index `count-1`, is visible as scrolling changes state, the
				// next page is queued. `requesting` blocks repeats until `refresh` answers.
				if (!hiddienWIFIMoreData) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 加载
						if (!requesting) {

							// 下一页
							Map param = new HashMap();
							param.put("fid", fid);
							param.put("page", String.valueOf(page+1));
							Task task = new Task(Task.FORUM_LIST, param);
							MainService.newTask(task); // 服务
							requesting = true;
						}

					}
				}
			}
		});

		// 隐藏论坛版块图标
		forumSectionIcon = (ImageView) findViewById(R.id.freelook_title).findViewById(R.id.imageView_icon);
		forumSectionIcon.setVisibility( View.GONE);
		TextView titleView = (TextView) super.findViewById(R.id.tvItemTitle);
		// Optional extras: `publicName` sets the title text, and `hiddentitle` equal to "true"
		// hides the whole title bar.
		_publicName = this.getIntent().getStringExtra("publicName");
		backMainTab=this.getIntent().getStringExtra("backMainTab");
		_hiddentitle = this.getIntent().getStringExtra("hiddentitle");
		if (_publicName != null) {
			titleView.setText(_publicName);
		}
		if (_hiddentitle != null && _hiddentitle.equals("true")) {
			FrameLayout layout = (FrameLayout) findViewById(R.id.freelook_title);
			layout.setVisibility(View.GONE);
		}
		
		final Button senderforumButton= (Button) this.findViewById(R.id.senderforum);
		senderforumButton.setVisibility(View.VISIBLE);
		final Button buttonView= (Button) this.findViewById(R.id.reloadbutton);
		buttonView.setVisibility(View.VISIBLE);
		this.findViewById(R.id.back).setVisibility(View.GONE);
		// Must run before the listeners below and the delayed `firstDataLoad`, all of which use
		// `popWindow`.
		initPopupWindow();
		allStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewlist, View view,
					final int position, long itemid) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							
							Message message=new Message();
							message.what=RIGHT_CLICK;
							// Because the adapter shares `forumList`, this position is the footer
							// row. Tapping it fetches more only in tap-to-load mode when no
							// request is pending.
							if(position==forumList.size()){
								if(hiddienWIFIMoreData&&!requesting){
									requesting=true;
									
									flashHandler.sendMessage(message);
									Log.i("sasa", String.valueOf(requesting));
									Map param = new HashMap();
									param.put("fid",fid);
									param.put("page", String.valueOf(page+1));
									Task task = new Task(Task.FORUM_LIST, param);
									MainService.newTask(task); // 服务
									
								}
							}else{
								flashHandler.sendMessage(message);
								// The row's thread object, stored by `getView` through `setTag`.
								final ForumListDto dto = (ForumListDto) view.getTag(); // 点击的是当前项的对象
								final ImageView isreadingImageView = (ImageView) view.findViewById(R.id.imageView_isRead);
								final TextView  textViewItemTitle=(TextView)view.findViewById(R.id.tvItemTitle);
								Map map = new HashMap();
								map.put("tid", dto.getId());
								map.put("page", "1");//第一页
								map.put("ordertype", "2");
								// The thread's first page of posts is fetched synchronously on
								// this background thread and passed to `ForumContentActivity` as a
								// serializable extra.
								List posts = BBSService.getInstance().getDataContent(new Task(Task.FORUM_CONTENT, map));
								Intent it=new Intent(ForumListActivity.this,ForumContentActivity.class);
								it.putExtra("id", dto.getId());
								it.putExtra("publicName", "论坛");
								it.putExtra("dataList", (Serializable) posts);
								startActivity(it);
								// 设置为已读状态
								isreadingImageView.post(new Runnable() {
										@Override
										public void run() {
											dto.setIsRead(true);
											isreadingImageView.setImageDrawable(getResources().getDrawable(R.drawable.guide_dot_white));
											textViewItemTitle.setTextColor(Color.parseColor("#a7a7a7"));
										}
									});
							}
						} catch (Exception e) {
							// Any failure, including a null tag or a failed fetch, ends in a toast
							// instead of a crash.
							showMsg("无法获得数据");
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {

						 // This runs when the task ends; for a footer tap that is before the
						 // queued page arrives, since the task was only enqueued.
						 if(popWindow.isShowing()){
							 popWindow.dismiss();
						 }
					} }.execute((Void[]) null);
			}
		});
		// Triggers the first page load after setup finishes.
		firstDataLoad.sendEmptyMessageDelayed(0, 100);
	}

	/**跳转到登录界面**/
	public void userLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("fid", fid);
		intent.putExtra("type", "newSubject");
		// Request code 0 is shared with `usersendData`; `onActivityResult` handles both the same
		// way.
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The Wi-Fi check is repeated on each resume, so a changed setting or network takes effect
		// on return.
		if(!NetUtil.isWIFI(this)){
  		 String state=dbservice.getConfigItem("hiddienWIFIMoreData");
   		 if (state==null) {
   			 dbservice.addConfigItem("hiddienWIFIMoreData", "0");
	    	     state = "0";
	    	 }
   		 if(state!=null&& state.equals("1")){
   			hiddienWIFIMoreData=true;
   		 }else{
   			hiddienWIFIMoreData=false;
   		 }
		}else{
			hiddienWIFIMoreData=false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with result 2 reloads page one like `onReloaddata`, but an empty result gives
		// no toast.
		if (requestCode == 0) {
			switch (resultCode) {
				case 2:
					 if(!popWindow.isShowing()){
							popWindow.showAtLocation((View) ForumListActivity.this.findViewById(R.id.layout),
									Gravity.CENTER, 0, 0);
					 }
					 new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								
								page=1;
								Map param = new HashMap();
								param.put("fid", fid);
								param.put("page", String.valueOf(1));
								BBSListDto dto = BBSService.getInstance().queryBBSList(new Task(Task.FORUM_LIST, param));
								forumList = dto == null ? null : dto.getTList();
								if(forumList!=null&&forumList.size()!=0){
						    		 flashHandler.sendMessage(new Message());
								}
								return null;
							}
 
							@Override
							protected void onPostExecute(Void result) {
								if(popWindow.isShowing()){
									 popWindow.dismiss();
								}
							}
						}.execute((Void[]) null);
					break;
			}
		}
	}

	private String _publicName;
	private String _hiddentitle;
	

	/**
	 * `getView` builds `<img>` tags whose `src` is a drawable resource id in decimal. The id is
	 * parsed back, and the bounds are set to the intrinsic size so the inline image gets a size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());

			return drawable;
		}
	};

	public void usersendData() {
		Intent sendIntent = new Intent(ForumListActivity.this,
				SendPostsActivity.class);
		sendIntent.putExtra("fid", fid);
		sendIntent.putExtra("type", "newSubject");
		startActivityForResult(sendIntent, 0);
	}

	public void forwardData() {
		// Checks the username again and only proceeds when the last click came from the post
		// button.
		if ((dbservice.getConfigItem("username") != null && !dbservice.getConfigItem("username").equals("")) && clickselect==LEFT_CLICK ) {
			usersendData();
		}
	}

	/**
	 * 适配器，可以加载更多数据
	 */
	public class ForumListAdapter extends BaseAdapter {

		/**
		 * The empty default is used only when the constructor gets null. Otherwise the caller's
		 * list itself is kept, so appends here also change `forumList`.
		 */
		private List<ForumListDto> alls = new ArrayList<ForumListDto>();
		private Context context;
		private String HAS_PIC="2";
		private AsyncImageLoader asyncImageLoader;

		public ForumListAdapter(Context con, List<ForumListDto> list) {
			if (list != null) {
				alls = list;
			}
			context = con;
			asyncImageLoader = new AsyncImageLoader();
		 
		}

		@Override
		public int getCount() {
			// One extra row for the footer; for example, 20 threads give 21 rows, with the footer
			// at position 20.
			return alls.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == alls.size() ? null : alls.get(position);
		}

		@Override
		public long getItemId(int index) {
			// The footer gets id -1. Thread ids are strings parsed as longs.
			return index == alls.size() ? -1 : Long.parseLong(alls.get(index)
					.getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View statusView;
			// The footer is inflated fresh each time and never recycled. Its text depends on the
			// load mode and `hasMore`.
			if (position == alls.size()) {
				statusView = LayoutInflater.from(context).inflate(
						R.layout.forum_more_item, null);
				TextView textView_more = (TextView) statusView
						.findViewById(R.id.textView_lookMore);
				ProgressBar progressBar = (ProgressBar) statusView
						.findViewById(R.id.progressBar1);
				LinearLayout ly_main = (LinearLayout) statusView
						.findViewById(R.id.ly_main);
				if (!hiddienWIFIMoreData) {
					if (hasMore) {
						textView_more.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						textView_more.setText("正在加载...");
					} else {
						textView_more.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						textView_more.setText("没有更多了");
					}
					ly_main.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.list_background));
				} else {
					textView_more.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					textView_more.setText("查看更多");
				}

			} else {
				

				// Only a recycled thread row (one that has a title view) is reused; a footer view
				// is never reused as a row. The picture icon is hidden first so a previous row's
				// visibility does not carry over.
				if (convertView != null
						&& convertView.findViewById(R.id.tvItemTitle) != null) {
					statusView = convertView;
					// 把没有图片的隐藏起来了
					statusView.findViewById(R.id.forum_id).setVisibility(View.GONE);

				} else {
					statusView = LayoutInflater.from(context).inflate(
							R.layout.forumitem, null);
				}
				ForumListDto forumListDto = alls.get(position); // 取得当前项
				TextView tvItemTitle = ((TextView) statusView
						.findViewById(R.id.tvItemTitle));
				TextView textView_sender = ((TextView) statusView
						.findViewById(R.id.textView_sender));
				TextView textView_sendTime = ((TextView) statusView
						.findViewById(R.id.textView_sendTime));
				TextView textView_response = (TextView) statusView
						.findViewById(R.id.textView_response);
				TextView textView_views = (TextView) statusView
						.findViewById(R.id.textView_scan);
				ImageView isreadingImageView = (ImageView) statusView
						.findViewById(R.id.imageView_isRead);

			   ImageView imageView_hasPic = (ImageView) statusView
						.findViewById(R.id.forum_id);
			   // The icon is shown only when `getHasPic` equals `HAS_PIC`.
			   if(forumListDto.getHasPic().equals(HAS_PIC)){
				   imageView_hasPic.setVisibility(View.VISIBLE);
			   }
				
				if (forumListDto.isRead()) {
					isreadingImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.guide_dot_white));
					tvItemTitle.setTextColor(Color.parseColor("#a7a7a7"));
				}else{
					tvItemTitle.setTextColor(Color.parseColor("#3f3f3f"));
					isreadingImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.guide_dot_black));
				}
				textView_views.setText(forumListDto.getViews());
				String title = forumListDto.getTitle();
				
 
				tvItemTitle.setText(title);
				// A non-zero digest or display-order value appends its icon after the title
				// through `imageGetter`.
				if (forumListDto.getDigest()!= 0) {
					tvItemTitle.append(Html.fromHtml("<img src='" + R.drawable.forum_jing + "'/>", imageGetter, null));
				}
				if (forumListDto.getDisplayorder() != 0) {
					tvItemTitle.append(Html.fromHtml("<img src='" + R.drawable.forum_zhiding + "'/>", imageGetter, null));
				}

				textView_sender.setText(forumListDto.getUser());
				textView_sendTime.setText(forumListDto.getTime());
				textView_response.setText(forumListDto.getReplyNumber());

				// Read back by the item-click handler to learn which thread was tapped.
				statusView.setTag(forumListDto);// 把对象保存到视图
			}

			return statusView;
		}

		// 追加更多数据
		public void addMoreData(List<ForumListDto> moreStatus) {
			// A null page is skipped, but the notify still runs so the footer can redraw.
			if (moreStatus != null) {
				this.alls.addAll(moreStatus);
			}
			notifyDataSetChanged();
			System.gc();
		}

	}

	/**
	 * Used only when the first load returns no rows.
	 */
	private final Handler showNodataInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(),
					"请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Safe to call from background threads: the popup dismissal and the toast are posted to the UI
	 * thread.
	 */
	private void showMsg(final String txt) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(popWindow.isShowing()){
					 popWindow.dismiss();
				 }
				final Toast toast = Toast.makeText(ForumListActivity.this, txt,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	/**
	 * A full-screen overlay whose progress bar background is set to alpha 200 of 255.
	 */
	private void initPopupWindow() {
		this.popupWindowView = getLayoutInflater().inflate(R.layout.progress, null);
		this.popupWindowView.findViewById(R.id.progressBar).getBackground()
				.setAlpha(200);
		this.popWindow = new PopupWindow(this.popupWindowView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	}
	/**
	 * Both the popup and the exit dialog are dismissed, so neither stays open while the activity
	 * is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(popWindow.isShowing()){
			popWindow.dismiss();
		}
		if(alert!=null){
		alert.dismiss();
		}
	}
	public static int pageControl;

}
