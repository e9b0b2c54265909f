// Part of the stand-in for Google Play services (not served here): the stand-in Google account of
// stubs/data/google.json (folder set by the system property stubs.data).
package com.google.android.gms.common.api;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StubsData;

public final class StandInAccount {

    private StandInAccount() {
    }

    public static JSONObject get() {
        try {
            return new JSONObject(StubsData.read("google.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("Can't read the stand-in Google account: " + e);
        }
    }
}
