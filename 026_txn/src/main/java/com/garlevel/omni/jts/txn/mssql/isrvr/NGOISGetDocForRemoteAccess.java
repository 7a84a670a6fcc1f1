/*
 * Looks up where a document is stored on a remote site. It calls the SQLGetDocForRemoteAccess
 * procedure with a volume index, a document index and an optional user index, then renders the
 * first returned row as output XML. Column 1 of that row is a status code. Only when it is 0 are
 * the remote site id, address, port, volume block id and path, document offset, size and site name
 * written. Any exception is logged and recorded as a main code, and the finally block closes the
 * statement before throwing it as a JTSException.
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

public class NGOISGetDocForRemoteAccess extends NGOServerInterface
{
	/**
	 * Constructor
	 *
	 */
	public NGOISGetDocForRemoteAccess()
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
        // Three placeholders, bound in order through the pre-incremented counter i: volume index
        // as short, document index as int, and user index as text or NULL.
        String statement = "exec SQLGetDocForRemoteAccess ?,?,?";
        StringBuffer outputXML = null;

        try
        {
            int i=0;
			String cabName=inputXMLParser.getValueOf("CabinetName");
			callableStmt = con.prepareCall(statement);
			// Short.parseShort rejects non-numeric text, null, and values outside -32768..32767
			// such as "40000"; the NumberFormatException becomes main code -1012 with no sub code.
			callableStmt.setShort(++i,Short.parseShort(inputXMLParser.getValueOf("VolumeIndex")));
			callableStmt.setInt(++i,Integer.parseInt(inputXMLParser.getValueOf("DocumentIndex")));
			String userIndex=inputXMLParser.getValueOf("UserIndex");
			// i is advanced once before the branches, so each branch below binds parameter 3.
			++i;
			// An empty UserIndex is bound as SQL NULL of type CHAR. Other values pass as text:
			// "12" goes unchanged, while "7" takes the last branch.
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

            // The timeout is looked up per cabinet and must be set before execute to apply to this
            // call; JDBC counts it in seconds.
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabName);
            callableStmt.setQueryTimeout(queryTimeout);
            callableStmt.execute();

            resultSet = callableStmt.getResultSet();
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOISGetDocForRemoteAccess"));

            // Only the first row is read. With no result set or no row, status stays 0 and no
            // Status element is written.
            if (resultSet != null && resultSet.next())
            {
                status = resultSet.getInt(1);
                outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(status)));
            }

            // A nonzero status writes the message JTSDBError gives for that code and skips every
            // location column.
            if (status != 0)
            {
                outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status)));
            }
            else
            {
				// These reads depend on the cursor placed by next() above. With no row, JDBC
				// raises SQLException (main code -1003); with no result set, a
				// NullPointerException (main code -1001); either way no partial XML is returned.
				outputXML.append(xmlGen.writeValueOf("RemoteSiteId",String.valueOf(resultSet.getShort(2))));
				String remoteSiteAddress=resultSet.getString(3);
				// wasNull refers to the getString just before it, so a SQL NULL address gives an
				// empty element instead of calling trim on null.
				outputXML.append(xmlGen.writeValueOf("RemoteSiteAddress",(resultSet.wasNull()?"":remoteSiteAddress.trim())));
				outputXML.append(xmlGen.writeValueOf("RemotePortId",String.valueOf(resultSet.getShort(4))));
				outputXML.append(xmlGen.writeValueOf("RemoteVolBlockId",String.valueOf(resultSet.getShort(5))));
				String remoteVolBlockPath=resultSet.getString(6);
				outputXML.append(xmlGen.writeValueOf("RemoteVolBlockPath",(resultSet.wasNull()?"":remoteVolBlockPath.trim())));
				outputXML.append(xmlGen.writeValueOf("DocumentOffset",String.valueOf(resultSet.getInt(7))));
				outputXML.append(xmlGen.writeValueOf("DocumentSize",String.valueOf(resultSet.getInt(8))));
				String remoteSiteName=resultSet.getString(9);
				outputXML.append(xmlGen.writeValueOf("RemoteSiteName",(resultSet.wasNull()?"":remoteSiteName.trim())));
            }
            outputXML.append(xmlGen.closeOutputFile("NGOISGetDocForRemoteAccess"));
        }
        catch (SQLException exp)
        {
            // Subclass catches must come before the Exception catch or the compiler rejects them
            // as unreachable. No catch throws, so the finally block always runs its close first.
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1003;
            // For database failures, the driver's message becomes the sub code carried by the
            // JTSException.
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
            // Errors such as OutOfMemoryError are also recorded as main code -1000, with the
            // error's text as sub code.
            DatabaseTransactionServer.errorlog.debug("",exp);
            mainCode = -1000;
            subCode = exp.toString();
        }
        finally
        {
            try
            {
                // Under JDBC, closing the statement also closes its current result set. A failure
                // while closing is ignored, so it cannot replace the recorded error or the built
                // output.
                if (callableStmt != null)
                {
                    callableStmt.close();
                    callableStmt = null;
                }
            }
            catch (SQLException exp){}
            // The exception is thrown only after the statement has been released; mainCode 0 means
            // the try finished without any catch running.
            if (mainCode != 0)
                throw new JTSException(mainCode,subCode);
        }
        // Reached only when the try completed, so outputXML has been fully built and closed.
        return outputXML.toString();
    }
}
