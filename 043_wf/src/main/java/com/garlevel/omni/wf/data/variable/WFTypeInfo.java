/*
 * Reads one field of a user-defined type from its XML. The field's parent type id and field id
 * form the key under which WFTypeInfoMappings stores it.
 */
package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.util.xml.XMLParser;

/** One field of a user-defined type (a UserDefinedType element). */
public class WFTypeInfo {
	private final int parentTypeId;
	private final int typeFieldId;
	private final String fieldName;
	private final int wfType;
	private final boolean array;

	public WFTypeInfo(String xml) {
		XMLParser parser = new XMLParser(xml);
		parentTypeId = WFVariableMapping.toInt(parser.getValueOf("ParentTypeId"));
		typeFieldId = WFVariableMapping.toInt(parser.getValueOf("TypeFieldId"));
		fieldName = parser.getValueOf("FieldName");
		wfType = WFVariableMapping.toInt(parser.getValueOf("WFType"));
		// Only "Y", after trimming and in any case, marks the field as an array.
		array = parser.getValueOf("Unbounded").trim().equalsIgnoreCase("Y");
	}

	/**
	 * Parent type 7 with field 3 gives "7#3".
	 */
	String getKey() {
		return parentTypeId + "#" + typeFieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isArray() {
		return array;
	}

	public int getWFType() {
		return wfType;
	}
}
