/*
 * Pairs a to-do index with a string value; both default to 0 and an empty string rather than null.
 */
package com.garlevel.omni.data;

public class WFToDoBDO {
	
	private int toDoIndex = 0;
	private String value = "";
	
	public int getToDoIndex() {
		return toDoIndex;
	}
	public void setToDoIndex(int toDoIndex) {
		this.toDoIndex = toDoIndex;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
