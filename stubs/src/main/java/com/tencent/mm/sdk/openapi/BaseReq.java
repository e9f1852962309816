/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from this app's calls only.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
