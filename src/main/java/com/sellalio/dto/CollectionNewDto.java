/*
 * One saved item in the newer favourite format: title, description, address and original address,
 * item id and another type id, section id, time, and size and dimensions as strings. Only
 * description and url can be read back; every other field is set through a setter and has no
 * getter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class CollectionNewDto implements Serializable {
	private String description;
	private String url;
	private String dateTime;
	/**
	 * Height, width and size are text, not numbers, so nothing is parsed or checked when they are
	 * set.
	 */
	private String height;
	private String id;
	private String oldTypeid;
	private String originalurl;
	private String sectionid;
	private String size;
	private String title;
	private String width;

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOldTypeid(String oldTypeid) {
		this.oldTypeid = oldTypeid;
	}

	public void setOriginalurl(String originalurl) {
		this.originalurl = originalurl;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
