package com.garlevel.omni.wf.util.data;

/**
 * Mutable holder of four strings. Nothing here checks or trims them, so any value, including null,
 * is stored and returned exactly as given.
 */
public class TransactionInfo {
	
	private String categoryName = null;
	private String sHLookUpName = null;
	private String sHHome = null;
	private String sHRemote = null;
	
	/**
	 * Leaves all four fields null until the setters are called.
	 */
	public TransactionInfo(){}

	/**
	 * Arguments map in order to category name, lookup name, home and remote.
	 */
	public TransactionInfo(String inCategoryName, String inSHLookUpName, String inSHHome, String inSHRemote){
		categoryName = inCategoryName;
		sHLookUpName = inSHLookUpName;
		sHHome = inSHHome; 
		sHRemote = inSHRemote;
	}	
	
	
	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}
	/**
	 * @param newCategoryName the categoryName to set
	 */
	public void setCategoryName(String newCategoryName) {
		this.categoryName = newCategoryName;
	}

	/**
	 * @return the sHLookUpName
	 */
	public String getSHLookUpName() {
		return sHLookUpName;
	}

	/**
	 * @param newSHLookUpName the SHLookUpName to set
	 */
	public void setSHLookUpName(String newSHLookUpName) {
		this.sHLookUpName = newSHLookUpName;
	}
	/**
	 * @return the sHHome
	 */
	public String getSHHome() {
		return sHHome;
	}
	
	/**
	 * @param newSHHome the SHHome to set
	 */
	public void setSHHome(String newSHHome) {
		this.sHHome = newSHHome;
	}
	
	/**
	 * @return the sHRemote
	 */
	public String getSHRemote() {
		return sHRemote;
	}
	
	/**
	 * @param newSHRemote the SHRemote to set
	 */
	public void setSHRemote(String newSHRemote) {
		this.sHRemote = newSHRemote;
	}
	
	
	
	
}
