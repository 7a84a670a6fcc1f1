package com.garlevel.omni.wf.data.exception;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.sql.Connection;
import java.util.Hashtable;

// objective : class for defining exceptions in a process.
public class WFExceptionList {

    /**
     * Both tables hold the same WFException objects. One is keyed by the decimal string of the id,
     * the other by the exact, case-sensitive name.
     */
    private Hashtable exceptions = new Hashtable();
    private Hashtable exceptionsName = new Hashtable();

    //constructor to generate the wfexception list.
    public WFExceptionList(String xml) throws NumberFormatException, XMLParseException {
        set(xml);
    }

    //constructor to generate the wfexception list.
    public WFExceptionList(XMLParser parser) throws NumberFormatException, XMLParseException {
        set(parser);
    }

    //constructor taking a connection and process definition id; leaves the list empty.
    public WFExceptionList(Connection con, int ProcessDefId) {
    }

    //set the value for exception list.
    public void set(String xml) throws XMLParseException, NumberFormatException {
        XMLParser parser = new XMLParser(xml);
        set(parser);
    }

    //set the value for exception list.
    public void set(XMLParser parser) throws NumberFormatException, XMLParseException {
        // Entries are added to whatever is already held, because set does not clear. A later entry
        // with the same id or name replaces the earlier one.
        WFXmlList exceptionList = parser.createList("Exceptions", "Exception");
        WFException exception = null;
        for (exceptionList.reInitialize(); exceptionList.hasMoreElements(); exceptionList.skip()) {
            exception = new WFException(exceptionList.getCurrentXml());
            exceptions.put(String.valueOf(exception.getId()), exception);
            // Hashtable rejects null keys and values, so every exception needs a non-null name.
            exceptionsName.put(exception.getName(), exception);
        }
    }

    //method to get wfexception for a particular id.
    public WFException get(int id) {

        // The int is turned into the same decimal string used as the key in set; for example, 12
        // becomes "12".
        return (WFException) exceptions.get(String.valueOf(id));

    }

    //method to get wfexception for a particular name.
    public WFException get(String name) {

        return (WFException) exceptionsName.get(name);

    }
}
