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

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Adds a data definition through the PRTAddDataDefinition procedure and builds an
 * NGOAddDataDefinition XML response from the status, definition and field result sets. If the
 * procedure also returns a table script, it runs that script on the same connection.
 */
public class NGOAddDataDefinition extends NGOServerInterface {

	/**
	 * @param conn The Connection
	 * @param ip The XMLParser object containing the input XML string
	 * @param op The XMLGenerator object
	 * @see com.garlevel.omni.jts.txn.NGOServerInterface#execute(java.sql.Connection, com.garlevel.omni.jts.cmgr.XMLParser, com.garlevel.omni.jts.cmgr.XMLGenerator)
	 */
	public String execute(Connection conn, XMLParser ip, XMLGenerator op) throws JTSException {
		CallableStatement callableStatement = null;
		int jtsErrorCode = 0;
		String jtsErrorMessage = null;
		StringBuffer tempBuff = null;
		
		try {
			// The fourteen placeholders are bound by position, so any parameter added or moved
			// here must match the procedure's parameter order exactly.
			callableStatement = conn.prepareCall("exec PRTAddDataDefinition ?,?,?,?,?,?,?,?,?,?,?,?,?,?");

			int userdbId = Integer.parseInt(ip.getValueOf("UserDBId"));

			callableStatement.setInt(1, userdbId);

			callableStatement.setString(2, DatabaseTransactionServer.hostName);
			
			String dataDefName = ip.getValueOf("DataDefName");
			// An empty value is sent as SQL NULL, not as an empty string; the optional inputs
			// below follow the same rule.
			if (dataDefName.equals(""))
                callableStatement.setNull(3, Types.CHAR);
			else
                callableStatement.setString(3, dataDefName);

            String Comment = ip.getValueOf("Comment");
            if (Comment.equals(""))
                callableStatement.setNull(4, Types.CHAR);
            else
                callableStatement.setString(4, Comment);

            int noofFields = ip.getNoOfFields("Field");
            
            // With no Field elements, both the count and the packed list go to the procedure as
            // NULL rather than zero or an empty string.
            if(noofFields > 0)
                callableStatement.setInt(5, noofFields);
            else
                callableStatement.setNull(5, Types.INTEGER);

            /**
				* If no of fields are greater than '0' create tempBuff from tag
				* Field else set 'NULL'
				*/
            if (noofFields > 0) {
				int fStartIndex = 0;
				int fEndIndex = 0;				
				tempBuff = new StringBuffer(255);

				for (int i = 0; i < noofFields; i++) {
                    // Each search starts at the previous Field's end index, so every pass moves to
                    // the next Field element in document order.
                    fStartIndex = ip.getStartIndex("Field", fEndIndex, 0);
					fEndIndex = ip.getEndIndex("Field", fStartIndex, 0);

					// Each field becomes eight values joined by Char255 and ended by a comma,
					// including the last one. For example, two fields give "a…h,a…h,", where "…"
					// is the Char255-separated middle values.
					tempBuff.append(ip.getValueOf("IndexId", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("IndexName", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("IndexType", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("IndexLength", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("UsefulInfoFlag", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("UsefulInfoSize", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("IndexAttribute", fStartIndex, fEndIndex));
					tempBuff.append(JTSConstant.Char255);
					tempBuff.append(ip.getValueOf("IndexFlag", fStartIndex, fEndIndex));
					tempBuff.append(",");
				}

                callableStatement.setString(6, tempBuff.toString());
			} else
                callableStatement.setNull(6, Types.CHAR);

            String EnableLogFlag = ip.getValueOf("EnableLogFlag");

            if (EnableLogFlag.equals(""))
                callableStatement.setNull(7, Types.CHAR);
            else
                callableStatement.setString(7, EnableLogFlag.trim());

            String CheckExistenceOnly = ip.getValueOf("CheckExistenceOnly");
            
            if(CheckExistenceOnly.equals(""))
                callableStatement.setNull(8, Types.CHAR);
            else
                callableStatement.setString(8, CheckExistenceOnly.trim());

            String Type= ip.getValueOf("Type");

            if(Type.equals(""))

                callableStatement.setNull(9, Types.CHAR);

            else

                callableStatement.setString(9,Type.trim());

            String GroupId= ip.getValueOf("GroupId");

            if(GroupId.equals(""))

                callableStatement.setNull(10, Types.INTEGER);

            else

                callableStatement.setInt(10, Integer.parseInt(GroupId));

            String Extra= ip.getValueOf("Extra");

            if(Extra.equals(""))

                callableStatement.setNull(11, Types.CHAR);

            else

                callableStatement.setString(11, Extra);

            String LimitOnDataClassCount= ip.getValueOf("LimitOnDataClassCount");

            if(LimitOnDataClassCount.equals(""))

                callableStatement.setNull(12, Types.INTEGER);

            else

                callableStatement.setInt(12, Integer.parseInt(LimitOnDataClassCount));

            String LimitOnFieldCount= ip.getValueOf("LimitOnFieldCount");

            if(LimitOnFieldCount.equals(""))

                callableStatement.setNull(13, Types.INTEGER);

            else

                callableStatement.setInt(13, Integer.parseInt(LimitOnFieldCount));



            if (DatabaseTransactionServer.unicodeFlag) {
				callableStatement.setString(14, "Y");
            } else {
				callableStatement.setString(14, "N");
			}

            // The query timeout is looked up per cabinet, using the CabinetName from the input.
            callableStatement.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(ip.getValueOf("CabinetName")));
			callableStatement.execute();

            // The field list buffer is no longer needed, so tempBuff is reused to hold the
            // response XML.
            tempBuff = new StringBuffer(500);
			tempBuff.append(op.createOutputFile("NGOAddDataDefinition"));

            int callStatus = 0;
			boolean resFlag = true;
			ResultSet rs = callableStatement.getResultSet();

            /**
				* Executes when 'getResultSet()' function is not null
				*/
            if (rs != null) {
				/**
                 * Reads the status returned by the procedure
				 */
                if (rs.next()) {
					callStatus = rs.getInt(1);

                    tempBuff.append(op.writeValueOf("Status", String.valueOf(callStatus)));
				}

				if (callStatus != 0) {
                    tempBuff.append(op.writeValueOf("Error", JTSDBError.getMessage(callStatus,conn,userdbId)));
				}

                /**
					* Executes when the status is not negative
					*/
				if (callStatus >= 0) {
                    /**
						* getMoreResults()-> Obtains the next result, as a ResultSet object and moves to next result
						*/
					resFlag = callableStatement.getMoreResults();

                    if (resFlag) {
						rs = callableStatement.getResultSet();
						// Result sets are read in a fixed order: status, the definition row, its
						// fields, then a table script. Each getMoreResults call discards the
						// previous set, so the reads cannot be reordered.
						tempBuff.append("<DataDefinition>\n");
						if (rs.next()) {
							tempBuff.append(op.writeValueOf("DataDefIndex", rs.getString(1)));
							String DefName = rs.getString(2);
							// wasNull is checked before trim so that a NULL column is written as
							// null instead of throwing on trim.
							tempBuff.append(op.writeValueOf("DataDefName", rs.wasNull() ? null : DefName.trim()));
							String comment = rs.getString(3);
							tempBuff.append(op.writeValueOf("Comment", rs.wasNull() ? null : comment.trim()));
							String EnableFlag = rs.getString(4);
							tempBuff.append(op.writeValueOf("EnableLogFlag", rs.wasNull() ? null : EnableFlag.trim()));
							String Type_ = rs.getString(5);
							tempBuff.append(op.writeValueOf("Type", rs.wasNull() ? null : Type_.trim()));
							tempBuff.append(op.writeValueOf("GroupId", rs.getString(6)));
							String Extra_ = rs.getString(7);
							tempBuff.append(op.writeValueOf("Extra", rs.wasNull() ? null : Extra_.trim()));
						}

                        /**
						* If getMoreResults() Returns true Enters to if block
						*/
						resFlag = callableStatement.getMoreResults();
						if (resFlag) {
							rs = callableStatement.getResultSet();
							tempBuff.append("<Fields>\n");
							while (rs.next()) {
								tempBuff.append("<Field>\n");
								tempBuff.append(op.writeValueOf("IndexId", rs.getString(1)));
								String IndexName = rs.getString(2);
								tempBuff.append(op.writeValueOf("IndexName", rs.wasNull() ? null : IndexName.trim()));
								String IndexType = rs.getString(3);
								tempBuff.append(op.writeValueOf("IndexType", rs.wasNull() ? null : IndexType.trim()));
								tempBuff.append(op.writeValueOf("IndexLength", rs.getString(4)));
								String IndexFlag = rs.getString(5);
								tempBuff.append(op.writeValueOf("IndexFlag", rs.wasNull() ? null : IndexFlag.trim()));
								String UsefulInfoFlag = rs.getString(6);
								tempBuff.append(op.writeValueOf("UsefulInfoFlag", rs.wasNull() ? null : UsefulInfoFlag.trim()));
								tempBuff.append(op.writeValueOf("UsefulInfoSize", rs.getString(7)));
								tempBuff.append(op.writeValueOf("IndexAttribute", rs.getString(8)));
								tempBuff.append("</Field>\n");
							}
							tempBuff.append("</Fields>\n");
						}
						tempBuff.append("</DataDefinition>\n");
					}
				}
			}

            tempBuff.append(op.closeOutputFile("NGOAddDataDefinition"));

            String cabletMssqlDefaultDB = "";
            StringBuffer sbDataDef = new StringBuffer(4000);

            // This fourth result is looked for even when no status row was read, because
            // callStatus then stays 0.
            if ((callStatus >= 0)) {

                // Create a default MSSQL Table for storing data definition data.
                // Get the response get result set of script of MSSQL table for data definition entry.

                resFlag = callableStatement.getMoreResults();

                if ((resFlag)) {

                    rs = callableStatement.getResultSet();

                    if (rs.next()) {

                        Reader rsinput = rs.getCharacterStream(1);

                        if (rsinput != null) {

                            int i = -1;
                            char[] buf = new char[255];

                            while ((i = rsinput.read(buf)) != -1) {
                                sbDataDef.append(buf, 0, i);
                                buf = new char[255];
                            }

                            rsinput.close();
                        }

                    }
                }
            }

            if (rs != null) {
                rs.close();
            }

            // Actual Creation of Default MSSQL table for storing data definition data.

            if ((sbDataDef.length() > 0)) {
                // A failure while running the returned table script is logged and answered as
                // -1003 with its message instead of the response built above.
                try (Statement s = conn.createStatement()) {
                    s.execute(sbDataDef.toString());
                }
                catch (Exception e) {
                    DatabaseTransactionServer.errorlog.debug("", e);
                    jtsErrorCode = -1003;
                    jtsErrorMessage = e.getMessage();
                }
            }
        }

        /**
		 * When SqlException is raised in try..catch block, check the Error code If
		 * ErrorCode is zero Execute the block else print the messege
		 */

        catch (SQLException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			jtsErrorCode = -1003;
			// With vendor code 0, only SQL state 08S01 (communication link failure) gets a
			// message. Any other state leaves the message null under code -1003.
			if (e.getErrorCode() == 0) {
				/**
				 * Executes when sql state is equals to 08S01
				 */
                if (e.getSQLState().equalsIgnoreCase("08S01")) {
                    jtsErrorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}

			} else {
				jtsErrorMessage = e.getMessage();
			}
        }

        /**
		 * When NumberFormatException is raised in try..catch block the error is
		 * logged in Error File
		 */
        catch (java.lang.NumberFormatException e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1012;
        }

        /**
		 * When NullPointerException is raised in try..catch block Output Erroe Msg is
		 * written in Error File
		 */
        catch (java.lang.NullPointerException e) {
			DatabaseTransactionServer.errorlog.debug("", e);

			jtsErrorCode = -1001;
        }

        /**
		 * When Exception is raised in try..catch block Output Erroe Msg is written in
		 * Error File
		 */
        catch (java.lang.Exception e) {
			DatabaseTransactionServer.errorlog.debug("", e);
			jtsErrorCode = -1000;
			jtsErrorMessage = e.toString();
        }

        /**
		 * When Error is raised in try..catch block its message is returned with
		 * the JTSException
		 */
        catch (java.lang.Error e) {
			jtsErrorCode = -1000;
			jtsErrorMessage = e.toString();
        }

        /**
		 * Execute whether there is error are not
		 */
        finally {
			// Close failures are ignored so they cannot replace the outcome decided below.
			try {
				if (callableStatement != null) {
					callableStatement.close();
					callableStatement = null;
				}
			} catch (Exception e1) {
			}

            /**
			 * When Errorcode is not equal to Zero, Throws JtsException
			 */
            if (jtsErrorCode != 0) {
				throw new JTSException(jtsErrorCode, jtsErrorMessage);
			} else {
				return (tempBuff.toString());
			}
		}
	}
}
