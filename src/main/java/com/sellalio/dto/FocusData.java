/*
 * Groups a list of focus images with a list of title entries; both lists are stored and returned
 * by reference, and stay null until set.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class FocusData implements Serializable {
	private List<FocusImg> focusImglist;
	private List<TitleListDto> titleList;

	public List<FocusImg> getFocusImglist() {
		return focusImglist;
	}

	public List<TitleListDto> getTitleList() {
		return titleList;
	}

	public void setFocusImglist(List<FocusImg> focusImglist) {
		this.focusImglist = focusImglist;
	}

	public void setTitleList(List<TitleListDto> titleList) {
		this.titleList = titleList;
	}
}
