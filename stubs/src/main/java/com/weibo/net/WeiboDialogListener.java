/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.net), written from this app's calls only.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
