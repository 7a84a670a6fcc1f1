package com.garlevel.omni.wf.sap.data.variable;

/**
 * One UserDefinedVar element: a field of a complex variable and the type field it stands for.
 */
public class WFUDTVarMappingInfo {
	private int variableId;
	private int varFieldId;
	private int typeId;
	private int typeFieldId;
	private int parentVarFieldId;

	public WFUDTVarMappingInfo(int variableId, int varFieldId, int typeId, int typeFieldId, int parentVarFieldId) {
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.typeId = typeId;
		this.typeFieldId = typeFieldId;
		this.parentVarFieldId = parentVarFieldId;
	}

	public int getVariableId() {
		return variableId;
	}

	public int getVarFieldId() {
		return varFieldId;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getTypeFieldId() {
		return typeFieldId;
	}

	public int getParentVarFieldId() {
		return parentVarFieldId;
	}
}
