/*
 * Finds the directory holding Hook.ini by reading Omni_Configurations.xml beside this class's code
 * source, through a lazily created singleton. Loading parses each Location element in order and
 * stores its Path in the static ini_path, so the last Location wins; the status turns true only
 * when that parse ends without an exception. An empty Path is replaced by the working directory
 * and the whole XML is rewritten with it. InfoFromINI uses the status and location to choose where
 * to load its ini.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

 public final class LdapConfigLocator {

		static final	String PROPS_PATH="Omni_Configurations.xml";	
		private static boolean status_ConfigLocator;
		private static LdapConfigLocator configInstance=null;
		static String ini_path;
		static String file_Path;
		static URL file_Url;
		static String config_Xml;
		static final Logger hookLogger = Logger.getLogger("HookLog");

		private LdapConfigLocator()
		{
			// Cleared before loading, so the status is true only if this load succeeds; anything
			// loadProperty throws, such as from a null code source, is printed and leaves it
			// false.
			status_ConfigLocator=false;
			try
			{
				loadProperty();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		} 

		//Singleton object of class created
		public synchronized static LdapConfigLocator getInstance() 
		{ 
			hookLogger.info("inside get instance");
			// Synchronized check, so concurrent first calls build only one instance and read the
			// configuration file once.
			if (configInstance == null)  
				configInstance = new LdapConfigLocator();  
			return configInstance; 
		}


		private static void loadProperty()
		{
			// Example: a code source at /opt/app/lib/hook.jar gives file_Path /opt/app/lib/; where
			// the separator is not '/', a path like /C:/app/lib/hook.jar gives C:/app/lib/.
			URL url=LdapConfigLocator.class.getProtectionDomain().getCodeSource().getLocation();

			// Directory of the code source; on non-'/' systems the leading '/' is dropped
			if (File.separatorChar=='/')
				file_Path=url.getPath().substring(0,url.getPath().lastIndexOf('/')+1);
			else
				file_Path=url.getPath().substring(1,url.getPath().lastIndexOf('/')+1);
			// The URL path keeps spaces encoded, so %20 is turned back into a space; no other
			// escape is decoded.
			file_Path=file_Path.replaceAll("%20", " ");
			hookLogger.info("The file path is "+file_Path+"\n\n\n");

			StringBuffer propPathXML = new StringBuffer();
			File file = new File(file_Path+PROPS_PATH);
			if (file.exists())
			{
				try
				{
					file_Url =new URL("File:///"+ file_Path+PROPS_PATH);
					URLConnection con = file_Url.openConnection();       
					con.setDoInput(true);
					InputStream conIS = con.getInputStream();      
					InputStreamReader isReader= new InputStreamReader(conIS, "UTF-8");
					BufferedReader br= new BufferedReader(isReader);
					String line=null;

					while((line=br.readLine())!=null)
						propPathXML.append(line);

					conIS.close();
					//Obtaining number of locations(paths) from the XML
					config_Xml=propPathXML.toString();
					XMLParser toparse=new XMLParser(config_Xml);
					// The count drives the loop below: the first Location is read with
					// getFirstValueOf and each further one with getNextValueOf.
					int noofpaths=toparse.getNoOfFields("Location");
					//Obtaining string at the first location
					String strpath=toparse.getFirstValueOf("Location");
					hookLogger.info("The file path is "+file_Path+"\n\n\n");
					setconfigInstance(strpath);

					//Obtaining strings at the second and further locations
					while(noofpaths>1)
					{
						// Each call overwrites ini_path, so with Locations whose Paths are A and
						// then B, getiniLocation returns B.
						strpath=toparse.getNextValueOf("Location");
						setconfigInstance(strpath);
						noofpaths--;
					}
					// Reached only when reading and every setconfigInstance call completed; an
					// exception skips this and InfoFromINI falls back to the working directory.
					status_ConfigLocator=true;
				}

				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
			}
			else
			{
				hookLogger.error(file_Path+PROPS_PATH+" does not exist");
			}
		}

		public String getiniLocation()
		{
			hookLogger.info("path is "+ini_path);
			return ini_path;
		}

		private static void setconfigInstance(String strprop)
		{     		
			XMLParser tparser=new XMLParser(strprop);
			tparser.getValueOf("Name");

			String propPath=tparser.getValueOf("Path");
			ini_path = propPath;

			try {
				// An empty Path value is replaced by the working directory and written back to the XML
				if (propPath.equals(""))      			
				{
					StringBuffer outputXML = new StringBuffer();
					XMLGenerator generator = new XMLGenerator();
					outputXML.append("<?xml version=\"1.0\"?>\n");
					outputXML.append("<!-- ===================================================================== -->\n");
					outputXML.append("<!--  OmniDocs Server Configuration                                        -->\n");
					outputXML.append("<!-- ===================================================================== -->\n");
					outputXML.append("<PathInfo>\n");
					// The full configuration is parsed again because setConfigXML replaces the
					// whole file, so every Location must be written back, not just this one.
					XMLParser allparser=new XMLParser(config_Xml);
					int noofpaths=allparser.getNoOfFields("Location");
					for(int i=0;i<noofpaths;i++)
					{
						XMLParser locparser=new XMLParser(i==0 ? allparser.getFirstValueOf("Location") : allparser.getNextValueOf("Location"));
						String locPath=locparser.getValueOf("Path");
						outputXML.append("\t<Location>\n\t\t");
						outputXML.append(generator.writeValueOf("Name",locparser.getValueOf("Name")));
						outputXML.append("\n\t\t");
						outputXML.append(generator.writeValueOf("Path",locPath.equals("") ? System.getProperty("user.dir") : locPath));
						outputXML.append("\n\t</Location>\n");
					}
					outputXML.append("</PathInfo>\n");
					// Rewrites the whole file with every Location, each empty Path set to the
					// working directory.
					setConfigXML(outputXML.toString());
					// If writing the file threw, this line is skipped and ini_path stays the empty
					// string.
					propPath = System.getProperty("user.dir");
					ini_path= propPath;
					System.out.println("the path is "+ini_path+"or"+propPath+"\n\n\n");
					hookLogger.info("the path is "+ini_path+"or"+propPath+"\n\n\n");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try 
			{
				ini_path= propPath;
			} 
			catch (NoSuchElementException exp) 
			{
				hookLogger.error("Location Name or Path not found");
				exp.printStackTrace();	
			}
		}	


		public boolean getStatus()
		{
			hookLogger.info("In LdapconfigLocator , status is "+status_ConfigLocator);
			return status_ConfigLocator;
		}



		/**
		 * On '/' systems a\b//c becomes a/b/c; elsewhere replacementStr holds two backslashes,
		 * which replaceAll reads as one literal backslash, so C:/a//b becomes C:\a\b. Double
		 * slashes are replaced first so they collapse to one separator.
		 */
		public String setFileSeprator(String file_path)
		{
			String replacementStr;
			if(File.separatorChar=='/')
				replacementStr=""+File.separatorChar;
			else
				replacementStr="\\"+File.separatorChar;
			return file_path.replaceAll("//",replacementStr).replaceAll("/",replacementStr).replaceAll("\\\\",replacementStr);
		}
		/**
		 * Overwrites the configuration file found during loading, encoding the text as UTF-8;
		 * synchronized on the class so two rewrites do not interleave.
		 */
		public synchronized static void setConfigXML(String NewConfigXML) throws IOException, FileNotFoundException
		{
			StringBuffer RevisedData=new StringBuffer(NewConfigXML);
			FileOutputStream fout;
			fout = new FileOutputStream(file_Path+PROPS_PATH); 
			fout.write(NewConfigXML.getBytes("UTF-8"));
			fout.flush();
			fout.close();
			fout=null;

		}
	}
