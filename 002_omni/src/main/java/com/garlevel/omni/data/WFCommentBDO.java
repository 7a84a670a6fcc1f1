package com.garlevel.omni.data;

/**
 * A comment on a work item and who made it.
 */
public class WFCommentBDO {
	private String comment;
	private String commentBy;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentBy() {
		return commentBy;
	}

	public void setCommentBy(String commentBy) {
		this.commentBy = commentBy;
	}
}
