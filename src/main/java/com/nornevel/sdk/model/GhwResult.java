/*
 * A mutable code and message pair whose toString is inherited by subclasses and names the runtime
 * class rather than this one.
 */
package com.nornevel.sdk.model;

/**
 * A result code with its message; the base of the SDK's result classes.
 */
public class GhwResult {

    private int code;
    private String message;

    /**
     * Leaves the code at 0 and the message null, for callers that fill them in later through the
     * setters.
     */
    public GhwResult() {
    }

    public GhwResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // For a subclass named Foo with code 1 and message "ok", this gives Foo{code=1,
        // message='ok'}.
        return getClass().getSimpleName() + "{code=" + code + ", message='" + message + "'}";
    }
}
