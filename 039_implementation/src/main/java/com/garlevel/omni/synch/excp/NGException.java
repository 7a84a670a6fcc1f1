package com.garlevel.omni.synch.excp;

/**
 * Failure of a synchronous transaction; the message says what went wrong.
 */
public class NGException extends Exception {
    public NGException() {
        super();
    }

    public NGException(String message) {
        super(message);
    }
}
