/*
 * Deletes many documents by packing each Document element's VolumeIndex and DocumentIndex into
 * comma-separated "volume#document," text and passing it to ISOraDocPkg.DBDeleteDocumentList. The
 * procedure takes three text parameters, each kept under 255 characters. When a fourth chunk is
 * needed, the procedure runs for the first three and packing starts over. A final call sends the
 * leftover chunks with unused parameters set to NULL. The reply always reports Status 0, because
 * no status is read back from the procedure. Only exceptions produce a JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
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
 * purpose:  To delete multiple documents.
 */


public class NGOISDeleteDocumentList extends NGOServerInterface {

    @Override
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
    {
        int mStatus = 0;
        String mStrErr = null;
        StringBuffer outputXML = null;
        CallableStatement csDeleteDocumentList = null;
        try{
            int noOf = 0;
            int startIndex = 0;
            int i = 0;
            String strCabName = sXMLParser.getValueOf("CabinetName");
            // All three parameters are inputs and there is no output parameter, so the procedure's
            // outcome is never read.
            csDeleteDocumentList = con.prepareCall("{call ISOraDocPkg.DBDeleteDocumentList(?,?,?)}");

            // When no Document elements are found, buff stays null and the code below sends three
            // NULL parameters in a single call.
            noOf = sXMLParser.getNoOfFields("Document");
            StringBuffer buff = null;
            /* Number of parameters set so far; entries are packed as "volume#document," into at most 3 parameters of under 255 chars */
            i = 0;
            if (noOf > 0) {
                buff = new StringBuffer(255);
                // sb holds exactly one "volume#document," entry and is rebuilt for each Document.
                StringBuffer sb = new StringBuffer(20);
                int currentLen = 0;
                int endIndex = 0;
                int length = 0;
                for(int k = 0; k < noOf; k++) {
                    // Each search starts at the previous endIndex, so every pass finds the next
                    // Document after the one just read.
                    startIndex = sXMLParser.getStartIndex("Document",endIndex,0);

                    endIndex = sXMLParser.getEndIndex("Document",startIndex,0);

                    sb.append(sXMLParser.getValueOf("VolumeIndex", startIndex, endIndex));

                    sb.append("#");
                    sb.append(sXMLParser.getValueOf("DocumentIndex", startIndex, endIndex));

                    sb.append(",");
                    length = sb.length();
                    // For example, "12#3456," is 8 characters. Thirty-one such entries fill 248
                    // characters. The 32nd gives 248 + 8 = 256, which is not below 255, so the
                    // first 31 go out as one parameter.
                    if (currentLen + length < 255) {
                        buff.append(sb.toString());
                        currentLen += length;
                    } else /*Length reaches 255 chars........step to next parameter*/ {

                        // i counts the parameters filled in the current batch, so this fills 1, 2
                        // or 3 in turn.
                        csDeleteDocumentList.setString(++i, buff.toString());
                        System.out.println("param set : " + i);
                        // Once the third parameter is set, the procedure runs for this batch, and
                        // the entry that overflowed and any later Documents go to the next call.
                        if (i == 3) {
                            System.out.println("param becoms 4");
                            csDeleteDocumentList.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));
                            csDeleteDocumentList.execute();
                            i = 0;
                        }

                        // The entry that did not fit starts the new buffer, so no entry is dropped
                        // or split across parameters.
                        buff = new StringBuffer(255);
                        buff.append(sb);
                        currentLen = buff.length();
                    }
                    sb = new StringBuffer(20);
                }
            }
            /*Set remaining null...*/
            if (i < 3) {
                if (buff != null) if (buff.length() > 0) {

                    csDeleteDocumentList.setString(++i, buff.toString());
                    System.out.println("in if param set : " + i);
                }
                // Parameters after the last filled one are set to NULL, so values left from an
                // earlier batch are not sent again.
                for(int loop = i+1; loop < 4; loop++) {
                    csDeleteDocumentList.setNull(loop, Types.CHAR);
                }
            }

            buff = null;

            csDeleteDocumentList.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

            // This final call runs even after a batch call inside the loop, sending the remaining
            // entries.
            csDeleteDocumentList.execute();

            outputXML = new StringBuffer(300);

            outputXML.append(sXMLGenerator.createOutputFile("NGOISDeleteDocumentList"));

            // Status is hard-coded to 0 because nothing about the procedure's result is checked.
            outputXML.append(sXMLGenerator.writeValueOf("Status",String.valueOf(0)));

            outputXML.append(sXMLGenerator.closeOutputFile("NGOISDeleteDocumentList"));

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
                if (csDeleteDocumentList != null) {
                    csDeleteDocumentList.close();
                    csDeleteDocumentList = null;
                }
            }catch(SQLException ignored){ }
            // Only a caught exception sets mStatus here. If a failure occurs after an earlier
            // batch call has executed, the exception is still thrown.
            if(mStatus!=0){
                throw new JTSException(mStatus, mStrErr);
            }
        }

        return(outputXML.toString());
    }

}
