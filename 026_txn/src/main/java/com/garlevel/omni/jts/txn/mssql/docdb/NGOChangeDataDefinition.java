/*
 * Changes a data definition and its fields through the PRTChangeDataDefinition stored procedure,
 * then builds the XML reply from its result sets and runs any SQL text it returns. Request values
 * are bound to thirteen parameters: empty ones are sent as NULL, and repeated Field elements are
 * packed into one delimited string. The result sets are read in order: status, then the definition
 * row, then its fields. After that, a later result set may hold SQL text. This text is read as a
 * character stream and run on the same connection once the callable statement is closed. Errors
 * are rethrown as JTSException codes, but a failure of that final SQL is only logged.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOChangeDataDefinition extends NGOServerInterface{
	
	
	/**
	 * Returns the reply XML. The connection stays with the caller.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)throws JTSException
	{
		int status=0;
		CallableStatement cstmt=null;
		ResultSet rs=null;
		int mainCode=0;
		String subCode=null;
		StringBuffer outXml=null;
		
		try
		{ 
			
			// The parameters are, in order: session, host, index, name, comment, log flag, field
			// count, packed fields, type, group, extra, field limit and Unicode flag.
			cstmt = con.prepareCall("exec PRTChangeDataDefinition ?,?,?,?,?,?,?,?,?,?,?,?,?");
			int sessionId=Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt.setInt(1,sessionId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);	
			String str=parser.getValueOf("DataDefIndex");
			// Each optional value follows the same rule: an empty string is sent as NULL,
			// otherwise the value is sent, parsed when numeric.
			if (str.equals("")) { cstmt.setNull(3,Types.INTEGER); }
			else { cstmt.setInt(3,Integer.parseInt(str)); }
			str=parser.getValueOf("DataDefName");
			if (str.equals("")) { cstmt.setNull(4,Types.CHAR); }
			else { cstmt.setString(4,str); }
			str=parser.getValueOf("Comment");
			if (str.equals("")) { cstmt.setNull(5,Types.CHAR); }
			else { cstmt.setString(5,str); }
			str=parser.getValueOf("EnableLogFlag");
			if (str.equals("")) { cstmt.setNull(6,Types.CHAR); }
			else { cstmt.setString(6,str.trim()); }
			// The number of Field elements decides parameters 7 and 8. They get a count plus a
			// packed string, or 0 plus a one-character marker, or both NULL when there are no
			// fields.
			int i=parser.getNoOfFields("Field");
			if (i > 0)
			{
				StringBuffer fields = new StringBuffer(255);
				// The start and end positions confine each lookup to one Field element. Each next
				// Field is searched for from the previous element's end.
				int start = parser.getStartIndex("Field",0,0);
				int end = parser.getEndIndex("Field",start,0);
				str = parser.getValueOf("IndexId", start, end);
				// A first IndexId starting with "-1" sends count 0 instead of the list. Because
				// this is a prefix test, "-15" matches too.
				if (!str.startsWith("-1"))
				{
					cstmt.setInt(7,i);
					fields.append(str);
					// Values within a field are separated by Char255 and each field ends with
					// Char252. Two fields therefore give eight values, Char255 between them, and
					// Char252 after each field.
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("IndexName", start, end));
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("IndexType", start, end));
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("IndexLength", start, end));
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("UsefulInfoFlag", start, end));
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("UsefulInfoSize", start, end));
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("IndexAttribute", start, end));					
					fields.append(JTSConstant.Char255);
					fields.append(parser.getValueOf("IndexFlag", start, end));					
					fields.append(JTSConstant.Char252);
					// Starts at 1 because the first Field was already appended above.
					for(int itrX = 1;itrX < i;++itrX)
					{
						start = parser.getStartIndex("Field",end,0);
						end = parser.getEndIndex("Field",start,0);
						fields.append(parser.getValueOf("IndexId", start, end));
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("IndexName", start, end));
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("IndexType", start, end));
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("IndexLength", start, end));
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("UsefulInfoFlag", start, end));
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("UsefulInfoSize", start, end));
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("IndexAttribute", start, end));					
						fields.append(JTSConstant.Char255);
						fields.append(parser.getValueOf("IndexFlag", start, end));					
						fields.append(JTSConstant.Char252);
					}
					cstmt.setString(8,fields.toString());
				}
				else
				{
					cstmt.setInt(7,0);
					cstmt.setString(8,String.valueOf('\26'));
				}
			}
			else
			{
				cstmt.setNull(7,Types.INTEGER);
				cstmt.setNull(8,Types.CHAR);
			}
			str=parser.getValueOf("Type");
			if (str.equals("")) { cstmt.setNull(9,Types.CHAR); }
			else { cstmt.setString(9,str.trim()); }
			str=parser.getValueOf("GroupId");
			if (str.equals("")) { cstmt.setNull(10,Types.INTEGER); }
			else { cstmt.setInt(10,Integer.parseInt(str)); }
			str=parser.getValueOf("Extra");
			if (str.equals("")) { cstmt.setNull(11,Types.CHAR); }
			else { cstmt.setString(11,str);}
			
			str=parser.getValueOf("LimitOnFieldCount");
			if (str.equals("")) { cstmt.setNull(12,Types.INTEGER); }
			else { cstmt.setInt(12,Integer.parseInt(str));}
			
			
			// Parameter 13 tells the procedure whether the server runs in Unicode mode, as "Y" or
			// "N".
			if(DatabaseTransactionServer.unicodeFlag == true)
   			  { cstmt.setString(13,"Y"); }
   			else
   			  { cstmt.setString(13,"N"); }
 			
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();
			outXml = new StringBuffer(500);
			outXml.append(gen.createOutputFile("NGOChangeDataDefinition"));
			 rs = cstmt.getResultSet();
			 if (rs != null)
			 {
				 // With no row, status stays 0 and no Status element is written.
				 if (rs.next())
				 {
					 status = rs.getInt(1);
					 outXml.append(gen.writeValueOf("Status",String.valueOf(status)));
				 }
				 // Any non-zero status adds an Error, but a positive status still goes on to write
				 // the definition. Only a negative status stops the reply here.
				 if (status != 0)
				 { outXml.append(gen.writeValueOf("Error",JTSDBError.getMessage(status, con, sessionId))); }
				 if (status >= 0)
				 {
					 if (cstmt.getMoreResults())
					 {
						 rs = cstmt.getResultSet();
						 // The DataDefinition wrapper is written directly rather than through gen,
						 // and it is closed only after Fields.
						 outXml.append("<DataDefinition>\n");
						 if (rs.next())
						 {
							 // Columns 4 and 6 of the definition row are not written.
							 outXml.append(gen.writeValueOf("DataDefIndex", rs.getString(1)));
							 str=rs.getString(2);
							 outXml.append(gen.writeValueOf("DataDefName",(rs.wasNull() ? null : str.trim())));
							 str=rs.getString(3);
							 outXml.append(gen.writeValueOf("Comment",(rs.wasNull() ? null : str.trim())));
							 str=rs.getString(5);
							 outXml.append(gen.writeValueOf("EnableLogFlag",(rs.wasNull() ? null : str.trim())));
							 str=rs.getString(7);
							 outXml.append(gen.writeValueOf("Type",(rs.wasNull() ? null : str.trim())));
							 outXml.append(gen.writeValueOf("GroupId", rs.getString(8)));
							 str=rs.getString(9);
							 outXml.append(gen.writeValueOf("Extra", (rs.wasNull() ? null : str.trim())));
						 }
						 if (cstmt.getMoreResults())
						 {
							 rs = cstmt.getResultSet();
							 outXml.append("<Fields>\n");
							 // Each row of the third result set becomes one Field element.
							 while (rs.next())
							 {
								 outXml.append("<Field>\n");
								 outXml.append(gen.writeValueOf("IndexId", rs.getString(1)));
								 str=rs.getString(2);
								 outXml.append(gen.writeValueOf("IndexName", (rs.wasNull() ? null : str.trim())));
								 str=rs.getString(3);
								 outXml.append(gen.writeValueOf("IndexType", (rs.wasNull() ? null : str.trim())));
								 outXml.append(gen.writeValueOf("IndexLength", rs.getString(4)));
								 str=rs.getString(5);
								 outXml.append(gen.writeValueOf("IndexFlag", (rs.wasNull() ? null : str.trim())));
								 str=rs.getString(6);
								 outXml.append(gen.writeValueOf("UsefulInfoFlag", (rs.wasNull() ? null : str.trim())));
								 outXml.append(gen.writeValueOf("UsefulInfoSize", rs.getString(7)));
								 outXml.append(gen.writeValueOf("IndexAttribute", rs.getString(8)));
								 outXml.append("</Field>\n");
							 }
							 outXml.append("</Fields>\n");
						 }
						 outXml.append("</DataDefinition>\n");
					 }
				 }
			 }
			 // The reply is complete at this point, so the SQL-text step below cannot change it.
			 outXml.append(gen.closeOutputFile("NGOChangeDataDefinition"));
			 // skip the next result before reading the SQL text
			 cstmt.getMoreResults();
			
		    	Reader sqlReader;
		    	int read=-1;
		    	char[] readData = new char[255];
		    	StringBuffer dropData = new StringBuffer(4000);
		    	// The SQL text is looked for only when status is non-negative.
		    	if (status >= 0)
		    	{
		    		if (cstmt.getMoreResults())
		    		{
		    			rs = cstmt.getResultSet();
		    			if (rs.next())
		    			{
		    				sqlReader = rs.getCharacterStream(1);
		    				if (sqlReader != null)
		    				{
		    					// Only the characters actually read are appended, so a short final
		    					// chunk adds no extra characters.
		    					while ((read = sqlReader.read(readData)) != -1)
		    					{
		    						dropData.append(readData, 0, read);
		    						readData = new char[255];
		    					}
		    					sqlReader.close();
		    				}
		    			}
		    		}
		    	}
		    	if (rs != null) rs.close();
		    	// The statement is closed and set to null before the text is run, so the finally
		    	// block does not close it a second time.
		    	cstmt.close();
		    	cstmt = null;
		    	if (dropData.length() > 0)
		    	{
		    		// Execute the SQL text returned by the procedure
		    		try
		    		{
		    			Statement stmt = con.createStatement();
		    			try
		    			{
		    				// The whole returned text is run as one statement, and any failure
		    				// here is only logged. mainCode stays 0 and the reply is still
		    				// returned.
		    				stmt.execute(dropData.toString());
		    			}
		    			finally
		    			{
		    				stmt.close();
		    			}
		    		}
		    		catch (Exception e)
		    		{
		    			DatabaseTransactionServer.errorlog.debug("",e);
		    		}
		    		
		    	}
		}
		catch(SQLException e)
		{ 
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1003;
			// With no vendor error code, the sub code is built from the SQLState; otherwise the
			// driver's message is used.
			if (e.getErrorCode() == 0) { subCode=new String(new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")");	}
			else { subCode=e.getMessage();}
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1012;				
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1001;
		}  
		catch(Exception e)
		{ 
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1000;
			subCode=e.toString();
		}
		catch(Error e)
		{
			// An Error is mapped to -1000 with its text as the sub code.
			mainCode=-1000;
			subCode=e.toString(); 
		}
		finally
		{
			try
			{
				if(cstmt!=null) 
				  {cstmt.close();}
			}
			catch(Exception e){}
			
			
			
			// Throwing or returning inside finally decides the outcome, so the reply is returned
			// only when mainCode is 0.
			if(mainCode!=0){ throw new JTSException(mainCode,subCode); } 
			else{ return(outXml.toString()); }
		}
	}

}
