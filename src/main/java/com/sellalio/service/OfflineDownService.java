/*
 * Runs an offline download of the selected channels on a background thread. For each channel it
 * fetches an article list and then each article's content from the server through DataService, and
 * stores both with DBService. It then hands the image URLs it found to the main-thread UIHandler,
 * which loads them one by one in a single WebView. The worker polls until MyWebViewClient sets
 * downloadNext after the last image, then moves on to the next channel. Progress and the final
 * tally are shown in a notification. A broadcast whose flag is "allCancel", or onDestroy, sets the
 * shared iscancel flag, which the worker, its wait loop and the image client all check.
 */
package com.sellalio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sellalio.dto.ContentDto;
import com.sellalio.dto.DataTypeDto;
import com.sellalio.dto.TitleListDto;
import com.sellalio.view.ConfigActivity;
import com.sellalio.view.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfflineDownService extends Service {
	/**
	 * Serves as the list limit per channel and the fixed offset in the image progress formula.
	 */
	private static int DATA_COUNT = 20;

	/**
	 * Name of the string extra that myReceiver reads; the receiver uses the same literal rather
	 * than this constant.
	 */
	public static final String intent_flag = "flag";
	/**
	 * Broadcast action that myReceiver is registered for in onCreate.
	 */
	public static final String actionName = "com.sellalio.zaitianjin.service.OfflineDownService";
	/**
	 * Null until onCreate has run; it is static so that stopService can clear notifications
	 * without an instance.
	 */
	public static NotificationManager notificationManager;
	public class DownloadTaskDto implements Serializable {
		public DataTypeDto channcel;
		public String downloadState;
	}

	/**
	 * Holds one entry per selected channel and is rebuilt on each start. downloadState is a plain
	 * string such as "downloading" or "failed".
	 */
	public static List<DownloadTaskDto> downloadTaskList = null;

	/**
	 * Both counters are reset on every start; the summary reports success as the list size minus
	 * failedCount.
	 */
	public static int finishCount = 0;
	public static int failedCount = 0;

	/**
	 * Shared cancel flag, written by the receiver and onDestroy. The worker polls it between
	 * network calls and in its wait loop, and MyWebViewClient checks it before progress updates.
	 */
	public static volatile Boolean iscancel = false;

	/**
	 * True from the worker's first step until after it has posted the completion message.
	 */
	public static Boolean downloading = false;

	public static Context activityContext = null;

	public static int current_prpgress = 0;

	private Context context = this;
	private DBService dbservice = null;
	/**
	 * Handshake from the main thread to the worker. It is set once a channel's image list has been
	 * worked through, or when the image step throws, and cleared at the start of each channel.
	 */
	private volatile Boolean downloadNext = false;
	public Notification notification;

	private MyWebViewClient myWebViewClient;

	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			String flag = intent.getStringExtra("flag");
			// On cancel, every channel not marked "finish" is marked failed; the worker stops at
			// its next iscancel check.
			if (flag.equals("allCancel")) {
				iscancel = true;
				for (DownloadTaskDto downloadTaskDto : downloadTaskList) {
					if (!downloadTaskDto.downloadState.equals("finish"))
						downloadTaskDto.downloadState = "failed";
				}
				return;
			}
			else if (flag.equals("getData")) {
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbservice = new DBService(context);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(actionName);
		localIntentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, localIntentFilter);
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// The one WebView that fetches every image, built on the main thread, where UIHandler
		// later drives it.
		webView = new WebView(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, which is possible when the system restarts the service, starts nothing.
		if (intent != null) {
			super.onStart(intent, startId);
			finishCount = 0;
			failedCount = 0;
			iscancel = false;
			// Each run's progress notification is keyed by its startId.
			NotificationId = startId;
			// The "channelList" extra must hold a serializable List of DataTypeDto; if it is
			// missing, only a toast is shown and no thread starts.
			List<DataTypeDto> selectMapList = (List<DataTypeDto>) intent.getSerializableExtra("channelList");

			if (selectMapList == null || intent == null) {
				Toast.makeText(getApplicationContext(), "请求超时 网络不给力 ，稍后再离线下载", Toast.LENGTH_SHORT).show();
				return;
			}

			else {
				downloadTaskList = new ArrayList<DownloadTaskDto>();
				for (DataTypeDto channcel : selectMapList) {
					DownloadTaskDto downloadTaskDto = new DownloadTaskDto();
					downloadTaskDto.channcel = channcel;
					downloadTaskDto.downloadState = "downloading";
					downloadTaskList.add(downloadTaskDto);
				}
			}

			// Created on the main thread, so its messages run there, where the WebView may be
			// used.
			final UIHandler handler = new UIHandler();
			Thread downloadThread = new Thread(new Runnable() {

				@Override
				public void run() {

					downloading = true;
					
					// The first progress message shows "1/N" before any channel is processed.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("count", "1");
					message.what = 1;
					message.setData(bundle);
					handler.sendMessage(message);
					
					for (int i = 0; i < downloadTaskList.size(); i++) {
						 try {
							downloadNext = false;
							String sectionId = downloadTaskList.get(i).channcel.getSectionid();
							if (iscancel) {
								// On cancel, every channel not yet counted as finished counts as
								// failed; for example, 5 selected with 2 finished gives
								// failedCount 3.
								failedCount = selectMapList.size() - finishCount;
								break;
							}
							List<TitleListDto> titleList = getTitleListFromNet(sectionId);
							if (iscancel) {
								failedCount = selectMapList.size() - finishCount;
								break;
							}
							// A missing or empty list fails the channel at once and skips its
							// image step.
							if (titleList == null || titleList.size() < 1) {
								failedCount++;
								downloadTaskList.get(i).downloadState = "failed";
								 	Message message1 = new Message();
                                    Bundle bundle_count = new Bundle();
                                    bundle_count.putString("count", new StringBuilder().append(i + 1).toString());
                                    message1.what = 1;
                                    message1.setData(bundle_count);
                                    handler.sendMessage(message1);

								continue;
							}

							List<String> picList = new ArrayList<String>();
							int ContentDtoError = 0;
							for (int j = 0; j < titleList.size(); j++) {
								try {
									// Collects each article's list picture as well as the img
									// sources in its body; empty picture strings are skipped.
									if (!titleList.get(j).getPic().equals(""))
										picList.add(titleList.get(j).getPic());

									if (iscancel) {
										failedCount = selectMapList.size() - finishCount;
										break;
									}
									ContentDto contentDto = getContentFromNet(new StringBuilder().append(titleList.get(j).getId()).toString(), sectionId);
									if(contentDto!=null){
										contentDto.setFromOffdownload(1);
									}
									if (iscancel) {
										failedCount = selectMapList.size() - finishCount;
										break;
									}

									if (contentDto == null) {
										ContentDtoError++;
										// Counts the channel as failed once every article in its
										// list has returned null content.
										if (ContentDtoError == titleList.size()) {
											failedCount++;
											Message message1 = new Message();
											Bundle bundle_count = new Bundle();
											bundle_count.putString("count", new StringBuilder().append(i + 1).toString());
											message1.what = 1;
											message1.setData(bundle_count);
											handler.sendMessage(message1);
										}
										continue;
									}

									picList.addAll(getImgStr(contentDto.getContent()));

									dbservice.insertContent(contentDto);

									// Article-phase progress: the 20th of 20 articles gives
									// 20*100/120 = 16, and the first gives 100/120 = 0. The text
									// is rewritten only when the integer result is a multiple of
									// 5.
									int Percent = (j + 1) * 100 / (titleList.size() + 100);
									if (Percent % 5 == 0) {
										notification.contentView.setTextViewText(R.id.offline_notiy_textView_taskCount, "当前进度：" + Percent + "%");
										notificationManager.notify(NotificationId, notification);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Titles are stored after the article loop, even when that loop ended
							// with a cancel break.
							dbservice.insertTitleItem_new(titleList);

							// The image list and channel index go to the main thread as message 0,
							// because image loading runs only there.
							Bundle picListData = new Bundle();
							picListData.putSerializable("picList", (Serializable) picList);
							picListData.putInt("index", i);
							Message msg = new Message();
							msg.setData(picListData);
							msg.what = 0;
							handler.sendMessage(msg);

							// Polls once a second until the image client or the handler sets
							// downloadNext, or a cancel arrives.
							while (!downloadNext && !iscancel) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// A channel counts as finished only when its images completed and at
							// least one article had content; a channel whose articles were all
							// null was already counted as failed.
							if (downloadNext && ContentDtoError < titleList.size()) {
								finishCount++;
							}
							Message message1 = new Message();
							Bundle bundle_count = new Bundle();
							bundle_count.putString("count", new StringBuilder().append(i + 1).toString());
							message1.what = 1;
							message1.setData(bundle_count);
							handler.sendMessage(message1);
						} catch (Exception ex) {
						}
					}
					// Message 2 posts the summary even after a cancel.
					handler.sendEmptyMessage(2);
					downloading = false;
				}
			});
			downloadThread.start();
		}
	}

	/**
	 * Each time a channel's image list completes, the same webView instance is added here.
	 */
	List<WebView> webViewsList = new ArrayList<WebView>();
	WebView webView = null;

	/**
	 * Requests up to DATA_COUNT article titles for a section, sending device fields read from the
	 * config table; a null or empty result fails the channel.
	 */
	private List<TitleListDto> getTitleListFromNet(String sectionId) {
		Map param = new HashMap<String, String>();
		param.put("action", "list");
		param.put("typeid", sectionId);
		param.put("limit", "" + DATA_COUNT);
		param.put("imei", dbservice.getConfigItem("imei"));
		param.put("version", dbservice.getConfigItem("version"));
		param.put("client", dbservice.getConfigItem("client"));
		Task task = new Task(Task.Title_List, param);
		List<TitleListDto> titleList = DataService.getTitleList(task);
		return titleList;
	}

	/**
	 * Set from startId in onStart; the summary notification uses the fixed ID 123456 instead.
	 */
	public static int NotificationId;

	/**
	 * Message 0 starts image loading, message 1 redraws the "downloaded (k/N)" notification, and
	 * message 2 replaces it with the summary.
	 */
	class UIHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {

				if (msg.what == 0) {
					List<String> _imgSrcList = (List<String>) msg.getData().get("picList");
					int ChannelIndex = msg.getData().getInt("index");
					myWebViewClient = new MyWebViewClient(_imgSrcList);
					// Loads the image at currentCount, which is 0 between channels. An empty list
					// throws here, and the catch below sets downloadNext so the worker does not
					// wait forever.
					webView.loadUrl(_imgSrcList.get(currentCount));
					webView.setWebViewClient(myWebViewClient);
				}
				else if(msg.what == 1){
					 // Removes any previous run's summary (ID 123456). The new notification object
					 // is the one the worker's percent updates then reuse.
					 notificationManager.cancel(123456);
					 Bundle data = msg.getData();
					 notification = InitialNotification("离线下载已启动", "已经下载  (" + data.getString("count") + "/" + downloadTaskList.size() + ")");
                     notificationManager.notify(NotificationId, notification);
				}
				else if (msg.what == 2) {
					notificationManager.cancel(NotificationId);

					// For example, 5 channels with 1 failure show 4 succeeded and 1 failed.
					notification = InitialNotification("离线下载已完成", "下载情况：成功:" + (downloadTaskList.size() - failedCount) + "个" + "  失败:" + failedCount + "个");
					notification.contentView.setTextViewText(R.id.offline_notiy_textView_taskCount, "");
					Intent notificationIntent = new Intent(context, ConfigActivity.class);
					notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					notificationManager.notify(123456, notification);
				}
				else {
					super.handleMessage(msg);
				}
			} catch (Exception ex) {
				// Releases the worker's wait loop if any step here throws.
				downloadNext = true;
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Walks one channel's image URLs in order in the shared WebView, advancing currentCount on
	 * each finished or failed load.
	 */
	class MyWebViewClient extends WebViewClient {

		private List<String> _imgSrcList;
		/**
		 * Set on an error so that the onPageFinished which follows the same failed load does not
		 * advance the index a second time.
		 */
		private boolean errorAdvanced = false;

		public MyWebViewClient(List<String> imgSrcList) {
			this._imgSrcList = imgSrcList;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (!iscancel) {
				try {
					// Passes the current image URL to WebviewCatchDBService.deletCatchImg on every
					// resource load.
					WebviewCatchDBService.getInstance(context).deletCatchImg(_imgSrcList.get(currentCount));
					
					// Image-phase progress starts from a DATA_COUNT offset. With 20 images, index
					// 10 gives (20+10)*100/(20+20) = 75, a multiple of 5, so the text updates.
					int Percent = (DATA_COUNT + currentCount) * 100 / ( DATA_COUNT + _imgSrcList.size());
					if (Percent % 5 == 0) {
						notification.contentView.setTextViewText(R.id.offline_notiy_textView_taskCount, "当前进度：" + Percent + "%");
						notificationManager.notify(NotificationId, notification);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			try {
				if (errorAdvanced) {
					errorAdvanced = false;
					return;
				}
				currentCount++;
				// After the last image, records the WebView, releases the worker and resets the
				// index for the next channel.
				if (currentCount == _imgSrcList.size()) {
					webViewsList.add(webView);
					downloadNext = true;
					currentCount = 0;
				} else {
					webView.loadUrl(_imgSrcList.get(currentCount));
					webView.setWebViewClient(myWebViewClient);
				}
			} catch (Exception ex2) {
				// Any failure ends this channel's image step instead of leaving the worker
				// waiting.
				downloadNext = true;
				currentCount = 0;
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			try {
				errorAdvanced = true;
				currentCount++;

				if (currentCount == _imgSrcList.size()) {
					webViewsList.add(webView);
					downloadNext = true;
					currentCount = 0;
				} else {
					webView.loadUrl(_imgSrcList.get(currentCount));
					webView.setWebViewClient(myWebViewClient);
				}
			} catch (Exception ex2) {
				downloadNext = true;
				currentCount = 0;
			}
		}
	}

	/**
	 * Index into the current image list, shared by UIHandler and MyWebViewClient on the main
	 * thread; it must be 0 when a new list starts.
	 */
	private int currentCount = 0;
	/**
	 * Uses the same fields as the title request, but with action "content" and the article id; a
	 * null result is skipped and counted by the caller.
	 */
	private ContentDto getContentFromNet(String id, String sectionId) {
		Map param = new HashMap<String, String>();
		param.put("typeid", sectionId);
		param.put("articleId", id);
		param.put("imei", dbservice.getConfigItem("imei"));
		param.put("version", dbservice.getConfigItem("version"));
		param.put("client", dbservice.getConfigItem("client"));
		param.put("action", "content");
		Task task = new Task(Task.CONTENT, param);
		ContentDto contentDto = DataService.getContentData(task);
		return contentDto;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (webViewsList != null) {
			for (WebView webView : webViewsList) {

			}
		}
		// Stops the worker at its next check and ends its wait loop.
		iscancel = true;
		if (webView != null) {
			webView.destroy();
		}
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(myReceiver);
	}

	/**
	 * Finds img tags in the HTML, then takes each src value's text between its first and last
	 * single quote. A value with no single quote makes substring throw, which is logged and
	 * skipped.
	 */
	public List<String> getImgStr(String htmlStr) {
		String img = "";
		List<String> pics = new ArrayList<String>();
		Pattern p_image;
		Matcher m_image;
		String regEx_img = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			// 得到<img />数据
			img = img + "," + m_image.group();
			// 匹配<img>中的src数据
			Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
			while (m.find()) {
				try {
					String s = m.group(1).substring(m.group(1).indexOf("'") + 1, m.group(1).lastIndexOf("'"));
					pics.add(s);

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("src", htmlStr);
				}

			}
		}
		return pics;
	}

	/**
	 * Builds a notification with the custom offline_notiy layout and txt in its main text view;
	 * tapping it opens ConfigActivity.
	 */
	private Notification InitialNotification(CharSequence title, CharSequence txt) {
		Notification localNotification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		localNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.offline_notiy);

		localNotification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, ConfigActivity.class), 0);
		localNotification.contentView.setTextViewText(R.id.offline_notiy_textView, txt);

		return localNotification;
	}

	/**
	 * Stops the service from any context and, if onCreate has run, cancels all of the app's
	 * notifications.
	 */
	public static void stopService(Context context) {

		Intent intent_stopService = new Intent(context, OfflineDownService.class);
		context.stopService(intent_stopService);

		if (notificationManager != null) {
			notificationManager.cancelAll();

		}
	}

}
