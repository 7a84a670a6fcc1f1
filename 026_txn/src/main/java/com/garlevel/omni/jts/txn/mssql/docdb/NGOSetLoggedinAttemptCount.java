/*
 * Sets LoggedinAttemptCount in PDBUserConfig for a caller who passes PRTCheckUser and the group-2
 * membership check, then reads the stored value back into an XML reply. The reply is opened before
 * the checks. It then gets either an Error element or the stored count, and the finally block
 * closes it after a Status element. Parse, SQL and other failures are logged, mapped to a negative
 * code and rethrown as JTSException once cleanup has run.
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

public class NGOSetLoggedinAttemptCount extends NGOServerInterface
{
	//Returns XML string with value of Loggedin Attempt Count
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
			// Integer.parseInt throws NumberFormatException for a non-numeric or absent UserDBId,
			// and that is reported as -1012.
			int iUserDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
			int iUserIndex;
			cStmt.setInt(1, iUserDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			cStmt.registerOutParameter(3, java.sql.Types.INTEGER);
			cStmt.registerOutParameter(4, java.sql.Types.INTEGER);
			cStmt.registerOutParameter(5, java.sql.Types.INTEGER);
			cStmt.execute();
			// Out parameter 3 supplies the user index for the group query below. Parameter 4 is
			// read and not kept. Parameter 5 seeds iStatus.
			iUserIndex = cStmt.getInt(3); 
			cStmt.getInt(4);
			iStatus = cStmt.getInt(5);
			String sLoggedinAttemptCount = inputParser.getValueOf("LoggedinAttemptCount");
			short sLoggedinAttemptCountDB = 0;
			// An empty value falls back to 5. Any other value must fit a short (-32768..32767), so
			// "40000" throws NumberFormatException (-1012). A null value fails with
			// NullPointerException (-1001).
			sLoggedinAttemptCountDB = (sLoggedinAttemptCount.equals(""))? 5:Short.parseShort(sLoggedinAttemptCount);
			
			sbfOutputXML = new StringBuffer(100);
			sbfOutputXML.append(outputBuilder.createOutputFile("NGOSetLoggedinAttemptCount"));
			
			stmt = con.createStatement();
			if((iStatus == 0)){
				// The user index is appended into the SQL text. A row comes back only when that
				// user is listed in group 2.
				rs = stmt.executeQuery(new StringBuffer(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = ").append(iUserIndex).toString());
				if(!rs.next())
					iStatus = -50012; //you are not administrator
					
				if ( rs != null )
					rs.close();
			}

			// Only a negative status blocks the update. Zero, and any positive status from
			// PRTCheckUser, reach the else branch.
			if(iStatus<0)
					sbfOutputXML.append(outputBuilder.writeValueOf("Error",JTSDBError.getMessage(iStatus, con, iUserDBId)));
			else
			{
				// There is no WHERE clause, so every PDBUserConfig row gets the new count.
				stmt.executeUpdate( new StringBuffer("Update PDBUserConfig set LoggedinAttemptCount = ").append(sLoggedinAttemptCountDB).toString() );
			
				// The reply shows the stored value. If no row comes back, the parsed input is
				// reported instead.
				rs=stmt.executeQuery(" SELECT LoggedinAttemptCount FROM PDBUserConfig ");
				if(rs.next()) 
					sLoggedinAttemptCountDB= rs.getShort(1);
				sbfOutputXML.append(outputBuilder.writeValueOf("LoggedinAttemptCount",String.valueOf(sLoggedinAttemptCountDB)));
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
			// When the vendor error code is 0, the message is the JTSSQLError text for the SQL
			// state followed by "(SQL State : <state>)". Otherwise the driver's message is used.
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
					// Status is written after Error or the count and before the closing tag. Any
					// exception raised here is swallowed.
					sbfOutputXML.append(outputBuilder.writeValueOf("Status", String.valueOf(iStatus)));
	                sbfOutputXML.append(outputBuilder.closeOutputFile("NGOSetLoggedinAttemptCount"));
	        }catch(Exception e){}
        }
        // The throw happens only after the finally block has closed the statements, so a failed
        // call returns no XML.
        if(errCode!=0)
			throw new JTSException(errCode, errMsg);
        return sbfOutputXML.toString();
	}
}
