/*
 * Shows a pull-to-refresh list of Weibo statuses for one section and lets the user subscribe to it
 * or jump to another subscribed channel from a drop-down popup. The section's id, name, type and
 * picture arrive as intent extras. onCreate builds the views, loading dialog and popup through
 * init, wires the list listeners through addListener, then posts to firstDataLoad. firstDataLoad
 * fetches the first timeline in the background and installs a WeiboAdapter over the static
 * statuslist. Pull-to-refresh and load-more only queue Tasks on MainService through handlers,
 * while refresh(operType, payload) handles three kinds of result: it swaps the list, appends a
 * page, or updates comment and repost counts. Paging depends on the lastnum cursor and on the
 * requesting flag, which stops scrolling from queuing a second load until a page arrives.
 */
package com.sellalio.view.customerstencil;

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
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.sellalio.adapter.MyChannelCommonAdapter;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.weibo.CommentsRepostsCount;
import com.sellalio.dto.weibo.Status;
import com.sellalio.dto.weibo.WeiboContent;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.util.WeiBoUtil;
import com.sellalio.view.IBaseActivity;
import com.sellalio.view.ImageTitleListActivity;
import com.sellalio.view.ImageViewShow;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.PicTitleListActivity;
import com.sellalio.view.PullToRefreshListView;
import com.sellalio.view.R;
import com.sellalio.view.SimpleTitleListActivity;
import com.sellalio.view.WebBrowserActivity;
import com.sellalio.view.WeiBoMessageActivity;
import com.sellalio.view.WeiBoMessageInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerWeiboMessageActivity extends Activity implements IBaseActivity {
	private PopupWindow channelpopWindow = null;
	private View channelpopupWindowView = null;
	private ListView popwindowlistview;
	/**
	 * Static, so it outlives this activity and other code can reach it. The adapter is built over
	 * this same list object, so pages appended by addMoreData grow statuslist as well. That keeps
	 * the footer test in onItemClick (position minus two equals statuslist.size()) in step with
	 * the adapter's getCount.
	 */
	public static List<Status> statuslist = new ArrayList<Status>();
	private Dialog mProgressDialog;
	private DBService dbservice = null;
	private PullToRefreshListView weibolist;
	private WeiboAdapter adapter;
	/**
	 * Operation codes that refresh expects as its first argument; each one selects the kind of
	 * payload in the second argument.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int ADDMORE_DATA = 2;
	public static final int REFRESH_COMMENTS_REPOSOST_COUNTS = 3;
	private String _sectionid;
	private String _publicName;
	private String _hiddentitle;
	private ImageView btrefaush;
	private ProgressBar progressBar, titleprogressBar;
	List<DataTypeDto> channelPopwindowlist;
	private MyChannelCommonAdapter mycommonadapter;
	private int pagenum = 1;
	private LinearLayout moreweibo;
	/**
	 * True only off WiFi when the stored config item hiddienWIFIMoreData is "1". It stops a scroll
	 * to the end from loading more, but tapping the footer still loads a page.
	 */
	private boolean hiddienWIFIMoreData = false;
	private boolean requesting = false;// 是否正在请求数据，用于控制在有网络的情况，防止过度请求
	private ImageDownloader imageDownloader;

	private String _type;
	private String _imagePic;
	private String dateTime = null;
	private boolean isHiddenPic = false;
	private ImageView maskimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		DataFormatUtil.getInstance();
		dateTime = DataFormatUtil.getDate(new Date());
		MainService.addActivity(this);
		imageDownloader = new ImageDownloader(getApplicationContext());
		setContentView(R.layout.weibomainlayout);
		_sectionid = this.getIntent().getStringExtra("sectionid");
		_publicName = this.getIntent().getStringExtra("publicName");
		_imagePic = this.getIntent().getStringExtra("imagePic");
		_type = this.getIntent().getStringExtra("type");
		_hiddentitle = this.getIntent().getStringExtra("hiddentitle");
		weibolist = (PullToRefreshListView) this.findViewById(R.id.weibolist);
		PullToRefreshListView.onInterceptTouchEvent = true;
		ImageView triangleWindow = (ImageView) findViewById(R.id.trianglepopwindow);
		triangleWindow.setVisibility(View.VISIBLE);
		TextView textview = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			textview.setText(_publicName);
		}
		// The title text and the triangle both open the channel popup, anchored below whichever of
		// the two was tapped.
		triangleWindow.setOnClickListener(channelPopWindowListener);
		textview.setOnClickListener(channelPopWindowListener);
		dbservice = new DBService(this);
		maskimg = (ImageView) this.findViewById(R.id.maskimg);
		init();
		addListener();

		// The subscribe button is shown only while this section is not yet in the subscribed map.
		boolean hasItem = dbservice.hasMapItem(_sectionid);
		if (!hasItem) {
			Button btn_add = (Button) this.findViewById(R.id.add);
			btn_add.setVisibility(View.VISIBLE);
		}
		// The mask_channel config item records that the first-use mask has been handled. The mask
		// is hidden when the section is subscribed or the item is already non-empty; otherwise the
		// item is set to "true" now.
		if (hasItem
				|| (dbservice.getConfigItem("mask_channel") != null && !dbservice
						.getConfigItem("mask_channel").equals(""))) {
			this.findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		} else {
			dbservice.addConfigItem("mask_channel", "true");
		}
		// Whatever the test above chose, the free-look title, the mask layout and the mask image
		// are all hidden from here on.
		FrameLayout layout = (FrameLayout) this
				.findViewById(R.id.freelook_title);
		layout.setVisibility(View.GONE);
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
		// When true, rows show small avatars and a placeholder drawable in place of downloaded
		// pictures.
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		// The first load goes through a handler after init has run, so mProgressDialog, which init
		// creates, is non-null when the handler shows it.
		firstDataLoad.sendEmptyMessageAtTime(0, 1000);

	}

	/**
	 * 隐藏popwindow
	 * 
	 * @param target
	 */
	public void onchannelpopclose(View target) {
		// Relies on init having created channelpopWindow, which onCreate does before any click can
		// arrive.
		if (channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
	}

	/**
	 * 订阅当前频道，并隐藏订阅按钮
	 * 
	 * @param target
	 */
	public void onMyChannelClick(View target) {
		// 订阅该频道
		ChannelDataDto channelselect = dbservice.getChannelItem(_sectionid);
		// A new subscription takes the position after the current count; with 5 mapped channels it
		// is stored as number 6.
		int number = dbservice.selectMapItemNumber() + 1;
		// A known channel record supplies its own type, picture, name and url. Otherwise the
		// intent extras are used and the url is left empty.
		if (channelselect != null) {
			dbservice.insertMapItem(channelselect.getSectionId(),
					channelselect.getType(), channelselect.getImgPic(),
					channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		} else {
			dbservice.insertMapItem(_sectionid, _type, _imagePic, _publicName,
					"", number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + _publicName + "'频道成功！", Toast.LENGTH_SHORT).show();
		}
		// The section is now in the map, so the button is hidden; onCreate's hasMapItem test keeps
		// it hidden on later opens.
		Button btn_add = (Button) this.findViewById(R.id.add);
		btn_add.setVisibility(View.GONE);
	}

	@Override
	public void init() {
		// The more-data setting applies only off WiFi; on WiFi, scroll loading is always on.
		if (!NetUtil.isWIFI(this)) {
			String state = dbservice.getConfigItem("hiddienWIFIMoreData");
			// A missing config item is stored as "0" so later reads find a value; only "1" turns
			// scroll loading off.
			if (state == null) {
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state = "0";
			}
			if (state != null && state.equals("1")) {
				hiddienWIFIMoreData = true;
			} else {
				hiddienWIFIMoreData = false;
			}
		} else {
			hiddienWIFIMoreData = false;
		}

		// The order matters: the dialog comes first, and initchannelPopupWindow creates
		// popwindowlistview, which the adapter and the click listener below both need.
		initPopupWindow();
		initchannelPopupWindow();
		channelPopwindowlist = dbservice
				.selectMapItemExcludeSinaWeiBo();

		mycommonadapter = new MyChannelCommonAdapter(this,
				channelPopwindowlist);
		popwindowlistview.setAdapter(mycommonadapter);
		addpopWinowClickListener();

	}

	/**
	 * Runs on the main thread. It shows the dialog, then fetches in an AsyncTask so the network
	 * call stays off the UI thread, and onPostExecute installs the adapter back on it.
	 */
	Handler firstDataLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				protected Void doInBackground(Void... params) {
					// The stored access_token and expires_in are set on the shared Weibo instance
					// before the timeline is requested.
					String access_token = dbservice.getConfigItem("access_token");
					String expires_in = dbservice.getConfigItem("expires_in");
					AccessToken accessToken = new AccessToken(access_token,
							CommonParam.weiboToken);
					accessToken.setExpiresIn(expires_in);
					Weibo.getInstance().setAccessToken(accessToken);
					WeiboContent weibo_Content = dbservice
							.getWeiBoData(_sectionid);
					// The raw response string is fetched with -1 as the second argument, then
					// parsed into the static statuslist.
					String rlt = WeiBoService
							.getWeiBoTimeLine4NoLoginData(_sectionid, -1,
									dbservice.getConfigItem("client"), dbservice
											.getConfigItem("version"), dbservice
											.getConfigItem("imei"));
					statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// An empty or unparsed result leaves the list without an adapter and only
					// shows the "no data" toast.
					if (statuslist == null || statuslist.size() == 0) {
						showInfoHandler.sendEmptyMessage(0);
					} else {
						adapter = new WeiboAdapter(
								CustomerWeiboMessageActivity.this, statuslist);
						weibolist.setAdapter(adapter);
						if (statuslist != null && statuslist.size() > 0) {
							// Seeds the paging cursor from the last status of the first page.
							lastnum = String.valueOf(statuslist
									.get(statuslist.size() - 1)
									.getZstjArticleId());
						}
					}
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Joins the status ids with a trailing comma, so ids 7 and 9 give "7,9,"; with
					// no statuses the string is empty. The task is queued after the dialog closes.
					String ids = "";
					for (int i = 0; statuslist != null && i < statuslist.size(); i++) {
						ids += statuslist.get(i).getId() + ",";
					}
					Map param = new HashMap();
					param.put("ids", ids);
					Task task = new Task(54, param);
					MainService.newTask(task);
				}
			};
			asyncTask.execute(new Void[] { null });
		}
	};

	/**
	 * Pull-to-refresh and reaching the end each post a message carrying the section id to a
	 * handler, and that handler builds the request Task.
	 */
	public void addListener() {
		// 更新
		weibolist
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", _sectionid);
						msg.setData(data);
						updateListDataHandler.sendMessage(msg);
					}
				});
		// 加载更多
		weibolist.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Copies the first visible position into weibolist.firstItemIndex on every scroll.
				weibolist.firstItemIndex = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!hiddienWIFIMoreData) {
					// Fires on a scroll-state change while the last row, the footer, is visible.
					// requesting is cleared only in refresh's ADDMORE_DATA case, so later scrolls
					// queue nothing until a page arrives.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !requesting) {
						((TextView) view.findViewById(R.id.textView))
								.setText("加载中....");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", _sectionid);
						msg.setData(data);
						addMoreListDataHandler.sendMessage(msg);
						requesting = true;
					}
				}
			}
		});

		weibolist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(final AdapterView<?> parent,
							View view, final int position, long arg3) {
						// A position two past the status count (the pull header and the blank row
						// come first) marks the footer row. Any other row opens that status.
						if (position - 2 == statuslist.size()) {
							((TextView) view.findViewById(R.id.textView))
									.setText("加载中....");
							// The footer tap posts the load-more message from a background thread.
							// addMoreListDataHandler was created on the main thread, so its
							// handleMessage still runs there. This path neither checks nor sets
							// requesting.
							AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
								protected Void doInBackground(Void... params) {
									// 加载更多
									Message msg = new Message();
									Bundle data = new Bundle();
									data.putString("sectionid", _sectionid);
									msg.setData(data);
									addMoreListDataHandler.sendMessage(msg);
									return null;
								}

								protected void onPostExecute(Void result) {
									if (mProgressDialog != null
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
								};
							};
							asyncTask.execute(new Void[] { null });
						} else {
							// Any other row opens the tapped status.
							onItemClickByWeiboView(parent, view, position, arg3);
						}
					}

				});
	}

	private void onItemClickByWeiboView(final AdapterView<?> parent,
			View view, final int position, long arg3) {
		// The Status comes from parent.getAdapter().getItem(position). It is sent as a
		// Serializable extra together with the section name. The dialog shown here is closed in
		// onPostExecute, and onResume closes it too.
		final Status nowstu = (Status) parent.getAdapter().getItem(position);
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				// 跳转咨询页
				Intent intent = new Intent(CustomerWeiboMessageActivity.this,
						WeiBoMessageInfoActivity.class);
				intent.putExtra("status", (Serializable) nowstu);
				intent.putExtra("publicName", CustomerWeiboMessageActivity.this._publicName);
				startActivity(intent);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

		};
		asyncTask.execute(new Void[] { null });
	}

	/**
	 * Builds a refresh Task from the section id and the stored imei, version and client, resets
	 * pagenum to 1, and hands the Task to MainService. The list itself changes only when refresh
	 * receives REFRESH_DATA.
	 */
	Handler updateListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String sectionid = msg.getData().getString("sectionid");
			Date now = new Date();
			Map param = new HashMap();
			param.put("sectionid", sectionid);
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			Task task = new Task(55, param);
			pagenum = 1;
			MainService.newTask(task);
		}
	};

	/**
	 * Paging cursor: the getZstjArticleId of the last status shown, sent as "lastnum" with each
	 * load-more task. It is set after the first load, after each refresh that returns statuses,
	 * and after each non-empty page. It stays null if the first load came back empty.
	 */
	private String lastnum;
	/**
	 * Sends the same fields as the refresh request plus the lastnum cursor; a null cursor goes
	 * into the map as is.
	 */
	Handler addMoreListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String sectionid = msg.getData().getString("sectionid");
			Date now = new Date();
			Map param = new HashMap();
			param.put("sectionid", sectionid);
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			param.put("lastnum", lastnum);
			Task task = new Task(56, param);
			MainService.newTask(task);
		}
	};

	/**
	 * Created on the main thread, so background code such as the popup thread can post to it and
	 * the toast still shows on the UI thread.
	 */
	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT)
					.show();
		};
	};

	public void hiddenmask(View target) {
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);

	}

	public void onclickBack(View target) {
		// When this is the only activity in its task, MainTabActivity is started first so that
		// going back lands on the main tabs. The default back then runs unconditionally, unlike in
		// onBackPressed.
		if (super.isTaskRoot()) {
			Intent it = new Intent(this, MainTabActivity.class);
			this.startActivity(it);
		}
		super.onBackPressed();
	}

	/**
	 * 查看Weibo大图
	 * 
	 * @param target
	 */
	public void showweiboImage(View target) {
		// The tag holds the bmiddle picture URL that getView set; a view with no tag does nothing.
		final String image = (String) target.getTag();
		if (image != null) {
			String[] images = null;
			images = new String[] { image };
			setImgSrc(image, images);

		}
	}

	public void setImgSrc(final String image, final String[] images) {

		// Opens ImageViewShow with the list under "imgSrc" and the clicked image's index under
		// "id". The dialog is closed in onPostExecute, and onResume closes it too.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				String[] valid_images = images;
				int id = getImgId(image, valid_images);
				Intent intent = new Intent(CustomerWeiboMessageActivity.this,
						ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", valid_images);
				intent.putExtras(bundle);
				startActivity(intent);
				return null;
			}

			protected void onPostExecute(Void result) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			};
		};
		asyncTask.execute(new Void[] { null });
	}

	/**
	 * 获取当前所点击的图片在图片列表中的id
	 * 
	 * @param image
	 * @param valid_images
	 * @return
	 */
	public int getImgId(String image, String[] valid_images) {
		// Matches case-insensitively and returns 0, the first image, when nothing matches. From
		// showweiboImage the array holds only the clicked image, so the result is 0.
		for (int i = 0; i < valid_images.length; i++) {
			if (image.equalsIgnoreCase(valid_images[i]))
				return i;
		}
		return 0;
	}

	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer code and param[1] its payload. That is the raw timeline
		// string for REFRESH_DATA, a List of Status for ADDMORE_DATA, and a map from status id as
		// a String to CommentsRepostsCount for the counts case.
		int operType = (Integer) param[0];
		Object obj = param[1];
		// Reread on every result, so rows built afterwards follow the current picture setting.
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		switch (operType) {
		case REFRESH_DATA:
			List<Status> list = WeiBoService.getWeiBoTimeLine4NoLogin((String) obj);
			// An empty or unparsed refresh keeps the current list and cache; the pull spinner is
			// stopped either way.
			if (list != null && list.size() != 0) {
				// Paging goes on from the new list's last status.
				statuslist = list;
				lastnum = String.valueOf(statuslist.get(statuslist.size() - 1).getZstjArticleId());
				adapter = new WeiboAdapter(this, statuslist);
				// The section's cached raw string is replaced, so later getWeiBoData reads return
				// this response.
				dbservice.removeWeiBoData(_sectionid);
				dbservice.insertWeiBo(_sectionid, (String) obj);
				weibolist.setAdapter(adapter);
			}
			weibolist.onRefreshComplete();
			break;
		case ADDMORE_DATA:
			List<Status> morelist = (List<Status>) obj;
			// Cleared even when the page is empty, so scrolling to the end can ask again.
			requesting = false;
			if (morelist != null && morelist.size() > 0) {
				lastnum = String.valueOf(morelist.get(morelist.size() - 1)
						.getZstjArticleId());
			} else {
				showInfoHandler.sendEmptyMessage(0);
			}
			// Called for empty and null pages too; addMoreData skips a null list but still
			// notifies the list.
			adapter.addMoreData(morelist);
			break;
		case REFRESH_COMMENTS_REPOSOST_COUNTS:
			Map map = (Map) obj;
			adapter.updateState(map);
			break;
		}

	}

	/**
	 * Keeps the list it is given by reference and shows one blank row before the statuses and a
	 * footer row after them.
	 */
	public class WeiboAdapter extends BaseAdapter {
		private List<Status> alls = new ArrayList<Status>();
		private Context context;

		public WeiboAdapter(Context con, List<Status> list) {
			// A null list leaves the adapter's own empty list in place, so getCount is 2: the
			// blank row and the footer.
			if (list != null) {
				alls = list;
			}
			context = con;
		}

		@Override
		public int getCount() {
			// The list has two rows more than there are statuses. Position 0 is a blank placeholder
			// and the last position is the "show next 10" footer. With 3 statuses getCount is 5:
			// rows 1 to 3 map to statuses 0 to 2, and row 4 is the footer.
			return alls.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Drops the blank row, so position 1 gives status 0. getView calls this only for
			// status rows.
			return alls.get(position - 1);
		}

		@Override
		public long getItemId(int index) {
			// Returns -1 for the blank row and the footer. With 3 statuses, indexes 1 to 3 give
			// the ids of statuses 0 to 2, and indexes 0 and 4 give -1.
			return index > 0 && index < getCount() - 1 ? alls.get(index - 1)
					.getId(): -1;
		}

		/**
		 * 添加更多项
		 * 
		 * @param moreStatus
		 */
		public void addMoreData(List moreStatus) {
			if (moreStatus != null) {
				// Appends in place, so the list passed to the constructor grows as well.
				alls.addAll(moreStatus);
			}
			notifyDataSetChanged();
			System.gc();
		}

		/**
		 * 更新评论数和转发数
		 * 
		 * @param map
		 */
		public void updateState(Map map) {
			// Looks each status up by its id as a String; statuses missing from the map keep their
			// counts.
			for (int i = 0; i < alls.size(); i++) {
				CommentsRepostsCount commentsreposts = (CommentsRepostsCount) map
						.get(String.valueOf(alls.get(i).getId()));
				if (commentsreposts != null) {
					alls.get(i).setComments_count(commentsreposts.getComments());
					alls.get(i).setReposts_count(commentsreposts.getReposts());
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View statusView = null;
			// Position 0 is the blank placeholder, and the last position the footer.
			if (position == 0) {
				statusView = new View(context);
			} else if (position == this.getCount() - 1
					&& this.getCount() != 1) {
				statusView = LayoutInflater.from(context).inflate(
						R.layout.list_moreitems, null);
				statusView.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
				((TextView) statusView.findViewById(R.id.textView))
						.setText("显示下10条");
			} else {
				statusView = null;
				try {
					// Only a status row has contentPic, so the blank View and the footer are never
					// reused as status rows. A reused row has its pictures hidden first, so a
					// picture from its previous status does not stay when the new status has none.
					if (convertView != null
							&& convertView.findViewById(R.id.contentPic) != null) {
						statusView = convertView;
						statusView.findViewById(R.id.subContentPic)
								.setVisibility(View.GONE);
						statusView.findViewById(R.id.contentPic)
								.setVisibility(View.GONE);
						statusView.findViewById(R.id.subContentPic)
								.setVisibility(View.GONE);// 将图片都隐藏掉，再赋值
					} else {
						statusView = LayoutInflater.from(context).inflate(
								R.layout.weiboitemview, null);
					}
					// A fresh holder is filled by lookups on each call and is not stored on the
					// view.
					ViewHolder vHolder = new ViewHolder();
					vHolder.tvitemName = ((TextView) statusView
							.findViewById(R.id.tvItemName));
					vHolder.tvContent = ((TextView) statusView
							.findViewById(R.id.tvItemContent));
					vHolder.ivitemPorprait = ((ImageView) statusView
							.findViewById(R.id.ivItemPortrait));
					vHolder.tvitemTimeData = (TextView) statusView
							.findViewById(R.id.tvItemDate);

					vHolder.subLayoutView = (LinearLayout) statusView
							.findViewById(R.id.subLayout);
					vHolder.tvitemSubcontent = ((TextView) statusView
							.findViewById(R.id.tvItemSubContent));
					vHolder.contentPic = (ImageView) statusView
							.findViewById(R.id.contentPic);
					vHolder.subContenPic = (ImageView) statusView
							.findViewById(R.id.subContentPic);
					vHolder.tvitemFrom = ((TextView) statusView
							.findViewById(R.id.weibofrom));
					vHolder.tvitemRepostsView = ((TextView) statusView
							.findViewById(R.id.weiboreports));
					vHolder.tvitemCommentsView = ((TextView) statusView
							.findViewById(R.id.weibocommentscount));
					Status mstatus = (Status) this.getItem(position);

					// The badge is shown only for a verified user and hidden otherwise, which also
					// clears it on a reused row.
					if (mstatus.getUser() != null
							&& mstatus.getUser().isVerified()) {
						vHolder.ivitemV = (ImageView) statusView
								.findViewById(R.id.ivItemV);
						vHolder.ivitemV.setVisibility(View.VISIBLE);
					} else {
						statusView.findViewById(R.id.ivItemV).setVisibility(View.GONE);
					}

					String from = "来自:" + mstatus.getSource();
					vHolder.tvitemFrom.setText(from);
					vHolder.tvitemRepostsView.setText(String.valueOf(mstatus
							.getReposts_count()));
					vHolder.tvitemCommentsView.setText(String.valueOf(mstatus
							.getComments_count()));

					// A status without a user throws here and falls to the catch below.
					vHolder.tvitemName.setText(mstatus.getUser().getName());

					vHolder.tvContent.setText(mstatus.getText());
					// The raw text is set first, then read back and replaced with
					// WeiBoUtil.fomatString's result.
					vHolder.tvContent.setText(WeiBoUtil.fomatString(vHolder.tvContent.getText()));

					// createdAt is read as epoch milliseconds. A value that is not a number throws
					// into the catch below, and a freshly inflated, unbound row is shown instead.
					if (mstatus.getCreatedAt() != null) {
						String date = PrettyDateFormat
								.format(Long.parseLong(mstatus.getCreatedAt()),
										"## HH:mm", "MM-dd HH:mm");
						vHolder.tvitemTimeData.setText(date);
					}
					String usericon = "";
					// With pictures hidden, the avatar URL comes from getSmallUserFaceString;
					// otherwise it comes from WeiBoUtil.getString.
					if (isHiddenPic) {
						usericon = WeiBoUtil.getSmallUserFaceString(mstatus.getUser().getProfileImageUrl().toString()).toString();
					} else {
						usericon = WeiBoUtil.getString(mstatus
								.getUser().getProfileImageUrl().toString()).toString();
					}
					imageDownloader.download(
							usericon,
							vHolder.ivitemPorprait);

					// A repost hides the main picture and shows the original status in the sub
					// layout as "@name: text".
					if (mstatus.getRetweeted_status() != null) {
						vHolder.contentPic.setVisibility(View.GONE);
						vHolder.subLayoutView.setVisibility(View.VISIBLE);
						Status comentsStatus = ((Status) this.getItem(position))
								.getRetweeted_status();
						vHolder.tvitemSubcontent.setText("@"
								+ comentsStatus.getUser().getName() + ": "
								+ comentsStatus.getText());
						vHolder.tvitemSubcontent.setText(WeiBoUtil.fomatString(vHolder.tvitemSubcontent.getText()));
						String subconpic = null;
						if(comentsStatus.getThumbnail_pic() != null){
							subconpic = comentsStatus.getThumbnail_pic().toString();
						} 
						if (subconpic != null
								&& !subconpic.trim().equals("")) {
							vHolder.subContenPic.setVisibility(View.VISIBLE);
							// The tag carries the bmiddle URL that showweiboImage opens, while the
							// visible image is the thumbnail. With pictures hidden, the
							// weiboloading drawable takes the place of a download.
							vHolder.subContenPic.setTag(comentsStatus
									.getBmiddle_pic());
							if (isHiddenPic) {
								vHolder.subContenPic
								.setImageResource(R.drawable.weiboloading);
							} else {
								 imageDownloader.download(
	                             subconpic,
	                                vHolder.subContenPic);
							}
						}
					} else {
						String pic_path = mstatus.getThumbnail_pic();
						if (pic_path != null && !pic_path.trim().equals("")) {
							// Same handling as the repost picture: the bmiddle URL goes in the
							// tag, and the thumbnail or the placeholder is shown.
							vHolder.contentPic.setVisibility(View.VISIBLE);
							vHolder.contentPic.setTag(mstatus.getBmiddle_pic());
							if (isHiddenPic) {
								vHolder.contentPic
								.setImageResource(R.drawable.weiboloading);
							} else {
								 imageDownloader.download(
	                            pic_path,
	                                vHolder.contentPic);
							}
						} else {
							vHolder.contentPic.setVisibility(View.GONE);
						}
						// A plain status never uses the sub layout, so it is hidden, which also
						// clears a reused repost row.
						vHolder.subLayoutView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					statusView = LayoutInflater.from(context).inflate(
							R.layout.weiboitemview, null);
				}
			}
			return statusView;
		}
	}

	/**
	 * weibo数据集合视图控件
	 * 
	 */
	public class ViewHolder {
		public ImageView ivitemPorprait;
		public TextView tvitemName;
		public TextView tvContent;
		public TextView tvitemTimeData;
		public LinearLayout subLayoutView;
		public TextView tvitemSubcontent;
		public ImageView contentPic;
		public ImageView subContenPic;
		public ImageView ivitemV;
		public ImageView ivitempic;

		public TextView tvitemFrom;
		public TextView tvitemRepostsView;
		public TextView tvitemCommentsView;

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Closes the dialog and popup left open when another activity was started, since the item
		// and image paths show the dialog before starting one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (channelpopWindow != null && channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The same cleanup on pause, so nothing stays open over the next activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (channelpopWindow != null && channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading dialog is showing. MainTabActivity is still started
		// first when this is the task root.
		if (super.isTaskRoot()) {
			Intent it = new Intent(this, MainTabActivity.class);
			this.startActivity(it);
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	/**
	 * 加载中对话框
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so the back key can close the dialog itself.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * 频道选择浮动窗口
	 */
	private void initchannelPopupWindow() {
		channelpopupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.channelpopwindow, null);
		// Full screen and focusable, so the popup takes touches and key events while it is open.
		channelpopWindow = new PopupWindow(channelpopupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popwindowlistview = (ListView) channelpopupWindowView
				.findViewById(R.id.popwindowlistview);
		popwindowlistview.setItemsCanFocus(true);
		popwindowlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		channelpopWindow.setOutsideTouchable(true);
		// 设置可触
		channelpopWindow.setFocusable(true);
		channelpopWindow.setTouchable(true);
		// 更新popupwindow的状态
		channelpopWindow.update();
		// 将popupwindow 注册到listview改动
		registerForContextMenu(popwindowlistview);

	}

	View.OnClickListener channelPopWindowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Drops the popup below whichever view was tapped, either the title or the triangle.
			channelpopWindow.showAsDropDown(v);
		}
	};

	private void addpopWinowClickListener() {
		popwindowlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						// Each row's tag holds its DataTypeDto. The work runs on a plain Thread
						// because it reads the database and may reach the network; it starts the
						// next activity and finishes this one from that thread.
						final DataTypeDto channelselect = (DataTypeDto) view
								.getTag();
						if (mProgressDialog != null
								&& !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
						new Thread() {
							public void run() {
								// Reads up to 20 cached titles for the chosen section.
								List<TitleListDto> dataList = dbservice
										.selectTitleItem(
												channelselect.getSectionid(),
												20);
								Date now = new Date();
								long nowtime = now.getTime();
								// 参数设置
								Map<String, String> param = new HashMap<String, String>();
								param.put("action", "list");
								param.put("typeid", channelselect.getSectionid());
								param.put("limit", "20");
								param.put("imei", dbservice.getConfigItem("imei"));
								param.put("version", dbservice
										.getConfigItem("version"));
								param.put("client", dbservice.getConfigItem("client"));
								List<TitleListDto> datalist = new ArrayList<TitleListDto>();
								Task task = new Task(Task.Title_List, param);
								int channelType = dbservice.getChannelTypeBySectionid(channelselect.getSectionid());
								// Types 0, 1, 2, 5 and 6 open title lists. Their cache is
								// refetched when it holds fewer than 4 titles, or when the first
								// title's local time is 20 minutes (1,200,000 ms) or more old.
								// With fewer than 4 titles, get(0) is never read.
								if (channelType == 0 || channelType == 1 || channelType == 2 || channelType == 5 || channelType == 6) {
									// 本地缓存不足4条或超过20分钟时重新请求
									if (dataList.size() < 4
											|| nowtime - Long.parseLong(dataList
													.get(0).getLocalDateTime()) >= 1000 * 60 * 20) {
										datalist = DataService.getTitleList(task);

										// A failed or empty fetch falls back to the cache. A good
										// fetch replaces the section's cached titles and contents.
										if (datalist != null
												&& datalist.size() != 0) {

											dbservice.removeTitleList(channelselect
													.getSectionid());
											dbservice.removeContentList(channelselect
													.getSectionid());
											dbservice.insertTitleItem(datalist);
										} else {
											datalist = dataList;
										}
									} else {
										datalist = dataList;
									}
									// 跳转文章列表页
									if (datalist != null && datalist.size() >= 4) {
										// At least 4 titles are needed to open a list. Types 0 to
										// 2 go to SimpleTitleListActivity, 5 to
										// ImageTitleListActivity and 6 to PicTitleListActivity,
										// each with the titles as a Serializable extra.
										if (channelType == 0 || channelType == 1 || channelType == 2) {
											Intent it = new Intent(
													CustomerWeiboMessageActivity.this,
													com.sellalio.view.SimpleTitleListActivity.class);
											it.putExtra("sectionid",
													channelselect.getSectionid());
											it.putExtra("dataList",
													(Serializable) datalist);
											it.putExtra("publicName",
													channelselect.getName());
											startActivity(it);
											finish();
										} else if (channelType == 5){
											Intent it = new Intent(
													CustomerWeiboMessageActivity.this,
													ImageTitleListActivity.class);

											it.putExtra("sectionid",
													channelselect.getSectionid());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("type",
													channelselect.getType());
											it.putExtra("dataList",
													(Serializable) datalist);
											it.putExtra("publicName",
													channelselect.getName());
											startActivity(it);
											finish();
										} else if (channelType == 6){
											Intent it = new Intent(
													CustomerWeiboMessageActivity.this,
													com.sellalio.view.PicTitleListActivity.class);
											it.putExtra("sectionid",
													channelselect.getSectionid());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getPic());
											it.putExtra("type",
													channelselect.getType());
											it.putExtra("dataList",
													(Serializable) datalist);
											startActivity(it);
											finish();
										}
										
									} else {
										// With too few titles the dialog closes, the "no data"
										// toast is posted to the main thread, and this activity
										// stays open.
										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										showInfoHandler.sendMessage(new Message());
									}

								} else if (channelType == 4) {
									// 打开网页
									Intent it = new Intent(
											CustomerWeiboMessageActivity.this,
											WebBrowserActivity.class);
									// Type 4 opens the channel's url in WebBrowserActivity.
									it.putExtra("URL", channelselect.getUrl());
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("publicName",
											channelselect.getName());
									startActivity(it);
									finish();
								} else {
									// 设置授权信息
									String access_token = dbservice.getConfigItem("access_token");
									String expires_in = dbservice.getConfigItem("expires_in");
									AccessToken accessToken = new AccessToken(
											access_token, CommonParam.weiboToken);
									accessToken.setExpiresIn(expires_in);
									Weibo.getInstance().setAccessToken(accessToken);
									// Any other type is a Weibo timeline. _sectionid is switched
									// to the chosen section first, so the fetch and the cache
									// write below both use it.
									_sectionid = channelselect.getSectionid();
									WeiboContent weibo_Content = dbservice
											.getWeiBoData(channelselect.getSectionid());
									// The cached timeline is used unless its content is empty, it
									// has no time, or it is 24 hours (86,400,000 ms) or more old.
									if (weibo_Content.getContent() == null
											|| weibo_Content.getContent().equals("")
											|| weibo_Content.getTime() == null
											|| nowtime
													- Long.parseLong(weibo_Content
															.getTime()) >= 1000 * 60 * 60 * 24) {
										String rlt = WeiBoService
												.getWeiBoTimeLine4NoLoginData(
														_sectionid,
														-1,
														dbservice
																.getConfigItem("client"),
														dbservice
																.getConfigItem("version"),
														dbservice
																.getConfigItem("imei"));
										// A null, empty or "[]" response closes the dialog, shows
										// the toast and ends the thread without leaving this
										// activity.
										if (rlt == null || rlt.equals("")
												|| rlt.equals("[]")) {
											if (mProgressDialog != null
													&& mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
											showInfoHandler.sendEmptyMessage(0);
											return;
										} else {
											// A good response is parsed into statuslist and cached
											// raw for the section.
											statuslist = WeiBoService
													.getWeiBoTimeLine4NoLogin(rlt);
											dbservice.insertWeiBo(_sectionid,
													rlt);
										}
									} else {
										statuslist = WeiBoService
												.getWeiBoTimeLine4NoLogin(weibo_Content
														.getContent());
									}
									// WeiBoMessageActivity shows and pages its static list and section.
									WeiBoMessageActivity.sectionid = _sectionid;
									WeiBoMessageActivity.statuslist = statuslist;
									// Only the section id and name travel as extras; the statuses
									// go through the static fields set above.
									Intent it = new Intent(
											CustomerWeiboMessageActivity.this,
											WeiBoMessageActivity.class);
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("publicName",
											channelselect.getName());
									startActivity(it);
									finish();
								}
							}

						}.start();
					}
				});
	}

}
