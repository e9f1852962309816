/*
 * Lets the user pick a new avatar from the camera or the gallery, shrinks it, previews it and
 * posts it as a multipart upload to a URL built from the stored uid. Picking an image runs from
 * the ly_faceicon click, through the source dialog and the camera or gallery, to onActivityResult.
 * That step writes a scaled copy into a folder on external storage, keeps its path in filePath and
 * sets changeFlag; only then does submit start a background upload. The upload thread reports to
 * uiHandler with what 1 when the reply is "1" and 2 otherwise; on success the handler refreshes
 * the local picture cache, deletes the temp file, requests credits and finishes with RESULT_OK.
 * filePath and file are shared mutable state rewritten by each step, so the order pick, save,
 * submit matters.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sellalio.dto.CreditsDto;
import com.sellalio.image.AsyncImageLoader;
import com.sellalio.image.ImageUtil;
import com.sellalio.service.DBService;
import com.sellalio.service.ForumService;
import com.sellalio.util.MACUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 更新用户头像页面
 * 
 */
public class UpdataUserFaceIconActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera return from a gallery return.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int LOCAL_IMAGE = 2;// 相册

	/**
	 * This hides the inherited Activity.RESULT_OK (-1) with the value 1, so a caller must compare
	 * the result against this constant.
	 */
	public static final int RESULT_OK = 0x01;

	private TextView textView_userName, textView_email;
	
	//更新用户头像的url
	private String url;
	private ImageView imageViewFaceIcon;
	//true为开始上传头像，false不做上传动作
	private boolean changeFlag = false;

	private Button submit;
	private LinearLayout ly_faceicon;
	
	/**
	 * Holds whichever File was last built from filePath; filePath is first the folder path ending
	 * in "/" and later that folder plus a timestamped file name.
	 */
	private File file;
	//头像文件路径
	private String filePath;
	//注入数据的通道
	private DBService dbservice = null;
	/**
	 * Built in initPopupWindow before any listener can show it; uiHandler dismisses it for either
	 * upload outcome.
	 */
	private Dialog mProgressDialog;
	private AsyncImageLoader asyncImageLoader;
	
	// 处理头像上传结果
	private final Handler uiHandler = new Handler() {
		// Message code for a successful upload; failure uses the literal 2 tested below.
		private static final int STATE = 1;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STATE) {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				/**
				 * 呼叫奖励积分的Api，异步
				 */
				sendCredits();
			
				// The picture bytes are decoded from the scaled file before it is deleted a few
				// lines later; reversing that order would leave nothing to decode.
				DBService dbService =new DBService(UpdataUserFaceIconActivity.this);
				//更新本地缓存的头像
				dbService.updatePicCache(getIntent().getStringExtra("url"), ImageUtil.convertImageToBin(BitmapFactory.decodeFile(filePath)));
				//删除上传的头像文件
				file=new File(filePath);
				if(file.exists())
					file.delete();
				
				// setResult must come before finish so the calling screen receives the code.
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == 2) {
				if (mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(UpdataUserFaceIconActivity.this, "上传头像失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	    MobclickAgent.onError(this);
	    
		setContentView(R.layout.updata_user_faceicon);
		initPopupWindow();

		dbservice = new DBService(UpdataUserFaceIconActivity.this);
		// The uid is read once here, so every upload from this screen goes to the URL for the user
		// stored at creation.
		url = "http://forum.example/bbs/mapi/1.0/mapi.php?c=user&m=uploadavatar&uid=" + dbservice.getConfigItem("uid");
		// 创建异步下载图片类
		asyncImageLoader = new AsyncImageLoader();
		View title = findViewById(R.id.title);
		((TextView)title.findViewById(R.id.tvItemTitle)).setText("编辑个人资料");

		imageViewFaceIcon = (ImageView) findViewById(R.id.imageView_faceicon);
		
		textView_userName=(TextView)findViewById(R.id.textView_userName);
		textView_userName.setText(getIntent().getStringExtra("userName"));
		
		textView_email=(TextView)findViewById(R.id.textView_email);
		textView_email.setText(getIntent().getStringExtra("email"));
		
		// The submit button lives inside the included title view, so it is looked up there rather
		// than on the activity.
		submit = (Button) title.findViewById(R.id.submit);
		submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_bk));
		submit.setVisibility(android.view.View.VISIBLE);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// changeFlag is set only after onActivityResult saved a scaled image, so filePath
				// then names the file to send.
				if(changeFlag){
					if (mProgressDialog != null
							&& !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Message message = new Message();
							// uploadFile returns "1" or null, so only a reply of exactly "1"
							// counts as success.
							String state=uploadFile(url, filePath);
							if (state!=null&&state.equals("1"))
								message.what = 1;
							else
								message.what = 2;
							// uiHandler was created on the main thread, so its handleMessage runs
							// there even though this message is sent from the background thread.
							uiHandler.sendMessage(message);
							return null;
						}

						protected void onPostExecute(Void result) {
						}
					}.execute((Void) null);
				}else{
					Toast.makeText(UpdataUserFaceIconActivity.this, "请选择要上传的头像",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ly_faceicon = (LinearLayout) findViewById(R.id.linearLayout_faceIcon);
		ly_faceicon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isExternalStorageWriteable()) {
					// Each opening of the picker resets filePath to the folder, dropping any
					// earlier file name; mkdir creates only the last directory level.
					filePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/zaitianjin/";
					file = new File(filePath);
					if (!file.exists())
						file.mkdir();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							UpdataUserFaceIconActivity.this);
					builder.setTitle("选择头像来源");
					builder.setSingleChoiceItems(
							new String[] { "相机", "相册" }, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {//相机
										// Trims back to the folder, e.g.
										// ".../zaitianjin/123TempImageIcon.jpg" becomes
										// ".../zaitianjin/", then appends the current millis plus
										// "TempImageIcon.jpg" so each capture gets a new name.
										filePath = filePath.substring(0,
												filePath.lastIndexOf("/") + 1);
										filePath = filePath + System.currentTimeMillis()+ "TempImageIcon.jpg";
										getPicFromCamera(filePath);
										dialog.dismiss();
									} else {//相册
										// The gallery branch only trims to the folder; the file
										// name is appended in onActivityResult once a picture
										// comes back.
										filePath = filePath.substring(0,
												filePath.lastIndexOf("/") + 1);
										Intent intent = new Intent();
										intent.setType("image/*");//相片类型
										intent.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(intent, LOCAL_IMAGE);// 可能没有返回。
										dialog.dismiss();
									}
								}
							});
					builder.show();
				} else {// SDCARD不存在或不可用
					Toast.makeText(
							UpdataUserFaceIconActivity.this,
							"内存卡已被移除，拍照和上传图片等功能暂不可用", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Without writable storage the screen shows a toast and closes right away, since every
		// pick and upload step needs the folder.
		if (isExternalStorageWriteable()) {
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/zaitianjin/";
			file = new File(filePath);
			if (!file.exists())
				file.mkdir();
		} else {// SDCARD不存在或不可用
			Toast.makeText(this, "内存卡已被移除，拍照和上传图片等功能暂不可用", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}
	
    //加载图片
    public void drawPic(ImageView image, String pic) {
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setPadding(1, 1, 1, 1);
		// loadDrawable hands back a drawable at once when it has one, which is shown below;
		// otherwise the callback sets it later.
		Drawable cachedImage = asyncImageLoader.loadDrawable(pic, image,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if (image != null) {
							imageView.setImageDrawable(imageDrawable);
							imageView.setVisibility(ImageView.VISIBLE);
						}
					}
				}, getApplicationContext(), "0");
        
        if (cachedImage != null) {
            image.setImageDrawable(cachedImage);
            image.setVisibility(ImageView.VISIBLE);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 呼叫奖励积分的Api，异步
	 */
	public void sendCredits() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params){
				// Credits are requested only when a uid is stored; otherwise nothing is posted and
				// no toast appears.
				if (dbservice.getConfigItem("uid") != null) {
					Map<String,String> dataMap = new HashMap<String,String>();  
			        dataMap.put("action","setavatar");  
			        dataMap.put("uid", dbservice.getConfigItem("uid"));  
			        dataMap.put("mac", MACUtil.getLocalMacAddress(getApplicationContext(), dbservice));  
			        CreditsDto creditsDto=ForumService.getInstance().sendCredits(dataMap);
					Message msg = new Message();
					msg.obj = creditsDto;
					// The reply goes to sendCreditsHandler, created on the main thread, so the
					// toast is built there.
					sendCreditsHandler.sendMessage(msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void success) {
			}
		}.execute((Void) null);
	}
	
	Handler sendCreditsHandler = new Handler() {
		public void handleMessage(Message msg) {
			CreditsDto creditsDto=(CreditsDto)msg.obj;
			// The detailed toast needs errorid 1 and updatecredit; otherwise a plain success toast
			// appears, since the upload has already succeeded. E.g. extcredits2 "5" and
			// extcredits4 "0" give rulename + "成功  津币增加   +5".
			if(creditsDto.getErrorid()==1&&creditsDto.isUpdatecredit()){
				String info=creditsDto.getRulename()+"成功";
				
				if(Integer.parseInt(creditsDto.getExtcredits2())!=0){
					info+="  津币增加   +"+creditsDto.getExtcredits2();
				}
				if(Integer.parseInt(creditsDto.getExtcredits4())!=0){
					info+="  成长增加   +"+creditsDto.getExtcredits4();
				}
				
				View vv = getLayoutInflater().inflate(R.layout.credit_toast, null);  
				Toast toast = new Toast(getApplicationContext());  
				toast.setView(vv);  
				TextView tv = (TextView) vv.findViewById(R.id.TextViewInfo);  
				tv.setText(info);  
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);   
				toast.show(); 
			}else{
				Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
			}
		}
	};
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The camera wrote the full-size picture to filePath through EXTRA_OUTPUT; it is
			// scaled to fit 200x135 and written back over the same path as PNG data.
			if (requestCode == PHOTOHRAPH) {
				file = new File(filePath);
				if (file.exists()) {
					Bitmap photo = zoomBitmap(filePath, 200, 135);
					if (photo != null) {
						// 为防止原始图片过大导致内存溢出，这里先缩小原图显示
						saveMyBitmap(filePath, photo);
						imageViewFaceIcon.setImageBitmap(photo);
						changeFlag = true;
					}
				}

			} else if (requestCode == LOCAL_IMAGE) {
				// Stays empty if the cursor has no rows.
				String uriStr = "";
				if (data != null) {
					Uri uri = data.getData(); // 得到uri，后面就是将uri转化成file的过程。
					Cursor cursor=getContentResolver().query(uri, null, null, null, null);
			         while (cursor.moveToNext()) {
			        	 // The data column of the last row returned is taken as the local file
			        	 // path of the picked image.
			        	 uriStr=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			         }
			         cursor.close();
			        
					// A new timestamped name in the folder set when the picker opened; the scaled
					// copy goes there, so the upload sends that copy rather than the gallery file.
					filePath = filePath + System.currentTimeMillis()+ "TempImageIcon.jpg";
					Bitmap photo = zoomBitmap(uriStr, 250,250);
					saveMyBitmap(filePath, photo);
					imageViewFaceIcon.setImageBitmap(photo);
					changeFlag = true;
				}
			}
		} catch (Exception e) {
			// Any failure clears changeFlag, so submit asks for a picture instead of uploading.
			changeFlag = false;
		}
	}

	/**
	 * 退出修改
	 * @param target
	 */
	public void onclickBack(View target){
		// Leaves like the back key; nothing is uploaded.
		super.onBackPressed();
	}
	
	private void initPopupWindow() {
		mProgressDialog = new Dialog(UpdataUserFaceIconActivity.this,
				R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.progress);
		// Being cancelable, the back key can dismiss the dialog while the upload task keeps
		// running.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * 判断sd卡是否可写
	 * 
	 * @return
	 */
	private boolean isExternalStorageWriteable() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount returns false as well.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}

	// 从相机获取图片
	public void getPicFromCamera(String filePath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
		// thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * Writes the bitmap as PNG at quality 100. If compress throws a RuntimeException the partial
	 * file is deleted and the exception rethrown; IO errors are only printed.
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
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (RuntimeException e) {
			try {
				if (fOut != null)
					fOut.close();
			} catch (IOException e1) {
			}
			f.delete();
			throw e;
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
	 * The first decode reads only the bounds; the sample size is the larger rounded-up ratio. E.g.
	 * 3264x2448 into 200x135: wRatio ceil(16.32)=17, hRatio ceil(18.13)=19, so inSampleSize 19,
	 * which the decoder may round down to a power of two. Any exception yields null.
	 */
	private Bitmap zoomBitmap(String path, int displayWidth, int disPlayHeight) {
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// 需要获取宽高
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);// 获取尺寸信息
			// 获取比例大小
			int wRatio = (int) Math.ceil((double) op.outWidth / displayWidth);
			int hRatio = (int) Math.ceil((double) op.outHeight / disPlayHeight);
			// 如果超出指定大小，则缩小相应的比例
			if (wRatio > 1 || hRatio > 1) {
				if (wRatio > hRatio) {
					op.inSampleSize = wRatio;
				} else {
					op.inSampleSize = hRatio;
				}
			}
			op.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, op);
		} catch (Exception e) {
			e.getStackTrace();
			return null;
		}
	}

	/**
	 * Sends one multipart part named Filedata with the file bytes and reads the first reply line;
	 * returns "1" only when that line equals "1", otherwise null, and any exception closes the
	 * streams, disconnects and returns null.
	 */
	private String uploadFile(String url, String srcPath){
	    String end = "\r\n";  
        String twoHyphens = "--";  
        String boundary = "******";  
        URL urlt;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        byte[] buffer ;
        int count = -1;  
        String result;
        boolean reverse;
        InputStream is = null;
        HttpURLConnection httpURLConnection = null;
        
		try {
			urlt = new URL(url);
			httpURLConnection = (HttpURLConnection) urlt
					.openConnection();
			// Chunked streaming keeps the body from being buffered whole in memory; it must be set
			// before the output stream is opened.
			httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
			     
	        // 允许输入输出流
	        httpURLConnection.setDoInput(true);
	        httpURLConnection.setDoOutput(true);
	        httpURLConnection.setUseCaches(false);
	        // 使用POST方法
	        httpURLConnection.setRequestMethod("POST");
	        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
	        httpURLConnection.setRequestProperty("Charset", "UTF-8");
	        httpURLConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
	        httpURLConnection.setConnectTimeout(10000);
	
	        dos = new DataOutputStream(httpURLConnection.getOutputStream());  
	        dos.writeBytes(twoHyphens + boundary + end);  
	        // Only the last path segment is sent as the file name.
	        dos.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + srcPath.substring(srcPath.lastIndexOf("/") + 1) +  "\"" + end);  
	        dos.writeBytes(end);  
	          
			fis = new FileInputStream(srcPath);// 读文件
			buffer = new byte[8192]; // 8k
			// 读取文件
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			 
			dos.writeBytes(end);
			// The closing delimiter is the boundary wrapped in "--" on both sides, ending the
			// single part.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			 
			is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			result = br.readLine();     
			reverse=result.equals("1");
		} catch (Exception e) {
			try {
				if (fis != null)
					fis.close();
				if (dos != null)
					dos.close();
				if (is != null)
					is.close();
			} catch (Exception e1) {
			}
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
			return null;
		}
		// A reply other than "1" becomes null here, so the caller's check treats it as a failure.
		if(!reverse)
			result=null;
		try {
			dos.close();
			is.close();
		} catch (Exception e) {
		}
		return result;
	}

}
