package com.garlevel.omni.jts.dataObject;

import java.util.LinkedHashMap;

/** A process's variables (for one activity, or all with key 0), by upper-case user-defined name. */
public class WFVariabledef
{
	private final LinkedHashMap<String, WFFieldInfo> attribMap = new LinkedHashMap<>();

	private final LinkedHashMap<String, WFFieldInfo> allFieldInfoMap = new LinkedHashMap<>();

	public LinkedHashMap<String, WFFieldInfo> getAttribMap() { return attribMap; }

	/** Every field by "variableId#varFieldId". */
	public LinkedHashMap<String, WFFieldInfo> getAllFieldInfoMap() { return allFieldInfoMap; }
}
