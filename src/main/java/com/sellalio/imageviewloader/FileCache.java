/*
 * Maps an image URL to a file in a subdirectory of the app cache dir, named by the URL's hashCode,
 * and can delete that directory's files. The directory is created when the object is built.
 */
package com.sellalio.imageviewloader;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存（应用cache目录下），文件名为图片url的hashCode。每次进入首页时清空
 */
public class FileCache {
	File cacheDir;

	public FileCache(Context context) {
		this(context, "imagecache");
	}

	FileCache(Context context, String dirName) {
		cacheDir = new File(context.getCacheDir(), dirName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	File getFile(String url) {
		// Example: URL "a" has hashCode 97, so its file is "97". Negative hash codes give names
		// starting with "-".
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clearCache() {
		// listFiles returns null when the directory is missing or cannot be read.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
