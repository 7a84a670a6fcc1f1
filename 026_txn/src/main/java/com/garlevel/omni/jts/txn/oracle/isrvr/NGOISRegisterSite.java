/*
 * Registers a site through one stored-procedure call and returns XML holding the status and the id
 * the procedure assigns. The site address, port and site name from the request XML are bound
 * first, followed by two OUT parameters. Those outputs are read back by stepping curIndex down
 * from the last index. Failures are logged and rethrown as coded JTSExceptions after the statement
 * is closed.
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

public class NGOISRegisterSite extends NGOServerInterface
{

    public NGOISRegisterSite()
    {
    }

    /**
     * Returns the reply XML. A non-zero status is reported inside the reply, not thrown.
     */
    public String execute(Connection con, XMLParser inputXML, XMLGenerator output)
        throws JTSException
    {
        int errorCode = 0;
        String error = null;
        StringBuffer outputXML = null;
        CallableStatement cs = null;
        try
        {
            int curIndex = 0;
     		int status = 0;
	        String cabinetName = inputXML.getValueOf("CabinetName");

            cs = con.prepareCall("{call ISOraSitePkg.DBRegisterSite(?,?,?,?,?)}");

            // An empty SiteAddress or SiteName is bound as SQL NULL of type CHAR (code 1), not as
            // an empty string.
            if((error = inputXML.getValueOf("SiteAddress")).equals(""))
                cs.setNull(++curIndex, 1);
            else
                cs.setString(++curIndex, error);            
            // PortId must fit a short. For example, "65000" fails to parse and is reported as
            // -1012.
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("PortId")));            
            if((error = inputXML.getValueOf("SiteName")).equals(""))
                cs.setNull(++curIndex, 1);
            else
                cs.setString(++curIndex, error);            
            // Clears the scratch string so the catch blocks that leave it untouched pass a null
            // message.
            error = null;
            // Index 4 is SMALLINT (type 5) and receives the new site id. Index 5 is INTEGER (type
            // 4) and receives the status. curIndex ends at 5.
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 4);

            cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

            cs.execute();

            outputXML = new StringBuffer(500);
            outputXML.append(output.createOutputFile("NGOISRegisterSite"));
            outputXML.append(output.writeValueOf("Status", "" + (status = cs.getInt(curIndex))));
            if(status != 0)
                outputXML.append(output.writeValueOf("Error", JTSDBError.getMessage(status)));
            // --curIndex moves from 5 to 4 before the read, so this line must stay after the
            // Status read.
            outputXML.append(output.writeValueOf("SiteId", "" + cs.getShort(--curIndex)));
	System.out.println("treg site new site:" + cs.getShort(curIndex) + ":");

            outputXML.append(output.closeOutputFile("NGOISRegisterSite"));
        }
        catch(SQLException sqle)
        {
            DatabaseTransactionServer.errorlog.debug("", sqle);
            // SQL failures give -1003 with the driver's message. Error throwables are caught too
            // and mapped to -1000.
            errorCode = -1003;
            error = sqle.getMessage();
        }
        catch(NumberFormatException nfe)
        {
            DatabaseTransactionServer.errorlog.debug("", nfe);
            errorCode = -1012;
        }
        catch(NullPointerException npe)
        {
            DatabaseTransactionServer.errorlog.debug("", npe);
            errorCode = -1001;
        }
        catch(Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);
            errorCode = -1000;
            error = e.toString();
        }
        catch(Error err)
        {
            DatabaseTransactionServer.errorlog.debug("", err);
            errorCode = -1000;
            error = err.toString();
        }
        finally
        {
            try
            {
                // Close failures are ignored so the code recorded earlier is the one thrown.
                if(cs != null)
                {
                    cs.close();
                    cs = null;
                }
            }
            catch(SQLException sqle){ }
            if(errorCode != 0)
                throw new JTSException(errorCode, error);
        }
        // Only reached when no exception was recorded.
        return outputXML.toString();
    }
}
