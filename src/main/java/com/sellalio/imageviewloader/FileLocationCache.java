/*
 * A FileCache on its own "imagelocation" directory, so emptying the "imagecache" directory leaves
 * these files alone. Adds a lookup that gives null when the file is absent, and exposes the
 * directory.
 */
package com.sellalio.imageviewloader;

import android.content.Context;

import java.io.File;

/**
 * 持久的图片文件缓存（启动图、广告条、频道图片等），只在设置中清除缓存时清空
 */
public class FileLocationCache extends FileCache {

	public FileLocationCache(Context context) {
		super(context, "imagelocation");
	}

	/**
	 * 缓存中url对应的文件，没有则返回null
	 */
	public File getFromFileCache(String url) {
		File file = getFile(url);
		return file.exists() ? file : null;
	}

	/**
	 * 缓存目录，随包图片由LocationImageHelper复制到这里
	 */
	public File getCacheDir() {
		return cacheDir;
	}
}
