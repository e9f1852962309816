/*
 * Builds the app's five-tab main screen. Each tab hosts a child activity started by an intent, and
 * a RadioGroup of five buttons serves as the visible tab bar. Checking a button does three things:
 * it restyles every button, switches the TabHost by tag, and posts the tab index to a Handler that
 * records an analytics event. The starting tab can come from a "selectTab" string extra, read in
 * onCreate and again in onNewIntent. That integer is used both as the TabHost index and as the
 * RadioGroup child position, so tabs and buttons must stay in the same order.
 */
package com.sellalio.view;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.util.NetUtil;

/**
 * 主界面(TabActivity)
 * 
 */
public class MainTabActivity extends TabActivity {
	/**
	 * Tabs are added in the order Tab1 to Tab5, so TabHost indices 0 to 4 map to those tags.
	 */
	public TabHost mth;
	/**
	 * Its children must be RadioButtons in tab order, because the listener and the selectTab
	 * handling treat child position i as tab index i.
	 */
	public RadioGroup mainbtGroup;
	/**
	 * Each tag doubles as the tab's indicator label; only the RadioGroup shows anything to the
	 * user.
	 */
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	public static final String Tab4 = "Tab4";
	public static final String Tab5 = "Tab5";
	private DBService dbservice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainService.addActivity(this);
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		this.dbservice = new DBService(this);
		this.mth = this.getTabHost();
		this.mainbtGroup = (RadioGroup) findViewById(R.id.main_radio);
		// A null value means the first tab is opened; otherwise the string must parse as an
		// integer tab index.
		String selectTab = getIntent().getStringExtra("selectTab");

		TabHost.TabSpec main_activity_home = this.mth.newTabSpec(Tab1).setIndicator(Tab1);
		Intent intent_info = new Intent(MainTabActivity.this, InfoActivity.class);
		if (super.getIntent().getExtras() != null) {
			Bundle bundle = intent_info.getExtras();
			if (bundle != null) {
				bundle.clear();
			}
			// The launching intent's extras are forwarded to the first tab's activity. getInt
			// yields 0 when "messageType" is absent, and the getString calls yield null for
			// missing keys.
			intent_info.putExtra("messageType", super.getIntent().getExtras().getInt("messageType"));
			intent_info.putExtra("sectionType", super.getIntent().getExtras().getString("sectionType"));
			intent_info.putExtra("articleId", super.getIntent().getExtras().getString("articleId"));
		}
		main_activity_home.setContent(intent_info);
		this.mth.addTab(main_activity_home);

		TabHost.TabSpec intent_location = this.mth.newTabSpec(Tab2).setIndicator(Tab2);
		intent_location.setContent(new Intent(MainTabActivity.this, LocationActivity.class));
		this.mth.addTab(intent_location);


		TabHost.TabSpec intent_category = this.mth.newTabSpec(Tab3).setIndicator(Tab3);
		Intent it = new Intent(MainTabActivity.this, WalletListActivity.class);
		it.putExtra("publicName", "兑奖");
		intent_category.setContent(it);
		this.mth.addTab(intent_category);

		TabHost.TabSpec intent_mine = this.mth.newTabSpec(Tab4).setIndicator(Tab4);
		Intent intent1 = new Intent(MainTabActivity.this, LotteryTabActivity.class);
		intent_mine.setContent(intent1);
		this.mth.addTab(intent_mine);

		TabHost.TabSpec cfg = this.mth.newTabSpec(Tab5).setIndicator(Tab5);// 设置标题
		cfg.setContent(new Intent(MainTabActivity.this, ConfigActivity.class));// 设置内容
		this.mth.addTab(cfg);

		// Each check change runs the restyle loop before the tab switch, so button appearance and
		// the current tab change together.
		this.mainbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Casting each child to RadioButton throws ClassCastException if the group holds
				// any other kind of view.
				for (int i = 0; i < mainbtGroup.getChildCount(); i++) {
					if (((RadioButton) mainbtGroup.getChildAt(i)).getId() == checkedId) {

						((RadioButton) mainbtGroup.getChildAt(i)).setTextColor(Color.parseColor("#e60012"));
						// The icon is chosen by position, with "_p" drawables for the checked
						// button. Positions 0, 1, 3 and 4 use icon_1, icon_2, icon_4 and icon_5,
						// and position 2 uses icon_6. For example, checking position 2 gives it
						// icon_6_p and red text.
						switch (i) {
						case 0:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_1_p, 0, 0);
							break;
						case 1:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_2_p, 0, 0);
							break;
						case 2:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_6_p, 0, 0);
							break;
						case 3:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_4_p, 0, 0);
							break;
						case 4:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_5_p, 0, 0);
							break;

						default:
							break;
						}

					} else {
						((RadioButton) mainbtGroup.getChildAt(i)).setTextColor(Color.parseColor("#94979c"));
						// Unchecked buttons get the matching "_n" drawable and grey text.
						// Positions past 4 only get the text colour.
						switch (i) {
						case 0:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_1_n, 0, 0);
							break;
						case 1:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_2_n, 0, 0);
							break;
						case 2:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_6_n, 0, 0);
							break;
						case 3:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_4_n, 0, 0);
							break;
						case 4:
							((RadioButton) mainbtGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_5_n, 0, 0);
							break;

						default:
							break;
						}
					}
				}
				// Message what equals the tab index, which umengStatistical maps to an event id.
				// An id outside the five buttons changes neither the tab nor the statistics.
				switch (checkedId) {
				case R.id.radio_button0:
					umengStatistical.sendEmptyMessage(0);
					mth.setCurrentTabByTag(Tab1);
					break;
				case R.id.radio_button1:
					umengStatistical.sendEmptyMessage(1);
					mth.setCurrentTabByTag(Tab2);
					break;
				case R.id.radio_button2:
					umengStatistical.sendEmptyMessage(2);
					mth.setCurrentTabByTag(Tab3);
					break;
				case R.id.radio_button3:
					umengStatistical.sendEmptyMessage(3);
					mth.setCurrentTabByTag(Tab4);
					break;
				case R.id.radio_button4:
					umengStatistical.sendEmptyMessage(4);
					mth.setCurrentTabByTag(Tab5);
					break;
				}
			}
		});
		// With no extra, check() on the group fires the listener. That styles the buttons, records
		// event 0 and selects Tab1.
		if (selectTab == null) {
			mth.setCurrentTab(0);
			mainbtGroup.check(R.id.radio_button0);
		} else {
			// This parse sits outside the try below, so a non-numeric extra throws a
			// NumberFormatException out of onCreate.
			mth.setCurrentTab(Integer.parseInt(selectTab));
			try {
				for (int i = 0; i < mainbtGroup.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) mainbtGroup.getChildAt(i);
					if (Integer.parseInt(selectTab) == i) {
						// setChecked(true) notifies the group's listener, which restyles, records
						// the event and switches tab by tag. The colour set on the next line
						// repeats what the listener already did.
						radioButton.setChecked(true);
						radioButton.setTextColor(Color.parseColor("#e60012"));
					} else {
						radioButton.setTextColor(Color.parseColor("#94979c"));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra gives null, and Integer.parseInt(null) throws a NumberFormatException.
		// That is caught below, so the current tab and button styling stay unchanged.
		String selectTab = intent.getStringExtra("selectTab");
		try {
			mth.setCurrentTab(Integer.parseInt(selectTab));
			for (int i = 0; i < mainbtGroup.getChildCount(); i++) {
				if (Integer.parseInt(selectTab) == i) {
					((RadioButton) mainbtGroup.getChildAt(i)).setChecked(true);
					((RadioButton) mainbtGroup.getChildAt(i)).setTextColor(Color.parseColor("#e60012"));
				} else {
					((RadioButton) mainbtGroup.getChildAt(i)).setTextColor(Color.parseColor("#94979c"));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 友盟统计
	 */
	private final Handler umengStatistical = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A Handler built without a Looper binds to the thread that creates the activity, so
			// events are reported on the main thread after the click callback returns. Values 0 to
			// 4 each map to one event id, with the NetUtil.getIMEI result as the label; other
			// values are ignored.
			switch (msg.what) {
			case 0:
				MobclickAgent.onEvent(MainTabActivity.this, "30clickinfo", NetUtil.getIMEI(MainTabActivity.this));
				break;
			case 1:
				MobclickAgent.onEvent(MainTabActivity.this, "30clicknews", NetUtil.getIMEI(MainTabActivity.this));
				break;
			
			case 2:
				MobclickAgent.onEvent(MainTabActivity.this, "30clickWallet", NetUtil.getIMEI(MainTabActivity.this));
				break;
			
			case 3:
				MobclickAgent.onEvent(MainTabActivity.this, "30clickbbs", NetUtil.getIMEI(MainTabActivity.this));
				break;
			
			case 4:
				MobclickAgent.onEvent(MainTabActivity.this, "30clickmore", NetUtil.getIMEI(MainTabActivity.this));
				break;

			default:
				break;
			}
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
