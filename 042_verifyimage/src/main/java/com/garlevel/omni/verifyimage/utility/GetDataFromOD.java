/*
 * Feeds documents from pdbdocument to VerifyImages.DownloadDocuments along two paths.
 * getDocumentDetails pages through one volume's documents in fixed-size batches from a given
 * offset. After each batch it writes the next offset to imageverificationresume, so a later run
 * can resume there. processRecordsAgian takes document indexes from the configurable query1, calls
 * VerifyImages.deleteFromErrorTable for each and verifies the document again. Both read the static
 * connection and data definition indexes in ImageVerifyMain, which main must set first, and both
 * log and swallow per-document failures.
 */
package com.garlevel.omni.verifyimage.utility;

import com.garlevel.omni.verifyimage.main.ImageVerifyMain;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GetDataFromOD{
    
	/**
	 * With batchsize 100 and currOffset 0, rows 0-99 ordered by documentindex are verified and
	 * offsetval becomes 100, then rows 100-199 follow, and so on; the first empty page ends the
	 * loop without another offset update, and errors are logged rather than thrown.
	 */
	public void getDocumentDetails(int volid,long currOffset){				
		 ResultSet rs = null;
		 PreparedStatement ps = null;
		try {
            String batchsize = GetPropertyValue.getProperty("batchsize");
     		// A missing or non-numeric batchsize throws NumberFormatException, which the generic
     		// catch logs before any page is read.
     		int limit = Integer.parseInt(batchsize);
     		
     		boolean continueProcessing = true;
            while (true) {
                if(ps!=null)
                	ps.close();
                // A scrollable result type is needed because beforeFirst below is not allowed on a
                // forward-only result set.
                ps = ImageVerifyMain.conn.prepareStatement("SELECT volumeid, documentindex, imageindex, documenttype, noofpages, appname," +
                		"datadefinitionindex, name FROM pdbdocument WHERE volumeid = "+ volid+
                		" AND datadefinitionindex in ("+ImageVerifyMain.normalDataDefId+","+ImageVerifyMain.errorDataDefId+") "
                				+ "ORDER BY documentindex LIMIT "+limit+" OFFSET "+currOffset+";",ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
                GetPropertyValue.serviceLog.info("SELECT volumeid, documentindex, imageindex, documenttype, noofpages, appname, " +
                		"datadefinitionindex,name FROM pdbdocument WHERE volumeid = "+ volid+
                		" AND datadefinitionindex in ("+ImageVerifyMain.normalDataDefId+","+ImageVerifyMain.errorDataDefId+") "
                				+ "ORDER BY documentindex LIMIT "+limit+" OFFSET "+currOffset);
                rs = ps.executeQuery();                
                // Reading the first row detects the end of the volume; beforeFirst then rewinds so
                // the loop below also processes that row.
                if(!rs.next()){  
                     continueProcessing=false;
                     break;
                }
                rs.beforeFirst();
               
                while (rs.next()) {
                	String volumeid=rs.getString("volumeid");  
                 	String documentindex = rs.getString("documentindex");
                 	String imageindex = rs.getString("imageindex");
                	rs.getString("documenttype");
					String noofpages = rs.getString("noofpages");	
                	String appname = rs.getString("appname");
                	String documentname =rs.getString("name");
                	int datadefinitionindex=rs.getInt("datadefinitionindex");
                	String cabName = GetPropertyValue.getProperty("databasename");
					String cabIp= GetPropertyValue.getProperty("appserverip");
					VerifyImages verifyImages=new VerifyImages();
					try{
						verifyImages.DownloadDocuments(ImageVerifyMain.conn,documentindex,volumeid,imageindex,noofpages,cabName,cabIp,appname,documentname,datadefinitionindex);					
                	}catch (Throwable t) {
                		GetPropertyValue.serviceErrorLog.info("", t);
                		GetPropertyValue.serviceErrorLog.info( t.getMessage());
					}
                }
                // The offset grows by the full batch size even for a short last page, e.g. 30 rows
                // read from offset 1100 with batchsize 100 store 1200.
                currOffset=currOffset+limit;
                String sql="UPDATE imageverificationresume SET offsetval = "+currOffset+" WHERE volumeid="+volid+";";
                VerifyImages.execUpdateQuery(ImageVerifyMain.conn, sql);
                rs.close();
                if(!continueProcessing){
                	break;
                }               
               }//while			
		}catch(SQLException sqe){
			sqe.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("SQLException Occured --"+sqe);
		}catch(Exception e){
			e.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("Exception Occured --"+e);
		}
		finally{
			try{				
				if(rs!=null)
					rs.close();
				if(ps!=null)
					ps.close();
			}catch (SQLException e) {
				e.printStackTrace();
				 GetPropertyValue.serviceErrorLog.error("Finally Block : SQLException Occured --"+e);
			}	
		}		
	}
	/**
	 * Treats the first column of the query1 result as a document index, looks each index up in
	 * pdbdocument and verifies it again once the error-table delete succeeds. A failed delete
	 * throws inside the try, so the catch ends the whole loop and later indexes are not processed;
	 * no exception escapes despite the throws clause.
	 */
	public static void processRecordsAgian()throws Exception  {
		ResultSet rsDocIndexes=null,rsDocument=null;
		PreparedStatement ps=null;
		GetPropertyValue.pritntConsoleLog("Clean up is going on. Please Wait!!!");
		try{
			GetPropertyValue.serviceLog.info("Proceesing started for records in error table due to SMS error.");
			String getQuery = GetPropertyValue.getProperty("query1");
			// A missing or empty query1 becomes an exception that the catch logs, skipping all
			// reprocessing.
			if(getQuery==null || getQuery.equals("")){
				throw new Exception("Invalid properties file : query1="+getQuery);
			}
			rsDocIndexes = VerifyImages.execQuery(ImageVerifyMain.conn,getQuery);				
			int documentindex=0;
			while(rsDocIndexes.next()){				
				// getInt returns 0 for SQL NULL, so null indexes fall into the invalid branch and
				// are skipped.
				documentindex=rsDocIndexes.getInt(1);
				if(documentindex<=0){
					GetPropertyValue.pritntConsoleLog("Document Index : "+documentindex+" is invalid. Skipping record.");
					continue;
				}
				GetPropertyValue.serviceLog.info("Processing started for Document Index : "+documentindex);
				if(ps!=null)
					ps.close();
				ps = ImageVerifyMain.conn.prepareStatement("SELECT volumeid, imageindex, documenttype, noofpages, appname,"
						+ "datadefinitionindex, name FROM pdbdocument WHERE documentindex = "+ documentindex+ ";");
				GetPropertyValue.serviceLog.info("SELECT volumeid, imageindex, documenttype, noofpages, appname,"
						+ "datadefinitionindex, name FROM pdbdocument WHERE documentindex = "+ documentindex+ ";");
				rsDocument = ps.executeQuery();
				// An index absent from pdbdocument is logged and skipped, not treated as an error.
				if(rsDocument.next()){
					String volumeid=rsDocument.getString("volumeid");
					String imageindex = rsDocument.getString("imageindex");
					rsDocument.getString("documenttype");
					String noofpages = rsDocument.getString("noofpages");	
					String appname = rsDocument.getString("appname");
					String documentname =rsDocument.getString("name");
					int datadefinitionindex=rsDocument.getInt("datadefinitionindex");
					String cabName = GetPropertyValue.getProperty("databasename");
					String cabIp= GetPropertyValue.getProperty("appserverip");
					VerifyImages verifyImages=new VerifyImages();
					if(!VerifyImages.deleteFromErrorTable(ImageVerifyMain.conn, documentindex)){
						GetPropertyValue.serviceErrorLog.info("Can't process record documentindex="+ documentindex+" again.");
						throw new Exception("Can't process record documentindex="+ documentindex+" again.");
					}
					try{
						verifyImages.DownloadDocuments(ImageVerifyMain.conn,documentindex+"",volumeid,imageindex,noofpages,cabName,cabIp,appname,documentname,datadefinitionindex);					
					}catch (Throwable t) {
						GetPropertyValue.serviceErrorLog.info("", t);
						GetPropertyValue.serviceErrorLog.info( t.getMessage());
					}
				}else{
					GetPropertyValue.serviceLog.info("Document with Index : "+documentindex+" not found. Skipping record.");
				}
				rsDocument.close();
			}			
		}catch(SQLException sqe){
			sqe.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("Error in processRecordsAgian method --"+sqe);
		}catch(Exception e){
			e.printStackTrace();
			GetPropertyValue.serviceErrorLog.error("Error in processRecordsAgian method --"+e);
		}
		finally{
			try {
				if(rsDocIndexes!=null)
					rsDocIndexes.close();
				if(rsDocument!=null)
					rsDocument.close();
				if(ps!=null)
					ps.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Printed after the finally block even when an error stopped processing early.
		GetPropertyValue.pritntConsoleLog("Clean up activity completed.");
	}
}
