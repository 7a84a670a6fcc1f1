/*
 * Holds shared fixed values: configuration directory and file names, the log directory and log4j
 * file, two numeric error codes, the ISO8859_1 encoding name, configuration-path keys and a set of
 * operation names. As interface fields they are implicitly static and final, so classes read them
 * by name or by implementing the interface. OFMCErrorMsg uses the encoding name to re-decode
 * message text.
 */
package com.garlevel.omni.jts.constt;

public interface OFMCConstants 
{


	public static final String CONST_OFMCDIR_CONFIG	= "OFMCConfig";
	public static final String CONST_ORG_OFMCDIR_CONFIG = "ORG_OFMCConfig";
	public static final String CONST_APK_OFMCDIR_CONFIG = "APK_OFMCConfig";
	public static final String CONST_FILE_OFMCSETTINGS ="OFMCSettings.xml";
	
	public static final String CONST_FILE_OFMCCONFIGFILE ="OFMCConfigFile.xml";
	public static final String CONST_FILE_CONFIGURATION="OFMC_Configurations.xml";
	public static final String CONST_FILE_KYCFILE="KYC DOCUMENT ENTRY";
	public static final String CONST_FILE_BULKSALARYACCOUNTOPENING="BULK SALARY ACCOUNT";
	
	public static final String CONST_DIRECTORY_LOG			= "OFMC_Logs";

	/**
	 * These two codes have no case in OFMCErrorMsg.getMessage, so they fall to its default key;
	 * for example 902 is looked up as Unknown902.
	 */
	public static final int OFMC_ERROR_READING_FILE			= 902;
	public static final int OFMC_INVALID_OPERATION			= 105;

	public static final String CONST_FILE_LOG4J = "log4j_ofmc.properties";		//	The log4j configuration file..
	
  /**
   * Constants.
   */
  public static final String CONST_ENCODING_ISO8859        = "ISO8859_1";

  public static final String OFMC_CONFIG_FILE_PATH = "OFMCConfigFilePath";
  public static final String CONFIG_FILE_PATH = "configfilepath";

  public static final String OFMC_VALIDATEUSER = "OFMCValidateUser";
  public static final String OFMC_UPLOAD = "OFMCUpload";
  public static final String OFMC_PREVALIDATEUSER = "OFMCPreValidateUser";
  public static final String OFMC_POSTVALIDATEUSER = "OFMCPostValidateUser";
  public static final String OFMC_CUSTOMAPI = "OFMCCustomAPI";
  public static final String OFMC_CHECKSTATUS = "OFMCCheckStatus";
  public static final String OFMC_FETCHBULKRECORDS = "OFMCFetchBulkRecords";
  public static final String OFMC_FETCHDATA = "OFMCFetchData";
  public static final String OFMC_FETCHLIST = "OFMCFetchList";

}
