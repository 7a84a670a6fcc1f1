/*
 * Holds the id, name and implementing class name of one activity entry, each set once by the
 * constructor.
 */
package com.garlevel.omni.wf.data.activity;

/** One Activity entry of ACTIVITY.XML. */
public class WFActivityInfo {
	private final String id;
	private final String name;
	private final String className;

	public WFActivityInfo(String id, String name, String className) {
		this.id = id;
		this.name = name;
		this.className = className;
	}

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}
}
