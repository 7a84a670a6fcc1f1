/*
 * Prepares and starts an image verification run against a PostgreSQL document store. It opens the
 * shared connection and creates the resume, report and offset-error tables when they are absent.
 * It stores the two data definition indexes in static fields that GetDataFromOD reads, so these
 * steps must finish before any document is processed. Each volume then gets one resume row holding
 * its document count. When every volume is seeded and none is pending, the run reprocesses error
 * records and offers report generation, then exits; otherwise it resets interrupted volumes, asks
 * for confirmation and hands over to ServicePollingMulti.
 */
package com.garlevel.omni.verifyimage.main;

import com.garlevel.omni.verifyimage.utility.DBConnection;
import com.garlevel.omni.verifyimage.utility.GetDataFromOD;
import com.garlevel.omni.verifyimage.utility.GetPropertyValue;
import com.garlevel.omni.verifyimage.utility.ServicePollingMulti;
import com.garlevel.omni.verifyimage.utility.VerifyImages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ImageVerifyMain {
	/**
	 * Status values stored in imageverificationresume.status; the pending check further down uses
	 * the literals 0 and 1, which are DEFAULT_STATUS and INPROCESS_STATUS.
	 */
	public static final int DEFAULT_STATUS = 0, INPROCESS_STATUS = 1, PROCESSED_STATUS = 2, ERROR_STATUS = 3;
	/**
	 * Single connection shared with GetDataFromOD through this static field; the finally block of
	 * main closes it once polling returns or an error is caught.
	 */
	public static Connection conn = null;
	/**
	 * Set once from pdbdatadefinition; both the per-volume count and the paging query in
	 * GetDataFromOD filter on exactly these two values.
	 */
	public static int normalDataDefId,errorDataDefId;
	public static void main(String[ ] args) {
		GetPropertyValue.getLogDetails();
		ResultSet rs=null,rs1=null,rs2=null,rs3=null,rs4=null,rs5=null,rsMaxOff=null,rsCheck = null;				
		try{
			conn = DBConnection.getConnection();
			ArrayList<Integer> al_volid = new ArrayList<Integer>();
			rs = VerifyImages.execQuery(conn, "SELECT distinct volumeid FROM isVolume order by volumeid;");
			while(rs.next()){
				al_volid.add(rs.getInt("volumeid"));
			}
			rs.close();
			String qs=null;
			DatabaseMetaData dbm = conn.getMetaData();				
			// PostgreSQL folds unquoted table names to lowercase, so the lowercase pattern matches
			// the table created below; a non-empty result means the table already exists.
			rs1 = dbm.getTables(null, null, "imageverificationresume", null);
			if (rs1 != null && rs1.next()) {
				GetPropertyValue.serviceLog.info("imageverificationresume Table Exists");
			} else {
				qs="CREATE TABLE imageverificationresume(volumeid bigint,offsetval bigint DEFAULT 0,maxoffsetval bigint DEFAULT 0,status int DEFAULT 0);";					
				VerifyImages.execUpdateQuery(conn,qs);
			}
			rs1.close();
			DatabaseMetaData dbm1 = conn.getMetaData();				
			rs2 = dbm1.getTables(null, null, "imageverificationreport", null);
			if (rs2 != null && rs2.next()) {
				GetPropertyValue.serviceLog.info("imageverificationreport Table Exists");
			} else {
				qs="CREATE TABLE imageverificationreport(policynumber bigint,batchnumber character varying(50),"
						+ "name character varying(255),folderindex bigint,documentindex bigint,entrydatetime timestamp without time zone,"
						+ "remarks character varying(2000),branchcode character varying(4),CONSTRAINT pk_imageverificationindex "
						+ "PRIMARY KEY (documentindex),uploadlabel character varying(50),Status varchar(255) DEFAULT 'Not Uploaded',"
						+ "remarks_iffupload varchar(255) DEFAULT 'NA');";					
				VerifyImages.execUpdateQuery(conn,qs);
			}
			rs2.close();
			DatabaseMetaData dbm2 = conn.getMetaData();				
			rs2 = dbm2.getTables(null, null, "tempimageverifyreport_offseterror", null);
			if (rs2 != null && rs2.next()) {
				GetPropertyValue.serviceLog.info("tempimageverifyreport_offseterror Table Exists");
			} else {
				qs="CREATE TABLE tempimageverifyreport_offseterror(policynumber bigint,batchnumber character varying(50),"
						+ "name character varying(255),folderindex bigint,documentindex bigint,entrydatetime timestamp without time zone,"
						+ "remarks character varying(2000),branchcode character varying(4),uploadlabel character varying(50),CONSTRAINT pk_imageverificationindex_error "
						+ "PRIMARY KEY (documentindex));";					
				VerifyImages.execUpdateQuery(conn,qs);
			}
			rs2.close();
			String query1 = "select datadefindex from pdbdatadefinition where lower(datadefname)='policy document';";
			rs4=VerifyImages.execQuery(conn,query1);
			// A missing definition aborts the run: the catch below logs the exception, so no
			// seeding or polling happens.
			if(rs4==null ||!rs4.next()){
				throw new Exception("Error in fetching datadefindex for policy document");
			}
			normalDataDefId=rs4.getInt(1);
			rs4.close();
			query1 = "select datadefindex from pdbdatadefinition where lower(datadefname)='error-policy document';";
			rs5=VerifyImages.execQuery(conn,query1);
			if(rs5==null ||!rs5.next()){
				throw new Exception("Error in fetching datadefindex for error-policy document");
			}
			errorDataDefId=rs5.getInt(1);
			rs5.close();			
			String sql1 = "SELECT volumeid FROM imageverificationresume ";
			rs3 = VerifyImages.execQuery(conn,sql1);
			ArrayList<Integer> al_seeded = new ArrayList<Integer>();
			while(rs3.next()){
				al_seeded.add(rs3.getInt("volumeid"));
			}

			// A resume table without a row for every volume means a first run or an interrupted
			// seeding. For example, a volume with 1200 matching
			// documents gets offsetval 0, maxoffsetval 1200 and status 0.
			if(!al_seeded.containsAll(al_volid)){					
				// Only volumes without a resume row are inserted, so volumes seeded on an earlier
				// run keep their offsets and status.
				for(int i:al_volid){					
					if(al_seeded.contains(i)){
						continue;
					}
					int maxOffset=0;
					// Counting with the same two definition filters as the paging query keeps
					// maxoffsetval equal to the number of rows that paging walks for this volume.
					String maxOffsetQuery="select count(1) from pdbdocument where volumeid="+i+" and (datadefinitionindex="+normalDataDefId+" or datadefinitionindex="+errorDataDefId+")";
					rsMaxOff = VerifyImages.execQuery(conn,maxOffsetQuery);
					if(rsMaxOff!=null && rsMaxOff.next()){
						maxOffset=rsMaxOff.getInt(1);
					}
					rsMaxOff.close();
					String sql = "INSERT INTO imageverificationresume (volumeid,maxoffsetval) VALUES ("+i+","+maxOffset+");";
					VerifyImages.execUpdateQuery(conn,sql);
				}
			}
			else{
				// Rows in status 0 or 1 still need work; when none match, no volume is left to
				// verify and the run switches to cleanup and reporting instead of polling.
				String sqlCheck = "SELECT volumeid FROM imageverificationresume where status in (0,1)";
				rsCheck = VerifyImages.execQuery(conn,sqlCheck);
				if(!rsCheck.next()){
					// Error records are reprocessed before the prompt, so this happens whether or
					// not the report is then generated.
					GetDataFromOD.processRecordsAgian();
					GetPropertyValue.pritntConsoleLog("No Records are available for further processing.");
					GetPropertyValue.pritntConsoleLog("Utility is going to generate final report. Report Generation can only be done on Database Server.");
					GetPropertyValue.pritntConsoleLog("Ensure you are running utility on Database Server.");
					GetPropertyValue.pritntConsoleLog("Press 'Y' for Yes, 'N' for No.");
					String input=GetPropertyValue.readConsole();
					if(input.equalsIgnoreCase("y") || input.equalsIgnoreCase("yes")){
						GetPropertyValue.pritntConsoleLog("#Report Generation Started#");
						// A false result becomes an exception that the catch below logs, so the
						// run ends without reaching the exit call.
						if(!VerifyImages.generateOutputFile(conn)){
							throw new Exception("Error occured in generating output file.");
						}
						GetPropertyValue.pritntConsoleLog("#Report Generation Ends#");
						System.exit(0);
					}else{
						GetPropertyValue.pritntConsoleLog("Exiting Utility!!!");
						System.exit(0);
					}
				}
				rsCheck.close();
			}
			// Volumes left in progress by an interrupted run go back to pending so polling picks
			// them up again; this runs after a fresh seeding as well as after a resume.
			String updateQuery="update imageverificationresume set status="+DEFAULT_STATUS+" where status="+INPROCESS_STATUS+";";
			VerifyImages.execUpdateQuery(conn,updateQuery);
			rs3.close();					
			GetPropertyValue.pritntConsoleLog("Utility is going to Verify Images. Ensure you are Running Utility on Application Server for Faster Processing.");
			GetPropertyValue.pritntConsoleLog("Press 'Y' for Yes, 'N' for No.");
			String input=GetPropertyValue.readConsole();
			// Any answer other than y or yes, in any letter case, stops the run before polling.
			if(!(input.equalsIgnoreCase("y") || input.equalsIgnoreCase("yes"))){
				GetPropertyValue.pritntConsoleLog("Exiting Utility!!!");
				System.exit(0);
			}
			String sleepTimeText = GetPropertyValue.getProperty("servicesleeptime");		
			// The property is in seconds and is converted to milliseconds, e.g. 30 becomes 30000;
			// a missing or non-numeric value throws NumberFormatException, which the generic catch
			// logs.
			long sleepTimeSeconds = Long.parseLong(sleepTimeText);			
			new ServicePollingMulti(sleepTimeSeconds*1000).StartPolling();	

		}catch (SQLException sqe) {
			sqe.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("Error in main method --" + sqe);
		}catch(Exception e){
			e.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("Error in main method --" + e);
		}
		finally{
			try {
				// Result sets already closed earlier are closed again here, which JDBC treats as a
				// no-op; the connection is closed last.
				if(rs!=null)
					rs.close();
				if(rs1!=null)
					rs1.close();
				if(rs2!=null)
					rs2.close();
				if(rs3!=null)
					rs3.close();
				if(rs4!=null)
					rs4.close();
				if(rs5!=null)
					rs5.close();	
				if(rsMaxOff!=null)
					rsMaxOff.close();
				if(rsCheck!=null)
					rsCheck.close();
				if(conn!=null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
