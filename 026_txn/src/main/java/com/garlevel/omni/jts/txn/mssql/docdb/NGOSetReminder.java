/*
 * Adds one or more document reminders by calling the PRTAddReminder procedure and returns an XML
 * reply. Every Reminder block in the request is packed into one delimited text parameter. The
 * procedure's first result set supplies a status. When that status is not negative, a second
 * result set lists each added reminder with its index and date. Any failure is logged, mapped to a
 * numeric code and rethrown as JTSException once the statement is closed in the finally block.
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

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
* 
* This class implements the functions 'NGOSetReminder' of API
* In this it set the document reminder.
*/

public class NGOSetReminder extends NGOServerInterface
{
	/** ****************** PUBLIC MEMBER FUNCTION *********************** */
	/**
	*
	* It sets the Document Reminder.
	* @param objCon 	Connection Object
	* @param objParser 	Parser Object
	* @param objGen  	Generator Object
	* @exception JTSException : 
	*/
	public String execute(Connection objCon, XMLParser objParser, XMLGenerator objGen) throws JTSException
	{
			
			// Stays -1 when the procedure returns no first result row, so the reply then carries a
			// negative status and an Error element.
			int intStatus=-1;
			String strError=null;
			CallableStatement objCSTemp=null;
			// Built only after the procedure has run; when an exception is caught, the finally
			// block throws before the return can read it.
			StringBuffer sbOutputXML = null;
            // Zero means success; each catch block sets its own negative code, which the finally
            // block turns into a JTSException.
            int intJTSErrorCode=0;
			
try
{
				// Prepare Statement and execute procedure PRTAddReminder
				objCSTemp = objCon.prepareCall ("exec PRTAddReminder ?,?,?,?");

				// A missing or non-numeric UserDBId raises NumberFormatException, which is
				// reported as code -1012.
				int intUserDBId = Integer.parseInt (objParser.getValueOf ("UserDBId"));
				objCSTemp.setInt (1, intUserDBId);
				objCSTemp.setString (2, DatabaseTransactionServer.hostName);
				// CabinetName is not passed to the procedure; it only selects the query timeout
				// set below.
				String strCabId = objParser.getValueOf ("CabinetName");
				
				// With zero Reminder blocks, the third parameter is sent as SQL NULL rather than
				// as empty text.
				int intNoOfDocuments = objParser.getNoOfFields ("Reminder");
				StringBuffer sbReminderIndex = new StringBuffer(800);
				
				if( intNoOfDocuments > 0 )
				{
					// iEnd carries over between iterations, so each search for the next Reminder
					// block starts where the previous one ended and the blocks are read in order.
					int iEnd = 0, iStart = 0;
					
                    for (int i = 0; i < intNoOfDocuments; ++i)
					{
						// Getting the start index and end index of the document.
						iStart = objParser.getStartIndex ("Reminder", iEnd, 0);
						iEnd = objParser.getEndIndex ("Reminder", iStart, 0);
						
						// Each reminder becomes nine fields in fixed order, UserIndex through
						// FaxFlag, with Char255 between fields and Char252 after the last one. Two
						// reminders give the nine fields of the first, Char252, then the nine
						// fields of the second, Char252.
						sbReminderIndex.append(objParser.getValueOf ("UserIndex", iStart, iEnd));
						sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("DocumentIndex", iStart, iEnd));
                        sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("ReminderDateTime", iStart, iEnd));
                        sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("InformMode", iStart, iEnd));
                        sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("Comment", iStart, iEnd));
                        sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("ReminderType", iStart, iEnd));
						sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("SetByUser", iStart, iEnd));
						sbReminderIndex.append (JTSConstant.Char255);
                        sbReminderIndex.append(objParser.getValueOf("MailFlag", iStart, iEnd));
                        sbReminderIndex.append (JTSConstant.Char255);
						sbReminderIndex.append(objParser.getValueOf("FaxFlag", iStart, iEnd));
                        sbReminderIndex.append (JTSConstant.Char252);
					}
					// The packed text is sent as a character stream whose length is the buffer's
					// character count.
					objCSTemp.setCharacterStream (3, new StringReader (sbReminderIndex.toString()), sbReminderIndex.length());
				}
				else
					objCSTemp.setNull (3, Types.CHAR);
				
				String strVarValue = objParser.getValueOf("RightsFlag");
				// An empty RightsFlag defaults to 'Y'; otherwise only its first character is sent,
				// so "No" goes as 'N'.
				char chSecurityFlag = strVarValue.equals("")? 'Y' : strVarValue.charAt(0);
		
				objCSTemp.setString(4, String.valueOf(chSecurityFlag));
				// The timeout is looked up per cabinet in the server properties.
				objCSTemp.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabId));
				objCSTemp.execute();

				// The status is the first column of the first result row; a missing or empty
				// result set leaves it at -1.
				ResultSet rsTemp = objCSTemp.getResultSet();
                if( rsTemp != null && rsTemp.next() )
                    intStatus = rsTemp.getInt(1);

				sbOutputXML = new StringBuffer (500);

				sbOutputXML.append (objGen.createOutputFile ("NGOSetReminder"));
				
				sbOutputXML.append (objGen.writeValueOf ("Status", String.valueOf(intStatus)));
				// For a negative status, error text for that code is looked up for this user and
				// no reminder list is written.
				if( intStatus < 0 )
				{
					sbOutputXML.append (objGen.writeValueOf ("Error", JTSDBError.getMessage (intStatus, objCon, intUserDBId)));
				}
				else
				{
					// The reminder list is written only if the procedure returns a second result
					// set; otherwise the reply holds just the status.
					if( objCSTemp.getMoreResults() )
					{
						ResultSet rsResultSet = objCSTemp.getResultSet();
						int iReminderIndex = 0;
						String strReminderDate = null;
						sbOutputXML.append ("<Reminders>\n");
						while( rsResultSet.next() )
						{
							iReminderIndex = rsResultSet.getInt(1);
							strReminderDate = rsResultSet.getString(2);
							// A SQL NULL date stays null so ReminderDateTime is left out; other
							// dates are trimmed of surrounding spaces.
							strReminderDate = rsResultSet.wasNull()? null : strReminderDate.trim();
							
							sbOutputXML.append ("<Reminder>\n");
							// A negative index is left out, so a Reminder element can be empty.
							if( iReminderIndex >= 0 )
								sbOutputXML.append (objGen.writeValueOf ("ReminderIndex", String.valueOf(iReminderIndex)));
							
							if( strReminderDate != null )
								sbOutputXML.append (objGen.writeValueOf ("ReminderDateTime", strReminderDate));
								
							sbOutputXML.append ("</Reminder>\n");
						}
						sbOutputXML.append ("</Reminders>\n");
					}
				}

				sbOutputXML.append (objGen.closeOutputFile ("NGOSetReminder"));

			} 
			catch( SQLException SQLe )
			{
			   DatabaseTransactionServer.errorlog.debug ("", SQLe);
				intJTSErrorCode = -1003;
				// A vendor error code of 0 means the driver gave none, so the message is built
				// from the SQLState instead.
				if( SQLe.getErrorCode() == 0 )
					strError = new JTSSQLError(SQLe.getSQLState()).getMessage() + "(SQL State : " + SQLe.getSQLState() + ")";
				else
					strError = SQLe.getMessage();
			}
			catch( NumberFormatException NumForEx )
			{
				DatabaseTransactionServer.errorlog.debug ("", NumForEx);
				intJTSErrorCode = -1012;
			}
			catch( NullPointerException NullEx )
			{
				DatabaseTransactionServer.errorlog.debug ("", NullEx);
				intJTSErrorCode = -1001;
			}
			catch( Exception GenEx )
			{
				DatabaseTransactionServer.errorlog.debug ("", GenEx);
				intJTSErrorCode = -1000;
				strError = GenEx.toString();
			}
			catch( Error ErEx )
			{
				DatabaseTransactionServer.errorlog.debug ("", ErEx);
				intJTSErrorCode = -1000;
				strError = ErEx.toString();
			}
			finally
			{
				// Close failures are ignored so they cannot replace the error code thrown next.
				try
				{
					if( objCSTemp != null )
						objCSTemp.close();
				}catch(Exception e){}
				
				if( intJTSErrorCode != 0 )
					throw new JTSException(intJTSErrorCode, strError);
			}						

			return sbOutputXML.toString();
		
	}	//End of Function
		
}		//End of class
