/*
 * Helpers for finding files in a directory by a path substring, and for obtaining a valid user
 * database id from the document server. validateSessionAndConnect reads the id cached in the
 * shared UserDbIdCache and asks the server whether it is still valid. If not, it falls back to
 * getConnectCabinet, which opens a new session and writes the new id back to the cache file. The
 * cache must already be set up through UserDbIdCache.setFile, because that write goes to the file
 * path it recorded.
 */
package com.garlevel.omni;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.omni.wf.util.app.NGEjbClient;

import java.io.File;

public class UtilityMethods {
	

		/**
		 * Shared by all instances and overwritten by each validateSessionAndConnect call;
		 * getConnectCabinet uses its own local variable of the same name instead.
		 */
		private static String userDbId = "-1";

	
	public static String listFilesInDirectory(File dir, String objFileNameSeparator, String objExtension) {

		//This method will list the path of all files in a given directory having the given extension

									
		File[] files = dir.listFiles();
		String filePaths = "";

			          if(files != null)
			            for(int i = 0; i < files.length; i++) {

			              // The test is a substring match on the lower-cased absolute path, so the
			              // extension need not come at the end. With extension pdf and separator
			              // #, files /d/a.pdf and /d/a.pdf.bak both match and give
			              // /d/a.pdf#/d/a.pdf.bak# in listFiles order, with a trailing separator.
			              if(files[i].getAbsolutePath().toLowerCase().indexOf("." + objExtension) != -1)
			                filePaths = filePaths + files[i].getAbsolutePath() + objFileNameSeparator;

			}
                          // An empty result gives null rather than an empty string, and so does a
                          // directory for which listFiles returns null.
                          if((filePaths.equals(""))) return null;
                return filePaths;

	}

	public static String listFilesInDirectory1(File dir, String objFileNameSeparator, String polNo) {

		//This method will list the path of all files in a given directory whose path contains polNo

									
		File[] files = dir.listFiles();
		String filePaths = "";

			          if(files != null)
			            for(int i = 0; i < files.length; i++) {

			              // Same substring test as above, but it matches polNo itself rather than
			              // a dot-prefixed extension.
			              if(files[i].getAbsolutePath().toLowerCase().indexOf(polNo) != -1)
			                filePaths = filePaths + files[i].getAbsolutePath() + objFileNameSeparator;

			}
                          if((filePaths.equals(""))) return null;
                return filePaths;

	}
	
	/**This method will validate session.
	 * @return string containing the UserDbId.
	 * @throws Exception 
	 */
        
        
                 public String validateSessionAndConnect() throws Exception {
                    
		
                     String sValidateSessionIXml = "";
                     String sValidateSessionOXml = "";
                     DMSXmlResponse validateSessionResp = null;
                     NGEjbClient ngEJBClient = null;
                     ngEJBClient = NGEjbClient.getSharedInstance();
                     LogMessages.statusLog.info("Validating Session");
                     // A missing or blank cached id skips the server check entirely and opens a
                     // new session.
                     userDbId = UserDbIdCache.getReference().getProperty("USERDBID");
                     LogMessages.statusLog.info("userDbId-->" + userDbId);
                     
                     //if user Db ID is blank or not found into property file
                     
                     if (userDbId == null || userDbId.trim().equals(""))
                                          {
                         try {
                             LogMessages.statusLog.info("Creating new session");
                             userDbId = getConnectCabinet();
				LogMessages.statusLog.info("Session creation success.");
						
				return userDbId;
                            } 
                     
                         
                          catch (Exception ioE) {
                             throw new NGException(ioE.getMessage());
                         }

                     }

                     //check for session validation
                     
                     sValidateSessionIXml = "<?xml version=\"1.0\"?>"
                                    + "<NGOValidateUserForSession_Input><Option>NGOValidateUserForSession</Option><CabinetName>"
                                    + ConfProperty.cabinetName + "</CabinetName>" + "<UserDBId>"
                                    + userDbId
                                    + "</UserDBId>" + "<Password>" + ConfProperty.password
                                    + "</Password></NGOValidateUserForSession_Input>";
                     try {
                         // Any failure in the call or in parsing the reply ends with an
                         // NGException instead of an attempt to reconnect.
                         sValidateSessionOXml = ngEJBClient.makeCall(ConfProperty.cabinetIP,ConfProperty.serverport, ConfProperty.servertype, sValidateSessionIXml);
                                validateSessionResp=new DMSXmlResponse(sValidateSessionOXml);
                     } catch (Exception ex){
				ex.printStackTrace();
				LogMessages.statusLog.info("Error in Validating. Session" + ex.getMessage());
						throw new NGException("Error in Validating. Session: " + ex.getMessage());
					}
                     //output Status 0 means success

                     if (validateSessionResp.getVal("Status").equals("0") && sValidateSessionOXml.indexOf("<Error>")==-1){
                         return userDbId;
                     }
                     else{
                         //creating new session
                         try {
                                    LogMessages.statusLog.info("Session Expired,creating new session");
                                
                                    // getConnectCabinet also stores the new id in the cache file,
                                    // so the next call validates that id instead of connecting
                                    // again.
                                    userDbId = getConnectCabinet();
				LogMessages.statusLog.info("Session creation success.");
					
			
                                    return userDbId;
						} catch (Exception ioE) {
							throw new NGException(ioE.getMessage());
						}

					}

     }
                 
    public String getConnectCabinet() throws Exception {
        NGEjbClient ngEJBClient = null;
        ngEJBClient = NGEjbClient.getSharedInstance();
        DMSInputXml connect = new DMSInputXml();
        DMSXmlResponse connectResp = null;
        String sOutputXML = "";
        String sInputXML = "";
        String userDbId = "";

        try {

            sInputXML = connect.getConnectCabinetXml(ConfProperty.cabinetName,
                    ConfProperty.username, ConfProperty.password, "", "N", "0", "U", "en-us");
           
            try {
                LogMessages.statusLog.info("firstcheck--->\n");
                LogMessages.statusLog.info("firstcheck1 serverport--->"+ConfProperty.serverport);
                LogMessages.statusLog.info("firstcheck1 cabinetIP--->"+ConfProperty.cabinetIP);
                LogMessages.statusLog.info("firstcheck1 servertype--->"+ConfProperty.servertype);
                // A failed call is logged and rethrown as a plain Exception that carries the
                // cause's message.
                sOutputXML = ngEJBClient.makeCall(ConfProperty.cabinetIP,
                        ConfProperty.serverport, ConfProperty.servertype,
                        sInputXML);
                LogMessages.statusLog.info("firstcheck2--->\n");
            } catch (Exception e) {
                LogMessages.errorLog.info("", e);
                LogMessages.errorLog.info("Error in Connecting Cabinet");
                throw new Exception("Error in Connect Cabinet. Error: " + e.getMessage());
            }

            LogMessages.statusLog.debug(sOutputXML);
            
                   connectResp = new DMSXmlResponse(sOutputXML);
                // A non-zero Status is logged with the full reply and turned into an exception
                // carrying the reply's Error value; nothing is cached in that case.
                if (!connectResp.getVal("Status").equalsIgnoreCase("0")) {
                LogMessages.errorLog.info("Error in Connecting Cabinet");
                LogMessages.errorLog.info(sOutputXML);
                throw new Exception("Error in Connect Cabinet. Error: "+ connectResp.getVal("Error"));
            } else {
                    userDbId = connectResp.getVal("UserDbId");
                    // Writing through the cache both updates the shared table and rewrites its
                    // file, so the id is kept for later calls and runs.
                    UserDbIdCache.getReference().setProperty(userDbId);
					return userDbId;
            }

        } finally {
            connect = null;
            connectResp = null;
        }

    }
    
	/**
	 * Sends the message both to the status log and to standard output.
	 */
	public static void pritntConsoleLog(String message) {
		LogMessages.statusLog.info(message);
		System.out.println(message);
	}
	

}
