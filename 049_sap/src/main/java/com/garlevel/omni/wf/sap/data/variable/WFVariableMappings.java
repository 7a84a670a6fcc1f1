/*
 * Parses VariableMapping elements inside VariableMappings XML into a case-insensitive lookup of
 * WFVariableMapping objects. Each entry is stored under its user-defined name in upper case, and
 * every lookup upper-cases its argument the same way. So "Amount" and "AMOUNT" find the same
 * mapping. Most accessors return null, 0 or false when no mapping exists.
 */
package com.garlevel.omni.wf.sap.data.variable;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.sql.Connection;
import java.util.Hashtable;

public class WFVariableMappings {
	private Hashtable<String, WFVariableMapping> variables = new Hashtable<String, WFVariableMapping>();

	public WFVariableMappings(String xml) throws XMLParseException {
		set(xml);
	}

	public WFVariableMappings(XMLParser parser) throws XMLParseException {
		set(parser);
	}

	/**
	 * This constructor reads nothing, so the table stays empty and every lookup finds no mapping.
	 */
	public WFVariableMappings(Connection con, int ProcessDefId) {
	}

	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException {
		WFXmlList mappings = parser.createList("VariableMappings","VariableMapping");
		WFVariableMapping variable = null;
		
		mappings.reInitialize();
		while (mappings.hasMoreElements()) {
			variable = new WFVariableMapping(mappings.getCurrentXml());
			// A later mapping whose name differs only in case replaces the earlier one under the
			// same key.
			variables.put(variable.getUserDefinedName().toUpperCase(), variable);
			mappings.skip();
		}
	}

	/**
	 * Get mapped details of a user defined variable
	 */
	public WFVariableMapping get(String variable) {
		// A null name throws NullPointerException from toUpperCase before the table is consulted.
		return variables.get(variable.toUpperCase());
	}
	
	/**
	 * Get mapped details of all user defined variables
	 */
	public Hashtable<String, WFVariableMapping> getVariablesTable() {
		// Returns the live table, so changes a caller makes here affect later lookups.
		return variables;
	}

	public String getSystemDefinedName(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if (mapping == null) {
			return null;
		}
		return mapping.getSystemDefinedName();
	}

	public String getExtObjId(String variable) {

		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if (mapping == null) {
			return null;
		}
		return mapping.getExtObjId();
	}

	public int getVariableType(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if (mapping == null) {
			return 0;
		}
		return mapping.getVariableType();
	}

	public int getVariableId(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		
		return mapping.getVariableId();
	}

	public boolean isArray(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if (mapping == null) {
			return false;
		}
		return mapping.isArray();
	}

	public boolean isComplexType(String variable) {

		// 11 is the same value WFAttribute.isComplex treats as complex, and an unknown name yields
		// 0, hence false.
		return getVariableType(variable) == 11;
	}

}
