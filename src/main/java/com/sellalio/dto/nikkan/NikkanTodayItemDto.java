/*
 * Mutable bean for one Nikkan today item: id, channelId, title, description, datetime and
 * firstImage. All are strings filled through setters and read through getters. The channel is held
 * only as the channelId string, so grouping items by channel means comparing ids, for example
 * against NikkanChannelDto.getId().
 */
package com.sellalio.dto.nikkan;

import java.io.Serializable;

public class NikkanTodayItemDto implements Serializable {
	private String channelId;
	private String datetime;
	private String description;
	private String firstImage;
	private String id;
	private String title;

	public String getChannelId() {
		return channelId;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getDescription() {
		return description;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
