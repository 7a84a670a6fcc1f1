/*
 * Creates a replica of a volume on a remote site through ISOraVolumePkg.DBCreateVolumeReplica,
 * passing the volume index, the remote site and an optional remote path. It returns the remote
 * site address, the port and the procedure's status as reply XML. As in volume creation, the
 * procedure's own status lands in a local separate from mStatus, so a non-zero value is only
 * reported in the reply. Caught exceptions set mStatus, and the finally block throws them as a
 * JTSException.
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
import java.sql.Types;

/**
 *
 * purpose:  To create a replica of the specified volume on the mentioned remote site
 */


public class NGOISCreateVolumeReplica extends NGOServerInterface {

    /**
     * Creates a replica of a volume on a remote site through ISOraVolumePkg.DBCreateVolumeReplica
     * and returns the remote site address and port as XML, with the procedure's status. Any other
     * failure is thrown as JTSException.
     */
    @Override
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
    {
        int mStatus = 0;
        String mStrErr = null;
        StringBuffer outputXML = null;
        CallableStatement csCreateVolumeReplica = null;
        try{
            String strCabName = sXMLParser.getValueOf("CabinetName");
            // Parameters 1 to 3 are inputs and 4 to 6 are outputs. The register and get calls
            // below rely on this order.
            csCreateVolumeReplica = con.prepareCall("{call ISOraVolumePkg.DBCreateVolumeReplica(?,?,?,?,?,?)}");

            // VolumeIndex and RemoteSite must parse as shorts (-32768 to 32767). Text such as
            // "abc" or a value like 70000 ends the call with status -1012.
            csCreateVolumeReplica.setShort(1,Short.parseShort(sXMLParser.getValueOf("VolumeIndex")));

            csCreateVolumeReplica.setShort(2,Short.parseShort(sXMLParser.getValueOf("RemoteSite")));

            String remotePath = sXMLParser.getValueOf("RemotePath");

            // An empty RemotePath is sent as SQL NULL so the procedure sees no path rather than an
            // empty one.
            if(remotePath.equals("")) {
                csCreateVolumeReplica.setNull(3, Types.CHAR);
            }else {
                csCreateVolumeReplica.setString(3, remotePath);
            }

            // remotePath is reused below for the value read back from parameter 4.
            remotePath = null;
            csCreateVolumeReplica.registerOutParameter(4, Types.CHAR);
            csCreateVolumeReplica.registerOutParameter(5, Types.SMALLINT);
            csCreateVolumeReplica.registerOutParameter(6, Types.INTEGER);

            // The query timeout comes from the server properties for the request's cabinet.
            csCreateVolumeReplica.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

            csCreateVolumeReplica.execute();

            outputXML = new StringBuffer(500);

            outputXML.append(sXMLGenerator.createOutputFile("NGOISCreateVolumeReplica"));

            // Parameter 6 carries the procedure's status, and 0 means success.
            int status = csCreateVolumeReplica.getInt(6);

            // The status is always written, and a non-zero value adds an Error element. The call
            // still returns normally and does not throw.
            outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(status)));

            if (status != 0) {
                outputXML.append(sXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(status)));
            }

            // When parameter 4 is NULL, null is handed to writeValueOf for RemoteSiteAddress, not
            // an empty string.
            remotePath = csCreateVolumeReplica.getString(4);

            // wasNull applies to the getString(4) just before it. Keep no other getter between the
            // two.
            outputXML.append(sXMLGenerator.writeValueOf("RemoteSiteAddress",csCreateVolumeReplica.wasNull()?null:remotePath.trim()));

            // Parameter 5 holds the port of the remote site.
            outputXML.append(sXMLGenerator.writeValueOf("PortId",String.valueOf(csCreateVolumeReplica.getShort(5))));

            outputXML.append(sXMLGenerator.closeOutputFile("NGOISCreateVolumeReplica"));
        }
        catch(SQLException sqle){
            // The SQL error code -1003 carries the driver's message. The number (-1012) and null
            // (-1001) codes carry no message.
            DatabaseTransactionServer.errorlog.debug("",sqle);
            mStatus=-1003;
            mStrErr=sqle.getMessage();
        }
        catch(NumberFormatException nfe){
            DatabaseTransactionServer.errorlog.debug("",nfe);
            mStatus=-1012;

        }
        catch(NullPointerException npe){
            DatabaseTransactionServer.errorlog.debug("",npe);
            mStatus=-1001;
        }
        catch(Exception ex){
            DatabaseTransactionServer.errorlog.debug("",ex);
            mStatus=-1000;
            mStrErr=ex.toString();
        }
        catch(Error err){
            DatabaseTransactionServer.errorlog.debug("",err);
            mStatus=-1000;
            mStrErr=err.toString();
        }
        finally{
            // Closing happens before any throw, so the statement is released even when the call
            // fails.
            try{
                if (csCreateVolumeReplica != null) {
                    csCreateVolumeReplica.close();
                    csCreateVolumeReplica = null;
                }
            }catch(SQLException ignored){ }
            if(mStatus!=0){
                throw new JTSException(mStatus, mStrErr);
            }
        }

        return(outputXML.toString());
    }

}
