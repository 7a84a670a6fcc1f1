/*
 * Asks SQLGetPeriodicDataReport for a document total over a date range for a given volume and
 * client site. The total is returned as DocSum, together with the status from column 1. Start and
 * end dates pass through as text, or as SQL NULL when empty; no date parsing happens here, so
 * their format is whatever the procedure accepts.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOISGetPeriodicDataReport extends NGOServerInterface
{
	/**
	 * Constructor
	 *
	 */
	public NGOISGetPeriodicDataReport()
    {
    }
	
	/**
	 * execute method
	 *
	 * @param con connection to database
	 * @param inputXMLParser XMLParser object to retrieve the element values from input xml
     * @param xmlGen XMLGenerator object to write out xml output
     * @return String output xml string
	 * @exception JTSException
     */
	public String execute(Connection con, XMLParser inputXMLParser, XMLGenerator xmlGen)
					throws JTSException
    {
		CallableStatement callableStmt = null;
        ResultSet resultSet = null;
        int status = 0;
        int mainCode = 0;
        String subCode = null;
        // Four placeholders, bound in order: volume index and client site as shorts, then start
        // and end dates as text or NULL.
        String statement = "exec SQLGetPeriodicDataReport ?,?,?,?";
        StringBuffer outputXML = null;

        try
        {
            int i=0;
			String cabName=inputXMLParser.getValueOf("CabinetName");
			callableStmt = con.prepareCall(statement);
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("VolumeIndex")));
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("ClientSite")));
			String startDate=inputXMLParser.getValueOf("StartDate");
			// i moves to 3 before the branches, so the start date binds parameter 3.
			++i;
			// An empty date is bound as SQL NULL. Unlike UserIndex in the sibling transactions, a
			// one-character value is not padded: both non-empty branches bind the text unchanged.
			if (startDate.equals(""))
			{
				callableStmt.setNull(i, Types.CHAR);
			}
			else if (startDate.length() != 1)
			{
				callableStmt.setString(i, startDate);
			}
			else
			{
				callableStmt.setString(i, startDate);
			}
			String endDate=inputXMLParser.getValueOf("EndDate");
			// i moves to 4, so the end date binds the last parameter.
			++i;
			if (endDate.equals(""))
			{
				callableStmt.setNull(i, Types.CHAR);
			}
			else if (endDate.length() != 1)
			{
				callableStmt.setString(i, endDate);
			}
			else
			{
				callableStmt.setString(i, endDate);
			}
            // The timeout is per cabinet and must be set before execute.
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabName);
            callableStmt.setQueryTimeout(queryTimeout);
            callableStmt.execute();

            resultSet = callableStmt.getResultSet();
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOISGetPeriodicDataReport"));

            // Only the first row is read; without one, status stays 0 and no Status element is
            // written.
            if (resultSet != null && resultSet.next())
            {
                status = resultSet.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
            }

            // A nonzero status adds an Error element, and DocSum is still written after it.
            if (status != 0)
            {
				outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status)));
			}
			// Reads column 2 from the row placed by next(). No row gives SQLException (main code
			// -1003); no result set gives NullPointerException (main code -1001).
			outputXML.append(xmlGen.writeValueOf("DocSum",String.valueOf(resultSet.getInt(2))));

            outputXML.append(xmlGen.closeOutputFile("NGOISGetPeriodicDataReport"));
        }
        catch (SQLException exp)
        {
            // Each catch only logs and records codes; the JTSException is raised in finally once
            // the statement is closed.
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1003;
            subCode = exp.getMessage();
        }
		catch (NumberFormatException exp)
        {
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1012;
        }
		catch (NullPointerException exp)
        {
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1001;
        }
		catch (Exception exp)
        {
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1000;
            subCode = exp.toString();
        }
        catch (Error exp)
        {
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1000;
            subCode = exp.toString();
        }
        finally
        {
            try
            {
                // Closing the statement also closes its result set. Close failures are ignored so
                // they cannot mask the outcome.
                if (callableStmt != null)
                {
                    callableStmt.close();
                    callableStmt = null;
                }
            }
            catch (SQLException exp){}
            if (mainCode != 0)
                throw new JTSException(mainCode,subCode);
        }
        // Reached only when the try completed without any catch running, so the XML is complete.
        return outputXML.toString();
    }
}
