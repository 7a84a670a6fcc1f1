/*
 * Adds a volume by calling the ISOraVolumePkg.DBCreateVolume stored procedure with values read
 * from the request XML, then builds the reply XML from its out parameters. Request fields fill IN
 * parameters 1 to 5. Parameters 6 to 9 come back as the new volume id, the site address, the port
 * and the status. A non-zero procedure status is reported inside the reply and not thrown, because
 * it is held in a local separate from mStatus. Only caught exceptions set mStatus, and the finally
 * block turns those into a JTSException.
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
 * purpose: adds a new volume
 */


public class NGOISCreateVolume extends NGOServerInterface {

    /**
     * Creates a volume through ISOraVolumePkg.DBCreateVolume and returns its new id, site address
     * and port as XML, with the procedure's status. Any other failure is thrown as JTSException.
     */
    @Override
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
    {
        int mStatus = 0;
        String mStrErr = null;
        StringBuffer outputXML = null;
        CallableStatement csCreateVolume = null;
        try{
            String volBlockPath = null;
            String strCabName = sXMLParser.getValueOf("CabinetName");
            // The nine placeholders are positional, with 1 to 5 as inputs and 6 to 9 as outputs,
            // so every set, register and get call below depends on these indexes.
            csCreateVolume = con.prepareCall("{call ISOraVolumePkg.DBCreateVolume(?,?,?,?,?,?,?,?,?)}");

            // A non-numeric ClientSite, or one outside the short range such as 40000 (above
            // 32767), makes parseShort throw NumberFormatException, which ends as status -1012
            // with no message.
            csCreateVolume.setShort(1,Short.parseShort(sXMLParser.getValueOf("ClientSite")));

            String volumeName = sXMLParser.getValueOf("VolumeName");

            // An empty VolumeName is sent as SQL NULL, not as an empty string. If getValueOf
            // returned null here, equals would throw NullPointerException and the call would end
            // as -1001.
            if(volumeName.equals("")) {
                csCreateVolume.setNull(2, Types.CHAR);
            }else {
                csCreateVolume.setString(2, volumeName);
            }

            csCreateVolume.setShort(3,Short.parseShort(sXMLParser.getValueOf("VolBlockSize")));

            volBlockPath = sXMLParser.getValueOf("VolBlockPath");

            if(volBlockPath.equals("")) {
                csCreateVolume.setNull(4, Types.CHAR);
            }else {
                csCreateVolume.setString(4, volBlockPath);
            }

            csCreateVolume.setString(5, (sXMLParser.getValueOf("ReplicationType")));

            // volBlockPath is cleared here and reused below to hold the site address read from
            // parameter 7.
            volBlockPath = null;
            csCreateVolume.registerOutParameter(6, Types.SMALLINT);
            csCreateVolume.registerOutParameter(7, Types.CHAR);
            csCreateVolume.registerOutParameter(8, Types.SMALLINT);
            csCreateVolume.registerOutParameter(9, Types.INTEGER);

            // The timeout is looked up per cabinet, so the same procedure can get different limits
            // for different CabinetName values.
            csCreateVolume.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

            csCreateVolume.execute();

            outputXML = new StringBuffer(500);

            outputXML.append(sXMLGenerator.createOutputFile("NGOISCreateVolume"));

            // Parameter 9 carries the procedure's status. For 0 only Status is written; any other
            // value also adds an Error element with the text from JTSDBError.
            int status = csCreateVolume.getInt(9);

            outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(status)));

            if (status != 0) {
                outputXML.append(sXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(status)));
            }

            outputXML.append(sXMLGenerator.writeValueOf("NewVolumeId",String.valueOf(csCreateVolume.getShort(6))));

            volBlockPath = csCreateVolume.getString(7);

            // wasNull refers to the getString(7) just before it, so a NULL address is written as
            // an empty value and trim is never called on null. Keep no other getter between the
            // two calls.
            outputXML.append(sXMLGenerator.writeValueOf("SiteAddress",csCreateVolume.wasNull()?"":volBlockPath.trim()));

            outputXML.append(sXMLGenerator.writeValueOf("PortId",String.valueOf(csCreateVolume.getShort(8))));

            outputXML.append(sXMLGenerator.closeOutputFile("NGOISCreateVolume"));

        }
        catch(SQLException sqle){
            // Each kind of failure maps to its own code: -1003 for SQL errors with the driver's
            // message, -1012 for bad numbers, -1001 for null values, and -1000 for any other
            // Exception or Error.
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
            // The statement is closed on every path. A failure to close is swallowed so that it
            // cannot replace the status already chosen.
            try{
                if (csCreateVolume != null) {
                    csCreateVolume.close();
                    csCreateVolume = null;
                }
            }catch(SQLException ignored){ }
            // Every catch sets a negative mStatus, so the return is reached only after a clean run,
            // when outputXML has been built.
            if(mStatus!=0){
                throw new JTSException(mStatus, mStrErr);
            }
        }

        return(outputXML.toString());
    }

}
