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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class reads the xml input and writes the output in xml format.
 */
public class NGOGetKeywordsListExt extends NGOServerInterface{
    
    public String execute(Connection con,XMLParser inputXML,XMLGenerator XMLGen)throws JTSException{
        
        CallableStatement callableStatement=null;
        int status=0;
        int previousIndex=0;
        short noOfRecordsFetched=0;
        int totalNoOfRecords=0;

        String queryOnName=null;
        char authorizationFlag='\u0000';
        short groupIndex=0;
        short orderBy=0;
        short noOfRecordsToFetch=0;
        int userDBId=0;
        char sortOrder='A';
        String lastSortField=null;

        StringBuffer outputXML = null;
        
        // keyword index -> position in outputXML where its aliases are inserted
        HashMap hmApplicableForDocCreation = new HashMap();
        // keyword indexes whose Aliases block is already in outputXML
        HashMap hmAliasesOpened = new HashMap();
        int keywordIndex=0;

        int aliasIndex=0;
        
        String alias=null;
        StringBuffer buffAlias=null;
        int noKeywords = 0;
        int retCode=0;
        String retMessage=null;

        try{
            userDBId=Integer.parseInt(inputXML.getValueOf("UserDBId")); 
            queryOnName=inputXML.getValueOf("QueryOnName");
            if(queryOnName.equals(""));
            else queryOnName=inputXML.convertToSQLString(queryOnName);
                        
            String tempAuthorizationFlag=new String(inputXML.getValueOf("AuthorizationFlag"));
            if(tempAuthorizationFlag.equals("")) authorizationFlag='\u0000';
            else authorizationFlag=tempAuthorizationFlag.charAt(0);
            
            String tempGroupIndex=inputXML.getValueOf("GroupIndex");
            if(tempGroupIndex.equals("")) groupIndex=0;
            else groupIndex=Short.parseShort(tempGroupIndex);
            
            orderBy=Short.parseShort(inputXML.getValueOf("OrderBy"));
            
            String tempSortOrder=inputXML.getValueOf("SortOrder");
            if(tempSortOrder.equals("")) sortOrder='A';
            else sortOrder=tempSortOrder.charAt(0);
            previousIndex=Integer.parseInt(inputXML.getValueOf("PreviousIndex"));
           
            lastSortField=inputXML.getValueOf("LastSortField");
            noOfRecordsToFetch=Short.parseShort(inputXML.getValueOf("NoOfRecordsToFetch"));
            if (noOfRecordsToFetch < DatabaseTransactionServer.batchSize)
                noOfRecordsToFetch=noOfRecordsToFetch;
            else
                noOfRecordsToFetch =(short)DatabaseTransactionServer.batchSize;

            callableStatement = con.prepareCall("exec PRTGetAllKeyWordFromDict2 ?,?,?,?,?,?,?,?,?,?");

            callableStatement.setInt(1,userDBId);
            callableStatement.setString(2,DatabaseTransactionServer.hostName);
            callableStatement.setShort(3,groupIndex);
            callableStatement.setShort(4,orderBy);
            callableStatement.setString(5,String.valueOf(sortOrder));

            if(previousIndex>=0) callableStatement.setInt(6,previousIndex);
            else callableStatement.setNull(6,Types.INTEGER);

            callableStatement.setString(7,lastSortField);

            if(queryOnName.equals("")) callableStatement.setNull(8,Types.CHAR);
            else callableStatement.setString(8,queryOnName.replace('*','%'));

            if(authorizationFlag!='\u0000')
				callableStatement.setString(9,String.valueOf(authorizationFlag));
				else callableStatement.setNull(9,Types.CHAR);

            if(noOfRecordsToFetch>0) callableStatement.setShort(10,noOfRecordsToFetch);
            else callableStatement.setNull(10,Types.INTEGER);
            
            callableStatement.setFetchSize(50);
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));
            
            callableStatement.execute(); 
			
			ResultSet resultSet = callableStatement.getResultSet();
            if(resultSet!=null)
            {
                while(resultSet.next())
                {
                    status=resultSet.getInt(1); 
                    if(status==-50112)
                        status=0;
                }
            }
            

            outputXML = new StringBuffer(500);
            
            outputXML.append(XMLGen.createOutputFile("NGOGetKeywordsListExt"));
                outputXML.append(XMLGen.writeValueOf("Status",String.valueOf(status)));
            
           if(status>=0)
           {
            
            // Second recordset
               if (callableStatement.getMoreResults())
               {
                   ResultSet resultSet1 = callableStatement.getResultSet();
                   outputXML.append("<Keywords>\n");
                   while(resultSet1.next())
                   {
                       outputXML.append("<KeywordProperty>\n");
                       keywordIndex = resultSet1.getInt(1);

                       outputXML.append(XMLGen.writeValueOf("KeywordIndex",String.valueOf(keywordIndex)));
                       outputXML.append(XMLGen.writeValueOf("GroupIndex",String.valueOf(resultSet1.getShort(2))));
                       
                       String tempKeyword = resultSet1.getString(3);
                       outputXML.append(XMLGen.writeValueOf("Keyword",resultSet1.wasNull()? "" : tempKeyword.trim()));
                       
                       String tempAuthorizationflag = resultSet1.getString(4);
                       outputXML.append(XMLGen.writeValueOf("AuthorizationFlag", String.valueOf(resultSet1.wasNull()?'\u0000':tempAuthorizationflag.charAt(0))));
                                
                       noKeywords = outputXML.length();
                       
                       hmApplicableForDocCreation.put(String.valueOf(keywordIndex),String.valueOf(noKeywords));
                       
                       outputXML.append("</KeywordProperty>\n");
                   }
                   outputXML.append("</Keywords>\n");
               }
               
            // Third recordset
               if(callableStatement.getMoreResults())
               {
                    ResultSet resultSet2 = callableStatement.getResultSet();
                    while(resultSet2.next())
                    {
                        noOfRecordsFetched=resultSet2.getShort(1);
                        totalNoOfRecords=resultSet2.getInt(2);
                    }
               }

            // Fourth recordset
               if(callableStatement.getMoreResults())
               {
                    ResultSet resultSet3 = callableStatement.getResultSet();
                    aliasIndex=0;
                    buffAlias=new StringBuffer();

                    while(resultSet3.next())
                    {
                        keywordIndex=resultSet3.getInt(1);
						for (int j=0; j < totalNoOfRecords; j++)
						{
							if (!(hmApplicableForDocCreation.containsKey(String.valueOf(keywordIndex)))) 
							{
								continue;
							}
							else
							{
								aliasIndex=j;
								break;
							}
						}
                       

                        resultSet3.getInt(2);
                        String tempAlias=resultSet3.getString(3);
                        alias = resultSet3.wasNull()? "":tempAlias.trim();

                        buffAlias.setLength(0);
                        buffAlias.append("<Alias>");
                        buffAlias.append(alias);
                        buffAlias.append("</Alias>\n");

                        if (!hmAliasesOpened.containsKey(String.valueOf(keywordIndex)))
                        {
                            buffAlias.insert(0, "<Aliases>\n");	
                            buffAlias.append("</Aliases>\n");
                        }

                        int insertAt = Integer.parseInt((String)hmApplicableForDocCreation.get(String.valueOf(keywordIndex)));
                        outputXML.insert (insertAt,(buffAlias.toString()));
                        shiftOffsets(hmApplicableForDocCreation, insertAt, buffAlias.length());
                        int closeLen = hmAliasesOpened.containsKey(String.valueOf(keywordIndex)) ? 0 : "</Aliases>\n".length();
                        hmAliasesOpened.put(String.valueOf(keywordIndex), "");
                        hmApplicableForDocCreation.put(String.valueOf(keywordIndex),String.valueOf(insertAt + buffAlias.length() - closeLen));
                    }
               }
               outputXML.append(XMLGen.writeValueOf("NoOfRecordsFetched",String.valueOf(noOfRecordsFetched)));
               outputXML.append(XMLGen.writeValueOf("TotalNoOfRecords",String.valueOf(totalNoOfRecords)));
           }
           else
           {
                outputXML.append(XMLGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
           }
           outputXML.append(XMLGen.closeOutputFile("NGOGetKeywordsListExt"));
           callableStatement.close();
           callableStatement = null;
        }
        catch(SQLException e){ 
            DatabaseTransactionServer.errorlog.debug("",e);
            retCode=-1003;
            if(e.getErrorCode()==0) {
                if(e.getSQLState().equalsIgnoreCase("08S01")) {
                    JTSSQLError sqlError = new JTSSQLError(e.getSQLState());
                    retMessage = sqlError.getMessage() + "(SQL State : " + e.getSQLState() + ")";
                }
            }
            else	retMessage = e.getMessage();	
        }
        catch(NumberFormatException numberFormatException){ 
            DatabaseTransactionServer.errorlog.debug("",numberFormatException);
            retCode=-1012;
        }
        catch(NullPointerException nullPointerException){
            DatabaseTransactionServer.errorlog.debug("",nullPointerException);
            retCode=-1001;
        }
        catch(Exception exception){
            DatabaseTransactionServer.errorlog.debug("",exception);
            retCode=-1000;
            retMessage = exception.toString();
        }
        catch(Error error){
            retCode=-1000;
            retMessage = error.toString();
        }
        finally{
            try{
                if(callableStatement!=null){
                    callableStatement.close(); 
                    callableStatement=null;
                }               
            }
            catch(Exception exception){}
            if(retCode != 0) throw new JTSException(retCode, retMessage);
        }

            return (outputXML.toString());
    }

    private static void shiftOffsets(HashMap offsets, int from, int by){
        Iterator it = offsets.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            int pos = Integer.parseInt((String)entry.getValue());
            if(pos > from) entry.setValue(String.valueOf(pos + by));
        }
    }

}
