/*
 * Holds a navigation title's id, name, focus and channelType as strings, set once by the
 * four-argument constructor.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class NavTitleDto implements Serializable {
	private String id;
	private String name;
	private String focus;
	private String channelType;

	public NavTitleDto(String id, String name, String focus, String channelType) {
		this.id = id;
		this.name = name;
		this.focus = focus;
		this.channelType = channelType;
	}
}
