/*
 * Loads Portuguese message text into this bundle when the class is initialised. A properties file
 * is read through NGProperties, and its entries are copied pair by pair into the static contents
 * array that getContents returns.
 */
package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Set;

public class JTSMessages_pt extends ListResourceBundle
{
	static Object[][] contents = null;

	static
	{
		try
		{
			NGProperties prop = new NGProperties();
			OmniConfigLocator locator = OmniConfigLocator.getInstance();
			FileInputStream fin = null;
			// Without a configured location the unsuffixed JTSMessages.properties is read and
			// becomes this bundle's contents; with one, the _pt file is used.
			if(!locator.getStatus())
				fin = new FileInputStream("ngdbini" + File.separator+"JTSMessages"+ ".properties");
			else
				fin = new FileInputStream(locator.getLocation("Omni_Config_Location") + File.separator + "ngdbini" + File.separator+"JTSMessages"+ "_pt" + ".properties");
			try
			{
				prop.load(fin);
			}
			finally
			{
				fin.close();
			}
			Set set = prop.keySet();
			contents = new Object[set.size()][2];
			Iterator iterator=set.iterator();
			String key = null;
			int i=0;
			while(iterator.hasNext()){
				key =(String) iterator.next();
				contents[i][0]= key;
				contents[i++][1]= prop.getProperty(key);
			}
		}
		catch(IOException IoException)
		{
			// The error is logged with null context arguments, and the line after it sets an empty
			// array so the bundle still loads.
			DatabaseTransactionServer.writeErrorLog(null, null, "", IoException);
			contents = new Object[0][2];
		}
	}

	public Object[][] getContents()
	{
		return contents;
	}
}
