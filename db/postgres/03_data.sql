-- The plainest data a run needs: a user who can log on (wfadmin, password wfadmin, stored as the
-- cabinet stores passwords: upper-cased and encoded), and one
-- small process definition: Loan, with an introduction and a review work step and their queues.
INSERT INTO PDBUser (UserName, PersonalName, FamilyName, MailId, Password)
  VALUES ('wfadmin', 'Workflow', 'Administrator', 'wfadmin@localhost', '\x47b57c458edbde050a5afa154fb48ac7');
INSERT INTO PDBGroup (GroupName, Commnt) VALUES ('Everyone', 'All users');
INSERT INTO PDBGroupMember VALUES (1, 1);

INSERT INTO ProcessDefTable (ProcessDefId, ProcessName, OwnerEmailId) VALUES (1, 'Loan', 'wfadmin@localhost');
INSERT INTO ActivityTable (ProcessDefId, ActivityId, ActivityName, ActivityType, PrimaryActivity) VALUES
  (1, 1, 'Introduction', 1, 'Y'), (1, 2, 'Review', 10, 'N'), (1, 3, 'Exit', 2, 'N');
INSERT INTO QueueDefTable (QueueName, QueueType, Comments, ProcessName) VALUES
  ('Loan_Introduction', 'I', 'Introduction queue of Loan', 'Loan'), ('Loan_Review', 'F', 'Review queue of Loan', 'Loan');
INSERT INTO StreamDefTable (ProcessDefId, StreamId, ActivityId, StreamName, StreamCondition) VALUES
  (1, 1, 1, 'Default', 'Default'), (1, 1, 2, 'Default', 'Default');
INSERT INTO QueueStreamTable VALUES (1, 1, 1, 1), (1, 2, 1, 2);
INSERT INTO QueueUserTable (QueueId, UserId) VALUES (1, 1), (2, 1);
INSERT INTO WFUserSkillCategoryTable (CategoryId, CategoryName) VALUES (1, 'Technical Skills');
INSERT INTO StatesDefTable VALUES (1, 1, 'NOTSTARTED'), (1, 2, 'RUNNING'), (1, 3, 'SUSPENDED'), (1, 4, 'ABORTED'),
  (1, 5, 'COMPLETED'), (1, 6, 'TERMINATED');
INSERT INTO VarMappingTable (ProcessDefId, VariableId, SystemDefinedName, UserDefinedName, VariableType, VariableScope,
  VariableLength) VALUES (1, 1, 'VAR_STR1', 'CustomerName', 10, 'U', 255);
INSERT INTO WFRoutingServerInfo (DMSSessionId) VALUES ('-1');
-- the cabinet's folder of queue documents (WMQueue.WMAddQueue)
INSERT INTO PDBFolder (Name) VALUES ('QueueFolder');
