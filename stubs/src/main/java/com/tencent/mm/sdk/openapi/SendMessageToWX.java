/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from this app's calls only.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		/** scene 0 is a chat with a friend, the default. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
