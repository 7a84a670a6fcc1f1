/*
 * Handles the WMRole transaction: execute picks a handler from the request's Option value, and
 * only WFGetRoleList is served. WFGetRoleList checks the session, then builds one query over
 * WFRoleView with an optional name-prefix filter and a LastValue cursor on RoleName, fetching one
 * row past the page size. Each row becomes a RoleInfo element, merged with profile association
 * data from WFSUtil.getRoleList when ReturnProfileAssociation starts with Y. Every failure,
 * including an empty page or a bad session, is turned into codes in the catch blocks and thrown as
 * a WFSException from the finally block.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class WMRole extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator saxOutputGen)
	    throws JTSException, WFSException {

		String option = parser.getValueOf("Option","",false);
		String outputXml = null;
		
		// Any Option other than WFGetRoleList, including a missing one read as an empty string,
		// gets an error document with code 105 that is returned as normal output rather than
		// thrown.
		if (option.equals("WFGetRoleList")) {
			outputXml = WFGetRoleList(con, parser, saxOutputGen);
		} else
			outputXml = saxOutputGen.writeError("WMRole", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
		return outputXml;
    }


    public String WFGetRoleList(Connection con, XMLParser parser, XMLGenerator saxOutputGen)
	    throws JTSException, WFSException {

	StringBuffer outputXML = null;
	Statement stmt = null;
	int mainCode = 0;
	int subCode = 0;
	String subject = null;
	String descr = null;
	String errType = "TEMPORARY";
	ResultSet rs = null;
	String engine = "";
	HashMap roleMap = new HashMap();
	// Role map values hold "assignedTillDate" and "defaultAssociation" joined by this separator
	char separatorChar = (char) 21;
	String separator = "" + separatorChar;
	try {			
	    int sessionID = parser.getIntOf("SessionId",0,false);
	    engine = parser.getValueOf("EngineName");
	    // The requested page size is clamped to the server batch size: with a batch size of 100, a
	    // request of 500, 0 or -3 all become 100.
	    int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch",ServerProperty.getReference().getBatchSize(),true);
	    if ((noOfRectoFetch > ServerProperty.getReference().getBatchSize()) || noOfRectoFetch <= 0)
		noOfRectoFetch = ServerProperty.getReference().getBatchSize();
	    char sortOrder = parser.getCharOf("SortOrder", 'A', true);
	    parser.getIntOf("OrderBy",2,true);
	    boolean profileIdFlag = true;
	    // Only a value beginning with upper-case Y turns the association lookup on; the flag also
	    // changes the last argument passed when reading ProfileId.
	    boolean returnProfileAssocFlag = parser.getValueOf("ReturnProfileAssociation","N",true).startsWith("Y");
	    if (returnProfileAssocFlag)
		profileIdFlag = false;
	    int profileId = parser.getIntOf("ProfileId", 0, profileIdFlag);
	    String lastValue = parser.getValueOf("LastValue", "", true);
	    String sPrefix = parser.getValueOf("Prefix", "", true);
	    parser.getIntOf("LastIndex", 0, true);

	    int dbType = ServerProperty.getReference().getDBType(engine);

	    String lastValueStr = "";
	    String operator1 = "";
	    String operator2 = "";
	    String srtby = "";
	    String orderbyStr = "";
	    String query = "";
	    String sPrefixStr = "";
	    String lastValueConnector = "";
	    String profileStr = "";
	    StringBuffer roleListXml = new StringBuffer(100);

	    WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
	    stmt = con.createStatement();		
	    // Only a session whose participant has type 'U' gets a list; a null participant or any
	    // other type ends with main code 11.
	    if (user != null && user.gettype() == 'U') {

		int userID = 0;
		char pType = 0;
		userID = user.getid();
		pType = user.gettype();

		switch (sortOrder) {
		    case 'A' :
			operator1 = ">";
			operator2 = ">=";
			srtby = " ASC";
			break;
		    case 'D' :
			operator1 = "<";
			operator2 = "<=";
			srtby = " DESC";
			break;
		}

		// The connector lets the LastValue condition be appended in either case: after a prefix
		// filter it adds " and ", and with no filter " where 1 = 1 and " starts the clause.
		if (!sPrefix.equals("")) {
		    sPrefixStr = " where "
			    + WFSUtil.getLikeFilterStr(parser, "wfroleview.rolename", sPrefix, dbType,true);
		    lastValueConnector = " and ";
		} else
		    lastValueConnector = " where 1 = 1 and ";

		
		if (returnProfileAssocFlag) {
			roleMap = WFSUtil.getRoleList(stmt,profileId,3);
		}	
		// Column 2 of the inner select is RoleName, so the order matches the RoleName comparison
		// used for the LastValue cursor.
		orderbyStr = " Order by 2 " + srtby;

		// For ascending order and a LastValue of Clerk, the cursor keeps only names after Clerk,
		// so the next page resumes past the last role of the previous one.
		if (!lastValue.equals(""))
		    lastValueStr = lastValueConnector + "( wfroleview.rolename " + operator1
			    + WFSUtil.TO_STRING(lastValue,true,dbType) +  ")";

		WFSUtil.printOut(engine, "LastValueStr >>>>>WFGetRoleList>>>>" + lastValueStr);

		if (rs != null) {
		    rs.close();
		    rs = null;
		}
		// One row more than the page size is fetched: with a page of 10 and 11 rows returned, 10
		// RoleInfo elements are written, RetrievedCount is 10 and TotalCount is 11, which shows
		// that more rows follow.
		query = "Select *"
			+ " from ( Select " + WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1) + "RoleIndex, RoleName, Description, ManyUserFlag from  WFRoleView ";
		query += sPrefixStr
			+ lastValueStr
			+ orderbyStr + ") A " + WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1," Where ");
		WFSUtil.printOut(engine, "WFGetRoleList Query String>>>>>>>>=" + query);
		stmt.execute(query);
		rs = stmt.getResultSet();
		int i = 0, tot = 0;
		int roleId = 0;
		String assocFlag = null;
		String associatedWithProfileFlag = "N";
		roleListXml.append("\n<RoleList>\n");
		String assignedTillDate = null;
		while (rs.next()) {
		    if (i < noOfRectoFetch) {
				roleListXml.append("\n<RoleInfo>\n");
				roleId = rs.getInt(1);
				roleListXml.append(saxOutputGen.writeValueOf("RoleId", String.valueOf(roleId)));
				roleListXml.append(saxOutputGen.writeValueOf("RoleName",WFSUtil.handleSpecialCharInXml(rs.getString(2))));
				roleListXml.append(saxOutputGen.writeValueOf("RoleDescription",WFSUtil.handleSpecialCharInXml(rs.getString(3))));				
				roleListXml.append(saxOutputGen.writeValueOf("ManyUserFlag",rs.getString(4)));
				if (returnProfileAssocFlag) {
					// A mapped value is split at the first separator: the text before it is the
					// assigned-till date and the text after it is the default association flag.
					if (roleMap.containsKey(roleId)) {
						String value = (String) roleMap.get(roleId);
						int index = value.indexOf(separator);
						assignedTillDate = value.substring(0, index);
						assocFlag = value.substring(index + 1);
						
						associatedWithProfileFlag = "Y";
					} else {
						assignedTillDate = null;
						assocFlag = "N";
						associatedWithProfileFlag = "N";
					}
					// A date that is null or the literal text "null" is left out of the element,
					// and a flag of "null" is sent as N.
					if (assignedTillDate != null && !assignedTillDate.equals("null"))
						roleListXml.append(saxOutputGen.writeValueOf("AssignedTillDate", assignedTillDate));
					roleListXml.append(saxOutputGen.writeValueOf("AssociatedWithProfile", associatedWithProfileFlag));
					if (assocFlag != null && assocFlag.equals("null")) 
			    		assocFlag = "N";			    	
					roleListXml.append(saxOutputGen.writeValueOf("DefaultAssociation", assocFlag));
				}
				roleListXml.append("\n</RoleInfo>\n");
				i++;
			}
			tot++;
		    }
		// An empty page sets main code 18; the RoleList text built so far is then dropped, because
		// the response is assembled only when the main code is 0.
		if (i > 0) {
		    roleListXml.append("\n</RoleList>\n");
		    roleListXml.append(saxOutputGen.writeValueOf("TotalCount",String.valueOf(tot)));
		    roleListXml.append(saxOutputGen.writeValueOf("RetrievedCount",String.valueOf(i)));
		} else {
		    mainCode = 18;
		    subCode = 0;
		    subject = WFSErrorMsg.getMessage(mainCode);
		    descr = WFSErrorMsg.getMessage(subCode);
		    errType = "TEMPORARY";
		}
	    } else {
		mainCode = 11;
		subCode = 0;
		subject = WFSErrorMsg.getMessage(mainCode);
		descr = WFSErrorMsg.getMessage(subCode);
		errType = "TEMPORARY";
	    }
	    if (mainCode == 0) {
		outputXML = new StringBuffer(500);
		outputXML.append(saxOutputGen.createOutputFile("WFGetRoleList"));
		outputXML.append("<Exception>\n");
		outputXML.append("<MainCode>0</MainCode>\n");
		outputXML.append("</Exception>\n");
		outputXML.append(roleListXml);
		outputXML.append(saxOutputGen.closeOutputFile("WFGetRoleList"));
	    }
	} catch (SQLException e) {
	    WFSUtil.printErr(engine, e);
	    mainCode = 15;
	    subCode = 801;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    errType = "FATAL";
	    if ((e.getErrorCode()) == 0) {
		if (e.getSQLState().equalsIgnoreCase("08S01"))
		    descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
	    } else
		descr = e.getMessage();
	} catch (NumberFormatException e) {
	    WFSUtil.printErr(engine, e);
	    mainCode = 400;
	    subCode = 802;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    errType = "TEMPORARY";
	    descr = e.toString();
	} catch (NullPointerException e) {
	    WFSUtil.printErr(engine, e);
	    mainCode = 400;
	    subCode = 803;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    errType = "TEMPORARY";
	    descr = e.toString();
	} catch (JTSException e) {
	    WFSUtil.printErr(engine, e);
	    mainCode = 400;
	    subCode = e.getErrorCode();
	    subject = WFSErrorMsg.getMessage(mainCode);
	    errType = "TEMPORARY";
	    descr = e.getMessage();
	} catch (Exception e) {
	    WFSUtil.printErr(engine, e);
	    mainCode = 400;
	    subCode = 804;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    errType = "TEMPORARY";
	    descr = e.toString();
	} catch (Error e) {
	    WFSUtil.printErr(engine, e);
	    mainCode = 400;
	    subCode = 804;
	    subject = WFSErrorMsg.getMessage(mainCode);
	    errType = "TEMPORARY";
	    descr = e.toString();
	} finally {
	    try {
		if (stmt != null) {
		    stmt.close();
		    stmt = null;
		}
	    } catch (Exception e) {
	    }
	    // Throwing here, after the statement is closed, means every nonzero main code leaves by
	    // exception, so the return below runs only with outputXML built.
	    if (mainCode != 0)
		throw new WFSException(mainCode, subCode, errType, subject, descr);
	}
	return outputXML.toString();
    }
}
