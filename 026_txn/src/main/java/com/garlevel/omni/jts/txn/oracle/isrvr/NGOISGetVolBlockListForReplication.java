/*
 * Calls ISOraReportPkg.DBGetVolBlockListForRep for a volume, home site and replica site, and
 * returns the block ids from the returned cursor as an XML VolBlocks list. The status in out
 * parameter 5 selects either an Error element or the cursor list. NoOfBlocks is counted here from
 * the rows read, so it is 0 on a nonzero status or a null cursor. Failures are logged, mapped to
 * numeric codes and thrown as a JTSException after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOISGetVolBlockListForReplication extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;
        // Incremented once per cursor row; it stays 0 when the cursor is not read.
        int numberOfBlocks = 0;
        try {
            ResultSet rset = null;
            String cabName = parser.getValueOf("CabinetName");
			cstmt = con.prepareCall("{call ISOraReportPkg.DBGetVolBlockListForRep(?,?,?,?,?)}");
            
            // All three inputs are required numbers: an empty, missing or out-of-range value
            // throws NumberFormatException, reported as -1012.
            cstmt.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
            cstmt.setShort(2,Short.parseShort(parser.getValueOf("HomeSite")));
            cstmt.setShort(3,Short.parseShort(parser.getValueOf("ReplicaSite")));

			// Out parameter 4 is the block cursor and 5 the status code.
			cstmt.registerOutParameter(4,oracle.jdbc.OracleTypes.CURSOR);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);
			
    		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
			cstmt.execute();

            outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOISGetVolBlockListForReplication"));

            int errorCode = cstmt.getInt(5);
           
			outputXML.append(generator.writeValueOf("Status",String.valueOf(errorCode)));
           
			// A nonzero status writes only the error message; the else branch is the only path
			// that reads the cursor.
			if(errorCode != 0)
               outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(errorCode)));
			
            else
            {
				rset = (ResultSet)cstmt.getObject(4);
				
				if(rset != null)
                {
					// The VolBlocks wrapper is written only for a non-null cursor, so an empty
					// cursor gives an empty wrapper and a null one gives none.
					outputXML.append("<VolBlocks>\n");
					while(rset.next())
					{
						// Example: a cursor of three rows writes three VolBlock elements and
						// NoOfBlocks 3.
						++numberOfBlocks;

						outputXML.append("<VolBlock>\n");
						outputXML.append(generator.writeValueOf("Id",String.valueOf(rset.getShort(1))));//ID
						outputXML.append("</VolBlock>\n");
					}
					outputXML.append("</VolBlocks>\n");

					rset.close();
				}
			}

			// Written on both the success and error paths, after the list.
			outputXML.append(generator.writeValueOf("NoOfBlocks",String.valueOf(numberOfBlocks)));
			outputXML.append(generator.closeOutputFile("NGOISGetVolBlockListForReplication"));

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
                // Closed on every path; a failure to close is ignored so the earlier code is kept.
                if(cstmt != null)
                {
                    cstmt.close(); cstmt = null;
                }
            }
            catch(SQLException sqle)
            {
            }

            // Throwing from finally means the return below runs only on success, when outputXML is
            // set.
            if(errCode != 0)
            throw (new JTSException(errCode, errString));
        }

        return (outputXML.toString());
    }
}
