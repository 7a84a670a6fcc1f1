/*
 * Builds one workitem from a fetch response held in an XMLParser. The constructors first keep the
 * raw Attributes section, then set() reads the identifiers, trying a second tag name when the
 * first is absent, and fills a flat attribute map keyed by upper-cased name.
 * uploadVarIdAttributeMap() then re-parses the parser text with DOM and walks the field metadata
 * held in the registration info for the current process definition and activity. That walk builds
 * a tree of WFAttribute objects keyed "variableId#varFieldId", with processNodes recursing,
 * getAttributes creating nodes and getWFAttributeChildMap filling child maps. set() must run
 * before the tree build, because the metadata lookup uses processdefId and activityId.
 */
package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;
import com.garlevel.omni.wf.ws.WSInterface;
import com.garlevel.omni.wf.ws.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.variable.WFFieldInfo;
import com.garlevel.omni.wf.data.variable.WFUDTVarMappingInfo;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class encapsulates all the attributes received from the workitem fetch
 * call.
 * Data members :[ <code>HashMap</code> attributeMap] to store the attributes
 * and values
 */

public class WFWorkitem {
    private String processInstanceId;
    private int workItemId;
    private int processdefId;
    private int activityId;
    /**
     * Filled only from the text of the first IntroducedAt element under Attributes; stays null
     * when that element is absent.
     */
    private String introducedAt = null;
    /**
     * Raw map from upper-cased attribute name to WFAttribute, so lookups through getValueOf and
     * getTypeOf ignore case; set() clears it on every call.
     */
    private HashMap attributeMap = new HashMap();
    /**
     * Insertion-ordered map keyed "variableId#varFieldId". Nothing here clears it, so a second
     * call to uploadVarIdAttributeMap adds siblings to the existing entries instead of replacing
     * them.
     */
    private LinkedHashMap<String, WFAttribute> varIdAttributeMap = new LinkedHashMap<String, WFAttribute>();
    /**
     * When the response has no Attributes tag, the empty default gives
     * "<Attributes></Attributes>".
     */
    private String fetchAttribXML;
    /**
     * Cast to WebServiceRegInfo wherever field metadata or UDT mappings are looked up.
     */
    RegistrationInfo regInfo = null;

    public WFWorkitem(XMLParser parser, RegistrationInfo regInfo) throws XMLParseException {
        this.regInfo = regInfo;
        // The parsed identifiers must be set before uploadVarIdAttributeMap, which looks up field
        // metadata by processdefId and activityId.
        this.fetchAttribXML = "<Attributes>"
            + parser.getStringValueOf("Attributes", 0, Integer.MAX_VALUE, false, "")
            + "</Attributes>";

        set(parser);
        uploadVarIdAttributeMap(parser);
    }

    public void set(XMLParser parser) throws XMLParseException {
        // Only the flat map is reset; varIdAttributeMap keeps its entries.
        attributeMap.clear();
        processInstanceId = parser.getStringValueOf("ProcessInstanceId", 0, Integer.MAX_VALUE, true, "");
        // "-1" is the default when WorkItemId is absent, which triggers the WorkItemID lookup
        // below. A value that really is -1 also triggers it. Integer.parseInt throws
        // NumberFormatException on non-numeric text, and this method does not catch it.
        workItemId = Integer.parseInt(parser.getStringValueOf("WorkItemId", 0, Integer.MAX_VALUE, false, "-1"));
        //if workItemId does not exist, then
        if (workItemId == -1) {
            workItemId = Integer.parseInt(parser.getStringValueOf("WorkItemID", 0, Integer.MAX_VALUE, true, ""));
        }
        // Same fallback pattern: RouteId first, then ProcessDefinitionId when the first is absent
        // or -1.
        processdefId = Integer.parseInt(parser.getStringValueOf("RouteId", 0, Integer.MAX_VALUE, false, "-1"));
        //if processdefId does not exist, then
        if (processdefId == -1) {
            processdefId = Integer.parseInt(parser.getStringValueOf("ProcessDefinitionId", 0, Integer.MAX_VALUE, true, ""));
        }
        activityId = Integer.parseInt(parser.getStringValueOf("WorkStageId", 0, Integer.MAX_VALUE, false, "-1"));
        //if activityId does not exist, then
        if (activityId == -1) {
            activityId = Integer.parseInt(parser.getStringValueOf("ActivityId", 0, Integer.MAX_VALUE, true, ""));
        }
        // "0" marks an absent RouteName. A RouteName whose value is literally "0" also falls
        // through to ProcessName.
        String routeName = parser.getStringValueOf("RouteName", 0, Integer.MAX_VALUE, false, "0");
        //if processName does not exist, then
        if (routeName.equals("0")) {
            routeName = parser.getStringValueOf("ProcessName", 0, Integer.MAX_VALUE, true, "0");
        }
        //store the process name as an attribute
        addAttribute("ProcessName", routeName, String.valueOf(10), "255");
        populateAttributeMap(parser);
    }

    /**
     * Same sequence as the other constructor, except the caller's activity id replaces the parsed
     * one. The replacement happens after set() and before the tree build, so the metadata lookup
     * uses the caller's activity.
     */
    public WFWorkitem(XMLParser parser, int activityId, RegistrationInfo regInfo) throws XMLParseException {
        this.regInfo = regInfo;
        this.fetchAttribXML = "<Attributes>"
            + parser.getStringValueOf("Attributes", 0, Integer.MAX_VALUE, false, "")
            + "</Attributes>";
        set(parser);
        //use the activity id passed by the caller instead of the parsed one
        setActivityId(activityId);
        uploadVarIdAttributeMap(parser);
    }

    /**
     * This method sets the map of attributes having variableId#varFieldId as
     * key and [WFAttribute] as value from the &lt;Attributes&gt; tag.
     *
     * @param parser the [XMLParser] contains the input xml
     */
    public void uploadVarIdAttributeMap(XMLParser parser) {
        NodeList nList = null;
        Node node;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejecting DOCTYPE declarations and not expanding entity references keeps the DOM
            // parse limited to the literal document content.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document xml = null;
            // Parses the parser's whole text, not only the Attributes section, so the full
            // response must be well-formed XML; otherwise the exception is logged below and no
            // tree is built.
            xml = docBuilder.parse(new InputSource(new StringReader(parser.toString().trim())));

            // Only the first Attributes element is used; nList is then replaced by its direct
            // children.
            nList = xml.getElementsByTagName("Attributes");
            if (nList != null && nList.item(0) != null && nList.item(0).getChildNodes() != null) {
                nList = nList.item(0).getChildNodes();
                for (int k = 0; k < nList.getLength(); k++) {

                    if (nList.item(k) != null && nList.item(k).getNodeType() == Node.ELEMENT_NODE
                        && nList.item(k).getNodeName().equalsIgnoreCase("IntroducedAt")) {

                        node = nList.item(k);
                        if (node != null) {
                            NodeList valueChildren = node.getChildNodes();
                            for (int i = 0; i < valueChildren.getLength(); i++) {
                                Node valueChild = valueChildren.item(i);
                                // Every non-null text child is assigned in turn, so the last one
                                // wins when the element has several.
                                if (valueChild.getNodeType() == Node.TEXT_NODE && (valueChild.getNodeValue() != null)) {
                                    introducedAt = valueChild.getNodeValue();

                                }
                            }//end of for
                        }
                        break;

                    }//end of if
                }//end of for

                // Metadata for the current processdefId and activityId. A failed cast or any other
                // exception from here on is caught below and only logged, which leaves
                // varIdAttributeMap holding whatever was added before the failure.
                LinkedHashMap<String, WFFieldInfo> fMap = ((WebServiceRegInfo) regInfo).getWebServiceActivity(getProcessdefId(), getActivityId()).getFieldInfoMap();
                Iterator iter = fMap.values().iterator();
                while (iter.hasNext()) {
                    WFFieldInfo fInfo = (WFFieldInfo) iter.next();
                    String fieldName = fInfo.getUserDefinedName();//name of attribute in form
                    node = null;
                    boolean tagFound = false;
                    if (nList != null) {
                        // Every child element whose name matches the field name, ignoring case, is
                        // processed. A repeated tag therefore becomes a sibling of the first. When
                        // no tag matches, processNodes still runs with a null node, so each field
                        // in the metadata gets an attribute, possibly without a value.
                        for (int i = 0; i < nList.getLength(); i++) {
                            if (nList.item(i) != null && nList.item(i).getNodeType() == Node.ELEMENT_NODE && nList.item(i).getNodeName().equalsIgnoreCase(fieldName)) {
                                node = nList.item(i);
                                tagFound = true;
                                processNodes(node, fInfo, 0, 0, 0);
                            }
                        }//end of for(inner loop)
                        if (!tagFound) {
                            processNodes(node, fInfo, 0, 0, 0);
                        }
                    } else {
                        processNodes(node, fInfo, 0, 0, 0);
                    }
                }//end of while
            }//end of if
        } catch (Exception exp) {
            WSInterface.writeErr("", exp, regInfo);
        }
    }//end of uploadVarIdAttributeMap

    /**
     * This method finds the corresponding node where the attribute map in
     * fInfo is available from the input xml and set the attribute map in the
     * varIdAttributeMap data member.
     */

    void processNodes(Node node, WFFieldInfo fInfo, int level, int parentVariableId, int parentVarFieldId) {
        WFAttribute parentAttrib = null;
        // A top-level call enters with level 0, so getAttributes sees 1 here and flags the
        // attribute as top-level. Deeper calls always arrive with a higher level.
        level++;
        Node childNode = null;
        if (!varIdAttributeMap.containsKey(parentVariableId + "#" + parentVarFieldId)) {
            if (!varIdAttributeMap.containsKey(fInfo.getVariableId() + "#" + fInfo.getVarFieldId())) {
                varIdAttributeMap.put(fInfo.getVariableId() + "#" + fInfo.getVarFieldId(), getAttributes(node, fInfo, level));
            } else {
                varIdAttributeMap.get(fInfo.getVariableId() + "#" + fInfo.getVarFieldId()).addSibling(getAttributes(node, fInfo, level));
            }//end of if else
        } else {
            if (varIdAttributeMap.containsKey(fInfo.getVariableId() + "#" + fInfo.getVarFieldId())) {
                varIdAttributeMap.get(fInfo.getVariableId() + "#" + fInfo.getVarFieldId()).addSibling(getAttributes(node, fInfo, level));
            } else {
                parentAttrib = varIdAttributeMap.get(parentVariableId + "#" + parentVarFieldId);
                // The child attribute built by getWFAttributeChildMap is fetched under the same
                // key and linked to its parent. It is also put into the flat map, so both maps
                // hold the same object.
                parentAttrib.addChildInfo(fInfo.getVariableId() + "#" + fInfo.getVarFieldId());

                WFAttribute a = parentAttrib.getChildMap().get(fInfo.getVariableId() + "#" + fInfo.getVarFieldId());
                a.setParentAttribute(parentAttrib);
                varIdAttributeMap.put(fInfo.getVariableId() + "#" + fInfo.getVarFieldId(), a);

            }
        }//end of if else

        // Second increment: a top-level field passes level 2 to its children, which raise it to 3
        // on entry.
        level++;
        //check for complex type variable then iterate to its childs
        if (fInfo.isComplex()) {

            Iterator<WFFieldInfo> iter = fInfo.getChildInfoMap().values().iterator();
            while (iter.hasNext()) {
                WFFieldInfo childFieldInfo = iter.next();
                String childFieldName = childFieldInfo.getUserDefinedName();
                childNode = null;
                NodeList nList = null;
                // With no matching element for the parent, children still recurse with a null
                // node, so the whole metadata subtree is registered.
                if (node != null) {
                    nList = node.getChildNodes();
                    if (nList != null) {
                        boolean tagFound = false;
                        for (int i = 0; i < nList.getLength(); i++) {
                            if (nList.item(i) != null && nList.item(i).getNodeType() == Node.ELEMENT_NODE && nList.item(i).getNodeName().equalsIgnoreCase(childFieldName)) {
                                childNode = nList.item(i);
                                tagFound = true;
                                processNodes(childNode, childFieldInfo, level, fInfo.getVariableId(), fInfo.getVarFieldId());

                            }
                        }//end of for
                        if (!tagFound) {
                            processNodes(childNode, childFieldInfo, level, fInfo.getVariableId(), fInfo.getVarFieldId());
                        }

                    } else {
                        processNodes(childNode, childFieldInfo, level, fInfo.getVariableId(), fInfo.getVarFieldId());
                    }
                } else {
                    processNodes(childNode, childFieldInfo, level, fInfo.getVariableId(), fInfo.getVarFieldId());
                }
            }//end of while
        }//end of if
    }//end of processNodes

    /**
     * This method returns the WFAttribute object for a given node containing
     * data present in it. Builds the entire tree for the attribute and its
     * children if any.
     */
    public WFAttribute getAttributes(Node node, WFFieldInfo fInfo, int level) {
        WFAttribute attribute = null;
        int variableId = fInfo.getVariableId();
        int varFieldId = fInfo.getVarFieldId();
        boolean unbounded = fInfo.isArray();
        // Only level 1 passes true as the last constructor argument, which marks calls made from
        // uploadVarIdAttributeMap with level 0.
        if (level == 1) {

            attribute = new WFAttribute(fInfo.getUserDefinedName(), variableId, varFieldId, fInfo.getVariableType(), fInfo.getWFType(), unbounded, true);
        } else {
            attribute = new WFAttribute(fInfo.getUserDefinedName(), variableId, varFieldId, fInfo.getVariableType(), fInfo.getWFType(), unbounded, false);

        }
        //check for complex based on fInfo.isComplex();
        if (!fInfo.isComplex()) {
            // A simple field with a null node keeps whatever value the constructor gives it.
            // Otherwise the last non-null text child becomes the value.
            if (node != null) {
                NodeList valueChildren = node.getChildNodes();
                for (int i = 0; i < valueChildren.getLength(); i++) {
                    Node valueChild = valueChildren.item(i);
                    if (valueChild.getNodeType() == Node.TEXT_NODE && (valueChild.getNodeValue() != null)) {
                        attribute.setValue(valueChild.getNodeValue());
                    }
                }//end of for
            }

        } else {//it is complex, build its child attributes
            level++;

            // The child map comes from the same DOM node and metadata, and its keys match those
            // processNodes later looks up through getChildMap.
            attribute.addChildMap(getWFAttributeChildMap(node, fInfo, level));

            // Child info is the list of varFieldIds whose UDT mapping names this field as parent,
            // or null when none match.
            attribute.setChildInfo(getVarFieldIdOfVariable(variableId, varFieldId));


        }
        if (attribute == null) {
            WSInterface.writeOut(" in getAttribute , attribute returning is null", regInfo);
        }

        return attribute;

    }//end of getAttributes

    /**
     * Scans every UDT mapping of the current activity in insertion order. It collects varFieldIds
     * whose variableId equals inVariableId and whose parent varFieldId equals parentVarFieldId.
     * For example, mappings (5,1,parent 0), (5,2,parent 1) and (5,3,parent 1) with arguments 5 and
     * 1 give ["2","3"]. The result is null rather than empty when nothing matches or when a lookup
     * throws.
     */
    public Vector<String> getVarFieldIdOfVariable(int inVariableId, int parentVarFieldId) {
        Vector<String> varFieldIdArray = null;
        try {
            LinkedHashMap<String, WFUDTVarMappingInfo> udtMappingMap = ((WebServiceRegInfo) regInfo).getWebServiceActivity(getProcessdefId(), getActivityId()).getWFUDTVarMappings().getUDTVarMap();
            Set entrySet = udtMappingMap.entrySet();
            Iterator iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                int variableId = ((WFUDTVarMappingInfo) mapEntry.getValue()).getVariableId();
                int varFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue()).getVarFieldId();
                int pVarFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue()).getParentVarFieldId();
                String key = (String) mapEntry.getKey();
                if (variableId == inVariableId && pVarFieldId == parentVarFieldId) {
                    if (varFieldIdArray == null) {
                        varFieldIdArray = new Vector<String>();
                    }
                    varFieldIdArray.add(String.valueOf(varFieldId));
                }
            }
            if (varFieldIdArray == null) {
                WSInterface.writeOut("returnnin1g null nothing is found", regInfo);
            }
        } catch (Exception exp) {
            WSInterface.writeErr("", exp, regInfo);
        }
        return varFieldIdArray;

    }

    /**
     * Returns null unless the field's WFType is 11 and it has child metadata. Exceptions are
     * logged and whatever map was built so far is returned.
     */
    public LinkedHashMap<String, WFAttribute> getWFAttributeChildMap(Node node, WFFieldInfo fInfo, int level) {
        LinkedHashMap<String, WFAttribute> map = null;

        try {
            LinkedHashMap<String, WFFieldInfo> childInfoMap = fInfo.getChildInfoMap();
            if (childInfoMap == null) {
                WSInterface.writeOut(" in getWFAttributeChildMap childInfoMap is null", regInfo);

            }
            int variableId;
            int varFieldId;
            boolean unbounded;
            String fieldName;

            int varType = fInfo.getWFType();
            //11 is the user defined (complex) field type
            if (varType == 11 && fInfo.getChildInfoMap() != null) {

                // The level is raised again here, so child attributes are never created at level 1
                // and never flagged top-level.
                level++;

                map = new LinkedHashMap<String, WFAttribute>();
                WFAttribute attrib;

                Iterator<WFFieldInfo> iter = fInfo.getChildInfoMap().values().iterator();
                while (iter.hasNext()) {
                    WFFieldInfo childFieldInfo = iter.next();
                    variableId = childFieldInfo.getVariableId();
                    varFieldId = childFieldInfo.getVarFieldId();
                    unbounded = childFieldInfo.isArray();
                    fieldName = childFieldInfo.getUserDefinedName();
                    NodeList childList;
                    Node childNode = null;
                    if (node != null) {
                        childList = node.getChildNodes();
                        if (childList != null) {
                            // Only the first matching element is taken. Repeated tags are added
                            // later as siblings by processNodes, which visits every match.
                            for (int i = 0; i < childList.getLength(); i++) {
                                if (childList.item(i) != null && childList.item(i).getNodeType() == Node.ELEMENT_NODE && childList.item(i).getNodeName().equalsIgnoreCase(fieldName)) {
                                    childNode = childList.item(i);
                                    break;
                                }
                            }
                        }
                    }
                    attrib = getAttributes(childNode, childFieldInfo, level);
                    // Two metadata entries with the same variableId#varFieldId key collapse into
                    // one entry carrying a sibling.
                    if (map.containsKey(variableId + "#" + varFieldId)) {
                        (map.get(variableId + "#" + varFieldId)).addSibling(attrib);
                    } else {
                        map.put(variableId + "#" + varFieldId, attrib);
                    }
                }//end of while
            }//end of if
        } catch (Exception exp) {
            WSInterface.writeErr("", exp, regInfo);
        }
        return map;

    }//end of getWFAttributeChildMap

    private void populateAttributeMap(XMLParser parser) throws XMLParseException {
        int start = 0, end = 0;
        // The count bounds the loop. Each search starts at the previous block's end, so every
        // iteration reads the next Attribute block in document order.
        int noOfAttrbs = parser.getNoOfFields("Attribute", 0, Integer.MAX_VALUE);
        String type = null;

        for (int i = 0; i < noOfAttrbs; i++) {
            start = parser.getStartIndexOf("Attribute", end, Integer.MAX_VALUE);
            end = parser.getEndIndexOf("Attribute", start, Integer.MAX_VALUE);

            type = parser.getStringValueOf("Type", start, end, false, null);
            try {
                // Drops the first two characters of Type. A null or one-character Type throws and
                // falls back to "10". A two-character Type becomes an empty string.
                type = type.substring(2);
            } catch (Exception e) {
                type = String.valueOf(10);
                WSInterface.writeErr("[WFWorkitem] populateAttributeMap .. Ignoring exception " + e + " setting type as 10", regInfo);
            }

            // Arguments go in addAttribute's order: name, value, type, then length.
            addAttribute(parser.getStringValueOf("Name", start, end, true, null),
                parser.getStringValueOf("Value", start, end, false, null),
                type,
                parser.getStringValueOf("Length", start, end, false, null));
        }
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getProcessdefId() {
        return processdefId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public int getWorkItemId() {
        return workItemId;
    }

    public void addAttribute(String attributeName, String value, String type, String length) {
        // Upper-casing the key means names that differ only in case overwrite each other. A null
        // name throws NullPointerException.
        attributeMap.put(attributeName.toUpperCase(), new WFAttribute(attributeName, type, length, value));
    }

    /**
     * Lookup ignores case. A missing attribute yields an empty string rather than null.
     */
    public String getValueOf(String attributeName) {
        WFAttribute attribute = (WFAttribute) attributeMap.get(attributeName.toUpperCase());
        if (attribute == null) {
            return "";
        } else {
            return attribute.getValue();
        }
    }

    /**
     * A missing attribute yields "0".
     */
    public String getTypeOf(String attributeName) {
        WFAttribute attribute = (WFAttribute) attributeMap.get(attributeName.toUpperCase());
        if (attribute == null) {
            return "0";
        } else {
            return String.valueOf(attribute.getType());
        }
    }

    /**
     * Returns the live map, so caller changes affect this workitem and are lost at the next set()
     * call.
     */
    public HashMap getAttributeMap() {
        return attributeMap;
    }

    /**
     * Returns the live tree map, not a copy.
     */
    public LinkedHashMap<String, WFAttribute> getVarIdAttributeMap() {
        return varIdAttributeMap;
    }

    public String getFetchAttribXML() {
        return fetchAttribXML;
    }

    /**
     * Replaces only the stored text; neither attribute map is rebuilt from it.
     */
    public void setFetchAttribXML(String fetchAttribXML) {
        this.fetchAttribXML = fetchAttribXML;
    }

}//end of WFWorkitem
