/*
 * Returns a document's stored full-text-search text as XML, after checking the caller's session
 * and rights. PRTCheckUser yields a user index and a status. On success, the document's Owner,
 * AccessType, ACLMoreFlag and ACL are read from pdbdocument and passed with that index to
 * PRTCheckRights, which returns a flag in out parameter 5 and a rights status in out parameter 11.
 * Text rows are read only when that status is non-negative and the flag's first character is '1':
 * from pdbftsdata for version 0, or from pdbftsdataversion otherwise. Any caught exception becomes
 * a JTSException, thrown from the finally block after the statements are closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.EncodeDecode;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NGOGetFTSText extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator outputXML) throws JTSException
	{

		StringBuffer outputBuf = null;
		ResultSet rs = null;
		Statement stmt1 = null;
		CallableStatement cstmt = null;
		PreparedStatement psmt = null;
		
		int errCode = 0, status = 0;
		String errMsg = null;

		try
		{
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
			String strEncrFlag = parser.getValueOf("EncryptionFlag");
			// Only the first character counts, so "Yes" acts as 'Y'; an empty value becomes 'N',
			// and only 'Y' or 'y' later causes the Text values to be encoded.
			char encryptionFlag = strEncrFlag.equals("") ? 'N' : strEncrFlag.charAt(0);
			String strVersionNo = parser.getValueOf("VersionNo");
			// Keeps one digit after the first dot, so "2.35" becomes "2.3", and an empty value
			// means "0.0". A value with no dot, such as "12", is kept whole, and "2." throws and
			// ends as -1000.
			strVersionNo = (strVersionNo.equals("")) ? "0.0" : (strVersionNo.indexOf(".") < 0 ? strVersionNo : strVersionNo.substring(0,strVersionNo.indexOf(".")+2));
			
			int userIndex = 0;
			
			BigDecimal versionNo = new BigDecimal(strVersionNo);

			short ownerIndex = -1;
			char accessType = 0;
			char aclMoreFlag = 0;
			String acl = "";

			// Out parameter 3 carries the user index and out parameter 5 the status; out parameter
			// 4 is registered but never read.
			cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");

			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.registerOutParameter(3,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();
			
			userIndex = cstmt.getInt(3);
			status = cstmt.getInt(5);

			outputBuf = new StringBuffer(500);

			outputBuf.append(outputXML.createOutputFile("NGOGetFTSText"));

			// A negative session status skips the document lookup and the rights check, and writes
			// that status with its error text before the closing element.
			if(status >= 0)
			{
				stmt1 = con.createStatement();

				rs = stmt1.executeQuery("select Owner,AccessType,ACLMoreFlag,ACL from pdbdocument where documentindex =" + docIndex);

				if(rs != null)
				{
					// When no pdbdocument row exists, status -50023 is set and the method returns
					// here before closeOutputFile, so the reply holds Status and Error without the
					// closing element; the finally block still closes cstmt.
					if(rs.next() == false)
					{
						status = -50023;
						outputBuf.append(outputXML.writeValueOf("Status",String.valueOf(status)));
						outputBuf.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
						rs.close();
						rs = null;
						stmt1.close();
						stmt1 = null;
						return outputBuf.toString();
					}
					else
					{
						ownerIndex = rs.getShort(1);
						String str = rs.getString(2);
						// A null AccessType or ACLMoreFlag becomes '\0' and a null ACL stays null,
						// and each of these later binds SQL NULL to parameter 7, 8 or 9.
						accessType = rs.wasNull() ? '\0' : str.charAt(0);
						str = rs.getString(3);
						aclMoreFlag = rs.wasNull() ? '\0' : str.charAt(0);
						String aclStr = rs.getString(4);
						acl = (rs.wasNull()) ? null : aclStr.trim();
						
						rs.close();
						rs = null;
					}
				}

				stmt1.close();
				stmt1 = null;
				// The first call is closed before cstmt is reassigned, so the finally block has
				// only the rights call left to close.
				cstmt.close();
				cstmt = null;

				cstmt = con.prepareCall("{call PRTCheckRights(?,?,?,?,?,?,?,?,?,?,?)}");

				cstmt.setInt(1,userIndex);
				cstmt.setString(2,String.valueOf('D')+" ");
				cstmt.setInt(3,docIndex);
				cstmt.setInt(4,2);
				cstmt.registerOutParameter(5,java.sql.Types.CHAR);
				cstmt.setShort(6,ownerIndex);
				
				if(accessType != '\0')
				{
					cstmt.setString(7,String.valueOf(accessType)+" ");
				}
				else
				{
					cstmt.setNull(7,java.sql.Types.CHAR);
				}
				
				if(aclMoreFlag != '\0')
				{
					cstmt.setString(8,String.valueOf(aclMoreFlag)+"");
				}
				else
				{
					cstmt.setNull(8,java.sql.Types.CHAR);
				}
				
				if(acl != null)
				{
					cstmt.setString(9,acl);
				}
				else
				{
					cstmt.setNull(9,java.sql.Types.CHAR);
				}

				cstmt.registerOutParameter(10,java.sql.Types.CHAR);
				cstmt.registerOutParameter(11,java.sql.Types.INTEGER);
				cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
				cstmt.execute();
				
				String strFlag = cstmt.getString(5);
                
				// A null out parameter 5 makes charAt throw NullPointerException, which is
				// reported as -1001.
				char ftsEnableFlag = strFlag.charAt(0);
				
				int status_checkRights = cstmt.getInt(11);
				outputBuf.append(outputXML.writeValueOf("Status",String.valueOf(status_checkRights)));
				// The rights status is written in both cases; a negative one adds its error text
				// and returns before the closing element, before any text query is opened.
				if(status_checkRights < 0)
				{
					outputBuf.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status_checkRights,con,userDBId)));
					if(rs != null)
					{
						rs.close();
						rs = null;
					}

					return outputBuf.toString();
				}
				
				outputBuf.append(outputXML.writeValueOf("EncryptionFlag",String.valueOf(encryptionFlag)));
				
				// The status test always holds here because negative statuses returned above; when
				// the flag is not '1', the reply holds only Status and EncryptionFlag, with no
				// FTSDataList.
				if(status_checkRights >= 0 && ftsEnableFlag == '1')
				{
					// compareTo ignores scale, so "0" and an empty value (read as "0.0") both
					// select the unversioned table, while "1.0" queries pdbftsdataversion with
					// VersionNumber 1.0.
					if(versionNo.compareTo(new BigDecimal("0.0")) == 0)
					{
						psmt = con.prepareStatement("Select data , datacoordinate, ObjectType, ObjectIndex from pdbftsdata where DocumentIndex = ?");
						psmt.setInt(1,docIndex);
					}
					else
					{
						psmt = con.prepareStatement("Select data, datacoordinate, ObjectType, ObjectIndex from pdbftsdataversion where DocumentIndex = ? and VersionNumber = ?");
						psmt.setInt(1,docIndex);
						psmt.setBigDecimal(2,versionNo);
					}
					 
					outputBuf.append("<FTSDataList>\n");
					
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					
					rs = psmt.executeQuery();

					if(rs != null)
					{
						while(rs.next() == true)
						{
							outputBuf.append("<FTSData>\n");
							// Column 1 is read as a character stream in 512-char chunks, and only
							// the i characters each read returns are appended; a null column
							// leaves data empty, so Text is written as an empty value.
							Reader FTSDocData = rs.getCharacterStream(1);
							char []cData = null;
							int i = 0;
							StringBuffer data = new StringBuffer();
							if(!rs.wasNull())
							{
								while (true)
								{
									cData = new char[512];
									i = FTSDocData.read(cData);
									if(i == -1)
									{
										break;
									}
									data.append(new String(cData,0,i));
								}
							}	
							

							// With 'Y' or 'y', the whole gathered text goes through
							// EncodeDecode.encode before it is written; any other flag writes it
							// as read.
							if ((encryptionFlag == 'Y') || (encryptionFlag == 'y'))
							{
						    	  data = new StringBuffer(EncodeDecode.encode(data.toString()));
						    	  outputBuf.append(outputXML.writeValueOf("Text", data.toString()));
						    	  
		            		}
		            		else    
		            		{
		            			outputBuf.append(outputXML.writeValueOf("Text", data.toString()));
		            		}

							if(FTSDocData != null)
							{
								FTSDocData.close();
								FTSDocData = null;
							}
							// Column 2 is gathered the same way into DataCoordinate; data is reset
							// first so the Text value does not carry over.
							FTSDocData = rs.getCharacterStream(2);
							data = new StringBuffer();
							if(!rs.wasNull())
							{
								while (true)
								{
									cData = new char[512];
									i = FTSDocData.read(cData);
									if(i == -1)
									{
										break;
									}
									data.append(new String(cData,0,i));
								}
							}	
							outputBuf.append(outputXML.writeValueOf("DataCoordinate",data.toString()));
							String str = rs.getString(3);
							// ObjectType and ObjectIndex are trimmed, and a SQL NULL is handed to
							// writeValueOf as null.
							outputBuf.append(outputXML.writeValueOf("ObjectType",rs.wasNull() ? null : str.trim()));
							String objindex = rs.getString(4);
							outputBuf.append(outputXML.writeValueOf("ObjectIndex",rs.wasNull() ? null : objindex.trim()));
							FTSDocData = null;
							outputBuf.append("</FTSData>\n");
						}
					}
					outputBuf.append("</FTSDataList>\n");
					// On the normal path psmt is closed here and again in the finally block, and
					// JDBC defines a second close as having no effect.
					psmt.close();
				}
			}
			else
			{
				outputBuf.append(outputXML.writeValueOf("Status",String.valueOf(status)));
				outputBuf.append(outputXML.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
			}

			if(rs != null)
			{
				rs.close();
				rs = null;
			}

			outputBuf.append(outputXML.closeOutputFile("NGOGetFTSText"));

		}
 		catch (SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode = -1003;
			// With vendor error code 0, the message is built from the SQLState through
			// JTSSQLError; otherwise the driver's own message is kept.
			if(sqle.getErrorCode() == 0)
			{
				JTSSQLError sqlErr = new JTSSQLError(sqle.getSQLState());
				errMsg = sqlErr.getMessage() + "(SQL State : "+sqle.getSQLState()+")";
			}
			else
			{
				errMsg = sqle.getMessage();
			}
		}
		catch (NumberFormatException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
			errCode = -1012;
		}
		catch (NullPointerException ne)
		{
			DatabaseTransactionServer.errorlog.debug("",ne);
			errCode = -1001;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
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
			try
			{
				if(rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
			}
			try
			{
				if(psmt != null)
				{
					psmt.close();
				}
			}
			catch (Exception e)
			{
			}

			// Any caught exception leaves errCode non-zero, so this throw replaces the return once
			// cleanup is done; the early returns leave errCode at 0 and hand back the partial
			// buffer.
			if(errCode != 0)
			{
				throw new JTSException(errCode,errMsg);
			}
		}

		return outputBuf.toString();
	}
}
