/*
 * Routes a request XML by its Option value. "WFInvokeWebService" hands the parsed request to
 * WFWebServiceUtilFactory.invokeMethod and wraps the returned text between that option's output
 * open and close tags. Any other option returns an error document built with code 105 instead of
 * throwing. The connection-based entry turns the parser back into text and reparses it in the
 * string entry, so no connection is ever used.
 */
package com.garlevel.omni.jts.txn.wapi.common;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFWebServiceUtilFactory;

import java.sql.Connection;

public class WFWebServiceInvoker extends NGOServerInterface {

	/** The server hands the request here; the call needs no cabinet connection. */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException {
		// Serialises the parser and parses it again, so both entries share one dispatch path.
		return execute(parser.toString());
	}

	public String execute(String input) throws WFSException, JTSException {
		XMLGenerator gen = new XMLGenerator();
		XMLParser parser = new XMLParser(input);
		String outputXml = null;
		String option = parser.getValueOf("Option", "", false);
		if (option.equals("WFInvokeWebService")) {
			outputXml = WFInvokeWebService(parser, gen);
		} else {
			outputXml = gen.writeError("WFWebServiceInvoker", 105, 0,
					"TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}
		return outputXml;
	}

	public String WFInvokeWebService(XMLParser parser, XMLGenerator gen) throws WFSException, JTSException {
		// The factory's result is appended as-is between the open and close tags, so it must
		// already be well-formed output XML.
		String tempStr = WFWebServiceUtilFactory.invokeMethod(parser);
		StringBuffer tempXML = new StringBuffer(20);
		tempXML.append(gen.createOutputFile("WFInvokeWebService"));
		tempXML.append(tempStr);
		tempXML.append(gen.closeOutputFile("WFInvokeWebService"));
		return tempXML.toString();
	}

	/**
	 * Runs the string entry on a request read from a local file; the returned XML is not used and
	 * any exception is dropped.
	 */
	public static void main(String[] args) {
		try {
			WFWebServiceInvoker invoker = new WFWebServiceInvoker();
			invoker.execute(WFSUtil.readFile("D:/jdoe/RegionOfCode/OmniFlow72/Omniflow Server/TestCases/Case2.xml"));
		} catch (Exception e) {
		}
	}

}
