/*
 * Holds one navigation picture: its id, the sectionid it belongs to, a title and an image string.
 * All four are fixed by the constructor, with no setters, and are read back through getters.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class NavPicDto implements Serializable {
	private String id;
	private String sectionid;
	private String title;
	private String image;

	public NavPicDto(String id, String sectionid, String title, String image) {
		this.id = id;
		this.sectionid = sectionid;
		this.title = title;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getSectionid() {
		return sectionid;
	}

	public String getTitle() {
		return title;
	}
}
