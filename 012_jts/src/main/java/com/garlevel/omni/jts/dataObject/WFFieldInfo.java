/*
 * Describes one process variable and, for a complex variable, its member fields, and writes itself
 * into a DOM. The public serializeFieldInfo overloads all go through the private one. That method
 * appends an Attribute element with Name, Type, Length, Unbounded and RightsInfo, an optional
 * Scope and EntityName, and then recurses into each child in insertion order.
 */
package com.garlevel.omni.jts.dataObject;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A process variable (VarMappingTable row): user name, mapped table and column, external object, type and rights. */
public class WFFieldInfo
{
	private final int variableId, extObjId, wfType, length;
	private final String name, mappedTable, mappedColumn, rightsInfo;
	private final boolean array;
	/**
	 * Kept in insertion order so children are written in the order they were added. A non-empty
	 * map is what makes isComplex true.
	 */
	private final LinkedHashMap<String, WFFieldInfo> childInfoMap = new LinkedHashMap<>();
	private final LinkedHashMap<String, WFRelationInfo> relationMap = new LinkedHashMap<>();
	private String parentInfo;
	private int varFieldId, parentVarFieldId;

	public WFFieldInfo(int variableId, String name, String mappedTable, String mappedColumn, int extObjId, int wfType, int length, boolean array, String rightsInfo)
	{
		this.variableId = variableId; this.name = name; this.mappedTable = mappedTable; this.mappedColumn = mappedColumn;
		this.extObjId = extObjId; this.wfType = wfType; this.length = length; this.array = array; this.rightsInfo = rightsInfo;
	}

	public int getVariableId() { return variableId; }
	public String getName() { return name; }
	public String getMappedTable() { return mappedTable; }
	public String getMappedColumn() { return mappedColumn; }
	public int getExtObjId() { return extObjId; }
	public int getWfType() { return wfType; }
	public String getRightsInfo() { return rightsInfo; }
	public boolean isArray() { return array; }
	public boolean isComplex() { return !childInfoMap.isEmpty(); }
	public LinkedHashMap<String, WFFieldInfo> getChildInfoMap() { return childInfoMap; }
	/** The key ("variableId#varFieldId") of the complex variable this field is a member of (null at the top level). */
	public String getParentInfo() { return parentInfo; }
	public int getVarFieldId() { return varFieldId; }
	public int getParentVarFieldId() { return parentVarFieldId; }
	/** How this complex variable's tables join (empty for a plain variable). */
	public LinkedHashMap<String, WFRelationInfo> getRelationMap() { return relationMap; }

	/** Appends this variable as an Attribute element under parent. */
	public void serializeFieldInfo(Document doc, Element parent, String engine) { serializeFieldInfo(doc, parent, null, null, engine); }

	/**
	 * Writes the element with no entity name, then appends VariableId as variableId plus idOffset,
	 * so id 3 with offset 100 gives 103. This VariableId follows any child Attribute elements.
	 */
	public void serializeFieldInfo(Document doc, Element parent, String scope, int idOffset, String engine)
	{
		Element e = serializeFieldInfo(doc, parent, scope, null, engine, 0);
		add(doc, e, "VariableId", String.valueOf(variableId + idOffset));
	}

	public void serializeFieldInfo(Document doc, Element parent, String scope, String entityName, String engine) { serializeFieldInfo(doc, parent, scope, entityName, engine, 0); }

	/**
	 * Attaches the new element to parent before filling it and returns it, so the caller can add
	 * more children after the recursion.
	 */
	private Element serializeFieldInfo(Document doc, Element parent, String scope, String entityName, String engine, int unused)
	{
		Element e = doc.createElement("Attribute");
		parent.appendChild(e);
		add(doc, e, "Name", name);
		add(doc, e, "Type", String.valueOf(wfType));
		add(doc, e, "Length", String.valueOf(length));
		add(doc, e, "Unbounded", array ? "Y" : "N");
		add(doc, e, "RightsInfo", rightsInfo);
		// Scope is written whenever it is non-null, even if empty, while EntityName must also be
		// non-empty.
		if (scope != null)
			add(doc, e, "Scope", scope);
		if (entityName != null && !entityName.isEmpty())
			add(doc, e, "EntityName", entityName);
		for (WFFieldInfo child : childInfoMap.values())
			child.serializeFieldInfo(doc, e, null, null, engine, 0);
		return e;
	}

	private static void add(Document doc, Element parent, String tag, String value)
	{
		Element c = doc.createElement(tag);
		// A null value gives an empty element, not the text "null".
		c.setTextContent(value == null ? "" : value);
		parent.appendChild(c);
	}
}
