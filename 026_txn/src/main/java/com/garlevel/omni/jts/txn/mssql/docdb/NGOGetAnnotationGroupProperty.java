/*
 * Fetches the properties of one annotation group by calling PRTGetAnnotationGroupProperty with
 * DocumentIndex, PageNo and AnnotationIndex, each sent as SQL NULL when empty. The first result
 * set gives a status; a negative status yields only an Error element. Otherwise the second result
 * set supplies the group's fields, with column 8 streamed as text. The third supplies
 * AnnotationData elements built from binary column 3. Exceptions map to codes thrown as a
 * JTSException after the statement is closed.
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

import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetAnnotationGroupProperty extends NGOServerInterface 
{
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer opXml = null;
		CallableStatement cstmt = null;
		int error = 0;
		String errorDescription = null;
		byte[] outBuf = null;
		
		
		try
		{
			// The call is prepared before the inputs are parsed, so a parse failure still leaves a
			// statement for finally to close.
			cstmt = con.prepareCall("exec PRTGetAnnotationGroupProperty ?,?,?,?,?");
			int userDBId=Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			String str = sXMLParser.getValueOf("DocumentIndex");
			if(str.equals(""))
				cstmt.setNull(3,java.sql.Types.INTEGER);
			else
				cstmt.setInt(3,Integer.parseInt(str));
			str = sXMLParser.getValueOf("PageNo");
			if(str.equals(""))
				cstmt.setNull(4,java.sql.Types.INTEGER);
			else
				cstmt.setInt(4,Integer.parseInt(str));
			str = sXMLParser.getValueOf("AnnotationIndex");
			if(str.equals(""))
				cstmt.setNull(5,java.sql.Types.INTEGER);
			else
				cstmt.setInt(5,Integer.parseInt(str));				
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			cstmt.execute();		
			// This 512-char buffer is reused for every row's character stream.
			char[] cBuffer=new char[512]; 
			int value_int = 0;
			ResultSet rs = cstmt.getResultSet();
			if(rs!=null)
			{
				// Only the first column of the last status row is kept; no rows leave it at 0.
				while(rs.next())
					value_int = rs.getInt(1);
			}
			opXml = new StringBuffer(500);
			opXml.append(xmlGen.createOutputFile("NGOGetAnnotationGroupProperty"));
			// The status is written exactly as the procedure returned it, and only a negative
			// value adds an Error element.
			opXml.append(xmlGen.writeValueOf("Status", String.valueOf(value_int)));
			if(value_int < 0)
			{
				opXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(value_int, con, userDBId)));
			}
			else
			{
				if(cstmt.getMoreResults())
				{
					rs = cstmt.getResultSet();
					while(rs.next())
					{						
						String value_str = rs.getString(2);
						// PageNo and AnnotGroupIndex are read as strings and trimmed, unlike the
						// integer reads in the list call.
						opXml.append(xmlGen.writeValueOf("PageNo", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(3);
						opXml.append(xmlGen.writeValueOf("AnnotGroupIndex", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(4);
						opXml.append(xmlGen.writeValueOf("AnnotGroupName", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(5);
						opXml.append(xmlGen.writeValueOf("AccessType", rs.wasNull()?null:value_str.trim()));						
						
						// Column 8 is read as a character stream in chunks of up to 512 chars, and
						// a null reader leaves the buffer empty.
						Reader reader = rs.getCharacterStream(8); 
						
						int i=0;
						StringBuffer annotationBuffer  = new StringBuffer();
						while(reader!=null && (i=reader.read(cBuffer))!=-1) 
							annotationBuffer.append(new String(cBuffer, 0, i));
						// No other getter ran since getCharacterStream, so wasNull here refers to
						// column 8.
						opXml.append(xmlGen.writeValueOf("AnnotationBuffer", rs.wasNull()?null:annotationBuffer.toString().trim()));
						value_str = rs.getString(10);
						opXml.append(xmlGen.writeValueOf("AnnotationType", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(11);
						opXml.append(xmlGen.writeValueOf("CreationDateTime", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(12);
						opXml.append(xmlGen.writeValueOf("LoginUserRights", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(13);
						opXml.append(xmlGen.writeValueOf("RevisedDateTime", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(14);
						opXml.append(xmlGen.writeValueOf("FinalizedFlag", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(15);
						opXml.append(xmlGen.writeValueOf("FinalizedDateTime", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(16);
						opXml.append(xmlGen.writeValueOf("FinalizedBy", rs.wasNull()?null:value_str.trim()));
						value_str = rs.getString(17);
						opXml.append(xmlGen.writeValueOf("FinalizedByUser", rs.wasNull()?null:value_str.trim()));
					}
				}
				if(cstmt.getMoreResults())
				{
					rs = cstmt.getResultSet();
					while(rs.next())
					{					
						StringBuffer appendBuf=new StringBuffer();
						// Column 3 of the third result set is read in 512-byte chunks, each
						// decoded with the server's configured charset.
						InputStream binary = rs.getBinaryStream(3);
						if(!rs.wasNull())						
						{
							while(true)
							{
								byte[] line=new byte[512];
								int n=binary.read(line);
								if(n==-1)
									break;
								appendBuf.append(new String(line, 0, n, DatabaseTransactionServer.charSet));
							}
						}
						// wasNull still refers to column 3, and the extra "Binary" argument is
						// passed to the generator for this element.
						opXml.append(xmlGen.writeValueOf("AnnotationData", rs.wasNull()?null:appendBuf.toString(),"Binary"));
					}					
				}
			}
			opXml.append(xmlGen.closeOutputFile("NGOGetAnnotationGroupProperty"));
			outBuf=null;
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("",se);
			error = -1003;
			// With no vendor error code, the description comes from the SQLState through
			// JTSSQLError, with the state added in parentheses.
			if(se.getErrorCode() == 0)
				errorDescription = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			else
				errorDescription = se.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			error = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			error = -1001;
		}
		catch(Exception cnf)
		{
			DatabaseTransactionServer.errorlog.debug("",cnf);
			error = -1000;
			errorDescription = cnf.toString();
		}
		catch(Error cnf)
		{
			DatabaseTransactionServer.errorlog.debug("",cnf);
			error = -1000;
			errorDescription = cnf.toString();
		}
		finally
		{
			try
			{
				if(cstmt != null)
					cstmt.close();
			}
			catch(Exception e)
			{
				//Don't do any thing here				
			}
			// The code is thrown only after the statement close has been attempted, so a
			// successful run alone reaches the return.
			if(error != 0)
				throw new JTSException(error,errorDescription);
		}		
		return opXml.toString();
	}
}
