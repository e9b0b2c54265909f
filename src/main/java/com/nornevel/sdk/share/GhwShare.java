package com.nornevel.sdk.share;

import android.app.Activity;

import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwCallbackManager;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;
import com.nornevel.sdk.share.model.GhwShareContent;

/**
 * One share of one content: what to share, how, and where its results go. A share that must wait,
 * for a login say, keeps its action in mPendingAction and resumes it in handlePendingAction.
 */
abstract class GhwShare {

    protected final Activity mActivity;
    protected final GhwShareContent mShareContent;
    protected final boolean mShareWithApi;
    protected final GhwCallbackManager mGhwCallbackManager;
    protected final GhwCallback mGhwShareCallback;
    protected PendingAction mPendingAction = PendingAction.NONE;
    private String mMessage;

    protected GhwShare(Activity activity, GhwShareContent shareContent, boolean shareWithApi,
                       GhwCallbackManager callbackManager, GhwCallback callback) {
        mActivity = activity;
        mShareContent = shareContent;
        mShareWithApi = shareWithApi;
        mGhwCallbackManager = callbackManager;
        mGhwShareCallback = callback;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /** There is something to share. */
    public boolean canShare() {
        return mShareContent != null;
    }

    public GhwShareContent getShareContent() {
        return mShareContent;
    }

    /** Registers a callback for a request code; the manager must come from GhwCallbackManager.Factory. */
    protected void registerCallbackImpl(GhwCallbackManager callbackManager, int requestCode,
                                        GhwCallbackManagerImpl.Callback callback) {
        if (!(callbackManager instanceof GhwCallbackManagerImpl)) {
            throw new IllegalStateException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((GhwCallbackManagerImpl) callbackManager).registerCallback(requestCode, callback);
    }

    public abstract void share();

    public abstract void handlePendingAction();

    public abstract void performPublish(PendingAction action, boolean allowNoToken);

    public enum PendingAction {
        NONE,
        SHARE_LINK,
        SHARE_PHOTO,
        SHARE_VIDEO,
        SHARE_OPEN_GRAPH
    }
}
