/*
 * WFAttribute holds one workflow variable as a string value, together with its variable and field
 * ids, a storage type and a separate wfType code that decides how the value is normalized and
 * parsed. It can also sit in a tree: childMap holds child attributes by key, childInfo holds child
 * keys, siblings holds repeated copies, and parentAttribute links upward. setValue normalizes date
 * text and then calls setChanged, which marks every ancestor as changed too. getValueObject turns
 * the string into a typed object according to wfType. toString renders an XML fragment using the
 * owning process's variable mappings, and clone deep-copies the children and siblings.
 */
package com.garlevel.omni.wf.data.attribute;

import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.variable.WFVariableMappings;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WFAttribute implements Cloneable
{
	public String name;
	public int variableId;
	public int varFieldId;
	public int type;
	public int length;
	public String value;
	private WFProcess wfProcess = null;
	/**
	 * Selects the parsing branch in getValueObject and the normalization in setValue; 11 makes
	 * isComplex true.
	 */
	private int wfType;
	private boolean unbounded = false;
	/**
	 * Child keys: setChildInfo prefixes each with variableId and "#", while addChildInfo and the
	 * key-vector constructor store them as given.
	 */
	private ArrayList<String> childInfo = null;
	private ArrayList<WFAttribute> siblings = null;
	private LinkedHashMap<String, WFAttribute> childMap = null;
	private WFAttribute parentAttribute = null;
	private boolean isRoot = false;
	private boolean isChanged = false;
	private RegistrationInfo regInfo = null;

	/**
	 * type and wfType start at 10, which getValueObject returns as the plain string; only this
	 * constructor sets length to 255, so the others leave it at 0.
	 */
	public WFAttribute(WFProcess wfProcess, RegistrationInfo regInfo)
	{
		name = null;
		type = 10;
		length = 255;
		value = null;
		wfType = 10;
		this.wfProcess = wfProcess;
		variableId = 0;
		varFieldId = 0;
		unbounded = false;
		this.regInfo = regInfo;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, String value, WFProcess wfProcess, RegistrationInfo regInfo)
	{
		this.name = name;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.type = type;
		this.wfType = wfType;
		this.value = value;
		this.wfProcess = wfProcess;
		unbounded = false;
		this.regInfo = regInfo;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, String value, WFProcess wfProcess, boolean unbounded, RegistrationInfo regInfo)
	{
		this.name = name;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.type = type;
		this.wfType = wfType;
		this.value = value;
		this.wfProcess = wfProcess;
		this.unbounded = unbounded;
		this.regInfo = regInfo;
	}

	/**
	 * value stays null here; this is the only constructor that sets isRoot.
	 */
	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, boolean unbounded, WFProcess wfProcess, boolean isRoot, RegistrationInfo regInfo)
	{
		this.name = name;
		this.type = type;
		this.wfType = wfType;
		this.wfProcess = wfProcess;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		this.unbounded = unbounded;
		this.isRoot = isRoot;
		this.regInfo = regInfo;
	} // WFAttribute()

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, LinkedHashMap<String, WFAttribute> childMap, WFProcess wfProcess, RegistrationInfo regInfo)
	{
		this.name = name;
		this.type = type;
		this.wfType = wfType;
		this.childMap = childMap;
		this.wfProcess = wfProcess;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		unbounded = false;
		this.regInfo = regInfo;
	}

	public WFAttribute(String name, int variableId, int varFieldId, int type, int wfType, LinkedHashMap<String, WFAttribute> childMap, Vector<String> childKeys, WFProcess wfProcess, RegistrationInfo regInfo)
	{
		this.name = name;
		this.type = type;
		this.wfType = wfType;
		this.childMap = childMap;
		childInfo = new ArrayList<String>(childKeys);
		this.wfProcess = wfProcess;
		this.variableId = variableId;
		this.varFieldId = varFieldId;
		unbounded = false;
		this.regInfo = regInfo;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getVariableId()
	{
		return variableId;
	}

	public void setVariableId(int variableId)
	{
		this.variableId = variableId;
	}

	public int getVarFieldId()
	{
		return varFieldId;
	}

	public void setVarFieldId(int varFieldId)
	{
		this.varFieldId = varFieldId;
	}

	public void setParentAttribute(WFAttribute pAttribute)
	{
		parentAttribute = pAttribute;
	}

	public WFAttribute getParentAttribute()
	{
		return parentAttribute;
	}

	/**
	 * A failed conversion yields null, since every parse sits in its own try block; Integer, Long
	 * and Float parsing of a null value also ends there. Boolean.valueOf never throws and returns
	 * false for null or any text other than "true" ignoring case.
	 */
	public Object getValueObject()
	{
		Object returnValue = null;

		switch (wfType)
		{
			case 3:
				try
				{
					returnValue = Integer.valueOf(value);
				}
				catch (Exception ex1)
				{
					returnValue = null;
				}
				break;
			case 4:
				try
				{
					returnValue = Long.valueOf(value);
				}
				catch (Exception ex1)
				{
					returnValue = null;
				}
				break;
			case 6:
				try
				{
					returnValue = Float.valueOf(value);
				}
				catch (Exception ex1)
				{
					returnValue = null;
				}
				break;
			// A value lacking either a space or a colon gets " 00:00:00" appended, so a bare
			// yyyy-MM-dd string parses as midnight; the rewrite is stored back into value. On a
			// parse failure value itself is set to null and the method returns null.
			case 8:
			case 15:
				try
				{
					if (value.indexOf(" ") == -1 || value.indexOf(":") == -1)
						value = value + " 00:00:00";
					returnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
				}
				catch (Exception ex2)
				{
					value = null;
				}
				break;
			case 10:
				returnValue = value;
				break;
			case 12:
				try
				{
					returnValue = Boolean.valueOf(value);
				}
				catch (Exception exp)
				{
					returnValue = null;
				}
				break;
			// Time-only text such as "13:45:00" has no hyphen and becomes "1900-01-01 13:45:00"
			// before parsing; the rewritten text also replaces value, and a failure clears value.
			case 16:
				/* date is unimportant here */
				try
				{
					if (value.indexOf("-") == -1)
						value = "1900-01-01 " + value;
					returnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
				}
				catch (Exception ex2)
				{
					value = null;
				}
				break;
			// Unknown wfType codes fall back to the raw string, as case 10 does.
			default:
				returnValue = value;		
		}

		return returnValue;
	}

	/**
	 * Reads the process's dynamic constants rather than this attribute's own value; it returns
	 * null when attribute is null, the constants map is absent or the key has no entry, and it
	 * logs the value it found through regInfo.
	 */
	public String getValueOf(String attribute)
	{
		String returnValue = null;

		if (attribute != null)
		{
			if (wfProcess.getDynamicConstants() != null)
			{
				if (wfProcess.getDynamicConstants().get(attribute) != null)
				{
					PSUtility.writeOut("inside method get value of..." + wfProcess.getDynamicConstants().get(attribute).getValue(),regInfo);
					returnValue = wfProcess.getDynamicConstants().get(attribute).getValue();
				}
			}
		}
		return returnValue;
	}

	public String getValue()
	{
		return this.value;
	}

	/**
	 * Stores the value exactly as given, with no trimming, no date normalization and no change
	 * marking.
	 */
	public void putValue(String value)
	{
		this.value = value;
	}

	/**
	 * Input is trimmed first. For wfType 15, text containing a space keeps only what precedes the
	 * first space, so "2020-01-02 10:00:00" becomes "2020-01-02"; text with a colon but no space
	 * is left as is. For wfType 8, a value missing a space or a colon gets a midnight time
	 * appended. A null value is stored as null and still marks the attribute changed.
	 */
	public void setValue(String value)
	{
		if (value != null)
		{
			value = value.trim();
			if (wfType == 15 && (value.indexOf(" ") > -1 || value.indexOf(":") > -1))
			{
				int spaceIndex = value.indexOf(" ");
				if (spaceIndex > -1)
					value = value.substring(0, spaceIndex);
			}
			else if (wfType == 8 && (value.indexOf(" ") == -1 || value.indexOf(":") == -1))
			{
				value = value + " 00:00:00";
			}
		}
		this.value = value;
		setChanged();
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getWFType()
	{
		return wfType;
	}

	public void setWFType(int wfType)
	{
		this.wfType = wfType;
	}

	public int getLength()
	{
		return this.length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public boolean isChanged()
	{
		return isChanged;
	}

	/**
	 * The flag propagates through parentAttribute recursively, so a change to a nested field also
	 * flags each enclosing attribute up to one with no parent.
	 */
	public void setChanged()
	{
		isChanged = true;

		if (getParentAttribute() != null)
		{
			getParentAttribute().setChanged();
		}
	}

	public ArrayList<String> getChildInfo()
	{
		return this.childInfo;

	}

	/**
	 * Replaces any earlier list; with variableId 7 and key "AMOUNT" the stored entry is
	 * "7#AMOUNT".
	 */
	public void setChildInfo(Vector<String> childInfoList)
	{
		this.childInfo = new ArrayList<String>();
		Iterator iter = childInfoList.iterator();
		while (iter.hasNext())
		{
			this.childInfo.add(variableId + "#" + (String) iter.next());
		}
	}

	public void addChildInfo(String child)
	{
		if (this.childInfo == null)
			this.childInfo = new ArrayList<String>();
		this.childInfo.add(child);
	}

	public LinkedHashMap<String, WFAttribute> getChildMap()
	{
		return this.childMap;
	}

	/**
	 * Keeps the caller's map reference rather than copying it, so later changes to that map show
	 * through here.
	 */
	public void addChildMap(LinkedHashMap<String, WFAttribute> childMap)
	{
		this.childMap = childMap;
	}

	public ArrayList<WFAttribute> getSiblings()
	{
		return this.siblings;
	}

	public void addSibling(WFAttribute attribute)
	{
		if (siblings == null)
			siblings = new ArrayList<WFAttribute>();
		siblings.add(attribute);
	}

	/**
	 * Appends clones to any siblings already present instead of replacing them; call clearSiblings
	 * first for a fresh list.
	 */
	public void setSiblings(ArrayList<WFAttribute> isiblings)
	{
		if (siblings == null)
			siblings = new ArrayList<WFAttribute>();
		for (int i = 0; i < isiblings.size(); i++)
		{
			siblings.add((WFAttribute) isiblings.get(i).clone());
		}
	}

	public boolean isComplex()
	{
		return wfType == 11;
	}

	public boolean isArray()
	{
		return unbounded;
	}

	public boolean isRoot()
	{
		return isRoot;
	} // end isRoot()

	public void clearSiblings()
	{
		if (siblings != null)
		{
			siblings.clear();
		}
	}

	/**
	 * The system-defined name falls back to name when the mappings return null or blank text;
	 * wfProcess and its mappings must be set before calling this.
	 */
	public String toString()
	{
		XMLGenerator gen = new XMLGenerator();
		WFVariableMappings mappings = wfProcess.getVariableMappings();
		String strSystemDefinedName = mappings.getSystemDefinedName(name);

		if ((strSystemDefinedName == null) || (strSystemDefinedName.trim().equals("")))
		{
			strSystemDefinedName = name;
		}

		gen.writeStartTag("Attribute");
		gen.writeElement("Name", name);
		gen.writeElement("Type", String.valueOf(type));
		gen.writeElement("Length", String.valueOf(length));
		gen.writeElement("Value", value);
		gen.writeElement("SystemDefinedName", strSystemDefinedName);
		gen.writeElement("ExtObjId", mappings.getExtObjId(name));
		gen.writeEndTag("Attribute");
		return gen.getXml().toString();
	}

	/**
	 * The constructor used here copies name, ids, type, wfType, value, unbounded and regInfo only,
	 * so the copy has length 0, no root or changed flag and no parent link, and its children get
	 * no parent link either.
	 */
	public Object clone()
	{
		WFAttribute attr = new WFAttribute(name, variableId, varFieldId, type, wfType, value, wfProcess, unbounded, regInfo);
		if (childMap != null)
		{
			LinkedHashMap<String, WFAttribute> children = new LinkedHashMap<String, WFAttribute>();
			Set entrySet = childMap.entrySet();
            Iterator iter = entrySet.iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
				String key = (String) mapEntry.getKey();
				WFAttribute att = (WFAttribute) ((WFAttribute) mapEntry.getValue()).clone();
				// Keys are upper-cased in the copy, so lookups in a cloned childMap need
				// upper-case keys even if the source map used other cases.
				children.put(key.toUpperCase(), att);
			}
			attr.addChildMap(children);
		}
		if (childInfo != null)
		{
			Iterator iter = childInfo.iterator();
			while (iter.hasNext())
			{
				attr.addChildInfo((String) iter.next());
			}
		}
		if (siblings != null)
		{
			Iterator iter = siblings.iterator();
			while (iter.hasNext())
			{
				// Each sibling is cloned recursively, so the copy shares no sibling objects with
				// the source.
				attr.addSibling((WFAttribute) ((WFAttribute) iter.next()).clone());
			}
		}
		return attr;
	}

	public void setRoot()
	{
		isRoot = true;
	}
}
