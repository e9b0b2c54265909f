package com.nornevel.sdk.util.billing.google;

/**
 * Thrown when an in-app billing operation fails; carries its IabResult.
 */
public class IabException extends Exception {

    private final IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message), null);
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
