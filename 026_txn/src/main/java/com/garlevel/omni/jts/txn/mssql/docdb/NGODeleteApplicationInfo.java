/*
 * Deletes application info by calling PRTDeleteApplicationInfo with the user database id, the
 * server host name and an application index. It replies with an XML Status taken from the first
 * column of the first result row, defaulting to -1, and a negative status adds an Error element
 * from JTSDBError. Failures become JTSException codes: -1003 for SQL errors, -1012 for unparsable
 * numbers, -1001 for null pointers and -1000 otherwise.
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
 * This is a Server Interface Class for NGODeleteApplicationInfo.
 */

public class NGODeleteApplicationInfo extends NGOServerInterface
{

	/**
	 * To Execute the Procedure
	 * <p>Input Parameters:
	 * <li>UserDBId
	 * <li>ApplicationIndex
	 * 
	 * <p>Output Parameters:
	 * <li>Status
	 */

    @SuppressWarnings("deprecation")
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException{
	StringBuffer sbOutputXML = null;
	CallableStatement pstmtDeleteApplInfo = null;
        int errCode = 0;
        String errMsg = null;
        final String sFuncName = "NGODeleteApplicationInfo";

	try {

			final String sQry = "exec PRTDeleteApplicationInfo ?,?,?";

			pstmtDeleteApplInfo = con.prepareCall(sQry);

			int iStatus = -1;

			int iUserDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			int iApplicationIndex = Integer.parseInt(inputXML.getValueOf("ApplicationIndex"));

			pstmtDeleteApplInfo.setInt(1,iUserDBId);
			pstmtDeleteApplInfo.setString(2,DatabaseTransactionServer.hostName);
			// An index of zero or below is sent as SQL NULL, so a request with ApplicationIndex 0
			// calls the procedure with no index.
			if(iApplicationIndex > 0)
				pstmtDeleteApplInfo.setInt(3,iApplicationIndex);
			else
				pstmtDeleteApplInfo.setNull(3,Types.INTEGER);

			// The timeout is chosen per cabinet named in the request.
			pstmtDeleteApplInfo.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));

			pstmtDeleteApplInfo.execute();

			ResultSet rs = pstmtDeleteApplInfo.getResultSet();
			// Only one row is read. An absent or empty result keeps status -1, which then adds the
			// Error element below.
			if(rs != null && rs.next())
			{
				iStatus = rs.getInt(1);
			}

		sbOutputXML = new StringBuffer( 500 );
		sbOutputXML.append(outputXML.createOutputFile( sFuncName ));
		sbOutputXML.append(outputXML.writeValueOf("Status", String.valueOf( iStatus )));

		if(iStatus < 0)
		{
			sbOutputXML.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,iUserDBId)));
		}
		sbOutputXML.append(outputXML.closeOutputFile( sFuncName ));
		// The statement is nulled after closing so the finally block skips a second close.
		pstmtDeleteApplInfo.close();
		pstmtDeleteApplInfo = null;
	} catch( SQLException sqle ) {
            DatabaseTransactionServer.errorlog.debug( "", sqle );
            errCode = -1003;
            if( sqle.getErrorCode( ) == 0 )
            {
            	// Error code 0 with state 08S01 builds a message from JTSSQLError plus the state.
            	// Other states with code 0 leave errMsg null.
            	if(sqle.getSQLState().equalsIgnoreCase("08S01"))
            	errMsg = new StringBuffer()
			.append( new JTSSQLError(sqle.getSQLState()).getMessage() )
		    .append( "(SQL State : " )
                    .append( sqle.getSQLState() )
                    .append( ")" ).toString( ) ;
            }
            else
            {
            	errMsg = sqle.getMessage( );
            }
        } catch( NumberFormatException n ) {
            DatabaseTransactionServer.errorlog.debug( "", n );
            errCode = -1012;
        } catch( NullPointerException n ) {
            DatabaseTransactionServer.errorlog.debug( "", n );
            errCode = -1001;
        } catch( Exception e ) {
            DatabaseTransactionServer.errorlog.debug( "", e );
            errCode = -1000;
            errMsg = e.toString();
        } catch( Error e ) {
            errCode = -1000;
            errMsg = e.toString();
        } finally {
            try{
                if( pstmtDeleteApplInfo != null ) {
                    pstmtDeleteApplInfo.close( );
                    pstmtDeleteApplInfo = null;
                }
            }catch( Exception e1 ){
                }
            // This is thrown only after the statement is closed, and a failure during that close
            // is ignored so it does not hide this code.
            if( errCode != 0 ){
                throw new JTSException( errCode, errMsg );
            }
        }
        return sbOutputXML.toString( );
    }
}
