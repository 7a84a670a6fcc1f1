/*
 * Moves folder or document references from one folder to another by calling the
 * PRTMoveReferenceList stored procedure, then turns its result sets into an NGOMoveReferences XML
 * reply. Input values come from the request parser; the procedure's first result set gives a
 * status and an object count, and a second one, when present, lists the moved folders or
 * documents. Any caught failure becomes a negative error code that is thrown as a JTSException
 * after the statement is closed.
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

public class NGOMoveReferences extends NGOServerInterface
{

	/**
	 * Returns the reply XML on success. The statement is always closed in the finally block, and a
	 * nonzero error code set by any catch replaces the return with a JTSException.
	 */
	public String execute(Connection con, XMLParser sXMLParser, XMLGenerator sXMLGen) throws JTSException
	{
		CallableStatement  callStmt  = null;
		ResultSet	result = null;
		String	outputXML = null;
		
		//variables needed for result
		int				iErrorCode 		= 0;
		String			sRetDesc 		= null;
	
		int 			iStatus = 0;
		int 			iNoOfObject = 0;
        
		try
		{	
			// A missing or non-numeric UserDBId, SourceFolder or DestinationFolder fails here,
			// before any database work, and ends as error -1012 or -1001.
			int UserDBId			= Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			sXMLParser.getValueOf("CurrentDateTime");
			int SourceFolder		= Integer.parseInt(sXMLParser.getValueOf("SourceFolder"));
			int DestinationFolder	= Integer.parseInt(sXMLParser.getValueOf("DestinationFolder"));
			// Only the first character is kept. An empty value makes charAt throw, which the
			// generic catch maps to -1000.
			char ObjectType			= sXMLParser.getValueOf("ObjectType").charAt(0);

			callStmt = con.prepareCall("exec PRTMoveReferenceList ?,?,?,?,?,?,?,?,?,?");
			callStmt.setInt(1,UserDBId);
			callStmt.setString(2,DatabaseTransactionServer.hostName);

			// Zero or negative folder numbers are sent as SQL NULL rather than as values.
			if(SourceFolder > 0)
				callStmt.setInt(3,SourceFolder);
			else
				callStmt.setNull(3,Types.INTEGER);

			if(DestinationFolder > 0)
				callStmt.setInt(4,DestinationFolder);
			else
				callStmt.setNull(4,Types.INTEGER);

			// The type character is sent padded with one trailing space. The NULL branch is
			// reached only for the zero character.
			if(ObjectType != 0)
				callStmt.setString(5,String.valueOf(ObjectType) + " ");
			else
				callStmt.setNull(5,Types.CHAR);

			// Parameter slot that receives the next chunk of the index list. Slots 6 through 10
			// are available.
			int iNoOfPara = 6;

			// object indexes are split over parameters 6 to 10 in chunks of about 255 characters
			int iNoOfObjIndex = sXMLParser.getNoOfFields("ObjectIndex");
			// Each chunk keeps adding ",index" until its text reaches 255 characters, then it is
			// bound and a new chunk starts with a leading comma. For indexes 12 and 7, parameter 6
			// gets "(12,7)" and parameters 7 to 10 are left for the NULL loop.
			if(iNoOfObjIndex > 0)	
			{
				StringBuffer sObjIndex = new StringBuffer();
				sObjIndex.append("(");
				sObjIndex.append(Integer.parseInt(sXMLParser.getFirstValueOf("ObjectIndex").trim()));
				for(int i=1;i<iNoOfObjIndex;i++)
				{
					if(sObjIndex.toString().length() < 255)
					{
						sObjIndex.append(",");
						sObjIndex.append(Integer.parseInt(sXMLParser.getNextValueOf("ObjectIndex").trim()));
					}
					else
					{
						// When the chunk bound here is already in slot 10, the loop stops. The
						// closing ")" is then added and slot 10 is bound again with the finished
						// text, so any indexes still unread are not sent.
						callStmt.setString(iNoOfPara, sObjIndex.toString());
						if(iNoOfPara==10) break;
						iNoOfPara++;
						sObjIndex = new StringBuffer();
						sObjIndex.append(",");
						sObjIndex.append(Integer.parseInt(sXMLParser.getNextValueOf("ObjectIndex").trim()));
					}
				}
				sObjIndex.append(")");
				callStmt.setString(iNoOfPara, sObjIndex.toString());
				iNoOfPara++;
			}
							
			// Every slot from the first one not filled up to 10 must be bound, because the call
			// declares ten placeholders.
			if(iNoOfPara < 11)	//not used SPs parameters
			{
				for(int i=iNoOfPara;i<11;i++)
					callStmt.setNull(i, Types.CHAR);
			}

			ServerProperty prop = ServerProperty.getReference();
			// The timeout is looked up per cabinet, so different cabinets can have different
			// limits for this call.
			int iTimeOut = prop.getQueryTimeout(sXMLParser.getValueOf("CabinetName"));
			callStmt.setQueryTimeout(iTimeOut);
			callStmt.execute();

			String FolderName = null;
			int	 iFolderIndex = 0;
			String FileDatetime = null;
			String sRights = null;
			
			result = callStmt.getResultSet();
			
			// When the first result set has several rows, only the last row's status and count
			// survive the loop.
			if(result != null)
			{
				while(result.next()) 
				{
					iStatus    = result.getInt(1);
					iNoOfObject   = result.getInt(2);
				}
			}
            
			StringBuffer sbXML = new StringBuffer(500);
			sbXML.append(sXMLGen.createOutputFile("NGOMoveReferences"));
			sbXML.append(sXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
			// A negative status is a procedure-level failure. The reply then carries only the
			// status and a message looked up for that code and user, with no object list.
			if(iStatus < 0) //Error Message
			{
				sbXML.append(sXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus , con , UserDBId)));
			}
			else
			{
				sbXML.append(sXMLGen.writeValueOf("NoOfObjects", String.valueOf(iNoOfObject)));
				// Folder moves and document moves return differently shaped second result sets, so
				// the case of the type character chooses which layout is read.
				if(ObjectType == 'F' || ObjectType == 'f')
				{
					if(callStmt.getMoreResults())
					{
						result = callStmt.getResultSet();																												
						sbXML.append("<FolderReferences>\n");
						while (result.next()) 
						{
							sbXML.append("<Reference>\n");

							iFolderIndex = result.getInt(1);
							sbXML.append(sXMLGen.writeValueOf("FolderIndex", String.valueOf(iFolderIndex)));
							FolderName = result.getString(2);
							// wasNull refers to the column read just before it, so each getString
							// must stay directly ahead of its wasNull check. Non-null text is
							// trimmed.
							sbXML.append(sXMLGen.writeValueOf("FolderName", (result.wasNull()?null:FolderName.trim())));
							FileDatetime = result.getString(3);
							sbXML.append(sXMLGen.writeValueOf("FileDatetime", (result.wasNull()?null:FileDatetime.trim())));
							sRights = result.getString(4);
							sbXML.append(sXMLGen.writeValueOf("Rights", (result.wasNull()?null:sRights.trim())));

							sbXML.append("</Reference>\n");
						}
						sbXML.append("</FolderReferences>\n");
					}
				}
				else
				{
					if(callStmt.getMoreResults())
					{
						result = callStmt.getResultSet();

						sbXML.append("<Documents>\n");
						while(result.next()) 
						{
							sbXML.append("<Document>\n");
											
							sbXML.append(sXMLGen.writeValueOf("DocumentIndex",String.valueOf(result.getInt(1))));
							// The version number is read as a float, so a version of 1 is written
							// as "1.0".
							sbXML.append(sXMLGen.writeValueOf("DocumentVersionNo",String.valueOf(result.getFloat(2))));
                            String sVal = new String();
                            // Column 3 is never read, and columns 23, 24 and 37 are skipped
                            // further down. The other positions are fixed, so the procedure's
                            // column order must match these indexes.
                            sVal = result.getString(4);
							sbXML.append(sXMLGen.writeValueOf("DocumentName",(result.wasNull()?null:sVal.trim())));
							sbXML.append(sXMLGen.writeValueOf("OwnerIndex",String.valueOf(result.getShort(5))));
                            sVal = result.getString(6);
							sbXML.append(sXMLGen.writeValueOf("CreationDateTime",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(7);
							sbXML.append(sXMLGen.writeValueOf("RevisedDateTime",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(8);
							sbXML.append(sXMLGen.writeValueOf("AccessDateTime",(result.wasNull()?null:sVal.trim())));
							sbXML.append(sXMLGen.writeValueOf("DataDefIndex",String.valueOf(result.getInt(9))));
                            sVal = result.getString(10);
							sbXML.append(sXMLGen.writeValueOf("VersionFlag",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(11);
							sbXML.append(sXMLGen.writeValueOf("DocumentType",(result.wasNull()?null:sVal.trim())));
							sbXML.append(sXMLGen.writeValueOf("CreatedByApp",String.valueOf(result.getInt(12))));

                            sVal = result.getString(13);
                            // ISIndex joins columns 13 and 14 with "#". String concatenation
                            // writes a SQL NULL in either column as the text "null", giving for
                            // example "5#null".
                            String sISIndex = (result.wasNull()?null:sVal.trim())+"#";
                            sVal = result.getString(14);
							sbXML.append(sXMLGen.writeValueOf("ISIndex",sISIndex + (result.wasNull()?null:sVal.trim())));

							sbXML.append(sXMLGen.writeValueOf("NoOfPages",String.valueOf(result.getInt(15))));
							sbXML.append(sXMLGen.writeValueOf("DocumentSize",String.valueOf(result.getInt(16))));
							sbXML.append(sXMLGen.writeValueOf("FTSDocumentIndex",String.valueOf(result.getInt(17))));
                            sVal = result.getString(18);
							sbXML.append(sXMLGen.writeValueOf("ODMADocumentIndex",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(19);
							sbXML.append(sXMLGen.writeValueOf("EnableLog",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(20);
							sbXML.append(sXMLGen.writeValueOf("DocumentLock",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(21);
							sbXML.append(sXMLGen.writeValueOf("Comment",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(22);
							sbXML.append(sXMLGen.writeValueOf("Author",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(25);
							sbXML.append(sXMLGen.writeValueOf("FTSFlag",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(26);
							sbXML.append(sXMLGen.writeValueOf("DocStatus",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(27);
							sbXML.append(sXMLGen.writeValueOf("ExpiryDateTime",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(28);
							sbXML.append(sXMLGen.writeValueOf("FinalizedFlag",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(29);
							sbXML.append(sXMLGen.writeValueOf("FinalizedDateTime",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(30);
							sbXML.append(sXMLGen.writeValueOf("CheckoutStatus",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(31);
							sbXML.append(sXMLGen.writeValueOf("UsefulInfo",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(32);
							sbXML.append(sXMLGen.writeValueOf("Location",(result.wasNull()?null:sVal.trim())));
							sbXML.append(sXMLGen.writeValueOf("DocOrderNo",String.valueOf(result.getInt(33))));
                            sVal = result.getString(34);
							sbXML.append(sXMLGen.writeValueOf("ReferenceFlag",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(35);
							sbXML.append(sXMLGen.writeValueOf("LoginUserRights",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(36);
							sbXML.append(sXMLGen.writeValueOf("Owner",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(38);
							sbXML.append(sXMLGen.writeValueOf("LockByUser",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(39);
							sbXML.append(sXMLGen.writeValueOf("FinalizedBy",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(40);
							sbXML.append(sXMLGen.writeValueOf("CheckoutBy",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(41);
							sbXML.append(sXMLGen.writeValueOf("CreatedByAppName",(result.wasNull()?null:sVal.trim())));
                            sVal = result.getString(42);
							sbXML.append(sXMLGen.writeValueOf("DataDefName",(result.wasNull()?null:sVal.trim())));

							sbXML.append("</Document>\n");
						}
						sbXML.append("</Documents>\n");
					}
				}
			}
			// The reply is closed in every non-exception path, including when no second result set
			// is returned.
			sbXML.append(sXMLGen.closeOutputFile("NGOMoveReferences"));
			outputXML = sbXML.toString();
			sbXML = null;
		}
		catch (SQLException exc1)
		{
			DatabaseTransactionServer.errorlog.debug("", exc1);
			iErrorCode	= -1003;
			// With a driver error code of 0, the message is built from the SQL state through
			// JTSSQLError. Otherwise the driver's own message is passed on.
			if(exc1.getErrorCode() == 0)
			{
				JTSSQLError dbError = new JTSSQLError(exc1.getSQLState());
				sRetDesc =  dbError.getMessage()+ "(SQL State : "+exc1.getSQLState()+")";
			}
			else
				sRetDesc 	= exc1.getMessage();				
		}
		catch (NumberFormatException exc1)
		{
			DatabaseTransactionServer.errorlog.debug("", exc1);
			// A parse failure anywhere in the try block, including an ObjectIndex entry, maps to
			// -1012 with no description.
			iErrorCode	= -1012;
		}
		catch (NullPointerException exc1)
		{
			DatabaseTransactionServer.errorlog.debug("", exc1);
			iErrorCode	= -1001;
		}
		catch (Exception exc1)
		{
			DatabaseTransactionServer.errorlog.debug("", exc1);
			iErrorCode	= -1000;
			sRetDesc 	= exc1.toString();				
		}
		catch (Error err)
		{
			DatabaseTransactionServer.errorlog.debug("", err);
			iErrorCode	= -1000;
			sRetDesc 	= err.toString();				
		}
		finally		//to clean up resources
		{
			try{	
				// Errors from closing are swallowed so that they cannot hide the error code
				// recorded by the catch blocks.
				if(callStmt!=null) callStmt.close();	
			}
			catch(Exception e){}	
			
			// Throwing from finally means a recorded failure always reaches the caller as a
			// JTSException carrying the code and description, instead of a null reply.
			if(iErrorCode != 0)
				throw new JTSException(iErrorCode,sRetDesc);
		}
		return outputXML;
	}

}
