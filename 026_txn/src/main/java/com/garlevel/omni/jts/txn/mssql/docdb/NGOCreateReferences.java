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

public class NGOCreateReferences extends NGOServerInterface 
{
	/**
	 * Adds references of the given objects to the destination folder through PRTAddReferenceList
	 * and returns the output XML.
	 */
	public String execute(Connection p_objConn,XMLParser p_objParser,XMLGenerator p_objGen) throws JTSException 
	{
		return execute(p_objConn, p_objParser, p_objGen, 'Y');
	}
	
	public String execute(Connection p_objConn,XMLParser p_objParser,XMLGenerator p_objGen,char chrMakeAllFrozen) throws JTSException 
	{
		
		//Declare and initialize local variables
		int errorCode = 0;
		String strErrorMsg = null;
		StringBuffer objOutputXml = null;
		CallableStatement objStmt = null;
		int intStatus = 0, intExtendedStatus = 0;
		ResultSet objRS = null;
		//Read Parameters from the parser
		try {
			String strCabinetName = p_objParser.getValueOf("CabinetName");
			int intUserDBId = Integer.parseInt(p_objParser.getValueOf("UserDBId"));
			String strDateTime = p_objParser.getValueOf("CurrentDateTime");
			int intDestinationFolder = Integer.parseInt(p_objParser.getValueOf("DestinationFolder"));
			char chrObjectType = p_objParser.getValueOf("ObjectType").equals("") ? '\u0000' : p_objParser.getValueOf("ObjectType").charAt(0);			
			
			//Call the Procedure
			objStmt	= p_objConn.prepareCall("exec PRTAddReferenceList ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			objStmt.setInt(1,intUserDBId);
			objStmt.setString(2,DatabaseTransactionServer.hostName);
			if (!strDateTime.equals(""))
				objStmt.setString(3,strDateTime);
			else
				objStmt.setNull(3, java.sql.Types.CHAR);
					
			if (chrObjectType != '\u0000')
				objStmt.setString(4, String.valueOf(chrObjectType)+" " );
			else
				objStmt.setNull(4, java.sql.Types.CHAR);
			
			int intCount = p_objParser.getNoOfFields("ObjectIndex");
			objStmt.setInt(5, intCount);
			if (intDestinationFolder > 0 )
				objStmt.setInt(6, intDestinationFolder);
			else
				objStmt.setNull(6, java.sql.Types.INTEGER);									
			
			int intCnt = 7;
			if (intCount > 0)
			{
				StringBuffer objBuff = new StringBuffer(255);
				String strTmp = p_objParser.getFirstValueOf("ObjectIndex");
				if (strTmp.length()+1  <= 255)
				{
					objBuff.append(strTmp).append("#");
				}
				
				//then read one value at a time				
				for(int i = 1; i < intCount && intCnt <= 15; i++)
				{
					strTmp = p_objParser.getNextValueOf("ObjectIndex");  
					if (objBuff.length()+strTmp.length()+1 <= 255)
					{
						objBuff.append(strTmp).append("#");
					}
					else
					{
						objStmt.setString(intCnt++, objBuff.toString());
						objBuff = new StringBuffer(255);
						objBuff.append(strTmp).append("#");
					}
				}
				if (intCnt <= 15)
					objStmt.setString(intCnt++,objBuff.toString());
				
			}

			//make rest parameters NULL
			for(int  i = intCnt; i <= 15; i++)
				objStmt.setNull(i, java.sql.Types.CHAR);		

			char chrTransReq = p_objParser.getValueOf("TransactionRequired").equals("") ? '\u0000' : p_objParser.getValueOf("TransactionRequired").charAt(0);			
			if (chrTransReq != '\u0000')
				objStmt.setString(16, String.valueOf(chrTransReq));
			else
				objStmt.setNull(16, java.sql.Types.CHAR);
			
			objStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			objStmt.execute();
			objRS = objStmt.getResultSet();
			objOutputXml = new StringBuffer(500);
			objOutputXml.append(p_objGen.createOutputFile("NGOCreateReferences"));
			if(objRS != null && objRS.next())
			{
				intStatus = objRS.getInt(1);
				intExtendedStatus = objRS.getInt(2);
			}
			objOutputXml.append(p_objGen.writeValueOf("Status",String.valueOf(intStatus)));
			if (intStatus != 0)
					objOutputXml.append(p_objGen.writeValueOf("Error",JTSDBError.getMessage(intStatus,p_objConn,intUserDBId)));

			if (intStatus >= 0)
			{
				if(chrObjectType == 'F' || chrObjectType == 'f')
				{
					if(objStmt.getMoreResults())
					{
						objRS = objStmt.getResultSet();
						objOutputXml.append("<FolderReferences>\n");
						while (objRS.next())
						{
							objOutputXml.append("  <Reference>\n");
							objOutputXml.append(p_objGen.writeValueOf("FolderIndex",String.valueOf(objRS.getInt(1))));
							strErrorMsg = objRS.getString(2);
							objOutputXml.append(p_objGen.writeValueOf("FolderName",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(3);
							objOutputXml.append(p_objGen.writeValueOf("FileDatetime",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(4);
							objOutputXml.append(p_objGen.writeValueOf("Rights",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append(p_objGen.writeValueOf("LoginUserRights",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append("  </Reference>\n");
						}
						objOutputXml.append("</FolderReferences>\n");
					}
				}
				else
				{
					//read the referenced documents
					if(objStmt.getMoreResults())
					{
						objRS = objStmt.getResultSet();
						strErrorMsg = null;
						objOutputXml.append("<Documents>\n");
						while(objRS.next())
						{
							objOutputXml.append("<Document>\n");
							objOutputXml.append(p_objGen.writeValueOf("DocumentIndex",String.valueOf(objRS.getInt(1))));
							objOutputXml.append(p_objGen.writeValueOf("DocumentVersionNo",String.valueOf(objRS.getFloat(2))));
							strErrorMsg = objRS.getString(4);
							objOutputXml.append(p_objGen.writeValueOf("DocumentName",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append(p_objGen.writeValueOf("OwnerIndex",String.valueOf(objRS.getShort(5))));
							strErrorMsg = objRS.getString(6);
							objOutputXml.append(p_objGen.writeValueOf("CreationDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(7);
							objOutputXml.append(p_objGen.writeValueOf("RevisedDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(8);
							objOutputXml.append(p_objGen.writeValueOf("AccessDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append(p_objGen.writeValueOf("DataDefIndex",String.valueOf(objRS.getInt(9))));
							strErrorMsg = objRS.getString(10);
							objOutputXml.append(p_objGen.writeValueOf("VersionFlag",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(11);
							objOutputXml.append(p_objGen.writeValueOf("DocumentType",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append(p_objGen.writeValueOf("CreatedByApp",String.valueOf(objRS.getInt(12))));
							strErrorMsg = objRS.getString(13);
							StringBuffer objBuff = new StringBuffer();
							objBuff.append(objRS.wasNull()? "" : strErrorMsg.trim()).append("#");
							strErrorMsg = objRS.getString(14);
							objBuff.append(objRS.wasNull()? "" : strErrorMsg.trim()).append("#");
							objOutputXml.append(p_objGen.writeValueOf("ISIndex",objBuff.toString()));
							objBuff = null;
							objOutputXml.append(p_objGen.writeValueOf("NoOfPages",String.valueOf(objRS.getInt(15))));
							objOutputXml.append(p_objGen.writeValueOf("DocumentSize",String.valueOf(objRS.getInt(16))));
							objOutputXml.append(p_objGen.writeValueOf("FTSDocumentIndex",String.valueOf(objRS.getInt(17))));
							strErrorMsg = objRS.getString(18);
							objOutputXml.append(p_objGen.writeValueOf("ODMADocumentIndex",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(19);
							objOutputXml.append(p_objGen.writeValueOf("EnableLog",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(20);
							objOutputXml.append(p_objGen.writeValueOf("DocumentLock",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(21);
							objOutputXml.append(p_objGen.writeValueOf("Comment",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(22);
							objOutputXml.append(p_objGen.writeValueOf("Author",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append(p_objGen.writeValueOf("FTSFlag",objRS.getString(25)));
							strErrorMsg = objRS.getString(26);
							objOutputXml.append(p_objGen.writeValueOf("DocStatus",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(27);
							objOutputXml.append(p_objGen.writeValueOf("ExpiryDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(28);
							objOutputXml.append(p_objGen.writeValueOf("FinalizedFlag",objRS.wasNull() ? null : strErrorMsg));
							strErrorMsg = objRS.getString(29);
							objOutputXml.append(p_objGen.writeValueOf("FinalizedDateTime",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(30);
							objOutputXml.append(p_objGen.writeValueOf("CheckoutStatus",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(31);
							objOutputXml.append(p_objGen.writeValueOf("ACL",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append(p_objGen.writeValueOf("DocOrderNo",String.valueOf(objRS.getInt(33))));
							strErrorMsg = objRS.getString(34);
							objOutputXml.append(p_objGen.writeValueOf("ReferenceFlag",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(35);
							objOutputXml.append(p_objGen.writeValueOf("LoginUserRights",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(36);
							objOutputXml.append(p_objGen.writeValueOf("Owner",objRS.wasNull() ? null : strErrorMsg.trim())); 
							strErrorMsg = objRS.getString(38);
							objOutputXml.append(p_objGen.writeValueOf("LockByUser",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(39);
							objOutputXml.append(p_objGen.writeValueOf("FinalizedBy",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(40);
							objOutputXml.append(p_objGen.writeValueOf("CheckoutBy",objRS.wasNull() ? null : strErrorMsg.trim()));
							strErrorMsg = objRS.getString(42);
							strErrorMsg = objRS.wasNull() ? null : strErrorMsg.trim();
							objOutputXml.append(p_objGen.writeValueOf("DataDefName",objRS.wasNull() ? null : strErrorMsg.trim()));
							objOutputXml.append("</Document>\n");
						}
						objOutputXml.append("</Documents>\n");
					}
				}
				if(objStmt.getMoreResults()) 
				{
					objRS = objStmt.getResultSet();
					objOutputXml.append("<FailedReferences>");
					while(objRS.next())
					{
						objOutputXml.append("<Reference>\n");
						objOutputXml.append(p_objGen.writeValueOf("ObjectIndex",String.valueOf(objRS.getInt(1))));
						objOutputXml.append(p_objGen.writeValueOf("StatusCode",String.valueOf(objRS.getInt(2))));
						objOutputXml.append("</Reference>\n");
					}
					objOutputXml.append("</FailedReferences>");
				}
			}
			
			
			objOutputXml.append(p_objGen.closeOutputFile("NGOCreateReferences"));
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

}//NGOCreateReferences
