/*
 * Handles a WAPI XML command that asks the engine to call an external web service for a workitem,
 * and returns the result as response XML. execute reads the Option element and passes only
 * "WFInvokeWebService" on to WFInvokeWebService. WFInvokeWebService copies the invocation settings
 * from the request into one map. It builds a WFMethodParam for each Parameter element, with that
 * element's Mapping and Filter children, and files it into one of two maps by MapType. It then
 * hands all three maps to the shared WFWebServiceUtil's invokeMethod. On success the output is
 * wrapped with MainCode 0; on an exception it builds a fault Attributes block, queues it when the
 * invocation is asynchronous, and returns MainCode 2.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFWebServiceUtil;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.axis.AxisFault;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;

/**
 * Declares no fields, so each call works only on its own parser, generator and maps, plus the
 * object that WFWebServiceUtil.getSharedInstance returns.
 */
public class WFWebServiceInvoker extends NGOServerInterface
{
	
	/**
	 * Default Constructor.
	 * 
	 */
	public WFWebServiceInvoker()
	{
	}
	
	/**
	 * Executes the supplied WAPI command. This function parses the XML
	 * command and invokes the function matching its Option.
	 * 
	 * @param strXMLWapiCmd
	 *            WAPI command in XML string to be executed
	 * @return XML String Response
	 */
	public String execute(String strXMLWapiCmd) throws WFSException,  JTSException
	{
		
		XMLGenerator objWAPIXMLCreator = null;
		XMLParser objWapiXmlParser = null;
		Object objWorkitem = null;
		String strXMLWapiResponse = "";
		objWAPIXMLCreator = new XMLGenerator();
		// The parser wraps the whole command string. The Option check below is exact and
		// case-sensitive, so "wfinvokewebservice" gets the 105 error response instead.
		objWapiXmlParser = new XMLParser(strXMLWapiCmd);

		if ( objWapiXmlParser.getValueOf("Option", "", false).equals("WFInvokeWebService") )
		{
			strXMLWapiResponse = WFInvokeWebService(objWapiXmlParser, objWAPIXMLCreator);
		}
		else
		{
			/*There is some error thats why required output is not returned*/
			strXMLWapiResponse = objWAPIXMLCreator.writeError("WFWebServiceInvoker",105,0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}

		return strXMLWapiResponse;
	}
	
	/**
	 * Exceptions raised inside the main try block are caught and reported as a MainCode 2 response
	 * rather than thrown, so the caller must read MainCode to detect failure.
	 */
	public String WFInvokeWebService(XMLParser objWapiXmlParser, XMLGenerator objWAPIXmlCreator) throws WFSException, JTSException
	{
		Object objSessionInfo = null;
		// Declared before the try so the catch block can still read the ids and InvocationType
		// copied before a failure. Any key not yet copied reads back as null.
		HashMap objProcessInstanceIds = new HashMap();
		Object objXmlParseOfAppSrc = null;
		HashMap objParamsMapN = null;
		LinkedHashMap objParamsMapF = null;
		StringBuffer strBuffResponseXML = null;
		// Stays 0 on the success path, where the zero is written as a literal; it is set to 2 only
		// in the catch block.
		int iMainCode = 0;
		try
		{
			// Each request element is stored under a key equal to its tag name, and invokeMethod
			// and the catch block read values back by those same keys.
			objProcessInstanceIds.put("EngineName",objWapiXmlParser.getValueOf("EngineName", "", false));
			objProcessInstanceIds.put("ProcessInstanceId",objWapiXmlParser.getValueOf("ProcessInstanceId", "", false));
			objProcessInstanceIds.put("WorkitemId",objWapiXmlParser.getValueOf("WorkitemId", "", false));
			objProcessInstanceIds.put("ProcessDefId",objWapiXmlParser.getValueOf("ProcessDefId", "", false));
			objProcessInstanceIds.put("ActivityId",objWapiXmlParser.getValueOf("ActivityId", "", false));
			objProcessInstanceIds.put("ServiceName",objWapiXmlParser.getValueOf("ServiceName", "", false));
			objProcessInstanceIds.put("ExtMethodIndex",objWapiXmlParser.getValueOf("ExtMethodIndex", "N", true));
			objProcessInstanceIds.put("MethodName",objWapiXmlParser.getValueOf("MethodName", "", false));
			objProcessInstanceIds.put("WSDLLocation",objWapiXmlParser.getValueOf("WSDLLocation", "", false));
			objProcessInstanceIds.put("InvocationType",objWapiXmlParser.getValueOf("InvocationType", "", false));
			
			// Proxy, timeout and server settings are kept as the raw strings from the request.
			// Nothing here parses ProxyPort, TimeOutInterval or JNDIServerPort into numbers.
			objProcessInstanceIds.put("ProxyHost",objWapiXmlParser.getValueOf("ProxyHost", "", true));
			objProcessInstanceIds.put("ProxyPort",objWapiXmlParser.getValueOf("ProxyPort", "", true));
			objProcessInstanceIds.put("ProxyUser",objWapiXmlParser.getValueOf("ProxyUser", "", true));
			objProcessInstanceIds.put("ProxyPassword",objWapiXmlParser.getValueOf("ProxyPassword", "", true));
			objProcessInstanceIds.put("ProxyEnabled",objWapiXmlParser.getValueOf("ProxyEnabled", "", false));
			
			objProcessInstanceIds.put("TimeOutInterval",objWapiXmlParser.getValueOf("TimeOutInterval", "0", true));
			
			objProcessInstanceIds.put("AppServerName",objWapiXmlParser.getValueOf("AppServerName", "0", true));
			objProcessInstanceIds.put("JNDIServerName",objWapiXmlParser.getValueOf("JNDIServerName", "0", true));
			objProcessInstanceIds.put("JNDIServerPort",objWapiXmlParser.getValueOf("JNDIServerPort", "0", true));
			objProcessInstanceIds.put("MappingFileFlag",objWapiXmlParser.getValueOf("MappingFileFlag", "N",false));
			objProcessInstanceIds.put("BasicAuthUser",objWapiXmlParser.getValueOf("BasicAuthUser", "", true));
			objProcessInstanceIds.put("BasicAuthPassword",objWapiXmlParser.getValueOf("BasicAuthPassword", "", true));
			
			//Prefix QName elements if TIBCO_FLAG is Y
			if(WfsStrings.getMessage("TIBCO_FLAG") != null && WfsStrings.getMessage("TIBCO_FLAG").equalsIgnoreCase("Y"))
				objProcessInstanceIds.put("QNamePrefixFlag",">");
			else
				objProcessInstanceIds.put("QNamePrefixFlag","");

			// Compares the debug element with equalsIgnoreCase, so "TRUE" or "True" also turns
			// debugging on. The flag is set on the object getSharedInstance returns, not on a
			// per-call copy.
			WFWebServiceUtil.getSharedInstance().setDebug(objWapiXmlParser.getValueOf("debug").equalsIgnoreCase("true"));

			//String keys are looked up in upper case, matching how they are stored
			objParamsMapF = new LinkedHashMap()
			{
	  			 // Only get is overridden, so callers must upper-case keys themselves when they
	  			 // put. For example, get("FaultDesc#0") looks up "FAULTDESC#0", and non-String
	  			 // keys pass through unchanged.
	  			 public Object get(Object key)
				 {
					if (key != null && key instanceof String)
					{
						return super.get(((String)key).toUpperCase());
					}
					return super.get(key);
				 }
			};
			// Holds every parameter whose MapType is not "F". It is a plain HashMap, so it keeps
			// no order, while the F map above is a LinkedHashMap that keeps the order Parameters
			// appear in the request.
			objParamsMapN = new HashMap()
			{
	  			 public Object get(Object key)
				 {
					if (key != null && key instanceof String)
					{
						return super.get(((String)key).toUpperCase());
					}
					return super.get(key);
				 }
			};

						int iParameterIndex = 0;
						String strParamName = null;
						String strClassName = null;
						int iParamType = 0;
						String strMapType= null;
						int 	iDataStructureId = 0;
						int 	iParentDataStructureId = 0;
						String 	strMappedFieldName= null;
						String 	strMappedFieldCategory= null;
						String 	strOccurrence= null;
						String 	strValue= null;
						String 	strQueryStr= null;
						
						int iSubMappingsStartIndex = 0;

						// Counts Parameter elements across the whole command, so the loop below
						// runs once for each of them.
						int iNoOfParameters = objWapiXmlParser.getNoOfFields("Parameter", 0, Integer.MAX_VALUE);
						int iParamStartIndex = 0;
						int iParamEndIndex = 0;
					for(int p=0; p< iNoOfParameters; p++)
					{
						
						// Each search starts at the previous Parameter's end index, so the loop
						// walks the Parameter elements in document order; the first search starts
						// at 0.
						iParamStartIndex = objWapiXmlParser.getStartIndex("Parameter", iParamEndIndex, Integer.MAX_VALUE);
						iParamEndIndex = objWapiXmlParser.getEndIndex("Parameter", iParamStartIndex, Integer.MAX_VALUE);
						// Integer.parseInt throws NumberFormatException on an empty or non-numeric
						// ParameterIndex, ParamType, DataStructureId or ParentDataStructureId. The
						// catch block turns that into a MainCode 2 response.
						iParameterIndex = Integer.parseInt(objWapiXmlParser.getValueOf("ParameterIndex", iParamStartIndex, iParamEndIndex));
						strParamName = objWapiXmlParser.getValueOf("ParamName", iParamStartIndex, iParamEndIndex);
						strClassName = objWapiXmlParser.getValueOf("ClassName", iParamStartIndex, iParamEndIndex);
						iParamType = Integer.parseInt(objWapiXmlParser.getValueOf("ParamType", iParamStartIndex, iParamEndIndex));
						strMapType = objWapiXmlParser.getValueOf("MapType", iParamStartIndex, iParamEndIndex);
						iDataStructureId = Integer.parseInt(objWapiXmlParser.getValueOf("DataStructureId", iParamStartIndex, iParamEndIndex));
						iParentDataStructureId = Integer.parseInt(objWapiXmlParser.getValueOf("ParentDataStructureId", iParamStartIndex, iParamEndIndex));
						strMappedFieldName = objWapiXmlParser.getValueOf("MappedFieldName", iParamStartIndex, iParamEndIndex);
						strMappedFieldCategory = objWapiXmlParser.getValueOf("MappedFieldCategory", iParamStartIndex, iParamEndIndex);
						strOccurrence = objWapiXmlParser.getValueOf("Occurrence", iParamStartIndex, iParamEndIndex);
						strValue = objWapiXmlParser.getValueOf("Value", iParamStartIndex, iParamEndIndex);
						strQueryStr = objWapiXmlParser.getValueOf("QueryStr", iParamStartIndex, iParamEndIndex);
						// The key joins the name and the parent id. For example, FaultDesc with
						// parent 0 gives "FaultDesc#0", stored as "FAULTDESC#0". A later Parameter
						// with the same name and parent replaces the earlier entry.
						String strMapKey = strParamName+"#"+iParentDataStructureId;
						WFWebServiceUtil.WFMethodParam objWFMethodParam = WFWebServiceUtil.getSharedInstance().
										createWFMethodParam(iParameterIndex, strParamName, strClassName, iParamType, strMapType, 
												iDataStructureId, iParentDataStructureId, strMappedFieldName, strMappedFieldCategory,
												strOccurrence, strValue, strQueryStr.toString(), null);
						// iSubMappingsStartIndex is also the cursor: after each Mapping it holds
						// that Mapping's end index, so the next search begins after it. The count
						// covers every Mapping in the Parameter, but searching starts at
						// SubMappings.
						iSubMappingsStartIndex = objWapiXmlParser.getStartIndex("SubMappings", iParamStartIndex, iParamEndIndex);
						int iNoOfMappings = objWapiXmlParser.getNoOfFields("Mapping", iParamStartIndex, iParamEndIndex);
						int iMappingStartIndex = 0;
						for(int j=0;j<iNoOfMappings;j++)
						{
							iMappingStartIndex = objWapiXmlParser .getStartIndex("Mapping", iSubMappingsStartIndex, iParamEndIndex);
							iSubMappingsStartIndex = objWapiXmlParser .getEndIndex("Mapping", iMappingStartIndex, iParamEndIndex);
							String strColumnName = objWapiXmlParser.getValueOf("ColumnName", iMappingStartIndex, iSubMappingsStartIndex);
							String strPropertyName = objWapiXmlParser.getValueOf("PropertyName", iMappingStartIndex, iSubMappingsStartIndex);
							objWFMethodParam.addMapping(strColumnName, strPropertyName, null);
						}
						// Same cursor pattern as the mappings: iSubFiltersStartIndex moves to each
						// Filter's end index so the next Filter search begins after it.
						int iSubFiltersStartIndex = objWapiXmlParser .getStartIndex("Filters", iParamStartIndex, iParamEndIndex);
						int iNoOfFilters = objWapiXmlParser.getNoOfFields("Filter", iParamStartIndex, iParamEndIndex);
						int iFilterStartIndex = 0;
						for(int j=0;j<iNoOfFilters;j++)
						{
							iFilterStartIndex = objWapiXmlParser .getStartIndex("Filter", iSubFiltersStartIndex, iParamEndIndex);
							iSubFiltersStartIndex = objWapiXmlParser .getEndIndex("Filter", iFilterStartIndex, iParamEndIndex);
							String strColumnName = objWapiXmlParser.getValueOf("ColumnName", iFilterStartIndex, iSubFiltersStartIndex);
							String strPropertyName = objWapiXmlParser.getValueOf("PropertyName", iFilterStartIndex, iSubFiltersStartIndex);
							objWFMethodParam.addFilter(strColumnName, strPropertyName, null);
						}
						
						// A MapType of "F" in any case goes to the ordered map. Every other value,
						// including an empty one, goes to the N map, which is the only map the
						// fault lookups below consult.
						if (strMapType.equalsIgnoreCase("F"))
							objParamsMapF.put(strMapKey.toUpperCase(), objWFMethodParam);
						else
							objParamsMapN.put(strMapKey.toUpperCase(), objWFMethodParam);

					}
					
					//Invoke
					String wfWebServiceOutputParams = WFWebServiceUtil.getSharedInstance().invokeMethod(objProcessInstanceIds, objParamsMapF, objParamsMapN);

				// The output text from invokeMethod is appended as is between the output wrapper
				// tags. The success Exception block carries only MainCode 0, with no Subject or
				// Description.
				strBuffResponseXML = new StringBuffer(20);
				strBuffResponseXML.append(objWAPIXmlCreator.createOutputFile("WFInvokeWebService"));
				strBuffResponseXML.append(wfWebServiceOutputParams);
				strBuffResponseXML.append("<Exception>").append("\n");
				strBuffResponseXML.append("<MainCode>").append("0").append("</MainCode>").append("\n");
				strBuffResponseXML.append("</Exception>\n");
				strBuffResponseXML.append(objWAPIXmlCreator.closeOutputFile("WFInvokeWebService"));
		}
		
		catch(Exception ex)
		{
			// The return value is not used.
			WFWebServiceUtil.getSharedInstance();
			XMLGenerator faultXmlGen = new XMLGenerator();
			StringBuffer strBfrResponse = new StringBuffer(20);
			// Set only when an AxisFault's cause is a java.rmi.ConnectException. It chooses
			// between Fault value 2 and value 1 further down.
			boolean connectFailed = false;

			try
			{
				Element eAppServerResponse = null;
				
				// If the failure came before these ids were copied, the map returns null and null
				// is passed to writeValueOf.
				strBfrResponse.append(faultXmlGen.writeValueOf("EngineName", (String)objProcessInstanceIds.get("EngineName")));
				strBfrResponse.append(faultXmlGen.writeValueOf("ProcessDefId", (String)objProcessInstanceIds.get("ProcessDefId")));
				strBfrResponse.append(faultXmlGen.writeValueOf("ActivityId", (String)objProcessInstanceIds.get("ActivityId")));
				strBfrResponse.append(faultXmlGen.writeValueOf("ProcessInstanceId", (String)objProcessInstanceIds.get("ProcessInstanceId")));
				strBfrResponse.append(faultXmlGen.writeValueOf("WorkitemId", (String)objProcessInstanceIds.get("WorkitemId")));
				strBfrResponse.append("<Attributes>");
	
				// The description attribute is written only if the request defined a non-F
				// Parameter named FaultDesc with parent id 0. That parameter's mappedFieldName
				// becomes the attribute Name.
				WFWebServiceUtil.WFMethodParam objWFMethodParamFault = (WFWebServiceUtil.WFMethodParam)objParamsMapN.get("FaultDesc#0");
				StringBuffer faultDesc = new StringBuffer(50);
				if (objWFMethodParamFault != null)
				{
						strBfrResponse.append("<Attribute>");
						strBfrResponse.append(faultXmlGen.writeValueOf("Name", objWFMethodParamFault.mappedFieldName));
						strBfrResponse.append("<Value>");
						faultDesc.append("[Exception] :: ");
						// For an AxisFault, the fault code is always added. The fault string is
						// added if it is non-empty; otherwise each detail element's inner XML is
						// added, separated by spaces. Any other exception is appended through its
						// toString.
						if (ex instanceof AxisFault)
						{
							AxisFault fault = (AxisFault)ex;
							faultDesc.append(", [FaultCode] :: "+fault.getFaultCode());
							if (fault.getFaultString() != null && !fault.getFaultString().equals("")){
								faultDesc.append(", [FaultString] :: "+fault.getFaultString());
							}
							else if (fault.getFaultDetails() != null) {
								faultDesc.append(", [FaultDetails] :: ");
								Element[] details = fault.getFaultDetails();
								for (int j =0 ; j < details.length ; j++)
								{
									faultDesc.append(XMLUtils.getInnerXMLString(details[j])).append(" ");
								}
							}
							if (fault.getCause() != null && (fault.getCause() instanceof ConnectException)){
								connectFailed = true;
							}		
					
						}
						else
							faultDesc.append(ex);
						// Descriptions longer than 1000 characters keep only the first 999
						// (substring(0,999)). For example, a 1500-character text keeps 999, while
						// one of exactly 1000 is kept whole.
						if (faultDesc != null && faultDesc.length() > 1000)
							strBfrResponse.append(faultDesc.substring(0,999));
						else
							strBfrResponse.append(faultDesc);
						strBfrResponse.append("</Value>");
						strBfrResponse.append("<Type>").append("10").append("</Type>");
						strBfrResponse.append("</Attribute>");
						
				}
				// Same lookup rule as FaultDesc: this attribute appears only for a non-F Parameter
				// named Fault with parent id 0.
				objWFMethodParamFault = (WFWebServiceUtil.WFMethodParam)objParamsMapN.get("Fault#0");
				if (objWFMethodParamFault != null)
				{
						strBfrResponse.append("<Attribute>");
						strBfrResponse.append(faultXmlGen.writeValueOf("Name", objWFMethodParamFault.mappedFieldName));
						strBfrResponse.append("<Value>");
						// Writes 1 for any failure, or 2 when the AxisFault's cause was a
						// ConnectException.
						if (!connectFailed)
							strBfrResponse.append("1");
						else 
							strBfrResponse.append("2");
						strBfrResponse.append("</Value>");
						strBfrResponse.append("<Type>").append("3").append("</Type>");
						strBfrResponse.append("</Attribute>");
				}
				strBfrResponse.append("</Attributes>");
				// Only InvocationType "A", in any case, sends the Attributes block to the response
				// queue. If InvocationType was never copied, the null cast throws here and the
				// inner catch absorbs it.
				if (((String)objProcessInstanceIds.get("InvocationType")).equalsIgnoreCase("A")){
					WFWebServiceUtil.getSharedInstance().sendToResQueue(objProcessInstanceIds, strBfrResponse.toString());
				}
			}
			catch (Exception e1) {
				// The inner catch only logs, so a failure while building or queueing the fault
				// block still leads to the normal MainCode 2 response.
				WFSUtil.printErr(" [WFWebServiceInvoker] WFInvokeWebService ... ignoring exception in sending fault message for asynchronous invocation " + e1);
			}
			
			// Logs the original exception, not the inner one.
			WFSUtil.printErr("", ex);
			iMainCode = 2;
			strBuffResponseXML = new StringBuffer(20);
			strBuffResponseXML.append(objWAPIXmlCreator.createOutputFile("WFInvokeWebService"));
			// Response carries whatever fault XML was built before any inner failure, so it may be
			// partial or empty.
			strBuffResponseXML.append(objWAPIXmlCreator.writeValueOf("Response", strBfrResponse.toString()));
			strBuffResponseXML.append("<Exception>").append("\n");
			strBuffResponseXML.append(objWAPIXmlCreator.writeValueOf("MainCode", String.valueOf(iMainCode)));
			strBuffResponseXML.append(objWAPIXmlCreator.writeValueOf("Subject", WFSErrorMsg.getMessage(iMainCode)));
			// Description is the exception's getMessage(), which may be null for exceptions
			// created without a message.
			strBuffResponseXML.append(objWAPIXmlCreator.writeValueOf("Description", ex.getMessage()));
			strBuffResponseXML.append("</Exception>\n");
			strBuffResponseXML.append(objWAPIXmlCreator.closeOutputFile("WFInvokeWebService"));
		}
		
		// Returns either the success buffer or the fault buffer, whichever was built last.
		return strBuffResponseXML.toString();
	}	
	

}
