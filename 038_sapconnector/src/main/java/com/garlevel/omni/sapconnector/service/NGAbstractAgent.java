/*
 * Base for connector agents that run as threads. When the class loads, it points the shared
 * loggers at the connector's log4j setup. It also fills the shared SAP connector from
 * configuration if that connector has no details yet. Subclasses call setServiceInfo and then
 * setAgentName to bind one configured service, setHookClass to load that service's hook, and
 * preExecuteHookObject and postExecuteHookObject around their work. The DMS session id sits in one
 * static field shared by all agents and is refreshed through the shared Singleton under a class
 * lock.
 */
package com.garlevel.omni.sapconnector.service;

import com.garlevel.omni.sapconnector.config.ConfigStructure;
import com.garlevel.omni.sapconnector.config.NGSAPService;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public abstract class NGAbstractAgent extends  Thread{
	/**
	 * Both loggers start as the root logger; initializeLog4j in the static block replaces them
	 * with the named loggers.
	 */
	protected static Logger connectorLog = Logger.getRootLogger();
	protected static Logger report = Logger.getRootLogger();
	private ConfigStructure serviceInfo = null;
	private NGSAPService ngSAPService = null;
	private String agentName= null;
	protected static String sessionId = null;
	protected static Singleton singleton = new Singleton();
	protected Class clazz = null;
	protected Object hookObject = null;
	/**
	 * volatile, so a value set from another thread is seen by the running agent thread.
	 */
	private volatile String state;
	
	
	//Class initialization..
	static {
		// Runs first so the logging done inside getSAPConnection below already goes to the
		// configured ServiceLog logger.
		initializeLog4j();
		
		//Initialize single ton
		if(singleton == null){
			singleton = new Singleton();
		}
		
		//SET connection details in NGConnectSAP
		if(!Singleton.getSAPCallBroker().getSAPConnection()){
			singleton.setSAPConnDetails();
		}
	}
	
	public static Logger getLogger(){
		return connectorLog;
	}

	//SET HOOK CLASS
	protected void setHookClass(ConfigStructure serviceInfo,String agentName) {
		try{
			// The hook class must be in package com.garlevel.hookClass and have an accessible
			// no-argument constructor. On any failure, clazz and hookObject keep their previous
			// values, which are null for a new agent.
			this.clazz = Class.forName("com.garlevel.hookClass."+serviceInfo.getNGSAPServiceByName(agentName).getHookName());
			  this.hookObject = clazz.newInstance();
		}catch(Throwable e){
			connectorLog.info(" ************************************************************** ");
			connectorLog.info("    ERROR IN INSTANTIATING HOOK Object {} [setHookClass] "+agentName+" "+e);
			connectorLog.info(" ************************************************************** ");
		}
	}
	
	public Class getHookClass() {
		return this.clazz;
	}
	
	public void setStateValue(String state) {
		this.state = state;
	}

	public String getStateValue() {
		return this.state;
	}

	public ConfigStructure getServiceInfo() {
		return this.serviceInfo;
	}

	public void setServiceInfo(ConfigStructure serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	
	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
		// setServiceInfo must run before this, because the service is looked up through
		// serviceInfo by agentName.
		ngSAPService = this.serviceInfo.getNGSAPServiceByName(agentName);
	}
	
	public NGSAPService getNGSAPService() {
		return this.ngSAPService;
	}
	
	protected String getSessionId(){
		// The shared static id is pushed into the Singleton first, so a null here clears the
		// Singleton's cached id and its getSessionID logs in again. The class lock stops two
		// agents from logging in at the same time.
		synchronized(NGAbstractAgent.class){
		singleton.setSessionID(sessionId);
		if(sessionId == null){
			sessionId = singleton.getSessionID();
		}
		return sessionId;
		}
	}
	
	protected static void initializeLog4j(){
                try{
                String log4jPropFile = "sapConnector_log4j.properties";
                // The properties file is read from the JVM working directory. Any exception is
                // only printed, and the loggers then stay whatever they were before.
                String propFilePath = System.getProperty("user.dir")+File.separator+log4jPropFile;
                System.out.println("SERVICE Initializing, prop file path for Connector : " + propFilePath);
			    PropertyConfigurator.configure(propFilePath);
				connectorLog = Logger.getLogger("ServiceLog");
			    report = Logger.getLogger("Report");
		 	   }catch(Exception e){
							System.out.println(" exception while reading ini : "+e+" : "+e.getMessage());
				 }
			}
	
	protected static void serviceMessage(String strMsg){
		connectorLog.info(strMsg);
	}
	
	protected void preExecuteHookObject(String DocumentIndex,ConfigStructure serviceInformation,String agentName) {
		try{
		    connectorLog.info(" [NGAbstractAgent] preInstantiateHookObject hookObject >> "+agentName+" "+this.hookObject);
			// The hook must declare a public preExecute(String, ConfigStructure). A missing
			// method, a hook that was never loaded, or an exception inside the hook is caught and
			// only logged, so the agent carries on.
			clazz.getMethod("preExecute", new Class[]{String.class, ConfigStructure.class}).invoke(this.hookObject, new Object[]{DocumentIndex,serviceInformation});
		}catch(Throwable th){
			connectorLog.info(" ************************************************************** ");
			connectorLog.info("    ERROR IN invoking preInstantiateHookObject :: preInstantiation for "+agentName+" "+th);
			connectorLog.info(" ************************************************************** ");
		}
	}
	
	protected void postExecuteHookObject(String DocumentIndex,ConfigStructure serviceInformation,String agentName) {
		try {
			connectorLog.info(" [NGAbstractAgent] postInstantiateHookObject hookObject >> "+agentName+" "+this.hookObject);
			// Same lookup and error handling as preExecuteHookObject, but for a public
			// postExecute(String, ConfigStructure).
			clazz.getMethod("postExecute", new Class[]{String.class, ConfigStructure.class}).invoke(this.hookObject, new Object[]{DocumentIndex,serviceInformation});
		}catch(Throwable th){
			connectorLog.info(" ************************************************************** ");
			connectorLog.info("    ERROR IN invoking postInstantiateHookObject :: postInstantiation for  "+agentName+" "+th);
			connectorLog.info(" ************************************************************** ");
		}
		 
	}
}
