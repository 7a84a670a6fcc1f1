/*
 * Fetches the properties of one group through the PRTGetGroupProperty stored procedure and writes
 * them as flat XML fields. execute parses the user database id and group index and binds them with
 * the server host name, then runs the call. It writes Status and then either an Error message or
 * the columns of each cursor row. Errors are mapped to JTSException codes in the finally block,
 * which also closes the statement.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

import oracle.jdbc.OracleTypes;

public class NGOGetGroupProperty extends NGOServerInterface
{
    /**
     * Returns the XML response or throws JTSException with the mapped code and message.
     */
    public String execute(Connection con, XMLParser objSrvXMLParser, XMLGenerator objSrvXMLGenerator) throws JTSException
    {
        String strReturn = null;
        String strError = null;
        int iError = 0;
        ResultSet rs = null;
        Object cs = null;
    try
        {
            //Get Values
            int userDBId = Integer.parseInt(objSrvXMLParser.getValueOf("UserDBId"));
            // Both ids are required: an empty or non-numeric value throws NumberFormatException
            // (code -1012) before any database call.
            short groupIndex = Short.parseShort(objSrvXMLParser.getValueOf("GroupIndex"));
            
            //Connection Oracle
            cs = con.prepareCall("{call PRTGetGroupProperty(?,?,?,?,?)}");

            //Setup Parameters
            ((CallableStatement)cs).setInt(1, userDBId);

            ((CallableStatement)cs).setString(2, DatabaseTransactionServer.hostName);

            // A group index of 0 or below is bound as SQL NULL.
            if(groupIndex > 0)
                ((CallableStatement)cs).setShort(3, groupIndex);
            else
            	((CallableStatement)cs).setNull(3, Types.SMALLINT);

            ((CallableStatement)cs).registerOutParameter(4, Types.INTEGER);
            ((CallableStatement)cs).registerOutParameter(5, OracleTypes.CURSOR);

            ((CallableStatement)cs).setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objSrvXMLParser.getValueOf("CabinetName")));

            ((CallableStatement)cs).execute();

            //Write Output
            int iStatus = ((CallableStatement)cs).getInt(4);
            // Status is read before any output is built, and the output starts empty.
            strReturn = new StringBuffer(500).toString();
            
     
            strReturn = strReturn + objSrvXMLGenerator.createOutputFile("NGOGetGroupProperty");
            // Status is written for both outcomes; a negative one adds an Error element after it.
            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Status",String.valueOf(iStatus));

            if(iStatus < 0)
            {
                strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,userDBId));
            }
            else
            {
                rs = (ResultSet)((CallableStatement)cs).getObject(5);
                if(rs != null)
                {
                    String temp = "";

                    // Fields are written flat with no wrapping element, so a second row would
                    // repeat the same field names one after another.
                    while(rs.next())
                    {
                        // Every column, including the indexes and GroupType, is read as text: NULL
                        // yields null and other values are trimmed, so GroupType keeps its whole
                        // trimmed text.
                        temp = rs.getString(1);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupIndex",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(2);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("MainGroupIndex",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(3);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupName",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(4);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("CreationDateTime",rs.wasNull() ? null : temp.trim());
                        
                        temp = rs.getString(5);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("ExpiryDateTime",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(6);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Privileges",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(7);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("OwnerIndex",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(8);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupType",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(9);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Comment",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(10);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("OwnerName",rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(11);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("ParentGroupIndex",rs.wasNull() ? null : temp.trim());

                    }
                }
            }

            // Closed before the closing tag is written; rs stays null on the error path and when
            // no cursor comes back.
            if(rs != null)
            {
                rs.close();
                rs = null;
            }
            strReturn = strReturn + objSrvXMLGenerator.closeOutputFile("NGOGetGroupProperty");

        }
        catch(SQLException e)
        {
            iError = -1003;
            // With vendor error code 0 the message comes from JTSSQLError for the SQL state,
            // otherwise from the driver; both cases give code -1003.
            if(e.getErrorCode()==0)
            {
            	JTSSQLError jtsSqlErr= new JTSSQLError(e.getSQLState());
            	strError=jtsSqlErr.getMessage()+"(SQL State : "+e.getSQLState()+")";
            }
            else
            {
                strError = e.getMessage();
            }
        }
        catch(NumberFormatException e)
        {
            iError = -1012;
        }
        catch(NullPointerException e)
        {
            iError = -1001;
        }
        catch(Exception e)
        {
            iError = -1000;
            strError = e.toString();
        }
        catch(Error e)
        {
            iError = -1000;
            strError = e.toString();
        }
    finally
        {
            // A failure while closing is ignored so it cannot hide the pending result or error.
            try{
               if (cs != null)
                   {
                   ((CallableStatement) cs).close();
                   cs = null;
                   }
               }
            catch(Exception e){
               }

            // This finally block always ends the method: a nonzero iError is thrown as
            // JTSException, otherwise the XML is returned.
            if(iError != 0)
            { // If error occurred
                throw new JTSException(iError,strError);
            } else
            {
                return strReturn;
            }
        }
    }
}
