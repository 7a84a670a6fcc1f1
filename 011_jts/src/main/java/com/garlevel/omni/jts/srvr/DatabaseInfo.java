package com.garlevel.omni.jts.srvr;

/**
 * One CabinetInfo entry of Server.xml, as ServerProperty stores it under the upper-cased cabinet
 * name. The getters come from NGDBCabinetInfo; the lower-case fields are the ones the pools and
 * the admin code read directly.
 */
public class DatabaseInfo extends NGDBCabinetInfo
{
	public String driverName;
	public String driverURL;
	public String userID;
	public String password;
	public String databaseType;
	public char cabinetType;
	public String comment;
	public int noOfMaxConnection;
	public int noOfMinConnection;
	public int queryTimeOut;
	public int expirationAge;
	/** Database server address, port, Oracle service and TNS name (Server.xml IP, Port, Service, TNSNAME). */
	public String IP = "", Service = "", TNSNAME = "";
	public int port;

	public DatabaseInfo(String driverName, String driverURL, String cabinetName, String userName,
			String password, int maxConnection, int minConnection, int queryTimeOut,
			char cabinetType, String databaseType, String comment, int expirationAge)
	{
		super(cabinetName, databaseType, queryTimeOut, driverURL, driverName, 0, comment,
				cabinetType, userName, password, userName);
		this.driverName = driverName;
		this.driverURL = driverURL;
		this.userID = userName;
		this.password = password;
		this.databaseType = databaseType;
		this.cabinetType = cabinetType;
		this.comment = comment;
		this.noOfMaxConnection = maxConnection;
		this.noOfMinConnection = minConnection;
		this.queryTimeOut = queryTimeOut;
		this.expirationAge = expirationAge;
	}
}
