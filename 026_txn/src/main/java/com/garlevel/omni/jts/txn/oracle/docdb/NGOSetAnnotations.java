/*
 * Saves annotation groups for one document page. It parses page, version and option fields from
 * the request and packs each AnnotationGroup into a delimited string for the stored procedure
 * PRTSetAnnotation. Request groups with a non-empty AnnotationBuffer are kept in imageHash under
 * their trimmed, upper-cased name. After the call, groups the procedure returns with code C or A
 * and a matching buffer are queued in imageArr as "index Char255 buffer". Those texts are then
 * written into PDBAnnotation through a LargeObjectInterface created from the cabinet's configured
 * class name. Auto-commit is off from the call onward, so the procedure's work and these writes
 * are committed together or rolled back in the finally block.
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
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class NGOSetAnnotations extends NGOServerInterface
{
	/**
	 * Returns the XML reply. On any caught failure the finally block rolls back and throws
	 * JTSException instead.
	 */
	public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGenerator) throws JTSException
	{
		int 			NGStatus			= 0;
		String			NGMessage			= null;
		int				i					= 0;
		int				fieldStart			= 0;
		int				fieldEnd			= 0;
		int				noOfFields			= 0;
		CallableStatement				csmt					= null;
		PreparedStatement				pstmt				= null;
		ResultSet			rs					= null;
		StringBuffer		inputBuffer			= null;
		StringBuffer		outputBuffer		= null;
		
		try
		{
			String							binClassName		= null;
			LargeObjectInterface			lObj				= null;
			// This class name is resolved per cabinet and instantiated by reflection for each
			// buffer write further down.
			binClassName		= ServerProperty.getReference().getBinClassName(objXMLParser.getValueOf("CabinetName"));
			int 				userDBId			= 0;
			int 				documentIndex		= 0;
			int 				pageNo				= 0;
						
			String 				strVerNo			= null;
			String 				strVNo				= null;
			BigDecimal			versionNo			= null;

			char 				deleteOtherGroups	= 0;
			String 				str					= null;
			int 				limitCount			= 0;
			char 				supAutoVersion		= 0;
			char 				supAnnotVersion		= 0;
			char 				annotationType		= 0;
			String 				strAccess			= null;
			String				annotationBuffer	= null;
			Vector				imageArr			= null;
			Hashtable			imageHash			= null;
			String				temp				= null;
			int 				index				= 0;
			int 				annotIndex			= 0;
			
			userDBId			= Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
			documentIndex		= Integer.parseInt(objXMLParser.getValueOf("DocumentIndex"));
			pageNo				= Integer.parseInt(objXMLParser.getValueOf("PageNo"));

			// Keep the version number up to one digit after the decimal point
			strVerNo = objXMLParser.getValueOf("VersionNo");
			if (strVerNo.equals(""))
				strVNo = "0.0";
			else
				strVNo = (strVerNo.indexOf('.') < 0 ? strVerNo : strVerNo.substring(0, strVerNo.indexOf('.') + 2));
			
			// A non-numeric version makes BigDecimal throw NumberFormatException, which ends as
			// status -1012.
			versionNo	= new BigDecimal(strVNo);
			
			// Only the first character of each flag is kept. A zero char means the value was
			// absent and is later bound as SQL NULL.
			str					= objXMLParser.getValueOf("DeleteOtherGroups");
			if(str.equals(""))
				deleteOtherGroups	= 0;
			else 
				deleteOtherGroups	= str.charAt(0);
			
			str					= objXMLParser.getValueOf("LimitCount");
			if(str.equals(""))
				limitCount			= 0;
			else 
				limitCount			= Integer.parseInt(str);
			
			str					= objXMLParser.getValueOf("SupAutoVersion");
			if(str.equals(""))
				supAutoVersion		= 0;
			else 
				supAutoVersion		= str.charAt(0);
			
			str					= objXMLParser.getValueOf("SupAnnotVersion");
			if(str.equals(""))
				supAnnotVersion		= 0;
			else 
				supAnnotVersion		= str.charAt(0);
			
			i					= 0;
			fieldStart			= 0;
			fieldEnd			= 0;
			noOfFields			= 0;
			noOfFields			= objXMLParser.getNoOfFields("AnnotationGroup");
			
			inputBuffer			= new StringBuffer(500);

			imageHash			= new Hashtable();

			
			for(i=0; i<noOfFields; i++)
			{
				fieldStart		= objXMLParser.getStartIndex("AnnotationGroup", fieldEnd, 0);
				fieldEnd 		= objXMLParser.getEndIndex("AnnotationGroup", fieldStart, 0);
				
				temp			= objXMLParser.getValueOf("AnnotGroupIndex", fieldStart, fieldEnd);
				// Validates that the group index is numeric
				Integer.parseInt(temp);
				inputBuffer.append(temp);
				inputBuffer.append(JTSConstant.Char255);

				temp			= objXMLParser.getValueOf("AnnotGroupName", fieldStart, fieldEnd);
				
				// An empty name or access type is sent as a single space, so the field still holds
				// a character between its separators.
				if (temp.equals(""))
				    inputBuffer.append(" "); 
				else
				    inputBuffer.append(temp);

				inputBuffer.append(JTSConstant.Char255);
				
				temp			= objXMLParser.getValueOf("AccessType", fieldStart, fieldEnd);
				
				if (temp.equals(""))
				    inputBuffer.append(" "); 
				else
					inputBuffer.append(temp);
				inputBuffer.append(JTSConstant.Char255);

				
				// Reset for each group so that an earlier group's type cannot carry over when this
				// group's value is empty.
				annotationType = 0;

				temp			= objXMLParser.getValueOf("AnnotationType", fieldStart, fieldEnd);
				
				if(!temp.equals(""))
					annotationType			= temp.charAt(0);
				
				// Only 'A' or 'N' is accepted. Anything else, including an empty value, throws a
				// plain Exception, ending as status -1000 with this message.
				if(annotationType == 0 || (annotationType != 'A' && annotationType != 'N'))
					throw new Exception("Invalid AnnotationType.");
				
				inputBuffer.append(temp);

				inputBuffer.append(JTSConstant.Char255);
				
				temp			= objXMLParser.getValueOf("CreationDateTime", fieldStart, fieldEnd);
				
				if (temp.equals(""))
					
				    inputBuffer.append(" ");
				else
				    inputBuffer.append(temp);

				inputBuffer.append(JTSConstant.Char255);

				
				temp			= objXMLParser.getValueOf("FinalizedFlag", fieldStart, fieldEnd);
				if (temp.equals(""))
				    inputBuffer.append(" ");
				else
				    inputBuffer.append(temp);

				// Each group has five Char255 separators and ends with Char252. FinalizedFlag is
				// the last field, and the AnnotationBuffer below is not part of the string.
				inputBuffer.append(JTSConstant.Char252);
			
				temp			= objXMLParser.getValueOf("AnnotationBuffer", fieldStart, fieldEnd);
				
				if (!temp.equals(""))
				{
					// The key uses the raw request name, not the single-space substitute. When two
					// groups share a name, the later buffer replaces the earlier one. Groups with
					// an empty buffer are not stored.
					imageHash.put(objXMLParser.getValueOf("AnnotGroupName", fieldStart,fieldEnd).trim().toUpperCase(), temp);
				}

			}
			
			
			csmt			= con.prepareCall("{call PRTSetAnnotation(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			csmt.setInt(1, userDBId);
			csmt.setString(2, DatabaseTransactionServer.hostName);
			csmt.setInt(3, documentIndex);
			csmt.setInt(4, pageNo);
			// With auto-commit off, the procedure's changes and the buffer writes below stay in
			// one transaction until the commit at the end.
			con.setAutoCommit(false);

			csmt.setBigDecimal(5, versionNo);

			if(deleteOtherGroups != 0)
			    csmt.setString(6,deleteOtherGroups + " ");
			else
			    csmt.setNull(6, Types.CHAR);
			
			if (inputBuffer.length() == 0)
			  csmt.setNull(7, Types.LONGVARCHAR);
			else  
			csmt.setString(7, inputBuffer.toString());		
			
			// A limit count <= 0 leaves the parameter unset

			if(limitCount <= 0)
			    csmt.setNull(8, Types.INTEGER);
			else
				csmt.setInt(8, limitCount);
			
			if(supAutoVersion != 0)
			    csmt.setString(9, String.valueOf(supAutoVersion));
			else
			    csmt.setNull(9, Types.CHAR);
			
			if(supAnnotVersion != 0)
			    csmt.setString(10, String.valueOf(supAnnotVersion));
			else
			    csmt.setNull(10, Types.CHAR);
			
			// Parameter 11 is the status, 12 and 13 are cursors, and 14 and 15 carry lock details
			// read only for the lock statuses.
			csmt.registerOutParameter(11, Types.INTEGER);
			csmt.registerOutParameter(12, oracle.jdbc.OracleTypes.CURSOR);
			csmt.registerOutParameter(13, oracle.jdbc.OracleTypes.CURSOR);
			csmt.registerOutParameter(14, Types.INTEGER);
			csmt.registerOutParameter(15, Types.CHAR);
			csmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
				csmt.execute(); 
	
			imageArr	= new Vector();
			outputBuffer = new StringBuffer(500);
			
			outputBuffer.append(objXMLGenerator.createOutputFile("NGOSetAnnotations"));
			
			int Status = csmt.getInt(11);
			
			outputBuffer.append(objXMLGenerator.writeValueOf("Status", String.valueOf(Status)));
				
			// Lock related statuses report the locking user and message
			if(Status == -50021 || Status == -50026 || Status == -50147 || Status == -50190)
			{
				// The error text is the trimmed lock message when the procedure supplied one.
				// Otherwise it is looked up from the status code.
				outputBuffer.append(objXMLGenerator.writeValueOf("LockByUser", String.valueOf(csmt.getInt(14))));

                strAccess = csmt.getString(15);
                strAccess =  (csmt.wasNull()? null : strAccess.trim()) ;
                outputBuffer.append(objXMLGenerator.writeValueOf("LockMessage", strAccess));

                if ( strAccess == null )
                    outputBuffer.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(Status, con, userDBId)));
                else
                    outputBuffer.append(objXMLGenerator.writeValueOf("Error", strAccess.trim()));

			}
			else
			{
				// Other negative statuses get only an Error. No cursor is read and imageArr stays
				// empty, yet the method still reaches the commit below.
				if(Status < 0)
					outputBuffer.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(Status, con, userDBId)));
				else
				{
					rs		= null;
					
					// If the cursor cannot be fetched, the failure ends as status -1003 with a
					// rollback.
					rs = (ResultSet)csmt.getObject(12);
					
					String sPageNo = null;
					int iAnnotGroupIndex = 0 ;
					String sAccessType = null, sAnnotationType = null, sCreationDateTime = null,  
					sAnnotGroupName = null, sLoginUserRights = null, sRevisedDateTime = null, 
					sFinalizedFlag = null, sFinalizedDateTime = null, sFinalizedBy = null, 
					sOwner = null;
					char cAnnotationType;
					
					if(rs != null)
					{
					outputBuffer.append("<AnnotationGroups>\n");
					
					while(rs.next())
					{
						outputBuffer.append("<AnnotationGroup>\n");
						
						// Column 1 of the group cursor is not read. Columns 2 to 14 are read by
						// position.
						sPageNo = rs.getString(2); 
						outputBuffer.append(objXMLGenerator.writeValueOf ("PageNo", rs.wasNull()? null : sPageNo.trim()));
						
						sAccessType = rs.getString(3);
						outputBuffer.append(objXMLGenerator.writeValueOf ("AccessType", rs.wasNull()? null : sAccessType.trim()));

						sAnnotationType = rs.getString(4);
						outputBuffer.append(objXMLGenerator.writeValueOf ("AnnotationType", rs.wasNull()? null : sAnnotationType.trim()));

						sCreationDateTime = rs.getString(5);
						outputBuffer.append(objXMLGenerator.writeValueOf ("CreationDateTime", rs.wasNull()? null : sCreationDateTime.trim()));

						// getInt yields 0 for SQL NULL, so a null group index is reported as "0".
						iAnnotGroupIndex = rs.getInt(6);
						outputBuffer.append(objXMLGenerator.writeValueOf ("AnnotGroupIndex", String.valueOf(iAnnotGroupIndex)));
						sAnnotGroupName = rs.getString(7);
						outputBuffer.append(objXMLGenerator.writeValueOf ("AnnotGroupName", rs.wasNull()? null : sAnnotGroupName.trim()));
						
						String strCode;
						strCode = rs.getString(8);
						// Column 8 is not written to the reply. Its first character selects
						// whether the group's buffer is stored below, and it is read with no null
						// check, so a null code raises NullPointerException and status -1001.
						cAnnotationType = strCode.charAt(0);
						
						sLoginUserRights =  rs.getString(9);	
						outputBuffer.append(objXMLGenerator.writeValueOf ("LoginUserRights", rs.wasNull()? null : sLoginUserRights.trim()));
						
						sRevisedDateTime = rs.getString(10);		
						outputBuffer.append(objXMLGenerator.writeValueOf ("RevisedDateTime", rs.wasNull()? null : sRevisedDateTime.trim()));
						
						sFinalizedFlag = rs.getString(11);	
						outputBuffer.append(objXMLGenerator.writeValueOf ("FinalizedFlag", rs.wasNull()? null : sFinalizedFlag.trim()));
						
						sFinalizedDateTime = rs.getString(12);
						outputBuffer.append(objXMLGenerator.writeValueOf ("FinalizedDateTime", rs.wasNull()? null : sFinalizedDateTime.trim()));
						
						sFinalizedBy = rs.getString(13);			
						outputBuffer.append(objXMLGenerator.writeValueOf ("FinalizedBy", rs.wasNull()? null : sFinalizedBy.trim()));
						
						sOwner = rs.getString(14);			
						outputBuffer.append(objXMLGenerator.writeValueOf ("Owner", rs.wasNull()? null : sOwner.trim()));

						
						outputBuffer.append("</AnnotationGroup>\n");
						
					// Created or altered groups get their annotation buffer stored afterwards
					if(cAnnotationType == 'C' || cAnnotationType == 'c' || cAnnotationType == 'A' || cAnnotationType == 'a')
					{
						// The lookup uses the same trim and upper-case rule as the put. For
						// example, group index 7 with buffer "xyz" is queued as "7", Char255,
						// "xyz".
						temp = (String)imageHash.get(new String(sAnnotGroupName.toUpperCase()).trim());
						
						if (temp != null)
						{
							imageArr.addElement(new StringBuffer().append(iAnnotGroupIndex).append(JTSConstant.Char255).append(temp).toString());
						}
					}
				}
				outputBuffer.append("</AnnotationGroups>\n");
				rs.close();
				rs = null;
					}
	
				// Failed annotations are listed only for positive statuses. Their three columns
				// are written without trimming, unlike the group columns.
				if(Status > 0)
				{
					rs = (ResultSet)csmt.getObject(13);
					outputBuffer.append("<FailedAnnotations>\n");
					
					while(rs.next())
					{
						outputBuffer.append("<FailedAnnotation>\n");
						temp = rs.getString(1);
						
						outputBuffer.append(objXMLGenerator.writeValueOf("AnnotationIndex", temp));
						
						
						temp = rs.getString(2);
						outputBuffer.append(objXMLGenerator.writeValueOf("StatusCode", temp));

						temp = rs.getString(3);
						
						outputBuffer.append(objXMLGenerator.writeValueOf("Flag", temp));
						outputBuffer.append("</FailedAnnotation>\n");
					}
					
					rs.close();
					rs = null;
					outputBuffer.append("</FailedAnnotations>\n");
				}
			}
			}

			// Non-empty only when the status was zero or positive and at least one C or A group
			// had a buffer in the request.
			int ArrSize = imageArr.size();

			
			if(ArrSize > 0)
			{
					// FOR UPDATE locks the row in this transaction so its buffer column can be
					// written. The statement is prepared once and rebound for each queued entry.
					pstmt				= con.prepareStatement("SELECT AnnotationBuffer FROM PDBAnnotation WHERE AnnotationIndex = "+"? FOR UPDATE");
				
				for (index = 0; index < ArrSize; index++)
				{
					temp			= (String)imageArr.elementAt(index);
					annotationBuffer = null;
					// Splits at the first Char255: the group index comes before it and the buffer
					// text after it, trimmed.
					i = temp.indexOf(JTSConstant.Char255);
					
					annotationBuffer = temp.substring( i + 1 ).trim();
					temp = temp.substring(0, i);
					annotIndex = Integer.parseInt(temp);
					
					pstmt.setInt(1, annotIndex);
					rs =pstmt.executeQuery();
					if(rs !=null)
					{
							while (rs .next())
							{
							
							    // A buffer that is empty after trimming is skipped. Each matching
							    // row gets a fresh LargeObjectInterface instance.
							    if(annotationBuffer != null && annotationBuffer.length()>0)
							    {
							    	lObj    = (LargeObjectInterface)(Class.forName(binClassName).newInstance());
							    	lObj.SetASCIIObject(rs, 1, annotationBuffer);
							    }
								
							}
					}
					rs.close();
					rs=null;
				
				  }
				
				pstmt.close();
				pstmt = null;
			}
			
			outputBuffer.append(objXMLGenerator.closeOutputFile("NGOSetAnnotations"));
			// The commit comes only after the reply is built and every buffer write has succeeded.
			con.commit();
			con.setAutoCommit(true);
			
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.errorlog.debug("", e);
			NGStatus = -1003;
			// When the driver gives error code 0, the message comes from the SQLState through
			// JTSSQLError, with the state in parentheses. Otherwise the driver's own message is
			// used.
			if(e.getErrorCode()==0)
				NGMessage = new StringBuffer().append(new JTSSQLError(e.getSQLState()).getMessage()).append("(SQL State : ").append(e.getSQLState()).append(")").toString();
			else
				NGMessage = e.getMessage();
		}
		catch(java.lang.NumberFormatException e)
		{
		    // These catches set only a code and, unlike the SQLException branch, log nothing.
		    // NumberFormatException and NullPointerException leave the message null.
		    NGStatus = -1012;
		}
		catch(NullPointerException e)
	    {
			NGStatus = -1001;
	    }
	    catch(Exception e)
	    {
	    	NGStatus = -1000;
	    	NGMessage = e.toString();
	    }
		catch(Error e)
		{
			NGStatus = -1000;
	    	NGMessage = e.toString();
		}
		finally
		{
		    try
			{
		        // Close failures are ignored so the status exception below is still thrown.
		        if(csmt != null)
		            csmt.close();
		        if(pstmt != null)
		        	pstmt.close();
			}
		    catch(Exception e){}
			
			if(NGStatus != 0)
			{
			    try
				{
					// Rollback undoes both the procedure's changes and any buffer writes, and
					// auto-commit is restored. Failures here are ignored so the JTSException
					// always follows.
					con.rollback();
					con.setAutoCommit(true);
				}
			    catch(Exception e){}
			    
			    throw new JTSException(NGStatus, NGMessage);
			}
		}
		
		// Reached only on success, after the commit has restored auto-commit.
		return outputBuffer.toString();
	}
}
