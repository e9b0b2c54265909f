package com.nornevel.sdk.patch;

/**
 * A callback that a patch's handlePatch may call back into; PatchParam hands the registered ones
 * to each patch.
 */
public interface PatchCallback {
}
