/*
 * Calls ISOraVolumePkg.DBReplicateVolume for one volume and replication site, and writes its
 * outputs as an NGOISReplicateVolume XML reply. execute binds the volume and site indexes as
 * shorts, registers twelve OUT parameters, 3 to 14, and runs the call with the cabinet's query
 * timeout. It then appends the values in output order. The document count comes from OUT parameter
 * 8. The cursor in parameter 13 is read only when the status is 0 and that count is positive.
 * Errors are logged and rethrown from finally as a JTSException with a negative code.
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

/************************************************************************************
	    Function.	: NGOISReplicateVolume
		Description	: Places a call to ISOraVolumePkg.DBReplicateVolume and returns
	    		  the volume details and the documents to replicate.
************************************************************************************/

public class NGOISReplicateVolume extends NGOServerInterface
{
	/**
	 * Returns the reply XML only when no exception occurred; otherwise the finally block throws
	 * instead.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException
	{
	int nReturnCode=0;
	int nStatus;
	int nNoOfDocsToReplicate=0;
	StringBuffer sbOutputXmlString = null;
	ResultSet recordset1;
	String vName,sReplicateType,sReplicatePath,replicateSiteAddress;
	String sCabinetName=null;
	String err_description=null;
	CallableStatement cstmtReplicateVolume = null;
	try
	{
		sCabinetName=parser.getValueOf("CabinetName");
		
		// Fourteen placeholders: 1 and 2 are inputs and 3 to 14 are outputs, and the indexes below
		// must match the procedure's parameter list.
		cstmtReplicateVolume = con.prepareCall("{call ISOraVolumePkg.DBReplicateVolume(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		// A value outside -32768 to 32767, or a non-number, throws NumberFormatException here and
		// is reported as -1012.
		cstmtReplicateVolume.setShort(1, Short.parseShort(parser.getValueOf ("VolumeIndex")));
		cstmtReplicateVolume.setShort(2, Short.parseShort(parser.getValueOf("ReplicationSite")));
		
		cstmtReplicateVolume.registerOutParameter(3, Types.CHAR);
		cstmtReplicateVolume.registerOutParameter(4, oracle.jdbc.OracleTypes.SMALLINT);
		cstmtReplicateVolume.registerOutParameter(5, Types.CHAR);
		cstmtReplicateVolume.registerOutParameter(6, oracle.jdbc.OracleTypes.SMALLINT);
		cstmtReplicateVolume.registerOutParameter(7, Types.INTEGER);
		cstmtReplicateVolume.registerOutParameter(8, Types.INTEGER);
		cstmtReplicateVolume.registerOutParameter(9, Types.CHAR);	
		cstmtReplicateVolume.registerOutParameter(10, Types.CHAR);
		cstmtReplicateVolume.registerOutParameter(11, oracle.jdbc.OracleTypes.SMALLINT);
		cstmtReplicateVolume.registerOutParameter(12, oracle.jdbc.OracleTypes.SMALLINT);
		// Parameter 13 is a REF CURSOR, fetched later through getObject as a ResultSet.
		cstmtReplicateVolume.registerOutParameter(13, oracle.jdbc.OracleTypes.CURSOR);
		cstmtReplicateVolume.registerOutParameter(14, Types.INTEGER);		

		cstmtReplicateVolume.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
		System.out.println("before exec");
		cstmtReplicateVolume.execute();
		System.out.println("after exec");
		sbOutputXmlString = new StringBuffer(500);
		sbOutputXmlString.append(generator.createOutputFile ( "NGOISReplicateVolume" ));
		// Status comes from parameter 14. A nonzero status adds an Error text, yet every other
		// output is still written.
		nStatus     =   cstmtReplicateVolume.getInt(14);
		System.out.println("status : "+nStatus);
		sbOutputXmlString.append(generator.writeValueOf ( "Status", String.valueOf(nStatus)));
		if(nStatus != 0)
		{
			System.out.println("fetch error msg");
			sbOutputXmlString.append(generator.writeValueOf ( "Error", JTSDBError.getMessage(nStatus)));
			System.out.println("after fetch error msg");
		}
		// wasNull refers to the getter just before it, so each getString must stay directly ahead
		// of its check. A NULL ReplicateType becomes an empty string, while the other NULL strings
		// stay null.
		vName		=	cstmtReplicateVolume.getString(3);
		sbOutputXmlString.append(generator.writeValueOf ( "VolumeName", (cstmtReplicateVolume.wasNull ())?null:vName.trim()));

		// The short is widened to int, and SQL NULL reads as 0.
		int nVolBlockSize	=	cstmtReplicateVolume.getShort(4);
		sbOutputXmlString.append(generator.writeValueOf ( "VolBlockSize", String.valueOf(nVolBlockSize)));									

		sReplicateType=cstmtReplicateVolume.getString(5);
		sbOutputXmlString.append(generator.writeValueOf ( "ReplicateType", (cstmtReplicateVolume.wasNull ())?"":sReplicateType.trim()));

		int nNewVolumeBlockId=cstmtReplicateVolume.getShort(6);
		sbOutputXmlString.append(generator.writeValueOf ( "NewVolumeBlockId", String.valueOf(nNewVolumeBlockId)));

		int nDocsReplicated=cstmtReplicateVolume.getInt(7);
		sbOutputXmlString.append(generator.writeValueOf ( "DocsReplicated", String.valueOf(nDocsReplicated)));

		// The procedure's own count fills both NoOfDocsToReplicate and NoOfDocuments. It is taken
		// as returned, not from the rows listed below.
		nNoOfDocsToReplicate=cstmtReplicateVolume.getInt(8);
		sbOutputXmlString.append(generator.writeValueOf ( "NoOfDocsToReplicate", String.valueOf(nNoOfDocsToReplicate)));

		sReplicatePath=cstmtReplicateVolume.getString(9);
		sbOutputXmlString.append(generator.writeValueOf ( "ReplicatePath", (cstmtReplicateVolume.wasNull ())?null:sReplicatePath.trim()));

		replicateSiteAddress=cstmtReplicateVolume.getString(10);
		sbOutputXmlString.append(generator.writeValueOf ( "ReplicateSiteAddress", (cstmtReplicateVolume.wasNull ())?null:replicateSiteAddress.trim()));

		int nReplicatePortId=cstmtReplicateVolume.getShort(11);
		sbOutputXmlString.append(generator.writeValueOf ( "ReplicatePortId", String.valueOf(nReplicatePortId)));

		int nHomeSite=cstmtReplicateVolume.getShort(12);
		sbOutputXmlString.append(generator.writeValueOf ( "HomeSite", String.valueOf(nHomeSite)));

		sbOutputXmlString.append(generator.writeValueOf ( "NoOfDocuments", String.valueOf(nNoOfDocsToReplicate)));
		// Both conditions must hold: with status 0 and a count of 5 the rows are listed, while
		// with a count of 0 the cursor is never fetched.
		if (nStatus==0 && nNoOfDocsToReplicate>0)
		{
			recordset1 = (ResultSet)cstmtReplicateVolume.getObject(13);
			if(recordset1!=null)
			{
				while(recordset1.next())
				{
					sbOutputXmlString.append("<ReplicatedDoc>\n");
					sbOutputXmlString.append(generator.writeValueOf("DocumentISIndex",String.valueOf(recordset1.getInt(1))));
					sbOutputXmlString.append("</ReplicatedDoc>\n");
				}		
				recordset1.close();
			}		
		}
		sbOutputXmlString.append(generator.closeOutputFile ( "NGOISReplicateVolume" ));
	}
	catch(SQLException e)
	{
		// The specific exceptions are caught before Exception. Only the SQLException case keeps a
		// description; the NumberFormatException and NullPointerException cases leave it null.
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
			// A failure to close is swallowed, so it cannot replace the return code.
			if(cstmtReplicateVolume != null)
			{
				cstmtReplicateVolume.close();
				cstmtReplicateVolume = null;
			}
		}
		catch (SQLException sqlex)
		{}
		// Throwing here replaces the return, so the buffer is read below only after success.
		if (nReturnCode!=0)
			throw new JTSException(nReturnCode,err_description);
		}
	return sbOutputXmlString.toString();	
	}
}
