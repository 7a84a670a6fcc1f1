/*
 * Runs the SQLREPLICATIONREPORT stored procedure over an optional date range and turns up to four
 * result sets, taken in sequence, into one XML report. An empty StartDate or EndDate is bound as
 * SQL NULL; any other text is passed as given. The first result set lists volume home sites and is
 * always read. The next three are volume replication sites, documents per volume and site, and the
 * same counts restricted by the dates. Each of these is read only if getMoreResults reports
 * another result, and every section is followed by its own record count. Failures are logged,
 * mapped to codes and rethrown as JTSException.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ImageServer ReplicationReport transaction implementation.
 * 
**/

public class NGOISReplicationReport extends NGOServerInterface {

	//executes SQLReplicationReport
	public String execute(Connection con, XMLParser defaultParser, XMLGenerator generator) throws JTSException {
		CallableStatement cstmt = null;
		int errCode=0;
		ResultSet resultSet = null;
		String errString=null;
		StringBuffer buff=null;
		try {
			int index = 0;
			String cabinetName = defaultParser.getValueOf("CabinetName");
			// Both placeholders take date strings. index is advanced in either branch, so the end
			// date always lands in parameter 2.
			cstmt = con.prepareCall("exec SQLREPLICATIONREPORT ?,?");
			String date = defaultParser.getValueOf("StartDate");
			// An empty value becomes a CHAR-typed SQL NULL. Any other value is not parsed or
			// checked here.
			if (date.equals(""))
				cstmt.setNull(++index, java.sql.Types.CHAR);
			else
				cstmt.setString(++index, date);

			date = defaultParser.getValueOf("EndDate");
			if (date.equals(""))
				cstmt.setNull(++index, java.sql.Types.CHAR);
			else
				cstmt.setString(++index, date);

			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

			cstmt.execute();

			resultSet = cstmt.getResultSet();

			buff = new StringBuffer(500);
			buff.append(generator
					.createOutputFile("NGOISReplicationReport"));

			// Status is always written as 0, because no status column is read. Errors surface only
			// through the exception path.
			buff.append(generator.writeValueOf("Status", String.valueOf(0)));

			int recordCount = 0;
			buff.append("<VolumeHomesites>\n");
			// The first result set is read without a null check. Each row gives a volume id and a
			// home site as ints.
			while (resultSet.next()) {
				buff.append("<VolumeInfo>\n");
				buff.append(generator.writeValueOf("VolumeId", String.valueOf(resultSet
						.getInt(1))));

				buff.append(generator.writeValueOf("HomeSite", String.valueOf(resultSet
						.getInt(2))));
				buff.append("</VolumeInfo>\n");
				recordCount++;
			}
			buff.append("</VolumeHomesites>\n");

			// Here the count is appended after its list, instead of being inserted before it as in
			// the replication transactions.
			buff.append(generator.writeValueOf("NoOfVolumes", String.valueOf(recordCount)));

			// getMoreResults closes the current ResultSet and moves to the next one. When it
			// returns false, this section and its count element are left out altogether.
			if (cstmt.getMoreResults()) {
				resultSet = cstmt.getResultSet();
				// recordCount is reset for each section, so each count covers only its own rows.
				recordCount = 0;
				buff.append("<VolumeRepsites>\n");
				while (resultSet.next()) {
					buff.append("<VolumeRepsite>\n");
					buff.append(generator.writeValueOf("VolumeId", String.valueOf(resultSet
							.getInt(1))));
					buff.append(generator.writeValueOf("SiteId", String.valueOf(resultSet
							.getInt(2))));
					buff.append("</VolumeRepsite>\n");
					recordCount++;
				}
				buff.append("</VolumeRepsites>\n");
				buff.append(generator.writeValueOf("NoOfVolRepSites", String
						.valueOf(recordCount)));
			}

			if (cstmt.getMoreResults()) {
				resultSet = cstmt.getResultSet();
				recordCount = 0;
				buff.append("<DocsPerVolumeSites>\n");
				while (resultSet.next()) {
					buff.append("<DocsPerVolumePerSite>\n");
					buff.append(generator.writeValueOf("DocsExisting", String.valueOf(resultSet
							.getInt(1))));
					buff.append(generator.writeValueOf("SiteId", String.valueOf(resultSet
							.getInt(2))));
					buff.append(generator.writeValueOf("VolumeId", String.valueOf(resultSet
							.getInt(3))));
					// DocSizeSum is read as a string and passed through without conversion. A SQL
					// NULL reaches writeValueOf as null.
					buff.append(generator.writeValueOf("DocSizeSum", resultSet.getString(4)));
					buff.append("</DocsPerVolumePerSite>\n");
					recordCount++;
				}
				buff.append("</DocsPerVolumeSites>\n");
				buff.append(generator.writeValueOf("NoOfDocsPerVol", String.valueOf(recordCount)));
			}

			// The fourth result set has the same columns as the third but uses the BtwDates
			// element names. The order of the getMoreResults calls fixes which section each result
			// set fills.
			if (cstmt.getMoreResults()) {
				resultSet = cstmt.getResultSet();
				recordCount = 0;
				buff.append("<DocsPerVolumeSitesBtwDates>\n");
				while (resultSet.next()) {
					buff.append("<DocsPerVolumePerSiteBtwDates>\n");
					buff.append(generator.writeValueOf("DocsExisting", String.valueOf(resultSet
							.getInt(1))));
					buff.append(generator.writeValueOf("SiteId", String.valueOf(resultSet
							.getInt(2))));
					buff.append(generator.writeValueOf("VolumeId", String.valueOf(resultSet
							.getInt(3))));
					buff.append(generator.writeValueOf("DocSizeSum", resultSet.getString(4)));
					buff.append("</DocsPerVolumePerSiteBtwDates>\n");
					recordCount++;
				}
				buff.append("</DocsPerVolumeSitesBtwDates>\n");
				buff.append(generator.writeValueOf("NoOfDocsPerVolBtwDates", String.valueOf(recordCount)));
			}
			buff.append(generator.closeOutputFile("NGOISReplicationReport"));
		} catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("",e);
			// SQL failures map to -1003 with the driver's message. Parse errors map to -1012, a
			// NullPointerException to -1001 and anything else to -1000.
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
			try {
				// The statement is closed on every path before any error is rethrown, and a close
				// failure is ignored.
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (SQLException sqle) {
			}
			if (errCode != 0) {
				throw new JTSException(errCode, errString);
			}
		}

		return buff.toString();
	}
}
