/*
 * Mutable bean holding the pname, ptime, puid and username strings of one prize-winner record.
 * Every field has a getter and a setter, and each starts null until set.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class PrizeWinnerDto implements Serializable {
	private String pname;
	private String ptime;
	private String puid;
	private String username;

	public String getPname() {
		return pname;
	}

	public String getPtime() {
		return ptime;
	}

	public String getPuid() {
		return puid;
	}

	public String getUsername() {
		return username;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
