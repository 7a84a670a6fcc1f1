/*
 * Adds a global index by calling the PRTAddGlobalIndex stored procedure and returns an XML
 * response. The response holds the status, an error message when the status is negative, and the
 * index id from the ninth parameter. Empty IndexName and CheckExistenceOnly values are sent as
 * NULL, while type, length and flag are passed as read. Caught failures become JTSException codes
 * once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddGlobalIndex extends NGOServerInterface 
{
   public String execute(Connection con, XMLParser xmlparser, XMLGenerator xmlgen) throws JTSException{
      int errCode  = 0;
      String errMsg   = null;
      String paramValue = null;
      StringBuffer outputXML = null;
      CallableStatement ccallstmt = null;
      try
      {
         // There are nine placeholders: positions 1-7 are inputs, and 8 (status) and 9 (new index
         // id) are outputs.
         ccallstmt = con.prepareCall("{call PRTAddGlobalIndex(?,?,?,?,?,?,?,?,?)}");
         int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
         ccallstmt.setInt(1, userDBId);
         ccallstmt.setString(2, DatabaseTransactionServer.hostName);
         paramValue = xmlparser.getValueOf("IndexName");
         if(paramValue.equals(""))
            ccallstmt.setNull(3, Types.CHAR);
         else
            ccallstmt.setString(3, paramValue);
         // IndexType and IndexFlag have no empty check. IndexLength must be numeric, or the call
         // ends with -1012.
         ccallstmt.setString(4, xmlparser.getValueOf("IndexType"));
         ccallstmt.setInt(5, Integer.parseInt(xmlparser.getValueOf("IndexLength")));
         ccallstmt.setString(6, xmlparser.getValueOf("IndexFlag"));
         paramValue = xmlparser.getValueOf("CheckExistenceOnly");
         if(paramValue.equals(""))
            ccallstmt.setNull(7, Types.CHAR);
         else
            ccallstmt.setString(7, paramValue);
         ccallstmt.registerOutParameter(8, Types.INTEGER);
         ccallstmt.registerOutParameter(9, Types.INTEGER);

         ccallstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlparser.getValueOf("CabinetName")));
         ccallstmt.execute();

         // A negative status adds an Error element below; otherwise only Status and IndexId are
         // written.
         int errorCode = ccallstmt.getInt(8);

         outputXML = new StringBuffer(50);
         outputXML.append(xmlgen.createOutputFile("NGOAddGlobalIndex"));
         outputXML.append(xmlgen.writeValueOf("Status",String.valueOf(errorCode)));
         if(errorCode < 0)
            outputXML.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(errorCode, con, userDBId)));
         // IndexId is written whether or not the status is negative.
         outputXML.append(xmlgen.writeValueOf("IndexId", String.valueOf(ccallstmt.getInt(9))));
         outputXML.append(xmlgen.closeOutputFile("NGOAddGlobalIndex"));
      } catch(SQLException sqlex) {
         DatabaseTransactionServer.errorlog.debug("", sqlex);
         errCode = -1003;
         errMsg = sqlex.getMessage();
      } catch(NumberFormatException nfe) {
         // Only the SQL branch logs before mapping; these branches set the code only, and
         // NullPointerException maps to -1001.
         errCode = -1012;
      } catch( NullPointerException ne ) {
         errCode = -1001;
      } catch( Exception ex ) {
         errCode = -1000;
         errMsg = ex.toString();
      } catch( Error er ) {
         errCode = -1000;
         errMsg = er.toString();
      } finally{
         try {
            if(ccallstmt != null) {
               ccallstmt.close();
               ccallstmt = null;
        }
         } catch(Exception e) {}
         // Throwing from finally, after the close, replaces the return for any caught failure.
         if(errCode != 0)
            throw new JTSException(errCode, errMsg);
      }
      return outputXML.toString();
   }
}
