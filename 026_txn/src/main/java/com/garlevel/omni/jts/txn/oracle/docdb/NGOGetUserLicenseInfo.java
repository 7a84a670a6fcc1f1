/*
 * Lists users with their user type through the stored procedure PRTGetUserLicenseInfo. The
 * procedure takes UserDBId and the host name, and returns a status in out parameter 3 and a cursor
 * in out parameter 4, which is read back as a ResultSet. On the normal path Status is written
 * first. A non-negative status is followed by a Users block with one User element per cursor row,
 * and a negative one by an Error message resolved for that code. Failures are mapped to numeric
 * main codes and rethrown as JTSException from the finally block once the statement is closed.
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

public class NGOGetUserLicenseInfo extends NGOServerInterface {
  public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
    StringBuffer outputXml = null;
    CallableStatement callablestatement = null;
    int mainCode = 0;
    String subCode = null;
    String strUserDBId = null;
    int userDBId = 0;
    try {
      ResultSet resultset = null;
      strUserDBId = parser.getValueOf("UserDBId");
      // An empty UserDBId is sent as 0 rather than rejected, while a non-numeric one raises
      // NumberFormatException, which is caught below as -1012.
      userDBId = strUserDBId.equals("") ? 0 : Integer.parseInt(strUserDBId);
      callablestatement = con.prepareCall("{call PRTGetUserLicenseInfo(?,?,?,?)}");
      callablestatement.setInt(1, userDBId);
      callablestatement.setString(2, DatabaseTransactionServer.hostName);
      // Type code 4 is the JDBC INTEGER type, used for the status.
      callablestatement.registerOutParameter(3, 4);
      // Type code -10 registers the cursor that getObject(4) later returns cast to a ResultSet.
      callablestatement.registerOutParameter(4, -10);
      callablestatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
      callablestatement.execute();
      outputXml = new StringBuffer(500);
      outputXml.append(generator.createOutputFile("NGOGetUserLicenseInfo"));
      int dbStatus = callablestatement.getInt(3);
      System.out.println("dbStatus :    " + dbStatus);
      outputXml.append(generator.writeValueOf("Status", String.valueOf(dbStatus)));
      if (dbStatus >= 0) {
        // The cursor is fetched only on success, and a null cursor skips the Users block entirely,
        // leaving Status as the only value in the reply.
        resultset = (ResultSet)callablestatement.getObject(4);
        if (resultset != null) {
          outputXml.append("<Users>\n");
          while (resultset.next()) {
            outputXml.append("<User>\n");
            // Columns are read by position: 1 is the index read as a short, 2 is the name kept
            // untrimmed, and 3 is the type trimmed. A SQL NULL in column 2 or 3 is passed to
            // writeValueOf as null.
            outputXml.append(generator.writeValueOf("UserIndex", String.valueOf(resultset.getShort(1))));
            String tmpStr = resultset.getString(2);
            outputXml.append(generator.writeValueOf("UserName", resultset.wasNull() ? null : tmpStr));
            tmpStr = resultset.getString(3);
            outputXml.append(generator.writeValueOf("UserType", resultset.wasNull() ? null : tmpStr.trim()));
            outputXml.append("</User>\n");
          }
          outputXml.append("</Users>\n");
          resultset.close();
        }
      }
      else {
        outputXml.append(generator.writeValueOf("Error", JTSDBError.getMessage(dbStatus, con, userDBId)));
      }
      outputXml.append(generator.closeOutputFile("NGOGetUserLicenseInfo"));
      callablestatement.close();
      // Nulling the reference after the normal close keeps the finally block from closing the
      // statement a second time.
      callablestatement = null;
    } catch (SQLException e) {
      DatabaseTransactionServer.errorlog.debug("", e);
      mainCode = -1003;
      if (e.getErrorCode() == 0) {
        // With no vendor error code, a sub code is set only for SQLState 08S01. Any other state
        // leaves subCode null, so the exception carries just -1003.
        if (((SQLException)e).getSQLState().equalsIgnoreCase("08S01")) subCode = new JTSSQLError(((SQLException)e).getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
      }
      else
        subCode = e.getMessage();
    }
    catch (NumberFormatException e) {
      mainCode = -1012;
    } catch (NullPointerException e) {
      mainCode = -1001;
    } catch (Exception e) {
      mainCode = -1000;
      subCode = e.toString();
    } catch (Error e) {
      mainCode = -1000;
      subCode = e.toString();
    } finally {
      try {
        if (callablestatement != null) {
          callablestatement.close();
          callablestatement = null;
        }
      } catch (Exception e) {
      }
      // The throw comes after the close attempt, so the statement is released whether or not the
      // call failed.
      if (mainCode != 0) {
        throw new JTSException(mainCode, subCode);
      }
    }
    return outputXml.toString();
  }
}
