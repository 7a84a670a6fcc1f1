/*
 * Counts documents by status within a folder through the PRTGetCountOnDocStat procedure and
 * returns the numbers in an output XML reply. Folder, status and priority inputs are optional, and
 * empty values become -1 or SQL NULL before the call. The procedure's status, its count and, only
 * when the priority flag is Y or y, a high-priority count are read from out parameters. A negative
 * status is reported as an Error element instead of counts. Failures become numeric codes rethrown
 * as JTSException after the statement is closed.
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
import java.sql.SQLException;
import java.sql.Types;

/*
 *  Name            :   NGOGetDocStatusCount.java
 *  Description     :   Used to Get count on DocumentStatus
 *  Call Format     :   "/" Input XML
                        <CabinetName></CabinetName>
                        <UserDBId></UserDBId>
                        <FolderIndex></FolderIndex>
                        <DocStatus></DocStatus>
                        <PriorityFlag></PriorityFlag>
 *                      "/" Output XML
                        <Status>[status]</Status><Count></Count>
						<HighPriorityCount></HighPriorityCount>
*/


public class NGOGetDocStatusCount extends NGOServerInterface {
	public String execute(Connection con, XMLParser objParser, XMLGenerator objXMLGen) throws com.garlevel.omni.jts.excp.JTSException {
		StringBuffer outBuff = null;
		CallableStatement objCStmt = null;
		int mainCode = 0, userDBId = -1, subCode = -1,docStatus=-1,folderId=-1,priorityFlag=-1,count=-1,highpriocount=-1;
		String errorDescription = null;
		try {
			userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			String folderIdStr=objParser.getValueOf("FolderIndex");
			// An empty FolderIndex is passed as -1.
			folderId=folderIdStr.equals("")?-1:Integer.parseInt(folderIdStr);
			String docStatStr=objParser.getValueOf("DocStatus");
			// Only the first character is kept, stored as its char code, so "AB" becomes 65. An
			// empty value gives 0, which below means not supplied.
			docStatus=docStatStr.equals("")?0:docStatStr.charAt(0);
			String priorityStr=objParser.getValueOf("PriorityFlag");
			// The same rule applies here, so "yes" becomes 'y' (121), which later counts as a
			// request for the high-priority count.
			priorityFlag=priorityStr.equals("")?0:priorityStr.charAt(0);
			objCStmt = con.prepareCall("{call PRTGetCountOnDocStat(?,?,?,?,?,?,?,?)}");
			objCStmt.setInt(1,userDBId);
			objCStmt.setString(2,DatabaseTransactionServer.hostName);
			objCStmt.setInt(3,folderId);
			// A code of 0 is sent as a CHAR NULL. Otherwise it is turned back into a one-character
			// string, for example 65 becomes "A".
			if(docStatus!=0)
			objCStmt.setString(4,String.valueOf((char)docStatus));	
			else
			objCStmt.setNull(4,Types.CHAR);
			// Parameters 1 to 4 are user DB id, host name, folder and status. 5 and 6 are the
			// status and count out values, 7 is the priority input and 8 is the high-priority
			// count.
			objCStmt.registerOutParameter(5, Types.INTEGER);
			objCStmt.registerOutParameter(6, Types.INTEGER);
			if(priorityFlag!=0)
			objCStmt.setString(7,String.valueOf((char)priorityFlag));	
			else
			objCStmt.setNull(7,Types.CHAR);
			objCStmt.registerOutParameter(8, Types.INTEGER);
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			objCStmt.execute();
			// The count is read even for a negative status, but it is only written to the reply
			// when the status is not negative.
			subCode = objCStmt.getInt(5);
			count = objCStmt.getInt(6);
			// For any other flag, highpriocount keeps -1 and is never written out.
			if(priorityFlag=='Y'||priorityFlag=='y')
			highpriocount = objCStmt.getInt(8);
			outBuff = new StringBuffer(50);
			outBuff.append(objXMLGen.createOutputFile("NGOGetDocStatusCount"));
			outBuff.append(objXMLGen.writeValueOf("Status", String.valueOf(subCode)));
			// A negative status replaces both counts with an Error message looked up from that
			// status.
			if(subCode < 0)
				outBuff.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(subCode, con, userDBId)));
			else
			{
				outBuff.append(objXMLGen.writeValueOf("Count",String.valueOf(count)));
				if(priorityFlag=='Y'||priorityFlag=='y')
				outBuff.append(objXMLGen.writeValueOf("HighPriorityCount",String.valueOf(highpriocount)));
			}
			outBuff.append(objXMLGen.closeOutputFile("NGOGetDocStatusCount"));
		} catch(SQLException e) {
			mainCode = -1003;
			// With no vendor error code, the description comes from the SQLState lookup, followed
			// by the SQLState itself.
			if(e.getErrorCode()==0)
				errorDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errorDescription = e.getMessage();
		} catch(NumberFormatException nfe) {
			mainCode = -1012;
		} catch(NullPointerException npe) {
			mainCode = -1001 ;
		} catch(Exception e) {
			mainCode = -1000;
			errorDescription = e.toString();
		} catch(Error ex) {
			mainCode = -1000;
			errorDescription = ex.toString();
		} finally {
			try {
				if(objCStmt != null)
					objCStmt.close();
			} catch(Exception e) {}
			// The error is thrown only after the statement is closed, and outBuff is returned only
			// when no catch block set a code.
			if(mainCode != 0) {
				throw new JTSException(mainCode, errorDescription);
			}
		}
		return outBuff.toString();
	}
}
