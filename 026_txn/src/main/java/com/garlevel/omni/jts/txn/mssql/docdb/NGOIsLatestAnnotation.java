/*
 * Calls PRTIsLatestAnnotation for a document and an annotation group, and reports the returned
 * status as XML. All three request numbers are required and are parsed before the call. A negative
 * status is turned into an Error tag. Four specific codes also report LockByUser and LockMessage
 * values read from the same status row. Exceptions are logged; in every failure case the statement
 * is closed and a JTSException with a negative code is thrown.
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

public class NGOIsLatestAnnotation extends NGOServerInterface
{
    public String execute( Connection con, XMLParser con_cmgr,XMLGenerator con_output) throws JTSException
    {
		CallableStatement cstmt=null;
        StringBuffer outputBuffer = null;
		int status	= 0,userDBId = 0;
        ResultSet rs    =  null;
        String tmp      = null;
	
			int errCode = 0;
			String errDesc = null;
			try
            {
                userDBId    = Integer.parseInt(con_cmgr.getValueOf("UserDBId"));

                // There is no empty-value default here. A blank DocumentIndex or
                // AnnotationGroupIndex fails parseInt and ends as -1012.
                int DocumentIndex    = Integer.parseInt(con_cmgr.getValueOf("DocumentIndex"));

              	int AnnotIndex    = Integer.parseInt(con_cmgr.getValueOf("AnnotationGroupIndex"));


				// The placeholders, in order, are: user database id, host name, document index and
				// annotation group index.
				cstmt=con.prepareCall("exec PRTIsLatestAnnotation ?,?,?,?");

                cstmt.setInt(1,userDBId);
				cstmt.setString(2,DatabaseTransactionServer.hostName);

				cstmt.setInt(3,DocumentIndex);

				cstmt.setInt(4,AnnotIndex);

                cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(con_cmgr.getValueOf("CabinetName")));

				
               cstmt.execute();

                // The status stays 0, meaning success, when no result set or row comes back.
                rs = cstmt.getResultSet();
				if(rs!=null)
				{
				if(rs.next())
				{
                status=rs.getInt(1);
				}// End if(rs.next())
				}
				
                // Generate the output xml file.
                outputBuffer = new StringBuffer(200);
                outputBuffer.append(con_output.createOutputFile("NGOIsLatestAnnotation"));
	           tmp=String.valueOf(status);

	        // Write the status tag.
	        outputBuffer.append(con_output.writeValueOf("Status",tmp));
					// A negative status can only come from a row read above. So rs is non-null and
					// still positioned on that row when columns 2 and 3 are read below.
					if(status<0)
					{
						 // For these four codes, column 2 is written as LockByUser and column 3 as
						 // LockMessage.
						 if(status==-50021||status==-50026||status==-50147 || status==-50190 ){
						 		outputBuffer.append(con_output.writeValueOf("LockByUser",rs.getString(2)));
					    	tmp=rs.getString(3);
					    	// wasNull turns a NULL column 3 into null, which sends the Error
					    	// choice below to JTSDBError.
					    	tmp=rs.wasNull()?null:tmp;
						 	outputBuffer.append(con_output.writeValueOf("LockMessage",tmp));
						 	// The lock message, when present, is reported as the error text
						 	if(tmp==null)
					    	outputBuffer.append(con_output.writeValueOf("Error",JTSDBError.getMessage(status,con,Integer.parseInt(con_cmgr.getValueOf("UserDBId")))));
						 	else
						 	outputBuffer.append(con_output.writeValueOf("Error",tmp));
						}
						else
					outputBuffer.append(con_output.writeValueOf("Error",JTSDBError.getMessage(status,con,Integer.parseInt(con_cmgr.getValueOf("UserDBId")))));

					}
					
				
                // The status result set is closed here on success. On failure, closing the
                // statement in finally releases it.
                if(rs!=null)
                rs.close();
			
                // No more output to be given
                outputBuffer.append(con_output.closeOutputFile("NGOIsLatestAnnotation"));
            }	// End try
        catch (SQLException e)
			{
			    DatabaseTransactionServer.errorlog.debug("",e); 
   	   			errCode = -1003;
			if(e.getErrorCode() == 0)
    		{
                errDesc = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
            }
            else
            {
                errDesc = e.getMessage();
            }
            }	// End of catch(SQLException e)
	   		catch (NumberFormatException e)
			{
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
	   			errDesc = e.toString();
		    }	// End of catch(Exception e)
	  		catch(Error e)
    	{
			// An Error is mapped to -1000 without being logged.
			errCode = -1000;
    		errDesc = e.toString();
    	}//end of catch(Error e)
		finally
     {
		  	
        try
            {
                if(cstmt!=null)
                    cstmt.close();
            }
            catch(Exception e){}
	    // Every catch branch sets a nonzero code, so the buffer is returned only when the try
	    // completed.
	    if(errCode!=0)
			{
				throw new JTSException(errCode,errDesc);		
			}

            }
        return outputBuffer.toString();
    }	// End execute()
}
