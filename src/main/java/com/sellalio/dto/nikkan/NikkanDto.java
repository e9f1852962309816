/*
 * Groups a channel with its history and today lists; both lists start empty, so their getters
 * return non-null lists unless a setter stores null, while channel stays null until set.
 */
package com.sellalio.dto.nikkan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NikkanDto implements Serializable {
	private NikkanChannelDto channel;
	private List<NikkanHistoryDto> history = new ArrayList<NikkanHistoryDto>();
	private List<NikkanTodayDto> today = new ArrayList<NikkanTodayDto>();
	
	public List<NikkanHistoryDto> getHistory() {
		return history;
	}
	public void setHistory(List<NikkanHistoryDto> history) {
		this.history = history;
	}
	public NikkanChannelDto getChannel() {
		return channel;
	}
	public void setChannel(NikkanChannelDto channel) {
		this.channel = channel;
	}
	public List<NikkanTodayDto> getToday() {
		return today;
	}
	public void setToday(List<NikkanTodayDto> today) {
		this.today = today;
	}
}
