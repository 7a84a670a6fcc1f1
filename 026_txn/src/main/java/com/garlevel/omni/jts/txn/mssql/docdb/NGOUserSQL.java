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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NGOUserSQL extends NGOServerInterface {
/**
 * This is the entry point from Application Server
 * @param con Connection object
 * @param parser XMLParser object
 * @param xmlGen XMLGenerator object
 * @exception JTSException Exception
 * @return String XML output as String
*/
public String execute ( Connection con, XMLParser parser, XMLGenerator xmlGen ) throws JTSException
{
	CallableStatement stmt=null;
	StringBuffer xmlOutput = null;
	int errCode = 0;
	String errDescription = null;
	ResultSet resultSet=null;
	try {
		int i=0,j=0, k=0;
		int userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
		String tableName = parser.getValueOf("TableName");
		String operation = parser.getValueOf("Operation");
		char opCode = ((operation.equals(""))? '\u0000': operation.toUpperCase().charAt(0));
		String colList = parser.getValueOf("ColumnList").replace(',','\u0015');
		int noOfValues = parser.getNoOfFields("ValueList");
		int beginIndex = 0, endIndex = 0, endIndex1 = 0;
		StringBuffer buff = null;
		String valueList = "";
		if ( noOfValues > 0 && ( opCode == 'I' || opCode == 'M' ) ) {
			buff = new StringBuffer();
			for ( i=0; i<noOfValues; i++ ) {
				beginIndex = parser.getStartIndex("VALUELIST",endIndex1,0);
				endIndex1 = parser.getEndIndex("VALUELIST",beginIndex,0);
				k = parser.getNoOfFields("Value",beginIndex,endIndex1);
				buff.append(parser.getFirstValueOf("Value",beginIndex));
				for( j = 1;j<k;j++ ) {
					buff.append(JTSConstant.Char255).append(parser.getNextValueOf("Value"));
				}
			buff.append(JTSConstant.Char252);
			}
		valueList = buff.toString();
		}
		buff = new StringBuffer();
		String whereCriteria = "";
		k = parser.getNoOfFields ( "WhereCriteria" );
		if ( k > 0 && opCode != 'I' ) {
			beginIndex = parser.getStartIndex ( "WHERECRITERIA", endIndex,0);
			for( i=0; i<k; i++ ) {
				endIndex = parser.getEndIndex("WHERECRITERIA",beginIndex,0);
				buff.append(parser.getValueOf("Expression1",beginIndex,endIndex)).append( JTSConstant.Char255 );
				buff.append(parser.getValueOf("Operator",beginIndex, endIndex)).append( JTSConstant.Char255 );
				buff.append(parser.getValueOf("Expression2",beginIndex, endIndex)).append( JTSConstant.Char252 );
				beginIndex = parser.getStartIndex("WHERECRITERIA",endIndex,0);
				if ( i < k -1 ) {
					buff.append(parser.getValueOf("JoinCondition",endIndex,beginIndex)).append( JTSConstant.Char252 );
				}
			}
		whereCriteria = buff.toString();
		}
		//write stored procedure call to create statement
		stmt=con.prepareCall("exec PRTUserSQL ?,?,?,?,?,?,?,?");
	    //set values for stored procedure arguments to create statement
		stmt.setInt (1, userDBId);
		stmt.setString(2, DatabaseTransactionServer.hostName);
	    if ( tableName.equals("") ) {
			stmt.setNull(3,java.sql.Types.CHAR);
		} else {
			stmt.setString(3,tableName);
		}
		if ( opCode != '\u0000' ) {
			stmt.setString(4,String.valueOf(opCode));
		} else {
			stmt.setNull(4,java.sql.Types.CHAR);
		}
		if ( colList.equals("") ) {
			stmt.setNull(5,java.sql.Types.VARCHAR);
		} else {
			stmt.setString(5,colList);
		}
		if ( valueList.equals("") ) {
			stmt.setNull(6,java.sql.Types.VARCHAR);
		} else {
			stmt.setString(6,valueList);
		}
		if ( whereCriteria.equals("") ) {
			stmt.setNull(7,java.sql.Types.VARCHAR);
		} else {
			stmt.setString(7,whereCriteria);
		}
		stmt.registerOutParameter(8, java.sql.Types.INTEGER);
		stmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
		stmt.execute();
		xmlOutput = new StringBuffer(500);
	    //create execution status xml
		xmlOutput.append(xmlGen.createOutputFile("NGOUserSQL"));
		resultSet=stmt.getResultSet();
		if (resultSet!=null){
			i=0;
			ResultSetMetaData rsmd = resultSet.getMetaData();
			String colNames[] = new String[rsmd.getColumnCount()];
			for ( i=0; i<rsmd.getColumnCount();i++ ) {
				colNames[i] = rsmd.getColumnName(i+1);
			}
    		xmlOutput.append("<Rows>\n");
			while(resultSet.next()) {
				xmlOutput.append("<Row>\n");
				for ( i=0; i<rsmd.getColumnCount();i++ ) {
					String str = resultSet.getString(i+1);
					xmlOutput.append(xmlGen.writeValueOf(colNames[i],
					(resultSet.wasNull())?null:str.trim()));
				}
				xmlOutput.append("</Row>\n");
			}
			xmlOutput.append("</Rows>\n");
		}
		int status=stmt.getInt(8);
		xmlOutput.append(xmlGen.writeValueOf("Status", String.valueOf(status) ));
		if ( status < 0) {
			xmlOutput.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
		}
		if (resultSet!=null){
			resultSet.close();
			resultSet=null;
		}
		xmlOutput.append(xmlGen.closeOutputFile("NGOUserSQL"));
		resultSet=null;
	} catch ( SQLException e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1003;
		if ( e.getErrorCode() == 0 ) {
			errDescription =  new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
		} else {
			errDescription =  e.getMessage();
		}
	} catch( NumberFormatException e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1012;
	} catch ( NullPointerException e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1001;
	} catch ( Exception e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1000;
		errDescription = e.toString();
	} catch ( Error e ) {
		DatabaseTransactionServer.errorlog.debug("",e);
		errCode = -1000;
		errDescription = e.toString();
	} finally {
		try {
			if ( stmt != null )  stmt.close();
		    stmt = null;
			resultSet=null;
		} catch ( Exception e ) {
		}
		if ( errCode != 0 ) throw new JTSException(errCode,errDescription);
	}
	return xmlOutput.toString();
}  //end of method execute
}
