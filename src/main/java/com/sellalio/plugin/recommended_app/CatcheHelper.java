package com.sellalio.plugin.recommended_app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Keeps the app list in a file of the app's files dir through Java serialization.
 * writeObject writes to the file of the last getInstance call.
 */
public class CatcheHelper {
	private static CatcheHelper instance;
	private File file;

	private CatcheHelper(Context context, String fileName) {
		file = new File(context.getFilesDir(), fileName);
	}

	public static CatcheHelper getInstance(Context context, String fileName) {
		instance = new CatcheHelper(context, fileName);
		return instance;
	}

	/**
	 * The cached list, or null when nothing is stored or the file cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public List<AppInfoDto> getCatche() {
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fis);
			List<AppInfoDto> list = (List<AppInfoDto>) in.readObject();
			in.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static void writeObject(List<AppInfoDto> list) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(instance.file);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(list);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
