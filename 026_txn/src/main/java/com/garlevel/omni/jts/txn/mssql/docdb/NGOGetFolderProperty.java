/*
 * Fetches one folder's properties for a request and returns them as an XML reply, optionally
 * including the folder's data-class field values. execute reads the request values, calls the
 * PRTGetFolderProperty procedure, and walks its result sets in a fixed order: status and login
 * rights, folder attributes, user names, folder counts, then field definitions. When data is
 * requested, the field values come from a second query on a DDT_ table and are spliced into the
 * output at recorded character offsets. Any failure is turned into a JTSException carrying a
 * numeric exit code.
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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class NGOGetFolderProperty extends NGOServerInterface
{
	/**
	 * Returns the finished XML string on success; on any caught failure the finally block throws
	 * instead, so the return is reached only when exitCode is still 0.
	 */
	public String execute(Connection con,XMLParser xmlparser,XMLGenerator xmlGen)throws JTSException
    {
						// Folder
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int exitCode = 0;
		String exitMsg = null;
		try
		{
			String cabinetName = xmlparser.getValueOf("CabinetName");
			int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
			String engName = cabinetName;
			String currentDateTime = xmlparser.getValueOf("CurrentDateTime");
			int folderIndex = Integer.parseInt(xmlparser.getValueOf("FolderIndex"));
			String strTemp = xmlparser.getValueOf("DataAlsoFlag");
			// An empty DataAlsoFlag defaults to 'N'. The flag is not upper-cased, so only an exact
			// 'Y' enables the field-data section further down, though the raw character is still
			// passed to the procedure.
			char dataAlsoFlag = strTemp.equals("") ? 'N' : strTemp.charAt(0);
			strTemp = xmlparser.getValueOf("RightsFlag");
			// The NUL character marks a missing RightsFlag; it is replaced by "Y" when parameter 6
			// is bound.
			char rightsFlag = strTemp.equals("") ? 0 : strTemp.toUpperCase().charAt(0);
									 cstmt = con.prepareCall("exec PRTGetFolderProperty ?,?,?,?,?,?");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// An empty CurrentDateTime is sent as SQL NULL rather than as an empty string.
			if(!currentDateTime.equals(""))
				cstmt.setString(3,currentDateTime);
			else
				cstmt.setNull(3,java.sql.Types.CHAR);
			cstmt.setInt(4,folderIndex);
			cstmt.setString(5,String.valueOf(dataAlsoFlag));
			if(rightsFlag!= 0)
				cstmt.setString(6,String.valueOf(rightsFlag));
			else
				cstmt.setString(6,"Y");
							// The timeout is looked up by cabinet name.
							cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(engName));
			cstmt.execute();
							ResultSet rs = null;
			String strLogUserRights = null;
			int mainCode = 0;
							rs = cstmt.getResultSet();
			if(rs != null)
			{
				// Only the first row is read: column 1 is the status code and column 2 the login
				// user's rights.
				while(rs.next())
				{
					mainCode = rs.getInt(1);
					strLogUserRights = rs.getString(2);
					break;
				}
			}
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOGetFolderProperty"));
			outputXML.append(xmlGen.writeValueOf("Status",String.valueOf(mainCode)));
			// A negative status replaces the whole folder body with an Error element; the
			// remaining result sets are then never read.
			if(mainCode < 0)
				outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(mainCode,con,userDBId)));
			else
			{
				outputXML.append(xmlGen.writeValueOf("LoginUserRights",strLogUserRights));
				int iDataDefIndex = 0;
				int iFolderIndex = 0;
				int iDataInsertOffset = 0;
	
				boolean moreRS = false;
				outputXML.append("<Folder>\n");
				// The procedure's result sets must be consumed in this exact order; each
				// getMoreResults call advances to the next one.
				moreRS = cstmt.getMoreResults();
				if(moreRS == true)
				{
					rs = cstmt.getResultSet();
					if(rs.next())
					{
						iFolderIndex = rs.getInt(1);
						outputXML.append(xmlGen.writeValueOf("FolderIndex",String.valueOf(iFolderIndex)));
	
						outputXML.append(xmlGen.writeValueOf("ParentFolderIndex",rs.getString(2)));
	
						strTemp = rs.getString(3);
						// A SQL NULL is passed on as null, and only non-null strings are trimmed,
						// which avoids calling trim on null.
						outputXML.append(xmlGen.writeValueOf("FolderName",rs.wasNull()	? null : strTemp.trim()));
	
						outputXML.append(xmlGen.writeValueOf("OwnerIndex",rs.getString(4)));
	
						strTemp = rs.getString(5);
						outputXML.append(xmlGen.writeValueOf("CreationDateTime",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(6);
						outputXML.append(xmlGen.writeValueOf("RevisedDateTime",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(7);
						outputXML.append(xmlGen.writeValueOf("AccessDateTime",rs.wasNull()	? null : strTemp.trim()));
	
						outputXML.append("<DataDefinition>\n");
	
						iDataDefIndex = rs.getInt(8);
						outputXML.append(xmlGen.writeValueOf("DataDefIndex",String.valueOf(iDataDefIndex)));
						// Marks the point just before the closing DataDefinition tag, where
						// DataDefName and later the Fields block are inserted.
						iDataInsertOffset = outputXML.length() ;
						outputXML.append("</DataDefinition>\n");
	
						strTemp = rs.getString(9);
						// A NULL column produces the NUL character here, because the conditional
						// of a char and the constant 0 has type char.
						outputXML.append(xmlGen.writeValueOf("AccessType",String.valueOf( rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						outputXML.append(xmlGen.writeValueOf("ImageVolumeIndex",rs.getString(10)));
	
						strTemp = rs.getString(11);
						outputXML.append(xmlGen.writeValueOf("FolderType",String.valueOf(rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						strTemp = rs.getString(12);
						outputXML.append(xmlGen.writeValueOf("FolderLock",String.valueOf(rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						outputXML.append(xmlGen.writeValueOf("LockByUserID",rs.getString(13)));
	
						strTemp = rs.getString(14);
						outputXML.append(xmlGen.writeValueOf("Location",String.valueOf(rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						strTemp = rs.getString(15);
						outputXML.append(xmlGen.writeValueOf("DeletedDateTime",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(16);
						outputXML.append(xmlGen.writeValueOf("VersionFlag",String.valueOf(rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						strTemp = rs.getString(17);
						outputXML.append(xmlGen.writeValueOf("ExpiryDateTime",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(18);
						outputXML.append(xmlGen.writeValueOf("Comment",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(20);
						outputXML.append(xmlGen.writeValueOf("ACL",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(21);
						outputXML.append(xmlGen.writeValueOf("FinalizedFlag",String.valueOf(rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						strTemp = rs.getString(22);
						outputXML.append(xmlGen.writeValueOf("FinalizedDateTime",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(24);
						outputXML.append(xmlGen.writeValueOf("ACLMoreFlag",String.valueOf(rs.wasNull() ? 0 : strTemp.charAt(0))));
	
						strTemp = rs.getString(25);
						outputXML.append(xmlGen.writeValueOf("EnableFTSFlag",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(27);
						outputXML.append(xmlGen.writeValueOf("OwnerInheritance",rs.wasNull()	? null : strTemp.trim()));
					}
				}
				moreRS = cstmt.getMoreResults();
				if(moreRS == true)
				{
					rs = cstmt.getResultSet();
					// The third result set holds display names. DataDefName goes back inside
					// DataDefinition rather than at the end of the buffer.
					while(rs.next())
					{
						strTemp = rs.getString(1);
						outputXML.append(xmlGen.writeValueOf("Owner",rs.wasNull()	? null : strTemp.trim()));
	
	
						strTemp = rs.getString(2);
						outputXML.append(xmlGen.writeValueOf("LockByUser",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(3);
						outputXML.append(xmlGen.writeValueOf("FinalizedBy",rs.wasNull()	? null : strTemp.trim()));
	
						strTemp = rs.getString(4);
						outputXML.insert(iDataInsertOffset,xmlGen.writeValueOf("DataDefName",rs.wasNull()	? null : strTemp.trim()));
					}
				}
	
				moreRS = cstmt.getMoreResults();
				if(moreRS == true)
				{
					rs = cstmt.getResultSet();
					while(rs.next())
					{
						// The fourth result set carries the sub-folder and document counts.
						outputXML.append(xmlGen.writeValueOf("NoOfSubFolders",rs.getString(1)));
	
						outputXML.append(xmlGen.writeValueOf("NoOfDocuments",rs.getString(2)));
						outputXML.append(xmlGen.writeValueOf("NoOfReferencedDocuments",rs.getString(3)));
	
						outputXML.append(xmlGen.writeValueOf("NoOfReferencedFolders",rs.getString(4)));
					}
				}
	
				// Field data is read only for an exact 'Y' and a folder bound to a data class. The
				// next result set lists that class's field definitions.
				if((dataAlsoFlag == 'Y') && (iDataDefIndex > 0))
				{
									moreRS = cstmt.getMoreResults();
					if(moreRS == true)
					{
						String strQuery = "";
						int i = 0;
						int iCount = 0;
						char cIndexTypeDesc;
						String strIndexId = null;
	
												rs = cstmt.getResultSet();
						StringBuffer strBfrData = new StringBuffer(300);
												ArrayList offsetVector = new ArrayList();
						int[] offsetArray = null;
						int iInsertOffset = 0;
						strBfrData.append("<Fields>\n");
						while(rs.next())
						{
							// Each entry holds the field id, a type code (1 text, 2 float, 0
							// other) and the offset in strBfrData just before that field's closing
							// tag.
							offsetArray = new int[3];
							strIndexId = rs.getString(3);
							// Builds a leading-comma column list such as ",Field_3,Field_7"; the
							// first comma is stripped when the select is built.
							strQuery += "," + "Field_" + strIndexId;
														strBfrData.append("<Field>\n");
	
							strBfrData.append(xmlGen.writeValueOf("IndexId",strIndexId));
							offsetArray[0] = Integer.parseInt(strIndexId);
													strTemp = rs.getString(4);
							strBfrData.append(xmlGen.writeValueOf("IndexName",strTemp));
	
							strTemp = rs.getString(5);
							cIndexTypeDesc = strTemp.charAt(0);
							switch(cIndexTypeDesc)
							{
							case 'T':
							case 't':
								offsetArray[1] = 1;
								break;
							case 'F':
							case 'f':
								offsetArray[1] = 2;
								break;
							default:
								offsetArray[1] = 0;
							}//switch
							strBfrData.append(xmlGen.writeValueOf("IndexType",String.valueOf(cIndexTypeDesc)));
	
							strBfrData.append(xmlGen.writeValueOf("IndexLength",rs.getString(6)));
	
							strTemp = rs.getString(7);
							strBfrData.append(xmlGen.writeValueOf("IndexAttribute",strTemp));
	
							strBfrData.append(xmlGen.writeValueOf("IndexFlag",rs.getString(9)));
	
							// Recorded before "</Field>" is appended, so a value inserted here
							// lands inside the Field element.
							offsetArray[2] = strBfrData.length();
							offsetVector.add(offsetArray);
														strBfrData.append("</Field>\n");
						}
						strBfrData.append("</Fields>\n");
												moreRS = cstmt.getMoreResults();
						// Values are fetched only if one more result set exists and has a row. The
						// procedure statement is closed first, and the finally block closes it
						// again.
						if( (moreRS) && (cstmt.getResultSet().next()) )
						{
							Reader charStream = null;
							int iCharCount = 0;
							StringBuffer strBufTemp = null;
							cstmt.close();
							char[] charArrayTemp = null;
							String strQry = "Select " + strQuery.substring(1).trim() + " from ";
							// Reads the folder's own row (FOLDDOCFLAG 'F') from the data-class
							// table named after iDataDefIndex.
							strQry = strQry + " DDT_"+ iDataDefIndex+"  WHERE FOLDDOCINDEX = "+iFolderIndex+" AND FOLDDOCFLAG = 'F'";
														Statement stmtData = con.createStatement();
							try
							{
							rs = stmtData.executeQuery(strQry);
							// Only the first matching row supplies values. A NULL column leaves
							// its Field without an IndexValue.
							if(rs.next())
							{
								offsetArray = null;
								iInsertOffset = 0;
								// Offsets were recorded before any insertion, so each insert
								// shifts later fields. iInsertOffset adds up those shifts:
								// inserting the value "abc" at offset 100 adds 28 characters, so a
								// field recorded at 180 is filled at 208.
								for(i = 0, iCount = offsetVector.size(); i < iCount; i++)
								{
									offsetArray = (int[])offsetVector.get(i);
									switch(offsetArray[1])
									{
									case 1:
										charStream = rs.getCharacterStream("Field_"+offsetArray[0]);
										if(!rs.wasNull())
										{
	
											strBufTemp = new StringBuffer(1024);
											// Text columns are read as a character stream, 1024
											// characters at a time, until read returns -1.
											for( ; ; )
											{
												charArrayTemp = new char[1024];
												if((iCharCount = charStream.read(charArrayTemp)) == -1)
													break;
												strBufTemp.append(new String(charArrayTemp,0,iCharCount));
											}//for
											strBfrData.insert(offsetArray[2]+iInsertOffset,xmlGen.writeValueOf("IndexValue",strBufTemp.toString()));
	
											// Assumes each inserted element is 25 characters
											// longer than its value.
											iInsertOffset += 25+strBufTemp.length();
											charStream.close();
										}
										break;
									case 2:
													strTemp = rs.getString("Field_"+offsetArray[0]);
										if(!rs.wasNull())
										{
	
											// Float values pass through xmlGen.getfloatValue
											// before insertion, and the shift uses the length of
											// that result.
											strBufTemp = new StringBuffer(xmlGen.getfloatValue(strTemp.trim()));
											strBfrData.insert(offsetArray[2]+iInsertOffset,xmlGen.writeValueOf("IndexValue",strBufTemp.toString()));
	
							 iInsertOffset += 25+strBufTemp.length();
										}
										break;
									default:
													strTemp = rs.getString("Field_"+offsetArray[0]);
										if(!rs.wasNull())
										{
											strBfrData.insert(offsetArray[2]+iInsertOffset,xmlGen.writeValueOf("IndexValue",strTemp.trim()));
	
							 iInsertOffset += 25+strTemp.trim().length();
										}
									}//switch
								}//for
							}
							}
							finally
							{
							stmtData.close();
							}
						}
	
												// Inserted at the same offset as DataDefName, so the
												// Fields block ends up ahead of any DataDefName
												// already placed there.
												outputXML.insert(iDataInsertOffset,strBfrData);
						strBfrData = null;
												offsetVector.clear();
						offsetVector = null;
					}//moreresult
				}
    			outputXML.append("</Folder>\n");
			}
			    		outputXML.append(xmlGen.closeOutputFile("NGOGetFolderProperty"));
		}
		catch(SQLException sqle)
		{
			// An SQLException whose vendor error code is 0 is described from its SQL state;
			// otherwise the driver's message is used.
			DatabaseTransactionServer.errorlog.debug("",sqle);
			exitCode = -1003;
			if(sqle.getErrorCode() == 0)
				exitMsg = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			else
				exitMsg = sqle.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			// Raised when UserDBId or FolderIndex is not numeric, or when a field's IndexId cannot
			// be parsed.
			exitCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			exitCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			exitCode = -1000;
			exitMsg = e.toString();
		}
		catch(Error err)
		{
			// Errors are mapped to the same code as general exceptions but are not logged.
			exitCode = -1000;
			exitMsg = err.toString();
		}
		finally
		{
			// Closing errors are ignored so that they cannot mask the exit code. The JTSException
			// thrown here overrides the normal return.
			try
			{
				if(cstmt != null)
					cstmt.close();
			}
			catch(Exception e)
			{
			}
			if(exitCode != 0)
				throw new JTSException(exitCode,exitMsg);
		}
		return outputXML.toString();
	}//execute
}//NGOGetFolderProperty
