/*
 * Carries one page of prompt entries: a page number, a page count and the list of entries, each a
 * Prompt holding who posted, when, and which thread and page it points to. Values go in through
 * either constructor or the setters and come out unchanged through the getters; nothing is checked
 * or derived.
 */
package com.sellalio.dto;

import java.util.List;

public class PromptDto {
	
	private int page;
	private int pages;
	/**
	 * Stored as passed, so the caller's list object is shared; it is null after the no-argument
	 * constructor until setList is called.
	 */
	private List<Prompt> list;
	
	

	/**
	 * Leaves page and pages at 0 and list null, for code that fills the object through setters.
	 */
	public PromptDto() {
	}

	public PromptDto(int page, int pages, List<Prompt> list) {
		this.page = page;
		this.pages = pages;
		this.list = list;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public List<Prompt> getList() {
		return list;
	}

	public void setList(List<Prompt> list) {
		this.list = list;
	}




	/**
	 * Static nested, so a Prompt can be built without a PromptDto instance; its own page field is
	 * separate from the outer one.
	 */
	public static class Prompt{
		private boolean isNew; // 是否为新消息
		private long dateLine; // 消息产生时间
		private int tid; // 评论的帖子id
		private int pid; // 评论的总楼数
		private int page; // 评论的页面索引
		private String eventTitle;	// 内容
		private String eventSubject;	// 标题
		private String eventUname;	// 楼主名字
		private int eventUid;	// 楼主uid
		private String eventAvatar;	// 楼主头像
		public Prompt() {
			super();
		}
		
		public Prompt(boolean isNew, long dateLine, int tid, int pid, int page,
				String eventTitle, String eventSubject, String eventUname,
				int eventUid, String eventAvatar) {
			super();
			this.isNew = isNew;
			this.dateLine = dateLine;
			this.tid = tid;
			this.pid = pid;
			this.page = page;
			this.eventTitle = eventTitle;
			this.eventSubject = eventSubject;
			this.eventUname = eventUname;
			this.eventUid = eventUid;
			this.eventAvatar = eventAvatar;
		}

		/**
		 * With the getter named isNew and the setter setNew, JavaBeans introspection sees this
		 * boolean as a property called "new", not "isNew".
		 */
		public boolean isNew() {
			return isNew;
		}
		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}
		public long getDateLine() {
			return dateLine;
		}
		public void setDateLine(long dateLine) {
			this.dateLine = dateLine;
		}
		public int getTid() {
			return tid;
		}
		public void setTid(int tid) {
			this.tid = tid;
		}
		public int getPid() {
			return pid;
		}
		public void setPid(int pid) {
			this.pid = pid;
		}
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public String getEventTitle() {
			return eventTitle;
		}
		public void setEventTitle(String eventTitle) {
			this.eventTitle = eventTitle;
		}
		public String getEventSubject() {
			return eventSubject;
		}
		public void setEventSubject(String eventSubject) {
			this.eventSubject = eventSubject;
		}

		public String getEventUname() {
			return eventUname;
		}

		public void setEventUname(String eventUname) {
			this.eventUname = eventUname;
		}

		public int getEventUid() {
			return eventUid;
		}

		public void setEventUid(int eventUid) {
			this.eventUid = eventUid;
		}

		public String getEventAvatar() {
			return eventAvatar;
		}

		public void setEventAvatar(String eventAvatar) {
			this.eventAvatar = eventAvatar;
		}
	}
}
