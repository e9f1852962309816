/*
 * Holds one forum entry of the index: its id, name, description and icon, and the list of thread
 * items under it. It is filled only through setters, and no getters are declared.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class BBSIndexThreadDto implements Serializable {
	private List<BBSIndexThreadItemDto> bbsindexThreadItem;
	private String desc;
	private String fid;
	private String ico;
	private String name;

	public void setBbsindexThreadItem(List<BBSIndexThreadItemDto> bbsindexThreadItem) {
		this.bbsindexThreadItem = bbsindexThreadItem;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public void setName(String name) {
		this.name = name;
	}
}
