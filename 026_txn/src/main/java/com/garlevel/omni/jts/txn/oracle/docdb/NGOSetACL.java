/*
 * Replaces or extends the access-control list of one object through the PRTSetACL stored
 * procedure. Each UserGroupACL element in the request is flattened into a single delimited string,
 * which is passed as one parameter together with the optional log and retain flags. The
 * procedure's status from OUT parameter 8 is written to the response, along with an Error text
 * when it is negative. Failures become a JTSException thrown from finally after the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOSetACL extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException 
	{
		
		StringBuffer str = null;
        CallableStatement cstmt = null;
        int mErrCode = 0;
        String mErrMsg = null;
		try {
			int userIndex = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String inputValue = xmlParser.getValueOf("ObjectType");
			// ObjectType is required. A blank value makes charAt throw
			// StringIndexOutOfBoundsException, which falls to the generic handler as code -1000.
			char objectType = inputValue.charAt(0);
			int objectIndex = Integer.parseInt(xmlParser.getValueOf("ObjectIndex"));
			int userGroupCount = xmlParser.getNoOfFields("UserGroupACL");
			inputValue = xmlParser.getValueOf("LogGeneration");
			char logGeneration = inputValue.equals("") ? '\0':inputValue.charAt(0);
			inputValue = xmlParser.getValueOf("RetainPreviousACL");
			char retainPrevACL = inputValue.equals("") ? '\0':inputValue.charAt(0);
			cstmt = con.prepareCall("{call PRTSetACL(?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1,userIndex);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setString(3,String.valueOf(objectType));
			cstmt.setInt(4,objectIndex);
			str = new StringBuffer(255);
			if(userGroupCount > 0) {
				// pos2 carries the end of the previous entry into the next search, so entries are
				// read in document order. Each entry's fields are looked up only between its own
				// start and end index.
				int pos1 = 0 ,pos2 = 0;
				for(int i=0; i < userGroupCount; ++i) {
					pos1 = xmlParser.getStartIndex("UserGroupACL",pos2,0);
					pos2 = xmlParser.getEndIndex("UserGroupACL",pos1,0);
					str.append(xmlParser.getValueOf("UserGroupType",pos1,pos2));		//UserGroupType
					// Char255 separates the fields inside an entry and Char252 ends each entry.
					// Two entries therefore give type·index·rights end type·index·rights end, with
					// · standing for Char255.
					str.append(JTSConstant.Char255);
					str.append(xmlParser.getValueOf("UserGroupIndex",pos1,pos2));		//UserGroupIndex
					str.append(JTSConstant.Char255);
					str.append(xmlParser.getValueOf("Rights",pos1,pos2));				//Rights
					str.append(JTSConstant.Char252);
				}
			}
			// With no UserGroupACL entries, the list is bound as NULL rather than as an empty
			// string.
			if(str.length() == 0){
				cstmt.setNull(5,Types.LONGVARCHAR);
			}else {
				cstmt.setString(5,str.toString());
			}
			str  = null;
			// '\0' marks a blank LogGeneration, which is bound as NULL. RetainPreviousACL is
			// handled the same way below.
			if(logGeneration != '\0'){
				cstmt.setString(6,String.valueOf(logGeneration));
			}else {
				cstmt.setNull(6,Types.CHAR);
			}

			if(retainPrevACL != '\0'){
				cstmt.setString(7,String.valueOf(retainPrevACL));
			}else {
				cstmt.setNull(7,Types.CHAR);
			}

			cstmt.registerOutParameter(8,Types.INTEGER);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cstmt.execute();
    
			int mStatus = cstmt.getInt(8);
			// The buffer is reused to build the response. Status is always written, and Error only
			// for a negative status.
			str = new StringBuffer(100);
			str.append(xmlGen.createOutputFile("NGOSetACL"));
			str.append(xmlGen.writeValueOf("Status",String.valueOf(mStatus)));
			if(mStatus < 0) { //SP Error
				str.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(mStatus,con,userIndex)));
			}
			str.append(xmlGen.closeOutputFile("NGOSetACL"));

		} catch (SQLException sqe) {
			DatabaseTransactionServer.errorlog.debug("",sqe);
			mErrCode = -1003;
			if(sqe.getErrorCode()== 0){
				mErrMsg = (new JTSSQLError(sqe.getSQLState())).getMessage()+ "(SQL State : " +
				sqe.getSQLState() + ")";
			}else{
				mErrMsg = sqe.getMessage();
			}
		} catch(NumberFormatException nfe) {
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
			DatabaseTransactionServer.errorlog.debug("",ex);
			mErrCode = -1000;
			mErrMsg = ex.toString();
		} finally {
			try{
				// The statement is closed before rethrowing. A failure while closing is ignored,
				// so the original error code is kept.
				if(cstmt != null) cstmt.close();
			}catch(Exception ignored){
			}
			if(mErrCode != 0) {
				throw new JTSException(mErrCode, mErrMsg);
			}
		}
		return str.toString();
	}
}/**************************************** End of Class ******************************************/
