/*
 * Walks the UserDefinedVarInfo list once at construction and turns each UserDefinedVar element
 * into a WFUDTVarMappingInfo. Entries are stored in list order, so iteration follows the order of
 * the process definition.
 */
package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.LinkedHashMap;

/** The fields of the process's complex variables, keyed "variableId#varFieldId". */
public class WFUDTVarMappings {
	private final LinkedHashMap<String, WFUDTVarMappingInfo> map = new LinkedHashMap<String, WFUDTVarMappingInfo>();

	public WFUDTVarMappings(XMLParser parser) {
		WFXmlList list = parser.createList("UserDefinedVarInfo", "UserDefinedVar");
		for (list.reInitialize(); list.hasMoreElements(); list.skip()) {
			WFUDTVarMappingInfo info = new WFUDTVarMappingInfo(list.getCurrentXml());
			// For example, variable 4 with field 2 gives the key "4#2". A repeated pair replaces
			// the earlier entry but keeps that entry's original position in the map.
			map.put(info.getVariableId() + "#" + info.getVarFieldId(), info);
		}
	}

	/**
	 * Returns the live map, so changes made by a caller show up in later get calls.
	 */
	public LinkedHashMap<String, WFUDTVarMappingInfo> getUDTVarMap() {
		return map;
	}

	public WFUDTVarMappingInfo get(String key) {
		return map.get(key);
	}
}
