/*
 * Stand-in for the Umeng update SDK (com.umeng.update), written from this app's calls only.
 * A check asks the update address of this stand-in (UPDATE, answered by the server stand-in)
 * in the background with the app's version code from the package manager; the answer reaches,
 * on the main thread, the listener set by then: 0 with the offered update, 1 when none is
 * newer, 3 when the address gives no answer. With auto popup on, an offered update also shows
 * showUpdateDialog's dialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class UmengUpdateAgent {
	static final String UPDATE = "http://umeng.example/update";
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void update(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				int status = 3;
				UpdateResponse offer = null;
				try {
					int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					Scanner in = new Scanner(new URL(UPDATE + "?package=" + context.getPackageName() + "&version_code="
							+ version).openStream(), "UTF-8");
					JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
					in.close();
					status = answer.getBoolean("update") ? 0 : 1;
					offer = status == 0 ? new UpdateResponse(answer.getString("versionName"), answer.getString("notes")) : null;
				} catch (Exception e) {
				}
				final int result = status;
				final UpdateResponse updateInfo = offer;
				main.post(new Runnable() {
					public void run() {
						if (result == 0 && autoPopup) {
							showUpdateDialog(context, updateInfo);
						}
						if (listener != null) {
							listener.onUpdateReturned(result, updateInfo);
						}
					}
				});
			}
		}.start();
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		UmengUpdateAgent.autoPopup = autoPopup;
	}

	/** Every network counts here, so this setting changes nothing. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		UmengUpdateAgent.listener = listener;
	}

	/** A plain dialog with the new version and its notes; there is nothing to download here. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.version).setMessage(updateInfo.notes)
				.setPositiveButton("确定", null).show();
	}
}
