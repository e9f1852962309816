/*
 * Lets the user write either a new forum thread or a reply, picked by the "type" extra
 * ("newSubject" or "post"), and optionally attach one picture from the camera or the gallery. A
 * chosen picture is decoded at reduced size, written into a folder on external storage, shown in
 * the preview, and its path is kept in filePath. On submit the text is checked, the progress
 * dialog is shown, and a worker thread queues a Task with MainService that carries the fields and,
 * if filePath names a file, the picture path. refresh(ADD_DATA, Boolean) handles the send outcome.
 * On success it requests a credits reward in the background, deletes the picture file, sets result
 * 2 and finishes.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CreditsDto;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.service.MainService;
import com.sellalio.service.Task;
import com.sellalio.util.MACUtil;
import com.sellalio.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SendPostsActivity extends Activity implements
		View.OnClickListener, IBaseActivity {

	/**
	 * Operation code that refresh expects in param[0] for a send outcome; refresh ignores every
	 * other code.
	 */
	public static final int ADD_DATA = 2;

	/**
	 * 发新贴
	 */
	public static final String NEW_SUBJECT = "newSubject";

	/**
	 * 回复
	 */
	public static final String POST = "post";

	/**
	 * Hides Activity.RESULT_OK, so the caller receives 2 on a successful send, not -1.
	 */
	public static final int RESULT_OK = 2;

	private EditText editTextContent, editTextPostsTitle;

	private RadioButton radioButtonCamera, radioButtonPic;

	private ImageView imageViewFaceIcon;

	private DBService dbservice = null;

	private Button btnSubmit, btnBack;

	private View viewTitle;

	private TextView textViewTitle;

	private ImageView imageViewTitleIcon;

	/**
	 * Copy of the "type" extra; onCreate, onClick and refresh compare it with "newSubject" and
	 * "post". It must not be null, since equals is called on it, and any other value makes submit
	 * do nothing.
	 */
	private String displayModel;

	private LinearLayout linearLayoutPostsTitle;

	/**
	 * 拍照上传
	 */
	private final static int PHOTOHRAPH = 1;

	/**
	 * 本地上传
	 */
	private final static int LOCAL_IMAGE = 2;

	/**
	 * Either the storage folder path ending in "/" or that folder plus a picture file name; it
	 * stays empty when storage is not mounted. The send threads upload it only when it names an
	 * existing file.
	 */
	private String filePath = "";
	// The picture's path before the latest pick; a cancelled or unreadable pick goes back to it.
	private String oldFilePath = "";

	/**
	 * Built once in onCreate. It is shown on submit and dismissed in refresh or onPause.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android accepts window features only before content is added, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置没有标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_posts);
		MobclickAgent.onError(this);
		this.dbservice = new DBService(this);
		displayModel = getIntent().getStringExtra("type");
		MainService.addActivity(SendPostsActivity.this);
		initPopupWindow();
		editTextContent = (EditText) this.findViewById(R.id.ecitView_postContent);
		editTextPostsTitle = (EditText) this
				.findViewById(R.id.editText_postTitle);

		viewTitle = this.findViewById(R.id.title);
		radioButtonCamera = (RadioButton) this
				.findViewById(R.id.radioButton_cameraIcon);
		radioButtonPic = (RadioButton) this.findViewById(R.id.radioButton_picIcon);
		imageViewFaceIcon = (ImageView) this.findViewById(R.id.displaypic);

		btnSubmit = (Button) viewTitle.findViewById(R.id.submit);
		btnBack = (Button) viewTitle.findViewById(R.id.back);
		textViewTitle = (TextView) viewTitle.findViewById(R.id.tvItemTitle);
		imageViewTitleIcon = (ImageView) viewTitle.findViewById(R.id.imageView_icon);
		linearLayoutPostsTitle = (LinearLayout) this.findViewById(R.id.linear_sendTitle);
		radioButtonCamera.setOnClickListener(this);
		radioButtonPic.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_bk));
		btnSubmit.setOnClickListener(this);
		imageViewTitleIcon.setVisibility(View.GONE);

		// A new thread needs a title, so the title row shows; a reply hides it.
		if (displayModel.equals("newSubject")) {
			textViewTitle.setText("发表新帖");
			linearLayoutPostsTitle.setVisibility(View.VISIBLE);
		} else if (displayModel.equals("post")) {
			textViewTitle.setText("回复帖子");
			linearLayoutPostsTitle.setVisibility(View.GONE);
		}
		// When storage is mounted, filePath becomes the folder path with a trailing "/", and the
		// folder is created if needed. Otherwise both picture buttons are disabled, so filePath is
		// never trimmed or extended.
		if (isExternalStorageWriteable()) {
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/zaitianjin/";
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			Toast.makeText(this, "内存卡已被移除，拍照和上传图片等功能暂不可用",
					Toast.LENGTH_LONG).show();
			radioButtonCamera.setEnabled(false);
			radioButtonPic.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result. resultCode is not checked; whether the camera wrote the file at filePath
		// decides. A file that exists is scaled and written back over the same path, and a missing
		// one (cancelled shot) restores the earlier picture path.
		if (requestCode == 1) {
			File file = new File(filePath);
			if (file.exists()) {
				Bitmap bitmap = zoomBitmap(filePath, 250, 250);
				if (bitmap != null) {
					saveMyBitmap(filePath, bitmap);
					imageViewFaceIcon.setVisibility(View.VISIBLE);
					imageViewFaceIcon.setImageBitmap(bitmap);
				}
			} else {
				filePath = oldFilePath;
			}
		} else if (requestCode == 2) {
			String sourceFilePath = "";
			if (data != null) {
				Uri uri = data.getData();
				// Everything after the marker is taken as the path, so
				// ".../FileProvider/sdcard/a.jpg" yields "/sdcard/a.jpg".
				if (uri.toString().indexOf("FileProvider") != -1) {
					sourceFilePath = uri
							.toString()
							.substring(
									uri.toString().indexOf("FileProvider")
											+ "FileProvider".length(),
									uri.toString().length());
				} else if (uri.toString().indexOf("file://") != -1) {
					sourceFilePath = uri.toString().replaceAll("file://", "");
				} else {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA }, null,
								null, null);
						while (cursor.moveToNext()) {
							// The data column of the last row wins. A query that throws or returns
							// nothing leaves sourceFilePath empty.
							sourceFilePath = cursor.getString(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
				}
				// The file name is added to the folder path left by onClick. The millisecond
				// timestamp gives each pick its own "<millis>TempImageIcon.jpg", so the source
				// image itself is never overwritten.
				filePath += System.currentTimeMillis() + "TempImageIcon.jpg";

				// zoomBitmap returns null for an empty or undecodable source path, and then the
				// earlier picture path comes back.
				Bitmap bitmap = zoomBitmap(sourceFilePath, 250, 250);
				if (bitmap != null) {
					saveMyBitmap(filePath, bitmap);
					imageViewFaceIcon.setVisibility(View.VISIBLE);
					imageViewFaceIcon.setImageBitmap(bitmap);
				} else {
					filePath = oldFilePath;
				}

			} else {
				// No data means the pick was cancelled.
				filePath = oldFilePath;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radioButton_cameraIcon:
			// Old path is saved for rollback, filePath is cut back to its folder, and a new
			// timestamped name is added, e.g. ".../zaitianjin/123TempImageIcon.jpg" becomes
			// ".../zaitianjin/456TempImageIcon.jpg". The camera is told to write there.
			oldFilePath = filePath;
			filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
			filePath += System.currentTimeMillis() + "TempImageIcon.jpg";
			getPicFromCamera(filePath);
			break;
		case R.id.radioButton_picIcon:
			// Only the directory is kept here. onActivityResult adds the file name once a gallery
			// image comes back; a cancelled pick goes back to the earlier picture, if any.
			oldFilePath = filePath;
			filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, LOCAL_IMAGE);
			break;
		case R.id.submit:
			// Concatenation with "" turns the Editable into a String.
			String postsTitle = "" + editTextPostsTitle.getText();
			String contentStr = "" + editTextContent.getText();

			// Checks run in order: title present, content or picture present, content longer than
			// 4 by chineseLength, then title longer than 4. The first failure shows a toast and
			// returns before the dialog appears.
			if (displayModel.equals("newSubject")) {
				if (postsTitle.equals("")) {
					Toast.makeText(this, "亲，要写个标题哦~", Toast.LENGTH_SHORT).show();
					return;
				}
				if (contentStr.equals("")
						&& imageViewFaceIcon.getVisibility() == View.GONE) {
					Toast.makeText(this, "亲，还没有写帖子内容哦~", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (StringUtil.chineseLength(contentStr) <= 4) {
					Toast.makeText(this, "亲，帖子写的有点短，多写几个字",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.chineseLength(postsTitle) <= 4) {
					Toast.makeText(this, "亲，标题多写几个字哦~", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The dialog is only shown if not already visible, so a second tap does not stack
				// it.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				sendNewSubject(contentStr, postsTitle);
			} else if (displayModel.equals("post")) {
				// A reply has no title, so only the content checks apply.
				if (imageViewFaceIcon.getVisibility() == View.GONE
						&& contentStr.equals("")) {
					Toast.makeText(this, "亲，还没有回复内容哦~", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (StringUtil.chineseLength(contentStr) <= 4) {
					Toast.makeText(this, "亲，需要回复3个字以上哦~",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				reSubject(contentStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a new thread, so the dbservice reads stay off the UI thread. "tid" comes from the
	 * "id" extra. When filePath is still just the folder, isFile is false and srcPath is null, so
	 * nothing is uploaded.
	 */
	private void reSubject(final String messageContent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", dbservice.getConfigItem("uid"));
				param.put("username", dbservice.getConfigItem("username"));
				param.put("tid", getIntent().getStringExtra("id"));
				param.put("message", messageContent.toString());
				if (new File(filePath).isFile()) {
					param.put("srcPath", filePath);
				} else {
					param.put("srcPath", null);
				}
				Task task = new Task(Task.FORUM_RE_SUBJECT, param);
				MainService.newTask(task);
			}

		}).start();
	}

	/**
	 * Same flow as reSubject, but it sends the forum id from the "fid" extra and the title as
	 * "subject", under Task.FORUM_NEW_SUBJECT.
	 */
	private void sendNewSubject(final String messageContent,
			final String postsTitle) {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", dbservice.getConfigItem("uid"));
				param.put("username", dbservice.getConfigItem("username"));
				param.put("fid", getIntent().getStringExtra("fid"));
				param.put("subject", postsTitle);
				param.put("message", messageContent);
				if (new File(filePath).isFile()) {
					param.put("srcPath", filePath);
				} else {
					param.put("srcPath", null);
				}
				Task task = new Task(Task.FORUM_NEW_SUBJECT, param);
				MainService.newTask(task);
			}
		}.start();
	}

	/**
	 * Returns false, with a toast, when trimmed content is empty or under 4 bytes in the default
	 * charset. In UTF-8 one CJK character is 3 bytes, so "好" fails and "好的" (6 bytes) passes.
	 */
	private boolean checkContent(String contentStr) {
		boolean b = true;
		if (contentStr.trim().equals("")) {
			b = false;
			Toast.makeText(this, "请填写内容", Toast.LENGTH_LONG).show();
		} else if (contentStr.trim().getBytes().length < 4) {
			b = false;
			Toast.makeText(this, "标题内容小于4个字符", Toast.LENGTH_LONG).show();
		}
		return b;
	}

	/**
	 * The empty test is not trimmed, so "   " passes it and then fails the byte check, because it
	 * trims to 0 bytes.
	 */
	private boolean checkTitle(String titleStr) {
		boolean b = true;
		if (titleStr.equals("")) {
			b = false;
			Toast.makeText(this, "请填写主题", Toast.LENGTH_LONG).show();
		} else if (titleStr.trim().getBytes().length < 4) {
			Toast.makeText(this, "标题内容小于3个字符", Toast.LENGTH_LONG).show();
			b = false;
		}
		return b;
	}

	/**
	 * Cancelable, so the back key can hide the dialog. The queued task still runs.
	 */
	private void initPopupWindow() {
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}

	/**
	 * Result 5 marks a return without posting, unlike 2 after a successful send; it is set before
	 * the activity closes.
	 */
	public void onclickBack(View target) {
		setResult(5);
		super.onBackPressed();
	}

	/**
	 * The back key gets the same result code 5 as onclickBack, then the default key handling goes
	 * on.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(5); // 如果是按下返回键，就把resultCode设置为5
		}
		return super.onKeyUp(keyCode, msg);
	}

	public void onReloaddata(View view) {

	}

	@Override
	public void init() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Dismissing here keeps the dialog from staying attached to a window that is leaving.
	 */
	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first
		MobclickAgent.onPause(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void refresh(Object... param) {
		// param[0] is the Integer operation code and param[1] the Boolean success flag.
		int operType = (Integer) param[0];
		Object obj = param[1];
		switch (operType) {
		case ADD_DATA:
			boolean state = (Boolean) obj;
			// Both modes request credits, dismiss the dialog, delete the picture file at filePath,
			// set result 2 and finish. A new thread uses credit type 1 and a reply uses type 0; a
			// reply also clears the preview first.
			if (state) {
				File file = new File(filePath);
				if (displayModel.equals("newSubject")) {
					sendCredits(1);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					file.delete();
					setResult(SendPostsActivity.RESULT_OK);
					finish();
				} else if (displayModel.equals("post")) {
					imageViewFaceIcon.setVisibility(View.GONE);
					imageViewFaceIcon.setImageBitmap(null);
					sendCredits(0);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					setResult(SendPostsActivity.RESULT_OK);
					file.delete();
					finish();
				}
			} else {
				// On failure the screen, text and picture stay, so the user can submit again.
				Toast.makeText(getApplicationContext(), "请求超时 网络不给力哦",
						Toast.LENGTH_SHORT).show();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			break;
		}
	}

	/**
	 * 积分奖励提示
	 */
	Handler sendCreditsHandler = new Handler() {
		// Created in a field initializer on the main thread, so it runs on the main looper. That
		// lets sendCredits post from doInBackground while the toasts still show on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto) msg.obj;
			// When a reward was granted, the toast reads the rule name plus "成功", and each nonzero
			// delta is added: extcredits2 "3" and extcredits4 "0" add only "  津币增加   +3".
			// Otherwise a plain message is chosen by type: 0 means reply, and anything else means
			// new thread.
			if (dto.getErrorid() == 1 && dto.isUpdatecredit()) {
				String infoDesc = dto.getRulename() + "成功";
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc += "  津币增加   +" + dto.getExtcredits2();
				}
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc += "  成长增加   +" + dto.getExtcredits4();
				}
				View popupWindow = getLayoutInflater().inflate(
						R.layout.credit_toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(popupWindow);
				TextView tv = (TextView) popupWindow
						.findViewById(R.id.TextViewInfo);
				tv.setText(infoDesc);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} else if (dto.getType() == 0) {
				Toast.makeText(getApplicationContext(), "回复成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "主题发布成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 
	 * 异步加积分
	 * 
	 * 
	 */
	public void sendCredits(final int type) {
		// Only runs when a uid is stored. Type 0 sends action "reply" and any other value sends
		// "post", along with the uid and mac. Toasts use the application context, which stays
		// valid after this activity finishes right after the call.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (dbservice.getConfigItem("uid") != null) {
					Map<String, String> dataMap = new HashMap<String, String>();
					if (type == 0) {
						dataMap.put("action", "reply");
					} else {
						dataMap.put("action", "post");
					}
					dataMap.put("uid", dbservice.getConfigItem("uid"));
					dataMap.put("mac", MACUtil.getLocalMacAddress(
							getApplicationContext(), dbservice));
					CreditsDto dto = ForumService.getInstance().sendCredits(
							dataMap);
					Message msg = new Message();
					// The type is stored on the reply so the handler can tell a reply from a new
					// thread.
					dto.setType(type);
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
			}
		}.execute((Void) null);
	}

	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWriteable() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// A read-only mount also counts as not writeable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}

	// 从相机获取图片
	public void getPicFromCamera(String filePath) {
		// The camera writes the full image to this path. onActivityResult for code 1 then checks
		// that the file exists.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用系统相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath))); // 设置图片保存路径


		startActivityForResult(intent, PHOTOHRAPH); // 用户点击了从相机获取
	}

	/**
	 * The bitmap is compressed at quality 100 into the given path, replacing what was there, e.g.
	 * the full-size camera shot. Errors are only printed, and if the stream can't open nothing is
	 * written.
	 */
	private void saveMyBitmap(String filePath, Bitmap bitmap) {
		File f = new File(filePath);
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return;
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes twice: first only the bounds, then the pixels, with a sample size that brings the
	 * larger side near the target. It returns null on failure.
	 */
	private Bitmap zoomBitmap(String path, int displayWidth, int disPlayHeight) {
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();

			// inJustDecodeBounds. If set to true, the decoder
			// will return null (no bitmap), but the out... fields will still be
			// set, allowing the caller to query the bitmap without having to
			// allocate the memory for its pixels.
			op.inJustDecodeBounds = true; // inJustDecodeBounds设为true，解码器将返回空白，此时可读取Bitmap的宽高。

			// BitmapFactory.Options.outHeight The resulting height of the
			// bitmap, set independent of the state of inJustDecodeBounds.
			// However, if the image cannot be decoded, outWidth and outHeight
			// will be set to -1.
			BitmapFactory.decodeFile(path, op);
			// Both ratios divide as doubles before Math.ceil, so a 999x600 source gives 4 and 3.
			int wRatio = (int) Math.ceil(op.outWidth / (double) displayWidth);
			// For an undecodable file outWidth is -1, ceil(-1/250.0) gives 0, and no sampling is
			// set. The second decode then returns null.
			int hRatio = (int) Math.ceil(op.outHeight / (double) disPlayHeight);
			// Sampling applies when either side is larger than the target, using the larger ratio.
			// A 1000x600 source decodes at inSampleSize 4 (250x150), and a 1000x400 source at
			// inSampleSize 4 (250x100).
			if (wRatio > 1 || hRatio > 1) {
				// The decoder rounds inSampleSize down to a power of two, so a ratio of 3 samples
				// at 2.
				if (wRatio > hRatio) {
					op.inSampleSize = wRatio;
				} else {
					op.inSampleSize = hRatio;
				}
			}
			// Without resetting this, the second decode would also return only bounds and no
			// bitmap.
			op.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(path, op);

		} catch (Exception e) {
			e.getStackTrace();
		}
		return null;

	}
}
