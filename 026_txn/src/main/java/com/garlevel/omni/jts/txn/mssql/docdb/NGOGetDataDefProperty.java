/*
 * Calls PRTGetDataDefProperty for one data definition and returns its fields and properties as
 * XML. The first result set gives a status and the login user's rights. When the status is not
 * negative, the second result set supplies field rows and the third the definition's own
 * properties, into which the saved rights value is inserted. Errors are collected into a code and
 * message and rethrown from finally as a JTSException.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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

/*
Purpose		Get all Property of a DataDefiniton from the server
Inputs	      	<UserDBId></UserDBId>
		<DataDefIndex></DataDefIndex>
		<CabinetName></CabinetName>
*/

public class NGOGetDataDefProperty extends NGOServerInterface
{
	/**
	 * UserDBId and DataDefIndex must both parse as integers; otherwise the call ends with -1012
	 * before any statement is prepared.
	 */
	public String execute(Connection con,XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
      		int userdbid,dataDefIndex;
		ResultSet pResultSet = null;
		int	status = 0;
                String userRight = null;
		int errCode = 0;
		String errMsg = null;
		
		try {
			userdbid = Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));
			dataDefIndex = Integer.parseInt(xmlParserObject.getValueOf("DataDefIndex"));
			
			cstmt = con.prepareCall("exec PRTGetDataDefProperty ?,?,?");
			cstmt.setInt(1,userdbid);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setInt(3,dataDefIndex);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));
			cstmt.execute();
			pResultSet = cstmt.getResultSet();
			String propVal = null;
			if(pResultSet!=null)
			{
				// If several rows come back, the last row's status and rights are kept. With no
				// rows, status stays 0 and userRight stays null.
				while(pResultSet.next())
				{
					status =pResultSet.getInt(1);
					userRight = pResultSet.getString(2);
				}
			}
			
			// The buffer is built only after the procedure has run. On any exception it stays
			// null, but finally throws before the return can be reached.
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGeneratorObject.createOutputFile("NGOGetDataDefProperty"));
			outputXML.append(xmlGeneratorObject.writeValueOf("Status",String.valueOf(status)));
			// A negative status writes an Error element from JTSDBError and skips the remaining
			// result sets entirely.
			if(status<0)
			{
				outputXML.append(xmlGeneratorObject.writeValueOf("Error", JTSDBError.getMessage(status,con,userdbid)));
			}
			else
			{
				outputXML.append("<DataDefinition>\n");
				// getMoreResults moves to the next result set and closes the previous one, so the
				// fields must be read before the definition properties.
				if(cstmt.getMoreResults())
				{
					pResultSet = cstmt.getResultSet();
					outputXML.append("<Fields>\n");
					while(pResultSet.next())
					{
						outputXML.append("<Field>\n");
						// Every field column is read as text, and a SQL NULL is written as null
						// instead of being trimmed.
						propVal = pResultSet.getString(1);
						outputXML.append(xmlGeneratorObject.writeValueOf("IndexName",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(2);	
						outputXML.append(xmlGeneratorObject.writeValueOf("IndexId",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(3);
						outputXML.append(xmlGeneratorObject.writeValueOf("IndexType",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(4);
						outputXML.append(xmlGeneratorObject.writeValueOf("IndexLength",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(5);
						outputXML.append(xmlGeneratorObject.writeValueOf("IndexFlag",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(6);
						outputXML.append(xmlGeneratorObject.writeValueOf("UsefulInfoFlag",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(7);
						outputXML.append(xmlGeneratorObject.writeValueOf("UsefulInfoSize",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(8);
						outputXML.append(xmlGeneratorObject.writeValueOf("IndexAttribute",(pResultSet.wasNull())?null:propVal.trim()));
						outputXML.append("</Field>\n");
					}
					outputXML.append("</Fields>\n");
				}
				if(cstmt.getMoreResults())
				{
					pResultSet = cstmt.getResultSet();
					while(pResultSet.next())
					{
						propVal = pResultSet.getString(1);
						outputXML.append(xmlGeneratorObject.writeValueOf("DataDefName",(pResultSet.wasNull())?null:propVal.trim()));
                              			// userRight comes from the first result set and is
                              			// repeated for each property row.
                              			outputXML.append(xmlGeneratorObject.writeValueOf("LoginUserRights",userRight));
						outputXML.append(xmlGeneratorObject.writeValueOf("DataDefIndex",pResultSet.getString(2)));
						propVal = pResultSet.getString(3);
						outputXML.append(xmlGeneratorObject.writeValueOf("Comment",(pResultSet.wasNull())?null:propVal.trim()));
						// Columns 4 and 6 of the property row are not read.
						propVal = pResultSet.getString(5);
						outputXML.append(xmlGeneratorObject.writeValueOf("EnableLogFlag",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(7);
						outputXML.append(xmlGeneratorObject.writeValueOf("Type",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(8);
	                                        outputXML.append(xmlGeneratorObject.writeValueOf("GroupId",(pResultSet.wasNull())?null:propVal.trim()));
						propVal = pResultSet.getString(9);
						outputXML.append(xmlGeneratorObject.writeValueOf("Extra",(pResultSet.wasNull())?null:propVal.trim()));
					}
				}
				outputXML.append("</DataDefinition>\n");
			}

			// Closes whichever result set was read last.
			pResultSet.close();

			outputXML.append(xmlGeneratorObject.closeOutputFile("NGOGetDataDefProperty"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			errCode = -1003;
			// Here any SQL error with driver code 0 gets a message from JTSSQLError followed by
			// the SQL state in parentheses. A nonzero code uses the driver's own message.
			if(sqle.getErrorCode() == 0)
				errMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			else
				errMsg =sqle.getMessage(); 
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch(NullPointerException NPE)
		{
			DatabaseTransactionServer.errorlog.debug("", NPE);
			errCode = -1001;
		}
		catch(Exception generalException)
		{
			DatabaseTransactionServer.errorlog.debug("", generalException);
			errCode = -1000;
			errMsg = generalException.toString();
		}
		catch(Error err)
		{
			errCode = -1000;
			errMsg = err.toString();
		}
		finally
		{
			try
			{
				// Errors from close are ignored, so the recorded error code is the one that is
				// thrown.
				if(cstmt!=null)
					cstmt.close();
			}
			catch(Exception exp)
			{
			}

			if(errCode != 0)
				throw (new JTSException(errCode,errMsg));
		}

		return outputXML.toString();
	}
}
