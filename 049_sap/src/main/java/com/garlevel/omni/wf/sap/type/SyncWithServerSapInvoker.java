/*
 * Handles the reply of a synchronous SAP call by turning it into a WFSetAttributes request for the
 * current workitem. invoke defers to the superclass, which makes the call and passes the reply
 * back into postInvoke. On success, postInvoke walks the activity's output mappings, and
 * createSetAttributesXml recurses through nested parameters to build one attribute node per mapped
 * value. Nodes that share a name are merged by createConsolidatedNodeFromXml and compareNode. On
 * failure, only the fault flag and description are written. The request is then sent through
 * callSetAttributes, or returned when the internal service flag is set; setWorkitem must have been
 * called first, because the workitem is read throughout.
 */
package com.garlevel.omni.wf.sap.type;

import com.garlevel.omni.util.sapconnector.WFXMLUtil;
import com.garlevel.omni.wf.sap.data.SAPInvokerRegInfo;
import com.garlevel.omni.wf.sap.data.SimpleFieldInfo;
import com.garlevel.omni.wf.sap.data.WFDynamicConstant;
import com.garlevel.omni.wf.sap.data.WFMethodParamMapping;
import com.garlevel.omni.wf.sap.data.WFMethodParameter;
import com.garlevel.omni.wf.sap.data.WFSAPActivity;
import com.garlevel.omni.wf.sap.data.attribute.WFAttribute;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to invoke SAP system in Synchronous way with Immediate Set Attributes.
 */
public class SyncWithServerSapInvoker extends SynchronousSapInvoker {
	
	/** The reg info. */
	private RegistrationInfo regInfo = null;
	
	/**
	 * Constructor for sapinvoker with registration info.
	 * 
	 * @param regInfo the reg info
	 */
	public SyncWithServerSapInvoker(RegistrationInfo regInfo){
		super(regInfo);
		// The superclass keeps its own private copy, so this class needs its own reference for the
		// set-attributes calls and logging.
		this.regInfo = regInfo;
	}
	
	/**
	 * This method invokes the sap system.
	 * 
	 * @param inputXML the input xml
	 * 
	 * @throws AppException the app exception
	 */
	@Override
	public void invoke(String inputXML) throws AppException{
		// The superclass makes the call and then calls postInvoke, which dispatches to the
		// override below; any failure there is wrapped into AppException -14022.
		super.invoke(inputXML);
	}
	
	/**
	 * This method is used to create the Setattributes xml and call Setattribute.
	 * 
	 * @param xml the xml
	 * 
	 * @return the string
	 * 
	 * @throws AppException the app exception
	 */
	@Override
	public String postInvoke(String xml) throws AppException {
		
		XMLParser parser = new XMLParser(xml);
		String mainCode = parser.getValueOf("MainCode");
		StringBuffer strBuff = new StringBuffer();
		XMLGenerator gen = new XMLGenerator();
		// These two sections are read as text only to decide whether the reply carries any mapped
		// output; the values themselves are taken from the DOM later.
		String exportParams = parser.getValueOf("ExportParameters");
		String tableParams = parser.getValueOf("TableParameters");
		gen.createXMLHeader((float)1.0);
		gen.writeBeginCall("WFSetAttributes");
		gen.writeElement("Option", "WFSetAttributes");
		gen.writeElement("EngineName", regInfo.cabName);
		gen.writeElement("SessionId", regInfo.getSessionId());
		gen.writeElement("UserDefVarFlag", "Y");
		// The same flag decides at the end whether the request is sent here or returned to the
		// caller.
		if(regInfo.getInternalServiceFlag())
			gen.writeElement("OmniService", "Y");
		// These reads happen outside the try block, so the workitem must be set before invoke.
		gen.writeElement("ProcessDefId", String.valueOf(workitem.getProcessdefId()));
		gen.writeElement("ActivityId", String.valueOf(workitem.getActivityId()));
		gen.writeElement("ProcessInstanceId", workitem.getProcessInstanceId());
		gen.writeElement("WorkitemId", String.valueOf(workitem.getWorkItemId()));
		gen.writeStartTag("Attributes");
		
		String fault=null;
		String faultDesc=null;
		
		try {
			// Only the exact code "0" counts as success; any other code, or a missing one, takes
			// the fault branch.
			if(mainCode != null && mainCode.equals("0")){
				regInfo.getServiceLogger().printOut("exportParams >> " + exportParams + "tableParams >> " + tableParams);
				// When both sections are empty strings, the Attributes element is left with no
				// children.
				if(exportParams.equals("") && tableParams.equals("")){
					regInfo.getServiceLogger().printOut("[no mapped output variables]");
				}else{
					regInfo.getServiceLogger().printOut("going to get Set Attributes Xml");
					// The activity is looked up by process definition and activity id; the cast
					// requires regInfo to be a SAPInvokerRegInfo.
					WFSAPActivity wfSapActivity = ((SAPInvokerRegInfo)regInfo).getSAPActivity(workitem.getProcessdefId(), workitem.getActivityId());
					if(wfSapActivity.getOutWSMappingInfo()!=null){
						ArrayList xmlNodes = new ArrayList();
						// Each top-level output parameter is handled on its own, and its nodes are
						// serialized into strBuff in mapping order, so parameters never merge with
						// each other at this level.
						Iterator<WFMethodParameter> outIter = wfSapActivity.getOutWSMappingInfo().values().iterator();
						while (outIter.hasNext()) {
							WFMethodParameter outParam = outIter.next();
							regInfo.getServiceLogger().printOut("going to call createSetAttributes for >> " + outParam.getFieldName());
							
							// Empty tag name and path start the recursion at the root of the
							// reply.
							xmlNodes = createSetAttributesXml(wfSapActivity, xml, gen, outParam, "", "");
							
							//consolidating all mapped xml into a consolidated xml for all the above mappings
							ListIterator itr = xmlNodes.listIterator();
							while(itr.hasNext()){
								Node node = (Node) itr.next();
								strBuff.append(WFXMLUtil.nodeToString(node, true));
							}
						}
					}
					// The collected fragments go into the Attributes element as raw text; dynamic
					// constants were already written straight to the generator during the
					// recursion, so they come before these fragments.
					gen.writeXML(strBuff.toString());
				}
			}else{
				// The mapped field names for the fault flag and its description come from the
				// activity; each one is written only when it is mapped, with the flag set to "1"
				// and the description copied from the reply's Description element.
				fault=((SAPInvokerRegInfo)regInfo).getSAPActivity(workitem.getProcessdefId(),
						workitem.getActivityId()).getFaultParamMapping().getMappedFieldName();
				faultDesc=((SAPInvokerRegInfo)regInfo).getSAPActivity(workitem.getProcessdefId(),
						workitem.getActivityId()).getFaultDescParamMapping().getMappedFieldName();
				regInfo.getServiceLogger().printOut("fault-->" + fault);
				regInfo.getServiceLogger().printOut("faultDesc-->" + faultDesc);
				if(fault!=null){
					gen.writeElement(fault, "1");
				}
				if(faultDesc!=null){
					gen.writeElement(faultDesc, parser.getValueOf("Description"));
				}
			}
			
		} catch (Exception ex) {
			regInfo.getServiceLogger().printErr(ex);
			// A failure while building the mapped output reaches the caller. One in the fault
			// branch is only logged, and the update is still sent.
			if(mainCode != null && mainCode.equals("0"))
				throw new RuntimeException(ex);
		} finally {
			// Runs even after an exception, so the Attributes element is always closed.
			gen.writeEndTag("Attributes");
		}
		// Written after the finally block, so the call element closes only when no exception was
		// rethrown.
		gen.writeEndCall("WFSetAttributes");
	
		// External use sends the request here and returns an empty string; internal use returns
		// the XML for the caller to send.
		if(!regInfo.getInternalServiceFlag()){
			try {
				// A failed update is logged and reaches the caller.
				callSetAttributes(gen.getXml().toString());
			} catch (AppException ex) {	
				regInfo.getServiceLogger().printErr("", ex);
				throw ex;
			}
			return "";
		}
		else{
			return gen.getXml().toString();
		}
	}
	
	/**
	 * This method called to execute the setattributes call.
	 * 
	 * @param inputXml the input xml
	 * 
	 * @throws AppException the app exception
	 */
	
	protected void callSetAttributes(String inputXml) throws AppException {
		XMLParser parser = new XMLParser();
		String outputXML = null;
		String status = null;
		try {
			outputXML = WFCallBroker.makeCall(regInfo, inputXml);
			parser.setInput(outputXML);
			// Status is read first and defaults to "0"; MainCode is checked only when Status is
			// "0". For example, Status "0" with MainCode "11" fails, and so does Status "2".
			status = parser.getStringValueOf("Status", 0, Integer.MAX_VALUE, false, "0");
			if (status.equalsIgnoreCase("0"))
				status = parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, false, "0");
			
			if (!status.equalsIgnoreCase("0"))
				throw new AppException(-14023," SetAttributeFailed");
		} catch (Exception ex) {
			regInfo.getServiceLogger().printErr("", ex);
			// The AppException thrown above is caught here too, so every failure is logged once
			// and surfaces with the same code -14023.
			throw new AppException(-14023," SetAttributeFailed");
		}
	}
	
	/**
	 * This method is used for framing setattribute call for each mapped attributes.
	 * 
	 * @param wfSapActivity the wf sap activity
	 * @param invokerOutXml the invoker out xml
	 * @param generator the generator
	 * @param outParam the out param
	 * @param tagName the tag name
	 * @param tagValue the tag value
	 * 
	 * @return the nodeList
	 * 
	 * @throws AppException the app exception
	 */
	public ArrayList createSetAttributesXml(WFSAPActivity wfSapActivity,
			String invokerOutXml, XMLGenerator generator,
			WFMethodParameter outParam,String tagName, String tagValue) throws AppException {
		// Builds the attribute nodes for one output parameter in two phases. First it maps
		// parameters to tag skeletons in hmap, recursing for nested ones. Then, for each entry in
		// hmap, it extracts the values from a freshly parsed copy of the reply.
		DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		Document document = null;
		
		Node expParamNode=null;
		Node exportParamNode =null;
		Node tableParamNode =null;
		
		String[] ret = new String[2];
		ArrayList resultNodes = new ArrayList();
		// Keyed by the generated tag skeleton, so two mappings that produce the same skeleton keep
		// only the last one; HashMap order also means sibling results are not in mapping order.
		HashMap hmap = new HashMap();
		
		try {
			//for complex object and complex table
			if(outParam.getChildMap()!=null){
				regInfo.getServiceLogger().printOut("case 1");
				Iterator<WFMethodParameter> iter = outParam.getChildMap().values().iterator();
				tagValue = tagValue + "<"+ outParam.getFieldName() + ">";
				regInfo.getServiceLogger().printOut("printing FieldName>>"+outParam.getFieldName());
				LinkedHashMap nodeMap = new LinkedHashMap(); 
				ArrayList arrNode= new ArrayList();
				String str = "";
				//create dummy root for consolidation
				Document newDoc = WFXMLUtil.createDocument("<Root></Root>");
				newDoc.getDocumentElement();
				while(iter.hasNext()){
					WFMethodParameter childMappingInfo = iter.next();
					regInfo.getServiceLogger().printOut("Calling recursively for >> "+childMappingInfo.getFieldName());
					arrNode = createSetAttributesXml(wfSapActivity, invokerOutXml, generator, childMappingInfo, tagName, tagValue);
					for(int len=0;len<arrNode.size();len++){
						regInfo.getServiceLogger().printOut("printing indivual nodes >> " + WFXMLUtil.nodeToString((Node) arrNode.get(len), true));
						Node importedNode = newDoc.importNode((Node) arrNode.get(len), true);
						// Children whose results share a root element name, such as two fields of
						// the same complex attribute, end up in a single merged node.
						nodeMap = createConsolidatedNodeFromXml(importedNode, nodeMap, newDoc);
					}
				}
				regInfo.getServiceLogger().printOut("node map >> " + nodeMap);
				Iterator itr = nodeMap.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry entry = (Map.Entry) itr.next();
					Node node = (Node) entry.getValue();
					regInfo.getServiceLogger().printOut("[createSetAttributeXml] >> " + WFXMLUtil.nodeToString(node, true));
					resultNodes.add(node);
				}
				// Returns before the extraction phase; hmap is never filled on this path.
				return resultNodes;
			}else{
			//for simple object and simple table
				regInfo.getServiceLogger().printOut("case 2");
				// The incoming path is saved because tagValue is reassigned inside the loop below.
				String parentPath = tagValue;
				if(outParam.getParamMapping()!=null){
					// The primary mapping and its siblings are handled alike, so one output field
					// can feed several targets.
					Vector<WFMethodParamMapping> outParamVector = new Vector<WFMethodParamMapping>();
					outParamVector.add(outParam.getParamMapping());
					if(outParam.getParamMapping().getSiblings()!=null 
							&& outParam.getParamMapping().getSiblings().size()>0){
						Iterator itr = outParam.getParamMapping().getSiblings().iterator();
						while(itr.hasNext()){
							WFMethodParamMapping siblingMapping = (WFMethodParamMapping) itr.next();
							outParamVector.add(siblingMapping);
						}
					}
					
					Iterator iter = outParamVector.iterator();
					while(iter.hasNext()){
						WFMethodParamMapping paramMapping = (WFMethodParamMapping) iter.next();
						if(paramMapping!=null){
							// Category "C" only extends tagName and tagValue; it adds no entry to
							// hmap.
							if(paramMapping.getMappedFieldCategory().equalsIgnoreCase("C")){
								tagName = tagName + paramMapping.getMappedFieldName();
								tagValue = tagValue + outParam.getFieldName();
							}else if(paramMapping.getMappedFieldCategory().equalsIgnoreCase("F")){
								// The constant is looked up by its upper-cased name and written
								// directly to the generator, not returned as a node; an unknown
								// name leads to the AppException below.
								WFDynamicConstant dynConst = (WFDynamicConstant) wfSapActivity.getDynamicConstantList().getDynamicConstants().get(paramMapping.getMappedFieldName().toUpperCase());
								//need to parse vale before giving it here
								generator.writeElement(outParam.getFieldName(), dynConst.getValue());
							}else{
								// Variable mappings use the key "variableId#varFieldId", for
								// example "3#7"; a key with no matching attribute is skipped.
								String key = paramMapping.getVariableId() + "#" + paramMapping.getVarFieldId();
								WFAttribute attrib = workitem.getVarIdAttributeMap().get(key);
								String xml = "";
								SimpleFieldInfo simpleField = new SimpleFieldInfo();
								regInfo.getServiceLogger().printOut("mapped attribute >> " + attrib);
								if(attrib!=null){
									if(attrib.isComplex()){
										//for complex object
										tagName = ((SAPInvokerRegInfo)regInfo).getStartEnclosingTags(attrib);
										tagName = tagName + "<"+ attrib.getName()+ ">" + "</" + attrib.getName() + ">";
										tagName = tagName + ((SAPInvokerRegInfo)regInfo).getEndEnclosingTags(attrib);
										// tagValue is the field name appended to any path
										// inherited from the parent.
										tagValue = parentPath + outParam.getFieldName(); 
									}else{
										//for simple object
										tagName = ((SAPInvokerRegInfo)regInfo).getStartEnclosingTags(attrib);
										tagName = tagName + "<"+ attrib.getName()+ ">" + "</" + attrib.getName() + ">";
										tagName = tagName + ((SAPInvokerRegInfo)regInfo).getEndEnclosingTags(attrib);
										tagValue = parentPath + outParam.getFieldName(); 
									}
									regInfo.getServiceLogger().printOut("tagName >>" + tagName);
									regInfo.getServiceLogger().printOut("tagValue >> "+ tagValue);
									
									simpleField.setTagName(tagName);
									simpleField.setTagValue(tagValue);
									simpleField.setParameterScope(outParam.getParameterScope());
									hmap.put(tagName, simpleField);
								}
							}
						}
					}
				}
			}
			
			Set set = hmap.entrySet();
			Iterator iter = set.iterator();
			
			while(iter.hasNext()){
				String parameterScope = null;
				Map.Entry  map = (Map.Entry) iter.next();
				
				tagName = (String) map.getKey();
				tagValue = ((SimpleFieldInfo) map.getValue()).getTagValue();
				parameterScope = ((SimpleFieldInfo) map.getValue()).getParameterScope(); 
				
				// The reply is parsed again for each entry, so the nodes copied out belong to
				// separate documents.
				document = WFXMLUtil.createDocument(invokerOutXml);
				Node mainNode = document.getDocumentElement();
				
				expParamNode = WFXMLUtil.getChildNodeByName(mainNode,
						"Parameters");
				exportParamNode = WFXMLUtil.getChildNodeByName(mainNode,
						"ExportParameters");
				tableParamNode = WFXMLUtil.getChildNodeByName(mainNode,
						"TableParameters");
				
				// Nothing is extracted unless the reply has a Parameters element; the nested-path
				// walk starts from that element.
				if (expParamNode != null) {
					if(!tagValue.equals("") && tagValue.contains("<")){
						//tagValue holds a "<"-separated path of nested field names
						regInfo.getServiceLogger().printOut("case 1" + " >> "+ expParamNode.getNodeName() + " tagValue >> " + tagValue); 
						// The tokenizer splits on '<', ',' and '>', so "<ORDER>ITEM" gives ORDER
						// then ITEM, and each token steps one child deeper.
						StringTokenizer strTok = new StringTokenizer(tagValue, "<,>", false);
						while(strTok.hasMoreTokens()){
							expParamNode = WFXMLUtil.getChildNodeByName(expParamNode, strTok.nextToken());
						}
						regInfo.getServiceLogger().printOut("expParamNode >> "+ WFXMLUtil.nodeToString(expParamNode, true));
						
						tagValue = WFXMLUtil.getHierarchialValueOf(expParamNode);
						// Only the text after the first '=' is kept, so "QTY=5" becomes "5"; text
						// with no '=' gives an empty value.
						tagValue = tagValue.indexOf("=")!=-1?tagValue.substring(tagValue.indexOf("=")+1):"";
						// The skeleton becomes its own document, and the extracted value is
						// applied through setValueOf.
						Document newDoc = WFXMLUtil.createDocument(tagName);
						Node tempNode = newDoc.getDocumentElement();
						tempNode = WFXMLUtil.setValueOf(newDoc, tempNode, tagValue);
						regInfo.getServiceLogger().printOut("finally returned node" + WFXMLUtil.nodeToString(tempNode, true));
						resultNodes.add(tempNode);
					}else{
						regInfo.getServiceLogger().printOut("case 2" + " >> "+ expParamNode.getNodeName() + "tagValue >> " + tagValue); 
						// A flat path reads from ExportParameters for scope "O" and from
						// TableParameters for scope "T"; any other scope extracts nothing.
						if(parameterScope.equalsIgnoreCase("O")){
							//for export param
							NodeList mappedParamValueNodeList = WFXMLUtil.getChildListByName(exportParamNode, tagValue);
							// Each matching element gives its own node, so a table with three rows
							// named by the path yields three filled skeletons.
							for(int i=0; i<mappedParamValueNodeList.getLength();i++){
								Document newDoc = WFXMLUtil.createDocument(tagName);
								Node tempNode = newDoc.getDocumentElement();
								regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(tempNode, true));
								regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(mappedParamValueNodeList.item(i).getFirstChild(), true));
								NodeList childList = mappedParamValueNodeList.item(i).getChildNodes();
								for(int j=0; j< childList.getLength();j++){
									regInfo.getServiceLogger().printOut("adding >> " + WFXMLUtil.nodeToString(childList.item(j), true));
									Node newNode = newDoc.importNode(childList.item(j), true);
									tempNode.appendChild(newNode);
								}
								// For a skeleton with no prolog, the document's first child is its
								// root element, which now holds the copied children.
								tempNode = newDoc.getFirstChild();
								regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(tempNode, true));
								resultNodes.add(tempNode);
							}
						}
						//for table param
						if(parameterScope.equalsIgnoreCase("T")){
							// Uses the same copying as the export case, but reads from the table
							// section.
							NodeList mappedParamValueNodeList = WFXMLUtil.getChildListByName(tableParamNode, tagValue);
							for(int i=0; i<mappedParamValueNodeList.getLength();i++){
								Document newDoc = WFXMLUtil.createDocument(tagName);
								Node tempNode = newDoc.getDocumentElement();
								regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(tempNode, true));
								regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(mappedParamValueNodeList.item(i).getFirstChild(), true));
								NodeList childList = mappedParamValueNodeList.item(i).getChildNodes();
								for(int j=0; j< childList.getLength();j++){
									regInfo.getServiceLogger().printOut("adding >> " + WFXMLUtil.nodeToString(childList.item(j), true));
									Node newNode = newDoc.importNode(childList.item(j), true);
									tempNode.appendChild(newNode);
								}
								tempNode = newDoc.getFirstChild();
								regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(tempNode, true));
								resultNodes.add(tempNode);
								
							}
						}
					}
					
					ret[0] = tagName;
					ret[1] = tagValue;
				}
			}
		} catch (Exception ex) {
			regInfo.getServiceLogger().printErr(ex);
			// Every failure while building the nodes surfaces as the same -14023 code.
			throw new AppException(-14023," SetAttributeFailed");
		}
		return resultNodes;
	}
	
	/**
	 * This method creates the node to store the consolidated xml.
	 * 
	 * @param node the node
	 * @param nodeMap the node map
	 * @param doc the doc
	 * 
	 * @return the linked hash map
	 */
	public LinkedHashMap createConsolidatedNodeFromXml(Node node, LinkedHashMap nodeMap, Document doc) {
		Node tempNode = null;
		try {
			// The first node with a given name is stored as is. A later one absorbs the stored
			// node's children through compareNode and then replaces it under the same name, so the
			// map keeps one node per name.
			if(nodeMap.containsKey(node.getNodeName())){
				tempNode = (Node) nodeMap.get(node.getNodeName());
				regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(node, true));
				regInfo.getServiceLogger().printOut(WFXMLUtil.nodeToString(tempNode, true));
				tempNode = compareNode(node, tempNode, doc);
				regInfo.getServiceLogger().printOut("[createConsolidatedNodeFromXml] output from compareNode >> " +  WFXMLUtil.nodeToString(tempNode, true));
				nodeMap.put(tempNode.getNodeName(), tempNode);
				
			}else{
				nodeMap.put(node.getNodeName(), node);
			}
		} catch (Exception ex) {
			// A failed merge is only logged, and the map is returned with its earlier contents.
			regInfo.getServiceLogger().printErr(ex);
		}
		return nodeMap;
	}
	
	/**
	 * compares the two nodes and creates node into single node.
	 * 
	 * @param node1 the node1
	 * @param node2 the node2
	 * @param doc the doc
	 * 
	 * @return the node
	 */
	public Node compareNode(Node node1, Node node2, Document doc) {
		try {
			// For each child of node2, a child of node1 with the same name is merged
			// recursively; any other child is copied into node1. Only node1's original children
			// are compared.
			NodeList childList = node2.getChildNodes();
			NodeList ownList = node1.getChildNodes();
			// The count is taken before any appends, so children copied in below are never matched
			// again. For example, node1 <A><B/></A> with node2 <A><B/><C/></A> merges the two B
			// elements and copies in C.
			int ownCount = ownList.getLength();
			for (int i = 0; i < childList.getLength(); i++) {
				Node match = null;
				for (int k = 0; k < ownCount && match == null; k++) {
					// The first same-named child wins; text nodes all share the name "#text", so
					// node2's text merges into node1's existing text node instead of being copied
					// in.
					if(ownList.item(k).getNodeName().equals(childList.item(i).getNodeName()))
						match = ownList.item(k);
				}
				if(match != null){
					compareNode(match, childList.item(i), doc);
				}else{
					// node1 must belong to doc for the append to work; otherwise the error is
					// caught and logged, and node1 is returned unchanged from that point on.
					Node importedChild = doc.importNode(childList.item(i), true);
					node1.appendChild(importedChild);
				}
			}
		} catch (Exception ex) {
			regInfo.getServiceLogger().printErr(ex);
		}
		return node1;
	}
}
