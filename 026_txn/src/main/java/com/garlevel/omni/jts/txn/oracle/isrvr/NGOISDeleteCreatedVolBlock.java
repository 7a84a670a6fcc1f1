/*
 * Deletes a volume block through ISOraVolumePkg.DBDeleteCreatedVolBlock, using the volume index,
 * the client site and the block index from the request. The procedure's status in parameter 4 is
 * stored straight into mStatus. Any non-zero result therefore makes the finally block throw a
 * JTSException with that code and a null message, and the reply built so far is discarded. A
 * normal return always reports Status 0.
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
 * purpose: Deletes a created volume block
 */


public class NGOISDeleteCreatedVolBlock extends NGOServerInterface {

   @Override
   public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sXMLGenerator) throws JTSException
   {
    int mStatus = 0;
    String mStrErr = null;
    CallableStatement csDeleteCreatedVolBlock = null;
    StringBuffer outputXML = null;

       try{
           String strCabName = sXMLParser.getValueOf("CabinetName");
           csDeleteCreatedVolBlock = con.prepareCall("{call ISOraVolumePkg.DBDeleteCreatedVolBlock(?,?,?,?)}");
          // All three inputs are parsed as shorts. A value outside -32768 to 32767 or non-numeric
          // text ends the call with status -1012.
          csDeleteCreatedVolBlock.setShort(1,Short.parseShort(sXMLParser.getValueOf("VolumeIndex")));

          csDeleteCreatedVolBlock.setShort(2,Short.parseShort(sXMLParser.getValueOf("ClientSite")));

          csDeleteCreatedVolBlock.setShort(3,Short.parseShort(sXMLParser.getValueOf("VolBlockIndex")));

          csDeleteCreatedVolBlock.registerOutParameter(4, Types.INTEGER);

          csDeleteCreatedVolBlock.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabName));

          csDeleteCreatedVolBlock.execute();

          outputXML = new StringBuffer(500);

           outputXML.append(sXMLGenerator.createOutputFile("NGOISDeleteCreatedvolBlock"));

           // Assigning to mStatus here, not to a separate local, is what turns a failing procedure
           // status into an exception in the finally block.
           mStatus = csDeleteCreatedVolBlock.getInt(4);

           outputXML.append(sXMLGenerator.writeValueOf("Status", String.valueOf(mStatus)));

           if (mStatus != 0) {
               outputXML.append(sXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(mStatus)));
           }

           outputXML.append(sXMLGenerator.closeOutputFile("NGOISDeleteCreatedvolBlock"));

       }
       catch(SQLException sqle){
           // Only the NumberFormatException branch writes to errorlog. The other branches set
           // their code without logging.
           mStatus=-1003;
           mStrErr=sqle.getMessage();
       }
       catch(NumberFormatException nfe){
           DatabaseTransactionServer.errorlog.debug("",nfe);
           mStatus=-1012;

       }
       catch(NullPointerException npe){
           mStatus=-1001;
       }
       catch(Exception ex){
           mStatus=-1000;
           mStrErr=ex.toString();
       }
       catch(Error err){
           mStatus=-1000;
           mStrErr=err.toString();
       }
       finally{
           try{
               if(csDeleteCreatedVolBlock != null) {
                   csDeleteCreatedVolBlock.close();
                   csDeleteCreatedVolBlock = null;
               }
           }catch(SQLException ignored){ }
           // This is reached with mStatus set either by a caught exception or by the procedure
           // itself. In both cases the reply XML is not returned.
           if(mStatus!=0){
               throw new JTSException(mStatus, mStrErr);
           }
       }

       return (outputXML.toString());
   }

}
