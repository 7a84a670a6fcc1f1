/*
 * Sets the password length in PDBUserConfig for an administrator and returns the stored length as
 * XML. The requested length is parsed before PRTCheckUser is executed, so bad input fails with
 * code -1012 before the procedure runs. A zero status from the procedure is followed by a check
 * that the user index is in group 2. Any negative status writes an Error element instead of
 * updating. The finally block closes statements, appends Status, and either returns the XML or
 * throws JTSException with the mapped code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOSetPasswordLength extends NGOServerInterface {
    /**
     * The method's only exit is in finally: it returns the XML, or throws when a handler set
     * errorCode.
     */
    public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
        StringBuffer inputXml = null;
        CallableStatement cstmt = null;
        int errorCode = 0, status = 0;
        String errorDescription = null, passwordLength = null;
        int userIndex, userDBId;
        
        Statement  stmt2 = null;
        ResultSet  rs = null;

        try {
          cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
        userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
        passwordLength = xmlParser.getValueOf("PasswordLength").trim();
        // Empty text and 0 both mean 8: "" gives 8, "0" gives 8, "12" gives 12. Negatives such as
        // "-3" are kept as they are, and values outside the short range fail with -1012.
        short j = 8;
        if (passwordLength.equals(""))
            j = 8;
        else
            j = Short.parseShort(passwordLength);

        if (j == 0)
            j = 8;
        cstmt.setInt(1, userDBId);
        cstmt.setString(2, DatabaseTransactionServer.hostName);
        cstmt.registerOutParameter(3, Types.INTEGER);
        cstmt.registerOutParameter(4, Types.INTEGER);
        cstmt.registerOutParameter(5, Types.INTEGER);
        cstmt.execute();
        userIndex = cstmt.getInt(3);
        // Only the user index and the status are read from the procedure's outputs.
        status = cstmt.getInt(5);
        
        inputXml = new StringBuffer(100);
        inputXml.append(xmlGen.createOutputFile("NGOSetPasswordLength"));
        stmt2 = con.createStatement();
        
           // The group check runs only for a status of exactly 0; a positive status goes straight
           // to the update.
           if (status == 0)  {  
                  
                StringBuffer query ;
                
                query = new StringBuffer() ;
                query.append("SELECT UserIndex FROM PDBGroupMember WHERE ");
                query.append("UserIndex = ") ;
                query.append(userIndex);
                query.append(" AND GroupIndex = 2") ;
 
                rs = stmt2.executeQuery(query.toString());    
                // An empty result means the user index is not in group 2.
                if(!rs.next()) // Administrator with UserDBID does not have the specified management permission
                      status = -50012; 
                else
                  rs.close();
          }
                
             if (status <0)
                inputXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
             else {
              
               StringBuffer query2 ;
                
                query2 = new StringBuffer() ;
                // There is no WHERE clause, so the length is written to every row of
                // PDBUserConfig.
                query2.append("Update PDBUserConfig set ");
                query2.append("PasswordLen") ;
                query2.append(" = ");
                query2.append(j);
         
                stmt2.executeUpdate(query2.toString());  
                
                StringBuffer query1 ;
                
                query1 = new StringBuffer() ;
                query1.append(" SELECT PasswordLen FROM PDBUserConfig ");
               
                // Reading the column back makes the reply show the stored value; if no row
                // returns, j keeps the requested length.
                rs = stmt2.executeQuery(query1.toString());  
                
                if (rs.next()) 
                {
                    j = rs.getShort(1);
                }
                    inputXml.append(xmlGen.writeValueOf("PasswordLength", String.valueOf(j)));
             }
        
             // rs is cleared after closing so the finally block skips it.
             if (rs != null)
              rs.close(); 
              rs = null;

             if (stmt2 != null)
              stmt2.close();

             if (cstmt != null)
              cstmt.close();
              
      }
      catch (SQLException sqlexception) {
        DatabaseTransactionServer.errorlog.debug("", sqlexception);
        errorCode = -1003;
          // With a vendor error code of 0 the description comes from JTSSQLError for the SQL
          // state, with the state appended; otherwise the driver's message is used.
          if (sqlexception.getErrorCode() == (short) 0) {
            errorDescription = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
          } else {
            errorDescription = sqlexception.getMessage();
          }
        } catch (NumberFormatException numberformatexception) {
          DatabaseTransactionServer.errorlog.debug("", numberformatexception);
          // No description is set, so the JTSException carries a null description.
          errorCode = -1012;
        } catch (NullPointerException nullpointerexception) {
          DatabaseTransactionServer.errorlog.debug("", nullpointerexception);
          errorCode = -1001;
        } catch (Exception exception) {
          DatabaseTransactionServer.errorlog.debug("", exception);
          errorCode = -1000;
          errorDescription = exception.toString();
        } catch (Error error) {
          DatabaseTransactionServer.errorlog.debug("", error);
          errorCode = -1000;
          errorDescription = error.toString();
        } finally {
          // Failures while closing or appending are swallowed so that the recorded errorCode still
          // decides the outcome.
          try {
              if(rs !=null)
                rs.close();
              
              if(stmt2 !=null)
                stmt2.close();
              
              if (cstmt != null)
              cstmt.close();
              
            inputXml.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            inputXml.append(xmlGen.closeOutputFile("NGOSetPasswordLength"));
          } catch (Exception exception1) {
          }
          if (errorCode != 0) {
            throw new JTSException(errorCode, errorDescription);
          } else {
            return inputXml.toString();
          }
        }
    }
}
