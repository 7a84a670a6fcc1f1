/*
 * Sets the password-disable flag and its time value in PDBUserConfig for an administrator and
 * returns both stored values as XML. Input is checked first: the flag is reduced to Y or N, N
 * forces the time to 0, and Y with a time of 0 sets status -50074, which skips the group check and
 * the update. Otherwise the PRTCheckUser status and membership in group 2 decide whether the
 * update runs. A negative status produces an Error element. Exceptions map to codes that are
 * rethrown as JTSException after cleanup in finally.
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

public class NGOSetPasswordDisableFlag extends NGOServerInterface
{
  /**
   * Returns the XML only when no handler set errorCode; Status is appended in finally after the
   * result or Error elements.
   */
  public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
  {
    StringBuffer inputXml = null;
    CallableStatement cstmt = null;

    int errorCode = 0; int status = 0; String errorDescription = null; int userDBId;
    int userIndex;
    
    Statement  stmt2 = null;

    ResultSet rs = null;
          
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
      // Output parameter 4 is read and discarded.
      cstmt.getInt(4);
         
      status = cstmt.getInt(5);
        
      // "y" or " Y " become "Y"; any other value, including an empty one, becomes "N".
      String str = xmlParser.getValueOf("PasswordDisableFlag").trim().toUpperCase();
      if (!(str.equalsIgnoreCase("Y")))
            str = "N";
            
        // temp goes to Integer.parseInt without trim, so text with surrounding spaces raises
        // NumberFormatException (code -1012), while "" means 0.
        String temp = xmlParser.getValueOf("PasswordDisableTime");
        
        int time = 0;
        
        if (temp.equals(""))
            time = 0;
        else
            time = Integer.parseInt(temp);
                                      
        // Worked cases: flag N with time 45 gives time 0; flag Y with time 45 keeps 45; flag Y
        // with an empty or 0 time gives status -50074.
        if (str.equalsIgnoreCase("N"))
            time = 0;
        
        // This overwrites the PRTCheckUser status. Being negative, it skips the group check below
        // and is reported through the Error branch.
        if (str.equalsIgnoreCase("Y") && (time == 0) )
            status = -50074;
                 
            
      inputXml = new StringBuffer(100);
      
      inputXml.append(xmlGen.createOutputFile("NGOSetPasswordDisableFlag"));
        
      stmt2 = con.createStatement();        
         
           //To check whether administrator has the GroupIndex 2
          
           if (status == 0)
           {  
             StringBuffer query ;
                
              query = new StringBuffer() ;
              query.append(" SELECT UserIndex FROM PDBGroupMember WHERE ");
              query.append("GroupIndex = 2 AND UserIndex = ") ;
              query.append(userIndex);
 
              rs = stmt2.executeQuery(query.toString());
                    
                 // No row means the caller is not in group 2, which gives status -50012.
                 if(!rs.next())  // Administrator with UserDBID does not have the specified management permission
                   {
                    status = -50012; 
                   }
                   
                 if (rs != null)
                     rs.close(); 
          
                 rs = null;     
          }
                
             // Any negative status reaches here, whether it came from PRTCheckUser, from the
             // flag/time rule or from the group check.
             if (status <0)
                inputXml.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
             else 
             {
                  
               StringBuffer query2 ;
                
                query2 = new StringBuffer() ;
                // Both columns are set in one statement with no WHERE clause, so every
                // PDBUserConfig row gets them. With str Y and time 45 the text reads: Update
                // PDBUserConfig set PasswordDisable = 'Y',PasswordDisableTime=45.
                query2.append("Update PDBUserConfig set ");
                query2.append("PasswordDisable") ;
                query2.append(" = '");
                query2.append(str);
                query2.append("'");
                query2.append(",");
                query2.append("PasswordDisableTime="+time);
                stmt2.executeUpdate(query2.toString());  
                
                StringBuffer query1 ;
                
                query1 = new StringBuffer() ;
                query1.append(" SELECT PasswordDisable,PasswordDisableTime FROM PDBUserConfig ");
               
                rs = stmt2.executeQuery(query1.toString());  
                
                // If no row returns, the reply repeats the requested flag and time.
                if (rs.next()) 
                {
                    str = rs.getString(1);
                    time = rs.getInt(2);
                }
                    inputXml.append(xmlGen.writeValueOf("PasswordDisableFlag", String.valueOf(str)));
                    inputXml.append(xmlGen.writeValueOf("PasswordDisableTime", String.valueOf(time)));
             }
        
              if (rs != null)
              rs.close(); 
              rs = null;
              
             if(stmt2!=null)
             stmt2.close(); 
             // stmt2 is cleared so the finally block skips it.
             stmt2 = null ;

             if (cstmt != null)
             cstmt.close();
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
        } else
        {
          errorDescription = sqlexception.getMessage();
        }
      } catch (NumberFormatException numberformatexception)
      {
         DatabaseTransactionServer.errorlog.debug("", numberformatexception);
        errorCode = -1012;
      } catch (NullPointerException nullpointerexception)
      {
        // Unlike the other handlers, this one prints the trace to standard error rather than to
        // the error log.
        nullpointerexception.printStackTrace();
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

          if(stmt2 !=null)
            stmt2.close();
              
          if (cstmt != null)
            cstmt.close();
              
          inputXml.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
          inputXml.append(xmlGen.closeOutputFile("NGOSetPasswordDisableFlag"));
        } catch (Exception exception1){}
        // On a nonzero errorCode the exception replaces the return below.
        if (errorCode != 0)
        {
          throw new JTSException(errorCode, errorDescription);
        }
      }
    return inputXml.toString();
  }
}
