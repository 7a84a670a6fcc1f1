/*
 * Opens a new PostgreSQL JDBC connection from the database properties; on any failure it prints
 * and logs the error and ends the JVM with exit status 0, so callers do not get a null back.
 */
package com.garlevel.omni.verifyimage.utility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnection {
	public static Connection getConnection(){
		String cabName = GetPropertyValue.getProperty("databasename");
		String dbIp = GetPropertyValue.getProperty("databaseip");
		String dbPort = GetPropertyValue.getProperty("databaseport");
		String dbUName = GetPropertyValue.getProperty("username");
		String dbPass = GetPropertyValue.getProperty("password");
		try{
			Class.forName("org.postgresql.Driver");
			return DriverManager.getConnection("jdbc:postgresql://"+dbIp+":"+dbPort+"/"+cabName,dbUName,dbPass);
		}catch(ClassNotFoundException e){
			System.out.println("ClassNotFoundException Occured");
			e.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("ClassNotFoundException Occured --"+e);
			System.exit(0);
		}catch(SQLException e){
			System.out.println("SQLException Occured");
			GetPropertyValue.serviceErrorLog.error("SQLException Occured --"+e);
			e.printStackTrace();
			System.exit(0);
		}catch(Exception e){
			System.out.println("Exception Occured");
			GetPropertyValue.serviceErrorLog.error("Exception Occured --"+e);
			e.printStackTrace();
			System.exit(0);
		}
		// Needed only to satisfy Java's return rules; each catch above exits first.
		return null;
	}
}
