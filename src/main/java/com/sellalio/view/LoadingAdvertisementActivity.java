/*
 * Advertisement splash screen that shows one random cached image from the "two" list in the
 * "loadingimgconfig" entry. After three seconds it opens MainTabActivity and finishes itself.
 * Unlike LoadingActivity, it does no data setup and starts no services.
 */
package com.sellalio.view;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.view.forum.MyInfoActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LoadingAdvertisementActivity extends Activity implements IBaseActivity {
	private ImageDownloadLocation imageDownloader;
	private DBService dbservice = null;
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		dbservice = new DBService(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadingadvertisement);
		ImageView background = (ImageView) findViewById(R.id.background);
		imageDownloader = new ImageDownloadLocation(this);
		String loadingImage=dbservice.getConfigItem("loadingimgconfig");
		if(loadingImage!=null&&!loadingImage.equals("")){
			Map<String, List<String>> map = DataService.getLoadingImgMap(loadingImage);
			List<String> twoList=map.get("two");
			Random r=new Random();
			// Requires the "two" list to hold at least one URL, since nextInt needs a positive
			// bound; with three URLs, nextInt(3) gives 0, 1 or 2.
			int number=r.nextInt(twoList.size());
			String url = twoList.get(number);				  
			File file = imageDownloader.getFileLocationCache().getFromFileCache(url);
			// The picked image is shown only if the file cache already has a file for its URL;
			// otherwise the layout's own background stays.
			if (file != null && file.isFile()) {
				Bitmap bitmap = imageDownloader.downloadBitmap(url);
				background.setImageBitmap(bitmap);			
			}	
		}
		// Posted to the main looper, so the countdown starts once onCreate has returned.
		forwardHandler.sendEmptyMessage(0);
	}
	private final Handler forwardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The three-second sleep runs off the main thread; onPostExecute then opens the main
			// tabs and closes this screen.
			new AsyncTask<Void,Void,Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					Intent mainTabIntent = new Intent(LoadingAdvertisementActivity.this,MainTabActivity.class);
					startActivity(mainTabIntent);		
					LoadingAdvertisementActivity.this.finish();
				}				
			}.execute(new Void[]{null});			
			// Loaded at once on the main thread, before the delay ends; on SQLiteException
			// mUserInfoDto keeps its previous value.
			try {
				MyInfoActivity.mUserInfoDto = dbservice.getUserInfo();
			} catch (SQLiteException e) {
				
			}
		}
	};
	@Override
	public void init() {
		
	}
	@Override
	public void refresh(Object... param) {
		
	}
   
}
