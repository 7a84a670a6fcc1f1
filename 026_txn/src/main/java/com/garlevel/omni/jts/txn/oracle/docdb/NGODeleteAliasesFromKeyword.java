/*
 * Deletes aliases of a keyword, optionally within a group, by calling the
 * PRTDeleteAliasesFromKeyword stored procedure, and returns the procedure's result as an XML
 * Status element. execute reads the user, keyword, group index and all Alias values, and passes an
 * empty keyword or a zero alias count as SQL NULL. The aliases go to the procedure as one string
 * with each name followed by JTSConstant.Char255. A negative result adds an Error message;
 * parsing, SQL and other failures become a JTSException with a type-specific code.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteAliasesFromKeyword extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
		throws JTSException
	{
		StringBuffer output = null;
		CallableStatement prStmt = null;		
		int errCode = 0;
		String errDesc = null;

		try
		{
			xmlParser.getValueOf("CabinetName");
			int iUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String szKeyword = xmlParser.getValueOf("Keyword");
			String szGroupIndex = xmlParser.getValueOf("GroupIndex");
			short iGroupIndex = 0;
			
			// An empty GroupIndex means group 0; a non-numeric one throws NumberFormatException,
			// reported as code -1012.
			if(szGroupIndex.equals(""))
				iGroupIndex = 0;
			else
				iGroupIndex = Short.parseShort(szGroupIndex);

			int iNoOfAliases = xmlParser.getNoOfFields("Alias");
			prStmt = con.prepareCall("{call PRTDeleteAliasesFromKeyword(?,?,?,?,?,?,?)}");

			prStmt.setInt		(1, iUserDBId);
			prStmt.setString	(2, DatabaseTransactionServer.hostName);
			if(!szKeyword.equals(""))
				prStmt.setString	(3, szKeyword);
			else
				prStmt.setNull(3, Types.CHAR);
			if(iNoOfAliases>0)
				prStmt.setInt		(4, iNoOfAliases);
			else
				prStmt.setNull(4,Types.INTEGER);
			prStmt.setShort		(5, iGroupIndex);
			
			// With no Alias fields the sixth argument carries the raw GroupIndex text instead of
			// an alias list.
			String szAliasList = szGroupIndex;

			if(iNoOfAliases>0)
			{
				String szAlias = xmlParser.getFirstValueOf("Alias");
				// Every alias, including the last, is followed by the separator, so aliases A and
				// B give A, separator, B, separator.
				szAliasList = (new StringBuffer().append(szAlias).append(JTSConstant.Char255)).toString();
				for(int j=1; j<iNoOfAliases; j++)
				{
					szAlias = xmlParser.getNextValueOf("Alias");
					szAliasList = (new StringBuffer().append(szAliasList).append(szAlias)).toString();
					szAliasList = (new StringBuffer().append(szAliasList).append(JTSConstant.Char255)).toString();
				}
			}

			prStmt.setString	(6, szAliasList);
			prStmt.registerOutParameter(7, java.sql.Types.INTEGER);

			prStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			prStmt.execute();
			int iResult = prStmt.getInt(7);

			output = new StringBuffer(500);
			output.append(xmlGen.createOutputFile("NGODeleteAliasesFromKeyword"));
			output.append(xmlGen.writeValueOf("Status", String.valueOf(iResult)));
			if(iResult < 0)
				output.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iResult, con, iUserDBId)));			
			output.append(xmlGen.closeOutputFile("NGODeleteAliasesFromKeyword"));

		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1003;
			// SQL errors without a vendor code are described through JTSSQLError by SQL state;
			// otherwise the driver's own message is used.
			if(e.getErrorCode() == 0)
				errDesc = new StringBuffer().append((new JTSSQLError(e.getSQLState())).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				errDesc = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1001;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		}
		finally
		{
			// The statement is closed only here, since the try block leaves it open; close
			// failures are ignored so they cannot replace the recorded error code.
			try
			{
				if(prStmt != null)
				{
					prStmt.close();
					prStmt = null;
				}
			}catch(Exception ne){}
							
			if(errCode != 0)
				throw new JTSException(errCode, errDesc);
		}
		return output.toString();
	}
}
