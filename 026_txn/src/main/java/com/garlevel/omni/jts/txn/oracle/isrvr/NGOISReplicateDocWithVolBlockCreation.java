/*
 * Replicates a document onto a volume block through one stored-procedure call and returns the
 * fourteen values the procedure reports. Seven numeric inputs are bound from the request XML:
 * volume, document, replication site, block id, lock check, user and process. They are followed by
 * fourteen OUT parameters. The reply is built by reading each output at a fixed offset below the
 * last index. Any failure is logged and rethrown as a coded JTSException after the statement is
 * closed.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class NGOISReplicateDocWithVolBlockCreation extends NGOServerInterface
{

    public NGOISReplicateDocWithVolBlockCreation()
    {
    }

    /**
     * Returns the reply XML. A non-zero status is written as Status plus Error rather than thrown.
     */
    public String execute(Connection con, XMLParser inputXML, XMLGenerator output)
        throws JTSException
    {
        int errorCode = 0;
        String error = null;
        StringBuffer outputXML = null;
        CallableStatement cs = null;
        try
        {
            int curIndex = 0;
     		int status = 0;
	        String cabinetName = inputXML.getValueOf("CabinetName");

            // Twenty-one placeholders: inputs at 1 through 7, then outputs at 8 through 21.
            cs = con.prepareCall("{call ISOraDocPkg.DBRepDocWithVolBlockCreation(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

            // Each input is parsed before binding. A non-numeric or out-of-range value, such as a
            // short field of "40000", fails here and is reported as -1012.
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
            cs.setInt(++curIndex, Integer.parseInt(inputXML.getValueOf("DocumentIndex")));
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("ReplicationSite")));
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("VolBlockId")));
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("CheckLock")));
            cs.setInt(++curIndex, Integer.parseInt(inputXML.getValueOf("UserId")));
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("ProcessId")));
            // No string input is bound here, so this only ensures a null message for catch blocks
            // that leave error untouched.
            error = null;
            // OUT types by index are: 8 SMALLINT, 9 CHAR, 10 and 11 INTEGER, 12 and 13 CHAR, 14
            // SMALLINT, 15 CHAR, 16 SMALLINT, 17 and 18 CHAR, 19 and 20 INTEGER, 21 SMALLINT. The
            // reads below depend on this exact order.
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 4);
            cs.registerOutParameter(++curIndex, 4);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 4);
            cs.registerOutParameter(++curIndex, 4);
            cs.registerOutParameter(++curIndex, 5);

            // The timeout comes from the cabinet named in the request and must be set before
            // execute.
            cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

            cs.execute();

            outputXML = new StringBuffer(500);
            outputXML.append(output.createOutputFile("NGOISReplicateDocWithVolBlockCreation"));
            // curIndex is 21, so the status is read from 19 and not from the last parameter.
            outputXML.append(output.writeValueOf("Status", "" + (status = cs.getInt(curIndex - 2))));
            if(status != 0)
                outputXML.append(output.writeValueOf("Error", JTSDBError.getMessage(status)));
            // 21 - 13 = 8, the first OUT parameter.
            outputXML.append(output.writeValueOf("VolBlockIndex", "" + cs.getShort(curIndex - 13)));
            error = cs.getString(curIndex - 12);
            // wasNull applies to the getString just before it. SQL NULL stays null, and other
            // values are trimmed of CHAR padding.
            outputXML.append(output.writeValueOf("VolBlockPath", cs.wasNull() ? null : error.trim()));
            // Indexes 10 and 11 are the two INTEGER outputs for offset and size.
            outputXML.append(output.writeValueOf("DocumentOffset", "" + cs.getInt(curIndex - 11)));
            outputXML.append(output.writeValueOf("DocumentSize", "" + cs.getInt(curIndex - 10)));
            error = cs.getString(curIndex - 9);
            outputXML.append(output.writeValueOf("DocumentFlag", cs.wasNull() ? null : error.trim()));
            error = cs.getString(curIndex - 8);
            outputXML.append(output.writeValueOf("ReplicateSiteAddress", cs.wasNull() ? null : error.trim()));
            // 21 - 7 = 14, the SMALLINT port.
            outputXML.append(output.writeValueOf("ReplicatePortId", "" + cs.getShort(curIndex - 7)));
            error = cs.getString(curIndex - 6);
            outputXML.append(output.writeValueOf("VolumeName", cs.wasNull() ? null : error.trim()));
            outputXML.append(output.writeValueOf("VolBlockSize", "" + cs.getShort(curIndex - 5)));
            error = cs.getString(curIndex - 4);
            // Unlike the other strings, a NULL ReplicateType is written as an empty string rather
            // than null.
            outputXML.append(output.writeValueOf("ReplicateType", cs.wasNull() ? "" : error.trim()));
            error = cs.getString(curIndex - 3);
            outputXML.append(output.writeValueOf("UserIndex", cs.wasNull() ? null : error.trim()));
            // 21 - 1 = 20 is INTEGER and 21 is SMALLINT, matching getInt and getShort.
            outputXML.append(output.writeValueOf("LockByUser", "" + cs.getInt(curIndex - 1)));
            outputXML.append(output.writeValueOf("ProcessId", "" + cs.getShort(curIndex)));
            outputXML.append(output.closeOutputFile("NGOISReplicateDocWithVolBlockCreation"));
        }
        catch(SQLException sqle)
        {
            DatabaseTransactionServer.errorlog.debug("", sqle);
            // SQL failures map to -1003 with the driver's message. NumberFormatException maps to
            // -1012, NullPointerException to -1001, and anything else to -1000.
            errorCode = -1003;
            error = sqle.getMessage();
        }
        catch(NumberFormatException nfe)
        {
            DatabaseTransactionServer.errorlog.debug("", nfe);
            errorCode = -1012;
        }
        catch(NullPointerException npe)
        {
            DatabaseTransactionServer.errorlog.debug("", npe);
            errorCode = -1001;
        }
        catch(Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1000;
            error = e.toString();
        }
        catch(Error err)
        {
            DatabaseTransactionServer.errorlog.debug("", err);
            errorCode = -1000;
            error = err.toString();
        }
        finally
        {
            try
            {
                // Close errors are swallowed so the code recorded earlier is the one thrown.
                if(cs != null)
                {
                    cs.close();
                    cs = null;
                }
            }
            catch(SQLException sqle){ }
            if(errorCode != 0)
                throw new JTSException(errorCode, error);
        }
        // Only reached when errorCode is still 0.
        return outputXML.toString();
    }
}
