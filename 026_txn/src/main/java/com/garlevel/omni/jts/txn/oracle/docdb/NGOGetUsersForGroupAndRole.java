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

/**
 * Resolves a group and/or role through PRTGetUsersForGroupAndRole and returns its indexes and
 * names. When DataAlsoFlag is Y it also returns a Users list.
 */
public class NGOGetUsersForGroupAndRole extends NGOServerInterface{

	public String execute(Connection con, XMLParser parser, XMLGenerator gen) throws JTSException{

		StringBuffer result = null;
		
		CallableStatement st = null;

		int mainCode = 0;
		String mainMessage = null;
		ResultSet rs = null;

		try{
			// Gets the UserDBId set by the connection manager thread
			int userDBId =	Integer.parseInt(parser.getValueOf("UserDBId"));
			// Creates the call to the stored procedure
			st = con.prepareCall("{call PRTGetUsersForGroupAndRole(?,?,?,?,?,?,?,?,?,?,?)}");
			// Puts the user DBId flag
			st.setInt(1, userDBId);
			
			// Parameters 7 and 9 carry GroupIndex and RoleIndex in. After the call they are read
			// back as the resolved indexes, next to the names in 8 and 10.
			st.setString(2, DatabaseTransactionServer.hostName);
			
			// Gets the group role flag
			String grpRoleFlag = parser.getValueOf("GroupRoleFlag");
			// If null then sets null else sets the passed value
			if (grpRoleFlag.equals(""))
				st.setNull(3, Types.CHAR);
			else
				st.setString(3, grpRoleFlag.trim());
			// Gets the group role index
			String sGroupRoleIndex = parser.getValueOf("GroupRoleIndex").trim();
			// If null then sets null else sets the passed value
			if (!sGroupRoleIndex.equals(""))
				st.setInt(4, Integer.parseInt(sGroupRoleIndex));
			else
				st.setNull(4, Types.INTEGER);
			
			// Gets the data also flag
			String dataAlsoFlag = parser.getValueOf("DataAlsoFlag").trim();
			// If null then sets null else sets the passed value
			if (dataAlsoFlag.equals(""))
				st.setNull(5, Types.CHAR);
			else
				st.setString(5, dataAlsoFlag);
			
			// Gets the group index
			String GroupIndex = parser.getValueOf("GroupIndex").trim();
			// If null then sets null else sets the passed value
			if (!GroupIndex.equals(""))
				st.setShort(7, Short.parseShort(GroupIndex));
			else
				st.setNull(7, Types.SMALLINT);
			
			
			String sRoleIndex = parser.getValueOf("RoleIndex").trim();
			// If null then sets null else sets the passed value
			if (!sRoleIndex.equals(""))
				st.setInt(9, Integer.parseInt(sRoleIndex));
			else
				st.setNull(9, Types.INTEGER);
			// These registrations come after 7 and 9 were bound as inputs. 6 is the status and 11
			// is the user cursor.
			st.registerOutParameter(6, Types.INTEGER);
			st.registerOutParameter(7, Types.INTEGER);
			st.registerOutParameter(8, Types.CHAR);
			st.registerOutParameter(9, Types.INTEGER);
			st.registerOutParameter(10, Types.CHAR);
			// The user list is returned as a cursor
			st.registerOutParameter(11, -10);
			st.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			st.execute();
			String temp = "";
			int status = st.getInt(6);
			result = new StringBuffer(500);
			result.append(gen.createOutputFile("NGOGetUsersForGroupAndRole"));
			result.append(gen.writeValueOf("Status", String.valueOf(status)));
			// A negative status writes Error and skips both the group/role values and the Users
			// list.
			if (status < 0)
				result.append(gen.writeValueOf("Error", JTSDBError.getMessage( status, con, userDBId)));
			else {
				// Gets GroupIndex value
				temp = st.getString(7);
				// An empty string or a SQL NULL is written as null.
				result.append(gen.writeValueOf("GroupIndex", temp == null || temp.equals("") ? null : temp.trim()));
				// Gets GroupName value
				temp = st.getString(8);
				// Appends the GroupName tag
				result.append(gen.writeValueOf("GroupName", temp == null || temp.equals("") ? null : temp.trim()));
				// Gets RoleIndex value
				temp = st.getString(9);
				// Appends the RoleIndex tag
				result.append(gen.writeValueOf("RoleIndex", temp == null || temp.equals("") ? null : temp.trim()));
				// Gets RoleName value
				temp = st.getString(10);
				// Appends the RoleName tag
				result.append(gen.writeValueOf("RoleName", temp == null || temp.equals("") ? null : temp.trim()));

			}			
			// If the return value is successful then proceed for collecting rest of the information
			if (status >= 0 && dataAlsoFlag.equalsIgnoreCase("Y")) {
				// Gets the ResultSet containing the information about the user
				rs = (ResultSet) st.getObject(11);
				// Creates the Users tag
				result.append("<Users>\n");
				// Traverses the ResulstSet and appends the values
				while (rs != null && rs.next()) {
					// Columns read: UserIndex | UserName | SuperiorFlag | SuperiorIndex | GroupRoleIndex

					// Creates the User tag
					result.append("<User>\n");
					// Appends the UserIndex tag
					result.append(gen.writeValueOf("UserIndex", String.valueOf(rs.getString(1))));
					
					// Appends the UserName tag
					temp = rs.getString(2);
					// If the user name is null, make the tag empty
					result.append(gen.writeValueOf("UserName", rs.wasNull() ? null : temp.trim()));
					// Appends the SuperiorFlag tag
					temp = rs.getString(3);
					// A NULL SuperiorFlag writes neither the flag nor SuperiorIndex. G also adds
					// GroupRoleIndex from column 5, and any other flag stops at SuperiorIndex.
					if (rs.wasNull() == false) {
						// Concatenating with an empty string keeps the flag untrimmed, as it came
						// from the cursor.
						result.append(gen.writeValueOf("SuperiorFlag", ""+temp));
						if (temp.trim().equalsIgnoreCase("G")) {
							temp = rs.getString(4);
							// If the superior index is null, make the tag empty
							result.append(gen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : temp.trim()));
							// Appends the GroupRoleIndex tag
							temp = rs.getString(5);
							// If the group role index is null, make the tag empty
							result.append(gen.writeValueOf("GroupRoleIndex", rs
									.wasNull() ? null : temp.trim()));

						} else {
							temp = rs.getString(4);
							// If the superior index is null, make the tag empty
							result.append(gen.writeValueOf("SuperiorIndex", rs.wasNull() ? null : temp.trim()));
						}						
					}
					// Closes the User tag
					result.append("</User>\n");
				}
				// Closes the Users tag
				result.append("</Users>\n");
			}
			// Completes the XML preparation
			result.append(gen.closeOutputFile("NGOGetUsersForGroupAndRole"));
            // Closed and nulled on success so the finally block does not close it a second time.
            if (rs != null) {
                rs.close();
                rs = null;
            }
            st.close();
            st = null;
		}catch (SQLException SQLe){
            DatabaseTransactionServer.errorlog.debug( "" , SQLe );
            // SQL state 08S01 gets its described message; any other failure keeps the driver's.
            mainCode = -1003;
            if ( SQLe.getErrorCode() == 0 ){
                if ( "08S01".equalsIgnoreCase( SQLe.getSQLState() ) )
                    mainMessage = new StringBuffer().append( new JTSSQLError( SQLe.getSQLState() ).getMessage() ).append( "(SQL State : " ).append( SQLe.getSQLState() ).append( ")" ).toString();
                else
                    mainMessage = SQLe.getMessage();
            }
            else
                mainMessage = SQLe.getMessage();
        }catch(java.lang.NumberFormatException nfe){
        	DatabaseTransactionServer.errorlog.debug( "" , nfe );
        	// A non-numeric GroupRoleIndex, RoleIndex or UserDBId, or a GroupIndex that does not
        	// fit in a short, ends here with no message.
        	mainCode = -1012;
        	 
    	}catch(java.lang.NullPointerException npe){
    		DatabaseTransactionServer.errorlog.debug( "" , npe );
    		mainCode = -1001;
    		
    	}catch(Exception e){
    		DatabaseTransactionServer.errorlog.debug( "" , e );
    		mainCode = -1000;
    		mainMessage = e.toString();
    	}catch (Error err) {
            DatabaseTransactionServer.errorlog.debug( "" , err );
            mainCode = -1000;
            mainMessage = err.toString();
        }finally{
            try{
            	if(rs != null){
            		rs.close();
            		rs = null;
            	}
            }catch(Exception ex){
                // Do nothing
            }
            try{
            	if(st != null){
	                st.close();
	                st = null;
            	}
            }catch(Exception ex){
                // Do nothing
            }
            // Once this is thrown, the partly built result is never returned.
            if (mainCode != 0)
            	throw new JTSException( mainCode, mainMessage );
        }
        // result is null only after an exception, and in that case the throw above means this line
        // is never reached.
        return ( result.toString() );
    }


}
