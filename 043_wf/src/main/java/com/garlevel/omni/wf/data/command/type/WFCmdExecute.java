package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.lang.reflect.Method;

/**
 * This class is used to set the execute class name and other information involved in it .
 */
public class WFCmdExecute extends WFCommand
{
   private int id				  = 0;
	private String classname	= null;
	private String arguments		= null;
	
	public WFCmdExecute ( PSRegInfo regInfo )
	{
		this.regInfo = regInfo;
	}
	
	public WFCmdExecute (  int id, String classname, String arguments, PSRegInfo regInfo )
	{
		this.id		 = id;
		this.classname	 = classname;
		this.arguments		 = arguments;
		this.regInfo = regInfo;
	}

	/*	Loads the corresponding class and tries to execute the designated method with given arguments 
		[information in this obj] */
	public void execute ( WFWorkitem workitem )
	{
		PSUtility.writeOut ( "WFCmdExecute.execute(): classname=" + classname + "going to execute for wi " + workitem.getProcessInstanceId(), regInfo );
		try
		{
			// FunctionName holds the class and method joined by a final dot, e.g.
			// "com.x.Hooks.run" gives class "com.x.Hooks" and method "run". With no dot,
			// substring(0, -1) throws and the error is only logged.
			Class clsExec = Class.forName ( classname.substring ( 0, classname.lastIndexOf(".") ) );
			// The class needs an accessible no-argument constructor. A new instance is created on
			// every execution.
			Object executeTrigger = clsExec.newInstance();
			String strMethodName = classname.substring ( classname.lastIndexOf(".") + 1 );
			// the method to be invoked takes the argument list (with tags replaced) as a single String
			String param = workitem.searchAndReplaceTags ( this.arguments, "##" );
			Class[] parameterClasses = new Class[1];
			parameterClasses[0] = param.getClass();
			Object[] parameters = new Object[1];
			parameters[0] = param;

			// Only a public method taking exactly one String parameter matches.
			Method method = clsExec.getMethod ( strMethodName, parameterClasses );
			PSUtility.writeOut ( "WFCmdExecute.execute()2: method - " + method + " workitem >> " + workitem.getProcessInstanceId(), regInfo );
			method.invoke ( executeTrigger, parameters );
			PSUtility.writeOut ( "WFCmdExecute.execute(): SUCCESS for wi " + workitem.getProcessInstanceId() , regInfo );
		}
		catch ( Exception e )
		{
			PSUtility.writeOut ( "WFCmdExecute.execute(): error - " + e.toString() + " workitem >> " + workitem.getProcessInstanceId(), regInfo );
		}
	}

	public void set ( String xml ) throws XMLParseException
	{
		XMLParser parser	= new XMLParser ( xml );
		set(parser);
	}
	
	public void set( XMLParser parser ) throws XMLParseException
	{
		this.classname		= parser.getStringValueOf("FunctionName", 0, Integer.MAX_VALUE, true, null);
		this.arguments		 = parser.getStringValueOf("ArgList", 0, Integer.MAX_VALUE, false, null);
	}
}
