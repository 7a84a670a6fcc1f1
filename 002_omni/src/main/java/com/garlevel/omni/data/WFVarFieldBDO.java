/*
 * Describes one field of a user-defined type: its id, its name, a type code, an unbounded marker
 * and links to two WFUserDefTypeBDO objects.
 */
package com.garlevel.omni.data;

public class WFVarFieldBDO {

	private int fieldId;
	private String fieldName;
	private WFUserDefTypeBDO parentType;
	private int wfType;
	private WFUserDefTypeBDO userDefType;
	/**
	 * Unbounded is a String, not a boolean, so its allowed values are not fixed here.
	 */
	private String unbounded;

	public WFVarFieldBDO() {
		super();
	}

	/**
	 * Sets the id, name, type code and unbounded marker; parentType and userDefType stay null
	 * until their setters run.
	 */
	public WFVarFieldBDO(int fieldId, String fieldName, int wfType,
			String unbounded) {
		super();
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.wfType = wfType;
		this.unbounded = unbounded;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public WFUserDefTypeBDO getParentType() {
		return parentType;
	}

	public void setParentType(WFUserDefTypeBDO parentType) {
		this.parentType = parentType;
	}

	public int getWfType() {
		return wfType;
	}

	public void setWfType(int wfType) {
		this.wfType = wfType;
	}

	public WFUserDefTypeBDO getUserDefType() {
		return userDefType;
	}

	public void setUserDefType(WFUserDefTypeBDO userDefType) {
		this.userDefType = userDefType;
	}

	public String getUnbounded() {
		return unbounded;
	}

	public void setUnbounded(String unbounded) {
		this.unbounded = unbounded;
	}
}
