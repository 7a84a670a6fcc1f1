/*
 * Deletes named attachments from a document page through the PRTDeleteAttachment stored procedure
 * and returns the storage locations it reports. execute builds a list of AttachmentName values,
 * each followed by JTSConstant.Char255, and passes an empty or non-positive DocumentIndex or
 * PageNo as SQL NULL. It registers an integer status and an Oracle cursor as OUT parameters. When
 * the status is non-negative the cursor rows become ISIndex#VolumeIndex strings inside an
 * ISIndexes element; otherwise an Error message is written. Failures become a JTSException whose
 * code is chosen by exception type.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class NGODeleteAttachment extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
		throws JTSException
	{
		StringBuffer output = null;
		CallableStatement prStmt = null;
		int errCode = 0;
		String errDesc = null;

		try
		{
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String szDocumentIndex = xmlParser.getValueOf("DocumentIndex");
			int iDocumentIndex = 0;
			// An empty DocumentIndex becomes 0, which is later sent as NULL like any value not
			// above zero; PageNo is handled the same way.
			if(szDocumentIndex.equals(""))
				iDocumentIndex = 0;
			else
				iDocumentIndex = Integer.parseInt(szDocumentIndex);

			String szPageNo = xmlParser.getValueOf("PageNo");
			int iPageNo = 0;
			if(szPageNo.equals(""))
				iPageNo = 0;
			else
				iPageNo = Integer.parseInt(szPageNo);

			int iNoOfAttachments = xmlParser.getNoOfFields("AttachmentName");
			StringBuffer szAttachments=new StringBuffer();
			szAttachments.append(xmlParser.getFirstValueOf("AttachmentName"));
			szAttachments.append(JTSConstant.Char255);
			for(int j=1;j<iNoOfAttachments;j++)
			{
				szAttachments.append(xmlParser.getNextValueOf("AttachmentName"));
				szAttachments.append(JTSConstant.Char255);
			}
			prStmt = con.prepareCall("{call PRTDeleteAttachment(?,?,?,?,?,?,?)}");
			prStmt.setInt		(1, iUserDBId);
			prStmt.setString	(2, DatabaseTransactionServer.hostName);
			if(iDocumentIndex>0)	
				prStmt.setInt	(3, iDocumentIndex);
			else
				prStmt.setNull	(3,Types.INTEGER);
			
			if(iPageNo>0)
				prStmt.setInt	(4, iPageNo);
			else
				prStmt.setNull(4, Types.INTEGER);
			
			if(szAttachments.length() == 0)
				prStmt.setNull	(5, Types.CHAR);
			else
				prStmt.setString(5, szAttachments.toString());

			prStmt.registerOutParameter(6, java.sql.Types.INTEGER);
			// The seventh argument is an Oracle REF CURSOR, read below as a ResultSet only when
			// the status is not negative.
			prStmt.registerOutParameter(7, oracle.jdbc.OracleTypes.CURSOR);
			
			prStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			prStmt.execute();
			int iResult = prStmt.getInt(6);
			

			List<StringBuffer> l = new ArrayList<StringBuffer>();
			StringBuffer isIndex = null;
			ResultSet rs = null;
			if(iResult >= 0)
			{
				rs = (ResultSet)prStmt.getObject(7);	
				// Each row gives an ISIndex and a volume index joined by '#', so a row with 12 and
				// 3 becomes "12#3"; list order follows the cursor.
				while(rs.next())
				{
					int iISIndex = rs.getInt(1);
					int iVolumeIndex = rs.getInt(2);
				  isIndex= new StringBuffer();
				  isIndex.append(iISIndex);			
				  isIndex.append("#");			
				  isIndex.append(iVolumeIndex);
				  l.add(isIndex);
				} 
			  rs.close();
			}
			output = new StringBuffer(500);
			output.append(xmlGen.createOutputFile("NGODeleteAttachment"));
			output.append(xmlGen.writeValueOf("Status", String.valueOf(iResult)));
			// A non-negative status always writes the ISIndexes element, which stays empty if the
			// cursor had no rows.
			if(iResult >=0)
			{
			output.append("<ISIndexes>\n");
			for(int i=0;i<l.size();i++)
				output.append(xmlGen.writeValueOf("ISIndex", l.get(i).toString()));
			output.append("</ISIndexes>\n");
			}
			else
				output.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iResult, con, iUserDBId)));
			
			output.append(xmlGen.closeOutputFile("NGODeleteAttachment"));

			prStmt.close();
			prStmt = null;
		}catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			// With a nonzero vendor code the driver's message is used; with zero, only SQL state
			// 08S01 gets a JTSSQLError description.
			if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					errDesc = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			}
			else
				errDesc = e.getMessage();
		}catch(NumberFormatException e)
		{
			errCode = -1012;
		}catch(NullPointerException e)
		{
			errCode = -1001;
		}catch(Exception e)
		{
			errCode = -1000;
			errDesc = e.toString();
		}catch(Error e)
		{
			errCode = -1000;
			errDesc = e.toString();
		}finally
		{
			try
			{
				if(prStmt != null)
				{
					prStmt.close();
					prStmt = null;
				}
			}catch(Exception ne){}
			
			// The return below runs only when no exception set an error code.
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return output.toString();
	}
}
