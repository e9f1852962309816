/*
 * Edits the user's signature. The text arrives as the "sign" extra, and a live counter shows how
 * many of 50 characters remain after trimming, with a mark that switches between valid and
 * over-limit. Submit trims the text and, if it fits, returns it as "sign" with RESULT_OK; back
 * finishes without a result.
 */
package com.sellalio.view.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.view.R;

/**
 * 编辑签名
 *
 */
public class EditUserSignActivity extends Activity {
	
	private Intent mIntent;
	private Button btnSubmit;
	private TextView tvSpace, tvTitle;
	private EditText etSign;
	private ImageView ivCheck;
	private String sign; // 签名
	/**
	 * Records which mark is currently shown, so the image is swapped only when the limit is
	 * crossed rather than on every keystroke.
	 */
	private boolean isOverflow; // 输入的字符是否超过50个
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		mIntent = getIntent();
		sign = mIntent.getStringExtra("sign");
		isOverflow = false;
		setContentView(R.layout.edit_user_sign_activity);
		findView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void findView() {
		View title = findViewById(R.id.include_title);
		tvTitle = (TextView) title.findViewById(R.id.tvItemTitle);
		tvTitle.setText("编辑简介");
		btnSubmit = (Button) title.findViewById(R.id.submit);
		btnSubmit.setVisibility(View.VISIBLE);
		
		tvSpace = (TextView) findViewById(R.id.textView_space);
		etSign = (EditText) findViewById(R.id.editText_sign);
		ivCheck = (ImageView) findViewById(R.id.imageView_check);
		etSign.addTextChangedListener(new TextWatcher() {
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
	        public void afterTextChanged(Editable s) {
				// Counts trimmed characters, so leading and trailing spaces are free; 53
				// characters shows -3 and switches to the false mark.
				int space = 50 - s.toString().trim().length();
				tvSpace.setText(String.valueOf(space));
				if (space < 0 && !isOverflow) {
					ivCheck.setImageResource(R.drawable.edit_sign_mark_false);
					isOverflow = true;
				} else if (space >= 0 && isOverflow) {
					ivCheck.setImageResource(R.drawable.edit_sign_mark_true);
					isOverflow = false;
				}
			}
		});
		// Set after the watcher is attached, so the counter and mark reflect the initial text
		// immediately.
		etSign.setText(sign);
		etSign.requestFocus();
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	/**
	 * 提交
	 */
	private void submit() {
		// Uses the same trimmed-length rule as the counter, so a negative count matches a
		// rejection here.
		sign = etSign.getText().toString().trim();
		if (sign.length() > 50) {
			Toast.makeText(this, "输入的信息不能超过50字", Toast.LENGTH_SHORT).show();
		} else {
			// The result reuses the launching intent with sign replaced; EditMyInfoActivity reads
			// it under SET_SIGN.
			setResult(RESULT_OK, mIntent.putExtra("sign", sign));
			finish();
		}
	}
	
	public void onclickBack(View view) {
		finish();
	}
}
