package com.garlevel.omni.wf.util.excp;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

/**
This is the exception class for NG products. The error code passed to the
constructor is used to look up the error message for that code in the
error Resource Bundle, which has to be set through setErrorBundle.
 */
public class NGException extends Exception{
  /**
   * Used to re-decode bundle text. With the default ISO8859_1, the text comes back unchanged.
   */
  private static String charSet = "ISO8859_1";

  private int errCode;
  private Throwable nestedException;
  private String message;

/**
Constructs a NGException object
@param nestedExcp	   is the Exception to be nested inside NGException object
@param errorCode   error code from the NGErrorCode interface for this exception
*/
  public NGException(Throwable nestedExcp,int errorCode){
    // Only this constructor passes the cause to super. For objects built with the other one,
    // getCause() is null and getNestedException() holds the cause.
    super(nestedExcp);
    errCode = errorCode;
    nestedException = nestedExcp;
    message = null;
  }

  public NGException(Throwable nestedExcp,int errorCode,String msg){
    errCode = errorCode;
    nestedException = nestedExcp;
    message = msg;
  }

 public int getErrCode(){
   return errCode;
 }
  /**
  Used to set the Resource Bundle holding the error messages.
  */
  private static ResourceBundle errBundle = null;
  /**
   * Static, so it is shared by every NGException. It must be set before getMessage runs for a
   * listed code, because getErrorMessageFor reads from it.
   */
  public static void setErrorBundle(ResourceBundle rb){
    errBundle = rb;
  }

  /**
  Gets the Exception message.
  @return		Error code message from the error Resource Bundle with the
                extra message put in the exception
   */
  @Override
  public String getMessage() {
    String errMessage = null;

	// Each listed code maps to the bundle key that has the constant's name.
	switch(errCode){
      case NGErrorCode.JTSE_TRANSACTION_DOES_NOT_EXIST:   errMessage = getErrorMessageFor("JTSE_TRANSACTION_DOES_NOT_EXIST"); break;
          case NGErrorCode.JTSE_POOL_BUSY_ERR:         	  errMessage = getErrorMessageFor("JTSE_POOL_BUSY_ERR");              break;
          case NGErrorCode.JTSE_SRVR_NOT_FOUND:        	  errMessage = getErrorMessageFor("JTSE_SRVR_NOT_FOUND");             break;
          case NGErrorCode.JTSE_SRVR_DOWN:             	  System.out.println("Here for JTSE_SRVR_DOWN") ; errMessage = getErrorMessageFor("JTSE_SRVR_DOWN");                    break;
          case NGErrorCode.JTSE_NET_DOWN:              	  errMessage = getErrorMessageFor("JTSE_NET_DOWN");                   break;
          case NGErrorCode.JTSE_CON_CLOSED:            	  errMessage = getErrorMessageFor("JTSE_CON_CLOSED");                 break;

	  case NGErrorCode.NGEJBCLIENT_INIT_ERROR:			  errMessage = getErrorMessageFor("NGEJBCLIENT_INIT_ERROR");              			  break;
      case NGErrorCode.NGEJBCLIENT_SRVR_INFO_MISSING:	  errMessage = getErrorMessageFor("NGEJBCLIENT_SRVR_INFO_MISSING");              	  break;
      case NGErrorCode.NGEJBCLIENT_FATAL_ERROR			:	  errMessage = getErrorMessageFor("NGEJBCLIENT_FATAL_ERROR");              			  break;
      case NGErrorCode.NGEJBCLIENT_INVALID_INPUT		:	  errMessage = getErrorMessageFor("NGEJBCLIENT_INVALID_INPUT");              			  break;
      case NGErrorCode.NGEJBCLIENT_SRVR_NOT_SUPPORTED	:	  errMessage = getErrorMessageFor("NGEJBCLIENT_SRVR_NOT_SUPPORTED");              		  break;

	  // An unlisted code shows the nested exception's message, or the UNKNOWN_ERROR bundle text
	  // when there is no nested exception.
	  default:	                             		  		  if(nestedException != null)
                                                  			  errMessage = "Nested Exception Is ["+ nestedException.getMessage() + "]";
														  	  else
															  errMessage = getErrorMessageFor("UNKNOWN_ERROR");
															  break;
    }

    //Append extra part of message to the error message and return it
    if( (message != null) && !message.equals("") )
      errMessage += " "+message;

    // A non-empty extra message is appended after one space. For example, "Server down" plus "pool
    // 3" gives "Server down pool 3".
    return errMessage;
  }

  /**
  Gets the nested Exception, if any
  @return	Throwable object that is nested exception
   */
   public Throwable getNestedException(){
    return nestedException;
  }

  /**
  Prints the stack call for this Exception object to the standard error
   */
  @Override
  public void printStackTrace(){
    // Prints this trace first, then the nested one separately.
    super.printStackTrace();
    if(nestedException != null){
      System.err.println("Nested Exception is : ");
      nestedException.printStackTrace();
    }
  }

  /**
   * Static, so the change applies to messages of all instances.
   */
  public static void setCharSet(String newCharSet){
    charSet = newCharSet;
  }

  private String getErrorMessageFor(String key){
	  String value = null;
		try{
			// Reads the text back as ISO8859_1 bytes and decodes them with charSet. For example,
			// "Ã©" gives bytes C3 A9, which become "é" when charSet is UTF-8.
			value = new String(errBundle.getString(key).getBytes("ISO8859_1"),charSet);
		}catch(UnsupportedEncodingException ex){
          // An unknown charSet name leaves value null, and null is returned.
          ex.printStackTrace();
		}
	  return value;
  }
}
