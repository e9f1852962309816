/*
 * Shows a paged list of prize winners fetched from the server, with pull-to-refresh and a footer
 * row that loads the next page. onCreate reads settings and builds the footer, init wires the
 * scroll, refresh and click listeners, and a first message to updateListDataHandler loads page
 * one. Each load runs in an AsyncTask whose result either replaces the adapter (refresh) or is
 * appended to it (load more). The adapter stores the last winner's puid in lastnum, and the next
 * load-more request sends it. The requesting and enableload flags are shared by the listeners and
 * both handlers: requesting keeps load-more calls from overlapping, and enableload stops loading
 * after an empty refresh.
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
import com.sellalio.dto.PrizeWinnerDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryWinnerListActivity extends Activity implements IBaseActivity {

	private DBService dbservice = null;
	/**
	 * When true, reaching the list end by scrolling starts no load; onCreate sets it from a stored
	 * config item, and it can only be true when not on Wi-Fi.
	 */
	private boolean hiddienWIFIMoreData = false;
	private int channelType = 0;
	/**
	 * Replaced by each refreshed page, and the adapter keeps that same list object, so rows
	 * appended through the adapter also grow dataList.
	 */
	public List dataList = new ArrayList();
	private TitleViewListAdapter titleViewadapter = null;
	/**
	 * Set while a load-more request is pending and cleared when its task finishes, so further
	 * scroll or footer-click events do not start another.
	 */
	private boolean requesting = false;
	private String sectionid = "";
	private PullToRefreshListView customListView;

	/**
	 * 没有数据就不能下拉了。or 下拉时,可能网络异常 导致部分数据
	 */
	private boolean enableload = true;
	private View footer;
	private TextView tvfooter;
	private int position = 0;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Puid of the last winner shown, sent as the "puid" parameter so the server returns the rows
	 * after it.
	 */
	private String lastnum = "";
	private ImageView maskimg;
	private boolean isHiddenPic = false;
	private MyChannelCommonAdapter mycommonadapter;
	/**
	 * Shared progress dialog shown by both load tasks and dismissed on pause, resume and task
	 * completion.
	 */
	private Dialog mProgressDialog;
	List<DataTypeDto> channelPopwindowlist;

	public static final int REFRESH_DATA = 1;
	public static final int ADDMORE_DATA = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.simple_title_listview);
		MainService.addActivity(this);

		findViewById(R.id.freelook_title).setVisibility(View.GONE);

		dbservice = new DBService(LotteryWinnerListActivity.this);
		asyncImageLoader = new AsyncImageLoader();
		DisplayMetrics dm = new DisplayMetrics();
		float density = getResources().getDisplayMetrics().density;

		maskimg = ((ImageView) findViewById(R.id.maskimg));
		dataList = (List) getIntent().getSerializableExtra("dataList");
		/** 无图模式 */
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);

		if (NetUtil.checkNet(this) && !NetUtil.isWIFI(this)) {
			String sectionid = getIntent().getStringExtra("sectionid");
			Date nowDate = new Date();
			long now = nowDate.getTime();
			Long lastOffdownloadTime = (Long) AppConfig.getConfigration(this,
					"lastOffdownloadTime");
		}

		if (!NetUtil.isWIFI(this)) {
			String res = dbservice.getConfigItem("hiddienWIFIMoreData");
			// A missing item is stored as "0", so the default is to allow loading more off Wi-Fi.
			if (res == null) {
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				res = "0";
			}
			if (null != res && res.equals("1")) {
				this.hiddienWIFIMoreData = true;
			} else {
				this.hiddienWIFIMoreData = false;
			}
		} else {
			this.hiddienWIFIMoreData = false;
		}
		sectionid = getIntent().getStringExtra("sectionid");
		channelType = dbservice.getChannelTypeBySectionid(sectionid);

		TextView itemtitle = (TextView) findViewById(R.id.tvItemTitle);

		initPopupWindow();
		customListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Static field, so this flag applies to every PullToRefreshListView, not just this one.
		PullToRefreshListView.onInterceptTouchEvent = true;

		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
		// Inflated once; the adapter returns this same view as its last row.
		footer = getLayoutInflater().inflate(R.layout.list_moreitems, null);
		footer.findViewById(R.id.ly_container).setBackgroundColor(
				Color.parseColor("#fff8f8f8"));
		tvfooter = (TextView) footer.findViewById(R.id.textView);
		tvfooter.setText("显示下10条");

		init();

		// Starts the first page load; the list stays empty until that task finishes.
		updateListDataHandler.sendEmptyMessage(0);
	}

	@Override
	public void onBackPressed() {

		// While the progress dialog is showing, back presses are swallowed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

		} else {
			// The confirmation dialog is built on the parent activity, so this activity is
			// expected to run inside another one.
			new AlertDialog.Builder(getParent())
					.setTitle("您是否要退出?")
					.setIcon(R.drawable.icon)
					.setMessage("您确定要退出,不再看看了吗?")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();
									OfflineDownService
											.stopService(LotteryWinnerListActivity.this);
									// Ends the whole process after stopping the offline download
									// service, not just this screen.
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
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void init() {

		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisableItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the top visible row to the pull-to-refresh view, which reads it as
				// firstItemIndex.
				customListView.firstItemIndex = firstVisableItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (hiddienWIFIMoreData) {
				} else {
					// Triggers only once scrolling stops with the footer, the last adapter row, in
					// view.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& enableload) {
						if (requesting == false) {
							((TextView) view.findViewById(R.id.textView))
									.setText("加载中....");

							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("sectionid", sectionid);
							msg.setData(data);

							addListDataHandeler.sendMessage(msg);
							// Set after posting; the handler runs on this same thread later, so
							// the flag is already true before the fetch starts.
							requesting = true;

						}

					} else {
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& enableload == false) {

							((TextView) view.findViewById(R.id.textView))
									.setText("没有更多数据了");

						}

					}
				}
			}
		});

		customListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull-to-refresh re-enables paging even after an earlier empty result,
						// then reloads page one.
						enableload = true;
						updateListDataHandler.sendEmptyMessage(0);
					}
				});

		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// Positions are one ahead of the adapter here, so the footer matches
				// dataList.size() + 1; with 10 winners, a click at position 11 asks for more.
				if (position - 1 == dataList.size() && enableload) {
					if (requesting) {
						return;
					}
					requesting = true;

					((TextView) view.findViewById(R.id.textView))
							.setText("加载中....");

					// The background step only posts to addListDataHandeler, which starts its own
					// task to do the network fetch.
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
							// The handler's task clears requesting and dismisses the dialog
							// itself; this only dismisses when no request is pending.
							if (null != mProgressDialog
									&& mProgressDialog.isShowing() && !requesting) {
								mProgressDialog.dismiss();
							}

						}
					}.execute((Void[]) null);
				} else {
					if (position - 1 == dataList.size() && !enableload) {
						((TextView) view.findViewById(R.id.textView))
								.setText("没有更多数据了");
					}
				}
			}
		});

	}

	Handler addListDataHandeler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new AsyncTask<Void, Void, ArrayList<PrizeWinnerDto>>() {

				@Override
				protected ArrayList<PrizeWinnerDto> doInBackground(Void... params) {
					// Same request as a refresh plus "puid", which makes it fetch the rows
					// following lastnum.
					Map param = new HashMap();
					param.put("action", "win");
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("puid", lastnum);
					param.put("mac",
							MACUtil.getLocalMacAddress(
									LotteryWinnerListActivity.this, dbservice));
					return DataService.getPrizeWinnerList(param);
				}

				@Override
				protected void onPreExecute() {
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}

				@Override
				protected void onPostExecute(ArrayList<PrizeWinnerDto> result) {
					if (result != null && !result.isEmpty()
							&& titleViewadapter != null) {
						// Pages hold up to 10 rows, so a shorter page is the last one; e.g. 7 rows
						// are appended and the footer reads no more data. enableload is left
						// unchanged.
						if (result.size() < 10) {
							tvfooter.setText("没有更多数据了");
						}
						titleViewadapter.addMoreData(result);
					} else if (result == null || result.isEmpty()) {
						tvfooter.setText("没有更多数据了");
					}
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Cleared on every outcome, including a null result, so a failed request does
					// not block later loads.
					requesting = false;

				}
			}.execute((Void[]) null);
		}
	};
	Handler updateListDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			new AsyncTask<Void, Void, ArrayList<PrizeWinnerDto>>() {

				@Override
				protected ArrayList<PrizeWinnerDto> doInBackground(Void... params) {
					// Without "puid" the server call returns the first page.
					Map param = new HashMap();
					param.put("action", "win");
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("mac",
							MACUtil.getLocalMacAddress(
									LotteryWinnerListActivity.this, dbservice));
					return DataService.getPrizeWinnerList(param);
				}

				@Override
				protected void onPreExecute() {
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}

				}

				@Override
				protected void onPostExecute(ArrayList<PrizeWinnerDto> pagedata) {
					// Ends the pull-to-refresh animation whether or not data came back.
					customListView.onRefreshComplete();

					if (pagedata != null && !pagedata.isEmpty()) {
						// A new adapter is built on every successful refresh, which discards
						// earlier appended pages and resets lastnum.
						dataList = pagedata;
						if (pagedata.size() < 10) {
							tvfooter.setText("没有更多数据了");
						}
						titleViewadapter = new TitleViewListAdapter(
								LotteryWinnerListActivity.this, pagedata);
						customListView.setAdapter(titleViewadapter);
						enableload = true;
					} else {
						// On an empty or failed refresh the old adapter stays, and load-more is
						// disabled until the next pull-to-refresh.
						enableload = false;
					}
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}.execute((Void[]) null);
		}
	};

	Handler showInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 reports a network failure; what 1 reports the end of the data.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "网络异常，无法获得数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多的数据了~",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void refresh(Object... params) {

	}

	public class TitleViewListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private ArrayList<PrizeWinnerDto> alls = null;
		/**
		 * Formats winning times to the minute.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");

		public class ViewHolder {
			TextView tvHead;
			TextView tvTime;
		}

		public TitleViewListAdapter(Context con, ArrayList<PrizeWinnerDto> result) {
			if (result != null) {
				alls = result;
			}
			this.context = con;

			inflater = getLayoutInflater();

			// Reads dataList's size, not alls'; the refresh handler assigns the same list to both
			// before this runs, so this is the last row. A null result would leave alls null and
			// fail here.
			lastnum = String.valueOf(alls.get(dataList.size() - 1)
					.getPuid());

		}

		@Override
		public int getCount() {

			// One extra row for the footer. With an empty list the count is 1: the footer alone.
			return (alls != null ? alls.size() + 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Offset by one from getView, which indexes alls by position directly.
			return alls.get(position - 1);
		}

		public void addMoreData(List<PrizeWinnerDto> moreStatus) {
			alls.addAll(moreStatus);
			notifyDataSetChanged();

			// Because dataList and alls are the same list, this picks the newest last row after
			// the append.
			lastnum = String.valueOf(alls.get(dataList.size() - 1)
					.getPuid());

			System.gc();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// the last row is the "load more" footer
			if (position == getCount() - 1) {
				view = footer;
			} else {

				ViewHolder holder;
				// The footer carries no ViewHolder tag, so it is never reused as a winner row, and
				// a fresh row is inflated instead.
				if (convertView == null || footer == convertView) {

					convertView = inflater.inflate(
							R.layout.lottery_winner_item, null);

					holder = new ViewHolder();

					holder.tvHead = (TextView) convertView.findViewById(R.id.tvhead);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvtime);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				PrizeWinnerDto prizeWinnerDto = alls
						.get(position);
				String head = "恭喜“"+prizeWinnerDto.getUsername()+"”"+"抽中“" +prizeWinnerDto.getPname()+"”"+"一个";
				holder.tvHead.setText(head);
				// ptime is a string of seconds; times 1000 gives the milliseconds Date expects. A
				// non-numeric value makes Long.valueOf throw NumberFormatException.
				Date date = new Date(Long.valueOf(prizeWinnerDto.getPtime()) * 1000);
				holder.tvTime.setText(sdf.format(date));
				view = convertView;
			}

			return view;
		}

	}

	public void hiddenmask(View OnClickMenu) {
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	public void onclickBack(View target) {
		// When this is the task's only activity, the main tab screen is started first so that
		// closing this one leaves something on screen.
		if (this.isTaskRoot()) {
			Intent it = new Intent(LotteryWinnerListActivity.this,
					MainTabActivity.class);
			startActivity(it);
		}
		// Calls the superclass directly, so the exit confirmation in onBackPressed is skipped.
		super.onBackPressed();

	}

	public void onMyChannelClick(View target) {
		ChannelDataDto result = dbservice.getChannelItem(sectionid);
		/**
		 * 插入我的频道 首先获取map里面的个数
		 */
		int mapcount = dbservice.selectMapItemNumber();
		// The new channel goes last; e.g. with 3 saved channels, it gets pid 4.
		int pid = mapcount + 1;
		if (result != null) {
			dbservice.insertMapItem(result.getSectionId(), result.getType(),
					result.getImgPic(), result.getName(), result.getUrl(), pid);
			Toast.makeText(getApplicationContext(),
					"订阅'" + result.getName() + "'频道成功！", Toast.LENGTH_SHORT)
					.show();

		}

		Button sendbutton = (Button) findViewById(R.id.add);
		// The add button is hidden even if no channel was found for sectionid.
		sendbutton.setVisibility(View.GONE);
	}

	private void initPopupWindow() {
		// Tied to the parent activity, like the exit dialog; cancelable so the user can close it
		// with back.
		mProgressDialog = new Dialog(getParent(), R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
}
