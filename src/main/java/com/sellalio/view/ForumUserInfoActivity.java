/*
 * Shows one forum user's profile, built from a CreditsDto passed in the launching Intent's extras.
 * onCreate creates a progress dialog first, then fills the text views, sets the progress bar to
 * the credit count against its limit, and starts downloading the group icon into lv. showthreads
 * and showrethreads only show that dialog. It is dismissed again in onResume or by showMsg, which
 * also posts a short toast. setBitmap is a separate path that loads a picture into a given
 * ImageView, using a cached copy when one exists.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CreditsDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.imageviewloader.ImageDownloadLocation;
import com.sellalio.service.DBService;

public class ForumUserInfoActivity extends Activity implements IBaseActivity {
	private TextView tweet_profile_name, titleView, usergrop, extcredits2, extcredits4, fatie, huitie;
	private ImageView lv;
	private String _publicName, userid;
	private CreditsDto dto;
	private DBService dbservice = null;
	private ProgressBar process;
	/**
	 * Created once in onCreate by initPopupWindow; each use checks for null and for whether it is
	 * showing, so repeated show or dismiss calls do nothing.
	 */
	private Dialog mProgressDialog;
	private ImageDownloadLocation imageDownloader;
	private ImageView tweet_profile_preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		imageDownloader = new ImageDownloadLocation(this);
		dbservice = new DBService(this);
		// Runs before the extras are read, so the dialog exists even when the profile fields
		// cannot be filled.
		initPopupWindow();
		// The launching Intent must carry extras, because these two reads sit outside the try
		// below.
		dto = (CreditsDto) getIntent().getExtras().get("credits");
		userid = getIntent().getExtras().getString("uid");
		tweet_profile_name = (TextView) findViewById(R.id.tweet_profile_name);
		tweet_profile_preview = (ImageView) findViewById(R.id.tweet_profile_preview);
		titleView = (TextView) findViewById(R.id.tvItemTitle);
		usergrop = (TextView) findViewById(R.id.usergrop);
		extcredits4 = (TextView) findViewById(R.id.extcredits4);
		extcredits2 = (TextView) findViewById(R.id.extcredits2);
		fatie = (TextView) findViewById(R.id.fatie);
		huitie = (TextView) findViewById(R.id.huitie);
		lv = (ImageView) findViewById(R.id.lv);
		process = (ProgressBar) findViewById(R.id.progressBar);
		_publicName = "个人信息";
		if (null != _publicName)
			titleView.setText(_publicName);
		// A null dto or a count that does not parse as an int ends this block at the failing line.
		// Views after that line keep their layout defaults, and a short message is shown instead.
		try {

			tweet_profile_name.setText(dto.getRulename());
			usergrop.setText(dto.getGroupname());
			extcredits4.setText(dto.getExtcredits2());
			// Shows the credits over their limit, for example "30" and "100" give "30/100".
			extcredits2.setText(dto.getExtcredits4() + "/" + dto.getExtcreditlimit());
			fatie.setText(dto.getThreads());
			huitie.setText(dto.getReplies());
			// The max is set before the progress, so the value is measured against the new limit.
			// With "100" and "30", the bar ends up 30 of 100 full.
			process.setMax(Integer.parseInt(dto.getExtcreditlimit()));
			process.setProgress(Integer.parseInt(dto.getExtcredits4()));
			ImageView img = (ImageView) findViewById(R.id.tweet_profile_preview);

			// The group icon goes into lv, not into the profile preview image.
			imageDownloader.download(dto.getGroupicon(), lv);

		} catch (Exception e) {
			showMsg("获取个人信息失败");
		}

	}

	@Override
	protected void onResume() {
		// Clears a dialog left open by showthreads or showrethreads when the user comes back to
		// this screen.
		if (null != mProgressDialog && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		super.onResume();
	}

	public void onclickBack(View v) {
		super.onBackPressed();
	}

	/**
	 * 显示发表的主题
	 * 
	 * @param v
	 */
	public void showthreads(View v) {
		// Shows the shared progress dialog unless it is already visible.
		if (null != mProgressDialog && !mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	/**
	 * 显示回复的主题
	 * 
	 * @param v
	 */
	public void showrethreads(View v) {
		// Same as showthreads: shows the dialog only when it is not already visible.
		if (null != mProgressDialog && !mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	/**
	 * 根据图片URL给ImageView设置图片
	 * 
	 * @param url
	 * @param userthum_img
	 * @return void
	 */
	private void setBitmap(final String url, final ImageView userthum_img) {
		// loadDrawable hands back a cached drawable at once, or null. In the null case the picture
		// arrives later through the callback.
		final AsyncImageLoader loder = new AsyncImageLoader();
		Drawable cachedImage = loder.loadDrawable(url, userthum_img, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				if (imageView != null) {
					BitmapDrawable drawable = ImageUtil.toRoundCorner((BitmapDrawable) imageDrawable, 8);
					imageView.setImageDrawable(imageDrawable);
				}
			}
		}, this, "0");

		// Null means there is no cached copy, and the callback sets the image once loading ends.
		if (cachedImage == null)
			;
		else {
			// A cached hit gets corners of radius 8 before it is shown.
			BitmapDrawable drawable = ImageUtil.toRoundCorner((BitmapDrawable) cachedImage, 8);
			userthum_img.setImageDrawable(drawable);
		}
	}

	/**
	 * Required by IBaseActivity; this activity does its setup in onCreate.
	 */
	@Override
	public void init() {

	}

	@Override
	public void refresh(Object... param) {

	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopupWindow() {
		// The dialog uses the progress layout and can be closed with the back key.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * 显示提示消息
	 * 
	 * @param txt
	 */
	private void showMsg(final String txt) {
		// Posted to the UI thread, so any thread may call it. Closing the dialog first keeps the
		// toast from being hidden behind it.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(ForumUserInfoActivity.this, txt, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
