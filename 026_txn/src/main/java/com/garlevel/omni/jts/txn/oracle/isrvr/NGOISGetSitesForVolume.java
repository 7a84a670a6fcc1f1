/*
 * Looks up the sites holding one volume. It parses VolumeIndex, calls a stored procedure, and
 * writes Status, an Error message when the status is non-zero, NoOfSites, and one ISSite element
 * per cursor row with site id, path, port and default volume path. Out-parameters are read by
 * fixed position, not in registration order: status from 4, count from 2, cursor from 3.
 * Exceptions are logged, mapped to a code and rethrown as JTSException from the finally block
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	DESCRIPTION:		This is used to get the site addresses in which the volume exists
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class NGOISGetSitesForVolume extends NGOServerInterface
{

    public NGOISGetSitesForVolume()
    {
    }

    public String execute(Connection con, XMLParser objInputParser, XMLGenerator objWriteXMLFile)
            throws	JTSException
    {

        int				iRetVal 			= 0;
        int				iErrorCode 			= 0;

        String			szErrorString		= null;
        StringBuffer	sBuffer 			= null;

        CallableStatement procStatement = null;	//	Procedure Statement
        ResultSet	    resultSet 		= null;	//	Result Set

        try
        {

            String              szBuffer=null;
            String	              szCabinetName	  	= null;
            int                 iIndex              = 0;

            //	Read the input parameters
            short		iVolumeIndex	    = 0;

            szCabinetName	  	= objInputParser.getValueOf("CabinetName");
            // A missing or non-numeric VolumeIndex, or one outside the short range, throws
            // NumberFormatException and ends as code -1012.
            iVolumeIndex	  	= Short.parseShort(objInputParser.getValueOf("VolumeIndex"));

            // Position 1 is the input volume index, 2 the row count, 3 the cursor and 4 the return
            // status, matching the calls below.
            String szName = "{call ISOraReportPkg.DBGetSitesForVolume(?,?,?,?)}";
            procStatement = con.prepareCall(szName);

            procStatement.setShort(++iIndex,iVolumeIndex);

            procStatement.registerOutParameter(++iIndex, Types.INTEGER);//	No of rows
            procStatement.registerOutParameter(++iIndex, -10);//	Oracle cursor type
            procStatement.registerOutParameter(++iIndex, Types.INTEGER);//	Return status

            procStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(szCabinetName));
            procStatement.execute();

            sBuffer = new StringBuffer(500);
            sBuffer.append(objWriteXMLFile.createOutputFile("NGOISGetSitesForVolume"));

            // The status comes from position 4, the last out-parameter registered.
            iRetVal = procStatement.getInt(4);

            sBuffer.append(objWriteXMLFile.writeValueOf("Status",String.valueOf(iRetVal)));
            if ( iRetVal != 0 )							// If Error
            {
                sBuffer.append(objWriteXMLFile.writeValueOf("Error",JTSDBError.getMessage(iRetVal)));
            }
            //getting number of sites
            int iNoOfSites = procStatement.getInt(2);
            sBuffer.append(objWriteXMLFile.writeValueOf("NoOfSites",String.valueOf(iNoOfSites)));

            // Example: status 0 with count 0 writes NoOfSites 0 and no ISSite elements. A non-zero
            // status skips the cursor whatever the count is.
            if ( iRetVal == 0 && iNoOfSites > 0 )								// If not error and site count is > 0
            {
                //	get the result set and fill up the buffer
                resultSet = (ResultSet) procStatement.getObject(3);

                if(resultSet != null)
                {
                    // ISSite elements follow NoOfSites directly, with no wrapping list element.
                    while(resultSet.next())
                    {
                        sBuffer.append("<ISSite>\n");
                        sBuffer.append(objWriteXMLFile.writeValueOf("Id",String.valueOf(resultSet.getShort(1))));
                        szBuffer=resultSet.getString(2);
                        // wasNull() must come straight after getString(2). A NULL path becomes an
                        // empty string; otherwise the value is trimmed.
                        sBuffer.append(objWriteXMLFile.writeValueOf("Path",(resultSet.wasNull() ? "" : szBuffer.trim())));
                        sBuffer.append(objWriteXMLFile.writeValueOf("PortId",String.valueOf(resultSet.getShort(3))));
                        szBuffer=resultSet.getString(4);
                        // The default volume path follows the same rule: NULL becomes an empty
                        // string, and other values are trimmed.
                        sBuffer.append(objWriteXMLFile.writeValueOf("DefaultVolPath",(resultSet.wasNull() ? "" : szBuffer.trim())));
                        sBuffer.append("</ISSite>\n");
                    }

                    resultSet.close();
                }
            }

            sBuffer.append(objWriteXMLFile.closeOutputFile("NGOISGetSitesForVolume"));
        }
        catch(SQLException sqlX)
        {
            DatabaseTransactionServer.errorlog.debug("",sqlX);
            iErrorCode 		= -1003;
            szErrorString	= sqlX.getMessage();
        }
        catch(NumberFormatException nfX)
        {
            DatabaseTransactionServer.errorlog.debug("",nfX);
            iErrorCode 		= -1012;
        }
        catch(NullPointerException npX)
        {
            DatabaseTransactionServer.errorlog.debug("",npX);
            iErrorCode 		= -1001;
        }
        catch(Exception eX)
        {
            DatabaseTransactionServer.errorlog.debug("",eX);
            iErrorCode 		= -1000;
            szErrorString	= eX.toString();
        }
        catch(Error Ex)
        {
            DatabaseTransactionServer.errorlog.debug("",Ex);
            iErrorCode 		= -1000;
            szErrorString	= Ex.toString();
        }
        finally
        {
            try
            {
                if(procStatement != null)
                {
                    procStatement.close();
                    procStatement = null;
                }
            }
            catch(SQLException sqlX){}

            // The throw replaces the return, so a caller gets XML only when every step succeeded.
            if(iErrorCode!=0)
            {
                throw new JTSException(iErrorCode,szErrorString);
            }
        }
        return sBuffer.toString();
    }// end of execute	
}// end of class
