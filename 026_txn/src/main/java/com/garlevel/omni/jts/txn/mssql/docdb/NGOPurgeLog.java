/*
 * Purges log entries through the PRTPurgeLog stored procedure, which takes twenty parameters, and
 * returns its status as XML. Request fields are bound in parameter order: user id and host name,
 * an ActionId list split over ten string parameters, and a GroupUserIndex list. These are followed
 * by a group-user flag, an ActionLogId list split over two parameters, an ObjectIndex list, an
 * object type and a date range. Each list is built as a bracketed, comma-separated string, and
 * each absent value is sent as SQL NULL. The first result row gives Status and, if negative, an
 * Error text, and failures become a JTSException thrown from the finally block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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

/* 
* NGOPurgeLog.java
*/

public class NGOPurgeLog extends NGOServerInterface {

	public String execute(Connection con,XMLParser sJtsInputParser, XMLGenerator geno) throws JTSException {
		
		CallableStatement cstmt = null;
		String sMessage=null;
		int iMainCode=0;
		StringBuffer instructionBuffer = null;
		String sObjectType = null;
		StringBuffer actionStr = null;
		int iActionCount = 0;

		try {
			
			// Read before the call is prepared, and used only at the end to choose the query
			// timeout.
			String sCabinetName = sJtsInputParser.getValueOf("CabinetName");
			
			cstmt = con.prepareCall("exec PRTPurgeLog ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
	
			int iUserDBId = Integer.parseInt (sJtsInputParser.getValueOf("UserDBId" ));	
			cstmt.setInt(1, iUserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName );

			iActionCount = sJtsInputParser.getNoOfFields("ActionId");
			// Holds the next chunk parameter; it is declared outside the try so the catch below
			// can resume from it and null the rest.
			int finalIndex=3;
			if (iActionCount > 0) {
				try{
					actionStr = new StringBuffer(500);
					actionStr.append ("(");
					// Counts down, so a comma is added only while more ids remain: ids 3 and 8
					// give "(3,8)".
					for(;iActionCount > 0;iActionCount--) {
						String actionid = sJtsInputParser.getNextValueOf("ActionId"); 
						actionStr.append(actionid);
						if(iActionCount > 1) 
						   actionStr.append(",");
					}
					actionStr.append(")");
					int totalLength=actionStr.length();
					int startStr=0;
					// the list is passed in 255-character chunks over parameters 3 to 12
					for(; finalIndex < 13; finalIndex++) {
						// Example with a 300-character list: parameter 3 gets characters 0-254 and
						// parameter 4 gets 255-299. startStr then becomes 510, substring(510, 300)
						// throws StringIndexOutOfBoundsException, and the catch sets parameters 5
						// to 12 to NULL. A list of exactly 255 characters sends an empty string in
						// parameter 4 before the throw.
						cstmt.setString(finalIndex, actionStr.substring(startStr, (totalLength-startStr) > 255 ? startStr+255 : totalLength));
						startStr+=255;
					}
				}catch(StringIndexOutOfBoundsException e) {
					// the remaining chunk parameters are set to null
					for(; finalIndex < 13; finalIndex++) {
						cstmt.setNull(finalIndex, Types.INTEGER);
					}
				}
			}else{
				for(; finalIndex < 13; finalIndex++) {
					cstmt.setNull(finalIndex, Types.INTEGER);
				}
			}
			
			int iGroupUserCount = sJtsInputParser.getNoOfFields("GroupUserIndex");
			if (iGroupUserCount > 0) {
				instructionBuffer = new StringBuffer(500);
				instructionBuffer.append ("(");
				while(iGroupUserCount > 0){
					instructionBuffer.append(sJtsInputParser.getNextValueOf("GroupUserIndex"));	
					instructionBuffer.append (",");
					iGroupUserCount--;
				}
				// Removes the trailing comma the loop adds after every index, so indexes 2 and 6
				// become "(2,6)".
				instructionBuffer = instructionBuffer.deleteCharAt(instructionBuffer.lastIndexOf(","));
				instructionBuffer.append (")");
				cstmt.setString(13, instructionBuffer.toString());
			}else {
				cstmt.setNull(13,Types.CHAR);
			}
			
			String sGroupUserFlag = sJtsInputParser.getValueOf("GroupUserFlag");
			// An empty flag is sent as NULL, and a non-empty flag is trimmed before binding.
			if(sGroupUserFlag.equals("")) {
				cstmt.setNull(14,Types.CHAR);
			}else {
				cstmt.setString(14, sGroupUserFlag.trim());
			}
			int iActionLogCount = sJtsInputParser.getNoOfFields("ActionLogId");
			finalIndex=15;
			if(iActionLogCount > 0) {
				try{
					instructionBuffer = new StringBuffer(500);
					instructionBuffer.append ("(");
					// Unlike the ActionId loop, the first id comes from getFirstValueOf and the
					// loop runs for the remaining count-1 ids.
					String id = sJtsInputParser.getFirstValueOf("ActionLogId",0);
					instructionBuffer.append (id);
					while (--iActionLogCount > 0) {
						String logid = sJtsInputParser.getNextValueOf("ActionLogId");
						instructionBuffer.append (",");
						instructionBuffer.append (logid);
					}
					instructionBuffer.append (")");
					int finalLength=instructionBuffer.length();
					// Keeps the list within the two 255-character parameters. The
					// IllegalArgumentException falls to the general Exception handler and is
					// reported as code -1000 with its text.
					if (finalLength > 2 * 255)
						throw new IllegalArgumentException("ActionLogId list exceeds the length supported by PRTPurgeLog");
					int beginStr=0;
					// the list is passed in 255-character chunks over parameters 15 and 16
					for(; finalIndex < 17; finalIndex++) {
						// Same chunking as the ActionId list: a 300-character list puts characters
						// 0-254 in parameter 15 and 255-299 in 16. A list under 255 characters
						// makes substring(255, length) throw, so the catch sets parameter 16 to
						// NULL.
						cstmt.setString(finalIndex, instructionBuffer.substring(beginStr, (finalLength-beginStr) > 255 ? beginStr+255 : finalLength));
						beginStr+=255;
					}
				}catch(StringIndexOutOfBoundsException e) {
					for(; finalIndex < 17; finalIndex++) {
						cstmt.setNull(finalIndex, Types.INTEGER);
					}
				}
			}else {
				for(; finalIndex < 17; finalIndex++) {
					cstmt.setNull(finalIndex, Types.INTEGER);
				}
			}
			
			 int iObjectIndexCount = sJtsInputParser.getNoOfFields("ObjectIndex");
             if (iObjectIndexCount > 0) {
                 String sObjectIndexId;
                 instructionBuffer = new StringBuffer(500);
                 instructionBuffer.append ("(");
                 while (iObjectIndexCount > 0) {
                     sObjectIndexId = sJtsInputParser.getNextValueOf("ObjectIndex");
                     instructionBuffer.append(sObjectIndexId);
                     instructionBuffer.append (",");
                     iObjectIndexCount--;
                 }
                 // Same trailing-comma removal as the GroupUserIndex list, and the result goes to
                 // parameter 17.
                 instructionBuffer = instructionBuffer.deleteCharAt(instructionBuffer.lastIndexOf(","));
                 instructionBuffer.append (")");
                 cstmt.setString(17, instructionBuffer.toString());
             }else {
                 cstmt.setNull(17, Types.CHAR);
             }
			
			sObjectType = sJtsInputParser.getValueOf("ObjectType");

			// ObjectType, DateFrom and DateTo are each trimmed when set and sent as NULL when
			// empty.
			if (sObjectType.equals(""))
				cstmt.setNull(18,Types.CHAR);
			else
				cstmt.setString(18,sObjectType.trim());

			String datefrom = sJtsInputParser.getValueOf("DateFrom");
			if (datefrom.equals("")){
				cstmt.setNull(19,Types.CHAR);
			}else {
				cstmt.setString(19,datefrom.trim());
			}
			
			String dateto = sJtsInputParser.getValueOf("DateTo");
			if (dateto.equals("")){
				cstmt.setNull(20,Types.CHAR);
			}else {
				cstmt.setString(20,dateto.trim());
			}

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
			cstmt.execute();
			// instructionBuffer is reused for the reply, replacing the parameter strings built
			// above.
			instructionBuffer = new StringBuffer(500);
			instructionBuffer.append(geno.createOutputFile("NGOPurgeLog"));

			ResultSet rs  = cstmt.getResultSet();
			// Only the first row is read, and with no row the reply has no Status element.
			if (rs != null && rs.next())	{
				int status=rs.getInt(1);
				instructionBuffer.append(geno.writeValueOf("Status", String.valueOf(status)));
			    if(status < 0)
			    	instructionBuffer.append(geno.writeValueOf("Error", JTSDBError.getMessage(status,con, iUserDBId)));
			}
		 
			instructionBuffer.append(geno.closeOutputFile("NGOPurgeLog"));

		}catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode = -1003;
			// Error code 0 means no vendor code, so the text comes from JTSSQLError by SQL state,
			// with the state appended.
			if(e.getErrorCode() == 0) {
				sMessage = (new JTSSQLError (e.getSQLState())).getMessage () + "(SQL State : " + e.getSQLState () + ")";
			} else
				sMessage=e.getMessage();
		} catch (NumberFormatException exp){
			DatabaseTransactionServer.errorlog.debug("",exp);
			iMainCode=-1012;
		} catch (NullPointerException nullExp) {
			DatabaseTransactionServer.errorlog.debug("",nullExp);
			iMainCode=-1001;
		} catch (Exception exp) {
			DatabaseTransactionServer.errorlog.debug("",exp);
			iMainCode=-1000;
			sMessage=exp.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("",err);
			iMainCode=-1000;
			sMessage=err.toString();
		} finally {
			try{
				if(cstmt != null)
					cstmt.close();
				cstmt=null;
			}catch(Exception exp){}
			// Every catch sets a non-zero code, so on failure this throw replaces the return and
			// the reply buffer is never read.
			if (iMainCode != 0)
				throw new JTSException(iMainCode, sMessage);
		}
		return instructionBuffer.toString();
	}
}
