/*
 * Shows one channel as four embedded tabs with custom labels, each running a list, picture or
 * weibo activity for its own fixed section id. A radio group switches between the tabs. onCreate
 * reads the launching Intent's publicName, imagePic, sectionid and type, relabels the four radio
 * buttons and decides whether to show the add button. It then builds a progress PopupWindow before
 * adding the tabs in the order the radio listener expects. onMyChannelClick saves the channel from
 * the stored fields, and onclickBack returns to MainTabActivity when this screen is the task root.
 */
package com.sellalio.view.customerstencil;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.adapter.MyChannelCommonAdapter;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.R;

public class CustomerComboLETIANActivity extends TabActivity {
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	public static final String Tab4 = "Tab4";
	public TabHost mth;
	public RadioGroup mainbtGroup;
	/**
	 * Declared for the channel list adapter; this class never assigns it.
	 */
	private MyChannelCommonAdapter mycommonadapter;
	private DBService dbservice = null;
	private View popupWindowView = null;
	/**
	 * Filled by initPopupWindow during onCreate, using popupWindowView as its content.
	 */
	private PopupWindow popWindow = null;

	private String imagePic = null;
	private String type = null;
	private String sectionid = null;
	private TextView textview = null;
	private String publicName = null;

	/**
	 * Any message posted here shows the "no data yet" toast; the what and obj fields are ignored.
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
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customercombolocation);

		publicName = getIntent().getStringExtra("publicName");// 点击传来的名字
		imagePic = getIntent().getStringExtra("imagePic"); // 点击传来的栏目图标
		sectionid = getIntent().getStringExtra("sectionid");// 点击传来的sectionid
		type = getIntent().getStringExtra("type");

		// These four buttons belong to the shared customercombolocation layout, so the
		// channel-specific labels are applied in code.
		RadioButton botton0 = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton botton1 = (RadioButton) findViewById(R.id.radio_button1);
		RadioButton botton2 = (RadioButton) findViewById(R.id.radio_button2);
		RadioButton botton3 = (RadioButton) findViewById(R.id.radio_button3);

		botton0.setText("全馆促销");
		botton1.setText("精彩活动");
		botton2.setText("品牌折扣");
		botton3.setText("乐天微博");

		dbservice = new DBService(this);
		mth = getTabHost();
		mainbtGroup = (RadioGroup) findViewById(R.id.main_radio);

		publicName = getIntent().getStringExtra("publicName");
		imagePic = getIntent().getStringExtra("imagePic");

		textview = (TextView) findViewById(R.id.tvItemTitle);
		if (publicName != null) {
			textview.setText(publicName);
		}

		// 隐藏我的频道的加号
		boolean isHiddenAdd = false;
		String hiddenadd = getIntent().getStringExtra("hiddenadd");
		// Comparison is case-insensitive, so any casing of "true" hides the add button; null
		// leaves the database check in charge.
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
		initPopupWindow();

		// 1
		TabHost.TabSpec ts1 = mth.newTabSpec(Tab1).setIndicator(Tab1);
		Intent intent_info = new Intent(this,
				CustomerFocusSimpleTitleListActivity.class);
		// All four tabs share this screen's publicName and imagePic and differ only in sectionid,
		// type and target activity; firstItem goes to this first tab alone.
		intent_info.putExtra("sectionid", "683"); // 传递参数
		intent_info.putExtra("publicName", publicName);
		intent_info.putExtra("imagePic", imagePic);
		intent_info.putExtra("type", "3");
		intent_info.putExtra("hiddentitle", "true");
		intent_info.putExtra("firstItem", "true");
		ts1.setContent(intent_info);
		mth.addTab(ts1);

		// 2
		TabHost.TabSpec ts2 = mth.newTabSpec(Tab2).setIndicator(Tab2);
		Intent intent_info2 = new Intent(this, CustomerPicTitleListActivity.class);
		intent_info2.putExtra("sectionid", "684");
		intent_info2.putExtra("publicName", publicName);
		intent_info2.putExtra("imagePic", imagePic);
		intent_info2.putExtra("type", "5");
		intent_info2.putExtra("hiddentitle", "true");
		ts2.setContent(intent_info2);
		mth.addTab(ts2);

		// 3
		TabHost.TabSpec ts3 = mth.newTabSpec(Tab3).setIndicator(Tab3);
		Intent intent_info3 = new Intent(this,
				CustomerFocusSimpleTitleListActivity.class);
		intent_info3.putExtra("sectionid", "685"); // 传递参数
		intent_info3.putExtra("publicName", publicName);
		intent_info3.putExtra("imagePic", imagePic);
		intent_info3.putExtra("type", "3");
		intent_info3.putExtra("hiddentitle", "true");
		ts3.setContent(intent_info3);
		mth.addTab(ts3);

		// 4
		TabHost.TabSpec ts4 = mth.newTabSpec(Tab4).setIndicator(Tab4);
		Intent intent_info4 = new Intent(this, CustomerWeiboMessageActivity.class);
		intent_info4.putExtra("sectionid", "686");
		intent_info4.putExtra("publicName", publicName);
		intent_info4.putExtra("imagePic", imagePic);
		intent_info4.putExtra("type", "3");
		intent_info4.putExtra("hiddentitle", "true");
		ts4.setContent(intent_info4);
		mth.addTab(ts4);

		// 设置当前的view
		mth.setCurrentTab(0);

		mainbtGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Buttons 0 to 3 select tabs 0 to 3; an unknown id falls through and the
						// visible tab stays the same.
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
		// A stored channel record for sectionid wins; otherwise the Intent's name, icon and type
		// are saved with an empty url.
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		int number = dbservice.selectMapItemNumber();
		// The new entry sits one past the number DBService returns, so a returned 5 gives position
		// 6.
		number++;

		if (channelselect != null) {
			dbservice.insertMapItem(channelselect.getSectionId(),
					channelselect.getType(), channelselect.getImgPic(),
					channelselect.getName(), channelselect.getUrl(), number);
			Toast.makeText(getApplicationContext(), "订阅'" + channelselect.getName()
					+ "'频道成功！", Toast.LENGTH_SHORT).show();
		} else {
			dbservice.insertMapItem(sectionid, type, imagePic, publicName, "",
					number);
			Toast.makeText(getApplicationContext(), "订阅'" + publicName + "'频道成功！",
					Toast.LENGTH_SHORT).show();
		}
		// 隐藏新增按钮
		Button btn_add = (Button) findViewById(R.id.add);
		// Once the channel is saved, hiding the button prevents a repeat press on this screen.
		btn_add.setVisibility(View.GONE);
	}

	/** 返回* */
	public void onclickBack(View target) {
		// When this activity is the task root, back would leave the app, so MainTabActivity is
		// launched first.
		if (super.isTaskRoot()) {// 退出此窗口时，如果为出口,退回'默认'首页
			Intent it = new Intent(this, MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}

	private void initPopupWindow() {
		// Inflated without a parent, so the popup alone decides its size.
		popupWindowView = getLayoutInflater().inflate(R.layout.progress, null);
		// An alpha of 200 out of 255 leaves the progress bar background about 78% opaque.
		popupWindowView.findViewById(R.id.progressBar).getBackground()
				.setAlpha(200);
		// Sized FILL_PARENT in both directions, so once shown it covers the whole window.
		popWindow = new PopupWindow(popupWindowView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
}
