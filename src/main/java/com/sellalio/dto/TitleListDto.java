/*
 * Holds one list entry for a title feed: text fields for title, links, picture and ad data, plus a
 * raw time value that getDateTime turns into display text through PrettyDateFormat. Most accessors
 * pass values through unchanged; getDateTime and getLocalDateTime alone apply defaults or
 * conversion.
 */
package com.sellalio.dto;

import com.sellalio.util.PrettyDateFormat;

import java.io.Serializable;

public class TitleListDto implements Serializable {
	/**
	 * Integer message-kind codes, each distinct, so callers can compare against them; this class
	 * does not read them itself.
	 */
	public static final int MESSAGE_CONTENT = 0x0;
	public static final int MESSAGE_WEB = 0x1;
	public static final int MESSAGE_SIMPLETITLE = 0x2;
	public static final int MESSAGE_IMAGETITLE = 0x3;
	public static final int MESSAGE_PICTITLE = 0x4;
	public static final int MESSAGE_WEIBO = 0x5;
	public static final int MESSAGE_BBSLIST = 0x7;
	public static final int MESSAGE_WEB_URL = 0x8;
	public static final int MESSAGE_CHANNEL = 0x9;
	public static final int MESSAGE_QIUSHIBAIKE = 0xA;
	public static final int MESSAGE_WEIZHANGCHAXUN = 0xB;

	private int id;
	private String channelTypeId;
	private String typeid;
	private String title;
	private String dateTime;
	private String pic;
	private String description;
	private String url;
	private String isread;
	private int num = 0;
	private String content;
	private String localDateTime;
	private String adtype;
	private String adcontentid;
	private String adchannelid;
	private String originalurl;

	public String getAdchannelid() {
		return adchannelid;
	}

	public void setAdchannelid(String adchannelid) {
		this.adchannelid = adchannelid;
	}

	public String getAdcontentid() {
		return adcontentid;
	}

	public void setAdcontentid(String adcontenjtid) {
		this.adcontentid = adcontenjtid;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored time text exactly as set, for callers that need the raw value rather than
	 * the formatted one from getDateTime.
	 */
	public String getDateTimeString() {
		return dateTime;
	}

	/**
	 * Treats null, the literal text "null" and the empty string as no time and returns empty.
	 * Otherwise appends three zeros to scale seconds to milliseconds, e.g. "1500000000" becomes
	 * 1500000000000L before formatting; a non-numeric value makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public String getDateTime() {
		if (dateTime == null || dateTime.equals("null") || dateTime.equals("")) {
			return "";
		}
		return PrettyDateFormat
				.format2DateTimeString(Long.parseLong(dateTime + "000"));
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * A null or empty value is replaced by "0" and written back to the field, so the first call
	 * changes the stored state and later calls return "0" too.
	 */
	public String getLocalDateTime() {
		if (localDateTime == null || localDateTime.equals("")) {
			localDateTime = "0";
		}
		return localDateTime;
	}

	public void setLocalDateTime(String localDateTime) {
		this.localDateTime = localDateTime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChannelTypeId() {
		return channelTypeId;
	}

	public void setChannelTypeId(String channelTypeId) {
		this.channelTypeId = channelTypeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOriginalurl() {
		return originalurl;
	}

	public void setOriginalurl(String originalurl) {
		this.originalurl = originalurl;
	}

}
