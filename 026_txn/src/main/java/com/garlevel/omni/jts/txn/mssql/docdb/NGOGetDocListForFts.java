/*
 * Lists documents for full-text-search indexes by calling the stored procedure PRTGetDocForFtsId
 * and turning its result sets into an XML reply. execute reads the user database id and the
 * FtsIndex values from the request, packs the indexes into up to five string parameters, and runs
 * the call with the cabinet's query timeout. The first result set carries a status. When that
 * status is not negative, the second result set supplies one Document element per row. Every
 * exception is mapped to a numeric code and rethrown as JTSException after the statement is
 * closed.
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

/**
 * Holds no fields, so each execute call works only on its own connection, parser and generator.
 */
public class NGOGetDocListForFts extends NGOServerInterface
{

	/***********************************************************************************
	 * Request XMl will look like
	 * <?xml version="1.0"?> <NGOGetDocListForFts> <CabinetName></CabinetName>
	 * <UserDBId></UserDBId> <FtsIndex></FtsIndex> </NGOGetDocListForFts>
	 ***********************************************************************************
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{

		// Stays 0 on success; each catch sets it to a nonzero code, and that alone decides whether
		// execute throws or returns the XML.
		int errCode = 0;
		String errDescription = null;
		StringBuffer outputXML = null;
		CallableStatement callStmt = null;
		int returnValue = 0;

		try
		{

			String cabinetName = parser.getValueOf("CabinetName");
			// Non-numeric or empty text makes parseInt throw NumberFormatException, which is
			// reported as code -1012.
			int userDbId = Integer.parseInt(parser.getValueOf("UserDBId"));

			// Position 1 takes the user database id, position 2 the host name, and positions 3 to
			// 7 the index chunks.
			callStmt = con.prepareCall("exec PRTGetDocForFtsId ?,?,?,?,?,?,?");
			callStmt.setInt(1, userDbId);
			callStmt.setString(2, DatabaseTransactionServer.hostName);

			/***************************************************************************
			 * Storing all fts indices retrieved from the input XML in a local string
			 * object and the string containing indices are send to exe
			 **************************************************************************/

			int noOfFtsIndex = parser.getNoOfFields("FtsIndex");
			// Next free parameter position; it advances each time a chunk is bound, and the loops
			// below fill positions up to 7.
			int noOfParamInSp = 3;

			if (noOfFtsIndex > 0)
			{
				StringBuffer indexBuffer = new StringBuffer(255);
				String value = parser.getFirstValueOf("FtsIndex");
				// The length of the index string passed to exe should be less than 255
				// characters

				if (value.length() + 2 <= 255)
				{
					// The +2 check counts this opening parenthesis and the closing one added
					// later, so a 253-character first index fits exactly: 253 + 2 = 255.
					indexBuffer.append("(");
					indexBuffer.append(value);
				}

				for (int i = 1; i < noOfFtsIndex; i++)
				{
					value = parser.getNextValueOf("FtsIndex");
					// The +1 covers the comma. For example, "(12" (length 3) plus "34" gives 3 + 2
					// + 1 = 6 ≤ 255, so the buffer becomes "(12,34" and later "(12,34)".
					if (indexBuffer.length() + value.length() + 1 <= 255)
					{
						indexBuffer.append(",");
						indexBuffer.append(value);
					}
					else
					{
						// A full chunk is bound to the next parameter, and a new chunk starts with
						// a comma. Consecutive parameters therefore continue one comma-separated
						// list, where only the first chunk starts with "(" and only the last ends
						// with ")".
						callStmt.setString(noOfParamInSp++, indexBuffer.toString());
						indexBuffer = new StringBuffer(255);
						indexBuffer.append(",");
						indexBuffer.append(value);
					}
				}

				// The closing parenthesis is added only to the final chunk, and only while a
				// parameter slot from 3 to 7 is still free.
				if (noOfParamInSp <= 7 && indexBuffer.length() > 0)
					callStmt.setString(noOfParamInSp++, indexBuffer.append(")").toString());
			}

			// Setting the remaining parameters which are expected in SP but couldn't be
			// read from parser.
			while (noOfParamInSp <= 7)
			{
				// Unfilled index slots are bound as SQL NULL of type CHAR, so all seven
				// placeholders always have a value before execute.
				callStmt.setNull(noOfParamInSp, java.sql.Types.CHAR);
				noOfParamInSp++;
			}

			// The timeout comes from the server properties for the named cabinet.
			callStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callStmt.execute();

			ResultSet resultSet = callStmt.getResultSet();

			// Built only after the call succeeds. Any failure before this point leaves it null,
			// but it also sets errCode, so the final return is not reached.
			outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOGetDocListForFts"));
			if (resultSet != null)
			{
				// Only the first row's first column is read as the status. With no result set or
				// no rows, the status stays 0.
				if (resultSet.next())
				{
					returnValue = resultSet.getInt(1);
				}
			}
			// Status -50112 is reported as success
			if (returnValue == -50112)
			returnValue = 0;
			outputXML.append(generator.writeValueOf("Status", String.valueOf(returnValue)));

			if (returnValue < 0)
			{
				// A negative status is turned into message text, looked up with the code, the
				// connection and the user database id, and no document rows are read.
				outputXML.append(generator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDbId)));
			}
			else
			{

				int colInt;
				short colShort;
				float colFloatValue;
				String colString = null;

				// Document rows come from the second result set. If there is none, the reply holds
				// only the status.
				if (callStmt.getMoreResults())
				{

					resultSet = callStmt.getResultSet();

					while (resultSet.next())
					{
						outputXML.append("<Document>\n");

						// Columns are read by fixed position; columns 3, 23, 24, 32, 37 and 41 are
						// not read at all.
						colInt = resultSet.getInt(1);
						outputXML.append(generator.writeValueOf("DocumentIndex", String.valueOf(colInt)));

						colFloatValue = resultSet.getFloat(2);
						outputXML.append(generator.writeValueOf("DocumentVersionNo", String.valueOf(colFloatValue)));

						colString = resultSet.getString(4);
						// wasNull is checked right after getString, so a SQL NULL becomes a null
						// value and trim is applied only to non-null text.
						outputXML.append(generator.writeValueOf("DocumentName", (resultSet.wasNull()) ? null : colString.trim()));

						colShort = resultSet.getShort(5);
						outputXML.append(generator.writeValueOf("OwnerIndex", String.valueOf(colShort)));

						colString = resultSet.getString(6);
						outputXML.append(generator.writeValueOf("CreationDateTime", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(7);
						outputXML.append(generator.writeValueOf("RevisedDateTime", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(8);
						outputXML.append(generator.writeValueOf("AccessDateTime", (resultSet.wasNull()) ? null : colString.trim()));

						colInt = resultSet.getInt(9);
						outputXML.append(generator.writeValueOf("DataDefIndex", String.valueOf(colInt)));

						colString = resultSet.getString(10);
						outputXML.append(generator.writeValueOf("VersionFlag", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(11);
						outputXML.append(generator.writeValueOf("DocumentType", (resultSet.wasNull()) ? null : colString.trim()));

						colInt = resultSet.getInt(12);
						outputXML.append(generator.writeValueOf("CreatedByApp", String.valueOf(colInt)));

						colString = resultSet.getString(13);
						// Columns 13 and 14 are each followed by "#", with NULL written as empty
						// text. For example, "5" and "7" give "5#7#", and two NULLs give "##".
						StringBuffer strISIndex = new StringBuffer();
						strISIndex.append((resultSet.wasNull()) ? "" : colString.trim());
						strISIndex.append("#");
						colString = resultSet.getString(14);
						strISIndex.append((resultSet.wasNull()) ? "" : colString.trim());
						strISIndex.append("#");
						outputXML.append(generator.writeValueOf("ISIndex", strISIndex.toString()));

						colInt = resultSet.getInt(15);
						outputXML.append(generator.writeValueOf("NoOfPages", String.valueOf(colInt)));

						colInt = resultSet.getInt(16);
						outputXML.append(generator.writeValueOf("DocumentSize", String.valueOf(colInt)));

						colInt = resultSet.getInt(17);
						outputXML.append(generator.writeValueOf("FTSDocumentIndex", String.valueOf(colInt)));

						colString = resultSet.getString(18);
						outputXML.append(generator.writeValueOf("ODMADocumentIndex", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(19);
						outputXML.append(generator.writeValueOf("EnableLog", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(20);
						outputXML.append(generator.writeValueOf("DocumentLock", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(21);
						outputXML.append(generator.writeValueOf("Comment", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(22);
						outputXML.append(generator.writeValueOf("Author", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(25);
						// FTSFlag is written as read, without a wasNull check or trim.
						outputXML.append(generator.writeValueOf("FTSFlag", colString));

						colString = resultSet.getString(26);
						outputXML.append(generator.writeValueOf("DocStatus", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(27);
						outputXML.append(generator.writeValueOf("ExpiryDateTime", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(28);
						// FinalizedFlag is null-checked but not trimmed.
						outputXML.append(generator.writeValueOf("FinalizedFlag", (resultSet.wasNull()) ? null : colString));

						colString = resultSet.getString(29);
						outputXML.append(generator.writeValueOf("FinalizedDateTime", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(30);
						outputXML.append(generator.writeValueOf("CheckoutStatus", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(31);
						outputXML.append(generator.writeValueOf("ACL", (resultSet.wasNull()) ? null : colString.trim()));

						colInt = resultSet.getInt(33);
						outputXML.append(generator.writeValueOf("DocOrderNo", String.valueOf(colInt)));

						colString = resultSet.getString(34);
						outputXML.append(generator.writeValueOf("ReferenceFlag", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(35);
						outputXML.append(generator.writeValueOf("LoginUserRights", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(36);
						outputXML.append(generator.writeValueOf("Owner", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(38);
						outputXML.append(generator.writeValueOf("LockByUser", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(39);
						outputXML.append(generator.writeValueOf("FinalizedBy", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(40);
						outputXML.append(generator.writeValueOf("CheckoutBy", (resultSet.wasNull()) ? null : colString.trim()));

						colString = resultSet.getString(42);
						String dataDefName = (resultSet.wasNull()) ? null : colString.trim();
						outputXML.append(generator.writeValueOf("DataDefName", (resultSet.wasNull()) ? null : dataDefName.trim()));
						outputXML.append("</Document>\n");

					}// while
				}
			}

			// Reached only when no exception occurred, so a successful reply is always closed with
			// the matching root element.
			outputXML.append(generator.closeOutputFile("NGOGetDocListForFts"));

		}// try

		catch (SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			// With a driver error code of 0, the text comes from JTSSQLError keyed by SQLState,
			// with the state appended; otherwise the driver's own message is used.
			if (e.getErrorCode() == 0)
				errDescription = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errDescription = e.getMessage();
		}// catch

		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1012;

		}// catch

		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;

		}// catch

		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDescription = e.toString();

		}// catch
		catch (Error e)
		{
			// Errors are also turned into code -1000 with their text, but unlike the other cases
			// they are not logged.
			errCode = -1000;
			errDescription = e.toString();
		}
		finally
		{

			try
			{
				// A failure while closing is ignored, so it cannot replace the outcome already
				// recorded in errCode.
				if (callStmt != null)
					callStmt.close();
			}
			catch (Exception e)
			{
					

			}
		}
		// The statement is already closed here, so a thrown JTSException carries only the code and
		// description collected above.
		if (errCode != 0)
		{
			JTSException jtsex = new JTSException(errCode, errDescription);
			throw jtsex;
		}

		return outputXML.toString();

	}// execute

}// class
