/*
 * Reads request fields from the parser, calls the stored procedure PRTGetAllKeyWordFromDict2 and
 * builds an XML reply from its status and two returned cursors. The first cursor supplies keyword
 * records, up to the requested count. The second supplies aliases, which are spliced into each
 * keyword's element afterwards, at string offsets recorded while the keywords were written. SQL,
 * number-format, null-pointer and other failures become negative main codes, which the finally
 * block raises as JTSException in place of the reply.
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
import java.util.HashMap;

import oracle.jdbc.OracleTypes;

public class NGOGetAllKeyWordFromDictExt extends NGOServerInterface
{
	
	public String execute(Connection con, XMLParser parser, XMLGenerator out)throws JTSException
	{
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		StringBuffer outBuf = null;
		CallableStatement stmt = null;

		int mainCode = 0;
		int omniErrorType = 0;
		int sessionId = 0;

		String message = null;
		String sortOrder = null;
		String prevIndex = null;
		String lastSortField = null;
		String noOfRecQry = null;
		String userDBId = null;
		int recCount = 0;
		int totalRecCount = 0;
		int recFetch = 0;
		int prevKWIndex = 0;
		int shiftIndex = 0;
		String keyword = null;
		String keywordFlag = null;
		int kwIndex = -1;
		String aliasName = null;

		int status = 0;
		int queryTimeout = 0;
		StringBuffer aliasesXml = null;
		HashMap indexMap = null;
		try
		{
			userDBId = parser.getValueOf("UserDBId");

			// An empty UserDBId gives session 0; a non-numeric value throws NumberFormatException,
			// which ends as main code -1012.
			if (userDBId.equals(""))
				sessionId = 0;
			else 
				sessionId = Integer.parseInt(userDBId);

			String inputValue = parser.getValueOf("QueryOnName");
			String queryOnName = inputValue;

			inputValue = parser.getValueOf("AuthorizationFlag");
			char flag = '\0';
			if (inputValue.equals(""))
				flag = '\0';
			else
				flag = inputValue.charAt(0);

			inputValue = parser.getValueOf("GroupIndex");
			short grpIndex = 0;
			if (inputValue.equals("")) 
				grpIndex = 0;
			else
				grpIndex = Short.parseShort(inputValue);
	
			inputValue = parser.getValueOf("OrderBy");
			short orderBy = 1;
			if (inputValue.equals(""))
				orderBy = 1;
			else 
				orderBy = Short.parseShort(inputValue);

			inputValue = parser.getValueOf("SortOrder");
			if (inputValue.equals(""))
				sortOrder = "A";
			else 
				sortOrder= String.valueOf(inputValue.charAt(0));

			inputValue = parser.getValueOf("PreviousIndex");
			if (inputValue.equals(""))
				prevIndex = "0";
			else 
				prevIndex = inputValue;
			lastSortField = parser.getValueOf("LastSortField");
			inputValue = parser.getValueOf("NoOfRecordsToFetch");
			if (inputValue.equals(""))
				noOfRecQry = "0";
			else 
				noOfRecQry = inputValue;
			// Parsed as a short, so a value above 32767 fails with -1012. An empty value gives 0,
			// which sends NULL as parameter 10 and keeps the keyword loop below from writing any
			// row.
			recFetch = Short.parseShort(noOfRecQry);
			//Can't fetch more than batchSize
			if(recFetch>DatabaseTransactionServer.batchSize)
				recFetch=DatabaseTransactionServer.batchSize;

			stmt = con.prepareCall("{call PRTGetAllKeyWordFromDict2(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			stmt.setInt(1, sessionId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			stmt.setShort(3, grpIndex);
			stmt.setShort(4, orderBy);
			stmt.setString(5, sortOrder);
			// A negative PreviousIndex is sent as SQL NULL; zero and positive values are passed as
			// given.
			if(Integer.parseInt(prevIndex) >= 0) 
			{
				stmt.setInt(6, Integer.parseInt(prevIndex));
			} 
			else 
			{
				stmt.setNull(6, Types.INTEGER);
			}					
			stmt.setString(7, lastSortField);
			if (queryOnName.equals("")) 
			{
				stmt.setNull(8, Types.CHAR);
			} 
			else 
			{				
				// '*' wildcards become SQL LIKE '%' wildcards, so "inv*" is sent as "inv%".
				stmt.setString(8, queryOnName.replace('*','%'));
			}

			if (flag != '\0') 
				stmt.setString(9, String.valueOf(flag));
			else
				stmt.setNull(9, Types.CHAR);

			if (recFetch > 0) 
				stmt.setShort(10, (short)recFetch);
			else 
				stmt.setNull(10, Types.INTEGER);

			stmt.registerOutParameter(11, Types.SMALLINT);
			stmt.registerOutParameter(12, Types.SMALLINT);
			stmt.registerOutParameter(13, Types.INTEGER);
			stmt.registerOutParameter(14, OracleTypes.CURSOR);
			stmt.registerOutParameter(15, OracleTypes.CURSOR);

			// The timeout is looked up per cabinet, so different cabinets can get different
			// limits.
			queryTimeout = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
			stmt.setQueryTimeout(queryTimeout);
			
			stmt.execute();
			recCount = 0;
			indexMap = new HashMap();
			outBuf = new StringBuffer(500);
			outBuf.append(out.createOutputFile("NGOGetAllKeywordFromDictExt"));

			status = stmt.getInt(13);  
			// -50112 is reported as success, but no result sets are read
			if(status == -50112)
			{
				status = 0;
				omniErrorType = -50112;
			}
			else
				omniErrorType = 0;

			// Written after the remapping above, so a -50112 result is reported as Status 0.
			outBuf.append(out.writeValueOf("Status", String.valueOf(status)));
			if (status >= 0) 
			{
				if (omniErrorType >= 0)
				{
					rs1 = (ResultSet)stmt.getObject(14);
					if (rs1 != null) 
					{
						outBuf.append("<Keywords>\n");
						// The count test comes first, so no extra row is consumed once the limit
						// is reached. The single next() call after the loop then tells whether
						// more rows exist.
						while (recFetch > recCount && rs1.next()) 
						{
							recCount++;
							outBuf.append("<KeywordProperty>\n");
							kwIndex = rs1.getInt(1);
							outBuf.append(out.writeValueOf("KeywordIndex", String.valueOf(kwIndex)));
							outBuf.append(out.writeValueOf("GroupId", String.valueOf(rs1.getShort(2))));
							keyword = rs1.getString(3);
							outBuf.append(out.writeValueOf("KeywordValue", rs1.wasNull() ? "" : keyword.trim()));
							keywordFlag = rs1.getString(4);
							outBuf.append(out.writeValueOf("AuthorizationFlag", String.valueOf(rs1.wasNull() ? '\0' : keywordFlag.charAt(0))));
							// position where this keyword's aliases are inserted later
							indexMap.put(String.valueOf(kwIndex), String.valueOf(outBuf.length()));

							// Recorded before the closing tag, so each keyword's aliases land
							// inside its KeywordProperty element, after AuthorizationFlag.
							outBuf.append("</KeywordProperty>\n");
						}
						outBuf.append("</Keywords>\n");
						// With recFetch 10 and 15 rows, 10 keywords are written and
						// TotalNoOfRecords is 11, which signals only that more rows exist. It is
						// not the full count.
						if (rs1.next()) totalRecCount = recCount+1;
						else totalRecCount = recCount;  

						rs1.close();
					}
				}
				// Both counts stay 0 when the keyword cursor is null or the -50112 case skipped
				// it.
				outBuf.append(out.writeValueOf("NoOfRecordsFetched", String.valueOf(recCount)));
				outBuf.append(out.writeValueOf("TotalNoOfRecords", String.valueOf(totalRecCount)));
				if (omniErrorType >= 0)
				{
					rs2 = (ResultSet)stmt.getObject(15);
					if (rs2 != null) 
					{
						String aliasStr = null;
						aliasesXml = new StringBuffer(300);
						// Alias rows are grouped by runs of equal keyword index. A group is
						// flushed only when the index changes, and a prevKWIndex of 0 stands for
						// "no group yet".
						while (rs2.next()) 
						{
							aliasStr = null;
							kwIndex = rs2.getInt(1);
							// Column 2 is read and discarded.
							rs2.getInt(2);
							aliasName = rs2.getString(3);
							aliasStr = rs2.wasNull()? "" : aliasName.trim();
							if (kwIndex != prevKWIndex) 
							{
								if (prevKWIndex != 0) 
								{
									aliasesXml.insert(0, "<" + "Aliases" + ">\n");
									aliasesXml.append("</" + "Aliases" + ">\n");
									// The offsets in indexMap were taken before any insertion, so
									// each insert shifts later points by its length, which
									// shiftIndex accumulates. Example: with keywords at offsets
									// 100 and 200, a 40-character block inserted at 100 moves the
									// second point to 240. This holds only if alias groups arrive
									// in the same order the keywords were written. An alias for a
									// keyword not written above has no map entry; parsing the null
									// entry throws NumberFormatException, giving -1012.
									outBuf.insert(Integer.parseInt(((String)indexMap.get(String.valueOf(prevKWIndex)))) + shiftIndex, aliasesXml.toString());
									shiftIndex += aliasesXml.length();
									aliasesXml = new StringBuffer();
								}
								prevKWIndex = kwIndex;
							}
							aliasesXml.append("<Alias>");
							aliasesXml.append(aliasStr);
							aliasesXml.append("</Alias>\n");
						}
						// Flushes the last group, which the loop never reaches because no index
						// change follows it.
						if (prevKWIndex != 0) 
						{
							aliasesXml.insert(0, "<" + "Aliases" + ">\n");
							aliasesXml.append("</" + "Aliases" + ">\n");
							outBuf.insert(Integer.parseInt(((String)indexMap.get(String.valueOf(prevKWIndex)))) + shiftIndex, aliasesXml.toString());
						}
					}
				}
			} 
			else 
			{  
				// For a negative status the message is looked up from the code, the connection and
				// the session.
				outBuf.append(out.writeValueOf("Error", JTSDBError.getMessage(status,con,sessionId)));
			}
			outBuf.append(out.closeOutputFile("NGOGetAllKeywordFromDictExt"));
			stmt.close();
			stmt=null;
		}
		catch(SQLException se) 
		{
			// When the vendor code is 0, a message is set only for SQL state 08S01; any other
			// state leaves the message null.
			DatabaseTransactionServer.errorlog.debug("",se);
			mainCode = -1003;
			if(se.getErrorCode()==0)
			{
				if(se.getSQLState().equalsIgnoreCase("08S01"))
				{
                    JTSSQLError jse=new JTSSQLError(se.getSQLState());
                    message=jse.getMessage()+"(SQL State : "+se.getSQLState()+")";
				}
			}
			else message = se.getMessage();
		}
        catch(NumberFormatException nfe) 
		{
            mainCode = -1012;
		}
        catch(NullPointerException ne)
        {
	       DatabaseTransactionServer.errorlog.debug("",ne);
           mainCode = -1001;
        }
		catch(Exception e) 
		{
			mainCode = -1000;
			message = e.toString();
		}
		catch(Error err) 
		{
			mainCode = -1000;
			message = err.toString();
		}
		finally
		{
			try 
			{
				if(stmt!=null) 
				{
					stmt.close(); 
					stmt = null;
				}
			}
			catch(Exception e1) 
			{
			}

			// An exception thrown here replaces the return. outBuf is only read when no error
			// occurred, and by then it has been built.
			if(mainCode != 0)
				throw new JTSException(mainCode,message );

			return outBuf.toString();
		}
	}
}
