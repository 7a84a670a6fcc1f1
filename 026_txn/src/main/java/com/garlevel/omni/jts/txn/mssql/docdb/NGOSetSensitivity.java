/*
 * Sets password case sensitivity to Y or N, stored in the PWDSENSITIVITY column of PDBLICENSE.
 * PRTCheckUser first returns the caller's user index and a status. When that status is 0, the
 * caller must also belong to group index 2. If allowed, the code makes sure the table and column
 * exist, then updates or inserts the setting, and a switch from Y to N rewrites every password in
 * PDBUSER in upper case. The Status element and closing tag are appended in the finally block
 * after resources are closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOSetSensitivity extends NGOServerInterface
{
	/**
	*
	* This function sets the password case sensitivity.
	* @param objCon 	Connection Object
	* @param objParser 	Parser Object
	* @param objGen  	Generator Object
	* @exception JTSException :
	*/
	public String execute(Connection objCon, XMLParser objParser, XMLGenerator objGen) throws JTSException

	{
		StringBuffer objOutBuffer = null ;
		CallableStatement objCSAddLibraryToGroup = null;
		String strErrorDesc = null;
		ResultSet rsResults=null,rsTemp=null;
		Statement stmtTemp = null ;
		PreparedStatement ps=null;
		byte[] byrUserPassword=null;
		int iErrorCode = 0, intStatus = 0 ;

		try
		{
			objCSAddLibraryToGroup = objCon.prepareCall ("{call PRTCheckUser(?,?,?,?,?)}");

			int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			// Any value other than Y, ignoring case and surrounding spaces, becomes N, so an empty
			// Sensitivity turns case sensitivity off.
			String strSensitivity = objParser.getValueOf("Sensitivity").trim().toUpperCase();
			strSensitivity = strSensitivity.equalsIgnoreCase("Y")? "Y" : "N";

			objCSAddLibraryToGroup.setInt (1, iUserDBId);
			objCSAddLibraryToGroup.setString (2, DatabaseTransactionServer.hostName);

			//Setting Out Parameters...
			objCSAddLibraryToGroup.registerOutParameter (3, Types.INTEGER);
			objCSAddLibraryToGroup.registerOutParameter (4, Types.INTEGER);
			objCSAddLibraryToGroup.registerOutParameter (5, Types.INTEGER);

			objCSAddLibraryToGroup.execute();

			// Out parameter 3 is the user index and 5 is the status; parameter 4 is registered but
			// not read.
			int intUserIndex = objCSAddLibraryToGroup.getInt(3);
			intStatus = objCSAddLibraryToGroup.getInt(5);

			objOutBuffer = new StringBuffer(100);
			objOutBuffer.append(objGen.createOutputFile("NGOSetSensitivity"));

			// When the procedure status is 0 but the user is not in group index 2, the status
			// becomes -50012.
			int intGroupIndex = 2;

			stmtTemp = objCon.createStatement();

			if( intStatus == 0 )
			{
				// the user must be a member of group 2
				rsResults = stmtTemp.executeQuery("SELECT UserIndex FROM PDBGroupMember WHERE UserIndex = "+ intUserIndex +" AND GroupIndex = "+ intGroupIndex +"");

				if( !rsResults.next() )
					intStatus = -50012;
				else
					rsResults.close();
			}

			// A negative status, from the procedure or from the membership check, writes only an
			// error and changes nothing.
			if( intStatus < 0 )
			{
				objOutBuffer.append(objGen.writeValueOf("Error", JTSDBError.getMessage (intStatus, objCon, iUserDBId)));
			}
			else
			{
				// If PDBLICENSE is absent it is created with the column; if it exists without
				// PWDSENSITIVITY, the column is added. Either way, the later queries can rely on
				// the column.
				rsResults=stmtTemp.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'PDBLICENSE'");
				if(rsResults !=null && rsResults.next()) //if PDBLICENSE exists
				{
					// If table exists, check column exists
					rsTemp=stmtTemp.executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'PDBLICENSE' AND COLUMN_NAME = 'PWDSENSITIVITY'");
					if(rsTemp !=null && rsTemp.next()) 
						rsTemp.close();
					else
						stmtTemp.executeUpdate("ALTER TABLE PDBLICENSE ADD PWDSENSITIVITY CHAR(1)");
					rsResults.close();
				}
				else
					stmtTemp.executeUpdate("CREATE TABLE PDBLICENSE ( MAXNOOFFIXEDUSERS\tint ,\tENCRFIXEDUSERS\tVARCHAR(255),  PWDSENSITIVITY\tCHAR(1))");

				// The row count decides the write: zero rows inserts one row holding only
				// PWDSENSITIVITY, while any rows are all updated.
				rsResults = stmtTemp.executeQuery("SELECT COUNT(*) FROM PDBLICENSE");
				
				if(rsResults !=null && rsResults.next())
				{
					if(rsResults.getInt(1) > 0)
					{
						if(strSensitivity.equalsIgnoreCase("N"))
						{
							// when sensitivity changes from Y to N, passwords are stored in upper case
							rsTemp = stmtTemp.executeQuery("SELECT PWDSENSITIVITY FROM PDBLICENSE");
							
							if(rsTemp !=null && rsTemp.next())
							{
								String strTemp = rsTemp.getString(1);
								// A NULL stored setting counts as N, so going from NULL to N
								// rewrites no passwords.
								if(strTemp == null)
									strTemp = "N";
								strTemp = strTemp.trim().toUpperCase();
								rsTemp.close();
								// Only a change from Y to N rewrites passwords; N to Y, or no
								// change, leaves them as stored.
								if(strTemp.equalsIgnoreCase("Y")) //if earlier yes and now no
								{
									String strUserPasswd = "";
									String strCharSet = ServerProperty.getReference().getCharacterSet();
									int iUsrIndex = 0;
									rsTemp = stmtTemp.executeQuery("SELECT USERINDEX , PASSWORD FROM PDBUSER");
									ps = objCon.prepareStatement("Update PDBUSER set password = ? where userindex =?");
									while(rsTemp.next())
									{
										iUsrIndex = rsTemp.getInt(1);
										// Each password is decoded with the server character set,
										// trimmed, upper-cased, re-encoded and written back, so a
										// stored "Ab1" becomes "AB1". An empty decoded password is
										// written as NULL.
										strUserPasswd = JTSSecurity.decode(rsTemp.getBytes(2), strCharSet);
										byrUserPassword = JTSSecurity.encode( strUserPasswd.trim().toUpperCase().getBytes(strCharSet) );
										if(strUserPasswd.equals(""))
											ps.setNull(1,Types.VARBINARY);
										else
											ps.setBytes(1, byrUserPassword);
										
										ps.setInt(2,iUsrIndex);
										ps.execute();
									}
										rsTemp.close();
										ps.close();
								}
							}
						}
						// With no WHERE clause, every PDBLICENSE row receives the new setting.
						stmtTemp.executeUpdate("Update PDBLICENSE set PWDSENSITIVITY = '"+ strSensitivity +"'");
					}
					else
					{
						stmtTemp.executeUpdate("Insert into PDBLICENSE(PWDSENSITIVITY) values ('"+ strSensitivity+"')");
					}
				}
			}//else
			strErrorDesc = null;

			if(rsTemp != null) 
				rsTemp.close();
			if(rsResults != null)
				rsResults.close();
			if(stmtTemp != null)
				stmtTemp.close();
			if(objCSAddLibraryToGroup != null)
				objCSAddLibraryToGroup.close();
		}
		catch( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug ("", sqle);
			iErrorCode = -1003;
			if( sqle.getErrorCode() == 0 )
				strErrorDesc = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			else
				strErrorDesc = sqle.getMessage();
		}
		catch( NumberFormatException NumForEx )
		{
			DatabaseTransactionServer.errorlog.debug ("", NumForEx);
			iErrorCode = -1012;
		}
		catch( NullPointerException NullEx )
		{
			DatabaseTransactionServer.errorlog.debug ("", NullEx);
			iErrorCode = -1001;
		}
		catch( Exception GenEx )
		{
			DatabaseTransactionServer.errorlog.debug ("", GenEx);
			iErrorCode = -1000;
			strErrorDesc = GenEx.toString();
		}
		catch  (Error  ErEx)
		{
			DatabaseTransactionServer.errorlog.debug ("", ErEx);
			iErrorCode = -1000;
			strErrorDesc = ErEx.toString();
		}
		finally
		{
			try
			{
				if(rsTemp != null) 
					rsTemp.close();
       			if(rsResults != null)
           			rsResults.close();
           		if(stmtTemp != null)
               		stmtTemp.close();
				if(objCSAddLibraryToGroup != null)
					objCSAddLibraryToGroup.close();
				if(ps != null)
					ps.close();

				// Status goes in after the body, so in this reply any Error element comes before
				// Status; exceptions here are swallowed.
				objOutBuffer.append(objGen.writeValueOf("Status", String.valueOf(intStatus)));

				objOutBuffer.append(objGen.closeOutputFile("NGOSetSensitivity"));
			}catch(Exception e){}

			if( iErrorCode != 0)
				throw new JTSException(iErrorCode, strErrorDesc);
		}

		return (objOutBuffer.toString());

	} // end of execute
}
