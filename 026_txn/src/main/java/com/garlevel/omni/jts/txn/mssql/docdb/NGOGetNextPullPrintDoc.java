/*
 * Calls PRTGetNextPullPrintdoc to fetch a batch of pull-print documents. The request supplies the
 * user id, document type, date-time, a comma-separated list of application names and a record
 * count. The first result set carries the status. When that status is not negative, the next
 * result set becomes one Document element per row inside PullPrintDocuments, followed by the
 * fetched count taken from output parameter 7. A negative status yields an Error element instead.
 * Any failure is logged, the statement is closed, and a JTSException with a negative code is
 * thrown from finally.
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

public class NGOGetNextPullPrintDoc extends NGOServerInterface
{

	/**
	 * This method executes the PRTGetNextPullPrintdoc procedure and forms the xml output.
	 */

	public String execute(Connection conn, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
	{
		// Local Declarations
		StringBuffer cabinetNamesList = null;
		StringTokenizer nameToken = null;
		ResultSet rsGetNextPullPrintDoc = null;
		ResultSet tempRS = null;
		CallableStatement objCallableSt = null;
		
		StringBuffer XMLOutput = null;
		// Record count actually passed to the procedure, after capping at the server batch size.
		short sRecords = 0;
		
		/* Input Parameters */
		int lUserDBId = 0;
		char cDocumentType = 0;
		String cCreatedByAppName = null;
		String cCurrentDateTime = null;
		short sNoOfRecToFetch = 0;
		
		/* Result set values */
		String cDocumentIndex = null,
			   cVersionNo = null,
			   cDocumentName = null,
			   cPullPrintFlag = null,
			   nISIndex = null,
			   cDocumentTypeRS = null,
			   cAppName = null,
			   cVolumeId = null;
		// Status from the first result set. It stays 0 when that set has no rows, and 0 is treated
		// as success.
		int nStatus = 0;

		/* Exception Handling variables */
		int errCode = 0;
		// Stays null for the -1012 and -1001 codes. It is set for the other codes.
		String errString = null;

		try
		{
			// Reading Input Parameter Values
			lUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			
			String documentType = xmlParser.getValueOf("DocumentType");
			// Only the first character of DocumentType is kept. Empty means no type filter.
			if (documentType.equals(""))
				cDocumentType = 0;
			else
				cDocumentType = documentType.charAt(0);
			
			// CurrentDateTime is Optinal.
			cCurrentDateTime = xmlParser.getValueOf("CurrentDateTime");
			cCreatedByAppName = xmlParser.getValueOf("CreatedByAppName");
			
			String noOfRecordsToFetch = xmlParser.getValueOf("NoOfRecordsToFetch");
			if (noOfRecordsToFetch.equals(""))
				sNoOfRecToFetch = 0;
			else
				sNoOfRecToFetch = Short.parseShort(noOfRecordsToFetch);
			
			// Caps the request at the batch size: with batchSize 100, a request of 500 becomes 100
			// and a request of 20 stays 20. A count of 0 or below is later sent as NULL.
			sRecords = sNoOfRecToFetch < DatabaseTransactionServer.batchSize ? sNoOfRecToFetch : (short) DatabaseTransactionServer.batchSize;
			
			// Allocating Required Objects Dynamically
			objCallableSt = conn.prepareCall("exec PRTGetNextPullPrintdoc ?,?,?,?,?,?,?");
			
			// Setting IN Parameters
			objCallableSt.setInt(1, lUserDBId);
			objCallableSt.setString(2, DatabaseTransactionServer.hostName);
			
			// An empty CurrentDateTime is sent as NULL so the procedure can apply its own default.
			if (!cCurrentDateTime.equals(""))
				objCallableSt.setString(3, cCurrentDateTime);
			else
				objCallableSt.setNull(3, Types.CHAR);
			
			if (cDocumentType != 0) {
				// The type is sent as the character followed by one space, so 'D' becomes "D ".
				String objectTypeStr = new StringBuffer().append(cDocumentType).append(" ").toString();
				objCallableSt.setString(4, objectTypeStr);
			} else
				objCallableSt.setNull(4, Types.CHAR);
			
			// Passing the Incoming Application Name to the procedure
			cabinetNamesList = new StringBuffer("(");
			// Builds a parenthesised, quoted list from the comma-separated names, for example "A,
			// B'C" becomes ('A','B''C'). Empty tokens from consecutive commas are skipped, and an
			// empty input gives "()".
			nameToken = new StringTokenizer(cCreatedByAppName, ",");
			while (nameToken.hasMoreTokens()) 
			{
				String name = nameToken.nextToken().trim();
				cabinetNamesList.append("'");
				// Quotes inside a name are doubled so the quoted list stays intact
				cabinetNamesList.append(name.replace("'", "''"));
				cabinetNamesList.append("'");
				
				// If there is next name in the chain then add comma
				// Otherwise the string is holding the last name in chain
				if (nameToken.hasMoreTokens()) 
					cabinetNamesList.append(",");
			}
			// Closing the '(" of query
			cabinetNamesList.append(")");
			// The whole list is bound as one string parameter and is not split into separate
			// parameters.
			objCallableSt.setString(5, new String(cabinetNamesList.toString()));
			
			if (sRecords > 0)
				objCallableSt.setShort(6, sRecords);
			else
				objCallableSt.setNull(6, Types.SMALLINT);
			
			// Output parameter holding the number of records fetched
			objCallableSt.registerOutParameter(7, Types.SMALLINT);
			objCallableSt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			objCallableSt.execute();

			// Declarations
			short cTotFetch = 0;
			
			// Resulting the Current Row

			tempRS = objCallableSt.getResultSet();
			// When the first result set has several rows, the status kept is the one in the last
			// row.
			if (tempRS != null)
			{
				while (tempRS.next()) 
				{
					nStatus = tempRS.getInt(1);
				}
			}

			XMLOutput = new StringBuffer(500);
			XMLOutput.append(xmlGen.createOutputFile("NGOGetNextPullPrintDoc"));
			XMLOutput.append(xmlGen.writeValueOf("Status", String.valueOf(nStatus)));
						
			// An error reply holds Status and Error only, with no document list and no fetched
			// count.
			if (nStatus < 0)
			{
				String errorString = JTSDBError.getMessage(nStatus, conn, lUserDBId);
				XMLOutput.append(xmlGen.writeValueOf("Error", errorString));
			}
			else
			{
				// Fetching the Record(s) from the ResultSet
				if (objCallableSt.getMoreResults())
				{
					// Reached only when getMoreResults reports a second result set. Otherwise
					// PullPrintDocuments is omitted, but NoOfRecordsFetched is still written.
					rsGetNextPullPrintDoc = objCallableSt.getResultSet();
					XMLOutput.append("<PullPrintDocuments>\n");
					while (rsGetNextPullPrintDoc.next()) 
					{
						XMLOutput.append("<Document>\n");
						
						/* Getting Document Index */
						cDocumentIndex = rsGetNextPullPrintDoc.getString(1);
						// wasNull refers to the column read just before it. Each column is
						// therefore checked immediately after its getString, before trim is
						// called.
						String docIndex = rsGetNextPullPrintDoc.wasNull() ? null : cDocumentIndex.trim();
						XMLOutput.append(xmlGen.writeValueOf("DocumentIndex", docIndex));
						
						/* Getting Version No */
						cVersionNo = rsGetNextPullPrintDoc.getString(2);
						String versionNo = rsGetNextPullPrintDoc.wasNull() ? null : cVersionNo.trim();
						XMLOutput.append(xmlGen.writeValueOf("VersionNo", versionNo));
						
						/* Getting Document Name */
						cDocumentName = rsGetNextPullPrintDoc.getString(3);
						String documentName = rsGetNextPullPrintDoc.wasNull() ? null : cDocumentName.trim();
						XMLOutput.append(xmlGen.writeValueOf("DocumentName", documentName));
						
						/* Getting ISIndex */
						nISIndex = rsGetNextPullPrintDoc.getString(4);
						// The NULL state of column 4 is saved now, because reading column 5 resets
						// what wasNull reports.
						boolean isIndexNull = rsGetNextPullPrintDoc.wasNull();
						String isIndex = nISIndex + "#";
						cVolumeId = rsGetNextPullPrintDoc.getString(5);
						isIndex += cVolumeId;
						// ISIndex joins column 4 and column 5 with '#', so "12" and "3" give
						// "12#3". If either column is NULL, the element is written with null.
						isIndex = (isIndexNull || rsGetNextPullPrintDoc.wasNull()) ? null : isIndex.trim();
						XMLOutput.append(xmlGen.writeValueOf("ISIndex", isIndex));
						
						/* Getting PullpprintFlag */
						cPullPrintFlag = rsGetNextPullPrintDoc.getString(6);
						String pullPrintFlag = rsGetNextPullPrintDoc.wasNull() ? null : cPullPrintFlag.trim();
						XMLOutput.append(xmlGen.writeValueOf("PullPrintFlag", pullPrintFlag));
						
						/* Getting Document Type */
						cDocumentTypeRS = rsGetNextPullPrintDoc.getString(7);
						// Reuses the input variable documentType. Its request value has already
						// been bound to parameter 4.
						documentType = rsGetNextPullPrintDoc.wasNull() ? null : cDocumentTypeRS.trim();
						XMLOutput.append(xmlGen.writeValueOf("DocumentType", documentType));
						
						/* Getting Application Name */
						cAppName = rsGetNextPullPrintDoc.getString(8);
						String createdByAppName = rsGetNextPullPrintDoc.wasNull() ? null : cAppName.trim();
						XMLOutput.append(xmlGen.writeValueOf("CreatedByAppName", createdByAppName));
						
						XMLOutput.append("</Document>\n");
					}
					XMLOutput.append("</PullPrintDocuments>\n");
				}
				// The output parameter is read after both result sets have been walked, the order
				// JDBC drivers commonly require for output values.
				cTotFetch = objCallableSt.getShort(7);
				XMLOutput.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(cTotFetch)));
			}
			
			XMLOutput.append(xmlGen.closeOutputFile("NGOGetNextPullPrintDoc"));
			
		}
		catch (SQLException se) 
		{
			DatabaseTransactionServer.errorlog.debug("", se);
			errCode = -1003;
			// With vendor error code 0, the message is derived from the SQL state through
			// JTSSQLError. Otherwise the driver's message is used.
			if (se.getErrorCode() == 0)
				errString = new StringBuffer().append(new JTSSQLError(se.getSQLState()).getMessage()).append("(SQL State : ").append(se.getSQLState()).append(")").toString();
			else
				errString = se.getMessage();
		} catch (NumberFormatException nfe) 
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		} catch (NullPointerException npe) 
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		} catch (Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errString = e.toString();
		} catch (Error err) 
		{
			// Errors are logged and reported as -1000, the same code as a generic exception.
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errString = err.toString();
		} finally 
		{
			// Close failures are swallowed so that they cannot hide the error code being thrown
			// below.
			try {
				if (objCallableSt != null) 
					objCallableSt.close();
			} 
			catch (Exception ignored) {}
			
			// Thrown after the close, so a failed call never returns partial XML.
			if (errCode != 0) 
				throw new JTSException(errCode, errString);
		}
		return XMLOutput.toString();
	}
}
