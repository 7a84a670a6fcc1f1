/*
 * Builds a resource bundle from a properties file read once, when the class is initialized. The
 * static block finds the file, loads it, and copies every entry into the shared contents table
 * that getContents returns.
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

public class JTSMessages extends ListResourceBundle{

  /**
   * The table starts with zero rows, so a failed load leaves an empty bundle rather than null.
   */
  static Object[][] contents= new Object[0][2];

  static {
     try {
       NGProperties properties = new NGProperties();
	   OmniConfigLocator omniConfigLocator = OmniConfigLocator.getInstance();
	   
	   FileInputStream  file;
	   
	   // When the status is false, the ngdbini path is relative to the working directory.
	   // Otherwise it is rooted at the Omni_Config_Location value.
	   if( !omniConfigLocator.getStatus() ) 
	   {
	   		file =  new FileInputStream("ngdbini"+File.separator+"JTSMessages"+".properties");
	   } 
	   else 
	   {
	   		file =  new FileInputStream(omniConfigLocator.getLocation("Omni_Config_Location")+File.separator+"ngdbini"+File.separator+"JTSMessages"+".properties");
	   }

       try {
         properties.load(file);
       } finally {
         file.close();
       }
       Set kset = properties.keySet();
       // There is one row per key, so n ends equal to the key count.
       contents = new Object[kset.size()][2];
       Iterator it = kset.iterator();
       String key = null;
       int n=0;
       while(it.hasNext())
       {
         key = (String) it.next();
         contents[n][0] = key;
         contents[n++][1] = properties.getProperty(key);
       }
     } catch (IOException ioe)
     {
        // If the read fails, including when the file is missing, contents stays empty and the error
        // is only logged at debug level.
        DatabaseTransactionServer.errorlog.debug("",ioe);
     }
  }  

  public Object[][] getContents()  {
    return contents;
  }

}
