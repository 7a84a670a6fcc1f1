/*
 * Reads the full storage record of a document through SQLGetDocument, using a volume index, a
 * client site, a document index and an optional user index. From the first row it writes the
 * status, then fourteen more columns: a remote-site flag, volume block id and path, offset, size,
 * site name, remote site id, address and port, version, two header values, disk id and old volume
 * id. Unlike NGOISGetDocForRemoteAccess, these columns are written whatever the status. Exceptions
 * become JTSException codes after the statement is closed.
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

public class NGOISGetDocument extends NGOServerInterface
{
	/**
	 * Constructor
	 *
	 */
	public NGOISGetDocument()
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
        // Four placeholders, bound in order: volume index, client site, document index, user
        // index.
        String statement = "exec SQLGetDocument ?,?,?,?";
        StringBuffer outputXML = null;

        try
        {
            int i=0;
			String cabName=inputXMLParser.getValueOf("CabinetName");
			callableStmt = con.prepareCall(statement);
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("VolumeIndex")));
			// ClientSite is parsed as a short, so the same -32768..32767 range and -1012 mapping
			// apply as for VolumeIndex.
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("ClientSite")));
			callableStmt.setInt(++i,Integer.parseInt(inputXMLParser.getValueOf("DocumentIndex")));
			String userIndex=inputXMLParser.getValueOf("UserIndex");
			// i moves to 4 before the branches, so whichever branch runs binds the last parameter.
			++i;
			// An empty UserIndex is bound as SQL NULL; a multi-character one such as "12" is
			// passed unchanged.
			if (userIndex.equals(""))
			{
				callableStmt.setNull(i, Types.CHAR);
			}
			else if (userIndex.length() != 1)
			{
				callableStmt.setString(i, userIndex);
			}
			else
			{
				// single-character values are padded with a trailing space
				callableStmt.setString(i, userIndex + " ");
			}

            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabName);
            callableStmt.setQueryTimeout(queryTimeout);
            callableStmt.execute();

            resultSet = callableStmt.getResultSet();
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOISGetDocument"));

            // Only the first row is read; without one, status stays 0 and Status is omitted.
            if (resultSet != null && resultSet.next())
            {
                status = resultSet.getInt(1);
				outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
            }

            // A nonzero status writes the JTSDBError message and then falls through, so the column
            // values below still appear after it.
            if (status != 0)
            {
				outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status)));
			}
			// All fourteen reads use the row placed by next(). No row gives SQLException (main
			// code -1003); no result set gives NullPointerException (main code -1001).
			outputXML.append(xmlGen.writeValueOf("DocOnRemoteSite",String.valueOf(resultSet.getInt(2))));
			outputXML.append(xmlGen.writeValueOf("VolBlockId",String.valueOf(resultSet.getShort(3))));
			String volBlockPath=resultSet.getString(4);
			// wasNull applies to the getString just before it; a SQL NULL becomes an empty element
			// instead of a trim on null.
			outputXML.append(xmlGen.writeValueOf("VolBlockPath",(resultSet.wasNull()?"":volBlockPath.trim())));
			outputXML.append(xmlGen.writeValueOf("DocumentOffset",String.valueOf(resultSet.getInt(5))));
			outputXML.append(xmlGen.writeValueOf("DocumentSize",String.valueOf(resultSet.getInt(6))));
			String SiteName=resultSet.getString(7);
			outputXML.append(xmlGen.writeValueOf("SiteName",(resultSet.wasNull()?"":SiteName.trim())));
			outputXML.append(xmlGen.writeValueOf("RemoteSiteId",String.valueOf(resultSet.getShort(8))));
			String remoteSiteAddress=resultSet.getString(9);
			outputXML.append(xmlGen.writeValueOf("RemoteSiteAddress",(resultSet.wasNull()?"":remoteSiteAddress.trim())));
			outputXML.append(xmlGen.writeValueOf("RemotePortId",String.valueOf(resultSet.getShort(10))));
			String version=resultSet.getString(11);
			outputXML.append(xmlGen.writeValueOf("Version",(resultSet.wasNull()?"":version.trim())));
			// Short columns are written as signed decimal text, so a value of -1 appears as "-1".
			outputXML.append(xmlGen.writeValueOf("DocHeader",String.valueOf(resultSet.getShort(12))));
			outputXML.append(xmlGen.writeValueOf("VolBlockHeader",String.valueOf(resultSet.getShort(13))));
			outputXML.append(xmlGen.writeValueOf("DiskId",String.valueOf(resultSet.getShort(14))));
			outputXML.append(xmlGen.writeValueOf("OldVolumeId",String.valueOf(resultSet.getShort(15))));

            outputXML.append(xmlGen.closeOutputFile("NGOISGetDocument"));
        }
        catch (SQLException exp)
        {
            // Catch order runs from specific to general; each catch sets mainCode, and only the
            // database branch keeps the driver's message as sub code.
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
                // Closing the statement releases its result set as well. Errors while closing are
                // ignored so they cannot override the outcome.
                if (callableStmt != null)
                {
                    callableStmt.close();
                    callableStmt = null;
                }
            }
            catch (SQLException exp){}
            // Raising the recorded code here means the caller never receives partial XML.
            if (mainCode != 0)
                throw new JTSException(mainCode,subCode);
        }
        return outputXML.toString();
    }
}
