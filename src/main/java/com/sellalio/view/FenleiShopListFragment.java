/*
 * Shows one category's entries in a pull-to-refresh list with a footer row, and pages in more
 * entries through the host's getShopList. The first page comes in the arguments. ShopListAdapter
 * holds that same list and records the id of its last entry in lastPosition, which loadMore sends
 * as the paging cursor. Reaching the footer by scrolling or tapping it starts paging. The
 * requesting flag blocks overlapping requests, and enableload stops paging once an empty page
 * arrives, until a refresh clears it.
 */
package com.sellalio.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalio.dto.TitleListDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;

import java.util.ArrayList;

public class FenleiShopListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View footer;
	private ShopListAdapter adapter;
	/**
	 * Id of the last loaded entry, not a list index: entries with ids 12, 9, 7 leave 7, sent as
	 * "7" for the next page.
	 */
	public int lastPosition;
	private boolean requesting = false;
	private ImageDownloadLocation imagedownloader;
	PullToRefreshListView listView;
	private FenleiShopCallback mListener;
	private TextView tv;
	ArrayList<TitleListDto> titleList;
	private boolean hiddienWIFIMoreData;
	private boolean enableload = true;
	public static FenleiShopListFragment newFragment(String typeid, String title, ArrayList<TitleListDto> titleList) {
		FenleiShopListFragment fenleiShopListFragment = new FenleiShopListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("typeid", typeid);
		bundle.putString("title", title);
		bundle.putSerializable("titleList", titleList);
		fenleiShopListFragment.setArguments(bundle);
		return fenleiShopListFragment;
	}
	public FenleiShopListFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fenlei_shop_list_activity, null);
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		// This is a static field, so the setting applies to every PullToRefreshListView, not just
		// this one.
		PullToRefreshListView.onInterceptTouchEvent=false;
		footer = inflater.inflate(R.layout.list_moreitems, null);
		footer.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
		tv = (TextView) footer.findViewById(R.id.textView);
		imagedownloader = new ImageDownloadLocation(getActivity());
		titleList = (ArrayList<TitleListDto>) getArguments().getSerializable("titleList");
		// A first page shorter than 10 entries is taken as complete, so the footer starts with the
		// no-more-data text; otherwise it offers the next 10.
		if (titleList.size() < 10) {
			tv.setText("没有更多数据了");
		} else {
			tv.setText("显示下10条");
		}
		adapter = new ShopListAdapter(inflater, titleList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(-1);

		// mListener is already set here, since onAttach runs before onCreateView.
		mListener.setTitle(getArguments().getString("title"));
		hiddienWIFIMoreData = ((FenleiActivity) FenleiShopListFragment.this.getActivity()).hiddienWIFIMoreData;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts on any scroll state change when the last visible row is the final
				// row, the footer. The flag is set after loadMore returns, which still precedes
				// its callback because the request completes asynchronously.
				if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && FenleiShopListFragment.this.enableload) {
					if (!requesting) {
						tv.setText("加载中....");
						loadMore();
						Log.i("last", view.getLastVisiblePosition() + "");
						Log.i("count", view.getCount() - 1 + "");
						requesting = true;
					}
				} else if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1
						&& !FenleiShopListFragment.this.enableload) {
					tv.setText("没有更多数据了");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.firstItemIndex = firstVisibleItem;
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh re-enables paging and fetches the first page by passing a null cursor.
				enableload = true;
				mListener.getShopList(getArguments().getString("typeid"), null, new CallBack() {
					@Override
					public void onOk(ArrayList<TitleListDto> titleList) {
						listView.onRefreshComplete();
						// setNewData clears and refills the list shared with this fragment, so
						// onItemClick sees the refreshed entries. An empty refresh keeps the old
						// lastPosition and disables paging.
						adapter.setNewData(titleList);
						tv.setText("显示下10条");
						if (titleList.isEmpty())
							enableload = false;
					}
					@Override
					public void onError() {
						listView.onRefreshComplete();
						tv.setText("显示下10条");
					}
				});
			}
		});
		return v;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	private void loadMore() {
		mListener.getShopList(getArguments().getString("typeid"), lastPosition + "",
				new CallBack() {
					@Override
					public void onOk(ArrayList<TitleListDto> moreList) {
						if (moreList == null || moreList.isEmpty()) {
							tv.setText("没有更多数据了");
							// A null or empty page ends paging until the next pull-to-refresh. A
							// failed request leaves paging enabled and only resets the footer
							// text, so the user can retry.
							enableload = false;// 中止加载
						} else {
							adapter.addMoreData(moreList);
						}
						requesting = false;
					}

					@Override
					public void onError() {
						tv.setText("显示下10条");
						requesting = false;
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (FenleiShopCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnShopItemClickListener");
		}
	}

	class ShopListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<TitleListDto> titleList;
		public ShopListAdapter(LayoutInflater inflater, ArrayList<TitleListDto> titleList) {
			this.inflater = inflater;
			this.titleList = titleList;
			// Requires a non-empty list; FenleiActivity creates this fragment only with a
			// non-empty first page.
			lastPosition = titleList.get(titleList.size() - 1).getId();

		}
		public void setNewData(ArrayList<TitleListDto> moreList) {
			titleList.clear();
			titleList.addAll(moreList);
			if (!titleList.isEmpty()) {
				lastPosition = titleList.get(titleList.size() - 1).getId();
			}
			notifyDataSetChanged();
		}
		public void addMoreData(ArrayList<TitleListDto> moreList) {
			titleList.addAll(moreList);
			lastPosition = titleList.get(titleList.size() - 1).getId();
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			// One extra row for the footer view, which getView returns at position size.
			return titleList.size() + 1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == titleList.size()) {
				return footer;
			} else {
				ViewHolder holder;
				// The footer can come back as a recycled view, so it is never reused as an item
				// row; a fresh item layout is inflated instead.
				if (convertView == null || footer == convertView) {
					convertView = inflater.inflate(R.layout.fenlei_item, null);
					holder = new ViewHolder();
					holder.tv = (TextView) convertView.findViewById(R.id.tv);
					holder.iv = (ImageView) convertView.findViewById(R.id.iv);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				TitleListDto dto = titleList.get(position);
				holder.tv.setText(dto.getTitle());
				imagedownloader.download(dto.getPic(), holder.iv);
				return convertView;
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions run one ahead of titleList, so position p opens entry p-1 and size+1 is
		// the footer row, which pages like the scroll trigger.
		if (position == titleList.size() + 1) {
			if (!requesting && enableload) {
				tv.setText("加载中....");
				loadMore();
				requesting = true;
			}
		} else {
			mListener.OnShopItemClick(titleList.get(position - 1));
		}
	}
	class ViewHolder {
		TextView tv;
		ImageView iv;
	}
	/**
	 * The host activity implements this, and its getShopList answers through CallBack on the main
	 * thread.
	 */
	public interface FenleiShopCallback {
		public void OnShopItemClick(TitleListDto dto);
		public void getShopList(String typeid, String lastArticleId, CallBack callBack);
		public void setTitle(String title);
	}
	public interface CallBack {
		void onOk(ArrayList<TitleListDto> titleList);
		void onError();
	}
}
