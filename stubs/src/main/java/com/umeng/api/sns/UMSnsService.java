/*
 * Stand-in for the Umeng share SDK (com.umeng.api.sns), written from this app's calls only.
 * There is no Tencent Weibo service here: each share is kept in shares, and no listener is
 * ever called.
 */
package com.umeng.api.sns;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSnsService {
	/** A share to Tencent Weibo: its text, and its picture or null. */
	public static class Share {
		public final String content;
		public final byte[] picture;

		Share(String content, byte[] picture) {
			this.content = content;
			this.picture = picture;
		}
	}

	/** Every share to Tencent Weibo, oldest first. */
	public static final List<Share> shares = Collections.synchronizedList(new ArrayList<Share>());

	public static void shareToTenc(Context context, String content, Object listener) {
		shares.add(new Share(content, null));
	}

	public static void shareToTenc(Context context, byte[] picture, String content, Object listener) {
		shares.add(new Share(content, picture));
	}
}
