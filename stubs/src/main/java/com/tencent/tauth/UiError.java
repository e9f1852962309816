/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), written from this app's calls only.
 */
package com.tencent.tauth;

public class UiError {
}
