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
