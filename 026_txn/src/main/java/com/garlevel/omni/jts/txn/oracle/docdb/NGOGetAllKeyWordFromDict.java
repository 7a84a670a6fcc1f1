/*
 * Lists dictionary keywords of one group through PRTGetAllKeyWordFromDict and writes up to a
 * capped number of them as KeywordProperty elements. For each keyword written, the offset just
 * before its closing tag is remembered in a map. A second cursor of aliases is then read, and each
 * alias is spliced into its keyword's element at that offset, after which every later offset is
 * shifted by the inserted length. A status of -50112 is reported as success, and in that case
 * neither cursor is read.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NGOGetAllKeyWordFromDict extends NGOServerInterface
{

	public String execute(
	        Connection connection,
	        XMLParser xmlParser,
	        XMLGenerator xmlGenerator)
	        throws JTSException
	{
		CallableStatement callablestatement = null;
		StringBuffer outputXmlString = null;
		int errcode = 0;
		String desc = null;
		try
		{
			ResultSet resultSet1 = null;
			String userDbIdStr = xmlParser.getValueOf("UserDBId");
			// UserDBId is optional here and becomes 0 when empty.
			int userDbId = userDbIdStr.equals("") ? 0 : Integer.parseInt(userDbIdStr);
			String queryOnName = xmlParser.getValueOf("QueryOnName");
			String authorizationFlagStr = xmlParser.getValueOf("AuthorizationFlag");
			char authorizationFlag = !authorizationFlagStr.equals("") ? authorizationFlagStr.charAt(0) : '\0';
			String inputValue = xmlParser.getValueOf("GroupIndex");
			// These values are parsed as short, so anything outside -32768 to 32767 throws
			// NumberFormatException and ends the request with -1012.
			short groupIndex = inputValue.equals("") ? 0 : Short.parseShort(inputValue);

			inputValue = xmlParser.getValueOf("StartPos");
			short startPos = inputValue.equals("") ? 0 : Short.parseShort(inputValue);

			inputValue = xmlParser.getValueOf("NoOfRecordsToFetch");
			short noOfRecordsToFetch = inputValue.equals("") ? 0 : Short.parseShort(inputValue);

			// The request is capped at the batch size: with a batch size of 50, a request for 80
			// becomes 50, and an empty field stays 0.
			noOfRecordsToFetch = noOfRecordsToFetch < DatabaseTransactionServer.batchSize ? noOfRecordsToFetch : (short) DatabaseTransactionServer.batchSize;

			callablestatement = connection.prepareCall("{call PRTGetAllKeyWordFromDict(?,?,?,?,?,?,?,?,?,?,?,?)}");
			callablestatement.setInt(1, userDbId);
			callablestatement.setString(2, DatabaseTransactionServer.hostName);
			callablestatement.setShort(3, groupIndex);
			// A start position of 0 or less is sent as SMALLINT (type 5) NULL.
			if (startPos > 0)
			{
				callablestatement.setShort(4, startPos);
			} else
			{
				callablestatement.setNull(4, 5);
			}
			if (queryOnName.equals(""))
			{
				callablestatement.setNull(5, 1);
			} else
			{
				// A user-style '*' wildcard becomes the SQL '%' wildcard, so "INV*" is sent as
				// "INV%".
				queryOnName = queryOnName.replace('*', '%');
				callablestatement.setString(5, queryOnName);
			}
			if (authorizationFlag != 0)
			{
				callablestatement.setString(6, String.valueOf(authorizationFlag));
			} else
			{
				callablestatement.setNull(6, 1);
			}
			if (noOfRecordsToFetch > 0)
			{
				callablestatement.setShort(7, noOfRecordsToFetch);
			} else
			{
				callablestatement.setNull(7, 4);
			}
			// Output 8 is the INTEGER status, 9 and 10 are SMALLINT, and 11 and 12 are the keyword
			// and alias cursors (-10).
			callablestatement.registerOutParameter(8, 4);
			callablestatement.registerOutParameter(9, 5);
			callablestatement.registerOutParameter(10, 5);
			callablestatement.registerOutParameter(11, -10);
			callablestatement.registerOutParameter(12, -10);
			callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callablestatement.execute();

			short noOfRecordsFetched = 0;
			short totalNoOfRecords = 0;
			String resultSetStr = "";
			// keyword index -> offset in the output just before its closing tag
			HashMap hashmap = new HashMap();
			int insertPos = 0;
			outputXmlString = new StringBuffer(500);
			outputXmlString.append(xmlGenerator.createOutputFile("NGOGetAllKeywordFromDict"));
			int status = callablestatement.getInt(8);
			int errorCode;
			// -50112 is rewritten to 0 so the reply shows Status 0; the separate errorCode then
			// skips both cursors, leaving both counts at 0.
			if(status == -50112)
			{
				status = 0;
				errorCode = -50112;
			}
			else
			{
				errorCode = 0;
			}
			outputXmlString.append(xmlGenerator.writeValueOf("Status", String.valueOf(status)));
			if (status >= 0)
			{
				if (errorCode >= 0)
				{
					resultSet1 = (ResultSet) callablestatement.getObject(11);
					if (resultSet1 != null)
					{
						outputXmlString.append("<Keywords>\n");
						// The count is checked before next(), so the loop stops at the cap without
						// consuming an extra row.
						while (noOfRecordsFetched < noOfRecordsToFetch && resultSet1.next())
						{
							noOfRecordsFetched++;
							outputXmlString.append("<KeywordProperty>\n");

							int keywordIndex = resultSet1.getInt(1);
							outputXmlString.append(xmlGenerator.writeValueOf("KeywordIndex", String.valueOf(keywordIndex)));

							short groupId = resultSet1.getShort(2);
							outputXmlString.append(xmlGenerator.writeValueOf("GroupId", String.valueOf(groupId)));

							resultSetStr = resultSet1.getString(3);
							outputXmlString.append(xmlGenerator.writeValueOf("KeywordValue", resultSet1.wasNull() ? "" : resultSetStr.trim()));

							authorizationFlagStr = resultSet1.getString(4);
							// A null flag is written as "0"; an empty non-null string makes charAt
							// throw, which ends the request with -1000.
							outputXmlString.append(xmlGenerator.writeValueOf("AuthorizationFlag", String.valueOf(resultSet1.wasNull() ? 0 : authorizationFlagStr.charAt(0))));

							// The offset recorded here lies inside the element, so aliases
							// inserted at it land before </KeywordProperty>.
							insertPos = outputXmlString.length();
							hashmap.put(String.valueOf(keywordIndex), String.valueOf(insertPos));
							outputXmlString.append("</KeywordProperty>\n");
						}
						outputXmlString.append("</Keywords>\n");
						// One extra next() probes for more rows. With 50 keywords fetched and more
						// remaining, TotalNoOfRecords becomes 51, so it signals "more" rather than
						// a true total.
						if (resultSet1.next())
						{
							totalNoOfRecords = (short) ((noOfRecordsFetched + 1) & 0xffff);
						} else
						{
							totalNoOfRecords = noOfRecordsFetched;
						}
						resultSet1.close();
						resultSet1 = null;
					}
				}
				outputXmlString.append(xmlGenerator.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				outputXmlString.append(xmlGenerator.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
				if (errorCode >= 0)
				{
					resultSet1 = (ResultSet) callablestatement.getObject(12);
					if (resultSet1 != null)
					{
						int keywordIndex = 0;
						int value = 0;
						StringBuffer stringbuffer1 = new StringBuffer(300);
						authorizationFlagStr = null;
						while (resultSet1.next())
						{
							authorizationFlagStr = "";
							int id = 0;
							keywordIndex = resultSet1.getInt(1);
							for (; id < totalNoOfRecords; id++)
							{
								if (hashmap.containsKey(String.valueOf(keywordIndex)))
								{
									value = id;
									break;
								}

							}

							resultSet1.getInt(2);
							resultSetStr = resultSet1.getString(3);
							resultSetStr = resultSet1.wasNull() ? "" : resultSetStr.trim();
							stringbuffer1.setLength(0);
							stringbuffer1.append("<Alias>");
							stringbuffer1.append(resultSetStr);
							stringbuffer1.append("</Alias>\n");
							if (keywordIndex != value)
							{
								stringbuffer1.insert(0, "<Aliases>\n");
								stringbuffer1.append("</Aliases>\n");
							}
							// An alias whose keyword was not written above has no map entry, so
							// parseInt(null) throws NumberFormatException and the request ends
							// with -1012.
							insertPos = Integer.parseInt((String) hashmap.get(String.valueOf(keywordIndex)));
							String inserted = stringbuffer1.toString();
							outputXmlString.insert(insertPos, inserted);
							// Each stored offset at or after the insertion point moves by the
							// inserted length. For example, offsets 120 and 300 become 150 and 330
							// after a 30-character insert at 120. Because the keyword's own offset
							// also moves, a second alias for it lands after the first.
							for (Iterator it = hashmap.entrySet().iterator(); it.hasNext();)
							{
								Map.Entry entry = (Map.Entry) it.next();
								int pos = Integer.parseInt((String) entry.getValue());
								if (pos >= insertPos)
									entry.setValue(String.valueOf(pos + inserted.length()));
							}
							authorizationFlagStr = null;
						}
						resultSet1.close();
						resultSet1 = null;
						authorizationFlagStr = null;
					}
				}
			} else
			{
				outputXmlString.append(xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status, connection, userDbId)));
			}
			outputXmlString.append(xmlGenerator.closeOutputFile("NGOGetAllKeywordFromDict"));
			callablestatement.close();
			callablestatement = null;
		} catch (SQLException sqlexception)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlexception);
			errcode = -1003;
			if (sqlexception.getErrorCode() == 0)
			{
				// With vendor code 0, desc is set only for SQLState 08S01; for any other state it
				// stays null.
				if (sqlexception.getSQLState().equalsIgnoreCase("08S01"))
					desc = (new StringBuffer()).append(new JTSSQLError(sqlexception.getSQLState()).getMessage()).append("(SQL State : ").append(sqlexception.getSQLState()).append(")").toString();
			} else
			{
				desc = sqlexception.getMessage();
			}
		} catch (NumberFormatException numberformatexception)
		{
			errcode = -1012;
		} catch (NullPointerException nullpointerexception)
		{
			errcode = -1001;
		} catch (Exception exception)
		{
			errcode = -1000;
			desc = exception.toString();
		} catch (Error error)
		{
			errcode = -1000;
			desc = error.toString();
		} finally
		{
			// This close runs even after the close above, because that one sets the variable to
			// null first, so only a failure path reaches it.
			try
			{
				if (callablestatement != null)
				{
					callablestatement.close();
					callablestatement = null;
				}
			} catch (Exception exception1)
			{
			}
			if (errcode != 0)
				throw new JTSException(errcode, desc);
		}
		return outputXmlString.toString();
	}
}
