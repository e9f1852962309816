/*
 * Hosts the lottery screens as three tabs, LotteryActivity, LotteryListActivity and
 * LotteryWinnerListActivity, switched by a radio group whose three buttons map to tab indexes 0, 1
 * and 2. Results of activities started for a result arrive here and are forwarded to the current
 * tab, which the code casts to LotteryActivity. Back asks for confirmation, then stops the offline
 * download service and ends the process.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;

public class LotteryTabActivity extends TabActivity {
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	private RadioGroup mainbtGroup;
	private TabHost mth;
	private DBService dbservice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        MainService.addActivity(this);
		// requestWindowFeature must run before setContentView or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lotterytab);
		 dbservice = new DBService(this);
		mth = getTabHost();
		mainbtGroup = (RadioGroup) findViewById(R.id.main_radio);
		
		findViewById(R.id.back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvItemTitle)).setText("抽奖");
 		TabHost.TabSpec ts1 = mth.newTabSpec(Tab1).setIndicator(Tab1);
		Intent intent1 = new Intent(this, LotteryActivity.class);
		ts1.setContent(intent1);
		mth.addTab(ts1);
		
		TabHost.TabSpec ts2 = mth.newTabSpec(Tab2).setIndicator(Tab2);
		Intent intent2 = new Intent(this,LotteryListActivity.class);
		ts2.setContent(intent2);
		mth.addTab(ts2);
		
		TabHost.TabSpec ts3 = mth.newTabSpec(Tab3).setIndicator(Tab3);
		Intent intent3 = new Intent(this, LotteryWinnerListActivity.class);
		ts3.setContent(intent3);
		mth.addTab(ts3);
		
		// Each radio button selects the tab at the same position; any other id changes nothing.
		mainbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button1:
					mth.setCurrentTab(0);
				
					break;
				case R.id.radio_button2:
					mth.setCurrentTab(1);
					break;
				case R.id.radio_button3:
					mth.setCurrentTab(2); 
					break;
				}
			}
		});
		// Checking the first button fires the listener, so the first tab is shown at start.
		mainbtGroup.check(R.id.radio_button1);
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are handled, and the casts below require the current tab to be a
		// LotteryActivity, else a ClassCastException is thrown.
		if(RESULT_OK==resultCode){
		Activity currentActivity = this.getCurrentActivity();  
				// Request code 4565 hides the exchange view and the lottery name, shows a success
				// toast and clears the tab's data; 5225 makes the tab call getLotteryResult.
				switch(requestCode){
					case 4565:{
						((LotteryActivity)currentActivity).exchange.setVisibility(View.GONE);
						((LotteryActivity)currentActivity).lotteryName.setVisibility(View.GONE);
						
						((LotteryActivity)currentActivity).customToast("恭喜您成功兑奖");
						((LotteryActivity)currentActivity).clearData(); 
					} 
					break;
					case 5225: {
						((LotteryActivity)currentActivity).getLotteryResult();
					}
					break;
				}
		}
	}
	@Override
	public void onBackPressed() {
		// Unlike the list tab, this dialog is shown on this activity itself.
		new AlertDialog.Builder(this)
				.setTitle("您是否要退出?")
				.setIcon(R.drawable.icon)
				.setMessage("您确定要退出,不再看看了吗?")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel(); 
								OfflineDownService.stopService(LotteryTabActivity.this); 
								System.exit(0);
								 
							}

						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}

				}).show();
	}
	
}
