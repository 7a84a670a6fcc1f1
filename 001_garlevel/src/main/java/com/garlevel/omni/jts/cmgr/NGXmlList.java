package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;

import java.util.Locale;

/**
 * Class Name: NGXmlList
 * 
 */
public class NGXmlList {

	public String strXmlString = null;
	public String strListTag = null;
	int iStartPos = 0;
	int iEndPos = 0;
	int iElementStart = 0;
	int iElementEnd = 0;
	private String strUpperCaseXmlString;
	private String strUpperCaseListTag;

	/**
	 * Constructor
	 * 
	 * @param strInputXml
	 * @param strTag
	 * @param iStartPos
	 * @param iEndPos
	 */
	NGXmlList(String strInputXml, String strTag, int iStartPos, int iEndPos) {
		strXmlString = strInputXml;
		strListTag = strTag;
		this.iStartPos = iStartPos;
		this.iEndPos = iEndPos;
		iElementStart = this.iStartPos;
		strUpperCaseXmlString = strXmlString.toLowerCase(Locale.ENGLISH);
		strUpperCaseListTag = strTag.toLowerCase(Locale.ENGLISH);
		iElementEnd = strUpperCaseXmlString.indexOf("</" + strUpperCaseListTag + ">",
				iElementStart);
		if (iElementEnd != -1)
			iElementEnd += strListTag.length() + 3;
	}

	/**
	 * reInitialize iElementStart and iElementEnd
	 */
	public void reInitialize() {
		reInitialize(true);
	}

	/**
	 * @param boolIsAscending
	 */
	public void reInitialize(boolean boolIsAscending) {
		if (boolIsAscending) {
			iElementStart = iStartPos;
			iElementEnd = strUpperCaseXmlString.indexOf("</"
					+ strUpperCaseListTag + ">", iElementStart);
			if (iElementEnd != -1)
				iElementEnd += strUpperCaseListTag.length() + 3;

		} else
			reInitializeDesc();
	}

	/**
	 * reInitialize iElementStart and iElementEnd for descending order
	 */
	boolean reInitializeDesc() {
		iElementEnd = strUpperCaseXmlString.lastIndexOf("</"
				+ strUpperCaseListTag + ">", iEndPos);
		if (iElementEnd == -1)
			return false;
		iElementEnd += strListTag.length() + 3;

		iElementStart = strUpperCaseXmlString.lastIndexOf("<"
				+ strUpperCaseListTag + ">", iElementEnd);
		return true;
	}

	/**
	 * create a new list
	 * 
	 * @param strListStartTag
	 * @param strElementTag
	 * @return Returning NGXmlList
	 */
	public NGXmlList createList(String strListStartTag, String strElementTag) {

		strListStartTag = strListStartTag.toLowerCase(Locale.ENGLISH);

		int iInitPos = strUpperCaseXmlString.indexOf("<" + strListStartTag
				+ ">", iStartPos);
		if (iInitPos == -1) {
			return new NGXmlList("", strElementTag, 0, 0);
		}
		iInitPos += 2 + strListStartTag.length();

		int iLastPos = strUpperCaseXmlString.indexOf("</" + strListStartTag
				+ ">", iInitPos);

		return new NGXmlList(strXmlString, strElementTag, iInitPos,
				iLastPos);
	}

	/**
	 * @return Returning strXmlString
	 */
	@Override
	public String toString() {
		return strXmlString.substring(iStartPos, iEndPos);
	}

	/**
	 * @return Returning boolean
	 */
	public boolean hasMoreElements() {
		return hasMoreElements(true);
	}

	/**
	 * @param boolIsAscending
	 * @return Returning boolean
	 */
	public boolean hasMoreElements(boolean boolIsAscending) {

		if (iElementEnd == -1)
			return false;
		if (boolIsAscending) {

			int index = strUpperCaseXmlString.indexOf("<" + strUpperCaseListTag
					+ ">", iElementStart);
			if (index != -1 && index < iEndPos)
				return true;

			return false;
		} else
			return hasMoreElementsDesc();

	}

	/**
	 * this method will return true if there are more elements else false
	 * 
	 * @return Returning boolean
	 */
	boolean hasMoreElementsDesc() {
		int index = strUpperCaseXmlString.lastIndexOf("<" + strUpperCaseListTag
				+ ">", iElementStart);
		if (index != -1 && index >= iStartPos)
			return true;

		return false;
	}

	/**
	 * this method skip the element
	 */
	public void skip() {
		skip(true);
	}

	/**
	 * this method skip the element
	 * 
	 * @param boolIsAscending
	 */
	public void skip(boolean boolIsAscending) {
		if (boolIsAscending) {

			iElementStart = iElementEnd;
			iElementEnd = strUpperCaseXmlString.indexOf("</"
					+ strUpperCaseListTag + ">", iElementStart);
			if (iElementEnd != -1)
				iElementEnd += strListTag.length() + 3;
		} else
			skipDesc();
	}

	/**
	 * this method skip the element in descending order
	 */
	void skipDesc() {
		iElementEnd = iElementStart;
		iElementStart = strUpperCaseXmlString.lastIndexOf("<"
				+ strUpperCaseListTag + ">", iElementEnd - 1);
		if (iElementStart == -1)
			iElementEnd = -1;
	}

	/**
	 * returns value specified by the tag if exists
	 * 
	 * @param strTag
	 * @return Returning strReturnVal
	 */
	public String getVal(String strTag) {
		String strReturnVal = "";
		int iStartTagPos;
		int iEndTagPos;
		if ((iElementStart != -1) && (iElementEnd != -1)) {

			strTag = strTag.toLowerCase(Locale.ENGLISH);
			iStartTagPos = strUpperCaseXmlString.indexOf("<" + strTag + ">",
					iElementStart);
			if (iStartTagPos != -1 && iStartTagPos < iElementEnd) {
				if (iStartTagPos != -1) {
					iEndTagPos = strUpperCaseXmlString.indexOf("</" + strTag
							+ ">", iElementStart);
					if (iEndTagPos != -1)
						strReturnVal = strXmlString.substring(iStartTagPos
								+ strTag.length() + 2, iEndTagPos);
				}
			} else
				return "";
		} else
			return "";
		return strReturnVal;
	}

	/**
	 * returns value specified by the tag if exists
	 * 
	 * @param strTag
	 * @param strDefaultValue
	 * @param boolFlag
	 * @return Returning strReturnVal
	 * @throws JTSException
	 */
	public String getVal(String strTag, String strDefaultValue, boolean boolFlag)
			throws JTSException {
		String strReturnVal = strDefaultValue;
		String strVal = getVal(strTag);
		if (strVal.equals("")) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGXmlList: getVal()");
			} else {
				strVal = strDefaultValue;
			}
		} else {
			strReturnVal = strVal;
		}
		return strReturnVal;
	}

	/**
	 * 
	 * @param strTag
	 * @param cDefaultValue
	 * @param boolFlag
	 * @return Returning cRetValue
	 * @throws JTSException
	 */
	public char getChar(String strTag, char cDefaultValue, boolean boolFlag)
			throws JTSException {
		char cRetValue = cDefaultValue;
		String strVal = getVal(strTag);
		if (strVal.equals("")) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGInputXml: getChar()");
			} else {
				strVal = "" + cDefaultValue;
			}
		}
		cRetValue = strVal.charAt(0);
		return cRetValue;
	}

	/**
	 * 
	 * @param strTag
	 * @param iDefaultValue
	 * @param boolFlag
	 * @return Returning iRetValue
	 * @throws JTSException
	 */
	public int getInt(String strTag, int iDefaultValue, boolean boolFlag)
			throws JTSException {
		int iRetValue = iDefaultValue;
		String strVal = getVal(strTag);
		if (strVal.equals("") && !boolFlag) {
			throw new JTSException(1,
					"NGInputXml: getInt()");
		}
		try {
			iRetValue = Integer.parseInt(strVal);
		} catch (Exception e) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGInputXml: getInt()");
			} else {
				iRetValue = iDefaultValue;
			}
		}
		return iRetValue;
	}

	/**
	 * 
	 * @param strTag
	 * @param shDefaultValue
	 * @param boolFlag
	 * @return Returning shRetValue
	 * @throws JTSException
	 */
	public short getShort(String strTag, short shDefaultValue, boolean boolFlag)
			throws JTSException {
		short shRetValue = shDefaultValue;
		String strVal = getVal(strTag);
		if (strVal.equals("") && !boolFlag) {
			throw new JTSException(1,
					"NGInputXml: getInt()");
		}
		try {
			shRetValue = Short.parseShort(strVal);
		} catch (Exception e) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGInputXml: getShort()");
			} else {
				shRetValue = shDefaultValue;
			}
		}
		return shRetValue;
	}

	/**
	 * update the value of a tag in the element currently pointing to
	 */
	public void putVal(String strTag, String strValue) {

		strTag = strTag.toLowerCase(Locale.ENGLISH);
		if (iElementStart != -1) {

		}
		int iStartTagPos = strUpperCaseXmlString.indexOf("<" + strTag + ">",
				iElementStart);
		if (iElementStart == -1 || iElementEnd == -1 || iStartTagPos == -1
				|| iStartTagPos >= iElementEnd)
			return;
		String strFinalXmlDocument = strXmlString.substring(0, iStartTagPos
				+ strTag.length() + 2);
		int iEndTagPos = strUpperCaseXmlString.indexOf("</" + strTag + ">",
				iElementStart);
		if (iEndTagPos == -1)
			return;
		strFinalXmlDocument += strValue + strXmlString
				.substring(iEndTagPos, strXmlString.length());
		strXmlString = strFinalXmlDocument;
		strUpperCaseXmlString = strXmlString.toLowerCase(Locale.ENGLISH);
		iElementEnd = strUpperCaseXmlString.indexOf("</"
				+ strListTag.toLowerCase(Locale.ENGLISH) + ">", iElementStart);
		if (iElementEnd != -1)
			iElementEnd += strListTag.length() + 3;
		iEndPos += strValue.length()
				- (iEndTagPos - iStartTagPos - strTag.length() - 2);
		return;
	}

	/**
	 * @return Returning strXmlString
	 */
	public String getList() {
		return strXmlString;
	}

}
