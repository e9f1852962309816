/*
 * Shows an about screen with the app version, a link that opens a web page, and a button that
 * follows a Weibo account. Tapping follow reuses the access token and expiry saved through
 * DBService, or runs Weibo authorization when either one is missing or empty. On successful
 * authorization the listener first starts a credits request, then saves and installs the new token
 * and schedules the follow. Both network calls run in AsyncTasks, and their results come back on
 * the main thread as toasts; the credits result arrives through a Handler.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.sellalio.service.WeiBoService;
import com.sellalio.util.MACUtil;
import com.sellalio.util.VersionUtil;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends Activity {
	private TextView version;
	private Dialog mProgressDialog;
	private DBService dbservice = null;
	
	
	/**
	 * Any message starts the follow request, and the message content is ignored. The Handler is
	 * created while the activity is constructed on the main thread, so handleMessage and the
	 * AsyncTask launch both run there.
	 */
	Handler addFriendShips = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			new AsyncTask<Void, Void, Integer>(){
				protected Integer doInBackground(Void... params){
					return WeiBoService.addFriendships("1234567890", getApplicationContext());
				}
				// Result codes 0, 1 and 2 each show a toast, and 1 and 2 share the same text. Any
				// other code shows nothing.
				protected void onPostExecute(Integer isadd){
			switch(isadd){
				case 0:
					Toast.makeText(getApplicationContext(), "感谢您关注本地生活微博",Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "您已经关注了本地生活，无需再次关注",Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "您已经关注了本地生活，无需再次关注",Toast.LENGTH_SHORT).show();
					break;
			}
				}
			}.execute();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.more_about);
		TextView title = (TextView)findViewById(R.id.tvItemTitle);
		title.setText("关于");
		dbservice = new DBService(this);
		// Creates mProgressDialog up front, so onPause and onBackPressed find it non-null.
		initPopupWindow();
		version = (TextView)findViewById(R.id.version);
		// The version code from VersionUtil follows the "v". For example, a code of 12 displays as
		// 当前版本:v12.
		String ver = "当前版本:v"+VersionUtil.getVerCode(getApplicationContext());
		version.setText(ver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closes the progress dialog whenever the screen leaves the foreground, so it is not still
		// showing on return.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		super.onBackPressed();
	}
	
	public void onclickAddress(View target){
		String visitUrl = "http://www.portal.example";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(visitUrl));  
        startActivity(intent); 
	}
	
	public void onclickAddWeiBo(View target){
		// Both values must be present and non-empty to skip authorization. For example, a saved
		// token with an empty expires_in still calls weiBoAuthorize.
		String access_token = dbservice.getConfigItem("access_token");
		String expires_in = dbservice.getConfigItem("expires_in");
		if(access_token == null || expires_in == null ||expires_in.equals("") ||access_token.equals("")){
			weiBoAuthorize();
		}else{
			// Installs the saved token on the shared Weibo instance before the follow request is
			// queued.
			AccessToken accessToken = new AccessToken(access_token, CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			addFriendShips.sendEmptyMessage(0);
		}
	}
	
	public void onclickBack(View target){
		super.onBackPressed();
	}
	
	/**
	 * Configures the shared Weibo instance with the CommonParam source, token and redirect URL,
	 * then opens authorization. AuthDialogListener receives the outcome.
	 */
	public void weiBoAuthorize(){
		    Weibo weibo = Weibo.getInstance();
		    weibo.setupConsumerConfig(CommonParam.weiboSource, CommonParam.weiboToken);
		    weibo.setRedirectUrl(CommonParam.weiboUrl);
			weibo.authorize(this, new AuthDialogListener());
	}
	
	/**
	 * Runs on the main thread with the CreditsDto posted by sendCredits. An award toast appears
	 * only when errorid is 1 and updatecredit is set. Otherwise the plain authorization-success
	 * toast is shown.
	 */
	Handler sendCreditsHandler = new Handler(){
		public void handleMessage(Message msg){
			CreditsDto dto = (CreditsDto)msg.obj;
			if(dto.getErrorid() == 1 && dto.isUpdatecredit()){
				String infoDesc = dto.getRulename()+"成功";
				// Each credit part is appended only when its value parses to non-zero. For
				// example, extcredits2 "5" and extcredits4 "0" give rulename + "成功  津币增加   +5".
				if(Integer.parseInt(dto.getExtcredits2())!=0){
					infoDesc += "  津币增加   +"+dto.getExtcredits2();
				}
				if(Integer.parseInt(dto.getExtcredits4())!=0){
					infoDesc += "  成长增加   +"+dto.getExtcredits4();
				}
				// The custom toast inflates credit_toast and writes the text into its TextViewInfo
				// view.
				LayoutInflater inflater = getLayoutInflater();  
	            View layout = inflater.inflate(R.layout.credit_toast, null);  
	            Toast toast = new Toast(getApplicationContext());  
	            toast.setView(layout);  
	            TextView tv = (TextView) layout.findViewById(R.id.TextViewInfo);  
	            tv.setText(infoDesc);  
	            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
	            toast.show();  
			}else{
				Toast.makeText(getApplicationContext(), "授权微博成功" ,Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Sends nothing when no uid is stored, so that case gets neither credits nor the success toast
	 * from this path.
	 */
	public void sendCredits(){
		 new AsyncTask<Void, Void, Void>(){
	        protected Void doInBackground(Void... params){
	        	if(dbservice.getConfigItem("uid")!= null){
					Map dataMap = new HashMap();
					dataMap.put("action", "authweibo");
					dataMap.put("uid",dbservice.getConfigItem("uid"));
					// The request carries the action authweibo, the stored uid and the MAC address
					// returned by MACUtil.
					dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));
					CreditsDto dto = ForumService.getInstance().sendCredits(dataMap);
					Message msg = new Message();
					msg.obj = dto;
					// doInBackground runs off the main thread, so the result is posted to
					// sendCreditsHandler, which builds the toast on the main thread.
					sendCreditsHandler.sendMessage(msg);
	        	}
	        	return null;
	        }

	        protected void onPostExecute(Void result){
	        	
	        }
		}.execute(new Void[]{ null });  
	}
	
	/**
	 * Receives the result of weiBoAuthorize. Only onComplete stores anything; errors show a toast
	 * and cancel does nothing.
	 */
	class AuthDialogListener implements WeiboDialogListener{
		@Override
		public void onComplete(Bundle values) {
			// Starts before the new token is saved, because the credits request uses only the
			// stored uid.
			sendCredits();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Persisting the pair lets later taps of onclickAddWeiBo skip authorization.
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);
			AccessToken accessToken = new AccessToken(token, CommonParam.weiboToken);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			try{
				// Queues the follow request to run after 1500 ms without blocking the calling thread.
				addFriendShips.sendEmptyMessageDelayed(0, 1500);
			}catch(Exception e){
				//do nothing
			}
		}
        @Override  
        public void onError(DialogError e) {  
        	Toast.makeText(getApplicationContext(), "无法连接微博授权，请检查服务器", Toast.LENGTH_LONG).show();      
        }
        @Override  
        public void onCancel() {  
        }  
        @Override  
        public void onWeiboException(WeiboException e) { 
        	Toast.makeText(getApplicationContext(), "微博授权出现异常，请稍后再试", Toast.LENGTH_LONG).show();
        }  
    }
	
	
	/**
	 * The dialog is cancelable, so the back key can close it.
	 */
	private void initPopupWindow()           
	{ 
		mProgressDialog = new Dialog(this,R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
	
}
