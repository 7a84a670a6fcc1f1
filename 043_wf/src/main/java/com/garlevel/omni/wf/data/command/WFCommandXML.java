/*
 * Loads the command definitions once per JVM and answers which class implements each operation id
 * and whether its instance may be shared. The first getReference call builds the single instance,
 * and its constructor runs read. Outside internal services, read first writes a default
 * COMMAND.XML when the file cannot be opened. It then reads the file through PSRegInfo and fills
 * the commands table from each Command entry. After that the table is only read, by getClassName,
 * isReentrant, count and list.
 */
package com.garlevel.omni.wf.data.command;

import com.garlevel.omni.wf.ps.PSRegInfo;
import com.garlevel.omni.wf.util.PSUtility;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLGenerator;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

//-------------------------------------------------------------------------------
//COMMAND.XML
//-------------------------------------------------------------------------------
//Reads the command definitions from COMMAND.XML, creating a default
//file with the known commands when it is missing.


public class WFCommandXML {
	// Default properties and features of a command.
	//
	private String commandFileName = "COMMAND.XML";
	/**
	 * Raw XML text returned by regInfo.readFile, kept after parsing.
	 */
	private String commandXml = null;

	/**
	 * Id string to WFCommandInfo, filled only by read.
	 */
	private Hashtable commands=new Hashtable();
	/**
	 * Scratch field of read.
	 */
	private WFCommandInfo command=null;
	
	/**
	 * The one shared instance; whichever PSRegInfo reaches getReference first decides how the file
	 * is found and read.
	 */
	private static WFCommandXML commandXML=null;
	
	

	private WFCommandXML(PSRegInfo regInfo) {
		read(regInfo);
	}

	/**
	 * Synchronized so two first callers cannot both build and read the file. On every later call
	 * the regInfo argument is not used.
	 */
	public static synchronized WFCommandXML getReference(PSRegInfo regInfo)
	{
		if(commandXML==null)
			commandXML=new WFCommandXML(regInfo);
			// Despite its indentation this return is outside the if, so it runs on every call.
			return commandXML;
	}

	/**
	 * Returns null for an id not listed in the file, for example "2" with the default file.
	 */
	public String getClassName(	String id) {
		WFCommandInfo command= (WFCommandInfo)commands.get(id);
		if(command!=null)
			return command.getClassName();
		return null;
	}

	/**
	 * An unknown id is reported as reentrant (true). The factory's get checks registration first,
	 * so that case does not reach the caching branch there.
	 */
	public boolean isReentrant(	String id){
		WFCommandInfo command= (WFCommandInfo)commands.get(id);
		if(command!=null)
			return command.isReentrant();
		return true;
	}

	public void register(String id,	String className) {
		// no-op
	}

	public void unregister(String id) {
		// no-op
	}

	public int count() {
		//Returns the number of commands that are currently
		//registered with this command factory.
		return commands.size();
	}

	/**
	 * Yields WFCommandInfo values in Hashtable order, which need not match the order of the file.
	 */
	public Enumeration list() {
	 return commands.elements();
	}

	/**
	 * Order matters: the default file must exist before readFile runs, so createIfNotFound comes
	 * first.
	 */
	private void read(PSRegInfo regInfo){
		try {
			if(!regInfo.getInternalServiceFlag()) //the default file is only created outside of internal services
				createIfNotFound(regInfo);
			// On an IOException the error is only logged and parsing below still runs on
			// commandXml.
			commandXml = regInfo.readFile(commandFileName);
		} catch (	IOException e) {
			PSUtility.writeErr(e,regInfo);
		}

		XMLParser parser = new XMLParser(commandXml.toString());
		WFXmlList commandList = parser.createList("Commands","Command");
		commandList.reInitialize();
		// skip is what moves the list to the next Command, so it must stay the last step of the
		// loop body.
		while(commandList.hasMoreElements()) {
			// Each Command element supplies its id, name, classname and reentrant values as the
			// four arguments, in that order.
			command = new WFCommandInfo(commandList.getVal("id")
										,commandList.getVal("name")
										,commandList.getVal("classname")
										,commandList.getVal("reentrant"));
			// Hashtable.put replaces an earlier entry, so when two Command entries share an id the
			// later one wins.
			commands.put(command.getId(), command);
			commandList.skip();
		}
	}


	/**
	 * A failure while writing the default file is logged only, and read goes on to read whatever
	 * is there.
	 */
	private void createIfNotFound(PSRegInfo regInfo) {
		if (!found(regInfo)) {
			try {
				createDefaultFile();
			} catch (	UnsupportedEncodingException ex) {
				PSUtility.writeErr(ex,regInfo);
			} catch (	IOException ex) {
				PSUtility.writeErr(ex,regInfo);
			}
		}
	}

	/**
	 * The relative name is opened against the process working directory. Any failure to open, not
	 * only a missing file, is logged and returns false, which triggers writing the default file.
	 * The stream is closed in finally because it is opened only as a test.
	 */
	private boolean found(PSRegInfo regInfo) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(commandFileName);
			return true;
		} catch (	FileNotFoundException ex) {
			PSUtility.writeErr(ex,regInfo);
			return false;
		} catch (Exception e) {
			PSUtility.writeErr(e,regInfo);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					PSUtility.writeErr(e,regInfo);
				}
			}
		}
	}

	/**
	 * Builds the whole document in memory before opening the file, so a generator error leaves no
	 * partial file. The defaults use numeric ids 1, 4, 5, 6, 8 to 10, 13 to 19 and 21 to 24, plus
	 * letter ids. Requests for ids such as 2, 3, 7, 11, 12 or 20 therefore fail in the factory.
	 */
	private void createDefaultFile() throws UnsupportedEncodingException, IOException {
		XMLGenerator generator = new XMLGenerator();
		generator.createXMLHeader(1.0F);
		generator.writeStartTag("Commands");

		generator.writeStartTag("Command");
		generator.writeElement("id","1");
		generator.writeElement("name","SET");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdSet");
		generator.writeEndTag("Command");

		//Tag For ROUTE
		generator.writeStartTag("Command");
		generator.writeElement("id","4");
		generator.writeElement("name","ROUTETO");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdRouteTo");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","5");
		generator.writeElement("name","RAISE");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdRaise");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","6");
		generator.writeElement("name","CLEAR");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdClear");
		generator.writeEndTag("Command");

		// INCREASEPRIORITY and DECREASEPRIORITY are the only defaults marked reentrant, so the
		// factory shares one cached instance of each across all requests.
		generator.writeStartTag("Command");
		generator.writeElement("id","8");
		generator.writeElement("name","INCREASEPRIORITY");
		generator.writeElement("reentrant","true");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdIncreasePriority");
		generator.writeEndTag("Command");


		generator.writeStartTag("Command");
		generator.writeElement("id","9");
		generator.writeElement("name","DECREASEPRIORITY");
		generator.writeElement("reentrant","true");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdDecreasePriority");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","10");
		// reentrant is written before name here; read fetches each value by tag name, so element
		// order inside a Command does not matter.
		generator.writeElement("reentrant","false");
		generator.writeElement("name","REINITIATE");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdReInitiate");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","13");
		generator.writeElement("reentrant","false");
		generator.writeElement("name","SUBMIT");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdSubmit");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","14");
		generator.writeElement("reentrant","false");
		generator.writeElement("name","RELEASE");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdRelease");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","15");
		generator.writeElement("name","TRIGGER");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdTrigger");
		generator.writeEndTag("Command");
		
		
		generator.writeStartTag("Command");
		generator.writeElement("id","16");
		generator.writeElement("name","COMMIT");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdCommit");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","17");
		generator.writeElement("name","ROLLBACK");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdRollback");
		generator.writeEndTag("Command");
		
		
		generator.writeStartTag("Command");
		generator.writeElement("id","18");
		generator.writeElement("name","ASSIGNTOUSER");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdAssignToUser");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","19");
		generator.writeElement("name","SETPARENTATTRIBUTE");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdSetParentData");
		generator.writeEndTag("Command");
		
		generator.writeStartTag("Command");
		generator.writeElement("id","21");
		generator.writeElement("name","DISTRIBUTETO");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdDistributeTo");
		generator.writeEndTag("Command");
		
		generator.writeStartTag("Command");
		generator.writeElement("id","22");
		generator.writeElement("name","CALL");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdCall");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","23");
		generator.writeElement("name","SETNEXECUTE");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdSetNExecute");
		generator.writeEndTag("Command");
		
		generator.writeStartTag("Command");
		generator.writeElement("id","24");
		generator.writeElement("name","ESCALATETO");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdEscalateTo");
		generator.writeEndTag("Command");

		//Tag For EXCEPTION IMPLEMENTATION
		generator.writeStartTag("Command");
		// Ids are matched as exact strings, since Hashtable keys compare with equals, so an
		// OperationType of "x" would not find this "X" entry.
		generator.writeElement("id","X");
		generator.writeElement("name","EXCEPTION");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdException");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","E");
		generator.writeElement("name","EXECUTE");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdExecute");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","M");
		generator.writeElement("name","MAIL");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdMail");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","D");
		generator.writeElement("name","DATAENTRY");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdDataEntry");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","G");
		generator.writeElement("name","GENERATERESPONSE");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdGenerateResponse");
		generator.writeEndTag("Command");

		generator.writeStartTag("Command");
		generator.writeElement("id","L");
		generator.writeElement("name","LAUNCHAPPLICATION");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdLaunch");
		generator.writeEndTag("Command");

		//Tag For SetTrigger
		generator.writeStartTag("Command");
		generator.writeElement("id","S");
		generator.writeElement("name","SET TRIGGER");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdSetData");
		generator.writeEndTag("Command");

		//Tag For STREAM RULE
		generator.writeStartTag("Command");
		// Ids are not limited to one character; the factory looks up the whole OperationType
		// string, here "STREAM".
		generator.writeElement("id","STREAM");
		generator.writeElement("name","STREAM RULE");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdSetStream");
		generator.writeEndTag("Command");
		
		
		//Tag For Child Workitem Creation
		generator.writeStartTag("Command");
		generator.writeElement("id","C");
		generator.writeElement("name","CREATE CHILD WORKITEM");
		generator.writeElement("reentrant","false");
		generator.writeElement("classname","com.garlevel.omni.wf.data.command.type.WFCmdCreateChildWorkitem");
		generator.writeEndTag("Command");

		// Closes the root only after every Command has been written; read lists Command entries
		// under Commands.
		generator.writeEndTag("Commands");

		// The bytes are encoded as UTF-8 whatever the platform default. An IOException from
		// writing propagates to createIfNotFound, which logs it, and finally still closes the
		// stream.
		FileOutputStream fout=null;
		try {
			fout = new FileOutputStream(commandFileName);
			fout.write(generator.getXml().toString().getBytes("UTF-8"));
			fout.flush();
		} finally {
			if (fout != null)
				fout.close();
		}

	}
}
