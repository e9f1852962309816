/*
 * A page of a forum's thread list, set once in the constructor: forum name, page, page count and
 * rows; only the rows have a getter.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class BBSListDto implements Serializable {
	private String forumName;
	private int page;
	private int pages;
	private List<BBSSectionDataDto> tList;

	public BBSListDto(String forumName, int page, int pages, List<BBSSectionDataDto> tList) {
		this.forumName = forumName;
		this.page = page;
		this.pages = pages;
		this.tList = tList;
	}

	public List<BBSSectionDataDto> getTList() {
		return tList;
	}
}
