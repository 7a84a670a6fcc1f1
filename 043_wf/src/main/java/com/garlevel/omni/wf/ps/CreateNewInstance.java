/*
 * Maps a parent workitem onto another process instance by looking up the sub process mapping for
 * the workitem's target activity and direction flag ("f" for forward), fetching it and caching it
 * on the process the first time. It then builds set-attributes XML from the mapped source values,
 * creates the instance and its DMS folder when needed, copies matching documents into the target
 * folder and retypes them, and links the workitems. The map method stores its arguments in fields
 * that CreateNew, Foldercreate and GetProcessInstanceAttributeValue read, so those helpers only
 * work after map has set them. Foldercreate also writes newFolderIndex, which map later uses as
 * the copy target.
 */
package com.garlevel.omni.wf.ps;

import com.garlevel.omni.wf.data.variable.WFFieldInfo;
import com.garlevel.omni.wf.data.variable.WFSubProcessInfo;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Title:Create New Instance
 * </p>
 * <p>
 * Description:Creates or reuses a mapped process instance for a workitem. The sub process mapping for the target activity
 * and direction is cached on the workitem's process; if it is not cached yet, it is fetched with WFGetProcessMapping and
 * the process variables of the mapped process are fetched with GetProcessVariablesExt.
 * 
 * The mapped attribute values are then set on the new instance and the mapped documents are copied to its folder.
 */
public class CreateNewInstance {

	/**
	 * The session, engine and id fields are overwritten at the start of every map call and are
	 * read by the private helpers, so the helpers always see the values of the latest call.
	 */
	private String strWFSSession;
	private String strDMSSession;
	private String strEngineName;
	private String strProcessDefId;
	private String strActivityId;
	private String strProcessInstanceId;
	/**
	 * Holds the source workitem's folder, taken from its ItemIndex or ITEMINDEX value, and used as
	 * the folder whose documents are listed for copying.
	 */
	private String originalFolderIndex;
	/**
	 * Target folder for copied documents: in the forward direction Foldercreate sets it, otherwise
	 * map reads it from the new instance's ItemIndex attribute.
	 */
	private String newFolderIndex;
	private PSRegInfo regInfo = null;

	/**
	 * The registration info supplies broker calls, DMS update execution, the internal service flag
	 * and the logging target used throughout.
	 */
	public CreateNewInstance(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	/**
	 * Takes process instance data of parent and map to the child process instance
	 * 
	 * @param WFSsession
	 * @param DMSsession
	 * @param engine
	 * @param processDefId
	 * @param activityId
	 * @param processInstance
	 * @param workitem
	 * @param newPInstanceId
	 * @param newWorkitemId
	 * @param debugFlag
	 * @param fwdRevFlag
	 * @return array of the new process instance id and the set attributes input XML of the new instance
	 * @throws Exception
	 */
	public String[] map(String WFSsession, String DMSsession, String engine, String processDefId, String activityId, String processInstance, WFWorkitem workitem, String newPInstanceId, String newWorkitemId, int debugFlag, String fwdRevFlag) throws Exception {

		String newProcessInstanceId = null;//process instance id of new Instance
		// Accumulates attribute XML fragments: the mapped fields first, then the Status element,
		// then, in the forward direction, the ITEMINDEX and ITEMTYPE elements.
		String newAttributes = "";//attribute value of new Instance
		String newAttribute = "";
		// Full WFSetAttributes input returned as the second array element; when the internal
		// service flag is set it is built but not sent here, so the caller receives it to send.
		String newAttributesStr = null;
		String strProcessFolderId = null;//process folder id of new Instance
		// These are stored before any call because the helper methods read them from the fields
		// instead of taking them as parameters.
		this.strProcessInstanceId = processInstance;
		this.strWFSSession = WFSsession;
		this.strDMSSession = DMSsession;
		this.strEngineName = engine;
		this.strProcessDefId = processDefId;
		this.strActivityId = activityId;
		WFSubProcessInfo subProcessInfo = null;
		
		// Cache key is target activity id, "#" and the direction flag, so activity 12 in the
		// forward direction uses "12#f"; the two remote calls below run once per key per process,
		// and later workitems reuse the cached info.
		if (!workitem.getProcess().getSubProcessDetails().containsKey(workitem.getTargetActivityId()+"#"+fwdRevFlag)) {
			// WFGetProcessMapping
			String replacedXML = WFCallBroker.makeCall(regInfo, CreateXML.WFGetProcessMapping(strEngineName, strWFSSession, processDefId, strActivityId, fwdRevFlag, regInfo.getInternalServiceFlag()).toString());
			XMLParser parser = new XMLParser(replacedXML);
			int nMainCode = Integer.parseInt(parser.getValueOf("MainCode"));
			// Only a positive MainCode counts as failure here, while the variables call below
			// requires exactly zero.
			if (nMainCode > 0) { // Failed
				throw new Exception("Process MApping failed");
			}
			
			subProcessInfo = new WFSubProcessInfo(regInfo);
			subProcessInfo.uploadSubProcessInfo(replacedXML);
			
			String procDefId = processDefId;
			// Forward mapping reads variables of the mapped child definition, which must be
			// non-null, non-blank and not "0"; any other direction reads variables of the parent's
			// own definition.
			if(fwdRevFlag.equals("f")){
				procDefId = subProcessInfo.getProcessDefId();
				if(procDefId == null ||
						procDefId.trim().equalsIgnoreCase("0") ||
						procDefId.trim().equalsIgnoreCase("")){
					PSUtility.writeOut("Deug >> No mapped process def id found I >>"+procDefId, regInfo);
					throw new Exception("No mapped process def id found I");
				}
			}
						
			// GetProcessVariablesExt
			String strProcessVariables = WFCallBroker.makeCall(regInfo, CreateXML.GetProcessVariablesExt(procDefId, "0", strEngineName, strWFSSession, regInfo.getInternalServiceFlag(), true).toString());
			parser = new XMLParser(strProcessVariables);
			nMainCode = Integer.parseInt(parser.getValueOf("MainCode"));
			if (nMainCode != 0) {
				throw new Exception("GetProcessVariablesExt failed");
			}
			subProcessInfo.uploadSubProcessVariables(strProcessVariables);
			// The info is cached only after both calls succeed, so a failure leaves no partial
			// entry behind.
			workitem.getProcess().getSubProcessDetails().put(workitem.getTargetActivityId()+"#"+fwdRevFlag, subProcessInfo);
		} else {
			subProcessInfo = workitem.getProcess().getSubProcessDetails().get(workitem.getTargetActivityId()+"#"+fwdRevFlag);
		}
		
		// A null field list is only logged; the attribute XML then carries no mapped fields, just
		// the status and folder parts.
		if (subProcessInfo.getFieldInfoRetList() == null) {
			PSUtility.writeOut("struct List is null ", regInfo);
		}
		
		// Keys are target "variableId#fieldId" strings, matching the lookup done in createXMLNode.
		LinkedHashMap<String, Node> valueMap = uploadValueMap(workitem, subProcessInfo.getVariableMapping());//Source attribute values keyed by target variable
		
		if (subProcessInfo.getFieldInfoRetList() != null) {
			newAttributes = newAttributes + createSetAttributeXML(subProcessInfo.getFieldInfoRetList(), valueMap);
		}
		
		// The finally block below starts a forward instance even when a later step throws, as long
		// as an instance id was obtained.
		try {
			String newProcessDefId = subProcessInfo.getProcessDefId();
			String newActivityId = subProcessInfo.getActivityId();
						
			// This repeats the mapped definition check for the non-forward direction, where the
			// earlier check did not run.
			if (newProcessDefId == null || newProcessDefId.trim().equalsIgnoreCase("") || newProcessDefId.trim().equalsIgnoreCase("0")) {
				throw new Exception("No mapped process def id found II");
			}			
			// A missing or blank workitem id falls back to "1".
			if (newWorkitemId == null || newWorkitemId.trim().equalsIgnoreCase("") || newProcessDefId.trim().equalsIgnoreCase("0")) {
				newWorkitemId = "1";
			}
	
			// A null instance id means a new instance is created, and its workitem is then always
			// taken as "1", overriding any id passed in.
			if (newPInstanceId == null) {
				newProcessInstanceId = CreateNew(newProcessDefId, newActivityId, workitem);//Creating a new instance and generating process instance id for it
				newWorkitemId = "1";
			} else {
				newProcessInstanceId = newPInstanceId;
			}
			if(fwdRevFlag.equals("f")){
				// For forward creation only Folder is to be created.
				strProcessFolderId = Foldercreate(newProcessInstanceId, newProcessDefId, workitem);//Creating folder for new process instance			
			}
			
			// Now fill parent process instance id information.
			int noOfDocs=0;
			// Records the parent instance id on the new instance.
			newAttributes = newAttributes + "<Status>ParentInstance: " + processInstance + "</Status>";
			// Forward mapping also points the new instance at the folder just created.
			if(fwdRevFlag.equals("f")){
				newAttributes = newAttributes + "<ITEMINDEX>";
				newAttributes = newAttributes + strProcessFolderId;
				newAttributes = newAttributes + "</ITEMINDEX><ITEMTYPE>F</ITEMTYPE>";
			}
			
			XMLParser tempParser =null;
			newAttributesStr = CreateXML.WFSetAttributes(strEngineName, strWFSSession, newProcessInstanceId, newWorkitemId, newAttributes, "Y", regInfo.getInternalServiceFlag()).toString();						
			// In internal service mode the XML is not sent here; the caller gets it through the
			// return value.
			if (!regInfo.getInternalServiceFlag()){
				String strSetAttributeValueXml = WFCallBroker.makeCall(regInfo, newAttributesStr);//Setting the attribute value for new process instance
				tempParser = new XMLParser(strSetAttributeValueXml);
				int nMainCode = Integer.parseInt(tempParser.getValueOf("MainCode"));
				// Besides zero and negative codes, codes 18 and 8 are tolerated.
				if (nMainCode > 0 && nMainCode != 18 && nMainCode != 8) {
					throw new Exception("set atributes failed for new wi");
				}
			}
			//copying documents from old instance to new instane
			
			
			//first make a new index
			if (workitem.getValueOf("ItemIndex") != null) {
				originalFolderIndex = workitem.getValueOf("ItemIndex");
			} else if (workitem.getValueOf("ITEMINDEX") != null) {
				originalFolderIndex = workitem.getValueOf("ITEMINDEX");
			}
			if (originalFolderIndex != null) {
				// Creates the DocTypes global index or accepts statuses 18 and -50152; its IndexId
				// is reused below as the field that holds each copied document's mapped type.
				tempParser = new XMLParser(regInfo.execUpdateOperation(CreateXML.NGOAddGlobalIndex(strEngineName, strDMSSession, "DocTypes").toString()));
				int nStatus = Integer.parseInt(tempParser.getValueOf("Status"));
				if (nStatus < 0 && nStatus != 18 && nStatus != -50152) {
					throw new Exception("add global index failed");
				}
				String globalIndexId = tempParser.getValueOf("IndexId");

				// The two lists are parallel: the type at position j in the original list is
				// replaced by the type at position j in the mapped list.
				ArrayList originalDocTypeList = subProcessInfo.getOriginalDocTypeList();
				ArrayList mappedDocTypeList = subProcessInfo.getMappedDocTypeList();
				int noOfDocTypes = originalDocTypeList.size();

			
				//list all Documents under original folder here, for each in folder
				String docXML = CreateXML.getDocumentList(strEngineName, strDMSSession, null, originalFolderIndex/*folderindex*/, null, null, null/*indexname*/, "0", "500", "5", "A", "N", "0", "", "2", "A", null, null, "N", "N").toString();
				
				XMLParser docParser= new XMLParser(regInfo.execUpdateOperation(docXML));
				String currentDocType = null;
				String docXMLforCopy = "";
				noOfDocs = docParser.getNoOfFields("Document");
				int start=0, end=Integer.MAX_VALUE;
				String docName = "";
				// Each pass narrows the parser window to one Document element by its start and end
				// offsets; after the element is read, start moves to its end and end resets, so
				// the next search begins after it.
				for(int i=0;i<noOfDocs;i++){
					start = docParser.getStartIndexOf("Document", start, end);
					end = docParser.getEndIndexOf("Document", start, end);
					docName = docParser.getStringValueOf("DocumentName", start, end, true, "");
					for(int j=0;j<noOfDocTypes;j++){
						currentDocType = (String) originalDocTypeList.get(j);
						// A document qualifies when its name equals a type ignoring case, or
						// starts with the type plus "(" with case kept; for type "Invoice",
						// "invoice" and "Invoice(2)" match but "invoice(2)" and "Invoice2" do not.
						if(docName.trim().equalsIgnoreCase(currentDocType.trim()) || 
								docName.trim().startsWith(currentDocType.trim() + "(")){
							docXMLforCopy += "<Document>";
							docXMLforCopy += "<DocumentIndex>" + docParser.getStringValueOf("DocumentIndex", start, end, true, "") + "</DocumentIndex>";
							docXMLforCopy += "<ParentFolderIndex>" + docParser.getStringValueOf("ParentFolderIndex", start, end, true, "") + "</ParentFolderIndex>";

							docXMLforCopy += "</Document>";
							// Each document is added once, for the first type it matches.
							break;
						}
					}
					start = end;
					end = Integer.MAX_VALUE;
				}//end for noOfDocs times
				// noOfCopiedDocs stays 0 when the source folder had no documents, so the retyping loop below is
				// skipped and tempParser is never read for documents.
				int noOfCopiedDocs=0;
				if(noOfDocs>0){
					// For a non-forward direction no folder was created here, so the target folder
					// is read from the instance's ItemIndex attribute.
					if(!fwdRevFlag.equals("f"))
					{						
						newFolderIndex = GetProcessInstanceAttributeValue(String.valueOf(newProcessInstanceId), workitem);
						PSUtility.writeOut("[CreateNewInstance] map() newFolderIndex >> "+newFolderIndex+" workitem >> "+workitem.getProcessInstanceId(), regInfo);
					}
					
					String copiedXML = CreateXML.NGOCopyDocumentExt(strEngineName, strDMSSession, newFolderIndex, docXMLforCopy).toString();
					tempParser = new XMLParser(regInfo.execUpdateOperation(copiedXML));
					nStatus = Integer.parseInt(tempParser.getValueOf("Status"));
					// Status 18 is tolerated together with non-negative statuses.
					if (nStatus < 0 && nStatus != 18) {
						throw new Exception("copy failed");
					}
					// now we have fetched all new document indeices and we need to map indexes
					noOfCopiedDocs = tempParser.getNoOfFields("Document");
				}
				//loop again
				start=0;
				end=Integer.MAX_VALUE;
				String originalDocName = "";
				String mappedDocType = "";
				String docIndex = "";
				// Second pass over the copy response, using the same window technique as the
				// listing loop.
				for(int i=0;i<noOfCopiedDocs;i++){
					start = tempParser.getStartIndexOf("Document", start, end);
					end = tempParser.getEndIndexOf("Document", start, end);
					originalDocName = tempParser.getStringValueOf("DocumentName", start, end, true, "");
					for(int j=0;j<noOfDocTypes;j++){
						currentDocType = (String) originalDocTypeList.get(j);
						mappedDocType = (String) mappedDocTypeList.get(j);
						// Here a plain case-sensitive prefix test is used and the first type in
						// list order wins, so with "Tax" listed before "TaxForm" a copy named
						// "TaxForm" receives the type mapped from "Tax".
						if(originalDocName.trim().startsWith(currentDocType.trim())){
							// Sets the DocTypes global index value of the copy to its mapped type.
							String giXml = "<Field>" +
											"<IndexId>"+globalIndexId+"</IndexId>" +
											"<IndexType>G</IndexType>" +
											"<IndexValue>"+mappedDocType+"</IndexValue>" +
											"</Field>";
							docIndex = tempParser.getStringValueOf("DocumentIndex", start, end, true, "");
							String inXml = CreateXML.NGOChangeDocumentProperty(strEngineName, strDMSSession, docIndex, mappedDocType, giXml).toString();
							
							XMLParser changePropParser = new XMLParser(regInfo.execUpdateOperation(inXml));
							nStatus = Integer.parseInt(changePropParser.getValueOf("Status"));
							if (nStatus < 0 && nStatus != 18) {
								throw new Exception("change property failed");
							}
							break;
						}
					}
					start = end;
					end = Integer.MAX_VALUE;
				}
			}
			
			// Linking happens only when a forward instance was created in this call, joining the
			// parent instance stored in the field to the new one.
			if(fwdRevFlag.equals("f") && newPInstanceId == null){
				//Link the old and new workitem id
				PSUtility.writeOut("[CreateNewInstance] map() linking workitems .... ", regInfo);
				String linkXML = WFCallBroker.makeCall(regInfo, CreateXML.WFLinkWorkitem(strEngineName, strWFSSession, strProcessInstanceId, newProcessInstanceId, newWorkitemId, regInfo.getInternalServiceFlag()).toString());
				PSUtility.writeOut("[CreateNewInstance] map() workitems linked >> "+linkXML, regInfo);
				tempParser = new XMLParser(linkXML);
				int nMainCode = Integer.parseInt(tempParser.getValueOf("MainCode"));
				if (nMainCode > 0) { // Failed
					throw new Exception("Linking of workitems failed");
				}
			}

		} 
		finally {
			// The start call runs only in external mode for a non-blank forward instance, and it
			// also runs when an exception is propagating.
			if (!regInfo.getInternalServiceFlag()){
				// If it's a forward creation then we need a explicit start
				if(fwdRevFlag.equals("f") && newProcessInstanceId!= null && newProcessInstanceId.trim().length()>0 ){
					WFCallBroker.makeCall(regInfo, CreateXML.WMStartProcessInstance(strEngineName, strWFSSession, newProcessInstanceId, regInfo.getInternalServiceFlag()).toString());
				}
			}
		}
		
		PSUtility.writeOut("[CreateNewInstance] map() newProcessInstanceId >> "+ newProcessInstanceId+" workitem >> "+workitem.getProcessInstanceId(), regInfo);
		// The first element is the new or reused instance id; the second stays null if an
		// exception occurred before the XML was built, but an exception skips this return.
		return new String[] { newProcessInstanceId, newAttributesStr};
	}
	
	//Creating setAttributeInput xml using arraylist of field information and node field information
	private String createSetAttributeXML(ArrayList<WFFieldInfo> structList, LinkedHashMap<String, Node> valueMap) throws Exception {
		String setAttributeXML = "";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		// Fields are built as children of a temporary Root element, which is stripped after
		// serialising; fields A and B give "<A>…</A><B>…</B>", and an empty list serialises to
		// "<Root/>", which becomes "".
		Document docToBuild = docBuilder.getDOMImplementation().createDocument(null, "Root", null);
		Node rootElement = docToBuild.getDocumentElement();
		Iterator<WFFieldInfo> iter = structList.iterator();
		PSUtility.writeOut("createSetAttributeXML structList.size() >> "+structList.size(), regInfo);
		while (iter.hasNext()) {
			WFFieldInfo info = iter.next();
			Node node = createXMLNode(docToBuild, info, valueMap);
			PSUtility.writeOut("Node's name is >>" + node.getNodeName(), regInfo);
			rootElement.appendChild(node);
		}
		setAttributeXML = getStringFromXMLDocument(docToBuild);
		setAttributeXML = setAttributeXML.replace("<Root>", "");
		setAttributeXML = setAttributeXML.replace("</Root>", "");
		setAttributeXML = setAttributeXML.replace("<Root/>", "");
		return setAttributeXML;
	}

	/**
	 * Serialises the whole document with a default Transformer and no XML declaration, so only the
	 * wrapper element needs removing afterwards.
	 */
	public static String getStringFromXMLDocument(Document doc) throws Exception {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		DOMSource source = new DOMSource(doc);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);

		transformer.transform(source, result);
		return sw.toString();
	}

	/**
	 * Recursive: each field becomes an element named by its user-defined name; leaf fields take
	 * their value from the map, while fields with children nest one element per child in the child
	 * map's iteration order.
	 */
	private Node createXMLNode(Document docToBuild, WFFieldInfo fInfo, LinkedHashMap<String, Node> valueMap) {
		Node retNode = null;
		String name = fInfo.getUserDefinedName();
		retNode = docToBuild.createElement(name);

		if (fInfo.getChildInfoMap() == null) {
			// A missing or null source value leaves the element empty.
			Node value = valueMap.get(fInfo.getVariableId() + "#" + fInfo.getVarFieldId());// get source variable value
			if (value != null) {
				// Only the source node's children are copied, so its own name is replaced by the
				// target field's name.
				NodeList nList = value.getChildNodes();
				int len = nList.getLength();
				for (int i = 0; i < len; i++) {
					if (nList.item(i) != null) {
						// Import is needed because the source node belongs to another document;
						// the deep flag copies the whole subtree.
						Node node = docToBuild.importNode(nList.item(i), true);
						retNode.appendChild(node);
					}
				}
			}
		} else {
			Iterator<WFFieldInfo> iter = fInfo.getChildInfoMap().values().iterator();
			while (iter.hasNext()) {
				retNode.appendChild(createXMLNode(docToBuild, iter.next(), valueMap));
			}
		}
		return retNode;
	}

	/* Taking the attribute value of old instance and save it in valuemap */
	private LinkedHashMap<String, Node> uploadValueMap(WFWorkitem workitem, LinkedHashMap<String, String> varMappingInfo) throws Exception {
		// Each mapping entry goes from target "variableId#fieldId" to source "variableId#fieldId";
		// for "5#0" → "3#2", the value splits at the first "#" into 3 and 2, fetches that
		// attribute node, and stores it under "5#0". A value without "#" or with non-numeric parts
		// throws; a null node is stored as is.
		LinkedHashMap<String, Node> valueMap = new LinkedHashMap<String, Node>();
		Set entrySet = varMappingInfo.entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String key = (String) mapEntry.getKey();// Target variable id and field id
			String valueStr = (String) mapEntry.getValue();// Source variable id and field id
			
			int indx = valueStr.indexOf("#");
			int originalVariableId = Integer.parseInt(valueStr.substring(0, indx));
			int originalVarFieldId = Integer.parseInt(valueStr.substring(indx + 1));
			Node value = workitem.getAttributeNode(originalVariableId, originalVarFieldId);

			valueMap.put(key, value);
		}
		return valueMap;
	}

	/**
	 * Creating new Instance using target process definition and target activity
	 * 
	 * @param processDefId
	 * @param activityId
	 * @param workitem
	 * @return
	 * @throws Exception
	 */
	private String CreateNew(String processDefId, String activityId, WFWorkitem workitem) throws Exception {
		// Creates the instance in the mapped definition at the mapped activity; MainCode 18 is
		// tolerated, but an empty returned id still fails.
		String strCreatPIValueXml = WFCallBroker.makeCall(regInfo, CreateXML.WMCreateProcessInstance(strEngineName, strWFSSession, processDefId, activityId, regInfo.getInternalServiceFlag()).toString());
		XMLParser parser = new XMLParser(strCreatPIValueXml);
		int nMainCode = Integer.parseInt(parser.getValueOf("MainCode"));
		if (nMainCode > 0 && nMainCode != 18) { // Failed
			throw new Exception("Create process instance failed");
		}
		// This local name hides the field of the same name, so the field keeps the parent instance
		// id used later for linking.
		String strProcessInstanceId = parser.getValueOf("ProcessInstanceId");
		if (strProcessInstanceId.equals("")) {
			throw new Exception("Empty process instance");
		}
		return strProcessInstanceId;
	}

	/**
	 * Creating Folder in DMS
	 * 
	 * 
	 * @param strProcessInstanceId
	 * @param processDefId
	 * @param workitem
	 * @return
	 * @throws Exception
	 */
	private String Foldercreate(String strProcessInstanceId, String processDefId, WFWorkitem workitem) throws Exception {
		// The folder definition gives the parent folder to create under and the optional data
		// class to apply.
		String strDMSFolderDefXml = WFCallBroker.makeCall(regInfo, CreateXML.WFGetDMSFolderDefinition(strEngineName, strWFSSession, processDefId, regInfo.getInternalServiceFlag()).toString());
		XMLParser parser = new XMLParser(strDMSFolderDefXml);
		int nMainCode = Integer.parseInt(parser.getValueOf("MainCode"));
		if (nMainCode > 0 && nMainCode != 18) { // Failed
			throw new Exception("Get dms folder def failed");
		}
		parser = new XMLParser(strDMSFolderDefXml);
		String strScratchFolderId = parser.getValueOf("WorkFlowFolderId");
		String strDataClassViewName = parser.getValueOf("DataClass");

		String strDataClassName = "";
		if (!strDataClassViewName.equals("")) {
			// The "DDT_" prefix is stripped, so "DDT_Loan" becomes "Loan"; a view name of just
			// "DDT_" leaves an empty name and throws.
			if (strDataClassViewName.startsWith("DDT_")) {
				strDataClassName = strDataClassViewName.substring(4, strDataClassViewName.length());
			} else {
				strDataClassName = strDataClassViewName;
			}
			if (strDataClassName.equals("")) {
				throw new Exception("Empty data class name");
			}
		}
		if (strScratchFolderId.equals("")) {
			throw new Exception("Empty scratch folder ");
		}
		//Add folder
		String strAddFolderXml = CreateXML.NGOAddFolder(strEngineName, strDMSSession, strProcessInstanceId, strScratchFolderId).toString();
		parser = new XMLParser(regInfo.execUpdateOperation(strAddFolderXml));
		int nStatus = Integer.parseInt(parser.getValueOf("Status"));
		if (nStatus < 0) {
			// Status -50146 reports status -14019 to the singleton and, outside internal service
			// mode, ends the process; in internal mode it falls through to the exception.
			if (nStatus == -50146) {
				regInfo.getSingleton().writeCS(CreateXML.sendCSStatus(-14019, regInfo.psName, String.valueOf(regInfo.getSingleton().getWrkCount())).toString());
				PSUtility.writeOut("Invalid DMSSession,Hence Stopped strProcessInstanceId >> "+strProcessInstanceId, regInfo);
				if (!regInfo.getInternalServiceFlag())
					System.exit(0);
			}
			throw new Exception("Add folder failed");
		}
		String strProcessFolderId = parser.getValueOf("FolderIndex");
		// Stored in the field so that map copies documents into this folder.
		newFolderIndex = strProcessFolderId;
		String strFolderName = parser.getValueOf("FolderName");

		if (!strDataClassName.equalsIgnoreCase("")) {
			String strGetDataDefIdFromNameXml = CreateXML.NGOGetDataDefIdForName(strEngineName, strDMSSession, strDataClassName).toString();
			parser = new XMLParser(regInfo.execUpdateOperation(strGetDataDefIdFromNameXml));
			nStatus = Integer.parseInt(parser.getValueOf("Status"));
			// A failed data class lookup is skipped without error, leaving the folder without a
			// data class.
			if (nStatus >= 0) {
				String strDataDefId = parser.getValueOf("DataDefIndex");
				String strDataDefPropXml = CreateXML.NGOGetDataDefProperty(strEngineName, strDMSSession, strDataDefId).toString();
				parser = new XMLParser(regInfo.execUpdateOperation(strDataDefPropXml));
				nStatus = Integer.parseInt(parser.getValueOf("Status"));
				if (nStatus < 0) {
					throw new Exception("Get data def property failed");
				}

				String datadefXml = "<DataDefIndex>" + strDataDefId + "</DataDefIndex><DataDefName>" + strDataClassName + "</DataDefName><Fields>";
				int n = parser.getNoOfFields("Field");
				// Fields are read through the parser's cursor, first with getFirstValueOf and then
				// getNextValueOf, so they must be read in this order.
				for (int i = 0; i < n; i++) {
					XMLParser innerParser = null;
					if (i == 0) {
						innerParser = new XMLParser(parser.getFirstValueOf("Field"));
					} else {
						innerParser = new XMLParser(parser.getNextValueOf("Field"));
					}

					datadefXml += "<Field><IndexId>" + innerParser.getValueOf("IndexId") + "</IndexId>";
					datadefXml += "<IndexName>" + innerParser.getValueOf("IndexName") + "</IndexName>";
					datadefXml += "<IndexType>" + innerParser.getValueOf("IndexType") + "</IndexType>";
					datadefXml += "<IndexLength>" + innerParser.getValueOf("IndexLength") + "</IndexLength>";
					datadefXml += "<IndexAttribute>" + innerParser.getValueOf("IndexAttribute") + "</IndexAttribute>";
					// Every index value is left empty; only the field definitions are attached to
					// the folder.
					datadefXml += "<IndexValue></IndexValue></Field>";
				}
				datadefXml += "</Fields>";

				String strChangeFolderPropXml = CreateXML.NGOChangeFolderProperty(strEngineName, strDMSSession, strProcessFolderId, strFolderName, datadefXml).toString();
				parser = new XMLParser(regInfo.execUpdateOperation(strChangeFolderPropXml));
				nStatus = Integer.parseInt(parser.getValueOf("Status"));
				if (nStatus < 0) {
					throw new Exception("change folder prop failed");
				}
			}
		}

		// Records the new folder as the instance's ITEMINDEX and ITEMTYPE F on workitem "1", the
		// same workitem id CreateNew implies.
		String strAttributeData = "<Attribute><Name>ITEMINDEX</Name><Type>10</Type><Value>";
		strAttributeData = strAttributeData + strProcessFolderId;
		strAttributeData = strAttributeData + "</Value></Attribute><Attribute><Name>ITEMTYPE</Name><Type>10</Type><Value>F</Value></Attribute>";

		if (!regInfo.getInternalServiceFlag()){
			String setAttribInputXML = CreateXML.WFSetAttributes(strEngineName, strWFSSession, strProcessInstanceId, "1", strAttributeData, "N", regInfo.getInternalServiceFlag()).toString();				
			String strSetAttributeValueXml = WFCallBroker.makeCall(regInfo, setAttribInputXML);
			parser = new XMLParser(strSetAttributeValueXml);
			int nMainCode1 = Integer.parseInt(parser.getValueOf("MainCode"));
			if (nMainCode1 > 0 && nMainCode1 != 18) {
				throw new Exception("set atributes failed");
			}
		}

		PSUtility.writeOut("[CreateNewInstance] folderCreate() completed ....  strProcessInstanceId >> "+strProcessInstanceId, regInfo);
		return strProcessFolderId;
	}

	/* Taking the value of ItemIndex attribute */
	protected String GetProcessInstanceAttributeValue(String processInstanceId, WFWorkitem workitem) throws Exception {
		// An empty string is returned when MainCode is non-zero, and map then passes that empty
		// folder index to the copy call.
		String objectIndex = "";

		String parseXml = WFCallBroker.makeCall(regInfo, CreateXML.WMGetProcessInstanceAttributeValue(strEngineName, strWFSSession, processInstanceId, "ItemIndex", regInfo.getInternalServiceFlag()).toString());
		XMLParser parser = new XMLParser(parseXml);
		int nStatus = Integer.parseInt(parser.getValueOf("MainCode"));
		if (nStatus == 0) {
			objectIndex = parser.getValueOf("Value");
		}
		return objectIndex;
	}
}
