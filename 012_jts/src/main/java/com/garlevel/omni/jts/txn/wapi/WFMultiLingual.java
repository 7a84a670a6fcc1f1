/*
 * Stores and reads localized entity names in WFMultiLingualTable, and handles three requests
 * chosen by the Option value of the request XML. execute dispatches to one handler. Each handler
 * validates the session with WFSUtil.WFCheckSession, reads its inputs from the parser, runs SQL on
 * the caller's connection and returns XML whose Exception block holds MainCode 0. Every failure is
 * recorded in mainCode, subCode, subject, descr and errType, then thrown as a WFSException from
 * the finally block once statements are closed. WFSetMultiLingual writes in one transaction, while
 * the two getters only read.
 */
package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The handler has no fields, so all state lives in the locals of the request being served, and one
 * instance can serve requests one after another.
 */
public class WFMultiLingual extends NGOServerInterface {

    /**
     * Returns the chosen handler's response XML. An unrecognised Option, including a missing one
     * that defaults to the empty string, gets an error document for code 105 instead of an
     * exception.
     */
    public String execute(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
            throws JTSException, WFSException {

        String option = xmlParser.getValueOf("Option", "",false);
        String outputXml =null;
        if (option.equals("WFSetMultiLingual")) {
            outputXml=WFSetMultiLingual(con,xmlParser,xmlGen);
        } else if (option.equals("WFGetMultiLingualDefinition")) {
             outputXml=WFGetMultiLingualDefinition(con, xmlParser,xmlGen);

        } else if (option.equals("WFGetMultiLingual")) {
             outputXml=WFGetMultiLingual(con, xmlParser,xmlGen);

        } else {
            outputXml = xmlGen.writeError("WMMultiLingual", 105, 0, "TEMPORARY", WFSErrorMsg
                    .getMessage(105), null);
        }
                return outputXml;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example it's becomes it''s, which the database reads back as it's inside the quotes;
        // a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    public String WFSetMultiLingual(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
                                        throws JTSException, WFSException
    {
        StringBuffer outputXML				= null;
        int mainCode						= 0;
		int subCode							= 0;
        String descr						= null;
        String subject						= null;
		String errType						= "TEMPORARY";
		Statement deleteStmt				= null;
        Statement insertStmt                 = null;
        // Read before the try so that every printErr call in the catch and finally blocks can use
        // it.
        String engine	                    = xmlParser.getValueOf("EngineName");


	try
	{
        int sessionId 					= xmlParser.getIntOf("SessionId", 0, false);
		int entityId 					= xmlParser.getIntOf("EntityId", 0, false);
        int entityType					= xmlParser.getIntOf("EntityType", 0, false);
        int processDefId 				= xmlParser.getIntOf("ProcessDefId", 0, true);
        // QueueId defaults to -1 rather than 0 so that an explicit QueueId of 0 still counts as
        // given in the parent test below.
        int queueId 					= xmlParser.getIntOf("QueueId", -1, true);
        int activityId					= xmlParser.getIntOf("ActivityId", 0, true);
        boolean updateCache				= (xmlParser.getValueOf("UpdateCache", "N", true)).equalsIgnoreCase("Y");
        String fieldName 				= xmlParser.getValueOf("FieldName", "", true);
		// A queue takes precedence over an activity. Because the test is queueId >= 0, QueueId 0
		// with ActivityId 7 gives parentId 0, and ActivityId 7 becomes the parent only when
		// QueueId is absent.
		int parentId 					= (queueId >= 0)? queueId : (activityId > 0)? activityId : 0;

        int start						= xmlParser.getStartIndex("Entities", 0, 0);
        int entitiesEnd					= xmlParser.getEndIndex("Entities", start, 0);
		// end starts at 0 and carries across iterations, so each Entity lookup starts after the
		// previous one and the loop walks the Entity elements in order.
		int end							= 0;
		boolean bInsert					= false;
        boolean bDelete					= false;
		StringBuffer queryStr			= new StringBuffer(50);
        int noOfEntities				= xmlParser.getNoOfFields("Entity", start, entitiesEnd);
        // A null participant means the session check failed, and the request is answered with main
        // code 11 without touching the database.
        WFParticipant participant		= WFSUtil.WFCheckSession(con,sessionId);
        // dbType selects the database-specific text that WFSUtil.TO_STRING and WFSUtil.getDate
        // produce for the statements below.
        int dbType					    = ServerProperty.getReference().getDBType(engine);

		if(participant != null)
		{
            // Turning auto-commit off makes the deletes, the inserts and the ProcessDefTable
            // update one transaction. Auto-commit is turned back on either by the commit below or
            // by the rollback in finally.
            if (con.getAutoCommit()) {
                con.setAutoCommit(false);
            }
            // Two statements keep the two kinds of work in separate batches, so every delete runs
            // before any insert no matter how the Entity elements are ordered.
            deleteStmt = con.createStatement();
            insertStmt = con.createStatement();

            for(int i = 0; i < noOfEntities; i++)
            {
				start		= xmlParser.getStartIndex("Entity", end, 0);
				end			= xmlParser.getEndIndex("Entity",start, 0);
                String operation 	    = xmlParser.getValueOf("Operation", start, end);
                String locale           = xmlParser.getValueOf("Locale", start, end);
                String entityName       = xmlParser.getValueOf("EntityName", start, end);
				queryStr				= new StringBuffer(50);

                if(operation.equalsIgnoreCase("I")) {
					if(entityType == 1) {
						// A type 1 entity is its own process, so processDefId is replaced by
						// entityId. The new value stays in force for later entities, including
						// their delete filters, and for the cache update.
						processDefId = entityId;
					}
                    // locale and fieldName are quoted with escapeSql, the name goes through
                    // WFSUtil.TO_STRING for dbType, and the numeric values are appended as they
                    // are.
                    queryStr.append("Insert into WFMultiLingualTable (EntityId, EntityType, Locale, EntityName, ProcessDefId, ParentId, FieldName) values(").
						append(entityId).append(",").append(entityType).append(",'").append(escapeSql(locale)).append("',").
						append(WFSUtil.TO_STRING(entityName, true, dbType)).append(",").append(processDefId).append(",").
						append(parentId).append(",'").append(escapeSql(fieldName)).append("')");
					insertStmt.addBatch(queryStr.toString());
					bInsert = true;
                }
                else if(operation.equalsIgnoreCase("D")) {
                    // The delete always matches on entity, type and locale. ProcessDefId and
                    // ParentId narrow it only when positive, so with both at 0 it removes that
                    // locale for the entity under every process and parent.
                    queryStr.append("Delete from WFMultiLingualTable where EntityId = "+entityId+" and EntityType = "+entityType+" and Locale = '"+escapeSql(locale)+"'");
					if(processDefId > 0) {
						queryStr.append(" and ProcessDefId = "+processDefId);
					}
					if(parentId > 0) {
						queryStr.append(" and ParentId = "+parentId);
					}
                    deleteStmt.addBatch(queryStr.toString());
					bDelete = true;
                }
            }
            // Running deletes first means a request that deletes and re-inserts the same locale
            // ends with the new row rather than with none.
            if(bDelete) {
                int[] deleteCounts = deleteStmt.executeBatch();
                deleteStmt.close();
				deleteStmt = null;
                // An entry of exactly 0 marks the request as failed with code 400, and the loop
                // stops at the first such entry. A driver that reports Statement.SUCCESS_NO_INFO
                // (-2) does not trip this check.
                for(int j = 0; j < deleteCounts.length; j++)
                {
                    if(deleteCounts[j] == 0) {
                        mainCode = 400;
                        subCode  = 0;
                        subject  = WFSErrorMsg.getMessage(mainCode);
                        descr    = WFSErrorMsg.getMessage(subCode);
                        errType	= "TEMPORARY";
                        break;
                    }
                }
            }
            // The insert batch still runs after a failed delete check. Its rows are discarded by
            // the rollback in finally, because the commit only happens when mainCode is 0.
            if(bInsert) {
                int[] insertCounts = insertStmt.executeBatch();
                insertStmt.close();
				insertStmt = null;
                for(int j = 0; j < insertCounts.length; j++)
                {
                    if(insertCounts[j] == 0) {
                        mainCode = 400;
                        subCode  = 0;
                        subject  = WFSErrorMsg.getMessage(mainCode);
                        descr    = WFSErrorMsg.getMessage(subCode);
                        errType	= "TEMPORARY";
                        break;
                    }
                }
            }
			// Sets LastModifiedOn to the database's current-date expression, but only when
			// UpdateCache is Y and processDefId is positive. A processDefId taken from a type 1
			// entity also qualifies.
			if(updateCache && processDefId > 0) {
				PreparedStatement pstmt = con.prepareStatement("Update ProcessDefTable set LastModifiedOn = "+WFSUtil.getDate(dbType)+" where ProcessDefId = ?");
				// The inner finally closes the prepared statement even when the update throws,
				// before the outer catch handles the exception.
				try {
					pstmt.setInt(1, processDefId);
					pstmt.executeUpdate();
				} finally {
					pstmt.close();
				}
			}
        }
		else {
            mainCode	= 11;
            subCode		= 0;
            subject		= WFSErrorMsg.getMessage(mainCode);
            descr		= WFSErrorMsg.getMessage(subCode);
            errType		= "TEMPORARY";
        }

		// A commit happens only on full success. Turning auto-commit back on here is what makes
		// the finally block skip its rollback.
		if(mainCode == 0) {
            if (!con.getAutoCommit()) {
                con.commit();
                con.setAutoCommit(true);
            }
            outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("WFSetMultiLingual"));
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
            outputXML.append(xmlGen.closeOutputFile("WFSetMultiLingual"));
        }
	}
	catch(SQLException e)
	{
		// SQL errors become FATAL with main code 15 and sub code 801. A non-zero vendor code puts
		// the driver message into descr; with code 0, only SQL state 08S01 gets a description,
		// built by JTSSQLError.
		WFSUtil.printErr(engine,"",e);
		mainCode	= 15;
        subCode		= 801;
        subject		= WFSErrorMsg.getMessage(mainCode);
        errType		= "FATAL";
		if(e.getErrorCode() == 0)
        {
            if(e.getSQLState().equalsIgnoreCase("08S01"))
			{
                descr	= (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() +")";
			}
        }
        else
		{
            descr	= e.getMessage();
		}
	}
	catch(NullPointerException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 803;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	catch(JTSException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= e.getErrorCode();
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.getMessage();
	}
	catch(Exception e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 804;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	catch(Error e)
	{
        WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 804;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	finally
	{
		// The rollback runs whenever auto-commit is still off. After a commit that only happens on
		// failure paths, where it undoes batched deletes, inserts and the LastModifiedOn update.
		try
		{
            if (!con.getAutoCommit()) {
			    con.rollback();
                con.setAutoCommit(true);
		    }
        }
			catch(Exception e)
		{
                    WFSUtil.printErr(engine,"",e);
		}
		// Each statement is closed in its own try and a failure is only logged, so one close error
		// cannot skip the other close or the final throw.
		try
		{
            if (deleteStmt != null) {
                deleteStmt.close();
				deleteStmt = null;
            }
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engine,"",e);
		}
        try {
            if (insertStmt != null) {
                insertStmt.close();
				insertStmt = null;
            }
        } catch (Exception e) {
            WFSUtil.printErr(engine,"",e);
        }
		
		// Throwing here, after cleanup, sends every error path to the caller as a WFSException,
		// including paths that set mainCode without any exception.
		if(mainCode != 0)
			throw new WFSException(mainCode,subCode,errType,subject,descr);

	}
		// Reached only with mainCode 0, which is the only case where outputXML has been built.
		return outputXML.toString();
	}

    /**
     * Lists every locale and name stored for one entity. EntityId, EntityType and ProcessDefId are
     * echoed ahead of an Entities element with one Entity per row, and an entity with no rows is
     * reported as main code 18 instead of an empty list.
     */
    public String WFGetMultiLingualDefinition(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
                                        throws JTSException, WFSException
    {
        StringBuffer outputXML				= null;
        int mainCode						= 0;
		int subCode							= 0;
        String descr						= null;
        String subject						= null;
		String errType						= "TEMPORARY";
		boolean present						= false;
        PreparedStatement pstmt		        = null;
        ResultSet rs				        = null;
        StringBuffer queryStr				= new StringBuffer(100);
        StringBuffer entitiesXml			= new StringBuffer(100);
        String engine	                    = xmlParser.getValueOf("EngineName");


	try
	{

        int sessionId 					= xmlParser.getIntOf("SessionId", 0, false);
		int entityId 					= xmlParser.getIntOf("EntityId", 0, false);
        int entityType					= xmlParser.getIntOf("EntityType", 0, false);
        int processDefId 				= xmlParser.getIntOf("ProcessDefId", 0, true);
        int queueId 					= xmlParser.getIntOf("QueueId", 0, true);
        int activityId					= xmlParser.getIntOf("ActivityId", 0, true);
		// Unlike WFSetMultiLingual, QueueId here defaults to 0 and must be positive, so QueueId 0
		// with ActivityId 7 gives parentId 7.
		int parentId 					= (queueId > 0)? queueId : (activityId > 0)? activityId : 0;

        WFParticipant participant		= WFSUtil.WFCheckSession(con,sessionId);

		if(participant != null)
		{
            entitiesXml.append(xmlGen.writeValueOf("EntityId", String.valueOf(entityId)));
            entitiesXml.append(xmlGen.writeValueOf("EntityType", String.valueOf(entityType)));
            entitiesXml.append(xmlGen.writeValueOf("ProcessDefId", String.valueOf(processDefId)));
			// Entities is opened before the query and closed after it, but this text is only sent
			// when at least one row was found.
			entitiesXml.append("\n<Entities>");
            queryStr.append("Select Locale, EntityName from WFMultiLingualTable where EntityId = ? and EntityType = ?");
			if(processDefId > 0) {
				queryStr.append(" and ProcessDefId = ?");
			}
			if(parentId > 0) {
				queryStr.append(" and ParentId = ?");
			}
            pstmt = con.prepareStatement(queryStr.toString());
            pstmt.setInt(1, entityId);
            pstmt.setInt(2, entityType);
			// Placeholder positions shift with the optional filters, in the order the clauses were
			// appended. With processDefId 5 and parentId 9 the values take positions 3 and 4; with
			// only parentId 9, it takes position 3.
			if(processDefId > 0) {
				pstmt.setInt(3, processDefId);
			}
            if (processDefId > 0 && parentId > 0) {
                pstmt.setInt(4, parentId);
            }
            else if (parentId > 0) {
                pstmt.setInt(3, parentId);
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                present = true;
                String locale           = rs.getString(1);
                String entityName       = rs.getString(2);
                entitiesXml.append("\n<Entity>");
                // String.valueOf writes a null column as the text null instead of failing.
                entitiesXml.append(xmlGen.writeValueOf("Locale", String.valueOf(locale)));
                entitiesXml.append(xmlGen.writeValueOf("EntityName", String.valueOf(entityName)));
                entitiesXml.append("\n</Entity>");
            }
            // Both are closed and nulled on the success path, so the finally block finds nothing
            // left to close.
            if (rs != null) {
                rs.close();
                rs = null;
            }
            pstmt.close();
            pstmt = null;
			entitiesXml.append("\n</Entities>");

            if (!present) {
                mainCode    = 18;
                subCode        = 0;
                subject        = WFSErrorMsg.getMessage(mainCode);
                descr        = WFSErrorMsg.getMessage(subCode);
                errType        = "TEMPORARY";
            }
        }
		else {
            mainCode	= 11;
            subCode		= 0;
            subject		= WFSErrorMsg.getMessage(mainCode);
            descr		= WFSErrorMsg.getMessage(subCode);
            errType		= "TEMPORARY";
        }

		if(mainCode == 0) {
            outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("WFGetMultiLingualDefinition"));
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
			outputXML.append(entitiesXml);
            outputXML.append(xmlGen.closeOutputFile("WFGetMultiLingualDefinition"));
        }
	}
	catch(SQLException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 15;
        subCode		= 801;
        subject		= WFSErrorMsg.getMessage(mainCode);
        errType		= "FATAL";
		// Same error mapping as in WFSetMultiLingual: only a non-zero vendor code or SQL state
		// 08S01 fills descr.
		if(e.getErrorCode() == 0)
        {
            if(e.getSQLState().equalsIgnoreCase("08S01"))
			{
                descr	= (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() +")";
			}
        }
        else
		{
            descr	= e.getMessage();
		}
	}
	catch(NullPointerException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 803;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	catch(JTSException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= e.getErrorCode();
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.getMessage();
	}
	catch(Exception e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 804;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	catch(Error e)
	{
        WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 804;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	finally
	{
		try
		{
            if (pstmt != null) {
                pstmt.close();
				pstmt = null;
            }
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engine,"",e);
		}
		try
		{
            if (rs != null) {
                rs.close();
				rs = null;
            }
		}
        catch(Exception e) {
            WFSUtil.printErr(engine,"",e);
        }

		if(mainCode != 0)
			throw new WFSException(mainCode,subCode,errType,subject,descr);

	}
		return outputXML.toString();
	}

    /**
     * Returns translated names in the caller's own locale, grouped by entity type into Processes,
     * Queues, Activities, Attributes, Aliases and Documents elements. ADMIN sessions keep en_US.
     * For en_US or an empty locale no query runs, and the response is a success with no entities.
     */
    public String WFGetMultiLingual(Connection con, XMLParser xmlParser, XMLGenerator xmlGen)
                                        throws JTSException, WFSException
    {
        StringBuffer outputXML				= null;
        int mainCode						= 0;
		int subCode							= 0;
        String descr						= null;
        String subject						= null;
		boolean present						= false;
		String errType						= "TEMPORARY";
		Statement stmt					= null;
        ResultSet rs				        = null;
        // en_US is the default and is never looked up. Only non-ADMIN participants replace it with
        // their own locale.
        String locale				        = "en_US";
        String scope				        = "";
		StringBuffer queryStr				= new StringBuffer(100);
		StringBuffer entitiesXml			= new StringBuffer(100);
        String engine	                    = xmlParser.getValueOf("EngineName");


	try
	{
        int sessionId 					= xmlParser.getIntOf("SessionId", 0, false);
		int entityType					= xmlParser.getIntOf("EntityType", 0, true);
        int processDefId 				= xmlParser.getIntOf("ProcessDefId", 0, true);
		// QueueId defaults to -1, and every queue filter below requires a positive value.
		int queueId 					= xmlParser.getIntOf("QueueId", -1, true);
		// QueueData defaults to Y, which adds all queue names to a process-wide request.
		String queueData 				= xmlParser.getValueOf("QueueData", "Y", true);

        stmt = con.createStatement();
        WFParticipant participant		= WFSUtil.WFCheckSession(con,sessionId);

		if(participant != null)
		{
            scope = participant.getscope();
            if (!(scope.equalsIgnoreCase("ADMIN"))) {
                locale = participant.getlocale();
            }

            // Types 3, 4 and 6 need a process id. Without one, the request fails with main code
            // 502 before any query runs.
            if (processDefId <= 0 && (entityType == 3 || entityType == 4 || entityType == 6)) {
                mainCode = 502;
            } else {
                if (locale != null && !locale.equalsIgnoreCase("") && !locale.equalsIgnoreCase("en_US")) {
                    // The ( 1 = 1 prefix lets every optional filter start with and. For example,
                    // locale fr_FR, processDefId 5, entityType 0, no queue and QueueData Y give
                    // where Locale = 'fr_FR' and (( 1 = 1 and ProcessDefId = 5) or (EntityType =
                    // 2)) order by EntityType.
                    queryStr.append("Select FieldName, EntityName, EntityType from WFMultiLingualTable where Locale = '" + escapeSql(locale) + "' and (( 1 = 1");
                    if (entityType > 0) {
                        queryStr.append(" and EntityType = " + entityType);
                    }
                    if (processDefId > 0) {
                        queryStr.append(" and ProcessDefId = " + processDefId);
                    }
                    // With a type given, the queue acts as the parent. Without one, both the
                    // queue's own name (type 2) and the names parented by that queue (type 5) are
                    // selected.
                    if (entityType > 0 && queueId > 0) {
                        queryStr.append(" and ParentId = " + queueId);
                    }
                    else if (queueId > 0) {
                        queryStr.append(" and ((EntityId = " + queueId + " and EntityType = 2) or (ParentId = " + queueId + " and EntityType = 5))");
                    }

                    // Queue names are OR-ed in only for a process-wide request that gives no type
                    // and no queue.
                    if (queueData.equalsIgnoreCase("Y") && processDefId > 0 && entityType < 1 && queueId <= 0) {
                        queryStr.append(") or (EntityType = 2");
                    }
                    // Ordering by EntityType is what lets the loop below write each group as one
                    // contiguous element.
                    queryStr.append(")) order by EntityType");
                    rs = stmt.executeQuery(queryStr.toString());
                    // prevtype is the previous row's type, and newTag means no group element is
                    // open. When the type rises, the open group is closed and a new one is opened;
                    // rows of types 1, 1, 2 give Processes with two Entity elements, then Queues
                    // with one. Types outside 1 to 6 get no wrapper.
                    int prevtype = 0;
                    boolean newTag = true;
                    while (rs.next()) {
                        present = true;
                        int type = rs.getInt("EntityType");
                        if (type > prevtype && !newTag) {
                            newTag = true;
                            switch (prevtype)
                            {
                            case 1:
                                entitiesXml.append("\n</Processes>");
                                break;
                            case 2:
                                entitiesXml.append("\n</Queues>");
                                break;
                            case 3:
                                entitiesXml.append("\n</Activities>");
                                break;
                            case 4:
                                entitiesXml.append("\n</Attributes>");
                                break;
                            case 5:
                                entitiesXml.append("\n</Aliases>");
                                break;
                            case 6:
                                entitiesXml.append("\n</Documents>");
                                break;
                            }
                        }
                        if (newTag) {
                            switch (type)
                            {
                            case 1:
                                entitiesXml.append("\n<Processes>");
                                newTag = false;
                                break;
                            case 2:
                                entitiesXml.append("\n<Queues>");
                                newTag = false;
                                break;
                            case 3:
                                entitiesXml.append("\n<Activities>");
                                newTag = false;
                                break;
                            case 4:
                                entitiesXml.append("\n<Attributes>");
                                newTag = false;
                                break;
                            case 5:
                                entitiesXml.append("\n<Aliases>");
                                newTag = false;
                                break;
                            case 6:
                                entitiesXml.append("\n<Documents>");
                                newTag = false;
                                break;
                            }
                        }
                        String fieldName        = rs.getString("FieldName");
                        String entityName       = rs.getString("EntityName");
                        entitiesXml.append("\n<Entity>");
                        entitiesXml.append(xmlGen.writeValueOf("FieldName", fieldName));
                        entitiesXml.append(xmlGen.writeValueOf("EntityName", entityName));
                        entitiesXml.append("</Entity>");
                        prevtype = type;
                    }
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    // Closing the statement here lets the finally block find stmt null; when
                    // locale is en_US it stays open until finally.
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }

                    // Closes the last open group. A prevtype of 0 means no rows were read, so
                    // nothing is appended.
                    switch (prevtype)
                    {
                    case 1:
                        entitiesXml.append("\n</Processes>");
                        break;
                    case 2:
                        entitiesXml.append("\n</Queues>");
                        break;
                    case 3:
                        entitiesXml.append("\n</Activities>");
                        break;
                    case 4:
                        entitiesXml.append("\n</Attributes>");
                        break;
                    case 5:
                        entitiesXml.append("\n</Aliases>");
                        break;
                    case 6:
                        entitiesXml.append("\n</Documents>");
                        break;
                    }
                    // A non-default locale with no stored names is an error (main code 18), not an
                    // empty result.
                    if (!present) {
                        mainCode = 18;
                        subCode = 0;
                        subject = WFSErrorMsg.getMessage(mainCode);
                        descr = WFSErrorMsg.getMessage(subCode);
                        errType = "TEMPORARY";
                    }
                }
            }
        }
		else {
            mainCode		= 11;
            subCode			= 0;
            subject			= WFSErrorMsg.getMessage(mainCode);
            descr			= WFSErrorMsg.getMessage(subCode);
            errType			= "TEMPORARY";
        }

		if(mainCode == 0) {
			outputXML = new StringBuffer(500);
            outputXML.append(xmlGen.createOutputFile("WFGetMultiLingual"));
            outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>");
            outputXML.append(entitiesXml+"\n");
            outputXML.append(xmlGen.closeOutputFile("WFGetMultiLingual"));
        }
	}
	catch(SQLException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 15;
        subCode		= 801;
        subject		= WFSErrorMsg.getMessage(mainCode);
        errType		= "FATAL";
		if(e.getErrorCode() == 0)
        {
            if(e.getSQLState().equalsIgnoreCase("08S01"))
			{
                descr	= (new JTSSQLError(e.getSQLState())).getMessage() + "(SQL State : " + e.getSQLState() +")";
			}
        }
        else
		{
            descr	= e.getMessage();
		}
	}
	catch(NullPointerException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 803;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	catch(JTSException e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= e.getErrorCode();
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.getMessage();
	}
	catch(Exception e)
	{
		WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 804;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	catch(Error e)
	{
        WFSUtil.printErr(engine,"",e);
		mainCode	= 400;
		subCode		= 804;
		subject		= WFSErrorMsg.getMessage(mainCode);
		errType		= "TEMPORARY";
		descr		= e.toString();
	}
	finally
	{

		try
		{
            if (stmt != null) {
                stmt.close();
				stmt = null;
            }
		}
		catch(Exception e)
		{
			WFSUtil.printErr(engine,"",e);
		}
		try
		{
            if (rs != null) {
                rs.close();
				rs = null;
            }
		}
        catch(Exception e) {
            WFSUtil.printErr(engine,"",e);
        }

		if(mainCode != 0)
			throw new WFSException(mainCode,subCode,errType,subject,descr);

	}
		// Reached only with mainCode 0, so outputXML is set.
		return outputXML.toString();
	}
}
