/*
 * One page of notices: page, pages and the list of Notice entries, all fixed by the constructor.
 * Each nested Notice carries an id, an isNew flag, a long dateLine, the message, the author id and
 * name, a title and a tid. Its fields are also set only through its constructor.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class NoticeDto implements Serializable {
	private int page;
	private int pages;
	private List<Notice> list;

	public NoticeDto(int page, int pages, List<Notice> list) {
		this.page = page;
		this.pages = pages;
		this.list = list;
	}

	public int getPages() {
		return pages;
	}

	public List<Notice> getList() {
		return list;
	}

	/**
	 * Static, so entries can be created without a NoticeDto instance. It must also be
	 * Serializable, or serializing a NoticeDto whose list holds entries would throw
	 * NotSerializableException.
	 */
	public static class Notice implements Serializable {
		private int id;
		private boolean isNew;
		private long dateLine;
		private String message;
		private int authorId;
		private String author;
		private String title;
		private int tid;

		public Notice(int id, boolean isNew, long dateLine, String message, int authorId, String author, String title, int tid) {
			this.id = id;
			this.isNew = isNew;
			this.dateLine = dateLine;
			this.message = message;
			this.authorId = authorId;
			this.author = author;
			this.title = title;
			this.tid = tid;
		}

		public long getDateLine() {
			return dateLine;
		}

		public String getMessage() {
			return message;
		}

		public String getTitle() {
			return title;
		}

		public int getTid() {
			return tid;
		}
	}
}
