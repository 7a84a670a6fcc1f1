/*
 * Holds one command's id, name, class name and reentrant flag, all fixed at construction.
 */
package com.garlevel.omni.wf.data.command;

/** One Command entry of COMMAND.XML. */
public class WFCommandInfo {
	private final String id;
	private final String name;
	private final String className;
	private final boolean reentrant;

	public WFCommandInfo(String id, String name, String className, String reentrant) {
		this.id = id;
		this.name = name;
		this.className = className;
		// True only for "true" in any case after trimming; a null argument throws
		// NullPointerException.
		this.reentrant = "true".equalsIgnoreCase(reentrant.trim());
	}

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public boolean isReentrant() {
		return reentrant;
	}
}
