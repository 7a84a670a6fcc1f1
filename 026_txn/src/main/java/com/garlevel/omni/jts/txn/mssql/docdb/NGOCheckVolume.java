/*
 * Asks the database, through the stored procedure PRTCheckVolume, about the volume linked to an
 * image index, and reports the answer as an NGOCheckVolume XML reply. The request supplies
 * UserDBId and ImageIndex. CabinetName is used only to choose the query timeout, and the server
 * host name goes in as the second argument. The reply carries Status, followed by Error text when
 * the status is negative or the availability flag otherwise. Every failure becomes a JTSException
 * whose code depends on the exception type.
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

public class NGOCheckVolume extends NGOServerInterface 
{

	public String execute(Connection conn,XMLParser parser,XMLGenerator generator) throws JTSException
	{
		CallableStatement cstmt = null;
		ResultSet resultset = null;
		StringBuffer outputXML = null;
		int mainCode = 0;
		String subError = null;
		int status = 0;
		char availabilityFlag = ' ';
		int userDBId =0;

		try {
			userDBId =Integer.parseInt( parser.getValueOf("UserDBId") );
			cstmt = conn.prepareCall("exec PRTCheckVolume ?,?,?");
			cstmt.setInt( 1, userDBId );
			cstmt.setString( 2, DatabaseTransactionServer.hostName);
			cstmt.setInt( 3, Integer.parseInt( parser.getValueOf("ImageIndex") ) );
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();

			// These defaults apply when the procedure returns no rows: status -1 sends the reply
			// down the Error branch, so the blank flag is never written.
			status = -1;
			availabilityFlag=' ';
				
			resultset = cstmt.getResultSet();
			if(resultset != null) {
				// If several rows come back, the last row wins. A null second column throws
				// NullPointerException, which is reported as code -1001.
				while( resultset.next() ) {
					status = resultset.getInt(1);
					availabilityFlag = resultset.getString(2).charAt(0);
				}
			}
	
			/* create outputxml */
			outputXML = new StringBuffer(500);
			outputXML.append( generator.createOutputFile( "NGOCheckVolume") );
			outputXML.append( generator.writeValueOf("Status",String.valueOf(status) ));
		
			// Only negative statuses count as errors; zero and positive values return the flag
			// instead.
			if( status < 0 ) 
				outputXML.append( generator.writeValueOf("Error",JTSDBError.getMessage(status,conn,userDBId) ));
			else
				outputXML.append( generator.writeValueOf("Flag",String.valueOf(availabilityFlag) ));
				
			outputXML.append( generator.closeOutputFile( "NGOCheckVolume" ) );
				
			cstmt.close();
			cstmt = null;
		}
		catch( SQLException excp ) {
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1003;
			// Sub-error text is set for vendor code 0 only when the SQL state is 08S01, and
			// otherwise for any nonzero vendor code.
			if( excp.getErrorCode() == 0) {
				if( excp.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlerror = new JTSSQLError(excp.getSQLState());
					subError = sqlerror.getMessage()+"(SQL State : "+excp.getSQLState()+")";
				}
			}
			else
				subError = excp.getMessage();
		}
		catch( NumberFormatException excp ) {
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1012;
		}
		catch( NullPointerException excp ) {
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1001;
		}
		catch( Exception excp ) {
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1000;
			subError = excp.toString();
		}
		catch( Error error ) {
			mainCode = -1000;
			subError = error.toString();
		}
		finally {
			try {
				if(cstmt!=null)
				{
					cstmt.close();
					cstmt=null;
				}
			}
			catch( Exception excp ) {}

			// Throwing from finally replaces the return, so the XML is returned only when no
			// exception was caught.
			if( mainCode!= 0 )
				throw new JTSException(mainCode,subError);
		}
		return outputXML.toString();
	}
}
