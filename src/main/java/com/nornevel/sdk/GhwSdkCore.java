/*
 * Sets up the SDK and its third-party services in one static call, and passes game and user
 * settings on to the shared GhwSdkProperties singleton. initialize runs a fixed order of steps:
 * crash handler, properties, Facebook SDK, tracking SDKs, login SDKs, patch manager, and then the
 * install campaign report. If properties setup throws because manifest meta-data is missing, none
 * of the later steps run. initializeBilling runs the whole initialize sequence before starting
 * Google in-app billing. Whether Chartboost is on is decided while tracking is set up and kept in
 * a static flag.
 */
package com.nornevel.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.FacebookSdk;
import com.nornevel.sdk.billing.GhwBillingInitListener;
import com.nornevel.sdk.billing.GhwSdkGoogleIabImpl;
import com.nornevel.sdk.login.GhwBindingAccount;
import com.nornevel.sdk.login.GhwLogin4Anonymous;
import com.nornevel.sdk.login.GhwLogin4Fb;
import com.nornevel.sdk.login.GhwLogin4Gg;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwSdkUpdateInfo;
import com.nornevel.sdk.tracking.GhwTrackingSDK;
import com.nornevel.sdk.tracking.appsflyer.AFTracking;
import com.nornevel.sdk.tracking.facebook.FBTracking;
import com.nornevel.sdk.tracking.pclapi.PclTrackingSDK;
import com.nornevel.sdk.util.CrashHandler;
import com.nornevel.sdk.util.ghw.GhwUtil;

/**
 * GhwSDK main class
 */
public class GhwSdkCore {

    /**
     * Stays true until initChartboost runs. After that it records whether Chartboost was actually
     * started, and that value is handed to GhwTrackingSDK.
     */
    private static boolean mEnableChartboost = true;
    /**
     * Returned unchanged by getCallbackRequestCodeOffset, since nothing in this class assigns it
     * again (0xFEB6 is 65206 in decimal).
     */
    private static int mCallbackRequestCodeOffset = 0xFEB6;

    private GhwSdkCore() {
    }


    /**
     * Every call repeats all the steps below. The properties step is the only one that checks for
     * earlier setup; on a repeat call it just fetches the server config again.
     */
    public static void initialize(Context context) {
        CrashHandler.getInstance().initialize(context);
        GhwSdkProperties.getInstance().initialize(context);
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // Tracking is set up before login, and both run after properties have read the app id, key
        // and base URL from the manifest.
        initTrackingSdks(context);
        initLoginSdks(context);
        // init patch
        GhwPatchManager.getInstance().initialize(context);
        GhwCampaignHelper.getInstance().reportInstallCampaign(context);
    }

    public static void checkUpdate(GhwCallback<GhwSdkUpdateInfo> callback) {
        GhwPatchManager.getInstance().checkUpdate(callback);
    }

    public static void startUpdate(GhwSdkUpdateInfo body, GhwCallback<String> callback) {
        GhwPatchManager.getInstance().startUpdate(body, callback);
    }

    /**
     * Calls initialize first, so each billing setup also runs the full SDK init sequence again
     * before the billing helper gets the listener.
     */
    public static void initializeBilling(Context context, GhwBillingInitListener listener) {
        initialize(context);
        GhwSdkGoogleIabImpl.getInstance().initialize(context, listener);
    }

    public static int getCallbackRequestCodeOffset() {
        return mCallbackRequestCodeOffset;
    }

    public static void setTrackingEnable(boolean enable) {
        GhwSdkProperties.getInstance().setTrackingEnable(enable);
    }

    public static boolean isTrackingEnabled() {
        return GhwSdkProperties.getInstance().isTrackingEnabled();
    }

    public static void setClientId(String cid) {
        GhwSdkProperties.getInstance().setClientId(cid);
    }

    public static void setUserId(String userId) {
        GhwSdkProperties.getInstance().setUserId(userId);
    }

    public static void setGameUserId(String gameUserId) {
        GhwSdkProperties.getInstance().setGameUserId(gameUserId);
    }

    public static void setServerId(String serverId) {
        GhwSdkProperties.getInstance().setServerId(serverId);
    }

    public static void setLevel(int level) {
        GhwSdkProperties.getInstance().setLevel(level);
    }

    /**
     * Applies the single flag in three places: SDK logging, the Facebook SDK debug output, and the
     * Chartboost log level (ALL when true, NONE when false).
     */
    public static void setDebugMode(boolean isDebug) {
        GhwSdkProperties.getInstance().setDebugMode(isDebug);
        FacebookSdk.setIsDebugEnabled(isDebug);
        Chartboost.setLoggingLevel(isDebug ? CBLogging.Level.ALL : CBLogging.Level.NONE);
    }

    public static String getChannel() {
        return GhwSdkProperties.getInstance().getChannel();
    }

    /**
     * PCL and AppsFlyer are given the application context. Chartboost and Facebook tracking get
     * the context exactly as passed, because Chartboost can only start from an Activity.
     */
    private static void initTrackingSdks(Context context) {
        PclTrackingSDK.initPclTrackingSDK(context.getApplicationContext());
        AFTracking.getInstance().initialize(context.getApplicationContext());
        initChartboost(context);
        // Runs after initChartboost, so tracking sees whether Chartboost really started rather
        // than the field's starting value.
        GhwTrackingSDK.setChartboostEnabled(mEnableChartboost);
        FBTracking.getInstance().initialize(context);
    }

    private static void initLoginSdks(Context context) {
        GhwLogin4Anonymous.getInstance().initialize(context);
        GhwLogin4Gg.getInstance().initialize(context);
        GhwLogin4Fb.getInstance().initialize(context);
        GhwBindingAccount.getInstance().initialize(context);
    }

    /**
     * Chartboost is enabled only when the context is an Activity and the manifest meta-data holds
     * both the app id key and the signature key. For example, an application context, or a
     * manifest with an id but no signature, leaves it disabled. On success it calls
     * startWithAppId, onCreate and onStart on that Activity, in that order.
     */
    private static void initChartboost(Context context) {
        if (context instanceof Activity) {
            Bundle mataDatas = GhwUtil.getMataDatasFromManifest(context);
            if (mataDatas == null) {
                mEnableChartboost = false;
            } else if (!mataDatas.containsKey(GhwConfig.META_KEY_CHARTBOOST_APP_ID) ||
                    !mataDatas.containsKey(GhwConfig.META_KEY_CHARTBOOST_APP_SIGNATURE)) {
                mEnableChartboost = false;
            } else {
                mEnableChartboost = true;
                String appId = mataDatas.getString(GhwConfig.META_KEY_CHARTBOOST_APP_ID);
                String signature = mataDatas.getString(GhwConfig.META_KEY_CHARTBOOST_APP_SIGNATURE);
                Chartboost.startWithAppId((Activity) context, appId, signature);
                Chartboost.onCreate((Activity) context);
                Chartboost.onStart((Activity) context);
            }
        } else {
            mEnableChartboost = false;
        }
    }
}
