/*
 * Calls ISOraDocPkg.DBSalvageDoc for one document in a volume and reports the procedure's status
 * as an NGOISSalvageDoc XML reply. execute binds the volume index as a short and the document
 * index as an int, then runs the call with the cabinet's query timeout. It writes Status, plus an
 * Error text when the status is nonzero. Exceptions are logged, mapped to negative codes and
 * rethrown as a JTSException from the finally block.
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

public class NGOISSalvageDoc extends NGOServerInterface{

	/************************************************************************************
	 	Input:		Volume Index
					Document Index
		Output:		Status returned by the stored procedure
		Description:Places a call to ISOraDocPkg.DBSalvageDoc
	************************************************************************************/
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int nReturnCode=0;
        int nStatus;
		String  sCabinetName=null;
		String  err_description=null;
		CallableStatement cstmtSalvageDoc = null;

		StringBuffer sbOutputXmlString = null;

        try{

            sCabinetName=parser.getValueOf("CabinetName");

            cstmtSalvageDoc = con.prepareCall("{call ISOraDocPkg.DBSalvageDoc(?,?,?)}");
            // VolumeIndex must fit a short and DocumentIndex an int. A value such as 3000000000
            // throws NumberFormatException, reported as -1012 before the call runs.
            cstmtSalvageDoc.setShort(1, Short.parseShort(parser.getValueOf ("VolumeIndex")));
            cstmtSalvageDoc.setInt(2, Integer.parseInt(parser.getValueOf("DocumentIndex")));
           
            cstmtSalvageDoc.registerOutParameter(3, java.sql.Types.INTEGER);
            cstmtSalvageDoc.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			cstmtSalvageDoc.execute();

			sbOutputXmlString = new StringBuffer(500);
				sbOutputXmlString.append(generator.createOutputFile ( "NGOISSalvageDoc" ));
				// A nonzero status still produces a normal reply rather than an exception, so the
				// caller must check Status.
				nStatus     =   cstmtSalvageDoc.getInt(3);
				sbOutputXmlString.append(generator.writeValueOf ( "Status", String.valueOf(nStatus)));
				if(nStatus != 0)
				{
					sbOutputXmlString.append(generator.writeValueOf ( "Error", JTSDBError.getMessage(nStatus)));
				}
				sbOutputXmlString.append(generator.closeOutputFile ( "NGOISSalvageDoc" ));
        }
        catch(SQLException e)
        {
            // SQLException maps to -1003 with the driver message. NumberFormatException maps to
            // -1012 and NullPointerException to -1001, both without a description, and anything
            // else maps to -1000.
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
				// A failure to close is swallowed, so it cannot replace the code set by a catch.
				if(cstmtSalvageDoc != null)
				{
					cstmtSalvageDoc.close();
					cstmtSalvageDoc = null;
				}
            }
            catch (SQLException sqlex)
            {}

            // Throwing here replaces the return, so the buffer is read below only on success.
            if (nReturnCode!=0)
                throw new JTSException(nReturnCode,err_description);
        }
		return sbOutputXmlString.toString();
    }
}
