/*
 * Holds variable mappings parsed from a VariableMappings XML list. They are keyed by each
 * mapping's user-defined name in upper case, so every lookup ignores case. The String and
 * XMLParser constructors fill the table through set, while the Connection constructor leaves it
 * empty. Lookups return null, 0 or false for an unknown name, except getVariableId.
 */
package com.garlevel.omni.wf.ws.data.variable;

import com.garlevel.omni.wf.data.variable.WFVariableMapping;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.sql.Connection;
import java.util.Hashtable;

public class WFVariableMappings {

	/**
	 * A later mapping with the same upper-cased name replaces the earlier one.
	 */
	private Hashtable<String,WFVariableMapping> variables = new Hashtable<String,WFVariableMapping>();
	public WFVariableMappings(String xml) throws XMLParseException {
		set(xml);
	}

	public WFVariableMappings(XMLParser parser) throws XMLParseException {
		set(parser);
	}
	
	/**
	 * Ignores both arguments; the table stays empty until set is called.
	 */
	public WFVariableMappings(Connection con,int ProcessDefId) {}
	
	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);		
	}

	public void set(XMLParser parser) throws XMLParseException {
		WFXmlList mappings = parser.createList("VariableMappings", "VariableMapping");
		WFVariableMapping variable = null;
		// Rewinds the list before iterating; skip then moves to the next VariableMapping element
		// after each one is stored.
		mappings.reInitialize();
		
		// Repeated calls to set merge into the existing table rather than clearing it.
		while(mappings.hasMoreElements()) {
			variable = new WFVariableMapping(mappings.getCurrentXml());
			variables.put(variable.getUserDefinedName().toUpperCase(), variable);
			mappings.skip();
		}		
	}

	public WFVariableMapping get(String variable) {
		return variables.get(variable.toUpperCase());
	}

	public Hashtable<String,WFVariableMapping> getVariablesTable() {
		return variables;
	}

	/**
	 * A null name throws NullPointerException from toUpperCase, here and in every other lookup.
	 */
	public String getSystemDefinedName(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if(mapping == null) {
			return null;
		} else {
			return mapping.getSystemDefinedName();
		}
	}

	public String getExtObjId(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if(mapping == null) {
			return null;
		} else {
			return mapping.getExtObjId();
		}		
	}
	public int getVariableType(String variable) {
		WFVariableMapping mapping = variables.get(variable.toUpperCase());
		if(mapping == null) {
			return 0;
		} else {
			return mapping.getVariableType();
		}		
	}	

	/**
	 * The name must be mapped. An unknown name raises NullPointerException here.
	 */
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
	/**
	 * An unknown name reports type 0, so it is never complex.
	 */
	public boolean isComplexType(String variable) {
		return getVariableType(variable) == 11;
	}	
}
