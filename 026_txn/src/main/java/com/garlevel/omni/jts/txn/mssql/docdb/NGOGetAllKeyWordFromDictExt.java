/*
 * Lists dictionary keywords one page at a time by calling stored procedure
 * PRTGetAllKeyWordFromDict2 and building an XML reply. The procedure returns up to three result
 * sets, read in order: a status row, the keyword rows, and a third set of alias rows. A second set
 * between the keywords and the aliases is read and thrown away. Each keyword's buffer offset is
 * stored in a map so that its Aliases block can be inserted into the reply after all keywords are
 * written. Failures become a JTSException carrying a numeric code. Otherwise the XML string is
 * returned.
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
import java.util.HashMap;

public class NGOGetAllKeyWordFromDictExt extends NGOServerInterface
{	
	public String execute(Connection con , XMLParser xmlParserData, XMLGenerator xmlBuilderReply)  throws JTSException{
		CallableStatement proc = null;
		StringBuffer outputXML = null;
		String errorMessage = null;
		int errorCode = 0;
		
		try 
		{			
			// A missing or non-numeric UserDBId, OrderBy, PreviousIndex or NoOfRecordsToFetch
			// makes the parse throw NumberFormatException, which is reported as error -1012.
			int userDBId = Integer.parseInt(xmlParserData.getValueOf("UserDBId"));		
			String queryOnName = xmlParserData.getValueOf("QueryOnName");
			String authorizationFlagValueString=new String(xmlParserData.getValueOf("AuthorizationFlag"));
			// An empty AuthorizationFlag becomes char 0, and char 0 is later sent as NULL for
			// parameter 9.
			char authorizationFlag = authorizationFlagValueString.equals("")?(char)0:authorizationFlagValueString.charAt(0);
			String groupIndexValueString=xmlParserData.getValueOf("GroupIndex");
			short groupIndex = groupIndexValueString.equals("")?0:Short.parseShort(groupIndexValueString);
			short orderBy = Short.parseShort(xmlParserData.getValueOf("OrderBy"));
			String sortOrderValueString=xmlParserData.getValueOf("SortOrder");
			// With no SortOrder given, 'A' is sent.
			char sortOrder = sortOrderValueString.equals("") ? 'A' : sortOrderValueString.charAt(0);		
			int previousIndex =Integer.parseInt(xmlParserData.getValueOf("PreviousIndex"));
			String lastSortField =xmlParserData.getValueOf("LastSortField");
			// The page size is capped at DatabaseTransactionServer.batchSize. For example, a
			// request of 500 with batchSize 100 gives 100, and a request of 20 gives 20.
			short noOfRecordsToFetch=(short)(Short.parseShort(xmlParserData.getValueOf("NoOfRecordsToFetch"))<DatabaseTransactionServer.batchSize?Short.parseShort(xmlParserData.getValueOf("NoOfRecordsToFetch")):DatabaseTransactionServer.batchSize);
			
			proc = con.prepareCall("exec PRTGetAllKeyWordFromDict2 ?,?,?,?,?,?,?,?,?,?");
			proc.setInt(1, userDBId);
			proc.setString(2, DatabaseTransactionServer.hostName);
			proc.setShort(3, groupIndex);
			proc.setShort(4, orderBy);
			proc.setString(5, String.valueOf(sortOrder));			
			// A negative PreviousIndex is sent as NULL.
			if (previousIndex >= 0) 
				proc.setInt(6, previousIndex);
			else 
				proc.setNull(6, java.sql.Types.INTEGER);
			proc.setString(7, lastSortField);		
			// An empty QueryOnName is sent as NULL. Otherwise every '*' is replaced with '%'.
			if (queryOnName.equals(""))
				proc.setNull(8, java.sql.Types.CHAR);
			else
				proc.setString(8, queryOnName.replace('*','%'));
			if (authorizationFlag!=(char)0)
				proc.setString(9, String.valueOf(authorizationFlag));
			else
				proc.setNull(9, java.sql.Types.CHAR);
			// A page size of zero or less is sent as NULL.
			if (noOfRecordsToFetch > 0) 
				proc.setShort(10, noOfRecordsToFetch);
			else 
				proc.setNull(10, java.sql.Types.INTEGER);
			
			// The query timeout is looked up by the request's CabinetName.
			proc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserData.getValueOf("CabinetName")));
			proc.execute();
			short noOfRecordsFetched = 0;
			// Status starts at -1, so if no status row is read, the keyword and alias blocks are
			// skipped and an Error element is written.
			int status = -1;
			int ctr = 0;
			String blankStr = new String();			
			HashMap hash = new HashMap();
			int curIndex=0;
			outputXML = new StringBuffer(500);
			outputXML.append(xmlBuilderReply.createOutputFile("NGOGetAllKeywordFromDictExt"));		
			ResultSet rs = proc.getResultSet();
			if (rs != null) 
			{
				while (rs.next()) 
				{
					status = rs.getInt(1);
					// Code -50112 counts as success: the assignment inside valueOf writes Status 0
					// and resets status to 0, so the blocks below still run.
					if (status == -50112) 
					{
						outputXML.append(xmlBuilderReply.writeValueOf("Status", String.valueOf(status=0)));
					}
					else
						outputXML.append(xmlBuilderReply.writeValueOf("Status", String.valueOf(status)));
				}
			}
			short totalNoOfRecords = 0;
			if (status >= 0) 
			{
				if (proc.getMoreResults()) 
				{
					rs = proc.getResultSet();
					outputXML.append("<Keywords>\n");
					// The count is tested before rs.next(), so no row is used up once the page is
					// full. This leaves the rs.next() after the loop to test whether one more row
					// exists.
					while (noOfRecordsToFetch > noOfRecordsFetched && rs.next()) 
					{
						noOfRecordsFetched++;
						outputXML.append("<KeywordProperty>\n");
						int keywordIndex = rs.getInt(1);
						outputXML.append(xmlBuilderReply.writeValueOf("KeywordIndex", String.valueOf(keywordIndex)));
						outputXML.append(xmlBuilderReply.writeValueOf("GroupId", String.valueOf(rs.getShort(2))));
						blankStr =  rs.getString(3);
						outputXML.append(xmlBuilderReply.writeValueOf("KeywordValue", rs.wasNull() ? "" : blankStr.trim()));
						blankStr = rs.getString(4);
						// The conditional has type char, so a NULL column gives char 0, not the
						// text "0".
						outputXML.append(xmlBuilderReply.writeValueOf("AuthorizationFlag", String.valueOf(rs.wasNull() ? 0 : blankStr.charAt(0))));
							
						// remember where this keyword's aliases are to be inserted later
						curIndex = outputXML.length();
						hash.put(String.valueOf(keywordIndex),String.valueOf(curIndex));
						
						outputXML.append("</KeywordProperty>\n");
					}
					outputXML.append("</Keywords>\n");
					// One extra row means more data exists. For example, 10 fetched with an 11th
					// row present gives a total of 11; otherwise the total equals the number
					// fetched.
					totalNoOfRecords = rs.next() == true ? (short)(noOfRecordsFetched+1) : noOfRecordsFetched;
				}
				outputXML.append(xmlBuilderReply.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecordsFetched)));
				outputXML.append(xmlBuilderReply.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
			}			
			if (status >= 0) 
			{
				// The rows of this set are read and discarded so that the next getMoreResults
				// reaches the alias set.
				if(proc.getMoreResults())
				{
					rs = proc.getResultSet();
					while (rs.next()) 
					{}
				}
			}
			if (status >= 0) 
			{				
				if(proc.getMoreResults())
				{
					rs = proc.getResultSet();
					int KeywordIndex=0;
					int aliasOffset=0;
					// sb collects the Alias elements for the keyword held in KeywordIndex. A
					// KeywordIndex of 0 means no group has started yet.
					StringBuffer sb=new StringBuffer();
					while (rs.next()) 
					{
						int aliasKeywordIndex=0;
						aliasKeywordIndex=rs.getInt(1);
						rs.getInt(2);
						String aliasName=rs.getString(3);
						aliasName=rs.wasNull()?"":aliasName.trim();
						// A new keyword index ends the previous group, which is wrapped in Aliases
						// and flushed.
						if(aliasKeywordIndex!=KeywordIndex)
						{
							
							if(KeywordIndex!=0)
							{
								sb.insert(0,"<Aliases>\n");
								sb.append("</Aliases>\n");	
								
								// Each earlier insertion pushes later text to the right, so
								// aliasOffset is added to the stored offset. For example, with
								// offsets 200 and 300, inserting 40 characters at 200 moves the
								// second spot to 340. This relies on alias groups arriving in the
								// same order as the keywords. An alias for a keyword not on this
								// page gives parseInt(null), which is reported as -1012.
								outputXML.insert((Integer.parseInt((String)hash.get(String.valueOf(KeywordIndex))))+aliasOffset,sb.toString());
								aliasOffset+=sb.length();
								sb=new StringBuffer();
								
							}
							KeywordIndex = aliasKeywordIndex;
						}
						sb.append("<Alias>");
						sb.append(aliasName);
						sb.append("</Alias>\n");
					}					
					// The last group is flushed after the loop.
					if(KeywordIndex!=0)
					{
						sb.insert(0,"<Aliases>\n");
						sb.append("</Aliases>\n");
						outputXML.insert((Integer.parseInt((String)hash.get(String.valueOf(KeywordIndex))))+aliasOffset,sb.toString());
					}
								
				}
			}
			else
				outputXML.append(xmlBuilderReply.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			outputXML.append(xmlBuilderReply.closeOutputFile("NGOGetAllKeywordFromDictExt"));
			proc.close();
			proc = null;
		}
		catch (SQLException sqle) 
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errorCode = -1003;
			// A driver code of 0 with SQL state 08S01 gets the JTSSQLError text plus the state.
			// Any other state with code 0 leaves the message null, and a nonzero code uses the
			// driver's message.
			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
					errorMessage=new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}
			else
				errorMessage=sqle.getMessage();				
			
		}
		catch (NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
			errorCode = -1012;
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1001;
		}
		catch (Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorMessage=e.toString();
		}
		catch(Error err)
		{
			errorCode=-1000;
			errorMessage=err.toString();
		}
		finally 
		{
			// This closes the statement if the try ended early. It then throws JTSException when
			// an error code was set, or returns the XML.
			try 
			{
				if (proc != null) 
				{
					proc.close();
					proc = null;
				}
			} 
			catch (Exception ig) 
			{
				// Ignore Exception;
			}
			if (errorCode != 0) 
				throw new JTSException(errorCode,errorMessage);
			else 			
				return outputXML.toString();
			
		}
	}
}
