/*
 * Mutable bean for one lottery content record, with body, pid, pname, supplier, time and pnow all
 * kept as strings. It is filled through setters after the no-argument constructor. Each field
 * stays null until its setter runs, and the getters return whatever was last set.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class LotteryContentDto implements Serializable {
	private String body;
	private String pid;
	private String pname;
	private String supplier;
	private String time;
	private String pnow;

	public String getBody() {
		return body;
	}

	public String getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getSupplier() {
		return supplier;
	}

	public String getTime() {
		return time;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPnow(String pnow) {
		this.pnow = pnow;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
