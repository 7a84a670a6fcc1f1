/*
 * Creates an action item by sending one eighteen-parameter stored-procedure call built from the
 * parsed request. Repeated Member, Field and UserGroupACL elements are packed into delimited
 * strings first. After the call it reads a status and the new item's volume, data-definition and
 * item indices. When ActionItemData is present, those indices pick the table and column that an
 * UPDATE writes the data into. It returns a status reply, and any exception is turned into a
 * JTSException thrown from the finally block.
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

import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOCreateActionItem extends NGOServerInterface
{
/**
 * 	Method to execute a function to create action items.
 *
 * 	@param	Connection object.
 *	@param	XMLParser volume for parsing XML Input.
 *	@param	XMLGenerator volume for creating XML Output.
 *	@return	String containing XML formed program as output.
 * @exception JTSException it wraps another exception occurred at server end which contains the error
 *	code and an error message.
 */
public String execute(Connection con,XMLParser parser,XMLGenerator xmlGen) throws JTSException
{
	StringBuffer outXML = null;

	CallableStatement cstmt = null;

	//Declaring variables for exception handling and other functionalities.
	int errCode = 0;
	// errMsg stays null for number-format and null-pointer failures, so those exceptions carry
	// only their code.
	String errMsg = null;

	try {
		//Parsing the input XMLString and getting field values.
		String userDbIdText = parser.getValueOf("UserDBId");
		int userDbId = Integer.parseInt(userDbIdText);
		String dateTime = parser.getValueOf("CurrentDateTime");
		short coordinatorIndex;
		String coordinatorIndexText = parser.getValueOf("CoordinatorIndex");
		// A blank value becomes the -1 sentinel, which is later sent as NULL; an explicit "-1" is
		// treated the same way. Short.parseShort rejects values outside -32768 to 32767 with code
		// -1012.
		if(coordinatorIndexText.equals(""))
			coordinatorIndex = (short) -1;
		else
			coordinatorIndex = Short.parseShort(coordinatorIndexText);
		String coordinatorName = parser.getValueOf("CoordinatorName");
		int mainFolderIndex;
		String mainFolderIndexText = parser.getValueOf("MainFolderIndex");
		if(mainFolderIndexText.equals(""))
			mainFolderIndex = -1;
		else
			mainFolderIndex = Integer.parseInt(mainFolderIndexText);
		short mainGroupIndex;
		String mainGroupIndexText = parser.getValueOf("MainGroupIndex");
		if(mainGroupIndexText.equals(""))
			mainGroupIndex = (short) -1;
		else
			mainGroupIndex = Short.parseShort(mainGroupIndexText);
		short adminGroupIndex;
		String adminGroupIndexText = parser.getValueOf("AdminGroupIndex");
		if(adminGroupIndexText.equals(""))
			adminGroupIndex = (short) -1;
		else
			adminGroupIndex = Short.parseShort(adminGroupIndexText);
		String mainGroupName = parser.getValueOf("MainGroupName");
		String actionItemName = parser.getValueOf("ActionItemName");
		int imageVolumeIndex;
		String imageVolumeIndexText = parser.getValueOf("ImageVolumeIndex");
		if(imageVolumeIndexText.equals(""))
			imageVolumeIndex = -1;
		else
			imageVolumeIndex = Integer.parseInt(imageVolumeIndexText);

		//For group member ActionItem.
		StringBuffer memberListBuffer = new StringBuffer();
		String memberList = "";
		// Each member is followed by Char255, the last one included; two members A and B give "A",
		// Char255, "B", Char255. With no Member elements the list stays "" and parameter 12 is
		// NULL.
		int noOfFields = parser.getNoOfFields("Member");
		if(noOfFields > 0) {
			memberListBuffer.append(parser.getFirstValueOf("Member"));
			memberListBuffer.append(JTSConstant.Char255);
			for(int memberCount = 1; memberCount < noOfFields; memberCount++) {
				memberListBuffer.append(parser.getNextValueOf("Member"));
				memberListBuffer.append(JTSConstant.Char255);
			}
			memberList = memberListBuffer.toString();
		}

		String ackValue = parser.getValueOf("AcknowledgeValue");
		String almsValue = parser.getValueOf("AlarmsValue");
		String currStageValue = parser.getValueOf("CurrentStageValue");
		String itemData = parser.getValueOf("ActionItemData");

		/*This step prepares and executes the
		*stored procedure PRTCreateActionItem and gets the result set.
		*/
		cstmt = con.prepareCall("exec PRTCreateActionItem ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");

		//Setting the input parameters.
		cstmt.setInt(1,userDbId);
		cstmt.setString(2,DatabaseTransactionServer.hostName);
		if(dateTime.equals(""))
			cstmt.setNull(3,Types.CHAR);
		else
			cstmt.setString(3,dateTime);
		if(coordinatorIndex == -1)
			cstmt.setNull(4,Types.SMALLINT);
		else
			cstmt.setShort(4,coordinatorIndex);
		if(coordinatorName.equals(""))
			cstmt.setNull(5,Types.VARCHAR);
		else
			cstmt.setString(5,coordinatorName); 
		if(mainFolderIndex == -1)
			cstmt.setNull(6,Types.INTEGER);
		else
			cstmt.setInt(6,mainFolderIndex);
		if(mainGroupIndex == -1)
			cstmt.setNull(7,Types.SMALLINT);
		else
			cstmt.setShort(7,mainGroupIndex);
		if(mainGroupName.equals(""))
			cstmt.setNull(8,Types.VARCHAR);
		else
		cstmt.setString(8,mainGroupName);
		if(actionItemName.equals(""))
			cstmt.setNull(9,Types.VARCHAR);
		else
		cstmt.setString(9,actionItemName);
		if(imageVolumeIndex == -1)
			cstmt.setNull(10,Types.INTEGER);
		else
			cstmt.setInt(10,imageVolumeIndex);

		StringBuffer buff = new StringBuffer();

		// Records are counted by Field elements, but their values come from three separate
		// IndexName, IndexType and IndexLength cursors advanced in step. Each record is name,
		// Char255, type, Char255, length, then Char252. The loop runs count minus one times
		// because the first record uses getFirstValueOf.
		noOfFields = parser.getNoOfFields("Field");
		if(noOfFields > 0){
			buff.append(parser.getFirstValueOf("IndexName"));
			buff.append(JTSConstant.Char255);
			buff.append(parser.getFirstValueOf("IndexType"));
			buff.append(JTSConstant.Char255);
			buff.append(parser.getFirstValueOf("IndexLength"));
			buff.append(JTSConstant.Char252);
			for(int fieldCount = 0; fieldCount < noOfFields-1; fieldCount++){
				buff.append(parser.getNextValueOf("IndexName"));
				buff.append(JTSConstant.Char255);
				buff.append(parser.getNextValueOf("IndexType"));
				buff.append(JTSConstant.Char255);
				buff.append(parser.getNextValueOf("IndexLength"));
				buff.append(JTSConstant.Char252);
			}
		}

		if(buff.toString().equals(""))
			cstmt.setNull(11,Types.VARCHAR);
		else
			cstmt.setString(11,buff.toString());

		if(memberList.equals(""))
			cstmt.setNull(12,Types.VARCHAR);
		else
			cstmt.setString(12,memberList);
		if(ackValue.equals(""))
			cstmt.setNull(13,Types.CHAR);
		else
			cstmt.setString(13,ackValue);
		if(almsValue.equals(""))
			cstmt.setNull(14,Types.CHAR);
		else
			cstmt.setString(14,almsValue);
		if(currStageValue.equals(""))
			cstmt.setNull(15,Types.CHAR);
		else
			cstmt.setString(15,currStageValue);
		
		// The buffer is cleared so the index-field text does not leak into the ACL string.
		buff.setLength(0);
		noOfFields = parser.getNoOfFields("UserGroupACL");
		if(noOfFields > 0){
			buff.append(parser.getFirstValueOf("UserGroupType"));
			buff.append(JTSConstant.Char255);
			buff.append(parser.getFirstValueOf("UserGroupIndex"));
			buff.append(JTSConstant.Char255);
			buff.append(parser.getFirstValueOf("Rights"));
			buff.append(JTSConstant.Char252);
			for(int fieldCount = 0; fieldCount < noOfFields-1; fieldCount++){
				buff.append(parser.getNextValueOf("UserGroupType"));
				buff.append(JTSConstant.Char255);
				buff.append(parser.getNextValueOf("UserGroupIndex"));
				buff.append(JTSConstant.Char255);
				buff.append(parser.getNextValueOf("Rights"));
				buff.append(JTSConstant.Char252);
			}
		}

		if(buff.toString().equals(""))
			cstmt.setNull(16,Types.VARCHAR);
		else
			cstmt.setString(16,buff.toString());

		
		if(adminGroupIndex == -1)
			cstmt.setNull(17,Types.SMALLINT);
		else
			cstmt.setShort(17,adminGroupIndex);
		// Parameter 18 is Y or N from the server's unicode setting, not from the request.
		if(DatabaseTransactionServer.unicodeFlag)
			cstmt.setString(18,"Y");
		else 
			cstmt.setString(18,"N");

		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName"))); 
		cstmt.execute();

		Object tmp1 = null;
		String dataDefTable = "";
		int statusValue = 0, dataDefIndex = 0, volumeIndex = 0, actionItemIndex = 0;

		// Only the last row's status is kept.
		ResultSet rs = cstmt.getResultSet();
		if(rs!=null){
			while(rs.next()){
				statusValue = rs.getInt(1);
			}
		}

		// The indices are read only for a non-negative status. If that set has several rows, the
		// last row wins, and the values otherwise stay 0.
		if (statusValue >= 0){
			if (cstmt.getMoreResults()){
				rs = cstmt.getResultSet();
				while(rs.next()) {
					volumeIndex = rs.getInt(1);
					dataDefIndex = rs.getInt(2);
					actionItemIndex = rs.getInt(3);
				}
			}
		}
		
		//Closing the callable statement
		cstmt.close();
		// Nulling the statement keeps the finally block from closing it a second time.
		cstmt = null;

		//Updating ActionItemData
		if (statusValue >= 0){
			if (!itemData.equals("")){
				// Both names are built from integers returned by the procedure. For example,
				// dataDefIndex 7 and actionItemIndex 3 give "UPDATE DDT_7 SET FIELD_3 = ?", and
				// volumeIndex selects the row.
				dataDefTable = "DDT_" + dataDefIndex;
				String columName = "FIELD_" + actionItemIndex;

				PreparedStatement pstmt = con.prepareStatement("UPDATE "+ dataDefTable +" SET " + columName + " = ? WHERE foldDocFlag = 'D'  AND foldDocIndex = ?");
				try {
				Reader actItemData = null;
				String tmpData = itemData;
				actItemData = new StringReader(tmpData);
				// The data is sent as a character stream whose length is the string's length in
				// chars.
				pstmt.setCharacterStream(1, actItemData , itemData.length());
				pstmt.setInt(2,volumeIndex);
				pstmt.executeUpdate();
				} finally {
				pstmt.close();
				}
			}
		}

		//Creating output XMLString on successful database transaction.
		tmp1 = null;
		// The reply is built only after the update. A failed update therefore yields a thrown
		// exception, not a status reply.
		outXML = new StringBuffer(500);		
		outXML.append(xmlGen.createOutputFile("NGOCreateActionItem"));
		outXML.append(xmlGen.writeValueOf("Status", String.valueOf(statusValue)));

		// A negative status adds an Error text looked up from the code; zero or positive statuses
		// send Status alone.
		if(statusValue < 0)
			outXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(statusValue, con, userDbId)));
		outXML.append(xmlGen.closeOutputFile("NGOCreateActionItem"));
	}

	//Exception handling.
	catch(SQLException sqlExp) {
		DatabaseTransactionServer.errorlog.debug("",sqlExp);
		errCode = -1003;
		if (sqlExp.getErrorCode()==0){
			errMsg = new JTSSQLError(sqlExp.getSQLState()).getMessage()
						+"(SQL State : "+sqlExp.getSQLState() +")" ;
		}
		else
			errMsg=sqlExp.getMessage();
	}
	catch(NumberFormatException nfExp) {
		DatabaseTransactionServer.errorlog.debug("",nfExp);
		errCode = -1012;
	}
	catch(NullPointerException nExp) {
		DatabaseTransactionServer.errorlog.debug("",nExp);
		errCode = -1001;
	}
	catch(Exception OExp) {
		DatabaseTransactionServer.errorlog.debug("",OExp);
		errCode = -1000;
		errMsg=OExp.toString();
	}
	catch(Error eExp) {
		errCode = -1000;
		errMsg=eExp.toString();
	}
	finally {
		try{
			if(cstmt != null){
				cstmt.close();
				cstmt = null;
			}
		}
		catch(Exception e) {}

		// A nonzero code is set only by a catch block, so a successful path always reaches the
		// return.
		if(errCode != 0)  throw(new JTSException(errCode,errMsg));
	}
	// outXML is non-null here, because any path that leaves it null has already thrown.
	return(outXML.toString());
}
}
