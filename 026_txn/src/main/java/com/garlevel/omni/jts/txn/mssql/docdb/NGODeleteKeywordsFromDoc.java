/*
 * Deletes keywords from one document through the PRTDeleteKeywordsFromDoc stored procedure and
 * returns an XML status reply. The execute method reads the user, document, group, keyword list
 * and CurrentDateTime from the request. It packs the keywords into at most ten string parameters,
 * runs the call and reads a status from the result rows. For four lock-conflict codes the reply
 * also names the lock holder and the lock text. Failures become a JTSException thrown from the
 * finally block after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.util.StringTokenizer;

public class NGODeleteKeywordsFromDoc extends NGOServerInterface
{
 	public String execute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException
	{
		StringBuffer sbTemp = null;
		CallableStatement stmt = null;
		int iError = 0;
		String sError = null;

		try
		{
			// A non-numeric UserDBId, DocumentIndex or GroupIndex raises NumberFormatException,
			// reported as -1012; an empty GroupIndex becomes 0.
			int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			int iDocumentIndex = Integer.parseInt(objParser.getValueOf("DocumentIndex"));
			String sGroupIndex = objParser.getValueOf("GroupIndex");
			short siGroupIndex = sGroupIndex.equals("")?(short)0:Short.parseShort(sGroupIndex);
			String sCurrentDateTime = objParser.getValueOf("CurrentDateTime");

			String sFieldName = null;
			  
			StringBuffer objFieldName = null;
			 			
			// Each Keyword value is followed by JTSConstant.Char255, and the StringTokenizer below
			// treats every character of that string as a delimiter.
			int iNoOfFields = objParser.getNoOfFields("Keyword");
			if(iNoOfFields > 0)
			{
				StringBuffer objField = new StringBuffer();
				objField.append(objParser.getFirstValueOf("Keyword"));
				objField.append(JTSConstant.Char255);
				for(int iArrCtr=1;iArrCtr<iNoOfFields;iArrCtr++)
				{
					objField.append(objParser.getNextValueOf("Keyword"));
					objField.append(JTSConstant.Char255);
				}
				sFieldName = objField.toString();
			}
			else sFieldName = "";
			
			stmt = con.prepareCall("exec PRTDeleteKeywordsFromDoc ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			stmt.setInt(1, iUserDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// A DocumentIndex of 0 or less and a keyword count of 0 are sent as SQL NULL rather
			// than as numbers.
			if(iDocumentIndex > 0) stmt.setInt(3, iDocumentIndex); 
			else stmt.setNull(3, Types.INTEGER);
			if(iNoOfFields > 0) stmt.setInt(4, iNoOfFields); 
			else stmt.setNull(4, Types.INTEGER);
			// The short group index is bound with setInt, which widens it to an int.
			stmt.setInt(5, siGroupIndex);
			StringTokenizer stFieldName = new StringTokenizer(sFieldName, JTSConstant.Char255);
			
			StringBuffer sbFieldName = new StringBuffer();
			StringBuffer sbTempName = new StringBuffer();
			
			// pack keywords into chunks shorter than 255 characters, one chunk per parameter
				while(stFieldName.hasMoreElements())
			{
				 
				String sTempFieldName = stFieldName.nextToken();
				// A keyword joins the open chunk while chunk length plus keyword length stays
				// under 255. The separator is not counted, so a 250-character chunk takes a
				// 4-character keyword and grows to 255. Otherwise the open chunk is closed with
				// the chunk separator and the keyword starts a new one.
				if(sbFieldName.length()+sTempFieldName.length() < 255)
				{
					sbFieldName.append(sTempFieldName);
					sbFieldName.append(JTSConstant.Char255);
				}
			 	else
				{
				 	sbTempName.append(sbFieldName.toString());
				 	sbTempName.append("·");
				 	sbFieldName = new StringBuffer();
				 	sbFieldName.append(sTempFieldName);
				 	sbFieldName.append(JTSConstant.Char255);
				}
			}
			
			// Closes the last chunk. Empty chunks give no tokens below, such as the one flushed
			// before an overlong first keyword or the only one when there are no keywords.
			sbTempName.append(sbFieldName.toString());
			sbTempName.append("·");
			sFieldName = sbTempName.toString();
			StringTokenizer stFieldNameTemp = new StringTokenizer(sFieldName, "·");
			
			String sFieldNametemp = new String();
			String temp = null;
			
			// Parameters 6 to 15 take the chunks in order; slots without a chunk get SQL NULL, and
			// chunks past the tenth are not sent.
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
				if(temp != "")
					stmt.setString(6, temp );
				else
					stmt.setNull(6, Types.CHAR);
			}
			else
				stmt.setNull(6, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(7, temp);
					else
						stmt.setNull(7, Types.CHAR);
			}
			else
				stmt.setNull(7, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(8, temp);
					else
						stmt.setNull(8, Types.CHAR);
			}
			else
				stmt.setNull(8, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(9, temp);
					else
						stmt.setNull(9, Types.CHAR);
			}
			else
				stmt.setNull(9, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(10, temp);
					else
						stmt.setNull(10, Types.CHAR);
			}
			else
				stmt.setNull(10, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(11, temp);
					else
						stmt.setNull(11, Types.CHAR);
			}
			else
				stmt.setNull(11, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(12, temp);
					else
						stmt.setNull(12, Types.CHAR);
			}
			else
				stmt.setNull(12, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(13, temp);
					else
						stmt.setNull(13, Types.CHAR);
			}
			else
				stmt.setNull(13, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(14, temp);
					else
						stmt.setNull(14, Types.CHAR);
			}
			else
				stmt.setNull(14, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(15, temp);
					else
						stmt.setNull(15, Types.CHAR);
			}
			else
				stmt.setNull(15, Types.CHAR);

		// An empty CurrentDateTime is passed as SQL NULL; any other text goes to parameter 16 as
		// given.
		if (sCurrentDateTime.equals("") || sCurrentDateTime.length() == 0)
			stmt.setNull(16, Types.CHAR);
		else
			stmt.setString(16, sCurrentDateTime);			
					stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			stmt.execute();


			// Status stays -1 if no result set or row comes back. With several rows the last row's
			// first column wins, while the lock fields keep the values from the last lock-conflict
			// row.
			int iRetCode = -1;
		 	int iLockByUser = 0;
		 	String sLockMsg = null;
		 	boolean bLockHeld = false;
		
			ResultSet rs = stmt.getResultSet();
			if(rs != null)
			{
							
							while (rs.next())
							{
					iRetCode = rs.getInt(1);
					// Only these four return codes count as a lock conflict. For them the lock
					// owner and lock text are read from columns 2 and 3, and a SQL NULL text
					// becomes null.
					if ((iRetCode == -50021) || (iRetCode == -50026) || (iRetCode == -50147) || (iRetCode == - 50190))		   			
					{
					bLockHeld = true;
					iLockByUser=rs.getInt(2);
					
					sLockMsg=rs.getString(3);
					// wasNull is checked first, so a NULL lock text stays null and never reaches
					// trim.
					sLockMsg=rs.wasNull()?null:sLockMsg.trim();
						
					 
					}
				}
			}
			sbTemp = new StringBuffer(500);
			// The reply root is named NGODeleteKeywords, the same name the keyword-only delete
			// uses.
			sbTemp.append(objGen.createOutputFile("NGODeleteKeywords"));
			sbTemp.append(objGen.writeValueOf("Status", String.valueOf(iRetCode)));

			if (iRetCode < 0)
			{
				// For a lock conflict the reply carries LockByUser and LockMessage. Error uses the
				// lock text when present, otherwise the JTSDBError message for the code.
				if(bLockHeld)	 
		      	{
		      		sbTemp.append(objGen.writeValueOf("LockByUser", String.valueOf(iLockByUser)));
		          	sbTemp.append(objGen.writeValueOf("LockMessage", sLockMsg));
		          	if(sLockMsg!=null)
		          		sbTemp.append(objGen.writeValueOf("Error", sLockMsg));
		          	else
		           		sbTemp.append(objGen.writeValueOf("Error", JTSDBError.getMessage(iRetCode, con, iUserDBId)));
		      	}
		      	else 
		      	{
		      		sbTemp.append(objGen.writeValueOf("Error", JTSDBError.getMessage(iRetCode, con, iUserDBId)));
		      	}	 
			}
			 
			sbTemp.append(objGen.closeOutputFile("NGODeleteKeywords"));
			stmt.close();
			stmt = null;
		}
		catch (SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			iError = -1003;
			// Error code 0 with SQL state 08S01 gets the JTSSQLError message plus the state in
			// brackets; a nonzero code keeps the driver's message.
			if((se.getErrorCode()) == 0)
			{
				sError = (se.getSQLState()).equalsIgnoreCase("08S01")?new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString():sError;
			}
			else
				sError = se.getMessage();
		}
		catch (NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("", ne);
			iError = -1012;
		}
		catch (NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			iError = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			iError = -1000;
			sError = e.toString();
		}
		catch (Error err)
		{
			iError = -1000;
			sError = err.toString();
		}
		finally
		{
			// Closes the statement on paths where the try block never reached its own close; close
			// errors are ignored so the recorded error survives.
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (Exception e)
			{
			}

			// Any recorded error is thrown after cleanup, so the return below runs only on
			// success.
			if (iError != 0)
				throw new JTSException(iError, sError);
		}
		
		return sbTemp.toString();
	}
}
