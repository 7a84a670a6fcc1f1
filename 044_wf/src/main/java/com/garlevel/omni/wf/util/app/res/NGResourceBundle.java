/*
 * Static registry of resource bundles keyed by their upper-cased file name. loadResources fills
 * it, and getInternationalizedString reads from it, re-decoding each value with the charset chosen
 * at load time.
 */
package com.garlevel.omni.wf.util.app.res;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class NGResourceBundle
{	
	private static HashMap resourceBundles = new HashMap();
	private static String charSet = null;

	public static void loadResources(String[] propertyFileNames,String characterSet)
	{
		charSet = characterSet;
		if (charSet == null || charSet.length() == 0)
			charSet = "UTF-8";

		String fileName = null;
		ResourceBundle rb=null;
		for (int i = 0; i < propertyFileNames.length; i++)
		{
			fileName = propertyFileNames[i];
			rb = ResourceBundle.getBundle(fileName, Locale.getDefault());
			if(rb != null)
				resourceBundles.put(fileName.toUpperCase(), rb);
		}
	}	

	public static String getInternationalizedString(String key, String propertyFileName)
	{
		ResourceBundle rb = (ResourceBundle)resourceBundles.get(propertyFileName.toUpperCase());

		String value = null;
		if (rb != null)
		{
			try
			{
				// Properties text is read as ISO-8859-1, so taking those bytes back and decoding
				// them with charSet recovers text stored in that charset, which is UTF-8 by
				// default.
				value = new String(rb.getString(key).getBytes("ISO8859_1"), charSet);
			} 
			catch (UnsupportedEncodingException ex)
			{
				value = null;
			}
		}

		return value;
	}
}
