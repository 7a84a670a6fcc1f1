/*
 * Calls the stored procedure PRTGetAlarmsForMail and renders the alarm rows its cursor returns as
 * an XML reply. execute reads the user id, object index, object type and action type from the
 * request parser. It binds them with the server host name, runs the call under the cabinet's query
 * timeout, then writes the status from output parameter 6. On a non-negative status each cursor
 * row becomes an Alarm element inside Alarms; on a negative one an Error message is written
 * instead. Caught failures become a JTSException with a numeric code once the statement is closed.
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

import oracle.jdbc.OracleTypes;

public class NGOGetAlarmsForMail extends NGOServerInterface
{

/**
 * Returns the finished XML string; any caught exception or Error makes the finally block throw
 * JTSException instead, so the return is reached only while errCode is still 0.
 */
public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException  
    {
		int errCode = 0;
        StringBuffer outputXML = null;
        CallableStatement callStmt = null;
        String errMsg = null;
        
		try
		{
			// An empty UserDBId fails parseInt and lands in the NumberFormatException handler with
			// code -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			String ObjIndex = parser.getValueOf("ObjectIndex");
			// Optional fields default when empty: object index to 0, object type to char 0, action
			// type to 0; e.g. ObjectType "D" binds "D", while an empty one binds a one-character
			// string holding char 0.
			int ObjectIndex = ( (ObjIndex.equals(""))? 0: Integer.parseInt(ObjIndex));
			String ObjType = parser.getValueOf("ObjectType");
			char ObjectType = ( (ObjType.equals(""))? '\0': ObjType.charAt(0));
			String ActionType = parser.getValueOf("ActionType");
			short ActionType1 = ( (ActionType.equals(""))? 0: Short.parseShort(ActionType));
		
			String procName = "PRTGetAlarmsForMail(?,?,?,?,?,?,?)";
			callStmt = con.prepareCall("{call "+ procName + "}");

			callStmt.setInt(1,userDBId);
			// Parameter 2 is the server's own host name, not a request value.
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			callStmt.setString(3,String.valueOf(ObjectType));
			callStmt.setInt(4,ObjectIndex);
		 	callStmt.setShort(5,ActionType1);
			callStmt.registerOutParameter(6,Types.INTEGER);
			callStmt.registerOutParameter(7,OracleTypes.CURSOR);
			/*
				* Get the Query Timeout time of the Cabinet
				* and set it to the current statement
			*/
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			
			// Output parameters are registered before execute; parameter 6 holds the status and 7
			// the result cursor.
			callStmt.execute();
	    	
	    	outputXML = new StringBuffer(500);
	    	outputXML.append(gen.createOutputFile("NGOGetAlarmsForMail"));
	    	String subTagParam = "";
	    	
	    	int retVal = callStmt.getInt(6);
	    	outputXML.append(gen.writeValueOf("Status", String.valueOf(retVal)));
	    	
	    	// Only a non-negative status reads the cursor; a null cursor leaves the reply with
	    	// Status alone and no Alarms element.
	    	if( retVal >= 0 )
	    	{
	  			ResultSet rs = (ResultSet) callStmt.getObject(7);
	  				
  				if( rs != null )
  				{
  					outputXML.append("<Alarms>\n");
  					String tagName = "Alarm";
  					String strISIndex = null;
					while(rs.next())
					{
						
  						outputXML.append("<" + tagName + ">\n");
  						outputXML.append(gen.writeValueOf("AlarmIndex", String.valueOf(rs.getInt(1))));
  						String alarmType = rs.getString(2);
  						// Single-character columns emit only their first character, and SQL NULL
  						// emits char 0; wasNull must follow the matching getString because it
  						// reports on the last column read.
  						outputXML.append(gen.writeValueOf("AlarmType", rs.wasNull() ? String.valueOf((char)0) : String.valueOf(alarmType.charAt(0))));
  						String objectType = rs.getString(3);
  						outputXML.append(gen.writeValueOf("ObjectType", rs.wasNull() ? String.valueOf((char)0) : String.valueOf(objectType.charAt(0))));
  						outputXML.append(gen.writeValueOf("ObjectId", String.valueOf(rs.getInt(4))));
  						String objectName = rs.getString(5);
  						// Text columns are trimmed, and NULL becomes an empty value.
  						outputXML.append(gen.writeValueOf("ObjectName", (rs.wasNull()?"":objectName.trim())));
  						outputXML.append(gen.writeValueOf("UserIndex", String.valueOf(rs.getShort(6))));
  						outputXML.append(gen.writeValueOf("ActionType", String.valueOf(rs.getInt(7))));
  						String alarmGenerated = rs.getString(8);
  						outputXML.append(gen.writeValueOf("AlarmGenerated", rs.wasNull() ? String.valueOf((char)0) : String.valueOf(alarmGenerated.charAt(0))));
  						String alarmDateTime = rs.getString(9);
  						outputXML.append(gen.writeValueOf("AlarmDateTime", (rs.wasNull()?"":(alarmDateTime.trim()))));
  						String userName = rs.getString(10);
  						outputXML.append(gen.writeValueOf("UserName", (rs.wasNull()?"":userName.trim())));
  						outputXML.append(gen.writeValueOf("SetByUser", String.valueOf(rs.getShort(11))));
  						String setForUser = rs.getString(12);
  						outputXML.append(gen.writeValueOf("SetForUser", (rs.wasNull()?"":setForUser.trim())));
  						String documentType = rs.getString(13);
  						outputXML.append(gen.writeValueOf("DocumentType", rs.wasNull() ? String.valueOf((char)0) : String.valueOf(documentType.charAt(0))));
  						String informMode = rs.getString(14);
  						outputXML.append(gen.writeValueOf("InformMode", rs.wasNull() ? String.valueOf((char)0) : String.valueOf(informMode.charAt(0))));
  						String comment = rs.getString(15);
  						outputXML.append(gen.writeValueOf("Comment", (rs.wasNull()?"":comment.trim())));
  						
  						String docIndex = rs.getString(16);
  						// ISIndex joins columns 16 and 17 with '#', writing the word null for a
  						// NULL side; e.g. 12 and 3 give "12#3", and a NULL column 17 gives
  						// "12#null".
  						StringBuffer sbISIndex = new StringBuffer(rs.wasNull() ? "null" : docIndex.trim());
  						sbISIndex.append("#");
  						String isIndex = rs.getString(17);
  						sbISIndex.append(rs.wasNull() ? "null" : isIndex.trim());
  						strISIndex = sbISIndex.toString();

  						outputXML.append(gen.writeValueOf("ISIndex", strISIndex));
  						
  						String dclSize = rs.getString(18);
						// -1 stands for a NULL document size or page count.
						if(rs.wasNull()) outputXML.append(gen.writeValueOf("DocumentSize","-1"));
						else outputXML.append(gen.writeValueOf("DocumentSize",dclSize.trim()));
						
						dclSize = rs.getString(19);
						if(rs.wasNull()) outputXML.append(gen.writeValueOf("NoOfPages","-1"));
						else outputXML.append(gen.writeValueOf("NoOfPages",dclSize.trim()));
						
						String appName = rs.getString(20);
						// A NULL application name passes null to writeValueOf.
						outputXML.append(gen.writeValueOf("CreatedByAppName", (rs.wasNull()
										? null
										: appName.trim())));
						
						outputXML.append(gen.writeValueOf("VersionNo", String.valueOf(rs.getFloat(21))));
						
  						outputXML.append("</" + tagName + ">\n");
					}
					outputXML.append("</Alarms>\n");
  					rs.close();
  				}
			}
			else
			{
				// A negative status is turned into a message by JTSDBError, using the same
				// connection and user id.
				outputXML.append(gen.writeValueOf("Error", JTSDBError.getMessage(retVal, con, userDBId)));
			}
			outputXML.append(gen.closeOutputFile("NGOGetAlarmsForMail"));
			// Closed and nulled here so the finally block does not close it a second time.
			callStmt.close();
			callStmt = null;
		}
		catch(SQLException sqle)
		{
		    //The JTSSQLError class takes as a parameter the SQLState of the SQLException
		    DatabaseTransactionServer.errorlog.debug("",sqle);
		    errCode = -1003;
		    // A zero vendor code with SQL state 08S01 builds a message from JTSSQLError plus the
		    // state; other zero-code states leave errMsg null, and a nonzero code uses the
		    // driver's message.
		    if(sqle.getErrorCode()==0)
		    {
		        if(sqle.getSQLState().equalsIgnoreCase("08S01")) // Pipe Closed
		        {
		            errMsg = new StringBuffer().append(new JTSSQLError(sqle.getSQLState()).getMessage())
		            						.append("(SQL State : ")
		            						.append(sqle.getSQLState())
		            						.append(")").toString();
		        }
		    }
		    else
		    	errMsg = sqle.getMessage();
		}

		catch (NumberFormatException nfe)
		{
		    errCode = -1012;
		}

		catch (NullPointerException nfe)
		{
		    errCode = -1001;
		}

		catch(Exception e)
		{
		    errCode = -1000;
		    errMsg = e.toString();
		}
		
		catch(Error e)
		{
		    // Errors are caught too, so they also reach the caller as JTSException code -1000.
		    errCode = -1000;
		    errMsg = e.toString();
		}

		finally
		{
			try
			{
				if(callStmt!=null)
				{
					callStmt.close();
					callStmt=null;
				}
			}
			catch(Exception e)
			{}
			// Throwing after the close means the caller gets errCode and errMsg rather than a
			// partly built outputXML.
			if(errCode != 0)
				throw new JTSException(errCode,errMsg);
		}
		
		return outputXML.toString();
    }

}
