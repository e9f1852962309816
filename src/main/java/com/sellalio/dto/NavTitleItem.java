/*
 * Groups a list of NavPicDto, a list of NavTitleDto and a time string. Both lists are kept by
 * reference exactly as they were passed to the setters.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class NavTitleItem implements Serializable {
	private List<NavPicDto> navPicList;
	private List<NavTitleDto> navTitleList;
	private String time;

	public List<NavPicDto> getNavPicList() {
		return navPicList;
	}

	public void setNavPicList(List<NavPicDto> navPicList) {
		this.navPicList = navPicList;
	}

	public void setNavTitleList(List<NavTitleDto> navTitleList) {
		this.navTitleList = navTitleList;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
