/*
 * Fetches route definitions from PRTGetRoutesInfo, optionally limited to the named routes, and
 * copies each route's CLOB text into an XML reply. execute builds one parenthesised, upper-cased
 * name list from every RouteName in the request, or sends NULL when there are none. It then reads
 * the status from output 4 and the route cursor from output 7. A negative status yields an Error
 * element; otherwise each cursor row's CLOB is streamed in 512-char chunks into a RouteInfo
 * element, and the row count is written as both the fetched and the total count. On failure the
 * statement is closed and a JTSException with a numeric code is thrown.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOGetRoutesInfo extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator)
                                                                throws JTSException {

        int error = 0;
        String errorString = null;
        ResultSet resultSet = null;
        StringBuffer outputXMl = null;
        CallableStatement cstmt = null;

        try
        {
        	// Parameters 1 to 3 are inputs and 4 to 7 are outputs.
        	String procedureName = "{call PRTGetRoutesInfo(?,?,?,?,?,?,?)}";
        	cstmt = con.prepareCall( procedureName );
            int sessionId = Integer.parseInt( parser.getValueOf("UserDBId") );
            cstmt.setInt( 1, sessionId );
            cstmt.setString( 2, DatabaseTransactionServer.hostName);
            // getNoOfFields counts the repeated RouteName elements, and getFirstValueOf and
            // getNextValueOf then walk them in order, so the first value must be taken before the
            // loop.
            int noOfRoutes = parser.getNoOfFields("RouteName");
            if (noOfRoutes > 0)
            {
                outputXMl = new StringBuffer( 500 );
                // Each name is trimmed, upper-cased and enclosed on both sides by
                // JTSConstant.Char255. With C standing for that marker, the names "main" and " alt
                // " give "( CMAINC, CALTC )".
                outputXMl.append( "( " ).append(JTSConstant.Char255).append(parser.getFirstValueOf("RouteName")
                                                                                 .trim().toUpperCase() );
                for (int i=1;i<noOfRoutes;i++)
                {
                    outputXMl.append( JTSConstant.Char255 ).append( ", " )
                             .append( JTSConstant.Char255 )
                             .append( parser.getNextValueOf("RouteName").trim().toUpperCase() );
                }
                outputXMl.append( JTSConstant.Char255 ).append( " )" );
                cstmt.setString( 3, outputXMl.toString());
                // This buffer held only the filter string; the reply is built in a new buffer
                // below.
                outputXMl = null;
            }
            else
            {
                // With no RouteName elements in the request, the filter is NULL.
                cstmt.setNull( 3, java.sql.Types.CHAR );
            }
            cstmt.registerOutParameter( 4, Types.INTEGER );
            cstmt.registerOutParameter( 5, Types.INTEGER );
            cstmt.registerOutParameter( 6, Types.INTEGER );
            // Oracle REF CURSOR
            cstmt.registerOutParameter( 7, -10 );
            cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(
                parser.getValueOf("CabinetName")) );
            cstmt.execute();

            int status = cstmt.getInt( 4 );

            outputXMl = new StringBuffer( 500 );
            outputXMl.append( generator.createOutputFile("NGOGetRoutesInfo") );
            outputXMl.append( generator.writeValueOf("Status", String.valueOf(status)) );

            // Only a negative status counts as an error here; zero and positive statuses both read
            // the cursor.
            if (status < 0)
            {
                String dbError = JTSDBError.getMessage( status, con, sessionId );
                outputXMl.append( generator.writeValueOf("Error", dbError) );
            }
            else
            {
            	int noOfRecords = 0;
                resultSet = ( ResultSet ) cstmt.getObject( 7 );
                if (resultSet != null)
                {
                    outputXMl.append( "<Routes>\n" );
                    while (resultSet.next())
                    {
                    	// Both record counts come from counting these rows, so the two counts
                    	// written below are always equal.
                    	noOfRecords++;
                        outputXMl.append( "<RouteInfo>\n" );
                        // Column 1 is a CLOB whose text is appended as is, with no escaping, so it
                        // lands as raw content inside RouteInfo.
                        Reader reader = resultSet.getClob(1).getCharacterStream();
                        if ( reader!= null)
                        {
                            char[] output = new char[512];
                            int count = 0;
                            String str;
                            while (true)
                            {
                                output = new char[512];
                                // read returns how many chars it filled, up to 512, or -1 at the
                                // end. Only that many chars are copied, so a 1300-char CLOB
                                // arrives as 512, 512 and then 276.
                                count = reader.read( output );
                                if (count == -1)
                                {
                                    reader.close();
                                    break;
                                }
                                str = new String( output, 0, count );
                                outputXMl.append( str );
                            }

                        }
                        
                        outputXMl.append( "</RouteInfo>\n" );
                    }
                    outputXMl.append( "</Routes>\n" );
                    // The result set is closed here; finally closes only the statement.
                    resultSet.close();
                }
                outputXMl.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(noOfRecords)));
                outputXMl.append(generator.writeValueOf("TotalNoOfRecords",String.valueOf(noOfRecords)));
            }

            outputXMl.append( generator.closeOutputFile("NGOGetRoutesInfo") );
            // Setting the statement to null after this explicit close stops finally from closing
            // it again.
            cstmt.close();
            cstmt = null;
            return outputXMl.toString();
        } catch (SQLException sqlException)
        {
            DatabaseTransactionServer.errorlog.debug("", sqlException);
            error = -1003;
            // A vendor error code of 0 makes the message come from the SQLState through
            // JTSSQLError; otherwise the driver's own message is used.
            if (sqlException.getErrorCode() == 0) {
                JTSSQLError sqlError = new JTSSQLError(sqlException.getSQLState());
                errorString = sqlError.getMessage() + "(SQL State : "
                        + sqlException.getSQLState() + ")";
            } else {
            	
    				errorString = sqlException.getMessage();
    			
            }

        } catch (NumberFormatException npException)
        {
            DatabaseTransactionServer.errorlog.debug("", npException);
            error = -1012;
            errorString = npException.toString();
        } catch (NullPointerException ne)
        {
            DatabaseTransactionServer.errorlog.debug("", ne);
            error = -1001;
            errorString = ne.toString();
        } catch (Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            error = -1000;
            errorString = e.toString();
        } catch (Error er)
        {
            DatabaseTransactionServer.errorlog.debug("", er);
            error = -1000;
            errorString = er.toString();
        } finally
        {

            // Close failures are swallowed so they cannot replace the error code set above.
            try
            {
                if (cstmt != null)
                {
                    cstmt.close();
                }
                cstmt = null;
            } catch (Exception exp)
            {}
            if (error != 0)
            {
                throw new JTSException(error, errorString);
            }
        }
        return outputXMl.toString();
    }

}
