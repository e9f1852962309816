/*
 * Pairs a forum's name with a list of parsed posts; both are set once in the constructor and no
 * getters are declared.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class BBSContentDtoWithForumName implements Serializable {
	private String forumName;
	private List<BBSContent> dataList;

	public BBSContentDtoWithForumName(String forumName, List<BBSContent> dataList) {
		this.forumName = forumName;
		this.dataList = dataList;
	}
}
