package com.garlevel.omni.wf.exception;

/**
 * The Class PSException.
 */
public class PSException extends Exception {
	
	/** The str main code. */
	private String strMainCode;
	
	/** The str sub error code. */
	private String strSubErrorCode;
	
	/** The str type of error. */
	private String strTypeOfError;
	
	/** The str subject. */
	private String strSubject;
	
	/** The str description. */
	private String strDescription;
	
	/** The str source. */
	private String strSource;
	
	/** The log flag. */
	private String logFlag;
	
	
	/**
	 * Instantiates a new PS exception.
	 *
	 * @param strMainCode the str main code
	 * @param strSubErrorCode the str sub error code
	 * @param strTypeOfError the str type of error
	 * @param strSubject the str subject
	 * @param strDescription the str description
	 * @param strSource the str source
	 * @param logFlag the log flag
	 */
	public PSException(String strMainCode, String strSubErrorCode,
			String strTypeOfError, String strSubject, String strDescription,
			String strSource,String logFlag) {
		// super() is called without a message, so getMessage() is null and callers must read the
		// error through the getters below.
		super();
		this.strMainCode = strMainCode;
		this.strSubErrorCode = strSubErrorCode;
		this.strTypeOfError = strTypeOfError;
		this.strSubject = strSubject;
		this.strDescription = strDescription;
		this.strSource = strSource;
		this.logFlag = logFlag;
	}

	/**
	 * Instantiates a new PS exception.
	 *
	 * @param strMainCode the str main code
	 * @param strSubErrorCode the str sub error code
	 * @param strTypeOfError the str type of error
	 * @param strSubject the str subject
	 * @param strDescription the str description
	 * @param strSource the str source
	 */
	public PSException(String strMainCode, String strSubErrorCode,
			String strTypeOfError, String strSubject, String strDescription,
			String strSource) {
		// The six-argument form sets the log flag to "0", so getLogFlag() returns "0" rather than
		// null when no flag is given.
		this( strMainCode, strSubErrorCode, strTypeOfError, strSubject, strDescription, 
			  strSource, "0");		 
	}
	
	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	public String getSource() {
		return strSource;
	}
	
	/**
	 * Gets the main code.
	 *
	 * @return the main code
	 */
	public String getMainCode() {
		// Codes are kept as the strings passed in, with no parsing or check, so a null or
		// non-numeric code reaches the caller unchanged.
		return strMainCode;
	}
	
	/**
	 * Gets the sub error code.
	 *
	 * @return the sub error code
	 */
	public String getSubErrorCode() {
		return strSubErrorCode;
	}
	
	/**
	 * Gets the type of error.
	 *
	 * @return the type of error
	 */
	public String getTypeOfError() {
		return strTypeOfError;
	}
	
	/**
	 * Gets the subject.
	 *
	 * @return the subject
	 */
	public String getSubject() {
		return strSubject;
	}
	
	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return strDescription;
	}

	/**
	 * Gets the log flag.
	 *
	 * @return the logFlag
	 */
	public String getLogFlag() {
		return logFlag;
	}
}
