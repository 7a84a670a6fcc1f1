/*
 * Runs the PRTSearchGroup stored procedure with filters read from the request XML and turns its
 * results into an NGOSearchGroup response document. execute binds eleven parameters in order and
 * sends SQL NULL for any filter left empty or out of range. It then reads a first result set
 * holding the status and the total and fetched counts, and a second result set with one row per
 * group. Any failure is logged, the statement is closed, and a JTSException carrying a numeric
 * code is thrown, so callers get either the finished XML string or an exception.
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
import java.sql.Types;

public class NGOSearchGroup extends NGOServerInterface
{
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {

	        StringBuffer opXMLStrBuff = null;
        	CallableStatement cstmt = null;
                int mErrorCode = 0;
                String mErrorDescription = null;
                ResultSet rs = null;
		
                try{
				    // Each index from 1 to 11 is bound on every path, either to a value or to
				    // NULL, so the placeholder count and the binding order must stay matched to
				    // the procedure's signature.
				    cstmt = con.prepareCall("exec PRTSearchGroup ?,?,?,?,?,?,?,?,?,?,?");
					// UserDBId has no empty check, so an empty or non-numeric value throws
					// NumberFormatException, which is reported as code -1012.
					int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));

					cstmt.setInt(1, userDBId);
					cstmt.setString(2, DatabaseTransactionServer.hostName);
					
	                String strGroupIndex = parser.getValueOf("GroupIndex");
        	        // Empty input maps to -1, and any index of zero or below is sent as NULL, so
        	        // "0" means no group filter; a value outside the short range, such as "40000",
        	        // fails parsing with -1012.
        	        short iGroupIndex = ((strGroupIndex.equals("")) ? -1 : Short.parseShort(strGroupIndex));
                	if (iGroupIndex > 0)
		                cstmt.setShort(3, iGroupIndex);
		            else 
                		cstmt.setNull(3, Types.SMALLINT);
			
					String strGroupName = parser.getValueOf("GroupName");
					if (strGroupName.equals(""))
						cstmt.setNull(4, Types.CHAR);
					else
						cstmt.setString(4, parser.convertToSQLString(strGroupName).replace('*','%'));

					String strCreationDateTime = parser.getValueOf("CreationDateTime");
					if (strCreationDateTime.equals(""))
						cstmt.setNull(5, Types.CHAR);
					else
						cstmt.setString(5,strCreationDateTime);

            		String strExpiryDateTime = parser.getValueOf("ExpiryDateTime");
                	if (strExpiryDateTime.equals(""))
	                        cstmt.setNull(6, Types.CHAR);
        	        else
                		cstmt.setString(6,strExpiryDateTime);

	                String strParentGroupIndex = parser.getValueOf("ParentGroupIndex");
        	        // Unlike GroupIndex, a parent index of 0 passes the >= 0 test and is bound;
        	        // only empty input (mapped to -1) or a negative value becomes NULL.
        	        int iParentGroupIndex = (strParentGroupIndex.equals("") ? -1 : Integer.parseInt(strParentGroupIndex));
                	if (iParentGroupIndex >= 0)
	                	cstmt.setInt(7, iParentGroupIndex);
			       else
                		cstmt.setNull(7, Types.INTEGER);
	
            		String strSortCol = parser.getValueOf("OrderBy");
	               short iSortCol = (strSortCol.equals("") ? -1 : Short.parseShort(strSortCol));
        	           if (iSortCol > 0)  
                	    cstmt.setShort(8, iSortCol);
	                else 
        		        cstmt.setNull(8, Types.SMALLINT);

                String strSortOrder = parser.getValueOf("SortOrder");
                // Only the first character is sent, so "Desc" becomes "D"; an empty value defaults
                // to "A".
                char cSortOrder = (strSortOrder.equals("") ? 'A' : strSortOrder.charAt(0));
				cstmt.setString(9, String.valueOf(cSortOrder));

				String strStartFrom = parser.getValueOf("StartFrom");
	            int iStartFrom = (strStartFrom.equals("") ? -1 : Integer.parseInt(strStartFrom));
	            if (iStartFrom >= 0) 
	                cstmt.setInt(10, iStartFrom);
                else
	                cstmt.setNull(10, Types.INTEGER);

			    String strNoOfRecords = parser.getValueOf("NoOfRecordsToFetch");
    	        int iNoOfRecords = (strNoOfRecords.equals("") ? -1 : Integer.parseInt(strNoOfRecords));
        	    // The count is capped at the server batch size: with a batch size of 100, a
        	    // request for 500 sends 100. An empty request stays at -1 and is sent as NULL.
        	    iNoOfRecords = (iNoOfRecords < DatabaseTransactionServer.batchSize ? iNoOfRecords : DatabaseTransactionServer.batchSize);
            	if (iNoOfRecords >= 0)  
                	cstmt.setInt(11, iNoOfRecords);
	            else
    		        cstmt.setNull(11, Types.INTEGER);

    		    cstmt.setFetchSize(50);
    		    // The timeout is looked up for the cabinet named in the request.
    		    cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
    		    cstmt.execute();
    		    // Only the first result set is read here; its first row carries the status, the
    		    // total number of matches and the number of rows fetched. If that set is missing
    		    // or empty, all three stay 0 and the search is treated as successful.
    		    rs = cstmt.getResultSet();

				int iStatus = 0;
				int iTotalNumberOfRecords = 0;
				int iNumberofRecordsFetched = 0;

				// first result set: status, total count, fetched count
				if (rs != null && rs.next()) {
				    iStatus = rs.getInt(1);
					iTotalNumberOfRecords = rs.getInt(2);
					iNumberofRecordsFetched = rs.getInt(3);
				}
				// The reference is dropped without closing; under JDBC, the later getMoreResults
				// call closes the current result set.
				rs = null;

				opXMLStrBuff = new StringBuffer(500);
				opXMLStrBuff.append(generator.createOutputFile("NGOSearchGroup"));

				if (iStatus < 0)
				{
					// Status -50112 is answered as a success with zero counts. Any other negative
					// status is returned with its message from JTSDBError, and no group list is
					// read.
					if (iStatus == -50112) {
						opXMLStrBuff.append(generator.writeValueOf("Status", "0"));
						opXMLStrBuff.append(generator.writeValueOf("NoOfRecordsFetched", "0"));
						opXMLStrBuff.append(generator.writeValueOf("TotalNoOfRecords", "0"));
					} else {
						opXMLStrBuff.append(generator.writeValueOf("Status", String.valueOf(iStatus)));
						opXMLStrBuff.append(generator.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,userDBId)));
					}
				}
				else {
					opXMLStrBuff.append(generator.writeValueOf("Status", String.valueOf(iStatus)));
					opXMLStrBuff.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(iNumberofRecordsFetched)));
					opXMLStrBuff.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(iTotalNumberOfRecords)));

	            	// The group rows come in the next result set; if the procedure returns none,
	            	// the response holds the counts but no Groups element.
	            	if (cstmt.getMoreResults()) {	
                		rs=cstmt.getResultSet();
		                if( rs != null)
        		        {
		         	        opXMLStrBuff.append("<Groups>\n");
                			while(rs.next())
		                	{
	    		    		    opXMLStrBuff.append("<Group>\n");
					    		    opXMLStrBuff.append(generator.writeValueOf("GroupIndex", String.valueOf(rs.getShort(1))));

		    		    		String strGName = rs.getString(2);
			    		    	// wasNull must be checked right after getString for the same
			    		    	// column; a NULL column passes null to writeValueOf instead of
			    		    	// calling trim on a null string.
			    		    	opXMLStrBuff.append(generator.writeValueOf("GroupName", (rs.wasNull() ? null : strGName.trim())));

				    		    strCreationDateTime = rs.getString(3);
				        		opXMLStrBuff.append(generator.writeValueOf("CreationDateTime", (rs.wasNull() ? null : strCreationDateTime.trim())));

					    	    strExpiryDateTime = rs.getString(4);
					            opXMLStrBuff.append(generator.writeValueOf("ExpiryDateTime", (rs.wasNull() ? null : strExpiryDateTime.trim())));

	    			        	String strPrivileges = rs.getString(5);
		    		        	opXMLStrBuff.append(generator.writeValueOf("Privileges", (rs.wasNull() ? null : strPrivileges.trim())));
			
			    	        	String strComment = rs.getString(6);
					            opXMLStrBuff.append(generator.writeValueOf("Comment", (rs.wasNull() ? null : strComment.trim())));
		
		           				String strOwner = rs.getString(7);
                				opXMLStrBuff.append(generator.writeValueOf("Owner", (rs.wasNull() ? null : strOwner.trim())));

                                String strGType = rs.getString(8);
                                opXMLStrBuff.append(generator.writeValueOf("GroupType", (rs.wasNull() ? null : strGType.trim())));

		            	       	strParentGroupIndex = rs.getString(9);
		                	    opXMLStrBuff.append(generator.writeValueOf("ParentGroupIndex", (rs.wasNull() ? null : strParentGroupIndex.trim())));
		

    		    		  		opXMLStrBuff.append("</Group>\n");				
	 			        	}
                	    	opXMLStrBuff.append("</Groups>\n");
                			rs.close();
                		}
	    	        }
				}
	    				// The closing tag is written after either status branch, which completes
	    				// the document.
	    				opXMLStrBuff.append(generator.closeOutputFile("NGOSearchGroup"));
		    			rs=null;
            	}
                catch (SQLException ex)
                {
                	// A driver error with code 0 gets a message looked up from its SQL state, with
                	// the state appended; other errors keep the driver's own message.
                	DatabaseTransactionServer.errorlog.debug("", ex);
	                mErrorCode = -1003;
        	        if (ex.getErrorCode() == 0)
                	      mErrorDescription = ((new JTSSQLError(ex.getSQLState())).getMessage()) + "(SQL State : " + ex.getSQLState() + ")";
	                else 
        	              mErrorDescription = ex.getMessage();
            	}
                catch(NumberFormatException nfe)
                {
    	            // NumberFormatException and NullPointerException must be caught before
    	            // Exception, because Java rejects a subclass catch placed after its
    	            // superclass. They get codes -1012 and -1001 with no description.
    	            DatabaseTransactionServer.errorlog.debug("", nfe);
		    	    mErrorCode = -1012;
		        }
        	    catch(NullPointerException npe)
                {
                	DatabaseTransactionServer.errorlog.debug("", npe);
	                mErrorCode = -1001;
                }
	            catch(Exception e)
                {
        	        DatabaseTransactionServer.errorlog.debug("", e);
                    mErrorCode = -1000;
                	mErrorDescription = e.toString();
	            }
        	    catch(Error er)
	            {
	                // Errors such as OutOfMemoryError are also turned into code -1000 rather than
	                // propagating unchanged.
	                DatabaseTransactionServer.errorlog.debug("", er);
	                mErrorCode = -1000;
	                mErrorDescription = er.toString();
	    	    }
    	        finally
        	    {
     		      	// Closing comes before the error check, so the statement is released on both
     		      	// success and failure; a failure while closing is ignored.
     		      	try
            		{
		                if(cstmt != null)
					  	    cstmt.close();
		                cstmt = null;
		            }
		            catch(Exception ignored)
		            {
    	       		}

	                // Throwing here means the return below is reached only when no exception was
	                // caught, so opXMLStrBuff has always been built by that point.
	                if (mErrorCode != 0)
    		            throw new JTSException(mErrorCode, mErrorDescription);
	            }
	        
            return opXMLStrBuff.toString();
	}
}
