/*
 * Takes the Alarm elements of an XML request and packs them into one delimited string. It passes
 * that string, the user id and the server host name to the stored procedure PRTSetAlarmList. It
 * then renders the procedure's integer status and its two result cursors as an XML reply. When the
 * status is zero or positive, cursor 5 is written under SuccessAlarms with fifteen columns per row
 * and cursor 6 under Alarms with seven columns. Every caught failure becomes a negative code that
 * the finally block rethrows as JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.Types;

public class NGOSetAlarms extends NGOServerInterface
{
	/**
	 * Returns the finished XML reply. Each catch below sets NGStatus to a nonzero code, so the
	 * finally block throws and the return is reached only when no exception occurred.
	 */
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGenerator) throws JTSException
	{
		// Zero means success; only the catch blocks change it, and the finally block throws
		// whenever it is nonzero.
		int 			NGStatus			= 0;
		String			NGMessage			= null;
		int 			userDBId			= 0;
		int 			i					= 0;
		int 			fieldStart			= 0;
		int 			fieldEnd			= 0;
		int 			noOfFields			= 0;
		int 			status				= 0;
		CallableStatement 			cStmt				= null;
		ResultSet			rs					= null;
		StringBuffer		inputBuffer			= null;
		StringBuffer		outputBuffer		= null;
		
		try
		{
			// An empty or non-numeric UserDBId throws NumberFormatException, which ends the call
			// as status -1012.
			userDBId			= Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			noOfFields			= objXMLParser.getNoOfFields("Alarm");
			
			i					= 0;
			fieldStart			= 0;
			fieldEnd			= 0;
			inputBuffer			= new StringBuffer(500);
			
			// Each search starts at the previous element's end offset, so the loop visits Alarm
			// elements in document order. Starting fieldEnd at 0 makes the first pass find the
			// first element.
			for(i=0; i<noOfFields; i++)
			{
				fieldStart		= objXMLParser.getStartIndex("Alarm", fieldEnd, 0);
				fieldEnd 		= objXMLParser.getEndIndex("Alarm", fieldStart, 0);
				
				// Each alarm adds seven values: six are followed by Char255 and the last by
				// Char252. Two alarms therefore give 12 Char255 separators and 2 Char252
				// terminators.
				inputBuffer.append(objXMLParser.getValueOf("AlarmType", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char255);
				inputBuffer.append(objXMLParser.getValueOf("ObjectType", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char255);
				inputBuffer.append(objXMLParser.getValueOf("ObjectId", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char255);
				inputBuffer.append(objXMLParser.getValueOf("UserIndex", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char255);
				inputBuffer.append(objXMLParser.getValueOf("ActionType", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char255);
				inputBuffer.append(objXMLParser.getValueOf("InformMode", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char255);
				inputBuffer.append(objXMLParser.getValueOf("Comment", fieldStart, fieldEnd));
				inputBuffer.append(JTSConstant.Char252);
			}
			
			cStmt			= con.prepareCall("{call PRTSetAlarmList(?,?,?,?,?,?)}");
			cStmt.setInt(1, userDBId);
			cStmt.setString(2, DatabaseTransactionServer.hostName);
			
            
			// A request with no Alarm elements leaves the buffer empty, and SQL NULL is bound
			// instead of an empty string.
			if (inputBuffer.length() == 0)
			  cStmt.setNull(3, Types.LONGVARCHAR);
			else
			cStmt.setString(3, inputBuffer.toString());
			
			// Output parameters must be registered before execute. The two cursors are read
			// afterwards with getObject.
			cStmt.registerOutParameter(4, Types.INTEGER);
			cStmt.registerOutParameter(5, oracle.jdbc.OracleTypes.CURSOR);
			cStmt.registerOutParameter(6, oracle.jdbc.OracleTypes.CURSOR);
			// The timeout is looked up per cabinet, using the CabinetName value of the request.
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			
			cStmt.execute();

			status = cStmt.getInt(4);
			rs		= null;
			
			outputBuffer = new StringBuffer(500);
			
			outputBuffer.append(objXMLGenerator.createOutputFile("NGOSetAlarms"));
			outputBuffer.append(objXMLGenerator.writeValueOf("Status", String.valueOf(status)));
				
			// Any nonzero status adds an Error text looked up from the code. A positive status
			// also passes the next check, so its reply carries both the Error and the alarm lists.
			// A negative status carries only the Error.
			if(status != 0)
				outputBuffer.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
						
			if(status >= 0)
			{
				// Cursor 5 is read by position, columns 1 to 15, in the order the tags are written
				// below.
				rs = (ResultSet)cStmt.getObject(5);
				outputBuffer.append("<SuccessAlarms>\n");
				while(rs.next())
				{
					outputBuffer.append("<Alarm>\n");
					
					String strAlarmIndex;
					
					// getString returns null for SQL NULL, so wasNull is checked before trim to
					// avoid a NullPointerException. A null column is passed on as null to
					// writeValueOf, and every other value is trimmed.
					strAlarmIndex = rs.getString(1);
                    if (rs.wasNull())
                          strAlarmIndex = null;
                    else
                          strAlarmIndex = strAlarmIndex.trim();

                    outputBuffer.append(objXMLGenerator.writeValueOf("AlarmIndex", strAlarmIndex));

                    String strAlarmType;

                    strAlarmType = rs.getString(2);
                    if(rs.wasNull())
                    	strAlarmType = null;
                    else
                    	strAlarmType = strAlarmType.trim();
                    
                    outputBuffer.append(objXMLGenerator.writeValueOf("AlarmType", strAlarmType));
                    
                    String strObjectType;

                    strObjectType = rs.getString(3);
                    if(rs.wasNull())
                    	strObjectType = null;
                    else
                    	strObjectType = strObjectType.trim();
                    
                    outputBuffer.append(objXMLGenerator.writeValueOf("ObjectType", strObjectType));
                    
                  
					String strObjectIndex;

					strObjectIndex = rs.getString(4);
					if (rs.wasNull())
						strObjectIndex = null;
					else
						strObjectIndex = strObjectIndex.trim();

					outputBuffer.append(objXMLGenerator.writeValueOf("ObjectId", strObjectIndex));
					
					String strObjectName;

					strObjectName = rs.getString(5);
					if(rs.wasNull())
						strObjectName = null;
					else
						strObjectName = strObjectName.trim();
					
					outputBuffer.append(objXMLGenerator.writeValueOf("ObjectName", strObjectName));
					
                    String UserIndex;

                    UserIndex = rs.getString(6);
					if(rs.wasNull())
						UserIndex = null;
                    else
                        UserIndex = UserIndex.trim();
                    
                    outputBuffer.append(objXMLGenerator.writeValueOf("UserIndex", UserIndex));
					
					String ActionType;
					
					ActionType = rs.getString(7);
					if(rs.wasNull())
						ActionType = null;
                    else
                        ActionType = ActionType.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("ActionType", ActionType));
                    
                    String AlarmGenerated;
                    
                    AlarmGenerated = rs.getString(8);
                    if(rs.wasNull())
                    	AlarmGenerated = null;
                    else
                        AlarmGenerated = AlarmGenerated.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("AlarmGenerated", AlarmGenerated));
                    
                    String AlarmDateTime;
                    
                    AlarmDateTime = rs.getString(9);
                    if(rs.wasNull())
						AlarmDateTime = null;
                    else
                        AlarmDateTime = AlarmDateTime.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("AlarmDateTime", AlarmDateTime));    
                    
                    String strUserName;
					                    
                    strUserName = rs.getString(10);
                    if(rs.wasNull())
						strUserName = null;
                    else
                    strUserName = strUserName.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("UserName", strUserName));
                    
                    String SetByUser;
                 
                    SetByUser= rs.getString(11);
                    if(rs.wasNull())
						SetByUser = null;
                   else
                       SetByUser = SetByUser.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("SetByUser", SetByUser));
                    
                    String DocumentType;
                    
                    DocumentType = rs.getString(12);
                    if(rs.wasNull())
						DocumentType = null;
                   else
                       DocumentType = DocumentType.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("DocumentType", DocumentType));
                    
                    String InformMode;
                    
                    InformMode = rs.getString(13);
                    if(rs.wasNull())
						InformMode = null;
                    else
                        InformMode = InformMode.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("InformMode", InformMode));

                    String Comment;
                    
                    Comment = rs.getString(14);
                    if(rs.wasNull())
						Comment = null;
                    else
                        Comment = Comment.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("Comment", Comment));
                    
                    String SetForUser;
                    
                    SetForUser = rs.getString(15);
                    if(rs.wasNull())
						SetForUser = null;
                    else
                        SetForUser = SetForUser.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("SetForUser", SetForUser));
                    
                    outputBuffer.append("</Alarm>\n");
				}
				// The first cursor is closed before the second is fetched from the same statement.
				rs.close();
				outputBuffer.append("</SuccessAlarms>\n");
				
				// Cursor 6 has its own column order: column 1 here is AlarmType, not the alarm
				// index used by cursor 5.
				rs = (ResultSet)cStmt.getObject(6);
				outputBuffer.append("<Alarms>\n");
				
				while(rs.next())
				{
					outputBuffer.append("<Alarm>\n");
					String AlarmType;
					
					AlarmType = rs.getString(1);
					if(rs.wasNull())
						AlarmType = null;
                    else
                        AlarmType = AlarmType.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("AlarmType", AlarmType));
                    
                    String ObjectType;
                    
                    ObjectType = rs.getString(2);
                    if(rs.wasNull())
						ObjectType = null;
                    else
                        ObjectType = ObjectType.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("ObjectType", ObjectType));

                    String ObjectId;
                    
                    ObjectId = rs.getString(3);
                    if(rs.wasNull())
						ObjectId = null;
                    else
                        ObjectId = ObjectId.trim();
                        
                     outputBuffer.append(objXMLGenerator.writeValueOf("ObjectId", ObjectId));
                    
                    String UserIndex;
                    
                    UserIndex = rs.getString(4);
                    if(rs.wasNull())
						UserIndex = null;
                     else
                        UserIndex = UserIndex.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("UserIndex", UserIndex));
                    
                    String ActionType;
                    
                    ActionType = rs.getString(5);
                    if(rs.wasNull())
						ActionType = null;
                    else
                        ActionType = ActionType.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("ActionType", ActionType));
                    
                    String ObjectName;
                    
                    ObjectName = rs.getString(6);
                    if(rs.wasNull())
						ObjectName = null;
                    else
                        ObjectName = ObjectName.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("ObjectName", ObjectName));
                    
                    String SetForUser;
                    
                    SetForUser = rs.getString(7);
                    if(rs.wasNull())
						SetForUser = null;
                    else
                        SetForUser = SetForUser.trim();
                        
                    outputBuffer.append(objXMLGenerator.writeValueOf("SetForUser", SetForUser));
                    
					outputBuffer.append("</Alarm>\n");
				}
				
				rs.close();
				outputBuffer.append("</Alarms>\n");
			}
			
			// The closing tag is appended for every status, including negative ones that skipped
			// both lists.
			outputBuffer.append(objXMLGenerator.closeOutputFile("NGOSetAlarms"));
		}
		catch(SQLException e)
		{
			// When the driver gives error code 0, the message is built from the SQLState through
			// JTSSQLError, with the state added in parentheses. Otherwise the driver's own message
			// is used.
			DatabaseTransactionServer.errorlog.debug("", e);
			NGStatus = -1003;
			if(e.getErrorCode()==0)
				NGMessage = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				NGMessage = e.getMessage();
		}
		catch(java.lang.NumberFormatException e)
		{
		    DatabaseTransactionServer.errorlog.debug("", e);

		    // No message is set, so the JTSException for this code carries a null message.
		    NGStatus = -1012;
		}
		catch(NullPointerException e)
	    {
			DatabaseTransactionServer.errorlog.debug("", e);
			NGStatus = -1001;
	    }
	    catch(Exception e)
	    {
	    	DatabaseTransactionServer.errorlog.debug("", e);

	    	NGStatus = -1000;
	    	NGMessage = e.toString();
	    }
		catch(Error e)
		{
	    	DatabaseTransactionServer.errorlog.debug("", e);
	    	NGStatus = -1000;
	    	NGMessage = e.toString();
		}
		finally
		{
		    try
			{
		        // A failure while closing is swallowed so it cannot replace the status exception
		        // thrown just below.
		        if(cStmt != null)
		            cStmt.close();
			}
		    catch(Exception ee){}
			
			if(NGStatus != 0)
			{
			    // Throwing from finally means the caller sees the mapped code, never the original
			    // exception.
			    throw new JTSException(NGStatus, NGMessage);
			}
		}
		
		// outputBuffer is always built by this point, because every path that fails to build it
		// set NGStatus and threw above.
		return outputBuffer.toString();
	}
}
