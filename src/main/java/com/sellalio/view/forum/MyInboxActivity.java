package com.sellalio.view.forum;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.NewNoticeDto;
import com.sellalio.view.R;

public class MyInboxActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener{
	private static RadioButton rbPrompt;
	private static RadioButton rbPm;
	private static RadioButton rbNotice;
	private static ImageView ivMarkPrompt;
	private static ImageView ivMarkPm;
	private static ImageView ivMarkNotice;
	private TextView tvTitle;
	private Fragment fragmentPrompt;
	private Fragment fragmentPm;
	private Fragment fragmentNotice;
	private FragmentManager mFragmentManager;
	public static InboxHandler mHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_NoTitleBar); 
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();  //得到fragment管理器   
        setContentView(R.layout.my_inbox_activity);
        
        mHandler = new InboxHandler();
        MobclickAgent.onError(this);
        findView();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.title).findViewById(R.id.tvItemTitle);
		tvTitle.setVisibility(View.GONE);
		rbPrompt = (RadioButton) findViewById(R.id.radioButton_prompt);
		rbPm = (RadioButton) findViewById(R.id.radioButton_pm);
		rbNotice = (RadioButton) findViewById(R.id.radioButton_notice);
		rbPrompt.setOnCheckedChangeListener(this);
		rbPm.setOnCheckedChangeListener(this);
		rbNotice.setOnCheckedChangeListener(this);
		ivMarkNotice = (ImageView) findViewById(R.id.imageView_markNotice);
		ivMarkPm = (ImageView) findViewById(R.id.imageView_markPm);
		ivMarkPrompt = (ImageView) findViewById(R.id.imageView_markPrompt);
		if (MyInfoActivity.mNewNotice != null ) {
			if (MyInfoActivity.mNewNotice.getNewPm() > 0) {
				rbPm.setChecked(true);
			} else if (MyInfoActivity.mNewNotice.getNewPrompt() > 0) {
				rbPrompt.setChecked(true);
			} else if (MyInfoActivity.mNewNotice.getNewNotice() > 0) {
				rbNotice.setChecked(true);
			} else {
				rbPrompt.setChecked(true);
			}
		} else {
			rbPrompt.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		showNewMessageMark();
	}
	
	public static void showNewMessageMark() {
		if (MyInfoActivity.mNewNotice != null ) {
			if (MyInfoActivity.mNewNotice.getNewPrompt() > 0 && !rbPrompt.isChecked()) {
				ivMarkPrompt.setVisibility(View.VISIBLE);
			} else {
				ivMarkPrompt.setVisibility(View.GONE);
			}
			if (MyInfoActivity.mNewNotice.getNewPm() > 0) {
				ivMarkPm.setVisibility(View.VISIBLE);
			} else {
				ivMarkPm.setVisibility(View.GONE);
			}
			if (MyInfoActivity.mNewNotice.getNewNotice() > 0 && !rbNotice.isChecked()) {
				ivMarkNotice.setVisibility(View.VISIBLE);
			} else {
				ivMarkNotice.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		System.out.println(isChecked);
		FragmentTransaction ft = mFragmentManager.beginTransaction();  //得到fragment的支持类FragmentTransaction
		Fragment currentFragment = null;
		switch (buttonView.getId()) {
		case R.id.radioButton_pm:
			if (fragmentPm == null) {
				fragmentPm = new PmFragment();
				ft.add(android.R.id.tabcontent, fragmentPm);
			}
			currentFragment = fragmentPm;
			break;
		case R.id.radioButton_prompt:
			if (fragmentPrompt == null) {
				fragmentPrompt = new PromptFragment();
				ft.add(android.R.id.tabcontent, fragmentPrompt);
			}
			currentFragment = fragmentPrompt;
			break;
		case R.id.radioButton_notice:
			if (fragmentNotice == null) {
				fragmentNotice = new NoticeFragment();
				ft.add(android.R.id.tabcontent, fragmentNotice);
			}
			currentFragment = fragmentNotice;
			break;
		}
		if (currentFragment != null) {
			if (isChecked) {
				ft.show(currentFragment).commitAllowingStateLoss();
			} else {
				ft.hide(currentFragment).commitAllowingStateLoss();
				MyInboxActivity.showNewMessageMark();
			}
		}
	}
	
	public void onclickBack(View view) {
		mHandler = null;
		finish();
	}
	
	@Override
	public void onBackPressed() {
		this.mHandler = null;
		super.onBackPressed();
	}
	
	@SuppressLint("HandlerLeak")
	static class InboxHandler extends Handler {
		public static final int HANDLE_GET_NEWNOTICE = 0;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_GET_NEWNOTICE:
				MyInfoActivity.mNewNotice = (NewNoticeDto) msg.obj;
				if (MyInfoActivity.mNewNotice != null ) {
					MyInboxActivity.showNewMessageMark();
				}
				break;
			}
		}
	}
}
