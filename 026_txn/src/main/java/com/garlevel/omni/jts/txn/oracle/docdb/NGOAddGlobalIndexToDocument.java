/*
 * Adds global index values to one document through the PRTAddGlobalIndexToDocument stored
 * procedure and builds an XML reply. execute reads the user id, document index and the repeated
 * IndexId, IndexType and IndexValue fields, packs them into one delimited string for the
 * procedure, and keeps the values of fields typed "T" in a separate string. After the call it
 * writes Status and, for negative statuses, an Error element, with lock details for four listed
 * codes. Text values are written to PDBTEXTGLOBALINDEX only when the status is 0, and the finally
 * block turns any recorded failure into a JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * The Class NGOAddGlobalIndexToDocument.
 */
public class NGOAddGlobalIndexToDocument extends NGOServerInterface
{

	/**
	 * Execute is called by NGOServerInterface class.
	 *
	 * @param con the con
	 * @param xmlParserInput the xml parser input
	 * @param xmlGeneratorOutput the xml generator output
	 * @return String
	 * @throws JTSException the JTS exception
	 */
	public String execute(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGeneratorOutput) throws JTSException
	{
		CallableStatement callStmtAddGblIndex = null;
		int jtsErrorCode = 0;
		String errorString = null;
		StringBuffer outputXML = null;
		PreparedStatement pdbUpdateGblIndex = null;

		try
		{
			// Prepare callableStatement to call PRTAddGlobalIndexToDocument
			callStmtAddGblIndex = con.prepareCall("{call PRTAddGlobalIndexToDocument(?,?,?,?,?,?,?,?,?,?,?)}");

			// Get the value from Input xml and store in Respective Variables
			String doc_index             = null;
			String index_type            = null;
			StringTokenizer indexTokens  = null;
			StringTokenizer indexTokens1 = null;
			// A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
			// the catch below turns into error code -1012.
			int userDBId                 = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));
			doc_index                    = xmlParserInput.getValueOf("DocumentIndex");
			int docIndex                 = Integer.parseInt(doc_index);
			// Collects one "id Char255 value Char252" entry for each field of type T; if no field
			// is typed T it stays empty and the later text update is skipped.
			String txt_index_values      = new String();
			// numFields counts the IndexId elements; the loop reads IndexType and IndexValue with
			// the same first/next cursor, so the three lists are expected to line up one-for-one.
			int numFields                = xmlParserInput.getNoOfFields("IndexId");

			callStmtAddGblIndex.setInt(1, userDBId);
			callStmtAddGblIndex.setString(2, DatabaseTransactionServer.hostName);

			if (doc_index != null)
			{
				callStmtAddGblIndex.setInt(3, docIndex);
			}
			else
			{
				callStmtAddGblIndex.setNull(3, java.sql.Types.INTEGER);
			}

			if (numFields > 0)
			{
				callStmtAddGblIndex.setInt(4, numFields);

				// Each entry is id, Char255, value, Char252; for example field 5 (type N, value
				// "abc") then field 7 (type T) gives "5"+Char255+"abc"+Char252+"7"+Char255+"
				// "+Char252.
				StringBuffer indexidList            = new StringBuffer(255);
				String       firstIndexValueFetched = xmlParserInput.getFirstValueOf("IndexId");

				indexidList.append(firstIndexValueFetched);
				indexidList.append(JTSConstant.Char255);
				index_type = xmlParserInput.getFirstValueOf("IndexType");
				// A text-typed field sends a single space in place of its value to the procedure;
				// its real value travels only in txt_index_values for the table update after the
				// call.
				if (index_type.trim().equalsIgnoreCase("T"))
				{
					indexidList.append(" ");
					txt_index_values = txt_index_values + firstIndexValueFetched + JTSConstant.Char255 +
						xmlParserInput.getFirstValueOf("IndexValue") + JTSConstant.Char252;
					indexidList.append(JTSConstant.Char252);
				}
				else
				{
					indexidList.append(xmlParserInput.getFirstValueOf("IndexValue"));
					indexidList.append(JTSConstant.Char252);
				}

				// Starts at 1 because the first triple was already consumed by getFirstValueOf;
				// getNextValueOf continues from that position.
				for (int iter = 1; iter < numFields; iter++)
				{
					String indexValueFetched = xmlParserInput.getNextValueOf("IndexId");
					indexidList.append(indexValueFetched);
					indexidList.append(JTSConstant.Char255);
					index_type = xmlParserInput.getNextValueOf("IndexType");

					if (index_type.trim().equalsIgnoreCase("T"))
					{
						indexidList.append(" ");
						txt_index_values = txt_index_values + indexValueFetched + JTSConstant.Char255 +
							xmlParserInput.getNextValueOf("IndexValue") + JTSConstant.Char252 ;
						indexidList.append(JTSConstant.Char252);
					}
					else
					{
						indexidList.append(xmlParserInput.getNextValueOf("IndexValue"));
						indexidList.append(JTSConstant.Char252);
					}
				}
				callStmtAddGblIndex.setString(5, indexidList.toString());
			}
			else
			{
				// With no IndexId fields both the count and the list go to the procedure as SQL
				// NULL.
				callStmtAddGblIndex.setNull(4, java.sql.Types.INTEGER);
				callStmtAddGblIndex.setNull(5, java.sql.Types.LONGVARCHAR);
			}

			callStmtAddGblIndex.setString(6, "Y");

			callStmtAddGblIndex.registerOutParameter(7, java.sql.Types.INTEGER);

			String str_current_date_time = xmlParserInput.getValueOf("CurrentDateTime");

			// An empty CurrentDateTime is passed as SQL NULL instead of an empty string.
			if (!str_current_date_time.equals(""))
			{
				callStmtAddGblIndex.setString(8, str_current_date_time);
			}
			else
				callStmtAddGblIndex.setNull(8, java.sql.Types.CHAR);

			String str_rights_flag = xmlParserInput.getValueOf("RightsFlag");

			// RightsFlag defaults to "Y" when empty; a given value is trimmed before it is passed.
			if (str_rights_flag.equals(""))
			{
				callStmtAddGblIndex.setString(9, "Y");
			}
			else
			{
				callStmtAddGblIndex.setString(9, str_rights_flag.trim());
			}

			callStmtAddGblIndex.registerOutParameter(10, java.sql.Types.SMALLINT);
			callStmtAddGblIndex.registerOutParameter(11, java.sql.Types.CHAR);

			// The timeout is looked up per cabinet, so each CabinetName can have its own limit.
			callStmtAddGblIndex.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			callStmtAddGblIndex.execute();
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGeneratorOutput.createOutputFile("NGOAddGlobalIndexToDocument"));

			// Status returned by the procedure; reported in the output, not thrown
			int status = callStmtAddGblIndex.getInt(7);

			outputXML.append(xmlGeneratorOutput.writeValueOf("Status", String.valueOf(status)));

			// If the Lock Error then show the LockByUserId and LockMessage
			if (status == -50021 || status == -50026
				|| status == -50147 || status == -50192)
			{
				outputXML.append(xmlGeneratorOutput.writeValueOf("LockByUser",
						String.valueOf(callStmtAddGblIndex.getShort(10))));
				String lockMessageText = callStmtAddGblIndex.getString(11);
				outputXML.append(xmlGeneratorOutput.writeValueOf("LockMessage",
						lockMessageText));

				if (lockMessageText == null)
				{
					outputXML.append(xmlGeneratorOutput.writeValueOf("Error",
							JTSDBError.getMessage(status, con, userDBId)));
				}
				else
				{
					outputXML.append(xmlGeneratorOutput.writeValueOf("Error", lockMessageText));
				}
			}
			else if (status < 0)
			{
				outputXML.append(xmlGeneratorOutput.writeValueOf("Error",
						JTSDBError.getMessage(status, con, userDBId)));
			}

			outputXML.append(xmlGeneratorOutput.closeOutputFile("NGOAddGlobalIndexToDocument"));
			// Closed and set to null here so the finally block does not close it a second time.
			callStmtAddGblIndex.close();
			callStmtAddGblIndex = null;

			// Add text value in PDBTextGlobalIndex table.
			if (!txt_index_values.equals("") && status == 0)
			{
				indexTokens = new StringTokenizer(txt_index_values, JTSConstant.Char252);
				indexTokens1 = null;
				int dataFldIndex = 0;
				String txtValue     = "";
				pdbUpdateGblIndex = con.prepareStatement("UPDATE PDBTEXTGLOBALINDEX SET TEXTVALUE = ? WHERE DOCUMENTINDEX = ?  AND DATAFIELDINDEX = ?");

				// StringTokenizer skips empty tokens, so an entry with an empty value yields only
				// the id; for example "7"+Char255 gives dataFldIndex 7 and txtValue "", and the
				// column is set to NULL.
				while (indexTokens.hasMoreTokens())
				{
					String textFieldData = indexTokens.nextToken();
					txtValue = "";
					indexTokens1 = new StringTokenizer(textFieldData, JTSConstant.Char255);

					if (indexTokens1.hasMoreTokens())
					{
						dataFldIndex = Integer.parseInt(indexTokens1.nextToken());
					}
					if (indexTokens1.hasMoreTokens())
					{
						txtValue = indexTokens1.nextToken();
					}

					if (!txtValue.equals(""))
					{
						// The value is streamed as characters with its char count as length, as
						// the CLOB column requires.
						pdbUpdateGblIndex.setCharacterStream(1, new StringReader(txtValue), txtValue.length());
					}
					else
					{
						pdbUpdateGblIndex.setNull(1, java.sql.Types.CLOB);
					}

					pdbUpdateGblIndex.setInt(2, docIndex);
					pdbUpdateGblIndex.setInt(3, dataFldIndex);
					pdbUpdateGblIndex.executeUpdate();
				}
				if (pdbUpdateGblIndex != null)
				{
					pdbUpdateGblIndex.close();
					pdbUpdateGblIndex = null;
				}
			}
		}
		catch (SQLException sqlExec)
		{
			// SQL failures map to -1003; with a non-zero vendor code the driver message is used,
			// and for SQL state 08S01 the JTSSQLError text plus the state is used.
			DatabaseTransactionServer.errorlog.debug("", sqlExec);
			jtsErrorCode = -1003;
			if (sqlExec.getErrorCode() == 0)
			{
				if(sqlExec.getSQLState().equalsIgnoreCase("08S01"))
					errorString = new JTSSQLError(sqlExec.getSQLState()).getMessage()+ "(SQL State : " + sqlExec.getSQLState() + ")";
			}
			else
			{
				errorString = sqlExec.getMessage();
			}
		}
		catch (NumberFormatException numberFormatExec)
		{
			jtsErrorCode = -1012;
		}
		catch (NullPointerException nullExec)
		{
			DatabaseTransactionServer.errorlog.debug("", nullExec);
			jtsErrorCode = -1001;
		}
		catch (Exception ex)
		{
			jtsErrorCode = -1000;
			errorString = ex.toString();
		}
		catch (Error erExec)
		{
			jtsErrorCode = -1000;
			errorString = erExec.toString();
		}
		finally
		{
			try
			{
				if (callStmtAddGblIndex != null)
				{
					callStmtAddGblIndex.close();
					callStmtAddGblIndex = null;
				}
				if (pdbUpdateGblIndex != null)
				{
					pdbUpdateGblIndex.close();
				}
			}
			catch (Exception ex)
			{
			}
			// Either throws JTSException with the recorded code and text or returns the reply
			// built in the try block.
			if (jtsErrorCode != 0)
				throw new JTSException(jtsErrorCode, errorString);
			else
				return outputXML.toString();
		}
	}
}
