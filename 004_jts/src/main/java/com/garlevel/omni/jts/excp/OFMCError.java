package com.garlevel.omni.jts.excp;

/**
 * This interface should be implemented by the Module
 * which wants more granular errors than what is provided.
 * <P> The names of the <b>static int</b> variables should be such that their
 * values don&rsquo;t clash with the existing <b><i>Group</i></b> and
 * <b><i>System</i></b> errors. It is recommended that a separate main module
 * code be used for the errors of each of the functionality implemented by the
 * Module so that there is no chance of a clash.  
 */
public interface OFMCError{

  /**
   * Error types
   */
  public static final String  OFMC_TMP   = "Temporary";
  public static final String  OFMC_FAT   = "FATAL";
  
  
  /**
   * The Business Rule Operation failed
   */
  public static final int	OFMC_OPERATION_FAILED	= 400;
  
  /**
   * The Database returned errors during an SQL Request.
   */
  public static final int 	OFMC_SQL = 801;

  public static final int 	OFMC_ILP = 802;

  /**
   * An unknown error occured in the System during processing..
   */
  public static final int 	OFMC_SYS = 803;

  /**
   * An exception occured during processing in the System..
   */
  public static final int 	OFMC_EXP = 804;
  
  /**
   * Every int here is a case label in OFMCErrorMsg.getMessage. Two constants with the same value
   * would stop that switch compiling, so each new code needs a distinct value.
   */
  public static final int 	OFMC_CONNECT_FAILED	= 1;
  public static final int 	OFMC_INVALID_FILTER	= 15;
  
  /**
   * Invalid UserName during login to the Application
   */
  public static final int 	OFMC_INV_USR = 805;

  /**
   * Invalid Password during login to the Application
   */
  public static final int 	OFMC_INV_PWD 	= 807;
  
  /**
   * Invalid Regular Expression Criteria
   */
  public static final int 	OFMC_INVALID_CRITERIA =808;

  public static final int	OFMC_ERR_SMS_ADD_DOCUMENT=4005;

  public static final int	OFMC_ERR_JPIS_EXCEPTION=4006;
  
  /**
   * Data Class Parse Exception
   */
  public static final int	OFMC_ERR_DATA_CLASS_PARSING=4007;
  
  /*
   * Define a similar tag in OFMCMessages.properties to get the message for the error
   */
  
  
  
  public static final int	OFMC_ERR_NO_USER_ASSOCIATED_WITH_GROUP		= -50205;
  
  
  /**
   * Negative codes are also matched by exact value. The message key is the constant's own name:
   * for example, -50023 looks up "OFMC_ERR_DOCUMENT_NOT_FOUND" in OFMCMessages.properties.
   */
  public static final int	OFMC_ERR_DOCUMENT_NOT_FOUND					= -50023;
  
  public static final int	OFMC_ERR_DDI_Not_Exist					= -50028;
  
  public static final int	OFMC_ERR_Name_Already_Exists					= -50124;
  
  
  /**
   * The block from -1001 to -1006 is contiguous and sits apart from the -50xxx codes above.
   */
  public static final  int OFMC_ERR_ProcessInstanceID_Already_Exists=-1001;
  
  public static final   int OFMC_ERR_WFGetWorkitemDataExt=-1002;
  
  public static final   int OFMC_ERR_WMCompleteWorkItem=-1003;
  
  public static final   int OFMC_ERR_WMAssignWorkItemAttributes=-1004;
  
  public static final   int OFMC_ERR_WMUnlockWorkItem=-1005;

  public static final   int OFMC_ERR_Error_Generating_ProcessInstanceID=-1006;
  
}
