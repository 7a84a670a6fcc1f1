/*
 * Fetches storage details for a volume at a given site through ISOraReportPkg.DBGetVolumeInfo and
 * returns them as XML. Both indexes are parsed as shorts and bound as inputs, and the procedure
 * answers through out parameters. The status in parameter 8 adds an Error element when nonzero,
 * but the detail elements are written either way. Text results are trimmed behind wasNull checks.
 * Failures are logged, mapped to numeric codes and thrown as a JTSException after the statement is
 * closed.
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

public class NGOISGetVolumeInfo extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;

        try {
            
            String cabName = parser.getValueOf("CabinetName");
			cstmt = con.prepareCall("{call ISOraReportPkg.DBGetVolumeInfo(?,?,?,?,?,?,?,?)}");
            
            // Both indexes are required numbers; bad or missing text throws NumberFormatException,
            // reported as -1012.
            cstmt.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
            cstmt.setShort(2,Short.parseShort(parser.getValueOf("SiteIndex")));
			
			// Out parameters read below: 3 default volume path, 4 current volume block, 5 site
			// address, 6 port id and 8 status.
			cstmt.registerOutParameter(3,java.sql.Types.CHAR);
			cstmt.registerOutParameter(4,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(5,java.sql.Types.CHAR);
			cstmt.registerOutParameter(6,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(7,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
			
    		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
			cstmt.execute();

            outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOISGetVolumeInfo"));

            // The status is read first; it only adds an Error element, and the fields below are
            // written regardless.
            int errorCode = cstmt.getInt(8);
            
			outputXML.append(generator.writeValueOf("Status",String.valueOf(errorCode)));
           
			if(errorCode != 0)
               outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(errorCode)));
			
			
            // wasNull refers to the getString just before it, so a NULL path reaches the generator
            // as null instead of failing in trim.
            String str = cstmt.getString(3);
            outputXML.append(generator.writeValueOf("DefVolumePath",cstmt.wasNull()?null:str.trim()));
            
			// getShort returns 0 for SQL NULL, so a missing block number is written as "0".
			outputXML.append(generator.writeValueOf("CurrentVolumeBlock",String.valueOf(cstmt.getShort(4))));
			
			str = cstmt.getString(5);
            outputXML.append(generator.writeValueOf("SiteAddress", cstmt.wasNull()?null:str.trim()));
			
			// The port id is written the same way, so a NULL port also appears as "0".
			outputXML.append(generator.writeValueOf("PortId", String.valueOf(cstmt.getShort(6))));
            
			
			outputXML.append(generator.closeOutputFile("NGOISGetVolumeInfo"));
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
            // Parse failures map to -1012 with no error text.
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

            // Throwing from finally means the return below runs only when errCode is 0 and
            // outputXML has been built.
            if(errCode != 0)
            throw (new JTSException(errCode, errString));
        }
        return (outputXML.toString());
    }
}
