// Part of the stand-in for Google Play services (not served here): the stand-in Google account of
// stubs/data/google.json (folder set by the system property stubs.data).
package com.google.android.gms.common.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StandInAccount {

    private StandInAccount() {
    }

    public static JSONObject get() {
        try {
            File file = new File(System.getProperty("stubs.data", "stubs/data"), "google.json");
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read the stand-in Google account: " + e);
        }
    }
}
