/*
 * A mutable holder with one getter and one setter per field, and no checks between them. The
 * signatures array is stored and returned as the same reference, so a change made through either
 * side is seen by the other.
 */
package com.nornevel.sdk.model;

import android.content.pm.Signature;

/**
 * What an APK file says of itself: its signatures, package name and version.
 */
public class GhwApkInfo {

    private Signature[] signatures;
    private String packageName;
    /**
     * Stays 0 until set, while the other fields stay null.
     */
    private int versionCode;
    private String versionName;

    public Signature[] getSignatures() {
        return signatures;
    }

    public void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
