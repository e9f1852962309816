/*
 * Runs a background queue of numbered Task requests and delivers each result to a registered
 * screen on the main thread. Callers add tasks with newTask to the shared synchronized list
 * allTask. One worker thread, started in onCreate, takes the head task about once a second and
 * runs doTask, which picks a data, forum or Weibo service call by task ID and stores its result in
 * a Message. The Handler hand receives that Message on the main thread, finds the target screen in
 * allActivity by class name and calls its refresh method with a code. Some IDs also start one-off
 * threads that download images or clear the file cache.
 */
package com.sellalio.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.sellalio.dto.BBSListDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.FileCache;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.view.IBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainService extends Service implements Runnable{
    /**
     * Shared FIFO of pending tasks. Any thread may add with newTask, but only doTask removes, and
     * only after the task has run, so a task stays at the head while it executes.
     */
    public static List<Task> allTask = Collections.synchronizedList(new ArrayList<Task>());  
    /**
     * Registry of live screens searched by getActivityByName; addActivity replaces an earlier
     * entry of the same class rather than adding a second one.
     */
    public static ArrayList<Activity > allActivity=new ArrayList<Activity>();
    /**
     * Volatile so the worker thread sees the false written by onDestroy or onUnbind and leaves its
     * loop after the current pass.
     */
    public volatile boolean isrun=false;
    //得到一个线程
    Thread t=null;
    /**
     * Only queues the task; it runs later on the worker thread, one task per pass, so callers get
     * the result through the handler, never from this call.
     */
    public static void newTask(Task task){
    	allTask.add(task);
    }
    private ImageDownloadLocation imageDownload=null;
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before the worker starts because the download threads started from doTask and
		// hand read imageDownload.
		imageDownload=new ImageDownloadLocation(this);
		isrun=true;
		// A single worker runs every task in queue order.
		t=new Thread(this);
		t.start();
	}

	@Override
	public void onDestroy() {
		// Only clears the flag; the worker finishes its current task and one-second sleep before
		// it notices and exits.
		isrun=false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder interface is offered; clients reach the service through the static queue and
		// screen registry instead.
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		t.start();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false tells the system not to call onRebind later; clearing isrun stops the
		// worker just as onDestroy does.
		isrun=false;
		return false;
	}
	
	@Override
	public void run() {
		// Handles at most one task per pass and sleeps one second after every pass, so a queue of
		// 5 tasks takes at least about 5 seconds to drain.
		while(isrun){
		  // The outer catch keeps the loop alive if any step of a pass throws.
		  try{
			   // The list lock is held only while the head task is read, not during doTask.
			   Task task=null;
			   synchronized (allTask) {
					if(allTask.size()>0){
					    task=allTask.get(0);
				    }
			   }
			   if(task!=null){
				    doTask(task);
			   }
		       try {
				    Thread.sleep(1000);
			   } catch (Exception e) {
				    e.printStackTrace();
			   }
		  }catch(Exception ex){
			  ex.printStackTrace();
		  }
		}
	}
	
	/**
	 * Runs one task on the worker thread. The switch on the task ID calls the matching service and
	 * stores its result in mess.obj, then the message is posted to hand and the task is removed
	 * from the queue. IDs with no result, such as AUTHORIZE, SAVA_PIC_DATA, START_PROGRAM and
	 * CLEAN_SERVICE, still post a message, which hand ignores because its switch has no case for
	 * them.
	 */
	public void doTask(Task task){
		// obtainMessage binds the message to hand, so sendMessage later delivers it on hand's
		// looper thread; what carries the task ID that hand switches on.
		Message mess=hand.obtainMessage();
		mess.what=task.getTaskID();
		try{
			// Tasks 1, 10 and 26 answer the screen that names itself in its task ("activity"),
			// otherwise ContentGalleryActivity.
			String asker=(String)task.getTaskParam().remove("activity");
			mess.getData().putString("activity",asker!=null?asker:"ContentGalleryActivity");
			switch(task.getTaskID()){
				case Task.CONTENT:
					// typeid must be present or equals throws, and the task is dropped with no
					// message; with typeid -1 nothing is fetched and the screen is refreshed with
					// null.
					if(!task.getTaskParam().get("typeid").equals("-1")){
						mess.obj=DataService.getContentData(task);
					}
				    break;
				// hand has no case for this ID, so the fetched list is posted but not delivered to
				// any screen.
				case Task.More_Title_List:
				    mess.obj=DataService.getTitleList(task);
				    break;
				case Task.AUTHORIZE:
					DataService.sendAuthorize(task);
					break;
				case Task.SAVA_PIC_DATA:
				{
					String pic=(String)task.getTaskParam().get("pic");
					// Saves the picture on the worker itself, so later tasks wait for this
					// download.
					ImageUtil.savePicFromUrl(pic, this);
					break;
				}
				case Task.FIRST_CONTENT:
					if(!task.getTaskParam().get("typeid").equals("-1")){
						mess.obj=DataService.getContentData(task);
					}
					break;
				case Task.FORUM_LIST:
				{
					BBSListDto dto=BBSService.getInstance().queryBBSList(task);
					// A null result from the forum service becomes a null obj rather than an
					// exception.
					mess.obj=dto==null?null:dto.getTList();
					break;
				}
				case Task.RELOAD_FORUM_CONTENT:
				case Task.FORUM_CONTENT:
				{
					// Both forum content IDs share this fetch and wrap the result under key data;
					// hand sends both to the same screen, with refresh code 1 for a reload and 2
					// for a normal load.
					Map map=new HashMap();
					map.put("data", BBSService.getInstance().getDataContent(task));
					mess.obj=map;
					break;
				}
				case Task.FORUM_NEW_SUBJECT:
					mess.obj=ForumService.getInstance().sendNewSubjectWithPic(task);
					break;
				case Task.FORUM_RE_SUBJECT:
					mess.obj=ForumService.getInstance().reSubjectWithPic(task);
					break;
				// Same title-list fetch as the other list IDs, but hand has no case for this ID,
				// so the message is ignored.
				case Task.PAGE_TITLE_RELOAD_DATA:
					mess.obj=DataService.getTitleList(task);
					break;
				case 24:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.WEATHER_INFO:
					mess.obj=DataService.getWeather(task);
				    break;
				case Task.MENU_SAVA_COMMENT:
					mess.obj=DataService.sendCommentMsg(task);
					break;
				case Task.COLLECTION_SEND_MSG:
					mess.obj=DataService.sendCommentMsg(task);
					break;
				//======================微博======================
				case Task.WEIBO_MESSAGE_LIST:
					String sectionid=(String)task.getTaskParam().get("sectionid");  
					String version=(String)task.getTaskParam().get("version");  
					String imei=(String)task.getTaskParam().get("imei");  
					String client=(String)task.getTaskParam().get("client");  
					// -1 as lastnum requests the first page. The raw string is returned unparsed,
					// unlike Task.WEIBO_MESSAGE_ADD_LIST, which pages from lastnum and parses the result.
					String rlt=WeiBoService.getWeiBoTimeLine4NoLoginData(sectionid,-1, client, version, imei);
					mess.obj=rlt;
				    break;
				case Task.WEIBO_MESSAGE_ADD_LIST:
					String refreshsectionid = (String)task.getTaskParam().get("sectionid");  
					String refreshversion = (String)task.getTaskParam().get("version");  
					String refreshimei = (String)task.getTaskParam().get("imei");  
					String refreshclient = (String)task.getTaskParam().get("client");  
					// lastnum arrives as a String; a missing or non-numeric value throws, so the
					// task is removed without a reply.
					int refreshlastnum =  Integer.parseInt((String)task.getTaskParam().get("lastnum"));
					String refreshrlt = WeiBoService.getWeiBoTimeLine4NoLoginData(refreshsectionid,refreshlastnum, refreshclient, refreshversion, refreshimei);
					mess.obj = WeiBoService.getWeiBoTimeLine4NoLogin(refreshrlt);
					break;
				case Task.WEIBO_COMMENTS:
				{
					// id must be a Long and page an Integer in the task parameters; any other type
					// throws ClassCastException, the task is dropped and the screen gets no reply.
					long id=(Long) task.getTaskParam().get("id");
					int pagenum=(Integer) task.getTaskParam().get("page");
					mess.obj=WeiBoService.getComments(getApplicationContext(),id, pagenum);
					break;
				}
				case Task.WEIBO_ADD_COMMENTS:
				{
					// Same fetch as WEIBO_COMMENTS; only hand differs, passing refresh code 2
					// instead of 1 to the same screen.
					long id=(Long) task.getTaskParam().get("id");
					int pagenum=(Integer) task.getTaskParam().get("page");
					mess.obj=WeiBoService.getComments(getApplicationContext(),id, pagenum);
					break;
				}
				case Task.WEIBO_MYSELF_LIST:
					// The own-timeline first load always asks for page 1; the add-list case below
					// takes the page from pagenum, which must be an Integer.
					mess.obj=WeiBoService.getMyWeiBoTimeLine(getApplicationContext(), 1);
					break;
				case Task.WEIBO_MYSELF_ADD_LIST:
				{
					int pagenum=(Integer) task.getTaskParam().get("pagenum");
					mess.obj=WeiBoService.getMyWeiBoTimeLine(getApplicationContext(), pagenum);
					break;
				}
				case Task.WEIBO_COMMENTS_REPOSOST_COUNTS:
				{
					String ids=(String) task.getTaskParam().get("ids");
					mess.obj=WeiBoService.getWeiBoCommentsRepostsData(ids,getApplicationContext());
					break;
				}
				case Task.SIMPLE_TITLE_LIST:
					mess.obj = DataService.getTitleList(task);
					break;
				case Task.SIMPLE_TITLE_MORE_LIST:
					mess.obj = DataService.getTitleList(task);
					break;
				/**
				 * 请求网上推荐数据
				 */
				case Task.INFO_RECOMMAND:
					mess.obj=DataService.getRecommend(task);
				    break;
				// Neither discount ID has a case in hand; only the CUSTOMER_DISCOUNT IDs reach a
				// screen.
				case Task.DISCOUNT_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.DISCOUNT_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.IMAGETITLE_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.IMAGETITLE_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.PICTITLE_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.PICTITLE_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.START_PROGRAM:
				    DataService.startProgram(task);
				    break;
				/**
				 * 清除缓存图片
				 */
				case Task.CLEAN_SERVICE:
				    // Cache cleaning runs on its own thread so the queue is not held up; the
				    // message posted afterwards is ignored by hand.
				    CleanImageCacheThread cleanThread=new CleanImageCacheThread();
				    cleanThread.start();
				    break;
				case Task.CHANNEL_TITLE:
					mess.obj=DataService.getChannelTitle(task);
					break;
				case Task.CHANNEL_MYTITLE:
					mess.obj=DataService.getChannelTitle(task);
					break;
				case 54:
					// Same request as WEIBO_COMMENTS_REPOSOST_COUNTS; hand routes this ID to
					// CustomerWeiboMessageActivity with code 3.
					String weiBoID=(String)task.getTaskParam().get("ids");  
					mess.obj=WeiBoService.getWeiBoCommentsRepostsData(weiBoID, getApplicationContext());
					break;
				case 55:
					// Same first-page request as WEIBO_MESSAGE_LIST, returning the raw string, but
					// hand delivers it to CustomerWeiboMessageActivity with code 1.
					String customerWeiBoSectionid1 = (String)task.getTaskParam().get("sectionid");  
					String customerWeiBoVersion1 = (String)task.getTaskParam().get("version");  
					String customerWeiBoImei1 = (String)task.getTaskParam().get("imei");  
					String customerWeiBoClient1 = (String)task.getTaskParam().get("client");  
					String customerWeiBorefreshrlt1 = WeiBoService.getWeiBoTimeLine4NoLoginData(customerWeiBoSectionid1,-1, customerWeiBoClient1, customerWeiBoVersion1, customerWeiBoImei1);
					mess.obj = customerWeiBorefreshrlt1;
					break;
				case 56:
					// Same paged request and parse as WEIBO_MESSAGE_ADD_LIST; hand delivers it to
					// CustomerWeiboMessageActivity with code 2.
					String customerWeiBoSectionid = (String)task.getTaskParam().get("sectionid");  
					String customerWeiBoVersion = (String)task.getTaskParam().get("version");  
					String customerWeiBoImei = (String)task.getTaskParam().get("imei");  
					String customerWeiBoClient = (String)task.getTaskParam().get("client");  
					int customerWeiBoRefreshlastnum =  Integer.parseInt((String)task.getTaskParam().get("lastnum"));
					String customerWeiBorefreshrlt = WeiBoService.getWeiBoTimeLine4NoLoginData(customerWeiBoSectionid,customerWeiBoRefreshlastnum, customerWeiBoClient, customerWeiBoVersion, customerWeiBoImei);
					mess.obj = WeiBoService.getWeiBoTimeLine4NoLogin(customerWeiBorefreshrlt);
					break;
				case Task.CUSTOMER_IMAGETITLE_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.CUSTOMER_IMAGETITLE_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.CUSTOMER_DISCOUNT_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.CUSTOMER_DISCOUNT_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				/**
				 * 下载推荐数据中的图片
				*/
				case Task.INFO_RECOMMAND_LOADPIC:
				    // The recommend JSON string is handed to a separate thread so its image
				    // downloads do not delay later tasks; hand ignores this ID.
				    String recommand=(String)task.getTaskParam().get("recommand");
				    DownLoadImageThread downloadThread=new DownLoadImageThread(recommand);
				    downloadThread.start();
				    break;
				case Task.CUSTOMER_PICTITLE_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.CUSTOMER_PICTITLE_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.QIUSHIBAIKE_TITLE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.QIUSHIBAIKE_TITLE_MORE_LIST:
					mess.obj=DataService.getTitleList(task);
					break;
				case Task.LOADING_IMG:
				    // hand casts this result to String to build its download map, so the service
				    // must return a String here.
				    mess.obj=DataService.getLoadingImg(task);
				    break;
				case Task.INFO_NIKKAN_CONTENT:
					mess.obj=DataService.getContentDataNikkan(task);
					break;
				case Task.INFO_NIKKAN_HISTORY_LIST:
					mess.obj=DataService.getDataNikkanHistoryList(task);
					break;
				case Task.FOCUSSIMPLE_TITLE_MORE_LIST:
					mess.obj=DataService.getFocusTitleList(task);
					break;
				case Task.FOCUSSIMPLE_TITLE_LIST:
					mess.obj=DataService.getFocusTitleList(task);
					break;
				case Task.NIKANCONTENT_MENU_SAVA_COMMENT:
					mess.obj=DataService.sendCommentMsg(task);
					break;
				case Task.BBS_LIST:
					mess.obj=DataService.getBBSList(task);
					break;
				// hand has no case for this ID, so the fetched list is posted but not delivered.
				case Task.FOCUSLOCATION_TITLE_LIST:
					mess.obj=DataService.getFocusTitleList(task);
					break;
			}
			// Sent before removal; the catch path below removes too, so a failing task is dropped
			// rather than retried on every pass.
			hand.sendMessage(mess);
			allTask.remove(task);
		}catch(Exception e){
			e.printStackTrace();
			// No message is posted on failure, so the waiting screen is not refreshed.
			allTask.remove(task);
		}
	}
	
	/**
	 * Created as a field while the service is built on the main thread, so handleMessage runs
	 * there and may update screens. Each case looks up its screen, from the activity entry in the
	 * message data or a fixed class name, and calls refresh with a code. In the list cases code 1
	 * goes with the first-page ID and code 2 with the matching MORE ID. The named screen must
	 * already be registered through addActivity, because the lookup result is used directly.
	 */
	private Handler hand=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case Task.CONTENT:
				{
					// The name is the activity entry that doTask put into the message data,
					// defaulting to ContentGalleryActivity.
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName(msg.getData().getString("activity"));   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.RELOAD_FORUM_CONTENT:
				{
				    IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ForumContentActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.FIRST_CONTENT:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName(msg.getData().getString("activity"));   
				    ia.refresh(3, msg.obj);
				    break;
				}
				case Task.FORUM_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ForumListActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.FORUM_CONTENT:
				{
				    IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ForumContentActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.FORUM_NEW_SUBJECT:
				{
				    IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("SendPostsActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.FORUM_RE_SUBJECT:
				{
				    IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("SendPostsActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.WEATHER_INFO:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("InfoActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.MENU_SAVA_COMMENT:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName(msg.getData().getString("activity"));   
				    ia.refresh(5, msg.obj);
				    break;
				}
				case Task.COLLECTION_SEND_MSG:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CollectionGalleryActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				//微博
				case Task.WEIBO_MESSAGE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoMessageActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.WEIBO_MESSAGE_ADD_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoMessageActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.WEIBO_COMMENTS:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoMessageInfoActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.WEIBO_ADD_COMMENTS:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoMessageInfoActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.WEIBO_MYSELF_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoSinaSelfMessageActivity");   
					ia.refresh(1, msg.obj);
				    break;
				}
				case Task.WEIBO_MYSELF_ADD_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoSinaSelfMessageActivity");   
					ia.refresh(2, msg.obj);
				    break;
				}
				case Task.WEIBO_COMMENTS_REPOSOST_COUNTS:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("WeiBoMessageActivity");   
					ia.refresh(3, msg.obj);
				    break;
				}
				case Task.SIMPLE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("SimpleTitleListActivity");   
					ia.refresh(1, msg.obj);
					break;
				}
				case Task.SIMPLE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("SimpleTitleListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.INFO_RECOMMAND:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("InfoActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.IMAGETITLE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ImageTitleListActivity");
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.IMAGETITLE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ImageTitleListActivity");
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.PICTITLE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("PicTitleListActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.PICTITLE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("PicTitleListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.CHANNEL_TITLE:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ChannelMainActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.CHANNEL_MYTITLE:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("ChannelMainActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case 54:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerWeiboMessageActivity");   
					ia.refresh(3, msg.obj);
					break;
				}
				case 55:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerWeiboMessageActivity");   
					ia.refresh(1, msg.obj);
					break;
				}
				case 56:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerWeiboMessageActivity");   
					ia.refresh(2, msg.obj);
					break;
				}
				case Task.CUSTOMER_IMAGETITLE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerComboImageTitleListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.CUSTOMER_IMAGETITLE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerComboImageTitleListActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.CUSTOMER_DISCOUNT_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerFocusSimpleTitleListActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.CUSTOMER_DISCOUNT_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerFocusSimpleTitleListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.CUSTOMER_PICTITLE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerPicTitleListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.CUSTOMER_PICTITLE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("CustomerPicTitleListActivity");   
				    ia.refresh(1, msg.obj);
				    break;
				}
				case Task.QIUSHIBAIKE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("QiushibaikeActivity");   
					ia.refresh(1, msg.obj);
					break;
				}
				case Task.QIUSHIBAIKE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("QiushibaikeActivity");   
					ia.refresh(2, msg.obj);
					break;
				}
				case Task.LOADING_IMG:
				{
					// 保存图片的位置的Map
				    Map dataMap = DataService.getLoadingImgMap((String)msg.obj);
				    IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("InfoActivity");   
					ia.refresh(3, msg.obj);
					DownLoadLoadingImageThread downloadImg = new DownLoadLoadingImageThread(dataMap);
					downloadImg.start();
					break;
				}
				case Task.INFO_NIKKAN_CONTENT:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("NikkanContentActivity");
					ia.refresh(1, msg.obj);
				    break;
				}
				case Task.INFO_NIKKAN_HISTORY_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("NikkanListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.FOCUSSIMPLE_TITLE_MORE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("FocusSimpleTitleListActivity");   
				    ia.refresh(2, msg.obj);
				    break;
				}
				case Task.FOCUSSIMPLE_TITLE_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("FocusSimpleTitleListActivity");
					ia.refresh(1, msg.obj);
				    break;
				}
				case Task.NIKANCONTENT_MENU_SAVA_COMMENT:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("NikkanContentActivity");   
					ia.refresh(5, msg.obj);
					break;
				}
				case Task.BBS_LIST:
				{
					IBaseActivity ia=(IBaseActivity)MainService.getActivityByName("BBSListActivity");   
					// BBS_LIST uses the one-argument refresh, with no code.
					ia.refresh(msg.obj);
					break;
				}
			}
		}
	};

	/**
	 * Returns the first registered screen whose fully qualified class name contains a dot followed
	 * by name, else null. For example, name InfoActivity matches a class pkg.InfoActivity, and the
	 * dot keeps it from matching pkg.XInfoActivity, but pkg.InfoActivityList would match too.
	 */
	public static Activity getActivityByName(String name){  
		Activity ac=null;  
		Iterator<Activity> it=allActivity.iterator();  
		while(it.hasNext()){  
		   ac=it.next();  
		   if(ac.getClass().getName().indexOf("."+name)>=0){
		      return ac;  
		   }
		}
		ac=null;
		return ac;  
	}
	// 添加Activity到容器中
	public synchronized static void addActivity(Activity activity){  
		 // Removes the earliest entry whose class name contains this screen's class name, then
		 // appends the new screen, so a re-created screen replaces its old instance. The break
		 // right after remove(num) keeps the iterator from being used once the list has changed.
		 String name=activity.getClass().getName();
		 Iterator<Activity> it=allActivity.iterator();  
	     int num=0;
		 while(it.hasNext()){  
	         Activity ac=it.next();
	         if(ac.getClass().getName().indexOf(name)>=0){
	      	     allActivity.remove(num);
	      	     break;
	         }
	         num++;
		 }
		 allActivity.add(activity); 
	}
	/**
	 * 下载推荐数据中的图片并加入缓存
	 */
	class DownLoadImageThread extends Thread{
		/**
		 * Recommend data as a JSON string, parsed in run.
		 */
		public String remmondJson=null;
		public DownLoadImageThread(String remmond){
			this.remmondJson=remmond;
		}
		@Override
		public void run() {
			// The map groups DataTypeDto lists by name, and every picture in every list is
			// fetched.
			Map map=DataService.getRecommendJSON(remmondJson);
			 Iterator iter = map.keySet().iterator();
			 String name = null;
	         while (iter.hasNext()) {
	        	 name = (String)iter.next();
	        	 // 根据名称取出数据
	        	 List list = (List)map.get(name);
	        	 for(int j=0;j<list.size();j++){
	        		 DataTypeDto dto=(DataTypeDto)list.get(j);
	        		 // The download happens even when the URL is already cached; the check below
	        		 // only keeps an existing cache entry from being overwritten.
	        		 Bitmap bitmap = imageDownload.downloadBitmap(dto.getPic()); 
	        		 if(imageDownload.getImageCache().getBitmapFromCache(dto.getPic())==null){
    					 imageDownload.getImageCache().addBitmapToCache(dto.getPic(), bitmap);
    				 }
	        	 } 
	         }
		}
	}
	/**
	 * 下载本地文件缓存中还没有的启动图片
	 */
	class DownLoadLoadingImageThread extends Thread{
		/**
		 * Expected to hold keys one and two, each a list of picture URL strings.
		 */
		public Map loadingImage=null;
		public DownLoadLoadingImageThread(Map remmond){
			this.loadingImage=remmond;
		}
		@Override
		public void run() {
			// A null or empty map means there is nothing to fetch.
			if(loadingImage==null||loadingImage.size()==0){
				return ;
			}
			List firstPicList = (List)loadingImage.get("one");
			List secondPicList = (List)loadingImage.get("two");
			for(int i=0;i<firstPicList.size();i++){
				// A URL is downloaded only when the file cache has no entry for it or the entry is
				// not a regular file, so pictures already on disk are skipped; the bitmap goes
				// into the image cache under the same URL.
				if(imageDownload.getFileLocationCache().getFromFileCache((String)firstPicList.get(i))==null||
						!imageDownload.getFileLocationCache().getFromFileCache((String)firstPicList.get(i)).isFile())
				{
        		    Bitmap bitmap = imageDownload.downloadBitmap((String)firstPicList.get(i));  
        		    imageDownload.getImageCache().addBitmapToCache((String)firstPicList.get(i), bitmap);
				}
			}
			// Same rule for the second list.
			for(int i=0;i<secondPicList.size();i++){
				if(imageDownload.getFileLocationCache().getFromFileCache((String)secondPicList.get(i))==null||
						!imageDownload.getFileLocationCache().getFromFileCache((String)secondPicList.get(i)).isFile())
				{
        		    Bitmap bitmap = imageDownload.downloadBitmap((String)secondPicList.get(i));  
        		    imageDownload.getImageCache().addBitmapToCache((String)secondPicList.get(i), bitmap);
				}
			}
		}
	}
	/**
	 * 清除缓存图片
	 */
	class CleanImageCacheThread extends Thread{
		@Override
		public void run() {
			Log.i("clean", "Clean is start....");
			// Uses the service as the context and clears the file cache on this thread; the log
			// lines mark its start and end.
			FileCache fileCache=new FileCache(MainService.this);
		    fileCache.clearCache();
			Log.i("clean", "Clean is finish....");
		}
	}
}
