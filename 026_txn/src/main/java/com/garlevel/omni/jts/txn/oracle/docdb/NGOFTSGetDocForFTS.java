/*
 * Passes the caller's filters to the PRTGetDocForFTS procedure and turns its returned cursor into
 * an FTSDocuments XML list. Each optional input has an empty-string default mapped to a sentinel,
 * and each sentinel is sent as SQL NULL. The procedure's status out parameter decides between a
 * document list with a total count and an error message. Exceptions become a JTSException with a
 * numeric status after the statement is closed.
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

public class NGOFTSGetDocForFTS extends NGOServerInterface
{
	public NGOFTSGetDocForFTS()
	{}

	public String execute(Connection c, XMLParser ip, XMLGenerator op) throws JTSException 
	{
		StringBuffer outputXML=null;
		CallableStatement callStmt=null;
		int status=0;
		String error=null;

		try
		{
			// parse input values
			int userDBId=Integer.parseInt(ip.getValueOf("UserDBId"));
			String currentDateTime = ip.getValueOf("CurrentDateTime");

			String foldDocIndex = ip.getValueOf("FoldDocIndex");
			// -1 marks a missing folder or document index and is sent as NULL below.
			int foldIndex = (foldDocIndex.equals(""))? -1 : Integer.parseInt(foldDocIndex);

			String folderFlag = ip.getValueOf("FoldDocFlag");
			// The NUL character (code 0) marks a missing flag; only the first character of the
			// input is used.
			char foldFlag = (folderFlag.equals(""))? 0 : folderFlag.charAt(0);

			String nOfRecToFetch = ip.getValueOf("NoOfRecordsToFetch");
			short recCount = (nOfRecToFetch.equals(""))? 0 : Short.parseShort(nOfRecToFetch.trim());
			// Caps the request at the server batch size: asking for 500 with a batch size of 100
			// sends 100; an empty or negative count is sent as NULL.
			short recTOFetch = (short) ((recCount < DatabaseTransactionServer.batchSize) ? recCount : DatabaseTransactionServer.batchSize);
			 
			String docType = ip.getValueOf("DocumentType");
			char docTypeFlag = docType.equals("") ? 0 : docType.charAt(0);
			  
			String prevIndex= ip.getValueOf("PreviousIndex");
			int prvIndex = prevIndex.equals("") ? -1 : Integer.parseInt(prevIndex);
			
			String includeSubfolders = ip.getValueOf("IncludeSubFolder");
			// Defaults to 'N', so parameter 9 is always set and never NULL.
			char includeSubFolder = includeSubfolders.equals("") ? 'N' : includeSubfolders.charAt(0);

			// method call
			callStmt=c.prepareCall("{call PRTGetDocForFTS(?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			callStmt.setInt(1,userDBId);
			callStmt.setString(2,DatabaseTransactionServer.hostName);
			if (!currentDateTime.equals(""))
				callStmt.setString(3,currentDateTime);
			else
				callStmt.setNull(3,java.sql.Types.CHAR);
			if (foldIndex >= 0)
				callStmt.setInt(4,foldIndex);
			else
				callStmt.setNull(4, java.sql.Types.INTEGER);
			if (foldFlag != 0)
				callStmt.setString(5,String.valueOf(foldFlag));
			else
				callStmt.setNull(5,java.sql.Types.CHAR);
			if (recTOFetch > 0)
				callStmt.setShort(6, recTOFetch);
			else
				callStmt.setNull(6,java.sql.Types.SMALLINT);
			if (docTypeFlag != 0)
				callStmt.setString(7,String.valueOf(docTypeFlag));
			else
				callStmt.setNull(7,java.sql.Types.CHAR);		
			// Any index of 0 or more is sent; -1, the empty default, is sent as NULL.
			if (prvIndex > -1)
				callStmt.setInt(8,prvIndex);  // set only if greater than -1
			else
				callStmt.setNull(8, java.sql.Types.INTEGER);	
			callStmt.setString(9,String.valueOf(includeSubFolder));
			callStmt.registerOutParameter(10,java.sql.Types.INTEGER);
			callStmt.registerOutParameter(11,java.sql.Types.SMALLINT);
			// Parameter 12 is an Oracle ref cursor, read back later as a ResultSet.
			callStmt.registerOutParameter(12,oracle.jdbc.OracleTypes.CURSOR);
			callStmt.registerOutParameter(13,java.sql.Types.CHAR);
			// The timeout is looked up per cabinet through ServerProperty.
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(ip.getValueOf("CabinetName")));
			callStmt.execute();
			// fetch output values
			
			outputXML=new StringBuffer(500);
			outputXML.append(op.createOutputFile("NGOFTSGetDocForFTS"));
			int mainCode=callStmt.getInt(10);
			outputXML.append(op.writeValueOf("Status", String.valueOf(mainCode)));
			// Read before the status check, but only written to the reply when the status is
			// non-negative.
			short totalNoOfRecords = callStmt.getShort(11);
			if (mainCode>=0)
			{
				outputXML.append(op.writeValueOf("TotalNoOfRecords", String.valueOf(totalNoOfRecords)));
				String tempString =new String();
				ResultSet rs = (ResultSet)callStmt.getObject(12);
				outputXML.append("<FTSDocuments>\n");
				while(rs.next())
				{
					outputXML.append("<FTSDocument>\n");
					outputXML.append(op.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(1))));
					tempString = rs.getString(2);
					outputXML.append(op.writeValueOf("DocumentName", rs.wasNull() ? null : tempString.trim()));
					int physicalIndex = rs.getInt(3);
					int primaryIndex = rs.getInt(4);
					StringBuffer tempBuf = new StringBuffer();
					tempBuf.append(physicalIndex);
					tempBuf.append("#");
					tempBuf.append(primaryIndex);
					// Joins physical and primary index with '#', so 12 and 3 give "12#3".
					outputXML.append(op.writeValueOf("ISIndex", tempBuf.toString()  ));
					outputXML.append(op.writeValueOf("FTSFlag", rs.getString(5)));
					tempString = rs.getString(6);
					// The conditional has type char, so a NULL type writes the character with code
					// zero rather than the digit 0.
					outputXML.append(op.writeValueOf("DocumentType", String.valueOf(rs.wasNull() ? 0 : tempString.charAt(0))));
					tempString = rs.getString(7);
					outputXML.append(op.writeValueOf("CreatedByAppName", rs.wasNull() ? null : tempString.trim()));   
					outputXML.append(op.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(8))));
					outputXML.append("</FTSDocument>\n");
				}
				rs.close();
				outputXML.append("</FTSDocuments>\n");
			}
			else
				outputXML.append(op.writeValueOf("Error", JTSDBError.getMessage(mainCode,c,userDBId)));
			outputXML.append(op.closeOutputFile("NGOFTSGetDocForFTS"));
			callStmt.close();
			callStmt=null;
		}
		catch(SQLException e)
		{
		    DatabaseTransactionServer.errorlog.debug("",e);
	        status=-1003;
	        // With no vendor code, only SQL state 08S01 gets a mapped message; other states leave
	        // error null.
	        if(e.getErrorCode()==0)
	        {
	          if(e.getSQLState().equalsIgnoreCase("08S01"))
	           {	
	               error=new JTSSQLError(e.getSQLState()).getMessage();
			       error= error +"(SQL State : "+e.getSQLState()+")";
		      }  
	        }
	        else
	        	error=e.getMessage();
		}
		catch(NumberFormatException e)
		{
		    DatabaseTransactionServer.errorlog.debug("",e);
			status=-1012;
		}
		catch(NullPointerException e)
		{
			// Unlike the other handlers, this one does not log the exception.
			status=-1001;
		}
		catch(Exception e)
		{

			status=-1000;
			error=e.toString();
		}
		catch(Error err)
		{

			 status=-1000;
			 error=err.toString();
		}
		finally
		{
			try
			{
				if(callStmt!=null) callStmt.close();
			}
			catch(Exception e)
			{
			}
			// Throwing here means outputXML is returned only when no exception occurred.
			if(status != 0) 
			{
				throw(new JTSException(status, error)); 
			}
		}
		return outputXML.toString();
	}
}
