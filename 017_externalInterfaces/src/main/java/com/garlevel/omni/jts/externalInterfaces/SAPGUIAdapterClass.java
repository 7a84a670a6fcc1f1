/*
 * Builds an XML description of the SAP GUI tools set up for one process definition and activity,
 * reading the connect, GUI definition, association and field mapping tables. getExternalData reads
 * its inputs from the parser and queries only if WFSUtil.checkSAPLicense returns true, both ids
 * are nonzero, and the definition flag is 'Y' or isCacheExpired returns true. Three nested queries
 * run: one row per connect configuration, the definitions associated with that configuration and
 * activity, and the field mappings of each definition. Failures become a WFSException raised after
 * cleanup; otherwise the collected XML is returned. setExternalData always returns an empty
 * string.
 */
package com.garlevel.omni.jts.externalInterfaces;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds no fields of its own, so each call works only from the connection, parser and generator it
 * is given.
 */
public class SAPGUIAdapterClass extends WFExternalInterface {

	public SAPGUIAdapterClass() {
		super();
	}

	//getExternalData
	@Override
	public String getExternalData(Connection con , XMLParser parser, XMLGenerator gen) throws JTSException {
	String engine = parser.getValueOf("EngineName", "", false);
	// A missing id defaults to 0, and a 0 in either id skips every query, so the method returns an
	// empty string.
	int processDefId = parser.getIntOf("ProcessDefinitionID", 0, true);
	int activityId = parser.getIntOf("ActivityID", 0, true);
	parser.getValueOf("ProcessInstanceID");
	parser.getIntOf("WorkItemID", 0, true);
	// The flag defaults to 'Y', so a request without it runs the queries without calling
	// isCacheExpired.
	char defnflag= parser.getCharOf("DefinitionFlag",'Y',true);
	ServerProperty.getReference().getDBType(engine);
	// Accumulates the whole response and stays empty unless the license check and the guard both
	// pass.
	StringBuffer doctypXml = new StringBuffer(100);
	StringBuffer confXml = new StringBuffer(100);
	PreparedStatement pstmt = null;
	PreparedStatement pstmt1 = null;
	PreparedStatement pstmt2 = null;
	int mainCode = 0;
	int subCode = 0;
	String subject = null;
	String descr = null;
	String errType = "TEMPORARY";
	Object[] result = null;
	ResultSet rs = null;
	ResultSet rs1 = null;
	ResultSet rs2 = null;
	String defId = null;
	// Holds the id of the current connect row, which is bound as the third parameter of the
	// definition query.
	int configurationId = -1;
		
		try {
			if(WFSUtil.checkSAPLicense(parser)){
				// The || short-circuits, so isCacheExpired is consulted only when the flag is
				// something other than 'Y'.
				if ( processDefId != 0 && activityId != 0 && (defnflag=='Y' || isCacheExpired(con,parser)) ) {
					pstmt = con.prepareStatement("Select SAPHostName, SAPInstance, SAPClient, SAPHttpProtocol, SAPHttpPort, SAPITSFlag, SAPLanguage, ConfigurationId, ConfigurationName from WFSAPConnectTable Where Processdefid = ?");
					pstmt.setInt(1,processDefId);
					pstmt.execute();
					rs = pstmt.getResultSet();
					//main wrapper
					doctypXml.append("\n<SAPGUITools>\n");

					// Each connect row is one configuration; with no rows the result is just the
					// opening and closing SAPGUITools tags.
					while (rs.next()) {
						// Rebuilt for each configuration and copied into every SAPGUITool emitted
						// for it, so a configuration with two associated definitions repeats its
						// connect properties twice.
						confXml = new StringBuffer(100);
						//All the connect properties
						confXml.append(gen.writeValueOf("SAPHostName", rs.getString(1)));
						confXml.append(gen.writeValueOf("SAPInstance", rs.getString(2)));
						confXml.append(gen.writeValueOf("SAPClient", rs.getString(3)));
						confXml.append(gen.writeValueOf("SAPHttpProtocol", rs.getString(4)));
						confXml.append(gen.writeValueOf("SAPHttpPort", rs.getString(5)));
						confXml.append(gen.writeValueOf("SAPITSFlag", rs.getString(6)));
						confXml.append(gen.writeValueOf("SAPLanguage", rs.getString(7)));
						configurationId = rs.getInt(8);
						confXml.append(gen.writeValueOf("ConfigurationId", String.valueOf(configurationId)));
						confXml.append(gen.writeValueOf("ConfigurationName", rs.getString(9)));
						
						String sapGuiQuery = 
						" Select WFSAPGUIDefTable.DefinitionId, Coordinates, DefinitionName, SAPTCode,TCodeType,VariableId,VarFieldId, ConfigurationID from  WFSAPGUIAssocTable,  WFSAPGUIDefTable "+
						"where WFSAPGUIAssocTable.ProcessDefId = WFSAPGUIDefTable.ProcessDefId and WFSAPGUIAssocTable.DefinitionId =WFSAPGUIDefTable.DefinitionId and "+
						"WFSAPGUIDefTable.ProcessDefId = ? and WFSAPGUIAssocTable.ActivityId = ? and configurationId = ? ";
						// Logs the query text through printErr before it is prepared.
						WFSUtil.printErr(parser, sapGuiQuery );
						pstmt2 = con.prepareStatement(sapGuiQuery);
						pstmt2.setInt(1,processDefId);
						pstmt2.setInt(2,activityId);
						pstmt2.setInt(3,configurationId);
						pstmt2.execute();
						rs2 = pstmt2.getResultSet();
						// Each association row becomes its own SAPGUITool, whose AssociatedTCodes
						// element holds only that row's definition.
						while (rs2.next())
						{
							//<SAPGUITool>
							doctypXml.append("<SAPGUITool>\n");
							doctypXml.append(confXml);
							doctypXml.append("\n<AssociatedTCodes>\n");
							// Kept as a string because the mapping query binds it with setString.
							defId = rs2.getString("DefinitionId");
							doctypXml.append(gen.writeValueOf("SAPDefId", rs2.getString("DefinitionId")));
							doctypXml.append(gen.writeValueOf("Coordinates", rs2.getString("Coordinates")));
							doctypXml.append(gen.writeValueOf("SAPDefName", rs2.getString("DefinitionName")));				
							doctypXml.append(gen.writeValueOf("SAPTCode", rs2.getString("SAPTCode")));	
							doctypXml.append(gen.writeValueOf("TCodeType", rs2.getString("TCodeType")));
							doctypXml.append(gen.writeValueOf("VariableId", rs2.getString("VariableId")));
							doctypXml.append(gen.writeValueOf("VarFieldId", rs2.getString("VarFieldId")));
							doctypXml.append(gen.writeValueOf("ConfigurationID", rs2.getString("ConfigurationID")));
							//<SAPFieldMappings>
							pstmt1 = con.prepareStatement("select  SAPFieldName, MappedFieldName, MappedFieldType, VariableId, VarFieldId from WFSAPGUIFieldMappingTable,  WFSAPGUIAssocTable "+ 
							" where  WFSAPGUIFieldMappingTable.ProcessDefId = WFSAPGUIAssocTable.ProcessDefId and WFSAPGUIFieldMappingTable.DefinitionId = WFSAPGUIAssocTable.DefinitionId and "+
							" WFSAPGUIAssocTable.ProcessDefId= ? and WFSAPGUIAssocTable.ActivityId = ? and WFSAPGUIFieldMappingTable.DefinitionId = ? ");
							pstmt1.setInt(1,processDefId);
							pstmt1.setInt(2,activityId);
							pstmt1.setString(3,defId);
							pstmt1.execute();
							rs1 = pstmt1.getResultSet();
							doctypXml.append("\n<SAPFieldMappings>");
							while (rs1.next()){
								doctypXml.append("\n<SAPFieldMapping>\n");
								doctypXml.append(gen.writeValueOf("SAPFieldName", rs1.getString("SAPFieldName")));
								doctypXml.append(gen.writeValueOf("MappedFieldName", rs1.getString("MappedFieldName")));
								doctypXml.append(gen.writeValueOf("MappedFieldType", rs1.getString("MappedFieldType")));
								doctypXml.append(gen.writeValueOf("VariableId", rs1.getString("VariableId")));
								doctypXml.append(gen.writeValueOf("VarFieldId", rs1.getString("VarFieldId")));
								doctypXml.append("\n</SAPFieldMapping>\n");
							}
							
							// Close failures here are ignored; nulling the references lets the
							// finally block skip objects already closed.
							try
							{
								if(rs1  != null) {
									rs1.close();
									rs1 = null;
								}
							} catch (SQLException sqle) {
								
							}
							try
							{
								if(pstmt1 != null) {
									pstmt1.close();
									pstmt1 = null;
								}
							} catch (Exception e1) {
							}
						
							//</SAPFieldMappings>
							doctypXml.append("</SAPFieldMappings>\n");
							doctypXml.append("\n</AssociatedTCodes>");
							doctypXml.append("\n</SAPGUITool>\n");
						}
						try
						{
							// Closed per configuration so the next connect row opens a fresh
							// definition statement.
							if(rs2  != null) {
								rs2.close();
								rs2 = null;
							}
						} catch (SQLException sqle) {
							
						}
						try
						{
							if(pstmt2 != null) {
								pstmt2.close();
								pstmt2 = null;
							}
						} catch (Exception e1) {
						}

					}
					// The outer result set and statement are closed only after every configuration
					// has been processed.
					try
					{
						if( rs != null )
						{
							rs.close();
							rs = null;
						}
						if( pstmt != null )
						{
							pstmt.close();
							pstmt = null;
						}
					} catch ( SQLException sqle ) {

					}
					// Appended only inside the guard, matching the opening tag added before the
					// loop.
					doctypXml.append("</SAPGUITools>\n");
				}
			}
		} catch (SQLException e) {
		WFSUtil.printErr(parser, "", e);
		// Any SQLException maps to main code 15, sub code 801, reported as FATAL.
		mainCode = 15;
		subCode = 801;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "FATAL";
			// descr is set when the vendor error code is nonzero (the driver message), or when it
			// is zero with SQL state 08S01; any other zero-code state leaves descr null.
			if (e.getErrorCode() == 0)
			{
				if (e.getSQLState().equalsIgnoreCase("08S01"))
				{
					descr = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
				}
			}
			else
			{
				descr = e.getMessage();
			}
		
		} catch (NumberFormatException e) {
			WFSUtil.printErr(parser, "", e);
		// NumberFormatException, NullPointerException, other Exceptions and Errors all map to main
		// code 400 as TEMPORARY, with sub codes 802, 803, 804 and 804 and the exception text as
		// the description.
		mainCode = 400;
		subCode = 802;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "TEMPORARY";
		descr = e.toString();
		
		} catch (NullPointerException e) {
			WFSUtil.printErr(parser, "", e);
		mainCode = 400;
		subCode = 803;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "TEMPORARY";
		descr = e.toString();
		
		} catch (Exception e) {
			WFSUtil.printErr(parser, "", e);
		mainCode = 400;
		subCode = 804;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "TEMPORARY";
		descr = e.toString();
		
		} catch (Error e) {
			WFSUtil.printErr(parser, "", e);
		mainCode = 400;
		subCode = 804;
		subject = WFSErrorMsg.getMessage(mainCode);
		errType = "TEMPORARY";
		descr = e.toString();
		
		}
		finally
		{
		try
		{
		// Whatever the outcome, auto-commit is switched back on if it was off when the method
		// finishes.
		if (con.getAutoCommit() == false)
			con.setAutoCommit(true);
		} catch (SQLException sqle) {

		}
			// Closes any mapping or definition statement still open when an exception left the
			// loops part way.
			try
			{
				if( rs1 != null )
					rs1.close();
			} catch ( Exception e ) {
			}
			try
			{
				if( pstmt1 != null )
					pstmt1.close();
			} catch ( Exception e ) {
			}
			try
			{
				if( rs2 != null )
					rs2.close();
			} catch ( Exception e ) {
			}
			try
			{
				if( pstmt2 != null )
					pstmt2.close();
			} catch ( Exception e ) {
			}
			try
			{
				if( rs != null )
				{
					rs.close();
					rs = null;
				}
			} catch ( SQLException sqle ) {

			}
			try
			{
				if( pstmt != null )
				{
				pstmt.close();
				pstmt = null;
				}
			} catch ( Exception e ) {
			}
		}
		
		// Thrown only after the finally block has released every resource; a mainCode of 0 means
		// success.
		if (mainCode != 0)
			throw new WFSException(mainCode, subCode, errType, subject, descr);
		return doctypXml.toString();
		}

	//Set ExternalData	
	@Override
	public String setExternalData(Connection con,XMLParser parser,XMLGenerator gen) throws JTSException {
		// Writes nothing and always returns an empty string.
		return "";		
	}
	

}
