/*
 * Lists groups by calling the PRTGetGroupList2 stored procedure and turning its status, counts and
 * result cursor into an XML response. execute reads the request fields from the parser and
 * replaces a default only when the value is non-empty. It binds those fields, together with the
 * server host name, as the procedure's inputs. After the call it writes Status, the two counts and
 * one Group element per cursor row through the generator. Failures are caught by type and mapped
 * to an error code in the finally block, which also closes the statement and either throws
 * JTSException or returns the built string.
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

/**
 * Request handler that lists groups page by page, driven by sort field, order and a previous
 * position sent by the client.
 */
public class NGOGetGroupListExt extends NGOServerInterface
{
    /**
     * Takes an open connection, a parser holding the request fields and a generator that supplies
     * the XML tags; it returns the whole response string or throws JTSException with the mapped
     * code and message.
     */
    public String execute(Connection con, XMLParser objSrvXMLParser, XMLGenerator objSrvXMLGenerator) throws JTSException
    {
        String strReturn = null;
        String strError = null;
        int iError = 0;
        ResultSet rs = null;

        // Held as Object and cast at each use; it stays non-null until closed so the finally block
        // can close it after any failure.
        Object cs = null; 
        try
        {
            //Get Values
            int userDBId = 0;
            // Defaults used when a field is absent or empty are ordering 1, ascending 'A', start 0
            // and no group type '\0'.
            short userIndex = 0;
            short orderBy = 1;
            char sortOrder = 'A';
            short startFrom = 0 ;
            short noOfRecordsToFetch=0;
            short mainGroupIndex = 0;
            char groupType ='\0';
            String lastSortField ="";
            String fieldValue = "";

            fieldValue = objSrvXMLParser.getValueOf("UserDBId");
            // An empty value keeps the default; non-numeric text throws NumberFormatException
            // (code -1012), and a null from the parser would throw NullPointerException here (code
            // -1001).
            if(!fieldValue.equals("")) userDBId = Integer.parseInt(fieldValue);
            
            fieldValue = objSrvXMLParser.getValueOf("UserIndex");
            if(!fieldValue.equals("")) userIndex = Short.parseShort(fieldValue);
            
            fieldValue = objSrvXMLParser.getValueOf("OrderBy");
            if(!fieldValue.equals("")) orderBy = Short.parseShort(fieldValue);
            
            fieldValue = objSrvXMLParser.getValueOf("SortOrder");
            if(!fieldValue.equals("")) sortOrder = fieldValue.charAt(0);
            
            fieldValue = objSrvXMLParser.getValueOf("PreviousIndex");
            // PreviousIndex becomes the start position bound to parameter 6.
            if(!fieldValue.equals("")) startFrom = Short.parseShort(fieldValue);
            
            // LastSortField has no empty check and is bound as given to parameter 7.
            lastSortField = objSrvXMLParser.getValueOf("LastSortField");

            fieldValue = objSrvXMLParser.getValueOf("NoOfRecordsToFetch");
            if(!fieldValue.equals("")) noOfRecordsToFetch=Short.parseShort(fieldValue);

            // Caps the count at the server batch size: with batchSize 100, a request of 250
            // becomes 100 and 40 stays 40. A value of 0 or below passes through and is later bound
            // as SQL NULL.
            noOfRecordsToFetch=(short)( (noOfRecordsToFetch<DatabaseTransactionServer.batchSize)?noOfRecordsToFetch:DatabaseTransactionServer.batchSize);

            fieldValue = objSrvXMLParser.getValueOf("MainGroupIndex");
            if(!fieldValue.equals("")) mainGroupIndex = Short.parseShort(fieldValue);
            
            fieldValue = objSrvXMLParser.getValueOf("GroupType");
            if(!fieldValue.equals("")) groupType=fieldValue.charAt(0);
            
            //Connection Oracle

            cs = con.prepareCall("{call PRTGetGroupList2(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

            //Setup Parameters
            ((CallableStatement)cs).setInt(1, userDBId);
            System.out.println("userDBId : " +userDBId);

            ((CallableStatement)cs).setString(2, DatabaseTransactionServer.hostName);
            System.out.println("hostname : " +DatabaseTransactionServer.hostName);

            // Only a positive user index is bound; 0 or a negative value goes as SQL NULL.
            if(userIndex > 0)
                ((CallableStatement)cs).setShort(3, userIndex);
            else
            	((CallableStatement)cs).setNull(3, Types.SMALLINT);
            System.out.println("userIndex : " +userIndex);

            ((CallableStatement)cs).setShort(4, orderBy);
            System.out.println("orderBy : " +orderBy);

            ((CallableStatement)cs).setString(5, String.valueOf(sortOrder));
            System.out.println("sortOrder : " +sortOrder);

            // A start of 0 is bound as 0; only negative values become NULL.
            if(startFrom >= 0)
            	((CallableStatement)cs).setShort(6, startFrom);
            else
            	((CallableStatement)cs).setNull(6, Types.SMALLINT);
            	System.out.println("startFrom : " +startFrom);

            ((CallableStatement)cs).setString(7, lastSortField);
            System.out.println("lastSortField : " +lastSortField);
            
            // The default of 0 reaches here and is bound as NULL, leaving the row count to the
            // procedure.
            if(noOfRecordsToFetch > 0)
                ((CallableStatement)cs).setShort(8,noOfRecordsToFetch);
            else
            	((CallableStatement)cs).setNull(8, Types.SMALLINT);
            	System.out.println("noOfRecordsToFetch : " +noOfRecordsToFetch);

            ((CallableStatement)cs).setShort(9,mainGroupIndex);
            System.out.println("mainGroupIndex : " +mainGroupIndex);
            
            // '\0' means no GroupType was sent, so the CHAR parameter is NULL.
            if(groupType !='\0')
            	((CallableStatement)cs).setString(10, String.valueOf(groupType));
            else
            	((CallableStatement)cs).setNull(10, Types.CHAR);
            	System.out.println("groupType : " +groupType);

            ((CallableStatement)cs).registerOutParameter(11, Types.INTEGER);
            ((CallableStatement)cs).registerOutParameter(12, Types.SMALLINT);
            ((CallableStatement)cs).registerOutParameter(13, Types.INTEGER);
            ((CallableStatement)cs).registerOutParameter(14, OracleTypes.CURSOR);
            ((CallableStatement)cs).setFetchSize(50);
            ((CallableStatement)cs).setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objSrvXMLParser.getValueOf("CabinetName")));

            // Outputs are registered as 11 status, 12 records fetched in this call, 13 total
            // records and 14 the cursor of group rows; the reads below must use the same indexes.
            // The timeout comes from the server settings for the request's CabinetName.
            System.out.println("before execute");
			((CallableStatement)cs).execute();
			System.out.println("after execute");

            //Write Output
            strReturn = new StringBuffer(500).toString();

            // The response is built by string concatenation: opening tag, Status, counts, Groups
            // and then the closing tag from closeOutputFile.
            strReturn = strReturn + objSrvXMLGenerator.createOutputFile("NGOGetGroupListExt");

            int iStatus = ((CallableStatement)cs).getInt(11);
            int iFetchStatus = 0;
            
            // Resetting iStatus to 0 means the counts from 12 and 13 are still written; only the
            // Groups block is skipped, through iFetchStatus.
            if(iStatus == -50112) // Reported as success, but the cursor is not read
            {            	
            	strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Status",String.valueOf(0));
                iStatus = 0;
            	iFetchStatus = -50112;
            }
            else
            {
            	strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Status",String.valueOf(iStatus));
            }

            // A negative status skips counts and cursor and writes an Error message instead.
            if(iStatus >= 0)
            {
                strReturn = strReturn + objSrvXMLGenerator.writeValueOf("NoOfRecordsFetched",String.valueOf(((CallableStatement)cs).getShort(12)));
                strReturn = strReturn + objSrvXMLGenerator.writeValueOf("TotalNoOfRecords",String.valueOf(((CallableStatement)cs).getInt(13)));
                if(iFetchStatus >= 0)
                {
                    rs = (ResultSet)((CallableStatement)cs).getObject(14);
                    // A null cursor writes no Groups element at all; an empty cursor gives an
                    // empty Groups element.
                    if(rs != null)
                    {
                        strReturn = strReturn + "<Groups>\n";
                        while(rs.next())
                        {
                            strReturn = strReturn + "<Group>\n";
                            // Index columns are read with getShort, so a SQL NULL appears as 0;
                            // text columns use wasNull to emit null instead of a trimmed value.
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupIndex",String.valueOf(rs.getShort(1)));
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("MainGroupIndex",String.valueOf(rs.getShort(2)));
                            fieldValue = rs.getString(3);
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupName",rs.wasNull() ? null : fieldValue.trim());

                            fieldValue = rs.getString(4);
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("CreationDateTime",rs.wasNull() ? null : fieldValue.trim());

                            fieldValue = rs.getString(5);
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("ExpiryDateTime",rs.wasNull() ? null : fieldValue.trim());

                            fieldValue = rs.getString(6);
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Privileges",rs.wasNull() ? null : fieldValue.trim());

                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("OwnerIndex",String.valueOf(rs.getShort(7)));

                            fieldValue = rs.getString(8);
                            // GroupType keeps only its first character, or '\0' when the column is
                            // NULL.
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("GroupType",String.valueOf(rs.wasNull() ? '\0' : fieldValue.charAt(0)));

                            fieldValue = rs.getString(9);
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Comment",rs.wasNull() ? null : fieldValue.trim());

                            fieldValue = rs.getString(10);
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("OwnerName",rs.wasNull() ? null : fieldValue.trim());

                            fieldValue = rs.getString(11);
                            // ParentGroupIndex is read as text, unlike the other index columns, so
                            // NULL stays null here.
                            strReturn = strReturn + objSrvXMLGenerator.writeValueOf("ParentGroupIndex",rs.wasNull() ? null : fieldValue.trim());

                            strReturn = strReturn + "</Group>\n";
                        }
                        strReturn = strReturn + "</Groups>\n";
                        rs.close();
                    }
                }
            }
            else
            {
                // The message is resolved by JTSDBError from the status code, the connection and
                // the user database id.
                strReturn = strReturn + objSrvXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,userDBId));
            }
            strReturn = strReturn + objSrvXMLGenerator.closeOutputFile("NGOGetGroupListExt");
            ((CallableStatement) cs).close();
            // Cleared after closing so the finally block does not close it again.
            cs = null;
        }
        catch(SQLException e)
        {
        	 DatabaseTransactionServer.errorlog.debug("",e);
            // -1003 marks a database failure. With vendor error code 0, a message is built only
            // for SQL state 08S01 and other states leave strError null; otherwise the driver's
            // message is used.
            iError = -1003;
            if(e.getErrorCode()==0)
            {
            		if(e.getSQLState().equalsIgnoreCase("08S01")){
						JTSSQLError jtsSqlErr= new JTSSQLError(e.getSQLState());
						strError=jtsSqlErr.getMessage()+"(SQL State : "+e.getSQLState()+")";
					}
            }
            else
            {
                strError = e.getMessage();
            }
        }
        catch(NumberFormatException e)
        {
            // Bad numeric text in the request lands here, with no message.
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
            // Close errors are ignored so they cannot replace the result or the pending error.
            try{
	        	if (cs != null){
               ((CallableStatement) cs).close();
	        	cs = null;
		         }
            }
            catch(Exception e){
               }
                
            // Because this finally block always returns or throws, it decides the outcome: a
            // nonzero iError becomes a JTSException, otherwise the XML string is returned.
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
