/*
 * Runs the PRTGetAttachment stored procedure for one request and writes the result as an
 * NGOGetAttachment XML reply. Request values are read from the parser, and optional criteria are
 * bound as SQL NULL. The first result set gives a status code. When that code is not negative, the
 * second result set gives one Attachment element per row. Any exception becomes a JTSException
 * with a fixed negative code, thrown from the finally block after the statement is closed.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetAttachment extends NGOServerInterface{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException{
		StringBuffer sbOutputXML	= null;
		CallableStatement db_cs		= null;
		ResultSet db_rs				= null;
		int returnCode		= 0;
		String errDescription	= null;
		Object objData				= null;
		try{
			// Integer.parseInt throws NumberFormatException for a non-numeric value, which the
			// catch below turns into code -1012 with no description.
			int nUserDBId			= Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			int nDocIndex			= Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));
			int nPageNo				= Integer.parseInt(xmlParser.getValueOf("PageNo"));
			String sAttachmentName	= xmlParser.getValueOf("AttachmentName");
			String sVersionNo		= xmlParser.getValueOf("VersionNo");
			// Empty VersionNo is sent as 0.0. Otherwise only one digit after the first dot is
			// kept: "2.15" becomes "2.1". A value with no dot, such as "12", is kept whole.
			if(sVersionNo.equals("")){
				sVersionNo	= "0.0";
			}else{
				sVersionNo	= (sVersionNo.indexOf('.') < 0 ? sVersionNo : sVersionNo.substring(0, Math.min(sVersionNo.length(), sVersionNo.indexOf('.') + 2)));
			}
			// A VersionNo that is still not numeric after trimming, such as "abc", also throws
			// NumberFormatException here and ends as -1012.
			BigDecimal bdVersionNo							= new BigDecimal(sVersionNo);
			// Parameters in order are user DB id, host name, attachment name, version, document
			// index and page number.
			db_cs	= con.prepareCall("exec PRTGetAttachment ?,?,?,?,?,?");
			db_cs.setInt(1, nUserDBId);
			db_cs.setString(2, DatabaseTransactionServer.hostName);
			// An empty name is bound as NULL. A non-empty name gets one trailing space appended
			// before binding.
			if(sAttachmentName.equals("")){
				db_cs.setNull(3, Types.CHAR);
			}else{
				db_cs.setString(3, sAttachmentName + " ");
			}
			db_cs.setBigDecimal(4, bdVersionNo);
			// A document index of 0 or less is bound as NULL. The page number test is >= 0, so
			// PageNo 0 is sent as 0 and only a negative value such as -1 becomes NULL.
			if(nDocIndex > 0){
				db_cs.setInt(5, nDocIndex);
			}else{
				db_cs.setNull(5, Types.INTEGER);
			}
			if(nPageNo >= 0){
				db_cs.setInt(6, nPageNo);
			}else{
				db_cs.setNull(6, Types.INTEGER);
			}
			db_cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			db_cs.execute();
			String sObjectIndex			= null;
			String sObjectType			= null;
			String sPageNo				= null;
			String sIndexType			= null;
			String sISIndex				= null;
			String sAttachmentNameTemp	= null;
			int nNoOfAttachment		= 0;
			int nReturnCode			= 0;
			db_rs						= db_cs.getResultSet();
			// Only the first column of the last row is kept. If there are no rows, the status
			// stays 0 and counts as success.
			while(db_rs != null && db_rs.next()){
				nReturnCode	= db_rs.getInt(1);
			}
			sbOutputXML			= new StringBuffer(500);
			sbOutputXML.append(xmlGen.createOutputFile("NGOGetAttachment"));
			sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(nReturnCode)));
			// A negative status writes an Error element and skips both the Attachments block and
			// NoOfAttachments.
			if(nReturnCode < 0){
				sbOutputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(nReturnCode, con, nUserDBId)));
			}else{
				// getMoreResults moves to the second result set. If there is none, no Attachments
				// element is written, but NoOfAttachments is still written as 0.
				if(db_cs.getMoreResults()){
					db_rs	= db_cs.getResultSet();
					sbOutputXML.append("<Attachments>\n");
					while(db_rs.next()){
						nNoOfAttachment++;
						sbOutputXML.append("<Attachment>\n");
						objData	= db_rs.getString(2);
						// A NULL column is passed to writeValueOf as null. Other values are
						// trimmed.
						sObjectIndex	= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("ObjectIndex", sObjectIndex));
						objData	= db_rs.getString(3);
						sObjectType	= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("ObjectType", sObjectType));
						objData	= db_rs.getString(4);
						sPageNo	= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("PageNo", sPageNo));
						objData	= db_rs.getString(5);
						// ISIndex joins columns 5 and 6 with '#'. For example, "12 " and "3 " give
						// "12 #3 ", trimmed to "12 #3". The null test covers only column 6, and a
						// NULL column 5 is concatenated as the text null.
						sIndexType	= (String)objData;
						sIndexType	= sIndexType + "#";
						sIndexType	= sIndexType + db_rs.getString(6);
						sISIndex	= db_rs.wasNull() ? (String)null : sIndexType.trim();
						sbOutputXML.append(xmlGen.writeValueOf("ISIndex", sISIndex));
						objData	= db_rs.getString(7);
						sAttachmentNameTemp	= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("AttachmentName", sAttachmentNameTemp));
						sbOutputXML.append("</Attachment>\n");
					}
					sbOutputXML.append("</Attachments>\n");
				}
				
				// This count equals the number of Attachment elements written above.
				sbOutputXML.append(xmlGen.writeValueOf("NoOfAttachments", String.valueOf(nNoOfAttachment)));
			}
			db_rs.close();
			objData	= null;
			sbOutputXML.append(xmlGen.closeOutputFile("NGOGetAttachment"));
		}catch(SQLException sqlEx){
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			returnCode	= -1003;
			// An error code of 0 means the driver gave no vendor code, so the message is looked up
			// from the SQLState and the state is appended.
			if(sqlEx.getErrorCode() == 0){
				errDescription	= (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
			}else{
				errDescription	= sqlEx.getMessage();
			}
		}catch(NumberFormatException nfEx){
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			returnCode	= -1012;
		}catch(NullPointerException nullEx){
			DatabaseTransactionServer.errorlog.debug("", nullEx);
			returnCode	= -1001;
		}catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			returnCode	= -1000;
			errDescription	= e.toString();
		}catch(Error err){
			returnCode	= -1000;
			errDescription	= err.toString();
		}finally{
			try{
				if (db_cs != null) db_cs.close();
				db_cs = null;
			}catch(Exception e){}
			// Throwing inside finally means the return below is reached only when no catch set a
			// code.
			if (returnCode != 0){
				throw new JTSException(returnCode, errDescription);
			}
		}
		return sbOutputXML.toString();
	}

}
