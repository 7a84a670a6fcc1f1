package com.garlevel.omni.wf.sap.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
* The Class WFDynamicConstantList provides a container for the dynamic constants used 
* in the application.<br>
	<b> Tag Used:</b> <br>
	<code> &lt;DynamicConstants&gt; ..... &lt;/DynamicConstants&gt; </code>

*/

public class WFDynamicConstantList {
	
	/** The dynamic constants. */
	private LinkedHashMap dynamicConstants = new LinkedHashMap();
	/** The reg info. */
	RegistrationInfo regInfo = null;

	/**
	 * Instantiates a new wF dynamic constant list.
	 *
	 * @param xml the xml
	 * @param inRegInfo the in reg info
	 */
	public WFDynamicConstantList(String xml, RegistrationInfo inRegInfo){
		// Assigned before set() runs, because set() hands regInfo to every constant it builds;
		// swapping the two lines would give those constants a null regInfo.
		regInfo = inRegInfo;
		set(xml);
	}
	
	/**
	 * Set the WFDynamicConstantList object.
	 *
	 * @param xml the xml
	 */
	public void set(String xml){
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}
	
	/**
	 * Sets the.
	 *
	 * @param parser the parser
	 */
	public void set(XMLParser parser) {
		WFDynamicConstant dynamicConstant = null;
		// Clearing first makes set() a full replace: constants absent from the new XML are
		// dropped, and a list with no entries leaves the map empty.
		getDynamicConstants().clear();
		WFXmlList dynamicConstantList = parser.createList("DynamicConstants", "DynamicConstant");
		// Build dynamic constant objects with the help of WFXmlList object.
		dynamicConstantList.reInitialize();
		while(dynamicConstantList.hasMoreElements()){
			dynamicConstant = new WFDynamicConstant(dynamicConstantList.getVal("ConstantName"),
					dynamicConstantList.getVal("ConstantValue"), dynamicConstantList.getVal("LastModifiedOn"), regInfo);
			// Keys are upper-cased so that get, check and getValueOf match names regardless of
			// case. A later entry whose name differs only in case overwrites the earlier one but
			// keeps the earlier one's place in the iteration order.
			getDynamicConstants().put(dynamicConstant.getName().toUpperCase(), dynamicConstant);
			// Moves past the current entry; the loop relies on this to reach the end.
			dynamicConstantList.skip();
		}
	}

	/**
	 * It removes all the dynamic constants object map.
	 */
	public void clear() {
		getDynamicConstants().clear();
	}
	/**
	 * Adds the dynamic constant object in the WFDynamicConstantList object.
	 *
	 * @param dynamicConstant the dynamic constant
	 */
	public void add(WFDynamicConstant dynamicConstant) {
		getDynamicConstants().put(dynamicConstant.getName().toUpperCase(),dynamicConstant);
	}
	
	/**
	 * Adds dynamic constant on the basis of name , value and modified date in the WFDynamicConstantList object.
	 *
	 * @param name the name
	 * @param value the value
	 * @param lastModifiedOn the last modified on
	 */
	public void add(String name, String value, String lastModifiedOn){
		WFDynamicConstant dynamicConstant = new WFDynamicConstant(name, value,
				lastModifiedOn, regInfo);
		getDynamicConstants().put(dynamicConstant.getName().toUpperCase(), dynamicConstant);
	}
	
	/**
	 * Sets the value of the dynamic constant and the last time it was modified.
	 *
	 * @param dynamicConstantName the dynamic constant name
	 * @param value the value
	 * @param lastModifiedOn the last modified on
	 * @return the wF dynamic constant
	 */
	public WFDynamicConstant setValueOf(String dynamicConstantName, String value, Date lastModifiedOn){
		// For an unknown name nothing is changed and null is returned.
		WFDynamicConstant dynamicConst = get(dynamicConstantName);
		if(dynamicConst != null){
			dynamicConst.setValue(value);
			dynamicConst.setLastModified(lastModifiedOn);
		}
		return dynamicConst;
	}
	
	/**
	 * Gets the.
	 *
	 * @param dynamicConstantName the dynamic constant name
	 * @return dynamicConstant from the map of dynamic constants
	 */
	public WFDynamicConstant get(String dynamicConstantName) {
		// A null name throws here, unlike getValueOf, which returns null.
		return (WFDynamicConstant)getDynamicConstants().get(dynamicConstantName.toUpperCase());
	}
	
	/**
	 * Checks for existence of the given dynamic constant
	 * in the internal map of dynamic constants
	 *
	 * @param dynamicConstantName the dynamic constant name
	 * @return <code>true</code> if the dynamic constant already exists,
	 * <code>false</code> otherwise
	 */
	public boolean check(String dynamicConstantName) {
		return getDynamicConstants().containsKey(dynamicConstantName.toUpperCase());
	}
	
	/**
	 * Return a string value of a dynamic constant.  If the
	 * dynamic constant does not exist this function returns null.
	 *
	 * @param dynamicConstant the dynamic constant
	 * @return the value of
	 */
	public String getValueOf(String dynamicConstant) {
		if(dynamicConstant == null){
			return null;
		}
		WFDynamicConstant dynamicConst = (WFDynamicConstant)getDynamicConstants().get(dynamicConstant.toUpperCase());
		if (dynamicConst != null) return dynamicConst.getValue();
		return null;
	}
	
	/**
	 * Gets the dynamic constants.
	 *
	 * @return the dynamic constants as XML in the string format
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("<DynamicConstants>");
		Iterator itr = getDynamicConstants().values().iterator();
		while(itr.hasNext()){
			// Constants are written in insertion order, since the map is a LinkedHashMap.
			buff.append(((WFDynamicConstant)itr.next()).toString());
		}
		buff.append("</DynamicConstants>");
		return buff.toString();
	}
	
	/**
	 * Gets the list of dynamic constants container.
	 *
	 * @return the dynamic constants
	 */
	public LinkedHashMap getDynamicConstants() {
		// Returns the live map, so changes made through it affect this list.
		return dynamicConstants;
	}

	/**
	 * Sets the dynamic constants.
	 *
	 * @param dynamicConstants
	 *            The dynamicConstants to set.
	 */
	public void setDynamicConstants(LinkedHashMap dynamicConstants) {
		// The replacement map must use upper-case keys, or get and check will not find its
		// entries.
		this.dynamicConstants = dynamicConstants;
	}

 
 }
