/*
 * Runs the category browsing flow in one frame: a root category fragment, then a list of entries
 * for the chosen category, then a detail fragment for the chosen entry. The fragments call back
 * through their interfaces. Each click or page request starts an AsyncTask that builds a parameter
 * map and fetches through DataService off the main thread. On the main thread it then shows a
 * toast through showInfoHandler or hands the result on. Successful category lists and entry
 * details are kept in two maps, so a repeat click skips the network.
 */
package com.sellalio.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalio.dto.FenleiContentDto;
import com.sellalio.dto.FenleiTitleDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.Task;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FenleiActivity extends FragmentActivity implements FenleiRootFragment.FenleiRootCallback,
		FenleiShopListFragment.FenleiShopCallback, FenleiShopFragment.OnChangeTitleListener {
	/**
	 * Categories from the "child" intent extra; onRootItemClick indexes into it by group position,
	 * and addRootMoreData appends pages to it.
	 */
	private ArrayList<FenleiTitleDto> childList;
	private FragmentManager fm;
	DBService dbservice;
	/**
	 * Both caches are keyed by the clicked DTO. They are read on the background thread and written
	 * on the main thread, so each access is synchronized on its map.
	 */
	HashMap<FenleiTitleDto, ArrayList<TitleListDto>> titleCacheMap;
	HashMap<TitleListDto, FenleiContentDto> contentCacheMap;
	private TextView titleTv;
	private Dialog mProgressDialog;
	boolean isHiddenPic;
	/**
	 * FenleiShopListFragment reads this when it builds its view, and it stops that fragment's
	 * scroll-triggered loading. It is true only off Wi-Fi when the stored config item equals "1".
	 */
	boolean hiddienWIFIMoreData = false;
	boolean enableload=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbservice = new DBService(this);
		initPopupWindow();
		titleCacheMap = new HashMap<FenleiTitleDto, ArrayList<TitleListDto>>();
		contentCacheMap = new HashMap<TitleListDto, FenleiContentDto>();
		childList = (ArrayList<FenleiTitleDto>) getIntent().getSerializableExtra("child");
		setContentView(R.layout.fenlei_activity);
		titleTv = (TextView) findViewById(R.id.tvItemTitle);
		isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		if (!NetUtil.isWIFI(FenleiActivity.this)) {
			// A missing config item is stored as "0" on first use, so the flag stays false until
			// that item is set to "1".
			String state = dbservice.getConfigItem("hiddienWIFIMoreData");
			if (state == null) {
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				state = "0";
			}
			if (state != null && state.equals("1")) {
				hiddienWIFIMoreData = true;
			} else {
				hiddienWIFIMoreData = false;
			}
		} else {
			hiddienWIFIMoreData = false;
		}
		fm = getSupportFragmentManager();
		FenleiRootFragment rf = FenleiRootFragment.newFragment( childList);
		// The root fragment is added without a back stack entry, so pressing back while it shows
		// finishes the activity.
		fm.beginTransaction().add(R.id.fenlei_frame, rf).commit();

	}

	@Override
	public void onRootItemClick(int groupPosition) {
		final FenleiTitleDto child = childList.get(groupPosition);
		new AsyncTask<Void, Void, ArrayList<TitleListDto>>() {
			@Override
			protected ArrayList<TitleListDto> doInBackground(Void... params) {
				ArrayList<TitleListDto> cached;
				synchronized (titleCacheMap) {
					cached = titleCacheMap.get(child);
				}
				// A cache hit returns the earlier list without a request, though onPreExecute has
				// already shown the dialog.
				if (cached != null) {
					return cached;
				} else {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("action", "class_list");
					param.put("typeid", child.getClassid());
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("mac", MACUtil.getLocalMacAddress(FenleiActivity.this, dbservice));
					Task task = new Task(Task.Title_List, param);
					ArrayList<TitleListDto> titleList = (ArrayList<TitleListDto>) DataService.getTitleList(task);
					return titleList;
				}
			}
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			@Override
			protected void onPostExecute(ArrayList<TitleListDto> result) {
				dismissProgressDialog();
				// Null or empty lists are not cached, so the next click on that category requests
				// again; both cases show the network toast.
				if (result == null || result.isEmpty()) {
					showInfoHandler.sendEmptyMessage(0);
				} else {
					synchronized (titleCacheMap) {
						titleCacheMap.put(child, result);
					}
					FenleiShopListFragment slf = FenleiShopListFragment.newFragment(child.getClassid(), child.getClassname(), result);
					// Replaces the root fragment and pushes onto the back stack with enter, exit
					// and pop animations, so back returns to the categories.
					fm.beginTransaction()
							.setCustomAnimations(R.anim.push_right_in,R.anim.push_left_out, R.anim.push_left_in,R.anim.push_right_out)
							.replace(R.id.fenlei_frame, slf)
							.addToBackStack("1").commit();
				}
			}
		}.execute();

	}
	@Override
	public void addRootMoreData(ArrayList<FenleiTitleDto> moreList) {
		childList.addAll(moreList);
	}
	@Override
	public void OnShopItemClick(final TitleListDto dto) {
		new AsyncTask<Void, Void, FenleiContentDto>() {
			@Override
			protected FenleiContentDto doInBackground(Void... params) {
				FenleiContentDto cached;
				synchronized (contentCacheMap) {
					cached = contentCacheMap.get(dto);
				}
				if (cached != null) {
					return cached;
				} else {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("action", "class_content");
					param.put("typeid", dto.getTypeid());
					param.put("articleid", dto.getId() + "");
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("mac", MACUtil.getLocalMacAddress(FenleiActivity.this, dbservice));
					// Details are requested with the entry's type id and its numeric id as the
					// article id; only non-null results are cached.
					FenleiContentDto result = DataService.getFenleiContent(param);
					return result;
				}
			}
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			@Override
			protected void onPostExecute(FenleiContentDto result) {
				dismissProgressDialog();
				if (result == null) {
					showInfoHandler.sendEmptyMessage(0);
				} else {
					synchronized (contentCacheMap) {
						contentCacheMap.put(dto, result);
					}

					FenleiShopFragment sf = FenleiShopFragment.newFragment(dto.getTitle(), result);
					// Only enter and exit animations are given, so popping back to the list plays
					// none.
					fm.beginTransaction().setCustomAnimations(R.anim.push_right_in,R.anim.push_left_out)
							.replace(R.id.fenlei_frame, sf).addToBackStack("2").commit();
				}
			}
		}.execute();
	}
	@Override
	public void getShopList(final String typeid, final String lastArticleId, final FenleiShopListFragment.CallBack callBack) {
		new AsyncTask<Void, Void, ArrayList<TitleListDto>>() {
			@Override
			protected ArrayList<TitleListDto> doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("action", "class_list");
				param.put("typeid", typeid);
				if (lastArticleId != null) {
					param.put("lastarticleid", lastArticleId);
				}
				param.put("imei", dbservice.getConfigItem("imei"));
				param.put("mac", MACUtil.getLocalMacAddress(FenleiActivity.this, dbservice));
				Task task = new Task(Task.Title_List, param);
				ArrayList<TitleListDto> titleList = (ArrayList<TitleListDto>) DataService.getTitleList(task);
				return titleList;
			}
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}
			@Override
			protected void onPostExecute(ArrayList<TitleListDto> result) {
				// Null means the request failed: the network toast shows and onError lets the
				// fragment reset its footer. An empty list is a valid last page, so it shows the
				// no-more-data toast and still reaches onOk.
				if (result == null) {
					showInfoHandler.sendEmptyMessage(0);
					callBack.onError();
					dismissProgressDialog();
				} else {
					if (result.isEmpty()) {
						showInfoHandler.sendEmptyMessage(1);
					}
					callBack.onOk(result);
					dismissProgressDialog();
				}
			}
		}.execute();

	}
	/**
	 * The public View-argument signature is the shape a layout's onClick attribute calls. It pops
	 * the top fragment, or finishes the activity when the back stack is empty.
	 */
	public void onclickBack(View v) {
		onBackPressed();
	}
	@Override
	public void setTitle(String s) {
		titleTv.setText(s);
	}
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so back can dismiss it while a task runs; the task still finishes and its
		// onPostExecute still acts.
		mProgressDialog.setCancelable(true);
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void showProgressDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	/**
	 * Built during construction on the main thread, so it handles messages on the main looper.
	 * Message 0 shows the timeout/weak-network toast and message 1 the no-more-data toast.
	 */
	private final Handler showInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
