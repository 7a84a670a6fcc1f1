/*
 * Carries one pair of a business object name and its mapped field name;
 * CreateXML.getBusinessProcessMappingXML reads these pairs from a list to write its FieldMapping
 * elements.
 */
package com.garlevel.omni.sapconnector.config;

public class BusinessObjStructure
{
	private String strBusObject;
	private String strMappedField;
	
	
	public void setStrBusObject(String strBusObject) 
	{
		this.strBusObject = strBusObject;
	}
	
	public void setStrMappedField(String strMappedField) 
	{
		this.strMappedField = strMappedField;
	}
	
	public String getStrBusObject() 
	{
		return strBusObject;
	}
	
	public String getStrMappedField() 
	{
		return strMappedField;
	}
	
	public String toString()
	{
		// Renders the pair as a newline-separated FieldMapping fragment; a null field prints as
		// the text null, and values go in without escaping.
		StringBuffer strBuff = new StringBuffer(200);
		
		strBuff.append("<FieldMapping>\n");
		strBuff.append("<BusinessObject>");
		strBuff.append(strBusObject);
		strBuff.append("</BusinessObject>\n");
		strBuff.append("<MappedField>");
		strBuff.append(strMappedField);
		strBuff.append("</MappedField>\n");
		strBuff.append("</FieldMapping>\n");
		
		return strBuff.toString();
	}
}
