/*
 * Unregisters a site by reading CabinetName and SiteId from the request XML and calling the stored
 * procedure ISOraSitePkg.DBUnRegisterSite. The procedure's integer status becomes an
 * NGOISUnRegisterSite XML reply. Every caught failure becomes a main code, and a JTSException is
 * thrown only after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOISUnRegisterSite extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser xmlParserData, XMLGenerator xmlGeneratorData) throws JTSException {
        int mainCode = 0;
        String subCode = null;
        CallableStatement callst = null;
        StringBuffer outputXML = null;
        ResultSet rs = null;
        try {
            short site = 0;
            int status = 0;
            String cabinetName = xmlParserData.getValueOf("CabinetName");
            callst = con.prepareCall("{call ISOraSitePkg.DBUnRegisterSite(?,?)}");
            // Short.parseShort rejects a missing, non-numeric or out-of-range id such as "40000"
            // with NumberFormatException, which yields -1012.
            callst.setShort(1, Short.parseShort(xmlParserData.getValueOf("SiteId")));
            rs = null;
            callst.registerOutParameter(2, Types.INTEGER);
            // The timeout is looked up per cabinet, so the same call can have different limits on
            // different cabinets.
            callst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));
            callst.execute();
            outputXML = new StringBuffer(500);
            outputXML.append(xmlGeneratorData.createOutputFile("NGOISUnRegisterSite"));
            // The OUT parameter is read only after execute has run.
            status = callst.getInt(2);
            outputXML.append(xmlGeneratorData.writeValueOf("Status", String.valueOf(status)));
            // A nonzero procedure status still returns normally; only the reply gains an Error
            // element.
            if (0 != status) {
                outputXML.append(xmlGeneratorData.writeValueOf("Error", JTSDBError.getMessage(status)));
            }
            outputXML.append(xmlGeneratorData.closeOutputFile("NGOISUnRegisterSite"));
        } catch (SQLException e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            // The driver message travels to the caller as the sub code.
            mainCode = -1003;
            subCode = e.getMessage();
        } catch (NumberFormatException n) {
            DatabaseTransactionServer.errorlog.debug("", n);
            mainCode = -1012;
        } catch (NullPointerException npe) {
            DatabaseTransactionServer.errorlog.debug("", npe);
            mainCode = -1001;
        } catch (Exception e) {
            DatabaseTransactionServer.errorlog.debug("", e);
            mainCode = -1000;
            subCode = e.toString();
        } catch (Error err) {
            DatabaseTransactionServer.errorlog.debug("", err);
            mainCode = -1000;
            subCode = err.toString();
        } finally {
            // Close failures are swallowed so they cannot replace the real outcome.
            try {
                if (callst != null) {
                    callst.close();
                    callst = null;
                }
            } catch (SQLException e) {
            }
            // Every catch branch sets a nonzero code, so any failure throws here and never reaches
            // the return.
            if (mainCode != 0) {
                throw new JTSException(mainCode, subCode);
            }
        }
        return outputXML.toString();
    }
}
