/*
 * Hooks a change-password call: executeIn reads the new password from the incoming XML and, when
 * it has no capital A to Z, sets status 1100 and an error message on the inherited hookObject.
 * executeOut only logs its XML, and both methods return their input unchanged.
 */
package com.garlevel.omni.jts.hook;

import com.garlevel.omni.jts.srvr.HookHandler;

import java.util.Properties;

public class HOOKChangeUserPassword extends HookHandler {
	
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	static String strLogSize;
	static String strLogFilesNo;
	static String userDir = null;
	static Properties hook = null;
	public static int Case = 0;
	public String strMsg = "";
	public String strIP = "", strPort = "", strCabName = "";	
		
	public String executeIn(String xmlChangePasswordEx)	{
		System.out.println("Inside Execute In NGOChangeUserPassword call");
		
			// If either tag is missing, indexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException.
			String sPassword=xmlChangePasswordEx.substring(xmlChangePasswordEx.indexOf("<Password>")+"<Password>".length(),xmlChangePasswordEx.indexOf("</Password>"));
			int iAsciiVal=0;
			boolean bFlag=false;
			for(int i=0;i<sPassword.length();i++)
			{
				iAsciiVal=sPassword.charAt(i);
				// 65..90 are 'A'..'Z'
				if(iAsciiVal>64 && iAsciiVal<91)
				{
					bFlag=true;
					break;		
				}
			}	
			
			// Only ASCII A to Z counts, so abc123 fails, and the XML is returned unchanged either
			// way.
			if(!bFlag)
			{
				System.out.println("Password Criteria not met");	
				hookObject.setStatus(1100);
				hookObject.setMessage("Password Criteria not met, Please specify atleast one capital charater in the new password");
			}
			System.out.println("Final XML returned");
			return xmlChangePasswordEx;
	}
	
	public String executeOut(String xml) {
		System.out.println("Inside Execute Out Call:"+xml);
		return xml;
	}

}
