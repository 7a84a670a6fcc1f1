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
 *			     This class is called to get all the alarms set for the specified user . 
 *				 Parses the input passed with XMLParser and then passed to stored 
 *				 procedure PRTGetAlarm.
 * 		INPUT PARAMETERS
 *				UserDBId				 :	in : int		-> User database id
 *				UserIndex				 :  in : int		-> UserIndex
 *				DocumentType			 :  in : char(1)	-> FolderType
 *				ObjectType				 :  in : char(1)	-> Object Type
 * 		OUTPUT PARAMETERS
 *				Status					 :  INT	      -> Return status
 *				AlarmIndex				 :  INT		  -> Index of the Alarms
 *				AlarmType				 :  CHAR	  -> Type of Alarm
 *				ObjectType				 :  CHAR	  -> TYPE OF OBJECT
 *				ObjectId				 :  INT	      -> TYPE OF OBJECT Id
 *				ObjectName				 :  CHAR      -> OBJECTNAME
 *				ActionType				 :  INT 	  -> TYPE OF ACTION
 *				AlarmGenerated			 :  CHAR(1)	  -> IS THE ALARM GENERATED
 *				AlarmDateTime			 :  always empty
 *				UserName				 :  CHAR 	  -> User name
 *				SetByUser				 :  SHORT	  -> User Who Set this Alarm
 *				SetForUser				 :  CHAR	  -> User for whom this alarm is set
 *				DocumentType			 :  CHAR	  -> Folder/Document
 *				InformMode				 :  CHAR	  -> Mode of Information
 *				Comment					 :  CHAR 	  -> Comment
 *				ISIndex					 :  CHAR      -> ISIndex (optional)
 *				DocumentSize			 :  CHAR      -> DocumentSize (optional, -1 if absent)
 *				NoOfPages				 :  CHAR	  -> NoofPages (optional, -1 if absent)
 *				CreatedByAppName		 :  CHAR      -> CreatedByAppName (optional)
 *				VersionNo  				 :  float	  -> version no (optional)
 */
public class NGOGetAlarms extends NGOServerInterface{
	public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException{
		StringBuffer sb = null;
		CallableStatement cstmt = null;
		int iError = 0;
		String sReason = null;
						
		try{
			ResultSet rs = null;
		    int nUserDBId=Integer.parseInt(xmlParser.getValueOf("UserDBId"));
            
			String sUserIndex=xmlParser.getValueOf("UserIndex");
			int nUserIndex = 0;
            if(!sUserIndex.equals("")) {
            	nUserIndex = Integer.parseInt(sUserIndex);
			}

			String sDocumentType = xmlParser.getValueOf("DocumentType");
			char cDocumentType = '\u0000';
			if(!sDocumentType.equals("")) {
				cDocumentType = sDocumentType.charAt(0);
			}

			String sObjectType = xmlParser.getValueOf("ObjectType");
			char cObjectType = '\u0000';
			if(!sObjectType.equals("")) {
				cObjectType = sObjectType.charAt(0);
			}
						
			cstmt = con.prepareCall("{call PRTGetAlarm(?,?,?,?,?,?,?)}");
			cstmt.setInt(1, nUserDBId);
			cstmt.setString(2, DatabaseTransactionServer.hostName);
			if(nUserIndex > 0){
				cstmt.setInt(3, nUserIndex);
			}else{
				cstmt.setNull(3, Types.INTEGER);
			}
			if(cDocumentType != '\u0000'){
				cstmt.setString(4, String.valueOf(cDocumentType));
			}else{
				cstmt.setNull(4, Types.CHAR);
			}
			if(cObjectType != '\u0000'){
				cstmt.setString(5,  String.valueOf(cObjectType));
			}else{
				cstmt.setNull(5, Types.CHAR);
			}
			cstmt.registerOutParameter(6,Types.INTEGER); 
			cstmt.registerOutParameter(7,oracle.jdbc.OracleTypes.CURSOR);		
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cstmt.execute();

			sb = new StringBuffer(500);
			sb.append(xmlGen.createOutputFile("NGOGetAlarms"));
			int iStatus = cstmt.getInt(6);
			sb.append(xmlGen.writeValueOf("Status", String.valueOf(iStatus)));
			rs=null;
			if(iStatus >= 0){
				String str =null;
				rs = (ResultSet) cstmt.getObject(7) ;
				if(rs!=null){
				
					sb.append("<Alarms>\n");
					while(rs.next()){
						sb.append("<Alarm>\n");
				
						sb.append(xmlGen.writeValueOf("AlarmIndex", String.valueOf(rs.getInt(1))));
						str =  rs.getString(2);
						sb.append(xmlGen.writeValueOf("AlarmType", String.valueOf((rs.wasNull())?'\u0000':str.charAt(0))));
             			str =  rs.getString(3);
						sb.append(xmlGen.writeValueOf("ObjectType", String.valueOf((rs.wasNull())?'\u0000':str.charAt(0))));
						sb.append(xmlGen.writeValueOf("ObjectId", String.valueOf(rs.getInt(4))));
		
			 			str =  rs.getString(5);
						sb.append(xmlGen.writeValueOf("ObjectName", (rs.wasNull())?"":str.trim()));
						sb.append(xmlGen.writeValueOf("ActionType", String.valueOf(rs.getInt(7))));
			 			
						str =  rs.getString(8);
						sb.append(xmlGen.writeValueOf("AlarmGenerated", String.valueOf((rs.wasNull())?'\u0000':str.charAt(0))));
						
						sb.append(xmlGen.writeValueOf("AlarmDateTime",""));
		
						str =  rs.getString(10);
						sb.append(xmlGen.writeValueOf("UserName", (rs.wasNull())?"":str.trim()));
						
						
						sb.append(xmlGen.writeValueOf("SetByUser", String.valueOf(rs.getShort(11))));
		
						str =  rs.getString(12);
						sb.append(xmlGen.writeValueOf("SetForUser", (rs.wasNull())?"":str.trim()));
		
						str =  rs.getString(13);
						sb.append(xmlGen.writeValueOf("DocumentType", String.valueOf((rs.wasNull())?'\u0000':str.charAt(0))));
						str =  rs.getString(14);
						sb.append(xmlGen.writeValueOf("InformMode", String.valueOf((rs.wasNull())?'\u0000':str.charAt(0))));
		
						str =  rs.getString(15);
						sb.append(xmlGen.writeValueOf("Comment", (rs.wasNull())?"":str.trim()));
		
						// Optional Parameters
						StringBuffer sbISINDEX=null;
						str =  rs.getString(16);
						sbISINDEX = new StringBuffer((rs.wasNull())?"null":str.trim());
						sbISINDEX.append("#");
						str =  rs.getString(17);
						sbISINDEX.append((rs.wasNull())?"null":str.trim());
						sb.append(xmlGen.writeValueOf("ISIndex", sbISINDEX.toString()));
						str =  rs.getString(18);
						if(rs.wasNull())
							sb.append(xmlGen.writeValueOf("DocumentSize", "-1"));
						else
							sb.append(xmlGen.writeValueOf("DocumentSize", str.trim()));
						str =  rs.getString(19);
						if(rs.wasNull())
							sb.append(xmlGen.writeValueOf("NoOfPages", "-1"));
						else
							sb.append(xmlGen.writeValueOf("NoOfPages", str.trim()));
						str =  rs.getString(20);
						sb.append(xmlGen.writeValueOf("CreatedByAppName", (rs.wasNull())?null:str.trim()));
						sb.append(xmlGen.writeValueOf("VersionNo", String.valueOf(rs.getFloat(21))));
						
						sb.append("</Alarm>\n");
					}
					sb.append("</Alarms>\n");
				    rs.close();
				}
				rs=null;
			}else{
				sb.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(iStatus,con, nUserDBId)));
			}	
			sb.append(xmlGen.closeOutputFile("NGOGetAlarms"));
			cstmt.close();cstmt=null;
			
		}catch(SQLException e){
                        DatabaseTransactionServer.errorlog.debug("", e);
			iError = -1003;
			if(e.getErrorCode()==0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
				{
					sReason = 	(new JTSSQLError(e.getSQLState()).getMessage())+"(SQL State : "+e.getSQLState()+")";
				}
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
		return sb.toString();
	}
}
