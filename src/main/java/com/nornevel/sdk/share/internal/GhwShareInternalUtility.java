package com.nornevel.sdk.share.internal;

import com.nornevel.sdk.model.GhwCallback;

/**
 * Helpers of the share module.
 */
public final class GhwShareInternalUtility {

    private GhwShareInternalUtility() {
    }

    /** Reports an error to the callback, when there is one. */
    @SuppressWarnings("unchecked")
    public static void invokeCallbackWithError(GhwCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message, null, null);
        }
    }
}
