/*
 * Queues a mail for a workitem. set reads the recipient operands, subject and message from command
 * XML. execute turns them into strings for the workitem, builds a WFAddToMailQueue request through
 * CreateXML, sends it with WFCallBroker and logs success or failure from the reply's MainCode. set
 * must run before execute, because execute reads the to, from, cc, subject and message fields that
 * set fills. Every execute call reuses the parser field and replaces its input with the latest
 * reply.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.attribute.WFOperand;
import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.api.CreateXML;
import com.garlevel.omni.wf.util.xml.api.WFCallBroker;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdMail extends WFCommand
{
	/**
	 * Each operand holds a name, type, variable id and field id, and getStringValue turns it into
	 * a string for the given workitem at execute time.
	 */
	private WFOperand to;
	private WFOperand from;
	private WFOperand cc;
	private String subject;
	private String message;
	/**
	 * Passed as the mail action type in every request this command queues.
	 */
	private String MAILACTION_TYPE = "TRIGGER";
	private XMLParser parser = new XMLParser();

	public WFCmdMail(PSRegInfo regInfo)
	{
		this.regInfo = regInfo;
	}

	@SuppressWarnings("deprecation")
	public void execute(WFWorkitem workitem)
	{
		PSUtility.writeOut("WFCmdMail.execute(): going to execute for wi " + workitem.getProcessInstanceId(), regInfo);

		try
		{
			// The subject and message go through searchAndReplaceTags with the session's date
			// format before queuing, and the body is always sent as UTF-8 HTML.
			StringBuffer buff = CreateXML.WFAddToMailQueue(workitem.getProcess().getEngineName()
					, workitem.getRegInfo().getSessionId()
					, from.getStringValue(workitem)
					, to.getStringValue(workitem)
					, cc.getStringValue(workitem)
					, workitem.searchAndReplaceTags(subject, null, workitem.getRegInfo().dateForm,"")
					, workitem.searchAndReplaceTags(message, null, workitem.getRegInfo().dateForm,"")
					, "text/html;charset=UTF-8"
					, null
					, null
					, null
					, null
					, MAILACTION_TYPE
					, null
					, String.valueOf(workitem.getProcess().getId())
					, workitem.getProcessInstanceId()
					, workitem.getWorkitemId()
					, workitem.getActivityId()
					, workitem.getRegInfo().getInternalServiceFlag() );
			String output = WFCallBroker.makeCall(workitem.getRegInfo(), buff.toString());

			// read the MainCode of the WFAddToMailQueue output; a missing or invalid code counts as failure.
			parser.setInput(output);
			// A MainCode of zero is success; -1 marks an unparsable code and appears in the FAIL
			// log line as STATUS=-1.
			int status = 0;
			try
				{ status = Integer.parseInt(parser.getStringValueOf("MainCode", 0, Integer.MAX_VALUE, false, "")); }
			catch(Exception ex)
				{ status = -1; }

			if (status == 0)
				PSUtility.writeOut("WFCmdMail.execute(): SUCCESS for wi " + workitem.getProcessInstanceId(), regInfo);
			else
				PSUtility.writeOut("WFCmdMail.execute(): FAIL for wi " + workitem.getProcessInstanceId() + " STATUS=" + status, regInfo);
		}
		catch(Exception e)
		{
			// Any exception from building, sending or parsing is logged through writeErr and is
			// not rethrown to the caller.
			PSUtility.writeErr(e, regInfo);
		}
	}

	public void set(String xml) throws XMLParseException
	{
		// This local parser shadows the field, so parsing command XML leaves alone the parser that
		// execute reuses for replies.
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	/**
	 * A missing name or type tag leaves null, and a missing id tag defaults to "0". A non-numeric
	 * id makes Integer.parseInt throw NumberFormatException out of set.
	 */
	public void set(XMLParser parser) throws XMLParseException
	{
		to = new WFOperand();
		to.setName(parser.getStringValueOf("ToUser", 0, Integer.MAX_VALUE, false, null));
		to.setType(parser.getStringValueOf("ToType", 0, Integer.MAX_VALUE, false, null));
		to.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableIdTo", 0, Integer.MAX_VALUE, false, "0")));
		to.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldIdTo", 0, Integer.MAX_VALUE, false, "0")));

		from = new WFOperand();
		from.setName(parser.getStringValueOf("FromUser", 0, Integer.MAX_VALUE, false, null));
		from.setType(parser.getStringValueOf("FromUserType", 0, Integer.MAX_VALUE, false, null));
		from.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableIdFrom", 0, Integer.MAX_VALUE, false, "0")));
		from.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldIdFrom", 0, Integer.MAX_VALUE, false, "0")));

		cc = new WFOperand();
		cc.setName(parser.getStringValueOf("CCUser", 0, Integer.MAX_VALUE, false, null));
		cc.setType(parser.getStringValueOf("CCType", 0, Integer.MAX_VALUE, false, null));
		cc.setVariableId(Integer.parseInt(parser.getStringValueOf("VariableIdCC", 0, Integer.MAX_VALUE, false, "0")));
		cc.setVarFieldId(Integer.parseInt(parser.getStringValueOf("VarFieldIdCC", 0, Integer.MAX_VALUE, false, "0")));

		// The subject and message stay null when their tags are absent.
		subject = parser.getStringValueOf("Subject", 0, Integer.MAX_VALUE, false, null);
		message = parser.getStringValueOf("Message", 0, Integer.MAX_VALUE, false, null);
	}
}
