package com.sellalio.plugin.recommended_app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Checks for and opens installed apps.
 */
public class AppUtil {

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Installed apps without a launcher activity have no launch intent.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
