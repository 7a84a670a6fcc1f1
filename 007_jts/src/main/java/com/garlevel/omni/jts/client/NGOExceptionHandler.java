/*
 * Turns a JTSException into an XML error reply for a request option and logs the exception to the
 * client exception log. HandleException first logs any non-empty recovery info and then a
 * multi-line dump of every exception field. It then builds an element named after the option that
 * carries the exception code as Status and the message as Error.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

public class NGOExceptionHandler {
    public String HandleException(JTSException nge, String strOption) {
        String strExceptionType = nge.getCategory();
        String RecoveryInfo = nge.getRecoveryinfo();
        if (RecoveryInfo != null && !RecoveryInfo.equals("")) {
            generateErrorLog(RecoveryInfo);
        }
        
        generateExceptionLog(nge);

        StringBuilder sbOutputXml = new StringBuilder();

        String strOutputXml = new String();

        // The category must be a numeric string; a non-numeric category makes parseInt throw
        // before any XML is built.
        int nExceptionType = Integer.parseInt(strExceptionType);

        // For example, option Login with code -1042 gives the XML declaration followed by
        // <Login_Output><Option>Login</Option><Status>-1042</Status><Error>message</Error></Login_Output>.
        sbOutputXml.append("<?xml version=\"1.0\"?><" + strOption + "_Output><Option>" + strOption +
                      "</Option>");
        sbOutputXml.append("<Status>" + nge.getExceptionCode() + "</Status>");
        sbOutputXml.append("<Error>" + nge.getMessage() + "</Error>");
        sbOutputXml.append("</" + strOption + "_Output>");

        strOutputXml = sbOutputXml.toString();
        return strOutputXml;
    }

    private void generateErrorLog(String dataToDump) {
        // Logging failures are caught and logged again, so they do not stop the reply from being
        // built.
        try{
            DatabaseTransactionServer.clientExceptionLog.debug(dataToDump);
        } catch(Exception e) {
            DatabaseTransactionServer.clientExceptionLog.debug("",e);
        }
    }

    private void generateExceptionLog(JTSException nge) {
        try{
            StringBuilder dataToDump = new StringBuilder("Category : " + nge.getCategory() + "\r\n ");
            dataToDump.append("Message : " + nge.getMessage() + "\r\n ");
            dataToDump.append("ExceptionCode : " + nge.getExceptionCode() + "\r\n ");
            dataToDump.append("Generator : " + nge.getGenerator() + "\r\n ");
            dataToDump.append("Recoveryinfo : " + nge.getRecoveryinfo() + "\r\n ");
            dataToDump.append("***********************************\r\n");
            DatabaseTransactionServer.clientExceptionLog.debug(dataToDump.toString());
        } catch(Exception e) {
            DatabaseTransactionServer.clientExceptionLog.debug("",e);
        }
    }
}
