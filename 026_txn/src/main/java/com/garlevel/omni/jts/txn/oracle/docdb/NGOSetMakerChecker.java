/*
 * Turns the maker-checker setting in PDBLICENSE on or off for an administrator and returns the
 * stored setting as XML. The caller is checked with PRTCheckUser and must belong to group 2. The
 * current licence value is then read, because a switch from Y to N is refused with status -50051.
 * When no negative status arises, the column is updated and read back into the EnableMakerChecker
 * element. Exceptions map to numeric codes that the finally block rethrows as JTSException after
 * closing statements and appending Status.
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

public class NGOSetMakerChecker extends NGOServerInterface
{
  /**
   * The return at the end is reached only when errorCode is still 0 after the finally block has
   * appended Status and closed the response.
   */
  public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
  {
    StringBuffer inputXml = null;
    CallableStatement cstmt = null;

    int errorCode = 0; int status = 0; String errorDescription = null;
    int userIndex;
    
    Statement  stmt2 = null;

    ResultSet rs = null; 
    ResultSet rs1 = null;  
    
    int userDBId;
          
    try
    {
      cstmt = con.prepareCall("{call PRTCheckUser(?,?,?,?,?)}");
      userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
          
      cstmt.setInt(1,userDBId);
      cstmt.setString(2, DatabaseTransactionServer.hostName);
      cstmt.registerOutParameter(3, Types.INTEGER);
      cstmt.registerOutParameter(4, Types.INTEGER);
      cstmt.registerOutParameter(5, Types.INTEGER);
      cstmt.execute();

      userIndex = cstmt.getInt(3);
      // Output parameter 4 is read and discarded; only the user index and the status are used.
      cstmt.getInt(4);
      status = cstmt.getInt(5);

        
      // Normalises the request to exactly Y or N: "y" or " Y " become "Y", and anything else, an
      // empty string included, becomes "N".
      String str = xmlParser.getValueOf("EnableMakerChecker").trim().toUpperCase();
      if (!(str.equalsIgnoreCase("Y")))
        str = "N";
            
      inputXml = new StringBuffer(100);
      
      inputXml.append(xmlGen.createOutputFile("NGOSetMakerChecker"));
        
      stmt2 = con.createStatement();        
                
           if (status == 0)  {  
                  
             StringBuffer query ;
                
              query = new StringBuffer() ;
              query.append(" SELECT UserIndex FROM PDBGroupMember WHERE ");
              query.append("GroupIndex = 2 AND UserIndex = ") ;
              query.append(userIndex);
 
              // The membership query runs only when PRTCheckUser returned 0. A caller outside
              // group 2 gets -50012, and the licence is then not read.
              rs = stmt2.executeQuery(query.toString());
                    
                 if(!rs.next())   // Administrator with UserDBID does not have the specified management permission
                  {
                   status = -50012; 
                   }
                   else
                   {
                   // Only an enabled licence combined with a request for N is blocked. For
                   // example, current "Y" with request "n" gives str "N" and status -50051, while
                   // N to Y, Y to Y and N to N pass on to the update.
                   String query2 = " SELECT IsMakerCheckerEnabled FROM PDBLICENSE ";
                   rs = stmt2.executeQuery(query2);
                   if(rs != null)
                   {
                    if(rs.next())
                    {
                      if ( rs.getString(1).trim().equalsIgnoreCase("Y") && str.equalsIgnoreCase("N"))
                      {
                        status = -50051;
                       }
                    }
                      rs.close();
                   }
                 }  
                 
                 // Closes whichever result set rs refers to at this point and clears it, so the
                 // update branch starts with rs empty.
                 if (rs != null)
                     rs.close(); 
          
                 rs = null;  
                
          }
                
             // A negative status from PRTCheckUser, from the group check or from the licence rule
             // all end here as an Error element.
             if (status <0)
                inputXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
             else 
             {
                  
               StringBuffer query2 ;
                
                query2 = new StringBuffer() ;
                // There is no WHERE clause, so every row of PDBLICENSE receives the value. str can
                // only be Y or N at this point, so the quoted literal holds one of those two
                // letters.
                query2.append("Update PDBLICENSE set ");
                query2.append("IsMakerCheckerEnabled") ;
                query2.append(" = '");
                query2.append(str);
                query2.append("'");
         
                stmt2.executeUpdate(query2.toString());  
                
                StringBuffer query1 ;
                
                query1 = new StringBuffer() ;
                query1.append(" SELECT IsMakerCheckerEnabled FROM PDBLICENSE ");
               
                rs = stmt2.executeQuery(query1.toString());  
                
                // If the read-back finds no row, str keeps the requested value.
                if (rs.next()) 
                {
                    str = rs.getString(1);
                }
                    // A newline follows the element, as it does for Status in the finally block.
                    inputXml.append(new StringBuffer().append(xmlGen.writeValueOf("EnableMakerChecker", str)).append("\n").toString());
             }
        
             if (rs != null)
              rs.close(); 
              rs = null;

             if (rs1 != null)
              rs1.close();

             if (stmt2 != null)
              stmt2.close();

             if (cstmt != null)
              cstmt.close();
             
      }
      catch (SQLException sqlexception)
      {
        DatabaseTransactionServer.errorlog.debug("", sqlexception);
        
        errorCode = -1003;
        // With a vendor error code of 0 the description comes from JTSSQLError for the SQL state,
        // with the state appended; otherwise the driver's message is used.
        if (sqlexception.getErrorCode() == (short) 0)
        {
          errorDescription = (new JTSSQLError(sqlexception.getSQLState())).getMessage() + "(SQL State : " + sqlexception.getSQLState() + ")";
        } else
        {
          errorDescription = sqlexception.getMessage();
        }
      } catch (NumberFormatException numberformatexception)
      {
        DatabaseTransactionServer.errorlog.debug("", numberformatexception);
        // No description is set for this code, so the JTSException carries a null description.
        errorCode = -1012;
      } catch (NullPointerException nullpointerexception)
      {
        DatabaseTransactionServer.errorlog.debug("", nullpointerexception);
        errorCode = -1001;
      } catch (Exception exception)
      {
        DatabaseTransactionServer.errorlog.debug("", exception);
        errorCode = -1000;
        errorDescription = exception.toString();
      } catch (Error error)
      {
        DatabaseTransactionServer.errorlog.debug("", error);
        errorCode = -1000;
        errorDescription = error.toString();
      } finally
      {
        // Failures while closing or appending are swallowed so that the recorded errorCode still
        // decides the outcome.
        try
        {
          if(rs !=null)
            rs.close();

          if(rs1 !=null)
            rs1.close();
         
          if(stmt2 !=null)
            stmt2.close();
              
          if (cstmt != null)
            cstmt.close();
              
          inputXml.append(new StringBuffer().append(xmlGen.writeValueOf("Status", String.valueOf(status))).append("\n").toString());
          inputXml.append(xmlGen.closeOutputFile("NGOSetMakerChecker"));
        } catch (Exception exception1){}
        // On a nonzero errorCode the exception leaves the method here and the return below is
        // skipped.
        if (errorCode != 0)
        {
          throw new JTSException(errorCode, errorDescription);
        }
      }
    return inputXml.toString();
  }
    
}
