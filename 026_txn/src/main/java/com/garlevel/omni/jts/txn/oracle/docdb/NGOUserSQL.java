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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class NGOUserSQL extends NGOServerInterface{

	public String execute(Connection con, XMLParser ip, XMLGenerator op) throws JTSException {

		ResultSetMetaData rsMetaData;
		ResultSet rsInputDate=null;
		StringBuffer outputXml =null;
		CallableStatement permanentObjects=null;
		int rc;
		int returnCode=0;
		String errorDescription=null;
		String primaryKey=null;
		String orderBy=null;
		StringBuffer joinCondition=null;
		try{
			StringBuffer requestColValues;
			String joinTables=null;
			StringBuffer sortCriteria=null;
			int userDbId = Integer.parseInt(ip.getValueOf("UserDBId"));
			String tableName = ip.getValueOf("TableName");
			String operation = ip.getValueOf("Operation");
			char chrOperation = operation.equals("")?'\u0000':operation.toUpperCase().charAt(0);			
			String colList=ip.getValueOf("ColumnList").replace(',','\u0015');
						
			int nValCount = ip.getNoOfFields("ValueList");
			int nNextStartIndex = 0;
			int nNextendIndex = 0;
			String valueList=null;

			int valLen[] = null;
			
			requestColValues=new StringBuffer();
			if(nValCount > 0 && (chrOperation == 'I'|| chrOperation =='M'))
			{
				int nCount;
				int nLen;
				requestColValues.setLength(0);
				for(nCount = 0; nCount < nValCount; nCount++)
				{
					int startIndex = ip.getStartIndex("VALUELIST",nNextendIndex,0);
					nNextendIndex = ip.getEndIndex("VALUELIST",startIndex,0);

					nLen = ip.getNoOfFields("Value",startIndex,nNextendIndex);
					for(int subcnt = 0; subcnt < nLen; subcnt++)
					{
						requestColValues.append(ip.getValueOf("Value",startIndex,nNextendIndex));
						startIndex = ip.getEndIndex("Value",startIndex,nNextendIndex);
						startIndex++;
						if(subcnt < (nLen-1))
							requestColValues.append(JTSConstant.Char255);
					}
					requestColValues.append(JTSConstant.Char252);
					valueList=requestColValues.toString();					
				}
			}
			else
					valueList="";									

			requestColValues=new StringBuffer();
			int whereCriteriaCount = ip.getNoOfFields("WhereCriteria");
			int startIndex = 0;
			int endIndex = 0;
			int cnt;

			String strWhereCriteria;
			if(whereCriteriaCount > 0 && chrOperation != 'I')
			{
				startIndex = ip.getStartIndex("WHERECRITERIA",endIndex,0);
				for(cnt = 0; cnt < whereCriteriaCount; cnt++)
				{
					endIndex = ip.getEndIndex("WHERECRITERIA",startIndex,0);
					requestColValues.append(ip.getValueOf("Expression1",startIndex,endIndex));
					requestColValues.append(JTSConstant.Char255);
					requestColValues.append(ip.getValueOf("Operator",startIndex,endIndex));
					requestColValues.append(JTSConstant.Char255);
					requestColValues.append(ip.getValueOf("Expression2",startIndex,endIndex));
					requestColValues.append(JTSConstant.Char252);	
					startIndex = ip.getStartIndex("WHERECRITERIA",endIndex,0);
					if (cnt < whereCriteriaCount - 1)
					{
						requestColValues.append(ip.getValueOf("JoinCondition",endIndex,startIndex));								
						requestColValues.append(JTSConstant.Char252);
					}
				}
				strWhereCriteria = requestColValues.toString();
			}
			else
			strWhereCriteria="";
			
			permanentObjects = con.prepareCall("{call PRTUserSQL(?,?,?,?,?,?,?,?,?)}");
			permanentObjects.setInt(1, userDbId);
			permanentObjects.setString(2, DatabaseTransactionServer.hostName);
			if (tableName.equals("")) 
				permanentObjects.setNull(3, Types.CHAR);
			else    
				permanentObjects.setString(3,tableName);

			if(chrOperation!='\u0000')
				permanentObjects.setString(4, String.valueOf(chrOperation));
			else 
				permanentObjects.setNull(4, Types.CHAR);

			if (colList.equals("")) 
				permanentObjects.setNull(5, Types.VARCHAR);
			else    
				permanentObjects.setString(5,colList);

			if (valueList.equals("")) 
				permanentObjects.setNull(6, Types.VARCHAR);
			else    
				permanentObjects.setString(6,valueList);
	
			if (strWhereCriteria.equals("")) 
				permanentObjects.setNull(7, Types.VARCHAR);
			else    
				permanentObjects.setString(7,strWhereCriteria);
			permanentObjects.registerOutParameter(8, Types.INTEGER);
			permanentObjects.registerOutParameter(9, oracle.jdbc.OracleTypes.CURSOR);
			permanentObjects.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(ip.getValueOf("CabinetName")));
			permanentObjects.execute();
			// procedure status is reported in the output, not thrown
			rc = permanentObjects.getInt(8);

			outputXml=new StringBuffer(500);
			outputXml.append(op.createOutputFile("NGOUserSQL"));
			outputXml.append(op.writeValueOf("Status", String.valueOf(rc)));
			if(rc<0) 
			   outputXml.append(op.writeValueOf("Error", JTSDBError.getMessage(rc, con, userDbId)));
			else if(rc>=0 && chrOperation=='S')
			{
				rsInputDate = (ResultSet)permanentObjects.getObject(9);
				if(rsInputDate!=null){
					rsMetaData = rsInputDate.getMetaData();
					String columnNames[] = new String[rsMetaData.getColumnCount()];
					for(int nSelectColList = 0; nSelectColList < rsMetaData.getColumnCount(); nSelectColList++)
						columnNames[nSelectColList] = rsMetaData.getColumnName(nSelectColList + 1);
								
					outputXml.append("<Rows>\n");
					String strInputData=null;
					while(rsInputDate.next())
					{
						outputXml.append("<Row>\n");
						for(int nSelectColListCnt = 0; nSelectColListCnt < rsMetaData.getColumnCount(); nSelectColListCnt++)
						{
							strInputData = rsInputDate.getString(nSelectColListCnt + 1);
							outputXml.append(op.writeValueOf(columnNames[nSelectColListCnt], rsInputDate.wasNull() ? null : strInputData.trim()));                                                   
						}
						outputXml.append("</Row>\n");
					}
					outputXml.append("</Rows>\n");
					strInputData=null;
				}
			}
			if(rsInputDate!=null)
			{
				rsInputDate.close();
				rsInputDate=null;						
			}
			outputXml.append(op.closeOutputFile("NGOUserSQL"));
			requestColValues=null;
			joinTables=null;
			primaryKey=null;
			orderBy=null;
			sortCriteria=null;
			joinCondition=null;
		}
		catch(SQLException sqe){
			DatabaseTransactionServer.errorlog.debug("",sqe);
			returnCode=-1003;
			if(sqe.getErrorCode() == 0)
				errorDescription=(new StringBuffer()).append(new JTSSQLError(sqe.getSQLState()).getMessage()).append("(SQL State : ").append(sqe.getSQLState()).append(")").toString();
			else
				errorDescription=sqe.getMessage();
		}
		
		catch(NumberFormatException nfe){
			DatabaseTransactionServer.errorlog.debug("",nfe);
			returnCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);		
			returnCode = -1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("",e);
			returnCode=-1000; 
			errorDescription=e.toString();
		}
		catch(Error er){
			DatabaseTransactionServer.errorlog.debug("",er);
			returnCode=-1000; 
			errorDescription=er.toString();
		}
		finally{
			try{ if(permanentObjects!=null) permanentObjects.close(); }catch(Exception e){}
			if(returnCode != 0) throw new JTSException(returnCode,errorDescription);
		}
		return outputXml.toString();
	}
}
