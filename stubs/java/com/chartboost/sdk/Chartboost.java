// Stand-in for Chartboost's ad SDK (an ad service, not rebuilt): it only logs the calls.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {

    private static CBLogging.Level sLevel = CBLogging.Level.NONE;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i("ChartboostStandIn", "start " + appId);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        sLevel = level;
    }
}
