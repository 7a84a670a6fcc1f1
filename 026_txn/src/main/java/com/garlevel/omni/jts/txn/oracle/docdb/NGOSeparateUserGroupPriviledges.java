/*
 * Sets the user-group privilege flag after checking the caller. PRTCheckUser first validates the
 * user; if its status is 0, the user's row in PDBGroupMember for group 0x02 is looked up. Only
 * when both checks pass is UserGroupPreviledgeFlag updated in PDBUserConfig and then read back
 * into the response. The Status element is appended in the finally block, so it always comes last
 * before the closing tag.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOSeparateUserGroupPriviledges extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException 
	{
		
		StringBuffer outputXml = null;
        CallableStatement cstmt = null;
        String mErrMsg=null;
        ResultSet rs = null;
        Statement stmt = null;
		int mErrCode = 0 , mStatus=0;
		String SqlStr = null;
		try{
			// OUT parameter 3 returns the user index used in the membership query, and 5 returns
			// the status. Parameter 4 is registered but never read.
			cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			int userIndex = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String flagValue = xmlParser.getValueOf("UserGroupPreviledgeFlag").trim();
			// The flag is trimmed and only its first character is stored. A blank value defaults
			// to 'N'.
			char UserGroupPreviledgeFlag = flagValue.equals("") ? 'N':flagValue.charAt(0);

			cstmt.setInt(1,userIndex);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3,Types.INTEGER);
			cstmt.registerOutParameter(4,Types.INTEGER);
			cstmt.registerOutParameter(5,Types.INTEGER);
			cstmt.execute();
	
			int mUserIndex = cstmt.getInt(3);
			mStatus = cstmt.getInt(5);	

			outputXml = new StringBuffer(100);
			outputXml.append(xmlGen.createOutputFile("NGOSeparateUserGroupPriviledges"));
			stmt  = con.createStatement();

                    // The membership query runs only after a successful check. Finding no row sets
                    // the status to -50012, which sends control to the Error branch and skips the
                    // update.
                    if(mStatus == 0){
 				SqlStr = new StringBuffer().append("SELECT UserIndex FROM PDBGroupMember WHERE UserIndex = ")
				.append(mUserIndex).append(" AND GroupIndex = ").append(0x02).toString();
				 rs =  stmt.executeQuery(SqlStr);
				if (!rs.next())		{
					// user is not a member of the administrators group
					mStatus = -50012;
				}else{
					rs.close();
				}
				
			}

			if(mStatus < 0) 
			{ //SP Error
				outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(mStatus,con,userIndex)));
			} 
			else 
			{
				// The UPDATE has no WHERE clause, so every row of PDBUserConfig gets the new flag.
				SqlStr = new StringBuffer().append("Update PDBUserConfig set UserGroupPreviledgeFlag = ")
				.append("'").append(UserGroupPreviledgeFlag).append("'").toString();

				stmt.executeUpdate(SqlStr);
				SqlStr = " SELECT UserGroupPreviledgeFlag FROM PDBUserConfig ";

			rs =  stmt.executeQuery(SqlStr);
				// The response reports the stored value read back from the first row. This is done
				// instead of echoing the request.
				if (rs.next()){
					flagValue = rs.getString(1);
				}
				outputXml.append(xmlGen.writeValueOf("UserGroupPreviledgeFlag",String.valueOf(rs.wasNull() ? '\0':flagValue.charAt(0))));
			}
			mErrMsg = null;	
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
			if (cstmt != null) cstmt.close();
		} 
		catch (SQLException sqe) {
			DatabaseTransactionServer.errorlog.debug("",sqe);
			mErrCode = -1003;
			if(sqe.getErrorCode()== 0){
				mErrMsg = (new JTSSQLError(sqe.getSQLState())).getMessage()+ "(SQL State : " +sqe.getSQLState() + ")";
			}else{
				mErrMsg = sqe.getMessage();
			}
		} catch(NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("",nfe);
			mErrCode = -1012;
		} 
		catch(NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			mErrCode = -1001;
		} catch(Exception ex) {
			DatabaseTransactionServer.errorlog.debug("",ex);
			mErrCode = -1000;
			mErrMsg = ex.toString();
		} 
		catch(Error ex) {
			DatabaseTransactionServer.errorlog.debug("",ex);
			mErrCode = -1000;
			mErrMsg = ex.toString();
		} 
		finally 
		{
			try{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if(cstmt != null) cstmt.close();
				// Status is appended here, so it follows either the Error or the flag element. Any
				// failure in this block is swallowed before the error code is checked.
				outputXml.append(xmlGen.writeValueOf("Status",String.valueOf(mStatus)));
				outputXml.append(xmlGen.closeOutputFile("NGOSeparateUserGroupPriviledges"));
				}
		   	catch(Exception ignored){
			}
			if(mErrCode != 0) 
			{
				throw new JTSException(mErrCode, mErrMsg);
			}
		}
		 
		return outputXml.toString();
	}
}
/**************************************** End of Class ******************************************/
