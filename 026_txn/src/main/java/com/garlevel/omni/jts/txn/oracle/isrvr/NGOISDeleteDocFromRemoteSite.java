/*
 * Deletes a document from one remote site through ISOraDocPkg.DBDeleteDocFromRemoteSite, passing
 * the volume index, the document index and the client site from the request. The procedure's
 * status in parameter 4 is assigned to mStatus. A non-zero result therefore makes the finally
 * block throw a JTSException with that code and no message, and the reply XML is discarded. Caught
 * exceptions follow the same path with their own negative codes. A normal return always carries
 * Status 0.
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
 * purpose:  deletes the document from the specified remote site
 */


public class NGOISDeleteDocFromRemoteSite extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
    {
        int mStatus = 0;
        String mStrErr = null;
        StringBuffer outputXML = null;
        CallableStatement csDeleteDocFromRemoteSite = null;
        try{
            String strCabName = sXMLParser.getValueOf("CabinetName");
            // Parameters 1 to 3 are inputs in the order volume, document, site. Parameter 4
            // returns the status.
            csDeleteDocFromRemoteSite = con.prepareCall("{call ISOraDocPkg.DBDeleteDocFromRemoteSite(?,?,?,?)}");

            csDeleteDocFromRemoteSite.setShort(1,Short.parseShort(sXMLParser.getValueOf("VolumeIndex")));

            // DocumentIndex is parsed as an int, while the volume and site are shorts. For
            // example, 40000 is accepted here but would make either short parse fail with -1012.
            csDeleteDocFromRemoteSite.setInt(2,Integer.parseInt(sXMLParser.getValueOf("DocumentIndex")));

            csDeleteDocFromRemoteSite.setShort(3,Short.parseShort(sXMLParser.getValueOf("ClientSite")));

            csDeleteDocFromRemoteSite.registerOutParameter(4, Types.INTEGER);

            // The timeout depends on the request's CabinetName.
            csDeleteDocFromRemoteSite.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

            csDeleteDocFromRemoteSite.execute();

            outputXML = new StringBuffer(500);

            outputXML.append(sXMLGenerator.createOutputFile("NGOISDeleteDocFromRemoteSite"));

            // Because this writes mStatus, a failing procedure status is thrown rather than
            // returned. The Status and Error elements are only seen when the status is 0.
            mStatus = csDeleteDocFromRemoteSite.getInt(4);

            outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(mStatus)));

            if (mStatus != 0) {
                outputXML.append(sXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(mStatus)));
            }

            outputXML.append(sXMLGenerator.closeOutputFile("NGOISDeleteDocFromRemoteSite"));

        }
        catch(SQLException sqle){
            // The exception codes are -1003 for SQL errors with the driver's message, -1012 for
            // bad numbers, -1001 for null values, and -1000 for any other Exception or Error.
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
            try{
                // The statement is closed on every path, and a close failure is swallowed so the
                // chosen status survives.
                if (csDeleteDocFromRemoteSite != null) {
                    csDeleteDocFromRemoteSite.close();
                    csDeleteDocFromRemoteSite = null;
                }
            }catch(SQLException ignored){ }
            // mStatus is non-zero here after an exception or a failing procedure status.
            if(mStatus!=0){
                throw new JTSException(mStatus, mStrErr);
            }
        }

        return(outputXML.toString());
    }

}
