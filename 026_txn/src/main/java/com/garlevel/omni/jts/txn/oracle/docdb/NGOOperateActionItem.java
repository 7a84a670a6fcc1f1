/*
 * Runs one action-item operation through the PRTOperateActionItem stored procedure and returns the
 * result as XML. execute reads the request with XMLParser, binds 25 inputs and registers 5 outputs
 * at the fixed positions declared at the bottom, then calls the procedure once. On a non-negative
 * status it writes the returned document index and the three returned cursors into the reply:
 * data-definition fields, untouched reminders and completed reminders. It then issues one UPDATE
 * for each field of type T, keyed by the document index the procedure returned. Any exception is
 * logged and rethrown as a JTSException carrying a numeric code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Pattern;

/**
 * The class has only static final constants, so each call of execute works on its own locals and
 * keeps no state between requests.
 */
public class NGOOperateActionItem extends NGOServerInterface 
{
	/**
	 * Expects an open connection and a parsed request. Returns the full reply XML on success or on
	 * a negative procedure status, and throws JTSException on any exception; the callable
	 * statement is closed on every path, including the early return.
	 */
	public String execute(Connection con, XMLParser inputData, XMLGenerator output) throws JTSException
	{
		ResultSet rs = null;
		CallableStatement callstmt = null;
		StringBuffer buffer = null;
		StringBuffer outputBuffer = null;
		StringBuffer sbFields = new StringBuffer(100);
		
		int errorcode = 0;
		String errMsg = null;
		String currentToken = null;
		Reader reader = null;
		int len = 0;
		
		try
		{
			// The 30 placeholders are filled through the IN_ and OUT_ constants, 1 to 25 as inputs
			// and 26 to 30 as outputs. Adding a parameter means changing the placeholder count and
			// shifting these constants together.
			callstmt=con.prepareCall("{call PRTOperateActionItem(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// UserDBId is required: an empty or non-numeric value throws NumberFormatException,
			// which ends the call with code -1012. The id is kept so error text can be looked up
			// if the status is negative.
			int userDBId = Integer.parseInt(inputData.getValueOf("UserDBId"));
			buffer = new StringBuffer(100);
			
			//In Parameters
			callstmt.setInt(IN_USERDBID, userDBId);
			callstmt.setString(IN_COMPUTERNAME, DatabaseTransactionServer.hostName);
			String parmValue = inputData.getValueOf("CurrentDateTime");
			// An empty request value is sent as SQL NULL rather than as an empty string; the same
			// rule repeats for each optional parameter below.
			if(parmValue.equals(""))
				callstmt.setNull(IN_CURRENTDATETIME, Types.CHAR);
			else
				callstmt.setString(IN_CURRENTDATETIME, parmValue);
			
			parmValue = inputData.getValueOf("DocumentName");
			if(parmValue.equals(""))
				callstmt.setNull(IN_DOCUMENTNAME, Types.CHAR);
			else
				callstmt.setString(IN_DOCUMENTNAME, parmValue);
			
			parmValue = inputData.getValueOf("DocumentIndex");
			// An empty DocumentIndex binds NULL, while a non-numeric one fails the whole request
			// with -1012.
			int documentIndex = parmValue.equals("") ? 0 : Integer.parseInt(parmValue);
			if(parmValue.equals(""))
				callstmt.setNull(IN_DOCUMENTINDEX, Types.INTEGER);
			else
				callstmt.setInt(IN_DOCUMENTINDEX, Integer.parseInt(parmValue));
			
			parmValue = inputData.getValueOf("DocumentType");
			if(parmValue.equals(""))
				callstmt.setNull(IN_DOCUMENTTYPE, Types.CHAR);
			else
				callstmt.setString(IN_DOCUMENTTYPE, parmValue);
			
			// FromUser and ToUser have no empty-value fallback, so both must parse as shorts in
			// the range -32768 to 32767, or the request fails with -1012.
			callstmt.setShort(IN_FROMUSER, Short.parseShort(inputData.getValueOf("FromUser")));
			
			short toUser= Short.parseShort(inputData.getValueOf("ToUser"));
			callstmt.setShort(IN_TOUSER, Short.parseShort(inputData.getValueOf("ToUser")));
			
			parmValue = inputData.getValueOf("RightFlag");
			if(parmValue.equals(""))
				callstmt.setNull(IN_RIGHTFLAG, Types.CHAR);
			else
				callstmt.setString(IN_RIGHTFLAG, parmValue);
			
			//Reminder Details
			
			int numOfFields = inputData.getNoOfFields("CC");
			// Each CC value is followed by a comma, so values A and B are sent as "A,B,". With no
			// CC elements the parameter is NULL.
			if(numOfFields > 0)
			{
				outputBuffer = new StringBuffer(100);
				while(numOfFields-- > 0)
				{
					outputBuffer.append(inputData.getNextValueOf("CC"));
					outputBuffer.append(",");					
				}
				callstmt.setString(IN_CC, outputBuffer.toString());	
			}
			else
				callstmt.setNull(IN_CC, Types.CHAR);
			
			
			numOfFields = inputData.getNoOfFields("ObjectIndex");
			if(numOfFields > 0)
			{
				outputBuffer = new StringBuffer(100);				
				
				// The first value is read with getFirstValueOf and the rest with getNextValueOf,
				// each followed by a comma, so objects 10 and 20 become "10,20,".
				outputBuffer.append(inputData.getFirstValueOf("ObjectIndex"));
				outputBuffer.append(",");
				numOfFields--;
				
				while(numOfFields-- > 0)
				{
					outputBuffer.append(inputData.getNextValueOf("ObjectIndex"));
					outputBuffer.append(",");
				}
				callstmt.setString(IN_OBJECTINDEX, outputBuffer.toString());
			}
			else
				callstmt.setNull(IN_OBJECTINDEX, Types.CHAR);
			
			//Data - Definition Detail
			
			int dataDefinitionIndex = Integer.parseInt(inputData.getValueOf("DataDefIndex"));
			callstmt.setInt(IN_DATADEFINDEX, dataDefinitionIndex);
			
			// Fields are searched only between the DataDefinition start and end offsets, so Field
			// elements elsewhere in the request are ignored.
			int index = inputData.getStartIndex("DataDefinition", 0, 0);
			int endIndex = inputData.getEndIndex("DataDefinition", 0, 0);
			
			numOfFields = inputData.getNoOfFields("Field", index, endIndex);
			if(numOfFields > 0)
			{
				// The count sent is the number of Field elements found. It includes T fields,
				// which are later moved out of the index-value string.
				callstmt.setInt(IN_NOOFINDICES, numOfFields);
				int none=0;
				outputBuffer = new StringBuffer(100);
				while(numOfFields-- > 0) 
				{
					// fieldStart records where this field begins in outputBuffer, so the id a T
					// field has already written can be cut back out.
					int fieldStart = outputBuffer.length();
					
					index = inputData.getStartIndex("Field", index, endIndex);
					int fieldEndIndex = inputData.getEndIndex("Field", index, endIndex);

					// buffer must be empty here. It is cleared after each read so the IndexId and
					// IndexType values do not run together.
					buffer.append(inputData.getValueOf("IndexId", index, fieldEndIndex));
					// Fields handled before the -1 have already been appended to outputBuffer or
					// sbFields. outputBuffer is then not sent, but T fields gathered earlier still
					// produce updates further down.
					if(buffer.toString().equals("-1"))
					{
						none=1;
						callstmt.setString(IN_INDEXVALUES, String.valueOf((char)0x16));
						break;
					}
					
					outputBuffer.append(buffer.toString());
					outputBuffer.append(JTSConstant.Char255);
					buffer.setLength(0);
					
					if((buffer.append(inputData.getValueOf("IndexType", index, fieldEndIndex)).toString()).equalsIgnoreCase("T"))
					{
						sbFields.append(outputBuffer.substring(fieldStart));
						outputBuffer.setLength(fieldStart);
						sbFields.append(inputData.getValueOf("IndexValue", index, fieldEndIndex));
						sbFields.append(JTSConstant.Char255);
					}
					else
					{
						outputBuffer.append(inputData.getValueOf("IndexValue", index, fieldEndIndex));
						outputBuffer.append(JTSConstant.Char252);
					}
					buffer.setLength(0);
					// The next search starts at this field's end, so getStartIndex finds the
					// following Field.
					index = fieldEndIndex;
				}
				// An IndexId of -1 sends the 0x16 marker instead of index values
				if(none == 0)
				{
					// The values go as a character stream of the string's length. If every field
					// was T, the stream is empty with length 0.
					reader = new StringReader(outputBuffer.toString());
					len = outputBuffer.toString().length();
					
					callstmt.setCharacterStream(IN_INDEXVALUES, reader, len);
				}
			}
			else
			{
				callstmt.setNull(IN_NOOFINDICES, Types.INTEGER);
				callstmt.setNull(IN_INDEXVALUES, Types.CHAR);
			}
			
			//Settings - Details
			
			parmValue = inputData.getValueOf("FolderIndex");
			if(parmValue.equals(""))
				callstmt.setNull(IN_FOLDERINDEX, Types.INTEGER);
			else
				callstmt.setInt(IN_FOLDERINDEX, Integer.parseInt(parmValue));
			
			parmValue = inputData.getValueOf("DeleteAllReferences");
			if(parmValue.equals(""))
				callstmt.setNull(IN_DELETEALLREFERENCES, Types.CHAR);
			else
				callstmt.setString(IN_DELETEALLREFERENCES, parmValue);
			
			//Untouched Reminder Details
			
			index = inputData.getStartIndex("Untouched", 0, 0);
			endIndex = inputData.getEndIndex("Untouched", 0, 0);
			// Parameters 17 to 20 are read from Untouched only when its start index precedes its end
			// index; otherwise they are bound as null. Parameters 21 to 24 follow the
			// same rule for Completed.
			if(index < endIndex)
			{
				// Lookups are limited to the Untouched span, so elements with the same tag names
				// inside Completed are not picked up here.
				parmValue = inputData.getValueOf("ReminderIndex", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_UNTOUCHREMINDERINDEX, Types.INTEGER);
				else
					callstmt.setInt(IN_UNTOUCHREMINDERINDEX, Integer.parseInt(parmValue));
				
				parmValue = inputData.getValueOf("UserToBeReminded", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_UNTOUCHUSERTOBEREMINDED, Types.INTEGER);
				else
					callstmt.setInt(IN_UNTOUCHUSERTOBEREMINDED, Integer.parseInt(parmValue));
				
				parmValue = inputData.getValueOf("ReminderDateTime", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_UNTOUCHREMINDERDATETIME, Types.CHAR);
				else
					callstmt.setString(IN_UNTOUCHREMINDERDATETIME, parmValue);
				
				parmValue = inputData.getValueOf("Message", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_UNTOUCHMESSAGE, Types.CHAR);
				else
					callstmt.setString(IN_UNTOUCHMESSAGE, parmValue);
			}
			else
			{
				callstmt.setNull(IN_UNTOUCHREMINDERINDEX, Types.INTEGER);
				callstmt.setNull(IN_UNTOUCHUSERTOBEREMINDED, Types.INTEGER);
				callstmt.setNull(IN_UNTOUCHREMINDERDATETIME, Types.CHAR);
				callstmt.setNull(IN_UNTOUCHMESSAGE, Types.CHAR);
			}
			
			//Completed Reminder Details
			
			index = inputData.getStartIndex("Completed", 0, 0);
			endIndex = inputData.getEndIndex("Completed", 0, 0);
			if(index < endIndex)
			{
				parmValue = inputData.getValueOf("ReminderIndex", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_COMPLETEDREMINDERINDEX, Types.INTEGER);
				else
					callstmt.setInt(IN_COMPLETEDREMINDERINDEX, Integer.parseInt(parmValue));
				
				parmValue = inputData.getValueOf("UserToBeReminded", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_COMPLETEDUSERTOBEREMINDED, Types.INTEGER);
				else
					callstmt.setInt(IN_COMPLETEDUSERTOBEREMINDED, Integer.parseInt(parmValue));
				
				parmValue = inputData.getValueOf("ReminderDateTime", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_COMPLETEDREMINDERDATETIME, Types.CHAR);
				else
					callstmt.setString(IN_COMPLETEDREMINDERDATETIME, parmValue);
				
				parmValue = inputData.getValueOf("Message", index, endIndex);
				if(parmValue.equals(""))
					callstmt.setNull(IN_COMPLETEDMESSAGE, Types.CHAR);
				else
					callstmt.setString(IN_COMPLETEDMESSAGE, parmValue);
			}
			else
			{
				callstmt.setNull(IN_COMPLETEDREMINDERINDEX, Types.INTEGER);
				callstmt.setNull(IN_COMPLETEDUSERTOBEREMINDED, Types.INTEGER);
				callstmt.setNull(IN_COMPLETEDREMINDERDATETIME, Types.CHAR);
				callstmt.setNull(IN_COMPLETEDMESSAGE, Types.CHAR);
			}
			
			// ActionGroupId is optional and is sent as NULL when empty.
			parmValue = inputData.getValueOf("ActionGroupId");
			if(parmValue.equals(""))
				callstmt.setNull(IN_ACTIONGROUPID, Types.INTEGER);
			else
				callstmt.setInt(IN_ACTIONGROUPID, Integer.parseInt(parmValue));
			
			//Output params
			//Status
			callstmt.registerOutParameter(OUT_STATUS, Types.INTEGER);
			//DocumentNumber
			callstmt.registerOutParameter(OUT_DOCUMENTINDEX, Types.INTEGER);
			//DD Fields
			callstmt.registerOutParameter(OUT_DDFIELDS, ORACLE_CURSOR_TYPE);
			//Untouched
			callstmt.registerOutParameter(OUT_UNTOUCHEDREMINDERS, ORACLE_CURSOR_TYPE);
			//Completed
			callstmt.registerOutParameter(OUT_COMPLETEDREMINDERS, ORACLE_CURSOR_TYPE);
			// The timeout comes from the server settings for the request's CabinetName.
			callstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputData.getValueOf("CabinetName")));
			callstmt.execute();
			int status = callstmt.getInt(OUT_STATUS);
			// A negative status returns a reply holding only Status and the error text from
			// JTSDBError. The cursors are not read and no field updates run; finally still closes
			// the statement and throws nothing, because errorcode is 0.
			if(status < 0)
			{
				outputBuffer = new StringBuffer(500);
				outputBuffer.append(output.createOutputFile("NGOOperateActionItem"));
				outputBuffer.append(output.writeValueOf("Status", String.valueOf(status)));	
				outputBuffer.append(output.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
				outputBuffer.append(output.closeOutputFile("NGOOperateActionItem"));
				
				return outputBuffer.toString(); 
			}
			outputBuffer = new StringBuffer(500);
			outputBuffer.append(output.createOutputFile("NGOOperateActionItem"));
			outputBuffer.append(output.writeValueOf("Status", String.valueOf(status)));
			// docNumber is the document index the procedure reports, not the one in the request,
			// and it is the row key for the updates below.
			int docNumber = callstmt.getInt(OUT_DOCUMENTINDEX);
			outputBuffer.append(output.writeValueOf("DocumentIndex", String.valueOf(docNumber)));
			
			outputBuffer.append("<DataDefinition>\n");
			outputBuffer.append(output.writeValueOf("DataDefIndex", String.valueOf(dataDefinitionIndex)));
			outputBuffer.append("<Fields>\n");
			buffer.setLength(0);
			
			// Each cursor is read as a ResultSet from its OUT position only after execute, and is
			// closed before the next one is opened.
			rs = (ResultSet)callstmt.getObject(OUT_DDFIELDS);
			while(rs.next())
			{
				outputBuffer.append("<Field>\n");
				outputBuffer.append(output.writeValueOf("IndexId", String.valueOf(rs.getInt(3))));
				// wasNull must be called right after getString for the same column, because it
				// reports on the last column read. A NULL column is passed on as null instead of
				// being trimmed.
				String parmVal = rs.getString(4);
				outputBuffer.append(output.writeValueOf("Indexname", (rs.wasNull()? null:parmVal.trim())));
				parmVal = rs.getString(5);
				outputBuffer.append(output.writeValueOf("IndexType", (rs.wasNull() ? null : parmVal.trim())));
				outputBuffer.append(output.writeValueOf("IndexLength", String.valueOf(rs.getInt(6))));
				outputBuffer.append(output.writeValueOf("IndexAttribute", String.valueOf(rs.getInt(7))));
				outputBuffer.append("</Field>\n");
			}
			rs.close();
			outputBuffer.append("</Fields>\n");
			outputBuffer.append("</DataDefinition>\n");

			//Untouched
			rs = (ResultSet)callstmt.getObject(OUT_UNTOUCHEDREMINDERS);
			outputBuffer.append("<Untouched>\n");
			while(rs.next())
			{
				// Each reminder row appends its four values directly inside Untouched, with no
				// element around each reminder, so two rows give two ReminderIndex entries in
				// sequence.
				outputBuffer.append(output.writeValueOf("ReminderIndex", String.valueOf(rs.getInt(1))));
				outputBuffer.append(output.writeValueOf("UsertoBeReminded", String.valueOf(rs.getShort(2))));
				String parmVal = rs.getString(3);
				outputBuffer.append(output.writeValueOf("ReminderDateTime", (rs.wasNull()? null:parmVal.trim())));
				parmVal = rs.getString(4);
				outputBuffer.append(output.writeValueOf("Message", (rs.wasNull()? null:parmVal.trim())));
			}
			rs.close();
			outputBuffer.append("</Untouched>\n");
			
			//Completed
			outputBuffer.append("<Completed>\n");
			rs = (ResultSet)callstmt.getObject(OUT_COMPLETEDREMINDERS);
			while(rs.next())
			{
				outputBuffer.append(output.writeValueOf("ReminderIndex", String.valueOf(rs.getInt(1))));
				outputBuffer.append(output.writeValueOf("UsertoBeReminded", String.valueOf(rs.getShort(2))));
				String parmVal = rs.getString(3);
				outputBuffer.append(output.writeValueOf("ReminderDateTime", (rs.wasNull()? null:parmVal.trim())));
				parmVal = rs.getString(4);
				outputBuffer.append(output.writeValueOf("Message", (rs.wasNull() ? null : parmVal.trim())));
			}
			rs.close();
			outputBuffer.append("</Completed>\n");
			
			//build Index Update Query
			if(!(sbFields.equals("")))
			{
				currentToken = null;
				// Splitting with limit -1 keeps empty tokens, so an empty T value still pairs with
				// its id. The trailing Char255 leaves one extra empty token, which the t + 1 bound
				// skips. Example: 3, Char255, abc, Char255, 8, Char255, Char255 splits into 3,
				// abc, 8, "", "" and yields the pairs (3, abc) and (8, ""). An empty sbFields
				// splits into a single empty token, and no update runs.
				String[] tokens = sbFields.toString().split(Pattern.quote(JTSConstant.Char255), -1);
				
				for(int t = 0; t + 1 < tokens.length; t += 2)
				{
					// sbFields is reused to build the SQL. Its pairs are already held in tokens,
					// so overwriting it loses nothing.
					sbFields = new StringBuffer(50);
					sbFields.append("Update DDT_");
					sbFields.append(dataDefinitionIndex);
					sbFields.append(" Set Field_");
					// The field id is parsed as an int before it is placed in the column name, so
					// a non-numeric id fails with -1012 instead of entering the SQL text. The
					// table number and document index are ints as well.
					sbFields.append(Integer.parseInt(tokens[t]));
					sbFields.append(" = ? Where FoldDocFlag = 'D' and FoldDocIndex = ");
					sbFields.append(docNumber);
				
					PreparedStatement pstmt = con.prepareStatement(sbFields.toString());
					try
					{
						// The token after each id is its value, which may be empty.
						currentToken = tokens[t + 1];
						reader = new StringReader(currentToken);
						len = currentToken.length();
						
						// The value is bound as a character stream rather than concatenated into
						// the SQL. Each statement is closed in finally, even when execute fails.
						pstmt.setCharacterStream(1, reader, len);
						pstmt.execute();
					}
					finally
					{
						pstmt.close();
					}
				}
			}
			
			// Reached only after every update has run. If any update fails, the reply built so far
			// is discarded and the mapped exception is raised.
			outputBuffer.append(output.closeOutputFile("NGOOperateActionItem"));
		}
		catch(SQLException e)
		{
			// Each catch only records a code and a message; the throw happens in finally, after
			// the statement is closed. SQL errors map to -1003 with the driver message, bad
			// numbers to -1012 with no message, and null references to -1001. Anything else,
			// including Error, maps to -1000.
			DatabaseTransactionServer.errorlog.debug("", e);
			errorcode = -1003;
			errMsg = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errorcode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errorcode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errorcode = -1000;
			errMsg = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errorcode = -1000;
			errMsg = e.toString();
		}
		finally
		{
			try
			{
				if(callstmt != null)
					callstmt.close();
			}
			catch(Exception e){}
			if(errorcode != 0)
			{
				// Throwing here replaces the normal return, so the return below runs only when no
				// catch fired.
				throw new JTSException(errorcode, errMsg);
			}
		}
		return outputBuffer.toString();
	}
	// In Parameter ..	
	private final static int IN_USERDBID = 1;
	private final static int IN_COMPUTERNAME = 2;
	private final static int IN_CURRENTDATETIME = 3;
	private final static int IN_DOCUMENTNAME = 4;
	private final static int IN_DOCUMENTINDEX = 5;
	private final static int IN_DOCUMENTTYPE = 6;
	private final static int IN_FROMUSER = 7;
	private final static int IN_TOUSER = 8;
	private final static int IN_RIGHTFLAG = 9;
	private final static int IN_CC = 10;
	private final static int IN_OBJECTINDEX = 11;
	private final static int IN_DATADEFINDEX = 12;
	private final static int IN_NOOFINDICES = 13;
	private final static int IN_INDEXVALUES = 14;
	private final static int IN_FOLDERINDEX = 15;
	private final static int IN_DELETEALLREFERENCES = 16;
	private final static int IN_UNTOUCHREMINDERINDEX = 17;
	private final static int IN_UNTOUCHUSERTOBEREMINDED = 18;
	private final static int IN_UNTOUCHREMINDERDATETIME = 19;
	private final static int IN_UNTOUCHMESSAGE = 20;
	private final static int IN_COMPLETEDREMINDERINDEX = 21;
	private final static int IN_COMPLETEDUSERTOBEREMINDED = 22;
	private final static int IN_COMPLETEDREMINDERDATETIME = 23;
	private final static int IN_COMPLETEDMESSAGE = 24;
	private final static int IN_ACTIONGROUPID = 25;
	
	//Out params ....
	private final static int OUT_STATUS = 26;
	private final static int OUT_DOCUMENTINDEX = 27;
	private final static int OUT_DDFIELDS = 28;
	private final static int OUT_UNTOUCHEDREMINDERS = 29;
	private final static int OUT_COMPLETEDREMINDERS = 30;
	
	//Oracle cursor type (OracleTypes.CURSOR)
	private final static int ORACLE_CURSOR_TYPE = -10;
	
}
