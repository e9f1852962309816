/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), written from this app's calls only.
 * Events are kept in memory (events) and sent nowhere; page and error reporting do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	/** Every event reported, as "eventId" or "eventId:label", oldest first. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		events.add(eventId + ":" + label);
	}
}
