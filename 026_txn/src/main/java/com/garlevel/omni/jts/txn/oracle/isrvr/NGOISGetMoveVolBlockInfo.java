/*
 * Sends a volume index, client site, volume block id, user id and process id to a stored procedure
 * and turns its ten out-parameters into XML. These are the old block path, site address and port,
 * version, block header, disk id, old volume id, status, and the locking user and process. Status
 * is read first, and when it is non-zero an Error element with the JTSDBError message is added.
 * The remaining out-parameters are still read and written after that. Failures are logged, mapped
 * to a code and rethrown as JTSException from the finally block once the statement is closed.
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
import java.sql.Types;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	DESCRIPTION:		This is used to get the move Volume block info
//
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class NGOISGetMoveVolBlockInfo extends NGOServerInterface
{
    public NGOISGetMoveVolBlockInfo()
    {
    }

    public String execute(Connection con, XMLParser objInputParser, XMLGenerator objWriteXMLFile)
            throws	JTSException
    {
        int				iErrorCode 			= 0;
        int             iRet                = 0;

        String			szErrorString		= null;
        StringBuffer	sBuffer 			= null;

        CallableStatement procStatement = null;	//	Procedure Statement

        try
        {
            String	szCabinetName	  	= null;
            int     iIndex              = 0;

            //	Read the input parameters

            short		iVolumeIndex	    = 0;
            short		iClientSite			= 0;
            short		iVolBlockId 		= 0;
            int			iUserId 			= 0;
            short		iProcessId		= 0;


            szCabinetName	  	= objInputParser.getValueOf("CabinetName");
            // Each numeric input goes through Short.parseShort or Integer.parseInt. A missing
            // value, or one out of range such as "40000" for a short, throws
            // NumberFormatException, which the catch below maps to -1012.
            iVolumeIndex	  	= Short.parseShort(objInputParser.getValueOf("VolumeIndex"));
            iClientSite			= Short.parseShort(objInputParser.getValueOf("ClientSite"));
            iVolBlockId 		= Short.parseShort(objInputParser.getValueOf("VolBlockId"));
            iUserId 			= Integer.parseInt(objInputParser.getValueOf("UserId"));
            iProcessId			= Short.parseShort(objInputParser.getValueOf("ProcessId"));

            // Fifteen placeholders: positions 1 to 5 are the inputs bound below, and 6 to 15 are
            // the out-parameters in the order they are registered.
            String szName = "{call ISOraReportPkg.DBGetMoveVolBlockInfo(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
            procStatement = con.prepareCall(szName);

            // iIndex starts at 0, so these five calls bind positions 1 to 5 and the registrations
            // continue from 6.
            procStatement.setShort(++iIndex,iVolumeIndex);
            procStatement.setShort(++iIndex,iClientSite);
            procStatement.setShort(++iIndex,iVolBlockId);
            procStatement.setInt(++iIndex,iUserId);
            procStatement.setShort(++iIndex,iProcessId);

            procStatement.registerOutParameter(++iIndex, Types.CHAR);//		old volume block path
            procStatement.registerOutParameter(++iIndex, Types.CHAR);//		Site Address
            procStatement.registerOutParameter(++iIndex, Types.SMALLINT);//		Site Port Id
            procStatement.registerOutParameter(++iIndex, Types.CHAR);//		Version
            procStatement.registerOutParameter(++iIndex, Types.SMALLINT);//		Volume Block header
            procStatement.registerOutParameter(++iIndex, Types.SMALLINT);//		Disk Id
            procStatement.registerOutParameter(++iIndex, Types.SMALLINT);//		Old Volume Id
            procStatement.registerOutParameter(++iIndex, Types.INTEGER);//		return status
            procStatement.registerOutParameter(++iIndex, Types.INTEGER);//		Lock By User Id
            procStatement.registerOutParameter(++iIndex, Types.SMALLINT);//		Lock By Process Id

            procStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(szCabinetName));
            procStatement.execute();

            sBuffer = new StringBuffer(500);
            sBuffer.append(objWriteXMLFile.createOutputFile("NGOISGetMoveVolBlockInfo"));

            // Position 13 is the eighth out-parameter registered (6 plus 7), the return status, so
            // it is read by fixed index rather than through iIndex.
            iRet    = procStatement.getInt(13);

            sBuffer.append(objWriteXMLFile.writeValueOf("Status",String.valueOf(iRet)));
            if ( iRet != 0 )
            {
                sBuffer.append(objWriteXMLFile.writeValueOf("Error",JTSDBError.getMessage(iRet)));
            }

            //////////////////////////////////////////////////////////////////////////////////////////////
            //		Old Volume Block Path
            String oVolumePathString =procStatement.getString(6);
            // wasNull() reports on the most recent get call, so it must come right after
            // getString(6) with no other read in between. A SQL NULL path is passed on as null;
            // any other value is trimmed of CHAR padding.
            sBuffer.append(objWriteXMLFile.writeValueOf("OldVolumeBlockPath",procStatement.wasNull() ? null : oVolumePathString.trim()));
            //////////////////////////////////////////////////////////////////////////////////////////////

            //////////////////////////////////////////////////////////////////////////////////////////////
            //		Site Address
            String szStr=procStatement.getString(7);
            sBuffer.append(objWriteXMLFile.writeValueOf("SiteAddress",procStatement.wasNull() ? null : szStr.trim()));					// Site Address
            // getShort returns 0 for a SQL NULL, so a missing port id appears as 0.
            sBuffer.append(objWriteXMLFile.writeValueOf("PortId",String.valueOf(procStatement.getShort(8))));					// Port Id
            //////////////////////////////////////////////////////////////////////////////////////////////

            //////////////////////////////////////////////////////////////////////////////////////////////
            //		Access Components - Version, Volume Block Ref
            szStr=procStatement.getString(9);
            // A NULL version becomes an empty string, while a NULL path or address is passed on as
            // null.
            sBuffer.append(objWriteXMLFile.writeValueOf("Version",procStatement.wasNull() ? "" : szStr.trim()));					// Version
            sBuffer.append(objWriteXMLFile.writeValueOf("VolBlockHeader",String.valueOf(procStatement.getShort(10))));				// Volume Block Header
            sBuffer.append(objWriteXMLFile.writeValueOf("DiskId",String.valueOf(procStatement.getShort(11))));					// Disk Id
            sBuffer.append(objWriteXMLFile.writeValueOf("OldVolumeId",String.valueOf(procStatement.getShort(12))));				// Volume Id
            // Positions 14 and 15 follow the status at 13 and hold the locking user id and process
            // id.
            sBuffer.append(objWriteXMLFile.writeValueOf("LockByUser",String.valueOf(procStatement.getInt(14))));			// UserId
            sBuffer.append(objWriteXMLFile.writeValueOf("ProcessId",String.valueOf(procStatement.getShort(15))));				// ProcessId
            //////////////////////////////////////////////////////////////////////////////////////////////
            sBuffer.append(objWriteXMLFile.closeOutputFile("NGOISGetMoveVolBlockInfo"));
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
            // No message is set on this path or the NullPointerException path, so the thrown
            // JTSException carries a null string.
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

            // Because finally throws when a code was set, the return below is reached only on
            // success, when sBuffer has been filled.
            if(iErrorCode!=0)
            {
                throw new JTSException(iErrorCode,szErrorString);
            }
        }
        return sBuffer.toString();
    }// end of execute	
}// end of class
