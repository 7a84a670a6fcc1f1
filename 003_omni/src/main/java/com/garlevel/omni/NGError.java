/*
 * Maps the integer error codes declared here to fixed message texts, which NGException(int) stores
 * as its message. getMessage returns the text for a known code. Code 0 and any code without a
 * case, such as 11, return the same text.
 */
package com.garlevel.omni;

public class NGError {

  private int errCode;

  //Constants Defined
  public static final int
  BRANCH_NOT_FOUND         = 1,
  LOCALIP_NOT_FOUND        = 2,
  LOCALPORT_NOT_FOUND      = 3,
  LOCALBRANCHCABINET_NOT_FOUND= 4,
  REMOTESERVER_NOT_AVAILABLE= 5,
  MISSING_CONF_FILES        = 6,
  REMOTE_IP_NOT_FOUND       = 7,
  DESTINATION_BRANCH_NONEDMS= 8,
  DUPLICATE_POLICY_ON_BRANCH= 9,
  DUPLICATE_POLICY_ON_MI    = 10,
  /*For Error in Cache Report Writing*/
  ERR_WRITING_APPREPORT     = 100,
POLICYNO_NOT_FOUND=101,
POLICYNO_NOT_FOUND_AT_MI=102;


  public static  String getMessage(int errCode)
  {
    String message = new String();

    // The cases use the constants above, so a renumbered constant keeps its message. Two constants
    // with the same value would not compile here.
    switch(errCode)
    {
      case 0:
        message = "";
        break;
      case BRANCH_NOT_FOUND:
        message = "The Required Branch is not available!";
        break;
      case LOCALIP_NOT_FOUND :
        message = "Local Branch IP Not Found in the Configuration File!";
        break;
      case LOCALPORT_NOT_FOUND:
        message = "Local Branch Port Not Found in the Configuration File!";
        break;
      case LOCALBRANCHCABINET_NOT_FOUND:
        message = "Local Branch Cabinet specified in the Configuration File not found registered the JTS!";
        break;
      case REMOTESERVER_NOT_AVAILABLE:
        message = "Could Not Connect to the Remote Server!";
        break;
      case MISSING_CONF_FILES:
        message = "Configuration File Not Found!!";
        break;
      case REMOTE_IP_NOT_FOUND :
        message = "Remote Branch IP not found in the Configuration File!";
      break;
      case ERR_WRITING_APPREPORT:
        message = "Unable to write Cache Report.";
      break;
      case DESTINATION_BRANCH_NONEDMS:
        message = "Destination Branch is Non EDMS.";
      break;
      case DUPLICATE_POLICY_ON_BRANCH:
        // This text and the three after it end in " : ", so any detail appended to them reads
        // after the colon.
        message = "Duplicate Policies found on branch " + " : " ;
      break;
      case DUPLICATE_POLICY_ON_MI:
        message = "Duplicate Policies found on Master Index Server "+ " : ";
      break;
      case POLICYNO_NOT_FOUND:
        message = "Policy Not Found : ";
      break;
      case POLICYNO_NOT_FOUND_AT_MI:
        message = "Policy Not Found At MI : ";
      break;
    }
    return(message);
  }
  }
