/*
 * Builds a sample change-password request as XML, prints it, pulls out the new password and prints
 * a notice when that password holds no capital letter from A to Z.
 */
package com.garlevel.omni.jts.hook;

public class CheckValue 
{
	
	public static void main(String args[]) 
	{
		StringBuilder xmlChangePasswordEx= new StringBuilder();		
		xmlChangePasswordEx.append("<?xml version=\"1.0\"?>");
		xmlChangePasswordEx.append("<NGOChangeUserPassword_Input>");
		xmlChangePasswordEx.append("<Option>NGOChangeUserPassword</Option>");
		xmlChangePasswordEx.append("<CabinetName>samplecab</CabinetName>");
		xmlChangePasswordEx.append("<Name>sampleuser</Name>");
		xmlChangePasswordEx.append("<Password>ChangeMe123#</Password>");
		xmlChangePasswordEx.append("<OldPassword>changeme123#</OldPassword>");
		xmlChangePasswordEx.append("</NGOChangeUserPassword_Input>");
		
		System.out.println(xmlChangePasswordEx.toString());
		// Takes the text between the first <Password> and the first </Password>, which gives
		// ChangeMe123# here, because the <OldPassword> tags do not contain either marker.
		String sPassword=xmlChangePasswordEx.toString().substring(xmlChangePasswordEx.toString().indexOf("<Password>")+"<Password>".length(),xmlChangePasswordEx.toString().indexOf("</Password>"));
		System.out.println("Password:"+sPassword);
		int iAsciiVal=0;
		// Starts true and is cleared by any capital; the loop keeps scanning after a match.
		boolean bFlag=true;
		for(int i=0;i<sPassword.length();i++)
		{
			iAsciiVal=sPassword.charAt(i);
			// 65..90 are 'A'..'Z'
			if(iAsciiVal>64 && iAsciiVal<91)
				bFlag=false;		
		}	
		
		if(bFlag)
		{
			System.out.println("Password Criteria not met");
			}

	}
}
