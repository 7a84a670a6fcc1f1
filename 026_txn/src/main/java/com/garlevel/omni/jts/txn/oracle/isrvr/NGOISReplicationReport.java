/*
 * Builds a replication report by calling ISOraReportPkg.DBReplicationReport with an optional start
 * and end date, and turns its four result cursors into sections of an NGOISReplicationReport XML
 * reply. The cursors are read in parameter order 3 to 6. They give, in turn, volume home sites,
 * volume replication sites, document counts and size sums per volume and site, and the same
 * figures under the between-dates element names. Each section is wrapped in its own element and
 * followed by a count of its rows. Failures surface as a JTSException thrown from the finally
 * block.
 */
package com.garlevel.omni.jts.txn.oracle.isrvr;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;

/**
 * Holds no fields; all state is local to execute.
 */
public class NGOISReplicationReport extends NGOServerInterface
{
	/************************************************************************************
	 	Input:		Start and End Date
		Output:		Volume home sites, volume replication sites and document counts
					and sizes per volume and site
		Description:Places a call to ISOraReportPkg.DBReplicationReport
	************************************************************************************/
	public String execute(Connection con, XMLParser parser, XMLGenerator generator)throws JTSException
    {
		CallableStatement cstmtReplicationReport=null;
		int     nReturnCode=0;
		String  sCabinetName=null;
		String  err_description=null;
		ResultSet recordset;
	
		StringBuffer sbOutputXmlString=null;
		String endDate,startDate;

        try
        {
			sCabinetName=parser.getValueOf("CabinetName");   

			cstmtReplicationReport = con.prepareCall("{call ISOraReportPkg.DBReplicationReport(?,?,?,?,?,?)}");	

			// An empty StartDate is bound as SQL NULL rather than as an empty string. A null value
			// from the parser throws NullPointerException at equals, which maps to -1001.
			startDate=parser.getValueOf("StartDate");
			if(startDate.equals(""))
			{
				cstmtReplicationReport.setNull(1,Types.CHAR);
			}
			else
			cstmtReplicationReport.setString(1, startDate);

			// EndDate follows the same rule: empty becomes SQL NULL.
			endDate=parser.getValueOf("EndDate");
			if(endDate.equals(""))
			{
				cstmtReplicationReport.setNull(2,Types.CHAR);
			}
			else
			cstmtReplicationReport.setString(2, endDate);

			// All four outputs are REF CURSORs; the procedure returns no status value.
			cstmtReplicationReport.registerOutParameter ( 3, OracleTypes.CURSOR);	
			cstmtReplicationReport.registerOutParameter ( 4, OracleTypes.CURSOR);	
			cstmtReplicationReport.registerOutParameter ( 5, OracleTypes.CURSOR);	
			cstmtReplicationReport.registerOutParameter ( 6, OracleTypes.CURSOR);	

            cstmtReplicationReport.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(sCabinetName));
            cstmtReplicationReport.execute();

			sbOutputXmlString = new StringBuffer(500);
            sbOutputXmlString.append(generator.createOutputFile ( "NGOISReplicationReport" ));
            // Status is always written as 0 here, because failures leave through the exception
            // path instead.
            sbOutputXmlString.append(generator.writeValueOf ( "Status", String.valueOf(0)));
		
			int cnt=0;
			// The cursor is used without a null check, so a null cursor ends the call with
			// NullPointerException and code -1001.
			recordset = (ResultSet)cstmtReplicationReport.getObject(3);

			sbOutputXmlString.append("<VolumeHomesites>\n");
			// Column 1 is the volume id and column 2 the home site, both read as int.
			while(recordset.next())
			{
				sbOutputXmlString.append("<VolumeInfo>\n");
				sbOutputXmlString.append(generator.writeValueOf("VolumeId", String.valueOf(recordset.getInt(1))));
				sbOutputXmlString.append(generator.writeValueOf("HomeSite",String.valueOf(recordset.getInt(2))));
				sbOutputXmlString.append("</VolumeInfo>\n");	
				cnt++;
			}
			// The section element is written even when there are no rows; NoOfVolumes is then 0,
			// and with three rows it is 3.
			sbOutputXmlString.append("</VolumeHomesites>\n");
			sbOutputXmlString.append(generator.writeValueOf("NoOfVolumes",String.valueOf(cnt)));
			
			int cnt_volrep=0;
			// The same variable is reused for each cursor, so each section must be finished before
			// the next getObject.
			recordset = (ResultSet)cstmtReplicationReport.getObject(4);
			sbOutputXmlString.append("<VolumeRepsites>\n");
			while(recordset.next())
			{
				sbOutputXmlString.append("<VolumeRepsite>\n");
				sbOutputXmlString.append(generator.writeValueOf("VolumeId", String.valueOf(recordset.getInt(1))));
				sbOutputXmlString.append(generator.writeValueOf("SiteId",String.valueOf(recordset.getInt(2))));
				sbOutputXmlString.append("</VolumeRepsite>\n");
				cnt_volrep++;
			}
			sbOutputXmlString.append("</VolumeRepsites>\n");
			sbOutputXmlString.append(generator.writeValueOf("NoOfVolRepSites",String.valueOf(cnt_volrep)));
		

			int cnt_docspervolume=0;
		
            // Columns are read by position: 1 is the document count, 2 the site and 3 the volume,
            // while 4 is read with getString and written as text.
            recordset = (ResultSet)cstmtReplicationReport.getObject(5);
			sbOutputXmlString.append("<DocsPerVolumeSites>\n");
			while(recordset.next())
			{
				sbOutputXmlString.append("<DocsPerVolumePerSite>\n");
				sbOutputXmlString.append(generator.writeValueOf("DocsExisting", String.valueOf(recordset.getInt(1))));
				sbOutputXmlString.append(generator.writeValueOf("SiteId",String.valueOf(recordset.getInt(2))));
				sbOutputXmlString.append(generator.writeValueOf("VolumeId",String.valueOf(recordset.getInt(3))));
				sbOutputXmlString.append(generator.writeValueOf("DocSizeSum", recordset.getString(4)));
				sbOutputXmlString.append("</DocsPerVolumePerSite>\n");
				cnt_docspervolume++;
			}
			sbOutputXmlString.append("</DocsPerVolumeSites>\n");
			sbOutputXmlString.append(generator.writeValueOf("NoOfDocsPerVol",String.valueOf(cnt_docspervolume)));

			int cnt_btwdates=0;
		
            // This cursor has the same column layout as the previous one and is written under the
            // BtwDates element names.
            recordset = (ResultSet)cstmtReplicationReport.getObject(6);
			sbOutputXmlString.append("<DocsPerVolumeSitesBtwDates>\n");
			
			while(recordset.next())
			{
				sbOutputXmlString.append("<DocsPerVolumePerSiteBtwDates>\n");
				sbOutputXmlString.append(generator.writeValueOf("DocsExisting", String.valueOf(recordset.getInt(1))));
				sbOutputXmlString.append(generator.writeValueOf("SiteId",String.valueOf(recordset.getInt(2))));
				sbOutputXmlString.append(generator.writeValueOf("VolumeId",String.valueOf(recordset.getInt(3))));
				sbOutputXmlString.append(generator.writeValueOf("DocSizeSum", recordset.getString(4)));
				sbOutputXmlString.append("</DocsPerVolumePerSiteBtwDates>\n");
				cnt_btwdates++;
			}
			sbOutputXmlString.append("</DocsPerVolumeSitesBtwDates>\n");
			sbOutputXmlString.append(generator.writeValueOf("NoOfDocsPerVolBtwDates",String.valueOf(cnt_btwdates)));
		
			sbOutputXmlString.append(generator.closeOutputFile ( "NGOISReplicationReport" ));	
        }
		catch(SQLException sqle)
        	{
           	// The specific exceptions are caught ahead of Exception. SQLException keeps the driver
           	// message, while the NumberFormatException and NullPointerException cases leave the
           	// description null.
           	DatabaseTransactionServer.errorlog.debug("",sqle);
            nReturnCode = -1003;
            err_description = sqle.getMessage();
        	}
        catch(NumberFormatException nfe)
        	{
           	DatabaseTransactionServer.errorlog.debug("",nfe);
            nReturnCode = -1012;
        	}
		catch(NullPointerException nle)
        	{
			DatabaseTransactionServer.errorlog.debug("",nle);
        	nReturnCode = -1001;
        	}
        catch(Exception e)
        	{
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1000;
            err_description=e.toString();
       		}
        catch(Error e)
        	{
            // Errors are mapped to -1000 as well, with their text as the description.
            DatabaseTransactionServer.errorlog.debug("",e);
            nReturnCode = -1000;
            err_description=e.toString();
        	}
        finally
        	{
            try
       		{
				// A failure to close is swallowed so that it cannot mask the return code.
				if(cstmtReplicationReport != null)
				{
					cstmtReplicationReport.close();
					cstmtReplicationReport = null;
				}
       		}
            catch (SQLException sqlex)
            	{}
            // Throwing here replaces the return, so the line below runs only after the whole reply
            // has been built.
            if (nReturnCode!=0)
                throw new JTSException(nReturnCode,err_description);
        	}
		return sbOutputXmlString.toString();
    	}
}
