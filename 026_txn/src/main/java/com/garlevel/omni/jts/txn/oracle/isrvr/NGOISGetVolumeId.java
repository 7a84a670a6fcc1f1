/*
 * Looks up a volume's index from its name through ISOraReportPkg.DBGetVolumeId and returns the
 * index and status as XML. An empty name is passed as SQL NULL. Progress and the error message are
 * printed to standard output around the call, separate from errorlog. Failures are logged, mapped
 * to numeric codes and thrown as a JTSException after the statement is closed.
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

public class NGOISGetVolumeId extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;

        try {
            
            String cabName = parser.getValueOf("CabinetName");
			cstmt = con.prepareCall("{call ISOraReportPkg.DBGetVolumeId(?,?,?)}");
            // An empty name binds NULL; a null value from the parser makes equals throw
            // NullPointerException, reported as -1001.
            String volName=parser.getValueOf("VolumeName");
            if (volName.equals("")) cstmt.setNull(1, java.sql.Types.CHAR);
            else cstmt.setString(1, volName);
			// Out parameter 2 is the volume index and 3 the status.
			cstmt.registerOutParameter(2,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(3,java.sql.Types.INTEGER);
            
    		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
            // These prints go to standard output on each call, not to
            // DatabaseTransactionServer.errorlog.
            System.out.println("before exec");
			cstmt.execute();
            System.out.println("after exec");

            outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOISGetVolumeId"));

            // A nonzero status adds the Error element, but the VolumeIndex element is still
            // written.
            int errorCode = cstmt.getInt(3);
            System.out.println("status : "+errorCode);
            outputXML.append(generator.writeValueOf("Status",String.valueOf(errorCode)));
           
			if(errorCode != 0){
               outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(errorCode)));
               System.out.println("error : "+JTSDBError.getMessage(errorCode));
            }
			
			
            // getShort returns 0 for SQL NULL, so a name that is not found is written as
            // VolumeIndex 0 if the procedure leaves the index unset.
            outputXML.append(generator.writeValueOf("VolumeIndex", String.valueOf(cstmt.getShort(2))));
            
			
			outputXML.append(generator.closeOutputFile("NGOISGetVolumeId"));
        }		
        catch (java.sql.SQLException sex)
        {
            DatabaseTransactionServer.errorlog.debug("", sex);                
            // SQL failures map to -1003 with the driver message.
            errCode = -1003;
            errString = sex.getMessage();
        }
        catch (NumberFormatException nfe)
        {
            DatabaseTransactionServer.errorlog.debug("", nfe);
            // Parse failures map to -1012; no input is parsed as a number here, but the handler is
            // kept to match the other calls.
            errCode = -1012;
        }        
        catch (NullPointerException npe)
        {
            DatabaseTransactionServer.errorlog.debug("", npe);
            errCode  = -1001;
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);  
            errCode = -1000;
            errString = e.toString();
        }
        catch (java.lang.Error er)
        {
            DatabaseTransactionServer.errorlog.debug("", er);                
            errCode = -1000;
            errString = er.toString();
        } 
        finally
        {
            try
            {
                // Closed on every path; close errors are ignored so they cannot replace the
                // earlier code.
                if(cstmt != null)
                {
                    cstmt.close(); cstmt = null;
                }
            }
            catch(SQLException sqle)
            {
            }

            // Throwing here skips the return, so it runs only on success.
            if(errCode != 0)
            throw (new JTSException(errCode, errString));
        }
        return (outputXML.toString());
    }
}
