/*
 * One focus image: its id, picture address, section id and title, each read and written through
 * plain accessors.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class FocusImg implements Serializable {
	private String id;
	private String img;
	/**
	 * The section id is stored apart from the item id; both stay null until set.
	 */
	private String sectionid;
	private String title;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getSectionid() {
		return sectionid;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
