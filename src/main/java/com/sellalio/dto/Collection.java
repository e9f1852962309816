/*
 * One saved favourite: title, content in two fields, images in two fields plus a third picture
 * field, date, link content, and ids for type, section and channel type. Every value is a string
 * kept as given. The article id has no field of its own and lives in typeid, which both getId and
 * getTypeid return.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class Collection implements Serializable {
	/**
	 * Channel type and type are separate fields, each set and read by its own pair of methods.
	 */
	private String channeltype;
	private String content;
	private String contents;
	private String date;
	private String img;
	private String imgs;
	private String intenttype;
	private String linkcontent;
	private String oldsectionid;
	private String title;
	private String type;
	private String typeid;
	private String weoboimgPic;

	public String getChanneltype() {
		return channeltype;
	}

	public String getContent() {
		return content;
	}

	public String getContents() {
		return contents;
	}

	public String getDate() {
		return date;
	}

	/** The article's id, which the row keeps as typeid. */
	public String getId() {
		// Same value as getTypeid; there is no separate id field, so only setTypeid changes what
		// this returns.
		return typeid;
	}

	public String getImg() {
		return img;
	}

	public String getImgs() {
		return imgs;
	}

	public String getIntenttype() {
		return intenttype;
	}

	public String getLinkcontent() {
		return linkcontent;
	}

	public String getOldsectionid() {
		return oldsectionid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getWeoboimgPic() {
		return weoboimgPic;
	}

	public void setChanneltype(String channeltype) {
		this.channeltype = channeltype;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setIntenttype(String intenttype) {
		this.intenttype = intenttype;
	}

	public void setLinkcontent(String linkcontent) {
		this.linkcontent = linkcontent;
	}

	public void setOldsectionid(String oldsectionid) {
		this.oldsectionid = oldsectionid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Setting this also changes what getId returns, since both read typeid.
	 */
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setWeoboimgPic(String weoboimgPic) {
		this.weoboimgPic = weoboimgPic;
	}
}
