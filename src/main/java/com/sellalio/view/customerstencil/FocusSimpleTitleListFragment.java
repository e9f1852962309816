/*
 * Shows a pull-to-refresh list of article titles, with a swipeable cover-image pager as its first
 * row and a "load more" footer as its last. Data loading, row inflation and opening an article go
 * through the host activity's FocusListFragmentCallBack, which onAttach requires, and results come
 * back through CallBack. refreshData fetches with a null cursor and replaces the rows. addMoreData
 * passes lastarticleid, the id of the last loaded title that TitleListAdapter keeps up to date,
 * and appends. The requesting flag, shared by the scroll listener, item clicks and both callbacks,
 * stops a second load-more from starting while one is pending.
 */
package com.sellalio.view.customerstencil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalio.dto.FocusData;
import com.sellalio.dto.FocusImg;
import com.sellalio.dto.TitleListDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.pagerIndicator.PagerIndicator;
import com.sellalio.util.StringUtil;
import com.sellalio.view.PullToRefreshListView;
import com.sellalio.view.R;

import java.util.ArrayList;
import java.util.List;

public class FocusSimpleTitleListFragment extends Fragment {
	/**=====标题栏定义========*/
	private PullToRefreshListView listView;
	private TitleListAdapter adapter;
	//是否自动加载更多,true=手动模式，false=自动模式
	private boolean hiddienWIFIMoreData=false;
	//正在加载更多数据
	private boolean requesting=false;
	//是否隐藏图片,true=不加载,false = 加载图片
	private boolean isHiddenPic=false;
	//底部加载更多标签文字
	private TextView foottv;
	//标题栏头部,底部
	private View headerView,footerView;
    /**======导航封面图片定义===========*/
    private ViewPager focusViewPager;
	private ViewPageAdapter viewPaperAdapter;
	private PagerIndicator pagerIndicator_picIndex;//图片索引标记
	private ImageDownloadLocation imageDownloader;//图片下载
	private TextView textView_picTitle;//图片标题
	/**=======事件声明==============*/
	private FocusListFragmentCallBack mListener;
	
	/**
	 * Stores the settings in the fragment's arguments bundle, which Android keeps when it
	 * recreates the fragment; typeid is read back on each request and the two flags in onStart.
	 */
	public static FocusSimpleTitleListFragment newFragment(String typeid,boolean hiddienWIFIMoreData,boolean isHiddenPic ) {
		FocusSimpleTitleListFragment fragment = new FocusSimpleTitleListFragment();
		Bundle args=new Bundle();
		args.putString("typeid", typeid);
		args.putBoolean("hiddienWIFIMoreData", hiddienWIFIMoreData);
		args.putBoolean("isHiddenPic", isHiddenPic);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the callback interface; any other activity fails
			// here with a ClassCastException naming it.
			mListener = (FocusListFragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FocusListFragmentCallBack");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.simple_title_listview, null);
		//不显示顶部标题栏
		v.findViewById(R.id.freelook_title).setVisibility(View.GONE);
		//header. pagerView
		headerView= inflater.inflate(R.layout.location_titleviewpaper, null);
		focusViewPager = (ViewPager) headerView.findViewById(R.id.viewpager1);
		textView_picTitle=(TextView) headerView.findViewById(R.id.textView_pictitle);//封面图片标题
		pagerIndicator_picIndex=(PagerIndicator) headerView.findViewById(R.id.pagerIndicator_picIndex);//封面图片指标容器
		//底部.加载更多页脚
		footerView= inflater.inflate(R.layout.list_moreitems, null);
		//list item 背景颜色
		footerView.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
		//底部加载更多标签文字
		foottv=(TextView) footerView.findViewById(R.id.textView);
		foottv.setText("显示下10条");

		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the list's public firstItemIndex field in step with scrolling.
				listView.firstItemIndex=firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Auto load-more runs only when hiddienWIFIMoreData is false, the last adapter
				// position is visible and no load is pending; with the flag true, loading starts
				// only through the item click branch below.
				if ((!hiddienWIFIMoreData) &&view.getLastVisiblePosition() == view.getCount() - 1&&!requesting) {
					foottv.setText("加载中....");
					addMoreData();
					requesting = true;
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// A click whose position equals adapter.getCount() starts a load-more; any other
			// position goes through getItemDto, which yields null outside the list, and that null
			// opens nothing.
			if(position==adapter.getCount()){
				if(!requesting){
					requesting = true;
					addMoreData();
				}
			}else{
				TitleListDto dto=adapter.getItemDto(position);
				if(dto!=null){
					mListener.readArticle(dto.getTypeid(),String.valueOf(dto.getId()));
				}
			  }
			 }
		});
       // Runs before onStart, so at this point the two flag fields still hold their false
       // defaults.
       refreshData();
		return v;
	}
	@Override
	public void onStart() {
		super.onStart();
		// The flags are copied from the arguments again on every start.
		hiddienWIFIMoreData=getArguments().getBoolean("hiddienWIFIMoreData");
		isHiddenPic=getArguments().getBoolean("isHiddenPic");
	}
	/**
	 * 封面新闻和数据模型定义
	 */
    private void initHeader(final List<FocusImg> list){
    	// Builds one page per cover image and resets the pager to the first page; the first title
    	// is shortened by StringUtil.subString with 15 and "...", while onPageSelected shows
    	// titles as they are. An empty list clears the title and leaves an empty pager.
    	imageDownloader=new ImageDownloadLocation(getActivity());
        List<View> views = new ArrayList<View>();
    	if(list.size()>0){
    	   pagerIndicator_picIndex.setCurrentIndex(0);
    	   String title=StringUtil.subString(list.get(0).getTitle(),15,"...");
    	   textView_picTitle.setText(title);//图片标题
    	}else{
      	   textView_picTitle.setText("");//图片标题
      	}
    	for (int i = 0; i < list.size(); i++){
    		final FocusImg focusImg=list.get(i);                                 
		    // Page views are inflated through the host activity's callback, not the fragment's
		    // inflater.
		    View view = mListener.inflateView(R.layout.location_titleviewpaper_item);
			ImageView imageView = (ImageView)view.findViewById(R.id.imageitem);
			if(!isHiddenPic){
				imageDownloader.download(focusImg.getImg(), imageView);
			}
			// The FocusImg is kept as the view's tag so the click handler can read the item from
			// the clicked view.
			view.setTag(focusImg);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FocusImg focusImg=(FocusImg) v.getTag();
					mListener.readArticle(focusImg.getSectionid(), String.valueOf(focusImg.getId()));
				}
			});
            views.add(view);
        } 	
        // Both branches replace the adapter with a new one over the new views; the branch for an
        // existing adapter also calls finishUpdate(null) and moves back to the first page.
        if (viewPaperAdapter!=null){
        	viewPaperAdapter=new ViewPageAdapter(views);
			focusViewPager.setAdapter(viewPaperAdapter); 
			viewPaperAdapter.finishUpdate(null);
			focusViewPager.setCurrentItem(0);
        }else{
        	viewPaperAdapter=new ViewPageAdapter(views);
			focusViewPager.setAdapter(viewPaperAdapter);
			viewPaperAdapter.notifyDataSetChanged();
        }
        focusViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pagerIndicator_picIndex.setCurrentIndex(position);
				// list is the one passed to this call, so its indices match the pages built above.
				textView_picTitle.setText(list.get(position).getTitle());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }
    /**
     * 刷新
     */
	public void refreshData(){
		// A null cursor asks for the first page; requesting is cleared on success and on error, so
		// load-more can run again.
		mListener.getFocusData(getArguments().getString("typeid"),null, new CallBack(){
			@Override
			public void onOk(FocusData focusData) {
				requesting = false;
				listView.onRefreshComplete();
				if(focusData!=null){
	            	//初始化封面新闻
	            	if(focusData.getFocusImglist()!=null){
	            	  initHeader(focusData.getFocusImglist());
	            	}
					  if (adapter == null) {
						adapter = new TitleListAdapter((ArrayList<TitleListDto>) focusData.getTitleList());
						listView.setAdapter(adapter);
					    } else {
						// setNewData ignores a null or empty list, so an empty refresh leaves the
						// old rows in place.
						adapter.setNewData((ArrayList<TitleListDto>) focusData.getTitleList());
					  }
					  listView.setAdapter(adapter);
				}
			}
			@Override
			public void onError() {
				requesting = false;
				listView.onRefreshComplete();
			}
		});
	}
	/**
     * 加载更多
     */
	private String lastarticleid;
	private void addMoreData(){
		// The cursor is the id of the last loaded title, set by TitleListAdapter.
		mListener.getFocusData(getArguments().getString("typeid"),lastarticleid, new CallBack(){
			@Override
			public void onOk(FocusData focusData) {
				listView.onRefreshComplete();
			    // requesting is cleared only when new rows arrive; on a null or empty result it
			    // stays true and the footer reads "no more data", so scrolling stops asking until
			    // a refresh callback clears it.
			    if(focusData!=null&&focusData.getTitleList()!=null&&!focusData.getTitleList().isEmpty()){
			        	requesting = false;
				        foottv.setText("显示下10条");
			    }else{
				        foottv.setText("没有更多数据了");
			    }
			    if (focusData == null) {
			    	return;
			    }
			    if (adapter == null) {
					adapter = new TitleListAdapter((ArrayList<TitleListDto>) focusData.getTitleList());
					listView.setAdapter(adapter);
				}else{
					adapter.addMoreData((ArrayList<TitleListDto>) focusData.getTitleList());
				}
			}
			@Override
			public void onError() {
				requesting = false;
				listView.onRefreshComplete();
			}
		});
		
	}

	//标题栏ADAPTER
	public class TitleListAdapter extends BaseAdapter {
		private List<TitleListDto> titleList;
		/**
		 * The adapter has its own downloader for row images, separate from the one used by the
		 * cover pager.
		 */
		ImageDownloadLocation imageDownloader=new ImageDownloadLocation(getActivity());
		public TitleListAdapter(ArrayList<TitleListDto> titleList) {
			this.titleList = titleList;
			if(titleList!=null&&!titleList.isEmpty()){
			  // Sets the paging cursor from the last item; for example, if the last title has id
			  // 110, lastarticleid becomes "110".
			  lastarticleid=titleList.get(titleList.size()-1).getId()+"";
			}
		}
		public TitleListDto getItemDto(int position){
			TitleListDto titleListDto=null;
			try {
				// Maps a click position to titleList index position minus 2; a position out of
				// range throws inside the try and yields null.
				titleListDto=titleList.get(position-2);
			} catch (Exception e) {
			}
			return titleListDto;
		}
		public void addMoreData(ArrayList<TitleListDto> moreList) {
			if (moreList != null&&!moreList.isEmpty()) {
				if(titleList!=null){
					// Appends to the current list or, when there is none, adopts the incoming
					// list; null or empty input changes nothing, including the cursor.
					titleList.addAll(moreList);
				}else{
					titleList=moreList;
				}
				lastarticleid=titleList.get(titleList.size()-1).getId()+"";
				notifyDataSetChanged();
			}
		}
		public void setNewData(ArrayList<TitleListDto> newList) {
			if (newList != null&&!newList.isEmpty()) {
				if(titleList!=null){
					// The list is cleared in place, so the adapter keeps the same list object.
					titleList.clear();
					titleList.addAll(newList);
				}else{
					titleList=newList;
				}
				lastarticleid=titleList.get(titleList.size()-1).getId()+"";
				notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() {
			int count=0;
			try {
				// Two extra rows: position 0 is the cover pager and the last is the footer. For
				// example, 10 titles give a count of 12, with titles at positions 1 to 10 and the
				// footer at 11. A null list throws inside the try and gives 0.
				count= titleList.size() + 2;
			} catch (Exception e) {
			}
			return count;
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
			FocusViewHolder viewCache;
			View statusView;
			if (position == 0) { // 导航封面新闻
				statusView = headerView;
			} else if (position == getCount() - 1 && getCount() != 1) { 
				statusView = footerView;
			} else {
				statusView = convertView;
				// A recycled view is reused only if it contains the title row's image view; a
				// header or footer view handed back lacks it, so a new row is inflated.
				if (convertView == null||convertView.findViewById(R.id.vw_ItemPortrait1)==null) {
					statusView = mListener
							.inflateView(R.layout.titlelistitem);
					viewCache = new FocusViewHolder(statusView);
					statusView.setTag(viewCache);
				} else {
					viewCache = (FocusViewHolder) convertView
							.getTag();
				}
				// Title rows map to titleList index position minus 1.
				TitleListDto dto = titleList.get(position - 1);
				TextView titleView = viewCache.getTextView();
				TextView contextView = viewCache.getContextView();
				ImageView itemPortrait1 = viewCache.getItemPortrait();
				boolean showPic=false;
				// showPic ends up true when pic is null, the text "null", or blank.
				if(dto.getPic()!=null&&!dto.getPic().trim().equals("null")&&!dto.getPic().trim().equals("")){
					showPic=false;
				}else{
					showPic=true;
				}
				// The image is hidden when pic is missing or, lower-cased, contains none of .jpg,
				// .jpeg, .gif, .png or .pic. Because || short-circuits, getPic() is never
				// lower-cased when it is null. Otherwise the image is shown and downloaded, unless
				// isHiddenPic is set.
				if( showPic||dto.getPic().toLowerCase().indexOf(".jpg")==-1&&dto.getPic().toLowerCase().indexOf(".jpeg")==-1&&dto.getPic().toLowerCase().indexOf(".gif")==-1
						&&dto.getPic().toLowerCase().indexOf(".png")==-1&&dto.getPic().toLowerCase().indexOf(".pic")==-1){
					  itemPortrait1.setVisibility(View.GONE);
					  contextView.setText(dto.getDescription());
					  titleView.setText(dto.getTitle());
				}else{
					itemPortrait1.setVisibility(View.VISIBLE);
					// Keeps the image from taking focus away from the row.
					itemPortrait1.setFocusable(false);
					if(!isHiddenPic){
					  imageDownloader.download(dto.getPic(), itemPortrait1);
					}else{
					  itemPortrait1.setVisibility(View.GONE);
					}
					contextView.setText(dto.getDescription());
					titleView.setText(dto.getTitle());
				}
				contextView.setTag(dto);
			}
			return statusView;
		}
	}
	//标题栏缓存
	public class FocusViewHolder {
		/**
		 * Looks up each child view on first use and caches it, so recycled rows skip repeated
		 * findViewById calls.
		 */
		private View baseView;
		public TextView textView;
		public TextView contextView;
		public ImageView itemPortrait1;
		public FocusViewHolder(View baseView) {
			this.baseView = baseView;
		}
		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) baseView
						.findViewById(R.id.tvItemTitle);
			}
			return textView;
		}
		public TextView getContextView() {
			if (contextView == null) {
				contextView = (TextView) baseView.findViewById(R.id.tvItemContent);
			}
			return contextView;
		}
		public ImageView getItemPortrait() {
			if (itemPortrait1 == null) {
				itemPortrait1 = (ImageView) baseView.findViewById(R.id.vw_ItemPortrait1);
			}
			return itemPortrait1;
		}
	}
	/**
	 * The host activity supplies inflation, data fetching with an optional cursor, and article
	 * opening.
	 */
	public interface FocusListFragmentCallBack {
		View inflateView(int resource);
		void getFocusData(String typeid,String lastarticleid,CallBack callBack);
		void readArticle(String typeid,String id);
	}
	public interface CallBack {
		void onOk(FocusData focusData);
		void onError();
	}
	 //封面新闻适配器
	class ViewPageAdapter extends PagerAdapter { 
		private List<View> viewList; 
		public ViewPageAdapter(List<View> views) { 
			viewList = views;
			notifyDataSetChanged();
		} 
		@Override 
		public int getCount() {
			return viewList.size(); 
		}
		@Override
		public void finishUpdate(View view) {
			focusViewPager.invalidate();
			for(int i=0;i<viewList.size();i++){
				  if(view==viewList.get(i)){
					  focusViewPager.addView(viewList.get(i), 0);
				  }
			}
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) { 
			// Pages are the views themselves, so the key returned by instantiateItem is compared
			// by identity.
			return arg0 == arg1;
		}
		/**
		 * Removes the page at the given position from the pager passed in.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(viewList.get(arg1));
		}
		/**
		 * Adds the page view at child index 0 and returns that view as the page key.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) { 
			((ViewPager) arg0).addView(viewList.get(arg1), 0);
			return viewList.get(arg1); 
		} 
		@Override 
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override 
		public Parcelable saveState() {
			return null; 
		}
		
		public void startUpdate(View arg0) {
		} 
	} 
}
