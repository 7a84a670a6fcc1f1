/*
 * Holds the connection details of one application server: JNDI host name and port, server name,
 * user name and password. Every field is a String that starts as null until its setter is called,
 * and nothing is checked or converted, so the port stays text.
 */
package com.garlevel.omni.wf.util.data;

public class AppServerCredentialsInfo {

    private String jndiServerName = null;
    private String jndiServerPort = null;
    private String appServerName = null;
    private String userName = null;
    private String strpass_word = null;


    public String getAppServerName() {
        return appServerName;
    }

    public void setAppServerName(String appServerName) {
        this.appServerName = appServerName;
    }

    public String getJndiServerName() {
        return jndiServerName;
    }

    public void setJndiServerName(String jndiServerName) {
        this.jndiServerName = jndiServerName;
    }

    public String getJndiServerPort() {
        return jndiServerPort;
    }

    public void setJndiServerPort(String jndiServerPort) {
        this.jndiServerPort = jndiServerPort;
    }

    /**
     * The password getter and setter read and write the field strpass_word.
     */
    public String getPassword() {
        return strpass_word;
    }

    public void setPassword(String password) {
        this.strpass_word = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


}
