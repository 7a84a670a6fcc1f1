/*
 * Recovers a volume block through one stored-procedure call and returns an XML reply holding the
 * procedure's status. execute binds ten input values from the request XML in a fixed order,
 * registers one integer OUT parameter, applies the cabinet's query timeout, and runs the call. It
 * then builds the reply from the OUT value. Any Java-side failure is logged and, once the
 * statement is closed, rethrown as a JTSException carrying a numeric code. Callers therefore get
 * either a complete reply string or an exception.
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

public class NGOISRecoverVolBlock extends NGOServerInterface
{

    public NGOISRecoverVolBlock()
    {
    }

    /**
     * A non-zero status from the database still returns normally, with an Error element added.
     * Only failures on the Java side throw.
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
            // curIndex is pre-incremented before every bind, so the binds must stay in the order
            // of the procedure's eleven placeholders. The last bind lands on index 11.
            int curIndex = 0;
     		int status = 0;
	        String cabinetName = inputXML.getValueOf("CabinetName");

            cs = con.prepareCall("{call ISOraRecPkg.DBRecoverVolBlock(?,?,?,?,?,?,?,?,?,?,?)}");

            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
            // error is borrowed to hold optional strings. An empty value is bound as SQL NULL of
            // java.sql.Types.CHAR (code 1) rather than as an empty string.
            if((error = inputXML.getValueOf("VolumeName")).equals(""))
                cs.setNull(++curIndex, 1);
            else
                cs.setString(++curIndex, error);            
            // Each short field must parse within -32768..32767. A value such as "40000" raises
            // NumberFormatException, which is reported as -1012.
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("PreferredSiteId")));
            if((error = inputXML.getValueOf("VolumePath")).equals(""))
                cs.setNull(++curIndex, 1);
            else
                cs.setString(++curIndex, error);            
            cs.setString(++curIndex, inputXML.getValueOf("ReplicateType"));            
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("SiteId")));            
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("VolBlockSize")));            
            if((error = inputXML.getValueOf("VolBlockPath")).equals(""))
                cs.setNull(++curIndex, 1);
            else
                cs.setString(++curIndex, error);            
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("VolBlockIndex")));            
            cs.setInt(++curIndex, Integer.parseInt(inputXML.getValueOf("CurrentOffset")));            
            // Cleared so that catch blocks which do not set error pass a null message to
            // JTSException.
            error = null;
            // Type 4 is java.sql.Types.INTEGER. After this line curIndex is 11, the index read
            // back as Status.
            cs.registerOutParameter(++curIndex, 4);

            cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

            cs.execute();

            outputXML = new StringBuffer(500);
            outputXML.append(output.createOutputFile("NGOISRecoverVolBlock"));
            // status is captured inline so the check below can append the message looked up for
            // that code.
            outputXML.append(output.writeValueOf("Status", "" + (status = cs.getInt(curIndex))));
            if(status != 0)
                outputXML.append(output.writeValueOf("Error", JTSDBError.getMessage(status)));
            
     	    outputXML.append(output.closeOutputFile("NGOISRecoverVolBlock"));
        }
        catch(SQLException sqle)
        {
            DatabaseTransactionServer.errorlog.debug("", sqle);
            // SQL failures map to -1003 with the driver's message. The other branches map to
            // -1012, -1001 or -1000.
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
                // Close errors are swallowed so they cannot replace the error recorded above. The
                // JTSException is thrown only after the statement has been released.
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
        // Reached only when errorCode stayed 0, so outputXML has been built by this point.
        return outputXML.toString();
    }
}
