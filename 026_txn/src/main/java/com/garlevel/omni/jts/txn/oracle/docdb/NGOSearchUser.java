/*
 * Searches users for the calling user through the PRTSearchUser stored procedure and returns the
 * matches as response XML. Criteria are read from the request XML and bound to the procedure's
 * first sixteen parameters; blank or out-of-range values are bound as SQL NULL. After execution
 * the status and record counts are read from OUT parameters, and on success the cursor in
 * parameter 20 is walked into one User element per row. Any failure is mapped to a numeric code
 * and thrown as a JTSException from the finally block, after the statement has been closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOSearchUser extends NGOServerInterface
{
	/**
	 * Returns the complete response XML. It never returns partial output on failure, because any
	 * exception leaves mErrCode non-zero and the finally block throws instead.
	 */
	public String execute(Connection con, XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException 
	{
		
		StringBuffer outputXml = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        // Zero means success. The catch blocks set it, and the finally block throws only when it
        // is non-zero.
        int mErrCode = 0;
        String mErrMsg = null;
		try{
			// UserDBId, StartFrom and NoOfRecordsToFetch are parsed with no blank check. A missing
			// value throws NumberFormatException, which is reported as code -1012.
			int userIndex = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String fieldValue = xmlParser.getValueOf("GroupIndex");
			// A blank GroupIndex becomes -1. Because only values above 0 are bound at parameter 3,
			// both -1 and an explicit 0 reach the procedure as NULL.
			short groupIndex = fieldValue.equals("") ? (short) -1:Short.parseShort(fieldValue);
			String userName = xmlParser.getValueOf("UserName");
			String personalName = xmlParser.getValueOf("PersonalName");
			String familyName = xmlParser.getValueOf("FamilyName");
			String creationDate = xmlParser.getValueOf("CreationDateTime");
			String expiryDate = xmlParser.getValueOf("ExpiryDateTime");
			fieldValue = xmlParser.getValueOf("OrderBy");
			short orderBy = fieldValue.equals("") ? (short) -1:Short.parseShort(fieldValue);
			fieldValue = xmlParser.getValueOf("SortOrder");
			// Only the first character of SortOrder is sent, so "Desc" is passed as "D". A blank
			// value defaults to 'A'.
			char sortOrder = fieldValue.equals("") ? 'A':fieldValue.charAt(0);
			int startFrom = Integer.parseInt(xmlParser.getValueOf("StartFrom"));
			int fetchCount = Integer.parseInt(xmlParser.getValueOf("NoOfRecordsToFetch"));
			// Caps the page size at the server batch size. For example, a request for 500 with a
			// batch size of 100 fetches 100. A negative request stays negative and is bound as
			// NULL below.
			fetchCount = (fetchCount < DatabaseTransactionServer.batchSize) ? fetchCount:DatabaseTransactionServer.batchSize;
			cstmt = con.prepareCall("{call PRTSearchUser(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1,userIndex);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			if(groupIndex > 0){
				cstmt.setShort(3,groupIndex);
			}else {
				cstmt.setNull(3,Types.SMALLINT);
			}
			if(userName.equals("")){
				cstmt.setNull(4,Types.CHAR);
			}else {
				// Escapes the text for SQL and then turns every '*' into '%', the SQL LIKE
				// wildcard, so "jo*" is sent as "jo%". The same treatment is applied to
				// PersonalName and FamilyName.
				cstmt.setString(4,xmlParser.convertToSQLString(userName).replace('*','%'));
			}
			if(personalName.equals("")){
				cstmt.setNull(5,Types.CHAR);
			}else {
				cstmt.setString(5,xmlParser.convertToSQLString(personalName).replace('*','%'));
			}
			if(familyName.equals("")){
				cstmt.setNull(6,Types.CHAR);
			}else {
				cstmt.setString(6,xmlParser.convertToSQLString(familyName).replace('*','%'));
			}
			// The date strings are passed through unparsed. The procedure receives them exactly as
			// written in the request.
			if(creationDate.equals("")){
				cstmt.setNull(7,Types.CHAR);
			}else {
				cstmt.setString(7,creationDate);
			}
			if(expiryDate.equals("")){
				cstmt.setNull(8,Types.CHAR);
			}else {
				cstmt.setString(8,expiryDate);
			}
			if(orderBy > 0){
				cstmt.setShort(9,orderBy);
			}else {
				cstmt.setNull(9,Types.SMALLINT);
			}
			cstmt.setString(10,String.valueOf(sortOrder));
			// Unlike GroupIndex and OrderBy, a StartFrom of 0 is a real value here and is bound.
			// Only negative values become NULL.
			if(startFrom >= 0){
				cstmt.setInt(11,startFrom);
			}else {
				cstmt.setNull(11,Types.INTEGER);
			}
			if(fetchCount >= 0){
				cstmt.setInt(12,fetchCount);
			}else {
				cstmt.setNull(12,Types.INTEGER);
			}
			fieldValue = xmlParser.getValueOf("RoleId");
			// RoleId, SuperiorIndex and ParentGroupIndex are optional. A blank value becomes -1
			// and is bound as NULL, while a non-numeric value throws NumberFormatException.
			int roleId = fieldValue.equals("") ? -1:Integer.parseInt(fieldValue);
			if(roleId >= 0){
				cstmt.setInt(13,roleId);
			}else {
				cstmt.setNull(13,Types.INTEGER);
			}
			fieldValue = xmlParser.getValueOf("SuperiorIndex");
			int superiorIndex = fieldValue.equals("") ? -1:Integer.parseInt(fieldValue);
			if(superiorIndex >= 0){
				cstmt.setInt(14,superiorIndex);
			}else {
				cstmt.setNull(14,Types.INTEGER);
			}
			fieldValue = xmlParser.getValueOf("SuperiorFlag");
			if(fieldValue.equals("")){
				cstmt.setNull(15,Types.CHAR);
			}else {
				cstmt.setString(15,fieldValue);
			}
			fieldValue = xmlParser.getValueOf("ParentGroupIndex");
			int parentGroupIndex = fieldValue.equals("") ? -1:Integer.parseInt(fieldValue);
			if(parentGroupIndex >= 0){
				cstmt.setInt(16,parentGroupIndex);
			}else {
				cstmt.setNull(16,Types.INTEGER);
			}
			// The OUT parameters are 17 for the total record count, 18 for the number fetched, 19
			// for the status and 20 for the result cursor. All of them are read only after
			// execute.
			cstmt.registerOutParameter(17,Types.INTEGER);
			cstmt.registerOutParameter(18,Types.INTEGER);
			cstmt.registerOutParameter(19,Types.INTEGER);
			cstmt.registerOutParameter(20,-10);	// Oracle REF CURSOR
			// The query timeout is looked up per cabinet, using the CabinetName given in the
			// request.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cstmt.execute();
    
			rs = null;
			int mStatus = cstmt.getInt(19);
			int mNoOfRecordsFetched = cstmt.getInt(18);
			int mTotalNoOfRecords = cstmt.getInt(17);

			rs = null;
			outputXml = new StringBuffer(500);
			outputXml.append(xmlGen.createOutputFile("NGOSearchUser"));
			if(mStatus < 0) { //SP Error
				// In this case the response carries zero counts and no Users element. Every other
				// negative status writes only the Status and an Error text, which is looked up
				// through the connection.
				if(mStatus == -50112) { // no more data: report an empty result
				outputXml.append(xmlGen.writeValueOf("Status","0"));
				outputXml.append(xmlGen.writeValueOf("NoOfRecordsFetched","0"));
				outputXml.append(xmlGen.writeValueOf("TotalNoOfRecords","0"));
				}else {
					outputXml.append(xmlGen.writeValueOf("Status",String.valueOf(mStatus)));
					outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(mStatus,con,userIndex)));
				}
			} else { //Successful Execution of SP
				outputXml.append(xmlGen.writeValueOf("Status",String.valueOf(mStatus)));
				outputXml.append(xmlGen.writeValueOf("NoOfRecordsFetched",String.valueOf(mNoOfRecordsFetched)));
				outputXml.append(xmlGen.writeValueOf("TotalNoOfRecords",String.valueOf(mTotalNoOfRecords)));

				// The cursor is read only on success. A null cursor gives a response with the
				// counts but no Users element.
				rs = (ResultSet)cstmt.getObject(20);
				if(rs != null) {
					outputXml.append("<Users>\n");
					while(rs.next()) {
						outputXml.append("<User>\n");
						// UserIndex is read as a short. Column 8 of the cursor is never read.
						outputXml.append(xmlGen.writeValueOf("UserIndex",String.valueOf(rs.getShort(1))));			//1
						fieldValue = rs.getString(2);													//2
						// wasNull() must be called right after the getString of the same column,
						// because it reports on the last read. A NULL column is passed to
						// writeValueOf as null rather than trimmed.
						outputXml.append(xmlGen.writeValueOf("UserName",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(3);													//3
						outputXml.append(xmlGen.writeValueOf("PersonalName",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(4);													//4
						outputXml.append(xmlGen.writeValueOf("FamilyName",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(5);													//5
						outputXml.append(xmlGen.writeValueOf("CreationdDateTime",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(6);													//6
						outputXml.append(xmlGen.writeValueOf("ExpiryDateTime",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(7);													//7
						outputXml.append(xmlGen.writeValueOf("Privileges",rs.wasNull() ? null:fieldValue.trim()));	
						outputXml.append(xmlGen.writeValueOf("Account",String.valueOf(rs.getInt(9))));	//9
						fieldValue = rs.getString(10);													//10
						outputXml.append(xmlGen.writeValueOf("Comment",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(11);													//11
						outputXml.append(xmlGen.writeValueOf("DeletedDateTime",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(12);													//12
						// Only the first character is kept. A NULL column is written as the string
						// form of the '\0' character.
						outputXml.append(xmlGen.writeValueOf("UserAlive",String.valueOf(rs.wasNull() ? '\0':fieldValue.charAt(0))));	
						outputXml.append(xmlGen.writeValueOf("UserInbox",String.valueOf(rs.getInt(13))));	//13
						outputXml.append(xmlGen.writeValueOf("UserSentItem",String.valueOf(rs.getInt(14))));	//14
						outputXml.append(xmlGen.writeValueOf("UserTrash",String.valueOf(rs.getInt(15))));	//15
						fieldValue = rs.getString(16);														//16
						outputXml.append(xmlGen.writeValueOf("ParentGroupIndex",rs.wasNull() ? null:fieldValue.trim()));	
						fieldValue = rs.getString(17);														//17
						// When SuperiorFlag is NULL, neither SuperiorIndex nor GroupRoleIndex is
						// written for that user.
						if(!rs.wasNull()) {
							outputXml.append(xmlGen.writeValueOf("SuperiorFlag",fieldValue.trim()));	
							// For flag "G" (any case), SuperiorIndex comes from column 18 and
							// GroupRoleIndex from column 19. For any other flag, SuperiorIndex is
							// taken from column 19 and GroupRoleIndex is omitted.
							if(fieldValue.trim().equalsIgnoreCase("G")){
								fieldValue = rs.getString(18);											//18
								outputXml.append(xmlGen.writeValueOf("SuperiorIndex",rs.wasNull() ? null:fieldValue.trim()));	
								fieldValue = rs.getString(19);											//19
								outputXml.append(xmlGen.writeValueOf("GroupRoleIndex",rs.wasNull() ? null:fieldValue.trim()));	
							}
							else {
								fieldValue = rs.getString(19);											//19
								outputXml.append(xmlGen.writeValueOf("SuperiorIndex",rs.wasNull() ? null:fieldValue.trim()));	
							}
						}
						outputXml.append("</User>\n");
					}//End of While
					outputXml.append("</Users>\n");
					rs.close();
				}
			}//Successful Execution of SP
	
			outputXml.append(xmlGen.closeOutputFile("NGOSearchUser"));
			rs = null;
		} catch (SQLException sqe) {
			DatabaseTransactionServer.errorlog.debug("",sqe);
			mErrCode = -1003;
			// A vendor error code of 0 means the text is built from the SQLState through
			// JTSSQLError, with the state appended. Otherwise the driver's own message is used.
			if(sqe.getErrorCode()== 0){
				mErrMsg = (new JTSSQLError(sqe.getSQLState())).getMessage()+ "(SQL State : " +
				sqe.getSQLState() + ")";
			}else{
				mErrMsg = sqe.getMessage();
			}
		} catch(NumberFormatException nfe) {
			// The NumberFormatException and NullPointerException paths leave mErrMsg null, so the
			// thrown JTSException carries only its code.
			DatabaseTransactionServer.errorlog.debug("",nfe);
			mErrCode = -1012;
		} catch(NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			mErrCode = -1001;
		} catch(Exception ex) {
			DatabaseTransactionServer.errorlog.debug("",ex);
			mErrCode = -1000;
			mErrMsg = ex.toString();
		} catch(Error ex) {
			// Errors as well as exceptions are caught, so they too reach the caller as a
			// JTSException with code -1000.
			DatabaseTransactionServer.errorlog.debug("",ex);
			mErrCode = -1000;
			mErrMsg = ex.toString();
		} finally {
			try{
				// The statement is closed before the error is rethrown, and a failure while
				// closing is ignored so it cannot hide the original error code.
				if(cstmt != null) cstmt.close();
			}catch(Exception e){}
			if(mErrCode != 0) {
				throw new JTSException(mErrCode, mErrMsg);
			}
		}
		return outputXml.toString();
	}
}/**************************************** End of Class ******************************************/
