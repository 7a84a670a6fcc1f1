package com.garlevel.omni.wf.util.xml;

import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Provides facilities to Parse an XML string.
 */
public class XMLParser {
	private int end;
	private int begin;
	private int IndexOfPrevSrch;
	private String parseString;
	private String upperParseTag;
	private String upperParseString;
	/**
	 * Cleared once upper-casing changes the input's length. Positions in upperParseString then no
	 * longer line up with parseString, so lookups upper-case only the tag instead.
	 */
	private boolean hasSameLength = true;

	/**
	 * Default constructor.
	 */
	public XMLParser() {
	}

	/**
	 * creates an xmlparser object to parse string parsethisstring.
	 * 
	 * @param parseThisString
	 *            xml string to be parsed.
	 */
	public XMLParser(String parseThisString) {

		parseString = new String(parseThisString);
		upperParseString = parseString.toUpperCase();
		
		if (parseString != null && parseString.length() != upperParseString.length())
		{
			hasSameLength = false;
		}

	}

	/**
	 * denotes the file that needs to be parsed and its contents are then read
	 * to resolve the xml.
	 * 
	 * @param fromFile
	 *            denotes whether parseThisString is a file path or an xml string.
	 * @param parseThisString
	 *            pathname in case fromFile is true, else the xml string.
	 * @throws UncheckedIOException
	 *             if fromFile is true and the file cannot be read.
	 */

	public XMLParser(boolean fromFile, String parseThisString) {

		if (fromFile) {
			BufferedInputStream fileReader = null;

			try {

				// if the file cannot be read, the error is thrown to the caller.
				parseThisString = FilenameUtils.normalize(parseThisString);

				fileReader = new BufferedInputStream(new FileInputStream(
						parseThisString));
				ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream(100);
				byte[] buffer = null;
				int noOfBytes = -1;
				// Reads 512-byte chunks until read returns -1, then decodes all bytes as UTF-8.
				do {

					buffer = new byte[512];
					noOfBytes = fileReader.read(buffer);
					if (noOfBytes == -1) {
						break;
					}
					contentBuffer.write(buffer, 0, noOfBytes);
				} while (true);
				parseThisString = contentBuffer.toString("UTF-8");
			} catch (FileNotFoundException fnfe) {
				throw new UncheckedIOException(fnfe);
			} catch (IOException ioe) {
				throw new UncheckedIOException(ioe);
			} finally {
				if (fileReader != null) {
					try {
						fileReader.close();
						fileReader = null;
					} catch (Exception x) {
					}
				}
			}
		}

		parseString = parseThisString;
		
		upperParseString = parseString.toUpperCase();
		
		if (parseString != null && parseString.length() != upperParseString.length())
		{
			hasSameLength = false;
		}
	}

	/**
	 * to validate that xml string contains the xml version.
	 * 
	 * @param versionNo
	 * @return true if versioNo string found else false.
	 */
	public boolean validateXML(float versionNo) {
		
		try {
			// Matches only a header of exactly this form, with no encoding attribute, ignoring
			// case; 1.0f is written as "1.0".
			if (upperParseString.indexOf(("<?xml version=\"" + versionNo + "\"?>").toUpperCase()) != -1)
				return true;
			else
				return false;
			
		} catch (StringIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * finds the first occurence of a field between indices startindex and
	 * endindex.
	 * 
	 * @param tag
	 *            to be found
	 * @param startIndex
	 * @param endIndex
	 * @return value corresponding to the tag searched for.
	 */
	public String getStringValueOf(String tag, int startIndex, int endIndex, boolean isMandatory,String defaultValue)
			throws XMLParseException {
		// in case there are nested tag with same name then there may occur some
		// issue.
		
		String searchString = parseString;
		
		if(!hasSameLength)
		{
			// Every spelling of the tag, read as a regular expression, becomes its upper-case form
			// and the rest of the text keeps its own offsets.
			searchString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(parseString).replaceAll(tag.toUpperCase());
		}
		else
		{
			searchString = upperParseString;
		}
		
		// The OR of two ints is negative when either is, so this rejects any negative bound.
		if ((startIndex | endIndex) >= 0 && startIndex <= endIndex) {
			upperParseTag = tag.toUpperCase();

			begin = searchString.indexOf("<" + upperParseTag + ">",
					startIndex);
			if (begin > -1 && begin <= endIndex) {
				end = searchString.indexOf(
						"</" + upperParseTag + ">", begin);
				// The value starts tag.length() + 2 past begin, skipping "<", the tag and ">"; for
				// "Name" at 10 it starts at 16. It is returned untrimmed, and an empty value
				// yields defaultValue.
				if (end > -1 && end <= endIndex) {
					/*
					 * in case tag exists and is enclosed within start and end
					 * index then return the string corresponding to tag else
					 * return the default value.
					 */
					String value = new String(parseString.substring(begin
							+ tag.length() + 2, end));
					if(value.equals(""))
					{
						return defaultValue;
					}
					else
					{
						return value;
					}
				}
			}
		}
		/* if mandatory parameter then return an exception for it. */
		if (isMandatory) {
			throw new XMLParseException(
					-1001,
					tag,
					"Error in parsing XML.Mandatory Parameter is not Given.");
		}
		return defaultValue;
	}

	/**
	 * finds the index of the first start tag of a field between indices
	 * startindex and endindex.
	 * 
	 * @param tag
	 *            to be found
	 * @param startIndex
	 * @param endIndex
	 * @return index of the start tag, or -1 if not found.
	 */
	public int getStartIndexOf(String tag, int startIndex, int endIndex) {
		/* initialize begin to default value. */
		begin = -1;

		/*
		 * search only when the given range is valid.
		 */
		if ((startIndex | endIndex) >= 0 && startIndex <= endIndex) {
			upperParseTag = tag.toUpperCase();

			begin = upperParseString.indexOf("<" + upperParseTag + ">",
					startIndex);

			// The start tag is searched from startIndex to the end of the string, and a hit past
			// endIndex counts as not found.
			if (endIndex < begin) {
				begin = -1;
			}
		}

		return begin;
	}

	/**
	 * finds the index of the first end tag of a field between indices
	 * startindex and endindex.
	 * 
	 * @param tag
	 *            to be found
	 * @param startIndex
	 * @param endIndex
	 * @return index of the end tag, or -1 if not found.
	 */
	public int getEndIndexOf(String tag, int startIndex, int endIndex) {
		end = -1;
		if ((startIndex | endIndex) >= 0 && startIndex <= endIndex) {
			upperParseTag = tag.toUpperCase();

			end = upperParseString.indexOf("</" + upperParseTag + ">",
					startIndex);
			if (endIndex < end) {
				end = -1;
			}
		}

		return end;
	}

	/**
	 * returns number of occurences of a field between begin and end character
	 * index.
	 * 
	 */
	public int getNoOfFields(String tag, int startIndex, int endIndex) {
		int noOfFields = 0;
		if ((startIndex | endIndex) >= 0 && startIndex <= endIndex) {
			begin = startIndex;
			upperParseTag = tag.toUpperCase();

			// After each counted pair the search resumes at its closing tag. The loop ends at the
			// first start tag with no closing tag at or before endIndex.
			do {
				begin = upperParseString.indexOf("<" + upperParseTag
						+ ">", begin);
				if (begin > -1) {
					end = upperParseString.indexOf("</" + upperParseTag
							+ ">", begin);
					if (end > -1 && end <= endIndex) {
						begin = end;
						noOfFields++;
					} else {
						end = -1;
					}

				}

			} while ((begin != -1) && (end != -1));
			return noOfFields;
		} else {
			return noOfFields;
		}
	}

	/**
	 * sets the string to be parsed to parsethisstring.
	 * 
	 * @param inputXML
	 *            string to be parsed.
	 */
	
	public void setInput(String inputXML) {
		parseString = inputXML;
		// A null input leaves both strings null. hasSameLength is only cleared here, so it stays
		// false for later inputs once set.
		upperParseString = inputXML;
		if (inputXML != null)
		{
			upperParseString = parseString.toUpperCase();
			if(parseString.length() != upperParseString.length())
			{
				hasSameLength = false;
			}			
		}
	}

	/**
	 * finds the tag within the string.
	 * 
	 * @param valueOf
	 * @return the value corrsponding to tag valueof.
	 */
	public String getValueOf(String valueOf) {

		try {
			// Searches the whole string. A missing tag or an index error yields an empty string
			// rather than an exception.
			return getStringValueOf(valueOf, 0, Integer.MAX_VALUE, false,"");
		} catch (XMLParseException xep) {
			return "";
		} catch (StringIndexOutOfBoundsException strempt) {
			return "";
		}

	}

	/**
	 * returns number of occurences of a field.
	 * 
	 */
	public int getNoOfFields(String tag) {

		int noOfFields = 0;
		int beginPos = 0;
		try {
			// The ">" is folded into tag, so tag.length() + 2 skips a whole closing tag: "Name"
			// becomes "NAME>", and 5 + 2 = 7 is the length of "</NAME>".
			tag = tag.toUpperCase() + ">";
			while (upperParseString.indexOf("<" + tag, beginPos) != -1) {
				noOfFields++;
				beginPos = upperParseString.indexOf("</" + tag, beginPos);
				if (beginPos == -1)
					break;
				else
					beginPos = beginPos + tag.length() + 2;
			}
		} catch (StringIndexOutOfBoundsException strempt) {
		}
		return noOfFields;
	}

	public String getFirstValueOf(String valueOf) {
		try {
			String searchString = parseString;
			
			if(!hasSameLength)
			{
				searchString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(parseString).replaceAll(valueOf.toUpperCase());
			}
			else
			{
				searchString = upperParseString;
			}
			// Records the first start tag so getNextValueOf can continue after it. A missing tag
			// ends in an index error and returns an empty string.
			IndexOfPrevSrch = searchString.indexOf("<"
					+ valueOf.toUpperCase() + ">");
			
			return parseString.substring(IndexOfPrevSrch + valueOf.length() + 2,searchString.indexOf("</" + valueOf.toUpperCase() + ">"));
		} catch (StringIndexOutOfBoundsException strempt) {
			return "";
		}
	}

	public String getNextValueOf(String valueOf) {
		try {
			String searchString = parseString;
			
			if(!hasSameLength)
			{
				searchString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(parseString).replaceAll(valueOf.toUpperCase());
			}
			else
			{ 
				searchString = upperParseString;
			}

			// Resumes just past the start tag found last, so repeated calls walk the occurrences
			// in order.
			int nextIndex = searchString.indexOf("<"
					+ valueOf.toUpperCase() + ">", IndexOfPrevSrch + valueOf.length() + 2);
			if (nextIndex == -1) {
				return "";
			}
			IndexOfPrevSrch = nextIndex;

			return parseString.substring(IndexOfPrevSrch + valueOf.length() + 2,
					searchString.indexOf("</" + valueOf.toUpperCase() + ">",IndexOfPrevSrch));
			
		} catch (StringIndexOutOfBoundsException strempt) {
			return "";
		}
	}

	public String toUpperCase(String valueOf, int begin, int end) throws StringIndexOutOfBoundsException {
		return valueOf.toUpperCase();
	}

	/**
	 * inserts the tag with its value before the last closing tag of the xml.
	 */
	public void insertValue(String strTagName, String strTagValue) {
		// Inserts before the last "</", normally the root's closing tag, with tag and value placed
		// as given. Input without any "</" fails with an index error.
		int nPos = upperParseString.lastIndexOf("</");
		String strPart1 = parseString.substring(0, nPos);
		String strPart2 = parseString.substring(nPos);
		String strTagXml = "<" + strTagName + ">" + strTagValue + "</"
				+ strTagName + ">";

		parseString = strPart1 + strTagXml + strPart2;
		// Keeps the upper-case copy in step with the new string.
		upperParseString = toUpperCase(parseString, 0, parseString.length());
	}
	
	/**
	 * for the input xml supplied this function exracts a list defined as below.
	 * < listStartTag> <elementTag> </elementTag> <elementTag> </elementTag>
	 * </listStartTag>
	 * @param listStartTag : non repeating tag
	 * @param elementTag : element
	 * @return a list
	 */
	public WFXmlList createList(String listStartTag, String elementTag)
	{
		String searchString = parseString;
		
		if(!hasSameLength)
		{
			searchString = Pattern.compile(listStartTag, Pattern.CASE_INSENSITIVE).matcher(parseString).replaceAll(listStartTag.toUpperCase());
		    searchString = Pattern.compile(elementTag, Pattern.CASE_INSENSITIVE).matcher(searchString).replaceAll(elementTag.toUpperCase());
		}
		else
		{
			searchString = upperParseString;
		}
		
		int startPos = searchString.indexOf("<"+listStartTag.toUpperCase()+">");
		if(startPos == -1)
		{
		    return new WFXmlList("", elementTag, 0, 0);
		}
		// Skips "<" + tag + ">", e.g. 2 + 4 for "List", so the list content starts after the
		// opening tag. endPos is -1 if no closing tag follows.
		startPos = startPos + 2 + listStartTag.length();
		
		 int endPos  = searchString.indexOf("</"+listStartTag.toUpperCase()+">",startPos);
		 return new WFXmlList(parseString,elementTag,startPos,endPos,hasSameLength);
		
	}

	@Override
	public String toString() {
		return parseString;
	}
	
	public String replaceValueOf(String tag, String value){
	    	return replaceValueOf(tag,value,true);
	}
	
		public String replaceValueOf(String tag, String value,boolean appendTagIfNotPresent)
		{
	 
		    StringBuffer newStrBuff=new StringBuffer(parseString.length());
		    // Unlike the lookups above, this search is case-sensitive. Every occurrence is
		    // replaced, and each search resumes after the start tag just written.
		    int startIndex=parseString.indexOf("<"+tag+">");
			if(startIndex>=0){
			while(startIndex>=0){
				newStrBuff=new StringBuffer(parseString.length());
				newStrBuff.append(parseString.substring(0,startIndex));
				newStrBuff.append("<"+tag+">"+value+"</"+tag+">");
				int lastIndex=parseString.indexOf("</"+tag+">",startIndex)+("</"+tag+">").length();
				newStrBuff.append(parseString.substring(lastIndex,parseString.length()));
				parseString=newStrBuff.toString();
				startIndex=parseString.indexOf("<"+tag+">",startIndex+("<"+tag+">").length());
			}
		 }
		else
			{
			 if(!appendTagIfNotPresent)
		 		{
			 		return parseString;
		 		}
		 		 else
		 		 {
					String stringToBeInserted="<"+tag+">"+value+"</"+tag+">";
					newStrBuff.append(parseString);
	                // When the tag is absent, the new element goes right after the last </Option>
	                // closing tag, or before the last closing tag when there is no Option element.
	                int lastindex=parseString.lastIndexOf("</Option>");
	                int newindex=lastindex+("</Option>").length();
	                if (lastindex < 0) {
	                    newindex = parseString.lastIndexOf("</");
	                    if (newindex < 0) {
	                        newindex = parseString.length();
	                    }
	                }
	                newStrBuff=newStrBuff.insert(newindex,stringToBeInserted);
		         }
		   }
			// Recomputes the upper-case copy to match the rewritten string.
			setInput(newStrBuff.toString());
		    return newStrBuff.toString();
	}
	
	public static void main(String args[])
	{
	}
}
