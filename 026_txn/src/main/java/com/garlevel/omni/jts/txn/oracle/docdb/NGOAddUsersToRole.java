/*
 * Adds users or groups to a role through the stored procedure PRTAddUsersToRole and builds an XML
 * reply that lists the added and failed entries. The execute method reads the session id, the role
 * index and the repeated Group elements from the parsed request. It packs each
 * GroupIndex/UserIndex pair into one delimited string for the procedure call. When the license
 * table's maker-checker flag is Y, it also collects comma-joined ids and names while it reads.
 * When the flag is N and the status is not negative, it writes a pending PDBMakerCheckerInfo row.
 * Errors are mapped to JTS codes and thrown as JTSException from the finally block.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * The class declares no fields, so each call to execute keeps all of its state in local variables.
 */
public class NGOAddUsersToRole extends NGOServerInterface
{
/**
 * This Method Takes the Parsed Input Xml, Creates an Output Xml String 
 * Gives the List of Users which are Associated Successfully with Role
 * Executes OmniDocs Stored Procedures
 *
 * @param sqlCon
 * @param parser
 * @param output
 * @return outputXml
 * @exception com.garlevel.omni.jts.excp.JTSException
 */
  
  public String execute(Connection sqlCon,XMLParser parser,XMLGenerator output) throws JTSException {
    StringBuffer outputXml = null;
    CallableStatement callableStatement = null ;
    ResultSet resultSet=null;
    int errorCode = 0;
    String errorMessage = null;
    Statement stm = null;
	ResultSet rst = null;
    PreparedStatement prdstmt=null;
	ResultSet rset=null,rsSt=null;
	PreparedStatement pstmt = null;  
    int iActionId = -1;  
	int iInputUserID=0;
	int iUserID = 0;
	// userID, userName, grpID and grpName get one comma-ended value per Group entry, but only when
	// maker-checker is Y. A blank id appends just a comma, so positions stay aligned. For example,
	// entries (5, blank) and (blank, 7) give grpID "5,," and userID ",7,".
	StringBuffer userID = new StringBuffer();
	StringBuffer userName = new StringBuffer();
	StringBuffer grpID = new StringBuffer();
	StringBuffer grpName = new StringBuffer();
	String strRoleName = new String();
	String strRoleId="";
	String strUserID="";
	String strInputXml = "";
	String strGroupIndex="";
    String strUID="";
    
    try {
    
      String grpIndexString = null;
      String userIndexString = null;
      StringBuffer groupBuffer = new StringBuffer();
     
      // A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which is
      // reported as error -1012.
      int userDBId  = Integer.parseInt(parser.getValueOf("UserDBId"));
      String roleIdStr = parser.getValueOf("RoleIndex");
      // An empty RoleIndex becomes -1, and -1 later sends SQL NULL as the procedure's role
      // parameter.
      int roleId = (roleIdStr.equals("")) ? -1 : Integer.parseInt(roleIdStr); 
      
      int noOfTimes  = parser.getNoOfFields("Group");
      
      // Both name lookups are prepared once and reused for every Group entry, then closed before
      // the procedure call.
      prdstmt = sqlCon.prepareStatement("SELECT GroupName FROM PDBGroup WHERE GroupIndex = ?");
    
      pstmt = sqlCon.prepareStatement("SELECT UserName FROM PDBUser WHERE UserIndex = ?");
      
	  // The flag keeps its default N when PDBLicense has no row or the query throws; the catch
	  // only closes the statement and result.
	  String MakerCheckerEnabled = "N";
	  try{
		  stm = sqlCon.createStatement();
		  rst = stm.executeQuery("select IsMakerCheckerEnabled from PDBLicense");
		  if(rst.next()){
			  MakerCheckerEnabled = rst.getString(1).trim();
			  rst.close();
			  stm.close();
		  }
		}
		catch(Exception e){
		  rst.close();
		  stm.close();
		}

		// The parser returns the first Group through getFirstValueOf and each later one through
		// getNextValueOf, so the first entry is handled here and the loop starts at 1.
		if(noOfTimes>0) {
		  XMLParser parserInStr = new XMLParser(parser.getFirstValueOf("Group"));
		  grpIndexString = parserInStr.getValueOf("GroupIndex");          
		  if(MakerCheckerEnabled.equalsIgnoreCase("Y")){
			if(!grpIndexString.equalsIgnoreCase("")){
			  int grpId = Integer.parseInt(grpIndexString);
			  grpID.append(grpId +",");
			  prdstmt.setInt(1,grpId);
			  rsSt = prdstmt.executeQuery();
			  // When no PDBGroup row matches, only a comma is added to grpName, so it stays
			  // aligned with grpID.
			  if(rsSt != null && rsSt.next())
			  {
				grpName.append(rsSt.getString(1).trim()+",");
				rsSt.close();
			  }else{
					grpName.append(","); 	    	  		  
				}
			  }else{
				  grpID.append(",");
				  grpName.append(","); 
			  }
		  }
		  userIndexString = parserInStr.getValueOf("UserIndex");
		  if(MakerCheckerEnabled.equalsIgnoreCase("Y")){
			if(!userIndexString.equalsIgnoreCase(""))
			{
			  int usrId = Integer.parseInt(userIndexString);
			  userID.append(usrId +",");
			  pstmt.setInt(1,usrId);
			  rset = pstmt.executeQuery();
			  // When no PDBUser row matches, userName gets an empty slot to keep it aligned with
			  // userID.
			  if(rset != null && rset.next())
			  {
			    userName.append(rset.getString(1).trim()+",");
			    rset.close();
			  }
			  else
			  {
			    userName.append(",");
			  }
			}else{
				userID.append(",");
			    userName.append(",");
			}
		  }
		  // Each entry is packed as group index, Char255, user index, Char252, so a blank index
		  // leaves an empty field between the delimiters.
		  groupBuffer.append(grpIndexString);
		  groupBuffer.append(JTSConstant.Char255);
		  groupBuffer.append(userIndexString);
		  groupBuffer.append(JTSConstant.Char252);  
		  
		  for (int i = 1; i < noOfTimes; i++){
		    parserInStr = new XMLParser(parser.getNextValueOf("Group"));              
		    grpIndexString = parserInStr.getValueOf("GroupIndex");          
			if(MakerCheckerEnabled.equalsIgnoreCase("Y")){
			  if(!grpIndexString.equalsIgnoreCase("")){
				  int grpId = Integer.parseInt(grpIndexString);
				  grpID.append(grpId +",");
			      prdstmt.setInt(1,grpId);
			      rsSt = prdstmt.executeQuery();
			      if(rsSt != null && rsSt.next())
			      {
    	    	    grpName.append(rsSt.getString(1).trim()+",");
    	    	    rsSt.close();		    	    	  
			      }
			      else{
    	    	    grpName.append(","); 	    	  
	    	      }
			  }else{
				  grpID.append(",");
				  grpName.append(","); 
			  }
			}
		    userIndexString = parserInStr.getValueOf("UserIndex");
			if(MakerCheckerEnabled.equalsIgnoreCase("Y")){
			  if(!userIndexString.equalsIgnoreCase(""))
			  {
			    int usrId = Integer.parseInt(userIndexString);
			    userID.append(usrId + ",");
			    pstmt.setInt(1,usrId);
	    	    rset = pstmt.executeQuery();
	    	    if(rset != null && rset.next())
	    	    {
	    	      userName.append(rset.getString(1).trim()+",");
	    	      rset.close();
	    	    }
	    	    else
	    	    {
	    	      userName.append(",");
	    	    }
			  }else{
				  userID.append(",");
	    	      userName.append(",");
			  }
	    	}
		    groupBuffer.append(grpIndexString);
		    groupBuffer.append(JTSConstant.Char255);
		    groupBuffer.append(userIndexString);
		    groupBuffer.append(JTSConstant.Char252);
		  }
		  strInputXml = groupBuffer.toString();    
		} else {
		  strInputXml = "";
		}
	   prdstmt.close(); 
		pstmt.close();
		
		// Parameters are the session id, host name, packed entry list or NULL, role index or NULL,
		// integer status out, and two cursors for added and failed entries.
		callableStatement = sqlCon.prepareCall("{call PRTAddUsersToRole(?,?,?,?,?,?,?)}");
		callableStatement.setInt(1,userDBId);
		callableStatement.setString(2,DatabaseTransactionServer.hostName);
		if (strInputXml.equals(""))
		{
			callableStatement.setNull(3,Types.VARCHAR);
		}
		else
		{
			callableStatement.setString(3,strInputXml);
		}
		if(roleId!=-1){
			callableStatement.setInt(4,roleId);
		}
		else{
			callableStatement.setNull(4,Types.INTEGER);
		}
		callableStatement.registerOutParameter(5,Types.INTEGER);
		// -10 is the Oracle cursor type
		callableStatement.registerOutParameter(6,-10);
		callableStatement.registerOutParameter(7,-10);

		// The query timeout is looked up per cabinet, using the request's CabinetName.
		callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
		callableStatement.execute();
    
    	// Status 0 means success. Any other value adds an Error element. A negative value also
    	// skips the maker-checker step and both cursor lists.
    	String status = String.valueOf(callableStatement.getInt(5));
	
	    outputXml = new StringBuffer(500);
    	outputXml.append(output.createOutputFile("NGOAddUsersToRole"));
    	outputXml.append(output.writeValueOf("Status",status));
	
	  if (Integer.parseInt(status)!=0)
	    outputXml.append(output.writeValueOf("Error",JTSDBError.getMessage(Integer.parseInt(status),sqlCon,userDBId)));
      
      if(Integer.parseInt(status) >= 0)
      {    
      	if(MakerCheckerEnabled.equalsIgnoreCase("N")){
		  String userID1="";
		  String userName1="";
		  String grpID1="";
		  String grpName1="";		
		try{
		  stm = sqlCon.createStatement();
		  // Turns the session's random number into its user index and overwrites userDBId, which
		  // is then stored as the acting user in the action row.
		  rset = stm.executeQuery("SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = "+userDBId);
		  if(rset.next()){
			userDBId = rset.getInt(1);
			rset.close();
		  } 
          // The action id comes from an Oracle sequence, so each pending action gets a new number.
          rset = stm.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");
		  if(rset.next()){
			iActionId = rset.getInt(1); 
			rset.close();
          }
			// Removes the trailing comma, so "5,," becomes "5,". This keeps the empty second slot
			// and drops only the final separator.
			if(!userID.toString().equalsIgnoreCase("")){
				userID1 = userID.substring(0,userID.length()-1);
				userName1 = userName.substring(0,userName.length()-1);
			}
			if(!grpID.toString().equalsIgnoreCase("")){
				grpID1 = grpID.substring(0,grpID.length()-1);
				grpName1 = grpName.substring(0,grpName.length()-1);
			}			  
		  // roleId is concatenated into the SQL; when it is -1 no row is expected, and strRoleName
		  // stays empty and is stored as NULL.
		  rset = stm.executeQuery("SELECT RoleName FROM PDBRoles WHERE RoleIndex = "+ roleId);
		  if(rset.next()){
			strRoleName = rset.getString(1); 
			rset.close();
		  }
		  strRoleId = String.valueOf(roleId);strRoleName = strRoleName.trim();
		  stm.close();    		  
		  
		  // The row stores action id, action type 12, the request text, the acting user, status
		  // 'P' and the current sysdate, then the comma-joined ids and names and the role.
		  prdstmt = sqlCon.prepareStatement("INSERT INTO PDBMakerCheckerInfo VALUES (?, 12, ?, ?, NULL, NULL,'P',sysdate, NULL, ?, ?, ?, ?, ?, ?)");	

		  prdstmt.setInt(1,iActionId);		
		  String inputXMLStr = parser.toString();
		  // Keeps the request text from the first "<NGO" onward; anything before it, such as an
		  // XML declaration, is not stored.
		  inputXMLStr = inputXMLStr.substring(inputXMLStr.indexOf("<NGO"));
		  prdstmt.setString(2,inputXMLStr);	// Taking the inputXML in Execute method
		  prdstmt.setInt(3,userDBId);		  
		  // Each empty string is bound as SQL NULL, not as an empty value.
		  if(!userID1.equalsIgnoreCase("")){
			prdstmt.setString(4,userID1);			  
		  }else{
			prdstmt.setNull(4,java.sql.Types.VARCHAR); 
		  }
		  if(!userName1.equalsIgnoreCase("")){
		    prdstmt.setString(5,userName1);
		  }else{
			prdstmt.setNull(5,java.sql.Types.VARCHAR); 
		  }  
		  if(!grpID1.equalsIgnoreCase("")){
	        prdstmt.setString(6,grpID1);
		  }else{
			prdstmt.setNull(6,java.sql.Types.VARCHAR); 
		  }
		  if(!grpName1.equalsIgnoreCase("")){
	        prdstmt.setString(7,grpName1);
		  }else{
			prdstmt.setNull(7,java.sql.Types.VARCHAR); 
		  }
		  if(!strRoleId.equalsIgnoreCase("")){
	        prdstmt.setString(8,strRoleId);
		  }else{
			prdstmt.setNull(8,java.sql.Types.VARCHAR); 
		  }
		  if(!strRoleName.equalsIgnoreCase("")){
	        prdstmt.setString(9,strRoleName);
		  }else{
			prdstmt.setNull(9,java.sql.Types.VARCHAR); 
		  }  

		  prdstmt.executeUpdate();
		  prdstmt.close();
		  outputXml.append(output.writeValueOf("ActionId",String.valueOf(iActionId)));		  
		}catch(Exception e){
		  DatabaseTransactionServer.errorlog.debug("",e);
		  rset.close();stm.close();
		}		
      	}        
        // Cursor 6 yields UserIndex and GroupIndex per added entry; wasNull turns a database NULL
        // into a null value for writeValueOf instead of trimming it.
        resultSet = (ResultSet)callableStatement.getObject(6);
        if(resultSet!=null)
        {
          outputXml.append("<AddedUsers>\n");
          while (resultSet.next())
          {
            // Loop through rowset 	    
            outputXml.append("<User>\n");
            strUID = resultSet.getString(1);
            outputXml.append(output.writeValueOf("UserIndex",( !resultSet.wasNull() ? strUID.trim() : null)));
            strGroupIndex = resultSet.getString(2);
            outputXml.append(output.writeValueOf("GroupIndex",( !resultSet.wasNull() ? strGroupIndex.trim() : null)));
            outputXml.append("</User>\n");
          }//while
          outputXml.append("</AddedUsers>\n");
          
        }
                
        // Cursor 7 adds a StatusCode column that gives the reason each failed entry was rejected.
        resultSet = (ResultSet)callableStatement.getObject(7);
        if(resultSet!=null)
        {
          outputXml.append("<FailedUsers>\n");
          while (resultSet.next())
          {
            // Loop through rowset 	    
            outputXml.append("<User>\n");
            
            strUID = resultSet.getString(1);
            outputXml.append(output.writeValueOf("UserIndex",( !resultSet.wasNull() ? strUID.trim() : null)));
            
            strGroupIndex = resultSet.getString(2);
            outputXml.append(output.writeValueOf("GroupIndex",( !resultSet.wasNull() ? strGroupIndex.trim() : null)));
            
            String statusCode = resultSet.getString(3); 
            outputXml.append(output.writeValueOf("StatusCode",( !resultSet.wasNull() ? statusCode.trim() : null)));
            
            outputXml.append("</User>\n");
          }//while
          outputXml.append("</FailedUsers>\n");
        }       
      }//if(status >= 0) 
      
      // Only the result set read last is closed here; the cursor from parameter 6 was replaced by
      // the one from parameter 7.
      if(resultSet!=null)
      {    
        resultSet.close();
        resultSet = null;
      }
    
      outputXml.append(output.closeOutputFile("NGOAddUsersToRole"));
      
      parser = null;
      output = null;
   }
   catch(SQLException sqlEx)
   {
     // Any SQLException becomes error -1003. When the vendor error code is 0, the message is built
     // from the SQL state through JTSSQLError; otherwise the driver's own message is used.
     DatabaseTransactionServer.errorlog.debug("",sqlEx);
     errorCode = -1003;
     String sqlState = sqlEx.getSQLState();
     if (sqlEx.getErrorCode()==0)
     {
   	       JTSSQLError jtsSqlError = new JTSSQLError(sqlState);
   	       errorMessage =jtsSqlError.getMessage() + "(SQL State : "+sqlState +")";
     }
     else
       errorMessage = sqlEx.getMessage();
    }
    catch(java.lang.NumberFormatException numEx)
    {
      DatabaseTransactionServer.errorlog.debug("",numEx);
  	  errorCode = -1012;
    } 
    catch(java.lang.NullPointerException numEx)
    {
      // A NullPointerException, for example from a missing request value, becomes error -1001 with
      // no message.
      DatabaseTransactionServer.errorlog.debug("",numEx);
  	  errorCode = -1001;
    }
   
    catch(Exception sansaEx)
    {
      DatabaseTransactionServer.errorlog.debug("",sansaEx);
  	  errorCode = -1000;
  	  errorMessage = sansaEx.toString();
    }
    catch(Error sansaErr)
    {
      DatabaseTransactionServer.errorlog.debug("",sansaErr);
  	  errorCode = -1000;
  	  errorMessage = sansaErr.toString();
    }
   finally
   {
  	  // The callable statement is always closed. Then any non-zero errorCode is thrown, so the
  	  // caller gets either the finished XML or a JTSException, never a partial reply.
  	  try{	if(callableStatement != null) {	callableStatement.close(); callableStatement = null;	}	}catch(Exception e){	}
  	  if (errorCode != 0 ){
  		throw new JTSException(errorCode,errorMessage);
    }
  }    
  
  return ( (outputXml!=null)? outputXml.toString() : null); 
}
}
