package com.garlevel.omni;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * <br>This class used to get the values from .properties file
 */
public class ConfProperty {

	private static Properties prop = new Properties();
	public static String cabinetName = null;
	public static String cabinetIP = null;
	public static String username = null;
	public static String password = null;
	public static String servertype = null;
	public static String ImgSrvrPort = null;
	public static String SiteId= null;
	public static String downloadPath=null;
	public static int jtsPort;
	public static String serverport;

	
	/**
	 * <br> This method is used to load the .properties file in Properties object,
	 * <br> read the input values, create the working folders and connect
	 */
	public static synchronized void initServiceProperties() {
		FileInputStream fis = null;
		UtilityMethods utilityMethods = new UtilityMethods();
		try {
			fis = new FileInputStream(System.getProperty("user.dir")+File.separator +"conf"+File.separator +"conf.properties");
			prop.load(fis);
			fis.close();
			readInput();

			// These folder keys are also mandatory, and a missing one ends startup.
			new File(getProperty("insertcsvfileprocesspath")).mkdirs();
			new File(getProperty("imagesoutputpath")).mkdirs();
			new File(getProperty("imagesarchivepath")).mkdirs();
			new File(getProperty("userdbidcachepath")+File.separator+"EServicesCacheFiles").mkdirs();

			// A session is validated either way; when setFile returns false the cache property is
			// set to an empty string first.
			if(!UserDbIdCache.setFile(getProperty("userdbidcachepath")+File.separator+"EServicesCacheFiles"+File.separator+"UserDbIdCache.file")) {
				UserDbIdCache.getReference().setProperty("");
				utilityMethods.validateSessionAndConnect();
			}else{
				utilityMethods.validateSessionAndConnect();
			}
		} catch (IOException e) {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e1) {
			}
			UtilityMethods.pritntConsoleLog("Insert in E Service Service Could Not Be Started :"+e.getMessage());
			// Any startup failure stops the JVM with a non-zero exit status.
			System.exit(1);
		}catch(Exception e) {
			UtilityMethods.pritntConsoleLog("Insert in E Service Service Could Not Be Started :"+e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Return the value of requested key
	 * @param key
	 * @return
	 * @throws Exception - if there is no value is found for key from Properties file
	 */
	public static String getProperty(String key) throws Exception {
		String value = null;

		// Keys are lowercased and trimmed before lookup, so keys in conf.properties must be
		// lowercase to be found.
		value = prop.getProperty(key.toLowerCase().trim());

		// A missing key throws rather than returning null, so every key read at startup is
		// mandatory.
		if (value == null) {
			UtilityMethods.pritntConsoleLog("No value found for Key:" + key.toLowerCase().trim());
			throw new Exception("No value found for Key:" + key.toLowerCase().trim());
		}
		return value;
	}	
	
	public  static void readInput() throws Exception{
		
		cabinetName = getProperty("localcabinetname");
		ImgSrvrPort = getProperty("localedmsport");
		cabinetIP = getProperty("localedmsip");
		username = getProperty("username");
		password = getProperty("password");
		// jtsPort reuses the localedmsport value; a non-numeric value throws
		// NumberFormatException, which the generic catch turns into an exit.
		jtsPort = Integer.parseInt(ImgSrvrPort);
		servertype=getProperty("appservertype");
		serverport=getProperty("appserverport");
		SiteId="1";
	}
}
