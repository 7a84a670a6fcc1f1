package com.garlevel.omni.wf.util.constant;

/**
 *
 * This class is used for definging all the constants used for Application
 */
public interface NGConstant {
    // All applications common constant
    static final String APP_WORKFLOW = "Omniflow";
    /**
     * Application names, kept exactly as spelled here.
     */
    static final String APP_OMNIDOCS = "OmniDocs";
    static final String APP_DASHBOARD = "DashBoard";
    static final String APP_CUSTOM = "WFCustom";
    static final String COMMAND_ADMIN = "Admin";
    static final String COMMAND_CLIENT = "Client";
    static final String ERR_PROP_FILENAME = "NGError";
    /**
     * Application server names. Note the space and mixed case, for example "Sun One".
     */
    static final String ASNAME_ORACLE10G = "Oracle10G";
    static final String ASNAME_SUNONE = "Sun One";
    static final String ASNAME_JBOSS = "JBoss";
    static final String ASNAME_WEBLOGIC = "WebLogic";
    static final String ASNAME_WEBSPHERE = "WebSphere";
    static final String ASNAME_JTS = "JTS";
}
