/*
 * Describes one channel: its id, name, picture, section id and section type, type and address,
 * plus a selected flag for lists where channels are picked. Desc and time can be set but have no
 * getters.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class ChannelDataDto implements Serializable {
	private String id;
	private String imgPic;
	private String name;
	private String sectionId;
	private String sectionType;
	private String type;
	private String url;
	/**
	 * Starts false, so a new entry reads as unselected until setSelected(true) is called.
	 */
	private boolean selected;
	private String desc;
	private String time;

	public String getId() {
		return id;
	}

	public String getImgPic() {
		return imgPic;
	}

	public String getName() {
		return name;
	}

	/**
	 * Section id and section type are separate strings; nothing here ties them to the channel id.
	 */
	public String getSectionId() {
		return sectionId;
	}

	public String getSectionType() {
		return sectionType;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgPic(String imgPic) {
		this.imgPic = imgPic;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
