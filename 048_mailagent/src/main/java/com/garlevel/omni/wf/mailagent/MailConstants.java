/*
 * Collects the mail agent's shared constants as interface fields, which Java makes public, static
 * and final. Negative int codes from -1501 to -1521 name failure kinds, and ERR_SUCCESS is 0. The
 * RET_ values form a separate set of return values from 0 to 2. The String constants hold
 * fragments of exception text from JavaMail and java.net.
 */
package com.garlevel.omni.wf.mailagent;

/**
 * This class holds the error codes and error messages that can be used by exception handlers.
 */
public interface MailConstants {
	int ERR_SUCCESS = 0;
	int ERR_ATTACHMENT_FAIL = -1501;
	int ERR_MAIL_FAIL = -1502;
	/**
	 * At 11 this code is positive, unlike the other failure codes, so a check for negative values
	 * does not cover it.
	 */
	int ERR_INVALID_SESSION = 11;
	int ERR_SET_MAILITEM = -1503;
	int ERR_REPORTING_FAIL = -1504;
	int ERR_SMTPCONNECT = -1505;
	int NG_CALL_FAIL = -1511;
	/**
	 * A record count, 50, not an error code, even though it sits among them.
	 */
	int NO_OF_RECORDS_TO_FETCH = 50;
	String failExcpMessage = "Message partially delivered";
	String smtpSendFailedTimeOutException = "com.sun.mail.smtp.SMTPSendFailedException: 421 4.4.2 smtp-relay.example Error: timeout exceeded";
	/**
	 * Stored in upper case, while mailMessagingReadingExcpMessage and
	 * socketReadTimeoutErrorMessage are all lower case, so a case-sensitive match needs text in
	 * that same case.
	 */
	String notConnectExcpMessage = "JAVA.LANG.ILLEGALSTATEEXCEPTION: NOT CONNECTED";
	String softwareCausedConnectionExcpMessage = "java.net.SocketException: Software caused connection abort";
	String invalidAddressExcpMessage = "SMTPAddressFailedException";
	String mailSendWithErrorExcpMessage = "SMTPSendFailedException: 250";
	String eofSendFailedException = "com.sun.mail.smtp.SMTPSendFailedException: [EOF]";
	String timeOutExcpMessage = "com.sun.mail.smtp.SMTPSendFailedException: 451 timeout";
	String messageSizeExcpMessage = "com.sun.mail.smtp.SMTPSendFailedException: 552";
	String socketWriteErrorMessage = "java.net.SocketException: Connection reset by peer: socket write error";
	String timeOutWaitingExcpMessage = "com.sun.mail.smtp.SMTPSendFailedException: 451 4.7.0 Timeout waiting for client input";
	String brokenPipeException = "java.net.SocketException: Broken pipe";
	String mailMessagingExcpMessage = "javax.mail.MessagingException";
	String messageSubmissionRateExceeded = "com.sun.mail.smtp.SMTPSendFailedException: 421 4.4.2 Message submission rate for this client has exceeded the configured limit";
	String mailMessagingReadingExcpMessage = "javax.mail.messagingexception: exception reading response;";
	String socketReadTimeoutErrorMessage = "java.net.sockettimeoutexception: read timed out";
	String timeOutConnClosingExcpMessage = "com.sun.mail.smtp.SMTPSendFailedException: 451 4.4.2 Timeout - closing connection";
	String connTimeoutSendFailed = "CONNECTION TIMED OUT. TOTAL SESSION DURATION";
	String serviceTimedoutSendFailed = "service timed out";
	//below errors are for mapi
	int ERROR_DEFAULT_MAILCLIENT_NOT_SUPPORTED = -1506;
	int ERR_MAPI_CONNECT = -1507;
	int ERR_FAIL_INITIALIZE_MAPI = -1508;
	int ERR_FAIL_MAPI = -1509;
	int ERR_FAIL_SEND_MAPI = -1510;
	int ERR_INVALID_ADDRESS = -1512;
	int ERR_PARTIAL_DELIVERED = -1513;
	int ERR_CONNECTION_BROKEN =-1514;
	int ERR_MESSAGE_SIZE_EXCEED=-1515;
	int ERR_MESSAGE_SEND_FAILED_SOCKETWRITE = -1516;
	int ERR_MESSAGE_SUBMISSION_RATE_EXCEEDED = -1517;
	int ERR_UNKOWN = -1518;
	int ERR_MSG_EXC = -1519;
	int ERR_LOADING_REGISTRATION_INFO = -1520;
	int ERR_REAIDING_LOCAL_MACHINE_REGISTRY = -1521;
	String authFailedErrorMessage="javax.mail.AuthenticationFailedException";
	/**
	 * RET_SUCCESS has the same value 0 as ERR_SUCCESS, but the RET_ values 0, 1 and 2 are separate
	 * from the negative ERR_ codes.
	 */
	int RET_SUCCESS = 0;
	int RET_EXIT_RETRY_AND_SWITCHOVER = 1;
	int RET_RETRY = 2;
}
