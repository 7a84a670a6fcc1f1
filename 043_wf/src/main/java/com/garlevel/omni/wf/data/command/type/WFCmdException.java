/*
 * Records an exception on a workitem: set reads a numeric ExceptionID, the required ExceptionName
 * and Attribute, and an optional RaiseViewComment from XML, and execute passes them to the
 * workitem's addException with the id as a string.
 */
package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

/**
 * This command is used to set the exception.
 */
public class WFCmdException extends WFCommand
{
	/**
	 * Stays 0 if set has not run, so execute would then send "0" as the id.
	 */
	private int id				= 0;
	private String status		= null;
	private String comment	  = null;

    private String strExceptionName = null;
    private String strAttribute     = null;

	/**
	 * Constructor
	 * @param regInfo ProcessServer (as PSRegInfo)
	 */
	public WFCmdException ( PSRegInfo regInfo )
	{
		this.regInfo = regInfo;
	}
			
	 /**
	 * Constructor
	 * @param id Exception ID
	 * @param status Status of the exception
	 */
	public WFCmdException (  int id, String status )
	{
		// This constructor assigns no name, attribute or comment, so execute passes null for them
		// unless set is called afterwards.
		this.id		 = id;
		this.status	 = status;
	}

	/* (non-Javadoc)
	 * @see com.garlevel.omni.wf.data.command.WFCommand#execute(com.garlevel.omni.wf.data.workitem.WFWorkitem)
	 */
	public void execute ( WFWorkitem workitem )
	{
        workitem.addException(String.valueOf(id),strExceptionName,strAttribute,comment);
	}

	/* (non-Javadoc)
	 * @see com.garlevel.omni.wf.data.command.WFCommand#set(java.lang.String)
	 */
	public void set ( String xml ) throws NumberFormatException, XMLParseException 
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}
	
	/* (non-Javadoc)
	 * @see com.garlevel.omni.wf.data.command.WFCommand#set(com.garlevel.omni.wf.util.xml.XMLParser)
	 */
	public void set( XMLParser parser ) throws XMLParseException, NumberFormatException
	{
		// A non-numeric ExceptionID throws NumberFormatException here, before any field is
		// assigned, so every field keeps its earlier value.
		id = Integer.parseInt(parser.getStringValueOf("ExceptionID", 0, Integer.MAX_VALUE, true, null));
		strExceptionName = parser.getStringValueOf("ExceptionName", 0, Integer.MAX_VALUE, true, null);
		strAttribute = parser.getStringValueOf("Attribute", 0, Integer.MAX_VALUE, true, null);
		// Optional, so comment can reach addException as null.
		comment = parser.getStringValueOf("RaiseViewComment", 0, Integer.MAX_VALUE, false, null);
	}
}
