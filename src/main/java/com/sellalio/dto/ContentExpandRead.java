/*
 * One extended-reading item built from a JSON object: its description, id, name, picture and type,
 * read once in the constructor and then only returned.
 */
package com.sellalio.dto;

import org.json.JSONObject;

import java.io.Serializable;

public class ContentExpandRead implements Serializable {
	private String desc;
	private String id;
	private String name;
	private String pic;
	private String type;

	public ContentExpandRead(JSONObject json) {
		// optString gives an empty string for a missing key, so a missing key does not throw and
		// no field is left null.
		desc = json.optString("desc");
		id = json.optString("id");
		name = json.optString("name");
		pic = json.optString("pic");
		type = json.optString("type");
	}

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getType() {
		return type;
	}
}
