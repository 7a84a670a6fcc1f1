/*
 * Calls the PRTAddReferenceList stored procedure with a '#'-joined list of ObjectIndex values, an
 * object type and a destination folder, then renders the result as XML. After binding and
 * execution, out parameter 8 gives the status and 9 the object count. On success, cursor 10 is
 * written as FolderReferences when the type starts with F or f, and as Documents otherwise. A
 * positive status also adds the entries of cursor 11 as FailedReferences. Errors are logged,
 * mapped to return codes and thrown as JTSException after the statement is closed.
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
import java.sql.Types;

import oracle.jdbc.OracleTypes;

public class NGOCreateReferences extends NGOServerInterface{

	/**
	 * Delegates to the four-argument overload, passing 'Y' as the character argument.
	 */
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator)throws JTSException{
		return execute(con,objParser,objGenerator,'Y');
	}
	public String execute(Connection con, XMLParser objParser, XMLGenerator objGenerator, char cLoginUserProperty)throws JTSException{
		int jtsReturnCode = 0;
		String errorString = null;
		StringBuffer outputXml = null;
		CallableStatement cstmt = null;
		int iRelVerNo=0;
		Object pszVersionInfoNil =null;
		
		try{	
				int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
				// DestinationFolder must parse as an integer; empty or non-numeric text gives
				// NumberFormatException and return code -1012.
				int iDestinationFolder=Integer.parseInt(objParser.getValueOf("DestinationFolder"));
				// Only the first character of ObjectType is used. An empty value gives 0, which is
				// sent as NULL.
				char cObjectType=objParser.getValueOf("ObjectType").equals("") ? 0 : objParser.getValueOf("ObjectType").charAt(0);
				
				cstmt =  con.prepareCall("{call PRTAddReferenceList(?,?,?,?,?,?,?,?,?,?,?,?)}");

				cstmt.setInt(1,iUserDBId);
				cstmt.setString(2,DatabaseTransactionServer.hostName);
			
				String pszCurrentDateTime=objParser.getValueOf("CurrentDateTime");
				if(!pszCurrentDateTime.equals("")){
					cstmt.setString(3,pszCurrentDateTime);
				}else{
					cstmt.setNull(3,Types.CHAR);
				}

				if(cObjectType!=0){
					// Appending a space sends two characters; for example, 'F' is bound as "F ".
					cstmt.setString(4,cObjectType+" ");
				}else{
					cstmt.setNull(4,Types.CHAR);
				}

				// The count of ObjectIndex fields is bound before the list is built, because the
				// loop below decrements this variable down to 1.
				int willBeReferenceCount=objParser.getNoOfFields("ObjectIndex");
				cstmt.setInt(5,willBeReferenceCount);

				// A zero or negative folder index is bound as NULL rather than as the number.
				if(iDestinationFolder>0){
					cstmt.setInt(6,iDestinationFolder);
				}else{
					cstmt.setNull(6,Types.INTEGER);
				}

				StringBuffer sbObjectList=null;
				// getFirstValueOf must come before the getNextValueOf calls, which continue from
				// it. Each value is followed by '#', so 10, 20 and 30 give "10#20#30#".
				if(willBeReferenceCount>0){
					sbObjectList=new StringBuffer(255);
					sbObjectList.append(objParser.getFirstValueOf("ObjectIndex"));
					sbObjectList.append("#");
					while(willBeReferenceCount>1){
						sbObjectList.append(objParser.getNextValueOf("ObjectIndex"));
						sbObjectList.append("#");
						willBeReferenceCount--;
					}
				}
				// With no ObjectIndex fields the list stays null and is bound as a NULL
				// LONGVARCHAR.
				if(sbObjectList==null||sbObjectList.length()==0){
					cstmt.setNull(7,Types.LONGVARCHAR);
				}else{
					cstmt.setString(7,sbObjectList.toString());
				}
				cstmt.registerOutParameter(8,Types.INTEGER);
				cstmt.registerOutParameter(9,Types.INTEGER);
				cstmt.registerOutParameter(10, OracleTypes.CURSOR);
				cstmt.registerOutParameter(11, OracleTypes.CURSOR);
				// Binding by index lets this input follow the out-parameter registrations; an
				// empty value becomes NULL.
				String pszTransactionRequired=objParser.getValueOf("TransactionRequired");
				if(pszTransactionRequired.equals("")){
					cstmt.setNull(12,Types.CHAR);
				}else{
					cstmt.setString(12,pszTransactionRequired);
				}
				
				cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objParser.getValueOf("CabinetName")));
				cstmt.execute();
				
				ResultSet rs = null, frs = null;
				
				outputXml = new StringBuffer(500);
				outputXml.append(objGenerator.createOutputFile("NGOCreateReferences"));
				int nStatus = cstmt.getInt(8);
				outputXml.append(objGenerator.writeValueOf("Status", String.valueOf(nStatus)));
								
				if (nStatus < 0){
					outputXml.append(objGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, iUserDBId)));
				}
				
				//Getting all the out parameters from the ResultSet object after the successful execution of the procedure
				
				else{
					// NoOfObjects is written only for a non-negative status.
					outputXml.append(objGenerator.writeValueOf("NoOfObjects", String.valueOf(cstmt.getInt(9))));
						
					// Only 'F' or 'f' selects the folder layout; any other type, including the 0
					// used for an empty ObjectType, gets the document layout.
					if(cObjectType == 'F' || cObjectType == 'f'){				
						rs = ((ResultSet)cstmt.getObject(10));
						outputXml.append("<FolderReferences>\n");						
						while (rs.next()){					
							outputXml.append("<Reference>\n");					
						  	outputXml.append(objGenerator.writeValueOf("FolderIndex", rs.getString(1)));						
						  	outputXml.append(objGenerator.writeValueOf("FolderName", rs.getString(2)));
						  	outputXml.append(objGenerator.writeValueOf("FileDatetime", rs.getString(3)));	
						   	String pszRights = rs.getString(4);
							// Rights and LoginUserRights both come from column 4. The second
							// wasNull still refers to column 4 because no getter runs between
							// them.
							outputXml.append(objGenerator.writeValueOf("Rights", rs.wasNull()?null:pszRights.trim()));	
							outputXml.append(objGenerator.writeValueOf("LoginUserRights", rs.wasNull()?null:pszRights.trim()));	
							
							outputXml.append("</Reference>\n");
						}			
						rs.close();
						outputXml.append("</FolderReferences>\n");
					}
					else{					
						rs = (ResultSet)cstmt.getObject(10);
						frs = null;
					  	outputXml.append("<Documents>\n");
					  
					  	//while there are the records in the result set..
						
						while (rs.next()){					
							outputXml.append("<Document>\n");					
						  	// Unlike the folder rows, these values are written untrimmed, and a
						  	// SQL NULL is passed to the generator as null. Columns 3, 23, 24, 32,
						  	// 37 and 41 are skipped.
						  	outputXml.append(objGenerator.writeValueOf("DocumentIndex", rs.getString(1)));						
						  	outputXml.append(objGenerator.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(2))));
						  	outputXml.append(objGenerator.writeValueOf("DocumentName", rs.getString(4)));					
						  	outputXml.append(objGenerator.writeValueOf("OwnerIndex", rs.getString(5)));					
						  	outputXml.append(objGenerator.writeValueOf("CreationDateTime", rs.getString(6)));
						  	outputXml.append(objGenerator.writeValueOf("RevisedDateTime", rs.getString(7)));					
						  	outputXml.append(objGenerator.writeValueOf("AccessDateTime", rs.getString(8)));					
						  	outputXml.append(objGenerator.writeValueOf("DataDefIndex" ,rs.getString(9)));					
						  	outputXml.append(objGenerator.writeValueOf("VersionFlag", rs.getString(10)));					
						  	outputXml.append(objGenerator.writeValueOf("DocumentType", rs.getString(11)));					
						  	outputXml.append(objGenerator.writeValueOf("CreatedByApp", rs.getString(12)));					
						  	// String concatenation joins the two columns, so 5 and a null column
						  	// 14 give "5#null".
						  	outputXml.append(objGenerator.writeValueOf("ISIndex", rs.getInt(13)+"#"+rs.getString(14)));
						  	outputXml.append(objGenerator.writeValueOf("NoOfPages", rs.getString(15)));
						  	outputXml.append(objGenerator.writeValueOf("DocumentSize", rs.getString(16)));
						  	outputXml.append(objGenerator.writeValueOf("FTSDocumentIndex", rs.getString(17)));					
						  	outputXml.append(objGenerator.writeValueOf("ODMADocumentIndex", rs.getString(18)));
						  	outputXml.append(objGenerator.writeValueOf("EnableLog", rs.getString(19)));					
						  	outputXml.append(objGenerator.writeValueOf("DocumentLock", rs.getString(20)));
						  	outputXml.append(objGenerator.writeValueOf("Comment", rs.getString(21)));					
						  	outputXml.append(objGenerator.writeValueOf("Author", rs.getString(22)));
						  	
						  	outputXml.append(objGenerator.writeValueOf("FTSFlag", rs.getString(25)));					
						  	outputXml.append(objGenerator.writeValueOf("DocStatus", rs.getString(26)));					
						  	outputXml.append(objGenerator.writeValueOf("ExpiryDateTime", rs.getString(27)));
						  	outputXml.append(objGenerator.writeValueOf("FinalizedFlag", rs.getString(28)));					
						  	outputXml.append(objGenerator.writeValueOf("FinalizedDateTime", rs.getString(29)));					
						  	outputXml.append(objGenerator.writeValueOf("CheckoutStatus", rs.getString(30)));					
						  	outputXml.append(objGenerator.writeValueOf("ACL", rs.getString(31)));									
						  	outputXml.append(objGenerator.writeValueOf("DocOrderNo", rs.getString(33)));					
						  	outputXml.append(objGenerator.writeValueOf("ReferenceFlag" ,rs.getString(34)));					
						  	outputXml.append(objGenerator.writeValueOf("LoginUserRights", rs.getString(35)));					
						  	outputXml.append(objGenerator.writeValueOf("Owner", rs.getString(36)));					
						  	outputXml.append(objGenerator.writeValueOf("LockByUser", rs.getString(38)));					
						  	outputXml.append(objGenerator.writeValueOf("FinalizedBy", rs.getString(39)));					
						  	outputXml.append(objGenerator.writeValueOf("CheckoutBy", rs.getString(40)));					
						  	outputXml.append(objGenerator.writeValueOf("DataDefName", rs.getString(42)));					
						
							outputXml.append("</Document>\n");
					 }
					rs.close();
					outputXml.append("</Documents>\n");
					}
					
					// Failed entries are read only for a positive status; a status of 0 writes no
					// FailedReferences element.
					if(nStatus > 0){
						rs = (ResultSet)cstmt.getObject(11);								
						outputXml.append("<FailedReferences>");
					  	while (rs.next()){					
					  		outputXml.append("<Reference>\n");
					  		outputXml.append(objGenerator.writeValueOf("ObjectIndex", String.valueOf(rs.getInt(1))));
						  	outputXml.append(objGenerator.writeValueOf("StatusCode", String.valueOf(rs.getInt(2))));
							outputXml.append("</Reference>\n");
					 }			
					 rs.close();	
					 outputXml.append("</FailedReferences>");	 
				}			
			}
			outputXml.append(objGenerator.closeOutputFile("NGOCreateReferences"));
	}
		catch(SQLException e){
			DatabaseTransactionServer.errorlog.debug("",e);
			jtsReturnCode = -1003;
			// A SQLException with error code 0 takes its text from JTSSQLError for the SQL state
			// and appends that state, for example "(SQL State : 08006)". Any other error code uses
			// the driver message.
			if(e.getErrorCode()==0){
				errorString=(new JTSSQLError(e.getSQLState())).getMessage()+"(SQL State : "+e.getSQLState()+")";
			}else{
				errorString=e.getMessage();
			}
			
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
			try{if(cstmt!=null){
				cstmt.close();
				cstmt=null;
			}
			}catch(Exception ses){}
			
			// The exception is thrown from finally, so the return is reached only on the success
			// path.
			if (jtsReturnCode != 0)
				throw new JTSException(jtsReturnCode,errorString);
		}
		return outputXml.toString();	
	}
}
