/*
 * Registers a service through the PRTRegisterServices stored procedure and lists what it returns
 * as Service elements. The request's service type, host name, database name and comment are bound
 * as inputs, with blanks sent as SQL NULL. The procedure returns a status in parameter 7 and a
 * cursor in parameter 8. A negative status yields an Error message and the cursor is not read.
 * Otherwise each row becomes a Service element, with its first column read as a character stream.
 * Failures are logged, mapped to a main code and rethrown as JTSException after the statement is
 * closed.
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

import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGORegisterServices extends NGOServerInterface 
{
	public String execute(Connection dbCon,XMLParser parser,XMLGenerator generator) throws JTSException 
	{
		
		StringBuffer outputXML							= null;
		CallableStatement callStmt					= null;
		int mainCode 											= 0;
		String subCode 										= null;
		try 
		{
			int useDBId 												= 0;
			int result													= 0;

			useDBId															= Integer.parseInt(parser.getValueOf("UserDBId"));
			callStmt														= dbCon.prepareCall("{call PRTRegisterServices(?,?,?,?,?,?,?,?)}");

			callStmt.setInt(1, useDBId);
			// Parameter 2 is this server's host name, while parameter 4 is the HostName value
			// taken from the request.
			callStmt.setString(2, DatabaseTransactionServer.hostName);
			
			String tempString = parser.getValueOf("ServiceType");
			if(tempString.equals(""))
				callStmt.setNull(3, Types.CHAR);
			else
				callStmt.setString(3, tempString);
			
			tempString = parser.getValueOf("HostName");
			if (tempString.equals(""))
				callStmt.setNull(4, Types.CHAR);
			else
				callStmt.setString(4, tempString);

			tempString = parser.getValueOf("DBName");
			if (tempString.equals(""))
				callStmt.setNull(5, Types.CHAR);
			else
				callStmt.setString(5, tempString);
			

				tempString = parser.getValueOf("Comment");
													
			if(tempString.equals(""))
			{
				callStmt.setNull(6,  Types.LONGVARCHAR);
			}
			else
			{

				// The comment is bound as a character stream whose length is the string's char
				// count, matching the LONGVARCHAR type used for the NULL case.
				callStmt.setCharacterStream(6, new StringReader(tempString), tempString.length());
			}
			 
			
			callStmt.registerOutParameter(7, Types.INTEGER);
			callStmt.registerOutParameter(8, OracleTypes.CURSOR);
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			callStmt.execute();

			result = callStmt.getInt(7);
	 	    ResultSet	resultSet = null;
	 	    // One 512-char buffer is reused for every row's comment.
	 	    char[] readBuff = new char[512];
	 	    Reader	oReader = null;
			 
			
			outputXML = new StringBuffer(500);
			
			outputXML.append(generator.createOutputFile("NGORegisterServices"));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(result)));
			
			if (result < 0)
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(result, dbCon, useDBId)));
			else
			{
				resultSet = (ResultSet)callStmt.getObject(8);
				
				if(resultSet != null)
				{
					while (resultSet.next())
					{
						outputXML.append("<Service>\n");
						
						oReader		= resultSet.getCharacterStream(1);
						
						// read the comment column fully
						StringBuffer bufComment = new StringBuffer();
						// A null reader leaves the buffer empty, so the Comment element gets an
						// empty string, not null.
						if(oReader != null)
						{
							while(true)
							{
								// read returns the number of chars filled, so only that many are
								// appended; a 1300-char comment is read as 512, 512 and 276 chars
								// before -1 ends the loop.
								int iBytes = oReader.read(readBuff); 
								if(iBytes == -1)
									break;
								bufComment.append(new String(readBuff, 0, iBytes)); 
							}
						}
						outputXML.append(generator.writeValueOf("Comment",bufComment.toString()));
						// ServiceIndex is read as a short, so column 2 is expected to fit that
						// range.
						outputXML.append(generator.writeValueOf("ServiceIndex", String.valueOf(resultSet.getShort(2))));
						tempString = resultSet.getString(3);
						// wasNull is checked before trim, so a SQL NULL column is written as null
						// instead of calling trim on it.
						outputXML.append(generator.writeValueOf("ServiceType", resultSet.wasNull()==true?null:tempString.trim()));
						tempString = resultSet.getString(4);
						outputXML.append(generator.writeValueOf("HostName", resultSet.wasNull()==true?null:tempString.trim()));
						tempString = resultSet.getString(5);
						outputXML.append(generator.writeValueOf("DBName", resultSet.wasNull()==true?null:tempString.trim()));
						
						outputXML.append("</Service>\n");
					}
					resultSet.close();
					resultSet	= null;
				}
			}
			
			outputXML.append(generator.closeOutputFile("NGORegisterServices"));
			oReader		= null;
		}
		catch (SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			 
			// With vendor error code 0 the sub code is the JTSSQLError text for the SQL state plus
			// the state; otherwise it is the driver message.
			mainCode = -1003;
			if (se.getErrorCode() == 0)
				subCode = new JTSSQLError(se.getSQLState()).getMessage()+"(SQL State : "+se.getSQLState()+")";
			else
				subCode = se.getMessage();
		}
		catch (NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("", ne);
			 
			mainCode = -1012;
		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			 
			mainCode = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			 			
			mainCode = -1000;
			subCode = e.toString();
		}
		catch (Error ae)
		{
			DatabaseTransactionServer.errorlog.debug("", ae);
			 			
			mainCode = -1000;
			subCode = ae.toString();
		}
		finally
		{
			try 
			{
				if (callStmt != null) 
					callStmt.close();
			} 
			catch (Exception ignored) 
			{}
			// The throw comes after the statement is closed; a zero mainCode means outputXML was
			// built and can be returned.
			if (mainCode != 0)
				throw new JTSException(mainCode, subCode);
		}
		return outputXML.toString();
	}
}
