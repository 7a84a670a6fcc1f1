/*
 * Calls the PRTGetNextPullPrintdoc stored procedure for a user and turns the documents it returns
 * into an XML reply. Input values from the parser are defaulted, or set to SQL NULL when empty,
 * and fill six IN parameters. Three OUT parameters return a status, a count of fetched records and
 * a cursor of rows. A negative status writes an Error element in place of the document list. Any
 * exception is mapped to a numeric code, and the finally block closes the statement and then
 * throws a JTSException.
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
import java.util.StringTokenizer;

public class NGOGetNextPullPrintDoc extends NGOServerInterface {

	/**
	 * This method calls 'PRTGetNextPullPrintdoc' to get the documents for pull Print
	 * It requires the following input values from XML
	 * UserDBId,DocumentType,CurrentDateTime,CreatedByAppName,NoOfRecordsToFetch
	 * 
	 * @param	con
	 * 			RDBMS Connection Object
	 * @param	inputParser
	 * 			holds XML i/p String
	 * @param	generator
	 * 			to generate XML o/p String
	 * @return	String
	 * 			XML o/p String
	 * 	 		
	 */
	public String execute(Connection con, XMLParser inputParser, XMLGenerator generator) throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement stmt = null;
		int errorCode = 0;
		String errorMessage = null;

		try{
			// UserDBId is required: an empty or non-numeric value throws NumberFormatException,
			// which ends the call with code -1012.
			int			userDBId = Integer.parseInt(inputParser.getValueOf("UserDBId"));
			String		stringData; 
			char		docType;

			String		currentDateTime = inputParser.getValueOf("CurrentDateTime");
			String		createdByAppName = inputParser.getValueOf("CreatedByAppName");
			stringData	=	inputParser.getValueOf("NoOfRecordsToFetch");
			// An empty value becomes 0, which later sends SQL NULL. A value outside the short
			// range, such as 40000, throws NumberFormatException and gives -1012.
			short		noOfRecsToFetch = stringData.equals("")? 0 : Short.parseShort(stringData);

			stringData	= inputParser.getValueOf("DocumentType");
			// Only the first character of DocumentType is sent. The char 0 marks "not given", so
			// that parameter 4 becomes NULL.
			docType	= stringData.equals("")? ((char)0) : stringData.charAt(0);

			stmt	=	con.prepareCall("{call PRTGetNextPullPrintdoc(?,?,?,?,?,?,?,?,?)}");

			// Caps the request at the server batch size. With batchSize 100, a request of 500
			// becomes 100, while a request of 40 stays 40.
			if (noOfRecsToFetch < DatabaseTransactionServer.batchSize)		
				;//do nothing
			else
				noOfRecsToFetch = (short)DatabaseTransactionServer.batchSize;

			//set in params
			stmt.setInt(1, userDBId);
			// The server's own host name is passed here, not a value from the input XML.
			stmt.setString(2, DatabaseTransactionServer.hostName);

			// An empty date is sent as a NULL of CHAR type, so the procedure receives no date at
			// all.
			if (!currentDateTime.equals(""))	
				stmt.setString(3, currentDateTime);
			else
				stmt.setNull(3, java.sql.Types.CHAR);
			if (docType != ((char)0))
				stmt.setString(4, String.valueOf(docType));
			else
				stmt.setNull(4, java.sql.Types.CHAR);

			StringBuffer appstring=new StringBuffer("(");

			// Commas split the names. Each name is trimmed, has its single quotes doubled and is
			// wrapped in quotes, so "ab, c'd" becomes ('ab','c''d') and an empty value gives ().
			// The procedure receives the whole list as one string.
			StringTokenizer st=new StringTokenizer(createdByAppName,",");

			// builds a quoted, comma separated list of application names
			while(st.hasMoreTokens())
			{
				String appName=st.nextToken();
				appstring.append("'");
				appstring.append(appName.trim().replace("'", "''"));
				appstring.append("'");

				if(st.hasMoreTokens())
					appstring.append(",");
			}
			appstring.append(")");
			stmt.setString(5, new String(appstring.toString()));

			// Zero, which is what an empty input gives, and any negative count send NULL in place
			// of a limit.
			if (noOfRecsToFetch > 0)
				stmt.setShort(6, noOfRecsToFetch);
			else
				stmt.setNull(6, java.sql.Types.SMALLINT);

			//registering out Params
			stmt.registerOutParameter(7, java.sql.Types.INTEGER);	// Status
			stmt.registerOutParameter(8, java.sql.Types.SMALLINT);	// no of recs fetched
			// The cursor OUT type comes from the Oracle JDBC driver, so the statement needs that
			// driver to register it.
			stmt.registerOutParameter(9, oracle.jdbc.OracleTypes.CURSOR);	//Cursor to hold the documents

			//set timeout
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputParser.getValueOf("CabinetName")));
			// The timeout is set per cabinet before execution. OUT parameters can be read only
			// after execute returns.
			stmt.execute();

			int				status 		 = stmt.getInt(7);
			String			columnValue = null;
			ResultSet		results 	 = null;
			short			noOfRecs 	 = 0;

			//Now create the outputXML
			outputXML	= new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetNextPullPrintDoc"));

			outputXML.append(generator.writeValueOf("Status", String.valueOf(status)));

			// A negative status means the procedure failed. Its text is looked up through
			// JTSDBError with the same connection and user, and no document list or count is
			// written.
			if (status < 0)
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
			else{
				results = (ResultSet)stmt.getObject(9);

				// When the cursor is null, the PullPrintDocuments element is left out entirely,
				// but NoOfRecordsFetched is still written.
				if (results != null){
					outputXML.append("<PullPrintDocuments>\n");

					while(results.next()){
						//creating string to return
						outputXML.append("<Document>\n");

						columnValue = results.getString(1);
						// wasNull is checked right after each getString, so a SQL NULL column is
						// written as null instead of being trimmed.
						outputXML.append(generator.writeValueOf("DocumentIndex", (results.wasNull()? null : columnValue.trim())));	
						columnValue = results.getString(2);
						outputXML.append(generator.writeValueOf("VersionNo", (results.wasNull()? null : columnValue.trim())));	
						columnValue = results.getString(3);
						outputXML.append(generator.writeValueOf("DocumentName", (results.wasNull()? null : columnValue.trim())));	

						// ISIndex joins columns 4 and 5 as "x#y". It is written as null when
						// either column is NULL.
						String isIndex = results.getString(4);
						boolean isIndexNull = results.wasNull();
						isIndex=isIndex+"#";
						isIndex=isIndex+results.getString(5);
						outputXML.append(generator.writeValueOf("ISIndex", ((isIndexNull || results.wasNull())? null : isIndex.trim())));	

						columnValue = results.getString(6);
						outputXML.append(generator.writeValueOf("PullPrintFlag", (results.wasNull()? null : columnValue.trim())));	

						columnValue = results.getString(7);
						outputXML.append(generator.writeValueOf("DocumentType", (results.wasNull()? null : columnValue.trim())));	

						columnValue = results.getString(8);
						outputXML.append(generator.writeValueOf("CreatedByAppName", (results.wasNull()? null : columnValue.trim())));	

						outputXML.append("</Document>\n");
					}
					outputXML.append("</PullPrintDocuments>\n");

					// The cursor is closed only on this path. After an exception, only the
					// statement is closed, in the finally block.
					results.close();
				}
				// The count comes from OUT parameter 8 as the procedure reports it; it is not
				// counted from the rows written above.
				noOfRecs = stmt.getShort(8);
				outputXML.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(noOfRecs)));
			}
			outputXML.append(generator.closeOutputFile("NGOGetNextPullPrintDoc"));
		}
		catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1003;
			// A vendor error code of 0 means the message is built from JTSSQLError's text for the
			// SQLState, followed by "(SQL State : X)". Otherwise the driver's own message is used.
			if(e.getErrorCode()==0)
			{
				JTSSQLError error = new JTSSQLError(e.getSQLState()); 
				errorMessage  = new StringBuffer().append(error.getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errorMessage=e.getMessage();
		}
		catch(NumberFormatException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			// NumberFormatException and NullPointerException set only a code, so the JTSException
			// carries a null message.
			errorCode	= -1012;
		}
		catch(NullPointerException e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1000;
			errorMessage= e.toString();
		}
		catch(Error e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errorCode	= -1000;
			errorMessage= e.toString();
		}
		finally{
			try{
				if (stmt != null)	stmt.close();
			}catch(Exception e){}
			// The throw comes after the close, so the return below is reached only when no error
			// code was set, and outputXML is then non-null.
			if (errorCode != 0) throw new JTSException(errorCode, errorMessage);
		}
		return outputXML.toString();
	}
}
