package com.garlevel.omni.jts.excp;

/**
 * Values must stay unique. JTSAdminError switches on these constants, and a duplicate label would
 * not compile. JTSSQLError matches -1005, -1010 to -1013 and -1017 as literal numbers, so
 * renumbering silently breaks that mapping.
 */
public interface JTSError 
{
	// JTS specific error codes ranges from -1000 to -1999
	int JTSE_UNKNOWN_ERR = -1000;
	int JTSE_SYS_ERR = -1001;
	int JTSE_BIND_ERR = -1002;
	int JTSE_SQL_ERR = -1003;
	int JTSE_LINK_ERR = -1004;
	int JTSE_CON_CLOSED = -1005;
	int JTSE_NET_DOWN = -1006;
	int JTSE_SRVR_DOWN = -1007;
	int JTSE_TIMED_OUT = -1008;
	int JTSE_SRVR_NOT_FOUND = -1009;
	int JTSE_TXN_NOT_FOUND = -1010;
	int JTSE_CAB_NOT_FOUND = -1011;
	int JTSE_ILLEGAL_PARAM = -1012;
	int JTSE_NO_SUCH_JDBCDRVR = -1013;
	int JTSE_DB_CON_BUSY_ERR = -1014;
	/**
	 * Out of numeric order: -1017 sits between -1014 and -1015.
	 */
	int JTSE_POOL_BUSY_ERR = -1017;
	int JTSE_NO_PROCEDURE = -1015;
	int JTSE_SRVR_ALREADY_STARTED = -1016;
	int JTSE_CABINET_WITH_SAME_NAME_EXIST = -1018;
	int JTSE_CABINET_DOES_NOT_EXIST = -1019;
	int JTSE_INCORRECT_PASSWORD = -1020;
	int JTSE_CONNECTION_TEST_FAILED = -1021;
	int JTSE_CATEGORY_WITH_SAME_NAME_EXIST = -1022;
	int JTSE_CATEGORY_DOES_NOT_EXIST = -1023;
	int JTSE_TRANSACTION_WITH_SAME_NAME_EXIST = -1024;
	int JTSE_TRANSACTION_DOES_NOT_EXIST = -1025;
	int JTSE_CREATE_DSN_FAILED = -1026;
	int JTSE_NOT_ALL_PROCEDURES_COMPILED = -1027;
	int JTSE_ADMIN_SERVICE_NOT_SUPPORTED = -1028;
	int JTSE_SCRIPT_FAILED = -1029;
	// other 30 & above error for admin
	int JTSE_ADMIN_SERVICE_IS_BUSY = -1030;
	int JTSE_INVALID_CD_KEY = -1031;
	int JTSE_CLIENTS_ARE_CONNECTED = -1032;
	int JTSE_ERROR_IN_ASSOCIATE_CABINET = -1033;
	int JTSE_ADMIN_CLIENT_BUSY = -1034;
	int JTSE_CABCREATION_FAILED = -1035;
	int JTSE_DELETE_FILE_FAILED = -1036;
}
