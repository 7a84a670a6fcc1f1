/*
 * Finds the external table name configured for a cabinet, process definition and external object.
 * The eight columns of the matching EXTDBCONFTABLE row are cached in a shared synchronized map
 * keyed by the three values joined with a separator, so the database is queried only on a cache
 * miss. A miss opens a connection through NGDBConnection, which the finally block returns along
 * with the statement and result set; every failure reaches the caller as a JTSException with code
 * 500.
 */
package com.garlevel.omni.jts.util;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WFSExtDB {

	private static Map extconInfoHash = Collections.synchronizedMap(new HashMap());

	public static String getTableName(String cabinetName, int procDefID, int ExtObjectID) throws JTSException {
		Connection con = null;
		String tableName = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		char separatorChar = (char) 21;
		String separator = "" + separatorChar;
		
		try {			
			// The separator keeps keys apart: cabinet a1 with definition 2 and cabinet a with
			// definition 12 would give the same text if the values were simply joined.
			String[] coninfo = (String[]) extconInfoHash.get(cabinetName + separator + procDefID + separator + ExtObjectID);
			
			if(coninfo == null){
				con = NGDBConnection.getDBConnection(cabinetName, "");				
				int dbType = ServerProperty.getReference().getDBType(cabinetName);	

				String table =" EXTDBCONFTABLE "; 
				String colNames = "DatabaseType , DatabaseName , UserId , PWD , TableName  , HostName , Service , Port";
				pstmt = con.prepareStatement(" SELECT "+colNames+" FROM "+table+WFSUtil.getTableLockHintStr(dbType)+"  where ProcessDefID =  ? and ExtObjId = ? ");
				
				pstmt.setInt(1, procDefID);
				pstmt.setInt(2, ExtObjectID);
				
				pstmt.execute();
				rs = pstmt.getResultSet();
				if (rs.next()) {
					coninfo = new String[8];
					coninfo[0] = rs.getString(1);	//db type
					coninfo[1] = rs.getString(2);	//db name
					coninfo[2] = rs.getString(3);	//user id
					coninfo[3] = rs.getString(4);	//pwd
					coninfo[4] = rs.getString(5);	//tablename
					coninfo[5] = rs.getString(6);	//host
					coninfo[6] = rs.getString(7);   //service
					coninfo[7] = rs.getString(8);   //port					
				}else{
					// This exception is caught below and wrapped again, so a missing row also
					// surfaces as code 500 carrying this exception's text.
					throw new JTSException(500);
				}				
				extconInfoHash.put(cabinetName + separator + procDefID + separator + ExtObjectID, coninfo);
					
			}
			tableName = coninfo[4];
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			return tableName;
		} catch (Exception e) {			
			throw new JTSException(500, e.toString() ); 
		} finally {
			try {				
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException e) {
			}
			try {				
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (SQLException e) {
			}
			try {
				if (con != null) {
					NGDBConnection.closeDBConnection(con, "");
				}
			} catch (Exception e) {
			}
		}

	}

}
