/*
 * Calls PRTGetNextDocForThumbNail to page through documents. It passes the user id, host name,
 * date-time, the previous folder/document index and flag, a capped record count, a document type,
 * the previous index and a subfolder flag. Each row of the first result set writes Status and
 * NoOfRecordsFetched. When the status is not negative, the second result set becomes one Document
 * element per row under ThumbNailDocuments, and a negative status appends an Error element. The
 * statement is closed on success, and the finally block closes it on failure before throwing a
 * JTSException with a negative code.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class is meant to search the documents on behalf of the client supplied
 * parameters.
 */
public class NGOGetNextThumbNailDoc
  extends NGOServerInterface
{
  /**
   * This method executes the PRTGetNextDocForThumbNail procedure and forms the xml output.
   */
  public String execute(Connection conn, XMLParser xmlParser, XMLGenerator xmlGen)
    throws JTSException
  {
    StringBuffer XMLOutput = null;

    // Local Declarations

    ResultSet rsGetNextThumbNail = null;
    ResultSet tempRS = null;
    CallableStatement objCallableSt = null;

    // Input Parameters
    int lUserDBId = 0, lPrevFoldDocIndex = -1, lPrevIndex = 0;
    char lFoldDocFlag = 0, cDocumentType = 0;
    // lNoOfRecordsToFetch1 holds the requested count after capping at the batch size.
    short lNoOfRecordsToFetch = 0, lNoOfRecordsToFetch1 = 0;
    String cCurrentDateTime = null, cIncludeSubFolder = null;

    // Result set values
    String noOfPages = null;
	float sVersionNo=0;

    // Exception Handling variables
    int errCode = 0;
    String errString = null;

    try
    {

      // Reading Input Parameter Values
      lUserDBId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
      String documentType = xmlParser.getValueOf("DocumentType");
      if (documentType.equals(""))
        cDocumentType = 0;
      else
        cDocumentType = documentType.charAt(0);
      cCurrentDateTime = xmlParser.getValueOf("CurrentDateTime");
      String LPrevFoldDocIndex = xmlParser.getValueOf("FoldDocIndex");
      // An empty FoldDocIndex becomes -1, which is still bound as an integer below.
      if (LPrevFoldDocIndex.equals(""))
        lPrevFoldDocIndex = -1;
      else
        lPrevFoldDocIndex = Integer.parseInt(LPrevFoldDocIndex);
      String lFoldDocFlag1 = xmlParser.getValueOf("FoldDocFlag");
      if (lFoldDocFlag1.equals(""))
        lFoldDocFlag = 0;
      else
        lFoldDocFlag = lFoldDocFlag1.charAt(0);
      cIncludeSubFolder = xmlParser.getValueOf("IncludeSubFolder");
      // An empty IncludeSubFolder becomes null, and that null selects SQL NULL for parameter 9.
      if (cIncludeSubFolder.equals(""))
        cIncludeSubFolder = (null);
      String Prev_Index = xmlParser.getValueOf("PreviousIndex");
      if (Prev_Index.equals(""))
        lPrevIndex = 0;
      else
        lPrevIndex = Integer.parseInt(Prev_Index);

      String noOfRecordsToFetch = xmlParser.getValueOf("NoOfRecordsToFetch");
      if (noOfRecordsToFetch.equals(""))
      {
        lNoOfRecordsToFetch = 0;
      }

      else
        lNoOfRecordsToFetch = Short.parseShort(noOfRecordsToFetch);
      
     // Caps the request at the batch size: with batchSize 50, a request of 200 becomes 50 and a
     // request of 10 stays 10. A value of 0 or below is sent as NULL.
     lNoOfRecordsToFetch1 = lNoOfRecordsToFetch < DatabaseTransactionServer.batchSize ? lNoOfRecordsToFetch :  (short) DatabaseTransactionServer.batchSize;

      // Allocating Required Objects Dynamically
      objCallableSt = conn.prepareCall("exec PRTGetNextDocForThumbNail ?,?,?,?,?,?,?,?,?");

      // Setting IN Parameters
      objCallableSt.setInt(1, lUserDBId);
      objCallableSt.setString(2, DatabaseTransactionServer.hostName);
      if (!cCurrentDateTime.equals(""))
        objCallableSt.setString(3, cCurrentDateTime);
      else
        objCallableSt.setNull(3, Types.CHAR);
      // -1 and every larger value are sent as integers, so the default -1 reaches the procedure as
      // -1. Only values below -1, such as -5, become NULL.
      if (lPrevFoldDocIndex >= -1)
        objCallableSt.setInt(4, lPrevFoldDocIndex);
      else
        objCallableSt.setNull(4, Types.INTEGER);
      if (lFoldDocFlag != 0)
        objCallableSt.setString(5, String.valueOf(lFoldDocFlag));
      else
        objCallableSt.setNull(5, Types.CHAR);
      if (lNoOfRecordsToFetch1 > 0)
        objCallableSt.setShort(6, lNoOfRecordsToFetch1);
      else
        objCallableSt.setNull(6, Types.SMALLINT);
      if (cDocumentType != 0)
        objCallableSt.setString(7, String.valueOf(cDocumentType));
      else
        objCallableSt.setNull(7, Types.CHAR);
      // A PreviousIndex of 0 or below is sent as NULL.
      if (lPrevIndex > 0)
        objCallableSt.setInt(8, lPrevIndex);
      else
        objCallableSt.setNull(8, Types.INTEGER);
      // Only the first character of IncludeSubFolder is passed
      if (cIncludeSubFolder != null)
        objCallableSt.setString(9, String.valueOf(cIncludeSubFolder.charAt(0)));
      else
        objCallableSt.setNull(9, Types.CHAR);

      objCallableSt.setQueryTimeout(ServerProperty.getReference().
                                      getQueryTimeout(xmlParser.getValueOf("CabinetName")));
      objCallableSt.execute();
      XMLOutput = new StringBuffer(500);
      XMLOutput.append(xmlGen.createOutputFile("NGOGetNextThumbNailDoc"));
      // Stays 0 when the first result set is missing or empty, so the document listing still runs.
      int nStat = 0;
      short cTotFetch = 0;
      tempRS = objCallableSt.getResultSet();
      if (null != tempRS)
      {
        // Each row appends its own Status and NoOfRecordsFetched elements. nStat ends up holding
        // the value from the last row.
        while (tempRS.next())
        {
          nStat =  tempRS.getInt(1);
          XMLOutput.append(xmlGen.writeValueOf("Status",String.valueOf(nStat)));
          cTotFetch = tempRS.getShort(2);
          XMLOutput.append(xmlGen.writeValueOf("NoOfRecordsFetched",String.valueOf(cTotFetch)));
        }
      }
      String isIndex = "";
      // Documents are listed only for a non-negative status, and only when a second result set
      // exists.
      if (nStat >=0 ) {
		if (objCallableSt.getMoreResults())
      	{
	       rsGetNextThumbNail = objCallableSt.getResultSet();
     	   XMLOutput.append("<ThumbNailDocuments>\n");
	       while (rsGetNextThumbNail.next())
    	   {
	
			   XMLOutput.append("<Document>\n");
		
		       /* Getting Document Index */
		       XMLOutput.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(rsGetNextThumbNail.getInt(1))));

		       /* Getting Version No */
		       sVersionNo = rsGetNextThumbNail.getFloat(2);
        	   // The version is written as Java float text, so 2 becomes "2.0". A NULL column
        	   // reads as 0.0.
        	   XMLOutput.append(xmlGen.writeValueOf("VersionNo",String.valueOf(sVersionNo)));

		       /* Getting Document Name */

		       String docName = rsGetNextThumbNail.getString(3);
			   // This line expects a non-NULL name. A NULL value raises a NullPointerException,
			   // which the handler below reports as -1001.
			   String documentName = (docName.equals("")) ? "" : docName.trim();
		       XMLOutput.append(xmlGen.writeValueOf("DocumentName",documentName));

        	   /* Getting ISIndex */
		       String Volumeid, Index, VIndex;
        	   Volumeid = rsGetNextThumbNail.getString(4);
	           Volumeid = (Volumeid.equals("")) ? null : Volumeid.trim();

	           // A volume id that was turned into null is appended as the text "null", for example
	           // "null#7".
	           VIndex = new StringBuffer() .append(Volumeid).append('#').toString();
        	   Index = rsGetNextThumbNail.getString(5);
	           Index = (Index.equals("")) ? null : Index.trim();
		
		       // Unlike the pull-print reply, ISIndex here is the volume id, then '#', then the
		       // index, so "3" and "12" give "3#12".
		       isIndex = new StringBuffer().append(VIndex).append(Index).toString();
		
		

	           XMLOutput.append(xmlGen.writeValueOf("ISIndex",isIndex));
    	       /* Getting ThumbNail Flag */
		       String Thumbnail = rsGetNextThumbNail.getString(6);
	           // Only the first character of the thumbnail flag is written.
	           XMLOutput.append(xmlGen.writeValueOf("ThumbNailFlag",String.valueOf(Thumbnail.charAt(0))));

    	       /* Getting DocumentType */
			   String docType = rsGetNextThumbNail.getString(7);
	           XMLOutput.append(xmlGen.writeValueOf("DocumentType",String.valueOf(docType.charAt(0))));

    	       /* Getting Application Name*/
        	   String CreatedByAppName = rsGetNextThumbNail.getString(8);
	           CreatedByAppName = (CreatedByAppName.equals("")) ? "" : CreatedByAppName.trim();
    	       XMLOutput.append(xmlGen.writeValueOf("CreatedByAppName",CreatedByAppName));

	           /* Getting Page Count */
    	       noOfPages = String.valueOf(rsGetNextThumbNail.getInt(9));
	           XMLOutput.append(xmlGen.writeValueOf("NoOfPages",noOfPages));

        	   /* PullPrintFlag */
			   String pullPrintFlag = rsGetNextThumbNail.getString(10);
	           // An empty PullPrintFlag is written as the character '\0'. Otherwise only its first
	           // character is used.
	           XMLOutput.append(xmlGen.writeValueOf("PullPrintFlag",String.valueOf(pullPrintFlag.equals("") ? '\0' : pullPrintFlag.charAt(0))));
			   // NextPage is written as returned by the procedure, without trimming.
			   XMLOutput.append(xmlGen.writeValueOf("NextPage",rsGetNextThumbNail.getString(11)));

			   XMLOutput.append("</Document>\n");
	       }
	       XMLOutput.append("</ThumbNailDocuments>\n");
	   }
     
      } //Condition ends
      // The Error element follows the Status elements, whether or not a listing was attempted.
      if( nStat < 0 )
      {
        String errorString=JTSDBError.getMessage(nStat,conn,lUserDBId);
		XMLOutput.append(xmlGen.writeValueOf("Error",errorString));
       }
      XMLOutput.append(xmlGen.closeOutputFile("NGOGetNextThumbNailDoc"));
      // Setting the field to null after closing keeps the finally block from closing the statement
      // a second time.
      objCallableSt.close();
      objCallableSt = null;

    } catch (SQLException se)
    {
      DatabaseTransactionServer.errorlog.debug("",se);
      errCode = -1003;
      if (se.getErrorCode() == 0)
      {
        // With vendor code 0, only the standard SQL state 08S01 (communication link failure) gets
        // the JTSSQLError text. Every other state uses the driver's message.
        if(se.getSQLState().equalsIgnoreCase("08S01"))
        errString = new JTSSQLError(se.getSQLState())
            .getMessage() + "(SQL State : " + se.getSQLState() + ")";
        else
        errString = se.getMessage();
      }
      else
        errString = se.getMessage();
    } catch (NumberFormatException nfe)
    {
      DatabaseTransactionServer.errorlog.debug("",nfe);
      errCode = -1012;
    } catch (NullPointerException npe)
    {
      DatabaseTransactionServer.errorlog.debug("",npe);
      errCode = -1001;
    } catch (Exception e)
    {
      DatabaseTransactionServer.errorlog.debug("",e);
      errCode = -1000;
      errString = e.toString();
    } catch (Error err)
    {
      // Errors are reported as -1000 without being logged.
      errCode = -1000;
      errString = err.toString();
    } finally
    {
      try
      {
        if (objCallableSt != null)
        {
          objCallableSt.close();
          objCallableSt = null;
        }

      } catch (Exception ignored)
      {}

      // Thrown only after any open statement has been closed.
      if (errCode != 0)
        throw new JTSException(errCode,errString);

    }
    // Reached only on success, when XMLOutput has been filled.
    return XMLOutput.toString();
  }

}
