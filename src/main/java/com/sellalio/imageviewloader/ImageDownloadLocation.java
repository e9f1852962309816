/*
 * An ImageDownloader whose file cache is a FileLocationCache. Downloaded files land in the
 * long-lived directory, while the memory cache stays the static one shared by all downloaders.
 */
package com.sellalio.imageviewloader;

import android.content.Context;

/**
 * 图片下载显示，文件缓存在FileLocationCache中长期保存（启动图、广告条等之后从缓存读取）
 */
public class ImageDownloadLocation extends ImageDownloader {

	public ImageDownloadLocation(Context context) {
		super(new FileLocationCache(context));
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public FileLocationCache getFileLocationCache() {
		// The cast holds because the only constructor passes a FileLocationCache.
		return (FileLocationCache) fileCache;
	}
}
