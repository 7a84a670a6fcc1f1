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
