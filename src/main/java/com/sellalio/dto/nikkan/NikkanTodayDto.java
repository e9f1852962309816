/*
 * Parses one today node from a JSON object into a node name, a focus flag and article items; other
 * accessors set or return fields unchanged.
 */
package com.sellalio.dto.nikkan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NikkanTodayDto implements Serializable {

	private String nodeName;
	private String focus;
	private List<NikkanTodayItemDto> todayitemList;

	public void setData(JSONObject obj) {
		// The empty catch below swallows any failure, so fields assigned before it keep their new
		// values and later ones stay unchanged.
		try {
			nodeName = obj.getString("nodeName");
			try {
				// A missing focus key yields "false" instead of ending the parse.
				focus = obj.getString("focus");
			} catch (Exception e) {
				focus = "false";
			}

			JSONArray articleList = obj.getJSONArray("articleList");
			// Replaced before the loop, so if an article lacks a key, items read before it remain
			// and later ones are lost.
			todayitemList = new ArrayList<NikkanTodayItemDto>();
			for (int i = 0; i < articleList.length(); i++) {
				JSONObject todayitem = articleList.getJSONObject(i);
				NikkanTodayItemDto item = new NikkanTodayItemDto();
				item.setId(todayitem.getString("id"));
				item.setChannelId(todayitem.getString("channelId"));
				item.setDatetime(todayitem.getString("datetime"));
				item.setDescription(todayitem.getString("description"));
				item.setTitle(todayitem.getString("title"));
				item.setFirstImage(todayitem.getString("firstImage"));
				todayitemList.add(item);
			}
		} catch (Exception e) {

		}
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public List<NikkanTodayItemDto> getTodayitemList() {
		return todayitemList;
	}

	public void setTodayitemList(List<NikkanTodayItemDto> todayitemList) {
		this.todayitemList = todayitemList;
	}
}
