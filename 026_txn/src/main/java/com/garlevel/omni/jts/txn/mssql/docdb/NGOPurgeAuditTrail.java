/*
 * Purges audit trail entries through the PRTPurgeAuditTrail stored procedure and returns its
 * status as XML. Request fields for the user id, date range, category and a repeated ActionId are
 * bound to six parameters, and empty strings are sent as SQL NULL. The ActionIds are joined into
 * one bracketed, comma-separated string. The first result row gives Status and, if it is negative,
 * an Error text. Exceptions become a JTSException with a code from -1000 to -1012, thrown from the
 * finally block.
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
* NGOPurgeAuditTrail.java
*/

public class NGOPurgeAuditTrail extends NGOServerInterface {

	public String execute(Connection con,XMLParser sJtsInputParser, XMLGenerator geno) throws JTSException {		

		StringBuffer actionStr = null;		
		CallableStatement cStmt;
		int iMainCode=0; 
		String sMessage = null;
		StringBuffer outputXML = null;

		cStmt=null;

		try {
		
					int userid = Integer.parseInt (sJtsInputParser.getValueOf("UserDBId" ));
					String datefrom = sJtsInputParser.getValueOf("DateFrom");
					String dateto = sJtsInputParser.getValueOf("DateTo");
		
					cStmt = con.prepareCall ("exec PRTPurgeAuditTrail ?,?,?,?,?,?");
		
					cStmt.setInt (1, userid);
					cStmt.setString (2,DatabaseTransactionServer.hostName);
				
					// An empty DateFrom is sent as NULL rather than as an empty string, and a
					// non-empty value is passed untrimmed, unlike Category.
					if (datefrom.equals(""))
						cStmt.setNull(3,Types.CHAR);
					else
						cStmt.setString(3,datefrom);
		
					if (dateto.equals(""))
						cStmt.setNull(4,Types.CHAR);
					else
						cStmt.setString(4,dateto);
		
		
					String category = sJtsInputParser.getValueOf("Category");
		
					if (category.equals(""))
						cStmt.setNull(5,Types.CHAR);
					else
						cStmt.setString(5,category.trim());
		
		
					// Example: three ActionId fields 4, 9 and 12 give "(4,9,12)". The first id is
					// read with getFirstValueOf, and the loop pulls the remaining len-1 with
					// getNextValueOf.
					int len = sJtsInputParser.getNoOfFields("ActionId");
		
					if (len > 0) {
						actionStr = new StringBuffer(500);
						actionStr.append ("(");
						String id = sJtsInputParser.getFirstValueOf("ActionId",0);
						actionStr.append (id);
						while (--len > 0) {
							id = sJtsInputParser.getNextValueOf("ActionId");
							actionStr.append (",");
							actionStr.append (id);
						}
						actionStr.append (")");
						cStmt.setString (6, actionStr.toString());
						actionStr = null;
					} else {
						// With no ActionId fields the sixth parameter is NULL rather than "()".
						cStmt.setNull(6,Types.CHAR);
					}
		
					cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sJtsInputParser.getValueOf("CabinetName")));
					cStmt.execute ();
					outputXML = new StringBuffer(500);
					outputXML.append(geno.createOutputFile("NGOPurgeAuditTrail"));
	
					ResultSet rs  = cStmt.getResultSet();
					// Only the first row is read, and if no row comes back the reply holds no
					// Status element at all.
					if (rs != null && rs.next())	{
						int status=rs.getInt(1);
						outputXML.append(geno.writeValueOf("Status", String.valueOf(status)));
					    if(status < 0)
					    	outputXML.append(geno.writeValueOf("Error", JTSDBError.getMessage(status,con, userid)));
					}
				
					outputXML.append(geno.closeOutputFile("NGOPurgeAuditTrail"));
		}catch (SQLException e) {
			iMainCode=-1003;
			DatabaseTransactionServer.errorlog.debug("",e);
			// With error code 0, a message is built only for SQL state 08S01, and any other state
			// leaves sMessage null in the thrown exception.
			if(e.getErrorCode() == 0){
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					sMessage = (new JTSSQLError (e.getSQLState ())).getMessage () + "(SQL State : " + e.getSQLState () + ")";
			} else
				sMessage=e.getMessage ();
		} catch (NumberFormatException exp){
			DatabaseTransactionServer.errorlog.debug("",exp);
			iMainCode=-1012;
		} catch (NullPointerException nullExp) {
			DatabaseTransactionServer.errorlog.debug("",nullExp);
			iMainCode=-1001;
		} catch (Exception exp) {
			DatabaseTransactionServer.errorlog.debug("",exp);
			iMainCode=-1000;
			sMessage=exp.toString ();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("",err);
			iMainCode=-1000;
			sMessage=err.toString ();
		} finally {			
			try {
				// The empty catch absorbs any close failure, including a null cStmt when
				// prepareCall never ran, so the JTSException below is still thrown.
				cStmt.close();
			} catch(Exception ex1){}
			if (iMainCode != 0){
				throw new JTSException(iMainCode, sMessage);
			}
		}
		return outputXML.toString();
	}

}
