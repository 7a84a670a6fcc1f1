// Stand-in for the maker's DMS client library (dmsapi): builds the request XML of the transaction
// server's calls that the callers use, with the tags those transactions read.
package com.garlevel.dmsapi;

public class DMSInputXml {
    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String call(String option, String... tagsAndValues) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><").append(option).append("_Input><Option>").append(option).append("</Option>");
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            b.append('<').append(tagsAndValues[i]).append('>').append(esc(tagsAndValues[i + 1])).append("</").append(tagsAndValues[i]).append('>');
        }
        return b.append("</").append(option).append("_Input>").toString();
    }

    public String getConnectCabinetXml(String cabinet, String user, String password, String appInfo, String userExist, String mainGroup, String userType, String locale) {
        return call("NGOConnectCabinet", "CabinetName", cabinet, "UserName", user, "UserPassword", password, "ApplicationInfo", appInfo,
                "UserExist", userExist, "MainGroupIndex", mainGroup, "UserType", userType, "Locale", locale);
    }

    public String getGetIDFromNameXml(String cabinet, String userDBId, String objectType, String objectName, String appName) {
        return call("NGOGetIDFromName", "CabinetName", cabinet, "UserDBId", userDBId, "ObjectType", objectType, "ObjectName", objectName, "CreatedByAppName", appName);
    }

    public String getGetDataDefPropertyXml(String cabinet, String userDBId, String dataDefIndex) {
        return call("NGOGetDataDefProperty", "CabinetName", cabinet, "UserDBId", userDBId, "DataDefIndex", dataDefIndex);
    }

    public String getGenerateAuditTrailXml(String cabinet, String userDBId, String actionId, String activeObjectType, String activeObjectId,
            String subsidiaryObjectType, String subsidiaryObjectId, String comment, String newValue) {
        return call("NGOGenerateAuditTrail", "CabinetName", cabinet, "UserDBId", userDBId, "ActionId", actionId, "ActiveObjectType", activeObjectType,
                "ActiveObjectId", activeObjectId, "SubsdiaryObjectType", subsidiaryObjectType, "SubsdiaryObjectId", subsidiaryObjectId,
                "Comment", comment, "NewValue", newValue);
    }
}
