/*
 * Deletes one document through PRTDeleteDocument and reports what the procedure returns about the
 * deleted content. Request values are parsed first: an empty ReferenceFlag defaults to 'N' and an
 * empty ParentFolderIndex to the -2 marker. They are then bound with the host name and an optional
 * TransactionRequired flag. After execution, out parameters give the status, the returned
 * reference flag, a volume string, the document size and lock details, and on success a cursor of
 * ISIndex/count rows. These go into an XML reply; negative statuses instead produce lock details
 * or an error text, and exceptions become a JTSException once the statement is closed.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class NGODeleteDocument extends NGOServerInterface {
	public String execute(Connection con, XMLParser parser, XMLGenerator gen)
			throws JTSException {
		return execute(con, parser, gen, 'Y');
	}// execute

	public String execute(Connection con, XMLParser parser, XMLGenerator gen,
			char volumeLocked) throws JTSException {
		StringBuffer xmlBuff = null, tmpBuff = null;
		CallableStatement ps = null;
		ResultSet  rs = null;
		int i = 0, cnt = 0;
		int mainCode = 0, userDBId = 0,docIndex = 0,unLockStatus=0;
		String flagString = null,referenceFlagStr=null,isIndex=null,volIndex = null;
		String subject = null, lockMessage=null;
		char referenceFlag = 'N';
		int parentFolderIndex = -2,documentSize=0;
		List<String> isIndexes = new ArrayList<String>();

		try {
			userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
			docIndex = Integer.parseInt(parser.getValueOf("DocumentIndex"));
			flagString = parser.getValueOf("ReferenceFlag");
			referenceFlag = (flagString.equals("")) ? 'N' : flagString.charAt(0);
			flagString = parser.getValueOf("ParentFolderIndex");
			// A non-empty value that is not a number throws NumberFormatException, which is
			// reported with main code -1012.
			parentFolderIndex = (flagString.equals("")) ? -2 : Integer.parseInt(flagString);
			
            ps = con.prepareCall("{call PRTDeleteDocument(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			ps.setInt(1, userDBId);
			ps.setString(2, DatabaseTransactionServer.hostName);
			ps.setInt(3,docIndex);

			// -2 means no parent folder was given
			if (parentFolderIndex > -2) {
				ps.setInt(4, parentFolderIndex);
			} else {
				ps.setNull(4, Types.INTEGER);
			}
			ps.registerOutParameter(5, Types.INTEGER);
			// Parameter 6 is both input and output: the request's flag goes in and the procedure's
			// flag comes back in the same slot.
			ps.setString(6, String.valueOf(referenceFlag));
			ps.registerOutParameter(6, Types.CHAR);
			ps.registerOutParameter(7, Types.INTEGER);
			ps.registerOutParameter(8, Types.INTEGER);
			ps.registerOutParameter(9, Types.INTEGER);
			// Parameter 10 is read after execution as a ResultSet of index/count rows, and only
			// when the status is not negative.
			ps.registerOutParameter(10, -10);
			ps.registerOutParameter(11,Types.INTEGER);
			ps.registerOutParameter(12,Types.CHAR);
			
			flagString = parser.getValueOf("TransactionRequired");
			if(flagString.equals(""))
				ps.setNull(13, Types.CHAR);
			else
				ps.setString(13, flagString);			
			
			ps.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			
			ps.execute();
			int retValue = ps.getInt(5);
			tmpBuff = new StringBuffer();
			referenceFlagStr = ps.getString(6);
			// A SQL NULL flag becomes the char 0, which is what String.valueOf later writes into
			// the ReferenceFlag element.
			referenceFlag = (ps.wasNull()) ? 0 : referenceFlagStr.charAt(0);			
			tmpBuff.append(ps.getString(7));
			tmpBuff.append("#");
			
			// Example: out values 3 and 12 give the TextISIndex "3#12"; a null value is appended
			// as the text "null".
			volIndex = tmpBuff.append(ps.getString(8)).toString();
			documentSize = ps.getInt(9);
			unLockStatus = ps.getInt(11);
			lockMessage = ps.getString(12);
			
			// The cursor is opened only for non-negative statuses, so failures never read
			// parameter 10.
			if (retValue >= 0) {
				rs = (ResultSet) ps.getObject(10);
				while (rs.next()) {
					int isIndexValue = rs.getInt(1);		
					// Each row becomes "index#count", and SQL NULL in either column is written as
					// "null", for example "4#null".
					isIndex = rs.wasNull() ? "null" : String.valueOf(isIndexValue);
					tmpBuff = new StringBuffer(isIndex);
					tmpBuff.append("#");
					cnt = rs.getInt(2);					
					tmpBuff.append(rs.wasNull() ? "null" : String.valueOf(cnt));
					isIndexes.add(tmpBuff.toString());
				}
				rs.close();
			}
			xmlBuff = new StringBuffer(500);
			xmlBuff.append(gen.createOutputFile("NGODeleteDocument"));
			xmlBuff.append(gen.writeValueOf("Status", String.valueOf(retValue)));
			if (retValue < 0) {
				// For these four statuses the reply also carries LockByUser and LockMessage. When
				// the procedure supplied a lock message, it is used as the Error text instead of
				// the JTSDBError lookup.
				if(retValue == -50021 || retValue == -50026
						|| retValue == -50147 || retValue == -50190 ){
					
					xmlBuff.append(gen.writeValueOf("LockByUser", String.valueOf(unLockStatus)));
					xmlBuff.append(gen.writeValueOf("LockMessage", lockMessage));
					if(lockMessage != null){
						xmlBuff.append(gen.writeValueOf("Error", lockMessage));
					}else {
						xmlBuff.append(gen.writeValueOf("Error", JTSDBError.getMessage(retValue,con,userDBId)));
					}
				}else {
					xmlBuff.append(gen.writeValueOf("Error", JTSDBError.getMessage(retValue,con,userDBId)));
				}
			} else {
				xmlBuff.append(gen.writeValueOf("TextISIndex", String.valueOf(volIndex)));
				xmlBuff.append(gen.writeValueOf("ReferenceFlag", String.valueOf(referenceFlag)));
				xmlBuff.append(gen.writeValueOf("DocumentSize", String.valueOf(documentSize)));
				cnt = isIndexes.size();
				// The ISIndexes wrapper is written only when at least one row came back.
				if(cnt > 0){
					xmlBuff.append("<ISIndexes>\n");
					for(i=0;i<cnt;i++){
						xmlBuff.append(gen.writeValueOf("ISIndex", isIndexes.get(i)));
					}
					xmlBuff.append("</ISIndexes>\n");
				}
			}
			xmlBuff.append(gen.closeOutputFile("NGODeleteDocument"));
			// Setting ps to null after closing keeps the finally block from closing it a second
			// time.
			ps.close();
			ps = null;

		} catch(SQLException sqle){
			DatabaseTransactionServer.errorlog.debug( "",sqle);
			mainCode = -1003;
			// With a zero vendor code, only SQL state 08S01 gets a message from JTSSQLError, and
			// other states leave subject null. Non-zero codes use the driver's message.
			if(sqle.getErrorCode() == 0){
				if(sqle.getSQLState().equalsIgnoreCase("08S01")){
					subject = new JTSSQLError(sqle.getSQLState()).getMessage()+"(SQL State : "+sqle.getSQLState()+")";
				}
			}else{
				subject = sqle.getMessage();
			}
		} catch(NumberFormatException nfe){
			mainCode = -1012;
		} catch(NullPointerException npe){
			DatabaseTransactionServer.errorlog.debug( "",npe);
			mainCode = -1001;
		} catch(Exception exp){
			mainCode = -1000;
			subject = exp.toString();
		} catch(Error err){
			mainCode = -1000;
			subject = err.toString();
		}
		finally{
			try
			{
				if(ps != null)
				{
					ps.close();
					ps = null;
				}
				
			}catch(Exception e){}
			if(mainCode != 0)
				throw new JTSException(mainCode,subject);
		}
		return xmlBuff.toString();
	}// execute
}

// class
