package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFFieldInfo;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WMInstrument extends NGOServerInterface
{

	/*
	 * Walks a dotted attribute path through the field cache and returns
	 * {last name, extObjId, wfType, mapped table, mapped column}.
	 */
	private String[] getAttributeInfo(LinkedHashMap<String, WFFieldInfo> cacheMap, String attribName){
		// Each dotted segment is upper-cased and looked up in the current level's child map; a
		// segment missing from that map throws NullPointerException.
		StringTokenizer strTokenizer = new StringTokenizer(attribName, ".");
		String toReturn = attribName;
		String tableName = null;	
		String columnName = null;
		int extObjId = 0;
		int wfType = 10;
		LinkedHashMap<String, WFFieldInfo> tempMap = cacheMap;
		while(strTokenizer.hasMoreTokens()){
			toReturn = strTokenizer.nextToken().toUpperCase();
			extObjId = tempMap.get(toReturn).getExtObjId();
			wfType = tempMap.get(toReturn).getWfType();
			// For external objects the table name is kept from the last level that maps one, while
			// the column is overwritten at every external level.
			if(extObjId > 0){	//if it is external object
				if(tempMap.get(toReturn).getMappedTable() != null)
					tableName = tempMap.get(toReturn).getMappedTable();
				columnName = tempMap.get(toReturn).getMappedColumn();
			}
			tempMap = tempMap.get(toReturn).getChildInfoMap();
		}
		// An empty path returns the input itself with extObjId 0, wfType 10 and null table and
		// column.
		return new String[]{toReturn,""+extObjId,""+wfType,tableName,columnName};
	}
	
	/**
	 * Maps an upper-cased name to {id, type}; keys must stay upper case because callers look them
	 * up in that form.
	 */
	private HashMap populateAliasMap(){
		HashMap aliasMap = new HashMap();
		
		aliasMap.put("VAR_INT1",new Object[]{101,3});
		aliasMap.put("VAR_INT2",new Object[]{102,3});
		aliasMap.put("VAR_INT3",new Object[]{103,3});
		aliasMap.put("VAR_INT4",new Object[]{104,3});
		aliasMap.put("VAR_INT5",new Object[]{105,3});
		aliasMap.put("VAR_INT6",new Object[]{106,3});
		aliasMap.put("VAR_INT7",new Object[]{107,3});
		aliasMap.put("VAR_INT8",new Object[]{108,3});
		aliasMap.put("VAR_FLOAT1",new Object[]{109,6});
		aliasMap.put("VAR_FLOAT2",new Object[]{110,6});
		aliasMap.put("VAR_DATE1",new Object[]{111,8});
		aliasMap.put("VAR_DATE2",new Object[]{112,8});
		aliasMap.put("VAR_DATE3",new Object[]{113,8});
		aliasMap.put("VAR_DATE4",new Object[]{114,8});
		aliasMap.put("VAR_LONG1",new Object[]{115,4});
		aliasMap.put("VAR_LONG2",new Object[]{116,4});
		aliasMap.put("VAR_LONG3",new Object[]{117,4});
		aliasMap.put("VAR_LONG4",new Object[]{118,4});
		aliasMap.put("VAR_STR1",new Object[]{119,10});
		aliasMap.put("VAR_STR2",new Object[]{120,10});
		aliasMap.put("VAR_STR3",new Object[]{121,10});
		aliasMap.put("VAR_STR4",new Object[]{122,10});
		aliasMap.put("VAR_STR5",new Object[]{123,10});
		aliasMap.put("VAR_STR6",new Object[]{124,10});
		aliasMap.put("VAR_STR7",new Object[]{125,10});
		aliasMap.put("VAR_STR8",new Object[]{126,10});
		aliasMap.put("VAR_DATE5",new Object[]{10006,8});
		aliasMap.put("VAR_DATE6",new Object[]{10007,8});
		aliasMap.put("VAR_LONG5",new Object[]{10008,4});
		aliasMap.put("VAR_LONG6",new Object[]{10009,4});
		aliasMap.put("VAR_STR9",new Object[]{10010,10});
		aliasMap.put("VAR_STR10",new Object[]{10011,10});
		aliasMap.put("VAR_STR11",new Object[]{10012,10});
		aliasMap.put("VAR_STR12",new Object[]{10013,10});
		aliasMap.put("VAR_STR13",new Object[]{10014,10});
		aliasMap.put("VAR_STR14",new Object[]{10015,10});
		aliasMap.put("VAR_STR15",new Object[]{10016,10});
		aliasMap.put("VAR_STR16",new Object[]{10017,10});
		aliasMap.put("VAR_STR17",new Object[]{10018,10});
		aliasMap.put("VAR_STR18",new Object[]{10019,10});
		aliasMap.put("VAR_STR19",new Object[]{10020,10});
		aliasMap.put("VAR_STR20",new Object[]{10021,10});
		
		aliasMap.put("PriorityLevel".toUpperCase(),new Object[]{1,3});
		aliasMap.put("processinstanceid".toUpperCase(),new Object[]{2,10});
		aliasMap.put("ActivityName".toUpperCase(),new Object[]{3,10});
		aliasMap.put("lockedByname".toUpperCase(),new Object[]{4,10});
		aliasMap.put("introducedby".toUpperCase(),new Object[]{5,10});
		aliasMap.put("InstrumentStatus".toUpperCase(),new Object[]{6,10});
		aliasMap.put("CheckListCompleteFlag".toUpperCase(),new Object[]{7,10});
		aliasMap.put("lockstatus".toUpperCase(),new Object[]{8,10});
		aliasMap.put("statename".toUpperCase(),new Object[]{9,10});
		aliasMap.put("entrydatetime".toUpperCase(),new Object[]{10,8});
		aliasMap.put("ValidTill".toUpperCase(),new Object[]{11,8});
		aliasMap.put("LockedTime".toUpperCase(),new Object[]{12,8});
		aliasMap.put("introductiondatetime".toUpperCase(),new Object[]{13,8});
		aliasMap.put("queuename".toUpperCase(),new Object[]{14,10});
		aliasMap.put("processname".toUpperCase(),new Object[]{15,10});
		aliasMap.put("assigneduser".toUpperCase(),new Object[]{16,10});
		aliasMap.put("Status".toUpperCase(),new Object[]{17,10});
		aliasMap.put("createddatetime".toUpperCase(),new Object[]{18,8});
		aliasMap.put("expectedWorkitemDelay".toUpperCase(),new Object[]{19,8});
		aliasMap.put("CreatedByName".toUpperCase(),new Object[]{21,10});
		aliasMap.put("WorkItemState".toUpperCase(),new Object[]{22,10});

		return aliasMap;
	}
	
	public  String WFGetNextWorkitemforSharepoint(Connection con, XMLParser parser, XMLGenerator gen)
	  throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
	    Statement stmt = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    // Starts at 18 (no workitem) so that only a successful fetch, or the swallowed 18 below,
	    // leads to normal output.
	    int mainCode = 18;
	    int subCode = 0;
	    String subject = null;
	    String descr = null;
	    String errType = "TEMPORARY";
	    StringBuffer tempXml = new StringBuffer(500);
	    // Stays 0 when CSName is blank or no 'C' registration matches it.
	    int cssession = 0;
	    int sessionID = 0;
	    String csName = null;
	    String engine = null;
	    String option = parser.getValueOf("Option", "", false);
	    try
	    {
	      sessionID = parser.getIntOf("SessionId", 0, false);
	      engine = parser.getValueOf("EngineName");
	      csName = parser.getValueOf("CSName");
	      boolean userDefVarFlag = parser.getValueOf("UserDefVarFlag", "N", true).equalsIgnoreCase("Y");
	      int dbType = ServerProperty.getReference().getDBType(engine);
	      int q_QueueId = parser.getIntOf("QueueId", 0, true);
	      WFParticipant participant = WMUser.WFCheckUpdateSession(con, sessionID, dbType);
	      boolean debugFlag = parser.getValueOf("DebugFlag", "N", true).equalsIgnoreCase("Y");
	      if ((participant != null) && (participant.gettype() == 'U'))
	      {
	        participant.getid();
	        
	        participant.getname();
	        
	        stmt = con.createStatement();
	        
	        if(csName != null && !csName.trim().equals(""))
	        {
	        	pstmt = con.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
	        	WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
	            
	            pstmt.execute();
	            rs = pstmt.getResultSet();
	            if(rs != null && rs.next())
	            	cssession = rs.getInt(1);
	            
	            if(rs != null)
	            	rs.close();
	            
	            if(pstmt != null){
	                pstmt.close();
	                pstmt  = null;
	            }
	        }
			
	        // q_QueueId is an int, so only a number is concatenated into the filter; it is 0 when
	        // QueueId is absent.
	        String filter = " And Q_QueueId = "+q_QueueId+"";
	        try
	        {
	        	tempXml.append(
	           getNextUnlockedWorkitemUtil(con, engine, participant, filter, true, gen, userDefVarFlag, sessionID, debugFlag));
	        	
	        	mainCode = 0;
	        }
	        catch (WFSException exception)
	        {
	          // Only error 18 (no workitem) is absorbed here, leaving mainCode at 18 so the empty
	          // response below is built. Any other WFSException goes to the outer catch, which
	          // also sets mainCode 18, but that path ends in the general error from finally
	          // because outputXML is never built.
	          if (exception.getMainErrorCode() != 18) {
	            throw exception;
	          }
	        }
	        
	      
	      }
	      else
	      {
	        mainCode = 11;
	        
	        subCode = 0;
	        subject = WFSErrorMsg.getMessage(mainCode);
	        
	        descr = WFSErrorMsg.getMessage(subCode);
	        
	        errType = "TEMPORARY";
	      }
	      if (mainCode == 0)
	      {
	        outputXML = new StringBuffer(500);
	        outputXML.append(gen.createOutputFile("WFGetNextWorkitemforSharepoint"));
	        outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
	        outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
	        outputXML.append(tempXml);
	        outputXML.append(gen.closeOutputFile("WFGetNextWorkitemforSharepoint"));
	      }
	      if (mainCode == 18)
	      {
	        outputXML = new StringBuffer(500);
	        outputXML.append(gen.writeError("WFGetNextWorkitemforSharepoint", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
	        // writeError returns an already closed output element; everything from the closing tag
	        // on is cut so CSSession can be added inside it before closing it again.
	        outputXML.delete(outputXML.indexOf("</WFGetNextWorkitemforSharepoint_Output>"), outputXML.length());
	        outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
	        outputXML
	          .append(gen.closeOutputFile("WFGetNextWorkitemforSharepoint"));
	        // Reset to 0 so finally does not replace this no-workitem response with a general
	        // error.
	        mainCode = 0;
	      }
	    }
	    catch (SQLException e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 15;
	      subCode = 801;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "FATAL";
	      // With error code 0 and a SQL state other than 08S01, descr stays null.
	      if (e.getErrorCode() == 0)
	      {
	        if (e.getSQLState().equalsIgnoreCase("08S01")) {
	          descr = new JTSSQLError(e.getSQLState()).getMessage() + 
	            "(SQL State : " + e.getSQLState() + ")";
	        }
	      }
	      else
	      {
	        descr = e.getMessage();
	      }
	    }
	    catch (NumberFormatException e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 802;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    catch (NullPointerException e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 803;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    catch (WFSException e)
	    {
	      mainCode = 18;
	      subCode = 0;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = WFSErrorMsg.getMessage(subCode);
	    }
	    catch (JTSException e)
	    {
	      mainCode = 400;
	      subCode = e.getErrorCode();
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.getMessage();
	    }
	    catch (Exception e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 804;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    catch (Error e)
	    {
	      WFSUtil.printErr(engine, "", e);
	      mainCode = 400;
	      subCode = 804;
	      subject = WFSErrorMsg.getMessage(mainCode);
	      errType = "TEMPORARY";
	      descr = e.toString();
	    }
	    finally
	    {
	      // Close failures are ignored so they cannot hide the response or error being returned.
	      try
	      {
	        if (stmt != null)
	        {
	          stmt.close();
	          stmt = null;
	        }
	        if (pstmt != null)
	        {
	        	pstmt.close();
	        	pstmt = null;
	        }
	      }
	      catch (Exception ignored) {}
	      // Returning from finally replaces the normal return for every non-zero mainCode,
	      // including invalid sessions (11) and all caught exceptions.
	      if (mainCode != 0)
	      {
	        String errorString = WFSUtil.generalError(option, engine, gen, mainCode, subCode, errType, subject, descr);
	        
	        return errorString;
	      }
	    }
	    // outputXML is built only when mainCode was 0 or 18, and both reach this line with
	    // mainCode 0.
	    return outputXML.toString();
	  }

	/**
	 * Treats the string's bytes in the given encoding as zip data and returns only the first
	 * entry's contents, decoded with the same encoding.
	 */
	public static String decompressData(String strInputXml, String encoding) throws IOException
	{
		ByteArrayInputStream binn = new ByteArrayInputStream(strInputXml.getBytes(encoding));
		ZipInputStream zipip = new ZipInputStream(binn);
		ZipEntry zipEntry = zipip.getNextEntry();
		if (zipEntry != null)
		{
			int sizeRead = -1;
			byte[] buff = new byte[1024];
			StringBuffer strBuff = new StringBuffer(100);
			while ((sizeRead = zipip.read(buff, 0, buff.length)) != -1)
			{
				strBuff.append(new String(buff, 0, sizeRead, encoding));
				// A fresh buffer per chunk is not required, since new String copies the bytes it
				// reads.
				buff = new byte[1024];
			}
			return strBuff.toString();

		} else
		{
			// Input with no zip entry is returned unchanged.
			return strInputXml;
		}
	}

}
