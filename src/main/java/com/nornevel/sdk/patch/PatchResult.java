package com.nornevel.sdk.patch;

/**
 * Whether a patch loaded, and what failed when it did not.
 */
public class PatchResult {

    private final boolean mSuccess;
    private final String mErrorInfo;

    public PatchResult(boolean success, String errorInfo) {
        mSuccess = success;
        mErrorInfo = errorInfo;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }
}
