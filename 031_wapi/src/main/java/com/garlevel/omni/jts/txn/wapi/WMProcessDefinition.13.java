package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.dataObject.WFAttributedef;
import com.garlevel.omni.jts.dataObject.WMAttribute;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Transactions on process definitions. Each method reads its request from the given parser and
 * returns the response XML. Any non-zero main code is thrown as WFSException instead of being
 * returned.
 */
public class WMProcessDefinition extends NGOServerInterface {

	/*
	WFSetQuickSearchVariables inserts (Operation I) or deletes (Operation D) quick search
	variables in WFQUICKSEARCHTABLE. Aliases that could not be inserted or deleted are
	returned in a FailedList.
	
	----------------------------------------
	 WFSetQuickSearchVariables_Input XML
	----------------------------------------
	<EngineName>   </EngineName>
	<SessionId>   </SessionId>
	<SearchVariables>
		<SearchVariable>
			<ProcessDefinitionID>   </ProcessDefinitionID>
			<Name>   </Name>
			<Alias>   </Alias>
			<SearchAllVersion>   </SearchAllVersion>
			<Operation>   </Operation>
		</SearchVariable>
	</SearchVariables>
	
	--------------------------
	WFSetQuickSearchVariables_Output XML
	--------------------------
	<Exception>
		<MainCode>0</MainCode>
	</Exception>
	<FailedList>   </FailedList>
*/
	
	public String WFSetQuickSearchVariables(Connection dbCon,XMLParser objInputXMLParser,XMLGenerator objOutputXMLGen)
    throws JTSException, WFSException
    {
		// Output Buffer for Messages
		StringBuffer obOutputXML = null;
	
		// The PreparedStatements
		java.sql.PreparedStatement pStmt = null;
		java.sql.PreparedStatement pStmt1 = null;

		int nMainCode = 0;
		int nSubCode = 0;
		int nLoopCount = 0;
	
		// Error message details
		String sMessage = null;
		String sShortDesc = null;
		String sErrorType = "TEMPORARY";
	    int nMainLength = 0, nMainIndex = 0, nLoopLength = 0, nLoopIndex = 0, nLoopEnd = 0;
		
		int nProcessDefinitionId=0, nProcessVersion=0;
		String sProcessDefName = "";
		String sAttributeId = "";
		String sAlias = "";
		String sSearchAllVersion = "";
		String sOperation = "";
		int nSessionId = 0;
		String sEngineName = "";
		char cOperation = 'U';
		String sInsertIntoWFQuickSearchTable = "INSERT INTO WFQUICKSEARCHTABLE "+"(PROCESSDEFID,VARIABLENAME,ALIAS,SEARCHALLVERSION)"+ " VALUES ( ?, ?, ?, ? )" ;
		String sDeleteFromWFQuickSearchTable = " DELETE FROM WFQUICKSEARCHTABLE "+ " WHERE  PROCESSDEFID = ? AND ALIAS = ? ";
		StringBuffer sbFailedEntries = new StringBuffer(500); // to store failed alias entries.
        try
        {
			nSessionId  = objInputXMLParser.getIntOf("SessionId", 0, false);
			
			sEngineName = objInputXMLParser.getValueOf("EngineName");
			ServerProperty spReference = ServerProperty.getReference();
			int nDBType = spReference.getDBType(sEngineName);
			WFParticipant wfSession = WFSUtil.WFCheckSession(dbCon,nSessionId);		
			//  check whether the session is valid
			if (wfSession != null)  
			{
				// SearchVariables block
				nMainIndex  = objInputXMLParser.getStartIndex("SearchVariables", 0, Integer.MAX_VALUE);
				nMainLength = objInputXMLParser.getEndIndex("SearchVariables", nMainIndex, Integer.MAX_VALUE);

				// Number of SearchVariable records
				nLoopLength = objInputXMLParser.getNoOfFields("SearchVariable", nMainIndex, nMainLength);

				// Initialise the 2 prepared statements
				
				pStmt  = dbCon.prepareStatement(sInsertIntoWFQuickSearchTable);
				pStmt1 = dbCon.prepareStatement(sDeleteFromWFQuickSearchTable);
				// Auto-commit is turned off so that all inserts and deletes in the request commit
				// together at the end. Any exception that escapes the loop leaves auto-commit off,
				// so the finally block rolls everything back.
				if(dbCon.getAutoCommit())
					dbCon.setAutoCommit(false);
				for (nLoopCount = 0; nLoopCount < nLoopLength; nLoopCount ++)
				{
					// Search variable Attributes
					nLoopIndex  = objInputXMLParser.getStartIndex("SearchVariable", nLoopEnd, nMainLength);
					nLoopEnd = objInputXMLParser.getEndIndex("SearchVariable", nLoopIndex, nMainLength);
	
					sProcessDefName = objInputXMLParser.getValueOf("ProcessDefinitionID", nLoopIndex, nLoopEnd);
					sAttributeId = objInputXMLParser.getValueOf("Name", nLoopIndex, nLoopEnd);
					sAlias = objInputXMLParser.getValueOf("Alias", nLoopIndex, nLoopEnd);
					sSearchAllVersion = objInputXMLParser.getValueOf("SearchAllVersion", nLoopIndex, nLoopEnd);
					sOperation = objInputXMLParser.getValueOf("Operation", nLoopIndex, nLoopEnd);
					// A missing or non-numeric ProcessDefinitionID throws NumberFormatException
					// here. That fails the whole request with 400/802, and the finally block rolls
					// back every record already applied.
					nProcessDefinitionId = Integer.parseInt(sProcessDefName);
					int pStmtResult=0;
					// A new buffer for each record keeps the audit text limited to this variable
					// and alias.
					StringBuffer objLogAudit = new StringBuffer(100);
					// Setting Option
					if(sOperation!=null && sOperation.length()>0) 
						cOperation = sOperation.charAt(0);
					
					int pStmt1Result=0;
					switch(cOperation)
					{
						case 'D' : // Delete the search variable with this alias from the process definition

									pStmt1.setInt(1,nProcessDefinitionId);
									pStmt1.setString(2,sAlias);
									pStmt1Result= pStmt1.executeUpdate();
									break;

						case 'I' : // Insert the entry
									try
									{
										pStmt.setInt(1,nProcessDefinitionId);
										pStmt.setString(2,sAttributeId);
										pStmt.setString(3,sAlias);
										pStmt.setString(4,sSearchAllVersion);
										pStmtResult=pStmt.executeUpdate();
									}
									catch(java.sql.SQLException e)
									{
										sbFailedEntries.append(objOutputXMLGen.writeValueOf("Alias",sAlias));
									}
									break;

						default  : break;
					}	
					if (cOperation=='D')
					{
						// if Entry to be deleted does not exist
						if(pStmt1Result==0)  
						{
							sbFailedEntries.append(objOutputXMLGen.writeValueOf("Alias",sAlias));
						}
						else 
						{
							objLogAudit.append("<variableName>"+sAttributeId +"</variableName>");
							objLogAudit.append("<aliasName>"+sAlias +"</aliasName>");
							WFSUtil.generateLog(sEngineName, dbCon, 85, "", 0, nProcessDefinitionId, nProcessVersion, "", 0, wfSession.getid(), wfSession.getname(), 0, objLogAudit.toString(), null, null, null, null);
						}
					}
					if (cOperation=='I' && pStmtResult > 0)
					{
						objLogAudit.append("<variableName>"+sAttributeId +"</variableName>");
						objLogAudit.append("<aliasName>"+sAlias +"</aliasName>");
						WFSUtil.generateLog(sEngineName, dbCon, 84, "", 0, nProcessDefinitionId, nProcessVersion, "", 0, wfSession.getid(), wfSession.getname(), 0, objLogAudit.toString(), null, null, null, null);
					}
				}
				pStmt.close();
				pStmt = null;
				pStmt1.close();
				pStmt1 = null;
				
				// Commit comes before auto-commit is restored. Once auto-commit is back on, the
				// rollback in finally is skipped, so a committed batch is never undone.
				if(!dbCon.getAutoCommit())
				{
					dbCon.commit();
					dbCon.setAutoCommit(true);
				}
			} else {
				nMainCode = 11;
				nSubCode = 0;
				sMessage = WFSErrorMsg.getMessage(nMainCode);
				sShortDesc = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
					
			if(nMainCode == 0)
			{
				// Successful execution
				obOutputXML = new StringBuffer(500);
				obOutputXML.append(objOutputXMLGen.createOutputFile("WFSetQuickSearchVariables"));
				obOutputXML.append("<Exception>\n");
				obOutputXML.append("<MainCode>0</MainCode>\n");
				obOutputXML.append("</Exception>\n");
				if(sbFailedEntries.length()>0)
				{
					obOutputXML.append("<FailedList>");
					obOutputXML.append(sbFailedEntries);
					obOutputXML.append("</FailedList>");
				}
				obOutputXML.append(objOutputXMLGen.closeOutputFile("WFSetQuickSearchVariables"));
			}
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 15;
            nSubCode = 801;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "FATAL";
            // With vendor error code 0, a description is filled in only for SQL state 08S01, the
            // communication-link-failure state. Any other state leaves sShortDesc null.
            if( e.getErrorCode() == 0 )
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError error= new JTSSQLError(e.getSQLState());
                    sShortDesc = error.getMessage()+"(SQL State : "+e.getSQLState()+")";
                }
            }
            else
                sShortDesc = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 802;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 803;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = e.getErrorCode();
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        finally
        {
        	try
			{
				if(!dbCon.getAutoCommit())
				{
					dbCon.rollback();
					dbCon.setAutoCommit(true);
				}					 
			} catch(Exception e) {}
            try
            {
                if(pStmt != null)
                {
                    pStmt.close();
                    pStmt = null;
                }
            }
            catch(Exception ignored){}
            try
            {
                if(pStmt1 != null)
                {
                    pStmt1.close();
                    pStmt1 = null;
                }
            }
            catch(Exception ignored){}
            if(nMainCode != 0)
                throw new WFSException(nMainCode,nSubCode,sErrorType,sMessage,sShortDesc);

        }
		// obOutputXML is null only when nMainCode is non-zero. The finally block throws in that
		// case, so this return is reached only with a built response.
		return obOutputXML.toString();
    }
	
	
	/**
	 * Returns the quick search variables with each variable's type and length. It filters by
	 * ProcessDefinitionID when that is positive, otherwise by ProcessName. If ProcessName is
	 * empty, it uses every process returned by WMGetProcessList for this session.
	 */
	public String WFGetQuickSearchVariables(Connection dbCon,XMLParser objInputXMLParser,XMLGenerator objOutputXMLGen)
    throws JTSException, WFSException
    {
		// Output Buffer for Messages
		StringBuffer obOutputXML = null;

		// The PreparedStatements and ResultSets
		java.sql.PreparedStatement pStmt = null;
		java.sql.Statement pStmt1 = null;

		java.sql.ResultSet rs = null;

		int nMainCode = 0;
		int nSubCode = 0;
		int nCount = 0;

		// Error message details
		String sMessage = null;	 
		String sShortDesc = null;
		String sErrorType = "TEMPORARY";

		int nProcessDefinitionId=0;
		int nSessionId=0;
		String sProcName=null;
		String sEngineName = "";
		StringBuffer sbTemp = new StringBuffer(500);
        try
        {
			nSessionId = objInputXMLParser.getIntOf("SessionId",0,false);
			
			sEngineName = objInputXMLParser.getValueOf("EngineName");
			ServerProperty spReference = ServerProperty.getReference();
			int nDBType = spReference.getDBType(sEngineName);
			WFParticipant wfSession = WFSUtil.WFCheckSession(dbCon,nSessionId);		
			//  check whether the session is valid
			if (wfSession != null)  // Check if Session is active
			{
				// ProcessDefinitionID and ProcessName must be read before line 375, because the
				// parser is overwritten there.
				nProcessDefinitionId = objInputXMLParser.getIntOf("ProcessDefinitionID",0,true);
				sProcName =  objInputXMLParser.getValueOf("ProcessName");
				StringBuffer sbQuery = null;
				sbQuery = new StringBuffer(200);
				sbQuery.append(" SELECT WFQUICKSEARCHTABLE.PROCESSDEFID, VERSIONNO, PROCESSNAME,  VARIABLENAME, ALIAS, SEARCHALLVERSION FROM PROCESSDEFTABLE, WFQUICKSEARCHTABLE WHERE  PROCESSDEFTABLE.PROCESSDEFID = WFQUICKSEARCHTABLE.PROCESSDEFID ");
				if(nProcessDefinitionId>0)
				{
					sbQuery.append(" AND WFQUICKSEARCHTABLE.PROCESSDEFID = ? ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,nDBType));
					pStmt = dbCon.prepareStatement(sbQuery.toString());
					pStmt.setInt(1, nProcessDefinitionId);
					rs = pStmt.executeQuery();
				}
				else if(sProcName.equals(""))
				{
					// A plain Statement is used because the ID list is concatenated into the SQL
					// text rather than bound.
					pStmt1 = dbCon.createStatement();
					// Restrict the search variables to the processes returned by WMGetProcessList with rights "01000"
					StringBuffer sbProcList = new StringBuffer(100);
					sbProcList.append("<?xml version=\"1.0\"?>");
					sbProcList.append("<WMGetProcessList_Input>");
					sbProcList.append("<Option>WMGetProcessList</Option>"); 
					sbProcList.append("<EngineName>");
					sbProcList.append(sEngineName);
					sbProcList.append("</EngineName>");
					sbProcList.append("<SessionID>");
					sbProcList.append(nSessionId);
					sbProcList.append("</SessionID>");
					sbProcList.append("<DataFlag>N</DataFlag>");
					sbProcList.append("<LatestVersionFlag>N</LatestVersionFlag>");
					sbProcList.append("<RightFlag>01000</RightFlag>");
					sbProcList.append("<BatchInfo><NoOfRecordsToFetch>9999</NoOfRecordsToFetch></BatchInfo>");
					sbProcList.append("</WMGetProcessList_Input>");
					
					// The shared parser is loaded first with the nested request and then with its
					// response. After this point the caller's original input is no longer
					// available from objInputXMLParser.
					objInputXMLParser.setInputXML(sbProcList.toString());
					objInputXMLParser.setInputXML(this.WMGetProcessList(dbCon,objInputXMLParser,objOutputXMLGen));
					int nProcIndex  = -1;
					String sProcName1 = "";
					String sVersionNo = "";
					
					int nMain1Index  = objInputXMLParser.getStartIndex("ProcessList", 0, Integer.MAX_VALUE);
					int nMain1Length = objInputXMLParser.getEndIndex("ProcessList", 0, Integer.MAX_VALUE);

					int nLoop1Length = objInputXMLParser.getNoOfFields("ProcessInfo", nMain1Index, nMain1Length);
					// Comma separated list of the process definition ids
					for(nProcIndex =0;nProcIndex<nLoop1Length;nProcIndex++)
					{
						// The first ProcessInfo is searched from the start of ProcessList, and
						// each later one from the end of the previous ProcessInfo. The IDs are
						// joined with commas, for example 3, 7 and 12 give "3,7,12".
						if(nProcIndex==0)
							nMain1Index  = objInputXMLParser.getStartIndex("ProcessInfo", nMain1Index, Integer.MAX_VALUE);
						else
						{
							nMain1Index  = objInputXMLParser.getStartIndex("ProcessInfo", nMain1Length, Integer.MAX_VALUE);
							sProcName1 += ",";
						}
						nMain1Length = objInputXMLParser.getEndIndex("ProcessInfo", nMain1Index, Integer.MAX_VALUE);
						sVersionNo = objInputXMLParser.getValueOf("ID", nMain1Index, nMain1Length);
						sProcName1 += sVersionNo;
					}
					if(sProcName1.length()>0)
						sbQuery.append(" AND WFQUICKSEARCHTABLE.PROCESSDEFID IN ( "+sProcName1.trim()+" )");
					sbQuery.append(" ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,nDBType));
					rs = pStmt1.executeQuery(sbQuery.toString());
				}
				else
				{
					// Both the PROCESSNAME column and the bound value go through WFSUtil.TO_STRING
					// for the same nDBType.
					sbQuery.append(" AND "+WFSUtil.TO_STRING("PROCESSNAME",false,nDBType)+" = "+WFSUtil.TO_STRING("?",false,nDBType)+" ORDER BY "+WFSUtil.TO_STRING("ALIAS",false,nDBType));
					pStmt = dbCon.prepareStatement(sbQuery.toString());
					pStmt.setString(1, sProcName);
					rs = pStmt.executeQuery();
				}
				// Rows arrive ordered by alias in every branch.
				sbTemp.append("<SearchVariables>");
				while(rs !=null && rs.next())
				{
					nCount++;
					sbTemp.append("<SearchVariable>");
					sbTemp.append(objOutputXMLGen.writeValueOf("ProcessName",  rs.getString("PROCESSNAME")));					
					sbTemp.append(objOutputXMLGen.writeValueOf("ProcessDefinationId",  Integer.toString(rs.getInt("PROCESSDEFID"))));
					sbTemp.append(objOutputXMLGen.writeValueOf("ProcessVersion", Integer.toString(rs.getInt("VERSIONNO"))));
					sbTemp.append(objOutputXMLGen.writeValueOf("Name",  rs.getString("VARIABLENAME")));
					sbTemp.append(objOutputXMLGen.writeValueOf("Alias",  rs.getString("ALIAS")));
					sbTemp.append(objOutputXMLGen.writeValueOf("SearchAllVersion",  rs.getString("SEARCHALLVERSION")));
					// The attribute definitions are taken from the cache for each row. The key is
					// the upper-cased engine name and the row's process definition ID.
					WFAttributedef attrLockObject = (WFAttributedef)CachedObjectCollection.getReference().getCacheObject(dbCon,sEngineName.toUpperCase(),rs.getInt("PROCESSDEFID"),"com.garlevel.omni.jts.cache.WFAttributeCache","0").getData();
					// The attribute map is looked up by the upper-cased variable name. A variable
					// with no entry leads to a NullPointerException on the next line and a 400/803
					// failure.
					WMAttribute Attribute = (WMAttribute)attrLockObject.getAttribMap().get(rs.getString("VARIABLENAME").toUpperCase());
					sbTemp.append(objOutputXMLGen.writeValueOf("Type",  Integer.toString(Attribute.type)));
					sbTemp.append(objOutputXMLGen.writeValueOf("Length",  Integer.toString(Attribute.length)));
					sbTemp.append("</SearchVariable>");
				}
				sbTemp.append("</SearchVariables>");
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if(pStmt1 != null)
				{
					pStmt1.close();
					pStmt1 = null;
				}
				// An empty result fails the call with main code 18 instead of returning an empty
				// SearchVariables list.
				if(nCount ==0)
				{
					nMainCode = 18;
					nSubCode = 0;
					sMessage = WFSErrorMsg.getMessage(nMainCode);
					sShortDesc = WFSErrorMsg.getMessage(nSubCode);
					sErrorType = "TEMPORARY";
				}
			} else {
				nMainCode = 11;
				nSubCode = 0;
				sMessage = WFSErrorMsg.getMessage(nMainCode);
				sShortDesc = WFSErrorMsg.getMessage(nSubCode);
				sErrorType = "TEMPORARY";
			}
					
			if(nMainCode == 0)
			{
				// Successful execution
				obOutputXML = new StringBuffer(500);
				obOutputXML.append(objOutputXMLGen.createOutputFile("WFGetQuickSearchVariables"));
				obOutputXML.append("<Exception>\n");
				obOutputXML.append("<MainCode>0</MainCode>\n");
				obOutputXML.append("</Exception>\n");
				obOutputXML.append(sbTemp);
				obOutputXML.append(objOutputXMLGen.closeOutputFile("WFGetQuickSearchVariables"));
			}
        }
        catch (SQLException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 15;
            nSubCode = 801;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "FATAL";
            if( e.getErrorCode() == 0 )
            {
                if(e.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError error= new JTSSQLError(e.getSQLState());
                    sShortDesc = error.getMessage()+"(SQL State : "+e.getSQLState()+")";
                }
            }
            else
                sShortDesc = e.getMessage();
        }
        catch (NumberFormatException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 802;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch(NullPointerException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 803;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (WFSException e)
        {
            nMainCode = e.getMainErrorCode();
            nSubCode = e.getSubErrorCode();
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = e.getTypeOfError();
            sShortDesc = e.getErrorDescription();
        }
        catch (JTSException e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = e.getErrorCode();
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.getMessage();
        }
        catch (Exception e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        catch (Error e)
        {
            WFSUtil.printErr("",e);
            nMainCode = 400;
            nSubCode = 804;
            sMessage = WFSErrorMsg.getMessage(nMainCode);
            sErrorType = "TEMPORARY";
            sShortDesc = e.toString();
        }
        finally
        {

            // The result set is closed before its statements. Each close failure is ignored, so
            // the error decided above is still thrown.
            try
            {
                if(rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch(Exception ignored){}

            try
            {
                if(pStmt != null)
                {
                    pStmt.close();
                    pStmt = null;
                }
				if(pStmt1 != null)
                {
                    pStmt1.close();
                    pStmt1 = null;
                }
            }
            catch(Exception ignored){}
            if(nMainCode != 0)
                throw new WFSException(nMainCode,nSubCode,sErrorType,sMessage,sShortDesc);

        }
		// This return is reached only with nMainCode 0, because every other code throws in
		// finally.
		return obOutputXML.toString();
    }
}
