/*
 * Copies every file in the assets folder images into the FileLocationCache directory under the
 * same name, overwriting any file already there. These files are then found by getFile(url) just
 * like downloaded ones.
 */
package com.sellalio.service;

import android.content.Context;

import com.sellalio.imageviewloader.FileLocationCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 首次启动时把随包图片(assets/images)复制到FileLocationCache目录。
 * 图片文件名须与缓存的命名相同，即图片url的hashCode，这样就和下载过的图片一样能被找到
 */
public class LocationImageHelper {
	private Context context;

	public LocationImageHelper(Context context) {
		this.context = context;
	}

	public void copyfiles() {
		// Building a FileLocationCache creates the directory if it is missing.
		File dir = new FileLocationCache(context).getCacheDir();
		try {
			String[] names = context.getAssets().list("images");
			for (String name : names) {
				InputStream in = context.getAssets().open("images/" + name);
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			// An IOException on one file ends the whole loop. Files copied before it stay in
			// place.
			e.printStackTrace();
		}
	}
}
