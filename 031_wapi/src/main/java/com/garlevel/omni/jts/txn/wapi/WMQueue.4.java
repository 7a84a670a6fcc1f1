package com.garlevel.omni.jts.txn.wapi;

import com.garlevel.omni.jts.cache.CachedObjectCollection;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.excp.WFSErrorMsg;
import com.garlevel.omni.jts.excp.WFSException;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.WFFindClass;
import com.garlevel.omni.jts.txn.NGOServerInterface;
import com.garlevel.omni.jts.util.WFSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WMQueue extends NGOServerInterface
{
	public String WMAddQueue(Connection con, XMLParser parser, XMLGenerator generator)
		throws JTSException, WFSException
		{
		StringBuffer			outputXML = null;
		PreparedStatement		preparedStatement = null;
		Statement				statement = null;
		ResultSet				resultSet = null;

		// Error details
		int errorCode = 0;
		int subErrorCode = 0;
		String errorMessage = null;
		String errorDetail = null;
		String escalationType = "TEMPORARY";
		
		try
		{
			// retrieve top level attributes
			int session_Id = parser.getIntOf( "SessionId" , 0 , false );
			String cabinetName = parser.getValueOf( "EngineName" , "" , false );
			String userName = "";
			String addQueueGroupName = "";
			String queueComments = parser.getValueOf( "Description" , "" , true );
			int filterOption = parser.getIntOf( "FilterOption" , 1 , true );
			String filterValue = parser.getValueOf( "FilterValue" , "" , true );
			int sortOrder = parser.getIntOf( "OrderBy", 0, true );
			
			int isAdmin = 0;
			int userId = 0;
			int dbType = ServerProperty.getReference().getDBType(parser.getValueOf("EngineName"));
			
			String streamList = parser.getValueOf( "StreamList" );
			String userList = parser.getValueOf( "UserList" );
			String groupList = parser.getValueOf( "GroupList" );
			String queueFilter = "";
			StringBuffer failureLog = new StringBuffer("");
			int queueId = 0;
			
			WFParticipant wfUser = WFSUtil.WFCheckSession(con,session_Id);

			if (wfUser != null && wfUser.gettype() == 'U')
			{
				userId = wfUser.getid();
				String participantName = wfUser.getname();

				if(con.getAutoCommit())
					con.setAutoCommit(false);

				char cQueueType = parser.getCharOf("QueueType",'\u0000',false);
				
				if(cQueueType=='U' || cQueueType=='\u0000') // User queue, created for the user given in the UserList
				{
					if(cQueueType != 'U') // A missing QueueType is rejected
						throw new WFSException( 800 , 802 , "TEMPORARY" , WFSErrorMsg.getMessage( 800 ) , WFSErrorMsg.getMessage( 802 ) );

					// Only an administrator may add a user queue
					StringBuffer isAdminXML = new StringBuffer(100);

					isAdminXML.append("<?xml version=\"1.0\"?><NGOIsAdmin_Input><Option>NGOIsAdmin</Option>");
					isAdminXML.append("<CabinetName>");
					isAdminXML.append(cabinetName);
					isAdminXML.append("</CabinetName><UserDBId>");
					isAdminXML.append(session_Id);
					isAdminXML.append("</UserDBId></NGOIsAdmin_Input>");

					parser.setInputXML( isAdminXML.toString() );
				
					String status;
					parser.setInputXML( WFFindClass.getReference().execute("NGOIsAdmin", cabinetName, con, parser, generator));
					status = parser.getValueOf("Status");
										
					if ( ! status.equals("0") )
					{	
						// Administrator check failed
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
						escalationType = "TEMPORARY";
						throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
					}
					else if ((status.equals("0"))&&((parser.getValueOf("IsAdmin")).equalsIgnoreCase("N")))
					{
						// Exception User Not Administrator
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
						escalationType = "TEMPORARY";
						throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
					}

					isAdmin = 1;
					parser.setInputXML(userList);

					userId  = parser.getIntOf("ID",userId,true);

					StringBuffer buff = new StringBuffer(" Select  Username from WFUserView ");
					buff.append(WFSUtil.getTableLockHintStr(dbType));
					buff.append(" where UserIndex = ? ");
					buff.append(WFSUtil.getQueryLockHintStr(dbType));					
					preparedStatement = con.prepareStatement(buff.toString());
					
					preparedStatement.setInt(1,userId);

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();

					if(resultSet.next())
						userName = resultSet.getString(1);
					
					addQueueGroupName = userName.trim();

					if ( resultSet != null )
						resultSet.close();
					if ( preparedStatement != null )
						preparedStatement.close();

					StringBuffer strBuff = new StringBuffer(" Select  queuename from queuedeftable  where ");
					strBuff.append( WFSUtil.TO_STRING("queuename" , false ,dbType) );
					strBuff.append(" = ");
					strBuff.append( WFSUtil.TO_STRING(WFSUtil.TO_STRING(addQueueGroupName + WfsStrings.getMessage(1),true,dbType), false ,dbType) );	
					strBuff.append(" and queuetype=");
					strBuff.append(WFSUtil.TO_STRING("U",true,dbType));
					preparedStatement = con.prepareStatement(strBuff.toString());

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();

					if(resultSet.next())
					{
						if(resultSet.getString(1)!=null)
						{
							//Queue Exists
							errorCode = 400;
							subErrorCode = 812;
							errorMessage = WFSErrorMsg.getMessage(errorCode);
							errorDetail = WFSErrorMsg.getMessage(subErrorCode);
							escalationType = "TEMPORARY";
							throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
						}
					}
					if ( resultSet != null )
						resultSet.close();
					if ( preparedStatement != null )
						preparedStatement.close();
					
					// Insert into QueueDefTable
					preparedStatement = con.prepareStatement(" Insert into QueueDefTable (queuename,queuetype,comments) values ( ? , " + WFSUtil.TO_STRING("U",true,dbType) + " , ? ) ");

					WFSUtil.DB_SetString(1,addQueueGroupName.trim() + WfsStrings.getMessage(1), preparedStatement,dbType);

					if( queueComments.equals("") )
						preparedStatement.setNull(2, java.sql.Types.CHAR);
					else
						WFSUtil.DB_SetString(2,queueComments, preparedStatement,dbType);

					preparedStatement.executeUpdate();
					
					if( preparedStatement != null )
						preparedStatement.close();
					
					preparedStatement = con.prepareStatement(" Select QueueID from QueueDefTable where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING( WFSUtil.TO_STRING(addQueueGroupName.trim() + WfsStrings.getMessage(1),true,dbType),false,dbType ) + " and QueueType = " + WFSUtil.TO_STRING("U" , true,dbType) );
			
					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();
					
					if(resultSet.next())
					{
						queueId = resultSet.getInt(1);
					}
					if ( resultSet != null )
						resultSet.close();
					if ( preparedStatement != null )
						preparedStatement.close();
					
					// Associate the user with the user queue; the UserList is not processed for it
					preparedStatement = con.prepareStatement(" Insert into QueueUserTable (QueueId, Userid, AssociationType, AssignedTillDatetime ) values (? , ? , 0 , null )");
					preparedStatement.setInt(1, queueId);
					preparedStatement.setInt(2, userId);

					preparedStatement.executeUpdate();
					
					if( preparedStatement != null )
						preparedStatement.close();
			
					// Add a document for the queue in the queue folder of the cabinet
					try
					{			
						String motherIndex = "0";

						// Queue folder index of the cabinet, from the cache
						motherIndex = (String) CachedObjectCollection.getReference().getCacheObject(con,cabinetName,0,"com.garlevel.omni.jts.cache.WFCabinetPropertyCache","QueueFolder").getData();
						
						if( motherIndex == null || Integer.parseInt(motherIndex) == 0)
						{											
							//Exception Please Wait for Some Time or Contact Admin
							errorCode = 830;
							subErrorCode = 0;
							errorMessage = WFSErrorMsg.getMessage(errorCode);
							errorDetail = WFSErrorMsg.getMessage(subErrorCode);
							escalationType = "TEMPORARY";							
						}
						StringBuffer insDocTabBuff = new StringBuffer(100);
						String docIndex = "";
						if(dbType != 1)
						{
							docIndex = WFSUtil.nextVal(con,"DocumentId",dbType);
						}
						// Creating the db document for the queue
						if(dbType == 1)
						{
							insDocTabBuff.append("Insert Into PDBDocument (VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1, getDate(),getDate(), getDate(), 0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");

						}
						else if(dbType == 2)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Commnt, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1 , ").append(WFSUtil.getDate(dbType));
							insDocTabBuff.append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ");
							insDocTabBuff.append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 'N', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 4)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1, ").append(WFSUtil.getDate(dbType));
							insDocTabBuff.append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ");
							insDocTabBuff.append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 3)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(addQueueGroupName.trim() + "'" + WfsStrings.getMessage(1));
							insDocTabBuff.append("', 1, current_timestamp, current_timestamp, current_timestamp, 0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");
							insDocTabBuff.append("'N', null, '', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,U" + userId + "#010000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}	

						statement = con.createStatement();
						statement.execute(insDocTabBuff.toString());

						if(dbType == 1)
						{
							statement.execute("Select @@IDENTITY");
							resultSet = statement.getResultSet();
							if(resultSet != null && resultSet.next())
							{
								docIndex = resultSet.getString(1);				
								resultSet.close();
							}
						}

						// Next document order number in the queue folder
						StringBuffer docContentString = new StringBuffer(100);
						strBuff = new StringBuffer("select ");
						strBuff.append(WFSUtil.isnull("max(DocumentOrderNo)","0",dbType));
						strBuff.append(" + 1 from PDBDocumentcontent where ParentFolderIndex= ");
						strBuff.append(motherIndex);
						statement.execute(strBuff.toString());
						ResultSet innerResultSet = statement.getResultSet();

						int maxCount = 0;
						
						if(innerResultSet.next())
						{
							maxCount = innerResultSet.getInt(1);					
						}

						docContentString.append("Insert Into PDBDocumentContent\t");
						docContentString.append("(ParentFolderIndex, DocumentIndex, FiledBy, FiledDatetime,");
						docContentString.append("DocumentOrderNo, RefereceFlag, DocStatus ) ");
						docContentString.append("values(").append(motherIndex);
						docContentString.append(",").append(docIndex);
						docContentString.append(", 1, " ).append(WFSUtil.getDate(dbType)).append(",");
						docContentString.append(maxCount);
						docContentString.append(", 'O', 'A')");				
						
						statement.execute(docContentString.toString());

						addQueueGroupName = addQueueGroupName.trim() + WfsStrings.getMessage(1);
					}
					catch(SQLException exp)
					{
						WFSUtil.printErr("",exp);
						errorCode = 400;
						subErrorCode = 801;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						escalationType = "FATAL";
						errorDetail = exp.getMessage();
					}
					catch(Exception exp)
					{
						WFSUtil.printErr("",exp);
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
						escalationType = "TEMPORARY";
					}
					// Error while creating the queue document
					if(errorCode != 0)
						throw new WFSException( errorCode , subErrorCode ,escalationType, errorMessage,errorDetail);
		
				}
				else
				{
					if(cQueueType=='I')
					{
						filterOption = 1;
						filterValue = "";
					}
					else if(cQueueType == 'N' || cQueueType == 'n')
					{
						queueFilter = parser.getValueOf("QueueFilter", "", true);	
					}

					addQueueGroupName = parser.getValueOf( "QueueName" , "" , false );

					// retrieve reassignment flag
					char reAssignFlag = parser.getCharOf ( "AllowReassignment" , 'N' ,  true );

					// Check for duplicate queues
					preparedStatement = con.prepareStatement(" Select * from QueueDefTable where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING(WFSUtil.TO_STRING(addQueueGroupName, true,dbType),false,dbType ));

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();

					if (resultSet.next())
					{
						if ( resultSet != null )
							resultSet.close();
						if ( preparedStatement !=null )
							preparedStatement.close();
						//   Queue already exists Exception
						throw new WFSException( 400 , 812 ,"TEMPORARY", WFSErrorMsg.getMessage( 400 ),WFSErrorMsg.getMessage ( 812 ) );
					}
					
					if( resultSet != null)
						resultSet.close();
					if( preparedStatement != null)
						preparedStatement.close();

					// Inserting information into QueueDefTable
					preparedStatement = con.prepareStatement(" Insert into QueueDefTable (queuename,queuetype,comments,allowReassignment, filterOption , filterValue , OrderBy, QueueFilter) Values (?, ? ,? , ? , ? , ? , ?, ?) ");
					
					WFSUtil.DB_SetString(1,addQueueGroupName.trim(),preparedStatement,dbType);
					WFSUtil.DB_SetString(2,String.valueOf(cQueueType),preparedStatement,dbType);

					if( queueComments.equals("") )
						preparedStatement.setNull(3, java.sql.Types.CHAR);
					else
						WFSUtil.DB_SetString(3,queueComments, preparedStatement,dbType);
					
					WFSUtil.DB_SetString(4,String.valueOf(reAssignFlag), preparedStatement,dbType);
					preparedStatement.setInt(5,filterOption);
					WFSUtil.DB_SetString(6,filterValue, preparedStatement,dbType);
					
					if(sortOrder > 0)
						preparedStatement.setInt(7,sortOrder);
					else
						preparedStatement.setNull(7,java.sql.Types.INTEGER);	
					
					if(queueFilter.equals(""))
						preparedStatement.setNull(8,java.sql.Types.VARCHAR);
					else
						WFSUtil.DB_SetString(8,queueFilter, preparedStatement,dbType);
					
					preparedStatement.executeUpdate();
					preparedStatement.close();
					
					// Add a document for the queue in the queue folder of the cabinet
					
					try
					{			
						String motherIndex = "0";
						// Getting the queue folder index using CachedObjectCollection
						motherIndex = (String) CachedObjectCollection.getReference().getCacheObject(con,cabinetName,0,"com.garlevel.omni.jts.cache.WFCabinetPropertyCache","QueueFolder").getData();
						
						if( motherIndex == null || Integer.parseInt(motherIndex) == 0)
						{	
							// Exception Please Wait for Some Time or Contact Admin
							errorCode = 830;
							subErrorCode = 0;
							errorMessage = WFSErrorMsg.getMessage(errorCode);
							errorDetail = WFSErrorMsg.getMessage(subErrorCode);
							escalationType = "TEMPORARY";							
						}

						StringBuffer insDocTabBuff = new StringBuffer(100);

						String docIndex = "";
						if(dbType != 1)
						{
							docIndex = WFSUtil.nextVal(con,"DocumentId",dbType);
						}
						if(dbType == 1)
						{
							insDocTabBuff.append("Insert Into PDBDocument (VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(1.0, 'Original','");
							insDocTabBuff.append(WFSUtil.replace(addQueueGroupName,"'","''"));
							insDocTabBuff.append("', ").append(userId).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,', 'not defined',");
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 2)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, Commnt, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(WFSUtil.replace(addQueueGroupName,"'","''")).append("', ").append(userId).append(", ");
							insDocTabBuff.append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 'N', ").append(WFSUtil.TO_DATE("2099-12-12 00:00:00",true,dbType)).append(", 0, 'N',0, null, 'G1#000000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 4)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values( ").append(docIndex).append(", 1.0, 'Original','");
							insDocTabBuff.append(WFSUtil.replace(addQueueGroupName,"'","''")).append("', ").append(userId).append(", ");
							insDocTabBuff.append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}
						else if(dbType == 3)
						{
							insDocTabBuff.append("Insert Into PDBDocument (DocumentIndex, VersionNumber, VersionComment, Name, Owner, CreatedDateTime,");
							insDocTabBuff.append("RevisedDateTime, AccessedDateTime, DataDefinitionIndex,Versioning, AccessType, DocumentType, CreatedbyApplication,");
							insDocTabBuff.append("CreatedbyUser, ImageIndex, VolumeId, NoOfPages, DocumentSize,FTSDocumentIndex, ODMADocumentIndex, HistoryEnableFlag,");
							insDocTabBuff.append("DocumentLock, LockByUser, comment, Author, TextImageIndex,TextVolumeId, FTSFlag, DocStatus, ExpiryDateTime,FinalizedFlag,");
							insDocTabBuff.append("FinalizedDateTime, FinalizedBy, CheckOutstatus,CheckOutbyUser, UseFulData, ACL, PhysicalLocation, ACLMoreFlag,AppName, MainGroupId,");
							insDocTabBuff.append("PullPrintFlag, ThumbNailFlag,LockMessage )");
							insDocTabBuff.append(" values(").append(docIndex).append(", 1.0, 'Original',");
							insDocTabBuff.append(WFSUtil.TO_STRING(addQueueGroupName,true,dbType)).append(", ").append(userId).append(", ");
							insDocTabBuff.append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append(WFSUtil.getDate(dbType)).append(", ").append("0,'N', 'S', 'N', 0, 1, -1, -1, 0, 0,0, 'not defined', 'N',");					
							insDocTabBuff.append("'N', null, 'queue_queue', 'supervisor', 0, 0, 'XX', 'A', '2099-12-12 00:00:00.000', 'N', '2099-12-12 00:00:00.000', 0, 'N',0, null, 'G1#000000,', 'not defined',");					
							insDocTabBuff.append("'N','txt', 0, 'N', 'N', null)");
						}


						statement = con.createStatement();
						statement.execute(insDocTabBuff.toString());

						if(dbType == 1)
						{
							statement.execute("Select @@IDENTITY");
							resultSet = statement.getResultSet();
							if(resultSet != null && resultSet.next())
							{
								docIndex = resultSet.getString(1);				
								resultSet.close();
							}
						}

						StringBuffer docContentString = new StringBuffer(100);
						StringBuffer strBuff = new StringBuffer("select ");
						strBuff.append(WFSUtil.isnull("max(DocumentOrderNo)","0",dbType));
						strBuff.append(" + 1 from PDBDocumentcontent where ParentFolderIndex= ");
						strBuff.append(motherIndex);
						statement.execute(strBuff.toString());
						ResultSet innerResultSet = statement.getResultSet();

						int maxCount = 0;
						
						if(innerResultSet.next())
						{
							maxCount = innerResultSet.getInt(1);					
						}

						docContentString.append("Insert Into PDBDocumentContent\t");
						docContentString.append("(ParentFolderIndex, DocumentIndex, FiledBy, FiledDatetime,");
						docContentString.append("DocumentOrderNo, RefereceFlag, DocStatus ) ");
						docContentString.append("values(").append(motherIndex);
						docContentString.append(",").append(docIndex);						
						docContentString.append(", 1, " ).append(WFSUtil.getDate(dbType)).append(",");
						docContentString.append(maxCount);
						docContentString.append(", 'O', 'A')");				
						
						statement.execute(docContentString.toString());
						
					}
					catch(SQLException exp)
					{
						WFSUtil.printErr("",exp);
						errorCode = 400;
						subErrorCode = 801;
						errorMessage = WFSErrorMsg.getMessage( errorCode );
						escalationType = "FATAL";	
						errorDetail = exp.getMessage();
					}
					catch(Exception exp)
					{	
						WFSUtil.printErr("",exp);
						errorCode = 830;
						subErrorCode = 0;
						errorMessage = WFSErrorMsg.getMessage(errorCode);
						escalationType = "TEMPORARY";
						errorDetail = WFSErrorMsg.getMessage(subErrorCode);
					}
					// Error while creating the queue document
					if(errorCode != 0)
						throw new WFSException(errorCode , subErrorCode ,escalationType, errorMessage,errorDetail);

					// Fetching the QueueId from the QueueDefTable
					preparedStatement = con.prepareStatement(" Select QueueID from QueueDefTable where " + WFSUtil.TO_STRING("QueueName",false,dbType) + " = " + WFSUtil.TO_STRING( WFSUtil.TO_STRING(addQueueGroupName,true,dbType),false,dbType ) + " and QueueType = " + WFSUtil.TO_STRING(cQueueType + "",true,dbType) );

					preparedStatement.execute();
					resultSet = preparedStatement.getResultSet();
					
					if(resultSet.next())
						queueId = resultSet.getInt(1);
					if( resultSet != null)
						resultSet.close();
					if( preparedStatement != null)
						preparedStatement.close();
				}
				
				StringBuffer strBuff = new StringBuffer(100);

				// Creates WFWORKLIST_QUEUEID view in the database
				strBuff.append("Create view WFWorklistView_").append(queueId).append(" AS Select Worklisttable.ProcessInstanceId,Worklisttable.ProcessInstanceId as ProcessInstanceName,");
				strBuff.append(" Worklisttable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
				strBuff.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
				strBuff.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
				strBuff.append(" IntroducedBy,AssignedUser, Worklisttable.WorkItemId,QueueName,AssignmentType,");
				strBuff.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, ");
				strBuff.append(" NULL as TurnaroundTime,");
				strBuff.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
				strBuff.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
				strBuff.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4  ");

				strBuff.append(" from Worklisttable").append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where ");
				strBuff.append(" Worklisttable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
				strBuff.append(" and Worklisttable.Workitemid = QueueDatatable.Workitemid ");
				strBuff.append(" and Worklisttable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
				strBuff.append((queueId==0)?"":"AND Q_QueueId="+queueId);

				strBuff.append(" union all Select Workinprocesstable.ProcessInstanceId,Workinprocesstable.ProcessInstanceId as ProcessInstanceName,");
				strBuff.append(" Workinprocesstable.ProcessDefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus, ");
				strBuff.append(" LockStatus,LockedByName,ValidTill,CreatedByName,ProcessInstanceTable.CreatedDateTime,");
				strBuff.append(" Statename, CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,");
				strBuff.append(" IntroducedBy,AssignedUser, Workinprocesstable.WorkItemId,QueueName,AssignmentType,");
				strBuff.append(" ProcessInstanceState,QueueType,Status,Q_QueueID, ");
				strBuff.append(" NULL as TurnaroundTime,");
				strBuff.append(" ReferredByname, 0 as ReferTo, Q_UserID,FILTERVALUE,Q_StreamId,CollectFlag,");
				strBuff.append(" QueueDataTable.ParentWorkItemId,ProcessedBy,LastProcessedBy,ProcessVersion,");
				strBuff.append(" WORKITEMSTATE, PREVIOUSSTAGE, ExpectedWorkitemDelay,VAR_INT1,VAR_INT2,VAR_INT3,VAR_INT4,VAR_INT5,VAR_INT6,VAR_INT7,VAR_INT8,VAR_LONG1,VAR_LONG2,VAR_LONG3,VAR_LONG4  ");

				strBuff.append(" from Workinprocesstable").append(WFSUtil.getTableLockHintStr(dbType)).append(",ProcessInstanceTable").append(WFSUtil.getTableLockHintStr(dbType)).append(",QueueDatatable").append(WFSUtil.getTableLockHintStr(dbType)).append(" where ");
				strBuff.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
				strBuff.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
				strBuff.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
				strBuff.append((queueId==0)?"":"AND Q_QueueId="+queueId);
				
				preparedStatement = con.prepareStatement(strBuff.toString());

				preparedStatement.execute();
				
				strBuff = new StringBuffer(100);

				//creates WFSEARCHQUEUE_view view in the database
				strBuff.append(" Create view WFSearchView_").append(queueId).append(" as Select queueview.ProcessInstanceId,queueview.QueueName,queueview.ProcessName,");
				strBuff.append(" ProcessVersion,queueview.ActivityName, statename, queueview.CheckListCompleteFlag, ");
				strBuff.append(" queueview.AssignedUser,queueview.EntryDateTime,queueview.ValidTill,queueview.workitemid,");
				strBuff.append(" queueview.prioritylevel, queueview.parentworkitemid,queueview.processdefid,");
				strBuff.append(" queueview.ActivityId,queueview.InstrumentStatus,queueview.LockStatus,queueview.LockedByName,");
				strBuff.append(" queueview.CreatedByName,queueview.CreatedDateTime, queueview.LockedTime,");
				strBuff.append(" queueview.IntroductionDateTime,queueview.IntroducedBy ,queueview.assignmenttype,");
				strBuff.append(" queueview.processinstancestate, queueview.queuetype , Status ,Q_QueueId , ");
				strBuff.append(" NULL as TurnaroundTime, ");
				strBuff.append(" ReferredByName ,");
				strBuff.append(" ReferredToName , ExpectedProcessDelayTime , ExpectedWorkItemDelayTime,  ProcessedBy ,Q_UserID , ");
				strBuff.append(" WorkItemState from queueview").append(WFSUtil.getTableLockHintStr(dbType)).append(" ").append((queueId==0)?"":"WHERE Q_QueueId="+queueId);
				
				preparedStatement = con.prepareStatement(strBuff.toString());

				preparedStatement.execute();

				strBuff = new StringBuffer(100);

				// Creates WFWORKINPROCESS_QUEUEID view in the database

				strBuff.append("Create view WFWorkinProcessView_").append(queueId).append(" AS Select WorkinProcesstable.ProcessInstanceId,WorkinProcesstable.ProcessInstanceId as WorkItemName,");
				strBuff.append(" WorkinProcesstable.ProcessdefId,ProcessName,ActivityId,ActivityName,PriorityLevel,InstrumentStatus,");
				strBuff.append(" LockStatus,LockedByName,Validtill,CreatedByName,ProcessInstanceTable.CreatedDateTime,Statename,");
				strBuff.append(" CheckListCompleteFlag,EntryDateTime,LockedTime,IntroductionDateTime,IntroducedBy, AssignedUser, ");
				strBuff.append(" WorkinProcesstable.WorkItemId,QueueName,AssignmentType,ProcessInstanceState,QueueType,Status,Q_QueueId,");
				strBuff.append(" NULL as TurnaroundTime,");
				strBuff.append("ReferredByname,0 as ReferTo, guid,Q_userId ");

				strBuff.append(" from Workinprocesstable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" ,ProcessInstanceTable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" ,QueueDatatable ").append(WFSUtil.getTableLockHintStr(dbType)).append(" where ");
				strBuff.append(" Workinprocesstable.ProcessInstanceid = QueueDatatable.ProcessInstanceId ");
				strBuff.append(" and Workinprocesstable.Workitemid = QueueDatatable.Workitemid ");
				strBuff.append(" and Workinprocesstable.ProcessInstanceid = ProcessInstanceTable.ProcessInstanceId ");
				strBuff.append((queueId==0)?"":"AND Q_QueueId="+queueId);
				
				preparedStatement = con.prepareStatement(strBuff.toString());

				preparedStatement.execute();				

				int totalAddedStreams = 0;

				StringBuffer adminLogBuff = new StringBuffer(100);
				String objects = "";

				adminLogBuff.append(new StringBuffer().append("<QueueName>").append(addQueueGroupName.trim()).append("</QueueName>").toString());
				if(!streamList.equals(""))
				{
					int totalStreams = 0;
					int streamId = 0;				
					int processDefId = 0;
					int activityId = 0;
					int currentIndex = 0;
					int endIndex = 0;

					failureLog.append("<FailedStreams>\n");
					parser.setInputXML(streamList);

					totalStreams = parser.getNoOfFields("StreamInfo");	

					while( totalStreams > 0 )
					{

						currentIndex = parser.getStartIndex("StreamInfo" , endIndex , 0 );
						endIndex =  parser.getEndIndex( "StreamInfo" , currentIndex , 0 );
						streamId = Integer.parseInt( parser.getValueOf( "ID" ,  currentIndex , endIndex ) );	
						processDefId = Integer.parseInt(parser.getValueOf("ProcessDefinitionID",  currentIndex , endIndex ) );
						activityId = Integer.parseInt(parser.getValueOf("ActivityId",  currentIndex , endIndex ) );
						
						// Searching the StreamId in the StreamDefTable
						preparedStatement = con.prepareStatement(" Select StreamId, StreamName from StreamDefTable where StreamID = ? and ProcessDefId = ? and ActivityId = ? " );

						preparedStatement.setInt(1,streamId);
						preparedStatement.setInt(2,processDefId);
						preparedStatement.setInt(3,activityId);
						
						preparedStatement.execute();
						resultSet = preparedStatement.getResultSet();

						if (resultSet.next() )
						{
							objects = resultSet.getString(2);
							resultSet.close();
					
							// Getting Activity Name for the Admin Log
							ResultSet resultSetActivity = statement.executeQuery(" Select activityName from activityTable where ProcessDefId = " + processDefId + " and ActivityId = " + activityId );

							if ( resultSetActivity.next() )
							{
								if (objects.equalsIgnoreCase("Default"))
									objects = resultSetActivity.getString(1);
								else
									objects = resultSetActivity.getString(1).trim() + "." + objects.trim();
							}
							if( resultSetActivity != null)
								resultSetActivity.close();
							preparedStatement.close();

							// Check that the stream is not yet assigned to a queue
							preparedStatement = con.prepareStatement(" Select distinct(1) from processdeftable where not exists ( select queueid from queuestreamtable where StreamID = ? and ProcessDefId = ? and ActivityId = ? ) ");
							
							preparedStatement.setInt(1,streamId);
							preparedStatement.setInt(2,processDefId);
							preparedStatement.setInt(3,activityId);
							
							preparedStatement.execute();
							resultSet = preparedStatement.getResultSet();
							
							int result=0;
							
							if(resultSet.next())
								result = resultSet.getInt(1);
							
							preparedStatement.close();
							
							if( result == 1)
							{
								// creates the mapping from the StreamTable to the QueueStreamTable , so that we come to know 
								// that which QueueId contains the streams

								preparedStatement = con.prepareStatement( new StringBuffer(" Insert into QueueStreamTable ").append(" Select ProcessDefId , ActivityId , StreamID , ").append(queueId).append(" from StreamDefTable where ProcessDefId = ? and ActivityId  = ? and  StreamID = ?  ").toString());

								preparedStatement.setInt(1,processDefId);
								preparedStatement.setInt(2,activityId);
								preparedStatement.setInt(3,streamId);
								
								int queueCount = preparedStatement.executeUpdate();
								
								preparedStatement.close();
								
								// Nothing inserted: report the stream as failed
								
								if( queueCount == 0 )
								{
									failureLog.append("<StreamInfo>\n");
									failureLog.append(generator.writeValueOf("ID", String.valueOf(streamId)));
									failureLog.append(generator.writeValueOf("ProcessDefinitionID", String.valueOf(processDefId)));
									failureLog.append(generator.writeValueOf("ActivityId", String.valueOf(activityId)));
									failureLog.append("</StreamInfo>\n");
								}
								else
								{
									statement = con.createStatement();

									int activityCreated = 0;
	
									activityCreated += statement.executeUpdate( addActivityInQueue("WorkListTable",queueId,cQueueType + "",processDefId, activityId , streamId, dbType ) );
		
									activityCreated += statement.executeUpdate( addActivityInQueue("WorkInProcessTable",queueId,cQueueType + "",processDefId, activityId , streamId, dbType ) );

									activityCreated += statement.executeUpdate( addActivityInQueue("PendingWorkListTable",queueId,cQueueType + "",processDefId, activityId , streamId, dbType ) );

									// building the admin log string buffer
									if(totalAddedStreams++ == 0)
										adminLogBuff.append("<StreamList>");

									adminLogBuff.append(new StringBuffer().append("<ActivityId>").append(activityId).append("</ActivityId>").toString());
									adminLogBuff.append(new StringBuffer().append("<StreamId>").append(streamId).append("</StreamId>").toString());
									adminLogBuff.append(new StringBuffer().append("<StreamName>").append(objects.trim()).append("</StreamName>").toString());
								}
							}
						}
						else
						{
							if ( resultSet != null )
								resultSet.close();
							if ( preparedStatement != null )
								preparedStatement.close();

							failureLog.append("<StreamInfo>\n");
							failureLog.append(generator.writeValueOf("ID", String.valueOf(streamId)));
							failureLog.append(generator.writeValueOf("ProcessDefinitionID", String.valueOf(processDefId)));
							failureLog.append(generator.writeValueOf("ActivityId", String.valueOf(activityId)));
							failureLog.append("</StreamInfo>\n");
						}
						totalStreams--; 
					}
					if(totalAddedStreams > 0)
					{
						adminLogBuff.append("</StreamList>");
						WFSUtil.genAdminLog(cabinetName, con, 62, processDefId, queueId, addQueueGroupName.trim(), wfUser.getid(), participantName, 0, WFSUtil.replace(adminLogBuff.toString(),"'","''"),null, null);
					}
					failureLog.append("</FailedStreams>\n");
				}

				StringBuffer interAdminLogBuff = new StringBuffer(100); // Intermediate Admin Log
				objects = "";
				interAdminLogBuff.append(new StringBuffer().append("<QueueName>").append(addQueueGroupName.trim()).append("</QueueName>").toString());
					
				int totalAddedUsers = 0;
				int totalAddedGroups = 0;
				int endIndex = 0;
				int currentIndex = 0;

				String assignedTillDatetime = null;

				if( !userList.equals("") && isAdmin == 0)
				{
					int totalUsers = 0;
					int userIndex = 0;
					failureLog.append("<FailedUsers>\n");

					parser.setInputXML( userList );

					parser.getCharOf("Operation",'\u0000',true);
					
					totalUsers = parser.getNoOfFields("Id");					
					
					while (totalUsers > 0 )
					{
						currentIndex = parser.getStartIndex("UserInfo" , endIndex , 0 );
						endIndex =  parser.getEndIndex( "UserInfo" , currentIndex , 0 );
						
						userIndex = Integer.parseInt(parser.getValueOf("Id",currentIndex,endIndex));
						assignedTillDatetime = parser.getValueOf("AssignedTilldate",currentIndex,endIndex);
						
						if( !assignedTillDatetime.equals("") )
						{
							assignedTillDatetime = WFSUtil.TO_DATE(assignedTillDatetime, true,dbType);
						}
						else
							assignedTillDatetime = null;

						int queryCount = parser.getNoOfFields("QueryFilter",currentIndex,endIndex);
						String queryFilterVal = parser.getValueOf("QueryFilter",currentIndex,endIndex);
						
						totalUsers--;
						
						// Check for whether the user name exists in the users table or not
						preparedStatement = con.prepareStatement(" Select UserIndex,UserName  from WFUserView where UserIndex=  ? ");

						preparedStatement.setInt( 1 , userIndex );
						preparedStatement.execute();
						resultSet = preparedStatement.getResultSet();

						if ( resultSet.next() )
						{
							objects = resultSet.getString(2);
							resultSet.close();
							preparedStatement.close();
							
							// Check that the user is not yet associated with the queue
							preparedStatement = con.prepareStatement("Select min(1) from processdeftable where not exists ( select queueid from queueusertable where QueueID =  ?  and UserID = ? and queueusertable.associationtype=0 )");

							preparedStatement.setInt(1,queueId);
							preparedStatement.setInt(2,userIndex);
							
							preparedStatement.execute();
							
							resultSet = preparedStatement.getResultSet();
							int result = 0;

							if(resultSet.next())
								result = resultSet.getInt(1);
							if( resultSet != null)
								resultSet.close();
							if( preparedStatement != null)
								preparedStatement.close();
							
							// Add the association to the QueueUserTable
							
							if( result == 1)
							{
							
								preparedStatement = con.prepareStatement(" Insert into QueueUserTable  (Queueid, Userid, AssociationType, AssignedTillDateTime, QueryFilter) Values ( ? , ?, 0, " + ( ( assignedTillDatetime == null )?"NULL ":assignedTillDatetime ) + ( ( queryFilterVal.equals("") ) ? ",NULL" : ( "," + WFSUtil.TO_STRING(queryFilterVal,true,dbType) ) ) + " ) ");			
								
								preparedStatement.setInt(1,queueId);
								preparedStatement.setInt(2,userIndex);
								preparedStatement.executeUpdate();
								preparedStatement.close();
							
								// generating the AdminLog for the User in intermediate Admin Log
								if(totalAddedUsers++ == 0)
									interAdminLogBuff.append("<UserList>");
								
								interAdminLogBuff.append("<UserInfo>");
								interAdminLogBuff.append(new StringBuffer().append("<UserName>").append(objects.trim()).append("</UserName>").toString());
								interAdminLogBuff.append(new StringBuffer().append("<UserId>").append(userIndex).append("</UserId>").toString());
								interAdminLogBuff.append(new StringBuffer().append("<AssignmentType>").append((assignedTillDatetime==null)?"P":assignedTillDatetime).append("</AssignmentType>").toString());
								
								if( queryCount > 0 )
									interAdminLogBuff.append(new StringBuffer().append("<QueryFilter>").append(queryFilterVal).append("</QueryFilter>").toString());
								interAdminLogBuff.append("</UserInfo>");
							}
							else
								failureLog.append(generator.writeValueOf("ID", String.valueOf(userIndex)));
						}
						else
						{
							if ( resultSet != null )
								resultSet.close();
							if ( preparedStatement != null )
								preparedStatement.close();

							failureLog.append(generator.writeValueOf("ID", String.valueOf(userIndex)));
						}
					}
												
					//generating Admin Log for UserList
					if(totalAddedUsers > 0)
						interAdminLogBuff.append("</UserList>");
					
					failureLog.append("</FailedUsers>\n");
				}
				
				if( !groupList.equals("") && isAdmin == 0)
				{
					int groupIndex = 0;					
					int totalGroups = 0;
					endIndex = 0;
					failureLog.append("<FailedGroups>\n");

					parser.setInputXML( groupList);
				
					totalGroups = parser.getNoOfFields("Id");

					while ( totalGroups > 0 )
					{
						currentIndex = parser.getStartIndex( "GroupInfo" , endIndex , 0 );
						endIndex =  parser.getEndIndex( "GroupInfo" , currentIndex , 0 );
						
						int queryCount = 0;
						String queryFilterVal = "";

						groupIndex = Integer.parseInt(parser.getValueOf("Id",currentIndex,endIndex));
						queryCount = parser.getNoOfFields("QueryFilter",currentIndex,endIndex);
						queryFilterVal = parser.getValueOf("QueryFilter",currentIndex,endIndex);

						totalGroups--;
						
						// Check whether the group exists
						preparedStatement = con.prepareStatement(" Select groupIndex,groupName   from WFGroupView where GroupIndex=  ? ");					

						preparedStatement.setInt( 1 , groupIndex ); 
						preparedStatement.execute();
						resultSet = preparedStatement.getResultSet();

						if ( resultSet.next() )
						{
							objects = resultSet.getString(2);
							resultSet.close();
							preparedStatement.close();
							
							// Check that the group is not yet associated with the queue
							preparedStatement = con.prepareStatement("Select min(1) from processdeftable where not exists ( select queueid from queueusertable where QueueID =  ?  and UserID = ? and queueusertable.associationtype=1)");

							preparedStatement.setInt(1,queueId);
							preparedStatement.setInt(2,groupIndex);
							
							preparedStatement.execute();
							
							resultSet = preparedStatement.getResultSet();
							int result = 0;

							if(resultSet.next())
								result = resultSet.getInt(1);
							
							if( resultSet != null)
								resultSet.close();
							if( preparedStatement != null)
								preparedStatement.close();
							
							// Add the association to the QueueUserTable
							if( result == 1)
							{
							
								preparedStatement = con.prepareStatement(" Insert into QueueUserTable  (Queueid, Userid, AssociationType, AssignedTillDateTime, QueryFilter) Values ( ? , ?, 1, null " + ( (queryFilterVal.equals(""))? ",NULL" : ( "," + WFSUtil.TO_STRING(queryFilterVal,true,dbType) ) ) + " ) ");			
								
								preparedStatement.setInt(1,queueId);
								preparedStatement.setInt(2,groupIndex);
								preparedStatement.executeUpdate();
								preparedStatement.close();
							
								// generating the AdminLog for the Group in intermediate Admin Log
								if(totalAddedGroups++ == 0)
									interAdminLogBuff.append("<GroupList>");
								
								interAdminLogBuff.append("<GroupInfo>");
								interAdminLogBuff.append(new StringBuffer().append("<GroupName>").append(objects.trim()).append("</GroupName>").toString());
								interAdminLogBuff.append(new StringBuffer().append("<GroupId>").append(groupIndex).append("</GroupId>").toString());
								if(queryCount > 0 )
									interAdminLogBuff.append(new StringBuffer().append("<QueryFilter>").append(queryFilterVal).append("</QueryFilter>").toString());								
								interAdminLogBuff.append("</GroupInfo>");
							}
							else
								failureLog.append(generator.writeValueOf("ID", String.valueOf(groupIndex)));
						}
						else
						{
							if ( resultSet != null )
								resultSet.close();
							if ( preparedStatement != null )
								preparedStatement.close();
							failureLog.append(generator.writeValueOf("ID", String.valueOf(groupIndex)));
						}
					}					
					
					//generating Admin Log for GroupList
					if(totalAddedGroups > 0)
						interAdminLogBuff.append("</GroupList>");					
					failureLog.append("</FailedGroups>\n");
				}
			
				if(totalAddedUsers > 0 || totalAddedGroups > 0)
					WFSUtil.genAdminLog(cabinetName, con, 60,0,queueId,addQueueGroupName.trim(),wfUser.getid(),participantName,0,WFSUtil.replace(interAdminLogBuff.toString(),"'","''"),null,assignedTillDatetime);

				if(!con.getAutoCommit())
				{
					con.commit();
					con.setAutoCommit(true);
				}
				// generating AdminLog
				WFSUtil.genAdminLog(cabinetName, con, 50,0,queueId,WFSUtil.replace(addQueueGroupName,"'","''"),userId,participantName,0,"",null,null);
			}
			else
			{
				// Invalid session or participant is not a user
				errorCode = 11;
				subErrorCode = 0;
				errorMessage = WFSErrorMsg.getMessage(errorCode);
				errorDetail = WFSErrorMsg.getMessage(subErrorCode);
				escalationType = "TEMPORARY";
			}

			if(errorCode == 0)
			{
				outputXML = new StringBuffer(500);
				outputXML.append(generator.createOutputFile("WMAddQueue"));
				outputXML.append("<Exception>\n<MainCode>0</MainCode>\n</Exception>\n");
				outputXML.append(generator.writeValueOf("QueueID", String.valueOf(queueId) ));
				outputXML.append(failureLog);
				outputXML.append(generator.closeOutputFile("WMAddQueue"));
			}
		}
		catch (SQLException sqle)
		{
			WFSUtil.printErr("",sqle);
			errorCode = 15;
			subErrorCode = 801;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "FATAL";

			if(sqle.getErrorCode() == 0)
			{
				if(sqle.getSQLState().equalsIgnoreCase("08S01"))
					errorDetail = new JTSSQLError(sqle.getSQLState()).getMessage() + "(SQL State : " + sqle.getSQLState() + ")";
				else				
					errorDetail = sqle.getMessage();
			}
			
		}
		catch (NumberFormatException numException)
		{
			WFSUtil.printErr("",numException);
			errorCode = 400;
			subErrorCode = 802;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = numException.toString();
		}
		catch(NullPointerException nullException)
		{
			
			WFSUtil.printErr("",nullException);
			errorCode = 400;
			subErrorCode = 803;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = nullException.toString();
		}
		catch ( WFSException wfsException )
		{
			WFSUtil.printErr("",wfsException);
			errorCode = wfsException.getMainErrorCode();
			subErrorCode = wfsException.getSubErrorCode();
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = WFSErrorMsg.getMessage(subErrorCode);
		}
		catch ( JTSException jtsException)
		{
			WFSUtil.printErr("",jtsException);
			errorCode = 400;
			subErrorCode = jtsException.getErrorCode() ;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = jtsException.getMessage();
		}
		catch(Exception exception1)
		{	
			WFSUtil.printErr("",exception1);		
			errorCode = 400;
			subErrorCode = 804;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = exception1.toString();
			
		}
		catch(Error error1)
		{
			WFSUtil.printErr("",error1);		
			errorCode = 400;
			subErrorCode = 804;
			errorMessage = WFSErrorMsg.getMessage(errorCode);
			escalationType = "TEMPORARY";
			errorDetail = error1.toString();
			
		}
		finally
		{
			// Closing DB Objects
			try
			{
				if(!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}

				if( statement != null )
				{
					statement.close();
					statement = null;
				}

				if( preparedStatement != null )
				{
					preparedStatement.close();
					preparedStatement = null;
				}
			}
			catch(Exception e)
			{}
			
			if( errorCode != 0)
				throw new WFSException(errorCode , subErrorCode ,escalationType, errorMessage, errorDetail);
		}
		return outputXML.toString();
	}
}
