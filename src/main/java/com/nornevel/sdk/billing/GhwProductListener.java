/*
 * Package-private generic callback shared by the query and buy listeners: start, progress, a final
 * result of type T, and cancel.
 */
package com.nornevel.sdk.billing;

interface GhwProductListener<T> {

    int CODE_PROGRESS = -1;

    int CODE_SUCCESS = 1;

    int CODE_FAILED = 2;

    void onStart();

    void onProgress(int progress, int code, String msg);

    void onResult(int progress, int code, String msg, T result);

    void onCanceled();

}
