/*
 * Full-screen pager of pictures whose URLs come from the Intent extra "imgSrc", opening at the
 * index given by "id". init builds one page view per URL. Each selected page starts
 * getOriginalPic, which downloads on a background thread and posts the bitmap to mHandler with
 * what 1 and the page index in arg1. The handler keeps that bitmap in current_bmp and shows it on
 * that page. Save writes current_bmp to a file on another thread and reports back with what 2;
 * share compresses it to PNG for one of two targets. Static fields outlive each instance, so the
 * back paths reset isInit.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.sellalio.imageviewloader.ImageDownloader;
import com.sellalio.util.DataFormatUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 图片浏览
 */
public class ImageViewShow extends Activity implements View.OnClickListener {

	/**
	 * Set in init from the default display; being static, each new instance overwrites them.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private FrameLayout title_title_framelayout;
	private TextView title_tv;
	private Button back;
	private Button save;
	private Button send;
	/**
	 * Page i shows urls[i]; length holds urls.length, and one page view exists per entry.
	 */
	private String[] urls;
	private String title;
	/**
	 * Static, and replaced by each initPopupWindow call. The empty message at 370 shows it, and
	 * the first delivered picture dismisses it.
	 */
	public static ProgressDialog initDialog;
	private ImageViewTouch viewPager_view;
	private CustomViewPager viewPager;
	private List<View> imageViews;
	private TextView currentPage;
	public ImageDownloader imagedownloader;
	private LayoutInflater mInflater;
	private Dialog mProgressDialog;
	/**
	 * The last bitmap the handler received; save and share both read it, so they act on the most
	 * recently loaded page.
	 */
	public static Bitmap current_bmp;
	private String message;
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Fixed when the class loads, under the external storage directory.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download/";
	private String fileName;
	private int length;
	/**
	 * Starting page index from the "id" extra, 0 when it is absent; it must be below urls.length
	 * because urls[id] is read at 372.
	 */
	private int id;
	/**
	 * True until the first picture arrives, when the handler jumps the pager to id once. The back
	 * handlers set it to true again because the field outlives the activity.
	 */
	public static boolean isInit = true;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.imageshow);

		// When init finishes the activity early, save and send are still null, so the listeners
		// are attached only when urls exist.
		init();
		if (urls != null)
			setOnClick();

	}

	public void onResume() {
		super.onResume();
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// After this the page list is empty, so late download messages are dropped by the handler
		// and destroyItem removes nothing.
		initDialog.cancel();
		imageViews.clear();
	}

	/**
	 * 初始化
	 */
	private void init() {

		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// 接收数据
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		id = intent.getIntExtra("id", 0);

		// 获得图片url 和标题
		urls = bundle.getStringArray("imgSrc");
		title = bundle.getString("title");

		// With no URLs the activity closes, and none of the views below are looked up.
		if (urls == null) {
			finish();
			return;
		}

		if (title == null) {
			title = "掌上临沂";
		}
		length = urls.length;

		mInflater = LayoutInflater.from(this);
		viewPager = (CustomViewPager) findViewById(R.id.viewPaper);
		title_title_framelayout = (FrameLayout) findViewById(R.id.title_title_framelayout);
		back = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.imageshow_save);
		send = (Button) findViewById(R.id.imageshow_send);
		currentPage = (TextView) findViewById(R.id.imageshow_currentpage);
		imageViews = new ArrayList<View>();
		imagedownloader = new ImageDownloader(this);
		this.initPopupWindow();
		initViewPager();
	}

	private void setOnClick() {
		save.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	private void initViewPager() {

		// Clearing first means a repeated call does not append a second set of pages.
		imageViews.clear();
		for (int i = 0; i < length; i++) {

			// Inflated without a parent; the adapter attaches each view when its page is created.
			View view = mInflater.inflate(R.layout.imagviewshow_pic, null);
			imageViews.add(view);
		}

		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(imageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Every selection downloads again, and no cache is consulted here, so returning to a
			// page fetches it once more.
			public void onPageSelected(int position) {
				if (null != mProgressDialog && !mProgressDialog.isShowing())
					mProgressDialog.show();
				getOriginalPic(urls[position], position, mHandler, 1, ImageViewShow.this);

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// An empty Message has what 0, which reaches the default case and shows initDialog with
		// the progress layout.
		mHandler.sendMessage(new Message());

		// Loads the starting picture. For example, id 2 with 5 URLs downloads urls[2], then the
		// handler moves the pager to page 2 and shows "3/5".
		getOriginalPic(urls[id], id, mHandler, 1, ImageViewShow.this);
	}

	public void onClick(View v) {
		if (save == v) {
			// Writing happens only when external storage is mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				save();
			} else {
				Toast.makeText(ImageViewShow.this, "SD卡不存在,或者不允许写操作", Toast.LENGTH_SHORT).show();
			}
		} else if (send == v) {

			send();
		}
	}

	private void save() {
		// The toast shows through a handler while the file is written off the UI thread.
		showNodataInfoHandler.sendEmptyMessage(0);
		new Thread(saveFileRunnable).start();
	}

	private void send() {
		// Item 0 opens WeiBoMessagePostActivity with the PNG bytes in "pic"; item 1 passes them to
		// UMSnsService.shareToTenc along with the title.
		final CharSequence[] items = { "新浪微博", "腾讯微博" };
		AlertDialog.Builder builder = new AlertDialog.Builder(ImageViewShow.this);
		builder.setTitle("分享");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Reads the bitmap at tap time, so the picture shared is the last one delivered.
				Bitmap bmp = current_bmp;
				if (bmp == null) {
					Toast.makeText(ImageViewShow.this, "图片分享失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the bytes.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] picture = baos.toByteArray();

				switch (item) {
				case 0:
					dialog.cancel();
					Intent intent = new Intent(ImageViewShow.this, WeiBoMessagePostActivity.class);
					intent.putExtra("context", "分享图片到新浪微博");
					intent.putExtra("pic", picture);
					intent.putExtra("type", "comment");
					startActivity(intent);
					break;
				case 1:
					dialog.cancel();
					UMSnsService.shareToTenc(ImageViewShow.this, picture, title, null);
					break;

				}
			}
		});
		builder.show();
	}

	/**
	 * 保存文件
	 * 
	 * @throws IOException also when bm is null (no picture has arrived), before any file is created
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// A null bitmap, before any picture has arrived, throws before a file is created, so the
		// runnable reports failure.
		if (bm == null) {
			throw new IOException("no picture to save");
		}
		File dirFile = new File(ALBUM_PATH);
		// mkdir creates only the last folder, so the storage root must already exist.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// Written as JPEG at quality 80, although the name ends in .jpg either way.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	// 保存图片
	private Runnable saveFileRunnable = new Runnable() {

		// Runs on a worker thread. It stores the result text in message before posting what 2, so
		// the handler shows that text on the UI thread.
		public void run() {
			try {
				Date date = new Date();
				// The name is built from the current time through DataFormatUtil, followed by
				// ".jpg".
				fileName = DataFormatUtil.getDate2All(date) + ".jpg";
				saveFile(current_bmp, fileName);
				message = "图片保存成功,路径:/sdcard/download/" + "\r\n" + fileName;
			} catch (IOException e) {
				message = "图片保存失败！";
				e.printStackTrace();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	private final Handler showNodataInfoHandler = new Handler() {
		// Ignores the message contents; any message shows the same "saving" toast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "图片正在保存中,请稍等...", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 初始化弹出窗口
	 */
	private void initPopupWindow() {
		initDialog = new ProgressDialog(this);
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Created with the activity on the main thread, so every case runs on the UI thread, even when
	 * download or save threads post here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// An empty list means onPause or a back path has run, so the delivery is dropped.
				if (imageViews == null || imageViews.size() == 0) {
				} else {
					if (isInit) {
						viewPager.setCurrentItem(id);
						isInit = false;
					}
					// arg1 is the zero-based page index; after postion++ the counter reads, for
					// example, "1/4" for page 0. With a single page the counter stays blank.
					int postion = msg.arg1;
					// A null obj leaves current_bmp null, and then save throws and share shows its
					// failure toast.
					current_bmp = (msg.obj == null) ? null : (Bitmap) msg.obj;
					View view = imageViews.get(postion);
					// The target is the page the bitmap belongs to, which selectRandomImage then
					// fills.
					viewPager_view = (ImageViewTouch) view.findViewById(R.id.imageshow_pic);
					postion++;
					if (length > 1)
						currentPage.setText(postion + "/" + length);

					CustomViewPager.willIntercept = true;
					ImageViewTouchBase.flag = true;
					selectRandomImage(current_bmp);
					if (initDialog.isShowing()) {
						initDialog.dismiss();
					}

					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}

				break;

			case 2:

				// message was written by saveFileRunnable before it sent what 2.
				Toast toast = Toast.makeText(ImageViewShow.this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				break;

			default: {
				// Reached with what 0 from initViewPager. Setting the content after show gives the
				// dialog the progress layout.
				if (!initDialog.isShowing()) {
					initDialog.show();
					initDialog.setContentView(R.layout.progress);
				}
			}
				break;
			}

		}
	};

	/**
	 * Serves the views already built in imageViews, one per URL, without creating new ones.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// After the list is cleared, get(position) would fail, so removal is skipped.
			if (mListViews.size() != 0)
				((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key returned by instantiateItem is the view itself.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * 图片
	 * 
	 * @param bitmap
	 */
	public void selectRandomImage(Bitmap bitmap) {
		// Uses the view chosen by the handler, so viewPager_view must be set before this call.
		viewPager_view.setImageBitmapReset(bitmap, true);
	}

	public void onclickBack(View v) {
		// Resets the shared statics and empties the pages, so pending downloads are ignored after
		// leaving.
		CustomViewPager.willIntercept = true;
		isInit = true;
		imageViews.clear();
		if (null != mProgressDialog && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Does the same cleanup as onclickBack, then finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomViewPager.willIntercept = true;
			isInit = true;
			imageViews.clear();
			if (null != mProgressDialog && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			finish();

		}

		return super.onKeyUp(keyCode, event);

	}

	/**
	 * 在后台线程下载图片并发送给handler
	 * 
	 * @param url
	 * @param position
	 * @param handler
	 * @param what
	 * @param context
	 */
	public void getOriginalPic(final String url, final int position, final Handler handler, final int what,
			final Context context) {
		// Each call starts its own thread; nothing cancels earlier downloads, so replies can
		// arrive out of order.
		new Thread(new Runnable() {

			public void run() {

				Bitmap bitmap = imagedownloader.downloadBitmap(url);

				if (bitmap == null) {
					if (bitmap != null) {
						try {
							handler.obtainMessage(what, position, 0, bitmap).sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Posts only a non-null bitmap: what as given (1 here), arg1 the page, and obj
					// the bitmap.
					handler.obtainMessage(what, position, 0, bitmap).sendToTarget();
				}
			}
		}).start();
	}
}
