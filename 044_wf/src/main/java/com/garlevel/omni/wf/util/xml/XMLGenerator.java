package com.garlevel.omni.wf.util.xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * class with various methods to generate XML. this class holds all the common
 * XML components required in each XML document such as Call names, encoding,
 * version no etc.
 * 
 */
public class XMLGenerator {
	/**
	 * Shared document buffer. The write methods append to it and return it, so callers may keep
	 * appending through either reference.
	 */
	private StringBuffer xml = new StringBuffer();
	/**
	 * Appended to the call name in the call tags and in the output path. It stays "_Input" unless
	 * the boolean constructor is given false.
	 */
	private String callSuffix = "_Input";
	/**
	 * Set by writeBeginCall and used by writeFile to name the output file; empty until a call has
	 * begun.
	 */
	private String callName = "";
	private StringBuffer prefix = new StringBuffer(20);

	/**
	 * Default constructor.
	 */
	public XMLGenerator() {
	}

	/**
	 * creates an XML generator object for a call i.e. this object generates
	 * input xml if yesNo=true else generates output xml.
	 * 
	 * @param yesNo
	 *            : boolean specifying type of xml which has to be generated. If
	 *            yes type is input xml else type is output xml.
	 */
	public XMLGenerator(boolean yesNo) {
		if (!yesNo)
			callSuffix = "_Output";
	}

	/**
	 * creates an xml header with versionNo as version no of xml.
	 * 
	 * @param versionNo
	 * @return Returns an stringbuffer containing xml header
	 */
	public StringBuffer createXMLHeader(float versionNo) {
		// Starts a fresh buffer and drops anything written before, so the header must come first.
		// A version of 1.0f prints as "1.0".
		xml = new StringBuffer(25);
		xml.append("<?xml version=");
		xml.append("\"" + versionNo + "\" ");
		xml.append("encoding=\"UTF-8\"");
		xml.append("?>");
		xml.append("\r\n");
		return xml;
	}

	/**
	 * creates an xml header with versionNo and encoding type as encoding.
	 * 
	 * @param versionNo
	 * @return Returns stringbuffer containing xml header
	 */
	public StringBuffer createXMLHeader(float versionNo, String encoding) {
		xml = new StringBuffer(25);
		xml.append("<?xml version=");
		xml.append("\"" + versionNo + "\" ");
		xml.append("encoding=\"" + encoding + "\"");
		xml.append("?>");
		xml.append("\r\n");
		return xml;
	}

	/**
	 * generates a starting tag specifying the start of a call.The call name is
	 * appended with _Input or_Output based on the type of call(input or output)
	 * 
	 * @param value
	 *            call name
	 * @return returns a StringBuffer containing the call name tag
	 */
	public StringBuffer writeBeginCall(String value) {
		if (value != null) {
			// Remembers the call name for writeFile; "Login" with the input suffix writes
			// <Login_Input>.
			this.callName = value;
			xml.append("<");
			xml.append(value + callSuffix);
			xml.append(">");
		}
		return xml;
	}

	/**
	 * generates a ending tag specifying the end of a call.
	 * 
	 * @param value
	 *            call name
	 * @return returns StringBuffer containing the call name tag
	 */
	public StringBuffer writeEndCall(String value) {
		if (value != null) {
			xml.append("</");
			xml.append(value + callSuffix);
			xml.append(">");
			xml.append("\r\n");
		}
		return xml;
	}

	
	/**
	 * generates the starting and ending tags for a parameter with the
	 * value..ex: <name>jones</name>.
	 * 
	 * @param tag
	 *            name to be specified
	 * @param value
	 *            value to be given
	 * @return returns a StringBuffer containing the tag
	 */
	public StringBuffer writeElement(String tag, String value) {
		// A null or empty value writes nothing at all. A value of only spaces is trimmed and
		// writes an empty element.
		if (value != null && !value.equalsIgnoreCase("")) {
			xml.append("<");
			xml.append(tag);
			xml.append(">");
			xml.append(value.trim());
			xml.append("</");
			xml.append(tag);
			xml.append(">");
		}
		return xml;
	}

	/**
	 * generates an xml by appending the xmltag supplied as input.
	 * 
	 * @param xmlTag
	 *            value to be appended
	 * @return returns a StringBuffer containing the tag
	 */
	public StringBuffer writeXML(String xmlTag) {
		if (xmlTag != null) {
			xml.append(xmlTag);
		}
		return xml;
	}

	/**
	 * generates a starting tag for the tag passed as input.
	 * 
	 * @param tag
	 * @return returns a StringBuffer containing the starting tag
	 */
	public StringBuffer writeStartTag(String tag) {
		if (tag != null) {
			xml.append("<");
			xml.append(tag);
			xml.append(">");
		}
		return xml;
	}

	/**
	 * generates a ending tag for the tag passed as input.
	 * 
	 * @param tag
	 * @return returns a StringBuffer containing the ending tag
	 */
	public StringBuffer writeEndTag(String tag) {
		if (tag != null) {
			xml.append("</");
			xml.append(tag);
			xml.append(">");
		}
		return xml;
	}

	/**
	 * appends the tag with the value.
	 * 
	 * @param tag
	 * @param value
	 * @return returns a StringBuffer containing the entire tag
	 */
	public StringBuffer writeValueOf(String tag, String value) {
		// Builds into a new local buffer and returns it, leaving the document untouched. A null
		// value returns an empty buffer, an empty value an empty element.
		StringBuffer xml = new StringBuffer();
		if (value != null) {
			xml.append("<");
			xml.append(tag);
			xml.append(">");
			xml.append(value.trim());
			xml.append("</");
			xml.append(tag);
			xml.append(">");
		}
		return xml;
	}

	/**
	 * retrieves the stringbuffer containing the entire xml created.
	 * 
	 * @return returns a StringBuffer containing the xml
	 */
	public StringBuffer getXml() {
		return xml;
	}

	/**
	 * function to write xml to an external file.
	 * 
	 * @exception java.io.IOException
	 */
	public void writeFile() throws IOException {

		String filePath = null;
		File outFile = null;
		FileWriter writer = null;
		String baseDir = System.getProperty("user.dir");
		File xmlDir = new File(baseDir, "xml");

		boolean xmlDirCreated = xmlDir.exists();

		if (!xmlDirCreated) {
			xmlDirCreated = xmlDir.mkdirs();
		}

		try {
			// For call "Login" as input the path becomes <user.dir>/xml/Login_Input/XML; the
			// call directory is created below when missing.
			baseDir = baseDir + File.separatorChar + "xml" + File.separatorChar;
			filePath = new String(baseDir + this.callName + this.callSuffix
					+ File.separatorChar + "XML");

			outFile = new File(filePath);
			outFile.getParentFile().mkdirs();
			writer = new FileWriter(outFile);
			writer.write(xml.toString());
			writer.flush();
		} finally {
			// Errors on close are swallowed, while errors from writing still reach the caller.
			try {
				if (writer != null) {
					writer.close();
					writer = null;
				}
			} catch (Exception X) {
			}

			filePath = null;
			outFile = null;
		}
	}

}
