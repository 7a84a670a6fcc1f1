/*
 * Builds the error XML for a failed operation: MainCode, SubErrorCode, TypeOfError, Subject and
 * Description inside Error/Exception tags, wrapped in the XMLGenerator output for the given
 * option.
 */
package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.cmgr.XMLGenerator;

/**
 * Builds the error XML returned for failed operations.
 */
public class OFMCException extends JTSException{
  
  public static String generalError(String option,int ecode,int errStack,
			    String errOrg,String subject,String errMsg)
  {
		StringBuffer strBuff =new StringBuffer();
		XMLGenerator gen = new XMLGenerator();
		try
		{
			strBuff.append(gen.createOutputFile(option));
			strBuff.append("<Error>");
			strBuff.append("<Exception>");
			strBuff.append(gen.writeValueOf("MainCode",String.valueOf(ecode)));
			strBuff.append(gen.writeValueOf("SubErrorCode",String.valueOf(errStack)));
			// String.valueOf makes a null errOrg, subject or errMsg appear as the text null.
			strBuff.append(gen.writeValueOf("TypeOfError",String.valueOf(errOrg)));
			strBuff.append(gen.writeValueOf("Subject",String.valueOf(subject)));
			strBuff.append(gen.writeValueOf("Description",String.valueOf(errMsg)));
			strBuff.append("</Exception>");
			strBuff.append("</Error>");	
			strBuff.append(gen.closeOutputFile(option));
		}
		catch(Exception e)
		{
			//negligible exception
		}
		// If a generator call threw, the text built so far is returned, possibly without its
		// closing tags.
		return strBuff.toString();
	}
}
