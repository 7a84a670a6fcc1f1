package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.util.cal.WFCalUtil;
import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.process.WFDuration;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This command escalates to the concerned person
 */
public class WFCmdEscalateTo extends WFCommand
{
	// operands of this command
	private WFOperand operand1		= null;	// holds the concerned authorization [ Role/User/ToEmail ]
	private WFOperand operand2		= null;	// holds the scheduled time of escalation
	private WFOperand operand3		= null;	// holds the escalation mode and the Duration for scheduled time
	
	private String calId	= null;
	/**
	* Holds whether Rule Calendar is enabled for this workitem or not. It can have values (Y/N - if any other then it is considered as N)
	*/
	private char ruleCalFlag;
	
	/** Escalation Mode type for mail */
	private String ESCALATION_MODE_MAIL					= "MAIL";
	
	
	/**
	 * Constructor
	 * @param regInfo ProcessServer (as PSRegInfo)
	 */
	public WFCmdEscalateTo ( PSRegInfo regInfo )
	{
		this.regInfo = regInfo;
	}

	/* (non-Javadoc)
	 * @see com.garlevel.omni.wf.data.command.WFCommand#execute(com.garlevel.omni.wf.data.workitem.WFWorkitem)
	 */
	public void execute ( WFWorkitem workitem )
	{
		PSUtility.writeOut ( "WFCmdEscalateTo.execute(): going to execute for wi " + workitem.getProcessInstanceId(), regInfo );

		// set() must have run first; until then the operands are null.
		String param1	= operand1.getName().trim();
		String type1	= operand1.getType().trim();
		String param2	= operand2.getName().trim();
		String param3	= operand3.getName().trim();
		String concernedAuthInfo = null;
		String comments = null;
		String message = null;
		String strTitle = "";
		
		int start		= param3.toUpperCase().indexOf("<MODE>");
		// The tag is matched case-insensitively but cut from the original text, so its case is
		// kept. 6 is the length of "<MODE>", e.g. "<Mode>MAIL</Mode>" gives "MAIL". If either tag
		// is missing, substring throws.
		String modeValue = param3.substring(start+6,param3.toUpperCase().indexOf("</MODE>"));
		XMLParser parserObj = new XMLParser(param3);
		
		/*Create WFDuration object*/
		WFDuration duration = null;
		
		try
		{
			// If parsing fails, duration stays null and every offset in getScheduledTime is 0.
			String[] durationFields = PSUtility.parseDurationFields(param3,"EscalationDuration");
			duration = new WFDuration ( durationFields );
		}
		catch(Exception exp)
		{
			PSUtility.writeErr(exp, regInfo);
		}
		
		if (modeValue.equalsIgnoreCase(ESCALATION_MODE_MAIL))
		{
			// The '@' must come after the first character for a constant to be used directly as
			// the address.
			if(type1.equalsIgnoreCase("C") && param1.indexOf("@") > 0)
			{
				concernedAuthInfo = param1;
			} else {
				// "<ROLE>" is also 6 characters, so start+6 skips the opening tag.
				start	 	 = param1.toUpperCase().indexOf("<ROLE>");
				if(start >= 0) {
					// a ROLE tag names the role whose user is to be mailed
					String roleStr = param1.substring(start+6,param1.toUpperCase().indexOf("</ROLE>"));

					concernedAuthInfo =  getMailIdForRole(roleStr,workitem);
				} else {
				
					if (type1.equalsIgnoreCase("C"))
					{
						// C (Constant) directly gives the name of user. get target E-Mail address
						concernedAuthInfo = readTargetEMailAddressInfo(param1,workitem.getProcess().getEngineName());
					}
					else
					{
						//"A"==> Attribute the value mentioned in the workitem should be taken
						String param1Val = workitem.getValueOf(param1);
						//if already it has mail id then dont try again.
						if(param1Val != null && param1Val.indexOf("@") > 0) {
							concernedAuthInfo=param1Val;
						} else {
							concernedAuthInfo = readTargetEMailAddressInfo(param1Val,workitem.getProcess().getEngineName());
						}
					}
				}				

			}
        	comments = "Work in delay !!";
            int targetActivityId = Integer.parseInt(workitem.getActivityId());
	     	try{
	     	    PSUtility.writeOut("workitem.getValueOf('ActivityName')" + workitem.getValueOf("ActivityName"), regInfo);
                String strProcessName = workitem.getProcess().getName();
                String strVersion = workitem.getProcess().getVersion();
                
                String template = workitem.getRegInfo().getTemplateHTML(workitem.getEngineName(), strProcessName,strVersion, workitem.getValueOf("ActivityName"));
                // A missing template leaves message empty, which fails the final check, so no
                // escalation is added.
                message = (template == null ? "" : template.toString());
                // Tags are replaced before the title is read, so the comment shows workitem values
                // rather than placeholders.
                message = workitem.searchAndReplaceTags(message,null);
                
                XMLParser parser = new XMLParser(message);
                strTitle = parser.getStringValueOf("title",0,Integer.MAX_VALUE,false,"");
                PSUtility.writeOut("Title fetched ::::::::::::::: " + strTitle, regInfo);
	     	}catch(Exception ex){
               PSUtility.writeErr(ex, regInfo);
		    }
		    // The default comment stays unless the template has a non-empty title.
		    if(!strTitle.equalsIgnoreCase(""))
	     		comments = strTitle;
		}
		
		String scheduledTime = getScheduledTime(workitem, param2, duration);

		// All five values must be non-empty, or nothing is added to the workitem; SUCCESS is
		// logged either way. Only MAIL mode fills message, so other modes never add escalation
		// data.
		if (	concernedAuthInfo		!= null && concernedAuthInfo.length()	> 0
				&& modeValue		!= null && modeValue.length() > 0
				&& comments		 != null && comments.length()	> 0
				&& message		   != null && message.length()	 > 0
				&& scheduledTime	 != null && scheduledTime.length() > 0 )
		{
			StringBuffer strBuff = new StringBuffer (100);
			strBuff.append ( "<Escalate>" );
			strBuff.append ( "<EscalationMode>" );
			strBuff.append ( modeValue );
			strBuff.append ( "</EscalationMode>" );

			strBuff.append ( "<ConcernedAuthInfo>" );
			strBuff.append ( concernedAuthInfo );
			strBuff.append ( "</ConcernedAuthInfo>" );

			strBuff.append ( "<Comments>" );
			strBuff.append ( comments );
			strBuff.append ( "</Comments>" );

			strBuff.append ( "<Message>" );
			strBuff.append ( message );
			strBuff.append ( "</Message>" );

			strBuff.append ( "<ScheduleTime>" );
			strBuff.append ( scheduledTime );
			strBuff.append ( "</ScheduleTime>" );

			strBuff.append ( "</Escalate>" );

			workitem.addEscalationData ( strBuff.toString() );
		}
		PSUtility.writeOut ( "WFCmdEscalateTo.execute(): SUCCESS wi " + workitem.getProcessInstanceId(), regInfo );
	}
	
	/**
	 * Returns the e-mail id for Role which is passed to this command as an argument
	 * @param roleStr Role for which user name has to be found.
	 * @param workitem Workitem
	 * @return E-Mailid for the user if found else the user name
	 */
	private String getMailIdForRole(String roleStr,WFWorkitem workitem)
	{
		String mailId = null;
		String assignedUser = null;
		String roleName = null;
		String attribute = null;
		char objectType = 'U';
		
		// "Attr.Role" splits into two tokens. The first is looked up as a workitem attribute and,
		// if that is empty, used as a group name ('G'). Any other token count, including "a.b.c",
		// treats the whole string as the role.
		StringTokenizer strToTokenize = new StringTokenizer(roleStr, ".");
		if(strToTokenize.countTokens() == 2)
		{
			String attributeOrGroupName = strToTokenize.nextToken();
			roleName = strToTokenize.nextToken().trim();
			
			attribute = workitem.getValueOf(attributeOrGroupName);
			if(attribute == null || attribute.length() == 0) // then treat the first part as a group name
			{
				attribute = attributeOrGroupName;
				objectType = 'G';
			}
		}
		else
		{
			// if no particular user has been defined then take from processedby or assigned user.
			roleName = roleStr;
			// ProcessedBy is preferred. AssignedUser is used only when ProcessedBy is null, not
			// when it is empty.
			attribute = workitem.getValueOf("ProcessedBy");
			if (attribute == null){
				attribute = workitem.getValueOf("AssignedUser");
			}
		}
		
		//To get the user which has the same role for this escalation user
		String roleUser=null;
		try{
			roleUser=getUserforRole(workitem.getProcess().getEngineName(),workitem.getRegInfo().getSessionId(), attribute,objectType, roleName);
		}catch(Exception ex){
			PSUtility.writeOut("Some error while getting User For Role in escalate to command "+workitem.getProcessInstanceId(), regInfo);
			PSUtility.writeOut(ex.getMessage(), regInfo);
		}
		if (roleUser != null && !roleUser.equals(""))
		{
			assignedUser=roleUser;
		}
		else
		{
			// With no user found, the address lookup runs for an empty name. The empty name comes
			// back unless an address is found.
			assignedUser="";
		}
		mailId= readTargetEMailAddressInfo(assignedUser,workitem.getProcess().getEngineName());
		
		return mailId;
		
	}
	
	/**
	 * To get Scheduled Time
	 * @param param2 Initially this contains the value if constant or name of attribute
	 * @param workitem work item
	 * @param duration duration - for escalation
	 * @return Scheduled time in string format
	 */
	private String getScheduledTime(WFWorkitem workitem, String param2, WFDuration duration)
	{
		try
		{
        	Date scheduledDate = null;
			// first find out whether it is value or attribute
			String escDate = workitem.getValueOf(param2);
			if(escDate == null || escDate.equals(""))
			{
				escDate = param2; 
			}
			Date parsedEscDate = Utility.parseDate(escDate,"yyyy-MM-dd H:mm:ss");
			Calendar cal = Calendar.getInstance();
			
			int years 				= 0;
			int months 				= 0;
			int days 						= 0;
			int hours 					= 0;
			int minutes 				= 0;
			int seconds 				= 0;
			
			if ( duration != null )
			{
				
				// Each duration field is read as a literal number, else as the name of a workitem
				// attribute holding a number, else 0. E.g. "2" gives 2, an attribute "Delay"
				// holding "5" gives 5, and "abc" with no such attribute gives 0.
				try
				{
					years = Integer.parseInt(duration.getYears());
				}
				catch(NumberFormatException exp)
				{
					try
					{
						years =  Integer.parseInt(workitem.getAttribute(duration.getYears()).getValue());
					}
					catch(Exception e)
					{
						years = 0;
					}
				}
				try
				{
					months = Integer.parseInt(duration.getMonths());
					
				}
				catch(NumberFormatException exp)
				{
					try
					{
						months =  Integer.parseInt(workitem.getAttribute(duration.getMonths()).getValue());
					}
					catch(Exception e)
					{
						months = 0;
					}
				}
				try
				{
					days = Integer.parseInt(duration.getDays());
					
				}
				catch(NumberFormatException exp)
				{
					try
					{
						days =  Integer.parseInt(workitem.getAttribute(duration.getDays()).getValue());
					}
					catch(Exception e)
					{
						days = 0;
					}
				}
				try
				{
					hours = Integer.parseInt(duration.getHours());
					
				}
				catch(NumberFormatException exp)
				{
					try
					{
						hours =  Integer.parseInt(workitem.getAttribute(duration.getHours()).getValue());
					}
					catch(Exception e)
					{
						hours = 0;
					}
				}
				try
				{
					minutes = Integer.parseInt(duration.getMinutes());
					
				}
				catch(NumberFormatException exp)
				{
					try
					{
						minutes =  Integer.parseInt(workitem.getAttribute(duration.getMinutes()).getValue());
					}
					catch(Exception e)
					{
						minutes = 0;
					}
				}
				try
				{
					seconds = Integer.parseInt(duration.getSeconds());
					
				}
				catch(NumberFormatException exp)
				{
					try
					{
						seconds =  Integer.parseInt(workitem.getAttribute(duration.getSeconds()).getValue());
					}
					catch(Exception e)
					{
						seconds = 0;
					}
				}
			}

		//get calendar_ID & Pid for target activity
			Object[] calId_pid	= null;
			
			calId_pid = workitem.getProcess().getCalPid(String.valueOf(workitem.getTargetActivityId()),workitem);
			
			// The working-calendar path runs only when RuleCalFlag starts with 'Y' and the target
			// activity has both a calendar id and a pid. Otherwise plain calendar arithmetic is
			// used.
			if(calId_pid != null && calId_pid[0] != null && calId_pid[1] != null && ruleCalFlag != 0 && ruleCalFlag == 'Y')
			{

			// Element 0 must be a numeric String and element 1 an Integer. Any other type throws,
			// and the method returns null.
			int calendarId = Integer.parseInt((String)(calId_pid) [0]);
			int pid = ((Integer)(calId_pid) [1]).intValue();	
			scheduledDate = WFCalUtil.getSharedInstance().getNextDateTime(parsedEscDate, days, hours, minutes, seconds, pid, calendarId);
				
				// Years and months are not passed to the working calendar. They are added
				// afterwards as plain calendar units, and only when positive.
				cal.setTime(scheduledDate);
				if(years > 0){
					cal.add(Calendar.YEAR, years);
				}
				if(months > 0){
					cal.add(Calendar.MONTH, months);
				}
			}
			else{
				if(parsedEscDate != null){
					cal.setTime(parsedEscDate);
				}
				if(years > 0){
					cal.add(Calendar.YEAR, years);
				}
				if(months > 0){
					cal.add(Calendar.MONTH, months);
				}
				cal.add(Calendar.HOUR, hours);
				cal.add(Calendar.DATE, days);
				cal.add(Calendar.MINUTE, minutes);
				cal.add(Calendar.SECOND, seconds);
			}
			
			return Utility.convertDateToString(cal);
		}catch(Exception ex){
			PSUtility.writeErr(ex, regInfo);
			return null;
		}
		
	}

	public void set ( String xml ) throws XMLParseException
	{
		XMLParser parser	= new XMLParser ( xml );
		set(parser);
	}
	
	public void set ( XMLParser parser ) throws XMLParseException
	{
		String ruleCalFlagValue = null;
		operand1 = new WFOperand();
		operand1.setName(parser.getStringValueOf("Param1", 0, Integer.MAX_VALUE, true, null));
		operand1.setType(parser.getStringValueOf("Type1", 0, Integer.MAX_VALUE, true, null));
		
		operand2 = new WFOperand();
		operand2.setName(parser.getStringValueOf("Param2", 0, Integer.MAX_VALUE, false, null));
		operand2.setType(parser.getStringValueOf("Type2", 0, Integer.MAX_VALUE, false, null));
		
		operand3 = new WFOperand();
		operand3.setName(parser.getStringValueOf("Param3", 0, Integer.MAX_VALUE, false, null));
		operand3.setType(parser.getStringValueOf("Type3", 0, Integer.MAX_VALUE, false, null));

		  ruleCalFlagValue = parser.getStringValueOf("RuleCalFlag", 0, Integer.MAX_VALUE, false, null);
         // Only the first character is kept. A missing or empty flag leaves it as char 0, which
         // the calendar check treats as not 'Y'.
         if(ruleCalFlagValue!=null && ruleCalFlagValue.length()>0)
               ruleCalFlag = ruleCalFlagValue.charAt(0);

	}

	/**
	 * Gets the DMS ID (based on object type) corresponding to the Objects name.
	 * @param objectName Name of the object 
	 * @param type Type of the object
	 * @return Returns the object index, 0 if not found
	 */
	private int getIDFromName(String strEngineName, String strDMSSession, String objectName,char type) throws Exception
	{
		int objectIndex=0;
		String xmlReqStr = CreateXML.NGOGetIDFromName(strEngineName, strDMSSession,objectName,String.valueOf(type)).toString();
		String parseXml = WFCallBroker.makeCall(regInfo, xmlReqStr);
	    XMLParser parser = new XMLParser(parseXml);
	    int nStatus = -1;
	    try
	    {
	    	// A missing or non-numeric Status counts as failure, so 0 is returned.
	    	nStatus = Integer.parseInt(parser.getValueOf("Status"));
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	    if(nStatus == 0)
	    	objectIndex = Integer.parseInt(parser.getValueOf("ObjectIndex"));
		return objectIndex;		
	}
	
	
	/**
	 * Gets the User who is having the role specified
	 */
	private String getUserforRole(String strEngineName,String strSessionId, String objectName, char objectType, String roleName) throws Exception
	{
		String userNameToReturn ="";
		String xmlReqStr = CreateXML.WFGetUsersForRole(strEngineName, strSessionId, objectName.trim(), objectType+"",roleName.trim()).toString();
		String parseXml = WFCallBroker.makeCall(regInfo, xmlReqStr);
	    XMLParser parser = new XMLParser(parseXml);
	    
	    int maincode = -1;
	    try
	    {
	    	// A missing or non-numeric Maincode counts as failure, so an empty name is returned.
	    	maincode = Integer.parseInt(parser.getValueOf("Maincode"));
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	    if(maincode == 0)
	    	userNameToReturn = parser.getValueOf("Username");

		return userNameToReturn;		
	}

	/**
	 * Gets the User e-mail id for mailing purpose
	 */
	private String readTargetEMailAddressInfo(String userName,String strEngineName) 
	{
		// fetch the e-mail Address id for the user
		try
		{
			String strSessionId = null;
			strSessionId = regInfo.getDMSSessionId(strEngineName);
			String UserEMail = "";						
			String userId="";
			PSUtility.writeOut("Reading email address of user : "+userName, regInfo);
			userId = getIDFromName(strEngineName,strSessionId,userName,'U')+"";
			if(!userId.equalsIgnoreCase(""))
			{
				StringBuffer strBuff = CreateXML.WFGetUserProperty(strEngineName, strSessionId, userId);
				String outputXML=WFCallBroker.makeCall(regInfo,strBuff.toString());
				XMLParser parser = new XMLParser(outputXML);
	        	UserEMail = parser.getStringValueOf("email", 0, Integer.MAX_VALUE, false, "");
			}
	    
		    // When no address is found or any call fails, the name passed in is returned instead.
		    return (UserEMail.equalsIgnoreCase("")?userName:UserEMail);
		}
		catch(Exception ex)
		{
			PSUtility.writeErr(ex, regInfo);
			return userName;
		}
	}
}
