/*
 * Creates a group through the PRTAddGroup stored procedure and returns an XML reply. Before the
 * call it reads IsMakerCheckerEnabled from PDBLicense, and that flag decides how cursor out
 * parameter 12 is read. With "N" every cursor row is written out as the new group's fields.
 * Otherwise the first column of the first row is reported as ActionId, and the request XML from
 * "<NGO" onward is saved in PDBMakerCheckerInfo for that action. Empty input fields become NULL or
 * 0 parameters, and failures are turned into JTSException codes in the finally block.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The Class NGOAddGroup.
 */
public class NGOAddGroup extends NGOServerInterface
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
		/*
		 * TheOutputXML String contains the fully formatted Output XML that will
		 * be returned by the NGOAddGroup function.
		 */
		StringBuffer outputXML = null;
		CallableStatement callStmtAddGroup = null;
		int jtsErrorCode = 0;
		String errorString = null;
		PreparedStatement pdbUpdStat = null;
		// Stays "N" when PDBLicense returns no row, so the direct path that lists group rows is
		// then used.
		String makerCheckerEnabled = "N";
		ResultSet maker_checker_license = null;
		ResultSet rs_execute = null;

		try
		{
			// Get the value from Input xml and store in Respective Variables.
			int userDBId = 0;
			int iActionId = 0;

			userDBId = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));

			String str_limit_count = xmlParserInput.getValueOf("LimitCount");

			short limitCount = 0;
			Object limit_count = null;

			// An empty LimitCount becomes 0, which is later sent as NULL; values outside the short
			// range (-32768..32767) throw NumberFormatException and end as -1012.
			if (str_limit_count.equals(""))
			{
				limitCount = 0;
			}
			else
			{
				limitCount = Short.parseShort(str_limit_count);
			}

			int iCmntLength = 0;
			try
			{
				// Only the first row of PDBLicense is read, and its value is trimmed before
				// comparison.
				maker_checker_license = con.createStatement().executeQuery("select IsMakerCheckerEnabled from PDBLicense");
				if (maker_checker_license.next())
				{
					makerCheckerEnabled = maker_checker_license.getString(1).trim();
					maker_checker_license.close();
				}
			}
			catch (Exception licenseExec)
			{
				maker_checker_license.close();
			}

			callStmtAddGroup = con.prepareCall("{call PRTAddGroup(?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			callStmtAddGroup.setInt(1, userDBId);
			callStmtAddGroup.setString(2, DatabaseTransactionServer.hostName);

			String str_main_group_index = xmlParserInput.getValueOf("MainGroupIndex");

			short main_group_index = 0;

			if (str_main_group_index.equals(""))
			{
				main_group_index = 0;
			}
			else
			{
				main_group_index = Short.parseShort(str_main_group_index);
			}

			// A negative main group index is sent as 0, for example "-3" becomes 0.
			if (main_group_index >= 0)
			{
				callStmtAddGroup.setShort(3, main_group_index);
			}
			else
			{
				callStmtAddGroup.setShort(3, (short) 0);
			}

			String str_date_time = xmlParserInput.getValueOf("CreationDateTime");

			if (str_date_time.equals(""))
			{
				callStmtAddGroup.setNull(4, java.sql.Types.CHAR);
			}
			else
			{
				callStmtAddGroup.setString(4, str_date_time );
			}

			String str_group_name = xmlParserInput.getValueOf("GroupName");

			if (str_group_name.equals(""))
			{
				callStmtAddGroup.setNull(5, java.sql.Types.CHAR);
			}
			else
			{
				callStmtAddGroup.setString(5, str_group_name);
			}

			String str_expiry_datetime = xmlParserInput.getValueOf("ExpiryDateTime");

			if (str_expiry_datetime.equals(""))
			{
				callStmtAddGroup.setNull(6, java.sql.Types.CHAR);
			}
			else
			{
				callStmtAddGroup.setString(6, str_expiry_datetime);
			}

			String str_privileges = xmlParserInput.getValueOf("Privileges");

			if (str_privileges.equals(""))
			{
				callStmtAddGroup.setNull(7, java.sql.Types.CHAR);
			}
			else
			{
				callStmtAddGroup.setString(7, str_privileges);
			}

			String str_comment = xmlParserInput.getValueOf("Comment");

			if (str_comment.equals(""))
			{
				callStmtAddGroup.setNull(8, java.sql.Types.CHAR);
			}
			else
			{
				callStmtAddGroup.setString(8, str_comment);
			}

			// Only a positive limit is passed; 0 or a negative value goes as SMALLINT NULL.
			if (limitCount > 0)
			{
				callStmtAddGroup.setShort(9, limitCount);
			}
			else
			{
				callStmtAddGroup.setNull(9, java.sql.Types.SMALLINT);
			}

			String iGroupType = xmlParserInput.getValueOf("GroupType");

			if (iGroupType.equals(""))
				callStmtAddGroup.setNull(10, java.sql.Types.CHAR);
			else
				callStmtAddGroup.setString(10, iGroupType);

			// register output parms
			callStmtAddGroup.registerOutParameter(11, java.sql.Types.INTEGER);
			// Parameter 12 is an Oracle REF CURSOR, later read as a ResultSet through getObject.
			callStmtAddGroup.registerOutParameter(12, oracle.jdbc.OracleTypes.CURSOR);

			String iParentGroupIndex = xmlParserInput.getValueOf("ParentGroupIndex");
			short parentGroupIndex = 0;

			if (iParentGroupIndex.equals(""))
				parentGroupIndex = 0;
			else
				parentGroupIndex = Short.parseShort(iParentGroupIndex);

			// The parent group is passed only when positive; 0, empty or negative goes as NULL.
			if (parentGroupIndex > 0)
				callStmtAddGroup.setShort(13, parentGroupIndex);
			else
				callStmtAddGroup.setNull(13, java.sql.Types.SMALLINT);
			callStmtAddGroup.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			callStmtAddGroup.execute();

			int newGroupIndex = 0;
			// Status returned by the procedure; reported in the output, not thrown
			int status = callStmtAddGroup.getInt(11);

			outputXML = new StringBuffer(500);
			outputXML.append(xmlGeneratorOutput.createOutputFile("NGOAddGroup"));
			outputXML.append(xmlGeneratorOutput.writeValueOf("Status", String.valueOf(status)));

			// A negative status skips the cursor entirely and writes only the error text looked up
			// for that status.
			if (status < 0)
			{
				outputXML.append(xmlGeneratorOutput.writeValueOf("Error",
						JTSDBError.getMessage(status, con, userDBId)));
			}
			else
			{
				if (makerCheckerEnabled.equalsIgnoreCase("N"))
				{
					// Columns 1 to 11 map in order to the elements below; wasNull is checked after
					// each getString so a NULL column is written as null instead of being trimmed.
					rs_execute = (ResultSet) callStmtAddGroup.getObject(12);

					if (rs_execute != null)
					{
						while (rs_execute.next())
						{
							String str_group_index = rs_execute.getString(1);
							// If the cursor holds several rows, the same set of elements is
							// written once per row.
							outputXML.append(xmlGeneratorOutput.writeValueOf("GroupIndex", rs_execute.wasNull() ? null : str_group_index.trim()));

							String str_main_group_index_fetched = rs_execute.getString(2);
							outputXML.append(xmlGeneratorOutput.writeValueOf("MainGroupIndex", rs_execute.wasNull() ? null : str_main_group_index_fetched.trim()));

							String str_groupname = rs_execute.getString(3);
							outputXML.append(xmlGeneratorOutput.writeValueOf("GroupName", rs_execute.wasNull() ? null : str_groupname.trim()));

							String str_creationDateTime = rs_execute.getString(4);
							outputXML.append(xmlGeneratorOutput.writeValueOf("CreationDateTime", rs_execute.wasNull() ? null : str_creationDateTime.trim()));

							String str_expirydate = rs_execute.getString(5);
							outputXML.append(xmlGeneratorOutput.writeValueOf("ExpiryDateTime", rs_execute.wasNull() ? null : str_expirydate.trim()));

							String str_privileges_fetched = rs_execute.getString(6);
							outputXML.append(xmlGeneratorOutput.writeValueOf("Privileges", rs_execute.wasNull() ? null : str_privileges_fetched.trim()));

							String str_ownerindex = rs_execute.getString(7);
							outputXML.append(xmlGeneratorOutput.writeValueOf("OwnerIndex", rs_execute.wasNull() ? null : str_ownerindex.trim()));

							String str_comment_fetched = rs_execute.getString(8);
							outputXML.append(xmlGeneratorOutput.writeValueOf("Comment", rs_execute.wasNull() ? null : str_comment_fetched.trim()));

							String str_group_type = rs_execute.getString(9);
							outputXML.append(xmlGeneratorOutput.writeValueOf("GroupType", rs_execute.wasNull() ? null : str_group_type.trim()));

							String str_owner_name = rs_execute.getString(10);
							outputXML.append(xmlGeneratorOutput.writeValueOf("OwnerName", rs_execute.wasNull() ? null : str_owner_name.trim()));

							String strParentGroupIndex = rs_execute.getString(11);
							outputXML.append(xmlGeneratorOutput.writeValueOf("ParentGroupIndex", rs_execute.wasNull() ? null : strParentGroupIndex.trim()));
						}
						rs_execute.close();
					}
				}
				else
				{
					rs_execute = (ResultSet) callStmtAddGroup.getObject(12);
					/*
					 * Retrieving the action id after sp execution
					 */
					iActionId = -1;

					if (rs_execute != null && rs_execute.next())
					{
						iActionId = rs_execute.getInt(1);
						outputXML.append(xmlGeneratorOutput.writeValueOf("ActionId", String.valueOf(iActionId)));
						rs_execute.close();
					}

					/*
					 * Updating pdbmakerchekerinfo table
					 */
					try
					{
						// The request is stored from "<NGO" onward. Failures in this block are
						// logged and rethrown, so the call ends in an error.
						pdbUpdStat = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");

						String sbOperationXML = xmlParserInput.toString();
						// If the request text has no "<NGO", indexOf gives -1 and substring throws
						// StringIndexOutOfBoundsException, which ends the call as -1000.
						int indexNGO = sbOperationXML.indexOf("<NGO");

						sbOperationXML = sbOperationXML.substring(indexNGO);
						pdbUpdStat.setString(1, sbOperationXML);
						pdbUpdStat.setInt(2, iActionId);
						pdbUpdStat.executeUpdate();
						pdbUpdStat.close();
					}
					catch (Exception updateexe)
					{
						DatabaseTransactionServer.errorlog.debug("", updateexe);
						rs_execute.close();
						pdbUpdStat.close();
						// Rethrown so the outer catch blocks assign the error code; the reply
						// built so far is then not returned.
						throw updateexe;
					}
				}
			}

			outputXML.append(xmlGeneratorOutput.closeOutputFile("NGOAddGroup"));
		}
		catch (SQLException sqlExec)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlExec);
			jtsErrorCode = -1003;
			// Here every SQLException with vendor code 0 uses the JTSSQLError text for its state,
			// not only state 08S01.
			if (sqlExec.getErrorCode() == 0)
			{
				errorString = new JTSSQLError(sqlExec.getSQLState()).getMessage()+ "(SQL State : " + sqlExec.getSQLState() + ")";
			}
			else
			{
				errorString = sqlExec.getMessage();
			}
		}
		catch (NumberFormatException numberFormatExec)
		{
			DatabaseTransactionServer.errorlog.debug("", numberFormatExec);
			jtsErrorCode = -1012;
		}
		catch (NullPointerException nullExec)
		{
			DatabaseTransactionServer.errorlog.debug("", nullExec);
			jtsErrorCode = -1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			jtsErrorCode = -1000;
			errorString = ex.toString();
		}
		catch (Error erExec)
		{
			DatabaseTransactionServer.errorlog.debug("", erExec);
			jtsErrorCode = -1000;
			errorString = erExec.toString();
		}
		finally
		{
			try
			{
				if (callStmtAddGroup != null)
				{
					callStmtAddGroup.close();
					callStmtAddGroup = null;
				}
			}
			catch (Exception ex)
			{
			}

			// Only the callable statement is closed here; the reply is returned after this block
			// only when no error code was set.
			if (jtsErrorCode != 0)
			{
				throw new JTSException(jtsErrorCode, errorString);
			}
		}
		return outputXML.toString();
	}
}
