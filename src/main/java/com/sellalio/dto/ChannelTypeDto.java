/*
 * One category of channels: its id, name and description, an icon name, and a flag marking the
 * first item of a list. The icon name can be set but has no getter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class ChannelTypeDto implements Serializable {
	private String typeDesc;
	private String typeId;
	private String typeName;
	/**
	 * False unless setFirstItem(true) is called.
	 */
	private boolean firstItem;
	private String iconName;

	public String getTypeDesc() {
		return typeDesc;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isFirstItem() {
		return firstItem;
	}

	public void setFirstItem(boolean firstItem) {
		this.firstItem = firstItem;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
