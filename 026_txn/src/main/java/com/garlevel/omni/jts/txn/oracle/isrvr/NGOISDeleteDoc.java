/*
 * Deletes one document through ISOraDocPkg.DBDeleteDoc, using its volume index and document index
 * from the request. The procedure's status in parameter 3 goes straight into mStatus. Any non-zero
 * result, like any caught exception, makes the finally block throw a JTSException, and the reply
 * built so far is discarded. A normal return always reports Status 0.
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
 * purpose: deletes an existing document
 */


public class NGOISDeleteDoc extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
    {
        int mStatus = 0;
        String mStrErr = null;
        StringBuffer outputXML = null;
        CallableStatement csDeleteDoc = null;
        try{
            String strCabName = sXMLParser.getValueOf("CabinetName");
            // Parameters 1 and 2 are inputs and parameter 3 is the status output.
            csDeleteDoc = con.prepareCall("{call ISOraDocPkg.DBDeleteDoc(?,?,?)}");

            // The volume index must fit a short, while the document index below is parsed as an
            // int. Non-numeric or out-of-range text for either ends the call with -1012.
            csDeleteDoc.setShort(1,Short.parseShort(sXMLParser.getValueOf("VolumeIndex")));

            csDeleteDoc.setInt(2,Integer.parseInt(sXMLParser.getValueOf("DocumentIndex")));

            csDeleteDoc.registerOutParameter(3, Types.INTEGER);

            // The query timeout is looked up for the request's cabinet.
            csDeleteDoc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

            csDeleteDoc.execute();

            outputXML = new StringBuffer(500);

            outputXML.append(sXMLGenerator.createOutputFile("NGOISDeleteDoc"));

            // Putting the procedure's status into mStatus means a value such as a non-zero error
            // code is thrown with a null message. The Error element appended below never reaches
            // the caller.
            mStatus = csDeleteDoc.getInt(3);

            outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(mStatus)));

            if (mStatus != 0) {
                outputXML.append(sXMLGenerator.writeValueOf("Error",JTSDBError.getMessage(mStatus)));
            }

            outputXML.append(sXMLGenerator.closeOutputFile("NGOISDeleteDoc"));
        }
        catch(SQLException sqle){
            // The exception codes are -1003 for SQL errors with the driver's message, -1012 for
            // bad numbers, -1001 for null values, and -1000 otherwise.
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
                if (csDeleteDoc != null) {
                    csDeleteDoc.close();
                    csDeleteDoc = null;
                }
            }catch(SQLException ignored){ }
            if(mStatus!=0){
                throw new JTSException(mStatus, mStrErr);
            }
        }

        return(outputXML.toString());
    }

}
