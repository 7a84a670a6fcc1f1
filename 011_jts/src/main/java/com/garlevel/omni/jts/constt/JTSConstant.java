/*
 * Constants shared across the code: parser tokens, directory and log-file names, database-type
 * codes 1 to 4, size and timeout limits, and one-character control strings; interface fields are
 * implicitly public static final.
 */
package com.garlevel.omni.jts.constt;

public interface JTSConstant 
{
	String TOKEN_HASH = "#";
	String TOKEN_COMMA = ",";
	String TOKEN_BRACKET_END =")";
	String TOKEN_BRACKET_START ="(";
	String TOKEN_DOUBLE_QUOTES ="\"";
	String TOKEN_SINGLE_QUOTES ="'";
	String TOKEN_DDI_FIELD_DELM = "\377"; 
	String DLL_NAME = "CreateCabinet";
    int FREE_PORT = 0;
	/**
	 * Evaluates to 900000, which is fifteen minutes if read as milliseconds.
	 */
	int SOCK_TIME_OUT = 15* 60 * 1000;
	String THREAD_GROUP_NAME = "NewgenOmni";
	String SQLPROCDIR = "mssql";
	String ORACLEPROCDIR = "oracle";
	String POSTGREPROCDIR ="postgres";
	String PROCEDURELIST = "Procedure.xml";
	String Log_DIR = "Log";
	String XML_LOG_NAME = "XML";
	String ERROR_LOG_NAME = "Error";
	String CONNECTION_LOG_NAME = "Connection";
	String TRANSACTION_LOG_NAME = "Transaction";
	String OUT_LOG_NAME = "Out";
	int MAX_LOG_SIZE = 1024*1024;
	int JTS_MSSQL = 1;
	int JTS_ORACLE = 2;
	int JTS_POSTGRES = 3;
	int JTS_DB2 = 4;
	String REPORTS_DIR = "SystemReports";
	String ADMIN_PASSWD = "ADMIN_PASSWORD_PLACEHOLDER";
	/**
	 * The number in a CharNNN name is not the code it holds: Char248 holds 27, Char246 28, Char255
	 * 21 and Char252 25.
	 */
	String Char248 = String.valueOf((char)27);
	String Char246 = String.valueOf((char)28);
	String Char255 = String.valueOf((char)21);
	String Char252 = String.valueOf((char)25);
	String Char22 = String.valueOf((char)22);
	char SP_CHAR_255 = (char)21;
}
