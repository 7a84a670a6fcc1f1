/*
 * Runs a document check-in or check-out through the stored procedure PRTCheckInCheckOut and turns
 * its results into an NGOCheckinCheckout XML reply. Request fields are bound to the fourteen
 * procedure parameters in order, and an empty field becomes SQL NULL. After execution, up to three
 * result sets are read in sequence: a status row, a row describing the document, and a row of
 * related user names. The last two are wrapped in a Document element only when the status is not
 * negative. Exceptions are logged and, once the statement is closed, rethrown from the finally
 * block as a JTSException carrying a code that depends on the exception type.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class NGOCheckinCheckout extends NGOServerInterface{



	public String execute(Connection conn,XMLParser parser,XMLGenerator generator) 
	throws JTSException {
	
		CallableStatement cstmt=null;
		int mainCode = 0;
		String subError = null;
		StringBuffer outputXML =null ;
		int userDBId =0;

	
		String commentsTmp=null;
		
		try
		{
			// The call is prepared before UserDBId is parsed, so a bad UserDBId still leaves a
			// statement for the finally block to close.
			cstmt= conn.prepareCall("exec PRTCheckInCheckOut ?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			userDBId =Integer.parseInt( parser.getValueOf("UserDBId") );	
			cstmt.setInt(1,userDBId );                                             
			// Parameter 2 is the server's own host name, not a value from the request.
			cstmt.setString(2,  DatabaseTransactionServer.hostName  );  

			String currentDateTime = parser.getValueOf("CurrentDateTime");
			// Each optional field follows the same rule. An empty string binds SQL NULL of the
			// matching type; anything else is bound as given, trimmed for some text fields and
			// parsed for numbers.
			if(currentDateTime.equals("")) {
				cstmt.setNull( 3, Types.CHAR);
			}
			else {
				cstmt.setString(3, currentDateTime );  
			}

			String documentIndex=parser.getValueOf("DocumentIndex");                              
			// A non-numeric DocumentIndex raises NumberFormatException, reported as code -1012.
			// The same holds for NoOfPages, DocumentSize, LimitCount and both ISIndex parts.
			if(!documentIndex.equals("")) 
			{
				cstmt.setInt(4, Integer.parseInt(documentIndex));
			}
			else 
			{
				cstmt.setNull( 4, Types.INTEGER );
			}

			String checkInOutFlag=parser.getValueOf("CheckInOutFlag");
			if(!checkInOutFlag.equals("")) 
			{				                                                                                                                                                                                                     
				cstmt.setString(5,checkInOutFlag.trim());
			}
			else 
			{
				cstmt.setNull( 5, Types.CHAR );
			}

			
			int newVersionParentVolume = 0;
			int parentFolderIndex = 0;

			// ISIndex is passed as "<first>#<second>"
			String isIndex=parser.getValueOf("ISIndex");                                           
			if(!isIndex.equals("")) 
			{
				// StringTokenizer skips empty tokens. So "12#34" gives 12 and 34, "12" leaves the
				// second value at 0, and "#34" puts 34 into the first value rather than the
				// second.
				StringTokenizer stkn=new StringTokenizer(isIndex,"#");
				if(stkn.hasMoreTokens()) { newVersionParentVolume=Integer.parseInt(stkn.nextToken());}
				if(stkn.hasMoreTokens()) { parentFolderIndex=Integer.parseInt(stkn.nextToken());}

			}


			// Only positive values are sent. Zero, which is the default when ISIndex is empty or
			// has too few parts, and negative numbers both bind NULL.
			if(newVersionParentVolume>0) 
			{
				cstmt.setInt(6,  newVersionParentVolume);
			}
			else 
			{
				cstmt.setNull( 6, Types.INTEGER );
			}

			if(parentFolderIndex>0) 
			{
				cstmt.setInt(7,  parentFolderIndex);
			}
			else 
			{
				cstmt.setNull( 7, Types.INTEGER );
			}

			// The version comment is bound without trimming, unlike DocumentType, CheckInOutFlag
			// and SupAnnotVersion.
			commentsTmp=parser.getValueOf("VersionComment",true);                                                                                                                                                             
			if(commentsTmp.equals("")) 
				{cstmt.setNull( 8, Types.CHAR );}
			else 
				{cstmt.setString(8,  commentsTmp );  }

			String docType=parser.getValueOf("DocumentType");        
			if(docType.equals("")) 
			{
				cstmt.setNull( 9, Types.CHAR );
			}
			else 
			{
				// Trimming happens after the empty check, so a value made only of spaces binds an
				// empty string rather than NULL.
				cstmt.setString(9,  docType.trim());
			}

			String nop=parser.getValueOf("NoOfPages");            
			if(nop.equals("")) 
			{
				cstmt.setNull( 10, Types.INTEGER );
			}
			else 
			{
				cstmt.setInt(10, Integer.parseInt(nop));
			}

			String docSize=parser.getValueOf("DocumentSize");            
			if(docSize.equals("")) 
			{
				cstmt.setNull(11, Types.INTEGER );
			}
			else 
			{
				cstmt.setInt(11, Integer.parseInt(docSize));
			}
			
			String createdByApp = parser.getValueOf("CreatedByAppName");        
			if(createdByApp.equals("")){                                                                                                                                                                                                     cstmt.setNull( 12, Types.CHAR );}
			else { cstmt.setString(12, createdByApp );  }

			String limitcount = parser.getValueOf("LimitCount");	
			if(limitcount.equals("")){                                                                                                                                                                                                     cstmt.setNull( 13, Types.INTEGER );}
			else { cstmt.setInt(13, Integer.parseInt(limitcount));  }	
			
			String supannot=parser.getValueOf("SupAnnotVersion");   
			if(supannot.equals(""))
			{
				cstmt.setNull( 14,Types.CHAR);
			}else{
				cstmt.setString(14,supannot.trim());
			}

			
			// Each column is read into outT as an Object and cast back to String before use.
			Object outT = null;
			ResultSet resultset = null;
			int status = 0;

			// The timeout comes from the server properties for the request's CabinetName.
			cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			cstmt.execute();

			/*
				Result sets: status (and CheckOutByUser on failure),
				then the document row, then the owner/lock/author user names.
			*/
			outputXML = new StringBuffer( 500 );
			
			// The reply header is written before any result is read, so it is present even when no
			// result set comes back.
			outputXML.append( generator.createOutputFile( "NGOCheckinCheckout") );
			
			// A null first result set skips both the Status element and the Document block,
			// leaving only the header and the closing tag.
			resultset = cstmt.getResultSet();
			if( resultset != null ) {
				// If the status result set has no row, status stays 0. No Status element is
				// written, yet the Document block below still follows.
				if( resultset.next() ) {
					status = resultset.getInt(1);
					outputXML.append( generator.writeValueOf("Status",String.valueOf(status) ));
					// Any nonzero status, positive or negative, adds Error text and the
					// CheckOutByUser column. That column is written as the literal string Null
					// when it is SQL NULL.
					if( status != 0 ) {
						outputXML.append( generator.writeValueOf("Error",JTSDBError.getMessage( status,conn,userDBId) ));
						outT = resultset.getString(2);
						if ( resultset.wasNull() )
							outputXML.append( generator.writeValueOf("CheckOutByUser","Null" ) );
						else
							outputXML.append( generator.writeValueOf("CheckOutByUser",((String)outT).trim() ) );
					}
				}
						
				// Negative statuses stop here. Zero and positive ones go on to read the document
				// and user-name result sets.
				if( status >= 0 ) {
					outputXML.append("<Document>\n");
					// getMoreResults closes the status result set and returns true only when the
					// next result is a result set.
					if( cstmt.getMoreResults() ) {
						resultset = cstmt.getResultSet();
						if( resultset.next() ) {
							
							// Only selected columns of the document row are read, by position;
							// columns such as 5, 16 and 25 are skipped. The procedure's column
							// order must stay in step with these indexes.
							outT = resultset.getString(1);
							// Columns written without a wasNull check, like this one, are passed
							// to the generator exactly as returned, untrimmed and possibly null.
							outputXML.append( generator.writeValueOf("ParentFolderIndex",((String)outT) ) );
							
							outT = resultset.getString(2);
							outputXML.append( generator.writeValueOf("DocOrderNo",((String)outT) ) );
							
							outT = resultset.getString(3);
							outputXML.append( generator.writeValueOf("DocumentIndex",((String)outT) ) );
							
							outT = resultset.getString(4);
							outputXML.append( generator.writeValueOf("DocumentVersionNo",((String)outT) ) );
							
							// wasNull always refers to the column read just before it, so each
							// getString must stay directly ahead of its check.
							outT = resultset.getString(6);
							
							
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("DocumentName",null ) );
							else
							{
								outputXML.append( generator.writeValueOf("DocumentName",
									((String)outT).trim() ) );
							}
							
							
							outT = resultset.getString(7);
							outputXML.append( generator.writeValueOf("OwnerIndex",((String)outT) ) );
							
							outT = resultset.getString(8);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("CreationDateTime",null ) );
							else
							 	outputXML.append( generator.writeValueOf("CreationDateTime",
									((String)outT).trim() ) );
									
							outT = resultset.getString(9);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("RevisedDateTime",null ) );
							else
							 	outputXML.append( generator.writeValueOf("RevisedDateTime",
									((String)outT).trim() ) );
									
							outT = resultset.getString(10);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("AccessDateTime",null ) );
							else
							 	outputXML.append( generator.writeValueOf("AccessDateTime",
									((String)outT).trim() ) );
									
							outT = resultset.getString(11);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("DataDefIndex", null) );
							else
							 	outputXML.append( generator.writeValueOf("DataDefIndex",((String)outT) ) );
								
							
							outT = resultset.getString(12);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("VersionFlag",null ) );
							else
							 	outputXML.append( generator.writeValueOf("VersionFlag",
									((String)outT).trim() ) );
									
							outT = resultset.getString(13);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("AccessType",null ) );
							else
							 	outputXML.append( generator.writeValueOf("AccessType",
									((String)outT).trim() ) );
																		

							outT = resultset.getString(14);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("DocumentType",null ) );
							else
							{	
								outputXML.append( generator.writeValueOf("DocumentType",
									((String)outT).trim() ) );
							}
							
							outT = resultset.getString(15);
							outputXML.append( generator.writeValueOf("CreatedByApp",((String)outT) ) );

							outT = resultset.getString(17);
							// ISIndex is rebuilt as column 17 and column 18 joined by #, the same
							// form the request uses; for example, 12 and 34 give 12#34. A null in
							// either column throws NullPointerException, reported as code -1001.
							StringBuffer thisIS = new StringBuffer(((String)outT).trim());
							thisIS.append("#");
							thisIS.append(resultset.getString(18).trim());
							outputXML.append( generator.writeValueOf("ISIndex", thisIS.toString() ) );

							outT = resultset.getString(19);
							outputXML.append( generator.writeValueOf("NoOfPages",((String)outT) ) );

							outT = resultset.getString(20);
							outputXML.append( generator.writeValueOf("DocumentSize",((String)outT) ) );

							outT = resultset.getString(21);
							outputXML.append( generator.writeValueOf("FTSDocumentIndex",((String)outT) ) );

							outT = resultset.getString(22);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("ODMADocumentIndex",null ) );
							else
								outputXML.append( generator.writeValueOf("ODMADocumentIndex",((String)outT).trim() ) );
							
							outT = resultset.getString(23);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("EnableLog",null ) );
							else
							{
								outputXML.append( generator.writeValueOf("EnableLog",
									((String)outT).trim() ) );
							}


							outT = resultset.getString(24);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("DocumentLock",null ) );
							else
								outputXML.append( generator.writeValueOf("DocumentLock",((String)outT).trim() ) );							

							outT = resultset.getString(26);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("Comment",null ) );
							else
								outputXML.append( generator.writeValueOf("Comment",((String)outT).trim() ) );								

							outT = resultset.getString(30);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("FTSFlag",null ) );
							else
								outputXML.append( generator.writeValueOf("FTSFlag",((String)outT).trim() ) );								
							
							outT = resultset.getString(31);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("DocStatus",null ) );
							else
								outputXML.append( generator.writeValueOf("DocStatus",((String)outT).trim() ) );								

							outT = resultset.getString(32);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("ExpiryDateTime",null ) );
							else
								outputXML.append( generator.writeValueOf("ExpiryDateTime",((String)outT).trim() ) );

							outT = resultset.getString(33);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("FinalizedFlag",null ) );
							else
								outputXML.append( generator.writeValueOf("FinalizedFlag",((String)outT).trim() ) );

							outT = resultset.getString(34);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("FinalizedDateTime",null ) );
							else
								outputXML.append( generator.writeValueOf("FinalizedDateTime",((String)outT).trim() ) );
								    

							outT = resultset.getString(36);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("CheckoutStatus",null ) );
							else{
								outputXML.append( generator.writeValueOf("CheckoutStatus",((String)outT).trim() ) );																																									
							}


							outT = resultset.getString(39);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("ACL",null ) );
							else
								outputXML.append( generator.writeValueOf("ACL",((String)outT).trim() ) );

							
							outT = resultset.getString(41);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("ACLMoreFlag",null ) );
							else
								outputXML.append( generator.writeValueOf("ACLMoreFlag",((String)outT).trim() ) );

							
							outT = resultset.getString(42);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("CreatedByAppName",null ) );
							else
								outputXML.append( generator.writeValueOf("CreatedByAppName",((String)outT).trim() ) );

							
							outT = resultset.getString(43);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("ThumbNailFlag",null ) );
							else
								outputXML.append( generator.writeValueOf("ThumbNailFlag",((String)outT).trim() ) );

						}
					}
					// Only the first row of the user-name result set is used, and every one of its
					// columns is null-checked and trimmed.
					if( cstmt.getMoreResults() ) {
						resultset = cstmt.getResultSet();
						if( resultset.next() ) {
							
							outT = resultset.getString(1);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("Owner",null ) );
							else								
								outputXML.append( generator.writeValueOf("Owner",((String)outT).trim() ) );

							
							outT = resultset.getString(2);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("LockByUser",null ) );
							else
								outputXML.append( generator.writeValueOf("LockByUser",((String)outT).trim() ) );

							
							outT = resultset.getString(3);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("Author",null ) );
							else
								outputXML.append( generator.writeValueOf("Author",((String)outT).trim() ) );

							outT = resultset.getString(4);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("FinalizedBy",null ) );
							else
								outputXML.append( generator.writeValueOf("FinalizedBy",((String)outT).trim() ) );

							outT = resultset.getString(5);
							if ( resultset.wasNull() )
								outputXML.append( generator.writeValueOf("CheckoutBy",null ) );
							else
								outputXML.append( generator.writeValueOf("CheckoutBy",((String)outT).trim() ) );

						}
					}
					// The Document tags are appended as raw text, not through the generator. They
					// stay balanced because both sit in the same status >= 0 branch.
					outputXML.append( "</Document>\n");
					
				}
			}
			
			resultset = null;
			// The closing tag is written on every run that reaches this point, whatever the
			// status.
			outputXML.append( generator.closeOutputFile( "NGOCheckinCheckout" ) );
			
			
		}

		catch( SQLException excp ) 
		{
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1003;
			// Sub-error text is set only for vendor code 0: state 08S01 gets the JTSSQLError
			// message with the state appended, and other states get the driver message. A nonzero
			// vendor code leaves it null.
			if( excp.getErrorCode() == 0) {
				if( excp.getSQLState().equalsIgnoreCase("08S01")) {
					JTSSQLError sqlerror = new JTSSQLError(excp.getSQLState());
					subError = sqlerror.getMessage()+"(SQL State : "+excp.getSQLState()+")";
				}
				else
					subError = excp.getMessage();
			}
		}
		catch( NumberFormatException excp )
		{
			DatabaseTransactionServer.errorlog.debug("",excp);
			// Parse failures carry only the code, with no sub-error text.
			mainCode = -1012;
		}
		catch( NullPointerException excp ) 
		{
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1001;
		}
		catch( Exception excp )
		{	
			DatabaseTransactionServer.errorlog.debug("",excp);
			mainCode = -1000;
			subError = excp.toString();
		}
		catch( Error error )
		{
			// Errors are not logged; they are only converted into code -1000 with their text.
			mainCode = -1000;
			subError = error.toString();
		}
		finally
		{
			try
			{
				// Closing the statement also releases any result set still open on it. Failures
				// while closing are ignored so they cannot replace the error being reported.
				if(cstmt!=null)
				{
					cstmt.close();
					cstmt=null;
				}
			}
			catch( Exception excp ) {}
			
			// Throwing here overrides the return below, so the reply XML is returned only when
			// every step succeeded.
			if( mainCode!= 0 )
				throw new JTSException(mainCode,subError);

		}
		
		return outputXML.toString();
	}

}
