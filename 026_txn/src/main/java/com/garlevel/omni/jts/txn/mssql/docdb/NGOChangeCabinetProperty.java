/*
 * Changes a cabinet's properties by reading optional values from the request XML, binding them to
 * the ten parameters of the PRTChangeCabinetProperty stored procedure, and building an XML reply
 * from what it returns. Request values that are left out are sent to the procedure as SQL NULL.
 * The first result set holds a status. A negative status adds an Error element; otherwise
 * login-user data and, from a second result set, the cabinet's current properties are written.
 * Failures are logged, the statement is closed, and a JTSException with a numeric main code is
 * thrown.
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

public class NGOChangeCabinetProperty extends NGOServerInterface{
		
	/**
	 * Returns the reply XML. The caller keeps the connection; this method opens and closes only
	 * its own statement and result set.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator gen)throws JTSException
	{
		StringBuffer outputXml=null;
		
		CallableStatement cstmt=null;
		int mainCode=0;
		String subCode=null;
		
		// Each flag stays at char 0 unless the request gives a value, and 0 later selects a NULL
		// parameter.
		char versionFlag = 0;
		char cabinetLockFlag = 0;
		char enableFTS = 0;
		char ownerInheritance = 0;
		
		// -1 marks "not supplied" for the security level and the image volume index.
		int sessionId = -1;
		int securityLevel = -1;
		int status = 0;
		int imageVolumeIndex = -1;
		String ftsDatabasePath = null;
		String cabinetName = null;
		java.sql.ResultSet rs=null;

		String sessionIdStr = null;
		String	sSecurityLevel = null;
		String	imageVolumeIndexStr = null;
		
		try
		{
			
			sessionIdStr = parser.getValueOf("UserDBId");
			// A missing or non-numeric UserDBId makes parseInt throw NumberFormatException, which
			// becomes main code -1012.
			sessionId = Integer.parseInt(sessionIdStr);
			String enableFTSStr = parser.getValueOf("EnableFTSFlag");
			// If <<enableFTS>> is not provided then it is default value of enableFTS.i.e. 0
			if (!enableFTSStr.equals("")) { enableFTS = enableFTSStr.charAt(0); }

			cabinetName = parser.getValueOf("CabinetName");

			sSecurityLevel = parser.getValueOf("SecurityLevel");
			if (!sSecurityLevel.equals("")) { securityLevel = Integer.parseInt(sSecurityLevel); }

			String versionFlagStr=parser.getValueOf("VersionFlag");
			// If <<versionFlag>> is not provided then it is default value of versionFlag.i.e. 0
			if (!versionFlagStr.equals("")) { versionFlag = versionFlagStr.charAt(0); }

			imageVolumeIndexStr = parser.getValueOf("ImageVolumeIndex");
			if (!imageVolumeIndexStr.equals("")) { imageVolumeIndex = Integer.parseInt(imageVolumeIndexStr); }

			ftsDatabasePath = parser.getValueOf("FTSDatabasePath");

			String cabinetLockFlagStr = parser.getValueOf("CabinetLockFlag");
			// If <<cabinetLockFlag>> is not provided then it is default value of cabinetLockFlag.i.e. 0
			if (!cabinetLockFlagStr.equals("")) { cabinetLockFlag = cabinetLockFlagStr.charAt(0); }
	
			// If <<OwnerInheritance>> is not provided then it is default value of OwnerInheritance.i.e. 0
			String ownerInheritanceStr=parser.getValueOf("OwnerInheritanceFlag");
			if (!ownerInheritanceStr.equals("")) { ownerInheritance = ownerInheritanceStr.charAt(0); }
			
			// The parameters are, in order: session, host name, cabinet name, security level,
			// version flag, image volume index, FTS path, lock flag, FTS flag and owner
			// inheritance.
			cstmt=con.prepareCall ("exec PRTChangeCabinetProperty ?,?,?,?,?,?,?,?,?,?");
			cstmt.setInt(1,sessionId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);	

			if (cabinetName.equals(""))
			{ cstmt.setNull(3,java.sql.Types.CHAR); }
			else
			{ cstmt.setString(3, cabinetName); }

			// An explicit negative level is also sent as NULL, the same as an omitted one.
			if (securityLevel < 0)
			{ cstmt.setNull(4,java.sql.Types.INTEGER); }
			else 
			{ cstmt.setInt(4, securityLevel);	}
			
			if (versionFlag != 0)
			{ cstmt.setString(5, versionFlag+" "); }
			else
			{ cstmt.setNull(5,java.sql.Types.CHAR); }
			
			// Only positive indexes are sent. A request value of "0" and the default -1 both
			// become NULL.
			if (imageVolumeIndex > 0) { cstmt.setInt(6, imageVolumeIndex); }
			else {cstmt.setNull(6,java.sql.Types.INTEGER); }

			if (ftsDatabasePath.equals("")) { cstmt.setNull(7,java.sql.Types.CHAR); }
			else { cstmt.setString(7, ftsDatabasePath); }

			if (cabinetLockFlag != 0) { cstmt.setString(8, cabinetLockFlag+" "); }
			else { cstmt.setNull(8,java.sql.Types.CHAR); }

			if (enableFTS != 0) { cstmt.setString(9, enableFTS+" "); }
			else { cstmt.setNull(9,java.sql.Types.CHAR); }

			if (ownerInheritance != 0) { cstmt.setString(10, ownerInheritance+" "); }
			else { cstmt.setNull(10,java.sql.Types.CHAR); }

			// The timeout is looked up per cabinet name in the server properties.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));

			cstmt.execute();

			String loginUserRights = null;
			String loginUserIndex = null;
			String lockByUser = null;
			String cabName = null;
			String cabinetType = null;
			String creationDateTime = null;
			String sVersionFlag = null;
			String sSecLevel = null;
			String sCabinetLockFlag = null;
			String imgVolumeIndex = null;
			String sFTSDatabasePath = null;
			String sOwnerInheritance = null;
			
			
			rs=cstmt.getResultSet();
			// If no row comes back, status stays 0 and is reported like success.
			if(rs != null && rs.next())
			{	
				status=rs.getInt(1);
			}
					
			outputXml= new StringBuffer(500);
			outputXml.append(gen.createOutputFile("NGOChangeCabinetProperty"));
			outputXml.append(gen.writeValueOf("Status",String.valueOf(status)));
			if(status<0)
			{
				outputXml.append(gen.writeValueOf("Error",JTSDBError.getMessage(status,con,sessionId)));
				
			}
			else
			{
				// Columns 2 to 4 are read from the same row that held the status.
				loginUserRights = rs.getString(2);
				// wasNull is checked right after each getString, so a NULL column is written as
				// null instead of being trimmed.
				outputXml.append(gen.writeValueOf("LoginUserRights", (rs.wasNull()? null : loginUserRights.trim())));
				

				loginUserIndex = rs.getString(3);
				outputXml.append(gen.writeValueOf("LoginUserIndex", (rs.wasNull()? null : loginUserIndex.trim())));

				lockByUser = rs.getString(4);
				outputXml.append(gen.writeValueOf("LockByUser", (rs.wasNull()? null : lockByUser.trim())));
				
					
					// The cabinet's details come from a second result set. Without one, the reply
					// holds only the login data.
					if(cstmt.getMoreResults())
					{
						rs=cstmt.getResultSet();
						if(rs.next())
						{
							cabName = rs.getString(1);
							outputXml.append(gen.writeValueOf("CabinetName", (rs.wasNull()? null : cabName.trim())));
							
							cabinetType = rs.getString(2);
							outputXml.append(gen.writeValueOf("CabinetType", (rs.wasNull()? null : cabinetType.trim())));
														
							creationDateTime = rs.getString(3);
							outputXml.append(gen.writeValueOf("CreationDateTime", (rs.wasNull()? null : creationDateTime.trim())));

							sVersionFlag = rs.getString(4);	
							outputXml.append(gen.writeValueOf("VersionFlag", (rs.wasNull()? null : sVersionFlag.trim())));

							sSecLevel = rs.getString(5);
							outputXml.append(gen.writeValueOf("SecurityLevel", (rs.wasNull()? null : sSecLevel.trim())));
														
							sFTSDatabasePath = rs.getString(6);
							outputXml.append(gen.writeValueOf("FTSDatabasePath", (rs.wasNull()? null : sFTSDatabasePath.trim())));								

							sCabinetLockFlag = rs.getString(7);
							outputXml.append(gen.writeValueOf("CabinetLockFlag", (rs.wasNull()? null : sCabinetLockFlag.trim())));

							// Column 8 of this row is not read; the image volume index comes from
							// column 9 and owner inheritance from column 10.
							imgVolumeIndex = rs.getString(9);
							outputXml.append(gen.writeValueOf("ImageVolumeIndex", (rs.wasNull()? null : imgVolumeIndex.trim())));								

							sOwnerInheritance = rs.getString(10);
							outputXml.append(gen.writeValueOf("OwnerInheritance", (rs.wasNull()? null : sOwnerInheritance.trim())));								
						}

					}
									
			
			}
			rs.close();
			
			outputXml.append(gen.closeOutputFile("NGOChangeCabinetProperty"));
			
			
		}catch(SQLException e)
		{ 
			
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1003;
			// When the driver gives no vendor error code, the sub code is built from the
			// JTSSQLError text for the SQLState plus the state itself. Otherwise the driver's
			// message is used.
			if (e.getErrorCode() == 0) { subCode=new String(new JTSSQLError(e.getSQLState()).getMessage()+"(SQL State : "+e.getSQLState()+")");	}
			else { subCode=e.getMessage();}
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1012;				
		}
		catch (NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			// A NullPointerException in the body becomes -1001 with no sub code.
			mainCode=-1001;
		}
		catch(Exception e)
		{ 
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1000;
			subCode=e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			mainCode=-1000;
			subCode=e.toString(); 
		}
		finally
		{
			// Errors while closing are ignored so they cannot replace the main code set above.
			try
			{
				if(cstmt!=null) 
				  {cstmt.close();}
			}
			catch(Exception e){}
			
			
			
			// Throwing here replaces the normal return, so XML is returned only when mainCode is
			// still 0.
			if(mainCode!=0){ throw new JTSException(mainCode,subCode); } 
		}
		return(outputXml.toString());
	}  
}
