/*
 * One static null check that throws NullPointerException naming the argument.
 */
package com.nornevel.sdk.share.internal;

/**
 * Argument checks.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            // For example, notNull(x, "content") with a null x throws with the message Argument
            // 'content' cannot be null.
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
