/*
 * Shows a paged list of past issues that arrives with the launching intent. A footer row loads the
 * next page, and a tap on any other row fetches that issue and opens it in NikkanActivity. Paging
 * goes through addListDataHandeler, which queues a getHistoryNikKan task keyed by lastnum, and
 * each loaded page comes back through refresh with ADDMORE_DATA. The requesting flag keeps one
 * page request outstanding at a time. The activity's list and the adapter's list are the same
 * object, so appended pages also count in the click handler's position arithmetic.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.nikkan.NikkanDto;
import com.sellalio.dto.nikkan.NikkanHistoryDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NikkanListActivity extends Activity implements IBaseActivity {
	  /**
	   * Replaced in onCreate by the list from the intent extras, then shared with the adapter,
	   * which appends each new page to this same object.
	   */
	  List<NikkanHistoryDto> list = new ArrayList<NikkanHistoryDto>();
	private PullToRefreshListView customListView;
	private NikkanListAdapter nikkanlistadapter;

	private ImageDownloader imageDownloader;
	/**
	 * Operation code that refresh treats as a page of more history items.
	 */
	public static final int ADDMORE_DATA = 2;
	/**
	 * Id of the last item loaded, sent as lastId so the next page starts after it; stays empty if
	 * the intent list was null or empty.
	 */
	private String lastnum = "";
	/**
	 * Only true off WIFI when the stored config item is "1"; while true, scrolling to the footer
	 * does nothing and only a footer tap loads more.
	 */
	private boolean hiddienWIFIMoreData = false;// 是否隐藏自动加载更多数据
	private DBService dbservice = null;

	/**
	 * Set when a page request is queued and cleared in refresh, whatever the result.
	 */
	private boolean requesting = false;// 是否正在请求加页数据
	/**
	 * Set once a page arrives empty or null and never cleared, so scroll-triggered paging stops
	 * for the life of this activity.
	 */
	private boolean hasnoMoreData = false;
	private Dialog mProgressDialog;


	/**
	 * The message body is ignored; each message queues one request built from the current lastnum.
	 */
	Handler addListDataHandeler = new Handler() {

		public void handleMessage(Message msg) {


			Map<String, String> param = new HashMap<String, String>();
			param.put("action", "getHistoryNikKan");
			param.put("lastId", lastnum);
			Task task = new Task(Task.INFO_NIKKAN_HISTORY_LIST, param);
			MainService.newTask(task);

		}

	};
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		  MobclickAgent.onError (this);
		
		setContentView(R.layout.nikkanlist);
		MainService.addActivity(this);

		TextView tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
		tvItemTitle.setText("往日期刊");
		
		
		
		customListView = (PullToRefreshListView) findViewById(R.id.titleListView);
		
		dbservice = new DBService(this);
		
	
	
		Intent mIntent = getIntent();
		// Expects the launching intent to carry extras; a null list leaves the adapter with no
		// rows at all.
		list = (List<NikkanHistoryDto>)mIntent.getExtras().getSerializable("nikkandata");
		
		if(list!=null&&list.size()>0)
		{
			// Example: for items with ids 7, 5, 3, lastnum becomes "3".
			NikkanHistoryDto nikkanidto = list.get(list.size() - 1);
			lastnum = String.valueOf(nikkanidto.getId());
		}

		// 点击加载更多或者自动加载更多
		if (!NetUtil.isWIFI(this)) {
			// The first time the item is missing, "0" is stored so auto-loading stays on.
			String itemValue = dbservice.getConfigItem("hiddienWIFIMoreData");
			if (itemValue == null) {
				dbservice.addConfigItem("hiddienWIFIMoreData", "0");
				itemValue = "0";
			}
			if (itemValue != null && itemValue.equals("1")) {
				hiddienWIFIMoreData = true;
			} else {
				hiddienWIFIMoreData = false;
			}

		} else {
			hiddienWIFIMoreData = false;
		}
		
		
		nikkanlistadapter = new NikkanListAdapter(this,list);
		customListView.setAdapter(nikkanlistadapter);

		customListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				customListView.firstItemIndex = firstVisibleItem;

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Checked when scrolling starts or stops with the footer, the last adapter row, in
				// view; requesting blocks a second request while one is pending.
				if (!hiddienWIFIMoreData
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !hasnoMoreData) {

					// it's the lastItem
					if (!requesting) {

						TextView textView = (TextView) view
								.findViewById(R.id.textView);
						textView.setText("加载中....");
						Message msg = new Message();
						addListDataHandeler.sendMessage(msg);
						requesting = true;
					}


				} else if (!hiddienWIFIMoreData
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& hasnoMoreData) {

					TextView textView = (TextView) view
							.findViewById(R.id.textView);
					textView.setText("没有更多数据了");

				}



			}
			
	
		});

		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Click positions run one ahead of adapter indexes, so with 10 items the footer at
				// adapter index 10 arrives as position 11; this path loads more even when
				// auto-loading is hidden.
				if (position - 1 == list.size()) {
					if (!requesting) {
						Message msg = new Message();
						addListDataHandeler.sendMessage(msg);
						requesting = true;
					}
				} else if (position - 2 == list.size()) {
					TextView textView = (TextView) view
							.findViewById(R.id.textView);
					textView.setText("没有更多数据了");
				} else {

					// The item comes from the tag getView put on the content TextView, not from
					// the position.
					ViewHolder holder = (ViewHolder) view.getTag();
					TextView content = holder.getTvItemContent();
					final NikkanHistoryDto historyitem= (NikkanHistoryDto) content.getTag();
					
					if(mProgressDialog!=null&&!mProgressDialog.isShowing())
					{
						mProgressDialog.show();
					}
					
					// DataService.getNIKKANData is called synchronously off the main thread, and
					// NikkanActivity is started from there with the fetched issue; the dialog is
					// dismissed in onPostExecute.
					new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... par) {

							Map<String, String> param = new HashMap<String, String>();
							param.put("action", "getNikKan");
							param.put("mac", MACUtil
									.getLocalMacAddress(
											getApplicationContext(),
											dbservice));
							param.put("aid", historyitem.getId());
							Task task = new Task(Task.INFO_NIKKAN, param);
							
							NikkanDto dto = DataService.getNIKKANData(task);

							Intent it = new Intent(NikkanListActivity.this,NikkanActivity.class);
							it.putExtra("nikkandata", dto);
							startActivity(it);
							
							return null;
						}

						protected void onPostExecute(Void result) {
							if(mProgressDialog!=null&&mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
						}
					}.execute((Void) null);
					

				}
			}

		});
	
		initPopupWindow();
	}
	
	
	/**
	 * Adapts the shared list plus one trailing footer row; given a null list, alls stays null and
	 * getCount is 0, so not even the footer shows.
	 */
	public class NikkanListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<NikkanHistoryDto> alls = null;

		public NikkanListAdapter(Context con, List<NikkanHistoryDto> list) {

			if (list != null)
				alls = list;
			context = con;
			inflater = getLayoutInflater();
		}
		/**
		 * Appends in place; since alls is the activity's list, list.size() grows with it.
		 */
		public void addMoreData(List<NikkanHistoryDto> moreStatus) {
			alls.addAll(moreStatus);
			super.notifyDataSetChanged();
			System.gc();
		}

		public int getCount() {

			// Example: 10 items give 11 rows, indexes 0 to 9 for items and 10 for the footer.
			return alls != null ? alls.size() + 1 : 0;
		}

		public Object getItem(int position) {


			return alls.get(position - 1);
		}

		public long getItemId(int index) {
		

			return index > 0 && index < getCount() - 1 ? Integer.parseInt(alls
					.get(index).getId()) : -1;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			 View statusView = null;

			 
				// The last row is always the footer, including when the list is empty.
				if (position == getCount() - 1) {
					// More

					statusView = LayoutInflater.from(context).inflate(
							R.layout.list_moreitems, null);

					// The footer is inflated anew on each call and never reuses convertView.
					statusView.findViewById(R.id.ly_container)
							.setBackgroundColor(Color.parseColor("#fff8f8f8"));
					((TextView) (statusView.findViewById(R.id.textView)))
							.setText("显示下" + 10 + "条");
					// for 10 updates

				} else {
					NikkanHistoryDto dto = alls.get(position);
					statusView = convertView;
					ViewHolder viewCache;
					// A recycled view lacking the title TextView is replaced by a fresh item row,
					// so the ViewHolder tag read below only comes from an item row.
					if (statusView == null
							|| statusView.findViewById(R.id.tvItemTitle) == null) {
						
						statusView = inflater.inflate(
								R.layout.nikkanhistoryitem, null);
						viewCache = new ViewHolder(statusView);
						statusView.setTag(viewCache);

					} else {
						viewCache = (ViewHolder) convertView.getTag();
					}

					TextView textView = viewCache.getTvItemTitle();
					TextView contextView = viewCache.getTvItemContent();
					
					textView.setText(dto.getTitle());
					contextView.setText(dto.getDescription());
				
					// The click handler reads the item back from this tag.
					contextView.setTag(dto);
				}

			return statusView;
		}

	}
	
	
	@Override
	public void init() {

 
	}

	public void onclickBack(View target) {
		super.onBackPressed();
		
	}
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer operation code and param[1] the payload; other codes are
		// ignored.
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {

		case ADDMORE_DATA:
			
			List<NikkanHistoryDto> templist = (List<NikkanHistoryDto>) obj;
			// Cleared for both full and empty pages, so a later scroll or tap can request again;
			// an empty page also sets hasnoMoreData.
			requesting = false;
			if (templist != null && templist.size() > 0) {
				lastnum = templist.get(templist.size() - 1).getId(); 
				// the adapter shares this activity's list, so adding once is enough

				nikkanlistadapter.addMoreData(templist);
			
				
			} else {
				hasnoMoreData = true;
			}

			break;
		default:

			break;
		}
	}
	
	/**
	 * Holds an item row's title and content TextViews so getView and the click handler skip
	 * repeated lookups.
	 */
	public class ViewHolder {

		private View baseView;
		public TextView tvItemTitle;
		public TextView tvItemContent;
	

		public ViewHolder(View baseView) {

			this.baseView = baseView;
			this.tvItemTitle = (TextView) baseView.findViewById(R.id.tvItemTitle);
			this.tvItemContent = (TextView) baseView.findViewById(R.id.tvItemContent);

		}

		public View getBaseView() {
			return baseView;
		}

		public void setBaseView(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTvItemTitle() {
			return tvItemTitle;
		}

		public void setTvItemTitle(TextView tvItemTitle) {
			this.tvItemTitle = tvItemTitle;
		}

		public TextView getTvItemContent() {
			return tvItemContent;
		}

		public void setTvItemContent(TextView tvItemContent) {
			this.tvItemContent = tvItemContent;
		}
	}
	
	private void initPopupWindow() {
		  // Cancelable, so back dismisses it without stopping the background fetch.
		  mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
	    mProgressDialog.setContentView(R.layout.progress);
	    mProgressDialog.setCancelable(true);

	}

}
