/*
 * Shows a list of weibo Status items, first taken from the intent's "dataList" extra, in a
 * pull-to-refresh list with a blank first row and a "show next 10" footer. Pulling down queues a
 * page-1 Task.WEIBO_MYSELF_LIST task on MainService. Reaching or tapping the footer queues a
 * Task.WEIBO_MYSELF_ADD_LIST task for the next page. refresh then either swaps in a new list or
 * appends to the old one. The activity and its WeiboAdapter share one list object, and the
 * requesting flag lets only one "more" load run until an ADDMORE_DATA result clears it. Tapping a
 * status opens WeiBoMessageInfoActivity, tapping a picture opens ImageViewShow, and the compose
 * button opens WeiBoMessagePostActivity.
 */
package com.sellalio.view;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.weibo.Status;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.util.WeiBoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 个人微博首页面
public class WeiBoSinaSelfMessageActivity extends Activity implements
		IBaseActivity {
	private ImageView btrefaush;
	/**
	 * Handed to WeiboAdapter by reference, so rows appended through adapter.addMoreData also show
	 * up here and the footer-position check in the click listener stays in step.
	 */
	public List<Status> statuslist = new ArrayList<Status>();
	private PullToRefreshListView weibolist;// 通过 listview实现下拉加载与刷新
	private ProgressBar progressBar;// listview加载数据
	private Button shareButton;// 发布一条博客
	private DBService dbservice = null;
	public static String sectionid = "";
	/**
	 * Set in init from the "hiddienWIFIMoreData" config item, only off WIFI; when true, scrolling
	 * to the end no longer loads more, but tapping the footer still does.
	 */
	private boolean hiddienWIFIMoreData = false; // 当不是wifi网络时是否隐藏看下10条的功能
	/**
	 * Set when a "more" request is queued and cleared only by refresh with ADDMORE_DATA, so scroll
	 * and footer taps can't stack duplicate page requests.
	 */
	private boolean requesting = false;
	private WeiboAdapter adapter;
	private String dateTime = null;
	/**
	 * Last page requested; 1 after a refresh, so the next "more" asks for page 2.
	 */
	private int pagenumber = 1;
	private String _publicName;
	private ImageDownloader imageDownloader;
	private Dialog mProgressDialog;
	/**
	 * When true, rows show small avatars and a placeholder in place of thumbnails; re-read on
	 * create, resume and each refresh.
	 */
	private boolean isHiddenPic = false; // 控制图片是否显示

	private ProgressBar titleprogressBar;
	private ImageView maskimg;
	private LinearLayout moreweibo;

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		this.setContentView(R.layout.weibomainlayout);
		super.onCreate(savedInstanceState);
		// The analytics agent's error reporting; onResume and onPause below make the matching
		// session calls.
		MobclickAgent.onError(this);
		MainService.addActivity(this);
		DataFormatUtil.getInstance();
		dateTime = DataFormatUtil.getDate(new Date());
		imageDownloader = new ImageDownloader(this.getApplicationContext());
		List<Status> getStatuslist = (List<Status>) getIntent()
				.getSerializableExtra("dataList");
		// A null or empty extra leaves the empty list from the field initializer in place.
		if (getStatuslist != null && getStatuslist.size() != 0) {
			statuslist = getStatuslist;
		}

		if (statuslist == null) {
			Toast.makeText(this.getApplicationContext(), "请求超时 网络不给力哦",
					Toast.LENGTH_SHORT).show();
			super.onBackPressed();
		} else {
			init();
			addListener();
			// Read after init, because init is where dbservice is created.
			isHiddenPic = NetUtil.isHiddenPic(WeiBoSinaSelfMessageActivity.this,
					dbservice);
		}
	}

	public void onclickBack(View v) {
		super.onBackPressed();
	}

	public void init() {

		weibolist = (PullToRefreshListView) this.findViewById(R.id.weibolist);
		// A static field, so this setting holds for every PullToRefreshListView instance, not just
		// this one.
		PullToRefreshListView.onInterceptTouchEvent = true;
		_publicName = this.getIntent().getStringExtra("publicName");
		TextView tvItemTitle = (TextView) this.findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			tvItemTitle.setText(_publicName);
		}
		shareButton = (Button) this.findViewById(R.id.myshare);
		shareButton.setBackgroundResource(R.drawable.writeweibo);
		shareButton.setVisibility(View.VISIBLE);
		maskimg = (ImageView) this.findViewById(R.id.maskimg);
		dbservice = new DBService(this);
		adapter = new WeiboAdapter(this, statuslist);
		weibolist.setAdapter(adapter);
		if (!NetUtil.isWIFI(this)) {
			String cfits = dbservice.getConfigItem("hiddienWIFIMoreData");
			// On first run off WIFI, the item is stored as "0", so "more" loading stays on by
			// default; only a stored "1" turns it off.
			if (cfits == null) {
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				cfits = "0";
			}
			if (cfits != null && cfits.equals("1")) {
				hiddienWIFIMoreData = true;
			} else {
				hiddienWIFIMoreData = false;
			}

		} else {

			hiddienWIFIMoreData = false;
		}
		// Creates mProgressDialog; onBackPressed and the click paths all depend on it being
		// non-null.
		initPopupWindow();
		this.findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only while the progress dialog exists and is hidden; while it
		// shows, the cancelable dialog gets the back key instead.
		if (mProgressDialog != null && mProgressDialog.isShowing() == false)
			super.onBackPressed();
	}

	public void onMyChannelClick(View v) {
		Intent intent = new Intent(this, WeiBoMessagePostActivity.class);
		intent.putExtra("context", "");
		intent.putExtra("type", "WeiBoSinaSelf");
		startActivity(intent);
	}

	// 数据更新
	Handler updateListDataHandler = new Handler() {
		// Always asks for page 1, whatever the current pagenumber.
		public void handleMessage(Message msg) {
			Date date = new Date();
			Map param = new HashMap();
			param.put("pagenum", "" + 1);
			Task task = new Task(Task.WEIBO_MYSELF_LIST, param);
			MainService.newTask(task);
		}
	};

	// 加载更多数据
	Handler addMoreListDataHandler = new Handler() {

		public void handleMessage(Message msg) {
			Date date = new Date();
			Map param = new HashMap();
			// The page counter advances before the request, so the first "more" request asks for
			// page 2. A pull-to-refresh asks for page 1 and sets this counter back to 1.
			pagenumber += 1;
			param.put("pagenum", pagenumber);
			Task task = new Task(Task.WEIBO_MYSELF_ADD_LIST, param);
			MainService.newTask(task);

		}
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isHiddenPic = NetUtil.isHiddenPic(WeiBoSinaSelfMessageActivity.this,
				dbservice);
		if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void addListener() {
		// 滑动中更新

		weibolist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				weibolist.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (hiddienWIFIMoreData) {
					return;
				}

				// The last position is the "more" footer, so this fires when scrolling stops with
				// the footer in view. Example: 10 statuses give a count of 12 (with the blank row
				// and footer), and the check passes when the last visible position is 11.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !requesting) {

					TextView textView = (TextView) view
							.findViewById(R.id.textView);
					textView.setText("加载中....");

					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("sectionid", sectionid);
					msg.setData(data);
					addMoreListDataHandler.sendMessage(msg);
					// Set after the message is sent; both run on the UI thread, so no second
					// scroll event can get in between.
					requesting = true;
				}

			}
		});
		// 下拉刷新
		weibolist
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("sectionid", sectionid);
						msg.setData(data);
						updateListDataHandler.sendMessage(msg);

					}
				});
		weibolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A click whose position minus two (the pull header and the blank row) equals the
				// list size is taken as the footer click and loads the next page. Every other
				// position opens the status.
				if (position - 2 == statuslist.size()) {
					if (requesting) {
						return;
					}
					// Set before the task starts, so a second tap during the load returns at the
					// check above.
					requesting = true;
					TextView textView = (TextView) view
							.findViewById(R.id.textView);
					textView.setText("加载中....");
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
					}.execute((Void) null);
				} else {
					onItemClickByWeiboView(parent, view, position, id);
				}
			}
		});
	}

	private void onItemClickByWeiboView(AdapterView<?> parent, View view,
			int position, long id) {
		// Declared final so the background task below can pass it on in the intent.
		final Status nowstu = (Status) ((Adapter) parent.getAdapter())
				.getItem(position);
		if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Intent intent = new Intent(
						WeiBoSinaSelfMessageActivity.this,
						WeiBoMessageInfoActivity.class);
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
		}.execute((Void) null);
	}

	final static public int REFRESH_DATA = 1;// 刷新数据
	final static public int ADDMORE_DATA = 2;// 加载更多 数据

	@SuppressWarnings("unchecked")
	public void refresh(Object... param) {
		isHiddenPic = NetUtil.isHiddenPic(WeiBoSinaSelfMessageActivity.this,
				dbservice);
		int operType = (Integer) param[0];
		Object data = param[1];
		switch (operType) {
		case REFRESH_DATA:
			List<Status> getStatuslist = (List<Status>) data;
			if (getStatuslist != null && getStatuslist.size() != 0) {
				statuslist = getStatuslist;
				// A new adapter wraps the new list, so statuslist and the adapter's list stay the
				// same object. The next "more" asks for page 2 again.
				adapter = new WeiboAdapter(WeiBoSinaSelfMessageActivity.this,
						statuslist);
				weibolist.setAdapter(adapter);
				pagenumber = 1;
			}
			// Called even when the new list is empty, so the pull header always closes; the old
			// rows then stay as they were.
			weibolist.onRefreshComplete();
			break;
		case ADDMORE_DATA:
			requesting = false;
			final List<Status> allstatuslist = (List<Status>) data;
			// Appends to the list statuslist shares, so the footer moves down by the number of
			// added rows.
			adapter.addMoreData(allstatuslist);
			break;
		}

	}

	public void showweiboImage(View v) {
		// The tag is the original picture URL that getView stored on the thumbnail view.
		Object trend = v.getTag();
		if (trend != null) {
			String imgSrc = (String) trend;
			// A one-element array, so getImgId always yields index 0 here.
			String imgSrcs[] = new String[1];
			imgSrcs[0] = imgSrc;

			setImgSrc(imgSrc, imgSrcs);
		}
	}

	public void setImgSrc(final String target, final String[] folder) {
		if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				int id = getImgId(target, folder);
				Intent intent = new Intent(
						WeiBoSinaSelfMessageActivity.this,
						ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", folder);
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
		}.execute((Void) null);
	}

	/**
	 * Returns the index of the first entry that matches target ignoring case, or 0 if none does.
	 * Example: target "b" in ["a","B"] gives 1, and "c" gives 0.
	 */
	public int getImgId(String target, String[] folder) {
		int j = 0;
		for (int i = 0; i < folder.length; i++) {
			String tit = folder[i];
			if (target.equalsIgnoreCase(tit)) {
				j = i;
				break;
			}
		}
		return j;
	}

	@SuppressLint("InflateParams")
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so back or a tap outside can close it.
		mProgressDialog.setCancelable(true);
	}

	@SuppressLint("InflateParams")
	public class WeiboAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list when one is given, so appends are seen by that caller too; a
		 * null argument leaves this private empty list.
		 */
		private List<Status> alls = new ArrayList<Status>();
		private Context context;

		public WeiboAdapter(Context con, List<Status> all) {
			if (all != null) {
				alls = all;
			}

			this.context = con;

		}

		@Override
		public int getCount() {
			// Two extra positions: the blank row at 0 and the footer at alls.size()+1. Statuses
			// sit at positions 1 through alls.size().
			return alls.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Shifts by one for the blank row: position 1 maps to alls.get(0).
			return alls.get(position - 1);
		}

		@Override
		public long getItemId(int i) {
			// The blank row and footer have no Status, so they get -1. Example: with 3 statuses
			// the count is 5, positions 0 and 4 give -1, and 1 to 3 give their status ids.
			if (i <= 0 || i >= getCount() - 1) {
				return -1;
			}
			return alls.get(i - 1).getId();
		}

		public void addMoreData(List moreStatus) {
			// moreStatus must not be null; addAll would throw on it.
			alls.addAll(moreStatus);
			notifyDataSetChanged();
			System.gc();
		}

		/**
		 * Position 0 is the blank row and the last position the "more" footer, not a status.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View gridListItem;
			ViewHolder vHolder;// 每一个条就是在这里做
			if (position == 0) {
				// A plain empty View each time; it has no contentPic, so it is never reused as a
				// status row.
				gridListItem = new View(context);
			} else if (position == getCount() - 1 && getCount() != 1) {// moreData

				gridListItem = LayoutInflater.from(context).inflate(
						R.layout.list_moreitems, null);
				gridListItem.findViewById(R.id.ly_container).setBackgroundColor(
						Color.parseColor("#fff8f8f8"));
				TextView textView = (TextView) gridListItem
						.findViewById(R.id.textView);
				textView.setText("显示下10条");
			} else {
				if (convertView == null
						|| convertView.findViewById(R.id.contentPic) == null) {
					gridListItem = LayoutInflater.from(context).inflate(
							R.layout.weiboitemview, null);

				} else {
					gridListItem = convertView;
					// The pictures and V badge are shown only when the status below needs them, so
					// a reused row must start with them hidden, or it would keep the last status's
					// images.
					gridListItem.findViewById(R.id.contentPic).setVisibility(
							View.GONE);
					gridListItem.findViewById(R.id.subContentPic)
							.setVisibility(View.GONE);
					gridListItem.findViewById(R.id.ivItemV).setVisibility(
							View.GONE);

				}
				// A fresh holder on each call; it isn't stored as the view's tag, so every bind
				// looks the views up again.
				vHolder = new ViewHolder();
				vHolder.tvitemName = (TextView) gridListItem
						.findViewById(R.id.tvItemName);
				vHolder.tvContent = (TextView) gridListItem
						.findViewById(R.id.tvItemContent);
				vHolder.ivitemPorprait = (ImageView) gridListItem
						.findViewById(R.id.ivItemPortrait);
				vHolder.tvitemTimeData = (TextView) gridListItem
						.findViewById(R.id.tvItemDate);
				vHolder.subLayoutView = (LinearLayout) gridListItem
						.findViewById(R.id.subLayout);
				vHolder.tvitemSubcontent = (TextView) gridListItem
						.findViewById(R.id.tvItemSubContent);
				vHolder.contentPic = (ImageView) gridListItem
						.findViewById(R.id.contentPic);
				vHolder.subContenPic = (ImageView) gridListItem
						.findViewById(R.id.subContentPic);
				vHolder.tvitemFrom = (TextView) gridListItem
						.findViewById(R.id.weibofrom);
				vHolder.tvitemRepostsView = (TextView) gridListItem
						.findViewById(R.id.weiboreports);
				vHolder.tvitemCommentsView = (TextView) gridListItem
						.findViewById(R.id.weibocommentscount);

				Status mstatus = (Status) getItem(position);

				// 用户是V 认证用户
				if (mstatus.getUser().isVerified()) {
					// ivitemV is found only for verified users; for others it stays null and the
					// badge stays hidden from the reset above.
					vHolder.ivitemV = (ImageView) gridListItem
							.findViewById(R.id.ivItemV);
					vHolder.ivitemV.setVisibility(View.VISIBLE);
				}

				// 新浪微博来源
				vHolder.tvitemFrom.setText("来自:" + mstatus.getSource());
				// 微博被转发数
				vHolder.tvitemRepostsView.setText(mstatus.getReposts_count()
						+ "");
				// 微博 被评论数
				vHolder.tvitemCommentsView.setText(mstatus.getComments_count()
						+ "");
				// 昵称
				vHolder.tvitemName.setText(mstatus.getUser().getName());

				vHolder.tvitemName.getPaint().setFakeBoldText(true);
				// 微博正文文字
				vHolder.tvContent.setText(mstatus.getText());

				// The raw text is set first so that fomatString receives it back as a CharSequence
				// from the view.
				vHolder.tvContent.setText(WeiBoUtil.fomatString(vHolder.tvContent
						.getText()));
				// 时间转化
				if (mstatus.getCreatedAt() != null) {

					// createdAt must be a numeric string, as Long.parseLong throws otherwise; the
					// two patterns go to PrettyDateFormat.format together with that value.
					String daTa = PrettyDateFormat.format(
							Long.parseLong(mstatus.getCreatedAt()), "## HH:mm",
							"MM-dd HH:mm");
					vHolder.tvitemTimeData.setText(daTa);
				}

				// 加载 真实头像图标
				String usericon;
				// With pictures hidden, the avatar URL goes through getSmallUserFaceString;
				// otherwise through getString. Both derive it from the profile image URL.
				if (isHiddenPic)
					usericon = WeiBoUtil
							.getSmallUserFaceString(mstatus.getUser()
									.getProfileImageUrl().toString()).toString();
				else
					usericon = WeiBoUtil
							.getString(
									mstatus.getUser().getProfileImageUrl()
											.toString()).toString();
				imageDownloader.download(usericon, vHolder.ivitemPorprait);
				// 转发内容
				if (mstatus.getRetweeted_status() != null) {// 如果有转发的内容
					// A retweet shows only the retweet's thumbnail, in the sub layout; the
					// status's own picture is hidden.
					vHolder.contentPic.setVisibility(View.GONE);
					vHolder.subLayoutView.setVisibility(View.VISIBLE);
					Status comentsStatus = ((Status) getItem(position))
							.getRetweeted_status();

					vHolder.tvitemSubcontent.setText("@"
							+ comentsStatus.getUser().getName() + ": "
							+ comentsStatus.getText());
					vHolder.tvitemSubcontent.setText(WeiBoUtil
							.fomatString(vHolder.tvitemSubcontent.getText()));

					// 转发中是否有缩略图片
					String subconpic = null;
					// 获取转发图片地址
					if (comentsStatus.getThumbnail_pic() != null) {
						subconpic = comentsStatus.getThumbnail_pic().toString();
					}
					// 转发缩略图（是否存在）
					if (subconpic != null) {
						vHolder.subContenPic.setVisibility(View.VISIBLE);
						// The tag keeps the original picture URL even while a placeholder is
						// shown, so showweiboImage can still open the full image.
						vHolder.subContenPic.setTag(comentsStatus
								.getOriginal_pic());

						if (isHiddenPic) {
							vHolder.subContenPic
									.setImageResource(R.drawable.weiboloading);
						} else {
							imageDownloader.download(subconpic,
									vHolder.subContenPic);
						}
					}
				} else {// 微博内容中是否有图片

					String pic_path = mstatus.getThumbnail_pic();
					if (pic_path != null) {

						vHolder.contentPic.setVisibility(View.VISIBLE);
						// Same as above: the full-size URL goes in the tag, and the thumbnail or
						// placeholder goes in the view.
						vHolder.contentPic.setTag(mstatus.getOriginal_pic());
						if (isHiddenPic) {
							vHolder.contentPic
									.setImageResource(R.drawable.weiboloading);
						} else {
							imageDownloader.download(pic_path,
									vHolder.contentPic);
						}
					} else {
						vHolder.contentPic.setVisibility(View.GONE);
					}
					// Hidden here because a reused row may come from a retweet that showed it.
					vHolder.subLayoutView.setVisibility(View.GONE);
				}
			}

			return gridListItem;
		}
	}

	/**
	 * Holds the row views that getView fills; it lives only for one getView call.
	 */
	public class ViewHolder {
		public TextView tvitemName;
		public TextView tvContent;
		public ImageView ivitemPorprait;
		public ImageView ivitempic;
		public TextView tvitemTimeData;
		public LinearLayout subLayoutView;
		public TextView tvitemSubcontent;
		public ImageView contentPic;
		public ImageView subContenPic;
		public ImageView ivitemV;
		public TextView tvitemFrom;
		public TextView tvitemRepostsView;
		public TextView tvitemCommentsView;
	}
}
