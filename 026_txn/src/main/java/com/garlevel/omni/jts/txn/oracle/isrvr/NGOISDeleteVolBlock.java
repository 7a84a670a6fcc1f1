/*
 * Deletes a volume block through ISOraVolumePkg.DBDeleteVolBlock, using the volume index, the site
 * id and the block index from the request. The procedure returns a version string, a disk id, an
 * old volume id and a status. The status goes straight into mStatus, so any non-zero result makes
 * the finally block throw a JTSException with that code and a null message, and the reply is
 * discarded. On a normal return the reply carries Status 0 along with the version, DiskId and
 * OldVolumeId.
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
 * purpose: Deletes a volume block
 */


public class NGOISDeleteVolBlock extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
    {
        int mStatus = 0;
        String mStrErr = null;
        CallableStatement csDeleteVolBlock = null;
        StringBuffer outputXML = null;
        try{
            String strCabName = sXMLParser.getValueOf("CabinetName");
            // Parameters 1 to 3 are inputs and 4 to 7 are outputs. Every register and get call
            // below uses these positions.
            csDeleteVolBlock = con.prepareCall("{call ISOraVolumePkg.DBDeleteVolBlock(?,?,?,?,?,?,?)}");

            // Each input must parse as a short. Text such as "x" or a value such as 50000 ends the
            // call with status -1012.
            csDeleteVolBlock.setShort(1,Short.parseShort(sXMLParser.getValueOf("VolumeIndex")));

            csDeleteVolBlock.setShort(2,Short.parseShort(sXMLParser.getValueOf("SiteId")));

            csDeleteVolBlock.setShort(3,Short.parseShort(sXMLParser.getValueOf("VolBlockIndex")));

            String version = null;
            // Parameter 4 is the version text. Parameters 5 and 6 are registered as INTEGER and
            // later read with getShort. Parameter 7 is the status.
            csDeleteVolBlock.registerOutParameter(4, Types.CHAR);
            csDeleteVolBlock.registerOutParameter(5, Types.INTEGER);
            csDeleteVolBlock.registerOutParameter(6, Types.INTEGER);
            csDeleteVolBlock.registerOutParameter(7, Types.INTEGER);

            csDeleteVolBlock.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

            csDeleteVolBlock.execute();

            outputXML = new StringBuffer(500);

            outputXML.append(sXMLGenerator.createOutputFile("NGOISDeleteVolBlock"));

            // Assigning the procedure status to mStatus is what turns a non-zero value into an
            // exception. The Error element below is built but never returned.
            mStatus = csDeleteVolBlock.getInt(7);

            outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(mStatus)));

            if (mStatus != 0) {
                outputXML.append(sXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(mStatus)));
            }

            // wasNull on the next line refers to this getString(4), so a NULL version becomes an
            // empty value without trim being called on null. No other getter may sit between them.
            version = csDeleteVolBlock.getString(4);

            outputXML.append(sXMLGenerator.writeValueOf("Version",csDeleteVolBlock.wasNull()?"":version.trim()));

            // DiskId and OldVolumeId are read from parameters 5 and 6 after the version, which
            // keeps the wasNull check above tied to parameter 4.
            outputXML.append(sXMLGenerator.writeValueOf("DiskId",String.valueOf(csDeleteVolBlock.getShort(5))));

            outputXML.append(sXMLGenerator.writeValueOf("OldVolumeId",String.valueOf(csDeleteVolBlock.getShort(6))));

            outputXML.append(sXMLGenerator.closeOutputFile("NGOISDeleteVolBlock"));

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
                // The statement is closed before any throw. A failure to close is ignored.
                if (csDeleteVolBlock != null) {
                    csDeleteVolBlock.close();
                    csDeleteVolBlock = null;
                }
            }catch(SQLException ignored){ }
            // mStatus is non-zero here after either an exception or a failing procedure status,
            // and in both cases the reply XML is dropped.
            if(mStatus!=0){
                throw new JTSException(mStatus, mStrErr);
            }
        }

        return(outputXML.toString());
    }

}
