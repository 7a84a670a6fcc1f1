/*
 * Sends an annotation change to the PRTModifyAnnotation stored procedure and turns its status and
 * result cursor into an XML reply. execute reads request values, binds nineteen parameters, runs
 * the call, then writes Status followed by lock details, an error message, or a run of annotation
 * fields for each cursor row. For each row it also runs a FOR UPDATE query on PDBAnnotationVersion
 * in the same transaction, so auto-commit stays off until all rows are read. Any caught failure is
 * mapped to a numeric code, rolled back, and rethrown as a JTSException from finally.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Has no fields of its own; all state lives in locals of execute.
 */
public class NGOModifyAnnotation extends NGOServerInterface{
	/**
	* Executes the input XML to modify an annotation
	*@param con Connection
	*@param inputXML The input XML
	*@param p The XMLGenrator object
	*@return The generated Output XML
	*@exception Throws an exception 
	*/ 
	public String execute(Connection con, XMLParser inputXML,XMLGenerator p )throws JTSException{
		StringBuffer outputXML = null;
		CallableStatement cs = null;
		PreparedStatement astmt = null;
		ResultSet objset = null;
		ResultSet rsVersions = null;
		// mainCode stays 0 on success; every catch block sets it negative, and finally then rolls
		// back and throws, so the return at the end runs only when nothing was caught.
		int mainCode = 0;
		String subErrCode =null;
		
		try{
				
			Object localObject = null;
			Object nullString = null;
			String loginOwner = "";
			String loginRights = "";
                        String binClassName=null;
                        String cabinetName=inputXML.getValueOf("CabinetName");
                       
                        // The class named here is instantiated by reflection for each cursor row
                        // to copy large-object column data.
                        binClassName=ServerProperty.getReference().getBinClassName(cabinetName);
			// A missing or non-numeric UserDBId or DocumentIndex raises NumberFormatException,
			// which is reported as -1012.
			int userDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			int docIndex = Integer.parseInt(inputXML.getValueOf("DocumentIndex"));
			String verNo = inputXML.getValueOf("VersionNo");
			BigDecimal versionNumber;
			// An empty version becomes "0.0"; otherwise the text is cut one digit after the point,
			// so "2.35" becomes "2.3" and "3" stays "3".
			if(verNo.equals("")){
				verNo = "0.0";
			}
			else{
				verNo = (verNo.indexOf('.') < 0 ? verNo : verNo.substring(0,verNo.indexOf('.')+2));
			}
			versionNumber = new BigDecimal(verNo);

			String strOwnerIndex=inputXML.getValueOf("OwnerIndex");
			short ownerIndex=0;
			// An empty OwnerIndex means 0; a value outside the short range fails parsing and is
			// reported as -1012.
			if (strOwnerIndex.equals(""))
				ownerIndex=0;
			else
				ownerIndex=Short.parseShort(strOwnerIndex);

			String limitCount = inputXML.getValueOf("LimitCount");
			int limitCnt = 0;
			// An empty LimitCount becomes 0, and any value of 0 or below is later bound as NULL.
			if (limitCount.equals("")){
					limitCnt = 0;
			}
			else{
					limitCnt = Integer.parseInt(limitCount);
			}
			
			// Parameters 1 to 12 are inputs; 13 to 19 are outputs (status, owner, rights, cursor
			// and lock details).
			cs = con.prepareCall("{call PRTModifyAnnotation(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");

			cs.setInt(1,userDBId);
			cs.setString(2,DatabaseTransactionServer.hostName);
			cs.setInt(3,docIndex);
			// Autocommit is turned off before the call so that the procedure's changes and the
			// later FOR UPDATE row locks share one transaction. That transaction is committed
			// after the cursor is read, rolled back on a negative status, or rolled back in
			// finally when any failure was caught.
			con.setAutoCommit(false);

			// AnnotGroupIndex is required; an empty value fails parsing here.
			cs.setInt(4,Integer.parseInt(inputXML.getValueOf("AnnotGroupIndex")));
			
			String annotGroupName = inputXML.getValueOf("AnnotGroupName");
			if (annotGroupName.equals(""))
				cs.setNull(5, Types.CHAR);
			else
				cs.setString(5, annotGroupName);
				
			String strAccessType=inputXML.getValueOf("AccessType");
			// Only a value equal to a single NUL character is sent as NULL; every other value,
			// including an empty one, is passed as a string.
			if (strAccessType.equals("\0"))
				cs.setNull(6, Types.CHAR);
			else{
				cs.setString(6, String.valueOf(strAccessType));
			}

			String strAnnBuf=inputXML.getValueOf("AnnotationBuffer");
			// Parameter 7 only tells the procedure whether the request carried an
			// AnnotationBuffer; the buffer text itself is not bound.
			if(!strAnnBuf.equals(""))
				cs.setString(7,"Y");
			else
				cs.setString(7,"N");   	
			
			String  annotationData = inputXML.getValueOf("AnnotationData");
			// The stream length is the byte count from the platform default charset, matching the
			// bytes actually streamed.
			if( annotationData.length()> 0 )
				cs.setBinaryStream( 8,new ByteArrayInputStream( annotationData.getBytes()),annotationData.getBytes().length);
			else
				cs.setNull(8, Types.LONGVARBINARY );

			cs.setBigDecimal(9,versionNumber);
			cs.setShort(10,ownerIndex);
			if (limitCnt <=0)
				cs.setNull(11,Types.INTEGER);
			else
				cs.setInt(11,limitCnt); 
			
			String finalizedFrom = inputXML.getValueOf("FinalizedFlag");
			if (finalizedFrom.equals(""))
				cs.setNull(12, Types.CHAR);
			else
				cs.setString(12, String.valueOf(finalizedFrom));

			cs.registerOutParameter(13,Types.INTEGER);
			cs.registerOutParameter(14,Types.CHAR);
			cs.registerOutParameter(15,Types.INTEGER);
			cs.registerOutParameter(16,Types.CHAR);
			cs.registerOutParameter(17,oracle.jdbc.OracleTypes.CURSOR);
			cs.registerOutParameter(18,Types.INTEGER);
			cs.registerOutParameter(19,Types.CHAR);
			// JDBC query timeouts are in seconds; the value is chosen per cabinet.
			cs.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));
			cs.execute();

			int lockByUser = 0;
			String lockMessage = null;	
			
			int  dataLength = 0;
			int	dataBytesRead = 0;
			char[]   buf = new char[512];

			int ret = cs.getInt(13);  
			loginOwner = cs.getString(14);
			// wasNull reports on the last parameter read, so it must follow its getString
			// directly; a NULL owner leaves loginOwner null.
			if (!cs.wasNull())
				loginOwner = loginOwner.trim();
			loginRights = cs.getString(16); 
			if (!cs.wasNull())
				loginRights = loginRights.trim();

			outputXML = new StringBuffer(500);
			outputXML.append(p.createOutputFile("NGOModifyAnnotation"));
			outputXML.append(p.writeValueOf("Status",String.valueOf(ret)));
			// lock related status codes carry the locking user and message
			if(ret == -50021 || ret == -50026 || ret == -50147 || ret == -50190){
				lockByUser =  cs.getInt(18);
				outputXML.append(p.writeValueOf("LockByUser",String.valueOf(lockByUser)));
				lockMessage =  cs.getString(19);
				outputXML.append(p.writeValueOf("LockMessage",(cs.wasNull())? null: lockMessage.trim()));
				if (lockMessage == null)
					outputXML.append(p.writeValueOf("Error",JTSDBError.getMessage(ret,con,userDBId)) );
				else
					outputXML.append(p.writeValueOf("Error",lockMessage.trim()) );
					
			}else{				
			
                               // A status of zero or more is a success and is the only case in
                               // which the cursor is read.
                               if( ret < 0 ){ 
					outputXML.append(p.writeValueOf("Error",JTSDBError.getMessage(ret,con,userDBId)) );
				}
				else  {
					// If parameter 14 came back NULL, trim throws here and the request fails with
					// -1001.
					outputXML.append(p.writeValueOf("Owner",loginOwner.trim()));
					outputXML.append(p.writeValueOf("LoginUserRights",loginRights.trim()));

					// The Oracle cursor out-parameter comes back as a ResultSet.
					objset = (ResultSet)cs.getObject(17);

					if ( objset != null ){  
						while (objset.next()){
							/**
							* OutputXML is generated here 
							**/
							((LargeObjectInterface)Class.forName(binClassName).newInstance()).SetASCIIObject(objset,1,strAnnBuf);
							
							outputXML.append(p.writeValueOf("AnnotationBuffer",strAnnBuf));
							
							outputXML.append(p.writeValueOf("PageNo",String.valueOf(objset.getInt(3))));
							// Column 4 is written out and also used as the AnnotationIndex key for
							// the version query.
							int iAnnotGroupIndex=objset.getInt(4);
							outputXML.append(p.writeValueOf("AnnotGroupIndex",String.valueOf(iAnnotGroupIndex)));
							// FOR UPDATE locks the matching version rows until the commit below;
							// this works only because auto-commit was turned off.
							astmt=con.prepareStatement("SELECT AnnotationBuffer FROM PDBAnnotationVersion WHERE AnnotationIndex = ? FOR UPDATE");
							astmt.setInt(1,iAnnotGroupIndex);
							rsVersions = astmt.executeQuery();
							if ( rsVersions != null ){  
								while (rsVersions.next()){
									((LargeObjectInterface)Class.forName(binClassName).newInstance()).SetASCIIObject(rsVersions,1,strAnnBuf);
								 }
							}
							// Both objects are replaced on every row; finally closes whatever is
							// still open and ignores errors.
							astmt.close();
							rsVersions.close();
							
							// Each column's wasNull check must come right after its getString;
							// NULL columns are written as null values.
							String strdata=objset.getString(5);
							outputXML.append(p.writeValueOf("AnnotGroupName", (objset.wasNull())? null: strdata.trim()));
							
							 strdata=objset.getString(6);
							outputXML.append(p.writeValueOf("AccessType", (objset.wasNull())? null: strdata.trim()));
							
							 strdata=objset.getString(10);
							outputXML.append(p.writeValueOf("AnnotationType", (objset.wasNull())? null: strdata.trim()));

							 strdata=objset.getString(11);
							outputXML.append(p.writeValueOf("CreationDateTime", (objset.wasNull())? null: strdata.trim()));
							
							 strdata=objset.getString(12);
							 outputXML.append(p.writeValueOf("RevisedDateTime", (objset.wasNull())? null: strdata.trim()));
                            
							 strdata=objset.getString(13);
							outputXML.append(p.writeValueOf("FinalizedFlag", (objset.wasNull())? null: strdata.trim()));
		                            
							 strdata=objset.getString(14);
							outputXML.append(p.writeValueOf("FinalizedDateTime", (objset.wasNull())? null: strdata.trim()));
							 
							// getInt returns 0 for a NULL FinalizedBy.
							outputXML.append(p.writeValueOf("FinalizedBy",String.valueOf(objset.getInt(15))));

 
						}
						// The commit runs only after every row is read and the cursor was not
						// null; turning auto-commit back on makes the check below skip.
						con.commit();
						con.setAutoCommit(true);
						objset.close();
					}
				}
			}
			
			// A negative or lock status, or a missing cursor, still ends the transaction here.
			if (!con.getAutoCommit()) {
				// For example, a lock status such as -50021 rolls back, while a success with a
				// null cursor commits.
				if (ret < 0)
					con.rollback();
				else
					con.commit();
				con.setAutoCommit(true);
			}
			
			outputXML.append(p.closeOutputFile("NGOModifyAnnotation"));
			nullString = null;
			localObject = null;
			// Clearing objset keeps finally from closing the already closed cursor a second time.
			objset = null;
		}
		catch(SQLException sqlex){	
			DatabaseTransactionServer.errorlog.debug("" , sqlex );
			// When the driver gives no vendor code, the sub-code is built from the SQLState text
			// plus the raw state; otherwise it is the driver message.
			mainCode = -1003;
			if (sqlex.getErrorCode()==0)	
				subErrCode = new StringBuffer().append(
					(new JTSSQLError(sqlex.getSQLState())).getMessage()).append("(SQL State : ").append(sqlex.getSQLState()).append(")") .toString();
			else	
				subErrCode =sqlex.getMessage();
		}
		catch(java.lang.NumberFormatException e){
			DatabaseTransactionServer.errorlog.debug("" , e );
			// Parse failures carry no sub-code, so the exception is thrown with a null subErrCode.
			mainCode = -1012;
		}
		catch(NullPointerException e){	
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1001;
		}
		catch(Exception e){
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1000;
			subErrCode = e.toString();
		}
		catch(Error e){
			DatabaseTransactionServer.errorlog.debug("" , e );
			mainCode = -1000;
			subErrCode = e.toString();
		}
		finally{
			
			// Each close is wrapped separately so one failure does not stop the others.
			try{ if( rsVersions != null ) rsVersions.close(); } catch(Exception e){}
			try{ if( astmt != null ) astmt.close(); } catch(Exception e){}
			try{ if( objset != null ) objset.close(); } catch(Exception e){}
			try{ 
				if( cs != null ) 
					cs.close();
			}
			catch(Exception e){}
			
			if (mainCode != 0)
			{
				try
				{
					// Undoes whatever the procedure changed, then restores auto-commit before the
					// exception leaves the method.
					con.rollback();
					con.setAutoCommit(true);
				}
				catch(Exception e){}
				throw new JTSException(mainCode,subErrCode);
			}
		}

		// Reached only when mainCode is 0, so outputXML has been built.
		return outputXML.toString();
	}
}
