/*
 * Applies a rights change for a user or group on one object by calling the PRTProcessRights
 * procedure, then returns an XML reply with the status and, when the status is negative, an error
 * message. All request values are parsed before the call is prepared, so bad input fails before
 * any statement exists. One-character codes are sent with a trailing space, and the two optional
 * flags become SQL NULL when absent. Exceptions map to negative codes that are thrown as
 * JTSException after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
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

public class NGOSetRights extends NGOServerInterface
{
	/**
	*
	* This function processes the rights of a user or group on an object.
	* @param objCon 	Connection Object
	* @param objParser 	Parser Object
	* @param objGen  	Generator Object
	* @exception JTSException :
	*/
	public String execute(Connection objCon, XMLParser objParser, XMLGenerator objGen) throws JTSException
	
	{
		StringBuffer objOutBuffer = null ;
		CallableStatement objCSAddLibraryToGroup = null;

		int iErrorCode = 0 ;
		String strErrorDesc = null;
		try
		{
			// A missing or non-numeric number gives -1012; charAt(0) on an empty value throws
			// StringIndexOutOfBoundsException, which falls to the generic handler as -1000.
			int iUserDBId = Integer.parseInt(objParser.getValueOf("UserDBId"));
			// UserGroupIndex must fit in a short (-32768 to 32767); for example, 40000 fails with
			// NumberFormatException.
			short iUserGroupIndex = Short.parseShort (objParser.getValueOf ("UserGroupIndex"));
			char chUserType = objParser.getValueOf("UserGroupType").charAt(0);
			char chOwnerType = objParser.getValueOf("ObjectType").charAt(0);
			String strOwnerIndex = objParser.getValueOf ("ObjectIndex");
			int intOwnerIndex = Integer.parseInt (objParser.getValueOf ("ObjectIndex"));
			char chProcessType = objParser.getValueOf("TypeOfProcess").charAt(0);
			String strRight =  objParser.getValueOf("Rights");
			String strFlag = objParser.getValueOf("MakerCheckerFlag");
			// A char value of 0 marks an absent flag; the tests below turn it into SQL NULL.
			char chMakerCheckerFlag = strFlag.equals("")? 0 : strFlag.charAt(0);
			strFlag = objParser.getValueOf("LogGeneration");
			char chLogGeneration = strFlag.equals("")? 0 : strFlag.charAt(0);


			objCSAddLibraryToGroup = objCon.prepareCall ("exec PRTProcessRights ?,?,?,?,?,?,?,?,?,?,?");

			//Setting In Parameters...
			objCSAddLibraryToGroup.setInt (1, iUserDBId);
			objCSAddLibraryToGroup.setString (2, DatabaseTransactionServer.hostName);
			// Each one-character code is sent padded with a space, so a type 'U' goes as "U ".
			objCSAddLibraryToGroup.setString (3, String.valueOf (chUserType) + " ");
			objCSAddLibraryToGroup.setShort (4, iUserGroupIndex);
			objCSAddLibraryToGroup.setString (5, String.valueOf (chOwnerType) + " ");
			objCSAddLibraryToGroup.setInt (6, intOwnerIndex);
			objCSAddLibraryToGroup.setString (7, String.valueOf (chProcessType) + " ");
            objCSAddLibraryToGroup.setString (8, strRight);
			if( chMakerCheckerFlag == 0 )
				objCSAddLibraryToGroup.setNull (9, Types.CHAR);
			else
				objCSAddLibraryToGroup.setString (9, String.valueOf (chMakerCheckerFlag) + " ");
			if( chLogGeneration != 0 )
				objCSAddLibraryToGroup.setString (10, String.valueOf(chLogGeneration) + " ");
			else
				objCSAddLibraryToGroup.setNull (10, Types.CHAR);

			//Setting Out Parameters...
			objCSAddLibraryToGroup.registerOutParameter (11, Types.INTEGER);

			String strCabId = objParser.getValueOf ("CabinetName");
			objCSAddLibraryToGroup.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(strCabId));

			System.out.println("test"+strOwnerIndex);
			objCSAddLibraryToGroup.execute();

			System.out.println("test"+strOwnerIndex);
			
    		int intStatus = objCSAddLibraryToGroup.getInt(11);

			objOutBuffer = new StringBuffer();

			objOutBuffer.append(objGen.createOutputFile("NGOSetRights"));
			objOutBuffer.append(objGen.writeValueOf("Status", String.valueOf (intStatus)));
			
			// Only a negative status adds an Error element; zero or positive status adds nothing
			// beyond the Status element.
			if( intStatus < 0 )
			{
				objOutBuffer.append(objGen.writeValueOf("Error", JTSDBError.getMessage (intStatus, objCon, iUserDBId)));
			}

			objOutBuffer.append(objGen.closeOutputFile("NGOSetRights"));

		}
		catch( SQLException sqle )
		{
      	    DatabaseTransactionServer.errorlog.debug ("", sqle);
			iErrorCode = -1003;
			// A vendor code of 0 means the driver supplied none, so the text comes from the
			// SQLState lookup.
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
		catch (Error  ErEx)
		{
			iErrorCode = -1000;
			strErrorDesc = ErEx.toString();
		}
		finally
		{
			// Close failures are swallowed so the original error code is still thrown.
			try{
				if(objCSAddLibraryToGroup  != null)
					objCSAddLibraryToGroup.close();
			}catch(Exception e){}
			
			if( iErrorCode != 0 )
				throw new JTSException(iErrorCode, strErrorDesc);
		}

		return (objOutBuffer.toString());

	} // end of execute
	
}
