/*
 * Stand-in for the Umeng update SDK (com.umeng.update), written from this app's calls only:
 * the update an update check offers, its version name and notes.
 */
package com.umeng.update;

public class UpdateResponse {
	final String version;
	final String notes;

	UpdateResponse(String version, String notes) {
		this.version = version;
		this.notes = notes;
	}
}
