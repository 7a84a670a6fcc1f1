/*
 * Gathers what is needed to read one document from storage by calling ISOraDocPkg.DBGetDocument
 * and writes the outputs as an XML reply. execute binds VolumeIndex, ClientSite, DocumentIndex and
 * an optional UserIndex as inputs 1 to 4, registers fifteen outputs (5 to 19) and runs the call
 * under the cabinet's query timeout. Status comes from the last parameter and is written first;
 * every other output then follows in parameter order regardless of status. Parsing, JDBC and
 * runtime failures are logged, the statement is closed, and a JTSException with a negative code is
 * thrown.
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

public class NGOISGetDocument extends NGOServerInterface 
{
    public String execute(Connection con,XMLParser objXMLParser,XMLGenerator objXMLGen) throws JTSException
    {
        int     err_code = 0;
        String  err_msg = null;
        StringBuffer    strXMLOutput = null;
        CallableStatement   objCallableStatement = null;
        try
        {
            int 	nVolumeIndex = 0;
            int 	nDocumentIndex = 0;
            int 	nStatus = 0;

            String strCabinetName = objXMLParser.getValueOf("CabinetName");
           
            // Positions 1 to 4 are inputs and 5 to 19 are outputs. The numbers used below must
            // stay in step with that order.
            String  strQuery = "{call ISOraDocPkg.DBGetDocument(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
            objCallableStatement    =   con.prepareCall(strQuery);
           
            nVolumeIndex    =   Short.parseShort(objXMLParser.getValueOf("VolumeIndex"));
            // ClientSite is parsed as a short but held in an int and cast back when bound. A value
            // outside -32768..32767 fails here with -1012.
            int nClientSite = Short.parseShort(objXMLParser.getValueOf("ClientSite"));
            nDocumentIndex    =   Integer.parseInt(objXMLParser.getValueOf("DocumentIndex"));

            String strUserIndex = objXMLParser.getValueOf("UserIndex");
            // An empty UserIndex is bound as SQL NULL. A null value would make equals throw and
            // end the call with -1001.
            if (strUserIndex.equals(""))
                objCallableStatement.setNull(4,Types.CHAR);
            else
                objCallableStatement.setString(4,strUserIndex);

            objCallableStatement.setShort(1,(short)nVolumeIndex);
            objCallableStatement.setShort(2,(short)nClientSite);
            objCallableStatement.setInt(3,nDocumentIndex);
            objCallableStatement.registerOutParameter(5,Types.INTEGER);
            objCallableStatement.registerOutParameter(6,Types.SMALLINT);
            objCallableStatement.registerOutParameter(7,Types.CHAR);
            objCallableStatement.registerOutParameter(8,Types.INTEGER);
            objCallableStatement.registerOutParameter(9,Types.INTEGER);
            objCallableStatement.registerOutParameter(10,Types.CHAR);
            objCallableStatement.registerOutParameter(11,Types.SMALLINT);
            objCallableStatement.registerOutParameter(12,Types.CHAR);
            objCallableStatement.registerOutParameter(13,Types.SMALLINT);
            objCallableStatement.registerOutParameter(14,Types.CHAR);


            objCallableStatement.registerOutParameter(15,Types.SMALLINT);
            objCallableStatement.registerOutParameter(16,Types.SMALLINT);
            objCallableStatement.registerOutParameter(17,Types.SMALLINT);
            objCallableStatement.registerOutParameter(18,Types.SMALLINT);

            objCallableStatement.registerOutParameter(19,Types.INTEGER);
           

            objCallableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
            objCallableStatement.execute();

            strXMLOutput    =   new    StringBuffer(500);
            
            strXMLOutput.append(objXMLGen.createOutputFile("NGOISGetDocument"));
            // Status is read from parameter 19. With a value like 4, the reply holds Status 4 and
            // an Error element from JTSDBError, followed by all the remaining fields.
            nStatus = objCallableStatement.getInt(19);
            strXMLOutput.append(objXMLGen.writeValueOf("Status",String.valueOf(nStatus)));

            if(nStatus != 0)
                strXMLOutput.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(nStatus)));

            // Numeric outputs read with getShort or getInt give 0 when the procedure leaves them
            // NULL, so fields such as DocOnRemoteSite or DiskId would show 0 in that case.
            strXMLOutput.append(objXMLGen.writeValueOf("DocOnRemoteSite",String.valueOf(objCallableStatement.getInt(5))));
            strXMLOutput.append(objXMLGen.writeValueOf("VolBlockId",String.valueOf(objCallableStatement.getShort(6))));

            String  volBlockPath = objCallableStatement.getString(7);
            // Each nullable text output is checked by wasNull immediately after its getString,
            // because wasNull only describes the last getter. Nulls become empty strings and other
            // values are trimmed.
            strXMLOutput.append(objXMLGen.writeValueOf("VolBlockPath",objCallableStatement.wasNull()?"":volBlockPath.trim()));
            strXMLOutput.append(objXMLGen.writeValueOf("DocumentOffset",String.valueOf(objCallableStatement.getInt(8))));
            strXMLOutput.append(objXMLGen.writeValueOf("DocumentSize",String.valueOf(objCallableStatement.getInt(9))));
            
            String strTempSiteName = objCallableStatement.getString(10);
            strXMLOutput.append(objXMLGen.writeValueOf("SiteName",objCallableStatement.wasNull()?"":strTempSiteName.trim()));
            
            strXMLOutput.append(objXMLGen.writeValueOf("RemoteSiteId",String.valueOf(objCallableStatement.getShort(11))));
            String  strTempRemoteSiteAddress = objCallableStatement.getString(12);
            strXMLOutput.append(objXMLGen.writeValueOf("RemoteSiteAddress",objCallableStatement.wasNull()?"":strTempRemoteSiteAddress.trim()));
            strXMLOutput.append(objXMLGen.writeValueOf("RemotePortId",String.valueOf(objCallableStatement.getShort(13))));
            String strVersion = objCallableStatement.getString(14);
            strXMLOutput.append(objXMLGen.writeValueOf("Version",objCallableStatement.wasNull()?"":strVersion.trim()));
            strXMLOutput.append(objXMLGen.writeValueOf("DocHeader",String.valueOf(objCallableStatement.getShort(15))));

            strXMLOutput.append(objXMLGen.writeValueOf("VolBlockHeader",String.valueOf(objCallableStatement.getShort(16))));
            strXMLOutput.append(objXMLGen.writeValueOf("DiskId",String.valueOf(objCallableStatement.getShort(17))));
            strXMLOutput.append(objXMLGen.writeValueOf("OldVolumeId",String.valueOf(objCallableStatement.getShort(18))));
            strXMLOutput.append(objXMLGen.closeOutputFile("NGOISGetDocument"));
        }
        catch(SQLException ex)
        {
            // SQLException maps to -1003 with the driver's message. NumberFormatException maps to
            // -1012 and NullPointerException to -1001, both with no message. Any other Exception
            // or Error maps to -1000 with its toString, so even an Error reaches the caller as
            // JTSException.
            DatabaseTransactionServer.errorlog.debug("",ex);
            err_code = -1003;
            err_msg = ex.getMessage();
        }
        catch(NumberFormatException ex)
        {
            DatabaseTransactionServer.errorlog.debug("",ex);
            err_code = -1012;
        }
        catch(NullPointerException ex)
        {
            DatabaseTransactionServer.errorlog.debug("",ex);
            err_code = -1001;
        }
        catch(Exception ex)
        {
            DatabaseTransactionServer.errorlog.debug("",ex);
            err_code = -1000;
            err_msg = ex.toString();
        }
        catch(Error ex)
        {
            DatabaseTransactionServer.errorlog.debug("",ex);
            err_code = -1000;
            err_msg = ex.toString();
        }
        finally
        {
            try
            {
                // The statement is closed after a successful call too. Any SQLException from close
                // is dropped so it cannot override the code or the reply.
                if( objCallableStatement != null )
                {
                    objCallableStatement.close();
                    objCallableStatement = null;
                }
            }
            catch(SQLException ex)
            {
            }
        }

        if( err_code != 0 )
            throw new JTSException(err_code,err_msg);
        return	strXMLOutput.toString();
    }
}
