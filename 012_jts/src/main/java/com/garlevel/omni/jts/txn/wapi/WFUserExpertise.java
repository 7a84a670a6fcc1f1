/*
 * Provides four skill and rating services, chosen by the Option value: listing skills, saving
 * skills, saving ratings, and reading back a reviewer's ratings. Each service parses its request
 * fields and checks the session through WFSUtil.WFCheckSession. It then runs SQL on the caller's
 * connection and builds an XML reply through the supplied generator. Failures are recorded as a
 * main code, sub code, error type, subject and description. They are thrown as a WFSException only
 * in the finally block, after statements are closed and any open transaction is rolled back. The
 * write services turn auto-commit off for the whole batch and commit once, so one failure undoes
 * every row written in that request.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * This class contains various functions for WFS service operation
 */

public class WFUserExpertise extends NGOServerInterface implements Serializable {
	public WFUserExpertise() {

	}

	/**
	 * Dispatches on the Option value, compared exactly and case-sensitively, and returns whatever
	 * XML the chosen service builds; exceptions from the services propagate to the caller
	 * unchanged.
	 */
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		String option = parser.getValueOf("Option", "", false);
		String outputXml = null;
		if (option.equals("WFFetchExpertiseList")) {
			outputXml = WFFetchExpertiseList(con, parser, gen);
		} else if (option.equals("WFSaveExpertise")) {
			outputXml = WFSaveExpertise(con, parser, gen);
		} else if (option.equals("WFSaveUserRating")) {
			outputXml = WFSaveUserRating(con, parser, gen);
		} else if (option.equals("WFGetRatingDetails")) {
			outputXml = WFGetRatingDetails(con, parser, gen);
		} else {
			// An unrecognised or missing Option is not thrown: error code 105 is written as XML
			// and returned as the normal result.
			outputXml = gen.writeError("UserSkill", 105, 0, "TEMPORARY", WFSErrorMsg.getMessage(105), null);
		}
		return outputXml;
	}

	/**
	 * Returns one page of skill definitions ordered by skill name, optionally filtered by a name
	 * prefix and continued after LastValue, with rating figures for UserIndex when it is non-zero.
	 */
	public String WFFetchExpertiseList(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		PreparedStatement pstmt = null;
		boolean printQueryFlag = true;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		ResultSet rs = null;
		String errType = "TEMPORARY";
		StringBuffer expertiseListXml = new StringBuffer(500);
		StringBuffer outputXml = new StringBuffer(500);
		String engine = "";

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName", "", false);
			// The requested page size is clamped to the server batch size; for example, with a
			// batch size of 100, a request for 0, -5 or 250 becomes 100, while 10 stays 10.
			int noOfRectoFetch = parser.getIntOf("NoOfRecordsToFetch", ServerProperty.getReference().getBatchSize(), true);

			if (noOfRectoFetch > ServerProperty.getReference().getBatchSize() || noOfRectoFetch <= 0) {
				noOfRectoFetch = ServerProperty.getReference().getBatchSize();
			}
			// SortOrder, LastValue and Prefix drive the query; OrderBy and LastIndex are read but
			// the ORDER BY below is fixed to the second column.
			char sortOrder = parser.getCharOf("SortOrder", 'A', true);
			int orderBy = parser.getIntOf("OrderBy", 2, true);
			String lastValue = parser.getValueOf("LastValue", "", true);
			String sPrefix = parser.getValueOf("Prefix", "", true);
			int lastIndex = parser.getIntOf("LastIndex", 0, true);
			int userIndex = parser.getIntOf("UserIndex", 0, true);
			float averageRating = 0.0f;
			int count = 0;
			int dbType = ServerProperty.getReference().getDBType(engine);
			String lastValueStr = "", operator1 = "", operator2 = "", srtby = "", orderbyStr = "", query = "", sPrefixStr = "", lastValueConnector = "";

			//verify user session
			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			// A null participant means the session check failed, which produces main code 11
			// instead of a result list.
			if (user != null) {
				int userID = user.getid();
				// 'A' pages forward with a strict greater-than and ascending order, 'D' with
				// less-than and descending; any other character leaves both strings empty, so no
				// direction keyword is appended.
				switch (sortOrder) {
				case 'A':
					operator1 = ">";
					operator2 = ">=";
					srtby = " ASC";
					break;
				case 'D':
					operator1 = "<";
					operator2 = "<=";
					srtby = " DESC";
					break;
				}

				// With a prefix, the LIKE filter opens the WHERE clause and the continuation test
				// is joined with "and"; without one, "where 1 = 1 and" lets the continuation test
				// be appended the same way.
				if (!sPrefix.equals("")) {
					sPrefixStr = " where " + WFSUtil.getLikeFilterStr(parser, " a.SkillName ", sPrefix, dbType, true);
					lastValueConnector = " and ";
				} else
					lastValueConnector = " where 1 = 1 and ";

				// Column 2 of the select list is SkillName, so pages are ordered by name, matching
				// the LastValue comparison below.
				orderbyStr = " Order by 2 " + srtby;
				// The strict operator excludes the row equal to LastValue, so the last skill of
				// the previous page is not repeated.
				if (!lastValue.equals("")) {
					lastValueStr = lastValueConnector + "( a.SkillName " + operator1 + WFSUtil.TO_STRING(lastValue, true, dbType) + ")";
				}

				// One row more than the page size is requested, so the caller can see whether
				// another page exists without a separate count query.
				query = "Select * from ( Select " + WFSUtil.getFetchPrefixStr(dbType, noOfRectoFetch + 1) + " a.SkillId,a.SkillName,c.CategoryName ";
				// Rating columns are selected only when a user is given; the row loop reads
				// columns 4 and 5 under the same condition, so the two checks must stay in step.
				if (userIndex != 0) {
					query += " ,b.AverageRating,b.RatingCount ";
				}
				query += " from WFUserSkillDefinitionTable a " + WFSUtil.getTableLockHintStr(dbType);
				if (userIndex != 0) {
					// A left outer join keeps skills that this user has never been rated on;
					// UserIndex is concatenated as an int, not bound.
					query += "LEFT OUTER JOIN WFUserRatingSummaryTable b " + WFSUtil.getTableLockHintStr(dbType) + " on a.SkillId=b.SkillId and b.UserId = " + userIndex;
				}

				query += " LEFT OUTER JOIN WFUserSkillCategoryTable c " + WFSUtil.getTableLockHintStr(dbType) + " on c.CategoryId = a.CategoryId";

				// The ordered, filtered inner query is wrapped in an outer select, and the
				// database-specific row-limit text goes on each side using the same limit of page
				// size plus one.
				query += sPrefixStr + lastValueStr + orderbyStr + ") A " + WFSUtil.getFetchSuffixStr(dbType, noOfRectoFetch + 1, " Where ");

				pstmt = con.prepareStatement(query);

				rs = WFSUtil.jdbcExecuteQuery(null, sessionID, userID, query, pstmt, null, printQueryFlag, engine);
				int i = 0, tot = 0;

				expertiseListXml.append("\n<ExpertiseList>\n");
				// i counts rows written to the reply and stops at the page size; tot counts every
				// row returned, at most page size plus one. With a page size of 10 and 11 rows
				// returned, RetrievedCount is 10 and TotalCount is 11.
				while (rs.next()) {
					if (i < noOfRectoFetch) {
						if (userIndex != 0) {
							// For a skill with no summary row, JDBC getFloat and getInt return 0
							// for SQL NULL, so the reply shows 0.0 and 0.
							averageRating = rs.getFloat(4);
							count = rs.getInt(5);
						}
						expertiseListXml.append("\n<ExpertiseInfo>\n");
						expertiseListXml.append(gen.writeValueOf("ExpertiseId", String.valueOf(rs.getInt(1))));
						expertiseListXml.append(gen.writeValueOf("ExpertiseName", rs.getString(2)));
						expertiseListXml.append(gen.writeValueOf("Category", rs.getString(3)));
						if (userIndex != 0) {
							expertiseListXml.append(gen.writeValueOf("AverageRating", String.valueOf(averageRating)));
							expertiseListXml.append(gen.writeValueOf("CountOfRatings", String.valueOf(count)));
						}
						expertiseListXml.append("\n</ExpertiseInfo>\n");
						i++;
					}
					tot++;
				}
				// An empty page, including a LastValue past the final name, is reported as main
				// code 18 rather than as an empty list.
				if (i > 0) {
					expertiseListXml.append("\n</ExpertiseList>\n");
					expertiseListXml.append(gen.writeValueOf("TotalCount", String.valueOf(tot)));
					expertiseListXml.append(gen.writeValueOf("RetrievedCount", String.valueOf(i)));
				} else {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}

			} // end of checkSession

			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";

			}
			// The success reply carries an explicit MainCode 0 block before the list, inside the
			// envelope named after the service.
			if (mainCode == 0) {
				outputXml.append(gen.createOutputFile("WFFetchExpertiseList"));
				outputXml.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXml.append(expertiseListXml);
				outputXml.append(gen.closeOutputFile("WFFetchExpertiseList"));
			}

		} // end of try for handling exceptions
		catch (SQLException sqle) {
			// Database failures are FATAL with sub code 801. The description is set only from a
			// non-zero vendor error code or from SQL state 08S01; otherwise it stays null.
			WFSUtil.printErr(engine, "", sqle);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			} else {
				descr = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();

		} catch (NullPointerException npe) {
			WFSUtil.printErr(engine, "", npe);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = npe.toString();

		}

		catch (Exception exception) {
			// Any other Exception or Error maps to main code 400; sub codes 802, 803 and 804
			// distinguish number-format, null-pointer and other failures.
			WFSUtil.printErr(engine, "", exception);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = exception.toString();

		} catch (Error error) {
			WFSUtil.printErr(engine, "", error);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = error.toString();

		}

		finally // finally for closing connection and other resources and
		// throwing exception;
		{
			// Even this read-only path restores auto-commit and discards any open transaction if
			// the connection arrives with auto-commit off. Each close has its own try, so one
			// failing close does not skip the rest.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception exception) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception exception) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception exception) {
			}

			// The error is thrown from finally, after cleanup, so no error XML is built here; only
			// the success path returns a string.
			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}

		}

		return outputXml.toString();
	}

	/**
	 * Inserts or renames skill definitions for each ExpertiseInfo fragment in the request. The
	 * whole batch runs in one transaction, and any duplicate name or exception rolls all of it
	 * back.
	 */
	public String WFSaveExpertise(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXml = new StringBuffer();
		PreparedStatement pstmt = null;
		PreparedStatement nameCheckStmt = null;
		ResultSet rs = null, sameNameRs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = null;
		boolean commit = false;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			// Only participants of type 'U' may save; any other type gets the same code 11 as a
			// failed session.
			if (user != null && user.gettype() == 'U') {
				int userid = user.getid();
				int res = 0;
				int noOfFields = parser.getNoOfFields("ExpertiseInfo");
				ArrayList<String> expList = new ArrayList<String>();
				String expName = "";
				int expId = 0;
				// Every fragment is collected before the loop, because setInputXML below replaces
				// the parser's input and the remaining fragments could no longer be read from the
				// original request.
				if (noOfFields > 0) {
					expList.add(parser.getFirstValueOf("ExpertiseInfo"));
					for (int i = 1; i < noOfFields; i++) {
						expList.add(parser.getNextValueOf("ExpertiseInfo"));
					}
					expList.add(parser.getFirstValueOf("ExpertiseInfo"));
					// Auto-commit is turned off once for the batch, so the commit after the loop,
					// or the rollback in finally, covers every row written.
					if (con.getAutoCommit())
						con.setAutoCommit(false);

					for (int i = 0; i < noOfFields; i++) {
						parser.setInputXML(expList.get(i));
						// A missing Operation means insert; characters other than 'I' and 'U'
						// match no case, and that fragment is skipped.
						char cOption = parser.getCharOf("Operation", 'I', true);
						expName = parser.getValueOf("ExpertiseName");
						expId = parser.getIntOf("ExpertiseID", 0, true);
						String skillForRatingFlag = parser.getValueOf("SkillAvailableForRating", "N", true);
						String skillDesc = parser.getValueOf("SkillDescription", "Technical Skills", true);
						switch (cOption) {
						case 'I':
							// Statements from the previous fragment are closed before new ones are
							// prepared, because the variables are reused for each fragment.
							if (nameCheckStmt != null)
								nameCheckStmt.close();
							if (pstmt != null)
								pstmt.close();

							// A skill is inserted only when no row with exactly the same name
							// exists.
							nameCheckStmt = con.prepareStatement("select * from WFUserSkillDefinitionTable Where SkillName = ?");
							WFSUtil.DB_SetString(1, expName, nameCheckStmt, dbType);
							sameNameRs = nameCheckStmt.executeQuery();

							if (!sameNameRs.next()) {
								if (dbType == WFSUtil.MSSQL || dbType == WFSUtil.DB2) {
									// SkillId is not supplied here and is left to the database.
									// Category 1, the description, the rating flag 'N' and the
									// current date are fixed in the SQL. The user id is
									// concatenated, and only the name is bound.
									pstmt = con.prepareStatement("Insert into WFUserSkillDefinitionTable (CategoryID, SkillName, SkillDescription,SkillDefinedBy,SkillDefinedOn,SkillAvailableForRating) Values ( 1,?, " + WFSUtil.TO_STRING("Technical Skills", true, dbType) + ", " + userid + "," + WFSUtil.getDate(dbType) + ","+WFSUtil.TO_STRING("N", true, dbType)+")");
									WFSUtil.DB_SetString(1, expName, pstmt, dbType);
									pstmt.execute();
								} else if (dbType == WFSUtil.ORACLE || dbType == WFSUtil.POSTGRES) {

									// On these databases the id comes from the seq_userExpertise
									// sequence before the insert; for any database type outside
									// the four named, no row is written for this fragment.
									String skillId = "0";
									if (con.getAutoCommit()) {
										con.setAutoCommit(false);
										commit = true;
									}
									skillId = WFSUtil.nextVal(con, "seq_userExpertise", dbType);

									pstmt = con.prepareStatement("Insert into WFUserSkillDefinitionTable (SkillId,CategoryID, SkillName, SkillDescription,SkillDefinedBy,SkillDefinedOn,SkillAvailableForRating) Values (" + skillId + " ,1,?, " + WFSUtil.TO_STRING("Technical Skills", true, dbType) + ", " + userid + "," + WFSUtil.getDate(dbType) + ","+WFSUtil.TO_STRING("N", true, dbType)+")");
									WFSUtil.DB_SetString(1, expName, pstmt, dbType);
									pstmt.execute();
								}
							} else {
								// A duplicate name records code 958. Later fragments still run,
								// but the commit below is skipped, so finally rolls back the whole
								// batch.
								mainCode = 958;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(subCode);
								errType = "TEMPORARY";

							}
							break;
						case 'U':
							if (nameCheckStmt != null)
								nameCheckStmt.close();
							if (pstmt != null)
								pstmt.close();

							// A rename also first looks for an existing row carrying the new name;
							// this query adds the table lock hint, which the insert check does
							// not.
							nameCheckStmt = con.prepareStatement("select * from WFUserSkillDefinitionTable " + WFSUtil.getTableLockHintStr(dbType) + " Where SkillName = ?");
							WFSUtil.DB_SetString(1, expName, nameCheckStmt, dbType);
							sameNameRs = nameCheckStmt.executeQuery();

							if (!sameNameRs.next()) {
								// Renames the skill whose id is ExpertiseID, setting its
								// description and rating flag and stamping the editing user and
								// date. An id matching no row updates nothing and raises no error.
								pstmt = con.prepareStatement("Update WFUserSkillDefinitionTable set SkillName = ?, SkillDescription = ?, SkillDefinedBy= " + userid + ", SkillDefinedOn= " + WFSUtil.getDate(dbType) + ",SkillAvailableForRating= ? where SkillId = ?");
								WFSUtil.DB_SetString(1, expName, pstmt, dbType);
								WFSUtil.DB_SetString(2, skillDesc, pstmt, dbType);
								WFSUtil.DB_SetString(3, skillForRatingFlag, pstmt, dbType);
								pstmt.setInt(4, expId);
								pstmt.execute();
							} else {
								mainCode = 958;
								subCode = 0;
								subject = WFSErrorMsg.getMessage(mainCode);
								descr = WFSErrorMsg.getMessage(mainCode);
								errType = "TEMPORARY";
							}
							break;
						}
					}

					// Commits only when every fragment succeeded; turning auto-commit back on here
					// also makes the rollback in finally do nothing on the success path.
					if (mainCode == 0 && !con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				}
			} // End of Session Check
			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {

				outputXml.append(gen.createOutputFile("WFSaveExpetise"));
				outputXml.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXml.append(gen.closeOutputFile("WFSaveExpetise"));
			}
		} // try
		catch (SQLException sqle) {
			WFSUtil.printErr(engine, "", sqle);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			} else {
				descr = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();

		} catch (NullPointerException npe) {
			WFSUtil.printErr(engine, "", npe);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = npe.toString();

		} catch (JTSException jtse) {
			WFSUtil.printErr(engine, "", jtse);
			mainCode = 400;
			subCode = jtse.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtse.getMessage();

		} catch (Exception exception) {
			WFSUtil.printErr(engine, "", exception);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = exception.toString();

		} catch (Error error) {
			WFSUtil.printErr(engine, "", error);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = error.toString();

		} finally {
			// Any uncommitted work from a failed batch is rolled back here. All cleanup shares one
			// try, so a failing rollback skips the statement closes that follow it.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (nameCheckStmt != null) {
					nameCheckStmt.close();
					nameCheckStmt = null;
				}

			} catch (Exception e) {
			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return (outputXml.toString());
	}

	/**
	 * Logs one rating per ExpertiseRating fragment from the session user toward UserIndex. It also
	 * keeps a per-user, per-skill summary row holding the running average and the count. All of it
	 * happens in one transaction.
	 */
	public String WFSaveUserRating(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		StringBuffer outputXml = new StringBuffer();
		PreparedStatement pstmt = null;
		PreparedStatement summaryStmt = null;
		ResultSet rs = null, summaryRs = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null, ratingId;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = null;
		boolean commit = false;
		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName");
			int dbType = ServerProperty.getReference().getDBType(engine);

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			if (user != null && user.gettype() == 'U') {
				int reviewerId = user.getid();
				int res = 0;
				int noOfFields = parser.getNoOfFields("ExpertiseRating");
				// UserIndex is the rated user and is read as required; the reviewer is always the
				// session user, never a request field.
				int userIndex = parser.getIntOf("UserIndex", 0, false);
				int expId = 0;
				ArrayList<String> expRatingList = new ArrayList<String>();
				if (noOfFields > 0) {
					expRatingList.add(parser.getFirstValueOf("ExpertiseRating"));
					for (int i = 1; i < noOfFields; i++) {
						expRatingList.add(parser.getNextValueOf("ExpertiseRating"));
					}
					expRatingList.add(parser.getFirstValueOf("ExpertiseRating"));
					if (con.getAutoCommit())
						con.setAutoCommit(false);

					for (int i = 0; i < noOfFields; i++) {
						// As when saving skills, the parser is switched to each collected fragment
						// in turn, so Rating, Feedback and ExpertiseID are read from that fragment
						// only.
						parser.setInputXML(expRatingList.get(i));

						String rating = parser.getValueOf("Rating");
						String feedBack = parser.getValueOf("Feedback", "", true);
						expId = parser.getIntOf("ExpertiseID", 0, false);
						if (pstmt != null)
							pstmt.close();
						if (dbType == WFSUtil.MSSQL || dbType == WFSUtil.DB2) {
							// The rating is bound as a string on these databases; the log id is
							// not supplied and is left to the database.
							pstmt = con.prepareStatement("Insert into WFUserRatingLogTable (RatingToUser, RatingByUser, SkillId,Rating,RatingDateTime,Remarks) Values (?,?,?,?," + WFSUtil.getDate(dbType) + ",?)");
							pstmt.setInt(1, userIndex);
							pstmt.setInt(2, reviewerId);
							pstmt.setInt(3, expId);
							WFSUtil.DB_SetString(4, rating, pstmt, dbType);
							WFSUtil.DB_SetString(5, feedBack, pstmt, dbType);
							pstmt.execute();
						} else if (dbType == WFSUtil.ORACLE || dbType == WFSUtil.POSTGRES) {

							ratingId = "0";
							if (con.getAutoCommit()) {
								con.setAutoCommit(false);
								commit = true;
							}
							// The log id comes from the seq_userRating sequence on Oracle and
							// PostgreSQL.
							ratingId = WFSUtil.nextVal(con, "seq_userRating", dbType);

							pstmt = con.prepareStatement("Insert into WFUserRatingLogTable (RatingLogId,RatingToUser, RatingByUser, SkillId,Rating,RatingDateTime,Remarks) Values (" + ratingId + ",?,?,?,?," + WFSUtil.getDate(dbType) + ",?)");
							pstmt.setInt(1, userIndex);
							pstmt.setInt(2, reviewerId);
							pstmt.setInt(3, expId);
							// PostgreSQL is given the rating as a parsed float; a non-numeric
							// rating raises NumberFormatException, which becomes sub code 802 and
							// rolls back the batch.
							if (dbType == WFSUtil.POSTGRES)
								pstmt.setFloat(4, Float.parseFloat(rating));
							else
								WFSUtil.DB_SetString(4, rating, pstmt, dbType);
							WFSUtil.DB_SetString(5, feedBack, pstmt, dbType);
							pstmt.execute();

						}
						if (pstmt != null)
							pstmt.close();

						if (summaryStmt != null)
							summaryStmt.close();
						// Looks up the existing summary for this rated user and skill; the stored
						// average and count are then read by position from select *, as the third
						// and fourth columns.
						summaryStmt = con.prepareStatement("select * from WFUserRatingSummaryTable " + WFSUtil.getLockPrefixStr(dbType) + " Where UserId  = ? and SkillId = ?");
						summaryStmt.setInt(1, userIndex);
						summaryStmt.setInt(2, expId);
						float storedAvgRating = 0;
						int storedRatingCount = 0;
						float avgRating = 0;
						int ratingCount = 0;
						summaryRs = summaryStmt.executeQuery();
						if (summaryRs.next()) {

							storedAvgRating = summaryRs.getFloat(3);
							storedRatingCount = summaryRs.getInt(4);
							ratingCount = storedRatingCount + 1;
							// The new average is rebuilt from the stored average times the stored
							// count. For example, a stored 4.0 over 3 ratings plus a new 2 gives
							// (12 + 2) / 4 = 3.5, with a count of 4.
							float ratingFloat = Float.parseFloat(rating);
							// running average over all ratings, including the new one
							avgRating = (storedAvgRating * storedRatingCount + ratingFloat) / ratingCount;

							pstmt = con.prepareStatement("Update WFUserRatingSummaryTable Set AverageRating= ?, RatingCount= ? where UserId  = ? and SkillId = ?");
							pstmt.setFloat(1, avgRating);
							pstmt.setInt(2, ratingCount);
							pstmt.setInt(3, userIndex);
							pstmt.setInt(4, expId);
							pstmt.execute();
						} else {
							// The first rating for this user and skill creates the summary row,
							// with the rating as the average and a count of 1.
							avgRating = Float.parseFloat(rating);

							pstmt = con.prepareStatement("Insert Into  WFUserRatingSummaryTable(UserId,SkillId,AverageRating,RatingCount) Values (?,?,?,1 )");
							pstmt.setInt(1, userIndex);
							pstmt.setInt(2, expId);
							pstmt.setFloat(3, avgRating);
							pstmt.execute();
						}

					}

					// Log rows and summary changes from every fragment are committed together,
					// only when mainCode is still 0.
					if (mainCode == 0 && !con.getAutoCommit()) {
						con.commit();
						con.setAutoCommit(true);
					}
				}
			} // End of Session Check
			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			if (mainCode == 0) {
				outputXml.append(gen.createOutputFile("WFSaveUserRating"));
				outputXml.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXml.append(gen.closeOutputFile("WFSaveUserRating"));
			}
		} // try
		catch (SQLException sqle) {
			WFSUtil.printErr(engine, "", sqle);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			} else {
				descr = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();

		} catch (NullPointerException npe) {
			WFSUtil.printErr(engine, "", npe);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = npe.toString();

		} catch (JTSException jtse) {
			WFSUtil.printErr(engine, "", jtse);
			mainCode = 400;
			subCode = jtse.getErrorCode();
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = jtse.getMessage();

		} catch (Exception exception) {
			WFSUtil.printErr(engine, "", exception);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = exception.toString();

		} catch (Error error) {
			WFSUtil.printErr(engine, "", error);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = error.toString();

		} finally {
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (summaryStmt != null) {
					summaryStmt.close();
					summaryStmt = null;
				}

			} catch (Exception e) {
			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}
		}
		return (outputXml.toString());
	}

	/**
	 * Lists each skill the session user has rated for UserIndex, with that reviewer's rating and
	 * remarks beside the skill's current average and rating count.
	 */
	public String WFGetRatingDetails(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException, WFSException {
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null, rs1 = null;
		int mainCode = 0;
		int subCode = 0;
		String subject = null;
		String descr = null;
		String errType = "TEMPORARY";
		String engine = null;
		StringBuffer ratingsXml = new StringBuffer(500);
		StringBuffer outputXml = new StringBuffer(500);
		boolean noMoreFlag = false;
		boolean escapeSpecialChar = false;

		try {
			int sessionID = parser.getIntOf("SessionId", 0, false);
			engine = parser.getValueOf("EngineName", "", false);
			int dbType = ServerProperty.getReference().getDBType(engine);

			WFParticipant user = WFSUtil.WFCheckSession(con, sessionID);
			int userIndex = parser.getIntOf("UserIndex", 0, true);
			// When EscapeSpecialChar is 'Y', in any case, skill names and feedback pass through
			// the XML special-character handler before they are written.
			escapeSpecialChar = (parser.getValueOf("EscapeSpecialChar", "N", true).equalsIgnoreCase("Y"));
			if (user != null) {
				int reviewerIndex = user.getid();
				// The three tables are joined on skill id and rated user. The reviewer comes from
				// the session, so a user sees only their own ratings. A reviewer who rated the
				// same skill more than once gets one row per log entry.
				pstmt = con.prepareStatement("select  a.skillId,a.skillname,b.averagerating,c.rating,b.ratingcount ,c.Remarks from WFUserSkillDefinitionTable a ,WFUserRatingSummaryTable b,WFUserRatingLogTable c Where a.SkillId = b.SkillId and b.SkillId = c.skillid and b.UserId = c.RatingToUser and c.RatingByUser = ?  and c.RatingToUser = ?");
				pstmt.setInt(1, reviewerIndex);
				pstmt.setInt(2, userIndex);

				rs = pstmt.executeQuery();
				while (rs.next()) {
					ratingsXml.append("\n<ExpertiseRating>\n");
					ratingsXml.append(gen.writeValueOf("ExpertiseId", String.valueOf(rs.getInt(1))));
					String expName = rs.getString(2);
					if(escapeSpecialChar)
						expName = WFSUtil.handleSpecialCharInXml(expName);
					ratingsXml.append(gen.writeValueOf("ExpertiseName", expName));
					ratingsXml.append(gen.writeValueOf("AverageRating", String.valueOf(rs.getFloat(3))));
					ratingsXml.append(gen.writeValueOf("Rating", String.valueOf(rs.getFloat(4))));
					ratingsXml.append(gen.writeValueOf("CountOfRatings", String.valueOf(rs.getInt(5))));
					String feedback = rs.getString(6);
					if(escapeSpecialChar)
						feedback = WFSUtil.handleSpecialCharInXml(feedback);
					ratingsXml.append(gen.writeValue("Feedback", feedback));
					ratingsXml.append("\n</ExpertiseRating>\n");
					// The flag is set by any returned row; when no row comes back, main code 18 is
					// raised instead of an empty list.
					noMoreFlag = true;
				}
				if (!noMoreFlag) {
					mainCode = 18;
					subCode = 0;
					subject = WFSErrorMsg.getMessage(mainCode);
					descr = WFSErrorMsg.getMessage(subCode);
					errType = "TEMPORARY";
				}
			}

			else {
				mainCode = 11;
				subCode = 0;
				subject = WFSErrorMsg.getMessage(mainCode);
				descr = WFSErrorMsg.getMessage(subCode);
				errType = "TEMPORARY";
			}
			//end of else part
			if (mainCode == 0) {
				outputXml.append(gen.createOutputFile("WFGetRatingDetails"));
				outputXml.append("<Exception>\n" + "<MainCode>0</MainCode>\n" + "</Exception>\n");
				outputXml.append(ratingsXml);
				outputXml.append(gen.closeOutputFile("WFGetRatingDetails"));
			}

		} // end of try for handling exceptions
		catch (SQLException sqle) {
			WFSUtil.printErr(engine, "", sqle);
			mainCode = 15;
			subCode = 801;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "FATAL";
			if (sqle.getErrorCode() == 0) {
				if (sqle.getSQLState().equalsIgnoreCase("08S01")) {
					descr = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				}
			} else {
				descr = sqle.getMessage();
			}
		} catch (NumberFormatException nfe) {
			WFSUtil.printErr(engine, "", nfe);
			mainCode = 400;
			subCode = 802;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = nfe.toString();

		} catch (NullPointerException npe) {
			WFSUtil.printErr(engine, "", npe);
			mainCode = 400;
			subCode = 803;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = npe.toString();

		}

		catch (Exception exception) {
			WFSUtil.printErr(engine, "", exception);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = exception.toString();

		} catch (Error error) {
			WFSUtil.printErr(engine, "", error);
			mainCode = 400;
			subCode = 804;
			subject = WFSErrorMsg.getMessage(mainCode);
			errType = "TEMPORARY";
			descr = error.toString();

		}

		finally // finally for closing connection and other resources and
		// throwing exception;
		{
			// Like the list service, this read path restores auto-commit and rolls back any
			// transaction left open on the connection. The result set and statement are closed in
			// separate tries before any error is thrown.
			try {
				if (!con.getAutoCommit()) {
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (Exception exception) {
			}
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception exception) {
			}
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception exception) {
			}

			if (mainCode != 0) {
				throw new WFSException(mainCode, subCode, errType, subject, descr);
			}

		}

		return outputXml.toString();
	}

}
