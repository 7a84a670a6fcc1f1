/*
 * Lists one page of a folder's contents by calling PRTGetFolderContentList and writing each cursor
 * row as a Folder element. Empty request values are bound as SQL NULL or given a default:
 * FolderIndex 0, StartPos 1, NoOfRecordsToFetch the server batchSize. Out parameters 12, 13 and 14
 * carry the fetched count, the total count and the status, and parameter 15 is read as the row
 * cursor. A non-negative status writes the counts and rows, -50112 writes only the counts, and any
 * other negative status writes Error.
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

public class NGOGetFolderList extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator outputXML) throws JTSException
	{
		int						errCode = 0, status = 0;	
		String					errMsg = null;
		ResultSet				rs = null;
		// Holds the untyped value from getObject(15) before it is cast to ResultSet; a value of
		// another type throws ClassCastException, which is reported as -1000.
		Object					rs2 = null;
		StringBuffer			outputBuf = null;

		CallableStatement		cstmt = null;

		try
		{
			// The statement is prepared before any input is parsed, so a parse failure still
			// leaves cstmt for the finally block to close.
			cstmt = con.prepareCall("{call PRTGetFolderContentList(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			// UserDBId has no default: empty or non-numeric input throws NumberFormatException,
			// which is reported as -1012.
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);

			String timeStamp = parser.getValueOf("CurrentDateTime");
			// Only an empty string selects the SQL NULL binding; any other text, even spaces, is
			// passed through unchanged.
			if(timeStamp.equals(""))
			{
				cstmt.setNull(3,java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(3,timeStamp);
			}

			String dataAlso = parser.getValueOf("DataAlsoFlag");
			if(dataAlso.equals(""))
			{
				cstmt.setNull(4,java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(4,dataAlso);
			}

			String folderRef = parser.getValueOf("FolderRefFlag");
			if(folderRef.equals(""))
			{
				cstmt.setNull(5,java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(5,folderRef);
			}

			String strind = parser.getValueOf("FolderIndex");
			if(strind.equals(""))
			{
				cstmt.setInt(6,0);
			}
			else
			{
				// Numeric inputs are parsed only when non-empty, so "abc" fails with -1012 while
				// "" takes the default 0.
				cstmt.setInt(6,Integer.parseInt(strind));
			}

			String recursive = parser.getValueOf("RecursiveFlag");
			if(recursive.equals(""))
			{
				cstmt.setNull(7,java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(7,recursive);
			}

			String posno = parser.getValueOf("StartPos");
			if(posno.equals(""))
			{
				cstmt.setInt(8,1);
			}
			else
			{
				cstmt.setInt(8,Integer.parseInt(posno));
			}

			String orderby = parser.getValueOf("OrderBy");
			if(orderby.equals(""))
			{
				// Unlike the other numeric inputs, an empty OrderBy binds SQL NULL rather than a
				// number.
				cstmt.setNull(9,java.sql.Types.INTEGER);
			}
			else
			{
				cstmt.setInt(9,Integer.parseInt(orderby));
			}

			String sortOrder = parser.getValueOf("SortOrder");
			if(sortOrder.equals(""))
			{
				cstmt.setNull(10,java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(10,sortOrder);
			}

			String rfetch = parser.getValueOf("NoOfRecordsToFetch");
			if(rfetch.equals(""))
			{
				// An empty NoOfRecordsToFetch uses the server-wide batchSize, so the page size
				// then follows the server setting.
				cstmt.setInt(11,DatabaseTransactionServer.batchSize);
			}
			else
			{
				cstmt.setInt(11,Integer.parseInt(rfetch));
			}
			cstmt.registerOutParameter(12,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(13,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(14,java.sql.Types.INTEGER);
			// Parameters 15 and 16 are registered with vendor type -10; only parameter 15 is read,
			// as the row cursor.
			cstmt.registerOutParameter(15,-10);
			cstmt.registerOutParameter(16,-10);


			String accessType = parser.getValueOf("AccessType");
			if(accessType.equals(""))
			{
				cstmt.setNull(17, java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(17, accessType);
			}

			
			String folderType = parser.getValueOf("FolderType");
			if(folderType.equals(""))
			{
				cstmt.setNull(18, java.sql.Types.CHAR);
			}
			else
			{
				cstmt.setString(18, folderType);
			}
			
			
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();
			// The status comes from parameter 14; the counts in 12 and 13 are read only in the
			// branches that write them.
			status = cstmt.getInt(14);

			outputBuf = new StringBuffer(500);
			outputBuf.append(outputXML.createOutputFile("NGOGetFolderList"));

			outputBuf.append(outputXML.writeValueOf("Status",String.valueOf(status)));

			if(status >= 0)
			{
				int nofetched = cstmt.getInt(12);
				// NoOfRecordsFetched is the value the procedure reports in out parameter 12, not a
				// count of the rows written below.
				outputBuf.append(outputXML.writeValueOf("NoOfRecordsFetched",String.valueOf(nofetched)));
				outputBuf.append(outputXML.writeValueOf("TotalNoOfRecords",String.valueOf(cstmt.getInt(13))));
				
	            outputBuf.append("<Folders>\n");
				
				rs2 = cstmt.getObject(15);

				rs = (ResultSet) rs2;
				// Columns are read by position from 1 to 32, with 19 and 23 skipped, so any change
				// in the procedure's column order shifts every field after it.
				while(rs.next() == true)
				{
					outputBuf.append("<Folder>\n");
					// getInt and getShort return 0 for SQL NULL, so null numeric columns are
					// written as "0".
					int fid = rs.getInt(1);
					outputBuf.append(outputXML.writeValueOf("FolderIndex",String.valueOf(fid)));
					outputBuf.append(outputXML.writeValueOf("ParentFolderIndex",String.valueOf(rs.getInt(2))));
					String columnValue = rs.getString(3);
					// Text columns are trimmed, and a SQL NULL is passed to writeValueOf as null.
					outputBuf.append(outputXML.writeValueOf("FolderName",rs.wasNull() ? null : columnValue.trim()));
					outputBuf.append(outputXML.writeValueOf("OwnerIndex",String.valueOf(rs.getShort(4))));
					columnValue = rs.getString(5);
					outputBuf.append(outputXML.writeValueOf("CreationDateTime",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(6);
					outputBuf.append(outputXML.writeValueOf("RevisedDateTime",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(7);
					outputBuf.append(outputXML.writeValueOf("AccessDateTime",rs.wasNull() ? null : columnValue.trim()));
					outputBuf.append(outputXML.writeValueOf("DataDefIndex",String.valueOf(rs.getInt(8))));

					columnValue = rs.getString(9);
					// Flag columns keep only their first character; a null becomes '\0', and
					// String.valueOf turns that into a one-character string holding NUL, not an
					// empty string.
					char flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("AccessType",String.valueOf(flagValue)));

					outputBuf.append(outputXML.writeValueOf("ImageVolumeIndex",String.valueOf(rs.getInt(10))));

					columnValue = rs.getString(11);
					flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("FolderType",String.valueOf(flagValue)));

					columnValue = rs.getString(12);
					flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("FolderLock",String.valueOf(flagValue)));
					outputBuf.append(outputXML.writeValueOf("LockByUserId",String.valueOf(rs.getInt(13))));

					columnValue = rs.getString(14);
					flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("Location",String.valueOf(flagValue)));

					columnValue = rs.getString(15);
					outputBuf.append(outputXML.writeValueOf("DeletedDateTime",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(16);
					flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("VersionFlag",String.valueOf(flagValue)));

					columnValue = rs.getString(17);
					outputBuf.append(outputXML.writeValueOf("ExpiryDateTime",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(18);
					outputBuf.append(outputXML.writeValueOf("Comment",rs.wasNull() ? null : columnValue.trim()));

					columnValue = rs.getString(20);
					outputBuf.append(outputXML.writeValueOf("ACL",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(21);
					flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);

					outputBuf.append(outputXML.writeValueOf("FinalizedFlag",String.valueOf(flagValue)));
					columnValue = rs.getString(22);
					outputBuf.append(outputXML.writeValueOf("FinalizedDateTime",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(24);
					flagValue = rs.wasNull() ? (char) 0 : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("ACLMoreFlag",String.valueOf(flagValue)));
					columnValue = rs.getString(25);
					outputBuf.append(outputXML.writeValueOf("LoginUserRights",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(26);
					outputBuf.append(outputXML.writeValueOf("Owner",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(27);
					outputBuf.append(outputXML.writeValueOf("LockByUser",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(28);
					outputBuf.append(outputXML.writeValueOf("FinalizedBy",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(29);
					outputBuf.append(outputXML.writeValueOf("DataDefName",rs.wasNull() ? null : columnValue.trim()));
					columnValue = rs.getString(30);
					flagValue = rs.wasNull() ? '\0' : columnValue.charAt(0);
					outputBuf.append(outputXML.writeValueOf("EnableFTSFlag", String.valueOf(flagValue)));
					outputBuf.append(outputXML.writeValueOf("NoOfDocuments",String.valueOf(rs.getInt(31))));
					outputBuf.append(outputXML.writeValueOf("NoOfSubFolders",String.valueOf(rs.getInt(32))));
					outputBuf.append("</Folder>\n");
				}
				// The cursor is closed here after the last row, before the Folders end tag; the
				// finally block closes only cstmt.
				rs.close();
				rs = null;

	            outputBuf.append("</Folders>\n");
			}

			else if(status == -50112)
			{
				// Status -50112 still reports both counts, but with no Folders element and no
				// Error.
				outputBuf.append(outputXML.writeValueOf("NoOfRecordsFetched",String.valueOf(cstmt.getInt(12))));
				outputBuf.append(outputXML.writeValueOf("TotalNoOfRecords",String.valueOf(cstmt.getInt(13))));
			}
			else
			{
				outputBuf.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}
			outputBuf.append(outputXML.closeOutputFile("NGOGetFolderList"));
		}
		catch (SQLException sqle)
		{
			errCode = -1003;
			// Unlike the other two classes, the driver message is used as is, with no SQLState
			// lookup.
			errMsg = sqle.getMessage();
		}
		catch (NumberFormatException ne)
		{
			errCode = -1012;
		}
		catch (NullPointerException ne)
		{
			errCode = -1001;
		}
		catch (Exception e)
		{
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error err)
		{
			errCode = -1000;
			errMsg = err.toString();
		}
		finally
		{
			try
			{
				if(cstmt != null)
				{
					cstmt.close();
				}
			}
			catch (Exception e)
			{
			}

			if(errCode != 0)
			{
				// Thrown after cstmt is closed; it replaces the return below, so a null outputBuf
				// is never used.
				throw(new JTSException(errCode,errMsg));
			}
		}

		return outputBuf.toString();
	}
}
