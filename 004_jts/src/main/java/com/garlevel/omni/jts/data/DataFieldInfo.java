package com.garlevel.omni.jts.data;

/**
 * One field of the OFMC field configuration: its APK field name, data type and parameter type.
 */
public class DataFieldInfo {
    private String apkFieldName;
    private String type;
    private String paramType;

    public void setApkFieldName(String apkFieldName) {
        this.apkFieldName = apkFieldName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }
}
