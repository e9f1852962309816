/*
 * One entry's details: title, address, phone, operate text, small and large picture, time, its id
 * and section id, and the ids of the previous and next entries. Only address, large picture,
 * operate, phone and title have getters; the rest are set but cannot be read back.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class FenleiContentDto implements Serializable {
	private String address;
	private String bigPic;
	private String operate;
	private String phone;
	private String title;
	private String datetime;
	private String id;
	/**
	 * The ids of the entries before and after are kept as given and have no getters.
	 */
	private String nextarticleid;
	private String pic;
	private String prevarticleid;
	private String sectionid;

	public String getAddress() {
		return address;
	}

	public String getBigPic() {
		return bigPic;
	}

	public String getOperate() {
		return operate;
	}

	public String getPhone() {
		return phone;
	}

	public String getTitle() {
		return title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNextarticleid(String nextarticleid) {
		this.nextarticleid = nextarticleid;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPrevarticleid(String prevarticleid) {
		this.prevarticleid = prevarticleid;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
