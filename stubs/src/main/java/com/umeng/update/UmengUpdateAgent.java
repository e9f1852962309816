/*
 * Stand-in for the Umeng update SDK (com.umeng.update), written from this app's calls only.
 * There is no update server here: every check answers "no update" (1), later on the main
 * thread like a real check, to the listener set by then, if any.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** Nothing to pop up or download here, so these settings change nothing. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		UmengUpdateAgent.listener = listener;
	}

	/** Never reached here, since no update is ever offered. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
