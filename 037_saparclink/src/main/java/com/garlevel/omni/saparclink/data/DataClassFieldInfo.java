/*
 * Plain bean for one data class field: a numeric id, 0 until set, and a name, null until set.
 */
package com.garlevel.omni.saparclink.data;

public class DataClassFieldInfo {
	private int dataClassFieldId = 0;
	private String dataClassFieldName = null;

	public int getDataClassFieldId() {
		return dataClassFieldId;
	}

	public void setDataClassFieldId(int dataClassFieldId) {
		this.dataClassFieldId = dataClassFieldId;
	}

	public String getDataClassFieldName() {
		return dataClassFieldName;
	}

	public void setDataClassFieldName(String dataClassFieldName) {
		this.dataClassFieldName = dataClassFieldName;
	}

}
