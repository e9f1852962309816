package com.sellalio.dto;

/**
 * A reply of the user's, with the thread it was posted in.
 */
public class UserCommentDto extends UserThreadDto {
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}
}
