package com.sellalio.dto;

import java.io.Serializable;
import java.util.List;

public class BBSSectionDataDto implements Serializable {
	private int tid;
	private String author;
	private int authorId;
	private String subject;
	private int views;
	private int replies;
	private boolean isHighLight;
	private int displayOrder;
	private long dbDateLine;
	private long dbLastPost;
	private String lastPoster;
	private List<BBSSectionDataAttachment> attachments;
	private String message;

	public BBSSectionDataDto(int tid, String author, int authorId, String subject, int views, int replies, boolean isHighLight, int displayOrder, long dbDateLine, long dbLastPost, String lastPoster, List<BBSSectionDataAttachment> attachments, String message) {
		this.tid = tid;
		this.author = author;
		this.authorId = authorId;
		this.subject = subject;
		this.views = views;
		this.replies = replies;
		this.isHighLight = isHighLight;
		this.displayOrder = displayOrder;
		this.dbDateLine = dbDateLine;
		this.dbLastPost = dbLastPost;
		this.lastPoster = lastPoster;
		this.attachments = attachments;
		this.message = message;
	}

	public static class BBSSectionDataAttachment implements Serializable {
		private String big;
		private String small;

		public BBSSectionDataAttachment(String big, String small) {
			this.big = big;
			this.small = small;
		}
	}
}
