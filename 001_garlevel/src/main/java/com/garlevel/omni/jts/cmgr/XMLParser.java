/*
 * Pulls tag values out of an XML message held as text, using plain string searches rather than a
 * full parser, and edits or escapes those values. Input goes in through the constructor or
 * setInputXML, which keep the original text and a lower-cased copy for case-insensitive tag
 * searches. Values are always cut from the original text, so the lower-cased copy must stay
 * aligned with it position for position. The getFirstValueOf and getNextValueOf pair share a
 * search cursor, and the Dyn methods work on a second, separately settable text. Static helpers do
 * the same tag lookup and replacement on raw byte arrays.
 */
package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Pattern;

/*
     Converts the XML into String and parses the String and validates XML
*/

public class XMLParser
{
    /**
     * Lower-cased form of copyString, searched for tags so that tag case does not matter; offsets
     * found here are applied to copyString.
     */
    private String parseString;
    /**
     * Input text with its case kept, from which every returned value is cut; changeValue rewrites
     * it.
     */
    private String copyString;
	
	/**
	 * Cursor holding the position of the last opening tag found by getFirstValueOf or
	 * getNextValueOf; getNextValueOf continues from it.
	 */
	private int IndexOfPrevSrch;
	/**
	 * Cursor for getNextStartIndexOf; it starts at 0 and is never reset by setInputXML.
	 */
	private int startIndexOfPrevSrch;
	/**
	 * Second text used only by the Dyn methods; set by the one-argument constructor and
	 * setCopyDynString, but not by setInputXML or changeValue.
	 */
	private String copyDynString;

	public String getCopyDynString() {
		return copyDynString;
	}
	/**
	 * Replaces the text the Dyn methods search, so they can scan a fragment without touching
	 * copyString.
	 */
	public void setCopyDynString(String copyDynString) {
		this.copyDynString = copyDynString;
	}
    /**
     * Stays true while lower-casing left the text length unchanged; when false, parseString
     * offsets cannot be used on copyString, and each lookup builds an aligned search string
     * instead.
     */
    private boolean hasSameLength = true;
    /**
     * Leaves all text fields null, so setInputXML must run before any lookup.
     */
    public XMLParser()
    {
    }

    
	public XMLParser(String parseThisString)
	{
		copyString = new String(parseThisString);
		// Lower-casing in a fixed locale keeps tag matching the same whatever the default locale
		// is.
		parseString = copyString.toLowerCase(Locale.ENGLISH);
		if (parseString != null)
		if (parseString.length()!= copyString.length())
		hasSameLength = false;
		// The Dyn methods start on the same text as the main lookups.
		copyDynString=copyString;

	}

    /**
     * Loads a new message and resets the getNextValueOf cursor to the start; a null argument
     * clears both texts.
     */
    public void setInputXML(String ParseThisString)
    {
	if (ParseThisString != null){
	    copyString = new String(ParseThisString);
	    parseString = copyString.toLowerCase(Locale.ENGLISH);
	    IndexOfPrevSrch = 0;
	    if (parseString != null)
		if (parseString.length()!= copyString.length())
		   hasSameLength = false;
	}
	else {
	    // With null texts, later lookups fail on the first string call.
	    parseString = null;
	    copyString = null;
	    hasSameLength = true;
	    IndexOfPrevSrch = 0;
	}
    }
    /**
     * Returns the text between the first option tags; 8 is the length of the opening tag. When the
     * tags are missing, the substring bounds fail and the exception is passed on to the caller.
     */
    public String getServiceName()
    {
	try
	{
	    return(new String(copyString.substring(parseString.indexOf("<option>")+8, parseString.indexOf("</option>"))));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    throw e;
	}
    }
    /**
     * Only 'A' selects the adminoption tag (13 characters long); any other character yields an
     * empty string, and missing tags yield "NoServiceFound".
     */
    public String getServiceName(char chr)
    {
	try
	{
	    if(chr =='A')
		return(new String(copyString.substring(parseString.indexOf("<adminoption>")+13, parseString.indexOf("</adminoption>"))));
	    else
		return("");
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("NoServiceFound");
	}
    }
    /**
     * Matches the declaration only in this exact form and spacing, ignoring case.
     */
    public boolean validateXML()
    {
	try
	{
	    if(parseString.indexOf("<?xml version=\"1.0\"?>")!=-1)
		return(true);
	    else
		return(false);
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return(false);
	}
    }

    /**
     * Returns the text of the first element with this tag, or "" when the opening tag is absent or
     * the closing tag is missing or comes first. For "<a><Name>x</Name></a>" and tag "name": the
     * opening tag is at 3, the value starts at 3+4+2=9, the closing tag is at 10, and "x" is
     * returned.
     */
    public String getValueOf(String valueOf)
    {
	try{
	    String tempParseString = copyString;
	    // Replacing every case-insensitive match of the tag name with its lower-case form keeps
	    // all other characters, and so all offsets, equal to copyString's. The tag name is
	    // compiled as a regular expression.
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(valueOf.toLowerCase());
	    else
		tempParseString = parseString;

	    int startIndex = tempParseString.indexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">");
	    if(startIndex == -1)
		return("");
	    // Adding the tag length plus 2 skips the '<' and '>' of the opening tag.
	    return(new String(copyString.substring(startIndex+valueOf.length()+2, tempParseString.indexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">"))));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }


    /*
     * To get the Value of binay data.Stores the Value between the starting tag position and the lastIndex found of end tag.
     * The binary data can also have end tag value inside the data so using lastIndexOf(String)
     * 
     */
    public String getValueOf(String valueOf,String type)
    {
		try{
		    if(!type.equalsIgnoreCase("Binary")){
		    	return("");
		    }
		    int startPos = copyString.indexOf("<"+valueOf+">");
		    if(startPos == -1){
		    	return("");
		    }
		    // The search here is case-sensitive on the original text, and the last closing tag is
		    // used so that a closing tag inside the binary content stays part of the value; for
		    // "<b>x</b>y</b>" the value is "x</b>y".
		    int endPos = copyString.lastIndexOf("</"+valueOf+">");
		    startPos += new String("<"+valueOf+">").length();
		    return(copyString.substring(startPos,endPos));
		}
		catch(StringIndexOutOfBoundsException e)
		{
		    return("");
		}
    }
	  
    /**
     * Like the one-argument getValueOf, but when fromlast is true both the opening and closing
     * tags are taken from their last occurrences, so the last element's value is returned.
     */
    public String getValueOf(String valueOf, boolean fromlast)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(valueOf.toLowerCase());
	    else
		tempParseString = parseString;

	    int startIndex = 0;

	    if (fromlast)
		startIndex = tempParseString.lastIndexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">");
	    else
		startIndex = tempParseString.indexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">");

	    if(startIndex == -1)
		return("");
	    if (fromlast)
		return(new String(copyString.substring(startIndex+valueOf.length()+2, tempParseString.lastIndexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">"))));
	    else
		return(new String(copyString.substring(startIndex+valueOf.length()+2, tempParseString.indexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">"))));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }

    /**
     * Returns the value of the first element found from start whose closing tag lies at or before
     * end; an end of 0 means no upper limit.
     */
    public String getValueOf(String valueOf, int start, int end)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(valueOf.toLowerCase());
	    else
		tempParseString = parseString;

	    if (start<0)
		return "";
	    // The closing tag is located first so the range check can reject an element that ends past
	    // the limit; if the opening tag found later lies after this closing tag, the substring
	    // fails and "" is returned.
	    int endIndex = tempParseString.indexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">",start);
	    if (endIndex <= start || (end != 0 && end < endIndex))
		return "";
	    int startIndex = tempParseString.indexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">" , start);

	    if(startIndex == -1)
		return("");
	    return(new String(copyString.substring(startIndex+valueOf.length()+2, endIndex)));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }

    /**
     * Returns the offset just after the opening tag's '>', i.e. where the content begins. For
     * "<id>5</id>" and start 0 it gives 4; -1 means not found, or found beyond a non-zero end.
     */
    public int getStartIndex(String tag, int start, int end)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(tag.toLowerCase());
	    else
		tempParseString = parseString;

	    if (start<0)
		return -1;
	    // indexOf from start returns either -1 or a value of at least start, so the check below
	    // rejects only a missing tag or one past end.
	    int startIndex = tempParseString.indexOf("<"+tag.toLowerCase(Locale.ENGLISH)+">" , start);
	    if (startIndex <start || (end != 0 && end < startIndex))
		return -1;
	    else
		return startIndex + tag.length() +2;
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return(-1);
	}
    }

    /**
     * Returns the offset of the '<' of the closing tag; for "<id>5</id>" this is 5, which is the
     * exclusive end of the content.
     */
    public int getEndIndex(String tag, int start, int end)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(tag.toLowerCase());
	    else
		tempParseString = parseString;

	    if (start<0)
		return -1;
	    int endIndex = tempParseString.indexOf("</"+tag.toLowerCase(Locale.ENGLISH)+">",start);
	    if (endIndex <= start || (end != 0 && end < endIndex))
		return -1;
	    else
		return endIndex;
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return(-1);
	}
    }

    /**
     * Same search as getStartIndex, but it returns the offset of the opening '<' itself; for
     * "<id>5</id>" this is 0.
     */
    public int getTagStartIndex(String tag, int start, int end)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(tag.toLowerCase());
	    else
		tempParseString = parseString;

	    if (start<0)
		return -1;

	    int startIndex = tempParseString.indexOf("<"+tag.toLowerCase(Locale.ENGLISH)+">" , start);
	    
	    if (startIndex <start || (end != 0 && end<startIndex))
		return -1;
	    else
		return startIndex;
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return(-1);
	}
    }

    /**
     * Returns the offset just past the closing tag's '>'; the 3 covers "</" and ">". For
     * "<id>5</id>": 5+2+3=10, the end of the element.
     */
    public int getTagEndIndex(String tag, int start, int end)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(tag.toLowerCase());
	    else
		tempParseString = parseString;

	    if (start<0)
		return -1;

	    int endIndex = tempParseString.indexOf("</"+tag.toLowerCase(Locale.ENGLISH)+">",start);

	    if (endIndex <= start || (end != 0 && end < endIndex))
		return -1;
	    else
		return endIndex+tag.length()+3;
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return(-1);
	}
    }

    /**
     * Finds the first element of this tag and stores its opening offset in IndexOfPrevSrch, so
     * getNextValueOf can walk the following ones.
     */
    public String getFirstValueOf(String valueOf)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(valueOf.toLowerCase());
	    else
		tempParseString = parseString;

	    IndexOfPrevSrch = tempParseString.indexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">");
	    if(IndexOfPrevSrch == -1)
		return("");
	    return(new String(copyString.substring(IndexOfPrevSrch+valueOf.length()+2, tempParseString.indexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">"))));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }

    /**
     * The closing tag is searched from start, not from the opening tag found, so both must follow
     * start in the right order.
     */
    public String getFirstValueOf(String valueOf, int start)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(valueOf.toLowerCase());
	    else
		tempParseString = parseString;

	    // This variant also moves the shared cursor, so a following getNextValueOf continues after
	    // the element found here.
	    IndexOfPrevSrch = tempParseString.indexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">",start);
	    if(IndexOfPrevSrch == -1)
		return("");
	    return(new String(copyString.substring(IndexOfPrevSrch+valueOf.length()+2, tempParseString.indexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">",start))));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }

    /**
     * Each call moves IndexOfPrevSrch to the next opening tag and returns its value. With
     * "<v>1</v><v>2</v>", getFirstValueOf gives "1" with the cursor at 0, then this gives "2" with
     * the cursor at 8.
     */
    public String getNextValueOf(String valueOf)
    {
	try{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(valueOf, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(valueOf.toLowerCase());
	    else
		tempParseString = parseString;

	    // Starting tag length plus 2 past the cursor skips the opening tag already returned.
	    IndexOfPrevSrch = tempParseString.indexOf("<"+valueOf.toLowerCase(Locale.ENGLISH)+">",IndexOfPrevSrch+valueOf.length()+2);
	    if(IndexOfPrevSrch == -1)
		return("");
	    return(new String(copyString.substring(IndexOfPrevSrch+valueOf.length()+2, tempParseString.indexOf("</"+valueOf.toLowerCase(Locale.ENGLISH)+">", IndexOfPrevSrch))));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }

    /**
     * Counts elements of this tag by moving from each closing tag to the next opening tag; an
     * opening tag without a closing tag still counts, and the count stops there.
     */
    public int getNoOfFields(String tag)
    {
	int noOfFields = 0;
	int beginPos = 0;
	try
	{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(tag.toLowerCase());
	    else
		tempParseString = parseString;

	    // From here on tag ends with '>', so tag.length()+2 below covers "</" and the name plus
	    // ">". For "<r>1</r><r>2</r>": count 1, next search at 4+4=8, count 2, next at 16, result
	    // 2.
	    tag = tag.toLowerCase(Locale.ENGLISH) + ">";
	    while(tempParseString.indexOf("<"+tag,beginPos) != -1)
	    {
		noOfFields++;
		beginPos = tempParseString.indexOf("</"+tag, beginPos);
		if (beginPos == -1)
		    return noOfFields;
		beginPos += tag.length()+2;
	    }
	    return noOfFields;
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	}
	return noOfFields;
    }

    /**
     * Counts elements whose closing tag ends at or before endPos, starting from startPos; an
     * endPos of 0 means no limit.
     */
    public int getNoOfFields(String tag, int startPos, int endPos)
    {
	int noOfFields = 0;
	int beginPos = startPos;
	try
	{
	    String tempParseString = copyString;
	    if (hasSameLength == false)
		tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(tag.toLowerCase());
	    else
		tempParseString = parseString;

	    tag = tag.toLowerCase(Locale.ENGLISH) + ">";
	    // The loop checks the position before moving; the count check below rejects an element
	    // that starts inside the range but closes after endPos.
	    while(tempParseString.indexOf("<"+tag,beginPos) != -1 && (beginPos < endPos || endPos == 0))
	    {
		beginPos = tempParseString.indexOf("</"+tag, beginPos);
		// no closing tag left
		if (beginPos == -1)
		    break;
		beginPos += tag.length()+2;
		if (beginPos <= endPos || endPos == 0)
		    noOfFields++;
	    }
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	}
	return noOfFields;
    }
	
    /**
     * Escapes '[', '_' and '%' by wrapping each in brackets, for a LIKE pattern using bracket
     * escapes, then turns '?' into the '_' wildcard. For "a_b%?" the result is "a[_]b[%]_".
     */
    public String convertToSQLString(String strName)
    {
	try
	{
	    // Brackets are escaped first so that the brackets added for '_' and '%' below are not
	    // escaped again.
	    int count = strName.indexOf("[");
	    while(count != -1)
	    {
		strName = strName.substring(0,count)+"[[]"+ strName.substring(count+1,strName.length());
		// Moving to count+2 steps past the inserted "[[" so the new characters are not matched
		// again.
		count = strName.indexOf("[",count+2);
	    }
	}
	catch(Exception e)
	{
	    DatabaseTransactionServer.writeErrorLog(null, null,"",e);
	}
		
	try
	{
	    int count = strName.indexOf("_");
	    while(count != -1)
	    {
		strName = strName.substring(0,count)+"[_]"+ strName.substring(count+1,strName.length());
		count = strName.indexOf("_",count+2);
	    }
	}
	catch(Exception e)
	{
	    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	}

	try
	{
	    int count = strName.indexOf("%");
	    while(count != -1)
	    {
		strName = strName.substring(0,count)+"[%]"+ strName.substring(count+1,strName.length());
		count = strName.indexOf("%",count+2);
	    }
	}
	catch(Exception e)
	{
	    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	}
	
	// This runs last so that the '_' wildcards it produces are not escaped.
	strName = strName.replace('?','_');
	return strName;
		
    }

    /**
     * Chooses the escaping style by dbType: 2 uses a single backslash, 3 uses doubled backslashes,
     * and 1 or any other value uses the bracket form.
     */
    public String convertToSQLString(String strName, int dbType)
    {
	int count;
	switch(dbType)
	{
	    case 1:
		strName = convertToSQLString(strName);
		break;

	    case 2:
		try
		{
		    // Backslashes are doubled before '_' and '%' get their backslash, so the added escapes
		    // are not doubled. For "5%_" the result is "5\%\_".
		    count = strName.indexOf("\\");
		    while(count != -1)
		    {
			strName = strName.substring(0,count)+"\\\\"+strName.substring(count+1,strName.length());
			count = strName.indexOf("\\",count+2);
		    }

		}
		catch(Exception e)
		{
		    DatabaseTransactionServer.writeErrorLog(null, null,"",e);
		}
		
		try
		{
		    count = strName.indexOf("_");
		    while(count != -1)
		    {
			strName = strName.substring(0,count)+"\\_"+strName.substring(count+1,strName.length());
			count = strName.indexOf("_",count+2);
		    }
		}
		catch(Exception e)
		{
		    DatabaseTransactionServer.writeErrorLog(null, null,"",e);
		}

		try
		{
		    count = strName.indexOf("%");
		    while(count != -1)
		    {
			strName = strName.substring(0,count)+"\\%"+strName.substring(count+1,strName.length());
			count = strName.indexOf("%",count+2);
		    }
		}
		catch(Exception e)
		{
		    DatabaseTransactionServer.writeErrorLog(null, null,"",e);
		}
		strName = strName.replace('?','_');
		break;

	    case 3:
		try
		{
		    // Every character gets two levels of escaping: a backslash becomes four, and '_' and
		    // '%' are preceded by two backslashes. Each skip matches the length inserted, minus
		    // one.
		    count = strName.indexOf("\\");
		    while(count != -1)
		    {
			strName = strName.substring(0,count)+"\\\\\\\\"+ strName.substring(count+1,strName.length());
			count = strName.indexOf("\\",count+4);
		    }
		}
		catch(Exception e)
		{
		    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
		}
		try
		{
		    count = strName.indexOf("_");
		    while(count != -1)
		    {
			strName = strName.substring(0,count)+"\\\\_"+ strName.substring(count+1,strName.length());
			count = strName.indexOf("_",count+3);
		    }
		}
		catch(Exception e)
		{
		    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
		}
		try
		{
		    count = strName.indexOf("%");
		    while(count != -1)
		    {
			strName = strName.substring(0,count)+"\\\\%"+ strName.substring(count+1,strName.length());
			count = strName.indexOf("%",count+3);
		    }
		}
		catch(Exception e)
		{
		    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
		}
		strName = strName.replace('?','_');
		break;

	    // Unknown types fall back to bracket escaping.
	    default:
		strName = convertToSQLString(strName);
		break;
	}
	return strName;

    }
	
	/**
	 * Returns the tag's value. An empty value returns strDefaultValue when boolFlag is true, and
	 * throws JTSException 101 when it is false.
	 */
	public String getValueOf(String strTag, String strDefaultValue, boolean boolFlag) throws JTSException
	{
		String strReturnVal = strDefaultValue;
		String strVal = getValueOf(strTag);

		// Since strReturnVal already holds the default, only a non-empty value changes the result.
		if(strVal.equals(""))
			if(boolFlag)
				strVal = strDefaultValue;
			else
				throw new JTSException(101,"No value specified for "+ strTag);
		else
			strReturnVal=strVal;

		return strReturnVal;
	}

	/**
	 * Returns the first character of the value, or of the default when the value is empty and
	 * boolFlag allows it.
	 */
	public char getCharOf(String strTag, char cDefaultValue, boolean boolFlag) throws JTSException
	{
		char cRetValue = cDefaultValue;
		String strVal = getValueOf(strTag);
	
		if(strVal.equals(""))
			if(boolFlag)
				strVal =  cDefaultValue +"";
			else
				throw new JTSException(101,"No value specified for "+ strTag);
	
		cRetValue =strVal.charAt(0);

		return cRetValue;
	}
		
    /**
     * An empty value or the text "null" in any case gives the default when boolFlag is true and
     * JTSException 101 otherwise.
     */
    public int getIntOf(String strTag, int iDefaultValue, boolean boolFlag) throws JTSException
    {
    	int iRetValue = iDefaultValue;
    	String strVal = getValueOf(strTag);
    	
    	if(!(strVal.equals("")||"null".equalsIgnoreCase(strVal))){
    		try{
                iRetValue = Integer.parseInt(strVal);
            }
    		catch (Exception e)
		    {
    			// This point is reached only for a non-empty value other than "null", so the inner
    			// condition always holds, and a value that does not parse throws code 100 whatever
    			// boolFlag is.
    			if(boolFlag)
            		if(!(strVal.equals("")||"null".equalsIgnoreCase(strVal)))
            			throw new JTSException(100,"Invalid Input parameter for "+ strTag+" :  "+e.getMessage());
    			else
    				iRetValue=iDefaultValue;
            	else
                	throw new JTSException(100,"Invalid Input parameter for "+ strTag+" :  "+e.getMessage());
		    }		
		    return iRetValue;		
		}
		else
		{
		    if(boolFlag)
		    	iRetValue = iDefaultValue;
		    else
                throw new JTSException(101,"No value specified for "+ strTag);
		}
    	return iRetValue;    	
    }
    
	/**
	 * Same rules as getIntOf, parsed as a long: missing or "null" gives the default or code 101,
	 * and an unparsable value always throws code 100.
	 */
	public long getLongOf(String strTag, long iDefaultValue, boolean boolFlag) throws JTSException
	{
		long iRetValue = iDefaultValue;
		String strVal = getValueOf(strTag);

        if(!(strVal.equals("")||"null".equalsIgnoreCase(strVal))){
        	try{
                iRetValue = Long.parseLong(strVal);
            }
    		catch (Exception e)
		    {
    			if(boolFlag)
            		if(!(strVal.equals("")||"null".equalsIgnoreCase(strVal)))
            			throw new JTSException(100,"Invalid Input parameter for "+ strTag+" :  "+e.getMessage());
    			else
    				iRetValue=iDefaultValue;
            	else
                	throw new JTSException(100,"Invalid Input parameter for "+ strTag+" :  "+e.getMessage());
		    }		
		    return iRetValue;        
        }
		else
		{
			if(boolFlag)
				iRetValue = iDefaultValue;
			else
				throw new JTSException(101,"No value specified for "+strTag);		
		}			
		return iRetValue;
	}
           
	/**
	 * Unlike getIntOf, an empty value with boolFlag true falls through to parsing, which fails and
	 * returns the default. With boolFlag true, an unparsable value, "null" included, also gives
	 * the default instead of an exception.
	 */
	public short getShortOf(String strTag, short shDefaultValue, boolean boolFlag) throws JTSException
	{
	    short shRetValue = shDefaultValue;
	    String strVal = getValueOf(strTag);
	    

	    if(strVal.equals("") && !boolFlag)
	    	throw new JTSException(101,"No value specified for "+ strTag);
	    
	    try
	    {
	        shRetValue = Short.parseShort(strVal);
	    }
	    catch (Exception e)
	    {
	    	if(!boolFlag)
	    		throw new JTSException(100,"Invalid Input parameter for "+ strTag+" :  "+e.getMessage());
	    	else
	    		shRetValue=shDefaultValue;
	    }
	    	
	    return shRetValue;
	}
       
	/**
	 * Follows the getShortOf rules: an empty value, or one that is not a valid decimal, gives the
	 * default when boolFlag is true and an exception with code 101 or 100 otherwise.
	 */
	public BigDecimal getBigDecimal(String strTag, BigDecimal bdDefaultValue, boolean boolFlag) throws JTSException
	{
	    BigDecimal bdRetValue = bdDefaultValue;
	    String strVal = getValueOf(strTag);
	    
	    if(strVal.equals("") && !boolFlag)
	    	throw new JTSException(101,"No value specified for "+ strTag);
	    
	    try
	    {
	        bdRetValue = new BigDecimal(strVal);
	    }
	    catch (Exception e)
	    {
	    	if(!boolFlag)
	    		throw new JTSException(100,"Invalid Input parameter for "+ strTag+" :  "+e.getMessage());
	    	else
	    		bdRetValue=bdDefaultValue;
	    }
	    	
	    return bdRetValue;
	}
    /*
     * To get the Value of binay data from starting position to end position
     * 
     */
    public String getValueOf(String valueOf,String type, int from, int end)
    {
	try{
	    if(!type.equalsIgnoreCase("Binary")){
	    	return("");
	    }
	    // Both tags are searched case-sensitively from the same start; end is a firm limit, so
	    // with end 0 any closing tag past 0 yields "".
	    int startPos = copyString.indexOf("<"+valueOf+">",from);
	    if(startPos == -1){
	    	return("");
	    }
	    int endPos = copyString.indexOf("</"+valueOf+">",from);
	    if(endPos > end){
	    	return("");
	    }
	    startPos += new String("<"+valueOf+">").length();
	    return(copyString.substring(startPos,endPos));
	}
	catch(StringIndexOutOfBoundsException e)
	{
	    return("");
	}
    }

    // Converts the whole string to lower case; begin and end are not used

	public String toLowerCase(String valueOf, int begin, int end) throws StringIndexOutOfBoundsException
	{
		String returnStr = "";
		try{
		// Each character is lowered on its own, so the result always has the same length as the
		// input, unlike String.toLowerCase, whose output may grow.
		int count = valueOf.length();
		char [] strChar = new char[count];
		
		valueOf.getChars(0,count, strChar,0);

		while (count-- > 0)
			strChar[count] = Character.toLowerCase(strChar[count]);

		returnStr = new String(strChar);
		}
		catch(ArrayIndexOutOfBoundsException ex)
		{
		    DatabaseTransactionServer.writeErrorLog(null,null,"",ex);
		}
		return returnStr;

	}
    /**
     * Works on the given string and leaves this object's text unchanged. It replaces the content
     * of the first element of TagName with NewValue and returns the new string; any exception is
     * logged and "" is returned, which includes a null input.
     */
    public String changeValue(String ParseString, String TagName, String NewValue)
    {
	try
	{
	    String ParseStringTmp = ParseString.toLowerCase();

	    boolean hasSameLengthTmp = true;
	    if (ParseString != null)
		if (ParseString.length()!= ParseStringTmp.length())
		    hasSameLengthTmp = false;


	    if (hasSameLengthTmp == false)
		ParseStringTmp = Pattern.compile(TagName, Pattern.CASE_INSENSITIVE).matcher(ParseString).replaceAll(TagName.toLowerCase());
	    else
		ParseStringTmp = ParseString.toLowerCase();

	    String StrTag = new String("<"+TagName+">").toLowerCase(Locale.ENGLISH);
	    // The content is replaced from just after the first opening tag up to the first closing
	    // tag, so the tags keep their original case.
	    int StartIndex = ParseStringTmp.indexOf(StrTag)+StrTag.length();
	    int EndIndex = ParseStringTmp.indexOf(new String("</"+TagName+">").toLowerCase(Locale.ENGLISH));
	    String RetStr = ParseString.substring(0,StartIndex);
	    RetStr = RetStr + NewValue + ParseString.substring(EndIndex);
	    return RetStr;
	}
	catch(Exception e)
	{
	    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	}
	return "";

    }

    /**
     * Rewrites copyString in place: the content of the first TagName element is replaced, or a new
     * element is added when the tag is absent. parseString is rebuilt afterwards, while
     * hasSameLength and copyDynString keep their old values.
     */
    public void changeValue(String TagName, String NewValue)
    {
	try
	{
		String tempParseString = copyString;
		if (hasSameLength == false)
			tempParseString = Pattern.compile(TagName, Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(TagName.toLowerCase());
		else
			tempParseString = parseString;

		String RetStr;
		String StrTag = "<"+TagName+">";
		StrTag = StrTag.toLowerCase(Locale.ENGLISH);
		int StartIndex = tempParseString.indexOf(StrTag);
		if (StartIndex>-1){
			StartIndex = StartIndex+StrTag.length();
			int EndIndex = tempParseString.indexOf(("</"+TagName+">").toLowerCase(Locale.ENGLISH));
			RetStr = copyString.substring(0,StartIndex);
			copyString = RetStr + NewValue + copyString.substring(EndIndex);
		}else{
			// tag not present: insert it before the last closing tag
			int EndIndex = StartIndex = tempParseString.lastIndexOf("</");
			RetStr = copyString.substring(0,StartIndex);
			// The new element goes before the last closing tag, usually the root's. For
			// "<r><a>1</a></r>" with tag "b" and value "2" the text becomes
			// "<r><a>1</a><b>2</b></r>".
			copyString = RetStr + "<"+TagName+">"+ NewValue + "</"+TagName+">" + copyString.substring(EndIndex);
		}
		// Later lookups search parseString, so it must be rebuilt after every edit to stay aligned
		// with copyString.
		parseString = copyString.toLowerCase(Locale.ENGLISH);
	}
	catch(Exception e)
	{
		DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	}
    }
	
	
	/**
	 * Returns the bytes between the first encoded opening and closing tags, without decoding the
	 * content. A missing tag, an unknown encoding or a closing tag before the opening tag all give
	 * null.
	 */
	public static byte[] getBinaryValueOf(byte[] copyStringArr, String TagNameInput, String Encoding)
	{
		try
		{
			byte[] StartTagName =  new StringBuilder("<").append(TagNameInput).append(">").toString().getBytes(Encoding);
			byte[] EndTagName =  new StringBuilder("</").append(TagNameInput).append(">").toString().getBytes(Encoding);
			
			int StartTagPosition = -1;
			int EndTagPosition = -1;
			
			StartTagPosition = getBinaryTagIndex(copyStringArr, StartTagName);
			if(StartTagPosition == -1)
				return null;
			EndTagPosition = getBinaryTagIndex(copyStringArr, EndTagName);
			if(EndTagPosition == -1)
				return null;

			
			// The content length is the closing tag offset minus the opening tag's offset and
			// length; with the opening tag at 2 (5 bytes) and the closing tag at 10, it is 3
			// bytes.
			byte[] RetArr = new byte[EndTagPosition - StartTagPosition - StartTagName.length];
			System.arraycopy(copyStringArr, StartTagPosition + StartTagName.length, RetArr, 0, RetArr.length);
			return RetArr;
		} 
		//No exception shall be thrown
		catch(Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Returns a new array in which the first TagNameInput element's content is replaced by
	 * newValue. A null newValue removes the whole element, tags included. Returns null when a tag
	 * is missing or an error is logged.
	 */
	public static byte[] changeBinaryValueOf(byte[] copyStringArr, String TagNameInput, byte[] newValue, String Encoding)
	{
		try
		{
			byte[] StartTagName =  new StringBuilder("<").append(TagNameInput).append(">").toString().getBytes(Encoding);
			byte[] EndTagName =  new StringBuilder("</").append(TagNameInput).append(">").toString().getBytes(Encoding);
			
			int StartTagPosition = -1;
			int EndTagPosition = -1;
			
			StartTagPosition = getBinaryTagIndex(copyStringArr, StartTagName);
			if(StartTagPosition == -1)
				return null;
			EndTagPosition = getBinaryTagIndex(copyStringArr, EndTagName);
			if(EndTagPosition == -1)
				return null;

			byte[] RetArr = null;
			// Removal keeps the bytes before the opening tag and after the closing tag. For a
			// 20-byte array, an opening tag at 2 and a 6-byte closing tag at 10, 20-10-6+2=6 bytes
			// remain.
			if (newValue == null)
			{
				RetArr = new byte[copyStringArr.length-EndTagPosition-EndTagName.length+StartTagPosition];
				System.arraycopy(copyStringArr, 0, RetArr, 0, StartTagPosition);
				System.arraycopy(copyStringArr, EndTagPosition+EndTagName.length, RetArr, StartTagPosition, copyStringArr.length-EndTagPosition-EndTagName.length);
				return RetArr;
			}
			else
			{
				// With the same layout (opening tag of 5 bytes, content of 3) and a 4-byte new
				// value, the result is 20-3+4=21 bytes, and the closing tag moves from 10 to 11.
				int BinValueLength = EndTagPosition - StartTagPosition - StartTagName.length;
                RetArr = new byte[copyStringArr.length - BinValueLength + newValue.length];
                System.arraycopy(copyStringArr, 0, RetArr, 0, StartTagPosition + StartTagName.length);
                System.arraycopy(newValue, 0, RetArr, StartTagPosition + StartTagName.length, newValue.length);
                System.arraycopy(copyStringArr, StartTagPosition + StartTagName.length + BinValueLength, RetArr, StartTagPosition + StartTagName.length + newValue.length, copyStringArr.length - StartTagPosition -StartTagName.length - BinValueLength);
                return RetArr;
			}
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			return null;
		}
	}
	
	/* Returns the position of the first occurrence of the tag bytes in the array, or -1. */
	private static int getBinaryTagIndex(byte[] copyStringArr, byte[] TagName)
	{
		try
		{
			
			int j = 0;
			int StartTagPosition = -1;
			boolean FirstMatch = true;
			// j counts the tag bytes matched so far, and StartTagPosition records where the
			// current match began.
			for(int itterator = 0; itterator < copyStringArr.length; itterator++)
			{
				if(copyStringArr[itterator] == TagName[j])
				{
					j++;
					if(FirstMatch)
					{
						FirstMatch = false;
						StartTagPosition = itterator;
					}
					if(j == TagName.length)
						break;
				}
				else
				{
					// On a mismatch the match restarts. The current byte is compared with the
					// first tag byte again.
					j = 0;
					FirstMatch = true;
					if(copyStringArr[itterator] == TagName[0])
					{
						j = 1;
						FirstMatch = false;
						StartTagPosition = itterator;
					}
				}
			}
			// Reaching the end of the array part-way through a match leaves j short, so -1 is
			// returned.
			if(j == TagName.length)
				return StartTagPosition;
			else
				return -1;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	    }
		return -1;
	}
	/**
	 * Returns the current text with its case kept, including edits made by changeValue.
	 */
	@Override
	public String toString()
	{
	    return(this.copyString);
	}

	/**
	 * Finds the first list container tag and passes the full text, the element tag and the
	 * container's content bounds to NGXmlList. When the container is absent, both bounds are 0.
	 */
	public NGXmlList createList(String strListStartTag, String strElementTag) {
		String tempParseString = copyString;
		if (hasSameLength == false)
			tempParseString = Pattern.compile(strListStartTag,
					Pattern.CASE_INSENSITIVE).matcher(copyString).replaceAll(
					strListStartTag.toLowerCase());
		else
			tempParseString = parseString;
		int iStartPos, iEndPos;
		strListStartTag = strListStartTag.toLowerCase(Locale.ENGLISH);
		iStartPos = tempParseString.indexOf("<" + strListStartTag + ">");
		iEndPos = 0;
		if (iStartPos == -1) {
			iStartPos = 0;
			iEndPos = 0;
		} else {
			iStartPos = iStartPos + 2 + strListStartTag.length();
			iEndPos = tempParseString.indexOf("</" + strListStartTag + ">",
					iStartPos);
		}
		return new NGXmlList(copyString, strElementTag, iStartPos, iEndPos);
	}
	
	/*
	 * Used to get the next Start Index of Tag in copyDynString, searching after the previously found occurrence.
	 * Used to get values of different tags having same tag names.
	 */
	public int getNextStartIndexOf(String indexOfTag)
	{
	    try{
	    	String tempParseString = copyDynString;
	    	tempParseString = Pattern.compile(indexOfTag, Pattern.CASE_INSENSITIVE).matcher(copyDynString).replaceAll(indexOfTag.toLowerCase());
	    	// The search starts tag length plus 2 past the cursor, so on a fresh object an
	    	// occurrence at offset 0 is not returned. Each hit moves the cursor, so repeated calls
	    	// step through elements that share a tag name.
	    	startIndexOfPrevSrch = tempParseString.indexOf("<"+indexOfTag.toLowerCase(Locale.ENGLISH)+">",startIndexOfPrevSrch+indexOfTag.length()+2);
	    	if(startIndexOfPrevSrch == -1)
	    		return(-1);
	    	else
	    		return startIndexOfPrevSrch;
	    	
	}catch(StringIndexOutOfBoundsException e)
	{
	    DatabaseTransactionServer.writeErrorLog(null,null,"",e);
	    return(-1);
	}
    }
	/*
	 * Used to get the value of different tags having the same tag name.
	 * Works on copyDynString, which can be replaced through setCopyDynString.
	 */
	public int getDynStartIndex(String tag, int start, int end)
	{
	    try{
	    	String tempParseString = copyDynString;
	    	// The aligning replacement runs only when the tag occurs in the text; otherwise the
	    	// text is searched with its original case.
	    	if(copyDynString.toLowerCase(Locale.ENGLISH).contains(tag.toLowerCase(Locale.ENGLISH)))
	    	tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyDynString).replaceAll(tag.toLowerCase());
	    	if (start<0)
	    		return -1;
	    	int startIndex = tempParseString.indexOf("<"+tag.toLowerCase(Locale.ENGLISH)+">" ,start);
	    	if (startIndex <start || (end != 0 && end < startIndex)) 		
	    		return -1;
	    	else
	    		return startIndex + tag.length() +2;
	    }
	    catch(StringIndexOutOfBoundsException e)
	    {
	    	return(-1);
	    }
    }
	/**
	 * Dyn version of getEndIndex: it returns the offset of the closing tag's '<' in copyDynString,
	 * or -1 when the tag is missing, lies at or before start, or lies past a non-zero end.
	 */
	public int getDynEndIndex(String tag, int start, int end)
	{
	    try{
	    	String tempParseString = copyDynString;
	    	tempParseString = Pattern.compile(tag, Pattern.CASE_INSENSITIVE).matcher(copyDynString).replaceAll(tag.toLowerCase());
	    	if (start<0)
	    		return -1;
	    	int endIndex = tempParseString.indexOf("</"+tag.toLowerCase(Locale.ENGLISH)+">",start);
	    	if (endIndex <= start || (end != 0 && end < endIndex)) 		
	    		return -1;
	    	else
	    		return endIndex;
	    }
	    catch(StringIndexOutOfBoundsException e)
	    {
	    	return(-1);
	    }  
	    
	}
   

}
