package com.garlevel.omni.jts.ldap;

import org.apache.log4j.Logger;

/*---------------------------------------------------------------------------------------------
    NG_LDAPXmlList Class
----------------------------------------------------------------------------------------------
hasMoreElements(boolean), skip(boolean), reInitialize(boolean)

                      o PARAMETER DETERMINES THE ORDER IN WHICH 
					    THE ELEMENTS SHOULD COME ASCENDING OR DESCENDING

					  o BE ENSURED THAT THE PARAMETER TO BE PASSED TO ALL THREE METHODS
					    FROM ONE CALL TO ANOTHER IS SAME.

                      o ON THE SAME LIST INSTANCE I CAN USE BOTH ASCENDING AND DESCENDING
					    FETCH.

----------------------------------------------------------------------------------------------*/
public class NG_LDAPXmlList
{
	public String xmlString = null;
	public String listTag = null;
	/**
	 * startPos and endPos bound the list body in xmlString. elementStart and elementEnd bound the
	 * current element; elementEnd points just past its closing tag, or is -1 once no further
	 * element exists.
	 */
	int startPos = 0;
	int endPos = 0;
	int elementStart = 0;
	int elementEnd = 0;
	static final Logger BeansLogger = Logger.getLogger("BeansLog");
	public NG_LDAPXmlList()
	{
		this.xmlString = "";
		this.listTag = "";
		this.startPos = 0;
		this.endPos = 0;
		this.elementStart = startPos; 
		this.elementEnd = startPos; 
	}

	public NG_LDAPXmlList(String outXml, String tag, int startPos, int endPos)
	{
		this.xmlString = outXml;
		this.listTag = tag;
		this.startPos = startPos;
		this.endPos = endPos;
		elementStart = this.startPos; 
		// For example, with tag "User" and "</User>" at index 40, elementEnd becomes 40+4+3=47,
		// just past the '>'.
		elementEnd = xmlString.indexOf("</" + listTag + ">", elementStart); 
		if(elementEnd != -1)
		elementEnd += listTag.length() + 3; 
	}

	public void copy(NG_LDAPXmlList source)
	{
		this.xmlString = source.xmlString;
		this.listTag = source.listTag ;
		this.startPos = source.startPos ;
		this.endPos = source.endPos ;
		this.elementStart = source.elementStart ;
		this.elementEnd = source.elementEnd ;
	}

	public void reInitialize()
	{
		elementStart = startPos;
		elementEnd = xmlString.indexOf("</" + listTag + ">", elementStart); 
		if(elementEnd != -1)
		elementEnd = elementEnd + listTag.length() + 3;
	}
	public void reInitialize(boolean isAscending) //added false if want to travel in descending way.
	{
		if(isAscending)
		{
			elementStart = startPos; 
			elementEnd = xmlString.indexOf("</" + listTag + ">", elementStart); 
			if(elementEnd != -1)
			elementEnd = elementEnd + listTag.length() + 3;  //because after tag there is '>' and '/'
		}
		else
		{
			reInitializeDesc();	
		}
	}
	boolean reInitializeDesc()
	{
		// Descending traversal starts from the last closing tag at or before endPos.
		elementEnd = xmlString.lastIndexOf("</" + listTag + ">", endPos);
		if(elementEnd == -1)  // if no list end tag found
		{
			return false ;
		}
		elementEnd = elementEnd + listTag.length() + 3;
		elementStart = xmlString.lastIndexOf( "<" + listTag + ">", elementEnd);
		BeansLogger.debug("reinit........elementEnd : " +elementEnd);
		BeansLogger.debug("reinit........elementStart : " +elementStart);
		return true ;
	}
	/**
	 * Returns a list over the body of the first <listStartTag> at or after startPos. "<Users>" at
	 * index 10 gives a body start of 17. If the tag is absent, the empty list returned has
	 * elementEnd -1 and endPos 0, so it reports no elements.
	 */
	public NG_LDAPXmlList createList(String listStartTag, String elementTag)
	{
		int bodyStart = xmlString.indexOf( "<" + listStartTag + ">", startPos);
		if(bodyStart == -1)  // LIST DOESNT EXIST RETURN AN EMPTY LIST OBJECT
		return (new NG_LDAPXmlList("", elementTag, 0, 0));
		bodyStart = bodyStart + 2 + listStartTag.length();
		int bodyEnd = xmlString.indexOf("</" + listStartTag + ">", bodyStart);
		return (new NG_LDAPXmlList(xmlString, elementTag, bodyStart, bodyEnd));
	}

	public String toString()
	{
		return xmlString.substring(startPos, endPos);
	}

	public boolean hasMoreElements()
	{
		// Only opening tags before endPos count, so elements after the list body are ignored.
		int i = xmlString.indexOf("<" + listTag + ">", elementStart);
		if (i == -1 || i >= endPos)
		return false;   // IF STRING NOT FOUND RETURNS -1
		return true;
	}
	public boolean hasMoreElements(boolean isAscending)
	{
		if ( elementEnd == -1)  // no more elements
		return false;
		if( isAscending)
		{
			int i = xmlString.indexOf("<" + listTag + ">", elementStart);
			if (i == -1 || i >= endPos)
			{
					return false;   // IF STRING NOT FOUND RETURNS -1
			}
			else
			{
				return true;
			}
		}
		else  // descending order
		{
				return hasMoreElementsDesc();
		}
	}
	boolean hasMoreElementsDesc()
	{
		int i = xmlString.lastIndexOf("<" + listTag + ">", elementStart);
		if (i == -1 || i < startPos)
			return false;   // IF STRING NOT FOUND RETURNS -1
		return true;
	}
	public void skip()
	{
		elementStart = elementEnd; 
		elementEnd = xmlString.indexOf("</" + listTag + ">", elementStart)+listTag.length()+3; 
	}
	
	/**
	 * Moves to the next element. elementEnd may become -1, which hasMoreElements(boolean) and
	 * getValue treat as the end.
	 */
	public void skip(boolean isAscending)
	{
		if(isAscending)
		{
			elementStart = elementEnd;
				
			elementEnd = xmlString.indexOf("</" + listTag + ">", elementStart); 
			if(elementEnd != -1)
			elementEnd +=  listTag.length() + 3;
		}
		else
		{
			skipDesc();
		}
	}

	/**
	 * Searching from elementEnd-1 keeps the current element's own opening tag, at elementStart,
	 * from being found again.
	 */
	void skipDesc()
	{
		elementEnd = elementStart; 
		elementStart = xmlString.lastIndexOf("<" + listTag + ">", elementEnd-1);
		if( elementStart == -1 ) //no element tag found now
			elementEnd = -1;
	}

	/**
	 * Returns the text of the first <tag> inside the current element. Returns "" if the tag is
	 * absent or traversal has run past the ends.
	 */
	public String getValue(String tag)
	{
		if(elementStart !=-1 && elementEnd != -1){
			
				int tagStart = xmlString.indexOf("<" + tag + ">", elementStart);
				if(tag.equalsIgnoreCase("UserLoginName"))
					BeansLogger.debug(" XML BEING USED "+xmlString);
				if (tagStart == -1 || tagStart >= elementEnd)
				{
					return (""); 
				}

				// The closing tag is searched from elementStart, so the first </tag> in the
				// element ends the value.
				return (xmlString.substring(tagStart + tag.length() + 2, //2 is from <>	
						xmlString.indexOf("</" + tag + ">", elementStart)));
			}
		else 
		{
			BeansLogger.debug("Problem in call sequence.");
			return (""); //if no more elements are available to skip to and it is past last element
		}

	}
}
