/*
 * Creates a folder by calling the PRTAddFolder stored procedure and returns the outcome as an XML
 * response string. Request values come from the parser, and most empty values go to the procedure
 * as SQL NULL; the DataDefinition fields are packed into one delimited character stream. After the
 * call, the status out-parameter chooses between an error block and a Folder block built from
 * three returned cursors. For fields with IndexType T, the values are then written again, one by
 * one, into the DDT_ table of the new folder's data definition. Every caught failure is turned
 * into a JTSException with a fixed code once the statement is closed.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleTypes;

public class  NGOAddFolder extends NGOServerInterface 
{

   public String execute(Connection con, XMLParser xmlparser,XMLGenerator xmlgen) throws JTSException
   {
      // Delegates to the four-argument overload and passes 'Y' as finalize.
      return execute(con, xmlparser, xmlgen, 'Y');
   }

   /**
    * Builds and runs the procedure call, then writes the response. The return value is reached
    * only when errCode stays 0, because the finally block throws for any other value.
    */
   public String execute(Connection con, XMLParser xmlparser,XMLGenerator xmlgen, char finalize) throws JTSException{
      int errCode  = 0;
      String errMsg   = null;
      String paramValue = null;
      int  dataDefIndex = 0;
      int folderIndex  = 0;
      int fieldStart   = 0;
      int fieldEnd     = 0;
      int start     = 0;
      int end       = 0;
      int indexId    = 0;
      String indexValue = null;
      StringBuffer outputXML = null;
      List<String[]> typeIndices = null;
      CallableStatement ccallstmt = null;
      try
      {
         // There are 29 placeholders. Positions 1-18, 25, 28 and 29 are bound as inputs, and
         // 19-24, 26 and 27 are registered below as outputs, so the bind order must match the
         // procedure's parameter list.
         ccallstmt = con.prepareCall( "{call PRTAddFolder(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
         // A non-numeric UserDBId raises NumberFormatException, which ends as code -1012. The
         // parsed id is reused later to look up the error text.
         int userDBId = Integer.parseInt(xmlparser.getValueOf("UserDBId"));
         ccallstmt.setInt(1, userDBId);
         ccallstmt.setString(2, DatabaseTransactionServer.hostName);
         paramValue = xmlparser.getValueOf("CreationDateTime");
         // An empty request value counts as absent and is sent as SQL NULL rather than as an empty
         // string; most optional inputs below follow this pattern.
         if(paramValue.equals(""))
            ccallstmt.setNull(3, Types.CHAR);
         else
            ccallstmt.setString(3, paramValue);
         paramValue = xmlparser.getValueOf("ParentFolderIndex");
         // Unlike the other optional inputs, an empty ParentFolderIndex is sent as 0 instead of
         // NULL.
         if(paramValue.equals(""))
            ccallstmt.setInt(4, 0);
         else
            ccallstmt.setInt(4, Integer.parseInt(paramValue));
         paramValue = xmlparser.getValueOf("FolderName");
         if(paramValue.equals(""))
            ccallstmt.setNull(5, Types.CHAR);
         else
            ccallstmt.setString(5, paramValue);
         paramValue = xmlparser.getValueOf("AccessType");
         if(paramValue.equals(""))
            ccallstmt.setNull(6, Types.CHAR);
         else
            ccallstmt.setString(6, paramValue);
         paramValue = xmlparser.getValueOf("ImageVolumeIndex");
         if(paramValue.equals(""))
            ccallstmt.setNull(7, Types.INTEGER);
         else
            ccallstmt.setInt(7, Integer.parseInt(paramValue));
         paramValue = xmlparser.getValueOf("FolderType");
         if(paramValue.equals(""))
            ccallstmt.setNull(8, Types.CHAR);
         else
            ccallstmt.setString(8, paramValue);
         paramValue = xmlparser.getValueOf("VersionFlag");
         if(paramValue.equals(""))
            ccallstmt.setNull(9, Types.CHAR);
         else
            ccallstmt.setString(9, paramValue);
         paramValue = xmlparser.getValueOf("Comment");
         if(paramValue.equals(""))
            ccallstmt.setNull(10, Types.CHAR);
         else
            ccallstmt.setString(10, paramValue);
         paramValue = xmlparser.getValueOf("DataDefName");
         if(paramValue.equals(""))
            ccallstmt.setNull(11, Types.CHAR);
         else
            ccallstmt.setString(11, paramValue);
         // start and end are positions in the request that bound the search for Field elements
         // inside the first DataDefinition element.
         start = xmlparser.getStartIndex("DataDefinition", 0, 0);
         end = xmlparser.getEndIndex("DataDefinition", start, 0);
         int noOfFields = xmlparser.getNoOfFields("Field", start, end);
         if(noOfFields > 0) {
            typeIndices = new ArrayList<String[]>();
            outputXML = new StringBuffer(250);
            // Each pass finds the next Field after start, then moves start to that field's end, so
            // the following getStartIndex call finds the next field.
            while(noOfFields > 0) {
               fieldStart = xmlparser.getStartIndex("Field", start, end);
               fieldEnd = xmlparser.getEndIndex("Field", fieldStart, end);
               indexId = Integer.parseInt(xmlparser.getValueOf( "IndexId", fieldStart, end));
               indexValue = xmlparser.getValueOf( "IndexValue", fieldStart, end);
               paramValue = xmlparser.getValueOf( "IndexType", fieldStart, end);
               // Fields of type T (any case) are also kept in typeIndices so their values can be
               // written to the data definition table once the folder index is known. Both
               // branches append id, the Char255 constant, value and the Char252 constant; for
               // example, fields (3,"abc") and (5,"") give 3, Char255, abc, Char252, 5, Char255,
               // Char252.
               if(paramValue.equalsIgnoreCase("T")) {
                  // The saved pair holds the id as text, and an empty value is stored as a single
                  // space; only the stream sent to the procedure keeps the empty value as it is.
                  typeIndices.add(new String[] {String.valueOf(indexId), indexValue.equals("")?" ":indexValue});
                  outputXML.append(indexId);
                  outputXML.append(JTSConstant.Char255);
                  outputXML.append(indexValue);
                  outputXML.append(JTSConstant.Char252);
               }
               else {
                  outputXML.append(indexId);
                  outputXML.append(JTSConstant.Char255);
                  outputXML.append(indexValue);
                  outputXML.append(JTSConstant.Char252);
               }
               start = fieldEnd;
               noOfFields--;
            }
            // The packed field list is bound as a character stream with its exact length. When no
            // Field is present, parameter 12 is bound as NULL instead.
            ccallstmt.setCharacterStream(12, new StringReader(outputXML.toString()), outputXML.toString().length());
         }
         else {
            ccallstmt.setNull(12, Types.LONGVARCHAR);
         }
         // OwnerIndex is parsed as a short, so text that is not a number or lies outside the short
         // range raises NumberFormatException (-1012).
         paramValue = xmlparser.getValueOf("OwnerIndex");
         if(paramValue.equals(""))
            ccallstmt.setNull(13, Types.SMALLINT);
         else
            ccallstmt.setShort(13, Short.parseShort(paramValue));
         paramValue = xmlparser.getValueOf("LogGeneration");
         if(paramValue.equals(""))
            ccallstmt.setNull(14, Types.CHAR);
         else
            ccallstmt.setString(14, paramValue);
         paramValue = xmlparser.getValueOf("ExpiryDateTime");
         if(paramValue.equals(""))
            ccallstmt.setNull(15, Types.CHAR);
         else
            ccallstmt.setString(15, paramValue);
         paramValue = xmlparser.getValueOf("NameLength");
         if(paramValue.equals(""))
            ccallstmt.setNull(16, Types.INTEGER);
         else
            ccallstmt.setInt(16, Integer.parseInt(paramValue));
         paramValue = xmlparser.getValueOf("LimitCount");
         if(paramValue.equals(""))
            ccallstmt.setNull(17, Types.INTEGER);
         else
            ccallstmt.setInt(17, Integer.parseInt(paramValue));
         paramValue = xmlparser.getValueOf("EnableFTSFlag");
         if(paramValue.equals(""))
            ccallstmt.setNull(18, Types.CHAR);
         else
            ccallstmt.setString(18, paramValue);

         // Output 19 is the status and 20 the login user rights. Output 21 is a field name that is
         // read only for one error code, and outputs 22-24 are cursors for the folder row, the
         // owner details and the counts.
         ccallstmt.registerOutParameter(19, Types.INTEGER);
         ccallstmt.registerOutParameter(20, Types.CHAR);
         ccallstmt.registerOutParameter(21, Types.CHAR);
         ccallstmt.registerOutParameter(22, OracleTypes.CURSOR);
         ccallstmt.registerOutParameter(23, OracleTypes.CURSOR);
         ccallstmt.registerOutParameter(24, OracleTypes.CURSOR);
         paramValue = xmlparser.getValueOf("DuplicateName");
         if(paramValue.equals(""))
            ccallstmt.setNull(25, Types.CHAR);
         else
            ccallstmt.setString(25, paramValue);
         // Outputs 26 and 27 give a lock user and a lock message, and they are read only for four
         // error codes.
         ccallstmt.registerOutParameter(26, Types.INTEGER);
         ccallstmt.registerOutParameter(27, Types.CHAR);
         paramValue = xmlparser.getValueOf("TransactionRequired");
         if(paramValue.equals(""))
            ccallstmt.setNull(28, Types.CHAR);
         else
            ccallstmt.setString(28, paramValue);
         paramValue = xmlparser.getValueOf("OwnerInheritanceFlag");
         if(paramValue.equals(""))
            ccallstmt.setNull(29, Types.CHAR);
         else
            ccallstmt.setString(29, paramValue);

         // The timeout is looked up by the request's CabinetName, so the limit can differ from one
         // cabinet to another.
         ccallstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlparser.getValueOf("CabinetName")));
         ccallstmt.execute();

         // A negative status selects the error block. Zero or a positive value selects the Folder
         // block.
         int errorCode = ccallstmt.getInt(19);

         outputXML = new StringBuffer(500);
         outputXML.append(xmlgen.createOutputFile("NGOAddFolder"));
         outputXML.append(xmlgen.writeValueOf("Status",String.valueOf(errorCode)));
         if(errorCode < 0) {
            // The error text is looked up from the status code through the same connection and
            // user id.
            outputXML.append(xmlgen.writeValueOf("Error",JTSDBError.getMessage(errorCode, con, userDBId)));
            // These specific codes add extra out values to the error response.
            if(errorCode == -50137)
               outputXML.append(xmlgen.writeValueOf("FieldName", ccallstmt.getString(21)));
            else if(errorCode == -50021 || errorCode == -50026 ||
               errorCode == -50147 || errorCode == -50190){
               outputXML.append(xmlgen.writeValueOf("LockByUser", String.valueOf(ccallstmt.getInt(26))));
               paramValue = ccallstmt.getString(27);
               // wasNull must be called right after getString because it reports only on the last
               // value read. A NULL message is written as null rather than trimmed, since trimming
               // null would throw.
               outputXML.append(xmlgen.writeValueOf("LockMessage", ccallstmt.wasNull()?null:paramValue.trim()));
            }
         }
         else {
            outputXML.append("<Folder>\n");
            paramValue = ccallstmt.getString(20);
            outputXML.append(xmlgen.writeValueOf("LoginUserRights", ccallstmt.wasNull()?null:paramValue.trim()));
            // The cursor out-parameter is returned as a ResultSet, and only its first row is read.
            ResultSet rsFolder = (ResultSet)ccallstmt.getObject(22);
            if(rsFolder.next())
            {
               // folderIndex and dataDefIndex are kept for the DDT_ update below. If the cursor
               // has no row, both stay 0.
               folderIndex = rsFolder.getInt(1);
               outputXML.append(xmlgen.writeValueOf("FolderIndex",String.valueOf(folderIndex)));
               outputXML.append(xmlgen.writeValueOf("ParentFolderIndex",String.valueOf(rsFolder.getInt(2))));
               paramValue = rsFolder.getString(3);
               outputXML.append(xmlgen.writeValueOf("FolderName", rsFolder.wasNull()?null:paramValue.trim()));
               outputXML.append(xmlgen.writeValueOf("OwnerIndex",String.valueOf(rsFolder.getShort(4))));
               paramValue = rsFolder.getString(5);
               outputXML.append(xmlgen.writeValueOf("CreationDateTime", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(6);
               outputXML.append(xmlgen.writeValueOf("RevisedDateTime", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(7);
               outputXML.append(xmlgen.writeValueOf("AccessDateTime", rsFolder.wasNull()?null:paramValue.trim()));
               dataDefIndex = rsFolder.getInt(8);
               outputXML.append(xmlgen.writeValueOf("DataDefinitionIndex", String.valueOf(dataDefIndex)));
               paramValue = rsFolder.getString(9);
               // A flag column is written as its first character. When the column is NULL, the
               // conditional's type is char, so the constant 0 becomes the character with code 0
               // and not the text "0". An empty non-null string would throw
               // StringIndexOutOfBoundsException, which is caught as code -1000.
               outputXML.append(xmlgen.writeValueOf("AccessType", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               outputXML.append(xmlgen.writeValueOf("ImageVolumeIndex", String.valueOf(rsFolder.getInt(10))));
               paramValue = rsFolder.getString(11);
               outputXML.append(xmlgen.writeValueOf("FolderType", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(12);
               outputXML.append(xmlgen.writeValueOf("FolderLock",String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(14);
               outputXML.append(xmlgen.writeValueOf("Location", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(15);
               outputXML.append(xmlgen.writeValueOf("DeletedDateTime", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(16);
               outputXML.append(xmlgen.writeValueOf("VersionFlag", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(17);
               outputXML.append(xmlgen.writeValueOf("ExpiryDateTime", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(18);
               outputXML.append(xmlgen.writeValueOf("Comment", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(20);
               outputXML.append(xmlgen.writeValueOf("ACL", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(21);
               outputXML.append(xmlgen.writeValueOf("FinalizedFlag", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(22);
               outputXML.append(xmlgen.writeValueOf("FinalizedDateTime", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(24);
               outputXML.append(xmlgen.writeValueOf("ACLMoreFlag", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(25);
               outputXML.append(xmlgen.writeValueOf("EnableFTS", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
               paramValue = rsFolder.getString(26);
               outputXML.append(xmlgen.writeValueOf("LockMessage", rsFolder.wasNull()?null:paramValue.trim()));
               paramValue = rsFolder.getString(27);
               outputXML.append(xmlgen.writeValueOf("OwnerInheritance", String.valueOf(rsFolder.wasNull()?0:paramValue.charAt(0))));
            }
            // Each cursor is closed once its single row has been read, before the next cursor
            // out-parameter is fetched.
            rsFolder.close();
            // This cursor's first row supplies the owner, the lock user and the finalizer names.
            ResultSet rsFolderOwner = (ResultSet)ccallstmt.getObject(23);
            if(rsFolderOwner.next())
            {
               paramValue = rsFolderOwner.getString(1);
               outputXML.append(xmlgen.writeValueOf("Owner", rsFolderOwner.wasNull()?null:paramValue.trim()));
               paramValue = rsFolderOwner.getString(2);
               outputXML.append(xmlgen.writeValueOf("LockByUser", rsFolderOwner.wasNull()?null:paramValue.trim()));
               paramValue = rsFolderOwner.getString(3);
               outputXML.append(xmlgen.writeValueOf("FinalizedBy", rsFolderOwner.wasNull()?null:paramValue.trim()));
            }
            rsFolderOwner.close();
            // This cursor's first row supplies the counts of subfolders, documents and referenced
            // documents.
            ResultSet rsSFFolderDoc = (ResultSet)ccallstmt.getObject(24);
            if(rsSFFolderDoc.next())
            {
               outputXML.append(xmlgen.writeValueOf("NoOfSubFolders", String.valueOf(rsSFFolderDoc.getInt(1))));
               outputXML.append(xmlgen.writeValueOf("NoOfDocuments", String.valueOf(rsSFFolderDoc.getInt(2))));
               outputXML.append(xmlgen.writeValueOf("NoOfReferencedDocuments", String.valueOf(rsSFFolderDoc.getInt(3))));
            }
            rsSFFolderDoc.close();
            outputXML.append("</Folder>\n");
            // Text-type index values are written separately into the data definition table
            if(typeIndices != null) {
               PreparedStatement cstmt = null;
               StringBuffer strValue = new StringBuffer(50);
               // The statement text takes the form Update DDT_<dataDefIndex> Set Field_<indexId> =
               // ? Where FoldDocFlag = 'F' and FoldDocIndex = <folderIndex>. For example, data
               // definition 7, index 12 and folder 345 give Update DDT_7 Set Field_12 = ? Where
               // FoldDocFlag = 'F' and FoldDocIndex = 345.
               strValue.append("Update DDT_");
               strValue.append(dataDefIndex);
               strValue.append(" Set Field_");
               // The prefix length is saved so that each pass can cut the buffer back to Update
               // DDT_n Set Field_ and append only that field's part.
               int prefixLength = strValue.length();
               String value = null;
               try {
               for(String[] typeIndex : typeIndices) {
                  strValue.setLength(prefixLength);
                  strValue.append(typeIndex[0]);
                  strValue.append(" = ? Where FoldDocFlag = 'F' and FoldDocIndex = ");
                  strValue.append(folderIndex);
                  cstmt = con.prepareStatement(strValue.toString());
                  value = typeIndex[1];
                  // The value is bound as a character stream with its length.
                  cstmt.setCharacterStream(1, new StringReader(value), value.length());
                  cstmt.execute();
                  cstmt.close();
                  // Setting cstmt to null after a successful close leaves the finally block to
                  // close only a statement whose execute failed partway through the loop.
                  cstmt = null;
               }
               } finally {
                  if(cstmt != null) {
                     try {
                        // Errors from this close are ignored, so the original exception still
                        // reaches the outer handlers.
                        cstmt.close();
                     } catch(Exception e) {}
                  }
               }
            }
         }
         // The closing tag is appended on both the success path and the error path.
         outputXML.append(xmlgen.closeOutputFile("NGOAddFolder"));
      } catch(SQLException sqlex) {
         DatabaseTransactionServer.errorlog.debug("", sqlex);
         // Caught failures map as follows: SQL errors give -1003 with the driver message,
         // NumberFormatException gives -1012, NullPointerException gives -1001, and any other
         // Exception or Error gives -1000 with its text.
         errCode = -1003;
         errMsg = sqlex.getMessage();
      } catch(NumberFormatException nfe) {
         DatabaseTransactionServer.errorlog.debug("", nfe);
         errCode = -1012;
      } catch( NullPointerException ne ) {
         DatabaseTransactionServer.errorlog.debug("", ne);
         errCode = -1001;
      } catch( Exception ex ) {
         DatabaseTransactionServer.errorlog.debug("", ex);
         errCode = -1000;
         errMsg = ex.toString();
      } catch( Error er ) {
         DatabaseTransactionServer.errorlog.debug("", er);
         errCode = -1000;
         errMsg = er.toString();
      } finally{
         try {
            if(ccallstmt != null) {
               ccallstmt.close();
               ccallstmt = null;
        }
         } catch(Exception e) {}
         // The throw comes after the statement is closed, so every caught failure reaches the
         // caller as a JTSException and the return below is skipped.
         if(errCode != 0)
            throw new JTSException(errCode, errMsg);
      }
      // outputXML is always assigned when errCode is still 0 here, because every path that
      // completes the try block builds it.
      return outputXML.toString();
   }
}
