/*
 * Pairs an item id and a section id with an int content type, all read and written through plain
 * accessors; contentType is 0 until set.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class ContnetTypeData implements Serializable {
	private int contentType;
	private String id;
	private String sectionId;

	public int getContentType() {
		return contentType;
	}

	public String getId() {
		return id;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
}
