/*
 * Deletes many documents in one call to the stored procedure PRTDeleteDocumentExt. Each Document
 * element of the request is flattened into "DocumentIndex, Char255, ParentFolderIndex, Char255,
 * ReferenceFlag, comma". The joined string is passed as a character stream, or as NULL when there
 * are no Document elements. After execution, the first result set gives a status and a document
 * size. On a non-negative status the reply adds an ISIndexes list from the next result set and a
 * FailedDocuments list from the one after. Failures are mapped to the same codes as the single
 * delete and thrown after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 
 * This class is used to create Delete Document Extended Transaction.
 * It extends NGOServerInterface base class.
 * Document Delete
 */
public class NGODeleteDocumentExt extends NGOServerInterface
{
    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sGenerateXML) throws JTSException
    {
    	StringBuffer sOutputXMLBuffer = null;
        CallableStatement stmt = null;
        String strErr = null;
        int nRetCode = 0;        
        try{
	        int sUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			// With zero Document elements the parameter string stays empty and is sent as NULL.
			int nDocCount = sXMLParser.getNoOfFields("Document");
			int nStartCount = 0;
			String DocumentsStr;
			if(nDocCount > 0)
			{
				int nDocIndex = 0;
				int nParentFolderIndex = 0;
				char cReferenceFlag = 0;
				String tempReferenceFlag = "";
				String tempParentFolderIndex = "";
				// This buffer first assembles the procedure parameter; it is replaced by a fresh
				// buffer for the XML reply once execution is done.
				sOutputXMLBuffer = new StringBuffer(255);				
				for(int i=0;i<nDocCount;i++)
				{
					// each search continues after the end of the previous Document tag
					nStartCount = sXMLParser.getStartIndex("Document",nDocIndex,0);
					nDocIndex = sXMLParser.getEndIndex("Document",nStartCount,0);
					// DocumentIndex is copied as raw text without parsing, so an empty value
					// yields an empty field.
					sOutputXMLBuffer.append(sXMLParser.getValueOf("DocumentIndex",nStartCount,nDocIndex));
					sOutputXMLBuffer.append(JTSConstant.Char255);
					tempParentFolderIndex = sXMLParser.getValueOf("ParentFolderIndex",nStartCount,nDocIndex);
					// As in the single delete, an empty value becomes -2. A Document with index 15
					// and no other fields yields "15", Char255, "-2", Char255, "N,".
					nParentFolderIndex = tempParentFolderIndex.equals("")? -2 : Integer.parseInt(tempParentFolderIndex);
					sOutputXMLBuffer.append(nParentFolderIndex);
					sOutputXMLBuffer.append(JTSConstant.Char255);
					tempReferenceFlag = sXMLParser.getValueOf("ReferenceFlag",nStartCount,nDocIndex);
					cReferenceFlag = tempReferenceFlag.equals("") ? 'N' : tempReferenceFlag.charAt(0);
					sOutputXMLBuffer.append(cReferenceFlag);
					sOutputXMLBuffer.append(",");
				}
				DocumentsStr = sOutputXMLBuffer.toString();
			}
			else
			{
				DocumentsStr = "";
			}
			stmt = con.prepareCall("exec PRTDeleteDocumentExt ?,?,?");
			stmt.setInt(1,sUserDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			if(!DocumentsStr.equals(""))
			{
				Reader DocumentsReader = new StringReader(DocumentsStr);
				// The stream length is the string's length in characters.
				stmt.setCharacterStream(3,DocumentsReader,DocumentsStr.length());
			}
			else
				stmt.setNull(3,Types.CHAR);
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			stmt.execute();
			ResultSet outResultSet;
			int nStatus =0;
			String strDocumentSize = null;
			outResultSet = stmt.getResultSet(); //result1 is read
			if(outResultSet != null)
			{
				// Each row overwrites the last, so the final row wins; with no rows the status
				// stays 0 and the size stays null.
				while(outResultSet.next())
				{
			 		nStatus= outResultSet.getInt(1);
			 		strDocumentSize=outResultSet.getString(2);
				}
			}
			sOutputXMLBuffer = new StringBuffer(500);
			sOutputXMLBuffer.append(sGenerateXML.createOutputFile("NGODeleteDocumentExt"));
			sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Status",String.valueOf(nStatus)));
			// Any nonzero status, positive ones included, gets an Error element; DocumentSize and
			// the lists below are written only for non-negative statuses.
			if(nStatus !=0)
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Error",JTSDBError.getMessage(nStatus,con,sUserDBId)));
			if(nStatus >= 0)
			{
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("DocumentSize",strDocumentSize));
				int nCountSize =0;
				// Each row gives "volume#count". A NULL volume becomes "-1#" and a NULL count
				// becomes "0", so (NULL, 4) gives "-1#4" and (2, NULL) gives "2#0".
				if(stmt.getMoreResults()){
					outResultSet=stmt.getResultSet();
					sOutputXMLBuffer.append("<ISIndexes>\n");
					while (outResultSet.next()){
						int tempVolume = outResultSet.getInt(1);
						String strVolume;
						if(outResultSet.wasNull()==true)
							strVolume = "-1#";
						else
							strVolume = new StringBuffer().append(String.valueOf(tempVolume)).append("#").toString();
					 	nCountSize = outResultSet.getInt(2);
					 	String strValue=null;
					 	if(outResultSet.wasNull()==true)
					 		strValue = "0";
					 	else
					 		strValue = new StringBuffer().append("").append(String.valueOf(nCountSize)).toString();
						sOutputXMLBuffer.append(sGenerateXML.writeValueOf("ISIndex",new StringBuffer().append(strVolume).append(strValue).toString()));
					}
					sOutputXMLBuffer.append("</ISIndexes>\n");
				}
		    // getMoreResults moves forward one result per call and closes the current ResultSet,
		    // so this third set is reached only after the ISIndexes set has been passed.
		    if(stmt.getMoreResults())
				{
					outResultSet=stmt.getResultSet();
					sOutputXMLBuffer.append("<FailedDocuments>\n");
					while(outResultSet.next())
					{
						sOutputXMLBuffer.append("<FailedDocument>\n");
						sOutputXMLBuffer.append(sGenerateXML.writeValueOf("DocumentIndex",outResultSet.getString(1)));
		 				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("StatusCode",outResultSet.getString(2)));
		 				sOutputXMLBuffer.append("</FailedDocument>\n");
					}
				sOutputXMLBuffer.append("</FailedDocuments>\n");
			    }
			}
		    // Closes only the last ResultSet fetched; earlier ones were closed by getMoreResults.
		    if(outResultSet != null)
		    	outResultSet.close();
            sOutputXMLBuffer.append(sGenerateXML.closeOutputFile("NGODeleteDocumentExt"));
        }catch(SQLException esql)
        {
        	DatabaseTransactionServer.errorlog.debug("", esql);
            nRetCode = -1003;
    	    // A zero vendor error code means only a SQL state is available, so the text comes from
    	    // JTSSQLError plus that state.
    	    if(esql.getErrorCode() == 0)
    	    	strErr = new StringBuffer().append(new JTSSQLError(esql.getSQLState()).getMessage()).append("(SQL State : ").append(esql.getSQLState()).append(")").toString();
    	    else
    	    	strErr = esql.getMessage();
    	}catch(NumberFormatException ne)
        {
        	DatabaseTransactionServer.errorlog.debug("", ne);
            nRetCode = -1012;
    	}catch(NullPointerException ne)
        {
        	DatabaseTransactionServer.errorlog.debug("", ne);
            nRetCode = -1001;
    	}catch(Exception e)
        {
        	DatabaseTransactionServer.errorlog.debug("", e);
            nRetCode = -1000;
            strErr = e.toString();
    	}catch(Error er){
    		nRetCode = -1000;
            strErr = er.toString();
    	}
    	finally
    	{
    		try{
    			if(stmt != null)
    				stmt.close();
    		}catch(Exception e){}
    		// On success the statement is closed here as well, since the try block does not close
    		// it.
    		if(nRetCode != 0)
 			 throw new JTSException(nRetCode,strErr);
    	}
    	return sOutputXMLBuffer.toString();
    }
}
