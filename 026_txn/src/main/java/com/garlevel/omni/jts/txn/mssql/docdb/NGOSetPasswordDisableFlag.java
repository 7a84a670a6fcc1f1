/*
 * Stores the password-disable flag and its time together in PDBUserConfig for a caller who passes
 * PRTCheckUser and the group-2 membership check. Both inputs are validated first, and the stored
 * pair is read back into the XML reply. The reply holds either an Error element or
 * PasswordDisableFlag and PasswordDisableTime, followed by Status in the finally block. Failures
 * become negative codes thrown as JTSException after cleanup.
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

public class NGOSetPasswordDisableFlag extends NGOServerInterface
{
	//Returns XML string with PasswordDisableTime and PasswordDisableFlag values
	public String execute(Connection con,XMLParser inputParser,XMLGenerator outputBuilder)throws JTSException
	{
		StringBuffer sbfOutputXML = null;
        CallableStatement cStmt = null;
        int errCode = 0;
        String errMsg = null;
        ResultSet rs = null;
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
			// Anything other than Y after trimming and upper-casing becomes N, including an empty
			// value.
			String sPasswordDisableFlag = inputParser.getValueOf("PasswordDisableFlag").trim().toUpperCase();
			if( !sPasswordDisableFlag.equalsIgnoreCase("Y") )
					sPasswordDisableFlag = "N";
			
			String sPasswordDisableTime = inputParser.getValueOf("PasswordDisableTime");
			int iPasswordDisableTime = 0;
			// An empty time means 0. Any other value must parse as an int, so "abc" raises
			// NumberFormatException (-1012).
			iPasswordDisableTime = (sPasswordDisableTime.equals(""))? 00:Integer.parseInt(sPasswordDisableTime);

			// With flag N the time is forced to 0, whatever was sent.
			if( sPasswordDisableFlag.equalsIgnoreCase("N") )
				iPasswordDisableTime = 0;
			// Y with time 0 (empty or "0") overwrites any PRTCheckUser status with -50074. That
			// skips both the group check and the update, and the Error branch is taken.
			if( sPasswordDisableFlag.equalsIgnoreCase("Y") && iPasswordDisableTime == 0 )
				iStatus = -50074;
			
			sbfOutputXML = new StringBuffer(100);
			sbfOutputXML.append(outputBuilder.createOutputFile("NGOSetPasswordDisableFlag"));
			
			stmt = con.createStatement();
			// The group query runs only when PRTCheckUser returned 0 and the input passed the
			// check above.
			if((iStatus == 0)){
				rs = stmt.executeQuery(new StringBuffer(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = ").append(iUserIndex).toString());
				if(!rs.next())
					iStatus = -50012; //you are not administrator
					
				if ( rs != null )
					rs.close();
			}

			if(iStatus<0)
					sbfOutputXML.append(outputBuilder.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId)));
			else
			{
				// Both columns change in one statement on every row. For example, Y with 30
				// produces "set PasswordDisable = 'Y',PasswordDisableTime=30".
				stmt.executeUpdate( new StringBuffer("Update PDBUserConfig set PasswordDisable = '").append(sPasswordDisableFlag).append("'").append(",").append("PasswordDisableTime=").append(iPasswordDisableTime).toString() );
			
				// The reply reports the stored pair. With no rows, it falls back to the values
				// computed above.
				rs=stmt.executeQuery(" SELECT PasswordDisable,PasswordDisableTime FROM PDBUserConfig ");
				if(rs.next())
				{ 
						sPasswordDisableFlag= rs.getString(1);
						iPasswordDisableTime = rs.getInt(2);
				}

				sbfOutputXML.append(outputBuilder.writeValueOf("PasswordDisableFlag",String.valueOf(sPasswordDisableFlag)));
				sbfOutputXML.append(outputBuilder.writeValueOf("PasswordDisableTime",String.valueOf(iPasswordDisableTime)));
			}
			iPasswordDisableTime = 0;
			errMsg = null;
			if( rs != null )
                 rs.close();
            if( stmt != null )
                 stmt.close();
            if (cStmt != null)
                cStmt.close();
        }catch(SQLException sqle){
			DatabaseTransactionServer.errorlog.debug("",sqle);
			// SQL failures map to -1003. With a zero vendor code, the text comes from JTSSQLError
			// for the SQL state, with that state appended in parentheses.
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
	                if( stmt != null )
	                	stmt.close();
	                if (cStmt != null)
	                cStmt.close();
					// Status follows the Error element or the two values, and precedes the closing
					// tag. Exceptions while closing or appending are swallowed.
					sbfOutputXML.append(outputBuilder.writeValueOf("Status", String.valueOf(iStatus)));
	                sbfOutputXML.append(outputBuilder.closeOutputFile("NGOSetPasswordDisableFlag"));
	        }catch(Exception e){}
        }
        // The JTSException is raised only after the finally block has run, so the XML built so far
        // is not returned on failure.
        if(errCode!=0)
			throw new JTSException(errCode, errMsg);
        return sbfOutputXML.toString();
	}
}
