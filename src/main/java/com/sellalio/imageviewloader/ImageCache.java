/*
 * In-memory bitmap cache keyed by URL. A LinkedHashMap in access order plus a running byte total
 * lets it evict the least recently used entries once the total passes an eighth of the heap limit.
 */
package com.sellalio.imageviewloader;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 图片内存缓存，按最近使用淘汰，总大小不超过可用内存的1/8
 */
public class ImageCache {
	private static final long MAX_SIZE = Runtime.getRuntime().maxMemory() / 8;
	/**
	 * The third argument true orders entries by access, so get and put move a key to the end and
	 * iteration starts at the least recently used.
	 */
	private LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private long size;

	public synchronized Bitmap getBitmapFromCache(String url) {
		return map.get(url);
	}

	public synchronized void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Bitmap old = map.put(url, bitmap);
		if (old != null) {
			size -= sizeOf(old);
		}
		size += sizeOf(bitmap);
		Iterator<Bitmap> it = map.values().iterator();
		// Evicts from the oldest end while more than one entry remains, so a single bitmap larger
		// than MAX_SIZE stays cached alone. Example: a 64 MB heap limit gives an 8 MB limit.
		while (size > MAX_SIZE && map.size() > 1) {
			size -= sizeOf(it.next());
			it.remove();
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts 40,000 bytes.
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
