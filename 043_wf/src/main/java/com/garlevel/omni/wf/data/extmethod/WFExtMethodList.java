package com.garlevel.omni.wf.data.extmethod;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.util.HashMap;
import java.util.Iterator;

// objective : class for defining a list of all the external application methods.
public class WFExtMethodList {

    /**
     * Keys have the form processDefId#activityId#ruleId#ruleOperationOrderId#extMethodIndex,
     * upper-cased. For example, 5, 2, 3, 1 and 7 give "5#2#3#1#7".
     */
    private HashMap externalMethods = new HashMap(); // a hashmap to store the external methods.
    private int processDefId = 0;
    private PSRegInfo regInfo = null;

    // method summary : defining default constructor for defining list of external application methods.
    public WFExtMethodList(PSRegInfo regInfo) {
        this.regInfo = regInfo;
    }

    // method summary : defining parameterized constructor for defining list of external application methods.
    // input : string containing list of external applications.
    // input : processdefId of the process.
    public WFExtMethodList(String xml, int newProcessDefId, PSRegInfo regInfo) {
        processDefId = newProcessDefId;
        this.regInfo = regInfo;
        set(xml);
    }

    // method summary : defining parameterized constructor for defining list of external application methods.
    // input : reference to XMLParser object containing a list of external application method at top level.
    // input : processdefId of the process.
    public WFExtMethodList(XMLParser parser, int newProcessDefId, PSRegInfo regInfo) {
        processDefId = newProcessDefId;
        this.regInfo = regInfo;
        set(parser);
    }

    // method summary : return the external methods.
    public HashMap getExternalMethods() {
        return externalMethods;
    }

    // method summary : set the list of external application methods.
    // input : string containing list of external applications.
    public void set(String xml) {
        XMLParser parser = new XMLParser(xml);
        set(parser);
    }

    // method summary : set the list of external application methods.
    // input : reference to XMLParser object containing a list of external application method at top level.
    public void set(XMLParser parser) {
        // Clearing first makes each call to set a full replacement.
        externalMethods.clear();
        WFXmlList extMethodInfoList = parser.createList("ExternalMethodInfoList", "ExternalMethodInfo");
        WFXmlList extMethodParamMappingList = parser.createList("ExtMethodParamMappings", "ExtMethodParamMapping");
        WFExtMethod extMethod = null;
        XMLParser tempParser = null;
        String currentXml = null;

        // Maps the ExtMethodIndex text to {ExtAppType, ExtMethodName, ReturnType}, so the mapping
        // pass can find a method's details by index.
        HashMap extMethodInfoMap = new HashMap();

        // Both passes share one handler. Any failure is only logged, the remaining entries are
        // skipped, and whatever was added so far stays.
        try {
            for (extMethodInfoList.reInitialize(); extMethodInfoList.hasMoreElements(); extMethodInfoList.skip()) {
                currentXml = extMethodInfoList.getCurrentXml();
                tempParser = new XMLParser(currentXml);
                String extMethodIndex = tempParser.getValueOf("ExtMethodIndex").trim();
                String extAppType = tempParser.getValueOf("ExtAppType").trim();
                String extMethodName = tempParser.getValueOf("ExtMethodName").trim();
                String retTyp = tempParser.getValueOf("ReturnType").trim();

                PSUtility.writeOut("[wfextmethodlist][set]checking value of input from parser" + extMethodIndex + extAppType + extMethodName + retTyp, regInfo);

                String[] values = {extAppType, extMethodName, retTyp};
                // A repeated index overwrites the earlier details.
                extMethodInfoMap.put(extMethodIndex, values);

                // These named methods are registered in this pass under a key with every id set to
                // 0; for example, index 4 gives "0#0#0#0#4". Every other method is created only
                // when the mapping pass meets a mapping for it.
                if (extMethodName.equals("getCurrentDateTime") || extMethodName.equals("getCurrentTime") || extMethodName.equals("getCurrentDate") || extMethodName.equals("deleteChildWorkitem")) {
                    extMethod = new WFExtMethod(0, 0, 0, 0, Integer.parseInt(extMethodIndex), extAppType, extMethodName, Integer.parseInt(retTyp));
                    addExtMethod(0, 0, 0, 0, Integer.parseInt(extMethodIndex), extMethod);
                    PSUtility.writeOut("[parameter less methods]setting wfextmethod succesfuly", regInfo);
                }
            }


            // This pass must run after the info pass, because each mapping reads its method's app
            // type, name and return type from extMethodInfoMap.
            for (extMethodParamMappingList.reInitialize(); extMethodParamMappingList.hasMoreElements(); extMethodParamMappingList.skip()) {

                currentXml = extMethodParamMappingList.getCurrentXml();
                tempParser = new XMLParser(currentXml);
                String extMethodIndexFromMapping = tempParser.getValueOf("ExtMethodIndex").trim();
                PSUtility.writeOut(" [wfextmethodlist][set] just before checking", regInfo);
                // The match is on trimmed text, so "7 " finds "7" but "07" does not.
                String[] methodInfo = (String[]) extMethodInfoMap.get(extMethodIndexFromMapping);
                if (methodInfo == null) {
                    PSUtility.writeOut(" [wfextmethodlist][set] no method info for index " + extMethodIndexFromMapping, regInfo);
                    continue;
                }

                PSUtility.writeOut(" [wfextmethodlist][set] checking value of input returnType" + methodInfo[0] + methodInfo[1] + methodInfo[2], regInfo);

                int extMethodIndex = Integer.parseInt(extMethodIndexFromMapping);
                int returnType = Integer.parseInt(methodInfo[2]);
                int activityId = Integer.parseInt(tempParser.getValueOf("ActivityId").trim());
                int ruleId = Integer.parseInt(tempParser.getValueOf("RuleId").trim());
                int ruleOperationOrderId = Integer.parseInt(tempParser.getValueOf("RuleOperationOrderId").trim());
                // Only the first character of MapType is kept, and the same holds for
                // mappedFieldType below.
                char mapType = tempParser.getValueOf("MapType").charAt(0);
                int extMethodParamIndex = Integer.parseInt(tempParser.getValueOf("ExtMethodParamIndex").trim());
                PSUtility.writeOut("[wfextmethodlist][set] strted with putting values of extmethodparameters" + extMethodParamIndex);
                String mappedField = tempParser.getValueOf("MappedField").trim();
                char mappedFieldType = tempParser.getValueOf("mappedFieldType").charAt(0);
                int paramType = Integer.parseInt(tempParser.getValueOf("ParameterType").trim());
                int variableId = Integer.parseInt(tempParser.getValueOf("VariableId").trim());
                int varFieldId = Integer.parseInt(tempParser.getValueOf("VarFieldId").trim());


                PSUtility.writeOut(" [wfextmethodlist][set] passing input in getExtMethod " + processDefId + " " + activityId + " " + ruleId + " " + ruleOperationOrderId + " " + extMethodIndex, regInfo);
                // The key uses this list's processDefId, not a value from the xml. The first
                // mapping for a key creates the method, and later mappings with the same key add
                // params to that same object.
                extMethod = getExtMethod(processDefId, activityId, ruleId, ruleOperationOrderId, extMethodIndex);
                if (extMethod == null) {
                    PSUtility.writeOut(" [wfextmethodlist][set] passing input in new WFExtMethod " + processDefId + " " + activityId + " " + ruleId + " " + ruleOperationOrderId + " " + extMethodIndex + " " + extMethod + " " + returnType, regInfo);
                    extMethod = new WFExtMethod(processDefId, activityId, ruleId, ruleOperationOrderId, extMethodIndex, methodInfo[0], methodInfo[1], returnType);
                    PSUtility.writeOut("setting wfextmethod succesfuly", regInfo);
                    PSUtility.writeOut(" [wfextmethodlist][set] passing input in new addExtMethod " + processDefId + " " + activityId + " " + ruleId + " " + ruleOperationOrderId + " " + extMethodIndex + " " + extMethod, regInfo);
                    addExtMethod(processDefId, activityId, ruleId, ruleOperationOrderId, extMethodIndex, extMethod);
                }
                PSUtility.writeOut(" [wfextmethodlist][set] passing input in new addExtMethodParam " + mapType + extMethodParamIndex + mappedField + mappedFieldType + paramType, regInfo);
                // A MapType of R or r goes to the reverse params and any other value to the
                // forward params, as in WFExtMethod.addExtMethodParam.
                extMethod.addExtMethodParam(new WFExtMethodParam(mapType, extMethodParamIndex, mappedField, mappedFieldType, paramType, variableId, varFieldId));
                PSUtility.writeOut("setting param mapping succesfuly", regInfo);
            }
        } catch (Exception ex) {
            PSUtility.writeOut("here comes error" + ex, regInfo);
        }
    }

    // method summary : clear the list.
    public void clear() {
        externalMethods.clear();
    }

    // method summary : return the process defId.
    public int getProcessDefId() {
        return processDefId;
    }

    // method summary : set the process defId.
    public void setProcessDefId(int newProcessDefId) {
        processDefId = newProcessDefId;
    }

    // method summary : return the external method.
    // input : key of the external method.
    public WFExtMethod getExtMethod(String extMethodKey) {
        // The key must be non-null. Upper-casing makes string keys case-insensitive.
        return (WFExtMethod) externalMethods.get(extMethodKey.toUpperCase());
    }

    // method summary : return the external method.
    // input : process definition id, activity id, rule id, rule operation id, external method index.
    public WFExtMethod getExtMethod(int processDefId, int activityId, int ruleId, int ruleOperationOrderId, int extMethodIndex) {
        String key = processDefId + "#" + activityId + "#" + ruleId + "#" + ruleOperationOrderId + "#" + extMethodIndex;
        return (WFExtMethod) externalMethods.get(key.toUpperCase());
    }

    // method summary : adds the external method in the list.
    // input : key of the external method, external method.
    public void addExtMethod(String key, WFExtMethod newExtMethod) {
        // Keys added here are upper-cased too. They match the int overloads only when written in
        // the same id#id#id#id#index form.
        externalMethods.put(key.toUpperCase(), newExtMethod);
    }

    // method summary : adds the external method in the list.
    // input : process definition id, activity id, rule id, rule operation id, external method index.
    public void addExtMethod(int processDefId, int activityId, int ruleId, int ruleOperationOrderId, int extMethodIndex, WFExtMethod newExtMethod) {
        String key = processDefId + "#" + activityId + "#" + ruleId + "#" + ruleOperationOrderId + "#" + extMethodIndex;
        externalMethods.put(key.toUpperCase(), newExtMethod);
    }

    // method summary : check for existence of WFExtMethod corresponding to extMethodKey.
    // input : The extMethodKey is created from processDefId, activityId, ruleId, ruleOperationOrderId and extMethodIndex
    // return type : true if WFExtMethod corresponding to extMethodKey exists, otherwise false.
    public boolean check(String extMethodKey) {
        return externalMethods.containsKey(extMethodKey.toUpperCase());
    }

    // method summary : return the list of ext methods.
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("<ExternalMethods>");
        WFExtMethod extMethod = null;
        // HashMap order is unspecified, so methods are not written in load order.
        for (Iterator itr = externalMethods.values().iterator(); itr.hasNext(); extMethod = null) {
            extMethod = (WFExtMethod) itr.next();
            buff.append(extMethod.toString());
        }

        buff.append("</ExternalMethods>");
        return buff.toString();
    }

}
