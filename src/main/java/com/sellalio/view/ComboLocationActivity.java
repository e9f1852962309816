/*
 * Hosts a channel's Weibo feed and forum in tabs and lets the user subscribe to the channel.
 * onCreate reads the channel's ids, name, image and type from the launching intent, passes them on
 * to each tab's activity, and decides whether to show the add button. onMyChannelClick stores the
 * subscription through DBService and hides that button.
 */
package com.sellalio.view;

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
import com.sellalio.adapter.MyChannelCommonAdapter;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;

/**
 * Tab 0 hosts WeiBoMessageActivity, tab 1 ForumListActivity for forum_id. The radio group
 * switches tabs and updates the title suffix between 微博 and 论坛.
 */
public class ComboLocationActivity extends TabActivity{
    public static final String Tab1= "Tab1";
    public static final String Tab2= "Tab2";
    public RadioGroup mainbtGroup;
    public TabHost mth;
    private DBService dbservice = null;
    private String publicName = null;
    private TextView textview = null;
    /**
     * sectionid, imagePic and type are copied from the launching intent in onCreate and reused by
     * onMyChannelClick.
     */
    private String sectionid = "";  
    private String imagePic = "";
    private String type = "";
    private MyChannelCommonAdapter mycommonadapter;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	    MainService.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combolocation);
		dbservice = new DBService(this);
		mth = getTabHost();
        mainbtGroup = (RadioGroup)findViewById(R.id.main_radio);
        String weibo_sectionid = getIntent().getStringExtra("weibo_sectionid");
        String forum_id = getIntent().getStringExtra("forum_id");
        sectionid = getIntent().getStringExtra("sectionid");
        publicName = getIntent().getStringExtra("publicName");
        imagePic = getIntent().getStringExtra("imagePic");
        type = getIntent().getStringExtra("type");
        textview = (TextView)findViewById(R.id.tvItemTitle);
        
        // Sets the first title only when a name was passed; the radio listener later sets it
        // regardless.
        if(publicName != null){
        	textview.setText(publicName+"微博");
        }

        String hiddenadd  = getIntent().getStringExtra("hiddenadd");
        boolean isHiddenAdd = false;
        // The check is case-insensitive, so "TRUE" or "True" also hides the add button.
        if(hiddenadd != null && hiddenadd.toLowerCase().equals("true")){
        	isHiddenAdd = true;
        }
        if(!isHiddenAdd){
        	// The add button is made visible only when this sectionid has no map item yet;
        	// otherwise it keeps its layout state.
        	boolean hasItem = dbservice.hasMapItem(sectionid);
        	if(!hasItem){
        		Button btn_add = (Button)findViewById(R.id.add);
        		btn_add.setVisibility(View.VISIBLE);
        	}
        }
        // Tab 0 receives weibo_sectionid under the sectionid key, not the channel's own sectionid,
        // along with a fixed type of "3".
        TabHost.TabSpec ts1 = mth.newTabSpec(Tab1).setIndicator(Tab1);
        Intent intent_info = new Intent(this,WeiBoMessageActivity.class);
        intent_info.putExtra("sectionid", weibo_sectionid);
        intent_info.putExtra("publicName", publicName+"微博");
        intent_info.putExtra("imagePic", imagePic);
		intent_info.putExtra("type", "3");
		intent_info.putExtra("hiddentitle", "true");
		ts1.setContent(intent_info);
    	mth.addTab(ts1);
    	
    	TabHost.TabSpec ts2 = mth.newTabSpec(Tab2).setIndicator(Tab2);
    	// The forum tab receives forum_id under the key fid.
    	Intent intent_forum = new Intent(this,ForumListActivity.class);
    	intent_forum.putExtra("fid", forum_id);
    	intent_forum.putExtra("publicName", publicName+"论坛");
    	intent_forum.putExtra("hiddentitle", "true");
    	ts2.setContent(intent_forum);
    	mth.addTab(ts2);
    	mth.setCurrentTab(0);
        
        // Only the two radio buttons are handled; any other checked id changes neither the title
        // nor the tab.
        mainbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                          case R.id.radio_button0:  //微博
                        	  textview.setText(publicName+"微博");
                                    mth.setCurrentTab(0);
                               break;
                          case R.id.radio_button1:  //论坛
                        	  textview.setText(publicName+"论坛");
                                    mth.setCurrentTab(1);
                              break;

                    }
            }
         });
	}
    
    public void onMyChannelClick(View target){
		// Prefers the stored channel record for sectionid. Without one, it falls back to the
		// intent values and an empty URL.
		ChannelDataDto channelselect = dbservice.getChannelItem(sectionid);
		// The new item's number is one past the current count. For example, with 4 items stored it
		// is inserted as 5.
		int number = dbservice.selectMapItemNumber();
		number = number+1;
		if(channelselect != null){
			dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(), channelselect.getName(), channelselect.getUrl(),number);
			Toast.makeText(getApplicationContext(), "订阅'"+channelselect.getName()+"'频道成功！",Toast.LENGTH_SHORT).show();
		}else{
			dbservice.insertMapItem(sectionid, type, imagePic , publicName, "",number);
			Toast.makeText(getApplicationContext(), "订阅'"+publicName+"'频道成功！",Toast.LENGTH_SHORT).show();
		}
		
		// Hidden after either branch, so the channel cannot be added twice from this screen.
		Button btn_add = (Button)findViewById(R.id.add);
		btn_add.setVisibility(View.GONE);
    }
    
    /**
     * Shows the 暂无数据 toast for any message it receives.
     */
    Handler showInfoHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
		};
	};
	
	public void onclickBack(View target){
		// When this is the task's only activity, MainTabActivity is started first, so backing out
		// lands on the main tabs instead of ending the task.
		if(super.isTaskRoot()){
			Intent it = new Intent(this,MainTabActivity.class);
			startActivity(it);
		}
		super.onBackPressed();
	}
}
