/*
 * Registers a form through the PRTRegisterForm stored procedure and returns an XML reply. The
 * single execute method reads request values from the parser and binds them as ten call
 * parameters, sending an empty value as SQL NULL. It then runs the call and reads a status row,
 * and when the status is not negative it also reads a second result set of form rows, each written
 * as a Form element. A negative status adds an Error element whose text comes from JTSDBError. The
 * finally block closes the statement and turns any caught failure into a JTSException with a main
 * code.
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

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGORegisterForm extends NGOServerInterface
{
	public String execute(Connection con,XMLParser sXMLParser,XMLGenerator sXMLGen)throws JTSException
	{
		StringBuffer sOutputXml = null;
		CallableStatement cstmt 			= null;
		int		iMainCode		= 0;
		String	sSubCode		= null;
		try
		{
			// UserDBId has no empty fallback, so an empty or non-numeric value throws
			// NumberFormatException, which is reported as main code -1012.
			int userDBId	= Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			String sTemp	= sXMLParser.getValueOf("DuplicateName");
			// Only the first character of DuplicateName is kept, and char 0 marks it as absent so
			// that parameter 9 is later bound as NULL.
			char chDuplicate = (sTemp.equals("")) ? (char) 0 : sTemp.charAt(0);
			int length	= 0;
			sTemp	= sXMLParser.getValueOf("NameLength");
			// NameLength is trimmed before parsing, and both an empty value and 0 bind parameter
			// 10 as NULL, so a length of zero cannot be sent.
			length		= (sTemp.equals("")) ? 0 : Integer.parseInt(sTemp.trim());
			// The placeholders are bound by position below, so their order must match the
			// procedure's parameter list.
			cstmt = con.prepareCall("exec PRTRegisterForm ?,?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			// Parameter 2 is the server's own host name, not a value from the request.
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			sTemp	= sXMLParser.getValueOf("CreationDateTime");
			if(sTemp.equals(""))
				cstmt.setNull(3, Types.CHAR);
			else
				cstmt.setString(3, sTemp);
			// DataDefIndex has no empty-string fallback, so it must be present and numeric.
			cstmt.setInt(4, Integer.parseInt(sXMLParser.getValueOf("DataDefIndex")));
			sTemp	= sXMLParser.getValueOf("FormName");
			if(sTemp.equals(""))
				cstmt.setNull(5, Types.CHAR);
			else
				cstmt.setString(5, sTemp);
			sTemp	= sXMLParser.getValueOf("FormType");
			// Only the first character of FormType is sent; for example "Template" is bound as
			// "T".
			char chType	= sTemp.equals("") ? 0 : sTemp.charAt(0);
			if(chType ==0)
				cstmt.setNull(6, Types.CHAR);
			else
				cstmt.setString(6, String.valueOf(chType));
			sTemp	= sXMLParser.getValueOf("Comment");
			if(sTemp.equals(""))
				cstmt.setNull(7, Types.CHAR);
			else
				cstmt.setString(7, sTemp);
			// The form buffer is read with the Binary option and encoded in the server's character
			// set, and the stream length is the encoded byte count, which is larger than the
			// string length when characters take several bytes.
			sTemp	= sXMLParser.getValueOf("FormBuffer","Binary");
			byte[] buffer = new byte[sTemp.length()];
			byte[] bytes = sTemp.getBytes(DatabaseTransactionServer.charSet);
			cstmt.setBinaryStream(8,new ByteArrayInputStream(bytes),bytes.length);

			if(chDuplicate != (char) 0)
				cstmt.setString(9, String.valueOf(chDuplicate));
			else
				cstmt.setNull(9, Types.CHAR);
			if(length != 0)
				cstmt.setInt(10, length);
			else
				cstmt.setNull(10, Types.INTEGER);

			// The query timeout is looked up per cabinet, using the CabinetName from the request.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cstmt.execute();
			sOutputXml	= new StringBuffer(500);
			sOutputXml.append(sXMLGen.createOutputFile("NGORegisterForm"));
			int iStatus	= 0;
			new String();
			ResultSet rsRes = cstmt.getResultSet();
			// The first result set holds the status row; if it is missing or empty, iStatus stays
			// 0, no Status element is written, and the form rows are still read.
			if(rsRes!=null && rsRes.next())
			{
				iStatus	= rsRes.getInt(1);
				sOutputXml.append(sXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			}
			if(iStatus >= 0)
			{
				// The second result set lists form records, and each is mapped by column position
				// 1 to 14.
				if(cstmt.getMoreResults() == true)
				{
					rsRes = cstmt.getResultSet();
					while(rsRes.next())
					{
						sOutputXml.append("<Form>\n");
						sOutputXml.append(sXMLGen.writeValueOf("FormIndex",String.valueOf(rsRes.getInt(1))));
						sTemp	= rsRes.getString(2);
						// A NULL string column becomes empty text; wasNull must be checked right
						// after the getString it refers to.
						sOutputXml.append(sXMLGen.writeValueOf("FormName",(rsRes.wasNull()) ? "":  sTemp.trim()));
						sTemp		= rsRes.getString(3);
						// A NULL type column is written as a one-character string holding char 0,
						// not as empty text; Locked below is handled the same way.
						sOutputXml.append(sXMLGen.writeValueOf("FormType",String.valueOf((rsRes.wasNull())? (char) 0 : sTemp.charAt(0))));
						sOutputXml.append(sXMLGen.writeValueOf("Owner",String.valueOf(rsRes.getShort(4))));
						sTemp		= rsRes.getString(5);
						sOutputXml.append(sXMLGen.writeValueOf("CreationDateTime",(rsRes.wasNull()) ? "" : sTemp.trim()));
						sTemp		= rsRes.getString(6);
						sOutputXml.append(sXMLGen.writeValueOf("RevisedDateTime",(rsRes.wasNull()) ? "" : sTemp.trim()));
						sTemp		= rsRes.getString(7);
						sOutputXml.append(sXMLGen.writeValueOf("AccessedDateTime",(rsRes.wasNull()) ? "" : sTemp.trim()));
						sOutputXml.append(sXMLGen.writeValueOf("DataDefIndex",String.valueOf(rsRes.getInt(8))));
						sTemp		= rsRes.getString(9);
						sOutputXml.append(sXMLGen.writeValueOf("Comment",(rsRes.wasNull())? "" :  sTemp.trim()));
						sTemp		= rsRes.getString(10);
						sOutputXml.append(sXMLGen.writeValueOf("DataDefName",(rsRes.wasNull()) ? "" : sTemp.trim()));
                                                sTemp		= rsRes.getString(11);
                                                sOutputXml.append(sXMLGen.writeValueOf("Locked",String.valueOf((rsRes.wasNull())? (char) 0 : sTemp.charAt(0))));
                                                sOutputXml.append(sXMLGen.writeValueOf("LockedBy",String.valueOf(rsRes.getInt(12))));

                                                sTemp		= rsRes.getString(13);
                                                // Unlike the earlier columns, a NULL LockMessage or
                                                // LockByUser passes null to writeValueOf.
                                                sOutputXml.append(sXMLGen.writeValueOf("LockMessage",(rsRes.wasNull())? null :  sTemp.trim()));

                                                sTemp		= rsRes.getString(14);
                                                sOutputXml.append(sXMLGen.writeValueOf("LockByUser",(rsRes.wasNull())? null :  sTemp.trim()));
						sOutputXml.append("</Form>\n");
					}
				}
			
			}
			// JTSDBError turns a negative status into message text, using the same connection and
			// user.
			if(iStatus	< 0)
			{
				sOutputXml.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, userDBId)));
			}
			sOutputXml.append(sXMLGen.closeOutputFile("NGORegisterForm"));
			// Nulling the reference after closing it on success stops the finally block from
			// closing the statement a second time.
			cstmt.close();
			cstmt = null;
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			// A parse failure is reported as -1012 with no sub-message.
			iMainCode	= -1012;
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iMainCode	= -1003;
			// With error code 0, SQL state 08S01 gets a built sub-message; any other state keeps
			// the driver's.
			if(sqle.getErrorCode() == 0)
			{
				if("08S01".equalsIgnoreCase(sqle.getSQLState()))
					sSubCode	=  new StringBuffer().append( new JTSSQLError(sqle.getSQLState()).getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
				else
					sSubCode	= sqle.getMessage();
			}
			else
				sSubCode	= sqle.getMessage();
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			// A null pointer is reported as -1001 with no sub-message.
			iMainCode	= -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			iMainCode	= -1000;
			sSubCode	= e.toString();
		}
		catch(Error e)
		{
			// Errors are reported as -1000 with their text, like exceptions, but they are not
			// logged.
			iMainCode	= -1000;
			sSubCode	= e.toString();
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
			}
			catch(Exception e){ }
			// Throwing from finally replaces the return, so a caller gets either the complete XML
			// or a JTSException, never partial output.
			if(iMainCode	!= 0)
			{
				throw new JTSException(iMainCode, sSubCode);
			}
		}
		return sOutputXml.toString();
	}
}
