/*
 * Generic builder contract: build returns the finished object of type P.
 */
package com.nornevel.sdk.share.model;

public interface GhwShareBuilder<P, B extends GhwShareBuilder> {
    P build();
}
