/*
 * Node of a tree of workflow variables and their fields. Each node links up to its parent and down
 * to its children through a map keyed by upper-cased name. Its ids tie it to the variable mapping
 * (variableId, varFieldId) and to the user-defined type field (typeId, typeFieldId). All fields
 * are set once, in the constructor.
 */
package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.sap.constt.SAPConstant;

import java.util.LinkedHashMap;

/**
 * A workflow variable or one field of a complex variable, with its children keyed by
 * upper-cased name (null for a leaf). The field type is the WF type; 11 is complex.
 */
public class WFFieldInfo {
	private int variableId;
	private int varFieldId;
	private String userDefinedName;
	private String systemDefinedName;
	private boolean isArray;
	private int variableType;
	/**
	 * Back-reference to the enclosing node. It is whatever the caller passed, which may be null
	 * for a top-level variable.
	 */
	private WFFieldInfo parent;
	/**
	 * The constructor takes the map as given and does not copy it. A null map marks a leaf.
	 */
	private LinkedHashMap<String, WFFieldInfo> childInfoMap;
	private int typeId;
	private int typeFieldId;
	/**
	 * Type of this field. isComplex tests this value, not variableType.
	 */
	private int fieldType;

	public WFFieldInfo(int variableId, int varFieldId, String userDefinedName, String systemDefinedName,
			boolean isArray, int variableType, WFFieldInfo parent, LinkedHashMap<String, WFFieldInfo> childInfoMap,
			int typeId, int typeFieldId, int fieldType) {
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.userDefinedName = userDefinedName;
		this.systemDefinedName = systemDefinedName;
		this.isArray = isArray;
		this.variableType = variableType;
		this.parent = parent;
		this.childInfoMap = childInfoMap;
		this.typeId = typeId;
		this.typeFieldId = typeFieldId;
		this.fieldType = fieldType;
	}

	public LinkedHashMap<String, WFFieldInfo> getChildInfoMap() {
		return childInfoMap;
	}

	public int getVariableId() {
		return variableId;
	}

	public int getVarFieldId() {
		return varFieldId;
	}

	public String getUserDefinedName() {
		return userDefinedName;
	}

	public boolean isArray() {
		return isArray;
	}

	public int getVariableType() {
		return variableType;
	}

	public int getFieldType() {
		return fieldType;
	}

	/**
	 * Compares fieldType with SAPConstant.TYPE_COMPLEX. A node can therefore count as complex even
	 * while childInfoMap is null, if the caller built it that way.
	 */
	public boolean isComplex() {
		return fieldType == SAPConstant.TYPE_COMPLEX;
	}

	/**
	 * For example, "Order(OrderVar) 3#0 type 11 udt 5#0 array [ITEMS]". The child key list is left
	 * out for a leaf.
	 */
	public String toString() {
		return userDefinedName + "(" + systemDefinedName + ") " + variableId + "#" + varFieldId + " type "
				+ fieldType + " udt " + typeId + "#" + typeFieldId + (isArray ? " array" : "")
				+ (childInfoMap == null ? "" : " " + childInfoMap.keySet());
	}
}
