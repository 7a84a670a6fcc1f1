/*
 * Deletes a list of documents through the SQLDeleteDocumentList procedure, which takes three text
 * parameters. Each Document element of the request yields a "VolumeIndex#DocumentIndex," entry.
 * Entries are appended to a buffer until the next one would reach 255 characters; the buffer is
 * then bound to the next parameter slot, and the procedure runs each time all three slots are
 * filled. A last call binds what is left and fills the unused slots with nulls, so the procedure
 * runs at least once even when there are no documents. Success yields a Status of 0, and any
 * failure becomes a JTSException.
 */
package com.garlevel.omni.jts.txn.mssql.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOISDeleteDocumentList extends NGOServerInterface
{
	public String execute(Connection dbCon,XMLParser objXMLParser,XMLGenerator objXMLGen) throws JTSException{
		CallableStatement stmt = null;
		StringBuffer sbOP = null ;
		String strMessage = null;
		int iErrCode = 0;
		try
		{
			int dwStatus = 0;
			int iStatus = 0;
			String strCabinetName = objXMLParser.getValueOf ( "CabinetName" ) ;
			// The same prepared call is reused for every batch, so each run rebinds all three
			// placeholders before executing.
			stmt = dbCon.prepareCall("exec " + "SQLDeleteDocumentList" + " ?,?,?");

			int iNoDoc = objXMLParser.getNoOfFields("Document");
			StringBuffer strParam = null;
			int i = 1,st = 0,iLen = 0, iEnd = 0,j = 0,iLen1 = 0,iIndex=0;
			StringBuffer sbVolDoc = new StringBuffer(15);
			if(iNoDoc > 0)
				strParam = new StringBuffer(255);	
			/* "Volume#Document," pairs are packed into at most three parameters of under 255 chars each */
			for(i = 0; i < iNoDoc; i++)
			{
				// Each search starts at the end offset of the previous Document, so the elements
				// are visited in order and none is read twice.
				st = objXMLParser.getStartIndex("Document",iEnd,0);
				iIndex = st;
				iEnd = objXMLParser.getEndIndex("Document",st,0);
				sbVolDoc.append(objXMLParser.getValueOf("VolumeIndex",st,iEnd));
				sbVolDoc.append('#');
				sbVolDoc.append(objXMLParser.getValueOf("DocumentIndex",st,iEnd));                          
				sbVolDoc.append(',');
				iLen1 = sbVolDoc.length();

				// Example: with 8-character entries such as "12#3456,", 31 entries fill 248
				// characters. A 32nd entry would give 256, so the buffer is bound instead and that
				// entry starts a new one.
				if(iLen+iLen1 < 255)
				{
					strParam.append(sbVolDoc.toString());
					iLen += iLen1;          
				}
				else
				{		
					stmt.setString(j+1, strParam.toString());
					j++;
					// After the third parameter is bound the procedure runs for this batch, and
					// the entries left over are passed in the next call.
					if(j == 3) 
					{
						stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
						stmt.execute();
						j = 0;
					}
					// The entry that did not fit opens the fresh buffer, and iLen restarts at that
					// entry's length.
					strParam = new StringBuffer(255);		
					strParam.append(sbVolDoc.toString());	
					iLen = iLen1;
				}                
				sbVolDoc = new StringBuffer(15);
			}	
			// j is 0, 1 or 2 at this point, because it is reset to 0 whenever a batch runs.
			if(j < 3)
			{
				if(strParam != null && strParam.length() > 0)
				{
					stmt.setString(++j, strParam.toString());
				}
				// Unused slots are bound as null CHAR so that every placeholder has a value before
				// the final execute.
				while(j < 3)
				{
					stmt.setNull(++j, Types.CHAR);
				}
			}			
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetName));
			stmt.execute();
			sbOP = new StringBuffer(500) ;
			sbOP.append(objXMLGen.createOutputFile("NGOISDeleteDocumentList"));
			// Status is always 0 here; failures never reach this line and leave through the
			// exception thrown in finally.
			iStatus = 0;		
      sbOP.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
      sbOP.append(objXMLGen.closeOutputFile("NGOISDeleteDocumentList")) ;
    }
        /* Catch block to handle any SQL Exception */
		catch ( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iErrCode = -1003;
			strMessage = sqle.getMessage() ;
		}
        /* Catch block to handle any Number Format Exception */
		catch ( NumberFormatException nfe )
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			iErrCode = -1012;
		}
        /* Catch block to handle any NULL Pointer Exception */
		catch ( NullPointerException npe )
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			iErrCode = -1001;
		}

		catch ( Exception ex )
		{
			DatabaseTransactionServer.errorlog.debug("",ex);
			iErrCode = -1000;
			strMessage = ex.toString();
		}
		catch(Error err)
		{
			DatabaseTransactionServer.errorlog.debug("",err);
			iErrCode = -1000;
			strMessage = err.toString();
		}
		finally
		{
			try
			{
				if (stmt != null )
				{
					stmt.close();
					stmt = null ;
				}
			}
			catch (SQLException ignored) {}
			// The statement is closed before the exception is raised, and close failures are
			// ignored. The NumberFormatException and NullPointerException cases carry no message.
			if ( iErrCode != 0 ){
				throw new JTSException ( iErrCode, strMessage ) ;
			}
		}
		return sbOP.toString();
	}
}
