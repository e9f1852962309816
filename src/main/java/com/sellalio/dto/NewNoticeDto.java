/*
 * Holds three int counts, newPm, newPrompt and newNotice, set by the constructor. Afterwards only
 * newPm can change, through setNewPm; each of the three has a getter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class NewNoticeDto implements Serializable {
	private int newPm;
	private int newPrompt;
	private int newNotice;

	public NewNoticeDto(int newPm, int newPrompt, int newNotice) {
		this.newPm = newPm;
		this.newPrompt = newPrompt;
		this.newNotice = newNotice;
	}

	public int getNewNotice() {
		return newNotice;
	}

	public int getNewPm() {
		return newPm;
	}

	public int getNewPrompt() {
		return newPrompt;
	}

	public void setNewPm(int newPm) {
		this.newPm = newPm;
	}
}
