/*
 * Checked exception carrying an integer code; getMessage returns its own stored text with the tag
 * appended.
 */
package com.garlevel.omni.wf.util.xml.exception;

public class XMLParseException extends Exception
{

    public String getMessage()
    {
        return errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public XMLParseException(int nErrCode, String strTag, String strErrMessage)
    {
        errorCode = nErrCode;
        tag = strTag;
        // For message "Bad value" and tag "X", this gives "Bad value( Tag is: X)".
        errorMessage = (new StringBuffer()).append(strErrMessage).append("( Tag is: ").append(strTag).append(")").toString();
    }

    private int errorCode;
    private String errorMessage;
    private String tag;
}
