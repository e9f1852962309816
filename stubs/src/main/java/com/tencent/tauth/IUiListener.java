/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), written from this app's calls only.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
