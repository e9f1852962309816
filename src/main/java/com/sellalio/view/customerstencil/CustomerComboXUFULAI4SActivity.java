/*
 * Hosts a tabbed channel screen: it reads the channel's name, image, section id and type from the
 * launching intent, builds three tabs that each start a child list activity with its own fixed
 * section id and template type, and switches tabs from a bottom radio group. onMyChannelClick
 * reuses those intent values to record the channel in the local database through DBService, then
 * hides the add button, so onCreate must have set dbservice and the fields first. onclickBack goes
 * to the main tab activity when this screen is the only one in its task.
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
import android.widget.RadioGroup.OnCheckedChangeListener;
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
 * Extending TabActivity lets getTabHost() find the TabHost in the inflated layout and run each
 * tab's content as an embedded activity.
 */
public class CustomerComboXUFULAI4SActivity extends TabActivity {
    private DBService dbservice=null;
    private TextView textview=null;
    private String publicName=null;
    private String imagePic=null;
    private String type = null;
    private String sectionid = null;
    //底部渠道，新闻
    public static final String Tab1="Tab1";
    public static final String Tab2="Tab2";
    public static final String Tab3="Tab3";
    public static final String Tab4="Tab4";
    
    public  RadioGroup  mainbtGroup;//定义单选按钮组
    public TabHost mth;//定义一个tabHost对象
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 MobclickAgent.onError(this);  //错误报送统计
		 MainService.addActivity(this);
		 // Window features must be requested before setContentView; Android rejects them once
		 // content has been set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		 setContentView(R.layout.customercombolocation);     
        dbservice = new DBService(this);
		mth=this.getTabHost();
		mainbtGroup=(RadioGroup) findViewById(R.id.main_radio);
		((RadioButton)findViewById(R.id.radio_button0)).setText("促销信息");
		((RadioButton)findViewById(R.id.radio_button1)).setText("车型推荐");
		((RadioButton)findViewById(R.id.radio_button2)).setText("微博");
		((RadioButton)findViewById(R.id.radio_button3)).setText("预约咨询");
        //获取主页传递过来的参数
        publicName=getIntent().getStringExtra("publicName");
        imagePic=getIntent().getStringExtra("imagePic");
        sectionid=getIntent().getStringExtra("sectionid");
        type=getIntent().getStringExtra("type");
        //参数hiddenadd,true值，隐藏添加按钮
        boolean isHiddenAdd=false;
        String hiddenadd=getIntent().getStringExtra("hiddenadd");
        // Only the text "true", in any letter case, hides the add button; a missing or other value
        // leaves isHiddenAdd false.
        if(hiddenadd!=null&&hiddenadd.toLowerCase().equals("true")){
        	isHiddenAdd=true;
        }
        if(!isHiddenAdd){
            // The button is made visible only when hasMapItem(sectionid) reports the channel is
            // not stored yet; otherwise it keeps the visibility the layout gives it.
            boolean hasItem=dbservice.hasMapItem(sectionid);//已经存在true
            if(!hasItem){
            	((Button)findViewById(R.id.add)).setVisibility(View.VISIBLE);
            }
        }

        //设置标题栏
        textview=(TextView) findViewById(R.id.tvItemTitle);
        if(publicName!=null){
        	textview.setText(publicName);
        }
       //促销信息
        TabSpec ts1=mth.newTabSpec(Tab1).setIndicator(Tab1);
        Intent intent_info = new Intent(this, CustomerFocusSimpleTitleListActivity.class);
        // Each tab sends its own fixed section id and template type to the child; only publicName
        // and imagePic come from this screen's intent.
        intent_info.putExtra("sectionid", "712");//渠道细分ID
        intent_info.putExtra("publicName",publicName);//公众号
        intent_info.putExtra("imagePic",imagePic);//图片地址
        intent_info.putExtra("type", "0");//新闻的第二种模板，简单的新闻样式，但是带有焦点图
        //参数hiddentitle=true 隐藏标题栏
        intent_info.putExtra("hiddentitle","true");
        // firstItem is sent to the first tab only.
        intent_info.putExtra("firstItem","true");
        ts1.setContent(intent_info);
        mth.addTab(ts1);
        //车型推荐
        TabSpec ts2=mth.newTabSpec(Tab2).setIndicator(Tab2);
        Intent intent_info2 = new Intent(this, CustomerPicTitleListActivity.class);
        intent_info2.putExtra("sectionid", "713");//渠道细分ID
        intent_info2.putExtra("publicName",publicName);//公众号
        intent_info2.putExtra("imagePic",imagePic);//图片地址
        intent_info2.putExtra("type", "5");//5车系图片新闻模板
        //参数hiddentitle=true 隐藏标题栏
        intent_info2.putExtra("hiddentitle","true");
        ts2.setContent(intent_info2);
        mth.addTab(ts2);
        //微博
        TabSpec ts3=mth.newTabSpec(Tab3).setIndicator(Tab3);
        Intent intent_info3 = new Intent(this, CustomerWeiboMessageActivity.class); 
        intent_info3.putExtra("sectionid", "714");//渠道细分ID
        intent_info3.putExtra("publicName",publicName);//公众号
        intent_info3.putExtra("imagePic",imagePic);//图片地址
        intent_info3.putExtra("type", "3");//3微博新闻模板
        //参数hiddentitle=true 隐藏标题栏
        intent_info3.putExtra("hiddentitle","true");
        ts3.setContent(intent_info3);
        mth.addTab(ts3);
        //设置默认页
        mth.setCurrentTab(0);
        // Radio ids map in order to tab indices 0 to 3; setCurrentTab(0) above selects the first
        // tab before any radio change.
        mainbtGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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

	/**
	 * Shows a short "no data" toast for any message posted to it, on the thread that created the
	 * activity.
	 */
	Handler showInfoHandler=new  Handler(){ 
		@Override 
		public void  handleMessage(Message msg) {
		    super.handleMessage(msg);
			Toast.makeText(getApplicationContext(),"暂无数据",Toast.LENGTH_SHORT).show();
	    }
    };
	public void onMyChannelClick(View target) {
		ChannelDataDto channelselect=dbservice.getChannelItem(sectionid);
        // The new entry's order number is one more than the value from selectMapItemNumber(); for
        // example 4 gives 5.
        int number=dbservice.selectMapItemNumber();
        number=number+1;
        // A stored channel record takes precedence; without one, the values from the intent are
        // saved with an empty url.
        if(channelselect!=null){
        	dbservice.insertMapItem(channelselect.getSectionId(), channelselect.getType(), channelselect.getImgPic(),channelselect.getName(),channelselect.getUrl(), number);
            Toast.makeText(getApplicationContext(), "订阅'"+channelselect.getName()+"'频道成功！", Toast.LENGTH_SHORT).show();
        }else{
        	dbservice.insertMapItem(sectionid, type, imagePic,publicName,"", number);
            Toast.makeText(getApplicationContext(), "订阅'"+publicName+"'频道成功！", Toast.LENGTH_SHORT).show();
        }
        ((Button)findViewById(R.id.add)).setVisibility(View.GONE);
	}
	public void onclickBack(View target){
		// When this activity is the root of its task, going back would leave the app, so
		// MainTabActivity is started first; onBackPressed then closes this screen in either case.
		if(super.isTaskRoot()){
			Intent it=new Intent(this,MainTabActivity.class);
			this.startActivity(it);
		}
		super.onBackPressed();
	}
}
