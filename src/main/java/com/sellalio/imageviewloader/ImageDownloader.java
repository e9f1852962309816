/*
 * Shows a URL's image in an ImageView. It looks first in a static memory cache shared by all
 * instances, then in the instance's FileCache, then over HTTP. download runs on the UI thread and
 * hands the file read or download to a new thread, which caches the bitmap and posts it back
 * through a main-looper Handler. A static map of each view's latest URL stops an older, slower
 * request from overwriting the image a recycled view now wants.
 */
package com.sellalio.imageviewloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片下载显示：内存缓存，其次文件缓存(FileCache)，最后下载
 */
public class ImageDownloader {
	static final ImageCache imageCache = new ImageCache();
	/** 每个ImageView最后请求的url，列表复用视图时先前的下载不会覆盖新图片 */
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	final FileCache fileCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
		this(new FileCache(context));
	}

	ImageDownloader(FileCache fileCache) {
		this.fileCache = fileCache;
	}

	/**
	 * 在UI线程调用，后台加载后显示到imageView
	 */
	public void download(final String url, final ImageView imageView) {
		// Registered before the cache check, so a result posted later for an earlier URL sees that
		// it is stale.
		requests.put(imageView, url);
		Bitmap cached = imageCache.getBitmapFromCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				// addBitmapToCache ignores a null bitmap. A stale one is still cached for later
				// use.
				imageCache.addBitmapToCache(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread, the same thread that writes requests in
						// download.
						if (bitmap != null && url.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 文件缓存中有则读文件，否则下载存入文件缓存，失败返回null
	 */
	public Bitmap downloadBitmap(String url) {
		try {
			File file = fileCache.getFile(url);
			// isFile is false for a missing file, so this downloads only on a miss. An IOException
			// from saveToFile lands in the catch and gives null.
			if (!file.isFile()) {
				saveToFile(url, file);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				// A file that cannot be decoded is removed, so the next call downloads it again
				// instead of failing on it every time.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void saveToFile(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status but 200 fails the load rather than caching the error body.
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			// 先写临时文件，下载完整后再改名，避免缓存中出现半个文件
			File tmp = File.createTempFile("img", ".tmp", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				tmp.delete();
				throw e;
			} finally {
				out.close();
				in.close();
			}
			// Created in the cache directory itself, so renameTo stays within one directory. If
			// the rename fails, the target stays absent, decodeFile returns null and the caller
			// gets null.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}
}
