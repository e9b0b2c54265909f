package com.nornevel.sdk.tracking.pclapi.exception;

/**
 * Thrown when a tracking event lacks a required parameter.
 */
public class ParamRequiredException extends RuntimeException {

    public ParamRequiredException(String message) {
        super(message);
    }
}
