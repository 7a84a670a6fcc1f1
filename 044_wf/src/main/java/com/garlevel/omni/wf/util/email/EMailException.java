/*
 * Checked mail exception type whose constructors and overrides all pass straight through to
 * javax.mail.MessagingException, adding no state of its own.
 */
package com.garlevel.omni.wf.util.email;

import javax.mail.MessagingException;

public class EMailException extends MessagingException
{
    public EMailException(){
		super();
	}
    public EMailException(String str){
		super(str);
	}
    public EMailException(String str,Exception ex){
		super(str,ex);
	}
    /**
     * Links ex into the exception chain held by MessagingException and returns that class's
     * boolean result unchanged.
     */
    public synchronized boolean setNextException(Exception ex){
		return super.setNextException(ex);
	}
    public String getMessage(){
		return super.getMessage();
	}
    public Exception getNextException(){
		return super.getNextException();
   }
}
