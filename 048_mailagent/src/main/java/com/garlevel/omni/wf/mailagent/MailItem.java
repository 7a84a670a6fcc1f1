/*
 * Holds one outgoing mail request: sender, recipient lists, subject, body, attachment descriptors,
 * priority, workflow identifiers, zip settings and retry count. set reads each value from an
 * XMLParser by tag name, parsing TaskID, Priority and NoOfTrials as integers, then fills an empty
 * sender from the registration info and rejects an item with no sender or no recipient.
 * setTestData instead takes sender, recipients, subject and message from the registration info's
 * test settings and checks them the same way. Only the MailAgentRegInfo constructor stores
 * regInfo, so to get the sender fallback and zip-flag logging with XML input, construct with
 * regInfo and then call set.
 */
package com.garlevel.omni.wf.mailagent;

import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

/**
 * This class uses mailinfo xml data and sets in a class
 */

public class MailItem 
{
    /**
     * Task identifier read by set through Integer.parseInt, so a non-numeric TaskID makes set
     * throw NumberFormatException before any later field is read.
     */
    private int		iTaskId;
    private String	strFrom;
    /**
     * Recipient lists are kept as raw strings; setTestData treats them as comma-separated when it
     * drops a leading "null" entry.
     */
    private String	strTo;
    private String	strCC;
    private String	strSubject;
    private String	strMessage;
	private String	strContentType;
	private String	strAttachmentISIndex;
	private String	strAttachmentNames;
	private String	strAttachmentExts; 
	/**
	 * Priority is parsed as an integer, with "1" passed as the last argument of its lookup.
	 */
	private int	    iPriority;
	private String	strInsertedTime;
	private String	strInsertedBy;
	private String	strMailActionType;
	private String	strProcessDefId;
	private String	strProcessInstanceId;
	private String	strWorkitemId;
	private String	strActivityId;
	
	/**
	 * Stays null when the object is built from an XMLParser, and set checks for null before each
	 * use.
	 */
	private MailAgentRegInfo regInfo;
	/**
	 * True only when the ZipFlag value equals "Y" in any case; any other value, including the "N"
	 * passed as the last argument of its lookup, gives false.
	 */
	private boolean bZipFlag;
	private String  strZipName;
	/**
	 * Kept as text and not parsed or range-checked in this class.
	 */
	private String  strMaxZipSize;
	private String  strAlternateMessage;
	private String	strBCC;
	/**
	 * Retry count, parsed from NoOfTrials or set directly; nothing here changes it after that.
	 */
	private int	noOfTrial;

	/**
	 * Leaves every field but regInfo at its default until set or setTestData is called.
	 */
	public MailItem(MailAgentRegInfo regInfo)
    {
		this.regInfo = regInfo;
    }
	
    /**
     * regInfo is still null when set runs from here, so an empty MailFrom cannot fall back to the
     * registration sender and throws XMLParseException.
     */
    public MailItem(XMLParser xmlParser) throws NumberFormatException, XMLParseException
    {
        set(xmlParser);
    }    
    
    /**
     * Fields are assigned in order, so if a parse or validation step throws, fields set before
     * that step keep their new values.
     */
    public void set(XMLParser xmlParser) throws XMLParseException, NumberFormatException
    {
        setITaskId(Integer.parseInt(xmlParser.getStringValueOf("TaskID",0,Integer.MAX_VALUE,true,"")));
        setStrFrom(xmlParser.getStringValueOf("MailFrom",0,Integer.MAX_VALUE,false,""));
        setStrTo(xmlParser.getStringValueOf("MailTo",0,Integer.MAX_VALUE,false,""));
        setStrCC(xmlParser.getStringValueOf("MailCC",0,Integer.MAX_VALUE,false,""));
        setStrBCC(xmlParser.getStringValueOf("MailBCC",0,Integer.MAX_VALUE,false,""));
        setStrSubject(xmlParser.getStringValueOf("MailSubject",0,Integer.MAX_VALUE,false,""));
        setStrMessage(xmlParser.getStringValueOf("MailMessage",0,Integer.MAX_VALUE,false,""));
        setStrContentType(xmlParser.getStringValueOf("ContentType",0,Integer.MAX_VALUE,false,""));
        setStrAttachmentISIndex(xmlParser.getStringValueOf("AttachmentISIndex",0,Integer.MAX_VALUE,false,""));
        setStrAttachmentNames(xmlParser.getStringValueOf("AttachmentNames",0,Integer.MAX_VALUE,false,""));
        setStrAttachmentExts(xmlParser.getStringValueOf("AttachmentExts",0,Integer.MAX_VALUE,false,""));
        setIPriority(Integer.parseInt(xmlParser.getStringValueOf("Priority",0,Integer.MAX_VALUE,false,"1")));
        setStrInsertedTime(xmlParser.getStringValueOf("InsertedTime",0,Integer.MAX_VALUE,false,""));
        setStrInsertedBy(xmlParser.getStringValueOf("InsertedBy",0,Integer.MAX_VALUE,false,""));
        setStrMailActionType(xmlParser.getStringValueOf("MailActionType",0,Integer.MAX_VALUE,false,""));
        setStrProcessDefId(xmlParser.getStringValueOf("ProcessDefId",0,Integer.MAX_VALUE,false,""));
        setStrProcessInstanceId(xmlParser.getStringValueOf("ProcessInstanceId",0,Integer.MAX_VALUE,false,""));
        setStrWorkitemId(xmlParser.getStringValueOf("WorkitemId",0,Integer.MAX_VALUE,false,""));
        setStrActivityId(xmlParser.getStringValueOf("ActivityId",0,Integer.MAX_VALUE,false,""));
        
        // Read before the log lines below so that the logged value is the flag just parsed.
        setZipFlag(xmlParser.getStringValueOf("ZipFlag",0,Integer.MAX_VALUE,false,"N").equalsIgnoreCase("Y"));
        if(regInfo != null)
        {
            regInfo.getServiceLogger().printOut("Zipflag ::: ");
            regInfo.getServiceLogger().printOut(getZipFlag());
        }
        setZipName(xmlParser.getStringValueOf("ZipName",0,Integer.MAX_VALUE,false,"Default"));
        setMaxZipSize(xmlParser.getStringValueOf("MaxZipSize",0,Integer.MAX_VALUE,false,"0"));
        setAlternateMessage(xmlParser.getStringValueOf("AlternateMessage",0,Integer.MAX_VALUE,false,"Maximum zip size exceeded."));
        // Parsed with Integer.parseInt, so a non-numeric NoOfTrials throws NumberFormatException
        // after all the text fields have been set.
        setNoOfTrial(Integer.parseInt(xmlParser.getStringValueOf("NoOfTrials",0,Integer.MAX_VALUE,false,"0")));
        
        
        // The registration user address replaces a sender that is null or only whitespace, but
        // only when regInfo is present.
        if(regInfo != null && (getStrFrom()==null || getStrFrom().trim().equals("")))
			setStrFrom(regInfo.getMailInfo().getUserEmail());
		// This check runs after the fallback, so it fails only when both the XML value and the
		// fallback are empty.
		if(getStrFrom()==null || getStrFrom().trim().equals("") )
            throw new XMLParseException(0,"Exception", "Mail From found NULL !!!!!!!!!!" );

        // At least one of To, CC and BCC must hold a non-whitespace character; To and CC blank
        // with BCC holding one address still passes.
        if(!(getStrTo()!=null && getStrTo().trim().length()>0 ) && !(getStrCC()!=null && getStrCC().trim().length()>0 ) && !(getStrBCC()!= null && getStrBCC().trim().length()>0 ) )
            throw new XMLParseException(0,"Exception", " All MailTo, MailCC  And MailBCC are null");
    }	

    /**
     * Overwrites only sender, recipients, subject and message, keeping every other field; the
     * regInfo argument is dereferenced immediately and must not be null.
     */
    public void setTestData(MailAgentRegInfo regInfo) throws XMLParseException, NumberFormatException
    {
        //read test data
        setStrFrom(regInfo.getTestEmailFrom());
        setStrTo(regInfo.getTestEmailTo());
        setStrCC(regInfo.getTestEmailCC());
		setStrBCC(regInfo.getTestEmailBCC());
        setStrSubject(regInfo.getTestEmailSubject());
        setStrMessage(regInfo.getTestEmailMessage());

      	// Besides an empty sender, either of two fixed sender addresses is also replaced by the
      	// registration user address.
      	if(getStrFrom()==null || getStrFrom().trim().equals("")||getStrFrom().trim().equals("workflow_do_not_reply@mailer.example")||getStrFrom().trim().equals("no-reply@mailer.example"))
		{
			setStrFrom(regInfo.getMailInfo().getUserEmail());
        }
        if(getStrFrom()==null || getStrFrom().trim().equals("") )
        {
            throw new XMLParseException(0,"Exception", "Mail From found NULL !!!!!!!!!!" );
        }
        // Unlike set, BCC does not count here, so a test item whose only recipient is in BCC
        // throws.
        if(!(getStrTo()!=null && getStrTo().trim().length()>0 ) && !(getStrCC()!=null && getStrCC().trim().length()>0 ) )
        {
            throw new XMLParseException(0,"Exception", "Both MailTo and MailCC are null");
        }
        // Drops only the first entry when it reads "null" in any case: "null,x" has its comma at
        // index 4, the prefix "null" matches, and the list becomes "x"; "null,null,x" becomes
        // "null,x".
        if(getStrTo()!=null && (getStrTo().indexOf(",")!=-1)&&(getStrTo().substring(0,getStrTo().indexOf(",")).trim().equalsIgnoreCase("null")))
        {
            setStrTo(getStrTo().substring(getStrTo().indexOf(",")+1));
        }
        // Same single leading "null" removal as for To, applied to the CC list.
        if(getStrCC()!=null && (getStrCC().indexOf(",")!=-1)&&(getStrCC().substring(0,getStrCC().indexOf(",")).trim().equalsIgnoreCase("null")))
        {
            setStrCC(getStrCC().substring(getStrCC().indexOf(",")+1));
        }
    }

    public int getITaskId()
    {
        return iTaskId;
    }
    public int getIPriority()
    {
        return iPriority;
    }
    public String getStrActivityId()
    {
        return strActivityId;
    }
    public String getStrAttachmentISIndex()
    {
        return strAttachmentISIndex;
    }
    public String getStrAttachmentNames()
    {
        return strAttachmentNames;
    }
    public String getStrCC()
    {
        return strCC;
    }
	
    public String getStrBCC()
    {
        return strBCC;
    }
	
    public String getStrContentType()
    {
        return strContentType;
    }
    public String getStrFrom()
    {
        return strFrom;
    }
    public String getStrInsertedBy()
    {
        return strInsertedBy;
    }
    public String getStrInsertedTime()
    {
        return strInsertedTime;
    }
    public String getStrMailActionType()
    {
        return strMailActionType;
    }
    public String getStrMessage()
    {
        return strMessage;
    }
    public String getStrProcessDefId()
    {
        return strProcessDefId;
    }
    public String getStrProcessInstanceId()
    {
        return strProcessInstanceId;
    }
    public String getStrTo()
    {
        return strTo;
    }
    public String getStrWorkitemId()
    {
        return strWorkitemId;
    }
    public void setITaskId(int i)
    {
        iTaskId = i;
    }
    public void setIPriority(int priority)
    {
        iPriority = priority;
    }
    public void setStrActivityId(String string)
    {
        strActivityId = string;
    }
    public void setStrAttachmentISIndex(String string)
    {
        strAttachmentISIndex = string;
    }
    public void setStrAttachmentNames(String string)
    {
        strAttachmentNames = string;
    }
    public void setStrCC(String string)
    {
        strCC = string;
    }
	
    public void setStrBCC(String string)
    {
        strBCC = string;
    }
    public void setStrContentType(String string)
    {
        strContentType = string;
    }
    public void setStrFrom(String string)
    {
        strFrom = string;
    }
    public void setStrInsertedBy(String string)
    {
        strInsertedBy = string;
    }
    public void setStrInsertedTime(String string)
    {
        strInsertedTime = string;
    }
    public void setStrMailActionType(String string)
    {
        strMailActionType = string;
    }
    public void setStrMessage(String string)
    {
        strMessage = string;
    }
    public void setStrProcessDefId(String string)
    {
        strProcessDefId = string;
    }
    public void setStrProcessInstanceId(String string)
    {
        strProcessInstanceId = string;
    }
    public void setStrSubject(String string)
    {
        strSubject = string;
    }
    public void setStrTo(String string)
    {
        strTo = string;
    }
    public void setStrWorkitemId(String string)
    {
        strWorkitemId = string;
    }

	/**
	 * Overrides the count that set parsed from NoOfTrials.
	 */
	public void setNoOfTrial(int i)
    {
        noOfTrial = i;
    }
	   
	   
    public String getStrSubject()
    {
        return strSubject;
    }
	public void setStrAttachmentExts(String string)
    {
        strAttachmentExts = string;
    }
    public String getStrAttachmentExts()
    {
        return strAttachmentExts;
    }
    public void setZipFlag (boolean boolZipFlag)
    {
        bZipFlag = boolZipFlag;
    }
    public boolean getZipFlag()
    {
        return bZipFlag;
    }
    public void setZipName (String name)
    {
        strZipName = name;
    }
    public String getZipName()
    {
        return strZipName;
    }
    public void setMaxZipSize (String size)
    {
        strMaxZipSize = size;
    }
    public String getMaxZipSize()
    {
        return strMaxZipSize;
    }
    public void setAlternateMessage(String message)
    {
        strAlternateMessage = message;
    }
    public String getAlternateMessage()
    {
        return strAlternateMessage;
    }
	/**
	 * Returns the parsed or assigned count unchanged; no retry is counted in this class.
	 */
	public int getNoOfTrial()
    {
        return noOfTrial;
    }
}
