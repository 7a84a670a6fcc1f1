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
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WMInstrument extends NGOServerInterface {

	// Returns the forms and attributes defined for an activity, written out
	// as XML.
	public String WFGetProcessData(Connection con, XMLParser parser,
			XMLGenerator gen) throws JTSException, WFSException {

		StringBuffer outputXML = null;
		PreparedStatement pstmt = null;

		ResultSet rs = null;

		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		Object[] result = null;
		String engine = "";

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			int procDefId = parser.getIntOf("ProcessDefinitionId", 0, false);
			int activityId = parser.getIntOf("ActivityId", 0, true);
			int activityType = parser.getIntOf("ActivityType", 0, true);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);

			String activityName = null;
			StringBuffer tempXml = new StringBuffer(100);

			WFParticipant participant = WFSUtil.WFCheckSession(con, sessionID);

			// Only sessions whose participant type is 'U' continue; any other session sets
			// mainCode 11.
			if (participant != null && participant.gettype() == 'U') {
				participant.getid();

				participant.gettype();
				participant.getname();
				String queryStr = "";

				// if the activityId equal to zero and the activityType equal to
				// zero then throw the exception that the "Please pass either
				// activityId or the activityType"

				if (activityId == 0 && activityType == 0) {
					// At least one of ActivityId or ActivityType must be nonzero. Both default to
					// 0 when absent.
					throw new WFSException(
							101, 0,
							"TEMPORARY",
							WFSErrorMsg
									.getMessage(101),
							WFSErrorMsg
									.getMessage(101)
									+ ": ActivityId OR ActivityType.");
				}

				// if ActivityId is zero then take activityId from ActivityTable
				// based on ActivityType
				if (activityId == 0) {
					pstmt = con
							.prepareStatement(" Select ActivityID , ActivityName from ActivityTable "
									+ WFSUtil
											.getTableLockHintStr(dbType)
									+ " where ActivityType = ? and ProcessDefID =  ? ");

					pstmt.setInt(1, activityType);
					pstmt.setInt(2, procDefId);

					pstmt.execute();
					rs = pstmt.getResultSet();
					// Only the first matching row is used. If no activity has this type,
					// activityId stays 0 and activityName stays null, and the form query then runs
					// with activity 0.
					if (rs.next()) {
						activityId = rs.getInt(1);
						activityName = rs.getString(2);
					}
					pstmt.close();
				}

				// Forms are linked to the activity through association rows of InterfaceType 'F',
				// where InterfaceElementID matches FormID.
				pstmt = con
						.prepareStatement("Select FormId , FormName,  "
								+ "DATALENGTH(FormBuffer) ,"
								+ " FormBuffer from WFForm_Table "
								+ WFSUtil.getTableLockHintStr(dbType) + ", "
								+ "ActivityInterfaceAssocTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " where ActivityInterfaceAssocTable.ProcessDefId "
								+ "= WFForm_Table.ProcessDefId and "
								+ "ActivityInterfaceAssocTable.ProcessDefId = ? "
								+ " and ActivityID = ? and "
								+ "ActivityInterfaceAssocTable.InterfaceElementID = "
								+ "WFForm_Table.FormID and InterfaceType = "
								+ "N'" + "F' ");

				pstmt.setInt(1, procDefId);
				pstmt.setInt(2, activityId);

				pstmt.execute();
				rs = pstmt.getResultSet();
				tempXml.append("<Data>\n");
				tempXml.append(gen.writeValueOf("ActivityName", activityName));
				tempXml.append("<Forms>\n");

				while (rs.next()) {
					tempXml.append("<Form>\n");
					tempXml.append(gen.writeValueOf("FormIndex",
							rs.getString(1)));
					tempXml.append(gen.writeValueOf("FormName",
							rs.getString(2)));

					tempXml.append(gen.writeValueOf("LengthFormBuffer",
							rs.getString(3)));

					// read the form buffer in chunks
					InputStream fin = rs.getBinaryStream(4);
					byte[] text = null;
					StringBuffer formBuffer = new StringBuffer();

					// A new 512-byte array is used for each read, and only the first size bytes
					// are decoded. The stream is closed only when read returns -1.
					while (true) {
						text = new byte[512];
						int size = fin.read(text);
						if (size == -1) {
							fin.close();
							break;
						}
						formBuffer.append(new String(text, 0, size,
								DatabaseTransactionServer.charSet));
					}

					tempXml.append(gen.writeValueOf("FormBuffer",
							formBuffer.toString()));

					tempXml.append("</Form>\n");
				}
				tempXml.append("</Forms>\n");
				tempXml.append("<Data>\n");
				pstmt.close();

				/***********************************************************************************
				 * To get the list of attributes defined for the activity
				 * (Attribute in ('O','B','R','M') and DefinitionType in
				 * ('I','Q','U')), together with the process variables whose
				 * VariableScope is 'S' or 'M'
				 ***********************************************************************************/

				String usrdfnmfltr = null;
				// This keeps only mappings whose UserDefinedName has a length above zero.
				usrdfnmfltr = WFSUtil.DB_LEN("UserDefinedName", dbType) + " > 0 ";

				// The second SELECT is not limited to the activity; it adds every 'S' or 'M'
				// scoped variable of the process. UNION drops rows that are identical in both
				// branches. Length is always the literal 1024.
				pstmt = con
						.prepareStatement(" Select UserDefinedName as AttributeName , "
								+ "VariableScope , Attribute , VariableType as Type ,1024 as Length from "
								+ "VarMappingTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " , "
								+ "ActivityAssociationTable "
								+ WFSUtil.getTableLockHintStr(dbType)
								+ " where VarMappingTable.ProcessDefID "
								+ "= ActivityAssociationTable.ProcessDefID  and VarMappingTable.ProcessDefID = "
								+ " ? "
								+ " and ActivityID = ? "
								+ "and Attribute in ("
								+ "N'"
								+ "O',"
								+ "N'"
								+ "B',"
								+ "N'"
								+ "R',"
								+ "N'"
								+ "M') "
								+ "and DefinitionType In ("
								+ "N'"
								+ "I',"
								+ "N'"
								+ "Q',"
								+ "N'"
								+ "U') "
								+ "and  UserDefinedName = fieldName "
								+ "and "
								+ usrdfnmfltr
								+ " UNION "
								+ "Select UserDefinedName as AttributeName , "
								+ "VariableScope , case when VariableScope = "
								+ "N'" + "M'  then " + "N'" + "M' " + "else "
								+ "N'" + "R' end , VariableType as Type ,1024 as Length from "
								+ "VarMappingTable where "
								+ " VariableScope "
								+ "IN ( "
								+ "N'"
								+ "S' "
								+ ", "
								+ "N'"
								+ "M' "
								+ ") "
								+ "and VarMappingTable.ProcessDefID "
								+ "=  ? ");

				// There are three placeholders: the first and third take the process id, and the
				// second takes the activity id.
				pstmt.setInt(1, procDefId);
				pstmt.setInt(2, activityId);
				pstmt.setInt(3, procDefId);

				pstmt.execute();
				rs = pstmt.getResultSet();

				int i = 0;
				String tempStr = "";

				char k = 0;
				tempXml.append("<Attributes>\n");
				while (rs.next()) {
					tempXml.append("<Attribute>\n");

					tempXml.append(gen.writeValueOf("Name", rs.getString(1)));
					// Type is written as a scope code, an attribute code and
					// the variable type
					tempXml.append("<Type>");

					tempStr = rs.getString(2);
					// The scope column's first character, upper-cased, picks the first digit of
					// Type. A null column gives 0, which falls to the default "1". For example,
					// scope "S", attribute "R" and variable type 10 produce <Type>3110</Type>.
					k = (rs.wasNull()) ? 0 : tempStr.toUpperCase().charAt(0);
					switch (k) {
					case 'I':
						tempXml.append("2");
						break;
					case 'C':
						tempXml.append("3");
						break;
					case 'S':
						tempXml.append("3");
						break;
					case 'M':
						tempXml.append("3");
						break;
					default:
						tempXml.append("1");
						break;
					}

					tempStr = rs.getString(3);
					// The attribute column picks the second digit: R gives 1, M gives 2, B gives
					// 3, and anything else, including null, gives 0.
					k = (rs.wasNull()) ? 0 : tempStr.toUpperCase().charAt(0);
					switch (k) {
					case 'R':
						tempXml.append("1");
						break;
					case 'M':
						tempXml.append("2");
						break;
					case 'B':
						tempXml.append("3");
						break;
					case '0':
						tempXml.append("3");
						break;
					default:
						tempXml.append("0");
						break;
					}

					// The variable type is appended in decimal after the two single-digit codes,
					// so only the first two characters of Type have a fixed width.
					tempXml.append(rs.getInt(4));
					tempXml.append("</Type>");
					tempXml.append(gen.writeValueOf("Length",
							String.valueOf(rs.getString(5))));

					tempXml.append("\n</Attribute>\n");
					i++;
				}

				tempXml.append("\n</Attributes>\n");
				pstmt.close();
				// If there are no attribute rows, mainCode is set and the whole response, forms
				// included, is dropped in favour of the exception. RetrievedCount counts attribute
				// rows only.
				if (i == 0) {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				} else {
					tempXml.append(gen.writeValueOf("RetrievedCount",
							String.valueOf(i)));
				}
			} else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}

			if (mainCode == 0) {
				outputXML = new StringBuffer(500);
				outputXML.append(gen.createOutputFile("WFGetProcessData"));
				outputXML
						.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(tempXml); // append tempXml to outputXML
				outputXML.append(gen.closeOutputFile("WFGetProcessData"));
			}

		}

		catch (SQLException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			// When the vendor error code is 0, descr is set only for SQL state 08S01; otherwise
			// the driver message is used.
			if (e.getErrorCode() == 0) {
				if (e.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(e.getSQLState()).getMessage()
							+ "(SQL State : " + e.getSQLState() + ")";
				}
			} else
				descr = e.getMessage();

		} catch (NumberFormatException e) { // if conversion of string to integer
											// failed
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (NullPointerException e) { // if required inputs are NULL
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		} catch (JTSException e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;
			subCode = e.getErrorCode();

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.getMessage();

		} catch (Exception e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;

			subCode = 804;

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		catch (Error e) {
			WFSUtil.printErr(engine, "", e);
			mainCode = 400;

			subCode = 804;

			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = e.toString();
		}

		finally {
			// Close errors are ignored so they cannot hide the WFSException thrown below.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
			// Throwing from finally replaces any pending return. Every catch above sets mainCode
			// to a nonzero value, so all failures reach the caller as a WFSException carrying
			// these fields.
			if (mainCode != 0)
				throw new WFSException(mainCode, subCode, errType, subject,
						descr);
		}

		// outputXML is built only when mainCode is 0, and any other value throws in finally, so
		// this line runs only after a successful build.
		return outputXML.toString();

	} // end WFGetProcessData
}
