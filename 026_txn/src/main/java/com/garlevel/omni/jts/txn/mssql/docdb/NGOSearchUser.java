/*
 * Runs the PRTSearchUser stored procedure with sixteen parameters built from the request and
 * writes an NGOSearchUser XML response. All request values are read and parsed before the
 * statement is prepared, and then each parameter is bound to a value or to NULL. The results are
 * read in order: first a status set, then, when the status is not negative, one set of user rows
 * and one set with the fetched and total counts. Errors are logged, the statement is closed, and a
 * JTSException with a numeric code is thrown in place of a result.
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

public class NGOSearchUser extends NGOServerInterface {
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
		StringBuffer opXMLStrBuff = null;
		CallableStatement cstmt = null;
        ResultSet rs = null;
        int mErrorCode = 0;
        String mErrorDescription = null;
		
		try {
		    // Because every value is parsed first, a bad number fails before any statement exists,
		    // and the finally block has nothing to close.
		    int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			
    		String strGroupIndex = parser.getValueOf("GroupIndex");
	        short iGroupIndex = ((strGroupIndex.equals("")) ? -1 : Short.parseShort(strGroupIndex));
	
	        String strUserName = parser.getValueOf("UserName");
    	    String strPersonaName = parser.getValueOf("PersonalName");
    	    String strFamilyName = parser.getValueOf("FamilyName");
    	    String strCreationDateTime = parser.getValueOf("CreationDateTime");
    	    String strExpiryDateTime = parser.getValueOf("ExpiryDateTime");
	
	        String strSortCol = parser.getValueOf("OrderBy");
	        short iSortCol = (strSortCol.equals("") ? -1 : Short.parseShort(strSortCol));
	
	        String strSortOrder = parser.getValueOf("SortOrder");
	        char dSortOrder = (strSortOrder.equals("") ? 'A' : strSortOrder.charAt(0));
	
	        // StartFrom and NoOfRecordsToFetch have no empty check, so an empty or non-numeric
	        // value throws NumberFormatException and is reported as -1012.
	        int iStartFrom = Integer.parseInt(parser.getValueOf("StartFrom"));
	        int iNoOfRecords = Integer.parseInt(parser.getValueOf("NoOfRecordsToFetch"));
	        // The count is capped at the server batch size: with a batch size of 100, a request
	        // for 500 sends 100.
	        iNoOfRecords = (iNoOfRecords < DatabaseTransactionServer.batchSize ? iNoOfRecords : DatabaseTransactionServer.batchSize);
	
	    	// Each index from 1 to 16 is bound on every path, so the placeholder count and the
	    	// binding order must match the procedure's signature.
	    	cstmt = con.prepareCall("exec PRTSearchUser ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
    		cstmt.setInt(1, userDBId);
	    	cstmt.setString(2, DatabaseTransactionServer.hostName);
			
	        // A group index of zero or below, including the -1 used for empty input, is sent as
	        // NULL.
	        if (iGroupIndex > 0)
    	        cstmt.setShort(3, iGroupIndex);
	        else
    	        cstmt.setNull(3, Types.SMALLINT);
	
			if(strUserName.equals(""))
				cstmt.setNull(4, Types.CHAR);
			else
				cstmt.setString(4,parser.convertToSQLString(strUserName).replace('*','%'));
    			
    	   	if(strPersonaName.equals(""))
				cstmt.setNull(5, Types.CHAR);
			else
				cstmt.setString(5,parser.convertToSQLString(strPersonaName).replace('*','%'));
	
			if(strFamilyName.equals(""))
				cstmt.setNull(6, Types.CHAR);
			else
				cstmt.setString(6,parser.convertToSQLString(strFamilyName).replace('*','%'));
	
			if(strCreationDateTime.equals(""))
				cstmt.setNull(7, Types.CHAR);
			else
				cstmt.setString(7,strCreationDateTime);
	
			if(strExpiryDateTime.equals(""))
				cstmt.setNull(8, Types.CHAR);
			else
				cstmt.setString(8,strExpiryDateTime);
	
   	        if (iSortCol > 0) 
   	            cstmt.setShort(9, iSortCol);
   		    else 
   	            cstmt.setNull(9, Types.SMALLINT);
	
   	        // Only the first character of SortOrder is sent; an empty value defaults to "A".
   	        cstmt.setString(10, String.valueOf(dSortOrder));
   	    
   	        // A start position or count of 0 is bound; only negative values become NULL.
   	        if (iStartFrom >= 0)
	            cstmt.setInt(11,iStartFrom);
	        else
    	        cstmt.setNull(11, Types.INTEGER);
	
            if (iNoOfRecords >= 0)
	            cstmt.setInt(12,iNoOfRecords);
    	    else
        	    cstmt.setNull(12, Types.INTEGER);
    	
    	    String strRoleId = parser.getValueOf("RoleId");
	        int iRoleId = (strRoleId.equals("") ? -1 : Integer.parseInt(strRoleId));
        	if (iRoleId >= 0)
	            cstmt.setInt(13,iRoleId);
    	    else
        	    cstmt.setNull(13, Types.INTEGER);
	
            String strSuperIndex = parser.getValueOf("SuperiorIndex");
   	        int iSuperIndex = (strSuperIndex.equals("") ? -1 : Integer.parseInt(strSuperIndex));
    	    if (iSuperIndex >= 0)
	            cstmt.setInt(14,iSuperIndex);
	        else
    	        cstmt.setNull(14, Types.INTEGER);
	
       		String strSuperFlag = parser.getValueOf("SuperiorFlag");
        	if (strSuperFlag.equals(""))
    	        cstmt.setNull(15, Types.CHAR);
	        else
        	    cstmt.setString(15, strSuperFlag);
            	
    	    String strParentGroupIndex = parser.getValueOf("ParentGroupIndex");
        	int iParentGroupIndex = (strParentGroupIndex.equals("") ? -1 : Integer.parseInt(strParentGroupIndex));
        	if (iParentGroupIndex >= 0)
	            cstmt.setInt(16, iParentGroupIndex);
    	    else
	            cstmt.setNull(16, Types.INTEGER);

	        cstmt.setFetchSize(50);
	        cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
    	    cstmt.execute();
	
	        opXMLStrBuff = new StringBuffer(500);
    	    opXMLStrBuff.append(generator.createOutputFile("NGOSearchUser"));
	
    	    String strTemp = "";
	        int status= -1;
        	int iTemp = 0;
	
			// first result set: status of the search
			rs = cstmt.getResultSet();
        	if (rs != null) {
	            while (rs.next()) {
    	            status = rs.getInt(1);
        	        if (status == -50112) {
	                    iTemp = 0;
		            }
				}
			}
	
	    	if (status >= 0) {
    	  		// This writes iTemp, which stays 0 on every path, so a successful search always
    	  		// reports Status 0 rather than the status read from the procedure.
    	  		opXMLStrBuff.append(generator.writeValueOf("Status", String.valueOf(iTemp)));
	    	  	// getMoreResults moves to the user rows and closes the status set.
	    	  	if (cstmt.getMoreResults()) {
				    rs=cstmt.getResultSet();
			        opXMLStrBuff.append("<Users>\n");
				    while (rs.next()) {
					    opXMLStrBuff.append("<User>\n");
			            // Column 1 is read as a short. Column 8 is never read, and Account comes
			            // from column 9.
			            opXMLStrBuff.append(generator.writeValueOf("UserIndex", String.valueOf(rs.getShort(1))));
	
        			    strTemp=rs.getString(2);
		        	    opXMLStrBuff.append(generator.writeValueOf("UserName", (rs.wasNull() ? null : strTemp.trim())));
	
        			    strTemp=rs.getString(3);
    		            opXMLStrBuff.append(generator.writeValueOf("PersonalName", (rs.wasNull() ? null : strTemp.trim())));
	
                    	strTemp=rs.getString(4);
	                    opXMLStrBuff.append(generator.writeValueOf("FamilyName", (rs.wasNull() ? null : strTemp.trim())));
                	
		                strTemp=rs.getString(5);
            		    opXMLStrBuff.append(generator.writeValueOf("CreationdDateTime", (rs.wasNull() ? null : strTemp.trim())));
            	    	
        		    	strTemp=rs.getString(6);
	            		opXMLStrBuff.append(generator.writeValueOf("ExpiryDateTime", (rs.wasNull() ? null : strTemp.trim())));
                		
            			strTemp=rs.getString(7);
            			opXMLStrBuff.append(generator.writeValueOf("Privileges", (rs.wasNull() ? null : strTemp.trim())));
	
	        		   	opXMLStrBuff.append(generator.writeValueOf("Account", String.valueOf(rs.getInt(9))));
            			
		        	    strTemp=rs.getString(10);
                		opXMLStrBuff.append(generator.writeValueOf("Comment", (rs.wasNull() ? null : strTemp.trim())));
		
                        strTemp=rs.getString(11);
                        opXMLStrBuff.append(generator.writeValueOf("DeletedDateTime", (rs.wasNull() ? null : strTemp.trim())));

                        strTemp=rs.getString(12);
                        // UserAlive is the first character of column 12, or '\0' when that column
                        // is NULL. An empty string there throws StringIndexOutOfBoundsException,
                        // which is reported as -1000.
                        opXMLStrBuff.append(generator.writeValueOf("UserAlive", String.valueOf((rs.wasNull() ? '\0' : strTemp.charAt(0)))));

						opXMLStrBuff.append(generator.writeValueOf("UserInbox", String.valueOf(rs.getInt(13))));
						opXMLStrBuff.append(generator.writeValueOf("UserSentItem", String.valueOf(rs.getInt(14))));
						opXMLStrBuff.append(generator.writeValueOf("UserTrash", String.valueOf(rs.getInt(15))));

    	    			strTemp=rs.getString(16);
        	    		opXMLStrBuff.append(generator.writeValueOf("ParentGroupIndex", (rs.wasNull() ? null : strTemp.trim())));
            			
	            		strTemp=rs.getString(17);
        	    		// Superior fields are written only when column 17 is non-NULL. A flag of
        	    		// "G", in any case, adds column 18 as SuperiorIndex and column 19 as
        	    		// GroupRoleIndex; any other flag writes column 19 as SuperiorIndex.
        	    		if (!rs.wasNull()) {
		    	      		opXMLStrBuff.append(generator.writeValueOf("SuperiorFlag", strTemp.trim()));
                			
                            if (strTemp.trim().equalsIgnoreCase("G")) {
		    	      		    strTemp=rs.getString(18);
         		        	    opXMLStrBuff.append(generator.writeValueOf("SuperiorIndex", (rs.wasNull() ? null : strTemp.trim())));
		    			
			    	      		strTemp=rs.getString(19);
         		        	    opXMLStrBuff.append(generator.writeValueOf("GroupRoleIndex", (rs.wasNull() ? null : strTemp.trim())));
						    }
		        	    	else {
			    	      		strTemp=rs.getString(19);
	        	    	    	opXMLStrBuff.append(generator.writeValueOf("SuperiorIndex", (rs.wasNull() ? null : strTemp.trim())));
				        	}
						}
				    	opXMLStrBuff.append("</User>\n");
				    }
			    	opXMLStrBuff.append("</Users>\n");
				}
			}
			
			if (status >= 0) {
    	            // The counts come from a third result set, read only when the status is not
    	            // negative; each row there adds its own pair of elements.
    	            if (cstmt.getMoreResults()) {
				        rs=cstmt.getResultSet();
					    while (rs.next()) {
					        // NoOfRecordsFetched is read as a short, while TotalNoOfRecords is
					        // read as an int.
					        opXMLStrBuff.append(generator.writeValueOf("NoOfRecordsFetched", String.valueOf(rs.getShort(1))));
			                opXMLStrBuff.append(generator.writeValueOf("TotalNoOfRecords", String.valueOf(rs.getInt(2))));
						}
					}
			}
			else {
			    // Status -50112 is answered as a success with zero counts; any other negative
			    // status is returned with its message from JTSDBError.
			    if (status == -50112) {
			    	opXMLStrBuff.append(generator.writeValueOf("Status", "0"));
				    opXMLStrBuff.append(generator.writeValueOf("NoOfRecordsFetched", "0"));
					opXMLStrBuff.append(generator.writeValueOf("TotalNoOfRecords", "0"));
	     		}
				else {
					opXMLStrBuff.append(generator.writeValueOf("Status", String.valueOf(status)));
					opXMLStrBuff.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
				}
    	    }
	    	opXMLStrBuff.append(generator.closeOutputFile("NGOSearchUser"));
		    cstmt.close();
			// Clearing cstmt after the close stops the finally block from closing it a second
			// time.
			cstmt = null;
			rs = null;
		}
		catch (SQLException ex) {
            DatabaseTransactionServer.errorlog.debug("", ex);
            mErrorCode = -1003;
            // A driver error with code 0 gets a description only when its SQL state is 08S01,
            // built from JTSSQLError with the state appended; any other state leaves the
            // description null. A non-zero code keeps the driver's own message.
            if (ex.getErrorCode() == 0) {
            	if (ex.getSQLState().equalsIgnoreCase("08S01")) 
                	mErrorDescription = ((new JTSSQLError(ex.getSQLState())).getMessage()) + "(SQL State : " + ex.getSQLState() + ")";
			}
			else
              mErrorDescription = ex.getMessage();
         	}
         	catch(NumberFormatException nfe) {
                // The specific catches must come before Exception; number parsing failures map to
                // -1012 and null dereferences to -1001, both with no description.
                DatabaseTransactionServer.errorlog.debug("", nfe);
	            mErrorCode = -1012;
	        }
	        catch(NullPointerException npe) {
	            DatabaseTransactionServer.errorlog.debug("", npe);
	            mErrorCode = -1001;
			}
			catch(Exception e) {
		        DatabaseTransactionServer.errorlog.debug("", e);
                mErrorCode = -1000;
                mErrorDescription = e.toString();
			}
		    catch(Error er) {
		        // Errors are also reported as code -1000, with their text, rather than propagating
		        // unchanged.
		        DatabaseTransactionServer.errorlog.debug("", er);
                mErrorCode = -1000;
                mErrorDescription = er.toString();
		    }
		    finally {
		        // A failure while closing is ignored, so it can't hide the error code set above.
		        try {
		            if(cstmt != null)
					   cstmt.close();
				    cstmt = null;
		        }
		        catch(Exception ignored) {
		    	}
	
	            // The return below is reached only when no exception was caught, so opXMLStrBuff
	            // has always been built by then.
	            if (mErrorCode != 0)
   		            throw new JTSException(mErrorCode, mErrorDescription);
        	}
		
        	return opXMLStrBuff.toString();
		}
}
