/*
 * Gathers the details needed to move a volume block. It calls SQLGetMoveVolBlockInfo with a volume
 * index, client site, volume block id, user id and process id. From the first row it writes the
 * status, then the old block path, site address, port, version, block header, disk id, old volume
 * id, locking user and process id. These values are written whatever the status; a nonzero status
 * only adds an Error element first.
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

public class NGOISGetMoveVolBlockInfo extends NGOServerInterface
{
	/**
	 * Constructor
	 *
	 */
	public NGOISGetMoveVolBlockInfo()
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
        // Five placeholders, bound in order: volume index, client site and volume block id as
        // shorts, user id as int, process id as short.
        String statement = "exec SQLGetMoveVolBlockInfo ?,?,?,?,?";
        StringBuffer outputXML = null;

        try
        {
            int i=0;
			String cabName=inputXMLParser.getValueOf("CabinetName");
			callableStmt = con.prepareCall(statement);
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("VolumeIndex")));
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("ClientSite")));
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("VolBlockId")));
			// UserId is parsed as an int, so it accepts values beyond the short range, such as
			// 40000, that would make the other fields fail with -1012.
			callableStmt.setInt(++i,Integer.parseInt(inputXMLParser.getValueOf("UserId")));
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("ProcessId")));
            // The timeout is per cabinet and is applied before execute.
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabName);
            callableStmt.setQueryTimeout(queryTimeout);
            callableStmt.execute();

            resultSet = callableStmt.getResultSet();
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOISGetMoveVolBlockInfo"));

            // Only the first row is read; without one, status stays 0 and no Status element
            // appears.
            if (resultSet != null && resultSet.next())
            {
                status = resultSet.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
            }

            // A nonzero status adds the JTSDBError message, and output continues with the columns
            // below.
            if (status != 0)
            {
				outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status)));
			}
			// Every read below uses the row placed by next(). No row gives SQLException (main code
			// -1003); no result set gives NullPointerException (main code -1001).
			String volBlkpth=resultSet.getString(2);
			// wasNull checks the getString just before it, turning a SQL NULL into an empty
			// element instead of a trim on null.
			outputXML.append(xmlGen.writeValueOf("OldVolumeBlockPath",(resultSet.wasNull()?"":volBlkpth.trim())));
			String siteAddress=resultSet.getString(3);
			outputXML.append(xmlGen.writeValueOf("SiteAddress",(resultSet.wasNull()?"":siteAddress.trim())));
			outputXML.append(xmlGen.writeValueOf("PortId",String.valueOf(resultSet.getShort(4))));
			String version=resultSet.getString(5);
			outputXML.append(xmlGen.writeValueOf("Version",(resultSet.wasNull()?"":version.trim())));
			outputXML.append(xmlGen.writeValueOf("VolBlockHeader",String.valueOf(resultSet.getShort(6))));
			outputXML.append(xmlGen.writeValueOf("DiskId",String.valueOf(resultSet.getShort(7))));
			outputXML.append(xmlGen.writeValueOf("OldVolumeId",String.valueOf(resultSet.getShort(8))));
			// LockByUser is read as an int, matching the int type of the UserId input, while
			// ProcessId stays a short.
			outputXML.append(xmlGen.writeValueOf("LockByUser",String.valueOf(resultSet.getInt(9))));
			outputXML.append(xmlGen.writeValueOf("ProcessId",String.valueOf(resultSet.getShort(10))));
            outputXML.append(xmlGen.closeOutputFile("NGOISGetMoveVolBlockInfo"));
        }
        catch (SQLException exp)
        {
            // The database branch keeps the driver's message as sub code; the parse and null
            // branches send main code only.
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
                // Closing the statement releases its result set, and a close failure is ignored so
                // it cannot replace the recorded code.
                if (callableStmt != null)
                {
                    callableStmt.close();
                    callableStmt = null;
                }
            }
            catch (SQLException exp){}
            // A nonzero mainCode turns into a JTSException here, so partial XML is never returned.
            if (mainCode != 0)
                throw new JTSException(mainCode,subCode);
        }
        return outputXML.toString();
    }
}
