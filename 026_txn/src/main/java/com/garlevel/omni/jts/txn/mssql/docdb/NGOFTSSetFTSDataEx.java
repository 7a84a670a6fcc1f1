/*
 * Works like the PRTSetFTSData call, but goes through PRTSetFTSDataEx with eleven inputs. It also
 * sends a document index, passes the object index as a later argument of its own, and sends
 * optional coordinate data as a binary stream. After execution it scans the status result set and
 * writes exactly one Status element, holding the last row's value or 0 when there are no rows. A
 * negative status adds an Error element, and exceptions become JTSException codes after the
 * statement is closed.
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

 public class NGOFTSSetFTSDataEx extends NGOServerInterface
{
	public NGOFTSSetFTSDataEx()
	{
	}
	
	public String execute(Connection con, XMLParser parser,XMLGenerator generator ) throws JTSException{
		StringBuffer outputXml = null;
		CallableStatement cs = null;
        int errCode = 0;
        String errDesc = null;
        try
		{
			String tmpStr="";
			
			int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			
			String sCurrDateTime = parser.getValueOf("CurrentDateTime");			
			
			tmpStr = parser.getValueOf("DocumentIndex");
			// DocumentIndex takes the fourth argument, and an empty value sends 0.
			int docIndex = tmpStr.equals("")?0:Integer.parseInt(tmpStr);
				
			tmpStr = parser.getValueOf("ObjectIndex");
			int objectIndex = tmpStr.equals("")?0:Integer.parseInt(tmpStr);
				
			tmpStr = parser.getValueOf("FolderIndex");
			int folderIndex=tmpStr.equals("")?0:Integer.parseInt(tmpStr);

			tmpStr = parser.getValueOf("FTSFlag");
			String sFtsFlag=tmpStr;

			tmpStr = parser.getValueOf("DoIndexing");
			char cDoIndexing=tmpStr.equals("")?'N':tmpStr.charAt(0);

			tmpStr = parser.getValueOf("FTSData", true);
			String sFTSData=tmpStr;

			tmpStr = parser.getValueOf("ObjectType");
			int objectType=tmpStr.equals("")?1:Integer.parseInt(tmpStr);
			
			String sProcCall="exec PRTSetFTSDataEx ?,?,?,?,?,?,?,?,?,?,?";
			cs = con.prepareCall(sProcCall);
			int noOfParams = 1;
			cs.setInt(noOfParams++,userDBId);
			cs.setString(noOfParams++,DatabaseTransactionServer.hostName);
			if(!sCurrDateTime.equals(""))
				cs.setString(noOfParams++,sCurrDateTime);
			else
				cs.setNull(noOfParams++,Types.CHAR);
			cs.setInt(noOfParams++,docIndex);
			cs.setInt(noOfParams++,folderIndex);
			
			// In this call an empty flag is sent as a VARCHAR NULL.
			if(!sFtsFlag.equals(""))
				cs.setString(noOfParams++,sFtsFlag);
			else
				cs.setNull(noOfParams++,Types.VARCHAR);
			if (!sFTSData.equals(""))
				cs.setCharacterStream(noOfParams++,new StringReader(sFTSData),sFTSData.length());
			else
				cs.setNull(noOfParams++,Types.LONGVARCHAR);
			
			cs.setString(noOfParams++,String.valueOf(cDoIndexing));
			cs.setInt(noOfParams++,objectType);

			// ObjectIndex is the tenth argument, after ObjectType, which differs from its position
			// in the non-Ex call.
			cs.setInt(noOfParams++,objectIndex);
			
			String coordinates = parser.getValueOf("DataCoordinate",true);
			// When there are no coordinates, the eleventh argument is bound as a NULL binary
			// value.
			if (!coordinates.equals(""))
			{
				byte[] tmpByte = new byte[coordinates.length()];
				// getBytes uses the platform default charset, and the stream length is taken from
				// the resulting byte count, not the string length. Under UTF-8, for example, "é"
				// is 1 character but 2 bytes.
				tmpByte = coordinates.getBytes();
				InputStream binaryStream = new ByteArrayInputStream(tmpByte);
				cs.setBinaryStream(noOfParams++,binaryStream ,tmpByte.length);
			}
			else
				cs.setNull(noOfParams++,Types.LONGVARBINARY);
			
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cs.execute();
			outputXml = new StringBuffer(500);
			String tmpRet = generator.createOutputFile("NGOFTSSetFTSDataEx");
			outputXml.append(tmpRet);
			int status = 0;
			String tmpStr1;
			StringBuffer tmpBuffer2;

			ResultSet rs = cs.getResultSet();
			if (rs != null) {
				// The rows are scanned only to keep the last status; the Status element is written
				// once, below.
				while (rs.next()) {
					status = rs.getInt(1);
				}
			}
			// This element is written even when no status row came back, in which case it carries
			// 0.
			tmpBuffer2 = new StringBuffer();
			tmpBuffer2.append("Status");
			tmpStr1 = String.valueOf(status);
			tmpRet = generator.writeValueOf(tmpBuffer2.toString(), tmpStr1);
			outputXml.append(tmpRet);

			if (status < 0)
				outputXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
			
			tmpRet = generator.closeOutputFile("NGOFTSSetFTSDataEx");
			outputXml.append(tmpRet);
			cs.close();
			cs = null;
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			if (e.getErrorCode() == 0)			
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
					errDesc = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e)
		{
			// Errors are logged here as well, before being mapped to -1000.
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();			
		}
		finally 
		{
			try 
			{
				if (cs != null) 
				{
					cs.close();
					cs = null;
				}
			}
			catch(Exception e) 
			{				
				
			}
			// The throw comes before the return, so after a failure the null outputXml is never
			// read.
			if(errCode!=0) 				
				throw new JTSException(errCode,errDesc);
			
			return outputXml.toString();
		}
	}
}
