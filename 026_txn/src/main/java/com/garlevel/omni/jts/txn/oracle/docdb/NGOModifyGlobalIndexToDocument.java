/*
 * Updates a document's global index values by calling PRTModifyGlobalIndexToDocument, then returns
 * an XML reply. Each Field of the request is packed into one delimited string for the procedure. A
 * field of IndexType T sends only its id with blank placeholders, and its real text is held back
 * in a second buffer. After the call the reply gets Status, and for four lock codes also the lock
 * holder and lock message. Only on a non-negative status are the held-back texts written row by
 * row into PDBTextGlobalIndex on the same connection.
 */
package com.garlevel.omni.jts.txn.oracle.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class NGOModifyGlobalIndexToDocument extends NGOServerInterface{
 public String execute(Connection con ,XMLParser parser,XMLGenerator generator)  throws JTSException
    {
      CallableStatement cstmt     		= null;
      
	  String	   errDesc	   			= null;
	  String       dateTime    			= null;
	  String	   rightsFlag  			= null;
	  		
	  int          userDBId    			= 0;
	  short        j           			= 0;
	  int          tmp         			= 0;
	  short        lockUserIndex			= 0;
	  int		   index	   			= 0;
	  int          noOfFields  			= 0;
	  // count is the next procedure parameter position and ends at 11. Both branches of the field
	  // check must advance it by exactly two, because status, lock user and lock message are read
	  // back at fixed positions 6, 9 and 10.
	  int          count       			= 4;

      int           colSize    	    	= 500;
	  int    	   documentIndex		= 0;
	  String       errorMsg    			= null;
	  int		   errorCode   			= 0;
	  
	  StringBuffer xmlData 				= null;
	  StringBuffer indexData			= null;
	  
 
      try
      {
		cstmt			= con.prepareCall("{call PRTModifyGlobalIndexToDocument(?,?,?,?,?,?,?,?,?,?)}");
		
		userDBId		= Integer.parseInt(parser.getValueOf("UserDBId"));
		cstmt.setInt(1,userDBId);
		cstmt.setString(2,DatabaseTransactionServer.hostName);
		
		documentIndex	= Integer.parseInt(parser.getValueOf("DocumentIndex"));
		cstmt.setInt(3,documentIndex);
		
		noOfFields	= parser.getNoOfFields("Field");		
		if (noOfFields > 0)
		{
			// The field count is bound before the loop because the loop counts noOfFields down to
			// zero.
			cstmt.setInt(count++,noOfFields);
			xmlData = new StringBuffer(colSize);
			indexData=new StringBuffer(colSize);
			for(j=0; noOfFields > 0; j++, noOfFields--)
			{
				// Each pass finds one Field element by its start and end offsets and reads values
				// only inside that range.
				tmp = parser.getStartIndex("Field", tmp, 0);
				index = parser.getEndIndex("Field", tmp, 0);
				// For example, a T field with id 7 and value abc adds 7, Char255, abc, Char255 to
				// indexData. It adds 7, Char255, a space, Char255, a space, Char252 to xmlData.
				if(parser.getValueOf("IndexType",tmp,index).trim().equals("T"))
				{
					indexData.append(parser.getValueOf("IndexId",tmp,index));
					indexData.append(JTSConstant.Char255);
					xmlData.append(parser.getValueOf("IndexId",tmp,index));
					xmlData.append(JTSConstant.Char255);
					indexData.append(parser.getValueOf("IndexValue",tmp,index));
					indexData.append(JTSConstant.Char255);
					xmlData.append(" ");
					xmlData.append(JTSConstant.Char255);
					xmlData.append(" ");
					xmlData.append(JTSConstant.Char252);
				}
				else
				{
					// Any other field goes to the procedure as id, old value and new value
					// separated by Char255, with Char252 closing the field.
					xmlData.append(parser.getValueOf("IndexId",tmp,index));
					xmlData.append(JTSConstant.Char255);
					xmlData.append(parser.getValueOf("OldValue",tmp,index));
					xmlData.append(JTSConstant.Char255);
					xmlData.append(parser.getValueOf("IndexValue",tmp,index));
					xmlData.append(JTSConstant.Char252);
				}
			}
			cstmt.setCharacterStream(count++,new StringReader(xmlData.toString()),xmlData.length());
		}	
		else
		{
			// With no fields, both the count and the packed data are sent as SQL NULL. indexData
			// then stays null, so the text update below is skipped.
			cstmt.setNull(count++,Types.INTEGER);
			cstmt.setNull(count++,Types.CHAR);
		}	
		
		
		cstmt.registerOutParameter(count++, java.sql.Types.INTEGER);
						
		dateTime=parser.getValueOf("CurrentDateTime");
		// An empty CurrentDateTime or RightsFlag is sent as SQL NULL rather than as an empty
		// string.
		if(dateTime.equals(""))
			cstmt.setNull(count++,Types.CHAR);
		else 								
			cstmt.setString(count++,dateTime);
						
		rightsFlag=parser.getValueOf("RightsFlag");
		if(rightsFlag.equals(""))
			cstmt.setNull(count++,Types.CHAR);
		else
			cstmt.setString(count++,rightsFlag);
		
		cstmt.registerOutParameter(count++, java.sql.Types.SMALLINT);
		cstmt.registerOutParameter(count++, Types.CHAR);
		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
		cstmt.execute();
		// The request buffer is dropped here and reused for the reply; indexData still holds the
		// text values.
		xmlData= new StringBuffer(100);
		xmlData.append(generator.createOutputFile("NGOModifyGlobalIndexToDocument"));
		// tmp now holds the procedure status, and the text update below tests it again.
		tmp=cstmt.getInt(6);
		xmlData.append(generator.writeValueOf("Status", String.valueOf(tmp)));
		
		if(tmp<0)
		{
			errDesc= JTSDBError.getMessage(tmp,con,userDBId);
			xmlData.append(generator.writeValueOf("Error", errDesc));
			// lock related errors also return the locking user and message
			if ((tmp==-50021) ||(tmp==-50026)|| (tmp==-50147)
			|| (tmp==-50190))
			{
				// Parameter 9 was registered as SMALLINT, so it is read with getShort.
				lockUserIndex=cstmt.getShort(9);
				xmlData.append(generator.writeValueOf("LockByUser", String.valueOf(lockUserIndex)));
				
				errDesc=cstmt.getString(10);
				xmlData.append(generator.writeValueOf("LockMessage", errDesc));
			}
		}
		xmlData.append(generator.closeOutputFile("NGOModifyGlobalIndexToDocument"));
		//Global Indices------------------
		if ((tmp >= 0) && (indexData != null) && (indexData.length() > 0))

		{
					

			// This runs only after a non-negative status and when text fields were given.
			// indexData alternates id and value, each ended by Char255, so each loop pass takes
			// an id and a value; an empty value is two Char255 in a row.
			String  sqlUpdateStmt = "Update PDBTextGlobalIndex "+"Set Textvalue = ? "+	"Where Documentindex = ?  " +"And Datafieldindex = ?";

			// With returnDelims set, the Char255 separators come back as tokens. For example, id
			// 12 with value abc followed by id 13 with an empty value gives 12, Char255, abc,
			// Char255, 13, Char255, Char255.
			StringTokenizer strToken = new StringTokenizer(indexData.toString(),JTSConstant.Char255, true);

			PreparedStatement updateStmt = con.prepareStatement(sqlUpdateStmt);

	
			      
			try {
			while (strToken.hasMoreTokens()){

				updateStmt.setInt(3, Integer.parseInt(strToken.nextToken().trim()));

				strToken.nextToken();
				String strText = strToken.nextToken();
				// A Char255 in the value slot means the value was empty. Otherwise the separator
				// after the value is still pending and must be skipped to reach the next id.
				if (strText.equals(JTSConstant.Char255))
					strText = "";
				else
					strToken.nextToken();
								
				if (!strText.equals ("")){
				
					updateStmt.setCharacterStream(1, new StringReader(strText.toString()), strText.length() );
				}
				else
				{

							// An empty text sets the column to NULL, bound as CLOB.
							updateStmt.setNull(1 , Types.CLOB);
				}
				updateStmt.setInt(2, documentIndex);
				
				updateStmt.execute();
			}
			} finally {
			// The update statement is closed even when an update fails, and the SQLException then
			// reaches the outer handlers.
			updateStmt.close();
			}


		}
		
      }
      catch(SQLException sqle)
      {
    	  DatabaseTransactionServer.errorlog.debug("", sqle);
			errorCode = -1003;

			errorMsg = sqle.getMessage();
      }
      catch(NumberFormatException e)
      {
    	  DatabaseTransactionServer.errorlog.debug("", e);
    	  // An unparseable UserDBId, DocumentIndex or text field id ends here with -1012 and no
    	  // message.
    	  errorCode = -1012;
      }
      catch(NullPointerException npe)
      {
    	  DatabaseTransactionServer.errorlog.debug("", npe);
			errorCode = -1001;
      }
      catch(Exception exp)
      {
    	  DatabaseTransactionServer.errorlog.debug("", exp);
			errorCode = -1000;
      
			errorMsg  = exp.toString();
      }
      catch(Error err)
      {
    	  DatabaseTransactionServer.errorlog.debug("", err);
			errorCode = -1000;
          
			errorMsg  = err.toString();
      }
      finally
      {
         try
         {
            if(cstmt != null) cstmt.close();
         }
         catch(Exception excp){}

	     // The exception is thrown from finally, so the return below is reached only when no
	     // handler set an error code.
	     if(errorCode != 0)
			throw new JTSException(errorCode , errorMsg);
      }

         return xmlData.toString();
    }
}
