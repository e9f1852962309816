/*
 * Signs the user in by one of three routes: a typed name and password, a QQ authorization, or a
 * Weibo authorization. It then saves the returned profile fields through DBService and closes or
 * redirects. Each route does its network call off the main thread, writes the same set of config
 * keys, and posts a Message to uiHandler. There, what 1 shows a welcome toast and what 2 shows an
 * error text, and both close the shared progress dialog. forwardData picks where to go after
 * success from the intent's "type" extra. onCreate must build the progress dialog and DBService
 * before any listener fires, because every login route uses both.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.sellalio.dto.CommonParam;
import com.sellalio.dto.UserLoginDto;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Hides Activity.RESULT_OK (which is -1) inside this class, so an unqualified RESULT_OK here
	 * means 2. Code that needs the platform value writes Activity.RESULT_OK explicitly, as
	 * forwardData and onActivityResult do.
	 */
	public static final int RESULT_OK = 2;
	/**
	 * Request code for the registration screen. onActivityResult matches it to go on to
	 * forwardData after a successful registration.
	 */
	protected static final int REQ_REGISTER = 5566;
	private EditText editTextNameOrEmail;
	private EditText editTextPwd;
	private Button btnRegister, btnSubmit;
	private View titleView;
	private DBService dbservice = null;
	private Dialog mProgressDialog;
	/**
	 * Set from the QQ authorization response just before the background task reads it, so the task
	 * uses the token of the latest completed authorization.
	 */
	public String mAccessToken;
	private TextView tvItemTitle;
    private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private ImageView titleIcon, pwd, userName;
	/**
	 * Static, so one QQ SDK instance is shared by every instance of this screen. qqlogin creates
	 * it on first use, and onActivityResult consults it first.
	 */
	private static Tencent mTencent;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and toasts even though the login work posts from other threads. A what
	 * of 1 carries the user name for the welcome toast, 2 carries a text shown as is, and any
	 * other value goes to the base class.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast toast = Toast.makeText(LoginActivity.this, msg.obj + "登陆成功,欢迎回来", Toast.LENGTH_SHORT);
				toast.show();
			} else if (msg.what == 2) {
				Toast toast = Toast.makeText(LoginActivity.this, msg.obj + "", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				super.handleMessage(msg);
			}
			// Runs for every message, so each success or failure posted by a login route also
			// closes the progress dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.login);
		// Builds mProgressDialog first, so the submit button and the authorization callbacks
		// always find a dialog to show.
		initPopupWindow();
		dbservice = new DBService(this);
		userName = (ImageView) findViewById(R.id.userName_faceIcon);
		pwd = (ImageView) findViewById(R.id.pwd_faceIcon);
		editTextNameOrEmail = (EditText) findViewById(R.id.editText_nameOrEmail);
		editTextPwd = (EditText) findViewById(R.id.editText_pwd);
		btnRegister = (Button) findViewById(R.id.login_regbutton);
		titleView = findViewById(R.id.include_title);
		btnSubmit = (Button) findViewById(R.id.login_loginbutton);
		titleIcon = (ImageView) titleView.findViewById(R.id.imageView_icon);
		titleIcon.setVisibility(View.GONE);
		tvItemTitle = (TextView) titleView.findViewById(R.id.tvItemTitle);
		tvItemTitle.setText("登录");
		MobclickAgent.onEvent(LoginActivity.this, "33login");
		// Wires the listeners only after every view field is looked up, since the listeners read
		// those fields.
		addListener();
	}

	public void addListener() {
		// Swaps the icon beside each input to show which one has focus.
		editTextNameOrEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					userName.setImageResource(R.drawable.reg_user);
				else
					userName.setImageResource(R.drawable.reg_user_default);

			}
		});

		editTextPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					pwd.setImageResource(R.drawable.reg_pass);
				else
					pwd.setImageResource(R.drawable.reg_pass_default);

			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, REQ_REGISTER);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the text on the main thread into a map that the worker thread uses, so the
				// request carries the values as they were at the click.
				final Map dataMap = new HashMap();
				dataMap.put("username", editTextNameOrEmail.getText().toString());
				dataMap.put("password", editTextPwd.getText().toString());
				// Shown before the thread starts; uiHandler dismisses it when the result message
				// arrives.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				new Thread(new Runnable() {
					// One Message per click, sent at most once, on either the success or the
					// failure branch.
					Message msg = new Message();

					public void run() {
						UserLoginDto login = UserService.getInstance().userLogin(dataMap);
						// Code "1" is the only value treated as success. A null result or any
						// other code takes the failure branch, which shows the server's
						// description when there is a result and a fixed failure text otherwise.
						if (login != null && login.getCode().equals("1")) {
							MobclickAgent.onEvent(LoginActivity.this, "33loginsucess");
							// The typed name, not a value from the response, is saved as
							// "username". forwardData later checks this key to decide whether to
							// act.
							dbservice.addConfigItem("username", editTextNameOrEmail.getText().toString());
							dbservice.addConfigItem("uid", login.getUid());
							dbservice.addConfigItem("email", login.getEmail());
							dbservice.addConfigItem("extcreditlimit", login.getExtcreditlimit());
							dbservice.addConfigItem("extcredits2", login.getExtcredits2());
							dbservice.addConfigItem("extcredits4", login.getExtcredits4());
							dbservice.addConfigItem("groupname", login.getGroupname());
							dbservice.addConfigItem("groupicon", login.getGroupicon());
							dbservice.addConfigItem("sign", login.getSign());
							dbservice.addConfigItem("avatar", login.getAvatar());
							msg.what = 1;
							msg.obj = editTextNameOrEmail.getText().toString();
							// The toast message is queued before forwardData runs, so it still
							// reaches the handler while the activity may be finishing.
							uiHandler.sendMessage(msg);
							forwardData();
						} else {
							MobclickAgent.onEvent(LoginActivity.this, "33loginfaild");
							msg.what = 2;
							if (login != null) {
								msg.obj = login.getDescription();
							} else {
								msg.obj = "登录失败";
							}
							uiHandler.sendMessage(msg);
						}
					}
				}).start();

			}
		});
		// Registers the broadcast receiver once per onCreate; onDestroy unregisters the same
		// instance.
		registerIntentReceivers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is set only in registerIntentReceivers, so this check skips unregistering when
		// registration never ran.
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}

	@Override
	public void onBackPressed() {
		// A "type" extra of UserCenterActivity returns to the main tabs on tab "4", and
		// WalletListActivity returns on tab "2". Any other value, or none, keeps the default back
		// behaviour.
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals("UserCenterActivity")) {
			Intent it = new Intent(this, MainTabActivity.class);
			it.putExtra("selectTab", "4");
			startActivity(it);
			finish();
		} else if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals("WalletListActivity")) {
			Intent it = new Intent(this, MainTabActivity.class);
			it.putExtra("selectTab", "2");
			startActivity(it);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Any valid QQ session is logged out first, so each tap starts a fresh authorization whose
	 * result reaches BaseUiListener.
	 */
	public void qqlogin(View target) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(CommonParam.qqmAppid,getApplicationContext());
		}
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}
		IUiListener listener = new BaseUiListener();
		mTencent.login(this, "all", listener);
	}

	public void sinalogin(View target) {
		weiBoAuthorize();
	}
	public void onclickBack(View target) {
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals("UserCenterActivity")) {
			Intent it = new Intent(this, MainTabActivity.class);
			it.putExtra("selectTab", "4");
			startActivity(it);
			finish();
		} else if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals("WalletListActivity")) {
			Intent it = new Intent(this, MainTabActivity.class);
			it.putExtra("selectTab", "2");
			startActivity(it);
			finish();
		}else{
			// When this screen is the root of its task there is nothing beneath it to go back to,
			// so the main tabs are opened on tab "4" instead.
			if (!super.isTaskRoot()) {
				super.onBackPressed();
			} else {
				Intent it = new Intent(this, MainTabActivity.class);
				it.putExtra("selectTab", "4");
				startActivity(it);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QQ SDK sees every result first; when it reports the result as its own, the rest is
		// skipped.
		if (mTencent != null)
			if (mTencent.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		// Here RESULT_OK is this class's 2, so this branch fires only for request code 0 when the
		// started screen returned 2, and it passes the same 2 on.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
		// This switch uses the platform Activity.RESULT_OK (-1). For example, registration
		// returning -1 under request 5566 goes on to forwardData as a successful login.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQ_REGISTER:
				forwardData();
				break;
			}
		}
	}

	private static final String CALLBACK = "auth://tauth.qq.com/";

	private void initPopupWindow() {
		mProgressDialog = new Dialog(LoginActivity.this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Cancelable, so the user can dismiss the spinner with back while a login call is still
		// running.
		mProgressDialog.setCancelable(true);
	}

	public String mOpenId;

	/**
	 * With no "type" extra it finishes with the platform RESULT_OK (-1). With a type, it acts only
	 * if a non-empty "username" is stored. WalletListActivity then opens the main tabs on tab "2",
	 * and any other type finishes with this class's RESULT_OK (2). If the stored name is missing
	 * or empty, the screen stays open.
	 */
	public void forwardData() {
		if (getIntent().getStringExtra("type") == null) {
			setResult(Activity.RESULT_OK);
			this.finish();
		} else {
			if (dbservice.getConfigItem("username") != null && !dbservice.getConfigItem("username").equals("")) {
				if (getIntent().getStringExtra("type").equals("ContentGalleryActivity")) {
					setResult(RESULT_OK);
					this.finish();
				} else if (getIntent().getStringExtra("type").equals("WalletListActivity")) {
					Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
					intent.putExtra("selectTab", "2");
					startActivity(intent);
					finish();
				} else {
					setResult(RESULT_OK);
					this.finish();
				}
			}
		}
	}

	/**
	 * Receives the QQ authorization result. Only onComplete leads to a login; errors and
	 * cancellation just print.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
			System.out.println("onComplete");
		}

		/**
		 * A response without "access_token" makes getString throw. The exception is printed and
		 * token stays null, so no login request is made.
		 */
		protected void doComplete(JSONObject values) {
			String token = null;
			try {
				token = values.getString("access_token");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (token != null) {
				mAccessToken = token;
				// Exchanges the QQ token for forum account data in the background. On success it
				// saves the profile keys and calls forwardData. An empty or null map, or any
				// exception, posts a what 2 failure message.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Map returnMap = ForumService.getInstance().qqUserLogin(mAccessToken);
							Message msg = new Message();
							if (returnMap != null && returnMap.size() > 0) {
								dbservice.addConfigItem("username", (String) returnMap.get("username"));
								dbservice.addConfigItem("password", (String) returnMap.get("username"));
								dbservice.addConfigItem("uid", (String) returnMap.get("uid"));
								dbservice.addConfigItem("email", (String) returnMap.get("email"));
								dbservice.addConfigItem("extcreditlimit", (String) returnMap.get("extcreditlimit"));
								dbservice.addConfigItem("extcredits2", (String) returnMap.get("extcredits2"));
								dbservice.addConfigItem("extcredits4", (String) returnMap.get("extcredits4"));
								dbservice.addConfigItem("groupname", (String) returnMap.get("groupname"));
								dbservice.addConfigItem("groupicon", (String) returnMap.get("groupicon"));
								dbservice.addConfigItem("sign", (String) returnMap.get("sign"));
								dbservice.addConfigItem("avatar", (String) returnMap.get("avatar"));
								msg.what = 1;
								msg.obj = (String) returnMap.get("username");
								uiHandler.sendMessage(msg);
								forwardData();
							} else {
								msg.what = 2;
								msg.obj = "登录失败";
								uiHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							uiHandler.sendMessage(uiHandler.obtainMessage(2, "登录失败"));
						}
						return null;
					}

					// onPostExecute runs on the main thread after every outcome, so the dialog
					// closes even when no message was sent.
					@Override
					protected void onPostExecute(Void result) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}

				}.execute((Void) null);

			}
		}

		@Override
		public void onError(UiError e) {
			System.out.println("uierror");
		}

		@Override
		public void onCancel() {
			System.out.println("cancel");
		}

	}

	private AuthReceiver receiver;

	/**
	 * The receiver is kept in a field so onDestroy can unregister the same instance.
	 */
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle values = intent.getExtras();
			String raw = values.getString("raw");
			// the token is never read from the broadcast, so the login below does not run
			boolean loginSuccess = false;
			String token = null;
			// Shows the progress dialog on every broadcast received; only the async task's
			// onPostExecute closes it here.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			if (loginSuccess) {
				mAccessToken = token;
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Map returnMap = ForumService.getInstance().qqUserLogin(mAccessToken);
							Message msg = new Message();
							if (returnMap != null && returnMap.size() > 0) {
								dbservice.addConfigItem("username", (String) returnMap.get("username"));
								dbservice.addConfigItem("password", (String) returnMap.get("username"));
								dbservice.addConfigItem("uid", (String) returnMap.get("uid"));
								dbservice.addConfigItem("email", (String) returnMap.get("email"));
								dbservice.addConfigItem("extcreditlimit", (String) returnMap.get("extcreditlimit"));
								dbservice.addConfigItem("extcredits2", (String) returnMap.get("extcreditlimit"));
								dbservice.addConfigItem("extcredits4", (String) returnMap.get("extcredits4"));
								dbservice.addConfigItem("groupname", (String) returnMap.get("username"));
								dbservice.addConfigItem("groupicon", (String) returnMap.get("groupicon"));
								dbservice.addConfigItem("sign", (String) returnMap.get("sign"));
								dbservice.addConfigItem("avatar", (String) returnMap.get("avatar"));
								msg.what = 1;
								msg.obj = (String) returnMap.get("username");
								uiHandler.sendMessage(msg);
								forwardData();
							} else {
								msg.what = 2;
								msg.obj = "登录失败";
								uiHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}

				}.execute((Void) null);
			}
		}
	}

	/**
	 * Weibo is a shared singleton, and its consumer settings and redirect URL are set on each
	 * call. authorize then opens the dialog whose result goes to AuthDialogListener.
	 */
	public void weiBoAuthorize() {
		// 新浪微博Oauth认证
		Weibo weibo =Weibo.getInstance();
		weibo.setupConsumerConfig(CommonParam.weiboSource, CommonParam.weiboToken);
		// 回调地址
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(LoginActivity.this, new AuthDialogListener());

	}

	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// The progress dialog is shown here, on the main thread, and closed by onPostExecute
			// after the server exchange finishes.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Exchanges the Weibo token for forum account data. A non-empty map counts
						// as success. An empty or null map, or any exception, posts a what 2
						// failure toast.
						Map returnMap = ForumService.getInstance().sinaUserLogin(token);
						Message msg = new Message();
						if (returnMap != null && returnMap.size() > 0) {
							dbservice.addConfigItem("username", (String) returnMap.get("username"));
							dbservice.addConfigItem("password", (String) returnMap.get("username"));
							dbservice.addConfigItem("uid", (String) returnMap.get("uid"));
							dbservice.addConfigItem("email", (String) returnMap.get("email"));
							dbservice.addConfigItem("extcreditlimit", (String) returnMap.get("extcreditlimit"));
							dbservice.addConfigItem("extcredits2", (String) returnMap.get("extcredits2"));
							dbservice.addConfigItem("extcredits4", (String) returnMap.get("extcredits4"));
							dbservice.addConfigItem("groupname", (String) returnMap.get("groupname"));
							dbservice.addConfigItem("groupicon", (String) returnMap.get("groupicon"));
							dbservice.addConfigItem("sign", (String) returnMap.get("sign"));
							dbservice.addConfigItem("avatar", (String) returnMap.get("avatar"));
							msg.what = 1;
							msg.obj = (String) returnMap.get("username");
							uiHandler.sendMessage(msg);
							forwardData();
						} else {
							msg.what = 2;
							msg.obj = "登录失败";
							uiHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						uiHandler.sendMessage(uiHandler.obtainMessage(2, "登录失败"));
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

			}.execute((Void) null);
		}

		@Override
		public void onError(DialogError e) {
			// Authorization errors only show a long toast and leave the progress dialog untouched.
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

}
