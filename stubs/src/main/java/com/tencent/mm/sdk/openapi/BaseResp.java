/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from this app's calls only.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	/** 0 when WeChat carried the request out. */
	public int errCode;
}
