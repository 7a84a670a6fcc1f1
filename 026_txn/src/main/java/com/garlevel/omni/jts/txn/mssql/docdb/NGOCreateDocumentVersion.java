package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOCreateDocumentVersion extends NGOServerInterface
{
	/**
	 * Creates a new version of a document through PRTCreateDocVersion and returns the output XML.
	 */
	public String execute(Connection p_objConn,XMLParser p_objParser,XMLGenerator p_objGen) throws JTSException
	{
		//Declare and initialize local variables
		int errorCode = 0;
		String strErrorMsg = null;
		StringBuffer objOutputXml = null;
		CallableStatement objStmt = null;
		int intStatus = 0, intLockUser = 0;
		float snapShotVersion= 0;
		ResultSet objRS = null;
		String strLockMessage = null;
		try {

			//Read Parameters from the parser
			String strCabinetName = p_objParser.getValueOf("CabinetName");
			int intUserDBId = Integer.parseInt(p_objParser.getValueOf("UserDBId"));
			String strDateTime = p_objParser.getValueOf("CurrentDateTime");
			int intDocumentIndex = Integer.parseInt(p_objParser.getValueOf("DocumentIndex"));
			String strVersionNo = p_objParser.getValueOf("VersionNo");	
			strVersionNo = strVersionNo.equals("") ? "0.00" : strVersionNo.indexOf(".") < 0 ? strVersionNo : strVersionNo.substring(0 , strVersionNo.indexOf(".")+2);
			BigDecimal objVersionNo = new BigDecimal(strVersionNo);
			String strVersionComment = p_objParser.getValueOf("VersionComment");
			String strChainCount = p_objParser.getValueOf("LimitCount");
			int intChainCount = strChainCount.equals("") ? 0 : Integer.parseInt(strChainCount) ;
			String strSupAnnotVersion = p_objParser.getValueOf("SupAnnotVersion");
			char chrSupAnnotVersion = strSupAnnotVersion.equals("") ? '\u0000' : strSupAnnotVersion.charAt(0);
			
			//Call the Procedure
			objStmt	= p_objConn.prepareCall("exec PRTCreateDocVersion ?,?,?,?,?,?,?,?,?,?,?");
			objStmt.setInt(1,intUserDBId);
			objStmt.setString(2,DatabaseTransactionServer.hostName);
			if(strDateTime.equals(""))
				objStmt.setNull(3,java.sql.Types.CHAR);
			else
				objStmt.setString(3,strDateTime);
			objStmt.setInt(4,intDocumentIndex);
			if (objVersionNo.compareTo(new BigDecimal("0.00")) == 0 )
				objStmt.setNull(5, java.sql.Types.FLOAT);
			else
				objStmt.setBigDecimal(5, objVersionNo);
			
			if (strVersionComment.equals("") )
				objStmt.setNull(6, java.sql.Types.CHAR);
			else
				objStmt.setString(6, strVersionComment+" ");
			
			if (intChainCount <= 0)
				objStmt.setNull(7, java.sql.Types.INTEGER);
			else
				objStmt.setInt(7, intChainCount);
			
			if (chrSupAnnotVersion != '\u0000')
				objStmt.setString(8, String.valueOf(chrSupAnnotVersion)+" ");
			else
				objStmt.setNull(8, java.sql.Types.CHAR);
			
			objStmt.registerOutParameter(9,java.sql.Types.INTEGER);
			objStmt.registerOutParameter(10,java.sql.Types.SMALLINT);
			objStmt.registerOutParameter(11,java.sql.Types.VARCHAR);
			objStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			objStmt.execute();
			objRS = objStmt.getResultSet();
			objOutputXml = new StringBuffer(500);
			objOutputXml.append(p_objGen.createOutputFile("NGOCreateDocumentVersion"));
			if(objRS != null)
			{
				while(objRS.next())
				{
					objOutputXml.append("<Document>\n");
					objOutputXml.append(p_objGen.writeValueOf("ParentFolderIndex",String.valueOf(objRS.getInt(1))));
					objOutputXml.append(p_objGen.writeValueOf("DocOrderNo",String.valueOf(objRS.getInt(2))));
					objOutputXml.append(p_objGen.writeValueOf("DocumentIndex",String.valueOf(objRS.getInt(3))));
					objOutputXml.append(p_objGen.writeValueOf("DocumentVersionNo",String.valueOf(objRS.getFloat(4))));
					strErrorMsg = objRS.getString(6);
					objOutputXml.append(p_objGen.writeValueOf("DocumentName",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(8);
					objOutputXml.append(p_objGen.writeValueOf("CreationDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(9);
					objOutputXml.append(p_objGen.writeValueOf("RevisedDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(10);
					objOutputXml.append(p_objGen.writeValueOf("AccessDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
					objOutputXml.append(p_objGen.writeValueOf("DataDefIndex",String.valueOf(objRS.getInt(11))));
					strErrorMsg = objRS.getString(12);
					objOutputXml.append(p_objGen.writeValueOf("VersionFlag",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(13);
					objOutputXml.append(p_objGen.writeValueOf("AccessType",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(14);
					objOutputXml.append(p_objGen.writeValueOf("DocumentType",objRS.wasNull() ? null : strErrorMsg.trim()));
					intStatus =objRS.getInt(15);
					objOutputXml.append(p_objGen.writeValueOf("CreatedByApp",objRS.wasNull() ? null : String.valueOf(intStatus)));
					strErrorMsg = objRS.getString(17);
					StringBuffer objBuff = new StringBuffer();
					objBuff.append(objRS.wasNull()? "" : strErrorMsg.trim()).append("#");
					strErrorMsg = objRS.getString(18);
					objBuff.append(objRS.wasNull()? "" : strErrorMsg.trim()).append("#");
					objOutputXml.append(p_objGen.writeValueOf("ISIndex",objRS.wasNull() ? null : objBuff.toString()));
					objBuff = null;
					objOutputXml.append(p_objGen.writeValueOf("NoOfPages",String.valueOf(objRS.getInt(19))));
					objOutputXml.append(p_objGen.writeValueOf("DocumentSize",String.valueOf(objRS.getInt(20))));
					objOutputXml.append(p_objGen.writeValueOf("FTSDocumentIndex",String.valueOf(objRS.getInt(21))));
					strErrorMsg = objRS.getString(22);
					objOutputXml.append(p_objGen.writeValueOf("ODMADocumentIndex",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(23);
					objOutputXml.append(p_objGen.writeValueOf("EnableLog",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(24);
					objOutputXml.append(p_objGen.writeValueOf("DocumentLock",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(26);
					objOutputXml.append(p_objGen.writeValueOf("Comment",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(27);
					objOutputXml.append(p_objGen.writeValueOf("Author",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(30);
					objOutputXml.append(p_objGen.writeValueOf("FTSFlag",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(31);
					objOutputXml.append(p_objGen.writeValueOf("DocStatus",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(32);
					objOutputXml.append(p_objGen.writeValueOf("ExpiryDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(33);
					objOutputXml.append(p_objGen.writeValueOf("FinalizedFlag",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(34);
					objOutputXml.append(p_objGen.writeValueOf("FinalizedDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(36);
					objOutputXml.append(p_objGen.writeValueOf("CheckoutStatus",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(37);
					objOutputXml.append(p_objGen.writeValueOf("CheckoutBy",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(39);
					objOutputXml.append(p_objGen.writeValueOf("ACL",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(41);
					objOutputXml.append(p_objGen.writeValueOf("ACLMoreFlag",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(42);
					objOutputXml.append(p_objGen.writeValueOf("CreatedByAppName",objRS.wasNull() ? null : strErrorMsg.trim()));
					strErrorMsg = objRS.getString(43);
					objOutputXml.append(p_objGen.writeValueOf("LoginUserRights",objRS.wasNull() ? null : strErrorMsg.trim()));
					objOutputXml.append("</Document>\n");
				}
			}
			intStatus = objStmt.getInt(9);
			objOutputXml.append(p_objGen.writeValueOf("Status",String.valueOf(intStatus)));
			
			if (intStatus != 0)
			{
				// lock related statuses also report the locking user and lock message
				if (intStatus == -50021 || intStatus == -50026 || intStatus == -50147 || intStatus == -50190)
				{
					intLockUser = objStmt.getShort(10);
					objOutputXml.append(p_objGen.writeValueOf("LockByUser",String.valueOf(intLockUser)));
					strLockMessage = objStmt.getString(11);
					strLockMessage = objStmt.wasNull() ? null : strLockMessage.trim();
					objOutputXml.append(p_objGen.writeValueOf("LockMessage",strLockMessage));
					objOutputXml.append(p_objGen.writeValueOf("Error",(strLockMessage != null) ? strLockMessage : JTSDBError.getMessage(intStatus,p_objConn,intUserDBId)));
				}
				else
					objOutputXml.append(p_objGen.writeValueOf("Error",JTSDBError.getMessage(intStatus,p_objConn,intUserDBId)));
					
			}

			objOutputXml.append(p_objGen.closeOutputFile("NGOCreateDocumentVersion"));

		}

		catch(SQLException objSqlEx)
		{
			DatabaseTransactionServer.errorlog.debug("",objSqlEx);
			errorCode = -1003;
			if (objSqlEx.getErrorCode() == 0)
			{
				StringBuffer objErrBuff = new StringBuffer();
				JTSSQLError objErr = new JTSSQLError(objSqlEx.getSQLState());
				objErrBuff.append(objErr.getMessage());
				objErrBuff.append("(SQL State : ").append(objSqlEx.getSQLState()).append(")");
				strErrorMsg = objErrBuff.toString();
				objErrBuff = null;
				objErr = null;
			}
			else
				strErrorMsg = objSqlEx.getMessage();
			
		}

		catch(NumberFormatException objNumEx)
		{
			DatabaseTransactionServer.errorlog.debug("",objNumEx);
			errorCode = -1012;
			strErrorMsg = null;
		}

		catch(NullPointerException objNullEx)
		{
			DatabaseTransactionServer.errorlog.debug("",objNullEx);
			errorCode = -1001;
			strErrorMsg = null;
		}

		catch(Exception objEx)
		{
			DatabaseTransactionServer.errorlog.debug("",objEx);
			errorCode = -1000;
			strErrorMsg = objEx.toString();
		}
		catch(Error objErr)
		{
			DatabaseTransactionServer.errorlog.debug("",objErr);
			errorCode = -1000;
			strErrorMsg = objErr.toString();
		}

		finally
		{
			try
			{				
				if(objStmt != null)
					objStmt.close();
			}
			catch(Exception objEx){}

			
			// throw the error after closing the statement handle
			if(errorCode != 0)
				throw new JTSException(errorCode,strErrorMsg);
		}

		//return the output xml
		return objOutputXml.toString();

	}//execute

}//NGOCreateDocumentVersion
