/*
 * Renames a volume through one stored-procedure call and returns seven values the procedure
 * reports. The volume index and new name are bound as inputs. Seven OUT parameters follow them,
 * and each is read at a fixed offset below the last index. The reply lists the status, volume
 * block id, block path, old name, home site, site address and port. Failures are logged and
 * rethrown as coded JTSExceptions after the statement is closed.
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

public class NGOISRenameVolume extends NGOServerInterface
{

    public NGOISRenameVolume()
    {
    }

    /**
     * Returns the reply XML. A database status other than 0 adds an Error element but does not
     * throw.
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

            cs = con.prepareCall("{call ISOraVolumePkg.DBRenameVolume(?,?,?,?,?,?,?,?,?)}");

            // VolumeIndex must parse as a short, or the call fails with -1012.
            cs.setShort(++curIndex, Short.parseShort(inputXML.getValueOf("VolumeIndex")));
            // An empty new name is bound as SQL NULL of type CHAR (code 1).
            if((error = inputXML.getValueOf("NewVolumeName")).equals(""))
                cs.setNull(++curIndex, 1);
            else
                cs.setString(++curIndex, error);         
            // Clears the scratch string so catch blocks that do not set it pass a null message.
            error = null;
            // The OUT parameters occupy indexes 3 through 9. SMALLINT (5) sits at 3, 6 and 8, CHAR
            // (1) at 4, 5 and 7, and the INTEGER (4) status at 9. Adding or reordering one shifts
            // every offset used below.
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 1);
            cs.registerOutParameter(++curIndex, 5);
            cs.registerOutParameter(++curIndex, 4);

            cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabinetName));

            cs.execute();

            outputXML = new StringBuffer(500);
            outputXML.append(output.createOutputFile("NGOISRenameVolume"));
            // curIndex is 9 here, so Status comes from the last parameter.
            outputXML.append(output.writeValueOf("Status", "" + (status = cs.getInt(curIndex))));
            if(status != 0)
                outputXML.append(output.writeValueOf("Error", JTSDBError.getMessage(status)));
            // 9 - 6 = 3, the first OUT parameter.
            outputXML.append(output.writeValueOf("VolBlockId", "" + cs.getShort(curIndex - 6)));
            error = cs.getString(curIndex - 5);
            // wasNull reports on the getString just before it, so each read must directly precede
            // its check. SQL NULL stays null, and other values are trimmed of CHAR padding.
            outputXML.append(output.writeValueOf("VolBlockPath", cs.wasNull() ? null : error.trim()));
            error = cs.getString(curIndex - 4);
            outputXML.append(output.writeValueOf("OldVolumeName", cs.wasNull() ? null : error.trim()));
            // 9 - 3 = 6, the SMALLINT home site.
            outputXML.append(output.writeValueOf("HomeSite", "" + cs.getShort(curIndex - 3)));
            error = cs.getString(curIndex - 2);
            outputXML.append(output.writeValueOf("SiteAddress", cs.wasNull() ? null : error.trim()));
            // 9 - 1 = 8, the SMALLINT port.
            outputXML.append(output.writeValueOf("PortId", "" + cs.getShort(curIndex - 1)));
            outputXML.append(output.closeOutputFile("NGOISRenameVolume"));
        }
        catch(SQLException sqle)
        {
            DatabaseTransactionServer.errorlog.debug("", sqle);
            // SQL failures map to -1003 with the driver's message. Other failures map to -1012,
            // -1001 or -1000.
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
                // A failing close is ignored so it cannot mask the code recorded above.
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
        // Reached only on success, because the finally block throws otherwise.
        return outputXML.toString();
    }
}
