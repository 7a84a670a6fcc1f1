package com.garlevel.omni.wfxml.data;

/**
 * Outcome of a workflow call as the server reports it: main and sub code, error type, subject and
 * description.
 */
public class WFStatus {
    private String mainCode;
    private String subCode;
    private String errorType;
    private String subject;
    private String description;

    public void setMainCode(String mainCode) {
        this.mainCode = mainCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
