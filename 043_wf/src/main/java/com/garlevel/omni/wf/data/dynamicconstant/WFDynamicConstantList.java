package com.garlevel.omni.wf.data.dynamicconstant;

import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

// objective : a class for defining a list of dynamic constants.
public class WFDynamicConstantList {

    private WFProcess wfProcess = null;
    private PSRegInfo regInfo = null;
    /**
     * Keys are the upper-cased constant names, so every lookup here ignores case. For example,
     * "Rate" and "RATE" share one entry.
     */
    private HashMap dynamicConstants = new HashMap();		// hashmap to store a list of dynamic constants.

    // method summary : default constructor for defining a list of dynamic constants.
    public WFDynamicConstantList(WFProcess wfProcess, PSRegInfo regInfo) {
        this.regInfo = regInfo;
        this.wfProcess = wfProcess;
    }

    /* method summary : parameterized constructor for defining a list of dynamic constants.
    * input : xml containing the list of dynamic constants.*/
    public WFDynamicConstantList(String xml, WFProcess wfProcess, PSRegInfo regInfo) {
        this.regInfo = regInfo;
        this.wfProcess = wfProcess;
        this.set(xml);
    }

	/* method summary : parameterized constructor for defining a list of dynamic constants.
   * input : reference to XMLParser object containing a dynamic constant list at top level.*/
    public WFDynamicConstantList(XMLParser parser, WFProcess wfProcess, PSRegInfo regInfo) {
        this.regInfo = regInfo;
        this.wfProcess = wfProcess;
        this.set(parser);
    }

    // method summary : retrieve the dynamic constant list as a hashmap -- key is dynamic constant name and value is dynamic constant object.
    // return type : hashmap -- containing the dynamic constants.
    public HashMap getDynamicConstantMap() {
        // Returns the live map, not a copy, so changes made through it affect this list. Keys put
        // there directly must already be upper-cased, or get and check will not find them.
        return dynamicConstants;
    }

	/* method summary : method to set a dynamic constant list from list xml.
  * input : string containing the xml for a list of dynamic constants.*/
    public void set(String xml) {
        XMLParser parser = new XMLParser(xml);
        set(parser);
    }

 	/* method summary : method to set a dynamic constant list from list xml.
    * input : reference to XMLParser object containing a dynamic constant list at top level.*/
    public void set(XMLParser parser) {

        // Clearing first makes set replace the whole contents instead of merging with earlier
        // loads.
        dynamicConstants.clear();
        WFXmlList dynamicConstantList = parser.createList("DynamicConstants", "DynamicConstant");
        WFDynamicConstant dynamicConstant = null;

        for (dynamicConstantList.reInitialize(); dynamicConstantList.hasMoreElements(); dynamicConstantList.skip()) {
            dynamicConstant = new WFDynamicConstant(dynamicConstantList.getVal("ConstantName"), dynamicConstantList.getVal("ConstantValue"), dynamicConstantList.getVal("LastModifiedOn"), wfProcess, regInfo);
            // Each entry needs a ConstantName. When two entries share a name ignoring case, the
            // later one in the xml replaces the earlier one.
            dynamicConstants.put(dynamicConstant.getName().toUpperCase(), dynamicConstant);		//key is dynamic constant name and value is dynamic constant object.
        }
    }

    // method summary : remove all the dynamic constants from the list.
    public void clear() {
        dynamicConstants.clear();
    }

    // method summary : add a new dynamic constant in the dynamic constant list.
    public void add(WFDynamicConstant dynamicConstant) {
        // Same key rule as set: an existing constant with the same name, in any case, is replaced.
        dynamicConstants.put(dynamicConstant.getName().toUpperCase(), dynamicConstant);		//key is dynamic constant name and value is dynamic constant object.
    }

    // method summary : add a new dynamic constant in the dynamic constant map where key is dynamic constant name and value is dynamic constant object.
    public void add(String name, String value, String lastModifiedOn) {
        WFDynamicConstant dynamicConstant = new WFDynamicConstant(name, value, lastModifiedOn, wfProcess, regInfo);
        dynamicConstants.put(dynamicConstant.getName().toUpperCase(), dynamicConstant);		//key is dynamic constant name and value is dynamic constant object.
    }

    // method summary : set the value of the dynamic constant in the dynamic constant map.
    public WFDynamicConstant setValueOf(String dynamicConstantName, String value, Date lastModifiedOn) {
        // Only updates a constant that already exists. An unknown name adds nothing and returns
        // null.
        WFDynamicConstant dynamicConst = get(dynamicConstantName);
        if (dynamicConst != null) {
            dynamicConst.setValue(value);
            dynamicConst.setLastModified(lastModifiedOn);
        }
        return dynamicConst;
    }

    // method summary : get the dynamic constant based on its name.
    public WFDynamicConstant get(String dynamicConstantName) {
        // The name must not be null, unlike getValueOf, which returns null for a null name.
        return (WFDynamicConstant) dynamicConstants.get(dynamicConstantName.toUpperCase());
    }

    // method summary : check for presence of particular dynamic constant.
    // return type : boolean -- true if dynamic constant of given name is present in the dynamic constant map, otherwise false.
    public boolean check(String dynamicConstantName) {
        return dynamicConstants.containsKey(dynamicConstantName.toUpperCase());
    }

    // method summary : retrieve the value of dynamic constant.
    // return type : string -- containing the value of dynamic constant.
    public String getValueOf(String dynamicConstant) {
        // A null name, an unknown name and a constant whose value is null all give null, so a null
        // result does not say which of these happened.
        if (dynamicConstant == null) {
            return null;
        }
        WFDynamicConstant dynamicConst = (WFDynamicConstant) dynamicConstants.get(dynamicConstant.toUpperCase());		//key is dynamic constant name and value is dynamic constant object.
        if (dynamicConst != null) {
            return dynamicConst.getValue();
        } else {
            return null;
        }
    }

    // method summary : return a xml string containing the dynamic constants in this list.
    // return type : string -- xml string containing the list of dynamic constants.
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("<DynamicConstants>");
        // HashMap iteration order is unspecified, so constants are written in no fixed order.
        Iterator itr = dynamicConstants.values().iterator();
        WFDynamicConstant dynamicConstant = null;
        while (itr.hasNext()) {
            dynamicConstant = (WFDynamicConstant) itr.next();
            buff.append(dynamicConstant.toString());
            dynamicConstant = null;
        }
        buff.append("</DynamicConstants>");
        return buff.toString();
    }
}
