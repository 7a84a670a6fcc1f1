package com.garlevel.omni.wf.data.command.type;

import com.garlevel.omni.wf.data.command.WFCommand;
import com.garlevel.omni.wf.data.workitem.WFWorkitem;
import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs an ordered list of Set commands against one workitem. Each command comes from one Attribute
 * element of the engine XML.
 */
public class WFCmdSetData extends WFCommand
{
    /**
     * Stays null until set() runs. Calling execute() before that throws NullPointerException.
     */
    private LinkedList cmdSetList = null;

    public WFCmdSetData(PSRegInfo regInfo)
    {
        this.regInfo = regInfo;
    }
    
    /**
     * This functions executes each of the Set commands contained
     * in this setData command on the workitem passed.
     *
     * @param workitem workitem on which to affect the setData process
     */
    public void  execute(WFWorkitem workitem)
    {
        PSUtility.writeOut("WFCmdSetData.execute(): going to execute for wi " + workitem.getProcessInstanceId(),regInfo) ;

        //looping through all the commands
        Iterator itr = cmdSetList.iterator() ;
        // Commands run in XML order, so a later Set sees values written by earlier ones. A Set
        // that suspends the workitem does not stop the loop.
        while(itr.hasNext())
        {
            WFCmdSet command = (WFCmdSet)itr.next() ;
            // true selects the attribute-based execution path.
            command.execute(workitem,true) ;
        }

        PSUtility.writeOut("WFCmdSetData.execute(): SUCCESS for wi " + workitem.getProcessInstanceId(),regInfo) ;
    }

    /**
     * This functions sets the command set for this setData command using
     * the xml from the engine
     *
     * @param xml xml from the engine
     */
    public void  set(String xml) throws XMLParseException
    {
        XMLParser parser = new XMLParser(xml);
        set(parser);
    }

    
    public void  set(XMLParser parser) throws XMLParseException
    {
        cmdSetList = new LinkedList<WFCmdSet>();

        //first getting all the attributes in this activity
        //for getting exact no of attributes...
        int beg = parser.getStartIndexOf("Attributes",0,Integer.MAX_VALUE) ;
        int end = parser.getEndIndexOf("Attributes",0,Integer.MAX_VALUE) ;
        // The count is taken inside the Attributes section and bounds the loop below.
        int iNoOfAttributes = parser.getNoOfFields("Attribute",beg,end);

        //attribute parser for fetching attributes
        String strXML = "" ;
        // One parser is reused for every element. Each command reads all its values in set()
        // before the next setInput replaces the input.
        XMLParser attributeParser = new XMLParser() ;

        for(int i = 0 ; i < iNoOfAttributes ; i++)
        {
            if(i == 0)
                strXML = parser.getFirstValueOf("Attribute");
            else
                strXML = parser.getNextValueOf("Attribute") ;

            attributeParser.setInput(strXML) ;

            WFCmdSet command = new WFCmdSet(regInfo) ;
            command.set(attributeParser) ;

            cmdSetList.add(command) ;
        }
    }
}
