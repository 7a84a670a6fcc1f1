package com.garlevel.omni.jts.txn.wapi;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// Request handlers of WFInternal that list table columns, check whether a session is valid,
// report file import status and fetch a BPEL process definition, along with the helpers that
// map database column types to OmniFlow types.
public class WFInternal extends NGOServerInterface
{

	public static String WFGetColumnListForTable(Connection con,
			XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;		// Variable declaration
		int subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer queryStr = new StringBuffer();

		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer tempXml = new StringBuffer(100);

		XMLGenerator objXmlGenerator = new XMLGenerator();
		String tableName = null;
		try {
			engineName = parser.getValueOf("EngineName","",false);
			int sessionID = parser.getIntOf("sessionID",0,false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			tableName = parser.getValueOf("TableName","",false);
			String columnName=null,columnType=null;
			int ofDataType = 0;
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					sessionID);/* Check if session is valid */
			if (objParticipant != null) {
				stmt = con.createStatement();
				// dbType selects the catalog query: 2 reads USER_TAB_COLUMNS, 1 reads
				// INFORMATION_SCHEMA.COLUMNS and 3 reads pg_attribute. Any other value leaves
				// queryStr empty, and the failure of that empty query is reported through the
				// catch blocks.
				if (dbType == 2) {
					queryStr
					 .append(	"SELECT COLUMN_NAME, DATA_TYPE, DATA_PRECISION FROM USER_TAB_COLUMNS WHERE TABLE_NAME = "
												+ WFSUtil
													.TO_STRING(
															WFSUtil
																	.TO_STRING(
																	 tableName,	true,
																	 dbType),false, dbType));
							// Only this branch orders by column position. The other two return
							// columns in whatever order the database yields.
							queryStr.append(" order by Column_ID ");
			
				} else if (dbType == 1) {
					queryStr
							.append("SELECT COLUMN_NAME, DATA_TYPE, NUMERIC_SCALE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = "
									+ WFSUtil.TO_STRING(WFSUtil.TO_STRING(
													 tableName, true, dbType), false, dbType));
				} else if (dbType == 3) {
					// relname is compared with lower(...), so the table is found under its
					// lowercase name. attnum > 0 keeps only user columns and skips system columns,
					// whose attnum is zero or negative.
					queryStr.append("select attname, typname from pg_attribute, pg_type where attrelid = (select oid from pg_class where  relname = lower("+ WFSUtil.TO_STRING(WFSUtil.TO_STRING(tableName, true, dbType), false, dbType)+")) and attnum > 0 and pg_attribute.atttypid = pg_type.oid");
				} 	
				rs = stmt.executeQuery(queryStr.toString());
				tempXml.append("<TableData>");
				int columnCount = 0; 
				int data_precision = 0;
				// The loop reads the columns named for the matching dbType, so the column names
				// here must stay in step with the query built above.
				while (rs != null && rs.next()) {
					// Retrieve data from data set
					if (dbType == 2) {

						columnName = rs.getString("COLUMN_NAME");
						columnType = rs.getString("DATA_TYPE");
						data_precision = rs.getInt("DATA_PRECISION");

					} 
					else if (dbType == 1) {
						columnName = rs.getString("COLUMN_NAME");
						columnType = rs.getString("DATA_TYPE");
						data_precision = rs.getInt("NUMERIC_SCALE");
					} 
					else if (dbType == 3) {
						columnName = rs.getString("attname");
						columnType = rs.getString("typname");
					}
					
					// wasNull refers to the last column read. For dbType 2 and 1 that is the
					// precision or scale column, so a NULL there counts as 0.
					if(rs.wasNull()){
						data_precision = 0;
					}
					
					// Retrieve omni flow type for DB datatype
					if (dbType == 2) {

						// Oracle NUMBER maps on DATA_PRECISION. Plain NUMBER (precision 0) gives
						// 4, and NUMBER(10,2) (precision 10) gives 6.
						ofDataType = getOFTypeForORACLEDataType(columnType,data_precision);

					} else if (dbType == 1) {
						// For SQL Server the scale is passed as data_precision. numeric(10,2) has
						// scale 2 and gives 6, while numeric(10,0) has scale 0 and falls through
						// to the default 10.
						ofDataType = getOFTypeForMSSQLDataType(columnType,data_precision);
					} 
					else if (dbType == 3) {
						ofDataType = getOFTypeForPOSTGRESDataType(columnType);
					}

					// Append output XML
					tempXml.append("<ColumnData>");
					tempXml.append(gen.writeValue("ColumnName",
							columnName));
					tempXml.append(gen.writeValue("ColumnType",
							String.valueOf(columnType)));
					tempXml.append(gen.writeValue("OmniFlowType",
							String.valueOf(ofDataType)));
					tempXml.append("</ColumnData>");
					columnCount++;
				}
				tempXml.append("</TableData>");
				
				// check if no columns found, set error
				if(columnCount <= 0){
					mainCode = 956;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			// The success XML is built only when no error code was set. All error paths return
			// generalError below.
			if (mainCode == 0) {		// No error occured, so generate success XML
				outputXML.append(objXmlGenerator
						.createOutputFile("WFGetColumnListForTable"));
				outputXML.append(tempXml);
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(objXmlGenerator
						.closeOutputFile("WFGetColumnListForTable"));
			}
		} catch (SQLException e) {
			// SQL failures are FATAL with 15/801 and the driver message appended. Any other
			// exception is TEMPORARY with 400/804.
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			// Close failures are swallowed so that they cannot replace the result or error already
			// computed.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) { }
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) { }
				stmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFGetColumnListForTable", engineName,
					objXmlGenerator, mainCode, subCode, errType, subject, descr);
		else
			return outputXML.toString();
	}
	
	/**
	 * Any type not listed, including a null type, keeps the default 10.
	 */
	private static int getOFTypeForMSSQLDataType(String dataType, int data_precision) {
		int ofType = 10;
		if (dataType != null ) {
			if (dataType.equalsIgnoreCase("smallint")) {
				ofType = 3;
			} else if (dataType.equalsIgnoreCase("int") && data_precision == 0) {
				ofType = 4;
			} else if (dataType.equalsIgnoreCase("numeric")
					&& data_precision > 0) {
				ofType = 6;
			} else if (dataType.equalsIgnoreCase("datetime")) {
				ofType = 8;
			} else if (dataType.equalsIgnoreCase("char")
					|| dataType.equalsIgnoreCase("varchar")
					|| dataType.equalsIgnoreCase("nvarchar")) {
				ofType = 10;
			} else if (dataType.equalsIgnoreCase("text")
					|| dataType.equalsIgnoreCase("ntext")) {
				ofType = 18;
			}
		}
		return ofType;
	}

	private static int getOFTypeForORACLEDataType(String dataType, int data_precision) {
		int ofType = 10;
		if (dataType != null ) {
			if (dataType.equalsIgnoreCase("NUMBER") && data_precision == 0) {
				ofType = 4;
			} else if ((dataType.equalsIgnoreCase("NUMBER")
					&& data_precision > 0) || dataType.equalsIgnoreCase("FLOAT")) {
				ofType = 6;
			} else if (dataType.equalsIgnoreCase("DATE")
					|| dataType.startsWith("TIMESTAMP")) {
				ofType = 8;
			} else if (dataType.equalsIgnoreCase("CHAR")
					|| dataType.equalsIgnoreCase("VARCHAR")
					|| dataType.equalsIgnoreCase("VARCHAR2")
					|| dataType.equalsIgnoreCase("NVARCHAR")
					|| dataType.equalsIgnoreCase("NVARCHAR2")) {
				ofType = 10;
			} else if (dataType.equalsIgnoreCase("CLOB")) {
				ofType = 18;
			}
		}
		return ofType;
	}

	private static int getOFTypeForPOSTGRESDataType(String dataType) {
		int ofType = 10;
		if (dataType != null ) {
			if (dataType.equalsIgnoreCase("int2")) {
			    ofType = 3;
			}
			else if (dataType.equalsIgnoreCase("int4") || dataType.equalsIgnoreCase("int8")) {
			    ofType = 4;
			}
			else if (dataType.equalsIgnoreCase("float4") || dataType.equalsIgnoreCase("float8")) {
			    ofType = 6;
			}
			else if (dataType.equalsIgnoreCase("time")
					|| dataType.startsWith("TIMESTAMP")) {
				ofType = 8;
			}
			else if (dataType.equalsIgnoreCase("CHAR")
					|| dataType.equalsIgnoreCase("VARCHAR")) {
				ofType = 10;
			}
			else if (dataType.equalsIgnoreCase("text")) {
		        ofType = 18;
		    }
		}
		return ofType;
	}
	
	
	
	/**
	 * Validates the caller's session. When CSName is given, it also returns the SessionID
	 * registered for that name with Type 'C'.
	 */
	public static String WFIsSessionValid(Connection con,
			XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;
		int subCode = 0;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";

		StringBuffer outputXML = new StringBuffer(100);
		PreparedStatement pstmt = null;
		String csName = null;
		// This stays 0 when CSName is absent or blank or when no registration row is found.
		int cssession = 0;
		try {
			engineName = parser.getValueOf("EngineName","",false);
			int sessionID = parser.getIntOf("sessionID",0,false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			csName = parser.getValueOf("CSName");
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con, sessionID);
			if (objParticipant != null) {
				if (csName != null && !csName.trim().equals("")) {
					pstmt = con
							.prepareStatement("Select SessionID from PSRegisterationTable where Type = 'C' AND PSName = ?");
					// The name is trimmed before binding, so surrounding spaces in CSName do not
					// affect the match.
					WFSUtil.DB_SetString(1, csName.trim(), pstmt, dbType);
					pstmt.execute();
					rs = pstmt.getResultSet();
					// Only the first matching row is used.
					if (rs != null && rs.next()) {
						cssession = rs.getInt(1);
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
			} else {
				// An invalid session sets only mainCode 11. subCode stays 0 and descr stays null.
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {		// No error occured, so generate success XML
				outputXML.append(gen.createOutputFile("WFIsSessionValid"));
				outputXML
						.append(gen.writeValueOf("CSSession", String.valueOf(cssession)));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(gen
						.closeOutputFile("WFIsSessionValid"));
			}

		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {  }
				rs = null;
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {  }
				pstmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFIsSessionValid", engineName, gen,
					mainCode, subCode, errType, subject, descr);
		else
			return outputXML.toString();
	}
	
	
	/**
	 * WFGetStatusForFile - returns the import status rows of WFImportFileData
	 * selected by FileIndex and/or FileName, each as a FileData element.
	 */
	public static String WFGetStatusForFile(Connection con,
			XMLParser parser, XMLGenerator gen) {
		int mainCode = 0;		// Variable declaration
		int subCode = 0;
		Statement stmt = null;
		ResultSet rs = null;
		String engineName = null;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		StringBuffer queryStr = new StringBuffer();

		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer tempXml = new StringBuffer(100);

		XMLGenerator objXmlGenerator = new XMLGenerator();
		try {
			engineName = parser.getValueOf("EngineName","",false);
			int sessionID = parser.getIntOf("sessionID",0,false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			// A non-numeric FileIndex throws NumberFormatException here, which is reported as
			// 400/804.
			int fileIndex =  Integer.parseInt(parser.getValueOf("FileIndex", "0", true));
			String fileName = parser.getValueOf("FileName","",true);
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					sessionID);/* Check if session is valid */
			if (objParticipant != null) {
				// At least one filter is required. FileIndex counts only when greater than 0, and
				// FileName only when non-empty.
				if (fileIndex > 0 || (fileName!=null && (!fileName.equals("")))) {
					stmt = con.createStatement();
					queryStr.append("Select * FROM WFImportFileData ");
					queryStr.append(" WHERE ");
					if (fileIndex > 0) {
						queryStr
								.append(" FileIndex = " 
										+ fileIndex);
					}
					if (fileName!=null && (!fileName.equals(""))) {
						// When both filters are given they are combined with AND, so a row must
						// match both.
						if (fileIndex > 0) {
							queryStr.append(" AND ");
						}
						queryStr
								.append(" FileName = " 
										+ WFSUtil.TO_STRING(
														fileName, true, dbType));
					}
					rs = stmt.executeQuery(queryStr.toString());
					// No matching rows is still a success, with no FileData elements in the
					// output.
					while (rs != null && rs.next()) {
						// Append output XML
						tempXml.append("<FileData>");
						tempXml.append(gen.writeValueOf("FileIndex",
								rs.getString("FileIndex")));
						tempXml.append(gen.writeValueOf("FileName",
								rs.getString("FileName")));
						tempXml.append(gen.writeValueOf("FileType",
								rs.getString("FileType")));
						tempXml.append(gen.writeValueOf("Status",
								rs.getString("FileStatus")));
						tempXml.append(gen.writeValueOf("Message",
								rs.getString("Message")));
						
						tempXml.append(gen.writeValueOf("StartTime",
								rs.getString("StartTime")));
						tempXml.append(gen.writeValueOf("EndTime",
								rs.getString("EndTime")));
						tempXml.append(gen.writeValueOf("TotalRecords",
								rs.getString("TotalRecords")));
						tempXml.append(gen.writeValueOf("ProcessedBy",
								rs.getString("ProcessedBy")));
						
						tempXml.append("</FileData>");
					}
				} else {
					// Missing filters reuse code 15 with no subCode, and errType stays TEMPORARY.
					mainCode = 15;
					subject = WFSErrorMsg.getMessage(mainCode);
					errType = "TEMPORARY";
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} else {
				mainCode = 11;
				subject = WFSErrorMsg.getMessage(mainCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {		// No error occured, so generate success XML
				outputXML.append(objXmlGenerator
						.createOutputFile("WFGetStatusForFile"));
				outputXML.append(tempXml);
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(objXmlGenerator
						.closeOutputFile("WFGetStatusForFile"));
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			descr = WFSErrorMsg.getMessage(subCode) + e.getMessage();
		} catch (Exception e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {  }
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {  }
				stmt = null;
			}
		}
		if (mainCode != 0)
			return WFSUtil.generalError("WFGetStatusForFile", engineName,
					objXmlGenerator, mainCode, subCode, errType, subject, descr);
		else
			return outputXML.toString();
	}

	
	/**
	 * Unlike the other handlers, this one reports errors by throwing WFSException from the finally
	 * block instead of returning generalError XML.
	 */
	private String WFGetBPELProcessDefinition(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {
		int mainCode = 0;
		int subCode = 0;
		int processDefId = 0, sessionID = 0;
		ResultSet rs = null;
		Statement stmt = null;
		String engineName = null;
		String errType = "TEMPORARY";
		String subject = null;
		String descr = null;
		StringBuffer outputXML = new StringBuffer(100);
		StringBuffer strBuff = new StringBuffer(500);
		String strValue = "";

		try {
			engineName = parser.getValueOf("EngineName","",false);
			sessionID = parser.getIntOf("SessionId",0, false);
			processDefId = parser.getIntOf("ProcessDefId",	0, false);
			int dbType = ServerProperty.getReference().getDBType(engineName);
			WFParticipant objParticipant = WFSUtil.WFCheckSession(con,
					sessionID);

			if (objParticipant != null) {
				stmt = con.createStatement();
				// This checks ProcessDeftable for the given ProcessDefId, using the lock hint
				// returned for this dbType.
				rs = stmt.executeQuery("Select 1 from ProcessDeftable "
						+ WFSUtil.getTableLockHintStr(dbType)
						+ " where ProcessDefId = " + processDefId);

				if (rs == null)
				{
					mainCode = 18;
					subCode = 800;
					rs.close();
					rs = null;
				}

				if (mainCode == 0) {
					rs = stmt.executeQuery("Select "
							+ "BPELdef, XSDDef"
							+ " from "
							+ "WFBPELDefTable" 
							+ " where processDefId = " + processDefId);
				
					// Only the first definition row is read. When no row exists, the result is
					// mainCode 2 with subCode 802.
					if (rs != null && rs.next()) {
						// getBIGData returns an array whose first element is cast to String as the
						// column text. BPELDef and XSDDef are read in that order from the same
						// row.
						Object []obj =  WFSUtil.getBIGData(con, rs, "BPELDef",
								dbType,	DatabaseTransactionServer.charSet);
							strValue = (String)obj[0];
						
						strBuff.append(gen.writeValueOf("BPELDefinition",
								strValue));
						
						obj =  WFSUtil.getBIGData(con, rs, "XSDDef",
								dbType,	DatabaseTransactionServer.charSet);
							strValue = (String)obj[0];
						
						strBuff.append(gen.writeValueOf("XSDDefinition",
								strValue));
							
						
					} else {
						mainCode = 2;
						subCode = 802;
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				if (mainCode == 0) {
					
					/** Append output XML */
					outputXML.append(gen
							.createOutputFile("WFGetBPELProcessDefinition"));
					outputXML.append("<ProcessDefId>" + processDefId
							+ "</ProcessDefId>");
					outputXML.append(strBuff.toString());
						
					outputXML
							.append("<Exception><MainCode>0</MainCode></Exception>");
					outputXML.append(gen
							.closeOutputFile("WFGetBPELProcessDefinition"));
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
		} catch (SQLException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 15;
			
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// descr is set from JTSSQLError only for error code 0 with SQL state 08S01. For error
			// code 0 with any other state, descr stays null.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase(("08S01")))
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
			} else
				descr = e.getMessage();
		} catch (NumberFormatException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Exception e) {

			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (Error e) {
			WFSUtil.printErr(engineName,"", e);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {  }
			// The throw happens after closing the statement and result set, so those resources are
			// released first.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}
		return outputXML.toString();
	}
	

}
