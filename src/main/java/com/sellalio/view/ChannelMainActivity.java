/*
 * Shows the channel screen: a full-screen category popup on one side and a right-hand list that
 * holds either the user's subscribed channels or the channels of one category. Picking a category
 * sends its id through the loadRightChannel Handler, which first saves any pending drag order and
 * then swaps the list adapter. Tapping a channel runs on a worker thread that branches on the
 * channel type. Some types use the locally cached title list, refreshed from the network when
 * stale. Others open a web page, load a weibo timeline through static fields of
 * WeiBoMessageActivity, or open a dedicated screen. Toasts from worker threads go through
 * Handlers, and weibo authorization stores the token in config and reports forum credits.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.ChannelTypeDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.weibo.WeiboContent;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.service.UserConfigService;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.view.customerstencil.CustomerComboJINDAZHE;
import com.sellalio.view.customerstencil.CustomerComboLEJUActivity;
import com.sellalio.view.customerstencil.CustomerComboLETIANActivity;
import com.sellalio.view.customerstencil.CustomerComboMINZHONGActivity;
import com.sellalio.view.customerstencil.CustomerComboXUFULAI4SActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both list adapters are inner classes, so their click handlers can reach dbservice, the progress
 * dialog, the Handlers and imageDownloader of the enclosing activity.
 */
public class ChannelMainActivity extends Activity implements IBaseActivity {

	/**
	 * Created in onCreate; every database read and write here, including those from worker
	 * threads, goes through this one instance.
	 */
	private DBService dbservice = null;
	/**
	 * The right-hand list; its adapter is swapped between ChannelMychannelAdapter and
	 * ChannelSelectItemAdapter, and a drop listener is installed only while the subscription list
	 * is shown.
	 */
	private ListViewInterceptor rightStatus;
	private TextView tvItemTitle;
	private ChannelSelectItemAdapter selectItemAdapter = null;
	private ChannelMychannelAdapter mySelectItemAdapter = null;
	private ChannelTypeAdapter adapter = null;
	private ImageView maskimg;
	/**
	 * Built once by initchannelPopupWindow; shown below the tapped view by onMyChannelClick and
	 * dismissed after a category pick, on back, or by onchannelpopclose.
	 */
	private PopupWindow channelpopWindow = null;
	private View channelpopupWindowView = null;
	/**
	 * Shared progress dialog: shown before a channel-opening worker thread starts, dismissed on
	 * the failure paths and again in onResume and onPause, so it disappears once the next screen
	 * covers this one.
	 */
	private Dialog mProgressDialog;
	// 弹出窗体中频道类列表
	private ListView popwindowlistview;
	/**
	 * Category rows for the popup: the synthetic subscription entry at index 0 followed by the
	 * categories read from the database.
	 */
	List<ChannelTypeDto> channelPopwindowlist;
	// 是否有未保存的频道排序
	private static boolean hasnosave = false;
	// 图片下载工具
	private ImageDownloadLocation imageDownloader;
	/**
	 * Type id of the last category picked in the popup.
	 */
	private String typeid;

	public static final int REFRESH_CHANNEL_TITLE = 1;
	public static final int REFRESH_CHANNEL_MYTITLE = 2;
	public View process;

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		// Hands this activity to the analytics library's error reporting before any layout work is
		// done.
		MobclickAgent.onError(this);
		// The title feature must be requested before setContentView, because Android rejects
		// window feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channelmain);// 设置主框架视图
		MainService.addActivity(this);
		// 图片下载工具
		imageDownloader = new ImageDownloadLocation(this);

		dbservice = new DBService(this);
		tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
		maskimg = (ImageView) findViewById(R.id.maskimg);
		tvItemTitle.setText("频道列表");
		findViewById(R.id.othertype).setVisibility(View.VISIBLE);
		String selectItem = getIntent().getStringExtra("selectItem");

		rightStatus = (ListViewInterceptor) findViewById(R.id.channelselectitem);

		// The caller must pass selectItem as an integer string: it is parsed into the message code
		// and turned back into a string by the Handler, so "-1" opens the subscriptions and "7"
		// opens category 7 with its extra weibo row.
		loadRightChannel.sendEmptyMessage(Integer.parseInt(selectItem));

		// 首次进入时显示引导遮罩
		if (dbservice.getConfigItem("mask_channelmain") == null|| dbservice.getConfigItem("mask_channelmain").equals("")) {
			// First visit: the config value is empty, so the flag is written and the guide mask
			// stays visible until hiddenmask is tapped; from the next visit on the else branch
			// hides it at once.
			dbservice.addConfigItem("mask_channelmain", "true");
		} else {
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}

		// 初始化进度对话框
		initPopupWindow();
		// 初始化选择频道类别的弹出窗体
		initchannelPopupWindow();
		// 频道类别
		channelPopwindowlist = loadChannelTypeIdList();
		// The popup adapter keeps channelPopwindowlist itself rather than a copy, since
		// ChannelTypeAdapter stores the list it is given.
		adapter = new ChannelTypeAdapter(ChannelMainActivity.this,
				channelPopwindowlist);
		popwindowlistview.setAdapter(adapter);
		popwindowlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long id) {

				// Each row view carries its ChannelTypeDto as its tag, set in
				// ChannelTypeAdapter.getView, so the picked category is read from the view and not
				// from the position.
				ChannelTypeDto dto = (ChannelTypeDto) view.getTag();

				TextView text = (TextView) view.findViewById(R.id.tvItemTitle);
				// Colours the tapped row's title; ChannelTypeAdapter inflates a fresh row on every
				// getView, so the colour lasts only until the list redraws.
				text.setTextColor(Color.parseColor("#006bb5"));
				typeid = dto.getTypeId();
				if (dto != null) {
					/*
					 * 我的订阅
					 */
					if (dto.getTypeId().equals("-1")) {
						// Subscription view: the drop listener is left as it is, because
						// loadRightComment installs it again.
						loadRightChannel.sendEmptyMessage(Integer.parseInt(dto
								.getTypeId()));
					}
					else if (dto.getTypeId().equals("-2")) {
						// Every other category, "-2" included, clears the drop listener so rows of
						// a category list cannot be dragged into a new order.
						rightStatus.setDropListener(null);
						loadRightChannel.sendEmptyMessage(Integer.parseInt(dto
								.getTypeId()));
					}

					else {
						rightStatus.setDropListener(null);
						loadRightChannel.sendEmptyMessage(Integer.parseInt(dto
								.getTypeId()));
					}

				}

				// The popup closes after every pick, whatever branch was taken.
				if (channelpopWindow.isShowing()) {
					channelpopWindow.dismiss();
				}
			}

		});

	}

	@Override
	public void onBackPressed() {
		// Back first closes the category popup; the activity itself finishes only when the
		// progress dialog exists and is not showing, so a back press while a channel is loading
		// leaves this screen open.
		if (channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}

	}

	/**
	 * Click handler for the guide mask; hides both the mask layer and its image.
	 */
	public void hiddenmask(View target) {

		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	/**
	 * Returns null only when dbservice is missing. Otherwise it returns the database list with a
	 * synthetic "-1" entry at index 0, marked as first item so ChannelTypeAdapter gives it the
	 * first-row background.
	 */
	private List loadChannelTypeIdList() {
		if (dbservice == null)
			return null;
		ChannelTypeDto dataType = new ChannelTypeDto();
		dataType.setTypeId("-1");
		dataType.setTypeName("我的订阅");
		dataType.setIconName("1");
		dataType.setFirstItem(true);

		List list = dbservice.getChannelTypeIdList();
		list.add(0, dataType);
		return list;
	}

	/**
	 * Shows the saved subscriptions in the right list. A null or empty result still installs an
	 * adapter, after a toast asking the user to subscribe. The drop listener is attached so
	 * drag-and-drop reordering works only in this view.
	 */
	private void loadRightComment() {
		// 我的订阅频道
		List selectMapList = dbservice.selectMapItem();
		if (selectMapList == null || selectMapList.size() == 0) {
			Toast.makeText(getApplicationContext(), "你还没有订阅任何频道，快去订阅吧！",
					Toast.LENGTH_SHORT).show();
		}
		tvItemTitle.setText("我的订阅");
		mySelectItemAdapter = new ChannelMychannelAdapter(
				ChannelMainActivity.this, selectMapList);
		rightStatus.setAdapter(mySelectItemAdapter);
		rightStatus.setDropListener(onDrop);// 重新定义监听
	}

	/**
	 * Receives the category id as msg.what and rebuilds the right list on the main thread; -1
	 * selects the subscription view and any other value a category.
	 */
	Handler loadRightChannel = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// String.valueOf of an int is never null, so only the "-1" test decides the branch.
			String sectionType = String.valueOf(msg.what);
			// The pending drag order is written before the adapter is replaced, because saveData
			// reads the rows from the adapter that is still installed.
			saveData();
			if (sectionType == null || sectionType.equals("-1")) {
				loadRightComment();
			} else {
				// 右侧总标题
				ChannelTypeDto dto = dbservice
						.getChannelTypeIdDto(sectionType);
				if (dto != null) {
					tvItemTitle.setText(dto.getTypeName());
				}
				// Subscribed section ids are kept as one comma-separated config string; for
				// example "3,8" marks the rows whose section id is "3" or "8" as selected, which
				// decides the add button's image.
				String selectChannel = UserConfigService
						.getChannelConfig(dbservice);
				// 该分类下的频道
				List<ChannelDataDto> list = dbservice
						.getChannelListItemList(sectionType);
				if (list != null && list.size() > 0) {
					String[] array = selectChannel.split(",");
					for (int k = 0; k < array.length; k++) {
						for (int i = 0; i < list.size(); i++) {
							if (array[k].equals(list.get(i).getSectionId())) {
								list.get(i).setSelected(true);
							}
						}
					}
				}
				 // Category "7" gains a synthetic weibo row at the top. Its section type "-2"
				 // routes taps to weibo login, and its id "-2" hides the subscribe button.
				 if (sectionType.equals("7")) {
					
					ChannelDataDto sinachannel = new ChannelDataDto();
					sinachannel.setImgPic("http://img.portal.example/c-2.png");
					sinachannel.setId("-2");
					sinachannel.setName("新浪微博");
					sinachannel.setSectionId("-2");
					sinachannel.setSectionType("-2");
					sinachannel.setType("2");
					sinachannel.setDesc("");
					list.add(0, sinachannel);				
				} 
				 

				// When the category has no channels the previous adapter stays installed.
				if (list != null && list.size() > 0) {
					selectItemAdapter = new ChannelSelectItemAdapter(
							ChannelMainActivity.this, list);
					rightStatus.setAdapter(selectItemAdapter);
				}

			}

		}

	};
	/**
	 * Called by ListViewInterceptor after a drag. It moves the row by removing it by id and
	 * inserting it at the target index, then sets hasnosave so saveData stores the order later.
	 * For example [A,B,C] with drop(0,2) becomes [B,C] and then [B,C,A].
	 */
	private ListViewInterceptor.DropListener onDrop = new ListViewInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			DataTypeDto dto = (DataTypeDto) ((ChannelMychannelAdapter) rightStatus.getAdapter())
					.getItem(from);
			if (dto != null) {
				((ChannelMychannelAdapter) rightStatus.getAdapter()).remove(dto);
				((ChannelMychannelAdapter) rightStatus.getAdapter()).insert(dto, to);
				hasnosave = true;
			}

		}
	};

	/**
	 * Writes each row's list position as its stored order, only when a drop happened since the
	 * last save, then clears the flag. For [B,C,A] the rows get "0", "1" and "2". It runs before
	 * the list is replaced and in onPause.
	 */
	private void saveData() {
		if (hasnosave) {
			List changeDataList = ((ChannelMychannelAdapter) rightStatus.getAdapter()).getList();
			for (int i = 0; i < changeDataList.size(); i++) {
				DataTypeDto changeDatadto = (DataTypeDto) changeDataList.get(i);
				dbservice.updateMapItem(changeDatadto.getSectionid(), i + "");
			}
			hasnosave = false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A progress dialog left showing by a channel launch is dismissed when this screen comes
		// back to the foreground.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The pending reorder is saved whenever the screen leaves the foreground, so an order
		// changed just before opening a channel or leaving is kept.
		saveData();
	}

	/**
	 * 
	 * @param target
	 *            返回按钮处理
	 */
	public void onclickBack(View target) {
		// Goes straight to the superclass, skipping the popup and progress-dialog checks in
		// onBackPressed.
		super.onBackPressed();
	}

	public void onMyChannelClick(View target) {
		// Logs the all-categories analytics event before showing the popup.
		MobclickAgent.onEvent(ChannelMainActivity.this, "33alltypeclick");
		channelpopWindow
				.showAsDropDown(target);

	}

	public void onchannelpopclose(View target) {
		if (channelpopWindow.isShowing()) {
			channelpopWindow.dismiss();
		}

	}

	/**
	 * 
	 * @Description: 初始化进度对话框
	 */
	private void initPopupWindow() {
		// Uses the custom dialog theme and the progress layout; it is cancelable, so the back key
		// can close it.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}

	private void initchannelPopupWindow() {
		// Inflated without a parent because the PopupWindow supplies the container.
		channelpopupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.channelpopwindow, null);
		TextView popwindowtitle = (TextView) channelpopupWindowView
				.findViewById(R.id.channelpopwindowtitle);
		popwindowtitle.setText("全部分类");
		// Full-screen, focusable popup. A background drawable is set because PopupWindow relies on
		// it to handle outside touches and the back key.
		channelpopWindow = new PopupWindow(channelpopupWindowView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

		popwindowlistview = (ListView) channelpopupWindowView
				.findViewById(R.id.popwindowlistview);

		popwindowlistview.setItemsCanFocus(true);
		popwindowlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		channelpopWindow.setOutsideTouchable(true);
		channelpopWindow.setFocusable(true);
		channelpopWindow.setBackgroundDrawable(new BitmapDrawable());
		channelpopWindow.update();
		registerForContextMenu(popwindowlistview);
	}

	/**
	 * Adapter for the category popup; each row shows a name, an optional channel count, and a
	 * background that differs for the first-item entry.
	 */
	public class ChannelTypeAdapter extends BaseAdapter {

		private View statusView = null;
		public List<ChannelTypeDto> alls = new ArrayList<ChannelTypeDto>();
		private Context context;

		public ChannelTypeAdapter(Context con, List<ChannelTypeDto> list) {

			// A null list leaves the empty default; otherwise the caller's list is used directly,
			// so later changes to it show on the next redraw.
			if (list != null)
				alls = list;
			context = con;
		}

		/**
		 * Replaces the contents in place without calling notifyDataSetChanged, so the caller must
		 * refresh the view.
		 */
		public void updateChannelTypeList(List list) {
			alls.clear();
			alls.addAll(list);
		}

		@Override
		public int getCount() {
			return alls.size();
		}

		@Override
		public long getItemId(int index) {
			// Item ids are the numeric type ids, such as -1 for the subscription entry; a
			// non-numeric type id throws NumberFormatException.
			return Integer.parseInt(alls.get(index).getTypeId());
		}

		@Override
		public Object getItem(int position) {
			return alls.get(position);
		}

		public List getList() {
			return alls;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			statusView = LayoutInflater
					.from(ChannelMainActivity.this)
					.inflate(R.layout.channelselecttypeitem, null);
			ChannelTypeDto dto = alls.get(position);
			TextView textView = (TextView) statusView
					.findViewById(R.id.tvItemTitle);
			TextView itemCount = (TextView) statusView
					.findViewById(R.id.tvItemCount);
			textView.setText(dto.getTypeName());
			// The description holds a count: "12" shows 共12个频道, while a null or empty description
			// leaves the count text at its layout default.
			if (dto.getTypeDesc() != null && !(dto.getTypeDesc().equals(""))) {
				itemCount.setText("共" + dto.getTypeDesc() + "个频道");
			}

			// This tag is what the popup's item click listener reads back.
			statusView.setTag(dto);
			if (dto.isFirstItem()) {
				statusView
						.setBackgroundResource(R.drawable.channel_popwindow_firstitem);
			} else {
				statusView.setBackgroundResource(R.drawable.channel_popwindow_item);
			}

			return statusView;
		}
	}

	/**
	 * Adapter for the subscribed channels. The activity's drop listener can reorder the rows, the
	 * delete icon or a long press unsubscribes, and a tap on the title opens the channel.
	 */
	public class ChannelMychannelAdapter extends BaseAdapter {

		private View statusView = null;
		public List<DataTypeDto> alls = new ArrayList<DataTypeDto>();

		/**
		 * Shared click listener for the row titles; it reads the channel from the view tag and
		 * opens it according to its stored type.
		 */
		View.OnClickListener mychannelclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DataTypeDto channelselect = (DataTypeDto) v.getTag();

				// Logs two analytics events tagged name_sectionid; a channel named News in section
				// 12 sends News_12.
				MobclickAgent.onEvent(ChannelMainActivity.this,
						"33enterchannel", channelselect.getName() + "_"
								+ channelselect.getSectionid());
				MobclickAgent.onEvent(ChannelMainActivity.this,
						"33enterInfoChannel", channelselect.getName() + "_"
								+ channelselect.getSectionid());
				// 跳转到新浪微博
				if (channelselect.getSectionid() != null
						&& channelselect.getSectionid().equals("-2")) {
					// Section "-2" is the weibo row. Without a stored token or expiry the
					// authorization dialog opens. Otherwise the token is installed and page 1 of
					// the user's own timeline is fetched here, before the activity starts.
					String access_token = dbservice
							.getConfigItem("access_token");
					String expires_in = dbservice
							.getConfigItem("expires_in");

					if (access_token == null || expires_in == null) {
						weiBoAuthorize();
					} else {
						AccessToken accessToken = new AccessToken(
								access_token, CommonParam.weiboToken);
						accessToken.setExpiresIn(expires_in);
						Weibo.getInstance().setAccessToken(accessToken);
						List<com.sellalio.dto.weibo.Status> statuslist = WeiBoService
								.getMyWeiBoTimeLine(getApplicationContext(), 1);
						Intent it = new Intent(ChannelMainActivity.this,
								WeiBoSinaSelfMessageActivity.class);
						it.putExtra("publicName", "新浪微博");
						it.putExtra("dataList", (Serializable) statuslist);
						startActivity(it);
					}
				} else {

					// Every other channel is opened on a worker thread. The progress dialog is
					// shown first and is dismissed either on a failure path below or by
					// onPause/onResume once the next screen opens.
					if (mProgressDialog != null
							&& !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}

					new Thread() {
						@Override
						public void run() {
							// Reads up to 20 cached titles for the section; the first row's local
							// time decides below whether the cache is stale.
							List<TitleListDto> dataList = dbservice
									.selectTitleItem(
											channelselect.getSectionid(), 20);
							Date nowDate = new Date();
							long nowtime = nowDate.getTime();

							// Request parameters for the title-list call: action list, the section
							// id, a limit of 20, and the imei, version and client values from
							// config.
							Map<String, String> param = new HashMap<String, String>();
							param.put("action", "list");
							param.put("typeid", channelselect.getSectionid());
							param.put("limit", "20");
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version",
									dbservice.getConfigItem("version"));
							param.put("client",
									dbservice.getConfigItem("client"));
							Task task = new Task(Task.Title_List, param);
							// The type comes from the subscription's stored type string; a
							// non-numeric value throws here on the worker thread.
							int channelType = Integer.parseInt(channelselect
									.getType());

							// Types 0, 1, 2, 5, 6 and 10 use the cached title list. Types 4 and 11
							// open web pages, 3 and 7 open weibo timelines, and 8, 9, 12, 15 and 18
							// open their own screens.
							if (channelType == 0 || channelType == 1
									|| channelType == 2 || channelType == 5
									|| channelType == 6 || channelType == 10) {

								// Refreshes when fewer than four titles are cached or the first
								// cached row is at least 1,200,000 ms (20 minutes) old. Cached at
								// 10:00 and tapped at 10:25 gives 1,500,000 ms, so a fetch runs;
								// at 10:15 the cache is used.
								if (dataList.size() < 4
										|| nowtime
												- Long.parseLong(dataList.get(0)
														.getLocalDateTime()) >= 1200000L) {
									List<TitleListDto> list = DataService
											.getTitleList(task); // 读取目录项
									// Only a non-empty response replaces the cache: the section's
									// titles and stored contents are deleted before the new titles
									// go in. A failed fetch keeps the old cache.
									if (list != null && list.size() != 0) {
										dbservice.removeTitleList(channelselect
												.getSectionid());
										dbservice.removeContentList(channelselect
												.getSectionid());
										dbservice.insertTitleItem(list);
										dataList = list;
									}
								}

								// At least four titles are needed to open a list screen; fewer,
								// even after a fetch, leads to the timeout toast.
								if (dataList != null && dataList.size() >= 4) {
									if (channelType == 0 || channelType == 1
											|| channelType == 2) {
										// Types 0, 1 and 2 share the simple title list screen, and
										// the titles travel as a Serializable extra.
										Intent it = new Intent(
												ChannelMainActivity.this,
												SimpleTitleListActivity.class);
										it.putExtra("sectionid",
												channelselect.getSectionid());
										it.putExtra("dataList",
												(Serializable) dataList);
										it.putExtra("publicName",
												channelselect.getName());
										startActivity(it);
									} else if (channelType == 5) {
										Intent it = new Intent(
												ChannelMainActivity.this,
												ImageTitleListActivity.class);
										it.putExtra("sectionid",
												channelselect.getSectionid());
										it.putExtra("publicName",
												channelselect.getName());
										it.putExtra("type",
												channelselect.getType());
										it.putExtra("dataList",
												(Serializable) dataList);
										it.putExtra("publicName",
												channelselect.getName());
										startActivity(it);
									} else if (channelType == 6) {
										Intent it = new Intent(
												ChannelMainActivity.this,
												PicTitleListActivity.class);
										it.putExtra("sectionid",
												channelselect.getSectionid());
										it.putExtra("publicName",
												channelselect.getName());
										it.putExtra("imagePic",
												channelselect.getPic());
										it.putExtra("type",
												channelselect.getType());
										it.putExtra("dataList",
												(Serializable) dataList);
										startActivity(it);
									} else if (channelType == 10) {
										Intent it = new Intent(
												ChannelMainActivity.this,
												QiushibaikeActivity.class);
										it.putExtra("sectionid",
												channelselect.getSectionid());
										it.putExtra("publicName",
												channelselect.getName());
										it.putExtra("imagePic",
												channelselect.getPic());
										it.putExtra("type",
												channelselect.getType());
										it.putExtra("dataList",
												(Serializable) dataList);
										startActivity(it);
									}
								} else {
									// The toast is posted through showInfoHandler because a Toast
									// has to be created on a thread with a Looper, and this is a
									// plain worker thread.
									if ((mProgressDialog != null)
											&& mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									showInfoHandler.sendMessage(new Message());
								}

							} else if (channelType == 4) {
								// Type 4 opens the channel's URL in the in-app browser, and type
								// 11 opens it in the WebWeiZhangActivity screen; neither makes a
								// network call here.
								Intent it = new Intent(
										ChannelMainActivity.this,
										WebBrowserActivity.class);
								it.putExtra("URL", channelselect.getUrl());
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								startActivity(it);
							} else if (channelType == 11) {
								Intent it = new Intent(
										ChannelMainActivity.this,
										WebWeiZhangActivity.class);
								it.putExtra("URL", channelselect.getUrl());
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								startActivity(it);
							} else if (channelType == 3 || channelType == 7) {
								// Types 3 and 7 install the stored weibo token and hand the
								// section id, and later the parsed statuses, over through static
								// fields of WeiBoMessageActivity.
								String access_token = dbservice
										.getConfigItem("access_token");
								String expires_in = dbservice
										.getConfigItem("expires_in");
								AccessToken accessToken = new AccessToken(
										access_token, CommonParam.weiboToken);
								accessToken.setExpiresIn(expires_in);
								Weibo.getInstance().setAccessToken(accessToken);
								WeiBoMessageActivity.sectionid = channelselect
										.getSectionid();
								WeiboContent weibo_Content = dbservice
										.getWeiBoData(channelselect
												.getSectionid());

								// 本地缓存一天内有效
								if (weibo_Content.getContent() != null
										&& !weibo_Content.getContent().equals("")
										&& weibo_Content.getTime() != null
										&& nowtime
												- Long.parseLong(weibo_Content
														.getTime()) < 86400000L) {
									// Cached JSON younger than 86,400,000 ms is parsed without a
									// network call: content stored 23 hours ago (82,800,000 ms) is
									// reused, while content 25 hours old is fetched again.
									WeiBoMessageActivity.statuslist = WeiBoService
											.getWeiBoTimeLine4NoLogin(weibo_Content
													.getContent());
								} else {
									// Fetches the section's timeline with -1 as the second
									// argument and the client, version and imei config values; the
									// raw string is both parsed and stored for the next visit.
									String rlt = WeiBoService
											.getWeiBoTimeLine4NoLoginData(
													WeiBoMessageActivity.sectionid,
													-1,
													dbservice
															.getConfigItem("client"),
													dbservice
															.getConfigItem("version"),
													dbservice
															.getConfigItem("imei"));
									// A null, empty or "[]" response counts as a failure: the
									// dialog closes, the timeout toast is posted, and the thread
									// ends without opening a screen.
									if (rlt == null || rlt.equals("")
											|| rlt.equals("[]")) {
										// 数据获取失败
										if ((mProgressDialog != null)
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										showInfoHandler.sendEmptyMessage(0);
										return;
									}
									WeiBoMessageActivity.statuslist = WeiBoService
											.getWeiBoTimeLine4NoLogin(rlt);
									// 数据插入数据库
									dbservice.insertWeiBo(
											WeiBoMessageActivity.sectionid, rlt);
								}

								// Type 3 opens the weibo message screen; type 7 opens the combo
								// location screen instead.
								if (channelType == 3) {
									Intent it = new Intent(
											ChannelMainActivity.this,
											WeiBoMessageActivity.class);
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("publicName",
											channelselect.getName());
									startActivity(it);
								} else {
									Intent it = new Intent(
											ChannelMainActivity.this,
											ComboLocationActivity.class);
									// For type 7 the URL field holds two comma-separated values:
									// "12,34" gives weibo_sectionid "12" and forum_id "34", so the
									// value must contain a comma.
									String paramValue = channelselect.getUrl();
									it.putExtra("weibo_sectionid",
											paramValue.split(",")[0]);
									it.putExtra("forum_id",
											paramValue.split(",")[1]);
									it.putExtra("sectionid",
											channelselect.getSectionid());
									it.putExtra("publicName",
											channelselect.getName());
									it.putExtra("imagePic",
											channelselect.getPic());
									it.putExtra("type",
											channelselect.getType());
									startActivity(it);
								}
							} else if (channelType == 8) {
								// Types 8, 9, 12, 15 and 18 each open their own combo screen with
								// the section id, name, picture and type; 15 and 18 also pass
								// hiddenadd "true".
								Intent it = new Intent(
										ChannelMainActivity.this,
										CustomerComboLEJUActivity.class);
								channelselect.getUrl();
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								it.putExtra("imagePic", channelselect.getPic());
								it.putExtra("type", channelselect.getType());
								startActivity(it);
							} else if (channelType == 9) {
								Intent it = new Intent(
										ChannelMainActivity.this,
										CustomerComboLETIANActivity.class);
								channelselect.getUrl();
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								it.putExtra("imagePic", channelselect.getPic());
								it.putExtra("type", channelselect.getType());
								startActivity(it);
							} else if (channelType == 12) {
								Intent it = new Intent(
										ChannelMainActivity.this,
										CustomerComboXUFULAI4SActivity.class);
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								it.putExtra("imagePic", channelselect.getPic());
								it.putExtra("type", channelselect.getType());
								startActivity(it);
							} else if (channelType == 15) {
								Intent it = new Intent(
										ChannelMainActivity.this,
										CustomerComboJINDAZHE.class);
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								it.putExtra("imagePic", channelselect.getPic());
								it.putExtra("type", channelselect.getType());
								it.putExtra("hiddenadd", "true");
								startActivity(it);
							} else if (channelType == 18) {
								Intent it = new Intent(
										ChannelMainActivity.this,
										CustomerComboMINZHONGActivity.class);
								it.putExtra("sectionid",
										channelselect.getSectionid());
								it.putExtra("publicName",
										channelselect.getName());
								it.putExtra("imagePic", channelselect.getPic());
								it.putExtra("type", channelselect.getType());
								it.putExtra("hiddenadd", "true");
								startActivity(it);
							}
						}
					}.start();
				}
			}
		};

		private Context context;

		/**
		 * A null list leaves the empty default. Otherwise the caller's list is used directly, so
		 * onDrop and the unsubscribe dialog change the same list that saveData later reads through
		 * getList.
		 */
		public ChannelMychannelAdapter(Context con, List<DataTypeDto> list) {

			if (list != null)
				alls = list;
			context = con;
		}

		@Override
		public int getCount() {
			return alls.size();
		}

		/**
		 * Returns the live list, not a copy; saveData iterates over it to store the order.
		 */
		public List getList() {
			return alls;
		}

		/**
		 * Clears and refills the held list object in place, then redraws.
		 */
		public void reLoadData(List<DataTypeDto> list) {
			alls.clear();
			alls.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int index) {
			// Ids must be numeric strings, or parseInt throws.
			return Integer.parseInt((alls.get(index)).getId());
		}

		/**
		 * Removes only the first row whose id equals the given one, then redraws; when no id
		 * matches, the list is unchanged. Exceptions such as a null id are printed and swallowed.
		 */
		public void remove(DataTypeDto obj) {
			try {
				for (int i = 0; i < alls.size(); i++) {
					DataTypeDto dto = alls.get(i);
					if (dto.getId().equals(obj.getId())) {
						alls.remove(i);
						notifyDataSetChanged();
						return;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Inserts at index to and shifts later rows down; an IndexOutOfBoundsException for an
		 * index past the end is caught and printed.
		 */
		public void insert(DataTypeDto obj, int to) {
			try {
				alls.add(to, obj);
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public Object getItem(int position) {
			return alls.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for each call; convertView is not reused.
			statusView = LayoutInflater.from(context).inflate(
					R.layout.mychannelitem, null);
			TextView textview = (TextView) statusView.findViewById(R.id.title);
			ImageView pic = (ImageView) statusView.findViewById(R.id.imageView);
			ImageView imageView = (ImageView) statusView.findViewById(R.id.delete);
			LinearLayout bgcolor = (LinearLayout) statusView
					.findViewById(R.id.bgcolor);
			
			// The same DTO is tagged on the title, the row and the delete icon, so each listener
			// reads it from its own view.
			DataTypeDto dto = alls.get(position);
			textview.setText(dto.getName());
			textview.setTag(dto);
			statusView.setTag(dto);
			imageView.setTag(dto);
			// 将图片下载保存
			imageDownloader.download(dto.getPic(), pic);
	
			// Delete icon: asks for confirmation; on OK the subscription is deleted from the
			// database by section id and removed from the adapter by id.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final DataTypeDto dto = (DataTypeDto) v.getTag();

					new AlertDialog.Builder(ChannelMainActivity.this)
							.setTitle("确认取消订阅?")
							.setIcon(R.drawable.icon)
							.setMessage("确认取消‘" + dto.getName() + "’的订阅?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Database first, then the in-memory list; both must change or
									// the row would return on the next reload.
									dbservice.removeMapItem(dto.getSectionid());
									remove(dto);
									dialog.cancel();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();

				}
			});

			textview.setOnClickListener(mychannelclick);

			// Highlights the row while it is pressed and restores the normal colour on up, cancel
			// or outside. Returning false lets the click and long-click listeners still receive
			// the gesture.
			View.OnTouchListener touchlistener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 已经按下当前条目
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						bgcolor.setBackgroundColor(Color
								.parseColor("#ffd081"));
					}
					// 已经抬起
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {

						bgcolor.setBackgroundColor(Color
								.parseColor("#f3f3f3"));

					}

					return false;
				}

			};

			textview.setOnTouchListener(touchlistener);

			// A long press on the title offers the same unsubscribe confirmation as the delete
			// icon.
			View.OnLongClickListener onlongclick = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					final DataTypeDto dto = (DataTypeDto) v.getTag();

					new AlertDialog.Builder(ChannelMainActivity.this)
							.setTitle("确认取消订阅?")
							.setIcon(R.drawable.icon)
							.setMessage("确认取消‘" + dto.getName() + "’的订阅?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dbservice.removeMapItem(dto.getSectionid());
									remove(dto);
									dialog.cancel();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();

					// Returning true consumes the long press, so the click listener does not also
					// run when the finger lifts.
					return true;
				}
			};

			textview.setOnLongClickListener(onlongclick);

			return statusView;
		}
	}

	/**
	 * Adapter for one category's channels: separator rows, plus channel rows with a subscribe
	 * toggle and a tap that opens the channel.
	 */
	public class ChannelSelectItemAdapter extends BaseAdapter {

		private View statusView = null;
		public List<ChannelDataDto> alls = new ArrayList<ChannelDataDto>();
		private Context context;
		private AsyncImageLoader asyncImageLoader;

		public ChannelSelectItemAdapter(Context con, List<ChannelDataDto> list) {

			if (list != null)
				alls = list;
			context = con;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return alls.size();
		}

		@Override
		public long getItemId(int index) {
			// Out-of-range positions give -1 instead of throwing; otherwise the numeric section id
			// is returned.
			return (index < 0 || index >= getCount()) ? -1 : Integer
					.parseInt(alls.get(index).getSectionId());

		}

		@Override
		public Object getItem(int position) {
			return alls.get(position);
		}

		/**
		 * Appends to the held list and redraws.
		 */
		public void addMoreData(List<ChannelDataDto> moreStatus) {
			alls.addAll(moreStatus);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelDataDto dto = alls.get(position);
			// 分隔条目
			if (dto.getSectionId().equals("0")) {
				// Section id "0" marks a separator row: only its name is shown, in the split
				// layout, and it gets no listeners.
				statusView = LayoutInflater.from(context).inflate(
						R.layout.channelmainsplit, null);
				TextView text = (TextView) statusView
						.findViewById(R.id.tvItemTitle);
				text.setText(dto.getName());
				return statusView;
			} else {
				statusView = LayoutInflater.from(context).inflate(
						R.layout.channelselectitem, null);
				ImageView imageView = (ImageView) statusView
						.findViewById(R.id.imageView);
				TextView textView = (TextView) statusView
						.findViewById(R.id.itemName);
				LinearLayout channelitem = (LinearLayout) statusView
						.findViewById(R.id.channelitem);
				ImageView addbutton = (ImageView) statusView
						.findViewById(R.id.selectedBtn);
				LinearLayout bgcolor = (LinearLayout) statusView
						.findViewById(R.id.bgcolor);

				
				

				// 设置名称
				textView.setText(dto.getName());
				
				// 新浪微博条目不显示订阅按钮
				if (dto.getId().equals("-2")) {
					// Hidden for the weibo row (id "-2"); the selected flag below still sets the
					// hidden button's background.
					addbutton.setVisibility(View.GONE);
				}

				// Unselected rows show the add image and selected rows the normal image; the
				// toggle listener swaps them.
				if (!dto.isSelected()) {
					addbutton.setBackgroundResource(R.drawable.btn_check_add_select);
				} else {
					addbutton.setBackgroundResource(R.drawable.btn_check_add_nor);
				}

				channelitem.setTag(dto);
				addbutton.setTag(dto);
				textView.setTag(dto);
				imageView.setTag(dto);
				
				 
				

				addbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ImageView button = (ImageView) v;
						ChannelDataDto channelselect = (ChannelDataDto) button
								.getTag();

						// Toggling flips the DTO's flag and writes the database at once:
						// subscribing inserts the section's type, picture, name and URL, and
						// unsubscribing deletes it by section id.
						if (!channelselect.isSelected()) {
							// 未添加
							button.setBackgroundResource(R.drawable.btn_check_add_nor);
							channelselect.setSelected(true);
							// New subscriptions go to the end of the order: with 5 stored, the new
							// one gets order 6.
							int number = dbservice.selectMapItemNumber() + 1;
							dbservice.insertMapItem(
									channelselect.getSectionId(),
									channelselect.getType(),
									channelselect.getImgPic(),
									channelselect.getName(),
									channelselect.getUrl(), number);

						} else {
							// 已经添加
							button.setBackgroundResource(R.drawable.btn_check_add_select);
							channelselect.setSelected(false);

							dbservice
									.removeMapItem(channelselect.getSectionId());
						}
						// The DTO is the same object held in alls, so the flag just changed also
						// shows when the list redraws.
						button.setTag(channelselect);

					}
				});

				View.OnTouchListener touchlistener = new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 已经按下当前条目
						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							bgcolor.setBackgroundColor(Color
									.parseColor("#ffd081"));
						}
						// 已经抬起
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {

							bgcolor.setBackgroundColor(Color
									.parseColor("#f3f3f3"));

						}

						return false;
					}

				};

				// One listener serves picture, row and title taps. It logs two analytics events,
				// then branches on section type "-2" for the weibo row and on the database type
				// for every other channel.
				View.OnClickListener onclickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ChannelDataDto channelselect = (ChannelDataDto) v
								.getTag();

						MobclickAgent.onEvent(ChannelMainActivity.this,
								"33enterchannel", channelselect.getName() + "_"
										+ channelselect.getSectionId());
						MobclickAgent
								.onEvent(ChannelMainActivity.this,
										"33enterInfoChannel",
										channelselect.getName() + "_"
												+ channelselect.getSectionId());
						// 跳转到新浪微博
						if (channelselect.getSectionType() != null
								&& channelselect.getSectionType().equals("-2")) {
							// Without a stored token or expiry the authorization dialog opens;
							// otherwise the token is tested by fetching the user's own timeline on
							// a worker thread.
							final String access_token = dbservice
									.getConfigItem("access_token");
							final String expires_in = dbservice
									.getConfigItem("expires_in");

							if (access_token == null || expires_in == null) {

								weiBoAuthorize();
							} else {
								// 新浪微博
								if (mProgressDialog != null && !mProgressDialog
										.isShowing()) {
									mProgressDialog.show();
								}

								new Thread() {
									@Override
									public void run() {
										AccessToken accessToken = new AccessToken(
												access_token,
												CommonParam.weiboToken);
										accessToken.setExpiresIn(expires_in);
										Weibo.getInstance().setAccessToken(
												accessToken);
										List<com.sellalio.dto.weibo.Status> statuslist = null;
										statuslist = WeiBoService
												.getMyWeiBoTimeLine(
														getApplicationContext(),
														1);
										// A null or empty timeline is handled as an invalid login:
										// after a one-second pause both stored values are removed
										// and authorization starts again.
										if (statuslist == null
												|| statuslist.size() == 0) {

											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();	 				
											}

											dbservice.removeConfigItem("access_token");
											dbservice.removeConfigItem("expires_in");

											weiBoAuthorize();

										} else {
											// A non-empty timeline opens the user's own weibo
											// screen with hiddenadd "true" and the statuses as an
											// extra.
											Intent it = new Intent(ChannelMainActivity.this,WeiBoSinaSelfMessageActivity.class);					
											it.putExtra("publicName", "新浪微博");
											it.putExtra("hiddenadd", "true");
											it.putExtra("dataList",(Serializable) statuslist);
											startActivity(it);					 	
										}

									}
								}.start();

							}
						} else {

 							if (mProgressDialog != null && !mProgressDialog
									.isShowing()) {
								mProgressDialog.show();
							}
							
							new Thread() {
								@Override
								public void run() {

									Date nowDate = new Date();
									long nowtime = nowDate.getTime();
									// Unlike the subscription path, the type is looked up in the
									// database by section id rather than parsed from the DTO.
									int channelType = dbservice
											.getChannelTypeBySectionid(channelselect
													.getSectionId());
									// Types 0, 1, 2, 5 and 6 use the cached title list; type 10 is
									// handled further down without the cache.
									if (channelType == 0
											|| channelType == 1
											|| channelType == 2
											|| channelType == 5
											|| channelType == 6) {

										List<TitleListDto> dataList = new ArrayList<TitleListDto>();
										dataList = dbservice.selectTitleItem(
												channelselect.getSectionId(),
												20);

										Map<String, String> param = new HashMap<String, String>();
										param.put("action", "list");
										param.put("typeid", channelselect
												.getSectionId());
										param.put("limit", "20");
										param.put("imei",dbservice.getConfigItem("imei"));
										param.put("version",dbservice.getConfigItem("version"));
										param.put("client", dbservice.getConfigItem("client"));
										List<TitleListDto> list = new ArrayList<TitleListDto>();
										Task task = new Task(Task.Title_List, param);
										// Same staleness rule as the subscription path: fewer than
										// four cached titles, or a first row at least 20*60*1000 =
										// 1,200,000 ms old, triggers a fetch.
										if (dataList.size() < 4
												|| nowtime
														- Long.parseLong(dataList
																.get(0)
																.getLocalDateTime()) >= 20 * 60 * 1000) {
											list = DataService.getTitleList(task); // 读取目录项

											if (list == null || list.size() == 0) {
												// 获取失败时沿用本地缓存
											} else {

												dbservice.removeTitleList(channelselect.getSectionId());
											
												dbservice.removeContentList(channelselect.getSectionId());
												dbservice.insertTitleItem(list);
												dataList = list;
											}
										}

										// Fewer than four titles after the fetch shows the timeout
										// toast instead of opening a screen.
										if (dataList != null
												&& dataList.size() >= 4) {

											if (channelType == 0
													|| channelType == 1
													|| channelType == 2) {
												// These launches also pass the channel's picture and
												// type, which the subscription path leaves out for
												// types 0, 1 and 2.
												Intent it = new Intent(
														ChannelMainActivity.this,
														SimpleTitleListActivity.class);
												it.putExtra(
														"sectionid",
														channelselect
																.getSectionId());
												it.putExtra("dataList",
														(Serializable) dataList);
												it.putExtra("publicName",
														channelselect.getName());
												it.putExtra("imagePic",
														channelselect
																.getImgPic());
												it.putExtra("type",
														channelselect.getType());
												startActivity(it);
											} else if (channelType == 5) {
												Intent it = new Intent(
														ChannelMainActivity.this,
														ImageTitleListActivity.class);
												it.putExtra(
														"sectionid",
														channelselect
																.getSectionId());
												it.putExtra("publicName",
														channelselect.getName());
												it.putExtra("imagePic",
														channelselect
																.getImgPic());
												it.putExtra("type",
														channelselect.getType());
												it.putExtra("dataList",
														(Serializable) dataList);
												startActivity(it);
											} else if (channelType == 6) {
												Intent it = new Intent(
														ChannelMainActivity.this,
														PicTitleListActivity.class);
												it.putExtra(
														"sectionid",
														channelselect
																.getSectionId());
												it.putExtra("publicName",
														channelselect.getName());
												it.putExtra("imagePic",
														channelselect
																.getImgPic());
												it.putExtra("type",
														channelselect.getType());
												it.putExtra("dataList",
														(Serializable) dataList);
												startActivity(it);
											}

										} else {

											if ((mProgressDialog != null)
													&& mProgressDialog
															.isShowing()) {
												mProgressDialog.dismiss();
											}
											showInfoHandler
													.sendMessage(new Message());
										}

									}

									else {

										// Type 10 always fetches fresh titles with content set to
										// 1 and opens its screen with whatever list comes back,
										// with no cache or size check.
										if (channelType == 10) {
											Map<String, String> param = new HashMap<String, String>();
											param.put("action", "list");
											param.put("typeid", channelselect
													.getSectionId());
											param.put("limit", "20");
											param.put("imei",dbservice.getConfigItem("imei"));
											param.put("version",dbservice.getConfigItem("version"));
											param.put("client", dbservice.getConfigItem("client"));
											param.put("content", 1 + "");
											List<TitleListDto> list = DataService.getTitleList(new Task(Task.Title_List, param)); // 读取目录

											Intent it = new Intent(
													ChannelMainActivity.this,
													QiushibaikeActivity.class);
											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());

											it.putExtra("dataList",
													(Serializable) list);

											startActivity(it);

										} 
										else if (channelType == 4) {
											Intent it = new Intent(
													ChannelMainActivity.this,
													WebBrowserActivity.class);
											it.putExtra("URL",
													channelselect.getUrl());
											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											startActivity(it);
										}   
										else if (channelType == 11) {								
									 		Intent it = new Intent(ChannelMainActivity.this, WebWeiZhangActivity.class);
									 		it.putExtra("URL", channelselect.getUrl());
									 		it.putExtra("sectionid", channelselect.getSectionId());
									 		it.putExtra("publicName", channelselect.getName());
									 		startActivity(it);						
										} else if (channelType == 3) {

											// Type 3 installs the stored token and sets the
											// section id and then the statuses on
											// WeiBoMessageActivity's static fields before starting
											// it.
											final String access_token = dbservice
													.getConfigItem("access_token");
											final String expires_in = dbservice
													.getConfigItem("expires_in");

											AccessToken accessToken = new AccessToken(
													access_token,
													CommonParam.weiboToken);
											accessToken.setExpiresIn(expires_in);
											Weibo.getInstance().setAccessToken(
													accessToken);
											WeiBoMessageActivity.sectionid = channelselect
													.getSectionId();

											List<com.sellalio.dto.weibo.Status> statuslist = null;

											WeiboContent weibo_Content = dbservice
													.getWeiBoData(channelselect
															.getSectionId());

											// Here cached weibo JSON is reused only when it is
											// younger than 20*60*1000 = 1,200,000 ms, against one
											// day in the subscription path; a cache 30 minutes old
											// (1,800,000 ms) is fetched again.
											if (weibo_Content.getContent() != null
													&& !weibo_Content
															.getContent()
															.equals("")
													&& weibo_Content.getTime() != null
													&& (nowtime - Long
															.parseLong(weibo_Content
																	.getTime()) < 20 * 60 * 1000)) {

												statuslist = WeiBoService
														.getWeiBoTimeLine4NoLogin(weibo_Content
																.getContent());

											} else {
												String rlt = WeiBoService
														.getWeiBoTimeLine4NoLoginData(
																WeiBoMessageActivity.sectionid,
																-1,
																dbservice
																		.getConfigItem("client"),
																dbservice
																		.getConfigItem("version"),
																dbservice
																		.getConfigItem("imei"));

												// Same failure rule as elsewhere: a null, empty or
												// "[]" response closes the dialog, posts the timeout
												// toast and ends the thread.
												if (rlt == null || rlt.equals("")
														|| rlt.equals("[]")) {

													// 数据获取失败
													if ((mProgressDialog != null)
															&& mProgressDialog
																	.isShowing()) {
														mProgressDialog
																.dismiss();
													}

													showInfoHandler
															.sendEmptyMessage(0);
													return;
												} else {

													statuslist = WeiBoService
															.getWeiBoTimeLine4NoLogin(rlt);
													dbservice
															.insertWeiBo(
																	WeiBoMessageActivity.sectionid,
																	rlt);
													// /数据插入数据库
												}

											}

											// Set before startActivity; the intent itself carries
											// only the section id and the name.
											WeiBoMessageActivity.statuslist = statuslist;

											Intent it = new Intent(
													ChannelMainActivity.this,
													WeiBoMessageActivity.class);
											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											startActivity(it);
										}

										else if (channelType == 7) {

											// Type 7 repeats the type-3 loading and then opens the
											// combo location screen.
											final String access_token = dbservice
													.getConfigItem("access_token");
											final String expires_in = dbservice
													.getConfigItem("expires_in");

											AccessToken accessToken = new AccessToken(
													access_token,
													CommonParam.weiboToken);
											accessToken.setExpiresIn(expires_in);
											Weibo.getInstance().setAccessToken(
													accessToken);
											WeiBoMessageActivity.sectionid = channelselect
													.getSectionId();

											List<com.sellalio.dto.weibo.Status> statuslist = null;

											WeiboContent weibo_Content = dbservice
													.getWeiBoData(channelselect
															.getSectionId());

											if (weibo_Content.getContent() != null
													&& !weibo_Content
															.getContent()
															.equals("")
													&& weibo_Content.getTime() != null
													&& (nowtime - Long
															.parseLong(weibo_Content
																	.getTime()) < 20 * 60 * 1000)) {

												statuslist = WeiBoService
														.getWeiBoTimeLine4NoLogin(weibo_Content
																.getContent());

											} else {
												String rlt = WeiBoService
														.getWeiBoTimeLine4NoLoginData(
																WeiBoMessageActivity.sectionid,
																-1,
																dbservice
																		.getConfigItem("client"),
																dbservice
																		.getConfigItem("version"),
																dbservice
																		.getConfigItem("imei"));

												if (rlt == null || rlt.equals("")
														|| rlt.equals("[]")) {

													// 数据获取失败
													if ((mProgressDialog != null)
															&& mProgressDialog
																	.isShowing()) {
														mProgressDialog
																.dismiss();
													}

													showInfoHandler
															.sendEmptyMessage(0);
													return;
												} else {

													statuslist = WeiBoService
															.getWeiBoTimeLine4NoLogin(rlt);
													dbservice
															.insertWeiBo(
																	WeiBoMessageActivity.sectionid,
																	rlt);
													// /数据插入数据库
												}

											}

											WeiBoMessageActivity.statuslist = statuslist;

											Intent it = new Intent(
													ChannelMainActivity.this,
													ComboLocationActivity.class);
											// The URL holds the weibo section and the forum id
											// separated by a comma, and both halves are passed as
											// separate extras, so the comma must be present.
											String paramValue = channelselect
													.getUrl();
											it.putExtra("weibo_sectionid",
													paramValue.split(",")[0]);
											it.putExtra("forum_id",
													paramValue.split(",")[1]);

											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());
											startActivity(it);
										}

										else if (channelType == 8) {

											// Types 8, 9, 12, 15 and 18 open their own combo
											// screens; 15 and 18 add hiddenadd "true".
											Intent it = new Intent(
													ChannelMainActivity.this,
													CustomerComboLEJUActivity.class);

											String paramValue = channelselect
													.getUrl();

											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());

											startActivity(it);

										}

										else if (channelType == 9) {

											Intent it = new Intent(
													ChannelMainActivity.this,
													CustomerComboLETIANActivity.class);

											String paramValue = channelselect
													.getUrl();
											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());

											startActivity(it);

										} else if (channelType == 12) {

											Intent it = new Intent(
													ChannelMainActivity.this,
													CustomerComboXUFULAI4SActivity.class);
											it.putExtra("sectionid",
													channelselect.getSectionId());
											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());
											startActivity(it);
										}

										else if (channelType == 15) {

											Intent it = new Intent(
													ChannelMainActivity.this,
													CustomerComboJINDAZHE.class);

											it.putExtra("sectionid",
													channelselect.getSectionId());

											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());
											it.putExtra("hiddenadd", "true");
											startActivity(it);
										}

										else if (channelType == 18) {

											Intent it = new Intent(
													ChannelMainActivity.this,
													CustomerComboMINZHONGActivity.class);

											it.putExtra("sectionid",
													channelselect.getSectionId());

											it.putExtra("publicName",
													channelselect.getName());
											it.putExtra("imagePic",
													channelselect.getImgPic());
											it.putExtra("type",
													channelselect.getType());
											it.putExtra("hiddenadd", "true");
											startActivity(it);
										}

									}

								}
							}.start();

						}

					}

				};

				// The same open listener serves the picture, the row container and the title,
				// while the pressed highlight is attached to the picture and the title.
				imageView.setOnClickListener(onclickListener);
				channelitem.setOnClickListener(onclickListener);
				textView.setOnClickListener(onclickListener);
				imageView.setOnTouchListener(touchlistener);
				textView.setOnTouchListener(touchlistener);
				// The channel picture is handed to the activity's image downloader with its target
				// view.
				imageDownloader.download(dto.getImgPic(), imageView);

				return statusView;
			}
		}

	}

	/**
	 * Sets the weibo singleton's consumer values and redirect URL from CommonParam, then opens the
	 * authorization dialog; the result arrives in AuthDialogListener.
	 */
	public void weiBoAuthorize() {
		final Weibo weibo = com.weibo.net.Weibo.getInstance();
		weibo.setupConsumerConfig(CommonParam.weiboSource,
				CommonParam.weiboToken);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(this, new AuthDialogListener());
	}

	/**
	 * On success it stores the token and expiry in config, where later taps look for them, and
	 * installs them on the singleton. The error, cancel and exception callbacks do nothing, so
	 * nothing is stored in those cases.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// The credits request is started before the token is saved; it depends only on the
			// stored uid.
			sendCredits();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);
			AccessToken accessToken = new AccessToken(token,
					CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}

	/**
	 * Runs on an AsyncTask and does nothing unless a uid is stored. It then posts action authweibo
	 * with the uid and the device MAC to the forum service, and forwards the returned CreditsDto
	 * to sendCreditsHandler for display on the main thread.
	 */
	public void sendCredits() {
		AsyncTask<Void, Void, Void> mSendBC = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (dbservice.getConfigItem("uid") != null) {
					Map dataMap = new HashMap();
					dataMap.put("action", "authweibo");
					dataMap.put("uid",
							dbservice.getConfigItem("uid"));
					dataMap.put(
							"mac",
							MACUtil.getLocalMacAddress(
									getApplicationContext(), dbservice));
					CreditsDto dto = ForumService.getInstance()
							.sendCredits(dataMap);
					Message msg = new Message();
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		};

		mSendBC.execute((Void) null);
	}

	Handler sendCreditsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto) msg.obj;
			// A credit toast appears only for errorid 1 with updatecredit set; any other result
			// shows the plain authorization message. For rule name X with extcredits2 "5" and
			// extcredits4 "0", the text is X成功  津币增加   +5.
			if ((dto.getErrorid() == 1) && (dto.isUpdatecredit())) {
				String infoDesc = dto.getRulename() + "成功";
				// Both credit fields are parsed as integers and appended only when they are
				// non-zero.
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc = infoDesc + "  津币增加   +"
							+ dto.getExtcredits2();
				}

				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc = infoDesc + "  成长增加   +"
							+ dto.getExtcredits4();
				}

				// A custom toast layout, centred horizontally, shows the built text.
				View layout = getLayoutInflater().inflate(
						R.layout.credit_toast, null);
				Toast toast = new Toast(getApplicationContext());

				toast.setView(layout);
				TextView textView = (TextView) layout
						.findViewById(R.id.TextViewInfo);
				textView.setText(infoDesc);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else {
				Toast.makeText(getApplicationContext(), "授权微博成功",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Created on the main thread together with the activity, so worker threads post here to show
	 * the timeout toast; the message content is not read.
	 */
	private final Handler showInfoHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();  
        }  
    };  
	
	

}
