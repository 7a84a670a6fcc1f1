/*
 * Adds keywords to a document by calling the PRTAddKeywordsToDoc stored procedure and returns an
 * XML reply. Request fields read from the parsed input are bound as procedure parameters, with
 * empty values sent as SQL NULL, and every Keyword value is packed into one delimited string.
 * After the call, the status output becomes the reply's Status element; a negative status adds an
 * Error text and, for four particular codes, the lock holder and lock word too. Any exception is
 * mapped to a numeric code that is raised as a JTSException once the statement is closed.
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
import java.sql.SQLException;
import java.sql.Types;

public class NGOAddKeywordsToDoc extends NGOServerInterface{

	public String execute(Connection con, XMLParser inputXmlParser,XMLGenerator xmlGen) throws JTSException
	{
		CallableStatement cst = null;
		StringBuffer outputXML = null;
		int mainCode = 0;
		String subErrorDesc = null;
		
		try
		{
			// Eleven parameters: positions 8, 10 and 11 are registered as outputs and all others
			// are bound as inputs before execution.
			cst = con.prepareCall("{call PRTAddKeywordsToDoc(?,?,?,?,?,?,?,?,?,?,?)}");

			int userDBId = Integer.parseInt(inputXmlParser.getValueOf("UserDBId"));
			cst.setInt(1,userDBId);
			cst.setString(2, DatabaseTransactionServer.hostName);

			String docIdx = inputXmlParser.getValueOf("DocumentIndex");
			// An empty DocumentIndex is sent as NULL; text that is not a number throws
			// NumberFormatException, which ends as code -1012.
			if(!docIdx.equals(""))
				cst.setInt(3,Integer.parseInt(docIdx));
			else
				cst.setNull(3,Types.INTEGER);

			// When no Keyword element is present, both the count (position 4) and the keyword list
			// (position 6) are sent as NULL.
			int count = inputXmlParser.getNoOfFields("Keyword");

			if(count > 0)
				cst.setInt(4,count);
			else
				cst.setNull(4,Types.INTEGER);
			
			String groupIndex = inputXmlParser.getValueOf("GroupIndex");
			if(groupIndex.equals(""))
				cst.setNull(5, Types.SMALLINT);
			else
				cst.setShort(5, Short.parseShort(groupIndex));
		
			StringBuffer keywords = null;
			if(count > 0)
			{
				keywords = new StringBuffer(255);
				
				// Every keyword is followed by Char255, including the last, so keywords "a" and
				// "b" give a, Char255, b, Char255; the first value plus count minus one further
				// reads gives exactly count entries.
				keywords.append(inputXmlParser.getFirstValueOf("Keyword"));
				keywords.append(JTSConstant.Char255);
				
				for(int i = 1; i < count; ++i) 
				{
					keywords.append(inputXmlParser.getNextValueOf("Keyword"));
					keywords.append(JTSConstant.Char255);
				}
				
				cst.setString(6, keywords.toString());
			}
			else
				cst.setNull(6, Types.CHAR);

			cst.setString(7, "Y");
			cst.registerOutParameter(8,Types.INTEGER);	
			
			String currentDateTime = inputXmlParser.getValueOf("CurrentDateTime");		
			if(!currentDateTime.equals(""))
				cst.setString(9, currentDateTime);
			else
				cst.setNull(9, Types.CHAR);
			cst.registerOutParameter(10, Types.SMALLINT); //UserBlockedBy
			cst.registerOutParameter (11, Types.CHAR); // LockWord

			// The timeout is looked up for the request's CabinetName, so it can differ per
			// cabinet.
			cst.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXmlParser.getValueOf("CabinetName")));
			cst.execute();			
						
			outputXML = new StringBuffer(500);
			outputXML.append(xmlGen.createOutputFile("NGOAddKeywordsToDoc"));
			int status = cst.getInt(8);
			outputXML.append(xmlGen.writeValueOf("Status", String.valueOf(status)));
			
			if(status  < 0)
			{
				// Only for these four status codes are the lock holder (output 10) and lock word
				// (output 11) read and added to the reply.
				if(status == -50026 || status == -50021 || status == -50147 || status	== -50192)
				{
					
					outputXML.append(xmlGen.writeValueOf("LockByUser",String.valueOf(cst.getShort(10))));
					String lockWord = cst.getString(11);
					
					outputXML.append(xmlGen.writeValueOf("LockMessage",lockWord));
					if(lockWord == null){
					outputXML.append(xmlGen.writeValueOf("Error",lockWord));
					}
					else
					{
						outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
					}
				}
				else
				{
					outputXML.append(xmlGen.writeValueOf("Error",JTSDBError.getMessage(status,con,userDBId)));
				}
			}

			outputXML.append(xmlGen.closeOutputFile("NGOAddKeywordsToDoc"));
		}
		catch(SQLException sqe)
		{
			DatabaseTransactionServer.errorlog.debug("",sqe);
			// With a vendor error code of 0, only SQL state 08S01 gets a description; any other
			// state leaves subErrorDesc null.
			mainCode = -1003;
			if(sqe.getErrorCode()==0)
			{
				if(sqe.getSQLState().equalsIgnoreCase("08S01"))
				{
					JTSSQLError jtsSqlError = new JTSSQLError(sqe.getSQLState());
					subErrorDesc = new StringBuffer().append(jtsSqlError.getMessage()).append("(SQL State : ").append(sqe.getSQLState()).append(")").toString();
				}
			}
			else
			{
				subErrorDesc = sqe.getMessage();
			}
		}
		catch(NumberFormatException ne)
		{
			mainCode = -1012;
		}
		catch(NullPointerException npe)
		{
			mainCode = -1001;
		}
		catch(Exception e)
		{
			mainCode = -1000;
			subErrorDesc = e.toString();
		}
		catch(Error err)
		{
			mainCode = -1000;
			subErrorDesc = err.toString();
		}
		finally
		{
			try
			{ 
				// The statement is closed before any exception is raised, and a failure while
				// closing is ignored.
				if(cst != null)
				{
					cst.close();
					cst = null;
				}
			}
			catch(Exception ex){}
			
			// Throwing here means the return below is reached only when no exception was caught.
			if(mainCode != 0)
			{
				throw new JTSException(mainCode, subErrorDesc);
			}
		}

		return outputXML.toString();
	}
}
