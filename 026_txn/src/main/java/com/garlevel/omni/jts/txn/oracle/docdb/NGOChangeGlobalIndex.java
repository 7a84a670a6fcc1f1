/*
 * Runs PRTChangeGlobalIndex with values from an XML request and writes the outcome as XML. Ten
 * parameters are bound from the request and from server settings, with empty text fields sent as
 * SQL NULL. Output 8 is the status and output 9 a cursor. A non-negative status lists every cursor
 * row as a Field element, a negative one adds an Error message. Commit behaviour is left to the
 * connection's current mode.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Request handler with no fields; all state is local to execute.
 */
public class NGOChangeGlobalIndex extends NGOServerInterface {

	/**
	 * This method executes the procedure <i><b>PRTChangeGlobalIndex</b></i>
	 * The input to this method is the object of java.sql.Connection
	 * .<br>
	 * It changes a Global Index. <br><b>Parameters Are :</b><br><blockquote><pre>
	 *
 	 *
	 *	    UserDBId     	  int                    input		
	 *		HostName     	  String                 input		
	 *		IndexId      	  int                    input		
	 *		IndexName    	  String                 input		
	 *		IndexType    	  String                 input		
	 *		IndexLength  	  int                    input		
	 *		IndexFlag    	  String                 input		
	 *		Status		 	  int                    output		
    	 *		ResultSet	 	  ResultSet	             output		
	 *		UnicodeFlag  	  String 				input		
	 *
	 *</pre></blockquote>
	 *
	 * @return XML strXML
	 *
	 */
	public String execute(Connection conn,XMLParser xmlParser,XMLGenerator xmlgen)   throws JTSException {
		int errbyte = 0;
		String errstring = null;
		int err_level = 0; 
		String outXml=null;
    	StringBuffer StrBuff=null;
		CallableStatement cstmt = null;

		ResultSet rs = null;
                try {	
            		// Placeholders follow the parameter table: 1 to 7 and 10 are inputs, 8 and 9
            		// outputs.
            		cstmt = conn.prepareCall("{call PRTChangeGlobalIndex(?,?,?,?,?,?,?,?,?,?)}");
			int userDbId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDbId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// IndexId and IndexLength are required numbers; empty or non-numeric text ends in
			// error -1012.
			cstmt.setInt(3,Integer.parseInt(xmlParser.getValueOf("IndexId")));
			String indexName = xmlParser.getValueOf("IndexName");
			if(indexName.equals("")) {
				cstmt.setNull(4,java.sql.Types.CHAR);
			} else {
				cstmt.setString(4,indexName);
			}
			String indextype = xmlParser.getValueOf("IndexType");
			if(indextype.equals("")) {
				cstmt.setNull(5,java.sql.Types.CHAR);
			} else {
				cstmt.setString(5,indextype);
			}
			cstmt.setInt(6,Integer.parseInt(xmlParser.getValueOf("IndexLength")));
			String indexFlag = xmlParser.getValueOf("IndexFlag");
			if(indexFlag.equals("")) {
				cstmt.setNull(7,java.sql.Types.CHAR);
			} else {
				cstmt.setString(7,indexFlag);
			}
			cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
			// Output 9 is read with getObject and cast to ResultSet.
			cstmt.registerOutParameter(9,-10);
			// The Unicode flag comes from the server setting, not from the request.
			if(DatabaseTransactionServer.unicodeFlag)
				cstmt.setString(10,"Y");
			else
				cstmt.setString(10,"N");
						cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cstmt.execute();
			int opstatus = 0;
			String columnText;
			StrBuff = new StringBuffer(500);
			StrBuff.append(xmlgen.createOutputFile("NGOChangeGlobalIndex"));
	
	                        			opstatus = cstmt.getInt(8);
			StrBuff.append(xmlgen.writeValueOf("Status", String.valueOf(opstatus)));
	
			// Zero counts as success, as does any positive status.
			if (opstatus >= 0) {
					rs = (ResultSet)cstmt.getObject(9);
					// Each row becomes one Field element, so an empty cursor yields a reply with
					// only Status.
					while (rs.next()) {
                                               StrBuff.append("<Field>\n");
			
		                               StrBuff.append(xmlgen.writeValueOf("IndexId",String.valueOf(rs.getInt(1))));
								columnText = rs.getString(2);
								StrBuff.append(xmlgen.writeValueOf("IndexName",(rs.wasNull() ? null : columnText.trim())));
								columnText = rs.getString(3);
								// Type and flag are reduced to their first character; a NULL
								// column yields the character with code zero.
								StrBuff.append(xmlgen.writeValueOf("IndexType",String.valueOf((rs.wasNull() ? (char)0 : columnText.charAt(0)))));
								StrBuff.append(xmlgen.writeValueOf("IndexLength",String.valueOf(rs.getInt(4))));
								columnText = rs.getString(5);
								StrBuff.append(xmlgen.writeValueOf("IndexFlag",String.valueOf((rs.wasNull() ? (char)0 : columnText.charAt(0)))));
							     StrBuff.append("</Field>\n");
					}
					rs.close();
			} else {
					StrBuff.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(opstatus, conn, userDbId)));
			}
			StrBuff.append(xmlgen.closeOutputFile("NGOChangeGlobalIndex"));	
		} catch (SQLException sqle) {
				DatabaseTransactionServer.errorlog.debug("", sqle );
				errbyte = -1003;
				errstring = sqle.getMessage();	
		} catch (NumberFormatException    nfe) {
				errbyte = -1012;
		} catch (NullPointerException e) {
				errbyte = -1001;
		} catch (Exception e) {
				errbyte = -1000;
				errstring = e.toString();
		} catch(Error e) {
				errbyte = -1000;
				errstring = e.toString();
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {}
			// The statement is closed before the exception is thrown, and errors from close are
			// ignored.
			if(errbyte != 0){
				throw new JTSException(errbyte,errstring);
			}
		}
		// Reached only when no error code was set.
		return StrBuff.toString();
	}
}
