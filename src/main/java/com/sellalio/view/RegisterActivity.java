/*
 * Reads user name, e-mail and password and, once both password fields match, sends them to
 * UserService.userRegister on a new thread. A reply code of "1" stores username, uid and email
 * through DBService.addConfigItem. Either way the worker posts a message to uiHandler, which shows
 * its text as a toast and closes the screen only for what == 1. The Umeng agent is told of error
 * reporting, resume and pause.
 */
package com.sellalio.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.UserResgiterDto;
import com.sellalio.service.DBService;
import com.sellalio.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a forum account. On success the new user is logged in, as LoginActivity stores it, and
 * the screen closes with RESULT_OK so that the login screen closes too.
 */
public class RegisterActivity extends Activity {
	private DBService dbservice;
	private EditText editTextUserName;
	private EditText editTextEmail;
	private EditText editTextPwd;
	private EditText editTextConfirmPwd;

	/**
	 * Runs on the main thread, where toasts and finish belong; what 1 means success and 2 failure,
	 * and obj carries the text to show.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(RegisterActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
			if (msg.what == 1) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.register);
		dbservice = new DBService(this);
		((TextView) findViewById(R.id.include_title).findViewById(R.id.tvItemTitle)).setText("注册");
		editTextUserName = (EditText) findViewById(R.id.editText_userName);
		editTextEmail = (EditText) findViewById(R.id.editText_email);
		editTextPwd = (EditText) findViewById(R.id.editText_pwd);
		editTextConfirmPwd = (EditText) findViewById(R.id.editText_confirmPwd);
		findViewById(R.id.submitbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		final String userName = editTextUserName.getText().toString();
		final String password = editTextPwd.getText().toString();
		// Mismatched passwords stop here with a toast, before any network call.
		if (!password.equals(editTextConfirmPwd.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		final Map dataMap = new HashMap();
		dataMap.put("username", userName);
		dataMap.put("password", password);
		dataMap.put("email", editTextEmail.getText().toString());
		// The network call runs off the main thread; the field values were read above into finals
		// so the thread never touches the views.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				UserResgiterDto register = UserService.getInstance().userRegister(dataMap);
				// Success needs a non-null reply whose code is the string "1"; a null reply gets
				// the generic failure text.
				if (register != null && "1".equals(register.getCode())) {
					// The user name comes from the form, while uid and email are taken from the
					// server's reply.
					dbservice.addConfigItem("username", userName);
					dbservice.addConfigItem("uid", register.getUid());
					dbservice.addConfigItem("email", register.getEmail());
					msg.what = 1;
					msg.obj = "注册成功";
				} else {
					msg.what = 2;
					msg.obj = register != null ? register.getDescription() : "注册失败";
				}
				uiHandler.sendMessage(msg);
			}
		}).start();
	}

	public void onclickBack(View target) {
		finish();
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
}
