/*
 * Handles three workflow requests about JMS messaging, chosen by the request's Option value, and
 * returns each reply as an XML string built with the given XMLGenerator. All three handlers follow
 * the same sequence: read inputs from the parser, validate the session through
 * WFSUtil.WFCheckSession, run SQL on the caller's connection, and write the reply. The publish
 * handler reads one destination row for a process and activity. The subscribe handler groups
 * variable mappings for a named destination by process and activity. The message handler first
 * settles a previously handed-out message, then moves a new message into the in-process table or
 * falls back to one already there. Handlers share no state; on failure, each one records error
 * codes and throws WFSException from its finally block.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Has no fields, so each call depends only on the connection, parser and generator it is given;
 * instances can be reused across requests.
 */
public class WFIntegration extends NGOServerInterface
{
	public WFIntegration()
	{
	}

	/**
	 * Dispatches on an exact, case-sensitive match of Option. An empty or unrecognised option
	 * falls through to the error branch.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException
	{
		// Fetch OptionString from XML Input
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;

		if (option.equals("WFGetNextJMSMessage"))
		{
			outputXml = WFGetNextJMSMessage(con, parser, gen);		
		}
		else if (option.equals("WFGetPublishActivityProperties"))
		{
			outputXml = WFGetPublishActivityProperties(con, parser, gen);
		}
		else if (option.equals("WFGetSubscribeActivityProperties"))
		{
			outputXml = WFGetSubscribeActivityProperties(con, parser, gen);
		}
		else
		{
			// An unknown option is reported as a returned error document with code 105, not as a
			// thrown exception, so the caller receives it as an ordinary result.
			outputXml = gen.writeError("WMInstrument", 105, 0,
					"TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}

		return outputXml;
	}
	
	/** 
	<pre>
		private String WFGetPublishActivityProperties(Connection con, XMLParser parser, XMLGenerator gen)
	
		Description: 
	
			Method to get JMS publish properties of an activity  
		
		Input(Parameter)	: 
			SessionId			<SessionId>16115684020082863622</SessionId>
			Option				<Option>WFGetPublishActivityProperties</Option>
			ProcessDefinitionID	<ProcessDefinitionID>22</ProcessDefinitionID>
			ActivityId			<ActivityId>3</ActivityId>
		
		Output(Parameter)	: 
		
			Success			<?xml version="1.0"?>
								<WFGetPublishActivityProperties_Output>
									<Option>WFGetPublishActivityProperties</Option> 
									<Exception>
										<MainCode>0<MainCode>
									</Exception>
									<IPAddress>localhost</IPAddress>
									<PortId>1099</PortId>
									<ApplicationServerName>JBOSS</ApplicationServerName>
									<DestinationName>JMSQ2</DestinationName>
									<DestinationType>Queue</DestinationType>
									<CacheTime>2010-06-17 09:18:02</CacheTime>
									<MessageTemplate>MESSAGE TEMPLATE</MessageTemplate>
								</WFGetPublishActivityProperties_Output>
			
			Failure:			<?xml version="1.0"?>
								<WFGetPublishActivityProperties_Output>
									<Option>WFGetPublishActivityProperties</Option>
									<Exception>
										<MainCode>       </MainCode>
										<SubCode>        </SubCode>
										<ErrorType>      </ErrorType>
										<Description></Description>
										<Description2></Description2>
									</Exception>
								</WFGetPublishActivityProperties_Output>
	</pre>
	*/
	private String WFGetPublishActivityProperties(Connection con,
			XMLParser parser, XMLGenerator gen) throws JTSException, WFSException 
    {
		// Replaced by the full reply only when mainCode is still 0 after the try block; every
		// other path ends in a throw from finally, so this empty buffer is never what gets
		// returned.
		StringBuffer outputXML = new StringBuffer();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// mainCode 0 means success. Any non-zero value set in the try block or in a catch makes
		// the finally block throw WFSException built from these five values.
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		try 
        {
			
			StringBuffer query = new StringBuffer(200);
			StringBuffer tempXml = new StringBuffer(100);

			String engine = parser.getValueOf("EngineName");
			// The session and both ids are read as ints with a default of 0; ids of 0 simply match
			// no publish row.
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int processDefId = parser.getIntOf("ProcessDefinitionID", 0, false);
			int activityId = parser.getIntOf("ActivityId", 0, false);

			// The database type is looked up by engine name and later tells getBIGData how to read
			// the Template column.
			int dbType = ((ServerProperty.getReference()).getDBType(engine));

			// A null participant means the session id is not valid, which is reported below as
			// main code 11.
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);

			if(user != null)
			{
				
				query.append("SELECT WFJMSDestInfo.appServerIP, WFJMSDestInfo.appServerPort, WFJMSDestInfo.appServerType, ");
				query.append("WFJMSDestInfo.jmsDestName, WFJMSDestInfo.jmsDestType, WFJMSPublishTable.Template FROM ");
				query.append("WFJMSPublishTable, WFJMSDestInfo ");
				query.append("WHERE  WFJMSDestInfo.destinationId = WFJMSPublishTable.destinationId ");
				// Both filters are bound as parameters: index 1 is the process definition id and
				// index 2 is the activity id.
				query.append("and WFJMSPublishTable.PROCESSDEFID = ? and WFJMSPublishTable.ACTIVITYID = ? ");
	
				pstmt = con.prepareStatement(query.toString ( ));
				pstmt.setInt(1, processDefId);
				pstmt.setInt(2, activityId);
			
				pstmt.execute ( );
				rs = pstmt.getResultSet ( );
				
				if(rs != null)
				{
					// Only the first matching row is used. With no row, tempXml stays empty and
					// the reply still succeeds, carrying just the Exception block and no
					// properties.
					if((rs.next()))
					{
						tempXml.append(gen.writeValueOf("IPAddress", rs.getString("appServerIP")));
						int portId = rs.getInt("appServerPort");
						tempXml.append(gen.writeValueOf("PortId", String.valueOf(portId ) ) );
						tempXml.append(gen.writeValueOf("ApplicationServerName", rs.getString("appServerType")));
						tempXml.append(gen.writeValueOf("DestinationName", rs.getString("jmsDestName")));
						tempXml.append(gen.writeValueOf("DestinationType", rs.getString("jmsDestType")));
						
						// The process's last-modified time comes from the shared cache and is
						// formatted as yyyy-MM-dd HH:mm:ss with Locale.US, so the text is the same
						// on any server locale.
						tempXml.append(gen.writeValueOf("CacheTime",
								(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(CachedObjectCollection.getReference().getProcessLastModifiedTime(con, engine, processDefId)).toString()));					
						
						String sTemplate = new String();
						// getBIGData returns an array whose first element holds the column text;
						// it is cast to String and written as MessageTemplate.
						Object[] bigData = WFSUtil.getBIGData(con, rs, "Template", dbType, null);
				    	sTemplate = (String)bigData[0];
				    	tempXml.append(gen.writeValueOf("MessageTemplate", sTemplate.toString() ));						
						
					}
										
					// Closing and nulling here lets the finally block skip these objects. That
					// block only closes them itself when an exception jumped past this point.
					if (rs != null) 
					{
						rs.close();
						rs = null;
					}
					if (pstmt != null) 
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
			else
			{
				// Invalid session: main code 11 with sub code 0. Both subject and description are
				// looked up from WFSErrorMsg.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";

			}
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetPublishActivityProperties"));
				// Main code 0 is written by hand between the generator's header and the property
				// elements, so a successful reply always has the same Exception block.
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetPublishActivityProperties"));
			}
		} 
		catch (SQLException e) 
		{
			// Any SQL failure becomes 15/801 with type FATAL. When the vendor error code is 0, a
			// description is set only for SQL state 08S01; for any other state it stays null.
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0) 
            {
				if (e.getSQLState().equalsIgnoreCase("08S01")) 
                {
					descr = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} 
            else 
            {
				descr = e.getMessage();
			}

		} 
		catch (NumberFormatException e) 
		{
			// The remaining handlers all use main code 400 and type TEMPORARY, and the sub code
			// identifies the cause: 802 for a bad number, 803 for a null reference, the
			// exception's own code for JTSException, and 804 for anything else.
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (NullPointerException e) 
        {
			// This catch has to precede the Exception catch below, or Java would reject it as
			// unreachable, since NullPointerException is an Exception.
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e) 
        {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();

		}
		catch (Exception e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		}
		catch (Error e) 
        {
			// Errors such as out-of-memory conditions are also turned into a 400/804 WFSException
			// instead of propagating unchanged.
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
        finally 
		{
			// Close failures are swallowed so that they cannot replace the error code already
			// recorded.
			try 
            {
				if (rs != null) 
                {
					rs.close();
					rs = null;
				}
			} 
            catch (Exception e) 
            {}

			try 
            {
				if (pstmt != null) 
                {
					pstmt.close();
					pstmt = null;
				}
			} 
            catch (Exception e) 
            {}

			// The exception is thrown only after both resources are closed, so the caller sees
			// WFSException with the recorded codes rather than an XML error string.
			if (mainCode != 0) 
            {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}

		return outputXML.toString();
	}
	
	/** 
	<pre>
		private String WFGetSubscribeActivityProperties(Connection con, XMLParser parser, XMLGenerator gen)
	
		Description: 
	
			Method gets mapping information along with other information about a JMS
            queue to which an activity subscribes. 
		
		Input(Parameter)	: 
			SessionId 			<SessionId>16115684020082863622</SessionId>
			Option				<Option>WFGetSubscribeActivityProperties</Option>
			DestinationName		<DestinationName>JMSQ2</DestinationName>
		
		Output(Parameter)	: 
		
			Success			<?xml version="1.0"?>
								<WFGetSubscribeActivityProperties_Output.>
								<Option>WFGetSubscribeActivityProperties</Option>
								<Exception>
									<MainCode>0<MainCode>
								</Exception>
								<Processes>
								<Process>
									<ProcessDefId>17</ProcessDefId>
									<ActivityId>2</ActivityId>
									<Mappings>
										<Mapping>
											<ExternalVariableName>aprop1</ExternalVariableName>
											<QueueVariableName>a1_prop1</QueueVariableName>
											<VariableProperty>VAR_STRING</VariableProperty>
											<DataType>8</DataType>
											<VariableScope>P</VariableScope>
										</Mapping>
									</Mappings>
								</Process>
								</Processes>
								</WFGetSubscribeActivityProperties_Output.>

        
			Failure:			<?xml version="1.0"?>
								<WFGetSubscribeActivityProperties_Output.>
									<Option>WFGetSubscribeActivityProperties</Option>
									<Exception>
										<MainCode>       </MainCode>
										<SubCode>        </SubCode>
										<ErrorType>      </ErrorType>
										<Description></Description>
										<Description2></Description2>
									</Exception>
								</WFGetSubscribeActivityProperties_Output.>
	</pre>
	*/
	private String WFGetSubscribeActivityProperties(Connection con,
			XMLParser parser, XMLGenerator gen) throws JTSException, WFSException 
    {
		StringBuffer outputXML = new StringBuffer();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		try 
        {
			
			StringBuffer query = new StringBuffer(200);
			StringBuffer tempXml = new StringBuffer(100);

			String engine = parser.getValueOf("EngineName");
			int sessionID = parser.getIntOf("SessionId", 0, false);
			// Maps a "processDefId#activityId" key to a list of five-string mapping rows. Because
			// it is a HashMap, Process elements come out in hash order, not in query order.
			HashMap processMappings = new HashMap();
			ArrayList mapListing;
			// The destination name defaults to an empty string, which matches no destination row.
			String jmsDestination = parser.getValueOf("DestinationName", "", false);

			int dbType = ((ServerProperty.getReference()).getDBType(engine));

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);

			if(user != null)
			{
				
				// The query joins subscriptions to destinations by destinationId and to
				// VARMAPPINGTABLE by process id and variable name. Because these are inner joins,
				// a subscription whose variable has no VARMAPPINGTABLE entry is left out.
				query.append("SELECT WFJMSSubscribeTable.processDefId, WFJMSSubscribeTable.activityId, WFJMSSubscribeTable.extParamName, ");
				query.append("WFJMSSubscribeTable.processVariableName, WFJMSSubscribeTable.variableProperty, ");
				query.append("VARMAPPINGTABLE.VariableType, VARMAPPINGTABLE.VariableScope ");
				query.append("FROM WFJMSSubscribeTable, WFJMSDestInfo, VARMAPPINGTABLE ");
				query.append("WHERE  WFJMSSubscribeTable.destinationId = WFJMSDestInfo.destinationId ");
				query.append("AND WFJMSSubscribeTable.ProcessDefId = VARMAPPINGTABLE.ProcessDefId ");
				query.append("AND WFJMSSubscribeTable.processVariableName = VARMAPPINGTABLE.UserDefinedName ");
				query.append("AND WFJMSDestInfo.JMSDestName = ? ");
	
				pstmt = con.prepareStatement(query.toString ( ));
				// The destination name is bound through DB_SetString with the database type,
				// rather than through setString directly.
				WFSUtil.DB_SetString(1, jmsDestination, pstmt, dbType );
			
				pstmt.execute ( );
				rs = pstmt.getResultSet ( );
				
				if(rs != null)
				{
					while((rs.next()))
					{
						int procDefId = rs.getInt("processDefId");
						int activityId = rs.getInt("activityId");
						String extParamName = rs.getString("extParamName");
						String queueVarName = rs.getString("processVariableName");
						String varProp = rs.getString("variableProperty");
						String varType = rs.getString("VariableType");
						String varScope = rs.getString("VariableScope");
						
						// The five values are stored in a fixed order (external name, queue
						// variable, property, type, scope), and the output loop reads them back by
						// index 0 to 4.
						ArrayList<String> mappings = new ArrayList<String>();
						mappings.add(extParamName);
						mappings.add(queueVarName);
						mappings.add(varProp);
						mappings.add(varType);
						mappings.add(varScope);
						
						// For example, process 17 and activity 2 give the key "17#2". Every later
						// row with the same pair is appended to that key's list, so each pair
						// produces one Process element.
						mapListing = (ArrayList)processMappings.get("" + procDefId + "#" + activityId);
						if(mapListing == null)
						{
							mapListing = new ArrayList();
							processMappings.put("" + procDefId + "#" + activityId, mapListing);
						}
						mapListing.add(mappings);
					}
										
					if (rs != null) 
					{
						rs.close();
						rs = null;
					}
					if (pstmt != null) 
					{
						pstmt.close();
						pstmt = null;
					}
				}
				
				// The Processes wrapper is opened only when at least one key exists. With no rows,
				// the reply carries just the Exception block, and the flag ensures that no
				// unmatched closing tag is written.
				Iterator iter = processMappings.keySet().iterator();
				boolean bProcessAppended = false;
				
				if(iter.hasNext()) {
					tempXml.append("<Processes>");
					bProcessAppended = true;
				}
														
				while(iter.hasNext())
				{
					String procIdActId = (String)iter.next();
					tempXml.append("<Process>");
					// The key is split at its '#'. For "17#2", the text before it gives
					// ProcessDefId "17" and the text after it gives ActivityId "2".
					tempXml.append(gen.writeValueOf("ProcessDefId", procIdActId.substring(0, procIdActId.indexOf("#"))));
					tempXml.append(gen.writeValueOf("ActivityId", procIdActId.substring(procIdActId.indexOf("#") + 1)));
					
					mapListing = (ArrayList)processMappings.get(procIdActId);
					if(mapListing != null)
					{
						int mapCount = mapListing.size();
						tempXml.append("<Mappings>");
						for(int counter = 0; counter < mapCount; counter++)
						{
							tempXml.append("<Mapping>");
							tempXml.append(gen.writeValueOf("ExternalVariableName", (String)((ArrayList)mapListing.get(counter)).get(0)));
							tempXml.append(gen.writeValueOf("QueueVariableName", (String)((ArrayList)mapListing.get(counter)).get(1)));
							tempXml.append(gen.writeValueOf("VariableProperty", (String)((ArrayList)mapListing.get(counter)).get(2)));
							// DataType carries the VariableType column from VARMAPPINGTABLE, read
							// as a string.
							tempXml.append(gen.writeValueOf("DataType", (String)((ArrayList)mapListing.get(counter)).get(3)));
							tempXml.append(gen.writeValueOf("VariableScope", (String)((ArrayList)mapListing.get(counter)).get(4)));
							tempXml.append("</Mapping>");
						}
						tempXml.append("</Mappings>");
					}
					
					tempXml.append("</Process>");
				}
				
				if(bProcessAppended)
					tempXml.append("</Processes>");				
			}
			else
			{
				// An invalid session gives the same code 11 reply as the publish handler.
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";

			}
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetSubscribeActivityProperties"));
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetSubscribeActivityProperties"));
			}
		} 
		catch (SQLException e) 
		{
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0) 
            {
				if (e.getSQLState().equalsIgnoreCase("08S01")) 
                {
					descr = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} 
            else 
            {
				descr = e.getMessage();
			}

		} 
		catch (NumberFormatException e) 
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (NullPointerException e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e) 
        {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();

		}
		catch (Exception e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		}
		catch (Error e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
        finally 
		{
			try 
            {
				if (rs != null) 
                {
					rs.close();
					rs = null;
				}
			} 
            catch (Exception e) 
            {}

			try 
            {
				if (pstmt != null) 
                {
					pstmt.close();
					pstmt = null;
				}
			} 
            catch (Exception e) 
            {}

			if (mainCode != 0) 
            {
				// As in the publish handler, any recorded failure is thrown only after the result
				// set and statement are closed.
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}

		return outputXML.toString();
	}	
	
	/** 
	<pre>
		private String WFGetNextJMSMessage(Connection con, XMLParser parser, XMLGenerator gen)
	
		Description: 
	
			Method to get next JMS message available in the Message table to process.
            If previous message id is given, that message is removed on success or
            moved to the failed message table on failure. 
		
		Input(Parameter)	: 
			Option				<Option>WFGetNextJMSMessage</Option>
			CSName 				<CSName>cs_server_1</CSName>		
			SessionId			<SessionId>16115684020082863622</SessionId>
			PrevMsgId			<PrevMsgId>8</ PrevMsgId>			
			PrevMsgStatus		<PrevMsgStatus>S</PrevMsgStatus>
			PrevMsgFailReason	<PrevMsgFailReason>Cause cs session id not found </PrevMsgFailReason>
					
		
		Output(Parameter)	: 			
			Success			<?xml version="1.0"?>
								<WFGetNextJMSMessage_Output.>
									<Option>WFGetNextJMSMessage</Option>
									<Exception>
										<MainCode>0<MainCode>
									</Exception>
									<CSSession></CSSession>
									<MessageId>3</MessageId>
									<Message>
										<![CDATA[&lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt;&lt;WFSetActivityQueueVariable_Input&gt;&lt;Option&gt;WFSetActivityQueueVariable&lt;/Option&gt;&lt;EngineName&gt;NDTestEngina&lt;/EngineName&gt;&lt;ProcessInstanceId&gt;globalcontrol#1&lt;/ProcessInstanceId&gt;&lt;WorkItemId&gt;2&lt;/WorkItemId&gt;&lt;Session&gt;16116851075072836713&lt;/Session&gt;&lt;ProcessDefId&gt;30&lt;/ProcessDefId&gt;&lt;ActivityId&gt;4&lt;/ActivityId&gt;&lt;Variable&gt;&lt;Name&gt;a3_prop1&lt;/Name&gt;&lt;Value&gt;Hello World&lt;/Value&gt;&lt;/Variable&gt;&lt;/WFSetActivityQueueVariable_Input&gt;	
										]]>
									</Message>
									<DestinationName>JMSQ1</DestinationName>
									<EntryDateTime>2010-05-17 15:05:21</EntryDateTime>	
									<OperationType></OperationType>
								</WFGetNextJMSMessage_Output.>					
			
			Failure:			<?xml version="1.0"?>
								<WFGetNextJMSMessage_Output.>
									<Option>WFGetNextJMSMessage</Option>
									<Exception>
										<MainCode>       </MainCode>
										<SubCode>        </SubCode>
										<ErrorType>      </ErrorType>
										<Description></Description>
										<Description2></Description2>
									</Exception>
								</WFGetNextJMSMessage_Output.>
	</pre>
	*/
	private String WFGetNextJMSMessage(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException, WFSException 
    {
		StringBuffer outputXML = new StringBuffer();
        
        PreparedStatement pstmt = null;
        // A plain Statement runs the move of the chosen message, whose SQL is built with the
        // message id inlined. The PreparedStatement is reused for each of the other queries in
        // turn.
        Statement stmt = null;
		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
        // Stays 0 when CSName is blank or has no registration row. It is written as CSSession in
        // both the success reply and the "no message" reply.
        int cssession = 0;

		try 
        {
            String prevMsgStatus = null;
            String prevMsgFailReason = null;

            
			StringBuffer query = new StringBuffer(200);
			StringBuffer tempXml = new StringBuffer(100);

			String engine = parser.getValueOf("EngineName");
            String csName = parser.getValueOf("CSName");
			int sessionID = parser.getIntOf("SessionId", 0, false);

            // PrevMsgId defaults to 0, meaning there is no earlier message to settle. Status and
            // reason are read only when the id is positive.
            int prevMsgId = parser.getIntOf("PrevMsgId", 0, true);
            if(prevMsgId > 0)
            {
                prevMsgStatus = parser.getValueOf("PrevMsgStatus");
                prevMsgFailReason = parser.getValueOf("PrevMsgFailReason");
            }

			HashMap prop = new HashMap();

			int dbType = ((ServerProperty.getReference()).getDBType(engine));

            int msgId = 0;
            String sMessage = new String();
            String destName = null;
            Timestamp entryDateTime = null;
            String operationType = null;

            WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
            
            if(user != null)
            {
                stmt = con.createStatement();
                // The CS session lookup is skipped entirely for a null or blank name.
                if((csName != null) && !(csName.trim().equals("")))
                {                    
                    // Looks for a registration row of type 'C' with the trimmed name; only the
                    // first row's SessionID is taken.
                    pstmt = con.prepareStatement(" Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ? ");
                    WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
                    rs = pstmt.executeQuery();
                    if(rs.next())
                    {
                        cssession = rs.getInt("SessionID");
                    }
                    if(rs != null)
                        rs.close();
                    pstmt.close();
                    pstmt = null;
                }
                
                // These statements for the previous message run before this method turns
                // auto-commit off, so they follow whatever commit mode the connection had on
                // entry.
                if(prevMsgId > 0)
                {
                    // The status is trimmed and compared without regard to case. "S" deletes the
                    // in-process row, "F" moves it to the failed table, and any other value leaves
                    // it in place.
                    if(prevMsgStatus.trim().equalsIgnoreCase("S"))
                    {
                        pstmt = con.prepareStatement("Delete from WFJMSMessageInProcessTable where MessageId = ?");
                        pstmt.setInt(1, prevMsgId);
                        pstmt.executeUpdate();                        
                        if(pstmt != null)
                        {
                            pstmt.close();
                            pstmt = null;
                        }    
                    }
                    else if(prevMsgStatus.trim().equalsIgnoreCase("F"))
                    {
                        // Copies the in-process row into the failed table, stamping the database's
                        // current date as Failuretime. The failure reason is inlined as a literal
                        // through TO_STRING rather than bound as a parameter.
                        StringBuffer failQuery = new StringBuffer();                  
                        failQuery.append("Insert into WFJMSFailedMessageTable (MessageId, Message, Destination, EntryDateTime, Failuretime, FailureCause, OperationType) ");
                        failQuery.append(new StringBuffer(" Select MessageId, Message, Destination, EntryDateTime, ")
                                                        .append(WFSUtil.getDate(dbType)).append(" as Failuretime, ")
                                                        .append(WFSUtil.TO_STRING(prevMsgFailReason,true, dbType)).append(" as FailureCause, ")
                                                        .append("OperationType from WFJMSMessageInProcessTable").toString());
                        failQuery.append(" WHERE MessageId = ?");
                        pstmt = con.prepareStatement(failQuery.toString());
                        pstmt.setInt(1, prevMsgId);
                        int result = pstmt.executeUpdate();
                        if(pstmt != null)
                        {
                            pstmt.close();
                            pstmt = null;
                        }                     

                        // The in-process row is deleted only if the copy inserted at least one
                        // row, so a failed message is never dropped without first being recorded.
                        if(result > 0)
                        {
                            pstmt = con.prepareStatement("Delete from WFJMSMessageInProcessTable where MessageId = ?");
                            pstmt.setInt(1, prevMsgId);
                            result = pstmt.executeUpdate();      
                            if(pstmt != null)
                            {
                                pstmt.close();
                                pstmt = null;
                            }    
                        }
                    }                
                }
                
                // Picks one message whose EntryDateTime is not later than the database's current
                // date. The query is wrapped as derived table A so that the row limit from
                // getFetchSuffixStr can be applied as an outer Where clause.
                query.append(new StringBuffer("Select * from (Select ").append(WFSUtil.getFetchPrefixStr(dbType, 1))
                                                            .append(" MessageId, Message, Destination, EntryDateTime, OperationType from WFJMSMESSAGETABLE ")
                                                            .append("WHERE EntryDateTime <= ").append(WFSUtil.getDate(dbType)).append(") A ")
                                                            .append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where ")).toString());
                
                pstmt = con.prepareStatement(query.toString());
                pstmt.execute ( );
                rs = pstmt.getResultSet ( );
                
                if((rs != null) && (rs.next()))                
                {
                    // The message's columns are saved into local variables before the move, so the
                    // reply can be built even after the source row is deleted.
                    msgId = rs.getInt("MessageId");
					Object[] bigData = WFSUtil.getBIGData(con, rs, "Message", dbType, null);
                    sMessage = (String)bigData[0];
                    destName = rs.getString("Destination");
                    entryDateTime = rs.getTimestamp("EntryDateTime");
                    operationType = rs.getString("OperationType");                    
                    
                    query = new StringBuffer();
                    // Copies the message into the in-process table, recording the participant's
                    // name as LockedBy and the current database date as LockedTime.
                    // getLockPrefixStr adds the database's lock hint, and the id is appended as a
                    // numeric literal.
                    query.append("Insert into WFJMSMessageInProcessTable (MessageId, Message, Destination, LockedBy, EntryDateTime, LockedTime, OperationType )");
                    query.append(new StringBuffer(" Select MessageId, Message, Destination, ")
                                    .append(WFSUtil.TO_STRING(user.getname(), true, dbType)).append(" as LockedBy, EntryDateTime, ")
                                    .append(WFSUtil.getDate(dbType)).append(" as LockedTime, OperationType ")
                                    .append("from WFJMSMESSAGETABLE ").append(WFSUtil.getLockPrefixStr(dbType))
                                    .append(" WHERE MessageId = ").append(msgId).toString());
                    
                    // Auto-commit is turned off so that the insert and the delete below commit or
                    // roll back together. The finally block undoes anything left uncommitted.
                    if (con.getAutoCommit()) 
                    {
                        con.setAutoCommit(false);
                    }

                    int result = stmt.executeUpdate(query.toString());
                    // If the insert affects no row, there is no delete and no commit. The message
                    // read above is still returned, and the finally block rolls back and turns
                    // auto-commit back on.
                    if(result > 0)
                    {
                        String delquery = new StringBuffer("DELETE FROM WFJMSMESSAGETABLE WHERE MessageId = ")
                                                    .append(msgId).toString();
                        result = stmt.executeUpdate(delquery);

                        // The move is committed only when the delete also removed the source row.
                        // Otherwise the insert is rolled back and code 18 is reported.
                        if(result > 0)
                        {
                            if(!con.getAutoCommit())
                            {
                                con.commit();
                                con.setAutoCommit(true);
                            }
                        }
                        else
                        {
                            if(!con.getAutoCommit())
                            {
                                con.rollback();
                                con.setAutoCommit(true);
                            }
                            // Code 18 is not thrown. It is turned into a returned "no message"
                            // reply further below.
                            mainCode = 18;
                        }                                            
                    }
                }
                else
                {
                    if (rs != null) 
                    {
                        rs.close();
                        rs = null;
                    }
                    if (pstmt != null) 
                    {
                        pstmt.close();
                        pstmt = null;
                    }

                    // No new message: fall back to one already in process
                    query = new StringBuffer();
                    // This fallback query has no date filter and no lock hint, and it only reads
                    // the row; the message stays in the in-process table without being moved or
                    // relocked.
                    query.append(new StringBuffer("Select * from (Select ").append(WFSUtil.getFetchPrefixStr(dbType, 1))
                                                            .append(" MessageId, Message, Destination, EntryDateTime, OperationType")
                                                            .append(" from WFJMSMESSAGEINPROCESSTABLE ")
                                                            .append(" ) A ").append(WFSUtil.getFetchSuffixStr(dbType, 1, " Where ")).toString());
                    
                    pstmt = con.prepareStatement(query.toString());
                    pstmt.execute ( );
                    rs = pstmt.getResultSet ( );
                    
                    if((rs != null) && (rs.next()))                
                    {
                        msgId = rs.getInt("MessageId");
						Object[] bigData = WFSUtil.getBIGData(con, rs, "Message", dbType, null);
                        sMessage = (String)bigData[0];
                        destName = rs.getString("Destination");
                        entryDateTime = rs.getTimestamp("EntryDateTime");
                        operationType = rs.getString("OperationType");                        
                    }
                    else
                    {
                        // Both tables are empty, so code 18 is reported the same way as a failed
                        // move.
                        mainCode = 18;
                    }
                }
                
                
                // Whichever query ran last is closed here, before the reply is built. The finally
                // block only closes these objects if an exception skipped this step.
                if (rs != null) 
                {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) 
                {
                    pstmt.close();
                    pstmt = null;
                }
                
                if(mainCode == 0)
                {
                    // These fields are written only when a message was read, whether it was just
                    // moved or taken from the in-process table.
                    tempXml.append(gen.writeValueOf("MessageId", String.valueOf(msgId)));
                    tempXml.append(gen.writeValueOf("Message", sMessage.toString()));
                    tempXml.append(gen.writeValueOf("DestinationName", destName));
                    // The entry time uses the same yyyy-MM-dd HH:mm:ss pattern with Locale.US as
                    // the publish handler's CacheTime.
                    tempXml.append(gen.writeValueOf("EntryDateTime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(entryDateTime).toString()));                    
                    tempXml.append(gen.writeValueOf("OperationType", operationType));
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
                        
			if(mainCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetNextJMSMessage"));
				outputXML.append("<Exception>\n<MainCode>" + 0 + "</MainCode>\n</Exception>\n");
                // CSSession sits between the Exception block and the message fields, so it is
                // present even when a message is returned.
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));                
				outputXML.append(tempXml);
				outputXML.append(gen.closeOutputFile("WFGetNextJMSMessage"));
			}
            
            if(mainCode == 18)
            {        
                // Reopen the error output so the CSSession value can be appended before closing it
                outputXML = new StringBuffer(500);               
                // The generator's error document is built first, then cut from its closing tag to
                // the end so that CSSession can be added inside it. If that closing tag were
                // absent, indexOf would return -1, the delete would throw, and the request would
                // end as a 400/804 failure.
                outputXML.append(gen.writeError("WFGetNextJMSMessage", 18, 0, "TEMPORARY", 
                                                                WFSErrorMsg.getMessage(18), ""));                
                outputXML.delete(outputXML.indexOf("</WFGetNextJMSMessage_Output>"), outputXML.length());        
                outputXML.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));                                
                outputXML.append(gen.closeOutputFile("WFGetNextJMSMessage"));
                // Resetting to 0 stops the finally block from throwing, so "no message available"
                // reaches the caller as a returned XML reply carrying code 18.
                mainCode = 0;
            }			
		} 
		catch (SQLException e) 
		{
			// SQL failures here are mapped just as in the other two handlers, to 15/801 FATAL.
			WFSUtil.printErr("", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";

			if (e.getErrorCode() == 0) 
            {
				if (e.getSQLState().equalsIgnoreCase("08S01")) 
                {
					descr = (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			} 
            else 
            {
				descr = e.getMessage();
			}

		} 
		catch (NumberFormatException e) 
		{
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (NullPointerException e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}
		catch (JTSException e) 
        {
			WFSUtil.printErr("", e);

			mainCode = 400;
			subCode = e.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();

		}
		catch (Exception e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();

		}
		catch (Error e) 
        {
			WFSUtil.printErr("", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} 
        finally 
		{
            try 
            {
                // Runs before the statements are closed. Any work still uncommitted is rolled back
                // and auto-commit is restored, including when the connection already had
                // auto-commit off on entry.
                if(!con.getAutoCommit())
                {
                    con.rollback();
                    con.setAutoCommit(true);
                }
            } 
            catch (Exception e) 
            {}
            
			try 
            {
				if (rs != null) 
                {
					rs.close();
					rs = null;
				}
			} 
            catch (Exception e) 
            {}
            
			try 
            {
				// The plain Statement is closed here only, since it is created once and held for
				// the whole call.
				if (stmt != null) 
                {
					stmt.close();
					stmt = null;
				}
			} 
            catch (Exception e) 
            {}		
            
			try 
            {
				if (pstmt != null) 
                {
					pstmt.close();
					pstmt = null;
				}
			} 
            catch (Exception e) 
            {}

			if (mainCode != 0) 
            {
				// Failures surface as WFSException only after the rollback and cleanup above have
				// run.
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}

		return outputXML.toString();
	}
}
