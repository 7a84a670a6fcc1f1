/*
 * Keeps one process-wide instance that owns two helper objects, three replaceable data holders, a
 * fixed ordered list of panel names and a resource bundle of default settings. Building the
 * instance first sends standard output and error to new log files named after the current time,
 * then fills the panel order and loads the bundle. The writeOut and writeErr methods print the
 * current date ahead of each message on those streams. The panel methods upper-case the given name
 * and step one place along the list, and throw at either end or for an unknown name. Each default
 * getter reads one bundle key and returns an empty string, after logging, if the lookup fails.
 */
package com.garlevel.omni.saparclink.util;

import com.garlevel.omni.saparclink.data.NGArcLinkData;
import com.garlevel.omni.saparclink.data.NGDMSInfo;
import com.garlevel.omni.saparclink.data.NGSAPInfo;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.LinkedList;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class NGArcLinkSingleton {

    /**
     * The helper objects are created along with the instance and have getters but no setters, so
     * callers always receive these same objects.
     */
    private NGODHelper        ngODHelper          = new NGODHelper();

    private NGSAPHelper       ngSAPHelper         = new NGSAPHelper();

    /**
     * Built eagerly during class initialisation, so the constructor's side effects run once, on
     * first use of the class.
     */
    private static NGArcLinkSingleton  ngArcLinkSingleton = new NGArcLinkSingleton();

    /**
     * The three data holders start as fresh objects and can be swapped through their setters;
     * getters return whatever was set last.
     */
    private NGDMSInfo         ngDMSInfo           = new NGDMSInfo();

    private NGSAPInfo         ngSAPInfo           = new NGSAPInfo();

    private NGArcLinkData     ngArcLinkData       = new NGArcLinkData();

    /**
     * Holds upper-case panel names, and its order alone decides navigation: index 0 is the first
     * panel and size minus one is the last.
     */
    private LinkedList        panelOrderList      = new LinkedList();

    private ResourceBundle    ngArcLinkConfigProp = null;
    
    /**
     * Caches the result of getDefaultServerIP; null means it has not been resolved yet.
     */
    private String            myIPAddress         = null;

    /**
     * Read once when the instance is built, so later changes to the user.dir property are not
     * seen.
     */
    private String            userDir             = System.getProperty("user.dir");
  
    private NGArcLinkSingleton() {

      try {
        // One millisecond timestamp prefixes both file names, so the output and error logs of a
        // run can be matched. The names are relative, so the files are created in the working
        // directory.
        String prefixFileName = String.valueOf(System.currentTimeMillis());
        System.setOut(new PrintStream(new FileOutputStream(prefixFileName + "_Out.log")));
        // If this second redirection fails, standard output is already going to its file while
        // standard error still goes to the original stream.
        System.setErr(new PrintStream(new FileOutputStream(prefixFileName + "_Err.log")));
      } catch(Exception e) {
        writeErr("[NGArcinkSingleton] Error in initializing log files");
        writeErr(e);
      }
      // Both add and addLast append, so the list keeps these five names in the order written.
      panelOrderList.add("WELCOME_PANEL".toUpperCase());
      panelOrderList.add("SAP_PANEL".toUpperCase());
      panelOrderList.add("OMNIDOCS_PANEL".toUpperCase());
      panelOrderList.addLast("ARCHIVELINK_PANEL".toUpperCase());
      panelOrderList.addLast("PROCESSING_PANEL".toUpperCase());
      writeOut(
          "[NGArcLinkSingleton] <init> panelOrderList.size >> " + panelOrderList.size());
      // Loaded last, after the log streams and the panel list are set up. Every getDefault getter
      // below reads from this bundle.
      ngArcLinkConfigProp = PropertyResourceBundle.getBundle("NGArcLinkConfig");
    }

    public static NGArcLinkSingleton getSharedInstance() {

      return ngArcLinkSingleton;
    }

    public NGODHelper getNGODHelper() {

      return ngODHelper;
    }

    public NGSAPHelper getNGSAPHelper() {

      return ngSAPHelper;
    }

    public NGDMSInfo getNGDMSInfo() {

      return ngDMSInfo;
    }

    public void setNGDMSInfo(NGDMSInfo ngDMSInfo) {

      this.ngDMSInfo = ngDMSInfo;
    }

    public NGSAPInfo getNGSAPInfo() {

      return ngSAPInfo;
    }

    public void setNGSAPInfo(NGSAPInfo ngSAPInfo) {

      this.ngSAPInfo = ngSAPInfo;
    }

    public NGArcLinkData getNGArcLinkData() {

      return ngArcLinkData;
    } 

    public void setNGArcLinkData(NGArcLinkData ngArcLinkData) {

      this.ngArcLinkData = ngArcLinkData;
    }

    /**
     * The date text and the message are printed with no separator between them.
     */
    public void writeOut(String outputString) {

      System.out.print(new Date(System.currentTimeMillis()));
      System.out.println(outputString);
    }

    public void writeErr(String errorString) {

      System.err.print(new Date(System.currentTimeMillis()));
      System.err.println(errorString);
    }

    public void writeErr(Throwable e) {

      System.err.print(new Date(System.currentTimeMillis()));
      // printStackTrace writes to System.err, so the trace appears right after the date prefix in
      // the error log.
      e.printStackTrace();
    }
    
    public void writeErr(String errorString, Throwable e) {

      System.err.print(new Date(System.currentTimeMillis()));
      System.err.println(errorString);
      e.printStackTrace();
    }
    

    // Panel Utilities

    public boolean isFirstPanel(String currentPanel) {

      // Matching ignores case because both sides are upper case. For example, "welcome_panel" maps
      // to index 0 and returns true, while null or an unknown name returns false.
      if(currentPanel != null && panelOrderList.contains(currentPanel.toUpperCase())
          && panelOrderList.indexOf(currentPanel.toUpperCase()) == 0)
        return true;
      else
        return false;
    }

    public boolean isLastPanel(String currentPanel) {

      // With five panels the last index is 4, so "processing_panel" returns true and any other
      // name returns false.
      if(currentPanel != null && panelOrderList.contains(currentPanel.toUpperCase())
          && panelOrderList.indexOf(currentPanel.toUpperCase()) == (panelOrderList.size() - 1))
        return true;
      else
        return false;
    }
    
    public String getFirstPanelName(){
      // The constructor always fills the list, so index 0 exists.
      return (String)panelOrderList.get(0);
    }

    public String getNextPanelName(String currentPanel) throws IndexOutOfBoundsException,
        IllegalStateException {

      // Null or unknown names are checked first and raise IllegalStateException; only a known name
      // at the end raises IndexOutOfBoundsException. For example, "sap_panel" is at index 1, so
      // the method returns the element at index 2. The result is always upper case, whatever case
      // the input used.
      if(currentPanel != null && panelOrderList.contains(currentPanel.toUpperCase())) {
        if(!isLastPanel(currentPanel.toUpperCase())) {
          String newPanelName = (String)panelOrderList.get(panelOrderList.indexOf(currentPanel
              .toUpperCase()) + 1);
          getSharedInstance().writeOut(
              "[NGArcSingleton] getNextPanelName() newPanelName is >> " + newPanelName);
          return newPanelName;
        } else
          throw new IndexOutOfBoundsException(currentPanel + " is the last panel");
      } else
        throw new IllegalStateException(currentPanel + " not present in list");
    }

    public String getPrevPanelName(String currentPanel) throws IndexOutOfBoundsException,
        IllegalStateException {

      if(currentPanel != null && panelOrderList.contains(currentPanel.toUpperCase())) {
        // This mirrors getNextPanelName one step back. "SAP_PANEL" at index 1 returns the name at
        // index 0, and the first panel throws.
        if(!isFirstPanel(currentPanel.toUpperCase())) {
          String newPanelName = (String)panelOrderList.get(panelOrderList.indexOf(currentPanel
              .toUpperCase()) - 1);
          getSharedInstance().writeOut(
              "[NGArcSingleton] getNextPanelName() newPanelName is >> " + newPanelName);
          return newPanelName;
        } else
          throw new IndexOutOfBoundsException(currentPanel + " is the first panel");
      } else
        throw new IllegalStateException(currentPanel + " not present in list");
    }

    // Resource Bundle Getters

    public String getDefaultJBossHome() {

      String defaultJBossHome = "";
      try {
        // A missing key or a failed lookup is logged to the error stream and leaves the empty
        // string, so callers cannot tell a missing key from an empty value. The getters below all
        // follow this same pattern.
        defaultJBossHome = ngArcLinkConfigProp.getString("JBOSS_HOME");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultJBossHome;
    }

    public String getDefaultJCOVersion() {

      String defaultJCOVersion = "";
      try {
        defaultJCOVersion = ngArcLinkConfigProp.getString("JCO_VERSION");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultJCOVersion;
    }

    public String getDefaultDMSInstanceName() {

      String defaultDMSInstanceName = "";
      try {
        defaultDMSInstanceName = ngArcLinkConfigProp.getString("DMS_INSTANCE_NAME");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultDMSInstanceName;
    }
    
    public String getDefaultCabinetName() {

      String defaultCabinetName = "";
      try {
        defaultCabinetName = ngArcLinkConfigProp.getString("CABINET_NAME");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultCabinetName;
    }
    
    public String getDefaultServerPort() {

      String defaultServerPort = "";
      try {
        // The port is returned as raw text; it is not parsed or checked as a number here.
        defaultServerPort = ngArcLinkConfigProp.getString("SERVER_PORT");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultServerPort;
    }
    
    public String getDefaultServerType() {

      String defaultServerType = "";
      try {
        defaultServerType = ngArcLinkConfigProp.getString("SERVER_TYPE");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultServerType;
    }
    
    public String getDefaultContentRepository() {

      String defaultContentRepository = "";
      try {
        defaultContentRepository = ngArcLinkConfigProp.getString("CONTENT_REPOSITORY");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultContentRepository;
    }
    
    public String getDefaultSAPLanguage() {

      String defaultSAPLanguage = "";
      try {
        defaultSAPLanguage = ngArcLinkConfigProp.getString("SAP_LANGUAGE");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultSAPLanguage;
    }
    
    public String getDefaultSAPSysNo() {

      String defaultSAPSysNo = "";
      try {
        defaultSAPSysNo = ngArcLinkConfigProp.getString("SAP_SYSNO");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultSAPSysNo;
    }
    
    public String getDefaultSAPLinkTable() {

      String defaultSAPLinkTable = "";
      try {
        defaultSAPLinkTable = ngArcLinkConfigProp.getString("SAP_LINK_TABLE");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultSAPLinkTable;
    }
    
    public String getDefaultServerUser() {

      String defaultServerUser = "";
      try {
        defaultServerUser = ngArcLinkConfigProp.getString("SERVER_USER");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultServerUser;
    }
    
    public String getDefaultServiceUser() {

      String defaultServiceUser = "";
      try {
        defaultServiceUser = ngArcLinkConfigProp.getString("SERVICE_USER");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultServiceUser;
    }
    
    public String getDefaultHTTPPort() {

      String defaultHTTPPort = "";
      try {
        defaultHTTPPort = ngArcLinkConfigProp.getString("HTTP_PORT");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultHTTPPort;
    }
    
    public String getDefaultSAPProtocol() {

      String defaultSAPProtocol = "";
      try {
        defaultSAPProtocol = ngArcLinkConfigProp.getString("SAP_PROTOCOL");
      } catch(Exception ex) {
        getSharedInstance().writeErr(ex);
      }
      return defaultSAPProtocol;
    }
    
    public String getDefaultServerIP() {
      
      // Resolution runs only while the cache is null. If the host lookups throw before the
      // fallback is assigned, the cache stays null, null is returned, and the next call tries
      // again.
      if(myIPAddress == null) {
        try {
         String myHostName = InetAddress.getLocalHost().getHostName();
         // Collects every address registered under the local host name, not only the first one.
         InetAddress[] addrs = InetAddress.getAllByName(myHostName);
         // Setting the fallback before the loop means "UNKNOWN" is cached and returned when no
         // address qualifies, and later calls do not retry.
         myIPAddress = "UNKNOWN";
         for (InetAddress addr : addrs) {
           // Every candidate's address and flags go to the output log, which shows why an address
           // was or was not chosen.
           getSharedInstance().writeOut("addr.getHostAddress() = " + addr.getHostAddress());
           getSharedInstance().writeOut("addr.getHostName() = " + addr.getHostName());
           getSharedInstance().writeOut("addr.isAnyLocalAddress() = " + addr.isAnyLocalAddress());
           getSharedInstance().writeOut("addr.isLinkLocalAddress() = " + addr.isLinkLocalAddress());
           getSharedInstance().writeOut("addr.isLoopbackAddress() = " + addr.isLoopbackAddress());
           getSharedInstance().writeOut("addr.isMulticastAddress() = " + addr.isMulticastAddress());
           getSharedInstance().writeOut("addr.isSiteLocalAddress() = " + addr.isSiteLocalAddress());
           if (!addr.isLoopbackAddress() && addr.isSiteLocalAddress()) {
             myIPAddress = addr.getHostAddress();
             break;
           }
         }
        } catch(Exception ex) {
          getSharedInstance().writeErr("Unable to identify the IP Address", ex);
        }
      }
      return myIPAddress;
    }
    
    public String getUserDir() {

      return userDir;
    }
}
