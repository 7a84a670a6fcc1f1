/*
 * Holds one work item comment as seven strings: the text, who wrote it and to whom, its type, and
 * its time. The accessors only store and return these values.
 */
package com.garlevel.omni.data;

/**
 * A comment on a work item: who made it, to whom, its type and when.
 */
public class WFCommentBDO {
	private String comment;
	/**
	 * Each party is kept twice, as commentBy and commentByName (and likewise commentTo and
	 * commentToName), with nothing tying the two together.
	 */
	private String commentBy;
	private String commentByName;
	private String commentTo;
	private String commentToName;
	private String commentType;
	/**
	 * The time is kept as a string, so no date format is parsed or enforced here.
	 */
	private String commentDateTime;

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

	public String getCommentByName() {
		return commentByName;
	}

	public void setCommentByName(String commentByName) {
		this.commentByName = commentByName;
	}

	public String getCommentTo() {
		return commentTo;
	}

	public void setCommentTo(String commentTo) {
		this.commentTo = commentTo;
	}

	public String getCommentToName() {
		return commentToName;
	}

	public void setCommentToName(String commentToName) {
		this.commentToName = commentToName;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCommentDateTime() {
		return commentDateTime;
	}

	public void setCommentDateTime(String commentDateTime) {
		this.commentDateTime = commentDateTime;
	}
}
