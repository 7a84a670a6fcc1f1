SELECT UserIndex, UserName FROM PDBUser ORDER BY UserIndex
SELECT GroupName FROM PDBGroup ORDER BY GroupIndex
SELECT ProcessDefId, ProcessName FROM ProcessDefTable ORDER BY ProcessDefId
SELECT QueueName FROM QueueDefTable ORDER BY QueueId
