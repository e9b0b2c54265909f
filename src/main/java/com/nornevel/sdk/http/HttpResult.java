package com.nornevel.sdk.http;

/**
 * An HTTP answer: its status code and its body.
 */
public class HttpResult<T> {

    private final int mResponseCode;
    private final T mResponseData;

    public HttpResult(int responseCode, T responseData) {
        mResponseCode = responseCode;
        mResponseData = responseData;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public T getResponseData() {
        return mResponseData;
    }
}
