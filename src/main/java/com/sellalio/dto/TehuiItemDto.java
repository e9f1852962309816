/*
 * Holds one offer item as text fields plus an integer share value, exposed through a getter and
 * setter per field; it is Serializable so instances can go through Java serialization.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class TehuiItemDto implements Serializable {
	/**
	 * Fields have package access, so other classes in this package can read and write them
	 * directly without the accessors.
	 */
	String id;
	String name;
	String kind;
	String imgurl;
	String bigimgurl;
	String sectionid;
	String jinbi_info;
	String youhui_chang;
	String youhui_hong;
	String time_limit;
	/**
	 * The only numeric field; it is 0 until setAssignShare is called.
	 */
	int assignShare;

	public int getAssignShare() {
		return assignShare;
	}

	public void setAssignShare(int assignShare) {
		this.assignShare = assignShare;
	}

	/**
	 * Getter names keep the underscores, so bean-based mappers see properties such as time_limit
	 * rather than camelCase names.
	 */
	public String getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(String time_limit) {
		this.time_limit = time_limit;
	}

	public String getYouhui_hong() {
		return youhui_hong;
	}

	public void setYouhui_hong(String youhui_hong) {
		this.youhui_hong = youhui_hong;
	}

	public String getYouhui_chang() {
		return youhui_chang;
	}

	public void setYouhui_chang(String youhui_chang) {
		this.youhui_chang = youhui_chang;
	}

	public String getJinbi_info() {
		return jinbi_info;
	}

	public void setJinbi_info(String jinbi_info) {
		this.jinbi_info = jinbi_info;
	}

	public String getSectionid() {
		return sectionid;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public String getBigimgurl() {
		return bigimgurl;
	}

	public void setBigimgurl(String bigimgurl) {
		this.bigimgurl = bigimgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
