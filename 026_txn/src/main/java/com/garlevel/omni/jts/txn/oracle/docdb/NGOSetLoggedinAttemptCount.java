/*
 * Sets the login-attempt limit in PDBUserConfig for an administrator and returns the stored value
 * as XML. execute first runs PRTCheckUser with the caller's UserDBId and the server host name.
 * When that status is 0, it then confirms that the returned user index belongs to group 2 before
 * updating the column and reading it back. A negative status at either step skips the update and
 * writes an Error element instead. Exceptions become numeric codes that are rethrown as
 * JTSException after the finally block has closed the statements and finished the XML.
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

  public class NGOSetLoggedinAttemptCount extends NGOServerInterface {

    /**
     * The response is completed inside the finally block, where Status is appended after either
     * the Error element or the LoggedinAttemptCount element.
     */
    public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {

      StringBuffer inputXml = null;
      CallableStatement cstmt = null;
      // status holds the PRTCheckUser result and is overwritten with -50012 by the membership
      // check. errorCode stays 0 unless an exception handler sets it, and only a nonzero value
      // makes the finally block throw.
      int errorCode = 0, status = 0;
      String errorDescription = null, loggedinAttemptCount = null;
      int userIndex;
      int userDBId;
      
      Statement  stmt2 = null;
      ResultSet  rs = null;

      try {
        cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
        userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
        loggedinAttemptCount = xmlParser.getValueOf("LoggedinAttemptCount").trim();
        // An empty value falls back to 5; any other text must parse as a short. So "3" gives 3,
        // while "abc" or "40000" (above 32767) raise NumberFormatException and end as error code
        // -1012.
        short j = 5;
        if (loggedinAttemptCount.equals(""))
            j = 5;
        else
            j = Short.parseShort(loggedinAttemptCount);
          

        cstmt.setInt(1, userDBId);
        cstmt.setString(2, DatabaseTransactionServer.hostName);
        // Out parameters 3 to 5 must be registered before execute; afterwards only 3 (user index)
        // and 5 (status) are read.
        cstmt.registerOutParameter(3, Types.INTEGER);
        cstmt.registerOutParameter(4, Types.INTEGER);
        cstmt.registerOutParameter(5, Types.INTEGER);
        cstmt.execute();
        userIndex = cstmt.getInt(3);
        status = cstmt.getInt(5);
        
        inputXml = new StringBuffer(100);
        inputXml.append(xmlGen.createOutputFile("NGOSetLoggedinAttemptCount"));
        
        stmt2 = con.createStatement();
        
        
                
           // Only a status of exactly 0 runs the group check; a positive status goes straight to
           // the update branch below.
           if (status == 0)  {  
                  
                StringBuffer query ;
                
                query = new StringBuffer() ;
                query.append("SELECT UserIndex FROM PDBGroupMember WHERE ");
                query.append("UserIndex = ") ;
                query.append(userIndex);
                query.append(" AND GroupIndex = 2") ;
 
                rs = stmt2.executeQuery(query.toString());    
                // No row means the user index is not in group 2, and the -50012 status is reported
                // by the next branch.
                if(!rs.next()) // Administrator with UserDBID does not have the specified management permission
                      status = -50012; 
                else
                  rs.close();
          }
                
             // JTSDBError.getMessage builds the error text from the negative status, the
             // connection and the caller's id.
             if (status <0)
                inputXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
             else {
              
               StringBuffer query2 ;
                
                query2 = new StringBuffer() ;
                // The statement has no WHERE clause, so the new limit is written to every row of
                // PDBUserConfig.
                query2.append("Update PDBUserConfig set ");
                query2.append("LoggedinAttemptCount") ;
                query2.append(" = ");
                query2.append(j);
         
                stmt2.executeUpdate(query2.toString());  
                
                StringBuffer query1 ;
                
                query1 = new StringBuffer() ;
                query1.append(" SELECT LoggedinAttemptCount FROM PDBUserConfig ");
               
                // Reading the column back makes the reply show what the table holds; if no row
                // returns, j keeps the requested value.
                rs = stmt2.executeQuery(query1.toString());  
                
                if (rs.next()) 
                {
                    j = rs.getShort(1);
                }
                    inputXml.append(xmlGen.writeValueOf("LoggedinAttemptCount", String.valueOf(j)));
             }
        
             // rs is cleared after closing so the finally block skips it.
             if (rs != null)
              rs.close(); 
              rs = null;

             if (stmt2 != null)
              stmt2.close();

             if (cstmt != null)
              cstmt.close();
             
      } catch (SQLException sqlexception) {
        DatabaseTransactionServer.errorlog.debug("", sqlexception);
        errorCode = -1003;
          // With a vendor error code of 0 the description comes from JTSSQLError for the SQL
          // state, with the state appended in parentheses; otherwise the driver's message is used.
          if (sqlexception.getErrorCode() == (short) 0) {
            errorDescription = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
          } else {
            errorDescription = sqlexception.getMessage();
          }
        } catch (NumberFormatException numberformatexception) {
          DatabaseTransactionServer.errorlog.debug("", numberformatexception);
          // No description is set for this code, so the thrown JTSException carries a null
          // description.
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
          // Failures while closing or finishing the XML are swallowed here, so the errorCode
          // recorded by a handler still decides the outcome below.
          try {
              if(rs !=null)
                rs.close();
              
              
              if(stmt2 !=null)
                stmt2.close();
              
              if (cstmt != null)
              cstmt.close();
              
            inputXml.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            inputXml.append(xmlGen.closeOutputFile("NGOSetLoggedinAttemptCount"));
          } catch (Exception exception1) {
          }
          // Because this check sits in finally, it is the method's only exit: a nonzero errorCode
          // throws, and otherwise the built XML is returned.
          if (errorCode != 0) {
            throw new JTSException(errorCode, errorDescription);
          } else {
            return inputXml.toString();
          }
        }
      }
    
  }
