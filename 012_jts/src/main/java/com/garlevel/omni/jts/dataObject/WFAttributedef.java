package com.garlevel.omni.jts.dataObject;

import java.util.HashMap;

/** A process's attributes (for one activity, or all with key 0), by upper-case name. */
public class WFAttributedef
{
	private final HashMap<String, WMAttribute> attribMap = new HashMap<>();

	public HashMap<String, WMAttribute> getAttribMap() { return attribMap; }
}
