package com.sellalio.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the database bundled in the assets in place of the app database "sellalio_zixun".
 */
public class DataBaseHelper {
	private static final String DB_NAME = "sellalio_zixun";
	private Context context;

	public DataBaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * Copies the bundled database over the one the app has opened so far, which is empty on a
	 * first start.
	 */
	public void createDataBase() throws IOException {
		File target = context.getDatabasePath(DB_NAME);
		target.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
