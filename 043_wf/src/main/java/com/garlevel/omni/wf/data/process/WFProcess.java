/*
 * Builds an in-memory model of a workflow process definition from XML and uses it to move
 * workitems between activities. set(XMLParser) first reads the scalar header fields, then hands
 * the same parser to the folder, mapping, exception, trigger, activity, dynamic constant and
 * external method collections. After that it builds a field-info tree from the variable,
 * user-defined-type and type mappings, and registers the calendars in a shared calendar
 * collection. Only when the internal service flag is set before parsing does it also assemble
 * per-activity web service and SAP XML fragments. route() and the calendar lookups read the state
 * that set() leaves behind, so set must run first.
 */
package com.garlevel.omni.wf.data.process;

import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.util.cal.WFCalendar;
import com.garlevel.omni.wf.data.activity.WFActivity;
import com.garlevel.omni.wf.data.activity.WFActivityList;
import com.garlevel.omni.wf.data.dynamicconstant.WFDynamicConstantList;
import com.garlevel.omni.wf.data.exception.WFExceptionList;
import com.garlevel.omni.wf.data.extmethod.WFExtMethodList;
import com.garlevel.omni.wf.data.trigger.WFTriggerList;
import com.garlevel.omni.wf.data.variable.WFFieldInfo;
import com.garlevel.omni.wf.data.variable.WFRecordMappings;
import com.garlevel.omni.wf.data.variable.WFSubProcessInfo;
import com.garlevel.omni.wf.data.variable.WFTypeInfo;
import com.garlevel.omni.wf.data.variable.WFTypeInfoMappings;
import com.garlevel.omni.wf.data.variable.WFUDTVarMappingInfo;
import com.garlevel.omni.wf.data.variable.WFUDTVarMappings;
import com.garlevel.omni.wf.data.variable.WFVariableMapping;
import com.garlevel.omni.wf.data.variable.WFVariableMappings;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Holds one parsed process definition; apart from the maps created inline, the collections stay
 * null until one of the set methods has run.
 */
@SuppressWarnings(value = { "unchecked", "rawtypes" })
public class WFProcess {

	private int Id;
	private String version;
	private String name;
	private String state;
	private String regPrefix;
	private String regSuffix;
	private int regStartingNo;

	// Null until setTurnaroundTime is first called; later calls update this same object in place.
	private WFDuration turnaroundTime = null;
	// Stays null when CacheTime is empty or not in the yyyy-MM-dd HH:mm:ss form.
	private java.util.Date cacheTime = null;

	private WFProcessFolders processFolders = null;
	private WFRecordMappings recordMappings = null;
	private WFVariableMappings variableMappings = null;
	private WFUDTVarMappings UDTVarMappings = null;
	private WFTypeInfoMappings TypeInfoMappings = null;
	// Keyed by upper-cased user-defined variable name; replaced with a new map on every
	// uploadFieldInfoMap call.
	private LinkedHashMap<String, WFFieldInfo> fieldInfoMap = null;
	
	private WFExceptionList exceptions = null;
	private WFTriggerList triggers = null;
	private WFActivityList activities = null;
	private WFDynamicConstantList dynamicConstants = null;
	private WFExtMethodList extMethods = null;
	private int regSeqLength;
	// Filled only by populateProcessCalAssocMap; when two calendars are associated with the same
	// activity id, the calendar parsed later replaces the earlier one.
	private HashMap ProcessCalAssocMap = new HashMap();
	// Upper-cased calendar name to calendar id, so getCalPid can match a workitem's CalendarName
	// regardless of case; a later calendar with the same name overwrites the earlier one.
	private HashMap<String, String> calendarNameIdMap = new HashMap<>();
	
	private char tatCalFlag;
	private String engineName = null;
	// Read at the end of set(), so it must already be true when parsing runs for the web service
	// and SAP maps to be built; the three-argument string constructor assigns it before calling
	// set.
	private boolean internalServiceFlag = false;
	// Not filled by set; it changes only through setSubProcessDetails or through callers mutating
	// the map that getSubProcessDetails returns.
	private HashMap<String, WFSubProcessInfo> subProcessDetails = new HashMap<String, WFSubProcessInfo>();
	
	/**
	 * Activity info used for web service execution
	 */
	private HashMap<String, String> WSActivityInfoMap = new HashMap<String, String>();
	// Same layout as the web service map: key "-1" holds the shared mapping XML, every other key
	// is an activity id.
	private HashMap<String, String> SAPActivityInfoMap = new HashMap<String, String>();

	// Passed to every log call and to the trigger, activity, constant and external method
	// constructors, so each constructor assigns it before parsing starts.
	private PSRegInfo regInfo = null;

	public HashMap<String, WFSubProcessInfo> getSubProcessDetails() {
		return subProcessDetails;
	}

	public void setSubProcessDetails(HashMap<String, WFSubProcessInfo> subProcessDetails) {
		this.subProcessDetails = subProcessDetails;
	}

	public WFProcess(String xml,PSRegInfo regInfo) throws XMLParseException,
			NumberFormatException {
		this.regInfo = regInfo;
		set(xml);
	}
	
	// The flag is assigned before set(xml) because set checks it to decide whether the activity
	// info maps are built.
	public WFProcess(String xml,boolean internalServiceFlag,PSRegInfo regInfo)
			throws XMLParseException, NumberFormatException {
		this.internalServiceFlag = internalServiceFlag;
		this.regInfo = regInfo;
		set(xml);
	}

	public WFProcess(XMLParser parser,PSRegInfo regInfo)
			throws XMLParseException, NumberFormatException {
		this.regInfo = regInfo;
		set(parser);
	}

	// Stores only regInfo; every parsed collection stays null, so set must be called before route
	// or before the collection getters return anything useful.
	public WFProcess(Connection con, int ProcessDefId,PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	// Wraps the raw text in a new parser and delegates; XMLParseException and
	// NumberFormatException reach the caller.
	public void set(String xml) throws NumberFormatException, XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}
	
	// Null until set has run; returns the live map rather than a copy.
	public LinkedHashMap<String, WFFieldInfo> getFieldInfoMap() {
		return fieldInfoMap;
	}

	// The order of steps matters: Id is assigned first because later log lines, the dynamic
	// constant list and the external method list read getId(). The variable, UDT and type mappings
	// must all exist before uploadFieldInfoMap. A non-numeric ProcessDefId, RegStartingNo or
	// RegSeqLength throws NumberFormatException out of set, leaving the object partly filled.
	public void set(XMLParser parser) throws XMLParseException,
			NumberFormatException {

		String tatCalFlagValue = null;
		PSUtility.writeOut("WFProcess.set: started at "+System.currentTimeMillis(),regInfo);
		setId(Integer.parseInt(parser.getStringValueOf("ProcessDefId", 0,
				Integer.MAX_VALUE, true, "0"))); // mandatory
		setVersion(parser.getStringValueOf("VersionNo", 0, Integer.MAX_VALUE,
				true, "1.0")); // mandatory
		setName(parser.getStringValueOf("ProcessName", 0, Integer.MAX_VALUE,
				true, null)); // mandatory
		setState(parser.getStringValueOf("ProcessState", 0, Integer.MAX_VALUE,
				true, null)); // mandatory
		setRegPrefix(parser.getStringValueOf("RegPrefix", 0, Integer.MAX_VALUE,
				true, null)); // mandatory
		setRegSuffix(parser.getStringValueOf("RegSuffix", 0, Integer.MAX_VALUE,
				true, null)); // mandatory
		setRegStartingNo(Integer.parseInt(parser.getStringValueOf(
				"RegStartingNo", 0, Integer.MAX_VALUE, true, null))); // mandatory
		// Any failure while parsing CacheTime is logged with the process id and name and leaves
		// cacheTime null; Locale.US keeps the numeric pattern independent of the default locale.
		java.util.Date parsedCacheTime = null;
		try {
			parsedCacheTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(parser.getStringValueOf("CacheTime", 0, Integer.MAX_VALUE, true, ""));
		} catch (Exception ignored) {
			PSUtility.writeErr("[WFProcess] set(XMLParser) Ignoring exception >> " + ignored + " while parsing cacheTime !!!" + " processId >> " + getId() + " and processName >>" + getName(),regInfo);
		}
		setCacheTime(parsedCacheTime);

		// setTurnaroundTime indexes 18 array slots, so a short array or any parsing error is
		// swallowed here and turnaroundTime keeps its previous value, which is null on a first
		// parse.
		try {
			String[] Ver_VarID_VarFieldIDArray = PSUtility
					.parseDurationFields(parser.toString(),
							"ProcessTurnAroundTime");
			setTurnaroundTime(Ver_VarID_VarFieldIDArray);
		} catch (Exception exp) {
		}

		setRegSeqLength(Integer.parseInt(parser.getStringValueOf("RegSeqLength",
				0, Integer.MAX_VALUE, true, null)));
		// Optional field; only its first character is kept, so a value of "Y" or "Yes" both give
		// 'Y'.
		tatCalFlagValue = parser.getStringValueOf("ProcessTatCalFlag", 0,
				Integer.MAX_VALUE, false, null);
		if (tatCalFlagValue != null && tatCalFlagValue.length() > 0)
			setTatCalFlag(tatCalFlagValue.charAt(0));

		PSUtility.writeOut("WFProcess.set: going to set process folders at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		// Each of the following collections is constructed from the same parser, in this order,
		// and each step's finish time is logged with the process id.
		processFolders = new WFProcessFolders(parser);
		PSUtility.writeOut("WFProcess.set: finished setting process folders at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		recordMappings = new WFRecordMappings(parser);
		PSUtility.writeOut("WFProcess.set: finished setting record mappings at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		variableMappings = new WFVariableMappings(parser);
		PSUtility.writeOut("WFProcess.set: finished setting variable mapping at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		exceptions = new WFExceptionList(parser);
		PSUtility.writeOut("WFProcess.set: finished setting exception list at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		triggers = new WFTriggerList(parser,regInfo);
		PSUtility.writeOut("WFProcess.set: finished setting triggerlist at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		activities = new WFActivityList(parser,regInfo);
		PSUtility.writeOut("WFProcess.set: finished setting activity list at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		// Receives this half-built process: the header fields and the collections above are set,
		// while the external methods, UDT mappings, type mappings and fieldInfoMap are still null
		// at this point.
		dynamicConstants = new WFDynamicConstantList(parser, this,regInfo); 
		PSUtility.writeOut("WFProcess.set: finished setting dynamic constant list at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		extMethods = new WFExtMethodList(parser, getId(),regInfo);
		PSUtility.writeOut("WFProcess.set: finished setting external method list at "+System.currentTimeMillis()+" Id >> "+getId(),regInfo);
		
		// Must be built before uploadFieldInfoMap, which reads it through getVarFieldIdOfVariable
		// and getChildInfo.
		UDTVarMappings = new WFUDTVarMappings(parser);
		
			Set entrySet = UDTVarMappings.getUDTVarMap().entrySet();
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()){
				Map.Entry mapEntry = (Map.Entry)iter.next();  
				 int variableId = ((WFUDTVarMappingInfo) mapEntry.getValue()).getVariableId();
				 int varFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue()).getVarFieldId();
				 int pVarFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue())
							.getParentVarFieldId();
					String key = (String)mapEntry.getKey();
				 
			}
		
		
		
		// Read by getChildInfo to resolve each child field's name, array flag and type.
		TypeInfoMappings = new WFTypeInfoMappings(parser);
		
		// Runs only after variableMappings, UDTVarMappings and TypeInfoMappings are all assigned,
		// because it reads all three.
		uploadFieldInfoMap() ;
		printFieldInfoMap();
		
		// Calendars are parsed on a separate XMLParser built from parser.toString(), so the
		// current input of parser is not changed by this step.
		populateProcessCalAssocMap(parser.toString());
		
		// web service and SAP activity data is only needed by the internal service
		if(isInternalServiceFlag())
		{
			uploadWSActivityInfoMap(parser);
			
		}
		if(isInternalServiceFlag())
		{
			uploadSAPActivityInfoMap(parser);
			
		}
	}
	
	// Moves a workitem out of its current activity and, when a target is set, into the target. The
	// current activity is taken from the workitem's ActivityId text parsed as an int; its exit()
	// runs first and may decide whether rule processing continues. For an expiry, the target is
	// resolved before the expiry triggers run, and the entry step happens last. A non-numeric
	// ActivityId throws NumberFormatException out of route.
	public void route(WFWorkitem workitem) {
		PSUtility.writeOut("ISExpiryActivity ?? "+workitem.isExpiryActivity()+" Id >> "+this.getId()+" workitem >> "+workitem.getProcessInstanceId(), regInfo);
		if(workitem.isExpiryActivity()) {
			PSUtility.writeOut("Executing Expiry Triggers......... Id >> "+this.getId()+" workitem >> "+workitem.getProcessInstanceId(), regInfo);
		}
		activities.get(Integer.parseInt(workitem.getActivityId())).exit(workitem);
		if (workitem.isContinueRuleProcessing()) {
			if (workitem.isExpiryActivity()) {// update target activity id using
												// variable
				PSUtility.writeOut("SETTING EXPIRY FOR:  Id >> "+this.getId()+" workitem >> "+workitem.getProcessInstanceId(), regInfo);
				try {
					// The expiry activity is first looked up directly; if that returns null it is
					// looked up again by the value the workitem holds under that same key.
					WFActivity act_exp = activities.get(workitem.getExpiryActivity());
					if (act_exp == null)
						act_exp = activities.get(workitem.getValueOf(workitem.getExpiryActivity()));
					workitem.setTargetActivityId(act_exp.getActivityId());
				} catch (Exception ex) {
					PSUtility.writeErr(ex,regInfo);
					workitem.setTargetActivityId((Integer.parseInt(workitem.getActivityId())));// set target activity to self activity

				}
				// Set true again so that later processing sees rule processing as continuing after
				// the expiry target was chosen.
				workitem.setContinueRuleProcessing(true);
			}
		}

		// Runs whether or not rule processing continued; the AssignmentType attribute and its
		// value are dereferenced unchecked, so every workitem routed here must carry them. The
		// comparison is on the trimmed value, ignoring case.
		if ((workitem.getAttribute("AssignmentType").getValue().trim()).equalsIgnoreCase("X")) {
			activities.get(Integer.parseInt(workitem.getActivityId().trim())).executeExpiryTrigger(workitem);
		}
		
		// A target id of 0 or below means no activity is entered and the workitem stays where
		// exit() left it.
		if (workitem.getTargetActivityId() > 0)
			activities.get(workitem.getTargetActivityId()).enter(workitem);

	}

	// Rebuilds fieldInfoMap from the variables table, one entry per variable keyed by its
	// upper-cased user-defined name, so names differing only in case keep the one iterated last. A
	// complex variable takes its varFieldId from its first top-level UDT field (parent 0), its
	// child tree from getChildInfo, and its type ids from the UDT entry "variableId#varFieldId".
	// If that UDT entry is missing, the variable is logged and left out of the map. Simple arrays
	// take the same first top-level field id; other simple variables use 0.
	public void uploadFieldInfoMap() {

		fieldInfoMap = new LinkedHashMap<String, WFFieldInfo>();
		Set entrySet = variableMappings.getVariablesTable().entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iter.next();

			String uname = ((WFVariableMapping) mapEntry.getValue())
					.getUserDefinedName();
			String sname = ((WFVariableMapping) mapEntry.getValue())
					.getSystemDefinedName();
			int variableId = ((WFVariableMapping) mapEntry.getValue())
					.getVariableId();
			int variableType = ((WFVariableMapping) mapEntry.getValue())
					.getVariableType();
			boolean isArray = ((WFVariableMapping) mapEntry.getValue())
					.isArray();
			if (((WFVariableMapping) mapEntry.getValue()).isComplexType()) {	
			    // Index 0 is the first matching field in the UDT map's iteration order; for
			    // variable 5 with top-level fields 1 and 2 this gives 1 and the UDT key "5#1".
			    Vector<String> varFieldArray = getVarFieldIdOfVariable(
						variableId, 0);
				int varFieldId = 0;
				if(varFieldArray != null){
					varFieldId =   Integer.parseInt(varFieldArray .get(0)); 
				}else{
					PSUtility
					.writeOut("[WFProcess] uploadFieldInfoMap() varFieldArray is null this shouldn't be the case",regInfo);
				}
				LinkedHashMap<String, WFFieldInfo> childMap = getChildInfo(
						variableId, varFieldId);
				WFUDTVarMappingInfo udtInfo = UDTVarMappings
						.get(variableId + "#" + varFieldId);
				if (udtInfo != null) {
					int typeId = udtInfo.getTypeId();
					int typeFieldId = udtInfo.getTypeFieldId();

					fieldInfoMap.put(uname.toUpperCase(), new WFFieldInfo(
							variableId, varFieldId, uname, sname, isArray,
							variableType, null, childMap, typeId, typeFieldId,
							variableType));
				} else {
					PSUtility
							.writeOut("[WFProcess] uploadFieldInfoMap() udtInfo is null , this shouldn't be the case",regInfo);

				}

			} else {

				// Simple variables get no child map and type ids 0; only arrays look up a field
				// id.
				int varFieldId = 0;

				if (((WFVariableMapping) mapEntry.getValue()).isArray()) {
				    Vector<String> varFieldArray = getVarFieldIdOfVariable(
							variableId, 0);
					if(varFieldArray != null){
						varFieldId =   Integer.parseInt(varFieldArray .get(0)); 
					}else{
						PSUtility
						.writeOut("[WFProcess] uploadFieldInfoMap() varFieldArray is null , this shouldn't be the case",regInfo);
					}

				}
				fieldInfoMap.put(uname.toUpperCase(), new WFFieldInfo(
						variableId, varFieldId, uname, sname, isArray,
						variableType, null, null, 0, 0, variableType
						));
			}

		}

	}

	// Renders every entry of fieldInfoMap through getXmlForFieldValue into a local buffer; when
	// the map is null it only logs that fact.
	public void printFieldInfoMap() {
		StringBuffer fieldInfoXml = new StringBuffer();
		if (fieldInfoMap == null) {
			PSUtility
					.writeOut("fieldInfoMap is null",regInfo);

		} else {

			Iterator iter = fieldInfoMap.values().iterator();
			WFFieldInfo fieldInfo = null;

			while (iter.hasNext()) {

				fieldInfo = (WFFieldInfo) iter.next();

				fieldInfoXml.append(getXmlForFieldValue(fieldInfo));

			}
		
		}
	}
	
	// Renders a field as an element named by its user-defined name. Only WFType 11 recurses into
	// the child map, in map order; every other type, and a type-11 field with no children, gives
	// an empty element. For a type-11 field Addr with children City and Zip the result is
	// <Addr><City></City><Zip></Zip></Addr>.
	public static String getXmlForFieldValue(WFFieldInfo fieldInfo)
	{
		StringBuffer strBuff = new StringBuffer();
		
		strBuff.append("<" + fieldInfo.getUserDefinedName() + ">");
		
		if (fieldInfo.getWFType() == 11) {
			if (fieldInfo != null
					&& fieldInfo.getChildInfoMap() != null) {
				Iterator iter = fieldInfo.getChildInfoMap().values()	.iterator();
				while (iter.hasNext()) {

					WFFieldInfo fValue = (WFFieldInfo) iter.next();
					strBuff.append(getXmlForFieldValue(fValue));
				}

			}
		}
		strBuff.append("</" + fieldInfo.getUserDefinedName() + ">");
		return strBuff.toString();
	}
	
 	// Scans the whole UDT map and collects, in map order and as strings, the varFieldId of every
 	// entry whose variable id and parent field id both match. It returns null rather than an empty
 	// vector when nothing matches, so callers must check. Example: entries (5,1,0), (5,2,0),
 	// (5,3,1) give ["1","2"] for (5,0) and ["3"] for (5,1).
 	public Vector<String> getVarFieldIdOfVariable(int inVariableId, int parentVarFieldId) {
 	    Vector<String> varFieldIdArray = null;
 		
		LinkedHashMap<String, WFUDTVarMappingInfo> udtMappingMap = UDTVarMappings.getUDTVarMap();
		
		Set entrySet = udtMappingMap.entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iter.next();

			int variableId = ((WFUDTVarMappingInfo) mapEntry.getValue())	.getVariableId();
			int varFieldId = ((WFUDTVarMappingInfo) mapEntry.getValue())	.getVarFieldId();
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
			PSUtility	.writeOut("returnnin1g null nothing is found",regInfo);
 
		}
		return varFieldIdArray;
	}

	// Recursively builds the child map of one UDT field. For each child field id it reads the UDT
	// entry "variableId#fieldId", then the type entry "typeId#typeFieldId", keys the result by the
	// upper-cased type field name and recurses with the child as the new parent. Leaves get a null
	// child map because the recursion returns null when no children exist. Both lookups must
	// succeed for every child, and the parent links must form a tree for the recursion to end.
	// Example: variable 5, parent 1, children 2 and 3 read keys "5#2" and "5#3".
	public LinkedHashMap <String,WFFieldInfo> getChildInfo(int variableId, int parentVarFieldId) {
		LinkedHashMap<String, WFFieldInfo> map = null;
		Vector<String> ids = getVarFieldIdOfVariable(variableId, parentVarFieldId);
		if (ids != null && ids.size() > 0) {
			map = new LinkedHashMap<String, WFFieldInfo>();
			for (int i = 0; i < ids.size(); i++) {
				WFUDTVarMappingInfo udtInfo = UDTVarMappings.get(variableId + "#" + ids.get(i));
				int typeId = udtInfo.getTypeId();
				int typeFieldId = udtInfo.getTypeFieldId();
				String typeKey = typeId + "#" + typeFieldId;
			
				WFTypeInfo typeInfo = TypeInfoMappings.get(typeKey);
				
				int cVarFieldId = Integer.parseInt(ids.get(i));
				String cname = typeInfo.getFieldName();
				boolean isArray = typeInfo.isArray();
				int WFType = typeInfo.getWFType();
				// Children use the type's field name as both user- and system-defined name, and 0
				// as the variable type.
				map.put(cname.toUpperCase(), new WFFieldInfo(variableId,
						cVarFieldId, cname, cname, isArray, 0, null,
						getChildInfo(variableId, cVarFieldId), typeId,
						typeFieldId, WFType));

			}
		}
		if(map == null) {
			PSUtility	.writeOut("returnnning getChildIngo map as null forr  variableId = "+variableId+" , varFieldId "+parentVarFieldId,regInfo);

		}
		return map;
	}
	
	public WFActivityList getActivities() {
		return (activities);
	}

	public WFDynamicConstantList getDynamicConstants() {
		return (dynamicConstants);
	}

	public WFExtMethodList getExtMethods() {
		return (extMethods);
	}

	public WFExceptionList getExceptions() {
		return (exceptions);
	}

	public WFTriggerList getTriggers() {
		return (triggers);
	}

	/**
	 * Gets the wFProcess Id of this process
	 */
	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	/**
	 * Gets the Version of this process
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Gets the Name of this process
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the State of this process
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Gets the registration prefix of this process
	 */
	public String getRegPrefix() {
		return regPrefix;
	}

	public void setRegPrefix(String regPrefix) {
		this.regPrefix = regPrefix;
	}

	/**
	 * Gets the registration suffix of this process
	 */
	public String getRegSuffix() {
		return regSuffix;
	}

	public void setRegSuffix(String regSuffix) {
		this.regSuffix = regSuffix;
	}

	/**
	 * Gets the turn-around time of this process
	 */
	public WFDuration getTurnaroundTime() {
		return turnaroundTime;
	}

	// Expects at least 18 entries in the order years, months, days, hours, minutes, seconds, each
	// as a value, variable id and var field id triple; a shorter array throws
	// ArrayIndexOutOfBoundsException.
	public void setTurnaroundTime(
			String[] durationFields) {
		setTurnaroundTime(durationFields[0], durationFields[1],
				durationFields[2], durationFields[3], durationFields[4],
				durationFields[5], durationFields[6], durationFields[7],
				durationFields[8], durationFields[9], durationFields[10],
				durationFields[11], durationFields[12], durationFields[13],
				durationFields[14], durationFields[15], durationFields[16],
				durationFields[17]);
	}

	public void setTurnaroundTime(String years, String VariableId_Years,
			String VarFieldId_Years, String months, String VariableId_Months,
			String VarFieldId_Months, String days, String VariableId_Days,
			String VarFieldId_Days, String hours, String VariableId_Hours,
			String VarFieldId_Hours, String minutes,
			String VariableId_Minutes, String VarFieldId_Minutes,
			String seconds, String VariableId_Seconds,
			String VarFieldId_Seconds) {
		// The first call creates the duration; later calls overwrite all 18 parts of the existing
		// object, so references already returned by getTurnaroundTime see the new values.
		if (turnaroundTime == null)
			turnaroundTime = new WFDuration(years, VariableId_Years,
					VarFieldId_Years, months, VariableId_Months,
					VarFieldId_Months, days, VariableId_Days, VarFieldId_Days,
					hours, VariableId_Hours, VarFieldId_Hours, minutes,
					VariableId_Minutes, VarFieldId_Minutes, seconds,
					VariableId_Seconds, VarFieldId_Seconds);
		else {
			turnaroundTime.setYears(years);
			turnaroundTime.setVariableId_Years(VariableId_Years);
			turnaroundTime.setVarFieldId_Years(VarFieldId_Years);
			turnaroundTime.setMonths(months);
			turnaroundTime.setVariableId_Months(VariableId_Months);
			turnaroundTime.setVarFieldId_Months(VarFieldId_Months);
			turnaroundTime.setDays(days);
			turnaroundTime.setVariableId_Days(VariableId_Days);
			turnaroundTime.setVarFieldId_Days(VarFieldId_Days);
			turnaroundTime.setHours(hours);
			turnaroundTime.setVariableId_Hours(VariableId_Hours);
			turnaroundTime.setVarFieldId_Hours(VarFieldId_Hours);
			turnaroundTime.setMinutes(minutes);
			turnaroundTime.setVariableId_Minutes(VariableId_Minutes);
			turnaroundTime.setVarFieldId_Minutes(VarFieldId_Minutes);
			turnaroundTime.setSeconds(seconds);
			turnaroundTime.setVariableId_Seconds(VariableId_Seconds);
			turnaroundTime.setVarFieldId_Seconds(VarFieldId_Seconds);
		}
	}

	/**
	 * Gets the Registration Sequence Length of this process
	 */
	public int getRegSeqLength() {
		return regSeqLength;
	}

	public void setRegSeqLength(int regSeqLength) {
		this.regSeqLength = regSeqLength;
	}

	/**
	 * Gets the Registration Starting No of this process
	 */
	public int getRegStartingNo() {
		return regStartingNo;
	}

	public void setRegStartingNo(int regStartingNo) {
		this.regStartingNo = regStartingNo;
	}

	public WFRecordMappings getRecordMappings() {
		return recordMappings;
	}

	public WFVariableMappings getVariableMappings() {
		return variableMappings;
	}

	// ProcessCalAssocMap: key = ActivityId ("0" for the process), value = Object[] {CalId, CalPid}

	public void populateProcessCalAssocMap(String input) {
		// Taken once per call; its time becomes the WEF date of every rule processed before a WEF
		// value is parsed.
		Calendar cal = GregorianCalendar.getInstance();
		try {
			XMLParser xmlParser = new XMLParser(input);
			WFXmlList calendarList = xmlParser.createList("CalendarData", "Calendar");
			calendarList.reInitialize();
			while (calendarList.hasMoreElements()) {

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
				String calId = null;
				char calType = 0;
				String calName = null;
				String gMTDiff = null;

				int iGMTDiff = 0;
				int pid = 0;
				String lastModifiedOnStr = null;
				java.util.Date lastModifiedOn = new java.util.Date();
				String Comments = null;

				// Stays null unless LastModifiedOn is present.
				lastModifiedOn = null;

				// From here xmlParser reads only the current calendar's XML, so the lists created
				// below hold only this calendar's elements.
				xmlParser.setInput(calendarList.getCurrentXml());

				calId = xmlParser.getStringValueOf("CalendarId", 0,
						Integer.MAX_VALUE, true, null);
				calName = xmlParser.getStringValueOf("CalendarName", 0,
						Integer.MAX_VALUE, true, null);
				gMTDiff = xmlParser.getStringValueOf("GMTDiff", 0,
						Integer.MAX_VALUE, false, null);
				lastModifiedOnStr = xmlParser.getStringValueOf("LastModifiedOn", 0,
						Integer.MAX_VALUE, false, null);
				Comments = xmlParser.getStringValueOf("Comments", 0,Integer.MAX_VALUE, false, null);
				// Only the first character of the trimmed CalendarType is used, e.g. " L " gives
				// 'L'.
				calType = xmlParser.getStringValueOf("CalendarType", 0,
						Integer.MAX_VALUE, true, null).trim().charAt(0);
				calendarNameIdMap.put(calName.toUpperCase(), (calId+""));

				if (gMTDiff != null)
					iGMTDiff = Integer.parseInt(gMTDiff);
				if (lastModifiedOnStr != null)
					lastModifiedOn = formatter.parse(lastModifiedOnStr);

				// global calendars belong to process 0, local ones to this process
				if (calType == 'G')
					pid = 0;
				else if (calType == 'L')
					pid = getId();

				// Without an id no WFCalendar is built, although the name entry above was already
				// recorded.
				if (calId != null) {
					WFCalendar WFCal = new WFCalendar(pid, Integer
							.parseInt(calId), calName, iGMTDiff,
							lastModifiedOn, Comments);

					// These values are declared per calendar but not reset per list element, so a
					// rule without CalDate keeps the previous rule's date, and an hour range
					// without StartTime or EndTime keeps the previous range's value, starting from
					// 0.
					String activityId = null;
					int startTime = 0;
					String startTimeStr = null;
					int d_startTime = 0;
					String d_startTimeStr = null;
					int endTime = 0;
					String endTimeStr = null;
					int d_endTime = 0;
					String d_endTimeStr = null;
					String calRuleName = null;
					String calDateStr = null;
					String wefDateStr = null;
					java.util.Date wefDate = cal.getTime();
					java.util.Date calDate = new java.util.Date();
					calDate = null;

					XMLParser hourRangeParser = new XMLParser();
					XMLParser ruleParser = new XMLParser();
					XMLParser defaultHourRangeParser = new XMLParser();
					XMLParser associationParser = new XMLParser();

					WFXmlList hourRangeList = xmlParser.createList(
							"CalHourDefinition", "HourRange");
					WFXmlList ruleList = xmlParser.createList(
							"CalRuleDefinition", "CalRule");
					WFXmlList defaultHourRangeList = xmlParser.createList(
							"DefaultHourRange", "HourRange");
					WFXmlList associationList = xmlParser.createList("Associations",
							"Association");

					associationList.reInitialize();

					while (associationList.hasMoreElements()) {
						associationParser.setInput(associationList.getCurrentXml());
						activityId = associationParser.getStringValueOf("ActivityId",
								0, Integer.MAX_VALUE, true, null);
						// Activity id "-1" is not associated; the stored value holds the calendar
						// id text and the owning pid as an Integer.
						if (activityId != null && calId != null
								&& !activityId.equals("-1")) {
							Object[] value = new Object[2];
							value[0] = calId;
							value[1] = new Integer(pid);
							ProcessCalAssocMap.put(activityId, value);
						}
						// skip() advances the list; the loop relies on it to reach the end.
						associationList.skip();
					}

					ruleList.reInitialize();

					while (ruleList.hasMoreElements()) {
						ruleParser.setInput(ruleList.getCurrentXml());
						// Only NumberFormatException is caught per rule, skipping just that rule;
						// a date that fails to parse reaches the outer catch, so this calendar is
						// not added and the remaining calendars are not processed.
						try {
						int calRuleId = Integer.parseInt(ruleParser
								.getStringValueOf("CalRuleId", 0,
										Integer.MAX_VALUE, false, null));

						calDateStr = ruleParser.getStringValueOf("CalDate", 0,
								Integer.MAX_VALUE, false, null);
						calRuleName = ruleParser.getStringValueOf("CalRuleName",
								0, Integer.MAX_VALUE, false, null);
						int occurrence = Integer.parseInt(ruleParser
								.getStringValueOf("Occurrence", 0,
										Integer.MAX_VALUE, false, null));
						char workMode = (ruleParser.getStringValueOf(
								"WorkingMode", 0, Integer.MAX_VALUE, false,
								null)).charAt(0);
						int DOW = Integer.parseInt(ruleParser.getStringValueOf(
								"DayOfWeek", 0, Integer.MAX_VALUE, false, null));

						// WEF is read from the calendar element rather than the rule, so every
						// rule in one calendar gets the same WEF date once it is present.
						wefDateStr = xmlParser.getStringValueOf("WEF", 0,
								Integer.MAX_VALUE, false, null);
						if (wefDateStr != null)
							wefDate = formatter.parse(wefDateStr);
						if (calDateStr != null)
							calDate = formatter.parse(calDateStr);
						WFCal.addRule(calRuleId, calRuleName, calDate,
								occurrence, workMode, DOW, wefDate);
						} catch (NumberFormatException ruleExp) {
							PSUtility.writeErr(ruleExp,regInfo);
						}
						ruleList.skip();
					} // CalRuleDefinition

					// Default hour ranges are added before the specific ones, through the same
					// addHourRange call.
					defaultHourRangeList.reInitialize();
					while (defaultHourRangeList.hasMoreElements()) {
						defaultHourRangeParser.setInput(defaultHourRangeList.getCurrentXml());
						int d_calRuleId = Integer.parseInt(defaultHourRangeParser
								.getStringValueOf("CalRuleId", 0,
										Integer.MAX_VALUE, true, null));
						int d_hourRangeId = Integer.parseInt(defaultHourRangeParser
								.getStringValueOf("HourRangeId", 0,
										Integer.MAX_VALUE, true, null));
						d_startTimeStr = null;
						d_startTimeStr = defaultHourRangeParser.getStringValueOf(
								"StartTime", 0, Integer.MAX_VALUE, false, null);
						if (d_startTimeStr != null
								&& !d_startTimeStr.equals(""))
							d_startTime = Integer.parseInt(d_startTimeStr);
						d_endTimeStr = null;
						d_endTimeStr = defaultHourRangeParser.getStringValueOf("EndTime",
								0, Integer.MAX_VALUE, false, null);
						if (d_endTimeStr != null && !d_endTimeStr.equals(""))
							d_endTime = Integer.parseInt(d_endTimeStr);
						WFCal.addHourRange(d_calRuleId, d_hourRangeId,
										d_startTime, d_endTime);

						defaultHourRangeList.skip();
					}

					hourRangeList.reInitialize();
					while (hourRangeList.hasMoreElements()) {
						hourRangeParser.setInput(hourRangeList.getCurrentXml());
						int calRuleId = Integer.parseInt(hourRangeParser
								.getStringValueOf("CalRuleId", 0,
										Integer.MAX_VALUE, true, null));
						int hourRangeId = Integer.parseInt(hourRangeParser
								.getStringValueOf("HourRangeId", 0,
										Integer.MAX_VALUE, true, null));
						startTimeStr = null;
						startTimeStr = hourRangeParser.getStringValueOf("StartTime",
								0, Integer.MAX_VALUE, false, null);
						if (startTimeStr != null && !startTimeStr.equals(""))
							startTime = Integer.parseInt(startTimeStr);
						endTimeStr = null;
						endTimeStr = hourRangeParser.getStringValueOf("EndTime", 0,
								Integer.MAX_VALUE, false, null);
						if (endTimeStr != null && !endTimeStr.equals(""))
							endTime = Integer.parseInt(endTimeStr);
						
						WFCal.addHourRange(calRuleId, hourRangeId, startTime,
								endTime);
						 
						hourRangeList.skip();
					}

					// Added to the shared collection only after its rules and hour ranges are
					// complete.
					WFCalUtil.getSharedInstance().getCalCollection()
							.addCalendar(WFCal);
				} // calId is not null

				calendarList.skip();
			} // Calendar
		} catch (XMLParseException exp) {
			PSUtility.writeErr(exp,regInfo);
		} catch (Exception exp) {
			PSUtility.writeErr(exp,regInfo);
		}

	}

	public char getTatCalFlag() {
		return tatCalFlag;
	}

	public void setTatCalFlag(char newTatCalFlag) {
		tatCalFlag = newTatCalFlag;
	}

	// Returns the association for the activity, or else the process-level entry stored under "0",
	// or null when neither exists; a value that is not an Object[] is logged and null is returned.
	private Object[] getCalPid(String activityId) {
		Object[] Cal_Pid = null;

		if (ProcessCalAssocMap.containsKey(activityId)) {
			try {
				Cal_Pid = (Object[]) ProcessCalAssocMap.get(activityId);
			} catch (Exception exp) {
				PSUtility.writeErr(exp,regInfo);
			}
		} else {
			// fall back to the process level calendar
			try {
				Cal_Pid = (Object[]) ProcessCalAssocMap.get("0");
			} catch (Exception exp2) {
				PSUtility.writeErr(exp2,regInfo);
			}
		}

		return Cal_Pid;
	}

	// A non-empty CalendarName variable on the workitem overrides the activity associations: its
	// id is looked up by upper-cased name, so "holidays" matches "HOLIDAYS", and the pid is always
	// this process's id whatever the calendar's type. An unknown name yields a null id.
	public Object[] getCalPid(String activityId, WFWorkitem workitem) {
		String calendarName = workitem.getValueOf("CalendarName");
		if (calendarName != null && !calendarName.equalsIgnoreCase("")) {
			Object[] Cal_Pid = new Object[2];
			String calendarId = calendarNameIdMap.get(calendarName.toUpperCase());
			Cal_Pid[0] = calendarId;
			Cal_Pid[1] = new Integer(getId());
			return Cal_Pid;
		}
		return getCalPid(activityId);
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public java.util.Date getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(java.util.Date cacheTime) {
		this.cacheTime = cacheTime;
	}
	
  // Builds one XML fragment per web service activity, plus key "-1" for the shared mapping XML.
  // Each activity starts as <ExtData><WebServiceActivityData>…</WebServiceActivityData>. Matching
  // method definitions, data structure entries and parameter definitions are then appended,
  // followed by that activity's parameter mappings. The section tags are appended to every entry
  // between these steps, so the call order is what produces well-nested sections ending in
  // </ExtData>. The "-1" entry receives the section tags too.
  public void uploadWSActivityInfoMap(XMLParser inParser) {
		XMLParser parser = inParser;
		StringBuffer commonInfo = new StringBuffer();
		commonInfo.append("<VariableMappings>").append(
				parser.getValueOf("VariableMappings")).append(
				"</VariableMappings>");
		// Missing type and variable info become empty elements instead of being skipped.
		commonInfo
				.append("<UserDefinedTypeInfo>")
				.append(
						parser.getValueOf("UserDefinedTypeInfo") == null ? ""
								: parser.getValueOf("UserDefinedTypeInfo"))
				.append("</UserDefinedTypeInfo>");
		commonInfo
				.append("<UserDefinedVarInfo>")
				.append(
						parser.getValueOf("UserDefinedVarInfo") == null ? ""
								: parser.getValueOf("UserDefinedVarInfo"))
				.append("</UserDefinedVarInfo>");

		WSActivityInfoMap.put("-1", commonInfo.toString());

		XMLParser tempParser = new XMLParser(parser.toString());
		WFXmlList infoList = tempParser.createList("WebServiceActivityData",
				"WebServiceActivityInfo");
		// Activity id to {method index, function type}; a repeated activity id keeps the last
		// definition.
		HashMap<String, String[]> actvMethodMap = new HashMap<String, String[]>();
		infoList.reInitialize();
		while (infoList.hasMoreElements()) {
			String currentXML = infoList.getCurrentXml();
			tempParser.setInput(currentXML);
			String actvId = tempParser.getValueOf("ActivityId");
			String mthdIndx = tempParser.getValueOf("ExtMethodIndex");
			String funcType = tempParser.getValueOf("FunctionType");
			String[] methodInfo = { mthdIndx, funcType };
			actvMethodMap.put(actvId, methodInfo);
			String activityXml = "<ExtData><WebServiceActivityData>"
					+ tempParser.getValueOf("WebServiceActivityInfo")
					+ "</WebServiceActivityData>";
			WSActivityInfoMap.put(actvId, activityXml);
			infoList.skip();
		}
		updateDataInWSActivityInfoMap(parser.toString(), "ExternalMethodInfoList", "ExternalMethodInfo",
				"ExtMethodDef", "ExternalMethodInfo", actvMethodMap);
		updateDataInWSActivityInfoMap("<DataStructureEntries>");
		updateDataInWSActivityInfoMap(parser.toString(), "DataStructureEntries", "DataStructureEntry",
				"DataStructureEntry", "DataStructureEntry", actvMethodMap);
		updateDataInWSActivityInfoMap("</DataStructureEntries><ExtMethodParamDefs>");
		updateDataInWSActivityInfoMap(parser.toString(), "ExtMethodParamDefs", "ExtMethodParamDef",
				"ExtMethodParamDef", "ExtMethodParamDef", actvMethodMap);
		updateDataInWSActivityInfoMap("</ExtMethodParamDefs><ExtMethodParamMappings>");
		tempParser = new XMLParser(parser.toString());
		infoList = tempParser.createList("ExtMethodParamMappings", "ExtMethodParamMapping");
		infoList.reInitialize();
		while (infoList.hasMoreElements()) {
			String currentXML = infoList.getCurrentXml();
			tempParser.setInput(currentXML);
			String actvId = tempParser.getValueOf("ActivityId");
			// Mappings for activities without a WebServiceActivityInfo entry are dropped.
			String xml = WSActivityInfoMap.get(actvId);
			if (xml != null) {
				xml = xml + "<ExtMethodParamMapping>" + tempParser.getValueOf("ExtMethodParamMapping")
						+ "</ExtMethodParamMapping>";
				WSActivityInfoMap.put(actvId, xml);
			}
			infoList.skip();
		}
		updateDataInWSActivityInfoMap("</ExtMethodParamMappings></ExtData>");
	}

	// Appends the same text to every entry, "-1" included; putting an existing key during
	// entry-set iteration is not a structural change to a HashMap, so the iteration continues
	// normally.
	public void updateDataInWSActivityInfoMap(String tagName) {
		Set entrySet = WSActivityInfoMap.entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) iter.next();
			String actvId = mapEntry.getKey();
			String value = mapEntry.getValue();
			value = value + tagName;
			WSActivityInfoMap.put(actvId, value);
		}
	}

	// For each itemTag element under listTag, appends its valueTag content wrapped in wrapperTag to every activity
	// whose method index matches, ignoring case. The function type must be "L", or "G" with
	// ProcessDefId "0".
	public void updateDataInWSActivityInfoMap(String inXML, String listTag, String itemTag, String wrapperTag,
			String valueTag, HashMap<String, String[]> actvMethodMap) {
		// One item is appended to every activity whose method index matches, e.g. an item with
		// index "3" and ProcessDefId "0" goes to an activity {"3","G"} and to one with {"3","L"}
		// but not to one with {"4","L"}.
		XMLParser tempParser = new XMLParser(inXML);
		WFXmlList infoList = tempParser.createList(listTag, itemTag);
		infoList.reInitialize();
		while (infoList.hasMoreElements()) {
			String currentXML = infoList.getCurrentXml();
			tempParser.setInput(currentXML);
			String processDefId = tempParser.getValueOf("ProcessDefId");
			String methodIndex = tempParser.getValueOf("ExtMethodIndex");
			Set entrySet = actvMethodMap.entrySet();
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String[]> mapEntry = (Map.Entry<String, String[]>) iter.next();
				String actvId = mapEntry.getKey();
				String[] value = mapEntry.getValue();
				if (!actvId.equals("-1")) {
					String mthdIndx = value[0];
					String functionType = value[1];
					if (mthdIndx.equalsIgnoreCase(methodIndex)
							&& ((functionType.equalsIgnoreCase("G") && processDefId.equals("0")) || functionType
									.equalsIgnoreCase("L"))) {
						String xml = WSActivityInfoMap.get(actvId);
						xml = xml + "<" + wrapperTag + ">" + tempParser.getValueOf(valueTag) + "</" + wrapperTag + ">";
						WSActivityInfoMap.put(actvId, xml);
					}
				}
			}
			infoList.skip();
		}
	}

	// Returns null when the internal service flag was false at parse time or the activity has no
	// web service data; "-1" returns the shared mapping XML.
	public String getWSActivityInfo(String activityId) {
		return WSActivityInfoMap.get(activityId);
	}
	
	
	
	
	// Same assembly and call order as the web service map, but each activity records only its
	// method index, with no function type.
	public void uploadSAPActivityInfoMap(XMLParser inParser) {
		XMLParser parser = inParser;
		StringBuffer commonInfo = new StringBuffer();
		commonInfo.append("<VariableMappings>").append(
				parser.getValueOf("VariableMappings")).append(
				"</VariableMappings>");
		commonInfo
				.append("<UserDefinedTypeInfo>")
				.append(
						parser.getValueOf("UserDefinedTypeInfo") == null ? ""
								: parser.getValueOf("UserDefinedTypeInfo"))
				.append("</UserDefinedTypeInfo>");
		commonInfo
				.append("<UserDefinedVarInfo>")
				.append(
						parser.getValueOf("UserDefinedVarInfo") == null ? ""
								: parser.getValueOf("UserDefinedVarInfo"))
				.append("</UserDefinedVarInfo>");

		SAPActivityInfoMap.put("-1", commonInfo.toString());

		XMLParser tempParser = new XMLParser(parser.toString());
		WFXmlList infoList = tempParser.createList("SAPActivityData", "SAPActivityInfo");
		HashMap<String, String> actvMethodMap = new HashMap<String, String>();
		infoList.reInitialize();
		while (infoList.hasMoreElements()) {
			String currentXML = infoList.getCurrentXml();
			tempParser.setInput(currentXML);
			String actvId = tempParser.getValueOf("ActivityId");
			String mthdIndx = tempParser.getValueOf("ExtMethodIndex");
			actvMethodMap.put(actvId, mthdIndx);
			String activityXml = "<ExtData><SAPActivityData>"
					+ tempParser.getValueOf("SAPActivityInfo")
					+ "</SAPActivityData>";
			SAPActivityInfoMap.put(actvId, activityXml);
			infoList.skip();
		}
		updateDataInSAPActivityInfoMap(parser.toString(), "ExternalMethodInfoList", "ExternalMethodInfo",
				"ExtMethodDef", "ExternalMethodInfo", actvMethodMap);
		updateDataInSAPActivityInfoMap("<DataStructureEntries>");
		updateDataInSAPActivityInfoMap(parser.toString(), "DataStructureEntries", "DataStructureEntry",
				"DataStructureEntry", "DataStructureEntry", actvMethodMap);
		updateDataInSAPActivityInfoMap("</DataStructureEntries><ExtMethodParamDefs>");
		updateDataInSAPActivityInfoMap(parser.toString(), "ExtMethodParamDefs", "ExtMethodParamDef",
				"ExtMethodParamDef", "ExtMethodParamDef", actvMethodMap);
		updateDataInSAPActivityInfoMap("</ExtMethodParamDefs><ExtMethodParamMappings>");
		tempParser = new XMLParser(parser.toString());
		infoList = tempParser.createList("ExtMethodParamMappings", "ExtMethodParamMapping");
		infoList.reInitialize();
		while (infoList.hasMoreElements()) {
			String currentXML = infoList.getCurrentXml();
			tempParser.setInput(currentXML);
			String actvId = tempParser.getValueOf("ActivityId");
			String xml = SAPActivityInfoMap.get(actvId);
			if (xml != null) {
				xml = xml + "<ExtMethodParamMapping>" + tempParser.getValueOf("ExtMethodParamMapping")
						+ "</ExtMethodParamMapping>";
				SAPActivityInfoMap.put(actvId, xml);
			}
			infoList.skip();
		}
		updateDataInSAPActivityInfoMap("</ExtMethodParamMappings></ExtData>");
	}

	// Appends the text to every SAP entry, including "-1".
	public void updateDataInSAPActivityInfoMap(String tagName) {
		Set entrySet = SAPActivityInfoMap.entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) iter.next();
			String actvId = mapEntry.getKey();
			String value = mapEntry.getValue();
			value = value + tagName;
			SAPActivityInfoMap.put(actvId, value);
		}
	}

	// Matches on the method index alone, ignoring case, so items from any ProcessDefId are
	// appended; an item with index "7" goes to every SAP activity whose index is "7".
	public void updateDataInSAPActivityInfoMap(String inXML, String listTag, String itemTag, String wrapperTag,
			String valueTag, HashMap<String, String> actvMethodMap) {
		XMLParser tempParser = new XMLParser(inXML);
		WFXmlList infoList = tempParser.createList(listTag, itemTag);
		infoList.reInitialize();
		while (infoList.hasMoreElements()) {
			String currentXML = infoList.getCurrentXml();
			tempParser.setInput(currentXML);
			String processDefId = tempParser.getValueOf("ProcessDefId");
			String methodIndex = tempParser.getValueOf("ExtMethodIndex");
			Set entrySet = actvMethodMap.entrySet();
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) iter.next();
				String actvId = mapEntry.getKey();
				String value = mapEntry.getValue();
				if (!actvId.equals("-1")) {
					String mthdIndx = value;
					if (mthdIndx.equalsIgnoreCase(methodIndex)) {
						String xml = SAPActivityInfoMap.get(actvId);
						xml = xml + "<" + wrapperTag + ">" + tempParser.getValueOf(valueTag) + "</" + wrapperTag + ">";
						SAPActivityInfoMap.put(actvId, xml);
					}
				}
			}
			infoList.skip();
		}
	}

	// Returns null when the internal service flag was false at parse time or the activity has no
	// SAP data.
	public String getSAPActivityInfo(String activityId) {
		return SAPActivityInfoMap.get(activityId);
	}
	
	
	
	public boolean isInternalServiceFlag() {
		return internalServiceFlag;
	}

	// Changing the flag after set has run does not build or clear the activity info maps; they
	// change only on the next set call.
	public void setInternalServiceFlag(boolean internalServiceFlag) {
		this.internalServiceFlag = internalServiceFlag;
	}
}
