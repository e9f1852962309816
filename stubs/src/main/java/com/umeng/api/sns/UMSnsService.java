/*
 * Stand-in for the Umeng share SDK (com.umeng.api.sns), written from this app's calls only.
 * There is no Tencent Weibo service here: a share does nothing and returns.
 */
package com.umeng.api.sns;

import android.content.Context;

public class UMSnsService {
	public static void shareToTenc(Context context, String content, Object listener) {
	}

	public static void shareToTenc(Context context, byte[] picture, String content, Object listener) {
	}
}
