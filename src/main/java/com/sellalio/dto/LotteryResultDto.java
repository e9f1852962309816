/*
 * Mutable bean for a lottery result reply, holding code, puid, result and pname strings plus a
 * data string array, each filled through a setter.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class LotteryResultDto implements Serializable {
	private String code;
	/**
	 * The array is stored and returned as the same reference, so a caller that changes elements
	 * through getData changes this object too.
	 */
	private String[] data;
	private String puid;
	private String result;
	private String pname;

	public String getCode() {
		return code;
	}

	public String[] getData() {
		return data;
	}

	public String getPuid() {
		return puid;
	}

	public String getResult() {
		return result;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setData(String[] data) {
		this.data = data;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
