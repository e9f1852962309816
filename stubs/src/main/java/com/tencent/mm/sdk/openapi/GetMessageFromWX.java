/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from this app's calls only.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
	public static class Req extends BaseReq {
		private static final String KEY_TRANSACTION = "_wxapi_transaction";

		/** Reads the request WeChat put in an intent's extras. */
		public Req(Bundle bundle) {
			transaction = bundle.getString(KEY_TRANSACTION);
		}
	}
}
