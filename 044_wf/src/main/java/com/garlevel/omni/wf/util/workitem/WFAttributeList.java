package com.garlevel.omni.wf.util.workitem;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps at most one WFAttribute per name; adding a name that is already present replaces the
 * stored object.
 */
public class WFAttributeList 
{
	/**
	 * Hashtable rejects null keys and values, so adding an attribute with a null name, or looking
	 * one up by a null name, throws NullPointerException; only getValueOf checks for null first.
	 */
	private Hashtable attributes=new Hashtable();
	/**
	 * Build an empty AttributeList.
	 */
	public WFAttributeList()
	{		
	}
	
	/**
	 * Build AttributeList from XML tag of AttributeList.
	 * @param attributes the AttributeList XML to build the object
	 * @throws XMLParseException- The exception is thrown in case of error in XMLstring
	 */
	public WFAttributeList(String attributes)throws XMLParseException
	{
		set(attributes);
	}
	/**
	 * Build AttributeList from XML tag of AttributeList.
	 * @param parser the parser which already set for AttributeList
	 * @throws XMLParseException- The exception is thrown in case of error in XMLstring
	 */
	public WFAttributeList(XMLParser parser)throws XMLParseException
	{
		set(parser);
	}
	
	/**
	 * Build AttributeList from XML tag of AttributeList.
	 * @param attributes the AttributeList XML to build the object
	 * @throws XMLParseException in case of error in XMLstring
	 */
	public void set(String attributes)throws XMLParseException
	{
		XMLParser parser=new XMLParser(attributes);
		set(parser);
	}
	
	/**
	 * Build AttributeList from XML tag of AttributeList.
	 * @param parser the parser which already set for AttributeList
	 * @throws XMLParseException- The exception is thrown in case of error in parsing
	 */
	public void set(XMLParser parser)throws XMLParseException
	{
        // Clearing first makes each call replace the list rather than merge into it.
        attributes.clear();

		// Tag names are matched as written: "Name" is capitalised while "type", "length" and
		// "value" are lower case.
		WFXmlList attributeList = parser.createList("Attributes","Attribute");
		WFAttribute attribute=null;
		attributeList.reInitialize();
		while(attributeList.hasMoreElements())
		{
			attribute=new WFAttribute(attributeList.getVal("Name"),
									  attributeList.getVal("type"),
									  attributeList.getVal("length"),
									  attributeList.getVal("value"));
			// If the XML repeats a name, the last occurrence wins.
			attributes.put(attribute.getName(),attribute);
			attributeList.skip();
		}
	}
	/**
	 * Insert a new attribute to AttributeList.
	 * @param attribute the new attribute to be added.
	 */
	public void add(WFAttribute attribute)
	{
		attributes.put(attribute.getName(),attribute);
	}
	/**
	 * Insert a new attribute to AttributeList taking name, type, length and value as parameter.
	 * @param name name of new attribute
	 * @param type type of new attribute
	 * @param length length of new attribute
	 * @param value value of new attribute
	 */
	public void add(String name,String type,String length,String value)
	{
		WFAttribute attribute=new WFAttribute(name,type,length,value);
		attributes.put(attribute.getName(),attribute);
	}
	
	/**
	 * Set value of an attribute.
	 * @param attribute name of attribute to be searched
	 * @param value value to be set to the attribute
	 */
	public WFAttribute setValueOf(String attribute,String value)
	{
		// Only updates an existing attribute; a missing name is not added and null is returned.
		WFAttribute attr=get(attribute);
		if(attr!=null)
			attr.setValue(value);
			return attr;
	}
	
	/**
	 * Get the attribute object from the collection of attributes.
	 * @param attribute name of attribute to be searched
	 * @return returns the attribute object 
	 * @see #getValueOf(String)
	 */
	public WFAttribute get(String attribute)
	{
		return (WFAttribute)attributes.get(attribute);
	}
	
	/**
	 * Enquire the attribute exists or not.
	 * @param attribute name of attribute to be searched
	 * @return returns true in case exists else false.
	 */
	public boolean check(String attribute)
	{
		return attributes.containsKey(attribute);
	}
	/**
	 * Get the value of attribute.
	 * @param attribute name of attribute to be searched
	 * @return returns the value of attribute
	 * @see #get(String)
	 */
	public String getValueOf(String attribute)
	{
        if (attribute == null)
            return null;
		WFAttribute attr=(WFAttribute)attributes.get(attribute);
		if(attr!=null)
			return attr.getValue();
		else
			return null;
	}
	/**
	 * Get the type of attribute.
	 * @param attribute name of attribute to be searched
	 * @return returns the type of attribute
	 * @see #getValueOf(String)
	 */
	public int getTypeOf(String attribute)
	{
		// Returns 0 for a missing name, which cannot be told apart from a stored type of 0.
		WFAttribute attr=(WFAttribute)attributes.get(attribute);
		if(attr!=null)
			return attr.getType();
		else
			return 0;
	}
	/**
	 * Get the length of attribute.
	 * @param attribute name of attribute to be searched
	 * @return returns the length of attribute
	 * @see #getValueOf(String)
	 */
	public int getLengthOf(String attribute)
	{
		// As with getTypeOf, 0 means either a missing name or a stored length of 0.
		WFAttribute attr=(WFAttribute)attributes.get(attribute);
		if(attr!=null)
			return attr.getLength();
		else
			return 0;
	}
	
	public String toString()
	{
		StringBuffer buff=new StringBuffer();
		buff.append("<Attributes>");
		// Hashtable enumeration order is unspecified, so attributes need not come out in the order
		// they were read or added.
		Enumeration enumeration=attributes.elements();
		while (enumeration.hasMoreElements())
			buff.append(((WFAttribute)enumeration.nextElement()).toString());
		buff.append("</Attributes>");
		return buff.toString();
	}
	
	/**
	 * Same output as toString() but wrapped in the given tag instead of Attributes.
	 */
	public String toString(String parentTag)
    {
        StringBuffer buff=new StringBuffer();
        buff.append("<").append(parentTag).append(">");
        Enumeration enumeration=attributes.elements();
        while (enumeration.hasMoreElements())
            buff.append(((WFAttribute)enumeration.nextElement()).toString());
        buff.append("</").append(parentTag).append(">");
		return buff.toString();
    }

}
