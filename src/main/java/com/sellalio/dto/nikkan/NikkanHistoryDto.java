/*
 * Mutable bean with the id, title and description strings of one Nikkan history entry. Each field
 * has a getter and a setter and is null until set.
 */
package com.sellalio.dto.nikkan;

import java.io.Serializable;

public class NikkanHistoryDto implements Serializable {
	private String description;
	private String id;
	private String title;

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
