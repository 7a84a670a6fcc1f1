/*
 * Runs PRTChangeGroupProperty for one XML request and builds the XML reply, in one of two modes
 * chosen by the IsMakerCheckerEnabled value in PDBLicense. In the default mode, value N, the first
 * row of the returned cursor is written as a Group element. In the other mode the cursor's first
 * column is taken as an action id and reported as ActionId. The request XML is then stored in
 * PDBMakerCheckerInfo under that id. A negative status adds an Error instead, and any exception
 * becomes a JTSException with a numeric code.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Request handler with no fields; all state lives in locals of execute.
 */
public class NGOChangeGroupProperty extends NGOServerInterface{

	/**
	 * This method executes the procedure <i><b>PRTChangeGroupProperty</b></i>
	 * The input to this method is the object of java.sql.Connection
	 * .<br>
	 * The procedure changes group properties in the database. <br><b>Parameters Are :</b><br><blockquote><pre>
	 *
 	 *
		    *UserDBId              int                 Input 
		    *HostName              String              Input 
		    *GroupIndex            short               Input 
		    *GroupName             String              Input 
		    *ExpiryDateTime        String              Input 
		    *Privileges            String              Input 
		    *OwnerIndex            short               Input 
		    *Comment               String              Input 
		    *ParentGroupIndex      short               Input 
		    *Status                int                 Output
		    *ResultSet             ResultSet           Output
 		*</pre></blockquote>
 *
 * @return XML strXML 
 */	
	public String execute(Connection conn,XMLParser xmlParser,XMLGenerator xmlgen)   throws JTSException {
		int errno = 0;
		String errstr = null;
		int optionchange = 0;
		String outRequest = null;
                StringBuffer StrBuff=null;
		CallableStatement cstmt = null;
		ResultSet resultSet = null;
                ResultSet rs = null;
                	
                try {
                            // Stays N when the license table has no row or the lookup fails, so
                            // the default mode applies then.
                            String strMakerCheckerEnabled="N";
            try 
            {
			Statement stmt=conn.createStatement();
                        
			String SQL = "select IsMakerCheckerEnabled from PDBLicense";
			rs = stmt.executeQuery(SQL);
    			if(rs.next())
    				{
				// A NULL column makes trim throw; the inner catch absorbs it and the mode stays N.
				strMakerCheckerEnabled=rs.getString(1).trim(); 
                                rs.close(); 
                                stmt.close();				 
				}
			} catch (Exception e1) { if (rs != null) rs.close();} 
			// Eleven placeholders in the table's order: 1 to 9 are inputs, 10 is the status and 11
			// a cursor.
			cstmt = conn.prepareCall("{call PRTChangeGroupProperty(?,?,?,?,?,?,?,?,?,?,?)}");
			int userDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			// GroupIndex is required and must fit a short, -32768 to 32767; anything else ends in
			// error -1012.
			cstmt.setShort(3,Short.parseShort(xmlParser.getValueOf("GroupIndex")));
			String groupName = xmlParser.getValueOf("GroupName");
			if(groupName.equals("")) {
				cstmt.setNull(4,java.sql.Types.CHAR);
			} else {
				cstmt.setString(4,groupName);
			}
			String expiryDateTime = xmlParser.getValueOf("ExpiryDateTime"); 
			if (expiryDateTime.equals("")) {
				cstmt.setNull(5,java.sql.Types.CHAR);
			} else {
				cstmt.setString(5,expiryDateTime);
			}
			String privileges = xmlParser.getValueOf("Privileges"); 
			if (privileges.equals("")) {
				cstmt.setNull(6,java.sql.Types.CHAR);
			} else {
				cstmt.setString(6,privileges);
			}
			// OwnerIndex and ParentGroupIndex are optional; empty text binds a SMALLINT NULL,
			// other text must fit a short.
			String ownerIndex = xmlParser.getValueOf("OwnerIndex"); 
			if (ownerIndex.equals("")) {
				cstmt.setNull(7,java.sql.Types.SMALLINT);
			} else {
				cstmt.setShort(7,Short.parseShort(ownerIndex));
			}
			String comment = xmlParser.getValueOf("Comment"); 
			if (comment.equals("")) {
				cstmt.setNull(8,java.sql.Types.CHAR);
			} else {
				cstmt.setString(8,comment);
			}
			String parentGrpIndex = xmlParser.getValueOf("ParentGroupIndex");
			if (parentGrpIndex.equals("")) {
				cstmt.setNull(9,java.sql.Types.SMALLINT);
			} else {
				cstmt.setShort(9,Short.parseShort(parentGrpIndex));
			}
			cstmt.registerOutParameter(10,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(11,-10);
						cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cstmt.execute();
			int opstatus = 0;
			String columnText;
                        StrBuff = new StringBuffer(500);
	                StrBuff.append(xmlgen.createOutputFile("NGOChangeGroupProperty"));
			// Status is written before the branch, so failures and both modes report it.
			opstatus = cstmt.getInt(10);
			StrBuff.append(xmlgen.writeValueOf("Status", String.valueOf(opstatus)));
	
			if(opstatus < 0) {
				StrBuff.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(opstatus, conn, userDBId)));
			} else {
		// Only N, in either case, selects the default mode; Y or any other value selects the
		// maker-checker branch.
		if(strMakerCheckerEnabled.equalsIgnoreCase("N"))
                {
						resultSet = (ResultSet)cstmt.getObject(11);
						// Only the first row is read; with no row the reply has Status but no
						// Group element.
						if(resultSet.next()) {
	                                                StrBuff.append("<Group>\n");
					
		                   				                            	StrBuff.append(xmlgen.writeValueOf("GroupIndex",		String.valueOf(resultSet.getShort(1))));
								StrBuff.append(xmlgen.writeValueOf("MainGroupIndex",		String.valueOf(resultSet.getShort(2))));
								columnText = resultSet.getString(3);
								StrBuff.append(xmlgen.writeValueOf("GroupName",				(resultSet.wasNull() ? null : columnText.trim())));
								columnText = resultSet.getString(4);
								StrBuff.append(xmlgen.writeValueOf("CreationDateTime",		(resultSet.wasNull() ? null : columnText.trim())));
								columnText = resultSet.getString(5);
								StrBuff.append(xmlgen.writeValueOf("ExpiryDateTime",		(resultSet.wasNull() ? null : columnText.trim())));
								columnText = resultSet.getString(6);
								StrBuff.append(xmlgen.writeValueOf("Privileges",			(resultSet.wasNull() ? null : columnText.trim())));
								StrBuff.append(xmlgen.writeValueOf("OwnerIndex",			String.valueOf(resultSet.getShort(7))));
								columnText = resultSet.getString(8);
								// GroupType keeps just its first character, or the zero character
								// when the column is NULL.
								StrBuff.append(xmlgen.writeValueOf("GroupType",				String.valueOf(resultSet.wasNull() ? (char)0 : columnText.charAt(0))));
								columnText = resultSet.getString(9);
								StrBuff.append(xmlgen.writeValueOf("Comment",				(resultSet.wasNull() ? null : columnText.trim())));
								columnText = resultSet.getString(10);
								StrBuff.append(xmlgen.writeValueOf("OwnerName",				(resultSet.wasNull() ? null : columnText.trim())));
								columnText = resultSet.getString(11);
								// ParentGroupIndex is read as text and trimmed, unlike the short
								// index columns above.
								StrBuff.append(xmlgen.writeValueOf("ParentGroupIndex",		(resultSet.wasNull() ? null : columnText.trim())));
							    StrBuff.append("</Group>\n");
						}
        			resultSet.close();
		}
		else
                {
                 // maker-checker: the result set carries the pending action id, the request XML is stored against it
                 ResultSet makerCheckerRs=null;
                 // Stays -1 when the cursor is null or empty, and the update below then uses
                 // ActionId -1.
                 int nActionId=-1;
                 PreparedStatement pstmtUpdate=null;
			makerCheckerRs = (ResultSet)cstmt.getObject(11);
			if (makerCheckerRs!= null && makerCheckerRs.next()) { nActionId=makerCheckerRs.getInt(1); StrBuff.append(xmlgen.writeValueOf("ActionId", String.valueOf(nActionId)));
                         makerCheckerRs.close(); }
       try{ pstmtUpdate = conn.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
			// The stored XML starts at the first "<NGO" in the request text. If that marker is
			// absent, substring(-1) throws, and the call ends in an error.
			String sInputStr = xmlParser.toString();
                 	pstmtUpdate.setString(1, sInputStr.substring(sInputStr.indexOf("<NGO")));
		 	pstmtUpdate.setInt(2, nActionId);
			pstmtUpdate.executeUpdate();
                  	pstmtUpdate.close();
              			 }
			catch(Exception e1)
			{
				// Errors while storing the request XML are logged and rethrown, so the call ends in
				// an error instead of returning the status and ActionId.
				DatabaseTransactionServer.errorlog.debug("", e1 );
                      if (makerCheckerRs != null) makerCheckerRs.close();
                       if (pstmtUpdate != null) pstmtUpdate.close();
				throw e1;
			}  
                }
			}
	        StrBuff.append(xmlgen.closeOutputFile("NGOChangeGroupProperty"));	
		}catch (SQLException sqle) {
				DatabaseTransactionServer.errorlog.debug("", sqle );
				errno = -1003;
				errstr = sqle.getMessage();
		} catch (NumberFormatException    nfe) {
				DatabaseTransactionServer.errorlog.debug("", nfe );
				errno = -1012;
		} catch (NullPointerException e) {
				DatabaseTransactionServer.errorlog.debug("", e );
				errno = -1001;
		} catch (Exception e) {
				DatabaseTransactionServer.errorlog.debug("", e );
				errno = -1000;
				errstr = e.toString();
		} catch(Error e) {
				errno = -1000;
				errstr = e.toString();
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {}
			// Thrown only after the statement is closed; errors from close are ignored.
			if(errno != 0){
				throw new JTSException(errno,errstr);
			}
		}
		// Reached only when no error code was set.
		return StrBuff.toString();
		
	}
}
