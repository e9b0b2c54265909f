/*
 * Bundles a context, a string-keyed content map and the callback array returned by the set's
 * getSnapshot at construction.
 */
package com.nornevel.sdk.patch;

import android.content.Context;

import java.util.HashMap;

public class PatchParam {
    public PatchParam(ReadWriteSet<PatchCallback> callbacks) {
        this.callbacks = callbacks.getSnapshot();
    }

    public Context context;
    protected final Object[] callbacks;
    public HashMap<String, Object> contentMap;
}
