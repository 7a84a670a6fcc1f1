/*
 * Calls the stored procedure PRTGetDataDefinitionList2 to fetch one page of data definitions with
 * their fields, and returns the page as XML. execute parses the request values and binds them as
 * eleven parameters, sending blank or out-of-range values as SQL NULL. It then reads up to four
 * result sets in a fixed order: status rows, definition rows, record counts, and field rows.
 * Definition headers are buffered per index in a Hashtable, and each field row is appended to its
 * owner's buffer; a Vector keeps the order in which definitions arrived for the final output. Any
 * caught exception becomes a numeric code that finally rethrows as a JTSException.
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
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/*
Purpose		Get the list of DataDefiniton from the server, with their fields
Inputs	      	<UserDBId></UserDBId><Flag></Flag><OrderBy></OrderBy>
		<SortOrder></SortOrder><PreviousIndex></PreviousIndex>
		<LastSortField></LastSortField><NoOfRecordsToFetch></NoOfRecordsToFetch>
		<GroupId></GroupId><Type></Type><CabinetName></CabinetName>
*/
public class NGOGetDataDefListExt extends NGOServerInterface
{
	/**
	 * Returns the whole response document on success. On failure nothing is returned: a
	 * JTSException carries -1003 for SQL errors, -1012 for a value that does not parse as a
	 * number, -1001 for a NullPointerException and -1000 for anything else.
	 */
	public String execute(Connection con,XMLParser xmlParserObject,XMLGenerator xmlGeneratorObject) throws JTSException
	{
		CallableStatement cstmt = null;
		ResultSet pResultSet = null;
		int userdbid = 0,dataDefindex = 0;
		char flag = '\0';
		short orderby = 0;
		char sortorder = 'A';
		String inputValue = "";
		int previousIndex = 0,groupid=-1;
		String lastSortField = "";
		short noOfRecordsToFetch = 0;
		Hashtable hshDataDefs = null;
                Vector vectCurrIndex = null;
		int returnCode = 0;
		String errorMsg = new String();
		// Holds the status from the last row of the first result set, and that value decides
		// whether the definition list is read.
		int	status = 0;
		String strNoOfRecordsFetched=null;
		String strTotalNoOfRecords=null;
		String typestr="";
		// The opening tag is written first; if any later step fails, this buffer is dropped
		// because finally throws before the return.
		StringBuffer outputXML = new StringBuffer(500);
		outputXML.append(xmlGeneratorObject.createOutputFile("NGOGetDataDefListExt"));
                
		try
		{
			userdbid = Integer.parseInt(xmlParserObject.getValueOf("UserDBId"));
			inputValue = xmlParserObject.getValueOf("Flag");
			// An empty Flag becomes the NUL character, which binds parameter 4 as SQL NULL below;
			// otherwise only the first character is kept, so "XYZ" is sent as "X ".
			flag = inputValue.equals("") ? '\0':inputValue.charAt(0);
			orderby = Short.parseShort(xmlParserObject.getValueOf("OrderBy"));
			inputValue = xmlParserObject.getValueOf("SortOrder");
			sortorder = inputValue.equals("")? 'A':inputValue.charAt(0);
			previousIndex = Integer.parseInt(xmlParserObject.getValueOf("PreviousIndex"));
			lastSortField = xmlParserObject.getValueOf("LastSortField");
			noOfRecordsToFetch = Short.parseShort(xmlParserObject.getValueOf("NoOfRecordsToFetch"));
			// Caps a page at 500 rows, so a request for 800 sends 500, while 0 or a negative count
			// is bound as NULL below. A value above 32767 fails Short.parseShort and ends as
			// -1012.
			noOfRecordsToFetch = (noOfRecordsToFetch < 500)?noOfRecordsToFetch:500; 

			inputValue = xmlParserObject.getValueOf("GroupId");
                        // An empty GroupId becomes -1, which parameter 11 then sends as NULL.
                        groupid =inputValue.equals("")?-1:Integer.parseInt(inputValue);

			typestr = xmlParserObject.getValueOf("Type");
		        cstmt = con.prepareCall("exec PRTGetDataDefinitionList2 ?,?,?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1,userdbid);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// Character parameters are sent with one trailing space appended, as with "* " here
			// and a flag of 'D' becoming "D ".
			cstmt.setString(3,"* ");
			if(flag!='\0')
				cstmt.setString(4, new StringBuffer().append(String.valueOf(flag)).append(" ").toString());
			else
				cstmt.setNull(4, Types.CHAR);
			cstmt.setShort(5,orderby);
			cstmt.setString(6, new StringBuffer().append(String.valueOf(sortorder)).append(" ").toString());
			// A negative PreviousIndex is sent as NULL; 0 and above are passed as given.
			if(previousIndex>=0)
				cstmt.setInt(7,previousIndex);
			else
				cstmt.setNull(7, Types.INTEGER);
			if((lastSortField.equals("")))
				cstmt.setNull(8,Types.CHAR);
			else
				cstmt.setString(8, new StringBuffer().append(lastSortField).append(" ").toString());
			if(noOfRecordsToFetch>0)
				cstmt.setShort(9,noOfRecordsToFetch);
			else
				cstmt.setNull(9, Types.SMALLINT);		
			if(typestr.equals(""))
				cstmt.setNull(10,Types.CHAR);
			else
				cstmt.setString(10, new StringBuffer().append(typestr).append(" ").toString());

			if(groupid>=0)
				cstmt.setInt(11, groupid);
			else
				cstmt.setNull(11, Types.INTEGER);	
			// Both settings are applied before execute, so the query runs under the timeout
			// configured for the named cabinet.
			cstmt.setFetchSize(50);
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserObject.getValueOf("CabinetName")));
			cstmt.execute();
			pResultSet = cstmt.getResultSet();
			if(pResultSet!=null)
			{
				// Each row of the first result set writes its own Status element, plus an Error
				// element from JTSDBError when that row's status is neither 0 nor -50112.
				while(pResultSet.next())
				{
					status =pResultSet.getInt(1);
					// -50112 is reported to the caller as Status 0, and the check below treats it
					// as success so the definition list is still read.
					if(status==-50112 ||status == 0)
					{
						outputXML.append(xmlGeneratorObject.writeValueOf("Status","0"));
					}
					else 
					{
						if(status!=0)
						{
							outputXML.append(xmlGeneratorObject.writeValueOf("Status", String.valueOf(status)));
							outputXML.append(xmlGeneratorObject.writeValueOf("Error", JTSDBError.getMessage(status,con,userdbid)));
						}
					}
				}
			}
			// Uses the status of the last row read, and positive values also continue. If the
			// first result set had no rows, status is still 0 and the list is read.
			if(status>=0 || status==-50112)
			{
				{
					String propVal=""; 	
					// The Hashtable maps each definition index to its partly built XML. The Vector
					// keeps the procedure's row order, because Hashtable iteration order is not
					// defined.
					hshDataDefs = new Hashtable(500);
					vectCurrIndex = new Vector();
					// Each getMoreResults call moves to the next result set and closes the
					// previous ResultSet, so the sets must be read strictly in this order.
					if(cstmt.getMoreResults())
					{
						pResultSet = cstmt.getResultSet();
						outputXML.ensureCapacity(1024);
						outputXML.append("<DataDefinitions>\n");
						while(pResultSet.next())
						{
							StringBuffer strbufferDataDef = new StringBuffer(300);
							strbufferDataDef.append("<DataDefinition>\n");
							// Columns 4 and 6 are not read. A text column that is SQL NULL is
							// written as null instead of being trimmed.
							dataDefindex = pResultSet.getInt(1);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("DataDefIndex",String.valueOf(dataDefindex)));
							propVal = pResultSet.getString(2);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("DataDefName", (pResultSet.wasNull())?null:propVal.trim()));
							propVal = pResultSet.getString(3);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("Comment", (pResultSet.wasNull())?null:propVal.trim()));
							propVal = pResultSet.getString(5);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("EnableLogFlag", (pResultSet.wasNull())?null:propVal.trim()));
							propVal = pResultSet.getString(7);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("Type",(pResultSet.wasNull())?null:propVal.trim()));
							// GroupId is written as the driver returns it, with no trim or NULL
							// check.
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("GroupId",pResultSet.getString(8)));
							propVal = pResultSet.getString(9);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("Extra",(pResultSet.wasNull())?null:propVal.trim()));
							propVal = pResultSet.getString(10);
							strbufferDataDef.append(xmlGeneratorObject.writeValueOf("LoginUserRights",(pResultSet.wasNull())?null:propVal.trim()));
							// The Fields element is left open here; its closing tags are added
							// only when the buffers are copied into the output at the end.
							strbufferDataDef.append("<Fields>\n");
							hshDataDefs.put(new Integer(dataDefindex),strbufferDataDef);
							vectCurrIndex.add(new Integer(dataDefindex));
						}
					}
					
					// The counts go straight into outputXML, so they land inside DataDefinitions
					// ahead of every buffered definition.
					if(cstmt.getMoreResults())
					{
						pResultSet = cstmt.getResultSet();
						while(pResultSet.next())
						{
							strNoOfRecordsFetched = pResultSet.getString(1);
							outputXML.append(xmlGeneratorObject.writeValueOf("NoOfRecordsFetched",strNoOfRecordsFetched));
							strTotalNoOfRecords = pResultSet.getString(2);
							outputXML.append(xmlGeneratorObject.writeValueOf("TotalNoOfRecords",strTotalNoOfRecords));
						
						}
					}


					if(cstmt.getMoreResults())
					{
						pResultSet = cstmt.getResultSet();
						while(pResultSet.next())
						{
							// Column 1 of each field row names the owning definition index. If
							// that index was not among the definition rows, the lookup below
							// returns null and the resulting NullPointerException ends as -1001.
							dataDefindex = pResultSet.getInt(1);
							StringBuffer strbuffer = new StringBuffer(300);
							strbuffer.append("<Field>\n");
							propVal = pResultSet.getString(2);
							strbuffer.append(xmlGeneratorObject.writeValueOf("UsefulInfoFlag", (pResultSet.wasNull())?null:propVal.trim()));
							strbuffer.append(xmlGeneratorObject.writeValueOf("UsefulInfoSize",pResultSet.getString(3)));
							strbuffer.append(xmlGeneratorObject.writeValueOf("IndexAttribute",pResultSet.getString(4)));
							strbuffer.append(xmlGeneratorObject.writeValueOf("IndexId",pResultSet.getString(5)));
							propVal = pResultSet.getString(6);
							strbuffer.append(xmlGeneratorObject.writeValueOf("IndexName",(pResultSet.wasNull())?null:propVal.trim()));
							propVal = pResultSet.getString(7);
							strbuffer.append(xmlGeneratorObject.writeValueOf("IndexType",(pResultSet.wasNull())?null:propVal.trim()));
							strbuffer.append(xmlGeneratorObject.writeValueOf("IndexLength",pResultSet.getString(8)));
							propVal = pResultSet.getString(9);
							strbuffer.append(xmlGeneratorObject.writeValueOf("IndexFlag",(pResultSet.wasNull())?null:propVal.trim()));
							strbuffer.append("</Field>\n");
							// attach the field to its data definition
							((StringBuffer)hshDataDefs.get(new Integer(dataDefindex))).append(strbuffer);
						}
											

					}
					// Emits the definitions in arrival order and closes the Fields and
					// DataDefinition elements each buffer left open. A definition with no field
					// rows still gets an empty Fields element.
					for(int iterVect = 0;iterVect<vectCurrIndex.size();iterVect++)
					{
						outputXML.append(hshDataDefs.get(vectCurrIndex.elementAt(iterVect)).toString());
						outputXML.append("</Fields>\n");
						outputXML.append("</DataDefinition>\n");
					}
					outputXML.append("</DataDefinitions>\n");
				}
			}
                	outputXML.append(xmlGeneratorObject.closeOutputFile("NGOGetDataDefListExt"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("", sqle);
			returnCode = -1003;
			// An SQL error with driver code 0 gets a message only for SQL state 08S01, built from
			// JTSSQLError plus the state. Other states with code 0 keep the empty message, and a
			// nonzero code uses the driver's own message.
			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
                                	errorMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
			}
			else
				errorMsg =sqle.getMessage(); 
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			returnCode = -1012;
		}
		catch(NullPointerException NPE)
		{
			DatabaseTransactionServer.errorlog.debug("", NPE);
			returnCode = -1001;
		}
		catch(Exception generalException)	
		{                                                                               
			DatabaseTransactionServer.errorlog.debug("", generalException);
			returnCode = -1000;
			errorMsg =generalException.toString();
		}
		catch(Error err)
		{
			returnCode = -1000;
			errorMsg = err.toString();
		}
		finally
		{
			try
			{
				System.gc();
				// Closing the statement also closes its open result set. Exceptions here are
				// ignored so they cannot replace the code thrown next.
				cstmt.close();
			}
			catch(Exception exp) {}
			if(returnCode != 0)
				throw (new JTSException(returnCode,errorMsg));
		}
		return outputXML.toString();
	}
}
