/*
 * Holds shared helpers for the PS: error and output logging, resolving rule operands against an
 * attribute table, reading duration fields from XML, and loading a text file from several places
 * in turn. Every writeOut and writeErr overload routes the message through the same three-way
 * choice. With a registration info whose internal service flag is set, it goes to WFLogger.
 * Otherwise, if that info has a service logger, it goes there through Utility. In every other
 * case, including a null registration info, it goes to the console. readFile needs the instance's
 * registration info only for its log lines.
 */
package com.garlevel.omni.wf.util;

import com.garlevel.omni.wf.data.attribute.WFAttribute;
import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.log.WFLogger;
import com.garlevel.omni.wf.util.misc.Utility;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Level;

/**
* This class contains Utility functions for PS.
*
*/
public class PSUtility 
{
	/**
	 *  holds regInfo
	 */
	private RegistrationInfo regInfo = null;
	
	/**
	 * @param regInfo
	 */
	public PSUtility(RegistrationInfo regInfo)
	{
		this.regInfo = regInfo;
	}
	
	/**
	 * 
	 * @param operand
	 * @param operandType
	 * @param AttributeList
	 * @return
	 */
	public WFAttribute getOperandValue(String operand, String operandType,
			Hashtable AttributeList)
	{
		WFAttribute operandVal = null;
		if (operand != null)
		{
			// operandType must be non-null whenever operand is, since it is read before any check;
			// "C" in any case selects the branch that builds an attribute from the operand text.
			if (!operandType.equalsIgnoreCase("C"))
			{
				// Any other operand type is looked up by its upper-cased name, so an empty operand
				// or one missing from the table leaves operandVal null for the default below.
				if (!(operand.equalsIgnoreCase(null)) && !(operand.equalsIgnoreCase("")))
					operandVal = (WFAttribute) AttributeList.get(operand.toUpperCase());
			}
			else
			{
				// For "C" the operand text serves as both name and value, and only its type comes
				// from the table; for example, operand "ABC" with no "ABC" key gets type 10.
				operandVal = new WFAttribute(null,regInfo);
				operandVal.name = operand;
				operandVal.type = getAttributeType(operand, AttributeList);
				operandVal.value = operand;
			}
		}
		// The result is never null: a null, empty or unlisted operand comes back as a fresh
		// WFAttribute built with a null first argument.
		if (operandVal == null)
		{
			operandVal = new WFAttribute(null,regInfo);
		}
		return operandVal;
	}

	/**
	 * 
	 * @param attribute	 
	 * @param attributeList
	 * @return type of the attribute, 10 if it is not in the list
	 */
	public int getAttributeType(String attribute, Hashtable attributeList)
	{
		// attribute must be non-null; keys are matched in upper case, so "amount" finds an entry
		// stored under "AMOUNT".
		WFAttribute listedAttribute = (WFAttribute) attributeList.get(attribute.toUpperCase());
		if (listedAttribute == null)
		{
			return 10;
		}
		else
			return listedAttribute.type;
	}
	
	/**
	 * @param level
	 * @param message
	 * @param t
	 * @see
	 * {@link Level#DEBUG}
	 * @see
	 * {@link Level#ERROR}
	 * @see
	 * {@link Level#FATAL}
	 * @see
	 * {@link Level#INFO}
	 * @see
	 * {@link Level#OFF}
	 * @see
	 * {@link Level#TRACE}
	 * @see
	 * {@link Level#WARN}
	 */
	public static void writeErr(Level level, Object message, Throwable t) {
		writeErr(level, message, t, null);
	}

	/**
	 * @param level
	 * @param message
	 * @param t
	 * @see
	 * {@link Level#DEBUG}
	 * @see
	 * {@link Level#ERROR}
	 * @see
	 * {@link Level#FATAL}
	 * @see
	 * {@link Level#INFO}
	 * @see
	 * {@link Level#OFF}
	 * @see
	 * {@link Level#TRACE}
	 * @see
	 * {@link Level#WARN}
	 */
	public static void writeErr(Level level, Object message, Throwable t, RegistrationInfo regInfo) {
		// On the console path, message and t are both dereferenced, so neither may be null there.
		boolean bWriteToConsole = false;
		if (regInfo != null)
		{
			if (regInfo.getInternalServiceFlag())
			{
				WFLogger.printPSErr(level, message, t, regInfo.cabName);
			}
			else if (regInfo.getServiceLogger() != null)
			{
				// The service logger takes a single string made of the message, the throwable's
				// toString and its message, joined by spaces.
				Utility.printErr(regInfo.getServiceLogger(), message.toString() + " " + t.toString() + " " + t.getMessage());
			}
			else
			{
				bWriteToConsole = true;
			}
		}
		else
		{
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
		{
			// This level-taking overload falls back to standard output, while the overloads
			// without a level use standard error.
			System.out.println(message.toString() + " " + t.toString()
					+ " " + t.getMessage());
		}
	}

	/**
	 * @param message
	 * @param t
	 */
	public static void writeErr(Object message, Throwable t) {
		writeErr(message, t, null);
	}

	/**
	 * @param message
	 * @param t
	 */
	public static void writeErr(Object message, Throwable t, RegistrationInfo regInfo) {
		boolean bWriteToConsole = false;
		if (regInfo != null)
		{
			if (regInfo.getInternalServiceFlag())
			{
				WFLogger.printPSErr(message, t, regInfo.getEngineName());
			}
			else if (regInfo.getServiceLogger() != null)
			{
				Utility.printErr(regInfo.getServiceLogger(), message.toString() + " " + t.toString() + " " + t.getMessage());
			}
			else
			{
				bWriteToConsole = true;
			}
		}
		else
		{
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
		{
			System.err.println(message.toString() + " " + t.toString()
					+ " " + t.getMessage());
		}
	}

	/**
	 * @param message
	 */
	public static void writeErr(Object message) {
		// The cast picks this overload, because a bare null would match both the Throwable and the
		// RegistrationInfo second parameter.
		writeErr(message, (RegistrationInfo)null);
	}
	/**
	 * @param message
	 */
	public static void writeErr(Object message, RegistrationInfo regInfo) {
		boolean bWriteToConsole = false;
		if (regInfo != null)
		{
			if (regInfo.getInternalServiceFlag())
			{
				WFLogger.printPSErr(message, regInfo.cabName);
			}
			else if (regInfo.getServiceLogger() != null)
			{
				Utility.printErr(regInfo.getServiceLogger(), message.toString());
			}
			else
			{
				bWriteToConsole = true;
			}
		}
		else
		{
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
		{
			System.err.println(message.toString());
		}
	}

	/**
	 * @param message
	 */
	public static void writeErr(Throwable message) {
		// The cast chooses the RegistrationInfo overload over the ones that take a Throwable as
		// their second argument.
		writeErr(message, (RegistrationInfo)null);
	}
	/**
	 * @param message
	 */
	public static void writeErr(Throwable message, RegistrationInfo regInfo) {
		boolean bWriteToConsole = false;
		if (regInfo != null)
		{
			if (regInfo.getInternalServiceFlag())
			{
				// The internal logger is handed an empty message, so only the throwable carries
				// information.
				WFLogger.printPSErr("", message, regInfo.cabName);
			}
			else if (regInfo.getServiceLogger() != null)
			{
				Utility.printErr(regInfo.getServiceLogger(), message);
			}
			else
			{
				bWriteToConsole = true;
			}
		}
		else
		{
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
		{
			// The console fallback for a lone throwable prints its full stack trace, not a single
			// line.
			message.printStackTrace();
		}
	}

	/**
	 * @param message
	 */
	public static void writeOut(Object message) {
		writeOut(message, (RegistrationInfo)null);
	}
	/**
	 * @param message
	 */
	public static void writeOut(Object message, RegistrationInfo regInfo) {
		boolean bWriteToConsole = false;
		if (regInfo != null)
		{
			if (regInfo.getInternalServiceFlag())
			{
				WFLogger.printPSOut(message, regInfo.cabName);
			}
			else if (regInfo.getServiceLogger() != null)
			{
				Utility.printOut(regInfo.getServiceLogger(), message.toString());

			}
			else
			{
				bWriteToConsole = true;
			}
		}
		else
		{
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
		{
			System.out.println(message.toString());
		}
	}
	
	/**
	 * @param level
	 * @param message
	 * @see
	 * {@link Level#DEBUG}
	 * @see
	 * {@link Level#ERROR}
	 * @see
	 * {@link Level#FATAL}
	 * @see
	 * {@link Level#INFO}
	 * @see
	 * {@link Level#OFF}
	 * @see
	 * {@link Level#TRACE}
	 * @see
	 * {@link Level#WARN}
	 */
	public static void writeOut(Level level, Object message)
	{
		writeOut(level, message, null);
	}
	
	/**
	 * @param level
	 * @param message
	 * @see
	 * {@link Level#DEBUG}
	 * @see
	 * {@link Level#ERROR}
	 * @see
	 * {@link Level#FATAL}
	 * @see
	 * {@link Level#INFO}
	 * @see
	 * {@link Level#OFF}
	 * @see
	 * {@link Level#TRACE}
	 * @see
	 * {@link Level#WARN}
	 */
	public static void writeOut(Level level, Object message, RegistrationInfo regInfo)
	{
		boolean bWriteToConsole = false;
		if (regInfo != null)
		{
			if (regInfo.getInternalServiceFlag())
			{
				WFLogger.printPSOut(level, message, regInfo.cabName);
			}
			else if (regInfo.getServiceLogger() != null)
			{
				Utility.printOut(regInfo.getServiceLogger(), message.toString());

			}
			else
			{
				bWriteToConsole = true;
			}
		}
		else
		{
			bWriteToConsole = true;
		}
		if (bWriteToConsole)
		{
			System.out.println(message.toString());
		}
	}
	
	/**
	 * Looks up the first tagName element and confines every later lookup to its start and end
	 * indexes. For each of years, months, days, hours, minutes and seconds it reads the value,
	 * then VariableId_ and VarFieldId_, using "0" for any tag that is absent. The 18 strings keep
	 * that fixed order, so minutes sits at index 12 and seconds at 15.
	 */
	public static String[] parseDurationFields(String strXML, 
			String tagName) throws XMLParseException
	{
		XMLParser inParser = new XMLParser(strXML);
		int start = inParser.getStartIndexOf(tagName, 0, Integer.MAX_VALUE);
		int end = inParser.getEndIndexOf(tagName, start, Integer.MAX_VALUE);
		inParser.getStringValueOf(tagName,start,end,true,null);
		String years = inParser.getStringValueOf
				("Years",start,end,false,"0");
		String VariableId_Years = inParser.getStringValueOf
				("VariableId_Years",start,end,false,"0");
		String VarFieldId_Years = inParser.getStringValueOf
				("VarFieldId_Years",start,end,false,"0");
		String months = inParser.getStringValueOf
				("Months",start,end,false,"0");
		String VariableId_Months = inParser.getStringValueOf
				("VariableId_Months",start,end,false,"0");
		String VarFieldId_Months = inParser.getStringValueOf
				("VarFieldId_Months",start,end,false,"0");
		String days = inParser.getStringValueOf
				("Days",start,end,false,"0");
		String VariableId_Days = inParser.getStringValueOf
				("VariableId_Days",start,end,false,"0");
		String VarFieldId_Days = inParser.getStringValueOf
				("VarFieldId_Days",start,end,false,"0");
		String hours = inParser.getStringValueOf
				("Hours",start,end,false,"0");
		String VariableId_Hours = inParser.getStringValueOf
				("VariableId_Hours",start,end,false,"0");
		String VarFieldId_Hours = inParser.getStringValueOf
				("VarFieldId_Hours",start,end,false,"0");
		String minutes = inParser.getStringValueOf
				("Minutes",start,end,false,"0");
		String VariableId_Minutes = inParser.getStringValueOf
				("VariableId_Minutes",start,end,false,"0");
		String VarFieldId_Minutes = inParser.getStringValueOf
				("VarFieldId_Minutes",start,end,false,"0");		
		String seconds = inParser.getStringValueOf
				("Seconds",start,end,false,"0");
		String VariableId_Seconds = inParser.getStringValueOf
				("VariableId_Seconds",start,end,false,"0");
		String VarFieldId_Seconds = inParser.getStringValueOf
				("VarFieldId_Seconds",start,end,false,"0");
		return new String[]{years, VariableId_Years, VarFieldId_Years, months, 
				VariableId_Months, VarFieldId_Months, days, VariableId_Days, 
				VarFieldId_Days, hours, VariableId_Hours, VarFieldId_Hours,
				minutes, VariableId_Minutes, VarFieldId_Minutes, seconds, 
				VariableId_Seconds, VarFieldId_Seconds};

	}
	
	/**
	 * Tries four sources in order: a file URL built from fileName as given, a resource lookup, a
	 * file URL under the directory of this class's code source, and finally a direct
	 * FileInputStream read of fileName.
	 */
	public String readFile(String fileName) throws FileNotFoundException,
			IOException
	{
		String location = initLocation();
		String path = location + fileName;
		String contents = null;
		URL fileUrl = null;
		InputStream input = null;
		try
		{
			if (contents == null)
			{
				// Only FileNotFoundException moves on to the next source; any other IOException
				// from building or opening this URL is thrown to the caller.
				fileUrl = new URL("File:///" + fileName);
				input = fileUrl.openStream();
				contents = readFileContents(input);
				writeOut("[PSSingleton] File Read Using URL Mode with contents - ", regInfo);
				if (input != null)
				{
					input.close();
					input = null;
				}				
				return contents;
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// fall back to resource mode
		}
		finally
		{
			if (input != null)
			{
				input.close();
				input = null;
			}
		}
		try
		{
			// A FileNotFoundException from the resource step leads to the location-relative URL
			// attempt.
			contents = readFileAsResource(fileName);
			writeOut("[PSSingleton] File Read Using Resource Mode with contents - ", regInfo);
			return contents;
		}
		catch (FileNotFoundException fnfe)
		{
			try
			{
				if (contents == null)
				{
					// path joins the code-source directory and fileName; with code in
					// /opt/app/lib/ps.jar and fileName "rules.xml" this opens
					// /opt/app/lib/rules.xml.
					fileUrl = new URL("File:///" + path);
					input = fileUrl.openStream();
					contents = readFileContents(input);
					writeOut("[PSSingleton] File Read Using URL Mode with contents - ", regInfo);
					if (input != null)
					{
						input.close();
						input = null;
					}				
					return contents;
				}
			}
			catch(Exception ignored)
			{
				// fall back to reading the file directly
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException closeEx)
					{
						// fall back to reading the file directly
					}
					input = null;
				}
			}
			// Reached when the location-relative URL fails for any reason; exceptions from this
			// last attempt reach the caller.
			contents = readFileContents(fileName);
			return contents;
		}
	}
	
	private String initLocation()
	{
		String location = null;
		// Keeps the code source's URL path up to and including its last '/'.
		URL url = this.getClass().getProtectionDomain().getCodeSource().getLocation();
		// On '/'-separator systems the leading slash is kept; elsewhere the first character is
		// dropped, so "/C:/app/lib/ps.jar" becomes "C:/app/lib/".
		if (File.separatorChar == '/')
		{
			location = url.getPath().substring(0,url.getPath().lastIndexOf('/') + 1);
		}
		else
		{
			location = url.getPath().substring(1,url.getPath().lastIndexOf('/') + 1);
		}
		return location;
	}
	
	private String readFileContents(String fileName) throws FileNotFoundException,
		IOException
	{
		// The buffer is sized from the file length read before opening, and the cast to int bounds
		// what can be held.
		long len = (new File(fileName)).length();
		FileInputStream fin = new FileInputStream(fileName);
		byte[] bytes = new byte[(int) len];
		int off;
		try
		{
			// readNBytes stops at end of stream, so off is the count actually read, and a file
			// that shrank after sizing yields a shorter string.
			off = fin.readNBytes(bytes, 0, bytes.length);
		}
		finally
		{
			fin.close();
		}
		fin = null;
		// The bytes are decoded with the platform default charset.
		return new String(bytes, 0, off);
	}
	
	private String readFileContents(InputStream input) throws FileNotFoundException,
		IOException
	{
		BufferedReader bReader = null;
		String line = "";
		StringBuffer contents = null;
			
		if (input != null)
		{
			contents = new StringBuffer();
			// Uses the platform default charset, and every line, the last one included, ends up
			// followed by '\n'.
			bReader = new BufferedReader(new InputStreamReader(input));
			line = bReader.readLine();
			while (line != null)
			{
				// readLine strips line terminators, so each line is followed by '\n' to keep
				// lines apart.
				contents.append(line).append('\n');
				line = bReader.readLine();
			}
			if (bReader != null)
			{
				bReader.close();
				bReader = null;
			}
			return contents.toString();
		}
		// A null stream gives null rather than an empty string.
		return null;
	}

	private String readFileAsResource(String fileName) throws FileNotFoundException,
		IOException
	{
		InputStream input = null;
		String contents = "";
			
		if (input != null)
		{
			contents = readFileContents(input);
			input.close();
			input = null;
			return contents;
		}
		else
		{
			throw new FileNotFoundException();
		}
	}
}
