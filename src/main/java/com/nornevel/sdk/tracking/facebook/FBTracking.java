/*
 * Lazily created singleton that forwards SDK events to Facebook's AppEventsLogger. The private
 * constructor fills both name tables once. initialize must succeed before trackEvent sends
 * anything; it reads the enable switch from the manifest meta-data and creates the logger.
 * trackEvent swaps a known event name for its Facebook name, rewrites or drops parameter keys,
 * sends the event, and then records it through LogUtil.
 */
package com.nornevel.sdk.tracking.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.util.LogUtil;
import com.nornevel.sdk.util.ghw.GhwUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton bridge to Facebook's AppEventsLogger that renames ghw_ events and their parameter keys
 * to Facebook's fb_mobile_ names before sending; switched by the meta-data
 * com.nornevel.sdk.tracking.ENABLE_FACEBOOK.
 */
public class FBTracking {
    private static final String TAG = "GHWSDK_3.3.0.3_TRACKING";

    private static FBTracking mInstance = null;

    private Map<String, String> mEventTypeMap = new HashMap<String, String>();
    private Map<String, String> mParameterNameMap = new HashMap<String, String>();
    private AppEventsLogger mLogger;
    private boolean mEnabled = true;
    /**
     * Set only after the logger exists, so trackEvent can use mLogger whenever this is true.
     */
    private boolean mInitialized = false;

    private FBTracking() {
        initEventTypeMap();
        initParameterNameMap();
    }

    public static FBTracking getInstance() {
        if (mInstance == null) {
            mInstance = new FBTracking();
        }
        return mInstance;
    }

    public synchronized void initialize(Context ctx) {
        // After one successful call, later calls do nothing, so the first success fixes the enable
        // flag and the logger.
        if (mInitialized) {
            return;
        }
        Bundle bundle = GhwUtil.getMataDatasFromManifest(ctx);
        // With no meta-data the tracker is switched off but stays uninitialized, so a later call
        // retries; meanwhile trackEvent reports "uninitialized" before it checks the flag.
        if (bundle == null) {
            mEnabled = false;
            return;
        }
        // A missing key leaves tracking on; only an explicit false turns it off.
        mEnabled = bundle.getBoolean(GhwConfig.META_KEY_TRACKING_ENABLE_FACEBOOK, true);
        mLogger = AppEventsLogger.newLogger(ctx.getApplicationContext());
        mInitialized = true;
    }

    public void trackEvent(Context ctx, String evtName, float evtValue, Map<String, Object> eventValues) {
        if (!mInitialized) {
            Log.d(TAG, "Facebook tracking uninitialized");
            return;
        }
        if (!mEnabled) {
            Log.d(TAG, "Facebook tracking was disabled");
            return;
        }
        // Mapped events keep only the parameters that have a Facebook name; others go as they are.
        boolean mapped = mEventTypeMap.containsKey(evtName);
        String fbEvtName = mapped ? mEventTypeMap.get(evtName) : evtName;
        Bundle params = new Bundle();
        // For example, ghw_payment with {level=3, foo=x} goes out as fb_mobile_purchase with
        // {fb_level="3"}, while an unknown event custom with {foo=1} goes out as custom with
        // {foo="1"}. Values pass through String.valueOf, so a null value is sent as "null".
        if (eventValues != null) {
            for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                if (!mapped) {
                    params.putString(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (mParameterNameMap.containsKey(entry.getKey())) {
                    // Several keys share one Facebook name (itemName, contentType and iapName all
                    // become fb_content_type), so when more than one is given, the entry met last
                    // in the map's iteration wins.
                    params.putString(mParameterNameMap.get(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        mLogger.logEvent(fbEvtName, evtValue, params);
        // Priority 2 is Log.VERBOSE, so the line is tagged V; it is recorded after the Facebook
        // call, with the already renamed params.
        LogUtil.logEvent(2, fbEvtName, System.currentTimeMillis(), params.toString());
    }

    private void initEventTypeMap() {
        mEventTypeMap.put("ghw_complete_registration", "fb_mobile_complete_registration");
        mEventTypeMap.put("ghw_initiated_payment", "fb_mobile_initiated_checkout");
        mEventTypeMap.put("ghw_payment", "fb_mobile_purchase");
        mEventTypeMap.put("ghw_level_achieved", "fb_mobile_level_achieved");
        mEventTypeMap.put("ghw_add_to_cart", "fb_mobile_add_to_cart");
        mEventTypeMap.put("ghw_add_to_wishlist", "fb_mobile_add_to_wishlist");
        mEventTypeMap.put("ghw_search", "fb_mobile_search");
        mEventTypeMap.put("ghw_spent_credits", "fb_mobile_spent_credits");
        mEventTypeMap.put("ghw_achievement_unlocked", "fb_mobile_achievement_unlocked");
        mEventTypeMap.put("ghw_content_view", "fb_mobile_content_view");
    }

    private void initParameterNameMap() {
        mParameterNameMap.put("success", "fb_success");
        mParameterNameMap.put("level", "fb_level");
        mParameterNameMap.put("currencyType", "fb_currency");
        mParameterNameMap.put("itemName", "fb_content_type");
        mParameterNameMap.put("itemAmount", "fb_num_items");
        mParameterNameMap.put("contentType", "fb_content_type");
        mParameterNameMap.put("contentId", "fb_content_id");
        mParameterNameMap.put("quantity", "fb_num_items");
        mParameterNameMap.put("searchString", "fb_search_string");
        mParameterNameMap.put("description", "fb_description");
        mParameterNameMap.put("iapName", "fb_content_type");
        mParameterNameMap.put("iapId", "fb_content_id");
        mParameterNameMap.put("iapAmount", "fb_num_items");
    }
}
