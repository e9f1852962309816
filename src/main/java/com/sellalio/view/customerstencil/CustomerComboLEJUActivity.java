/*
 * Shows one channel as four embedded tabs, each running a list or weibo activity for its own fixed
 * section id, with a radio group switching between them. onCreate copies the launching Intent's
 * publicName, imagePic, sectionid and type into fields. It shows the add button when DBService has
 * no map item for sectionid, then adds the tabs in the order the radio listener expects.
 * onMyChannelClick later saves the channel from those same fields, and onclickBack sends the user
 * to MainTabActivity when this screen is the task root.
 */
package com.sellalio.view.customerstencil;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.R;

public class CustomerComboLEJUActivity extends TabActivity {
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	public static final String Tab4 = "Tab4";

	public TabHost mth;
	public RadioGroup mainbtGroup;
	private DBService dbservice = null;
	private TextView textview = null;
	private String publicName = null;
	private String imagePic = null;
	private String type = null;
	private String sectionid = null;

	/**
	 * Shows the short "no data yet" toast for any message it receives; the message contents are
	 * never read.
	 */
	Handler showInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainService.addActivity(this);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customercombolocation);

		dbservice = new DBService(this);
		mth = getTabHost();
		mainbtGroup = (RadioGroup) findViewById(R.id.main_radio);

		publicName = getIntent().getStringExtra("publicName");// 点击传来的名字
		imagePic = getIntent().getStringExtra("imagePic"); // 点击传来的栏目图标
		sectionid = getIntent().getStringExtra("sectionid");// 点击传来的sectionid
		type = getIntent().getStringExtra("type");

		// 隐藏我的频道的加号
		boolean isHiddenAdd = false;
		// The match ignores case, so "True" or "TRUE" also hides the button; a missing extra
		// leaves the button eligible to show.
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		if (hiddenadd != null && hiddenadd.toLowerCase().equals("true")) {
			isHiddenAdd = true;
		}

		if (!isHiddenAdd) {
			// 判断我的频道是否有此频道，无则显示添加按钮
			boolean hasItem = dbservice.hasMapItem(sectionid);
			if (hasItem == false) {
				Button btn_add = (Button) findViewById(R.id.add);
				btn_add.setVisibility(View.VISIBLE);
			}
		}
		textview = (TextView) findViewById(R.id.tvItemTitle);
		if (publicName != null) {
			textview.setText(publicName);
		}

		// TabHost indexes tabs by the order of addTab, not by tag, so this is tab 0, and the radio
		// listener depends on that order.
		TabHost.TabSpec ts1 = mth.newTabSpec(Tab1).setIndicator(Tab1);
		Intent intent_info = new Intent(this,
				CustomerFocusSimpleTitleListActivity.class);
		// Every tab shares this screen's publicName and imagePic, and they differ only in
		// sectionid and type; only this first tab also gets firstItem.
		intent_info.putExtra("sectionid", "675"); // 传递参数
		intent_info.putExtra("publicName", publicName);
		intent_info.putExtra("imagePic", imagePic);
		intent_info.putExtra("type", "0");
		intent_info.putExtra("hiddentitle", "true");
		intent_info.putExtra("firstItem", "true");
		ts1.setContent(intent_info);
		mth.addTab(ts1);

		// 2
		TabHost.TabSpec ts2 = mth.newTabSpec(Tab2).setIndicator(Tab2);
		Intent intent_info2 = new Intent(this,
				CustomerComboImageTitleListActivity.class);
		intent_info2.putExtra("sectionid", "681"); // 传递参数
		intent_info2.putExtra("publicName", publicName);
		intent_info2.putExtra("imagePic", imagePic);
		intent_info2.putExtra("type", "5");
		intent_info2.putExtra("hiddentitle", "true");
		ts2.setContent(intent_info2);
		mth.addTab(ts2);

		// 3
		TabHost.TabSpec ts3 = mth.newTabSpec(Tab3).setIndicator(Tab3);
		Intent intent_info3 = new Intent(this,
				CustomerWeiboMessageActivity.class);
		intent_info3.putExtra("sectionid", "674"); // 传递参数
		intent_info3.putExtra("publicName", publicName);
		intent_info3.putExtra("imagePic", imagePic);
		intent_info3.putExtra("type", "3");
		intent_info3.putExtra("hiddentitle", "true");
		ts3.setContent(intent_info3);
		mth.addTab(ts3);

		// 4
		TabHost.TabSpec ts4 = mth.newTabSpec(Tab4).setIndicator(Tab4);
		Intent intent_info4 = new Intent(this,
				CustomerFocusSimpleTitleListActivity.class);
		intent_info4.putExtra("sectionid", "680"); // 传递参数
		intent_info4.putExtra("publicName", publicName);
		intent_info4.putExtra("imagePic", imagePic);
		intent_info4.putExtra("type", "0");
		intent_info4.putExtra("hiddentitle", "true");
		ts4.setContent(intent_info4);
		mth.addTab(ts4);

		// 设置当前的view
		mth.setCurrentTab(0);

		mainbtGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Radio buttons 0 to 3 map onto tab indexes 0 to 3, and any other id
						// leaves the current tab unchanged. Reordering the addTab calls without
						// changing this switch would show the wrong content.
						switch (checkedId) {
						case R.id.radio_button0:
							mth.setCurrentTab(0);
							break;
						case R.id.radio_button1:
							mth.setCurrentTab(1);
							break;
						case R.id.radio_button2:
							mth.setCurrentTab(2);
							break;
						case R.id.radio_button3:
							mth.setCurrentTab(3);
							break;
						}
					}
				});
	}

	public void onMyChannelClick(View target) {
		// A stored channel record for sectionid takes priority; only when none is found does the
		// else branch save the Intent's values with an empty url.
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		int number = dbservice.selectMapItemNumber();
		// The new item's position is one past the number DBService reports, so a reported 3 stores
		// the channel at 4.
		number++;

		if (channelselect != null) {
			dbservice.insertMapItem(channelselect.getSectionId(),
					channelselect.getType(), channelselect.getImgPic(),
					channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + channelselect.getName() + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		} else {
			dbservice.insertMapItem(sectionid, type, imagePic, publicName, "",
					number);
			Toast.makeText(getApplicationContext(),
					"订阅'" + publicName + "'频道成功！", Toast.LENGTH_SHORT).show();
		}

		// 隐藏新增按钮
		Button btn_add = (Button) findViewById(R.id.add);
		// Hiding the button after saving stops a second press from saving the channel again from
		// this screen.
		btn_add.setVisibility(View.GONE);
	}

	/** 返回* */
	public void onclickBack(View target) {
		// At the task root there is no earlier screen to return to, so MainTabActivity is started
		// before back finishes this activity.
		if (super.isTaskRoot()) {// 退出此窗口时，如果为出口,退回'默认'首页
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
}
