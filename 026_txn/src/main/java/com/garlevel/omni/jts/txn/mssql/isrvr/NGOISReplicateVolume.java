/*
 * Runs the SQLReplicateVolume stored procedure for a volume and a replication site and turns the
 * reply into XML. The first result row carries a status. A negative status yields an Error
 * element; otherwise ten volume and replication columns from that same row are written. Only a
 * status of exactly zero leads to reading a second result set of replicated document indexes, with
 * a count inserted ahead of that list when it is not empty. Failures are logged, mapped to error
 * codes and rethrown as JTSException after the statement is closed.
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
 * ImageServer ReplicateVolume transaction implementation.
 *  
**/

public class NGOISReplicateVolume extends NGOServerInterface
{

	//executes SQLReplicateVolume
	public String execute(Connection con, XMLParser defaultParser, XMLGenerator generator) throws JTSException {
		CallableStatement cstmt = null;
		ResultSet resultSet = null;
		int errCode=0;
		String errString=null;
		StringBuffer buff=null;
		try {

			int index = 0;
			String cabinetName = defaultParser.getValueOf("CabinetName");
			// The two placeholders are bound in order: volume index, then replication site, both
			// parsed as shorts.
			cstmt = con.prepareCall("exec SQLReplicateVolume ?,?");

			cstmt.setShort(++index, Short.parseShort(defaultParser.getValueOf("VolumeIndex")));
			cstmt.setShort(++index,Short.parseShort(defaultParser.getValueOf("ReplicationSite")));

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

			cstmt.execute();

			resultSet = cstmt.getResultSet();
			buff = new StringBuffer(500);
			buff.append(generator.createOutputFile("NGOISReplicateVolume"));

			int status = 0;
			// Status defaults to 0 when no row is returned.
			if (resultSet != null && resultSet.next()) {
				status = resultSet.getInt(1);
				buff.append(generator.writeValueOf("Status", String.valueOf(status)));
			}

			// Only negative values count as errors here. A positive status still writes the row's
			// columns, but the document list below requires exactly zero.
			if (status < 0){
				buff.append(generator.writeValueOf("Error",
						JTSDBError.getMessage(status)));
			}
			else{
				// Each getString is followed at once by wasNull, so a SQL NULL is written as an
				// empty value rather than trimmed.
				String vName = resultSet.getString(2);
				buff.append(generator.writeValueOf("VolumeName",resultSet.wasNull() ? "" : vName.trim()));
				buff.append(generator.writeValueOf("VolBlockSize", String.valueOf(resultSet.getShort(3))));

				String type = resultSet.getString(4);
				buff.append(generator.writeValueOf("ReplicateType", resultSet.wasNull() ? null : type.trim()));

				buff.append(generator.writeValueOf("NewVolumeBlockId", String.valueOf(resultSet.getShort(5))));
				buff.append(generator.writeValueOf("DocsReplicated", String.valueOf(resultSet.getInt(6))));
				buff.append(generator.writeValueOf("NoOfDocsToReplicate", String.valueOf(resultSet.getInt(7))));
				String path = resultSet.getString(8);
				buff.append(generator.writeValueOf("ReplicatePath",resultSet.wasNull() ? "" : path.trim()));
				String rsAddr = resultSet.getString(9);
				buff.append(generator.writeValueOf("ReplicateSiteAddress",resultSet.wasNull() ? "" : rsAddr.trim()));

				buff.append(generator.writeValueOf("ReplicatePortId", String.valueOf(resultSet.getShort(10))));
				buff.append(generator.writeValueOf("HomeSite", String.valueOf(resultSet.getShort(11))));
			}

			int noOfDocsReplicated = 0 ;

			// The offset is recorded before any ReplicatedDoc is appended, so the count can be
			// placed ahead of the list.
			int dataStartPoint = buff.length();

			// If the stored procedure fails, then this part won't execute
			if(status == 0){
				// Example: status 1 writes the volume columns but skips this block, so neither
				// ReplicatedDoc nor NoOfDocuments appears in the reply.
				if (cstmt.getMoreResults()) {
					resultSet = cstmt.getResultSet();
					while (resultSet.next()) {
						buff.append("<ReplicatedDoc>\n");
						buff.append(generator.writeValueOf("DocumentISIndex", String.valueOf(resultSet
								.getInt(1))));
						buff.append("</ReplicatedDoc>\n");
						noOfDocsReplicated++;
					}
				}

				// An empty list leaves the NoOfDocuments element out entirely. Two documents
				// insert NoOfDocuments 2 at dataStartPoint.
				if (noOfDocsReplicated > 0) {
					buff.insert(dataStartPoint, generator.writeValueOf(
							"NoOfDocuments", String.valueOf(noOfDocsReplicated)));
				}			
			}

			buff.append(generator.closeOutputFile("NGOISReplicateVolume"));

		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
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
			// Closing happens on every path, and a close failure is swallowed so the mapped code
			// is kept.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException sqle) {
			}
			if (errCode != 0) {
				// Thrown only after cleanup, so the return below is reached only on success.
				throw new JTSException(errCode, errString);
			}
		}

		return buff.toString();
	}

}
