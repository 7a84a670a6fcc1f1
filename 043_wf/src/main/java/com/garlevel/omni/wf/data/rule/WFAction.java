/*
 * Represents one rule action parsed from XML: an operation type, a numeric order id and a command
 * that WFCommandFactory builds from the same parser. execute hands the workitem straight to that
 * command. compareTo orders actions by order id. Among equal ids it places an action whose type is
 * "-1" after the others.
 */
package com.garlevel.omni.wf.data.rule;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.command.WFCommandFactory;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFAction implements Comparable 
{
	private String operationType;
	private int operationOrderId;
	private WFCommand command;
	private PSRegInfo regInfo=null;
	
	public WFAction(String xml,PSRegInfo regInfo) throws XMLParseException, NumberFormatException
	{
		// regInfo must be assigned before set runs, because set passes it to
		// WFCommandFactory.create.
		this.regInfo = regInfo;
		set(xml);
	}
	
	public WFAction(XMLParser parser, PSRegInfo regInfo) throws XMLParseException, NumberFormatException 
	{
		this.regInfo = regInfo;
		set(parser);
	}

	public void set(String xml) throws NumberFormatException, XMLParseException 
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException, NumberFormatException
	{
		operationType = parser.getStringValueOf("OperationType", 0,Integer.MAX_VALUE,true,null);
		// The whole document range is searched. Text that is not an integer throws
		// NumberFormatException out of the constructor.
		operationOrderId = Integer.parseInt(parser.getStringValueOf("OperationOrderId", 0,Integer.MAX_VALUE,false, "0"));
		// The factory reads the same parser, so the command is built from the same XML as the type
		// and order id.
		command = WFCommandFactory.create(parser,regInfo);
	}
	
	public void execute(WFWorkitem workitem)
	{
		command.execute(workitem);
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public int getOperationOrderId() {
		return operationOrderId;
	}

	public void setOperationOrderId(int operationOrderId) {
		this.operationOrderId = operationOrderId;
	}

	public WFCommand getCommand() {
		return command;
	}

	public void setCommand(WFCommand command) {
		this.command = command;
	}

	/**
	 * Compares by order id first: ids 2 and 5 give -1, and 5 and 2 give 1. With equal ids of 3,
	 * type "-1" against type "A" gives 1, the reverse gives -1, and two non-"-1" types give 0. A
	 * non-WFAction argument returns 0. The equal-id case calls equals on the operation types, so
	 * this action's type must be non-null there.
	 */
	public int compareTo(Object object) 
	{
		if(!(object instanceof WFAction))
			return 0;
		
		if(this.getOperationOrderId()==((WFAction)object).getOperationOrderId())
		{
			/*an action of operation type -1 sorts after others
			 * with the same order id*/ 
			if(this.getOperationType().equals("-1")) 
				return ((WFAction)object).getOperationType().equals("-1") ? 0 : 1;
			else
				return ((WFAction)object).getOperationType().equals("-1") ? -1 : 0;
		}
		else if(this.getOperationOrderId()>((WFAction)object).getOperationOrderId())
			return 1;
		else
			return -1;
	}
}
