/*
 * Single entry point that fans tracking calls out to several back ends: a crash handler,
 * PclTrackingSDK, AFTracking, Chartboost and FBTracking. initializeSDK sets these up and decides
 * whether Chartboost is used. startHeartBeat and stopHeartBeat pair Pcl heartbeats with Facebook
 * app activation. trackingEvent sends every event to AFTracking, Pcl and FBTracking, and sends
 * only LEVEL_ACHIEVED events to Chartboost, and only while the shared static flag allows it.
 */
package com.nornevel.sdk.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.facebook.appevents.AppEventsLogger;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.tracking.appsflyer.AFTracking;
import com.nornevel.sdk.tracking.facebook.FBTracking;
import com.nornevel.sdk.tracking.pclapi.PclTrackingSDK;
import com.nornevel.sdk.util.CrashHandler;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.util.Map;

public class GhwTrackingSDK {
    /**
     * Starts true and changes in initChartboost or by GhwSdkCore's start-up, so level events reach
     * Chartboost even before either runs.
     */
    private static boolean mEnableChartboost = true;

    /**
     * Pcl and AFTracking get the application context, while Chartboost and FBTracking get the
     * context as passed; Chartboost needs that, because it starts only when the context is an
     * Activity.
     */
    public static void initializeSDK(Context context) {
        CrashHandler.getInstance().initialize(context);
        PclTrackingSDK.initPclTrackingSDK(context.getApplicationContext());
        AFTracking.getInstance().initialize(context.getApplicationContext());

        initChartboost(context);

        FBTracking.getInstance().initialize(context);
    }

    /**
     * Counterpart of stopHeartBeat; it also calls AppEventsLogger.activateApp so Facebook app
     * events see the app as active.
     */
    public static void startHeartBeat(Context context) {
        PclTrackingSDK.startHeartBeat(context);
        AppEventsLogger.activateApp(context);
    }

    public static void stopHeartBeat(Context context) {
        PclTrackingSDK.stopHeartBeat(context);
        AppEventsLogger.deactivateApp(context);
    }

    /**
     * userValues may be null: it is passed as is to every back end, and the Chartboost branch
     * checks it before reading.
     */
    public static void trackingEvent(Context context, String eventName, float eventValue, Map<String, Object> userValues) {
        AFTracking.getInstance().trackEvent(context.getApplicationContext(), eventName, eventValue, userValues);
        PclTrackingSDK.trackingEvent(context.getApplicationContext(), eventName, eventValue, userValues);

        if(GhwEventType.LEVEL_ACHIEVED.equals(eventName)
                && mEnableChartboost) {
            // Null userValues, a missing LEVEL or one whose text is not a number reports level 0;
            // a decimal level is cut to its whole part.
            int mainLevel = 0;
            if(userValues != null
                    && userValues.containsKey(GhwParameterName.LEVEL)) {
                try {
                    // The Object overload of String.valueOf is used, so Integer 7 gives "7" and
                    // level 7, "12.9" gives 12, and a LEVEL key mapped to null gives "null", which
                    // fails to parse and yields 0.
                    mainLevel = (int) Double.parseDouble(String.valueOf(userValues.get(GhwParameterName.LEVEL)));
                } catch (NumberFormatException e) {
                    mainLevel = 0;
                }
            }
            CBAnalytics.trackLevelInfo(eventName, CBAnalytics.CBLevelType.HIGHEST_LEVEL_REACHED, mainLevel, GhwEventType.LEVEL_ACHIEVED);
            LogUtil.logEvent(Log.DEBUG, "trackLevelInfo", System.currentTimeMillis(), "levelType：" + CBAnalytics.CBLevelType.HIGHEST_LEVEL_REACHED
                    + "\n" + "mainLevel：" + mainLevel
                    + "\n" + "description：" + GhwEventType.LEVEL_ACHIEVED);
        }

        // FBTracking is called last, after any Chartboost report.
        FBTracking.getInstance().trackEvent(context.getApplicationContext(), eventName, eventValue, userValues);
    }

    private static void initChartboost(Context context) {
        // Chartboost stays enabled only when the context is an Activity whose manifest metadata
        // holds both the app id and app signature keys; every other path turns it off.
        if(context instanceof Activity) {
            Bundle bundle = GhwUtil.getMataDatasFromManifest(context);
            if(bundle == null) {
                mEnableChartboost = false;
                return;
            }
            if(bundle.containsKey(GhwConfig.META_KEY_CHARTBOOST_APP_ID)
                && bundle.containsKey(GhwConfig.META_KEY_CHARTBOOST_APP_SIGNATURE)) {
                mEnableChartboost = true;
                String appId = bundle.getString(GhwConfig.META_KEY_CHARTBOOST_APP_ID);
                String appSignature = bundle.getString(GhwConfig.META_KEY_CHARTBOOST_APP_SIGNATURE);
                Chartboost.startWithAppId((Activity)context, appId, appSignature);
                Chartboost.onCreate((Activity)context);
                Chartboost.onStart((Activity)context);
            } else {
                mEnableChartboost = false;
            }
        } else {
            mEnableChartboost = false;
        }
    }

    /**
     * GhwSdkCore's start-up decides Chartboost without initializeSDK, and hands its decision here.
     */
    public static void setChartboostEnabled(boolean enable) {
        mEnableChartboost = enable;
    }

    public static boolean chartboostEnabled() {
        return mEnableChartboost;
    }
}
