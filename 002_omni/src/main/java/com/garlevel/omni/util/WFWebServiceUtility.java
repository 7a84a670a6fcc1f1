package com.garlevel.omni.util;

import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;

import java.util.ArrayList;

public class WFWebServiceUtility
{
	public static void writeOut(String sLogFile, String sOut)
	{
		WFSUtil.printOut(sLogFile, sOut);
	}
	
	public static void writeErr(String sLogFile, Throwable th)
	{
		WFSUtil.printErr(sLogFile, th);
	}
	
	/**.
	 *  This method is used to return corresponding integer data
	 * type values from string data type values.
	 * @param sType String Int/String/Boolean/Float/Long/DateTime/Object Data Types
	 * @return int coressponding int values of above data types
	 */
	public static int getIntDataTypeForString(String sType)
	{
		// Null or an unrecognised name falls back to 10, the code used for "String". Matching
		// ignores case, so "int" gives 3, while "Date" gives 10 because it has no entry here.
		int iType = 10;
		if(sType!=null)
		{
			if(sType.equalsIgnoreCase("Int"))
				iType = 3;
			else if(sType.equalsIgnoreCase("Long"))
				iType = 4;
			else if(sType.equalsIgnoreCase("Float"))
				iType = 6;			
			else if(sType.equalsIgnoreCase("DateTime"))
				iType = 8;			
			else if(sType.equalsIgnoreCase("String"))
				iType = 10;			
			else if(sType.equalsIgnoreCase("Boolean"))
				iType = 12;			
			else if(sType.equalsIgnoreCase("Object"))
				iType = 14;
		}
		return iType;
	}

	/**.
	 *  This method is used to return corresponding string data type
	 * type values from integer data type.
	 *
	 * @param iType int  String/Boolean/Float/Long/DateTime/Date/Object 
	 * @return String corresponding string data type values of given
	 *  integer data type
	 */
	public static String getStringDataTypeForInt(int iType)
	{
		// Unknown codes also yield "String". The two maps are not exact inverses: 15 gives "Date",
		// which maps back to 10, and 16 gives "String".
		String sType = "String";
		switch(iType)
		{
		case 3:
			sType = "Int";
			break;
		case 4:
			sType = "Long";
			break;
		case 6:
			sType = "Float";
			break;
		case 8:
			sType = "DateTime";
			break;
		case 10:
			sType = "String";
			break;
		case 12:
			sType = "Boolean";
			break;
		case 14:
			sType = "Object";
			break;
		case 15:
			sType = "Date";
			break;
		case 16:
			sType = "String";
			break;
		default:
			break;
		}
		return sType;
	}
	
	/**
	 * Each entry of inProcessAttributes replaces bdo with the result of serializeWFBDOExt, and the
	 * next pass works on that result. An empty list returns bdo unchanged.
	 */
	public static Object setSearchAttribsNull(ArrayList inProcessAttributes, ArrayList searchAttributes, Object bdo) 
	{
	    String serializedBdo="";
		for(int i=0;i<inProcessAttributes.size();i++){
			ArrayList searchedAttribute = (ArrayList)inProcessAttributes.get(i);
			try
			{
				bdo=WFWebServiceHelperUtil.getSharedInstance().serializeWFBDOExt(bdo.getClass(), bdo, 0, searchedAttribute, searchAttributes, true);
				if(bdo!=null){
					serializedBdo=WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(bdo.getClass(), bdo);
				}
				writeOut("", "[serializeWFDO] this xml should have null values for searched attributes"+serializedBdo);
			}
			catch(Exception ex)
			{
				// A failure is logged and the loop moves on to the next entry. bdo keeps the value
				// it last received.
				writeOut("", "error error");
				writeErr("", ex);
			}
		}
		return bdo;
	}
}
