/*
 * Lists reward titles for one fixed section, with a panel for the signed-in user's credits and a
 * once-a-day sign-in button. onCreate posts to firstDataLoad, which fetches the title list and
 * credit info on a background task, stores the credit fields through DBService, then binds
 * WalletListAdapter and fills the user panel. onResume posts to updateCreditLoad to refresh
 * credits; the shared isstart flag makes it skip its fetch while the first load runs. Tapping a
 * row caches the article content if absent and opens ContentGalleryActivity. Sign-in goes through
 * sendCredits, whose reply sendCreditsHandler turns into a toast and added totals.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.service.Task;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletListActivity extends Activity implements IBaseActivity {
	private ListView listView = null;
	/**
	 * Raw list of TitleListDto filled by firstDataLoad; the adapter keeps this same reference, and
	 * it is handed whole to the gallery on a row tap.
	 */
	public List dataList = new ArrayList();
	private DBService dbservice = null;
	private AlertDialog alert;
	private String _publicName;
	private ImageDownloadLocation imageDownloader = null;
	private boolean isHiddenPic = false;
	/**
	 * Used as typeid for both the list and content requests, and as the section key when looking
	 * up cached content.
	 */
	private String sectionid = "689";
	/**
	 * Written on background threads by both loaders and read later on the UI thread in their
	 * onPostExecute methods.
	 */
	private CreditsDto creditsDto = null;
	private Button walletsingin = null;
	private Button walletjinbi = null;
	private TextView extcredits2;
	/**
	 * Set to the id of the last loaded title, as a string, after the first load succeeds.
	 */
	private String lastnum = "";
	private WalletListAdapter Viewadapter = null;
	private Dialog mProgressDialog;
	/**
	 * True from the moment firstDataLoad starts until its onPostExecute; while set,
	 * updateCreditLoad neither fetches nor stores credits.
	 */
	private boolean isstart = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.walletlist);
		// Registering here lets the exit dialog in onBackPressed finish this activity along with
		// the rest.
		MainService.addActivity(this);
		init();
		// Creates mProgressDialog before any load can try to show it.
		initPopupWindow();
		imageDownloader = new ImageDownloadLocation(WalletListActivity.this);
		// sendEmptyMessageAtTime takes an absolute SystemClock.uptimeMillis value; 1000 lies in
		// the past once the device has been up a second, so the load runs on the next loop turn
		// rather than after a pause.
		this.firstDataLoad.sendEmptyMessageAtTime(0, 1000);
	}

	// 初始化界面控件和事件
	public void init() {
		dbservice = new DBService(this);
		// 是否隐藏图片
		this.isHiddenPic = NetUtil.isHiddenPic(this, this.dbservice);
		Intent it = getIntent();
		_publicName = it.getStringExtra("publicName");
		TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
		if (_publicName != null) {
			titleView.setText(_publicName);
		}

		findViewById(R.id.back).setVisibility(View.GONE);
		walletsingin = (Button) findViewById(R.id.walletsingin);
		walletjinbi = (Button) findViewById(R.id.walletjinbi);
		findViewById(R.id.walletsingin).setVisibility(View.VISIBLE);
		findViewById(R.id.walletjinbi).setVisibility(View.VISIBLE);
		DataFormatUtil.getInstance();
		// Formatted with the same DataFormatUtil.getDate that sendCredits uses to store
		// signButtontime, so the two strings compare equal on the day of a successful sign-in.
		final String nowdate = DataFormatUtil.getDate(new Date());
		// Read once per creation, so a sign-in finished elsewhere is only reflected when the
		// activity is built again.
		final String buttonclickTime = this.dbservice.getConfigItem("signButtontime");
		walletsingin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is checked at click time, not at init time.
				String userName = dbservice.getConfigItem("username");
				MobclickAgent.onEvent(WalletListActivity.this, "30qiandao", NetUtil.getIMEI(WalletListActivity.this));
				// Disabling here blocks repeat taps until sendCredits either marks the button
				// finished or makes it clickable again.
				if (userName != null && !userName.equals("")) {
					// 每天第一次签到才去访问服务
					walletsingin.setClickable(false);
					// Type 0 selects the daily sign-in request in sendCredits.
					WalletListActivity.this.sendCredits(0);
					MobclickAgent.onEvent(WalletListActivity.this, "30sign", userName);
				} else {
					// 如果未登录，则跳转到登录界面
					Intent intent = new Intent(WalletListActivity.this, LoginActivity.class);
					intent.putExtra("type", "WalletListActivity");
					startActivity(intent);
					WalletListActivity.this.finish();
				}
			}
		});
		// signButtontime holds the date of the last sign-in. When it matches today, the button
		// starts disabled (after the listener, which would make it clickable again).
		if (buttonclickTime != null && buttonclickTime.equalsIgnoreCase(nowdate)) {
			walletsingin.setBackgroundResource(R.drawable.wallet_singin_finish);
			walletsingin.setClickable(false);
		}

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new WalletListActivity.WalletItemClickListener());
	}

	public void refresh(Object... param) {
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// 如果进度不可用，这可能会抛出
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (final IllegalStateException iException) {
		} catch (final NullPointerException iException) {
		}
		// Queued on every resume, including the first one after onCreate; because its time (2000)
		// is later than firstDataLoad's (1000), firstDataLoad is handled first and sets isstart,
		// so this refresh skips its network call.
		this.updateCreditLoad.sendEmptyMessageAtTime(0, 2000);
	}

	protected void onPause() {
		super.onPause();
		try {
			// 如果进度不可用，这可能会抛出
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (final IllegalStateException iException) {
		} catch (final NullPointerException iException) {
		}
	}

	// 列表项点击事件
	class WalletItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
			// Rows go on unless position equals dataList.size() + 1; with 50 titles, position 51
			// is dropped and positions 0 to 50 pass.
			if (position - 1 != dataList.size()) {
				WalletListActivity.this.onItemClickByTitleView(arg0, view, position, arg3);
			}
		}
	}

	// 点击标题列表事件
	private void onItemClickByTitleView(AdapterView<?> arg0, View view, final int position, long arg3) {
		// getView tags each row's itemContent view with its TitleListDto, so a view without it
		// does nothing here.
		TextView tvItemDesc = ((TextView) view.findViewById(R.id.itemContent));
		if (tvItemDesc != null) {
			try {
				// 如果进度不可用，这可能会抛出
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} catch (final WindowManager.BadTokenException e) {
				// 如果进度不可用，这可能会抛出
			} catch (final IllegalStateException iException) {
			}
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The tag set in getView carries the tapped title.
					TitleListDto dto = (TitleListDto) tvItemDesc
							.getTag();
					// With no tag there is nothing to open, so only the progress dialog is closed.
					if (dto == null) {
						try {
							// 如果进度不可用，这可能会抛出
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						} catch (final IllegalStateException iException) {
						} catch (final NullPointerException iException) {
						}
					} else {
						// Content is fetched from the server only when no row exists for this
						// section and article id; a successful fetch is stored so a later
						// selectContext for the same ids finds it.
						ContentDto dbcontentDto = dbservice.selectContext(sectionid, String.valueOf(dto.getId()));
						if (dbcontentDto == null) {
							Map param = new HashMap();
							param.put("typeid", sectionid);
							param.put("articleId", String.valueOf(dto.getId()));
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("version", dbservice.getConfigItem("version"));
							param.put("client", dbservice.getConfigItem("client"));
							param.put("action", "content");
							Task task = new Task(Task.CONTENT, param);
							// 获取文章详细数据
							ContentDto contentdto = DataService.getContentData(task);
							// A null result is not stored, yet the gallery below is still started.
							if (contentdto != null) {
								dbservice.insertContent(contentdto);
							}
						}
						Intent it = new Intent(WalletListActivity.this, ContentGalleryActivity.class);
						it.putExtra("sectionid", sectionid);
						// The full list goes with the intent, cast to Serializable, alongside the
						// tapped id.
						it.putExtra("dataList", (Serializable) dataList);
						it.putExtra("id", String.valueOf(dto.getId()));
						it.putExtra("publicName", "兑奖");
						// The tapped adapter position reaches the gallery through this static
						// field rather than an intent extra, so it must be set before
						// startActivity.
						ContentGalleryActivity.listRowPos = position;
						WalletListActivity.this.startActivity(it);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void negotiateResult) {
					// Runs on the UI thread after the background work, so the dialog is closed
					// even when the tag was missing.
					try {
						// 如果进度不可用，这可能会抛出
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch (final IllegalStateException iException) {
					} catch (final NullPointerException iException) {
					}
				}
			}.execute((Void) null);
		}
	}

	Handler updateCreditLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The uid passed in is read from config on the UI thread at execute time; a null uid
			// means no user is signed in.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(final String... args) {
					String _uid = args[0];
					if (_uid != null && !isstart) {

						Map dataMap = new HashMap();
						dataMap.put("uid", _uid);
						// 从服务器获取信息
						creditsDto = ForumService.getInstance().getCreditsInfo(dataMap);
					}
					// Returning the uid tells onPostExecute whether a user is signed in, whether
					// or not a fetch happened.
					return _uid;
				}

				@Override
				protected void onPostExecute(final String result) {
					if (result != null && !isstart) {
						// 服务器有结果，保存积分信息
						if (creditsDto != null && creditsDto.getGroupicon() != null && creditsDto.getGroupname() != null) {
							dbservice.addConfigItem("extcreditlimit", creditsDto.getExtcreditlimit());
							dbservice.addConfigItem("extcredits2", creditsDto.getExtcredits2());
							dbservice.addConfigItem("extcredits4", creditsDto.getExtcredits4());
							dbservice.addConfigItem("groupicon", creditsDto.getGroupicon());
						}
					}
					// The panel is filled for any signed-in user; when the fetch was skipped
					// because isstart was set, creditsDto still holds whatever firstDataLoad last
					// stored there.
					if (result != null) {
						try {
							(findViewById(R.id.linearLayout1)).setVisibility(View.GONE);
							LinearLayout linearLayout2 = (LinearLayout) (findViewById(R.id.linearLayout2));
							linearLayout2.setVisibility(View.VISIBLE);
							TextView username = (TextView) linearLayout2.findViewById(R.id.more_tv_username);
							ImageView usergroup = (ImageView) linearLayout2.findViewById(R.id.usergroup);
							extcredits2 = (TextView) linearLayout2.findViewById(R.id.extcredits2);
							ImageView useravatar = (ImageView) linearLayout2.findViewById(R.id.more_image_useravatars);
							username.setText(dbservice.getConfigItem("username"));
							extcredits2.setText(creditsDto.getExtcredits2());
							String pic = dbservice.getConfigItem("avatar");
							setBitmap(pic, useravatar);
							imageDownloader.download(creditsDto.getGroupicon(), usergroup);
						} catch (Exception ex) {

						}
					}
					// The bottom line is shown whether or not a user is signed in.
					findViewById(R.id.bottomline).setVisibility(View.VISIBLE);
				}
			}.execute(dbservice.getConfigItem("uid"));
		}
	};

	Handler firstDataLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 如果进度不可用，这可能会抛出
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} catch (final WindowManager.BadTokenException e) {
				// 如果进度不可用，这可能会抛出
			} catch (final IllegalStateException iException) {
			}
			// Set on the UI thread before the task starts, so an updateCreditLoad task launched
			// meanwhile sees it and skips its fetch.
			isstart = true;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Map dataMap = new HashMap();
					Map param2 = new HashMap();
					param2.put("action", "list");
					param2.put("typeid", sectionid);
					// Requests at most 50 titles in one page.
					param2.put("limit", "50");
					param2.put("imei", dbservice.getConfigItem("imei"));
					param2.put("version", dbservice.getConfigItem("version"));
					param2.put("client", dbservice.getConfigItem("client"));
					param2.put("position", "location");
					Task task = new Task(Task.SIMPLE_TITLE_LIST, param2);
					// 获取目录文章标题列表
					dataList = DataService.getTitleList(task);
					String uid = dbservice.getConfigItem("uid");
					if (uid != null) {
						dataMap.put("uid", dbservice.getConfigItem("uid"));
						// 从服务器获取信息
						creditsDto = ForumService.getInstance().getCreditsInfo(dataMap);
						// Same rule as in updateCreditLoad: stores only when both group icon and
						// group name came back.
						if (!(creditsDto.getGroupicon() == null || creditsDto.getGroupname() == null)) {
							dbservice.addConfigItem("extcreditlimit", creditsDto.getExtcreditlimit());
							dbservice.addConfigItem("extcredits2", creditsDto.getExtcredits2());
							dbservice.addConfigItem("extcredits4", creditsDto.getExtcredits4());
							dbservice.addConfigItem("groupicon", creditsDto.getGroupicon());
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void negotiateResult) {
					// Cleared first so later resumes can refresh credits again.
					isstart = false;
					if (dataList != null && dataList.size() != 0) {
						if (dataList != null && dataList.size() > 0) {
							// If the last title's id is 1234, lastnum becomes "1234".
							lastnum = String.valueOf(((TitleListDto) dataList.get(dataList.size() - 1)).getId());
						}
						// The adapter wraps dataList itself, so addMoreData also grows dataList.
						Viewadapter = new WalletListAdapter(getApplicationContext(), dataList);
						listView.setAdapter(Viewadapter);
						String uid = dbservice.getConfigItem("uid");
						// A stored uid decides between the user panel (linearLayout2) and the
						// login panel (linearLayout1).
						if (uid != null) {
							try {
								(findViewById(R.id.linearLayout1)).setVisibility(View.GONE);
								LinearLayout linearLayout2 = (LinearLayout) (findViewById(R.id.linearLayout2));
								linearLayout2.setVisibility(View.VISIBLE);
								TextView username = (TextView) linearLayout2.findViewById(R.id.more_tv_username);
								ImageView usergroup = (ImageView) linearLayout2.findViewById(R.id.usergroup);
								extcredits2 = (TextView) linearLayout2.findViewById(R.id.extcredits2);
								ImageView useravatar = (ImageView) linearLayout2.findViewById(R.id.more_image_useravatars);
								username.setText(dbservice.getConfigItem("username"));
								extcredits2.setText(creditsDto.getExtcredits2());
								String pic = dbservice.getConfigItem("avatar");
								setBitmap(pic, useravatar);
								imageDownloader.download(creditsDto.getGroupicon(), usergroup);
							} catch (Exception ex) {

							}
						} else {
							(findViewById(R.id.linearLayout1)).setVisibility(View.VISIBLE);
							(findViewById(R.id.linearLayout2)).setVisibility(View.GONE);
						}
						findViewById(R.id.bottomline).setVisibility(View.VISIBLE);
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} else {
						// A null or empty list is reported as a timeout toast and no adapter is
						// bound.
						showInfoHandler.sendEmptyMessage(0);
						try {
							// 如果进度不可用，这可能会抛出
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						} catch (final IllegalStateException iException) {
						} catch (final NullPointerException iException) {
						}
					}
				}
			}.execute((Void) null);
		}
	};

	Handler sendCreditsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The CreditsDto posted from sendCredits' background task; this handler runs on the
			// main thread, where the views can be changed.
			CreditsDto dto = (CreditsDto) msg.obj;
			// 如果成功，直接显示友情提示
			if ((dto.getErrorid() == 1) && dto.isUpdatecredit()) {
				String infoDesc = dto.getRulename() + "成功";
				// With extcredits2 "5" in the reply and "120" stored, the stored value and the
				// panel become "125" and the toast adds "+5".
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc += "  津币增加   +" + dto.getExtcredits2();
					// 增加成功后,更新个人信息中的津币数
					String data = dbservice.getConfigItem("extcredits2");
					try {
						// If the stored value cannot be parsed, the stored total and the panel
						// stay as they were, but the toast still reports the gain.
						int number = Integer.parseInt(data);
						int number2 = Integer.parseInt(dto.getExtcredits2());
						dbservice.addConfigItem("extcredits2",
								String.valueOf((number + number2)));
						extcredits2.setText(String.valueOf((number + number2)));
					} catch (Exception ex) {

					}
				}
				// extcredits4 is added to its stored total the same way but is not shown in the
				// panel.
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc += "  成长增加   +" + dto.getExtcredits4();
					String extcredits4 = dbservice.getConfigItem("extcredits4");
					try {
						int number = Integer.parseInt(extcredits4);
						int number2 = Integer.parseInt(dto.getExtcredits4());
						dbservice.addConfigItem("extcredits4",
								String.valueOf((number + number2)));
					} catch (Exception ex) {
					}
				}
				// 获取自定义布局credit_toast的视图
				View toastRoot = getLayoutInflater().inflate(
						R.layout.credit_toast, null);
				// 创建Toast对象
				Toast toast = new Toast(getApplicationContext());
				// 设置Toast要显示的view对象
				toast.setView(toastRoot);
				// 通过toast的视图获取TextView控件
				TextView tv = (TextView) toastRoot
						.findViewById(R.id.TextViewInfo);
				// 设置内容
				tv.setText(infoDesc);
				// 设置位置
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				// 显示toast
				toast.show();
			}
		}
	};

	// 请求超时提示
	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 0 shows the timeout toast; firstDataLoad sends exactly that.
			if (msg.what == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请求超时 网络不给力哦", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it asks for confirmation first.
		alert = new AlertDialog.Builder(WalletListActivity.this)
				.setTitle("您是否要退出?").setIcon(R.drawable.icon)
				.setMessage("您确定要退出,不再看看了吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Finishes every activity registered through MainService.addActivity, this
						// one included, then stops the offline download service.
						for (int i = 0; i < MainService.allActivity.size(); i++) {
							MainService.allActivity.get(i).finish();
						}
						// 停止服务
						OfflineDownService.stopService(WalletListActivity.this);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	public void walletjinbi(View v) {
		Intent intent = new Intent(this, WebBrowserActivity.class);
		// Opens a fixed page in WebBrowserActivity; hiddenmask and hiddenmenu are passed as the
		// string "true", not as booleans.
		intent.putExtra("URL", "http://www.app-portal.example/rule2.php");
		intent.putExtra("publicName", "赚金币");
		intent.putExtra("hiddenmask", "true");
		intent.putExtra("hiddenmenu", "true");
		startActivity(intent);
		MobclickAgent.onEvent(WalletListActivity.this, "30zhuanjinbi", NetUtil.getIMEI(this));
	}

	public void userlogin(View v) {
		// Like the sign-in button when logged out, this opens LoginActivity tagged with this
		// activity's name under type, and finishes this activity.
		MobclickAgent.onEvent(WalletListActivity.this, "30walletlogin", NetUtil.getIMEI(this));
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", "WalletListActivity");
		startActivity(intent);
		finish();
	}

	// 异步获取图片
	private void setBitmap(String url, final ImageView image) {

		// The loader returns a cached drawable at once, or null and calls imageLoaded later; both
		// paths round the corners with radius 8 and cast to BitmapDrawable.
		AsyncImageLoader loder = new AsyncImageLoader();

		// 如果缓存过就会直接返回图片
		Drawable cacheImage = loder.loadDrawable(url, image, new AsyncImageLoader.ImageCallback() {
			// 如果第一次加载url时下面方法会执行
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				// Closing the progress dialog here as well covers the case where the avatar
				// arrives last.
				if (imageView != null && imageDrawable != null) {
					imageDrawable = ImageUtil.toRoundCorner((BitmapDrawable) imageDrawable, 8);
					imageView.setImageDrawable(imageDrawable);
					try {
						// 如果进度不可用，这可能会抛出
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch (final IllegalStateException iException) {
					} catch (final NullPointerException iException) {
					}
				}

			}
		}, this, "0");
		if (cacheImage != null) {
			cacheImage = ImageUtil.toRoundCorner((BitmapDrawable) cacheImage, 8);
			// 设置缓冲的图片
			image.setImageDrawable(cacheImage);
		}

	}

	public void sendCredits(final int type) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(final Void... args) {
				// Stays false unless a type 0 sign-in gets a non-null reply with errorid 1;
				// without a uid nothing is sent and the result is false.
				boolean signed = false;
				if (dbservice.getConfigItem("uid") != null) {
					int singinState = 0;
					if (type == 0) {
						// The credits request is sent only when this call returns 1.
						singinState = ForumService.getInstance().sendSignin();
						if (singinState == 1) {
							Map dataMap = new HashMap();
							dataMap.put("action", "signin");
							dataMap.put("uid", dbservice.getConfigItem("uid"));
							// 每次访问都带mac地址
							dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
							CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
							signed = dto != null && dto.getErrorid() == 1;
							Message msg = new Message();
							msg.obj = dto;
							// Posted to sendCreditsHandler so the toast and panel update run on
							// the main thread.
							sendCreditsHandler.sendMessage(msg);
						}
					}
					// Type 1 posts its reply for the toast too, but never sets signed, so it never
					// marks the sign-in button.
					if (type == 1) {
						Map dataMap = new HashMap();
						dataMap.put("action", "authweibo");
						dataMap.put("uid", dbservice.getConfigItem("uid"));
						// 每次访问都带mac地址
						dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
						CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
						Message msg = new Message();
						msg.obj = dto;
						sendCreditsHandler.sendMessage(msg);
					}
				}
				return signed;
			}

			@Override
			protected void onPostExecute(final Boolean signed) {
				// Only sign-in calls touch the button: success shows the finished image and stores
				// today's date, which init compares next time; failure makes it clickable again.
				if (type == 0) {
					if (signed) {
						walletsingin.setBackgroundResource(R.drawable.wallet_singin_finish);
						dbservice.addConfigItem("signButtontime", DataFormatUtil.getDate(new Date()));
					} else {
						walletsingin.setClickable(true);
					}
				}
			}
		}.execute((Void) null);
	}

	// 初始化进度对话框
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so back closes the dialog while a load is still running.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Finds each child view once, on its first getter call, and keeps it for reuse; the fields
	 * stay null until then.
	 */
	public class ViewHolder {
		public ImageView imageView;
		public TextView itemContent;
		public TextView itemName;
		public TextView itemPic;
		public TextView itemjinbi;
		private View baseView;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getItemJinBi() {
			if (itemjinbi == null) {
				itemjinbi = (TextView) baseView.findViewById(R.id.itemjinbi);
			}
			return itemjinbi;
		}

		public TextView getItemContent() {
			if (itemContent == null) {
				itemContent = (TextView) baseView.findViewById(R.id.itemContent);
			}
			return itemContent;
		}

		public TextView getItemPic() {
			if (itemPic == null) {
				itemPic = (TextView) baseView.findViewById(R.id.itemPic);
			}
			return itemPic;
		}

		public TextView getItemName() {
			if (itemName == null) {
				itemName = (TextView) baseView.findViewById(R.id.itemName);
			}
			return itemName;
		}

		public ImageView getItemPortrait() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.imageView);
			}
			return imageView;
		}
	}

	// listview增加分页功能实现
	public class WalletListAdapter extends BaseAdapter {
		/**
		 * Falls back to an empty list when the constructor gets null.
		 */
		private List<TitleListDto> alls = new ArrayList<TitleListDto>();
		private Context context;
		private LayoutInflater inflater;
		private TitleListDto titleListDto = new TitleListDto();

		public WalletListAdapter(Context con, List<TitleListDto> list) {
			if (list != null) {
				alls = list;
			}
			context = con;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// One extra row past the titles: with 50 titles the count is 51 and position 50 is the
			// hidden footer.
			return alls.size() + 1;
		}

		/**
		 * Appends to the shared list, which is the activity's dataList as well, then redraws.
		 */
		public void addMoreData(List<TitleListDto> moreStatus) {
			alls.addAll(moreStatus);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the title id only for positions 1 to count - 2; with count 51, positions 0
			// and 50 both give -1.
			if (position > 0 && position < (this.getCount() - 1)) {
				return alls.get(position).getId();
			} else {
				return -1;
			}
		}

		@Override
		public long getItemId(int position) {
			// 最后一行特殊处理
			if (position > 0 && position < (this.getCount() - 1)) {
				return alls.get(position).getId();
			} else {
				return -1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			// 是否显示图片
			boolean showPic;
			// The footer branch is taken only for the last position when more than one row exists;
			// the footer is inflated anew each time and kept hidden.
			if (position == getCount() - 1 && !(getCount() == 1)) {// 如果是最后一行，并且总数不为1
				itemView = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
				TextView showName = (TextView) itemView.findViewById(R.id.textView);
				itemView.setVisibility(View.GONE);
			} else {
				titleListDto = alls.get(position);
				// A recycled view is reused only if it holds vw_ItemPortrait1, so a footer view
				// never comes back as a title row; its portrait is reset to the placeholder so the
				// previous row's image does not linger.
				if (convertView != null && convertView.findViewById(R.id.vw_ItemPortrait1) != null) {
					itemView = convertView;
					ViewHolder vh1 = (ViewHolder) itemView.getTag();
					vh1.getItemPortrait().setImageResource(R.drawable.imagebackground);
				} else {
					itemView = inflater.inflate(R.layout.wallet_item, null);
					ViewHolder vh = new ViewHolder(itemView);
					itemView.setTag(vh);
				}

				ViewHolder viewCache = (ViewHolder) itemView.getTag();

				ImageView imageView = viewCache.getItemPortrait();

				TextView itemName = viewCache.getItemName();
				TextView itemPic = viewCache.getItemPic();
				TextView itemContent = viewCache.getItemContent();
				TextView itemjinbi = viewCache.getItemJinBi();
				String tvIemPicUrl = titleListDto.getPic();
				// A picture counts as present only if the URL is non-null, not blank and not the
				// text "null".
				if (tvIemPicUrl != null && !tvIemPicUrl.trim().equals("null") && !tvIemPicUrl.trim().equals("")) {
					showPic = true;
				} else {
					showPic = false;
				}
				if (showPic) {
					// Extensions are matched anywhere in the lowercased URL, so ".../a.JPG?x=1"
					// matches; on no match, the image view's visibility is left as it was.
					if (tvIemPicUrl.toLowerCase().indexOf(".jpg") != -1 || tvIemPicUrl.toLowerCase().indexOf(".jpeg") != -1
									|| tvIemPicUrl.toLowerCase().indexOf(".gif") != -1
									|| tvIemPicUrl.toLowerCase().indexOf(".png") != -1
							|| tvIemPicUrl.toLowerCase().indexOf(".pic") != -1) {
						imageView.setVisibility(View.VISIBLE);
						// 异步加载图片
						if (!isHiddenPic) {
							imageDownloader.download(titleListDto.getPic(), imageView);
						}
					}
				}
				String description = titleListDto.getDescription();
				// Splits on the full-width comma; exactly three parts fill the three detail
				// fields, so "a，b，c" gives itemjinbi "a", itemPic "b", itemContent "c", and any
				// other count hides all three and shows only the title.
				String[] strarray = description.split("，");
				if (strarray.length == 3) {
					itemName.setText(titleListDto.getTitle());
					itemjinbi.setText(strarray[0]);
					itemPic.setText(strarray[1]);
					itemContent.setText(strarray[2]);
					itemjinbi.setVisibility(View.VISIBLE);
					itemPic.setVisibility(View.VISIBLE);
					itemContent.setVisibility(View.VISIBLE);
				} else {
					itemName.setText(titleListDto.getTitle());
					itemjinbi.setVisibility(View.GONE);
					itemPic.setVisibility(View.GONE);
					itemContent.setVisibility(View.GONE);
				}
				// Tagged even when hidden, because the row click handler reads the title from this
				// tag.
				itemContent.setTag(titleListDto);
			}
			return itemView;
		}
	}
}
