-- Procedures the workflow transactions call on PostgreSQL ({call ...}): each returns a refcursor
-- whose name the caller fetches with FETCH ALL IN, reading the columns named here.

-- The next mail item for an agent (WFMailAgent.WFGetMailQueueItem): locks it for the agent and
-- gives its TaskId. Filter is the caller's " AND column op value " text, or empty.
CREATE OR REPLACE FUNCTION WFGetMailQueueItem(AgentName varchar, MaxTrials int, Filter varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  task int;
  cur refcursor := 'wfmailqueueitem';
BEGIN
  EXECUTE 'SELECT TaskId FROM WFMailQueueTable WHERE mailStatus = ''N'' AND noOfTrials < $1 '
       || COALESCE(Filter, '') || ' ORDER BY TaskId LIMIT 1 FOR UPDATE SKIP LOCKED'
    INTO task USING MaxTrials;
  IF task IS NOT NULL THEN
    UPDATE WFMailQueueTable SET mailStatus = 'L', lockedBy = AgentName, lastLockTime = CURRENT_TIMESTAMP
     WHERE TaskId = task;
  END IF;
  OPEN cur FOR SELECT task AS TaskId WHERE task IS NOT NULL;
  RETURN cur;
END $$;

-- Gives a customer's upload table the columns the upload options use (WFServicesData
-- WFGetNextUnlockedRowFromTable, WFMoveRowToHistoryTable ...), and its TableName_HISTORY table
-- too when UpgradeHistoryTable is Y. Cursor: MainCode (0, or 18 when the table is missing), Description.
CREATE OR REPLACE FUNCTION WFUpgradeCustomUploadTable(TableName varchar, UpgradeHistoryTable varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfupgradecustomuploadtable';
  cols text := 'ADD COLUMN IF NOT EXISTS ImportDataId int, ADD COLUMN IF NOT EXISTS FileName varchar(255),'
    || ' ADD COLUMN IF NOT EXISTS FileIndex int, ADD COLUMN IF NOT EXISTS FileType varchar(10),'
    || ' ADD COLUMN IF NOT EXISTS FileRecordNo int, ADD COLUMN IF NOT EXISTS LockedBy varchar(64),'
    || ' ADD COLUMN IF NOT EXISTS LockStatus char(1) DEFAULT ''N'', ADD COLUMN IF NOT EXISTS LockDateTime timestamp,'
    || ' ADD COLUMN IF NOT EXISTS FileStatus char(1), ADD COLUMN IF NOT EXISTS RecordStatus char(1),'
    || ' ADD COLUMN IF NOT EXISTS ErrorCode varchar(20), ADD COLUMN IF NOT EXISTS ErrorDescription varchar(1024),'
    || ' ADD COLUMN IF NOT EXISTS IsLastRecord char(1), ADD COLUMN IF NOT EXISTS RejectFileFlag char(1),'
    || ' ADD COLUMN IF NOT EXISTS RetryCount int DEFAULT 0';
BEGIN
  IF to_regclass(TableName) IS NULL
     OR (UpgradeHistoryTable = 'Y' AND to_regclass(TableName || '_HISTORY') IS NULL) THEN
    OPEN cur FOR SELECT 18 AS MainCode, 'Table ' || TableName || ' not found' AS Description;
    RETURN cur;
  END IF;
  EXECUTE format('ALTER TABLE %I ', lower(TableName)) || cols;
  IF UpgradeHistoryTable = 'Y' THEN
    EXECUTE format('ALTER TABLE %I ', lower(TableName || '_HISTORY')) || cols
      || ', ADD COLUMN IF NOT EXISTS ProcessInstanceId varchar(63), ADD COLUMN IF NOT EXISTS Status char(1),'
      || ' ADD COLUMN IF NOT EXISTS ProcessDefId int, ADD COLUMN IF NOT EXISTS ActionDateTime timestamp';
  END IF;
  OPEN cur FOR SELECT 0 AS MainCode, '' AS Description;
  RETURN cur;
END $$;

-- A work item for a session (WMWorkitem.WMGetWorkItem): locks it to the session's user unless
-- another user holds it. Cursor: MainCode (0; 16 locked by another; 11 invalid session; 18 no
-- such work item), LockFlag, and the work item's columns the callers (WMGetWorkItem, WFGetWorkitemDataExt) write.
CREATE OR REPLACE FUNCTION WFGetWorkitem(SessionId int, ProcInstId varchar, WrkItemId int, QueueId int,
  QueueType varchar, LastProcessInstance varchar, LastWorkitem int, GenerateLog varchar, AssignMe varchar,
  UtilityFlag varchar, OrderBy int, SortOrder varchar, LastValue varchar, ClientOrderFlag varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfgetworkitem';
  usr record;
  wi record;
  code int := 0;
  flag char(1) := 'Y';
BEGIN
  SELECT UserID, UserName INTO usr FROM WFSessionView s WHERE s.SessionID = WFGetWorkitem.SessionId;
  IF NOT FOUND THEN
    OPEN cur FOR SELECT 11 AS MainCode, 'N' AS LockFlag;
    RETURN cur;
  END IF;
  SELECT * INTO wi FROM WFInstrumentTable w WHERE w.ProcessInstanceId = ProcInstId AND w.WorkItemId = WrkItemId FOR UPDATE;
  IF NOT FOUND THEN
    OPEN cur FOR SELECT 18 AS MainCode, 'N' AS LockFlag;
    RETURN cur;
  END IF;
  IF wi.LockStatus = 'Y' AND wi.LockedByName IS DISTINCT FROM usr.UserName THEN
    code := 16;
    flag := 'N';
  ELSE
    UPDATE WFInstrumentTable w SET LockStatus = 'Y', LockedByName = usr.UserName, LockedTime = CURRENT_TIMESTAMP,
      Q_UserId = CASE WHEN AssignMe = 'Y' THEN usr.UserID ELSE w.Q_UserId END,
      AssignedUser = CASE WHEN AssignMe = 'Y' THEN usr.UserName ELSE w.AssignedUser END
     WHERE w.ProcessInstanceId = ProcInstId AND w.WorkItemId = WrkItemId;
  END IF;
  OPEN cur FOR SELECT code AS MainCode, flag AS LockFlag, usr.UserID AS UserIndex, usr.UserName AS UserName,
      w.ProcessInstanceId, w.WorkItemId, w.ActivityId, w.PriorityLevel, w.AssignedUser, w.ActivityName,
      w.ProcessDefId, w.AssignmentType, w.ProcessName, w.ProcessVersion, w.Q_QueueId, w.QueueName, w.QueueType,
      w.WorkItemState, w.StateName, w.PreviousStage, w.ProcessedBy, w.EntryDateTime, w.CreatedDateTime, w.ValidTill,
      w.LockStatus, w.LockedByName, w.LockedTime, LOCALTIMESTAMP AS CurrentDateTime
    FROM WFInstrumentTable w WHERE w.ProcessInstanceId = ProcInstId AND w.WorkItemId = WrkItemId;
  RETURN cur;
END $$;

-- The next message for a utility (WFInternal.WFGetNextMessage): locks it to the utility.
-- Cursor: MessageId (0 when none), ActionDateTime, Message.
CREATE OR REPLACE FUNCTION WFLockMessage(UtilityName varchar, MessageCount int)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wflockmessage';
  id int;
BEGIN
  SELECT MessageId INTO id FROM WFMessageTable
   WHERE LockedBy IS NULL OR LockedBy = UtilityName ORDER BY MessageId LIMIT 1 FOR UPDATE SKIP LOCKED;
  IF id IS NULL THEN
    OPEN cur FOR SELECT 0 AS MessageId, NULL::timestamp AS ActionDateTime, NULL::text AS Message;
    RETURN cur;
  END IF;
  UPDATE WFMessageTable SET LockedBy = UtilityName, Status = 'L' WHERE MessageId = id;
  OPEN cur FOR SELECT MessageId, ActionDateTime, Message FROM WFMessageTable WHERE MessageId = id;
  RETURN cur;
END $$;

-- Work items whose ValidTill has passed (WFInternal.WFCheckExpiry, run by the process server):
-- marks them for routing. Cursor: the number marked, and the session of the utility CSName.
CREATE OR REPLACE FUNCTION WFCheckExpiry(HistoryNew varchar, CSName varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfcheckexpiry';
  n int;
BEGIN
  UPDATE WFInstrumentTable SET RoutingStatus = 'N'
   WHERE ValidTill < CURRENT_TIMESTAMP AND LockStatus = 'N' AND RoutingStatus IS DISTINCT FROM 'N';
  GET DIAGNOSTICS n = ROW_COUNT;
  OPEN cur FOR SELECT n AS Result,
      (SELECT SessionID FROM PSRegisterationTable WHERE Type = 'C' AND PSName = CSName) AS CSSession;
  RETURN cur;
END $$;

-- The work list of a queue (0: the session user's own items) for WMWorkitem's fetch: a cursor with the
-- status row (MainCode 11 without a session, 18 when nothing is left), then a cursor of the items in the
-- columns the caller reads, up to one more than asked so that it can tell whether more remain.
-- Filter is the SQL condition the caller builds; LastPI continues after the last instance fetched.
CREATE OR REPLACE FUNCTION WFFetchWorkList(SessionId int, QueueId int, SortOrder varchar, OrderBy int,
  NoOfRecords int, WIName int, DataFlag varchar, FetchLocked varchar, LastPI varchar, LastValue varchar,
  Filter varchar, CountFlag int, HaveAlias varchar, ProcessDefId int, ClientOrderFlag varchar,
  StartingRecNo int, PagingFlag varchar) RETURNS SETOF refcursor AS $$
DECLARE
  status refcursor := 'wffetchworklist_status';
  items refcursor := 'wffetchworklist_items';
  uname varchar;
  cond text;
  total int := 0;
BEGIN
  SELECT UserName INTO uname FROM WFSessionView s WHERE s.SessionID = WFFetchWorkList.SessionId;
  IF NOT FOUND THEN
    OPEN status FOR SELECT 11 AS MainCode, 0 AS ReturnCount, 0 AS AliasProcessDefId;
    RETURN NEXT status;
    RETURN;
  END IF;
  cond := ' where RoutingStatus = ''N'' and ($1 = 0 or Q_QueueId = $1) and ($2 = ''Y'' or LockStatus = ''N'' or LockedByName = $3)'
    || ' and ($4 is null or ProcessInstanceId ' || CASE WHEN SortOrder = 'D' THEN '<' ELSE '>' END || ' $4) '
    || coalesce(Filter, '');
  EXECUTE 'select count(*) from WFInstrumentTable' || cond INTO total USING QueueId, FetchLocked, uname, LastPI;
  OPEN status FOR SELECT CASE WHEN total = 0 THEN 18 ELSE 0 END AS MainCode, total AS ReturnCount,
    WFFetchWorkList.ProcessDefId AS AliasProcessDefId;
  RETURN NEXT status;
  OPEN items FOR EXECUTE 'select ProcessInstanceId, ProcessInstanceName, ProcessDefId, ProcessName, ActivityId,'
    || ' ActivityName, PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName,'
    || ' CreatedDateTime, WorkItemState, CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime,'
    || ' IntroducedBy, AssignedUser, WorkItemId, QueueName, AssignmentType, ProcessInstanceState, QueueType, Status,'
    || ' Q_QueueId, ExpectedWorkItemDelay, ReferredByName, ReferredToName, Q_DivertedByUserId, ProcessedBy'
    || ' from WFInstrumentTable' || cond
    || ' order by ProcessInstanceId ' || CASE WHEN SortOrder = 'D' THEN 'desc' ELSE 'asc' END || ', WorkItemId'
    || ' limit $5 offset $6' USING QueueId, FetchLocked, uname, LastPI, NoOfRecords + 1, greatest(StartingRecNo - 1, 0);
  RETURN NEXT items;
END $$ LANGUAGE plpgsql;

-- A volume's attributes (the oracle isrvr NGOISGetVolumeAttributes, registered for POSTGRES too, calls
-- {call ISOraReportPkg.DBGetVolumeAttributes(?,...)}): out values in its order, Status 60004 when no such volume.
CREATE SCHEMA ISOraReportPkg;
CREATE FUNCTION ISOraReportPkg.DBGetVolumeAttributes(VolumeIndex smallint, OUT PreferredSiteId smallint, OUT SiteName bpchar,
  OUT VolumeName bpchar, OUT VolBlockSize smallint, OUT ReplicationType bpchar, OUT DefaultVolumePath bpchar, OUT Status int)
AS $$
  SELECT v.HomeSite, s.SiteName::bpchar, v.VolumeName::bpchar, v.VolBlockSize, v.ReplicationType::bpchar, v.DefaultPath::bpchar,
    CASE WHEN v.VolumeId IS NULL THEN 60004 ELSE 0 END
  FROM (SELECT 1) one LEFT JOIN ISVolume v ON v.VolumeId = $1 LEFT JOIN ISSite s ON s.SiteId = v.HomeSite
$$ LANGUAGE sql;
-- Locks a batch of a queue's unrouted work items to the session's user (WMWorkitem.WFFetchWorkItemsWithLock):
-- unlocked ones, or ones the user holds, after (LastPI, LastWI) in SortOrder; as WMInstrument's
-- getNextUnlockedWorkitemUtil does, a locked item is assigned to the user and RUNNING. Cursors: the status
-- (MainCode 11 without a session, SubCode, RecordsFetched, TotalCount), then the locked items in the caller's columns.
CREATE OR REPLACE FUNCTION WFLockWorkItem(SessionId int, QueueId int, SortOrder varchar, OrderBy int,
  NoOfRecords int, LastWI int, LastPI varchar, LastValue varchar, Filter varchar) RETURNS SETOF refcursor AS $$
DECLARE
  st refcursor := 'wflockworkitem_status';
  items refcursor := 'wflockworkitem_items';
  usr record;
  cond text;
  total int;
  n int;
BEGIN
  SELECT UserID, UserName INTO usr FROM WFSessionView s WHERE s.SessionID = WFLockWorkItem.SessionId;
  IF NOT FOUND THEN
    OPEN st FOR SELECT 11 AS MainCode, 0 AS SubCode, 0 AS RecordsFetched, 0 AS TotalCount;
    RETURN NEXT st;
    RETURN;
  END IF;
  cond := ' where RoutingStatus = ''N'' and Q_QueueId = $1 and (LockStatus = ''N'' or LockedByName = $2) '
    || coalesce(Filter, '');
  EXECUTE 'select count(*) from WFInstrumentTable' || cond INTO total USING QueueId, usr.UserName;
  EXECUTE 'update WFInstrumentTable set Q_UserId = $3, AssignedUser = $2, WorkItemState = 2, StateName = ''RUNNING'','
    || ' LockedByName = $2, LockStatus = ''Y'', LockedTime = CURRENT_TIMESTAMP'
    || ' where (ProcessInstanceId, WorkItemId) in (select ProcessInstanceId, WorkItemId from WFInstrumentTable' || cond
    || ' and ($4 = '''' or (ProcessInstanceId, WorkItemId) ' || CASE WHEN SortOrder = 'A' THEN '>' ELSE '<' END || ' ($4, $5))'
    || ' order by ProcessInstanceId ' || CASE WHEN SortOrder = 'A' THEN 'asc' ELSE 'desc' END || ', WorkItemId'
    || ' limit $6 for update skip locked)' USING QueueId, usr.UserName, usr.UserID, coalesce(LastPI, ''), LastWI, NoOfRecords;
  GET DIAGNOSTICS n = ROW_COUNT;
  OPEN st FOR SELECT 0 AS MainCode, 0 AS SubCode, n AS RecordsFetched, total AS TotalCount;
  RETURN NEXT st;
  OPEN items FOR SELECT ProcessInstanceId, ProcessInstanceName, ProcessDefId, ProcessName, ActivityId, ActivityName,
      PriorityLevel, InstrumentStatus, LockStatus, LockedByName, ValidTill, CreatedByName, CreatedDateTime, WorkItemState,
      CheckListCompleteFlag, EntryDateTime, LockedTime, IntroductionDateTime, IntroducedBy, AssignedUser, WorkItemId,
      QueueName, AssignmentType, ProcessInstanceState, QueueType, Status, Q_QueueId, ExpectedWorkItemDelay,
      ReferredByName, ReferredToName
    FROM WFInstrumentTable w WHERE w.Q_QueueId = WFLockWorkItem.QueueId AND w.LockedByName = usr.UserName
     AND w.LockStatus = 'Y' AND w.RoutingStatus = 'N'
    ORDER BY ProcessInstanceId, WorkItemId;
  RETURN NEXT items;
END $$ LANGUAGE plpgsql;

-- Whether the user of a cabinet session (UserDBId: the session id) is an administrator, for docdb NGOIsAdmin
-- (asked by WMQueue.WMAddQueue, WMInstrument, WFInternal): Status 0, or -50079 (user not logged in) for no such
-- session; IsAdmin Y for the cabinet's first user, the owner of its users and groups (PDBUser.Owner 1).
CREATE OR REPLACE FUNCTION PRTIsAdmin(DBId int, HostName varchar, OUT Status int, OUT IsAdmin char(1)) LANGUAGE plpgsql AS $$
BEGIN
  SELECT 0, CASE WHEN c.UserIndex = 1 THEN 'Y' ELSE 'N' END INTO Status, IsAdmin FROM PDBConnection c WHERE c.RandomNumber = DBId;
  IF NOT FOUND THEN
    Status := -50079;
    IsAdmin := 'N';
  END IF;
END $$;

-- The data of a work item (WMWorkitem.WFGetWorkitemDataExt after WFGetWorkitem), from WFInstrumentTable, or from
-- QueueHistoryTable when ArchiveFlag is Y. Cursors in the caller's order: the user's preferences for the
-- ProcessDefId@ActivityId object of the types in TypeList (the caller's quoted SQL list), the creation data, the
-- work item's data (nine columns, then its variables), the documents of its folder VAR_REC_1, its to-do values,
-- its exceptions and the comments at the activity.
CREATE OR REPLACE FUNCTION WFGetWorkitemData(ProcInstId varchar, WrkItemId int, ProcDefId int, ActId int, UserIndex int,
  DocOrderBy varchar, DocSortOrder varchar, TypeList varchar, IsSharePoint varchar, ArchiveFlag varchar)
RETURNS SETOF refcursor AS $$
DECLARE
  c1 refcursor := 'wfgetworkitemdata_1'; c2 refcursor := 'wfgetworkitemdata_2'; c3 refcursor := 'wfgetworkitemdata_3';
  c4 refcursor := 'wfgetworkitemdata_4'; c5 refcursor := 'wfgetworkitemdata_5'; c6 refcursor := 'wfgetworkitemdata_6';
  c7 refcursor := 'wfgetworkitemdata_7';
  tab text := CASE WHEN ArchiveFlag = 'Y' THEN 'QueueHistoryTable' ELSE 'WFInstrumentTable' END;
  folder varchar;
BEGIN
  OPEN c1 FOR EXECUTE 'select ObjectId, ObjectName, ObjectType, NotifyByEmail, Data from UserPreferencesTable'
    || ' where UserId = $1 and ObjectName = $2 and ObjectType in (' || coalesce(nullif(TypeList, ''), 'null') || ')'
    USING UserIndex, ProcDefId || '@' || ActId;
  RETURN NEXT c1;
  OPEN c2 FOR EXECUTE 'select CreatedByName, ExpectedProcessDelay, IntroducedBy, IntroductionDateTime, ProcessInstanceState from '
    || tab || ' where ProcessInstanceId = $1 and WorkItemId = $2' USING ProcInstId, WrkItemId;
  RETURN NEXT c2;
  OPEN c3 FOR EXECUTE 'select ReferredByName, ReferredTo, CheckListCompleteFlag, HoldStatus, InstrumentStatus, ParentWorkItemId,'
    || ' ProcessInstanceId, SaveStage, Status, VAR_INT1, VAR_INT2, VAR_INT3, VAR_INT4, VAR_INT5, VAR_INT6, VAR_INT7, VAR_INT8,'
    || ' VAR_FLOAT1, VAR_FLOAT2, VAR_DATE1, VAR_DATE2, VAR_DATE3, VAR_DATE4, VAR_DATE5, VAR_DATE6, VAR_LONG1, VAR_LONG2,'
    || ' VAR_LONG3, VAR_LONG4, VAR_LONG5, VAR_LONG6, VAR_STR1, VAR_STR2, VAR_STR3, VAR_STR4, VAR_STR5, VAR_STR6, VAR_STR7,'
    || ' VAR_STR8, VAR_STR9, VAR_STR10, VAR_STR11, VAR_STR12, VAR_STR13, VAR_STR14, VAR_STR15, VAR_STR16, VAR_STR17,'
    || ' VAR_STR18, VAR_STR19, VAR_STR20, VAR_REC_1, VAR_REC_2, VAR_REC_3, VAR_REC_4, VAR_REC_5 from '
    || tab || ' where ProcessInstanceId = $1 and WorkItemId = $2' USING ProcInstId, WrkItemId;
  RETURN NEXT c3;
  EXECUTE 'select VAR_REC_1 from ' || tab || ' where ProcessInstanceId = $1 and WorkItemId = $2' INTO folder USING ProcInstId, WrkItemId;
  OPEN c4 FOR EXECUTE 'select d.DocumentIndex, VersionNumber, Name, Owner, CreatedDateTime, Comment, CreatedByApplication, ImageIndex,'
    || ' VolumeId, DocumentType, CheckoutStatus, CheckoutByUser, NoOfPages, DocumentSize from PDBDocument d'
    || ' join PDBDocumentContent c on c.DocumentIndex = d.DocumentIndex where c.ParentFolderIndex::text = $1'
    || ' order by c.DocumentOrderNo ' || CASE WHEN DocSortOrder = 'D' THEN 'desc' ELSE 'asc' END USING folder;
  RETURN NEXT c4;
  OPEN c5 FOR SELECT ToDoValue FROM ToDoStatusView t WHERE t.ProcessInstanceId = ProcInstId;
  RETURN NEXT c5;
  OPEN c6 FOR SELECT e.ExceptionId, e.ExcpSeqId, e.ActionId, a.ActivityName, e.UserName, e.ActionDateTime, e.ExceptionName,
      e.ExceptionComments, e.FinalizationStatus
    FROM ExceptionTable e JOIN ActivityTable a ON a.ProcessDefId = e.ProcessDefId AND a.ActivityId = e.ActivityId
   WHERE e.ProcessDefId = ProcDefId AND e.ProcessInstanceId = ProcInstId ORDER BY e.ExceptionId, e.ExcpSeqId DESC;
  RETURN NEXT c6;
  OPEN c7 FOR SELECT m.Comments, m.CommentsBy, m.CommentsByName, m.CommentsTo, m.CommentsToName, m.CommentsType, m.ActionDateTime,
      a.ActivityName FROM WFCommentsTable m LEFT JOIN ActivityTable a ON a.ProcessDefId = m.ProcessDefId AND a.ActivityId = m.ActivityId
   WHERE m.ProcessInstanceId = ProcInstId AND m.ActivityId = ActId ORDER BY m.CommentsId DESC;
  RETURN NEXT c7;
END $$ LANGUAGE plpgsql;

-- The session's user and the activity that a queue serves in a process, for reading an exported (archived) work item
-- (WMWorkitem.WFGetWorkitemDataExt with ArchiveSearch Y, which reads the item itself from the archive cabinet).
-- Cursor: MainCode (0; 11 without a session), LockFlag N, UserIndex, ActivityId.
CREATE OR REPLACE FUNCTION WFGetExportedWorkitem(SessionId int, QueueId int, ProcessDefId int)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfgetexportedworkitem';
  uid int;
BEGIN
  SELECT UserID INTO uid FROM WFSessionView s WHERE s.SessionID = WFGetExportedWorkitem.SessionId;
  IF NOT FOUND THEN
    OPEN cur FOR SELECT 11 AS MainCode, 'N' AS LockFlag, 0 AS UserIndex, 0 AS ActivityId;
    RETURN cur;
  END IF;
  OPEN cur FOR SELECT 0 AS MainCode, 'N' AS LockFlag, uid AS UserIndex, coalesce(min(q.ActivityId), 0) AS ActivityId
    FROM QueueStreamTable q WHERE q.QueueId = WFGetExportedWorkitem.QueueId AND q.ProcessDefId = WFGetExportedWorkitem.ProcessDefId;
  RETURN cur;
END $$;

-- One logged action of the message agent (WFInternal.WFProcessMessageExt, for the options WFProcessMessage and
-- WFProcessNextMessage): a row of the route log, and of the report summary when the message counts work items;
-- the message leaves WFMessageTable when DelMessage is 1. Cursor: Status (1 done).
CREATE OR REPLACE FUNCTION WFProcessMessageExt(ActionId int, UserId int, ProcessDefId int, ActivityId int, QueueId int,
  UserName varchar, ActivityName varchar, SummaryActId int, SummaryActName varchar, TotalWiCount int, TotalDuration int,
  ProcessInstance varchar, FieldId int, LoggingFlag int, WorkitemId int, TotalPrTime int, FieldName varchar, NewValue varchar,
  ActionDateTime varchar, AssociatedDateTime varchar, DelayTime int, WKInDelay int, ReportType varchar, MessageId bigint,
  UtilityName varchar, DelMessage int) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfprocessmessageext';
  at timestamp := coalesce(nullif(ActionDateTime, '')::timestamp, LOCALTIMESTAMP);
BEGIN
  INSERT INTO WFCurrentRouteLogTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, UserId, ActionId, ActionDateTime,
      AssociatedFieldId, AssociatedFieldName, ActivityName, UserName, QueueId)
    VALUES (ProcessDefId, ActivityId, ProcessInstance, WorkitemId, UserId, ActionId, at, FieldId, FieldName, ActivityName, UserName, QueueId);
  IF TotalWiCount > 0 THEN
    INSERT INTO SummaryTable (ProcessDefId, ActivityId, ActivityName, QueueId, UserId, UserName, ActionId, ActionDateTime,
        AssociatedFieldId, AssociatedFieldName, TotalWICount, TotalDuration, TotalProcessingTime, WKInDelay, DelayTime)
      VALUES (ProcessDefId, SummaryActId, SummaryActName, QueueId, UserId, UserName, ActionId, at, FieldId, FieldName,
        TotalWiCount, TotalDuration, TotalPrTime, WKInDelay, DelayTime);
  END IF;
  IF DelMessage = 1 THEN
    DELETE FROM WFMessageTable m WHERE m.MessageId = WFProcessMessageExt.MessageId;
  END IF;
  OPEN cur FOR SELECT 1 AS Status;
  RETURN cur;
END $$;

-- The message agent's call in two modes (WFInternal.WFProcessMessage): Mode 1 locks the next message to UtilityName
-- (cursor: MessageId, 0 when none, and Message); Mode 2 logs one action of that message as WFProcessMessageExt does,
-- removing the message when LastCall is 1 (cursor: Status).
CREATE OR REPLACE FUNCTION WFProcessMessage(ActionId int, UserId int, ProcessDefId int, ActivityId int, QueueId int,
  UserName varchar, ActivityName varchar, TotalWiCount int, TotalDuration int, EngineName varchar, ProcessInstance varchar,
  FieldId int, Flag int, WorkitemId int, TotalPrTime int, FieldName varchar, ActionDateTime varchar, DelayTime int, WKInDelay int,
  ReportType varchar, MessageId bigint, UtilityName varchar, Mode int, MessageCount int, LastCall int)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfprocessmessage';
  id bigint;
BEGIN
  IF Mode = 1 THEN
    SELECT m.MessageId INTO id FROM WFMessageTable m WHERE m.LockedBy IS NULL OR m.LockedBy = UtilityName
     ORDER BY m.MessageId LIMIT 1 FOR UPDATE SKIP LOCKED;
    UPDATE WFMessageTable m SET LockedBy = UtilityName, Status = 'L' WHERE m.MessageId = id;
    OPEN cur FOR SELECT coalesce(id, 0) AS MessageId, (SELECT m.Message FROM WFMessageTable m WHERE m.MessageId = id) AS Message;
    RETURN cur;
  END IF;
  RETURN WFProcessMessageExt(ActionId, UserId, ProcessDefId, ActivityId, QueueId, UserName, ActivityName, ActivityId, ActivityName,
    TotalWiCount, TotalDuration, ProcessInstance, FieldId, Flag, WorkitemId, TotalPrTime, FieldName, '', ActionDateTime, NULL,
    DelayTime, WKInDelay, ReportType, MessageId, UtilityName, CASE WHEN LastCall = 1 THEN 1 ELSE 0 END);
END $$;

-- A new work item of a process, uploaded with its variables (WMMiscellaneous.WFUploadWorkItem): a process instance
-- named as WMCreateProcessInstance names it, at InitiateFromActivityId (or the activity so named, or the process's
-- introduction) in that activity's queue, with a folder of its own (VAR_REC_1). Attributes (the 23rd to 32nd
-- arguments, in pieces) hold the variables as <UserDefinedName>value</UserDefinedName>; with InitiateAlso Y the item
-- is started and due at DueDateTime. Cursor: MainCode (0; 11 without a session; 2 no such process or activity),
-- ProcessInstanceId, CreationDateTime, FolderIndex.
CREATE OR REPLACE FUNCTION WFUploadWorkItem(SessionId int, HostName varchar, ProcDefId int, ActId int, ActName varchar,
  ValidationRequired varchar, DataDefName varchar, F1 varchar, F2 varchar, F3 varchar, F4 varchar, F5 varchar, F6 varchar,
  F7 varchar, F8 varchar, F9 varchar, F10 varchar, D1 varchar, D2 varchar, D3 varchar, D4 varchar, D5 varchar, A1 varchar,
  A2 varchar, A3 varchar, A4 varchar, A5 varchar, A6 varchar, A7 varchar, A8 varchar, A9 varchar, A10 varchar,
  GenerateLogFlag varchar, DueDateTime timestamp, InitiateAlso varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE
  cur refcursor := 'wfuploadworkitem';
  usr record;
  pd record;
  act record;
  q record;
  id varchar;
  folder int;
  attrs text := concat(A1, A2, A3, A4, A5, A6, A7, A8, A9, A10);
  v record;
  val text;
  started boolean := InitiateAlso = 'Y';
BEGIN
  SELECT UserID, UserName INTO usr FROM WFSessionView s WHERE s.SessionID = WFUploadWorkItem.SessionId;
  IF NOT FOUND THEN
    OPEN cur FOR SELECT 11 AS MainCode;
    RETURN cur;
  END IF;
  SELECT ProcessName, VersionNo INTO pd FROM ProcessDefTable p WHERE p.ProcessDefId = ProcDefId;
  SELECT a.ActivityId, a.ActivityName INTO act FROM ActivityTable a WHERE a.ProcessDefId = ProcDefId
     AND CASE WHEN ActId > 0 THEN a.ActivityId = ActId WHEN ActName IS NOT NULL THEN a.ActivityName = ActName
              ELSE a.ActivityType = 1 AND a.PrimaryActivity = 'Y' END;
  IF pd IS NULL OR act IS NULL THEN
    OPEN cur FOR SELECT 2 AS MainCode;
    RETURN cur;
  END IF;
  SELECT s.StreamId, d.QueueId, d.QueueName, d.QueueType INTO q FROM QueueStreamTable s JOIN QueueDefTable d ON d.QueueId = s.QueueId
   WHERE s.ProcessDefId = ProcDefId AND s.ActivityId = act.ActivityId ORDER BY s.StreamId LIMIT 1;
  id := pd.ProcessName || '-' || lpad(nextval('SEQ_ProcessInstanceId')::text, 10, '0') || '-process';
  INSERT INTO PDBFolder (ParentFolderIndex, Name)
    VALUES (coalesce((SELECT WorkFlowFolderId::int FROM RouteFolderDefTable r WHERE r.ProcessDefId = ProcDefId), 0), id)
    RETURNING FolderIndex INTO folder;
  INSERT INTO WFInstrumentTable (ProcessInstanceId, WorkItemId, ProcessName, ProcessVersion, ProcessDefId, ActivityName, ActivityId,
      Q_StreamId, Q_QueueId, QueueName, QueueType, AssignmentType, LockStatus, RoutingStatus, WorkItemState, StateName,
      ProcessInstanceState, PriorityLevel, CreatedDateTime, EntryDateTime, IntroductionDateTime, IntroducedBy, IntroducedById,
      CreatedBy, CreatedByName, ProcessedBy, LastProcessedBy, ExpectedProcessDelay, VAR_REC_1)
    VALUES (id, 1, pd.ProcessName, pd.VersionNo, ProcDefId, act.ActivityName, act.ActivityId, coalesce(q.StreamId, 0),
      coalesce(q.QueueId, 0), q.QueueName, q.QueueType, 'S', 'N', CASE WHEN started THEN 'Y' ELSE 'N' END, 1, 'NotStarted',
      CASE WHEN started THEN 2 ELSE 1 END, 1, LOCALTIMESTAMP, LOCALTIMESTAMP, LOCALTIMESTAMP,
      CASE WHEN started THEN usr.UserName END, CASE WHEN started THEN usr.UserID END, usr.UserID, usr.UserName, usr.UserName,
      usr.UserID, DueDateTime, folder::text);
  FOR v IN SELECT m.UserDefinedName, c.column_name, c.data_type FROM VarMappingTable m
      JOIN information_schema.columns c ON c.table_name = 'wfinstrumenttable' AND c.column_name = lower(m.SystemDefinedName)
     WHERE m.ProcessDefId = ProcDefId AND m.SystemDefinedName LIKE 'VAR%' LOOP
    val := substring(attrs FROM '<' || v.UserDefinedName || '>(.*?)</' || v.UserDefinedName || '>');
    IF val IS NOT NULL THEN
      EXECUTE format('UPDATE WFInstrumentTable SET %I = CAST($1 AS %s) WHERE ProcessInstanceId = $2 AND WorkItemId = 1',
        v.column_name, v.data_type) USING val, id;
    END IF;
  END LOOP;
  IF GenerateLogFlag = 'Y' THEN
    INSERT INTO WFCurrentRouteLogTable (ProcessDefId, ActivityId, ProcessInstanceId, WorkItemId, UserId, ActionId, ActionDateTime,
        AssociatedFieldId, ActivityName, UserName, QueueId)
      VALUES (ProcDefId, act.ActivityId, id, 1, usr.UserID, 1, LOCALTIMESTAMP, 0, act.ActivityName, usr.UserName, coalesce(q.QueueId, 0));
  END IF;
  OPEN cur FOR SELECT 0 AS MainCode, id AS ProcessInstanceId, LOCALTIMESTAMP AS CreationDateTime, folder AS FolderIndex;
  RETURN cur;
END $$;

-- Locks the listed work items of a queue to the session's user (WMWorkitem.WFBulkLockWorkitem; PIList and WIList
-- are comma-ended lists), as WFLockWorkItem locks them. With BatchComplete Y all or none are locked (MainCode 16
-- when one can't be); with N the others are locked and each failed instance is named in FailedInstances with its
-- code in FailedSubCodes (16 locked by another user, 18 not in the queue). MainCode 11 without a session.
CREATE OR REPLACE FUNCTION WFBulkLockWorkitem(SessionId int, QueueId int, NoOfRecords int, BatchComplete varchar,
  HistoryNew varchar, PIList varchar, WIList varchar, OUT MainCode int, OUT SubCode int, OUT FailedCount int,
  OUT FailedInstances varchar, OUT FailedSubCodes varchar) LANGUAGE plpgsql AS $$
DECLARE
  usr record;
  pis text[] := string_to_array(rtrim(PIList, ','), ',');
  wis text[] := string_to_array(rtrim(WIList, ','), ',');
  w record;
  code int;
BEGIN
  MainCode := 0; SubCode := 0; FailedCount := 0; FailedInstances := ''; FailedSubCodes := '';
  SELECT UserID, UserName INTO usr FROM WFSessionView s WHERE s.SessionID = WFBulkLockWorkitem.SessionId;
  IF NOT FOUND THEN
    MainCode := 11;
    RETURN;
  END IF;
  FOR i IN 1 .. coalesce(array_length(pis, 1), 0) LOOP
    SELECT LockStatus, LockedByName INTO w FROM WFInstrumentTable t WHERE t.ProcessInstanceId = pis[i]
       AND t.WorkItemId = wis[i]::int AND t.Q_QueueId = WFBulkLockWorkitem.QueueId AND t.RoutingStatus = 'N' FOR UPDATE;
    code := CASE WHEN NOT FOUND THEN 18 WHEN w.LockStatus = 'Y' AND w.LockedByName IS DISTINCT FROM usr.UserName THEN 16 ELSE 0 END;
    IF code <> 0 THEN
      IF BatchComplete = 'Y' THEN
        RAISE EXCEPTION USING ERRCODE = 'WF016', MESSAGE = code::text;
      END IF;
      FailedCount := FailedCount + 1;
      FailedInstances := FailedInstances || pis[i] || ',';
      FailedSubCodes := FailedSubCodes || code || ',';
    ELSE
      UPDATE WFInstrumentTable t SET Q_UserId = usr.UserID, AssignedUser = usr.UserName, WorkItemState = 2, StateName = 'RUNNING',
          LockedByName = usr.UserName, LockStatus = 'Y', LockedTime = LOCALTIMESTAMP
       WHERE t.ProcessInstanceId = pis[i] AND t.WorkItemId = wis[i]::int;
    END IF;
  END LOOP;
EXCEPTION WHEN SQLSTATE 'WF016' THEN
  MainCode := SQLERRM::int;
  SubCode := 0;
END $$;

-- The index of a user (ObjectType U) or group (G) by its name, for the oracle docdb NGOGetIDFromName registered for
-- POSTGRES (the mailing agent's and the escalation command's recipients): Status -50079 when DBId is no cabinet
-- session, -50003 no such user, -50013 no such group, -50054 any other object type.
CREATE OR REPLACE FUNCTION PRTGetIDFromName(DBId int, HostName varchar, ObjectType varchar, ObjectName varchar, ParentIndex int,
  CreatedByAppName varchar, PageNo int, MainGroupIndex int, OUT Status int, OUT ObjectIndex int) LANGUAGE plpgsql AS $$
BEGIN
  Status := 0;
  ObjectIndex := 0;
  IF NOT EXISTS (SELECT 1 FROM PDBConnection c WHERE c.RandomNumber = DBId) THEN
    Status := -50079;
  ELSIF ObjectType = 'U' THEN
    SELECT u.UserIndex INTO ObjectIndex FROM PDBUser u WHERE u.UserName = ObjectName;
    IF NOT FOUND THEN Status := -50003; ObjectIndex := 0; END IF;
  ELSIF ObjectType = 'G' THEN
    SELECT g.GroupIndex INTO ObjectIndex FROM PDBGroup g WHERE g.GroupName = ObjectName;
    IF NOT FOUND THEN Status := -50013; ObjectIndex := 0; END IF;
  ELSE
    Status := -50054;
  END IF;
END $$;
