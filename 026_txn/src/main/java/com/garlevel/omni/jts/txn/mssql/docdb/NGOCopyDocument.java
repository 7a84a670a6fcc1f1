/*
 * Reads copy parameters from the request XML, runs the PRTCopyDocument stored procedure once
 * through a CallableStatement, and turns its result sets into an XML reply. The first result set
 * gives a status code, and for lock codes also the locking user and a message. When the status is
 * not negative, the later result sets are read strictly in turn as document properties, owner
 * details, keywords and then any number of global index field sets. Failures become JTSException
 * codes after the statement is closed, so the reply string is returned only when no exception was
 * caught.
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

/**
 * Keeps no fields, so all state for a request lives in the locals of one execute call.
 */
public class NGOCopyDocument extends NGOServerInterface
{
	/**
	 * Returns the reply XML built in outputXML; every caught failure ends as a JTSException thrown
	 * from the finally block instead of a return.
	 */
	public String execute(Connection connection,XMLParser xmlParser,XMLGenerator xmlGen) throws JTSException
	{
		int errCode=0;
		String errMsg = null;
		StringBuffer outputXML = null;
		CallableStatement callableStatement=null;
		String cabinetName  = null;                          
		int     userId  = 0;
		String  dateTime  = null;
		int     docIndex  = 0;
		int     destFolderIndex  = 0;
		int     pFolderIndex  = 0;
		int     nameLength  = 0;
		int     duplicateName = 0;
		int     copyVersions = 0;
		int     returnCode  = 0;
		ResultSet rs=null;
		ResultSet  rsOwner     	= null;
		ResultSet  rsDocProps   	= null;
		ResultSet  rsKeywords     = null;
		ResultSet  rsGlobalFields	= null;
		String temp=null;
		String tempStr = null;

		try
		{
			cabinetName = xmlParser.getValueOf("CabinetName");
			// UserDBId, DocumentIndex and DestFolderIndex are parsed with no default, so an empty
			// or non-numeric value raises NumberFormatException and ends as error -1012.
			userId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			dateTime = xmlParser.getValueOf("CurrentDateTime");

			docIndex = Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));

			temp = xmlParser.getValueOf("DestFolderIndex");
			destFolderIndex = Integer.parseInt(temp);

			temp = xmlParser.getValueOf("ParentFolderIndex");
			// An empty ParentFolderIndex becomes the sentinel -2, which later sends SQL NULL; for
			// example "" gives -2 and NULL, while "7" gives 7 and is bound as an int.
			pFolderIndex = temp.equals("")?-2:Integer.parseInt(temp);

			temp = xmlParser.getValueOf("NameLength");
			// An empty NameLength becomes 0, and any value of 0 or less is sent as NULL.
			nameLength = temp.equals("")?0:Integer.parseInt(temp);

			temp = xmlParser.getValueOf("DuplicateName");
			// Only the first character is kept, stored as its char code, so 0 marks an absent
			// flag; for example "Yes" gives 89, which is cast back to "Y" when bound.
			duplicateName = temp.equals("")?0:temp.charAt(0);

			temp = xmlParser.getValueOf("CopyVersions");
			copyVersions = temp.equals("")?0:temp.charAt(0);

			// The ten placeholders are positional, so the bindings below must keep this order.
			callableStatement=connection.prepareCall("exec PRTCopyDocument ?,?,?,?,?,?,?,?,?,?");
			callableStatement.setInt(1,userId);
			// hostName is a static field shared by every request on this server.
			callableStatement.setString(2,DatabaseTransactionServer.hostName); 
			// An empty CurrentDateTime is sent as NULL rather than an empty string; if the value
			// itself is null, equals throws and the request ends as error -1001.
			if (! dateTime.equals(""))
				callableStatement.setString(3,dateTime);
			else
				callableStatement.setNull(3,java.sql.Types.CHAR);

			callableStatement.setInt(4,docIndex);
			callableStatement.setInt(5,destFolderIndex);		
			// Parameter six is always the fixed flag Y, whatever the request holds.
			callableStatement.setString(6,String.valueOf('Y'));
			if(pFolderIndex >-2)
				callableStatement.setInt(7,pFolderIndex);
			else
				callableStatement.setNull(7,java.sql.Types.INTEGER);
			if(nameLength <= 0)
				callableStatement.setNull(8,java.sql.Types.INTEGER);
			else
				callableStatement.setInt(8,nameLength);
			if(duplicateName == 0)
				callableStatement.setNull(9,java.sql.Types.CHAR);
			else
				callableStatement.setString(9,String.valueOf((char)duplicateName));
			if(copyVersions == 0)
				callableStatement.setNull(10,java.sql.Types.CHAR);
			else
				callableStatement.setString(10,String.valueOf((char)copyVersions));

			// The timeout comes from the server settings for the named cabinet.
			callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
			callableStatement.execute();
			rs=callableStatement.getResultSet();

			// If the procedure returns no first result set or no row, returnCode stays 0 and the
			// reply reports success.
			if(rs != null && rs.next())
				returnCode=rs.getInt(1);

			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOCopyDocument"));
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(returnCode)));

			if (returnCode != 0)
			{
				// For these four lock codes the same row also carries the locking user id in
				// column 2 and a message in column 3; the trimmed message, when present, is used
				// as the Error text in place of the message looked up by code.
				if (returnCode == -50021 || returnCode == -50026 || returnCode == -50147 || returnCode == -50190) // Locks
				{
					outputXML.append(xmlGen.writeValueOf("LockByUser",String.valueOf(rs.getInt(2))));
					tempStr = rs.getString(3);
					String _tempStr = rs.wasNull() ? null : tempStr.trim();
					outputXML.append(xmlGen.writeValueOf("LockMessage",_tempStr));

					if (_tempStr != null)
						outputXML.append(xmlGen.writeValueOf("Error",_tempStr));
					else
						outputXML.append(xmlGen.writeValueOf("Error",com.garlevel.omni.jts.excp.JTSDBError.getMessage(returnCode,connection,userId)));
				}
				else
					outputXML.append(xmlGen.writeValueOf("Error",com.garlevel.omni.jts.excp.JTSDBError.getMessage(returnCode,connection,userId)));
			}

			// Zero and positive codes both get the Document block, so a positive code yields both
			// an Error element and the document data; negative codes stop after the error.
			if (returnCode >=0)
			{
				// Column 2 of the status row is read here as the rights of the logged-in user,
				// with a null column written as empty.
				tempStr = rs.getString(2);
				outputXML.append(xmlGen.writeValueOf("LoginUserRights", rs.wasNull() ? "" : tempStr.trim()));


				outputXML.append("<Document>\n");
				// Under JDBC, getMoreResults closes the current result set, so each set must be
				// fully read before advancing; the sets arrive as document properties, owner,
				// keywords, then index fields, and skipping one shifts all the rest.
				if(callableStatement.getMoreResults())
				{
					rsDocProps = callableStatement.getResultSet();
					// Only the first row is read, and the numbers jump past some columns, which
					// the reply leaves out.
					if(rsDocProps.next())
					{
				                outputXML.append(xmlGen.writeValueOf("ParentFolderIndex",String.valueOf(rsDocProps.getInt(1))));
				                outputXML.append(xmlGen.writeValueOf("DocOrderNo",String.valueOf(rsDocProps.getInt(2))));
				                outputXML.append(xmlGen.writeValueOf("DocumentIndex",String.valueOf(rsDocProps.getInt(3))));
				                // The version number is read as a float, so a stored 1 is written
				                // as "1.0".
				                outputXML.append(xmlGen.writeValueOf("DocumentVersionNo",String.valueOf(rsDocProps.getFloat(4))));

  							tempStr = rsDocProps.getString(6);
				                outputXML.append(xmlGen.writeValueOf("DocumentName",rsDocProps.wasNull() ? null : tempStr.trim()));

						outputXML.append(xmlGen.writeValueOf("OwnerIndex",rsDocProps.getString(7)));

  							tempStr = rsDocProps.getString(8);
				                outputXML.append(xmlGen.writeValueOf("CreationDateTime",rsDocProps.wasNull() ? null : tempStr.trim()));

						tempStr = rsDocProps.getString(9);
				                outputXML.append(xmlGen.writeValueOf("RevisedDateTime",rsDocProps.wasNull() ? null : tempStr.trim()));

						tempStr = rsDocProps.getString(10);
				                outputXML.append(xmlGen.writeValueOf("AccessDateTime",rsDocProps.wasNull() ? null : tempStr.trim()));

  						tempStr = rsDocProps.getString(12);
                                          	outputXML.append(xmlGen.writeValueOf("VersionFlag",rsDocProps.wasNull()? null : tempStr.trim()));

						tempStr = rsDocProps.getString(13);
                                          	outputXML.append(xmlGen.writeValueOf("AccessType",rsDocProps.wasNull()? null : tempStr.trim()));

						tempStr = rsDocProps.getString(14);
						outputXML.append(xmlGen.writeValueOf("DocumentType",rsDocProps.wasNull() ? null : tempStr.trim()));

						int tempInt2 = rsDocProps.getInt(15);
						outputXML.append(xmlGen.writeValueOf("CreatedByApp",rsDocProps.wasNull() ? null : String.valueOf(tempInt2)));

						tempStr=rsDocProps.getString(17);                      
						// Columns 17 and 18 are joined as "a#b#", for example "12" and "3" give
						// "12#3#"; the null test below checks only column 18, so a null column 17
						// still yields "#3#".
						StringBuffer isStrIndex = new StringBuffer();
						isStrIndex.append(rsDocProps.wasNull() ? "" : tempStr.trim()).append("#");
						tempStr=rsDocProps.getString(18);                      
						isStrIndex.append(rsDocProps.wasNull() ? "" : tempStr.trim()).append("#");
						outputXML.append(xmlGen.writeValueOf("ISIndex",rsDocProps.wasNull() ? null : isStrIndex.toString()));                      

						isStrIndex = null;      
						tempStr = null;

							tempInt2 = rsDocProps.getInt(19);
							outputXML.append(xmlGen.writeValueOf("NoOfPages",String.valueOf(tempInt2)));

							tempInt2 = rsDocProps.getInt(20);
							outputXML.append(xmlGen.writeValueOf("DocumentSize",String.valueOf(tempInt2)));

							tempInt2 = rsDocProps.getInt(21);
							outputXML.append(xmlGen.writeValueOf("FTSDocumentIndex",String.valueOf(tempInt2)));

							tempStr = rsDocProps.getString(22);
							outputXML.append(xmlGen.writeValueOf("ODMADocumentIndex",rsDocProps.wasNull()?null :tempStr.trim()));

							tempStr = rsDocProps.getString(23);
							outputXML.append(xmlGen.writeValueOf("EnableLog",rsDocProps.wasNull() ? null :tempStr.trim()));

							tempStr = rsDocProps.getString(24);
							outputXML.append(xmlGen.writeValueOf("DocumentLock",rsDocProps.wasNull() ? null : tempStr.trim()));

							tempStr =  rsDocProps.getString(26);
							outputXML.append(xmlGen.writeValueOf("Comment",rsDocProps.wasNull() ? null :tempStr.trim()));

							tempStr =  rsDocProps.getString(27);
							outputXML.append(xmlGen.writeValueOf("Author",rsDocProps.wasNull() ? null :tempStr.trim()));

							// Built the same way as ISIndex, from columns 28 and 29.
							StringBuffer textIsIndex = new StringBuffer();
							tempStr=rsDocProps.getString(28);
							// A null column 28 gives an empty part, as in "#...". The null check at
							// line 208 looks only at column 29.
							textIsIndex.append(rsDocProps.wasNull()?"":tempStr.trim()).append("#");

							tempStr=rsDocProps.getString(29);
							textIsIndex.append(rsDocProps.wasNull()?null:tempStr.trim()).append("#");

							outputXML.append(xmlGen.writeValueOf("TextISIndex",rsDocProps.wasNull() ? null :textIsIndex.toString()));

							tempStr =  rsDocProps.getString(30);
							outputXML.append(xmlGen.writeValueOf("FTSFlag",rsDocProps.wasNull()? null :tempStr.trim()));

							tempStr =  rsDocProps.getString(31);
							outputXML.append(xmlGen.writeValueOf("DocStatus",rsDocProps.wasNull()?null:tempStr.trim()));

							tempStr =  rsDocProps.getString(32);
							outputXML.append(xmlGen.writeValueOf("ExpiryDateTime",rsDocProps.wasNull()? null :tempStr.trim()));

							tempStr=rsDocProps.getString(33);
							outputXML.append(xmlGen.writeValueOf("FinalizedFlag",rsDocProps.wasNull()? null :tempStr.trim()));

							tempStr=rsDocProps.getString(34);
							outputXML.append(xmlGen.writeValueOf("FinalizedDateTime",rsDocProps.wasNull()? null :tempStr.trim()));

							tempStr=rsDocProps.getString(36);
							outputXML.append(xmlGen.writeValueOf("CheckoutStatus",rsDocProps.wasNull()?null:tempStr.trim()));

							tempStr = rsDocProps.getString(39);
							outputXML.append(xmlGen.writeValueOf("ACL",rsDocProps.wasNull() ? null :tempStr.trim()));

							tempStr = rsDocProps.getString(41);
							outputXML.append(xmlGen.writeValueOf("ACLMoreFlag",rsDocProps.wasNull()?null:tempStr.trim()));

							tempStr = rsDocProps.getString(42);
							outputXML.append(xmlGen.writeValueOf("CreatedByAppName",rsDocProps.wasNull()?null:tempStr.trim()));

							tempStr = rsDocProps.getString(43);
							outputXML.append(xmlGen.writeValueOf("PullPrintFlag",rsDocProps.wasNull()? null :tempStr.trim()));				

							tempStr = rsDocProps.getString(45);
							outputXML.append(xmlGen.writeValueOf("ThumbNailFlag",rsDocProps.wasNull() ? null :tempStr.trim()));

 					}
				}
				// The owner set gives the names of the owner, lock holder, finalizer and checkout
				// user; CreatedByApp is written again from its column 7, after the numeric
				// CreatedByApp from the properties set.
				if (callableStatement.getMoreResults())
				{
					rsOwner = callableStatement.getResultSet();
					if (rsOwner.next())
					{
							tempStr=rsOwner.getString(1);
           					      outputXML.append(xmlGen.writeValueOf("Owner",rsOwner.wasNull()? null :tempStr.trim()));

                                                tempStr=rsOwner.getString(2);
              	                 	outputXML.append(xmlGen.writeValueOf("LockByUser",rsOwner.wasNull()?null:tempStr.trim()));

							tempStr = rsOwner.getString(4);
	        	                      outputXML.append(xmlGen.writeValueOf("FinalizedBy",rsOwner.wasNull()?null:tempStr.trim()));
						
							tempStr=rsOwner.getString(5);
							outputXML.append(xmlGen.writeValueOf("CheckoutBy",rsOwner.wasNull()?null:tempStr.trim()));

							tempStr=rsOwner.getString(7);
							outputXML.append(xmlGen.writeValueOf("CreatedByApp",rsOwner.wasNull()? null :tempStr.trim()));

                                                tempStr=rsOwner.getString(8);
                                                outputXML.append(xmlGen.writeValueOf("DataDefName",rsOwner.wasNull() ? null :tempStr.trim()));

					}
					temp = null;
				}

				// Only the first keyword row is read, so at most one KeywordProperty appears, with
				// a null keyword written as empty text.
				if (callableStatement.getMoreResults())
				{
					rsKeywords = callableStatement.getResultSet();
 					outputXML.append("<Keywords>\n");
					if(rsKeywords.next())
					{
						tempStr = rsKeywords.getString(1);
						String tempIn = rsKeywords.wasNull() ? "" :tempStr.trim();
	                                        outputXML.append("<KeywordProperty>");
		                                outputXML.append("<Keyword>");
		                                outputXML.append(tempIn);
		                                outputXML.append("</Keyword>");
	 	                                outputXML.append("</KeywordProperty>\n");
					}
					outputXML.append("</Keywords>\n");
				}
				rsDocProps = null;
				rsOwner = null;
				rsKeywords = null;

           			outputXML.append("<GlobalIndexes>\n");
					// Every remaining result set is treated as index fields until getMoreResults
					// returns false, which happens at the end of the results or at the first
					// update count; each row becomes one Field element with null columns written
					// as empty.
					while (callableStatement.getMoreResults())
					{
        					rsGlobalFields =  callableStatement.getResultSet();
  						while (rsGlobalFields.next())
						{
									outputXML.append("<Field>\n");
						        		outputXML.append(xmlGen.writeValueOf("IndexId",String.valueOf(rsGlobalFields.getInt(1))));

									tempStr = rsGlobalFields.getString(2);
				                                outputXML.append(xmlGen.writeValueOf("IndexName",rsGlobalFields.wasNull() ? "" : tempStr.trim()));

                                                        tempStr = rsGlobalFields.getString(3);
					                        outputXML.append(xmlGen.writeValueOf("IndexType",rsGlobalFields.wasNull() ? "" : tempStr.trim()));

                        			        int tempInt2 = rsGlobalFields.getInt(4);
					                        outputXML.append(xmlGen.writeValueOf("IndexLength",rsGlobalFields.wasNull() ? "" : String.valueOf(tempInt2)));

			                                tempStr = rsGlobalFields.getString(5);
					                        outputXML.append(xmlGen.writeValueOf("IndexFlag",rsGlobalFields.wasNull() ? "" : tempStr.trim()));

									tempStr = rsGlobalFields.getString(6);
				                                outputXML.append(xmlGen.writeValueOf("IndexValue",rsGlobalFields.wasNull() ? "" : tempStr.trim()));

							outputXML.append("</Field>\n");
						}
					}
					outputXML.append("</GlobalIndexes>\n");
	                  	rsGlobalFields = null;
					outputXML.append("</Document>\n");
			}
			// The closing tag is written on every success path, whether or not the Document block
			// was added.
			outputXML.append(xmlGen.closeOutputFile("NGOCopyDocument"));
		}
		catch(SQLException exception)
		{
			DatabaseTransactionServer.errorlog.debug("",exception);
			errCode = -1003;
			// A driver error code of 0 gives no vendor code, so the message is looked up from the
			// SQL state and the state is appended in parentheses.
			if(exception.getErrorCode()==0 )
				errMsg = new JTSSQLError(exception.getSQLState()).getMessage()+"(SQL State : "+exception.getSQLState()+")";
			else
				errMsg = exception.getMessage();
		}
		catch(NumberFormatException exception)
		{
			DatabaseTransactionServer.errorlog.debug("",exception);
			// The message stays null for parse failures, so the exception carries only the code.
			errCode=-1012;
		}
		catch(NullPointerException exception)
		{
			DatabaseTransactionServer.errorlog.debug("",exception);
			// Also reached when a required request value or a result set needed for reading is
			// null.
			errCode = -1001;
		}
		catch(Exception exception)
		{
			// Any other checked or runtime exception is reported as -1000 with its own text.
			DatabaseTransactionServer.errorlog.debug("",exception);
			errCode=-1000;
			errMsg=exception.toString();
		}
		catch(Error error)
		{
			// Errors are caught too, so even a VM error such as OutOfMemoryError turns into code
			// -1000 with the error text.
			DatabaseTransactionServer.errorlog.debug("",error);
			errCode=-1000;
			errMsg=error.toString();
		}
		finally
		{
			try
			{
				// Close failures are ignored so they cannot replace the error being reported.
				if(callableStatement != null)callableStatement.close();
			}
			catch(Exception exception){}
			// The throw comes after the close and takes the place of the return below on every
			// failure path.
			if(errCode != 0)
			{
				throw new JTSException(errCode,errMsg);
			}
		}
	// Reached only when errCode is 0, which means outputXML was built through to its closing tag.
	return outputXML.toString();
	}
}
