/*
 * Holds a process definition's id, name and version as plain fields, with no checks on any of
 * them.
 */
package com.garlevel.omni.data;

/**
 * A process definition.
 */
public class WFProcessBDO {
	private int processDefId;
	private String processName;
	/**
	 * The version number as an int, written through setProcessVersion.
	 */
	private int processVersion;

	public int getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(int processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setProcessVersion(int processVersion) {
		this.processVersion = processVersion;
	}
}
