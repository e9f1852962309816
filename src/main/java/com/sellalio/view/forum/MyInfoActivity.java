package com.sellalio.view.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.NewNoticeDto;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.view.LoginActivity;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.R;

import java.util.HashMap;
import java.util.Map;

public class MyInfoActivity extends Activity {
	public static UserInfoDto mUserInfoDto;
	private static DBService mDBService;
	public static NewNoticeDto mNewNotice;
	private Handler mHandler;
	private TextView tvName;
	private TextView tvExp;
	private TextView tvGold;
	private TextView tvSign;
	private static boolean isLoadingNewNotice;
	private static boolean isRequesting;
	private static boolean hasOpenedMessageBox;
	private ImageView ivAvatar;
	private ImageView ivGroupIcon;
	private ImageView ivPostMarker;
	private ImageView ivMessageMarker;
	private LinearLayout llLogin;
	private ScrollView svUserOperation;
	private LinearLayout llPosts;
	private LinearLayout llMessageBox;
	private LinearLayout llLogout;
	private Dialog mProgressDialog;
	private TextView tvTitle;
	private Button btnReload;
	private Button ibEdit;
	private ImageDownloader mImageDownloader;
	public static String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		mHandler = new MyInfoHandler();
		mDBService = new DBService(this);
		isRequesting = false;
		mNewNotice = new NewNoticeDto(0, 0, 0);
		isLoadingNewNotice = false;
		mImageDownloader = new ImageDownloader(this);

		this.setContentView(R.layout.my_info_activity);
		this.initProgressDialog();
		findView();
	}

	private void findView() {
		View title = findViewById(R.id.title);
		tvTitle = (TextView) title.findViewById(R.id.tvItemTitle);
		tvTitle.setText("个人中心");
		btnReload = (Button) title.findViewById(R.id.reloadbutton);
		ivAvatar = (ImageView) findViewById(R.id.imageView_avatar);
		ivGroupIcon = (ImageView) findViewById(R.id.imageView_groupIcon);
		tvName = (TextView) findViewById(R.id.textView_userName);
		tvExp = (TextView) findViewById(R.id.textView_exp);
		tvGold = (TextView) findViewById(R.id.textView_gold);
		tvSign = (TextView) findViewById(R.id.textView_sign);
		ibEdit = (Button) findViewById(R.id.imageButton_edit);
		llLogin = (LinearLayout) findViewById(R.id.linearLayout_pleaseLogin);
		ivPostMarker = (ImageView) findViewById(R.id.imageView_post_marker);
		ivMessageMarker = (ImageView) findViewById(R.id.imageView_messageBox_marker);
		svUserOperation = (ScrollView) findViewById(R.id.scrollView_userOperation);
		findViewById(R.id.title).findViewById(R.id.back).setVisibility(View.GONE);
		
		llMessageBox = (LinearLayout) findViewById(R.id.linearLayout_messageBos);
		llMessageBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hasOpenedMessageBox = true;
				Intent intent = new Intent(MyInfoActivity.this, MyInboxActivity.class);
				startActivity(intent);
			}
		});
		
		llLogout = (LinearLayout) findViewById(R.id.linearLayout_logout);
		llLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	public void onReloaddata(View view) {
		mProgressDialog.show();
		requestForNewMessage();
	}
	
	private void requestForNewMessage() {
		new Thread() {
			public void run() {
				while (isLoadingNewNotice) {
					 try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isLoadingNewNotice = true;
				NewNoticeDto newNotice = BBSService.getInstance().
						hasNewNoticeDto(mUserInfoDto.getUid());
				if (newNotice != null) {
					mNewNotice = newNotice;
				}
				showNewNoticeMark();
			};
		}.start();
	}
	
	private void showNewNoticeMark() {
		if (mNewNotice != null && 
				mNewNotice.getNewPm() + mNewNotice.getNewPrompt() + mNewNotice.getNewNotice() > 0) {
			mHandler.sendEmptyMessage(MyInfoHandler.HANDLE_HAVE_NEW_MESSAGE);
		} else {
			mHandler.sendEmptyMessage(MyInfoHandler.HANDLE_NO_NEW_MESSAGE);
		}
	}

	private void initProgressDialog() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hasOpenedMessageBox = false;
		uid = mDBService.getConfigItem("uid");
		if (uid != null) {
			mUserInfoDto = mDBService.getUserInfo();
			if (mUserInfoDto == null || mUserInfoDto.getUid() != Integer.parseInt(uid)) {
				getUserInfoFromDB(uid, mDBService);
			}
			setLayoutWhenUserHasLogin();
			if (mNewNotice != null) {
				showNewNoticeMark();
			}
			if (!isRequesting) {
				refreshUserInfo();
			}
			if (!isLoadingNewNotice) {
				requestForNewMessage();
			}
		} else {
			setLayoutWhenUserHasNotLogin();
		}
	}

	private void setLayoutWhenUserHasLogin() {
		llLogin.setVisibility(View.GONE);
		svUserOperation.setVisibility(View.VISIBLE);
		btnReload.setVisibility(View.VISIBLE);
		
		tvName.setText(mUserInfoDto.getUserName());
		setExpView();
		tvGold.setText(String.valueOf(mUserInfoDto.getGold()));
		String userSign = mUserInfoDto.getSign();
		if (TextUtils.isEmpty(userSign)) {
			tvSign.setText("亲爱的津粉，写句简介让大家更了解你");
		} else {
			tvSign.setText(userSign);
		}
		ibEdit.setVisibility(View.VISIBLE);
		setBitmap(mUserInfoDto.getAvatar(), ivAvatar);
		mImageDownloader.download(mUserInfoDto.getGroupIcon(), ivGroupIcon);//用户组图标下载显示
	}

	private void refreshUserInfo() {
		new Thread() {
			public void run() {
				isRequesting = true;
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("uid", String.valueOf(mUserInfoDto.getUid()));
				String json = BBSService.getInstance().refreshUserInfo(mUserInfoDto.getUid());
				if (json != null) {
					mHandler.obtainMessage(MyInfoHandler.HANDLE_GET_USER_INFO, json).
							sendToTarget();
				}
				isRequesting = false;
			};
		}.start();
	}

	private void setLayoutWhenUserHasNotLogin() {
		llLogin.setVisibility(View.VISIBLE);
		svUserOperation.setVisibility(View.GONE);
		ibEdit.setVisibility(View.GONE);
		btnReload.setVisibility(View.GONE);
	}
	
	public void onClickLogin(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	

	private void setExpView() {
		if (mUserInfoDto != null) {
			StringBuilder strExp = new StringBuilder(String.valueOf(mUserInfoDto.getExp()));
			strExp.append("/").append(mUserInfoDto.getExpLimit());
			tvExp.setText(strExp);
		}
	}

	/**
	 * 从数据库配置表中获取UserInfo信息，并赋值给mUserInfoDto。
	 * @param uid 用户id
	 * @param mDBService 数据库操作类
	 * @return 新建的用户信息
	 */
	public static UserInfoDto getUserInfoFromDB(String uid, DBService mDBService) {
		String userName = mDBService.getConfigItem("username");
		String strExpLimit = mDBService.getConfigItem("extcreditlimit");
		String strExp = mDBService.getConfigItem("extcredits4");
		String strGold = mDBService.getConfigItem("extcredits2");
		String groupIcon = mDBService.getConfigItem("groupicon");
		String groupName = mDBService.getConfigItem("groupname");
		String sign = mDBService.getConfigItem("sign");
		String avatar = mDBService.getConfigItem("avatar");
		int exp = 0;
		int expLimit = 0;
		int gold = 0;
		try {
			exp = Integer.parseInt(strExp);
		} catch (Exception e) {
		}
		
		try {
			expLimit = Integer.parseInt(strExpLimit);
		} catch (Exception e) {
		}
		
		try {
			gold = Integer.parseInt(strGold);
		} catch (Exception e) {
		}
		UserInfoDto dto = new UserInfoDto(Integer.parseInt(uid), userName, gold, exp, expLimit,
				groupName, 0, 0, avatar, groupIcon, sign);
		mUserInfoDto = dto;
		return dto;
	}
	
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("您是否要退出?").setIcon(R.drawable.icon)
				.setMessage("您确定要退出,不再看看了吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < MainService.allActivity.size(); i++) {
							MainService.allActivity.get(i).finish();
						}
						MyInfoActivity.super.onBackPressed();
						OfflineDownService.stopService(MyInfoActivity.this);
						android.os.Process.killProcess(android.os.Process.myPid());
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	public void onClickEdit(View view) {
		Intent intent = new Intent(this, EditMyInfoActivity.class);
		intent.putExtra("dto", mUserInfoDto);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	class MyInfoHandler extends Handler {
		private static final int HANDLE_GET_USER_INFO = 100;
		private static final int HANDLE_HAVE_NEW_MESSAGE = 101;
		private static final int HANDLE_NO_NEW_MESSAGE = 102;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_GET_USER_INFO:
				if (mUserInfoDto != null) {
					String json = (String) msg.obj;
					UserInfoDto dto = BBSService.getInstance().getUserInfoDto(json);
					if (dto != null) {
						mUserInfoDto = dto;
						setLayoutWhenUserHasLogin();
						mDBService.addUserInfo(json);
					}
				}
				break;
				
			case HANDLE_HAVE_NEW_MESSAGE:
				if (!hasOpenedMessageBox) {
					ivMessageMarker.setVisibility(View.VISIBLE);
				}
				isLoadingNewNotice = false;
				mProgressDialog.dismiss();
				if (MyInboxActivity.mHandler != null) {
					MyInboxActivity.mHandler.obtainMessage(
							MyInboxActivity.InboxHandler.HANDLE_GET_NEWNOTICE, 
							mNewNotice).sendToTarget();
				}
				break;
				
			case HANDLE_NO_NEW_MESSAGE:
				ivMessageMarker.setVisibility(View.GONE);
				isLoadingNewNotice = false;
				mProgressDialog.dismiss();
				break;
			}
		}
	}
	
	private void setBitmap(String url, final ImageView imageView) {
        AsyncImageLoader loader = new AsyncImageLoader();
        Drawable cachedImage = loader.loadDrawable(url, imageView,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                            ImageView imageView, String imageUrl) {
                        if (imageView != null && imageDrawable != null) {
                        	BitmapDrawable drawable = ImageUtil.toRoundCorner(
                        			(BitmapDrawable) imageDrawable, 8);
                            imageView.setImageDrawable(drawable);
                        }
                    }
                }, this, "0");
        if (cachedImage != null) {
        	BitmapDrawable drawable = ImageUtil.toRoundCorner(
        			(BitmapDrawable) cachedImage, 8);
            imageView.setImageDrawable(drawable);
        }
    }
	
	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定退出登录吗？").setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mDBService.removeConfigItem("username");
				mDBService.removeConfigItem("password");
				mDBService.removeConfigItem("uid");
				mDBService.removeConfigItem("email");
				mDBService.removeConfigItem("signButtontime");
				mDBService.removeConfigItem("extcreditlimit");
				mDBService.removeConfigItem("extcredits2");
				mDBService.removeConfigItem("extcredits4");
				mDBService.removeConfigItem("groupicon");
				mDBService.removeConfigItem("sign");
				mDBService.removeConfigItem("avatar");
				mUserInfoDto = null;
				uid = null;
				MyInfoActivity.this.finish();
				Intent it = new Intent(MyInfoActivity.this, MainTabActivity.class);
				it.putExtra("selectTab", "3");
				MyInfoActivity.this.startActivity(it);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		try {
			builder.show();
		} catch (Exception e) {

		}
	}
}
