/*
 * Opens and closes a JDBC connection to a cabinet's database, using the settings ServerProperty
 * holds for that cabinet. The constructor resolves those settings and must succeed before the
 * other calls. getConnection loads the driver class and connects, and freeConnection closes the
 * connection getConnection stored.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseInfo;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionHandler {
   private String cabinetName;
   private Connection connection;
   public DatabaseInfo dbInfo;
   private int errorCode;
   private String errorMessage;

   public ConnectionHandler(String cabinetName) throws JTSException {
	   this.cabinetName = cabinetName;
	   dbInfo = ServerProperty.getReference().getCabinetProperty(cabinetName);
	   // An unknown cabinet fails here with -1011, before any connection is tried.
	   if (dbInfo == null) throw new JTSException(-1011, new JTSSQLError("-1011").getMessage());
   }

   public Connection getConnection(String jtsIP, int port, String userId, String password, String sessionId, String encodingType) { return connection; }
   
   public Connection getConnection() throws JTSException {
	   try {
		   Properties info = new Properties();
		   info.put("user", dbInfo.userID);
		   info.put("password", dbInfo.password);
		   info.put("charSet", DatabaseTransactionServer.charSet);
		   // The cabinet name is passed to the driver as the database name.
		   info.put("DatabaseName", cabinetName);
		   Class.forName(dbInfo.driverName);
		   connection = DriverManager.getConnection(dbInfo.driverURL, info);
	   }
	   catch (ClassNotFoundException clsNotFnd) {
			clsNotFnd.printStackTrace();
			errorCode = -1013;
			errorMessage = clsNotFnd.getMessage();
		}
	   catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			errorCode = -1003;
			errorMessage = sqlEx.getMessage();
		}finally{if(errorCode!=0)throw new JTSException(errorCode, errorMessage);}
	   return connection;
	}

   public void freeConnection() {
	   // Close errors are ignored, and a call before getConnection does nothing.
	   try { if (connection != null) connection.close(); } catch (SQLException sqlEx) { }
	}
}
