/*
 * Shows a forum user's profile, parsed from the "userdata" string extra, and lets the logged-in
 * user open a private-message conversation with them. onCreate parses the profile with BBSService,
 * fills the views, and hides the message button when no own uid is stored or the profile is the
 * user's own. sendInfoMessage fetches the conversation in the background and starts
 * SendInfoMessageActivity with the ids, user name and message list that activity reads from its
 * intent.
 */
package com.sellalio.view.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.BBSSendMessageContent;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.Task;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息界面
 */

public class UserInfoActivity extends Activity {
	private ImageView imageView_avatar;
	private TextView textView_userName;
	private TextView textView_exp;
	private ImageView imageView_groupIcon;
	private TextView textView_gold;
	private TextView textView_sign;
	private ImageDownloader imageDownloader;
	private TextView tvTitle;
	private DBService mDBService;
	private String userid;
	private String selfid;
	private TextView fatie;
	private TextView huitie;
	private ImageView sendmessage;
	private Dialog mProgressDialog;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDBService = new DBService(this);
		setContentView(R.layout.bbs_user_info_activity);
		MobclickAgent.onError(this);
		imageView_avatar = (ImageView) findViewById(R.id.imageView_avatar);
		textView_userName = (TextView) findViewById(R.id.textView_userName);
		textView_exp = (TextView) findViewById(R.id.textView_exp);
		imageView_groupIcon = (ImageView) findViewById(R.id.imageView_groupIcon);
		textView_gold = (TextView) findViewById(R.id.textView_gold);
		textView_sign = (TextView) findViewById(R.id.textView_sign);
		fatie = (TextView) findViewById(R.id.fatie);
		huitie = (TextView) findViewById(R.id.huitie);
		sendmessage = (ImageView) findViewById(R.id.sendmessage);

		imageDownloader = new ImageDownloader(this);
		Intent intent = getIntent();  
        String realavatar = intent.getStringExtra("realavatar");  
        String data = intent.getStringExtra("userdata");  
		UserInfoDto userinfomation = BBSService.getInstance().getUserInfoDto(data);
		// The profile uid as a string, used both for comparing with the stored own uid and as the
		// "touid" parameter.
		userid = String.valueOf(userinfomation.getUid());
		username=userinfomation.getUserName();
		
		// Thread and reply counts are shown in parentheses, e.g. 12 becomes "(12)".
		fatie.setText("(" + userinfomation.getThreads() + ")");
		huitie.setText("(" + userinfomation.getReplies() + ")");
		imageDownloader.download(realavatar, imageView_avatar);
		textView_userName.setText(userinfomation.getUserName());
		// Experience is shown as current over limit, e.g. 30 and 100 give "30/100".
		textView_exp.setText(userinfomation.getExp() + "/" + userinfomation.getExpLimit());
		textView_sign.setText(userinfomation.getSign());
		imageDownloader.download(userinfomation.getGroupIcon(),imageView_groupIcon);
		textView_gold.setText(userinfomation.getGold() + "");
		// The title text view is looked up inside the title view.
		tvTitle = (TextView) findViewById(R.id.title).findViewById(R.id.tvItemTitle);
		tvTitle.setText(userinfomation.getUserName());
		selfid=mDBService.getConfigItem("uid");
		
		// With no stored uid, or on the user's own profile, there is no one to message, so the
		// button is hidden.
		if(selfid==null||selfid.equals("")||selfid.equals(userid))
			sendmessage.setVisibility(View.GONE);
		
		initPopupWindow();

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Both handlers only show the progress dialog; neither loads anything.
	 */
	public void showSubject(View view) {
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	public void showReSubject(View view) {
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
	}
	
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	
	/**
	 * Wraps the dismiss and the toast in runOnUiThread so that it can be called from any thread.
	 */
	private void showMsg(final String txt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(UserInfoActivity.this, txt,Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 弹出站内信
	 */
	public void sendInfoMessage(View view) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Map<String, String> sendDataParam = new HashMap<String, String>();
				// The user's own id fills both the "fromuid" and "uid" parameters; the profile
				// owner is "touid".
				sendDataParam.put("fromuid", selfid);
				sendDataParam.put("touid", userid);
				sendDataParam.put("uid", selfid);
				Task task = new Task(Task.BBS_MESSAGE_CONTENT,sendDataParam);
				String result = BBSService.getInstance().getMessageContent(task);
				List<BBSSendMessageContent> dataList = BBSService.getInstance().getMessageContentList(result);
				// These extra keys, including the "bbsendMessageList" spelling, must match what
				// SendInfoMessageActivity reads.
				Intent it=new Intent(UserInfoActivity.this, SendInfoMessageActivity.class);
				it.putExtra("fromuid", selfid);  
				it.putExtra("touid", userid);  
				it.putExtra("uid", selfid);  
				it.putExtra("username", username); 
				it.putExtra("bbsendMessageList", (Serializable)dataList);
				startActivity(it);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The dialog is dismissed after the conversation screen has been started.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });
	}

	/**
	 * 退出
	 */
	public void onclickBack(View view) {
		// When this screen is the task root, the main tab screen is started first so that leaving
		// this screen does not close the app.
		if (super.isTaskRoot()) {
			Intent it=new Intent(UserInfoActivity.this, MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
}
