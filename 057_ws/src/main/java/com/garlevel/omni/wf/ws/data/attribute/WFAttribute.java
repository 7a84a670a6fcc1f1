/*
 * Models a workflow attribute as a tree node that can render itself as XML. Each node holds a
 * name, numeric type codes and a string value. It may also own an ordered childMap of named
 * children, a list of siblings that repeat under the same tag, and a parent link used to reach the
 * root. getXMLValue walks this structure recursively: children go inside the node's tag under
 * their own names, siblings follow the closing tag, and date-typed leaf values are reformatted.
 * The sdf1, sdf2 and date fields are scratch state that each date rendering overwrites.
 */
package com.garlevel.omni.wf.ws.data.attribute;

import com.garlevel.omni.wf.util.misc.WFUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

public class WFAttribute {

	public String name;
	public boolean unbounded = false;
	/**
	 * isComplex tests wfType against 11, and getXMLValue takes its date branch when either type or
	 * wfType is 8.
	 */
	public int type, length, variableId, varFieldId, wfType;
	public String value;
	/**
	 * Entries added through setChildInfo carry a "variableId#" prefix; entries from the
	 * seven-argument constructor or addChildInfo are stored as given.
	 */
	public ArrayList<String> childInfo = null;
	/**
	 * Siblings are further occurrences of this attribute, rendered right after it under the same
	 * tag.
	 */
	public ArrayList<WFAttribute> siblings = null;
	public LinkedHashMap<String,WFAttribute> childMap = null;
	public WFAttribute parentAttribute = null;
	public boolean isRoot = false;
	SimpleDateFormat sdf1 = null;
	SimpleDateFormat sdf2 = null;
	Date date = null;

	/**
	 * Sets type and wfType to 10 and length to 255; variableId and varFieldId keep their default
	 * of 0.
	 */
	public WFAttribute() {
		name = null;
		type = 10;
		length = 255;
		value = null;
		wfType = 10;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a null or non-numeric type or length;
	 * wfType and the ids stay 0 here.
	 */
	public WFAttribute(String name, String type, String length, String value) {
		setName(name);
		setType(Integer.parseInt(type));
		setLength(Integer.parseInt(length));
		setValue(value);
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, String value) {
		this.name = name;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.type = type;
		this.wfType = wfType;
		this.value = value;
		unbounded = false;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, String value,boolean unbounded) {
		this.name = name;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.type = type;
		this.wfType = wfType;
		this.value = value;
		this.unbounded = unbounded;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, boolean unbounded,boolean isRoot) {
		this.name = name;
		this.type = type;
		this.wfType = wfType;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.unbounded = unbounded;
		this.isRoot=isRoot;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, LinkedHashMap<String,WFAttribute> childMap) {
		this.name = name;
		this.type = type;
		this.wfType = wfType;
		this.childMap = childMap;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.unbounded = false;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, LinkedHashMap<String,WFAttribute> childMap, Vector<String> childKeys) {
		this.name = name;
		this.type = type;
		this.wfType = wfType;
		this.childMap = childMap;
		this.childInfo = new ArrayList<String>(childKeys);
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.unbounded = false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVariableId() {
		return variableId;
	}

	public void setVariableId(int variableId) {
		this.variableId = variableId;
	}

	public int getVarFieldId() {
		return varFieldId;
	}

	public void setVarFieldId(int varFieldId) {
		this.varFieldId = varFieldId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void addChildMap(LinkedHashMap<String,WFAttribute> childMap) {
		this.childMap = childMap;
	}

	public void setChildInfo(Vector<String> childInfoList) {
		// Replaces any earlier list rather than appending. For example, variableId 5 and key
		// "city" store "5#city".
		childInfo = new ArrayList<String>();
		Iterator iter = childInfoList.iterator();
		while (iter.hasNext())
			childInfo.add(variableId + "#" + (String) iter.next());
	}
	
	public void addChildInfo(String child) {
		if (childInfo == null)
			childInfo = new ArrayList<String>();
		
		childInfo.add(child);
	}

	public LinkedHashMap<String,WFAttribute> getChildMap() {
		return childMap;
	}

	public ArrayList<WFAttribute> getSiblings() {
		return siblings;
	}

	public void addSibling(WFAttribute attribute) {
		if (siblings == null)
			siblings = new ArrayList<WFAttribute>();

		siblings.add(attribute);
	}

	@Override
	public String toString() {
		try {
			// A date value that fails to parse makes toString return null instead of throwing.
			return getXMLValue(true, false, this.name);
		} catch (ParseException ex) {
			return null;
		}
	}

	public void setParentAttribute(WFAttribute pAttribute) {
		this.parentAttribute = pAttribute;
	}

	public WFAttribute getParentAttribute() {
		return parentAttribute;
	}

	/**
	 * Follows parent links recursively and returns the first node that has no parent.
	 */
	public WFAttribute getRootAttribute() {
		if (getParentAttribute() != null)
			return this.parentAttribute.getRootAttribute();
		else
			return this;
	}

	public boolean isComplex() {
        return (this.wfType == 11);
    }

	public String getXMLValue(boolean nameAlso,boolean mappedAttrib) throws ParseException{
		return getXMLValue(nameAlso, mappedAttrib, getName());
	}

	public String getXMLValue(boolean nameAlso,boolean mappedAttrib,String enclosingTag) throws ParseException {
		StringBuffer strBuff = new StringBuffer();
		if (nameAlso) {
			strBuff.append("<" + enclosingTag);
			if (mappedAttrib)
				strBuff.append("  isMapped=\"true\">" + enclosingTag);
			else
				strBuff.append(">");
		}
		// When a child map is present the node's own value is never written. Each child is
		// rendered with nameAlso true, so it uses its own name as its tag and inherits
		// mappedAttrib.
		if (this.getChildMap() != null){
			for (Iterator citer = this.getChildMap().values().iterator();citer.hasNext();) 
				strBuff.append(((WFAttribute) citer.next()).getXMLValue(true, mappedAttrib));
		}else{
			// In mapped mode leaf values are left out, and a null value yields an element with
			// empty content.
			if (!(mappedAttrib)) {
				if (this.value != null) {
					String escapedValue = WFUtility.handleSpecialCharInXml(this.value);
					// date values are converted to the xsd:dateTime layout
					if (((this.wfType == 8) || (this.type == 8))) {
						sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						// The escaped value must match "yyyy-MM-dd HH:mm:ss", or the
						// ParseException leaves this method. The output keeps the same fields but
						// puts a literal T between the date and the time.
						date = sdf2.parse(escapedValue); 
						strBuff.append(sdf1.format(date).toString());
					} else
						strBuff.append(escapedValue);
				}
			}
		}
		if (nameAlso)
			strBuff.append("</"+ enclosingTag +">");

		// Siblings are written after the closing tag with the same enclosingTag, so an unbounded
		// attribute renders as repeated elements of one name. Mapped mode skips them.
		if (!(mappedAttrib)) {
			if (this.getSiblings() != null) {
				Iterator iter = this.getSiblings().iterator();
				while (iter.hasNext())
					strBuff.append(((WFAttribute) iter.next()).getXMLValue(true, mappedAttrib, enclosingTag));
			}
		}

		return strBuff.toString();
	}


	public boolean isArray() {
		return unbounded;
	}
}
