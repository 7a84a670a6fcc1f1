/*
 * Deletes a list of keywords by calling the PRTDeleteKeywords stored procedure and returns an XML
 * status reply. The execute method reads UserDBId, GroupIndex and the repeated Keyword fields from
 * the request parser. It joins the keywords with a separator and repacks them into chunks that
 * fill up to ten string parameters. It then runs the call and writes the first result column as
 * Status. Any failure becomes an error code and message, thrown as a JTSException from the finally
 * block after the statement is closed.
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
import java.util.StringTokenizer;

public class NGODeleteKeywords extends NGOServerInterface
{
 	public String execute(Connection con, XMLParser objParser, XMLGenerator objGen) throws JTSException
	{
		StringBuffer sbTemp = null;
		CallableStatement stmt = null;
		int iError = 0;
		String sError = null;

		try
		{
			// A non-numeric UserDBId or GroupIndex raises NumberFormatException and ends as error
			// -1012; an empty GroupIndex is sent as 0.
			int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			String sGroupIndex = objParser.getValueOf("GroupIndex");
			short siGroupIndex = sGroupIndex.equals("")?(short)0:Short.parseShort(sGroupIndex);
	
			String sFieldName = null;
			  
			StringBuffer objFieldName = null;
			 			
			// Each Keyword value gets a trailing separator, so alpha and beta give alpha,
			// separator, beta, separator; with no keywords the string stays empty and parameter 3
			// becomes SQL NULL.
			int iNoOfFields = objParser.getNoOfFields("Keyword");
			if(iNoOfFields > 0)
			{
				StringBuffer objField = new StringBuffer();
				objField.append(objParser.getFirstValueOf("Keyword"));
				objField.append("\u00ff");
				for(int iArrCtr=1;iArrCtr<iNoOfFields;iArrCtr++)
				{
					objField.append(objParser.getNextValueOf("Keyword"));
					objField.append("\u00ff");
				}
				sFieldName = objField.toString();
			}
			else sFieldName = "";
			
			// Parameters 1 to 4 carry the user, this server's host name, the keyword count and the
			// group; parameters 5 to 14 take the packed keyword chunks.
			stmt = con.prepareCall("exec PRTDeleteKeywords ?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			stmt.setInt(1, iUserDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			if(iNoOfFields > 0) stmt.setInt(3, iNoOfFields); 
			else stmt.setNull(3, Types.INTEGER);
			stmt.setShort(4, siGroupIndex);
			StringTokenizer stFieldName = new StringTokenizer(sFieldName, "\u00ff");
			
			StringBuffer sbFieldName = new StringBuffer();
			StringBuffer sbTempName = new StringBuffer();
			
			// pack keywords into chunks shorter than 255 characters, one chunk per parameter
				while(stFieldName.hasMoreElements())
			{
				 
				String sTempFieldName = stFieldName.nextToken();
				// The length test leaves out the separator appended after the keyword, so a
				// 250-character chunk takes a 4-character keyword (254) and ends at 255. A keyword
				// that alone reaches 255 flushes an empty chunk and starts a new chunk of its own.
				if(sbFieldName.length()+sTempFieldName.length() < 255)
				{
					sbFieldName.append(sTempFieldName);
					sbFieldName.append("\u00ff");
				}
			 	else
				{
				 	sbTempName.append(sbFieldName.toString());
				 	sbTempName.append("·");
				 	sbFieldName = new StringBuffer();
				 	sbFieldName.append(sTempFieldName);
				 	sbFieldName.append("\u00ff");
				}
			}
			
			// Flushes the last open chunk; StringTokenizer drops empty tokens, so empty chunks,
			// including the lone one when there are no keywords, give no parameter values.
			sbTempName.append(sbFieldName.toString());
			sbTempName.append("·");
			sFieldName = sbTempName.toString();
			StringTokenizer stFieldNameTemp = new StringTokenizer(sFieldName, "·");
			
			String sFieldNametemp = null;
			String temp = null;
			
			// The ten blocks below take chunks in order; once they run out the remaining
			// parameters get SQL NULL, and chunks past the tenth are never read.
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
				if(temp != "")
					stmt.setString(5, temp );
				else
					stmt.setNull(5, Types.CHAR);
			}
			else
				stmt.setNull(5, Types.CHAR);
			
			if(stFieldNameTemp.hasMoreElements())
			{
				temp = stFieldNameTemp.nextToken();
					if(temp != "")
						stmt.setString(6, temp);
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
						
					stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			stmt.execute();


			// Stays -1 when no result set or row comes back; each row overwrites it, so the last
			// row's first column is the status.
			int iRetCode = -1;
		
			ResultSet rs = stmt.getResultSet();
			if(rs != null)
			{
							
							while (rs.next())
							{
					iRetCode = rs.getInt(1);
									}
			}
			sbTemp = new StringBuffer(500);
			sbTemp.append(objGen.createOutputFile("NGODeleteKeywords"));
			sbTemp.append(objGen.writeValueOf("Status", String.valueOf(iRetCode)));

			// A negative status adds an Error text that JTSDBError looks up for that code and
			// user.
			if (iRetCode < 0)
				sbTemp.append(objGen.writeValueOf("Error", JTSDBError.getMessage(iRetCode, con, iUserDBId)));
			 
			sbTemp.append(objGen.closeOutputFile("NGODeleteKeywords"));
			stmt.close();
			stmt = null;
		}
		catch (SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			iError = -1003;
			// Error code 0 with SQL state 08S01 gets the JTSSQLError message followed by the state
			// in brackets; a nonzero code passes the driver's message through.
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
			// This close covers exception paths that skipped the close in the try block; its
			// failures are swallowed so they cannot replace the recorded error.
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

			// Throwing here means the return below runs only when nothing was caught, so sbTemp is
			// set by then.
			if (iError != 0)
				throw new JTSException(iError, sError);
		}
		
		return sbTemp.toString();
	}
}
