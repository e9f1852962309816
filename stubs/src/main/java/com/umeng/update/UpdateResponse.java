/*
 * Stand-in for the Umeng update SDK (com.umeng.update), written from this app's calls only.
 */
package com.umeng.update;

public class UpdateResponse {
}
