/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from this app's calls only.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
