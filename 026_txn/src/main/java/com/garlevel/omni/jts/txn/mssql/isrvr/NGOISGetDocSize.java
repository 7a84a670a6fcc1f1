/*
 * Fetches a document's size by calling SQLGetDocSize with a volume index and a document index. It
 * returns the size as output XML, together with the status code from column 1 of the first row.
 * Parameter binding, the per-cabinet timeout and the mapping of exceptions to JTSException codes
 * follow the same pattern as the other transactions here.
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

public class NGOISGetDocSize extends NGOServerInterface
{
	/**
	 * Constructor
	 *
	 */
	public NGOISGetDocSize()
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
        // Two placeholders, bound in order through the pre-incremented counter i: volume index as
        // short, then document index as int.
        String statement = "exec SQLGetDocSize ?,?";
        StringBuffer outputXML = null;

        try
        {
            int i=0;
			String cabName=inputXMLParser.getValueOf("CabinetName");
			callableStmt = con.prepareCall(statement);
			// A non-numeric, null or out-of-range value, such as "40000" for the short, raises
			// NumberFormatException and becomes main code -1012.
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("VolumeIndex")));
			callableStmt.setInt(++i,Integer.parseInt(inputXMLParser.getValueOf("DocumentIndex")));
			
            // The timeout is per cabinet and is set before execute so it covers this call.
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabName);
            callableStmt.setQueryTimeout(queryTimeout);
            callableStmt.execute();

            resultSet = callableStmt.getResultSet();
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOISGetDocSize"));

            // Only the first row is read; without one, status stays 0 and no Status element is
            // written.
            if (resultSet != null && resultSet.next())
            {
                status = resultSet.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
            }
            // A nonzero status adds an Error element but does not stop the output. DocumentSize is
            // still written, so the XML then holds Status, Error and DocumentSize.
            if (status != 0)
            {
				outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status)));
            }
			// Reads column 2 from the row placed by next(). With no row this raises SQLException
			// (main code -1003); with no result set, NullPointerException (main code -1001).
			outputXML.append(xmlGen.writeValueOf("DocumentSize",String.valueOf(resultSet.getInt(2))));
            outputXML.append(xmlGen.closeOutputFile("NGOISGetDocSize"));
        }
        catch (SQLException exp)
        {
            // Each catch only logs and records the codes; the throw happens in finally, after the
            // statement is closed.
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
                // Closing the statement also closes its result set. Close failures are swallowed
                // so they cannot mask the recorded error.
                if (callableStmt != null)
                {
                    callableStmt.close();
                    callableStmt = null;
                }
            }
            catch (SQLException exp){}
            // A nonzero mainCode means a catch ran and outputXML may be incomplete, so the call
            // ends in a JTSException instead of returning.
            if (mainCode != 0)
                throw new JTSException(mainCode,subCode);
        }
        return outputXML.toString();
    }
}
