package com.garlevel.omni.jts.ldap;

// This class parses the inputXML passed to any Method
public class XMLParse 
{
	/**
	* Returns the Value of the specified Tag in the Input XML String
	*
	* @param strInputXml - String - input XML String
	* @param strTag - String - Tag name which value is retrived
	*
	* @return String - Tag value
	*/
	public String getValueFromXml(String strInputXml,String strTag){
		String strValue = "";
		int iStartPos = 0;
		int iEndPos = 0;
		// Tag matching ignores case. Returns null when the opening or closing tag is missing,
		// whereas the nSibling overload returns "".
		iStartPos = strInputXml.toUpperCase().indexOf("<" + strTag.toUpperCase() + ">");
		if (iStartPos < 0){
			return null;
		}
		iStartPos += ("<"+ strTag + ">").length();

		iEndPos = strInputXml.toUpperCase().indexOf("</" + strTag.toUpperCase() + ">");
		if (iEndPos < 0){
			return null;
		}
		strValue = strInputXml.substring(iStartPos,iEndPos);
		return strValue;
	}
   /**
	* Returns the value based on occureance (nSibling) of the Tag given.
	* 
	* @param strInputXml - String - Input XML String
	* @param strTag - String - tag name whose value has to be retrieved
	* @param nSibling - integer - occurance of the tag
	*
	* @return - String - value of the tag
	*/
	public String getValueFromXml(String strInputXml,String strTag,int nSibling){
		String strValue = "";
		int iStartPos = 0;
		int iEndPos = 0;
		// nSibling counts from 1; for example, 2 reads the value of the second <Tag>.
		for(int i=0;i < nSibling;i++){
			iStartPos = strInputXml.toUpperCase().indexOf("<" + strTag.toUpperCase() + ">",iStartPos);
			if (iStartPos < 0){
				return "";
			}
			iStartPos += ("<"+ strTag + ">").length();
		}
		iEndPos = strInputXml.toUpperCase().indexOf("</" + strTag.toUpperCase() + ">",iStartPos);
		// Also covers a missing closing tag, since -1 is below any start position.
		if(iStartPos > iEndPos){
			return "";
		}
		if (iEndPos < 0){
			return "";
		}
		strValue = strInputXml.substring(iStartPos,iEndPos);
		return strValue;
	}
   /**
	* Returns the position just past the given occurrence of the tag in the XML
	*
	* @param strXml - String - input XML string
	* @param strTag - String - input Tag name whose position is needed
	* @param nSibling - int - nSibling of the tag for which position is needed
	*
	* @return int - Position after the tag in the XML string, or a negative value if not found
	*/
  public int getTagPosition(String strXml,String strTag,int nSibling)
  {
   // strTag is searched exactly as given, ignoring case, so include brackets if needed. "<a><b>"
   // with "<b>" and 1 gives 6. A missing occurrence returns -1, and nSibling 0 returns 0.
   int nPos = 0;
   strXml = strXml.toUpperCase();
   strTag = strTag.toUpperCase();
   for(int i=0;i < nSibling;i++)
   {
    nPos = strXml.indexOf(strTag,nPos);
    if(nPos<0)
     break;
    nPos += strTag.length();
   }
   return nPos;
  }
}
