/*
 * Reads every UserDefinedType entry of the UserDefinedTypeInfo list into a map in list order. An
 * entry with an existing key replaces the earlier one.
 */
package com.garlevel.omni.wf.data.variable;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.LinkedHashMap;

/** The fields of the process's user-defined types, keyed "parentTypeId#typeFieldId". */
public class WFTypeInfoMappings {
	private final LinkedHashMap<String, WFTypeInfo> map = new LinkedHashMap<String, WFTypeInfo>();

	public WFTypeInfoMappings(XMLParser parser) {
		WFXmlList list = parser.createList("UserDefinedTypeInfo", "UserDefinedType");
		for (list.reInitialize(); list.hasMoreElements(); list.skip()) {
			WFTypeInfo info = new WFTypeInfo(list.getCurrentXml());
			map.put(info.getKey(), info);
		}
	}

	/**
	 * Returns null when no field has this key.
	 */
	public WFTypeInfo get(String key) {
		return map.get(key);
	}
}
