package com.garlevel.omni.wf.data.extmethod;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

import java.util.Iterator;
import java.util.LinkedHashMap;

// objective : class for defining an external method.
public class WFExtMethod {

    private int processDefId = 0;
    private int activityId = 0;
    private int ruleId = 0;
    private int ruleOperationOrderId = 0;
    private int extMethodIndex = 0;
    private String extAppType = null;
    private String extMethodName = null;
    private int returnType = 0;
    /**
     * Forward params are keyed by parameter index, reverse params by upper-cased mapped field.
     * LinkedHashMap keeps first-insertion order, and toString writes params in that order.
     */
    private LinkedHashMap wfExtMethodFwdParamList = new LinkedHashMap();
    private LinkedHashMap wfExtMethodRevParamList = new LinkedHashMap();

    //defining the constructor for ext method.
    public WFExtMethod() {
    }

    //defining the constructor for ext method with unique identifiers.
    public WFExtMethod(int newProcessDefId, int newActivityId, int newRuleId, int newRuleOperationOrderId, int newExtMethodIndex) {
        processDefId = newProcessDefId;
        activityId = newActivityId;
        ruleId = newRuleId;
        ruleOperationOrderId = newRuleOperationOrderId;
        extMethodIndex = newExtMethodIndex;
    }

    //defining the constructor for ext method with all properties.
    public WFExtMethod(int newProcessDefId, int newActivityId, int newRuleId, int newRuleOperationOrderId, int newExtMethodIndex, String newExtAppType, String newExtMethodName, int newReturnType) {
        processDefId = newProcessDefId;
        activityId = newActivityId;
        ruleId = newRuleId;
        ruleOperationOrderId = newRuleOperationOrderId;
        extMethodIndex = newExtMethodIndex;
        extAppType = newExtAppType;
        extMethodName = newExtMethodName;
        returnType = newReturnType;
    }

    //returns the processdef id.
    public int getProcessDefId() {
        return processDefId;
    }

    //set the processdef id.
    public void setProcessDefId(int newProcessDefId) {
        processDefId = newProcessDefId;
    }

    //returns the activity id.
    public int getActivityId() {
        return activityId;
    }

    //set the activity id.
    public void setActivityId(int newActivityId) {
        activityId = newActivityId;
    }

    //returns the rule id.
    public int getRuleId() {
        return ruleId;
    }

    //set the rule id.
    public void setRuleId(int newRuleId) {
        ruleId = newRuleId;
    }

    //returns the rule operation order id.
    public int getRuleOperationOrderId() {
        return ruleOperationOrderId;
    }

    //set the rule operation order id.
    public void setRuleOperationOrderId(int newRuleOperationOrderId) {
        ruleOperationOrderId = newRuleOperationOrderId;
    }

    //returns the extmethod index value.
    public int getExtMethodIndex() {
        return extMethodIndex;
    }

    //set the ext method index.
    public void setExtMethodIndex(int newExtMethodIndex) {
        extMethodIndex = newExtMethodIndex;
    }

    //returns the ext apptype.
    public String getExtAppType() {
        return extAppType;
    }

    //set the ext app type.
    public void setExtAppType(String newExtAppType) {
        extAppType = newExtAppType;
    }

    //returns the ext method name.
    public String getExtMethodName() {
        return extMethodName;
    }

    //set the ext method name.
    public void setExtMethodName(String newExtMethodName) {
        extMethodName = newExtMethodName;
    }

    //returns the ext method return type.
    public int getReturnType() {
        return returnType;
    }

    //set the ext mathod return type.
    public void setReturnType(int newReturnType) {
        returnType = newReturnType;
    }

    //adds parameter for a particular ext method parameter.
    public void addExtMethodParam(WFExtMethodParam newExtMethodParam) {
        // Only map type R or r goes to the reverse list; any other character is treated as
        // forward. Adding a param whose key already exists replaces it but keeps the original
        // position.
        if (newExtMethodParam.getMapType() == 'R' || newExtMethodParam.getMapType() == 'r') {
            wfExtMethodRevParamList.put(newExtMethodParam.getMappedField().toUpperCase(), newExtMethodParam);
        } else {
            wfExtMethodFwdParamList.put(new Integer(newExtMethodParam.getExtMethodParamIndex()), newExtMethodParam);
        }
    }

    //adds the parameter for ext methods using attributes.
    public void addExtMethodParam(char mapType, int extMethodParamIndex, String mappedField, char mappedFieldType, int parameterType, int variableId, int varFieldId) {
        // Same routing as the other overload. mappedField must be non-null for reverse params
        // because it is upper-cased.
        if (mapType == 'R' || mapType == 'r') {
            wfExtMethodRevParamList.put(mappedField.toUpperCase(), new WFExtMethodParam(mapType, extMethodParamIndex, mappedField, mappedFieldType, parameterType, variableId, varFieldId));
        } else {
            wfExtMethodFwdParamList.put(new Integer(extMethodParamIndex), new WFExtMethodParam(mapType, extMethodParamIndex, mappedField, mappedFieldType, parameterType, variableId, varFieldId));
        }
    }

    //returns the list of the external method fwd paramater list.
    public LinkedHashMap getExtMethodFwdParams() {
        return wfExtMethodFwdParamList;
    }

    //returns the list of the external method rev paramater list.
    public LinkedHashMap getExtMethodRevParams() {
        return wfExtMethodRevParamList;
    }

    /**
     * Drops both parameter maps. Afterwards both getters return null, so the add methods and
     * toString cannot be used.
     */
    public void clearParamList() {
        wfExtMethodFwdParamList = null;
        wfExtMethodRevParamList = null;
    }

    //returns the value in form of string.
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer(50);
        XMLGenerator gen = new XMLGenerator();

        gen.writeStartTag("ExternalMethod");
        gen.writeElement("ProcessdefId", processDefId + "");
        gen.writeElement("ActivityId", activityId + "");
        gen.writeElement("RuleId", ruleId + "");
        gen.writeElement("RuleOperationOrderId", ruleOperationOrderId + "");
        gen.writeElement("ExtMethodIndex", extMethodIndex + "");
        // Appending "" turns the fields into text, so a null extAppType or extMethodName is
        // written as the text "null".
        gen.writeElement("ExtAppType", extAppType + "");
        gen.writeElement("ExtMethodName", extMethodName + "");
        // Writing continues on the generator's own buffer, so the param sections land inside
        // ExternalMethod, which is closed by hand below.
        buff = gen.getXml();
        buff.append("<ExtMethodFwdParamMappings>");
        WFExtMethodParam extMethodParam;
        // The update clause appends the param that the body has just fetched, so each entry is
        // written once, after its lookup.
        for (Iterator itr = getExtMethodFwdParams().keySet().iterator(); itr.hasNext(); buff.append(extMethodParam.toString())) {
            extMethodParam = (WFExtMethodParam) getExtMethodFwdParams().get((Integer) itr.next());
        }

        buff.append("</ExtMethodFwdParamMappings>");
        buff.append("<ExtMethodRevParamMappings>");
        for (Iterator revItr = getExtMethodRevParams().keySet().iterator(); revItr.hasNext(); buff.append(extMethodParam.toString())) {
            extMethodParam = (WFExtMethodParam) getExtMethodRevParams().get((String) revItr.next());
        }

        buff.append("</ExtMethodRevParamMappings>");
        buff.append("</ExternalMethod>");
        return buff.toString();
    }

}
