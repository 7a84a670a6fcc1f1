/*
 * Keeps a work item's attributes in two insertion-ordered maps. One is keyed by upper-cased name,
 * the other by "variableId#varFieldId" for attributes with a nonzero id. set and setExtended read
 * a server list through XMLParser. Each entry is built by add from the process's variable
 * mappings, then its ids are overridden from the XML and it is re-added. Id lookups try the id map
 * first, then search every attribute tree depth-first. toString writes all attributes back in
 * insertion order inside a list tag.
 */
package com.garlevel.omni.wf.data.attribute;

import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.variable.WFVariableMapping;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A work item's attributes, by upper-cased name and by "variableId#varFieldId". The server lists
 * them as <Attributes><Attribute><Name/><Type/><Length/><Value/>[<VariableId/><VarFieldId/>]
 * </Attribute>...</Attributes>; a name the process maps takes its variable id and type from there.
 */
public class WFAttributeList {

	private final WFProcess wfProcess;
	private final RegistrationInfo regInfo;
	private final LinkedHashMap<String, WFAttribute> attributes = new LinkedHashMap<String, WFAttribute>();
	private final LinkedHashMap<String, WFAttribute> varIdAttributeMap = new LinkedHashMap<String, WFAttribute>();

	public WFAttributeList(WFProcess wfProcess, RegistrationInfo regInfo) {
		this.wfProcess = wfProcess;
		this.regInfo = regInfo;
	}

	/**
	 * Null or blank text gives dflt, so " 12 " gives 12 and "" gives dflt. Text that is not a
	 * number throws NumberFormatException.
	 */
	private static int toInt(String s, int dflt) {
		s = s == null ? "" : s.trim();
		return s.isEmpty() ? dflt : Integer.parseInt(s);
	}

	public void set(XMLParser parser) {
		setExtended(parser, "Attributes");
	}

	/** Adds the Attribute elements of the given list to this one. */
	public void setExtended(XMLParser parser, String listTag) {
		WFXmlList list = parser.createList(listTag, "Attribute");
		for (list.reInitialize(); list.hasMoreElements(); list.skip()) {
			String name = list.getVal("Name");
			add(name, list.getVal("Type"), list.getVal("Length"), list.getVal("Value"), wfProcess);
			// add has just stored the attribute under its name. Fetching it back lets the XML's
			// VariableId and VarFieldId replace the mapped ids, while blank tags keep the current
			// ones.
			WFAttribute attr = get(name);
			attr.setVariableId(toInt(list.getVal("VariableId"), attr.getVariableId()));
			attr.setVarFieldId(toInt(list.getVal("VarFieldId"), attr.getVarFieldId()));
			// Re-adding stores the attribute under its new id key. An entry made under the earlier
			// key remains in the id map as well.
			add(attr);
		}
	}

	public void add(WFAttribute attribute) {
		// Names differing only in case share one key, so a later "AMOUNT" replaces an earlier
		// "Amount".
		attributes.put(attribute.getName().toUpperCase(), attribute);
		// An attribute whose two ids are both 0 can be found only by name.
		if (attribute.getVariableId() != 0 || attribute.getVarFieldId() != 0)
			varIdAttributeMap.put(attribute.getVariableId() + "#" + attribute.getVarFieldId(), attribute);
	}

	public void add(String name, String type, String length, String value, WFProcess process) {
		// A blank type becomes 10.
		int iType = toInt(type, 10);
		// The mapping is looked up with the name exactly as given, not upper-cased.
		WFVariableMapping mapping = process.getVariableMappings() == null ? null
				: process.getVariableMappings().get(name);
		// An unmapped name gets ids 0 and the parsed type for both types. A mapped one takes its
		// variable id, type and array flag from the mapping.
		WFAttribute attr = mapping == null
				? new WFAttribute(name, 0, 0, iType, iType, value, process, regInfo)
				: new WFAttribute(name, mapping.getVariableId(), 0, iType, mapping.getVariableType(), value, process,
						mapping.isArray(), regInfo);
		attr.setLength(toInt(length, 0));
		attr.setRoot();
		add(attr);
	}

	public boolean check(String name) {
		return attributes.containsKey(name.toUpperCase());
	}

	public void clear() {
		attributes.clear();
		varIdAttributeMap.clear();
	}

	public WFAttribute get(String name) {
		return name == null ? null : attributes.get(name.toUpperCase());
	}

	/** The attribute, or the field of a complex one, with these ids. */
	public WFAttribute get(int variableId, int varFieldId) {
		WFAttribute attr = varIdAttributeMap.get(variableId + "#" + varFieldId);
		if (attr != null)
			return attr;
		// Fallback for fields inside complex attributes that are not in the id map. Roots are
		// searched in insertion order, and the first match wins.
		for (WFAttribute root : attributes.values()) {
			WFAttribute found = find(root, variableId, varFieldId);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Checks the node itself before recursing into its children in the child map's order.
	 */
	private static WFAttribute find(WFAttribute attr, int variableId, int varFieldId) {
		if (attr.getVariableId() == variableId && attr.getVarFieldId() == varFieldId)
			return attr;
		if (attr.getChildMap() != null)
			for (WFAttribute child : attr.getChildMap().values()) {
				WFAttribute found = find(child, variableId, varFieldId);
				if (found != null)
					return found;
			}
		return null;
	}

	public int getTypeOf(String name) {
		WFAttribute attr = get(name);
		return attr == null ? 0 : attr.getWFType();
	}

	public String getValueOf(String name) {
		WFAttribute attr = get(name);
		return attr == null ? null : attr.getValue();
	}

	public String getValueOf(int variableId, int varFieldId) {
		WFAttribute attr = get(variableId, varFieldId);
		return attr == null ? null : attr.getValue();
	}

	public WFAttribute setValueOf(String name, String value) {
		WFAttribute attr = get(name);
		if (attr != null)
			attr.setValue(value);
		return attr;
	}

	public WFAttribute setValueOf(int variableId, int varFieldId, String value) {
		WFAttribute attr = get(variableId, varFieldId);
		if (attr != null)
			attr.setValue(value);
		return attr;
	}

	/** An array attribute: the first value on the attribute, the others on its siblings. */
	public WFAttribute setValueOf(int variableId, int varFieldId, ArrayList values) {
		WFAttribute attr = get(variableId, varFieldId);
		if (attr == null)
			return null;
		// Clearing first means a shorter list drops the old extra values. An empty list leaves the
		// first value as it was.
		attr.clearSiblings();
		for (int i = 0; i < values.size(); i++) {
			// Each element becomes text through toString, while a null element stays null.
			String value = values.get(i) == null ? null : values.get(i).toString();
			if (i == 0)
				attr.setValue(value);
			else {
				WFAttribute sibling = (WFAttribute) attr.clone();
				// Ensures each added sibling has no sibling list of its own.
				sibling.clearSiblings();
				sibling.setValue(value);
				attr.addSibling(sibling);
			}
		}
		return attr;
	}

	/**
	 * Returns the live map, so changes made through it affect this list.
	 */
	public LinkedHashMap<String, WFAttribute> getVarIdAttributeMap() {
		return varIdAttributeMap;
	}

	public String toString(String listTag) {
		StringBuffer buff = new StringBuffer("<" + listTag + ">");
		for (WFAttribute attr : attributes.values())
			buff.append(attr.toString());
		return buff.append("</" + listTag + ">").toString();
	}

	@Override
	public String toString() {
		return toString("Attributes");
	}
}
