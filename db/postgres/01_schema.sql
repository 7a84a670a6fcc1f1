-- Workflow cabinet (PostgreSQL): the tables and views the workflow transactions read and write,
-- with the columns the code uses. Loaded by .ci/run into the database omnicab, in name order.

-- Users, groups and sessions (shared with the document side)
CREATE TABLE PDBUser (UserIndex serial PRIMARY KEY, UserName varchar(64) NOT NULL UNIQUE, PersonalName varchar(64),
  FamilyName varchar(64), MailId varchar(255), Password bytea, PasswordSaltOrKey varchar(255), Comment varchar(255),
  CreatedDateTime timestamp DEFAULT CURRENT_TIMESTAMP, ExpiryDateTime timestamp, PrivilegeControlList varchar(16),
  Owner int DEFAULT 1, UserAlive char(1) DEFAULT 'Y', MainGroupId int DEFAULT 0);
CREATE TABLE PDBDomainUser (UserName varchar(64), DomainName varchar(255), UserIndex int NOT NULL, DistinguishedName varchar(255),
  EligibleForInactivation char(1));
CREATE TABLE PDBGroup (GroupIndex serial PRIMARY KEY, GroupName varchar(64) NOT NULL UNIQUE,
  CreatedDateTime timestamp DEFAULT CURRENT_TIMESTAMP, ExpiryDateTime timestamp, PrivilegeControlList varchar(16),
  Owner int DEFAULT 1, Commnt varchar(255), GroupType char(1) DEFAULT 'G', MainGroupIndex int DEFAULT 0);
CREATE TABLE PDBGroupMember (GroupIndex int NOT NULL, UserIndex int NOT NULL, PRIMARY KEY (GroupIndex, UserIndex));
-- One row a user session: RandomNumber is the session id.
CREATE TABLE PDBConnection (RandomNumber int PRIMARY KEY, UserIndex int NOT NULL, UserType char(1) DEFAULT 'U',
  HostName varchar(64), Scope varchar(20), Locale varchar(32), UserLoginTime timestamp DEFAULT CURRENT_TIMESTAMP,
  AccessDateTime timestamp DEFAULT CURRENT_TIMESTAMP, StatusFlag char(1));
CREATE TABLE PDBLicense (PwdSensitivity char(1) DEFAULT 'N');
-- Registered servers and utilities (Type P process server, C cabinet service); SessionID while connected.
CREATE TABLE PSRegisterationTable (PSID serial PRIMARY KEY, PSName varchar(64) NOT NULL, Type char(1) NOT NULL,
  SessionID int UNIQUE, ProcessDefID int DEFAULT 0, Data text, Scope varchar(20), Locale varchar(32),
  AccessDateTime timestamp);
-- a domain's settings (XmlName DCINFO.XML, CONFIG.XML), read by 023 ldap.AuthenticateUser
CREATE TABLE PdbLdapXml (XmlName varchar(64), DomainName varchar(255), XmlContent text);

CREATE VIEW WFUserView AS SELECT UserIndex, UserName, PersonalName, FamilyName, MailId, CreatedDateTime,
  ExpiryDateTime, UserAlive, MainGroupId, Comment FROM PDBUser;
CREATE VIEW WFGroupView AS SELECT GroupIndex, GroupName, CreatedDateTime, ExpiryDateTime, PrivilegeControlList,
  Owner, Commnt, GroupType, MainGroupIndex FROM PDBGroup;

-- Every live session, users and servers alike, as WFSUtil.WFCheckSession and WMUser read it.
CREATE VIEW WFSessionView AS
  SELECT c.RandomNumber AS SessionID, c.UserIndex AS UserID, u.UserName, c.UserType AS ParticipantType, c.Scope,
         c.Locale, c.AccessDateTime, c.StatusFlag
    FROM PDBConnection c JOIN PDBUser u ON u.UserIndex = c.UserIndex
  UNION ALL
  SELECT SessionID, PSID, PSName, Type, Scope, Locale, AccessDateTime, NULL FROM PSRegisterationTable
   WHERE SessionID IS NOT NULL;
-- The last action's row count is the UPDATE's (WMMiscellaneous.WFUpdateRoutingInfo counts the DMS session's row).
CREATE RULE WFSessionView_upd AS ON UPDATE TO WFSessionView DO INSTEAD (
  UPDATE PSRegisterationTable SET AccessDateTime = NEW.AccessDateTime WHERE SessionID = OLD.SessionID;
  UPDATE PDBConnection SET AccessDateTime = NEW.AccessDateTime, StatusFlag = NEW.StatusFlag WHERE RandomNumber = OLD.SessionID);

-- Process definitions
CREATE TABLE ProcessDefTable (ProcessDefId int PRIMARY KEY, VersionNo int DEFAULT 1, ProcessName varchar(64) NOT NULL,
  ProcessState varchar(10) DEFAULT 'Enabled', CreatedOn timestamp DEFAULT CURRENT_TIMESTAMP,
  LastModifiedOn timestamp DEFAULT CURRENT_TIMESTAMP, OwnerEmailId varchar(255), ProcessTurnAroundTime int,
  ProcessType char(1) DEFAULT 'S', TATCalFlag char(1), RegPrefix varchar(20), RegSuffix varchar(20), RegStartingNo int, Context varchar(50));
CREATE TABLE ActivityTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, ActivityName varchar(64) NOT NULL,
  ActivityType int NOT NULL, ExpiryActivity varchar(64), TargetActivity int, PrimaryActivity char(1),
  EventId int DEFAULT 0, ActivityScopeId int DEFAULT 0, EventScopeId int DEFAULT 0, PRIMARY KEY (ProcessDefId, ActivityId));
CREATE TABLE QueueDefTable (QueueId serial PRIMARY KEY, QueueName varchar(64) NOT NULL UNIQUE, QueueType char(1) DEFAULT 'S',
  Comments varchar(255), AllowReassignment char(1) DEFAULT 'Y', FilterOption int DEFAULT 0, FilterValue varchar(255),
  OrderBy int DEFAULT 2, QueueFilter varchar(255), RefreshInterval int, SortOrder char(1) DEFAULT 'A',
  ProcessName varchar(64), LastModifiedOn timestamp DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE QueueStreamTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, StreamId int NOT NULL, QueueId int NOT NULL);
CREATE TABLE QueueUserTable (QueueId int NOT NULL, UserId int NOT NULL, AssociationType int DEFAULT 0,
  AssignedTillDateTime timestamp, QueryFilter varchar(255), QueryPreview char(1));
CREATE TABLE StreamDefTable (ProcessDefId int NOT NULL, StreamId int NOT NULL, ActivityId int NOT NULL,
  StreamName varchar(64), SortType char(1) DEFAULT 'A', LastModifiedOn timestamp DEFAULT CURRENT_TIMESTAMP,
  StreamCondition varchar(255), PRIMARY KEY (ProcessDefId, StreamId, ActivityId));
CREATE TABLE RuleConditionTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, RuleType char(1) NOT NULL,
  RuleOrderId int NOT NULL, RuleId int NOT NULL, ConditionOrderId int NOT NULL, Param1 varchar(255), Type1 char(1),
  ExtObjID1 int, VariableId_1 int, VarFieldId_1 int, Param2 varchar(255), Type2 char(1), ExtObjID2 int,
  VariableId_2 int, VarFieldId_2 int, Operator int, LogicalOp int);
CREATE TABLE RuleOperationTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, RuleType char(1) NOT NULL,
  RuleId int NOT NULL, OperationType int NOT NULL, Param1 varchar(255), Type1 char(1), ExtObjID1 int,
  Param2 varchar(255), Type2 char(1), ExtObjID2 int, Param3 varchar(255), Type3 char(1), ExtObjID3 int,
  Operator int, OperationOrderId int NOT NULL, CommentFlag char(1), RuleCalFlag char(1));

-- Audit settings, route log and administration log
CREATE TABLE UserWorkAuditTable (UserIndex int NOT NULL, AuditorUserIndex int NOT NULL, PercentageAudit int NOT NULL,
  AuditActivityId int NOT NULL, ProcessDefId int NOT NULL, WorkItemCount varchar(100),
  PRIMARY KEY (UserIndex, AuditActivityId, ProcessDefId));
CREATE TABLE WFCurrentRouteLogTable (LogId bigserial PRIMARY KEY, ProcessDefId int, ActivityId int,
  ProcessInstanceId varchar(63), WorkItemId int, UserId int, ActionId int, ActionDateTime timestamp,
  AssociatedFieldId int, AssociatedFieldName text, ActivityName varchar(64), UserName varchar(64), QueueId int);
CREATE TABLE WFHistoryRouteLogTable (LIKE WFCurrentRouteLogTable);
CREATE VIEW WFRouteLogView AS SELECT * FROM WFCurrentRouteLogTable UNION ALL SELECT * FROM WFHistoryRouteLogTable;
CREATE TABLE WFAdminLogTable (AdminLogId bigserial PRIMARY KEY, ActionId int, ActionDateTime timestamp,
  ProcessDefId int, ActivityId int, ActivityName varchar(64), UserId int, UserName varchar(64), FieldId int,
  FieldName text, OldValue text, NewValue text);

-- Mail queue of the mailing agent
CREATE TABLE WFMailQueueTable (TaskId serial PRIMARY KEY, mailFrom varchar(255), mailTo text, mailCC text,
  mailBCC text, mailSubject varchar(255), mailMessage text, mailContentType varchar(64), attachmentISINDEX text,
  attachmentNames text, attachmentExts text, mailPriority int, mailStatus char(1), statusComments varchar(512),
  lockedBy varchar(64), successTime timestamp, lastLockTime timestamp, insertedBy varchar(64),
  mailActionType varchar(20), insertedTime timestamp, processDefId int, processInstanceId varchar(63),
  workitemId int, activityId int, noOfTrials int DEFAULT 0, ZipFlag char(1), ZipName varchar(255),
  MaxZipSize int, AlternateMessage text);
CREATE TABLE WFMailQueueHistoryTable (TaskId int, mailFrom varchar(255), mailTo text, mailCC text, mailBCC text,
  mailSubject varchar(255), mailMessage text, mailContentType varchar(64), attachmentISINDEX text,
  attachmentNames text, attachmentExts text, mailPriority int, mailStatus char(1), statusComments varchar(512),
  lockedBy varchar(64), successTime timestamp, lastLockTime timestamp, insertedBy varchar(64),
  mailActionType varchar(20), insertedTime timestamp, processDefId int, processInstanceId varchar(63),
  workitemId int, activityId int, noOfTrials int);

-- Report summaries (WMLog)
CREATE TABLE SummaryTable (ProcessDefId int, ActivityId int, ActivityName varchar(64), QueueId int, UserId int,
  UserName varchar(64), ActionId int, ActionDateTime timestamp, AssociatedFieldId int, AssociatedFieldName varchar(255),
  TotalWICount int DEFAULT 0, TotalDuration int DEFAULT 0, TotalProcessingTime int DEFAULT 0, WKInDelay int DEFAULT 0,
  DelayTime int DEFAULT 0, Status char(1));

-- Export and import of work-item data (WFServicesData); the export tables themselves are named per process.
CREATE TABLE WFExportTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, TableName varchar(128) NOT NULL);
CREATE SEQUENCE SEQ_WFImportFileId;
CREATE TABLE WFImportFileData (FileIndex int PRIMARY KEY, FileName varchar(255), FileType varchar(10), FileStatus char(1),
  StartTime timestamp, EndTime timestamp, ProcessedBy varchar(64), Message text, FailRecords int DEFAULT 0,
  TotalRecords int DEFAULT 0);

-- JMS messages of the publish/subscribe activities (WFIntegration)
CREATE TABLE WFJMSDestInfo (DestinationId int PRIMARY KEY, AppServerIP varchar(64), AppServerPort varchar(8),
  AppServerType varchar(32), JMSDestName varchar(255), JMSDestType char(1));
CREATE TABLE WFJMSPublishTable (ProcessDefId int, ActivityId int, DestinationId int, Template text);
CREATE TABLE WFJMSSubscribeTable (ProcessDefId int, ActivityId int, DestinationId int, ExtParamName varchar(255),
  ProcessVariableName varchar(255), VariableProperty char(1), VariableId int, VarFieldId int DEFAULT 0);
CREATE TABLE VarMappingTable (ProcessDefId int NOT NULL, VariableId int NOT NULL, SystemDefinedName varchar(64),
  UserDefinedName varchar(64), VariableType int, VariableScope char(1), ExtObjId int DEFAULT 0, VariableLength int,
  DefaultValue varchar(255), VarPrecision int, Unbounded char(1) DEFAULT 'N', PRIMARY KEY (ProcessDefId, VariableId));
CREATE TABLE WFJMSMessageTable (MessageId serial PRIMARY KEY, Message text, Destination varchar(255),
  EntryDateTime timestamp DEFAULT CURRENT_TIMESTAMP, OperationType char(1));
CREATE TABLE WFJMSMessageInProcessTable (MessageId int PRIMARY KEY, Message text, Destination varchar(255),
  LockedBy varchar(64), EntryDateTime timestamp, LockedTime timestamp, OperationType char(1));
CREATE TABLE WFJMSFailedMessageTable (MessageId int, Message text, Destination varchar(255), EntryDateTime timestamp,
  FailureTime timestamp, FailureCause text, OperationType char(1));

-- External methods (WFExternalApplication), mail attachments, multilingual names, user expertise
CREATE TABLE ExtMethodDefTable (ProcessDefId int NOT NULL, ExtMethodIndex int NOT NULL, ExtAppName varchar(64),
  ExtAppType char(1), ExtMethodName varchar(64), ReturnType int, PRIMARY KEY (ProcessDefId, ExtMethodIndex));
CREATE TABLE ExtMethodParamDefTable (ProcessDefId int NOT NULL, ExtMethodIndex int NOT NULL, ExtMethodParamIndex int NOT NULL,
  ParameterName varchar(64), ParameterType int, ParameterOrder int, DataStructureId int DEFAULT 0);
CREATE TABLE WFExtMailAttachmentTable (AttachmentId varchar(64) PRIMARY KEY, FilePath varchar(512), MailAttachment text);
CREATE TABLE WFMultiLingualTable (EntityId int NOT NULL, EntityType int NOT NULL, Locale varchar(32) NOT NULL,
  EntityName varchar(255), ProcessDefId int, ParentId int, FieldName varchar(255));
CREATE SEQUENCE seq_userExpertise;
CREATE SEQUENCE seq_userRating;
CREATE TABLE WFUserSkillCategoryTable (CategoryId int PRIMARY KEY, CategoryName varchar(64), CategoryDefinedBy int,
  CategoryDefinedOn timestamp);
CREATE TABLE WFUserSkillDefinitionTable (SkillId int PRIMARY KEY DEFAULT nextval('seq_userExpertise'), CategoryId int,
  SkillName varchar(64) UNIQUE, SkillDescription varchar(255), SkillDefinedBy int, SkillDefinedOn timestamp,
  SkillAvailableForRating char(1));
CREATE TABLE WFUserRatingLogTable (RatingLogId int PRIMARY KEY DEFAULT nextval('seq_userRating'), RatingToUser int,
  RatingByUser int, SkillId int, Rating numeric(5,2), RatingDateTime timestamp, Remarks varchar(255));
CREATE TABLE WFUserRatingSummaryTable (UserId int NOT NULL, SkillId int NOT NULL, AverageRating numeric(5,2),
  RatingCount int, PRIMARY KEY (UserId, SkillId));

-- Work items in the single-table schema (032): one row a work item, with its queue, lock and
-- routing state and the process's queue variables (VAR_*); QueueHistoryTable keeps finished ones.
CREATE TABLE WFInstrumentTable (
  ProcessInstanceId varchar(63) NOT NULL,
  WorkItemId int NOT NULL,
  ProcessName varchar(64),
  ProcessVersion int,
  ProcessDefId int NOT NULL,
  ProcessVariantId int DEFAULT 0,
  ProcessInstanceName varchar(63),
  ProcessInstanceState int,
  ParentWorkItemId int DEFAULT 0,
  ChildProcessInstanceId varchar(63),
  ChildWorkitemId int,
  ActivityId int,
  ActivityName varchar(64),
  StateName varchar(64),
  WorkItemState int,
  RoutingStatus char(1),
  LockStatus char(1) DEFAULT 'N',
  LockedByName varchar(64),
  LockedTime timestamp,
  Q_UserId int DEFAULT 0,
  Q_QueueId int DEFAULT 0,
  Q_StreamId int DEFAULT 0,
  Q_DivertedByUserId int DEFAULT 0,
  QueueName varchar(64),
  QueueType char(1),
  AssignmentType char(1),
  AssignedUser varchar(64),
  FilterValue varchar(255),
  EntryDateTime timestamp,
  CreatedDateTime timestamp DEFAULT CURRENT_TIMESTAMP,
  CreatedBy int,
  CreatedByName varchar(64),
  IntroductionDateTime timestamp,
  IntroducedBy varchar(64),
  IntroducedById int,
  IntroducedAt varchar(64),
  ValidTill timestamp,
  ExpectedWorkItemDelay timestamp,
  ExpectedProcessDelay timestamp,
  PriorityLevel int DEFAULT 1,
  ProcessedBy varchar(64),
  LastProcessedBy int,
  PreviousStage varchar(64),
  SaveStage varchar(64),
  ReferredTo int,
  ReferredToName varchar(64),
  ReferredBy int,
  ReferredByName varchar(64),
  NotifyStatus char(1),
  CollectFlag char(1),
  NoOfCollectedInstances int DEFAULT 0,
  IsPrimaryCollected char(1),
  InstrumentStatus char(1),
  CheckListCompleteFlag char(1),
  HoldStatus int,
  Status varchar(50),
  CalendarName varchar(255),
  Guid bigint,
  VAR_INT1 int,
  VAR_INT2 int,
  VAR_INT3 int,
  VAR_INT4 int,
  VAR_INT5 int,
  VAR_INT6 int,
  VAR_INT7 int,
  VAR_INT8 int,
  VAR_FLOAT1 numeric(15,2),
  VAR_FLOAT2 numeric(15,2),
  VAR_DATE1 timestamp,
  VAR_DATE2 timestamp,
  VAR_DATE3 timestamp,
  VAR_DATE4 timestamp,
  VAR_DATE5 timestamp,
  VAR_DATE6 timestamp,
  VAR_LONG1 bigint,
  VAR_LONG2 bigint,
  VAR_LONG3 bigint,
  VAR_LONG4 bigint,
  VAR_LONG5 bigint,
  VAR_LONG6 bigint,
  VAR_STR1 varchar(255),
  VAR_STR2 varchar(255),
  VAR_STR3 varchar(255),
  VAR_STR4 varchar(255),
  VAR_STR5 varchar(255),
  VAR_STR6 varchar(255),
  VAR_STR7 varchar(255),
  VAR_STR8 varchar(255),
  VAR_STR9 varchar(255),
  VAR_STR10 varchar(255),
  VAR_STR11 varchar(255),
  VAR_STR12 varchar(255),
  VAR_STR13 varchar(255),
  VAR_STR14 varchar(255),
  VAR_STR15 varchar(255),
  VAR_STR16 varchar(255),
  VAR_STR17 varchar(255),
  VAR_STR18 varchar(255),
  VAR_STR19 varchar(255),
  VAR_STR20 varchar(255),
  VAR_REC_1 varchar(255),
  VAR_REC_2 varchar(255),
  VAR_REC_3 varchar(255),
  VAR_REC_4 varchar(255),
  VAR_REC_5 varchar(255),
  PRIMARY KEY (ProcessInstanceId, WorkItemId));
CREATE TABLE QueueHistoryTable (LIKE WFInstrumentTable INCLUDING DEFAULTS);
CREATE TABLE StatesDefTable (ProcessDefId int NOT NULL, StateId int NOT NULL, StateName varchar(64) NOT NULL,
  PRIMARY KEY (ProcessDefId, StateId));

-- Messages of the process server's message agent (WFInternal WFGetNextMessage, WFProcessMessage)
CREATE TABLE WFMessageTable (MessageId serial PRIMARY KEY, Message text, LockedBy varchar(64), Status char(1) DEFAULT 'N',
  ActionDateTime timestamp DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE WFFailedMessageTable (MessageId int, Message text, Status varchar(50), FailureTime timestamp,
  ActionDateTime timestamp);

-- The users of each queue, directly (AssociationType 0) or through a group (1); GroupId is null for direct users.
CREATE VIEW QUserGroupView AS
  SELECT QueueId, UserId, NULL::int AS GroupId, AssignedTillDateTime FROM QueueUserTable WHERE AssociationType = 0
  UNION SELECT q.QueueId, m.UserIndex, q.UserId, q.AssignedTillDateTime FROM QueueUserTable q JOIN PDBGroupMember m ON m.GroupIndex = q.UserId
   WHERE q.AssociationType = 1;
CREATE SEQUENCE SEQ_ProcessInstanceId;
CREATE SEQUENCE SEQ_AuthorizationID;
CREATE TABLE WFAuthorizationTable (AuthorizationID int PRIMARY KEY, EntityType char(1), EntityID int, EntityName varchar(255),
  ActionDateTime timestamp, MakerUserName varchar(64));
-- what WFGetProcessInfo reads of a process definition
ALTER TABLE ProcessDefTable ADD COLUMN RegSeqLength int, ADD COLUMN ThresholdRoutingCount int;
ALTER TABLE ActivityTable ADD COLUMN BlockId int DEFAULT 0, ADD COLUMN Description varchar(255), ADD COLUMN NeverExpireFlag char(1) DEFAULT 'Y',
  ADD COLUMN Expiry varchar(255), ADD COLUMN AllowReassignment char(1) DEFAULT 'N', ADD COLUMN CollectNoOfInstances int DEFAULT 0,
  ADD COLUMN ExpireOnPrimaryFlag char(1) DEFAULT 'N', ADD COLUMN TriggerId int DEFAULT 0, ADD COLUMN HoldExecutable varchar(255),
  ADD COLUMN HoldTillVariable varchar(255), ADD COLUMN ExtObjId int DEFAULT 0, ADD COLUMN MainClientInterface char(1) DEFAULT 'Y',
  ADD COLUMN ServerInterface char(1) DEFAULT 'Y', ADD COLUMN WebClientInterface char(1) DEFAULT 'Y', ADD COLUMN ActivityTurnAroundTime int DEFAULT 0,
  ADD COLUMN AppExecutionFlag char(1), ADD COLUMN AppExecutionValue int, ADD COLUMN ExpiryOperator int DEFAULT 0, ADD COLUMN TATCalFlag char(1) DEFAULT 'N',
  ADD COLUMN ExpCalFlag char(1) DEFAULT 'N', ADD COLUMN DeleteOnCollect char(1) DEFAULT 'N', ADD COLUMN associatedActivityId int DEFAULT 0;
ALTER TABLE ExtMethodDefTable ADD COLUMN SearchCriteria int DEFAULT 0, ADD COLUMN MappingFile varchar(255);
ALTER TABLE ExtMethodParamDefTable ADD COLUMN Unbounded char(1) DEFAULT 'N', ADD COLUMN ParameterScope char(1);
CREATE TABLE WFDurationTable (ProcessDefId int NOT NULL, DurationId int NOT NULL, WFYears varchar(256), WFMonths varchar(256),
  WFDays varchar(256), WFHours varchar(256), WFMinutes varchar(256), WFSeconds varchar(256), PRIMARY KEY (ProcessDefId, DurationId));
CREATE TABLE RouteFolderDefTable (ProcessDefId int PRIMARY KEY, CabinetName varchar(255), RouteFolderId varchar(255),
  ScratchFolderId varchar(255), WorkFlowFolderId varchar(255), CompletedFolderId varchar(255), DiscardFolderId varchar(255));
CREATE TABLE ExtDBConfTable (ProcessDefId int NOT NULL, ExtObjId int NOT NULL, DatabaseName varchar(255), DatabaseType varchar(32),
  UserId varchar(255), PWD varchar(255), TableName varchar(255), HostName varchar(255), Service varchar(255), Port varchar(10));
CREATE TABLE RecordMappingTable (ProcessDefId int PRIMARY KEY, Rec1 varchar(255), Rec2 varchar(255), Rec3 varchar(255),
  Rec4 varchar(255), Rec5 varchar(255));
CREATE TABLE WFTypeDefTable (ProcessDefId int NOT NULL, ParentTypeId int NOT NULL, TypeFieldId int NOT NULL, FieldName varchar(64),
  WFType int, TypeId int, Unbounded char(1) DEFAULT 'N');
CREATE TABLE WFUDTVarMappingTable (ProcessDefId int NOT NULL, VariableId int NOT NULL, VarFieldId int NOT NULL, TypeId int,
  TypeFieldId int, ParentVarFieldId int);
CREATE TABLE ExceptionDefTable (ProcessDefId int NOT NULL, ExceptionId int NOT NULL, ExceptionName varchar(64), Description varchar(1024));
CREATE TABLE TriggerDefTable (ProcessDefId int NOT NULL, TriggerId int NOT NULL, TriggerName varchar(64), TriggerType char(1),
  TriggerTypeName varchar(64), Description varchar(1024));
CREATE TABLE ImportedProcessDefTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, ImportedProcessName varchar(64),
  ImportedFieldName varchar(64), FieldDataType int, FieldType char(1), VariableId int, VarFieldId int, DisplayName varchar(64));
CREATE TABLE InitiateWorkitemDefTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, ImportedProcessName varchar(64),
  ImportedFieldName varchar(64), MappedFieldName varchar(64), FieldType char(1), MapType char(1), ImportedVariableId int,
  ImportedVarFieldId int, MappedVariableId int, MappedVarFieldId int, DisplayName varchar(64));
CREATE TABLE WFWebServiceTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, ExtMethodIndex int, ProxyEnabled char(1),
  TimeOutInterval int, InvocationType char(1), FunctionType char(1), InputBuffer text, OutputBuffer text);
CREATE TABLE WFSAPAdapterAssocTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, ExtMethodIndex int, ConfigurationId int);
CREATE TABLE WFWebserviceInfoTable (ProcessDefId int NOT NULL, WSDLURLId int NOT NULL, WSDLURL varchar(2000), UserId varchar(255), PWD varchar(255));
CREATE TABLE ExtMethodParamMappingTable (ProcessDefId int NOT NULL, ActivityId int, RuleId int, RuleOperationOrderId int, MapType char(1),
  ExtMethodIndex int, ExtMethodParamIndex int, MappedField varchar(255), MappedFieldType char(1), DataStructureId int, VariableId int, VarFieldId int);
CREATE TABLE ConstantDefTable (ProcessDefId int NOT NULL, ConstantName varchar(64) NOT NULL, ConstantValue varchar(255),
  LastModifiedOn timestamp DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE WFRoutingServerInfo (DMSUserIndex int, DMSUserName varchar(64), DMSUserPassword varchar(255), DMSSessionId varchar(20));
CREATE TABLE WFCalDefTable (ProcessDefId int NOT NULL, CalId int NOT NULL, PRIMARY KEY (ProcessDefId, CalId));
CREATE TABLE WFCalendarAssocTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, CalId int NOT NULL, CalType char(1));
-- Image-server sites and volumes (NGOISGetVolumeAttributes, asked by the mailing agent before it fetches an attachment)
CREATE TABLE ISSite (SiteId smallint PRIMARY KEY, SiteName varchar(64));
CREATE TABLE ISVolume (VolumeId smallint PRIMARY KEY, VolumeName varchar(64), HomeSite smallint, VolBlockSize smallint,
  ReplicationType char(1), DefaultPath varchar(255));
-- The kind of document server under the cabinet (WFGetUnderlyingdDMS; no row means 1, the image server)
CREATE TABLE WFUnderlyingDMS (DMSType int, DMSName varchar(64));
-- asynchronous web-service answers kept until the work item reaches its consumer activity (WFProcessWebServiceResponse)
CREATE TABLE WFWSAsyncResponseTable (ProcessDefId int, ActivityId int, ProcessInstanceId varchar(63), WorkitemId int,
  CorrelationId1 varchar(255), OutParamXML text, Response text);
-- escalations of a work item (WFSUtil.deleteEscalation on WMCompleteWorkItem; WFInternal, OraCreateWorkItem write them)
CREATE TABLE WFEscalationTable (EscalationId serial PRIMARY KEY, ProcessInstanceId varchar(63), WorkitemId int, ProcessDefId int,
  ActivityId int, EscalationMode varchar(20), ConcernedAuthInfo varchar(2000), Comments varchar(512), Message text,
  FromId varchar(255), CCId varchar(512), BCCId varchar(512), ScheduleTime timestamp);
-- 031 WMQueue.WMAddQueue files a queue's document in the cabinet's QueueFolder (WFCabinetPropertyCache) and makes
-- the queue's views over the older per-state work tables (WorkListTable ...), which WMQueue and WMMiscellaneous use
CREATE TABLE PDBFolder (FolderIndex serial PRIMARY KEY, ParentFolderIndex int DEFAULT 0, Name varchar(255) NOT NULL, DataDefinitionIndex int);
CREATE TABLE PDBDocumentContent (ParentFolderIndex int NOT NULL, DocumentIndex int NOT NULL, FiledBy int, FiledDatetime timestamp,
  DocumentOrderNo int, RefereceFlag char(1), DocStatus char(1));
CREATE SEQUENCE DocumentId;
CREATE TABLE PDBDocument (DocumentIndex int PRIMARY KEY, VersionNumber numeric(7,2), VersionComment varchar(255), Name varchar(255),
  Owner int, CreatedDateTime timestamp, RevisedDateTime timestamp, AccessedDateTime timestamp, DataDefinitionIndex int, Versioning char(1),
  AccessType char(1), DocumentType char(1), CreatedbyApplication int, CreatedbyUser int, ImageIndex int, VolumeId int, NoOfPages int,
  DocumentSize int, FTSDocumentIndex int, ODMADocumentIndex varchar(255), HistoryEnableFlag char(1), DocumentLock char(1),
  LockByUser varchar(64), Comment varchar(255), Author varchar(255), TextImageIndex int, TextVolumeId int, FTSFlag char(2), DocStatus char(1),
  ExpiryDateTime timestamp, FinalizedFlag char(1), FinalizedDateTime timestamp, FinalizedBy int, CheckOutstatus char(1), CheckOutbyUser int,
  UseFulData varchar(255), ACL varchar(255), PhysicalLocation varchar(255), ACLMoreFlag char(1), AppName varchar(10), MainGroupId int,
  PullPrintFlag char(1), ThumbNailFlag char(1), LockMessage varchar(255));
-- Data classes (042 ImageVerifyMain): a class's fields, and a folder's or document's class (DataDefinitionIndex);
-- class n's values are in its table DDT_n (FoldDocIndex, Field_<DataFieldIndex> ...)
CREATE TABLE PDBDataDefinition (DataDefIndex int PRIMARY KEY, DataDefName varchar(64) NOT NULL);
CREATE TABLE PDBGlobalIndex (DataFieldIndex int PRIMARY KEY, DataFieldName varchar(64) NOT NULL);
CREATE TABLE PDBDataFieldsTable (DataFieldIndex int NOT NULL, DataDefIndex int NOT NULL, PRIMARY KEY (DataDefIndex, DataFieldIndex));
CREATE TABLE WorkListTable (ProcessInstanceId varchar(63) NOT NULL, WorkItemId int NOT NULL, ProcessName varchar(64), ProcessVersion int,
  ProcessDefId int, LastProcessedBy int, ProcessedBy varchar(64), ActivityName varchar(64), ActivityId int, EntryDateTime timestamp,
  ParentWorkItemId int, AssignmentType char(1), CollectFlag char(1), PriorityLevel int, ValidTill timestamp, Q_StreamId int,
  Q_QueueId int, Q_UserId int, AssignedUser varchar(64), FilterValue int, CreatedDateTime timestamp, WorkItemState int,
  StateName varchar(64), ExpectedWorkItemDelay timestamp, PreviousStage varchar(64), LockedByName varchar(64), LockStatus char(1),
  LockedTime timestamp, QueueName varchar(64), QueueType char(1), NotifyStatus char(1), Guid bigint, PRIMARY KEY (ProcessInstanceId, WorkItemId));
CREATE TABLE WorkInProcessTable (LIKE WorkListTable INCLUDING ALL);
CREATE TABLE PendingWorkListTable (LIKE WorkListTable INCLUDING ALL);
CREATE TABLE ProcessInstanceTable (ProcessInstanceId varchar(63) PRIMARY KEY, ProcessDefId int, CreatedBy int, CreatedByName varchar(64),
  CreatedDateTime timestamp, IntroducedBy varchar(64), IntroductionDateTime timestamp, ProcessInstanceState int, ExpectedProcessDelay timestamp);
CREATE TABLE QueueDataTable (ProcessInstanceId varchar(63) NOT NULL, WorkItemId int NOT NULL, ParentWorkItemId int,
  InstrumentStatus char(1), CheckListCompleteFlag char(1), Status varchar(50), ReferredTo int, ReferredToName varchar(64),
  ReferredBy int, ReferredByName varchar(64), VAR_INT1 int, VAR_INT2 int, VAR_INT3 int, VAR_INT4 int, VAR_INT5 int, VAR_INT6 int,
  VAR_INT7 int, VAR_INT8 int, VAR_LONG1 bigint, VAR_LONG2 bigint, VAR_LONG3 bigint, VAR_LONG4 bigint, PRIMARY KEY (ProcessInstanceId, WorkItemId));
-- Work items and finished ones together (032 WFSearch; the queue search views WMAddQueue makes)
CREATE VIEW QueueView AS
  SELECT ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefId, ActivityId, ActivityName, StateName,
    CheckListCompleteFlag, AssignedUser, EntryDateTime, ValidTill, PriorityLevel, ParentWorkItemId, InstrumentStatus, LockStatus,
    LockedByName, CreatedByName, CreatedDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignmentType,
    ProcessInstanceState, QueueName, QueueType, Status, Q_QueueId, Q_UserId, ReferredByName, ReferredToName,
    ExpectedProcessDelay AS ExpectedProcessDelayTime, ExpectedWorkItemDelay AS ExpectedWorkItemDelayTime, ProcessedBy, WorkItemState
    FROM WFInstrumentTable
  UNION ALL
  SELECT ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefId, ActivityId, ActivityName, StateName,
    CheckListCompleteFlag, AssignedUser, EntryDateTime, ValidTill, PriorityLevel, ParentWorkItemId, InstrumentStatus, LockStatus,
    LockedByName, CreatedByName, CreatedDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignmentType,
    ProcessInstanceState, QueueName, QueueType, Status, Q_QueueId, Q_UserId, ReferredByName, ReferredToName,
    ExpectedProcessDelay, ExpectedWorkItemDelay, ProcessedBy, WorkItemState
    FROM QueueHistoryTable;
-- a work item's preferences, to-do values, exceptions and comments (WFGetWorkitemData; WMCompleteWorkItem writes comments)
CREATE TABLE WFActionStatusTable (ActionId int PRIMARY KEY, Type char(1), Status char(1) DEFAULT 'Y');
CREATE TABLE WFVarStatusTable (ProcessDefId int NOT NULL, VarName varchar(64) NOT NULL, Status char(1) DEFAULT 'Y');
CREATE TABLE UserPreferencesTable (UserId int NOT NULL, ObjectId int, ObjectName varchar(255), ObjectType char(1),
  NotifyByEmail char(1), Data text);
CREATE TABLE ToDoStatusTable (ProcessDefId int, ProcessInstanceId varchar(63) NOT NULL, ToDoValue varchar(255));
CREATE TABLE ToDoStatusHistoryTable (LIKE ToDoStatusTable);
CREATE VIEW ToDoStatusView AS SELECT * FROM ToDoStatusTable UNION ALL SELECT * FROM ToDoStatusHistoryTable;
CREATE TABLE ExceptionTable (ProcessDefId int NOT NULL, ExcpSeqId int, WorkitemId int, ActivityId int, ActivityName varchar(64),
  ProcessInstanceId varchar(63), UserId int, UserName varchar(64), ActionId int, ActionDateTime timestamp, ExceptionId int,
  ExceptionName varchar(64), FinalizationStatus char(1), ExceptionComments varchar(512));
CREATE TABLE WFCommentsTable (CommentsId serial PRIMARY KEY, ProcessDefId int, ActivityId int, ProcessInstanceId varchar(63),
  WorkItemId int, CommentsBy int, CommentsByName varchar(64), CommentsTo int, CommentsToName varchar(64), Comments varchar(1000),
  ActionDateTime timestamp, CommentsType int);
-- complex parameters of external methods (WFGetProcessInfo of a process with web-service or SAP activities)
CREATE TABLE WFDataStructureTable (ProcessDefId int NOT NULL, ExtMethodIndex int NOT NULL, DataStructureId int NOT NULL, Name varchar(256),
  Type int, ParentIndex int, Unbounded char(1) DEFAULT 'N');
-- WFGetProcessInfo (032 WMProcessDefinition) reads the operands' variable ids and the function type of a rule operation
ALTER TABLE RuleOperationTable ADD COLUMN VariableId_1 int, ADD COLUMN VarFieldId_1 int, ADD COLUMN VariableId_2 int,
  ADD COLUMN VarFieldId_2 int, ADD COLUMN VariableId_3 int, ADD COLUMN VarFieldId_3 int, ADD COLUMN FunctionType char(1);
-- Working calendars (032 WFCalendar: WFAddCalendar, WFGetCalendarData, WFNextDate through 012 WFCalCache): name and
-- settings of a calendar, its day rules and their hour ranges (rule 0: the default working hours)
ALTER TABLE WFCalDefTable ADD COLUMN CalName varchar(64), ADD COLUMN GMTDiff int, ADD COLUMN LastModifiedOn timestamp DEFAULT CURRENT_TIMESTAMP,
  ADD COLUMN Comments varchar(255);
CREATE TABLE WFCalRuleDefTable (ProcessDefId int NOT NULL, CalId int NOT NULL, CalRuleId int NOT NULL, Def varchar(255), CalDate timestamp,
  Occurrence int, WorkingMode char(1), DayOfWeek int, WEF timestamp, PRIMARY KEY (ProcessDefId, CalId, CalRuleId));
CREATE TABLE WFCalHourDefTable (ProcessDefId int NOT NULL, CalId int NOT NULL, CalRuleId int NOT NULL, RangeId int NOT NULL, StartTime int,
  EndTime int, PRIMARY KEY (ProcessDefId, CalId, CalRuleId, RangeId));
-- 059 WfXML GetDefinition (032 WFInternal.WFGetBPELProcessDefinition): a process's BPEL and XSD definitions
CREATE TABLE WFBPELDefTable (ProcessDefId int PRIMARY KEY, BPELDef text, XSDDef text);
-- WFGetSharePointInfo, WFSetSharePointInfo, WFGetDocLibraryInfo, WFSetDocLibraryInfo, WFGetLibraryAssociation, WFGetSharePointDataMapping
CREATE TABLE WFSharePointInfo (ServiceUrl varchar(255), ProxyEnabled varchar(1), ProxyIp varchar(64), ProxyPort int, ProxyUser varchar(64), ProxyPassword varchar(64), SPWebUrl varchar(255));
CREATE TABLE WFDMSLibrary (LibraryId INT, URL VARCHAR(255), DocumentLibrary VARCHAR(255), DomainName VARCHAR(64));
CREATE SEQUENCE LibraryId;
CREATE TABLE WFProcessSharePointAssoc (ProcessDefId int, LibraryId int);
CREATE TABLE WFArchiveInSharePoint (ProcessDefId int, ActivityId int, DocumentLibrary varchar(255), URL varchar(255), FolderName varchar(255), ServiceURL varchar(255), DomainName varchar(64), DiffFolderLoc varchar(255));
CREATE TABLE DocumentTypeDefTable (ProcessDefId int, DocId int, DocName varchar(64));
CREATE TABLE WFSharePointDocAssocTable (ProcessDefId int, ActivityId int, DocTypeId int, FolderName varchar(255), AssocFieldName varchar(255));
CREATE TABLE WFSharePointDataMapTable (ProcessDefId int, ActivityId int, FieldName varchar(255), MappedFieldName varchar(255), VariableID int, VarFieldID int);
-- WFRegisterService, WFUnregisterService, WFGetRegisteredService, WFChangeServiceProperties, WFGetServiceProperty (the service's PSID is read from sequence psid)
CREATE TABLE WFSystemPropertiesTable (PropertyKey varchar(64), PropertyValue varchar(255));
CREATE TABLE WFSystemServicesTable (ServiceId serial PRIMARY KEY, PSID int, ServiceName varchar(64), ServiceType varchar(64), ProcessDefId int, EnableLog varchar(1), MonitorStatus varchar(1), SleepTime int, DateFormat varchar(64), UserName varchar(64), Password varchar(255), RegInfo text, AppServerId varchar(255));
ALTER SEQUENCE psregisterationtable_psid_seq RENAME TO psid;
-- WMMiscellaneous WFSetExportCabinetInfo / WFGetExportCabinetInfo: the target cabinet of an export
CREATE TABLE WFExportInfoTable (SourceUserName varchar(64), SourcePassword varchar(255), KeepSourceIS char(1), TargetCabinetName varchar(255),
  AppServerIP varchar(64), AppServerPort int, TargetUserName varchar(64), TargetPassword varchar(255), SiteId int, VolumeId int, WebServerInfo varchar(255));
-- WMMiscellaneous WFSetSourceCabinetInfo / WFGetSourceCabinetInfo: the source cabinet of an import
CREATE TABLE WFSourceCabinetInfoTable (IsSourceIS char(1), SiteId int, SourceCabinet varchar(255), AppServerIP varchar(64), AppServerPort int);
-- WFInternal WFLoadBalance: the users of each queue, directly or through a group
CREATE VIEW UserQueueTable AS SELECT QueueId, UserId FROM QUserGroupView;
-- WMMiscellaneous WFFetchProcessDefinition: where each activity is drawn, its icon, and the links drawn between activities
ALTER TABLE ActivityTable ADD COLUMN xLeft int DEFAULT 0, ADD COLUMN yTop int DEFAULT 0, ADD COLUMN ActivityIcon text DEFAULT '';
CREATE TABLE WorkstageLinkTable (ProcessDefId int NOT NULL, SourceId int NOT NULL, TargetId int NOT NULL, Color int DEFAULT 0);
-- WFInternal WFGetSearchCriteria: the correlation of an asynchronous web-service reply; WFSetAssociatedURL: the URL an activity or event is reached at
CREATE TABLE WFSoapReqCorrelationTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, PropAlias varchar(255), VariableId int, VarFieldId int,
  SearchField varchar(255), SearchVariableId int, SearchVarFieldId int);
CREATE TABLE WFEventDefTable (ProcessDefId int NOT NULL, EventId int NOT NULL, EventName varchar(64), EventInitiationActivityId int, AssociatedUrl varchar(255));
ALTER TABLE ActivityTable ADD COLUMN AssociatedUrl varchar(255);
-- WMQueue WFSetPreferredQueueList / WFGetPreferredQueueList / WMGetQueueList: a user's preferred queues
CREATE TABLE PreferredQueueTable (UserIndex int NOT NULL, QueueIndex int NOT NULL);
-- WMMiscellaneous WFGetQueueLoadHistory / WFGetWorkAuditHistory / WFGetHistory: the route log under its older name
CREATE VIEW RouteLogTable AS SELECT * FROM WFRouteLogView;
-- WMMiscellaneous WFProcessingtimeReport: the per-activity processing times of a process
CREATE TABLE WFActivityReportTable (LIKE SummaryTable INCLUDING DEFAULTS);
-- Roles (WMRole WFGetRoleList)
CREATE TABLE PDBRoles (RoleIndex serial PRIMARY KEY, RoleName varchar(64) NOT NULL UNIQUE, Description varchar(255), ManyUserFlag char(1) DEFAULT 'N');
CREATE VIEW WFRoleView AS SELECT RoleIndex, RoleName, Description, ManyUserFlag FROM PDBRoles;
-- Business rule server connections (WFBusinessRule WFGetBRTConfiguration, WFUpdateBRTConfiguration)
CREATE TABLE WFBRMSConnectTable (ServerIdentifier int PRIMARY KEY, ConfigName varchar(64), ServerHostName varchar(255), ServerPort int,
  ServerProtocol varchar(20), URLSuffix varchar(255), UserName varchar(64), Password varchar(255), ProxyEnabled char(1));
-- Quick search variables (WMProcessDefinition WFSetQuickSearchVariables, WFGetQuickSearchVariables)
CREATE TABLE WFQuickSearchTable (ProcessDefId int NOT NULL, VariableName varchar(64), Alias varchar(64) NOT NULL, SearchAllVersion char(1),
  PRIMARY KEY (ProcessDefId, Alias));
-- Transport requests of definition changes (WFTMSUtil.genRequestId: WFSetQuickSearchVariables and other set options)
CREATE TABLE WFTransportDataTable (RequestId varchar(64), ActionId int, ActionDateTime timestamp, ActionComments varchar(255), UserId int,
  UserName varchar(64), ObjectName varchar(255), ObjectType varchar(20), ProcessDefId int, InputXML text);
-- Export purge criteria (WMProcessDefinition WFSetExportPurgeCriteria, WFGetExportPurgeCriteria)
CREATE TABLE WFPurgeCriteriaTable (ProcessDefId int PRIMARY KEY, ObjectName varchar(255), ExportFlag char(1), Data text);
-- History rows are written and read with the delay columns under these names (WMTerminateProcessInstance, WMFetchProcessInstance(s))
ALTER TABLE QueueHistoryTable ADD COLUMN IF NOT EXISTS ExpectedWorkItemDelayTime timestamp, ADD COLUMN IF NOT EXISTS ExpectedProcessDelayTime timestamp;
-- A process's scanning ini file (WMProcessDefinition WFGetWorkItemScanningInfo)
CREATE TABLE ProcessIniTable (ProcessDefId int PRIMARY KEY, ProcessIni text);
-- Rules of external interfaces (WMProcessDefinition WFGetExtInterfaceRules)
CREATE TABLE WFExtInterfaceConditionTable (ProcessDefId int NOT NULL, InterfaceType char(1) NOT NULL, RuleOrderId int, RuleId int NOT NULL,
  ConditionOrderId int NOT NULL, Param1 varchar(255), Type1 char(1), ExtObjID1 int, VariableId_1 int, VarFieldId_1 int, Param2 varchar(255),
  Type2 char(1), ExtObjID2 int, VariableId_2 int, VarFieldId_2 int, Operator int, LogicalOp int);
CREATE TABLE WFExtInterfaceOperationTable (ProcessDefId int NOT NULL, InterfaceType char(1) NOT NULL, RuleId int NOT NULL, InterfaceElementId int);
-- Search criteria, result fields and filters of a process's search activity (WFSearch options, WFSUtil.getSearchActivityForUser)
CREATE TABLE WFSearchVariableTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, FieldName varchar(255) NOT NULL, Scope char(1) NOT NULL,
  OrderId int);
-- Interfaces (forms and the like) associated with an activity (WMProcessDefinition WFGetProcessDefinition, WMInstrument forms)
CREATE TABLE ActivityInterfaceAssocTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, InterfaceType char(1) NOT NULL,
  InterfaceElementId int NOT NULL);
-- WMWorkitem WMFetchWorkItemState(s): the states and variables a process or activity is associated with
CREATE TABLE ActivityAssociationTable (ProcessDefId int NOT NULL, ActivityId int NOT NULL, DefinitionType varchar(1) NOT NULL,
  DefinitionId int NOT NULL, AccessFlag varchar(3), FieldName varchar(2000), Attribute varchar(1), ExtObjId int, VariableId int);
-- WMWorkitem WMReassignWorkItem, WFReferWorkItem (WFSUtil.getDivert): a user's work diverted to another user for a time
CREATE TABLE UserDiversionTable (DivertedUserIndex int NOT NULL, AssignedUserIndex int NOT NULL, FromDate timestamp, ToDate timestamp);
-- 032 WMInstrument WFGetVariableMapping, WFSetVariableMapping: a queue's aliases and its work-list columns
CREATE TABLE VarAliasTable (Id serial PRIMARY KEY, QueueId int NOT NULL, Alias varchar(64), ToReturn char(1), Param1 varchar(255),
  ProcessDefId int DEFAULT 0, AliasRule text, VariableId1 int DEFAULT 0, Type1 varchar(4), DisplayFlag char(1), SortFlag char(1), SearchFlag char(1));
CREATE TABLE WFWorkListConfigTable (QueueId int NOT NULL, VariableId int, AliasId int, VariableType char(1), ViewCategory varchar(10),
  DisplayName varchar(255), MobileDisplay char(1));
-- 032 WMInstrument WFLinkWorkitem, WFGetLinkedWorkitems, WFDeleteWorkItem: linked process instances
CREATE TABLE WFLinksTable (ParentProcessInstanceID varchar(63) NOT NULL, ChildProcessInstanceID varchar(63) NOT NULL);
-- 032 WMInstrument WFGetLinkedWorkitems: the work items as the older queue table named them
CREATE VIEW QueueTable AS SELECT *, ExpectedWorkItemDelay AS ExpectedWorkItemDelayTime FROM WFInstrumentTable;
-- 032 WMInstrument WFGetResponseFile: a process's response templates, and their translations
CREATE TABLE TemplateDefinitionTable (ProcessDefId int NOT NULL, TemplateId int NOT NULL, TemplateFileName varchar(255),
  TemplateBuffer text, isEncrypted char(1) DEFAULT 'N', ArgList varchar(2000), Format varchar(20), PRIMARY KEY (ProcessDefId, TemplateId));
CREATE TABLE TemplateMultiLanguageTable (ProcessDefId int NOT NULL, TemplateId int NOT NULL, Locale varchar(32) NOT NULL,
  TemplateBuffer text, isEncrypted char(1) DEFAULT 'N');
-- 032 WMInstrument WFDeleteWorkItem (and WFSUtil's reminder check): reminders set on work items
CREATE TABLE WFReminderTable (RemIndex serial PRIMARY KEY, ToIndex int, ToType char(1), ProcessInstanceId varchar(63), WorkItemId int,
  ReminderDateTime timestamp, Message varchar(255), SetByUser int);
-- 032 WFServicesData WFMoveFailedDataToTable: services that failed on a record
CREATE TABLE WFFailedServicesTable (ProcessDefId int, ServiceName varchar(255), ServiceType varchar(64), ServiceId varchar(64),
  ActionDateTime timestamp, ObjectName varchar(255), ErrorCode int, ErrorMessage varchar(1024), Data_1 int, Data_2 int);
-- 032 WFServicesData WFMoveFailRecordToTable: upload records that failed
CREATE SEQUENCE WFFailFileRecords_SEQ;
CREATE TABLE WFFailFileRecords (FailRecordId int PRIMARY KEY, FileIndex int, RecordNo int, RecordData text, Message varchar(1024));
-- 032 WFServicesData export options (WMSearchForRegeneration, WMRegenerateCSV, WMPurgeCSV): the export table of Loan's Review
CREATE TABLE WFLoanExport (ExportDataId serial PRIMARY KEY, ProcessDefId int, ActivityId int, ProcessInstanceId varchar(63),
  WorkItemId int, CustomerName varchar(255), Status char(1) DEFAULT 'N', ExportFileName varchar(255), ExportFileDateTime timestamp,
  SequenceNumber int, ExportedDateTime timestamp, LockStatus char(1) DEFAULT 'N', LockedByName varchar(64), LockedTime timestamp);
-- 032 WFServicesData upload options (WFGetNextUnlockedRowFromTable, WFMoveRowToHistoryTable...): a custom upload table and its history
CREATE TABLE WFLoanUpload (ImportDataId serial PRIMARY KEY, CustomerName varchar(255), FileName varchar(255), FileIndex int,
  FileType varchar(10), FileRecordNo int, LockedBy varchar(64), LockStatus char(1) DEFAULT 'N', LockDateTime timestamp, FileStatus char(1),
  RecordStatus char(1), ErrorCode varchar(20), ErrorDescription varchar(1024), IsLastRecord char(1), RejectFileFlag char(1), RetryCount int DEFAULT 0);
CREATE TABLE WFLoanUpload_HISTORY (ImportDataId int, CustomerName varchar(255), FileName varchar(255), FileIndex int,
  FileType varchar(10), FileRecordNo int, LockedBy varchar(64), LockStatus char(1), LockDateTime timestamp, FileStatus char(1),
  RecordStatus char(1), ErrorCode varchar(20), ErrorDescription varchar(1024), IsLastRecord char(1), RejectFileFlag char(1),
  RetryCount int, ProcessInstanceId varchar(63), Status char(1), ProcessDefId int, ActionDateTime timestamp);
-- 032 WMInstrument WFDeleteWorkItem: exceptions of finished work items
CREATE TABLE ExceptionHistoryTable (LIKE ExceptionTable);
-- 032 WFServicesData WFPopulateAuditTrailList, WFGetNextWorkitemforArchiveAudit, WFCompleteWorkitemforArchiveAudit: audit documents to archive
CREATE TABLE WFAuditTrailDocTable (ProcessDefId int, ProcessInstanceId varchar(63), WorkitemId int, ActivityId int, DocId int,
  ParentFolderIndex int, VolId int, AppServerIP varchar(64), AppServerPort int, AppServerType varchar(64), CabinetName varchar(255),
  DeleteAudit char(1), Status char(1), LockedBy varchar(64));
-- WMQueue WMChangeQueueProperty/Ex (populateUserQueue) rebuild UserQueueTable from QUserGroupView, which the view above already shows
CREATE RULE UserQueueTableDelete AS ON DELETE TO UserQueueTable DO INSTEAD NOTHING;
CREATE RULE UserQueueTableInsert AS ON INSERT TO UserQueueTable DO INSTEAD NOTHING;
-- 026 docdb NGOConnectCabinet (registered for POSTGRES) reads the licensed login count and its encrypted form from
-- PDBCabinet before it logs on; the cabinet ships without a licence row, so the check refuses (-50199).
CREATE TABLE PDBCabinet (MaxNoOfLoginUsers int, EncrLogin varchar(255));
