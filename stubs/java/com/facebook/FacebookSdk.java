// Stand-in for the Facebook Android SDK 4.x (not served here): FacebookSdk, as the project calls it.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static Context sContext;
    private static String sApplicationId;
    private static boolean sDebugEnabled;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        try {
            ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("com.facebook.sdk.ApplicationId") != null) {
                sApplicationId = String.valueOf(ai.metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.toString());
        }
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize here, whereas the SDK throws when not initialised.
        return sContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }

    /** Request codes of the SDK's activities start here. */
    public static int getCallbackRequestCodeOffset() {
        // Fixed at the SDK's default, which the SDK lets sdkInitialize change.
        return 0xface;
    }
}
