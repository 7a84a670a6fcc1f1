package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSExtDB;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class WMInstrument  extends NGOServerInterface {

	public String WFPickList(Connection jtsCon,XMLParser ngXmlParser,XMLGenerator ngXmlGen)
														throws JTSException,WFSException
	{
		StringBuffer ngXmlBuff = null;
		Statement stmt=null;
	    
	    int ngError = 0;
	    int ngSubError= 0;
	    String ngErrorMessage=null;
	    String ngErrorDetails=null;
	    String ngErrorType= "TEMPORARY";

		try
		{
			//get operation parameters
			int 		sessionID = ngXmlParser.getIntOf( "SessionId" , 0, false);
			int 		procDefID = ngXmlParser.getIntOf( "ProcessDefID" , -1, true);
			int 		queueID = ngXmlParser.getIntOf( "QueueID" , -1, true);
			String 		attribute = ngXmlParser.getValueOf( "Attribute" , "", false);
			String 		sEngineName = ngXmlParser.getValueOf( "EngineName" , "", false);
			int			nDbType = ServerProperty.getReference().getDBType(sEngineName);
			int 		batchSize = ngXmlParser.getIntOf( "NoOfRecordsToFetch" ,
											ServerProperty.getReference().getBatchSize(), true);
			char		sortOrder = ngXmlParser.getCharOf( "SortOrder" , 'A' , true);
			String 		lastPickedval = ngXmlParser.getValueOf( "LastValue" , "", true);
			String 		prefixVal = ngXmlParser.getValueOf( "Prefix" , "" , true);
			String 		sortingOrderClause = "";
			int 		ngVarType = 10;
			//query variables
			String 		selectQuery = "";
			int 		nTotalCount = 0 , nBatchSize = 0;
			ResultSet 	rs1 = null;
			boolean 	ngIsTableObject = true;
			//output variables
			StringBuffer ngData = new StringBuffer(1024);

			//check session validity
			WFParticipant ngParticipant = WFSUtil.WFCheckSession( jtsCon, sessionID);
			nBatchSize = batchSize;
			if (batchSize > ServerProperty.getReference().getBatchSize() || batchSize <= 0)
				nBatchSize = ServerProperty.getReference().getBatchSize();

			if( ngParticipant == null || ngParticipant.gettype() != 'U')
			{
				ngError = 11;
				ngSubError = (int) 0;
				ngErrorMessage = WFSErrorMsg.getMessage( ngError);
				ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
				ngErrorType = "TEMPORARY";
			}
			else
			{
				stmt = jtsCon.createStatement();
				String fetchPrefix ="";
				if( queueID >=0 && isViewColumn(stmt, "WFSearchView_"+queueID, attribute) )
				{
					fetchPrefix = WFSUtil.getFetchPrefixStr(nDbType, 	nBatchSize+1);
					selectQuery = "Select distinct " +fetchPrefix +attribute+
							" from WFSearchView_"+queueID +" where " +	attribute+
								" is not null ";
				}
				else if ( queueID < 0 && procDefID > 0)
				{
					rs1 = stmt.executeQuery("Select SystemDefinedName, ExtObjID,VariableType from VarMappingTable where UserdefinedName = "+
										WFSUtil.TO_STRING(attribute,true,nDbType) +" and ProcessDefID = "+ procDefID);
					if(rs1.next())
					{
						attribute = rs1.getString(1);
						fetchPrefix = WFSUtil.getFetchPrefixStr(nDbType, nBatchSize+1);
						selectQuery = "Select distinct " +	fetchPrefix + attribute+" from ";
						int 	nExtObjID = rs1.getInt(2);
						ngVarType = rs1.getInt(3);
						rs1.close();

						String 	sTableName = "";
						String	queueCheckStr = "";
						if(nExtObjID > 0)
						{
		    				sTableName = WFSExtDB.getTableName(sEngineName, procDefID,nExtObjID);
		    				ngIsTableObject = WFSUtil.isObjectTable(jtsCon,sTableName,nDbType);
						}
						if(nExtObjID == 0)
						{
		    				ngIsTableObject = true;
						}

						if(nExtObjID == 0)
						{
							selectQuery += "Queueview";
							selectQuery +=" where ProcessDefId = "+ procDefID+" and ";

						// string variable types are checked by length instead of for null
						if( ngVarType == 10 ||
								ngVarType == 255)
							selectQuery += WFSUtil.DB_LEN(attribute, nDbType)+" > 0 ";
						else
							selectQuery += attribute + " is not null ";

						}else
						{
							ResultSet rs = stmt.executeQuery("Select count(*) from ExtDBConfTable where TableName = " +WFSUtil.TO_STRING(sTableName,true,nDbType));
							if(rs.next() && rs.getInt(1)>1)
							{
								rs.close(); rs=null;
								rs = stmt.executeQuery("Select Rec1,Rec2,Rec3,Rec4,Rec5 from RecordMappingTable where ProcessDefId="+procDefID);
								if ( rs.next() )
								{
									String 	strRecCond = "";
									String 	nRecNo = "";

									selectQuery += ", Queueview where ";

									String 	queueViewStr = " Queueview";

									for(int k=1; k<=5; k++)
									{
										nRecNo = rs.getString(k);
										strRecCond += (rs.wasNull() || nRecNo.equals(""))? "" :
												(k==1?"" :" AND ")+"VAR_REC_"+k+"="+nRecNo;
									}
									selectQuery += strRecCond +" and ";

									if( ngVarType == 10 ||
											ngVarType == 255)
										selectQuery += WFSUtil.DB_LEN(attribute, nDbType)+" > 0 ";
									else
										selectQuery +=  attribute + " is not null ";
								}

								if(rs != null)
									rs.close();
							}
							else
							{
								if(rs != null)
									rs.close();
								selectQuery+=" where ";

								if( ngVarType == 10 ||
										ngVarType == 255)
									selectQuery += WFSUtil.DB_LEN(attribute, nDbType)+" > 0 ";
								else
									selectQuery += attribute + " is not null ";
							}
						}
					}

				}
				if( !selectQuery.equals(""))
        		{
					int  	pickListCount = 0;
					String 	condition = "";

					if (! prefixVal.equals("") )
					{
						condition = " and " + WFSUtil.getLikeFilterStr(ngXmlParser,attribute,prefixVal,nDbType,ngIsTableObject,ngVarType);
					}
					if( ! lastPickedval.equals(""))
		       			sortingOrderClause = " AND "+attribute+" "+(sortOrder == 'A'? " > ":" < ")+
		       									WFSUtil.TO_STRING(lastPickedval,true,nDbType);

					ResultSet rs = null;
					selectQuery = "Select * from ("+selectQuery+ condition + sortingOrderClause + " Order by 1 "+
												(sortOrder == 'A'?"ASC":"DESC")+") a "+
												WFSUtil.getFetchSuffixStr( nDbType, nBatchSize+1," Where ");
					rs = stmt.executeQuery( selectQuery);

					ngData.append("<Values>");
					while( pickListCount < nBatchSize && rs.next())		// until rs.next() is false
					{
						ngData.append(ngXmlGen.writeValueOf("Value",rs.getString(1)));
						pickListCount++;
					}
					// one extra row tells the caller that more values exist
					if(pickListCount == nBatchSize && rs.next())
						pickListCount++;
					nTotalCount = pickListCount;

					ngData.append("</Values>");
					ngData.append(ngXmlGen.writeValueOf("TotalCount",String.valueOf(nTotalCount)));

					if(rs != null)
						rs.close();
					stmt.close();
					stmt = null;
					rs = null;

					if( nTotalCount==0)
					{
						ngError = 18;
						ngSubError = (int) 0;
						ngErrorMessage = WFSErrorMsg.getMessage( ngError);
						ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
						ngErrorType = "TEMPORARY";
					}
        		}
				else
				{
					ngError = 7;
					ngSubError = (int) 0;
					ngErrorMessage = WFSErrorMsg.getMessage( ngError);
					ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
					ngErrorType = "TEMPORARY";
				}
			} //else
			if( ngError ==0)
			{
				//successful operation
				ngXmlBuff = new StringBuffer( 500 );
				ngXmlBuff.append( ngXmlGen.createOutputFile( "WFPickList"));
				ngXmlBuff.append("<Exception>\n");
				ngXmlBuff.append("<MainCode>"+0+"</MainCode>\n");
				ngXmlBuff.append("</Exception>\n");
				ngXmlBuff.append( ngData);
				ngXmlBuff.append( ngXmlGen.closeOutputFile( "WFPickList"));
			}
		}
		catch(SQLException ngSQLEx)
		{
			WFSUtil.printErr("",ngSQLEx);
			ngError = 400;
			ngSubError = 801;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "FATAL";
			int errorCode = ngSQLEx.getErrorCode();
			if(errorCode==0)
			{
				String SQLState = ngSQLEx.getSQLState();
				if(SQLState.equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSQLError = new JTSSQLError(SQLState);
					ngErrorDetails = jtsSQLError.getMessage() + "(SQL State : " + SQLState + ")";
				}
			}
			else
			{
				ngErrorDetails = ngSQLEx.getMessage();
			}
		}
		catch(NumberFormatException ngnumEx)
		{
			WFSUtil.printErr("",ngnumEx);
			ngError = 400;
			ngSubError = 802;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnumEx.toString();
		}
		catch(NullPointerException ngnullEx)
		{
			WFSUtil.printErr("",ngnullEx);
			ngError = 400;
			ngSubError = 803;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnullEx.toString();
		}
		catch( JTSException ngJTSExcep)
		{
			WFSUtil.printErr("",ngJTSExcep);
			ngError = 400;
			ngSubError = ngJTSExcep.getErrorCode();
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngJTSExcep.getMessage();
		}
		catch( Exception ngEx)
		{
			WFSUtil.printErr("",ngEx);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngEx.toString();
		}
		//catching errors
		catch( Error ngErr)
		{
			WFSUtil.printErr("",ngErr);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngErr.toString();
		}
		finally
		{
			try{
	  	  		   if(stmt!=null){
	  	  		      stmt.close(); stmt=null;
	  	  		   }
	  	  		   	}catch(Exception iggg) {}
	  	  		   if (ngError != 0)
				throw new WFSException((int)ngError, (int)ngSubError, ngErrorType, ngErrorMessage, ngErrorDetails);
		}

		return ngXmlBuff.toString();
	}

	private static boolean isViewColumn(Statement stmt, String viewName, String columnName) throws SQLException
	{
		ResultSet rs = stmt.executeQuery("Select * from " + viewName + " where 1 = 0");
		try
		{
			ResultSetMetaData md = rs.getMetaData();
			for(int i = 1; i <= md.getColumnCount(); i++)
			{
				if(md.getColumnName(i).equalsIgnoreCase(columnName))
					return true;
			}
		}
		finally
		{
			rs.close();
		}
		return false;
	}

	public String WFGetNextUnlockedWorkitem ( Connection jtsConn,XMLParser ngXmlParser, XMLGenerator ngXMLGenObj)
	throws JTSException,WFSException
	{
		StringBuffer ngXmlOutputBuf			= null;
		Statement stmt						= null;
		ResultSet rs						= null;

		int ngError					= 0;
	    int ngSubError				= 0;
	    String ngErrorMessage		= null;
	    String ngErrorDetails		= null;
	    String ngErrorType			= "TEMPORARY";
	    StringBuffer ngData = new StringBuffer(1000);

	    try
	    {
	    	//retrieve input parameters from XML
			int	nSessionID 			= ngXmlParser.getIntOf("SessionId", 0, false);
			String strEngineName 	= ngXmlParser.getValueOf("EngineName");
			int nDbType 			= ServerProperty.getReference().getDBType(strEngineName);
			WFParticipant ngParticipant =  WMUser.WFCheckUpdateSession( jtsConn ,nSessionID,nDbType);
			if ( ngParticipant == null ||
					ngParticipant.gettype()!='U')
			{
				ngError = 11;
				ngSubError = (int) 0;
				ngErrorMessage = WFSErrorMsg.getMessage( ngError);
				ngErrorDetails = WFSErrorMsg.getMessage( ngSubError);
				ngErrorType = "TEMPORARY";
			}
			else
			{
				ngParticipant.getid();
				ngParticipant.getname();
				String filter 			= WFSUtil.getFilter(ngXmlParser,jtsConn,nDbType);
				int 	nQueueID 		= ngXmlParser.getIntOf("QueueId", 0, true);
				char   	cSortOrder 		= ngXmlParser.getCharOf("SortOrder", 'A', true);
				int   	nOrderBy		= ngXmlParser.getIntOf("OrderBy", 18, true);
				char 	cDataFlag 		= ngXmlParser.getCharOf("DataFlag", 'N', true);

				// skip the last fetched workitem so that the next one is returned
				int 	lastWI 			= ngXmlParser.getIntOf("LastWorkItem", 0, true);
				String 	lastPValue 		= ngXmlParser.getValueOf("LastValue", "", true);
				String 	lastPI 			= ngXmlParser.getValueOf("LastProcessInstance", "", true);

				if(  (!lastPI.equals("")) && (lastWI != 0))
				{
					filter += " AND NOT( ProcessInstanceId = "+WFSUtil.TO_STRING(lastPI, true,nDbType)+" AND WorkItemID = "+lastWI+")";
				}

				ngData.append(getNextUnlockedWorkitem(jtsConn,strEngineName,
						ngParticipant,nQueueID,filter,ngXMLGenObj ,(cDataFlag == 'Y')));
			}
			if (ngError == 0) {
				//successful operation
				ngXmlOutputBuf = new StringBuffer(500);
				ngXmlOutputBuf.append(ngXMLGenObj.createOutputFile("WFGetNextUnlockedWorkitem"));
				ngXmlOutputBuf.append("<Exception>\n");
				ngXmlOutputBuf.append("<MainCode>"+0+"</MainCode>\n");
				ngXmlOutputBuf.append("</Exception>\n");
				ngXmlOutputBuf.append(ngData);
				ngXmlOutputBuf.append(ngXMLGenObj.closeOutputFile("WFGetNextUnlockedWorkitem"));

			}
	    }
		catch(NumberFormatException ngnumEx)
		{
			WFSUtil.printErr("",ngnumEx);
			ngError = 400;
			ngSubError = 802;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnumEx.toString();
		}
		catch(NullPointerException ngnullEx)
		{
			WFSUtil.printErr("",ngnullEx);
			ngError = 400;
			ngSubError = 803;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngnullEx.toString();
		}
	    catch(WFSException ngWFSEx)
	    {
	    	ngError = ngWFSEx.getMainErrorCode();
	    	ngSubError = ngWFSEx.getSubErrorCode();
	    	ngErrorMessage = WFSErrorMsg.getMessage(ngError);
	    	ngErrorType = "TEMPORARY";
	    	ngErrorDetails = WFSErrorMsg.getMessage(ngSubError);
	    }
	    catch(JTSException ngJTSEx )
	    {
	    	ngError = 400;
	    	ngSubError = ngJTSEx.getErrorCode();
	    	ngErrorMessage = WFSErrorMsg.getMessage(ngError);
	    	ngErrorType = "TEMPORARY";
	    	ngErrorDetails = ngJTSEx.getMessage();
	    }
		catch(Exception ngEx)
		{
			WFSUtil.printErr("",ngEx);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngEx.toString();
		}
		//catching errors
		catch(Error ngErr)
		{
			WFSUtil.printErr("",ngErr);
			ngError = 400;
			ngSubError = 804;
			ngErrorMessage = WFSErrorMsg.getMessage( ngError);
			ngErrorType = "TEMPORARY";
			ngErrorDetails = ngErr.toString();
		}
		finally
		{
			try{
				if (!jtsConn.getAutoCommit()) {
					jtsConn.rollback();
					jtsConn.setAutoCommit(true);
				}
  	  		   if(stmt!=null){
  	  		      stmt.close(); stmt=null;
  	  		   }
  	  		   	}catch(Exception iggg) {}
  	  		   if (ngError != 0)
				throw new WFSException((int)ngError, (int)ngSubError, ngErrorType, ngErrorMessage, ngErrorDetails);
		}

		return ngXmlOutputBuf.toString();
	}

}
