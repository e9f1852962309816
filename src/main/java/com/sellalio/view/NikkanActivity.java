/*
 * Renders a page from a NikkanDto received in the "nikkandata" extra by inflating rows into one
 * vertical LinearLayout. onCreate stores the DTO and posts to loadNikkan, which appends focus
 * rows, sections under banners, a history block and a "more" row, in that order. Each clickable
 * row carries its DTO as view tag; the click reads the tag back, fetches data through DataService
 * on an AsyncTask, and starts the next activity with the result. That activity may be the content
 * screen, this class with another page, or the history list. A shared progress dialog covers the
 * fetches opened from rows.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.nikkan.NikkanDto;
import com.sellalio.dto.nikkan.NikkanHistoryDto;
import com.sellalio.dto.nikkan.NikkanTodayDto;
import com.sellalio.dto.nikkan.NikkanTodayItemDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.MACUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NikkanActivity extends Activity implements IBaseActivity {
	private LinearLayout nikkandataLY;
    /**
     * If this is null or has no channel, loadNikkan renders nothing.
     */
    private NikkanDto data;
    private DBService dbservice = null;
    /**
     * Set from the channel title in loadNikkan and passed to the content screen as "publicName";
     * it is null until loadNikkan has run.
     */
    private String _publicName;
    private ImageDownloader imageDownloader;
    /**
     * Created in onCreate before any row exists, so click handlers normally find it non-null.
     */
    private Dialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature runs before super.onCreate and setContentView, because the feature
		// must be requested before content is added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nikkanpage);	
		MobclickAgent.onError(this);
		MainService.addActivity(this);
		this.imageDownloader = new ImageDownloader(this);
		this.dbservice = new DBService(this);
		initPopupWindow();
		data = (NikkanDto) getIntent().getSerializableExtra("nikkandata");
		nikkandataLY = (LinearLayout) findViewById(R.id.nikkandata);	
		// Rendering is posted rather than run inline, so it runs on the main thread after onCreate
		// returns.
		loadNikkan.sendEmptyMessage(0);
	}

	Handler loadNikkan = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (nikkandataLY == null || data == null || data.getChannel() == null) {
				return;
			}
						
			TextView titleView   =	(TextView) findViewById(R.id.tvItemTitle);	
			titleView.setText(data.getChannel().getTitle());	
			_publicName  = data.getChannel().getTitle();
			
			// A section whose focus is "1" after trim and lowercase shows only the first entry of
			// its list, as a large top row; other sections are rendered whole by loadNikkandata.
			// For example, a focus of " 1 " with three items shows only item 0. Focus sections
			// need at least one item for get(0).
			for (int i = 0; i < data.getToday().size(); i++) {
				NikkanTodayDto dto = data.getToday().get(i);				
				if (dto.getFocus().trim().toLowerCase().equals("1")){
					NikkanTodayItemDto itemdto = dto.getTodayitemList().get(0);
					if(itemdto != null){
						View statusView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkantop, null);	
						ImageView img = (ImageView) statusView.findViewById(R.id.vw_ItemPortrait1);
						// Image, title and description must be non-null because trim is called on
						// them. Blank values leave the layout's defaults, and the image view
						// becomes visible only for a non-blank URL.
						if (!itemdto.getFirstImage().trim().equals("")) {
							img.setVisibility(View.VISIBLE);
							imageDownloader.download(itemdto.getFirstImage(), img);
						}
						TextView title = (TextView) statusView.findViewById(R.id.tvItemTitle);
						if (!itemdto.getTitle().trim().equals("")) {
							title.setText(itemdto.getTitle());
						}
						TextView tvItemContent = (TextView) statusView.findViewById(R.id.tvItemContent);
						if (!itemdto.getDescription().trim().equals("")) {
							tvItemContent.setText(itemdto.getDescription());
						}
						statusView.setTag(itemdto);
						statusView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {								
								getTodayNikkan(v);
							}
						});
						// Inserting at getChildCount appends, so rows appear in the order they are
						// built.
						nikkandataLY.addView(statusView, nikkandataLY.getChildCount());
					}
				}
				else{
					loadNikkandata(dto);
				}
			}
			
			// This banner and the "more" row are added even when the history list is empty.
			View bannerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanitembanner, null);	
			TextView title = (TextView) bannerView.findViewById(R.id.bannername);
			title.setText("往日期刊"); 
			nikkandataLY.addView(bannerView, nikkandataLY.getChildCount());
			for (int i = 0; i < data.getHistory().size(); i++) {
				NikkanHistoryDto dto = data.getHistory().get(i);		
				loadNikkanHistoryData(dto);	
			}
			
			View showmore = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanmore, null);	
			ImageView imageview = (ImageView) showmore.findViewById(R.id.moreclick);
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {								
					getMoreNikkan(v);
				}
			});
			nikkandataLY.addView(showmore, nikkandataLY.getChildCount());
		};
	};
	
	
	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
	}
	
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onclickBack(View v) {
		// When this activity is alone in its task, the main tabs are started first so that leaving
		// lands there. The screen closes only when the dialog exists and is not showing; while it
		// shows, the press does nothing.
		if (isTaskRoot()) {
            Intent it = new Intent(NikkanActivity.this, MainTabActivity.class);
            startActivity(it);
        }
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			super.onBackPressed();
		}
	}
	public void getHistoryNikKan(View view){
		// The tag was set by loadNikkanHistoryData.
		final NikkanHistoryDto  historydto = (NikkanHistoryDto) view.getTag();
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// The fetch and startActivity both run in doInBackground. onPostExecute then runs on the
		// UI thread and dismisses the dialog after the new screen has been requested.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {					
				Map<String, String> param = new HashMap<String, String>();
				param.put("action", "getNikKan");
				param.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
				param.put("aid", historydto.getId());
				
				Task task = new Task(Task.INFO_NIKKAN, param);
				NikkanDto dto	= DataService.getNIKKANData(task);   
				Intent it = new Intent(NikkanActivity.this,NikkanActivity.class);
				it.putExtra("nikkandata", dto);
				startActivity(it);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {	
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });		
	}
	
	public void getTodayNikkan(View view){
		// The tag was set either by a focus row in loadNikkan or by loadNikkandata.
		final NikkanTodayItemDto  todaydto = (NikkanTodayItemDto) view.getTag();
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {					
				Map<String, String> param = new HashMap<String, String>();
				param.put("action", "nikKanContent");
				param.put("channelId", todaydto.getChannelId());
				// "nid" and "id" both come from the current channel, read here on the background
				// thread.
				param.put("nid", data.getChannel().getId());
				param.put("aid", todaydto.getId());
				param.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(),dbservice));
				Task task = new Task(Task.INFO_NIKKAN_CONTENT, param);
				ContentDto dto	= DataService.getContentDataNikkan(task);   
				Intent it = new Intent(NikkanActivity.this,NikkanContentActivity.class);
				it.putExtra("sectionid", todaydto.getChannelId());
				it.putExtra("id", String.valueOf(data.getChannel().getId()));
				it.putExtra("dto", dto);
				it.putExtra("publicName",_publicName);
				startActivity(it);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {	
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });		
	}
	
	/**
	 * Only the action parameter is sent, and no dialog is shown before the fetch.
	 */
	public void getMoreNikkan(View view){		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {					
				Map<String, String> param = new HashMap<String, String>();
				param.put("action", "getHistoryNikKan");
				
				Task task = new Task(Task.INFO_NIKKAN_HISTORY_LIST, param);
				List list	= DataService.getDataNikkanHistoryList(task);   
				Intent it = new Intent(NikkanActivity.this,NikkanListActivity.class);
				// The cast requires the runtime list class to implement Serializable, as ArrayList
				// does.
				it.putExtra("nikkandata", (Serializable)list);
				startActivity(it);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {	
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		}.execute(new Void[] { null });		
	}

	/**
	 * Adds a banner titled with the section's node name, then one clickable row per item, each
	 * tagged with its item DTO for getTodayNikkan.
	 */
	private void loadNikkandata(NikkanTodayDto dto){
		View bannerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanitembanner, null);	
		TextView title = (TextView) bannerView.findViewById(R.id.bannername);
		title.setText(dto.getNodeName());        
		nikkandataLY.addView(bannerView, nikkandataLY.getChildCount());
		
		for (int j = 0; j < dto.getTodayitemList().size(); j++) {
			NikkanTodayItemDto itemdto = dto.getTodayitemList().get(j);
			View statusView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanitem, null);	
			TextView tvitemTitle = (TextView) statusView.findViewById(R.id.tvItemTitle);
			tvitemTitle.setText(itemdto.getTitle()); 
			
			TextView tvItemContent = (TextView) statusView.findViewById(R.id.tvItemContent);
			tvItemContent.setText(itemdto.getDescription()); 
			
			TextView tvItemDate = (TextView) statusView.findViewById(R.id.tvItemDate);
			tvItemDate.setText(itemdto.getDatetime()); 		
			
			ImageView img = (ImageView) statusView.findViewById(R.id.vw_ItemPortrait1);
			// getFirstImage must be non-null; the image view is shown and loaded only for a
			// non-blank URL.
			if (!itemdto.getFirstImage().trim().equals("")) {
				img.setVisibility(View.VISIBLE);
				imageDownloader.download(itemdto.getFirstImage(), img);
			}
			
			if (j != 0 && j != data.getToday().size() - 1) {
				View lineView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanitembannerline, null);	
				nikkandataLY.addView(lineView, nikkandataLY.getChildCount());					
			}
			
			statusView.setTag(itemdto);
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {								
					getTodayNikkan(v);
				}
			});
			nikkandataLY.addView(statusView, nikkandataLY.getChildCount());				
		}	
	}
	
	/**
	 * Every history row is followed by a separator, so the last one is also separated from the
	 * "more" row.
	 */
	private void loadNikkanHistoryData(NikkanHistoryDto dto){
		View statusView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanhistoryitem, null);	
		TextView tvItemTitle = (TextView) statusView.findViewById(R.id.tvItemTitle);
		TextView  tvItemContent = (TextView) statusView.findViewById(R.id.tvItemContent);
		
		tvItemTitle.setText(dto.getTitle());    
		tvItemContent.setText(dto.getDescription());     

		statusView.setTag(dto);
		statusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				getHistoryNikKan(v);
			}
		});
		
		nikkandataLY.addView(statusView, nikkandataLY.getChildCount());
		View lineView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nikkanitembannerline, null);	
		nikkandataLY.addView(lineView, nikkandataLY.getChildCount());			
	}

	/**
	 * 
	 * @Title initPopupWindow
	 * @Description 初始化弹出框
	 */
	private void initPopupWindow() {
		// A styled dialog holding the progress layout. Being cancelable, the back key can dismiss
		// it while a fetch runs.
		mProgressDialog = new Dialog(this,
				R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
}
