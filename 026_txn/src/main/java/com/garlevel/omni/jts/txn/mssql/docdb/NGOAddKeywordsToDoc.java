/*
 * Attaches keywords to one document through the PRTAddKeywordsToDoc stored procedure and returns
 * an XML reply with its status. Request values are bound to twenty-five positional parameters:
 * identity and document fields first, up to fifteen packed keyword strings in slots 6 to 20, then
 * a date-time value, a NULL, and three output parameters. After execution, the status output
 * decides whether lock details or a looked-up error message are added. Failures are mapped to
 * numeric codes and raised as a JTSException once the statement is closed.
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

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddKeywordsToDoc extends NGOServerInterface
{
	/**
	 * The function adds the keywords to a document.
	 * 		
	 * @param	hdbcDBConnection	Represent the database connection.
	 * @param	objXMLParser		XMLParser object which holds the input data.
	 * @param	objXMLGen			XMLGenrator object which generates the output xml string.
	 * @return		String that contains the status of the operation.	
	 */

	public String execute( Connection hdbcDBConnection, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException 
	{
		CallableStatement hstmtQuery		=	null;
		StringBuffer		strXMLOutStr		=	null;

        String              strErrorMessage     =   null;
        int                 iErrCode = 0, iUserDBID = 0, iNoOfKeywords = 0, iCnt = 0;
                
		try
		{			
			hstmtQuery = hdbcDBConnection.prepareCall("exec PRTAddKeywordsToDoc ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			
			iUserDBID	=	Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			hstmtQuery.setInt(1,iUserDBID);
			hstmtQuery.setString(2,DatabaseTransactionServer.hostName);
			// An empty DocumentIndex is sent as SQL NULL; non-numeric text raises
			// NumberFormatException and takes the -1012 path.
			String str = objXMLParser.getValueOf("DocumentIndex");
            if( !str.equals("") )
				hstmtQuery.setInt(3,Integer.parseInt(str));
			else
				hstmtQuery.setNull(3,Types.INTEGER);
            iNoOfKeywords = objXMLParser.getNoOfFields("Keyword");
            if( iNoOfKeywords > 0 )
				hstmtQuery.setInt(4,iNoOfKeywords);
			else
				hstmtQuery.setNull(4,Types.INTEGER);
			// GroupIndex is bound as a SMALLINT, so values outside the short range also fail to
			// parse and take the -1012 path.
			String strGroupIndex	=	objXMLParser.getValueOf("GroupIndex");
            if( strGroupIndex.equals("") )
				hstmtQuery.setNull(5,Types.SMALLINT);
			else
				hstmtQuery.setShort(5,Short.parseShort(strGroupIndex));

			StringBuffer	sbKeyWords		= null;
			// Keyword buffers start at slot 6 and may use slots up to 20.
			iCnt			= 6;
			String			strKeyword 		= null;
   			if( iNoOfKeywords > 0 )
			{
				sbKeyWords	= new StringBuffer(255);

                sbKeyWords.append( objXMLParser.getFirstValueOf("Keyword") ); 
				sbKeyWords.append( JTSConstant.Char255 );
				int i = 1;
				// The fit test also counts the separator. A 201-character buffer plus a
				// 54-character keyword gives 201+54+1=256, which exceeds 255, so the buffer goes
				// to the current slot and the keyword starts a new one.
				while( i < iNoOfKeywords )
				{
					strKeyword = objXMLParser.getNextValueOf("Keyword");
					if((sbKeyWords.length()+strKeyword.length()+1)<= 255 )
					{
						sbKeyWords.append(strKeyword);
						sbKeyWords.append( JTSConstant.Char255 ); 
					}
					else
					{
						// set parameter that keyword and reinitialise the counter and stringbuffer
						if( iCnt == 20 )
							break;
						hstmtQuery.setString(iCnt,sbKeyWords.toString());
						iCnt = iCnt + 1; 
						sbKeyWords = new StringBuffer(255);
						sbKeyWords.append(strKeyword);
						sbKeyWords.append( JTSConstant.Char255 ); 

					}
					i = i + 1;
				}
				// Writes the last buffer. After a break at slot 20, that buffer lands in slot 20,
				// and the keyword that did not fit is not bound, nor is any keyword after it.
				hstmtQuery.setString(iCnt,sbKeyWords.toString());
				iCnt = iCnt + 1;
			}	
				
				
			// Fills the remaining keyword slots through 20 with NULL. On exit iCnt is 21, which
			// the slot numbers that follow rely on.
			for(;iCnt <= 20;iCnt++)
				hstmtQuery.setNull(iCnt, Types.CHAR);

			// Slot 21 carries CurrentDateTime or NULL, and slot 22 is always NULL.
			str = objXMLParser.getValueOf("CurrentDateTime");
            if( !str.equals("") )
				hstmtQuery.setString(iCnt++, str);
			else
				hstmtQuery.setNull(iCnt++, Types.CHAR);
			hstmtQuery.setNull(iCnt++, Types.CHAR);
			// Outputs are slot 23 (status), slot 24 (locking user) and slot 25 (lock message). The
			// reads after execute use these fixed numbers, so adding a keyword slot would shift
			// them.
			hstmtQuery.registerOutParameter(iCnt++, Types.INTEGER);
			hstmtQuery.registerOutParameter(iCnt++, Types.SMALLINT);
	        hstmtQuery.registerOutParameter(iCnt++, Types.CHAR);           
            
			hstmtQuery.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));   
			hstmtQuery.execute();
	        

			strXMLOutStr = new StringBuffer(500);
			strXMLOutStr.append(objXMLGen.createOutputFile("NGOAddKeywordsToDoc"));
            
           	int iStatus =	hstmtQuery.getInt(23);
			short sLockedByUser	= 0;
			String strLockMessage		= null;
			// The status is written whatever its value.
			strXMLOutStr.append(objXMLGen.writeValueOf("Status",String.valueOf(iStatus)));
			// Lock related statuses carry the locking user and lock message
			if(iStatus == -50026 || iStatus == -50021 || iStatus == -50147 || iStatus == -50192 )
			{
				// Lock outputs are read only for these statuses; the lock message is written both
				// as LockMessage and as Error.
				sLockedByUser	= hstmtQuery.getShort(24);
				strXMLOutStr.append(objXMLGen.writeValueOf("LockByUser",String.valueOf(sLockedByUser)));
				strLockMessage	= hstmtQuery.getString(25);
				strXMLOutStr.append(objXMLGen.writeValueOf("LockMessage",strLockMessage));
				strXMLOutStr.append(objXMLGen.writeValueOf("Error",strLockMessage));
			}
            
			// A null lock message means either no lock status matched or the procedure returned no
			// message. In both cases a negative status gets its text from JTSDBError.
			if(iStatus < 0 && strLockMessage==null)
				strXMLOutStr.append(objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus, hdbcDBConnection,iUserDBID)));
			strXMLOutStr.append(objXMLGen.closeOutputFile("NGOAddKeywordsToDoc"));
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iErrCode        = -1003;
			// Here any zero driver error code is mapped through JTSSQLError by SQL state, with the
			// state appended.
			if( sqle.getErrorCode() == 0 )
			{
				strErrorMessage		= new JTSSQLError( sqle.getSQLState() ).getMessage();
				strErrorMessage		+= "(SQL State : " + sqle.getSQLState() + ")";
			}
			else
				strErrorMessage = sqle.getMessage();
		}
       		catch( NumberFormatException ne )
		{
	                DatabaseTransactionServer.errorlog.debug("",ne);
           	iErrCode = -1012;
		}
        
       		catch( NullPointerException npe )
		{
	                DatabaseTransactionServer.errorlog.debug("",npe);
           	iErrCode = -1001;
		}
		catch( Exception e )
		{
	                DatabaseTransactionServer.errorlog.debug("",e);
           		iErrCode		= -1000;
			strErrorMessage		= e.toString();
		}

		catch( Error  er )
		{
           		iErrCode		= -1000;
			strErrorMessage		= er.toString();
		}
		finally
		{
			try
			{
				if( hstmtQuery != null )
				{
					hstmtQuery.close();
					hstmtQuery = null;
				}
			}
			catch( Exception ex )
			{

			}
			// Close failures are swallowed. A nonzero code from any catch is raised here after the
			// statement is closed, so the return below runs only on success.
			if (iErrCode!=0)
				throw new JTSException (iErrCode,strErrorMessage);
		}
        return strXMLOutStr.toString();
	}
}
