/*
 * Registers one or more keywords for a user through the PRTAddkeywords stored procedure and
 * returns an XML reply built from what the database sends back. Request values from the parser are
 * bound to fifteen positional parameters. The keywords are packed into separator-terminated
 * strings of up to 255 characters and placed in slots 5 to 14. The first result set carries a
 * status code, and a second one, read only when the status is not negative, lists keyword rows.
 * Any failure becomes a JTSException with a numeric code, raised after the statement is closed.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddKeywords extends NGOServerInterface
{

	/**
	 * The function adds the keywords to the table.
	 * 		
	 * @param	hdbcDBConnection	Represent the database connection.
	 * @param	objXMLParser		XMLParser object which holds the input data.
	 * @param	objXMLGen			XMLGenrator object which generates the output xml string.
	 * @return		String that contains the list of keywords.	
	 */	
	public String execute( Connection hdbcDBConnection, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException 
	{
		CallableStatement hstmtQuery		=	null;
		ResultSet hrsCommonParam	=	null;
		String strErrorMessage		=	null;
		StringBuffer					strXMLOutStr		=	null;
        // iErrCode stays 0 on success; each catch sets it, and the finally block turns a nonzero
        // value into a JTSException. iCnt is reused: first as the next parameter slot, later as
        // the count of returned keyword rows.
        int iErrCode=0, iUserDBID=0, iNoOfKeywords=0, iCnt=0;
        
		
		
		try
		{
            int iGroupIndex  = 0;
			char chAuthFlag  = ' ';
			iUserDBID        =  Integer.parseInt( objXMLParser.getValueOf("UserDBId") );
			// An empty AuthorizationFlag value makes charAt(0) throw, which ends in the generic
			// -1000 path.
			chAuthFlag       =  objXMLParser.getValueOf( "AuthorizationFlag" ).charAt( 0 );
            String strGroupIndex    =  objXMLParser.getValueOf( "GroupIndex" );
            // A missing GroupIndex is sent as 0 rather than as SQL NULL.
            if( strGroupIndex.equals("") )
				iGroupIndex = 0;
			else
				iGroupIndex      =  Integer.parseInt( strGroupIndex );
			
			iNoOfKeywords       = objXMLParser.getNoOfFields("Keyword");
			hstmtQuery	 = hdbcDBConnection.prepareCall("exec PRTAddkeywords ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			hstmtQuery.setInt(1,iUserDBID);
			hstmtQuery.setString(2,DatabaseTransactionServer.hostName);
			// With no Keyword fields the count goes as NULL, and slots 5 to 14 are all filled with
			// NULL below.
			if( iNoOfKeywords > 0 )
				hstmtQuery.setInt(3, iNoOfKeywords);
			else
				hstmtQuery.setNull(3, Types.INTEGER);
			hstmtQuery.setInt(4, iGroupIndex);

			StringBuffer sbKeyWords = null;
			String strKeyword 	= null;
			// Keyword buffers start at slot 5; slot 15 is kept for the authorization flag.
			iCnt = 5;
			if( iNoOfKeywords > 0 )
			{
				sbKeyWords	= new StringBuffer(255);
				sbKeyWords.append( objXMLParser.getFirstValueOf("Keyword") ); 
				sbKeyWords.append( JTSConstant.Char255 );
				int i = 1;
				// Keywords are packed greedily: each one is appended while the buffer length plus
				// the keyword length stays within 255; otherwise the buffer goes to the current
				// slot and a new buffer starts. Example with three 100-character keywords: the
				// buffer is 101 after the first; 101+100=201 passes, so it becomes 202; then
				// 202+100=302 fails, so slot 5 gets the first two and a fresh buffer holds the
				// third.
				while( i < iNoOfKeywords )
				{
					strKeyword = objXMLParser.getNextValueOf("Keyword");
					// Keyword size can be 255 
					if( ( sbKeyWords.length() + strKeyword.length() ) <= 255 )
					{
						sbKeyWords.append(strKeyword);
						sbKeyWords.append( JTSConstant.Char255 );
					}
					else
					{
						// set parameter that keyword and reinitialise the counter and stringbuffer
						if( iCnt == 14 )
							break;
						hstmtQuery.setString(iCnt,sbKeyWords.toString());
						iCnt = iCnt + 1; 
						sbKeyWords = new StringBuffer(255);
						sbKeyWords.append(strKeyword);
						sbKeyWords.append( JTSConstant.Char255 );
					}
					i = i + 1;
				}
				// Writes the last open buffer. When the loop stopped at slot 14, that buffer goes
				// to slot 14, and the keyword that did not fit is not bound, nor is any keyword
				// after it.
				hstmtQuery.setString(iCnt,sbKeyWords.toString());
				iCnt = iCnt + 1;
			}	
				
				
			// Pads the unused keyword slots up to 14 with NULL so every positional parameter is
			// bound before execute.
			for(;iCnt < 15;iCnt++)
				hstmtQuery.setNull(iCnt, Types.CHAR);
			// The flag travels in slot 15 as a one-character string.
			if( chAuthFlag != '\0' )
				hstmtQuery.setString(15, String.valueOf(chAuthFlag));
			else
				hstmtQuery.setNull(15, Types.CHAR);
			// The timeout is looked up for the cabinet named in the request.
			hstmtQuery.setQueryTimeout(ServerProperty.getReference().getQueryTimeout( objXMLParser.getValueOf("CabinetName") ));			
			hstmtQuery.execute();
			hrsCommonParam		=   hstmtQuery.getResultSet(); 
        
        
			// Stays -1 if the procedure returns no first result set or no row. In that case no
			// Status element is written and the keyword list is skipped.
			int iStatus = -1;
			strXMLOutStr		=	new StringBuffer(500);
			strXMLOutStr.append( objXMLGen.createOutputFile("NGOAddKeywords") );
            if ( hrsCommonParam != null ) 
			{
                if ( hrsCommonParam.next() ) 
				{
					iStatus		   = hrsCommonParam.getInt(1);
					strXMLOutStr.append( objXMLGen.writeValueOf("Status",String.valueOf(iStatus)) );
					if ( iStatus < 0 )					
						strXMLOutStr.append( objXMLGen.writeValueOf("Error",JTSDBError.getMessage(iStatus,hdbcDBConnection,iUserDBID)) );
					
				}
            }
            
            iCnt=0;
			// getMoreResults moves to the second result set and closes the first, so the status
			// row must already have been read.
			if(iStatus >= 0 && hstmtQuery.getMoreResults())
			{
				ResultSet hrsKey	=	hstmtQuery.getResultSet();
				strXMLOutStr.append("<Keywords>");
							
				while(hrsKey.next())
				{
					iCnt++;
					strXMLOutStr.append("<KeywordProperty>");
					strXMLOutStr.append( objXMLGen.writeValueOf("KeywordIndex",hrsKey.getString(1)) );
					strXMLOutStr.append( objXMLGen.writeValueOf("GroupIndex",hrsKey.getString(2)));
					strXMLOutStr.append( objXMLGen.writeValueOf("Keyword", hrsKey.getString(3)) );
					strXMLOutStr.append( objXMLGen.writeValueOf("AuthorizationFlag",hrsKey.getString(4)) );
					strXMLOutStr.append("</KeywordProperty>");			
				}		
				strXMLOutStr.append("</Keywords>");
			}
            // iCnt was reset to 0 above, so here it counts the keyword rows written, not parameter
            // slots.
            strXMLOutStr.append( objXMLGen.writeValueOf("NoOfKeywords",String.valueOf(iCnt)) );
            strXMLOutStr.append( objXMLGen.closeOutputFile("NGOAddKeywords") );
		}
		catch(SQLException sqle)
		{
			DatabaseTransactionServer.errorlog.debug("",sqle);
			iErrCode        = -1003;
			// Only a driver error code of 0 together with SQL state 08S01 gets a mapped message.
			// Other zero-code states leave the message null, and nonzero codes use the driver's
			// own text.
			if( sqle.getErrorCode() == 0 )
			{
				if( sqle.getSQLState().equalsIgnoreCase("08S01") )
				{	strErrorMessage		= new JTSSQLError( sqle.getSQLState() ).getMessage();
					strErrorMessage		+= "(SQL State : " + sqle.getSQLState() + ")";	}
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
        	strErrorMessage	= e.toString();
		}
		catch( Error  er )
		{
			DatabaseTransactionServer.errorlog.debug("",er);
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
			// Close failures are swallowed, so only the code set by a catch reaches the caller,
			// and it is raised after the statement is closed.
			if (iErrCode!=0)
				throw new JTSException (iErrCode,strErrorMessage);
		}
		// Reached only when no catch set an error code, so the output buffer has been built.
		return strXMLOutStr.toString();
	}
    
}
