/*
 * Reads cabinet properties through PRTGetCabinetProperty and writes them as an
 * NGOGetCabinetProperty XML reply. The first result set carries a status per row, plus the
 * caller's rights, index, lock owner, privileges and maker-checker flag. If the last status is not
 * negative, the second result set adds the cabinet's own fields inside the same Cabinet element. A
 * negative status produces an Error element instead. Exceptions become JTSException codes, raised
 * after the statement is closed.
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

public class NGOGetCabinetProperty extends NGOServerInterface{

	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException{
		StringBuffer sbOutputXML	= null;
		CallableStatement db_cs		= null;
		ResultSet db_rs				= null;
		Object objData				= null;
		int returnCode		= 0;
		String errDescription	= null;
		try{
			int nUserDBId			= Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String sLoginUserRights	= null;
			String sLockByUser		= null;
			String sPrivileges		= null;
			String sIsMakerChkEna	= null;
			// Despite the prefix this is a short, read with getShort and written out as a number.
			short sLoginUserIndex	= 0;
			db_cs	= con.prepareCall("exec PRTGetCabinetProperty ?,?");
			db_cs.setInt(1, nUserDBId);
			db_cs.setString(2, DatabaseTransactionServer.hostName);
			db_cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			db_cs.execute();
			String sCabinetName			= "";
			String sFTSDBPath			= null;
			String sCreationDateTime	= null;
			int nSecurityLevel			= 0;
			int nImageVolIndex			= 0;
			int retCode			= 0;
			char cCabType				= 0;
			char cVersionFlag			= 0;
			char cCabLockFlag			= 0;
			char cOwnerInheritance		= 0;
			sbOutputXML	= new StringBuffer(500);
			sbOutputXML.append(xmlGen.createOutputFile("NGOGetCabinetProperty"));
			db_rs = db_cs.getResultSet();
			// Each row appends its own Status element, and retCode ends as the last row's status.
			// A null or empty result set leaves retCode at 0, so the second result set is still
			// read.
			if(db_rs != null)
				while(db_rs.next()){
					retCode			= db_rs.getInt(1);
					sbOutputXML.append(xmlGen.writeValueOf("Status", String.valueOf(retCode)));
					if(retCode >= 0){
						objData					= db_rs.getString(2);
						// NULL columns in this first result set become empty strings. In the
						// second result set they become null.
						sLoginUserRights		= db_rs.wasNull() ? "" : ((String)objData).trim();
						sLoginUserIndex			= db_rs.getShort(3);
						objData					= db_rs.getString(4);
						sLockByUser				= db_rs.wasNull() ? "" : ((String)objData).trim();
						objData					= db_rs.getString(5);
						sPrivileges				= db_rs.wasNull() ? "" : ((String)objData).trim();
						objData					= db_rs.getString(6);
						sIsMakerChkEna			= db_rs.wasNull() ? "" : ((String)objData).trim();
						// The Cabinet element is opened here and closed at the end of the success
						// branch, after the cabinet fields.
						sbOutputXML.append("<Cabinet>\n");
						sbOutputXML.append(xmlGen.writeValueOf("LoginUserRights", sLoginUserRights));
						sbOutputXML.append(xmlGen.writeValueOf("LoginUserIndex", String.valueOf(sLoginUserIndex)));
						sbOutputXML.append(xmlGen.writeValueOf("LockByUser", sLockByUser));
						sbOutputXML.append(xmlGen.writeValueOf("Privileges", sPrivileges));
						sbOutputXML.append(xmlGen.writeValueOf("IsMakerCheckerEnabled", sIsMakerChkEna));
					}
				}
			// The decision uses only the last row's status, even if an earlier row was negative.
			if(retCode >= 0){
				if(db_cs.getMoreResults()){
					db_rs	= db_cs.getResultSet();
					while(db_rs.next()){
						objData				= db_rs.getString(1);
						sCabinetName		= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("CabinetName", sCabinetName));
						objData				= db_rs.getString(2);
						// Character columns keep only their first character. NULL becomes char 0,
						// which String.valueOf writes as a one-character string.
						cCabType			= db_rs.wasNull() ? (char)0 : ((String)objData).charAt(0);
						sbOutputXML.append(xmlGen.writeValueOf("CabinetType", String.valueOf(cCabType)));
						objData				= db_rs.getString(3);
						sCreationDateTime	= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("CreationDateTime", sCreationDateTime));
						objData				= db_rs.getString(4);
						cVersionFlag		= db_rs.wasNull() ? (char)0 : ((String)objData).charAt(0);
						sbOutputXML.append(xmlGen.writeValueOf("VersionFlag", String.valueOf(cVersionFlag)));
						nSecurityLevel		= db_rs.getInt(5);
						sbOutputXML.append(xmlGen.writeValueOf("SecurityLevel", String.valueOf(nSecurityLevel)));
						objData				= db_rs.getString(6);
						sFTSDBPath			= db_rs.wasNull() ? (String)null : ((String)objData).trim();
						sbOutputXML.append(xmlGen.writeValueOf("FTSDatabasePath", sFTSDBPath));
						objData				= db_rs.getString(7);
						cCabLockFlag		= db_rs.wasNull() ? (char)0 : ((String)objData).charAt(0);
						sbOutputXML.append(xmlGen.writeValueOf("CabinetLockFlag", String.valueOf(cCabLockFlag)));
						// Column 8 is not read. ImageVolumeIndex comes from column 9 and
						// OwnerInheritance from column 10.
						nImageVolIndex		= db_rs.getInt(9);
						sbOutputXML.append(xmlGen.writeValueOf("ImageVolumeIndex", String.valueOf(nImageVolIndex)));
						objData				= db_rs.getString(10);
						cOwnerInheritance	= db_rs.wasNull() ? (char)0 : ((String)objData).charAt(0);
						sbOutputXML.append(xmlGen.writeValueOf("OwnerInheritance", String.valueOf(cOwnerInheritance)));
					}
				}
				sbOutputXML.append("</Cabinet>\n");
			}else{
				sbOutputXML.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(retCode, con, nUserDBId)));
			}
			sbOutputXML.append(xmlGen.closeOutputFile("NGOGetCabinetProperty"));
			// db_cs is set to null after closing, so the finally block does not close it a second
			// time.
			db_cs.close();
			db_cs	= null;
		}catch(SQLException sqlEx){
			DatabaseTransactionServer.errorlog.debug("", sqlEx);
			returnCode	= -1003;
			if(sqlEx.getErrorCode() == 0){
				// With error code 0, a description is built only for SQLState 08S01. Any other
				// state leaves errDescription null.
				if(sqlEx.getSQLState().equalsIgnoreCase("08S01")){
					errDescription	= (new JTSSQLError(sqlEx.getSQLState())).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
				}
			}else{
				errDescription	= sqlEx.getMessage();
			}
		}catch(NumberFormatException nfEx){
			DatabaseTransactionServer.errorlog.debug("", nfEx);
			returnCode	= -1012;
		}catch(NullPointerException nullEx){
			DatabaseTransactionServer.errorlog.debug("", nullEx);
			returnCode	= -1001;
		}catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			returnCode	= -1000;
			errDescription	= e.toString();
		}catch(Error err){
			DatabaseTransactionServer.errorlog.debug("", err);
			returnCode	= -1000;
			errDescription	= err.toString();
		}finally{
			try{
				if (db_cs != null) db_cs.close();
				db_cs = null;
			}catch(Exception e){}
			// The exception carries the code chosen by the matching catch. Codes -1012 and -1001
			// carry no description.
			if (returnCode != 0){
				throw new JTSException(returnCode, errDescription);
			}
		}
		return sbOutputXML.toString();
	}
}
