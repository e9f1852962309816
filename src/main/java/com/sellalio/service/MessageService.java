/*
 * Runs in the background as an Android service. It seeds a few device settings into the DBService
 * config store, then starts two looping worker threads that share that store. One thread fetches
 * the ad banner JSON every two hours, saves it and caches each banner picture. The other thread
 * polls a reminder endpoint at a configurable interval. When the message id is new, it prefetches
 * whatever data that message type needs and posts one status-bar notification whose PendingIntent
 * opens the matching activity. Both loops stop only when onDestroy clears their isRunning flags.
 */
package com.sellalio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.ContentDto;
import com.sellalio.dto.InfoAdBanner;
import com.sellalio.dto.MessageInfoDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.dto.nikkan.NikkanDto;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.util.HttpQuery;
import com.sellalio.util.MACUtil;
import com.sellalio.util.NetUtil;
import com.sellalio.util.VersionUtil;
import com.sellalio.view.ContentGalleryActivity;
import com.sellalio.view.ForumListActivity;
import com.sellalio.view.ImageTitleListActivity;
import com.sellalio.view.MainTabActivity;
import com.sellalio.view.NikkanActivity;
import com.sellalio.view.PicTitleListActivity;
import com.sellalio.view.QiushibaikeActivity;
import com.sellalio.view.R;
import com.sellalio.view.SimpleTitleListActivity;
import com.sellalio.view.WebBrowserActivity;
import com.sellalio.view.WebWeiZhangActivity;
import com.sellalio.view.WeiBoMessageActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageService extends Service {
     /**
      * Created and started in onCreate; onDestroy only clears its isRunning flag, so the thread
      * ends after its current sleep and pass complete.
      */
     private MessageThread messageThread = null;
     private InfoBannerThread infoBanner = null;
     private DBService dbservice = null;
     /**
      * Retry counter used by every retry loop in MessageThread. Each loop resets it to 0 when it
      * reaches 5, and the finally block resets it after each pass. Within one pass, a later loop
      * starts from whatever an earlier successful loop left. For example, two retries on the
      * reminder fetch leave only three for the article fetch.
      */
     private int errorCount = 0;
     /**
      * Id of the last message that was shown, which also serves as the notification id. It stays
      * 1000 until a stored "messageNotivicationId" or a posted message replaces it. A reminder
      * whose id equals this value is not shown again.
      */
     private int messageNotificationID = 1000;
     /**
      * A single Notification object reused for every reminder, so each post overwrites its
      * defaults, ticker, texts and intent.
      */
     private Notification messageNotification = null;
     private NotificationManager messageNotificatioManager = null;

     private ImageDownloadLocation imageDownload = null;  //用于下载广告图片

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot bind to this service.
        return null;
    }

     @Override
     public void onCreate() {
         // Builds the notification template once; MessageThread fills in the per-message fields
         // before each notify call.
         messageNotification = new Notification();
         messageNotification.icon = R.drawable.icon;     //系统状态栏图标
         messageNotification.defaults = Notification.DEFAULT_SOUND;
         messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;     //用户打开了之后，图标自动消失
         messageNotificatioManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
         dbservice = new DBService(this);
         // Each config item is written only when absent, so values from an earlier run are kept.
         // For instance, "version" keeps the first version code ever recorded.
         if(dbservice.getConfigItem("imei") == null)
         {
             dbservice.addConfigItem("imei", NetUtil.getIMEI(this));
         }
         if(dbservice.getConfigItem("version") == null)
         {
             dbservice.addConfigItem("version", VersionUtil.getVerCode(getApplicationContext()));
         }
         if(dbservice.getConfigItem("client") == null)
         {
             dbservice.addConfigItem("client", "android");
         }
         // Must exist before InfoBannerThread starts, because loadInfoAdBanner downloads through
         // it.
         imageDownload = new ImageDownloadLocation(this);
         // Constructed after dbservice is assigned, because MessageThread's field initializer
         // reads "messageSleepTime" from dbservice at construction time.
         messageThread = new MessageThread();
         messageThread.isRunning = true;
         messageThread.start();

         // Relies on the thread's own isRunning default of true, unlike messageThread, whose flag
         // is set explicitly.
         infoBanner = new InfoBannerThread();
         infoBanner.start();
         
         super.onCreate();
     }

     @Override
     public void onDestroy() {  

         // Clearing the flags does not interrupt a sleeping thread, so the banner loop can take up
         // to two hours to notice and the message loop up to its full poll interval.
         messageThread.isRunning = false;
         infoBanner.isRunning = false;

         super.onDestroy();
     }

     /**
      * Fetches the banner JSON through DataService and parses it into InfoAdBanner objects. The
      * raw JSON is stored as "infoAdBanner" only when parsing yields at least one banner, so an
      * empty or failed response leaves the previously stored JSON in place.
      */
     public void loadInfoAdBanner()
     {
         Map<String, String> requestparam = new HashMap<String, String>();
         requestparam.put("action", "index_focus");
         Task querysetTask = new Task(Task.INFO_ADBANNER, requestparam);
         //调用后台接口，获取JSON  
         String infoGalleryContent = DataService.getInfoAdBanner(querysetTask);
         //把JSON转换掉对象
         List<InfoAdBanner> content = DataService.getInfoBannerByJson(infoGalleryContent);
         if(content != null && content.size() > 0)
         {
             //把JSON写入数据库中
             dbservice.addConfigItem("infoAdBanner", infoGalleryContent);
         }

         // Any exception while downloading aborts the remaining banners for this round; the next
         // attempt comes on the next two-hour cycle.
         try{
             if(content != null && content.size() > 0)
             {
                for(int i = 0; i < content.size(); i ++)
                {
                    InfoAdBanner bannner = content.get(i);
                    // Every picture is downloaded on each run, but it is added to the image cache
                    // only when its URL is not cached yet, so an existing cached bitmap is never
                    // replaced.
                    Bitmap bitmap = imageDownload.downloadBitmap(bannner.getPic());
                    if(imageDownload.getImageCache().getBitmapFromCache(bannner.getPic()) == null)
                    {
                       imageDownload.getImageCache().addBitmapToCache(bannner.getPic(), bitmap);
                    }
                }
             }
         }
         catch(Exception e)
         {

         }
         
     }

     /**
      * Loads banners right away when started, then once every two hours while isRunning stays
      * true.
      */
     class InfoBannerThread extends Thread
     {
         public boolean isRunning = true;
         public void run() {
             while(isRunning)
             {                 
                 loadInfoAdBanner();

                 // Waits 2 * 60 * 60 * 1000 = 7,200,000 ms. If interrupted, it sleeps one more
                 // hour instead of leaving the loop, so an interrupt does not stop the thread.
                 try{
                     //2小时后执行
                     Thread.sleep(2 * 60 * 60 * 1000);
                 }
                 catch(InterruptedException e){
                     try{
                         Thread.sleep(1 * 60 * 60 * 1000);
                     }
                     catch(Exception ex){}   //睡1小时
                 }  

             }
          }
     
     }

     /**
      * Each pass first sleeps, then fetches one reminder. If the message is new and usable, it
      * builds a type-specific intent and posts it as the single notification.
      */
     class MessageThread extends Thread {
         public boolean isRunning = true;

         /**
          * Poll interval in seconds, stored as a string. It is read once here and later replaced
          * by the server's requestInterval; null means the 10-minute default below.
          */
         private String messageSleepTime = dbservice.getConfigItem("messageSleepTime");
         public void run() {
             

             while (isRunning) {

                 try{
                     // A stored "300" gives 300 * 1000 = 300,000 ms between polls. With nothing
                     // stored, the wait is 10 * 60 * 1000 = 600,000 ms.
                     if(messageSleepTime == null)
                     {
                         Thread.sleep(10 * 60 * 1000);
                     }
                     else
                     {
                         Thread.sleep(Integer.parseInt(messageSleepTime) * 1000);
                     }
                     // With no network, the thread waits another 10 minutes and then still goes on
                     // to poll in this same pass.
                     if(!NetUtil.checkNet(MessageService.this))
                     {
                         Thread.sleep(10 * 60 * 1000);
                     }
                 }
                 catch(InterruptedException e){
                     // An interrupted sleep is replaced by a one-hour sleep, after which the pass
                     // continues to the fetch.
                     try{
                         Thread.sleep(1 * 60 * 60 * 1000);
                     }
                     catch(Exception ex){}   //睡1小时
                 }  
                 try{

                     // A "showmessage" value of "0" skips the fetch for this pass; the finally
                     // block still resets errorCount. Any other value, or none, keeps polling.
                     String isShowMessage = dbservice.getConfigItem("showmessage");
                     if(isShowMessage != null && isShowMessage.equals("0"))
                     {
                         continue;  //跳过不取消息了
                     }
                     
     		   		Map<String, String> reqparam = new HashMap<String, String>();
     		   		reqparam.put("action","reminder");
     		   		// The IMEI comes from the config item seeded in onCreate, not from a fresh
     		   		// device query.
     		   		reqparam.put("imei", dbservice.getConfigItem("imei"));
                     reqparam.put("mac", MACUtil.getLocalMacAddress(MessageService.this, dbservice));
     		   		
     		   		String messagestring = null;
     		   		MessageInfoDto messageinfo = null;
     		   		
     		   		// Sends the "reminder" request with the device IMEI and MAC address; a null
     		   		// result counts as failure.
     		   		messagestring = HttpQuery.httpGetQuery("api.newsapp.example/1.0/", "/article.php" , reqparam);
     		   		
     		   		// Retries until a response arrives, pausing 1 s after each try. On the fifth
     		   		// failed retry, errorCount resets to 0 and the loop breaks with messagestring
     		   		// still null, so parsing below gets null.
     		   		while(messagestring == null)
     		   		{
     		   			errorCount++;
     		   			messagestring = HttpQuery.httpGetQuery("api.newsapp.example/1.0/", "/article.php" , reqparam);
     		   			Thread.sleep(1000);
     		   			if(5==errorCount){
     		   				errorCount = 0;
     		   				break;
     		   			}
     		   		}
     		   		
     				//解析JSON
     				messageinfo  = DataService.getMessageInfo(messagestring);
     				// The server interval is adopted only if it parses as an int; otherwise the
     				// previous interval stays. When messageinfo is null, the exception lands in
     				// this empty catch.
     				try{
     					Integer.parseInt(messageinfo.getRequestInterval());
     					messageSleepTime = messageinfo.getRequestInterval();
     				}catch(Exception e){
     					
     				}

                     // The last shown id is reloaded from config on every pass, so it persists
                     // across service restarts and overrides the in-memory value.
                     String tid = dbservice.getConfigItem("messageNotivicationId");
                     
                     if(tid != null)
                     {
                        messageNotificationID = Integer.parseInt(tid);                            
                     }
     					
     				//如果ID不相等   tid != messageinfo.getMessageId()
     				if(messageinfo != null && (Integer.parseInt(messageinfo.getMessageId()) != messageNotificationID) 
     						   && !messageinfo.getMessageTitle().equals("") && !messageinfo.getMessageInfo().equals(""))
     				{                            
     					// From here on, messageIntent is chosen by message type. Every branch that
     					// cannot get its data ends with continue, so no notification is posted for
     					// that pass.
     					Intent messageIntent = null;
                        
                        // Resets ContentGalleryActivity's static row position before any reminder
                        // target opens.
                        ContentGalleryActivity.listRowPos = 0;  //置空游标
                        
     					//类型13
                         if(13 == messageinfo.getMessageType())
                         {
                            // Type 13 fetches the Nikkan data, retrying up to five times as above,
                            // and passes the whole object as the "nikkandata" extra.
                            Map<String, String> requestparam = new HashMap<String, String>();
                            requestparam.put("action", "getNikKan");
                            requestparam.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
                            Task querysetTask = new Task(Task.INFO_NIKKAN, requestparam);
                            NikkanDto nikkanContent = DataService.getNIKKANData(querysetTask);
                            while(nikkanContent == null)
                            {
                                errorCount++;
                                nikkanContent = DataService.getNIKKANData(querysetTask);
                                Thread.sleep(1000);
                                if(5==errorCount){
                                        errorCount = 0;                                        
                                        break;
                                }
                            }
                            if(nikkanContent != null)
                            {                                
                                messageIntent = new Intent(MessageService.this,NikkanActivity.class);
                                messageIntent.putExtra("nikkandata", nikkanContent); 
                            }
                            else
                            {
                                 continue;
                            }
                        }
    					else if (messageinfo.getMessageType() == 0){// 文章（类型0）	
    						// Type 0 fetches one article by section and article id. Its retry loop
    						// stops early as soon as any non-null ContentDto comes back.
    						Map<String, String> requestparam = new HashMap<String, String>();
    						requestparam.put("typeid", messageinfo.getSectionType());
    						requestparam.put("articleid",messageinfo.getArticleId());
    						requestparam.put("imei", dbservice.getConfigItem("imei"));
    						requestparam.put("action", "content");
    						requestparam.put("mac",MACUtil.getLocalMacAddress(MessageService.this,dbservice));
    						
    						Task querysetTask = new Task(Task.CONTENT, requestparam);
    						ContentDto content = DataService.getContentData(querysetTask);
    						while(content==null){
    							errorCount++;
    							content = DataService.getContentData(querysetTask);
    							Thread.sleep(1000);
    							if(5==errorCount){
    								errorCount = 0;
    								break;
    							}
    						}
                            
                            // A ContentDto whose content is null or the literal string "null"
                            // counts as no article, and the reminder is skipped.
                            if(content != null && content.getContent() != null && !content.getContent().equals("null"))
                            {                                
                                // The article is stored with both neighbour ids set to "-1" before
                                // insertion; the intent carries only the section id, article id
                                // and section name.
                                content.setNextId("-1");
                                content.setPreId("-1");

                                dbservice.insertContent(content);

                                messageIntent = new Intent(MessageService.this,ContentGalleryActivity.class);
                                messageIntent.putExtra("sectionid", messageinfo.getSectionType()); 
                                messageIntent.putExtra("id", messageinfo.getArticleId());
                                messageIntent.putExtra("publicName", messageinfo.getSectionName()); 
                            }
                            else
                            {
                                continue;
                            }
    						
    					}else if (3 == messageinfo.getMessageType()|| 2 == messageinfo.getMessageType() || 4 == messageinfo.getMessageType()){
    						// 栏目转向
    						//获取列表界面
    						
    						Map<String, String> requestparam = new HashMap<String, String>();
    						// Types 2, 3 and 4 share one title-list fetch. Its retry loop treats
    						// an empty list the same as a failed request.
    						requestparam.put("action","list");
    						requestparam.put("typeid", messageinfo.getSectionType());
    						requestparam.put("imei", dbservice.getConfigItem("imei"));
    						requestparam.put("mac",MACUtil.getLocalMacAddress(MessageService.this,dbservice));
    						
    						Task querysetTask = new Task(Task.Title_List, requestparam);
    						List<TitleListDto> list = DataService.getTitleList(querysetTask);
    						while (list == null || list.size() == 0) {
    								errorCount++;
    								list = DataService.getTitleList(querysetTask);
    								Thread.sleep(1000);
    								if(5==errorCount){
    									errorCount = 0;
    									break;
    								}
    						}
                            
                            if(list != null && list.size() != 0)
                            { 
                                 // The fetched list is cached first. The 20-row read back from the
                                 // cache is only checked for emptiness, while the "dataList" extra
                                 // carries the fetched list itself.
                                 dbservice.insertTitleItem(list);  //先插入缓存中

                                 //提取数据库标题列表
                                 if (3 == messageinfo.getMessageType()) {
                                    // The channel row for the section supplies the name, picture
                                    // and section type extras; type 3 opens
                                    // ImageTitleListActivity.
                                    ChannelDataDto channeldto = dbservice.getChannelItem(messageinfo.getSectionType());
                                    List<TitleListDto> senderlist = dbservice.selectTitleItem(messageinfo.getSectionType(), 20);//从缓存中获取20条记录
                                    if(senderlist != null && senderlist.size() != 0)
                                    {
                                         messageIntent = new Intent(MessageService.this,ImageTitleListActivity.class);
                                         messageIntent.putExtra("sectionid", messageinfo.getSectionType()); 
                                         messageIntent.putExtra("publicName", channeldto.getName());
                                         messageIntent.putExtra("imagePic", channeldto.getImgPic());
                                         messageIntent.putExtra("type", channeldto.getSectionType());
                                         messageIntent.putExtra("dataList", (Serializable) list);
                                    }
                                    else
                                    {
                                        continue;
                                    }                                         
                                } else if(2 == messageinfo.getMessageType()){
                                    // Type 2 builds the same extras as type 3 but opens
                                    // SimpleTitleListActivity.
                                    ChannelDataDto channeldto = dbservice.getChannelItem(messageinfo.getSectionType());
                                    List<TitleListDto> senderlist = dbservice.selectTitleItem(messageinfo.getSectionType(), 20);//从缓存中获取20条记录
                                    if(senderlist != null && senderlist.size() != 0)
                                    {

                                         messageIntent = new Intent(MessageService.this,SimpleTitleListActivity.class);
                                         messageIntent.putExtra("sectionid", messageinfo.getSectionType()); 
                                         messageIntent.putExtra("publicName", channeldto.getName());
                                         messageIntent.putExtra("imagePic", channeldto.getImgPic());
                                         messageIntent.putExtra("type", channeldto.getSectionType());
                                         messageIntent.putExtra("dataList", (Serializable) list);
                                         messageIntent.putExtra("publicName", channeldto.getName());
                                    }
                                    else
                                    {
                                        continue;
                                    }     
                                } else if(4 == messageinfo.getMessageType()){
                                    // Type 4 builds the same extras but opens
                                    // PicTitleListActivity.
                                    ChannelDataDto channeldto = dbservice.getChannelItem(messageinfo.getSectionType());
                                    List<TitleListDto> senderlist = dbservice.selectTitleItem(messageinfo.getSectionType(), 20);//从缓存中获取20条记录
                                    if(senderlist != null && senderlist.size() != 0)
                                    {
                                         messageIntent = new Intent(MessageService.this,PicTitleListActivity.class);
                                         messageIntent.putExtra("sectionid", messageinfo.getSectionType());
                                         messageIntent.putExtra("publicName", channeldto.getName());
                                         messageIntent.putExtra("imagePic", channeldto.getImgPic());
                                         messageIntent.putExtra("type", channeldto.getSectionType());
                                         messageIntent.putExtra("dataList", (Serializable) list);
                                         messageIntent.putExtra("publicName", channeldto.getName());
                                    }
                                    else
                                    {
                                        continue;
                                    }     
                                }
                            }
                            else
                            {
                                continue;
                            }
                            
    					} else if (5 == messageinfo.getMessageType()){// 微博（类型5）
    						// Type 5 passes its data through static fields of WeiBoMessageActivity
    						// rather than intent extras. Here the section id is set before the
    						// timeline fetch, which uses it.
    						WeiBoMessageActivity.sectionid = messageinfo.getSectionType();
    						String str = null;
    						str = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1, "", "","");
    						// An empty string counts as failure, as null does, with the same
    						// five-retry limit.
    						while(null == str || str.equals("")){
    							errorCount++;
    							str = WeiBoService.getWeiBoTimeLine4NoLoginData(WeiBoMessageActivity.sectionid, -1, "", "","");
    							Thread.sleep(1000);
    							if(5==errorCount){
    								errorCount = 0;
    								break;
    							}
    						}
                            
                            if(str != null && !str.equals(""))
                            { 
                                 // The parsed status list is kept in the static statuslist; only
                                 // channel details go into the extras, and the reminder is skipped
                                 // if the list is empty.
                                 WeiBoMessageActivity.statuslist = WeiBoService.getWeiBoTimeLine4NoLogin(str);                                    
                                 if(WeiBoMessageActivity.statuslist != null && WeiBoMessageActivity.statuslist.size() != 0)
                                 {
                                     ChannelDataDto channeldto = dbservice.getChannelItem(messageinfo.getSectionType());
                                     messageIntent = new Intent(MessageService.this,WeiBoMessageActivity.class); 
                                     messageIntent.putExtra("sectionid", channeldto.getSectionId());
                                     messageIntent.putExtra("publicName", channeldto.getName());
                                     messageIntent.putExtra("imagePic", channeldto.getImgPic());
                                     messageIntent.putExtra("type", channeldto.getSectionType());
                                 }
                                 else
                                 {
                                     continue;
                                 }
                            }
                            else
                            {
                                continue;
                            }
     						
    					} else if(1 == messageinfo.getMessageType()){
                            // Type 1 opens the browser on the URL stored in the channel row, not
                            // on a URL from the message.
                            ChannelDataDto channeldto = dbservice.getChannelItem(messageinfo.getSectionType());
                            messageIntent = new Intent(MessageService.this,WebBrowserActivity.class);
                            messageIntent.putExtra("URL", channeldto.getUrl());
                            messageIntent.putExtra("sectionid", channeldto.getSectionId());
                            messageIntent.putExtra("publicName", channeldto.getName());
    					} else if(8 == messageinfo.getMessageType()){
                            // Type 8 opens the browser on the URL carried by the message itself
                            // and needs no database lookup.
                            messageIntent = new Intent(MessageService.this,WebBrowserActivity.class);
                            messageIntent.putExtra("URL", messageinfo.getUrl());
                            messageIntent.putExtra("publicName", messageinfo.getSectionName());
    					}else if(7 == messageinfo.getMessageType()){
   
                             // Type 7 opens ForumListActivity with fixed extras; nothing is
                             // fetched.
                             messageIntent = new Intent(MessageService.this,ForumListActivity.class);
                             messageIntent.putExtra("selectTab", "3");
                             messageIntent.putExtra("publicName", "论坛");
                             messageIntent.putExtra("backMainTab", "1");
 
    					}else if(9 == messageinfo.getMessageType()){
                            // Type 9 opens MainTabActivity with tab "2" selected; nothing is
                            // fetched.
                            messageIntent = new Intent(MessageService.this,MainTabActivity.class);
                    		messageIntent.putExtra("selectTab", "2");
                    		messageIntent.putExtra("publicName", "兑奖");

     					} 
                         else if(11 == messageinfo.getMessageType()){
                             // Type 11 passes the message's article id under the "sectionid" key.
                             messageIntent = new Intent(MessageService.this,WebWeiZhangActivity.class);
                             messageIntent.putExtra("URL", messageinfo.getUrl());
                             messageIntent.putExtra("sectionid", messageinfo.getArticleId());
                             messageIntent.putExtra("publicName", messageinfo.getSectionName());
     					} 
                         else if(10 == messageinfo.getMessageType()){
                            // Type 10 fetches the list once with no retry, adding "content" = "1".
                            // It requires at least four items; three or fewer skip the reminder.
                            ChannelDataDto channeldto = dbservice.getChannelItem(messageinfo.getSectionType());

                            Map<String, String> requestparam = new HashMap<String, String>();
                 			requestparam.put("action","list");
                 			requestparam.put("typeid", channeldto.getSectionId());
                 			requestparam.put("imei", dbservice.getConfigItem("imei"));
                             requestparam.put("content","1");
                 			requestparam.put("mac",MACUtil.getLocalMacAddress(MessageService.this,dbservice));

                 			Task querysetTask = new Task(Task.Title_List, requestparam);
                            List<TitleListDto> list = DataService.getTitleList(querysetTask);

                            if(list != null && list.size() >= 4)
                            { 
                                 messageIntent = new Intent(MessageService.this,QiushibaikeActivity.class);
                                 messageIntent.putExtra("sectionid", channeldto.getSectionId());
                                 messageIntent.putExtra("publicName", channeldto.getName());
                                 messageIntent.putExtra("imagePic", channeldto.getImgPic());
                                 messageIntent.putExtra("type", channeldto.getType());
                                 messageIntent.putExtra("dataList", (Serializable) list);
                            }
                            else
                            {
                                continue;
                            }
                        }
                         else
                         {
                             // Any other message type posts no notification.
                             continue;  //未知类型不提示
                         }
     					
     				    // The sound setting is read before each post. Because the notification
     				    // object is shared, defaults must be set on both branches: "0" sets 64,
     				    // and anything else restores DEFAULT_SOUND.
     				    String showmessageSound = dbservice.getConfigItem("showmessagesound"); 
                        if(showmessageSound != null && showmessageSound.equals("0")){
                        	messageNotification.defaults = 64; //不使用默认声音
                        } else {
                        	messageNotification.defaults = Notification.DEFAULT_SOUND;
                        }
                        
     				   // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing
     				   // PendingIntent has its extras replaced by this message's extras.
     				   PendingIntent contentIntent = PendingIntent.getActivity(MessageService.this,0,
     						   messageIntent, 
     						   PendingIntent.FLAG_UPDATE_CURRENT);
                        
     				   messageNotification.tickerText = messageinfo.getMessageInfo();
                        
                       messageNotification.setLatestEventInfo(MessageService.this, 
                             		 messageinfo.getMessageTitle(), 
                             		 messageinfo.getMessageInfo(),
                             		 contentIntent);
                             
                        // The new id is saved in memory and in config, so the same message is not
                        // shown again on later passes or after a restart.
                        messageNotificationID = Integer.parseInt(messageinfo.getMessageId());
                        
                        dbservice.addConfigItem("messageNotivicationId",Integer.toString(messageNotificationID));
                        
                        // All of this app's notifications are cancelled first, so only the newest
                        // reminder remains. The interval is saved to config only after a post
                        // succeeds.
                        messageNotificatioManager.cancelAll();

                        messageNotificatioManager.notify(messageNotificationID,messageNotification);
                             			
                             		//设置新的请求消息的间隔时间
                        dbservice.addConfigItem("messageSleepTime",messageSleepTime);
     				}     					
                 }
                 catch(Exception e){
                         // Any exception in the pass is swallowed, and the loop continues with the
                         // next sleep.
                         errorCount=0;
                 }
		   		finally{
		   			// Runs after every pass, including passes ended by continue, so each poll
		   			// starts its retries from zero.
		   			errorCount=0;
		   		}
             }

         }
     }
     //简单说明, 运行状态的Activity数量, 请不要用此方法判断当前第一个Activity
     public int runningActivitySize(){
     	// The count comes from the static activity list kept by MainService.
     	return MainService.allActivity.size();
     }

}
