/*
 * Marker type for share content objects that travel as Android Parcelables.
 */
package com.nornevel.sdk.share.model;

import android.os.Parcelable;

public interface GhwShareContent extends Parcelable {}
