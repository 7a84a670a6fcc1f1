/*
 * Turns an XML folder-change request into one call of the PRTChangeFolderProperty stored
 * procedure, binding 51 parameters from request values and packing index fields into delimited
 * text chunks. The procedure's result sets are then read strictly in order: a status row, folder
 * details, owner and lock users, item counts, the data definition's fields and a long-entry
 * marker. Each one is appended to a response XML document. When the call succeeded and long-text
 * fields were sent, their real values are written afterwards with separate UPDATE statements
 * against the data definition table. Caught failures are mapped to a numeric error code and
 * rethrown as a JTSException after the statements are closed.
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

import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Changes the properties of a folder through the PRTChangeFolderProperty procedure.
 */
public class NGOChangeFolderProperty
 extends NGOServerInterface
{
    /**
    * Executes the client request.
    */
    public String execute(java.sql.Connection dbConnection, 
                          XMLParser inputXmlParser, 
                          XMLGenerator outputXmlGenerator)
      throws JTSException
    {
        return execute(dbConnection, inputXmlParser, outputXmlGenerator, 'Y');
    }

    /**
     * Binds every procedure parameter, runs the call once and reads its result sets in the fixed
     * order the procedure returns them; the response XML is returned only on success, since the
     * finally block throws whenever errCode was set.
     */
    public String execute(java.sql.Connection dbConnection, 
                          XMLParser inputXmlParser, 
                          XMLGenerator outputXmlGenerator, 
                          char isLog)
      throws JTSException
    {
        int paramindx, userDBId, i, queryTimeout = 0;
        int lockStatus = 0;

        java.sql.PreparedStatement preparedStatement = null;
        java.sql.CallableStatement callableStatement = null;
        java.sql.ResultSet resultSet = null;
        StringBuffer outputXml = null;
        int errCode = 0;
        String errDesc = null;
        java.io.StringReader strRead = null;
        String strTempString = "";
        // The call text has 51 placeholders, and each position is bound below before execute, as
        // JDBC needs every parameter set.
        String spOracleCall =
          "exec PRTChangeFolderProperty ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

        int len1 = 0,
          dataDefIndex = 0;
        // fields collects the index entries bound to the procedure, each as id, the Char255
        // separator, value and the Char252 terminator; strIdxFieldVal collects only the text-typed
        // entries with their real values, for the long-text UPDATEs after the call.
        StringBuffer fields = new StringBuffer(500);
        StringBuffer strIdxFieldVal = new StringBuffer(500);
        int intFolderIndex = 0,
          lstNoOfFields = 0,
          lstStartPos = 0,
          lstEndPos = 0,
          lstLookupIndex = 0;
        String strFetchLookupValue = null,
          strUserindex = "",
          LogGeneration = "",
          temp = "";

        try
        {
            int subret = 0;

            String CabinetName = inputXmlParser.getValueOf("CabinetName");
            // The statement is prepared before any request value is read, so a parse failure below
            // still reaches the finally block with an open statement to close.
            callableStatement =
                    dbConnection.prepareCall(spOracleCall);

            strUserindex = inputXmlParser.getValueOf("UserDBId");
            // UserDBId must be numeric; an empty or non-numeric value throws NumberFormatException
            // and the request fails with -1012. userDBId is also used later to look up error
            // messages.
            userDBId = Integer.parseInt(strUserindex);
            callableStatement.setInt(1, userDBId);

			String hostNamee = DatabaseTransactionServer.hostName;
			// The second parameter is the server's host name, not a request value.
			callableStatement.setString(2, hostNamee);

			String strAccessDateTime = inputXmlParser.getValueOf("AccessDateTime");
            if (strAccessDateTime.equals("")) {
                // Empty strings are bound as SQL NULL; the type code 1 is Types.CHAR, and 4, used
                // for integer parameters, is Types.INTEGER.
                callableStatement.setNull(3, 1);
            } else {
                callableStatement.setString(3, strAccessDateTime);
            }


            String fldIndex = inputXmlParser.getValueOf("FolderIndex");
            // FolderIndex is required and must parse; a value of 0 or less is passed as NULL.
            // intFolderIndex is reused as the key for the long-text updates.
            intFolderIndex = Integer.parseInt(fldIndex);
            if (intFolderIndex > 0)
                callableStatement.setInt(4, intFolderIndex);
            else
                callableStatement.setNull(4, 4);


            String fldName = inputXmlParser.getValueOf("FolderName");
            // A one-character value gets a trailing space, so "A" is sent as "A "; longer values
            // pass unchanged. Owner, Comment and DataDefName follow the same rule.
            if (fldName.equals("")) {
                callableStatement.setNull(5, 1);
            } else if (fldName.length() != 1) {
                callableStatement.setString(5, fldName);
            } else {
                callableStatement.setString(5, (fldName + " "));
            }

            String fldOwner = inputXmlParser.getValueOf("Owner");
            if (fldOwner.equals("")) {
                callableStatement.setNull(6, 1);
            } else if (fldOwner.length() != 1) {
                callableStatement.setString(6, fldOwner);
            } else {
                callableStatement.setString(6, (fldOwner + " "));
            }


            String strAccessType = inputXmlParser.getValueOf("AccessType");
            if (!strAccessType.equals("")) {
                callableStatement.setString(7, strAccessType);
            } else {
                callableStatement.setNull(7, 1);
            }

            String strVersionFlag = inputXmlParser.getValueOf("VersionFlag");
            if (!strVersionFlag.equals("")) {
                callableStatement.setString(8, strVersionFlag);
            } else {
                callableStatement.setNull(8, 1);
            }

            String strExpiryDateTime = inputXmlParser.getValueOf("ExpiryDateTime");
            if (strExpiryDateTime.equals("")) {
                callableStatement.setNull(9, 1);
            } else {
                callableStatement.setString(9, strExpiryDateTime);
            }

            String strComment = inputXmlParser.getValueOf("Comment");
            if (strComment.equals("")) {
                callableStatement.setNull(10, 1);
            } else if (strComment.length() != 1) {
                callableStatement.setString(10, strComment);
            } else {
                callableStatement.setString(10, (strComment + " "));
            }

            String strFinalizedFlag = inputXmlParser.getValueOf("FinalizedFlag");
            if (!strFinalizedFlag.equals("")) {
                callableStatement.setString(11, strFinalizedFlag);
            } else {
                callableStatement.setNull(11, 1);
            }

            String strImgVolIndex = inputXmlParser.getValueOf("ImageVolumeIndex");
            // An empty ImageVolumeIndex becomes 0, and any value not above 0 is sent as NULL,
            // while "5" is sent as 5. paramindx serves as a scratch integer here before it becomes
            // the parameter position below.
            paramindx = (strImgVolIndex.equals("")) ? 0 : Integer.parseInt(strImgVolIndex);
            if (paramindx > 0)
                callableStatement.setInt(12, paramindx);
            else
                callableStatement.setNull(12, 4);

            String strDataDefName = inputXmlParser.getValueOf("DataDefName");
            if (strDataDefName.equals("")){
                callableStatement.setNull(13, 1);
             }
            else if (strDataDefName.length() != 1) {
                callableStatement.setString(13, strDataDefName);
             }
            else {
                callableStatement.setString(13, (strDataDefName + " "));
            }

            String strDataDefIndex = inputXmlParser.getValueOf("DataDefIndex");
            paramindx = (strDataDefIndex.equals("")) ? 0 : Integer.parseInt(strDataDefIndex);
            if (paramindx > 0) {
                callableStatement.setInt(14, paramindx);
             }
            else{
                callableStatement.setNull(14, 4);
            }
            // dataDefIndex starts as the requested data definition index; it is 0 when the request left
            // it empty.
            dataDefIndex=paramindx;

           
            // The number of Field elements goes in parameter 15, or NULL when there are none.
            lstNoOfFields = inputXmlParser.getNoOfFields("Field");
            if (lstNoOfFields > 0)
                callableStatement.setInt(15, lstNoOfFields);
            else
                callableStatement.setNull(15, 4);


            // Positions from 16 on carry the field data, and paramindx tracks the next free
            // position.
            paramindx = 16;
            if (lstNoOfFields > 0) {
                for (i = 0; i < lstNoOfFields; i++)
                {
                    // Each search starts at the previous Field's end position, so the loop visits
                    // the Field elements in document order; lstEndPos starts at 0.
                    lstStartPos = inputXmlParser.getStartIndex("Field", lstEndPos, 0);
                    lstEndPos = inputXmlParser.getEndIndex("Field", lstStartPos, 0);
                    // IndexId must be an integer. An IndexId of -1 binds the Char22 constant at
                    // the current position, moves paramindx past it and stops reading further
                    // fields; entries collected before it are still sent from the next position.
                    lstLookupIndex = Integer.parseInt(inputXmlParser.getValueOf("IndexId", lstStartPos, lstEndPos));
                    if (lstLookupIndex == -1) {
                        callableStatement.setString(paramindx++, JTSConstant.Char22);
                        break;
                    }

                    temp = inputXmlParser.getValueOf("IndexType", lstStartPos, lstEndPos);
                    // Long text values are sent as a blank here and updated separately after the call
                    if (temp.charAt(0) == 'T' || temp.charAt(0) == 't') {
                        // A text-typed entry is queued twice: fields gets the id with a single
                        // space as its value, and strIdxFieldVal gets the id with the request's
                        // IndexValue. For id 7 with value abc, fields gains 7, Char255, a space,
                        // Char252.
                        fields.append(lstLookupIndex);
                        fields.append(JTSConstant.Char255);
                        fields.append(" ");
                        fields.append(JTSConstant.Char252);
                        strIdxFieldVal.append(lstLookupIndex);
                        strIdxFieldVal.append(JTSConstant.Char255);
                        strIdxFieldVal.append(inputXmlParser.getValueOf("IndexValue", lstStartPos, lstEndPos));
                        strIdxFieldVal.append(JTSConstant.Char252);
                    } else
                    {
                        fields.append(lstLookupIndex);
                        fields.append(JTSConstant.Char255);
                        fields.append(inputXmlParser.getValueOf("IndexValue", lstStartPos, lstEndPos));
                        fields.append(JTSConstant.Char252);
                    }
                }//end of for
            }
            strFetchLookupValue = fields.toString();

            // Field values are spread over the remaining parameters up to 45 in chunks of 255 characters
            for (int indx = paramindx; indx < 46; indx++) {
                // With no -1 entry the chunks start at 16, giving 30 positions of 255 characters,
                // so at most 7650 characters are sent. A 600-character string fills 16 with
                // characters 0-254, 17 with 255-509 and 18 with the last 90, and 19 to 45 are
                // bound as NULL.
                if (strFetchLookupValue.length() > 255) {
                    callableStatement.setString(indx, strFetchLookupValue.substring(0, 255));
                    strFetchLookupValue = strFetchLookupValue.substring(255);
                } else if (strFetchLookupValue.length() > 0) {
                    callableStatement.setString(indx, strFetchLookupValue);
                    strFetchLookupValue = "";
                } else {
                    callableStatement.setNull(indx, 1);
                }
            }


            LogGeneration =
                    inputXmlParser.getValueOf("LogGeneration");

            // An empty LogGeneration is sent as NULL; otherwise it is trimmed, so a value of only
            // spaces is sent as an empty string, not NULL.
            if (LogGeneration.equals("")) {
                temp = null;
            } else {
                temp = LogGeneration.trim();
            }
            if (temp!=null) {
                callableStatement.setString(46, temp);
            } else {
                callableStatement.setNull(46, 1);
            }

            fldName = inputXmlParser.getValueOf("NameLength");
            // NameLength is parsed only when present; empty, zero or negative values are sent as
            // NULL.
            paramindx = (fldName.equals("")) ? 0 : Integer.parseInt(fldName);
            if (paramindx <= 0) {
                callableStatement.setNull(47, 4);

            } else {
                callableStatement.setInt(47, paramindx);

            }

            fldName = inputXmlParser.getValueOf("EnableFTSFlag");
            if (!fldName.equals("")) {
                callableStatement.setString(48, fldName);
            } else {
                callableStatement.setNull(48, 1);
            }


            // DuplicateName follows the same rule as LogGeneration: NULL when empty, trimmed
            // otherwise.
            temp = inputXmlParser.getValueOf("DuplicateName");

            if (temp.equals(""))
            {
                temp = null;
            } else
            {
                temp = temp.trim();
            }
            if (temp!=null)
            {
                callableStatement.setString(49, temp);
            } else
            {
                callableStatement.setNull(49, 1);
            }

            String transactionRequired =
                        inputXmlParser.getValueOf("TransactionRequired");
            if (!transactionRequired.equals("")) {
                callableStatement.setString(50, transactionRequired);
            } else {
                callableStatement.setNull(50, 1);
            }

		// Parameter 51 names Types.CHAR, the same type code as the 1 used for the other string
		// NULLs.
		String strOwnerInheritance = inputXmlParser.getValueOf("OwnerInheritanceFlag");
		if(!strOwnerInheritance.equals(""))
		  callableStatement.setString(51, strOwnerInheritance);
		else
		  callableStatement.setNull(51, Types.CHAR);


            // The query timeout comes from the server settings for the requested cabinet name.
            queryTimeout = ServerProperty.getReference().getQueryTimeout(CabinetName);
            callableStatement.setQueryTimeout(queryTimeout);

            // The procedure returns several result sets; the code below walks them with
            // getMoreResults in the fixed order they are produced, and reading them out of order
            // would attach columns to the wrong tags.
            callableStatement.execute();

            resultSet = callableStatement.getResultSet();
            subret = 0;
            outputXml = new StringBuffer(500);
            // The response is opened before the status is read, so an error status still yields a
            // response with an Error element.
            outputXml.append(outputXmlGenerator.createOutputFile("NGOChangeFolderProperty"));
            // subret stays 0 when no status row comes back, and Status is written only when a row
            // is present.
            if (resultSet != null) {
                if (resultSet.next()) {
                    subret = resultSet.getInt(1);
                    outputXml.append(outputXmlGenerator.writeValueOf("Status", String.valueOf(subret)));
                }
            }
            // The loop body runs exactly once; the switch inside picks the output for the status
            // code.
            for (int i1 = 0; i1 < 1; i1++) {

                switch (subret) {

                    // These status codes carry lock details: column 2 as LockByUser and column 3
                    // as LockMessage. The Error text is that lock message or, when it is SQL NULL,
                    // the message looked up for the code in the user's database.
                    case -50021:
                    case -50026:
                    case -50147:
                    case -50192:
                        lockStatus = resultSet.getShort(2);
                        outputXml.append(outputXmlGenerator.writeValueOf("LockByUser", String.valueOf(lockStatus)));
                        temp = resultSet.getString(3);

                         outputXml.append(outputXmlGenerator.writeValueOf("LockMessage", temp));

                        if (temp == null) {
                                 outputXml.append(outputXmlGenerator.writeValueOf("Error",JTSDBError.getMessage(subret, dbConnection, userDBId)));
                         } else {
                                    outputXml.append(outputXmlGenerator.writeValueOf("Error",temp));
                        }
                        break;

                    // This code reports the error text together with a field name from column 2.
                    case -50137:
                            outputXml.append(outputXmlGenerator.writeValueOf("Error",JTSDBError.getMessage(subret, dbConnection, userDBId)));
                            outputXml.append(outputXmlGenerator.writeValueOf("FieldName",resultSet.getString(2)));
                        break;

                    default:
                        // Other negative codes get only the looked-up error text; a non-negative
                        // status instead reads column 2 as LoginUserRights, trimmed, or empty when
                        // SQL NULL.
                        if (subret < 0) {
                            	 outputXml.append(outputXmlGenerator.writeValueOf("Error", JTSDBError.getMessage(subret, dbConnection, userDBId)));
                            break;
                        }
                        
                        if (subret >= 0) {
                        temp = resultSet.getString(2);
                        if (resultSet.wasNull())
                                temp = "";
                        else
                                temp = temp.trim();

                                    outputXml.append(outputXmlGenerator.writeValueOf("LoginUserRights", temp));
                        }

                        break;
                }

            }

	        // folderOpened records whether a Folder element was started, so the closing tag is
	        // written after the owner, count and data definition sections, which end up nested
	        // inside it.
	        boolean folderOpened = false;
	        // Later result sets are read only when the status is not negative; on a negative
	        // status the response holds just the status and error details.
	        if (subret >= 0) { // Folder Details
                if (callableStatement.getMoreResults()) {
                    resultSet = callableStatement.getResultSet();
                    outputXml.append("<Folder>\n");
                    folderOpened = true;
                    // Columns are read by position, and 13, 19 and 23 are skipped. A SQL NULL
                    // string column is passed to writeValueOf as null and other strings are
                    // trimmed; integer columns are written as decimal text, with 0 for NULL as
                    // getInt returns.
                    while (resultSet.next()) {
                        outputXml.append(outputXmlGenerator.writeValueOf("FolderIndex", String.valueOf(resultSet.getInt(1))));
                        outputXml.append(outputXmlGenerator.writeValueOf("ParentFolderIndex",String.valueOf(resultSet.getInt(2))));
                        temp = resultSet.getString(3);

                        outputXml.append(outputXmlGenerator.writeValueOf("FolderName", resultSet.wasNull() ? null:temp.trim()));
                        outputXml.append(outputXmlGenerator.writeValueOf("OwnerIndex", String.valueOf(resultSet.getShort(4))));

                        temp = resultSet.getString(5);

                        outputXml.append(outputXmlGenerator.writeValueOf("CreationDateTime", resultSet.wasNull() ? null : temp.trim()));

                        temp = resultSet.getString(6);

                        outputXml.append(outputXmlGenerator.writeValueOf("RevisedDateTime", resultSet.wasNull() ? null : temp.trim()));
                        temp = resultSet.getString(7);

                        outputXml.append(outputXmlGenerator.writeValueOf("AccessDateTime", resultSet.wasNull() ? null : temp.trim()));
                         
                        // dataDefIndex is replaced here by the data definition index stored on the
                        // folder (column 8). The DataDefIndex output and the DDT_ table name below
                        // use this value rather than the request's value.
                        dataDefIndex=resultSet.getInt(8);

                        temp = resultSet.getString(9);

                        outputXml.append(outputXmlGenerator.writeValueOf("AccessType",resultSet.wasNull() ? null : temp.trim()));
                        
                        outputXml.append(outputXmlGenerator.writeValueOf("ImageVolumeIndex",String.valueOf(resultSet.getInt(10))));

                        temp = resultSet.getString(11);

                        outputXml.append(outputXmlGenerator.writeValueOf("FolderType",resultSet.wasNull() ? null : temp.trim()));

                        temp = resultSet.getString(12);

                        outputXml.append(outputXmlGenerator.writeValueOf("FolderLock", resultSet.wasNull() ? null : temp.trim()));



                        temp = resultSet.getString(14);

                        outputXml.append(outputXmlGenerator.writeValueOf("Location", resultSet.wasNull() ? null : temp.trim()));



                        temp = resultSet.getString(15);

                        outputXml.append(outputXmlGenerator.writeValueOf("DeletedDateTime",resultSet.wasNull() ? null : temp.trim()));

                        temp = resultSet.getString(16);

                        outputXml.append(outputXmlGenerator.writeValueOf("VersionFlag",resultSet.wasNull() ? null : temp.trim()));


                         temp = resultSet.getString(17);

                         outputXml.append(outputXmlGenerator.writeValueOf("ExpiryDateTime",resultSet.wasNull() ? null : temp.trim()));

                         temp = resultSet.getString(18);

                         outputXml.append(outputXmlGenerator.writeValueOf("Comment", resultSet.wasNull() ? null : temp.trim()));


                         temp = resultSet.getString(20);

                         outputXml.append(outputXmlGenerator.writeValueOf("ACL",resultSet.wasNull() ? null : temp.trim()));


                        temp = resultSet.getString(21);

                        outputXml.append(outputXmlGenerator.writeValueOf("FinalizedFlag",resultSet.wasNull() ? null : temp.trim()));



                        temp = resultSet.getString(22);

                        outputXml.append(outputXmlGenerator.writeValueOf("FinalizedDateTime",resultSet.wasNull() ? null : temp.trim()));



                        temp = resultSet.getString(24);

                        outputXml.append(outputXmlGenerator.writeValueOf("ACLMoreFlag", resultSet.wasNull() ? null : temp.trim()));



                        temp = resultSet.getString(25);

                         outputXml.append(outputXmlGenerator.writeValueOf("EnableFTSFlag",resultSet.wasNull() ? null : temp.trim()));

                         temp = resultSet.getString(26);

                        outputXml.append(outputXmlGenerator.writeValueOf("LockMessage",resultSet.wasNull() ? null : temp.trim()));



                        temp = resultSet.getString(27);

                        outputXml.append(outputXmlGenerator.writeValueOf("OwnerInheritance",resultSet.wasNull() ? null : temp.trim()));

                 } // close while

                }//close if (Folder Details)
          }

          // The next result set gives the owner, lock holder and finalizing user names, with the
          // same null and trimming rules.
          if (subret >= 0) { // Owner,LockBy & FinalizedBy users.
                     if (callableStatement.getMoreResults()) {
                        resultSet = callableStatement.getResultSet();

                        while (resultSet.next()) {
                         temp = resultSet.getString(1);

                         outputXml.append(outputXmlGenerator.writeValueOf("Owner", resultSet.wasNull() ? null : temp.trim()));


                         temp = resultSet.getString(2);

                         outputXml.append(outputXmlGenerator.writeValueOf("LockByUser",resultSet.wasNull() ? null : temp.trim()));



                         temp = resultSet.getString(3);

                        outputXml.append(outputXmlGenerator.writeValueOf("FinalizedBy", resultSet.wasNull() ? null : temp.trim()));



                      } // close while
                    }

          }

          // Counts of subfolders, documents and referenced documents come next, one element per
          // column.
          if (subret >= 0) { //No Of SubFolders,Documents,Referenced Documents.
                         if (callableStatement.getMoreResults()) {
                        resultSet = callableStatement.getResultSet();
                        while (resultSet.next()) {
                            outputXml.append(outputXmlGenerator.writeValueOf("NoOfSubFolders", String.valueOf(resultSet.getInt(1))));
                            outputXml.append(outputXmlGenerator.writeValueOf("NoOfDocuments",String.valueOf(resultSet.getInt(2))));
                            outputXml.append(outputXmlGenerator.writeValueOf("NoOfReferencedDocuments", String.valueOf(resultSet.getInt(3))));
                     } // close while
                    }
          }

          // The data definition section echoes dataDefIndex and the requested DataDefName, then
          // writes one Field element per row from columns 3 to 8; a NULL IndexValue is written as
          // an empty string rather than null.
          if (subret >= 0) { //Data Defination,FiledDefinition
            if (callableStatement.getMoreResults()) {
                resultSet = callableStatement.getResultSet();
                outputXml.append("<DataDefinition>\n");
                outputXml.append(outputXmlGenerator.writeValueOf("DataDefIndex",String.valueOf(dataDefIndex)));
                outputXml.append(outputXmlGenerator.writeValueOf("DataDefName",strDataDefName));
                outputXml.append("<Fields>\n");
                while (resultSet.next()) {
                           outputXml.append("<Field>\n");

                           outputXml.append(outputXmlGenerator.writeValueOf("IndexId",String.valueOf(resultSet.getInt(3))));

                             temp = resultSet.getString(4);

                             outputXml.append(outputXmlGenerator.writeValueOf("IndexName", resultSet.wasNull() ? null : temp.trim()));
                             outputXml.append(outputXmlGenerator.writeValueOf("IndexType", resultSet.getString(5).trim()));

                         outputXml.append(outputXmlGenerator.writeValueOf("IndexLength", String.valueOf(resultSet.getInt(6))));

                         outputXml.append(outputXmlGenerator.writeValueOf("IndexAttribute",String.valueOf(resultSet.getInt(7))));
                         temp = resultSet.getString(8);

                         outputXml.append(outputXmlGenerator.writeValueOf("IndexValue",resultSet.wasNull() ? "" : temp.trim()));
                           outputXml.append("</Field>\n");

                    } // close while
                outputXml.append("</Fields>\n");
                outputXml.append("</DataDefinition>\n");
                }//close if
          }

            // The Folder element is closed only if it was opened.
            if (folderOpened) outputXml.append("</Folder>\n");
            boolean longEntryPresent = false;

            // Any row in this last result set sets longEntryPresent, which enables the long-text updates
            // below.
            if (subret >= 0) {
                // Reaching this set depends on each earlier getMoreResults call having moved past
                // one set; only whether a first row exists is checked.
                if(callableStatement.getMoreResults())
                {

                    resultSet = callableStatement.getResultSet();
                    if (resultSet.next()) {
                        longEntryPresent = true;
                    }
                }

            }
            // The call statement is closed and cleared before any UPDATE runs, so the finally
            // block does not close it again.
            callableStatement.close();
            callableStatement=null;

            len1 = 0;
            if(strIdxFieldVal != null) len1 = strIdxFieldVal.length();
            // Long-text values are written only when text fields were sent, the status is exactly
            // 0, dataDefIndex is not 0 and the marker set had a row; a positive status skips the
            // updates.
            if(len1 > 0) {
                if(subret == 0) {
                    if(dataDefIndex != 0) {
				if(longEntryPresent)
                                {
                                   // Each Char252-separated token holds an id and value split on
                                   // Char255. For dataDefIndex 3 and the token 7, Char255, abc,
                                   // the statement is UPDATE DDT_3 SET FIELD_7 = ? with abc bound
                                   // for the requested folder index.
                                   StringTokenizer tmpTokenizer1 = new StringTokenizer(strIdxFieldVal.toString(), JTSConstant.Char252);
                                String dataDefTable = "DDT_" + dataDefIndex;
                                String data_Def_field = null;
                                String field_value = "";
                                while(tmpTokenizer1.hasMoreTokens()) {
                                        strTempString = tmpTokenizer1.nextToken();
                                        // field_value is reset per token; StringTokenizer returns
                                        // no empty tokens, so an entry with an empty value yields
                                        // only the id and the column is set to NULL.
                                        field_value = "";
                                        StringTokenizer tmpTokenizer2 = new StringTokenizer(strTempString, JTSConstant.Char255);
                                        if(tmpTokenizer2.hasMoreTokens()) {
                                                data_Def_field = "FIELD_"+ tmpTokenizer2.nextToken();
                                        }
                                        if(tmpTokenizer2.hasMoreTokens()){
                                                field_value = tmpTokenizer2.nextToken();
                                        }
                                        preparedStatement = dbConnection.prepareStatement("UPDATE " + dataDefTable + " SET " + data_Def_field + " = ? WHERE foldDocFlag = 'F'  AND foldDocIndex = ?");
                                        // An empty value or one equal to Char22 clears the column;
                                        // anything else is streamed as characters with its length.
                                        if ((field_value == null) || (field_value.equals("")) || (field_value.equals(JTSConstant.Char22)))
                                        {
                                                preparedStatement.setNull(1, Types.LONGVARCHAR);
                                        } else
                                        {
                                                strRead = new java.io.StringReader(field_value);
                                                preparedStatement.setCharacterStream(1, strRead, field_value.length());
                                        }
                                        preparedStatement.setInt(2, intFolderIndex);
                                        preparedStatement.executeUpdate();
                                        // Each statement is closed and cleared per field, so the
                                        // finally block only closes one left open by a failure.
                                        preparedStatement.close();
                                        preparedStatement = null;
                                } //close while
                                }//CHECK LONG ENTRY PRESENT IN THIS DATADEFINITION

                        } //close if
                    } // close if
            } //close if
            outputXml.append(outputXmlGenerator.closeOutputFile("NGOChangeFolderProperty"));
      } catch(SQLException ex) {
          DatabaseTransactionServer.errorlog.debug("", ex);
          // Database errors map to -1003. With a vendor error code of 0 the description comes from
          // JTSSQLError for the SQL state, with the state appended; otherwise the driver's message
          // is used.
          errCode = -1003;

          if (ex.getErrorCode() == 0)
          {
                JTSSQLError jtsSQLError = new JTSSQLError(ex.getSQLState());
                errDesc = jtsSQLError.getMessage() + "(SQL State : " +ex.getSQLState() + ")";
          }
          else {
                	errDesc = ex.getMessage();
    	  }
      } catch (NumberFormatException ne) {
            // Unparsable numbers in the request map to -1012 with no description.
            DatabaseTransactionServer.errorlog.debug("", ne);
            errCode = -1012;
      } catch(NullPointerException ne) {
            // A NullPointerException maps to -1001, also with no description.
            DatabaseTransactionServer.errorlog.debug("", ne);
            errCode = -1001;
      } catch(Exception exException) {
            // Other exceptions map to -1000 with their text; Errors get the same code but are not
            // logged.
            DatabaseTransactionServer.errorlog.debug("", exException);
            errCode = -1000;
            errDesc = exException.toString();
      }
      catch(Error exError) {
            errCode = -1000;
            errDesc = exError.toString();
      }
      finally {
           // Failures while closing are ignored so they cannot replace the error raised below.
           try {
                if(callableStatement != null) {
                      callableStatement.close();
                 }
                 if(preparedStatement != null) {
                      preparedStatement.close();
               }
            }catch (Exception ex) {}
            // The JTSException is thrown from finally whenever an error code was set, so the
            // return below runs only after a successful call.
            if(errCode != 0) throw new JTSException(errCode, errDesc);      
        }  
        return outputXml.toString();
    }
}
