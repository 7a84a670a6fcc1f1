/*
 * Runs the PRTIsDocExists stored procedure for one document and turns its answer into an XML
 * response string. The request's UserDBId, DocumentIndex, optional ParentFolderIndex and optional
 * ReferenceFlag, plus the server host name, become the five call parameters. The first result set
 * carries a status code. A negative code adds an Error tag; otherwise the next result set, if
 * there is one, yields one Document element per row. Any exception is logged and turned into a
 * JTSException with a fixed negative code after the statement is closed, so the XML is returned
 * only when no error code was set.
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

public class NGOIsDocExists extends NGOServerInterface
{
    /**
     * The output must open with createOutputFile and close with closeOutputFile under the same
     * name, with every tag appended in between.
     */
    public String execute( Connection con,XMLParser   con_cmgr,XMLGenerator con_output ) throws JTSException
		{
      StringBuffer outputXmlString = null;
      int  tmpInt = 0;
      CallableStatement cstmt=null;
			Object obj = null;
			int errCode = 0;
			String errDesc2 = null;
                ResultSet rs = null;
			      
        try
        {
          // The five placeholders are, in order: user database id, host name, document index,
          // parent folder index and reference flag.
          cstmt=con.prepareCall("exec PRTIsDocExists ?,?,?,?,?");

          // A missing or non-numeric UserDBId or DocumentIndex makes parseInt throw
          // NumberFormatException, which is reported as -1012.
          tmpInt    = Integer.parseInt(con_cmgr.getValueOf("UserDBId"));
          cstmt.setInt(1,tmpInt);
					cstmt.setString(2,DatabaseTransactionServer.hostName);

         
          tmpInt    = Integer.parseInt(con_cmgr.getValueOf("DocumentIndex"));
          cstmt.setInt(3,tmpInt);

          
         	String tmp    = con_cmgr.getValueOf("ParentFolderIndex");
         	// An empty ParentFolderIndex is sent as SQL NULL rather than parsed. If getValueOf
         	// returned null, equals would throw NullPointerException here and the request would
         	// end as -1001.
         	if(!tmp.equals(""))
         	{
         		tmpInt    = Integer.parseInt(tmp);
         		cstmt.setInt(4,tmpInt);
         	}
         	else{
         		cstmt.setNull(4,java.sql.Types.INTEGER);
         	}
         
          // ReferenceFlag is passed through as text without checking, and an empty value means SQL
          // NULL.
          tmp        = con_cmgr.getValueOf("ReferenceFlag");
          if(!tmp.equals(""))
            cstmt.setString(5,tmp);
          else
           cstmt.setNull(5,java.sql.Types.CHAR);

          // The timeout, in seconds under JDBC, is looked up from the server settings for the
          // request's cabinet.
          cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(con_cmgr.getValueOf("CabinetName")));

          cstmt.execute();

          // tmpInt still holds a parsed request index at this point. Resetting it makes a call
          // that returns no status row report status 0 instead of that index.
          tmpInt = 0;
          rs=cstmt.getResultSet();
          
          // With no result set, or an empty one, the status stays 0 and is handled as success.
          if(rs!=null)
          if(rs.next()){
          	tmpInt=rs.getInt(1);
       		}

          // Generate the output xml file.
          outputXmlString = new StringBuffer(500);
          outputXmlString.append(con_output.createOutputFile("NGOIsDocExists"));

	        // Write the status tag.
	        outputXmlString.append(con_output.writeValueOf("Status",String.valueOf(tmpInt)));
					
        	// For a negative status, the message text comes from JTSDBError using this connection
        	// and the user database id, and no Document rows are written.
        	if(tmpInt < 0)
      		{
         		outputXmlString.append(con_output.writeValueOf("Error",JTSDBError.getMessage(tmpInt,con,Integer.parseInt(con_cmgr.getValueOf("UserDBId")))));
        	}
        	else
        	{
	          // getMoreResults moves past the status result set. When it returns false, because an
	          // update count or nothing follows, the response holds only the status.
	          if(cstmt.getMoreResults()){
	        	  rs=cstmt.getResultSet();
	          while(rs.next()){
	          	outputXmlString.append("<Document>\n");
	              // Integer columns read with getInt come back as 0 for SQL NULL, so those tags
	              // show 0 rather than no value.
	              tmpInt    = rs.getInt(1);
	              outputXmlString.append(con_output.writeValueOf("ParentFolderIndex",String.valueOf(tmpInt)));
	              tmp       = rs.getString(2);
                // wasNull refers to the getString just above. For NULL, trim is skipped and null
                // is handed to writeValueOf.
                outputXmlString.append(con_output.writeValueOf("ReferenceFlag",rs.wasNull()?null:tmp.trim()));
                tmp       = rs.getString(3);
                outputXmlString.append(con_output.writeValueOf("LoginUserRights",rs.wasNull()?null:tmp.trim()));
                tmpInt    = rs.getInt(4);
                outputXmlString.append(con_output.writeValueOf("DocumentIndex", String.valueOf(tmpInt)));
                // The version is read as a float, so a stored 2 is written as "2.0".
                float tmpVersion    = rs.getFloat(5);
              	outputXmlString.append(con_output.writeValueOf("DocumentVersionNo",String.valueOf(tmpVersion)));
                tmp       = rs.getString(7);
                outputXmlString.append(con_output.writeValueOf("DocumentName",rs.wasNull()?null:tmp.trim()));
                tmpInt    = rs.getInt(8);
              	outputXmlString.append(con_output.writeValueOf("OwnerIndex",String.valueOf(tmpInt)));
                tmp       = rs.getString(9);
                outputXmlString.append(con_output.writeValueOf("CreationDateTime",rs.wasNull()?null:tmp.trim()));
                tmp       = rs.getString(10);
                outputXmlString.append(con_output.writeValueOf("RevisedDateTime",rs.wasNull()?null:tmp.trim()));
                tmp       = rs.getString(11);
                outputXmlString.append(con_output.writeValueOf("AccessDateTime",rs.wasNull()?null:tmp.trim()));
                
                // DataDefIndex is wrapped in a literal DataDefinition element nested inside the
                // Document element.
                outputXmlString.append("<DataDefinition>\n");
                
                tmpInt    = rs.getInt(12);
              	outputXmlString.append(con_output.writeValueOf("DataDefIndex",String.valueOf(tmpInt)));

              	outputXmlString.append("</DataDefinition>\n");

                tmp       = rs.getString(13);
                outputXmlString.append(con_output.writeValueOf("VersionFlag",rs.wasNull()?null:tmp.trim()));
                tmp       = rs.getString(14);
                outputXmlString.append(con_output.writeValueOf("DocumentType",rs.wasNull()?null:tmp.trim()));



                // ISIndex joins columns 16 and 17 with '#'. For example, 12 and 345 give "12#345".
                int tmpInt1    = rs.getInt(16);
                String tmp1 = rs.wasNull()?null:(String.valueOf(tmpInt1)+"#");
                tmpInt1    = rs.getInt(17);
                // Here wasNull checks column 17, and a null tmp1 means column 16 was NULL, so
                // either column being NULL gives ISIndex no value.
                outputXmlString.append(con_output.writeValueOf("ISIndex",(tmp1==null||rs.wasNull())?null:(tmp1+String.valueOf(tmpInt1))));

                tmpInt=rs.getInt(18);
                outputXmlString.append(con_output.writeValueOf("NoOfPages",String.valueOf(tmpInt)));

                tmpInt    = rs.getInt(19);
                outputXmlString.append(con_output.writeValueOf("DocumentSize",String.valueOf(tmpInt)));
                tmp    = rs.getString(22);
                outputXmlString.append(con_output.writeValueOf("EnableLog",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(23);
                outputXmlString.append(con_output.writeValueOf("DocumentLock",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(24);
                outputXmlString.append(con_output.writeValueOf("Comment",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(25);
                outputXmlString.append(con_output.writeValueOf("Author",rs.wasNull()?null:tmp.trim()));

               
                tmp    = rs.getString(28);
                outputXmlString.append(con_output.writeValueOf("FTSFlag",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(29);
                outputXmlString.append(con_output.writeValueOf("DocStatus",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(30);
                outputXmlString.append(con_output.writeValueOf("ExpiryDateTime",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(31);
                outputXmlString.append(con_output.writeValueOf("FinalizedFlag",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(32);
                outputXmlString.append(con_output.writeValueOf("FinalizedDateTime",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(33);
                outputXmlString.append(con_output.writeValueOf("CheckoutStatus",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(34);
                outputXmlString.append(con_output.writeValueOf("UsefulInfo",rs.wasNull()?null:tmp.trim()));

                
                tmp    = rs.getString(36);
                outputXmlString.append(con_output.writeValueOf("Owner",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(38);
                outputXmlString.append(con_output.writeValueOf("LockByUser",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(39);
                outputXmlString.append(con_output.writeValueOf("FinalizedBy",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(40);
                outputXmlString.append(con_output.writeValueOf("CheckoutBy",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(41);
                outputXmlString.append(con_output.writeValueOf("CreatedByAppName",rs.wasNull()?null:tmp.trim()));

                tmp    = rs.getString(42);
                tmp=rs.wasNull()?null:tmp.trim();

                // DocOrderNo is another getInt read, where NULL becomes 0.
                tmpInt    = rs.getInt(43);
                outputXmlString.append(con_output.writeValueOf("DocOrderNo",String.valueOf(tmpInt)));

                tmp    = rs.getString(44);
                outputXmlString.append(con_output.writeValueOf("FiledByUser",rs.wasNull()?null:tmp.trim()));

               
                tmp    = rs.getString(46);
                outputXmlString.append(con_output.writeValueOf("Data",rs.wasNull()?null:tmp.trim()));


                tmp    = rs.getString(47);
                outputXmlString.append(con_output.writeValueOf("PullPrintFlag",rs.wasNull()?null:tmp.trim()));

                
                // Column 50 is also written under the NoOfPages tag, so each Document carries two
                // NoOfPages entries, from columns 18 and 50.
                tmpInt=rs.getInt(50);
                outputXmlString.append(con_output.writeValueOf("NoOfPages",String.valueOf(tmpInt)));

                tmp    = rs.getString(51);
                outputXmlString.append(con_output.writeValueOf("ThumbnailFlag",rs.wasNull()?null:tmp.trim()));

               // Each row's Document element is closed before the next row is read.
               outputXmlString.append("</Document>\n");
           }
          }     // End if cstmt.getMoreResults()
        }
		    // No more output to be given
	    	outputXmlString.append(con_output.closeOutputFile("NGOIsDocExists"));
      }	// End try
      catch (SQLException e)
      {
        // Every handler logs the throwable and records a code and description. The throw itself
        // happens in finally.
        DatabaseTransactionServer.errorlog.debug("",e);
        errCode = -1003;
	    // When the vendor error code is 0, the text is looked up from the SQL state and the state
	    // is appended, giving "<text>(SQL State : <state>)". Otherwise the driver's message is
	    // used.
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
	  		DatabaseTransactionServer.errorlog.debug("",e);
				errCode = -1012;
				errDesc2 = e.toString();
      }	// End of catch(NumberFormatException e)
	   
      catch(NullPointerException e)
      {
	  		DatabaseTransactionServer.errorlog.debug("",e);
				errCode = -1001;
				errDesc2 = e.toString();
      }	// End of catch(NullPointerException e)
      catch(Exception e){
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
          // Under JDBC, closing the statement also closes its current result set. A failure to
          // close is swallowed so it cannot replace the recorded error.
          if(cstmt != null)
                cstmt.close();
        }
        catch(Exception e){}
	    // Every catch branch sets a nonzero code, so the return below is reached only when the try
	    // finished and the buffer was built.
	    if(errCode != 0)
					throw new JTSException(errCode,errDesc2);
      }
      return outputXmlString.toString();
    }	// End execute()
}
