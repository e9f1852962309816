/*
 * Holds a location's id, title and focus as strings, fixed by the constructor because the class
 * has no setters; callers read the title and focus through getters.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class LocationTitleDataDto implements Serializable {
	private String locationId;
	private String locationTitle;
	private String locationFocus;

	public LocationTitleDataDto(String locationId, String locationTitle, String locationFocus) {
		this.locationId = locationId;
		this.locationTitle = locationTitle;
		this.locationFocus = locationFocus;
	}

	public String getLocationFocus() {
		return locationFocus;
	}

	public String getLocationTitle() {
		return locationTitle;
	}
}
