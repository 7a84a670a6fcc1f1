/*
 * Builds the XML request strings for calls to a workflow engine, one public static method per
 * call. Each method creates its own XMLGenerator, writes a 1.0 header, opens the call, repeats the
 * call name in an Option element, adds the call's fields, closes the call and returns the text. No
 * state is kept between calls, and the methods only build text; none of them sends it. Several
 * methods turn caller objects into XML through the shared WFWebServiceHelperUtil instance, and
 * most log the finished request through WFWebServiceUtility.writeOut. When that serialization
 * fails, the exception is logged and the request is still built, with the affected part left
 * empty.
 */
package com.garlevel.omni.util;

import com.garlevel.omni.data.WFAttributeBDO;
import com.garlevel.omni.data.WFDocumentBDO;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.excp.WFException;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;
import com.garlevel.omni.util.sapconnector.WFXMLUtil;
import com.garlevel.omni.wf.util.xml.XMLGenerator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static builders, and each one works on a local generator, so concurrent callers never
 * share output buffers.
 */
public class WFObjToXMLAdaptor {

  /**
   * Builds a WMConnect request from a plain user name. A forced connect sends UserExist "N" and a
   * normal one sends "Y"; for example, forcedConnect=true gives <UserExist>N</UserExist>. The
   * password is written as given, and the locale is the last field before the call is closed.
   */
  public static String wfConnect(String engineName, String name, String password, boolean forcedConnect,String locale) throws WFException {
    XMLGenerator gen = new XMLGenerator();
    gen.createXMLHeader(1.0f);
    gen.writeBeginCall("WMConnect");
    gen.writeElement("Option", "WMConnect");
    gen.writeElement("EngineName", engineName);
    gen.writeElement("Name", name);
    gen.writeElement("Password", password);
    gen.writeElement("ParticipantType", "U");
    
    if (forcedConnect) {
      gen.writeElement("UserExist", "N");
    } else {
      gen.writeElement("UserExist", "Y");
    }
    
    gen.writeElement("Locale", locale);
    gen.writeEndCall("WMConnect");

    return gen.getXml().toString();
  }

  /**
   * Same WMConnect request as the name-based overload, except that the name is read from
   * user.getUserName() and a Scope element "S" is added after ParticipantType. A null user fails
   * at getUserName() before anything is returned.
   */
  public static String wfConnect(String engineName, WFUserBDO user, String password, boolean forcedConnect,String locale) throws WFException {
    XMLGenerator gen = new XMLGenerator();
    gen.createXMLHeader(1.0f);
    gen.writeBeginCall("WMConnect");
    gen.writeElement("Option", "WMConnect");
    gen.writeElement("EngineName", engineName);
    gen.writeElement("Name", user.getUserName());
    gen.writeElement("Password", password);
    gen.writeElement("ParticipantType", "U");
    gen.writeElement("Scope", "S");
    if (forcedConnect) {
      gen.writeElement("UserExist", "N");
    } else {
      gen.writeElement("UserExist", "Y");
    }
    
        gen.writeElement("Locale", locale);
    gen.writeEndCall("WMConnect");
   

    return gen.getXml().toString();
  }

  /**
   * The int session id becomes its decimal text through String.valueOf, for example 4021 becomes
   * "4021". The other builders that send a session id convert it the same way.
   */
  public static String wfDisConnect(String engineName, int sessionId) throws WFException {
    XMLGenerator gen = new XMLGenerator();
    gen.createXMLHeader(1.0f);
    gen.writeBeginCall("WMDisConnect");
    gen.writeElement("Option", "WMDisConnect");
    gen.writeElement("EngineName", engineName);
    gen.writeElement("SessionId", String.valueOf(sessionId));
    gen.writeEndCall("WMDisConnect");

    return gen.getXml().toString();
  }

  /**
   * Searches by a filter expression instead of structured query fields. For workitemId 7 the
   * FilterString is " workitemId = 7 ", padded with a space on each side. The processInstanceId
   * argument is written into the ProcessInstanceName element.
   */
  public static String wfSearchWorkitemById(int sessionId, String engineName, String processInstanceId, int workitemId) throws WFException {
    XMLGenerator gen = new XMLGenerator();
    gen.createXMLHeader(1.0f);
    gen.writeBeginCall("WMSearchWorkItems");
    gen.writeElement("Option", "WMSearchWorkItems");
    gen.writeElement("EngineName", engineName);
    gen.writeElement("SessionId", String.valueOf(sessionId));    
    gen.writeElement("ProcessInstanceName", processInstanceId);
    gen.writeElement("FilterString", " workitemId = "+workitemId+" ");
    gen.writeEndCall("WMSearchWorkItems");

    return gen.getXml().toString();
  }
  /**
   * Sends no session id, only the engine, process definition id and activity id. The ids are
   * turned into text by string concatenation.
   */
  public static String wfGetSearchCriteria(String engineName,int processDefId,int activityId) throws WFException {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WFGetSearchCriteria");
	    gen.writeElement("Option", "WFGetSearchCriteria");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("ProcessDefId", "" + processDefId);
	    gen.writeElement("ActivityId", "" + activityId);
	    gen.writeEndCall("WFGetSearchCriteria");

	    return gen.getXml().toString();
	  }

  /**
   * Builds a WMSearchWorkItems request whose Filter holds one QueryInfo per attribute, all joined
   * with AND. A null or empty array still produces an empty QueryList, so the Filter keeps its
   * shape. Paging is fixed at 20 records in ascending order.
   */
  public static String wfSearchWorkitemsByData(int sessionId, String engineName, WFAttributeBDO[] attributes, String processName, String lastProcessInstanceId, int lastWorkitemId) throws WFException {
    XMLGenerator gen = new XMLGenerator();
    gen.createXMLHeader(1.0f);
    gen.writeBeginCall("WMSearchWorkItems");
    gen.writeElement("Option", "WMSearchWorkItems");
    gen.writeElement("EngineName", engineName);
    gen.writeElement("SessionId", String.valueOf(sessionId));
    gen.writeStartTag("Filter");
    gen.writeElement("ProcessName", processName);

    gen.writeStartTag("QueryList");
    if (attributes != null) {
      if (attributes.length > 0) {
        for (int i = 0; i < attributes.length; i++) {
          gen.writeStartTag("QueryInfo");
          gen.writeElement("VarName", attributes[i].getName());
          // VarType carries the numeric type code that getIntDataTypeForString returns for the
          // attribute's type name, written as decimal text, unlike wfSetAttributes, which sends
          // the type name as given.
          gen.writeElement("VarType", String.valueOf(WFWebServiceUtility.getIntDataTypeForString(attributes[i].getType())));
          // Every query entry gets the same fixed Length and Operator, whatever the attribute's
          // type or value.
          gen.writeElement("Length", "1024");
          gen.writeElement("VarValue", attributes[i].getValue());
          gen.writeElement("Operator", "7");
          gen.writeElement("JoinCondition", "AND");
          gen.writeEndTag("QueryInfo");
        }
      }
    }
    gen.writeEndTag("QueryList");

    gen.writeEndTag("Filter");
    gen.writeElement("DataFlag", "Y");
    gen.writeStartTag("BatchInfo");
    gen.writeElement("SortOrder","A");
    gen.writeElement("OrderBy","2");
    gen.writeElement("NoOfRecordsToFetch","20");
    gen.writeEndTag("BatchInfo");
    
    gen.writeEndCall("WMSearchWorkItems");
    return gen.getXml().toString();
  }
    
    /**
     * Asks for one work item's data by process instance id and work item id. It sends no
     * UserDefVarFlag; wfGetWorkitemDataExt builds the same call with the flag set to "Y".
     */
    public static String wfGetWorkitemData(int sessionId, String engineName, String processInstanceId, int workitemId) throws WFException {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WFGetWorkitemData");
	    gen.writeElement("Option", "WFGetWorkitemData");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("ProcessInstanceId", processInstanceId);
	    gen.writeElement("WorkItemId", String.valueOf(workitemId));
	    gen.writeEndCall("WFGetWorkitemData");

	    return gen.getXml().toString();
	  }
    
    /**
     * getXml().toString() is called once for the log line and again for the return value; both
     * calls see the same finished request because nothing is written in between. Unlike its
     * sibling, this method declares no WFException.
     */
    public static String wfGetWorkitemDataExt(int sessionId, String engineName, String processInstanceId, int workitemId) {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WFGetWorkitemDataExt");
	    gen.writeElement("Option", "WFGetWorkitemDataExt");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("ProcessInstanceId", processInstanceId);
	    gen.writeElement("WorkItemId", String.valueOf(workitemId));
	    gen.writeElement("UserDefVarFlag", "Y");
	    gen.writeEndCall("WFGetWorkitemDataExt");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfGetWorkItem() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }
    
    /**
     * One of three WMFetchWorkItemAttributes builders. This one omits UserDefVarFlag,
     * wfFetchWorkitemAttributesExt sends "Y" and wfFetchAttributes sends "N"; the other fields and
     * their order are the same.
     */
    public static String wfFetchWorkitemAttributes(int sessionId, String engineName, String processInstanceId, int workitemId) throws WFException {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WMFetchWorkItemAttributes");
	    gen.writeElement("Option", "WMFetchWorkItemAttributes");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("ProcessInstanceId", processInstanceId);
	    gen.writeElement("WorkItemId", String.valueOf(workitemId));
	    gen.writeEndCall("WMFetchWorkItemAttributes");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchWorkitemAttributes() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }
    
    public static String wfFetchWorkitemAttributesExt(int sessionId, String engineName, String processInstanceId, int workitemId) throws WFException {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WMFetchWorkItemAttributes");
	    gen.writeElement("Option", "WMFetchWorkItemAttributes");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("ProcessInstanceId", processInstanceId);
	    gen.writeElement("WorkItemId", String.valueOf(workitemId));
	    gen.writeElement("UserDefVarFlag", "Y");
	    gen.writeEndCall("WMFetchWorkItemAttributes");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchWorkitemAttributesExt() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }
    
    /**
     * Creates a process instance at a given activity. The definition id goes into a
     * ProcessDefinitionId element here, while other builders name the same kind of value
     * ProcessDefId.
     */
    public static String wfCreateProcessInstance(int sessionId, String engineName, int processDefId, int activityId) {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WMCreateProcessInstance");
	    gen.writeElement("Option", "WMCreateProcessInstance");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("ProcessDefinitionId", String.valueOf(processDefId));
	    gen.writeElement("ActivityId", String.valueOf(activityId));
	    gen.writeEndCall("WMCreateProcessInstance");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfCreateProcessInstance() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }
    
    /**
     * Uses different tag names from the other builders: the engine name goes into CabinetName and
     * the session id into UserDBId. DuplicateName "N" is sent with every request, and the parent
     * folder index is an int here.
     */
    public static String ngoAddFolder(int sessionId, String engineName, String folderName, int parentFolderId) {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("NGOAddFolder");
	    gen.writeElement("Option", "NGOAddFolder");
	    gen.writeElement("CabinetName", engineName);
	    gen.writeElement("UserDBId", String.valueOf(sessionId));
	    gen.writeElement("FolderName", folderName);
	    gen.writeElement("ParentFolderIndex", String.valueOf(parentFolderId));
	    gen.writeElement("DuplicateName", "N");
	    gen.writeEndCall("NGOAddFolder");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] ngoCreateFolder() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }
    
    /**
     * Takes the parent folder index as a String, so it is written exactly as the caller supplies
     * it, with no numeric conversion. The DMS credentials are sent as plain element values in the
     * returned request.
     */
    public static String wfAddFolder(int sessionId, String engineName, String folderName, String parentFolderId, int processDefId, int libraryId, String dmsUserName, String dmsPassword) {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WFAddFolder");
	    gen.writeElement("Option", "WFAddFolder");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("FolderName", folderName);
	    gen.writeElement("ParentFolderIndex", parentFolderId);
	    gen.writeElement("ProcessDefId", String.valueOf(processDefId));
	    gen.writeElement("LibraryId", String.valueOf(libraryId));
	    gen.writeElement("DMSUserName", dmsUserName);
	    gen.writeElement("DMSPassword", dmsPassword);
	    gen.writeEndCall("WFAddFolder");
	    // the DMS password is masked before the request is logged
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfAddFolder() Input XML >> "+gen.getXml().toString().replaceAll("(?s)<DMSPassword>.*?</DMSPassword>", "<DMSPassword>****</DMSPassword>"));
	    return gen.getXml().toString();
	  }
    
    /**
     * Reads process variables without a session id. Flag elements are written in a fixed order
     * before the definition id, with ActivityType fixed at "1".
     */
    public static String wfGetProcessVariables(String engineName, int processDefId) {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WFGetProcessVariables");
	    gen.writeElement("Option", "WFGetProcessVariables");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("OmniService", "Y");
	    gen.writeElement("UserDefVarFlag", "Y");
	    gen.writeElement("ActivityType", "1");
	    gen.writeElement("ProcessDefinitionId", String.valueOf(processDefId));
	    gen.writeEndCall("WFGetProcessVariables");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfGetProcessVariables() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }
    
    /**
     * Like wfGetProcessVariables, but it includes the session id and writes the definition id
     * before the flag element.
     */
    public static String wfGetDMSFolderDefinition(int sessionId, String engineName, int processDefId) {
	    XMLGenerator gen = new XMLGenerator();
	    gen.createXMLHeader(1.0f);
	    gen.writeBeginCall("WFGetDMSFolderDefinition");
	    gen.writeElement("Option", "WFGetDMSFolderDefinition");
	    gen.writeElement("EngineName", engineName);
	    gen.writeElement("SessionId", String.valueOf(sessionId));
	    gen.writeElement("ProcessDefinitionId", String.valueOf(processDefId));
	    gen.writeElement("OmniService", "Y");
	    gen.writeEndCall("WFGetDMSFolderDefinition");
	    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfGetDMSFolderDefinition() Input XML >> "+gen.getXml().toString());
	    return gen.getXml().toString();
	  }

	 /**
	  * Builds a WMSearchWorkItems request whose search conditions come from serializing bdo once
	  * per entry of inProcessAttributes. inProcessAttributes and searchAttributes are parallel
	  * lists read at the same index j, and each searchAttributes entry is a list of tag names. If
	  * any step throws, for example because searchAttributes is shorter, the exception is logged
	  * and the Filter carries only the process fields.
	  */
	 public static String wfSearchWorkitemsByDataExt(int sessionId, String engineName, String processName, int processDefId, int activityId,String activityName, Object bdo, ArrayList inProcessAttributes, ArrayList searchAttributes, int noOfRecToFetch) throws WFException {
	      String tempStr=null;
	      XMLGenerator gen = new XMLGenerator();
	      gen.createXMLHeader(1.0f);
	      gen.writeBeginCall("WMSearchWorkItems");
	      gen.writeElement("Option", "WMSearchWorkItems");
	      gen.writeElement("EngineName", engineName);
	      gen.writeElement("SessionId", String.valueOf(sessionId));
	      gen.writeElement("UserDefVarFlag","Y");
	      gen.writeStartTag("Filter");
	      gen.writeElement("ProcessDefinitionID", ""+processDefId);
	      gen.writeElement("ActivityId", ""+activityId);
	      gen.writeElement("ActivityName", ""+activityName);
	      String searchAttribs = "";
	      StringBuffer strBuff = new StringBuffer();
	      try
	      {
	    	  for(int j=0;j<inProcessAttributes.size();j++)
		      {
		  	    // Each pass serializes bdo against the j-th attribute list and tag list; the
		  	    // result is cast to String, and a null result is treated as an empty value.
		  	    String output = (String)WFWebServiceHelperUtil.getSharedInstance().serializeWFBDOExt(bdo.getClass(), bdo,0,(ArrayList)inProcessAttributes.get(j),(ArrayList)searchAttributes.get(j),false);
		  	    if(output==null)
		  	    	output="";
		  	    ArrayList searchTags = (ArrayList)searchAttributes.get(j);
		  	    int ctr=searchTags.size();
		  	    String tagvalue="",tagname="";
		  	    // wrap the serialized value in its tag path, innermost tag last in the list
		  	    for( ; ctr>0 ; ctr--)
		  	    {
		  	        // Worked trace: with tags [A, B] and output "x", ctr 2 gives <B>x</B>, then
		  	        // ctr 1 gives <A><B>x</B></A>. If the tag list is empty the loop does not run,
		  	        // tagvalue stays "" and nothing is appended for that entry.
		  	        tagname=(String)searchTags.get(ctr-1);
		  	        tagvalue="<"+tagname+">"+output+"</"+tagname+">";
		  	        output=tagvalue;
		  	    }
		  	    strBuff.append(tagvalue);
		      }
	    	  tempStr = strBuff.toString();
	  		WFWebServiceUtility.writeOut(engineName,"str buff"+tempStr);
	  		// The joined fragments have no single root, so they are wrapped in SearchAttributes to
	  		// parse them as one document. If a fragment is not well formed, createDocument is
	  		// expected to throw, and the catch below leaves searchAttribs empty.
	  		Document doc = WFXMLUtil.createDocument("<SearchAttributes>"+tempStr+"</SearchAttributes>");
	  		WFWebServiceUtility.writeOut(engineName,"document created >> "+WFXMLUtil.documentToString(doc, engineName));
	  		// A second, empty document receives the Condition wrappers, so the parsed fragments
	  		// stay untouched while the output is built.
	  		Document searchInput = WFXMLUtil.createDocument("<SearchAttributes></SearchAttributes>");
	  		WFWebServiceUtility.writeOut(engineName,"blank doc"+WFXMLUtil.documentToString(searchInput, engineName));
	  		String childNodeXml="";
	  		Element conditionNode=null;
	  		Node mainNode = doc.getDocumentElement();
	  		WFWebServiceUtility.writeOut(engineName,"main node "+mainNode.getNodeName());
	  		WFWebServiceUtility.writeOut(engineName,"saerch input main node "+searchInput.getDocumentElement());
	  		Node childNode=null;
	  		String childNodeName="";
	  		NodeList childNodes=mainNode.getChildNodes();
	  		for(int i=0;i<childNodes.getLength();i++)
	  		{
	  		    childNode=childNodes.item(i);
	  		    WFWebServiceUtility.writeOut(engineName,childNode.getNodeName());
	  		    if((childNode!=null) && (childNode.getNodeType()==Node.ELEMENT_NODE))
	  		    {
	  		        // childNodeXml is used only for the log line; the node itself is imported
	  		        // below.
	  		        childNodeXml = WFXMLUtil.nodeToString(childNode, true);
	  		        WFWebServiceUtility.writeOut(engineName,"[hello]>> "+childNodeXml);
	  		    }    
	  		    // Each top-level fragment becomes one Condition with Operator "3" and
	  		    // JoinCondition "AND". For example, <A><B>x</B></A> becomes <Condition
	  		    // Operator="3" JoinCondition="AND"><A><B>x</B></A></Condition>.
	  		    conditionNode=searchInput.createElement("Condition");
	  		    conditionNode.setAttribute("Operator","3");
	  		    conditionNode.setAttribute("JoinCondition","AND");
	  		    // importNode with deep=true copies the node and its subtree into searchInput. DOM
	  		    // will not append a node owned by another document, so the import is required
	  		    // before appendChild.
	  		    conditionNode.appendChild(searchInput.importNode(childNode, true));
	  		    WFWebServiceUtility.writeOut(engineName,WFXMLUtil.nodeToString(conditionNode,true));
	  		    searchInput.getDocumentElement().appendChild(conditionNode);
	  		    
	  		}
	  		// The finished SearchAttributes document is turned into text through removeXMLHeader,
	  		// and that text is what the Filter receives.
	  		searchAttribs = WFXMLUtil.removeXMLHeader(searchInput, engineName);
	  		WFWebServiceUtility.writeOut(engineName,"saerchAttribs"+searchAttribs);
	      }
	      catch(Exception ex)
	      {
	    	  WFWebServiceUtility.writeErr(engineName, ex);
	      }
	      // searchAttribs is appended to the object that writeElement returns for ProcessName, not
	      // through another writeElement call, so it stays as markup. It is "" when the try block
	      // failed.
	      gen.writeElement("ProcessName", processName).append(searchAttribs);
	      gen.writeEndTag("Filter");
	      gen.writeElement("DataFlag", "Y");
	      gen.writeStartTag("BatchInfo");
	      gen.writeElement("SortOrder","A");
	      gen.writeElement("OrderBy","2");
	      // The page size comes from the caller here, where wfSearchWorkitemsByData uses a fixed
	      // 20.
	      gen.writeElement("NoOfRecordsToFetch",noOfRecToFetch+"");
	      gen.writeEndTag("BatchInfo");
	      
	      gen.writeEndCall("WMSearchWorkItems"); 
	      return gen.getXml().toString();
	    }
	 
	 /**
	  * Builds a WFSetAttributes request whose Attributes value is the serialized bdo, followed by
	  * item markers when itemIndex is not blank. A null bdo or a failed serialization leaves only
	  * those markers, or an empty value if there are none.
	  */
	 public static String wfSetAttributesExt(int sessionId, String engineName, String processInstanceId, int workitemId, Object bdo,String itemIndex) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    StringBuffer attribStrBuff = new StringBuffer(500);
		    String tempStr=null;
		    String str="";
		    try {
		      if (bdo != null) {
		        tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(bdo.getClass(), bdo);
		        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfsetAttributesExt() tempStr >> "+tempStr);
		        attribStrBuff.append(tempStr);
		      }
		    } catch (Exception ex) {
		      WFWebServiceUtility.writeOut(engineName,"exception in [wfSetAttributesExt]");
		      WFWebServiceUtility.writeErr(engineName, ex);
		    }
		    // A blank or whitespace-only itemIndex adds nothing. Otherwise, for example with "55",
		    // the value gains <ItemIndex>55</ItemIndex><ItemType>F</ItemType> after the serialized
		    // attributes.
		    if(itemIndex!=null && !itemIndex.trim().equals(""))
		    {
		    	attribStrBuff.append("<ItemIndex>");
		    	attribStrBuff.append(itemIndex);
		    	attribStrBuff.append("</ItemIndex>");
		    	attribStrBuff.append("<ItemType>F</ItemType>");
		    }
		    gen.writeBeginCall("WFSetAttributes");
		    gen.writeElement("Option", "WFSetAttributes"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkitemId", String.valueOf(workitemId));
		    // The whole buffer, serialized attributes and item markers together, is passed as the
		    // text of one Attributes element.
		    gen.writeElement("Attributes", attribStrBuff.toString());
		    gen.writeElement("OmniService", "Y");
		    gen.writeElement("UserDefVarFlag", "Y");
		    gen.writeEndCall("WFSetAttributes");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfsetAttributesExt() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * Unlike most builders, this one takes its flag value from the caller (omniService) instead
	  * of writing a fixed "Y".
	  */
	 public static String wfStartProcess(int sessionId, String engineName, String processInstanceId,String omniService) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WMStartProcess");
		    gen.writeElement("Option", "WMStartProcess");
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("OmniService", omniService);
		    gen.writeEndCall("WMStartProcess");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfStartProcess() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * Completes one work item, identified by its process instance id and work item id.
	  */
	 public static String wfCompleteWorkitem(int sessionId, String engineName, String processInstanceId,int workitemID) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WMCompleteWorkItem");
		    gen.writeElement("Option", "WMCompleteWorkItem");
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkitemId", String.valueOf(workitemID));
		    gen.writeEndCall("WMCompleteWorkItem");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfStartProcess() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * Identifies the work item by process instance id alone and always asks for history deletion
	  * and returned DMS info through fixed "Y" flags.
	  */
	 public static String wfDeleteWorkitem(int sessionId, String engineName, String processInstanceId) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WFDeleteWorkItem");
		    gen.writeElement("Option", "WFDeleteWorkItem"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceID", processInstanceId);
		    gen.writeElement("DeleteHistoryFlag", "Y");
		    gen.writeElement("ReturnDMSInfo", "Y");
		    gen.writeEndCall("WFDeleteWorkItem");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfDeleteWorkItem() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * Sends the WMGetWorkItem call; wfUnlockWorkitem builds the matching WMUnlockWorkItem request
	  * from the same instance id and work item id.
	  */
	 public static String wfLockWorkitem(int sessionId, String engineName, String processInstanceId,int workitemID) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WMGetWorkItem");
		    gen.writeElement("Option", "WMGetWorkItem"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkItemId",String.valueOf(workitemID));
		    gen.writeEndCall("WMGetWorkItem");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfGetWorkItem() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * The activityId argument is sent as TargetActivityId, while activityName is sent as
	  * ActivityName.
	  */
	 public static String wfSplitWorkitemForEvent(int sessionId, String engineName, int processDefId,String activityName, int activityId,String processInstanceId,int workitemID) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WFSplitWorkitemOnEvent");
		    gen.writeElement("Option", "WFSplitWorkitemOnEvent"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		    gen.writeElement("ActivityName", activityName);
		    gen.writeElement("TargetActivityId",String.valueOf(activityId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkItemId",String.valueOf(workitemID));
		    gen.writeEndCall("WFSplitWorkitemOnEvent");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] WFSplitWorkitemOnEvent() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 
	 /**
	  * Uses the same identifiers, in the same order, as the request built by wfLockWorkitem.
	  */
	 public static String wfUnlockWorkitem(int sessionId, String engineName, String processInstanceId,int workitemID) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WMUnlockWorkItem");
		    gen.writeElement("Option", "WMUnlockWorkItem");
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkItemId",String.valueOf(workitemID));
		    gen.writeEndCall("WMUnlockWorkItem");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfUnlockWorkItem() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * The WMFetchWorkItemAttributes variant that sends UserDefVarFlag "N". Its log label reads
	  * wfFetchWorkitemAttributes, so the log alone does not tell the two variants apart.
	  */
	 public static String wfFetchAttributes(int sessionId, String engineName, String processInstanceId, int workitemId) throws WFException {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WMFetchWorkItemAttributes");
		    gen.writeElement("Option", "WMFetchWorkItemAttributes");
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkItemId", String.valueOf(workitemId));
		    gen.writeElement("UserDefVarFlag", "N");
		    gen.writeEndCall("WMFetchWorkItemAttributes");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchWorkitemAttributes() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
	 }
	 
	 /**
	  * Unlike wfSetAttributesExt, the attributes here are written element by element as Name, Type
	  * and Value. Type is sent as the given string, not converted to a numeric code. A null or
	  * empty array produces an empty Attributes element.
	  */
	 public static String wfSetAttributes(int sessionId, String engineName, String processInstanceId, int workitemId, WFAttributeBDO[] attributes) {  
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WFSetAttributes");
		    gen.writeElement("Option", "WFSetAttributes");
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkitemId", String.valueOf(workitemId));
		    gen.writeStartTag("Attributes");
		    
		    if (attributes != null) { 
		      if (attributes.length > 0) {
		        for (int i = 0; i < attributes.length; i++) {
		          gen.writeStartTag("Attribute");
		          gen.writeElement("Name", attributes[i].getName());
		          gen.writeElement("Type", attributes[i].getType());
		          gen.writeElement("Value", attributes[i].getValue());
		          gen.writeEndTag("Attribute");  
		        }
		      }
		    }

		    gen.writeEndTag("Attributes"); 
		    gen.writeElement("OmniService", "Y");
		    gen.writeElement("UserDefVarFlag", "N");
		    gen.writeEndCall("WFSetAttributes");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfsetAttributes() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString(); 
		  }
	 
	 /**
	  * Serializes filter and batchInfo in separate try blocks, so a failure in one still lets the
	  * other through. A null or failed part is sent as an empty element.
	  */
	 public static String wfFetchWorkList(int sessionId, String engineName, int queueId,Object filter, Object batchInfo) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    StringBuffer filterStrBuff = new StringBuffer(500);
		    StringBuffer batchStrBuff = new StringBuffer(500);
		    try {
		      if (filter != null) {
		        String tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(filter.getClass(), filter);
		        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchWorkList() tempStr >> "+tempStr);
		        filterStrBuff.append(tempStr);
		      }
		    } catch (Exception ex){
		      WFWebServiceUtility.writeOut(engineName,"exception in [wfFetchWorkList]");
		      WFWebServiceUtility.writeErr(engineName, ex);
		    }
		    
		    try {
			      if (batchInfo != null) {
			        String tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(batchInfo.getClass(), batchInfo);
			        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchWorkList() tempStr >> "+tempStr);
			        batchStrBuff.append(tempStr);
			      }
			    } catch (Exception ex){
			      WFWebServiceUtility.writeOut(engineName,"exception in [wfSetAttributesExt]");
			      WFWebServiceUtility.writeErr(engineName, ex);
			    }
		    
		    
		    gen.writeBeginCall("WMFetchWorkList");
		    gen.writeElement("Option", "WMFetchWorkList"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("QueueId", String.valueOf(queueId));
		    gen.writeElement("Filter",filterStrBuff.toString());
		    gen.writeElement("BatchInfo",batchStrBuff.toString());
		    gen.writeElement("OmniService", "Y");
		    gen.writeElement("UserDefVarFlag", "Y");
		    gen.writeEndCall("WMFetchWorkList");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchWorkList() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 /**
	  * Builds a WFUploadWorkItem request that creates and initiates a work item in one call
	  * (InitiateAlso "Y"). Documents and attributes are flattened into delimited text, and the
	  * text is wrapped in Documents and Attributes tags.
	  */
	 public static String wfInitiate(int sessionId, String engineName, int processDefId, String processName, int initiateFromActivityId, String initiateFromActivityName, WFDocumentBDO[] docList, WFAttributeBDO[] attributes) {
		    XMLGenerator gen = new XMLGenerator();
		    String attrStr = "";
		    String docStr="";
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WFUploadWorkItem");
		    gen.writeElement("Option", "WFUploadWorkItem");
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		    gen.writeElement("ProcessName", processName);
		    gen.writeElement("InitiateFromActivityId", String.valueOf(initiateFromActivityId));
		    gen.writeElement("InitiateFromActivityName",initiateFromActivityName);
		    gen.writeElement("InitiateAlso", "Y");
		    
		    // fields are separated by byte 21, records are terminated by byte 25
		    if (docList != null && docList.length>0) {
		      if (docList.length > 0) {
		        for (int i = 0; i < docList.length; i++) {
		          
		          // Each document record has five fields: name, then image index and volume index
		          // joined by '#', then page count, size and app type. For example, image index 5
		          // and volume index 2 give the field "5#2". Every field passes through
		          // escapeXmlText first, because the joined text is written as raw markup.
		          docStr += escapeXmlText(docList[i].getName())+
		                    (new String(new byte[]{21}))+
		                    escapeXmlText(docList[i].getImageIndex())+
		                    "#"+
		                    escapeXmlText(docList[i].getVolumnIndex())+
		                    (new String(new byte[]{21}))+
		                    escapeXmlText(docList[i].getNoOfPages())+
		                    (new String(new byte[]{21}))+
		                    escapeXmlText(docList[i].getDocumentSize())+
		                    (new String(new byte[]{21}))+
		                    escapeXmlText(docList[i].getAppType())+
		                    (new String(new byte[]{25}));
		        }
		        
		      }
		    
		    }
		    // A null or empty docList still produces an empty <Documents></Documents> element, so
		    // the request keeps the same shape.
		    String doc ="<Documents>"+docStr+"</Documents>" ;
            gen.writeXML(doc);
            if (attributes != null && attributes.length>0) {
			      if (attributes.length > 0) {
			        for (int i = 0; i < attributes.length; i++) {
			          
			         
			          // Each attribute record is the escaped name, a separator and the escaped
			          // value. Two attributes give two records back to back, each ending with its
			          // terminator.
			          attrStr += escapeXmlText(attributes[i].getName())+
			                    (new String(new byte[]{21}))+
			                    escapeXmlText(attributes[i].getValue())+
			                    (new String(new byte[]{25}));
			        }
			        
			      }
			    
			    }
            // Like Documents, this is written through writeXML as prebuilt markup; with no
            // attributes it becomes <Attributes></Attributes>.
            String attrib ="<Attributes>"+attrStr+"</Attributes>" ;
            gen.writeXML(attrib);
		    gen.writeElement("OmniService", "Y");
		    gen.writeElement("UserDefVarFlag", "N");
		    gen.writeEndCall("WFUploadWorkItem");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] WFUploadWorkItem() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * Turns any value into escaped text. String.valueOf makes a null value the text "null". '&'
	  * is replaced first, because running it later would escape the '&' of the entities just
	  * added. Worked example: "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, since
	  * the result is used only as element text.
	  */
	 private static String escapeXmlText(Object value) {
		    String text = String.valueOf(value);
		    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	 }
	 
	 /**
	  * Only batchInfo is serialized here. A null or failed batchInfo leaves BatchInfo empty, and
	  * the request is still built with the queue prefix.
	  */
	 public static String wfFetchQueueList(int sessionId, String engineName,String queuePrefix,Object batchInfo){
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    StringBuffer batchStrBuff = new StringBuffer(500);
		    String tempStr=null;
		    try{
		      if(batchInfo!=null){
		        tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(batchInfo.getClass(), batchInfo);
		        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfGetQueueList() tempStr >> "+tempStr);
		        batchStrBuff.append(tempStr);
		      }
		    }catch(Exception ex){
		      WFWebServiceUtility.writeOut(engineName,"exception in [wfGetQueueList]");
		      WFWebServiceUtility.writeErr(engineName, ex);
		    }
		    gen.writeBeginCall("WMGetQueueList");
		    gen.writeElement("Option", "WMGetQueueList"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("QueuePrefix", queuePrefix);
		    gen.writeElement("BatchInfo",batchStrBuff.toString());
		    gen.writeElement("OmniService", "Y");
		    gen.writeElement("UserDefVarFlag", "N");
		    gen.writeEndCall("WMGetQueueList");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfGetQueueList() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }

	 /**
	  * Builds a WFSearchWorkItemList request with fixed filter fields plus a QueryList built from
	  * the attributes. The processInstanceId argument is written into ProcessInstanceName, and
	  * priorityLevel is written as decimal text.
	  */
	 public static String wfSearchWorkItems(int sessionId, String engineName, String processInstanceId, int queueId, String processName, String activityName, String lockStatus, String lockedByUser, String assignedToUser, String introducedBy, int priorityLevel, String instrumentStatus, Object batchInfo, WFAttributeBDO[] attributes) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    StringBuffer batchStrBuff = new StringBuffer(500);
		    try {
		      if (batchInfo != null) {
		        String tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(batchInfo.getClass(), batchInfo);
		        // Renames the paging fields in the serialized batch. Each pattern ends in '>', so
		        // it matches the end of both the opening and the closing tag; for example,
		        // <lastProcessInstance>P1</lastProcessInstance> becomes
		        // <ProcessInstanceId>P1</ProcessInstanceId>.
		        tempStr = WFSUtil.replace(tempStr, "lastProcessInstance>", "ProcessInstanceId>");
		        tempStr = WFSUtil.replace(tempStr, "lastWorkItem>", "WorkitemID>");
		        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfSearchWorkItemList() tempStr >> "+tempStr);
		        batchStrBuff.append(tempStr); 
		      }
		    } catch (Exception ex){
		      WFWebServiceUtility.writeOut(engineName,"exception in [wfSearchWorkItemList]");
		      WFWebServiceUtility.writeErr(engineName, ex);
		    }
		    
		    gen.writeBeginCall("WFSearchWorkItemList");
		    gen.writeElement("Option", "WFSearchWorkItemList"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeStartTag("Filter");
		    gen.writeElement("ProcessInstanceName", processInstanceId);
		    gen.writeElement("QueueId", String.valueOf(queueId));
		    gen.writeElement("ProcessName", processName);
		    gen.writeElement("ActivityName", activityName);
		    gen.writeElement("LockStatus", lockStatus);
		    gen.writeElement("LockbyUser", lockedByUser);
		    gen.writeElement("AssignToUser", assignedToUser);
		    gen.writeElement("IntroducedBy", introducedBy);
		    gen.writeElement("PriorityLevel", String.valueOf(priorityLevel));
		    gen.writeStartTag("QueryList");
		    String searchVarValue = null;
		    if (attributes != null) { 
			      if (attributes.length > 0) {
			        for (int i = 0; i < attributes.length; i++) {
			          gen.writeStartTag("QueryInfo");
			          gen.writeElement("VarName", attributes[i].getName());
			          gen.writeElement("VarType", attributes[i].getType());
			          // The value is read into searchVarValue only to pick the operator. A null
			          // value counts as an exact match, so "AB*" gets operator 7 and "AB" or null
			          // gets operator 3.
			          searchVarValue = attributes[i].getValue();
			          gen.writeElement("VarValue", attributes[i].getValue());
			          // values with wildcards use operator 7, exact values operator 3
			          if(searchVarValue == null || !(searchVarValue.contains("*")||searchVarValue.contains("?"))){
			        	  gen.writeElement("Operator", "3");
			          }else{
			        	  gen.writeElement("Operator", "7");
			          }
			          gen.writeElement("JoinCondition", "AND");
			          gen.writeEndTag("QueryInfo");  
			        }
			      }
			    }
		    gen.writeEndTag("QueryList");
		    gen.writeEndTag("Filter");
		    gen.writeElement("BatchInfo",batchStrBuff.toString());
		    gen.writeElement("OmniService", "Y");
		    gen.writeElement("UserDefVarFlag", "N");
		    gen.writeEndCall("WFSearchWorkItemList");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] WFSearchWorkItemList() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 /**
	  * Sends a WMCreateWorkItem request to route a work item to the given activity, identified by
	  * both id and name.
	  */
	 public static String wfAdHocRoute(int sessionId, String engineName, String processInstanceId, int workitemId, int activityId, String activityName) 
				throws WFException { 
			
			XMLGenerator gen = new XMLGenerator();
			gen.createXMLHeader(1.0f);
			gen.writeBeginCall("WMCreateWorkItem");
			gen.writeElement("Option", "WMCreateWorkItem"); 
			gen.writeElement("EngineName", engineName);
			gen.writeElement("SessionId", String.valueOf(sessionId));
			gen.writeElement("ProcessInstanceId", processInstanceId);
			gen.writeElement("WorkItemId", String.valueOf(workitemId));
			gen.writeElement("ActivityId",String.valueOf(activityId));
			gen.writeElement("ActivityName",activityName);
			gen.writeElement("UserDefVarFlag","N");
			gen.writeEndCall("WMCreateWorkItem");
			WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfAdHocRoute() Input XML >> "+gen.getXml().toString());
			return gen.getXml().toString();
		}
	 /**
	  * processName is an int here and is sent as its decimal text. Filter and batchInfo are
	  * serialized in separate try blocks, as in wfFetchWorkList, so one failing does not empty the
	  * other.
	  */
	 public static String wfFetchActivityList(int sessionID, String engineName, int processDefId, int processName,String activityType, Object filter, Object batchInfo){
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    StringBuffer filterStrBuff = new StringBuffer(500);
		    StringBuffer batchStrBuff = new StringBuffer(500);
		    try{
		      if(filter!=null){
		        String tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(filter.getClass(), filter);
		        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchActivityList() tempStr >> "+tempStr);
		        filterStrBuff.append(tempStr);
		      }
		    }catch (Exception ex){
		      WFWebServiceUtility.writeOut(engineName,"exception in [wfFetchActivityList]");
		      WFWebServiceUtility.writeErr(engineName, ex);
		    }
		    try{
		      if(batchInfo!=null){
		        String tempStr = WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(batchInfo.getClass(), batchInfo);
		        WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchActivityList() tempStr >> "+tempStr);
		        batchStrBuff.append(tempStr);
		      }
		    }catch (Exception ex){
		          WFWebServiceUtility.writeOut(engineName,"exception in [wfFetchActivityList]");
		          WFWebServiceUtility.writeErr(engineName, ex);
		        }
		    gen.writeBeginCall("WMGetActivityList");
		    gen.writeElement("Option","WMGetActivityList");
		    gen.writeElement("EngineName",engineName);
		    gen.writeElement("SessionId",String.valueOf(sessionID));
		    gen.writeElement("ProcessDefinitionID",String.valueOf(processDefId));
		    gen.writeElement("ProcessName",String.valueOf(processName));
		    gen.writeElement("ActivityType", activityType);
		    gen.writeElement("Filter",filterStrBuff.toString());
		    gen.writeElement("BatchInfo",batchStrBuff.toString());
		    gen.writeElement("OmniService","Y");
		    gen.writeElement("UserDefVarFlag","N");
		    gen.writeEndCall("WMGetActivityList");
		   WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfFetchActivityList() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
	 
	 /**
	  * Reassigns one work item to targetUser, with the caller's comments written as they are.
	  */
	 public static String wfReassignWI(int sessionID, String engineName, String processInstanceId, int workItemId, String targetUser, String comments)
				throws WFException {
			XMLGenerator gen = new XMLGenerator();
			gen.createXMLHeader(1.0f);
			gen.writeBeginCall("WMReassignWorkItem");
			gen.writeElement("Option","WMReassignWorkItem");
			gen.writeElement("EngineName",engineName);
			gen.writeElement("SessionId",String.valueOf(sessionID));
			gen.writeElement("ProcessInstanceId",processInstanceId);
			gen.writeElement("WorkItemId",String.valueOf(workItemId));
			gen.writeElement("TargetUser",targetUser);
			gen.writeElement("Comments", comments);
			gen.writeElement("UserDefVarFlag","N");
			gen.writeEndCall("WMReassignWorkItem");
			WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfReassignWI() Input XML >> "+gen.getXml().toString());
			return gen.getXml().toString();
		}
	 
	 /**
	  * Copies every argument into its own element in a fixed order, with the int values priority,
	  * processDefId, workItemId and activityId written as decimal text. Nothing is checked or
	  * defaulted here, so any required-field rules are left to the receiving engine.
	  */
	 public static String wfAddToMailQueue(int sessionID, String engineName, String mailFrom, String mailTo, String mailCC, String mailSubject, String mailMessage, String contentType, String attachmentISIndex, String attachmentNames, String attachmentExts, int priority, String comments, String mailActionType, String agentName, int processDefId, String processInstanceId, int workItemId, int activityId)
				throws WFException {
			
			XMLGenerator gen = new XMLGenerator();
			gen.createXMLHeader(1.0f);
			gen.writeBeginCall("WFAddToMailQueue");
			gen.writeElement("Option","WFAddToMailQueue");
			gen.writeElement("EngineName",engineName);
			gen.writeElement("SessionId",String.valueOf(sessionID));
			gen.writeElement("MailFrom",mailFrom);
			gen.writeElement("MailTo",mailTo);
			gen.writeElement("MailCC",mailCC);
			gen.writeElement("MailSubject",mailSubject);
			gen.writeElement("MailMessage",mailMessage);
			gen.writeElement("ContentType",contentType);
			gen.writeElement("AttachmentISIndex",attachmentISIndex);
			gen.writeElement("AttachmentNames",attachmentNames);
			gen.writeElement("AttachmentExts",attachmentExts);
			gen.writeElement("Priority",String.valueOf(priority));
			gen.writeElement("Comments",comments);
			gen.writeElement("MailActionType",mailActionType);
			gen.writeElement("AgentName",agentName);
			gen.writeElement("ProcessDefId",String.valueOf(processDefId));
			gen.writeElement("ProcessInstanceId",processInstanceId);
			gen.writeElement("WorkitemId",String.valueOf(workItemId));
			gen.writeElement("ActivityId",String.valueOf(activityId));
			gen.writeElement("UserDefVarFlag","N");
			gen.writeEndCall("WFAddToMailQueue");
			WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfAddToMailQueue() Input XML >> "+gen.getXml().toString());
			return gen.getXml().toString();
		}
		
	 /**
	  * Takes the session id as a String and writes it into an element spelled sessionID. Unlike
	  * most builders, it writes no log line.
	  */
	 public static String wfIsSessionValid(String engineName,String sessionID)
			throws WFException {
		XMLGenerator gen = new XMLGenerator();
		gen.createXMLHeader(1.0f);
		gen.writeBeginCall("WFIsSessionValid");
		gen.writeElement("Option","WFIsSessionValid");
		gen.writeElement("EngineName",engineName);
		gen.writeElement("sessionID",sessionID);
		gen.writeEndCall("WFIsSessionValid");
		return gen.getXml().toString();
	}
	 
	 /**
	  * Sends the current activity and the target activity, each by id and name, along with the
	  * hold type, event name and comments. The int ids are written as decimal text.
	  */
	 public static String wfUnholdWorkitem(int sessionId,String engineName,String processInstanceId,
			int processDefId,int workitemID,String HoldTypeName,int activityid,String activityName,String comments,
			String eventName,int targetActivityId,String targetActivityName) {
		    XMLGenerator gen = new XMLGenerator();
		    gen.createXMLHeader(1.0f);
		    gen.writeBeginCall("WFUnholdWorkitem");
		    gen.writeElement("Option", "WFUnholdWorkitem"); 
		    gen.writeElement("EngineName", engineName);
		    gen.writeElement("SessionId", String.valueOf(sessionId));
		    gen.writeElement("ProcessInstanceId", processInstanceId);
		    gen.writeElement("WorkitemId",String.valueOf(workitemID));
		    gen.writeElement("ProcessDefId", String.valueOf(processDefId));
		    gen.writeElement("ActivityId",String.valueOf(activityid));
		    gen.writeElement("ActivityName",activityName);
		    gen.writeElement("TargetActivityId",String.valueOf(targetActivityId));
		    gen.writeElement("TargetActivityName",targetActivityName);
		    gen.writeElement("HoldType", HoldTypeName);
		    gen.writeElement("EventName", eventName);
		    gen.writeElement("Comments", comments);
		    gen.writeEndCall("WFUnholdWorkitem");
		    WFWebServiceUtility.writeOut(engineName,"[WFObjToXMLAdaptor] wfUnholdWorkitem() Input XML >> "+gen.getXml().toString());
		    return gen.getXml().toString();
		  }
}
