package com.garlevel.omni.wf.ps;

/**
 * The Class PSMailInfo.
 */
public class PSMailInfo{//wraps info regarding the user conf data

    /** The user email. */
    private String userEmail;
    
    /** The mail server address. */
    private String mailServerAddress;
    
    /** The Name. */
    private String Name;
    
    /** The Password. */
    private String Password;
    
	/**
	 * Gets the mail server address.
	 *
	 * @return the mailServerAddress
	 */
	public String getMailServerAddress() {
		// Plain holder with no checks: each getter returns null until its setter runs, and setters
		// keep null or empty values as given.
		return mailServerAddress;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the Name
	 */
	public String getName() {
		return Name;
	}
	
	/**
	 * Gets the password.
	 *
	 * @return the Password
	 */
	public String getPassword() {
		return Password;
	}
	
	/**
	 * Gets the user email.
	 *
	 * @return the userEmail
	 */
	public String getUserEmail() {
		return userEmail;
	}
	
	/**
	 * Sets the mail server address.
	 *
	 * @param mailServerAddress the mailServerAddress to set
	 */
	public void setMailServerAddress(String mailServerAddress) {
		this.mailServerAddress = mailServerAddress;
	}
	
	/**
	 * Sets the name.
	 *
	 * @param name the Name to set
	 */
	public void setName(String name) {
		// The field is capitalised and the parameter is not, so no this prefix is needed; renaming
		// the field to name would turn this into self-assignment.
		Name = name;
	}
	
	/**
	 * Sets the password.
	 *
	 * @param password the Password to set
	 */
	public void setPassword(String password) {
		Password = password;
	}
	
	/**
	 * Sets the user email.
	 *
	 * @param userEmail the userEmail to set
	 */
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
    
    
       
}
