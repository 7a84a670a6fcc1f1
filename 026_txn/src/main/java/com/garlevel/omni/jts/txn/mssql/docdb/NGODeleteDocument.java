/*
 * Deletes one document through the stored procedure PRTDeleteDocument and turns what it returns
 * into an XML reply. The request supplies the user DB id, document index, reference flag, parent
 * folder index and transaction flag, and the server host name is added as the second argument. The
 * first result row gives a status. On success it also gives the reference flag, a volume/IS index
 * pair and the size; on one of four lock statuses it gives the locking user instead. A second
 * result set, read only on success, lists image volume and IS index pairs. Any caught failure
 * closes the statement and is rethrown as a JTSException carrying a fixed code.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is used to create Delete Document Transaction.
 * It extends NGOServerInterface base class.
 * Document Delete
 */
public class NGODeleteDocument extends NGOServerInterface
{
	public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sGenerateXML) throws JTSException
    {
    		// Delegates to the four-argument form with 'Y' as the fourth argument.
    		return execute(con, sXMLParser,sGenerateXML,'Y'); 
    }

    public String execute(Connection con, XMLParser sXMLParser,XMLGenerator sGenerateXML,char Undelete) throws JTSException
    {
    	StringBuffer sOutputXMLBuffer = null;
        CallableStatement stmt = null;
        String strErr = null;
        int nStatus = 0;
        int nDocumentIndex = 0;
        int nRetCode = 0;        

        try{
        	// A non-numeric or empty UserDBId or DocumentIndex throws NumberFormatException, which
        	// is reported as -1012.
        	int sUserDBId = Integer.parseInt(sXMLParser.getValueOf("UserDBId"));
			nDocumentIndex = Integer.parseInt(sXMLParser.getValueOf("DocumentIndex"));
			String tempReferenceFlag = sXMLParser.getValueOf("ReferenceFlag");
			// Only the first character is sent, so "Yes" becomes 'Y'; an empty value defaults to
			// 'N'.
			char cReferenceFlag = tempReferenceFlag.equals("") ? 'N' : tempReferenceFlag.charAt(0);
			String tempParentFolderIndex = sXMLParser.getValueOf("ParentFolderIndex");
			// -2 marks an absent ParentFolderIndex. The test below sends -1 as -1, but sends -2 or
			// anything lower, such as -5, as SQL NULL.
			int nParentFolderIndex = tempParentFolderIndex.equals("")? -2 : Integer.parseInt(tempParentFolderIndex); 
			stmt = con.prepareCall("exec PRTDeleteDocument ?,?,?,?,?,?");
			stmt.setInt(1,sUserDBId);
			stmt.setString(2, DatabaseTransactionServer.hostName);
			// A DocumentIndex of zero or below is sent as NULL rather than as the number.
			if(nDocumentIndex > 0)
				stmt.setInt(3, nDocumentIndex);
			else
				stmt.setNull(3, Types.INTEGER);			

			stmt.setString(4, String.valueOf(cReferenceFlag));
			if(nParentFolderIndex > -2)
				stmt.setInt(5, nParentFolderIndex);
			else
				stmt.setNull(5, Types.INTEGER);
			String tempTransactionRequired = sXMLParser.getValueOf("TransactionRequired");
			// (char)0 marks an empty TransactionRequired, which goes out as a CHAR NULL.
			char cTransactionRequired = tempTransactionRequired.equals("")?(char)0:tempTransactionRequired.charAt(0);
			if(cTransactionRequired != 0 ){
				stmt.setString(6, String.valueOf(cTransactionRequired));
			}else {
				stmt.setNull(6, Types.CHAR);
			}
			stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sXMLParser.getValueOf("CabinetName")));
			stmt.execute();
			String strIsIndex = null;
			int nLockByUser = 0;
			String strLockByUserName = null;
			int nDocumentSize = 0;
			ResultSet outResultSet;
			outResultSet = stmt.getResultSet(); //result1 is read
			List<String> vIndexes= new ArrayList<String>();
			// If the procedure returns no first row, nStatus stays 0 and the reply takes the
			// success path: TextISIndex becomes "null", because String.valueOf on a null reference
			// gives that text, and ReferenceFlag keeps the request value.
			if((outResultSet != null) && (outResultSet.next()))
				{
					nStatus = outResultSet.getInt(1);
					if(nStatus >= 0)
					{
					StringBuffer strBuff=new StringBuffer();
						// Column 2 replaces the request's reference flag. A NULL gives (char)0,
						// which String.valueOf later writes as that control character.
						tempReferenceFlag = outResultSet.getString(2);
						if(outResultSet.wasNull())
							cReferenceFlag = (char)0;
						else
							cReferenceFlag = tempReferenceFlag.charAt(0);
						String tempVolumeIndex = outResultSet.getString(3);
						// wasNull must be checked straight after the getString it refers to. On
						// NULL, StringBuffer.append writes "null", so a NULL volume and IS index
						// "7" give "null#7".
						if(outResultSet.wasNull()==true)
							strBuff.append(tempVolumeIndex);
						else
	 						strBuff.append(tempVolumeIndex.trim());
	 					strBuff.append("#");
						String tempIsIndex = outResultSet.getString(4);
						if(outResultSet.wasNull()==true)
							strBuff.append(tempIsIndex);
						else
	 						strBuff.append(tempIsIndex.trim());
						strIsIndex =new String(strBuff);
							nDocumentSize =outResultSet.getInt(5);

					}else if((nStatus == -50021) || (nStatus == -50026) || (nStatus == -50147)||(nStatus == -50190)){
						nLockByUser=outResultSet.getInt(2);
						String tempLockByUserName = outResultSet.getString(3);
						if(outResultSet.wasNull() == true )
							strLockByUserName = null;
						else
							strLockByUserName = tempLockByUserName.trim();
					}				
			}
			// Needs the first result set to have been read; getInt returns 0 for NULL, hence the
			// wasNull checks. For example, volume 3 with a NULL IS index is stored as "3#null".
			if((nStatus >= 0) && (stmt.getMoreResults()))
			{
				outResultSet=stmt.getResultSet();
				while(outResultSet.next())
				{
					int nImageVolumeIndex = outResultSet.getInt(1);
					String strImageVolumeIndex="";
					if(outResultSet.wasNull()) {
						strImageVolumeIndex = "null";
					}else{
						strImageVolumeIndex = String.valueOf(nImageVolumeIndex);
					}
					StringBuffer strBuff=new StringBuffer(strImageVolumeIndex);
					strBuff.append("#");
				 	int nIsIndex= outResultSet.getInt(2);
				 	if(outResultSet.wasNull()){
				 		strBuff.append("null");
				 	}else
				 		strBuff.append(nIsIndex);
				 	vIndexes.add(strBuff.toString());
				}
				
			}

			sOutputXMLBuffer=new StringBuffer(500);
			sOutputXMLBuffer.append(sGenerateXML.createOutputFile("NGODeleteDocument"));
			sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Status",String.valueOf(nStatus)));
			int nSize=0;
			// For lock statuses the Error text is the lock user name when present, otherwise the
			// message JTSDBError looks up for the status; other negative statuses always use that
			// lookup.
			if(nStatus < 0){
				if((nStatus == -50021) || (nStatus == -50026) || (nStatus == -50147)|| (nStatus == -50190)){
	 				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("LockByUser",String.valueOf(nLockByUser)));
	 				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("LockMessage",strLockByUserName));
	 				if(strLockByUserName!=null)
		 				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Error",strLockByUserName));
	 				else
	 					sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Error",JTSDBError.getMessage(nStatus,con,sUserDBId)));
				}
				else
					sOutputXMLBuffer.append(sGenerateXML.writeValueOf("Error",JTSDBError.getMessage(nStatus,con,sUserDBId)));
			}
			else
			{
                sOutputXMLBuffer.append(sGenerateXML.writeValueOf("TextISIndex",String.valueOf(strIsIndex)));
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("ReferenceFlag",String.valueOf(cReferenceFlag)));
				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("DocumentSize",String.valueOf(nDocumentSize)));
				nSize = vIndexes.size();
				// The ISIndexes wrapper is written only when the second result set gave at least
				// one row.
				if(nSize > 0)
				{
	 				sOutputXMLBuffer.append("<ISIndexes>\n");
	 				for(int i=0;i<nSize;i++)
		 				sOutputXMLBuffer.append(sGenerateXML.writeValueOf("ISIndex",vIndexes.get(i)));
	 				sOutputXMLBuffer.append("</ISIndexes>\n");
				}
			}
            sOutputXMLBuffer.append(sGenerateXML.closeOutputFile("NGODeleteDocument"));
          
            // Nulling the reference keeps the finally block from closing the statement a second
            // time.
            stmt.close();stmt = null;
        }catch(SQLException esql)
        {
        	DatabaseTransactionServer.errorlog.debug("", esql);
            nRetCode = -1003;
    	    // A zero vendor error code means the driver gave only a SQL state, so the text is
    	    // built from JTSSQLError plus the state in brackets.
    	    if(esql.getErrorCode() == 0)
    	    	strErr = new StringBuffer().append(new JTSSQLError(esql.getSQLState()).getMessage()).append("(SQL State : ").append(esql.getSQLState()).append(")").toString();
    	    else
    	    	strErr = esql.getMessage();
    	}catch(NumberFormatException ne)
        {
        	DatabaseTransactionServer.errorlog.debug("", ne);
            // No message is set here, so the JTSException carries only the code.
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
    	}finally{
    		try{
    			if(stmt != null){ 
    				stmt.close();stmt = null;
    			}
		    }catch(Exception e){}
    		// Throwing from finally means the return below runs only when nRetCode is 0 and the
    		// reply buffer is complete.
    		if(nRetCode != 0)
	 			throw new JTSException(nRetCode,strErr);
    	}
		return sOutputXMLBuffer.toString();
    }
}
