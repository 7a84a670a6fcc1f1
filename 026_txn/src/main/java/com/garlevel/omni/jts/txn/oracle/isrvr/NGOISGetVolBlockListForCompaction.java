/*
 * Runs ISOraReportPkg.DBGetVolBlockListForComp for one volume and client site and turns its out
 * parameters and cursor into an XML reply. Request values are read from the parser and bound as
 * shorts, strings or SQL NULLs, with the requested row count capped by
 * DatabaseTransactionServer.batchSize. The status out parameter decides whether an Error element
 * is written and whether the cursor rows become Fragment elements. Exceptions and Errors are
 * logged and mapped to a numeric code, and after the statement is closed that code is thrown as a
 * JTSException.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NGOISGetVolBlockListForCompaction extends NGOServerInterface {

    /**
     * The reply is built only after execute returns, because every out parameter read below is
     * valid only after the call has run.
     */
    public String execute(Connection con, XMLParser parser, XMLGenerator generator) throws JTSException {
        int errCode = 0;
        String errString = null;
        StringBuffer outputXML = null;
        CallableStatement cstmt = null;

        try {
            ResultSet rset = null;
            int totalRecordsFetched = 0;
            short recordsFetched = 0;
            String cabName = parser.getValueOf("CabinetName"); 
            cstmt = con.prepareCall("{call ISOraReportPkg.DBGetVolBlockListForComp(?,?,?,?,?,?,?,?,?,?)}");

            // Inputs are bound out of index order (1, 2, 7, 8, 5, 6) while 3, 4, 9 and 10 are
            // outputs. A missing, non-numeric or out-of-range value such as "40000" makes
            // Short.parseShort throw NumberFormatException, reported as -1012.
            cstmt.setShort(1,Short.parseShort(parser.getValueOf("VolumeIndex")));
            cstmt.setShort(2,Short.parseShort(parser.getValueOf("ClientSite")));
            cstmt.setShort(7,Short.parseShort(parser.getValueOf("StartIndex")));
            short NoOfRecordsToFetch = Short.parseShort(parser.getValueOf("NoOfRecordsToFetch"));

            // never request more than the server batch size
            short recordsToFetch = (short)(NoOfRecordsToFetch < DatabaseTransactionServer.batchSize?NoOfRecordsToFetch : DatabaseTransactionServer.batchSize);
    		
            // The capped count is bound only when positive; zero or a negative request binds SQL
            // NULL instead. Example: a request of 500 with a batch size of 100 binds 100, and a
            // request of 0 binds NULL.
            if(recordsToFetch>0)
				cstmt.setShort(8,recordsToFetch); 
   			else
                cstmt.setNull(8, java.sql.Types.SMALLINT);
            
		       
	        // An empty StartDate binds NULL, otherwise the text is passed unchanged as CHAR. A
	        // null value from the parser fails on equals with NullPointerException, reported as
	        // -1001.
	        String sData=parser.getValueOf("StartDate");
            if (sData.equals("")) 
                cstmt.setNull(5, java.sql.Types.CHAR);
            else 
                cstmt.setString(5, sData);

            String eData=parser.getValueOf("EndDate");;
            if (eData.equals("")) 
                    cstmt.setNull(6, java.sql.Types.CHAR);
            else 
                    cstmt.setString(6, eData);

            
            // Out parameters: 3 is the row cursor, 4 the status, 9 the rows fetched and 10 the
            // total records. The cursor type comes from the Oracle driver classes.
            cstmt.registerOutParameter(3,oracle.jdbc.OracleTypes.CURSOR);
            cstmt.registerOutParameter(4,java.sql.Types.INTEGER);
            cstmt.registerOutParameter(9,java.sql.Types.SMALLINT);
            cstmt.registerOutParameter(10,java.sql.Types.SMALLINT);
            
    		// The timeout is looked up per cabinet, so each cabinet can set its own limit.
    		cstmt.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(cabName));
    		cstmt.execute();
    		
            
            outputXML = new StringBuffer(500);
			outputXML.append(generator.createOutputFile("NGOISGetVolBlockListForCompaction"));
			

            // A nonzero status adds an Error element, but the two counts below are still read and
            // written.
            int errorCode = cstmt.getInt(4);
            
            outputXML.append(generator.writeValueOf("Status",String.valueOf(errorCode)));

            if(errorCode != 0)
               outputXML.append(generator.writeValueOf("Error",JTSDBError.getMessage(errorCode)));


		    recordsFetched = cstmt.getShort(9);
            outputXML.append("\n");
            outputXML.append(generator.writeValueOf("NoOfRecordsFetched",String.valueOf(recordsFetched)));
           
		    // The total is read as a short, matching its SMALLINT registration, and widened into
		    // the int.
		    totalRecordsFetched = cstmt.getShort(10);
            outputXML.append("\n");
            outputXML.append(generator.writeValueOf("TotalNoOfRecords",String.valueOf(totalRecordsFetched)));
			
		
		
			
            if(errorCode == 0)
            {
            	// The cursor is only fetched when the status is zero; with a nonzero status the
            	// reply has counts but no Fragment elements.
            	rset = (ResultSet)cstmt.getObject(3);
            	
                if(rset != null)
                {
                    while(rset.next())
                    {
                    	outputXML.append("\n<Fragment>\n");
                        outputXML.append(generator.writeValueOf("Id",String.valueOf(rset.getShort(1))));//ID
                        String path = rset.getString(2);
                        // wasNull is checked right after getString and before trim, so a NULL path
                        // is passed to the generator as null instead of causing a
                        // NullPointerException.
                        outputXML.append(generator.writeValueOf("Path",rset.wasNull()?null:path.trim()));//Path
                        outputXML.append(generator.writeValueOf("SpaceFragment",String.valueOf(rset.getInt(3))));
                        outputXML.append(generator.writeValueOf("CurrentOffset",String.valueOf(rset.getInt(4))));
                        outputXML.append("</Fragment>");

                    }
                rset.close();
                }
            }
           outputXML.append("\n");
           // NoOfBlocks repeats the value of out parameter 9; it is not a count of the rows
           // written in the loop.
           outputXML.append(generator.writeValueOf("NoOfBlocks", String.valueOf(recordsFetched)));
           outputXML.append("\n");
           outputXML.append(generator.closeOutputFile("NGOISGetVolBlockListForCompaction"));
        }		
        catch (java.sql.SQLException sex)
        {
            // SQL failures map to -1003 and keep the driver message as the error text.
            DatabaseTransactionServer.errorlog.debug("", sex);                
            errCode = -1003;
            errString = sex.getMessage();
        }
        catch (NumberFormatException nfe)
        {
            // Number parse failures map to -1012 with no error text.
            DatabaseTransactionServer.errorlog.debug("", nfe);
            errCode = -1012;
        }        
        catch (NullPointerException npe)
        {
            DatabaseTransactionServer.errorlog.debug("", npe);
            errCode  = -1001;
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.errorlog.debug("", e);  
            errCode = -1000;
            errString = e.toString();
        }
        catch (java.lang.Error er)
        {
            DatabaseTransactionServer.errorlog.debug("", er);                
            errCode = -1000;
            errString = er.toString();
        } 
        finally
        {
            try
            {
                // The statement is closed on every path, and a failure to close is ignored so that
                // it cannot replace the code found above.
                if(cstmt != null)
                {
                    cstmt.close(); cstmt = null;
                }
            }
            catch(SQLException sqle)
            {
            }

            // Throwing here ends the method, so the return below runs only when errCode is 0 and
            // outputXML has been built.
            if(errCode != 0)
            throw (new JTSException(errCode, errString));
        }
        return (outputXML.toString());
    }
}
