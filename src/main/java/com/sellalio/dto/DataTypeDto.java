/*
 * One channel in a channel list: id, name, picture address and local image, section id, type,
 * address, extra params and a checked flag, with an optional list of child channels.
 * MyChannelCommonAdapter shows its name as a row title and loads its picture into the row.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataTypeDto implements Serializable {
	/**
	 * Null until setChild is called; getChild returns the list itself, so callers see null when no
	 * children were set.
	 */
	private ArrayList<ChildChannelDto> child;
	private String id;
	private String locImg;
	private String name;
	private String params;
	private String pic;
	private String sectionid;
	private String type;
	private String url;
	/**
	 * False until setChecked(true) is called.
	 */
	private boolean checked;

	public ArrayList<ChildChannelDto> getChild() {
		return child;
	}

	public String getId() {
		return id;
	}

	public String getLocImg() {
		return locImg;
	}

	public String getName() {
		return name;
	}

	public String getParams() {
		return params;
	}

	public String getPic() {
		return pic;
	}

	public String getSectionid() {
		return sectionid;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setChild(ArrayList<ChildChannelDto> child) {
		this.child = child;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocImg(String locImg) {
		this.locImg = locImg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A child channel, holding just an id and a name, each read and written by plain accessors.
	 */
	public static class ChildChannelDto implements Serializable {
		private String channelId;
		private String channelName;

		public String getChannelId() {
			return channelId;
		}

		public String getChannelName() {
			return channelName;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public void setChannelName(String channelName) {
			this.channelName = channelName;
		}
	}
}
