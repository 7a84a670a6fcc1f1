/*
 * Calls ISOraReportPkg.DBGetVolBlocksList for a volume and client site with an optional sort
 * order, and writes the block count and one Fragment element per cursor row into XML. Unlike the
 * replication list, the count comes from out parameter 3 of the procedure and is not counted here.
 * The cursor is read only when the status is zero and that count is positive. The reply is opened
 * and closed under the name "NGOISGetVolBlockList". Failures are logged, mapped to numeric codes
 * and thrown as a JTSException after the statement is closed.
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

public class NGOISGetVolBlocksList extends NGOServerInterface {

    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;

        try {
            ResultSet rset = null;
            String cabName = parser.getValueOf("CabinetName");
			cstmt = con.prepareCall("{call ISOraReportPkg.DBGetVolBlocksList(?,?,?,?,?,?)}");
            
            // Both inputs go through Short.parseShort; bad or missing text gives
            // NumberFormatException, reported as -1012.
            cstmt.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
            cstmt.setShort(2,Short.parseShort(parser.getValueOf("ClientSite")));

	       // The request key is the lowercase "sortorder". An empty value binds NULL with the
	       // INTEGER type; any other value is bound as a string.
	       String sortOrder_s=parser.getValueOf("sortorder");
		   if(sortOrder_s.equals("")) {
				cstmt.setNull(6,java.sql.Types.INTEGER);
			}
			else {
			    cstmt.setString(6,sortOrder_s);
			}

			// Out parameter 3 is the block count, 4 the cursor and 5 the status.
			cstmt.registerOutParameter(3,java.sql.Types.INTEGER);
			cstmt.registerOutParameter(4,oracle.jdbc.OracleTypes.CURSOR);
			cstmt.registerOutParameter(5,java.sql.Types.INTEGER);
			
    		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
    		cstmt.execute();

            outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOISGetVolBlockList"));

            int errorCode = cstmt.getInt(5);
           
			outputXML.append(generator.writeValueOf("Status",String.valueOf(errorCode)));
           
			if(errorCode != 0)
               outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(errorCode)));

           // The count is read and written even when the status is nonzero.
           int noOfBlocks = cstmt.getInt(3);

           outputXML.append(generator.writeValueOf("NoOfBlocks",String.valueOf(noOfBlocks)));
           // Example: status 0 with a count of 0 skips the cursor, so the reply holds only Status
           // and NoOfBlocks 0. When the count is positive, the rows written are whatever the
           // cursor returns and are not checked against that count.
           if(errorCode == 0 && noOfBlocks >0)
           {
				rset = (ResultSet)cstmt.getObject(4);
				if(rset != null)
				{
					while(rset.next())
					{
						outputXML.append("<Fragment>\n");
						outputXML.append(generator.writeValueOf("Id",String.valueOf(rset.getShort(1))));//ID
						String path = rset.getString(2);
                        // wasNull must follow getString of the same column; it lets a NULL path
                        // reach the generator as null instead of failing in trim.
                        outputXML.append(generator.writeValueOf("Path",rset.wasNull()?null:path.trim()));//Path
						outputXML.append(generator.writeValueOf("SpaceFragment",String.valueOf(rset.getInt(3))));
                        outputXML.append(generator.writeValueOf("CurrentOffset",String.valueOf(rset.getInt(4))));
						outputXML.append("</Fragment>\n");
					}
					rset.close();
                }
            }
           outputXML.append(generator.closeOutputFile("NGOISGetVolBlockList"));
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

            // Throwing here skips the return, which therefore runs only on success.
            if(errCode != 0)
            throw (new JTSException(errCode, errString));
        }
        return (outputXML.toString());
    }
}
