/*
 * One weather entry: condition, dayofweek, high and low temperature, icon, time, wind and
 * dateTime. All are strings fixed by the eight-argument constructor and read back through getters.
 */
package com.sellalio.dto;

import java.io.Serializable;

public class WeatherDto implements Serializable {
	private String condition;
	private String dayofweek;
	private String hightT;
	private String lowT;
	private String icon;
	private String time;
	private String wind;
	private String dateTime;

	/**
	 * Arguments follow field order, with hightT before lowT. Because all eight are strings,
	 * swapped arguments compile without error but land in the wrong fields.
	 */
	public WeatherDto(String condition, String dayofweek, String hightT, String lowT, String icon, String time, String wind, String dateTime) {
		this.condition = condition;
		this.dayofweek = dayofweek;
		this.hightT = hightT;
		this.lowT = lowT;
		this.icon = icon;
		this.time = time;
		this.wind = wind;
		this.dateTime = dateTime;
	}

	public String getCondition() {
		return condition;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDayofweek() {
		return dayofweek;
	}

	public String getHightT() {
		return hightT;
	}

	public String getIcon() {
		return icon;
	}

	public String getLowT() {
		return lowT;
	}

	public String getTime() {
		return time;
	}

	public String getWind() {
		return wind;
	}
}
