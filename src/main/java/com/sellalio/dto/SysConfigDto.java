/*
 * Holds one configuration item as plain strings plus an integer id, with a getter and setter per
 * field and no checks or conversion.
 */
package com.sellalio.dto;

/**
 * No constructor is declared, so the default one leaves configId at 0 and every string null until
 * set.
 */
public class SysConfigDto {
	private int configId;
	private String configItem;
	private String configType;
	private String selectedvalue;
	private String titlieItem;
	public int getConfigId() {
		return configId;
	}
	public void setConfigId(int configId) {
		this.configId = configId;
	}
	public String getTitlieItem() {
		return titlieItem;
	}
	public void setTitlieItem(String titlieItem) {
		this.titlieItem = titlieItem;
	}
	public String getConfigItem() {
		return configItem;
	}
	public void setConfigItem(String configItem) {
		this.configItem = configItem;
	}
	public String getSelectedvalue() {
		return selectedvalue;
	}
	public void setSelectedvalue(String selectedvalue) {
		this.selectedvalue = selectedvalue;
	}
	public String getConfigType() {
		return configType;
	}
	public void setConfigType(String configType) {
		this.configType = configType;
	}
}
