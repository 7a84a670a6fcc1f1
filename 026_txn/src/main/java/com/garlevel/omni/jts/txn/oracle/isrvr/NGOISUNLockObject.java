/*
 * Calls ISOraVolumePkg.DBUNLockObject for one site, volume and volume block, and returns the
 * procedure's status as an NGOISUNLockObject XML reply. execute parses the three ids as shorts and
 * binds them in that order. It registers one integer OUT parameter and runs the call with the
 * cabinet's query timeout. It writes Status, plus an Error text when the status is nonzero.
 * Exceptions are logged, mapped to negative codes and rethrown as a JTSException from the finally
 * block.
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

public class NGOISUNLockObject extends NGOServerInterface
{
	/************************************************************************************
	 	Input:		Site Id
					Volume Id
					Volume Block Id
		Output:		Status returned by the stored procedure
		Description:Places a call to ISOraVolumePkg.DBUNLockObject
	************************************************************************************/
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        CallableStatement cstmtUNLockObject = null;
		StringBuffer sbOutputXmlString=null;
        int nReturnCode=0;
        int nStatus;

		String	sCabinetName=null;
		String	err_description=null;

        try
        {
            sCabinetName=parser.getValueOf("CabinetName");

            cstmtUNLockObject = con.prepareCall("{call ISOraVolumePkg.DBUNLockObject(?,?,?,?)}");
            // All three ids must fit a short, from -32768 to 32767. The binding order, site then
            // volume then block, must match the procedure's parameters.
            cstmtUNLockObject.setShort(1, Short.parseShort(parser.getValueOf("SiteId")));
            cstmtUNLockObject.setShort(2, Short.parseShort(parser.getValueOf("VolumeId")));
		    cstmtUNLockObject.setShort(3, Short.parseShort(parser.getValueOf("VolBlockId")));
           
            cstmtUNLockObject.registerOutParameter(4, java.sql.Types.INTEGER);
            // The timeout is looked up per cabinet, using the CabinetName value from the request.
            cstmtUNLockObject.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			cstmtUNLockObject.execute();
			sbOutputXmlString = new StringBuffer(500);
				sbOutputXmlString.append(generator.createOutputFile ( "NGOISUNLockObject" ));
				// The status comes from parameter 4. A nonzero value is reported in the reply, not
				// thrown.
				nStatus     =   cstmtUNLockObject.getInt(4);
				sbOutputXmlString.append(generator.writeValueOf ( "Status", String.valueOf(nStatus)));
				if(nStatus != 0)
				{
					sbOutputXmlString.append(generator.writeValueOf ( "Error", JTSDBError.getMessage(nStatus)));
				}
				sbOutputXmlString.append(generator.closeOutputFile ( "NGOISUNLockObject" ));
        }
        catch(SQLException e)
        {
            // SQLException maps to -1003 with the driver message, NumberFormatException to -1012
            // and NullPointerException to -1001; every other Exception or Error maps to -1000.
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1003;
            err_description = e.getMessage();
        }
        catch(NumberFormatException e)
        {
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1012;
        }
		catch(NullPointerException nle)
        {
			DatabaseTransactionServer.errorlog.debug("",nle);
        	nReturnCode = -1001;
        }
        catch(Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1000;
            err_description=e.toString();
        }
        catch(Error e)
        {
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1000;
            err_description=e.toString();
        }
        finally
        {
            try
            {
				// A failure to close is swallowed so it cannot mask the return code.
				if(cstmtUNLockObject != null)
				{
					cstmtUNLockObject.close();
					cstmtUNLockObject = null;
				}
            }

            catch (SQLException sqlex)
            {}

            // Throwing here replaces the return, so the line below runs only when no catch has set
            // a code.
            if (nReturnCode!=0)
                throw new JTSException(nReturnCode,err_description);
        }
		return sbOutputXmlString.toString();
    }
}
