/*
 * Adds a user: it reads cabinet-wide settings from the PDB configuration tables, checks the stored
 * license value, validates the password, and then calls the stored procedure PRTAddUser with 22
 * parameters built from the request XML. The procedure's result sets are read in a fixed order
 * (status, the new user row, the user's folders, added groups, failed groups), and each becomes a
 * part of the XML reply. When maker-checker is on, the request XML, with the password replaced by
 * its encoded form, is written to PDBMakerCheckerInfo under the action id the procedure returns.
 * Every failure is caught, mapped to an error code and message, and rethrown as one JTSException
 * after the statements are closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JTSEncryption;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.CheckPasswdStr;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOAddUser extends NGOServerInterface {

    /**
     * Returns the reply XML as a string or throws JTSException carrying the collected code and
     * message. The connection belongs to the caller and is never closed here; only the statements
     * this method creates are closed.
     */
    public String execute(Connection con, XMLParser objXMLParser, XMLGenerator objXMLGenerator) throws JTSException {
        CallableStatement prepStmt = null;
        int error = 0;
        // Default minimum length, kept when PDBUserConfig has no row or the query fails.
        int iPasswordLen = 8;
        // Default minimum count of special characters, kept under the same conditions as the
        // length above.
        int iMinSpCharCount=0;
        String errMsg = null;

        StringBuffer outputXml = null;
        ResultSet rslt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rslt1 = null;
        PreparedStatement preStmt = null;
        Statement stmt = null;
        String sMakerCheckerEnabled;
        String sOperationXML=null;
     
         try {
            int compFlag;
            int noOfGroupRoleNodes = 0;
            XMLParser objGroupRoleXMLParser = null;
            StringBuffer groupRole = null;

            // UserDBId must be numeric; any other value throws NumberFormatException, which is
            // caught below and reported as -1012. The id is also passed to every error-message
            // lookup.
            int userDBId  = Integer.parseInt(objXMLParser.getValueOf("UserDBId"));
            String password;
            stmt = con.createStatement();
            int license = 0;
            String encr = "";
            JTSEncryption encryption = new JTSEncryption();

            // One Statement is reused for all configuration reads, and only the first row of each
            // table is used. With no PDBCabinet row, license stays 0 and encr stays empty.
            rslt = stmt.executeQuery("select License , Encr  from PDBCabinet");
            if (rslt.next()){
                license = rslt.getInt(1);
                encr = rslt.getString(2);
                rslt.close();
            }

            String sPwdSensitivity = "N";
            // Each optional setting is read inside its own try block, and exceptions there are
            // swallowed. A missing table or column, or a null value that makes trim() throw,
            // leaves the default in place ("N" here).
            try{
                rs = stmt.executeQuery("select PwdSensitivity from PDBLicense");
                if (rs.next()) {
                    sPwdSensitivity = rs.getString(1).trim();
                    rs.close();
                }
            }
            catch(Exception e){}

          try{
			// Read separately from the special-character count, so either value can fall back to
			// its default on its own.
			rs1 = stmt.executeQuery("SELECT Passwordlen FROM PDBUserConfig");
			if(rs1.next())
            {
                iPasswordLen = rs1.getInt(1);
                rs1.close();
            }
			}
			catch(Exception e){}

          try{
			rs = stmt.executeQuery("SELECT MinSpecialCharCount FROM PDBUserConfig");
			if(rs.next())
            {
                iMinSpCharCount = rs.getInt(1);
                rs.close();
            }
			}
			catch(Exception e){}

          sMakerCheckerEnabled = "N";
            try{
                // Maker-checker mode changes what the procedure's second status column means and
                // whether the request is stored afterwards.
                rs = stmt.executeQuery("SELECT IsMakerCheckerEnabled FROM PDBLicense");
                if (rs.next())
                {
                    sMakerCheckerEnabled = rs.getString(1).trim();
                    rs.close();
                }
            }
            catch(Exception e){}

            // Nulling the reference keeps the finally block from closing this statement a second
            // time.
            stmt.close();
            stmt = null;

            outputXml = new StringBuffer(500);
            // The reply is opened before the license check, so the license-failure branch still
            // returns a complete reply.
            outputXml.append (objXMLGenerator.createOutputFile("NGOAddUser"));

            
			// A stored license of -1 skips the comparison and counts as passed. It becomes 32767,
			// the largest short value, which also serves as the default for parameter 13.
			if (license == -1)
			{
			   license = 32767;
			   compFlag = 1;
			}
			else
			{
			   // Otherwise the license number is compared with the stored encr string, and only a
			   // result of 1 lets the add go ahead.
			   compFlag = encryption.CompareString(0, license, encr.trim());
			}


            // On a failed license check, Status -50177 and its message are written into the reply,
            // and the method returns normally instead of throwing.
            if(compFlag != 1)
            {
                outputXml.append(objXMLGenerator.writeValueOf("Status", "-50177"));
                outputXml.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(-50177, con, userDBId)));
            }
            else
            {
                // The 22 placeholders are bound in order by the setters below, so their positions
                // must match the procedure's parameter list.
                prepStmt = con.prepareCall("exec PRTAddUser ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");

                prepStmt.setInt(1, userDBId);

                // Parameter 2 is this server's host name, not a value from the request.
                prepStmt.setString(2, DatabaseTransactionServer.hostName);
                String sCreationDate = objXMLParser.getValueOf("CreationDateTime");
                // An empty value is sent as SQL NULL rather than as an empty string. Most
                // parameters below follow the same pattern.
                if (sCreationDate.equals(""))
                    prepStmt.setNull(3, Types.CHAR);
                else
                    prepStmt.setString(3, sCreationDate);

                String name = objXMLParser.getValueOf("Name");
                String sName = name;
                if (name.equals(""))
                    prepStmt.setNull(4, Types.CHAR);
                else
                    prepStmt.setString(4, name);

                password=objXMLParser.getValueOf("Password");
                CheckPasswdStr objCheckPasswd=new CheckPasswdStr(password.trim());
                // The trimmed password is checked against the configured minimum length and
                // special-character count. A nonzero result is itself an error code and is thrown
                // before the procedure runs, so no row is created.
                int success=objCheckPasswd.checkPasswordStrength(iPasswordLen,iMinSpCharCount);
                if(success != 0){//password not valid
                   throw new JTSException(success,JTSDBError.getMessage(success,con,userDBId));
                }


                // The untrimmed original is kept for the later check that the password does not
                // equal the user name, personal name or family name.
                String sPass = password;
                String sFullPass = null;
                byte btypassword[]=null;
                // Without sensitivity "Y" the password is upper-cased before encoding, so "abc"
                // and "ABC" produce the same stored bytes. It is trimmed first in both modes.
                if (sPwdSensitivity.equalsIgnoreCase("Y"))
                   btypassword = JTSSecurity.encode(password.trim().getBytes(ServerProperty.getReference().getCharacterSet()));
                else
                   btypassword = JTSSecurity.encode(password.trim().toUpperCase().getBytes(ServerProperty.getReference().getCharacterSet()));
                // In maker-checker mode, a text image of the encoded bytes is kept so it can
                // replace the plain password in the stored request XML.
                if (sMakerCheckerEnabled.equalsIgnoreCase("Y") && !password.equals(""))
                   sFullPass = EncodeImage.encodeImageData(btypassword).toString();
               // An empty password is sent as NULL, even though encoded bytes were already
               // computed above.
               if (password.equals(""))
                  prepStmt.setNull(5, Types.VARBINARY);
               else
                  prepStmt.setBytes(5, btypassword);

                String personalName = objXMLParser.getValueOf("PersonalName");
                String sPersonalName = personalName;
               if (personalName.equals(""))
                    prepStmt.setNull(6, Types.CHAR);
                else
                    prepStmt.setString(6, personalName);

                String familyName = objXMLParser.getValueOf("FamilyName");
                String sFamilyName = familyName;
               if (familyName.equals(""))
                    prepStmt.setNull(7, Types.CHAR);
                else
                    prepStmt.setString(7, familyName);

                String privileges = objXMLParser.getValueOf("Privileges");
               if (privileges.equals(""))
                    prepStmt.setNull(8, Types.CHAR);
                else
                    prepStmt.setString(8, privileges);

                // Account, CompanyFolderId, NoteColor and SuperiorIndex are parsed as ints, so a
                // non-numeric value ends the call with -1012 before the procedure runs.
                String account = objXMLParser.getValueOf("Account");
               if (account.equals(""))
                    prepStmt.setNull(9, Types.INTEGER);
                else
                    prepStmt.setInt(9, Integer.parseInt(account));

                String comment = objXMLParser.getValueOf("Comment");
               if (comment.equals(""))
                    prepStmt.setNull(10, Types.CHAR);
                else
                    prepStmt.setString(10, comment);

               String ExpiryDateTime = objXMLParser.getValueOf("ExpiryDateTime");
               if (ExpiryDateTime.equals(""))
                    prepStmt.setNull(11, Types.CHAR);
                else
                    prepStmt.setString(11, ExpiryDateTime);

               String companyFolderId = objXMLParser.getValueOf("CompanyFolderId");
               if (companyFolderId.equals(""))
                    prepStmt.setNull(12, Types.INTEGER);
                else
                    prepStmt.setInt(12, Integer.parseInt(companyFolderId));

               // Without LimitCount, the license value cast to short is used, which is 32767 on
               // the unlimited path. A given value must fit in a short, or parsing fails with
               // -1012.
               String LimitCount = objXMLParser.getValueOf("LimitCount");
               if (LimitCount.equals(""))
                    prepStmt.setShort(13, (short)license);
                else
                    prepStmt.setShort(13, Short.parseShort(LimitCount));

               // Each GroupRole node is flattened as GroupIndex, Char255, RoleIndex, Char252, with
               // a trailing separator after every pair. For example, nodes (3,1) and (5,2) give 3
               // Char255 1 Char252 5 Char255 2 Char252.
               noOfGroupRoleNodes = objXMLParser.getNoOfFields("GroupRole");
               if (noOfGroupRoleNodes > 0)
               {
                  groupRole = new StringBuffer();
                  // The first node comes from getFirstValueOf and the rest from getNextValueOf, so
                  // the loop starts at 1 and depends on the parser's cursor advancing one node per
                  // call.
                  objGroupRoleXMLParser = new XMLParser(objXMLParser.getFirstValueOf("GroupRole"));
                  groupRole.append(objGroupRoleXMLParser.getValueOf("GroupIndex"));
                  groupRole.append (JTSConstant.Char255);
                  groupRole.append(objGroupRoleXMLParser.getValueOf("RoleIndex"));
                  groupRole.append (JTSConstant.Char252);
                  for (int i=1; i<noOfGroupRoleNodes; i++)
                  {
                     objGroupRoleXMLParser = new XMLParser(objXMLParser.getNextValueOf("GroupRole"));
                     groupRole.append(objGroupRoleXMLParser.getValueOf("GroupIndex"));
                     groupRole.append (JTSConstant.Char255);
                     groupRole.append(objGroupRoleXMLParser.getValueOf("RoleIndex"));
                     groupRole.append (JTSConstant.Char252);
                  }

                  prepStmt.setString(14, groupRole.toString());
               }
               else
                  prepStmt.setNull(14, Types.CHAR);

                String mailId = objXMLParser.getValueOf("MailId");
               if (mailId.equals(""))
                    prepStmt.setNull(15, Types.CHAR);
                else
                    prepStmt.setString(15, mailId);

                String fax = objXMLParser.getValueOf("Fax");
               if (fax.equals(""))
                    prepStmt.setNull(16, Types.CHAR);
                else
                    prepStmt.setString(16, fax);

                String noteColor = objXMLParser.getValueOf("NoteColor");
               if (noteColor.equals(""))
                    prepStmt.setNull(17, Types.INTEGER);
                else
                    prepStmt.setInt(17, Integer.parseInt(noteColor));

                String superiorIndex = objXMLParser.getValueOf("SuperiorIndex");
                if (superiorIndex.equals(""))
                    prepStmt.setNull(18, Types.INTEGER);
                else
                    prepStmt.setInt(18, Integer.parseInt(superiorIndex));

               String superiorFlag = objXMLParser.getValueOf("SuperiorFlag");
				               if (superiorFlag.equals(""))
                    prepStmt.setNull(19, Types.CHAR);
                else
                    prepStmt.setString(19, superiorFlag);

		    // The value is range-checked as a short but bound with setInt, while the null case is
		    // typed SMALLINT.
		    String parentGroupIndex = objXMLParser.getValueOf("ParentGroupIndex");
               if (parentGroupIndex.equals(""))
                    prepStmt.setNull(20, Types.SMALLINT);
                else
                    prepStmt.setInt(20, Short.parseShort(parentGroupIndex));

               String PasswordExpiryTime = objXMLParser.getValueOf("PasswordExpiryTime");
               if (PasswordExpiryTime.equals(""))
             prepStmt.setNull(21, Types.CHAR);
                else
                    prepStmt.setString(21, PasswordExpiryTime);

               String PasswordNeverExpire = objXMLParser.getValueOf("PasswordNeverExpire");
               if (PasswordNeverExpire.equals(""))
            prepStmt.setNull(22, Types.CHAR);            else                   prepStmt.setString(22, PasswordNeverExpire);

			  //Check for password containing User Name, Personal Name And Family Name
                if(sPass.equalsIgnoreCase(sName) || sPass.equalsIgnoreCase(sPersonalName) ||sPass.equalsIgnoreCase(sFamilyName))
                    throw new JTSException(-50214, JTSDBError.getMessage(-50214,con,userDBId));

               // The query timeout is looked up for the CabinetName given in the request.
               prepStmt.setQueryTimeout(com.garlevel.omni.jts.srvr.ServerProperty.getReference().getQueryTimeout(objXMLParser.getValueOf("CabinetName")));
               prepStmt.execute();
               // The first result set carries the status in column 1. Column 2 holds the ActionId
               // in maker-checker mode and the ImageVolumeIndex otherwise.
               rslt = prepStmt.getResultSet();


                int iUserIndexStartPos = 0;   // position in the output where the user folder indexes are inserted
                int status = 0;
                // If no folder result set follows, FolderCount is reported from this starting
                // value, which is 1 on this path.
                int rCount = compFlag;
                if(rslt!=null)
                {
                   if(rslt.next())   
                {
                    status = rslt.getInt(1);
                    outputXml.append(objXMLGenerator.writeValueOf("Status", String.valueOf(status)));
                    // A negative status writes its message. Every later block requires status >=
                    // 0, so no further result sets are read after a failure.
                    if(status<0)
                        outputXml.append(objXMLGenerator.writeValueOf("Error", JTSDBError.getMessage(status, con, userDBId)));
                  //store user record in PDBMakerCheckerInfo
                    else if (sMakerCheckerEnabled.equalsIgnoreCase("Y"))
                       {
                          int iActionId = rslt.getInt(2);
                          outputXml.append(objXMLGenerator.writeValueOf("ActionId", String.valueOf(iActionId)));
                          // The stored text starts from the parser's string form of the whole
                          // request.
                          sOperationXML = objXMLParser.toString();
						  StringBuffer passStartTag = new StringBuffer("<Password>");
						  StringBuffer passEndTag = new StringBuffer("</Password>");
							 if (!password.equals(""))
							 {
							   // The text between <Password> and </Password> is replaced with the
							   // encoded form. For example, <Password>pw</Password> becomes
							   // <Password>ENC</Password>, where ENC is sFullPass. The first
							   // substring starts at index 1, so the first character is dropped
							   // before the "<NGO" cut below.
							   sOperationXML = new StringBuffer(sOperationXML.substring(1, (sOperationXML.indexOf(passStartTag.toString())+passStartTag.length()))).append(sFullPass).append(sOperationXML.substring(sOperationXML.indexOf(passEndTag.toString()))).toString();
							 }							
						   try
                          {
                             // The statement is closed here on success and again in finally if an
                             // exception left it open.
                             preStmt = con.prepareStatement("Update PDBMakerCheckerInfo SET OperationXML = ? WHERE ActionId = ?");
                             // Only the part from "<NGO" onward is stored, so any prefix before
                             // the request element is cut off. A failure of this update is
                             // rethrown, so the call ends in an error.
                             preStmt.setString(1, sOperationXML.substring(sOperationXML.indexOf("<NGO")));                             preStmt.setInt(2, iActionId);
                             preStmt.executeUpdate();
                             preStmt.close();
                          }
                          catch(Exception ee) { throw ee; }
                        }
                    else
                          outputXml.append(objXMLGenerator.writeValueOf("ImageVolumeIndex", rslt.getString(2)));

                }
				//we have success and there is more resultset
                if(status>=0 && prepStmt.getMoreResults())  //user
                {
                    // The second result set is the new user row, read by column position; column 8
                    // is skipped. From column 17 on, the layout depends on SuperiorFlag, as traced
                    // below.
                    rslt1 = prepStmt.getResultSet();
                    if(rslt1.next())
                    {
                        outputXml.append("<User>\n");

                    outputXml.append(objXMLGenerator.writeValueOf("UserIndex",rslt1.getString(1)));
						String tempString = rslt1.getString(2);
                        // wasNull() is checked right after getString on the same column, so a NULL
                        // column writes null instead of calling trim() on a null string.
                        outputXml.append(objXMLGenerator.writeValueOf("Name", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(3);
                        outputXml.append(objXMLGenerator.writeValueOf("PersonalName", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(4);
                        outputXml.append(objXMLGenerator.writeValueOf("FamilyName", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(5);
                        outputXml.append(objXMLGenerator.writeValueOf("CreationDateTime", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(6);
                        outputXml.append(objXMLGenerator.writeValueOf("ExpiryDateTime", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(7);
			            outputXml.append(objXMLGenerator.writeValueOf("Privileges", rslt1.wasNull()?null:tempString.trim()));

                    outputXml.append(objXMLGenerator.writeValueOf("Account",rslt1.getString(9)));
						tempString = rslt1.getString(10);
						outputXml.append(objXMLGenerator.writeValueOf("Comment", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(11);
						outputXml.append(objXMLGenerator.writeValueOf("DeletedDateTime", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(12);
						outputXml.append(objXMLGenerator.writeValueOf("UserAlive", rslt1.wasNull()?null:tempString.trim()));
                        // The position is recorded after UserAlive, so the folder indexes inserted
                        // later land between UserAlive and MailId inside the User element.
                        iUserIndexStartPos = outputXml.length();
						tempString = rslt1.getString(13);
 						outputXml.append(objXMLGenerator.writeValueOf("MailId", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(14);
                        outputXml.append(objXMLGenerator.writeValueOf("Fax", rslt1.wasNull()?null:tempString.trim()));
                    outputXml.append(objXMLGenerator.writeValueOf("NoteColor",rslt1.getString(15)));
                    tempString = rslt1.getString(16);
                        outputXml.append(objXMLGenerator.writeValueOf("ParentGroupIndex",rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(17);
                        // When SuperiorFlag is "G", columns 18 to 22 are SuperiorIndex,
                        // GroupRoleIndex, PasswordNeverExpire, PasswordExpiryTime and UserLocked.
                        // When it has any other value, there is no GroupRoleIndex, and the last
                        // three move to columns 19 to 21.
                        if (!rslt1.wasNull())
                        {
                            outputXml.append(objXMLGenerator.writeValueOf("SuperiorFlag",""+tempString));
                            if (tempString.trim().equalsIgnoreCase("G"))
                        {
                            tempString = rslt1.getString(18);
                                outputXml.append(objXMLGenerator.writeValueOf("SuperiorIndex", rslt1.wasNull()?null:tempString.trim()));
                                tempString = rslt1.getString(19);
                                outputXml.append(objXMLGenerator.writeValueOf("GroupRoleIndex", rslt1.wasNull()?null:tempString.trim()));
                                outputXml.append(objXMLGenerator.writeValueOf("PasswordNeverExpire",rslt1.getString(20)));
                            outputXml.append(objXMLGenerator.writeValueOf("PasswordExpiryTime",rslt1.getString(21)));
                                outputXml.append(objXMLGenerator.writeValueOf("UserLocked",rslt1.getString(22)));
                            }
                        else
                        {
                                tempString = rslt1.getString(18);
                                outputXml.append(objXMLGenerator.writeValueOf("SuperiorIndex",rslt1.wasNull()?null:tempString.trim()));
                            outputXml.append(objXMLGenerator.writeValueOf("PasswordNeverExpire",rslt1.getString(19)));
                            outputXml.append(objXMLGenerator.writeValueOf("PasswordExpiryTime",rslt1.getString(20)));
                            outputXml.append(objXMLGenerator.writeValueOf("UserLocked",rslt1.getString(21)));
                        }
                        }
                        else
                        {
                            // With a NULL SuperiorFlag, column 18 is not read, and the same
                            // columns 19 to 21 are used as in the non-"G" case.
                            outputXml.append(objXMLGenerator.writeValueOf("PasswordNeverExpire",rslt1.getString(19)));
                            outputXml.append(objXMLGenerator.writeValueOf("PasswordExpiryTime",rslt1.getString(20)));
                            outputXml.append(objXMLGenerator.writeValueOf("UserLocked",rslt1.getString(21)));
                        }

                    outputXml.append("</User>\n");
                }
                }
                // Each getMoreResults call moves to the next result set and, by JDBC default,
                // closes the current one, so the five blocks must stay in this order.
                if(status>=0 && prepStmt.getMoreResults()) //folders
                {
                    rslt1 = prepStmt.getResultSet();
                    outputXml.append("<Folders>\n");
                    // rCount is reset and then counts folder rows. It also picks which rows are
                    // copied into the User element: rows 1 to 4 (the second to fifth) become
                    // UserInbox, UserSentItem, UserTrash and UserAttachment, while row 0 and rows
                    // after 4 are not copied.
                    rCount = 0;
                    String tempString;
                    //store the userinbox,usersentitem,usertrash,userattachment folder index in correct index
		    while(rslt1.next())
                {
                        outputXml.append("<Folder>\n");
                        tempString = rslt1.getString(1);
                        // Every insert goes to the same position, so each new element lands before
                        // the earlier ones. After four rows, the User element holds
                        // UserAttachment, UserTrash, UserSentItem, UserInbox, then MailId.
                        switch(rCount) {
                        case 1:
                            outputXml.insert(iUserIndexStartPos,objXMLGenerator.writeValueOf("UserInbox",tempString));
                            break;
                        case 2:
                            outputXml.insert(iUserIndexStartPos,objXMLGenerator.writeValueOf("UserSentItem",tempString));
                            break;
                        case 3:
                            outputXml.insert(iUserIndexStartPos,objXMLGenerator.writeValueOf("UserTrash",tempString));
                            break;
                        case 4:
                            outputXml.insert(iUserIndexStartPos,objXMLGenerator.writeValueOf("UserAttachment",tempString));
                            break;
                        }
                        rCount++;
                    // The counter is incremented before the folder's own elements are written.
                    // Columns 13, 19 and 23 are not read.
                    outputXml.append(objXMLGenerator.writeValueOf("FolderIndex",tempString));
                    outputXml.append(objXMLGenerator.writeValueOf("ParentFolderIndex",rslt1.getString(2)));
                        tempString = rslt1.getString(3);
                        outputXml.append(objXMLGenerator.writeValueOf("FolderName", rslt1.wasNull()?null:tempString.trim()));
                    outputXml.append(objXMLGenerator.writeValueOf("OwnerIndex",rslt1.getString(4)));
                        tempString = rslt1.getString(5);
                        outputXml.append(objXMLGenerator.writeValueOf("CreationDateTime", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(6);
                        outputXml.append(objXMLGenerator.writeValueOf("RevisedDateTime", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(7);
                        outputXml.append(objXMLGenerator.writeValueOf("AccessDateTime", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(8);
                        outputXml.append(objXMLGenerator.writeValueOf("DataDefIndex", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(9);
                        outputXml.append(objXMLGenerator.writeValueOf("AccessType", rslt1.wasNull()?null:tempString.trim()));
                    outputXml.append(objXMLGenerator.writeValueOf("ImageVolumeIndex",rslt1.getString(10)));
		                    tempString = rslt1.getString(11);
		    outputXml.append(objXMLGenerator.writeValueOf("FolderType", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(12);
                        outputXml.append(objXMLGenerator.writeValueOf("FolderLock", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(14);
                        outputXml.append(objXMLGenerator.writeValueOf("Location", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(15);
		    outputXml.append(objXMLGenerator.writeValueOf("DeletedDateTime", rslt1.wasNull()?null:tempString.trim()));
			tempString = rslt1.getString(16);
				    outputXml.append(objXMLGenerator.writeValueOf("VersionFlag", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(17);
                        outputXml.append(objXMLGenerator.writeValueOf("ExpiryDateTime", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(18);
                        outputXml.append(objXMLGenerator.writeValueOf("Comment", rslt1.wasNull()?null:tempString.trim()));
                        tempString = rslt1.getString(20);
                        outputXml.append(objXMLGenerator.writeValueOf("ACL", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(21);
				    outputXml.append(objXMLGenerator.writeValueOf("FinalizedFlag", rslt1.wasNull()?null:tempString.trim()));
		    tempString = rslt1.getString(22);
				    outputXml.append(objXMLGenerator.writeValueOf("FinalizedDateTime", rslt1.wasNull()?null:tempString.trim()));
						tempString = rslt1.getString(24);
				    outputXml.append(objXMLGenerator.writeValueOf("ACLMoreFlag", rslt1.wasNull()?null:tempString.trim()));
                outputXml.append("</Folder>\n");
            }

                    outputXml.append("</Folders>\n");
                }

                /*
                 if folder is added,rCount is the folder count
                 */
                if(status>=0)
                {
                	// FolderCount is written only when maker-checker is off. For example, five
                	// folder rows give FolderCount 5, and no folder result set gives the starting
                	// value set above.
                	if (sMakerCheckerEnabled.equalsIgnoreCase("N"))
                       outputXml.append(objXMLGenerator.writeValueOf("FolderCount", String.valueOf(rCount)));
                }


            // The fourth result set lists the group and role pairs that were added for the user.
            if(status>=0 && prepStmt.getMoreResults())  //AddedGroups
            {
                rslt1 = prepStmt.getResultSet();
                outputXml.append("<AddedGroups>\n");
                while(rslt1.next())
                {
                        outputXml.append("<AddedGroup>\n");
                            outputXml.append(objXMLGenerator.writeValueOf("GroupIndex",rslt1.getString(1)));
                            outputXml.append(objXMLGenerator.writeValueOf("RoleIndex",rslt1.getString(2)));
								    outputXml.append("</AddedGroup>\n");
                }
                outputXml.append("</AddedGroups>\n");
            }
            // The fifth result set lists the pairs that could not be added, each with its own
            // status code.
            if(status>=0 && prepStmt.getMoreResults())  //FailedGroups
            {
                rslt1 = prepStmt.getResultSet();
                outputXml.append("<FailedGroups>\n");
                while(rslt1.next())
                {
                        outputXml.append("<FailedGroup>\n");
                            outputXml.append(objXMLGenerator.writeValueOf("GroupIndex",rslt1.getString(1)));
                            outputXml.append(objXMLGenerator.writeValueOf("RoleIndex",rslt1.getString(2)));
                            outputXml.append(objXMLGenerator.writeValueOf("StatusCode",rslt1.getString(3)));
								    outputXml.append("</FailedGroup>\n");
                }
                outputXml.append("</FailedGroups>\n");
            }
			}
            }

            // The reply is closed on every path that reaches here, including the license-failure
            // reply.
            outputXml.append (objXMLGenerator.closeOutputFile("NGOAddUser"));

        }
        catch (JTSException e) {
            // A JTSException thrown above, such as one from the password checks, keeps its own
            // code and message.
            error = e.getErrorCode();
            errMsg = e.getMessage();
        }
        catch (SQLException sqle) {
           DatabaseTransactionServer.errorlog.debug("",sqle);
            // Any SQL failure is reported as -1003. When the driver's vendor code is 0, the
            // message is built from JTSSQLError for the SQLState and followed by "(SQL State : "
            // plus the state.
            error = -1003;
            if (sqle.getErrorCode() == 0) {
                JTSSQLError sqlErr = new JTSSQLError( sqle.getSQLState());
                errMsg = new StringBuffer().append(sqlErr.getMessage()).append("(SQL State : ").append(sqle.getSQLState()).append(")").toString();
            }
            else {
                errMsg = sqle.getMessage();
            }
        }
        catch (NumberFormatException nfe) {
           DatabaseTransactionServer.errorlog.debug("",nfe);
            // A number that fails to parse gives -1012 with no message.
            error = -1012;
        }
        catch (NullPointerException ne) {
           DatabaseTransactionServer.errorlog.debug("",ne);
            // Any NullPointerException, wherever it arises in the try block, is reported as -1001
            // with the fixed license message.
            error = -1001;
            errMsg = "Invalid license information";
        }
        catch (Exception e) {
           DatabaseTransactionServer.errorlog.debug("",e);
            // This also catches the rethrown PDBMakerCheckerInfo update failure, which is reported
            // as -1000 with the exception's text.
            error = -1000;
            errMsg = e.toString();
        }
        catch (Error e) {
           // Errors are caught as well, so nothing escapes the method except the JTSException
           // built below.
           DatabaseTransactionServer.errorlog.debug("",e);
            error = -1000;
            errMsg = e.toString();
        }
        finally {
            // Failures while closing are ignored so they cannot hide the original error. Result
            // sets are not closed here.
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                if (prepStmt != null)
                    prepStmt.close();
					if (preStmt != null) {
						 preStmt.close();
						 preStmt=null;
					}	
            }
            catch (Exception cse) {}
        }

        // An error code of 0 means success. The exception is built only after finally has run, so
        // the statements are already closed when the caller sees it.
        if (error != 0) {
            throw new JTSException(error, errMsg);
        }
        else
            return (outputXml.toString());
    }
}
