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
import java.sql.SQLException;

/**
 * Name		: NGOGetAlarmReminderCount
 * Description	: This class is called to get the Number of alarms or reminders of the alarm set for the 
 *			  specified user. Parses the input passed with XMLParser and then passed to stored 
 *			  procedure PRTGetAlarmReminderCount.
 *		Input Parameters	:
 *		   			UserDBId           : in : int       -> User database id
 *					SetForUser	   : in : char(1)   -> User Name
 * Output Parameters:
 *					status             : out: int          -> Return Status
 *					noOfReminders	   : out: int          -> Cumulative count of total reminder or 
 *									                           the alarms set for the specified user
 * Returns:
 *				 Zero(0) On successful, else Negative Number.
 */
public class NGOGetAlarmReminderCount extends NGOServerInterface
{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException	
	{	
		StringBuffer	sbOut = null;
		CallableStatement 	cstmt = null;
		int iError = 0;
		String sReason = null;

		try
		{
			int nUserDBId			    = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
											
			String sSetForUser	        = xmlParser.getValueOf("SetForUser");
			char cSetForUser	= '\u0000';										
			if(!sSetForUser.equals("")) {
				cSetForUser = sSetForUser.charAt(0);
			}
													
			String sDocumentType		= xmlParser.getValueOf("DocumentType");
			char cDocumentType	        = '\u0000';										
			if(!sDocumentType.equals("")) {
				cDocumentType = sDocumentType.charAt(0);
			}
			
			String sInformMode			= xmlParser.getValueOf("InformMode");
			char cInformMode	        = '\u0000';										
			if(!sInformMode.equals("")) {
				cInformMode = sInformMode.charAt(0);
			}										

			String sObjectIndex			= xmlParser.getValueOf("ObjectIndex");
			int nObjectIndex			    = 0;
			if(!sObjectIndex.equals("")){
				nObjectIndex= Integer.parseInt(sObjectIndex);
			}

			String sObjectType			= xmlParser.getValueOf("ObjectType");
			char cObjectType			= '\u0000';
			if(!sObjectType.equals("")) {
				cObjectType = sObjectType.charAt(0);
			}
								
			String sAlarmGenerated		= xmlParser.getValueOf("AlarmGenerated");
			char cAlarmGenerated		= '\u0000';										
			if(!sAlarmGenerated.equals("")) {
				cAlarmGenerated = sAlarmGenerated.charAt(0);
			}


			String sUserIndex			= xmlParser.getValueOf("UserIndex");
			int nUserIndex				= 0;
			if(!sUserIndex.equals("")) {
				nUserIndex = Integer.parseInt(sUserIndex);
			}
										
			String sCurrentDateTime		= xmlParser.getValueOf("CurrentDateTime");

			String sGetAllForUser		= xmlParser.getValueOf("GetAllForUser");
			char cGetAllForUser			= '\u0000';	
			if(!sGetAllForUser.equals("")) {
				cGetAllForUser = sGetAllForUser.charAt(0);
			}

			String sCountType			= xmlParser.getValueOf("CountType");
			char cCountType				= '\u0000';	
			if(!sCountType.equals("")) {
				cCountType = sCountType.charAt(0);
			}



			cstmt = con.prepareCall("{call PRTGetAlarmReminderCount(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1,  nUserDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);
			if(cSetForUser!='\u0000'){
				cstmt.setString(3,String.valueOf(cSetForUser));
			}else{
				cstmt.setNull(3,java.sql.Types.CHAR);
			}
			if(cDocumentType!='\u0000'){
				cstmt.setString(4,String.valueOf(cDocumentType));
			}else{
				cstmt.setNull(4,java.sql.Types.CHAR);
			}
			if(cInformMode!='\u0000'){
				cstmt.setString(5,String.valueOf(cInformMode));
			}else{
				cstmt.setNull(5,java.sql.Types.CHAR);
			}
			if(nObjectIndex!=0){
				cstmt.setInt(6,nObjectIndex);
			}else{
				cstmt.setNull(6,java.sql.Types.INTEGER);
			}
			if(cObjectType!='\u0000'){
				cstmt.setString(7,String.valueOf(cObjectType));
			}else{
				cstmt.setNull(7,java.sql.Types.CHAR);
			}
			if(cAlarmGenerated!='\u0000'){
				cstmt.setString(8,String.valueOf(cAlarmGenerated));
			}else{
				cstmt.setNull(8,java.sql.Types.CHAR);
			}
			if(nUserIndex!=0){
				cstmt.setInt(9,nUserIndex);
			}else{
				cstmt.setNull(9,java.sql.Types.INTEGER);
			}
			if(!sCurrentDateTime.equals("")){
				cstmt.setString(10,sCurrentDateTime);
			}else{
				cstmt.setNull(10,java.sql.Types.CHAR);
			}
			if(cGetAllForUser!='\u0000'){
				cstmt.setString(11,String.valueOf(cGetAllForUser));
			}else{
				cstmt.setNull(11,java.sql.Types.CHAR);
			}
			if(cCountType!='\u0000'){
				cstmt.setString(12,String.valueOf(cCountType));
			}else{
				cstmt.setNull(12,java.sql.Types.CHAR);
			}
			cstmt.registerOutParameter(13, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(14, java.sql.Types.INTEGER);
			cstmt.registerOutParameter(15, java.sql.Types.INTEGER);
			String sFlatReminderAlso	    = xmlParser.getValueOf("FlatReminderAlso");
			if(sFlatReminderAlso.equals("")){
				cstmt.setNull(16,java.sql.Types.CHAR);
			}else{
				cstmt.setString(16, sFlatReminderAlso);
			}
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cstmt.execute();
			int nStatus = cstmt.getInt(13);
			int nNoOfAlarms = 0;
			int nNoOfReminders =0;
			if(nStatus>=0){
				nNoOfAlarms = cstmt.getInt(14);
				nNoOfReminders = cstmt.getInt(15);
			}
			sbOut = new StringBuffer(100);
			sbOut.append(xmlGen.createOutputFile("NGOGetAlarmReminderCount"));
			sbOut.append(xmlGen.writeValueOf("Status", String.valueOf(nStatus)));
			if(nStatus<0){
				sbOut.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(nStatus, con, nUserDBId)));
			}else{
				if (nNoOfAlarms >=0) {
					sbOut.append(xmlGen.writeValueOf("AlarmCount", String.valueOf(nNoOfAlarms)));
				}
				if(nNoOfReminders >= 0){
					sbOut.append(xmlGen.writeValueOf("ReminderCount", String.valueOf(nNoOfReminders)));
				}
			}
			sbOut.append(xmlGen.closeOutputFile("NGOGetAlarmReminderCount"));

		}catch(SQLException e){
			iError = -1003;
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
				if(cstmt != null){
					cstmt.close();cstmt=null;
				}
			}catch(Exception e) {}
			if(iError != 0) throw (new JTSException(iError,sReason));
		}
		return sbOut.toString();
	}
}
