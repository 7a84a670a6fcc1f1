/*
 * Calls the PRTGetUsersOfGroup stored procedure for a group and builds an XML response from two
 * cursors. The first cursor lists the group's users and the second lists role assignments. Out
 * parameter 4 holds the status. When the status is negative, only Status and Error are written.
 * Otherwise the response gets Users, a NoOfUsers count and RoleInfo, in that order. Errors are
 * logged, mapped to codes, and thrown as JTSException after the statement is closed in finally.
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

public class NGOGetUsersOfGroup extends NGOServerInterface{
	private static final String NGOGetUsersOfGroup = "NGOGetUsersOfGroup";

	/**
	 * Tag name for the count of rows read from the user cursor.
	 */
	private static final String TAG_TOTAL_NO_OF_USERS = "NoOfUsers";
	/**
	 * Method execute
	 *
	 * Takes Database Connection object,
	 * request XML, response XML generator object
	 * Parses the request XML for the group index, calls the stored procedure
	 * and returns the users of the group along with their role information.
	 */

	public String execute(Connection con,XMLParser reqParser,XMLGenerator xmlGen) throws JTSException	 {
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;
		StringBuffer outputXML = null;
		try {
			int userDBId = Integer.parseInt(reqParser.getValueOf("UserDBId"));
			// Both numbers are parsed before prepareCall, so bad input fails with -1012 before any
			// statement exists. A group index of zero or less is bound as SQL NULL below.
			short groupIndex = Short.parseShort(reqParser.getValueOf("GroupIndex"));
			cstmt=con.prepareCall("{call PRTGetUsersOfGroup(?,?,?,?,?,?)}");
			cstmt.setInt(1,userDBId);

			cstmt.setString(2,DatabaseTransactionServer.hostName);
			//pass null if groupIndex is less than or equal to 0
			if(groupIndex>0)
			{
				cstmt.setShort(3,groupIndex);
			}
			else
			{
				cstmt.setNull(3,Types.SMALLINT);
			}
			cstmt.registerOutParameter(4,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5,-10);//OracleTypes.CURSOR

			// Parameter 5 is the user cursor and parameter 6 is the role cursor. Both are
			// registered with the driver-specific type code given in the comment above.
			cstmt.registerOutParameter(6,-10);//OracleTypes.CURSOR
			ServerProperty serverPropertyObj = ServerProperty.getReference();
			int queryTimeout = serverPropertyObj.getQueryTimeout(reqParser.getValueOf("CabinetName"));
			cstmt.setQueryTimeout(queryTimeout);
			cstmt.execute();
			ResultSet rs = null;
			int status = cstmt.getInt(4);
			// This count is built up while reading the user cursor, so it equals the number of
			// User elements written. It stays 0 when that cursor is null.
			int totalNoOfUsers = 0;
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile(NGOGetUsersOfGroup));

			outputXML.append(xmlGen.writeValueOf( "Status", String.valueOf(status)));
			if(status < 0){
				outputXML.append(xmlGen.writeValueOf( "Error", JTSDBError.getMessage(status, con, userDBId)));
			}else{
				// Each column is read with getString and checked at once with wasNull, so a NULL
				// column reaches writeValueOf as null instead of calling trim on null.
				rs = (ResultSet)cstmt.getObject(5);
				if(rs != null){
					outputXML.append("<Users>\n");
					while(rs.next())
					{
						totalNoOfUsers++;
						outputXML.append("<User>\n");
						String userIndex=rs.getString(1);
						outputXML.append(xmlGen.writeValueOf("UserIndex",(rs.wasNull())?null:userIndex.trim()));
						String name=rs.getString(2);
						outputXML.append(xmlGen.writeValueOf("Name",(rs.wasNull())?null:name.trim()));
						String pname=rs.getString(3);
						outputXML.append(xmlGen.writeValueOf("PersonalName",(rs.wasNull())?null:pname.trim()));
						String fname=rs.getString(4);
						outputXML.append(xmlGen.writeValueOf("FamilyName",(rs.wasNull())?null:fname.trim()));
						String creationDateTime=rs.getString(5);
						outputXML.append(xmlGen.writeValueOf("CreationDateTime",(rs.wasNull())?null:creationDateTime.trim()));
						String expiryDateTime=rs.getString(6);
						outputXML.append(xmlGen.writeValueOf("ExpiryDateTime",(rs.wasNull())?null:expiryDateTime.trim()));
						String privileges=rs.getString(7);
						outputXML.append(xmlGen.writeValueOf("Privileges",(rs.wasNull())?null:privileges.trim()));
						// Cursor column 8 is not read, so Account comes from column 9 and every
						// later field follows that numbering.
						String account=rs.getString(9);
						outputXML.append(xmlGen.writeValueOf("Account",(rs.wasNull())?null:account.trim()));
						String comment=rs.getString(10);
						outputXML.append(xmlGen.writeValueOf("Comment",(rs.wasNull())?null:comment.trim()));
						String deletedDateTime=rs.getString(11);
						outputXML.append(xmlGen.writeValueOf("DeletedDateTime",(rs.wasNull())?null:deletedDateTime.trim()));
						String userAlive=rs.getString(12);
						outputXML.append(xmlGen.writeValueOf("UserAlive",(rs.wasNull())?null:userAlive.trim()));
						String userInbox=rs.getString(13);
						outputXML.append(xmlGen.writeValueOf("UserInbox",(rs.wasNull())?null:userInbox.trim()));
						String userSentItem=rs.getString(14);
						outputXML.append(xmlGen.writeValueOf("UserSentItem",(rs.wasNull())?null:userSentItem.trim()));
						String userTrash=rs.getString(15);
						outputXML.append(xmlGen.writeValueOf("UserTrash",(rs.wasNull())?null:userTrash.trim()));
						String parentGroupIndex=rs.getString(16);
						outputXML.append(xmlGen.writeValueOf("ParentGroupIndex",(rs.wasNull())?null:parentGroupIndex.trim()));
						String superiorFlag=rs.getString(17);
						// A NULL flag writes neither SuperiorFlag nor SuperiorIndex. A flag equal
						// to "G", ignoring case and surrounding spaces, takes SuperiorIndex from
						// column 18 and GroupRoleIndex from column 19. Any other flag, such as
						// "U", takes SuperiorIndex from column 19 and writes no GroupRoleIndex.
						if(!rs.wasNull()){
							outputXML.append(xmlGen.writeValueOf("SuperiorFlag",superiorFlag.trim()));
							if(superiorFlag.trim().equalsIgnoreCase("G")){
								String superiorIndex=rs.getString(18);
								outputXML.append(xmlGen.writeValueOf("SuperiorIndex",(rs.wasNull())?null:superiorIndex.trim()));
								String groupRoleIndex=rs.getString(19);
								outputXML.append(xmlGen.writeValueOf("GroupRoleIndex",(rs.wasNull())?null:groupRoleIndex.trim()));
							}else{
								String superiorIndex=rs.getString(19);
								outputXML.append(xmlGen.writeValueOf("SuperiorIndex",(rs.wasNull())?null:superiorIndex.trim()));
							}
						}
						outputXML.append("</User>\n");
					}
					outputXML.append("</Users>\n");
				}
				// NoOfUsers is written even when the user cursor is null, and then it reads 0.
				outputXML.append(xmlGen.writeValueOf(TAG_TOTAL_NO_OF_USERS,String.valueOf(totalNoOfUsers)));
				// rs is reassigned to the role cursor, so the close after this branch acts on the
				// role cursor.
				rs=(ResultSet)cstmt.getObject(6);
				if(rs != null){
					outputXML.append("  <RoleInfo>\n");
					while(rs.next())
					{
						outputXML.append("  <Role>\n");
						String gpIndex=rs.getString(1);
						// Each role row is rendered the same way, with NULL columns passed as
						// null.
						outputXML.append(xmlGen.writeValueOf("GroupIndex",(rs.wasNull())?null:gpIndex.trim()));
						String gpName=rs.getString(2);
						outputXML.append(xmlGen.writeValueOf("GroupName",(rs.wasNull())?null:gpName.trim()));
						String userIndex=rs.getString(3);
						outputXML.append(xmlGen.writeValueOf("UserIndex",(rs.wasNull())?null:userIndex.trim()));
						String name=rs.getString(4);
						outputXML.append(xmlGen.writeValueOf("UserName",(rs.wasNull())?null:name.trim()));
						String grpRoleId=rs.getString(5);
						outputXML.append(xmlGen.writeValueOf("GroupRoleId",(rs.wasNull())?null:grpRoleId.trim()));
						String roleId=rs.getString(6);
						outputXML.append(xmlGen.writeValueOf("RoleId",(rs.wasNull())?null:roleId.trim()));
						String roleName=rs.getString(7);
						outputXML.append(xmlGen.writeValueOf("RoleName",(rs.wasNull())?null:roleName.trim()));
						outputXML.append("  </Role>\n");
					}
					outputXML.append("  </RoleInfo>\n");
				}
			}
			// rs is only non-null here when the status was not negative, because it starts as null
			// and is only assigned in the success branch.
			if(rs!=null)
			{	rs.close();
			rs=null;}
			outputXML.append(xmlGen.closeOutputFile("NGOGetUsersOfGroup"));
		} catch (SQLException sqlErr){
			DatabaseTransactionServer.errorlog.debug("", sqlErr);
			errCode = -1003;
			// When the driver gives no vendor code, the description is built from the SQLState for
			// any state, for example "<JTSSQLError text>(SQL State : 08S01)". Otherwise the
			// driver's message is used.
			if(sqlErr.getErrorCode() == 0)
			{
				errDesc= new JTSSQLError(sqlErr.getSQLState()).getMessage()+"(SQL State : "+sqlErr.getSQLState()+")";
			}
			else
				errDesc = sqlErr.getMessage();
		} catch(NumberFormatException nfe){
			// For this case and the NullPointerException case below, only the code is set, so the
			// thrown JTSException has a null description.
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		} catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		} catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		} catch(Error er){
			DatabaseTransactionServer.errorlog.debug("", er);
			errCode = -1000;
			errDesc = er.toString();
		} finally{
			// The statement is closed before the error is thrown, and errors from close are
			// ignored so they cannot hide the original code.
			try{
				if(cstmt!=null)
					cstmt.close();
			}catch (Exception e){};
			cstmt = null;
			if (errCode != 0)
				throw new JTSException(errCode, errDesc);
		}

		// This line is only reached when no catch ran, since every catch sets a non-zero code that
		// finally throws.
		return outputXML.toString();
	}
}
