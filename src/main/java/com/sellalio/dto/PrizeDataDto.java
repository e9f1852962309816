/*
 * Mutable bean for one prize, holding pid, pname, pnow, purl and supplier strings. Each field has
 * a matching getter and setter, starts null, and returns whatever was last set.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class PrizeDataDto implements Serializable {
	private String pid;
	private String pname;
	private String pnow;
	private String purl;
	private String supplier;

	public String getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getPnow() {
		return pnow;
	}

	public String getPurl() {
		return purl;
	}

	public String getSupplier() {
		return supplier;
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

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
}
