/*
 * Abstract base for workflow activities: it loads an activity's settings from XML through
 * XMLParser and moves a workitem through the activity's entry and exit. On enter, it stamps
 * TurnAroundDateTime and, when an expiry activity is configured, ValidTill. It then runs the entry
 * and stream rules, recomputes the turnaround date and calls the subclass hooks executeOnEnter and
 * execute. On exit, the hook runs first, then the exit rules, and a fallback target is applied if
 * no rule chose one. Dates come from getDateTimeAfterDuration, which adds a WFDuration whose parts
 * may name workitem variables, either through a work calendar or with plain Calendar arithmetic.
 * The rule list is only built by set, which the XML constructors call.
 */
package com.garlevel.omni.wf.data.activity;

import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.wf.data.process.WFDuration;
import com.garlevel.omni.wf.data.rule.WFRuleList;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.app.exception.AppException;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Calendar;
import java.util.Date;

/**
 * Cloneable lets newInstance copy a configured activity with the inherited clone rather than
 * reparsing XML.
 */
public abstract class WFActivity implements Cloneable {

	private int activityId;
	private int blockId;
	private String activityName;
	/**
	 * Numeric code tested by the is* predicates, for example 1 for introduction or 4 for hold.
	 */
	private int activityType;
	/**
	 * Fallback target written to the workitem by executeExitRule when no exit rule found a target.
	 */
	private int targetActivityId;
	/**
	 * Read from the NeverExpireFlag tag; when it is "Y" in any case, set also parses
	 * ExpiryDuration.
	 */
	private String expiresFlag;
	private String strDescription;
	private String strAllowReassignment;
	private int iCollectNoOfInstances;
	private String strPrimaryActivity;
	private String strExpireOnPrimaryFlag;
	private String strHoldExecutable;
	/**
	 * Name of the workitem variable whose date is the base for ValidTill; "EntryDateTime" is read
	 * as CurrentDateTime.
	 */
	private String strHoldTillVariable;
	private int iExtObjId;
	private String strMainClientInterface;
	private String strServerInterface;
	private String strWebclientInterface;
	/**
	 * Stays null when the ActivityTurnAroundTime fields fail to parse, which leaves the turnaround
	 * date equal to CurrentDateTime.
	 */
	private WFDuration ActivityTATDuration = null;
	private String strAppExecutionFlag;
	/**
	 * The value 12 makes expiry computations subtract the day, hour, minute and second parts
	 * instead of adding them.
	 */
	private int iExpiryOperator;

	/**
	 * Entry, stream and exit rules, assigned only at the end of set.
	 */
	private WFRuleList rules;
	/**
	 * Trigger id run by executeExpiryTrigger; 0 or below means no trigger.
	 */
	private int expiryTrigger;
	private WFDuration expiryDuration = null;
	/**
	 * isExpiryActivity treats null, blank or "0" as no expiry activity.
	 */
	private String expiryActivity;
	/**
	 * Both calendar flags stay '\0' until set reads a non-empty value; only 'Y' routes date
	 * arithmetic through the work calendar.
	 */
	private char tatCalFlag = '\0';
	private char expCalFlag = '\0';

	/**
	 * Stream id given to the workitem when no stream rule matched.
	 */
	private int iDefaultStream;
	private int associatedActivityId;

	/**
	 * Used to log errors through PSUtility.writeErr and passed on to the WFRuleList it builds.
	 */
	protected PSRegInfo regInfo = null;

	public WFActivity(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	/*
	 * following method to be implemented by child classes specific to particular
	 * activities.
	 */
	protected abstract void execute(WFWorkitem workitem);

	/*
	 * it is executed when some workitem enters in current activity.
	 */
	protected abstract void executeOnEnter(WFWorkitem workitem);

	/*
	 * it is executed when some WI exits from current activity.
	 */
	protected abstract void executeOnExit(WFWorkitem workitem);

	/**
	 * called when an WI enters in this activity. it sets the turn around and
	 * expiry dates, executes the entry and stream rules and then the activity
	 * specific logic.
	 */
	public void enter(WFWorkitem workitem) {
		// Computed before the rules run so that entry and stream rules can see a turnaround date.
		workitem.setValueOf("TurnAroundDateTime", getStrExpectedWIDelay(workitem));
		if (isExpiryActivity()) {
			// ValidTill is only set when an expiry activity is configured, so other activities
			// leave the workitem's value as it was.
			workitem.setValueOf("ValidTill", getStrValidTill(workitem));
		}
		executeEntryRule(workitem);
		executeStreamRule(workitem);
		// Recomputed after the rules, so the date reflects any change the rules made to
		// CurrentDateTime or to a variable named by the duration.
		workitem.setValueOf("TurnAroundDateTime", getStrExpectedWIDelay(workitem));
		// execute custom logic
		executeOnEnter(workitem);
		execute(workitem);
		// Restored to true after the subclass hooks, as exit does, in case a hook or rule cleared
		// it.
		workitem.setContinueRuleProcessing(true);
	}

	/**
	 * called when an WI exits from this activity. it executes the exit logic and
	 * the exit rules defined for this activity.
	 */
	public void exit(WFWorkitem workitem) {
		// The hook runs before the exit rules, so any change it makes to the workitem is visible
		// to those rules.
		executeOnExit(workitem);
		executeExitRule(workitem);
		/*
		 * setting continue rule processing to true, so that. subsequent
		 * activities hooks the rules.
		 */
		workitem.setContinueRuleProcessing(true);
	}

	/**
	 * Leaves regInfo and rules null; set must be called before enter, exit or any execute*Rule
	 * method.
	 */
	public WFActivity() {}

	public WFActivity(String xml, PSRegInfo regInfo) throws XMLParseException {
		this.regInfo = regInfo;
		set(xml);
	}

	public WFActivity(XMLParser parser, PSRegInfo regInfo) throws XMLParseException {
		this.regInfo = regInfo;
		set(parser);
	}

	/**
	 * Ids and type are parsed with Integer.parseInt, so a non-numeric argument throws
	 * NumberFormatException; this constructor builds no rule list.
	 */
	public WFActivity(String activityId, String activityName, String activityType, String targetActivityId,
			String expiresFlag, PSRegInfo regInfo) {
		this.regInfo = regInfo;
		this.activityId = Integer.parseInt(activityId);
		this.activityName = activityName;
		this.activityType = Integer.parseInt(activityType);
		this.targetActivityId = Integer.parseInt(targetActivityId);
		this.expiresFlag = expiresFlag;
	}

	/**
	 * Wraps the string in a new parser and delegates to set(XMLParser).
	 */
	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	/**
	 * sets the different attributes of WFActivity object from XML parser object.
	 *
	 * @param parser XML parser object set at the start of the string containing
	 *               WFActivity object
	 * @throws XMLParseException
	 */
	public void set(XMLParser parser) throws XMLParseException
	{
		// Reused for both calendar flag tags read at the end.
		String calFlagValue = null;
		setActivityId(Integer.parseInt(parser.getStringValueOf("ActivityId", 0, Integer.MAX_VALUE, true, null)));

		setBlockId(Integer.parseInt(parser.getStringValueOf("BlockId", 0, Integer.MAX_VALUE, false, "0")));

		setActivityName(parser.getStringValueOf("ActivityName", 0, Integer.MAX_VALUE, true, null));
		setActivityType(Integer.parseInt(parser.getStringValueOf("ActivityType", 0, Integer.MAX_VALUE, true, null)));
		setStrDescription(parser.getStringValueOf("Description", 0, Integer.MAX_VALUE, false, null));
		setTargetActivityId(
				Integer.parseInt(parser.getStringValueOf("TargetActivity", 0, Integer.MAX_VALUE, false, "0")));
		setExpiresFlag(parser.getStringValueOf("NeverExpireFlag", 0, Integer.MAX_VALUE, true, null));
		// A parse failure inside the try only clears expiryDuration; getStrValidTill then yields
		// an empty date unless the target is a hold activity.
		if (getExpiresFlag().equalsIgnoreCase("Y")) {
			try {
				// Expected to return 18 entries in the order that setExpiryDuration reads them.
				String[] durationFields = PSUtility.parseDurationFields(parser.toString(), "ExpiryDuration");
				setExpiryDuration(durationFields);
			} catch (Exception ex) {
				expiryDuration = null;
			}
		}
		setExpiryActivity(parser.getStringValueOf("ExpiryActivity", 0, Integer.MAX_VALUE, false, null));
		setAssociatedActivityId(Integer
				.parseInt(parser.getStringValueOf("AssociatedActivityId", 0, Integer.MAX_VALUE, false, "0")));
		setStrAllowReassignment(parser.getStringValueOf("AllowReassignment", 0, Integer.MAX_VALUE, true, null));
		try {
			// A null value makes Integer.parseInt throw as well, so an absent tag is also ignored
			// here.
			setICollectNoOfInstances(Integer
					.parseInt(parser.getStringValueOf("CollectNoOfInstances", 0, Integer.MAX_VALUE, false, null)));
		} catch (Exception ex) {
			// do nothing...-non-integer value leaves iCollectNoOfInstances unchanged
		}
		setStrPrimaryActivity(parser.getStringValueOf("PrimaryActivity", 0, Integer.MAX_VALUE, false, null));
		setStrExpireOnPrimaryFlag(parser.getStringValueOf("ExpireOnPrimaryFlag", 0, Integer.MAX_VALUE, false, null));

		setStrHoldExecutable(parser.getStringValueOf("HoldExecutable", 0, Integer.MAX_VALUE, false, null));
		setStrHoldTillVariable(parser.getStringValueOf("HoldTillVariable", 0, Integer.MAX_VALUE, false, null));
		try {
			setIExtObjId(Integer.parseInt(parser.getStringValueOf("ExtObjId", 0, Integer.MAX_VALUE, false, null)));
		} catch (Exception ex) {
			// do nothing...-non-integer value leaves iExtObjId unchanged
		}
		setStrMainClientInterface(parser.getStringValueOf("MainClientInterface", 0, Integer.MAX_VALUE, false, null));
		setStrServerInterface(parser.getStringValueOf("ServerInterface", 0, Integer.MAX_VALUE, false, null));
		setStrWebclientInterface(parser.getStringValueOf("WebclientInterface", 0, Integer.MAX_VALUE, false, null));
		try {
			// Parsed on every set call, unlike the expiry duration, which depends on
			// NeverExpireFlag.
			String[] durationFields = PSUtility.parseDurationFields(parser.toString(), "ActivityTurnAroundTime");
			setActivityTATDuration(durationFields);
		} catch (Exception exp) {
			ActivityTATDuration = null;
		}
		setStrAppExecutionFlag(parser.getStringValueOf("AppExecutionFlag", 0, Integer.MAX_VALUE, false, null));

		setIExpiryOperator(
				Integer.parseInt(parser.getStringValueOf("ExpiryOperator", 0, Integer.MAX_VALUE, false, "0")));
		setExpiryTrigger(Integer.parseInt(parser.getStringValueOf("TriggerID", 0, Integer.MAX_VALUE, false, "0")));
		setIDefaultStream(Integer.parseInt(parser.getStringValueOf("DefaultStream", 0, Integer.MAX_VALUE, false, "0")));
		// Only the first character is kept, so "Yes" becomes 'Y'; a null or empty value keeps the
		// previous flag.
		calFlagValue = parser.getStringValueOf("ActivityTatCalFlag", 0, Integer.MAX_VALUE, false, null);
		if (calFlagValue != null && calFlagValue.length() > 0) {
			setTatCalFlag(calFlagValue.charAt(0));
		}
		calFlagValue = parser.getStringValueOf("ExpCalFlag", 0, Integer.MAX_VALUE, false, null);
		if (calFlagValue != null && calFlagValue.length() > 0) {
			setExpCalFlag(calFlagValue.charAt(0));
		}
		// Built last from the same parser and replaces any list from an earlier set call.
		rules = new WFRuleList(parser, regInfo);
	}

	public void executeExpiryTrigger(WFWorkitem workitem) {
		// Id 0 is the default when the TriggerID tag is absent, so most activities skip this
		// branch.
		if (expiryTrigger > 0) {
			workitem.getProcess().getTriggers().get(expiryTrigger).execute(workitem);
		}
	}

	public void executeEntryRule(WFWorkitem workitem) {
		rules.executeEntryRules(workitem);
	}

	public void executeStreamRule(WFWorkitem workitem) {
		rules.executeStreamRules(workitem);
		// The rules mark whether a stream matched; otherwise iDefaultStream, which is 0 if
		// DefaultStream was absent, becomes the stream.
		if (!workitem.isStreamFound()) {
			workitem.setStreamId(iDefaultStream);
		}
	}

	public void executeExitRule(WFWorkitem workitem) {
		rules.executeExitRules(workitem);
		// The activity's own targetActivityId only applies when no exit rule picked a target.
		if (!workitem.isTargetActivityFound()) {
			workitem.setTargetActivityId(targetActivityId);
		}
	}

	/**
	 * The is* predicates compare activityType with fixed codes; each code matches one predicate
	 * except isIntegration, which groups 19, 21, 22, 23 and 30.
	 */
	public boolean isIntroduction() {
		return (activityType == 1);
	}

	public boolean isDecision() {
		return (activityType == 7);
	}

	public boolean isDistribute() {
		return (activityType == 5);
	}

	public boolean isCollect() {
		return (activityType == 6);
	}

	public boolean isExit() {
		return (activityType == 2);
	}

	public boolean isDiscard() {
		return (activityType == 3);
	}

	public boolean isCustom() {
		return (activityType == 10);
	}

	public boolean isIntegration() {
		// JMS publisher, JMS subscriber, web service invoker, JMS response consumer
		// and Sharepoint adapter
		return (activityType == 19 || activityType == 21 || activityType == 22 || activityType == 23
				|| activityType == 30);
	}

	public boolean isJMSPublisher() {
		return (activityType == 19);
	}

	public boolean isJMSSubscriber() {
		return (activityType == 21);
	}

	public boolean isWebServiceInvoker() {
		return (activityType == 22);
	}

	public boolean isSharepointAdapter() {
		return (activityType == 30);
	}

	public boolean isJMSResponseConsumer() {
		return (activityType == 23);
	}

	public boolean isSOAPRequestConsumer() {
		return (activityType == 24);
	}

	public boolean isSOAPResponseConsumer() {
		return (activityType == 25);
	}

	public boolean isSOAPReply() {
		return (activityType == 26);
	}

	public boolean isExport() {
		return (activityType == 20);
	}

	/**
	 * getStrValidTill checks this on the workitem's target activity to decide whether a ValidTill
	 * is needed without an expiry duration.
	 */
	public boolean isHold() {
		return (activityType == 4);
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public int getTargetActivityId() {
		return targetActivityId;
	}

	public void setTargetActivityId(int targetActivityId) {
		this.targetActivityId = targetActivityId;
	}

	public String getExpiresFlag() {
		return expiresFlag;
	}

	public void setExpiresFlag(String expiresFlag) {
		this.expiresFlag = expiresFlag;
	}

	/**
	 * Returns null after logging if cloning throws. With the inherited Object.clone the copy is
	 * shallow, so it shares rules and duration objects with this activity, and setExpiryDuration
	 * or setActivityTATDuration on either one updates both in place.
	 */
	public WFActivity newInstance() {
		WFActivity activity = null;
		try {
			activity = (WFActivity) this.clone();
		} catch (CloneNotSupportedException ex) {
			PSUtility.writeErr(ex, regInfo);
		} catch (Exception ex) {
			PSUtility.writeErr(ex, regInfo);
		}
		return activity;
	}

	public WFDuration getExpiryDuration() {
		return expiryDuration;
	}

	/**
	 * The first call creates the duration; later calls overwrite the existing object. The array
	 * holds value, variable id and var field id for each unit from years to seconds, so index 6 is
	 * days and index 9 is hours. A shorter array throws on the update path.
	 */
	public void setExpiryDuration(String[] durationFields) {
		if (expiryDuration == null) {
			expiryDuration = new WFDuration(durationFields);
		} else {
			expiryDuration.setYears(durationFields[0]);
			expiryDuration.setVariableId_Years(durationFields[1]);
			expiryDuration.setVarFieldId_Years(durationFields[2]);
			expiryDuration.setMonths(durationFields[3]);
			expiryDuration.setVariableId_Months(durationFields[4]);
			expiryDuration.setVarFieldId_Months(durationFields[5]);
			expiryDuration.setDays(durationFields[6]);
			expiryDuration.setVariableId_Days(durationFields[7]);
			expiryDuration.setVarFieldId_Days(durationFields[8]);
			expiryDuration.setHours(durationFields[9]);
			expiryDuration.setVariableId_Hours(durationFields[10]);
			expiryDuration.setVarFieldId_Hours(durationFields[11]);
			expiryDuration.setMinutes(durationFields[12]);
			expiryDuration.setVariableId_Minutes(durationFields[13]);
			expiryDuration.setVarFieldId_Minutes(durationFields[14]);
			expiryDuration.setSeconds(durationFields[15]);
			expiryDuration.setVariableId_Seconds(durationFields[16]);
			expiryDuration.setVarFieldId_Seconds(durationFields[17]);
		}
	}

	public String getExpiryActivity() {
		return expiryActivity;
	}

	public int getAssociatedActivityId() {
		return associatedActivityId;
	}

	public void setExpiryActivity(String expiryActivity) {
		this.expiryActivity = expiryActivity;
	}

	public void setAssociatedActivityId(int associatedActivityId) {
		this.associatedActivityId = associatedActivityId;
	}

	public int getExpiryTrigger() {
		return expiryTrigger;
	}

	public void setExpiryTrigger(int expiryTrigger) {
		this.expiryTrigger = expiryTrigger;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public String getStrAllowReassignment() {
		return strAllowReassignment;
	}

	public void setStrAllowReassignment(String strAllowReassignment) {
		this.strAllowReassignment = strAllowReassignment;
	}

	public int getICollectNoOfInstances() {
		return iCollectNoOfInstances;
	}

	public void setICollectNoOfInstances(int iCollectNoOfInstances) {
		this.iCollectNoOfInstances = iCollectNoOfInstances;
	}

	public WFDuration getActivityTATDuration() {
		return ActivityTATDuration;
	}

	/**
	 * Same 18-entry layout and create-or-update behaviour as setExpiryDuration.
	 */
	public void setActivityTATDuration(String[] durationFields) {
		if (ActivityTATDuration == null) {
			ActivityTATDuration = new WFDuration(durationFields);
		} else {
			ActivityTATDuration.setYears(durationFields[0]);
			ActivityTATDuration.setVariableId_Years(durationFields[1]);
			ActivityTATDuration.setVarFieldId_Years(durationFields[2]);
			ActivityTATDuration.setMonths(durationFields[3]);
			ActivityTATDuration.setVariableId_Months(durationFields[4]);
			ActivityTATDuration.setVarFieldId_Months(durationFields[5]);
			ActivityTATDuration.setDays(durationFields[6]);
			ActivityTATDuration.setVariableId_Days(durationFields[7]);
			ActivityTATDuration.setVarFieldId_Days(durationFields[8]);
			ActivityTATDuration.setHours(durationFields[9]);
			ActivityTATDuration.setVariableId_Hours(durationFields[10]);
			ActivityTATDuration.setVarFieldId_Hours(durationFields[11]);
			ActivityTATDuration.setMinutes(durationFields[12]);
			ActivityTATDuration.setVariableId_Minutes(durationFields[13]);
			ActivityTATDuration.setVarFieldId_Minutes(durationFields[14]);
			ActivityTATDuration.setSeconds(durationFields[15]);
			ActivityTATDuration.setVariableId_Seconds(durationFields[16]);
			ActivityTATDuration.setVarFieldId_Seconds(durationFields[17]);
		}
	}

	public int getIExpiryOperator() {
		return iExpiryOperator;
	}

	public void setIExpiryOperator(int iExpiryOperator) {
		this.iExpiryOperator = iExpiryOperator;
	}

	public int getIExtObjId() {
		return iExtObjId;
	}

	public void setIExtObjId(int iExtObjId) {
		this.iExtObjId = iExtObjId;
	}

	public int getIDefaultStream() {
		return iDefaultStream;
	}

	public void setIDefaultStream(int iStreamID) {
		this.iDefaultStream = iStreamID;
	}

	public String getStrAppExecutionFlag() {
		return strAppExecutionFlag;
	}

	public void setStrAppExecutionFlag(String strAppExecutionFlag) {
		this.strAppExecutionFlag = strAppExecutionFlag;
	}

	public String getStrExpireOnPrimaryFlag() {
		return strExpireOnPrimaryFlag;
	}

	public void setStrExpireOnPrimaryFlag(String strExpireOnPrimaryFlag) {
		this.strExpireOnPrimaryFlag = strExpireOnPrimaryFlag;
	}

	public String getStrHoldExecutable() {
		return strHoldExecutable;
	}

	public void setStrHoldExecutable(String strHoldExecutable) {
		this.strHoldExecutable = strHoldExecutable;
	}

	public String getStrHoldTillVariable() {
		return strHoldTillVariable;
	}

	public void setStrHoldTillVariable(String strHoldTillVariable) {
		this.strHoldTillVariable = strHoldTillVariable;
	}

	public String getStrMainClientInterface() {
		return strMainClientInterface;
	}

	public void setStrMainClientInterface(String strMainClientInterface) {
		this.strMainClientInterface = strMainClientInterface;
	}

	public String getStrPrimaryActivity() {
		return strPrimaryActivity;
	}

	public void setStrPrimaryActivity(String strPrimaryActivity) {
		this.strPrimaryActivity = strPrimaryActivity;
	}

	public String getStrServerInterface() {
		return strServerInterface;
	}

	public void setStrServerInterface(String strServerInterface) {
		this.strServerInterface = strServerInterface;
	}

	public String getStrWebclientInterface() {
		return strWebclientInterface;
	}

	public void setStrWebclientInterface(String strWebclientInterface) {
		this.strWebclientInterface = strWebclientInterface;
	}

	// Used for getting Valid Till date for WI
	public String getStrValidTill(WFWorkitem wfWorkitem) {
		String strValidTill = "";
		String HTVariable = getStrHoldTillVariable();
		Calendar calendar = Calendar.getInstance();
		Date date = null;

		// Entry time is taken from the workitem's CurrentDateTime variable.
		if (HTVariable.trim().equalsIgnoreCase("EntryDateTime")) {
			HTVariable = "CurrentDateTime";
		}
		String StrVariable = wfWorkitem.getValueOf(HTVariable);

		try {
			if (StrVariable != null) {
				// A value that fails to parse is logged and leaves date null, so the method
				// returns an empty string.
				date = Utility.parseDate(StrVariable, "yyyy-MM-dd HH:mm:ss");
				calendar.setTime(date);
			}
		} catch (AppException appexception) {
			PSUtility.writeErr(appexception, regInfo);
		}
		// The target activity is looked up by the workitem's current target id, not by this
		// activity's id.
		WFActivity actv = wfWorkitem.getProcess().getActivities().get(wfWorkitem.getTargetActivityId());

		if (getExpiryDuration() != null || actv.isHold()) {
			if (date != null) {

				// A null expiry duration makes this return the base date formatted without any
				// change.
				strValidTill = getDateTimeAfterDuration(date, getExpiryDuration(), wfWorkitem, "E");
				// For a hold target whose computed value is empty, the base date itself is
				// formatted as ValidTill.
				if (actv.isHold() && strValidTill.equals("")) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					strValidTill = Utility.convertDateToString(cal);
				}
			}
		}
		return strValidTill;
	}

	// Used for getting Expected Turn Around Time for WI
	public String getStrExpectedWIDelay(WFWorkitem wfWorkitem) {
		Date date = null;
		// Turnaround is always measured from CurrentDateTime, with opType "T", so the expiry
		// operator never applies here.
		String EDTime  = wfWorkitem.getValueOf("CurrentDateTime");
		String strExpWIDelay = "";

		try {
			date = Utility.parseDate(EDTime, "yyyy-MM-dd HH:mm:ss");
		} catch (AppException appexception) {
			PSUtility.writeErr(appexception, regInfo);
		}
		strExpWIDelay = getDateTimeAfterDuration(date, getActivityTATDuration(), wfWorkitem, "T");
		return strExpWIDelay;
	}

	public char getTatCalFlag() {
		return tatCalFlag;
	}

	public void setTatCalFlag(char newTatCalFlag) {
		this.tatCalFlag = newTatCalFlag;
	}

	public char getExpCalFlag() {
		return expCalFlag;
	}

	public void setExpCalFlag(char newExpCalFlag) {
		this.expCalFlag = newExpCalFlag;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	// a non-numeric value is taken as the name of a workitem variable holding the number
	public int getDynamicValue(WFWorkitem wfWorkitem, String value, String variableId, String varFieldId) {
		// For example, "5" gives 5; "DaysVar" fails to parse, so the workitem value of DaysVar is
		// read, and "3" there gives 3. A null value gives 0, as does a variable that is missing or
		// not numeric.
		int numericValue = 0;
		try {
			if (value != null && value != "") {
				numericValue = Integer.parseInt(value);
			}
		} catch (NumberFormatException ex) {
			value = wfWorkitem.getValueOf(value);
			try {
				numericValue = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				numericValue = 0;
			}
		}
		return numericValue;
	}

	/**
	 * Returns date plus duration formatted by Utility.convertDateToString, or date unchanged when
	 * duration is null or all six parts resolve to 0.
	 */
	public String getDateTimeAfterDuration(Date date, WFDuration duration, WFWorkitem wfWorkitem, String opType) {
		Calendar calendar = Calendar.getInstance();

		String dateTime = "";
		calendar.setTime(date);

		if (duration != null) {
			int years = getDynamicValue(wfWorkitem, duration.getYears(), duration.getVariableId_Years(),
					duration.getVarFieldId_Years());
			int months = getDynamicValue(wfWorkitem, duration.getMonths(), duration.getVariableId_Months(),
					duration.getVarFieldId_Months());
			int days = getDynamicValue(wfWorkitem, duration.getDays(), duration.getVariableId_Days(),
					duration.getVarFieldId_Days());
			int hours = getDynamicValue(wfWorkitem, duration.getHours(), duration.getVariableId_Hours(),
					duration.getVarFieldId_Hours());
			int minutes = getDynamicValue(wfWorkitem, duration.getMinutes(), duration.getVariableId_Minutes(),
					duration.getVarFieldId_Minutes());
			int seconds = getDynamicValue(wfWorkitem, duration.getSeconds(), duration.getVariableId_Seconds(),
					duration.getVarFieldId_Seconds());

			// An all-zero duration only logs and falls through to format the base date.
			if (years == 0 && months == 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
				PSUtility.writeOut("getDateTimeAfterDuration...duration is blank");
			}
			else {
				String actId = String.valueOf(wfWorkitem.getTargetActivityId());
				int expOperator = getIExpiryOperator();
				// Only expiry calculations with operator 12 go backwards, and only for days and
				// smaller units: years and months are added below only when positive. For example,
				// 2 days 3 hours becomes base minus 51 hours.
				if (opType.equals("E") && expOperator == 12) {
					hours = -hours;
					days = -days;
					minutes = -minutes;
					seconds = -seconds;
				}

				Object calId_pid[] = null;
				// Work calendar id and process id for the target activity; index 0 is expected to
				// be a String and index 1 an Integer, as the casts below require.
				calId_pid = wfWorkitem.getProcess().getCalPid(actId, wfWorkitem);

				if ((calId_pid != null) && (calId_pid[0] != null) && (calId_pid[1] != null)
						&& ((expCalFlag != '\0' && expCalFlag == 'Y') || (tatCalFlag != '\0' && tatCalFlag == 'Y'))) {
					int calendarId = Integer.parseInt((String) calId_pid[0]);

					int pid = (Integer) calId_pid[1];
					// The calendar utility applies days through seconds; years and months are then
					// added with plain Calendar arithmetic on the result.
					date = WFCalUtil.getSharedInstance().getNextDateTime(date, days, hours, minutes, seconds, pid,
							calendarId);
					calendar.setTime(date);

					// for adding Year and Month
					if (years > 0) {
						calendar.add(Calendar.YEAR, years);
					}
					if (months > 0) {
						calendar.add(Calendar.MONTH, months);
					}
				} else {
					if (years > 0) {
						calendar.add(Calendar.YEAR, years);
					}
					if (months > 0) {
						calendar.add(Calendar.MONTH, months);
					}
					// each unit is added individually so that overflowing values
					// roll over into the next larger unit.
					calendar.add(Calendar.DATE, days);
					// For example, base 10:00 with 30 hours gives 16:00 on the next day.
					calendar.add(Calendar.HOUR, hours);
					calendar.add(Calendar.MINUTE, minutes);
					calendar.add(Calendar.SECOND, seconds);
				}
			}
		}
		// Formats the calendar, which holds the original date when no duration was applied.
		dateTime = Utility.convertDateToString(calendar);

		return dateTime;
	}

	public boolean isExpiryActivity() {
		// For example, " 0 " and "   " both count as no expiry activity, while "12" counts as one.
		return (expiryActivity != null && !expiryActivity.trim().equals("")
				&& !expiryActivity.trim().equalsIgnoreCase("0"));
	}

}
