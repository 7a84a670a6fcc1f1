package com.garlevel.omni.jts.dataObject;

/** A work-item attribute: name, value, workflow type, scope and the external object it lives in. */
public class WMAttribute
{
	public String name, value;
	public int type, extObj, length, precision;
	public char scope;
	public WMAttribute(String name, String value, int type) { this.name = name; this.value = value; this.type = type; }
	public WMAttribute(String name, int extObj, int type, char scope) { this.name = name; this.extObj = extObj; this.type = type; this.scope = scope; }
}
