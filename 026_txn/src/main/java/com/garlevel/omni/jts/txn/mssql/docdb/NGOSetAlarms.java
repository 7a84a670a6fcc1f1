/*
 * Registers a list of alarms in one call to PRTSetAlarmList and returns the outcome as XML. Each
 * requested Alarm block is flattened into a delimited string. That string is split into up to ten
 * chunks bound to parameters 3 to 12, and any unused slots are set to NULL. The procedure's
 * results are read in order: a status row first, then, when the status is not negative, one result
 * set echoed under SuccessAlarms and another under Alarms. Errors are mapped to negative main
 * codes and rethrown as JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

public class NGOSetAlarms extends NGOServerInterface 
{
	public NGOSetAlarms()
	{
	}

	public String execute(Connection con, XMLParser p_xmlParser, XMLGenerator p_xmlGen) throws JTSException
	{
		String szMainMessage = null;
		StringBuffer alarmInputs = null;
		ResultSet executeResultSet = null;

		int status = 0;
		int mainCode = 0;
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;

		try
		{
			int start = 0;
			int end = 0;
			alarmInputs = new StringBuffer(800);
			String alarmType = null;

			String CabinetName = p_xmlParser.getValueOf("CabinetName");
			int UserDBId = Integer.parseInt(p_xmlParser.getValueOf("UserDBId"));
			int noOfAlarms = p_xmlParser.getNoOfFields("Alarm");
			// Each pass finds the next Alarm block after the previous block's end, so entries keep
			// document order. The seven fields are joined by JTSConstant.Char255, and each alarm
			// ends with JTSConstant.Char252.
			for (int k = 0; k < noOfAlarms; k++)
			{
				start = p_xmlParser.getStartIndex("Alarm", end, 0);
				end = p_xmlParser.getEndIndex("Alarm", start, 0);
				alarmType = p_xmlParser.getValueOf("AlarmType", start, end);
				alarmInputs.append(alarmType);
				alarmInputs.append(JTSConstant.Char255);
				String ObjectType = p_xmlParser.getValueOf("ObjectType", start, end);
				alarmInputs.append(ObjectType);
				alarmInputs.append(JTSConstant.Char255);
				String ObjectId = p_xmlParser.getValueOf("ObjectId", start, end);
				alarmInputs.append(ObjectId);
				alarmInputs.append(JTSConstant.Char255);
				String UserIndex = p_xmlParser.getValueOf("UserIndex", start, end);
				alarmInputs.append(UserIndex);
				alarmInputs.append(JTSConstant.Char255);
				String ActionType = p_xmlParser.getValueOf("ActionType", start, end);
				alarmInputs.append(ActionType);
				alarmInputs.append(JTSConstant.Char255);
				String InformMode = p_xmlParser.getValueOf("InformMode", start, end);
				alarmInputs.append(InformMode);
				alarmInputs.append(JTSConstant.Char255);
				String Comment = p_xmlParser.getValueOf("Comment", start, end);
				alarmInputs.append(Comment);
				alarmInputs.append(JTSConstant.Char252);
			}
			// PRTSetAlarmList receives the user id, this server's host name and ten list chunks.
			cstmt = con.prepareCall("exec PRTSetAlarmList ?,?,?,?,?,?,?,?,?,?,?,?");

			cstmt.setInt(1, UserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);

			// The alarm list is passed in chunks of at most 255 characters through parameters 3 to 12
			int i = 3;
			// currlen holds the characters not yet bound. For a 600-character list the chunks are
			// 255, 255 and 90, bound to parameters 3, 4 and 5, which leaves 6 to 12 for the NULL
			// loop.
			int len = alarmInputs.length();
			int crlen = 0;
			int offset = 0;
			int currlen = len;
			while (offset < len)
			{
				if (currlen > 255)
				{
					crlen = 255;
					currlen = currlen - 255;
				}
				else
				{
					// The last chunk is whatever remains after offset, which is at most 255
					// characters here.
					crlen = len - offset;
					currlen = crlen;
				}
				char AlarmInputsStr[] = new char[crlen];
				alarmInputs.getChars(offset, offset + crlen, AlarmInputsStr, 0);
				cstmt.setString(i++, new String(AlarmInputsStr));
				offset += crlen;
				// After parameter 12 the loop stops even if characters remain, so at most 2550
				// characters of the list are bound.
				if (i == 13)
					break;
			}
			// An empty alarm list skips the chunk loop entirely, so parameters 3 to 12 are all
			// NULL.
			if (i < 13)
			{
				while (i < 13)
				{
					cstmt.setNull(i++, java.sql.Types.CHAR);
				}
			}

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(CabinetName));
			cstmt.execute();
			// The first result is read as a one-row status; if that row is absent, status stays 0.
			executeResultSet = cstmt.getResultSet();
			if (executeResultSet!=null && executeResultSet.next())
			{
				status = executeResultSet.getInt(1);
			}

			outputXML = new StringBuffer(500);
			outputXML.append(p_xmlGen.createOutputFile("NGOSetAlarms"));
			outputXML.append(p_xmlGen.writeValueOf("Status", String.valueOf(status)));

			// Unlike the checks below, any non-zero status, positive or negative, adds an Error
			// element.
			if (status != 0)
			{
				outputXML.append(p_xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, UserDBId)));
			}
			// getMoreResults advances to the next result and closes the current one, so the two
			// blocks must stay in this order: successful alarms second, submitted alarms third. A
			// false return, meaning no further result set, skips the block.
			if (status >= 0 && cstmt.getMoreResults() )
			{
				ResultSet rs = cstmt.getResultSet();
				String temp;
				outputXML.append("<SuccessAlarms>\n");
				while (rs.next())
				{
					outputXML.append("<Alarm>\n");
					temp = rs.getString(1);
					// wasNull must follow the getString of the same column. A NULL is passed to
					// writeValueOf as null, and any other value is trimmed.
					outputXML.append(p_xmlGen.writeValueOf("AlarmIndex", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(2);
					outputXML.append(p_xmlGen.writeValueOf("AlarmType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(3);
					outputXML.append(p_xmlGen.writeValueOf("ObjectType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(4);
					outputXML.append(p_xmlGen.writeValueOf("ObjectId", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(5);
					outputXML.append(p_xmlGen.writeValueOf("ObjectName", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(6);
					outputXML.append(p_xmlGen.writeValueOf("UserIndex", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(7);
					outputXML.append(p_xmlGen.writeValueOf("ActionType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(8);
					outputXML.append(p_xmlGen.writeValueOf("AlarmGenerated", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(9);
					outputXML.append(p_xmlGen.writeValueOf("AlarmDateTime", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(10);
					outputXML.append(p_xmlGen.writeValueOf("UserName", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(11);
					outputXML.append(p_xmlGen.writeValueOf("SetByUser", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(12);
					outputXML.append(p_xmlGen.writeValueOf("DocumentType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(13);
					outputXML.append(p_xmlGen.writeValueOf("InformMode", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(14);
					outputXML.append(p_xmlGen.writeValueOf("Comment", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(15);
					outputXML.append(p_xmlGen.writeValueOf("SetForUser", rs.wasNull() ? null: temp.trim()));
					outputXML.append("</Alarm>\n");
				}
				outputXML.append("</SuccessAlarms>\n");
			}

			// The third result has seven columns, a different layout from the block above, and is
			// written under Alarms.
			if (status >= 0 && cstmt.getMoreResults() )
			{
				ResultSet rs = cstmt.getResultSet();
				String temp;
				outputXML.append("<Alarms>\n");
				while (rs.next())
				{
					outputXML.append("<Alarm>\n");
					temp = rs.getString(1);
					outputXML.append(p_xmlGen.writeValueOf("AlarmType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(2);
					outputXML.append(p_xmlGen.writeValueOf("ObjectType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(3);
					outputXML.append(p_xmlGen.writeValueOf("ObjectId", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(4);
					outputXML.append(p_xmlGen.writeValueOf("UserIndex", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(5);
					outputXML.append(p_xmlGen.writeValueOf("ActionType", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(6);
					outputXML.append(p_xmlGen.writeValueOf("ObjectName", rs.wasNull() ? null: temp.trim()));
					temp = rs.getString(7);
					outputXML.append(p_xmlGen.writeValueOf("SetForUser", rs.wasNull() ? null: temp.trim()));
					outputXML.append("</Alarm>\n");
				}
				outputXML.append("</Alarms>\n");
			}

			outputXML.append(p_xmlGen.closeOutputFile("NGOSetAlarms"));

		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1003;
            // A vendor error code of 0 leaves only the SQL state, so the message is derived from
            // that state.
            if(e.getErrorCode() == 0)
            {
                szMainMessage = new StringBuffer()
                .append((new JTSSQLError(e.getSQLState())).getMessage())
                .append("(SQL State : ")
                .append(e.getSQLState())
                .append(")")
                .toString();
            }
            else
            {
            	szMainMessage = e.getMessage();
            }
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            // Raised when UserDBId is not a decimal integer.
            mainCode = -1012;
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            szMainMessage = e.toString();
       }
       catch(Error e){
        // Errors get the same main code as other exceptions, but unlike the other handlers this
        // one does not write them to the error log.
        mainCode = -1000;
        szMainMessage = e.toString();
		}
		finally
		{
			try
			{
				if (cstmt != null)
					cstmt.close();
			}
			catch (Exception e)
			{}
			// Throwing from finally discards the partial XML; the return below runs only when
			// every step has succeeded.
			if (mainCode != 0)
				throw new JTSException(mainCode, szMainMessage);
		}

		return outputXML.toString();		
	}
}
