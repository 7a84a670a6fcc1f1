package com.garlevel.omni.wf.util.xml.api;

import com.garlevel.omni.wf.util.xml.XMLGenerator;

/**
 * Static builders for request XML. Each method uses its own XMLGenerator, so calls share no state,
 * and each writes an Option element equal to the call name inside the begin/end call pair.
 */
public class CreateXML {

    public static StringBuffer GetActivityProperty(String engineName, String sessionId,
            String activityId, String ProcessdefId, String activityType, String extDataFlag) {
        // Defaults both flags to false, so UserDefVarFlag is sent as "N" and OmniService is left
        // out.
        return GetActivityProperty(engineName, sessionId, activityId, ProcessdefId, activityType, extDataFlag, false, false);
    }

    public static StringBuffer GetActivityProperty(String engineName, String sessionId,
            String activityId, String ProcessdefId, String activityType, String extDataFlag, 
                boolean userDefVarFlag)
    {
        // internalServiceFlag defaults to false, so no OmniService element is written.
        return GetActivityProperty(engineName, sessionId, activityId, ProcessdefId, activityType, extDataFlag, userDefVarFlag, false);
    }

    /**
     * Full form; the shorter overloads pass false for both flags.
     */
    public static StringBuffer GetActivityProperty(String engineName, String sessionId, String activityId, String ProcessdefId, String activityType, String extDataFlag, 
         boolean userDefVarFlag, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("GetActivityProperty");
      xg.writeElement("Option", "GetActivityProperty");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("ProcessDefId", ProcessdefId);
      xg.writeElement("ActivityType", activityType);
      xg.writeElement("ExtDataFlag", extDataFlag);
      // Throughout this class OmniService is written only as "Y" and only when the flag is set; a
      // false flag leaves the element out.
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      // UserDefVarFlag is always written here, as "Y" or "N", whereas OmniService is written only
      // when set; the shorter overloads therefore still send UserDefVarFlag as "N".
      if (userDefVarFlag)
            xg.writeElement("UserDefVarFlag","Y");
      else
            xg.writeElement("UserDefVarFlag","N");
      xg.writeEndCall("GetActivityProperty");
      return xg.getXml();
    }

	public static String getAnnotations(String strJtsIp, int nJtsPort,
			String strEngineName, String strSessionId, String docIndex,
			String pageNo, String prevAnnotIndex, String versionNo,
			String noOfRecordsToFetch, String sortOrder, String annotationType) {
		// This builder makes no createXMLHeader call, so the request begins at the call element,
		// and the text is returned as a String rather than the generator's StringBuffer.
		XMLGenerator xg = new XMLGenerator();
		xg.writeBeginCall("NGOGetAnnotationGroupList");
		xg.writeElement("Option", "NGOGetAnnotationGroupList");
		// The engine name is sent as CabinetName and the session id as UserDBId in this request.
		xg.writeElement("CabinetName", strEngineName);
		xg.writeElement("UserDBId", strSessionId);
		xg.writeElement("DocumentIndex", docIndex);
		xg.writeElement("PageNo", pageNo);
		xg.writeElement("PreviousAnnotationIndex", prevAnnotIndex);
		xg.writeElement("VersionNo", versionNo);
		xg.writeElement("SortOrder", sortOrder);
		xg.writeElement("NoOfRecordsToFetch", noOfRecordsToFetch);
		xg.writeElement("AnnotationType", annotationType);
		xg.writeEndCall("NGOGetAnnotationGroupList");
		return xg.getXml().toString();
	}    
	
	public static String setAnnotations(String strJtsIp, int nJtsPort,
			String strEngineName, String strSessionId, String documentIndex,
			String pageNo, String annotGroupList) {
		// Like getAnnotations, this makes no createXMLHeader call and returns a String;
		// annotGroupList is passed to writeElement as one AnnotationGroups value.
		XMLGenerator xg = new XMLGenerator();
		xg.writeBeginCall("NGOSetAnnotations");
		xg.writeElement("Option", "NGOSetAnnotations");
		xg.writeElement("CabinetName", strEngineName);
		xg.writeElement("UserDBId", strSessionId);
		xg.writeElement("DocumentIndex", documentIndex);
		xg.writeElement("PageNo", pageNo);
		xg.writeElement("AnnotationGroups", annotGroupList);
		xg.writeEndCall("NGOSetAnnotations");
		return xg.getXml().toString();
	}
    
    public static StringBuffer WFGetNextWorkItemInternal(String engineName, String processdefId, String processInstanceId, String workitemId, boolean internalServiceFlag, 
            boolean isSetParentDataRuleUsed)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WMGetNextWorkItemInternal");
      xg.writeElement("Option", "WMGetNextWorkItemInternal");
      xg.writeElement("EngineName", engineName);
      xg.writeElement    ("ProcessDefID",      processdefId);
      xg.writeElement("ProcessInstanceId",  processInstanceId);
      xg.writeElement("WorkitemId",         workitemId);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      // ReturnParentAttributes is added only when the flag is true; otherwise the element is left
      // out entirely.
      if (isSetParentDataRuleUsed)
        xg.writeElement("ReturnParentAttributes","Y");

      xg.writeEndCall("WMGetNextWorkItemInternal");
      
      return xg.getXml();
    }
    
    public static StringBuffer WFGetRoutingInfo(String engineName, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetRoutingInfo");
      xg.writeElement("Option", "WFGetRoutingInfo");
      xg.writeElement("EngineName", engineName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFGetRoutingInfo");
      return xg.getXml();
    }
    
    public static StringBuffer WFGetRoutingInfo(String engineName)
    {
        // Delegates with internalServiceFlag false, so no OmniService element is sent.
        return WFGetRoutingInfo(engineName, false);    
    }

    public static StringBuffer WFSetRoutingInfo(String engineName, 
        String dmsUserInder, String dmsUserName, String dmsUserPassword, String dmsSessionId, 
        boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetRoutingInfo");
      xg.writeElement("Option", "WFSetRoutingInfo");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("DMSUserIndex", dmsUserInder);
      xg.writeElement("DMSUserName", dmsUserName);
      // The DMS password is written as a plain element value, exactly as the caller passes it.
      xg.writeElement("DMSUserPassword", dmsUserPassword);
      xg.writeElement("DMSSessionId", dmsSessionId);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFSetRoutingInfo");
      return xg.getXml();
    }

    public static StringBuffer WFSetRoutingInfo(String engineName, 
        String dmsUserInder, String dmsUserName, String dmsUserPassword, String dmsSessionId)
    {
        // Delegates with internalServiceFlag false.
        return WFSetRoutingInfo(engineName, dmsUserInder, dmsUserName, dmsUserPassword, dmsSessionId, false);
    }
	
    public static StringBuffer WFCreateWorkItemInternal(String engineName, String sessionId, String strProcessInstanceId, 
									String workItemId, String activityId, String operand1, String value, String strProcessName, 
									String strProcessDefId, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFCreateWorkItemInternal");
      xg.writeElement("Option", "WFCreateWorkItemInternal");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionID", sessionId);
      xg.writeElement("WorkItemId",         workItemId);
      xg.writeElement("ProcessInstanceId", strProcessInstanceId);
      xg.writeElement("ProcessName", strProcessName);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("Operand", operand1);
      // value goes through writeXML rather than writeElement, so no element name is added around
      // it here; the caller's text becomes the body between Operand and OmniService as given.
      xg.writeXML(value);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFCreateWorkItemInternal");
      return xg.getXml();
    }

    /**
     * Same body as the ten-argument form, plus SynchronousRouting "Y" written after OmniService
     * when bSynchronousRouting is true.
     */
    public static StringBuffer WFCreateWorkItemInternal(String engineName, String sessionId, String strProcessInstanceId, 
									String workItemId, String activityId, String operand1, String value, String strProcessName, 
									String strProcessDefId, boolean internalServiceFlag, boolean bSynchronousRouting )
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFCreateWorkItemInternal");
      xg.writeElement("Option", "WFCreateWorkItemInternal");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionID", sessionId);
      xg.writeElement("WorkItemId",         workItemId);
      xg.writeElement("ProcessInstanceId", strProcessInstanceId);
      xg.writeElement("ProcessName", strProcessName);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("Operand", operand1);
      // As in the ten-argument form, value is written through writeXML with no wrapping element,
      // so callers supply the full fragment themselves.
      xg.writeXML(value);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      if (bSynchronousRouting)
          xg.writeElement("SynchronousRouting","Y");

      xg.writeEndCall("WFCreateWorkItemInternal");
      return xg.getXml();
    }
    
    public static StringBuffer WFCreateWorkItemInternal(String engineName, String sessionId, String strProcessInstanceId, 
									String workItemId, String activityId, String operand1, String value, 
									String strProcessName, String strProcessDefId)
    {        
        // Delegates to the eleven-argument form with both flags false, so neither OmniService nor
        // SynchronousRouting is written.
        return WFCreateWorkItemInternal(engineName, sessionId, strProcessInstanceId, 
        workItemId, activityId, operand1, value, strProcessName, 
        strProcessDefId, false, false);
    }

	/**
	 * The short form writes DMSSessionId just before TableName; the seventeen-argument form writes
	 * it last, after ValuesToMatch.
	 */
	public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
									String strProcessDefId, String activityId, String csName, String filter, 
									String orderBy, String tableName, boolean internalServiceFlag, String dmsSessionId)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetNextRecordForExport");
      xg.writeElement("Option", "WFGetNextRecordForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("CSName", csName);
      xg.writeElement("Filter", filter);
      xg.writeElement("OrderBy", orderBy);
      xg.writeElement("DMSSessionId", dmsSessionId);
      xg.writeElement("TableName", tableName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFGetNextRecordForExport");
      return xg.getXml();
    }

   public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
   								String strProcessDefId, String activityId, String csName, String filter, 
   								String orderBy, String tableName, boolean internalServiceFlag, 
   								boolean cachedVal, String currentCount, String maxRecordSize,
    	String counter, String flagRecordVal, String dateFormat, String matchVals, String dmsSessionId)
     {
      // Writes the same leading elements as the ten-argument form, then the paging and matching
      // values, with DMSSessionId at the end.
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetNextRecordForExport");
      xg.writeElement("Option", "WFGetNextRecordForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("CSName", csName);
      xg.writeElement("Filter", filter);
      xg.writeElement("OrderBy", orderBy);
      xg.writeElement("TableName", tableName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
	  
      // String.valueOf on a boolean yields "true" or "false", so CachedVal carries those words,
      // not the Y/N style the flag elements in this class use.
      xg.writeElement("CachedVal", String.valueOf(cachedVal));
      xg.writeElement("CurrentCount", currentCount);
      xg.writeElement("MaxRecordSize", maxRecordSize);
      xg.writeElement("Counter", counter);
      xg.writeElement("RecordFlag", flagRecordVal);
      xg.writeElement("Date", dateFormat);
      xg.writeElement("ValuesToMatch", matchVals);
      xg.writeElement("DMSSessionId", dmsSessionId);
      xg.writeEndCall("WFGetNextRecordForExport");
      return xg.getXml();
    } 
	
   public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
									String strProcessDefId, String activityId, String csName,
									String filter, String orderBy, String tableName, boolean cachedVal, 
									String currentCount, String maxRecordSize,
									String counter, String flagRecordVal, String dateFormat,
									String matchVals, String dmsSessionId)
    {
   	  // Inserts false as internalServiceFlag, ninth in the full form's parameter list, so no
   	  // OmniService element is written.
   	  return WFGetNextRecordForExport(engineName, sessionId, strProcessDefId, activityId, csName, filter, orderBy, tableName, 
			false, cachedVal, currentCount, maxRecordSize, counter, flagRecordVal, dateFormat, matchVals, dmsSessionId);
    } 
	
	public static StringBuffer WFGetNextRecordForExport(String engineName, String sessionId, 
									String strProcessDefId, String activityId, String csName,
									String filter, String orderBy, String tableName, String dmsSessionId)
    {
   	  // Inserts false for internalServiceFlag ahead of dmsSessionId.
   	  return WFGetNextRecordForExport(engineName, sessionId, strProcessDefId, activityId, csName, filter, orderBy, tableName, 
			false, dmsSessionId);
    } 
	
	public static StringBuffer WFGetNextSequenceForExport(String tableName, String finalExportLocation, String exportDataId,
		String currentCount, String maxRecordSize, String counter, String flagRecordVal, String engineName, String sessionId, 
		String dateValue, String csvVal, String processDefId, String activityId)
    {
      // Here EngineName and SessionId come first, and ProcessDefId and activityId are written
      // last, after ValuesToMatch.
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetNextSequenceForExport");
      xg.writeElement("Option", "WFGetNextSequenceForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("TableName", tableName);
      xg.writeElement("FinalExportLocation", finalExportLocation);
      xg.writeElement("ExportDataId", exportDataId);
      xg.writeElement("CurrentCount", currentCount);
      xg.writeElement("MaxRecordSize", maxRecordSize);
      xg.writeElement("Counter", counter);
      xg.writeElement("RecordFlag", flagRecordVal);
      xg.writeElement("Date", dateValue);
      xg.writeElement("ValuesToMatch", csvVal);
      xg.writeElement("ProcessDefId", processDefId);
      // This request spells the tag activityId; XML tag names are case-sensitive, so it is a
      // different element from the ActivityId written by the other builders.
      xg.writeElement("activityId", activityId);
      xg.writeEndCall("WFGetNextSequenceForExport");      
      return xg.getXml();
   } 
	
	/**
	 * OmniService, when set, is written between ExportSequenceNumber and OperationType.
	 */
	public static StringBuffer WFSetRecordStatusForExport(String engineName, String sessionId, 
									String csName, String status, int exportDataId, String tableName, 
                  String updateFileName, String currentDate, boolean internalServiceFlag, 
                  String countPadVal, String operationType)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetRecordStatusForExport");
      xg.writeElement("Option", "WFSetRecordStatusForExport");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("CSName", csName);
      xg.writeElement("Status", status);
      // The int is turned into its decimal text, so an exportDataId of 42 is sent as "42".
      xg.writeElement("ExportDataId", String.valueOf(exportDataId));
      xg.writeElement("TableName", tableName);

      xg.writeElement("ExportFileName", updateFileName);
      xg.writeElement("ExportFileDateTime", currentDate);
      xg.writeElement("ExportSequenceNumber", countPadVal);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeElement("OperationType", operationType);
      xg.writeEndCall("WFSetRecordStatusForExport");
      return xg.getXml();
    }

	public static StringBuffer WFSetRecordStatusForExport(String engineName, String sessionId, String csName, String status, int exportDataId, String tableName, 
									String updateFileName, String currentDate, String countPadVal, String operationType)
	{
		// Delegates with internalServiceFlag false; all other values are passed through unchanged.
		return WFSetRecordStatusForExport(engineName, sessionId, csName, status, exportDataId, tableName, updateFileName, currentDate, 
			false, countPadVal, operationType);
	}
	
	public static StringBuffer WFSetRecordStatusForExport(String engineName, String sessionId, String csName, String status, int exportDataId, String tableName, 
		String countPadVal, String operationType)
	{
		// The file name and date are passed as empty strings, so ExportFileName and
		// ExportFileDateTime are still written, with empty values rather than left out.
		return WFSetRecordStatusForExport(engineName, sessionId, csName, status, exportDataId, tableName, "", "",
			false, countPadVal, operationType);
	}

    public static StringBuffer WFGetLastExportFileTime(String engineName, String sessionId, 
    										String strProcessDefId, String activityId,  
    										String exportTable, String exportFileName,
    										String operationType)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetLastExportFileTime");
      xg.writeElement("Option", "WFGetLastExportFileTime");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("ExportTable", exportTable);
      xg.writeElement("ExportFileName", exportFileName);
      xg.writeElement("OperationType", operationType);
      xg.writeEndCall("WFGetLastExportFileTime");
      return xg.getXml();
    }

    /**
     * Same as the seven-argument form but adds ExportLocation between ExportFileName and
     * OperationType.
     */
    public static StringBuffer WFGetLastExportFileTime(String engineName, String sessionId, 
											String strProcessDefId, String activityId,  
											String exportTable, String exportFileName, 
											String exportLocation, String operationType)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetLastExportFileTime");
      xg.writeElement("Option", "WFGetLastExportFileTime");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("SessionId", sessionId);
      xg.writeElement("ProcessDefId", strProcessDefId);
      xg.writeElement("ActivityId", activityId);
      xg.writeElement("ExportTable", exportTable);
      xg.writeElement("ExportFileName", exportFileName);
      xg.writeElement("ExportLocation", exportLocation);
      xg.writeElement("OperationType", operationType);
      xg.writeEndCall("WFGetLastExportFileTime");
      return xg.getXml();
    }

	/**
	 * The engine name is written under the CabinetName tag, not EngineName.
	 */
	public static StringBuffer NGOISGetVolumeAttributes(String engineName, String volumeIndex)
	{
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("NGOISGetVolumeAttributes");
      xg.writeElement("Option", "NGOISGetVolumeAttributes");
      xg.writeElement("CabinetName", engineName);
      xg.writeElement("VolumeIndex", volumeIndex);
      xg.writeEndCall("NGOISGetVolumeAttributes");
      return xg.getXml();
	}

      /**
       * SessionId is written after the flag elements, so its position depends on which flags are
       * set.
       */
      public static StringBuffer GetProcessVariables(String processDefId, String activityId, 
                    String engineName, String sessionId, boolean internalServiceFlag, boolean userDefVarFlag) 
      {
        //Get an XMLGenerator object
        XMLGenerator xg = new XMLGenerator();
        // Set the first xml tag 
        xg.createXMLHeader(1.0f);
        xg.writeBeginCall("WFGetProcessVariables");
        xg.writeElement("Option", "WFGetProcessVariables");
        xg.writeElement("ProcessDefinitionId", processDefId);
        xg.writeElement("ActivityId", activityId);
        xg.writeElement("EngineName", engineName);
        // Unlike GetActivityProperty, UserDefVarFlag is written only when true; a false flag
        // leaves the element out instead of sending "N".
        if (userDefVarFlag)
            xg.writeElement("UserDefVarFlag", "Y");
        if (internalServiceFlag)      
            xg.writeElement("OmniService","Y");
        xg.writeElement("SessionId", sessionId);
        xg.writeEndCall("WFGetProcessVariables");
        return xg.getXml();  
     }    

     /**
      * Same element layout as GetProcessVariables; only the call and Option name differ.
      */
     public static StringBuffer GetProcessVariablesExt(String processDefId, String activityId, 
                    String engineName, String sessionId, boolean internalServiceFlag, boolean userDefVarFlag)
     {
        //Get an XMLGenerator object
        XMLGenerator xg = new XMLGenerator();
        // Set the first xml tag 
        xg.createXMLHeader(1.0f);
        xg.writeBeginCall("WFGetProcessVariablesExt");
        xg.writeElement("Option", "WFGetProcessVariablesExt");
        xg.writeElement("ProcessDefinitionId", processDefId);
        xg.writeElement("ActivityId", activityId);
        xg.writeElement("EngineName", engineName);
        if (userDefVarFlag)
            xg.writeElement("UserDefVarFlag", "Y");
        if (internalServiceFlag)      
            xg.writeElement("OmniService","Y");
        xg.writeElement("SessionId", sessionId);
        xg.writeEndCall("WFGetProcessVariablesExt");
        return xg.getXml();  
     }

    /**
     * This form writes no EngineName and no OmniService; the request holds only Option.
     */
    public static StringBuffer WFGetProxyInfo()
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetProxyInfo");
      xg.writeElement("Option", "WFGetProxyInfo");
      xg.writeEndCall("WFGetProxyInfo");
      return xg.getXml();
    }

    /**
     * Adds EngineName and, when the flag is set, OmniService to the bare WFGetProxyInfo request.
     */
    public static StringBuffer WFGetProxyInfo(String engineName, boolean internalServiceFlag)
    {
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFGetProxyInfo");
      xg.writeElement("Option", "WFGetProxyInfo");
      xg.writeElement("EngineName", engineName);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFGetProxyInfo");
      return xg.getXml();
    }


	public static StringBuffer WFSetProxyInfo(String engineName, 
									String debugFlag,
									String proxyEnabled, 
									String proxyHost,
									String proxyPort,
									String proxyUser,
									String proxyPassword, boolean internalServiceFlag)
	{
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetProxyInfo");
      xg.writeElement("Option", "WFSetProxyInfo");
      xg.writeElement("EngineName", engineName);
      xg.writeElement("DebugFlag", debugFlag);
      xg.writeElement("ProxyEnabled", proxyEnabled);
      xg.writeElement("ProxyHost", proxyHost);
      xg.writeElement("ProxyPort", proxyPort);
      xg.writeElement("ProxyUser", proxyUser);
      // The password is written as a plain element value, exactly as the caller passes it.
      xg.writeElement("ProxyPassword", proxyPassword);
      if (internalServiceFlag)
        xg.writeElement("OmniService","Y");
      xg.writeEndCall("WFSetProxyInfo");
      return xg.getXml();
	}

	/**
	 * This form writes no EngineName and never writes OmniService; only the six proxy values
	 * follow Option.
	 */
	public static StringBuffer WFSetProxyInfo(String debugFlag,
									String proxyEnabled, 
									String proxyHost,
									String proxyPort,
									String proxyUser,
									String proxyPassword)
	{
      XMLGenerator xg = new XMLGenerator();
      xg.createXMLHeader(1.0f);
      xg.writeBeginCall("WFSetProxyInfo");
      xg.writeElement("Option", "WFSetProxyInfo");
      xg.writeElement("DebugFlag", debugFlag);
      xg.writeElement("ProxyEnabled", proxyEnabled);
      xg.writeElement("ProxyHost", proxyHost);
      xg.writeElement("ProxyPort", proxyPort);
      xg.writeElement("ProxyUser", proxyUser);
      xg.writeElement("ProxyPassword", proxyPassword);
      xg.writeEndCall("WFSetProxyInfo");
      return xg.getXml();
	}

}
