/*
 * Lists every locked volume block returned by SQLGetLockedVolBlockList, which takes no input
 * values. Each row becomes a LockedVolumeBlock element holding site, volume, block, locking user
 * and process ids. These are wrapped in a LockedVolumeBlocksList element and followed by a count
 * of the rows. Exceptions are logged and turned into JTSException codes after the statement
 * closes.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOISGetLockedVolBlockList extends NGOServerInterface
{
	/**
	 * Constructor
	 *
	 */
	public NGOISGetLockedVolBlockList()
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
        int mainCode = 0;
        String subCode = null;
        // No placeholders, and no query timeout is set here, unlike the cabinet-based timeouts in
        // the other transactions.
        String statement = "exec SQLGetLockedVolBlockList";
        StringBuffer outputXML = null;

        try
        {
			callableStmt = con.prepareCall(statement);
            callableStmt.execute();

			resultSet = callableStmt.getResultSet();
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("NGOISGetLockedVolBlockList"));

            // Status is written as 0 unconditionally because the rows carry no status column; a
            // failure reaches the caller only as a JTSException.
            outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(0)));
			int volBlockCount = 0;
			// The wrapper tags are appended as literal text with newlines because they enclose
			// nested elements rather than a single value.
			outputXML.append("<LockedVolumeBlocksList>\n");
			// resultSet is used without a null check; if the call yields no result set, this
			// raises NullPointerException, mapped to main code -1001.
			while (resultSet.next())
			{
				outputXML.append("<LockedVolumeBlock>\n");
				
				// Column order is fixed: site id, volume id and block id as shorts, locking user
				// as int, process id as short.
				outputXML.append(xmlGen.writeValueOf("SiteId",String.valueOf(resultSet.getShort(1))));
				outputXML.append(xmlGen.writeValueOf("VolumeId",String.valueOf(resultSet.getShort(2))));
				outputXML.append(xmlGen.writeValueOf("VolBlockId",String.valueOf(resultSet.getShort(3))));
				outputXML.append(xmlGen.writeValueOf("LockByUser",String.valueOf(resultSet.getInt(4))));
				outputXML.append(xmlGen.writeValueOf("ForProcessId",String.valueOf(resultSet.getShort(5))));
				// The count tracks rows written: three rows give NoOfVolumeBlocks 3, and no rows
				// give an empty list with 0.
				volBlockCount++;
				
				outputXML.append("</LockedVolumeBlock>\n");
			}
				outputXML.append("</LockedVolumeBlocksList>\n");
			
			
				//WRITING NUMBER OF VOLUME BLOCK TAGS TO OUTPUTXML
				outputXML.append(xmlGen.writeValueOf("NoOfVolumeBlocks",String.valueOf(volBlockCount)));
            
            outputXML.append(xmlGen.closeOutputFile("NGOISGetLockedVolBlockList"));
        }
        catch (SQLException exp)
        {
            // Each catch records a main code (-1003 for database errors, -1012 for number parsing,
            // -1001 for null access, -1000 otherwise); the throw is deferred to finally.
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
                if (callableStmt != null)
                {
                    callableStmt.close();
                    callableStmt = null;
                }
            }
            catch (SQLException exp){}
            // Thrown only after the close attempt, so the statement is released before the caller
            // sees the error.
            if (mainCode != 0)
                throw new JTSException(mainCode,subCode);
        }

        // Reached only when no catch ran, so the list, count and closing element are all present.
        return outputXML.toString();
    }
}
