/*
 * Deletes a folder through PRTDeleteFolder and builds an XML reply with the outcome. Empty request
 * flags get defaults and are bound as inputs; several of them are in/out parameters whose returned
 * values are echoed back in the reply. Two returned cursors are collected row by row into lists
 * before any XML is written. The reply content depends on the procedure status: non-zero adds an
 * Error, lock-related codes also add the locking user and message, and non-negative adds the
 * flags, counts and index lists. Exceptions become a status code, which the finally block throws
 * as JTSException after closing the statement.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Handles a client request for deleting a folder.
 */
public class NGODeleteFolder extends NGOServerInterface
{

    /**
     * Delegates to the four-argument form, passing 'Y' as sConfigExe.
     */
    public String execute(Connection con, XMLParser sinput, XMLGenerator soutput) throws JTSException
	{
		return execute(con,sinput,soutput,'Y');
	}
	
	public String execute(Connection con, XMLParser sinput, XMLGenerator soutput, char sConfigExe) throws JTSException
	{
    	StringBuffer sOutXml = null;
		CallableStatement cstmt=null;
		String DBError = null;
		int DBStatus = 0;

		try
		{
			String cabinetName = sinput.getValueOf("CabinetName");
			int userDBId = Integer.parseInt(sinput.getValueOf("UserDBId"));
			int folderIndex = Integer.parseInt(sinput.getValueOf("FolderIndex"));
			String ReferenceFlagTemp = sinput.getValueOf("ReferenceFlag");
			// Defaults for an empty element: ReferenceFlag, LockFlag and CheckOutFlag get 'N',
			// RightsFlag gets 'Y', and LogGeneration gets the '\0' marker, which is later bound as
			// NULL. A non-empty value contributes only its first character.
			char referenceFlag = ReferenceFlagTemp.equals("") ? 'N' : ReferenceFlagTemp.charAt(0);
			String LogGenerationTemp = sinput.getValueOf("LogGeneration");
			char logGeneration = LogGenerationTemp.equals("") ? '\0' : LogGenerationTemp.charAt(0);
			String LockFlagTemp = sinput.getValueOf("LockFlag");
			char lockFlag = LockFlagTemp.equals("") ? 'N' : LockFlagTemp.charAt(0);
			String CheckoutFlagTemp = sinput.getValueOf("CheckOutFlag");
			char checkoutFlag = CheckoutFlagTemp.equals("") ? 'N' : CheckoutFlagTemp.charAt(0);
			String ParentFolderIndexTemp = sinput.getValueOf("ParentFolderIndex");
			// -2 marks an absent parent. Non-numeric text throws NumberFormatException and is
			// reported as -1012.
			int parentFolderIndex = ParentFolderIndexTemp.equals("") ? -2 : Integer.parseInt(ParentFolderIndexTemp);
			String RightsFlagTemp = sinput.getValueOf("RightsFlag");
			char rightsFlag = RightsFlagTemp.equals("") ? 'Y' : RightsFlagTemp.charAt(0);

			cstmt = con.prepareCall("{call PRTDeleteFolder(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			cstmt.setInt(1, userDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			cstmt.setInt(3, folderIndex);
			
			// Parameters 4, 6 and 7 are both registered and set. The procedure receives the
			// request flag and may return a different one, which is read back after execution.
			cstmt.registerOutParameter(4 , java.sql.Types.CHAR);
			cstmt.setString(4, String.valueOf(referenceFlag));


            if(logGeneration != '\0')
                cstmt.setString(5, String.valueOf(logGeneration));
            else
                cstmt.setNull(5, java.sql.Types.CHAR);

            
            
            cstmt.registerOutParameter(6, java.sql.Types.CHAR);
			cstmt.setString(6, String.valueOf(lockFlag));

			cstmt.registerOutParameter(7,java.sql.Types.CHAR);
			cstmt.setString(7, String.valueOf(checkoutFlag));

			// Only values above -2 are bound, so -1 is passed as given, while -2 or lower is sent
			// as NULL.
			if(parentFolderIndex > -2)
				cstmt.setInt(8,parentFolderIndex);
			else
				cstmt.setNull(8,java.sql.Types.INTEGER);

			
			// Output slots: 9 is the status, 10 the deleted document count, 11 the total size, 12
			// and 13 cursors, 14 the locking user, and 15 the lock message.
			cstmt.registerOutParameter(9, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(10, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(11, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(12, -10);
			cstmt.registerOutParameter(13, -10);
			cstmt.registerOutParameter(14, java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(15, java.sql.Types.CHAR);
			String strTransactionRequired = sinput.getValueOf("TransactionRequired");
			// An empty TransactionRequired is sent as NULL. Otherwise the whole string is passed
			// unchanged, not just its first character.
			if(strTransactionRequired.equals(""))
				cstmt.setNull(16,java.sql.Types.CHAR);
			else
				cstmt.setString(16,strTransactionRequired);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sinput.getValueOf("CabinetName")));

			cstmt.execute();
			int procStatus = cstmt.getInt(9);
			int NumDocuments = cstmt.getInt(10);
			int TotalSize = cstmt.getInt(11);
			short byLockUser = cstmt.getShort(14);
			String strLockMessage = cstmt.getString(15);
			String tempReferenceFlag = new String();
			char returnRefernceFlag;
			String tempCheckoutFlag = new String();
			char returnCheckoutFlag;
			String tempLockFlag = new String();
			char returnLockFlag;

			List indexXml = new ArrayList();
			List txtisIndexXml = new ArrayList();
			ResultSet isindexResultSet = null;
			ResultSet textisIndexResultSet = null;

			tempReferenceFlag = cstmt.getString(4);
			// A NULL returned flag becomes '\0', and that character is what gets written to the
			// reply.
			returnRefernceFlag  = cstmt.wasNull() ? '\0' : tempReferenceFlag.charAt(0);
			tempLockFlag = cstmt.getString(6);
			returnLockFlag = cstmt.wasNull() ? '\0' : tempLockFlag.charAt(0);
			tempCheckoutFlag = cstmt.getString(7);
			returnCheckoutFlag  = cstmt.wasNull() ? '\0' : tempCheckoutFlag.charAt(0);
						
			// Each row is kept as its own "col1#col2" buffer, so it can be written as a separate
			// ISIndex element instead of being joined into one string.
			if(procStatus >= 0)
			{
				isindexResultSet = (ResultSet) cstmt.getObject(12);

				if (isindexResultSet != null)
				{
					while(isindexResultSet.next())
					{
						String str = isindexResultSet.getString(1);
						StringBuffer indexValue = new StringBuffer(isindexResultSet.wasNull() ? "" : str.trim());
						indexValue.append("#");
						str = isindexResultSet.getString(2);
						indexValue.append(isindexResultSet.wasNull() ? "" : str.trim());
						indexXml.add(indexValue);
					}
					isindexResultSet.close();
				}
			}

			if(procStatus >= 0)
			{
				textisIndexResultSet = (ResultSet) cstmt.getObject(13);

				if (textisIndexResultSet != null)
				{
					while(textisIndexResultSet.next())
					{
						String str = textisIndexResultSet.getString(1);
						StringBuffer indexValue = new StringBuffer(textisIndexResultSet.wasNull() ? "" : str.trim());
						indexValue.append("#");
						str = textisIndexResultSet.getString(2);
						indexValue.append(textisIndexResultSet.wasNull() ? "" : str.trim());
						txtisIndexXml.add(indexValue);
					}
					textisIndexResultSet.close();
				}
			}



    			sOutXml = new StringBuffer(500);
			sOutXml.append(soutput.createOutputFile("NGODeleteFolder"));
			sOutXml.append(soutput.writeValueOf("Status", String.valueOf(procStatus)));

			// Any non-zero status writes an Error, positive ones included. A positive status
			// therefore produces both an Error and the result fields below.
			if(procStatus != 0)
			{
				// lock related statuses report the locking user and message
				if((procStatus == -50021) ||  (procStatus == -50026) || (procStatus == -50147)|| (procStatus == -50190) )
				{
					sOutXml.append(soutput.writeValueOf("LockByUser",String.valueOf(byLockUser)));
					sOutXml.append(soutput.writeValueOf("LockMessage",strLockMessage));
					// When a lock message is present it also serves as the Error text; otherwise
					// the message for the status code is used. The message is not trimmed here.
					if(strLockMessage != null)
						sOutXml.append(soutput.writeValueOf("Error", strLockMessage));
					else
					{
						String statusError = JTSDBError.getMessage(procStatus, con, userDBId);
						sOutXml.append(soutput.writeValueOf("Error", statusError));
					}
				}
				else
				{
					String statusError = JTSDBError.getMessage(procStatus, con, userDBId);
					sOutXml.append(soutput.writeValueOf("Error", statusError));
				}
			}
			if(procStatus >= 0)
				{
					sOutXml.append(soutput.writeValueOf("ReferenceFlag",String.valueOf(returnRefernceFlag)));
					sOutXml.append(soutput.writeValueOf("LockFlag", String.valueOf(returnLockFlag)));
					sOutXml.append(soutput.writeValueOf("CheckOutFlag", String.valueOf(returnCheckoutFlag)));
					sOutXml.append(soutput.writeValueOf("NoOfDeletedDocuments",String.valueOf(NumDocuments)));
					sOutXml.append(soutput.writeValueOf("TotalDocumentSize",String.valueOf(TotalSize)));
					int isCount = indexXml.size();
					StringBuffer indexValue;
					// A wrapper element is written only when at least one row came back, so an
					// empty cursor leaves out ISIndexes (or TextISIndexes) entirely.
					if (isCount > 0)
					{
						sOutXml.append("<ISIndexes>\n");

						for (int i = 0; i < isCount; i++)
						{
							indexValue = (StringBuffer) indexXml.get(i);
							sOutXml.append(soutput.writeValueOf("ISIndex", indexValue.toString()));
						}

						sOutXml.append("</ISIndexes>\n");
					}
					int txtisCount = txtisIndexXml.size();
					StringBuffer txtisIndexValue;
					if (txtisCount > 0)
					{
						sOutXml.append("<TextISIndexes>\n");

						for (int i = 0; i < txtisCount; i++)
						{
							txtisIndexValue = (StringBuffer) txtisIndexXml.get(i);
							sOutXml.append(soutput.writeValueOf("TextISIndex", txtisIndexValue.toString()));
						}

						sOutXml.append("</TextISIndexes>\n");
					}					
				}

			sOutXml.append(soutput.closeOutputFile("NGODeleteFolder"));
			cstmt.close();
			cstmt = null;
		}

		catch(SQLException sqlerror)
			{
				DatabaseTransactionServer.errorlog.debug("", sqlerror);
				DBError = sqlerror.getMessage();
				DBStatus = -1003;
				// For vendor code 0, the driver message is replaced with the JTSSQLError message
				// plus the state, for example "...(SQL State : 08S01)".
				if(sqlerror.getErrorCode() == 0 )
					{
					  	JTSSQLError sqlerrorobj = new JTSSQLError(sqlerror.getSQLState());
					  	DBError = sqlerrorobj.getMessage();
					  	DBError = (new StringBuffer()).append(DBError).append("(SQL State : ").append(sqlerror.getSQLState()).append(")").toString();
					}
			}
			catch(NumberFormatException numbererror)
			{
				DatabaseTransactionServer.errorlog.debug("", numbererror);
				DBStatus = -1012;
			}
			catch(NullPointerException nperror)
			{
				DatabaseTransactionServer.errorlog.debug("", nperror);
				DBStatus = -1001;
			}
			catch(Exception exp)
			{
				DatabaseTransactionServer.errorlog.debug("", exp);
				DBError = exp.toString();
				DBStatus = -1000;
			}
			catch(Error psrerror)
			{
				DatabaseTransactionServer.errorlog.debug("", psrerror);
				DBError = psrerror.toString();
				DBStatus = -1000;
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
				
						
			}
				catch(Exception Exc){}

				// Because this throw happens after the close, the return below is reached only on
				// success.
				if(DBStatus != 0)
				{
					throw new JTSException(DBStatus,DBError);
				}
			}
			return sOutXml.toString();


	}/**end of execute() of JTS**/


}/**End of NGODeleteFolder.java class of JTS**/
