/*
 * Runs the SQLReplicateVolBlock stored procedure for one volume block and turns its reply into an
 * XML response string. Five request values are parsed to numbers and bound in order. The first
 * result row gives a status followed by twelve block and replication columns. A second result set
 * lists replicated document indexes, and it is read only when the status is zero. A NoOfDocuments
 * count is inserted ahead of that list once it has been counted, and any failure is logged, mapped
 * to a numeric code and rethrown as JTSException after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ImageServer ReplicateVolBlock transaction implementation.
 *
 **/

public class NGOISReplicateVolBlock extends NGOServerInterface {

	//executes SQLReplicateVolBlock
	public String execute(Connection con, XMLParser defaultParser, XMLGenerator generator) throws JTSException {
		CallableStatement cstmt = null;
		ResultSet resultSet = null;
		// dataStartPoint records the buffer offset where the document list begins, so the count
		// can be inserted there afterwards. noOfDocs counts the ReplicatedDoc elements written.
		int errCode=0, dataStartPoint=0, noOfDocs = 0;
		String errString=null, name= null;
		StringBuffer buff=null;
		try {
			int index = 0;
			dataStartPoint = 0;
			String cabinetName = defaultParser.getValueOf("CabinetName");
			// The placeholders are filled by position through the pre-incremented index, so the
			// order of the set calls below must match the procedure's parameter order.
			cstmt = con.prepareCall("exec SQLReplicateVolBlock ?,?,?,?,?");

			// A missing or non-numeric value, or one outside the short range of -32768 to 32767,
			// throws NumberFormatException, which is reported as -1012. Of the five values, only
			// UserId is bound as an int.
			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("VolumeIndex")));
			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("VolBlockIndex")));
			cstmt.setShort(++index,Short.parseShort(defaultParser.getValueOf("ReplicationSite")));
			cstmt.setInt(++index,Integer.parseInt(defaultParser.getValueOf("UserId")));
			cstmt.setShort(++index,Short.parseShort(defaultParser.getValueOf("ProcessId")));

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

			cstmt.execute();

			resultSet = cstmt.getResultSet();
			buff = new StringBuffer(500);
			buff.append(generator
					.createOutputFile("NGOISReplicateVolBlock"));

			int status = 0;
			// Status stays 0 when no row comes back, so that case writes no Status element and is
			// treated like success.
			if (resultSet != null && resultSet.next()) {
				status = resultSet.getInt(1);
				buff.append(generator.writeValueOf("Status", String.valueOf(status)));
			}

			// A nonzero status adds a readable Error message but does not stop the column reads
			// below, which all use the same first row.
			if (status != 0){
				buff.append(generator.writeValueOf("Error",
						JTSDBError.getMessage(status)));
			}

			// wasNull reports on the column read most recently, so it must follow each getString
			// directly. A SQL NULL string is written as an empty value instead of being trimmed.
			String volName = resultSet.getString(2);
			buff.append(generator.writeValueOf("VolumeName", resultSet.wasNull() ? "" : volName.trim()));
			// The numeric getters return 0 for a SQL NULL, so those columns are written as 0 in
			// that case.
			buff.append(generator.writeValueOf("VolBlockSize", String.valueOf(resultSet.getShort(3))));

			name = resultSet.getString(4);
			buff.append(generator.writeValueOf("ReplicateType", resultSet.wasNull() ? "" : name.trim()));

			buff.append(generator.writeValueOf("NewVolumeBlockId", String.valueOf(resultSet.getShort(5))));
			buff.append(generator.writeValueOf("DocsReplicated", String.valueOf(resultSet.getInt(6))));
			name = resultSet.getString(7);
			buff.append(generator.writeValueOf("ReplicatePath", resultSet.wasNull() ? "" : name.trim()));
			name = resultSet.getString(8);
			buff.append(generator.writeValueOf("ReplicateSiteAddress", resultSet.wasNull() ? "" : name.trim()));

			buff.append(generator.writeValueOf("ReplicatePortId", String.valueOf(resultSet.getShort(9))));
			buff.append(generator.writeValueOf("HomeSite", String.valueOf(resultSet.getShort(10))));
			buff.append(generator.writeValueOf("LockByUser", String.valueOf(resultSet.getInt(11))));
			buff.append(generator.writeValueOf("ProcessId", String.valueOf(resultSet.getShort(12))));
			buff.append(generator.writeValueOf("CreateVolBlock", String.valueOf(resultSet.getShort(13))));

			// The offset is taken after the fixed fields, so the count lands between them and the
			// first ReplicatedDoc.
			dataStartPoint = buff.length();

			// getMoreResults is evaluated first, so the statement moves to the next result even
			// when a nonzero status skips the list.
			if (cstmt.getMoreResults() && status==0) {
				resultSet = cstmt.getResultSet();				
				while (resultSet.next()) {
					buff.append("<ReplicatedDoc>\n");
					buff.append(generator.writeValueOf("DocumentISIndex", String
							.valueOf(resultSet.getInt(1))));
					buff.append("</ReplicatedDoc>\n");
					noOfDocs++;
				}
			}

			// Example: with dataStartPoint at 400 and three documents appended, NoOfDocuments 3 is
			// inserted at offset 400, ahead of the three blocks. With no second result set, 0 is
			// still inserted.
			buff.insert(dataStartPoint, generator.writeValueOf("NoOfDocuments",
					String.valueOf(noOfDocs)));

			buff.append(generator.closeOutputFile("NGOISReplicateVolBlock"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			// NumberFormatException and NullPointerException are caught ahead of the general
			// Exception handler because they are subclasses of it. Neither sets errString.
			errCode = -1003;
			errString = e.getMessage();
		} catch (NumberFormatException nfe) {
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
		} catch (NullPointerException npe) {
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errString = e.toString();
		} catch (Error err) {
			DatabaseTransactionServer.errorlog.debug("",err);
			errCode = -1000;
			errString = err.toString();
		} finally {
			// The statement is closed on every path, and a failure to close is ignored so it
			// cannot replace the mapped error code.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException sqle) {
			}
			if (errCode != 0) {
				// The exception is thrown after cleanup, so the return below runs only on success,
				// when buff has been built.
				throw new JTSException(errCode, errString);
			}
		}

		return buff.toString();
	} //end of execute
}
