// Stand-in for the maker's imaging library (niplj), which no registry serves: the error type.
package com.garlevel.niplj.generic;

public class NGIMException extends Exception {
    private final int errorCode;

    public NGIMException(int errorCode) {
        this(errorCode, "Imaging error " + errorCode);
    }

    public NGIMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
