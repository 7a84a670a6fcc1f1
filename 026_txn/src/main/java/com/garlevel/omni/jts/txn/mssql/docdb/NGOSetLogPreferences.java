/*
 * Turns audit logging on or off for a list of actions in PDBAuditAction, after a user check and a
 * group membership check. PRTCheckUser maps the session's UserDBId to a user index and a status. A
 * non-negative status leads to the group 2 query, and a missing row sets the status to -50078.
 * Each ActionLog entry in the request is sorted by its EnableLog flag into an enable list or a
 * disable list. updateActions then runs one UPDATE for each list that is not empty, with one bound
 * placeholder per action id. The reply always carries Status, followed by an Error element when
 * the status is negative.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class NGOSetLogPreferences extends NGOServerInterface
{
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException
	{
		StringBuffer opXML = null;
		int errcode = 0;
		String errMessage = null;
		CallableStatement csmt = null;
		ResultSet rsSchemes = null;
		Statement stmt = null;
		int iUserDBID  = 0;
		int status = 0;
		try
		{
			csmt = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
			iUserDBID = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			csmt.setInt(1,iUserDBID);
			csmt.setString(2,DatabaseTransactionServer.hostName);
			csmt.registerOutParameter(3,Types.INTEGER);
			csmt.registerOutParameter(4,Types.INTEGER);
			csmt.registerOutParameter(5,Types.INTEGER);
			csmt.execute();		
			int iUserIndex = csmt.getInt(3);
			int iGroup = csmt.getInt(4);
			status = csmt.getInt(5);

			// Positive statuses from PRTCheckUser are treated as success here and still go through
			// the membership query.
			if(status >= 0)
			{
				stmt = con.createStatement();
				// only members of the administrators group may change the preferences
				String sQry = " SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = "+2+" AND UserIndex = "+iUserIndex;
				rsSchemes = stmt.executeQuery(sQry);
				if(!rsSchemes.next())
					status = -50078;
				if(rsSchemes != null)
				{
					rsSchemes.close();
					rsSchemes = null;
				}
				if(status >= 0)
				{
					// With no ActionLog entries, no update runs and the reply reports the status
					// as it stands.
					int totalProcess=inputXML.getNoOfFields("ActionLog");
					if(totalProcess > 0)
					{
						char cData;
						int start = 0;
						int end = 0;
						int count = 78;
						StringBuffer allDisable = new StringBuffer(255);
						StringBuffer allEnable = new StringBuffer(255);
						List<String> disableIds = new ArrayList<String>();
						List<String> enableIds = new ArrayList<String>();
						for (int i = 0 ; i < totalProcess ; i++)
						{
							// Each search starts at the previous entry's end index, so entries are
							// visited in document order and none is read twice.
							start = inputXML.getStartIndex("ActionLog",end,0);
							end = inputXML.getEndIndex("ActionLog",start,0);
							// The first character after trimming decides the list. An empty or
							// blank EnableLog makes charAt(0) throw
							// StringIndexOutOfBoundsException, which is reported as code -1000.
							cData = (inputXML.getValueOf("EnableLog",start,end)).trim().charAt(0);
							if (cData == 'Y' || cData == 'y')
							{
								allEnable.append(",?");
								enableIds.add(inputXML.getValueOf("ActionId",start,end));
							}
							else
							{
								// Any first character other than Y or y, such as N or 1, counts as
								// disable.
								allDisable.append(",?");
								disableIds.add(inputXML.getValueOf("ActionId",start,end));
							}
						}
						String where = "";
						if(allEnable.length() > 0)
						{
							where = "UPDATE PDBAuditAction SET EnableLog = 'Y' WHERE ActionId IN ("+(allEnable.toString()).substring(1)+")";
							updateActions(con, where, enableIds);
						}
						if(allDisable.length() > 0)
						{
							where = "UPDATE PDBAuditAction SET EnableLog = 'N' WHERE ActionId IN ("+(allDisable.toString()).substring(1)+")";
							// The disable update runs after the enable update. An id listed both
							// ways therefore ends with EnableLog 'N'.
							updateActions(con, where, disableIds);
						}
						allEnable = null;
						allDisable = null;
					}
				}
			}
			opXML = new StringBuffer(100);
			opXML.append(outputXML.createOutputFile("NGOSetLogPreferences"));
			// Status is written first, so a failed check produces Status followed by the Error
			// message for the same negative code.
			opXML.append(outputXML.writeValueOf("Status",String.valueOf(status)));
			if(status < 0)
				opXML.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status,con, iUserDBID)));
			opXML.append(outputXML.closeOutputFile("NGOSetLogPreferences"));
			errMessage = null;
			if(rsSchemes != null)
			{
				rsSchemes.close();
				rsSchemes = null;
			}
			if(stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			if(csmt != null)
			{
				csmt.close();
				csmt = null;
			}
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errcode = -1003;
			// Every SQLException with vendor code 0 gets a message built from its SQL state. A
			// nonzero code keeps the driver's message.
			if (sqle.getErrorCode() == 0)
				errMessage = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
			else
				errMessage = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errcode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			errcode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errcode = -1000;
			errMessage = e.toString();
		}
		catch (Error ex)
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			errcode = -1000;
			errMessage = ex.toString();
		}
		finally
		{
			try
			{
				if(rsSchemes != null)
				{
					rsSchemes.close();
					rsSchemes = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if(csmt != null)
				{
					csmt.close();
					csmt=null;
				}
			}
			catch (Exception e){}
			if(errcode != 0)
				throw new JTSException(errcode,errMessage);
		}
		return opXML.toString();
	}

	// Runs an update whose IN list holds one placeholder per action id
	private static void updateActions(Connection con, String sql, List<String> actionIds) throws SQLException
	{
		PreparedStatement pstmt = con.prepareStatement(sql);
		try
		{
			// Placeholders are 1-based, so the id at list index i binds to parameter i + 1. The
			// list must hold exactly as many ids as the SQL has question marks.
			for (int i = 0; i < actionIds.size(); i++)
				pstmt.setString(i + 1, actionIds.get(i));
			pstmt.executeUpdate();
		}
		finally
		{
			// Closing in finally releases the statement even when executeUpdate fails. The
			// SQLException then reaches the caller's catch and becomes code -1003.
			pstmt.close();
		}
	}
}
