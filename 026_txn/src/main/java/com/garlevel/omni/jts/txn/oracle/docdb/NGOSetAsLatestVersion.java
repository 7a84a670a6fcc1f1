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
		int iSessionId = 0;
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
			String iNameLength = xmlParser.getValueOf("NameLength");
			iNameLength = iNameLength.equals("") ? "0" : iNameLength;
			int iLimitCount = Integer.parseInt(iNameLength);
			String sLimitCount1 = xmlParser.getValueOf("LimitCount");
			int iLimitCount2 = sLimitCount1.equals("") ? 0 : Integer.parseInt(sLimitCount1);
			String cSupAnnotVer = xmlParser.getValueOf("SupAnnotVersion");
			char cSupAnnotVersion = cSupAnnotVer.equals("") ? '\u0000' : cSupAnnotVer.charAt(0);
			cs = sCon.prepareCall("{call PRTSetDocLatestVersion(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cs.setInt(iSessionId + 1, iUserDbId);
			cs.setString(iSessionId + 2, DatabaseTransactionServer.hostName);
			if (sCurrentDateTime.equals(""))
				cs.setNull(iSessionId + 3, java.sql.Types.CHAR);
			else
				cs.setString(iSessionId + 3, sCurrentDateTime);
			cs.setInt(iSessionId + 4, iDocIndex);
			if (sVerComment.equals(""))
				cs.setNull(iSessionId + 5, java.sql.Types.CHAR);
			else
				cs.setString(iSessionId + 5, sVerComment);
			cs.setBigDecimal(iSessionId + 6, fVersionNo);
			if (iLimitCount <= 0)
				cs.setNull(iSessionId + 7, java.sql.Types.INTEGER);
			else
				cs.setInt(iSessionId + 7, iLimitCount);
			if (iLimitCount2 <= 0)
				cs.setNull(iSessionId + 8, java.sql.Types.INTEGER);
			else
				cs.setInt(iSessionId + 8, iLimitCount2);
			if (cSupAnnotVersion != '\u0000')
				cs.setString(iSessionId + 9, String.valueOf(cSupAnnotVersion));
			else
				cs.setNull(iSessionId + 9, java.sql.Types.CHAR);
			cs.registerOutParameter(iSessionId + 10, java.sql.Types.INTEGER);
			cs.registerOutParameter(iSessionId + 11, java.sql.Types.CHAR);
			cs.registerOutParameter(iSessionId + 12, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 13, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 14, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 15, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 16, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 17, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 18, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 19, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 20, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 21, oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(iSessionId + 22, java.sql.Types.SMALLINT);
			cs.registerOutParameter(iSessionId + 23, java.sql.Types.VARCHAR);
			// Query timeout configured for the cabinet
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParser.getValueOf("CabinetName")));
			cs.execute();
			ResultSet Documents = null;
			ResultSet owner = null;
			ResultSet keyword = null;
			ResultSet GlobalIndex = null;
			iStatus = cs.getInt(iSessionId + 10);
			iLockUser = cs.getShort(iSessionId + 22);
			sLockMsg = cs.getString(iSessionId + 23);
			outputXml = new StringBuffer(500);
			outputXml.append(xmlGen.createOutputFile("NGOSetAsLatestVersion"));
			outputXml.append(xmlGen.writeValueOf("Status", String.valueOf(iStatus)));
			if (iStatus >= 0) {
				Documents = (ResultSet) cs.getObject(iSessionId + 12);
				if (Documents != null) {
					outputXml.append("<Document>\n");
					while (Documents.next()) {
						outputXml.append(xmlGen.writeValueOf("ParentFolderIndex", String.valueOf(Documents.getInt(iSessionId + 1))));
						outputXml.append(xmlGen.writeValueOf("DocOrderNo", String.valueOf(Documents.getInt(iSessionId + 2))));
						outputXml.append(xmlGen.writeValueOf("DocumentIndex", String.valueOf(Documents.getInt(iSessionId + 3))));
						outputXml.append(xmlGen.writeValueOf("DocumentVersionNo", String.valueOf(Documents.getFloat(iSessionId + 4))));
						String tag8 = Documents.getString(iSessionId + 6);
						outputXml.append(xmlGen.writeValueOf("DocumentName", (Documents.wasNull()?null:tag8.trim())));
						String tag9 = Documents.getString(iSessionId + 8);
						outputXml.append(xmlGen.writeValueOf("CreationDateTime", (Documents.wasNull()?null:tag9.trim())));
						String tag10 = Documents.getString(iSessionId + 9);
						outputXml.append(xmlGen.writeValueOf("RevisedDateTime", (Documents.wasNull()?null:tag10.trim())));
						String tag11 = Documents.getString(iSessionId + 10);
						outputXml.append(xmlGen.writeValueOf("AccessDateTime", (Documents.wasNull()?null:tag11.trim())));
						outputXml.append(xmlGen.writeValueOf("DataDefIndex", String.valueOf(Documents.getInt(iSessionId + 11))));
						String tag12 = Documents.getString(iSessionId + 12);
						outputXml.append(xmlGen.writeValueOf("VersionFlag", (Documents.wasNull()?null:tag12.trim())));
						String tag13 = Documents.getString(iSessionId + 13);
						outputXml.append(xmlGen.writeValueOf("AccessType", (Documents.wasNull()?null:tag13.trim())));
						String tag14 = Documents.getString(iSessionId + 14);
						outputXml.append(xmlGen.writeValueOf("DocumentType", (Documents.wasNull()?null:tag14.trim())));
						outputXml.append(xmlGen.writeValueOf("CreatedByApp", String.valueOf(Documents.getInt(iSessionId + 15))));
						
						String tag16 = Documents.getString(iSessionId + 17);
						String ISiNDEX = (Documents.wasNull()?"":tag16.trim()) + "#";
						String tag17 = Documents.getString(iSessionId + 18);
						ISiNDEX += (Documents.wasNull()?"":tag17.trim());
						outputXml.append(xmlGen.writeValueOf("ISIndex", ISiNDEX));
						outputXml.append(xmlGen.writeValueOf("NoOfPages", String.valueOf(Documents.getInt(iSessionId + 19))));
						outputXml.append(xmlGen.writeValueOf("DocumentSize", String.valueOf(Documents.getInt(iSessionId + 20))));
						outputXml.append(xmlGen.writeValueOf("FTSDocumentIndex", String.valueOf(Documents.getInt(iSessionId + 21))));
						String tag19 = Documents.getString(iSessionId + 22);
						outputXml.append(xmlGen.writeValueOf("ODMADocumentIndex", (Documents.wasNull()?null:tag19.trim())));
						String tag20 = Documents.getString(iSessionId + 23);
						outputXml.append(xmlGen.writeValueOf("EnableLog", (Documents.wasNull()?null:tag20.trim())));
						String tag21 = Documents.getString(iSessionId + 24);
						outputXml.append(xmlGen.writeValueOf("DocumentLock", (Documents.wasNull()?null:tag21.trim())));
						String tag23 = Documents.getString(iSessionId + 26);
						outputXml.append(xmlGen.writeValueOf("Comment", (Documents.wasNull()?null:tag23.trim())));
						String tag24 = Documents.getString(iSessionId + 27);
						outputXml.append(xmlGen.writeValueOf("Author", (Documents.wasNull()?null:tag24.trim())));
						String tag25 = Documents.getString(iSessionId + 28);
						ISiNDEX = (Documents.wasNull()?"":tag25.trim()) + "#";
						String tag26 = Documents.getString(iSessionId + 29);
						ISiNDEX += (Documents.wasNull()?"":tag26.trim());
						outputXml.append(xmlGen.writeValueOf("TextISIndex", ISiNDEX));
						String tag27 = Documents.getString(iSessionId + 30);
						outputXml.append(xmlGen.writeValueOf("FTSFlag", (Documents.wasNull()?null:tag27.trim())));
						String tag28 = Documents.getString(iSessionId + 31);
						outputXml.append(xmlGen.writeValueOf("DocStatus", (Documents.wasNull()?null:tag28.trim())));
						String tag29 = Documents.getString(iSessionId + 32);
						outputXml.append(xmlGen.writeValueOf("ExpiryDateTime", (Documents.wasNull()?null:tag29.trim())));
						String tag30 = Documents.getString(iSessionId + 33);
						outputXml.append(xmlGen.writeValueOf("FinalizedFlag",(Documents.wasNull()?null:tag30.trim())));
						String tag31 = Documents.getString(iSessionId + 34);
						outputXml.append(xmlGen.writeValueOf("FinalizedDateTime",(Documents.wasNull()?null:tag31.trim())));
						String tag33 = Documents.getString(iSessionId + 36);
						outputXml.append(xmlGen.writeValueOf("CheckoutStatus", (Documents.wasNull()?null:tag33.trim())));
						String tag36 = Documents.getString(iSessionId + 39);
						outputXml.append(xmlGen.writeValueOf("ACL", (Documents.wasNull()?null:tag36.trim())));
						String tag38 = Documents.getString(iSessionId + 41);
						outputXml.append(xmlGen.writeValueOf("ACLMoreFlag", (Documents.wasNull()?null:tag38.trim())));
						String tag39 = Documents.getString(iSessionId + 42);
						outputXml.append(xmlGen.writeValueOf("CreatedByAppName", (Documents.wasNull()?null:tag39.trim())));
						String tag40 = Documents.getString(iSessionId + 43);
						outputXml.append(xmlGen.writeValueOf("PullPrintFlag", (Documents.wasNull()?null:tag40.trim())));
						String tag41 = Documents.getString(iSessionId + 45);
						outputXml.append(xmlGen.writeValueOf("ThumbNailFlag", (Documents.wasNull()?null:tag41.trim())));
					}
					Documents.close();
				}
				owner = (ResultSet) cs.getObject(iSessionId + 13);
				if (owner != null) {
					while (owner.next()) {
						String tag7 = owner.getString(1);
						outputXml.append(xmlGen.writeValueOf("Owner", (owner.wasNull()?null:tag7.trim())));
						String tag7a = owner.getString(2);
						outputXml.append(xmlGen.writeValueOf("LockByUser", (owner.wasNull()?null:tag7a.trim())));
						String tag7c = owner.getString(4);
						outputXml.append(xmlGen.writeValueOf("FinalizedBy", (owner.wasNull()?null:tag7c.trim())));
						String tag7e = owner.getString(5);
						outputXml.append(xmlGen.writeValueOf("CheckoutBy", (owner.wasNull()?null:tag7e.trim())));
					}
					owner.close();
				}
				keyword = (ResultSet) cs.getObject(iSessionId + 14);
				if (keyword != null) {
					outputXml.append("<Keywords>");
					while (keyword.next()) {
						outputXml.append("<KeywordProperty>");
						String tag8 = keyword.getString(1);
						outputXml.append(xmlGen.writeValueOf("Keyword", (keyword.wasNull()?null:tag8.trim())));
						outputXml.append("</KeywordProperty>");
					}
					outputXml.append("</Keywords>");
					keyword.close();
				}
				// Global index cursors are out parameters 15 to 20
				int i = 14;
				for (int k = 0; k < 6; k++) {
					i++;
					GlobalIndex = (ResultSet) cs.getObject(iSessionId + i);
					if (GlobalIndex != null) {
						outputXml.append("<GlobalIndexes>");
						while (GlobalIndex.next()) {
							outputXml.append("<Field>");
							outputXml.append(xmlGen.writeValueOf("IndexId",
									String.valueOf(GlobalIndex.getInt(iSessionId + 1))));
							String tag31 = GlobalIndex.getString(iSessionId + 2);
							outputXml.append(xmlGen.writeValueOf("IndexName", (GlobalIndex.wasNull()?null:tag31.trim())));
							String tag32 = GlobalIndex.getString(iSessionId + 3);
							outputXml.append(xmlGen.writeValueOf("IndexType", (GlobalIndex.wasNull()?null:tag32.trim())));
							outputXml.append(xmlGen.writeValueOf("IndexLength",
									String.valueOf(GlobalIndex.getInt(iSessionId + 4))));
							String tag34 = GlobalIndex.getString(iSessionId + 5);
							outputXml.append(xmlGen.writeValueOf("IndexFlag", (GlobalIndex.wasNull()?null:tag34.trim())));
							String tag35 = GlobalIndex.getString(iSessionId + 6);
							outputXml.append(xmlGen.writeValueOf("IndexValue", (GlobalIndex.wasNull()?null:tag35.trim())));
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
