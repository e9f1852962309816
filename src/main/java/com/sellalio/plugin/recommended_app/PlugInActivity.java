/*
 * Shows a list of recommended apps, built from a list fetched from a server and a list cached on
 * disk, and lets the user open an installed app or start a download of a missing one.
 * goToPlugInActivity fetches the server list and passes it in the intent. onCreate reads the cache
 * through CatcheHelper, reconciles it with that list, drops the host app's own entry and binds the
 * result to a ListView. The activity and its adapter share one list, and icon downloads in the
 * adapter rewrite each entry's icon path to a local file. onDestroy writes that same list back so
 * the next launch starts from it.
 */
package com.sellalio.plugin.recommended_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalio.view.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlugInActivity extends Activity {
	public static final String Intent_Flag_ServerAppList = "1";
	public static final String Intent_Flag_App_URL = "2";
	private ListView listView_AppList;
	/**
	 * Shared by reference with the adapter and the click handler, and persisted in onDestroy;
	 * stays null when onCreate returns before choosing any list.
	 */
	private List<AppInfoDto> appList;
	private Context context;
	private CatcheHelper catcheHelper;
	
	public PlugInActivity(){
		// The activity is its own context, so every use of this field below refers to this
		// activity.
		context = this;
	}
	
	public static List<AppInfoDto> getNetAppList(String appPlugInServiceIpUrl){
		List<AppInfoDto> listAppInfoDto = DataService.getAppListFromNet(appPlugInServiceIpUrl);
		return listAppInfoDto;
	}
	
	/**
	 * The server list is fetched on the calling thread before the activity starts, so the caller
	 * waits for the network call.
	 */
	public static void goToPlugInActivity(Context context,final String appPlugInServiceIpUrl){
		Intent intent = new Intent(context,PlugInActivity.class);
		// The list is passed whole as a serializable extra; a null result gives a null extra,
		// which onCreate treats like an empty list.
		intent.putExtra(Intent_Flag_ServerAppList, (Serializable)getNetAppList(appPlugInServiceIpUrl));
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_hyhy_recommandapp_activity_plugin);
		TextView tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
		tvItemTitle.setText("更多精彩应用");
		
		Intent intent = getIntent();
		if(intent == null){
			throw new RuntimeException();
		}
		
		List<AppInfoDto> netAppList = (List<AppInfoDto>) intent.getSerializableExtra(Intent_Flag_ServerAppList);
	    
		catcheHelper = CatcheHelper.getInstance(context, "recappcatche.dat");
	    appList = catcheHelper.getCatche();
	    // Four cases: no cache and no server data returns without building the list; no cache uses
	    // the server list; cache plus server data merges; cache without server data is shown
	    // unchanged.
	    if(appList == null){
	    	if(netAppList == null || netAppList.size() == 0){
	    		return;
	    	}else if(netAppList != null && netAppList.size() > 0){
	    		appList = netAppList;
	    	}
	    }else if(appList != null){
	    	if(netAppList != null && netAppList.size() > 0){
		    	
		    	// Merge the cached list with the server list: add new apps, drop removed ones, refresh changed versions
		    	List<String> localAppIdList = new ArrayList<String>();
		    	List<String> netAppIdList = new ArrayList<String>();
		    	for(AppInfoDto appInfoDto : netAppList){
		    		netAppIdList.add(appInfoDto.getId());
		    	}
		    	for(AppInfoDto appInfoDto : appList){
		    		localAppIdList.add(appInfoDto.getId());
		    	}
		    	// New server entries are appended after the cached ones, so the first
		    	// localAppIdList.size() positions of appList still match localAppIdList by index.
		    	for(int i = 0 ; i < netAppIdList.size() ; i++){
		    		if(!localAppIdList.contains(netAppIdList.get(i))){
		    			appList.add(netAppList.get(i));
		    		}
		    	}
		    	// Walking backwards keeps lower indices valid while removing. Example: cached
		    	// [A,B,C], server [B,D]: after appending D the list is [A,B,C,D]; j=2 drops C, j=1
		    	// keeps B, j=0 drops A, leaving [B,D].
		    	for(int j = localAppIdList.size() - 1 ; j > -1 ; j--){
		    		if(!netAppIdList.contains(localAppIdList.get(j))){
		    			appList.remove(j);
		    		}
		    	}
		    	
		    	for(AppInfoDto netApp : netAppList){
		    		for(AppInfoDto localApp : appList){
		    			// A cached entry whose local icon file is gone gets the server icon URL
		    			// back, so the adapter loads it again.
		    			File file = new File(localApp.getIconUrl());
		    			if(!file.exists()){
		    				for(AppInfoDto appInfoDto : netAppList){
		    					if(appInfoDto.getId().equals(localApp.getId())){
		    						localApp.setIconUrl(appInfoDto.getIconUrl());
		    		    		}
		    				}
		    			}
		    			// On a version change the cached icon file is deleted and every field is
		    			// copied from the server entry, including its icon URL, so a fresh icon is
		    			// fetched.
		    			if(netApp.getId().equals(localApp.getId()) && !netApp.getVsersion().equals(localApp.getVsersion())){
		    				if(file.exists())
		    					file.delete();
		    				localApp.setAppIntroduction(netApp.getAppIntroduction());
		    				localApp.setAppName(netApp.getAppName());
		    				localApp.setVersion(netApp.getVsersion());
		    				localApp.setSlogan(netApp.getSlogan());
		    				localApp.setDownloadStringUrl(netApp.getDownloadStringUrl());
		    				localApp.setIconUrl(netApp.getIconUrl());
		    				localApp.setPackageName(netApp.getPackageName());
		    			}
		    		}
		    	}
		    }
	    }
	    
	    final String currentAppPackageName = this.getApplicationInfo().packageName;
	    // Only the first entry with the host app's package name is removed, because the loop stops
	    // at the first match.
	    for(int i = 0 ; i < appList.size() ; i++){
	    	AppInfoDto appInfoDto = appList.get(i);
	    	if(appInfoDto.getPackageName().equals(currentAppPackageName)){
	    		appList.remove(i);
	    		break;
	    	}
	    }
		
	    listView_AppList = (ListView)findViewById(R.id.com_hyhy_recommandapp_plugin_listView_appLlist);
	    listView_AppList.setAdapter(new RecommandAppAdapter(context,appList));
	    listView_AppList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is read directly because the adapter's getItem returns null.
				final AppInfoDto appInfoDto = appList.get(position);
				if(AppUtil.checkApkExist(context,appInfoDto.getPackageName())){
					AppUtil.launchApp(context,appInfoDto.getPackageName());
				}else{
					
					final AlertDialog msgBox = new AlertDialog.Builder(context).create();  
	                // show() runs before the window's content view is replaced, so the custom
	                // layout takes the place of the default dialog content.
	                msgBox.show();
	                Window window = msgBox.getWindow();
	                window.setContentView(R.layout.com_hyhy_recommandapp_msgbox);
	                final ImageView msgBox_appIcon = (ImageView)window.findViewById(R.id.com_hyhy_recommandapp_msgbox_imageView_appIcon);
	                
	                AsyncTaskWorker.doAsyncTask(new IAsyncTaskWorkCallBack(){

						@Override
						public Object doAsyncTask(){
							return null;
						}

						@Override
						public void finishTask(Object object) {
							if(object != null){
								msgBox_appIcon.setImageDrawable((Drawable) object);
							}else{
								msgBox_appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.com_hyhy_recommandapp_no_apk));
							}
						}

						@Override
						public Object checkWork() {
							File file = new File(appInfoDto.getIconUrl());
			    			Drawable icon = null;
							if(file.exists()){
								icon = Drawable.createFromPath(appInfoDto.getIconUrl());
			    			}
							return icon;
						}
	                	
	                });
	                
	                TextView msgBox_appName = (TextView)window.findViewById(R.id.com_hyhy_recommandapp_msgbox_appName);
	                msgBox_appName.setText(appInfoDto.getAppName());
	                TextView msgBox_appIntroduction = (TextView)window.findViewById(R.id.com_hyhy_recommandapp_msgbox_textView_appIntroduction);
	                msgBox_appIntroduction.setText(appInfoDto.getAppIntroduction());
	                Button msgBox_btnDownload = (Button)window.findViewById(R.id.com_hyhy_recommandapp_msgBox_button_download);
	                Button msgBox_btnNo = (Button)window.findViewById(R.id.com_hyhy_recommandapp_msgBox_button_no);
	                msgBox_btnNo.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							msgBox.cancel();
						}
	                });
	                
	                msgBox_btnDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent downLoadServiceiIntent = new Intent(context,DownloadServce.class);	
					    	// The whole AppInfoDto goes to DownloadServce under the key "app"; the
					    	// dialog closes once the service is started.
					    	downLoadServiceiIntent.putExtra("app", appInfoDto);
					    	context.startService(downLoadServiceiIntent);
							msgBox.cancel();
						}
	                	
	                });
				}
			}
	    });
	}
	
	/**
	 * Feeds appList to the ListView; getItem and getItemId return fixed values, and rows are
	 * looked up by position only.
	 */
	private class RecommandAppAdapter extends BaseAdapter{

		private Context context;
		private List<AppInfoDto> appList;

		public RecommandAppAdapter(Context context ,List<AppInfoDto> applist) {
			this.context = context;
			this.appList = applist;
		}
		
		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Rows are inflated only when no recycled view is offered; a recycled row is
				// refilled with the current entry below.
				convertView = LayoutInflater.from(context).inflate(R.layout.com_hyhy_recommandapp_plugin_lv_item, null);
			}
			final ImageView imageView_icon = (ImageView) convertView.findViewById(R.id.com_hyhy_recommandapp_plugin_imageView_appIcon);
			final TextView textView_appIntroduction = (TextView) convertView.findViewById(R.id.com_hyhy_recommandapp_plugin_textView_appIntroduction);
			textView_appIntroduction.setMaxLines(2);
			final TextView textView_appName = (TextView) convertView.findViewById(R.id.com_hyhy_recommandapp_plugin_textView_appName);
			final AppInfoDto appInfo = appList.get(position);
			textView_appIntroduction.setText(appInfo.getSlogan());
			textView_appName.setText(appInfo.getAppName());
			// The tag marks which entry this ImageView currently shows, so a late async result for
			// a recycled row can be told apart in finishTask.
			imageView_icon.setTag(appInfo);
			AsyncTaskWorker.doAsyncTask(new IAsyncTaskWorkCallBack(){
				
				@Override
				public Object doAsyncTask(){
					String iconUrl = appInfo.getIconUrl();
					// The extension is the text after the last dot, e.g. "icon.jpg" gives "jpg";
					// with no dot, lastIndexOf returns -1 and the whole string is used.
					String extendName = iconUrl.substring(iconUrl.lastIndexOf(".") + 1);
					Drawable icon = ImageUtil.loadImageFromNetwork(appInfo.getIconUrl());
					if(icon != null){
						Bitmap bmpIcon = ImageUtil.convertDrawableToBitmap(icon);
				    	try {  
				    		// The downloaded icon is saved as PNG at quality 100 in the app's
				    		// private files directory, named after the app name plus that
				    		// extension.
				    		FileOutputStream fs = context.openFileOutput(appInfo.getAppName() + "." + extendName, Context.MODE_PRIVATE); 
				    		bmpIcon.compress(Bitmap.CompressFormat.PNG, 100, fs);
				    		fs.flush();  
				    		fs.close();
				    		// The absolute path of the saved file, e.g.
				    		// /data/data/<package>/files/<name>.<ext>, replaces the icon URL, so
				    		// checkWork and later launches read the local copy.
				    		String cleanPath = Environment.getDataDirectory() + "/data/" 
				    				+ context.getApplicationInfo().packageName + "/files/" 
				    				+ appInfo.getAppName() + "." + extendName;
				    		appInfo.setIconUrl(cleanPath);
				    	} catch (FileNotFoundException e) {
				    		e.printStackTrace();  
				    	} catch (IOException e) {
				    		e.printStackTrace();  
				    	}  
					}
					return icon;
				}

				@Override
				public void finishTask(Object object) {
					// Identity check: if the row has since been rebound to another entry, this
					// result is dropped instead of overwriting its icon.
					if(imageView_icon.getTag() != appInfo){
						return;
					}
					Drawable icon = (Drawable) object;
					if(icon != null){
						imageView_icon.setImageDrawable(icon);
					}else{
						imageView_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.com_hyhy_recommandapp_no_apk));
					}
				}

				@Override
				public Object checkWork() {
					// Loads the icon straight from the stored path when that file exists;
					// otherwise it returns null.
					File file = new File(appInfo.getIconUrl());
					return file.exists() ? Drawable.createFromPath(appInfo.getIconUrl()) : null;
				}
					
			});
			return convertView;
		}
	}
	
	/**
	 * Uses the default back handling, which finishes the activity and triggers onDestroy.
	 */
	public void onclickBack(View v){
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the merged list, including icon paths rewritten to local files, through
		// CatcheHelper; nothing is written if onCreate returned before choosing a list.
		if(appList != null)
			CatcheHelper.writeObject(appList);
	}
}
