/*
 * Adds keywords through the PRTAddkeywords stored procedure and builds an XML reply. execute joins
 * all Keyword elements into one string, each followed by Char255, and passes it with the group
 * index and the first character of AuthorizationFlag. The procedure's status out parameter is
 * always written; on a non-negative status every row of cursor out parameter 8 is written as
 * keywordIndex, groupId, keywordValue and authorizationFlag elements. Failures are recorded as
 * error codes and thrown as JTSException from the finally block.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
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

/**
 * The Class NGOAddKeywords.
 */
public class NGOAddKeywords extends NGOServerInterface
{

	/**
	 * Execute is called by NGOServerInterface class.
	 *
	 * @param con the con
	 * @param xmlParserInput the xml parser input
	 * @param xmlGeneratorOutput the xml generator output
	 * @return String
	 * @throws JTSException the JTS exception
	 */
	public String execute(Connection con, XMLParser xmlParserInput, XMLGenerator xmlGeneratorOutput) throws JTSException
	{
		StringBuffer outputXML = null;
		CallableStatement callStmtAddKeyword = null;
		int jtsErrorCode = 0;
		String errorString = null;

		try
		{
			// Get the value from Input xml and store in Respective Variables.
			int userDBId = 0;
			short groupIndex=0;
			String str_grpIndex="";

			@SuppressWarnings("unused")
			String sCABINETNAME = xmlParserInput.getValueOf("CabinetName");
			userDBId = Integer.parseInt(xmlParserInput.getValueOf("UserDBId"));
			//set Authorization Flag as char by default it is passed as a character.
			String authFlag = null;
			authFlag = xmlParserInput.getValueOf("AuthorizationFlag");

			// An empty AuthorizationFlag makes charAt(0) throw StringIndexOutOfBoundsException,
			// ending as -1000; NULL is sent for parameter 6 only when the first character is the
			// NUL character.
			char authorizationFlag = authFlag.charAt(0);
			str_grpIndex = xmlParserInput.getValueOf("GroupIndex");
			// An empty GroupIndex becomes 0; a value outside the short range throws
			// NumberFormatException and ends as -1012.
			if(str_grpIndex.equals(""))
                groupIndex= 0;
            else
                groupIndex =  Short.parseShort(str_grpIndex);
			//For getting total no. of keywords
			int totalKeywords = xmlParserInput.getNoOfFields("Keyword");
			// prepare callableStatement.
			callStmtAddKeyword = con.prepareCall("{call PRTAddkeywords(?,?,?,?,?,?,?,?)}");
			callStmtAddKeyword.setInt(1, userDBId);
			callStmtAddKeyword.setString(2, DatabaseTransactionServer.hostName);

			// totalKeywords
			if (totalKeywords > 0)
			{
				callStmtAddKeyword.setInt(3, totalKeywords);
			}
			else
			{
				callStmtAddKeyword.setNull(3, java.sql.Types.INTEGER);
			}
			// The group index is always sent as a number, 0 when none was given.
			callStmtAddKeyword.setInt(4, groupIndex);
		    // Process keywordIDList; without keywords the group index string is passed on
			String keywordIDList=str_grpIndex;
            String singleKeywordID="";
            if(totalKeywords>0) 
            {
            	singleKeywordID=xmlParserInput.getFirstValueOf("Keyword");
            	// Every ID, the last one included, is followed by Char255; for example keywords
            	// "a" and "b" give "a"+Char255+"b"+Char255.
            	keywordIDList=singleKeywordID + JTSConstant.Char255;
            	for(int i=1; i < totalKeywords; i++)
            	{
            		singleKeywordID=xmlParserInput.getNextValueOf("Keyword");
            		keywordIDList=keywordIDList+singleKeywordID + JTSConstant.Char255;
            	}
            }
            callStmtAddKeyword.setString(5, keywordIDList);
            
			// authorizationFlag
			if (authorizationFlag != '\0')
			{
				callStmtAddKeyword.setString(6, String.valueOf(authorizationFlag));
			}
			else
			{
				callStmtAddKeyword.setNull(6, java.sql.Types.CHAR);
			}

			callStmtAddKeyword.registerOutParameter(7, java.sql.Types.INTEGER);
			callStmtAddKeyword.registerOutParameter(8, oracle.jdbc.OracleTypes.CURSOR);

			// The timeout is taken per cabinet from the server properties.
			callStmtAddKeyword.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(xmlParserInput.getValueOf("CabinetName")));
			callStmtAddKeyword.execute();
			// Status returned by the procedure; reported in the output, not thrown
			int status = callStmtAddKeyword.getInt(7);
			//generating the xml from the output of the Store procedure call
			String keywordList = new String();
			ResultSet rs = null;

			outputXML = new StringBuffer(500);
			outputXML.append(xmlGeneratorOutput.createOutputFile("NGOAddKeywords"));
			outputXML.append(xmlGeneratorOutput.writeValueOf("Status", String.valueOf(status)));

			if (status < 0)
			{
				outputXML.append(xmlGeneratorOutput.writeValueOf("Error",
						JTSDBError.getMessage(status, con, userDBId)));
			}

			else
			{
				// The cursor is read only when the status is non-negative; each row yields four
				// elements.
				rs = (ResultSet) callStmtAddKeyword.getObject(8);
				if (rs != null)
				{
					while (rs.next())
					{
						String keywordIndex = rs.getString(1);
						// wasNull is checked right after getString so a NULL column is written as
						// null instead of being trimmed.
						outputXML.append(xmlGeneratorOutput.writeValueOf("keywordIndex", rs.wasNull() ? null : keywordIndex.trim()));

						String groupId = rs.getString(2);
						outputXML.append(xmlGeneratorOutput.writeValueOf("groupId", rs.wasNull() ? null : groupId.trim()));

						String keywordValue = rs.getString(3);
						outputXML.append(xmlGeneratorOutput.writeValueOf("keywordValue", rs.wasNull() ? null : keywordValue.trim()));

						String authorizationflag = rs.getString(4);
						outputXML.append(xmlGeneratorOutput.writeValueOf("authorizationFlag", rs.wasNull() ? null : authorizationflag.trim()));
					}
					rs.close();
				}
			}
			outputXML.append(xmlGeneratorOutput.closeOutputFile("NGOAddKeywords"));
		}
		catch (SQLException sqlExec)
		{
			DatabaseTransactionServer.errorlog.debug("", sqlExec);
			jtsErrorCode = -1003;
			if (sqlExec.getErrorCode() == 0)
			{
				errorString = new JTSSQLError(sqlExec.getSQLState()).getMessage()+ "(SQL State : " + sqlExec.getSQLState() + ")";
			}
			else
			{
				errorString = sqlExec.getMessage();
			}
		}
		catch (NumberFormatException numberFormatExec)
		{
			DatabaseTransactionServer.errorlog.debug("", numberFormatExec);
			jtsErrorCode = -1012;
		}
		catch (NullPointerException nullExec)
		{
			DatabaseTransactionServer.errorlog.debug("", nullExec);
			jtsErrorCode = -1001;
		}
		catch (Exception ex)
		{
			DatabaseTransactionServer.errorlog.debug("", ex);
			jtsErrorCode = -1000;
			errorString = ex.toString();
		}
		catch (Error erExec)
		{
			DatabaseTransactionServer.errorlog.debug("", erExec);
			jtsErrorCode = -1000;
			errorString = erExec.toString();
		}
		finally
		{
			try
			{
				if (callStmtAddKeyword != null)
				{
					callStmtAddKeyword.close();
					callStmtAddKeyword = null;
				}
			}
			catch (Exception ex)
			{
			}

			// Only the callable statement is closed here; a recorded error code is thrown,
			// otherwise the reply is returned after this block.
			if (jtsErrorCode != 0)
			{
				throw new JTSException(jtsErrorCode, errorString);
			}
		}
		return outputXML.toString();
	}
}
