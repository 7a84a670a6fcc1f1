/*
 * Creates address lists for a user on an Oracle cabinet. Each AddressListMembers block of the
 * request is flattened into one delimited string, using distinct JTSConstant characters to
 * separate list fields, member fields and list ends, and that string is streamed to
 * PRTAddAddressLists. On a non-negative status, the cursor returned by the procedure is read and
 * each row is written back as an AddressList with its ListIndex and ListName. Failures become
 * numeric error codes rethrown as JTSException.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddAddressLists extends NGOServerInterface{

	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException {

		CallableStatement objCStmt=null;
		StringBuffer outputXML = null;
		int errCode = 0;
		String errString = null;
		try {

			int iListMemberCount = 0;
			int iMemberUserCount = 0;
			int iUserDBId = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));

			iListMemberCount = objXMLParser.getNoOfFields("AddressListMembers");

			objCStmt = con.prepareCall("{call PRTAddAddressLists(?,?,?,?,?)}");

			objCStmt.setInt(1, iUserDBId);
			objCStmt.setString(2, DatabaseTransactionServer.hostName);
			int iMemberIndex,iUserIndex,pEndIndex=0;

			// This buffer first holds the procedure's delimited input string, not XML. It is
			// replaced by a fresh buffer once the call has run.
			outputXML = new StringBuffer(255);
			for(int iIndex=0;iIndex < iListMemberCount;iIndex++){
				// pEndIndex carries the end of the previous block, so each search starts after it
				// and the blocks are visited in request order.
				iMemberIndex = objXMLParser.getStartIndex("AddressListMembers", pEndIndex, 0);
				pEndIndex = objXMLParser.getEndIndex("AddressListMembers", iMemberIndex,0);
				// Each list is encoded as ListIndex, Char255, ListName, Char248, then its members,
				// then a closing Char246.
				outputXML.append(objXMLParser.getFirstValueOf("ListIndex",iMemberIndex));
				outputXML.append(JTSConstant.Char255);
				outputXML.append(objXMLParser.getFirstValueOf("ListName",iMemberIndex));
				outputXML.append(JTSConstant.Char248);
				iMemberUserCount = objXMLParser.getNoOfFields("User",iMemberIndex,pEndIndex);
				// The first member is read relative to the block start. The inner loop then relies
				// on getNextValueOf continuing from the parser's current position, so it runs
				// count-1 times. With two User entries, the sequence "type Char255 index Char255
				// name Char252" appears twice.
				if(iMemberUserCount > 0){
				outputXML.append(objXMLParser.getFirstValueOf("ObjectType",iMemberIndex));
				outputXML.append(JTSConstant.Char255);
				outputXML.append(objXMLParser.getFirstValueOf("ObjectIndex",iMemberIndex));
				outputXML.append(JTSConstant.Char255);
				outputXML.append(objXMLParser.getFirstValueOf("ObjectName",iMemberIndex));
				outputXML.append(JTSConstant.Char252);
				for(iUserIndex=0;iUserIndex < iMemberUserCount-1 ;iUserIndex++){
					outputXML.append(objXMLParser.getNextValueOf("ObjectType"));
					outputXML.append(JTSConstant.Char255);
					outputXML.append(objXMLParser.getNextValueOf("ObjectIndex"));
					outputXML.append(JTSConstant.Char255);
					outputXML.append(objXMLParser.getNextValueOf("ObjectName"));
					outputXML.append(JTSConstant.Char252);
				}
				}
				outputXML.append(JTSConstant.Char246);
			}
			// With no AddressListMembers the buffer is still empty, and NULL is bound instead of a
			// zero-length stream.
			if(outputXML.length() == 0)
			{
				objCStmt.setNull(3,Types.LONGVARCHAR);
			}
			else
			{
				objCStmt.setCharacterStream(3, new StringReader(outputXML.toString()), outputXML.toString().length());
			}
			objCStmt.registerOutParameter(4,Types.INTEGER);
			objCStmt.registerOutParameter(5,oracle.jdbc.OracleTypes.CURSOR);
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			objCStmt.execute();
			ResultSet objRs = null;
			outputXML = new StringBuffer(500);
			outputXML.append(objXMLGen.createOutputFile("NGOAddAddressLists"));				
			int iStatus = objCStmt.getInt(4);
			outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(iStatus)));
			if(iStatus < 0)
			{
				outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, iUserDBId)));
			}
			// The cursor in out parameter 5 is read only for non-negative statuses. A negative
			// status yields just Status and Error.
			if(iStatus >= 0)
			{
				objRs = (ResultSet)objCStmt.getObject(5);
				outputXML.append("<AddressLists>\n");
				while(objRs.next()) {
					outputXML.append("<AddressList>\n");
					outputXML.append(objXMLGen.writeValueOf("ListIndex", String.valueOf(objRs.getInt(1))));
					outputXML.append(objXMLGen.writeValueOf("ListName", objRs.getString(2)));
					outputXML.append("</AddressList>\n");
				}
				objRs.close();
				outputXML.append("</AddressLists>\n");
			}

			outputXML.append(objXMLGen.closeOutputFile("NGOAddAddressLists"));
			// Closing here and nulling the reference keeps the finally block from closing the
			// statement a second time.
			objCStmt.close();
			objCStmt = null;
			
		}
		catch(SQLException exp) {
			DatabaseTransactionServer.errorlog.debug("",exp);
			errCode = -1003;
			// With no vendor code, only SQL state 08S01 gets a mapped message. Other states leave
			// errString null, as do the number-format and null-pointer cases below.
			if(exp.getErrorCode() == 0){
				if(exp.getSQLState().equalsIgnoreCase("08S01")){
					errString = new StringBuffer().append(new JTSSQLError(exp.getSQLState()).getMessage()).append("(SQL State : ").append(exp.getSQLState()).append(")").toString();
				}
			}else{
				errString = exp.getMessage();
			}
		}
		catch(NumberFormatException excp){
			errCode = -1012;
		}

		catch(NullPointerException excp){
			errCode = -1001;
		}
		catch(Exception excp){
			errCode = -1000;
			errString = excp.toString();
		}
		catch(Error err){
			errCode = -1000;
			errString = err.toString();
		}
		finally{
			try{
				if(objCStmt != null){
					objCStmt.close();
					objCStmt = null;
				}
			}
			catch(Exception e){}
			if(errCode != 0){
				throw new JTSException(errCode, errString);
			}
		}
		return(outputXML.toString());
	}
}
