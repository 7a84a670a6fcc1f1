/*
 * Returns the cabinet's build version to a caller who passes a user check and then a rights check.
 * PRTCheckUser validates the caller and gives the login user index and a status. Next, the ACL
 * fields of the PDBCabinet row are passed to PRTCheckRights, whose privilege output must be '1'
 * before buildversion is read. Each failing stage writes its own Status and Error into the reply
 * instead of throwing. Only exceptions become a JTSException, raised after the statements and
 * result set are closed.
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
import java.sql.Statement;

public class NGOGetBuildVersion extends NGOServerInterface {

	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException
	{
		StringBuffer	sbOutputXML			= null;
		CallableStatement db_cs				= null;
		ResultSet			db_rs				= null;
		Statement db_stmt = null;
		int returnCode		= 0;
		String errDescription	= null;
		Object objData			= null;

		try
		{
			int nUserDBId			= Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			int nLoginUserIndex		= 0;
			int nUserStatus			= 0;
			// Out parameters 3, 4 and 5 are integers. Parameter 3 is read as the login user index
			// and 5 as the status. Parameter 4 is registered but not read.
			db_cs = con.prepareCall("exec PRTCheckUser ?,?,?,?,?");
			db_cs.setInt(1,nUserDBId);
			db_cs.setString(2, DatabaseTransactionServer.hostName);
			db_cs.registerOutParameter(3, java.sql.Types.INTEGER);
			db_cs.registerOutParameter(4, java.sql.Types.INTEGER);
			db_cs.registerOutParameter(5, java.sql.Types.INTEGER);	
			db_cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			db_cs.execute();

			db_rs 			= db_cs.getResultSet();
			nLoginUserIndex		= db_cs.getInt(3);
			nUserStatus		= db_cs.getInt(5);

			String sUACRootPartitionIndex	= "";
			char cACLMoreFlag		= 0;
			String sACIndex			= "";

			StringBuffer query_skeleton = new StringBuffer(500);
			sbOutputXML = new StringBuffer(500);

			sbOutputXML.append(xmlGen.createOutputFile("NGOGetBuildVersion"));

			// A negative user status skips the cabinet and rights checks. The reply then holds
			// only that status and its error text.
			if(nUserStatus >= 0)
			{
				db_stmt = con.createStatement();
				query_skeleton.setLength(0);
				query_skeleton.append("SELECT ");
				query_skeleton.append("ACLMoreFlag,ACL ");
				query_skeleton.append("from ");
				query_skeleton.append("PDBCabinet");
				db_rs = db_stmt.executeQuery(query_skeleton.toString());
			if(db_rs != null)
			{
				// No PDBCabinet row gives status -50110 and an early return. The finally block
				// still runs and closes db_cs, db_rs and db_stmt.
				if(!db_rs.next())
				{
					int nCabinetStatus	= -50110;
					sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(nCabinetStatus)));
					sbOutputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(nCabinetStatus, con, nUserDBId)));
					sbOutputXML.append("\n");
					sbOutputXML.append(xmlGen.closeOutputFile("NGOGetBuildVersion"));
					return sbOutputXML.toString();
				}

				sUACRootPartitionIndex = "";
				objData = db_rs.getString(1);
				// Only the first character of ACLMoreFlag is kept. NULL becomes char 0, which
				// later binds parameter 8 as NULL.
				cACLMoreFlag = (db_rs.wasNull()) ? (char)0 : ((String)objData).charAt(0);
				objData = db_rs.getString(2);
				sACIndex = (db_rs.wasNull()) ? (String)null : ((String)objData).trim();
			}

				// The PRTCheckUser statement is closed before db_cs is reused, because finally
				// closes only the last statement assigned to it.
				db_cs.close();
				// Parameter 1 is the login user index from PRTCheckUser. Parameters 2 to 4 are
				// fixed values, 6 and 7 are NULL, and 8 and 9 come from the cabinet row.
				// Parameters 5, 10 and 11 are outputs, and only 5 and 11 are read.
				db_cs = con.prepareCall("exec PRTCheckRights ?,?,?,?,?,?,?,?,?,?,?");
				db_cs.setInt(1,nLoginUserIndex);
				db_cs.setString(2,String.valueOf('C')+" ");
				db_cs.setInt(3,0);
				db_cs.setInt(4,2);
				db_cs.registerOutParameter(5,java.sql.Types.CHAR);
				db_cs.setNull(6,java.sql.Types.SMALLINT);
				db_cs.setNull(7,java.sql.Types.CHAR);
				if(cACLMoreFlag != (char)0)
					db_cs.setString(8,String.valueOf(cACLMoreFlag)+"");
				else
					db_cs.setNull(8,java.sql.Types.CHAR);
				if(sACIndex != null)
					db_cs.setString(9,sACIndex);
				else
					db_cs.setNull(9,java.sql.Types.CHAR);
				db_cs.registerOutParameter(10,java.sql.Types.CHAR);
				db_cs.registerOutParameter(11,java.sql.Types.INTEGER);

				db_cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));

				db_cs.execute();
				db_rs = db_cs.getResultSet();			

				// If out parameter 5 comes back NULL, getString returns null and charAt throws,
				// which ends as code -1001.
				char cLoginUserPrivi	= (db_cs.getString(5)).charAt(0);
				int nRightsStatus	    = db_cs.getInt(11);

				// The two tests on nRightsStatus are exclusive, so exactly one of the error branch
				// or the privilege branch runs.
				if(nRightsStatus < 0 )
				{
					sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(nRightsStatus)));
					sbOutputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(nRightsStatus , con, nUserDBId)));
				}

				if(nRightsStatus >= 0)
				{
					// Only privilege '1' lets the build version be read. Any other value reports
					// status -50002.
					if(cLoginUserPrivi == '1')
					{
						// Closing the first Statement also closes the PDBCabinet ResultSet it
						// produced, before db_rs is reassigned.
						db_stmt.close();
						db_stmt = con.createStatement();
						query_skeleton.setLength(0);
						query_skeleton.append("SELECT ");
						query_skeleton.append("buildversion ");
						query_skeleton.append("FROM ");
						query_skeleton.append("pdbcabinet");
						db_rs = db_stmt.executeQuery(query_skeleton.toString());
						// If pdbcabinet returns no row, no Status or BuildVersion is written, but
						// the reply is still closed normally below.
						if(db_rs != null)
							if(db_rs.next())
							{
								objData 					= db_rs.getString(1);
								String sBuildVersion        = db_rs.wasNull() ? (String)null : ((String)objData).trim();
								// The Status written on success is the non-negative rights status,
								// not a fixed 0.
								sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(nRightsStatus)));
								sbOutputXML.append("\n");
								sbOutputXML.append(xmlGen.writeValueOf("BuildVersion", sBuildVersion));
							}
					}
					else
					{
						int nPrivilegeStatus	= -50002;
						sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(nPrivilegeStatus)));
						sbOutputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(nPrivilegeStatus, con, nUserDBId)));
					}
				}
			}
			else
			{
				sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(nUserStatus)));
				sbOutputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(nUserStatus, con,nUserDBId )));
			}

			// Every path that reaches here, whether success or a status error, gets the same
			// newline and closing tag.
			sbOutputXML.append("\n");
			sbOutputXML.append(xmlGen.closeOutputFile("NGOGetBuildVersion"));
		}catch(SQLException sqlEx){
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			returnCode	= -1003;
			if(sqlEx.getErrorCode() == 0){
				errDescription	= (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
			}else{
				errDescription	= sqlEx.getMessage();
			}
		}catch(NullPointerException nullEx){
			DatabaseTransactionServer.errorlog.debug("", nullEx);
			returnCode	= -1001;
		}catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			returnCode	= -1000;
			errDescription	= e.toString();
		}catch(Error err){
			// Unlike NGOGetAttachment, Errors are logged here before being turned into -1000.
			DatabaseTransactionServer.errorlog.debug("", err);
			returnCode	= -1000;
			errDescription	= err.toString();
		}finally{
			try{
				if (db_cs != null) db_cs.close();
				if(db_rs != null) db_rs.close();
				if (db_stmt != null) db_stmt.close();
				db_cs = null;
				db_rs = null;
				db_stmt = null;
			}catch(Exception e){}
			if (returnCode != 0){
				throw new JTSException(returnCode, errDescription);
			}
		}
		return sbOutputXML.toString();
	} // end of execute()
}
