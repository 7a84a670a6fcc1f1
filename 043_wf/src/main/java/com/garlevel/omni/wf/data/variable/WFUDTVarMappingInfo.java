/*
 * Parses one UserDefinedVar XML fragment into five immutable ids: the variable, its field, the
 * type and type field that field stands for, and the parent field. WFUDTVarMappings builds one of
 * these for each list element and keys it by variable and field id.
 */
package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.util.xml.XMLParser;

/** One field of a complex variable (a UserDefinedVar element): the type field it holds. */
public class WFUDTVarMappingInfo {
	private final int variableId;
	private final int varFieldId;
	private final int typeId;
	private final int typeFieldId;
	private final int parentVarFieldId;

	public WFUDTVarMappingInfo(String xml) {
		XMLParser parser = new XMLParser(xml);
		// Each id goes through WFVariableMapping.toInt. A null or blank tag value gives 0, and a
		// non-numeric one throws NumberFormatException, so no object is built.
		variableId = WFVariableMapping.toInt(parser.getValueOf("VariableId"));
		varFieldId = WFVariableMapping.toInt(parser.getValueOf("VarFieldId"));
		typeId = WFVariableMapping.toInt(parser.getValueOf("TypeId"));
		typeFieldId = WFVariableMapping.toInt(parser.getValueOf("TypeFieldId"));
		parentVarFieldId = WFVariableMapping.toInt(parser.getValueOf("ParentVarFieldId"));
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
