/*
 * Calls the stored procedure ISOraVolumePkg.DBReplicateVolBlock for one volume block and
 * replication site, and turns its output parameters into an NGOISReplicateVolBlock XML reply.
 * execute reads five numeric inputs from the parser and binds them as parameters 1 to 5. It
 * registers fourteen OUT parameters, 6 to 19, and runs the call with the cabinet's query timeout.
 * It then reads the outputs in a fixed order, appending one XML element per value. Any failure is
 * logged and rethrown from the finally block as a JTSException carrying a negative return code.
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

/**
 * Holds no fields; every value is local to execute.
 */
public class NGOISReplicateVolBlock extends NGOServerInterface{

	/************************************************************************************
	 	Input:		VolumeIndex, VolBlockIndex, ReplicationSite, UserId, ProcessId
		Output:		Details of the volume block and the documents replicated
		Description:Places a call to ISOraVolumePkg.DBReplicateVolBlock
	************************************************************************************/
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        // Stays 0 on success; each catch sets a negative code, and the finally block throws when
        // it is nonzero.
        int nReturnCode=0;
        int nStatus;
		// Counts the rows read from the cursor; it stays 0 when the status is nonzero or the
		// cursor is null.
		int nReplicatedDocCnt=0;
		// nProcessId is used twice: first for OUT parameter 17, then for OUT parameter 18.
		int nProcessId,nCreateVolBlock,nDocsReplicated;
		short		nVolBlockSize,nNewVolumeBlockId,nReplicatePortId,nHomeSite;

		String vName,sReplicateType,sReplicatePath,replicateSiteAddress;
		String sCabinetName=null;
		String err_description=null;

		CallableStatement cstmtReplicateVolBlock = null;
		StringBuffer sbOutputXmlString = null;
		ResultSet recordset;

        try{

            sCabinetName=parser.getValueOf("CabinetName");

            // Nineteen placeholders: 1 to 5 are inputs and 6 to 19 are outputs, so the placeholder
            // count and every index below must match the procedure's parameter list.
            cstmtReplicateVolBlock = con.prepareCall("{call ISOraVolumePkg.DBReplicateVolBlock(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // Short.parseShort accepts only -32768 to 32767, so a value such as 40000 or a
            // non-number throws NumberFormatException before the call runs, reported as -1012.
            cstmtReplicateVolBlock.setShort(1, Short.parseShort(parser.getValueOf ("VolumeIndex")));
            cstmtReplicateVolBlock.setShort(2, Short.parseShort(parser.getValueOf("VolBlockIndex")));
            cstmtReplicateVolBlock.setShort(3, Short.parseShort(parser.getValueOf("ReplicationSite")));
			// UserId is bound as an int, while the other four inputs are shorts.
			cstmtReplicateVolBlock.setInt(4,Integer.parseInt(parser.getValueOf("UserId")));
			cstmtReplicateVolBlock.setShort(5,Short.parseShort(parser.getValueOf("ProcessId")));

            cstmtReplicateVolBlock.registerOutParameter(6,  java.sql.Types.CHAR);
            cstmtReplicateVolBlock.registerOutParameter(7, oracle.jdbc.OracleTypes.SMALLINT);
            cstmtReplicateVolBlock.registerOutParameter(8,  java.sql.Types.CHAR);
            cstmtReplicateVolBlock.registerOutParameter(9, oracle.jdbc.OracleTypes.SMALLINT);
            cstmtReplicateVolBlock.registerOutParameter(10, java.sql.Types.INTEGER);
            cstmtReplicateVolBlock.registerOutParameter(11,  java.sql.Types.CHAR);
            cstmtReplicateVolBlock.registerOutParameter(12,  java.sql.Types.CHAR);
            cstmtReplicateVolBlock.registerOutParameter(13, oracle.jdbc.OracleTypes.SMALLINT);
            cstmtReplicateVolBlock.registerOutParameter(14, oracle.jdbc.OracleTypes.SMALLINT);
            // Parameter 15 is a REF CURSOR, fetched later through getObject and cast to ResultSet.
            cstmtReplicateVolBlock.registerOutParameter(15, oracle.jdbc.OracleTypes.CURSOR);
            cstmtReplicateVolBlock.registerOutParameter(16, java.sql.Types.INTEGER);
            cstmtReplicateVolBlock.registerOutParameter(17, java.sql.Types.INTEGER);
            cstmtReplicateVolBlock.registerOutParameter(18, oracle.jdbc.OracleTypes.SMALLINT);
            cstmtReplicateVolBlock.registerOutParameter(19, oracle.jdbc.OracleTypes.SMALLINT);

            // The timeout is looked up per cabinet, using the CabinetName value from the request.
            cstmtReplicateVolBlock.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));

			cstmtReplicateVolBlock.execute();

			sbOutputXmlString = new StringBuffer(500);
			sbOutputXmlString.append(generator.createOutputFile ( "NGOISReplicateVolBlock" ));
			// Status comes from parameter 16 and is written first. A nonzero status adds an Error
			// text looked up by that code, but the remaining outputs are still written.
			nStatus     =   cstmtReplicateVolBlock.getInt(16);
            sbOutputXmlString.append(generator.writeValueOf ( "Status", String.valueOf(nStatus)));
            if(nStatus != 0)
                {
                sbOutputXmlString.append(generator.writeValueOf ( "Error", JTSDBError.getMessage(nStatus)));
                }

			// wasNull reports on the most recent getter, so each getString must stay directly
			// before its check. A NULL VolumeName is passed on as null, while a NULL ReplicateType
			// below becomes an empty string.
			vName		=	cstmtReplicateVolBlock.getString(6);
            sbOutputXmlString.append(generator.writeValueOf ( "VolumeName", (cstmtReplicateVolBlock.wasNull ())?null:vName.trim()));

			// JDBC numeric getters return 0 for SQL NULL, so a NULL size is written as 0.
			nVolBlockSize	=	cstmtReplicateVolBlock.getShort(7);
            sbOutputXmlString.append(generator.writeValueOf ( "VolBlockSize", String.valueOf(nVolBlockSize)));

			sReplicateType=cstmtReplicateVolBlock.getString(8);
            sbOutputXmlString.append(generator.writeValueOf ( "ReplicateType", (cstmtReplicateVolBlock.wasNull ())?"":sReplicateType.trim()));

			nNewVolumeBlockId=cstmtReplicateVolBlock.getShort(9);
            sbOutputXmlString.append(generator.writeValueOf ( "NewVolumeBlockId", String.valueOf(nNewVolumeBlockId)));

			nDocsReplicated=cstmtReplicateVolBlock.getInt(10);
            sbOutputXmlString.append(generator.writeValueOf ( "DocsReplicated", String.valueOf(nDocsReplicated)));

			sReplicatePath=cstmtReplicateVolBlock.getString(11);
            sbOutputXmlString.append(generator.writeValueOf ( "ReplicatePath", (cstmtReplicateVolBlock.wasNull ())?null:sReplicatePath.trim()));

			replicateSiteAddress=cstmtReplicateVolBlock.getString(12);
            sbOutputXmlString.append(generator.writeValueOf ( "ReplicateSiteAddress", (cstmtReplicateVolBlock.wasNull ())?null:replicateSiteAddress.trim()));

			nReplicatePortId=cstmtReplicateVolBlock.getShort(13);
            sbOutputXmlString.append(generator.writeValueOf ( "ReplicatePortId", String.valueOf(nReplicatePortId)));

            nHomeSite=cstmtReplicateVolBlock.getShort(14);
            sbOutputXmlString.append(generator.writeValueOf ( "HomeSite", String.valueOf(nHomeSite)));

            // Parameter 17 is written as LockByUser before parameter 18 overwrites the variable
            // and is written as ProcessId; swapping these steps would lose the first value.
            nProcessId=cstmtReplicateVolBlock.getInt(17);
            sbOutputXmlString.append(generator.writeValueOf ( "LockByUser", String.valueOf(nProcessId)));

            nProcessId=cstmtReplicateVolBlock.getShort(18);
            sbOutputXmlString.append(generator.writeValueOf ( "ProcessId", String.valueOf(nProcessId)));

			nCreateVolBlock=cstmtReplicateVolBlock.getShort(19);
            sbOutputXmlString.append(generator.writeValueOf ( "CreateVolBlock", String.valueOf(nCreateVolBlock)));
			// List the replicated documents only if the status is 0
			if (nStatus==0)
						{
						// The cursor is fetched only on status 0, and each row adds one
						// ReplicatedDoc element holding the int in column 1.
						recordset = (ResultSet)cstmtReplicateVolBlock.getObject(15);
						if(recordset!=null)
						{
							while(recordset.next())
							{
								nReplicatedDocCnt++;
								sbOutputXmlString.append("<ReplicatedDoc>\n");
								sbOutputXmlString.append(generator.writeValueOf("DocumentISIndex",String.valueOf(recordset.getInt(1))));
								sbOutputXmlString.append("</ReplicatedDoc>\n");
							}
							recordset.close();
						}
                    }
				// Both counts carry the number of rows read: three rows give 3 for each, and a
				// nonzero status gives 0 for each.
				sbOutputXmlString.append(generator.writeValueOf( "NoOfDocuments",String.valueOf(nReplicatedDocCnt)));
				sbOutputXmlString.append(generator.writeValueOf( "NoOfDocsToReplicate",String.valueOf(nReplicatedDocCnt)));
				sbOutputXmlString.append(generator.closeOutputFile ( "NGOISReplicateVolBlock" ));
        }
        catch(SQLException e)
        {
            // The subclasses are caught before Exception, so each keeps its own code. Only the
            // SQLException case keeps the driver message; the NumberFormatException and
            // NullPointerException cases leave the description null.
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
            // Errors are also turned into code -1000 with their text, so they leave as a
            // JTSException.
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1000;
            err_description=e.toString();
        }
        finally
        {
            try
            {
				// A failure to close is swallowed, so it cannot replace the return code set above.
				if(cstmtReplicateVolBlock != null)
				{
					cstmtReplicateVolBlock.close();
					cstmtReplicateVolBlock = null;
				}
            }

            catch (SQLException sqlex)
            {}

            // Throwing here replaces the normal return, so the line below runs only when
            // nReturnCode is 0 and the buffer has been built.
            if (nReturnCode!=0)
                throw new JTSException(nReturnCode,err_description);
        }
		return sbOutputXmlString.toString();
    }
}
