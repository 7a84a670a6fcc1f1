/*
 * Reads a document check-in/check-out request from parsed XML and runs the stored procedure
 * PRTCheckinCheckoutExt with it, returning the procedure's result as XML. The single method first
 * packs every Document element into one delimited string, then binds ten call parameters,
 * executes, and reads the integer status and up to two cursors into the reply. sXMLOut serves
 * twice: before the call it holds the packed document list, and after the call it is replaced by
 * the output XML. Every failure is mapped to a numeric code in the catch blocks and rethrown as
 * JTSException from finally, once the statement is closed.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

import oracle.jdbc.OracleTypes;

public class NGOCheckinCheckoutExt extends NGOServerInterface
{
	public String execute(Connection con,XMLParser inputXML,XMLGenerator generator) throws JTSException
	{
		int 				nNetLibError = 0;
		String 				strErrDetails = null;
		StringBuffer 		sXMLOut = null;
		CallableStatement 	cStat = null;
		ResultSet			resultSet = null;

		int  				iStatus			= 0;
		char				chCheckInOutFlag;
		int	 				iLimitCount = 0;
		char				chSupAnnotVersion;
		
		try
		{
			// A missing or non-numeric UserDBId throws NumberFormatException here, which is
			// reported as -1012.
			int iUserDBId=Integer.parseInt(inputXML.getValueOf("UserDBId"));
			                        
			// Only the first character of the flag is used; an empty value makes charAt throw,
			// which falls to the generic Exception handler (-1000).
			chCheckInOutFlag=inputXML.getValueOf("CheckInOutFlag").charAt(0);

			// When there are no Document elements, sXMLOut stays null and parameter 5 is later
			// bound as SQL NULL.
			int iFields=inputXML.getNoOfFields("Document");

			if(iFields>0)
			{
				int iStartIndex=0;
				int iEndIndex=0;
					            
				// Each document is written as fields separated by Char255 and terminated by Char252.
				sXMLOut=new StringBuffer(255);
				while(iFields > 0)
				{
					// Both indices grow by the values returned, and the resulting pair bounds the
					// field lookups for the current Document.
					iStartIndex+=inputXML.getStartIndex("Document",iStartIndex,iEndIndex);
					iEndIndex+=inputXML.getEndIndex("Document",iStartIndex,iEndIndex);

					//1.DocumentIndex
					String strDocumentIndex = inputXML.getValueOf("DocumentIndex",iStartIndex,iEndIndex);
					// An empty index is sent as "0"; trimming applies only to non-empty values.
					sXMLOut.append(( strDocumentIndex.equals("")?"0":strDocumentIndex.trim())+JTSConstant.Char255);
			
					//2.ISIndex
					String strISIndex=inputXML.getValueOf("ISIndex",iStartIndex,iEndIndex);
					// An empty ISIndex still writes two empty fields so that every record keeps
					// the same field positions.
					if(strISIndex.equals(""))//append null for ISIndex
						sXMLOut.append(JTSConstant.Char255+JTSConstant.Char255);
					else
					{
						// Splits on "#": "12#3" yields "12" and "3", while "12" alone yields "12"
						// and an empty second field.
						StringTokenizer stTokenizer = new StringTokenizer(strISIndex,"#");
						sXMLOut.append((stTokenizer.hasMoreTokens()?
										stTokenizer.nextToken():"")+JTSConstant.Char255);
						sXMLOut.append((stTokenizer.hasMoreTokens()?
										stTokenizer.nextToken():"")+JTSConstant.Char255);
						stTokenizer = null;
					}

					//3.VersionComment
					sXMLOut.append(inputXML.getValueOf("VersionComment",iStartIndex,iEndIndex)+JTSConstant.Char255);
					//4.DocType
					sXMLOut.append(inputXML.getValueOf("DocumentType",iStartIndex,iEndIndex) + JTSConstant.Char255);
					//5.NoOfPages
					String strNoOfPages=inputXML.getValueOf("NoOfPages",iStartIndex,iEndIndex);
					// Empty page and size values default to "0", as the index does.
					sXMLOut.append((strNoOfPages.equals("")?"0":strNoOfPages.trim())+JTSConstant.Char255);
					//6.DocumentSize
					String strDocumentSize=inputXML.getValueOf("DocumentSize",iStartIndex,iEndIndex);
					sXMLOut.append((strDocumentSize.equals("")?"0":strDocumentSize.trim())+JTSConstant.Char255);
					//7.CreatedByAppName
					sXMLOut.append(inputXML.getValueOf("CreatedByAppName",iStartIndex,iEndIndex) + JTSConstant.Char252);
					iFields--;
				}
				sXMLOut.toString();
			}
			
			// An empty LimitCount leaves 0, and any value of 0 or less is bound as SQL NULL at
			// parameter 6.
			String strLimitCount=inputXML.getValueOf("LimitCount");
			if(!strLimitCount.equals(""))
				iLimitCount=Integer.parseInt(strLimitCount);

			String strSupAnnotVersion=inputXML.getValueOf("SupAnnotVersion");
			// Character 0 marks "not supplied", so parameter 7 is bound as NULL; otherwise its
			// first character is sent followed by a space.
			chSupAnnotVersion=strSupAnnotVersion.equals("")?0:strSupAnnotVersion.charAt(0);
			
			// Parameters 1 to 7 are inputs, 8 is the integer status, and 9 and 10 are cursors; the
			// index of each bind must match this order.
			cStat = con.prepareCall("{call PRTCheckinCheckoutExt(?,?,?,?,?,?,?,?,?,?)}");

			//1.UserDBId
			cStat.setInt(1,iUserDBId);
			//2.Host Name
			cStat.setString(2,DatabaseTransactionServer.hostName);
			//3.ClientTimeStamp
			String strTimeStamp = inputXML.getValueOf("CurrentDateTime");
			// An empty client timestamp is bound as SQL NULL rather than an empty string.
			if(strTimeStamp.equals(""))
				cStat.setNull(3, Types.CHAR);
			else
				cStat.setString(3,strTimeStamp);
			//4.CheckInOutFlag
			cStat.setString(4,String.valueOf(chCheckInOutFlag));
			//5.DocList;
			if(sXMLOut!=null && sXMLOut.length()!=0)
				cStat.setCharacterStream(5,new StringReader(sXMLOut.toString()),sXMLOut.toString().length());
			else
				cStat.setNull(5, Types.CHAR);
			//6.LimitCount
			if(iLimitCount<=0)
				cStat.setNull(6, Types.INTEGER);
			else
				cStat.setInt(6,iLimitCount);
			//7.SupAnnotVersion
			if(chSupAnnotVersion!=0)
				cStat.setString(7,(String.valueOf(chSupAnnotVersion)+" "));
			else
				cStat.setNull(7, Types.CHAR);
			//8.RETURN VALUE
			cStat.registerOutParameter(8,Types.INTEGER);
			//9.Resultset
			cStat.registerOutParameter(9,OracleTypes.CURSOR);
			//10.ErrRecs
			cStat.registerOutParameter(10,OracleTypes.CURSOR);
			// The timeout is looked up by the request's CabinetName, so different cabinets can get
			// different limits.
			cStat.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));

			cStat.execute();
			//Read XML out into sXMLOut
			sXMLOut=new StringBuffer(500);
			//1.Write XML file header 
			sXMLOut.append(generator.createOutputFile("NGOCheckinCheckoutExt"));
			// Status decides the reply: 0 gives only Documents, a positive value adds Error and
			// FailedDocuments, and a negative value gives only Status and Error.
			iStatus = cStat.getInt(8);

			//2.write Status
			sXMLOut.append(generator.writeValueOf("Status",String.valueOf(iStatus)));
			if(iStatus!=0)
				sXMLOut.append(generator.writeValueOf("Error",JTSDBError.getMessage(iStatus,con,iUserDBId)));
			if(iStatus >= 0)
			{
				//3.Write Documents resultset
				sXMLOut.append("<Documents>\n");
				// Cursor columns are read by position; columns 4, 15, 24, 34, 36, 37 and 39 are
				// not written to the reply.
				resultSet=(ResultSet)cStat.getObject(9);
				while(resultSet.next())
				{
					sXMLOut.append("<Document>\n");
					sXMLOut.append(generator.writeValueOf("ParentFolderIndex",String.valueOf(resultSet.getInt(1))));
					sXMLOut.append(generator.writeValueOf("DocumentIndex",String.valueOf(resultSet.getInt(2))));
					sXMLOut.append(generator.writeValueOf("DocumentVersionNo",String.valueOf(resultSet.getFloat(3))));
					// getString must come before wasNull, which reports on the column read last; a
					// NULL is passed on as null and never trimmed.
					String strTemp=resultSet.getString(5);
					sXMLOut.append(generator.writeValueOf("DocumentName",resultSet.wasNull()?null:strTemp.trim()));
					sXMLOut.append(generator.writeValueOf("OwnerIndex",String.valueOf(resultSet.getShort(6))));
					strTemp=resultSet.getString(7);
					sXMLOut.append(generator.writeValueOf("CreationDateTime",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(8);
					sXMLOut.append(generator.writeValueOf("RevisedDateTime",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(9);
					sXMLOut.append(generator.writeValueOf("AccessDateTime",resultSet.wasNull()?null:strTemp.trim()));
					sXMLOut.append(generator.writeValueOf("DataDefIndex",String.valueOf(resultSet.getInt(10))));
					strTemp=resultSet.getString(11);
					sXMLOut.append(generator.writeValueOf("VersionFlag",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(12);
					sXMLOut.append(generator.writeValueOf("AccessType",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(13);
					sXMLOut.append(generator.writeValueOf("DocumentType",resultSet.wasNull()?null:strTemp.trim()));
					// getInt gives 0 for a NULL column, so wasNull is what tells a real 0 from
					// NULL here.
					int createdByApp=resultSet.getInt(14);
					sXMLOut.append(generator.writeValueOf("CreatedByApp",resultSet.wasNull()?null:String.valueOf(createdByApp)));
					// Rebuilds the same "#"-joined form the request uses, e.g. 12 and 3 become
					// "12#3".
					sXMLOut.append(generator.writeValueOf("ISIndex",
											String.valueOf(resultSet.getInt(16))+"#"+String.valueOf(resultSet.getInt(17))));
					sXMLOut.append(generator.writeValueOf("NoOfPages",String.valueOf(resultSet.getInt(18))));
					sXMLOut.append(generator.writeValueOf("DocumentSize",String.valueOf(resultSet.getInt(19))));
					sXMLOut.append(generator.writeValueOf("FTSDocumentIndex",String.valueOf(resultSet.getInt(20))));
					strTemp=resultSet.getString(21);
					sXMLOut.append(generator.writeValueOf("ODMADocumentIndex",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(22);
					sXMLOut.append(generator.writeValueOf("EnableLog",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(23);
					sXMLOut.append(generator.writeValueOf("DocumentLock",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(25);
					sXMLOut.append(generator.writeValueOf("Comment",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(26);
					sXMLOut.append(generator.writeValueOf("Author",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(27);
					// A NULL column 27 becomes an empty first part, so a row with NULL in 27 and
					// "5" in 28 gives "#5".
					sXMLOut.append(generator.writeValueOf("TextISIndex",(resultSet.wasNull()?"":strTemp)+"#"+resultSet.getString(28)));

					strTemp=resultSet.getString(29);
					sXMLOut.append(generator.writeValueOf("FTSFlag",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(30);
					sXMLOut.append(generator.writeValueOf("DocStatus",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(31);
					sXMLOut.append(generator.writeValueOf("ExpiryDateTime",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(32);
					sXMLOut.append(generator.writeValueOf("FinalizedFlag",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(33);
					sXMLOut.append(generator.writeValueOf("FinalizedDateTime",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(35);
					sXMLOut.append(generator.writeValueOf("CheckoutStatus",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(38);
					sXMLOut.append(generator.writeValueOf("ACL",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(40);
					sXMLOut.append(generator.writeValueOf("ACLMoreFlag",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(41);
					sXMLOut.append(generator.writeValueOf("CreatedByAppName",resultSet.wasNull()?null:strTemp.trim()));
					strTemp=resultSet.getString(42);
					sXMLOut.append(generator.writeValueOf("ThumbNailFlag",resultSet.wasNull()?null:strTemp.trim()));

					sXMLOut.append("</Document>\n");
				}
				// The documents cursor is closed before the failed-records cursor is fetched.
				resultSet.close();
				sXMLOut.append("</Documents>\n");
				//4.Write ErrRecs resultset
				if(iStatus > 0 )
				{
					// Per-document failures are read only when the overall status is positive.
					resultSet=(ResultSet)cStat.getObject(10);
					sXMLOut.append("<FailedDocuments>\n");
					while(resultSet.next())
					{
						sXMLOut.append("<FailedDocument>\n");
						// Each failed record gives its document index and that document's own
						// status code.
						sXMLOut.append(generator.writeValueOf("DocumentIndex",String.valueOf(resultSet.getInt(1))));
						sXMLOut.append(generator.writeValueOf("Status",String.valueOf(resultSet.getInt(2))));
						sXMLOut.append("</FailedDocument>\n");
					}
					resultSet.close();
					sXMLOut.append("</FailedDocuments>\n");
				}
			}
			// The closing wrapper is appended for every status, including negative ones.
			sXMLOut.append(generator.closeOutputFile("NGOCheckinCheckoutExt"));
		}
		catch (SQLException sqe)
		{
			DatabaseTransactionServer.errorlog.debug("",sqe);
			// An error code of 0 carries no vendor code, so the text is derived from the SQLState
			// instead.
			nNetLibError = -1003;
			if((sqe).getErrorCode()==0)
			{
				JTSSQLError sqlErr=new JTSSQLError(sqe.getSQLState());
				strErrDetails=sqlErr.getMessage()+"(SQL State : "+sqe.getSQLState()+")";
			}
			else
				strErrDetails=sqe.getMessage();
		}
		catch (NumberFormatException njfe)
		{
			DatabaseTransactionServer.errorlog.debug("",njfe);
			// Number parsing failures, such as a bad UserDBId or LimitCount, are reported as -1012
			// with no details.
			nNetLibError = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			// A NullPointerException is reported as -1001 with no details.
			nNetLibError = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			// Any other exception, including an out-of-range charAt, is reported as -1000 with its
			// text as details.
			nNetLibError = -1000;
			strErrDetails=e.toString();
		}
		catch(Error e)
		{
			// Errors are caught too, so they also leave as JTSException with code -1000.
			DatabaseTransactionServer.errorlog.debug("",e);
			nNetLibError=-1000;
			strErrDetails=e.toString();
		}
		finally
		{
			// Close failures are swallowed so that they cannot replace the error already recorded.
			try
			{
				if(cStat!=null)
				{
					cStat.close();
					cStat=null;
				}
			}
			catch(Exception e){}
			// The exception is thrown only after cleanup, so a failing call never reaches the
			// return below.
			if(nNetLibError!=0)
				throw new JTSException(nNetLibError,strErrDetails);
		}
		// Reached only on success, when sXMLOut holds the full output XML.
		return sXMLOut.toString();
	}
}
