/*
 * Calls PRTGetNextDocForThumbNail with the user, the host and seven optional filters from the
 * input. Each row of the returned cursor is written as a Document element of an XML reply. Empty
 * inputs are passed as SQL NULL of a matching type, and numeric inputs are trimmed and parsed. A
 * non-negative status writes the count and the document list; a negative one writes an Error
 * element. Exceptions map to codes, and the finally block closes the result set and the statement
 * before throwing a JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetNextThumbNailDoc extends NGOServerInterface {

	/**
	 * This method gets the next thumbnail document
	 *  
	 * @param   con
	 * 			RDBMS Connection Object
	 * @param   inputParser
	 * 			XMLParser Object to get input parameter values
	 * @param   generator
	 * 			XMLGenerator Object to generate output XML string
	 * @return  String
	 * 		    XML output string
	 * @throws  JTSException
	 * 			thrown if the call fails
	 */
	public String execute(Connection con, XMLParser inputParser, XMLGenerator generator) throws JTSException{

		int 			errorCode 	  = 0;
		int				status		  = 0;
		String 			errorMessage  = null;
		StringBuffer	outputXML	  = null;
		CallableStatement stmt        = null;
		ResultSet		resultSet 	  = null;
		short			noOfRecsFetchd= 0;
		int				userDBId 	  = 0;
		
		try{
			// The statement is prepared before UserDBId is parsed, so a bad UserDBId still leaves
			// a statement for the finally block to close.
			stmt	=	con.prepareCall("{call PRTGetNextDocForThumbNail(?,?,?,?,?,?,?,?,?,?,?,?)}");
			userDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
			String fieldValue;
			char	ch;
			stmt.setInt(1, userDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			fieldValue		=   inputParser.getValueOf("CurrentDateTime");
			if(fieldValue.equals(""))
				stmt.setNull(3, java.sql.Types.CHAR);
			else
				stmt.setString(3, fieldValue);
			
			fieldValue		=	inputParser.getValueOf("FoldDocIndex");
			if(fieldValue.equals(""))
				stmt.setNull(4, java.sql.Types.INTEGER);
			else	
				stmt.setInt(4, Integer.parseInt(fieldValue.trim()));
				
			fieldValue		=	inputParser.getValueOf("FoldDocFlag");
			if(fieldValue.equals(""))
				stmt.setNull(5, java.sql.Types.CHAR);
			else
				stmt.setString(5, fieldValue);
			
			fieldValue		=	inputParser.getValueOf("NoOfRecordsToFetch");
			if(fieldValue.equals(""))
				stmt.setNull(6, java.sql.Types.INTEGER);
			else
				stmt.setInt(6, Integer.parseInt(fieldValue.trim()));
			
			fieldValue		=	inputParser.getValueOf("DocumentType");
			if(fieldValue.equals(""))
				stmt.setNull(7, java.sql.Types.CHAR);
			else
				stmt.setString(7, fieldValue);

			fieldValue		= inputParser.getValueOf("PreviousIndex");
			if (fieldValue.equals(""))
				stmt.setNull(8, java.sql.Types.INTEGER);
			else
				stmt.setInt(8, Integer.parseInt(fieldValue.trim()));

			fieldValue		=	inputParser.getValueOf("IncludeSubFolder");
			if (fieldValue.equals(""))
				stmt.setNull(9, java.sql.Types.CHAR);
			else
				stmt.setString(9, fieldValue);

			// OUT parameters are 10 for the status, 11 for the fetched count and 12 for the cursor
			// of documents.
			stmt.registerOutParameter(10, java.sql.Types.INTEGER);
			stmt.registerOutParameter(11, java.sql.Types.INTEGER);
			stmt.registerOutParameter(12, oracle.jdbc.OracleTypes.CURSOR);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
			stmt.execute();
					
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetNextThumbNailDoc"));
			
			status = stmt.getInt(10);
			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));
			
			if(status >= 0){
				// The fetched count is written before the document list and is read through
				// getShort.
				outputXML.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(stmt.getShort(11))));
				outputXML.append("<ThumbNailDocuments>\n");
				resultSet = (ResultSet)stmt.getObject(12);
				while(resultSet.next()){
					outputXML.append("<Document>\n");
					// getInt and getFloat return 0 for a SQL NULL, so these values are written as
					// "0" or "0.0". VersionNo always has float form, for example 1.0.
					outputXML.append(generator.writeValueOf("DocumentIndex", String.valueOf(resultSet.getInt(1))));	
					outputXML.append(generator.writeValueOf("VersionNo", String.valueOf(resultSet.getFloat(2))));	
					fieldValue = resultSet.getString(3);
					outputXML.append(generator.writeValueOf("DocumentName", fieldValue.equals("")? "" : fieldValue.trim()));	
					// Joins columns 4 and 5 as "x#y", so 12 and 3 give "12#3".
					outputXML.append(generator.writeValueOf("ISIndex", String.valueOf(resultSet.getInt(4))+"#"+resultSet.getInt(5)));
					// Only the first character of each flag column is kept.
					ch =  resultSet.getString(6).charAt(0);	
					outputXML.append(generator.writeValueOf("ThumbNailFlag", String.valueOf(ch)));	
					ch = resultSet.getString(7).charAt(0);	
					outputXML.append(generator.writeValueOf("DocumentType", String.valueOf(ch)));
					fieldValue = resultSet.getString(8);
					outputXML.append(generator.writeValueOf("CreatedByAppName", fieldValue.equals("")? "" : fieldValue.trim()));
					outputXML.append(generator.writeValueOf("NoOfPages", String.valueOf(resultSet.getInt(9))));
					fieldValue =  resultSet.getString(10);	
					// An empty PullPrintFlag becomes the char 0, which is then written as a
					// one-character string.
					outputXML.append(generator.writeValueOf("PullPrintFlag", String.valueOf(fieldValue.equals("")? ((char) 0) : fieldValue.charAt(0))));	
					// NextPage is written exactly as returned, without trimming.
					outputXML.append(generator.writeValueOf("NextPage", resultSet.getString(11)));
					outputXML.append("</Document>\n");
				}
				resultSet.close();
				// Setting the field to null after closing keeps the finally block from closing the
				// result set a second time.
				resultSet = null;
				outputXML.append("</ThumbNailDocuments>\n");
			}else{
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			}
			outputXML.append(generator.closeOutputFile("NGOGetNextThumbNailDoc"));		
		}
		catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1003;
			// The driver message is used directly here, without the SQLState lookup used by the
			// other transactions.
			errorMessage=e.getMessage();
		}
		catch(NumberFormatException e){
			// These handlers do not log and set no message, so the JTSException carries only the
			// code.
			errorCode	= -1012;
		}
		catch(NullPointerException e){
			errorCode	= -1001;
		}
		catch(Exception e){
			errorCode	= -1000;
			errorMessage= e.toString();
		}
		catch(Error e){
			errorCode	= -1000;
			errorMessage= e.toString();
		}
		finally{
			try{
				if (resultSet != null)	resultSet.close();
			}catch(Exception e){}
			try{
				if (stmt != null)	stmt.close();
			}catch(Exception e){}
			// The exception is thrown only after both the result set and the statement have been
			// closed.
			if (errorCode != 0) throw new JTSException(errorCode, errorMessage);
		}
			
		return outputXML.toString();
	}
}
