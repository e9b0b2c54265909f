package com.nornevel.sdk.util.ghw;

/**
 * The payment channels the SDK can buy through.
 */
public enum GhwPaymentType {
    GOOGLE
}
