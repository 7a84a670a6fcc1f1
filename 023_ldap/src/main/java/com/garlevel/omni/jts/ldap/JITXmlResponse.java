/*
 * Holds an XML string and reads or writes the text of simple tags by plain string search, without
 * parsing the XML.
 */
package com.garlevel.omni.jts.ldap;

import java.util.Locale;

class JITXmlResponse 
{

	/****
	** Class Variables
	****/

	public String strXML;

	/****
	** Constructor
	****/

	public JITXmlResponse() 
	{
		strXML=null;
	}

	/****
	** Parameterized Constructor
	****/

	public JITXmlResponse(String responseXml) 
	{
		strXML = responseXml;
	}

	/****
	** Return the existing xml string
	****/

	public String getXmlString()
	{
		return strXML;
	}

	public void setXmlString(String xmlString)
	{
		strXML=xmlString;
	}

	/****
	** get value between tags
	****/

	public String getVal(String strTag)
	{
		int nElementStart=0;
		int nElementEnd;

		// The document and the tag are both lower-cased with the English locale, so the match
		// ignores case and only the first <tag> and the first </tag> count.
		nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<"+strTag.toLowerCase(Locale.ENGLISH)+">");

		if(nElementStart !=-1)
		{
			nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf("</"+strTag.toLowerCase(Locale.ENGLISH)+">");
			if(nElementEnd == -1)
				return "";
			// Skips '<', the tag and '>'. For tag "id" in "<ID>5</ID>", the start is 0 + 4 and the
			// end is 5, giving "5".
			return strXML.substring(nElementStart+strTag.length()+2, nElementEnd);
		}
		else
			return "";
	}

	public String setVal(String xmlString, String tag,String Value, String maintag)
	{
		String strTag = tag.toUpperCase();
		String strXML=xmlString.toUpperCase();
		String tagInXml="<"+strTag+">";

		// The search runs on an upper-cased copy, but the result is cut from the original string
		// and strXML is left unchanged. An absent tag is inserted just before the closing maintag,
		// which is matched case-sensitively.
		int idTag = strXML.indexOf(tagInXml,0);

		if(idTag == -1)
		{

			int idclosedTag=xmlString.indexOf("</"+maintag+">");
			if(idclosedTag<0)
				return "";

			String tagtoadd="<"+tag+">"+Value+"</"+tag+">";		
			return xmlString.substring(0, idclosedTag) + tagtoadd  + xmlString.substring(idclosedTag);

		}		
		else
		{
			idTag = idTag + tagInXml.length(); 
			int iEndPos = strXML.indexOf("</"+strTag+">");
			return xmlString.substring(0, idTag) + Value  + xmlString.substring(iEndPos);
		}
	}
}
