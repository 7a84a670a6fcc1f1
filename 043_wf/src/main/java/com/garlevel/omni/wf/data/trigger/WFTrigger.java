/*
 * Describes one workflow trigger read from XML: its numeric ID, name, type, type name, description
 * and, for each type other than U, a WFCommand built by WFCommandFactory from the same parser. The
 * string path first adds an OperationType element derived from TriggerType and then hands off to
 * the parser path, so both constructors end in set(XMLParser). execute passes the workitem on to
 * that command.
 */
package com.garlevel.omni.wf.data.trigger;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.command.WFCommandFactory;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

public class WFTrigger
	{
		private int id;
		private String name;
		private String type;
		private String typeName;
		private String description;

		private WFCommand command = null;

		private PSRegInfo regInfo = null;

		public WFTrigger(String xml,PSRegInfo regInfo) throws XMLParseException
			{

				this.regInfo = regInfo;
				set(xml);
			}

		public WFTrigger(XMLParser parser,PSRegInfo regInfo) throws XMLParseException
			{

				this.regInfo = regInfo;
				set(parser);
			}


		public void set(String xml) throws NumberFormatException,XMLParseException
			{

				XMLParser parser = new XMLParser(xml);

				// the first letter of the trigger type becomes the operation type
					char chType = Character.toUpperCase(parser.getStringValueOf("TriggerType",0,Integer.MAX_VALUE,true,null).charAt(0));

				// For example, a TriggerType of abc puts <OperationType>A</OperationType> ahead of
				// the original XML, and the parser is then reset to this combined string.
				xml = "<OperationType>"+chType + "</OperationType>" + xml;

				parser.setInput(xml);

				set(parser);
			}

		/**
		 * When this is called directly, as the parser constructor does, no OperationType element
		 * is added. Integer.parseInt throws NumberFormatException when TriggerID is not a whole
		 * number.
		 */
		public void set(XMLParser parser) throws XMLParseException,NumberFormatException
			{
					setId( Integer.parseInt(parser.getStringValueOf("TriggerID",0,Integer.MAX_VALUE,true,null)));
					setName(parser.getStringValueOf("TriggerName",0,Integer.MAX_VALUE,true,null));
					setType(parser.getStringValueOf("TriggerType",0,Integer.MAX_VALUE,true,null));
					setTypeName(parser.getStringValueOf("TriggerTypeName",0,Integer.MAX_VALUE,false,null));
					setDescription(parser.getStringValueOf("Description",0,Integer.MAX_VALUE,false,null));
				// triggers of type "U" get no command
				if(!getType().equalsIgnoreCase("U"))
						command = WFCommandFactory.create(parser,regInfo);
			}

		public String getName()
			{
				return this.name;
			}

		public void setName(String name)
			{
				this.name=name;
			}

		public String getType()
			{
				return this.type;
			}

		public void setType(String type)
			{
				this.type=type;
			}

		public int getId()
			{
				return this.id;
			}

		public void setId(int id)
			{
				this.id=id;
			}

		public void execute(WFWorkitem workitem)
			{
				// command is null for type U triggers unless setCommand has assigned one.
				command.execute(workitem);
			}

		public String getTypeName()
			{
				return typeName;
			}

		public void setTypeName(String typeName)
			{
				this.typeName = typeName;
			}

		public WFCommand getCommand()
			{
				return command;
			}

		public void setCommand(WFCommand command)
			{
				this.command = command;
			}

		public String getDescription()
			{
				return description;
			}

		public void setDescription(String description)
			{
				this.description = description;
			}


	}
