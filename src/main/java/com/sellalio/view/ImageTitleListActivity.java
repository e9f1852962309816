/*
 * Shows one channel's articles as a pull-to-refresh list with thumbnails, plus a footer row at the
 * end that loads the next page. The first rows come from the launching intent. Pull-to-refresh and
 * load-more post messages to handlers, which build request parameter maps and queue Task objects
 * on MainService. The IBaseActivity callback refresh then receives an operation code and a list,
 * and either swaps in a fresh first page or appends a page, moving the lastnum cursor forward.
 * Opening an article loads its content in the background and starts ContentGalleryActivity. The
 * row position and the list are shared through that class's static fields, which onResume reads
 * back. Banner rows send the user to other screens according to their ad type.
 */
package com.sellalio.view;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IBaseActivity so that refresh can receive task results, and registers itself with
 * MainService in onCreate.
 */
public class ImageTitleListActivity extends Activity implements IBaseActivity {
	private DBService dbservice = null;

	/**
	 * When true, reaching the bottom of the list never triggers a load-more. It is true only off
	 * Wi-Fi when the stored config item "hiddienWIFIMoreData" equals "1", and always false on
	 * Wi-Fi.
	 */
	private boolean hiddienWIFIMoreData = false;
	
	private int channelType = 0;

	/**
	 * The rows currently shown. The adapter holds this same list object, so pages added by
	 * addMoreData and banners removed by the close button change it too. It is replaced by a
	 * refresh result or by the list the gallery hands back.
	 */
	public List dataList = new ArrayList();

	private TitleViewListAdapter titleViewadapter = null;

	/**
	 * Set when a scroll-triggered load-more is queued and cleared when the ADDMORE_DATA result
	 * arrives, so repeated scroll events at the bottom queue only one request.
	 */
	private boolean requesting = false;

	/**
	 * Channel id sent as typeid in every list request and used as the key for the local title and
	 * content caches.
	 */
	private String sectionid = "";

	/**
	 * Becomes false once a refresh or load-more returns an empty list, after which the footer
	 * shows the no-more-data text. A pull-to-refresh sets it back to true.
	 */
	private boolean enableload = true;
	
	private String _imagePic;

	private PullToRefreshListView customListView;

	private Dialog mProgressDialog;

	/**
	 * Today's date as formatted by DataFormatUtil, passed to the banner image loader with each
	 * request.
	 */
	private String dateTime = null;

	private AsyncImageLoader asyncImageLoader;

	private ImageDownloader imageDownloader;

	/**
	 * List position of the row last opened in the gallery. onResume compares it with
	 * ContentGalleryActivity.listRowPos to detect that the user moved to another article there.
	 */
	private int position = 0;

	/**
	 * Id of the last loaded item, as a string, sent as lastArticleId so the next page starts after
	 * it. It stays empty when the first list is empty or absent.
	 */
	private String lastnum = "";

	/**
	 * Re-read in onCreate, onResume and refresh. When true, article rows keep the placeholder
	 * image and no thumbnail is downloaded.
	 */
	private boolean isHiddenPic = false;

	private String _publicName;

	private String _sectionid;

	private String _type;

	private ImageView maskimg;

	/**
	 * Operation codes passed as param[0] to refresh.
	 */
	public static final int REFRESH_DATA = 1;

	public static final int ADDMORE_DATA = 2;

	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.image_title_listview);
		
		MainService.addActivity(this);
		
		DataFormatUtil.getInstance();
		
		dateTime = DataFormatUtil.getDate(new Date());
		_sectionid = getIntent().getStringExtra("sectionid");
		_publicName = getIntent().getStringExtra("publicName");
		_imagePic = getIntent().getStringExtra("imagePic");
		_type = getIntent().getStringExtra("type");
		// The "hiddenadd" extra counts as set only when it equals "true" in any letter case. When
		// set, both the subscribe button and the guide mask stay hidden.
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		boolean isHiddenAdd = false;
		if (hiddenadd != null && hiddenadd.toLowerCase().equals("true")) {
			isHiddenAdd = true;
		}
		dbservice = new DBService(this);

		asyncImageLoader = new AsyncImageLoader();

		imageDownloader = new ImageDownloader(this);

		maskimg = (ImageView) this.findViewById(R.id.maskimg);
		// May be null if the launcher passes no list. The adapter then falls back to its own empty
		// list.
		dataList = (List) this.getIntent().getSerializableExtra("dataList");
		if (NetUtil.checkNet(ImageTitleListActivity.this) && !NetUtil.isWIFI(this)) {
			String sectionid1 = this.getIntent().getStringExtra("sectionid");
			
			Date nowDate = new Date();
			long nowMill = nowDate.getTime();
			Long oldmill = (Long) AppConfig
					.getConfigration(ImageTitleListActivity.this,
							"lastOffdownloadTime");
		}
		if(!NetUtil.isWIFI(this))
		{
			// On first use off Wi-Fi no config item exists yet, so "0" is stored and load-more
			// stays enabled.
			String hiddienWIFIMoreData_str = dbservice.getConfigItem("hiddienWIFIMoreData");
			if(hiddienWIFIMoreData_str==null)
			{
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				hiddienWIFIMoreData_str = "0";
			}
			if(hiddienWIFIMoreData_str!=null&&hiddienWIFIMoreData_str.equals("1"))hiddienWIFIMoreData = true;else hiddienWIFIMoreData = false;
		}else
		{
			hiddienWIFIMoreData = false;
		}
		sectionid = getIntent().getStringExtra("sectionid");
		channelType = dbservice.getChannelTypeBySectionid(sectionid);
		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			titleView.setText(_publicName);
		}
		initPopupWindow();
		// Seeds the paging cursor from the last item handed in. For example, a list ending with id
		// 1234 makes the first load-more ask for items after 1234.
		if (dataList != null && dataList.size() > 0) {
			lastnum = String
					.valueOf(((TitleListDto) dataList.get(dataList.size() - 1))
							.getId());
		}
		customListView = (PullToRefreshListView) findViewById(R.id.listView);
		PullToRefreshListView.onInterceptTouchEvent = true;
		titleViewadapter = new TitleViewListAdapter(getApplicationContext(),
				dataList);
		customListView.setAdapter(titleViewadapter);
		if (!isHiddenAdd) {
			// The subscribe button appears only when this section is not yet in the map table,
			// which onMyChannelClick writes to.
			boolean hasItem = dbservice.hasMapItem(sectionid);
			if (!hasItem) {
				Button btnChannel_Commit = (Button) findViewById(R.id.add);
				btnChannel_Commit.setVisibility(View.VISIBLE);
			}
			// The mask overlay stays visible only once: on a visit to an unsubscribed channel
			// while "mask_channel" is null or empty. That visit stores "true", so any later visit,
			// or any subscribed channel, hides it.
			if (!hasItem && (dbservice.getConfigItem("mask_channel") == null
					|| dbservice.getConfigItem("mask_channel").equals(""))) {
				dbservice.addConfigItem("mask_channel", "true");
			} else {
				this.findViewById(R.id.masklayout).setVisibility(View.GONE);
				maskimg.setVisibility(View.GONE);
			}
		} else {
			this.findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		init();
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		// Clears the gallery hand-off state so onResume sees position and listRowPos both at 0 and
		// does not swap in a stale list.
		ContentGalleryActivity.dataList = null;
		ContentGalleryActivity.listRowPos = 0;
	}

	@Override
	public void onBackPressed() {
		// When this is the only activity in the task, the main tab screen is started first, so
		// going back does not leave the app.
		if(super.isTaskRoot())
		{
			Intent it = new Intent(this,MainTabActivity.class);
			startActivity(it);
		}
		// The dialog always exists after onCreate, so this only blocks the back action while the
		// progress dialog is showing.
		if(mProgressDialog!=null&&!mProgressDialog.isShowing())
		{
			super.onBackPressed();
		}
		ContentGalleryActivity.listRowPos = 0;
		ContentGalleryActivity.dataList = null;
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismisses the progress dialog so it is not left attached to a window that is leaving the
		// foreground.
		if (mProgressDialog != null && mProgressDialog.isShowing()
				)
			mProgressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// The values differ only when the user moved to another article inside the gallery. For
		// example, opening row 3 and swiping to row 7 leaves listRowPos 7 and position 3, so the
		// list is rebuilt from the gallery's list (which may hold extra pages) and scrolled to row
		// 7. Both values are then reset to 0 so a later resume does nothing.
		if(position!=ContentGalleryActivity.listRowPos)
		{
			if(ContentGalleryActivity.dataList!=null&&ContentGalleryActivity.dataList.size()!=0)dataList = ContentGalleryActivity.dataList;
			titleViewadapter = new TitleViewListAdapter(
					getApplicationContext(), dataList);
			titleViewadapter.notifyDataSetChanged();
			customListView.setAdapter(titleViewadapter);
			if(ContentGalleryActivity.listRowPos >= 4)customListView.setSelection(ContentGalleryActivity.listRowPos);
			ContentGalleryActivity.listRowPos = 0;
			position = 0;
			ContentGalleryActivity.dataList = null;
		}
	}

	public void init() {
		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the pull-to-refresh list's firstItemIndex in step with scrolling.
				customListView.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling settles with the footer (the last row, count - 1) visible, the
				// footer text is switched to a loading message and a message is posted to
				// addListDataHandeler. The view lookup finds the footer's text view.
				if (!hiddienWIFIMoreData && (view
						.getLastVisiblePosition() == view.getCount() - 1 && enableload)) {// 判断滚动到底部
					if (requesting == false) {
						((TextView) view.findViewById(R.id.textView))
								.setText("加载中....");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);

						msg.setData(data);
						addListDataHandeler.sendMessage(msg);
						requesting = true;
					}
				} else if (!hiddienWIFIMoreData&&view.getLastVisiblePosition() == view.getCount() - 1
						&& !enableload) {
					((TextView) view.findViewById(R.id.textView))
							.setText("没有更多数据了");
				}
			}
		});
		customListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// Re-enables paging, because a refresh starts again from the first page.
						enableload = true;
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);
						data.putBoolean("reflush", true);
						msg.setData(data);
						updateListDataHandler.sendMessage(msg);
					}
				});
		customListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {

						// List positions here run one ahead of adapter indices, so the footer, at
						// adapter index dataList.size(), is clicked at position dataList.size() +
						// 1. For example, with 20 items, a click at position 21 loads more.
						if (position - 1 == dataList.size()&&enableload) {
							((TextView) view.findViewById(R.id.textView))
									.setText("加载中....");
							// The background task only posts a message. The handler was created on
							// the main thread, so the request is still built there.
							AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									Message msg = new Message();
									Bundle data = new Bundle();
									data.putString("sectionid", sectionid);

									msg.setData(data);
									addListDataHandeler.sendMessage(msg);
									return null;
								}

								protected void onPostExecute(Void result) {
									if (mProgressDialog != null
											&& mProgressDialog
													.isShowing())
										mProgressDialog.dismiss();
								};
							};
							task.execute((Void[]) null);
						}else if (position - 1  == dataList.size()&&!enableload) {
							((TextView) view.findViewById(R.id.textView))
							.setText("没有更多数据了");
						} 
						else {
							// Every other position is treated as an article or banner row.
							// onItemClickByTitleView decides whether to act on it.
							onItemClickByTitleView(arg0, view, position, arg3);
						}
					}
				});

	}

	@Override
	public void refresh(Object... param) {
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		// param[0] must be an Integer operation code and param[1] the result list, or null when
		// the request failed.
		int operType = ((Integer) (param[0])).intValue();
		Object obj = param[1];
		switch (operType) {
		case REFRESH_DATA:
			customListView.onRefreshComplete();
			final List list = (List) obj;
			// A failed refresh leaves the current rows and cache untouched and shows the network
			// error toast.
			if (list == null) {
				showInfoHandler.sendEmptyMessage(0);
				return;
			}
			if (list.size() == 0) {
				enableload = false;
				showInfoHandler.sendEmptyMessage(1);
				return;
			}
			// Old titles and contents for this section are removed before the new titles are
			// inserted, so the cache holds only the fresh first page.
			dbservice.removeTitleList(sectionid);
			dbservice.removeContentList(sectionid);
			dbservice.insertTitleItem(list);
			titleViewadapter = new TitleViewListAdapter(
					getApplicationContext(), list);
			customListView.setAdapter(titleViewadapter);
			dataList = list;
			if (list != null && list.size() > 0) {
				lastnum = String.valueOf(((TitleListDto) list.get(list.size() - 1))
						.getId());
			}
			break;
		case ADDMORE_DATA:
			// Cleared before checking the result so that a failed or empty page does not block the
			// next scroll-triggered request.
			requesting = false;
			List<TitleListDto> status = (List<TitleListDto>) obj;
			if (status == null) {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing() )
					mProgressDialog.dismiss();
				showInfoHandler.sendEmptyMessage(0);
			} else if (status.size() == 0) {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing() )
					mProgressDialog.dismiss();
				enableload = false;
				showInfoHandler.sendEmptyMessage(1);
			} else {
				// Appends in place and moves the cursor to the new last id. For example, a page
				// ending with id 880 makes the next request send lastArticleId 880.
				titleViewadapter.addMoreData(status);
				lastnum = String.valueOf(status.get(status.size() - 1).getId());
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()
					)
				mProgressDialog.dismiss();
			break;
		}
	}

	/**
	 * Click handler named in the layout. Hides the guide mask overlay and its image.
	 */
	public void hiddenmask(View OnClickMenu) {
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	/**
	 * Layout click handler for the back button. Unlike onBackPressed, it always finishes, even
	 * while the progress dialog shows.
	 */
	public void onclickBack(View target) {
		if(super.isTaskRoot())
		{
			Intent it = new Intent(this,MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}

	/**
	 * Subscribes to this channel. The new entry's order number is the current count plus one, so
	 * with 5 subscriptions it gets 6. Channel data stored in the database is used when found,
	 * which also logs an analytics event. Otherwise the intent extras are used with an empty URL.
	 */
	public void onMyChannelClick(View target) {
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		int number = dbservice.selectMapItemNumber();
		number++;
		if (channelselect != null) {
			MobclickAgent.onEvent(this, "addchannel2",channelselect.getName()+"_"+channelselect.getSectionId());
			dbservice.insertMapItem(channelselect.getSectionId(),
					channelselect.getType(), channelselect.getImgPic(),
					channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		} else {
			dbservice.insertMapItem(_sectionid, _type,
					_imagePic, _publicName, "", number);

			Toast.makeText(getApplicationContext(),
					"订阅'" + _publicName + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		}
		Button btnChannel_Commit = (Button) findViewById(R.id.add);
		btnChannel_Commit.setVisibility(View.GONE);
	}

	private void onItemClickByTitleView(AdapterView<?> arg0, View view,
			final int position, long arg3) {
		final TextView tvItemDesc = (TextView) view
				.findViewById(R.id.tvItemDesc);
		// Only article rows contain tvItemDesc, so banner rows do nothing here.
		if (tvItemDesc != null) {
			if (mProgressDialog != null && !mProgressDialog.isShowing() 
					)
				mProgressDialog.show();
			{
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The item was attached as a tag by getView when the row was bound.
						TitleListDto dto = (TitleListDto) tvItemDesc.getTag();
						if (dto == null) {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()
									)
								mProgressDialog.dismiss();
							return null;
						}
						// Cached content is used first. Otherwise the content is fetched through
						// DataService and cached when the fetch returns something.
						ContentDto contentdto = dbservice.selectContext(
								sectionid, String.valueOf(dto.getId()));
						if (contentdto == null) {
							Map param = new HashMap();
							param.put("typeid", sectionid);
							param.put("articleId", String.valueOf(dto.getId()));
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version", dbservice
									.getConfigItem("version"));
							param.put("client", dbservice.getConfigItem("client"));
							param.put("action", "content");
							Task task = new Task(Task.CONTENT, param);
							contentdto = DataService.getContentData(task);
							if (contentdto != null) {
								dbservice.insertContent(contentdto);
							}
						}
						Intent it = new Intent(ImageTitleListActivity.this,
								ContentGalleryActivity.class);
						it.putExtra("sectionid", sectionid);
						it.putExtra("dataList", (Serializable)dataList);
						it.putExtra("id", String.valueOf(dto.getId()));
						it.putExtra("publicName", _publicName);
						// The clicked list position is recorded both in the gallery's static field
						// and locally, so onResume can tell whether the gallery moved to another
						// row.
						ContentGalleryActivity.listRowPos = position;
						ImageTitleListActivity.this.position = position;
						startActivity(it);
						return null;
					}

					protected void onPostExecute(Void result) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()
								)
							mProgressDialog.dismiss();
					};
				};
				task.execute((Void[]) null);
			}
		}
	}
	
	/**
	 * Builds a next-page request using lastnum as the lastArticleId cursor and a limit of "20",
	 * adds the device config items, and queues an IMAGETITLE_TITLE_MORE_LIST task on MainService.
	 */
	Handler addListDataHandeler = new Handler() {
		public void handleMessage(Message msg) {
			Map param = new HashMap();
			param.put("action", "list");
			param.put("typeid", ImageTitleListActivity.this.sectionid);
			param.put("limit", "20");
			param.put("lastArticleId", lastnum);
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			Task task = new Task(Task.IMAGETITLE_TITLE_MORE_LIST, param);
			MainService.newTask(task);
		}
	};

	/**
	 * Builds a first-page request, with no lastArticleId, for this section and queues an
	 * IMAGETITLE_TITLE_LIST task.
	 */
	Handler updateListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean reflush = msg.getData().getBoolean("reflush");

			dbservice.selectTitleItem(sectionid, 10);
			Date nowDate = new Date();
			long nowMill = nowDate.getTime();

			Map param = new HashMap();
			param.put("action", "list");
			param.put("typeid", sectionid);
			param.put("limit", "20");
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));
			Task task = new Task(Task.IMAGETITLE_TITLE_LIST,
					param);
			MainService.newTask(task);
		};
	};

	/**
	 * what 0 shows a network error toast and what 1 a no-more-data toast. refresh uses it for
	 * failed and empty results.
	 */
	Handler showInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "网络异常，无法获得数据", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多的数据了~", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	/**
	 * Lets banneronclick, which runs on a background thread, show its timeout toast on the main
	 * thread.
	 */
	private final Handler showNodataInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(ImageTitleListActivity.this, "请求超时 网络不给力哦",
					Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Holds the list passed in itself, not a copy, so changes here are seen through the activity's
	 * dataList.
	 */
	public class TitleViewListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private Context context;

		private List<TitleListDto> alls = new ArrayList<TitleListDto>();

		public TitleViewListAdapter(Context con, List<TitleListDto> list) {
			if (list != null)
				this.alls = list;
			this.context = con;
			inflater = ImageTitleListActivity.this.getLayoutInflater();
		}

		/**
		 * With 20 items, getCount returns 21, and index 20 is the footer.
		 */
		public int getCount() {
			// one extra row for the "more" footer
			return alls.size() + 1;
		}

		/**
		 * Returns the item id only for indices strictly between 0 and count - 1, and -1 otherwise.
		 * For example, with 3 items, indices 1 and 2 give ids, while 0 and 3 give -1.
		 */
		public long getItemId(int index) {
			long lx = (index > 0) ? ((index < getCount() - 1) ? (alls.get(index)
					.getId()) : -1)
					: -1;
			return lx;
		}

		public Object getItem(int position) {
			return alls.get(position);
		}

		public void addMoreData(List<TitleListDto> moreStatus) {

			alls.addAll(moreStatus);
			this.notifyDataSetChanged();

		}

		/**
		 * The footer is inflated fresh on every call. Banner rows (adtype not "-1") use the banner
		 * layout. Every other item is bound to the article layout through a ViewHolder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// The last position is always the footer; with no data it is the only row.
			if (position == getCount() - 1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_moreitems, null);
				((TextView) (convertView.findViewById(R.id.textView)))
						.setText("显示下10条");
			} else {
				final TitleListDto dto = alls.get(position);
				
				if (!dto.getAdtype().equals("-1")) {
					convertView = inflater.inflate(R.layout.adbannner, null);
					ImageView imageview = (ImageView) convertView
							.findViewById(R.id.adbannerbg);
					ImageView bannerclose = (ImageView) convertView
							.findViewById(R.id.bannerclose);
					bannerclose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closing removes this banner's item from the shared list.
							alls.remove(dto);
							TitleViewListAdapter.this.notifyDataSetChanged();
						}
					});
					// A cached drawable is set right away. Otherwise the callback sets the picture
					// once it loads.
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							dto.getPic(), imageview,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										Drawable imageDrawable,
										ImageView imageView, String imageUrl) {
									if (imageDrawable != null)
										imageView
												.setImageDrawable(imageDrawable);
								}
							}, context,dateTime);
					if (cachedImage != null)
						imageview.setImageDrawable(cachedImage);
					// banneronclick reads this tag to know which banner was tapped.
					imageview.setTag(dto);
				} else {
					ViewHolder viewCache;
					// A recycled view is reused only if it was built from the article layout.
					// Footer and banner views lack vw_ItemPortrait1, so a new article view is
					// inflated instead.
					if (convertView == null
							|| convertView.findViewById(R.id.vw_ItemPortrait1) == null) {
						convertView = inflater.inflate(
								R.layout.image_title_listitem, null);
						viewCache = new ViewHolder(convertView);
						convertView.setTag(viewCache);
					} else {
						viewCache = (ViewHolder) convertView.getTag();
						// Resets the picture to the placeholder so a recycled row does not show
						// the previous item's thumbnail while the new one loads.
						viewCache.getItemPortrait().setImageResource(R.drawable.imagebackground);
					}
					TextView tvItemTitle = viewCache.getTvItemTitle();
					TextView tvType  = viewCache.getTvType();
					TextView tvActor  = viewCache.getTvActor();
					TextView tvItemDirector = viewCache.getTvItemDirector();
					TextView tvItemDate = viewCache.getTvItemDate();
					TextView tvItemDesc = viewCache.getTvItemDesc();
					ImageView itemPortrait1 = viewCache.getItemPortrait();

					// showPic is true when the picture URL is null, blank or the literal text
					// "null".
					boolean showPic = false;
					if (dto.getPic() == null || dto.getPic().trim().equals("null")
							|| dto.getPic().trim().equals(""))
						showPic = true;

					// The thumbnail shows only for a URL containing one of these extensions, in
					// any case. When isHiddenPic is true, the download is skipped and the
					// placeholder stays.
					if (!showPic && (dto.getPic().toLowerCase().indexOf(".jpg") != -1
							|| dto.getPic().toLowerCase().indexOf(".jpeg") != -1
							|| dto.getPic().toLowerCase().indexOf(".gif") != -1
							|| dto.getPic().toLowerCase().indexOf(".png") != -1
							|| dto.getPic().toLowerCase().indexOf(".pic") != -1)) {
						itemPortrait1.setVisibility(View.VISIBLE);
						if (!isHiddenPic)
							imageDownloader.download(dto.getPic(),
									itemPortrait1);
					} else {
						itemPortrait1.setVisibility(View.GONE);
					}

					tvItemTitle.setText(dto.getTitle().trim());
					tvItemDate.setText(dto.getDateTime());
					// The description is split on the full-width comma. Exactly four parts, as in
					// "A，B，C，D", fill the director, actor, type and date views, with the date view
					// overwritten by D. Any other count shows the whole trimmed description and
					// hides those four views.
					String[] content = dto.getDescription().split("，");
					if(content.length==4)
					{
						tvItemDesc.setVisibility(View.GONE);
						tvItemDirector.setVisibility(View.VISIBLE);
						tvActor.setVisibility(View.VISIBLE);
						tvType.setVisibility(View.VISIBLE);
						tvItemDate.setVisibility(View.VISIBLE);
						
						tvItemDirector.setText(content[0]);
						tvActor.setText(content[1]);
						tvType.setText(content[2]);
						tvItemDate.setText(content[3]);
					}else
					{
						tvItemDirector.setVisibility(View.GONE);
						tvActor.setVisibility(View.GONE);
						tvType.setVisibility(View.GONE);
						tvItemDate.setVisibility(View.GONE);
						tvItemDesc.setVisibility(View.VISIBLE);
						tvItemDesc.setText(dto.getDescription().trim());
					}
					// onItemClickByTitleView reads this tag to find the tapped item.
					tvItemDesc.setTag(dto);
				}
			}
			return convertView;
		}

		/**
		 * Each child view is looked up once per row view on first access and then cached.
		 */
		public class ViewHolder {
			public ImageView itemPortrait1;

			public TextView tvActor;

			public TextView tvDirector;

			public TextView tvItemDate;

			public TextView tvItemDesc;

			public TextView tvItemTitle;

			public TextView tvType;

			private View baseView;

			public ViewHolder(View baseView) {
				this.baseView = baseView;
			}

			public TextView getTvItemTitle() {
				if (tvItemTitle == null)
					tvItemTitle = (TextView) baseView
							.findViewById(R.id.tvItemTitle);
				return tvItemTitle;
			}

			public TextView getTvActor() {
				if (tvActor == null)
					tvActor = (TextView) baseView
							.findViewById(R.id.tvActor);
				return tvActor;
			}

			public TextView getTvType() {
				if (tvType == null)
					tvType = (TextView) baseView
							.findViewById(R.id.tvType);
				return tvType;
			}

			public TextView getTvItemDesc() {
				if (tvItemDesc == null)
					tvItemDesc = (TextView) baseView
							.findViewById(R.id.tvItemDesc);
				return tvItemDesc;
			}

			public TextView getTvItemDirector() {
				if (tvDirector == null)
					tvDirector = (TextView) baseView
							.findViewById(R.id.tvDirector);
				return tvDirector;
			}

			public TextView getTvItemDate() {
				if (tvItemDate == null)
					tvItemDate = (TextView) baseView
							.findViewById(R.id.tvItemDate);
				return tvItemDate;
			}

			public ImageView getItemPortrait() {
				if (itemPortrait1 == null)
					itemPortrait1 = (ImageView) baseView
							.findViewById(R.id.vw_ItemPortrait1);
				return itemPortrait1;
			}
		}
	}

	public void banneronclick(View target) {
		// The tag is the item set on the banner image in getView, so this handler does nothing for
		// a view without one.
		final TitleListDto dto = (TitleListDto) target.getTag();
		if (dto == null) {
			return;
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing() 
				)
			mProgressDialog.show();
		// Works on a background thread because several cases fetch data over the network. Any
		// exception, including a non-numeric adtype, ends the work silently, and onPostExecute
		// still dismisses the dialog.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					int adtypeInt = Integer.parseInt(dto.getAdtype());
					switch (adtypeInt) {
					// Opens the URL of the banner's target channel in the web browser screen and
					// closes this list.
					case 1:
						// wap网页
						ChannelDataDto channeldto = dbservice
								.getChannelItem(dto.getAdchannelid());
						String url = channeldto.getUrl();
						Intent intent = new Intent(ImageTitleListActivity.this,
								WebBrowserActivity.class);
						intent.putExtra("URL", url);
						intent.putExtra("sectionid", channeldto.getSectionId());
						intent.putExtra("publicName", channeldto.getName());

						startActivity(intent);
						ImageTitleListActivity.this.finish();
						break;
					case 0:
						// 文章
						Map param = new HashMap();
						param.put("typeid", dto.getAdchannelid());
						param.put("articleId", dto.getAdcontentid());
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("version", dbservice.getConfigItem("version"));
						param.put("client", dbservice.getConfigItem("client"));
						param.put("action", "content");
						Task task = new Task(Task.CONTENT, param);
						ContentDto contentdto = DataService
								.getContentData(task);
						if (contentdto != null
								&& contentdto.getContent() != null
								&& !contentdto.getContent().equals("null")) {
							// Both neighbour ids are set to "-1" before caching, and the article
							// opens alone in the gallery without a list.
							contentdto.setNextId("-1");
							contentdto.setPreId("-1");
							dbservice.insertContent(contentdto);
							Intent intent1 = new Intent(
									ImageTitleListActivity.this,
									ContentGalleryActivity.class);
							intent1.putExtra("sectionid",
									dto.getAdchannelid());
							intent1.putExtra("id", dto.getAdcontentid());
							intent1.putExtra("publicName", dto.getTitle());
							startActivity(intent1);
						} else {
							showNodataInfoHandler.sendEmptyMessage(0);
						}
						break;
					// Types 3, 2 and 4 each fetch the target channel's first page and cache it.
					// They then open an image list, a simple list or a picture list with that
					// page, and close this screen. A failed fetch shows the timeout toast instead.
					case 3:
						{
							Map param1 = new HashMap();
							param1.put("action", "list");
							param1.put("typeid", dto.getAdchannelid());
							param1.put("limit", "20");
							param1.put("imei",dbservice.getConfigItem("imei"));
							param1.put("version",dbservice.getConfigItem("version"));
							param1.put("client",dbservice.getConfigItem("client"));
							Task task1 = new Task(Task.Title_List, param1);
							List<TitleListDto> tiaozhuanlist = DataService
									.getTitleList(task1);
							if (tiaozhuanlist == null) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								dbservice.insertTitleItem(tiaozhuanlist);
								ChannelDataDto channeldto1 = dbservice
										.getChannelItem(dto.getAdchannelid());
								Intent intent1 = new Intent(
										ImageTitleListActivity.this,
										ImageTitleListActivity.class);
								intent1.putExtra("sectionid",
										channeldto1.getSectionId());
								intent1.putExtra("publicName",
										channeldto1.getName());
								intent1.putExtra("imagePic",
										channeldto1.getImgPic());
								intent1.putExtra("type",
										channeldto1.getSectionType());
								intent1.putExtra("dataList",
										(Serializable) tiaozhuanlist);
								startActivity(intent1);
								ImageTitleListActivity.this.finish();
							}
						}
						break;
					case 2:
						{
							Map param1 = new HashMap();
							param1.put("action", "list");
							param1.put("typeid", dto.getAdchannelid());
							param1.put("limit", "20");
							param1.put("imei",dbservice.getConfigItem("imei"));
							param1.put("version",dbservice.getConfigItem("version"));
							param1.put("client",dbservice.getConfigItem("client"));
							Task task1 = new Task(Task.Title_List, param1);
							List<TitleListDto> tiaozhuanlist = DataService
									.getTitleList(task1);
							if (tiaozhuanlist == null) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								dbservice.insertTitleItem(tiaozhuanlist);
								ChannelDataDto channeldto1 = dbservice
										.getChannelItem(dto.getAdchannelid());
								Intent intent1 = new Intent(
										ImageTitleListActivity.this,
										SimpleTitleListActivity.class);
								intent1.putExtra("sectionid",
										channeldto1.getSectionId());
								intent1.putExtra("publicName",
										channeldto1.getName());
								intent1.putExtra("imagePic",
										channeldto1.getImgPic());
								intent1.putExtra("type",
										channeldto1.getSectionType());
								intent1.putExtra("dataList",
										(Serializable) tiaozhuanlist);
								startActivity(intent1);
								ImageTitleListActivity.this.finish();
							}
						}
						break;
					// Fetches with content set to "1" and opens QiushibaikeActivity. Unlike the
					// other list types, this result is neither checked nor cached.
					case 10:
						{
							Map param1 = new HashMap();
							param1.put("action", "list");
							param1.put("typeid", dto.getAdchannelid());
							param1.put("limit", "20");
							param1.put("imei",
									dbservice.getConfigItem("imei"));
							param1.put("version",
									dbservice.getConfigItem("version"));
							param1.put("client",
									dbservice.getConfigItem("client"));
							param1.put("content", "1");
							ChannelDataDto channeldto1 = dbservice
									.getChannelItem(dto.getAdchannelid());
							Task task1 = new Task(Task.Title_List, param1);
							List<TitleListDto> dataList_tiaozhuan = DataService
									.getTitleList(task1);
							Intent it = new Intent(
									ImageTitleListActivity.this,
									QiushibaikeActivity.class);
							it.putExtra("sectionid",
									channeldto1.getSectionId());
							it.putExtra("publicName", channeldto1.getName());
							it.putExtra("imagePic", channeldto1.getImgPic());
							it.putExtra("type",
									channeldto1.getSectionType());
							it.putExtra("dataList",
									(Serializable) dataList_tiaozhuan);
							startActivity(it);
						}
						break;
					case 4:
						{
							Map param1 = new HashMap();
							param1.put("action", "list");
							param1.put("typeid", dto.getAdchannelid());
							param1.put("limit", "20");
							param1.put("imei",
									dbservice.getConfigItem("imei"));
							param1.put("version",
									dbservice.getConfigItem("version"));
							param1.put("client",
									dbservice.getConfigItem("client"));
							Task task1 = new Task(Task.Title_List, param1);
							List<TitleListDto> dataList_tiaozhuan = DataService
									.getTitleList(task1);
							if (dataList_tiaozhuan == null) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								dbservice.insertTitleItem(dataList_tiaozhuan);
								ChannelDataDto channeldto1 = dbservice
										.getChannelItem(dto.getAdchannelid());
								Intent intent1 = new Intent(
										ImageTitleListActivity.this,
										PicTitleListActivity.class);
								intent1.putExtra("sectionid",
										channeldto1.getSectionId());
								intent1.putExtra("publicName",
										channeldto1.getName());
								intent1.putExtra("imagePic",
										channeldto1.getImgPic());
								intent1.putExtra("type",
										channeldto1.getSectionType());
								intent1.putExtra("dataList",
										(Serializable) dataList_tiaozhuan);
								startActivity(intent1);
								ImageTitleListActivity.this.finish();
							}
						}
						break;
					// Builds an access token from the stored "access_token" and "expires_in" items
					// and sets it on the shared Weibo instance. The timeline is loaded into
					// WeiBoMessageActivity's static fields before that screen starts, and an empty
					// or missing timeline shows the timeout toast instead.
					case 5:
						{
							String access_token = dbservice
									.getConfigItem("access_token");
							String expires_in = dbservice
									.getConfigItem("expires_in");
							AccessToken accessToken = new AccessToken(access_token,CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo weibo = Weibo.getInstance();
							weibo.setAccessToken(accessToken);
							WeiBoMessageActivity.sectionid = dto
									.getAdchannelid();
							String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(
									WeiBoMessageActivity.sectionid, -1, "",
									"", "");
							WeiBoMessageActivity.statuslist = WeiBoService
									.getWeiBoTimeLine4NoLogin(rlt);
							if (WeiBoMessageActivity.statuslist == null
									|| WeiBoMessageActivity.statuslist.size() == 0) {
								showNodataInfoHandler.sendEmptyMessage(0);
							} else {
								ChannelDataDto channeldto1 = dbservice
										.getChannelItem(dto.getAdchannelid());
								Intent intent1 = new Intent(ImageTitleListActivity.this, WeiBoMessageActivity.class);
								intent1.putExtra("sectionid",
										channeldto1.getSectionId());
								intent1.putExtra("publicName",
										channeldto1.getName());
								intent1.putExtra("imagePic",
										channeldto1.getImgPic());
								intent1.putExtra("type",
										channeldto1.getSectionType());
								startActivity(intent1);
							}
						}
						break;
					// Opens the forum list with fixed tab extras and leaves this screen on the
					// stack.
					case 7:
						{
							Intent intent1 = new Intent(
									ImageTitleListActivity.this,
									ForumListActivity.class);
							intent1.putExtra("selectTab", "3");
							intent1.putExtra("publicName", "论坛");
							intent1.putExtra("backMainTab", "2");
							startActivity(intent1);
						}
						break;
					// Types 8 and 11 open the banner's own URL. Type 8 also closes this list.
					case 8:
						{
							Intent intent1 = new Intent(ImageTitleListActivity.this, WebBrowserActivity.class);
							intent1.putExtra("URL", dto.getUrl());
							intent1.putExtra("publicName", dto.getTitle());
							startActivity(intent1);
							finish();
						}
						break;
					case 11:
						{
							Intent intent1 = new Intent(ImageTitleListActivity.this, WebWeiZhangActivity.class);
							intent1.putExtra("URL", dto.getUrl());
							intent1.putExtra("publicName", dto.getTitle());
							startActivity(intent1);
						}
						break;
					// Opens the channel main screen only when the banner's channel type has stored
					// channel items.
					case 9:
					{
						String id= dto.getChannelTypeId();
						List list = dbservice.getChannelListItemList(id);
						if(list!=null&&list.size()>0)
						{
							Intent it = new Intent(ImageTitleListActivity.this,ChannelMainActivity.class);
							it.putExtra("selectItem", id);
							startActivity(it);
							finish();
						}
					}
					break;
					}
				} catch (Exception e) {

				}
				return null;
			}

			protected void onPostExecute(Void result) {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			};
		};
		task.execute((Void[]) null);
	}

	/**
	 * Builds the single progress dialog that every loading path shows and dismisses. onCreate
	 * calls it before init so the listeners never see a null dialog. Being cancelable, it can be
	 * dismissed with back.
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
}
