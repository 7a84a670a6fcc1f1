/*
 * Plain holder for one mail server account's connection and login settings, all kept as Strings
 * with no checks in any accessor. MailAgentRegInfo fills one instance for the primary server and
 * one for the alternate server.
 */
package com.garlevel.omni.wf.mailagent;

public class MailInfo {

    private String Name;
    /**
     * Holds whatever setPassword receives; MailAgentRegInfo passes it the result of
     * Utility.decode.
     */
    private String strPass_word;
    private String userEmail;
    private String mailProtocol;
    private String mailServerAddress;
    /**
     * Kept as text, not a boolean; MailAgentRegInfo fills it from the AuthenticationFlag tag with
     * default "true".
     */
    private String authFlag;

    public String getMailServerAddress() {
        return mailServerAddress;
    }
    public String getName() {
        return Name;
    }
    public String getPassword() {
        return strPass_word;
    }
    public String getUserEmail()   {
        return userEmail;
    }

//setters
    public void setMailServerAddress(String mailServerAddress) {
        this.mailServerAddress = mailServerAddress;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPassword(String Password) {
        this.strPass_word = Password;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
    public void setAuthFlag(String authFlag) {
        this.authFlag = authFlag;
    }
    public String getAuthFlag() {
        return authFlag;
    }

    public String getMailProtocol() {
        return mailProtocol;
    }

    public void setMailProtocol(String mailProtocol) {
        this.mailProtocol = mailProtocol;
    }
}
