package com.nornevel.sdk;

/**
 * SDK version constant
 *
 */
public class GhwSdkVersion {
    /**
     * Sent as sdkVer and included in the config request signature.
     */
    public static final String BUILD = "3.3.0.3";
}
