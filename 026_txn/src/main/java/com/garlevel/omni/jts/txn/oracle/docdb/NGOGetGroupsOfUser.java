/*
 * Lists the groups a user belongs to through the PRTGetGroupsOfUser stored procedure and formats
 * them as XML. execute parses the user database id and user index and binds them with the server
 * host name, then runs the call and writes Status. After that it writes either an Error message or
 * one Group element per cursor row followed by a NoOfGroups count. Every caught failure is logged,
 * mapped to a code and thrown as JTSException from the finally block after the statement is
 * closed.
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

public class NGOGetGroupsOfUser extends NGOServerInterface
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
            // Both fields are required; empty or non-numeric text throws NumberFormatException,
            // reported as -1012.
            short userIndex = Short.parseShort(objSrvXMLParser.getValueOf("UserIndex"));
            //Connection Oracle
            cs = con.prepareCall("{call PRTGetGroupsOfUser(?,?,?,?,?)}");

            //Setup Parameters
            ((CallableStatement)cs).setInt(1, userDBId);

            ((CallableStatement)cs).setString(2, DatabaseTransactionServer.hostName);

            // A user index of 0 or below is sent as SQL NULL.
            if(userIndex > 0)
                ((CallableStatement)cs).setShort(3, userIndex);
            else
            	((CallableStatement)cs).setNull(3, Types.SMALLINT);

            ((CallableStatement)cs).registerOutParameter(4, Types.INTEGER);
            ((CallableStatement)cs).registerOutParameter(5, OracleTypes.CURSOR);

            ((CallableStatement)cs).setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objSrvXMLParser.getValueOf("CabinetName")));
            
            ((CallableStatement)cs).execute();

            // Output parameter 4 holds the status, and a negative value means the procedure
            // failed.
            int iStatus = ((CallableStatement)cs).getInt(4);

            // Counts the rows read from the cursor and feeds NoOfGroups.
            int nGroupCount = 0;

            //Write Output
            strReturn = new StringBuffer(500).toString();

            strReturn = strReturn + objSrvXMLGenerator.createOutputFile("NGOGetGroupsOfUser");
            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Status",String.valueOf(iStatus));

            // On failure only Status and Error are written, with no Groups or NoOfGroups.
            if(iStatus < 0)
            {
                strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,userDBId));
            }
            else
            {
                rs = (ResultSet)((CallableStatement)cs).getObject(5);
                // A null cursor skips the Groups element, but NoOfGroups is still written, as 0.
                if(rs != null)
                {
                    strReturn = strReturn + "<Groups>\n";

                    String temp = "";

                    while(rs.next())
                    {
                        nGroupCount++;

                        strReturn = strReturn + "<Group>\n";

                        // Index columns use getShort, so NULL becomes 0; text columns give null on
                        // NULL and are trimmed otherwise.
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupIndex",String.valueOf(rs.getShort(1)));
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("MainGroupIndex",String.valueOf(rs.getShort(2)));

                        temp = rs.getString(3);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupName",
                                    rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(4);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("CreationDateTime",
                                    rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(5);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("ExpiryDateTime",
                                    rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(6);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Privileges",
                                    rs.wasNull() ? null : temp.trim());

                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("OwnerIndex",String.valueOf(rs.getShort(7)));

                        temp = rs.getString(8);
                        // Only the first character of GroupType is kept, or '\0' for NULL.
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupType",String.valueOf(rs.wasNull() ? '\0' : temp.charAt(0)));

                        temp = rs.getString(9);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Comment",
                                    rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(10);
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("OwnerName",
                                    rs.wasNull() ? null : temp.trim());

                        temp = rs.getString(11);
                        // ParentGroupIndex is read as text and can be null, unlike the other index
                        // fields.
                        strReturn = strReturn + objSrvXMLGenerator.writeValueOf("ParentGroupIndex",
                                    rs.wasNull() ? null : temp.trim());

                        strReturn = strReturn + "</Group>\n";
                    }

                    strReturn = strReturn + "</Groups>\n";
                    rs.close();
                }

                // A cursor with three rows, for example, gives three Group elements followed by
                // NoOfGroups 3.
                strReturn = strReturn + objSrvXMLGenerator.writeValueOf("NoOfGroups",String.valueOf(nGroupCount));
            }
            strReturn = strReturn + objSrvXMLGenerator.closeOutputFile("NGOGetGroupsOfUser");

        }
        catch(SQLException e)
        {
        	// Every catch logs the exception before mapping it. SQL errors give -1003, with a
        	// message from JTSSQLError when the vendor code is 0 and the driver's message
        	// otherwise.
        	DatabaseTransactionServer.errorlog.debug("",e);
            iError = -1003;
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
        	DatabaseTransactionServer.errorlog.debug("",e);
            iError = -1012;
        }
        catch(NullPointerException e)
        {
            DatabaseTransactionServer.errorlog.debug("",e);
            iError = -1001;
        }
        catch(Exception e)
        {
        	DatabaseTransactionServer.errorlog.debug("",e);
            iError = -1000;
            strError = e.toString();
        }
        catch(Error e)
        {
        	DatabaseTransactionServer.errorlog.debug("",e);
            iError = -1000;
            strError = e.toString();
        }
        finally
        {
            // Close failures are ignored so they do not mask the outcome.
            try{
               if (cs != null)
                   {
                   ((CallableStatement) cs).close();
                   }
               }
            catch(Exception e){
               }

            // The finally block decides the result: any nonzero iError is thrown, otherwise the
            // XML is returned.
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
