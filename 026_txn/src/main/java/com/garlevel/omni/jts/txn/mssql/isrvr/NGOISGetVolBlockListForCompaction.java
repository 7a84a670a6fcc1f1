/*
 * Fetches a page of volume blocks for compaction through the stored procedure
 * SQLGetVolBlockListForCompaction and returns them as XML. The request values are parsed and bound
 * to the procedure's six parameters. The page size is capped at the server's batch size, and an
 * empty date is passed as NULL. Three result sets are read in order: the status, one Fragment
 * element per block, and a row with the fetched and total record counts. Failures are logged,
 * mapped to codes and rethrown as a JTSException after the statement has been closed.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOISGetVolBlockListForCompaction extends NGOServerInterface {

    public String execute(Connection sqlCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {

        CallableStatement callableStatement = null;
        int errorCode = 0;
        String errStr = null;
        StringBuffer xmlOp = null;
        ResultSet resultSet = null;

        try {
            //Variable Declarations
            int status = 0;
            // This holds the fetched-record count from the third result set and is reused for
            // NoOfBlocks. It stays 0 if that set is missing or empty.
            short noofblocks = 0;
            short tmp = 0;

            //Get values from Input XML
            String cabinetName = xmlParser.getValueOf("CabinetName");

            //Initialize Stored Procedure
            String procName = "SQLGetVolBlockListForCompaction";
            // The parameter order is 1 VolumeIndex, 2 ClientSite, 3 StartDate, 4 EndDate, 5
            // StartIndex, 6 record count. The bindings below are set by position, not in this
            // order.
            callableStatement = sqlCon.prepareCall("exec " + procName + " ?,?,?,?,?,?");

            callableStatement.setShort(1, Short.parseShort(xmlParser.getValueOf("VolumeIndex")));

            // Each Short.parseShort throws NumberFormatException on text that is not a number in
            // short range, and the catch below reports that as -1012.
            tmp = Short.parseShort(xmlParser.getValueOf("ClientSite"));
            callableStatement.setShort(2, tmp);

            tmp = Short.parseShort(xmlParser.getValueOf("StartIndex"));
            callableStatement.setShort(5, tmp);

            tmp = Short.parseShort(xmlParser.getValueOf("NoOfRecordsToFetch"));
            // The requested count is capped at DatabaseTransactionServer.batchSize and cast back
            // to short. For example, with a batchSize of 100, a request of 500 is sent as 100, and
            // a request of 30 stays 30.
            tmp = (short) (tmp < com.garlevel.omni.jts.srvr.DatabaseTransactionServer.batchSize ? tmp : com.garlevel.omni.jts.srvr.DatabaseTransactionServer.batchSize);
            // A zero or negative count, after the cap, is sent as SQL NULL instead of a number.
            if (tmp > 0) {
                callableStatement.setShort(6, tmp);
            } else {
                callableStatement.setNull(6, java.sql.Types.SMALLINT);
            }

            String tmpStr = xmlParser.getValueOf("StartDate");
            // An empty StartDate is sent as a NULL CHAR. Any other text is passed to the procedure
            // unchanged, with no date check here.
            if (tmpStr.equals("")) {
                callableStatement.setNull(3, java.sql.Types.CHAR);
            } else {
                callableStatement.setString(3, tmpStr);
            }

            tmpStr = xmlParser.getValueOf("EndDate");
            // EndDate follows the same rule on parameter 4: an empty string becomes NULL.
            if (tmpStr.equals("")) {
                callableStatement.setNull(4, java.sql.Types.CHAR);
            } else {
                callableStatement.setString(4, tmpStr);
            }

            //Execute the Stored Procedure
            int queryTimeout = ServerProperty.getReference().getQueryTimeout(cabinetName);
            callableStatement.setQueryTimeout(queryTimeout);
            callableStatement.execute();

            //Get data of SP Output Param
            resultSet = callableStatement.getResultSet();

            //Prepare the Output XML
            xmlOp = new StringBuffer(500);
            String tagName = "NGOISGetVolBlockListForCompaction";
            xmlOp.append(xmlGen.createOutputFile(tagName));

            //Traverse Output Param
            if (resultSet != null && resultSet.next()) {
                status = resultSet.getInt(1);
                xmlOp.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
            }
            if (status != 0)
                xmlOp.append(xmlGen.writeValueOf("Error", JTSDBError.getMessage(status)));

            //Traverse User Defined Set
            if (callableStatement.getMoreResults()) {
                ResultSet udtTable = callableStatement.getResultSet();
                // Fragment elements are not wrapped in a list element; only a newline separates
                // them from the status.
                xmlOp.append("\n");
                while (udtTable.next()) {
                    xmlOp.append("<Fragment>\n");
                    xmlOp.append(xmlGen.writeValueOf("Id", String.valueOf(udtTable.getShort(1))));
                    tmpStr = udtTable.getString(2);
                    xmlOp.append(xmlGen.writeValueOf("Path", udtTable.wasNull() ? "" : tmpStr.trim()));
                    // SpaceFragment and CurrentOffset are read as ints, while Id is read as a
                    // short.
                    xmlOp.append(xmlGen.writeValueOf("SpaceFragment", String.valueOf(udtTable.getInt(3))));
                    xmlOp.append(xmlGen.writeValueOf("CurrentOffset", String.valueOf(udtTable.getInt(4))));
                    xmlOp.append("</Fragment>\n");
                }
            }

            // The second call to getMoreResults moves to the third result set. Its first row holds
            // the fetched and total counts, both read as shorts.
            if (callableStatement.getMoreResults()) {
                ResultSet udtTable = callableStatement.getResultSet();
                if (udtTable.next()) {
                    noofblocks = udtTable.getShort(1);
                    xmlOp.append(xmlGen.writeValueOf("NoOfRecordsFetched", String.valueOf(noofblocks)));

                    short retTotNoOfRecords = udtTable.getShort(2);
                    xmlOp.append("\n");
                    xmlOp.append(xmlGen.writeValueOf("TotalNoOfRecords", String.valueOf(retTotNoOfRecords)));
                }
            }

            xmlOp.append("\n");
            // NoOfBlocks repeats the fetched count and is written even when the third result set
            // is absent, in which case it shows 0.
            xmlOp.append(xmlGen.writeValueOf("NoOfBlocks", String.valueOf(noofblocks)));
            xmlOp.append("\n");

            tagName = "NGOISGetVolBlockListForCompaction";
            xmlOp.append(xmlGen.closeOutputFile(tagName));

        } catch (SQLException sqlE) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", sqlE);
            errorCode = -1003;
            errStr = sqlE.getMessage();
        } catch (NumberFormatException numberFormatException) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", numberFormatException);
            errorCode = -1012;
        } catch (NullPointerException nullPointerException) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", nullPointerException);
            errorCode = -1001;
        } catch (Exception exception) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", exception);
            errorCode = -1000;
            errStr = exception.toString();
        } catch (Error error) {
            com.garlevel.omni.jts.srvr.DatabaseTransactionServer.errorlog.debug("", error);
            errorCode = -1000;
            errStr = error.toString();
        } finally {
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch (SQLException e) {
            }

            // Any caught failure ends here as a JTSException with its code, once the statement has
            // been closed.
            if (errorCode != 0) {
                throw new JTSException(errorCode, errStr);
            }
        }

        return xmlOp.toString();
    }

}
