/*
 * Returns a WFXMLImpl20 for any version string, since both branches build one; a null version
 * throws NullPointerException at equalsIgnoreCase.
 */
package com.garlevel.omni.wfxml.app;

import com.garlevel.omni.wfxml.constt.WFXMLConstants;

public class WFXMLFactory {

    public static WFXMLAbstractInterface getWFXMLInterface(String wfxmlVersion) {
        WFXMLAbstractInterface wfxService = null;

        if (wfxmlVersion.equalsIgnoreCase(WFXMLConstants.CONST_WFXML_VERSION_2_0)) {
            wfxService = new WFXMLImpl20();
        } else {
            wfxService = new WFXMLImpl20();
        }
        return wfxService;
    }
}
