/*
 * Updates cabinet settings through stored procedure PRTChangeCabinetProperty and returns the
 * stored properties as XML. Each optional request value is reduced to a sentinel (char 0 for
 * flags, -1 for numbers) when absent, and each sentinel is bound as SQL NULL. After execution the
 * status output decides the reply: a negative status gives an Error tag, and otherwise each row of
 * the result-set output is written as property tags. Errors are mapped to negative codes and
 * rethrown after the statement is closed.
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

public class NGOChangeCabinetProperty extends NGOServerInterface {
    public String execute(Connection con, XMLParser objParserMain, XMLGenerator objGeneratorMain) throws JTSException {

		StringBuffer strOutputBuffer = null;
		CallableStatement objCStmt = null;
		int intERROR = 0;
		String strErrDesc = null;

		try {
			int intUserDBId = Integer.parseInt(objParserMain.getValueOf("UserDBId"));

			String strEnableFTSFlag = objParserMain.getValueOf("EnableFTSFlag");
			// Only the first character of the flag is used; an empty value becomes char 0, meaning
			// "not supplied".
			char chrEnableFTSFlag = (strEnableFTSFlag.equals(""))?(char)0:strEnableFTSFlag.charAt(0);

			String strCabinetName = objParserMain.getValueOf("CabinetName");

			// -1 marks a missing security level, so an explicit 0 is still sent.
			int intSecurityLevel = -1; 
			String strSecurityLevel = objParserMain.getValueOf("SecurityLevel");
			if(!strSecurityLevel.equals("")) intSecurityLevel = Integer.parseInt(strSecurityLevel);

			String strVersionFlag = objParserMain.getValueOf("VersionFlag");
			char chrVersionFlag = (strVersionFlag.equals(""))?(char)0:strVersionFlag.charAt(0);

			int intImageVolumeIndex = -1;
			String strImageVolumeIndex = objParserMain.getValueOf("ImageVolumeIndex");

			// A non-numeric ImageVolumeIndex throws NumberFormatException and gives error -1012.
			if(!strImageVolumeIndex.equals("")) intImageVolumeIndex = Integer.parseInt(strImageVolumeIndex);

			String strFTSDatabasePath = objParserMain.getValueOf("FTSDatabasePath");

			String strCabinetLockFlag = objParserMain.getValueOf("CabinetLockFlag");
			char chrCabinetLockFlag = (strCabinetLockFlag.equals(""))?(char)0:strCabinetLockFlag.charAt(0);

			// Owner inheritance flag
			String strOwnerInheritance = objParserMain.getValueOf("OwnerInheritanceFlag");
			char chrIFlag = (strOwnerInheritance.equals(""))?(char)0:strOwnerInheritance.charAt(0);
	
			// Twelve placeholders: 10 and 11 are outputs, and the rest are inputs bound below.
			objCStmt = con.prepareCall("{call PRTChangeCabinetProperty(?,?,?,?,?,?,?,?,?,?,?,?)}");
		
			objCStmt.setInt(1, intUserDBId);
			objCStmt.setString(2,DatabaseTransactionServer.hostName); //Mandatory
			
			if(strCabinetName.equals("")) objCStmt.setNull(3,java.sql.Types.CHAR);
			else objCStmt.setString(3,strCabinetName); 

			// The checks differ: a security level of 0 is sent, while an image volume index must
			// be above 0, so 0 or -1 goes as NULL.
			if(intSecurityLevel>=0) objCStmt.setInt(4, intSecurityLevel);
			else objCStmt.setNull(4,java.sql.Types.INTEGER); 

			if(chrVersionFlag != (char)0) objCStmt.setString(5, String.valueOf(chrVersionFlag));
			else objCStmt.setNull(5,java.sql.Types.CHAR); 

			if(intImageVolumeIndex>0) objCStmt.setInt(6, intImageVolumeIndex);
			else objCStmt.setNull(6,java.sql.Types.INTEGER); 

			if(strFTSDatabasePath.equals("")) objCStmt.setNull(7,java.sql.Types.CHAR);
			else objCStmt.setString(7,strFTSDatabasePath); 

			if(chrCabinetLockFlag != (char)0) objCStmt.setString(8, String.valueOf(chrCabinetLockFlag));
			else objCStmt.setNull(8,java.sql.Types.CHAR); 

			if(chrEnableFTSFlag != (char)0) objCStmt.setString(9, String.valueOf(chrEnableFTSFlag));
			else objCStmt.setNull(9,java.sql.Types.CHAR);

			objCStmt.registerOutParameter(10,java.sql.Types.INTEGER); 

			// Output 11 is registered with driver type code -10 and is read back below as a
			// ResultSet.
			objCStmt.registerOutParameter(11, -10 ); 
			
			// Owner inheritance flag
			if(chrIFlag != (char)0) objCStmt.setString(12, String.valueOf(chrIFlag));
			else objCStmt.setNull(12,java.sql.Types.CHAR);

			String strCabinetname = objParserMain.getValueOf("CabinetName");
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetname));

			objCStmt.execute();

			strOutputBuffer = null;

			java.sql.ResultSet rst = null;
			// The status from output 10 decides whether an Error tag or the property rows are
			// written.
			int intStatus = objCStmt.getInt(10);

			strOutputBuffer = new StringBuffer(500);
			strOutputBuffer.append(objGeneratorMain.createOutputFile("NGOChangeCabinetProperty"));
			strOutputBuffer.append(objGeneratorMain.writeValueOf("Status",String.valueOf(intStatus)));
			if(intStatus<0) strOutputBuffer.append(objGeneratorMain.writeValueOf("Error",JTSDBError.getMessage(intStatus,con,intUserDBId)));
			else{		
				// The result-set output is read only for a non-negative status; a null value
				// writes no property tags.
				rst = (java.sql.ResultSet) objCStmt.getObject(11);
				if(rst!=null){
					String strUserAdminRights = "";
					String strUserId="", strLockByUser="", strStoredCabinetName="", strCabinetType="", strCreationDateTime="", strVersion="", strSecurity="", strImgVolIndex="";
					try {
					// Each row writes one full set of property tags, so several rows give repeated
					// groups.
					while(rst.next()){
						strUserAdminRights = rst.getString(1);
						// wasNull refers to the getString just before it; for a SQL NULL column,
						// null is passed as the tag value instead of trimming.
						strOutputBuffer.append(objGeneratorMain.writeValueOf("LoginUserRights", (rst.wasNull())?null:strUserAdminRights.trim()));

						strUserId = rst.getString(2);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("LoginUserIndex", (rst.wasNull())?null:strUserId.trim()));

						strLockByUser = rst.getString(3);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("LockByUser", (rst.wasNull())?null:strLockByUser.trim()));

						strStoredCabinetName = rst.getString(4);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("CabinetName", (rst.wasNull())?null:strStoredCabinetName.trim()));

						strCabinetType = rst.getString(5);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("CabinetType", (rst.wasNull())?null:strCabinetType.trim()));

						strCreationDateTime = rst.getString(6);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("CreationDateTime", (rst.wasNull())?null:strCreationDateTime.trim()));

						strVersion = rst.getString(7);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("VersionFlag", (rst.wasNull())?null:strVersion.trim()));

						strSecurity = rst.getString(8);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("SecurityLevel", (rst.wasNull())?null:strSecurity.trim()));

						strFTSDatabasePath = rst.getString(9);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("FTSDatabasePath", (rst.wasNull())?null:strFTSDatabasePath.trim()));

						strCabinetLockFlag = rst.getString(10);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("CabinetLockFlag", (rst.wasNull())?null:strCabinetLockFlag.trim()));

						// Column 11 is not read; ImageVolumeIndex comes from column 12 and
						// OwnerInheritance from 13.
						strImgVolIndex = rst.getString(12);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("ImageVolumeIndex", (rst.wasNull())?null:strImgVolIndex.trim()));
	
						//Owner inheritance
						strOwnerInheritance = rst.getString(13);
						strOutputBuffer.append(objGeneratorMain.writeValueOf("OwnerInheritance", (rst.wasNull())?null:strOwnerInheritance.trim()));
					}
					} finally {
						// The inner finally closes the rows even when writing a tag throws partway
						// through.
						rst.close();
					}
				}
			}

			if(rst != null) {
				rst.close();
				rst = null;
			}

			strOutputBuffer.append(objGeneratorMain.closeOutputFile("NGOChangeCabinetProperty"));
		} catch(SQLException sqlEx) {
		    DatabaseTransactionServer.errorlog.debug("", sqlEx);
			intERROR = -1003;
			// When the driver gives error code 0, the message comes from JTSSQLError for the SQL
			// state, with that state added.
			if(sqlEx.getErrorCode() == 0)
				strErrDesc = new JTSSQLError(sqlEx.getSQLState()).getMessage() + "(SQL State : " + sqlEx.getSQLState() + ")";
			else
				strErrDesc = sqlEx.getMessage();
		} catch (NumberFormatException numberEx){
		    DatabaseTransactionServer.errorlog.debug("", numberEx);
			intERROR = -1012;
		} catch (NullPointerException nullEx){
		    DatabaseTransactionServer.errorlog.debug("", nullEx);
			intERROR = -1001; //Required elements are missing
		} catch (Exception exception) {
		    DatabaseTransactionServer.errorlog.debug("", exception);
			intERROR = -1000;
			strErrDesc = exception.toString();
		}
		catch (Error error) {
		    DatabaseTransactionServer.errorlog.debug("", error);
			intERROR = -1000;
			strErrDesc = error.toString();
		}
		finally {
			try{
				if(objCStmt != null){
					objCStmt.close();
					objCStmt = null;
				}
			} catch(Exception exc){
			}

			// Only a non-zero code throws; NumberFormatException and NullPointerException leave
			// the description null.
			if(intERROR != 0) throw new JTSException(intERROR, strErrDesc);    
		}
		// Reached only when no error code was set, so the buffer has been built.
		return strOutputBuffer.toString();
    }
}
