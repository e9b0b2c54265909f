/*
 * Applies one patch using a PatchParam; any Throwable may escape to the caller.
 */
package com.nornevel.sdk.patch;

/**
 * com.nornevel.sdk.patch - sdkcore
 */
public interface IPatch {
    void handlePatch(PatchParam param) throws Throwable;
}
