/*
 * Defines aliases for a keyword through the PRTCreateAlias procedure, which takes eleven
 * parameters. The request's Alias values are packed into up to six delimited strings of at most
 * 255 characters each. These fill parameters 6 to 11, and unused slots are set to NULL. Every
 * status row the procedure returns is written into the response, and any failure becomes a
 * JTSException with a numeric code.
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

public class NGODefineAliasForKeywords extends NGOServerInterface {
	@Override
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {

		CallableStatement stmt = null;
		StringBuffer outBuf = null;
		String keyword = null;
		String temp = null;
		String jtsErrMessage = null;
		int jtsErrCode = 0;
		try {
			int userDB = Integer.parseInt(parser.getValueOf("UserDBId"));

			keyword = parser.getValueOf("Keyword");
			temp = parser.getValueOf("GroupIndex");
			// An empty GroupIndex becomes 0; a non-numeric value, or one outside the short range,
			// ends in code -1012.
			short aliasGroupIndex = temp.equals("") ? (short)0 : Short.parseShort(temp);

			stmt = con.prepareCall("exec PRTCreateAlias ?,?,?,?,?,?,?,?,?,?,?");

			stmt.setInt(1, userDB);
			stmt.setString(2,DatabaseTransactionServer.hostName);
			// A one-character keyword is sent with a trailing space appended; keywords of any
			// other length go unchanged.
			if(keyword.length() != 1)
				stmt.setString(3, keyword);
			else
				stmt.setString(3, new StringBuffer().append(keyword).append(" ").toString());


			StringBuffer tempBuffer;
			int numAliases = parser.getNoOfFields("Alias");
			int ctr;
			// Next free alias parameter; only 6 to 11 are used for aliases.
			int nextAliasNameIndex = 6;
			if(numAliases > 0) {
				stmt.setInt(4, numAliases);
				stmt.setShort(5, aliasGroupIndex);

				temp = parser.getFirstValueOf("Alias");
				// When the first alias is exactly the character U+0016, it alone goes into
				// parameter 6 with no separator, and no further aliases are read.
				if(temp.equals(String.valueOf('\u0016')))
					stmt.setString(nextAliasNameIndex++,temp);
				else {
					tempBuffer = new StringBuffer(255);
					tempBuffer.append(temp);
					tempBuffer.append(JTSConstant.Char255);
					String aliasName = null;
					// pack aliases into parameters 6..11, each at most 255 characters
					for (ctr = 1;ctr < numAliases;ctr++) {
						aliasName = parser.getNextValueOf("Alias");

						// Each alias costs its length plus one separator. A 200-character first
						// alias leaves 201 characters in the buffer; a 60-character second alias
						// would need 262, over 255, so the first chunk goes to parameter 6 and a
						// new chunk starts with the second alias.
						if((tempBuffer.length() + aliasName.length() + 1) <= 255) {
							tempBuffer.append(aliasName);
							tempBuffer.append(JTSConstant.Char255);
						}
						else {
							// Once the chunk bound for parameter 11 is full, the loop stops and
							// that chunk is written just after the loop.
							if(nextAliasNameIndex == 11)
								break;
							stmt.setString(nextAliasNameIndex, tempBuffer.toString());
							nextAliasNameIndex++;
							tempBuffer = new StringBuffer(255);
							tempBuffer.append(aliasName);
							tempBuffer.append(JTSConstant.Char255);
						}
					}
					// The last open chunk is always bound here, since the loop only binds a chunk
					// when the next alias overflows it.
					stmt.setString(nextAliasNameIndex, tempBuffer.toString()); 
					nextAliasNameIndex++;
				}

				// Every alias parameter left unfilled up to 11 is set to NULL, so all eleven
				// parameters are bound before execution.
				for (ctr = nextAliasNameIndex; ctr < 12; ctr++) 
					stmt.setNull(ctr, java.sql.Types.CHAR);
			}
			else {
				// With no aliases the count is sent as NULL while the group index is still sent.
				stmt.setNull(4,java.sql.Types.INTEGER);
				stmt.setShort(5, aliasGroupIndex);
				for (ctr = 6; ctr < 12; ctr++) 
					stmt.setNull(ctr, java.sql.Types.CHAR);
			}

			int queryTimeOut = ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"));
			stmt.setQueryTimeout(queryTimeOut);

			stmt.execute();

			outBuf = new StringBuffer(500);
			outBuf.append(generator.createOutputFile("NGODefineAliasesForKeyword"));
			int results = -1;
			ResultSet rs = stmt.getResultSet();

			if (rs != null) {
				// Each returned row adds its own Status element, plus an Error for a negative one;
				// with no rows no Status is written at all.
				while(rs.next()) {
					results = rs.getInt(1);
					outBuf.append(generator.writeValueOf("Status", String.valueOf(results)));
					if (results < 0)
						outBuf.append(generator.writeValueOf("Error", JTSDBError.getMessage(results, con, userDB)));
				}
			}
			outBuf.append(generator.closeOutputFile("NGODefineAliasesForKeyword"));

		}catch(SQLException err) {			
			DatabaseTransactionServer.errorlog.debug("",err);
			jtsErrCode = -1003;
			// With a zero vendor error code a message is built only for SQL state 08S01; any other
			// state leaves the message null.
			if(err.getErrorCode() == 0){
				// Error message corresponding to SQL state.
				if(err.getSQLState().equalsIgnoreCase("08S01")){
					jtsErrMessage = new StringBuffer().append(new JTSSQLError(err.getSQLState()).getMessage())
							.append("(SQL State : ").append(err.getSQLState()).append(")").toString();
				}
			}
			else
				jtsErrMessage = err.getMessage();
		}
		catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("",nfe);
			jtsErrCode = -1012;
		} 
		catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("",npe);
			jtsErrCode = -1001;
		}
		catch(java.lang.Exception err){
			DatabaseTransactionServer.errorlog.debug("",err);
			jtsErrCode = -1000;
			jtsErrMessage = err.toString();
		}
		catch(java.lang.Error err){
			// Errors are not logged, only mapped to code -1000 with their text.
			jtsErrCode = -1000;
			jtsErrMessage = err.toString();
		}
		finally{

			try{
				if(stmt != null)
					stmt.close();
			}
			catch(Exception e){
			}

			// Throwing from finally means the return below runs only when nothing was caught.
			if(jtsErrCode != 0)
				throw new JTSException(jtsErrCode, jtsErrMessage);
		}

		return outBuf.toString();
	}
}
