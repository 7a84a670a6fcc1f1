package com.garlevel.omni.wf.data.cabinet;

/**
 * Holds a DMS login: user id, name, password and session id. Every value can be replaced through
 * its setter, and the strings are stored exactly as passed, null included.
 */
public class WFDMSInfo {

    private int dmsUserId = 0;
    private String dmsUserName = null;
    private String dmsPassword = null;
    private String dmsSessionId = null;

    public WFDMSInfo(int dmsUserId, String dmsUserName, String dmsPassword, String dmsSessionId) {
        this.dmsUserId = dmsUserId;
        this.dmsUserName = dmsUserName;
        this.dmsPassword = dmsPassword;
        this.dmsSessionId = dmsSessionId;
    }

    /**
     * @return Returns the dmsPassword.
     */
    public String getDmsPassword() {
        return dmsPassword;
    }

    /**
     * @param dmsPassword
     *            The dmsPassword to set.
     */
    public void setDmsPassword(String dmsPassword) {
        this.dmsPassword = dmsPassword;
    }

    /**
     * @return Returns the dmsSessionId.
     */
    public String getDmsSessionId() {
        return dmsSessionId;
    }

    /**
     * @param dmsSessionId
     *            The dmsSessionId to set.
     */
    public void setDmsSessionId(String dmsSessionId) {
        this.dmsSessionId = dmsSessionId;
    }

    /**
     * @return Returns the dmsUserId.
     */
    public int getDmsUserId() {
        return dmsUserId;
    }

    /**
     * @param dmsUserId
     *            The dmsUserId to set.
     */
    public void setDmsUserId(int dmsUserId) {
        this.dmsUserId = dmsUserId;
    }

    /**
     * @return Returns the dmsUserName.
     */
    public String getDmsUserName() {
        return dmsUserName;
    }

    /**
     * @param dmsUserName
     *            The dmsUserName to set.
     */
    public void setDmsUserName(String dmsUserName) {
        this.dmsUserName = dmsUserName;
    }

}
