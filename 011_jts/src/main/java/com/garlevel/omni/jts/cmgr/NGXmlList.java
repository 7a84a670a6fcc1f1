/*
 * Walks the repeated elements of one tag inside a region of an XML string, using case-insensitive
 * substring searches for bare "<TAG>" and "</TAG>" rather than a parser. iStartPos and iEndPos
 * bound the region. iElementStart and iElementEnd mark the current element, which skip moves
 * forward and skipDesc moves backward. getVal and the typed getters read child tag text within the
 * current element. putVal rewrites the stored string and shifts the bounds, and a -1 cursor makes
 * getVal print a message and return an empty string.
 */
package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;

public class NGXmlList
{
 public String strXmlString = null;
 public String strListTag = null;
 int iStartPos = 0;
 int iEndPos = 0;
 int iElementStart = 0;
 int iElementEnd = 0;
 /**
  * Upper-case copies of the XML and the list tag make the searches case-insensitive; putVal
  * refreshes the XML copy after each edit.
  */
 private String strUpperCaseXmlString, strUpperCaseListTag;

 NGXmlList(String xml, String list, int start, int end)
 {
  strXmlString = xml;
  strListTag = list;
  iStartPos = start;
  iEndPos = end;

  iElementStart = iStartPos;
  // iElementEnd points just past the first closing list tag, where +3 covers "</" and ">". For
  // example, tag "row" closing at 10 gives 16.
  iElementEnd = strXmlString.toUpperCase().indexOf("</" + strListTag.toUpperCase() + ">", iElementStart);
  if(iElementEnd != -1 ) iElementEnd += (strListTag.length() + 3);

  strUpperCaseXmlString = strXmlString.toUpperCase();
  strUpperCaseListTag = list.toUpperCase();
 }

 //re-initializes the list enabling enumeration on the list
 public void reInitialize()
 {
  reInitialize(true);
 }

 //re-initializes the list enabling enumeration on the list
 public void reInitialize(boolean asc)
 {
  if(asc)
  {
   iElementStart = iStartPos;
   iElementEnd = strUpperCaseXmlString.indexOf("</"+ strUpperCaseListTag + ">", iElementStart);
   if(iElementEnd != -1 ) iElementEnd += (strUpperCaseListTag.length() + 3);
  }
  else reInitializeDesc();
 }

 boolean reInitializeDesc()
 {
  // In backward mode, the last closing list tag at or before iEndPos ends the current element, and
  // its opening tag is found by searching back from there. Returns false when there is no closing
  // tag.
  iElementEnd = strUpperCaseXmlString.lastIndexOf("</" + strUpperCaseListTag + ">", iEndPos);
  if(iElementEnd == -1) return false;
  iElementEnd += (strListTag.length() + 3);
  iElementStart = strUpperCaseXmlString.lastIndexOf("<" + strUpperCaseListTag + ">", iElementEnd);
  return true;
 }

 //Creates a List object over the contents of the first tagName element from the start of the current list
 public NGXmlList createList(String tagName, String listName)
 {
  String tag = tagName.toUpperCase();
  // An absent tag yields a list over "" that has no elements. Otherwise the region starts after
  // "<TAG>" and ends at the next "</TAG>", or at -1 when there is none.
  int iStart = strUpperCaseXmlString.indexOf("<" + tag + ">", iStartPos);
  if(iStart == -1) return new NGXmlList("", listName, 0, 0);
  iStart = iStart + tag.length() + 2;
  int iEnd = strUpperCaseXmlString.indexOf("</" + tag + ">", iStart);
  return new NGXmlList(strXmlString, listName, iStart, iEnd);
 }

 //returns the contents of the list entirely
 public String toString()
 {
  // Returns only the region between iStartPos and iEndPos; getList returns the whole stored
  // string.
  return strXmlString.substring(iStartPos, iEndPos);
 }

 //checks whether another element of the list remains
 public boolean hasMoreElements()
 {
  return hasMoreElements(true);
 }

 //checks whether another element of the list remains
 public boolean hasMoreElements(boolean asc)
 {
  if(iElementEnd == -1) return false;
  if(asc)
  {
   // An element remains when an opening list tag starts at or after the current start and before
   // the region end.
   int iSt = strUpperCaseXmlString.indexOf("<" + strUpperCaseListTag + ">", iElementStart);
    return (iSt != -1 && iSt < iEndPos);
  }
  else	return hasMoreElementsDesc();
 }

 boolean hasMoreElementsDesc()
 {
  int iSt = strUpperCaseXmlString.lastIndexOf("<" + strUpperCaseListTag + ">", iElementStart);
  return (iSt != -1 && iSt >= iStartPos);
 }

 //Skips to next element instance at the current level
 public void skip()
 {
  skip(true);
 }

 public void skip(boolean asc)
 {
  if(asc)
  {
   // The previous end becomes the new start, so the next closing list tag ends the following
   // element. The end is -1 when there is none, which makes hasMoreElements return false.
   iElementStart = iElementEnd;
   iElementEnd = strUpperCaseXmlString.indexOf("</"+ strUpperCaseListTag + ">", iElementStart);
   if(iElementEnd != -1 ) iElementEnd += (strListTag.length() + 3);
  } else skipDesc();
 }

 void skipDesc()
 {
  iElementEnd = iElementStart;
  // Searches back from just before the current start. When nothing is found, both cursors become
  // -1 and the list counts as exhausted.
  iElementStart = strUpperCaseXmlString.lastIndexOf("<" + strUpperCaseListTag + ">", iElementEnd-1);
  if(iElementStart == -1) iElementEnd = -1;
 }

 //Returns the value of the tag with the tagname="tag"
 public String getVal(String tagName)
 {
  String val = "";
  if(iElementStart == -1 || iElementEnd == -1 ) 
  {
      System.out.println("Problem in call sequence.");
      return "";
  }
  String tag = tagName.toUpperCase();
  // The child must open inside the current element. Its closing tag is searched from the element
  // start, so the value is the text between "<TAG>" and the first "</TAG>" after that start.
  int iSt = strUpperCaseXmlString.indexOf("<" + tag + ">", iElementStart);
  if(iSt == -1 || iSt >= iElementEnd) return "";
  if(iSt != -1)
  {
   int iEnd = strUpperCaseXmlString.indexOf("</" + tag + ">", iElementStart);
   if(iEnd != -1)
   {
    iSt = iSt + tag.length() + 2;
    val = strXmlString.substring(iSt, iEnd);
   }
  }
  return val;
 }

 public String getVal(String tag, String dvalue, boolean optional) throws JTSException
 {
  String value = dvalue;
  String tmpval = getVal(tag);
  // An empty value counts as missing: a required tag throws JTSException code 1, and an optional
  // one falls back to dvalue.
  if(tmpval.equals(""))
  {
   if(!optional) throw new JTSException(1, "NGXmlList: getVal()");
   else value = dvalue;
  }
  else value = tmpval;
  return value;
 }

 public char getChar(String tag, char dvalue, boolean optional) throws JTSException
 {
  char value = dvalue;
  String tmpval = getVal(tag);
  if(tmpval.equals(""))
  {
   if(!optional) throw new JTSException(1, "NGInputXml: getChar()");
   else tmpval = dvalue + "";
  }
  // Only the first character of the value or of the default is returned.
  return tmpval.charAt(0);
 }

 public int getInt(String tag, int dvalue, boolean optional) throws JTSException
 {
  int value = dvalue;
  String tmpval = getVal(tag);
  if(tmpval.equals(""))
  {
   if(!optional) throw new JTSException(1, "NGInputXml: getInt()");
   value = dvalue;
  }
  else
  {
   // A value that fails to parse is treated like a missing one: it throws when the tag is required
   // and gives dvalue when it is optional.
   try
   { value = Integer.parseInt(tmpval); }
   catch(Exception e)
   {
    if(!optional) throw new JTSException(1, "NGInputXml: getInt()");
    else value = dvalue;
   }
  }
  return value;
 }

 public short getShort(String tag, short dvalue, boolean optional) throws JTSException
 {
  short value = dvalue;
  String tmpval = getVal(tag);
  if(tmpval.equals(""))
  {
   if(!optional) throw new JTSException(1, "NGInputXml: getInt()");
   value = dvalue;
  }
  else
  {
   try
   { value = Short.parseShort(tmpval); }
   catch(Exception e)
   {
    if(!optional) throw new JTSException(1, "NGInputXml: getShort()");
    else value = dvalue;
   }
  }
  return value;
 }

 //Sets the value of the tag to which the current element is pointing
 public void putVal(String tagName, String val)
 {
  String tag = tagName.toUpperCase();
  // Unlike getVal, a bad cursor only prints the message, and the method carries on.
  if(iElementStart == -1 || iElementEnd == -1 ) System.out.println("Problem in call sequence.");
  int iSt = strUpperCaseXmlString.indexOf("<" + tag + ">", iElementStart);
  if(iSt == -1 || iSt >= iElementEnd) return;
  // str1 ends just after "<TAG>" and str2 starts at "</TAG>", so only the inner text changes.
  String str1 = strXmlString.substring(0, (iSt + tag.length() + 2));
  int iEnd = strUpperCaseXmlString.indexOf("</" + tag + ">", iElementStart);
  if(iEnd == -1 || iEnd < str1.length()) return;
  String str2 = strXmlString.substring(iEnd, strXmlString.length());
  strXmlString = str1 + val + str2;
  // iEndPos moves by the length difference, so replacing "ab" with "abcd" adds 2. Then the
  // upper-case copy and the current element end are recomputed.
  iEndPos += val.length() - (iEnd - str1.length());
  strUpperCaseXmlString = strXmlString.toUpperCase();
  iElementEnd = strUpperCaseXmlString.indexOf("</" + strUpperCaseListTag + ">", iElementStart);
  if(iElementEnd != -1 ) iElementEnd += (strUpperCaseListTag.length() + 3);
 }

 public String getList()
 {
  return strXmlString;
 }
}
