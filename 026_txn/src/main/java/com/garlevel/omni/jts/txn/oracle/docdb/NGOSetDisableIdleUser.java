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

/**
 Procedure Used : PRTCheckUser <BR>

 <UL>
 <LI><U><I>Input XML</I></U> :
 <I>(Boldface words are constant in nature)</I><BR>

 <PRE>

 --------------- Following tags are used while server call :-------------- 
 {@code <Option>}NGOSetDisableIdleUser{@code </Option>} 
 {@code <CabinetName>}String{@code </CabinetName>} 
 {@code <UserDBId>}Integer{@code </UserDBId>} ---------------
 Following is the tag hierarchy :-------------- 
 {@code <Option>} 
 {@code <CabinetName>} 
 {@code <UserDBId>} 
 {@code <DisableIdleUser>} String {@code </DisableIdleUser>} 
 {@code <LoginPeriod>} String {@code </LoginPeriod>} 
 {@code </Option>}

 ---------- Following is the Sample Input which will disable the User ------<BR> 
 {@code <Option>}NGOSetDisableIdleUser{@code </Option>}<BR>
 {@code <CabinetName>}omnidocs{@code </CabinetName>}<BR>
 {@code <UserDBId>}1{@code </UserDBId>}<BR>
 {@code <DisableIdleUser>}Y{@code </DisableIdleUser>}<BR>
 {@code <LoginPeriod>}100{@code </LoginPeriod>} 
 {@code </Option>}</PRE>
 </LI>
 <LI><U><I>Output XML</I></U> : 
 <I>(Boldface words are constant in nature)</I>
 <BR>

 <PRE>
 --------------  Following is the success XML output ------------- 
 {@code <NGOSetDisableIdleUser>}
 {@code <DisableIdleUser>}String{@code </DisableIdleUser>} 
 {@code <LoginPeriod>}Integer{@code </LoginPeriod>} 
 {@code <Status>}Integer{@code </Status>} 
 {@code </NGOSetDisableIdleUser>}

 ---------- Comment : {@code <DisableIdleUser>} = Y (Y,N) {@code <LoginPeriod>} = 90 (Integer) 

 (Please Note : Following is not the Successful output XML except for function description purpose ONLY)
 {@code <NGOSetDisableIdleUser>} 
 {@code <DisableIdleUser>}Y{@code </DisableIdleUser>} 
 {@code <LoginPeriod>}90{@code </LoginPeriod>} 
 {@code <Status>}0{@code </Status>} 
 {@code </NGOSetDisableIdleUser>}

 --------------  Following is the failure XML output ------------- 
 {@code <NGOSetDisableIdleUser>} 
 {@code <Error>}Error message{@code </Error>} 
 {@code <Status>}Integer Value{@code </Status>} 
 {@code </NGOSetDisableIdleUser>},

 ---------- Comment :
 --------- <Status> holds -50012 value when user is not a CabinetAdmin
 --------- <Status> holds -50074 value when DisableIdleUser is Y and LoginPeriod is 0</PRE>
 </LI>
 </UL>
 */

public class NGOSetDisableIdleUser extends NGOServerInterface {
	/**
	 * Desc: This method implements the functionality described in main class.
	 * @param sCon
	 * @param parser
	 * @param gen
	 * @return output XML
	 * @throws JTSException
	 */
	public String execute(Connection sCon, XMLParser parser, XMLGenerator gen) throws JTSException {
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		String sSubCode = null;
		ResultSet rs = null;
		Statement stmt = null;
		int nMainCode = 0;
		int iStatus = 0; 
		try {
			String sQuery = "{call PRTCheckUser(?,?,?,?,?)}";
			cstmt = sCon.prepareCall(sQuery);
			int iUserID = Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt.setInt(1, iUserID);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5, java.sql.Types.INTEGER);

			cstmt.execute();

			// Out parameter 3 is the caller's user index, used by the group membership check
			// below. Out parameter 5 is the starting status.
			int iCurrentUserIndex = cstmt.getInt(3);
			cstmt.getInt(4);
			iStatus = cstmt.getInt(5);

			// Any value other than Y, after trimming and in any case, is treated as N. For
			// example, "yes" or an empty tag becomes N.
			String sDisableUser = parser.getValueOf("DisableIdleUser").trim().toUpperCase();

			if (!sDisableUser.equalsIgnoreCase("Y")) {
				sDisableUser = "N";
			}
			String sLoginPeriod = parser.getValueOf("LoginPeriod");
			// An empty LoginPeriod counts as 0. A non-numeric value throws NumberFormatException,
			// which ends with code -1012.
			int iLoginPeriod = sLoginPeriod.equals("") ? 0 : Integer.parseInt(sLoginPeriod);
            // When disabling is off, the period is always stored as 0, whatever was sent.
            if (sDisableUser.equalsIgnoreCase("N"))
			{
				iLoginPeriod=0;
			}
         // Login period must be given when idle users are to be disabled
         if(sDisableUser.equalsIgnoreCase("Y")&&(iLoginPeriod==0)) 
		 {
		   // A negative status skips both the membership check and the update, so only the Error
		   // tag is written.
		   iStatus=-50074;
		 }

			outputXml = new StringBuffer(100);
			outputXml.append(gen.createOutputFile("NGOSetDisableIdleUser"));

			stmt = sCon.createStatement();
			// Only a status of exactly 0 runs the check. Membership in group index 2 is required,
			// otherwise the status is -50012 (user is not a CabinetAdmin).
			if (iStatus == 0) {
				rs = stmt.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = "
						+ iCurrentUserIndex);   
				if (!rs.next()) {
					iStatus = -50012;
				}
				if (rs != null) {
					rs.close();
				}
			}
			if (!(iStatus < 0)) {
				// The update has no WHERE clause, so every row of PDBUserConfig gets these values.
				String sUpdate = "Update PDBUserConfig set DisableIdleUser = '" + sDisableUser + "'" +","+ "LoginPeriod="+iLoginPeriod;
				stmt.executeUpdate(sUpdate);
				// The stored values are read back so the output shows what the table holds. If no
				// row comes back, the values from the input are echoed.
				rs = stmt.executeQuery(" SELECT DisableIdleUser,LoginPeriod FROM PDBUserConfig ");

				if (rs.next()) {
					sDisableUser = rs.getString(1);
					iLoginPeriod=rs.getInt(2);
				}
				outputXml.append(gen.writeValueOf("DisableIdleUser", String.valueOf(sDisableUser)));
				outputXml.append(gen.writeValueOf("LoginPeriod", String.valueOf(iLoginPeriod)));
			}			
			else {
				outputXml.append(gen.writeValueOf("Error", JTSDBError.getMessage(iStatus, sCon, iUserID)));
			}

			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}

			if (cstmt != null) {
				cstmt.close();
			}
		} catch (SQLException se) {
			// An error code of 0 carries no vendor message, so the text is built from the SQLState
			// instead.
			DatabaseTransactionServer.errorlog.debug("", se);
			nMainCode = -1003;
			if (se.getErrorCode() == 0) {
				JTSSQLError dbError = new JTSSQLError(se.getSQLState());
				sSubCode = dbError.getMessage() + "(SQL State : " + se.getSQLState() + ")";
			} else {
				sSubCode = se.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			nMainCode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			nMainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			nMainCode = -1000;
			sSubCode = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			nMainCode = -1000;
			sSubCode = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}

				if (cstmt != null) {
					cstmt.close();
				}
				// Status is appended in finally so that it comes last in both the success and the
				// error output.
				outputXml.append(gen.writeValueOf("Status", String.valueOf(iStatus)));
				outputXml.append(gen.closeOutputFile("NGOSetDisableIdleUser"));
			} catch (Exception e1) {
			}
			// A nonzero code discards the built XML and throws instead.
			if (nMainCode != 0) {
				throw new JTSException(nMainCode, sSubCode);
			}
		}
		return outputXml.toString();
	}
}
