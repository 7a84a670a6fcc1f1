/*
 * Answers a document-list request by binding request values to the 23 parameters of
 * PRTGetDocumentList3 and turning its result sets into reply XML. The result sets are read in a
 * fixed order with getMoreResults: status, document rows, fetch counts, then folder references and
 * their counts (only if requested), then field rows (only if DataAlsoFlag is Y or y). Each
 * document with a data definition gets a DocumentEntry holding a buffer offset. Its field values
 * are later read from a DDT_ table and spliced in at that offset. Any failure is logged and
 * rethrown as JTSException with a numeric code.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NGOGetDocumentListExt extends NGOServerInterface {
	/**
	 * Returns the whole reply XML or throws JTSException; it closes the statements it creates but
	 * never the connection.
	 */
	public String execute(Connection con, XMLParser p_objXMLParser,
                  XMLGenerator p_objOutputXML)
      throws JTSException
  {
		CallableStatement cstmt;
    StringBuffer strBuff = null;
    cstmt = null;
    // Stays 0 on success; each catch sets it, and the finally block throws only when it is
    // non-zero.
    int iErrorCode = 0;
    String sErrorDesc = null;
    ResultSet rs = null;
    int iStatus = 0;
    int i = 0;
    try {
      String sCabinetName = p_objXMLParser.getValueOf("CabinetName");
      int iUserDBId = Integer.parseInt(p_objXMLParser.getValueOf("UserDBId"));
      String sCurrentDateTime = p_objXMLParser.getValueOf("CurrentDateTime");

      String sFolderIndex = p_objXMLParser.getValueOf("FolderIndex");
      // Optional numeric inputs map an empty value to 0, which the binding code turns into SQL
      // NULL; for example FolderIndex "" gives 0 and parameter 4 is bound as NULL.
      int iFolderIndex = sFolderIndex.equals("") ? 0 : Integer.parseInt(sFolderIndex);

      String sDocumentIndex = p_objXMLParser.getValueOf("DocumentIndex");
      int iDocumentIndex = sDocumentIndex.equals("") ? 0 : Integer.parseInt(sDocumentIndex);

      String sPreviousIndex = p_objXMLParser.getValueOf("PreviousIndex");
      int iPreviousIndex = sPreviousIndex.equals("") ? 0 : Integer.parseInt(sPreviousIndex);

      String sLastSortField = p_objXMLParser.getValueOf("LastSortField");

      String sStartPos = p_objXMLParser.getValueOf("StartPos");
      // StartPos, RefOrderBy and NoOfReferenceToFetch are trimmed before parsing; the other
      // numeric inputs are not, and Integer.parseInt or Short.parseShort reject surrounding spaces
      // with NumberFormatException, giving code -1012.
      short iStartPos = sStartPos.equals("") ? 0 : Short.parseShort(sStartPos.trim());

      // NoOfRecordsToFetch has no empty check, so an empty value throws NumberFormatException and
      // ends in code -1012.
      short iNoOfRecordsToFetch = Short.parseShort(p_objXMLParser.getValueOf("NoOfRecordsToFetch"));
      // Values outside 0..batch size are replaced by the batch size; with a batch size of 100,
      // requests of 250 or -5 both become 100, while 40 stays 40.
      if ((iNoOfRecordsToFetch <= ServerProperty.getReference().getBatchSize()) && (iNoOfRecordsToFetch >= 0))
        iNoOfRecordsToFetch = iNoOfRecordsToFetch;
      else {
        iNoOfRecordsToFetch = ServerProperty.getReference().getBatchSize();
      }
      short iOrderBy = Short.parseShort(p_objXMLParser.getValueOf("OrderBy"));

      String sSortOrder = p_objXMLParser.getValueOf("SortOrder");
      // An empty sort order defaults to 'A'; otherwise only the first character is used, so "Desc"
      // becomes 'D'.
      char cSortOrder = sSortOrder.equals("") ? 'A' : sSortOrder.charAt(0);

      // DataAlsoFlag is required: charAt(0) on an empty value throws
      // StringIndexOutOfBoundsException, which the generic handler reports as code -1000.
      char cDataAlsoFlag = p_objXMLParser.getValueOf("DataAlsoFlag").charAt(0);

      String sReferenceFlag = p_objXMLParser.getValueOf("ReferenceFlag");
      // Optional flags use '\0' to mean absent, and the binding code tests them with != 0 to send
      // SQL NULL instead.
      char cReferenceFlag = sReferenceFlag.equals("") ? '\0' : sReferenceFlag.charAt(0);

      String sAnnotationFlag = p_objXMLParser.getValueOf("AnnotationFlag");
      char cAnnotationFlag = sAnnotationFlag.equals("") ? '\0' : sAnnotationFlag.charAt(0);

      String sLinkDocFlag = p_objXMLParser.getValueOf("LinkDocFlag");
      char cLinkDocFlag = sLinkDocFlag.equals("") ? '\0' : sLinkDocFlag.charAt(0);

      String sPreviousRefIndex = p_objXMLParser.getValueOf("PreviousRefIndex");
      int iPreviousRefIndex = sPreviousRefIndex.equals("") ? 0 : Integer.parseInt(sPreviousRefIndex);

      String strLastRefField = p_objXMLParser.getValueOf("LastRefField");

      String sRefOrderBy = p_objXMLParser.getValueOf("RefOrderBy");
      short iRefOrderBy = sRefOrderBy.equals("") ? 0 : Short.parseShort(sRefOrderBy.trim());

      String sRefSortOrder = p_objXMLParser.getValueOf("RefSortOrder");
      char cRefSortOrder = sRefSortOrder.equals("") ? 'A' : sRefSortOrder.charAt(0);

      String sNoOfReferenceToFetch = p_objXMLParser.getValueOf("NoOfReferenceToFetch");
      short iNoOfReferenceToFetch = sNoOfReferenceToFetch.equals("") ? 0 : Short.parseShort(sNoOfReferenceToFetch.trim());
      // References are capped at 50, so a request of 80 becomes 50; zero or negative values pass
      // through and are bound as NULL below.
      iNoOfReferenceToFetch = (iNoOfReferenceToFetch < 50 ? iNoOfReferenceToFetch : 50);

      String sRecursiveFlag = p_objXMLParser.getValueOf("RecursiveFlag");
      char cRecursiveFlag = sRecursiveFlag.equals("") ? '\0' : sRecursiveFlag.charAt(0);

      String strDocumentType = p_objXMLParser.getValueOf("DocumentType");

      String sThumbNailAlsoFlag = p_objXMLParser.getValueOf("ThumbNailAlsoFlag");
      char cThumbNailAlsoFlag = sThumbNailAlsoFlag.equals("") ? '\0' : sThumbNailAlsoFlag.charAt(0);

      // The 23 placeholders are bound strictly by position, so adding or reordering a parameter
      // means changing this string and every index that follows.
      String sStmt = "exec PRTGetDocumentList3 ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

      cstmt = con.prepareCall(sStmt);

      // Parameter 2 is this server's host name, taken from DatabaseTransactionServer rather than
      // from the request.
      cstmt.setInt(1, iUserDBId);
      cstmt.setString(2, DatabaseTransactionServer.hostName);
      // The second argument of setNull is a java.sql.Types code; this method uses 1 (CHAR) for
      // text, 4 (INTEGER) for int indexes and 5 (SMALLINT) for short values.
      if (sCurrentDateTime.equals(""))
        cstmt.setNull(3, 1);
      else {
        cstmt.setString(3, sCurrentDateTime);
      }

      // Indexes of 0 or less are sent as NULL, not as 0.
      if (iFolderIndex > 0)
        cstmt.setInt(4, iFolderIndex);
      else {
        cstmt.setNull(4, 4);
      }
      if (iDocumentIndex > 0)
        cstmt.setInt(5, iDocumentIndex);
      else {
        cstmt.setNull(5, 4);
      }
      if (strDocumentType.equals(""))
        cstmt.setNull(6, 1);
      else {
        // Text values and single-character flags get one trailing space appended, so sort order
        // 'D' is sent as "D ".
        cstmt.setString(6, strDocumentType + " ");
      }
      if (iStartPos > 0)
        cstmt.setShort(7, iStartPos);
      else {
        cstmt.setNull(7, 5);
      }
      if (iOrderBy > 0)
        cstmt.setShort(8, iOrderBy);
      else {
        cstmt.setNull(8, 5);
      }
      if (cSortOrder != 0)
        cstmt.setString(9, cSortOrder + " ");
      else {
        cstmt.setString(9, "A ");
      }
      // PreviousIndex is always bound as an int, so an absent value reaches the procedure as 0
      // rather than NULL; PreviousRefIndex at parameter 17 works the same way.
      cstmt.setInt(10, iPreviousIndex);
      if (sLastSortField.equals(""))
        cstmt.setNull(11, 1);
      else {
        cstmt.setString(11, sLastSortField + " ");
      }
      if (cDataAlsoFlag != 0)
        cstmt.setString(12, cDataAlsoFlag + " ");
      else {
        cstmt.setNull(12, 1);
      }
      cstmt.setShort(13, iNoOfRecordsToFetch);
      if (cReferenceFlag != 0)
        cstmt.setString(14, cReferenceFlag + " ");
      else {
        cstmt.setNull(14, 1);
      }
      if (cAnnotationFlag != 0)
        cstmt.setString(15, cAnnotationFlag + " ");
      else {
        cstmt.setNull(15, 1);
      }
      if (cLinkDocFlag != 0)
        cstmt.setString(16, cLinkDocFlag + " ");
      else {
        cstmt.setNull(16, 1);
      }
      cstmt.setInt(17, iPreviousRefIndex);
      if (strLastRefField.equals(""))
        cstmt.setNull(18, 1);
      else {
        cstmt.setString(18, strLastRefField + " ");
      }
      if (iRefOrderBy > 0)
        cstmt.setShort(19, iRefOrderBy);
      else {
        cstmt.setNull(19, 5);
      }
      if (cRefSortOrder != 0)
        cstmt.setString(20, cRefSortOrder + " ");
      else {
        cstmt.setString(20, "A ");
      }
      if (iNoOfReferenceToFetch > 0)
        cstmt.setShort(21, iNoOfReferenceToFetch);
      else {
        cstmt.setNull(21, 5);
      }
      if (cRecursiveFlag != 0)
        cstmt.setString(22, cRecursiveFlag + " ");
      else {
        cstmt.setNull(22, 1);
      }
      // Unlike the other flags, the thumbnail flag is sent without a trailing space.
      if (cThumbNailAlsoFlag != 0)
        cstmt.setString(23, cThumbNailAlsoFlag + "");
      else {
        cstmt.setNull(23, 1);
      }

      // The query timeout is looked up per cabinet name in the server properties.
      cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
      cstmt.execute();
      // The first result set carries the status in column 1; if it is missing or empty, iStatus
      // stays 0 and the call is treated as successful.
      rs = cstmt.getResultSet();
      if ((rs != null) && 
        (rs.next())) {
        iStatus = rs.getInt(1);
      }

      // Status -50112 is written as 0, but iStatus keeps the raw value, so that case still takes
      // the error branch and gets an Error element; other negative values are written unchanged.
      int iStatus1 = iStatus == -50112 ? 0 : iStatus;
      strBuff = new StringBuffer(500);
      strBuff.append(p_objOutputXML.createOutputFile("NGOGetDocumentListExt"));

      strBuff.append(p_objOutputXML.writeValueOf("Status", String.valueOf(iStatus1)));

      // On a negative status only the error text is written and none of the later result sets are
      // read.
      if (iStatus < 0)
      {
        strBuff.append(p_objOutputXML.writeValueOf("Error", JTSDBError.getMessage(iStatus, con, iUserDBId)));
      }
      else
      {
        int iParentDocIndex = 0;
        int iParentDocDataDef = 0;
        // Keyed by document index, this table lets field rows read later find the reply offset
        // recorded for their document.
        Hashtable<Integer, DocumentEntry> hshTable = new Hashtable();
        // getMoreResults moves to the next result and returns false when that is an update count
        // or there are no more, so each block is skipped if the procedure returns fewer sets.
        if (cstmt.getMoreResults()) {
          ResultSet rs1 = cstmt.getResultSet();
          strBuff.append("<Documents>\n");

          while (rs1.next()) {
            strBuff.append("<Document>\n");
            iParentDocIndex = rs1.getInt(1);
            strBuff.append(p_objOutputXML.writeValueOf("DocumentIndex", String.valueOf(iParentDocIndex)));
            strBuff.append(p_objOutputXML.writeValueOf("DocumentVersionNo", String.valueOf(rs1.getFloat(2))));
            // wasNull reports only on the column read last, so it is checked right after each
            // getString; NULL becomes a null value for writeValueOf, and anything else is trimmed.
            String temp = rs1.getString(4);
            strBuff.append(p_objOutputXML.writeValueOf("DocumentName", rs1.wasNull() ? null : temp.trim()));
            strBuff.append(p_objOutputXML.writeValueOf("OwnerIndex", String.valueOf(rs1.getShort(5))));
            temp = rs1.getString(6);
            strBuff.append(p_objOutputXML.writeValueOf("CreationDateTime", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(7);
            strBuff.append(p_objOutputXML.writeValueOf("RevisedDateTime", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(8);
            strBuff.append(p_objOutputXML.writeValueOf("AccessDateTime", rs1.wasNull() ? null : temp.trim()));
            // The data definition index feeds the DataDefinition element and decides whether a
            // field lookup is queued.
            iParentDocDataDef = rs1.getInt(9);
            temp = rs1.getString(10);
            strBuff.append(p_objOutputXML.writeValueOf("VersionFlag", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(11);
            strBuff.append(p_objOutputXML.writeValueOf("DocumentType", rs1.wasNull() ? null : temp.trim()));
            strBuff.append(p_objOutputXML.writeValueOf("CreatedByApp", String.valueOf(rs1.getInt(12))));
            StringBuffer sBuffer = new StringBuffer();
            // ISIndex joins columns 13 and 14, each trimmed and followed by '#', with NULL taken
            // as empty: values 12 and 3 give "12#3#", and two NULLs give "##".
            temp = rs1.getString(13);
            sBuffer.append(rs1.wasNull() ? "" : temp.trim()).append("#");
            temp = rs1.getString(14);
            sBuffer.append(rs1.wasNull() ? "" : temp.trim()).append("#");
            strBuff.append(p_objOutputXML.writeValueOf("ISIndex", sBuffer.toString()));
            strBuff.append(p_objOutputXML.writeValueOf("NoOfPages", String.valueOf(rs1.getInt(15))));
            strBuff.append(p_objOutputXML.writeValueOf("DocumentSize", String.valueOf(rs1.getInt(16))));
            strBuff.append(p_objOutputXML.writeValueOf("FTSDocumentIndex", String.valueOf(rs1.getInt(17))));
            temp = rs1.getString(18);
            strBuff.append(p_objOutputXML.writeValueOf("ODMADocumentIndex", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(19);
            strBuff.append(p_objOutputXML.writeValueOf("EnableLog", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(20);
            strBuff.append(p_objOutputXML.writeValueOf("DocumentLock", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(21);
            strBuff.append(p_objOutputXML.writeValueOf("Comment", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(22);
            strBuff.append(p_objOutputXML.writeValueOf("Author", rs1.wasNull() ? null : temp.trim()));
            // FTSFlag is passed through untrimmed and without a NULL check; columns 23 and 24 are
            // not read.
            temp = rs1.getString(25);
            strBuff.append(p_objOutputXML.writeValueOf("FTSFlag", temp));
            temp = rs1.getString(26);
            strBuff.append(p_objOutputXML.writeValueOf("DocStatus", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(27);
            strBuff.append(p_objOutputXML.writeValueOf("ExpiryDateTime", rs1.wasNull() ? null : temp.trim()));
            String sFinalizedFlag = rs1.getString(28);
            strBuff.append(p_objOutputXML.writeValueOf("FinalizedFlag", rs1.wasNull() ? null : sFinalizedFlag));
            temp = rs1.getString(29);
            strBuff.append(p_objOutputXML.writeValueOf("FinalizedDateTime", rs1.wasNull() ? null : temp.trim()));
            String sCheckoutStatus = rs1.getString(30);
            strBuff.append(p_objOutputXML.writeValueOf("CheckoutStatus", rs1.wasNull() ? null : sCheckoutStatus.trim()));
            temp = rs1.getString(31);
            strBuff.append(p_objOutputXML.writeValueOf("UsefulInfo", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(32);
            strBuff.append(p_objOutputXML.writeValueOf("Location", rs1.wasNull() ? null : temp.trim()));
            strBuff.append(p_objOutputXML.writeValueOf("ParentFolderIndex", String.valueOf(rs1.getInt(33))));
            strBuff.append(p_objOutputXML.writeValueOf("DocOrderNo", String.valueOf(rs1.getInt(34))));
            temp = rs1.getString(35);
            strBuff.append(p_objOutputXML.writeValueOf("FiledDateTime", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(36);
            strBuff.append(p_objOutputXML.writeValueOf("ReferenceFlag", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(37);
            strBuff.append(p_objOutputXML.writeValueOf("LoginUserRights", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(38);
            strBuff.append(p_objOutputXML.writeValueOf("Owner", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(39);
            strBuff.append(p_objOutputXML.writeValueOf("FiledByUser", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(40);
            strBuff.append(p_objOutputXML.writeValueOf("LockByUser", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(41);
            strBuff.append(p_objOutputXML.writeValueOf("FinalizedBy", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(42);
            strBuff.append(p_objOutputXML.writeValueOf("CheckoutBy", rs1.wasNull() ? null : temp.trim()));
            temp = rs1.getString(43);
            strBuff.append(p_objOutputXML.writeValueOf("CreatedByAppName", rs1.wasNull() ? null : temp.trim()));
            strBuff.append("<DataDefinition>\n");
            strBuff.append(p_objOutputXML.writeValueOf("DataDefIndex", String.valueOf(iParentDocDataDef)));
            String sDataDefName = rs1.getString(44);
            strBuff.append(p_objOutputXML.writeValueOf("DataDefName", rs1.wasNull() ? null : sDataDefName.trim()));
            // The offset is strBuff.length() right after DataDefName is appended, so the Fields
            // XML built later lands inside this DataDefinition element, just before its closing
            // tag.
            if (iParentDocDataDef > 0) {
              // remember where this document's field data goes once it is fetched
              hshTable.put(new Integer(iParentDocIndex), new DocumentEntry(iParentDocIndex, iParentDocDataDef, strBuff.length(), null));
            }
            strBuff.append("</DataDefinition>\n");
            String sPullPrintFlag = rs1.getString(45);
            strBuff.append(p_objOutputXML.writeValueOf("PullPrintFlag", rs1.wasNull() ? null : sPullPrintFlag.trim()));

            String sAnnotationFlag1 = rs1.getString(46);
            strBuff.append(p_objOutputXML.writeValueOf("AnnotationFlag", rs1.wasNull() ? null : sAnnotationFlag1.trim()));

            String sLinkDocFlag1 = rs1.getString(47);
            strBuff.append(p_objOutputXML.writeValueOf("LinkDocFlag", rs1.wasNull() ? null : sLinkDocFlag1.trim()));

            String sOriginalFolderIndex = rs1.getString(48);
            // A NULL original folder index is written as -2 rather than as an absent value.
            strBuff.append(p_objOutputXML.writeValueOf("OriginalFolderIndex", rs1.wasNull() ? String.valueOf(-2) : sOriginalFolderIndex.trim()));
            String sOriginalFolderLocation = rs1.getString(49);
            strBuff.append(p_objOutputXML.writeValueOf("OriginalFolderLocation", rs1.wasNull() ? null : sOriginalFolderLocation.trim()));

            String sThumbNailFlag = rs1.getString(50);
            strBuff.append(p_objOutputXML.writeValueOf("ThumbNailFlag", rs1.wasNull() ? null : sThumbNailFlag.trim()));

            // Only for Y or y. Column 51 is read in 512-byte chunks, decoded as a whole with the
            // server charset, and PageNo is always 1.
            if ((cThumbNailAlsoFlag == 'Y') || (cThumbNailAlsoFlag == 'y')) {
              strBuff.append("<Thumbnail>\n");
              strBuff.append(p_objOutputXML.writeValueOf("PageNo", String.valueOf(1)));

              InputStream in = null;
              byte[] buffer = new byte[512];

              StringBuffer sb = new StringBuffer();
              int bi = 51;

              in = rs1.getBinaryStream(bi);
              // If the driver returns no stream, ImageData is still written, with an empty value.
              if (in != null) {
                int read;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((read = in.read(buffer)) != -1) {
                  bytes.write(buffer, 0, read);
                }
                sb.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
                in.close();
              }
              strBuff.append(p_objOutputXML.writeValueOf("ImageData", sb.toString()));

              strBuff.append("</Thumbnail>\n");
            }
            strBuff.append("</Document>\n");
          }
          strBuff.append("</Documents>\n");
        }
        // The next result set holds the fetched and total document counts in its first row, read
        // as shorts.
        if (cstmt.getMoreResults()) {
          ResultSet rs1 = cstmt.getResultSet();

          if (rs1.next()) {
            strBuff.append(p_objOutputXML.writeValueOf("NoOfRecordsFetched", String.valueOf(rs1.getShort(1))));
            strBuff.append(p_objOutputXML.writeValueOf("TotalNoOfRecords", String.valueOf(rs1.getShort(2))));
          }

        }

        // These sets are read only when references were requested; because getMoreResults is
        // positional, skipping this block makes the next set read below the field rows.
        if (iNoOfReferenceToFetch > 0) {
          if (cstmt.getMoreResults()) {
            ResultSet rs1 = cstmt.getResultSet();

            strBuff.append("<FolderReferences>\n");
            while (rs1.next()) {
              strBuff.append("<Reference>\n");
              strBuff.append(p_objOutputXML.writeValueOf("FolderIndex", String.valueOf(rs1.getInt(1))));
              strBuff.append(p_objOutputXML.writeValueOf("FolderName", rs1.getString(2)));
              strBuff.append(p_objOutputXML.writeValueOf("FileDatetime", rs1.getString(3)));
              String temp = rs1.getString(4);
              // The single rights column is written twice, once as Rights and once as
              // LoginUserRights.
              strBuff.append(p_objOutputXML.writeValueOf("Rights", temp));
              strBuff.append(p_objOutputXML.writeValueOf("LoginUserRights", temp));
              strBuff.append("</Reference>\n");
            }
            strBuff.append("</FolderReferences>\n");
          }
          if (cstmt.getMoreResults()) {
            ResultSet rs1 = cstmt.getResultSet();
            // Every row of this count set is written, using columns 2 and 3.
            while (rs1.next()) {
              strBuff.append(p_objOutputXML.writeValueOf("NoOfReferenceFetched", String.valueOf(rs1.getShort(2))));
              strBuff.append(p_objOutputXML.writeValueOf("TotalNoOfReference", String.valueOf(rs1.getShort(3))));
            }
          }
        }

        // Field data takes two steps: the procedure's next result set lists field metadata per
        // document, then one SELECT per document reads the values from its DDT_ table.
        if ((cDataAlsoFlag == 'Y') || (cDataAlsoFlag == 'y')) {
          String sColumnName = "";
          String sColumnValue = "";
          ArrayList<DocumentEntry> vDocList = new ArrayList();
          DocumentEntry docEntry = null;
          int iDocIndex;
          if (cstmt.getMoreResults()) {
            ResultSet rs1 = cstmt.getResultSet();
            iDocIndex = 0;
            // Rows are grouped by consecutive document index; when column 1 changes, the collected
            // names and values are stored on the previous document's entry and the accumulators
            // reset.
            while (rs1.next()) {
              int nextDocIndex = rs1.getInt(1);
              if (nextDocIndex != iDocIndex) {
                if (iDocIndex != 0) {
                  // A document index with no table entry, such as one whose data definition was 0,
                  // makes get return null, so setString throws NullPointerException, reported as
                  // code -1001.
                  docEntry = hshTable.get(new Integer(iDocIndex));

                  // The packed string is the comma-joined column list, a Char255, then the values,
                  // each ended by Char255; rows for fields 5 and 9 give "Field_5,Field_9" +
                  // Char255 + v5 + Char255 + v9 + Char255, and substring(1) drops the leading
                  // comma.
                  docEntry.setString(sColumnName.substring(1) + JTSConstant.Char255 + sColumnValue);

                  vDocList.add(docEntry);

                  sColumnValue = "";
                  sColumnName = "";
                }
                iDocIndex = nextDocIndex;
              }
              sColumnName = sColumnName + ",Field_" + rs1.getString(2);
              String temp = rs1.getString(3);
              // A NULL value adds no token at all, so the value list can hold fewer tokens than
              // there are column names.
              sColumnValue = sColumnValue + (rs1.wasNull() ? "" : new StringBuilder().append(temp.trim()).append(JTSConstant.Char255).toString());
            }

            // The last group is not followed by a change of index, so it is flushed here after the
            // loop.
            if (iDocIndex != 0) {
              docEntry = hshTable.get(new Integer(iDocIndex));

              docEntry.setString(sColumnName.substring(1) + JTSConstant.Char255 + sColumnValue);

              vDocList.add(docEntry);
            }
          }
          // Once the entries are in vDocList the table is dropped; the callable statement is
          // closed and set to null so the finally block does not close it again.
          hshTable.clear();
          hshTable = null;

          cstmt.close();
          cstmt = null;

          int iColumnPosition = 0;
          int iDatadefIndex = 0;
          int iInsertPosition = 0;
          String sDocFields = null;
          StringBuffer strBuffTemp = new StringBuffer(300);
          StringTokenizer tokenizFields = null;
          StringTokenizer tokenizValues = null;

          Statement stmtResult = null;
          ResultSet rsDocFields = null;
          // One Statement serves every per-document query; under JDBC each executeQuery closes the
          // previous ResultSet, and the finally below closes the Statement even if a query fails.
          stmtResult = con.createStatement();

          docEntry = null;
          int iTempInsert = 0;

          try {
          for (i = 0; i < vDocList.size(); i++) {
            int loc = 0;

            docEntry = vDocList.get(i);

            iDocIndex = docEntry.getDocIndex();
            iDatadefIndex = docEntry.getDatadefIndex();
            iInsertPosition = docEntry.getInsert();
            sDocFields = docEntry.getFields();

            // Entries that got no field rows keep a null fields string and get no Fields element.
            if (sDocFields != null) {
              tokenizValues = new StringTokenizer(sDocFields, JTSConstant.Char255);

              // The first Char255 token is the column list; data definition 7 and document 120
              // query DDT_7 for the row with FOLDDOCINDEX 120 and FOLDDOCFLAG 'D'.
              String sQuery = "Select " + tokenizValues.nextToken() + " from DDT_" + iDatadefIndex + "  WHERE FOLDDOCINDEX = " + iDocIndex + " AND FOLDDOCFLAG = 'D'";

              rsDocFields = stmtResult.executeQuery(sQuery);

              // Only the first matching row is used; if none matches, nothing is inserted for this
              // document.
              if (rsDocFields.next()) {
                strBuffTemp.append("<Fields>\n");

                while (tokenizValues.hasMoreTokens()) {
                  strBuffTemp.append("<Field>\n");

                  // Each remaining token is a '#'-separated record of eight parts in fixed order,
                  // starting with the id that names the value column, so "12#..." reads Field_12;
                  // a record with fewer parts throws NoSuchElementException, reported as -1000.
                  tokenizFields = new StringTokenizer(tokenizValues.nextToken(), "#");
                  int iIndexId = Integer.parseInt(tokenizFields.nextToken().trim());

                  strBuffTemp.append(p_objOutputXML.writeValueOf("IndexId", String.valueOf(iIndexId)));

                  strBuffTemp.append(p_objOutputXML.writeValueOf("IndexName", tokenizFields.nextToken()));
                  char cType = tokenizFields.nextToken().charAt(0);
                  strBuffTemp.append(p_objOutputXML.writeValueOf("IndexType", String.valueOf(cType)));
                  strBuffTemp.append(p_objOutputXML.writeValueOf("IndexLength", tokenizFields.nextToken()));
                  strBuffTemp.append(p_objOutputXML.writeValueOf("IndexFlag", tokenizFields.nextToken()));
                  strBuffTemp.append(p_objOutputXML.writeValueOf("UsefulInfoFlag", tokenizFields.nextToken()));
                  strBuffTemp.append(p_objOutputXML.writeValueOf("UsefulInfoSize", tokenizFields.nextToken()));
                  strBuffTemp.append(p_objOutputXML.writeValueOf("IndexAttribute", tokenizFields.nextToken()));

                  // Type T or t is read as a character stream in 1024-char chunks, and a NULL
                  // value writes no IndexValue element; other types write an empty IndexValue for
                  // NULL.
                  if ((cType == 'T') || (cType == 't')) {
                    Reader datastream = rsDocFields.getCharacterStream("Field_" + iIndexId);
                    if (!rsDocFields.wasNull()) {
                      char[] buffer = new char[1024];

                      StringBuffer sb = new StringBuffer();
                      while ((loc = datastream.read(buffer)) != -1) {
                        sb.append(new String(buffer, 0, loc));
                      }
                      strBuffTemp.append(p_objOutputXML.writeValueOf("IndexValue", sb.toString()));
                      datastream.close();
                    }
                  } else {
                    String temp = rsDocFields.getString("Field_" + iIndexId);
                    strBuffTemp.append(p_objOutputXML.writeValueOf("IndexValue", rsDocFields.wasNull() ? "" : temp.trim()));
                  }

                  strBuffTemp.append("</Field>\n");
                }

                strBuffTemp.append("</Fields>\n");

                // earlier insertions shift the recorded offsets of later documents
                iTempInsert = iInsertPosition + iColumnPosition;
                // With entries at offsets 1000 and 1500, inserting 200 characters at 1000 moves
                // the second target to 1700, which is 1500 plus the running total; this holds
                // while entries come in increasing offset order.
                strBuff.insert(iTempInsert, strBuffTemp);
                iColumnPosition += strBuffTemp.length();

                // A fresh buffer keeps this document's Fields XML out of the next document's
                // insertion.
                strBuffTemp = new StringBuffer(300);
              }
            }

          }
          } finally {
            stmtResult.close();
          }

        }

      }

      // The closing tag is appended on both the status-error path and the success path.
      strBuff.append(p_objOutputXML.closeOutputFile("NGOGetDocumentListExt"));
    } catch (SQLException sqlExp) {
      DatabaseTransactionServer.errorlog.debug("", sqlExp);
      iErrorCode = -1003;
      // When the driver gives vendor code 0, the message is looked up by SQL state and the state
      // is appended; otherwise the driver's own message is used.
      if (sqlExp.getErrorCode() == 0) {
        sErrorDesc = new JTSSQLError(sqlExp.getSQLState()).getMessage() + "(SQL State : " + sqlExp.getSQLState() + ")";
      }
      else
      {
        sErrorDesc = sqlExp.getMessage();
      }
    } catch (NumberFormatException numExp) {
      DatabaseTransactionServer.errorlog.debug("", numExp);
      iErrorCode = -1012;
    } catch (NullPointerException npExp) {
      DatabaseTransactionServer.errorlog.debug("", npExp);
      iErrorCode = -1001;
    } catch (Exception exp) {
      DatabaseTransactionServer.errorlog.debug("", exp);
      iErrorCode = -1000;
      sErrorDesc = exp.toString();
    } catch (Error err) {
      DatabaseTransactionServer.errorlog.debug("", err);
      iErrorCode = -1000;
      sErrorDesc = err.toString();
    } finally {
      // Close failures are ignored so they cannot replace the error being reported.
      try {
        if (cstmt != null) {
          cstmt.close();
        }
      } catch (Exception e) {}
      // Because this throw sits in finally, the return below runs only when no handler set a code,
      // and strBuff has always been built by then.
      if (iErrorCode != 0) {
        throw new JTSException(iErrorCode, sErrorDesc);
      }
    }
    return strBuff.toString();
  }
}
