package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WFInternal extends NGOServerInterface
{
    // Locks and fetches the next pending message for the session, builds the XML response,
    // and maps failures to error codes.
    public String WFGetNextMessage(Connection con,XMLParser socketXMLParser,XMLGenerator gen)throws JTSException,WFSException
    {
		StringBuffer outputXML 	= null;
		PreparedStatement pstmt = null;
		CallableStatement cstmt = null;
        ResultSet rs 			= null;
		int mainCode  			= 0;
		int subCode   			= 0;
		String subject 			= null;
		String descr   			= null;
		String errType 			= "TEMPORARY";
		String zippedFlag   	= "";
		StringBuffer tempXml	= new StringBuffer(100);
		String cursorName		= "";
		Statement stmt			= null;
		long lockExecutionTime	= 0;
        String engine        	= socketXMLParser.getValueOf("EngineName");
		int dbType				= ServerProperty.getReference().getDBType(engine);

		try
        {
			int sessionID 		= socketXMLParser.getIntOf("SessionId",0,false);
			// Up to this many messages is passed to the lock procedure; the default is 5 when the
			// element is absent.
			int iMsgCnt 		= socketXMLParser.getIntOf("MessageCount",5,true);

			String sUtilityName		= socketXMLParser.getValueOf("LockedBy","",false);
			String sCSName			= socketXMLParser.getValueOf("CSName","",false);
			String cssession		= "";

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);

			if(user != null)
			{
				pstmt = con.prepareStatement("SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' and PSName = ?");
				WFSUtil.DB_SetString(1,sCSName,pstmt,dbType);
				pstmt.execute();

				rs = pstmt.getResultSet();
				if ((rs != null) && (rs.next()))
				{
						// cssession stays an empty string when no 'C' registration exists for
						// CSName.
						cssession	= rs.getString("SessionID");
						rs.close();
						rs = null;
				}
				pstmt.close();
			
				if(dbType == 1 || dbType == 3 )
					cstmt = con.prepareCall("{call WFLockMessage(?,?)}");
				else if(dbType == 2)
					cstmt = con.prepareCall("{call WFLockMessage(?,?,?,?,?)}");
				
				cstmt.setString(1,sUtilityName);
				cstmt.setInt(2,iMsgCnt);

                // Only dbType 2 returns the id, date and message through OUT parameters; the other
                // types return them as result-set columns 1 to 3.
                if(dbType == 2)
				{
					// out parameters: message id (INTEGER), action date (DATE), message (CLOB)
					cstmt.registerOutParameter(3,4);
					cstmt.registerOutParameter(4,91);
					cstmt.registerOutParameter(5,2005);
				}
				// For dbType 3 the returned cursor is only fetched inside an open transaction, so
				// auto-commit stays off until the commit below.
				if( dbType == 3 )
                    con.setAutoCommit(false);
				long startTime		= System.currentTimeMillis();
				WFSUtil.printOut("WFGetNextMessage() :startTime of WFLockMessage : "+startTime);
        		cstmt.execute();
				long endTime		= System.currentTimeMillis();
				WFSUtil.printOut("WFGetNextMessage() : endTime of WFLockMessage : "+endTime);
				// Lock procedure time in milliseconds, also reported when no message was found.
				lockExecutionTime 	= endTime-startTime;
				WFSUtil.printOut("WFGetNextMessage() : Time taken in WFLockMessage : "+lockExecutionTime);
				if(dbType == 1 || dbType == 4 || dbType == 3 )
					rs = cstmt.getResultSet();

				if(((dbType == 1 || dbType == 4 || dbType == 3)&& rs != null)
					|| (dbType == 2))
				{
					if(dbType == 1 || dbType == 4 || dbType == 3)
					{
						// An empty first result set is not final: the procedure may return its row
						// in a following result set. Only if that is also absent or empty is the
						// outcome "no message" (18/810).
						if(!rs.next())
						{
							if(cstmt.getMoreResults())
							{
								rs = cstmt.getResultSet();

								if(rs != null)
								{
									if(!rs.next())
									{
										mainCode  = 18;
										subCode   = 810;
										subject = WFSErrorMsg.getMessage(mainCode);
										descr   = WFSErrorMsg.getMessage(subCode);
										errType = "TEMPORARY";
									}
								}
								else
								{
									mainCode  = 18;
									subCode   = 810;
									subject = WFSErrorMsg.getMessage(mainCode);
									descr   = WFSErrorMsg.getMessage(subCode);
									errType = "TEMPORARY";
								}
							}
							else
							{
								mainCode  = 18;
								subCode   = 810;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr   = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";
							}
						}
					}
				}
				if (mainCode == 0)
				{
					long iMessageId			= 0;
					String actionDateTime 			= null;
					String message				= null;
					if(dbType == 1 || dbType == 4 || dbType == 3 )
					{
							if(dbType == 3)
							{
								// the procedure returns a cursor name; fetch its rows
								stmt = con.createStatement();
								cursorName = rs.getString(1);
								rs.close();
								// The cursor name is quoted so that its case is kept.
								rs = stmt.executeQuery("Fetch All In \"" + cursorName + "\"");
								if(rs != null)
									rs.next();
							}
							iMessageId			= rs.getLong(1);
							actionDateTime 			= rs.getString(2);
							// A message id of 0 is read as "no message", even when a row was
							// returned.
							if (iMessageId == 0)
							{
								mainCode  = 18;
								subCode   = 810;
							}
							else
							{
								message 	=	rs.getString(3);
							}
					}
					else if(dbType == 2)
					{
						iMessageId				= cstmt.getLong(3);
						actionDateTime 				= cstmt.getString(4);
						if (iMessageId == 0)
						{
							mainCode  = 18;
							subCode   = 810;
						}
						else
						{
							message 	=	cstmt.getString(5);
						}
					}
					if(mainCode == 0)
					{
						tempXml.append(gen.writeValueOf("MessageId", String.valueOf(iMessageId)));
						tempXml.append(gen.writeValueOf("ActionDateTime", actionDateTime));
						// The message text is appended as is, without a wrapping element.
						tempXml.append(message);
					}
				}
				if( dbType == 3 )
				{
					// Auto-commit is switched back on only after a successful run; this line is
					// not reached when an exception is thrown.
					con.commit();
                    con.setAutoCommit(true);
				}
			}
			else
					{
						mainCode  = 11;
						subCode   = 0;
						subject  = WFSErrorMsg.getMessage(mainCode);
						descr   = WFSErrorMsg.getMessage(subCode);
						errType = "TEMPORARY";
					}

			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
                outputXML.append(gen.createOutputFile("WFGetNextMessage"));
                outputXML.append("<Exception>\n");
            	outputXML.append("<MainCode>0</MainCode>\n");
		        outputXML.append("</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.writeValueOf("LockExecutionTime",String.valueOf(lockExecutionTime)));

				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFGetNextMessage"));
			}

			if(mainCode == 18)
			{
                outputXML = new StringBuffer(500);
				String sErrorDesc	= gen.writeError("WFGetNextMessage",18,0, "TEMPORARY",WFSErrorMsg.getMessage(18),"");
				outputXML.append(sErrorDesc);
				// Cut the writer's closing tag and everything after it, so LockExecutionTime and
				// CSSession land inside the error output before it is closed again.
				outputXML.delete(outputXML.indexOf("</WFGetNextMessage_Output>"), outputXML.length());

				outputXML.append(gen.writeValueOf("LockExecutionTime",String.valueOf(lockExecutionTime)));

				outputXML.append(gen.writeValueOf("CSSession",String.valueOf(cssession)));
                outputXML.append(gen.closeOutputFile("WFGetNextMessage"));
				// "No message" is returned as a normal response carrying MainCode 18; resetting to
				// 0 stops the finally block from throwing it.
				mainCode  = 0;
			}
        }
        catch(SQLException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 15;
            subCode   = 801;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "FATAL";
            // With error code 0, descr is set only for SQL state 08S01 and otherwise stays null.
            if(e.getErrorCode() == 0)
			{
				if(e.getSQLState().equalsIgnoreCase("08S01"))
					descr =new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			}
			else
				descr = e.getMessage();
        }
        catch(NumberFormatException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 802;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
        }
        catch(NullPointerException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 803;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
        }
        catch(JTSException e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = e.getErrorCode();
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.getMessage();
        }
        catch(Exception e)
        {
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
        }
		catch(Error e)
		{
			WFSUtil.printErr(engine,"",e);
            mainCode  = 400;
            subCode   = 804;
            subject = WFSErrorMsg.getMessage(mainCode);
            errType = "TEMPORARY";
            descr   = e.toString();
		}
        finally
        {
			try
			{
                if(cstmt != null)
				{
					cstmt.close();
					cstmt = null;
				}
			}
			catch(Exception e)
			{
			}
			// Any code still non-zero here is thrown from finally, so it replaces the return
			// value.
			if (mainCode!=0)
				throw new WFSException(mainCode, subCode, errType,subject, descr);
        }
		return outputXML.toString();
	}
}
