/*
 * Modifies reminders through PRTModifyRemindersExt and returns the reminders the procedure reports
 * as XML. Each Reminder element of the request supplies eight values, joined by Char255 and ended
 * by Char252, and all reminders travel as one string parameter. The integer status in parameter 4
 * decides the reply. If it is negative, an Error text is written. Otherwise the cursor in
 * parameter 5 is read and each row becomes a Reminder element inside one Reminders element. Every
 * exception type is logged, mapped to a negative code and rethrown as JTSException once the
 * statement is closed.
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

public class NGOModifyReminderExt extends NGOServerInterface{
	 
		 public String execute(Connection con,XMLParser parser,XMLGenerator generator) throws JTSException
	    {

		   StringBuffer xmlData 		= null; 
		   CallableStatement callStmt	= null;
		   ResultSet rs					= null;
		   int userDBId					= 0;
		   int noOfFields				= 0;
		   short i						= 0;
		   int j						= 0;
		   int index					= 0;
		   
		   int	colSize					= 0;
		   
		   
	       int 		status  		= 0;
		   int 		errorCode   		= 0;
		   String		errorMsg    		= null;
		
	        
	       

            try
	       {
			   userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
	
			   noOfFields	= parser.getNoOfFields("Reminder");
             
			  
			   callStmt			= con.prepareCall("{call PRTModifyRemindersExt(?,?,?,?,?)}");
			
			   callStmt.setInt(1, userDBId);
			   callStmt.setString(2, DatabaseTransactionServer.hostName);
			
			   if (noOfFields > 0)
			   {
				    j = 0;
				    colSize = 255;
				    StringBuffer sdata = new StringBuffer(colSize);
			   
			   	    for(i=0; i < noOfFields; i++)
			   		{
				   	 // index carries the previous element's end offset into the next search, so
				   	 // each pass reads the next Reminder element. j is its start offset.
				   	 j = parser.getStartIndex("Reminder", index, 0);
					 index = parser.getEndIndex("Reminder", j, 0);
			
					 // The procedure splits each record by position into ReminderIndex,
					 // DocumentIndex, ReminderType, UserIndex, Comment, ReminderDateTime, MailFlag
					 // and FaxFlag. That order differs from the column order of the returned rows.
					 sdata.append(parser.getValueOf("ReminderIndex", j, index));
					 sdata.append(JTSConstant.Char255);
			
					 sdata.append(parser.getValueOf("DocumentIndex", j, index));
					 sdata.append(JTSConstant.Char255);
			
					 sdata.append(parser.getValueOf("ReminderType", j, index));
					 sdata.append(JTSConstant.Char255);
					
					 sdata.append(parser.getValueOf("UserIndex", j, index));
					 sdata.append(JTSConstant.Char255);
					 
					
					 sdata.append(parser.getValueOf("Comment", j, index));
					 sdata.append(JTSConstant.Char255);
					 sdata.append(parser.getValueOf("ReminderDateTime", j, index));
					 sdata.append(JTSConstant.Char255);
					 sdata.append(parser.getValueOf("MailFlag", j, index));
					 sdata.append(JTSConstant.Char255);
					 sdata.append(parser.getValueOf("FaxFlag", j, index));
					 // Only the last value is followed by Char252, which closes the record. The
					 // other seven are followed by Char255, so one reminder adds seven Char255 and
					 // one Char252.
					 sdata.append(JTSConstant.Char252);
					 
			   		}
			
			
			   	callStmt.setString(3,sdata.toString());
			   	
			   }
			   else  
			   {
					 // With no Reminder elements the list goes to the procedure as SQL NULL.
					 callStmt.setNull(3,Types.VARCHAR); 	
			   }
			   	
		
			   callStmt.registerOutParameter(4, java.sql.Types.INTEGER);      
			   // -10: Oracle cursor type
			   callStmt.registerOutParameter(5, -10);
			   callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			   		   
			   callStmt.execute();
			   // The status must be read after execute and before the cursor, because it decides
			   // whether the cursor is opened.
			   status = callStmt.getInt(4);
			   rs = null;
			   
			   xmlData						= new StringBuffer(500);
			   xmlData.append(generator.createOutputFile("NGOModifyReminderExt"));
			   xmlData.append(generator.writeValueOf("Status", String.valueOf(status)));
			
			   // For a negative status, JTSDBError supplies the text using the same connection and
			   // user id.
			   if(status < 0)
			   	xmlData.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
			   else
			   {
				   // A non-null cursor always yields the Reminders wrapper, even when it has no
				   // rows; a null cursor yields neither wrapper nor rows.
				   rs =(ResultSet) callStmt.getObject(5);
				   if(rs != null)
					{
						xmlData.append("<Reminders>\n");

						while(rs.next())
						{
							xmlData.append("<Reminder>\n");

							// Each column is fetched before wasNull, which reports on that most
							// recent getString. A NULL becomes a null value in the reply, and
							// anything else is trimmed.
							String str = rs.getString(1);
							xmlData.append(generator.writeValueOf("ReminderIndex", rs.wasNull() ? null : str.trim()));

							str = rs.getString(2);
							xmlData.append(generator.writeValueOf("UserIndex", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(3);
							xmlData.append(generator.writeValueOf("DocumentIndex", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(4);
							xmlData.append(generator.writeValueOf("DocumentName", rs.wasNull() ? null : str.trim()));
										
							str = rs.getString(5);
							xmlData.append(generator.writeValueOf("ReminderDateTime", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(6);
							xmlData.append(generator.writeValueOf("Comment", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(7);
							xmlData.append(generator.writeValueOf("SetByUser", rs.wasNull() ? null : str.trim()));
							 
										
							str = rs.getString(8);
							xmlData.append(generator.writeValueOf("InformMode", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(9);
							xmlData.append(generator.writeValueOf("ReminderType", rs.wasNull() ? null : str.trim()));
							
							
							str = rs.getString(10);
							xmlData.append(generator.writeValueOf("MailFlag", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(11);
							xmlData.append(generator.writeValueOf("FaxFlag", rs.wasNull() ? null : str.trim()));
							
							str = rs.getString(12);
							xmlData.append(generator.writeValueOf("UserName", rs.wasNull() ? null : str.trim()));
								
							xmlData.append("</Reminder>\n");
						}
						
						xmlData.append("</Reminders>\n");
					}
				   }
			   
			   // The cursor is closed on the success path before the closing element is added.
			   if(rs != null)
			   {
				   rs.close();
				   rs  = null;
			   }
			   xmlData.append(generator.closeOutputFile("NGOModifyReminderExt"));
		   
		   
		   }
	       catch(SQLException sqle)
	       {
	    	   DatabaseTransactionServer.errorlog.debug("", sqle);
		      errorCode = -1003;

		      // A zero vendor error code makes the message come from the JTSSQLError text for the
		      // SQLState, with the state appended in parentheses. A non-zero code keeps the driver
		      // message.
		      if(sqle.getErrorCode()==0)
			     errorMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
               else
				  errorMsg = sqle.getMessage();
	       }

	       catch(NumberFormatException npe)
	       { 
	    	   DatabaseTransactionServer.errorlog.debug("", npe);
	       // A missing or non-numeric UserDBId reaches this handler and gives -1012 without a
	       // message.
	       errorCode = -1012;
	       }
	       catch(NullPointerException npe)
	       {
	    	   DatabaseTransactionServer.errorlog.debug("", npe);
	       errorCode = -1001;
	       }
	       catch(Exception exp)
	       {
	    	   DatabaseTransactionServer.errorlog.debug("", exp);
	       errorCode = -1000;
	        
			   errorMsg  = exp.toString();
	       }
	       catch(Error err)
	       {
	    	   DatabaseTransactionServer.errorlog.debug("", err);
	       // Errors are also caught here, so the caller receives a JTSException with -1000 instead
	       // of the Error itself.
	       errorCode = -1000;
	          
			   errorMsg  = err.toString();
	       }
	       finally
	       {
	          
	          try
	          {
	             if(callStmt != null) callStmt.close();
	          }
	          catch(Exception exp){}
	          
		      // Throwing from finally after close means the return below runs only when errorCode
		      // stayed 0.
		      if(errorCode != 0)
			     throw new JTSException(errorCode , errorMsg);

	       }
			

			return xmlData.toString();
	    }
}
