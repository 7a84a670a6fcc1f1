/*
 * Sets a document's pull-print flag through the PRTSetDocFlag procedure and reports the
 * procedure's status as XML. Inputs are parsed, and the version number is cut to one decimal digit
 * before the call. The query timeout comes from the server settings for the named cabinet. A
 * negative status adds an Error element after Status. Exceptions map to numeric codes that are
 * thrown as JTSException once the statement is closed.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOSetPullPrintDocFlag extends NGOServerInterface
{
  /**
   * Unlike the other transactions here, the full response, Status included, is built inside try;
   * the finally block only closes the statement and throws on error.
   */
  public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
  {
    StringBuffer outputXml = null;
    CallableStatement cstmt = null;

    int errorCode = 0;
    String errorDescription = null;

    try
    {
      int  userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
      int docIndex = Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));
       // Only the first character of PullPrintFlag is sent. An empty value makes charAt throw
       // StringIndexOutOfBoundsException, which the general Exception handler reports as -1000.
       char flag = (xmlParser.getValueOf("PullPrintFlag")).charAt(0);
      String tempSt = xmlParser.getValueOf("VersionNo");

      // "" becomes "0.00"; "3" and "3." are kept as they are; "2.345" is cut to "2.3", because the
      // substring ends at the index of the point plus 2.
      if ( tempSt.equals("") )
        tempSt = "0.00";
      else
        tempSt = (tempSt.indexOf('.') < 0 || tempSt.endsWith(".") ? tempSt : tempSt.substring(0,tempSt.indexOf('.') + 2));

        BigDecimal versionNo = new BigDecimal(tempSt);

      cstmt = con.prepareCall("{call PRTSetDocFlag(?,?,?,?,?,?)}");

      cstmt.setInt(1,userDBId);// UserDBId
      cstmt.setString(2, DatabaseTransactionServer.hostName);
      cstmt.setInt(3,docIndex);// DocumentIndex
      cstmt.setString(4,String.valueOf(flag));// PullPrintFlag
      cstmt.setBigDecimal(5,versionNo);// VersionNo
      cstmt.registerOutParameter(6, Types.INTEGER);
      // The timeout is looked up per cabinet from the CabinetName request value.
      cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));

      cstmt.execute();

      int status = cstmt.getInt(6);

      outputXml = new StringBuffer();
      outputXml.append(xmlGen.createOutputFile("NGOSetPullPrintDocFlag"));

      // Status is written before any Error element here.
      outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(status)));

      if ( status < 0 )
        outputXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));

      outputXml.append(xmlGen.closeOutputFile("NGOSetPullPrintDocFlag"));
    }
    catch (SQLException sqlexception)
    {
      DatabaseTransactionServer.errorlog.debug("", sqlexception);

      errorCode = -1003;
      // With a vendor error code of 0 the description comes from JTSSQLError for the SQL state;
      // otherwise the driver's message is used.
      if (sqlexception.getErrorCode() == (short) 0)
      {
        errorDescription = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
      }
      else
      {
        errorDescription = sqlexception.getMessage();
      }
    }
    catch (NumberFormatException numberformatexception)
    {
      DatabaseTransactionServer.errorlog.debug("", numberformatexception);

      errorCode = -1012;
    }
    catch (NullPointerException nullpointerexception)
    {
      DatabaseTransactionServer.errorlog.debug("", nullpointerexception);

      errorCode = -1001;
    }
    catch (Exception exception)
    {
      DatabaseTransactionServer.errorlog.debug("", exception);

      errorCode = -1000;
      errorDescription = exception.toString();
    }
    catch (Error error)
    {
      // This handler sets the code without writing to the error log.
      errorCode = -1000;
      errorDescription = error.toString();
    }
    finally
    {
      try
      {
        if (cstmt != null)
          cstmt.close();
      }
      catch (Exception exp)
      {
      }

      // On a nonzero errorCode the exception replaces the return below, so outputXml is not read
      // after a failure.
      if (errorCode != 0)
      {
        throw new JTSException(errorCode,errorDescription);
      }
    }
    return outputXml.toString();
  }

}
