/*
 * Splash screen that prepares local data on first run, then hands off to the main tab screen.
 * onCreate finishes every activity registered in MainService, registers itself, opens the database
 * service and posts a message to enterMainTab. That handler checks the stored "dbversion" entry;
 * when setup is due, it adds a launcher shortcut, copies the database and image files and sets
 * isInit. It then signals forwardHandler, which waits two seconds off the main thread, starts
 * MainTabActivity and both services, and closes this screen. Meanwhile the background may show a
 * cached image named by the "loadingimgconfig" entry.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CommonParam;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;
import com.sellalio.service.DataBaseHelper;
import com.sellalio.service.DataService;
import com.sellalio.service.LocationImageHelper;
import com.sellalio.service.MainService;
import com.sellalio.view.forum.MyInfoActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadingActivity extends Activity implements IBaseActivity {
	private DBService dbservice = null;
	/**
	 * Static, so it keeps its value for the life of the process; it becomes true only after a
	 * setup pass finishes both copy steps.
	 */
	private static boolean isInit=false;
	/**
	 * 刷新数据
	 */
	public static final int REFRESH_DATA = 1;
	/**
	 * Created on the main thread, so the message posted in onCreate is handled only after onCreate
	 * returns, when dbservice is already assigned.
	 */
	Handler enterMainTab=new Handler(){
		public void handleMessage(Message msg){
			String dbversion=dbservice.getConfigItem("dbversion");
			Map<String,List<String>> imgmap=new HashMap<String,List<String>> ();				
			// Setup runs when the entry is absent or holds anything but "1.2", for example null or
			// "1.1".
			if(dbversion==null||!dbversion.equals("1.2")){
				createIcon();
				//数据库操作
				DataBaseHelper myDbHelper = new DataBaseHelper(getApplicationContext());  
				  try {  
					  myDbHelper.createDataBase();  
			            } catch (IOException ioe) {
			            	// A failed database copy is logged and this screen closes without
			            	// marking setup done, so the next launch runs setup again.
			            	ioe.printStackTrace();
			            	LoadingActivity.this.finish();
			            	return;
			            }
				//复制图片文件
				LocationImageHelper  localtionImageHelper= new LocationImageHelper(LoadingActivity.this);
				localtionImageHelper.copyfiles();
				// Reached only when both copy steps return normally.
				isInit=true;
			}
			// Every path reaches this call except the failed database copy, which returns early.
			forwardHandler.sendEmptyMessage(0);	
		}
	};
	private ImageDownloadLocation imageDownloader;
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		@SuppressWarnings("unused")
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = this.getPackageManager();
		// Finishes each activity recorded in MainService.allActivity before this one is added to
		// that list.
		for(int i=0;i<MainService.allActivity.size();i++){
			Activity a= MainService.allActivity.get(i);
			a.finish();
		}
		MainService.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏设置，隐藏窗口所有装饰
		setContentView(R.layout.loading);
		dbservice = new DBService(this);
		// Runs before enterMainTab's message is posted, because that handler reads config entries
		// through dbservice.
		dbservice.creckCreateTable();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		imageDownloader = new ImageDownloadLocation(this);
		// Posting instead of calling directly defers setup until after onCreate returns and the
		// layout is set.
		enterMainTab.sendMessage(new Message());
		ImageView bgimage = (ImageView) findViewById(R.id.mainlayout);
		String loadingImage=dbservice.getConfigItem("loadingimgconfig");
		if (loadingImage!=null&&!loadingImage.equals("")) {
			// Only the first URL under key "one" is used, and it is drawn only when the file cache
			// already holds a file for it.
			Map<String, List<String>> map = DataService.getLoadingImgMap(loadingImage);
			String url = map.get("one").get(0);				  
			File file = imageDownloader.getFileLocationCache().getFromFileCache(url);
			if (file != null && file.isFile()) {
				Bitmap bitmap = imageDownloader.downloadBitmap(url);
				if(bitmap!=null){
					bgimage.setImageBitmap(bitmap);				
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private final Handler forwardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The sleep runs on the AsyncTask's background thread; onPostExecute runs on the main
			// thread afterwards.
			new AsyncTask<Void,Void,Void>(){

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// If setup did not run in this process, CommonParam.isInit keeps whatever
					// value it already had.
					if(isInit){
						CommonParam.isInit=true;
					}
					Intent mainTabIntent = new Intent(LoadingActivity.this,MainTabActivity.class);
					startActivity(mainTabIntent);	
					// Order: open the main tabs, then start the services, then close this screen.
					init();
					LoadingActivity.this.finish();
				}				
			}.execute(new Void[]{null});			
			// Runs immediately on the main thread, before the delay ends; on SQLiteException
			// mUserInfoDto keeps its previous value.
			try {
				MyInfoActivity.mUserInfoDto = dbservice.getUserInfo();
			} catch (SQLiteException e) {
				
			}
		}
	};
	@Override
	public void init() {
		//启动主服务
		Intent mainservice=new Intent("com.sellalio.service.MainService");
		startService(mainservice);
		//启动消息服务
		Intent mainMessageService=new Intent("com.sellalio.service.MessageService");
		startService(mainMessageService);
	}
	public void createIcon() {
		// Launcher shortcut whose target is LoadingActivity, so launches from it go through the
		// version check again.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);  
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,this.getString(R.string.app_name));
		Intent intent =new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(getPackageName(), "com.sellalio.view.LoadingActivity");
		intent.setComponent(cn);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		// 发送广播
		sendBroadcast(shortcutintent);
	}

	@Override
	public void refresh(Object... param) {
		
	}
}
