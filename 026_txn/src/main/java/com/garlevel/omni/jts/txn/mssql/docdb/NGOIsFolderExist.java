/*
 * Asks the PRTIsFolderExists stored procedure whether a folder matches the request, and returns
 * XML with the status and any matching folder indexes. Request values are read and parsed first,
 * with empty numeric fields replaced by defaults, and then bound as seven parameters. The first
 * result set gives the status. A non-negative status lets a second result set add one FolderIndex
 * tag per row. Failures are logged, the statement is closed and a JTSException with a negative
 * code is thrown.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOIsFolderExist extends NGOServerInterface
{
    public String execute(Connection con, XMLParser con_cmgr,XMLGenerator con_output ) throws JTSException
    {
	   StringBuffer outputXmlString = null;
        int  userDBId = 0;
        CallableStatement cstmt=null;
	    	ResultSet rs = null;
			int errCode = 0;
			String errDesc2 = null;


			try
            {

                userDBId    = Integer.parseInt(con_cmgr.getValueOf("UserDBId"));
				String TempParent = null;
				String TempFolder = null;
				String TempCreate = null;
				String TempName = null;
				String TempOptions = null;

				TempFolder = con_cmgr.getValueOf("FolderIndex");
                // An empty FolderIndex becomes -2, which the binding below sends as NULL. For
                // example, "" gives -2 and then NULL, while "15" gives 15.
                int FolderIndex = TempFolder.equals("")?-2:Integer.parseInt(TempFolder);

                TempParent = con_cmgr.getValueOf("ParentId");
				int ParentId = TempParent.equals("")?-2:Integer.parseInt(TempParent);

                TempCreate = con_cmgr.getValueOf("CreationDateTime");

                TempName = con_cmgr.getValueOf("FolderName");

                TempOptions = con_cmgr.getValueOf("Options");
                // An empty Options becomes 0. That is above -2, so it is bound as the integer 0
                // and not as NULL.
                int Options = TempOptions.equals("")?0:Integer.parseInt(TempOptions);

              // The placeholders, in order, are: user database id, host name, options, folder
              // index, parent id, creation date-time and folder name.
              cstmt=con.prepareCall("exec PRTIsFolderExists ?,?,?,?,?,?,?");
			
              cstmt.setInt(1,userDBId);
		      cstmt.setString(2,DatabaseTransactionServer.hostName);

			  // Any value of -2 or below is sent as NULL, so a request value such as "-3" is
			  // treated like an empty one.
			  if(Options > -2)
			   cstmt.setInt(3,Options);
			  else
			   cstmt.setNull(3,java.sql.Types.INTEGER);

			  if(FolderIndex > -2)
			   cstmt.setInt(4,FolderIndex);
			  else
			   cstmt.setNull(4,java.sql.Types.INTEGER);

			   if(ParentId > -2)
			   cstmt.setInt(5,ParentId);
			  else
			   cstmt.setNull(5,java.sql.Types.INTEGER);

			   // CreationDateTime and FolderName are sent as unparsed text, with an empty string
			   // meaning NULL.
			   if(TempCreate.equals(""))
			   cstmt.setNull(6,java.sql.Types.CHAR);
			  else
			   cstmt.setString(6,TempCreate);

			   if(TempName.equals(""))
			   cstmt.setNull(7,java.sql.Types.CHAR);
			  else
			   cstmt.setString(7,TempName);

			   cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(con_cmgr.getValueOf("CabinetName")));
					cstmt.execute();
                 int status	= 0;
                 rs = null;
				 
				// The status stays 0 when there is no result set or no row.
				rs = cstmt.getResultSet();
				if(rs!=null)
				{
				if(rs.next())
				{
					status = rs.getInt(1);
				}
				}


                // Generate the output xml file.
                outputXmlString = new StringBuffer(500);
                outputXmlString.append(con_output.createOutputFile("NGOIsFolderExist"));

      	        // Write the status tag.
	            outputXmlString.append(con_output.writeValueOf("Status",String.valueOf(status)));
							
      	      	// A negative status gets an Error tag from JTSDBError, and the folder rows are not
      	      	// read.
      	      	if( status < 0 )
      		    	outputXmlString.append(con_output.writeValueOf("Error",JTSDBError.getMessage(status,con,Integer.parseInt(con_cmgr.getValueOf("UserDBId")))));

				else
                {
               		 // Only a second result set, if one exists, lists folders. Each of its rows
               		 // adds a separate FolderIndex tag.
               		 if(cstmt.getMoreResults())
					 {
					 rs		=	cstmt.getResultSet();
					 if(rs != null)
					 {
					 StringBuffer sb = new StringBuffer();
					 while(rs.next())
					 {

					 // The first column is read as text and trimmed. A NULL value passes null to
					 // writeValueOf.
					 String FolderI = rs.getString(1);
					outputXmlString.append(con_output.writeValueOf("FolderIndex",rs.wasNull()?null:FolderI.trim()));

					 }
					 }
				}
               }
			   // rs now holds whichever result set was fetched last, and it is closed before the
			   // response is finished.
			   if(rs != null)
				 {
					rs.close();
					rs=null;
				 }
                // No more output to be given
                outputXmlString.append(con_output.closeOutputFile("NGOIsFolderExist"));
				TempParent=null;
				TempFolder=null;
			TempCreate=null;
			 TempName=null;
			 TempOptions=null;
            }	// End try
        catch (SQLException e)
			{
			DatabaseTransactionServer.errorlog.debug("",e); 
   	   			errCode = -1003;
			if(e.getErrorCode() == 0)
    		{
                	errDesc2 = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
            {
                    errDesc2 = e.getMessage();
            }
            }	// End of catch(SQLException e)
	   		catch (NumberFormatException e)
			{
				// The NumberFormatException and NullPointerException branches set only a code, so
				// the JTSException they lead to has a null description.
				DatabaseTransactionServer.errorlog.debug("",e);
				errCode = -1012;
		    }	// End of catch(NumberFormatException e)
			catch (NullPointerException e)
			{
	  			DatabaseTransactionServer.errorlog.debug("",e);
				errCode = -1001;
			}	// End of catch(NullPointerException e)
			catch (Exception e) 
			{
	  			DatabaseTransactionServer.errorlog.debug("",e);
				errCode = -1000;
	   			errDesc2 = e.toString();
		    }	// End of catch(Exception e)
	  		catch(Error e)
    	{
	  			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
    		errDesc2 = e.toString();
    	}//end of catch(Error e)
		 finally
         {
		  try
          {
            if(cstmt!=null)
              cstmt.close();
          }
          catch(Exception e){}
	    	// Every catch branch sets a nonzero code, so the return is reached only after the try
	    	// completed.
	    	if(errCode != 0)
				{
					
					throw new JTSException(errCode,errDesc2);
				}
		 }
	    return outputXmlString.toString();
    }	// End execute()
}
