/*
 * Fetches a batch of documents for full-text indexing through the PRTGetDocForFTS stored procedure
 * and writes the result as XML. execute reads request values from the parser and binds nine inputs
 * plus one SMALLINT output, sending each empty value as SQL NULL or a default. It then reads a
 * status result set and, when the status is not negative, a second result set of document rows.
 * The output parameter supplies TotalNoOfRecords, while a negative status writes an Error element
 * instead. Failures become JTSException codes, thrown after the statement is closed in finally.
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

public class NGOFTSGetDocForFTS extends NGOServerInterface
{
	public NGOFTSGetDocForFTS()
	{
	}
	
	public String execute(Connection con, XMLParser parser,XMLGenerator generator ) throws JTSException{
		StringBuffer outputXml = null;
		CallableStatement cs = null;
        int errCode = 0;
        String errDesc = null;
        try
		{
			String tmpStr="";
			
			// UserDBId has no default, so an empty or non-numeric value raises
			// NumberFormatException, which is reported as -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			
			String sCurrDateTime = parser.getValueOf("CurrentDateTime");			
			
			tmpStr = parser.getValueOf("FoldDocIndex");
			// -1 marks a missing index, and the binding below sends any negative index as NULL.
			int foldDocIndex=tmpStr.equals("")?-1:Integer.parseInt(tmpStr);
				
			tmpStr = parser.getValueOf("FoldDocFlag");
			char cFoldDocFlag=tmpStr.equals("")?'\0':tmpStr.charAt(0);

			tmpStr = parser.getValueOf("NoOfRecordsToFetch");
			// The value is trimmed before parsing, and anything outside the short range, such as
			// 40000, throws NumberFormatException and gives -1012.
			short noOfRecords = tmpStr.equals("")?(short)0:Short.parseShort(tmpStr.trim());
			// The fetch size is capped at the server-wide batch size. With a server batch of 100,
			// asking for 500 sends 100 and asking for 20 sends 20. An empty value gives 0, which
			// is sent as NULL.
			short batchSize = (short)(noOfRecords<DatabaseTransactionServer.batchSize?noOfRecords:DatabaseTransactionServer.batchSize);
			
			tmpStr = parser.getValueOf("DocumentType");
			char cDocumentType=tmpStr.equals("")?'\0':tmpStr.charAt(0);
			
			tmpStr = parser.getValueOf("PreviousIndex");
			int previousIndex = tmpStr.equals("")?-1:Integer.parseInt(tmpStr);
			
			tmpStr = parser.getValueOf("IncludeSubFolder");
			// Unlike the other optional fields, an empty IncludeSubFolder defaults to 'N' and is
			// always bound as a value, never as NULL.
			char cIncludeSubFolders = tmpStr.equals("")?'N':tmpStr.charAt(0);
			
			String sProcCall="exec PRTGetDocForFTS ?,?,?,?,?,?,?,?,?,?";
			cs = con.prepareCall(sProcCall);
			// Each placeholder's position comes from this counter, so the blocks below must stay
			// in the procedure's argument order; moving one shifts every later argument.
			int noOfParams = 1;
			cs.setInt(noOfParams++,userDBId);
			cs.setString(noOfParams++,DatabaseTransactionServer.hostName);
			if(!sCurrDateTime.equals(""))
				cs.setString(noOfParams++,sCurrDateTime);
			else
				cs.setNull(noOfParams++,Types.CHAR);
			if(foldDocIndex>=0)
				cs.setInt(noOfParams++,foldDocIndex);
			else
				cs.setNull(noOfParams++,Types.INTEGER);
			if(cFoldDocFlag!='\0')
				cs.setString(noOfParams++,String.valueOf(cFoldDocFlag));
			else
				cs.setNull(noOfParams++,Types.CHAR);		
			if (batchSize > 0)
				cs.setShort(noOfParams++,batchSize);
			else
				cs.setNull(noOfParams++,Types.SMALLINT);
			if(cDocumentType!='\0')
				cs.setString(noOfParams++,String.valueOf(cDocumentType));
			else
				cs.setNull(noOfParams++,Types.CHAR);
			if(previousIndex>-1)
				cs.setInt(noOfParams++,previousIndex);
			else
				cs.setNull(noOfParams++,Types.INTEGER);
			cs.setString(noOfParams++,String.valueOf(cIncludeSubFolders));
			// The tenth placeholder is the SMALLINT output, read back later as the total record
			// count.
			cs.registerOutParameter(noOfParams++,Types.SMALLINT);
				
			// The timeout is looked up for the cabinet named in the request.
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cs.execute();
			outputXml = new StringBuffer(500);
			String tmpRet = generator.createOutputFile("NGOFTSGetDocForFTS");
			outputXml.append(tmpRet);
			int status = 0;
			String tmpStr1;
			StringBuffer tmpBuffer2;

			// The first result set carries the status. If it has several rows, the last row sets
			// status, and each row writes its own Status element. With no rows, status stays 0.
			ResultSet rs = cs.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					status = rs.getInt(1);
					tmpBuffer2 = new StringBuffer();
					tmpBuffer2.append("Status");
					tmpStr1 = String.valueOf(status);
					tmpRet = generator.writeValueOf(tmpBuffer2.toString(), tmpStr1);
					outputXml.append(tmpRet);
				}
			}
			tmpStr = new String();
			String documentName,documentType,createdByAppName;
			int docIndex,ftsIndex,ftsSubIndex;
			String ftsFlag;
			short totalRecords = 0;
			int folderIndex;
	
			if (status >= 0){
				// Document rows arrive as the second result set and are read only after a
				// non-negative status. The FTSDocuments wrapper is written even when that set has
				// no rows.
				if (cs.getMoreResults()){
					rs = cs.getResultSet();
					outputXml.append("<FTSDocuments>\n");
					while (rs.next()) {
						outputXml.append("<FTSDocument>\n");
						docIndex = rs.getInt(1);
						outputXml.append(generator.writeValueOf("DocumentIndex",String.valueOf(docIndex)));
						documentName = rs.getString(2);
						// wasNull guards the trim, so a NULL name is written as null instead of
						// throwing.
						outputXml.append(generator.writeValueOf("DocumentName",rs.wasNull()?null:documentName.trim()));
						ftsIndex = rs.getInt(3);
						ftsSubIndex = rs.getInt(4);
						StringBuffer temp = new StringBuffer();
						temp.append(ftsIndex);
						temp.append("#");
						temp.append(ftsSubIndex);
						// The two indexes are joined with '#', so index 12 with sub-index 3
						// becomes "12#3".
						outputXml.append(generator.writeValueOf("ISIndex",temp.toString()));
						ftsFlag = rs.getString(5);
						outputXml.append(generator.writeValueOf("FTSFlag", ftsFlag));
						documentType = rs.getString(6);
						// Only the first character of the type is kept, and a NULL type is written
						// as a one-character string holding '\0'.
						outputXml.append(generator.writeValueOf("DocumentType", String.valueOf(rs.wasNull()?'\0':documentType.charAt(0))));
						createdByAppName = rs.getString(7);
						outputXml.append(generator.writeValueOf("CreatedByAppName", rs.wasNull()?null:createdByAppName.trim()));
						folderIndex = rs.getInt(8);
						outputXml.append(generator.writeValueOf("ParentFolderIndex", String.valueOf(folderIndex)));
						outputXml.append("</FTSDocument>\n");
					}
					outputXml.append("</FTSDocuments>\n");
				}
			}
			// Output parameter 10 is read only after the result sets have been consumed, and it is
			// read whatever the status.
			totalRecords = cs.getShort(10);
			if (status >= 0)
				outputXml.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(totalRecords)));
			// JTSDBError turns the negative status into a message, using the same connection and
			// user.
			if (status < 0)
				outputXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
			
			tmpRet = generator.closeOutputFile("NGOFTSGetDocForFTS");
			outputXml.append(tmpRet);
			cs.close();
			cs = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			// Every SQL failure maps to -1003. The description is filled from the vendor message
			// when the error code is non-zero, or from JTSSQLError for state 08S01 when it is
			// zero; otherwise it stays null.
			errCode = -1003;
			if (e.getErrorCode() == 0)			
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					errDesc = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			// Raised by the Integer and Short parsing of request values.
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e) 
		{			
			errCode = -1000;
			errDesc = e.toString();			
		}
		finally 
		{
			try 
			{
				// The statement is still non-null here only when an exception skipped the close at
				// the end of the try block. Close failures are ignored so that the error code
				// below still surfaces.
				if (cs != null) 
				{
					cs.close();
					cs = null;
				}
			}
			catch(Exception e) 
			{				
				
			}
			// The throw comes before the return, so after an early failure the null outputXml is
			// never read.
			if(errCode!=0) 				
				throw new JTSException(errCode,errDesc);
			
			return outputXml.toString();
		}
	}
}
