package com.garlevel.omni.wf.util.data;

import java.util.LinkedHashMap;

/**
 * This class is used for holding the transaction related information.
 * Each object of this class holds the session bean details and the per application server lookup information.
 */
public class TransactionInfo {
	private String categoryName =null;
	private String sHLookUpName = null;
	private String sHHome = null; 
	private String sHRemote = null;
	/**
	 * Keyed by the uppercased application server name, with TxnApplicationInfo values. Insertion
	 * order is kept, so iteration follows the order in which servers were added.
	 */
	private LinkedHashMap appInfoMap = new LinkedHashMap();

	
	/**
	 * All strings stay null and the map starts empty until the setters or addTxnApplicationInfo
	 * are used.
	 */
	public TransactionInfo()
	{
	}

	public TransactionInfo(String inCategoryName, String inSHLookUpName, String inSHHome, String inSHRemote)
	{
		this.categoryName= inCategoryName;
		this.sHLookUpName = inSHLookUpName;
		this.sHHome = inSHHome;
		this.sHRemote = inSHRemote;
	}
	
	//LinkedHashMap keeps the order of the application servers
	public TransactionInfo(String inCategoryName, String inSHLookUpName, String inSHHome, String inSHRemote,LinkedHashMap inappInfoMap)
	{
		this.categoryName= inCategoryName;
		this.sHLookUpName = inSHLookUpName;
		this.sHHome = inSHHome;
		this.sHRemote = inSHRemote;
		// Stores the caller's map itself, so the caller's later changes show here. Its entries
		// must be TxnApplicationInfo objects keyed by uppercased names, or getURLSuffix and
		// getLookUpName fail on the cast or the lookup.
		appInfoMap =inappInfoMap;
	}

	/**
	 * Gives the Category Name for the Transaction.
	 *
	 * @return - String containing the category name.
	 */
	public String getCategoryName()
	{
		return categoryName;
	}
	
	/**
	 * Sets the category name for the transaction.
	 *
	 * @param newCategoryName - String containing the category name.
	 */
	public void setCategoryName(String newCategoryName)
	{
		categoryName = newCategoryName;
	}
	
	/**
	 * Gives the Session Bean Look Up Name for the Transaction.
	 *
	 * @return - String containing the Session Bean Look Up Name.
	 */
	public String getSHLookUpName()
	{
		return sHLookUpName;
	}
	
	/**
	 * Sets the Session Bean Lookup Name for the transaction.
	 *
	 * @param newSHLookUpName - String containing the Session Bean Look Up Name.
	 */
	public void setSHLookUpName(String newSHLookUpName)
	{
		sHLookUpName = newSHLookUpName;
	}	

	/**
	 * Gives the Session Bean Home Name for the Transaction.
	 *
	 * @return - String containing the Session Bean Home Name.
	 */
	public String getSHHome()
	{
		return sHHome;
	}
	
	/**
	 * Sets the Session Bean Home name for the transaction.
	 *
	 * @param newSHHome - String containing the Session Bean Home Name.
	 */
	public void setSHHome(String newSHHome)
	{
		sHHome = newSHHome;
	}

	/**
	 * Gives the Session Bean Remote Name for the Transaction.
	 *
	 * @return - String containing the Session Bean Remote Name.
	 */
	public String getSHRemote()
	{
		return sHRemote;
	}
	
	/**
	 * Sets the Session Bean Remote Name for the transaction.
	 *
	 * @param newSHRemote - String containing the Session Bean Remote Name.
	 */
	public void setSHRemote(String newSHRemote)
	{
		sHRemote = newSHRemote;
	}
	/**
	 * Add an application ,lookupname and its URL suffix to the HaspMap
	 * @param appServerName - Specific application server name
	 * @param lookUpName - Look Up name for the application server.
	 * @param urlSuffix - URL Suffix for the application server. 
	 */
	public void addTxnApplicationInfo(String appServerName,String lookUpName,String urlSuffix) 
	{
		// Re-adding a server replaces its lookup name and suffix but keeps its original position
		// in iteration order. A null server name throws NullPointerException.
		appInfoMap.put(appServerName.toUpperCase(), new TxnApplicationInfo(appServerName.toUpperCase(),lookUpName,urlSuffix));
	}
	
	/**
	 * returns the HaspMap for the applications.
	 * @return - The HaspMap for the specific application
	 */
	public LinkedHashMap getExtApplicationMap()
	{
		// Returns the live map, not a copy.
		return appInfoMap;
	}
	
	/**
	 * returns the URL suffix for the application.
	 * @param appServerName - Specific application server name for which the URL suffix is needed.
	 * @return - The URL suffix for the specific application
	 */
	public String getURLSuffix(String appServerName)
	{
		// An unknown server name gives null here, and the next line throws NullPointerException.
		TxnApplicationInfo  appInfo = (TxnApplicationInfo)appInfoMap.get(appServerName.toUpperCase());
		return appInfo.getURLSuffix();
	}
	
	/**
	 * returns the  lookup name
	 * @param appServerName - Specific application server name for which the lookup name is needed.
	 * @return - The  lookup name for the specific application
	 */
	public String getLookUpName(String appServerName)
	{
		// An unknown server name gives null here, and the next line throws NullPointerException.
		TxnApplicationInfo  appInfo = (TxnApplicationInfo)appInfoMap.get(appServerName.toUpperCase());
		return appInfo.getLookUpName();
	}
	
	/**
	 * This class is used for holding information of all the supported Applications.

	 */
	public class TxnApplicationInfo
	{
		private String appServerName = null;
		private String lookUpName = null;
		private String uRLSuffix = null;
	
		/**
		 * The Constructpor for Application Information class 	 	 
		 * @param newAppServerName - Application server Anme 	 	 
		 * @param newLookUpName - Look Up name 	 	 
		 * @param newURLSuffix - URL Suffix 	 		 
		 */ 	 	 
		public TxnApplicationInfo(String newAppServerName,String newLookUpName,String newURLSuffix) 	 	 
		{ 	 	 
			appServerName = newAppServerName; 	 	 
			uRLSuffix = newURLSuffix; 	
			lookUpName =  newLookUpName;
		}

		/**
		 * returns the application Name.
		 * @return - The application Name.
		 */
		public String getApplicationName()
		{
			return appServerName;
		}
	
		/**
		 * sets the application name.
		 * @param newApplicationName -  Application name.
		 */
		public void setApplicationName(String newApplicationName)
		{
			appServerName = newApplicationName;
		}
		
		/**
		 * returns the URL Suffix.
		 * @return - The URL Suffix.
		 */
		public String getURLSuffix()
		{
			return uRLSuffix;
		}
	
		/**
		 * sets the URL Suffix name.
		 * @param newURLSuffix - URLSuffix for the application.
		 */
		public void setURLSuffix(String newURLSuffix)
		{
			uRLSuffix = newURLSuffix;
		}	
		/**
		 * sets the lookup name .
		 * @param newLookUpName -  UserTransaction lookup name.
		 */
		public void setlookUpName(String newLookUpName)
		{
			lookUpName = newLookUpName;
		}
		/**
		 * returns the lookup name.
		 * @return - The lookup name.
		 */
		public String getLookUpName()
		{
			return lookUpName;
		}
		
	
	}
}
