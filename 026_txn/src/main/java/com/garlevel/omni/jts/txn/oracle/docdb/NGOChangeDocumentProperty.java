/*
 * Applies a property change to one document through the PRTChangeDocumentProperty stored procedure
 * and returns the updated document as an XML reply. Request values come from the XMLParser; empty
 * optional values are bound as SQL NULL, and keyword, global index and data definition lists are
 * packed into delimited character streams. After the call, the status in parameter 38 picks the
 * path. On success, cursors 43 to 52 are read into a Document block, long text fields get separate
 * UPDATE statements and binary image data goes to a pluggable large-object class; on failure an
 * Error element is written. When TransactionRequired is empty or Y, all of this runs in one manual
 * transaction that is committed at the end or rolled back before a JTSException is thrown.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.LargeObjectInterface;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import oracle.jdbc.OracleTypes;

/**
 * Handler for the NGOChangeDocumentProperty request; it declares no fields, so all state lives in
 * the locals of a single execute call.
 */
public class NGOChangeDocumentProperty extends NGOServerInterface {	
	
	public String execute(Connection con,XMLParser parser,XMLGenerator gen) throws JTSException
	{		
		// Delegates to the four-argument form with oracleServer set to 'Y'.
		return this.execute(con,parser,gen,'Y');
	}
	
	/**
	 * Binds parameters 1 to 37, 53, 58 and 59 as inputs and registers 38 to 52 and 54 to 57 as
	 * outputs, runs the procedure and builds the reply; each caught exception becomes a
	 * JTSException whose code depends on the exception type.
	 */
	public String execute(Connection con,XMLParser parser,XMLGenerator gen,char oracleServer) throws JTSException
	{
		int errCode = 0;
		
		int i =0,j=0,k=0,n=0;
		String errorStr = null;
		int dataDefIndex = 0;
		int docIndex =0;
		Object obj,LargeBinObject = null;
		StringBuffer strIndex=null,strData=null;
		CallableStatement sp = null;
		String txnReqd = null;
		
		String binClassName = null;
		int userIndex = 0;
		String strRes = null;
		int status = 0;
		ResultSet rs = null;
		
		try	
		{
			// The call has 59 placeholders, and every position below must match the procedure's
			// parameter order, so inserting a parameter means renumbering every later setter and
			// getter.
			sp = con.prepareCall("{call PRTChangeDocumentProperty(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			LargeBinObject = null;

			// Looked up from the cabinet name before any binding; it is used only to instantiate
			// the large-object handler when ImageData is present.
			binClassName = ServerProperty.getReference().getBinClassName(parser.getValueOf("CabinetName"));

			// UserDBId and DocumentIndex are mandatory numbers: an empty or non-numeric value
			// throws NumberFormatException, which ends as error -1012. userIndex is reused later
			// to look up error messages.
			userIndex = Integer.parseInt(parser.getValueOf("UserDBId"));
			sp.setInt(1,userIndex);
			sp.setString(2,DatabaseTransactionServer.hostName); 

			strRes = parser.getValueOf("AccessDateTime");
			// Pattern for most optional values: an empty string from the parser becomes SQL NULL,
			// and anything else is bound unchanged.
			if(strRes.equals(""))
				sp.setNull(3,Types.CHAR);
			else 
				sp.setString(3,strRes);
			
			docIndex =  Integer.parseInt(parser.getValueOf("DocumentIndex"));
			sp.setInt(4,docIndex);

			strRes = parser.getValueOf("DocumentName");
			if(strRes.equals(""))
				sp.setNull(5,Types.CHAR);
			else 
				sp.setString(5,strRes);
			
			strRes = parser.getValueOf("Owner");
			if(strRes.equals(""))
				sp.setNull(6,Types.CHAR);
			else 
				sp.setString(6,strRes);			

			strRes = parser.getValueOf("DocStatus");
			if(strRes.equals(""))
				sp.setNull(7,Types.CHAR);
			else 
				sp.setString(7,strRes);
			
			strRes = parser.getValueOf("VersionFlag");
			if(strRes.equals(""))
				sp.setNull(8,Types.CHAR);
			else 
				sp.setString(8,strRes);
			
			strRes = parser.getValueOf("AccessType");
			if(strRes.equals(""))
				sp.setNull(9,Types.CHAR);
			else 
				sp.setString(9,strRes);
			
			strRes = parser.getValueOf("EnableLog");
			if(strRes.equals(""))
				sp.setNull(10,Types.CHAR);
			else 
				sp.setString(10,strRes);
		
			strRes = parser.getValueOf("Comment");
			if(strRes.equals(""))
				sp.setNull(11,Types.CHAR);
			else 
				sp.setString(11,strRes);

			// Unlike the other strings, Author is trimmed before binding, so leading and trailing
			// spaces never reach the procedure.
			strRes = parser.getValueOf("Author");
			if(strRes.equals(""))
				sp.setNull(12,Types.CHAR);
			else 
				sp.setString(12,strRes.trim());

			strRes = parser.getValueOf("ExpiryDateTime");
			if(strRes.equals(""))
				sp.setNull(13,Types.CHAR);
			else 
				sp.setString(13,strRes);
			
			strRes = parser.getValueOf("FinalizedFlag");
			if(strRes.equals(""))
				sp.setNull(14,Types.CHAR);
			else 
				sp.setString(14,strRes);
			
			// GroupIndex is bound as a short, so a value outside the short range throws
			// NumberFormatException and ends as error -1012.
			strRes = parser.getValueOf("GroupIndex");
			if(strRes.equals(""))
				sp.setNull(15,Types.CHAR);
			else 
				sp.setShort(15,Short.parseShort(strRes));
				
			// k counts the Keyword elements inside the Keywords block; parameter 16 carries that
			// count and 17 carries the packed list.
			n = parser.getStartIndex("Keywords",0,0);
			k = parser.getNoOfFields("Keyword",n,parser.getEndIndex("Keywords",0,0));
			
			if(k > 0)
			{
				sp.setInt(16,k);
				strData = new StringBuffer(100);
				strRes = parser.getFirstValueOf("Keyword",n);
				strData.append(strRes);
				
				// A first keyword equal to the single char 22 marker is sent alone. Otherwise each
				// keyword gets a trailing Char255; for k = 3 the loop runs for i = 3 and 2,
				// fetching the remaining two values with getNextValueOf.
				if(!strRes.equals(String.valueOf((char)22)))
				{
					strData.append(JTSConstant.Char255);
					for(i=k; i > 1;i--)
					{
						strData.append(parser.getNextValueOf("Keyword"));
						strData.append(JTSConstant.Char255);
					}
				}
				
				sp.setCharacterStream(17,new StringReader(strData.toString()),strData.toString().length());
			}
			else
			{
				sp.setNull(16,Types.INTEGER);
				sp.setNull(17,Types.CHAR);
			}
			
			// Fields are walked by setting n to each Field's end index, so the next getStartIndex
			// finds the following Field inside the GlobalIndexes range bounded by i.
			n = parser.getStartIndex("GlobalIndexes",0,0);
			
			i=parser.getEndIndex("GlobalIndexes",0,0);
			k = parser.getNoOfFields("Field",n,i);
			if(k > 0)
			{
				sp.setInt(18,k);
				
				j=0;
				strData = new StringBuffer(100);
				while(k-- > 0)
				{
					n = parser.getStartIndex("Field",n,i);
					j = parser.getEndIndex("Field",n,i);
					
					// Each field is packed as IndexId, Char255, IndexValue, Char252. An IndexId of
					// -1 appends the char 22 marker and stops the walk, so later fields are not
					// packed, while parameter 18 still holds the full count.
					if(!parser.getValueOf("IndexId",n,j).equals("-1"))
					{
						strData.append(parser.getValueOf("IndexId",n,j));
						strData.append(JTSConstant.Char255);
						strData.append(parser.getValueOf("IndexValue",n,j));
						strData.append(JTSConstant.Char252);
					}
					else
					{
						strData.append(String.valueOf((char)22));
						break;	
					}					
					n=j;
				}

				sp.setCharacterStream(19,new StringReader(strData.toString()),strData.length());
			}
			else
			{
				sp.setNull(18,Types.INTEGER);
				sp.setNull(19,Types.CHAR);
			}

			strRes = parser.getValueOf("DataDefName");
			if(strRes.equals(""))
				sp.setNull(20,Types.CHAR);
			else 
				sp.setString(20,strRes);
			
			strRes = parser.getValueOf("DataDefIndex");
			if(strRes.equals(""))
				sp.setNull(21,Types.INTEGER);
			else 
				sp.setInt(21,Integer.parseInt(strRes));
			
			// Same walk as for global indexes, bounded by the DataDefinition block; strIndex is
			// created only here, so it stays null when this block has no fields.
			n = parser.getStartIndex("DataDefinition",0,0);
			
			i=parser.getEndIndex("DataDefinition",0,0);
			k = parser.getNoOfFields("Field",n,i);
			if(k > 0)
			{
				sp.setInt(22,k);
				
				j=0;
				strData = new StringBuffer(100);
				strIndex = new StringBuffer(100);
				
				while(k-- > 0)
				{
					n = parser.getStartIndex("Field",n,i);
					j = parser.getEndIndex("Field",n,i);
					
					if(!parser.getValueOf("IndexId",n,j).equals("-1"))
					{
						strData.append(parser.getValueOf("IndexId",n,j));
						strData.append(JTSConstant.Char255);
						// Fields of type T are not sent inline: the procedure receives a single
						// space as their value, and the real id and value are saved in strIndex
						// for the UPDATE statements run after the call.
						if(parser.getValueOf("IndexType",n,j).equalsIgnoreCase("T"))
						{
							strIndex.append(parser.getValueOf("IndexId",n,j));
							strIndex.append(JTSConstant.Char255);
							strIndex.append(parser.getValueOf("IndexValue",n,j));
							strIndex.append(JTSConstant.Char255);
							strData.append(" ");
							strData.append(JTSConstant.Char252);
						}
						else
						{
							strData.append(parser.getValueOf("IndexValue",n,j));
							strData.append(JTSConstant.Char252);
						}
						
					}				
					else
					{
						strData.append(String.valueOf((char)22));
						break;
					}
					
					n=j;
				}
				sp.setCharacterStream(23,new StringReader(strData.toString()),strData.toString().length());
				}
			else
			{
				sp.setNull(22,Types.INTEGER);
				sp.setNull(23,Types.CHAR);
			}

			// ISIndex takes the form a#b, optionally followed by more '#' parts. The part before
			// the first '#' goes to 24, which is NULL when not positive, and the next part goes to
			// 25, which is NULL only when negative. For "12#0#9", 24 gets 12 and 25 gets 0.
			strRes = parser.getValueOf("ISIndex");
			if(strRes.equals(""))
			{
				sp.setNull(24,Types.INTEGER);
				sp.setNull(25,Types.INTEGER);
			}
			else
			{
				i = strRes.indexOf("#");
				j = Integer.parseInt(strRes.substring(0,i));
				if(j <= 0)	sp.setNull(24,Types.INTEGER);
				else 		sp.setInt(24,j);

				strRes = strRes.substring(i+1);
				i = strRes.indexOf("#");
				if(i < 0)	j = Integer.parseInt(strRes);
				else		j = Integer.parseInt(strRes.substring(0,i));
				
				if(j < 0)	sp.setNull(25,Types.INTEGER);
				else		sp.setInt(25,j);
			}
			
			
			// NoOfPages and DocumentSize send NULL when empty, zero or negative.
			strRes = parser.getValueOf("NoOfPages");
			if(!strRes.equals(""))
			{
				j = Integer.parseInt(strRes);
				if(j <= 0)	sp.setNull(26,Types.INTEGER);
				else 		sp.setInt(26,j);
				
			}
			else 
				sp.setNull(26,Types.INTEGER);

			strRes = parser.getValueOf("DocumentSize");
			if(!strRes.equals(""))
			{
				j = Integer.parseInt(strRes);
				if(j <= 0)	sp.setNull(27,Types.INTEGER);
				else 		sp.setInt(27,j);
				
			}
			else sp.setNull(27,Types.INTEGER);
			
			strRes = parser.getValueOf("CreatedByAppName");
			if(strRes.equals(""))
				sp.setNull(28,Types.CHAR);
			else 
				sp.setString(28,strRes);
			
			strRes = parser.getValueOf("DocumentType");
			if(strRes.equals(""))
				sp.setNull(29,Types.CHAR);
			else 
				sp.setString(29,strRes);

			strRes = parser.getValueOf("VersionComment",true);
			if(strRes.equals(""))
				sp.setNull(30,Types.CHAR);
			else 
				sp.setString(30,strRes);	

			// NameLength and LimitCount treat empty as 0 and send NULL for any value that is not
			// above zero.
			strRes = parser.getValueOf("NameLength");
			j = (!strRes.equals("")) ? Integer.parseInt(strRes) : 0;
			if(j <= 0)	sp.setNull(31,Types.INTEGER);
			else 		sp.setInt(31,j);
			
			strRes = parser.getValueOf("LimitCount");
			j = (!strRes.equals("")) ? Integer.parseInt(strRes) : 0;
			if(j <= 0)	sp.setNull(32,Types.INTEGER);
			else 		sp.setInt(32,j);

			// ParentFolderIndex defaults to -2 when empty, so -1 and higher are sent as numbers
			// and only -2 or lower become NULL.
			strRes = parser.getValueOf("ParentFolderIndex");
			j = (!strRes.equals("")) ? Integer.parseInt(strRes) : -2;
			if(j <= -2)	sp.setNull(33,Types.INTEGER);
			else 		sp.setInt(33,j);

			strRes = parser.getValueOf("SupAnnotVersion");
			if(strRes.equals(""))
				sp.setNull(34,Types.CHAR);
			else 
				sp.setString(34,strRes);

			strRes = parser.getValueOf("GenerateLogFlag");
			if(strRes.equals(""))
				sp.setString(35,"Y");		//Enter default 'Y'
			else 
				sp.setString(35,strRes);

			// PageNo defaults to -1 when empty; 0 and above are sent, and anything below 0 becomes
			// NULL.
			strRes = parser.getValueOf("PageNo");
			j = (!strRes.equals("")) ? Integer.parseInt(strRes) : -1;
			if(j > -1) 
				sp.setInt(36,j);
			else	sp.setNull(36,Types.INTEGER);

			strRes = parser.getValueOf("ThumbNailFlag");
			if(strRes.equals(""))
				sp.setNull(37,Types.CHAR);
			else
				sp.setString(37,strRes);		

			// Outputs: 38 is the status, 39 is a BLOB later passed to the large-object handler, 40
			// to 42 are character results, and 43 to 52 are ten cursors read in order below.
			sp.registerOutParameter(38,Types.INTEGER);
			sp.registerOutParameter(39,Types.BLOB);
			sp.registerOutParameter(40,Types.CHAR);
			sp.registerOutParameter(41,Types.CHAR);
			sp.registerOutParameter(42,Types.CHAR);
			sp.registerOutParameter(43,OracleTypes.CURSOR);
			sp.registerOutParameter(44,OracleTypes.CURSOR);
			sp.registerOutParameter(45,OracleTypes.CURSOR);
			sp.registerOutParameter(46,OracleTypes.CURSOR);
			sp.registerOutParameter(47,OracleTypes.CURSOR);
			sp.registerOutParameter(48,OracleTypes.CURSOR);
			sp.registerOutParameter(49,OracleTypes.CURSOR);
			sp.registerOutParameter(50,OracleTypes.CURSOR);
			sp.registerOutParameter(51,OracleTypes.CURSOR);
			sp.registerOutParameter(52,OracleTypes.CURSOR);
			
			strRes = parser.getValueOf("DuplicateName");
			if(strRes.equals(""))
				sp.setNull(53,Types.CHAR);
			else 
				sp.setString(53,strRes);
			
			sp.registerOutParameter(54,Types.INTEGER);	//delete image parent folder index
			sp.registerOutParameter(55,Types.INTEGER);	//delete image document index
			sp.registerOutParameter(56,Types.INTEGER);	//lock by user
			sp.registerOutParameter(57,Types.CHAR);	//lock comment
			
			// txnReqd is kept for the whole method because it also decides commit and rollback;
			// empty or Y means this method manages the transaction itself.
			txnReqd = parser.getValueOf("TransactionRequired");
			if(txnReqd.equals("")) 
				sp.setNull(58,Types.CHAR);
			else 
				sp.setString(58,txnReqd);
			
			strRes = parser.getValueOf("RetainAnnotation");
			if(strRes.equals("")) 
				sp.setNull(59,Types.CHAR);
			else 
				sp.setString(59,strRes);
			
			// The timeout is configured per cabinet.
			sp.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			// Auto-commit is turned off before execute, so the procedure, the later long-field
			// UPDATEs and the BLOB write share one transaction.
			if(txnReqd.equals("") || txnReqd.equals("Y")) con.setAutoCommit(false);
			
			sp.execute();
			
			status = sp.getInt(38);
			strData = new StringBuffer(500);
			strData.append(gen.createOutputFile("NGOChangeDocumentProperty"));
			strData.append(gen.writeValueOf("Status",String.valueOf(status)));

			// A status of zero or more counts as success; negative statuses take one of the error
			// branches.
			if(status >= 0)
			{
				strRes = sp.getString(40);
				strData.append(gen.writeValueOf("LoginUserRights", (sp.wasNull()) ? null : strRes.trim()));

				//Delete image index
				strRes = sp.getString(54);
				// Parameter 54 only decides whether DelImageIndex is written; its value is built
				// from the status, '#', and parameter 55.
				if(!sp.wasNull())
				{
					strRes = String.valueOf(status) + "#";
					strData.append(gen.writeValueOf("DelImageIndex",strRes+sp.getString(55)));
				}

				strData.append("<Document>\n");
				// Only the first row of cursor 43 is read. Its column 11 is kept in dataDefIndex
				// for the DataDefinition block and the DDT_ table name, and it stays 0 when no row
				// comes back.
				rs = (ResultSet)sp.getObject(43);
				
				if(rs.next())
				{
					strData.append(gen.writeValueOf("ParentFolderIndex", String.valueOf(rs.getInt(1))));
					strData.append(gen.writeValueOf("DocOrderNo", String.valueOf(rs.getInt(2))));
					strData.append(gen.writeValueOf("DocumentIndex", String.valueOf(rs.getInt(3))));
					strData.append(gen.writeValueOf("DocumentVersionNo", String.valueOf(rs.getFloat(4))));
					strRes = rs.getString(6);
					strData.append(gen.writeValueOf("DocumentName", (rs.wasNull()) ? null : strRes.trim()));
					strData.append(gen.writeValueOf("OwnerIndex", String.valueOf(rs.getShort(7))));
					strRes = rs.getString(8);
					strData.append(gen.writeValueOf("CreationDateTime", (rs.wasNull()) ? null : strRes.trim()) );
					strRes = rs.getString(9);
					strData.append(gen.writeValueOf("RevisedDateTime", (rs.wasNull()) ? null : strRes.trim()));
					strRes= rs.getString(10);
					strData.append(gen.writeValueOf("AccessDateTime", (rs.wasNull()) ? null : strRes.trim()));
				
					dataDefIndex = rs.getInt(11);

					strRes = rs.getString(12);
					strData.append(gen.writeValueOf("VersionFlag", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(13);
					strData.append(gen.writeValueOf("AccessType", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(14);
					strData.append(gen.writeValueOf("DocumentType", (rs.wasNull()) ? null : strRes.trim()));
					strData.append(gen.writeValueOf("CreatedByApp", String.valueOf(rs.getInt(15))));

					// ISIndex is echoed in the same a#b form the request uses, built from columns
					// 17 and 18.
					j = rs.getInt(17);
					strRes = String.valueOf(j) +"#";
					strData.append(gen.writeValueOf("ISIndex", strRes + rs.getInt(18)));
					strData.append(gen.writeValueOf("NoOfPages", String.valueOf(rs.getInt(19))));
					strData.append(gen.writeValueOf("DocumentSize", String.valueOf(rs.getInt(20))));
					strData.append(gen.writeValueOf("FTSDocumentIndex", String.valueOf(rs.getInt(21))));
					strRes = rs.getString(22);
					strData.append(gen.writeValueOf("ODMADocumentIndex", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(23);	//	EnableLog
					strData.append(gen.writeValueOf("EnableLog", (rs.wasNull()) ? null : strRes.trim()));
					
					strRes = rs.getString(24);
					strData.append(gen.writeValueOf("DocumentLock", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(26);
					strData.append(gen.writeValueOf("Comment", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(27);
					strData.append(gen.writeValueOf("Author", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(30);
					strData.append(gen.writeValueOf("FTSFlag", (rs.wasNull()) ? null : strRes.trim()));	
				
					strRes = rs.getString(31);
					strData.append(gen.writeValueOf("DocStatus", (rs.wasNull()) ? null : strRes.trim()));					
					strRes = rs.getString(32);
					strData.append(gen.writeValueOf("ExpiryDateTime", (rs.wasNull()) ? null : strRes.trim()));		
					strRes = rs.getString(33);
					strData.append(gen.writeValueOf("FinalizedFlag", (rs.wasNull()) ? null : strRes.trim()));		
					strRes = rs.getString(34);
					strData.append(gen.writeValueOf("FinalizedDateTime", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(36);
					strData.append(gen.writeValueOf("CheckoutStatus", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(39);
					strData.append(gen.writeValueOf("ACL", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(41);
					strData.append(gen.writeValueOf("ACLMoreFlag", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(42);
					strData.append(gen.writeValueOf("CreatedByAppName", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(43);
					strData.append(gen.writeValueOf("PullPrintFlag", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(44);
					strData.append(gen.writeValueOf("ThumbNailFlag", (rs.wasNull()) ? null : strRes.trim()));

				}
				rs.close();
				// Cursor 44 supplies user names for owner, lock, author, finalizer and checkout,
				// and again only its first row is read.
				rs = (ResultSet)sp.getObject(44);
				
				if(rs.next())
				{
					strRes = rs.getString(1);					
					strData.append(gen.writeValueOf("Owner", (rs.wasNull()) ? null : strRes.trim()));
					
					strRes = rs.getString(2);					
					strData.append(gen.writeValueOf("LockByUser", (rs.wasNull()) ? null : strRes.trim()));

					strRes = rs.getString(3);
					strData.append(gen.writeValueOf("Author", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(4);
					strData.append(gen.writeValueOf("FinalizedBy", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(5);
					strData.append(gen.writeValueOf("CheckoutBy", (rs.wasNull()) ? null : strRes.trim()));

				}
				rs.close();


				strData.append("<Keywords>\n");
				// Each keyword row becomes its own KeywordProperty element; an empty cursor leaves
				// an empty Keywords element.
				rs = (ResultSet)sp.getObject(45);
				while(rs.next())
				{
					strData.append("<KeywordProperty>\n");
					
					strRes = rs.getString(1);
					strData.append(gen.writeValueOf("Keyword", (rs.wasNull()) ? null : strRes.trim()));

					strData.append("</KeywordProperty>\n");
				}
				rs.close();
				strData.append("</Keywords>\n");
							
				strData.append("<GlobalIndexes>\n");
				strData.append("<Fields>\n");
				
				// Cursors 46 to 51 share one six-column layout and are merged into a single Fields
				// list. The bound j < 52 leaves cursor 52, which has a different layout, for the
				// DataDefinition block.
				for(j=46;j<52;j++)
				{
					rs = (ResultSet)sp.getObject(j);
					while(rs.next())
					{
						strData.append("<Field>\n");
						
						strData.append(gen.writeValueOf("IndexId", String.valueOf(rs.getInt(1))));			
						strRes = rs.getString(2);
						strData.append(gen.writeValueOf("IndexName", (rs.wasNull()) ? null : strRes.trim()));
						strRes = rs.getString(3);
						strData.append(gen.writeValueOf("IndexType", (rs.wasNull()) ? null : strRes.trim()));
						strData.append(gen.writeValueOf("IndexLength", String.valueOf(rs.getInt(4))));
						strRes = rs.getString(5);
						strData.append(gen.writeValueOf("IndexFlag", (rs.wasNull()) ? null : strRes.trim()));					
						strRes = rs.getString(6);
						strData.append(gen.writeValueOf("IndexValue", (rs.wasNull()) ? null : strRes.trim()));
						
						strData.append("</Field>\n");
					}
					rs.close();
				}

				strData.append("</Fields>\n");
				strData.append("</GlobalIndexes>\n");

				strData.append("<DataDefinition>\n");
				strData.append(gen.writeValueOf("DataDefIndex", String.valueOf(dataDefIndex)));
				
				strData.append("<Fields>\n");
				// Data definition rows carry their field data from column 3 onward, unlike the
				// global index cursors.
				rs = (ResultSet)sp.getObject(52);
				
				while(rs.next())
				{
					strData.append("<Field>\n");
					strData.append(gen.writeValueOf("IndexId", String.valueOf(rs.getInt(3))));
					strRes = rs.getString(4);
					strData.append(gen.writeValueOf("IndexName", (rs.wasNull()) ? null : strRes.trim()));
					strRes = rs.getString(5);
					strData.append(gen.writeValueOf("IndexType", (rs.wasNull()) ? null : strRes.trim()));
					strData.append(gen.writeValueOf("IndexLength", String.valueOf(rs.getInt(6))));
					strData.append(gen.writeValueOf("IndexAttribute", String.valueOf(rs.getInt(7))));
					strData.append("</Field>\n");
				}	
				rs.close();
								
				strData.append("</Fields>\n");
				
				strData.append("</DataDefinition>\n");
					
				strData.append("</Document>\n");

				// Parameter 42 decides whether the saved type-T values are written. The null check
				// covers requests that had no DataDefinition fields.
				strRes = sp.getString(42);
				strRes = (sp.wasNull()) ? "" : strRes.trim();
				if(strIndex != null && strRes.equalsIgnoreCase("Y"))
				{
					//Updating long string fields
					obj = null;
					// The limit of -1 keeps the trailing empty entry. For strIndex "5", Char255,
					// "abc", Char255, "7", Char255, "xyz", Char255, the array is [5, abc, 7, xyz,
					// ""], and the loop writes pairs at t = 0 and t = 2, then stops when t = 4
					// because 5 < 5 fails.
					String[] stk = strIndex.toString().split(Pattern.quote(JTSConstant.Char255),-1);
					int t = 0;
					
					strIndex = new StringBuffer(50);
					strIndex.append("Update DDT_");
					strIndex.append(dataDefIndex);
					strIndex.append(" Set Field_");
					
					while(t + 1 < stk.length)
					{
						// field id is numeric; parsing keeps it out of the SQL text as raw input
						strIndex.append(Integer.parseInt(stk[t++]));
						// Each UPDATE targets only the data definition row of this document,
						// identified by docIndex.
						strIndex.append(" = ? Where FoldDocFlag = 'D' and FoldDocIndex = ");
						strIndex.append(docIndex);
					
						// A new statement is prepared for each field and closed in the finally
						// block even when execute throws.
						PreparedStatement pstmt = con.prepareStatement(strIndex.toString());

						try
						{
							String temp = stk[t++];
							pstmt.setCharacterStream(1,new StringReader(temp),temp.length());
							pstmt.execute();
						}
						finally
						{
							pstmt.close();
						}

						// The prefix is rebuilt because the field number and WHERE clause were
						// appended to the previous buffer.
						strIndex = new StringBuffer(50);
						strIndex.append("Update DDT_");
						strIndex.append(dataDefIndex);
						strIndex.append(" Set Field_");
					}
			
					
					
				}

				// ImageData is written only after all cursors are read and before the commit,
				// using the BLOB registered as parameter 39.
				strRes = parser.getValueOf("ImageData","Binary");
				if(strRes.length() > 0)
				{
					// The handler class is loaded by the name resolved from the cabinet; a missing
					// or non-instantiable class falls into the generic catch as -1000.
					LargeBinObject = (LargeObjectInterface)Class.forName(binClassName).newInstance();
					((LargeObjectInterface)LargeBinObject).SetBinaryObject(sp,39,strRes);
					}
			}
			else if(status == -50137)
			{
				//this error also reports the field name
				strData.append(gen.writeValueOf("Error",JTSDBError.getMessage(status,con,userIndex)));
				// Parameter 41 names the field this error refers to.
				strData.append(gen.writeValueOf("FieldName", sp.getString(41)));
			}
			else
			{
				// For these statuses, lock details come from parameters 56 and 57. A lock comment
				// replaces the generic error message, and a NULL comment falls back to JTSDBError.
				if(status == -50021 || status == -50026 || status == -50147 || status == -50190)
				{
					strData.append(gen.writeValueOf("LockByUser",String.valueOf(sp.getInt(56))));					
					strRes = sp.getString(57);
					strData.append(gen.writeValueOf("LockMessage", (sp.wasNull()) ? null :strRes.trim()));
					if(strRes == null)
						strData.append(gen.writeValueOf("Error",JTSDBError.getMessage(status,con,userIndex)));
					else
						strData.append(gen.writeValueOf("Error",strRes.trim()));
				}
				else 	
					strData.append(gen.writeValueOf("Error",JTSDBError.getMessage(status,con,userIndex)));
			}
			
			// The closing element is appended on every path that reaches here, success or error
			// status.
			strData.append(gen.closeOutputFile("NGOChangeDocumentProperty"));
			
			// An error status from the procedure still commits, because only thrown exceptions
			// lead to rollback; auto-commit is then restored for the pooled connection.
			if(txnReqd.equals("") || txnReqd.equals("Y")) { con.commit(); con.setAutoCommit(true);	}
		}
		catch(SQLException  e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			// SQL failures keep the driver message as the error text; the other catch blocks map
			// to fixed codes, and only the generic ones add the exception text.
			errCode = -1003;
			errorStr = e.getMessage();
		}
		catch(NumberFormatException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1012;
		}
		catch(NullPointerException e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1001;
		}		
		catch(Exception e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errorStr = e.toString();
		}
		catch(Error e)
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errorStr = e.toString();
		}
		finally
		{
			try
			{
				// The statement is closed on every path, and exceptions from close are ignored so
				// they cannot hide the original error.
				if(sp != null)
				{
					sp.close();
					sp = null;
				}
			}
			catch(Exception e){ }

			if(errCode != 0)
			{
				try 
				{
					// Rollback happens before the throw and only when this method opened the
					// transaction; auto-commit is restored afterward.
					if(txnReqd.equals("") || txnReqd.equals("Y")) { con.rollback(); con.setAutoCommit(true); }
				}
				catch(Exception e){}
				throw new JTSException(errCode,errorStr);
			}
		}
		// Reached only when errCode is 0, so strData holds the complete reply.
		return strData.toString();
	}
}
