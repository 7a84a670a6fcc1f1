package com.garlevel.omni.wf.casedoc;

/**
 * Records one revoked task as five strings: the task name, who revoked it, when it was revoked,
 * the revokedFrom value and the comments given.
 */
class RevokedTasksClass {

	public RevokedTasksClass(String taskName, String revokedBy,
			String revokedOn, String revokedFrom, String revokeComments) {
		this.taskName = taskName;
		this.revokedBy = revokedBy;
		this.revokedOn = revokedOn;
		this.revokedFrom = revokedFrom;
		// The comments go through the setter instead of a direct field write; the setter only
		// assigns, so the result is the same.
		setRevokeComments(revokeComments);
	}

	public RevokedTasksClass() {

	}

	public String getTaskName() {
		return taskName;
	}

	public String getRevokedBy() {
		return revokedBy;
	}

	public String getRevokedOn() {
		return revokedOn;
	}

	public String getRevokedFrom() {
		return revokedFrom;
	}

	public String getRevokeComments() {
		return revokeComments;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setRevokedBy(String revokedBy) {
		this.revokedBy = revokedBy;
	}

	public void setRevokedOn(String revokedOn) {
		this.revokedOn = revokedOn;
	}

	public void setRevokedFrom(String revokedFrom) {
		this.revokedFrom = revokedFrom;
	}

	public void setRevokeComments(String revokeComments) {
		this.revokeComments = revokeComments;
	}

	private String taskName, revokedBy, revokedOn, revokedFrom, revokeComments;

}
