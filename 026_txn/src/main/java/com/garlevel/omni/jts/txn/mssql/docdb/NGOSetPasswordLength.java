/*
 * Sets PasswordLen in PDBUserConfig for a caller who passes PRTCheckUser and the group-2
 * membership check, then reads the stored length back into the XML reply. The reply is opened
 * before the checks. It gets either an Error element or PasswordLength, and the finally block
 * closes it after Status. Parse, SQL and other failures are logged, mapped to negative codes and
 * rethrown as JTSException after cleanup.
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

public class NGOSetPasswordLength extends NGOServerInterface
{
	// Returns XML string with the value of Password length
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
			// A non-numeric or absent UserDBId raises NumberFormatException, which is reported as
			// -1012.
			int iUserDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
			int iUserIndex;
			cStmt.setInt(1, iUserDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			cStmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cStmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cStmt.registerOutParameter(5, java.sql.Types.INTEGER);
			cStmt.execute();
			// Out parameter 3 is the user index used in the group query. Parameter 5 gives the
			// starting status.
			iUserIndex = cStmt.getInt(3); 
			cStmt.getInt(4);
			iStatus = cStmt.getInt(5);
			String sPasswordLength =inputParser.getValueOf("PasswordLength");
			short sPasswordLengthDB = 0;
			// Empty and zero both become 8. Any other value must fit a short and is kept as is, so
			// "12" stores 12, "0" stores 8, "-3" stores -3, and "70000" fails with -1012.
			sPasswordLengthDB = (sPasswordLength.equals(""))? 8:Short.parseShort(sPasswordLength);
			if(sPasswordLengthDB == 0)
				sPasswordLengthDB = 8;
			
			sbfOutputXML = new StringBuffer(100);
			sbfOutputXML.append(outputBuilder.createOutputFile("NGOSetPasswordLength"));
			
			stmt = con.createStatement();
			if((iStatus == 0)){
			// The user index is concatenated into the SQL text, and a row comes back only for a
			// member of group 2.
			rs = stmt.executeQuery(new StringBuffer(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = ").append(iUserIndex).toString());
			if(!rs.next())
					iStatus = -50012; //you are not administrator
					
			if ( rs != null )
					rs.close();
			}

			// Only a negative status takes the Error branch. Zero, or a positive status from
			// PRTCheckUser, goes on to the update.
			if(iStatus<0)
					sbfOutputXML.append(outputBuilder.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId)));
			else
			{
			// Without a WHERE clause, every PDBUserConfig row receives the length.
			stmt.executeUpdate( new StringBuffer("Update PDBUserConfig set PasswordLen = ").append(sPasswordLengthDB).toString() );
			
			// The stored length is reported. If no row comes back, the normalized input is
			// reported instead.
			rs=stmt.executeQuery(" SELECT PasswordLen FROM PDBUserConfig ");
			if(rs.next()) 
					sPasswordLengthDB= rs.getShort(1);
    		     sbfOutputXML.append(outputBuilder.writeValueOf("PasswordLength",String.valueOf(sPasswordLengthDB)));
			}
			errMsg = null;
			if( rs != null )
                 rs.close();
            if( stmt != null )
                 stmt.close();
            if (cStmt != null)
                cStmt.close();
        }catch(SQLException sqle){
			DatabaseTransactionServer.errorlog.debug("",sqle);
			// SQL failures become -1003. A zero vendor code yields the JTSSQLError text for the
			// SQL state with the state appended.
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
					// Status is appended last before the closing tag. Exceptions here are
					// swallowed.
					sbfOutputXML.append(outputBuilder.writeValueOf("Status", String.valueOf(iStatus)));
	                sbfOutputXML.append(outputBuilder.closeOutputFile("NGOSetPasswordLength"));
	        }catch(Exception e){}
        }
        // The code is thrown only after the finally block has closed the statements and finished
        // the XML.
        if(errCode!=0)
			throw new JTSException(errCode, errMsg);
        return sbfOutputXML.toString();
	}
}
