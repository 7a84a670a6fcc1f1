/*
 * Reads the stored attributes of one volume through ISOraReportPkg.DBGetVolumeAttributes. The
 * procedure takes only the volume index and returns the site, names, block size, replication type,
 * default path and status through out parameters. The status from parameter 8 adds an Error
 * element when nonzero, but the attribute elements are written in either case. CHAR results are
 * trimmed, and wasNull guards the SQL NULL case. Failures become a JTSException with a fixed code
 * after the statement is closed.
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

public class NGOISGetVolumeAttributes extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;

        try {
            
            String cabName = parser.getValueOf("CabinetName");
			cstmt = con.prepareCall("{call ISOraReportPkg.DBGetVolumeAttributes(?,?,?,?,?,?,?,?)}");
            // The volume index is the only input; a bad or missing value throws
            // NumberFormatException, reported as -1012.
            cstmt.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
			// Out parameters: 2 preferred site id, 3 site name, 4 volume name, 5 block size, 6
			// replication type, 7 default volume path and 8 status.
			cstmt.registerOutParameter(2,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(3,java.sql.Types.CHAR);
			cstmt.registerOutParameter(4,java.sql.Types.CHAR);
			cstmt.registerOutParameter(5,java.sql.Types.SMALLINT);
			cstmt.registerOutParameter(6,java.sql.Types.CHAR);
			cstmt.registerOutParameter(7,java.sql.Types.CHAR);
			cstmt.registerOutParameter(8,java.sql.Types.INTEGER);
			
    		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
			cstmt.execute();

            outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOISGetVolumeAttributes"));

            // The status is read before the attributes, and a nonzero value only adds the Error
            // element; nothing is skipped.
            int errorCode = cstmt.getInt(8);
            
			outputXML.append(generator.writeValueOf("Status",String.valueOf(errorCode)));
           
			if(errorCode != 0)
               outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(errorCode)));
			
			
            // getShort returns 0 for SQL NULL, so a missing site id is written as "0".
            outputXML.append(generator.writeValueOf("PreferredSiteId", String.valueOf(cstmt.getShort(2))));
            
			// wasNull reports on the last get call, so each check must come right after the
			// getString it guards and before the next read.
			String str = cstmt.getString(3);
            outputXML.append(generator.writeValueOf("SiteName",cstmt.wasNull()?null:str.trim()));

            str=cstmt.getString(4);
            outputXML.append(generator.writeValueOf("VolumeName", cstmt.wasNull()?null:str.trim()));
			
			// A NULL block size is also written as "0", because getShort returns 0 for SQL NULL.
			outputXML.append(generator.writeValueOf("VolBlockSize",String.valueOf(cstmt.getShort(5))));
			
			str = cstmt.getString(6);
            // A NULL replication type is written as an empty string, not null as the other text
            // fields are.
            outputXML.append(generator.writeValueOf("ReplicationType", cstmt.wasNull()?"":str.trim()));
			
			str = cstmt.getString(7);
            outputXML.append(generator.writeValueOf("DefaultVolumePath", cstmt.wasNull()?null:str.trim()));
			
			outputXML.append(generator.closeOutputFile("NGOISGetVolumeAttributes"));
        }		
        catch (java.sql.SQLException sex)
        {
            DatabaseTransactionServer.errorlog.debug("", sex);                
            // SQL failures map to -1003 with the driver message as text.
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
            // outputXML is set.
            if(errCode != 0)
            throw (new JTSException(errCode, errString));
        }
        return (outputXML.toString());
    }
}
