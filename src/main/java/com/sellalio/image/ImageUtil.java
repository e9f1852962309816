/*
 * Static image helpers. loadBytes performs the HTTP GET that getDrawableFromUrl, savePicFromUrl
 * and AsyncImageLoader build on, returning null on a non-200 reply or an IOException. The other
 * helpers round bitmap corners with a Porter-Duff mask, open drawables from assets, encode bitmaps
 * as PNG, and save downloads as JPEG files on external storage.
 */
package com.sellalio.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.sellalio.util.DataFormatUtil;
import com.sellalio.util.SDUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 图片圆角处理
	 */
	public static BitmapDrawable toRoundCorner(BitmapDrawable bitmapDrawable, int pixels) {
		Bitmap bitmap = bitmapDrawable.getBitmap();
		// ARGB_8888 keeps an alpha channel, so the corners cut away by the mask end up
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		// With SRC_IN, the bitmap is drawn only where the rounded rectangle has already painted
		// pixels, which is why the rectangle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return new BitmapDrawable(output);
	}

	/**
	 * 下载网络图片。下载失败时返回的BitmapDrawable中bitmap为null，调用处据此换用默认图标
	 */
	public static Drawable getDrawableFromUrl(String url) {
		byte[] data = loadBytes(url);
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 读取assets中的图标（如天气图标，name为接口返回的icon）
	 */
	public static Drawable getIconFromAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				return Drawable.createFromStream(in, name);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片转为PNG字节，用于存入图片缓存表
	 */
	public static byte[] convertImageToBin(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 下载图片保存到SD卡download目录（与大图浏览的保存位置相同），并通知媒体库
	 */
	public static void savePicFromUrl(String url, Context context) {
		if (!SDUtil.isExternalStorageWriteable()) {
			return;
		}
		byte[] data = loadBytes(url);
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		// The file name is DataFormatUtil.getDate2All of the current time, so two saves whose
		// times format to the same string write to the same file.
		File file = new File(dir, DataFormatUtil.getDate2All(new Date()) + ".jpg");
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			// The scan broadcast asks the media scanner to index the new file so that it shows up
			// in media apps.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * HTTP GET取得图片数据，失败返回null
	 */
	static byte[] loadBytes(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 seconds to connect and 20 seconds per read, so a stalled server ends in an
			// IOException and a null result instead of blocking the thread indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				// Any status other than 200 returns null without reading a body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				return out.toByteArray();
			} finally {
				// Because disconnect sits in finally, it runs on the early null return and when an
				// IOException is thrown, as well as on success.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
