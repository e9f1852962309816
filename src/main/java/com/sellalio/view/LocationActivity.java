/*
 * Hosts a row of radio buttons, each mapped to its own FocusSimpleTitleListFragment, and swaps the
 * matching fragment into R.id.content when the checked button changes. The fragments call back
 * into getFocusData, which fetches one page of titles in the background, caches it through
 * DBService and then reports to the fragment's CallBack. They also call readArticle, which makes
 * sure an article's content is cached before ContentGalleryActivity opens. One progress dialog and
 * one DBService, both created in onCreate, are shared by every load, so onCreate must run before
 * any callback arrives. Pressing back asks for confirmation, then finishes every activity
 * registered with MainService.
 */
package com.sellalio.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.FocusData;
import com.sellalio.dto.LocationTitleDataDto;
import com.sellalio.dto.NavPicDto;
import com.sellalio.dto.NavTitleItem;
import com.sellalio.dto.TitleListDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.service.Task;
import com.sellalio.util.HttpQuery;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;
import com.sellalio.view.customerstencil.FocusSimpleTitleListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends FragmentActivity implements IBaseActivity, FocusSimpleTitleListFragment.FocusListFragmentCallBack {
    private static final String NEWSMAIN = "newsmain";
	/**
	 * Supplies the publication name passed to ContentGalleryActivity from list rows, and its
	 * getLocationFocus value decides whether the adapter's first row shows headerView.
	 */
	private LocationTitleDataDto locationTitle = null;//标题实体
	private DBService dbservice = null;//DB服务连接
	private ImageDownloader imageDownloader;//绑定图片处理服务队列
	private ViewPager viewPager;//焦点图组件
	private TextView textView_picTitle;//显示焦点图当前标题
	/**
	 * Pages of the focus picture pager; viewPagerFlushHandler indexes this list in step with
	 * navtitleItem's picture list, so it needs at least as many pages as that list has pictures.
	 */
	private List<View> views = new ArrayList<View>();//焦点图视图数组
	private PullToRefreshListView customListView;//列表视图控件
	private ViewPageAdapter viewPaperAdapter;//焦点图适配器
	
	
	private View headerView;
	
	/**
	 * Set in onCreate from the config item of the same name when the device is not on WIFI, and
	 * passed to every list fragment at creation.
	 */
	private boolean hiddienWIFIMoreData = false;
	/**
	 * A single progress dialog shared by every background load in this activity: each load shows
	 * it if it is hidden and dismisses it when done, and onPause dismisses it too.
	 */
	private Dialog mProgressDialog;//绑定进度显示控件
	private boolean requesting = false;//绑定是否正在请求中标志
	private int position = 0;
	public static NavTitleItem navtitleItem = new NavTitleItem();
	public static int listRowPos = 0;

	public static String sendReqNo ="";
	private String sectionid = "";
	private String lastnum = "";
	private AlertDialog alert = null ;
	private RadioGroup radioGroup;
	private CustomHorizontalScrollView headScrollView;
	private ImageView ivScrollLeft;
	private ImageView ivScrollRight;
    /**
     * When true, list rows and focus pages skip image downloads; it is read from NetUtil in
     * onCreate and read again in onResume.
     */
    private boolean isHiddenPic = false;
	
	/**
	 * Builds a "list" request for the section named in the message bundle, continuing after
	 * lastnum, and queues it through MainService as a Task with id 24.
	 */
	Handler addListDataHandeler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid",msg.getData().getString("sectionid"));
			param.put("lastarticleid",lastnum);// 获取最后一创系ID
			param.put("imei",dbservice.getConfigItem("imei"));
			param.put("mac",MACUtil.getLocalMacAddress(LocationActivity.this,dbservice));
			MainService.newTask(new Task(24, param));
		}
		
	};
	
	Handler refushHandler = new Handler(){

		@Override
		public void handleMessage(Message arg0) {
		}
		
	};
	
	/**
	 * Stores the bundle's section id in sectionid and queues a FOCUSLOCATION_TITLE_LIST task; no
	 * lastarticleid is sent, so it asks for the first page of that section.
	 */
	Handler updateListDataHandler = new Handler(){

		@Override
		public void handleMessage(Message arg0) {
			sectionid =arg0.getData().getString("sectionid");
			boolean _resetList =arg0.getData().getBoolean("reflush");
			dbservice.selectTitleItem(sectionid,10);
			Date nowDate = new Date();
			long nd = nowDate.getTime();
			Map<String,String> param = new HashMap<String, String>();
			param.put("action", "list");
			param.put("typeid",sectionid);
			param.put("imei",dbservice.getConfigItem("imei"));
			param.put("mac",MACUtil.getLocalMacAddress(LocationActivity.this,dbservice));
			MainService.newTask(new Task(Task.FOCUSLOCATION_TITLE_LIST, param));
		}
		
	};
	
	Handler viewPagerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
		
	};
	
	
	/**
	 * Fills the focus pager from navtitleItem: hides the progress item, returns at once when there
	 * are no pages, shows the first picture's title, then binds each page to its picture.
	 */
	Handler viewPagerFlushHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
           findViewById(R.id.progressitem).setVisibility(View.GONE);
            if (views.size() == 0) return;
            // The title is passed to StringUtil.subString with a limit of 15 and the suffix "...".
            String title = StringUtil.subString(navtitleItem.getNavPicList().get(0).getTitle(), 15, "...");
            textView_picTitle.setText(title);
            Log.i("title",title);
            for (int i = 0; i < navtitleItem.getNavPicList().size();i++)
            {
                View view = views.get(i);
                ImageView image = (ImageView)view.findViewById(R.id.imageitem);
                // The NavPicDto tag and the click listener are still set when pictures are hidden,
                // so a page stays clickable without its image.
                if(!isHiddenPic) imageDownloader.download(navtitleItem.getNavPicList().get(i).getImage(), image);
                view.setTag(navtitleItem.getNavPicList().get(i));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                        // The content fetch may hit the network, so it runs on a new thread; the
                        // gallery activity is started from that thread once the content is cached
                        // or the fetch has returned.
                        new Thread(){

                            @Override
                            public void run() {
                                NavPicDto dto = (NavPicDto)v.getTag();
                                // Content is requested only when DBService has no cached row for
                                // this section and article id; a null response is not stored.
                                if (dbservice.selectContext(dto.getSectionid(), String.valueOf(dto.getId())) == null) {
                                    Map<String, String> param = new HashMap<String, String>();
                                    param.put("typeid", dto.getSectionid());
                                    param.put("articleid", String.valueOf(dto.getId()));
                                    param.put("imei", dbservice.getConfigItem("imei"));
                                    param.put("action", "content");
                                    param.put("mac", MACUtil.getLocalMacAddress(LocationActivity.this, dbservice));
                                    Task task = new Task(Task.CONTENT, param);
                                    ContentDto contentdto = DataService.getContentData(task);
                                    if (contentdto != null) {
                                        dbservice.insertContent(contentdto);
                                    }
                                }
                                Intent it = new Intent(LocationActivity.this, ContentGalleryActivity.class);
                                it.putExtra("sectionid", dto.getSectionid());
                                it.putExtra("id", String.valueOf(dto.getId()));
                                it.putExtra("publicName", locationTitle.getLocationTitle());
                                startActivity(it);
                            }
                        }.start();
                    }
                });
            }
            viewPaperAdapter.notifyDataSetChanged();
        }
        
    };
	
	
	Handler navTitleHandler = new Handler(){

		@Override
		public void handleMessage(Message arg0) {
			if(LocationActivity.navtitleItem == null)
			{
			}
		}
		
	};
	
	/**
	 * Maps message codes to toasts: 0 shows the timeout text, 1 shows "no more data", and any
	 * other code falls back to the timeout text.
	 */
	Handler showInfoHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case 0:
                Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦" , Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "没有更多数据了~" , Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦" , Toast.LENGTH_SHORT).show();
            }
        }
	    
	};
	
	/**
	 * The fragment now in R.id.content; onReloaddata sends refreshes to it and the radio listener
	 * updates it.
	 */
	FocusSimpleTitleListFragment currentFragment;
	
	/**
	 * Radio child ids in child order, built on the first checked change; an id's position here
	 * equals the position of its fragment in fragments.
	 */
	ArrayList<Integer> radioIds;
	private ArrayList<FocusSimpleTitleListFragment> fragments;

	
	// 选择频道
	public void changeChannel(View view)
	 	{
	 	}

		@Override
		public void onBackPressed()
		{
			// Back is ignored while a load is showing the progress dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				return ;
			alert = new AlertDialog.Builder(this).setTitle("您是否要退出?")
					.setIcon(R.drawable.icon)
					.setMessage("您确定要退出,不再看看了吗?")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Finishes every activity registered through MainService.addActivity,
							// this one included, then stops the offline download service.
							for (int i = 0; i < MainService.allActivity.size() ; i++ )
							{
								MainService.allActivity.get(i).finish();
							}
							OfflineDownService.stopService(LocationActivity.this);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
		

		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			//自动收集模块错误信息
			com.umeng.analytics.MobclickAgent.onError(this);
			// Registered here so the exit dialog in onBackPressed can finish this activity along
			// with the rest.
			MainService.addActivity(this);
			
			// A window feature has to be requested before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.location);

            imageDownloader = new ImageDownloader(this);
			
			findViewById(R.id.back).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvItemTitle)).setText("新闻");
			
			// 显示刷新按钮
			findViewById(R.id.reloadbutton).setVisibility(View.VISIBLE);
			
			//初始化进度对话框
			initPopupWindow();
			// The DBService has to exist before the WIFI check below and before any handler or
			// callback reads config items through it.
			dbservice = new DBService(this);
			// Off WIFI, a missing config item is first written as "0", and only the value "1"
			// turns the flag on; on WIFI the flag is always false.
			if (!NetUtil.isWIFI(LocationActivity.this))
			{
				String _hiddienWIFIMoreData = dbservice.getConfigItem("hiddienWIFIMoreData");
				if (_hiddienWIFIMoreData == null)
				{
					dbservice.addConfigItem("hiddienWIFIMoreData", "0");
					_hiddienWIFIMoreData = "0";
				}
				if (_hiddienWIFIMoreData != null && _hiddienWIFIMoreData.equals("1"))
				{
					hiddienWIFIMoreData = true;
				}else{
					hiddienWIFIMoreData = false;
				}
			}else{
				hiddienWIFIMoreData = false;
			}
            isHiddenPic = NetUtil.isHiddenPic(this, dbservice);

            fragments = new ArrayList<FocusSimpleTitleListFragment>();
            radioGroup = (RadioGroup) findViewById(R.id.main_radio);
            // The first button is checked before the listener is attached, so no change event
            // fires while fragments is still empty.
            radioGroup.check(radioGroup.getChildAt(0).getId());
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (radioIds == null) {
                        radioIds = new ArrayList<Integer>();
                        int count = group.getChildCount();
                        for (int i = 0; i < count; i++) {
                            radioIds.add(group.getChildAt(i).getId());
                        }
                    }
                    // lastIndexOf turns the checked id into a child position. For example,
                    // checking the third button gives 2 and selects fragments.get(2), the fragment
                    // built from that button's tag.
                    FocusSimpleTitleListFragment fragment = fragments.get(radioIds.lastIndexOf(checkedId));
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
                    currentFragment = fragment;
                }
            });
            // One fragment per radio child, built from the child's string tag and the two flags.
            // The booleans are copied when passed, so a later change to isHiddenPic in onResume
            // does not reach these fragments through this call.
            int count = radioGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = radioGroup.getChildAt(i);
                String tag = (String) v.getTag();
                fragments.add(FocusSimpleTitleListFragment.newFragment(tag, hiddienWIFIMoreData, isHiddenPic));
            }
            RadioButton firstRadioButton = (RadioButton) radioGroup.getChildAt(0);
            FocusSimpleTitleListFragment focusSimpleTitleListFragment = fragments.get(0);
            // The container is empty at start, so the first fragment is added; later switches
            // replace it.
            getSupportFragmentManager().beginTransaction().add(R.id.content, focusSimpleTitleListFragment).commit();
            currentFragment = focusSimpleTitleListFragment;

            headScrollView = (CustomHorizontalScrollView)findViewById(R.id.headScrollView);
            ivScrollLeft = (ImageView) findViewById(R.id.arrawleft);
            ivScrollRight = (ImageView) findViewById(R.id.arrawright);
		}

		@Override
		public void init() {
		}

		@Override
		public void refresh(Object... params) {
		}
		
		/**
		 * Refreshes whichever fragment is in the container, so it needs onCreate to have set
		 * currentFragment.
		 */
		public void onReloaddata(View dbt) {
		    currentFragment.refreshData();
		}
		

		/**
		 * Finds the row's TitleListDto by trying the index_tvItemContent tag, then the
		 * tvItemContent tag, then the tag on the FocusViewHolder's context view. It then caches
		 * the content if needed and opens the gallery on a background thread.
		 */
		private void onItemClickByTitleView(AdapterView<?> parent, final View view,
				int position, long id) {
			if (mProgressDialog != null && !mProgressDialog.isShowing())
			{
				mProgressDialog.show();
			}
			
			new Thread(){
				@Override
				public void run() {
					TitleListDto dto = null;
					if (view.findViewById(R.id.index_tvItemContent)!=null)
						dto = (TitleListDto)view.findViewById(R.id.index_tvItemContent).getTag();
					else
					if (view.findViewById(R.id.tvItemContent)!=null)
						dto = (TitleListDto)view.findViewById(R.id.tvItemContent).getTag();
					if (dto==null)
					{
						FocusViewHolder viewHoler = (FocusViewHolder) view.getTag();
						if (viewHoler != null)
							dto = (TitleListDto) viewHoler.getContextView().getTag();
					}

					// With no dto found the dialog shown above is dismissed and nothing is opened.
					if (dto == null)
					{
						if (mProgressDialog != null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
						return;
					}
					
					// Any exception during the fetch, the cache write or the intent only dismisses
					// the dialog; no gallery is opened.
					try
					{
						if (dbservice.selectContext(dto.getTypeid(), String.valueOf(dto.getId())) == null)
						{
							Map<String,String> param = new HashMap<String, String>();
							param.put("typeid", dto.getTypeid());
							param.put("articleid", String.valueOf(dto.getId()));
							param.put("imei",dbservice.getConfigItem("imei"));
							param.put("action", "content");
							param.put("mac", MACUtil.getLocalMacAddress(LocationActivity.this,dbservice));
							Task task = new Task(Task.CONTENT, param);
							ContentDto contentdto = DataService.getContentData(task);
							if (contentdto != null)
								dbservice.insertContent(contentdto);
						}

						Intent it = new Intent(LocationActivity.this,ContentGalleryActivity.class);
						it.putExtra("sectionid",dto.getTypeid());
						it.putExtra("id",String.valueOf(dto.getId()));
						it.putExtra("publicName", locationTitle.getLocationTitle());
						startActivity(it);

					}catch (Exception e){
						if (mProgressDialog != null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
					}
				}
				
			}.start();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			com.umeng.analytics.MobclickAgent.onResume(this);
			// Resets a static flag on PullToRefreshListView each time this activity returns to the
			// foreground.
			PullToRefreshListView.onInterceptTouchEvent = false;
            isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
		}

		@Override
		public void onPause() {
			super.onPause();
			com.umeng.analytics.MobclickAgent.onPause(this);
			// Both dialogs are closed on pause so they are not left showing once the activity
			// leaves the foreground.
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if(alert != null){
				alert.dismiss();
			}
		}
		
		public void loadListener(){
		}
		
		// 初始化模块
		private void initPopupWindow(){
			//进度初始化
			mProgressDialog = new Dialog(this,R.style.theme_dialog_alert);
			mProgressDialog.setContentView(R.layout.progress);
			// Being cancelable lets the user close the progress dialog with back while a load is
			// running.
			mProgressDialog.setCancelable(true);
		}

		/**
		 * Looks up each child view of the row on the first call to its getter and keeps it for
		 * later calls.
		 */
		public class FocusViewHolder {

			private View baseView;

			public FocusViewHolder(View v){
				baseView = v;
			}

			public TextView textView;
			public TextView contextView;
			public ImageView itemPortrait1;

			public TextView getTextView() {
				if (textView == null){
					this.textView = (TextView) baseView.findViewById(R.id.tvItemTitle);
				}
				return textView;
			}

			public TextView getContextView() {
				if (contextView == null){
					this.contextView = (TextView) baseView.findViewById(R.id.tvItemContent);
				}
				return contextView;
			}

			public ImageView getItemPortrait() {
				if (itemPortrait1 == null){
					this.itemPortrait1 = (ImageView) baseView.findViewById(R.id.vw_ItemPortrait1);
				}
				return itemPortrait1;
			}
		}
		
		/**
		 * Wraps the title list with one extra row before and one after: position 0 is the header,
		 * the last position is the "next 10" footer, and position i in between shows
		 * alls.get(i-1). With 10 titles, getCount is 12, positions 1 to 10 show items 0 to 9, and
		 * position 11 is the footer.
		 */
		public class TitleViewListAdapter extends BaseAdapter
		{
			private List<TitleListDto> alls = new ArrayList<TitleListDto>();
			private LayoutInflater inflater;
			private Context context;
			
			public TitleViewListAdapter(Context con,List<TitleListDto> list)
			{
				if (list!=null)
					alls = list;
			    context = con;
			    inflater = getLayoutInflater();
			} 
			
			@Override
			public int getCount() {
				return alls.size()+2;
			}

			@Override
			public long getItemId(int arg0) {
				// Header and footer positions report -1; item positions report the title's id.
				if (arg0 > 0 && arg0 < (getCount()-1))
				  return alls.get(arg0-1).getId();
				return -1;
			}

			@Override
			public Object getItem(int arg0) {
				// Valid only for item positions 1 to alls.size(), because it subtracts one for the
				// header row.
				return alls.get(arg0-1);
			}
			
			/**
			 * Appends to the held list and refreshes the view, so a later page adds to the end.
			 */
			public void addMoreData(List<TitleListDto> moreStatus)
			{
				alls.addAll(moreStatus);
				this.notifyDataSetChanged();
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) 
			{
				//判断 如果是第一行 插入头部
				if (arg0 == 0)
				{
					// A locationFocus of "0" gives an empty placeholder header; any other value
					// reuses headerView.
					if (locationTitle.getLocationFocus().equals("0"))
					{
						arg1 = new View(context);
					}else{
						arg1 = headerView;
					}
				}else
				if (arg0 == (getCount()-1))
				{
					if (getCount() != 1)
					{
						// The footer is inflated fresh each time and labelled to load the next 10
						// titles.
						arg1 = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);
						arg1.findViewById(R.id.ly_container).setBackgroundColor(Color.parseColor("#fff8f8f8"));
						((TextView)arg1.findViewById(R.id.textView)).setText("显示下10条");
					}
				}else{
				    // A recycled view is reused only if it has the portrait image view, which
				    // means it was an item row; its image is reset to the default first so an old
				    // picture does not show while the new one loads.
				    if (arg1!=null && arg1.findViewById(R.id.vw_ItemPortrait1)!=null)
				    	((ImageView)arg1.findViewById(R.id.vw_ItemPortrait1)).setImageResource(R.drawable.channelimagedefault);
				    else
                        arg1 = inflater.inflate(R.layout.titlelistitem, null);
					TitleListDto dto = alls.get(arg0-1);
				    TextView textView = (TextView)arg1.findViewById(R.id.tvItemTitle);
				    TextView contextView = (TextView)arg1.findViewById(R.id.tvItemContent);
				    TextView tvItemDate = (TextView)arg1.findViewById(R.id.tvItemDate);
				    ImageView itemPortrait1 = (ImageView)arg1.findViewById(R.id.vw_ItemPortrait1); 
				    
				    boolean pictest = false;
				    
				    // A null, blank or literal "null" picture value counts as no picture.
				    if (dto.getPic() == null || dto.getPic().trim().equals("null") || dto.getPic().trim().equals(""))
				    {
				    	pictest = true;
				    }
				    
				    	
				    // The image is shown only when the lower-cased picture value contains a known
				    // extension. For example, "a.JPG" becomes "a.jpg" and matches ".jpg"; anything
				    // else hides the image view.
				    if (!pictest && (dto.getPic().toLowerCase().indexOf(".jpg") != -1 || dto.getPic().toLowerCase().indexOf(".jpeg") != -1 || dto.getPic().toLowerCase().indexOf(".gif") != -1 || dto.getPic().toLowerCase().indexOf(".png") != -1 || dto.getPic().toLowerCase().indexOf(".pic") != -1))
				    {
					    itemPortrait1.setVisibility(View.VISIBLE);
					    if(!isHiddenPic) imageDownloader.download(dto.getPic(), itemPortrait1);
				    }else{
					    itemPortrait1.setVisibility(View.GONE);
				    }

		 		    contextView.setMaxLines(2);
		 		    contextView.setText(dto.getDescription());
		 		    // The dto is kept as the content view's tag so onItemClickByTitleView can read
		 		    // it back when the row is tapped.
		 		    contextView.setTag(dto);
				    textView.setText(dto.getTitle());
				    tvItemDate.setText(dto.getDateTime());
				}
				return arg1;
			}
		}
		
		/**
		 * Uses the page views themselves as pager keys: instantiateItem adds the view at index 0
		 * and returns it, and isViewFromObject compares by identity.
		 */
		class ViewPageAdapter extends PagerAdapter{
	 		
			private List<View> viewList;
	
			public ViewPageAdapter(List<View> viewList){
				this.viewList = viewList;
				this.notifyDataSetChanged();
			}
	
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewList.get(position));
			}
	
			/**
			 * Invalidates the pager, then adds the matching entry of viewList for each entry of
			 * views that is the container passed in.
			 */
			@Override
			public void finishUpdate(View container) {
				viewPager.invalidate();
				for (int i = 0; i < views.size(); i++) {
	                if (container == views.get(i)) {
	                	viewPager.addView(viewList.get(i), 0);
	                }
	            }
			}
	
			@Override
			public int getCount() {
				return viewList.size();
			}
	
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewList.get(position), 0);
				return viewList.get(position);
			}
	
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
	
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}
	
			@Override
			public Parcelable saveState() {
				// Returns null, so no pager state is saved or restored across recreation.
				return null;
			}
	
			@Override
			public void startUpdate(View container) {
			}
	 		
		}

    /**
     * Scrolls the header bar of channel buttons fully to its start; onScrollRight scrolls it to
     * its end.
     */
    public void onScrollLeft(View v) {
        headScrollView.smoothScrollToStart();
    }

    public void onScrollRight(View v) {
        headScrollView.smoothScrollToEnd();
    }

    /**
     * Fetches one page of titles for a section. A null lastarticleid means a first page: the
     * parameter is left out of the request and the section's cache is cleared before the new
     * titles are stored.
     */
    @Override
	public void getFocusData(final String typeid, final String lastarticleid, final FocusSimpleTitleListFragment.CallBack callBack) {
		new AsyncTask<Void, Void, FocusData>() {

			@Override
			protected FocusData doInBackground(Void... params) {
				dbservice.selectTitleItem(typeid, 10);
				Date nowDate = new Date();
				long nd = nowDate.getTime();
				Map<String, String> param = new HashMap<String, String>();
				param.put("action", "list");
				param.put("typeid", typeid);
				if (lastarticleid != null) {
					param.put("lastarticleid", lastarticleid);// 获取最后一创系ID
				}
                param.put("imei", dbservice.getConfigItem("imei"));
                param.put("mac", MACUtil.getLocalMacAddress(LocationActivity.this, dbservice));
                // Sends the list parameters as an HTTP GET to article.php and parses the reply
                // into FocusData.
                String info = HttpQuery.httpGetQuery("api.newsportal.example/1.0/", "article.php", new Task(Task.FOCUSLOCATION_TITLE_LIST, param).getTaskParam());
				FocusData focusData = DataService.getFocusTitleListByJson(info);
				
				if (focusData != null && focusData.getTitleList() != null 
		        		&& !focusData.getTitleList().isEmpty()) {
			    }
				
				// New titles are stored only when the response has at least one title, and the
				// cached titles and contents for this section are cleared only for a first page.
				// A null or empty response leaves the cached rows untouched.
				if (focusData != null && focusData.getTitleList() != null 
		        		&& !focusData.getTitleList().isEmpty())
				{
					if (lastarticleid == null) {
						dbservice.removeTitleList(typeid);
						dbservice.removeContentList(typeid);
					}
	            	dbservice.insertTitleItem(focusData.getTitleList());
			    }

				return focusData;
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work, so the dialog is visible for
				// the whole request.
				if(mProgressDialog != null && !mProgressDialog.isShowing()){
		            mProgressDialog.show();
		        }
			}

			@Override
			protected void onPostExecute(FocusData result) {
				// A null result means the request or the parse failed, and an empty title list
				// means there is nothing more to show. onOk runs only with a result.
				if (result == null) {
                    // A null result shows a toast with code 0 and calls onError. An empty list
                    // shows code 1 and still reaches onOk, so the callback has to handle an empty
                    // title list.
                    showInfoHandler.sendEmptyMessage(0);
                    callBack.onError();
                } else if (result != null && (result.getTitleList() == null
						|| result.getTitleList().isEmpty())) {
					showInfoHandler.sendEmptyMessage(1);
				}

                if (result != null) {
                    callBack.onOk(result);
                }

                // The dialog is dismissed after the callback runs, whichever path was taken.
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
			}
		}.execute();
	}

	/**
	 * Makes sure the article's content is cached, then opens ContentGalleryActivity.
	 * doInBackground always returns null, so the gallery opens whether or not a fetch was needed
	 * or succeeded.
	 */
	@Override
	public void readArticle(final String typeid, final String articleid) {
		new AsyncTask<Void, Void, ContentDto>() {

			@Override
			protected ContentDto doInBackground(Void... params) {
				if (dbservice.selectContext(typeid, articleid) == null) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("typeid", typeid);
					param.put("articleid", articleid);
					param.put("imei", dbservice.getConfigItem("imei"));
					param.put("action", "content");
					param.put("mac", MACUtil.getLocalMacAddress(LocationActivity.this, dbservice));
					Task task = new Task(Task.CONTENT, param);
					ContentDto contentdto = DataService.getContentData(task);
					if (contentdto != null) {
						dbservice.insertContent(contentdto);
					}
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}

			@Override
			protected void onPostExecute(ContentDto result) {
				Intent it = new Intent(LocationActivity.this, ContentGalleryActivity.class);
				it.putExtra("sectionid", typeid);
				it.putExtra("id", articleid);
				// The publication name is the label of the checked radio button, which makes the
				// channel name the gallery's title source.
				it.putExtra("publicName", ((RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString());
				startActivity(it);

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}.execute();
	}

    @Override
    public View inflateView(int id) {
        // Inflates with no parent, so the caller attaches the view itself.
        return getLayoutInflater().inflate(id, null);
    }
}
