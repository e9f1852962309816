/*
 * Lets the user edit their forum profile. It shows the passed-in user's avatar, name, stored email
 * and signature. A new avatar comes from the camera or the gallery, and a new signature comes from
 * EditUserSignActivity; both return through onActivityResult, which shrinks the image, writes it
 * to filePath and sets changeFlag. submit calls BBSService.updateUserInfo on a worker thread and
 * posts the reply to EditHandler. On success, EditHandler stores the signature locally; if the
 * avatar changed, it also requests credits on another thread (shown by CredistsHandler), refreshes
 * the cached avatar and deletes the temp file.
 */
package com.sellalio.view.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CreditsDto;
import com.sellalio.dto.UserInfoDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.service.BBSService;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.util.MACUtil;
import com.sellalio.view.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑我的资料 Activity
 */
@SuppressLint("HandlerLeak")
public class EditMyInfoActivity extends Activity {

	/**
	 * Request codes that tell apart the three results handled in onActivityResult; they only need
	 * to differ from one another.
	 */
	private static final int SET_SIGN = 3;// 编辑签名requestCode
	private static final int PHOTOHRAPH = 1;// 拍照的requestCode
	private static final int LOCAL_IMAGE = 2;// 本地图片的requestCode
	/**
	 * Holds either the scratch directory, ending in a slash, or after a pick the full temp image
	 * path inside it; the directory is recovered by cutting after the last slash.
	 */
	private String filePath;
	private File file;
	private Intent mIntent;
	private TextView tvTitle;
	private Button btnSubmit;
	private Handler mHandler;
	private ImageView ivAvatar;
	private TextView tvName, tvEmail, tvSign;
	private LinearLayout llUploadAvatar, llSign;
	private DBService mDBService;
	private UserInfoDto mUserInfo;
	private String sign; // 签名
	/**
	 * True only after a new avatar was decoded and written to filePath; submit uploads the file
	 * only then, and any exception in onActivityResult resets it to false.
	 */
	private boolean changeFlag = false;
	/**
	 * Created on the UI thread in onCreate, so credit results posted from the worker thread are
	 * handled on it.
	 */
	private Handler sendCreditsHandler;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		mIntent = getIntent();
		mHandler = new EditHandler();
		// 获取服务
		mDBService = new DBService(this);
		MobclickAgent.onError(this);
		// The caller must pass a UserInfoDto under "dto"; its signature seeds the editable sign
		// field.
		mUserInfo = (UserInfoDto) mIntent.getSerializableExtra("dto");
		sign = mUserInfo.getSign();
		sendCreditsHandler = new CredistsHandler();
		setContentView(R.layout.my_info_edit_activity);
		// The dialog and views are set up after setContentView because findView looks up layout
		// views and starts loading the avatar.
		initProgressDialog();
		findView();

		// 判断标头图片存放路径是否可用
		if (isExternalStorageWriteable()) {
			// Creates the scratch directory on external storage when it is mounted; otherwise a
			// toast is the only effect and filePath stays null.
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/zaitianjin/";
			file = new File(filePath);
			if (!file.exists())
				file.mkdir();
		} else {
			Toast.makeText(this, "内存卡已被移除，拍照和上传图片等功能暂不可用", Toast.LENGTH_SHORT)
					.show();
		}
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
		tvTitle.setText("编辑资料");
		btnSubmit = (Button) title.findViewById(R.id.submit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		llUploadAvatar = (LinearLayout) findViewById(R.id.linearLayout_uploadAvatar);
		llUploadAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage is checked again on each tap because it may be unmounted after onCreate.
				// changeFlag is cleared so that a cancelled new pick does not upload an earlier
				// file.
				if (isExternalStorageWriteable()) {
					filePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/zaitianjin/";
					file = new File(filePath);
					if (!file.exists())
						file.mkdir();
					changeFlag = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EditMyInfoActivity.this);
					builder.setTitle("选择头像来源");
					builder.setSingleChoiceItems(new String[] { "相机", "相册" }, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {// 如果选择相机
										// Strips any earlier file name back to the directory, then
										// appends the current milliseconds plus TempImageIcon.jpg
										// as the file the camera writes into.
										filePath = filePath
												.substring(
														0,
														filePath.lastIndexOf("/") + 1);
										filePath += System.currentTimeMillis()
												+ "TempImageIcon.jpg";
										getPicFromCamera(filePath);
										dialog.dismiss();
									} else {// 如果选择相册
										// For the gallery only the directory is kept here; the
										// file name is appended in onActivityResult once an image
										// comes back.
										filePath = filePath
												.substring(
														0,
														filePath.lastIndexOf("/") + 1);
										Intent localIntent = new Intent();
										localIntent.setType("image/*");
										localIntent
												.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(localIntent,
												LOCAL_IMAGE);
										dialog.dismiss();
									}
								}
							});
					builder.show();

				} else {
					Toast.makeText(EditMyInfoActivity.this,
							"内存卡已被移除，拍照和上传图片等功能暂不可用", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		llSign = (LinearLayout) findViewById(R.id.linearLayout_sign);
		llSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditMyInfoActivity.this,
						EditUserSignActivity.class);
				// A null signature is sent as an empty string so the editor starts with a blank
				// field.
				if (sign == null)
					sign = "";
				intent.putExtra("sign", sign);
				startActivityForResult(intent, SET_SIGN);
			}
		});

		tvName = (TextView) findViewById(R.id.textView_userName);
		tvEmail = (TextView) findViewById(R.id.textView_email);
		tvSign = (TextView) findViewById(R.id.textView_sign);
		ivAvatar = (ImageView) findViewById(R.id.imageView_avatar);
		setBitmap(mUserInfo.getAvatar(), ivAvatar); // 设置用户头像

		tvName.setText(mUserInfo.getUserName());
		// The email comes from the local config store, not from the passed-in DTO.
		tvEmail.setText(mDBService.getConfigItem("email"));
		refreshUserSign();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the temp path across activity recreation, which can happen while the camera app is
		// in front; without it the PHOTOHRAPH result would have no path to read.
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePath = savedInstanceState.getString("filePath");
	}

	/** 刷新"编辑签名" */
	private void refreshUserSign() {
		// Reads the DTO's original signature, not the edited sign field.
		String sign = mUserInfo.getSign();
		if (sign != null)
			tvSign.setText(sign);
		else
			tvSign.setText("");
	}

	public void onclickBack(View view) {
		finish();
	}

	/** 设置用户头像 */
	private void setBitmap(String url, ImageView image) {
		// loadDrawable either returns a cached drawable at once or calls the callback later; both
		// paths round the corners with radius 8 before showing the image.
		AsyncImageLoader loder = new AsyncImageLoader();
		Drawable cachedImage = loder.loadDrawable(url, image,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if (imageView != null && imageDrawable != null) {
							BitmapDrawable bd = (BitmapDrawable) imageDrawable;
							bd = ImageUtil.toRoundCorner(bd, 8);
							imageView.setImageDrawable(bd);
						}
					}
				}, EditMyInfoActivity.this, "0");

		if (cachedImage != null) {
			BitmapDrawable bd = (BitmapDrawable) cachedImage;
			bd = ImageUtil.toRoundCorner(bd, 8);
			image.setImageDrawable(bd);
		}
	}

	/* Checks if external storage is available for write */
	private boolean isExternalStorageWriteable() {
		// Only MEDIA_MOUNTED counts as writable, so a read-only mount returns false.
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
		}
		return mExternalStorageWriteable;
	}

	/** 从相机获取图片 */
	public void getPicFromCamera(String filePath) {
		// 激活相机
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 开启摄像机，获取的图片将存入设置的文件夹
		Uri uri = Uri.fromFile(new File(filePath));
		// With EXTRA_OUTPUT the camera writes the full image to filePath, so onActivityResult
		// reads it from disk rather than from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/** 保存获取的图片 */
	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Creates or overwrites the file and encodes the bitmap as PNG even when the name ends in
		// .jpg. The quality of 100 has no effect for PNG. Failures are only printed, and the
		// stream is closed in finally.
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fOut != null)
					fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按采样比例压缩图片
	 * @param pathname 图片路径
	 * @param rqsW 需求的宽
	 * @param rqsH 需求的高
	 */
	private Bitmap zoomBitmap(String pathname, int rqsW, int rqsH) {
		// Decodes the bounds first to read the size without allocating pixels, then decodes again
		// with the chosen sample size; any exception yields null.
		Bitmap bitmap = null;
		try {
			// 获得图片的宽高
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathname, options);
			// Division is done in floating point before Math.ceil, so ratios are rounded up: a
			// 1000x700 image against 200x135 gives 5 and 6. A zero bound gives a very large ratio.
			int widthRatio = (int) Math.ceil((double) options.outWidth / rqsW);
			int heightRatio = (int) Math.ceil((double) options.outHeight / rqsH);
			// Subsampling applies only when both sides exceed the bound. The larger ratio is used,
			// so 1000x700 with ratio 6 decodes to about 166x116.
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					options.inSampleSize = widthRatio;
				} else {
					options.inSampleSize = heightRatio;
				}
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathname, options);
		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Runs for any result code; an existing file is shrunk to roughly 200x135 and written
			// back over itself as the new avatar.
			if (requestCode == PHOTOHRAPH) {// 拍照
				file = new File(filePath);
				if (file.exists()) {
					Bitmap newBitmap = zoomBitmap(filePath, 200, 135);
					if (newBitmap != null) {
						saveMyBitmap(filePath, newBitmap);
						ivAvatar.setImageBitmap(newBitmap);
						changeFlag = true;
					}
				}

			} else if (requestCode == LOCAL_IMAGE) {// 从相册选取
				String pathname = "";
				if (data != null) {
					Uri originalUri = data.getData();
					ContentResolver resolver = getContentResolver();
					Cursor cursor = resolver.query(originalUri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor != null) {
						// The last row's DATA column is used as the path.
						try {
							int dataIndex = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							while (cursor.moveToNext()) {
								pathname = cursor.getString(dataIndex);
							}
						} finally {
							cursor.close();
						}
					} else {
						pathname = originalUri.toString().substring(7);
					}
					// 对路径解码
					pathname = URLDecoder.decode(pathname, "utf-8");
					// The gallery image is shrunk to within about 250x250 and saved as a new
					// timestamped file in the scratch directory. The picked file is left
					// untouched, and the upload reads filePath.
					filePath += System.currentTimeMillis() + "TempImageIcon.jpg";
					Bitmap newBitmap = zoomBitmap(pathname, 250, 250);
					saveMyBitmap(filePath, newBitmap);
					ivAvatar.setImageBitmap(newBitmap);
					changeFlag = true;
				}

			} else if (requestCode == SET_SIGN && data != null) { // 编辑个人签名
				// data is null when the editor is left with back, so the signature stays
				// unchanged; the DTO itself is never updated here.
				sign = data.getStringExtra("sign");
				tvSign.setText(sign);
			}
		} catch (Exception e) {
			e.printStackTrace();
			changeFlag = false;
		}
	}

	/** 提交 */
	private void submit() {
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// 更新资料
				String result = "";
				// The avatar file is sent only when changeFlag is set. The reply string is then
				// posted to mHandler so it is handled on the UI thread.
				if (changeFlag) {
					result = BBSService.updateUserInfo(mUserInfo.getUid(),
							new File(filePath), sign);
				} else {
					result = BBSService.updateUserInfo(mUserInfo.getUid(),
							null, sign);
				}
				mHandler.obtainMessage(0, result).sendToTarget();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class EditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success is recognised only by the exact reply text {"code":1}; any other reply, or
			// null, shows a failure toast and keeps the activity open.
			String result = (String) msg.obj;
			if (result != null && result.equals("{\"code\":1}")) {
				Toast.makeText(EditMyInfoActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				// 更新签名、头像
				mDBService.addConfigItem("sign", sign);
				if (changeFlag) {// 如果用户修改了头像
					// Credits are requested on a separate thread using the uid from the config
					// store, and the returned CreditsDto is posted to sendCreditsHandler.
					new Thread() {
						public void run() {
							super.run();
							String uid = mDBService.getConfigItem("uid");
							// 上传头像后获取积分
							if (uid != null) {
								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("action", "setavatar");
								dataMap.put("uid", mDBService
										.getConfigItem("uid"));
								dataMap.put("mac", MACUtil.getLocalMacAddress(
										EditMyInfoActivity.this
												.getApplicationContext(),
										mDBService));
								CreditsDto dto = ForumService.getInstance()
										.sendCredits(dataMap);
								Message msg = new Message();
								msg.obj = dto;
								sendCreditsHandler.sendMessage(msg);
							}
						};
					}.start();

					// The new avatar's bytes replace the cached image under the old avatar URL.
					// The temp file is deleted only afterwards, because this decode reads it.
					mDBService.updatePicCache(mUserInfo.getAvatar(),
							ImageUtil.convertImageToBin(BitmapFactory
									.decodeFile(filePath)));

					file = new File(filePath);
					if (file.exists())
						file.delete();
				}
				// The activity closes only on success.
				EditMyInfoActivity.this.finish();
			} else {
				Toast.makeText(EditMyInfoActivity.this, "修改失败",
						Toast.LENGTH_SHORT).show();
			}
			// Runs after both branches, so the non-cancelable dialog always closes once a reply
			// arrives.
			mProgressDialog.dismiss();
		}
	}

	/** 显示积分增加提示 */
	class CredistsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CreditsDto dto = (CreditsDto) msg.obj;
			// A toast appears only when errorid is 1 and credits were updated. Each amount is
			// appended only when its text parses to non-zero; for example, extcredits2 "5" adds
			// "+5".
			if (dto.getErrorid() == 1 && dto.isUpdatecredit()) {
				String infoDesc = dto.getRulename() + "成功";
				if (Integer.parseInt(dto.getExtcredits2()) != 0) {
					infoDesc += "  津币增加   +" + dto.getExtcredits2();
				}
				if (Integer.parseInt(dto.getExtcredits4()) != 0) {
					infoDesc += "  成长增加   +" + dto.getExtcredits4();
				}
				View roo = getLayoutInflater().inflate(R.layout.credit_toast,
						null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(roo);
				TextView text = (TextView) roo.findViewById(R.id.TextViewInfo);
				text.setText(infoDesc);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * 初始化进度框
	 */
	private void initProgressDialog() {
		// Not cancelable, so the user cannot leave while the update is in flight; EditHandler
		// dismisses it.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(false);
	}

}
