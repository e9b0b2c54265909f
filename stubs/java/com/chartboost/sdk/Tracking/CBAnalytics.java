// Stand-in for Chartboost's ad SDK (an ad service, not rebuilt): Tracking.CBAnalytics only logs.
package com.chartboost.sdk.Tracking;

import android.util.Log;

public class CBAnalytics {

    /**
     * The SDK's enum has further level types; this one has only HIGHEST_LEVEL_REACHED.
     */
    public enum CBLevelType {
        HIGHEST_LEVEL_REACHED
    }

    public static void trackLevelInfo(String eventLabel, CBLevelType type, int mainLevel, String description) {
        Log.i("ChartboostStandIn", "level " + eventLabel + " " + type + " " + mainLevel);
    }

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
                                                         String currency, String productID, String purchaseData,
                                                         String purchaseSignature) {
        Log.i("ChartboostStandIn", "purchase " + productID + " " + price);
    }
}
