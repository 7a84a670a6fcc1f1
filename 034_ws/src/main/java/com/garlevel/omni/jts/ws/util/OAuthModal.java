package com.garlevel.omni.jts.ws.util;

import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import java.io.File;
import java.util.Map;

/**
 * The key shared with the REST server for encrypted uploads and downloads: the Base64 AES key (as
 * AESGenerateKey makes it) under PrivateKey in the [OAuth] section of RESTConfiguration.ini.
 */
public class OAuthModal {
    public static String getPrivateKey() throws Exception {
        OmniConfigLocator.loadProperty();
        String dir = OmniConfigLocator.getInstance().getLocation("Omni_Config_Location");
        if (dir == null || dir.trim().isEmpty()) dir = System.getProperty("user.dir");
        Map<String, String> oauth = PropertyReader.readProperties(dir + File.separator + "AddInsConfig" + File.separator + "RESTConfiguration.ini").get("OAuth");
        if (oauth == null || oauth.get("PrivateKey") == null) throw new Exception("PrivateKey missing in section [OAuth] of RESTConfiguration.ini");
        return oauth.get("PrivateKey");
    }
}
