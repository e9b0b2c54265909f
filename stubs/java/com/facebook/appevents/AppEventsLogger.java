// Stand-in for the Facebook Android SDK 4.x (not served here): appevents.AppEventsLogger. Each
// event goes to the stand-in graph's /{app-id}/activities on the local server.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.StandInGraph;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        send("fb_mobile_activate_app", 0, null);
    }

    public static void deactivateApp(Context context) {
        send("fb_mobile_deactivate_app", 0, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        send(eventName, valueToSum, parameters);
    }

    /**
     * Each event is posted at once as its own request, while the SDK's logger queues events and
     * sends them in batches.
     */
    private static void send(String eventName, double valueToSum, Bundle parameters) {
        Bundle params = new Bundle();
        params.putString("event", eventName);
        params.putDouble("_valueToSum", valueToSum);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.putString(key, String.valueOf(parameters.get(key)));
            }
        }
        StandInGraph.post("/" + FacebookSdk.getApplicationId() + "/activities", params, null);
    }
}
