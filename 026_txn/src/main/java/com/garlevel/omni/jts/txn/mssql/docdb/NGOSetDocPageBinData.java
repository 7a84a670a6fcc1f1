/*
 * Stores a page's annotation data as binary for one document version through the stored procedure
 * PRTSetDocPageBinData, and returns the procedure's result code as XML. The version text is cut to
 * one decimal digit before it becomes a BigDecimal. The annotation text is encoded to bytes with
 * the server character set and streamed as the sixth parameter. A negative result is turned into
 * an Error element through JTSDBError. Parse, SQL and runtime failures become numeric codes that
 * the finally block rethrows as JTSException once the statement is closed.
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
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOSetDocPageBinData extends NGOServerInterface
{
	public String execute(Connection con, XMLParser ip, XMLGenerator op) throws JTSException
	{
		StringBuffer outputXML = null;
		int errCode = 0;
		String errStr = null;
		CallableStatement csmt = null;

		try
		{
			int iUserDBID = Integer.parseInt(ip.getValueOf("UserDBId"));

			// DocumentIndex, PageNo and UserDBId must be decimal integers. Anything else throws
			// NumberFormatException, which is reported as code -1012.
			int nDocumentIndex = Integer.parseInt(ip.getValueOf("DocumentIndex"));
			int nPageNo = Integer.parseInt(ip.getValueOf("PageNo"));

			// keep only one digit after the decimal point of the version
			String sVersionNo = ip.getValueOf("VersionNo");			
			int iStartIndex = sVersionNo.indexOf('.');
			// The version is truncated, not rounded: "2.35" becomes "2.3". Without a '.', the
			// version is kept whole, so "12" stays "12". "2." throws StringIndexOutOfBoundsException, which is
			// reported as -1000.
			if (iStartIndex >= 0)
				sVersionNo = sVersionNo.substring(0, iStartIndex+2);
			// BigDecimal keeps the scale of its text, so "2.3" is sent with one decimal place. A
			// version with no '.' that is not numeric, such as "v2", also ends in code -1012.
			BigDecimal nVersionNo = new BigDecimal(sVersionNo); 	

			String inputString = (ip.getValueOf("AnnotationData","Binary"));
			
			byte[] arrByte = new byte[inputString.length()];
			// The bytes follow DatabaseTransactionServer.charSet, not the JVM default encoding, so
			// the stored data depends on the server's configured character set.
			arrByte = inputString.getBytes(DatabaseTransactionServer.charSet);
			csmt = con.prepareCall("exec PRTSetDocPageBinData ?,?,?,?,?,?");
			csmt.setInt(1,iUserDBID);
			csmt.setString(2,DatabaseTransactionServer.hostName);
			csmt.setInt(3,nDocumentIndex);
			csmt.setInt(4,nPageNo);
			csmt.setBigDecimal(5,nVersionNo);
			ByteArrayInputStream obj = new ByteArrayInputStream(arrByte);
			// The stream length must be the byte count and not inputString.length(). Under a
			// multi-byte character set, one character can take two or more bytes.
			csmt.setBinaryStream(6,obj,arrByte.length);
			csmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(ip.getValueOf("CabinetName")));
			csmt.execute();

			outputXML = new StringBuffer(500);
			outputXML.append(op.createOutputFile("NGOSetDocPageBinData"));

			int status = 0;
			ResultSet rs = csmt.getResultSet();
			if (rs != null)
			{
                // Only the first column of the first row is read. With no result set or no row,
                // the reply reports Status 0.
                if (rs.next()) 
                	status = rs.getInt(1);  //success=0;otherwise err code 
			}
						
			if (status < 0)
				outputXML.append(op.writeValueOf("Error",JTSDBError.getMessage(status,con, iUserDBID)));
			else
				outputXML.append(op.writeValueOf("Status",String.valueOf(status)));
			
			outputXML.append(op.closeOutputFile("NGOSetDocPageBinData"));

			csmt.close();
			csmt = null;
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			errCode = -1003;
			// With vendor code 0, a message is built only for SQL state 08S01, and any other state
			// leaves errStr null. A nonzero code uses the driver's own message.
			if (sqle.getErrorCode() == 0)
			{
				if (sqle.getSQLState().equalsIgnoreCase("08S01"))
					errStr = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
			}
			else
				errStr = sqle.getMessage();
		}
		catch (NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode=-1001;
		}

		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode=-1000;
			errStr=e.toString();
		}
		catch (Error ex)
		{
			errCode=-1000;
			errStr=ex.toString();
		}
		finally
		{
			try
			{
				if (csmt != null)
				{
					csmt.close();
					csmt=null;
				}
			}
			catch (Exception e)
			{
			}
			// The throw skips the return below, so a caller never receives a partly built reply.
			if (errCode != 0)
				throw new JTSException(errCode,errStr);
		}
		return outputXML.toString();
	}
}
