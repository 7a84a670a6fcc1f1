/*
 * Models one workitem as the process server routes it, from the XML describing the item to the
 * request that creates its next step. set loads identifiers, cache time and attribute lists from
 * an input parser and clears whatever a previous item left behind. Rule code then reads and writes
 * attributes, picks a target activity, and queues exceptions, escalations, distribution targets
 * and child-workitem fragments. getInputXMLForCreateWI turns all of this into one create-workitem
 * request, and createWorkItem sends it through WFCallBroker. createWorkitemPost then reads the
 * reply from the same shared parser and may map a new instance through CreateNewInstance for
 * re-entry or a subprocess. Helpers also substitute &<name>& placeholders, reformat database dates
 * and export attributes as DOM nodes.
 */
package com.garlevel.omni.wf.data.workitem;

import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.activity.type.WFCollect;
import com.garlevel.omni.wf.data.activity.type.WFExport;
import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.data.attribute.WFAttributeList;
import com.garlevel.omni.wf.data.command.type.WFCmdSetNExecute;
import com.garlevel.omni.wf.data.extmethod.WFExtMethod;
import com.garlevel.omni.wf.data.process.WFProcess;
import com.garlevel.omni.wf.data.variable.WFFieldInfo;
import com.garlevel.omni.wf.ps.CreateNewInstance;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Holds mutable per-item state and is not synchronized, so one instance is meant to be driven by
 * one caller at a time, with set, then rule calls, then createWorkItem.
 */
public class WFWorkitem {

  /**
   * Current attribute values of the item. set fills it, every getValueOf and setValueOf goes
   * through it, and getInputXMLForCreateWI serializes it into the request body.
   */
  private WFAttributeList attributes = null;
  /**
   * Gains each attribute written through the setValueOf overloads. The numeric overloads add it
   * even when the lookup returned null.
   */
  private WFAttributeList usedAttributes = null;
  /**
   * Receives a new root attribute only the first time setParentAttribute sees a name. Later calls
   * with the same name leave its value as first set.
   */
  private WFAttributeList parentAttributes = null;
  /**
   * Filled from the ParentAttributes section of the input and updated by setParentAttribute. It is
   * written back under the same tag and is the source of the dynamic instance count for collect
   * targets.
   */
  private WFAttributeList inputParentAttributes = null;

  /**
   * WIException entries added by addException, in insertion order, rendered by getExceptionString.
   */
  private LinkedList exceptionList = new LinkedList();
  /**
   * Raw escalation XML fragments. Each is expected to carry a ScheduleTime element when a
   * ValidTill cutoff applies.
   */
  private ArrayList escalationDataList = new ArrayList ();
  /**
   * Targets added during rule processing, rendered only when the previous activity is a distribute
   * activity.
   */
  private ArrayList<DistributeInfo> distributeTargetActivities = new ArrayList<DistributeInfo> ();
  
  private String workitemName;
  private String workitemId;
  private String activityInstanceId;
  private String activityId;
  private String processInstanceId;
  private String priorityLevel;
  private String expiryActivity;
  /**
   * Starts as "N" and reset restores "N". Only getDistributeTargetActiviesStr in this class sets
   * it to "Y", and "Y" makes the request include a SuspensionCause.
   */
  private String suspensionFlag = "N";
  private String collectFlag = "N";
  private int suspensionCause = 0;
  /**
   * Zero means no target has been chosen. isTargetActivityFound treats only positive values as
   * found.
   */
  private int targetActivityId = 0;
  /**
   * Written to the request as StreamID only when greater than zero.
   */
  private int streamId = 0;

  /**
   * Cleared as a side effect of setTargetActivityId and restored to true by reset.
   */
  private boolean continueRuleProcessing = true;
  /**
   * When true, the request carries InitiateAlso set to Y.
   */
  private boolean markCompleted = false;

  /**
   * Parsed from CacheTime in set. It stays null when the tag is missing or does not match the
   * yyyy-MM-dd HH:mm:ss pattern, and reset does not clear it.
   */
  private Date cacheTime = null;

  private WFProcess wfProcess = null;

  /**
   * Shared cursor over the most recent XML. set adopts the caller's parser, and createWorkItem and
   * createWorkitemPost reload it with the create response that checkWorkItemState reads. Calls
   * that depend on its content must therefore run before it is reloaded.
   */
  private XMLParser parser = new XMLParser();
  /**
   * After set both fields point to the same object, so getWIParser returns whatever XML parser was
   * last given, including a create response.
   */
  private XMLParser wiParser = new XMLParser();
  
  /**
   * Parameter index under which getExtMethodData writes faultValue back into the attributes.
   */
  private int faultParamIndex = -998;
  /**
   * Parameter index under which getExtMethodData writes faultDescValue.
   */
  private int faultDescIndex = -999;
  /**
   * Set to 1 after a failed external method call and to 0 after a successful one. It stays on the
   * object between calls and is not touched by reset.
   */
  private int faultValue = 0;
  private String faultDescValue = "";
  
  /**
   * Supplies session ids, the DMS session, the internal-service flag and the call transport used
   * by every request built here.
   */
  private PSRegInfo regInfo = null;
  /**
   * Built from regInfo in each constructor. Its map call performs the instance mapping for state
   * checks, re-entry and subprocess routing.
   */
  CreateNewInstance newInstance = null;
  
  /**
   * Already formed XML strings, copied verbatim inside CreateChildWorkitem/Activities of the
   * create request.
   */
  private ArrayList createChildWIInfo = new ArrayList ();
  /**
   * One-way switch until reset. When true the request carries DeleteChildWorkitem set to Y.
   */
  private boolean deleteChildFlag = false;
  
  /**
   * There is no way to clear the flag except reset, which set also calls.
   */
  public void setDeleteChildFlag(){
    this.deleteChildFlag = true;
  }
  
  /**
   * The text is not checked or escaped, so the caller must pass a well-formed fragment.
   */
  public void addCreateChildWIInfo(String createChildWIXML){
    this.createChildWIInfo.add(createChildWIXML);
  }
  
  /**
   * Leaves identifiers null and attribute lists empty. Callers fill the item through set or the
   * individual setters before building a request.
   */
  public WFWorkitem(WFProcess wfProcess, PSRegInfo regInfo) {
    this.regInfo = regInfo;
    this.wfProcess = wfProcess;
    // Captures the regInfo passed here. setRegInfo later does not rebuild this helper.
    newInstance = new CreateNewInstance(regInfo);
    init();
  }

  /**
   * Parses the string into both internal parsers before loading state from it.
   */
  public WFWorkitem(String xml, WFProcess wfProcess, PSRegInfo regInfo) throws XMLParseException {
    this.wfProcess = wfProcess;
    this.regInfo = regInfo;
    newInstance = new CreateNewInstance(regInfo);
    init();
    set(xml);
  }

  /**
   * Adopts the given parser as both parser and wiParser, so later reloads of the shared parser
   * affect the caller's object too.
   */
  public WFWorkitem(XMLParser xmlparser, WFProcess wfProcess, PSRegInfo regInfo) throws XMLParseException {
    this.wfProcess = wfProcess;
    this.regInfo = regInfo;
    newInstance = new CreateNewInstance(regInfo);
    init();
    set(xmlparser);
  }

  /**
   * Creates the four attribute lists only once, bound to the wfProcess and regInfo held at that
   * moment. Every constructor assigns both fields before calling it.
   */
  private void init() {
    if (attributes == null) {
      attributes = new WFAttributeList(wfProcess, regInfo);
      usedAttributes = new WFAttributeList(wfProcess, regInfo);
      parentAttributes = new WFAttributeList(wfProcess, regInfo);
      inputParentAttributes = new WFAttributeList(wfProcess, regInfo);
    }
  }

  /**
   * Feeds the XML into the existing parser objects, then delegates. The delegate makes both fields
   * refer to the first parser.
   */
  public void set(String xml) throws XMLParseException {
    parser.setInput(xml);
    wiParser.setInput(xml);
    set(parser);
  }

  /**
   * Returns the item to an empty state so one instance can be refilled by set. cacheTime,
   * wfProcess, regInfo, the fault fields and the parsers are kept.
   */
  public void reset(){
    
    this.distributeTargetActivities.clear();
    this.escalationDataList.clear();
    this.attributes.clear();
    this.setSuspensionFlag("N");
    this.setSuspensionCause(0);
    this.inputParentAttributes.clear();
    this.usedAttributes.clear();
    this.parentAttributes.clear();
    this.exceptionList.clear();
    this.workitemName = null;
    this.workitemId = null;
    this.activityInstanceId = null;
    this.activityId = null;
    this.processInstanceId = null;
    this.priorityLevel = null;
    this.expiryActivity = null;
    // Unlike the initial value "N", this leaves null. set reassigns it from the CollectFlag tag,
    // which defaults to null when absent.
    this.collectFlag = null;
    this.targetActivityId = 0;
    this.streamId = 0;
    this.continueRuleProcessing = true;
    this.markCompleted = false;
    this.createChildWIInfo.clear();
    this.deleteChildFlag = false;
  }
    
  /**
   * Order matters here. The parser is adopted first, then reset wipes old state, then identifiers,
   * cache time and attributes are read. Only after that is CalendarName blanked, ProcessName added
   * and the parent attributes read, so none of these later steps is undone by reset.
   */
  public void set(XMLParser xmlparser) throws XMLParseException {
    parser = xmlparser;
    wiParser = xmlparser;
    reset();
    setWorkitemName(parser.getStringValueOf("WorkitemName", 0, Integer.MAX_VALUE, true, null));
    setWorkitemId(parser.getStringValueOf("WorkitemId", 0, Integer.MAX_VALUE, true, null));
    setActivityInstanceId(parser.getStringValueOf("ActivityInstanceId", 0, Integer.MAX_VALUE, true, null));
    setActivityId(parser.getStringValueOf("ActivityId", 0, Integer.MAX_VALUE, true, null));
    setProcessInstanceId(parser.getStringValueOf("ProcessInstanceId", 0, Integer.MAX_VALUE, true, null));
    setPriorityLevel(parser.getStringValueOf("PriorityLevel", 0, Integer.MAX_VALUE, true, null));
    setExpiryActivity(parser.getStringValueOf("ExpiryActivity", 0, Integer.MAX_VALUE, false, null));
    setCollectFlag(parser.getStringValueOf("CollectFlag", 0, Integer.MAX_VALUE, false, null));

    Date parsedCacheTime = null;
    try{
    	// A missing CacheTime yields the default "", which fails to parse. The exception is logged
    	// and cacheTime ends up null.
    	parsedCacheTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(parser.getStringValueOf("CacheTime", 0, Integer.MAX_VALUE, true, ""));
    }
    catch (Exception ignored) {
      PSUtility.writeErr("ProcessServer :: [WFWorkitem] set(XMLParser) Ignoring exception >> "+ignored+" while parsing cacheTime !!!"+" workitem >> "+this.getProcessInstanceId(), this.regInfo);
    }
    setCacheTime( parsedCacheTime );
    // Loads attribute values from the same input XML that supplied the identifiers.
    attributes.set(parser);

    PSUtility.writeOut("[WFWorkitem], CalendarName... >> "+attributes.getValueOf("CalendarName"), this.regInfo);

    // A non-blank CalendarName is replaced by null. A missing or whitespace-only value, for
    // example "  ", is left as it is.
    if(attributes.getValueOf("CalendarName")!=null && !attributes.getValueOf("CalendarName").trim().equalsIgnoreCase("")) {
      PSUtility.writeOut("[WFWorkitem] inside CalendarName is to be set null ... >> "+attributes.getValueOf("CalendarName"), this.regInfo);
      attributes.setValueOf("CalendarName",null);
    }

    // Every loaded item gains a ProcessName attribute holding the process name. This needs a
    // non-null wfProcess.
    attributes.add("ProcessName", "10", "255",getProcess().getName(),wfProcess);
    // Reads the ParentAttributes section into its own list, separate from the item's attributes.
    inputParentAttributes.setExtended(parser, "ParentAttributes");
  }

  /**
   * Builds the body in a fixed order: stream, session, attributes, parent attributes, exceptions,
   * record mappings, expiry marker, previous and target activity data, distribution, escalation
   * and flags. It then wraps the body in a create call. It returns null only when export data for
   * an export target cannot be built.
   */
  public String getInputXMLForCreateWI() {
    StringBuffer strBuff = new StringBuffer(100);
    StringBuffer strXml = new StringBuffer(100);
    // A zero or negative stream id leaves the StreamID element out entirely.
    if (getStreamId() > 0){
      strXml.append("<StreamID>").append(getStreamId()).append("</StreamID>");
    }
    strXml.append("<SessionId>").append(getRegInfo().getSessionId()).append("</SessionId>");
    strXml.append("<UserDefVarFlag>Y</UserDefVarFlag>");
    strXml.append(getAttributeString());
    strXml.append(getInputParentAttributeString());
    strXml.append(getExceptionString());
    // The process record mappings render themselves using this item's values.
    strXml.append(getExtTableString());
    // Emits Expired set to Y only when isExpiryActivity holds for this item.
    strXml.append(getExpiryString());

    // activityId must be numeric and name an existing activity. A null or non-numeric value throws
    // NumberFormatException here, before any request is sent.
    WFActivity prevActivity = getProcess().getActivities().get(Integer.parseInt(activityId));
    // With no target chosen, targetActivityId is still 0. Everything inside the following block
    // runs only when this lookup yields an activity.
    WFActivity targetActivity = getProcess().getActivities().get(targetActivityId); 

    strXml.append("<PrevActivityType>").append(prevActivity.getActivityType()).append("</PrevActivityType>");
    strXml.append("<PrevBlockId>").append(prevActivity.getBlockId()).append("</PrevBlockId>");
    strXml.append("<PrevActivityId>").append(activityId).append("</PrevActivityId>");
    strXml.append("<PrevActivityName>").append(prevActivity.getActivityName()).append("</PrevActivityName>");
    if (targetActivity != null) {
      strXml.append("<ActivityType>").append(targetActivity.getActivityType()).append("</ActivityType>");
      strXml.append("<BlockId>").append(targetActivity.getBlockId()).append("</BlockId>");
      strXml.append("<ActivityName>").append(targetActivity.getActivityName()).append("</ActivityName>");
      strXml.append("<ClientInterface>").append(targetActivity.getStrMainClientInterface()).append("</ClientInterface>");
      strXml.append("<ServerInterface>").append(targetActivity.getStrServerInterface()).append("</ServerInterface>");
      strXml.append("<AppExecutionFlag>").append(targetActivity.getStrAppExecutionFlag()).append("</AppExecutionFlag>");
      
      StringBuffer strCreateChildWorkitemXML = new StringBuffer();
      if (this.createChildWIInfo != null){
        strCreateChildWorkitemXML.append("<CreateChildWorkitem>")
                                 .append("<Activities>");
        for(Iterator it=this.createChildWIInfo.iterator();it.hasNext();){
          String nextActivityInfo = (String) it.next();
          strCreateChildWorkitemXML.append(nextActivityInfo);
        }
        strCreateChildWorkitemXML.append("</Activities>")
                                 .append("</CreateChildWorkitem>");        
      }    
      strXml.append(strCreateChildWorkitemXML);
      
      // A failed export aborts the whole request. createWorkItem sees null, logs it and returns -1
      // without calling the engine.
      if (targetActivity.isExport()) {
        String exportXML=createExportXML(targetActivity);
        if(exportXML==null || exportXML.equals("") || exportXML.trim().length()<=0) {
          PSUtility.writeOut("[WFWorkitem], getInputXMLForCreateWI(), Some error has occured in createExportXML returning null.. workitem >> "+this.getProcessInstanceId(), this.regInfo);
          return null;
        }
        strXml.append(exportXML);
      }

      // The instance count is the configured number plus a number read from the parent attribute
      // that the collect activity names.
      if (targetActivity.isCollect()) {
        int noOfInstance = ((WFCollect) targetActivity).getNoOfInstance();
        int dynamicNoOfInstance=0;
        
        try {
          // Any failure, such as a missing parent attribute or a non-numeric value, counts as 0.
          // For example, configured 2 with parent value "3" gives 5, and with value "abc" gives 2.
          dynamicNoOfInstance=Integer.parseInt(getInputParentAttribute(((WFCollect) targetActivity).getDynamicNoOfInstance()).getValue());
        }
        catch (Exception ignored) {
          dynamicNoOfInstance=0;
        }
        noOfInstance += dynamicNoOfInstance;
        strXml.append("<CollectionCriteria>");
        strXml.append("<NoOfInstances>").append(noOfInstance+"").append("</NoOfInstances>");
        String primaryActivity = ((WFCollect) targetActivity).getPrimaryActivity();
        // A blank primary activity omits both primary elements. Otherwise the trimmed name must
        // resolve to an activity, or the lookup below fails.
        if(primaryActivity!=null && primaryActivity.trim().length()>0) {
          strXml.append("<PrimaryActivityId>").append(getProcess().getActivities().get(primaryActivity.trim()).getActivityId()).append("</PrimaryActivityId>");
          strXml.append("<PrimaryActivityName>").append(primaryActivity.trim()).append("</PrimaryActivityName>");
        }
        strXml.append("<DistributeActivityId>").append(targetActivity.getAssociatedActivityId()).append("</DistributeActivityId>");
        strXml.append("</CollectionCriteria>");
      }
      // Expiry data describes the target activity, so it is written only when a target exists.
      strXml.append(getExpiryData(targetActivity));
    }

    if (deleteChildFlag)
      strXml.append("<DeleteChildWorkitem>").append("Y").append("</DeleteChildWorkitem>");
    
    // Must run before SuspensionFlag is appended below. An empty target list sets the flag to Y
    // and the suspension cause inside getDistributeTargetActiviesStr, and only then can the later
    // lines report them.
    if (prevActivity.isDistribute()) {
      String distributeStr = getDistributeTargetActiviesStr();
      if (distributeStr != null)
        strXml.append(distributeStr);
    }
    
    if (markCompleted) {
      strXml.append("<InitiateAlso>Y</InitiateAlso>");
    }

    String strValidTill = "";
    // Without an expiring target, the empty string disables the ScheduleTime filter, so all queued
    // escalations are kept.
    if (targetActivity != null && targetActivity.isExpiryActivity()) {
      strValidTill = targetActivity.getStrValidTill(this);
    }
    strXml.append(getEscalationData(strValidTill));
    strXml.append("<CollectFlag>").append(getCollectFlag()).append("</CollectFlag>");
    strXml.append("<SuspensionFlag>").append(getSuspensionFlag()).append("</SuspensionFlag>");
    
    // instanceof is false when targetActivity is null, so no DeleteOnCollectFlag is written
    // without a target.
    if(targetActivity instanceof WFCollect)
      strXml.append("<DeleteOnCollectFlag>").append(((WFCollect)targetActivity).getDeleteOnCollectFlag()).append("</DeleteOnCollectFlag>");

    if (getSuspensionFlag().equalsIgnoreCase("Y")) {
      // The numeric cause is turned into message text by AppException before it goes into the
      // request.
      strXml.append("<SuspensionCause>").append(AppException.getMessage(getSuspensionCause())).append("</SuspensionCause>");
    }

    // The internal-service path passes an empty session argument to the internal create call. The
    // other path passes the session id. Both pass targetActivityId for two arguments.
    if (getRegInfo().getInternalServiceFlag())
      strBuff = CreateXML.WFCreateWorkItemInternal(getEngineName(), "", getProcessInstanceId(), getWorkitemId(), String.valueOf(targetActivityId), String
          .valueOf(targetActivityId), strXml.toString(), getProcess().getName(), String.valueOf(getProcess().getId()), getRegInfo().getInternalServiceFlag());
    else
      strBuff = CreateXML.WMCreateWorkItem(getEngineName(), getRegInfo().getSessionId(), getProcessInstanceId(), getWorkitemId(), String.valueOf(targetActivityId), String
          .valueOf(targetActivityId), strXml.toString(), getProcess().getName(), String.valueOf(getProcess().getId()), getRegInfo().getInternalServiceFlag());
    return strBuff.toString();
  }

  /**
   * Returns the MainCode of the create response, or -1 when no request could be built or when
   * post-processing failed.
   */
  public int createWorkItem() throws XMLParseException, NumberFormatException, Exception {
		String input = getInputXMLForCreateWI();
		int status = -1;
		if (input != null) {
			String outputXML = WFCallBroker.makeCall(getRegInfo(), input);
			// createWorkitemPost loads the same response again, so the shared parser holds the
			// reply while checkWorkItemState runs.
			parser.setInput(outputXML);

			String[] postResult = createWorkitemPost(outputXML);
			status = Integer.parseInt(postResult[0]);
			// A fourth element exists only when doReentry ran in internal-service mode. Its
			// state-change request is sent here, after the create call.
			if (postResult.length > 3 && postResult[3] != null)
				WFCallBroker.makeCall(getRegInfo(), postResult[3]);
		} else {
			status = -1;
			PSUtility.writeOut(
					"CREATEWORKITEM: input xml passed is null workitem >> "
							+ this.getProcessInstanceId(), this.regInfo);
		}

		return status;
  }

	/**
	 * Returns status, new process instance id and set-attribute XML, or the array from doReentry.
	 * A MainCode that is missing or not numeric throws instead of returning.
	 */
	public String[] createWorkitemPost(String createWIOut) throws Exception {
		parser.setInput(createWIOut);
		int status = -1;
		String newProcInstId = null;
		String setAttributeInputXML = null;
		status = Integer.parseInt(parser.getStringValueOf("MainCode", 0,
				Integer.MAX_VALUE, true, null));

		// Follow-up work runs only on success. Any exception inside it turns the returned status
		// into -1.
		if (status == 0) {
			try {
				// Reads ProcessInstanceState from the response currently held by parser, so it has
				// to run before anything reloads that parser.
				String[] strResult = checkWorkItemState();

				// Any result that is not exactly two elements long is ignored.
				if (strResult != null && strResult.length == 2) {
					newProcInstId = strResult[0];
					setAttributeInputXML = strResult[1];
					PSUtility.writeOut("createWorkitemPost(): ArrayLength = 2 ",
							regInfo);
					PSUtility.writeOut("setAttributeInputXML : "
							+ setAttributeInputXML + "newProcInstId"
							+ newProcInstId, regInfo);

				}
				// check for re-entry
				String reEntry = parser.getStringValueOf("Root", 0,
						Integer.MAX_VALUE, false, null);

				// check for subprocess
				String routetoSubprocess = parser.getStringValueOf("Node", 0,
						Integer.MAX_VALUE, false, null);
				PSUtility.writeOut(
						"[WFWorkitem] createWorkitemPost() reEntry >> "
								+ reEntry + " workitem >> "
								+ this.getProcessInstanceId(), this.regInfo);
				PSUtility
						.writeOut("[WFWorkitem] createWorkitemPost() routetoSubprocess >> "
								+ routetoSubprocess
								+ " workitem >> "
								+ this.getProcessInstanceId(), this.regInfo);

				// A re-entry response returns at once with doReentry's result, dropping any values
				// taken from the state check.
				if (reEntry != null) {
					return doReentry(reEntry);
				}

				// check for subprocess initiation
				if (routetoSubprocess != null) {

					// Subprocess mapping overwrites the id and set-attribute XML that the state
					// check may have produced.
					String[] result = initiateSubProcess(routetoSubprocess);
					newProcInstId = result[0];
					setAttributeInputXML = result[1];
				}

			} catch (Exception e) {
				PSUtility.writeErr(e, regInfo);
				status = -1;
				PSUtility
						.writeOut(
								"CREATEWORKITEMPost: caugtht exception while reentry/subprocess. "
										+ e.getMessage() + " workitem >> "
										+ this.getProcessInstanceId(),
								this.regInfo);
			}

		}
		return new String[] { String.valueOf(status), newProcInstId,
				setAttributeInputXML };
	}

	/**
	 * Produces one Data element per export field, in getFieldNames order. docTypeDefId selects the
	 * source: "-1" takes an external method result, "0" takes an attribute value, and anything
	 * else takes document indexes. Any exception, including a wrong activity type, returns null.
	 */
	public String createExportXML(WFActivity activity) {
		StringBuffer strXml = new StringBuffer(100);
		int countOnDocuments = 0;
		ArrayList<String[]> docList = new ArrayList<String[]>();
		try {
			Vector fieldVec = ((WFExport) activity).getFieldNames();
			int fieldVecSize = fieldVec.size();
			strXml.append("<ExportData>");
			strXml.append("<TableName>").append(
					((WFExport) activity).getTableName()).append("</TableName>");
			for (int i = 0; i < fieldVecSize; i++) {
				String fieldValue = null;
				String ExtMethodValue ="";
				String fieldName = (String) fieldVec.get(i);
				String mappedFieldName = ((WFExport) activity)
						.getMappedFieldName(fieldName);
				int variableId = ((WFExport) activity)
						.getVariableId(fieldName);
				int varFieldId = ((WFExport) activity)
						.getVarFieldId(fieldName);
				int ExtMethodIndex = ((WFExport) activity)
						.getExtMethodIndex(fieldName);
				int RuleID = ((WFExport) activity).getRuleID(fieldName);

				String docTypeDefId = ((WFExport) activity)
						.getDocTypeDefId(fieldName);

				// A null docTypeDefId throws here. The outer catch then makes the whole export
				// return null.
				if (docTypeDefId.equalsIgnoreCase("-1")) {
					// if export is of type external
					try {
						// Exceptions from the external call are only printed, so the field keeps a
						// null value and is written as an empty Value.
						fieldValue = getExtMethodData(this.getRegInfo().processDefId, this.targetActivityId, ExtMethodIndex, RuleID);

					} catch (Exception exp) {
						exp.printStackTrace();
					}

				} else if (docTypeDefId.equalsIgnoreCase("0")) {
					// if export is of type normal
					try {
						fieldValue = getValueOf(variableId, varFieldId);
						// A variableId of 0 means the mapped name itself is exported as a literal.
						// A failed lookup also falls back to the mapped name.
						if (variableId == 0) {
							fieldValue = mappedFieldName;
						}
					} catch (Exception exp) {
						fieldValue = mappedFieldName;
					}
				} else {
					// if export is of type document
					String exprtAllDocs = ((WFExport) activity)
							.getExportAllDocs(fieldName);
					// The document list is fetched only for the first document field of this call
					// and reused for later ones.
					if (countOnDocuments == 0) {
						String dmsSessionID = null;
						// Document listing uses the DMS session, not the workflow session id.
						dmsSessionID = getRegInfo().getDMSSessionId(getEngineName());

						// The list is requested for the folder or item whose index is held in the
						// ItemIndex attribute.
						String docXML = CreateXML.getDocumentList(
								getEngineName(), dmsSessionID, null,
								getValueOf("ItemIndex"), null,
								null, null, "0", "500", "5", "A", "N", "0", "",
								"2", "A", null, null, "N", "N").toString();

						// This local parser hides the field parser, so the shared parser that
						// holds the item's state is not disturbed.
						XMLParser parser = new XMLParser(getRegInfo().execUpdateOperation(docXML));
						int status = Integer
								.parseInt(parser.getValueOf("Status"));
						// A non-zero listing status aborts the export. The caller then abandons
						// the whole create request.
						if (status != 0) {
							PSUtility
									.writeOut(
											"[WFWorkitem], createExportXML(), status of getDocumentList is not 0, returning null workitem >> "
													+ this.getProcessInstanceId(),
											this.regInfo);
							return null;

						}
						WFXmlList infoList = parser.createList("Documents",
								"Document");

						for (infoList.reInitialize(); infoList
								.hasMoreElements(); infoList.skip()) {
							// The same local parser is repointed at each Document element in turn
							// to read its fields.
							parser.setInput(infoList.getCurrentXml());
							String documentName = parser.getStringValueOf(
									"DocumentName", 0, Integer.MAX_VALUE, true,
									null);
							String ISIndex = parser.getStringValueOf("ISIndex",
									0, Integer.MAX_VALUE, true, "");
							String docExt = parser.getStringValueOf(
									"CreatedByAppName", 0, Integer.MAX_VALUE, true,
									null);
							String creationDateTime = parser.getStringValueOf(
									"CreationDateTime", 0, Integer.MAX_VALUE,
									true, null);
							// Each stored index has the form ISIndex#CreatedByAppName, for example
							// "12" and "ab" give "12#ab". Names are upper-cased so the match below
							// ignores case.
							ISIndex = ISIndex + "#" + docExt;
							docList.add(new String[] {
									documentName.toUpperCase(), ISIndex,
									creationDateTime });

						}

					}
					countOnDocuments++;
					String IsIndex = "";
					String IsIndexes = "";
					Date latestCreationTime = null;
					Date docCreationTime = null;
					/*
					 * A document matches when its name equals the mapped field
					 * name or is the mapped field name followed by "(".
					 */
					for (int j = 0; j < docList.size(); j++) {
						String[] content = new String[3];
						content = docList.get(j);
						// A mapped name "Invoice" matches the documents INVOICE and INVOICE(2),
						// but not INVOICES.
						if (content[0].equalsIgnoreCase(mappedFieldName
								.toUpperCase())
								|| content[0].startsWith(mappedFieldName
										.toUpperCase()
										+ "(")) {
							// both values are matched

							IsIndex = content[1];
							// With exportAllDocs set to Y, every match is appended with a trailing
							// semicolon, for example "1#a;2#b;".
							if (exprtAllDocs != null
									&& exprtAllDocs.equalsIgnoreCase("Y")) {
								IsIndex = IsIndex + ";";
								IsIndexes = IsIndexes + IsIndex;
								PSUtility
										.writeOut(
												"[WFWorkitem], createExportXML(), starts >> "
														+ j + " IsIndex >> "
														+ IsIndex,
												this.regInfo);
								PSUtility
										.writeOut(
												"[WFWorkitem], createExportXML(), j >> "
														+ j + " IsIndexes >> "
														+ IsIndexes,
												this.regInfo);
							} else {
								// In single-document mode the kept IsIndex is that of the last
								// matching entry in list order.
								if (j == 0) {
									latestCreationTime = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss", Locale.US)
											.parse(content[2]);
								} else {
									docCreationTime = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss", Locale.US)
											.parse(content[2]);
									if (Utility.compareObject(
											latestCreationTime, docCreationTime,
											8, 1))
										latestCreationTime = docCreationTime;
								}
							}

						}
					}
					// Result: the joined indexes when exporting all documents, else the last
					// match, else "-1" when nothing matched. In export-all mode with no match the
					// value is empty.
					if (exprtAllDocs != null
							&& exprtAllDocs.equalsIgnoreCase("Y")) {
						fieldValue = IsIndexes;
					} else {
						if (IsIndex != null && !IsIndex.equals("")
								&& IsIndex.trim().length() > 0)
							fieldValue = IsIndex;
						else
							fieldValue = "-1";
					}

				}
				strXml.append("<Data>");
				strXml.append("<Name>").append(fieldName).append("</Name>");
				strXml.append("<Value>");
				// A null value, for example from a failed external method, produces an empty Value
				// element.
				if (fieldValue != null)
					strXml.append(fieldValue);
				strXml.append("</Value>");
				strXml.append("</Data>");

			}
			strXml.append("</ExportData>");
		} catch (Exception exp) {
			PSUtility
					.writeOut(
							"[WFWorkitem], createExportXML(), returning null, Exception !!!! "
									+ exp + " workitem >> "
									+ this.getProcessInstanceId(), this.regInfo);
			PSUtility.writeErr(exp, regInfo);
			return null;
		}
		return strXml.toString();
	}

  /**
   * Mapping happens only for state code 6. Any other state returns null. A missing state tag gives
   * parseInt(null), whose NumberFormatException reaches createWorkitemPost's catch and sets status
   * -1.
   */
  private String[] checkWorkItemState() throws XMLParseException, NumberFormatException {
    String[] strReturnArray = null;
    int wrkState = Integer.parseInt(parser.getStringValueOf("ProcessInstanceState", 0, Integer.MAX_VALUE, false, null));
    boolean chkStatus = false;
    switch (wrkState) {
    case 6:
      chkStatus = true;
      if (chkStatus) {
        try {
        	String dmsSessionId = null;
          dmsSessionId = getRegInfo().getDMSSessionId(getEngineName());
          // Maps into the current target activity in mode "f", with no new instance or workitem
          // ids. A failure is logged and the method returns null.
          strReturnArray = newInstance.map(getRegInfo().getSessionId(), dmsSessionId, getEngineName(), (getProcess().getId() + ""), 
            String.valueOf(targetActivityId), processInstanceId, this, null, null, 1, "f");
        } catch (Exception newexp) {
          PSUtility.writeErr(newexp, regInfo);
        }
      }
      break;
    }
    return strReturnArray;

  }

  /**
   * Reads ProcInstance, WorkItem, ProcDefId and WorkStep from the Root fragment and maps the
   * current instance onto them in mode "r". It then marks that workitem completed.
   */
  private String[] doReentry(String reEntry) throws XMLParseException, Exception {

    int status = 0;
    String[] result = null;
    StringBuffer strBuff = new StringBuffer(100);
    XMLParser reEntryParser = new XMLParser(false, "");
    reEntryParser.setInput(reEntry);
    String newprcInstanceId = reEntryParser.getStringValueOf("ProcInstance", 0, Integer.MAX_VALUE, false, null);
    String workItemIden = reEntryParser.getStringValueOf("WorkItem", 0, Integer.MAX_VALUE, false, null);
    String processDefId = reEntryParser.getStringValueOf("ProcDefId", 0, Integer.MAX_VALUE, false, null);
    String targetactId = reEntryParser.getStringValueOf("WorkStep", 0, Integer.MAX_VALUE, false, null);
    
    try {
    	String dmsSessionId = null;
      dmsSessionId = getRegInfo().getDMSSessionId(getEngineName());
      result = newInstance.map(getRegInfo().getSessionId(), dmsSessionId, getEngineName(), processDefId, 
       String.valueOf(targetactId), processInstanceId, this, newprcInstanceId, workItemIden, 1, "r");
    } catch (Exception ex) {
      // On mapping failure the status becomes -1 and result stays null, yet the completion request
      // below is still built.
      status = -1;
    }

    String setAttributeInputXML = result != null ? result[1] : null;
    strBuff = CreateXML.WMChangeWorkItemState(getEngineName(), getRegInfo().getSessionId(), newprcInstanceId, workItemIden, "completed", getRegInfo()
        .getInternalServiceFlag());
    // In internal-service mode the completion request is handed back as a fourth element for
    // createWorkItem to send. Otherwise it is sent here, before returning.
    if (getRegInfo().getInternalServiceFlag() && strBuff != null) {
      return new String[] { String.valueOf(status), null, setAttributeInputXML, strBuff.toString() };
    } else {
      WFCallBroker.makeCall(getRegInfo(), strBuff.toString());
      return new String[] { String.valueOf(status), null, setAttributeInputXML };
    }
  }

  /**
   * Reads the same four fields from the Node fragment and maps in mode "f". Unlike doReentry,
   * exceptions propagate to createWorkitemPost's catch.
   */
  private String[] initiateSubProcess(String routetoSubprocess) throws XMLParseException, Exception {
    String newProcInstId = null;

    XMLParser subprocessParser = new XMLParser(false, "");
    subprocessParser.setInput(routetoSubprocess);
    String newprcInstanceId = subprocessParser.getStringValueOf("ProcInstance", 0, Integer.MAX_VALUE, false, null);
    String workItemIden = subprocessParser.getStringValueOf("WorkItem", 0, Integer.MAX_VALUE, false, null);
    String processDefId = subprocessParser.getStringValueOf("ProcDefId", 0, Integer.MAX_VALUE, false, null);
    String targetactId = subprocessParser.getStringValueOf("WorkStep", 0, Integer.MAX_VALUE, false, null);
    String dmsSessionId = null;
    dmsSessionId = getRegInfo().getDMSSessionId(getEngineName());
    return newInstance.map(getRegInfo().getSessionId(), dmsSessionId, getEngineName(), processDefId,
      String.valueOf(targetactId), processInstanceId, this, newprcInstanceId, workItemIden, 1, "f");
  }

	private String getAttributeString() {
		return attributes.toString();
	}

	private String getUsedAttributeString() {
		return usedAttributes.toString();
	}

	private WFAttribute getInputParentAttribute(String parentAttributeName) {
		return inputParentAttributes.get(parentAttributeName);
	}

	/**
	 * Both parent serializers wrap their list under the ParentAttributes tag.
	 */
	private String getParentAttributeString() {
		return parentAttributes.toString("ParentAttributes");
	}

	private String getInputParentAttributeString() {
		return inputParentAttributes.toString("ParentAttributes");
	}

	/**
	 * An empty list yields "" so no Exceptions element appears. Field values are written as
	 * stored.
	 */
	private String getExceptionString() {
		if (exceptionList.size() == 0) {
			return "";
		}

		StringBuffer strBuff = new StringBuffer();

		strBuff.append("<Exceptions>");
		for (int i = 0; i < exceptionList.size(); i++) {
			WIException excep = (WIException) exceptionList.get(i);
			strBuff.append("<Exception>");
			strBuff.append("<ExceptionName>").append(excep.strExceptionName)
					.append("</ExceptionName>");
			strBuff.append("<id>").append(excep.id).append("</id>");
			strBuff.append("<Comments>").append(excep.strComments)
					.append("</Comments>");
			strBuff.append("<Attribute>").append(excep.strAttribute)
					.append("</Attribute>");
			strBuff.append("</Exception>");
		}
		strBuff.append("</Exceptions>");

		return strBuff.toString();
	}

	private String getExtTableString() {
		return getProcess().getRecordMappings().toString(this);
	}

	private String getExpiryString() {
		return isExpiryActivity() ? "<Expired>Y</Expired>" : "";
	}

	/**
	 * A name without a dot is looked up directly. A dotted path walks the process field-info maps
	 * one level per segment, upper-casing each segment, and resolves to the ids of the last
	 * segment.
	 */
	public String getValueOf(String attributeName) {
		if (attributeName.indexOf(".") < 0) {
			return attributes.getValueOf(attributeName);
		}

		// handle complex case
		StringTokenizer strTokenizer = new StringTokenizer(attributeName, ".");
		LinkedHashMap<String, WFFieldInfo> fieldInfoMap = getProcess()
				.getFieldInfoMap();

		int fVariableId = 0;
		int fVarFieldId = 0;
		do {
			// Each pass consumes one segment and descends into that field's child map. For
			// "Customer.Address.City" the passes look up CUSTOMER, then ADDRESS, then CITY, and
			// the ids of CITY are used.
			if (!strTokenizer.hasMoreTokens())
				break;
			String fieldName = strTokenizer.nextToken();
			// Any segment unknown at its level ends the lookup with null.
			if (fieldInfoMap.get(fieldName.toUpperCase()) == null) {
				return null;
			}

			fVariableId = fieldInfoMap.get(fieldName.toUpperCase())
					.getVariableId();
			fVarFieldId = fieldInfoMap.get(fieldName.toUpperCase())
					.getVarFieldId();

			fieldInfoMap = fieldInfoMap
					.get(fieldName.toUpperCase()).getChildInfoMap();
		} while (true);

		return getValueOf(fVariableId, fVarFieldId);
	}

	public String getValueOf(int variableId, int varFieldId) {
		return attributes.getValueOf(variableId, varFieldId);
	}
	
	
    /**
     * Runs the external method and returns the text between <ReturnValue> and </ReturnValue> of
     * the response; 13 is the length of the opening tag. Returns null when no method is mapped.
     * Otherwise, whatever the outcome, the fault flag and
     * description are then written back through updateAttributes under faultParamIndex and
     * faultDescIndex.
     */
    public String getExtMethodData(int ProcessDefID,int ActivityID,int ExtMethodIndex,int RuleID)
    {
      // startTime and endTime bracket the external call and attribute updates only for the log
      // lines at the end.
      StringBuffer output=new StringBuffer();
      long startTime = System.currentTimeMillis();
      WFCmdSetNExecute setNExecute=new WFCmdSetNExecute(regInfo);
      long endTime=0;
      String parseXml=null;
      XMLGenerator genr=new XMLGenerator();
      // The method is looked up by process, activity, rule and index. A null result returns before
      // any fault state changes.
      WFExtMethod wfExtMethod=wfProcess.getExtMethods().getExtMethod(ProcessDefID, ActivityID, RuleID, 1, ExtMethodIndex);
      if(wfExtMethod==null){
    	  PSUtility.writeErr("wfExtMethod is null, hence no parameter mapped.... workitem >> "+this.getProcessInstanceId());
    	  return null;
      }
      try{
        // The request carries a parameter mapping built from this item's current attribute values.
        parseXml = (regInfo.makeCall(CreateXML.WFExecuteExternalMethod(regInfo.getSessionId(), this.getProcess().getEngineName(), String.valueOf(ProcessDefID)
                , String.valueOf(ExtMethodIndex), setNExecute.getMappingStr(this, wfExtMethod),regInfo.getInternalServiceFlag()).toString(),"Omniflow"));
        // If the response lacks the ReturnValue tags, the closing index is -1 and substring(12,
        // -1) throws. The catch then sets an empty result.
        if (!parseXml.equalsIgnoreCase(""))
          parseXml = parseXml.substring(parseXml.indexOf("<ReturnValue>") + 13, parseXml.indexOf("</ReturnValue>"));
      }
      catch(Exception ex){
        PSUtility.writeErr(ex);
        parseXml = "";
      }
      XMLParser parser=new XMLParser(parseXml);

      int maincode=0;
      try{
        // If MainCode cannot be read as a number, maincode becomes -1 and the call counts as
        // failed.
        maincode=Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, true, "-1"));
      }
      catch(Exception ex){
        maincode = -1;
      }
      if (maincode!=0)
      {
        try{
          // A later successful call sets faultValue back to 0.
          faultValue=1;
          faultDescValue = parser.getStringValueOf("Description", 0, Integer.MAX_VALUE, false, "");
        }catch(XMLParseException ignored){
          PSUtility.writeErr(ignored);
        }
        PSUtility.writeErr("Some error while executing external method but moving ahead after setting fault!!!!!!"+" workitem >> "+this.getProcessInstanceId());
      }
      else
      {
        // Only a successful call copies the method's real output parameters into the attributes.
        faultValue=0;
        faultDescValue = "";
        setNExecute.updateAttributes(parser, wfExtMethod, this);
      }
      // A synthetic reply with MainCode 0 carries the fault flag and description as two
      // parameters. The same updateAttributes path can then store them in whatever attributes the
      // method maps to those indexes.
      StringBuffer newXml=new StringBuffer(500);
      XMLGenerator genr1 = new XMLGenerator();
      newXml.append("<WFExecuteExtMethod_Output>");
      newXml.append("<Exception>\n"+"<MainCode>"+"0"+"</MainCode>\n"+"</Exception>\n");
      newXml.append(genr1.writeValueOf("ExtMethodName", wfExtMethod.getExtMethodName()));
      
      newXml.append("<Parameters>");
      // faultValue and faultDescValue are the values set by the branch above on this call.
      newXml.append(genr1.writeValueOf("Parameter","<ParameterIndex>" +faultParamIndex+ "</ParameterIndex><ParameterValue>"+faultValue+"</ParameterValue>"));
      newXml.append(genr1.writeValueOf("Parameter","<ParameterIndex>" +faultDescIndex+ "</ParameterIndex><ParameterValue>"+faultDescValue+"</ParameterValue>"));
      newXml.append("</Parameters>");
      newXml.append("</WFExecuteExtMethod_Output>");
      
      parser.setInput(newXml.toString());
      setNExecute.updateAttributes(parser, wfExtMethod, this);

      endTime=System.currentTimeMillis();
      PSUtility.writeErr("External Method execution completed at : " + new Date(endTime) + " workitem >> "+this.getProcessInstanceId());
      PSUtility.writeErr("Duration in External Method execution : " + (endTime-startTime) + " workitem >> "+this.getProcessInstanceId());
      return(parseXml.toString());
      
    }
	public int getTypeOf(String attribute) {
		return attributes.getTypeOf(attribute);
	}

	// used for setting simple attributes
	public void setValueOf(String attribute, String value) {
		// An unknown name is first added as a new root attribute. The following setValueOf then
		// finds it, and the attribute is recorded as used.
		if (!attributes.check(attribute)) {
			WFAttribute newAttr = new WFAttribute(wfProcess, this.regInfo);
			newAttr.setName(attribute);
			newAttr.setValue(value);
			newAttr.setRoot();
			attributes.add(newAttr);
		}

		WFAttribute attr = attributes.setValueOf(attribute, value);
		usedAttributes.add(attr);
	}

	// used for setting simple attributes or fields of complex ones
	public void setValueOf(int variableId, int varFieldId, String value) {
		// The numeric overloads never create attributes. An unknown id pair only logs, and the
		// null result is still passed to usedAttributes.add.
		WFAttribute attr = attributes.setValueOf(variableId, varFieldId, value);

		if (attr == null) {
			PSUtility.writeOut("attr is null", this.regInfo);
		}

		usedAttributes.add(attr);
	}

	// used for set value for array type 
	public void setValueOf(int variableId, int varFieldId, ArrayList values) {

		// Same behaviour as the overload above, but stores a list of values for array attributes.
		WFAttribute attr = attributes.setValueOf(variableId, varFieldId, values);

		if (attr == null) {
			PSUtility.writeOut("attr is null", this.regInfo);
		}

		usedAttributes.add(attr);
	}

	/**
	 * Registers the name in parentAttributes on first use only. Every call writes the value into
	 * both the item's attributes and the input parent list, so the latter is sent back in the
	 * request.
	 */
	public void setParentAttribute(String attribute, String value) {
		if (!parentAttributes.check(attribute)) {
			WFAttribute newAttr = new WFAttribute(wfProcess, this.regInfo);
			newAttr.setName(attribute);
			newAttr.setValue(value);
			newAttr.setRoot();
			parentAttributes.add(newAttr);
		}

		attributes.setValueOf(attribute, value);
		inputParentAttributes.setValueOf(attribute, value);
	}

	public void setException(String name, String value) {
	}

  public WFAttribute getAttribute(String attribute) {
    return attributes.get(attribute);
  }

  public WFAttribute getAttribute(int variableId, int varFieldId) {
    return attributes.get(variableId, varFieldId);
  }

  /**
   * Both getParentAttribute overloads read the input parent list, not parentAttributes.
   */
  public WFAttribute getParentAttribute(String attribute) {
    return inputParentAttributes.get(attribute);
  }

  public WFAttribute getParentAttribute(int variableId, int varFieldId) {
    return inputParentAttributes.get(variableId, varFieldId);
  }

  public String getWorkitemName() {
    return workitemName;
  }

  public void setWorkitemName(String workitemName) {
    this.workitemName = workitemName;
  }

  public String getWorkitemId() {
    return workitemId;
  }

  public void setWorkitemId(String workitemId) {
    this.workitemId = workitemId;
  }

  public String getActivityInstanceId() {
    return activityInstanceId;
  }

  public void setActivityInstanceId(String activityInstanceId) {
    this.activityInstanceId = activityInstanceId;
  }

  public String getActivityId() {
    return activityId;
  }

  public WFActivity getActivity(int actvId) {
    return getProcess().getActivities().get(actvId);
  }

  public void setActivityId(String activityId) {
    this.activityId = activityId;
  }

  public String getProcessInstanceId() {
    return processInstanceId;
  }

  public void setProcessInstanceId(String processInstanceId) {
    this.processInstanceId = processInstanceId;
  }

  public String getPriorityLevel() {
    return priorityLevel;
  }

  public void setPriorityLevel(String priorityLevel) {
    this.priorityLevel = priorityLevel;
  }

  public String getExpiryActivity() {
    return expiryActivity;
  }

  public void setExpiryActivity(String expiryActivity) {
    this.expiryActivity = expiryActivity;
  }

  /**
   * False for null, blank or "0" after trimming. For example " 0 " gives false and "12" gives
   * true.
   */
  public boolean isExpiryActivity() {
    return (expiryActivity != null && !expiryActivity.trim().equals("") && !expiryActivity.trim().equalsIgnoreCase("0"));
  }

  public int getTargetActivityId() {
    return targetActivityId;
  }

  /**
   * Looks up the target configured on the current activity, not the targetActivityId field set
   * during rule processing.
   */
  public int getTargetActivityType() {
    return getActivity(getActivity(Integer.parseInt(getActivityId())).getTargetActivityId()).getActivityType();
  }

  /**
   * Choosing a target also stops rule processing by clearing continueRuleProcessing.
   */
  public void setTargetActivityId(int targetActivityId) {
    PSUtility.writeOut("WFWorkitem: Setting...TargetActivity: to-" + targetActivityId + " workitem >> "+this.getProcessInstanceId(), this.regInfo);
    this.targetActivityId = targetActivityId;
    this.continueRuleProcessing = false;
  }

  /**
   * IntroducedAt holds an activity name that is resolved to its id. When the attribute is missing,
   * the process's default introduction activity id is returned instead.
   */
  public int getInitiatedAt() {
    WFAttribute initiatedAt = getAttribute("IntroducedAt");
    if (initiatedAt == null) {
      PSUtility.writeOut("Check this case IntroducedAt not found in Attributes !!!"+" workitem >> "+this.getProcessInstanceId(), this.regInfo);
      return getProcess().getActivities().getDefaultIntroductionId();
    }
    return getProcess().getActivities().getActivityId(initiatedAt.getValue());
  }

  public int getStreamId() {
    return streamId;
  }

  public int getStreamIdString() {
    return streamId;
  }

  public void setStreamId(int streamId) {
    this.streamId = streamId;
  }

  /**
   * Any non-zero id counts as found, including negative ones that getInputXMLForCreateWI leaves
   * out of the request.
   */
  public boolean isStreamFound() {
    return (streamId != 0) ? true : false;
  }

  public boolean isContinueRuleProcessing() {
    return continueRuleProcessing;
  }
  public boolean isTargetActivityFound() {
    return targetActivityId > 0 ? true : false;
  }

  public void setContinueRuleProcessing(boolean f) {
    continueRuleProcessing = f;
  }

  public void setCollectFlag(String newCollectFlag) {
    this.collectFlag = newCollectFlag;
  }

  public String getCollectFlag() {
    return collectFlag;
  }

  public void setSuspensionFlag(String newSuspensionFlag) {
    this.suspensionFlag = newSuspensionFlag;
  }

  public String getSuspensionFlag() {
    return suspensionFlag;
  }

  public void setSuspensionCause(int newSuspensionCause) {
    this.suspensionCause = newSuspensionCause;
  }

  public int getSuspensionCause() {
    return suspensionCause;
  }

  /**
   * Arguments are passed to WIException in the same order: id, name, attribute, comments.
   */
  public void addException(String id, String name, String attrib, String comments) {
    exceptionList.add(new WIException(id, name, attrib, comments));
  }

  public void addToDistributeTargetActivies(int newDistributeActivityId, String newDistributeActivityName, String attributeName, String attributeValue) {
    distributeTargetActivities.add(new DistributeInfo(newDistributeActivityId , newDistributeActivityName,
                                             attributeName, attributeValue));
  }

  /**
   * Returns null and suspends the item when no targets were added. Otherwise it wraps one
   * DistributeActivity element per target, in insertion order.
   */
  public String getDistributeTargetActiviesStr() {
    StringBuffer returnStr = null;
    int cnt = 0;
    for (Iterator<DistributeInfo> itr = distributeTargetActivities.iterator(); itr.hasNext(); ) {
      if (cnt == 0) {
        returnStr = new StringBuffer(50);
        returnStr.append("<DistributeActivities>");
      }
      DistributeInfo distInfo = itr.next();
      returnStr.append("<DistributeActivity>");
      returnStr.append("<DistributeActivityId>");
      returnStr.append(distInfo.getDistributeActivityId());
      returnStr.append("</DistributeActivityId>");
      returnStr.append("<DistributeActivityName>");
      returnStr.append(distInfo.getDistributeActivityName());
      returnStr.append("</DistributeActivityName>");
      returnStr.append("<Attributes>");
      // The attribute name becomes an element tag as given. A null name gives an empty Attributes
      // element, and a null value gives an empty tag pair.
      if ( distInfo.getAttributeName() != null ) {
        returnStr.append("<"+distInfo.getAttributeName()+">");
        if ( distInfo.getAttributeValue() != null) {
          returnStr.append(distInfo.getAttributeValue());
        }
        returnStr.append("</"+distInfo.getAttributeName()+">");
      }
      returnStr.append("</Attributes>");
      returnStr.append("</DistributeActivity>");
      cnt++;
    }

    if (cnt > 0) {
      returnStr.append("</DistributeActivities>");
    }
    else {
      // no distribution targets: suspend the workitem
      this.setSuspensionFlag("Y");
      this.setSuspensionCause(-15002);
    }

    return returnStr != null ? returnStr.toString() : null;
  }

  /**
   * NeverExpireFlag carries getExpiresFlag as it is. ExpectedWIDelay is written only when a TAT
   * duration and a delay both exist, and ValidTill only when the flag is Y.
   */
  public String getExpiryData(WFActivity targetAct) {
    StringBuffer buff = new StringBuffer(50);
    buff.append("<ExpireData>");
    buff.append("<NeverExpireFlag>").append(targetAct.getExpiresFlag()).append("</NeverExpireFlag>");
    if( targetAct.getActivityTATDuration() != null && targetAct.getStrExpectedWIDelay(this) != null ) {
      buff.append("<ExpectedWIDelay>").append(targetAct.getStrExpectedWIDelay(this)).append("</ExpectedWIDelay>");
    }
    if ( targetAct.getExpiresFlag() != null && targetAct.getExpiresFlag().equalsIgnoreCase("Y") ) {
      buff.append("<ValidTill>").append(targetAct.getStrValidTill(this)).append("</ValidTill>");
    }
    buff.append("</ExpireData>");
    return buff.toString();
  }

  /**
   * Values are written as given, in a fixed order from years to seconds. A null argument is
   * appended as the text null.
   */
  public String getDurationString(String years, String months, String days, String hours, String minutes, String seconds) {
    StringBuffer strBuff = new StringBuffer(50);
    strBuff.append("<Years>").append(years).append("</Years>");
    strBuff.append("<Months>").append(months).append("</Months>");
    strBuff.append("<Days>").append(days).append("</Days>");
    strBuff.append("<Hours>").append(hours).append("</Hours>");
    strBuff.append("<Minutes>").append(minutes).append("</Minutes>");
    strBuff.append("<Seconds>").append(seconds).append("</Seconds>");
    return strBuff.toString();
  }

  /**
   * Concatenates every queued fragment without filtering, or returns "" when none are queued.
   */
  public String getEscalationData() {
    int size = escalationDataList.size();
    if (size > 0) {
      StringBuffer strBuff = new StringBuffer(100);
      strBuff.append("<EscalationData>");
      for (Iterator itr=escalationDataList.iterator(); itr.hasNext() ;) {
        strBuff.append((String)itr.next());
      }
      strBuff.append("</EscalationData>");
      return strBuff.toString();
    }
    return "";
  }

  /**
   * With a ValidTill value, only fragments whose ScheduleTime is strictly before it are kept. For
   * a cutoff at 10:00, 09:00 is kept while 10:00 and 11:00 are dropped. Any parse error anywhere
   * returns "", dropping all escalation data.
   */
  public String getEscalationData(String strValidTill) {
    int size = escalationDataList.size();
    // The pattern has no explicit locale, unlike the US-locale parsers used elsewhere in the
    // class.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    XMLParser localParser = new XMLParser();

    Date validTill = null;
    Date scheduleTime = null;

    try{
      validTill = (strValidTill != null && !strValidTill.equals("")) ? formatter.parse(strValidTill) : null;
      if (size > 0) {
        StringBuffer strBuff = new StringBuffer(100);
        strBuff.append("<EscalationData>");
        for (Iterator itr=escalationDataList.iterator(); itr.hasNext() ;) {
          String strData = (String)itr.next();
          localParser.setInput(strData);
          if(validTill != null && !validTill.equals("")) {
            PSUtility.writeOut(" Expiry is checked when ValidTill is not null or blank else escalation functionality will work as before",this.regInfo);
            scheduleTime = formatter.parse(localParser.getValueOf("ScheduleTime"));
            if ( scheduleTime.before(validTill) ) {
              strBuff.append(strData);
            }
          }
          else {
            strBuff.append(strData);
          }
        }
        strBuff.append("</EscalationData>");
        return strBuff.toString();
      }
    }
    catch(Exception ex){
      PSUtility.writeErr(ex,this.regInfo);
    }
    return "";
  }

  public void addEscalationData(String data) {
    escalationDataList.add(data);
  }

  public void setMarkCompleted(boolean newMarkCompleted) {
    this.markCompleted = newMarkCompleted;
  }

  public void setCacheTime(Date newCacheTime) {
    this.cacheTime = newCacheTime;
  }


  public Date getCacheTime() {
    return (this.cacheTime);
  }

  /**
   * Replaces each &<name>& placeholder with the attribute's value followed by tokenToAdd. For
   * example, "Hi &<Name>&!" with Name "Ann" and token "," becomes "Hi Ann,!". A null template
   * returns "".
   */
  public String searchAndReplaceTags(String str, String tokenToAdd) {
    if (str == null) {
      return "";
    }
    if (tokenToAdd == null) {
      tokenToAdd = "";
    }
    int begIndex = 0;
    int endIndex = 0;
    begIndex = str.indexOf("&<", begIndex);
    StringBuffer string = new StringBuffer(str);
    String attribute = null;
    String attributeValue = null;
    while (begIndex >= 0 && begIndex + 2 < string.length()) {
      endIndex = string.toString().indexOf(">&", begIndex + 2);
      // An opening marker without a later >& stops the scan and leaves the rest of the text
      // unchanged.
      if (endIndex <= 0) {
        break;
      }
      attribute = string.substring(begIndex + 2, endIndex);

      // TargetActivityName is resolved from the chosen target activity rather than from
      // attributes. This needs a target whose lookup succeeds.
      if(attribute.equalsIgnoreCase("TargetActivityName") ) {
    	   attributeValue = getProcess().getActivities().get(getTargetActivityId()).getActivityName();      
    	  }
      else {
    	  attributeValue = getValueOf(attribute);
      } 
      
      if (attributeValue != null) {
        string.replace(begIndex, endIndex + 2, attributeValue + tokenToAdd);
        endIndex = begIndex + attributeValue.length();
      } else {
        // An unresolved placeholder stays in the text. The next search starts at its closing
        // marker, so scanning moves on to later placeholders.
        attributeValue = " ";
      }
      begIndex = string.toString().indexOf("&<", endIndex);
    }
    return string.toString();
  }

  /**
   * Unlike the two-argument form, a null value removes the placeholder. Values of attributes whose
   * getTypeOf returns 8 go through dateDBtoLocal with DateForm and "/".
   */
  public String searchAndReplaceTags(String str, String tokenToAdd, String DateForm) {
    if (str == null) {
      return "";
    }
    if (tokenToAdd == null) {
      tokenToAdd = "";
    }
    int begIndex = 0;
    int endIndex = 0;
    begIndex = str.indexOf("&<", begIndex);
    StringBuffer string = new StringBuffer(str);
    String attribute = null;
    String attributeValue = null;
    while (begIndex >= 0 && begIndex + 2 < string.length()) {
      endIndex = string.toString().indexOf(">&", begIndex + 2);
      if (endIndex <= 0) {
        break;
      }
      attribute = string.substring(begIndex + 2, endIndex);
      attributeValue = getValueOf(attribute);

      if (attributeValue == null) {
        PSUtility.writeOut("WFWorkitem.searchAndReplace:  attribute's value is null " + attribute,this.regInfo);
        attributeValue = "";
      }
      
      if(getTypeOf(attribute)==8){
        	String dateValue = dateDBtoLocal(attributeValue, DateForm, "/");
            string.replace(begIndex, endIndex + 2, dateValue + tokenToAdd);
            // Advancing past both the value and the token means the search never rescans inserted
            // text.
            endIndex = begIndex + dateValue.length() +tokenToAdd.length();
      }
      else {
          string.replace(begIndex, endIndex + 2, attributeValue + tokenToAdd);
          endIndex = begIndex + attributeValue.length() +tokenToAdd.length();
      
      }
      

      begIndex = string.toString().indexOf("&<", endIndex);
    }
    
    return string.toString();
  }
  
  /**
   * Same as the three-argument form, but newlines in each value become <br> before substitution
   * and before any date conversion.
   */
  public String searchAndReplaceTags(String str, String tokenToAdd, String DateForm, String param) {
    if (str == null) {
      return "";
    }
    if (tokenToAdd == null) {
      tokenToAdd = "";
    }
    int begIndex = 0;
    int endIndex = 0;
    begIndex = str.indexOf("&<", begIndex);
    StringBuffer string = new StringBuffer(str);
    String attribute = null;
    String attributeValue = null;
    while (begIndex >= 0 && begIndex + 2 < string.length()) {
      endIndex = string.toString().indexOf(">&", begIndex + 2);
      if (endIndex <= 0) {
        break;
      }
      attribute = string.substring(begIndex + 2, endIndex);
      attributeValue = getValueOf(attribute);

      if (attributeValue == null) {
        PSUtility.writeOut("WFWorkitem.searchAndReplace:  attribute's value is null " + attribute);
        attributeValue = "";
      }
      // newlines are rendered as HTML line breaks
      attributeValue = attributeValue.replaceAll("\n","<br>");
      
      if(getTypeOf(attribute)==8){
      	String dateValue = dateDBtoLocal(attributeValue, DateForm, "/");
          string.replace(begIndex, endIndex + 2, dateValue + tokenToAdd);
          endIndex = begIndex + dateValue.length() +tokenToAdd.length();
      }
      else {
          string.replace(begIndex, endIndex + 2, attributeValue + tokenToAdd);
          endIndex = begIndex + attributeValue.length() +tokenToAdd.length();
      
      }
      

      begIndex = string.toString().indexOf("&<", endIndex);
    }
    PSUtility.writeOut("string.toString()>>"+string.toString());
    
    return string.toString();
  }

  /**
   * Takes a year-month-day value with an optional time and a three-part slash-separated format
   * such as DD/MMM/YYYY, and reorders the parts. A null or empty input returns "". For that
   * format, month "03" becomes "Mar", day "05" stays "05", and a time of 14:30:00 becomes 14:30.
   */
  public static String dateDBtoLocal(String strDbDate, String strDateFor, String strDateSep) {
    if (strDbDate != null && !strDbDate.equals("")) {
      int nBegIndex = strDbDate.indexOf("-");
      String strYear = strDbDate.substring(0, strDbDate.indexOf("-"));
      String strMonth = strDbDate.substring(nBegIndex + 1, strDbDate.lastIndexOf("-"));
      String strDay;
      String strTime = "";

      if (strDbDate.indexOf(" ") != -1) {
        strDay = strDbDate.substring(strDbDate.lastIndexOf("-") + 1, strDbDate.indexOf(" "));

        String strTimeText = strDbDate.substring(strDbDate.indexOf(" ") + 1, strDbDate.length());

        // supports times given as HH:MM
        int index = strTimeText.indexOf(":");
        int lastIndex = strTimeText.lastIndexOf(":");
        if (index == lastIndex) {
          strTime = strTimeText;
        } else {
          strTime = strDbDate.substring(strDbDate.indexOf(" ") + 1, strDbDate.lastIndexOf(":"));
        }

          if (strTime.equals("00:00")) {
            strTime = "";
          }
      } else {
        strDay = strDbDate.substring(strDbDate.lastIndexOf("-") + 1, strDbDate.length());
      }

      String strPart1 = "";
      String strPart2 = "";
      String strPart3 = "";
      String strResult = "";

      // strDateFor must contain at least one slash. The middle part is whatever lies between the
      // first and last slash.
      String strFormat1 = strDateFor.substring(0, strDateFor.indexOf("/"));
      String strFormat2 = strDateFor.substring(strDateFor.indexOf("/") + 1, strDateFor.lastIndexOf("/"));
      String strFormat3 = strDateFor.substring(strDateFor.lastIndexOf("/") + 1, strDateFor.length());

      strFormat1 = strFormat1.toUpperCase();
      strFormat2 = strFormat2.toUpperCase();
      strFormat3 = strFormat3.toUpperCase();

      if (strFormat1.equalsIgnoreCase("D") || strFormat1.equalsIgnoreCase("DD")) {
        int tempDay = Integer.parseInt(strDay);
        // The single-letter code drops a leading zero by taking the second character, so "05"
        // becomes "5". This assumes a two-digit day.
        if (strFormat1.equalsIgnoreCase("D") && tempDay < 10) {
          strPart1 = strDay.substring(1, 2);
        } else {
          strPart1 = strDay;
        }
      } else if (strFormat1.equalsIgnoreCase("M") || strFormat1.equalsIgnoreCase("MM")) {
        int tempMon = Integer.parseInt(strMonth);
        if (strFormat1.equalsIgnoreCase("M") && tempMon < 10) {
          strPart1 = strMonth.substring(1, 2);
        } else {
          strPart1 = strMonth;
        }
      } else if (strFormat1.equalsIgnoreCase("YY") || strFormat1.equalsIgnoreCase("YYYY")) {
        if (strFormat1.equalsIgnoreCase("YY")) {
          // YY keeps the characters after the first two of the year.
          strPart1 = strYear.substring(2, strYear.length());
        } else {
          strPart1 = strYear;
        }
      }

      if (strFormat2.equalsIgnoreCase("D") || strFormat2.equalsIgnoreCase("DD")) {
        int tempDay = Integer.parseInt(strDay);
        if (strFormat2.equalsIgnoreCase("D") && tempDay < 10) {
          strPart2 = strDay.substring(1, 2);
        } else {
          strPart2 = strDay;
        }
      } else if (strFormat2.equalsIgnoreCase("MM") || strFormat2.equalsIgnoreCase("MMM")) {
        if (strFormat2.equalsIgnoreCase("MMM")) {
          int tempMonth = Integer.parseInt(strMonth);
          switch (tempMonth) {
          case 1:
            strPart2 = "Jan";
            break;
          case 2:
            strPart2 = "Feb";
            break;
          case 3:
            strPart2 = "Mar";
            break;
          case 4:
            strPart2 = "Apr";
            break;
          case 5:
            strPart2 = "May";
            break;
          case 6:
            strPart2 = "Jun";
            break;
          case 7:
            strPart2 = "Jul";
            break;
          case 8:
            strPart2 = "Aug";
            break;
          case 9:
            strPart2 = "Sep";
            break;
          case 10:
            strPart2 = "Oct";
            break;
          case 11:
            strPart2 = "Nov";
            break;
          case 12:
            strPart2 = "Dec";
            break;
          }
        } else {
          strPart2 = strMonth;
        }
      }

      // The last part accepts only day or year codes. A month code here leaves it empty.
      if (strFormat3.equalsIgnoreCase("D") || strFormat3.equalsIgnoreCase("DD")) {
        int tempDay = Integer.parseInt(strDay);
        if (strFormat3.equalsIgnoreCase("D") && tempDay < 10) {
          strPart3 = strDay.substring(1, 2);
        } else {
          strPart3 = strDay;
        }
      } else if (strFormat3.equalsIgnoreCase("YY") || strFormat3.equalsIgnoreCase("YYYY")) {
        if (strFormat3.equalsIgnoreCase("YY")) {
          strPart3 = strYear.substring(2, strYear.length());
        } else {
          strPart3 = strYear;
        }
      }
      // When no time remains, the result ends with a single trailing space.
      strResult = strPart1 + strDateSep + strPart2 + strDateSep + strPart3 + " " + strTime;
      return strResult;
    } else {
      return "";
    }
  }

  public WFProcess getProcess() {
    return wfProcess;
  }

  public void setProcess(WFProcess wfProcess) {
    this.wfProcess = wfProcess;
  }

  public String getEngineName() {
    return wfProcess.getEngineName();
  }

  public LinkedHashMap<String,WFAttribute> getVarIdAttributeMap() {
    return attributes.getVarIdAttributeMap();
  }

  /**
   * Builds a fresh DOM document whose root element is Attribute and returns that root. A simple
   * attribute gets its value as text, and a complex one gets one child element per entry via
   * getXML. An unknown id pair fails at the log call below with a null attribute.
   */
  public Node getAttributeNode(int variableId , int varFieldId) throws Exception {
    PSUtility.writeOut("WFWorkitem , getAttributeXml().. variableId, varFieldId >>"+ variableId + "#" + varFieldId,this.regInfo);
    WFAttribute attrib = getAttribute(variableId,varFieldId);

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = factory.newDocumentBuilder();

    Document docToBuild = docBuilder.getDOMImplementation().createDocument(null, "Attribute", null);

    Node rootElement = docToBuild.getDocumentElement();
    PSUtility.writeOut("getAttributeNode >>"+attrib.getValue(),this.regInfo );
    if( !attrib.isComplex() ) {
      if( attrib.getValue() != null ) {
        Text textNode = docToBuild.createTextNode( attrib.getValue());
        PSUtility.writeOut("getAttributeNode appending child text element >>"+ attrib.getValue(), this.regInfo);
        rootElement.appendChild(textNode);
      }
    }
    else {
      if( attrib.getChildMap() != null ) {
        Iterator citer = attrib.getChildMap().values().iterator();
        while(citer.hasNext()) {
          WFAttribute childAttrib = ( WFAttribute )citer.next();
          Node node = getXML( docToBuild, childAttrib);
          rootElement.appendChild( node ) ;
      
        }
      }
    }
    return rootElement;
  }

  /**
   * Recursively builds an element named after the attribute. It holds child elements when a child
   * map exists, otherwise the value as text. Array siblings are appended inside the same element
   * as further children.
   */
  public Node getXML(Document docToBuild, WFAttribute attrib) {
    PSUtility.writeOut("WFWorkitem , getXML().. ",this.regInfo);
    Node retNode;
    retNode = docToBuild.createElement(attrib.getName());
    PSUtility.writeOut( "WFWorkitem , getXML()..  attrib.getVariableId#attrib.getVarFieldId, value " + attrib.getVariableId() + "#" + attrib.getVarFieldId()+","+","+attrib.getValue(),this.regInfo);
    if( attrib.getChildMap() != null ) {
      PSUtility.writeOut("WFWorkitem , getXML().. child map is not null, its complex",this.regInfo);
      Iterator citer = attrib.getChildMap().values().iterator();
      while(citer.hasNext()) {
        WFAttribute childAttrib = ( WFAttribute )citer.next();
        retNode.appendChild(getXML(docToBuild,childAttrib));
      }
    }
    else {
      PSUtility.writeOut( "WFWorkitem , getXML().. child map is null may be simple",this.regInfo);
      if( attrib.getValue() != null ) {
        Text textNode = docToBuild.createTextNode( attrib.getValue());
        retNode.appendChild(textNode);
      }
    }
    //for arrays
    if( attrib.getSiblings() != null ) {
      Iterator iter = attrib.getSiblings().iterator();
      while( iter.hasNext() ) {
        WFAttribute sibAttrib = (WFAttribute )iter.next();
        retNode.appendChild(getXML(docToBuild,sibAttrib));
      }
    }
    return retNode;
  }
  
  /**
   * Appends one element with the changed value, or else the current value, under the existing
   * document's root, and returns the same document. Complex attributes and the case where both
   * values are null leave the document unchanged.
   */
  public Document getModifiedAttributeDoc(int variableId , int varFieldId, String changedValue, Document docToBuild) throws Exception {
	PSUtility.writeOut("WFWorkitem , getAttributeXml().. variableId, varFieldId >>"+ variableId + "#" + varFieldId);
    WFAttribute attrib = getAttribute(variableId,varFieldId);
    PSUtility.writeOut("[WFWorkitem] getModifiedAttributeDoc : changedValue >> "+changedValue);
    
    Node rootElement = docToBuild.getDocumentElement();
    Node elementNode = docToBuild.createElement(attrib.getName());
    PSUtility.writeOut("[WFWorkitem] getModifiedAttributeDoc : getAttributeNode >>"+attrib.getValue());
    if( !attrib.isComplex() ) {
      if( changedValue != null || attrib.getValue() != null ) {
    	// A non-null changedValue always wins, even an empty one.
    	String textNodeValue = (changedValue!=null)?changedValue: attrib.getValue();
        Text textNode = docToBuild.createTextNode( textNodeValue);
        elementNode.appendChild(textNode);
        PSUtility.writeOut("[WFWorkitem] getModifiedAttributeDoc : setting textNode value >> "+changedValue);
        rootElement.appendChild(elementNode);
      }
    }
    return docToBuild;
  }

  /**
   * Returns the shared parser, whose content reflects the last XML loaded into it.
   */
  public XMLParser getWIParser() {
    return wiParser;
  }

  public PSRegInfo getRegInfo() {
    return regInfo;
  }

  /**
   * Only swaps the reference. The attribute lists and newInstance keep the regInfo they were built
   * with.
   */
  public void setRegInfo(PSRegInfo regInfo) {
    this.regInfo = regInfo;
  }
}
