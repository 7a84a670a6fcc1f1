package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.WFTransactionFree;
import com.garlevel.omni.jts.util.WFConfigurationLocator;
import com.garlevel.omni.jts.util.WFRoutingUtil;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;
import com.garlevel.omni.jts.util.WFWebServiceUtilAxis2;
import com.garlevel.omni.wf.util.app.NGEjbClient;
import com.garlevel.omni.wf.util.misc.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.ProtocolException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

public class WFInternal extends NGOServerInterface {

	/**
	 * Converts the WSDL of every web-service external method ('W') of the process and reports
	 * where the generated data-structure jar is expected. On any failure it returns a general
	 * error XML built from mainCode and subCode instead of the output XML.
	 */
	private static String WFWSDL2Java(Connection con, XMLParser objParser, XMLGenerator objGen) {
		String jarPath = null;
		String sEngineName = null;
		int iProcessDefid;
		int mainCode = 0;
		int subCode = 0;
		int e_iStartNodeIndex = 0;
		int e_iEndNodeIndex = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		String wsdlLocation = null;
		StringBuffer sOutputXML = new StringBuffer(100);
		HashMap propMap = new HashMap();

		Properties proxyProperties = null;

		XMLGenerator gen = new XMLGenerator();
		try {
			sEngineName = objParser.getValueOf("EngineName", "", false);
			iProcessDefid = objParser.getIntOf("ProcessDefId", 0, false);
			int dbType = ServerProperty.getReference().getDBType(sEngineName);
			e_iStartNodeIndex = objParser.getStartIndex("ProxySettings", e_iEndNodeIndex, Integer.MAX_VALUE);
			e_iEndNodeIndex = objParser.getEndIndex("ProxySettings", e_iStartNodeIndex, Integer.MAX_VALUE);
			proxyProperties = WFTransactionFree.getProxyProperties();
			propMap.put("Debug", (String) proxyProperties.get("DebugFlag"));
			propMap.put("ProxyHost", (String) proxyProperties.get("ProxyHost"));
			propMap.put("ProxyPort", (String) proxyProperties.get("ProxyPort"));
			propMap.put("ProxyUser", (String) proxyProperties.get("ProxyUser"));
			propMap.put("ProxyPassword", (String) proxyProperties.get("ProxyPassword") != null
					? Utility.decode((String) proxyProperties.get("ProxyPassword"))
					: null);
			propMap.put("ProxyEnabled", (String) proxyProperties.get("ProxyEnabled"));
			propMap.put("GenerateDataStructure", "true");
			propMap.put("BasicAuthUser", objParser.getValueOf("BasicAuthUser", "", true));
			propMap.put("BasicAuthPassword", objParser.getValueOf("BasicAuthPassword", "", true));
			WFWebServiceHelperUtil wfWebServiceHelperUtil = WFWebServiceHelperUtil.getSharedInstance();
			// Getting WSDLURLID from ExtMethodDefTable and getting WSDLURL of same ID from WFWebServiceInfoTable and
			// then converting it.
			pstmt = con
					.prepareStatement("Select WSDLURL From ExtMethodDefTable " + WFSUtil.getTableLockHintStr(dbType)
							+ ", WFWebServiceInfoTable " + WFSUtil.getTableLockHintStr(dbType)
							+ " where WFWebServiceInfoTable.ProcessDefId = ExtMethodDefTable.ProcessDefId AND WFWebServiceInfoTable.WSDLURLID = ExtMethodDefTable.SearchCriteria AND ExtMethodDefTable.ProcessDefId = ? and ExtAppType = "
							+ WFSUtil.TO_STRING("W", true, dbType));
			pstmt.setInt(1, iProcessDefid);
			pstmt.execute();
			rs = pstmt.getResultSet();
			// Every matching row is converted in turn, so wsdlLocation ends up holding the last
			// URL read. If no row matches, nothing is converted but the success output is still
			// returned.
			while (rs != null && rs.next()) {
				wsdlLocation = rs.getString("WSDLURL");
				propMap.put("WSDLLocation", wsdlLocation);
				wfWebServiceHelperUtil.convertWSDL(propMap, objParser);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			// Without a configured location, the working directory is used with a trailing
			// separator, e.g. "/opt/app" becomes "/opt/app/WFSConfig/WSTemp/datastruct.jar".
			jarPath = WFConfigurationLocator.getSharedInstance().getPath("Omniflow_Config_Location");
			if (jarPath == null || jarPath.equals("")) {
				jarPath = System.getProperty("user.dir");
				if (!jarPath.endsWith(System.getProperty("file.separator"))) {
					jarPath = jarPath + System.getProperty("file.separator");
				}
			}
			jarPath = jarPath + "WFSConfig" + File.separator + "WSTemp" + File.separator + "datastruct.jar";

			// Make Output XML
			sOutputXML
					.append(gen.createOutputFile("WFWSDL2Java"));
			sOutputXML
					.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			sOutputXML.append("<DataStructureLocation>");
			sOutputXML.append(jarPath);
			sOutputXML.append("</DataStructureLocation>");
			sOutputXML.append(gen.closeOutputFile("WFWSDL2Java"));

		} catch (FileNotFoundException e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			subCode = 841;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (ProtocolException e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			subCode = 842;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode);
		} catch (IOException e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			descr = e.getMessage();
			// a 503 in the message is reported together with the WSDL location
			if (descr.indexOf("503") != -1) {
				subCode = 841;
				descr = wsdlLocation;
			} else {
				subCode = 843;
				descr = "";
			}
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = WFSErrorMsg.getMessage(subCode) + descr;
		} catch (Exception e) {
			WFSUtil.printErr(sEngineName, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				pstmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFWSDL2Java", sEngineName, gen, mainCode, subCode, errType, subject, descr);

		return sOutputXML.toString();
	}

	/**
	 * Applies an asynchronous SOAP response to the workitem waiting on it. If the workitem already
	 * waits at the consumer activity, the attributes are set at once and it is released; otherwise
	 * the prepared WFSetAttributes XML is parked in WFWSAsyncResponseTable. Any exception is only
	 * logged and the result is an empty string, because output is built only after the commit.
	 */
	private String WFProcessWebServiceResponse(Connection con, XMLParser objParser, XMLGenerator objGen)
			throws WFSException, JTSException {
		String processInstanceId = null;
		String inputXML = null;
		int workitemId = 0;
		int processDefId = 0;
		int activityId = 0;
		int associatedActivityId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sOutputXML = new StringBuffer(100);
		boolean free = false;
		String serverIP, serverPort, serverType, output, clusterName, tableNameStr_Res, outputStr, correlationId;
		String debugFlag = "";
		boolean workitemReachedOnConsumer = false;
		boolean bSynchronousRoutingFlag = false;
		String synchronousRoutingFlag;

		String sEngineName = "";
		WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() Started .. ");

		ArrayList<Serializable> parameters = new ArrayList<Serializable>();
		try {
			sEngineName = objParser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(sEngineName);
			correlationId = objParser.getValueOf("CorrelationId");
			debugFlag = objParser.getValueOf("DebugFlag", "N", true);

			// "Y" is passed on as the free flag to the jdbcExecute helpers.
			free = debugFlag.equalsIgnoreCase("Y") ? true : false;

			processInstanceId = null;
			workitemId = 0;
			processDefId = 0;
			activityId = 0;
			associatedActivityId = 0;

			StringBuffer setAttribXML = new StringBuffer(200);

			StringBuffer queryStr1 = new StringBuffer(50);

			tableNameStr_Res = null;

			String response = objParser.getValueOf("SOAPResponse");
			synchronousRoutingFlag = objParser.getValueOf("SynchronousRouting", "", true);
			// "Y" forces synchronous routing and an empty value takes the server default. Any
			// other value leaves it off.
			if (synchronousRoutingFlag.equalsIgnoreCase("Y"))
				bSynchronousRoutingFlag = true;
			else if (synchronousRoutingFlag.equalsIgnoreCase(""))
				bSynchronousRoutingFlag = WFSUtil.isSyncRoutingMode();
			serverIP = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("jndiServerName");
			serverPort = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("jndiServerPort");
			serverType = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("appServerType");
			clusterName = (String) WFServerProperty.getSharedInstance().getCallBrokerData().get("ClusterName");
			inputXML = null;

			WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() Response >> " + response);
			WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() setAttribXML >> " + setAttribXML);
			WFSUtil.printOut(sEngineName,
					"[WFInternal] WFProcessWebServiceResponse() CorrelationId >> " + correlationId);

			// All reads and updates below form one transaction. The finally block rolls back
			// whenever commit was not reached.
			con.setAutoCommit(false);

			// get the values from WFWSAsyncResponseTable
			queryStr1.append(
					"SELECT processInstanceId, workitemId, processDefId, activityId, response, OutParamXML FROM WFWSAsyncResponseTable ");
			queryStr1.append(WFSUtil.getLockPrefixStr(dbType));
			queryStr1.append(" WHERE correlationId1 = ? ");
			pstmt = con.prepareStatement(queryStr1.toString());
			WFSUtil.DB_SetString(1, correlationId, pstmt, dbType);
			rs = pstmt.executeQuery();
			// With no row for the correlation id, the ids stay 0, processInstanceId stays null and
			// inputXML stays null.
			if (rs != null && rs.next()) {
				processInstanceId = rs.getString("processInstanceId");
				workitemId = rs.getInt("workitemId");
				processDefId = rs.getInt("processDefId");
				activityId = rs.getInt("activityId");
				inputXML = rs.getString("OutParamXML");
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;

			queryStr1 = new StringBuffer(100);
			queryStr1.append("SELECT associatedActivityId FROM ActivityTable " + WFSUtil.getTableLockHintStr(dbType)
					+ " WHERE processDefId = ? and activityId = ?");
			pstmt = con.prepareStatement(queryStr1.toString());
			pstmt.setInt(1, processDefId);
			pstmt.setInt(2, activityId);
			rs = pstmt.executeQuery();
			// The result set is closed inside the loop, so only the first row is read.
			while (rs != null && rs.next()) {
				associatedActivityId = rs.getInt("AssociatedActivityId");
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;

			LinkedHashMap outParams = WFWebServiceUtilAxis2.getSharedInstance()
					.prepareOutParams(inputXML, "<EngineName>" + sEngineName + "</EngineName>");
			HashMap propMap = WFWebServiceUtilAxis2.getSharedInstance().preparePropMap(inputXML);
			WFWebServiceUtilAxis2.getSharedInstance();
			// Deserialisation works against the associated (consumer) activity, not the activity
			// that made the call.
			propMap.put("ActivityId", String.valueOf(associatedActivityId));
			outputStr = WFWebServiceUtilAxis2.getSharedInstance().deserializeWSResponse(propMap, outParams, response,
					"<EngineName>" + sEngineName + "</EngineName>");

			setAttribXML.append("<?xml version=\"1.0\"?>\n");
			setAttribXML.append("<WFSetAttributes_Input>");
			setAttribXML.append("<Option>WFSetAttributes</Option>");
			setAttribXML.append("<OmniService>Y</OmniService>");
			setAttribXML.append(outputStr);
			setAttribXML.append("</WFSetAttributes_Input>");
			WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() outputStr >> " + outputStr);

			// check whether the workitem has reached the consumer activity with routing status R

			queryStr1 = new StringBuffer(100);
			queryStr1.append("Select processInstanceId, workitemId FROM WFInstrumentTable "
					+ WFSUtil.getTableLockHintStr(dbType) + " WHERE processInstanceId = ?");
			// The consumer activity is the associated activity. The workitem counts as reached
			// only while its RoutingStatus is 'R'.
			queryStr1.append(" AND workitemId = ? and activityId = ? and RoutingStatus = ? ");
			pstmt = con.prepareStatement(queryStr1.toString());
			WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
			pstmt.setInt(2, workitemId);
			pstmt.setInt(3, associatedActivityId);
			WFSUtil.DB_SetString(4, "R", pstmt, dbType);

			// These values must stay in the same order as the bind parameters above. The list is
			// cleared so it can be reused for the next statement.
			parameters.addAll(Arrays.asList(processInstanceId, workitemId, associatedActivityId, "R"));
			rs = WFSUtil.jdbcExecuteQuery(processInstanceId, 0, 0, queryStr1.toString(), pstmt, parameters, free,
					sEngineName);
			parameters.clear();

			if (rs != null && rs.next()) {
				rs.close();
				rs = null;
				workitemReachedOnConsumer = true;
			}
			pstmt.close();
			pstmt = null;

			// if workitem is fetched, make the call and set the attributes else update the
			// WFWSAsyncResponseTable with output XML

			if (!workitemReachedOnConsumer) {
				// On Oracle the CLOB is first reset to EMPTY_CLOB() and then written through the
				// CLOB helper. The id is inlined into that helper's where clause, so single quotes
				// are doubled.
				if (dbType == 2) {
					pstmt = con.prepareStatement(
							" Update WFWSAsyncResponseTable Set response = EMPTY_CLOB() WHERE correlationId1 = ? ");
					WFSUtil.DB_SetString(1, correlationId, pstmt, dbType);
					pstmt.execute();
					pstmt.close();

					Statement stmt = con.createStatement();
					WFSUtil.writeOracleCLOB(con, stmt, "WFWSAsyncResponseTable", "Response",
							"correlationId1 = '" + correlationId.replace("'", "''") + "'", setAttribXML.toString());
					stmt.close();
					stmt = null;
				} else {
					pstmt = con.prepareStatement(
							" Update WFWSAsyncResponseTable Set response = ?  WHERE correlationId1 = ? ");
					// The length passed must match the characters in the reader.
					if (setAttribXML != null && setAttribXML.length() != 0)
						pstmt.setCharacterStream(1, new StringReader(setAttribXML.toString()), setAttribXML.length());
					else
						pstmt.setNull(1, java.sql.Types.CHAR);
					WFSUtil.DB_SetString(2, correlationId, pstmt, dbType);
					pstmt.execute();
					pstmt.close();
				}
			} else {
				WFSUtil.printOut(sEngineName,
						"[WFInternal] WFProcessWebServiceResponse() Make call server Info >> " + serverIP + serverPort
								+ serverType + " XML >>" + setAttribXML);
				// The response attributes are set through a separate server call, outside this
				// connection's transaction.
				output = NGEjbClient.getSharedInstance().makeCall(serverIP, serverPort, serverType,
						setAttribXML.toString(), clusterName, "");
				WFSUtil.printOut(sEngineName, "[WFInternal] WFProcessWebServiceResponse() Make call output >> " + output);

				queryStr1 = new StringBuffer(200);
				// Hands the workitem back to System, unlocked for routing: RoutingStatus becomes
				// 'Y' and GUID is cleared.
				queryStr1.append(
						"Update WFINSTRUMENTTABLE set LOCKEDBYNAME = N'System', RoutingStatus = N'Y', LOCKSTATUS = N'Y', GUID = null Where ProcessInstanceId = ? and workitemId = ? ");
				pstmt = con.prepareStatement(queryStr1.toString());
				WFSUtil.DB_SetString(1, processInstanceId, pstmt, dbType);
				pstmt.setInt(2, workitemId);

				ArrayList params = new ArrayList();
				parameters.addAll(Arrays.asList(processInstanceId, workitemId));
				WFSUtil.jdbcExecuteUpdate(processInstanceId, 0, 0, queryStr1.toString(), pstmt, parameters, free,
						sEngineName);
				parameters.clear();

				pstmt.close();
				pstmt = null;

				// Routing runs here only in synchronous mode; otherwise the workitem is left for
				// the router to pick up.
				if (bSynchronousRoutingFlag)
					WFRoutingUtil.routeWorkitem(con, processInstanceId, workitemId, processDefId, sEngineName,
							bSynchronousRoutingFlag);
			}
			con.commit();
			con.setAutoCommit(true);

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			sOutputXML.append(
					objGen.createOutputFile("WFProcessWebServiceResponse"));
			sOutputXML.append(
					"<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			sOutputXML.append("<ResponseStatus>");
			// "Processed" means the attributes were applied now. "Pending" means the response was
			// stored until the workitem reaches the consumer.
			sOutputXML.append(workitemReachedOnConsumer ? "Processed" : "Pending");
			sOutputXML.append("</ResponseStatus>");
			sOutputXML.append(
					objGen.closeOutputFile("WFProcessWebServiceResponse"));

		} catch (Exception exc) {
			WFSUtil.printErr(sEngineName, "", exc);
		} finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception exc) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception exc) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception exc) {
			}
		}
		return sOutputXML.toString();
	}

}
