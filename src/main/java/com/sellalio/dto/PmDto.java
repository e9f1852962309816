/*
 * One page of Pm entries: page, pages and the entry list, fixed by the constructor and read
 * through getters. Each nested Pm carries a pmId, an isNew flag, a dateLine, the message text, the
 * sender and receiver uid and name, and an avatar string. Only its isNew flag can change after
 * construction.
 */
package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class PmDto implements Serializable {
	private int page;
	private int pages;
	private List<Pm> list;

	public PmDto(int page, int pages, List<Pm> list) {
		this.page = page;
		this.pages = pages;
		this.list = list;
	}

	public List<Pm> getList() {
		return list;
	}

	public int getPage() {
		return page;
	}

	public int getPages() {
		return pages;
	}

	/**
	 * Serializable for the same reason as the outer class: a PmDto that holds entries can be
	 * serialized only if each entry can.
	 */
	public static class Pm implements Serializable {
		private int pmId;
		private boolean isNew;
		private long dateLine;
		private String message;
		private int msgFromUid;
		private String msgFromUname;
		private int msgToUid;
		private String msgToUname;
		private String avatar;

		public Pm(int pmId, boolean isNew, long dateLine, String message, int msgFromUid, String msgFromUname, int msgToUid, String msgToUname, String avatar) {
			this.pmId = pmId;
			this.isNew = isNew;
			this.dateLine = dateLine;
			this.message = message;
			this.msgFromUid = msgFromUid;
			this.msgFromUname = msgFromUname;
			this.msgToUid = msgToUid;
			this.msgToUname = msgToUname;
			this.avatar = avatar;
		}

		public String getAvatar() {
			return avatar;
		}

		public long getDateLine() {
			return dateLine;
		}

		public String getMessage() {
			return message;
		}

		public int getMsgFromUid() {
			return msgFromUid;
		}

		public String getMsgFromUname() {
			return msgFromUname;
		}

		public int getMsgToUid() {
			return msgToUid;
		}

		public String getMsgToUname() {
			return msgToUname;
		}

		public boolean isNew() {
			return isNew;
		}

		/**
		 * getList hands out the stored list, whose entries are the same objects, so flipping the
		 * flag here is seen by every holder of this PmDto.
		 */
		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}
	}
}
