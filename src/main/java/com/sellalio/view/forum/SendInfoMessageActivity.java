/*
 * Shows a private-message conversation as a vertical stack of inflated chat rows inside a
 * pull-scroll view, starting from a message list passed in the launching intent. loadMessageData
 * builds the first rows, addMessageData appends a row after a successful send, and
 * addMessageListData prepends an older page fetched by sendLoadMoreMessageRequest. Each inserted
 * row is posted to a height-measuring handler that adds into totalHeight or addtoalHeight. A
 * scroll handler then scrolls by that sum, either toward the bottom or down by the prepended
 * height so the reader keeps their place. Network calls run in AsyncTasks, and the shared progress
 * dialog is shown while a message is being sent.
 */
package com.sellalio.view.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.BBSSendMessageContent;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.PrettyDateFormat;
import com.sellalio.view.IBaseActivity;
import com.sellalio.view.PullScrollView;
import com.sellalio.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendInfoMessageActivity extends Activity implements IBaseActivity {
	private DBService dbservice;
	private Dialog mProgressDialog;
	private EditText editText_postcontent;
	private PullScrollView scroll;
	private LinearLayout llContent;
	/**
	 * onCreate replaces this with the "bbsendMessageList" intent extra, and loadMessageData
	 * iterates it, so the launching activity is expected to supply that extra.
	 */
	private List<BBSSendMessageContent> bbssendMessageList=new ArrayList<BBSSendMessageContent>();
	private String fromuid;
	/**
	 * Compared with each message's sender id to choose the self or other-side row layout; it is
	 * also sent, together with touid and fromuid, as a request parameter.
	 */
	private String uid;
	private String touid;
	private String userName;
	/**
	 * Avatar URL for rows the user sends; it comes from the stored "avatar" config item, or from
	 * the first own message in the initial list when that item is null or empty.
	 */
	private String imageurl;
	private ImageDownloader imageDownloader;
	/**
	 * Written in the background by sendLoadMoreMessageRequest and read on the UI thread in its
	 * onPostExecute.
	 */
	private List<BBSSendMessageContent> adddataList=new ArrayList<BBSSendMessageContent>();
	/**
	 * Set by the send task's doInBackground and read in its onPostExecute to choose between the
	 * success and failure toasts.
	 */
	private boolean isSucess=false;
	/**
	 * Paging counters parsed from the string page fields that each message carries; the load-more
	 * request increments page before asking for it.
	 */
	private int page=0;
	private int pages=0;
	private boolean isRequesting=false;
	/**
	 * Running sum of the heights of rows built by loadMessageData and addMessageData; it is never
	 * reset, so each scroll-to-bottom scrolls by the whole accumulated height.
	 */
	private int totalHeight;
	/**
	 * Sum of the heights of rows prepended by the last older-page load; scroolToLocation zeroes it
	 * after using it.
	 */
	private int addtoalHeight;
	private int lastTime = 0;  
    /**
     * Time text of the previous row, used to hide a timestamp that repeats the one just above it.
     */
    private String dateTime = "";
	/**
	 * Measures each prepended row and adds its height; measure(0, 0) passes specs of mode
	 * UNSPECIFIED with size 0, so the row reports its natural height.
	 */
	private final  android.os.Handler addCalculateHight=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View view=(View) msg.obj;
			view.measure(0, 0);
			addtoalHeight+=view.getMeasuredHeight();
			Log.i("addtoalHeight", String.valueOf(addtoalHeight));
		}
		
	};
	
	/**
	 * Same measurement as addCalculateHight, but it adds into totalHeight for initial and newly
	 * sent rows.
	 */
	private final  android.os.Handler firstCalculateHight=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View view=(View) msg.obj;
			view.measure(0, 0);
			totalHeight+=view.getMeasuredHeight();
			Log.i("totalHeight", String.valueOf(totalHeight));
		}
		
	};
	
	/**
	 * Scrolls down by the height of the rows added above, so the content the user was reading
	 * stays in place instead of being pushed down.
	 */
	private final  android.os.Handler scroolToLocation=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Posting to the scroll view runs the scroll after queued layout work, so the new rows
			// are laid out first.
			scroll.post(new Runnable() {
	
	            @Override

	            public void run() {
	            	scroll.scrollBy(0,addtoalHeight);
	            	addtoalHeight=0;
	            } 

	    });
		}
		
	};
	
	/**
	 * Scrolls down by totalHeight to show the newest messages at the bottom.
	 */
	private final  android.os.Handler scroolToBottom=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			scroll.post(new Runnable() {
				
	            @Override

	            public void run() {
	            	scroll.scrollBy(0,totalHeight);
	            } 

	    });
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_sendinfomessage);
		super.onCreate(savedInstanceState);
		MainService.addActivity(this);
		MobclickAgent.onError(this);
		Intent intent = getIntent();  
        fromuid = intent.getStringExtra("fromuid");  
        touid = intent.getStringExtra("touid");  
        uid = intent.getStringExtra("uid");  
        userName = intent.getStringExtra("username");  
        // Unchecked cast of the serialized list that UserInfoActivity puts under this key.
        bbssendMessageList=(List<BBSSendMessageContent>) intent.getSerializableExtra("bbsendMessageList");
        dbservice=new DBService(this);
        imageDownloader=new ImageDownloader(this);
        TextView titleView = (TextView) findViewById(R.id.tvItemTitle);
        if(userName!=null)
        	titleView.setText(userName);
        editText_postcontent=(EditText) findViewById(R.id.editText_postcontent);
        scroll=(PullScrollView) findViewById(R.id.scroll_content);
        llContent=(LinearLayout) findViewById(R.id.linearLayout_pull);
        // Measures the scroll view with unspecified width and height, letting it take its content
        // size.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        imageurl=dbservice.getConfigItem("avatar");
		// initPopupWindow creates mProgressDialog, which onBackPressed and sendInfoContent check
		// before using it.
		init();
		initPopupWindow();
		loadMessageData();
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void init() {
		scroll.setOnScrollListener(new PullScrollView.OnScrollListener() {
			@Override
			public void onScroll() {
			}

			@Override
			public void onTop() {

			}

			@Override
			public void onBottom() {
			}
		});
	}

	@Override
	public void refresh(Object... objects) {
	}
	
	@Override
	public void onBackPressed(){
		// Back is handled only when the dialog exists and is not showing, so it is ignored while a
		// send is in progress.
		if(mProgressDialog!=null&&!mProgressDialog.isShowing())
			super.onBackPressed();
	}
	
	/**
	 * The back button in the layout skips the dialog check and closes the screen directly.
	 */
	public void onclickBack(View view){
		super.onBackPressed();
	}

	
	//加载数据
	public void loadMessageData(){
		for(int i=0;i<bbssendMessageList.size();i++){
        	BBSSendMessageContent bbssendMessage=bbssendMessageList.get(i);
        	View u = null;
        	// Messages sent by the current user use the self layout; getMsgfromuid must be
        	// non-null here.
        	if(bbssendMessage.getMsgfromuid().equals(uid)){
        		u = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_userinfo_sendmessage_self, null);
        		if(imageurl==null||imageurl.equals(""))
        			imageurl=bbssendMessage.getRealavatar();
        	}else{
        		u = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_userinfo_sendmessage_otherside, null);
        	}
        	// Page and total pages are read from the first message only.
        	if(i==0){
        		page=Integer.parseInt(bbssendMessage.getPage());
				pages=Integer.parseInt(bbssendMessage.getPages());
        	}
        	TextView textContent = (TextView) u.findViewById(R.id.textcontent);
        	ImageView imageView_avatar = (ImageView) u.findViewById(R.id.imageView_avatar);
        	TextView tvTime = (TextView) u.findViewById(R.id.time);
        	// Dateline holds seconds, so appending "000" gives milliseconds, e.g. "1400000000"
        	// becomes 1400000000000; a null dateline gives an empty time.
        	String time=bbssendMessage.getDateline()==null?"":PrettyDateFormat.format2Date(Long.parseLong(bbssendMessage.getDateline()+"000"));
        	tvTime.setText(time);
        	// A row whose formatted time matches the previous row's hides its stamp, so a run of
        	// messages with the same time shows only one stamp.
        	if(bbssendMessage.getDateline() == null || time.equals(dateTime)){
        		tvTime.setVisibility(View.GONE);
            }else{
            	tvTime.setVisibility(View.VISIBLE);
            }
        	dateTime = new String(time);
        	textContent.setText(bbssendMessage.getMessage());
			imageDownloader.download(bbssendMessage.getRealavatar(), imageView_avatar);
        	// Inserting at index i keeps the list's top-to-bottom order.
        	llContent.addView(u, i); 
    		//计算刚打开界面的高度
			Message message=new Message();
			message.obj=u;
        	firstCalculateHight.sendMessage(message);
        }
		scroolToBottom.sendEmptyMessageAtTime(0, 2000);
	}
	
	//增加数据
	public void addMessageData(BBSSendMessageContent bbssendMessage){
		// A message the user just sent always uses the self layout and shows the "just now" label,
		// because the object has no dateline.
		View u = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bbs_userinfo_sendmessage_self, null);
    	TextView tvTime = (TextView) u.findViewById(R.id.time);
    	TextView textContent = (TextView) u.findViewById(R.id.textcontent);
    	ImageView imageView_avatar = (ImageView) u.findViewById(R.id.imageView_avatar);
    	tvTime.setVisibility(View.VISIBLE);
    	tvTime.setText("刚刚");
    	textContent.setText(bbssendMessage.getMessage());
    	imageDownloader.download(bbssendMessage.getRealavatar(), imageView_avatar);
    	llContent.addView(u, llContent.getChildCount());
    	//计算新增内容的高度
		Message message=new Message();
		message.obj=u;
    	// Uses firstCalculateHight so totalHeight grows by the new row before the scroll to the
    	// bottom.
    	firstCalculateHight.sendMessage(message);
    	scroolToBottom.sendEmptyMessageAtTime(0, 2000);
	}
	
	//在顶部增加下一页的数据
	public void addMessageListData(List<BBSSendMessageContent> adddataList){

		// Walks backwards and inserts each row at index 0, so for [a, b, c] it inserts c, then b,
		// then a, leaving a, b, c on top in list order.
		for(int i=adddataList.size()-1;i>=0;i--){
			BBSSendMessageContent bbssendMessage=adddataList.get(i);
        	View u = null;
        	if(bbssendMessage.getMsgfromuid().equals(uid)){
        		u = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_userinfo_sendmessage_self, null);
        	}else{
        		u = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_userinfo_sendmessage_otherside, null);
        	}
        	// The last item is processed first, so page counters come from it.
        	if(i==adddataList.size()-1){
        		page=Integer.parseInt(bbssendMessage.getPage());
				pages=Integer.parseInt(bbssendMessage.getPages());
        	}
        	TextView tvTime = (TextView) u.findViewById(R.id.time);
        	String time=bbssendMessage.getDateline()==null?"":PrettyDateFormat.format2Date(Long.parseLong(bbssendMessage.getDateline()+"000"));
        	dateTime = new String(time);
        	// Hidden for now; the pass below works out each row's visibility.
        	tvTime.setVisibility(View.GONE);
        	tvTime.setText(time);
        	TextView textContent = (TextView) u.findViewById(R.id.textcontent);
        	ImageView imageView_avatar = (ImageView) u.findViewById(R.id.imageView_avatar);
        	textContent.setText(bbssendMessage.getMessage());
			imageDownloader.download(bbssendMessage.getRealavatar(), imageView_avatar);
        	llContent.addView(u, 0); 
        }
		// Clears the previous time and rechecks every child, so a repeated stamp where new rows
		// meet old rows is also hidden.
		dateTime="";
		// The prepended rows are at indices 0 to j-1, and only those are measured into
		// addtoalHeight.
		int j=adddataList.size();
		for(int i=0;i<llContent.getChildCount();i++){
			View u = llContent.getChildAt(i);
			TextView tvTime = (TextView) u.findViewById(R.id.time);
			String temptime=((TextView) u.findViewById(R.id.time)).getText().toString();
        	if(!temptime.equals(dateTime)){
        		tvTime.setVisibility(View.VISIBLE);
        		dateTime = new String(temptime);
            }else{
            	tvTime.setVisibility(View.GONE);
            }
        	if(i<j){
				//计算新增内容的高度
				Message message=new Message();
				message.obj=u;
	        	addCalculateHight.sendMessageAtTime(message, 1000);
        	}
        }
        scroolToLocation.sendEmptyMessageAtTime(0, 2000);
	}
	
	//点击发送信息
	public void sendInfoContent(View view){
		// Concatenating with "" turns the Editable into a String; only a fully empty text is
		// rejected, and text made of spaces is sent.
		final String sendContent=editText_postcontent.getText()+"";
		if(sendContent.equals("")){
			Toast.makeText(this, "亲，还没有写内容哦~", Toast.LENGTH_SHORT).show();
		}else{
			if(mProgressDialog!=null&&!mProgressDialog.isShowing())
				mProgressDialog.show();
			// The send runs off the main thread; onPostExecute runs on the UI thread, where it
			// changes views.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					Map<String, String> sendDataParam = new HashMap<String, String>();
					sendDataParam.put("uid",uid);
					sendDataParam.put("touid", touid);
					sendDataParam.put("fromuid",fromuid);
					sendDataParam.put("message", sendContent);
					Task task = new Task(Task.BBS_SEND_MESSAGE_CONTENT,sendDataParam);
					isSucess = BBSService.getInstance().sendReMessageContentText(task);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if(mProgressDialog!=null&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					if(isSucess){
						Toast.makeText(SendInfoMessageActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
						// Builds a local message from the sent text and the user's avatar to show
						// it at once without reloading.
						BBSSendMessageContent chat=new BBSSendMessageContent();
						chat.setMessage(sendContent);
						chat.setRealavatar(imageurl);
						addMessageData(chat);
						editText_postcontent.setText("");
						// Static flag that tells PmFragment to reload its list.
						PmFragment.needRefresh = true;
					}else{
						Toast.makeText(SendInfoMessageActivity.this, "亲，发送失败啦，貌似网络问题，请重新操作", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(new Void[] { null });

		}
	}
	
	
	

	/**
	 * 获取下一页数据
	 */
	public void sendLoadMoreMessageRequest() {
		// Marks that an older-page load is in progress until onPostExecute clears it.
		isRequesting = true;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				page++;
				Map<String, String> sendDataParam = new HashMap<String, String>();
				sendDataParam.put("uid",uid);
				sendDataParam.put("touid", touid);
				sendDataParam.put("fromuid",fromuid);
				sendDataParam.put("page", String.valueOf(page));
				Task task = new Task(Task.BBS_MESSAGE_CONTENT,sendDataParam);
				String result = BBSService.getInstance().getMessageContent(task);
				// Parses the response into the shared adddataList that onPostExecute prepends.
				adddataList = BBSService.getInstance().getMessageContentList(result);
				return null;
			}
	
			@Override
			protected void onPostExecute(Void result) {
				addMessageListData(adddataList);
				isRequesting = false;
			}
		}.execute(new Void[] { null });
	}
	
	/**
	 * The dialog uses the progress layout and is cancelable, so back can close it.
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
}
