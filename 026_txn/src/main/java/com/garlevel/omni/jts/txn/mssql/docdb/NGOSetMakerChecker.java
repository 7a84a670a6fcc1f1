/*
 * Turns the maker-checker flag in PDBLICENSE on or off for a caller who passes PRTCheckUser and
 * the group-2 membership check. Once the stored flag is Y, it refuses to switch it back to N. On
 * success it reads the stored flag back. The XML reply carries either an Error element or
 * EnableMakerChecker, then Status, and both of those lines end with a newline. Failures are mapped
 * to negative codes and thrown as JTSException after the finally block has closed everything.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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

public class NGOSetMakerChecker extends NGOServerInterface
{
	//Returns XML string with EnableMakerChecker value.
	public String execute(Connection con,XMLParser inputParser,XMLGenerator outputBuilder)throws JTSException
	{
		StringBuffer sbfOutputXML = null;
        CallableStatement cStmt = null;
        int errCode = 0;
        String errMsg = null;
        ResultSet rs = null;
        ResultSet rsLicense = null;
        Statement stmt = null;
        int iStatus = 0;
        try
        {
        	cStmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
			int iUserDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
			int iUserIndex;
			cStmt.setInt(1, iUserDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			cStmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cStmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cStmt.registerOutParameter(5, java.sql.Types.INTEGER);
			cStmt.execute();
			iUserIndex = cStmt.getInt(3); 
			cStmt.getInt(4);
			iStatus = cStmt.getInt(5);
			// The input is trimmed and upper-cased, and anything other than Y becomes N: " y "
			// gives Y, while "yes" or an empty value give N. A null value fails with
			// NullPointerException (-1001).
			String sMakerChecker = inputParser.getValueOf("EnableMakerChecker").trim().toUpperCase();
			if( !sMakerChecker.equalsIgnoreCase("Y") )
					sMakerChecker = "N";
			
			sbfOutputXML = new StringBuffer(100);
			sbfOutputXML.append(outputBuilder.createOutputFile("NGOSetMakerChecker"));
			
			stmt = con.createStatement();
			if((iStatus == 0)){
				rs = stmt.executeQuery(new StringBuffer(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = ").append(iUserIndex).toString());
				if(!rs.next())
					iStatus = -50012; //you are not administrator
				else{
					// Reusing stmt for the license query closes the group result set, because a
					// JDBC Statement closes its open ResultSet when it runs a new query.
					rs = stmt.executeQuery(" SELECT IsMakerCheckerEnabled FROM PDBLICENSE ");
					if( rs != null )
					{
						// This blocks only the change from a stored Y to a requested N. Y to Y, N
						// to Y and N to N all pass, and an empty license table lets any request
						// through. A null stored value fails on trim with -1001.
						if( (rs.next()) && ((rs.getString(1)).trim().equalsIgnoreCase("Y")) && (sMakerChecker.equalsIgnoreCase("N")) )
							iStatus = -50051; // If maker checker is used once then it can not set to N again.
						rs.close();
					}
				}
					
				if ( rs != null )
					rs.close();
			}

			if(iStatus<0)
					sbfOutputXML.append(outputBuilder.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId)));
			else
			{
				// Normalization above ensures only 'Y' or 'N' is quoted into the update, which
				// applies to every PDBLICENSE row.
				stmt.executeUpdate( new StringBuffer("Update PDBLICENSE set IsMakerCheckerEnabled = '").append(sMakerChecker).append("'").toString() );
			
				// The stored value replaces the requested one as read, without trimming, before it
				// goes into the reply.
				rs=stmt.executeQuery(" SELECT IsMakerCheckerEnabled FROM PDBLICENSE ");
				if(rs.next()) 
					sMakerChecker= rs.getString(1);
				sbfOutputXML.append(new StringBuffer(outputBuilder.writeValueOf("EnableMakerChecker",sMakerChecker)).append("\n").toString());
			}
			errMsg = null;
			if( rs != null )
                 rs.close();
			if( rsLicense != null )
                 rsLicense.close();
            if( stmt != null )
                 stmt.close();
            if (cStmt != null)
                cStmt.close();
        }catch(SQLException sqle){
			DatabaseTransactionServer.errorlog.debug("",sqle);
			// SQL failures become -1003. A zero vendor code builds the message from the
			// JTSSQLError text plus "(SQL State : <state>)".
			errCode = -1003;
			if(sqle.getErrorCode()==0)
				errMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			else
				errMsg = sqle.getMessage();
        }catch(NumberFormatException nfe){
        	DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
        }catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
        }catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errMsg = e.toString();
        }catch(Error err){
			DatabaseTransactionServer.errorlog.debug("",err);
			errCode = -1000;
			errMsg = err.toString();
        }finally{
	        try{
	                if( rs != null )
	                	rs.close();
	                if( rsLicense != null )
	                    rsLicense.close();
	                if( stmt != null )
	                	stmt.close();
	                if (cStmt != null)
	                cStmt.close();
					// Status gets a trailing newline like EnableMakerChecker above. Exceptions
					// while closing or appending are swallowed.
					sbfOutputXML.append(new StringBuffer(outputBuilder.writeValueOf("Status", String.valueOf(iStatus))).append("\n").toString());
	                sbfOutputXML.append(outputBuilder.closeOutputFile("NGOSetMakerChecker"));
	        }catch(Exception e){}
        }
        // Resources are already closed by now, so a failure reaches the caller as a JTSException
        // carrying the mapped code.
        if(errCode!=0)
			throw new JTSException(errCode, errMsg);
        return sbfOutputXML.toString();
	}
}
