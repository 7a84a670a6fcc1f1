/*
 * Adds an annotation group to a document page on an Oracle cabinet through PRTAddAnnotation, and
 * can also write binary annotation data into a BLOB the procedure returns. Auto-commit is switched
 * off before the call so that the procedure and the BLOB write commit together. On any failure the
 * finally block rolls back, restores auto-commit and throws a JTSException with a numeric code.
 * The status out parameter decides the response shape: lock details for four codes, an Error for
 * other negative codes, or otherwise one AnnotationGroup per cursor row. Large-object work goes
 * through a LargeObjectInterface class that is named per cabinet and created by reflection.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddAnnotation extends NGOServerInterface 
{
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGen) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement objCStmt=null;

		int errCode = 0;
		String errString = null;

		LargeObjectInterface objLOI = null;

		try
		{
			String strSessionId=null;
			String strCabName=null;
			String strTmpName=null;
			String strBinClassName=null;
			String strAnnotationData=null;
			String strAnnotGroupName=null;
			String strAccessType=null;
			String strAnnotationType=null;
			String strCreationDateTime=null;
			String strOwnerIndex=null;
			int iUserDBId=0;
			int iDocumentIndex = 0;
			String strPageNo=null;
			int iPageNo = 0;
			String strAnnotationBuffer=null;
			short iOwnerIndex=-1;
			int iTmpDocIndex = 0;
			short iTmpPageNo = 0;
			String strLockMessage=null;
			String strTmpStatus = null;
			int iValue = 0;
			int lockByUser = 0;
			byte bAnnotationBuffer[];
			byte bAnnotationData[] = null;
			iUserDBId=Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			iDocumentIndex=Integer.parseInt(objXMLParser.getValueOf("DocumentIndex"));
			strPageNo=objXMLParser.getValueOf("PageNo");

			// An empty PageNo is sent as -1 instead of reaching parseInt.
			if(strPageNo.equals("")){
				iPageNo = -1;
			}
			else{
				iPageNo = Integer.parseInt(strPageNo);
			}
			// The class name is resolved per cabinet and instantiated later with Class.forName, so
			// a name that cannot be loaded ends as error -1000.
			strBinClassName = ServerProperty.getReference().getBinClassName(objXMLParser.getValueOf("CabinetName"));
			strAnnotGroupName = objXMLParser.getValueOf("AnnotGroupName");
			strAccessType = objXMLParser.getValueOf("AccessType");
			strAnnotationBuffer = objXMLParser.getValueOf("AnnotationBuffer");
			strAnnotationData = objXMLParser.getValueOf("AnnotationData","Binary");
			strAnnotationType = objXMLParser.getValueOf("AnnotationType");
			strCreationDateTime = objXMLParser.getValueOf("CreationDateTime");
			strOwnerIndex = objXMLParser.getValueOf("OwnerIndex");
			// An empty OwnerIndex becomes -1. Any other value must fit in a short, or
			// NumberFormatException yields -1012.
			if(strOwnerIndex.equals("")) {
				iOwnerIndex = -1;
			} else {
				iOwnerIndex = Short.parseShort(strOwnerIndex);
			}
			objCStmt = con.prepareCall("{call PRTAddAnnotation(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			objCStmt.setInt(1,iUserDBId);
			objCStmt.setString(2,DatabaseTransactionServer.hostName);
			objCStmt.setInt(3,iDocumentIndex);
			objCStmt.setInt(4,iPageNo);
			// Without a group name, one is generated from the host name and the current time in
			// milliseconds, in the form "AnnotName_<host>_<millis>".
			if(strAnnotGroupName.equals("")){
				objCStmt.setString(5,new StringBuffer("AnnotName_").append(DatabaseTransactionServer.hostName).append("_").append(System.currentTimeMillis()).toString());
			}
			else{
				objCStmt.setString(5,strAnnotGroupName);
			}
			if(strAccessType.equals("")) {
				objCStmt.setNull(6,Types.CHAR);
			} else {
				objCStmt.setString(6,strAccessType);
			}
			bAnnotationBuffer = new byte[strAnnotationBuffer.length()];
			objCStmt.setNull(7,Types.CHAR);
			objCStmt.setString(8,String.valueOf(strAnnotationType));
			// From here on any exception reaches the rollback in the finally block, which also
			// switches auto-commit back on.
			con.setAutoCommit(false);
			// Parameter 9 tells the procedure whether binary data will follow. It is "Y" only when
			// AnnotationData is non-empty.
			if(!strAnnotationData.equals("")){
				objCStmt.setString(9,"Y");
			}
			else{
				objCStmt.setString(9,"N");
			}
			if(strCreationDateTime.equals("")) {
				objCStmt.setNull(10,Types.CHAR);
			} else {
				objCStmt.setString(10,strCreationDateTime);
			}
			// Only positive owner indexes are sent. Both 0 and the -1 default are bound as NULL.
			if(iOwnerIndex>0) {
				objCStmt.setShort(11,iOwnerIndex);
			} else {
				objCStmt.setNull(11,Types.INTEGER);
			}

			objCStmt.registerOutParameter(12,Types.INTEGER);
			objCStmt.registerOutParameter(13,Types.CHAR);
			objCStmt.registerOutParameter(14,oracle.jdbc.OracleTypes.CURSOR);
			objCStmt.registerOutParameter(15,Types.BLOB);
			objCStmt.registerOutParameter(16,Types.INTEGER);
			objCStmt.registerOutParameter(17,Types.CHAR);
			objCStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
			objCStmt.execute();
			ResultSet objRs = null;
			char charBuffer[] = new char[512];
			String tempString = null;
			int len = 0;
			int status=objCStmt.getInt(12);
			int iAnnotSize=0;
			long iCnt=0;
			byte bBuffer[]=new byte[512];
			int iSize = 0;
			strTmpStatus = objCStmt.getString(13);
			// The wasNull check keeps trim from being called on a NULL out value.
			if(objCStmt.wasNull()){
				strTmpStatus = strTmpStatus;
			}else{
				strTmpStatus = strTmpStatus.trim();
			}
			outputXML = new StringBuffer(500);
			outputXML.append(objXMLGen.createOutputFile("NGOAddAnnotation"));				
			outputXML.append(objXMLGen.writeValueOf("Status", String.valueOf(status)));
			// For these four statuses, out parameters 16 and 17 are reported as LockByUser and
			// LockMessage. When a lock message is present, it also serves as the Error text in
			// place of the lookup by code.
			if(status==-50021 || status==-50026 || status==-50147 || status==-50190){
				lockByUser = objCStmt.getInt(16);
				outputXML.append(objXMLGen.writeValueOf("LockByUser", String.valueOf(lockByUser)));
				strLockMessage=objCStmt.getString(17);
				if(objCStmt.wasNull()){
					outputXML.append(objXMLGen.writeValueOf("LockMessage", null));
				}else{
					outputXML.append(objXMLGen.writeValueOf("LockMessage", strLockMessage.trim()));
				}
				if(strLockMessage == null)
				{
					outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(status,con,iUserDBId)));
				}
				else
				{
					outputXML.append(objXMLGen.writeValueOf("Error", strLockMessage.trim()));
				}
			}
			else if(status < 0){
				outputXML.append(objXMLGen.writeValueOf("Error", JTSDBError.getMessage(status,con,iUserDBId)));
			}
			else
			{
				// The cursor in out parameter 14 is read only when status is zero or positive.
				objRs = (ResultSet)objCStmt.getObject(14);
				if(objRs != null)
				{
					while(objRs.next())
					{
						outputXML.append("<AnnotationGroup>");

						new StringBuffer();
						objLOI = (LargeObjectInterface)Class.forName(strBinClassName).newInstance();
						// Column 1 of each row goes through the large-object class. The
						// AnnotationBuffer element written next holds the request's own
						// AnnotationBuffer string.
						objLOI.SetASCIIObject(objRs, 1, strAnnotationBuffer);
						outputXML.append(objXMLGen.writeValueOf("AnnotationBuffer", strAnnotationBuffer));

						// Columns 3 to 6, 10 and 11 are copied. wasNull is checked before trim, so
						// a NULL column is written as null instead of throwing.
						tempString = objRs.getString(3);
						outputXML.append(objXMLGen.writeValueOf("PageNo", objRs.wasNull()?null:tempString.trim()));

						tempString = objRs.getString(4);
						outputXML.append(objXMLGen.writeValueOf("AnnotGroupIndex", objRs.wasNull()?null:tempString.trim()));

						tempString = objRs.getString(5);
						outputXML.append(objXMLGen.writeValueOf("AnnotGroupName", objRs.wasNull()?null:tempString.trim()));

						tempString = objRs.getString(6);
						outputXML.append(objXMLGen.writeValueOf("AccessType", objRs.wasNull()?null:tempString.trim()));

						tempString = objRs.getString(10);
						outputXML.append(objXMLGen.writeValueOf("AnnotationType", objRs.wasNull()?null:tempString.trim()));

						tempString = objRs.getString(11);
						outputXML.append(objXMLGen.writeValueOf("CreationDateTime", objRs.wasNull()?null:tempString.trim()));
						outputXML.append("</AnnotationGroup>");
						objLOI = null;
					}
					// Binary data is written into BLOB out parameter 15 after all rows are read,
					// and only when the cursor was returned. This write belongs to the transaction
					// committed below.
					if(!strAnnotationData.equals(""))
					{
						LargeObjectInterface obj = (LargeObjectInterface)Class.forName(strBinClassName).newInstance();
						obj.SetBinaryObject(objCStmt, 15, strAnnotationData);
						obj = null;
					}
					objRs.close();
				}
			}

			outputXML.append(objXMLGen.closeOutputFile("NGOAddAnnotation"));

			objRs = null;
			objLOI = null;
			// This commit is reached only when nothing threw, and it covers both the procedure's
			// changes and the BLOB write. Auto-commit is then restored.
			con.commit();
			con.setAutoCommit(true);
		}
		catch(SQLException exp) {
			DatabaseTransactionServer.errorlog.debug("",exp);
			errCode = -1003;
			if(exp.getErrorCode() == 0){
				errString = new StringBuffer().append(new JTSSQLError(exp.getSQLState()).getMessage()).append("(SQL State : ").append(exp.getSQLState()).append(")").toString();
			}else{
				errString = exp.getMessage();
			}
		}
		catch(NumberFormatException excp){
			DatabaseTransactionServer.errorlog.debug("", excp);
			errCode = -1012;
		}
		catch(NullPointerException excp){
			DatabaseTransactionServer.errorlog.debug("", excp);
			errCode = -1001;
		}
		catch(Exception excp){
			DatabaseTransactionServer.errorlog.debug("", excp);
			errCode = -1000;
			errString = excp.toString();
		}
		catch(Error err){
			DatabaseTransactionServer.errorlog.debug("", err);
			errCode = -1000;
			errString = err.toString();
		}
		finally
		{
			try{
				if(objCStmt != null){
					objCStmt.close();
					objCStmt = null;
				}
			}
			catch(Exception excp){}

			if(errCode != 0){
				// Rollback failures are swallowed, so the caller always sees the JTSException with
				// the original code.
				try{
					con.rollback();
					con.setAutoCommit(true);
				}
				catch(Exception exp){}
				throw new JTSException(errCode, errString);
			}
		}
		return(outputXML.toString());
	}
}
