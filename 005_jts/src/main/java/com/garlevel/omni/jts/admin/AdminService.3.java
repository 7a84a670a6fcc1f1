package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Applies administrative changes to the log4j settings and to the ServerInfo section of the server
 * XML. Failures are reported through adminError and strErrorMessage.
 */
public class AdminService {

	int adminError = 0;
	String strErrorMessage = null;
	private String PropPath;

	/**
	 * Changes the logging and server properties given in the input XML and returns the generated output XML.
	 * @param strInputXML as input
	 * @return strOutputXML as output
	 * @throws JTSException 
	 */
	/*
	The log4j properties (pLog4j and propLog4jAll) are updated from strInputXML: appender file sizes and backup counts,
	and the level of the transaction, error and xml loggers is set to OFF or DEBUG while keeping their appender.
	pLog4j is stored to log4j.properties and propLog4jAll is applied through DatabaseTransactionServer.configureProperty.
	Then the ServerInfo section of the server XML is rebuilt and set back with ServerXML.setServerXML.
	 */
	public String ChangeServerProperty(String strInputXML) throws JTSException
	{
		// The error state is held in instance fields and reset here, so calls on one instance
		// share it.
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			// toParse is a snapshot of the server XML taken before any change, so every fallback
			// value below is the old one.
			StringBuilder svrXml = ServerXML.getXML(); 
			XMLParser toParse = new XMLParser(svrXml.toString());		

			String xmlLogger = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
			String transLogger = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
			String errorLogger = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");

			StringTokenizer st = null;
			//capture the existing appender names
			st = new StringTokenizer (transLogger,",");
			// A logger value has the form "LEVEL,appender", and the second token is the appender
			// name. A value with no comma throws NoSuchElementException, and a missing property
			// throws at the tokenizer; either ends in the catch-all as error -1001.
			transLogger = st.nextToken();
			transLogger = st.nextToken();

			st = new StringTokenizer (errorLogger,",");
			errorLogger = st.nextToken();
			errorLogger = st.nextToken();

			st = new StringTokenizer (xmlLogger,",");
			xmlLogger= st.nextToken();
			xmlLogger= st.nextToken();		
			
				// An empty ErrorLogSize leaves sizes unchanged. Otherwise every appender's
				// MaxFileSize in both property sets gets the value with "MB" appended, so "10"
				// becomes "10MB".
				if(!cabparser.getValueOf("ErrorLogSize").equalsIgnoreCase("")){
				java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while(propertyNames.hasMoreElements()) {
					String strKey = (String)propertyNames.nextElement();
					// Locale.ENGLISH keeps the case-insensitive key match independent of the
					// default locale, where upper-casing "i" can yield a different letter.
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE"))
							DatabaseTransactionServer.pLog4j.put(strKey, cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
				java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while(propertyNames1.hasMoreElements()) {
					String strKey = (String)propertyNames1.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE"))
							DatabaseTransactionServer.propLog4jAll.put(strKey, cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
			}
				

			// An empty LogCount leaves backup counts unchanged. Otherwise the value goes unchanged
			// into every appender's MaxBackupIndex in both property sets.
			if(!cabparser.getValueOf("LogCount").equalsIgnoreCase("")){
				java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while(propertyNames.hasMoreElements()) {
					String strKey = (String)propertyNames.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX"))
							DatabaseTransactionServer.pLog4j.put(strKey, cabparser.getValueOf("LogCount"));
					}
				}
				java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while(propertyNames1.hasMoreElements()) {
					String strKey = (String)propertyNames1.nextElement();
					if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.")){
						if(strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX"))
							DatabaseTransactionServer.propLog4jAll.put(strKey, cabparser.getValueOf("LogCount"));
					}
				}
			}
			
				// Only "True" or "False", in any case, changes a level. Any other value, including
				// empty, leaves the level as it is. startsWith also matches longer keys such as
				// child loggers of transactionlog.
				if(cabparser.getValueOf("TransactionLog").equalsIgnoreCase("False")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							// Only the second token survives, so "DEBUG,A,B" becomes "OFF,A" and
							// any later appenders are dropped from the line.
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "OFF,"+strValue);
						}
					}
					java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(propertyNames1.hasMoreElements()) {
						String strKey = (String)propertyNames1.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "OFF,"+strValue);
						}
					}
				}
				else if(cabparser.getValueOf("TransactionLog").equalsIgnoreCase("True")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "DEBUG,"+strValue);
						}
					}
					java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(propertyNames1.hasMoreElements()) {
						String strKey = (String)propertyNames1.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "DEBUG,"+strValue);
						}
					}
				}

				if(cabparser.getValueOf("ErrorLog").equalsIgnoreCase("False")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "OFF,"+strValue);
						}
					}
					java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(propertyNames1.hasMoreElements()) {
						String strKey = (String)propertyNames1.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "OFF,"+strValue);
						}
					}
				}
				else if(cabparser.getValueOf("ErrorLog").equalsIgnoreCase("True")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "DEBUG,"+strValue);
						}
					}
					java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(propertyNames1.hasMoreElements()) {
						String strKey = (String)propertyNames1.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "DEBUG,"+strValue);
						}
					}
				}

				if(cabparser.getValueOf("XMLLog").equalsIgnoreCase("False")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "OFF,"+strValue);
						}
					}
					java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(propertyNames1.hasMoreElements()) {
						String strKey = (String)propertyNames1.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "OFF,"+strValue);
						}
					}
				}
				else if(cabparser.getValueOf("XMLLog").equalsIgnoreCase("True")){
					java.util.Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
					while(propertyNames.hasMoreElements()) {
						String strKey = (String)propertyNames.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.pLog4j.put(strKey, "DEBUG,"+strValue);
						}
					}
					java.util.Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
					while(propertyNames1.hasMoreElements()) {
						String strKey = (String)propertyNames1.nextElement();
						if(strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")){
							String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
							st = new StringTokenizer (strValue,",");
							strValue = st.nextToken();
							strValue = st.nextToken();
							DatabaseTransactionServer.propLog4jAll.put(strKey, "DEBUG,"+strValue);
						}
					}
				}
				
			// The file is written only after every edit, so a failure in any earlier step leaves
			// log4j.properties untouched. A missing ngdbini directory gives FileNotFoundException
			// and error -1001.
			DatabaseTransactionServer.pLog4j.store(new FileOutputStream(this.PropPath + File.separator + "ngdbini" + File.separator +"log4j.properties"), null);
			// pLog4j is what is saved to disk, while propLog4jAll is what is applied to the
			// running loggers, so both get the same edits.
			DatabaseTransactionServer.configureProperty(DatabaseTransactionServer.propLog4jAll);		
			XMLGenerator generator = new XMLGenerator();	
			
			outputXML.append("<ServerInfo>\n");
																			
			outputXML.append(generator.writeValueOf("DataSourceUrl", toParse.getValueOf("DataSourceUrl")));
			
			outputXML.append(generator.writeValueOf("IniPath", toParse.getValueOf("IniPath")));
			
			// An input value replaces the current server value only when it is non-empty;
			// otherwise the existing ServerInfo value is carried over.
			outputXML.append(generator.writeValueOf("ServerPort", (!"".equals(cabparser.getValueOf("ServerPort")) ? cabparser.getValueOf("ServerPort") : toParse.getValueOf("ServerPort"))));
			
			outputXML.append(generator.writeValueOf("AdminPort", toParse.getValueOf("AdminPort")));
			
			outputXML.append(generator.writeValueOf("SocketTimeout", (!"".equals(cabparser.getValueOf("SocketTimeout")) ? cabparser.getValueOf("SocketTimeout") : toParse.getValueOf("SocketTimeout"))));
			
			outputXML.append(generator.writeValueOf("BatchSize", (!"".equals(cabparser.getValueOf("BatchSize")) ? cabparser.getValueOf("BatchSize") : toParse.getValueOf("BatchSize"))));
			
			// Optional elements are written only when the current server XML already has them, and
			// the input cannot add or change them.
			if(!toParse.getValueOf("ThresholdTime").equals("")) {
			outputXML.append(generator.writeValueOf("ThresholdTime", toParse.getValueOf("ThresholdTime")));
			}
			
			if(!toParse.getValueOf("CabinetSpecificLogging").equals("")) {}
			outputXML.append(generator.writeValueOf("CabinetSpecificLogging", toParse.getValueOf("CabinetSpecificLogging")));
			
			outputXML.append("<Debug>");
															
				////Start XML Log
				String loggerType = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
				// The flags come from pLog4j after the edits, so they report the new state. The
				// check is case-sensitive: a level written as "off" reports True.
				if(loggerType.startsWith("OFF"))
					outputXML.append(generator.writeValueOf("XMLLog", "False"));
				else
					outputXML.append(generator.writeValueOf("XMLLog", "True"));
				////End XML Log

				////Start Transaction Log
				loggerType = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
				if(loggerType.startsWith("OFF"))
					outputXML.append(generator.writeValueOf("TransactionLog","False"));
				else
					outputXML.append(generator.writeValueOf("TransactionLog", "True"));
				////End Transaction Log

				////Start Error Log
				loggerType = DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");
				if(loggerType.startsWith("OFF"))
					outputXML.append(generator.writeValueOf("ErrorLog", "False"));
				else
					outputXML.append(generator.writeValueOf("ErrorLog", "True"));
				////End Error Log

				outputXML.append(generator.writeValueOf("ConnectionLog", (!"".equals(cabparser.getValueOf("ConnectionLog")) ? cabparser.getValueOf("ConnectionLog") : toParse.getValueOf("ConnectionLog"))));

				outputXML.append(generator.writeValueOf("ErrorLogSize", (!"".equals(cabparser.getValueOf("ErrorLogSize")) ? cabparser.getValueOf("ErrorLogSize") : toParse.getValueOf("ErrorLogSize"))));

				// This reads the xml logger's appender, so LogCount echoes the MaxBackupIndex
				// written above. getProperty is case-sensitive, so the key must be spelled exactly
				// "MaxBackupIndex" in the file, or null is written.
				String backupIndex = DatabaseTransactionServer.pLog4j.getProperty("log4j.appender." + xmlLogger + ".MaxBackupIndex");
				outputXML.append(generator.writeValueOf("LogCount", backupIndex));
			
			outputXML.append("</Debug>");

			// Unlike the other fields, a blank CharacterSet falls back to UTF-8, not to the value
			// already in the server XML.
			String JTSCharSet  = cabparser.getValueOf("CharacterSet");			
			if(JTSCharSet!=null && !JTSCharSet.trim().equals(""))
			{
				outputXML.append(generator.writeValueOf("CharacterSet",JTSCharSet.trim()));
			}
			else
			{
				outputXML.append(generator.writeValueOf("CharacterSet","UTF-8"));
			}

														
			outputXML.append(generator.writeValueOf("UnicodeSupport", (!"".equals(cabparser.getValueOf("UnicodeSupport")) ? cabparser.getValueOf("UnicodeSupport") : toParse.getValueOf("UnicodeSupport"))));
			
			outputXML.append(generator.writeValueOf("BinaryClassName", (!"".equals(cabparser.getValueOf("BinaryClassName")) ? cabparser.getValueOf("BinaryClassName") : toParse.getValueOf("BinaryClassName"))));
			
			if(!toParse.getValueOf("ReportBatchSize").equals("")) {
			outputXML.append(generator.writeValueOf("ReportBatchSize", toParse.getValueOf("ReportBatchSize")));
			}
			if(!toParse.getValueOf("ReportQueryTimeout").equals("")) {
			outputXML.append(generator.writeValueOf("ReportQueryTimeout", toParse.getValueOf("ReportQueryTimeout")));
			}
			
			if(!toParse.getValueOf("ThesaurusName").equals(  "" ) ){
				outputXML.append(generator.writeValueOf("ThesaurusName", toParse.getValueOf("ThesaurusName")));
			}	
			
			outputXML.append("\n</ServerInfo>\n");
			
			int startIndex =  toParse.getStartIndex( "ServerInfo", 0, 0);

			int endIndex   =  toParse.getEndIndex( "ServerInfo", startIndex, 0);		

			// replace the old ServerInfo section with the rebuilt one
			String newXML =  svrXml.toString();
			// The offsets 12 and 13 are the lengths of "<ServerInfo>" and "</ServerInfo>". The cut
			// assumes getStartIndex points just past the opening tag and getEndIndex at the start
			// of the closing tag, so both old tags are dropped and the rebuilt section, tags
			// included, goes in their place.
			newXML =  newXML.substring(0, startIndex-12).trim() + outputXML.toString() + newXML.substring(endIndex+13).trim();

			ServerXML.setServerXML(newXML);			
			
		}catch (java.io.FileNotFoundException fnf)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", fnf);
			adminError = -1001;
			strErrorMessage = fnf.getMessage();
		}
		catch (java.io.IOException io)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", io);
			adminError = -1001;
			strErrorMessage = io.getMessage();

		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}

		finally
		{
			// Every caught exception sets -1001 and is rethrown as JTSException carrying the
			// original message. Other non-zero codes take their message from JTSAdminError
			// instead. generateXML is reached only when adminError stays 0.
			if (adminError != 0)
			{		
				if(adminError != -1001)	
				{
					JTSAdminError error = new JTSAdminError (adminError);
					strErrorMessage = error.getMessage();	
				}
				throw (new JTSException (adminError, strErrorMessage));	

			}
		}
		return generateXML("ChangeServerProperty");
	}
}
