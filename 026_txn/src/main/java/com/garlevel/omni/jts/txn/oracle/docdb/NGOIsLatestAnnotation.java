/*
 * Asks the PRTIsLatestAnnotation stored procedure whether an annotation group on a document is
 * current, and wraps its status in an XML reply. execute reads the user, document and group
 * indexes from the request and binds them with the server host name. It runs the call under the
 * cabinet's query timeout and builds the reply through the generator. Four particular negative
 * statuses also report the locking user and the lock message. Any failure closes the statement
 * first and then becomes a JTSException carrying an error code.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGOIsLatestAnnotation extends NGOServerInterface
{
	public String execute(Connection connectionObj, XMLParser parserObj, XMLGenerator generatorObj) throws JTSException
	{
		StringBuffer outputXmlStrBuff = null;
		CallableStatement cstmt = null;
		int errFlag = 0;
		String errStr = null;

		try
		{
			// A non-numeric value here, or in the next two indexes, makes parseInt throw
			// NumberFormatException, which is reported as -1012 with no message.
			int userDBId = Integer.parseInt(parserObj.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(parserObj.getValueOf("DocumentIndex"));
			int annotationGroupIndex = Integer.parseInt(parserObj.getValueOf("AnnotationGroupIndex"));
			
			cstmt = connectionObj.prepareCall("{call PRTIsLatestAnnotation(?,?,?,?,?,?,?)}");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setInt(3,docIndex);
			cstmt.setInt(4,annotationGroupIndex);
			// Out parameter 5 is the status, 6 the locking user and 7 the lock message; 6 and 7
			// are read only for the four lock statuses below.
			cstmt.registerOutParameter(5,Types.INTEGER);
			cstmt.registerOutParameter(6,Types.INTEGER);
			cstmt.registerOutParameter(7,Types.CHAR);			
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parserObj.getValueOf("CabinetName")));
			cstmt.execute();
			
			int status = cstmt.getInt(5);
			//set initial length as 200
			outputXmlStrBuff = new StringBuffer(200);									
			outputXmlStrBuff.append(generatorObj.createOutputFile("NGOIsLatestAnnotation"));
			outputXmlStrBuff.append(generatorObj.writeValueOf("Status",String.valueOf(status)));
			if(status < 0)
			{
				// Only these four codes read lock details from parameters 6 and 7; every other
				// negative status just gets the message that JTSDBError looks up for its code.
				if ((status==-50021) || (status==-50026) || (status==-50147) || (status==-50190))
				{
					outputXmlStrBuff.append(generatorObj.writeValueOf("LockByUser", String.valueOf(cstmt.getInt(6))));
					String lockMsg = cstmt.getString(7);
					// wasNull refers to the last getter, getString(7), so an SQL NULL message
					// becomes null and the Error text falls back to the JTSDBError lookup.
					if(cstmt.wasNull())
					{
						lockMsg=null;
					}
					outputXmlStrBuff.append(generatorObj.writeValueOf("LockMessage",lockMsg));
					if(lockMsg == null)
						outputXmlStrBuff.append(generatorObj.writeValueOf("Error", JTSDBError.getMessage(status, connectionObj, userDBId)));
					else
						outputXmlStrBuff.append(generatorObj.writeValueOf("Error", lockMsg));
				}
				else
					outputXmlStrBuff.append(generatorObj.writeValueOf("Error",JTSDBError.getMessage(status, connectionObj, userDBId)));
			}
			
			outputXmlStrBuff.append(generatorObj.closeOutputFile("NGOIsLatestAnnotation"));			
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errFlag = -1003;
			// A vendor code of 0 means the driver gave no code, so the text is built from the
			// SQLState, e.g. the mapped message followed by "(SQL State : 08S01)".
			if(e.getErrorCode() == 0)
				errStr = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errStr = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errFlag = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errFlag = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errFlag = -1000;          
			errStr = e.toString();
		}
		catch(Error e)
		{
			// Errors are not logged, unlike the exceptions above, but still become -1000 with
			// their text.
			errFlag = -1000;          
			errStr = e.toString();
		}
		finally
		{
			try
			{
				if(cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}catch(Exception ex)
			{
			}
			// Throwing from finally lets the statement close before the caller sees the failure;
			// the return below runs only when errFlag is still 0.
			if(errFlag != 0)
				throw new JTSException(errFlag,errStr);
		}
		return outputXmlStrBuff.toString();
	}
}
