package com.sellalio.dto;

import com.sellalio.util.PrettyDateFormat;

import java.io.Serializable;
import java.util.List;

/**
 * A thread row as BBSService parses it; the forum list screen reads it as a ForumListDto.
 */
public class BBSSectionDataDto extends ForumListDto {
	private int authorId;
	private long dbDateLine;
	private long dbLastPost;
	private String lastPoster;
	private List<BBSSectionDataAttachment> attachments;
	private String message;

	public BBSSectionDataDto(int tid, String author, int authorId, String subject, int views, int replies, boolean isHighLight, int displayOrder, long dbDateLine, long dbLastPost, String lastPoster, List<BBSSectionDataAttachment> attachments, String message) {
		this.id = String.valueOf(tid);
		this.user = author;
		this.authorId = authorId;
		this.title = subject;
		this.views = String.valueOf(views);
		this.replyNumber = String.valueOf(replies);
		// a highlighted thread is the one the list marks 精
		this.digest = isHighLight ? 1 : 0;
		this.displayorder = displayOrder;
		this.dbDateLine = dbDateLine;
		this.time = PrettyDateFormat.format(dbDateLine, "## HH:mm", "MM-dd HH:mm");
		this.dbLastPost = dbLastPost;
		this.lastPoster = lastPoster;
		this.attachments = attachments;
		// "2": the thread has pictures
		this.hasPic = attachments.isEmpty() ? "0" : "2";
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
