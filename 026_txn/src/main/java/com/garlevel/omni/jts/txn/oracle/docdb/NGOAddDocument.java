/*
 * Adds a document by mapping a parsed XML request onto the positional parameters of the
 * PRTAddDocument stored procedure, then turns its results into an XML reply. Inputs fill positions
 * 1 to 35 and 47, and outputs occupy 36 to 46: a status code, a BLOB and a CLOB for content,
 * character values, and three cursors for the document row, its names and its data-definition
 * fields. After a successful call, text-type data-definition values are written by separate UPDATE
 * statements, and image or ASCII content is handed to a cabinet-specific large-object class.
 * Unless the request opts out, the method owns the transaction, committing at the end and rolling
 * back when a failure is turned into a JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

import oracle.jdbc.OracleTypes;

public class NGOAddDocument extends NGOServerInterface 
{
	/**
	 * Delegates to the four-argument form with callDuringLogin set to 'Y'.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator)
		throws JTSException
	{
			return execute(con, objParser, objGenerator, 'Y');
	}
	
	/**
	 * Builds the reply only on success; each caught exception or error is mapped to a main code in
	 * the catch blocks and thrown from finally, so a caller gets either the XML string or a
	 * JTSException.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator, char callDuringLogin)
		throws JTSException 
	{	
		int 				nMainCode = 0;
		int 				nDataDefIndex = 0, nDocIndex = 0;
		String				strMainMessage = null;
		int 				Value = 0, nMaxRows = 0, IFlag = 0, nReturn = 0,nCount =0,nUserDBId = 0,nTextImageIndex = 0;
		String  			strDataDefName=null ,strTrnReq=null;
		Object  			objValue = null,objCallStatement = null;
		StringBuffer		strInput = null,strInputData=null;
		StringBuffer		strOutput = null;
		CallableStatement 	cstmt = null;
		
		try
		{
			// Has 47 placeholders: inputs at 1 to 35 and 47, output parameters at 36 to 46,
			// registered below.
			cstmt = con.prepareCall("{call PRTAddDocument(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
				
			String strBinaryClassName=null;
			String	strValue = "";
			String	strImageData = "";

			LargeObjectInterface ifObject = null;

			strValue = objParser.getValueOf("CabinetName");
			// Resolved before the call because the same cabinet's class is instantiated
			// reflectively after execution to write image or text content.
			strBinaryClassName = ServerProperty.getReference().getBinClassName(strValue);			

			nDataDefIndex = 0;
			// User Db's id
			strValue = objParser.getValueOf("UserDBId");			
			// UserDBId is required: an empty or non-numeric value throws NumberFormatException,
			// which ends in main code -1012. The id is also used later to look up error messages.
			nUserDBId = Integer.parseInt(strValue);
			cstmt.setInt(1,nUserDBId);
			// Server host name
			cstmt.setString(2,DatabaseTransactionServer.hostName);

			strValue = objParser.getValueOf("CreationDateTime");
			// Here and throughout, an empty request value is bound as SQL NULL rather than as an
			// empty string.
			if (strValue.equals(""))
				cstmt.setNull(3,Types.CHAR);
			else
				cstmt.setString(3,strValue);
			
			strValue = objParser.getValueOf("ParentFolderIndex");			
			nReturn = Integer.parseInt(strValue);
			cstmt.setInt(4,nReturn);
			
			strValue = objParser.getValueOf("DocumentName");
			if (strValue.equals(""))
				cstmt.setNull(5,Types.CHAR);
			else
				cstmt.setString(5,strValue);

			strValue = objParser.getValueOf("VersionFlag");
			if (strValue.equals(""))
				cstmt.setNull(6,Types.CHAR);
			else
				cstmt.setString(6,strValue);
				
			strValue = objParser.getValueOf("AccessType");
			if (strValue.equals(""))
				cstmt.setNull(7,Types.CHAR);
			else
				cstmt.setString(7,strValue);

			strValue = objParser.getValueOf("DocumentType");
			if (strValue.equals(""))
				cstmt.setNull(8,Types.CHAR);
			else
				cstmt.setString(8,strValue);

			// Position 9 is always bound to NULL; no request value feeds it.
			cstmt.setNull(9,Types.INTEGER);

			strValue = objParser.getValueOf("CreatedByAppName");
			if (strValue.equals(""))
				cstmt.setNull(10,Types.CHAR);
			else				
				cstmt.setString(10,strValue);

			strValue = objParser.getValueOf("ISIndex");
			if (strValue.equals(""))
			{
				cstmt.setNull(11,Types.INTEGER);
				cstmt.setNull(12,Types.INTEGER);
			}
			else
			{
				// ISIndex has the form first#second with an optional further '#' part: "4#9#1"
				// binds 4 to position 11 and 9 to position 12. With no '#' at all, indexOf returns
				// -1 and substring throws, which ends in main code -1000.
				nReturn = strValue.indexOf('#');
				cstmt.setInt(11,Integer.parseInt(strValue.substring(0,nReturn)));
				strValue = strValue.substring(nReturn+1);
				nReturn = strValue.indexOf('#');
				if(nReturn >= 0)
					cstmt.setInt(12,Integer.parseInt(strValue.substring(0,nReturn)));
				else
					cstmt.setInt(12,Integer.parseInt(strValue));
			}
			strValue = objParser.getValueOf("NoOfPages");
			if (strValue.equals(""))
				cstmt.setNull(13,Types.INTEGER);
			else
				cstmt.setInt(13,Integer.parseInt(strValue.trim()));

			strValue = objParser.getValueOf("DocumentSize");
			if (strValue.equals(""))
				cstmt.setNull(14,Types.INTEGER);
			else
				cstmt.setInt(14,Integer.parseInt(strValue.trim()));
			
			strValue = objParser.getValueOf("FTSDocumentIndex");
			if (strValue.equals(""))
				cstmt.setNull(15,Types.INTEGER);
			else
				cstmt.setInt(15,Integer.parseInt(strValue.trim()));

			Value = 0;
			strValue = objParser.getValueOf("TextISIndex");
			if (!strValue.equals(""))
			{
				// TextISIndex uses the same '#' format, but its parts go to other slots: "12#7"
				// binds 12 to position 21 and 7 to position 16, while a second part of 0 or less
				// binds 16 as NULL.
				nReturn = strValue.indexOf('#');
				nTextImageIndex = Integer.parseInt(strValue.substring(0,nReturn));
				strValue = strValue.substring(nReturn+1);
				nReturn = strValue.indexOf('#');
				if(nReturn != -1)
					Value = Integer.parseInt(strValue.substring(0,nReturn));
				else
					Value = Integer.parseInt(strValue);
				if(Value > 0)
					cstmt.setInt(16,Value);
				else
					cstmt.setNull(16,Types.INTEGER);
				cstmt.setInt(21,nTextImageIndex);
			}
			else
			{
				cstmt.setNull(16,Types.INTEGER);
				cstmt.setNull(21,Types.INTEGER);
			}

			strValue = objParser.getValueOf("ODMADocumentIndex");
			if (strValue.equals(""))
				cstmt.setNull(17,Types.CHAR);
			else
				cstmt.setString(17,strValue);

			strValue = objParser.getValueOf("EnableLog");
			if (strValue.equals(""))
				cstmt.setNull(18,Types.CHAR);
			else
				cstmt.setString(18,strValue);

			strValue = objParser.getValueOf("Comment");
			if (strValue.equals(""))
				cstmt.setNull(19,Types.CHAR);
			else
				cstmt.setString(19,strValue);

			strValue = objParser.getValueOf("Author");
			if (strValue.equals(""))
				cstmt.setNull(20,Types.CHAR);
			else				
				cstmt.setString(20,strValue);

			strValue = objParser.getValueOf("FTSFlag");
			if (strValue.equals(""))
				cstmt.setNull(22,Types.CHAR);
			else			
				cstmt.setString(22,strValue);
				
			// Position 23 is always bound to NULL.
			cstmt.setNull(23,Types.CHAR);
				
			strValue = objParser.getValueOf("DataDefIndex");			
			if (strValue.equals(""))
				cstmt.setNull(24,Types.INTEGER);
			else
			{
				// nDataDefIndex stays 0 when absent, which later skips reading the field cursor;
				// otherwise it also supplies the table suffix for the text-field updates.
				nDataDefIndex = Integer.parseInt(strValue.trim());
				cstmt.setInt(24,nDataDefIndex);
			}

			strInputData = null;
			int nStartOffset =0,nEndOffset=0,nHandle=0,nNoOfFields=0,nFieldEnd=0;
			String strName=null,strVal=null;
	 
			// Fields are read inside the DataDefinition element; a count of zero binds position 25
			// as NULL and leaves strInputData null, which later skips the text-field updates.
			nStartOffset = objParser.getStartIndex("DataDefinition",0,0);
			nEndOffset = objParser.getEndIndex("DataDefinition",nStartOffset,0);			
			nNoOfFields = objParser.getNoOfFields("Field",nStartOffset,nEndOffset);
			 
			if(nNoOfFields > 0)
			{
				nCount = 0;

				// Text-type field values, updated separately after the procedure call
				strInputData = new StringBuffer(500);				
				strInput = new StringBuffer(250);
				
				while(nNoOfFields > 0)
				{
					// Each pass searches from the end of the previous Field, because nStartOffset
					// is moved to nFieldEnd below; nNoOfFields alone bounds the loop.
					nHandle = objParser.getStartIndex("Field",nStartOffset,nEndOffset);
					nFieldEnd = objParser.getEndIndex("Field",nHandle,nEndOffset);	
					nCount = Integer.parseInt(objParser.getValueOf("IndexId",nHandle,nEndOffset));
					strVal = (objParser.getValueOf("IndexValue",nHandle,nEndOffset));

					strName = (objParser.getValueOf("IndexType",nHandle,nEndOffset));
					// Type T fields send a single space to the procedure and keep their real value
					// in strInputData. For id 3 of type T with value abc and id 5 with value 10,
					// strInput becomes 3, Char255, space, Char252, 5, Char255, 10, Char252, and
					// strInputData becomes 3, Char255, abc, Char255.
					if(strName.equalsIgnoreCase("T"))
					{
						strInputData.append(nCount);
						strInputData.append(JTSConstant.Char255);
						// An empty text value becomes a space because StringTokenizer, used later
						// on this buffer, skips empty tokens and would otherwise misalign the
						// id/value pairs.
						strInputData.append(strVal.equals("") ? " " : strVal);
						strInputData.append(JTSConstant.Char255);

						strInput.append(nCount);
						strInput.append(JTSConstant.Char255);
						strInput.append(" ");
						strInput.append(JTSConstant.Char252);
					}
					else
					{
						strInput.append(nCount);
						strInput.append(JTSConstant.Char255);
						strInput.append(strVal);
						strInput.append(JTSConstant.Char252);
					}
					
					nStartOffset = nFieldEnd;
					nNoOfFields--;
				}
				// The stream length is taken from the same string that is read, so the driver
				// receives the whole encoded field list.
				cstmt.setCharacterStream(25,new StringReader(strInput.toString()),strInput.toString().length());
			}
			else
				cstmt.setNull(25,Types.LONGVARCHAR);
				
			strValue = objParser.getValueOf("GroupIndex");			
			if (strValue.equals(""))
				cstmt.setNull(27,Types.SMALLINT);
			else
				cstmt.setShort(27,Short.parseShort(strValue.trim()));

			nStartOffset = objParser.getStartIndex("Keywords",0,0);
			nEndOffset = objParser.getEndIndex("Keywords",0,0);
			nNoOfFields = objParser.getNoOfFields("Keyword",nStartOffset,nEndOffset);
			// Position 26 receives the keyword count and position 28 the keywords, each followed
			// by Char255. With three keywords, the first comes from getFirstValueOf and the loop
			// calls getNextValueOf twice, relying on the parser's iteration state started at
			// nStartOffset.
			if(nNoOfFields > 0)
			{
				cstmt.setInt(26,nNoOfFields);
				strInput = new StringBuffer(100);
				strInput.append(objParser.getFirstValueOf("Keyword", nStartOffset));
				strInput.append(JTSConstant.Char255);
				while(nNoOfFields > 1)
				{
					strInput.append(objParser.getNextValueOf("Keyword"));
					strInput.append(JTSConstant.Char255);
					nNoOfFields--;
				}
				cstmt.setCharacterStream(28,new StringReader(strInput.toString()),strInput.toString().length());
			}
			else
			{
				cstmt.setNull(26,Types.INTEGER);
				cstmt.setNull(28,Types.CHAR);
			}
			
			strValue = objParser.getValueOf("OwnerIndex");			
			if (strValue.equals(""))
				cstmt.setNull(29,Types.INTEGER);
			else
				cstmt.setShort(29,Short.parseShort(strValue));

			strValue = objParser.getValueOf("NameLength");
			if (strValue.equals(""))
				cstmt.setNull(30,Types.INTEGER);
			else
				cstmt.setInt(30,Short.parseShort(strValue));

			strValue = objParser.getValueOf("VersionComment");
			if (strValue.equals(""))
				cstmt.setNull(31,Types.CHAR);
			else
				cstmt.setString(31,strValue);

			strValue = objParser.getValueOf("DuplicateName");
			if (strValue.equals(""))
				    cstmt.setNull(32,Types.CHAR);
			else
				    cstmt.setString(32,strValue);

			strValue = objParser.getValueOf("TextAlsoFlag");
			if (strValue.equals(""))
				    cstmt.setNull(33,Types.CHAR);
			else
				    cstmt.setString(33,strValue);

			strImageData = objParser.getValueOf("ImageData","Binary");
			// Only a Y/N flag goes to the procedure here; the image bytes are written after the
			// call through the BLOB output at position 37.
			if(strImageData.length() > 0)
					cstmt.setString(34, "Y");
			else 
					cstmt.setString(34, "N");
				
			strValue = objParser.getValueOf("ThumbNailFlag");
			if (strValue.equals(""))
				cstmt.setNull(35,Types.CHAR);
			else
				cstmt.setString(35,strValue);

			//OutPut Parameters	
			int nCtr=35;
			// Output layout: 36 is the status, 37 the BLOB, 38 the CLOB, 39 the login user rights,
			// 40 the field name for error -50137, and 41 the flag enabling text-field updates.
			// Positions 42 to 44 are cursors for the document row, its names and its fields, 45 is
			// the lock user and 46 the lock message. The pre-increments leave nCtr at 46, so
			// TransactionRequired lands at 47.
			cstmt.registerOutParameter(++nCtr,Types.INTEGER);
			cstmt.registerOutParameter(++nCtr,Types.BLOB);
			cstmt.registerOutParameter(++nCtr,Types.CLOB);
			cstmt.registerOutParameter(++nCtr,Types.CHAR);
			cstmt.registerOutParameter(++nCtr,Types.CHAR);
			cstmt.registerOutParameter(++nCtr,Types.CHAR);
			cstmt.registerOutParameter(++nCtr,OracleTypes.CURSOR);
			cstmt.registerOutParameter(++nCtr,OracleTypes.CURSOR);
			cstmt.registerOutParameter(++nCtr,OracleTypes.CURSOR);
			cstmt.registerOutParameter(++nCtr,Types.INTEGER);
			cstmt.registerOutParameter(++nCtr,Types.CHAR);

			strTrnReq = objParser.getValueOf("TransactionRequired");
			if (strTrnReq.equals(""))
				    cstmt.setNull(++nCtr,Types.CHAR);
			else
				    cstmt.setString(++nCtr,strTrnReq);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
				
			// An empty or Y TransactionRequired makes this method own the transaction: autocommit
			// is turned off here, and the same test later decides commit and rollback. Any other
			// value leaves transaction control to the caller.
			if (strTrnReq.equals("") || strTrnReq.equals("Y"))
			{
				con.setAutoCommit(false);
			}
			cstmt.execute();
			// A negative status reports a procedure-level failure in the XML reply rather than as
			// an exception, so the commit at the end still runs in that case.
			int nStatus = cstmt.getInt(36);

			strOutput = new StringBuffer(500);
			strOutput.append(objGenerator.createOutputFile("NGOAddDocument"));
			strOutput.append(objGenerator.writeValueOf("Status", String.valueOf(nStatus)));
		
			if(nStatus < 0)
			{				
				// This code also returns the offending field name from output 40.
				if (nStatus == -50137)
				{
					strOutput.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus,con, nUserDBId)));
 					strOutput.append(objGenerator.writeValueOf("FieldName", cstmt.getString(40)));
				}
				else if(nStatus == -50021 || nStatus == -50026 || nStatus == -50147 || nStatus == -50190)
				{
					// For these lock codes the reply carries the locking user from output 45 and
					// the lock message from output 46. That message also serves as the Error text
					// when present; otherwise the text is looked up by status.
					strOutput.append(objGenerator.writeValueOf("LockByUser", String.valueOf(cstmt.getInt(45))));
					strValue = cstmt.getString(46);
					strOutput.append(objGenerator.writeValueOf("LockMessage", cstmt.wasNull() ? null:  strValue.trim()));
					if(strValue == null)
						strOutput.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus,con, nUserDBId)));
					else 
						strOutput.append(objGenerator.writeValueOf("Error", strValue.trim()));
				}
				else
					strOutput.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus,con, nUserDBId)));
			}
			else
			{
				strOutput.append("<Document>\n");
				strValue = cstmt.getString(39);
				strOutput.append(objGenerator.writeValueOf("LoginUserRights", cstmt.wasNull() ? null: strValue.trim()));

				// Only the first row of this cursor is used, with columns read by position, so any
				// change to the procedure's select list must be mirrored here. nDocIndex from
				// column 3 is the key for the text-field updates.
				ResultSet rs = (ResultSet)cstmt.getObject(42);
				if(rs.next())
				{
					strOutput.append(objGenerator.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(1))));
					strOutput.append(objGenerator.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(2))));
					nDocIndex = rs.getInt(3); 
					strOutput.append(objGenerator.writeValueOf("DocumentIndex", String.valueOf(nDocIndex)));
					strOutput.append(objGenerator.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(4))));
					strValue = rs.getString(6);
					strOutput.append(objGenerator.writeValueOf("DocumentName", rs.wasNull() ? null: strValue.trim()));
					strOutput.append(objGenerator.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(7))));
					strValue = rs.getString(8);
					strOutput.append(objGenerator.writeValueOf("CreationDateTime", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(9);
					strOutput.append(objGenerator.writeValueOf("RevisedDateTime", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(10);
					strOutput.append(objGenerator.writeValueOf("AccessDateTime", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(12);
					strOutput.append(objGenerator.writeValueOf("VersionFlag", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(13);
					strOutput.append(objGenerator.writeValueOf("AccessType", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(14);
					strOutput.append(objGenerator.writeValueOf("DocumentType", rs.wasNull() ? null: strValue.trim()));
					strOutput.append(objGenerator.writeValueOf("CreatedByApp", String.valueOf(rs.getInt(15))));
					strValue = String.valueOf(rs.getInt(17)) + '#';
					// Rebuilds ISIndex in the same first#second form the request used.
					strOutput.append(objGenerator.writeValueOf("ISIndex", strValue + String.valueOf(rs.getInt(18))));
					strOutput.append(objGenerator.writeValueOf("NoOfPages",String.valueOf(rs.getInt(19))));
					strOutput.append(objGenerator.writeValueOf("DocumentSize",String.valueOf(rs.getInt(20))));
					strOutput.append(objGenerator.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(21))));
					strValue = rs.getString(22);
					strOutput.append(objGenerator.writeValueOf("ODMADocumentIndex", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(23);
					strOutput.append(objGenerator.writeValueOf("EnableLog", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(24);
					strOutput.append(objGenerator.writeValueOf("DocumentLock", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(26);
					strOutput.append(objGenerator.writeValueOf("Comment", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(27);
					strOutput.append(objGenerator.writeValueOf("Author", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(30);
					strOutput.append(objGenerator.writeValueOf("FTSFlag", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(31);
					strOutput.append(objGenerator.writeValueOf("DocStatus", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(32);
					strOutput.append(objGenerator.writeValueOf("ExpiryDateTime", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(33);
					strOutput.append(objGenerator.writeValueOf("FinalizedFlag", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(34);

					strOutput.append(objGenerator.writeValueOf("FinalizedDateTime", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(36);
					strOutput.append(objGenerator.writeValueOf("CheckoutStatus", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(39);
					strOutput.append(objGenerator.writeValueOf("ACL", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(41);
					strOutput.append(objGenerator.writeValueOf("ACLMoreFlag", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(43);
					strOutput.append(objGenerator.writeValueOf("PullPrintFlag", rs.wasNull() ? null: strValue.trim()));
					strOutput.append(objGenerator.writeValueOf("MainGroupIndex", String.valueOf(rs.getInt(44))));
					strValue = rs.getString(45);
					strOutput.append(objGenerator.writeValueOf("ThumbNailFlag", rs.wasNull() ? null: strValue.trim()));
				}
				rs.close();

				rs = (ResultSet)cstmt.getObject(43);
				if(rs.next())
				{
					strValue = rs.getString(1);
					strOutput.append(objGenerator.writeValueOf("Owner", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(2);
					strOutput.append(objGenerator.writeValueOf("LockByUser", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(4);
					strOutput.append(objGenerator.writeValueOf("FinalizedBy", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(5);
					strOutput.append(objGenerator.writeValueOf("CheckoutBy", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(7);
					strOutput.append(objGenerator.writeValueOf("CreatedByAppName", rs.wasNull() ? null: strValue.trim()));
					strValue = rs.getString(8);
					// Kept for the DataDefinition block below rather than written here.
					strDataDefName = rs.wasNull() ? null : strValue.trim();
				}
				rs.close();
				
				// The field cursor at 44 is read only when the request named a data definition.
				if(nDataDefIndex > 0)
				{
					rs = (ResultSet)cstmt.getObject(44);
					strOutput.append("<DataDefinition>\n");
					strOutput.append(objGenerator.writeValueOf("DataDefIndex", String.valueOf(nDataDefIndex)));
					strOutput.append(objGenerator.writeValueOf("DataDefName", strDataDefName));
					strOutput.append("<Fields>\n");
					while(rs.next())
					{
						strOutput.append("<Field>\n");
						strOutput.append(objGenerator.writeValueOf("IndexId", String.valueOf(rs.getInt(3))));
						strValue = rs.getString(4);
						strOutput.append(objGenerator.writeValueOf("IndexName", rs.wasNull() ? null: strValue.trim()));
						strValue = rs.getString(5);
						strOutput.append(objGenerator.writeValueOf("IndexType", rs.wasNull() ? null: strValue.trim()));
						strOutput.append(objGenerator.writeValueOf("IndexLength", String.valueOf(rs.getInt(6))));
						strOutput.append(objGenerator.writeValueOf("IndexAttribute", String.valueOf(rs.getInt(7))));
						strValue = rs.getString(8);
						strOutput.append(objGenerator.writeValueOf("IndexValue", rs.wasNull() ? null: strValue.trim()));
						strOutput.append("</Field>\n");
					}
					rs.close();
					strOutput.append("</Fields>\n");
					strOutput.append("</DataDefinition>\n");
				}

				if(strInputData != null)
				{
					// Output 41 decides whether the collected text values are written. Each update
					// targets table DDT_ plus DataDefIndex and column Field_ plus id for the new
					// document: with DataDefIndex 2, id 3 and document 100, the statement is
					// Update DDT_2 Set Field_3 = ? Where FoldDocFlag = 'D' and FoldDocIndex = 100.
					if(cstmt.getString(41).trim().equalsIgnoreCase("Y"))
					{					
						objCallStatement = null;
						StringTokenizer tok = new StringTokenizer(strInputData.toString(),JTSConstant.Char255);
						StringBuffer sbQuery = new StringBuffer(50);
						sbQuery.append("Update DDT_");
						sbQuery.append(nDataDefIndex);
						sbQuery.append(" Set Field_");
						// The prefix length is saved so each pass truncates back to it and appends
						// only the field id and the where clause.
						int nPrefixLength = sbQuery.length();

						// Tokens come in pairs: field id, then its value
						while (tok.hasMoreTokens())
						{
							sbQuery.setLength(nPrefixLength);
							sbQuery.append(Integer.parseInt(tok.nextToken()));
							sbQuery.append(" = ? Where FoldDocFlag = 'D' and FoldDocIndex = ");
							sbQuery.append(nDocIndex);
							// The statement is held in objCallStatement so that finally can close
							// it if execution fails mid-loop; it is reset to null after each
							// normal close.
							objCallStatement = con.prepareStatement(sbQuery.toString());
							objValue = tok.nextToken();
							((PreparedStatement)objCallStatement).setCharacterStream(1,new StringReader(objValue.toString()),objValue.toString().length());
							((PreparedStatement)objCallStatement).execute();
							((PreparedStatement)objCallStatement).close();
							objCallStatement = null;
						}
					}	
				}

				if(strImageData.length() > 0)
				{
					// The cabinet's LargeObjectInterface class writes the image into the BLOB
					// output at 37; a failure to load or instantiate it ends in main code -1000.
					ifObject = (LargeObjectInterface)Class.forName(strBinaryClassName).newInstance();
					ifObject.SetBinaryObject(cstmt,37,strImageData);
				}				
				strValue = objParser.getValueOf("Data",true);	
				if (!strValue.equals(""))
				{
					// One instance serves both writes and is created here only if no image was
					// written.
					if(ifObject == null)
					{
						ifObject = (LargeObjectInterface)Class.forName(strBinaryClassName).newInstance();
					}	
					ifObject.SetASCIIObject(cstmt,38,strValue);
				}
				strOutput.append("</Document>\n");
			}
			strOutput.append(objGenerator.closeOutputFile("NGOAddDocument"));
			// Commits the procedure's changes, the text-field updates and the large-object writes
			// together, then restores autocommit.
			if (strTrnReq.equals("") || strTrnReq.equals("Y"))
			{
				con.commit();
				con.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			// SQL errors keep the driver message; number-format and null-pointer failures below
			// carry only their codes.
			DatabaseTransactionServer.errorlog.debug("",e);
			nMainCode = -1003;
			strMainMessage = e.getMessage();
		}
		catch (NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nMainCode = -1012;			
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nMainCode = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			nMainCode = -1000;
			strMainMessage = e.toString();
		}
		catch (Error e)
		{
			// Errors are caught as well, so they also reach the rollback and the JTSException in
			// finally.
			DatabaseTransactionServer.errorlog.debug("",e);
			nMainCode = -1000;
			strMainMessage = e.toString();
		}				
		finally
		{
			try
			{
				// Closes an update statement left open when a failure occurred inside the
				// text-field loop.
				if (objCallStatement != null)
				{
					((PreparedStatement)objCallStatement).close();
					objCallStatement = null;
				}
			}
			catch (Exception e1)
			{
			}
			try
			{
				if (cstmt != null)
				{
					cstmt.close();
					cstmt = null;						
				}
			}
			catch (Exception e1)
			{				
			}
			// Any nonzero code ends in JTSException here. Rollback is attempted only when this
			// method owns the transaction.
			if (nMainCode != 0)
			{
				try
				{
					if (strTrnReq.equals("") || strTrnReq.equals("Y"))
					{
						con.rollback();
						con.setAutoCommit(true);
					}
				}
				catch (Exception e2)
				{									
				}
				throw new JTSException(nMainCode, strMainMessage);
			}
		}
		// Reached only when nMainCode is 0, since finally throws otherwise.
		return strOutput.toString();
	}
}
