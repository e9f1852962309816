/*
 * One category entry: its class id, class name and picture address, each read and written through
 * plain accessors; all stay null until set.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class FenleiTitleDto implements Serializable {
	private String classid;
	private String classname;
	private String pic;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}
}
