/*
 * Turns the XML replies of workflow and folder calls into Java values that callers can use: beans,
 * ids, codes, error lists or text. Each static method logs its start, builds an XMLParser over the
 * given string and reads named tags from it. Most methods read fields such as an id or a list of
 * attributes only when MainCode (Status for folder calls) is "0". Parse and number errors are
 * mostly caught and printed, so the caller gets a default result instead. The error helpers clean
 * the text they return by replacing angle brackets.
 */
package com.garlevel.omni.wfxml.util;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wfxml.app.WFXMLInterface;
import com.garlevel.omni.wfxml.data.WFAttributeBDO;
import com.garlevel.omni.wfxml.data.WFConnectResponse;
import com.garlevel.omni.wfxml.data.WFFetchAttributesResponse;
import com.garlevel.omni.wfxml.data.WFStatus;

import java.util.ArrayList;

/**
 * Has no state: every method is static and works only on the XML string it is given.
 */
public class WFXMLToObjAdaptor {

	/**
	 * This method converts the output xml format into a WFConnectResponse bean.
	 */
	public static WFConnectResponse wfConnect(String output) throws Exception {
		// The parser is built outside the try, so a failure in the XMLParser constructor reaches
		// the caller, while failures in the reads below are only printed.
		WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor] wfConnect() output >> " + output);
		XMLParser parser = new XMLParser(output);
		WFConnectResponse response = new WFConnectResponse();
		WFStatus wfStatus = new WFStatus();
		String mainCode = null;
		try {
			mainCode = parser.getValueOf("MainCode");
			wfStatus.setMainCode(mainCode);
			wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
			wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
			wfStatus.setSubject(parser.getValueOf("Subject"));
			wfStatus.setDescription(parser.getValueOf("Description"));

			// The status is attached before the ids are parsed, so a reply whose sessionId or ID
			// is not a number still returns its status, with the ids left unset.
			response.setWfstatus(wfStatus);
			if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
				response.setSessionId(Integer.parseInt(parser.getValueOf("sessionId")));
				response.setUserId(Integer.parseInt(parser.getValueOf("ID")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/*
	 *This method parses the output xml and returns the process instance id to the caller method
	 */
public static String createProcessInstance(String xml) throws Exception {
			// Stays null unless MainCode is "0", so callers get null both for an error reply and
			// for XML that fails to parse.
			String processInstanceId=null;
		WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] createProcessInstance() STARTED !!! ");
		WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] createProcessInstance() xml >> " + xml);	
		try{
			XMLParser parser = new XMLParser(xml);
			String mainCode= parser.getValueOf("MainCode");
			if(mainCode!=null && mainCode.equalsIgnoreCase("0")){
				processInstanceId= parser.getValueOf("ProcessInstanceId");
			}
			}
		catch(Exception ex){
				ex.printStackTrace();
		}
		return processInstanceId;
	}

/**
 * Returns the WorkFlowFolderId as an int when MainCode is "0", and 0 when the code differs or the
 * id is not a number.
 */
public static int wfGetDMSFolderDefinition(String xml) throws Exception {
	
	WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfGetDMSFolderDefinition() STARTED !!! ");
	WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfGetDMSFolderDefinition() xml >> " + xml);
	
	int folderId = 0;
	try {
		XMLParser parser = new XMLParser(xml);
		String mainCode = parser.getValueOf("MainCode");
		if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
			folderId = Integer.parseInt(parser.getValueOf("WorkFlowFolderId"));
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return folderId;
}

/**
 * Method used to convert the output xml of ngoAddFolder api into the folder index.
 */
public static int ngoAddFolder(String xml) throws Exception {

	// Unlike the workflow replies, this reply is checked by its Status tag rather than MainCode,
	// and the method returns 0 unless Status is "0".
	WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor] ngoAddFolder() STARTED !!! ");
	WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor] ngoAddFolder() xml >> " + xml);

	int folderId = 0;
	try {
		XMLParser parser = new XMLParser(xml);
		String status = parser.getValueOf("Status");
		if (status != null && status.equalsIgnoreCase("0")) {
			folderId = Integer.parseInt(parser.getValueOf("FolderIndex"));
		}
	} catch (Exception ex) {
		ex.printStackTrace();

	}

	return folderId;
}


     public static int wfStartProcess(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfStartProcess() STARTED !!! ");
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfStartProcess() xml >> " + xml);
    // Integer.parseInt throws on a null or non-numeric MainCode, and the catch leaves this at 0,
    // so 0 is also returned when parsing fails.
    int mainCode = 0;
    try {
        XMLParser parser = new XMLParser(xml);
        mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return mainCode;
}
     
     /**
      * Parses the xml response and returns its main code.
      */
     public static int wfGetWorkitem(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetWorkitem() STARTED !!! ");
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetWorkitem() xml >> " + xml);
    // Defaults to 0, which is also the result when MainCode is missing or not a number.
    int mainCode = 0;	
    try {
        XMLParser parser = new XMLParser(xml);
			mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
    }  catch (Exception ex) {
        ex.printStackTrace();
    }
    return mainCode;
	}
     
     /**
      * Parses the xml and returns a 3 component error list: main code, subject and description.
      */
     public static ArrayList wfGetMainCode(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetMainCode() STARTED !!! ");
    // The raw list holds exactly three entries in a fixed order: the Integer main code at index 0,
    // then the subject and the description as Strings.
    ArrayList errorList =  new ArrayList(50) ;
    int mainCode=0;
    String subject="";
    String description="";
		try {
      XMLParser parser = new XMLParser(xml);
			// A parse failure here is rethrown by the catch below, so the caller sees the
			// exception and the log line after the try is skipped.
			mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
        
      if(mainCode!=0)
      {
				subject = parser.getValueOf("Subject");
        
        if(subject==null)
            subject="";
        
        // Description is read only when the subject is blank, so a reply that has a subject
        // returns an empty description. For example, Subject "Bad<id>" with a Description gives
        // the list [code, "Bad-id", ""].
        if(subject.equals(" ") || subject.equals(""))
        {
					description = parser.getValueOf("Description");
					if (description == null || description.equals(" ")
						|| description.equals("")) {
            description="";
				}
				}
        
			// The replacements run in a fixed order: "</" first, so closing tags become spaces
			// instead of "-/". For example, "</Subject>" becomes "Subject>" after the trim, and
			// then "Subject" once the ">" is replaced and trimmed. The arguments are regexes, but
			// these characters have no special meaning in them.
			if (subject.contains("</")) {
          subject=subject.replaceAll("</", " ");
          subject=subject.trim();
        }
			if (subject.contains("<")) {
          subject=subject.replaceAll("<", "-");
          subject=subject.trim();
        }
			if (subject.contains(">")) {
          subject=subject.replaceAll(">", " ");
          subject=subject.trim();
        }
      }
        
			// When MainCode is 0, these three adds give [0, "", ""].
			errorList.add(mainCode);
      errorList.add(subject);
      errorList.add(description);
    }
    catch (Exception ex) {
        ex.printStackTrace();
        throw ex;
    }
    
    WFXMLInterface.WriteToLog("The errorList for wfGetMainCode is :"+errorList.get(0).toString()+" "+errorList.get(1).toString()+"  "+errorList.get(2).toString());
    
    return errorList;
	}
     
     /**
      * Parses the xml and returns a 3 component error list (status, error, empty string) when the status is not 0.
      */
     public static ArrayList wfGetErrorCode(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetErrorCode() STARTED !!! ");
    // Unlike wfGetMainCode, entries are added only when Status is not 0, and parse failures are
    // swallowed, so an empty list means either success or unreadable XML.
    ArrayList errorList =  new ArrayList(50) ;
    int status=0;
    String error="";
    WFXMLInterface.WriteToLog("size"+errorList.size());
    try {
        
        XMLParser parser = new XMLParser(xml);
        
			status = Integer.parseInt(parser.getValueOf("Status"));
        
        if(status!=0)
        {
        error = parser.getValueOf("Error");
        
        if(error==null)
            error="";
        // The same bracket cleanup as in wfGetMainCode. "Err<x>" becomes "Err-x>" and then "Err-x
        // " trimmed to "Err-x".
        if (error.contains("</")) {
          error=error.replaceAll("</", " ");
          error=error.trim();
        }
			if (error.contains("<")) {
          error=error.replaceAll("<", "-");
          error=error.trim();
				}
			if (error.contains(">")) {
          error=error.replaceAll(">", " ");
          error=error.trim();
				}
       
			errorList.add(status);
        errorList.add(error);
        // The third entry is always empty here, which keeps the three-entry layout of
        // wfGetMainCode.
        errorList.add("");
      }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
    
    // the list stays empty when the status is 0
    if (!errorList.isEmpty()) {
    WFXMLInterface.WriteToLog("The errorList for wfGetErrorCode is :"+errorList.get(0).toString()+" "+errorList.get(1).toString()+"  "+errorList.get(2).toString());
    }
    
    return errorList;
	}
     
     /**
      * Parses the xml and returns the exception text, or the main code when no exception text is present.
      */
     public static String wfGetException(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetException() STARTED !!! ");
    // Returns "" when MainCode is 0 or cannot be parsed, the cleaned exception text when it is
    // present, and the main code as text, for example "-50", when the exception text is blank.
    int mainCode=0;
    String exception="";
    
			try {
        XMLParser parser = new XMLParser(xml);
			mainCode = Integer.parseInt(parser.getValueOf("MainCode"));
        if(mainCode!=0)
        {
				exception = parser.getValueOf("Exception");
				if (exception == null || exception.equalsIgnoreCase("")
						|| exception.equalsIgnoreCase(" ")) {
            exception=" ";
            // This early return skips the log line at the end of the method.
            return String.valueOf(mainCode);
				}
        if (exception.contains("</")) {
          exception=exception.replaceAll("</", " ");
          exception=exception.trim();
				}
			if (exception.contains("<")) {
          exception=exception.replaceAll("<", "-");
          exception=exception.trim();
        }
			if (exception.contains(">")) {
          exception=exception.replaceAll(">", " ");
          exception=exception.trim();
        }
      }
    } 
    catch (Exception ex) {
        ex.printStackTrace();
    }
    
    WFXMLInterface.WriteToLog("Exception is :"+exception);
    
    return exception;
	}
     
     /**
      * Returns the ValidTillDateTime value, or an empty string when it is missing.
      */
     public static String wfGetValidTillDate(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetValidTillDate() STARTED !!! ");
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor to WFXml] wfGetValidTillDate() xml >> " +xml);
    // Starts as "" so that a parse failure, or a tag the parser yields as null, both give an empty
    // string and never null.
    String validTilldateTime="";
    
    try {
        
      XMLParser parser = new XMLParser(xml);
        
			validTilldateTime = parser.getValueOf("ValidTillDateTime");
			if (validTilldateTime == null) {
            validTilldateTime="";
        }
			
    } 
    catch (Exception ex) {
        ex.printStackTrace();
    }
    
    WFXMLInterface.WriteToLog("ValidTillDate is :"+validTilldateTime);
    
    return validTilldateTime;
	}
     
     /**
      * Parses the xml for fetch attributes and returns the response accordingly.
      */
     public static WFFetchAttributesResponse wfFetchAttributes(String xml)throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfFetchAttributes() STARTED !!! ");
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfFetchAttributes() xml >> " + xml);
	// Built outside the try, so constructor failures propagate, while failures in reading the
	// status or the attributes leave a partly filled response.
	XMLParser parser= new XMLParser(xml);
    WFFetchAttributesResponse response = new WFFetchAttributesResponse();
	WFStatus wfStatus = new WFStatus();
    WFAttributeBDO attribute = null;
	ArrayList attributeList = new ArrayList();
    String attributeName= null;
   String attributeValue = null;
   String attributeType = null;
     
	     try{
        String mainCode = parser.getValueOf("MainCode");
		wfStatus.setMainCode(mainCode);
        
		wfStatus.setSubCode(parser.getValueOf("SubErrorCode"));
		wfStatus.setErrorType(parser.getValueOf("TypeOfError"));
        
		wfStatus.setSubject(parser.getValueOf("Subject"));
	    wfStatus.setDescription(parser.getValueOf("Description"));
	    // The status is always set, but setAttributes is called only for MainCode "0", so on an
	    // error reply the attributes are never set on the response.
	    response.setTxnStatus(wfStatus);
        
	    if (mainCode != null && mainCode.equalsIgnoreCase("0")) {
			WFXmlList attributeStrList = parser.createList("Attributes", "Attribute");
			// reInitialize positions the list before the first Attribute entry is read. The loop
			// relies on skip() at its end to move to the next entry before hasMoreElements is
			// checked again.
			attributeStrList.reInitialize();
	       while (attributeStrList.hasMoreElements()) {
            // A new bean is made for each entry, so no list element shares another's Name, Value
            // or Type.
            attribute  =new WFAttributeBDO();
             
			attributeName = attributeStrList .getVal("Name");
			attributeValue = attributeStrList.getVal("Value");
			attributeType =attributeStrList.getVal("Type");
             
            attribute.setName(attributeName);
            attribute.setValue(attributeValue);
            attribute.setType(attributeType);
             
            attributeList.add(attribute);
            attributeStrList.skip();
        }
         
        // Copies the raw list into a typed array. The cast cannot fail, because only
        // WFAttributeBDO objects are added above.
        WFAttributeBDO[] attributes = new WFAttributeBDO[attributeList.size()];
        for (int i = 0; i < attributeList.size(); i++) {
            WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor] wfFetchWorkitemAttributes() Setting " + i + " of list ");
            attributes[i] = (WFAttributeBDO) (attributeList.get(i));
        }
        response.setAttributes(attributes);
    }
     
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	return response;
}
	     
     /**
      * Parses the xml and returns its main code.
      */
     public static String wfSetAttributes(String xml) throws Exception {
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfSetAttributes() STARTED !!! ");
    WFXMLInterface.WriteToLog("[WFXMLToObjAdaptor of WFXml] wfSetAttributes() xml >> " + xml);
	// Returns the raw MainCode string without any numeric check. It can be null when the read
	// fails, and parser construction errors reach the caller.
	XMLParser parser = new XMLParser(xml);
    String mainCode= null;
	try{
			mainCode = parser.getValueOf("MainCode");
		 
    }
     catch (Exception ex) {
        ex.printStackTrace();
    }
    return mainCode;
}
 
     }
