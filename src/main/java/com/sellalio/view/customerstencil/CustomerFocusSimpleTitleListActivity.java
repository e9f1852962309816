/*
 * Shows a section's article titles in a pull-to-refresh list with a swipeable header of focus
 * images, taking the first page from a locally cached JSON string when it is under 20 minutes old
 * and from the network otherwise. onCreate reads intent extras and config, builds the progress
 * dialog and, through init, the header pager and list listeners, then posts to firstDataLoad,
 * which fills the adapter and header. Later pages come from addListDataHandeler, keyed by lastnum,
 * the id of the last loaded row, while pull-to-refresh goes through updateListDataHandler, which
 * rewrites the section's stored titles and resets the adapter. Tapping a row or focus image stores
 * the article in DBService if it is missing, then opens ContentGalleryActivity, which shares a
 * list and a row position with this screen through its static fields. Fetches run off the main
 * thread in AsyncTasks or a plain thread, with the shared progress dialog shown meanwhile.
 */
package com.sellalio.view.customerstencil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.FocusData;
import com.sellalio.dto.FocusImg;
import com.sellalio.dto.TitleListDto;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.pagerIndicator.PagerIndicator;
import com.sellalio.plugin.recommended_app.AppConfig;
import com.sellalio.service.DBService;
import com.sellalio.service.DataService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.HttpQuery;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.StringUtil;
import com.sellalio.view.ContentGalleryActivity;
import com.sellalio.view.IBaseActivity;
import com.sellalio.view.PullToRefreshListView;
import com.sellalio.view.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerFocusSimpleTitleListActivity extends Activity implements IBaseActivity {
    /**
     * Operation codes read from param[0] by refresh(): REFRESH_DATA replaces the list,
     * ADDMORE_DATA appends to it.
     */
    public static final int REFRESH_DATA = 1;// 刷新数据
    public static final int ADDMORE_DATA = 2;
    private PullToRefreshListView customListView;
    private DBService dbservice = null;
    /**
     * True only off WiFi when the config item hiddienWIFIMoreData is "1"; it stops scrolling to
     * the footer from requesting the next page.
     */
    private boolean hiddienWIFIMoreData = false;
    private int channelType = 0; // 频道类型, 默认值为0
    /**
     * After a refresh or a return from the gallery this is the very list the adapter holds, so
     * addMoreData grows it as well; the footer test in the item-click listener and the list sent
     * to the gallery both read it.
     */
    public List dataList = new ArrayList();
    private TitleViewListAdapter titleViewadapter = null;
    /**
     * Set when a scroll-triggered page request is posted and cleared when that page arrives, so
     * repeated scroll events at the footer post only one request at a time.
     */
    private boolean requesting = false;
    private String dateTime = null;
    private int
            position =
            0;
    private Dialog mProgressDialog;
    /**
     * Id of the last loaded row, sent as lastarticleid to fetch the rows after it; empty until the
     * first page loads.
     */
    private String lastnum = "";

    private String _publicName; // 公众号名称
    /**
     * The first page's raw JSON is stored in config under this prefix plus sectionid.
     */
    private final static String CUSTOM_FOCUS_TITLE = "customFocusTitle_"; // 聚焦图,customfocus
    private ImageDownloader imageDownloader;
    private List<FocusImg> focusImglist;
    private ViewPager viewPager;
    private View headerView;
    private PagerIndicator pagerIndicator_picIndex;
    private ArrayList<View> views;
    private TextView textView_picTitle;
    private ViewPageAdapter viewPaperAdapter;
    /**
     * Read from NetUtil on create and on every resume; when true, thumbnails and focus images are
     * laid out but not downloaded.
     */
    private boolean isHiddenPic = false; //隐藏图片,图片加载标记
    private ImageView maskimg;
    private boolean isfirstitem = false;

    private AlertDialog alert;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        MobclickAgent.onError(this);

        setContentView(R.layout.simple_title_listview);
        MainService.addActivity(this);
        // Clears the statics shared with the gallery so onResume cannot adopt a list left over
        // from an earlier screen.
        ContentGalleryActivity.dataList = null;
        ContentGalleryActivity.listRowPos = 0;
        sectionid = getIntent().getStringExtra("sectionid");

        try {
            // A missing firstItem extra throws NullPointerException here, which is swallowed and
            // leaves isfirstitem false.
            isfirstitem = getIntent().getStringExtra("firstItem").toLowerCase().equals("true");
        } catch (Exception ex) {

        }

        String hiddenadd = getIntent().getStringExtra("hiddenadd");
        if (hiddenadd != null && hiddenadd.toLowerCase().equals("true")) {

        }


        dbservice = new DBService(this);

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();

        maskimg = (ImageView) findViewById(R.id.maskimg);

        DataFormatUtil df = DataFormatUtil.getInstance();
        dateTime = df.getDate(new Date());

        if (NetUtil.checkNet(this) && !NetUtil.isWIFI(this)) {
            Date nowDate = new Date();
            long nowtime = nowDate.getTime();
            Long temp = (Long) AppConfig.getConfigration(this, "lastOffdownloadTime");
        }

        // Off WiFi the stored flag decides scroll paging, and a missing flag is seeded as "0",
        // which keeps paging on; on WiFi the flag is false.
        if (!NetUtil.isWIFI(this)) {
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

        channelType = dbservice.getChannelTypeBySectionid(sectionid);
        TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
        _publicName = getIntent().getStringExtra("publicName");

        FrameLayout goback = (FrameLayout) findViewById(R.id.freelook_title);
        goback.setVisibility(View.GONE);

        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.masklayout).setVisibility(View.GONE);
        maskimg.setVisibility(View.GONE);

        // Created before init and the first load; every show and dismiss below tests it for null
        // first.
        initPopupWindow();

        customListView = (PullToRefreshListView) findViewById(R.id.listView);
        PullToRefreshListView.onInterceptTouchEvent = false;

        if (_publicName != null) {
            titleView.setText(_publicName);
        }
        // Read before init so the first rows bound already honour the image setting.
        isHiddenPic = NetUtil.isHiddenPic(this, dbservice);
        // init needs customListView, set just above, and builds the header views that getViewPager
        // later fills.
        this.init();

        // The absolute uptime of 1000 ms has long passed, so the first load runs once the main
        // looper reaches this message after onCreate returns.
        firstDataLoad.sendEmptyMessageAtTime(0, 1000);
    }

    @Override
    public void onBackPressed() {
        // 判断当前进度对话框是否正在执行中,如果正在执行则不触发返回.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // This also closes the dialog left showing by a focus-image tap, whose thread starts the
        // gallery without dismissing it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (alert != null) {
            alert.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-read on every resume; rows bound afterwards use the new value.
        isHiddenPic = NetUtil.isHiddenPic(this, dbservice);


        // Adopts the gallery's list only when its first row's ad channel id equals this fixed
        // value and the gallery's row position differs from the field position; the statics are
        // then cleared so the swap happens once.
        if (ContentGalleryActivity.dataList != null
                && ContentGalleryActivity.dataList.size() > 0
                && "1085469".equals(((TitleListDto) ContentGalleryActivity.dataList.get(0)).getAdchannelid())) {
            if (position != ContentGalleryActivity.listRowPos) {

                if (ContentGalleryActivity.dataList != null
                        && ContentGalleryActivity.dataList.size() != 0)
                    dataList = ContentGalleryActivity.dataList;
                titleViewadapter = new TitleViewListAdapter(this.getApplicationContext(), dataList);
                titleViewadapter.notifyDataSetChanged();
                customListView.setAdapter(titleViewadapter);

                // Positions 0 to 3 keep the list at the top; from 4 the list jumps to the stored
                // position, e.g. listRowPos 7 selects list position 7.
                if (ContentGalleryActivity.listRowPos >= 4)
                    customListView.setSelection(ContentGalleryActivity.listRowPos);
                ContentGalleryActivity.listRowPos = 0;
                ContentGalleryActivity.dataList = null;

            }
        }

    }

    /**
     * 加载聚焦图
     */
    private View getViewPager(List<FocusImg> focusImglist) {
        // Builds one page per focus image and shows the first image's title, cut by
        // StringUtil.subString with length 15 and "...", under the pager; it relies on init having
        // created headerView, viewPager, the indicator and the title view.
        views = new ArrayList<View>();
        if (focusImglist.size() > 0) {
            pagerIndicator_picIndex.setCurrentIndex(0);
            String title = StringUtil.subString(focusImglist.get(0).getTitle(), 15, "...");
            textView_picTitle.setText(title);
        } else {
            textView_picTitle.setText("");
        }

        for (int i = 0; i < focusImglist.size(); i++) {
            final FocusImg focusImg = focusImglist.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.location_titleviewpaper_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageitem);
            if (!this.isHiddenPic) {
                imageDownloader.download(focusImg.getImg(), imageView);
            }
            // The image is kept as the page's tag and read back in the click thread to pick the
            // article.
            view.setTag(focusImg);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    // The lookup, fetch and insert run on a plain thread, and startActivity is
                    // called from it too; onPause later closes the dialog.
                    new Thread() {

                        @Override
                        public void run() {

                            FocusImg focusImg = (FocusImg) v.getTag();

                            // An article already stored for its section and id is not fetched
                            // again; a null fetch result stores nothing and the gallery still
                            // opens.
                            if (dbservice.selectContext(focusImg.getSectionid(), String.valueOf(focusImg.getId())) == null) {
                                Map<String, String> param = new HashMap<String, String>();
                                param.put("typeid", focusImg.getSectionid());
                                param.put("articleid", String.valueOf(focusImg.getId()));
                                param.put("imei", dbservice.getConfigItem("imei"));
                                param.put("action", "content");
                                param.put("mac", MACUtil.getLocalMacAddress(CustomerFocusSimpleTitleListActivity.this, dbservice));
                                Task task = new Task(Task.CONTENT, param);
                                ContentDto contentdto = DataService.getContentData(task);
                                if (contentdto != null) {
                                    dbservice.insertContent(contentdto);
                                }
                            }
                            // Only sectionid, id and publicName are passed: unlike a row tap, no
                            // list is sent and listRowPos is left as it is.
                            Intent it = new Intent(CustomerFocusSimpleTitleListActivity.this, ContentGalleryActivity.class);
                            it.putExtra("sectionid", focusImg.getSectionid());
                            it.putExtra("id", String.valueOf(focusImg.getId()));
                            it.putExtra("publicName", _publicName);
                            startActivity(it);
                        }
                    }.start();

                }
            });
            views.add(view);
        }

        // On later calls a new adapter replaces the old one and the pager returns to page 0; the
        // first call instead closes the progress dialog if it is showing.
        if (viewPaperAdapter != null) {
            viewPaperAdapter = new ViewPageAdapter(views);
            viewPager.setAdapter(viewPaperAdapter);
            viewPaperAdapter.finishUpdate(null);
            viewPager.setCurrentItem(0);
        } else {
            viewPaperAdapter = new ViewPageAdapter(views);
            viewPager.setAdapter(viewPaperAdapter);
            viewPaperAdapter.notifyDataSetChanged();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        // Returns the shared header holding the pager just filled, ready for addHeaderView.
        return headerView;
    }

    private String sectionid;


    //加载第一页的数据
    Handler firstDataLoad = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread once after onCreate: it shows the dialog, then reads or
            // fetches the first page in the background.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            new AsyncTask<Void, Void, FocusData>() {

                @Override
                protected FocusData doInBackground(Void... params) {

                    FocusData data = null;
                    try {

                        Date nowDate = new Date();
                        long nowtime = nowDate.getTime();

                        Map<String, String> param = new HashMap<String, String>();

                        param.put("action", "list");
                        // The first-page request carries position=location and no lastarticleid.
                        param.put("typeid", sectionid);
                        param.put("imei", dbservice.getConfigItem("imei"));
                        param.put("mac", MACUtil.getLocalMacAddress(CustomerFocusSimpleTitleListActivity.this, dbservice));
                        param.put("position", "location");

                        Task task = new Task(Task.SIMPLE_TITLE_LIST, param);

                        //第一次进来必须先去本地获取
                        String temp = dbservice.getConfigItem(CUSTOM_FOCUS_TITLE + sectionid);
                        data = DataService.getFocusTitleListByJson(temp);
                        // The cache is used only with at least 4 titles and a first title stamped
                        // under 20 minutes ago: 20 * 60 * 1000 = 1,200,000 ms, so a stamp 600,000
                        // ms old is reused and one 1,500,000 ms old is refetched. A stamp that
                        // does not parse throws, and the catch then returns null without trying
                        // the network.
                        if (data != null && data.getTitleList() != null
                                && data.getTitleList().size() >= 4 && (nowtime - Long.parseLong(data.getTitleList().get(0).getLocalDateTime())) < 20 * 60 * 1000) {
                            //本地缓存还在
                            dataList = data.getTitleList();
                        } else {
                            //获取网络数据
                            temp = HttpQuery.httpGetQuery("api.newsapp.example/1.0/", "/article.php", task.getTaskParam());
                            data = DataService.getFocusTitleListByJson(temp);
                            if (data != null && data.getTitleList() != null && !data.getTitleList().isEmpty()) {
                                dataList = data.getTitleList();
                                dbservice.addConfigItem(CUSTOM_FOCUS_TITLE + sectionid, temp);
                            }

                        }

                    } catch (Exception ex) {
                        // Any failure, the cache check included, yields null, which onPostExecute
                        // treats as no data.
                        ex.printStackTrace();
                        data = null;
                    }
                    return data;
                }

                protected void onPostExecute(FocusData data) {
                    try {
                        /*添加数据*/
                        if (data != null && data.getTitleList() != null && !data.getTitleList().isEmpty()) {
                            // The last title's id becomes the paging cursor for
                            // addListDataHandeler.
                            lastnum = String.valueOf(data.getTitleList().get(data.getTitleList().size() - 1).getId());
                            titleViewadapter = new TitleViewListAdapter(CustomerFocusSimpleTitleListActivity.this, data.getTitleList());
                            //加载聚焦图
                            focusImglist = data.getFocusImglist();
                            if (focusImglist != null && !focusImglist.isEmpty()) {
                                // The header is added before setAdapter, which older ListView
                                // versions require; a page with no focus images gets no header.
                                customListView.addHeaderView(getViewPager(focusImglist));
                            }

                            customListView.setAdapter(titleViewadapter);
                        } else {
                            // No titles: the toast shows and enableload goes false, so the footer
                            // only shows its no-more-data text until a pull-to-refresh.
                            showInfoHandler.sendEmptyMessage(0);
                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    } catch (Exception ex) {

                    }
                }

            }.execute((Void) null);

        }

    };


    /**
     * Loads the page after lastnum in the background and appends it to the current adapter; posted
     * when scrolling reaches the footer or the footer is tapped.
     */
    Handler addListDataHandeler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new AsyncTask<Void, Void, List>() {
                @Override
                protected List doInBackground(Void... params) {
                    List titleList = null;
                    try {

                        Map<String, String> param = new HashMap<String, String>();

                        param.put("action", "list");
                        param.put("typeid", sectionid);
                        param.put("lastarticleid", lastnum);
                        param.put("imei", dbservice.getConfigItem("imei"));
                        param.put("mac", MACUtil.getLocalMacAddress(CustomerFocusSimpleTitleListActivity.this, dbservice));
                        // Same parameters as the first page minus position, plus lastarticleid set
                        // to lastnum.
                        Task task = new Task(Task.CUSTOMER_DISCOUNT_TITLE_MORE_LIST, param);
                        titleList = DataService.getTitleList(task);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return titleList;
                }

                protected void onPreExecute() {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }

                @Override
                protected void onPostExecute(List result) {
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        // requesting is cleared before the result is checked, so an empty or
                        // failed page also frees the guard; an empty page then turns enableload
                        // off through showInfoHandler.
                        requesting = false;
                        List<TitleListDto> newList = result;
                        if (newList != null && newList.size() != 0) {
                            // Appending through the adapter notifies the list; lastnum then moves
                            // to the new last id, e.g. rows ending at id 120 make the next request
                            // send 120.
                            titleViewadapter.addMoreData(newList);
                            lastnum = String.valueOf(newList.get(newList.size() - 1).getId());
                        } else {

                            showInfoHandler.sendMessage(new Message());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };

            }.execute();

        }
    };

    /**
     * Reloads the first page for pull-to-refresh: a non-empty result replaces the section's stored
     * titles and content and the adapter, while an empty one keeps the current list and shows the
     * toast.
     */
    Handler updateListDataHandler = new Handler() {

        public void handleMessage(Message msg) {

            new AsyncTask<Void, Void, List>() {

                @Override
                protected List doInBackground(Void... params) {
                    List titleList = null;

                    try {

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("action", "list");
                        param.put("typeid", sectionid);
                        param.put("imei", dbservice.getConfigItem("imei"));

                        param.put("mac", MACUtil.getLocalMacAddress(CustomerFocusSimpleTitleListActivity.this, dbservice));

                        Task task = new Task(Task.CUSTOMER_DISCOUNT_TITLE_LIST, param);
                        titleList = DataService.getTitleList(task);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return titleList;
                }

                protected void onPreExecute() {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();

                    }

                }

                ;

                @Override
                protected void onPostExecute(List result) {
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        List newList = result;
                        if (newList == null || newList.size() == 0) {
                            showInfoHandler.sendMessage(new Message());

                        } else {

                            // 刷新时先清除所有数据
                            dbservice.removeTitleList(sectionid);
                            dbservice.removeContentList(sectionid);
                            dbservice.insertTitleItem(newList);

                            // dataList and the new adapter share newList, so later appends grow
                            // both.
                            titleViewadapter = new TitleViewListAdapter(CustomerFocusSimpleTitleListActivity.this.getApplicationContext(), newList);
                            customListView.setAdapter(titleViewadapter);
                            dataList = newList;
                            if (newList != null && newList.size() > 0)
                                lastnum = String.valueOf(((TitleListDto) newList.get(newList.size() - 1)).getId());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }.execute();
        }

        ;
    };

    Handler showInfoHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Empty or failed loads end here; turning enableload off stops scroll paging until
            // onRefresh turns it back on.
            Toast.makeText(getApplicationContext(), "没有更多的数据了", Toast.LENGTH_SHORT).show();
            enableload = false;
        }

    };

    private boolean enableload = true;

    @Override
    public void init() {
        //加载聚焦图
        imageDownloader = new ImageDownloader(this);
        // The header is inflated once and kept; getViewPager fills its pager each time focus
        // images arrive.
        headerView = LayoutInflater.from(this).inflate(R.layout.location_titleviewpaper, null);
        textView_picTitle = (TextView) headerView.findViewById(R.id.textView_pictitle);
        pagerIndicator_picIndex = (PagerIndicator) headerView.findViewById(R.id.pagerIndicator_picIndex);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewpager1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentIndex) {
                pagerIndicator_picIndex.setCurrentIndex(currentIndex);
                // Titles come from focusImglist by page index, so the pager's pages must match
                // that list's order and size.
                String title = StringUtil.subString(focusImglist.get(currentIndex).getTitle(), 15, "...");
                textView_picTitle.setText(title);
            }

            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        customListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the pull-to-refresh list's firstItemIndex in step with the first visible
                // row on every scroll.
                customListView.firstItemIndex = firstVisibleItem;
            }

            @SuppressLint("NewApi")
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is tested on scroll-state changes when the last list position, the
                // footer, is visible; getCount includes header rows, so the test works on list
                // positions rather than title counts.
                if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && enableload) {

                    if (!requesting) {
                        // Sets the first R.id.textView found under the list to a loading text; the
                        // footer row's layout carries that id.
                        TextView textView = ((TextView) view.findViewById(R.id.textView));
                        textView.setText("加载中....");
                        Message msg = new Message();
                        msg.setData(new Bundle());
                        msg.getData().putString("sectionid", sectionid);
                        addListDataHandeler.sendMessage(msg);
                        requesting = true;
                    }


                } else if (!hiddienWIFIMoreData && view.getLastVisiblePosition() == view.getCount() - 1 && !enableload) {

                    TextView textView = ((TextView) view.findViewById(R.id.textView));
                    textView.setText("没有更多数据了");

                }
            }
        });
        customListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // Refreshing re-enables paging that an earlier empty load turned off.
                enableload = true;
                if (mProgressDialog != null && !mProgressDialog.isShowing())
                    mProgressDialog.show();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String id = sectionid;
                        Message msg = new Message();
                        msg.setData(new Bundle());
                        msg.getData().putString("sectionid", id);
                        msg.getData().putBoolean("reflush", true);
                        // The background step only posts to updateListDataHandler, so
                        // onRefreshComplete runs right away while the real load continues under
                        // the progress dialog.
                        updateListDataHandler.sendMessage(msg);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        customListView.onRefreshComplete();
                    }
                }.execute((Void) null);
            }
        });

        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // The footer is adapter row dataList.size(), after the header rows above the
                // adapter rows are subtracted.
                if (position - customListView.getHeaderViewsCount() == CustomerFocusSimpleTitleListActivity.this.dataList.size()) {
                    ((TextView) v.findViewById(R.id.textView)).setText("加载中....");
                    // Tapping the footer posts the same paging message as scrolling, from a
                    // background task.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            Message msg = new Message();
                            msg.setData(new Bundle());
                            msg.getData().putString("sectionid", sectionid);
                            addListDataHandeler.sendMessage(msg);
                            return null;
                        }

                        protected void onPostExecute(Void result) {

                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }

                        ;
                    }.execute((Void) null);
                } else {
                    // Other positions go to onItemClickByTitleView, which returns early for views
                    // without the title and content text views.
                    onItemClickByTitleView(parent, v, position, id);
                }
            }
        });

    }

    @Override
    public void refresh(Object... param) {

        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // param[0] must be an Integer operation code and param[1] the list; a wrong type or a
            // short array throws and is only logged.
            int operType = (Integer) param[0];
            List<TitleListDto> newList = null;
            Object obj = param[1];
            switch (operType) {
                case REFRESH_DATA: {
                    newList = (List<TitleListDto>) obj;
                    // Same handling as updateListDataHandler's result: empty shows the toast,
                    // otherwise the stored rows are replaced and the adapter rebuilt.
                    if (newList == null || newList.size() == 0) {

                        showInfoHandler.sendMessage(new Message());

                    } else {

                        // 刷新时先清除所有数据
                        dbservice.removeTitleList(sectionid);
                        dbservice.removeContentList(sectionid);
                        dbservice.insertTitleItem(newList);

                        titleViewadapter = new TitleViewListAdapter(this.getApplicationContext(), newList);
                        customListView.setAdapter(titleViewadapter);
                        dataList = newList;
                        if (newList != null && newList.size() > 0)
                            lastnum = String.valueOf(newList.get(newList.size() - 1).getId());

                    }
                }
                break;
                case ADDMORE_DATA: {
                    // Same handling as addListDataHandeler's result, including clearing
                    // requesting.
                    requesting = false;
                    newList = (List<TitleListDto>) obj;
                    if (newList != null && newList.size() != 0) {
                        titleViewadapter.addMoreData(newList);
                        lastnum = String.valueOf(newList.get(newList.size() - 1).getId());

                    } else {

                        showInfoHandler.sendMessage(new Message());
                    }
                }
                break;
                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void hiddenmask(View OnClickMenu) {
        // Hides the mask layer, as onCreate already does on start.
        findViewById(R.id.masklayout).setVisibility(View.GONE);
        maskimg.setVisibility(View.GONE);
    }

    /**
     * Binds TitleListDto rows plus one trailing footer row; it keeps the list it is given rather
     * than a copy, so appends also reach the caller's list.
     */
    public class TitleViewListAdapter extends BaseAdapter {
        private List<TitleListDto> alls;
        private Context context;
        private final ImageDownloader imageDownloader;
        private LayoutInflater inflater;


        public TitleViewListAdapter(Context con, List<TitleListDto> list) {
            alls = new ArrayList<TitleListDto>();
            // A null list leaves an empty one, so getCount is 1 and getView returns a blank view
            // for that position.
            if (list != null)
                alls = list;
            context = con;
            imageDownloader = new ImageDownloader(context);
            inflater = CustomerFocusSimpleTitleListActivity.this.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return alls.size() + 1;// 新增了加载更多.
        }

        @Override
        public long getItemId(int index) {
            return index > 0 && index < getCount() - 1 ? alls.get(index - 1).getId() : -1;
        }

        /**
         * Marks each row with that id as read in memory only; getView greys it on the next bind.
         */
        public void updateIsRead(int id) {
            try {
                for (int i = 0; i < alls.size(); i++) {
                    if (alls.get(i).getId() == id) {
                        alls.get(i).setIsread("1");
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public Object getItem(int position) {
            // Positions past the rows, such as the footer, give null.
            return position < alls.size() ? alls.get(position) : null;
        }

        public void addMoreData(List<TitleListDto> moreStatus) {
            // Appends to the held list itself and refreshes the list view.
            alls.addAll(moreStatus);
            notifyDataSetChanged();
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With no rows even the footer renders as a blank view.
            if (alls.size() == 0) {
                convertView = new View(context);
                return convertView;
            }


            // The last position, equal to alls.size(), is the footer; it is inflated fresh on each
            // call.
            if (position == this.getCount() - 1) {
                TextView textView;
                convertView = LayoutInflater.from(context).inflate(R.layout.list_moreitems, null);

                View lydata = convertView.findViewById(R.id.ly_container);
                lydata.setBackgroundColor(Color.parseColor("#fff8f8f8"));

                textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setText("显示下10条");

                return convertView;
            }

            // convertView is never recycled: each row inflates a new layout.
            convertView = inflater.inflate(R.layout.titlelistitem, null);
            TitleListDto dto = alls.get(position);

            TitleListDto td = dto;

            // Rows whose adtype is not "-1" render as an empty view; a null adtype throws here.
            if (!td.getAdtype().equals("-1")) {
                convertView = new View(context);
                return convertView;
            }

            final TextView textView = (TextView) convertView.findViewById(R.id.tvItemTitle);
            final TextView contextView = (TextView) convertView.findViewById(R.id.tvItemContent);
            TextView tvItemDate = (TextView) convertView.findViewById(R.id.tvItemDate);

            final ImageView itemPortrait1 = (ImageView) convertView.findViewById(R.id.vw_ItemPortrait1);

            itemPortrait1.setVisibility(View.GONE);
            itemPortrait1.setFocusable(false);
            itemPortrait1.setHorizontalScrollBarEnabled(false);// 关闭水平滚动条.
            itemPortrait1.setVerticalScrollBarEnabled(false);// 关闭垂直滚动条

            // A thumbnail shows only when pic is non-null, not "null" or blank, and contains one
            // of the listed extensions in any case, e.g. "a/B.JPG" matches and "a/b.webp" does
            // not; isHiddenPic then decides whether it is downloaded.
            boolean temp = td.getPic() == null || td.getPic().trim().equals("null") || td.getPic().trim().equals("") ? true : false;
            if (!temp) {
                if (td.getPic().toLowerCase().indexOf(".jpg") != -1 || td.getPic().toLowerCase().indexOf(".jpeg") != -1 ||
                        td.getPic().toLowerCase().indexOf(".gif") != -1 || td.getPic().toLowerCase().indexOf(".png") != -1
                        || td.getPic().toLowerCase().indexOf(".pic") != -1) {
                        /*--获取缩略图--*/

                    itemPortrait1.setVisibility(View.VISIBLE);
                    if (!isHiddenPic) {
                        imageDownloader.download(td.getPic(), itemPortrait1);
                    }
                    contextView.setMaxLines(2);
                    contextView.setText(td.getDescription());
                    contextView.setTag(td);
                } else {
                    itemPortrait1.setVisibility(View.GONE);
                    contextView.setText(td.getDescription());
                    contextView.setMaxLines(2);
                }

            } else {

                itemPortrait1.setVisibility(View.GONE);
                contextView.setText(td.getDescription());
                contextView.setMaxLines(2);

            }

            // Rows with isread "1" are drawn grey, others in the darker unread colours.
            if (td.getIsread() != null && td.getIsread().equals("1")) {
                textView.setTextColor(Color.parseColor("#9b9b9b"));
                contextView.setTextColor(Color.parseColor("#9b9b9b"));
            } else {
                textView.setTextColor(Color.parseColor("#444444"));
                contextView.setTextColor(Color.parseColor("#ff666666"));

            }

            // The row's dto becomes the tag that onItemClickByTitleView reads back to open the
            // article.
            convertView.setTag(td);
            textView.setText(td.getTitle());
            tvItemDate.setText(td.getDateTime());

            return convertView;
        }
    }


    public void onclickBack(View target) {
        // Calls the framework back handling directly, skipping the progress-dialog test in
        // onBackPressed.
        super.onBackPressed();
    }


    private void onItemClickByTitleView(AdapterView<?> parent, View v, final int position, long id) {

        final TextView contentView = (TextView) v.findViewById(R.id.tvItemContent);

        final TextView titleView = (TextView) v.findViewById(R.id.tvItemTitle);

        // Blank ad and empty-list rows are plain Views without these text views, so taps on them
        // do nothing here.
        if (contentView == null || titleView == null) {
            return;
        }

        // The row turns grey at once; updateIsRead below keeps it grey when it is bound again.
        contentView.setTextColor(Color.parseColor("#9b9b9b"));
        titleView.setTextColor(Color.parseColor("#9b9b9b"));

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                TitleListDto dto = (TitleListDto) v.getTag();
                if (dto == null) {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    return null;
                }

                titleViewadapter.updateIsRead(dto.getId());

                if (dbservice.selectContext(sectionid, String.valueOf(dto.getId())) == null) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("typeid", sectionid);
                    param.put("articleid", String.valueOf(dto.getId()));
                    param.put("imei", dbservice.getConfigItem("imei"));
                    param.put("action", "content");
                    param.put("mac", MACUtil.getLocalMacAddress(CustomerFocusSimpleTitleListActivity.this, dbservice));
                    Task task = new Task(Task.CONTENT, param);
                    ContentDto contentdto = DataService.getContentData(task);
                    if (contentdto != null) {
                        dbservice.insertContent(contentdto);
                    }
                }

                Intent it = new Intent(CustomerFocusSimpleTitleListActivity.this, ContentGalleryActivity.class);

                it.putExtra("sectionid", sectionid);
                // The whole current list goes to the gallery as a Serializable extra, and the
                // tapped list position, header rows included, goes into the shared static read by
                // onResume.
                it.putExtra("dataList", (Serializable) dataList);
                it.putExtra("id", String.valueOf(dto.getId()));
                it.putExtra("publicName", _publicName);


                ContentGalleryActivity.listRowPos = position;
                startActivity(it);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

            }
        }.execute((Void) null);
    }


    private void initPopupWindow() {
        // Cancelable, so the back key can close the dialog while a load runs.
        mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
        mProgressDialog.setContentView(R.layout.progress);
        mProgressDialog.setCancelable(true);

    }


    /**
     * Pages are the views themselves: instantiateItem adds the view at index 0 and returns it as
     * its key, so isViewFromObject is an identity test.
     */
    private class ViewPageAdapter extends PagerAdapter {
        private List<View> viewList;

        public ViewPageAdapter(List<View> viewList) {
            this.viewList = viewList;
            this.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View container, int itemPosition, Object object) {
            ((ViewPager) container).removeView(viewList.get(itemPosition));
        }

        @Override
        public void finishUpdate(View container) {
            // Invalidates the pager; a view is re-added only when the container passed is itself
            // one of the page views.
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
        public Object instantiateItem(View container, int itemPosition) {

            ((ViewPager) container).addView(viewList.get(itemPosition), 0);
            return viewList.get(itemPosition);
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
            // No pager state is saved, and restoreState ignores what it is given, so nothing
            // carries over when the pager is recreated.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
