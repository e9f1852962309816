/*
 * Holds one article for reading: text, title, source, time, share image, link content, ids of the
 * previous and next article in two forms, channel fields, and extended-reading items kept as JSON
 * text. getExpandRead parses that JSON into ContentExpandRead objects on each call, and getTime
 * turns a seconds string into formatted text while getTimeString returns it raw. Channel name,
 * description and image can be set but have no getters.
 */
package com.sellalio.dto;

import com.sellalio.util.PrettyDateFormat;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentDto implements Serializable {
	private String channeltype;
	private String content;
	/**
	 * JSON array text; getExpandRead parses it afresh on every call, so edits to a returned list
	 * are not kept here.
	 */
	private String expandReadString;
	/**
	 * An int that stays 0 until setFromOffdownload is called.
	 */
	private int fromOffdownload;
	private String id;
	private String linkcontent;
	private String nextArticle_articleId;
	private String nextArticle_channelId;
	private String nextId;
	private String oldTypeid;
	private String preId;
	private String prevArticle_articleId;
	private String prevArticle_channelId;
	private String shareImageUrl;
	private String source;
	private String time;
	private String title;
	private String typeid;
	private String channelDesc;
	private String channelImg;
	private String channelName;

	public String getChanneltype() {
		return channeltype;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The extended-reading items kept as JSON text; empty when there are none.
	 */
	public List<ContentExpandRead> getExpandRead() {
		// A new list each call, so callers can change it without affecting this object.
		List<ContentExpandRead> list = new ArrayList<ContentExpandRead>();
		try {
			// Text that is not a JSON array throws here and is caught below, giving an empty list.
			JSONArray array = new JSONArray(expandReadString);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when element i is not an object, and the catch ends the
				// loop, so items before it stay; for example, an array holding an object, then 5,
				// then another object yields one item.
				list.add(new ContentExpandRead(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public String getExpandReadString() {
		return expandReadString;
	}

	public int getFromOffdownload() {
		return fromOffdownload;
	}

	public String getId() {
		return id;
	}

	public String getLinkcontent() {
		return linkcontent;
	}

	public String getNextArticle_articleId() {
		return nextArticle_articleId;
	}

	public String getNextArticle_channelId() {
		return nextArticle_channelId;
	}

	public String getNextId() {
		return nextId;
	}

	public String getOldTypeid() {
		return oldTypeid;
	}

	public String getPreId() {
		return preId;
	}

	public String getPrevArticle_articleId() {
		return prevArticle_articleId;
	}

	public String getPrevArticle_channelId() {
		return prevArticle_channelId;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public String getSource() {
		return source;
	}

	/**
	 * The time for display: "yyyy-MM-dd HH:mm" when it is a number of seconds, else as it came.
	 */
	public String getTime() {
		try {
			// Appending "000" turns seconds into milliseconds before formatting, so "12" is parsed
			// as 12000 ms.
			return PrettyDateFormat.format2DateTimeString(Long.parseLong(time + "000"));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * The time as it came, for storing.
	 */
	public String getTimeString() {
		// Unlike getTime, this never converts, so storing and reloading keeps the original seconds
		// text.
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setChannelDesc(String channelDesc) {
		this.channelDesc = channelDesc;
	}

	public void setChannelImg(String channelImg) {
		this.channelImg = channelImg;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChanneltype(String channeltype) {
		this.channeltype = channeltype;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExpandReadString(String expandReadString) {
		this.expandReadString = expandReadString;
	}

	public void setFromOffdownload(int fromOffdownload) {
		this.fromOffdownload = fromOffdownload;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLinkcontent(String linkcontent) {
		this.linkcontent = linkcontent;
	}

	public void setNextArticle_articleId(String nextArticle_articleId) {
		this.nextArticle_articleId = nextArticle_articleId;
	}

	public void setNextArticle_channelId(String nextArticle_channelId) {
		this.nextArticle_channelId = nextArticle_channelId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public void setOldTypeid(String oldTypeid) {
		this.oldTypeid = oldTypeid;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public void setPrevArticle_articleId(String prevArticle_articleId) {
		this.prevArticle_articleId = prevArticle_articleId;
	}

	public void setPrevArticle_channelId(String prevArticle_channelId) {
		this.prevArticle_channelId = prevArticle_channelId;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
}
