/*
 * A post's picture attachment, held as two addresses: a large one and a small one.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class BBSPicAttachment implements Serializable {
	private String big;
	private String small;

	public void setBig(String big) {
		this.big = big;
	}

	public void setSmall(String small) {
		this.small = small;
	}
}
