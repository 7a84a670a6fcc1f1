/*
 * Returns action-log settings as XML after checking the caller. PRTCheckUser validates the session
 * and yields the user index and a status. A non-negative status is then overridden with -50078
 * unless that user appears with group index 2 in PDBGroupMember. While the status stays
 * non-negative, rows of PDBActionLog, optionally limited to the requested ActionId values, are
 * written as ActionLog elements followed by record counts. A negative status produces an Error
 * element instead. One plain Statement serves both queries, and all statements are closed on
 * success and again in finally, with failures rethrown as JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOGetSystemLogPreferences extends NGOServerInterface
{

	public String execute(Connection con,XMLParser inputXMLParser,XMLGenerator outputXMLGen)throws JTSException

	{
		StringBuffer outputXMLBuffer = null;
		CallableStatement pStmt = null;
		int errorCode = 0;
		String errorDescription = null;
		ResultSet resultSet = null;
		ResultSet resultSet1 = null;
		Statement stmt = null;

		try
		{

			pStmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
			int userDatabaseId = Integer.parseInt(inputXMLParser.getValueOf("UserDBId"));

			pStmt.setInt(1,userDatabaseId);
			pStmt.setString(2,DatabaseTransactionServer.hostName);
			pStmt.registerOutParameter(3,Types.INTEGER);
			pStmt.registerOutParameter(4,Types.INTEGER);
			// Out parameter 3 is the user index, 4 a count and 5 the status. Unlike the procedures
			// in the other files, this call sets no query timeout.
			pStmt.registerOutParameter(5,Types.INTEGER);

			pStmt.execute();

			int userIndex = pStmt.getInt(3);
			int noOfFieldsAffected = pStmt.getInt(4);
			int dataCode = pStmt.getInt(5);

			// Any non-negative status counts as a passed check here.
			if(dataCode >= 0)
			{
				stmt = con.createStatement();
			
				StringBuffer checkBuffer = new StringBuffer();
	    		// userIndex is an int returned by the procedure, so the concatenated text contains
	    		// only its digits.
	    		checkBuffer.append(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = 2 AND UserIndex = ").append(userIndex);

	    		resultSet1 = stmt.executeQuery(checkBuffer.toString());
	    		// When no membership row exists, a passing check becomes status -50078. The Error
	    		// element is then written even though PRTCheckUser succeeded.
	    		if(!resultSet1.next()) dataCode = -50078;

	    		// resultSet1 cannot be null at this point, because executeQuery returned it and
	    		// next() was already called on it.
	    		if(resultSet1 != null)
				{
					resultSet1.close();
				}

				outputXMLBuffer = new StringBuffer(100);
				outputXMLBuffer.append(outputXMLGen.createOutputFile("NGOGetSystemLogPreferences"));
				outputXMLBuffer.append(outputXMLGen.writeValueOf("Status",String.valueOf(dataCode)));

				if(dataCode < 0)
				{
					outputXMLBuffer.append(outputXMLGen.writeValueOf("Error",JTSDBError.getMessage(dataCode,con,userDatabaseId)));
				}

				if(dataCode >= 0)
				{
					StringBuffer activeBuffer = new StringBuffer(100);
					activeBuffer.append(" SELECT ActionLogId, Category, ActionName, EnableLog, Commnt FROM PDBActionLog");
					// Each ActionId is quoted by toSqlLiteral, so ids 3 and 7 give WHERE
					// ActionLogId IN ('3','7'). With no ActionId fields the whole table is listed.
					int userSize = inputXMLParser.getNoOfFields("ActionId");
					if ( userSize > 0)
					{
						activeBuffer.append(" WHERE ActionLogId IN ");
						activeBuffer.append("(");
						// The first value is read with getFirstValueOf at position 0, and the loop
						// then continues with getNextValueOf from there.
						activeBuffer.append(toSqlLiteral(inputXMLParser.getFirstValueOf("ActionId",0)));
						for(int k=1;k<userSize;k++)
						{
							activeBuffer.append(",");
							activeBuffer.append(toSqlLiteral(inputXMLParser.getNextValueOf("ActionId")));
						}
						activeBuffer.append(")");
					}
					// Both counts written below come from this one counter, so TotalNoOfRecords
					// always equals NoOfRecordsFetched.
					int recordsFetched = 0;
					resultSet = stmt.executeQuery(activeBuffer.toString());
					if (resultSet != null)
					{
						outputXMLBuffer.append("<ActionLogs>\n");
						while (resultSet.next())
						{
							recordsFetched++;
							outputXMLBuffer.append("<ActionLog>\n");
							outputXMLBuffer.append(outputXMLGen.writeValueOf("ActionId",resultSet.getString(1)));
							outputXMLBuffer.append(outputXMLGen.writeValueOf("Category",resultSet.getString(2)));
							outputXMLBuffer.append(outputXMLGen.writeValueOf("ActionName",resultSet.getString(3)));
							outputXMLBuffer.append(outputXMLGen.writeValueOf("EnableLog",resultSet.getString(4)));
							String commentStr = resultSet.getString(5);
							// wasNull refers to the getString just above it. A NULL comment is
							// passed to writeValueOf as null, while a non-null comment is trimmed
							// first.
							if(resultSet.wasNull())
							{
								outputXMLBuffer.append(outputXMLGen.writeValueOf("Comment", null));
							}
							else
							{
								outputXMLBuffer.append(outputXMLGen.writeValueOf("Comment", commentStr.trim()));
							}
							outputXMLBuffer.append("</ActionLog>\n");
						}
						outputXMLBuffer.append("</ActionLogs>\n");
					}
					outputXMLBuffer.append(outputXMLGen.writeValueOf("NoOfRecordsFetched",String.valueOf(recordsFetched)));
					outputXMLBuffer.append(outputXMLGen.writeValueOf("TotalNoOfRecords",String.valueOf(recordsFetched)));
				}
			}//endif
			else
			{
				outputXMLBuffer = new StringBuffer(100);
				outputXMLBuffer.append(outputXMLGen.createOutputFile("NGOGetSystemLogPreferences"));
				outputXMLBuffer.append(outputXMLGen.writeValueOf("Status",String.valueOf(dataCode)));
				outputXMLBuffer.append(outputXMLGen.writeValueOf("Error",JTSDBError.getMessage(dataCode,con,userDatabaseId)));
			}
			outputXMLBuffer.append(outputXMLGen.closeOutputFile("NGOGetSystemLogPreferences"));

			// These closes run only on success. The finally block closes the same objects again,
			// which JDBC allows because closing an already closed statement or result set has no
			// effect.
			resultSet1 = null;
			errorDescription = null;

			if(resultSet != null)
			{
				resultSet.close();
			}
			if(stmt != null)
			{
				stmt.close();
			}

			if(pStmt != null)
			{
				pStmt.close();
			}
		}//end of try
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1003;
			if(e.getErrorCode() == 0)
			{
				errorDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
			{
				errorDescription = e.getMessage();
			}
		}
		catch(NumberFormatException e)
		{
			// The NumberFormatException and NullPointerException paths leave errorDescription
			// null, so the JTSException carries only the code.
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorDescription = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errorCode = -1000;
			errorDescription = e.toString();
		}
		finally 
		{
			try
			{
				if(resultSet != null)
				{
					resultSet.close();
				}
				if(stmt != null)
				{
					stmt.close();
				}
				if(pStmt != null)
				{
					pStmt.close();
				}
			}
			catch(Exception e)
			{
			}
			if(errorCode != 0)
			{
				// A nonzero code discards any XML built so far and replaces the return with this
				// exception.
				throw new JTSException(errorCode,errorDescription);
			}
		}
		return outputXMLBuffer.toString();
	}

	// Quotes a value as an SQL string literal so it cannot alter the query
	private static String toSqlLiteral(Object value)
	{
		// Single quotes are doubled, so it's becomes 'it''s', and a null value becomes the text
		// 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
