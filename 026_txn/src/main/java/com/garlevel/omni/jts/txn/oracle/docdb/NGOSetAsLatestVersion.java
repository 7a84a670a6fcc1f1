package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to select a Document version as latest version.<BR>
 * PROCEDURE : PRTSetDocLatestVersion<BR>
 * 
 * INPUT XML :<BR>
 * 
 * <PRE>
 * --------------- Following tags are used while server call :-------------- 
 * {@code <Option>}NGOSetAsLatestVersion{@code </Option>} 
 * {@code <CabinetName>}String{@code </CabinetName>} 
 * {@code <UserDBId>}Integer{@code </UserDBId>} 
 * --------------- Following is the tag hierarchy :-------------- 
 * {@code <Option>} 
 * 	{@code <CabinetName>} 
 * 	{@code <UserDBId>} 
 * 	{@code <CurrentDateTime>} Current Date and Time 
 * 	<Optional tag>{@code </CurrentDateTime>} 
 * 	{@code <DocumentIndex>} Integer {@code </DocumentIndex>} 
 * 	{@code <VersionComment>} String <Optional tag>{@code </VersionComment>} 
 * 	{@code <VersionNo>} Float {@code </VersionNo>} 
 * 	{@code <NameLength>} Integer <Optional tag> {@code </NameLength>} 
 * 	{@code <LimitCount>} Integer {@code </LimitCount>} 
 * 	{@code <SupAnnotVersion>}{@code </SupAnnotVersion>} 
 * {@code </Option>}
 * 
 * --------------- Comment :
 * --------------- This tag holds the comment for the selected version of
 * Document. 
 * <VersionComment> Tag is optional ie if not specified will be NULL.
 * </PRE>
 * 
 * OUTPUT XML :<BR>
 * 
 * <PRE>
 * --------------- Following is the Success XML output :-------------- 
 * {@code <NGOSetAsLatestVersion><Status>}0{@code </Status>}
 * {@code <Document>} 
 * 		{@code <ParentFolderIndex>}Integer{@code </ParentFolderIndex>} 
 * 		{@code <DocOrderNo>}Integer{@code </DocOrderNo>} 
 * 		{@code <DocumentIndex>}Integer{@code </DocumentIndex>} 
 * 		{@code <DocumentVersionNo>}Float{@code </DocumentVersionNo>} 
 * 		{@code <DocumentName>}String{@code </DocumentName>} 
 * 		{@code <CreationDateTime>}DateTime{@code </CreationDateTime>} 
 * 		{@code <RevisedDateTime>}DateTime{@code </RevisedDateTime>} 
 * 		{@code <AccessDateTime>}DateTime{@code </AccessDateTime>} 
 * 		{@code <DataDefIndex>}Integer{@code </DataDefIndex>} 
 * 		{@code <VersionFlag>}Character{@code </VersionFlag>} 
 * 		{@code <AccessType>}Character{@code </AccessType>} 
 * 		{@code <DocumentType>}Character{@code </DocumentType>} 
 * 		{@code <CreatedByApp>}Integer{@code </CreatedByApp>} 
 * 		{@code <ISIndex>}String{@code </ISIndex>} 
 * 		{@code <NoOfPages>}Integer{@code </NoOfPages>} 
 * 		{@code <DocumentSize>}Integer{@code </DocumentSize>} 
 * 		{@code <FTSDocumentIndex>}Integer{@code </FTSDocumentIndex>} 
 * 		{@code <ODMADocumentIndex>}String{@code </ODMADocumentIndex>} 
 * 		{@code <EnableLog>}Character{@code </EnableLog>} 
 * 		{@code <DocumentLock>}Character{@code </DocumentLock>} 
 * 		{@code <Comment>}String{@code </Comment>} 
 * 		{@code <TextISIndex>}String{@code </TextISIndex>} 
 * 		{@code <FTSFlag>}Character{@code </FTSFlag>} 
 * 		{@code <DocStatus>}Character{@code </DocStatus>} 
 * 		{@code <ExpiryDateTime>}DateTime{@code </ExpiryDateTime>} 
 * 		{@code <FinalizedFlag>}Character{@code </FinalizedFlag>} 
 * 		{@code <FinalizedDateTime>}DateTime{@code </FinalizedDateTime>} 
 * 		{@code <Owner>}String{@code </Owner>} 
 * 		{@code <LockByUser>}String{@code </LockByUser>} 
 * 		{@code <Keywords>} 
 * 			<List of {@code Keywords>}String{@code </Keywords>} Optional Tags> 
 * 		{@code </Keywords>}
 * 	{@code </Document>} 
 * {@code </NGOSetAsLatestVersion>}
 * 
 * --------------- Also since <Keywords> tag can be as many as present for a
 * document, tags will come as many times as found.
 * 
 * --------------- Following is the failure XML output : ---------------
 * {@code <NGOSetAsLatestVersion>}
 * {@code <Status>}Integer{@code </Status>}
 * {@code <Error>}String{@code </Error>}
 * {@code <LockByUser>}Short{@code </LockByUser>} 
 * {@code <LockMessage>}String{@code </LockMessage>} 
 * {@code </NGOSetAsLatestVersion>}
 * </PRE>
 * 
 */
public class NGOSetAsLatestVersion extends NGOServerInterface {
	/**
	 * Desc: This method implements the functionality described in main class.
	 * @param sCon
	 *            Connection : SQL connection
	 * @param xmlParser
	 *            XMLParser : Input XML document wrapping object
	 * @param xmlGen
	 *            XMLGenerator : Output XML template document
	 * @return output XML
	 * @throws JTSException
	 */
	public String execute(Connection sCon, XMLParser xmlParser, XMLGenerator xmlGen) throws JTSException {
		StringBuffer outputXml = null;
		int iIndexBase = 0;
		int iStatus = 0;
		CallableStatement cs = null;
		int nMainCode = 0;
		String sSubCode = null;
		short iLockUser = 1;
		String sLockMsg = null;
		try {
			int iUserDbId = Integer.parseInt(xmlParser.getValueOf("UserDBId"));
			String sCurrentDateTime = xmlParser.getValueOf("CurrentDateTime");
			int iDocIndex = Integer.parseInt(xmlParser.getValueOf("DocumentIndex"));
			String sVerComment = xmlParser.getValueOf("VersionComment", true);
			String sVersion = xmlParser.getValueOf("VersionNo");
			sVersion = (sVersion.indexOf('.') < 0 ? sVersion : sVersion.substring(0, sVersion.indexOf('.') + 2));
			BigDecimal fVersionNo = new BigDecimal(sVersion);
			String sNameLength = xmlParser.getValueOf("NameLength");
			sNameLength = sNameLength.equals("") ? "0" : sNameLength;
			int iNameLength = Integer.parseInt(sNameLength);
			String sLimitCount = xmlParser.getValueOf("LimitCount");
			int iLimitCount = sLimitCount.equals("") ? 0 : Integer.parseInt(sLimitCount);
			String sSupAnnotVer = xmlParser.getValueOf("SupAnnotVersion");
			char cSupAnnotVersion = sSupAnnotVer.equals("") ? '\u0000' : sSupAnnotVer.charAt(0);
			cs = sCon.prepareCall("{call PRTSetDocLatestVersion(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cs.setInt(iIndexBase + 1, iUserDbId);
			cs.setString(iIndexBase + 2, DatabaseTransactionServer.hostName);
			if (sCurrentDateTime.equals(""))
				cs.setNull(iIndexBase + 3, java.sql.Types.CHAR);
			else
				cs.setString(iIndexBase + 3, sCurrentDateTime);
			cs.setInt(iIndexBase + 4, iDocIndex);
			if (sVerComment.equals(""))
				cs.setNull(iIndexBase + 5, java.sql.Types.CHAR);
			else
				cs.setString(iIndexBase + 5, sVerComment);
			cs.setBigDecimal(iIndexBase + 6, fVersionNo);
			if (iNameLength <= 0)
				cs.setNull(iIndexBase + 7, java.sql.Types.INTEGER);
			else
				cs.setInt(iIndexBase + 7, iNameLength);
			if (iLimitCount <= 0)
				cs.setNull(iIndexBase + 8, java.sql.Types.INTEGER);
			else
				cs.setInt(iIndexBase + 8, iLimitCount);
			if (cSupAnnotVersion != '\u0000')
				cs.setString(iIndexBase + 9, String.valueOf(cSupAnnotVersion));
			else
				cs.setNull(iIndexBase + 9, java.sql.Types.CHAR);
			cs.registerOutParameter(iIndexBase + 10, java.sql.Types.INTEGER);
			cs.registerOutParameter(iIndexBase + 11, java.sql.Types.CHAR);
			cs.registerOutParameter(iIndexBase + 12, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 13, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 14, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 15, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 16, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 17, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 18, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 19, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 20, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 21, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iIndexBase + 22, java.sql.Types.SMALLINT);
			cs.registerOutParameter(iIndexBase + 23, java.sql.Types.VARCHAR);
			// Query timeout configured for the cabinet
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cs.execute();
			ResultSet Documents = null;
			ResultSet owner = null;
			ResultSet keyword = null;
			ResultSet GlobalIndex = null;
			iStatus = cs.getInt(iIndexBase + 10);
			iLockUser = cs.getShort(iIndexBase + 22);
			sLockMsg = cs.getString(iIndexBase + 23);
			outputXml = new StringBuffer(500);
			outputXml.append(xmlGen.createOutputFile("NGOSetAsLatestVersion"));
			outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(iStatus)));
			if (iStatus >= 0) {
				Documents = (ResultSet) cs.getObject(iIndexBase + 12);
				if (Documents != null) {
					outputXml.append("<Document>\n");
					while (Documents.next()) {
						outputXml.append(xmlGen.writeValueOf("ParentFolderIndex", String.valueOf(Documents.getInt(iIndexBase + 1))));
						outputXml.append(xmlGen.writeValueOf("DocOrderNo", String.valueOf(Documents.getInt(iIndexBase + 2))));
						outputXml.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(Documents.getInt(iIndexBase + 3))));
						outputXml.append(xmlGen.writeValueOf("DocumentVersionNo", String.valueOf(Documents.getFloat(iIndexBase + 4))));
						String sDocumentName = Documents.getString(iIndexBase + 6);
						outputXml.append(xmlGen.writeValueOf("DocumentName", (Documents.wasNull()?null:sDocumentName.trim())));
						String sCreationDateTime = Documents.getString(iIndexBase + 8);
						outputXml.append(xmlGen.writeValueOf("CreationDateTime", (Documents.wasNull()?null:sCreationDateTime.trim())));
						String sRevisedDateTime = Documents.getString(iIndexBase + 9);
						outputXml.append(xmlGen.writeValueOf("RevisedDateTime", (Documents.wasNull()?null:sRevisedDateTime.trim())));
						String sAccessDateTime = Documents.getString(iIndexBase + 10);
						outputXml.append(xmlGen.writeValueOf("AccessDateTime", (Documents.wasNull()?null:sAccessDateTime.trim())));
						outputXml.append(xmlGen.writeValueOf("DataDefIndex", String.valueOf(Documents.getInt(iIndexBase + 11))));
						String sVersionFlag = Documents.getString(iIndexBase + 12);
						outputXml.append(xmlGen.writeValueOf("VersionFlag", (Documents.wasNull()?null:sVersionFlag.trim())));
						String sAccessType = Documents.getString(iIndexBase + 13);
						outputXml.append(xmlGen.writeValueOf("AccessType", (Documents.wasNull()?null:sAccessType.trim())));
						String sDocumentType = Documents.getString(iIndexBase + 14);
						outputXml.append(xmlGen.writeValueOf("DocumentType", (Documents.wasNull()?null:sDocumentType.trim())));
						outputXml.append(xmlGen.writeValueOf("CreatedByApp", String.valueOf(Documents.getInt(iIndexBase + 15))));
						
						String sImageIndex = Documents.getString(iIndexBase + 17);
						String sIsIndex = (Documents.wasNull()?"":sImageIndex.trim()) + "#";
						String sVolumeId = Documents.getString(iIndexBase + 18);
						sIsIndex += (Documents.wasNull()?"":sVolumeId.trim());
						outputXml.append(xmlGen.writeValueOf("ISIndex", sIsIndex));
						outputXml.append(xmlGen.writeValueOf("NoOfPages", String.valueOf(Documents.getInt(iIndexBase + 19))));
						outputXml.append(xmlGen.writeValueOf("DocumentSize", String.valueOf(Documents.getInt(iIndexBase + 20))));
						outputXml.append(xmlGen.writeValueOf("FTSDocumentIndex", String.valueOf(Documents.getInt(iIndexBase + 21))));
						String sODMADocumentIndex = Documents.getString(iIndexBase + 22);
						outputXml.append(xmlGen.writeValueOf("ODMADocumentIndex", (Documents.wasNull()?null:sODMADocumentIndex.trim())));
						String sEnableLog = Documents.getString(iIndexBase + 23);
						outputXml.append(xmlGen.writeValueOf("EnableLog", (Documents.wasNull()?null:sEnableLog.trim())));
						String sDocumentLock = Documents.getString(iIndexBase + 24);
						outputXml.append(xmlGen.writeValueOf("DocumentLock", (Documents.wasNull()?null:sDocumentLock.trim())));
						String sComment = Documents.getString(iIndexBase + 26);
						outputXml.append(xmlGen.writeValueOf("Comment", (Documents.wasNull()?null:sComment.trim())));
						String sAuthor = Documents.getString(iIndexBase + 27);
						outputXml.append(xmlGen.writeValueOf("Author", (Documents.wasNull()?null:sAuthor.trim())));
						String sTextImageIndex = Documents.getString(iIndexBase + 28);
						sIsIndex = (Documents.wasNull()?"":sTextImageIndex.trim()) + "#";
						String sTextVolumeId = Documents.getString(iIndexBase + 29);
						sIsIndex += (Documents.wasNull()?"":sTextVolumeId.trim());
						outputXml.append(xmlGen.writeValueOf("TextISIndex", sIsIndex));
						String sFTSFlag = Documents.getString(iIndexBase + 30);
						outputXml.append(xmlGen.writeValueOf("FTSFlag", (Documents.wasNull()?null:sFTSFlag.trim())));
						String sDocStatus = Documents.getString(iIndexBase + 31);
						outputXml.append(xmlGen.writeValueOf("DocStatus", (Documents.wasNull()?null:sDocStatus.trim())));
						String sExpiryDateTime = Documents.getString(iIndexBase + 32);
						outputXml.append(xmlGen.writeValueOf("ExpiryDateTime", (Documents.wasNull()?null:sExpiryDateTime.trim())));
						String sFinalizedFlag = Documents.getString(iIndexBase + 33);
						outputXml.append(xmlGen.writeValueOf("FinalizedFlag",(Documents.wasNull()?null:sFinalizedFlag.trim())));
						String sFinalizedDateTime = Documents.getString(iIndexBase + 34);
						outputXml.append(xmlGen.writeValueOf("FinalizedDateTime",(Documents.wasNull()?null:sFinalizedDateTime.trim())));
						String sCheckoutStatus = Documents.getString(iIndexBase + 36);
						outputXml.append(xmlGen.writeValueOf("CheckoutStatus", (Documents.wasNull()?null:sCheckoutStatus.trim())));
						String sACL = Documents.getString(iIndexBase + 39);
						outputXml.append(xmlGen.writeValueOf("ACL", (Documents.wasNull()?null:sACL.trim())));
						String sACLMoreFlag = Documents.getString(iIndexBase + 41);
						outputXml.append(xmlGen.writeValueOf("ACLMoreFlag", (Documents.wasNull()?null:sACLMoreFlag.trim())));
						String sCreatedByAppName = Documents.getString(iIndexBase + 42);
						outputXml.append(xmlGen.writeValueOf("CreatedByAppName", (Documents.wasNull()?null:sCreatedByAppName.trim())));
						String sPullPrintFlag = Documents.getString(iIndexBase + 43);
						outputXml.append(xmlGen.writeValueOf("PullPrintFlag", (Documents.wasNull()?null:sPullPrintFlag.trim())));
						String sThumbNailFlag = Documents.getString(iIndexBase + 45);
						outputXml.append(xmlGen.writeValueOf("ThumbNailFlag", (Documents.wasNull()?null:sThumbNailFlag.trim())));
					}
					Documents.close();
				}
				owner = (ResultSet) cs.getObject(iIndexBase + 13);
				if (owner != null) {
					while (owner.next()) {
						String sOwner = owner.getString(1);
						outputXml.append(xmlGen.writeValueOf("Owner", (owner.wasNull()?null:sOwner.trim())));
						String sLockByUser = owner.getString(2);
						outputXml.append(xmlGen.writeValueOf("LockByUser", (owner.wasNull()?null:sLockByUser.trim())));
						String sFinalizedBy = owner.getString(4);
						outputXml.append(xmlGen.writeValueOf("FinalizedBy", (owner.wasNull()?null:sFinalizedBy.trim())));
						String sCheckoutBy = owner.getString(5);
						outputXml.append(xmlGen.writeValueOf("CheckoutBy", (owner.wasNull()?null:sCheckoutBy.trim())));
					}
					owner.close();
				}
				keyword = (ResultSet) cs.getObject(iIndexBase + 14);
				if (keyword != null) {
					outputXml.append("<Keywords>");
					while (keyword.next()) {
						outputXml.append("<KeywordProperty>");
						String sKeyword = keyword.getString(1);
						outputXml.append(xmlGen.writeValueOf("Keyword", (keyword.wasNull()?null:sKeyword.trim())));
						outputXml.append("</KeywordProperty>");
					}
					outputXml.append("</Keywords>");
					keyword.close();
				}
				// Global index cursors are out parameters 15 to 20
				int i = 14;
				for (int k = 0; k < 6; k++) {
					i++;
					GlobalIndex = (ResultSet) cs.getObject(iIndexBase + i);
					if (GlobalIndex != null) {
						outputXml.append("<GlobalIndexes>");
						while (GlobalIndex.next()) {
							outputXml.append("<Field>");
							outputXml.append(xmlGen.writeValueOf("IndexId",
									String.valueOf(GlobalIndex.getInt(iIndexBase + 1))));
							String sIndexName = GlobalIndex.getString(iIndexBase + 2);
							outputXml.append(xmlGen.writeValueOf("IndexName", (GlobalIndex.wasNull()?null:sIndexName.trim())));
							String sIndexType = GlobalIndex.getString(iIndexBase + 3);
							outputXml.append(xmlGen.writeValueOf("IndexType", (GlobalIndex.wasNull()?null:sIndexType.trim())));
							outputXml.append(xmlGen.writeValueOf("IndexLength",
									String.valueOf(GlobalIndex.getInt(iIndexBase + 4))));
							String sIndexFlag = GlobalIndex.getString(iIndexBase + 5);
							outputXml.append(xmlGen.writeValueOf("IndexFlag", (GlobalIndex.wasNull()?null:sIndexFlag.trim())));
							String sIndexValue = GlobalIndex.getString(iIndexBase + 6);
							outputXml.append(xmlGen.writeValueOf("IndexValue", (GlobalIndex.wasNull()?null:sIndexValue.trim())));
							outputXml.append("</Field>");
						}
						outputXml.append("</GlobalIndexes>");
						GlobalIndex.close();
					}
				}
				outputXml.append("</Document>\n");
			} else {
				if (sLockMsg != null)
					outputXml.append(xmlGen.writeValueOf("Error", sLockMsg));
				else
					outputXml.append(xmlGen.writeValueOf("Error",
							JTSDBError.getMessage(iStatus, sCon, iUserDbId)));
				outputXml.append(xmlGen.writeValueOf("LockByUser", String.valueOf(iLockUser)));
				outputXml.append(xmlGen.writeValueOf("LockMessage", sLockMsg));
			}
			outputXml.append(xmlGen.closeOutputFile("NGOSetAsLatestVersion"));
			Documents = null;
			owner = null;
		} catch (SQLException se) {
			DatabaseTransactionServer.errorlog.debug("", se);
			nMainCode = -1003;
			if (se.getErrorCode() == 0) {
				JTSSQLError dbError = new JTSSQLError(se.getSQLState());
				sSubCode = dbError.getMessage() + "(SQL State : " + se.getSQLState() + ")";
			} else {
				sSubCode = se.getMessage();
			}
		} catch (NumberFormatException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			nMainCode = -1012;
		} catch (NullPointerException ne) {
			DatabaseTransactionServer.errorlog.debug("", ne);
			nMainCode = -1001;
		} catch (Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			nMainCode = -1000;
			sSubCode = e.toString();
		} catch (Error e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			nMainCode = -1000;
			sSubCode = e.toString();
		}
		finally {
			try {
				if (cs != null) {
					cs.close();
				}
			} catch (Exception sse) {
			}
			if (nMainCode != 0) {
				throw new JTSException(nMainCode, sSubCode);
			}
		}
		return outputXml.toString();
	}
}
