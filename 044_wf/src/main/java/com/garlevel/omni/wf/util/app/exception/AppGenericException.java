/*
 * Checked exception built in one of three ways: with no detail, with a message text that is also
 * passed to Exception, or wrapping another exception as its cause.
 */
package com.garlevel.omni.wf.util.app.exception;

public class AppGenericException extends Exception
{
  private String errMsg;
  private static final long serialVersionUID = 1L;

  public AppGenericException()
  {
  }

  public AppGenericException(String errorMsg)
  {
    super(errorMsg);
    this.errMsg = errorMsg;
  }

  public AppGenericException(Exception e) {
    super(e);
  }
}
