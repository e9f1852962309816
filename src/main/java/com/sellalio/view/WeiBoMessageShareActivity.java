/*
 * Lets the user comment on or repost a Sina Weibo post, optionally doing the other action too, and
 * then requests forum credits for it. init reads the post id, the starting text and the action
 * type from the launching Intent, then keeps a live 140-character counter. Pressing send posts
 * through sendWeiBo once a saved access token exists; otherwise it starts the Weibo authorization
 * dialog, whose listener saves the token for the next press. Each successful action calls
 * sendCredits, which asks ForumService on a background thread and passes the reply to
 * sendCreditsHandler for a toast.
 */
package com.sellalio.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.CreditsDto;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class WeiBoMessageShareActivity extends Activity implements IBaseActivity{
	private  Button btnBack;
	private  EditText editText;
	private  TextView wordCount;	
	private  TextView title;
	private Button btnSend;
	private CheckBox checkItem;
	private DBService dbservice=null;
	private TextView nikeName;
	/**
	 * Set by selectItem and read by both sendWeiBo and sendCredits to decide whether the second
	 * action is also performed and reported.
	 */
	private boolean checkbox=false;
	private long id;
	private String type;
	/**
	 * Becomes 1 when the type extra is "comment" and 2 for any other type; sendCredits uses it to
	 * pick the credit action string.
	 */
	int shareType=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainService.addActivity(this);
		dbservice = new DBService(this);
		setContentView(R.layout.umeng_share_update);
		init();
		
	}
	@Override
	protected void onResume() {		
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void init() {
		
		btnSend=(Button) findViewById(R.id.btnSend);
		btnBack=(Button) findViewById(R.id.btnback);
		btnBack.setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.edit);
		nikeName=(TextView) findViewById(R.id.nickName);
		nikeName.setVisibility(View.VISIBLE);
		checkItem=(CheckBox)findViewById(R.id.checkbox);
		checkItem.setVisibility(View.VISIBLE);
		wordCount=(TextView) findViewById(R.id.wordCount);
		title = (TextView) findViewById(R.id.title);
		Intent data=getIntent();
		// Any missing extra fails here or at the type checks below, because getExtras and type are
		// dereferenced without null checks.
		String context=data.getExtras().getString("context");
		id =data.getExtras().getLong("id");
		type=data.getExtras().getString("type");
		if (type.equals("comment")){
			shareType=1;
		}
		else{
			shareType=2;
		}
		// Only "comment" and "repost" set the labels; any other type keeps the layout's text.
		if(type.equals("comment")){
			title.setText("来自新浪微博的评论");
			nikeName.setText("转发至新浪微博");
		}
		else if(type.equals("repost")){
			title.setText("转发至新浪微博");
			nikeName.setText("评论至新浪微博");
		}
		editText.setText(context);
		// Remaining characters are 140 minus the length after html2Text, so a 150-character text
		// shows -10, which the send button rejects.
		int num=StringUtil.html2Text(editText.getText().toString()).length();
		wordCount.setText(140-num+"");
		editText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int num=StringUtil.html2Text(editText.getText().toString()).length();
				wordCount.setText(String.valueOf(140-num));				
			}
			
		});
		editText.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Recomputes the counter on key events too, returning false so the EditText still
				// handles the key.
				int num=StringUtil.html2Text(editText.getText().toString()).length();
				wordCount.setText(String.valueOf(140-num));	
				return false;
			}
			
		});
		
		btnSend.setOnClickListener(new OnClickListener()
		  {
			 @Override
			 public void onClick(View v)
			 {
				 // The counter's own text is the only length check, so it has to stay a plain
				 // integer string.
				 if(Integer.parseInt(wordCount.getText().toString())<0)
				 {
					 Toast.makeText(WeiBoMessageShareActivity.this, "字数已经超出字数限制请修改", Toast.LENGTH_SHORT).show();
					 
				 }
				 else
				 {
					 
					 String access_token=dbservice.getConfigItem("access_token");
					 String expires_in=dbservice.getConfigItem("expires_in");
					 
					 // Both config items must exist; a token with no stored expiry still goes
					 // through authorization.
					 if(access_token!=null&&expires_in!=null)
					 {
						 AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
				   		 accessToken.setExpiresIn(expires_in);
		                 Weibo.getInstance().setAccessToken(accessToken);	                 
		                 // Sending runs through the Handler, which was created while the activity
		                 // was built, so the network calls execute on that same main-thread
		                 // looper.
		                 sendWeiBo.sendEmptyMessage(0);
					 }
					 else{
						 // After authorization nothing is sent; the user must press send again
						 // once the token is saved.
						 weiBoAuthorize();
					 }
				 }
			 }
		  });
	}
	
	private final Handler sendWeiBo = new Handler(){
        @Override
		public void handleMessage(Message msg) {
        	new WeiBoService();
        	// The primary action decides whether credits are requested; the optional second action
        	// only shows a toast on failure and adds no separate credit request.
        	if(type.equals("comment")){
        		String context=editText.getText().toString();
        		boolean state=WeiBoService.sendComment(getApplicationContext(),id, context);
        		if(state){
        			sendCredits(1);
        		}else{
        			Toast.makeText(WeiBoMessageShareActivity.this, "新浪微博评论失败", Toast.LENGTH_SHORT).show();
        		}
        		if(checkbox){
        			
        			if (!WeiBoService.sendRepost(getApplicationContext(),id, context)){
        				Toast.makeText(WeiBoMessageShareActivity.this, "转发微博失败", Toast.LENGTH_SHORT).show();
        			}
        		}
        	}else if(type.equals("repost")){
        		String context=editText.getText().toString();
        		boolean state=WeiBoService.sendRepost(getApplicationContext(), id, context);
        		if(state){
        			sendCredits(2);
        		}else{
        			Toast.makeText(WeiBoMessageShareActivity.this, "转发微博失败", Toast.LENGTH_SHORT).show();
        		}
        		if(checkbox){
        			if (!WeiBoService.sendComment(getApplicationContext(), id, context)){
        				Toast.makeText(WeiBoMessageShareActivity.this, "新浪微博评论失败", Toast.LENGTH_SHORT).show();
        			}
        		}
        	}
        	// The screen closes after the attempt whether or not either call succeeded.
        	WeiBoMessageShareActivity.super.onBackPressed();
        }
    };
	public  void selectItem(View target){
		// Flips the flag on each call instead of reading checkItem's checked state.
		checkbox=!checkbox;
	}
	public void onclickback(View target){
		super.onBackPressed();
	}
	
	public void weiBoAuthorize(){
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CommonParam.weiboSource, CommonParam.weiboToken);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(this, new AuthDialogListener());
	}
	class AuthDialogListener implements WeiboDialogListener {
		
	    @Override
	    public void onComplete(Bundle values) {
	    	// Credits for authorizing are requested before the token is saved, but they run on a
	    	// background thread and need only the stored uid.
	    	sendCredits(0);
	        String token = values.getString("access_token");
	        String expires_in = values.getString("expires_in");
	        // These keys are the same ones the send button reads, so the next press skips
	        // authorization.
	        dbservice.addConfigItem("access_token", token);
	        dbservice.addConfigItem("expires_in", expires_in);
	        AccessToken accessToken = new AccessToken(token, CommonParam.weiboToken);
	        accessToken.setExpiresIn(expires_in);
        	Weibo.getInstance().setAccessToken(accessToken);
        } 

	    @Override
	    public void onError(DialogError e) {
	    }

		@Override
		public void onCancel() {
				
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	public void sendCredits(int type){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				String uid=dbservice.getConfigItem("uid");
				// Without a stored uid no request is made and no toast appears.
				if (uid!=null){					
					Map<String, String> dataMap=new HashMap<String, String>();
					// Here type is the int parameter, hiding the String field: 0 authorize, 1
					// comment, 2 repost. For example, a repost with the box checked gives
					// shareType 2 and the action "transferweibo,weibocomment".
					if (type==0){
						dataMap.put("action", "authweibo");
					}else if(type==1){
						if (!checkbox){
							dataMap.put("action", "weibocomment");
						}else if(checkbox){
							dataMap.put("action", "weibocomment,transferweibo");
						}
					}else if (type==2){
						if(shareType==1&&!checkbox) dataMap.put("action", "postweibo");
						else if(shareType==2&&checkbox) dataMap.put("action", "transferweibo,weibocomment");
						else dataMap.put("action", "transferweibo");
					}
					dataMap.put("uid", uid);
					dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
					CreditsDto dto=ForumService.getInstance().sendCredits(dataMap);
					// The action code is copied into the reply so that the handler can pick a
					// fallback message after the background task has returned.
					dto.setType(type);
					Message msg=new Message();
					msg.obj=dto;
					// The reply goes back through the Handler so that the toast is built on the
					// main thread, not inside doInBackground.
					sendCreditsHandler.sendMessage(msg);
				}				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}

		}.execute(new Void[] { null });
	}
	Handler sendCreditsHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			CreditsDto dto=(CreditsDto) msg.obj;
			// A custom toast appears only when errorid is 1 and credits were updated. It lists the
			// rule name plus the two credit increments, each shown only if it parses to a non-zero
			// integer.
			if(dto.getErrorid()==1&&dto.isUpdatecredit()){
				String infoDesc=dto.getRulename()+"成功";
				if(Integer.parseInt(dto.getExtcredits2())!=0){
					infoDesc=infoDesc+"  津币增加   +"+dto.getExtcredits2();
				}
				if(Integer.parseInt(dto.getExtcredits4())!=0){
					infoDesc=infoDesc+"  成长增加   +"+dto.getExtcredits4();
				}
					View textEntryView = getLayoutInflater().inflate(R.layout.credit_toast, null);
					Toast toast =new Toast(getApplicationContext());
					toast.setView(textEntryView);
					TextView tv = (TextView) textEntryView.findViewById(R.id.TextViewInfo);
					tv.setText(infoDesc);
					toast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
					toast.show();
			}
			else{
				// Any other reply still shows the plain success message for the action that was
				// performed.
				if(dto.getType()==0){
					Toast.makeText(getApplicationContext(), "授权微博成功", Toast.LENGTH_SHORT).show();
				}else if(dto.getType()==1){
					Toast.makeText(WeiBoMessageShareActivity.this, "新浪微博评论成功", Toast.LENGTH_SHORT).show();
				}else if(dto.getType()==2){
					Toast.makeText(WeiBoMessageShareActivity.this, "转发微博成功", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	@Override
	public void refresh(Object... param) {
		// Casting param[0] to Integer requires at least two arguments with an Integer first;
		// neither value is used afterwards.
		int what = (Integer) param[0];
		Object o = param[1];
	}

}
