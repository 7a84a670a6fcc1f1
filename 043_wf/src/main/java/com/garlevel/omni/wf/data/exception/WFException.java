package com.garlevel.omni.wf.data.exception;

import com.garlevel.omni.wf.util.xml.XMLParser;

/** One exception defined on the process (an Exception element of the process definition). */
public class WFException {
	private final int id;
	private final String name;
	private final String description;

	public WFException(String xml) {
		XMLParser parser = new XMLParser(xml);
		String s = parser.getValueOf("ExceptionId").trim();
		id = s.isEmpty() ? 0 : Integer.parseInt(s);
		name = parser.getValueOf("ExceptionName");
		description = parser.getValueOf("Description");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
