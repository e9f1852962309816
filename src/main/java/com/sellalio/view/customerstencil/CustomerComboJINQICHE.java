/*
 * Shows three tabs, each hosting CustomerFocusSimpleTitleListActivity for a hard-coded section id,
 * and lets a bottom radio group whose labels are set here pick the visible tab. onCreate reads the
 * channel's name, image, section id and type from the starting intent into fields that
 * onMyChannelClick later writes to DBService as a subscription. The add button is revealed only
 * when the intent does not request hiding and the section is not yet stored, and subscribing hides
 * it again. onclickBack starts MainTabActivity first when this screen is the task root, then
 * performs the normal back action.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.R;

/**
 * TabActivity is deprecated on Android, so the warning is silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class CustomerComboJINQICHE extends TabActivity
{
	public RadioGroup mainbtGroup; // 底部栏的组
	public TabHost mth; // 建立一个TabHost的对象
	
	private DBService dbservice = null;
	
	private TextView textview = null;
	
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	public static final String Tab4 = "Tab4";
	
	/**
	 * Copied from the launching intent in onCreate; any may be null if its extra was not supplied.
	 */
	private String publicName=null;
	private String imagePic = null;
	private String type = null;
	private String sectionid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainService.addActivity(this);// 加入Activity列表
		
		// Has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.customecombojin); // 设置底部栏
		
		dbservice = new DBService(this); // 实例化数据库操作对象
		
		mth = getTabHost();
		
		mainbtGroup = (RadioGroup) findViewById(R.id.main_radio);
		((RadioButton)findViewById(R.id.radio_button0)).setText("汽车资讯");
		((RadioButton)findViewById(R.id.radio_button1)).setText("临沂车市");
		((RadioButton)findViewById(R.id.radio_button2)).setText("车主课堂");
		
		Intent intent = getIntent();
		publicName = intent.getStringExtra("publicName");
		imagePic = intent.getStringExtra("imagePic");
		sectionid = intent.getStringExtra("sectionid");
		type = intent.getStringExtra("type");
		
		boolean isHiddenAdd = false; //是否隐藏加号
		String hiddenadd = intent.getStringExtra("hiddenadd");
		// Matching ignores case, so "TRUE" hides the button too; any other value or no value keeps
		// the button eligible.
		if (hiddenadd != null && hiddenadd.toLowerCase().equals("true")) {
			isHiddenAdd = true;
		}
		if(!isHiddenAdd){
			// Shown only when DBService has no entry for this section; otherwise the layout's own
			// visibility stands.
			boolean hasItem = dbservice.hasMapItem(sectionid);
			if (!hasItem) {
				Button btn_add = (Button) findViewById(R.id.add);
				btn_add.setVisibility(View.VISIBLE);
			}
		}
		
	    textview = (TextView)findViewById(R.id.tvItemTitle);
	    if(publicName != null){
	    	textview.setText(publicName);
	    }
	    
		// 资讯
		TabSpec ts1 = mth.newTabSpec(Tab1).setIndicator(Tab1);
		// Each tab embeds a separate activity started from this intent; only this first one is
		// also given firstItem "true".
		Intent intent_info = new Intent(this, CustomerFocusSimpleTitleListActivity.class); // 在不同的类中进行跳转
		intent_info.putExtra("sectionid", "616");
		intent_info.putExtra("publicName", publicName);
		intent_info.putExtra("imagePic", imagePic); 
		intent_info.putExtra("type", "0"); 
		intent_info.putExtra("hiddentitle", "true"); 
		intent_info.putExtra("firstItem", "true"); 
		ts1.setContent(intent_info);
		mth.addTab(ts1);

		// 临沂车
		TabSpec ts2 = mth.newTabSpec(Tab2).setIndicator(Tab2);
		Intent intent_info2 = new Intent(this, CustomerFocusSimpleTitleListActivity.class); // 在不同的类中进行跳转
		intent_info2.putExtra("sectionid", "614");
		intent_info2.putExtra("publicName", publicName);
		intent_info2.putExtra("imagePic", imagePic); 
		intent_info2.putExtra("type", "0"); 
		intent_info2.putExtra("hiddentitle", "true"); 
		ts2.setContent(intent_info2);
		mth.addTab(ts2);

		// 车主
		TabSpec ts3 = mth.newTabSpec(Tab3).setIndicator(Tab3);
		Intent intent_info3 = new Intent(CustomerComboJINQICHE.this, CustomerFocusSimpleTitleListActivity.class); // 在不同的类中进行跳转
		intent_info3.putExtra("sectionid", "726");
		intent_info3.putExtra("publicName", publicName);
		intent_info3.putExtra("imagePic", imagePic); 
		intent_info3.putExtra("type", "0"); 
		intent_info3.putExtra("hiddentitle", "true"); 
		ts3.setContent(intent_info3);
		mth.addTab(ts3);

		// Selects the tab tagged Tab1, whose intent uses section "616".
		mth.setCurrentTab(0);// 初始值设置为0，即第一个Tab
		
		//绑定response事件
		mainbtGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkId)
			{
				// Each case maps a button id to a tab index in the order tabs were added, e.g.
				// radio_button2 gives index 2, the tab tagged Tab3.
				switch (checkId)
				{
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
					
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 点击我的频道事件
	 * @param target
	 */
	public void onMyChannelClick(View target) {
		// A stored channel row is saved with its own fields; without one, the intent values are
		// saved with an empty url.
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid); //判断该频道是否固定频道
		// The new position is one past what selectMapItemNumber returns, e.g. 0 gives 1.
		int number = dbservice.selectMapItemNumber() + 1;
		  	 
		if(channelselect != null){
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), 
					channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(), number);
        	Toast.makeText(getApplicationContext(), "订阅'" + channelselect.getName() + "'频道成功！", Toast.LENGTH_SHORT).show();
		}
		else{
			dbservice.insertMapItem(sectionid, type, 
					imagePic, publicName, "", number);
			  	 
        	Toast.makeText(getApplicationContext(), "订阅'" + publicName + "'频道成功！", Toast.LENGTH_SHORT).show();
		}
		//隐藏按钮
		Button btn_add = (Button) findViewById(R.id.add);
		// GONE hides the button and removes its space, so the same screen cannot subscribe twice.
		btn_add.setVisibility(View.GONE);
	}
	
	public void onclickBack(View target) {
		// Finishing the task's root would leave nothing behind, so the main tabs are started
		// first.
		if(super.isTaskRoot() ){
			Intent it = new Intent(CustomerComboJINQICHE.this, MainTabActivity.class); // 在不同的类中进行跳转
			startActivity(it);
		}
		super.onBackPressed();
	}
	
	
	/**
	 * Bound to the Looper of the thread that builds the activity; each message, whatever it holds,
	 * shows the "no data" toast.
	 */
	Handler showInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(CustomerComboJINQICHE.this.getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
		}
	};
}
