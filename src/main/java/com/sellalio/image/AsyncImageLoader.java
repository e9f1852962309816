/*
 * loadDrawable returns a cached Drawable at once when its soft reference is still alive. Otherwise
 * it returns null and starts a worker thread that runs loadImage. The result is posted through a
 * main-looper Handler, where it is stored in the memory map and handed to the ImageCallback, so
 * callers must handle both the immediate return and the later callback.
 */
package com.sellalio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sellalio.service.DBService;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 网络图片异步加载：内存缓存，其次数据库图片缓存表(vnews_piccache)，最后下载
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the VM reclaim drawables under memory pressure; a cleared reference
	 * counts as a miss and causes a reload. Writes happen only inside the runnable posted to the
	 * main thread.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 内存中有则直接返回，否则后台加载后在UI线程回调（失败时imageDrawable为null）并返回null。
	 * flag存入缓存表的time列："0"长期保存（头像），"1"或当天日期yyyyMMdd为临时缓存，由DBService.clearPicOldData清除
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback imageCallback, final Context context, final String flag) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		// Each miss starts its own thread, so several requests for the same URL made before the
		// first one finishes each load it separately.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImage(imageUrl, context, flag);
				handler.post(new Runnable() {
					public void run() {
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						imageCallback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImage(String imageUrl, Context context, String flag) {
		DBService dbService = new DBService(context);
		byte[] data = dbService.getPicCacheByName(imageUrl);
		boolean fromDb = data != null;
		if (!fromDb) {
			data = ImageUtil.loadBytes(imageUrl);
			if (data == null) {
				return null;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		// Saving only after a successful decode keeps bytes that are not an image out of the cache
		// table. Skipping database hits avoids writing the same entry twice.
		if (!fromDb) {
			dbService.addPicCache(imageUrl, flag, data);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
