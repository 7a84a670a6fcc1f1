/*
 * Deletes a folder by calling the PRTDeleteFolder stored procedure and turns what it returns into
 * an XML reply. Request values are read from the parser, given defaults when empty, and bound to
 * nine parameters. The first result set supplies a status and either lock details or flags and
 * totals. Up to three further result sets supply index#volume pairs. Each failure is mapped to a
 * numeric code and rethrown as a JTSException from the finally block, after the statement has been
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class NGODeleteFolder		extends NGOServerInterface
{
	public NGODeleteFolder()
	{
	}
	/**
	 * Delegates to the four-argument overload with 'Y' as the operation character, so both entry
	 * points share one body.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator) throws JTSException 
	{
		return execute(con, objParser, objGenerator, 'Y');
	}
	/**
	 * The statement is held outside the try block so that finally can close it on every path,
	 * including when a catch block has set returnCode.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator, char operation) throws JTSException 
	{
		CallableStatement cstmt = null;
		StringBuffer outputXML = null;
		int returnCode = 0;
		String errorMsg = null;
		
		try
		{
			int userDBId = 0, folderIndex = 0, noOfDeletedDocuments = 0, totalDocumentSize = 0, parentFolderIndex = 0;
			char referenceFlag = 'N';
			char lockFlag = 'N';
			char checkOutFlag = 'N';
			char logGeneration = 0;
			char isTransactionRequired = 0;
			char checkRightsFlag = 'Y';
			String lockMessage = null;
			List ISIndexList = new ArrayList();
			List TextISIndexList = new ArrayList();
			short lockByUser = 0;
			StringBuffer buffer = null;
			ResultSet rs2 = null;
			
			// An empty or non-numeric UserDBId or FolderIndex makes parseInt throw
			// NumberFormatException, which the catch below turns into -1012.
			userDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			folderIndex = Integer.parseInt(objParser.getValueOf("FolderIndex"));
			String tmpReferenceFlag		= objParser.getValueOf("ReferenceFlag");
			// Only the first character of the value is kept. An empty value falls back to 'N'.
			referenceFlag = tmpReferenceFlag.equals("") ? 'N' : tmpReferenceFlag.charAt(0);
			
			String tmpLogGeneration		= objParser.getValueOf("LogGeneration");
			logGeneration = (tmpLogGeneration.equals("") ? 0 : tmpLogGeneration.charAt(0));
			
			String tmpLockFlag		= objParser.getValueOf("LockFlag");
			lockFlag = tmpLockFlag.equals("") ? 'N' : tmpLockFlag.charAt(0);
			
			String tmpCheckOutFlag		= objParser.getValueOf("CheckOutFlag");
			checkOutFlag = tmpCheckOutFlag.equals("") ? 'N' : tmpCheckOutFlag.charAt(0);
			
			String tmpParentFolderIndex		= objParser.getValueOf("ParentFolderIndex");
			parentFolderIndex = tmpParentFolderIndex.equals("") ? -2 : Integer.parseInt(tmpParentFolderIndex);
			
			String tmpRightsFlag		= objParser.getValueOf("RightsFlag");
			checkRightsFlag = tmpRightsFlag.equals("") ? 'Y' : tmpRightsFlag.charAt(0);
			
			// The parameters are bound in order: user, host name, folder, reference flag, log
			// flag, lock flag, check-out flag, parent folder and transaction flag.
			cstmt = con.prepareCall("exec PRTDeleteFolder ?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			// A folder index of zero or below is sent as NULL rather than as a number.
			if (folderIndex > 0)
				cstmt.setInt(3, folderIndex);
			else
				cstmt.setNull(3, Types.INTEGER);
			// Each flag is sent as its character plus a trailing space, so 'Y' is bound as "Y ".
			cstmt.setString(4, String.valueOf(referenceFlag) + " ");
			if (logGeneration != 0)
				cstmt.setString(5, String.valueOf(logGeneration) + " ");
			else
				cstmt.setNull(5, Types.CHAR);
			cstmt.setString(6, String.valueOf(lockFlag) + " ");
			cstmt.setString(7, String.valueOf(checkOutFlag) + " ");
			if (parentFolderIndex > -2)
				cstmt.setInt(8, parentFolderIndex);
			else
				cstmt.setNull(8, Types.INTEGER);
			String tempTransactionRequiredFlag		= objParser.getValueOf("TransactionRequired");
			isTransactionRequired = (tempTransactionRequiredFlag.equals("") ? 0 : tempTransactionRequiredFlag.charAt(0));
			// Unlike the other flags, this one is bound without a trailing space.
			if(isTransactionRequired != 0)
				cstmt.setString(9, String.valueOf(isTransactionRequired));
			else
				cstmt.setNull(9, Types.CHAR);			
			
			// The timeout is looked up per cabinet, using the CabinetName request value.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
			cstmt.execute();
			
			// Stays -1 when the procedure returns no first result set or no rows, and -1 is then
			// reported as the status.
			int returnValue = -1;
			ResultSet objResultSet = cstmt.getResultSet();
			if (objResultSet != null)
			{
				// Every row overwrites the status and details, so the values from the last row are
				// the ones reported.
				while (objResultSet.next())
				{
					returnValue = objResultSet.getInt(1);
					// For these four status codes, columns 2 and 3 hold the locking user and an
					// optional lock message instead of flags.
					if (returnValue == -50021 || returnValue == -50026 || returnValue == -50147 || returnValue == -50190)
					{
						lockByUser = objResultSet.getShort(2);
						String tmpLockMessage = objResultSet.getString(3);
						// wasNull refers to the getString just before it. A NULL message stays
						// null, and any other message is trimmed.
						lockMessage = objResultSet.wasNull() ? null : tmpLockMessage.trim();
					} 
					else if (returnValue >= 0)
					{
						String tmpReferenceFlag1 = objResultSet.getString(2);
						// A NULL column becomes the character 0, which String.valueOf later writes
						// as that raw character rather than as an empty value.
						referenceFlag = (objResultSet.wasNull() ? 0 : tmpReferenceFlag1.charAt(0));
				
						String tmpLockFlag1 = objResultSet.getString(3);
						lockFlag = (objResultSet.wasNull() ? 0 : tmpLockFlag1.charAt(0));
				
						String tmpCheckOutFlag1 = objResultSet.getString(4);
						checkOutFlag = (objResultSet.wasNull() ? 0 : tmpCheckOutFlag1.charAt(0));
				
						noOfDeletedDocuments = objResultSet.getInt(5);
						totalDocumentSize = objResultSet.getInt(6);
					}					
				}
			}			
			// getMoreResults moves to the next result set and closes the current one. This step
			// runs only after a non-negative status.
			if (returnValue >= 0 && cstmt.getMoreResults())
			{
				rs2 = cstmt.getResultSet();
				while (rs2.next())
				{
					String tmpISIndex = rs2.getString(1);
					// Each entry is built as "index#volume" from trimmed columns, and a NULL
					// column leaves its side empty. For example, index "12 " with a NULL volume
					// gives "12#".
					buffer = new StringBuffer(rs2.wasNull() ? "" : tmpISIndex.trim());
					buffer.append("#");
					String tmpVolumeIndex = rs2.getString(2);
					buffer.append(rs2.wasNull() ? "" : tmpVolumeIndex.trim());
					ISIndexList.add(buffer);
				}
			}
			// The rows of this result set are appended to the same ISIndexList as the previous
			// set.
			if (returnValue >= 0 && cstmt.getMoreResults())
			{
				rs2 = cstmt.getResultSet();
				while (rs2.next())
				{
					String tmpISIndex = rs2.getString(1);
					buffer = new StringBuffer(rs2.wasNull() ? "" : tmpISIndex.trim());
               buffer.append("#");
					String tmpVolumeIndex = rs2.getString(2);
					buffer.append(rs2.wasNull() ? "" : tmpVolumeIndex.trim());
					ISIndexList.add(buffer);
				}
			}
			// Text indexes
			if (returnValue >= 0 && cstmt.getMoreResults())
			{				
				// Rows from this set go into TextISIndexList and are written under TextISIndexes.
				rs2 = cstmt.getResultSet();
				while (rs2.next())
				{
					String tmpISIndex = rs2.getString(1);
					buffer = new StringBuffer(rs2.wasNull() ? "" : tmpISIndex.trim());
                    buffer.append("#");
					String tmpVolumeIndex = rs2.getString(2);
					buffer.append(rs2.wasNull() ? "" : tmpVolumeIndex.trim());
					TextISIndexList.add(buffer);
				}
			}

			outputXML = new StringBuffer(500);
			outputXML.append(objGenerator.createOutputFile("NGODeleteFolder"));
			outputXML.append(objGenerator.writeValueOf("Status", String.valueOf(returnValue)));
		
			// Any nonzero status gets an Error element. A positive status therefore reports an
			// error message and also the detail fields below.
			if (returnValue != 0)
			{
				if (returnValue == -50021 || returnValue == -50026 || returnValue == -50147 || returnValue == -50190)
				{
					outputXML.append(objGenerator.writeValueOf("LockByUser", String.valueOf(lockByUser)));
					outputXML.append(objGenerator.writeValueOf("LockMessage", lockMessage));
					// A lock message returned by the procedure takes precedence. Without one, the
					// text comes from JTSDBError for the status code.
					if(lockMessage!=null)
						outputXML.append(objGenerator.writeValueOf("Error", lockMessage));
					else
						outputXML.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDBId)));
				}
				else
				{
					outputXML.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(returnValue, con, userDBId)));
				}
			}
		
			// The detail fields are written only for a non-negative status. For the lock codes,
			// the flags still hold their request values, but they are not written.
			if (returnValue >= 0)
			{
				outputXML.append(objGenerator.writeValueOf("ReferenceFlag", String.valueOf(referenceFlag)));
				outputXML.append(objGenerator.writeValueOf("LockFlag", String.valueOf(lockFlag)));
				outputXML.append(objGenerator.writeValueOf("CheckOutFlag", String.valueOf(checkOutFlag)));
				outputXML.append(objGenerator.writeValueOf("NoOfDeletedDocuments", String.valueOf(noOfDeletedDocuments)));
				outputXML.append(objGenerator.writeValueOf("TotalDocumentSize", String.valueOf(totalDocumentSize)));
		
				int listSize = ISIndexList.size();
				// The wrapper element is left out entirely when no index rows came back.
				if (listSize > 0)
				{
					outputXML.append("<ISIndexes>\n");
					for (int i = 0; i < listSize; i++)
					{
						outputXML.append(objGenerator.writeValueOf("ISIndex", ISIndexList.get(i).toString()));
					}
					outputXML.append("</ISIndexes>\n");
				}
		
				int TextListSize = TextISIndexList.size();
				if (TextListSize > 0)
				{
					outputXML.append("<TextISIndexes>\n");
					for (int i = 0; i < TextListSize; i++)
					{
						outputXML.append(objGenerator.writeValueOf("TextISIndex", TextISIndexList.get(i).toString()));
					}
					outputXML.append("</TextISIndexes>\n");
				}
			}
		
			outputXML.append(objGenerator.closeOutputFile("NGODeleteFolder"));
			// Closing here and setting the field to null stops finally from closing the statement
			// a second time.
			cstmt.close();
			cstmt = null;
		}
		catch(SQLException sqe) 
		{
			// A SQLException whose vendor code is 0 gets its text from JTSSQLError for the SQL
			// state, with the state appended. Any other vendor code uses the driver message.
			DatabaseTransactionServer.errorlog.debug("", sqe);
			returnCode = -1003;
			if (sqe.getErrorCode()==0)	
				errorMsg = new JTSSQLError(sqe.getSQLState()).getMessage() + "(SQL State : " + sqe.getSQLState() + ")";
			else
				errorMsg = sqe.getMessage();
		}
		catch(NumberFormatException nfe) 
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			returnCode = -1012;
		}	 
		catch(NullPointerException npe) 
		{ 	
			DatabaseTransactionServer.errorlog.debug("", npe);
			returnCode = -1001;
		}
		catch(Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			returnCode = -1000;
			errorMsg = e.toString();
		}
		catch(Error le) 
		{ 
			// Unlike the other handlers, this one writes nothing to the error log.
			returnCode = -1000;
			errorMsg = le.toString();
		}
		finally 
		{
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ignore) {}
		
			// Throwing from finally takes the place of the normal return whenever any handler has
			// set a code.
			if (returnCode != 0)
			{
				throw new JTSException(returnCode, errorMsg);
			}
		}
		// Reached only when returnCode is 0, which means outputXML was built.
		return outputXML.toString();
	}
}
