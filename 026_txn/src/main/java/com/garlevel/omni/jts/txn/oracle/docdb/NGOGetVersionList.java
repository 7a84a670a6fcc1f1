/*
 * Calls the PRTGetDocVersions stored procedure and builds an XML list of one document's versions.
 * The start version, record count and identifiers come from the request and are bound as inputs.
 * Out parameters give a checkout status, the status, the fetched and total counts, the login
 * user's rights and a cursor of versions. The status picks one of three outputs: a "no versions"
 * reply with zero counts, a full Versions list, or an Error with LoginUserRights. Failures are
 * logged, mapped to codes, and thrown as JTSException after the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOGetVersionList extends NGOServerInterface {

	/**
	 * Used as the root tag name for both createOutputFile and closeOutputFile.
	 */
	static final String NGOGetVersionList = "NGOGetVersionList";
	public String execute(Connection con,XMLParser reqParser,XMLGenerator xmlGen) throws JTSException{
		int errCode = 0;String errDesc = null;
		StringBuffer outputXML = null;
		CallableStatement cstmt = null;
		short btchSize = 0;
		BigDecimal startVersionNo=null;
		short noOfRecordsToFetch = 0;
		ResultSet versionList = null;
		try{
			String cabinetName = reqParser.getValueOf("CabinetName");
			int userDBId = Integer.parseInt(reqParser.getValueOf("UserDBId"));
			int documentIndex = Integer.parseInt(reqParser.getValueOf("DocumentIndex"));
			//keep only one digit after the decimal point of the version
			String startVersion=reqParser.getValueOf("StartVersion");
			// For example, "2.37" has its point at index 1, so substring(0, 3) gives "2.3", and
			// "5" stays unchanged. A value that ends at the point, such as "3.", makes substring
			// throw StringIndexOutOfBoundsException, which is reported as -1000.
			startVersion=(startVersion.indexOf('.') < 0 ? startVersion : startVersion.substring(0, startVersion.indexOf('.')+2));
			startVersionNo=new BigDecimal(startVersion);

			noOfRecordsToFetch = Short.parseShort(reqParser.getValueOf("NoOfRecordsToFetch"));
			// The batch is the smaller of the requested count and the server batch size. For
			// example, a request for 200 with a batch size of 100 binds 100, and a request for 20
			// binds 20.
			if(noOfRecordsToFetch < (short)DatabaseTransactionServer.batchSize){btchSize = noOfRecordsToFetch;}else{btchSize = (short)DatabaseTransactionServer.batchSize;}
			cstmt = con.prepareCall("{call PRTGetDocVersions(?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1,userDBId);
			cstmt.setString(2,DatabaseTransactionServer.hostName);

			cstmt.setInt(3,documentIndex);

			cstmt.setBigDecimal(4,startVersionNo);
			cstmt.setShort (5,btchSize);
			// Out parameters 6 to 10 are checkout status, status, records fetched, total records
			// and login user rights. Parameter 11 is the version cursor.
			cstmt.registerOutParameter(6,java.sql.Types.CHAR);
			cstmt.registerOutParameter(7,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(8,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(9,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(10,java.sql.Types.CHAR);
			cstmt.registerOutParameter(11,-10);//OracleTypes.CURSOR
			ServerProperty serverPropertyObj = ServerProperty.getReference();
			int queryTimeout = serverPropertyObj.getQueryTimeout(cabinetName);
			cstmt.setQueryTimeout(queryTimeout);
			cstmt.execute();
			outputXML = new StringBuffer(500);

			outputXML.append(xmlGen.createOutputFile(NGOGetVersionList));

			int status = cstmt.getInt(7);

			//-50112 (no versions found) is reported as success
			if(status == -50112)
				outputXML.append(xmlGen.writeValueOf( "Status", String.valueOf(0)));
			else
				outputXML.append(xmlGen.writeValueOf( "Status", String.valueOf(status)));
			// -50112 lists no versions and carries zero counts, with no Error.
			if(status == -50112){
				outputXML.append(xmlGen.writeValueOf("NoOfRecordsFetched", "0"));
				outputXML.append(xmlGen.writeValueOf("TotalNoOfRecords", "0"));
			}
			else if(status >= 0){
				// The checkout status and both counts are only read on this branch, so failed
				// calls never include them.
				outputXML.append(xmlGen.writeValueOf("CheckoutStatus",cstmt.getString(6)));
				outputXML.append(xmlGen.writeValueOf("NoOfRecordsFetched",String.valueOf(cstmt.getShort(8))));
				outputXML.append(xmlGen.writeValueOf("TotalNoOfRecords",String.valueOf(cstmt.getShort(9))));
				versionList =(ResultSet) cstmt.getObject(11);
				outputXML.append("<Versions>\n");
				// The cursor is used without a null check, so a null cursor on a non-negative
				// status would end in a NullPointerException and -1001.
				while(versionList.next()){
					outputXML.append("<Version>\n");
					outputXML.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(versionList.getInt(1))));
					outputXML.append(xmlGen.writeValueOf("ParentFolderIndex", String.valueOf(versionList.getInt(2))));
					// getBigDecimal with scale 1 prints whole versions with one decimal place, so
					// a stored 2 is written as "2.0".
					outputXML.append(xmlGen.writeValueOf("VersionNo", String.valueOf(versionList.getBigDecimal(3,1))));
					String versionComment=versionList.getString(4);
					outputXML.append(xmlGen.writeValueOf("VersionComment", versionList.wasNull() ? null : versionComment.trim()));
					String creationDateTime=versionList.getString(5);
					outputXML.append(xmlGen.writeValueOf("CreationDateTime", versionList.wasNull() ? null : creationDateTime.trim()));
					String name=versionList.getString(6);
					outputXML.append(xmlGen.writeValueOf("Name", versionList.wasNull() ? null : name.trim()));
					//ISIndex is written as ISIndex#ISPageIndex
					int isIndex = versionList.getInt(9);
					StringBuffer ISIndex = new StringBuffer();
					ISIndex.append(String.valueOf(isIndex));
					int ISPageIndex = versionList.getInt(10);
					ISIndex.append("#").append(String.valueOf(ISPageIndex));
					outputXML.append(xmlGen.writeValueOf("ISIndex", ISIndex.toString()));
					outputXML.append(xmlGen.writeValueOf("NoOfPages", String.valueOf(versionList.getInt(11))));
					String lockFlag=versionList.getString(12);
					outputXML.append(xmlGen.writeValueOf("LockFlag", versionList.wasNull() ? null : lockFlag.trim()));
					// getInt returns 0 for SQL NULL, so a NULL LockByUser is written as "0".
					outputXML.append(xmlGen.writeValueOf("LockByUser", String.valueOf(versionList.getInt(13))));
					String createdByApplication=versionList.getString(14);
					outputXML.append(xmlGen.writeValueOf("CreatedByAppName", versionList.wasNull() ? null : createdByApplication.trim()));
					int documentSize = versionList.getInt(15);
					// getInt returns 0 for NULL, so wasNull is what tells a NULL size apart from a
					// real 0.
					outputXML.append(xmlGen.writeValueOf("DocumentSize", versionList.wasNull() ? null : String.valueOf(documentSize)));
					String ftsFlag=versionList.getString(16);
					outputXML.append(xmlGen.writeValueOf("FTSFlag",versionList.wasNull() ? null : ftsFlag.trim()));
					String pullPrintFlag=versionList.getString(17);
					outputXML.append(xmlGen.writeValueOf("PullPrintFlag", versionList.wasNull() ? null : pullPrintFlag.trim()));
					String documentType=versionList.getString(18);
					outputXML.append(xmlGen.writeValueOf("DocumentType",versionList.wasNull() ? null : documentType.trim()));
					String owner=versionList.getString(19);
					outputXML.append(xmlGen.writeValueOf("Owner", versionList.wasNull() ? null : owner.trim()));
					String createdByUser=versionList.getString(20);
					outputXML.append(xmlGen.writeValueOf("CreatedByUser", versionList.wasNull() ? null : createdByUser.trim()));
					outputXML.append("</Version>\n");
				}
				// The cursor is closed only after every row has been rendered and before the
				// closing Versions tag.
				versionList.close();
				versionList=null;
				outputXML.append("</Versions>\n");
			}
			else{
				outputXML.append(xmlGen.writeValueOf( "Error", JTSDBError.getMessage(status, con, userDBId)));
				// The login rights out parameter is only read when the status is negative and is
				// not -50112. It is written as it was returned, with no trim or null check.
				String LoginUserRights = cstmt.getString(10);
				outputXML.append(xmlGen.writeValueOf("LoginUserRights",LoginUserRights));
			}
			outputXML.append(xmlGen.closeOutputFile(NGOGetVersionList));
		}catch (SQLException sqlErr){
			DatabaseTransactionServer.errorlog.debug("", sqlErr);
			// With no vendor error code, the description comes from the SQLState, for example
			// "<JTSSQLError text>(SQL State : 08S01)". Otherwise the driver's message is used.
			errCode = -1003;
			if(sqlErr.getErrorCode() == 0)
			{
				errDesc= new JTSSQLError(sqlErr.getSQLState()).getMessage()+"(SQL State : "+sqlErr.getSQLState()+")";
			}
			else
				errDesc = sqlErr.getMessage();
		} catch(NumberFormatException nfe){
			// Parse failures and null pointers set only a code, so the thrown JTSException has a
			// null description.
			DatabaseTransactionServer.errorlog.debug("", nfe);
			errCode = -1012;
		} catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug("", npe);
			errCode = -1001;
		} catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("", e);
			errCode = -1000;
			errDesc = e.toString();
		} catch(Error er){
			DatabaseTransactionServer.errorlog.debug("", er);
			errCode = -1000;
			errDesc = er.toString();
		} finally{try{
				// Errors from close are swallowed so they cannot replace the error code. The throw
				// comes after the close, so the statement is released before the caller sees the
				// failure.
				if(cstmt!=null)
					cstmt.close();
				cstmt = null;
			}catch (Exception ex) {}

			if (errCode != 0)
				throw new JTSException(errCode, errDesc);

		}//End of finally block
		// This line is only reached when the try block completed, because every catch sets a
		// non-zero code that finally throws.
		return outputXML.toString();
	}
}
