/*
 * Runs a process's external method for one work item and writes the outputs and a fault flag back
 * into the work item's attributes. getMappingStr turns the method's forward parameters into
 * Parameter XML, using literals or attribute values. executeSystemMethod converts that XML into
 * typed arguments and calls a method of the same name on a catalog class by reflection.
 * executeMethod instead sends the mapping through WFCallBroker and checks MainCode. Both paths
 * hand Parameter XML to updateAttributes, which applies values through the method's reverse
 * parameters. faultValue and faultDescValue are instance state that each call resets, then reports
 * under faultParamIndex and faultDescIndex.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.extmethod.WFExtMethod;
import com.garlevel.omni.wf.data.extmethod.WFExtMethodParam;
import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public abstract class WFCmdExecuteExtMethod extends WFCommand {
    /**
     * Together with ruleOperationOrderId and extMethodIndex, this forms the key that executeMethod
     * uses, along with the process and activity ids, to look up the external method definition.
     */
    protected int ruleId = 0;
    protected int ruleOperationOrderId = 0;
    /**
     * Must be set before executeMethod runs, because it is dereferenced there: "X" or "D" selects
     * the work item's current activity id, and any other value selects its target activity id.
     */
    protected String ruleType = null;
    protected int extMethodIndex = 0;
    /**
     * When this is 'G', executeMethod sends process definition id 0 in the request but still uses
     * the real id for the lookup.
     */
    protected char functionType = 'L';

    /**
     * ParameterIndex values under which the fault flag and fault text are emitted, so a reverse
     * parameter mapped to -998 or -999 receives them. Being negative, they sit outside the 1-based
     * positions used for real arguments.
     */
    protected int faultParamIndex = -998;
    protected int faultDescIndex = -999;
    /**
     * 0 means success and 1 means the call or its result failed. Both are cleared before each
     * call, as the instance serves every work item of its process.
     */
    protected int faultValue = 0;
    /**
     * Holds the exception text or the response's Description and is written into the XML as it is.
     */
    protected String faultDescValue = "";

    public WFCmdExecuteExtMethod() {
    }

    public WFCmdExecuteExtMethod(PSRegInfo regInfo) {
        this.regInfo = regInfo;
    }

    /**
     * Parses the text once and hands the parser to the set(XMLParser) overload.
     */
    public void set(String xml) throws XMLParseException {
        XMLParser parser = new XMLParser(xml);
        set(parser);
    }

    /**
     * Executes a method of the system function catalog locally. Each mapped Parameter becomes a
     * Class and a value placed at slot ParameterIndex - 1. The method is then resolved by exact
     * name and types, invoked on a new catalog instance, and its result stored in attribute
     * (variableId, varFieldId). Any exception is logged and turned into faultValue 1 with its
     * text. The finally block then reports the fault pair in every case.
     */
    protected void executeSystemMethod(WFWorkitem workitem, WFExtMethod wfExtMethod, int variableId, int varFieldId) {

        updateCSStatus(14018);
        faultValue = 0;
        faultDescValue = "";

        try {
            //Preparing input parameters and invoking the system method

            String mappingStr = getMappingStr(workitem, wfExtMethod);

            // Wraps the concatenated Parameter elements in one Parameters root, so a single parser
            // can count them and step through them in order.
            XMLGenerator generator = new XMLGenerator();
            generator.writeElement("Parameters", mappingStr);
            mappingStr = generator.getXml().toString();

            PSUtility.writeOut("[wfcmdexecuteextmethod] printing the parameter mapping" + mappingStr, regInfo);

            XMLParser parser1 = new XMLParser(mappingStr);

            // Counts only the mapped parameters, because getMappingStr drops forward parameters
            // whose mapped field is blank.
            int noOfParams = parser1.getNoOfFields("Parameter");

            String inpXml = "";
            Class returnType = null;
            // The return type is only logged; the invoked method's real return value decides what
            // gets stored.
            returnType = getDataType(wfExtMethod.getReturnType(), false);

            PSUtility.writeOut("[wfcmdexecuteextmethod] printing returnType >> " + returnType, regInfo);

            // getMethod below matches only public methods whose parameter types are exactly equal,
            // so int parameters need Integer.TYPE and not Integer.class.
            Class cls = Class.forName("com.garlevel.omni.wf.data.extmethod.WFSystemFunctionCatalog");

            java.lang.Class parTypes[] = null;
            java.lang.Object[] parValues = null;
            int param = 0;
            int intParType = 0;
            int noOfParamValues = 0;
            XMLParser parser2;

            String parType = "";
            String paramIndex = "";
            String parVal = "";

            String methodName = wfExtMethod.getExtMethodName();

            // The first Parameter is handled apart from the rest because it alone may be passed as
            // an array argument.
            if (noOfParams > 0) {
                parTypes = new Class[noOfParams];
                parValues = new java.lang.Object[noOfParams];

                inpXml = parser1.getFirstValueOf("Parameter");
                parser2 = new XMLParser(inpXml);
                parType = parser2.getValueOf("ParameterType");
                paramIndex = parser2.getValueOf("ParameterIndex");
                // Sets the type slot only when ParameterIndex is present and not the text "null";
                // the branches below may overwrite slot 0 or the same slot.
                if (!(paramIndex == null) && !(paramIndex.equalsIgnoreCase("")) && !(paramIndex.equalsIgnoreCase("null")))
                    parTypes[Integer.parseInt(paramIndex) - 1] = getDataType(Integer.parseInt(parType), false);
                noOfParamValues = parser2.getNoOfFields("ParameterValue");
                PSUtility.writeOut("[no of parameter ]" + noOfParamValues, regInfo);
                // With no ParameterValue elements, slot 0 becomes an empty Integer[], and for type
                // code 3 its declared type is Integer[].class.
                if (noOfParamValues == 0) {
                    java.lang.Object arr = Array.newInstance(Integer.class, noOfParamValues);
                    parValues[0] = arr;
                    parTypes[0] = getDataType(Integer.parseInt(parType), true);
                    PSUtility.writeOut("[wfcmdexecuteextmethod] array input values" + parValues[0], regInfo);
                } else if (methodName.equalsIgnoreCase("getElementAtIndex") || methodName.equalsIgnoreCase("addElementToArray")) {
                    PSUtility.writeOut("[wfcmdexecuteextmethod] array is input", regInfo);
                    parser2 = new XMLParser(inpXml);
                    // This list is only used in the log output; arrayValues is what gets passed
                    // on.
                    ArrayList paramArrayValues = new ArrayList();
                    parVal = parser2.getFirstValueOf("ParameterValue");
                    PSUtility.writeOut("[wfcmdexecuteextmethod] array values>> " + parVal, regInfo);
                    java.lang.Object[] arrayValues = new java.lang.Object[noOfParamValues];
                    paramArrayValues.add(getParamValueObject(parVal, Integer.parseInt(parType)));
                    arrayValues[0] = getParamValueObject(parVal, Integer.parseInt(parType));

                    // getFirstValueOf has already consumed the first value, so getNextValueOf
                    // continues from the second, which is why the loop starts at 1.
                    for (int j = 1; j < noOfParamValues; j++) {
                        parVal = parser2.getNextValueOf("ParameterValue");
                        PSUtility.writeOut("[wfcmdexecuteextmethod] array values>> " + parVal, regInfo);
                        intParType = Integer.parseInt(parType);
                        paramArrayValues.add(getParamValueObject(parVal, intParType));
                        arrayValues[j] = getParamValueObject(parVal, intParType);
                    }
                    PSUtility.writeOut("[wfcmdexecuteextmethod] array input values" + paramArrayValues, regInfo);
                    java.lang.Object arr = Array.newInstance(Integer.class, noOfParamValues);
                    // Copies the values into a real Integer[] so the argument matches the
                    // Integer[] parameter type. An element that is not an Integer makes arraycopy
                    // throw ArrayStoreException, which the catch below turns into faultValue 1.
                    System.arraycopy(arrayValues, 0, arr, 0, noOfParamValues);
                    PSUtility.writeOut("[wfcmdexecuteextmethod] array" + arrayValues, regInfo);
                    parValues[0] = arr;
                    parTypes[0] = getDataType(Integer.parseInt(parType), true);
                    PSUtility.writeOut("[wfcmdexecuteextmethod] array input values" + parValues[0], regInfo);
                } else {
                    // A scalar first parameter goes to slot ParameterIndex - 1, so ParameterIndex
                    // 2 fills slot 1. If the index is missing, parseInt throws and the call ends
                    // as a fault.
                    parVal = parser2.getValueOf("ParameterValue");
                    PSUtility.writeOut("[wfcmdexecuteextmethod] parameter 0" + parType, regInfo);
                    param = Integer.parseInt(paramIndex) - 1;
                    parTypes[param] = getDataType(Integer.parseInt(parType), false);
                    PSUtility.writeOut("[wfcmdexecuteextmethod]parameter 0 after method getDataType" + parTypes[param], regInfo);
                    parValues[param] = getParamValueObject(parVal, Integer.parseInt(parType));
                }

                // scan the input parameter list
                for (int i = 1; i < noOfParams; i++) {
                    inpXml = parser1.getNextValueOf("Parameter");
                    // Reuses parser2 by resetting its input instead of building a new parser for
                    // each element.
                    parser2.setInput(inpXml);
                    parType = parser2.getValueOf("ParameterType");
                    PSUtility.writeOut("[wfcmdexecuteextmethod] parameter " + i + parType, regInfo);
                    paramIndex = parser2.getValueOf("ParameterIndex");
                    if (!(paramIndex == null) && !(paramIndex.equalsIgnoreCase(""))
                            && !(paramIndex.equalsIgnoreCase("null"))) {
                        parTypes[Integer.parseInt(paramIndex) - 1] = getDataType(Integer.parseInt(parType), false);
                        PSUtility.writeOut(
                                "[wfcmdexecuteextmethod]parameter type " + (Integer.parseInt(paramIndex) - 1) + "after method getDataType" + parTypes[Integer.parseInt(paramIndex) - 1]);
                        parVal = parser2.getValueOf("ParameterValue");
                        parValues[Integer.parseInt(paramIndex) - 1] = getParamValueObject(parVal, Integer.parseInt(parType));
                        PSUtility.writeOut("[wfcmdexecuteextmethod]parameter" + (Integer.parseInt(paramIndex) - 1) + " after method getParamValueObject" + parValues[Integer.parseInt(paramIndex) - 1]);

                    }
                }
            }

            // With no mapped parameters, both arrays stay null, so getMethod and invoke treat the
            // call as having no arguments. deleteChildWorkitem is the one exception: it receives
            // the work item itself.
            if (noOfParams <= 0) {
                if (methodName != null) {
                    if (methodName.equalsIgnoreCase("deleteChildWorkitem")) {
                        parTypes = new java.lang.Class[1];
                        parValues = new java.lang.Object[1];
                        parValues[0] = workitem;
                        parTypes[0] = WFWorkitem.class;

                    }
                }
            }

            PSUtility.writeOut(" calling method >> " + methodName);
            Method meth = cls.getMethod(methodName, parTypes);

            // Needs a public no-argument constructor, and each call gets a fresh catalog instance.
            Object catalogInstance = cls.newInstance();
            java.lang.Object retObj = meth.invoke(catalogInstance, parValues);

            PSUtility.writeOut("[wfcmdexecuteextmethod] return object >>" + retObj, regInfo);

            // A null result leaves the target attribute unchanged.
            if (retObj != null) {
                // Only object arrays pass this cast; a primitive array would throw
                // ClassCastException and so end as a fault.
                if (retObj.getClass().isArray()) {
                    ArrayList values = new ArrayList();
                    java.lang.Object[] returnedValues = (java.lang.Object[]) retObj;
                    int len = returnedValues.length;
                    for (int k = 0; k < len; k++) {
                        values.add(returnedValues[k]);
                    }

                    PSUtility.writeOut("[wfcmdexecuteextmethod] set workitem array rteurn>>" + retObj, regInfo);
                    PSUtility.writeOut("[wfcmdexecuteextmethod] set workitem values>>" + values, regInfo);
                    // Array results are stored as an ArrayList of their elements, in order.
                    workitem.setValueOf(variableId, varFieldId, values);
                } else {
                    PSUtility.writeOut("[wfcmdexecuteextmethod] setWorkitem string return>>" + retObj, regInfo);
                    // Scalars are stored as their string form, so Integer 5 becomes "5" and
                    // Boolean true becomes "true".
                    workitem.setValueOf(variableId, varFieldId, retObj + "");
                }
            }
        } catch (Exception ex) {
            PSUtility.writeErr("error ", ex, regInfo);
            PSUtility.writeErr("Some error while executing system method !!!!!! workitem >> " + workitem.getProcessInstanceId(), regInfo);
            faultValue = 1;
            faultDescValue = ex.toString();
        } finally {
            // Runs on success as well, so the reverse parameters mapped to -998 and -999 always
            // receive the current pair: "0" and an empty description after a clean call.
            XMLGenerator genr = new XMLGenerator();

            StringBuffer newXml = new StringBuffer();
            newXml.append(genr.writeValueOf("Parameter", "<ParameterIndex>" + faultParamIndex + "</ParameterIndex>" + "<ParameterValue>" + faultValue
                    + "</ParameterValue>"));
            newXml.append(genr.writeValueOf("Parameter", "<ParameterIndex>" + faultDescIndex + "</ParameterIndex>" + "<ParameterValue>" + faultDescValue
                    + "</ParameterValue>"));
            XMLParser parser = new XMLParser(newXml.toString());

            updateAttributes(parser, wfExtMethod, workitem);
        }
    }

    /**
     * Executes the external method through WFCallBroker and returns the raw response XML, which
     * stays null if the call itself threw. Reverse parameters are updated from the response only
     * when MainCode is 0. The fault pair is applied afterwards in every case, and status codes are
     * sent at the start and at the end.
     */
    protected String executeMethod(WFWorkitem workitem) {
        StringBuffer newXml = new StringBuffer();

        long startTime = System.currentTimeMillis();
        long endTime = 0;
        String parseXml = null;

        XMLGenerator genr = new XMLGenerator();

        PSUtility.writeOut("External Method execution started at " + new java.util.Date(startTime) + " workitem >> " + workitem.getProcessInstanceId(), regInfo);
        WFProcess wfProcess = workitem.getProcess();
        int processDefId = wfProcess.getId();
        int activityId = 0;

        if (!(ruleType.equalsIgnoreCase("X") || ruleType.equalsIgnoreCase("D")))
            activityId = workitem.getTargetActivityId();
        else
            activityId = Integer.parseInt(workitem.getActivityId());

        // Tries the exact definition first, then falls back to key (0, 0, 0, 0, extMethodIndex)
        // with the same index. If both lookups fail, the request is still sent, using an empty
        // mapping.
        WFExtMethod wfExtMethod = wfProcess.getExtMethods().getExtMethod(processDefId, activityId, ruleId, ruleOperationOrderId, extMethodIndex);
        if (wfExtMethod == null) {
            PSUtility.writeOut("wfExtMethod is null, hence no parameter mapped.... workitem >> " + workitem.getProcessInstanceId(), regInfo);
            wfExtMethod = wfProcess.getExtMethods().getExtMethod(0, 0, 0, 0, extMethodIndex);
        }

        if (wfExtMethod == null)
            PSUtility.writeOut("wfExtMethod is null, hence no parameter mapped.... workitem >> " + workitem.getProcessInstanceId(), regInfo);

        updateCSStatus(14018);

        // This comes after the lookup on purpose: only the id sent in the request becomes 0.
        if (functionType == 'G')
            processDefId = 0;

        if (wfExtMethod != null)
            wfExtMethod.getExtAppType();

        try {
            parseXml = WFCallBroker.makeCall(regInfo, CreateXML.WFExecuteExternalMethod(
                    regInfo.getSessionId(), workitem.getProcess().getEngineName(),
                    String.valueOf(processDefId), String.valueOf(extMethodIndex),
                    getMappingStr(workitem, wfExtMethod), regInfo.getInternalServiceFlag()
            ).toString());

        } catch (Exception ex) {
            PSUtility.writeErr(ex, regInfo);
            // Reports -14016 with the exception message; execution carries on, and the missing
            // response is then read as a fault through MainCode.
            updateCSStatus(-14016, ex.getMessage());
            PSUtility.writeOut("Some error in ps while executing external method !!!!!! workitem >> " + workitem.getProcessInstanceId(), regInfo);
        }

        XMLParser parser = new XMLParser(parseXml);
        int maincode = 0;
        try {
            // A missing MainCode defaults to "-1", and unreadable text also becomes -1. Only an
            // explicit 0 counts as success; for example "0" succeeds, while "12" or an absent
            // element sets a fault.
            maincode = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, "-1"));
        } catch (Exception ex) {
            maincode = -1;
        }
        // Reset here because the instance is reused and a previous work item may have left a fault
        // behind.
        faultValue = 0;
        faultDescValue = "";
        // On failure the response's parameters are not applied, so the output attributes keep
        // their earlier values; only the fault pair changes.
        if (maincode != 0) {
            faultValue = 1;
            try {
                faultDescValue = parser.getStringValueOf("Description", 0, Integer.MAX_VALUE, false, "");
            } catch (XMLParseException ex) {
                PSUtility.writeErr(ex, regInfo);
            }
            PSUtility.writeOut("Some error while executing external method but moving ahead after setting fault!!!!!! workitem >> " + workitem.getProcessInstanceId(), regInfo);
        } else {
            updateAttributes(parser, wfExtMethod, workitem);
        }

        // Builds a small output document that carries only the fault pair, so updateAttributes can
        // apply it the same way as real outputs. Its MainCode is always 0, and this document is
        // not what the method returns.
        newXml = new StringBuffer(500);
        genr = new XMLGenerator(false);
        newXml.append(genr.createXMLHeader(1.0f));
        newXml.append("<WFExecuteExtMethod_Output>");
        newXml.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
        newXml.append(genr.writeValueOf("ExtMethodName", wfExtMethod == null ? "" : wfExtMethod.getExtMethodName()));
        newXml.append("<Parameters>");

        newXml.append(genr.writeValueOf("Parameter", "<ParameterIndex>" + faultParamIndex + "</ParameterIndex>" + "<ParameterValue>" + faultValue
                + "</ParameterValue>"));
        newXml.append(genr.writeValueOf("Parameter", "<ParameterIndex>" + faultDescIndex + "</ParameterIndex>" + "<ParameterValue>" + faultDescValue
                + "</ParameterValue>"));
        newXml.append("</Parameters>");

        newXml.append("</WFExecuteExtMethod_Output>");

        // Reuses the response parser by giving it the new document instead of creating another
        // parser.
        parser.setInput(newXml.toString());

        updateAttributes(parser, wfExtMethod, workitem);
        // 14017 marks completion and is sent whether or not a fault was recorded.
        updateCSStatus(14017);
        endTime = System.currentTimeMillis();
        PSUtility.writeOut("External Method execution completed at : " + new java.util.Date(endTime) + " workitem >> " + workitem.getProcessInstanceId(), regInfo);
        PSUtility.writeOut("Duration in External Method execution : " + (endTime - startTime) + " workitem >> " + workitem.getProcessInstanceId(), regInfo);
        return parseXml;
    }

    /**
     * Builds one Parameter element per forward parameter, in the LinkedHashMap's insertion order,
     * each with its index, its value or values, and its type code. Mapped type "C" uses the mapped
     * field text itself as a literal. "F" reads the named part of the attribute through
     * getValueOf. Any other type uses the attribute's value, expanded to every element for arrays.
     * Returns "" when there is no method definition.
     */
    public String getMappingStr(WFWorkitem workitem, WFExtMethod wfExtMethod) {

        StringBuffer buff = new StringBuffer(50);
        if (wfExtMethod == null)
            return "";
        LinkedHashMap fwdMap = wfExtMethod.getExtMethodFwdParams();
        Integer paramIndex = null;
        int paramType = 0;
        WFExtMethodParam extMethodParam = null;
        String mappedField = null;
        String mappedFieldType = "";
        ArrayList values = null;
        ArrayList<WFAttribute> attrList = null;
        String value = null;
        WFAttribute sib = null;
        int variableId = 0;
        int varFieldId = 0;
        WFAttribute attr = null;

        Iterator itr = fwdMap.keySet().iterator();
        while (itr.hasNext()) {
            paramIndex = (Integer) itr.next();
            extMethodParam = (WFExtMethodParam) fwdMap.get(paramIndex);
            mappedField = extMethodParam.getMappedField();
            // Concatenating with "" turns whatever getMappedFieldType returns into a String, so it
            // can be compared ignoring case.
            mappedFieldType = "" + extMethodParam.getMappedFieldType();
            paramType = extMethodParam.getParameterType();
            variableId = extMethodParam.getVariableId();
            varFieldId = extMethodParam.getVarFieldId();
            values = null;
            value = null;
            if (mappedFieldType.equalsIgnoreCase("C")) {
                PSUtility.writeOut("Mapped field not found in attribute map hence treating it as literal. " + mappedField + " workitem >> " + workitem.getProcessInstanceId(), regInfo);
                value = mappedField;
            } else if (mappedFieldType.equalsIgnoreCase("F")) {
                PSUtility.writeOut("inside dynamic constant validation", regInfo);
                attr = workitem.getAttribute(variableId, varFieldId);
                value = attr.getValueOf(mappedField);
                PSUtility.writeOut("mapped field name..." + mappedField + " mapped field type..." + mappedFieldType + " attribute value..." + value, regInfo);
            } else {
                attr = workitem.getAttribute(variableId, varFieldId);

                // An array attribute contributes its own value first, followed by each sibling's
                // value in list order.
                if (attr.isArray()) {
                    values = new ArrayList();
                    values.add(attr.getValue());
                    attrList = attr.getSiblings();

                    if (attrList != null) {
                        for (int j = 0; j < attrList.size(); j++) {
                            sib = attrList.get(j);
                            values.add(sib.getValue());
                        }
                    }
                } else {
                    value = attr.getValue();
                }
            }

            PSUtility.writeOut("in method get Mapping Str" + values, regInfo);
            // Parameters whose mapped field is null or blank are left out of the XML entirely,
            // even when a value was found.
            if (mappedField != null && mappedField.trim().length() > 0) {
                buff.append("<Parameter>");
                buff.append("<ParameterIndex>");
                buff.append(paramIndex);
                buff.append("</ParameterIndex>");
                if (values != null) {
                    for (int i = 0; i < values.size(); i++) {
                        // Null elements are skipped, so an array such as [a, null, c] yields only
                        // two ParameterValue elements.
                        if (values.get(i) != null) {
                            buff.append("<ParameterValue>");
                            buff.append(values.get(i));
                            buff.append("</ParameterValue>");
                        }
                    }
                } else {
                    // A scalar always gets exactly one ParameterValue, which is empty when the
                    // value is null; getParamValueObject later turns that empty text into 0 or
                    // false for numeric and boolean types.
                    buff.append("<ParameterValue>");
                    if (value != null) {
                        buff.append(value);
                    }
                    buff.append("</ParameterValue>");
                }
                buff.append("<ParameterType>");
                buff.append(paramType);
                buff.append("</ParameterType>");
                buff.append("</Parameter>");
            }
        }
        return buff.toString();
    }

    /**
     * Maps a parameter type code to the class used for method lookup. isArray matters only for
     * code 3, which gives Integer[] instead of int. Code 0 and any unlisted code give null.
     */
    public Class getDataType(int intType, boolean isArray) {

        Class classType = null;

        try {

            switch (intType) {
                case 0:
                    classType = null;
                    break;
                case 3:
                    classType = Integer.TYPE;
                    if (isArray) {
                        classType = (new Integer[0]).getClass();
                    }
                    break;
                case 4:
                    classType = Long.TYPE;
                    break;
                case 6:
                    classType = Float.TYPE;
                    break;
                case 10:
                    classType = String.class;
                    break;
                case 8:
                case 15:
                case 16:
                    classType = Date.class;
                    break;
                case 12:
                    classType = Boolean.TYPE;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            PSUtility.writeErr("", ex.getCause(), regInfo);
        }
        return classType;
    }

    /**
     * Converts parameter text into the object passed as an argument. Empty or null text becomes 0,
     * 0L, 0.0f or false for the numeric and boolean codes. Date codes parse with fixed US-locale
     * patterns but leave empty text as it is. Because the result starts as the raw string and is
     * replaced only after a successful conversion, unparsable text comes back as the original
     * String.
     */
    public Object getParamValueObject(String paramVal, int paramType) {

        Object paramValue = paramVal;
        Date dateVal;

        try {

            switch (paramType) {
                case 3:
                    if (paramVal == null || paramVal.equals(""))
                        paramValue = new Integer(0);
                    else
                        paramValue = new Integer(paramVal);
                    break;
                case 4:
                    if (paramVal == null || paramVal.equals(""))
                        paramValue = new Long(0);
                    else
                        paramValue = new Long(paramVal);
                    break;
                case 6:
                    if (paramVal == null || paramVal.equals(""))
                        paramValue = new Float(0.0f);
                    else
                        paramValue = new Float(paramVal);
                    break;
                case 15:
                    if (!(paramVal == null || paramVal.equals(""))) {
                        dateVal = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(paramVal);
                        paramValue = dateVal;
                    }
                    break;
                case 16:
                    if (!(paramVal == null || paramVal.equals(""))) {
                        dateVal = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(paramVal);
                        paramValue = dateVal;
                    }
                    break;
                case 8:
                    if (!(paramVal == null || paramVal.equals(""))) {
                        dateVal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(paramVal);
                        paramValue = dateVal;
                    }
                    break;
                case 12:
                    if (paramVal == null || paramVal.equals(""))
                        paramValue = new Boolean(false);
                    else
                        paramValue = new Boolean(paramVal);
                    break;
                case 10:
                case 0:
                default:
                    paramValue = paramVal;
                    break;
            }
        } catch (Exception ex) {
            PSUtility.writeErr("", ex, regInfo);
        }
        return paramValue;
    }

    /**
     * For each Parameter element, every reverse parameter whose index equals ParameterIndex
     * receives ParameterValue, so one output can fill several attributes. Each search starts at
     * the previous element's end index, which keeps elements in document order. An element that
     * fails, for example with a non-numeric index, is logged and skipped while the rest continue.
     * A null method definition means nothing is applied.
     */
    public void updateAttributes(XMLParser parser, WFExtMethod wfExtMethod, WFWorkitem workitem) {
        if (wfExtMethod == null)
            return;
        int startIndex = 0;
        int endIndex = 0;
        String parameterIndex = null;
        String parameterValue = null;
        WFExtMethodParam wfExtMethodParam = null;
        int noOfFields = parser.getNoOfFields("Parameter");
        for (int i = 0; i < noOfFields; i++) {
            startIndex = parser.getStartIndexOf("Parameter", endIndex, Integer.MAX_VALUE);
            endIndex = parser.getEndIndexOf("Parameter", startIndex, Integer.MAX_VALUE);
            try {
                parameterIndex = parser.getStringValueOf("ParameterIndex", startIndex, endIndex, true, null);
                parameterValue = parser.getStringValueOf("ParameterValue", startIndex, endIndex, true, null);

                Iterator itr = wfExtMethod.getExtMethodRevParams().keySet().iterator();
                while (itr.hasNext()) {
                    // Keys of the reverse-parameter map are cast to String here, unlike the
                    // Integer keys of the forward map.
                    wfExtMethodParam = (WFExtMethodParam) wfExtMethod.getExtMethodRevParams().get(((String) itr.next()));
                    if (wfExtMethodParam.getExtMethodParamIndex() == Integer.parseInt(parameterIndex)) {
                        workitem.setValueOf(wfExtMethodParam.getVariableId(), wfExtMethodParam.getVarFieldId(), parameterValue);
                    }
                }
            } catch (Exception ex) {
                PSUtility.writeOut("Some error while updating attributes value ....  workitem >> " + workitem.getProcessInstanceId(), regInfo);
                PSUtility.writeErr(ex, regInfo);
            }
        }
    }

    private void updateCSStatus(int code) {
        updateCSStatus(code, "");
    }

    /**
     * Sends a status code along with the current work count. Failures are logged and swallowed, so
     * status reporting never stops the execution of a method.
     */
    private void updateCSStatus(int code, String customMessage) {
        try {
            regInfo.getSingleton().writeCS(CreateXML.sendCSStatus(code, regInfo.psName, String.valueOf(regInfo
                    .getSingleton().getWrkCount()), customMessage).toString());
        } catch (Exception e) {
            PSUtility.writeOut("Status updation operation failed. Check Configuration Server status...", regInfo);
        }
    }

}
