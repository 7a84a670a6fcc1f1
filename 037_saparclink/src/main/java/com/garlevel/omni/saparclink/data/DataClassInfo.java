package com.garlevel.omni.saparclink.data;

/**
 * Id and name of one data class. The id starts at 0 and the name at null until set.
 */
public class DataClassInfo {
	private int dataClassId = 0;
	private String dataClassName = null;

	public int getDataClassId() {
		return dataClassId;
	}

	public void setDataClassId(int dataClassId) {
		this.dataClassId = dataClassId;
	}

	public String getDataClassName() {
		return dataClassName;
	}

	public void setDataClassName(String dataClassName) {
		this.dataClassName = dataClassName;
	}

}
