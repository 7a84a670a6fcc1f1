/*
 * Builds the argument list for stored procedure Prtblkload from request values read through
 * XMLParser, runs it, and returns the procedure's status as XML built by XMLGenerator. Folder and
 * document scalars go in as strings or integers, and optional values that come back empty are sent
 * as SQL NULL. The repeated Field entries under DataDefinition and DocField entries under
 * DocDataDefinition are each flattened into one delimited text stream. Any failure is logged,
 * mapped to a negative JTSException code and rethrown only after the statement has been closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Bulk loads a folder and document entry through procedure Prtblkload.
 */
public class NGOBlkLoad extends NGOServerInterface {
    /**
     * Runs Prtblkload on the caller's connection and returns the XML reply; the connection is
     * neither committed nor closed here.
     */
    public String execute(Connection con, XMLParser objParserMain, XMLGenerator objGeneratorMain) throws JTSException {
	//Object declaration
	int intERROR = 0; 
	int intLoop = 0;
	int intRecord = 0;
	int intFieldsCounter = 0; //Start index of the current Field tag.
	String strFieldValue = "";
	String strErrDesc = null;
	//Object for retrieving the user database id
	String strUserDBId = null;
	int intUserDBId = 0;

	//Object for status and error tag
	int intStatus=0, intProcedureOrder=0;
	//Object for calling procedure
	StringBuffer objInputParamBuffer = null;
	StringBuffer objInputValuesIndexType = null;
	CallableStatement objCStmt = null;
	
	StringBuffer sbOutput = null;

	try{
		// Eighteen placeholders, bound in order below: positions 1 to 15 and 17 to 18 are inputs,
		// and position 16 is the status output.
		objCStmt = con.prepareCall("{call Prtblkload(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

		//Mandatory parameter from user exit
		strUserDBId  =  objParserMain.getValueOf("UserDBId"); //Mandatory
		// A missing or non-numeric UserDBId throws NumberFormatException, which becomes error
		// -1012.
		intUserDBId =  Integer.parseInt(strUserDBId);
		objCStmt.setInt(1 ,intUserDBId);

		objCStmt.setString(2,DatabaseTransactionServer.hostName); //Mandatory
		
		strFieldValue = objParserMain.getValueOf("FolderName");
		// An empty value means the tag is absent or blank, and it is sent as SQL NULL instead of
		// an empty string.
		if(strFieldValue.equals("")) {
			objCStmt.setNull(3,java.sql.Types.CHAR);
		}
		else {
			objCStmt.setString(3,strFieldValue);
		}

		strFieldValue = objParserMain.getValueOf("RootFolderPath");
		if(strFieldValue.equals("")) {
			objCStmt.setNull(4,java.sql.Types.CHAR);
		}
		else {
			// Each '/' becomes JTSConstant.Char252, and one more Char252 is added when the path
			// does not already end with it; for example "A/B" becomes A, Char252, B, Char252.
			strFieldValue = strFieldValue.replace('/', JTSConstant.Char252.charAt(0));
			if (strFieldValue.charAt(strFieldValue.length()-1) != JTSConstant.Char252.charAt(0)) strFieldValue = strFieldValue + JTSConstant.Char252;
			objCStmt.setString(4,strFieldValue);
		}
		
		strFieldValue = objParserMain.getValueOf("DataClassNamFold"); 
		if(strFieldValue.equals("")) {
			objCStmt.setNull(5,java.sql.Types.CHAR);
		}
		else {
			objCStmt.setString(5,strFieldValue);
		}

		//Parsing starts here
		int intTemplIndex = 0, intHeaderIndex  = 0;
		int intEndTemplIndex = 0;
		int intEndHeaderIndex = 0;
		// Both header bounds are zero here, so the search for the DataDefinition block is not
		// limited to an earlier header range.
		intTemplIndex =  objParserMain.getStartIndex("DataDefinition",intHeaderIndex,intEndHeaderIndex);
		intEndTemplIndex =  objParserMain.getEndIndex("DataDefinition",intTemplIndex,intEndHeaderIndex);

		// The number of Field tags inside the block controls the loop; zero sends NULL for
		// parameter 6.
		intRecord = objParserMain.getNoOfFields("Field",intTemplIndex,intEndTemplIndex);
		if(intRecord>0) {
			intLoop=0;

			objInputValuesIndexType = new StringBuffer(500);
			objInputParamBuffer = new StringBuffer(250);
			//Parsing of data definition support starts here.
			while(intRecord>0) {
				// Each pass searches from intTemplIndex, which was moved past the previous field,
				// so the next Field tag is found.
				intFieldsCounter = objParserMain.getStartIndex ("Field",intTemplIndex,intEndTemplIndex);
				int intEndFieldIndex = objParserMain.getEndIndex("Field",intFieldsCounter,intEndTemplIndex);

				int intIndexId = 0;
				String strIndexIdValue = "";
				// IndexId, IndexValue and IndexType are searched from this field's start up to the
				// block end, not to the field end; a non-numeric IndexId gives -1012.
				intIndexId = Integer.parseInt(objParserMain.getValueOf("IndexId",intFieldsCounter,intEndTemplIndex));  				
				strIndexIdValue = objParserMain.getValueOf("IndexValue",intFieldsCounter,intEndTemplIndex);

				String strFieldType = objParserMain.getValueOf("IndexType",intFieldsCounter,intEndTemplIndex);
				// Both branches append the same "id Char255 value Char252" entry to the parameter
				// buffer; for example, ids 3 and 5 with values "X" and "" give
				// 3,Char255,X,Char252,5,Char255,Char252.
				if(strFieldType.equalsIgnoreCase("T")) {
					objInputValuesIndexType.append(intIndexId);
					objInputValuesIndexType.append(JTSConstant.Char255); 
					objInputValuesIndexType.append(strIndexIdValue.equals("")?" ":strIndexIdValue);
					objInputValuesIndexType.append(JTSConstant.Char255); 
					objInputParamBuffer.append(intIndexId);
					objInputParamBuffer.append(JTSConstant.Char255); 
					objInputParamBuffer.append(strIndexIdValue);
					objInputParamBuffer.append(JTSConstant.Char252);
				}
				else {
					objInputParamBuffer.append(intIndexId);
					objInputParamBuffer.append(JTSConstant.Char255);
					objInputParamBuffer.append(strIndexIdValue);
					objInputParamBuffer.append(JTSConstant.Char252);
				}
				//Parsing of data definition support finished.
				intTemplIndex = intEndFieldIndex;
				// The end index of this field, stored just above, becomes the next search start,
				// and intRecord counts down to zero.
				intLoop++;
				intRecord--;
			}

			StringReader objReader = new StringReader(objInputParamBuffer.toString());
			// The whole flattened buffer is passed as a character stream whose length is its char
			// count.
			objCStmt.setCharacterStream(6,objReader, objInputParamBuffer.toString().length());
		}
		else
			objCStmt.setNull(6,java.sql.Types.LONGVARCHAR);

		strFieldValue = objParserMain.getValueOf("DocumentName");
		if(strFieldValue.equals("")) {
			objCStmt.setNull(7,java.sql.Types.CHAR);
		}
		else {
			objCStmt.setString(7,strFieldValue);
		}

		strFieldValue = objParserMain.getValueOf("DataClassDoc");
		if(strFieldValue.equals("")) {
			objCStmt.setNull(8,java.sql.Types.CHAR);
		}
		else {
			objCStmt.setString(8,strFieldValue);
		}

		// The indexes are reset so the DocDataDefinition search starts fresh and is not bounded by
		// the folder block.
		intTemplIndex = 0;
		intHeaderIndex  = 0;
		intEndTemplIndex = 0;
		intEndHeaderIndex = 0;
		intTemplIndex =  objParserMain.getStartIndex("DocDataDefinition",intHeaderIndex,intEndHeaderIndex);
		intEndTemplIndex =  objParserMain.getEndIndex("DocDataDefinition",intTemplIndex,intEndHeaderIndex);

		intRecord = objParserMain.getNoOfFields("DocField",intTemplIndex,intEndTemplIndex);
		if(intRecord>0) {
			intLoop=0;

			objInputValuesIndexType = new StringBuffer(500);
			objInputParamBuffer = new StringBuffer(250);
			//Parsing of data definition support starts here.
			while(intRecord>0) {
				intFieldsCounter = objParserMain.getStartIndex ("DocField",intTemplIndex,intEndTemplIndex);
				int intEndFieldIndex = objParserMain.getEndIndex("DocField",intFieldsCounter,intEndTemplIndex);

				// The same flattening as for folder fields, using the Doc-prefixed tag names,
				// fills parameter 9.
				int	intIndexId = Integer.parseInt(objParserMain.getValueOf("DocIndexId",intFieldsCounter,intEndTemplIndex));  				
				String	strIndexIdValue = objParserMain.getValueOf("DocIndexValue",intFieldsCounter,intEndTemplIndex);

				String strFieldType = objParserMain.getValueOf("DocIndexType",intFieldsCounter,intEndTemplIndex);
				if(strFieldType.equalsIgnoreCase("T")) {
					objInputValuesIndexType.append(intIndexId);
					objInputValuesIndexType.append(JTSConstant.Char255); 
					objInputValuesIndexType.append(strIndexIdValue.equals("")?" ":strIndexIdValue);
					objInputValuesIndexType.append(JTSConstant.Char255); 
					objInputParamBuffer.append(intIndexId);
					objInputParamBuffer.append(JTSConstant.Char255); 
					objInputParamBuffer.append(strIndexIdValue);
					objInputParamBuffer.append(JTSConstant.Char252);
				}
				else {
					objInputParamBuffer.append(intIndexId);
					objInputParamBuffer.append(JTSConstant.Char255);
					objInputParamBuffer.append(strIndexIdValue);
					objInputParamBuffer.append(JTSConstant.Char252);
				}

				intTemplIndex = intEndFieldIndex;
				intLoop++;
				intRecord--;
			}

			StringReader objReader = new StringReader(objInputParamBuffer.toString());
			objCStmt.setCharacterStream(9,objReader, objInputParamBuffer.toString().length());
		}
		else
			objCStmt.setNull(9,java.sql.Types.LONGVARCHAR);

		// Numeric options 10 to 14 are sent as NULL when empty; otherwise Integer.parseInt is
		// applied, so bad digits give -1012.
		strFieldValue = objParserMain.getValueOf("Imageindex");
		if(strFieldValue.equals("")) 
			objCStmt.setNull(10,java.sql.Types.INTEGER);
		else
			objCStmt.setInt(10, Integer.parseInt(strFieldValue));

		strFieldValue = objParserMain.getValueOf("VolumeIndex");
		if(strFieldValue.equals("")) 
			objCStmt.setNull(11,java.sql.Types.INTEGER);
		else
			objCStmt.setInt(11, Integer.parseInt(strFieldValue));

		strFieldValue = objParserMain.getValueOf("CreatedbyApp");
		if(strFieldValue.equals(""))
			objCStmt.setNull(12,java.sql.Types.INTEGER);
		else
			objCStmt.setInt(12, Integer.parseInt(strFieldValue));

		strFieldValue = objParserMain.getValueOf("DocSize");
		if(strFieldValue.equals("")) 
			objCStmt.setNull(13,java.sql.Types.INTEGER);
		else
			objCStmt.setInt(13, Integer.parseInt(strFieldValue));

		strFieldValue = objParserMain.getValueOf("DocPages");
		if(strFieldValue.equals("")) 
			objCStmt.setNull(14,java.sql.Types.INTEGER);
		else
			objCStmt.setInt(14, Integer.parseInt(strFieldValue));

		// A missing TransFlag defaults to "Y".
		strFieldValue = objParserMain.getValueOf("TransFlag");
		if(strFieldValue.equals("")) 
			objCStmt.setString(15,"Y");
		else
			objCStmt.setString(15, strFieldValue);
		// Parameter 16 carries the status that the procedure returns.
		objCStmt.registerOutParameter(16,java.sql.Types.INTEGER);

		strFieldValue = objParserMain.getValueOf("CreatedbyAppname");
		// Parameters 17 and 18 are sent as an empty string, not NULL, when the value is absent.
		if(strFieldValue.equals("")) 
			objCStmt.setString(17,"");
		else
			objCStmt.setString(17, strFieldValue);

		strFieldValue = objParserMain.getValueOf("DocumentType");
		if(strFieldValue.equals("")) 
			objCStmt.setString(18,"");  
		else
			objCStmt.setString(18, strFieldValue);

		String strCabinetname = objParserMain.getValueOf("CabinetName");
		// The timeout is looked up per cabinet through the ServerProperty singleton.
		objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabinetname));

		objCStmt.execute();
		//Collect output from procedure
		sbOutput = new StringBuffer(500);
		sbOutput.append(objGeneratorMain.createOutputFile("NGOBlkLoad"));
		// The integer status is turned into text; adding then trimming a space leaves only the
		// digits, so -50 becomes "-50".
		String strStatus = objCStmt.getInt(16) + " ";
		strStatus = strStatus.trim();
		sbOutput.append(objGeneratorMain.writeValueOf("Status",strStatus));
		// A negative status adds an Error tag whose text JTSDBError looks up for that code and
		// user.
		if(Integer.parseInt(strStatus)<0) {
			sbOutput.append(objGeneratorMain.writeValueOf("Error",JTSDBError.getMessage(Integer.parseInt(strStatus),con,intUserDBId)));
		}
		sbOutput.append(objGeneratorMain.closeOutputFile("NGOBlkLoad"));
	} catch(SQLException sqlEx){
	    DatabaseTransactionServer.errorlog.debug("", sqlEx);
		// SQL failures map to -1003 and carry the driver message.
		intERROR = -1003;
		strErrDesc = sqlEx.getMessage();
	}
	catch (NumberFormatException numberEx){
	    DatabaseTransactionServer.errorlog.debug("", numberEx);
		// Number and null failures leave strErrDesc null, so the JTSException carries only the
		// code.
		intERROR = -1012; 
	}
	catch (NullPointerException nullEx){
	    DatabaseTransactionServer.errorlog.debug("", nullEx);
		intERROR = -1001;
	}
	catch (Exception exception){
	    DatabaseTransactionServer.errorlog.debug("", exception);
		intERROR = -1000;
		strErrDesc = exception.toString();
	}
	catch (Error error){
	    DatabaseTransactionServer.errorlog.debug("", error);
		intERROR = -1000;
		strErrDesc = error.toString();
	}
	finally {
		try{
			// The statement is closed on success and on failure, and errors from close are
			// ignored.
			if(objCStmt != null){
				objCStmt.close();
				objCStmt = null;
			}
		} catch(Exception exc){
		}
		// The exception is thrown from finally after cleanup, so the return below is reached only
		// when no error was recorded.
		if(intERROR!=0) {
			throw new JTSException(intERROR, strErrDesc);    
		}
	}

	return sbOutput.toString();
    }
}
