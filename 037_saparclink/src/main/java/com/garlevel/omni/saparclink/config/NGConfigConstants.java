/*
 * Shared string keys for the configurator. The panel names are what the main dialog matches to
 * create and cache its pages. The property key names follow, and then a fixed list of document
 * class codes. As interface fields, all of these are implicitly public, static and final.
 */
package com.garlevel.omni.saparclink.config;

public interface NGConfigConstants {
	
	// constants defining panel names
	public final String CONST_WELCOME_PANEL_NAME = "WELCOME_PANEL";
	/**
	 * The main dialog compares these names with equalsIgnoreCase and stores them upper-cased as
	 * map keys, so their letter case makes no difference there.
	 */
	public final String CONST_SAP_PANEL_NAME = "SAP_PANEL";
	public final String CONST_OMNIDOCS_PANEL_NAME = "OMNIDOCS_PANEL";
	public final String CONST_ARCHIVELINK_PANEL_NAME = "ARCHIVELINK_PANEL";
	public final String CONST_PROCESSING_PANEL_NAME = "PROCESSING_PANEL";

	// constants defining properties
	public final String PROP_JBOSS_HOME = "JBOSS_HOME";
	public final String PROP_JCO_VERSION = "JCO_VERSION";
	public final String PROP_DMS_INSTANCE_NAME = "DMS_INSTANCE_NAME";
	public final String PROP_CABINET_NAME = "CABINET_NAME";
	public final String PROP_SERVER_PORT = "SERVER_PORT";
	public final String PROP_HTTP_PORT = "HTTP_PORT";
	public final String PROP_SERVER_TYPE = "SERVER_TYPE";
	public final String PROP_CONTENT_REPOSITORY = "CONTENT_REPOSITORY";
	public final String PROP_SAP_LANGUAGE = "SAP_LANGUAGE";
	public final String PROP_SAP_SYSNO = "SAP_SYSNO";
	public final String PROP_SAP_LINK_TABLE = "SAP_LINK_TABLE";
	public final String PROP_SERVER_USER = "SERVER_USER";
	public final String PROP_SERVICE_USER = "SERVICE_USER";
	public final String PROP_SAP_PROTOCOL = "SAP_PROTOCOL";
	
	/**
	 * Codes are kept in a fixed order, with the wildcard "*" first and the rest alphabetical.
	 */
	public final String sap_Document_Class[]= {"*","123","ALF","BIN","BMP","CGM","CSS","DOC","DOT","FAX","GIF","HTM","HTML","HTML-WK","HTML-WP","JPG","JS","LWP","MDB","MOV","MP3","MPP","MSG","MWP","OTF","P7M","P7S","PCX","PDF","PPT","PRZ","PS","RAW","REO","RPT","RTF","SCR","STL","TIF","TXT","VBS","VSD","XLS","XML","XSL"};
	
	
	
}
