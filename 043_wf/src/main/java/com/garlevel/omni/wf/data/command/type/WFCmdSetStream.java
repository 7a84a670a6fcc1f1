/*
 * Assigns a stream id, read from the StreamId tag, to a workitem that does not yet report a
 * stream. set must run first. Until it does, the id stays -1 and execute only logs.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFCmdSetStream extends WFCommand {

	/**
	 * -1 means the stream id has not been set. Any negative value disables the assignment in
	 * execute.
	 */
	private int iStreamId = -1;
	
	public WFCmdSetStream(PSRegInfo regInfo) {
		this.regInfo = regInfo;
	}

	public void execute(WFWorkitem workitem) {
		PSUtility
				.writeOut("WFCmdSetStream.execute(): going to execute for wi "
						+ workitem.getProcessInstanceId() + " for stream: "
						+ iStreamId,regInfo);
		// A workitem whose isStreamFound already returns true keeps its current stream, and this
		// command changes nothing.
		if (iStreamId >= 0 && !workitem.isStreamFound())
        {
       		workitem.setStreamId(iStreamId);
            PSUtility
					.writeOut("WFCmdSetStream.execute(): wi "
							+ workitem.getProcessInstanceId() + " got stream = "
							+ iStreamId,regInfo);
        }
		PSUtility.writeOut("WFCmdSetStream.execute(): SUCCESS for wi "
				+ workitem.getProcessInstanceId(),regInfo);

		return;
	}

	public void set(String xml) throws XMLParseException {
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}
	
	public void set(XMLParser parser) throws XMLParseException {

		// A non-numeric StreamId makes Integer.parseInt throw NumberFormatException, which is not
		// an XMLParseException.
		iStreamId = Integer.parseInt(parser.getStringValueOf("StreamId", 0,Integer.MAX_VALUE, true, null));

		return;
	}
}
