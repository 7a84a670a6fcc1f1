/*
 * Sets the minimum count of special characters in PDBUserConfig and echoes the stored value in the
 * XML reply. PRTCheckUser returns the caller's user index and a status. A status of 0 additionally
 * requires membership of group index 2. If allowed, every PDBUserConfig row is updated and the
 * value is read back. The Status element and closing tag are appended in the finally block after
 * resources are closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOSetSpecialCharacterCount extends NGOServerInterface
{
	/**
	*
	* This function sets the minimum count of special characters.
	* @param objCon 	Connection Object
	* @param objParser 	Parser Object
	* @param objGen  	Generator Object
	* @exception JTSException :
	*/
	public String execute(Connection objCon, XMLParser objParser, XMLGenerator objGen) throws JTSException

	{
		StringBuffer objOutBuffer = null ;
		CallableStatement objCSAddLibraryToGroup = null;
		String strErrorDesc = null;
		 ResultSet rsTemp=null;
		 Statement stmtTemp = null ;
		 
		int iErrorCode = 0, intStatus = 0 ;

		try
		{
			objCSAddLibraryToGroup = objCon.prepareCall ("exec PRTCheckUser ?,?,?,?,?");
			
			int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			
			objCSAddLibraryToGroup.setInt (1, iUserDBId);
			objCSAddLibraryToGroup.setString (2, DatabaseTransactionServer.hostName);

			//Setting Out Parameters...
			objCSAddLibraryToGroup.registerOutParameter (3, Types.INTEGER);
			objCSAddLibraryToGroup.registerOutParameter (4, Types.INTEGER);
			objCSAddLibraryToGroup.registerOutParameter (5, Types.INTEGER);

			objCSAddLibraryToGroup.execute();

			int intUserIndex = objCSAddLibraryToGroup.getInt(3);
     		// Out parameter 4 is read but its value is discarded.
     		objCSAddLibraryToGroup.getInt(4);
			intStatus = objCSAddLibraryToGroup.getInt(5);

			String strSCCount = objParser.getValueOf("SpecialCharacterCount");
      		// An empty count becomes 0; a value outside the short range or non-numeric fails as
      		// -1012.
      		short sSCCount = strSCCount.equals("")? 0 : Short.parseShort(strSCCount);

			objOutBuffer = new StringBuffer(100);
			objOutBuffer.append(objGen.createOutputFile("NGOSetSpecialCharacterCount"));

			int intGroupIndex = 2;
			
			stmtTemp = objCon.createStatement();				
			if( intStatus == 0 ){
						// the user must be a member of group 2
				rsTemp = stmtTemp.executeQuery(" SELECT UserIndex FROM PDBGroupMember WHERE GroupIndex = "+intGroupIndex+ " AND UserIndex = "+ intUserIndex);
				// No membership row for group index 2 changes a status of 0 to -50012.
				if(!rsTemp.next())
					intStatus = -50012;
				
				if(rsTemp!= null)
					rsTemp.close();					
			}	
				
			if( intStatus < 0 )
				objOutBuffer.append(objGen.writeValueOf("Error", JTSDBError.getMessage (intStatus, objCon, iUserDBId)));
			else{
				// With no WHERE clause, every PDBUserConfig row gets the new count.
				stmtTemp.executeUpdate("Update PDBUserConfig set MinSpecialCharCount = "+sSCCount);				
				// The reply echoes the stored value from the first row returned; if the table has
				// no rows, it echoes the requested count instead.
				rsTemp = stmtTemp.executeQuery(" SELECT MinSpecialCharCount FROM PDBUserConfig ");
									
				if(rsTemp!=null && rsTemp.next()){
						sSCCount = rsTemp.getShort(1);
				}
				objOutBuffer.append(objGen.writeValueOf("SpecialCharacterCount", String.valueOf(sSCCount)));				
			}
			
			strErrorDesc = null;

			if(rsTemp != null) 
				rsTemp.close();
			if(stmtTemp != null)
               	stmtTemp.close();
			if(objCSAddLibraryToGroup != null)
				objCSAddLibraryToGroup.close();
		}
		catch( SQLException sqle )
		{
			DatabaseTransactionServer.errorlog.debug ("", sqle);
			iErrorCode = -1003;
			if( sqle.getErrorCode() == 0 )
				strErrorDesc = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
			else
				strErrorDesc = sqle.getMessage();
		}
		catch( NumberFormatException NumForEx )
		{
			DatabaseTransactionServer.errorlog.debug ("", NumForEx);
			iErrorCode = -1012;
		}
		catch( NullPointerException NullEx )
		{
			DatabaseTransactionServer.errorlog.debug ("", NullEx);
			iErrorCode = -1001;
		}
		catch( Exception GenEx )
		{
			DatabaseTransactionServer.errorlog.debug ("", GenEx);
			iErrorCode = -1000;
			strErrorDesc = GenEx.toString();
		}
		catch  (Error  ErEx)
		{
			DatabaseTransactionServer.errorlog.debug ("", ErEx);
			iErrorCode = -1000;
			strErrorDesc = ErEx.toString();
		}
		finally
		{
			try
			{
				if(rsTemp != null) 
					rsTemp.close();
				if(stmtTemp != null)
           			stmtTemp.close();
				if(objCSAddLibraryToGroup != null)
					objCSAddLibraryToGroup.close();

				// Status is written after the SpecialCharacterCount or Error element; exceptions
				// while building the reply here are swallowed.
				objOutBuffer.append(objGen.writeValueOf("Status", String.valueOf(intStatus)));

				objOutBuffer.append(objGen.closeOutputFile("NGOSetSpecialCharacterCount"));
			}catch(Exception e){}

			if( iErrorCode != 0)
				throw new JTSException(iErrorCode, strErrorDesc);
		}

		return (objOutBuffer.toString());

	} // end of execute
}
