package com.nornevel.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.nornevel.sdk.GhwSdkCore;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwCallbackManager;
import com.nornevel.sdk.share.model.GhwShareContent;

/**
 * Public static entry point of the share module. Shares go to Facebook through GhwFBShare, which
 * registers its activity results on the one callback manager kept here.
 */
public class GhwSdkShareProxy {

    private static final GhwCallbackManager mGhwCallbackManager = GhwCallbackManager.Factory.create();

    /**
     * 分享到Facebook
     */
    public static void share(Activity activity, GhwShareContent shareContent, GhwCallback<GhwShareResult> callback) {
        GhwFBShare.share(activity, shareContent, mGhwCallbackManager, callback);
    }

    /**
     * Shares are tracked while the SDK's tracking is on.
     */
    public static boolean isTrackingEnabled() {
        return GhwSdkCore.isTrackingEnabled();
    }

    /**
     * 对应Activity的onActivityResult
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGhwCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
