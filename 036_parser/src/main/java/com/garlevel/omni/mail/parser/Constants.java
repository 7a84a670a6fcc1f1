/*
 * Shared XML fragment strings and the platform line separator, read from the system property once
 * when the interface is initialised.
 */
package com.garlevel.omni.mail.parser;

public interface Constants {
    public static final String strXmlStart = "<?xml version=\"1.0\"?>\n"; 
    public static final String strLeftAngle = "<"; 
    public static final String strRight = ">"; 
    public static final String strLeftAngleEnd = "</"; 
    public static final String strLineSep = System.getProperty("line.separator"); 
     
}
