/*
 * Walks the UserDefinedVarInfo list once and stores one WFUDTVarMappingInfo per element, keyed by
 * variable and field id. The getTypeId and getTypeFieldId helpers let callers resolve a key
 * straight to the type field it points at.
 */
package com.garlevel.omni.wf.sap.data.variable;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.LinkedHashMap;

/**
 * The UserDefinedVarInfo list of the process definition, keyed "variableId#varFieldId".
 */
public class WFUDTVarMappings {
	private LinkedHashMap<String, WFUDTVarMappingInfo> udtVarMap = new LinkedHashMap<String, WFUDTVarMappingInfo>();

	public WFUDTVarMappings(XMLParser parser) {
		WFXmlList list = parser.createList("UserDefinedVarInfo", "UserDefinedVar");
		list.reInitialize();
		while (list.hasMoreElements()) {
			// WFXmlList.getVal returns "" for a missing tag, so a missing or blank id makes
			// Integer.parseInt throw NumberFormatException and the constructor fails. The wf-side
			// class maps such values to 0 instead.
			WFUDTVarMappingInfo info = new WFUDTVarMappingInfo(Integer.parseInt(list.getVal("VariableId").trim()),
					Integer.parseInt(list.getVal("VarFieldId").trim()), Integer.parseInt(list.getVal("TypeId").trim()),
					Integer.parseInt(list.getVal("TypeFieldId").trim()),
					Integer.parseInt(list.getVal("ParentVarFieldId").trim()));
			// For example, VariableId 7 and VarFieldId 3 give "7#3". A repeated pair overwrites
			// the earlier entry.
			udtVarMap.put(info.getVariableId() + "#" + info.getVarFieldId(), info);
			list.skip();
		}
	}

	public WFUDTVarMappingInfo get(String key) {
		return udtVarMap.get(key);
	}

	public LinkedHashMap<String, WFUDTVarMappingInfo> getUDTVarMap() {
		return udtVarMap;
	}

	/**
	 * The key must exist, because an unknown key makes the lookup return null and the call throws
	 * NullPointerException.
	 */
	public int getTypeId(String key) {
		return udtVarMap.get(key).getTypeId();
	}

	public int getTypeFieldId(String key) {
		return udtVarMap.get(key).getTypeFieldId();
	}
}
