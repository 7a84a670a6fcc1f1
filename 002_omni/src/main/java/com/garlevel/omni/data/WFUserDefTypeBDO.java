/*
 * Indexes a type's fields twice, by id and by upper-cased name. Both maps are created on the first
 * addVarField, and lookups need at least one such call before them.
 */
package com.garlevel.omni.data;

import java.util.HashMap;

public class WFUserDefTypeBDO {
	private int typeId;
	private String typeName;
	private int extensionTypeId;
	private HashMap varFieldIdMap = null;
	private HashMap varFieldNameMap = null;

	public WFUserDefTypeBDO() {
	}

	public WFUserDefTypeBDO(int typeId, String typeName, int extensionTypeId) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.extensionTypeId = extensionTypeId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void addVarField(WFVarFieldBDO varField) {
		if (varFieldIdMap == null) {
			varFieldIdMap = new HashMap();
			varFieldNameMap = new HashMap();
		}
		// Ids are keyed as strings, so field 7 sits under "7"; a repeated id replaces the earlier
		// field.
		varFieldIdMap.put(String.valueOf(varField.getFieldId()), varField);
		varFieldNameMap.put(varField.getFieldName().toUpperCase(), varField);
	}

	public WFVarFieldBDO getVarFieldById(int varFieldId) {
		WFVarFieldBDO varField = (WFVarFieldBDO) varFieldIdMap.get(String
				.valueOf(varFieldId));
		return varField;
	}

	public WFVarFieldBDO getVarFieldByName(String varFieldName) {
		// Upper-casing the query makes name lookup case-insensitive: "amount" finds a field added
		// as "Amount".
		WFVarFieldBDO varField = (WFVarFieldBDO) varFieldNameMap.get(varFieldName
				.toUpperCase());
		return varField;
	}

	/**
	 * Returns the live id map, not a copy, or null before any field is added.
	 */
	public HashMap getVarFieldMap() {
		return varFieldIdMap;
	}
}
