/*
 * Changes keyword authorizations through the PRTChangeKeyWordsAuth procedure, using the keyword
 * and flag pairs listed in the request or an authorize-all flag, scoped by an optional group
 * index. The pairs are packed into delimited chunks of at most 255 characters that fill procedure
 * parameters 4 to 15, with the pair count in parameter 16 and the flag in parameter 17. Each row
 * of the first result set is reported as a Status, with an Error message for negative values.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;

/**
* This class implements the interface to authorize a single keyword for all users / groups or to authorize all keywords for a single user / group.
**/


public class NGOAuthorizeKeyword extends NGOServerInterface {

	public NGOAuthorizeKeyword(){
		super();
	}

	public String execute(Connection p_connection, XMLParser p_xmlParser, XMLGenerator p_xmlGenerator) throws JTSException {

		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		int errCode = 0;
		String errDesc = null;

		try {
			int userDBId = Integer.parseInt(p_xmlParser.getValueOf("UserDBId"));
			String AuthorizeAllFlagstr = p_xmlParser.getValueOf("AuthorizeAllFlag");
			// Only the first character of AuthorizeAllFlag is used, and an empty value becomes
			// char 0 and is later sent as SQL NULL; an empty GroupIndex becomes 0, and a value
			// outside the short range raises NumberFormatException, reported as -1012.
			char AuthorizeAllFlag = (AuthorizeAllFlagstr.equals("") ? (char)0 : AuthorizeAllFlagstr.charAt(0));
			String GroupIndexStr = p_xmlParser.getValueOf("GroupIndex");
			short GroupIndex = (GroupIndexStr.equals("") ? (short)0 : Short.parseShort(GroupIndexStr));
				
			cstmt = p_connection.prepareCall( "exec PRTChangeKeyWordsAuth ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" );
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			cstmt.setShort(3,GroupIndex);
		
			int i = p_xmlParser.getNoOfFields("Keyword");
		
			int param = 4;

			if(i > 0) {
				String fld = p_xmlParser.getFirstValueOf("Keyword");
				// Keyword and AuthorizationFlag values are read in step, so the nth flag is paired
				// with the nth keyword.
				String val = p_xmlParser.getFirstValueOf("AuthorizationFlag");
		
				// A first keyword equal to the single character (char)22 is passed alone in
				// parameter 4, and the remaining pairs are not read.
				if(!(fld.equals("" + (char)22))) {
					StringBuffer strBuffer = new StringBuffer(255);
					strBuffer.append(fld);
					strBuffer.append(JTSConstant.Char255);
					strBuffer.append(val);
					strBuffer.append(JTSConstant.Char252);
				
					for(int j=1; j < i ; j++) {
						fld = p_xmlParser.getNextValueOf("Keyword");
						val = p_xmlParser.getNextValueOf("AuthorizationFlag");
						// Each pair needs its two lengths plus two separators; with 250 characters
						// buffered, keyword ABC and flag Y need 250+3+1+2=256, which is over 255,
						// so the buffer goes to the current parameter and a new chunk starts with
						// this pair.
						if(strBuffer.length() + fld.length() + val.length() + 2 <= 255) {
							strBuffer.append(fld);
							strBuffer.append(JTSConstant.Char255);
							strBuffer.append(val);
							strBuffer.append(JTSConstant.Char252);
						}
						else {
							// Chunks can fill only parameters 4 to 15: when 15 is reached the loop
							// stops, the current chunk goes to parameter 15 below, and later pairs
							// are not sent, while parameter 16 still carries the full count i.
							if( param == 15)
								break;
							cstmt.setString(param, strBuffer.toString());
							param++;
							strBuffer = new StringBuffer();
							strBuffer.append(fld);
							strBuffer.append(JTSConstant.Char255);
							strBuffer.append(val);
							strBuffer.append(JTSConstant.Char252);
						}
					}
					cstmt.setString(param, strBuffer.toString());
					param++;

				}
				else {
					cstmt.setString(4, fld);
					param++;
				}

			}
			// Unused chunk parameters up to 15 are sent as CHAR NULL, so with no keywords all of
			// parameters 4 to 15 are NULL.
			for(int l=param; l < 16; l++)
				cstmt.setNull(l,java.sql.Types.CHAR);

			if( i > 0)
				cstmt.setInt(16, i);
			else
				cstmt.setNull(16, java.sql.Types.INTEGER);

			if(AuthorizeAllFlag != 0)
				cstmt.setString(17, String.valueOf(AuthorizeAllFlag));
			else
				cstmt.setNull(17, java.sql.Types.CHAR);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(p_xmlParser.getValueOf("CabinetName")));
			cstmt.execute();

			outputXML = new StringBuffer(500);
			outputXML.append(p_xmlGenerator.createOutputFile("NGOAuthorizeKeyword"));

			ResultSet rs = cstmt.getResultSet();

			if (rs != null) {
				while (rs.next()) {
					int status = rs.getInt(1);
					outputXML.append(p_xmlGenerator.writeValueOf("Status", String.valueOf(status)));
					if(status < 0)
						outputXML.append(p_xmlGenerator.writeValueOf("Error", JTSDBError.getMessage(status, p_connection, userDBId)));
				}
			}
			outputXML.append(p_xmlGenerator.closeOutputFile("NGOAuthorizeKeyword"));
		}
		catch(SQLException e) {
			errCode = -1003;
			int iscode=e.getErrorCode();
			// For a SQL error with vendor code 0, a description is built only for SQL state 08S01,
			// and any other state leaves errDesc null.
			if (iscode==0){
				String sqlState = e.getSQLState();
				if(sqlState.equalsIgnoreCase("08S01")){
					errDesc = (new StringBuffer()).append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(sqlState).append(")").toString();
				}
			}
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1012;
		}
		catch(NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1001;
		}
		catch(Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e) {
			errCode = -1000;
			errDesc = e.toString();
		}
		finally {
			try {
				if (cstmt != null)
					cstmt.close();
			}
			catch( Exception e) {
				//do nothing
			}
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return outputXML.toString();
	}
}
