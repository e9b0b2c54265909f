/*
 * Builders that fill themselves from existing content or a Parcel, returning B.
 */
package com.nornevel.sdk.share.model;

import android.os.Parcel;

public interface GhwShareContentBuilder<P extends GhwShareContent, B extends GhwShareContentBuilder> extends GhwShareBuilder {
    B readFrom(P content);

    B readFrom(Parcel parcel);
}
