/*
 * Translates the SDK's own event and parameter names into AppsFlyer calls and reports sessions.
 * One lazily created instance fills two lookup tables at construction. initialize reads manifest
 * metadata to decide whether tracking is on and to set the app key, then reports a session.
 * trackEvent forwards nothing until that has completed; it turns launch events into session
 * reports, translates known events and parameters, and passes unknown events through untouched.
 */
package com.nornevel.sdk.tracking.appsflyer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.StringUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AFTracking {
    private static final String TAG = "GHWSDK_3.3.0.3_TRACKING";

    // singleton
    private static AFTracking mInstance = null;

    /**
     * Maps SDK event names to AppsFlyer names; a hit here sends trackEvent down the translating
     * branch instead of the raw pass-through.
     */
    private Map<String, String> mEventTypeMap = new HashMap<String, String>();
    /**
     * Several SDK keys share one target, e.g. itemName, contentType and iapName all become
     * af_content_type, so if several are sent, whichever the HashMap iterates last wins.
     */
    private Map<String, String> mParameterNameMap = new HashMap<String, String>();
    /**
     * Starts true, so isAppsFlyerEnabled reports true before initialize has run.
     */
    private boolean mEnabled = true;
    /**
     * Set only at the end of a completed initialize; the early returns leave it false, so a later
     * initialize call tries again.
     */
    private boolean mInitialized = false;

    // Singleton
    private AFTracking() {
        initEventTypeMap();
        initParameterNameMap();
    }

    // Singleton
    public static AFTracking getInstance() {
        if (mInstance == null) {
            mInstance = new AFTracking();
        }
        return mInstance;
    }

    public synchronized void initialize(Context ctx) {
        // Repeat calls skip the manifest and only report another session.
        if (mInitialized) {
            // Already initialized; only report the session again
            AppsFlyerLib.sendTracking(ctx);
            LogUtil.logEvent(2, "sendTracking", System.currentTimeMillis(), "");
            return;
        }

        // With no metadata, tracking is disabled but not marked initialized, so trackEvent stays
        // silent until a later initialize succeeds.
        Bundle bundle = GhwUtil.getMataDatasFromManifest(ctx);
        if (bundle == null) {
            mEnabled = false;
            return;
        }

        // check if we're enabled
        mEnabled = bundle.getBoolean(GhwConfig.META_KEY_TRACKING_ENABLE_APPSFLYER, true);

        // set up integration key
        if (mEnabled) {
            String afKey = bundle.getString(GhwConfig.META_KEY_APPSFLYER_APP_KEY);
            // A missing key disables tracking and returns before sendTracking, leaving the
            // instance uninitialized.
            if (StringUtil.isEmpty(afKey)) {
                // Failed to initialize
                mEnabled = false;
                return;
            }
            AppsFlyerLib.setAppsFlyerKey(afKey);
        }

        // Also reached when the manifest flag turns tracking off: the session is still sent and
        // the instance marked initialized, but trackEvent then stops at its enabled check.
        AppsFlyerLib.sendTracking(ctx);
        LogUtil.logEvent(2, "sendTracking", System.currentTimeMillis(), "");
        mInitialized = true;
    }

    public synchronized boolean isAppsFlyerEnabled() {
        return mEnabled;
    }

    public void trackEvent(Context ctx, String evtName, float evtValue,
                           Map<String, Object> eventValues) {
        // The initialized check comes first, so a failed or absent initialize logs this message
        // even when mEnabled is still true.
        if (!mInitialized) {
            Log.d(TAG, "AppsFlyer uninitialized or disabled");
            return;
        }

        if (!mEnabled) {
            Log.d(TAG, "AppsFlyer tracking was disabled");
            return;
        }

        // Launch events are reported as a session via sendTracking
        if ("ghw_launch".equals(evtName)
            || "ghw_startup".equals(evtName)) {
            AppsFlyerLib.sendTracking(ctx);
            LogUtil.logEvent(2, "sendTracking", System.currentTimeMillis(), "");
            return;
        }

        // translate event and parameter names
        if (mEventTypeMap.containsKey(evtName)) {
            // Keys mapped to standard names
            Map<String, Object> events = new HashMap<String, Object>();
            // Only keys present in the parameter table are copied; any other parameter is dropped
            // on this branch.
            if (eventValues != null) {
                Set<String> keys = eventValues.keySet();
                for (String key : keys) {
                    if (mParameterNameMap.containsKey(key)) {
                        events.put(mParameterNameMap.get(key), eventValues.get(key));
                    }
                }
            }
            String afEvtName = mEventTypeMap.get(evtName);
            // set evtValue for the action of 'af_purchase'
            if ("af_purchase".equals(afEvtName)
                    && !events.containsKey("af_revenue")) {
                // Fallback revenue for purchases when no currencyAmount was mapped: ghw_payment
                // with {price: 4.99} sends af_price 4.99 and af_revenue 4.99; without price, an
                // evtValue of 2.0 is boxed and sent as af_revenue 2.0.
                if (eventValues != null && eventValues.containsKey("price")) {
                    events.put("af_revenue", eventValues.get("price"));
                } else {
                    events.put("af_revenue", Float.valueOf(evtValue));
                }
            }

            AppsFlyerLib.trackEvent(ctx, afEvtName, events);
            LogUtil.logEvent(2, afEvtName, System.currentTimeMillis(), events.toString());
        } else {
            // No mapping in place; simply copy raw params to AppsFlyer
            AppsFlyerLib.trackEvent(ctx, evtName, eventValues);
            // eventValues may be null here and is passed to AppsFlyer as is; the log records the
            // text "null".
            LogUtil.logEvent(2, evtName, System.currentTimeMillis(), eventValues == null ? "null" : eventValues.toString());
        }
    }

    /**
     * Forwards directly, with no initialized or enabled check.
     */
    public void setUserId(String userId) {
        AppsFlyerLib.setAppUserId(userId);
    }

    /**
     * Filled once from the constructor; keys must match the names callers pass to trackEvent
     * exactly, since lookups are case-sensitive.
     */
    private void initEventTypeMap() {
        mEventTypeMap.put("ghw_complete_registration", "af_complete_registration");
        mEventTypeMap.put("ghw_login", "af_login");
        mEventTypeMap.put("ghw_initiated_payment", "af_initiated_checkout");
        mEventTypeMap.put("ghw_payment", "af_purchase");
        mEventTypeMap.put("ghw_level_achieved", "af_level_achieved");
        mEventTypeMap.put("ghw_add_to_cart", "af_add_to_cart");
        mEventTypeMap.put("ghw_add_to_wishlist", "af_add_to_wishlist");
        mEventTypeMap.put("ghw_search", "af_search");
        mEventTypeMap.put("ghw_spent_credits", "af_spent_credits");
        mEventTypeMap.put("ghw_achievement_unlocked", "af_achievement_unlocked");
        mEventTypeMap.put("ghw_content_view", "af_content_view");
        mEventTypeMap.put("ghw_share", "af_share");
        mEventTypeMap.put("ghw_invite", "af_invite");
        mEventTypeMap.put("ghw_re_engage", "af_re_engage");
        mEventTypeMap.put("ghw_update", "af_update");
        mEventTypeMap.put("ghw_opened_from_push_notification", "af_opened_from_push_notification");
    }

    /**
     * Keys are the parameter names callers put in eventValues; values are the AppsFlyer names the
     * translating branch sends.
     */
    private void initParameterNameMap() {
        mParameterNameMap.put("success", "af_success");
        mParameterNameMap.put("level", "af_level");
        mParameterNameMap.put("currencyType", "af_currency");
        mParameterNameMap.put("itemName", "af_content_type");
        mParameterNameMap.put("itemAmount", "af_quantity");
        mParameterNameMap.put("score", "af_score");
        mParameterNameMap.put("price", "af_price");
        mParameterNameMap.put("currencyAmount", "af_revenue");
        mParameterNameMap.put("contentType", "af_content_type");
        mParameterNameMap.put("contentId", "af_content_id");
        mParameterNameMap.put("quantity", "af_quantity");
        mParameterNameMap.put("searchString", "af_search_string");
        mParameterNameMap.put("description", "af_description");
        mParameterNameMap.put("currencyType", "af_currency");
        mParameterNameMap.put("iapName", "af_content_type");
        mParameterNameMap.put("iapId", "af_content_id");
        mParameterNameMap.put("iapAmount", "af_quantity");
        mParameterNameMap.put("transactionId", "af_receipt_id");
    }
}
