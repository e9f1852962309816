/*
 * Runs the home information screen: a fullscreen page with a weather strip, an auto-rotating
 * banner pager and three collapsible grids of channel buttons, whose clicks fetch data and open
 * the matching list, browser or combo activity. onCreate binds the views through init, then queues
 * MainService tasks for weather, the loading image, one-time device registration, a startup
 * report, recommendation data and cleanup, while refresh accepts an operation code and payload for
 * weather, recommendation and loading-image results. Banner pages come from JSON cached in
 * DBService and are built by loadBannerHandler. A background thread in run() steps the pager every
 * 20 seconds and pauses through the shared infoThreadRunning flag that onPause, onResume and
 * banner clicks flip. Grid clicks reach enterTitleList with a DataItem tag set by loadchannel, and
 * banner clicks reach clickadBannner with an InfoAdBanner tag; both show mProgressDialog, which
 * init creates, and do their network work off the UI thread.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.FenleiTitleDto;
import com.sellalio.dto.FocusData;
import com.sellalio.dto.InfoAdBanner;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.WeatherDto;
import com.sellalio.dto.nikkan.NikkanDto;
import com.sellalio.dto.weibo.Status;
import com.sellalio.dto.weibo.WeiboContent;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.pagerIndicator.PagerIndicator;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.OfflineDownService;
import com.sellalio.service.Task;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.MD5;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;
import com.sellalio.view.customerstencil.CustomerComboJINDAZHE;
import com.sellalio.view.customerstencil.CustomerComboJINMEISHI;
import com.sellalio.view.customerstencil.CustomerComboJINQICHE;
import com.sellalio.view.customerstencil.CustomerComboLEJUActivity;
import com.sellalio.view.customerstencil.CustomerComboLETIANActivity;
import com.sellalio.view.customerstencil.CustomerComboXUFULAI4SActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 掌上临沂资讯页面
 * 
 */
public class InfoActivity extends Activity implements
		IBaseActivity,Runnable {

	/**
	 * Progress dialog shared by every click path; initPopupWindow creates it from init, and each
	 * use still checks it for null before showing or dismissing.
	 */
	private Dialog mProgressDialog;
	private Button button_goback;
	private ImageView maskimg,weather_imageView_weatherIcon;
	private TextView weather_textView_hightT,weather_textview_condition,weather_textview_lowT;
	private PagerIndicator pagerIndicator_picIndex;
	/**
	 * Banner rotation thread that runs this activity's run(); onCreate creates and starts it only
	 * when the cached banner list is non-empty.
	 */
	private Thread infoThread;
	/**
	 * Loads banner images and exposes the file cache that loadBannerHandler checks before it adds
	 * any page.
	 */
	private ImageDownloadLocation imageDownloader;
	/**
	 * Local store for config items, recommendation data, titles, cached timelines and article
	 * contents; onCreate creates it before init, so the handlers queued from there can read it.
	 */
	private DBService dbservice = null;
	/**
	 * Exit confirmation built in onBackPressed, kept in a field so onPause can dismiss it.
	 */
	private AlertDialog alert = null;
	/**
	 * Parsed InfoAdBanner entries from the infoAdBanner config item; onCreate replaces the list,
	 * and loadBannerHandler and the rotation thread read it.
	 */
	List infoadbanner = new ArrayList();

	/**
	 * Grid containers filled by loadchannel from recommendation lists "0", "1" and "2", in that
	 * order.
	 */
	private LinearLayout tuijianpindao = null;
	private LinearLayout changyonggongjupindao = null;
	private LinearLayout remenpindao = null;
	private ViewPager viewPager;
	private ViewPageAdapter viewPaperAdapter;
	/**
	 * Banner pages in order; loadBannerHandler appends one per banner, and the pager adapter shows
	 * this same list.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Pause flag for the rotation thread. onPause and clickadBannner clear it, and onCreate and
	 * onResume set it; while it is false, run() polls once a second instead of stepping the
	 * banner.
	 */
	public boolean infoThreadRunning = true;
	public boolean isViewFlipperScroll = false;
	/**
	 * topbannner is the banner page index. The pager's onPageSelected writes it on the UI thread,
	 * run() advances it on the rotation thread, and changADHandler reads it as the page to show.
	 */
	private int topbannner = 0, midbanner = 0, bottombanner = 0;
	/**
	 * Operation codes for refresh(); its first argument must be one of these, boxed as an Integer.
	 */
	public static final int SHOW_WEATHER = 1;
	public static final int INFO_RECOMMAND = 2;
	public static final int LOADING_IMG = 3;
	
	/**
	 * Set in onCreate on the first launch, while the mask_info config item is still empty. While
	 * it is true, changADHandler leaves the pager where it is, and no shown code clears it for
	 * this activity instance.
	 */
	private boolean hiddenbanner = false;
	private LayoutInflater inflater;
	private AlphaAnimation alphaAnimation;

	/**
	 * 加载广告条
	 */
	private final Handler loadBannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Builds one pager page per banner on the UI thread; an empty or null list hides the
			// whole banner area instead.
			if (infoadbanner == null || infoadbanner.size() == 0) {
				findViewById(R.id.infobanner).setVisibility(View.GONE);
				return;
			}
			View child = null;
			for (int i = 0; i < infoadbanner.size(); i++) {

				child = LayoutInflater.from(InfoActivity.this).inflate(
						R.layout.location_titleviewpaper_item, null);
				ImageView info_Banner_ImageView = (ImageView) child
						.findViewById(R.id.imageitem);
				InfoAdBanner infoad = (InfoAdBanner) infoadbanner.get(i);
				// Pages are added only while each banner image is already in the file cache. The
				// first banner whose picture is missing hides the banner area and returns before
				// any adapter is set; with three banners and the second uncached, one page is
				// appended and then the area is hidden.
				File file = imageDownloader.getFileLocationCache().getFromFileCache(infoad.getPic());
				if(file == null || !file.isFile()){
					findViewById(R.id.infobanner).setVisibility(View.GONE);
					return;
				}else{
					// download puts the cached image into the page's ImageView, and the banner
					// itself becomes the page tag so clickadBannner can read its type and ids.
					imageDownloader.download(infoad.getPic(), info_Banner_ImageView);
					child.setTag(infoad);
					child.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							clickadBannner(v);
						}
					});
					
					views.add(child);
				}
			}
			// Both branches put a new adapter over the shared views list. When an adapter already
			// existed, finishUpdate(null) only invalidates the pager, because a null container
			// matches no page, and the pager then returns to the first banner.
			if (viewPaperAdapter != null) {
				viewPaperAdapter = new ViewPageAdapter(views);
				viewPager.setAdapter(viewPaperAdapter);
				viewPaperAdapter.finishUpdate(null);
				viewPager.setCurrentItem(0);
			} else {
				viewPaperAdapter = new ViewPageAdapter(views);
				viewPager.setAdapter(viewPaperAdapter);
				viewPaperAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 切换广告
	 */
	private final Handler changADHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handles page-change messages posted by run(). arg1 and the banner object are read,
			// but the page shown is taken from topbannner, and the pager does not move while
			// hiddenbanner is set.
			int arg = msg.arg1;
			InfoAdBanner obj = (InfoAdBanner) msg.obj;
			if (!hiddenbanner) {
				viewPager.setCurrentItem(topbannner);
			}
		}
	};
	/**
	 * 加载分类的页面
	 */
	Handler loadchannel = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Builds the three channel grids from the recommendation map already stored in
			// DBService, not from the request onCreate sends, so new data appears the next time
			// this activity is created. A null or empty map leaves all three grids empty.
			Map dataMap = dbservice.getRecommand();
			if (dataMap == null || dataMap.size() == 0) {
				return;
			}
			List listItem0 = (List) dataMap.get("0");
			List listItem1 = (List) dataMap.get("1");
			List listItem2 = (List) dataMap.get("2");
			DataTypeDto selectMapDto;
			ImageView btn1,btn2,btn3;
			// Each row inflates info_viewitem and fills up to four slots, btn1..btn4 and ly1..ly4,
			// looked up by name through getResouseId. For 10 items, rows start at i = 0, 4 and 8;
			// the last row fills only slots 1 and 2 (k = 8, 9), and slots 3 and 4 keep the
			// visibility set in the layout.
			for (int i = 0; i < listItem0.size(); i += 4) {

				View view = LayoutInflater.from(InfoActivity.this).inflate(R.layout.info_viewitem, null);
				// num is the slot number for item k, normally k - i + 1. The reset at 5 happens
				// only after the fourth slot, when the row is already finished, because num
				// restarts at 1 for every row.
				int num = 1;
				for (int k = i; k < i + 4; k++) {
					try {
						if (listItem0.size() > k) {
							if (listItem0.get(k) != null) {
								selectMapDto = (DataTypeDto) listItem0.get(k);
								
								btn1 = (ImageView) view.findViewById(getResouseId("btn"	+ num));
								btn1.setVisibility(View.VISIBLE);
								// An item whose id is "-" still makes its slot visible but gets no
								// image and no tag, so it acts as an empty placeholder, and a
								// handler reading its tag gets null.
								view.findViewById(getResouseId("ly"	+ num)).setVisibility(View.VISIBLE);
								if (!selectMapDto.getId().equals("-")) {
									// Pressed and normal images are asset files named from
									// getLocImg() with _p.png and _n.png, e.g. locImg "news" opens
									// news_p.png and news_n.png. The pressed state is added first
									// because StateListDrawable uses the first matching state set,
									// and the empty set matches every state.
									StateListDrawable sld = new StateListDrawable();
									sld.addState(
											new int[] { android.R.attr.state_pressed },
											Drawable.createFromStream(getAssets().open(
													selectMapDto.getLocImg()+"_p.png"), null));
									sld.addState(
											new int[] {},
											Drawable.createFromStream(getAssets().open(
													selectMapDto.getLocImg()+"_n.png"), null));

									btn1.setImageDrawable(sld);
									// The DataItem tag carries everything enterTitleList
									// dispatches on. getType() must parse as an int; otherwise the
									// exception is caught below, and the slot keeps its image but
									// gets no tag.
									DataItem dataItem = new DataItem();
									dataItem.dataType = Integer.parseInt(selectMapDto.getType());
									dataItem.publicName = selectMapDto.getName();
									dataItem.sectionid = selectMapDto.getSectionid();
									dataItem.url = selectMapDto.getUrl();
									dataItem.param = selectMapDto.getParams();
									dataItem.child = selectMapDto.getChild();
									btn1.setTag(dataItem);
								}
							}
						}
						num++;
						if (num == 5) {
							num = 1;
						}
					} catch (Exception e) {
						// A failure for one item, such as a missing asset or a slot id
						// getResouseId cannot resolve, is printed, and the loop goes on to the
						// next item.
						e.printStackTrace();
					}
				}
				// Rows are appended to the container, so each run of this handler adds rows again;
				// init sends it once per activity creation.
				tuijianpindao.addView(view);
			}

			// The second grid repeats the same four-slot row building for list "1".
			for (int i = 0; i < listItem1.size(); i += 4) {
				View view = LayoutInflater.from(InfoActivity.this).inflate(
						R.layout.info_viewitem, null);
				int num = 1;
				for (int k = i; k < i + 4; k++) {
					try {
						if (listItem1.size() > k) {
							if (listItem1.get(k) != null) {
								selectMapDto = (DataTypeDto) listItem1.get(k);
								btn2 = (ImageView) view.findViewById(getResouseId("btn"
										+ num));
								btn2.setVisibility(View.VISIBLE);
								view.findViewById(getResouseId("ly"
										+ num)).setVisibility(View.VISIBLE);
								if (!selectMapDto.getId().equals("-")) {
									StateListDrawable sld = new StateListDrawable();
									sld.addState(
											new int[] { android.R.attr.state_pressed },
											Drawable.createFromStream(getAssets().open(
													selectMapDto.getLocImg()+"_p.png"), null));
									sld.addState(
											new int[] {},
											Drawable.createFromStream(getAssets().open(
													selectMapDto.getLocImg()+"_n.png"), null));

									btn2.setImageDrawable(sld);
									
									DataItem dataItem = new DataItem();
									dataItem.dataType = Integer.parseInt(selectMapDto.getType());
									dataItem.publicName = selectMapDto.getName();
									dataItem.sectionid = selectMapDto.getSectionid();
									dataItem.url = selectMapDto.getUrl();
									dataItem.param = selectMapDto.getParams();
									dataItem.child = selectMapDto.getChild();
									btn2.setTag(dataItem);
								}
							}
						}
						num++;
						if (num == 5) {
							num = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				changyonggongjupindao.addView(view);
			}
			// The third grid repeats it for list "2".
			for (int i = 0; i < listItem2.size(); i += 4) {
				View view = LayoutInflater.from(InfoActivity.this).inflate(
						R.layout.info_viewitem, null);
				int num = 1;
				for (int k = i; k < i + 4; k++) {
					try {
						if (listItem2.size() > k) {
							if (listItem2.get(k) != null) {
								selectMapDto = (DataTypeDto) listItem2.get(k);
								btn3 = (ImageView) view.findViewById(getResouseId("btn"
										+ num));
								btn3.setVisibility(View.VISIBLE);
								view.findViewById(getResouseId("ly"
										+ num)).setVisibility(View.VISIBLE);
								if (!selectMapDto.getId().equals("-")) {
									StateListDrawable sld = new StateListDrawable();
									sld.addState(
											new int[] { android.R.attr.state_pressed },
											Drawable.createFromStream(getAssets().open(
													selectMapDto.getLocImg()+"_p.png"), null));
									sld.addState(
											new int[] {},
											Drawable.createFromStream(getAssets().open(
													selectMapDto.getLocImg()+"_n.png"), null));

									btn3.setImageDrawable(sld);
									
									
									DataItem dataItem = new DataItem();
									dataItem.dataType = Integer.parseInt(selectMapDto.getType());
									dataItem.publicName = selectMapDto.getName();
									dataItem.sectionid = selectMapDto.getSectionid();
									dataItem.url = selectMapDto.getUrl();
									dataItem.param = selectMapDto.getParams();
									dataItem.child = selectMapDto.getChild();
									btn3.setTag(dataItem);
								}
							}
						}
						num++;
						if (num == 5) {
							num = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				remenpindao.addView(view);
			}
		}
	};
	/**
	 * 尚未授权时提交设备授权信息
	 */
	Handler authorizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Registers the device once; the Authorize config item records that the request was
			// queued. A missing IMEI or SIM serial becomes the text "null", and key is the MD5 of
			// the two joined, e.g. IMEI "A" with no SIM gives md5s("Anull").
			String action = dbservice.getConfigItem("Authorize");
			if (action == null || action.trim().equals("")) {
				Map param = new HashMap();
				String imeiVar = NetUtil.getIMEI(InfoActivity.this);
				String simserialnumber = NetUtil
						.getSimSerialNumber(InfoActivity.this);

				imeiVar = imeiVar == null ? "null" : imeiVar;
				simserialnumber = simserialnumber == null ? "null"
						: simserialnumber;

				param.put("imei", imeiVar);
				param.put("simserialnumber", simserialnumber);
				param.put("key", MD5.md5s(imeiVar + simserialnumber));
				param.put("jsnumber", "NoGuanwang_3.3");
				param.put("action", "authorize");
				Task task =new Task(Task.AUTHORIZE, param);
				MainService.newTask(task);
				// The flag is written right after queuing, without waiting for the task's outcome,
				// so the request is not queued again on later launches even if it fails.
				dbservice.addConfigItem("Authorize", "Authorize");
			}
		}
	};

	/**
	 * 获取当前位置的天气信息
	 */
	Handler weatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Queues a weather request with an empty parameter map; the weather strip stays hidden
			// until refresh receives a non-empty SHOW_WEATHER list.
			Map param = new HashMap();
			Task task =new Task(Task.WEATHER_INFO, param);
			MainService.newTask(task);
		}
	};

	Handler startProgram = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map param = new HashMap();
			// Startup report built from the imei, version and client config items, each sent as
			// whatever getConfigItem returns.
			param.put("imei", dbservice.getConfigItem("imei"));
			param.put("version", dbservice.getConfigItem("version"));
			param.put("client", dbservice.getConfigItem("client"));

			param.put("action", "startSoft");
			Task task =new Task(Task.START_PROGRAM, param);
			MainService.newTask(task);
		}
	};
	/**
	 * 加载loading image
	 */
	Handler loadingImg  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Requests the loading image; refresh stores a non-blank LOADING_IMG payload through
			// setLoadImg.
			Map param = new HashMap();
			param.put("action", "loadimg");
			Task task =new Task(Task.LOADING_IMG, param);
			MainService.newTask(task);
		}
	};

	/**
	 * 无网络时，到达某个板块时显示提示
	 */
	private final Handler showNodataInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shared no-data toast. Background tasks reach it with sendEmptyMessage, which runs
			// this on the UI thread where the handler was created.
			Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦", Toast.LENGTH_SHORT)
					.show();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, or the platform rejects it;
		// the fullscreen flags and the layout are both set before super.onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.infomain);

		super.onCreate(savedInstanceState);
		// Turns on analytics error reporting and starts an update check that is not limited to
		// Wi‑Fi.
		MobclickAgent.onError(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// Registers this activity with MainService; on exit, onBackPressed finishes each entry of
		// MainService.allActivity.
		MainService.addActivity(this);
		imageDownloader = new ImageDownloadLocation(this);
		dbservice = new DBService(this);
		// init has to run before the mask check, because it assigns maskimg, and after dbservice
		// exists, because it queues loadchannel, which reads dbservice.
		init();
		// On the first launch (mask_info missing or empty), this keeps the mask overlay visible,
		// records mask_info and freezes banner rotation through hiddenbanner. Later launches hide
		// the mask at once.
		if (dbservice.getConfigItem("mask_info") == null|| dbservice.getConfigItem("mask_info").equals("")) {
			hiddenbanner = true;
			dbservice.addConfigItem("mask_info", "true");
		} else {
			findViewById(R.id.masklayout).setVisibility(View.GONE);
			maskimg.setVisibility(View.GONE);
		}
		// 获取天气
		weatherHandler.sendEmptyMessage(0);		
		// These handler messages are only queued here; their handlers run after onCreate returns,
		// and each posts its own MainService task.
		loadingImg.sendEmptyMessage(0);
		authorizeHandler.sendEmptyMessage(0);
		startProgram.sendEmptyMessage(0);
		// The recommendation result comes back through refresh as INFO_RECOMMAND, where it is
		// stored for the next grid build.
		Map recommandParam = new HashMap();
		recommandParam.put("action", "recommand");
		MainService.newTask(new Task(Task.INFO_RECOMMAND, recommandParam));

		// 获取广告
		String infobanner = dbservice.getConfigItem("infoAdBanner");
		// Banners come from the JSON cached under infoAdBanner, so the pager shows what an earlier
		// fetch saved.
		infoadbanner = DataService.getInfoBannerByJson(infobanner);
		if (infoadbanner != null && infoadbanner.size() > 0) {
			try {
				loadBannerHandler.sendEmptyMessage(0);
				infoThreadRunning = true;// 循环更换标题的标识符
				// The thread is created only if the field is empty and started only if it is not
				// alive, so one rotation thread runs per activity instance; exceptions here are
				// ignored.
				if (infoThread == null) {
					infoThread = new Thread(this);
				}
				if (!infoThread.isAlive()) {
					infoThread.start();// 循环更换标题
				}
			} catch (Exception e) {
			}

		}
		// A cleanup task with an empty parameter map is queued last.
		Map startParam = new HashMap();
		Task task = new Task(Task.CLEAN_SERVICE, startParam);
		MainService.newTask(task);

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);// 页面装载结束统计统计

		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		if (alert != null) {
			alert.dismiss();
		}
		// Parks the rotation thread. It finishes its current 20-second sleep, may post one more
		// page change, and then polls once a second until onResume sets the flag again.
		infoThreadRunning = false;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 页面装载开始统计
		// Resumes rotation and closes any progress dialog still open from a click that went on to
		// another activity.
		infoThreadRunning = true;// 循环更换标题的标识符,
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void init() {
		// Binds the header, weather views and grid containers, and hides the back button. It then
		// wires the banner pager to the page indicator, creates the progress dialog and queues the
		// channel-grid build.
		inflater = LayoutInflater.from(this);
		tuijianpindao = (LinearLayout) findViewById(R.id.tuijianpindao);
		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.newspaper_ymwb).setVisibility(View.VISIBLE);
		changyonggongjupindao = (LinearLayout) findViewById(R.id.changyonggongjupindao);
		remenpindao = (LinearLayout) findViewById(R.id.remenpindao);
		((TextView) findViewById(R.id.tvItemTitle)).setText("掌上临沂");
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		weather_textview_lowT = (TextView)findViewById(R.id.weather_textview_lowT);
		weather_textView_hightT = (TextView)findViewById(R.id.weather_textview_highT);
		weather_textview_condition = (TextView)findViewById(R.id.weather_textview_condition);
		weather_imageView_weatherIcon = (ImageView)findViewById(R.id.weather_imageView_weatherIcon);
		
		maskimg = (ImageView) findViewById(R.id.maskimg);
		pagerIndicator_picIndex = (PagerIndicator) findViewById(R.id.pagerIndicator_picIndex);
		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		// onPageSelected keeps topbannner equal to the visible page, so rotation continues from a
		// page the user swiped to, and it moves the indicator.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentIndex) {
				topbannner = currentIndex;
				pagerIndicator_picIndex.setCurrentIndex(currentIndex);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The progress dialog is created here, before any banner or channel click can need it.
		initPopupWindow();
		loadchannel.sendEmptyMessage(0);
	}

	public void run() {
		// The rotation loop runs on the background thread and has no exit. With a single banner it
		// posts one message at the start, which puts the pager on page topbannner, 0 at that
		// point.
		if (infoadbanner.size() == 1) {
			Message message = new Message();
			message.arg1 = 0;
			message.obj = infoadbanner.get(0);
			changADHandler.sendMessage(message);
		}
		while (true) {
			try {
				try {
					// One step every 20,000 ms, that is 20 seconds; an interrupt only shortens the
					// wait.
					Thread.sleep(20000);
				} catch (Exception e) {
				}
				// Steps are posted only when exactly three banners are loaded; any other count
				// goes straight back to sleeping.
				if (infoadbanner.size() != 3) {
					continue;
				}
				if (infoadbanner != null && infoadbanner.size() > 1) {
					Message message = new Message();
					message.arg1 = 0;
					try {
						// The postfix increment makes the message carry the banner at the old
						// index, while changADHandler shows the new index. From page 0 the pager
						// goes to 1, then 2. On the tick where get is called with an index equal
						// to the list size, it throws, the catch sets the index to 0, and the
						// posted message returns the pager to page 0.
						message.obj = infoadbanner.get(topbannner++);
					} catch (Exception e) {
						topbannner = 0;
					}
					changADHandler.sendMessage(message);
				}
				// Waits here while infoThreadRunning is false, checking once a second.
				while (true) {
					if (infoThreadRunning) {
						break;
					} else {
						Thread.sleep(1000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void clickadBannner(View target) {
		// Handles a banner page click, whose tag is the InfoAdBanner set by loadBannerHandler. It
		// shows the progress dialog, pauses rotation until the next onResume, and does all
		// fetching on an AsyncTask whose onPostExecute closes the dialog.
		final InfoAdBanner dto = (InfoAdBanner) target.getTag();
		if (dto != null) {
			if (mProgressDialog != null) {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
			infoThreadRunning = false;

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						MobclickAgent.onEvent(InfoActivity.this,
								"33enterinfoadbanner",
								dto.getChannelId() + "_" + dto.getArticleId());
						// Dispatches on the banner's type string. A non-numeric type, or any
						// failure inside a branch, is swallowed by the catch below, and unlisted
						// types such as 6 do nothing; in every case onPostExecute still dismisses
						// the dialog.
						switch (Integer.parseInt(dto.getType())) {
						case 0: {
							// 查看对应ID的文章内容

							Map param = new HashMap();
							param.put("typeid", dto.getChannelId());
							param.put("articleid", dto.getArticleId());
							param.put("imei", dbservice.getConfigItem("imei"));
							param.put("action", "content");
							param.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
							Task task = new Task(Task.CONTENT,
									param);
							ContentDto contentdto = DataService
									.getContentData(task);
							// A content of null, or the literal text "null", counts as missing.
							// Otherwise both neighbour ids are set to "-1" and the article is
							// saved locally before ContentGalleryActivity opens with the section
							// and article id.
							if(contentdto == null || contentdto.getContent() == null || contentdto.getContent().equals("null")){		
								showNodataInfoHandler.sendEmptyMessage(0);
							}else{
							contentdto.setNextId("-1");
							contentdto.setPreId("-1");
							dbservice.insertContent(contentdto);
							Intent intent = new Intent(
									InfoActivity.this,
									ContentGalleryActivity.class);
							intent.putExtra("sectionid", dto.getChannelId());
							intent.putExtra("id", dto.getArticleId());
							intent.putExtra("publicName",
									dto.getChannelName());
							startActivity(intent);
							}
						}
							break;
						case 1:
							// Type 1 opens the channel's web page, using the channel record stored
							// locally under the banner's channel id.
							ChannelDataDto channeldto = dbservice
									.getChannelItem(dto.getChannelId());
							Intent intent = new Intent(InfoActivity.this,
									WebBrowserActivity.class);
							intent.putExtra("URL", channeldto.getUrl());
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							startActivity(intent);
							break;
						case 2:
							// Cases 2, 3 and 4 follow one pattern: fetch the channel's title list,
							// stop with the toast if it is empty, save the titles, then open the
							// simple, image or picture list activity with the titles as the
							// dataList extra.
							Map senderParam = new HashMap<String, String>();
							senderParam.put("action", "list");
							senderParam.put("typeid", dto.getChannelId());
							senderParam.put("imei",
									dbservice.getConfigItem("imei"));
							senderParam.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
							Task senderTask1 = new Task(Task.Title_List,
									senderParam);
							List<TitleListDto> list = DataService
									.getTitleList(senderTask1);
							if(list == null || list.size() ==0){
								showNodataInfoHandler.sendEmptyMessage(0);
								return null;
							}
							dbservice.insertTitleItem(list);
							channeldto = dbservice
									.getChannelItem(dto.getChannelId());
							// This reuses the intent variable declared in case 1, since the whole
							// switch body is one scope; case 3 reuses list from case 2 the same
							// way.
							intent = new Intent(InfoActivity.this,
									SimpleTitleListActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic",
									channeldto.getImgPic());
							intent.putExtra("type", channeldto.getSectionType());
							intent.putExtra("dataList", (Serializable) list);
							startActivity(intent);
							break;
						case 3:
							Map imageParam = new HashMap<String, String>();
							imageParam.put("action", "list");
							imageParam.put("typeid", dto.getChannelId());
							imageParam.put("imei",
									dbservice.getConfigItem("imei"));
							imageParam.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
							Task imageTask = new Task(Task.Title_List,
									imageParam);
							list = DataService
									.getTitleList(imageTask);
							if(list == null || list.size() ==0){
								showNodataInfoHandler.sendEmptyMessage(0);
								return null;
							}
							dbservice.insertTitleItem(list);
							channeldto = dbservice
									.getChannelItem(dto.getChannelId());
							
							Intent imageIntent = new Intent(
									InfoActivity.this,
									ImageTitleListActivity.class);
							imageIntent
									.putExtra("sectionid", channeldto.getSectionId());
							imageIntent.putExtra("publicName",
									channeldto.getName());
							imageIntent.putExtra("imagePic",
									channeldto.getImgPic());
							imageIntent.putExtra("type", channeldto.getSectionType());
							imageIntent.putExtra("dataList", (Serializable) list);

							startActivity(imageIntent);
							break;
						case 4:// 图集
							Map picParam = new HashMap<String, String>();
							picParam.put("action", "list");
							picParam.put("typeid", dto.getChannelId());
							picParam.put("imei",
									dbservice.getConfigItem("imei"));
							picParam.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
							Task picTask = new Task(Task.Title_List,
									picParam);
							list = DataService
									.getTitleList(picTask);
							if(list == null || list.size() ==0){
								showNodataInfoHandler.sendEmptyMessage(0);
								return null;
							}
							dbservice.insertTitleItem(list);
							channeldto = dbservice
									.getChannelItem(dto.getChannelId());
							intent = new Intent(InfoActivity.this,
									PicTitleListActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic",
									channeldto.getImgPic());
							intent.putExtra("type", channeldto.getSectionType());
							intent.putExtra("dataList", (Serializable) list);
							startActivity(intent);
							break;
						case 5:
							// Type 5 loads the stored token into the shared Weibo client and then
							// fetches the channel's public timeline without login. The section id
							// and statuses are handed over through WeiBoMessageActivity's static
							// sectionid and statuslist fields rather than as extras.
							String access_token = dbservice.getConfigItem("access_token");

							String expires_in = dbservice.getConfigItem("expires_in");

							AccessToken accessToken = new AccessToken(
									access_token, CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo.getInstance().setAccessToken(accessToken);
							
							WeiBoMessageActivity.sectionid = dto.getChannelId();
							String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1,
									"","","");
							
							WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
							if(WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() ==0){
								showNodataInfoHandler.sendEmptyMessage(0);
								return null;
							}
							channeldto = dbservice
									.getChannelItem(dto.getChannelId());
							intent = new Intent(InfoActivity.this,
									WeiBoMessageActivity.class);
							intent.putExtra("sectionid", channeldto.getSectionId());
							intent.putExtra("publicName", channeldto.getName());
							intent.putExtra("imagePic",
									channeldto.getImgPic());
							intent.putExtra("type", channeldto.getSectionType());
							startActivity(intent);
							break;
						case 7:// 跳转到论坛
							// Type 7 opens the forum list with fixed selectTab, publicName and
							// backMainTab extras and no fetch.
							intent = new Intent(InfoActivity.this,
									ForumListActivity.class);
							intent.putExtra("selectTab", "3");
							intent.putExtra("publicName", "论坛");
							intent.putExtra("backMainTab", "2");
							
							startActivity(intent);
							break;
						case 8:
							intent = new Intent(InfoActivity.this,
									WebBrowserActivity.class);
							// Type 8 opens the banner's own url rather than a channel record.
							intent.putExtra("URL", dto.getUrl());
							intent.putExtra("publicName", dto.getChannelName());
							startActivity(intent);
							break;
						case 9:
							// Type 9 opens the channel group only when the local store has
							// channels for the banner's type id; otherwise nothing happens.
							String typeId = dto.getChannelTypeId();
							List tempList = dbservice.getChannelListItemList(typeId);
							if (tempList != null && tempList.size() > 0) {
								Intent it = new Intent(InfoActivity.this, ChannelMainActivity.class);
								it.putExtra("selectItem", typeId);
								startActivity(it);
							}
							break;
						case 10:
							Map senderParamser = new HashMap<String, String>();
							senderParamser.put("action", "list");
							senderParamser.put("typeid", dto.getChannelId());
							senderParamser.put("imei",
									dbservice.getConfigItem("imei"));
							senderParamser.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
							// The content field set to "1" is what sets this list request apart
							// from those of cases 2 to 4, and a single title is enough to open the
							// list.
							senderParamser.put("content", "1");
							Task senderTaskser = new Task(Task.Title_List,
									senderParamser);
							list = DataService
									.getTitleList(senderTaskser);
							if(list == null || list.size() ==0){
								showNodataInfoHandler.sendEmptyMessage(0);
								return null;
							}
							Intent itser = new Intent(InfoActivity.this,
									QiushibaikeActivity.class);
							itser.putExtra("sectionid", dto.getChannelId());
							itser.putExtra("publicName", dto.getChannelName());
							itser.putExtra("imagePic",
									dto.getPic());
							itser.putExtra("type", dto.getType());
							itser.putExtra("dataList", (Serializable) list);
							startActivity(itser);
							
							break;
						case 11:
							// Type 11 opens the banner's url in WebWeiZhangActivity.
							intent = new Intent(InfoActivity.this,
									WebWeiZhangActivity.class);
							intent.putExtra("URL", dto.getUrl());
							intent.putExtra("publicName", dto.getChannelName());
							startActivity(intent);
							break;
						}

					} catch (Exception e) {
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				}

			}.execute((Void) null);
		}
	}
	@Override
	public void onBackPressed() {
		// Back does nothing here while the progress dialog is showing; otherwise it asks for
		// confirmation before exiting.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				return;
			}
		}
		alert = new AlertDialog.Builder(InfoActivity.this)
				.setTitle("您是否要退出?").setIcon(R.drawable.icon)
				.setMessage("您确定要退出,不再看看了吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Exiting finishes every registered activity, stops the offline download
						// service and ends the process with System.exit(0).
						for (int i = 0; i < MainService.allActivity.size(); i++) {
							MainService.allActivity.get(i).finish();
						}
						OfflineDownService.stopService(InfoActivity.this);
						System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();

	}
	public void hiddenmask(View target) {
		// Hides the first-launch mask overlay; hiddenbanner stays set, so the banner still does
		// not rotate during this activity's life.
		findViewById(R.id.masklayout).setVisibility(View.GONE);
		maskimg.setVisibility(View.GONE);
	}
	public void enterchannel(View target){
		// The view's tag must be a String channel type id; it is logged and passed as selectItem.
		String id = (String)target.getTag();
		MobclickAgent.onEvent(InfoActivity.this,"33channeltype",id);
		Intent it = new Intent(InfoActivity.this, ChannelMainActivity.class);
		it.putExtra("selectItem", id);
		startActivity(it);
	}
	public void onclickAllChannel(View target){
		MobclickAgent.onEvent(InfoActivity.this,"33mychannel",dbservice.getConfigItem("imei"));
		Intent it = new Intent(InfoActivity.this, ChannelMainActivity.class);
		// Passes "-1" as selectItem instead of a tag id, and logs the stored imei with the event.
		it.putExtra("selectItem", "-1");
		startActivity(it);
	}
	public void hiddenshowItem(View target){
		// The tag is a digit string naming a section. Tag "2" toggles the visibility of typedata2
		// and sets pic2 to info_channel_triangle1 when the section opens or info_channel_triangle2
		// when it closes.
		int state = Integer.parseInt((String)target.getTag());
		View view = findViewById(getResouseId("typedata"+state));
		ImageView pic = (ImageView)findViewById(getResouseId("pic"+state));
		if(view.getVisibility() == View.GONE){
			view.setVisibility(View.VISIBLE);
			pic.setBackgroundResource(R.drawable.info_channel_triangle1);
		}else{
			view.setVisibility(View.GONE);
			pic.setBackgroundResource(R.drawable.info_channel_triangle2);
		}
	}
	@SuppressWarnings("unchecked")
	public void enterTitleList(View target) {
		
		// Handles a channel button click whose tag is the DataItem set by loadchannel; placeholder
		// slots without a tag do nothing. Both analytics events use publicName_sectionid as their
		// value. The branches choose a target by dataType: some open an activity directly, and
		// others fetch first on a background task under the progress dialog.
		final DataItem dataItem = (DataItem) target.getTag();
		if(dataItem != null){
			MobclickAgent.onEvent(InfoActivity.this,"33enterchannel_info",dataItem.publicName+"_"+ dataItem.sectionid);
			MobclickAgent.onEvent(InfoActivity.this,"33enterchannel", dataItem.publicName+"_"+ dataItem.sectionid);
			// Type 20 fetches category titles first. An empty result shows showInfoHandler's
			// toast; otherwise FenleiActivity receives them as child. This branch does not return,
			// but no later condition matches 20.
			if (dataItem.dataType == 20) {
				new AsyncTask<Void, Void, ArrayList<FenleiTitleDto>>() {
					@Override
					protected ArrayList<FenleiTitleDto> doInBackground(Void... params) {
						HashMap<String,String> param = new HashMap<String, String>();
						param.put("action", "class");
						param.put("imei", dbservice.getConfigItem("imei"));
						param.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));

						ArrayList<FenleiTitleDto> titles = DataService.getFenleiList(param);
						return titles;
					}

					@Override
					protected void onPreExecute() {
						if (mProgressDialog != null) {
							if (!mProgressDialog.isShowing()) {
								mProgressDialog.show();				
							}
						}
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(ArrayList<FenleiTitleDto> result) {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();				
							}
						}
						if (result == null || result.isEmpty()) {
							showInfoHandler.sendEmptyMessage(0);
						} else {
							Intent it = new Intent(InfoActivity.this, FenleiActivity.class);
							it.putExtra("sectionid", dataItem.sectionid);
							it.putExtra("publicName", dataItem.publicName);
							it.putExtra("imagePic", dataItem.imagePic);
							it.putExtra("type", String.valueOf(dataItem.dataType));
							it.putExtra("hiddenadd", "true");
							it.putExtra("child", result);
							InfoActivity.this.startActivity(it);
							super.onPostExecute(result);
						}
					}

				}.execute();
			}else if ((dataItem.dataType == 4)) {
					// Type 4 opens the URL held in param, not url, and returns immediately.
					Intent it = new Intent(InfoActivity.this, WebBrowserActivity.class);
					it.putExtra("URL", dataItem.param);
					it.putExtra("sectionid", dataItem.sectionid);
					it.putExtra("publicName", dataItem.publicName);
					it.putExtra("hiddenadd", "true");
					InfoActivity.this.startActivity(it);
					return;
			}

			// Types 11 and 18 open their web activities, also taking the URL from param.
			if ((dataItem.dataType == 11)) {
				Intent it = new Intent(InfoActivity.this, WebWeiZhangActivity.class);
				it.putExtra("URL", dataItem.param);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("hiddenadd", "true");
				InfoActivity.this.startActivity(it);
			} else if ((dataItem.dataType == 18)) {
				Intent it = new Intent(InfoActivity.this, WebGongJiaoActivity.class);
				it.putExtra("URL", dataItem.param);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("hiddenadd", "true");
				InfoActivity.this.startActivity(it);
			} else if (dataItem.dataType == 1) {
				// Type 1 opens the channel group with selectItem "1".
				Intent it = new Intent(InfoActivity.this,ChannelMainActivity.class);
				it.putExtra("selectItem", "1");
				startActivity(it);
			} else if (dataItem.dataType == 13) {
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();				
					}
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						Map param = new HashMap();
						param.put("action", "list");
						param.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
						Task task = new Task(Task.INFO_NIKKAN, param);
						NikkanDto dto = DataService.getNIKKANData(task);
						// Daily data is used only when history is present and today has at least
						// one entry; otherwise the task shows the no-data toast.
						if ((dto == null) || (dto.getHistory() == null)
								|| (dto.getToday() == null)
								|| (dto.getToday().size() == 0)) {
							showNodataInfoHandler.sendEmptyMessage(0);
						} else {
							Intent it = new Intent(InfoActivity.this,
									NikkanActivity.class);
							it.putExtra("nikkandata", dto);
							it.putExtra("hiddenadd", "true");
							startActivity(it);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();				
							}
						}
					}
				}.execute((Void) null);
			} else if (dataItem.dataType == 2) {
				// Type 2 opens the user's own timeline. Without a stored token and expiry it goes
				// straight to authorization; otherwise it fetches page 1 on a plain thread and
				// treats an empty timeline as an expired login, so after a one-second pause it
				// deletes both config items and authorizes again.
				final String access_token = dbservice.getConfigItem("access_token");
				final String expires_in = dbservice.getConfigItem("expires_in");
				if (access_token == null || expires_in == null) {
					weiBoAuthorize();
				} else {
					if (mProgressDialog != null) {
						if (!mProgressDialog.isShowing()) {
							mProgressDialog.show();				
						}
					}
					new Thread() {
						public void run() {
							AccessToken accessToken = new AccessToken(access_token,
									CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo.getInstance().setAccessToken(accessToken);
							List<Status> statuslist = WeiBoService.getMyWeiBoTimeLine(getApplicationContext(),1);
							if (statuslist == null || statuslist.size() == 0) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								dbservice.removeConfigItem("access_token");
								dbservice.removeConfigItem("expires_in");
								weiBoAuthorize();
							} else {
								Intent it = new Intent(InfoActivity.this,
										WeiBoSinaSelfMessageActivity.class);
								it.putExtra("publicName", "新浪微博");
								it.putExtra("hiddenadd", "true");
								it.putExtra("dataList", (Serializable) statuslist);
								InfoActivity.this.startActivity(it);
								
							}
							
						}
					}.start();
				}
			} else if ((dataItem.dataType == 0) || (dataItem.dataType == 3)
					|| (dataItem.dataType == 5) || (dataItem.dataType == 6)
					|| (dataItem.dataType == 7)) {
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();				
					}
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						List<TitleListDto> senderlist;

						// nowtime is the reference for each 20-minute (1,200,000 ms) freshness
						// check below.
						long nowtime = System.currentTimeMillis();
						Map<String, String> senderParam = new HashMap<String, String>();
						senderParam.put("action", "list");
						senderParam.put("typeid", dataItem.sectionid);
						senderParam.put("imei", dbservice.getConfigItem("imei"));
						Task senderTask1 = new Task(Task.Title_List, senderParam);
						senderParam.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
						// Type 3 shows a channel timeline. The cached copy is used unless it is
						// null, empty, "[]", has no time or is 20 minutes old or more; a cache
						// saved at t = 1,000,000 ms and checked at t = 2,300,000 ms is 1,300,000
						// ms old and is refetched. A fresh fetch is saved with insertWeiBo before
						// the activity opens.
						if (dataItem.dataType == 3) {
							String access_token = dbservice.getConfigItem("access_token");
							String expires_in = dbservice.getConfigItem("expires_in");
							AccessToken accessToken = new AccessToken(access_token,CommonParam.weiboToken);
							accessToken.setExpiresIn(expires_in);
							Weibo.getInstance().setAccessToken(accessToken);
							WeiBoMessageActivity.sectionid = dataItem.sectionid;
							WeiboContent weibo_Content = dbservice.getWeiBoData(dataItem.sectionid);
							if (weibo_Content.getContent() == null || weibo_Content.getContent().equals("")|| weibo_Content.getContent().equals("[]")|| weibo_Content.getTime() == null || (nowtime - Long.parseLong(weibo_Content.getTime())) >= 20 * 60 * 1000) {

								String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1,
										dbservice.getConfigItem("client"),dbservice.getConfigItem("version"),dbservice.getConfigItem("imei"));
								
								// An empty response ends the task with the no-data toast, and
								// onPostExecute still dismisses the dialog.
								if(rlt == null || rlt.equals("") || rlt.equals("[]")) {
									if (mProgressDialog != null) {
										if (!mProgressDialog.isShowing()) {
											mProgressDialog.show();				
										}
									}
									showNodataInfoHandler.sendEmptyMessage(0);
									return null;
								}
								WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
									dbservice.insertWeiBo(WeiBoMessageActivity.sectionid, rlt);
							} else {
								WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(weibo_Content.getContent());
								if (WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() == 0) {
									if (mProgressDialog != null) {
										if (!mProgressDialog.isShowing()) {
											mProgressDialog.show();				
										}
									}
									showNodataInfoHandler.sendEmptyMessage(0);
									return null;
								}
							}
							
							Intent it = new Intent(InfoActivity.this,WeiBoMessageActivity.class);
							it.putExtra("sectionid", dataItem.sectionid);
							it.putExtra("publicName", dataItem.publicName);
							it.putExtra("imagePic", dataItem.imagePic);
							it.putExtra("type", String.valueOf(dataItem.dataType));
							it.putExtra("hiddenadd", "true");
						
							InfoActivity.this.startActivity(it);
						} else{
							// Type 7 repeats the type 3 timeline refresh, opens
							// ComboLocationActivity, and then continues into the title-list step
							// below.
							if((dataItem.dataType == 7)){
								String access_token = dbservice.getConfigItem("access_token");
								String expires_in = dbservice.getConfigItem("expires_in");
								AccessToken accessToken = new AccessToken(access_token,CommonParam.weiboToken);
								accessToken.setExpiresIn(expires_in);
								Weibo.getInstance().setAccessToken(accessToken);
								WeiBoMessageActivity.sectionid = dataItem.sectionid;
								WeiboContent weibo_Content = dbservice.getWeiBoData(dataItem.sectionid);
								if (weibo_Content.getContent() == null || weibo_Content.getContent().equals("")|| weibo_Content.getContent().equals("[]")|| weibo_Content.getTime() == null || (nowtime - Long.parseLong(weibo_Content.getTime())) >= 20 * 60 * 1000) {
									String rlt = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1,
											dbservice.getConfigItem("client"),dbservice.getConfigItem("version"),dbservice.getConfigItem("imei"));
									
									if(rlt == null || rlt.equals("") || rlt.equals("[]")) {
										if (mProgressDialog != null) {
											if (!mProgressDialog.isShowing()) {
												mProgressDialog.show();				
											}
										}
										showNodataInfoHandler.sendEmptyMessage(0);
										return null;
									}
									WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(rlt);
										dbservice.insertWeiBo(WeiBoMessageActivity.sectionid, rlt);
								} else {
									WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(weibo_Content.getContent());
									if (WeiBoMessageActivity.statuslist == null || WeiBoMessageActivity.statuslist.size() == 0) {
										if (mProgressDialog != null) {
											if (!mProgressDialog.isShowing()) {
												mProgressDialog.show();				
											}
										}
										showNodataInfoHandler.sendEmptyMessage(0);
										return null;
									}
								}
								Intent it = new Intent(InfoActivity.this,ComboLocationActivity.class);
								String paramValue= dataItem.param;
								// param holds two comma-separated ids: param "12,34" gives
								// weibo_sectionid "12" and forum_id "34".
								it.putExtra("weibo_sectionid", paramValue.split(",")[0]);
								it.putExtra("forum_id", paramValue.split(",")[1]);
								it.putExtra("sectionid", dataItem.sectionid);
								it.putExtra("publicName", dataItem.publicName);
								it.putExtra("imagePic", dataItem.imagePic);
								it.putExtra("type", String.valueOf(dataItem.dataType));
								it.putExtra("hiddenadd", "true");
								InfoActivity.this.startActivity(it);
							}
							// Types 0, 5, 6 and 7 then check the titles saved for the section.
							// Fewer than four, or a newest entry (index 0) saved 20 minutes ago or
							// more, counts as stale.
							senderlist = dbservice.selectTitleItem(dataItem.sectionid,20);
							if ((senderlist.size() < 4)|| nowtime
									- Long.parseLong(senderlist
											.get(0).getLocalDateTime()) >= 20
									* 60 * 1000) {
								// On mobile data, a channel marked for offline download keeps its
								// local titles if the last offline download was under 24 hours
								// (86,400,000 ms) ago, e.g. 10 hours (36,000,000 ms). An unmarked
								// channel is refetched if still stale and the result saved, and a
								// marked channel with an older download keeps the stale local
								// list. On Wi‑Fi the list is always refetched and saved; with no
								// network the local list is used.
								if (NetUtil.checkNet(InfoActivity.this) && !NetUtil.isWIFI(InfoActivity.this)) {
									Long lastOffdownloadTime = (Long) AppConfig.getConfigration(InfoActivity.this,
											"lastOffdownloadTime");
									boolean isOffDownload = dbservice
											.checkOffdownloadChannelExist(dataItem.sectionid);// 是否离线下载
									if (isOffDownload&& nowtime- lastOffdownloadTime < 24 * 60 * 60 * 1000) {
										senderlist = dbservice.selectTitleItem(dataItem.sectionid,20);
									}else if (!isOffDownload) {
										List<TitleListDto> dataList = dbservice.selectTitleItem(dataItem.sectionid,20);
										if ((dataList.size() < 4)|| nowtime- Long.parseLong(dataList.get(0).getLocalDateTime()) >= 20* 60 * 1000) {
											senderlist = DataService.getTitleList(senderTask1);
											if (senderlist != null&& senderlist.size() != 0) {
												dbservice.insertTitleItem(senderlist);
											}
										} else {
											senderlist = dataList;
										}
									}
								} else if (NetUtil.isWIFI(InfoActivity.this)) {
									senderlist = DataService
											.getTitleList(senderTask1);
									if (senderlist != null&& senderlist.size() != 0) {
										dbservice.insertTitleItem(senderlist);
									}
								} else {
									senderlist = dbservice
											.selectTitleItem(dataItem.sectionid,20);
								}
							}

							// Opening needs at least four titles. Type 7 reaches this point after
							// opening its own activity and opens nothing more here, but fewer than
							// four titles still shows the no-data toast.
							if ((senderlist != null)&& (senderlist.size() >= 4)) {
								if (dataItem.dataType == 0) {
									Intent it = new Intent(InfoActivity.this,SimpleTitleListActivity.class);

									it.putExtra("sectionid", dataItem.sectionid);
									it.putExtra("publicName", dataItem.publicName);
									it.putExtra("imagePic", dataItem.imagePic);
									it.putExtra("type",String.valueOf(dataItem.dataType));
									it.putExtra("dataList",(Serializable) senderlist);
									it.putExtra("hiddenadd", "true");
									InfoActivity.this.startActivity(it);
								} else if (dataItem.dataType == 5) {

									Intent it = new Intent(InfoActivity.this,ImageTitleListActivity.class);
									it.putExtra("sectionid", dataItem.sectionid);
									it.putExtra("publicName", dataItem.publicName);
									it.putExtra("imagePic", dataItem.imagePic);
									it.putExtra("type",String.valueOf(dataItem.dataType));
									it.putExtra("dataList", (Serializable) senderlist);
									it.putExtra("hiddenadd", "true");
									InfoActivity.this.startActivity(it);
								} else if (dataItem.dataType == 6) {
									Intent it = new Intent(InfoActivity.this,PicTitleListActivity.class);
									it.putExtra("sectionid", dataItem.sectionid);
									it.putExtra("publicName", dataItem.publicName);
									it.putExtra("imagePic", dataItem.imagePic);
									it.putExtra("type", String.valueOf(dataItem.dataType));
									it.putExtra("dataList", (Serializable) senderlist);
									it.putExtra("hiddenadd", "true");
									InfoActivity.this.startActivity(it);
								}
							} else {
								showNodataInfoHandler.sendEmptyMessage(0);
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();				
							}
						}
					}
				}.execute((Void) null);
			}else if((dataItem.dataType == 14)){
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();				
					}
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {

						Map<String, String> senderParam = new HashMap<String, String>();
						senderParam.put("action", "list");
						senderParam.put("typeid", dataItem.sectionid);
						senderParam.put("imei", dbservice.getConfigItem("imei"));
						senderParam.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
						Task senderTask1 = new Task(Task.Title_List, senderParam);
						FocusData foucsdata = DataService.getFocusTitleList(senderTask1);
						if(foucsdata == null || foucsdata.getTitleList() == null || foucsdata.getTitleList().size() ==0 ){
							showNodataInfoHandler.sendEmptyMessage(0);
						}else{
							// Focus data with titles but no focus images opens the plain list with
							// only the titles; with images, the whole FocusData goes to
							// FocusSimpleTitleListActivity.
							if ((foucsdata.getFocusImglist() == null || foucsdata.getFocusImglist().size() == 0) && foucsdata.getTitleList().size() != 0) {
								Intent it = new Intent(InfoActivity.this,SimpleTitleListActivity.class);
								it.putExtra("sectionid", dataItem.sectionid);
								it.putExtra("publicName", dataItem.publicName);
								it.putExtra("imagePic", dataItem.imagePic);
								it.putExtra("type",String.valueOf(dataItem.dataType));
								it.putExtra("dataList",(Serializable) foucsdata.getTitleList());
								it.putExtra("hiddenadd", "true");
								
								
								InfoActivity.this.startActivity(it);
							}else{
								Intent it = new Intent(InfoActivity.this,FocusSimpleTitleListActivity.class);
								it.putExtra("sectionid", dataItem.sectionid);
								it.putExtra("publicName", dataItem.publicName);
								it.putExtra("imagePic", dataItem.imagePic);
								it.putExtra("type",String.valueOf(dataItem.dataType));
								it.putExtra("dataList",foucsdata);
								it.putExtra("hiddenadd", "true");
								InfoActivity.this.startActivity(it);
							}
							
							
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();				
							}
						}
						
					}
				}.execute((Void) null);
			}else if(dataItem.dataType == 10){
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();				
					}
				}
				
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						Map senderParamser = new HashMap<String, String>();
						senderParamser.put("action", "list");
						senderParamser.put("typeid", dataItem.sectionid);
						senderParamser.put("imei", dbservice.getConfigItem("imei"));
						senderParamser.put("content", "1");
						senderParamser.put("mac", MACUtil.getLocalMacAddress(InfoActivity.this, dbservice));
						Task senderTaskser = new Task(Task.Title_List, senderParamser);
						List<TitleListDto> list = DataService.getTitleList(senderTaskser);
						// Unlike banner type 10, this path needs at least four titles before
						// QiushibaikeActivity opens.
						if (list == null || list.size() < 4) {
							showNodataInfoHandler.sendEmptyMessage(0);
						}else{
							Intent itser = new Intent(InfoActivity.this, QiushibaikeActivity.class);
							itser.putExtra("sectionid", dataItem.sectionid);
							itser.putExtra("publicName", dataItem.publicName);
							itser.putExtra("imagePic", dataItem.imagePic);
							itser.putExtra("type", String.valueOf(dataItem.dataType));
							itser.putExtra("dataList", (Serializable) list);
							itser.putExtra("hiddenadd", "true");
							InfoActivity.this.startActivity(itser);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();				
							}
						}
					}
				}.execute((Void) null);
			}else if(dataItem.dataType == 8){
				// Types 8, 9, 12, 15 and 16 open their combo activities directly with the common
				// extras and no fetch.
				Intent it = new Intent(InfoActivity.this,CustomerComboLEJUActivity.class);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("imagePic", dataItem.imagePic);
				it.putExtra("type",String.valueOf(dataItem.dataType));
				it.putExtra("hiddenadd", "true");
				startActivity(it);
			}else if(dataItem.dataType == 9){
				Intent it = new Intent(InfoActivity.this,CustomerComboLETIANActivity.class);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("imagePic", dataItem.imagePic);
				it.putExtra("type",String.valueOf(dataItem.dataType));
				it.putExtra("hiddenadd", "true");
				startActivity(it);
			}else if(dataItem.dataType == 12){
				Intent it = new Intent(InfoActivity.this,CustomerComboXUFULAI4SActivity.class);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("imagePic", dataItem.imagePic);
				it.putExtra("type",String.valueOf(dataItem.dataType));
				it.putExtra("hiddenadd", "true");
				startActivity(it);
			} else if (dataItem.dataType == 15) {
				Intent it = new Intent(InfoActivity.this, CustomerComboJINDAZHE.class);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("imagePic", dataItem.imagePic);
				it.putExtra("type", String.valueOf(dataItem.dataType));
				it.putExtra("hiddenadd", "true");
				startActivity(it);
			} else if (dataItem.dataType == 16) {
				Intent it = new Intent(InfoActivity.this, CustomerComboJINQICHE.class);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("imagePic", dataItem.imagePic);
				it.putExtra("type", String.valueOf(dataItem.dataType));
				it.putExtra("hiddenadd", "true");
				startActivity(it);
			} else if(dataItem.dataType == 17){
				// Type 17 first requires both NetUtil checks to pass, then passes the item's child
				// channel list on as well.
				if(!NetUtil.checkNet(this)){
					showNodataInfoHandler.sendEmptyMessage(0);
					return;
				}
				
				if(!NetUtil.isNetworking(this)){
					showNodataInfoHandler.sendEmptyMessage(0);
					return;
				}
				Intent it = new Intent(InfoActivity.this, CustomerComboJINMEISHI.class);
				it.putExtra("sectionid", dataItem.sectionid);
				it.putExtra("publicName", dataItem.publicName);
				it.putExtra("imagePic", dataItem.imagePic);
				it.putExtra("type", String.valueOf(dataItem.dataType));
				it.putExtra("hiddenadd", "true");
				it.putExtra("child", dataItem.child);
				startActivity(it);
			}
		}	
	}
	/**
	 * Tag object for a grid button, copied from a DataTypeDto in loadchannel; the initial dataType
	 * -1 matches no branch of enterTitleList. imagePic keeps its initial value because loadchannel
	 * never assigns it.
	 */
	class DataItem{
		
		String sectionid = "";
		String imagePic = "";
		int dataType = -1;
		String publicName = "";
		String param = "";
		String url = "";
		/**
		 * Sub-channels, forwarded only by the type 17 branch of enterTitleList.
		 */
		protected ArrayList<DataTypeDto.ChildChannelDto> child;
	}

	private int getResouseId(String name) {
		// 通过反射按名称获取R.id中的资源ID，失败时返回-1
		Field field1;
		int value = -1;
		try {
			field1 = R.id.class.getField(name);
			// R.id fields are static, so the instance passed to getInt is ignored; a name such as
			// "btn3" yields its generated id, and a caller passing the -1 failure value to
			// findViewById gets null.
			value = (Integer) field1.getInt(new R.id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	

	/**
	 * Takes an operation code and a payload: param[0] must be a boxed Integer, and param[1] is
	 * cast according to the code. Codes other than the three constants are ignored.
	 */
	public void refresh(Object... param) {
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {
		case SHOW_WEATHER:
			List<WeatherDto> list = (List<WeatherDto>) obj;
			if(list != null && list.size() > 0){
				// Only the first weather entry is displayed, with the condition text cut by
				// StringUtil.subTitle to 4; the whole list is kept in CommonParam.weatherlist, and
				// the strip becomes visible only after a non-empty list arrives.
				WeatherDto dto = list.get(0);
				weather_textview_lowT.setText(dto.getLowT()+"℃");
				weather_textView_hightT.setText(dto.getHightT()+"℃");
				weather_textview_condition.setText(StringUtil.subTitle(dto.getCondition(), 4));
				weather_imageView_weatherIcon.setImageDrawable(ImageUtil.getIconFromAsset(InfoActivity.this, dto.getIcon()));
				findViewById(R.id.weather).setVisibility(View.VISIBLE);
				CommonParam.weatherlist = list;
			}
			break;
		case INFO_RECOMMAND:
			String str = (String) obj;
			if (obj != null) {
				Map map = DataService.getRecommendJSON(str);
				// Because && binds tighter than ||, the payload is saved when it parses to a
				// non-empty map, or when it is exactly "" or "[]"; any other string that fails to
				// parse is not saved. The picture-loading task is queued with the raw string
				// either way.
				if (map != null && map.size() > 0 || str.equals("")|| str.equals("[]")) {
					dbservice.setRecommand(str);
				}
				Map recommandParam = new HashMap();
				recommandParam.put("recommand",str);
				Task recommandTask =new Task(Task.INFO_RECOMMAND_LOADPIC, recommandParam);
				MainService.newTask(recommandTask);
				
			}
			break;
		case LOADING_IMG:
			String loadingStr = (String) obj;
			// Blank payloads are dropped, so a loading image stored earlier is kept.
			if (loadingStr != null && !loadingStr.trim().equals("")) {
				dbservice.setLoadImg(loadingStr);	
			}
		
		}
	}

	public void showmoreweather(View target) {
		// Opens the full weather screen and logs the click.
		Intent it = new Intent(this, WeatherAllActivity.class);
		startActivity(it);
		MobclickAgent.onEvent(InfoActivity.this,"33weatherclick");
	}
	

	private View getRecommandLayout(){
		View view = null;
		String layoutName = "inforecommand";
		try {
			Field field = R.layout.class.getDeclaredField(layoutName);
			int index = field.getInt(R.drawable.class);
			view = inflater.inflate(index, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	private void initPopupWindow(){
	
		// Progress dialog shared by all fetch paths and styled with theme_dialog_alert; it is
		// cancelable, so the back key closes it.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	public void weiBoAuthorize() {
		// Configures the shared Weibo instance with the consumer settings and redirect URL from
		// CommonParam, then opens its authorization dialog; a new AuthDialogListener receives the
		// outcome.
		Weibo weibo = Weibo.getInstance();

		weibo.setupConsumerConfig(CommonParam.weiboSource, CommonParam.weiboToken);

		weibo.setRedirectUrl(CommonParam.weiboUrl);

		weibo.authorize(this, new AuthDialogListener());
	}

	/**
	 * newspaper_ymwb的点击事件
	 * 
	 * @param target
	 */
	public void onEnterymwb(View target) {
	}

	/**
	 * Pager adapter over a fixed list of page views. Each page's key object is the view itself, so
	 * isViewFromObject is an identity check.
	 */
	private class ViewPageAdapter extends PagerAdapter {

		private List<View> viewList;

		public ViewPageAdapter(List<View> viewList) {
			this.viewList = viewList;
			this.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

			// Invalidates the pager and re-adds a page only when the container is one of the
			// banner views in the shared views list; the null passed from loadBannerHandler
			// matches none.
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 无网络时，到达某个板块时显示提示
	 */
	private final Handler showInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same toast as showNodataInfoHandler; the type 20 category path in enterTitleList
			// uses this one.
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦", Toast.LENGTH_SHORT)
					.show();
		}
	};
	/**
	 * Receives the result of the dialog opened by weiBoAuthorize. On success it stores the token,
	 * reports credits, and either opens the user's timeline or first offers the follow-and-share
	 * prompt.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		Handler sendCreditsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Shows the credit result from sendCredits on the UI thread. When errorid is 1 and
				// updatecredit is set, the rule name is followed by each non-zero credit change,
				// so extcredits2 "5" with extcredits4 "0" adds only the first increment; any other
				// result gets a plain authorization-success toast.
				CreditsDto dto = (CreditsDto)msg.obj;
				if(dto.getErrorid() == 1 && dto.isUpdatecredit()){
					String infoDesc = dto.getRulename()+"成功";
					if(Integer.parseInt(dto.getExtcredits2()) !=0 ){
						infoDesc = infoDesc + "  津币增加   +" + dto.getExtcredits2();
					}
					if(Integer.parseInt(dto.getExtcredits4()) !=0 ){
						infoDesc = infoDesc + "  成长增加   +" + dto.getExtcredits4();
					}
					
					View view = getLayoutInflater().inflate(R.layout.credit_toast, null);
					Toast toast = new Toast(getApplicationContext());
					toast.setView(view);
					TextView tv = (TextView)view.findViewById(R.id.TextViewInfo);
					tv.setText(infoDesc);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);    
					toast.show();
				}else{
					Toast.makeText(getApplicationContext(), "授权微博成功", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		};

		@Override
		public void onComplete(Bundle values) {
			// Pauses one second, starts sendCredits on its own task, then saves and applies the
			// token and expiry from the dialog's values.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}	
			sendCredits();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Token and expiry are persisted, so the type 2 path in enterTitleList finds them on
			// later clicks and skips authorization.
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);
			AccessToken accessToken = new AccessToken(token,
					CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);

			Weibo.getInstance().setAccessToken(accessToken);
			try {
				// Once both the sendweibo and comment flags are stored, the prompt is skipped and
				// the timeline opens directly. Accepting opens the timeline, posts a promotional
				// status, follows a fixed account and sets both flags, all on one background task;
				// declining only opens the timeline.
				if(dbservice.getConfigItem("sendweibo") != null && dbservice.getConfigItem("comment") != null){
					forwardWeiBo();
				}else{
					new AlertDialog.Builder(InfoActivity.this).setTitle("是否发关注下我们").setIcon(R.drawable.icon)
					.setMessage("关注掌上临沂微博，并分享给你的好友")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int whichButton) {
							new AsyncTask<Void,Void,Void>(){
								@Override
								protected Void doInBackground(
										Void... params) {
									forwardWeiBo();
									String text = "掌上临沂，专注临沂生活的免费手机互联应用！看报纸，10多份临沂本地报刊免费看！聊吃喝、找打折、登微博，还有房产和汽车，津门人生活方面全包括！全面解读本地生活，还等嘛呢，天津人都在这扎堆儿，就差你了~下载地址：http://m.download.example";
									WeiBoService.sendWeiBo(InfoActivity.this, text, "");
									dbservice.addConfigItem("sendweibo", "true");
									WeiBoService.addFriendships("1234567890", getApplicationContext());
									dbservice.addConfigItem("comment", "true");
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									dialog.cancel();
								}
							}.execute((Void) null);		
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.cancel();
							forwardWeiBo();
						}
					})
					.show();
				}
			}catch (Exception e) {
			}

		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "无法连接微博授权，请检查服务器",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "微博授权出现异常，请稍后再试",
					Toast.LENGTH_LONG).show();
		}

		// 打开我的微博，获取失败时重新授权
		public void forwardWeiBo() {

			// Page 1 of the user's timeline is passed whole as the dataList extra; on an empty
			// result the progress dialog is closed before authorization restarts.
			List<Status> statuslist = WeiBoService.getMyWeiBoTimeLine(getApplicationContext(),1);
			if (statuslist == null || statuslist.size() == 0) {
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();				
					}
				}
				weiBoAuthorize();
			} else {
				Intent it = new Intent(InfoActivity.this,
						WeiBoSinaSelfMessageActivity.class);
				it.putExtra("publicName", "新浪微博");
				it.putExtra("dataList", (Serializable) statuslist);
				InfoActivity.this.startActivity(it);
			}
		}
		public void sendCredits() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The credit report is sent only when a uid config item exists; the result is
					// posted to sendCreditsHandler because the toast has to be built on the UI
					// thread.
					if (dbservice.getConfigItem("uid") != null) {
						Map dataMap = new HashMap();
						dataMap.put("action", "authweibo");
						dataMap.put("uid", dbservice.getConfigItem("uid"));
						dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
						CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
						Message msg = new Message();
						msg.obj = dto;
						sendCreditsHandler.sendMessage(msg);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}
			}.execute((Void) null);
		}
	}
}
