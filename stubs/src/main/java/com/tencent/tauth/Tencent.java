/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), written from this app's calls only.
 * There is no QQ sign-in service here: there is never a session, and a sign-in is cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	/** No QQ screen was started, so no result is ever QQ's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
