/*
 * Adds a user to one or more groups, each with an optional role, by packing the request's Group
 * entries into one delimited string and calling the PRTAddaMemberToGroups stored procedure. Before
 * that call it reads IsMakerCheckerEnabled from PDBLicense. When that flag is Y, it also looks up
 * each group's and role's name, and after a non-negative status it writes a PDBMakerCheckerInfo
 * row and reports its ActionId. The reply holds the status, an error text for any nonzero status,
 * and the added and failed groups read back from two result-set outputs of the procedure. Each
 * caught failure becomes a JTSException error code in the finally block.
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
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class NGOAddaMemberToGroups extends NGOServerInterface 
{
	/**
	 * Returns the reply XML built in oBuf. An error recorded by a catch block is thrown from
	 * finally instead, so the return is reached only when errCode stays 0.
	 */
	public String execute(Connection jCon, XMLParser iParser, XMLGenerator oGenerator) 
		throws JTSException 
	{
		StringBuffer oBuf = null;
	
		CallableStatement cStmt = null;
		int errCode = 0;
		String errMsg = null;
		String inXML = null;
		PreparedStatement st = null;
		PreparedStatement ps1 = null;
		Statement selectStrm = null;
		ResultSet rs = null;
		ResultSet rsGroup = null;
		int actionId=-1;
		int flag=0;
		// groupIndex gets an entry for every group, while groupName, Group_RoleIndex and
		// group_roleNames are filled only when maker-checker is on. Each entry is
		// comma-terminated, and a missing name or role leaves an empty slot, just a comma, so all
		// four lists stay aligned by position.
		StringBuffer groupIndex=new StringBuffer();
		StringBuffer groupName=new StringBuffer();
		String userName=new String();
		
		int user_RoleIndex=0;
		StringBuffer Group_RoleIndex=new StringBuffer();
		StringBuffer group_roleNames= new StringBuffer();
		String roleIndexes="";
		String roleNames="";
		String groupIndexList ="";
		String groupNameList ="";
		String userIndex="";
		String userNameString="";
		
		try
		{
			// Input Parameters
		        ResultSet rsGroupName = null;
		        // Passed unchanged as the fifth procedure argument.
		        int nLicense = 1;
		        int nGroupCnt=0;
		        int nUserDBId=Integer.parseInt(iParser.getValueOf("UserDBId"));
			// An empty UserIndex becomes -1, which later binds procedure parameter 4 as SQL NULL.
			String sUserIndex=iParser.getValueOf("UserIndex").equals("")? "-1" : iParser.getValueOf("UserIndex");
			int nUserIndex = sUserIndex.equals("-1") ? -1 : Integer.parseInt(sUserIndex);
			nGroupCnt=iParser.getNoOfFields("Group");


			String sRoleIndex = "";
			String sGroupIndex = "";
			String sResultRoleIndex = "";
			
			StringBuffer sbGroupList = new StringBuffer();
			
			// Both lookups are prepared once and rebound for each group; they run only when
			// maker-checker is on.
			st=jCon.prepareStatement("SELECT GroupName FROM PDBGroup WHERE GroupIndex = ?");
			ps1=jCon.prepareStatement("SELECT RoleName FROM PDBRoles WHERE RoleIndex = ?");
			String myInetAddress = DatabaseTransactionServer.hostName;
			String makerCheckerSupported="N";
			
			// Only the first PDBLicense row is read. Any failure here, including a null flag
			// value, is logged and leaves makerCheckerSupported at N, so the request still goes
			// ahead without maker-checker recording.
			try
			{
				String sql="select IsMakerCheckerEnabled from PDBLicense";
				selectStrm = jCon.createStatement();
				rs=selectStrm.executeQuery(sql);
				if(rs.next())
				{
					makerCheckerSupported = rs.getString(1).trim();
					rs.close();
				}
			}catch(Exception e)
			{
				DatabaseTransactionServer.errorlog.debug("",e);
				if(rs!=null)
					rs.close();
			}
			finally
			{
				try{ if(selectStrm!=null) selectStrm.close(); }catch(Exception e){}
			}
			String sGroupList = "";
			// Builds sGroupList as one record per group: GroupIndex, Char255, RoleIndex (possibly
			// empty), then Char252. For group 3 with role 7 and group 4 with no role, it is 3 +
			// Char255 + 7 + Char252 + 4 + Char255 + Char252. With no Group entries it stays empty
			// and binds as NULL.
			if(nGroupCnt > 0)
			{
					XMLParser oGroupParser = new XMLParser(iParser.getFirstValueOf("Group"));
					
					sGroupIndex=oGroupParser.getFirstValueOf("GroupIndex");
					int nGroupIndex = Integer.parseInt(sGroupIndex);
					// A non-numeric GroupIndex throws NumberFormatException, which is answered as
					// error -1012.
					groupIndex.append(nGroupIndex + ",");
					sbGroupList.append(nGroupIndex);
					if(makerCheckerSupported.equalsIgnoreCase("Y"))
					{
						st.setInt(1,nGroupIndex);
						ResultSet rss1=st.executeQuery();
					
						if(rss1!=null && rss1.next())
						{
							groupName.append(rss1.getString(1).trim()+",");
							rss1.close();
						}
						else 
							groupName.append(",");
					}
					sbGroupList.append(JTSConstant.Char255);
					sRoleIndex = oGroupParser.getValueOf("RoleIndex");
					if(makerCheckerSupported.equalsIgnoreCase("Y"))
					{
						if(!sRoleIndex.equalsIgnoreCase(""))
						{
							int nRoleIndex = Integer.parseInt(sRoleIndex);
							Group_RoleIndex.append(nRoleIndex+",");
							ps1.setInt(1,nRoleIndex);
							ResultSet rss2=ps1.executeQuery();
							if(rss2!=null && rss2.next())
							{
								group_roleNames.append(rss2.getString(1).trim()+",");
								rss2.close();
							}
							else 
								group_roleNames.append(",");
						}
						else
						{
							Group_RoleIndex.append(",");
							group_roleNames.append(",");
						}
					}
					sbGroupList.append(sRoleIndex);
					sbGroupList.append(JTSConstant.Char252);
					
					// The first Group is handled above with getFirstValueOf. This loop reads the
					// remaining nGroupCnt-1 entries through getNextValueOf, in request order, and
					// repeats the same steps.
					for(int nIdx = 1; nIdx < nGroupCnt; nIdx++)
					{
						oGroupParser = new XMLParser(iParser.getNextValueOf("Group"));
						sGroupIndex=oGroupParser.getValueOf("GroupIndex");
						nGroupIndex = Integer.parseInt(sGroupIndex);
						groupIndex.append(nGroupIndex + ",");
						sbGroupList.append(nGroupIndex);
						if(makerCheckerSupported.equalsIgnoreCase("Y"))
						{
							st.setInt(1,nGroupIndex);
							ResultSet rss1=st.executeQuery();
							if(rss1!=null && rss1.next())
							{
								groupName.append(rss1.getString(1).trim()+",");
								rss1.close();
							}
							else 
								groupName.append(",");
						}
						sbGroupList.append(JTSConstant.Char255);
						sRoleIndex = oGroupParser.getValueOf("RoleIndex");
						if(makerCheckerSupported.equalsIgnoreCase("Y"))
						{
							if(!sRoleIndex.equalsIgnoreCase(""))
							{
								int nRoleIndex = Integer.parseInt(sRoleIndex);
								Group_RoleIndex.append(nRoleIndex+",");
								ps1.setInt(1,nRoleIndex);
								ResultSet rss2=ps1.executeQuery();
								if((rss2!=null) && (rss2.next()))
								{
									group_roleNames.append(rss2.getString(1).trim()+",");
									rss2.close();
								}
								else 
									group_roleNames.append(",");
							}
							else
							{
								Group_RoleIndex.append(",");
								group_roleNames.append(",");
							}
						}
						sbGroupList.append(sRoleIndex);
						sbGroupList.append(JTSConstant.Char252);
					}
					sGroupList = sbGroupList.toString();
					
			}
			// Closed once the lookups are done; finally closes them again and ignores any close
			// exception.
			st.close();
			ps1.close();

			// Parameters are: 1 UserDBId, 2 server host name, 3 packed group list, 4 target user,
			// 5 nLicense, and 6 integer status out. Outputs 7 and 8 are registered with driver
			// type code -10 and later read as ResultSets of added and failed groups.
			cStmt = jCon.prepareCall("{call PRTAddaMemberToGroups(?,?,?,?,?,?,?,?)}");
			cStmt.setInt(1,nUserDBId);
			cStmt.setString(2,myInetAddress);
			if(sGroupList.equals(""))
				cStmt.setNull(3,Types.VARCHAR);
			else
				cStmt.setString(3,sGroupList);
			if(nUserIndex != -1)
				cStmt.setInt(4,nUserIndex);
			else
				cStmt.setNull(4,Types.INTEGER);
			cStmt.setInt(5,nLicense);
			cStmt.registerOutParameter(6,Types.INTEGER);
			cStmt.registerOutParameter(7,-10);
			cStmt.registerOutParameter(8,-10);
			// The timeout comes from server properties for the request's CabinetName.
			cStmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout (iParser.getValueOf("CabinetName")));
			cStmt.execute();
			
			ResultSet rstGroupSuccess=null;
			ResultSet rstGroupFailed=null;
			int nStatus = cStmt.getInt(6);
			oBuf = new StringBuffer(500);
			oBuf.append(oGenerator.createOutputFile("NGOAddaMemberToGroups"));
			oBuf.append(oGenerator.writeValueOf("Status", String.valueOf(nStatus)));
			// Any nonzero status adds an Error text, but only a negative one skips the group
			// lists, so a positive status yields both.
			if(nStatus != 0)
				oBuf.append(oGenerator.writeValueOf("Error", JTSDBError.getMessage(nStatus,jCon,nUserDBId)));
			if(nStatus >=0)
			{
				if(makerCheckerSupported.equalsIgnoreCase("Y"))
				{
					// A failure while recording maker-checker data is rethrown and answered as
					// the method's error.
					PreparedStatement pstmtMakerCheckerInfo = null;
					try
					{
						String groupIndexes="";
						String groupNames="";
						selectStrm = jCon.createStatement();
						if(!groupIndex.toString().equalsIgnoreCase(""))
						{
							// Drops the trailing comma, so 3,4, becomes 3,4. With maker-checker
							// on, groupName holds one entry per group, so it is trimmed in the
							// same step.
							groupIndexes=String.valueOf(groupIndex.substring(0,groupIndex.length()-1));
							groupNames=String.valueOf(groupName.substring(0,groupName.length()-1));
						}
						if(!Group_RoleIndex.toString().equalsIgnoreCase(""))
						{
							roleIndexes=String.valueOf(Group_RoleIndex.substring(0,Group_RoleIndex.length()-1));
							roleNames=String.valueOf(group_roleNames.substring(0,group_roleNames.length()-1));
						}
						// Replaces nUserDBId with the USERINDEX of the PDBConnection row whose
						// RANDOMNUMBER matches it. If no row matches, the original value is kept.
						// The result becomes the third insert value.
						sUserIndex="SELECT USERINDEX FROM PDBConnection WHERE RANDOMNUMBER = "+nUserDBId;
						rs = selectStrm.executeQuery(sUserIndex);
						if(rs.next())
						{
							nUserDBId=rs.getInt(1);
							rs.close();
						}
						// actionId stays -1 if the sequence returns no row. The number is both
						// stored in the row and returned as ActionId.
						rs = selectStrm.executeQuery("SELECT MakerCheckerActionId.NEXTVAL FROM DUAL");
      					if(rs.next())
						{
							actionId=rs.getInt(1);
							rs.close();
						}						
						
						// If no user row matches nUserIndex, for example -1, userName stays empty
						// and column 5 is bound as NULL.
						String sqUser="SELECT UserName FROM PDBUser WHERE UserIndex = "+nUserIndex+"";
						rs = selectStrm.executeQuery(sqUser);
						if(rs.next())
						{
							userName=rs.getString(1);
							rs.close();
						}
						userIndex="" + nUserIndex;
						userNameString=userName.trim();
						selectStrm.close();
						// The nine placeholders take, in order: actionId, the request XML, the
						// user id resolved above, user index and name, then the group index, group
						// name, role index and role name lists. The other columns are fixed in the
						// statement text.
						pstmtMakerCheckerInfo = jCon.prepareStatement("INSERT INTO PDBMakerCheckerInfo VALUES (?" + ", 5, ?"+", ?" + ", NULL, NULL,'P',sysdate,"+" NULL, ?, ?, ?, ?, ?, ?)");
						pstmtMakerCheckerInfo.setInt(1, actionId);
						String url=iParser.toString();
						// Keeps the request text from the first "<NGO" onward. If that marker is
						// missing, substring(-1) throws and the call ends in an error.
						int iPos=url.indexOf("<NGO");
						inXML=url.substring(iPos);
						pstmtMakerCheckerInfo.setString(2,inXML);
						pstmtMakerCheckerInfo.setInt(3,nUserDBId);
						if(!userIndex.equalsIgnoreCase(""))
							pstmtMakerCheckerInfo.setString(4,userIndex);
						else
							pstmtMakerCheckerInfo.setNull(4,java.sql.Types.VARCHAR);
						if(!userNameString.equalsIgnoreCase(""))
							pstmtMakerCheckerInfo.setString(5,userNameString);
						else
							pstmtMakerCheckerInfo.setNull(5,java.sql.Types.VARCHAR);
						if(!groupIndexes.equalsIgnoreCase(""))
							pstmtMakerCheckerInfo.setString(6,groupIndexes);
						else
							pstmtMakerCheckerInfo.setNull(6,java.sql.Types.VARCHAR);
						if(!groupNames.equalsIgnoreCase(""))
							pstmtMakerCheckerInfo.setString(7,groupNames);
						else
							pstmtMakerCheckerInfo.setNull(7,java.sql.Types.VARCHAR);
						if(!roleIndexes.equalsIgnoreCase(""))
							pstmtMakerCheckerInfo.setString(8,roleIndexes);
						else
							pstmtMakerCheckerInfo.setNull(8,java.sql.Types.VARCHAR);
						if(!roleNames.equalsIgnoreCase(""))
							pstmtMakerCheckerInfo.setString(9,roleNames);
						else
							pstmtMakerCheckerInfo.setNull(9,java.sql.Types.VARCHAR);				
						pstmtMakerCheckerInfo.executeUpdate();
						pstmtMakerCheckerInfo.close();
						
						oBuf.append(oGenerator.writeValueOf("ActionId", String.valueOf(actionId)));
					}
					catch(Exception e)
					{
						DatabaseTransactionServer.errorlog.debug("",e);
						try{ if(pstmtMakerCheckerInfo!=null) pstmtMakerCheckerInfo.close(); }catch(Exception ex){}
						if(rs!=null)
							rs.close();
						selectStrm.close();
						throw e;
					}
				}
				// Each added-group row gives GroupIndex and RoleIndex. wasNull is checked after
				// each getString, so a SQL NULL is written as null rather than trimmed.
				rstGroupSuccess = (ResultSet)cStmt.getObject(7);
				
				if(rstGroupSuccess != null)
				{
					oBuf.append("<AddedGroups>\n");
					while(rstGroupSuccess.next())
					{
						oBuf.append("<AddedGroup>\n");
						sGroupIndex = rstGroupSuccess.getString(1);
						oBuf.append(oGenerator.writeValueOf("GroupIndex", rstGroupSuccess.wasNull() ? null : sGroupIndex.trim()));
						sResultRoleIndex = rstGroupSuccess.getString(2);
						oBuf.append(oGenerator.writeValueOf("RoleIndex", rstGroupSuccess.wasNull() ? null : sResultRoleIndex.trim()));
						oBuf.append("</AddedGroup>\n");
					}
					oBuf.append("</AddedGroups>\n");
					rstGroupSuccess.close();
				}
				
				// Failed rows carry a third column as well, written out as StatusCode.
				rstGroupFailed = (ResultSet)cStmt.getObject(8);
				if(rstGroupFailed != null)
				{
					oBuf.append("<FailedGroups>\n");
					while(rstGroupFailed.next())
					{
						oBuf.append("<FailedGroup>\n");
						sGroupIndex = rstGroupFailed.getString(1);
						oBuf.append(oGenerator.writeValueOf("GroupIndex", rstGroupFailed.wasNull() ? null : sGroupIndex.trim()));
						sResultRoleIndex = rstGroupFailed.getString(2);
						oBuf.append(oGenerator.writeValueOf("RoleIndex", rstGroupFailed.wasNull() ? null : sResultRoleIndex.trim()));
						String sStatus = rstGroupFailed.getString(3);
						oBuf.append(oGenerator.writeValueOf("StatusCode", rstGroupFailed.wasNull() ? null : sStatus.trim()));
						oBuf.append("</FailedGroup>\n");
					}
					oBuf.append("</FailedGroups>\n");
					rstGroupFailed.close();
				}
			}
			
			oBuf.append(oGenerator.closeOutputFile("NGOAddaMemberToGroups"));
			rstGroupSuccess = null;
			rstGroupFailed = null;
		}
		catch(SQLException se)
		{
			// Sets error -1003. When the driver gives no vendor code, the message comes from
			// JTSSQLError for the SQL state, with the state appended.
			DatabaseTransactionServer.errorlog.debug("",se);
			errCode = -1003;
			if(se.getErrorCode() == 0)
			{
				JTSSQLError oJTSSQLError = new JTSSQLError(se.getSQLState());
				errMsg = oJTSSQLError.getMessage() + "(SQL State : " + se.getSQLState() + ")";
			}
			else
				errMsg = se.getMessage();	
		}
		catch(NumberFormatException nfe)
		{
			DatabaseTransactionServer.errorlog.debug("",nfe);
			// Raised by parsing UserDBId, UserIndex, GroupIndex or RoleIndex; no message is set.
			errCode = -1012;
		}
		catch(NullPointerException npe)
		{
			DatabaseTransactionServer.errorlog.debug("",npe);
			errCode = -1001;
		}
		catch (Exception e) 
		{
			DatabaseTransactionServer.errorlog.debug("",e);
			errCode = -1000;
			errMsg = e.toString();
		}
		catch (Error e) 
		{
			errCode = -1000;
			errMsg = e.toString();
		}
		finally 
		{
			try 
			{
				if (cStmt != null) 
				{
					cStmt.close();
					cStmt = null;
				}
			}
			catch(Exception e){}
			try { if (st != null) st.close(); } catch(Exception e){}
			try { if (ps1 != null) ps1.close(); } catch(Exception e){}
			
			// Throwing here replaces the return, so callers get either the full reply or a
			// JTSException carrying errCode and, where set, errMsg.
			if(errCode != 0) 
			{
				throw new JTSException(errCode, errMsg);
			}
		}
		
		return oBuf.toString();
	}
}
