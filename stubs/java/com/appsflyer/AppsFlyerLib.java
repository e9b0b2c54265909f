// Stand-in for AppsFlyer's attribution SDK (its old static API; no service to reach here). It keeps
// what it is sent in memory, for the process, and logs each call.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerStandIn";
    private static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());
    private static String sKey;
    private static String sUserId;

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    public static void setAppUserId(String userId) {
        sUserId = userId;
    }

    public static void sendTracking(Context context) {
        record("session", null);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName, eventValues);
    }

    /** Each call received, as "name {values}", oldest first. */
    public static List<String> getTrackedEvents() {
        synchronized (TRACKED) {
            return new ArrayList<String>(TRACKED);
        }
    }

    private static void record(String name, Map<String, Object> values) {
        String line = name + " " + (values == null ? "{}" : new HashMap<String, Object>(values).toString());
        TRACKED.add(line);
        Log.i(TAG, "key=" + sKey + " user=" + sUserId + " " + line);
    }
}
