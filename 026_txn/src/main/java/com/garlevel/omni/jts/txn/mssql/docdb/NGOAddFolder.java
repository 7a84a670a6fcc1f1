/*
 * Creates a folder by reading request values from the XML parser, binding them to the PRTAddFolder
 * stored procedure, and turning the procedure's successive result sets into an NGOAddFolder XML
 * response. Non-text field values reach the procedure as 255-character chunks, while text-type
 * field values are written afterwards with one UPDATE per field on the folder's data definition
 * table. Result sets are read in a fixed order: status, folder row, owner names, counts, data
 * definition fields, then an existence check. Each section after the first is read only while
 * status is non-negative. Any caught failure becomes a JTSException thrown from the finally block
 * after the statement is closed.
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

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Has no instance fields, so every value of a request lives in locals of execute and nothing
 * carries over from one call to the next.
 */
public class NGOAddFolder extends NGOServerInterface {

    public NGOAddFolder() {}

    /**
     * Delegates to the four-argument form with 'Y' as the multi-language flag, so callers of this
     * form get the same procedure call and the same response.
     */
    public String execute(Connection dbCon, XMLParser inputXMLRequest,
            XMLGenerator outputXMLResponse) throws JTSException {
        return execute(dbCon, inputXMLRequest, outputXMLResponse, 'Y');
    }

    /**
     * Runs the whole request on the given connection: binds parameters 1 to 50, executes, builds
     * the XML from the result sets, then applies the text field updates. It returns the XML on
     * success and otherwise throws JTSException with the code set in one of the catch blocks. The
     * connection is neither committed, rolled back nor closed here.
     */
    public String execute(Connection dbCon, XMLParser inputXMLRequest,
            XMLGenerator outputXMLResponse, char isMultiLanguageSupportRequired)
            throws JTSException {
        // Stays null until the procedure has run; the finally block returns it only when no error
        // code was set.
        StringBuffer outputXMLBuffer = null;
        CallableStatement callableStatement = null;
        // Zero means success. Each catch block sets a negative code, which the finally block turns
        // into a JTSException with jtsErrorMsg as its message, and that message can stay null.
        int jtsErrorCode = 0;
        String jtsErrorMsg = null;
        int userDBId;
        String folderName = "";
        String logGeneration = "";
        String nameLength = "";
        int nameLen = 0;
        String limitCount = "";
        int limitcnt = 0;
        String duplicateName = "";
        char duplicateNm;
        String transactionRequired = "";
        char transactionRequired1;
        String ownerInheritanceFlag = "";
        char ownerInheritanceFlag1;
        String value = "";

        try {
            // UserDBId is required: an empty or non-numeric value throws NumberFormatException,
            // reported as -1012, before any statement is prepared.
            userDBId = Integer.parseInt(inputXMLRequest.getValueOf("UserDBId"));
            logGeneration = inputXMLRequest.getValueOf("LogGeneration");
            // Only the first character of LogGeneration is kept. An empty value becomes '\000',
            // which later means that parameter 43 is bound as NULL.
            char logGeneration1 = logGeneration.equals("") ? '\000' : logGeneration.charAt(0);
            nameLength = inputXMLRequest.getValueOf("NameLength");
            // Empty NameLength and LimitCount become 0, which parameters 45 and 46 later send as
            // NULL; a non-numeric value fails the request with -1012.
            nameLen = nameLength.equals("") ? 0 : Integer.parseInt(nameLength);
            limitCount = inputXMLRequest.getValueOf("LimitCount");
            limitcnt = limitCount.equals("") ? 0 : Integer.parseInt(limitCount);
            duplicateName = inputXMLRequest.getValueOf("DuplicateName");
            // DuplicateName is reduced to its first character for parameter 48, or '\000' when it
            // is empty.
            duplicateNm = duplicateName.equals("") ? '\000' : duplicateName.charAt(0);
            // Parameters are bound by position from 1 to 50 below, and each gets either a value or
            // an explicit NULL, so the order of the binds has to match the procedure's parameter
            // list.
            String strproc ="exec PRTAddFolder ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
            callableStatement = dbCon.prepareCall(strproc);
            callableStatement.setInt(1, userDBId);
            // Parameter 2 carries the server's host name from the static
            // DatabaseTransactionServer.hostName, not a value from the request.
            callableStatement.setString(2, DatabaseTransactionServer.hostName);
           value = inputXMLRequest.getValueOf("CreationDateTime");
           // An empty CreationDateTime is sent as NULL; any other string is passed unchanged, with
           // no format check here.
           if (value.equals(""))
                  callableStatement.setNull(3, Types.CHAR);
           else
                  callableStatement.setString(3, value);
           // ParentFolderIndex defaults to 0. Any parse failure, including an empty value, is
           // swallowed, so unlike UserDBId a bad value does not abort the request.
           int parentFolderIndex = 0;
           try {
                 parentFolderIndex = Integer.parseInt(inputXMLRequest.getValueOf("ParentFolderIndex"));
           }
           catch (Exception e){}
           callableStatement.setInt(4, parentFolderIndex);
           folderName = inputXMLRequest.getValueOf("FolderName");
            if (folderName.equals("")) {
                callableStatement.setNull(5, Types.CHAR);
            } else {
                callableStatement.setString(5, folderName);
            }

            String strAccessType = inputXMLRequest.getValueOf("AccessType");
            // AccessType, FolderType and VersionFlag are each cut to their first character, so
            // "XY" would be sent as "X"; an empty value is bound as NULL.
            char accessType = strAccessType.equals("") ? '\000' : strAccessType.charAt(0);
            if (accessType == '\000') {
                callableStatement.setNull(6, Types.CHAR);
            } else {
                callableStatement.setString(6, String.valueOf(accessType));
            }

            String strImageVolumeIndex = inputXMLRequest.getValueOf(
                    "ImageVolumeIndex");
            // ImageVolumeIndex is sent only when it parses to a positive int. Empty, 0 or negative
            // values become INTEGER NULL, while non-numeric text fails the whole request with
            // -1012.
            if (!strImageVolumeIndex.equals("")) {
                int imageVolumeIndex = Integer.parseInt(strImageVolumeIndex);
                if (imageVolumeIndex <= 0)
                    callableStatement.setNull(7, Types.INTEGER);
                else
                    callableStatement.setInt(7, imageVolumeIndex);
            } else {
                callableStatement.setNull(7, Types.INTEGER);
            }
            String strFolderType = inputXMLRequest.getValueOf("FolderType");
            char folderType = strFolderType.equals("") ? '\000' : strFolderType.charAt(0);
            if (folderType == '\000') {
                callableStatement.setNull(8, Types.CHAR);
            } else {
                callableStatement.setString(8, String.valueOf(folderType));
            }
            String strVersionFlag = inputXMLRequest.getValueOf("VersionFlag");
            char versionFlag = strVersionFlag.equals("") ? '\000' : strVersionFlag.charAt(0);
            if (versionFlag == '\000'){
                callableStatement.setNull(9, Types.CHAR);
            } else {
                callableStatement.setString(9, String.valueOf(versionFlag));
            }

        	// Comment and DataDefName follow the same rule: an empty string is bound as NULL and
        	// anything else is passed as is.
        	String comment = inputXMLRequest.getValueOf("Comment");
            if (comment.equals(""))
                callableStatement.setNull(10, Types.CHAR);
            else
                callableStatement.setString(10, comment);

        	String dataDefName = inputXMLRequest.getValueOf("DataDefName");
            if (dataDefName.equals(""))
                callableStatement.setNull(11, Types.CHAR);
            else
                callableStatement.setString(11, dataDefName);

            // filedValues collects non-text field entries for the procedure chunks, and
            // filedValues1 collects entries whose IndexType starts with 'T' or 't' for the later
            // UPDATE statements. Each entry is the index id, the JTSConstant.Char255 separator,
            // the value and the JTSConstant.Char252 terminator. Entries with an empty value are
            // dropped from both.
            StringBuffer filedValues = new StringBuffer();
            StringBuffer filedValues1 = new StringBuffer();

            // numFields counts the Field elements. The first Field's values are read with
            // getFirstValueOf and the rest with getNextValueOf, so the loop below runs numFields -
            // 1 times: with 3 Fields, one entry is read here and two in the loop. With 0 or 1
            // Field the loop does not run.
            int numFields = inputXMLRequest.getNoOfFields("Field");
            String indexId = "";
            String firstIndexId = inputXMLRequest.getFirstValueOf("IndexId");
            String firstIndexValue = inputXMLRequest.getFirstValueOf("IndexValue");
            String firstIndexType = inputXMLRequest.getFirstValueOf("IndexType");
            char firstIndexType1 = firstIndexType.equals("") ? '\000' : firstIndexType.charAt(0);

            if (!firstIndexValue.equals("")) {
                // An IndexType that is empty or starts with any letter other than T or t sends the
                // entry to filedValues.
                if ((firstIndexType1 == 'T') || (firstIndexType1 == 't')) {
                    filedValues1.append(firstIndexId);
                    filedValues1.append(JTSConstant.Char255);
                    filedValues1.append(firstIndexValue);
                    filedValues1.append(JTSConstant.Char252);
                } else {
                    filedValues.append(firstIndexId);
                    filedValues.append(JTSConstant.Char255);
                    filedValues.append(firstIndexValue);
                    filedValues.append(JTSConstant.Char252);
                }
            }

            // Each iteration reads the next IndexId, IndexValue and IndexType and routes the entry
            // exactly as for the first Field above.
            for (int i = 0; i < numFields - 1; i++) {
                indexId = inputXMLRequest.getNextValueOf("IndexId");
                String indexValue = inputXMLRequest.getNextValueOf("IndexValue");

                String indexType = inputXMLRequest.getNextValueOf("IndexType");

                char indexType1 = indexType.equals("") ? '\000' : indexType.charAt(0);

                if (!indexValue.equals("")) {
                    if ((indexType1 == 'T') || (indexType1 == 't')) {
                        filedValues1.append(indexId);
                        filedValues1.append(JTSConstant.Char255);
                        filedValues1.append(indexValue);
                        filedValues1.append(JTSConstant.Char252);
                    } else {
                        filedValues.append(indexId);
                        filedValues.append(JTSConstant.Char255);
                        filedValues.append(indexValue);
                        filedValues.append(JTSConstant.Char252);
                    }

                }

            }
            StringBuffer stringBuilderTemp = new StringBuffer();
            // The delimiter is chosen against filedValues, so it never occurs inside a chunk. The
            // tokenizer below therefore splits only at chunk boundaries and never inside a value.
            // See chunkDelimiter for how it is picked.
            String fieldChunkDelimiter = chunkDelimiter(filedValues.toString());

            // Split the non-text field values into 255-character chunks for parameters 12 to 41
            try {
            	// Cuts filedValues into 255-character pieces, each followed by a delimiter character
            	// that does not occur in filedValues. For
            	// 600 characters, fieldLength goes 600, 345, 90, -165, giving substrings [0,255),
            	// [255,510) and [510,600) before the loop breaks. An empty buffer produces no
            	// pieces.
            	String filedValuesPrefix = "";
                int fieldLength = filedValues.length();
                int lenMarker1 = 0;
                int lenMarker2 = 0;
                do {
                    if (fieldLength <= 0)
                        break;
                    // lenMarker1 is the start of the current piece and lenMarker2 its end; both
                    // advance by 255 per pass, except that the last piece ends at the exact
                    // remaining length.
                    if (fieldLength >= 255)
                        lenMarker2 += 255;
                    else {
                        lenMarker2 += fieldLength;
                    }
                    // Because the last piece adds only the remaining fieldLength, the substring
                    // bounds never pass the length of filedValues.
                    stringBuilderTemp.append(filedValues.toString().substring(
                            lenMarker1, lenMarker2));
                    stringBuilderTemp.append(fieldChunkDelimiter);
                    fieldLength -= 255;
                    lenMarker1 += 255;
                } while (true);
            } catch (Exception e) {
            }
            // For 600 characters this holds three pieces, each followed by the delimiter. With no
            // non-text entries it is empty, and every chunk parameter below becomes NULL.
            String newfilesNDValuesNew = stringBuilderTemp.toString();

            // Splits the pieces again on the delimiter character so each piece can be bound to its
            // own parameter.
            StringTokenizer stringTokenizerForFieldValues = new StringTokenizer(
            		newfilesNDValuesNew, fieldChunkDelimiter);

            String token = new String();

            // Parameters 12 to 41 take the pieces in order, one per parameter, and any parameter
            // left without a piece is bound as NULL. For 600 characters, parameters 12, 13 and 14
            // get the three pieces and 15 to 41 are NULL. These 30 parameters hold at most 30
            // pieces, or 7650 characters; further pieces of a longer filedValues are not bound.
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(12, token);
                else
                    callableStatement.setNull(12, Types.CHAR);
            else {
                callableStatement.setNull(12, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(13, token);
                else
                    callableStatement.setNull(13, Types.CHAR);
            else {
                callableStatement.setNull(13, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(14, token);
                else
                    callableStatement.setNull(14, Types.CHAR);
            else {
                callableStatement.setNull(14, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(15, token);
                else
                    callableStatement.setNull(15, Types.CHAR);
            else {
                callableStatement.setNull(15, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(16, token);
                else
                    callableStatement.setNull(16, Types.CHAR);
            else {
                callableStatement.setNull(16, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(17, token);
                else
                    callableStatement.setNull(17, Types.CHAR);
            else {
                callableStatement.setNull(17, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(18, token);
                else
                    callableStatement.setNull(18, Types.CHAR);
            else {
                callableStatement.setNull(18, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(19, token);
                else
                    callableStatement.setNull(19, Types.CHAR);
            else {
                callableStatement.setNull(19, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(20, token);
                else
                    callableStatement.setNull(20, Types.CHAR);
            else {
                callableStatement.setNull(20, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(21, token);
                else
                    callableStatement.setNull(21, Types.CHAR);
            else {
                callableStatement.setNull(21, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(22, token);
                else
                    callableStatement.setNull(22, Types.CHAR);
            else {
                callableStatement.setNull(22, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(23, token);
                else
                    callableStatement.setNull(23, Types.CHAR);
            else {
                callableStatement.setNull(23, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(24, token);
                else
                    callableStatement.setNull(24, Types.CHAR);
            else {
                callableStatement.setNull(24, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(25, token);
                else
                    callableStatement.setNull(25, Types.CHAR);
            else {
                callableStatement.setNull(25, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(26, token);
                else
                    callableStatement.setNull(26, Types.CHAR);
            else {
                callableStatement.setNull(26, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(27, token);
                else
                    callableStatement.setNull(27, Types.CHAR);
            else {
                callableStatement.setNull(27, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(28, token);
                else
                    callableStatement.setNull(28, Types.CHAR);
            else {
                callableStatement.setNull(28, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(29, token);
                else
                    callableStatement.setNull(29, Types.CHAR);
            else {
                callableStatement.setNull(29, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(30, token);
                else
                    callableStatement.setNull(30, Types.CHAR);
            else {
                callableStatement.setNull(30, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(31, token);
                else
                    callableStatement.setNull(31, Types.CHAR);
            else {
                callableStatement.setNull(31, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(32, token);
                else
                    callableStatement.setNull(32, Types.CHAR);
            else {
                callableStatement.setNull(32, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(33, token);
                else
                    callableStatement.setNull(33, Types.CHAR);
            else {
                callableStatement.setNull(33, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(34, token);
                else
                    callableStatement.setNull(34, Types.CHAR);
            else {
                callableStatement.setNull(34, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(35, token);
                else
                    callableStatement.setNull(35, Types.CHAR);
            else {
                callableStatement.setNull(35, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(36, token);
                else
                    callableStatement.setNull(36, Types.CHAR);
            else {
                callableStatement.setNull(36, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(37, token);
                else
                    callableStatement.setNull(37, Types.CHAR);
            else {
                callableStatement.setNull(37, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(38, token);
                else
                    callableStatement.setNull(38, Types.CHAR);
            else {
                callableStatement.setNull(38, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(39, token);
                else
                    callableStatement.setNull(39, Types.CHAR);
            else {
                callableStatement.setNull(39, Types.CHAR);
            }
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(40, token);
                else
                    callableStatement.setNull(40, Types.CHAR);
            else {
                callableStatement.setNull(40, Types.CHAR);
            }
            // This is the last chunk parameter; any tokens still left in the tokenizer are not
            // read.
            if (stringTokenizerForFieldValues.hasMoreElements())
                if ((token = stringTokenizerForFieldValues.nextToken()) != "")
                    callableStatement.setString(41, token);
                else
                    callableStatement.setNull(41, Types.CHAR);
            else
                callableStatement.setNull(41, Types.CHAR);
            // OwnerIndex is parsed as a short, so values above 32767 fail with
            // NumberFormatException and give -1012. Zero or negative values and an empty string
            // are sent as SMALLINT NULL.
            String strOwnerIndex = inputXMLRequest.getValueOf("OwnerIndex");
            if (!strOwnerIndex.equals("")) {
                short ownerIndex = Short.parseShort(strOwnerIndex);
                if (ownerIndex > 0)
                    callableStatement.setShort(42, ownerIndex);
                else
                    callableStatement.setNull(42, Types.SMALLINT);
            } else {
                callableStatement.setNull(42, Types.SMALLINT);
            }
            // Uses the LogGeneration character read at the start of the method.
            if (logGeneration1 != '\000')
                callableStatement.setString(43, String.valueOf(logGeneration1));
            else {
                callableStatement.setNull(43, Types.CHAR);
            }
            // Follows the same rule as CreationDateTime: an empty value means NULL, and other text
            // passes unchanged.
            value = inputXMLRequest.getValueOf("ExpiryDateTime");
            if (value.equals(""))
                callableStatement.setNull(44, Types.CHAR);
            else
                callableStatement.setString(44, value);
            // Zero and negative lengths and limits, including the 0 set for empty input, are sent
            // as NULL rather than as numbers.
            if (nameLen <= 0) {
                callableStatement.setNull(45, Types.INTEGER);
            } else {
                callableStatement.setInt(45, nameLen);
            }

            if (limitcnt <= 0) {
                callableStatement.setNull(46, Types.INTEGER);
            } else {
                callableStatement.setInt(46, limitcnt);
            }
            // EnableFTSFlag, DuplicateName, TransactionRequired and OwnerInheritanceFlag each send
            // their first character in parameters 47 to 50, or NULL when empty.
            String strEnableFTSFlag = inputXMLRequest.getValueOf("EnableFTSFlag");
            char enableFTSFlag = strEnableFTSFlag.equals("") ? '\000' : strEnableFTSFlag
                    .charAt(0);
            if (enableFTSFlag != '\000')
                callableStatement.setString(47, String.valueOf(enableFTSFlag));
            else {
                callableStatement.setNull(47, Types.CHAR);
            }
            if (duplicateNm != '\000')
                callableStatement.setString(48, String.valueOf(duplicateNm));
            else {
                callableStatement.setNull(48, Types.CHAR);
            }

            transactionRequired = inputXMLRequest.getValueOf(
                    "TransactionRequired");
            transactionRequired1 = transactionRequired.equals("") ? '\000' : transactionRequired
                    .charAt(0);
            if (transactionRequired1 != '\000')
                callableStatement.setString(49, String.valueOf(transactionRequired1));
            else {
                callableStatement.setNull(49, Types.CHAR);
            }

            ownerInheritanceFlag = inputXMLRequest.getValueOf(
                    "OwnerInheritanceFlag");
            ownerInheritanceFlag1 = ownerInheritanceFlag.equals("") ? '\000' : ownerInheritanceFlag
                    .charAt(0);
            if (ownerInheritanceFlag1 != '\000')
                callableStatement.setString(50, String.valueOf(ownerInheritanceFlag1));
            else {
                callableStatement.setNull(50, Types.CHAR);
            }
            // The timeout comes from ServerProperty for the request's CabinetName. It is set
            // before execute so that it applies to this call.
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXMLRequest.getValueOf("CabinetName")));
            // execute() is used because the procedure returns several result sets, which are
            // walked below with getResultSet and getMoreResults.
            callableStatement.execute();

            outputXMLBuffer = new StringBuffer(500);
            // The response starts with the NGOAddFolder header from createOutputFile. It is closed
            // with closeOutputFile at the end, on both the success and the error branches.
            outputXMLBuffer.append(outputXMLResponse.createOutputFile("NGOAddFolder"));
            String loginUsrRight = "";
            String errorDescription = "";

            int status = 0;

            short lockedUserDBId = 0;
            String lockMessage = "";
            String errorField = "";
            int dataDefinitionIndex = 0;
            int folderIndex = 0;
            // The first result set gives one status per row. status keeps the value of the last
            // row read, and if no result set or no row comes back it stays 0, which every later
            // block treats as success.
            ResultSet resultSet = callableStatement.getResultSet();
            if (resultSet != null) {
                while (resultSet.next()) {
                    status = resultSet.getInt(1);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("Status",
                            String.valueOf(status)));
                    // Status 0 adds LoginUserRights from column 2. Status -50137 saves column 3 as
                    // the field name for the error output, with NULL turned into an empty string
                    // so that the later trim works.
                    if (status == 0) {
                        loginUsrRight = resultSet.getString(2);
                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("LoginUserRights",
                                resultSet.wasNull() ? null : loginUsrRight.trim()));
                    } else if (status == -50137) {
                        errorField = resultSet.getString(3);
                        if (errorField == null) {
                            errorField = "";
                        }
                    }
                    // For -50021, -50026, -50147 and -50190, column 2 is read as a short user id
                    // and column 3 as the lock message, trimmed or left null. These values are
                    // written only in the error branch further down.
                    if ((status == -50021) || (status == -50026) || (status == -50147) || (status == -50190)) {
                        lockedUserDBId = resultSet.getShort(2);
                        lockMessage = resultSet.getString(3);
                        lockMessage = resultSet.wasNull() ? null : lockMessage.trim();
                    }
                }
            }

            // Each getMoreResults call moves to the next result set and closes the current one.
            // The sections must therefore be read in exactly this order, and a negative status
            // skips every later section.
            if ((status >= 0) && (callableStatement.getMoreResults())) {
                resultSet = callableStatement.getResultSet();
                while (resultSet.next()) {
                    // A Folder element is opened for each row, but the matching close tag is added
                    // once, after the data definition block. The owner, count and field sections
                    // that follow are therefore written inside it.
                    outputXMLBuffer.append("<Folder>\n");
                    // folderIndex and dataDefinitionIndex keep the values from the last row, and
                    // they later pick the row and the table for the text field updates.
                    folderIndex = resultSet.getInt(1);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FolderIndex",
                            String.valueOf(folderIndex)));
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("ParentFolderIndex",
                            String.valueOf(resultSet.getInt(2))));
                    value = resultSet.getString(3);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FolderName",
                            resultSet.wasNull() ? null : value.trim()));
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("OwnerIndex",
                            String.valueOf(resultSet.getShort(4))));
                    value = resultSet.getString(5);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("CreationDateTime",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(6);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("RevisedDateTime",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(7);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("AccessDateTime",
                            resultSet.wasNull() ? null : value.trim()));

                    dataDefinitionIndex = resultSet.getInt(8);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("DataDefinitionIndex",
                            String.valueOf(dataDefinitionIndex)));

                    // Single-character columns use the first character of the value. A NULL column
                    // is written as the one-character string '\000' rather than left out.
                    value = resultSet.getString(9);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("AccessType",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("ImageVolumeIndex",
                            String.valueOf(resultSet.getInt(10))));
                    value = resultSet.getString(11);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FolderType",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    value = resultSet.getString(12);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FolderLock",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    // Columns 13, 19 and 23 are not read, so the output moves from 12 to 14, from
                    // 18 to 20 and from 22 to 24.
                    value = resultSet.getString(14);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("Location",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    value = resultSet.getString(15);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("DeletedDateTime",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(16);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("VersionFlag",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    value = resultSet.getString(17);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("ExpiryDateTime",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(18);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("Comment",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(20);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("ACL",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(21);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FinalizedFlag",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    value = resultSet.getString(22);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FinalizedDateTime",
                            resultSet.wasNull() ? null : value.trim()));

                    value = resultSet.getString(24);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("ACLMoreFlag",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    value = resultSet.getString(25);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("EnableFTSFlag",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                    value = resultSet.getString(26);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("LockMessage",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(27);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("OwnerInheritance",
                            String.valueOf(resultSet.wasNull() ? '\000' : value.charAt(0))));
                }

            }

            // The third result set holds the owner, locking user and finalizing user names; NULL
            // columns are passed to writeValueOf as null.
            if ((status >= 0) && (callableStatement.getMoreResults())) {
                resultSet = callableStatement.getResultSet();
                while (resultSet.next()) {
                    value = resultSet.getString(1);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("Owner",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(2);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("LockByUser",
                            resultSet.wasNull() ? null : value.trim()));
                    value = resultSet.getString(3);
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("FinalizedBy",
                            resultSet.wasNull() ? null : value.trim()));
                }

            }

            // The fourth result set holds the sub-folder, document and referenced-document counts,
            // written exactly as the procedure returns them.
            if ((status >= 0) && (callableStatement.getMoreResults())) {
                resultSet = callableStatement.getResultSet();
                while (resultSet.next()) {
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("NoOfSubFolders",
                    		String.valueOf(resultSet.getInt(1))));
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("NoOfDocuments",
                    		String.valueOf(resultSet.getInt(2))));
                    outputXMLBuffer.append(outputXMLResponse.writeValueOf("NoOfReferencedDocuments",
                    		String.valueOf(resultSet.getInt(3))));
                }
            }

            // The fifth result set is wrapped in DataDefinition and Fields elements, with one
            // Field per row. Unlike the folder row, NULL names and values here are written as
            // empty strings. The Folder close tag is appended whenever status is non-negative,
            // even when this result set is absent.
            if (status >= 0) {
                if (callableStatement.getMoreResults()) {
                    resultSet = callableStatement.getResultSet();
                    outputXMLBuffer.append("<DataDefinition>");
                    int fieldCount = 0;
                    outputXMLBuffer.append("<Fields>\n");
                    while (resultSet.next()) {
                        value = resultSet.getString(1);

                        String strDataDefName = resultSet.wasNull() ? null : value.trim();

                        outputXMLBuffer.append("<Field>\n");

                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("IndexId",
                                String.valueOf(resultSet.getInt(3))));
                        value = resultSet.getString(4);
                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("IndexName",
                                resultSet.wasNull() ? "" : value.trim()));
                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("IndexType",
                                String.valueOf(resultSet.getString(5).charAt(0))));
                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("IndexLength",
                                String.valueOf(resultSet.getInt(6))));
                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("IndexAttribute",
                                String.valueOf(resultSet.getInt(7))));
                        value = resultSet.getString(8);
                        outputXMLBuffer.append(outputXMLResponse.writeValueOf("IndexValue",
                                resultSet.wasNull() ? "" : value.trim()));

                        outputXMLBuffer.append("</Field>\n");
                    }
                    outputXMLBuffer.append("</Fields>\n");
                    outputXMLBuffer.append("</DataDefinition>\n");
                }
                outputXMLBuffer.append("</Folder>\n");
            }

            // folderExists becomes true when the sixth result set has at least one row. The text
            // field updates need it together with status 0.
            boolean folderExists = false;
            if ((status >= 0) && (callableStatement.getMoreResults())) {
                resultSet = callableStatement.getResultSet();
                if (resultSet.next()) {
                    folderExists = true;
                }
            }

            if (status >= 0) {
                // Text fields are written directly into the data definition table
                String filedValues4Search = new String(filedValues1);
                // The updates run only when there are text entries, status is exactly 0 and the
                // existence check found a row; a positive status skips them.
                if ((!filedValues4Search.equals("")) && (status == 0) && (folderExists)) {
                    PreparedStatement pstmtSefFD = null;
                    StringTokenizer fieldTokenizer = new StringTokenizer(
                    		filedValues4Search, JTSConstant.Char252);

                    // The table name comes from the integer dataDefinitionIndex, giving DDT_12 for
                    // index 12. The column comes from the parsed index id, giving FIELD_5 for id
                    // 5. Parsing the id to an int keeps the column name numeric, and a non-numeric
                    // id fails with -1012.
                    String strDataDefTable = "DDT_" + dataDefinitionIndex;
                    String strColumnName = null;
                    String strColumnValue = "";
                    StringTokenizer stToken = null;

                    try {
                    // Each Char252-terminated entry is split on Char255 into id and value. It is
                    // then sent as its own UPDATE of the folder's row, selected by foldDocFlag 'F'
                    // and folderIndex.
                    while (fieldTokenizer.hasMoreTokens()) {
                        String strLine = fieldTokenizer.nextToken();
                         stToken = new StringTokenizer(strLine,
                                JTSConstant.Char255);
                        if (stToken.hasMoreTokens()) {
                            strColumnName = "FIELD_" + Integer.parseInt(stToken.nextToken());
                        }

                        if (stToken.hasMoreTokens()) {
                            strColumnValue = stToken.nextToken();
                        }
                        String temporaryValue = "UPDATE " + strDataDefTable + " SET " + strColumnName + " = ?" + " WHERE " + "foldDocFlag = 'F' " + " AND " + "foldDocIndex = ?";
                        // A new statement is prepared for each field because the column name is
                        // part of the SQL text. It is closed and nulled after each update, so the
                        // finally block closes only one left open by an exception.
                        pstmtSefFD = dbCon.prepareStatement(temporaryValue);

                        if (!strColumnValue.equals("")) {
                            byte[] bytes = new byte[strColumnValue.length()];
                            bytes = strColumnValue.getBytes();
                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                                    bytes);
                            // The value is bound as a character stream with its length, and an
                            // empty value becomes a CLOB NULL.
                            pstmtSefFD.setCharacterStream(1, new StringReader(
                                    strColumnValue), strColumnValue.length());
                        } else {
                            pstmtSefFD.setNull(1, Types.CLOB);
                        }
                        pstmtSefFD.setInt(2, folderIndex);

                        pstmtSefFD.executeUpdate();
                        pstmtSefFD.close();
                        pstmtSefFD = null;
                    }
                    } finally {
                        if (pstmtSefFD != null) {
                            try {
                                pstmtSefFD.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            } else if ((status == -50021) || (status == -50026) || (status == -50147) || (status == -50190)) {
                // For these statuses the lock message is written both as Error and as LockMessage,
                // and LockByUser carries the numeric user id read from column 2.
                outputXMLBuffer.append(outputXMLResponse.writeValueOf("Error", lockMessage));
                outputXMLBuffer.append(outputXMLResponse.writeValueOf("LockByUser",
                        String.valueOf(lockedUserDBId)));
                outputXMLBuffer.append(outputXMLResponse.writeValueOf("LockMessage", lockMessage));
            } else if (status == -50137) {
                // Status -50137 adds the message from JTSDBError.getMessage for the code, together
                // with the field name read from column 3.
                errorDescription = JTSDBError.getMessage(status, dbCon, userDBId);
                outputXMLBuffer.append(outputXMLResponse.writeValueOf("Error", errorDescription));
                outputXMLBuffer.append(outputXMLResponse.writeValueOf("FieldName", errorField.trim()));
            } else {
                // Any other negative status is reported with JTSDBError.getMessage for the status,
                // the connection and the user.
                errorDescription = JTSDBError.getMessage(status, dbCon, userDBId);
                outputXMLBuffer.append(outputXMLResponse.writeValueOf("Error", errorDescription));
            }

            outputXMLBuffer.append(outputXMLResponse.closeOutputFile("NGOAddFolder"));

            // It is closed and nulled here so that the finally block does not close it a second
            // time.
            callableStatement.close();
            callableStatement = null;
        } catch (SQLException ex) {
            // Database errors map to -1003. A driver error code of 0 with SQLState 08S01, the
            // standard state for a communication link failure, gets a JTSSQLError message with the
            // state appended. Error code 0 with any other state leaves the message null, and a
            // non-zero code passes the driver's message through.
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1003;
            if (ex.getErrorCode() == 0) {
                if (ex.getSQLState().equalsIgnoreCase("08S01")) {
                    jtsErrorMsg = new JTSSQLError(ex.getSQLState()).getMessage();
                    jtsErrorMsg = jtsErrorMsg + "(SQL State : " + ex.getSQLState() + ")";
                }
            } else {
                jtsErrorMsg = ex.getMessage();
            }
        } catch (NumberFormatException ex) {
            // Malformed numbers from the request, such as UserDBId or OwnerIndex, map to -1012
            // with no message.
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1012;
        } catch (NullPointerException ex) {
            // A NullPointerException maps to -1001, also with no message.
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1001;

        } catch (Exception ex) {
            // Any other exception maps to -1000, with its toString as the message.
            DatabaseTransactionServer.errorlog.debug("", ex);
            jtsErrorCode = -1000;
            jtsErrorMsg = ex.toString();
        } catch (Error ex) {
            // Errors are caught as well and mapped to -1000, but unlike the other branches they
            // are not written to the error log.
            jtsErrorCode = -1000;
            jtsErrorMsg = ex.toString();
        } finally {
            // Failures while closing are ignored, so they cannot replace the result or the error
            // decided above.
            try {
                if (callableStatement != null) {
                    callableStatement.close();
                    callableStatement = null;
                }
            } catch (Exception e) {
            }
            // Throwing or returning from the finally block settles the outcome: a set error code
            // produces a JTSException, otherwise the built XML is returned.
            if (jtsErrorCode != 0) {
                throw new JTSException(jtsErrorCode, jtsErrorMsg);
            } else {
                return outputXMLBuffer.toString();
            }
        }
    }

    /**
     * Returns a one-character string that does not occur in text, starting at U+00B7 and stepping
     * up one character value at a time. Empty text gives U+00B7, and text containing U+00B7 but
     * not U+00B8 gives U+00B8.
     */
    private static String chunkDelimiter(String text) {
        char c = '\u00b7';
        while (text.indexOf(c) >= 0) {
            c++;
        }
        return String.valueOf(c);
    }
}
