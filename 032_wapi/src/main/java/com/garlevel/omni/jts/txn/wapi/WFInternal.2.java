package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class WFInternal extends NGOServerInterface
{
	

	//Runs WFCheckExpiry for the given CS and reports the expired count and CS session.
	public String checkExpiry(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException		
	{
		StringBuffer outputXML = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		ResultSet rs = null;
		ResultSet cursorResultSet = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		boolean commit=false;
		String engine = parser.getValueOf("EngineName","",false);
		try
		{
			int dbType = ServerProperty.getReference().getDBType(engine);
			int sessionID = parser.getIntOf("SessionID", 0,false);
			String csName=parser.getValueOf("CSName");
			int cssession = 0;
			int res = 0;
			//check user
			WFParticipant ps =  WFSUtil.WFCheckSession (con, sessionID);
			if (ps != null && ps.gettype() == 'P') {
				if(con.getAutoCommit()) {
				con.setAutoCommit(false);
				commit=true;
				}
				if (dbType == 1)
				{
					cstmt = con.prepareCall("{call WFCheckExpiry(?,?)}");
				} 
				else if (dbType == 2)
				{
					cstmt = con.prepareCall("{call WFCheckExpiry(?,?,?,?,?,?)}");
				} 
				else if (dbType == 3)
				{
					cstmt = con.prepareCall("{call WFCheckExpiry(?,?)}");
				}
				
				if (CachedObjectCollection.getReference().isHistoryNew(con,engine))
				{
					cstmt.setString(1, "Y");
				}
				else
				{
					cstmt.setString(1, "N");
				}				
				cstmt.setString(2, csName);				

				if(dbType == 2)
				{
					cstmt.registerOutParameter(3, Types.INTEGER);
					cstmt.registerOutParameter(4, Types.INTEGER);
					String targetCabinetName = WFSUtil.getTargetCabinetName( con );
					Boolean tarHistoryLog = WFSUtil.checkIfHistoryLoggingOnTarget( targetCabinetName );
					if ( tarHistoryLog )	
					{
						cstmt.setString(5, "Y");
					}
					else
					{
						cstmt.setString(5, "N");
					}
					cstmt.setString(6, targetCabinetName);					
				}
				cstmt.execute();
				if (dbType == 1)
				{
					rs = cstmt.getResultSet();
					if (rs != null && rs.next())
					{
						res = rs.getInt(1);
						cssession = rs.getInt(2);
					}
				}
				else if (dbType == 2)
				{
					res = cstmt.getInt(3);
					cssession = cstmt.getInt(4);
				}
				else if (dbType == 3)
				{
					cursorResultSet = cstmt.getResultSet();
					stmt = con.createStatement();
					if (cursorResultSet.next())
					{
						String cursorName = cursorResultSet.getString(1);
						rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");										
					}
					if (rs != null && rs.next())
					{
						res = rs.getInt(1);
						cssession = rs.getInt(2);
					}
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (cstmt != null)
					cstmt.close();
				if (cursorResultSet != null)
				{
					cursorResultSet.close();
					cursorResultSet = null;
				}
				if(commit) {					
					con.commit();					
					con.setAutoCommit(true);
				}
			} 
			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr =WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			
			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFCheckExpiry"));
				if(res == 0)
					outputXML.append("<Exception>\n<MainCode>18</MainCode>\n</Exception>\n");
				else
					outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append("<CSSession>" + cssession + "</CSSession>\n");
				outputXML.append("<Count>" + res + "</Count>\n");
				outputXML.append(gen.closeOutputFile("WFCheckExpiry"));
			}
		}
		catch(SQLException e) 
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if( e.getSQLState().equalsIgnoreCase("08S01")) 
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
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
		catch (WFSException e) {
			mainCode = 18;
			subCode = 0;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr =WFSErrorMsg.getMessage(subCode);
		} 
		catch (JTSException e) {
			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();
		} 
		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally 
		{
			try { if (cstmt != null) {cstmt.close(); cstmt = null;} } catch (Exception e) {}
			try { if (rs != null) {rs.close(); rs = null;} } catch (Exception e) {}
			try { if (cursorResultSet != null) {cursorResultSet.close(); cursorResultSet = null;} } catch (Exception e) {}
			try {if (commit && !con.getAutoCommit()) {con.rollback(); con.setAutoCommit(true);}} catch (Exception e) {}
			if (mainCode != 0) 
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
		
	}

	public String Execute1(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		Statement stmt = null;		
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;		
		String errType = "TEMPORARY";
		String engine = "";
		try
		{
			engine = parser.getValueOf("EngineName");
			int no = parser.getNoOfFields("Query");			
			if(no>0)
			{
				stmt= con.createStatement();
				stmt.execute(parser.getFirstValueOf("Query"));
				stmt.close();		
				no--;
				for(; no>1; no--)
				{
					stmt= con.createStatement();
					stmt.execute(parser.getNextValueOf("Query"));
					stmt.close();
				}
			}			
			outputXML= new StringBuffer(500);
			outputXML.append(gen.createOutputFile("Execute"));
			outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(gen.closeOutputFile("Execute"));
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if( e.getSQLState().equalsIgnoreCase("08S01")) 
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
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
		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try { if (stmt != null) {stmt.close(); stmt = null;} } catch (Exception e) {}
			if (mainCode != 0)
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
	}

	public String Execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML = null;
		Statement stmt = null;		
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;		
		String errType = "TEMPORARY";
		String engine = "";
		
		try
		{
			StringBuffer strbuf= new StringBuffer(50);
			engine = parser.getValueOf("EngineName");			
			strbuf.append(parser.getValueOf("Query"));
			strbuf.append(" ");
			strbuf.append(parser.getValueOf("Name"));

			stmt= con.createStatement();
			stmt.execute(strbuf.toString());
			ResultSet rs = stmt.getResultSet();
			StringBuffer tempXml= new StringBuffer();
			int status=0;
			while(rs!=null && rs.next())
			{
				status=rs.getInt(1);	
				tempXml.append(gen.writeValueOf("Status",String.valueOf(status)));
				tempXml.append(gen.writeValueOf("ProcessInstanceId",rs.getString(2)));
				tempXml.append(gen.writeValueOf("Workitemid",rs.getString(3)));
					
			}
			if (rs != null)
				rs.close();
			
			stmt.close();			
			outputXML= new StringBuffer(500);
			outputXML.append(gen.createOutputFile("Execute"));
			outputXML.append("<Exception>\n<MainCode>"+status+"</MainCode>\n</Exception>\n");
			outputXML.append(tempXml.toString());
			outputXML.append(gen.closeOutputFile("Execute"));
		}
		catch(SQLException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if(e.getErrorCode() == 0)
			{
				if( e.getSQLState().equalsIgnoreCase("08S01")) 
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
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
		catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		finally
		{
			try { if (stmt != null) {stmt.close(); stmt = null;} } catch (Exception e) {}
			if (mainCode != 0)
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return outputXML.toString();
	}
	
	//Fetches the next message through WFGetNextMessage and hands it to WFProcessMessage.
	private String WFProcessNextMessage(Connection con, XMLParser parser,XMLGenerator gen) throws JTSException, WFSException
	{
		StringBuffer outputXML	= new StringBuffer(500);
		String returnXML		= null;
		String tempXML			= null;
		long messageId			= 0;
		String message 			= null;
		String cssession 		= "";
		String actionDateTime	=	"";
		XMLParser parser1 		= new XMLParser();
		StringBuffer WFProcessMessageinputXML = new StringBuffer(1000);
		
		int mainCode		= 0;
		int subCode			= 0;
		String subject		= null;
		String errType		= null;
		String descr		= null;
		
		String engine = parser.getValueOf("EngineName");			
		int sessionID	= parser.getIntOf("SessionId",0,false);
		String sUtilityName	= parser.getValueOf("LockedBy", "", false);
		String sCSName		= parser.getValueOf("CSName");
		parser.getIntOf("MessageCount", 25, true);
		ServerProperty.getReference().getDBType(engine);
		
		String processExecutionTime = "";
		String lockExecutionTime	= ""; 
		
		try
		{
			returnXML =  WFGetNextMessage(con, parser,gen);
			
			parser.setInputXML(returnXML);
			mainCode = parser.getIntOf("MainCode",-1,true);
			if(mainCode == 0)
			{
				messageId	= Long.parseLong(parser.getValueOf("MessageId", "0", true));
				int startPos = returnXML.indexOf( "<Message>" );
				int endPos = returnXML.lastIndexOf( "</Message>" );				
				try
				{
					message = returnXML.substring(startPos + "<Message>".length(), endPos );
				}
				catch(StringIndexOutOfBoundsException e) 
				{
					message = "";
				}
				if ( message.equals( "" ) )
					message = parser.getValueOf("Message");

				lockExecutionTime		= parser.getValueOf("LockExecutionTime", "", true);
				cssession		= parser.getValueOf("CSSession");
				actionDateTime	= parser.getValueOf("ActionDateTime");
				if(messageId > 0) {
					WFProcessMessageinputXML.append("<?xml version=\"1.0\"?><WFProcessMessage_Input><Option>WFProcessMessage</Option><EngineName>");
					WFProcessMessageinputXML.append(engine);
					WFProcessMessageinputXML.append("</EngineName><MessageId>");
					WFProcessMessageinputXML.append(messageId);
					WFProcessMessageinputXML.append("</MessageId><Message>");
					WFProcessMessageinputXML.append(message);
					WFProcessMessageinputXML.append("</Message>");
					WFProcessMessageinputXML.append("<ActionDateTime>");
					WFProcessMessageinputXML.append(actionDateTime);
					WFProcessMessageinputXML.append("</ActionDateTime>");					
					WFProcessMessageinputXML.append("<SessionId>");
					WFProcessMessageinputXML.append(sessionID);
					WFProcessMessageinputXML.append("</SessionId><LockedBy>");
					WFProcessMessageinputXML.append(sUtilityName);							
					WFProcessMessageinputXML.append("</LockedBy><CSName>");
					WFProcessMessageinputXML.append(sCSName);
					WFProcessMessageinputXML.append("</CSName></WFProcessMessage_Input>");
					
					parser1.setInputXML(WFProcessMessageinputXML.toString());
					tempXML = WFFindClass.getReference().execute("WFProcessMessage",engine, con, parser1, gen);	
					WFSUtil.printOut(engine, "[WFProcessNextMessage] tempXML after WFProcessNextMessage: " + tempXML);
					
					parser.setInputXML(tempXML);
					int tempMainCode = parser.getIntOf("MainCode",-1,true);
					if(tempMainCode == 0)
					{
						processExecutionTime =parser.getValueOf("ProcessExecutionTime",  "", true); 
						outputXML.append(gen.createOutputFile("WFProcessNextMessage"));
						outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
						outputXML.append(gen.writeValueOf("LockExecutionTime",lockExecutionTime));
						outputXML.append(gen.writeValueOf("ProcessExecutionTime",processExecutionTime));
						outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));	
						outputXML.append(gen.closeOutputFile("WFProcessNextMessage"));
					}
					else {
						outputXML.append(tempXML);
					}
				}	
				else if(messageId < 0){
					mainCode = 15;
					subCode = (int)messageId;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = message;
					errType = "TEMPORARY";
				}
				else {
					mainCode = 18;
					subCode = 810;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
				
				//No message found: reply with code 18 as regular output instead of an error
				if(mainCode == 18) {
					outputXML.append(gen.writeError("WFProcessNextMessage", 18, 0, "TEMPORARY", WFSErrorMsg.getMessage(18), ""));
					outputXML.delete(outputXML.indexOf("</WFProcessNextMessage_Output>"),outputXML.length());
					outputXML.append(gen.writeValueOf("LockExecutionTime",lockExecutionTime));
					outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));					
					outputXML.append(gen.closeOutputFile("WFProcessNextMessage"));
					mainCode = 0;
				}
			}
			else {
				outputXML.append(returnXML);
				mainCode = 0;
			}
		}
		catch (WFSException e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = e.getMainErrorCode();
			subCode  = e.getSubErrorCode();
			subject  = WFSErrorMsg.getMessage(mainCode);
			errType  = "TEMPORARY";
			descr    = WFSErrorMsg.getMessage(subCode);
		}
		catch (Exception e)
		{
			WFSUtil.printErr(engine, "", e);
			mainCode = 1;
			subject  = WFSErrorMsg.getMessage(mainCode);
			subCode  = 801;
			descr    = e.toString();
		}
		finally
		{
			returnXML = outputXML.toString();
			returnXML = returnXML.replaceAll("WFProcessMessage","WFProcessNextMessage");		
			if(mainCode != 0) 
				throw new WFSException(mainCode,subCode,errType,subject,descr);			
		}
		return returnXML;
    }
		
}
