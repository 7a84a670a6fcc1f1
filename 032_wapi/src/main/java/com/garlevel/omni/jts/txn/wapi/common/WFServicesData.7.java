package com.garlevel.omni.jts.txn.wapi.common;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.txn.wapi.WFParticipant;
import com.garlevel.omni.jts.util.WFSUtil;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WFServicesData extends NGOServerInterface {

	/**
	  * Returns the given table or column name after checking that it holds only
	  * characters the database accepts in an unquoted name.
	  */
	private static String checkIdentifier(Connection con, String name) throws SQLException
	{
		String extra = con.getMetaData().getExtraNameCharacters();
		if (extra == null) {
			extra = "";
		}
		if (name == null || name.length() == 0) {
			throw new SQLException("Invalid identifier: " + name);
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && extra.indexOf(c) < 0) {
				throw new SQLException("Invalid identifier: " + name);
			}
		}
		return name;
	}

	/**
	  * Update Import File Table Status.
	  */
	private static String WFSetStatusForFile(Connection con, XMLParser input, XMLGenerator gen)
	{
		int mainCode=0, subCode=0;

		Statement pstmt = null;
		
		ResultSet rs = null;		

		String engineName = null, subject=null, descr=null, errType="TEMPORARY";
		StringBuffer queryStr = new StringBuffer();
		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer tempXml = new StringBuffer(100);
		XMLGenerator xmlMain = new XMLGenerator();
		boolean commit = false;

		try 
		{
			engineName = input.getValueOf("EngineName", "", false);
			int sessionID = input.getIntOf("sessionID", (int)0, false);
			int dbType = ServerProperty.getReference().getDBType(engineName);

			String sTableName = input.getValueOf("TableName", "", true);
			String sFileIndex = input.getValueOf("FileIndex", "", true);
			String sFileName = input.getValueOf("FileName", "", true);
			String sFileType = input.getValueOf("FileType", "", true);				
			String sFileStatus = input.getValueOf("Status", "", true);
			String sSetEndTime = input.getValueOf("SetEndTime", "", true);	
			String noOfRecords = input.getValueOf("NoOfRecords", "", true);				
			String sRejectFile = input.getValueOf("RejectFile", "N", true);
			String sMessage = input.getValueOf("Message", "", true);
			String sMode = input.getValueOf("Mode", "N", false);
			boolean dupCheckRequired = input.getValueOf("DuplicationCheckRequired", "N", true).equalsIgnoreCase("Y");
			int processDefId = input.getIntOf("ProcessDefId", 0, true);				
			int activityId = input.getIntOf("ActivityId", (int)0, true);
			String InternalCall=input.getValueOf("InternalCall","N" ,true);

			WFParticipant objUser = WFSUtil.WFCheckSession(con,sessionID);

			if(objUser != null || InternalCall.equalsIgnoreCase("Y"))
			{
				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				pstmt = con.createStatement();

				int rows = 0;

				if(sMode.equalsIgnoreCase("U"))
				{
					Long.parseLong(sFileIndex.trim());
					if((sRejectFile != null && sRejectFile.equalsIgnoreCase("Y")) || sFileStatus.equals("C") || sFileStatus.equals("S") ) {
						queryStr.append("Update ");
						queryStr.append(checkIdentifier(con, sTableName));
						queryStr.append(" SET FileStatus = ");
						if(sFileStatus.equals("X")) {
							queryStr.append(" N'X' ");
						}
						else if(sFileStatus.equals("C") || sFileStatus.equals("S")) {
							queryStr.append(" N'C' ");
						}
						else if(sFileStatus.equals("F")) {
							queryStr.append("N'F'");
						}
						queryStr.append(" WHERE FileIndex = ");
						queryStr.append(sFileIndex);
						queryStr.append(" AND FileName = ");
						queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));
						queryStr.append(" AND FileStatus in (N'I', N'C') ");

						rows = pstmt.executeUpdate(queryStr.toString());

        				queryStr = new StringBuffer(100);
					}

					queryStr.append("Update WFImportFileData SET FileStatus = ");
					if(sFileStatus.equals("X") || sFileStatus.equals("F")) {
						queryStr.append(" N'F' ");
					}
					else if(sFileStatus.equals("C") || sFileStatus.equals("S")) {
						queryStr.append(" N'S' ");
					}
					if(sSetEndTime != null && sSetEndTime.equalsIgnoreCase("Y"))
					{
						queryStr.append(", EndTime = ");

						if( dbType==2 ){
							queryStr.append(" systimestamp ");
						}
						else{
							queryStr.append(WFSUtil.getDate(dbType));
						}

					}

					if(Integer.parseInt(noOfRecords) >= 0)
					{
						queryStr.append(", TotalRecords = ");
						queryStr.append(noOfRecords);
					}

					if(sMessage != null && !sMessage.equalsIgnoreCase(""))
					{
						queryStr.append(", Message = ");
						queryStr.append(WFSUtil.TO_STRING(sMessage,true, dbType));
					}

					queryStr.append(" WHERE FileIndex = ");
					queryStr.append(sFileIndex);
					queryStr.append(" AND FileName = ");
					queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));
					queryStr.append(" AND FileStatus in (N'I', N'S')");

					rows = pstmt.executeUpdate(queryStr.toString());

					if(rows <= 0)
					{
						mainCode = 400;
						subCode = 804;
						subject = WFSErrorMsg.getMessage(mainCode);
						errType = "TEMPORARY";
					}
				}
				else if(sMode.equalsIgnoreCase("N"))
				{
					String newFileIndex = null;
					boolean isDuplicate = false;

					if (dupCheckRequired) {
						queryStr.append("SELECT FileIndex FROM WFImportFileData_");
						queryStr.append(processDefId);
						queryStr.append("_");
						queryStr.append(activityId);
						queryStr.append(" WHERE ");
						queryStr.append(WFSUtil.TO_STRING("fileName",false, dbType));
						queryStr.append(" = ");
						queryStr.append(WFSUtil.TO_STRING(WFSUtil.TO_STRING(sFileName, true, dbType),false, dbType));

						rs = pstmt.executeQuery(queryStr.toString());
						if ( rs != null) {
							if (rs.next()) {
								isDuplicate = true;
								sFileStatus = "F";
								sMessage = "Duplicate FileName " + rs.getInt("FileIndex") + " " + sMessage;
							}   	
						}  
						rs.close();
						rs = null;
					}
					
					queryStr = new StringBuffer(200);

					queryStr.append("INSERT INTO WFImportFileData (");

					// these databases take the file index from a sequence
					if(dbType == 2 || dbType == 3) {
						queryStr.append("FileIndex,");
						newFileIndex = WFSUtil.nextVal(con, "SEQ_WFImportFileId", dbType);
					}

					queryStr.append(" FileName, FileType, FileStatus,");
					queryStr.append(" StartTime, ProcessedBy, Message ) VALUES ( ");
					if(dbType == 2 || dbType == 3) {
						queryStr.append(newFileIndex);
						queryStr.append(", ");
					}
					queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));
					queryStr.append(", ");
					queryStr.append(WFSUtil.TO_STRING(sFileType,true, dbType));
					queryStr.append(", ");
					if(sFileStatus.equalsIgnoreCase("C") || sFileStatus.equalsIgnoreCase("S")) {
						queryStr.append(" N'S' ");
					} else if(sFileStatus.equalsIgnoreCase("I")) {
						queryStr.append(" N'I' ");
					} else {
						queryStr.append(" N'F' ");
					}
					queryStr.append(", ");

					if ( dbType==2 ) {
						queryStr.append(" systimestamp ");
					}
					else {
						queryStr.append(WFSUtil.getDate(dbType));
					}

					queryStr.append(", ");
					queryStr.append(WFSUtil.TO_STRING(objUser.getname(),true, dbType));
					queryStr.append(", ");
					queryStr.append(WFSUtil.TO_STRING(sMessage,true, dbType));
					queryStr.append(")");

					rows = pstmt.executeUpdate(queryStr.toString());
					if(rows <= 0)
					{
						mainCode = 400;
						subCode = 0;
					}

					// here the file index is an identity generated by the insert
					if(dbType == 1) {
						rs = pstmt.executeQuery("SELECT @@IDENTITY");
						if(rs.next())
							newFileIndex = rs.getString(1);
					}

					if (dupCheckRequired) {
						if ( !isDuplicate ) {

							queryStr = new StringBuffer(200);

							queryStr.append("INSERT INTO WFImportFileData_");    
							queryStr.append(processDefId);    
							queryStr.append("_");    
							queryStr.append(activityId);    
							queryStr.append(" (FileIndex, FileName, UploadTime) Values (");    
							queryStr.append(newFileIndex);
							queryStr.append(", ");    				    				
							queryStr.append(WFSUtil.TO_STRING(sFileName,true, dbType));    
							queryStr.append(", ");    				    				

							queryStr.append(WFSUtil.getDate(dbType));

							queryStr.append(")");
							rows = pstmt.executeUpdate(queryStr.toString());

							if (rows <= 0) {
								mainCode = 400;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
							}
						}
						else {
							mainCode = 15;
							subject = WFSErrorMsg.getMessage(mainCode);
							descr = WFSErrorMsg.getMessage(subCode);
						}
					}

					tempXml.append("<FileIndex>"); 
					tempXml.append(newFileIndex);
					tempXml.append("</FileIndex>");
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}
			else{
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
			}

			if (commit && !con.getAutoCommit()) {
				con.commit();
				con.setAutoCommit(true);
				commit = false;
			}

			if(mainCode == 0)
			{
				outputXML.append(xmlMain.createOutputFile("WFSetStatusForFile"));
				outputXML.append(tempXml);
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(xmlMain.closeOutputFile("WFSetStatusForFile"));
			}
		}
		catch(SQLException e) {
			WFSUtil.printErr(engineName, "",e);
			
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		}
		catch (Exception e) {
			WFSUtil.printErr(engineName, "",e);
			
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";					
			descr = e.toString();
		}
		finally
		{
			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			}
			catch (Exception e) {}

			if (rs != null) {
				try {
					rs.close();
				}
				catch(Exception e) {}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}	catch(Exception e) {}
				pstmt = null;
			}
		}

		if(mainCode != 0)
		{
			return WFSUtil.generalError("WFSetStatusForFile", engineName, xmlMain, mainCode, subCode, errType,subject, descr);
		}
		else {
			return outputXML.toString();
		}
	}

	/**
	  * Inserts one imported record into the given table, records a failed record
	  * and updates the file status on the last record or a rejected file.
	  */
	private static String WFMoveDataToTable(Connection con, XMLParser input, XMLGenerator xmlGen)
	{
		int mainCode=0, subCode=0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String engineName = null;
		int processDefId = 0;
		String sFileName=null, subject=null, descr=null, errType="TEMPORARY";

		StringBuffer queryStr = new StringBuffer(500);
		StringBuffer queryStr1 = new StringBuffer(100);
		StringBuffer queryStr2 = new StringBuffer(100);
		StringBuffer outputXML = new StringBuffer(100);
		XMLGenerator xmlMain = new XMLGenerator();

		String tableName = null;
		int sessionID = 0;
		int result = 0;
		Boolean failedCase = false;
		boolean commit = false;
		boolean lastRecord = false;
		String fileIndex=null, recordNo=null,record=null;
		String fileType = null, rejectFile=null, noOfRecords=null;
		String activityId=null;

		try
		{
			engineName = input.getValueOf("EngineName", "", false);
			sessionID = input.getIntOf("SessionID", (int)0, false);
			int noOfColumns = 0, startIndex = 0, endIndex = 0;
			String columnName = null, columnValue = null;
			int coltype = 0;
			tableName = input.getValueOf("TableName", "",false);
			processDefId = Integer.parseInt(input.getValueOf("ProcessDefId", "",false));
			sFileName = input.getValueOf("FileName", "",false);
			fileIndex = input.getValueOf("FileIndex", "",false);
			fileType = input.getValueOf("FileType", "",false);				
			recordNo = input.getValueOf("CurrentRecordNo", "",false);
			record = input.getValueOf("Record", "",false);				
			lastRecord = input.getValueOf("LastRecord", "N", true).equalsIgnoreCase("Y");				
			rejectFile = input.getValueOf("RejectFile", "",false);
			noOfRecords = input.getValueOf("NoOfRecords", "",false);
			activityId = input.getValueOf("ActivityId","",false);

			int dbType = ServerProperty.getReference().getDBType(engineName);

			WFParticipant objUser = WFSUtil.WFCheckSession(con,sessionID);

			if ( objUser != null ) {

				if (con.getAutoCommit()) {
					con.setAutoCommit(false);
					commit = true;
				}

				noOfColumns = input.getNoOfFields("ColumnData");

				queryStr.append("INSERT INTO ");    		
				queryStr.append(checkIdentifier(con, tableName));    		
				queryStr.append(" ( ");    		

				for ( int i=0; i<noOfColumns; i++ ) {

					startIndex = input.getStartIndex("ColumnData", endIndex, Integer.MAX_VALUE);
					endIndex = input.getEndIndex("ColumnData", startIndex, Integer.MAX_VALUE);

					columnName = input.getValueOf("ColumnName", startIndex, endIndex);
					columnValue = input.getValueOf("ColumnValue", startIndex, endIndex);
					coltype = Integer.parseInt(input.getValueOf("ColumnType", startIndex, endIndex));

					if ( i>0 ) {
						queryStr1.append(", ");   
						queryStr2.append(", ");   
					}
					queryStr1.append(checkIdentifier(con, columnName));    			
					// numeric types are written as they are, dates and strings through the helpers
					if ( (coltype == 3) || (coltype == 6) || (coltype == 4) ) {
						if(columnValue == null || columnValue.equalsIgnoreCase(""))
							queryStr2.append("null");   
						else {
							new BigDecimal(columnValue.trim());
							queryStr2.append(columnValue);    			
						}
					}
					else if ( coltype == 8 ) {
						queryStr2.append(WFSUtil.TO_DATE(columnValue,true, dbType));
					}
					else if ( coltype == 10 ) {
						queryStr2.append(WFSUtil.TO_STRING(columnValue,true, dbType));
					}
				}

				queryStr.append(queryStr1);
				queryStr.append(" ) VALUES (");    		
				queryStr.append(queryStr2);
				queryStr.append(")");    		

				WFSUtil.printOut(engineName,"[WFServicesData] [WFMoveDataToTable] Query to insert the record into the table >> "+queryStr);

				pstmt = con.prepareStatement(queryStr.toString());
				result = pstmt.executeUpdate();

				if ( result <= 0 ) {
					WFSUtil.printOut(engineName,"[WFServicesData] [WFMoveDataToTable] Insertion of record into the table failed");
					mainCode = 400;
					subCode = 804;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
					failedCase = true;
				}
			}
			else{
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if ( !failedCase ) {
				if ( !lastRecord ) {
					if (commit && !con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
						commit = false;
					}
				}
			}

			if(mainCode == 0)
			{
				outputXML.append(xmlMain.createOutputFile("WFMoveDataToTable"));
				outputXML.append("<Exception>\n");
				outputXML.append("<MainCode>0</MainCode>\n");
				outputXML.append("</Exception>\n");
				outputXML.append(xmlMain.closeOutputFile("WFMoveDataToTable"));
			}
		}
		catch(SQLException e) {
			WFSUtil.printErr(engineName, "",e);
			
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = e.getMessage();
			failedCase = true;
		}
		catch(WFSException e) {
			mainCode = 15;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = e.getErrorDescription();
			failedCase = true;

			WFSUtil.printErr(engineName, "WFSException occurred : ",e);
		}
		catch (Exception e) {
			WFSUtil.printErr(engineName, "",e);

			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";					
			descr = e.getMessage();
			failedCase = true;
		}
		finally
		{
			StringBuilder sbInputXML = new StringBuilder();
			XMLParser inputParser = new XMLParser();

			try {
				if (failedCase) {
					sbInputXML.append("<?xml version=\"1.0\"?>");
					sbInputXML.append("<WFMoveFailRecordToTable_Input>");
					sbInputXML.append(xmlGen.writeValue("Option","WFMoveFailRecordToTable"));
					sbInputXML.append(xmlGen.writeValue("EngineName",engineName));
					sbInputXML.append(xmlGen.writeValue("SessionID",String.valueOf(sessionID)));
					sbInputXML.append(xmlGen.writeValue("FileIndex",fileIndex));
					sbInputXML.append(xmlGen.writeValue("RecordNo",recordNo));
					sbInputXML.append(xmlGen.writeValue("Record",record));
					sbInputXML.append(xmlGen.writeValue("Message",descr));
					sbInputXML.append(xmlGen.writeValue("InternalCall","Y"));
					sbInputXML.append("</WFMoveFailRecordToTable_Input>");
					inputParser.setInputXML(sbInputXML.toString());
					WFFindClass.getReference().execute("WFMoveFailRecordToTable", engineName, con, inputParser, xmlGen);
				}

				if( lastRecord || (failedCase && rejectFile.equalsIgnoreCase("y")) ) {
					sbInputXML = new StringBuilder();
					sbInputXML.append("<?xml version=\"1.0\"?>");
					sbInputXML.append("<WFSetStatusForFile_Input>");
					sbInputXML.append(xmlGen.writeValue("Option","WFSetStatusForFile"));
					sbInputXML.append(xmlGen.writeValue("EngineName",engineName));
					sbInputXML.append(xmlGen.writeValue("SessionId",String.valueOf(sessionID)));
					sbInputXML.append(xmlGen.writeValue("TableName",tableName));
					sbInputXML.append(xmlGen.writeValue("FileIndex",fileIndex));
					sbInputXML.append(xmlGen.writeValue("FileName",sFileName));
					sbInputXML.append(xmlGen.writeValue("FileType",fileType));
					sbInputXML.append(xmlGen.writeValue("Status",(failedCase && rejectFile.equalsIgnoreCase("Y")) ? "F":"S"));
					sbInputXML.append(xmlGen.writeValue("RejectFile",rejectFile));
					sbInputXML.append(xmlGen.writeValue("NoOfRecords",noOfRecords));
					sbInputXML.append(xmlGen.writeValue("Mode","U"));
					sbInputXML.append(xmlGen.writeValue("Message",(failedCase && rejectFile.equalsIgnoreCase("Y")) ?  descr:"SUCCESS"));
					sbInputXML.append(xmlGen.writeValue("SetEndTime","Y"));
					sbInputXML.append(xmlGen.writeValue("DuplicationCheckRequired","N"));
					sbInputXML.append(xmlGen.writeValue("ProcessDefId",String.valueOf(processDefId)));
					sbInputXML.append(xmlGen.writeValue("ActivityId",activityId));
					sbInputXML.append(xmlGen.writeValue("InternalCall","Y"));
					sbInputXML.append("</WFSetStatusForFile_Input>");
					inputParser.setInputXML(sbInputXML.toString());
					WFFindClass.getReference().execute("WFSetStatusForFile", engineName, con, inputParser, xmlGen);
				}

				if (commit && !con.getAutoCommit()) {
					con.commit();
					con.setAutoCommit(true);
					commit = false;
				}
			}
			catch (Exception e) {}

			try {
				if (commit && !con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
					commit = false;
				}
			}
			catch (Exception e) {}					

			if (rs != null) {
				try {
					rs.close();
				}
				catch(Exception e) {}
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				}	catch(Exception e) {}
				pstmt = null;
			}
		}

		if(mainCode != 0)
		{
			return WFSUtil.generalError("WFMoveDataToTable", engineName, xmlMain, mainCode, subCode, errType,subject, descr);
		}
		else
		{
			return outputXML.toString();
		}
	}

}
