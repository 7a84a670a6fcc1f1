/*
 * Holds the settings of one cabinet, filled once by the constructor and read back by getters.
 * Several fields are public, so code can also change them directly after construction, and the
 * getters then return the changed values.
 */
package com.garlevel.omni.jts.srvr;

/**
 * An object of this class holds cabinet Information <P> CabinetInfo object
 * stores cabinet name, database type and database name.
 * <P/>
 * 
 * 
 */

public class NGDBCabinetInfo {

	private String CabinetName;
	/**
	 * Public, unlike the private fields around them, so other code can read or reassign these
	 * without a getter.
	 */
	public String DatabaseType,DriverName,driverURL;
	private String Comment, UserName;
	public String userID;
	public String Password;
	private int QueryTimeOut;
	public int DriverType;
	public char CabinetType;

	/**************************************************************************
	 * PUBLIC METHODS
	 *************************************************************************/

	/**
	 * Constructor
	 */
	public NGDBCabinetInfo(String strCabinetName, String strDatabaseType,
			int iQueryTimeOut, String driverURL, String DriverName, int DriverType,
			String sComment, char CabinetType, String strUserName,
			String strPswd, String userID) {
		// Each argument is stored as given with no checks, so a null string reaches its getter
		// unchanged.
		CabinetName = strCabinetName;
		DatabaseType = strDatabaseType;
		QueryTimeOut = iQueryTimeOut;
		Comment = sComment;
		this.DriverName = DriverName;
		this.DriverType=DriverType;
		this.driverURL=driverURL;
		this.CabinetType = CabinetType;
		UserName = strUserName;
		Password = strPswd;
		this.userID = userID;
	}// end of constructor

	public String getDatabaseType() {
		return DatabaseType;
	}

	public String getCabinetName() {
		return CabinetName;
	}

	public int getQueryTimeOut() {
		return QueryTimeOut;
	}

	/**
	 * Returns the same field as getComment.
	 */
	public String getCabinetComment() {
		return Comment;
	}

	public String getDriverName() {
		return DriverName;
	}

	public int getDriverType() {
		return DriverType;
	}
	
	public char getCabinetType() {
		return CabinetType;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	/**
	 * Returns CabinetName, the same value as getCabinetName, because no separate database name is
	 * stored.
	 */
	public String getDatabaseName() {
		return CabinetName;
	}

	public String getComment() {
		return Comment;
	}
	
	public String getDriverURL() {
		return driverURL;
	}
	
	public String getUserID() {
		return userID;
	}

}// end of class
