/*
 * Lets the user write a Weibo post with an optional picture and sends it. The starting text,
 * picture bytes and a type tag come from the launching Intent. A counter shows how many of 140
 * characters are left, and the picture can come from the Intent, the camera or the gallery.
 * filePath, oldFilePath and haspic are shared by init, onActivityResult and sendWeiBo to track
 * which picture file is attached. On Send, a token stored in DBService is reused, or authorization
 * starts first; the post then goes out on a background task, and credit results return through
 * Handler messages that show toasts.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sellalio.util.SDUtil;
import com.sellalio.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered with MainService in onCreate. init reads the extras "context", "pic" and "type"
 * through getExtras() without a null check, so the launching Intent must carry an extras bundle.
 */
public class WeiBoMessagePostActivity extends Activity implements IBaseActivity {
	private EditText editText;
	private TextView wordCount;
	private TextView title;
	private Button btnSend, btnBack;
	private Button camera;

	private DBService dbservice = null;

	/**
	 * Holds either the picture directory, ending in "/", or a full image path inside it. It stays
	 * "" when external storage is not writable, and sendWeiBo attaches a picture only when it
	 * names an existing file.
	 */
	private String filePath = "";
	/**
	 * Copy of filePath taken before a camera or gallery request, put back when the request yields
	 * no usable image so the earlier picture path survives.
	 */
	private String oldFilePath = "";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTOHRAPH = 1;
	private static final int LOCAL_IMAGE = 2;
	/**
	 * Set once a bitmap has been decoded and saved; it lets a post with empty text through Send.
	 */
	private boolean haspic = false;
	/**
	 * Tag from the Intent; sendWeiBo compares it to choose which credit action follows a
	 * successful send.
	 */
	private String type;
	private ImageView imageViewFaceIcon;

	/**
	 * Built by initPopupWindow, the last step of init, and dismissed on resume and pause.
	 */
	private Dialog mProgressDialog;

	// 发送积分Handler
	Handler sendCreditsHandler = new Handler() {
		public void handleMessage(Message msg) {
			CreditsDto dto = (CreditsDto) msg.obj;
			// A dto built when no uid is stored has errorid 0, so only the type toast below
			// appears. With extcredits2 "5" and extcredits4 "0", only the first credit suffix is
			// appended.
			if (dto.getErrorid() == 1) {
				if (dto.isUpdatecredit()) {
					String infoDesc = dto.getRulename() + "成功";
					if (Integer.parseInt(dto.getExtcredits2()) != 0) {// 津币
						infoDesc += "  " + "津币增加" + "   +"
								+ dto.getExtcredits2();
					}
					if (Integer.parseInt(dto.getExtcredits4()) != 0) {// 成长
						infoDesc += "  " + "成长增加" + "   +"
								+ dto.getExtcredits4();
					}

					View layout = getLayoutInflater().inflate(
							R.layout.credit_toast, null);
					Toast toast = new Toast(getApplicationContext());
					toast.setView(layout);
					TextView tv = (TextView) layout
							.findViewById(R.id.TextViewInfo);
					tv.setText(infoDesc);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			}
			// Type 0 comes from authorization and type 1 from a gallery share; type 3 matches
			// neither branch and shows no toast here.
			if (dto.getType() == 0) {
				Toast.makeText(getApplicationContext(), "授权微博成功",
						Toast.LENGTH_SHORT).show();
			} else if (dto.getType() == 1) {
				Toast.makeText(getApplicationContext(), "发送微博成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shows msg.obj as a String; sendWeiBo uses it from its background thread to report a failed
	 * send.
	 */
	private final android.os.Handler showStateInfoHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Ignores the message content and always shows the fixed no-storage notice.
	 */
	private final android.os.Handler showInfoHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getApplicationContext(), "内存卡已被移除，拍照和上传图片等功能暂不可用",
					Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainService.addActivity(this);
		setContentView(R.layout.umeng_share_update);
		dbservice = new DBService(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void init() {
		btnSend = (Button) findViewById(R.id.btnSend);
		btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setVisibility(View.VISIBLE);

		camera = (Button) findViewById(R.id.camera);
		camera.setVisibility(View.VISIBLE);

		editText = (EditText) findViewById(R.id.edit);
		wordCount = (TextView) findViewById(R.id.wordCount);
		title = (TextView) findViewById(R.id.title);
		imageViewFaceIcon = (ImageView) findViewById(R.id.image);
		Intent data = getIntent();
		String context = data.getExtras().getString("context");
		byte[] pic = data.getExtras().getByteArray("pic");
		type = data.getExtras().getString("type");

		title.setText("发表新微博");
		editText.setText(context);

		// Integer division halves the count: if chineseLength returns 5, 5 / 2 is 2 and the label
		// shows 138.
		int num = StringUtil.chineseLength(editText.getText().toString());// 将除中文外的其他计为半个字数
		wordCount.setText((140 - num / 2) + "");

		editText.addTextChangedListener(new TextWatcher() {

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
				int num = StringUtil.chineseLength(editText.getText()
						.toString());// 将除中文外的其他计为半个字数
				wordCount.setText(String.valueOf(140 - num / 2));
			}

		});

		// Key events recount using html2Text's length without halving, so the two listeners can
		// compute different numbers; whichever runs last sets the label.
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				int num = StringUtil.html2Text(editText.getText().toString())
						.length();
				wordCount.setText(String.valueOf(140 - num));
				return false;
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty post is detected from the text field having no characters.
				if (editText.getText().length() == 0
						&& !haspic) {
					Toast.makeText(WeiBoMessagePostActivity.this,
							"请输入想说的内容~", Toast.LENGTH_SHORT).show();
				} else {
					// A picture-only post gets this placeholder body, so the text sent is never
					// empty.
					if (editText.getText().length() == 0
							&& haspic) {
						// 若仅带分享图片
						editText.setText("分享图片");
					}
					final String access_token = dbservice
							.getConfigItem("access_token");
					final String expires_in = dbservice
							.getConfigItem("expires_in");
					// When either stored value is missing, this click only starts authorization;
					// nothing is sent until a later click finds the saved token.
					if (access_token == null || expires_in == null) {
						weiBoAuthorize();
					} else {
						AccessToken accessToken = new AccessToken(access_token,
								CommonParam.weiboToken);
						accessToken.setExpiresIn(expires_in);
						Weibo.getInstance().setAccessToken(accessToken);

						// Skipped when the dialog was never built or is already showing.
						if (mProgressDialog != null
								&& !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}

						// sendWeiBo does network work, so it runs off the UI thread; a failure is
						// reported through showStateInfoHandler rather than here.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								sendWeiBo();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Closes the screen through Activity's own back handling once the
								// task ends, whether or not the send succeeded.
								WeiBoMessagePostActivity.super.onBackPressed();
							}
						}.execute((Void) null);
					}
				}
			}
		});

		// Creates the picture directory when storage is writable. Otherwise filePath stays "" and
		// the camera button is disabled.
		if (SDUtil.isExternalStorageWriteable()) {
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/zaitianjin/";
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

		} else {
			showInfoHandler.sendEmptyMessage(0);
			camera.setEnabled(false);
		}

		// filePath gets a name like "<millis>TempImageIcon.jpg" even if decoding fails; in that
		// case no file is written and sendWeiBo posts text only.
		if (pic != null && SDUtil.isExternalStorageWriteable()) {// 如果图片不为空，默认带上图片
			Bitmap newBitmap = BitmapFactory.decodeByteArray(pic, 0,
					pic.length);
			filePath = filePath + System.currentTimeMillis()
					+ "TempImageIcon.jpg";

			if (newBitmap != null) {
				haspic = true;
				// saveMyBitmap writes PNG data, even under a .jpg name.
				saveMyBitmap(filePath, newBitmap);

				imageViewFaceIcon.setVisibility(View.VISIBLE);
				imageViewFaceIcon.setImageBitmap(newBitmap);
			}
		}
		initPopupWindow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera writes straight to filePath, so the file's existence marks success and
		// resultCode is not checked. The scaled-down bitmap then overwrites the full-size capture.
		if (requestCode == PHOTOHRAPH) {
			File file = new File(filePath);
			if (file.exists()) {
				Bitmap newBitmap = zoomBitmap(filePath, 250, 250);
				if (newBitmap != null) {
					haspic = true;
					saveMyBitmap(filePath, newBitmap);
					imageViewFaceIcon.setVisibility(View.VISIBLE);
					imageViewFaceIcon.setImageBitmap(newBitmap);
				}
			} else {
				filePath = oldFilePath;
			}
		} else if (requestCode == LOCAL_IMAGE) {
			if (data != null) {
				Cursor cursor = null;
				Uri uri = data.getData();
				String sourceFilePath = "";
				// Everything after the marker is taken as the path, so
				// ".../FileProvider/sdcard/a.jpg" gives "/sdcard/a.jpg".
				if (uri.toString().indexOf("FileProvider") != -1) {
					sourceFilePath = uri.toString().substring(
							uri.toString().indexOf("FileProvider")
									+ "FileProvider".length(),
							uri.toString().length());
				} else if (uri.toString().indexOf("file://") != -1) {
					sourceFilePath = uri.toString().replaceAll("file://",
							"");
				} else {
					// The data column of the last row is taken. If the query throws, sourceFilePath
					// stays "".
					try {
						cursor = this.getContentResolver().query(uri, null,
								null, null, null);
						while (cursor.moveToNext()) {
							sourceFilePath = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						}
					} catch (Exception e) {

					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
				}

				// An empty or unreadable path decodes to null, which restores oldFilePath.
				Bitmap bitmap = zoomBitmap(sourceFilePath, 250, 250);
				if (bitmap != null) {
					haspic = true;
					// filePath was cut back to the directory by onPicClick, so appending a new
					// file name is correct here.
					filePath = filePath + System.currentTimeMillis()
							+ "TempImageIcon.jpg";
					saveMyBitmap(filePath, bitmap);
					imageViewFaceIcon.setVisibility(View.VISIBLE);
					imageViewFaceIcon.setImageBitmap(bitmap);
				} else {
					filePath = oldFilePath;
				}
			} else {
				filePath = oldFilePath;
			}
		}
	}

	/**
	 * 拍照上传
	 */
	public void onCameraClick() {
		oldFilePath = filePath;
		// Cuts just after the last "/", so "/d/1TempImageIcon.jpg" becomes "/d/" before a new
		// timestamped name is added.
		filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
		filePath = filePath + System.currentTimeMillis() + "TempImageIcon.jpg";
		getPicFromCamera(filePath);
	}

	public void onPicClick() {
		oldFilePath = filePath;
		filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LOCAL_IMAGE);
	}

	public void onshareclick(View target) {
		// The list index maps to the switch below: 0 opens the gallery and 1 the camera.
		String[] choices = { "本地图片", "相机" };
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dialog.cancel();
					onPicClick();
					break;
				case 1:
					dialog.cancel();
					onCameraClick();
					break;
				}
			}
		};

		new AlertDialog.Builder(this).setTitle("请选择").setItems(choices, onselect)
				.create().show();
	}

	public void onclickback(View target) {
		super.onBackPressed();
	}

	/**
	 * 调用摄像头拍照
	 */
	public void getPicFromCamera(String filePath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image at this path, and onActivityResult
		// looks for it there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				filePath)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * A failed createNewFile is only logged. If the stream cannot be opened, the method returns
	 * without writing anything. PNG ignores the quality value.
	 */
	private void saveMyBitmap(String filePath, Bitmap bmp) {
		File f = new File(filePath);
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a
	 * whole-number subsample so neither side is far above the target.
	 */
	private Bitmap zoomBitmap(String path, int displayWidth, int disPlayHeight) {

		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			// Both ratios divide as doubles before Math.ceil: a 3264x2448 image against 250x250
			// gives wRatio 14 and hRatio 10, and inSampleSize becomes 14.
			int wRatio = (int) Math.ceil(op.outWidth / (double) displayWidth);
			int hRatio = (int) Math.ceil(op.outHeight / (double) disPlayHeight);

			// 如果超出指定大小，则缩小相应的比例
			if (wRatio > 1 || hRatio > 1) {
				// Scaling happens when either side exceeds the target, and the larger ratio is
				// used. A 600x200 image gives ratios 3 and 1, so it decodes at inSampleSize 3.
				if (wRatio > hRatio) {
					op.inSampleSize = wRatio;
				} else {
					op.inSampleSize = hRatio;
				}

			}
			// Must be reset, or the second decode would also return only bounds.
			op.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, op);
		} catch (Exception e) {
			// Any exception is swallowed and the method falls through to return null.
			e.getStackTrace();
		}
		return null;
	}

	/**
	 * 微博授权
	 * 
	 */
	public void weiBoAuthorize() {
		// The shared Weibo instance is configured before authorize, and AuthDialogListener
		// receives the result.
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CommonParam.weiboSource,
				CommonParam.weiboToken);
		weibo.setRedirectUrl(CommonParam.weiboUrl);
		weibo.authorize(WeiBoMessagePostActivity.this,
				new AuthDialogListener());
	}

	/**
	 * Only onComplete acts. A cancel or error stores no token, so the next Send starts
	 * authorization again.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Runs asynchronously, so the credit request may start before the token below is
			// saved.
			sendCredits(0);
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			dbservice.addConfigItem("access_token", token);
			dbservice.addConfigItem("expires_in", expires_in);
			AccessToken accessToken = new AccessToken(token,
					CommonParam.weiboToken);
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

	/**
	 * 给后台发送得到积分指令
	 * 
	 * @param type
	 *            0:授权;1:分享;3:发送微博
	 */
	public void sendCredits(final int type) {

		// Type 3 sends "postweibo"; any type other than 0, 1 or 3 is sent with no action entry.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Without a stored uid, no request is made, and a local dto with errorid 0 still
				// triggers the type toast.
				if (dbservice.getConfigItem("uid") == null) {
					CreditsDto dto = new CreditsDto();
					dto.setErrorid(0);
					dto.setType(type);
					Message msg = new Message();
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				} else {
					Map<String, String> dataMap = new HashMap<String, String>();
					if (type == 0) {// 授权
						dataMap.put("action", "authweibo");
					} else if (type == 1) {// 分享
						dataMap.put("action", "sharesinaweibo");
					} else if(type == 3){//发送微博
						dataMap.put("action", "postweibo");
					}
					dataMap.put("uid", dbservice.getConfigItem("uid"));
					dataMap.put("mac",
							MACUtil.getLocalMacAddress(
									getApplicationContext(), dbservice));

					// Blocking call to the server, allowed here because doInBackground runs off
					// the UI thread.
					CreditsDto dto = ForumService.getInstance()
							.sendCredits(dataMap);
					dto.setType(type);
					Message msg = new Message();
					msg.obj = dto;
					sendCreditsHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute((Void) null);
	}

	/**
	 * 普通发送
	 */
	public void sendWeiBo() {
		String text = editText.getText().toString();
		new WeiBoService();
		boolean state;
		// isFile is false for both the bare directory and a missing file, so either case posts
		// text with an empty picture path.
		if (!new File(filePath).isFile()) {
			state = WeiBoService.sendWeiBo(WeiBoMessagePostActivity.this, text,
					"");
		} else {
			// 传入本地图片路径
			state = WeiBoService.sendWeiBo(WeiBoMessagePostActivity.this, text,
					filePath);
		}

		Message msg = new Message();
		// A successful send is followed up through sendCredits only for these two type values.
		// Only a failed send reaches the failure toast below.
		if (state && type != null && type.equals("ContentGallery")) {
			sendCredits(1);
		} else if(state && type != null && type.equals("WeiBoSinaSelf")){
			sendCredits(3);
		}else if (!state) {
			msg.obj = "发送微博失败";
			showStateInfoHandler.sendMessage(msg);
		}

	}

	@Override
	public void refresh(Object... param) {
		// Unboxes param[0] as an Integer, so callers must pass at least two arguments with an
		// Integer first.
		int type = (Integer) param[0];
		Object object = param[1];

	}

	// 提示框
	private void initPopupWindow() {
		// The dialog can be cancelled with back. Until init reaches this call, mProgressDialog is
		// null, which the null checks in onResume, onPause and Send allow for.
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		mProgressDialog.setCancelable(true);
	}
}
