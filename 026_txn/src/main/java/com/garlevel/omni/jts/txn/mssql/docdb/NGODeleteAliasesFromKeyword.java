/*
 * Deletes aliases from a keyword through PRTDeleteAliasesFromKeyword. The call takes the user id,
 * host name, keyword, alias count, group index and four strings of packed aliases. execute reads
 * the request fields and binds each parameter, packs the Alias values into chunks for parameters 6
 * to 9, binds nulls for any chunks left unused, and then runs the call. Each result row adds a
 * Status to the XML reply, plus an Error text when the status is negative. Failures become
 * JTSException codes after the statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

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
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGODeleteAliasesFromKeyword extends NGOServerInterface
{
	public NGODeleteAliasesFromKeyword(){}
   	
	public String execute(Connection con,XMLParser parser,XMLGenerator generator)throws JTSException
	{
		StringBuffer output               = null;
        CallableStatement handle          = null;
        ResultSet resultSetHandle         = null;

        int err = 0;
        int userDBId = 0;
        String errStr = null;
        short listIndex=0;
        String strListIndex="";

        try
        {
            String a_keyword=null;
            userDBId = Integer.parseInt(parser.getValueOf("UserDBId"));
            a_keyword=parser.getValueOf("Keyword");
            strListIndex= parser.getValueOf("GroupIndex");
            // An empty GroupIndex means group 0. A non-numeric value, or one outside the short
            // range, raises NumberFormatException and code -1012; if getValueOf returns null, the
            // equals call fails with code -1001.
            if(strListIndex.equals(""))
                listIndex= (short)0;
            else
                 listIndex=Short.parseShort(strListIndex);

			handle = con.prepareCall("exec PRTDeleteAliasesFromKeyword ?,?,?,?,?,?,?,?,?");

			handle.setInt(1,userDBId);
			handle.setString(2,DatabaseTransactionServer.hostName);
			if(!a_keyword.equals(""))
            {
                // A one-character keyword is padded with a trailing space before binding; e.g. "a"
                // is sent as "a ". Longer keywords are sent unchanged, and an empty one is sent as
                // a CHAR null.
                if(a_keyword.length() != 1)
    				handle.setString(3,a_keyword);
                else
                {
                    StringBuffer strUpdatedKey = new StringBuffer(a_keyword);
                    strUpdatedKey.append(' ');
    				handle.setString(3,strUpdatedKey.toString());
                }
            }
			else handle.setNull(3,java.sql.Types.CHAR);
			handle.setShort(5,listIndex);

			// aliases are packed into chunks of at most 255 characters, passed in parameters 6 to 9
			int currPos=6;

			int a_aliascount = parser.getNoOfFields("Alias");
			if (a_aliascount > 0)
			{
                handle.setInt(4,a_aliascount);
				String strTempValue = parser.getFirstValueOf("Alias");
				// When the first alias is the character with code 22, it is bound alone to
				// parameter 6 with no separator, and no further aliases are read.
				if(!strTempValue.equals(String.valueOf((char)22)))
					{
                        output = new StringBuffer(255);
			
                        output.append(strTempValue);
			            output.append(JTSConstant.Char255);
						for (int index=1; index<a_aliascount; index++)
                        {
                            strTempValue = parser.getNextValueOf("Alias");
                            // An alias joins the current chunk when the chunk, the alias and its
                            // one-character separator fit in 255 characters. E.g. a 250-character
                            // chunk takes a 4-character alias (255) but not a 5-character one
                            // (256). Otherwise the chunk is bound to currPos and a new chunk
                            // starts. When currPos is already 9 the loop stops instead, and the
                            // open chunk goes to parameter 9.
                            if(output.length() + strTempValue.length() + 1 <= 255)
                            {
    			                output.append(strTempValue);
    			                output.append(JTSConstant.Char255);
                            }
                            else
                            if( currPos != 9)
                            {
                                handle.setString(currPos,output.toString());
                                currPos++;
                                output = new StringBuffer(255);
    			                output.append(strTempValue);
    			                output.append(JTSConstant.Char255);
                            }
                            else break;
                        }

                        // setting the last chunk
						handle.setString(currPos++,output.toString());
					}
				else
                {
					handle.setString(currPos++,strTempValue);
                }
			}
			else handle.setNull(4,java.sql.Types.INTEGER);

            // Each parameter from currPos through 9 without a chunk is bound as a CHAR null. When
            // there are no aliases, parameter 4 is an INTEGER null and 6 to 9 are all null.
            for(int i=currPos; i<10; i++)
                handle.setNull(i,java.sql.Types.CHAR);

            handle.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(parser.getValueOf("CabinetName")));
			handle.execute();

			output = new StringBuffer(500);
			output.append(generator.createOutputFile("NGODeleteAliasesFromKeyword"));

			// Every result row is read, so the reply can hold several Status values. With no
			// result set the reply has no Status at all.
			resultSetHandle = handle.getResultSet() ;
			if(resultSetHandle != null)
			{
				while(resultSetHandle.next())
				{
					int status =resultSetHandle.getInt(1);
					output.append(generator.writeValueOf("Status", String.valueOf(status)));
					if(status<0)
						output.append(generator.writeValueOf("Error", JTSDBError.getMessage(status,con,userDBId)));
				}
			}

			output.append(generator.closeOutputFile("NGODeleteAliasesFromKeyword"));
        }
        catch(SQLException SQLExp)
        {
            DatabaseTransactionServer.errorlog.debug("",SQLExp);
            err = -1003;
            // Only an error code of 0 with SQL state 08S01 gets the JTSSQLError text. Other
            // zero-code errors leave errStr null, and nonzero codes pass the driver message
            // through.
            if(SQLExp.getErrorCode()==0)
            {
                if(SQLExp.getSQLState().equalsIgnoreCase("08S01"))
                {
                    JTSSQLError sqlerrobj = new JTSSQLError(SQLExp.getSQLState());
                    errStr = (new StringBuffer().append(sqlerrobj.getMessage()).append("(SQL State : ").append(SQLExp.getSQLState()).append(")")).toString();
                }
            }
            else
            {
                errStr = SQLExp.getMessage();
            }
        }
        catch(NumberFormatException t)
        {
            DatabaseTransactionServer.errorlog.debug("",t);
            err = -1012;
        }
		catch( NullPointerException NullExp )
		{
            DatabaseTransactionServer.errorlog.debug("",NullExp);
			err = -1001;
		}
		catch( Exception e)
		{
            DatabaseTransactionServer.errorlog.debug("",e);
			err = -1000;
			errStr = e.toString();
		}
		catch (java.lang.Error objError)
		{
			err = -1000;
			errStr = objError.toString();
		}
        finally
        {
            // A failure while closing is ignored. A nonzero err then turns into a JTSException
            // instead of the reply.
            try
            {
                if(handle!=null)
                    handle.close();
            }
            catch(Exception exps){}

            if (err!=0)
                throw new JTSException(err,errStr);
            else
                return output.toString();
        }
	}
}
