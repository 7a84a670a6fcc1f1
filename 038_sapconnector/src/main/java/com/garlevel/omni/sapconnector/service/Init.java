/*
 * Loads the connector's XML configuration into one shared static ConfigStructure and starts,
 * restarts or stops one worker thread for each enabled service. populateData reads the file and
 * builds the DMS and SAP connection records, then one service object for each ServiceInfo entry.
 * getServiceInfo and the three thread methods load the configuration first whenever none is held.
 * Running agents are kept in a map on each Init instance, keyed by the upper-cased service name,
 * so stopping or restarting only reaches agents started through the same instance. writeToFile
 * writes the held configuration back to the same file name in the working directory.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.jts.cmgr.NGXmlList;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.sapconnector.admin.MyTableModel;
import com.garlevel.omni.sapconnector.admin.NGSAPServiceMainFrame;
import com.garlevel.omni.sapconnector.config.BusinessObjStructure;
import com.garlevel.omni.sapconnector.config.ConfigStructure;
import com.garlevel.omni.sapconnector.config.CreateXML;
import com.garlevel.omni.sapconnector.config.NGDMSInfo;
import com.garlevel.omni.sapconnector.config.NGSAPInfo;
import com.garlevel.omni.sapconnector.config.NGSAPService;
import com.garlevel.omni.sapconnector.config.NGSAPServiceAL;
import com.garlevel.omni.sapconnector.config.NGSAPServiceBL;
import com.garlevel.omni.sapconnector.config.NGSAPServiceUD;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Init {
  /**
   * A relative name, so reading resolves it against the working directory; writeToFile builds the
   * same location from user.dir.
   */
  private static String configFileName = "SAPConfig.xml";
  /**
   * Shared by all instances and handed to every agent constructed here; each populateData call
   * replaces it with a new structure.
   */
  private static ConfigStructure serviceInfo = null;
  /**
   * Reused while loading: it first holds the whole file, then each ArchiveLink or BarcodeLink
   * fragment in turn, so afterwards it holds the last such fragment, or the whole file if there
   * was none.
   */
  private static XMLParser parser = null;
  /**
   * Set to 1 when stopThread meets an enabled service with no registered agent, and back to 0
   * after a successful stop or after reStartThread replaces a running agent.
   */
  public static int flag = 0;
  private static ArrayList arrayList = null;

  /**
   * Constructing an Init always rereads the file and replaces the shared configuration, even when
   * one is already loaded.
   */
  public Init()
  {
    populateData();
  }

  /**
   * Maps an upper-cased service name to the agent thread registered for it. Entries are put before
   * their thread starts and removed before it is interrupted.
   */
  private HashMap ngAbstractAgentMap = new HashMap();

  /**
   * Counts the rows whose seventh column (index 6) reads Yes in any letter case; rows Yes, no, YES
   * give 2. Any failure while reading, such as a null cell or a non-String value, gives -1 instead
   * of a count.
   */
  public int getActiveCount(MyTableModel table)
  {
    try
    {
      int active_count = 0;
      int row_no = table.getRowCount();

      for (int i = 0; i < row_no; i++) {
        if (((String)table.getValueAt(i, 6)).equalsIgnoreCase("Yes")) {
          ++active_count;
        }

      }

      return active_count;
    }
    catch (Exception ex) {
    }
    return -1;
  }

  /**
   * Constructing Init loads the configuration, then every enabled service of a known mode is
   * started. Setting serviceInfo from its own getter leaves it unchanged once it is loaded.
   */
  public static void main(String[] args)
  {
    try
    {
      Init init = new Init();
      init.startThread();

      setServiceInfo(getServiceInfo());
      if (NGAbstractAgent.getLogger() != null)
        NGAbstractAgent.getLogger().debug("Services Started");
      else {
        System.out.println("CHECK CHECK CHECK NGAbstractAgent.getLogger() is NULL !");
      }
    }
    catch (Exception exp) {
      NGAbstractAgent.getLogger().error(exp);
    }
  }

  /**
   * Loads on first use; after that the same object is returned until populateData or
   * setServiceInfo replaces it.
   */
  public static ConfigStructure getServiceInfo()
  {
    if (serviceInfo == null) {
      populateData();
    }

    return serviceInfo;
  }

  public static void setServiceInfo(ConfigStructure serviceInfo)
  {
    Init.serviceInfo = serviceInfo;
  }

  public static void populateData()
  {
    String strConfigXml = readConfigFile();
    parser = new XMLParser(strConfigXml);

    // Assigned before any value is parsed, so if a parse below throws, the shared field keeps this
    // partly filled structure and not the earlier one.
    serviceInfo = new ConfigStructure();

    // Values come from the first matching tag in the whole document. The password goes through
    // CreateXML.decode before it is stored, and SLEEPTIME must parse as an int.
    NGDMSInfo ngDMSInfo = new NGDMSInfo(parser.getValueOf("AppServerType"), parser.getValueOf("IPADDRESS"), parser.getValueOf("PORTNO"), parser.getValueOf("CABINETNAME"), parser.getValueOf("USERNAME"), CreateXML.decode(parser.getValueOf("PASSWORD")), Integer.parseInt(parser.getValueOf("SLEEPTIME")), parser.getValueOf("ENCODING"));
  

    serviceInfo.setNGDMSInfo(ngDMSInfo);
  

    // The SAP password is also passed through CreateXML.decode, and PoolSize must parse as an int;
    // the other values stay strings.
    NGSAPInfo ngSAPInfo = new NGSAPInfo(parser.getValueOf("SAPHOST"), parser.getValueOf("SAPSystemNo"), parser.getValueOf("SAPCLIENT"), parser.getValueOf("USER"), CreateXML.decode(parser.getValueOf("SAPPASSWORD")), parser.getValueOf("LANGUAGE"), parser.getValueOf("JCO_Version"), Integer.parseInt(parser.getValueOf("PoolSize")));
 
    serviceInfo.setNGSAPInfo(ngSAPInfo);
 
    String serviceName = null;
    String serviceType = null;
    boolean enabled = true;
    String dmsDataClass = null;
    int dmsDataClassId = 0;
    String sapContentRep = null;
    String sapDocIdFieldName = null;
    String barCodeFieldName = null;
    HashMap businessObjectMap = null;
    String hookName = null;
 
    // Entries are numbered from 1, and the loop ends only when ServiceInfo at the next index comes
    // back null. With two entries it reads indices 1 and 2 and returns at 3.
    int index = 1;
    while (true) {
      String strRet = CreateXML.getValueFromXML(strConfigXml, "ServiceInfo", index);
      if (strRet == null) {
        return;
      }

      NGSAPService ngSAPService = null;

      // BPMAPPING supplies the service name: it is the key in serviceInfo as written and,
      // upper-cased, the key in the agent map.
      serviceName = CreateXML.getValueFromXML(strConfigXml, "BPMAPPING", index);

      serviceType = CreateXML.getValueFromXML(strConfigXml, "ServiceMode", index);

      // Only the text true, in any case, enables a service; every other value disables it.
      enabled = CreateXML.getValueFromXML(strConfigXml, "Enabled", index).equalsIgnoreCase("true");

      dmsDataClass = CreateXML.getValueFromXML(strConfigXml, "DCNAME", index);

      // DCID must parse as an integer for every entry, whatever its mode.
      dmsDataClassId = Integer.parseInt(CreateXML.getValueFromXML(strConfigXml, "DCID", index));

      sapContentRep = CreateXML.getValueFromXML(strConfigXml, "ARCHIV_ID", index);

      sapDocIdFieldName = CreateXML.getValueFromXML(strConfigXml, "SAPDocIdFieldName", index);

      hookName = CreateXML.getValueFromXML(strConfigXml, "HookName", index);

      // ServiceMode is matched ignoring case against three modes, and each builds its own service
      // subtype.
      if (serviceType.equalsIgnoreCase("ArchiveLink")) {
        businessObjectMap = new HashMap();

        // The parser moves from the whole file to this entry's fragment, so AR_OBJECT and the
        // field mappings are read from this service only.
        parser.setInputXML(strRet);
        String sapDocumentType = parser.getValueOf("AR_OBJECT");

        ngSAPService = new NGSAPServiceAL(serviceName, serviceType, enabled, dmsDataClass, dmsDataClassId, sapContentRep, businessObjectMap, sapDocumentType, sapDocIdFieldName, hookName, "Commit", "No");

        parser.setInputXML(strRet);
        NGXmlList busObjList = parser.createList("FieldMappings", "FieldMapping");

        while (busObjList.hasMoreElements()) {
          // Each FieldMapping becomes a BusinessObjStructure added under its BusinessObject name
          // in upper case.
          BusinessObjStructure businessObject = new BusinessObjStructure();
          String businessObjectName = busObjList.getVal("BusinessObject");

          businessObject.setStrBusObject(businessObjectName);

          businessObject.setStrMappedField(busObjList.getVal("MappedField"));
 
          ((NGSAPServiceAL)ngSAPService).addToBusinessObjMap(businessObjectName.toUpperCase(), businessObject);

          busObjList.skip();
        }

      }
      else if (serviceType.equalsIgnoreCase("UpdateData")) {
        ngSAPService = new NGSAPServiceUD(serviceName, serviceType, enabled, dmsDataClass, dmsDataClassId, sapContentRep, sapDocIdFieldName, "Commit", hookName, "No");
      }
      else if (serviceType.equalsIgnoreCase("BarcodeLink")) {
        // BarcodeLink reads its barcode field name from its own fragment. UpdateData needs nothing
        // beyond the values shared by all entries.
        parser.setInputXML(strRet);

        barCodeFieldName = parser.getValueOf("BarcodeFieldName");

        ngSAPService = new NGSAPServiceBL(serviceName, serviceType, enabled, dmsDataClass, dmsDataClassId, sapContentRep, sapDocIdFieldName, barCodeFieldName, hookName, "Commit", "No");
      }

      // An unrecognised ServiceMode reaches here with ngSAPService still null, and such a service
      // is not stored.
      if (ngSAPService != null) {
        serviceInfo.addNGSAPService(serviceName, ngSAPService);
      }

      index++;
    }
  }

  /**
   * Reads the whole file in 1024-byte chunks, decodes it with the platform default charset and
   * trims the whitespace around it. Any IOException, a missing file included, is swallowed and the
   * empty string is returned instead.
   */
  private static String readConfigFile()
  {
    NGAbstractAgent.getLogger().debug("Reading Configuration File");
    FileInputStream inputConfigFileHandle = null;
    String strBuffer = new String();
    ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

    try {
      inputConfigFileHandle = new FileInputStream(configFileName);
      while (true)
      {
        byte[] byteArr = new byte[1024];
        int bytesRead = inputConfigFileHandle.read(byteArr);

        if (bytesRead == -1)
          break;
        // Only the bytes actually read are kept. The whole file is decoded and trimmed once after
        // the last read.
        fileContent.write(byteArr, 0, bytesRead);

        byteArr = null;
      }
      strBuffer = new String(fileContent.toByteArray()).trim();
      if (inputConfigFileHandle != null)
      {
        inputConfigFileHandle.close();
      }
      inputConfigFileHandle = null;
    }
    catch (IOException fileInputEx) {
      if (inputConfigFileHandle != null)
        try {
          inputConfigFileHandle.close();
        } catch (IOException ex1) {
        }
      inputConfigFileHandle = null;
    }
    return strBuffer;
  }

  /**
   * For each enabled service of a known mode it removes the agent from the map, marks it Stop and
   * interrupts it; disabled services are skipped. The first enabled service with no registered
   * agent shows a message, sets flag to 1 and ends the call. Services earlier in the iteration are
   * then already stopped and later ones keep running. Other exceptions are logged, not thrown.
   */
  public void stopThread()
  {
    NGAbstractAgent agent = null;
    try {
      if (serviceInfo == null) {
        populateData();
      }

      Iterator itr = serviceInfo.getNGSAPServiceMap().entrySet().iterator();
      while (itr.hasNext()) {
        NGSAPService serviceProp = (NGSAPService)((Map.Entry)itr.next()).getValue();

        agent = (NGAbstractAgent)this.ngAbstractAgentMap.get(serviceProp.getServiceName().toUpperCase());

        if (serviceProp.isEnabled()) {
          if (serviceProp.getServiceType().equalsIgnoreCase("ArchiveLink")) {
	// This branch marks the agent Stop before interrupting it; the other two interrupt first and
	// mark it afterwards.
	if (agent == null) {
              NGSAPServiceMainFrame.showMessage("Kindly first start selected services");
              flag = 1;
              return; }
            this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());

            NGAbstractAgent.getLogger().debug("Init-->stopThread():" + agent.getAgentName().toUpperCase());
            agent.setStateValue("Stop");
            agent.interrupt();

            flag = 0; agent = null;
          }
          else if (serviceProp.getServiceType().equalsIgnoreCase("UpdateData")) {
            if (agent == null) {
              NGSAPServiceMainFrame.showMessage("Kindly first start selected services");
              flag = 1;
              return;
            }

            this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());

            agent.interrupt();

            flag = 0; agent.setStateValue("Stop"); NGAbstractAgent.getLogger().debug("Init-->stopThread():" + agent.getAgentName().toUpperCase());

            agent = null;
          }
          else if (serviceProp.getServiceType().equalsIgnoreCase("BarCodeLink")) {
            if (agent == null) {
              NGSAPServiceMainFrame.showMessage("Kindly first start selected services");
              flag = 1;
              return;
            }

            this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());

            agent.interrupt();
            flag = 0; agent.setStateValue("Stop"); NGAbstractAgent.getLogger().debug("Init-->stopThread():" + agent.getAgentName().toUpperCase());

            agent = null;
          }
        }
      }
    }
    catch (Exception exp) {
      NGAbstractAgent.getLogger().debug("Test Thread termination");
      NGAbstractAgent.getLogger().error(exp);
    }
  }

  /**
   * Starts a new agent for each enabled service of a known mode. An agent already registered under
   * the name is removed and interrupted, and a new object takes its place, since a Java Thread can
   * be started only once. The new agent is put in the map before start and marked Start after it.
   */
  public void startThread()
  {
    NGAbstractAgent agent = null;
    try {
      if (serviceInfo == null) {
        populateData();
      }

      Iterator itr = serviceInfo.getNGSAPServiceMap().entrySet().iterator();
      while (itr.hasNext()) {
        NGSAPService serviceProp = (NGSAPService)((Map.Entry)itr.next()).getValue();

        agent = (NGAbstractAgent)this.ngAbstractAgentMap.get(serviceProp.getServiceName().toUpperCase());

        if (serviceProp.isEnabled())
          if (serviceProp.getServiceType().equalsIgnoreCase("ArchiveLink")) {
            if (agent == null) {
              // Each agent gets the shared configuration and the upper-cased service name, the
              // same key the map uses.
              agent = new ArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);

              agent.start();

              agent.setStateValue("Start"); NGAbstractAgent.getLogger().info("Init-->startThread():" + agent.getAgentName().toUpperCase());
            }
            else {
              // interrupt only signals the old thread; the new one starts without waiting for the
              // old one to end.
              this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());
              agent.interrupt();
              agent = null;
              agent = new ArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);
              agent.start();

              agent.setStateValue("Start"); NGAbstractAgent.getLogger().info("Init-->startThread():" + agent.getAgentName().toUpperCase());
            }
          }
          else if (serviceProp.getServiceType().equalsIgnoreCase("UpdateData")) {
            if (agent == null) {
              agent = new UpdateDataService(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);

              agent.start();

              agent.setStateValue("Start"); NGAbstractAgent.getLogger().info("Init-->startThread():" + agent.getAgentName().toUpperCase());
            }
            else {
              this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());
              agent.interrupt();
              agent = null;
              agent = new UpdateDataService(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);
              agent.start();

              agent.setStateValue("Start"); NGAbstractAgent.getLogger().info("Init-->startThread():" + agent.getAgentName().toUpperCase());
            }
          }
          else if (serviceProp.getServiceType().equalsIgnoreCase("BarCodeLink")) {
            if (agent == null) {
              agent = new BarcodeArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);

              agent.start();

              agent.setStateValue("Start"); NGAbstractAgent.getLogger().info("Init-->startThread():" + agent.getAgentName().toUpperCase());
            }
            else {
              this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());
              agent.interrupt();
              agent = null;
              agent = new BarcodeArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);
              agent.start();

              agent.setStateValue("Start"); NGAbstractAgent.getLogger().info("Init-->startThread():" + agent.getAgentName().toUpperCase());
            }
          }
      }
    }
    catch (IllegalThreadStateException illtsexp) {
      // Interrupts the agent whose start failed and throws a new exception, without message or
      // cause, to the caller. Any other exception is only logged.
      agent.interrupt();
      NGAbstractAgent.getLogger().debug("Init--> startThread(): IllegalThreadStateException");

      throw new IllegalThreadStateException();
    } catch (Exception exp) {
      NGAbstractAgent.getLogger().debug("Test Thread termination");
      NGAbstractAgent.getLogger().error(exp);
    }
  }

  /**
   * Follows the same replace-and-start flow as startThread, but marks agents Restart, logs at
   * debug level and resets flag to 0 only when a running agent was replaced.
   */
  public void reStartThread()
  {
    NGAbstractAgent agent = null;
    try {
      if (serviceInfo == null) {
        populateData();
      }
      Iterator itr = serviceInfo.getNGSAPServiceMap().entrySet().iterator();
      while (itr.hasNext()) {
        NGSAPService serviceProp = (NGSAPService)((Map.Entry)itr.next()).getValue();

        agent = (NGAbstractAgent)this.ngAbstractAgentMap.get(serviceProp.getServiceName().toUpperCase());

        if (serviceProp.isEnabled())
          if (serviceProp.getServiceType().equalsIgnoreCase("ArchiveLink")) {
            if (agent == null) {
              agent = new ArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);

              agent.start();

              agent.setStateValue("Restart"); NGAbstractAgent.getLogger().debug("Init-->ReStartThread():" + agent.getAgentName().toUpperCase());
            }
            else {
              this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());
              agent.interrupt();
              agent = null;
              agent = new ArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);
              agent.start();

              flag = 0; agent.setStateValue("Restart"); NGAbstractAgent.getLogger().debug("Init-->reStartThread():" + agent.getAgentName().toUpperCase());
            }
          }
          else if (serviceProp.getServiceType().equalsIgnoreCase("UpdateData")) {
            if (agent == null) {
              agent = new UpdateDataService(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);

              agent.start();

              agent.setStateValue("Restart"); NGAbstractAgent.getLogger().debug("Init-->reStartThread():" + agent.getAgentName().toUpperCase());
            }
            else {
              this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());
              agent.interrupt();
              agent = null;
              agent = new UpdateDataService(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);
              agent.start();

              flag = 0; agent.setStateValue("Restart"); NGAbstractAgent.getLogger().debug("Init-->reStartThread():" + agent.getAgentName().toUpperCase());
            }
          }
          else if (serviceProp.getServiceType().equalsIgnoreCase("BarCodeLink")) {
            if (agent == null) {
              agent = new BarcodeArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);

              agent.start();

              agent.setStateValue("Restart"); NGAbstractAgent.getLogger().debug("Init-->reStartThread():" + agent.getAgentName().toUpperCase());
            }
            else {
              this.ngAbstractAgentMap.remove(serviceProp.getServiceName().toUpperCase());
              agent.interrupt();
              agent = null;
              agent = new BarcodeArchiveLinkservice(serviceInfo, serviceProp.getServiceName().toUpperCase());
              this.ngAbstractAgentMap.put(serviceProp.getServiceName().toUpperCase(), agent);
              agent.start();

              flag = 0; agent.setStateValue("Restart"); NGAbstractAgent.getLogger().debug("Init-->reStartThread():" + agent.getAgentName().toUpperCase());
            }
          }
      }
    }
    catch (IllegalThreadStateException illtsexp)
    {
      // As in startThread, the agent in hand is interrupted and a new exception without message is
      // thrown.
      agent.interrupt();
      NGAbstractAgent.getLogger().debug("Init--> ReStartThread(): IllegalThreadStateException");

      throw new IllegalThreadStateException();
    } catch (Exception exp) {
      NGAbstractAgent.getLogger().debug("Test Thread termination");
      NGAbstractAgent.getLogger().error(exp);
    }
  }

  public boolean writeToFile()
  {
    // Nothing is written unless the configuration and all three of its parts are loaded. True
    // only when the file has been replaced.
    if ((serviceInfo != null) && (serviceInfo.getNGDMSInfo() != null) && (serviceInfo.getNGSAPInfo() != null) && (serviceInfo.getNGSAPServiceMap() != null))
    {
      StringBuffer strFilePath = null;
      File outputFile = null;
      BufferedWriter bufferedWriter = null;

      try
      {
        // The buffer first builds the target path under user.dir, then is cleared and reused to
        // collect the XML text.
        strFilePath = new StringBuffer();
        strFilePath.append(System.getProperty("user.dir"));
        strFilePath.append(File.separatorChar);
        strFilePath.append(configFileName);

        outputFile = new File(strFilePath.toString());
        strFilePath.delete(0, strFilePath.length());

        if (!(outputFile.exists())) {
          // A missing file is created empty here; it is deleted again before the rename below.
          outputFile.createNewFile();

          NGAbstractAgent.getLogger().debug("The File has been created");
        }

        // The contents go to a temporary file first. The existing file is replaced only after the
        // write has completed.
        File tempFile = new File(outputFile.getPath() + ".tmp");
        // false makes FileWriter truncate any temporary file left from an earlier run rather than
        // append to it.
        bufferedWriter = new BufferedWriter(new FileWriter(tempFile, false));

        strFilePath.append("<?xml version=\"1.0\"?>\n");
        strFilePath.append("<SAPConnectorConfig>\n");
        strFilePath.append("<SAPBusinessProcessMap>\n");
        strFilePath.append("<ServerConnectionInfo>\n");

        // Connection info is written SAP first, then DMS, each as its own toString output.
        strFilePath.append(serviceInfo.getNGSAPInfo().toString());

        strFilePath.append(serviceInfo.getNGDMSInfo().toString());

        strFilePath.append("</ServerConnectionInfo>\n");
        strFilePath.append("<Services>\n");

        // Services are written in the map's iteration order; a service whose mode matches none of
        // the three is left out of the file.
        Iterator itr = serviceInfo.getNGSAPServiceMap().entrySet().iterator();
        while (itr.hasNext()) {
          NGSAPService ngsapService = (NGSAPService)((Map.Entry)itr.next()).getValue();
          if (ngsapService.getServiceType().equalsIgnoreCase("ArchiveLink")) {
            strFilePath.append(((NGSAPServiceAL)ngsapService).toString() + "\n");
          }
          if (ngsapService.getServiceType().equalsIgnoreCase("UpdateData")) {
            strFilePath.append(((NGSAPServiceUD)ngsapService).toString() + "\n");
          }
          if (ngsapService.getServiceType().equalsIgnoreCase("BarcodeLink")) {
            strFilePath.append(((NGSAPServiceBL)ngsapService).toString() + "\n");
          }
        }

        strFilePath.append("</Services>\n");
        strFilePath.append("</SAPBusinessProcessMap>\n");
        strFilePath.append("</SAPConnectorConfig>");

        bufferedWriter.write(strFilePath.toString());
        bufferedWriter.close();
        outputFile.delete();
        // A failed rename becomes an IOException, so it gets the same logging and false result as
        // a failed write.
        if (!tempFile.renameTo(outputFile)) {
          throw new IOException("Could not replace " + outputFile.getPath());
        }
        return true;
      }
      catch (IOException fileOutputEx) {
        if (outputFile != null) {
          try {
            outputFile = null;
          } catch (Exception io) {
            NGAbstractAgent.getLogger().debug("Exception >> " + io.getMessage());
          }
        }

        // A writer already closed above is unaffected by a second close.
        if (bufferedWriter != null) {
          try {
            bufferedWriter.close();
          } catch (Exception io) {
            NGAbstractAgent.getLogger().debug("Exception >> " + io.getMessage());
          }
        }
        if (strFilePath != null) {
          try {
            strFilePath = null;
          } catch (Exception io) {
            NGAbstractAgent.getLogger().debug("Exception >> " + io.getMessage());
          }
        }

        NGAbstractAgent.getLogger().debug("Some Exception has occured >>" + fileOutputEx.getMessage());
        NGAbstractAgent.getLogger().error(fileOutputEx);
      }
    }
    // Reached when no complete configuration is loaded or when writing failed.
    return false;
  }
}
