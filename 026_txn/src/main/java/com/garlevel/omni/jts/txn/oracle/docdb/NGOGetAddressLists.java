/*
 * Reads a user database id and optional ordering values from the parsed request, calls stored
 * procedure PRTGetAddressLists, and returns its result as an XML reply. The procedure's status out
 * parameter decides the reply: a status of zero or more lists each cursor row with its index and
 * name plus a row count, and a negative status adds an error message looked up for that status.
 * Caught failures become JTSException codes, thrown from the finally block after the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

/**
 * DESCRIPTION: 
 *				This class is called to retrieve the address list details.
 *				The input is parsed with XMLParser and then passed to stored 
 *				procedure PRTGetAddressLists
 * INPUT PARAMETERS
 *				UserDBId              : in  INT    -> User Database Id
 *				OrderBy	              : in  INT    -> Order by column (Default 2)
 *				SortOrder             : in  CHAR   -> Sort order (Default 'A')
 * OUTPUT Parameters
 *				Status                : INT    -> Return status
 *				ListIndex             : CHAR   -> Index of the address list
 *				ListName              : CHAR   -> Name of the address list
 *				NoOfRecordsFetched    : INT    -> Number of address lists returned
 */
public class NGOGetAddressLists extends NGOServerInterface{

	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException{
		StringBuffer sb = null;
		CallableStatement cstmt = null;
		int iError = 0;
		String sReason = null;
						
		try{
		
			// An empty or non-numeric UserDBId makes parseInt throw NumberFormatException, which
			// is reported as -1012.
			int nUserDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
            String sOrderBy=xmlParser.getValueOf("OrderBy");
            // An empty OrderBy keeps the default of 2; for example, "3" gives 3.
            int nOrderBy = 2;
            if(!sOrderBy.equals("")) {
            	nOrderBy=Integer.parseInt(sOrderBy);
            }
            String sSortOrder = xmlParser.getValueOf("SortOrder");
			char cSortOrder = 'A'; 
			if(!sSortOrder.equals("")) {
			    // Only the first character is kept, so "Desc" becomes 'D'.
			    cSortOrder = sSortOrder.charAt(0);
			}
						
			// Positions 1 to 4 are inputs, 5 holds the status and 7 holds the row cursor.
			cstmt = con.prepareCall("{call PRTGetAddressLists(?,?,?,?,?,?,?)}");
			cstmt.setInt(1,nUserDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setInt(3,nOrderBy);
			cstmt.setString(4,String.valueOf(cSortOrder));
			cstmt.registerOutParameter(5,Types.INTEGER); 
			cstmt.registerOutParameter(6,Types.INTEGER); 
			cstmt.registerOutParameter(7,oracle.jdbc.OracleTypes.CURSOR);		
			// The timeout depends on the request's CabinetName.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			
			cstmt.execute();

			int iStatus = cstmt.getInt(5);
			int j =0;
			ResultSet rs = null;
			sb = new StringBuffer(500);
			sb.append(xmlGen.createOutputFile("NGOGetAddressLists"));
			sb.append(xmlGen.writeValueOf("Status", String.valueOf(iStatus)));
			if(iStatus >= 0){
				String str =null;
				rs = (ResultSet)cstmt.getObject(7) ;
				
				sb.append("<AddressLists>\n");
				while(rs.next()){
					j++;
					sb.append("<AddressList>\n");

					str = rs.getString(1);
					// wasNull refers to the getString call just before it, so a null column is
					// written as a null value instead of being trimmed.
					sb.append(xmlGen.writeValueOf("ListIndex", (rs.wasNull())?null:str.trim()));
					str =  rs.getString(2);
					sb.append(xmlGen.writeValueOf("ListName", (rs.wasNull())?null:str.trim()));

					sb.append("</AddressList>\n");
				}
				sb.append("</AddressLists>\n");
				// j counts the rows read, so three cursor rows give 3.
				sb.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(j)));
			}else{
				sb.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iStatus,con, nUserDBId)));
			}
			if(rs != null){
				rs.close();
				rs=null;
			}
			sb.append(xmlGen.closeOutputFile("NGOGetAddressLists"));
		}catch(SQLException e){
			iError = -1003;
			// With a vendor error code of 0, the reason comes from the SQL state mapping, followed
			// by the state itself.
			if(e.getErrorCode()==0)
			{
					sReason = 	(new JTSSQLError(e.getSQLState()).getMessage())+"(SQL State : "+e.getSQLState()+")";
			}else{
					sReason = e.getMessage();
			}
		}catch(NumberFormatException e){
			iError = -1012;
		}catch(NullPointerException e){
			iError = -1001;
		}catch(Exception excpExp){
			iError = -1000;
			sReason = excpExp.toString();
		}catch(Error err){
			iError = -1000;
			sReason = err.toString();
		}finally{
			try{
                if(cstmt != null) cstmt.close();
            }catch(Exception e) {}
			cstmt = null;
			// This throw runs after the close, so the return below is reached only when no error
			// was caught and sb was built.
			if(iError != 0) throw (new JTSException(iError,sReason));
		}
		return sb.toString();
	}
}
