-- The plainest data a run needs: a user who can log on (wfadmin, password wfadmin, stored as the
-- cabinet stores passwords: upper-cased and encoded), and one
-- small process definition: Loan, with an introduction and a review work step, their queues, and its exit.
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
-- The image server's site and volume 1 (NGOISGetVolumeAttributes; the ISPack stand-in keeps its files in ISVolumes/<cabinet>/1)
INSERT INTO ISSite (SiteId, SiteName) VALUES (1, 'Site1');
INSERT INTO ISVolume (VolumeId, VolumeName, HomeSite, VolBlockSize, ReplicationType, DefaultPath) VALUES (1, 'Volume1', 1, 100, 'N', 'ISVolumes');
-- SAP invoker (049): the Review step calls SAP function Z_LOAN_CHECK with CustomerName; its export E_NAME
-- goes to SAPResult, a failed call sets SAPFault and SAPFaultDesc.
INSERT INTO VarMappingTable (ProcessDefId, VariableId, SystemDefinedName, UserDefinedName, VariableType, VariableScope,
  VariableLength) VALUES (1, 21, 'VAR_STR18', 'SAPResult', 10, 'U', 255), (1, 22, 'VAR_INT8', 'SAPFault', 3, 'U', 4),
  (1, 23, 'VAR_STR19', 'SAPFaultDesc', 10, 'U', 255);
INSERT INTO ExtMethodDefTable (ProcessDefId, ExtMethodIndex, ExtAppName, ExtAppType, ExtMethodName, ReturnType)
  VALUES (1, 7, 'SAP', 'Z', 'Z_LOAN_CHECK', 0);
INSERT INTO ExtMethodParamDefTable (ProcessDefId, ExtMethodIndex, ExtMethodParamIndex, ParameterName, ParameterType,
  ParameterOrder, ParameterScope) VALUES (1, 7, 1, 'I_NAME', 10, 1, 'I'), (1, 7, 2, 'E_NAME', 10, 2, 'O'),
  (1, 7, 3, 'Fault', 3, 3, 'O'), (1, 7, 4, 'FaultDesc', 10, 4, 'O');
INSERT INTO ExtMethodParamMappingTable (ProcessDefId, ActivityId, MapType, ExtMethodIndex, ExtMethodParamIndex, MappedField,
  MappedFieldType, DataStructureId, VariableId, VarFieldId) VALUES (1, 2, 'F', 7, 1, 'CustomerName', 'V', 0, 1, 0),
  (1, 2, 'R', 7, 2, 'SAPResult', 'V', 0, 21, 0), (1, 2, 'R', 7, 3, 'SAPFault', 'V', 0, 22, 0),
  (1, 2, 'R', 7, 4, 'SAPFaultDesc', 'V', 0, 23, 0);
-- Web-service invoker (057/058, GetActivityProperty): the Review step also calls Add of the Calculator service (method 8;
-- test WSDL on loopback, the URL's port set by whoever hosts it) with Amount and Term; sum goes to Total, a fault to WSStatus
INSERT INTO VarMappingTable (ProcessDefId, VariableId, SystemDefinedName, UserDefinedName, VariableType, VariableScope) VALUES
  (1, 2, 'VAR_INT1', 'Amount', 3, 'U'), (1, 3, 'VAR_INT2', 'Term', 3, 'U'), (1, 4, 'VAR_INT3', 'Total', 3, 'U'),
  (1, 5, 'VAR_INT4', 'WSStatus', 3, 'U');
INSERT INTO WFWebserviceInfoTable (ProcessDefId, WSDLURLId, WSDLURL) VALUES (1, 1, 'http://127.0.0.1:8080/calc?wsdl');
INSERT INTO ExtMethodDefTable (ProcessDefId, ExtMethodIndex, ExtAppName, ExtAppType, ExtMethodName, ReturnType, SearchCriteria)
  VALUES (1, 8, 'Calculator', 'W', 'Add', 3, 1);
INSERT INTO ExtMethodParamDefTable (ProcessDefId, ExtMethodIndex, ExtMethodParamIndex, ParameterName, ParameterType, ParameterOrder,
  ParameterScope) VALUES (1, 8, 1, 'a', 3, 1, 'I'), (1, 8, 2, 'b', 3, 2, 'I'), (1, 8, 3, 'sum', 3, 3, 'O'), (1, 8, 4, 'Fault', 3, 4, 'O');
INSERT INTO ExtMethodParamMappingTable (ProcessDefId, ActivityId, MapType, ExtMethodIndex, ExtMethodParamIndex, MappedField,
  MappedFieldType, DataStructureId, VariableId, VarFieldId) VALUES (1, 2, 'F', 8, 1, 'Amount', 'V', 0, 2, 0),
  (1, 2, 'F', 8, 2, 'Term', 'V', 0, 3, 0), (1, 2, 'R', 8, 3, 'Total', 'V', 0, 4, 0), (1, 2, 'R', 8, 4, 'WSStatus', 'V', 0, 5, 0);
INSERT INTO WFWebServiceTable (ProcessDefId, ActivityId, ExtMethodIndex, ProxyEnabled, TimeOutInterval, InvocationType, FunctionType)
  VALUES (1, 2, 8, 'N', 10, 'S', 'L');
-- The process server (043 WFProcess.set, WFProcess.route) on process 1: its registration number parts, the exit rules
-- of Introduction (always route to Review) and Review (always route to Exit); its activities have no expiry
-- (NeverExpireFlag Y asks for a ValidTill) and Review is a user's work step, not one a server application runs (ServerInterface).
UPDATE ProcessDefTable SET RegPrefix = 'LN', RegSuffix = 'L', RegStartingNo = 0, RegSeqLength = 10 WHERE ProcessDefId = 1;
UPDATE ActivityTable SET NeverExpireFlag = 'N' WHERE ProcessDefId = 1;
UPDATE ActivityTable SET ServerInterface = 'N' WHERE ProcessDefId = 1 AND ActivityId = 2;
INSERT INTO RuleConditionTable (ProcessDefId, ActivityId, RuleType, RuleOrderId, RuleId, ConditionOrderId, Param1, Type1,
  ExtObjID1, VariableId_1, VarFieldId_1, Param2, Type2, ExtObjID2, VariableId_2, VarFieldId_2, Operator, LogicalOp)
  VALUES (1, 1, 'X', 1, 1, 1, 'ALWAYS', 'C', 0, 0, 0, 'ALWAYS', 'C', 0, 0, 0, 4, 4),
  (1, 2, 'X', 1, 1, 1, 'ALWAYS', 'C', 0, 0, 0, 'ALWAYS', 'C', 0, 0, 0, 4, 4);
INSERT INTO RuleOperationTable (ProcessDefId, ActivityId, RuleType, RuleId, OperationType, Param1, Type1, ExtObjID1,
  VariableId_1, VarFieldId_1, Operator, OperationOrderId, CommentFlag, RuleCalFlag)
  VALUES (1, 1, 'X', 1, 4, 'Review', 'C', 0, 0, 0, 0, 1, 'N', 'N'), (1, 2, 'X', 1, 4, 'Exit', 'C', 0, 0, 0, 0, 1, 'N', 'N');
-- Process 1 works on its own calendar Office (WFNextDate, 032 WFCalendar): 09-13 and 14-18, weekends off, 2024-03-11 a holiday.
INSERT INTO WFCalDefTable (ProcessDefId, CalId, CalName, GMTDiff, Comments) VALUES (1, 1, 'Office', 0, 'Office hours');
INSERT INTO WFCalRuleDefTable (ProcessDefId, CalId, CalRuleId, Def, CalDate, Occurrence, WorkingMode, DayOfWeek) VALUES
  (1, 1, 1, 'Saturday', NULL, 0, 'N', 7), (1, 1, 2, 'Sunday', NULL, 0, 'N', 1), (1, 1, 3, 'Holiday', '2024-03-11', 0, 'N', -1);
INSERT INTO WFCalHourDefTable VALUES (1, 1, 0, 1, 900, 1300), (1, 1, 0, 2, 1400, 1800);
INSERT INTO WFCalendarAssocTable (ProcessDefId, ActivityId, CalId, CalType) VALUES (1, 0, 1, 'L');
-- 059 WfXML GetDefinition: the BPEL and XSD definitions of process 1, stored as escaped text (the reply carries them as text)
INSERT INTO WFBPELDefTable VALUES (1, '&lt;process name="Loan" xmlns="http://schemas.xmlsoap.org/ws/2004/03/business-process/"/&gt;',
  '&lt;xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema"&gt;&lt;xsd:element name="CustomerName" type="xsd:string"/&gt;&lt;/xsd:schema&gt;');
-- WFRegisterService: the cabinet is a workflow cabinet (without the row it counts as an archive cabinet and refuses services)
INSERT INTO WFSystemPropertiesTable VALUES ('CABINETTYPE', 'WORKFLOW');
-- The process Loan as a document whose ACL gives group Everyone its process rights (WFSUtil.checkRights: WFGetProcessProperty,
-- WFGetProcessDefinition, WMChangeProcessDefinitionState, WMSetTurnAroundTime, WFSetDynamicConstants)
INSERT INTO PDBDocument (DocumentIndex, Name, DocumentType, ACL) VALUES (9001, 'Loan', 'N', 'G1#1111111111');
-- WMWorkitem WFReferWorkItem, WFWithdrawWorkitem: a second user to refer a work item to
INSERT INTO PDBUser (UserName, PersonalName, FamilyName, MailId) VALUES ('wfuser', 'Work', 'User', 'wfuser@localhost');
-- 032 WFServicesData export options: Loan's Review exports to WFLoanExport
INSERT INTO WFExportTable VALUES (1, 2, 'WFLoanExport');
-- WorkflowOptionsTest ZProcessServerSession.tsv: a utility (process server) that logs on as OPT1
INSERT INTO PSRegisterationTable (PSName, Type, ProcessDefId) VALUES ('OPT1', 'P', 1);
-- The sample queues' documents, filed in QueueFolder as WMQueue.WMAddQueue files a queue's (owner wfadmin; WFSUtil.checkRights)
INSERT INTO PDBDocument (DocumentIndex, Name, Owner, AccessType, DocumentType, Comment, ACL)
  SELECT nextval('DocumentId'), QueueName, 1, 'S', 'N', 'queue_queue', 'G1#000000,' FROM QueueDefTable WHERE QueueId IN (1, 2) ORDER BY QueueId;
INSERT INTO PDBDocumentContent (ParentFolderIndex, DocumentIndex, FiledBy, FiledDatetime, DocumentOrderNo, RefereceFlag, DocStatus)
  SELECT f.FolderIndex, d.DocumentIndex, 1, LOCALTIMESTAMP, d.DocumentIndex, 'O', 'A' FROM PDBFolder f, PDBDocument d
  WHERE f.Name = 'QueueFolder' AND d.Name IN ('Loan_Introduction', 'Loan_Review');
-- WfXML adapter's CreateInstance (059, WMProcessDefinition.WFGetDMSFolderDefinition): process 1's workflow folder, ExtObjId 1 row
INSERT INTO PDBFolder (Name) VALUES ('LoanWorkFlow');
INSERT INTO RouteFolderDefTable (ProcessDefId, CabinetName, RouteFolderId, ScratchFolderId, WorkFlowFolderId, CompletedFolderId, DiscardFolderId)
  SELECT 1, 'omnicab', FolderIndex, FolderIndex, FolderIndex, FolderIndex, FolderIndex FROM PDBFolder WHERE Name = 'LoanWorkFlow';
INSERT INTO ExtDBConfTable (ProcessDefId, ExtObjId) VALUES (1, 1);
