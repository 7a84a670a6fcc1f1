/*
 * Creates a new version of a document through the PRTCreateDocVersion stored procedure and returns
 * the outcome as an XML reply. execute reads request values from the parser and binds them as the
 * procedure's eight inputs, turning empty strings into SQL NULL. It registers four outputs, runs
 * the call with the cabinet's query timeout, and writes Status through the generator, followed by
 * either an Error or a Document element built from the first row of the returned cursor. Any
 * SQLException, Exception or Error is logged and mapped to a numeric return code. After the
 * statement is closed, that code is thrown as JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOCreateDocumentVersion extends NGOServerInterface {
	
	/**
	 * Returns the full reply XML. UserDBId and DocumentIndex must parse as integers; otherwise
	 * parseInt throws NumberFormatException, which is reported as -1012.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator)throws JTSException{
		int jtsReturnCode = 0;
		String errorString = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		int iRelVerNo=0;
		Object pszVersionInfoNil =null;
		
		try{	
				// Parameters 1 to 8 are inputs. Parameter 9 is the status, 10 is a result cursor,
				// and 11 and 12 are read only for certain negative statuses.
				cstmt =  con.prepareCall("{call PRTCreateDocVersion(?,?,?,?,?,?,?,?,?,?,?,?)}");	
				int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
				cstmt.setInt(1,iUserDBId);
				cstmt.setString(2,DatabaseTransactionServer.hostName);
				String pszCurrentDateTime=objParser.getValueOf("CurrentDateTime");
				// An empty CurrentDateTime is bound as SQL NULL rather than as an empty string.
				// VersionComment and SupAnnotVersion below follow the same rule.
				if(pszCurrentDateTime.equals("")){
					cstmt.setNull(3,Types.CHAR);
				}else{
					cstmt.setString(3,pszCurrentDateTime);
				}
				cstmt.setInt(4,Integer.parseInt(objParser.getValueOf("DocumentIndex")));
				String szVersionNo=objParser.getValueOf("VersionNo");
				if(szVersionNo.equals("")){
					// VersionNo is parsed as a BigDecimal, so a value such as "2.1" is passed
					// exactly. Non-numeric text throws NumberFormatException, which gives -1012.
					cstmt.setNull(5,Types.FLOAT);
				}else{
					cstmt.setBigDecimal(5,new BigDecimal(szVersionNo));
				}
				String pszVersionComment=objParser.getValueOf("VersionComment");
				if(pszVersionComment.equals("")){
					cstmt.setNull(6,Types.CHAR);
				}else{
					cstmt.setString(6,pszVersionComment);
				}
				String pnLimitCount=objParser.getValueOf("LimitCount");
				if(pnLimitCount.equals("")){
					cstmt.setNull(7,Types.INTEGER);
				}else{
					// The value is trimmed before parsing, so " 5 " binds as 5. The empty check
					// runs before trimming, so a value of only spaces trims to "" and parseInt
					// throws, giving -1012.
					cstmt.setInt(7,Integer.parseInt(pnLimitCount.trim()));
				}
				String pszSupAnnotVersion=objParser.getValueOf("SupAnnotVersion");
				if(pszSupAnnotVersion.equals("")){
					cstmt.setNull(8,Types.CHAR);
				}else{
					cstmt.setString(8,pszSupAnnotVersion);
				}
				cstmt.registerOutParameter(9,Types.INTEGER);
				cstmt.registerOutParameter(10, OracleTypes.CURSOR);
				cstmt.registerOutParameter(11,Types.INTEGER);
				cstmt.registerOutParameter(12,Types.VARCHAR);
				// The timeout is looked up per CabinetName from the server properties. JDBC
				// applies it in seconds.
				cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
				cstmt.execute();
				// The status is readable only after execute. A negative value selects the error
				// branch; zero or above reads the document cursor.
				int nStatus = cstmt.getInt(9);
				
				//starts building the output xml string buffer
				
				outputXml = new StringBuffer(500);
				outputXml.append(objGenerator.createOutputFile("NGOCreateDocumentVersion"));
				outputXml.append(objGenerator.writeValueOf("Status", String.valueOf(nStatus)));
				
								
				// Only for these four statuses are out parameters 11 and 12 reported as LockByUser
				// and LockMessage. Every other negative status goes straight to the JTSDBError
				// lookup.
				if (nStatus < 0){
					if(nStatus == -50021 ||nStatus == -50026||nStatus == -50147||nStatus == -50190){
						outputXml.append(objGenerator.writeValueOf("LockByUser", String.valueOf(cstmt.getInt(11))));
					    String pszLockMessage = cstmt.getString(12);
						// wasNull refers to the getString of parameter 12 just before it, so no
						// other getter may be placed between the two calls.
						outputXml.append(objGenerator.writeValueOf("LockMessage", cstmt.wasNull()?null:pszLockMessage.trim()));
					    
					    // If no message came back, the text comes from JTSDBError for this status
					    // and user; otherwise the trimmed procedure message becomes the Error.
					    if(pszLockMessage == null)
						    outputXml.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, iUserDBId)));
					    else
					    	outputXml.append(objGenerator.writeValueOf("Error", pszLockMessage.trim()));
						
					}else{
						outputXml.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, iUserDBId)));
					}
				}
				
//				Getting all the out parameters from the ResultSet object after the successful execution of the procedure
				
				else{
					// The cursor is fetched only on success, and only its first row is rendered.
					// If the cursor is empty, the reply carries Status with no Document element.
					ResultSet rs = (ResultSet)cstmt.getObject(10);
				
					//if there is a record in the result set..
					if (rs.next()){
					
					//instantiating strings for nullable fields
	
					String pszAccessDateTime	= null,
						   pszAccessType		= null,
						   pszDocumentLock		= null,
						   pszComment			= null,
						   pszDocumentType 		= null,
						   pszVersionFlag		= null,
						   pszAuthor			= null,
						   pszODMADocumentIndex	= null,
						   pszEnableLog			= null,
						   pszDocStatus			= null,
						   pszCheckoutBy		= null,
						   pszCheckoutStatus	= null,
						   pszACL				= null,
						   pszExpiryDateTime	= null,
						   pszFinalizedFlag		= null,
						   pszFinalizedDateTime	= null,
						   pszFTSFlag			= null,
						   pszLoginUserRights	= null,
						   pszCreatedByAppName	= null,
						   pszAclMoreFlag	= null,
						   pszRevisedDateTime = null,
						   pszCreationDateTime = null,
						   pszDocumentName = null;					
						
						outputXml.append("<Document>\n");
					
						// Columns are read by position, and columns 5, 7, 15, 16, 25, 28, 29, 35,
						// 38 and 40 are skipped. Any reordering of the procedure's cursor columns
						// would shift every field here.
						outputXml.append(objGenerator.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(1))));
						outputXml.append(objGenerator.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(2))));
					  	outputXml.append(objGenerator.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(3))));
					  	// Going through getFloat and String.valueOf renders a version of 1 as
					  	// "1.0".
					  	outputXml.append(objGenerator.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(4))));
					
					  	pszDocumentName = rs.getString(6);
					  	// Each nullable column follows this pattern: getString, then an immediate
					  	// wasNull check for that same column, then null or the trimmed text is
					  	// written.
					  	outputXml.append(objGenerator.writeValueOf("DocumentName", rs.wasNull()?null:pszDocumentName.trim()));
					
						pszCreationDateTime = rs.getString(8);
					  	outputXml.append(objGenerator.writeValueOf("CreationDateTime", rs.wasNull()?null:pszCreationDateTime.trim()));
					 
					 	pszRevisedDateTime = rs.getString(9);
					 	outputXml.append(objGenerator.writeValueOf("RevisedDateTime", rs.wasNull()?null:pszRevisedDateTime.trim()));
					
					 	pszAccessDateTime = rs.getString(10);
					 	outputXml.append(objGenerator.writeValueOf("AccessDateTime", rs.wasNull()?null:pszAccessDateTime.trim()));
					 
					 	outputXml.append(objGenerator.writeValueOf("DataDefIndex" ,String.valueOf(rs.getInt(11))));
					 	pszVersionFlag = rs.getString(12);
					  	outputXml.append(objGenerator.writeValueOf("VersionFlag", (rs.wasNull()?null:pszVersionFlag.trim())));
					
						pszAccessType = rs.getString(13);
					  	outputXml.append(objGenerator.writeValueOf("AccessType", rs.wasNull()?null:pszAccessType.trim()));
					
					  	pszDocumentType = rs.getString(14);
					  	outputXml.append(objGenerator.writeValueOf("DocumentType", rs.wasNull()?null:pszDocumentType.trim()));
					 
						int nISIndex = rs.getInt(17);
						int nISDocumentId = rs.getInt(18);
						StringBuffer buf = new StringBuffer();
					  	// The two integers are joined with '#'. For example, 12 and 345 give
					  	// "12#345", and SQL NULLs read as 0, giving "0#0".
					  	outputXml.append(objGenerator.writeValueOf("ISIndex", buf.append(nISIndex).append("#").append(nISDocumentId).toString()));
					 
					 	outputXml.append(objGenerator.writeValueOf("NoOfPages", String.valueOf(rs.getInt(19))));
					  	outputXml.append(objGenerator.writeValueOf("DocumentSize", String.valueOf(rs.getInt(20))));
					 	outputXml.append(objGenerator.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(21))));
					  	pszODMADocumentIndex = rs.getString(22);
					  	outputXml.append(objGenerator.writeValueOf("ODMADocumentIndex", rs.wasNull()? null: pszODMADocumentIndex.trim()));
					
					  	pszEnableLog = rs.getString(23);
					  	outputXml.append(objGenerator.writeValueOf("EnableLog", rs.wasNull()?null:pszEnableLog.trim()));
					
				  	  	pszDocumentLock = rs.getString(24);
				  	  	outputXml.append(objGenerator.writeValueOf("DocumentLock", rs.wasNull()?null:pszDocumentLock.trim()));
					
						pszComment = rs.getString(26);
					  	outputXml.append(objGenerator.writeValueOf("Comment", rs.wasNull()?null:pszComment.trim()));
					
					  	pszAuthor = rs.getString(27);
					  	outputXml.append(objGenerator.writeValueOf("Author", rs.wasNull()?null:pszAuthor.trim()));
					
					    pszFTSFlag = rs.getString(30);
					    outputXml.append(objGenerator.writeValueOf("FTSFlag", rs.wasNull()?null:pszFTSFlag.trim()));
					
					    pszDocStatus= rs.getString(31);
					    outputXml.append(objGenerator.writeValueOf("DocStatus", rs.wasNull()?null:pszDocStatus.trim()));
					
					  	pszExpiryDateTime = rs.getString(32);
					  	outputXml.append(objGenerator.writeValueOf("ExpiryDateTime", rs.wasNull()?null:pszExpiryDateTime.trim()));
					
					  	pszFinalizedFlag = rs.getString(33);
					  	outputXml.append(objGenerator.writeValueOf("FinalizedFlag", rs.wasNull()?null:pszFinalizedFlag.trim()));
					
					   	pszFinalizedDateTime = rs.getString(34);
					   	outputXml.append(objGenerator.writeValueOf("FinalizedDateTime", rs.wasNull()?null:pszFinalizedDateTime.trim()));
					
					   	pszCheckoutStatus = rs.getString(36);
					   	outputXml.append(objGenerator.writeValueOf("CheckoutStatus", rs.wasNull()?null:pszCheckoutStatus.trim()));
					
					   	pszCheckoutBy = rs.getString(37);
					   	outputXml.append(objGenerator.writeValueOf("CheckoutBy", rs.wasNull()?null:pszCheckoutBy.trim()));
					
					   	pszACL = rs.getString(39);
					   	outputXml.append(objGenerator.writeValueOf("ACL", rs.wasNull()?null:pszACL.trim()));
					   
					    pszAclMoreFlag = rs.getString(41);
					    outputXml.append(objGenerator.writeValueOf("ACLMoreFlag", rs.wasNull()?null:pszAclMoreFlag.trim()));
					
					    pszCreatedByAppName = rs.getString(42);
					    outputXml.append(objGenerator.writeValueOf("CreatedByAppName", rs.wasNull()?null:pszCreatedByAppName.trim()));
					    
					    pszLoginUserRights = rs.getString(43);
					    outputXml.append(objGenerator.writeValueOf("LoginUserRights", rs.wasNull()?null:pszLoginUserRights.trim()));
						 
						 outputXml.append("</Document>\n");
						}
				 // Only the result set is closed here; the statement is closed in the finally
				 // block.
				 rs.close();					
			}
			// The closing tag is appended on both the error and success branches, so every reply
			// that returns is complete.
			outputXml.append(objGenerator.closeOutputFile("NGOCreateDocumentVersion"));
	}
		catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("",e);
			// Return codes are -1003 for SQL errors with the driver message, -1012 for number
			// parsing, -1001 for null access, and -1000 for anything else with its toString. The
			// -1012 and -1001 cases leave errorString null.
			jtsReturnCode = -1003;
			errorString = e.getMessage();
		}catch (NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("",nfe);
			jtsReturnCode = -1012;	
		}
		catch (NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			jtsReturnCode = -1001;	
		}catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			jtsReturnCode = -1000;
			errorString = e.toString();
		}catch(Error e){
			DatabaseTransactionServer.errorlog.debug("",e);
			jtsReturnCode = -1000;
			errorString = e.toString();
		}finally{
			// Close failures are ignored so they cannot replace the return code set by the catch
			// blocks.
			try{if(cstmt!=null){
				cstmt.close();
				cstmt=null;
			}
			}catch(Exception ses){}
			
			// Because this throw sits in finally, the return below is reached only when no
			// exception was caught.
			if (jtsReturnCode != 0)
				throw new JTSException(jtsReturnCode,errorString);
		}
		return outputXml.toString();
	}
}
