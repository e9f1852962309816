/*
 * Shows one Weibo user's profile header (name, gender, location, description, counts, avatar)
 * above a scrolling list of that user's statuses, and lets the viewer follow or unfollow that
 * user. onCreate reads the "user" and "userweibo" Intent extras, fills the header, wires listeners
 * and the progress dialog, then queues a message so loadData builds one inflated row per status.
 * Reaching the bottom of the LazyScrollView fetches the next page on a background thread, and
 * addDataWeibo appends those rows and grows weiboList. The requesting flag is shared by the footer
 * touch listener, onBottom and the fetch task, and keeps page loads from overlapping. Tapping a
 * row or picture opens a detail or image screen while the dialog shows.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.weibo.Status;
import com.sellalio.dto.weibo.User;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.NetUtil;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.util.WeiBoUtil;
import com.sellalio.view.LazyScrollView.OnScrollListener;

import java.util.List;

public class WeiBoUserInfoActivity extends Activity implements IBaseActivity {

	/**
	 * Page number of the user's timeline. The first page arrives through the Intent, and page++
	 * runs before each fetch, so the first fetch asks for page 2, the next for page 3.
	 */
	private int page = 1;

	private LinearLayout ly_container;
	private LazyScrollView scrollcontent;
	public TextView textmore;
	private String _publicName = "";
	/**
	 * True while a page load runs (set in onBottom and in the fetch task, cleared in its
	 * onPostExecute) or while a footer press holds it; onBottom starts no load while it is true.
	 */
	private boolean requesting = false;
	// True while a footer press holds requesting.
	private boolean footerHeld = false;
	/**
	 * Statuses currently shown. It stays null when the "userweibo" extra is missing; loadData then
	 * draws no rows and onBottom hides the footer. Each fetched page is added to it by
	 * addDataWeibo.
	 */
	public List weiboList = null;
	private LinearLayout items;
	private User user;
	private boolean isfollowing;
	/**
	 * Read from NetUtil with the DBService in onCreate; when true, onBottom fetches nothing and
	 * only sets the footer text to "查看更多".
	 */
	private boolean hiddienWIFIMoreData = true;
	/**
	 * When true, rows use the small avatar URL and show the weiboloading drawable instead of
	 * downloading thumbnails.
	 */
	private boolean hiddenPic = true;
	private DBService dbservice = null;
	private Dialog mProgressDialog; // 加载提示框

	private ImageDownloader imageDownloader;

	/*
	 * 方法名showmessage
	 * 
	 * @param Message
	 * 
	 * @return 加关注成功与取消关注成功的提示
	 * 
	 * @return void
	 */
	Handler showMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String. The follow task posts here from its background thread, and
			// the Handler was built on the main thread, so the Toast is shown there.
			String message = (String) msg.obj;
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/*
	 * 方法名firstLoadWeibo
	 * 
	 * @param Message
	 * 
	 * @return 加载首页微博的更新组建
	 * 
	 * @return void
	 */
	private Handler firstLoadWeibo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs from the message queued at the end of onCreate, so rows are built after
			// onCreate returns.
			loadData();
		}
	};

	/*
	 * 方法名addDataWeibo
	 * 
	 * @param Message
	 * 
	 * @return 追加底部加载的更多微博
	 * 
	 * @return void
	 */
	private Handler addDataWeibo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List list = (List) msg.obj;
			// addData draws only the new page; weiboList grows afterwards, which changes the size
			// test in onBottom. Example: 10 shown plus 7 fetched gives 17, and 17 % 10 != 0, so
			// the next onBottom hides the footer.
			addData(list);
			weiboList.addAll(list);
		}
	};

	OnClickListener itemOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Status bound to the row by loadData or addData.
			final Status mstatus = (Status) v.getTag();
			if (mProgressDialog != null && (!mProgressDialog.isShowing())) {
				mProgressDialog.show(); // 打开-->显示等待框
			}
			// The Intent is built and started in doInBackground; onPostExecute then hides the
			// dialog shown just above.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Intent intent = new Intent(WeiBoUserInfoActivity.this,
							WeiBoMessageInfoActivity.class);
					// Passed as an Intent extra, so Status is Serializable or Parcelable, as
					// putExtra only has those object overloads.
					intent.putExtra("status", mstatus);
					intent.putExtra("publicName", _publicName);
					startActivity(intent);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// 关闭等待框
					if (mProgressDialog != null
							&& (mProgressDialog.isShowing())) {
						mProgressDialog.dismiss();
					}
				}
			}.execute(new Void[] { null });
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.weibouserinfo);
		imageDownloader = new ImageDownloader(getApplicationContext());
		// getExtras() is dereferenced directly, so the launching Intent must carry extras; "user"
		// is also required, since its screen name is read at once.
		List list = (List) this.getIntent().getExtras().get("userweibo");
		if (list != null) {
			weiboList = list;
		}
		user = (User) this.getIntent().getExtras().get("user");
		TextView title = (TextView) this.findViewById(R.id.tvItemTitle);
		title.setText(user.getScreenName());
		textmore = (TextView) this.findViewById(R.id.textmore);
		ly_container = (LinearLayout) this.findViewById(R.id.ly_container);
		items = (LinearLayout) findViewById(R.id.weibodata);
		TextView name = (TextView) this.findViewById(R.id.tweet_profile_name);
		TextView sex = (TextView) this.findViewById(R.id.sex);
		TextView from = (TextView) this.findViewById(R.id.from);
		TextView desc = (TextView) this.findViewById(R.id.tweet_profile_desc);
		TextView guanzhu = (TextView) this.findViewById(R.id.guanzhu);
		TextView fensi = (TextView) this.findViewById(R.id.fensi);
		TextView weibo = (TextView) this.findViewById(R.id.weibo);
		ImageView addguanzhu = (ImageView) this.findViewById(R.id.addguanzhu);
		// Local following state; the click handler below flips it and picks the icon and service
		// call from it.
		isfollowing = user.isFollowing();
		if (isfollowing) {
			addguanzhu.setImageResource(R.drawable.quxiaoguanzhu);
		}
		addguanzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView addguanzhu = (ImageView) WeiBoUserInfoActivity.this
						.findViewById(R.id.addguanzhu);
				// Captures the state before the toggle, so the background task calls the service
				// that matches this tap even if isfollowing flips again before it runs. The icon
				// changes at once, before the request is made.
				final boolean wasFollowing = isfollowing;
				isfollowing = !isfollowing;
				if (!wasFollowing) {
					addguanzhu.setImageResource(R.drawable.quxiaoguanzhu);
				} else {
					addguanzhu.setImageResource(R.drawable.jiaguanzhu);
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The result text reaches the main thread through showMessage, since a
						// Toast cannot be shown from this background thread.
						if (wasFollowing) {
							WeiBoService.removeFriendships(String.valueOf(user
									.getId()), getApplicationContext());
							Message msg = new Message();
							msg.obj = "取消关注成功";
							showMessage.sendMessage(msg);
						} else {
							WeiBoService.addFriendships(String.valueOf(user
									.getId()), getApplicationContext());
							Message msg = new Message();
							msg.obj = "加关注成功";
							showMessage.sendMessage(msg);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}
				}.execute(new Void[] { null });
			}
		});
		ImageView tweet_profile_preview = (ImageView) this
				.findViewById(R.id.tweet_profile_preview);
		name.setText(user.getScreenName());
		sex.setText(user.getGenderStr());
		from.setText(user.getLocation());
		desc.setText(user.getDescription());
		guanzhu.setText(String.valueOf(user.getFriendsCount()));
		fensi.setText(String.valueOf(user.getFollowersCount()));
		weibo.setText(String.valueOf(user.getStatusesCount()));
		// The header avatar always uses WeiBoUtil.getString, whatever hiddenPic says.
		String usericon = WeiBoUtil.getString(user.getProfileImageUrl()
				.toString()).toString();
		dbservice = new DBService(this);
		// Both settings are read here, before the queued loadData runs, so the first rows already
		// see them.
		hiddienWIFIMoreData = NetUtil
				.hiddienWIFIMoreData(this, dbservice);
		hiddenPic = NetUtil.isHiddenPic(this, dbservice);
		imageDownloader.download(usericon, tweet_profile_preview);
		addListener();
		// Builds mProgressDialog; the click handlers check it for null before showing it.
		initPopupWindow();
		Message msg = new Message();
		// Queued rather than called directly, so loadData runs on a later pass of the main looper.
		firstLoadWeibo.sendMessage(msg);
	}

	public void addListener() {
		 // 为底部添加触摸动作
		 ly_container.setOnTouchListener(new OnTouchListener() {
		 public boolean onTouch(View v, MotionEvent event) {
		 // A press on the footer sets requesting, and while it is true onBottom starts no new
		 // load. The press clears it again when it ends.
		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
		 // The same background is set on press and on release.
		 v.setBackgroundResource(R.drawable.drop_bg);
		 // A load is already running: the press is consumed without touching either flag, so
		 // footerHeld stays false and the release will not clear the load's requesting.
		 if (requesting) {
		 return true;
		 } else {
		 requesting = true;
		 footerHeld = true;
		 }
		 }
		 if (event.getAction() == MotionEvent.ACTION_UP
		 || event.getAction() == MotionEvent.ACTION_CANCEL || event
		 .getAction() == MotionEvent.ACTION_OUTSIDE) {
		 v.setBackgroundResource(R.drawable.drop_bg);
		 // Only the press that set requesting clears it, so a release never ends a flag owned by a
		 // running load.
		 if (footerHeld) {
		 footerHeld = false;
		 requesting = false;
		 }
		 }
		 // Returning true for every event keeps the gesture on this view, so its ACTION_UP or
		 // ACTION_CANCEL still arrives after the ACTION_DOWN.
		 return true;
		 }
		 });
		// 监听滚动条到底部时执行相应操作
		scrollcontent = (LazyScrollView) findViewById(R.id.scroll_content);
		scrollcontent.getView();
		scrollcontent.setOnScrollListener(new OnScrollListener() {
			public void onBottom() {
				// 微博条数是10的整数倍时才可能还有更多
				if (weiboList != null && weiboList.size() % 10 == 0) {
					// Example: 20 statuses shown gives 20 % 10 == 0, so a load may start. An empty
					// list also passes, since 0 % 10 == 0.
					if (!requesting) {

						// 是否只在WIFI下刷新更多微博
						if (!hiddienWIFIMoreData) {
							// Set on the main thread before execute, so another onBottom arriving
							// before the task starts sees it and starts nothing.
							requesting = true;
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									requesting = true;
									// Changed on the background thread before the call; with the
									// Intent list as page 1, the first request asks for page 2.
									page++;
									List<com.sellalio.dto.weibo.Status> list = WeiBoService
											.getWeiBoTimeLine(
													getApplicationContext(),
													String.valueOf(user.getId()),
													page);
									// 将消息发给Handler
									Message msg = new Message();
									msg.obj = list;
									// The page goes through addDataWeibo, so its rows are added on
									// the main thread, not here.
									addDataWeibo.sendMessage(msg);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Clears the flag once doInBackground has returned, letting
									// the next onBottom fetch again.
									requesting = false;
								}
							}.execute(new Void[] { null });
							// Set right after execute, while the task is still running.
							textmore.setText("加载中....");
						} else {
							textmore.setText("查看更多");
						}
						// Reached only when no load was running, so the footer is shown whether a
						// fetch started or the WIFI setting blocked it.
						ly_container.setVisibility(View.VISIBLE);
					}
				} else {
					// Footer hidden when weiboList is null or its size is not a multiple of 10.
					ly_container.setVisibility(View.GONE);
				}
			}
			public void onTop() {
			}
			public void onScroll() {
			}
		});
	}

	public void onclickBack(View target) {
        // Delegates to the activity's back handling, which closes the screen as the back key
        // would.
        super.onBackPressed();
    }

	public void guanzhuOnclick(View target) {
	}

	public void showweiboImage(View target) {
		// The tag must be an image URL String. A one-element array is passed, so getImgId yields
		// 0.
		String image = (String) target.getTag();
		if (image != null) {
			String[] images = new String[] { image };
			setImgSrc(image, images);
		}
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void init() {

	}

	/**
	 * Rebuilds every row from weiboList: scrolls to the top, clears the container, then inflates
	 * and fills one row per Status.
	 */
	public void loadData() {
		if (weiboList != null) {
			try {
				// Only the scroll and the clearing are inside the try; an exception there is
				// printed and the rows are still built.
				scrollcontent.smoothScrollTo(0, 0);
				// 刷新时 都先清除控件中的所有内容;
				items.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < weiboList.size(); i++) {
				// Inflated with a null parent, so the row is attached only by the addView call at
				// the end of the loop.
				View statusView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.weiboitemview, null);

				// weiboList is a raw List; each element must be a Status or this cast throws.
				Status mstatus = (Status) weiboList.get(i);

				ViewHolder vHolder = new ViewHolder();

				vHolder.bottomline = (LinearLayout) statusView
						.findViewById(R.id.bottomline);
				vHolder.tvitemName = (TextView) statusView
						.findViewById(R.id.tvItemName);
				vHolder.tvContent = (TextView) statusView
						.findViewById(R.id.tvItemContent);
				vHolder.ivitemPorprait = (ImageView) statusView
						.findViewById(R.id.ivItemPortrait);
				vHolder.tvitemTimeData = (TextView) statusView
						.findViewById(R.id.tvItemDate);
				vHolder.subLayoutView = (LinearLayout) statusView
						.findViewById(R.id.subLayout);
				vHolder.tvitemSubcontent = (TextView) statusView
						.findViewById(R.id.tvItemSubContent);
				vHolder.contentPic = (ImageView) statusView
						.findViewById(R.id.contentPic);
				vHolder.subContenPic = (ImageView) statusView
						.findViewById(R.id.subContentPic);
				vHolder.tvitemFrom = (TextView) statusView
						.findViewById(R.id.weibofrom);
				vHolder.tvitemRepostsView = (TextView) statusView
						.findViewById(R.id.weiboreports);
				vHolder.tvitemCommentsView = (TextView) statusView
						.findViewById(R.id.weibocommentscount);
				// 加 分割线 Background
				vHolder.bottomline.setVisibility(View.VISIBLE);
				// 填充一个用户的V标识图标
				if (mstatus.getUser() != null && mstatus.getUser().isVerified()) {
					// ivitemV is looked up only for verified users; otherwise the holder field
					// stays null.
					vHolder.ivitemV = (ImageView) statusView
							.findViewById(R.id.ivItemV);
					vHolder.ivitemV.setVisibility(View.VISIBLE);
				}
				vHolder.tvitemFrom.setText("来自:" + mstatus.getSource());
				vHolder.tvitemRepostsView.setText(mstatus.getReposts_count()
						+ "");
				vHolder.tvitemCommentsView.setText(mstatus.getComments_count()
						+ "");

				vHolder.tvitemName.setText(mstatus.getUser().getName());
				vHolder.tvContent.setText(mstatus.getText());
				// Sets the raw text first, then reads it back and replaces it with the result of
				// WeiBoUtil.fomatString.
				vHolder.tvContent.setText(WeiBoUtil
						.fomatString(vHolder.tvContent.getText()));

				if (mstatus.getCreatedAt() != null) {
					// getCreatedAt must hold a numeric string here; Long.parseLong throws
					// NumberFormatException otherwise.
					String date = PrettyDateFormat.format(Long.parseLong(mstatus
							.getCreatedAt()), "## HH:mm", "MM-dd HH:mm");
					vHolder.tvitemTimeData.setText(date);
				}
				String usericon = "";
				// hiddenPic chooses the smaller avatar URL from WeiBoUtil.getSmallUserFaceString;
				// otherwise WeiBoUtil.getString supplies it.
				if (hiddenPic) {
					usericon = WeiBoUtil.getSmallUserFaceString(
							mstatus.getUser().getProfileImageUrl().toString())
							.toString();
				} else {
					usericon = WeiBoUtil.getString(
							mstatus.getUser().getProfileImageUrl().toString())
							.toString();
				}

				imageDownloader.download(usericon, vHolder.ivitemPorprait);
				// 如果是转发的微博 ,追加转发的微博的 内容
				if (mstatus.getRetweeted_status() != null) {
					// For a repost, the row's own picture is hidden and the nested layout shows
					// "@name: text" of the reposted status with that status's thumbnail.
					vHolder.contentPic.setVisibility(View.GONE);
					vHolder.subLayoutView.setVisibility(View.VISIBLE);
					Status comentsStatus = mstatus.getRetweeted_status();
					vHolder.tvitemSubcontent.setText("@"
							+ comentsStatus.getUser().getName() + ": "
							+ comentsStatus.getText());
					vHolder
							.tvitemSubcontent.setText(WeiBoUtil
									.fomatString(vHolder.tvitemSubcontent
											.getText()));
					String subconpic = null;
					if (comentsStatus.getThumbnail_pic() != null) {
						subconpic = comentsStatus.getThumbnail_pic()
								.toString();
					}
					// A null, empty or whitespace-only thumbnail path leaves subContenPic hidden.
					if (subconpic != null && !subconpic.trim().equals("")) {
						vHolder.subContenPic.setVisibility(View.VISIBLE);
						// The tag holds the bmiddle URL while the thumbnail is what is drawn, so
						// tapping opens the larger image through setImgSrc.
						vHolder.subContenPic.setTag(comentsStatus
								.getBmiddle_pic());
						vHolder.subContenPic
								.setOnClickListener(new OnClickListener() {
									public void onClick(View target) {
										String image = (String) target.getTag();
										if (image != null) {
											String[] images = new String[] { image };
											setImgSrc(image, images);
										}
									}
								});
						// 如果只在WIFI网络下加载图片
						if (hiddenPic) {
							vHolder.subContenPic
									.setImageResource(R.drawable.weiboloading);
						} else {
							imageDownloader.download(subconpic,
									vHolder.subContenPic);
						}

					}
				} else {
					// 如果只在WIFI网络下加载图片
					String pic_path = mstatus.getThumbnail_pic();
					if (pic_path != null && !pic_path.trim().equals("")) {
						vHolder.contentPic.setVisibility(View.VISIBLE);
						// As for reposts, the tag keeps the bmiddle URL for the image screen,
						// while only the thumbnail is downloaded or replaced by weiboloading.
						vHolder.contentPic.setTag(mstatus
								.getBmiddle_pic());
						if (hiddenPic) {
							vHolder.contentPic
									.setImageResource(R.drawable.weiboloading);
						} else {
							imageDownloader.download(pic_path,
									vHolder.contentPic);
						}
						vHolder.contentPic.setOnClickListener(new OnClickListener() {
							public void onClick(View target) {
								String image = (String) target.getTag();
								if (image != null) {
									String[] images = new String[] { image };
									setImgSrc(image, images);
								}
							}
						});
					} else {
						// Hidden for a missing or blank thumbnail path.
						vHolder.contentPic.setVisibility(View.GONE);
					}
					vHolder.subLayoutView.setVisibility(View.GONE);
				}

				// Tag跟微博绑定----向每一个条目绑定监听
				statusView.setTag(mstatus);
				// itemOnclickListener reads the tag set just above to open this Status.
				statusView.setOnClickListener(itemOnclickListener);
				// 追加到列表
				items.addView(statusView, i);
			}
		}
	}

	/**
	 * Builds rows for one fetched page the same way as loadData, but keeps the existing rows and
	 * appends after them; the caller adds the page to weiboList afterwards. Each element must be a
	 * Status.
	 */
	public void addData(List list) {
		for (int i = 0; i < list.size(); i++) {
			View statusView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.weiboitemview, null);

			Status mstatus = (Status) list.get(i);

			ViewHolder vHolder = new ViewHolder();

			vHolder.tvitemName = (TextView) statusView
					.findViewById(R.id.tvItemName);
			vHolder.bottomline = (LinearLayout) statusView
					.findViewById(R.id.bottomline);
			vHolder.tvContent = (TextView) statusView
					.findViewById(R.id.tvItemContent);
			vHolder.ivitemPorprait = (ImageView) statusView
					.findViewById(R.id.ivItemPortrait);
			vHolder.tvitemTimeData = (TextView) statusView
					.findViewById(R.id.tvItemDate);
			vHolder.subLayoutView = (LinearLayout) statusView
					.findViewById(R.id.subLayout);
			vHolder.tvitemSubcontent = (TextView) statusView
					.findViewById(R.id.tvItemSubContent);
			vHolder.contentPic = (ImageView) statusView
					.findViewById(R.id.contentPic);
			vHolder.subContenPic = (ImageView) statusView
					.findViewById(R.id.subContentPic);
			vHolder.tvitemFrom = (TextView) statusView
					.findViewById(R.id.weibofrom);
			vHolder.tvitemRepostsView = (TextView) statusView
					.findViewById(R.id.weiboreports);
			vHolder.tvitemCommentsView = (TextView) statusView
					.findViewById(R.id.weibocommentscount);
			// 加 分割线 Background
			vHolder.bottomline.setVisibility(View.VISIBLE);
			// 填充一个用户的V标识图标
			if (mstatus.getUser() != null && mstatus.getUser().isVerified()) {
				vHolder.ivitemV = (ImageView) statusView
						.findViewById(R.id.ivItemV);
				vHolder.ivitemV.setVisibility(View.VISIBLE);
			}
			vHolder.tvitemFrom.setText("来自:" + mstatus.getSource());
			vHolder.tvitemRepostsView
					.setText(mstatus.getReposts_count() + "");
			vHolder.tvitemCommentsView.setText(mstatus.getComments_count()
					+ "");

			vHolder.tvitemName.setText(mstatus.getUser().getName());
			vHolder.tvContent.setText(mstatus.getText());
			vHolder.tvContent.setText(WeiBoUtil
					.fomatString(vHolder.tvContent.getText()));

			if (mstatus.getCreatedAt() != null) {
				String date = PrettyDateFormat.format(Long.parseLong(mstatus
						.getCreatedAt()), "## HH:mm", "MM-dd HH:mm");
				vHolder.tvitemTimeData.setText(date);
			}
			String usericon = "";
			if (hiddenPic) {
				usericon = WeiBoUtil.getSmallUserFaceString(
						mstatus.getUser().getProfileImageUrl().toString())
						.toString();
			} else {
				usericon = WeiBoUtil.getString(
						mstatus.getUser().getProfileImageUrl().toString())
						.toString();
			}
			imageDownloader.download(usericon, vHolder.ivitemPorprait);
			// 如果是转发的微博 ,追加转发的微博的 内容
			if (mstatus.getRetweeted_status() != null) {
				vHolder.contentPic.setVisibility(View.GONE);
				vHolder.subLayoutView.setVisibility(View.VISIBLE);
				// The reposted status supplies the "@name: text" line and the optional thumbnail
				// of the nested layout.
				Status comentsStatus = mstatus.getRetweeted_status();
				vHolder.tvitemSubcontent.setText("@"
						+ comentsStatus.getUser().getName() + ": "
						+ comentsStatus.getText());
				vHolder.tvitemSubcontent.setText(WeiBoUtil
						.fomatString(vHolder.tvitemSubcontent.getText()));
				String subconpic = null;
				if (comentsStatus.getThumbnail_pic() != null) {
					subconpic = comentsStatus.getThumbnail_pic()
							.toString();
				}
				if (subconpic != null && !subconpic.trim().equals("")) {
					vHolder.subContenPic.setVisibility(View.VISIBLE);
					vHolder.subContenPic.setTag(comentsStatus
							.getBmiddle_pic());
					// 如果只在WIFI网络下加载图片
					if (hiddenPic) {
						vHolder.subContenPic.setImageResource(R.drawable.weiboloading);
					} else {
						imageDownloader.download(subconpic,
								vHolder.subContenPic);
						vHolder.subContenPic.setOnClickListener(new OnClickListener() {
					           public void onClick(View target) {
					        	   String image = (String) target.getTag();
					               if (image != null) {
					                    String[] images = new String[] { image };
					                    setImgSrc(image, images);
					               }
					           }
					    });
					}
				} 
			} else {
				// 如果只在WIFI网络下加载图片
				String pic_path = mstatus.getThumbnail_pic();
				if (pic_path != null && !pic_path.trim().equals("")) {
					vHolder.contentPic.setVisibility(View.VISIBLE);
					vHolder.contentPic.setTag(mstatus.getBmiddle_pic());
					if (hiddenPic) {
						vHolder.contentPic
								.setImageResource(R.drawable.weiboloading);
					} else {
						imageDownloader.download(pic_path, vHolder.contentPic);
						vHolder.contentPic.setOnClickListener(new OnClickListener() {
				           public void onClick(View target) {
				        	   String image = (String) target.getTag();
				               if (image != null) {
				                    String[] images = new String[] { image };
				                    setImgSrc(image, images);
				               }
				           }
				        });
					}
				} else {
					vHolder.contentPic.setVisibility(View.GONE);
				}
				vHolder.subLayoutView.setVisibility(View.GONE);
			}

			// Tag跟微博绑定----向每一个条目绑定监听
			statusView.setTag(mstatus);
			statusView.setOnClickListener(itemOnclickListener);
			// 追加到列表末尾
			items.addView(statusView, items.getChildCount());
		}
	}
	
	/**
	 * Shows the progress dialog, starts ImageViewShow in the background with the image list under
	 * "imgSrc" and the start index under "id", then hides the dialog in onPostExecute.
	 */
	public void setImgSrc(final String image, final String[] images) {
		if (mProgressDialog != null && (!mProgressDialog.isShowing())) {
			mProgressDialog.show(); // 打开-->显示等待框
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Index of image within images; with the one-element arrays used here it is 0.
				int id = getImgId(image, images);
				Intent intent = new Intent(WeiBoUserInfoActivity.this,
						ImageViewShow.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putStringArray("imgSrc", images);
				intent.putExtras(bundle);
				startActivity(intent);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// 关闭等待框
				if (mProgressDialog != null
						&& (mProgressDialog.isShowing())) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });
	}
	
	/**
	 * Returns the index of the first case-insensitive match, or 0 when nothing matches. Example:
	 * "b" in {"a", "B"} gives 1. image must be non-null.
	 */
	public int getImgId(String image, String[] images) {
		int j = 0;
		for (int i = 0; i < images.length; i++) {
			if (image.equalsIgnoreCase(images[i])) {
				j = i;
				break;
			}
		}
		return j;
	}
	private void initPopupWindow() {
		// Built with the theme_dialog_alert style and the progress layout; cancelable, so the back
		// key dismisses it.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	/**
	 * View references for one inflated row. A new holder is made for each row while it is filled
	 * and is not kept afterwards.
	 */
	public class ViewHolder {
		// 微博状态ItemView中的分割线
		public LinearLayout bottomline;
		// 转发微博的布局
		public LinearLayout subLayoutView;
		// 微博状态ItemView中微博User别名名称
		public TextView tvitemName;
		// 微博状态ItemView中微博的Text
		public TextView tvContent;
		// 微博状态ItemView中被转发微博的内容
		public TextView tvitemSubcontent;
		// 微博状态ItemView中微博内容的发布日期
		public TextView tvitemTimeData;
		// 微博状态ItemView中微博用户的头像
		public ImageView ivitemPorprait;
		// 微博状态ItemView中用户的V标识
		public ImageView ivitemV;
		//微博内容中的图像
		public ImageView contentPic;
		//转发微博内容中的图像
		public ImageView subContenPic;
		// 微博状态ItemView中微博正文中的图片
		public ImageView ivitempic;
		// 标明该条微博的来源
		public TextView tvitemFrom;
		// 表明该条微博的转发数
		public TextView tvitemRepostsView;
		// 表明该条微博的评论数
		public TextView tvitemCommentsView;
	}

}
