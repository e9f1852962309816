/*
 * Builds a tab screen whose tabs come from a list of ChildChannelDto objects passed in the intent,
 * creating one radio button and one CustomerFocusSimpleTitleListActivity tab per child channel.
 * Each button carries its ChildChannelDto as a tag, and the checked-change listener reads that tag
 * to select the tab whose tag is the channel name, so button and tab are linked by name rather
 * than by index. The parent channel's name, image, section id and type are also kept in fields so
 * onMyChannelClick can save it as a subscription through DBService and then hide the add button.
 * onclickBack opens MainTabActivity first when this screen is the task root.
 */
package com.sellalio.view.customerstencil;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.DataTypeDto.ChildChannelDto;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.R;

import java.util.ArrayList;

public class CustomerComboJINMEISHI extends TabActivity
{
	public RadioGroup mainbtGroup; // 底部栏的组
	public TabHost mth; // 建立一个TabHost的对象
	
	private DBService dbservice = null;
	
	private TextView textview = null;
	
	public static final String Tab1 = "Tab1";
	public static final String Tab2 = "Tab2";
	public static final String Tab3 = "Tab3";
	public static final String Tab4 = "Tab4";
	
	
	private LayoutInflater   inflater;
	
	/**
	 * Set from intent extras in onCreate and reused by onMyChannelClick; each is null when its
	 * extra is missing.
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
		
		// Must precede setContentView, as Android rejects window features requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.customecombojin); // 设置底部栏
		
		dbservice = new DBService(this); // 实例化数据库操作对象
		
		mth = getTabHost();
		
		mainbtGroup = (RadioGroup) findViewById(R.id.main_radio);
		
		Intent intent = getIntent();
		// The intent must carry a non-empty list here, because its size is later used as a divisor
		// for button width.
		ArrayList<DataTypeDto.ChildChannelDto> child = (ArrayList<ChildChannelDto>)intent.getSerializableExtra("child");
		publicName = intent.getStringExtra("publicName");
		imagePic = intent.getStringExtra("imagePic");
		sectionid = intent.getStringExtra("sectionid");
		type = intent.getStringExtra("type");
		
		boolean isHiddenAdd = false; //是否隐藏加号
		String hiddenadd = intent.getStringExtra("hiddenadd");
		// Case-insensitive, so "True" also hides the button; anything else or no extra leaves it
		// eligible.
		if (hiddenadd != null && hiddenadd.toLowerCase().equals("true")) {
			isHiddenAdd = true;
		}
		if(!isHiddenAdd){
			// The button is revealed only for a section DBService does not already hold.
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
	    inflater = this.getLayoutInflater(); //得到LayoutInflater
        DisplayMetrics dm=new DisplayMetrics();
        //取得窗口属性
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        
        int id = 0;
        int size = child.size();
        // The shared layout's own buttons carry no ChildChannelDto for the listener below.
        mainbtGroup.removeAllViews();
        
        // 按钮平分屏幕宽度
        int w = screenWidth / size;
		// Integer division drops the remainder, e.g. a 1080-pixel screen with 7 channels gives
		// 154-pixel buttons and leaves 2 pixels unused.
		for(int i =0;i<size;i++){
        	ChildChannelDto dto = child.get(i);
        	
        	//设置按钮
        	RadioButton rb =  (RadioButton)inflater.inflate(R.layout.child_radio_button, null); //获得RadioButton	
        	String channelName = dto.getChannelName();
        	rb.setText(channelName);
        	// The listener reads this tag back to find which tab to show.
        	rb.setTag(dto); //设置tag
        	
        	// Width is the even share computed above; height fills the group.
        	mainbtGroup.addView(rb, w, LayoutParams.FILL_PARENT);	 //添加按钮	
        	
        	// Read after addView because RadioGroup can give a child its id when it joins the
        	// group.
        	if(i==0)
        		id = rb.getId();
        	
        	// The channel name is both tag and indicator; two channels with the same name would
        	// share one tag, so a tag lookup could not tell them apart.
        	TabSpec  ts = mth.newTabSpec(channelName) //设置tab名称
        			.setIndicator(channelName);
    		Intent intent_info = new Intent(this, CustomerFocusSimpleTitleListActivity.class); // 在不同的类中进行跳转
    		intent_info.putExtra("sectionid", dto.getChannelId());
    		intent_info.putExtra("publicName", channelName);
    		intent_info.putExtra("imagePic", imagePic); 
    		intent_info.putExtra("type", "0"); 
    		intent_info.putExtra("hiddentitle", "true"); 
    		// Unlike fixed tab screens, every child tab here is sent firstItem "true" and its own
    		// channel name as publicName.
    		intent_info.putExtra("firstItem", "true"); 
    		ts.setContent(intent_info); //设置Activity
    		mth.addTab(ts);  			      
        }
        // Checked before the listener is attached, so this only marks the first button;
        // setCurrentTab below does the actual tab switch.
        mainbtGroup.check(id);
		mth.setCurrentTab(0);// 初始值设置为0，即第一个Tab
		
		//绑定response事件
		mainbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkId)
			{
				// The checked id is looked up in the group and its tag cast back; a button without
				// a ChildChannelDto tag would not resolve to a tab.
				View button = group.findViewById(checkId);
				ChildChannelDto dto=  (ChildChannelDto) button.getTag();
				mth.setCurrentTabByTag(dto.getChannelName());
			}
		});
	}
	
	/**
	 * 点击我的频道事件
	 * @param target
	 */
	public void onMyChannelClick(View target) {
		// A stored channel row takes priority; otherwise the intent values are saved with an empty
		// url.
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid); //判断该频道是否固定频道
		// Position is one past what selectMapItemNumber returns, e.g. 2 gives 3.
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
		btn_add.setVisibility(View.GONE);
	}
	
	public void onclickBack(View target) {
		// If this is the task's only activity, the main tabs are started first so going back lands
		// there.
		if(super.isTaskRoot() ){
			Intent it = new Intent(CustomerComboJINMEISHI.this, MainTabActivity.class); // 在不同的类中进行跳转
			startActivity(it);
		}
		super.onBackPressed();
	}
	
	
	/**
	 * Created during construction and bound to that thread's Looper; any message shows the "no
	 * data" toast regardless of its contents.
	 */
	Handler showInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(CustomerComboJINMEISHI.this.getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
		}
	};
}
