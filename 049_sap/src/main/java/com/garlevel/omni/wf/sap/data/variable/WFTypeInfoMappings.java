package com.garlevel.omni.wf.sap.data.variable;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.LinkedHashMap;

/**
 * The UserDefinedTypeInfo list of the process definition, keyed "ParentTypeId#TypeFieldId", the
 * type and type field a complex variable's field points at.
 */
public class WFTypeInfoMappings {
	private LinkedHashMap<String, WFTypeInfo> typeInfoMap = new LinkedHashMap<String, WFTypeInfo>();

	public WFTypeInfoMappings(XMLParser parser) {
		WFXmlList list = parser.createList("UserDefinedTypeInfo", "UserDefinedType");
		list.reInitialize();
		while (list.hasMoreElements()) {
			typeInfoMap.put(list.getVal("ParentTypeId").trim() + "#" + list.getVal("TypeFieldId").trim(),
					new WFTypeInfo(list.getVal("FieldName"), Integer.parseInt(list.getVal("WFType").trim()),
							list.getVal("Unbounded").trim().equalsIgnoreCase("Y")));
			list.skip();
		}
	}

	public WFTypeInfo get(String key) {
		return typeInfoMap.get(key);
	}
}
