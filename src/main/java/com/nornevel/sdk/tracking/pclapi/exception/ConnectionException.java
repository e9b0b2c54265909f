package com.nornevel.sdk.tracking.pclapi.exception;

/**
 * Thrown when an event could not be sent to the tracking server.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
