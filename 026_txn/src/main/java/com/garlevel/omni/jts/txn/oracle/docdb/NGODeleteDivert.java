/*
 * Removes divert entries through PRTDeleteDivert, passing the user and host plus one string that
 * packs every UserIndex/DataDefIndex pair of the request. The pairs are read in step from two
 * parallel lists in the parser, first with getFirstValueOf and then with getNextValueOf, so values
 * are matched purely by position. The integer out parameter is reported as Status, with an Error
 * text added when it is negative. Failures become a JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class NGODeleteDivert extends NGOServerInterface
{
	public NGODeleteDivert() {}
	
	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException 
	{
		StringBuffer xmlBuff = null,tmpBuff = null; 
		String outXML = null;
		int i = 0,retCode = 0;
		CallableStatement ps = null;
		int mainCode = 0,subCode = 0,numIndices = 0,userDBId = 0;
		String subject = null;

		try{
			ps = con.prepareCall("{call PRTDeleteDivert(?,?,?,?)}");
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			ps.setInt(1, userDBId);
			ps.setString(2, DatabaseTransactionServer.hostName);

			// comma separated list of UserIndex#DataDefIndex pairs
			numIndices = parser.getNoOfFields("UserIndex");
			// The first pair is built before the count is checked; when numIndices is 0 this text
			// is discarded and SQL NULL is sent instead.
			tmpBuff = new StringBuffer(parser.getFirstValueOf("UserIndex"));
			tmpBuff.append("#");
			tmpBuff.append(parser.getFirstValueOf("DataDefIndex"));
			tmpBuff.append(",");
			// Example: UserIndex 5 and 6 with DataDefIndex 7 and 8 give "5#7,6#8,", so every pair,
			// including the last, ends in a comma.
			for(i=1; i<numIndices; i++)
			{
				tmpBuff.append(parser.getNextValueOf("UserIndex"));
				tmpBuff.append("#");
				tmpBuff.append(parser.getNextValueOf("DataDefIndex"));
				tmpBuff.append(",");
			}
			if(numIndices == 0)
				ps.setNull(3, Types.CHAR);
			else
				ps.setString(3, tmpBuff.toString());
			ps.registerOutParameter(4, Types.INTEGER);
			ps.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			ps.execute();
			
			xmlBuff = new StringBuffer(100);
			xmlBuff.append(gen.createOutputFile("NGODeleteDivert"));
			retCode = ps.getInt(4);
			xmlBuff.append(gen.writeValueOf("Status", String.valueOf(retCode)));
			if(retCode < 0){
				xmlBuff.append(gen.writeValueOf("Error", JTSDBError.getMessage(retCode,con,userDBId)));
			}
			xmlBuff.append(gen.closeOutputFile("NGODeleteDivert"));
		}catch(SQLException sqle){
			DatabaseTransactionServer.errorlog.debug( "",sqle);
			mainCode = -1003;
			subject = sqle.getMessage();
		} catch(NumberFormatException nfe){
			// Only the code is set here, so the JTSException for parse and null-reference failures
			// carries a null subject.
			mainCode = -1012;
		} catch(NullPointerException npe){
			mainCode = -1001;
		} catch(Exception exp){
			mainCode = -1000;
			subject = exp.toString();
		} catch(Error err){
			mainCode = -1000;
			subject = err.toString();
		}finally{
			try{
				if(ps != null)
					ps.close();
			}catch(Exception e){}
			// Every catch sets a non-zero code, so reaching the return below means the reply was
			// fully built.
			if(mainCode != 0)
				throw new JTSException(mainCode,subject);
		}
		outXML = xmlBuff.toString();
		return outXML;
	}//	execute

}//	class
