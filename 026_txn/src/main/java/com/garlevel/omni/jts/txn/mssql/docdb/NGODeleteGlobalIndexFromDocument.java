/*
 * Deletes a global index value from a document by calling the PRTDeleteIndexFromDocument stored
 * procedure and returns the outcome as an XML reply. execute reads the request values, binds them
 * in the procedure's argument order, runs the call and reads the status from the result rows. A
 * non-zero status adds an Error element, and the lock statuses also report the locking user's id
 * and name. Any exception becomes a numeric code and is rethrown as JTSException once the
 * statement is closed.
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

public class NGODeleteGlobalIndexFromDocument extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer outputXml = null;
		CallableStatement callableStmt= null;
		int mainCode=0;
		String subject= null;

		try 
		{		
			/* Parse input XML */			
			int userDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String currentDateTime=xmlParser.getValueOf("CurrentDateTime");
			int docIndex=Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));
			int globalIndexId=Integer.parseInt(xmlParser.getValueOf("IndexId"));
			String globalIndexValue=xmlParser.getValueOf("IndexValue");
		
			// The six positional arguments are user id, host name, document index, index id, index
			// value and date-time, and the binds below must keep this order.
			callableStmt= con.prepareCall("exec " + "PRTDeleteIndexFromDocument"+" ?,?,?,?,?,?");

			// Set Input Parameters
			callableStmt.setInt(1,userDBId);
			callableStmt.setString(2,DatabaseTransactionServer.hostName);
			// A zero or negative document index is sent as NULL; for example DocumentIndex 0 binds
			// NULL while 15 binds 15.
			if(docIndex > 0)
				callableStmt.setInt(3,docIndex);
			else
				callableStmt.setNull(3,java.sql.Types.INTEGER);
			
			if(globalIndexId > 0)
				callableStmt.setInt(4,globalIndexId);
			else
				callableStmt.setNull(4,java.sql.Types.INTEGER);
			
			// An empty IndexValue or CurrentDateTime is sent as NULL rather than as an empty
			// string.
			if(!globalIndexValue.equals(""))
				callableStmt.setString(5,globalIndexValue);
			else
				callableStmt.setNull(5,java.sql.Types.CHAR);

			if(!currentDateTime.equals(""))
				callableStmt.setString(6,currentDateTime);
			else
				callableStmt.setNull(6,java.sql.Types.CHAR);

			// The timeout is looked up for the cabinet named in the request.
			callableStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			callableStmt.execute();

			// Get Output Parameters
			int retVal= -1,lockByUserId=0;
			String lockByUserName=null;
			
			ResultSet resultSet= callableStmt.getResultSet();

			if(resultSet != null)
			{
				// Every row is read and later rows overwrite earlier ones, so the status and lock
				// details come from the last row.
				while(resultSet.next())
				{								
					retVal=resultSet.getInt(1);
					// lock error codes carry the locking user's id and name
					if(retVal == -50021 || retVal == -50026 || retVal == -50147  || retVal == -50190)
					{
						lockByUserId=resultSet.getInt(2);
						String strTemp=resultSet.getString(3);
						// A NULL name column leaves lockByUserName null, which makes the Error
						// element fall back to the looked-up database message.
						lockByUserName=(resultSet.wasNull())? null:strTemp.trim();
					}
				}//end of while loop 
			}

			/* generate output XML */	
			outputXml=new StringBuffer(500) ;				
			outputXml.append(xmlGen.createOutputFile("NGODeleteGlobalIndexFromDocument"));
			outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(retVal)));
			// Only status 0 writes Status alone; any other value, positive or negative, also
			// writes Error.
			if(retVal != 0)
			{
				if(retVal == -50021 || retVal == -50026 || retVal == -50147 || retVal == -50190)
				{
					outputXml.append(xmlGen.writeValueOf("LockByUser", String.valueOf(lockByUserId)));
					outputXml.append(xmlGen.writeValueOf("LockMessage",lockByUserName));
					
					if(lockByUserName!=null)outputXml.append(xmlGen.writeValueOf("Error",lockByUserName));
					else outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(retVal,con,userDBId)));					
				}
				else
					outputXml.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(retVal,con,userDBId)));
			}		
			outputXml.append(xmlGen.closeOutputFile("NGODeleteGlobalIndexFromDocument"));
			callableStmt.close(); callableStmt= null;
		}		
		catch (SQLException sqlExc)
		{
			// SQL failures map to -1003. With vendor error code 0, only SQL state 08S01 gets a
			// subject and other states leave it null; a non-zero vendor code uses the driver's
			// message.
			mainCode= -1003;
			DatabaseTransactionServer.errorlog.debug("",sqlExc);			
			if(sqlExc.getErrorCode() == 0)
			{
				if( sqlExc.getSQLState().equalsIgnoreCase("08S01") )				
					subject = new StringBuffer().append(new JTSSQLError(sqlExc.getSQLState()).getMessage()).append("(SQL State : ").append(sqlExc.getSQLState()).append(")").toString();
			}	
			else
				subject= sqlExc.getMessage();						
		} 
		catch (NumberFormatException nfntExc)
		{
			DatabaseTransactionServer.errorlog.debug("",nfntExc);			
			// A non-numeric UserDBId, DocumentIndex or IndexId ends here with -1012 and no
			// subject.
			mainCode= -1012;
		}		
		catch (NullPointerException nullPtrExc)
		{
			DatabaseTransactionServer.errorlog.debug("",nullPtrExc);	
			mainCode= -1001;
		}
		catch (Exception exp)
		{
			DatabaseTransactionServer.errorlog.debug("",exp);	
			mainCode= -1000;
			subject= exp.toString();
		}
		catch(Error er)
		{
			// Errors also map to -1000, but this handler does not log them.
			mainCode= -1000;
			subject= er.toString(); 
		}
		finally
		{
			// This close covers the exception paths; on success callableStmt is already null, so
			// it is not closed twice.
			try { if(callableStmt != null) { callableStmt.close(); callableStmt= null; } } catch (Exception  exp) { }
		}
		// The throw comes after finally so the statement is closed first; outputXml is only built
		// when no code was set.
		if(mainCode != 0 )	{ throw new JTSException(mainCode, subject); }
		return outputXml.toString();
	}
}
