/*
 * Mutable node of a work-item attribute tree. A leaf carries a name, type, length and value.
 * Children are added with addChild and further array elements with addSibling, and both
 * collections stay null until their first add. isComplex depends only on whether any child has
 * been added. toString renders just this node's own fields and does not include children or
 * siblings.
 */
package com.garlevel.omni.wf.util.workitem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One attribute of a work item on the utility side: a simple value, or (isComplex) a tree of
 * child attributes keyed by upper-cased name; repeated elements of an array are its siblings.
 */
public class WFAttribute {
	private String name;
	private String variableId;
	private String varFieldId;
	private int type;
	private int length;
	private String value;
	/**
	 * Stays null until the first addChild. Callers of getChildMap must handle null.
	 */
	private LinkedHashMap<String, WFAttribute> childMap = null;
	/**
	 * Stays null until the first addSibling. It holds the further elements of an array attribute.
	 */
	private ArrayList<WFAttribute> siblings = null;

	public WFAttribute(String name) {
		this.name = name;
	}

	public WFAttribute(String name, String type, String length, String value) {
		this.name = name;
		// Null or blank text gives 0, and " 12 " gives 12. Non-numeric text throws
		// NumberFormatException from the constructor.
		this.type = type == null || type.trim().isEmpty() ? 0 : Integer.parseInt(type.trim());
		this.length = length == null || length.trim().isEmpty() ? 0 : Integer.parseInt(length.trim());
		this.value = value;
	}

	/**
	 * The order here is length then type, the reverse of the string constructor, so check the
	 * argument order when calling it.
	 */
	public WFAttribute(String name, String variableId, String varFieldId, int length, int type, String value) {
		this.name = name;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.length = length;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public String getVarFieldId() {
		return varFieldId;
	}

	public void setVarFieldId(String varFieldId) {
		this.varFieldId = varFieldId;
	}

	/**
	 * Creates the map lazily. A key that is already present has its child replaced, but the key
	 * keeps its place in insertion order.
	 */
	public void addChild(String key, WFAttribute child) {
		if (childMap == null)
			childMap = new LinkedHashMap<String, WFAttribute>();
		childMap.put(key, child);
	}

	/**
	 * Returns null, not an empty map, when no child has been added. The map returned is the live
	 * one.
	 */
	public LinkedHashMap<String, WFAttribute> getChildMap() {
		return childMap;
	}

	public void addSibling(WFAttribute sibling) {
		if (siblings == null)
			siblings = new ArrayList<WFAttribute>();
		siblings.add(sibling);
	}

	/**
	 * Returns null when no sibling has been added.
	 */
	public ArrayList<WFAttribute> getSiblings() {
		return siblings;
	}

	/**
	 * False both before any addChild and when the map exists but is empty.
	 */
	public boolean isComplex() {
		return childMap != null && !childMap.isEmpty();
	}

	/** The form WFAttributeList.set reads back. */
	@Override
	public String toString() {
		// A null value becomes an empty Value element. For example, name "Amount", type 6, length
		// 10 and value null give
		// "<Attribute><Name>Amount</Name><Type>6</Type><Length>10</Length><Value></Value></Attribute>".
		return "<Attribute><Name>" + name + "</Name><Type>" + type + "</Type><Length>" + length + "</Length><Value>"
				+ (value == null ? "" : value) + "</Value></Attribute>";
	}
}
