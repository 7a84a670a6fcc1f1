/*
 * Changes keyword authorization for a group through the PRTChangeKeyWordsAuth stored procedure and
 * returns its status as XML. Request Keyword and AuthorizationFlag values are packed into one
 * delimited string and passed with their count, the group index and an optional authorize-all
 * flag. The procedure's integer out parameter becomes Status, and a negative status adds an Error
 * text. Failures become JTSException codes as the finally block closes the statement.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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

public class NGOAuthorizeKeyword extends NGOServerInterface
{
  public String execute( Connection jCon, XMLParser iParser, XMLGenerator oGenerator ) throws JTSException
  {
		StringBuffer oBuf              = null;
		CallableStatement cStmt        = null;
		int errCode                    = 0;
		String errMsg                  = null;
		try
		{
		  // Input Parameters
		  String sCabName      = iParser.getValueOf("CabinetName");
		  int nUserDBId        = Integer.parseInt(iParser.getValueOf("UserDBId"));
		
		  String sAuthorizeAll = iParser.getValueOf("AuthorizeAllFlag");
		  // Only the first character is used, so Yes sends Y. An empty flag becomes '\0', which
		  // binds parameter 6 as NULL.
		  char cAuthorizeAll   = sAuthorizeAll.equals("") ? '\000' : sAuthorizeAll.charAt(0);
		
		  String sGroupIndex   = iParser.getValueOf("GroupIndex");
		  // Empty means 0. Non-numeric text, or a value outside the short range, throws
		  // NumberFormatException, which is answered as -1012.
		  short nGroupIndex    = sGroupIndex.equals("") ? 0 : Short.parseShort(sGroupIndex);
		  // without keywords the group index text is what gets passed as the list
		  String keywordList   = sGroupIndex;
		
		  cStmt = jCon.prepareCall("{call PRTChangeKeyWordsAuth(?,?,?,?,?,?,?)}");
		  cStmt.setInt(1,nUserDBId);
		  
		  cStmt.setString(2,DatabaseTransactionServer.hostName);
		  cStmt.setShort(3,nGroupIndex);
		  int nKeywordCnt=iParser.getNoOfFields("Keyword");
		  // Each Keyword is joined by Char255 to the AuthorizationFlag read in the same step and
		  // ended by Char252. For keyword A with flag Y and keyword B with flag N, the list is A +
		  // Char255 + Y + Char252 + B + Char255 + N + Char252, and the count bound at parameter 5
		  // is 2.
		  if(nKeywordCnt > 0)
		  {
		  	 String sKeyWord = iParser.getFirstValueOf("Keyword");
		  	 sKeyWord+=JTSConstant.Char255;
		  	 sKeyWord+=iParser.getFirstValueOf("AuthorizationFlag");
		  	 keywordList = sKeyWord + JTSConstant.Char252;
		
		     for (int nIdx = 1; nIdx < nKeywordCnt; nIdx++)
		     {
		       keywordList +=iParser.getNextValueOf("Keyword");
		       keywordList +=JTSConstant.Char255;
		       keywordList +=iParser.getNextValueOf("AuthorizationFlag");
		       keywordList +=JTSConstant.Char252;
		     }
		   }
		   cStmt.setString(4, keywordList);
		   
		   // With no keywords, the count binds as NULL rather than 0.
		   if(nKeywordCnt > 0)
		   		cStmt.setInt(5,nKeywordCnt);
		   else
		   		cStmt.setNull(5,Types.INTEGER);
		   if(cAuthorizeAll != '\0')
		   	   cStmt.setString(6,String.valueOf(cAuthorizeAll));
		   else
		   	  cStmt.setNull(6,Types.CHAR);
		   cStmt.registerOutParameter(7,Types.INTEGER);
		   cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout (iParser.getValueOf("CabinetName")));
		   cStmt.execute();
		
		   int nStatus = cStmt.getInt(7);
		
		   oBuf = new StringBuffer(500);
		   oBuf.append(oGenerator.createOutputFile("NGOAuthorizeKeyword"));
		   oBuf.append(oGenerator.writeValueOf("Status", String.valueOf(nStatus)));
		   // Only a negative status adds an Error text; zero and positive values return Status
		   // alone.
		   if(nStatus < 0)
		   		oBuf.append(oGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus,jCon,nUserDBId)));
		   oBuf.append(oGenerator.closeOutputFile("NGOAuthorizeKeyword"));
		  
		}
		catch(SQLException se)
		{
			DatabaseTransactionServer.errorlog.debug("",se);
			errCode = -1003;
			if(se.getErrorCode() == 0)
			{
				JTSSQLError oJTSSQLError = new JTSSQLError(se.getSQLState());
				errMsg = oJTSSQLError.getMessage() + "(SQL State : " + se.getSQLState() + ")";
			}
			else
				errMsg = se.getMessage();	
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
		}
		catch (Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error e) 
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errMsg = e.toString();
		}
		finally 
		{
			try 
			{
				if (cStmt != null) 
				{
					cStmt.close();
					cStmt = null;
				}
			}
			catch(Exception e){}
    
  			// Throwing from finally replaces the return, so the reply is returned only when no
  			// error code was set.
  			if(errCode != 0) 
			{
				throw new JTSException(errCode, errMsg);
			}
			
		}
  		
  		return oBuf.toString(); 
	}
}
