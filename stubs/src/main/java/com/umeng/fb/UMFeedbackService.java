/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), written from this app's calls only.
 * There is no feedback service here: opening it does nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}
}
