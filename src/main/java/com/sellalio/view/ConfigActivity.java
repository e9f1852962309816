/*
 * Builds the settings screen as a stack of rounded list sections: a user header, favourites and
 * recommended apps, preference check boxes stored as config items, and feedback, update, cache and
 * about actions. Nearly all persistent state goes through DBService config items keyed by strings,
 * which the adapters, handlers and background tasks all read and write. Each onResume posts to
 * updateCreditLoad, which fetches credits off the UI thread, caches them, switches the header
 * between logged-out and logged-in layouts, and then triggers loadSign to rebuild the user list.
 * Weibo authorization flows from weiBoAuthorize to AuthDialogListener, then through
 * sendauthweiboHandler to sendCredits(1), whose result sendCreditsHandler turns into updated
 * totals and a toast. A single progress dialog is shared by the click paths and is dismissed on
 * resume or when the work it covers ends.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.FileCache;
import com.sellalio.imageviewloader.FileLocationCache;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.plugin.recommended_app.PlugInActivity;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.view.forum.MyInfoActivity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IBaseActivity, but both of its hooks, init and refresh, are left empty here; all
 * setup happens in onCreate.
 */
public class ConfigActivity extends Activity implements IBaseActivity {
	private Context mcontext;
	private DBService dbservice = null;

	private String[] title = { "登录掌上临沂" };
	private int[] titleimg = { R.drawable.more_weidenglu, R.drawable.more_jifen };
	public String pic;
	public String uid;
	public String userName;

	private ImageView maskimg;
	private String[] title1 = { "头像","注销账号"};
	private int[] title1img = { -1, -1, -1 };
	/**
	 * Row order here must match the switch in the listview02 click listener: position 0 opens
	 * CollectionActivity and position 1 opens the plug-in app list.
	 */
	private String[] title2 = { "我的收藏", "应用推荐"};
	private int[] title2img = { R.drawable.more_shoucang, R.drawable.more_yingyong };

	/**
	 * Rows are bound by position in MoreRoundListViewAdapter02: row 0 is a plain row that starts
	 * Weibo authorization, and rows 1 to 4 are check boxes tied to the config keys showPic,
	 * hiddienWIFIMoreData, showmessage and showmessagesound, in that order.
	 */
	private String[] title3 = { "新浪微博账号管理", "仅wifi网络下载图片", "仅wifi网络自动加载数据", "接收重大新闻推送", "推送声音提醒"  };
	private int[] title3img = { -1, -1, -1, -1, -1, -1 };

	/**
	 * Row order must match the listview04 switch: 0 opens feedback, 1 checks for updates, 2 clears
	 * the image caches and 3 opens AboutActivity.
	 */
	private String[] title4 = { "提交反馈", "检查更新", "清除图片缓存", "关于掌上临沂" };
	private int[] title4img = { R.drawable.more_fankui,
			R.drawable.more_jianchagengxin, R.drawable.more_qingchuhuancun,
			R.drawable.more_guanyuwomen };
	private MoreRoundListView listview;
	/**
	 * Gets no adapter in onCreate; loadSign and sendCreditsHandler each install a fresh
	 * MoreRoundListViewAdapter01 over title1 whenever the user data changes.
	 */
	private MoreRoundListView listview01;
	private MoreRoundListView listview02;
	private MoreRoundListView listview03;
	private MoreRoundListView listview04;
	
	private Button signButton = null;
	
	/**
	 * Written in doInBackground of the updateCreditLoad task and read in its onPostExecute. When
	 * no uid is stored it is not reassigned, so it keeps whatever an earlier fetch left in it.
	 */
	private CreditsDto creditsDto = null;
	
	/**
	 * 用户中心部分全局变量
	 */
	private UserInfoDto mUserInfoDto;
	/**
	 * Only what == 0 is handled, showing msg.obj as a String toast; background code posts here so
	 * the toast is raised on the main thread.
	 */
	private Handler mHandler;
	private ImageDownloadLocation imageDownloader;
	/**
	 * Built by initPopupWindow in onCreate before any listener can show it; shown before long
	 * actions and dismissed in onResume, in the image callback, or when a task finishes.
	 */
	private Dialog mProgressDialog;
	/**
	 * Holds the exit confirmation from onBackPressed so onResume can dismiss it if it is still up.
	 */
	private AlertDialog alert;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this call comes first, ahead
		// of even super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// Created inside onCreate on the main thread, so its messages are handled on the UI thread
		// even when sent from background tasks.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 0:
					Toast.makeText(ConfigActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		
		//友盟来分析
		 MobclickAgent.onError(this);
		 imageDownloader = new ImageDownloadLocation(this);

		
		setContentView(R.layout.more);
		// Registers this activity with MainService; the exit dialog later finishes every entry in
		// MainService.allActivity.
		MainService.addActivity(this);
		dbservice = new DBService(this);
		// Must run before the list listeners are attached, because they show mProgressDialog and
		// only guard against null.
		initPopupWindow();
		

		mcontext = getBaseContext();

		TextView tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
		tvItemTitle.setText("设置");

		findViewById(R.id.back).setVisibility(View.GONE);

		// Only looked up here; it stays empty until a logged-in user's data triggers loadSign.
		listview01 = (MoreRoundListView) findViewById(R.id.roundlistview01);
		MoreRoundListViewAdapter adapter02 = new MoreRoundListViewAdapter(this, title2, title2img);
		listview02 = (MoreRoundListView) findViewById(R.id.roundlistview02);
		listview02.setAdapter(adapter02);
		listview02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					// The dialog covers the gap until the next screen appears; onResume dismisses
					// it when the user comes back.
					if (null != mProgressDialog
							&& !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					Intent it = new Intent(ConfigActivity.this,
							CollectionActivity.class);
					startActivity(it);
					break;
				case 1:
					if (null != mProgressDialog
							&& !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					// The plug-in launcher is called from a worker thread instead of the UI
					// thread; the progress dialog stays visible until onResume dismisses it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							PlugInActivity.goToPlugInActivity(ConfigActivity.this, "http://img.newsapp.example:8080/recommand_app/IGetAppList");
						}
					}).start();
					break;

				default:
					break;
				}

			}
		});
		// Must follow setAdapter, because the helper reads the list's adapter to measure every row
		// and would fail on a null adapter.
		setListViewHeightBasedOnChildren(listview02);
		
		

		MoreRoundListViewAdapter02 adapter03 = new MoreRoundListViewAdapter02(
				ConfigActivity.this, title3);
		listview03 = (MoreRoundListView) findViewById(R.id.roundlistview03);
		listview03.setAdapter(adapter03);
		listview03.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Only row 0 reacts to a row click; rows 1 to 4 act through their check box
					// listeners set in MoreRoundListViewAdapter02.
					weiBoAuthorize();
					break;
				default:
					break;
				}

			}
		});
		setListViewHeightBasedOnChildren(listview03);

		MoreRoundListViewAdapter adapter04 = new MoreRoundListViewAdapter(
				ConfigActivity.this, title4, title4img);
		listview04 = (MoreRoundListView) findViewById(R.id.roundlistview04);
		listview04.setAdapter(adapter04);
		listview04.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					UMFeedbackService.openUmengFeedbackSDK(ConfigActivity.this);
					break;
				case 1:
					// Starts the Umeng update check and then registers the listener for its
					// result. Status 0 shows the update dialog, 1 to 3 show toasts for no update,
					// no Wi-Fi and timeout, and any other code shows nothing.
					UmengUpdateAgent.update(ConfigActivity.this);
					UmengUpdateAgent.setUpdateAutoPopup(false);

					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(ConfigActivity.this,
										updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(getApplicationContext(), "目前版本暂时 没有更新",
										Toast.LENGTH_SHORT).show();

								break;
							case 2: // none wifi
								Toast.makeText(getApplicationContext(),
										"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
										.show();
								break;
							case 3: // time out
								Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦",
										Toast.LENGTH_SHORT).show();
								break;
							}

						}
					});
					
					break;
				case 2:
					// Clearing is posted to the ClearPicCache handler, which shows the progress
					// dialog and deletes the caches on a worker thread.
					ClearPicCache.sendEmptyMessage(0);
					break;
				case 3:
					Intent intent = new Intent(ConfigActivity.this, AboutActivity.class);
					startActivity(intent);
					break;
				}

			}
		});

		maskimg = (ImageView) findViewById(R.id.maskimg);
		// First-run overlay: if mask_more has never been stored, the value "true" is saved and the
		// mask stays visible. On every later launch the key exists, so the mask is hidden at once;
		// the overlay therefore appears only once unless the key is cleared.
		if (dbservice.getConfigItem("mask_more") == null
				|| dbservice.getConfigItem("mask_more").equals("")) {
			dbservice.addConfigItem("mask_more", "true");

		} else {
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		setListViewHeightBasedOnChildren(listview04);
	}

	/**
	 * Public with a single View parameter, the form a layout onClick attribute needs; it hides the
	 * same overlay that onCreate hides on later launches.
	 */
	public void hiddenmask(View target) {
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Closes the progress dialog shown before leaving for collection, plug-in or user-info
		// screens, so it is not still up on return.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		if (null != alert) {
			alert.dismiss();
		}

		// Refreshes the header and credits on every resume, so a login or logout done in another
		// activity shows up when the user returns.
		updateCreditLoad.sendEmptyMessage(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets the list's height so that it shows every row without scrolling, which lets several
	 * lists sit stacked in one layout. Each row is built through the adapter and measured with
	 * spec 0 (unspecified). The total is the sum of row heights plus one divider between each pair
	 * of rows; for example, 4 rows of 50 px with a 1 px divider give 200 + 1 × 3 = 203 px. The
	 * adapter must already be set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Applies the loader's synchronous result at once if it returns one; otherwise the callback
	 * later delivers the drawable. In both paths the image gets corners of radius 8, and the
	 * callback also dismisses the progress dialog or, on a null drawable, shows an error toast
	 * through showMsg.
	 */
	private void setBitmap(String url, ImageView image) {
		AsyncImageLoader loder = new AsyncImageLoader();
		Drawable cachedImage = loder.loadDrawable(url, image,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if (imageView != null) {
							if (null == imageDrawable) {
								showMsg("无法获取数据");
							} else {
								BitmapDrawable b = ImageUtil.toRoundCorner(
										(BitmapDrawable) imageDrawable, 8);
								imageView.setImageDrawable(b);
								if (null != mProgressDialog
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
					}
				}, this,"0");
		if (cachedImage != null) {
			BitmapDrawable b = ImageUtil.toRoundCorner(
					(BitmapDrawable) cachedImage, 8);
			image.setImageDrawable(b);
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation before leaving. Confirming finishes every registered
		// activity, stops the offline download service and then kills the process, so the service
		// is stopped before the process ends.
		alert = new AlertDialog.Builder(this)
				.setTitle("您是否要退出?")
				.setIcon(R.drawable.icon)
				.setMessage("您确定要退出,不再看看了吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < MainService.allActivity.size(); i++) {
							MainService.allActivity.get(i).finish();
						}

						ConfigActivity.super.onBackPressed();
						// 如果后台离线下载服务，在运行，需要把它关闭
						OfflineDownService.stopService(ConfigActivity.this);
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
						
						dialog.cancel();
						
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Layout-bound back handler that skips the exit confirmation by calling the base
	 * implementation directly.
	 */
	public void onclickBack(View target) {
		super.onBackPressed();
	}

	Handler updateCreditLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The uid is read from config on the UI thread as the execute argument. The background
			// step fetches credits only when a uid exists and returns the uid unchanged, so
			// onPostExecute can tell a logged-in state from a logged-out one.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String uid = params[0];
					
					if (uid!=null) {//已经登录
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put( "uid",uid);
						creditsDto = ForumService.getInstance().getCreditsInfo(dataMap);
					}
					return uid;
				}

				@Override
				protected void onPostExecute(String result) {
					// The four credit values are cached only when the fetch produced both a group
					// icon and a group name; otherwise the previous cached values stay.
					if (result!=null && creditsDto!=null && creditsDto.getGroupicon()!=null
							&& creditsDto.getGroupname()!=null) {
						dbservice.addConfigItem("extcreditlimit", creditsDto.getExtcreditlimit());
						dbservice.addConfigItem("extcredits2", creditsDto.getExtcredits2());
						dbservice.addConfigItem("extcredits4", creditsDto.getExtcredits4());
						dbservice.addConfigItem("groupicon", creditsDto.getGroupicon());
					}
					String uid = result;
					ConfigActivity.this.uid = result;
					LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
					LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
					if (uid!=null) {
						// Any exception in this block is swallowed, for example if creditsDto was
						// never set. Views already updated before the failure keep their new
						// state.
						try {
							linearLayout1.setVisibility(View.GONE);
							linearLayout2.setVisibility(View.VISIBLE);
							linearLayout2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									logout();
								}
							});
							TextView username = (TextView) linearLayout2.findViewById(R.id.more_tv_username);
							ImageView usergroup = (ImageView) linearLayout2.findViewById(R.id.usergroup);
							extcredits2= (TextView) linearLayout2.findViewById(R.id.extcredits2);
							ImageView view = (ImageView) linearLayout2.findViewById(R.id.more_image_useravatars);
							
							username.setText(userName = dbservice.getConfigItem("username"));
							pic = dbservice.getConfigItem("avatar");
							// Posting to loadSign rebuilds listview01 on a later pass of the main
							// loop, after userName and pic have just been set above.
							loadSign.sendEmptyMessage(0);
							extcredits2.setText(creditsDto.getExtcredits2());
							imageDownloader.download(creditsDto.getGroupicon(), usergroup);	
						} catch (Exception e) {
						}
					} else {
						linearLayout1.setVisibility(View.VISIBLE);
						linearLayout2.setVisibility(View.GONE);
					}
				}
			}.execute(dbservice.getConfigItem("uid"));
			
		}
	};
	
	private void initPopupWindow() {
		// The dialog is cancelable, so the back key can close it even when no code path dismisses
		// it.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);

		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	
	/**
	 * Posts to the UI thread so that loader callbacks on any thread can dismiss the dialog and
	 * raise the toast.
	 */
	private void showMsg(final String txt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Toast.makeText(ConfigActivity.this, txt, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * Static rows of label plus optional icon, built fresh on every getView call. The icons array
	 * must have at least as many entries as the titles, and an id of -1 leaves the icon hidden.
	 */
	public class MoreRoundListViewAdapter extends BaseAdapter implements
			ListAdapter {
		private String[] title;
		private int[] ids;
		private LayoutInflater inflater;

		public MoreRoundListViewAdapter(Context context, String[] title,
				int[] ids) {
			this.context = context;
			this.title = title;
			this.ids = ids;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contextView, ViewGroup parent) {
			// The recycled view is ignored and a new row is inflated each time;
			// setListViewHeightBasedOnChildren also passes null here.
			View view = inflater.inflate(R.layout.more_round_listview, null);
			TextView textView = (TextView) view
					.findViewById(R.id.more_textview);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.more_roundpic);
			textView.setText(title[position]);
			if (ids[position] != -1) {
				imageView.setImageResource(ids[position]);
				imageView.setVisibility(View.VISIBLE);
			}
			// Background is chosen by position. The first row gets top corners, the last gets
			// bottom corners and middle rows get the plain shape; a one-row list matches the first
			// branch and gets only top corners.
			if (position == 0) {
				view.setBackgroundResource(R.drawable.more_list_corner_round_top);
			} else if (position == title.length-1) {
				view.setBackgroundResource(R.drawable.more_list_corner_round_bottom);
			} else {
				view.setBackgroundResource(R.drawable.more_list_corner_shape);
			}
			return view;
		}
		private Context context;

	}

	/**
	 * Builds rows exactly as MoreRoundListViewAdapter does, including the -1 rule for icons and
	 * the first, middle and last backgrounds.
	 */
	public class MoreRoundListViewAdapter00 extends BaseAdapter implements ListAdapter {
		private String[] title;
		private int[] ids;
		private LayoutInflater inflater;

		public MoreRoundListViewAdapter00(Context context, String[] title,
				int[] ids) {
			this.context = context;
			this.title = title;
			this.ids = ids;
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contextView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.more_round_listview, null);
			TextView textView = (TextView) view.findViewById(R.id.more_textview);
			ImageView imageView = (ImageView) view.findViewById(R.id.more_roundpic);
			textView.setText(title[position]);
			if (ids[position] != -1) {
				imageView.setImageResource(ids[position]);
				imageView.setVisibility(View.VISIBLE);
			}
			if (position == 0) {
				view.setBackgroundResource(R.drawable.more_list_corner_round_top);
			} else if (position == title.length-1) {
				view.setBackgroundResource(R.drawable.more_list_corner_round_bottom);
			} else {
				view.setBackgroundResource(R.drawable.more_list_corner_shape);	
			}
			return view;
		}
		private Context context;

	}

	/**
	 * Row 0 is the user-center header, built from cached config credits and the activity's pic,
	 * userName and uid fields; every other row is a plain label. With title1 holding two entries,
	 * row 1 is the last row and gets bottom corners.
	 */
	public class MoreRoundListViewAdapter01 extends BaseAdapter implements
			ListAdapter {
		private Context context;
		private String[] title;
		private LayoutInflater inflater;

		public MoreRoundListViewAdapter01(Context context, String[] title) {
			this.context = context;
			this.title = title;
			this.inflater = LayoutInflater.from(context);
			this.notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contextView, ViewGroup parent) {

			if (position == 0) {
				new AsyncTask<Void, Void, UserInfoDto>() {
					@Override
					protected UserInfoDto doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(UserInfoDto result) {
						
					}
				}.execute();

				// These values come from the config cache filled by updateCreditLoad and updated
				// by sendCreditsHandler, not from a fresh network call.
				final String extcreditlimit = dbservice
						.getConfigItem("extcreditlimit");
				final String extcredits2 = dbservice.getConfigItem("extcredits2");
				final String extcredits4 = dbservice.getConfigItem("extcredits4");
				final String groupicon = dbservice.getConfigItem("groupicon");

				contextView = inflater.inflate(R.layout.more_usercenter, null);
				final ImageView img = (ImageView) contextView
						.findViewById(R.id.more_image_useravatars);
				final TextView tv = (TextView) contextView
						.findViewById(R.id.more_tv_username);
                
				final ImageView usergroupView = (ImageView) contextView.findViewById(R.id.usergroup);
				final TextView extcredits4View= (TextView) contextView.findViewById(R.id.extcredits4);
				final TextView extcreditlimitView= (TextView) contextView.findViewById(R.id.extcreditlimit);
				final TextView extcredits2View= (TextView) contextView.findViewById(R.id.extcredits2);

				setBitmap(pic, img);
				// The stored icon is also compared with the literal string "null", so a value
				// saved as that text is treated as absent.
				if (groupicon!=null&&!groupicon.equals("null")) {
					imageDownloader.download(groupicon, usergroupView);	
				}
				extcredits4View.setText(extcredits4);
				extcreditlimitView.setText(extcreditlimit);
				extcredits2View.setText(extcredits2);

				tv.setText(userName);
					
					// A header click fetches user info on a worker thread and starts
					// MyInfoActivity from there. If the fetch fails, a message is posted to
					// mHandler so the toast is shown on the main thread. The progress dialog is
					// dismissed in onPostExecute either way.
					contextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mProgressDialog.show();
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									if (dbservice.getConfigItem("uid") != null
											) {
										Map<String, String> dataMap = new HashMap<String, String>();
										dataMap.put("uid",dbservice.getConfigItem("uid"));
										// The user info is queried only while mUserInfoDto is
										// null, so after the first successful fetch later clicks
										// reuse the same object.
										if (mUserInfoDto == null) {
											mUserInfoDto = BBSService
													.getInstance().queryUserInfo(
															dataMap);
										}
										if (mUserInfoDto == null) {
											mHandler.obtainMessage(0, "你的网络好像不太给力").sendToTarget();
										} else {
											Intent intent = new Intent(
													ConfigActivity.this,
													MyInfoActivity.class);
											intent.putExtra("dto", mUserInfoDto);
											intent.putExtra("uid", uid);
											startActivity(intent);
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mProgressDialog.dismiss();
								}
							}.execute((Void) null);
						}
					});

					// An avatar click opens the face-icon editor with request code 0, passing the
					// uid, the current avatar URL, the user name and the stored email.
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(ConfigActivity.this,
									UpdataUserFaceIconActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("url", pic);
							intent.putExtra("userName", userName);
							intent.putExtra("email", dbservice.getConfigItem("email"));
							startActivityForResult(intent, 0);
						}
					});

				

			} else {
				contextView = inflater.inflate(R.layout.more_round_listview, null);
				TextView textView = (TextView) contextView.findViewById(R.id.more_textview);
				textView.setText(title[position]);

			}
			// Row 0 is left out here, so the header keeps the background defined in its own
			// layout.
			if (position != 0) {
				if (position == title.length - 1) {
					contextView.setBackgroundResource(R.drawable.more_list_corner_round_bottom);
				} else {
					contextView.setBackgroundResource(R.drawable.more_list_corner_shape);
				}
			}
			return contextView;
		}

	}
	
	

	
	/**
	 * Bound in updateCreditLoad's onPostExecute to the header view inside linearLayout2.
	 */
	private TextView extcredits2;
	
	/**
	 * Row 0 is a plain label; rows 1 to 4 are check boxes whose state is read from and written to
	 * config. getItem returns null and getItemId returns 0 for every row.
	 */
	public class MoreRoundListViewAdapter02 extends BaseAdapter implements
			ListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MoreRoundListViewAdapter02(Context context, String[] title) {
			this.context = context;
			this.title = title;
			this.inflater = LayoutInflater.from(context);

		}

		final String[] title;

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View contextView, ViewGroup parent) {
			if (position == 1 || position == 2||position == 3||position == 4) {
				contextView = inflater.inflate(R.layout.more_round01_listview,null);
				TextView textView = (TextView) contextView.findViewById(R.id.more_round01_textview);
				textView.setText(title[position]);
				CheckBox checkBox = (CheckBox) contextView.findViewById(R.id.type1selected);
				// A stored "0" unchecks the box and "1" checks it; any other value, including a
				// missing key, leaves the layout's default state.
				if (position == 1 && "0".equals(dbservice.getConfigItem("showPic"))) {
					checkBox.setChecked(false);
				} else if (position == 1 && "1".equals(dbservice.getConfigItem("showPic"))) {
					checkBox.setChecked(true);
				} else if (position == 2 && "0".equals(dbservice.getConfigItem("hiddienWIFIMoreData"))) {
					checkBox.setChecked(false);
				} else if (position == 2 && "1".equals(dbservice.getConfigItem("hiddienWIFIMoreData"))) {
					checkBox.setChecked(true);
				} // 消息提醒是否开启
				else if (position == 3 && "0".equals(dbservice.getConfigItem("showmessage"))) {
					checkBox.setChecked(false);
				} else if (position == 3 && "1".equals(dbservice.getConfigItem("showmessage"))) {
					checkBox.setChecked(true);
				} // 消息提醒是否开启   提醒声音
				else if (position == 4 && "0".equals(dbservice.getConfigItem("showmessagesound"))) {
					checkBox.setChecked(false);
				} else if (position == 4 && "1".equals(dbservice.getConfigItem("showmessagesound"))) {
					checkBox.setChecked(true);
				}
				// The listener is attached after the initial setChecked calls, so restoring the
				// saved state does not write it back to config.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						switch (position) {
						case 1:
							if (isChecked) {
								dbservice.addConfigItem("showPic", "1");
							} else {
								dbservice.addConfigItem("showPic", "0");
								// Turning the option off also creates showPicCount with "1", but
								// only if that key does not exist yet; later toggles leave it
								// alone.
								if (dbservice.getConfigItem("showPicCount") == null) {
									dbservice.addConfigItem("showPicCount", "1");
								}
							}
							break;
						case 2:
							if (isChecked) {
								dbservice.addConfigItem("hiddienWIFIMoreData", "1");
							} else {
								dbservice.addConfigItem("hiddienWIFIMoreData", "0");
							}
							break;
						// 消息提醒是否开启
						case 3:
							if (isChecked) {
								dbservice.addConfigItem("showmessage", "1");
							} else {
								dbservice.addConfigItem("showmessage", "0");
								// Same pattern as showPicCount: showmessagecount is created once,
								// with "1", on the first switch-off.
								if (dbservice.getConfigItem("showmessagecount") == null) {
									dbservice.addConfigItem("showmessagecount", "1");
								}
							}
							break;
						// 消息提醒—声音
						case 4:
							if (isChecked) {
								dbservice.addConfigItem("showmessagesound", "1");
							} else {
								dbservice.addConfigItem("showmessagesound", "0");
							}
							break;
						}
					}
				});
			} else {
				contextView = inflater.inflate(R.layout.more_round_listview, null);
				TextView textView = (TextView) contextView.findViewById(R.id.more_textview);
				textView.setText(title[position]);
			}
			if (position == 0) {
				contextView.setBackgroundResource(R.drawable.more_list_corner_round_top);
			} else if (position == title.length - 1) {
				contextView.setBackgroundResource(R.drawable.more_list_corner_round_bottom);
			} else {
				contextView.setBackgroundResource(R.drawable.more_list_corner_shape);
			}

			return contextView;
		}

	}
	
	public void onclickDownloadChannel(View target) {
		// 点击事件统计
		MobclickAgent.onEvent(this, "33infoupload", this.dbservice.getConfigItem("imei"));
		// Only one offline download may run at a time; while the service reports downloading, the
		// request ends with a toast.
		if (OfflineDownService.downloading) {
			Toast.makeText(this, "离线下载正在进行中", Toast.LENGTH_SHORT).show();
			return;
		} else {
			final List<DataTypeDto> offChanelList = dbservice.queryOffdownloadChannels();
			if (offChanelList.size() > 0) {

				// 如果现在的网络不是WIFI状态，则提示用户在WIFI网络下操作
				if (NetUtil.checkNet(this) && !NetUtil.isWIFI(this)) {
					AlertDialog.Builder msgBox = new AlertDialog.Builder(this);

					msgBox.setMessage("建议在WIFI网路下使用离线下载功能");
					msgBox.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 加入离线下载队列
							OfflineDownService.activityContext = ConfigActivity.this;
							Intent intent_startService = new Intent(ConfigActivity.this, OfflineDownService.class);
							intent_startService.putExtra("channelList", (Serializable) offChanelList);
							startService(intent_startService);

							// 记录离线下载时间,更新成最新时间
							AppConfig.setConfigration(ConfigActivity.this, "lastOffdownloadTime", (new Date()).getTime());
							dialog.cancel();
						}
					});
					msgBox.setNegativeButton("取消", null);
					msgBox.show();

				} else {
					OfflineDownService.activityContext = ConfigActivity.this;
					Intent intent_startService = new Intent(ConfigActivity.this, OfflineDownService.class);
					intent_startService.putExtra("channelList", (Serializable) offChanelList);
					startService(intent_startService);
					// 记录离线下载时间,更新成最新时间
					AppConfig.setConfigration(ConfigActivity.this, "lastOffdownloadTime", (new Date()).getTime());
				}
			} else {
				AlertDialog.Builder msgBox = new AlertDialog.Builder(this);

				msgBox.setMessage("请先设置离线下载频道");
				msgBox.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<DataTypeDto> selectMapList = dbservice
								.selectMapItem();
						// Offline channels cannot be set before the user has chosen at least one
						// item through selectMapItem, so an empty or null result shows a toast
						// instead of opening the channel screen.
						if (null != selectMapList && selectMapList.size() >= 1) {
							dialog.cancel();
							// 直接跳转到离线下载频道页面
							Intent intent = new Intent(ConfigActivity.this,
									OffDownloadActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(ConfigActivity.this, "请您先去选择自己感兴趣的资讯后，再来离线下载吧", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
				});
				msgBox.setNegativeButton("取消", null);
				msgBox.show();
			}
		
		}
	}

	/**
	 * 获取积分的部分
	 */
	public void sendCredits(final int type) {
		// Type 0 sends a sign-in action and type 1 a Weibo-authorization action, each with the uid
		// and device MAC; other types and a missing uid send nothing. The result is posted to
		// sendCreditsHandler so the UI work runs on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (dbservice.getConfigItem("uid") != null ) {
					if (type == 0) {// 签到
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("action","signin");
						dataMap.put("uid",dbservice.getConfigItem("uid"));
						dataMap.put("mac",MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
						CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
						Message msg = new Message();
						msg.obj = dto;
						sendCreditsHandler.sendMessage(msg);
					}

					if (type == 1) {// 授权新浪微博
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("action","authweibo");
						dataMap.put("uid",dbservice.getConfigItem("uid"));
						dataMap.put("mac",MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
						CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
						Message msg = sendCreditsHandler.obtainMessage();
						msg.obj = dto;
						sendCreditsHandler.sendMessage(msg);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}
		}.execute((Void) null);
	}

	Handler sendCreditsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto) msg.obj;
			// The award counts only when the response exists, has error id 1 and reports
			// updatecredit. Each nonzero increment is added to the cached total; for example, a
			// stored "120" plus a received "5" saves "125". If the stored value is missing or not
			// a number, the total is left unchanged.
			if (dto != null && dto.getErrorid() == 1 && dto.isUpdatecredit()) {
				// 成功 更新数据库 弹提示
				String infoDesc = dto.getRulename() + "成功";
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc += "  津币增加   +" + dto.getExtcredits2();
					// 更新数据库
					String extcredits2 = dbservice.getConfigItem("extcredits2");
					try {
						int i1 = Integer.parseInt(extcredits2);
						int i2 = Integer.parseInt(dto.getExtcredits2());
						dbservice.addConfigItem("extcredits2",(i1 + i2) + "");
					} catch (Exception e) {

					}
				}
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc += "  成长增加   +" + dto.getExtcredits4();
					// 更新数据库
					String extcredits4 = dbservice.getConfigItem("extcredits4");
					try {
						int i1 = Integer.parseInt(extcredits4);
						int i2 = Integer.parseInt(dto.getExtcredits4());
						dbservice.addConfigItem("extcredits4",(i1 + i2) + "");
					} catch (Exception e) {

					}
				}

				// A new adapter makes the header re-read the cached totals just written to config.
				MoreRoundListViewAdapter01 adapter01 = new MoreRoundListViewAdapter01(
						ConfigActivity.this, title1);
				listview01.setAdapter(adapter01);
				
				//弹出Toast
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.credit_toast, null);
				Toast toast = new Toast(getApplicationContext());  
				toast.setView(view);  
				TextView tv  = (TextView)view.findViewById(R.id.TextViewInfo);  
				tv.setText(infoDesc);  
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();  
			}

		}
	};
	private final Handler loadSign = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The list is rebuilt only for a real user name; null, empty and the literal text
			// "null" all leave listview01 as it is.
			if (null != userName && !userName.equals("")
					&& !userName.equals("null")) {
				MoreRoundListViewAdapter01 adapter01 = new MoreRoundListViewAdapter01(
						ConfigActivity.this, title1);
				listview01.setAdapter(adapter01);
			}

		}
	};
	
	/**
	 * 清除图片缓存
	 */
	private final Handler ClearPicCache = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != mProgressDialog && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// Both file caches are cleared on a worker thread, and the completion toast is sent
			// through ShowMessageHandler so it appears on the main thread.
			new Thread() {

				@Override
				public void run() {
					
					FileCache filecache = new FileCache(ConfigActivity.this);
					FileLocationCache locationfilecache = new FileLocationCache(ConfigActivity.this);
					
					filecache.clearCache();
					locationfilecache.clearCache();
					
					ShowMessageHandler.sendEmptyMessage(0);
					
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}.start();
		}
	};
	
	/**
	 * 显示缓存已清除的提示
	 */
	private final Handler ShowMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "缓存已经全部清除", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 授权新浪微博处理
	 */
	Handler sendauthweiboHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message triggers the Weibo-authorization credit request; logout removes pending
			// what == 0 messages so no award fires afterwards.
			sendCredits(1);
		};
	};

	/**
	 * 新浪微博授权
	 * 
	 */
	public void weiBoAuthorize() {
		// 微博授权
		Weibo weibo = Weibo.getInstance();
		// Consumer keys and the redirect URL must be set on the shared Weibo instance before
		// authorize; the result arrives in AuthDialogListener.
		weibo.setupConsumerConfig(CommonParam.weiboSource,CommonParam.weiboToken);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(this, new AuthDialogListener());
	}
	
	/**
	 * 退出登录页
	 */
	private void logout() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定退出登录吗？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Removes every login, credit and avatar key, so the next
								// updateCreditLoad finds no uid and shows the logged-out header.
								// The pending Weibo award is cancelled, dbservice and uid are
								// cleared, and the activity finishes before MainTabActivity opens
								// with selectTab "4".
								dbservice.removeConfigItem("username");
								dbservice.removeConfigItem("password");
								dbservice.removeConfigItem("uid");
								dbservice.removeConfigItem("email");
								dbservice.removeConfigItem("signButtontime");
								dbservice.removeConfigItem("extcreditlimit");
								dbservice.removeConfigItem("extcredits2");
								dbservice.removeConfigItem("extcredits4");
								dbservice.removeConfigItem("groupicon");
								dbservice.removeConfigItem("sign");
								dbservice.removeConfigItem("avatar");
								dbservice.removeConfigItem("last_lottery_date");
								sendauthweiboHandler.removeMessages(0);
								dbservice = null;
								uid = null;
								finish();
								Intent it = new Intent(ConfigActivity.this,MainTabActivity.class);
								it.putExtra("selectTab", "4");
								startActivity(it);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// Any exception from show() is ignored, so in that case logout does nothing visible.
		try {
			builder.show();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Logs the login event with the device IMEI and opens LoginActivity, tagged with this screen
	 * as its type; the onResume refresh picks up the new login on return.
	 */
	public void userlogin(View target) {
		// 统计友盟
		MobclickAgent.onEvent(this, "30walletlogin", NetUtil.getIMEI(this));
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", "ConfigActivity");
		startActivity(intent);
	}

	/**
	 * Only onComplete acts: it stores the token and expiry in config and installs them as the
	 * Weibo SDK's shared access token. Errors, cancellation and Weibo exceptions are ignored.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);

			AccessToken accessToken = new AccessToken(token,
					CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			// The credit request for authorization runs 1500 ms later through
			// sendauthweiboHandler, and logout can still cancel it within that window.
			sendauthweiboHandler.sendEmptyMessageDelayed(0, 1500);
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
	

}
