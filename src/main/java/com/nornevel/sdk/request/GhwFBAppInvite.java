/*
 * Shows the Facebook app-invite dialog and reports its outcome to a GhwCallback, logging a
 * tracking event on success when tracking is on. One shared instance is created on first use, and
 * building it registers a handler for the AppInvite request code on the shared request-code
 * manager. That handler forwards results to the shared Facebook callback manager. Each appInvite
 * call registers a fresh dialog listener on that Facebook manager, so a result arrives only once
 * the host Activity's onActivityResult is passed through GhwSdkRequestProxy.onActivityResult.
 */
package com.nornevel.sdk.request;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.nornevel.sdk.model.GhwCallback;
import com.nornevel.sdk.model.GhwCallbackManagerImpl;
import com.nornevel.sdk.model.GhwResult;
import com.nornevel.sdk.tracking.GhwTrackingSDK;

import java.util.HashMap;
import java.util.Map;

class GhwFBAppInvite extends GhwRequest {

    private static GhwFBAppInvite mInstance = null;
    private AppInviteDialog mAppInviteDialog;

    /**
     * Creates the shared instance lazily under the class lock, so concurrent first calls build it
     * and register its handler only once.
     */
    public static GhwFBAppInvite getInstance(){
        synchronized (GhwFBAppInvite.class){
            if(null == mInstance){
                mInstance = new GhwFBAppInvite();
            }
            return mInstance;
        }
    }

    public GhwFBAppInvite(){
        // Runs after the GhwRequest constructor has registered its Login and GameRequest handlers,
        // and adds the AppInvite request code to the same static manager.
        registerCallbackImpl(mGhwCallbackManager, CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), new GhwCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                mFBCallbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), resultCode, data);
                return false;
            }
        });
    }

    /**
     * {@link AppInviteDialog} 邀请好友。
     * @param appLinkUrl the URL under which the app is made publicly available, e.g. https://example.com/apps/xyz
     * @param previewImageUrl the URL for the images to show in the invite,
     */
    public void appInvite(final Activity activity, String appLinkUrl, String previewImageUrl, final GhwCallback<GhwResult> callback){
        // A new dialog is made on each call, bound to the given activity, and it replaces the
        // dialog kept from any previous call.
        mAppInviteDialog = new AppInviteDialog(activity);
        mAppInviteDialog.registerCallback(mFBCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                if (null != callback) {
                    callback.onSuccess(200, "AppInvite success", null);
                }
                // add tracking event
                if(GhwSdkRequestProxy.isTrackingEnabled()) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("description", "Invite facebook friends(AppInvite)");
                    GhwTrackingSDK.trackingEvent(activity, "ghw_invite", 0f, params);
                }
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (null != callback) {
                    callback.onError(400, "AppInvite error", null, e);
                }
            }
        });
        // If the dialog cannot be shown, the caller gets an error with code 400 and a null
        // exception instead, and no dialog result follows.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            mAppInviteDialog.show(content);
        } else {
            if(null != callback) {
                callback.onError(400, "App invite unusable!", null, null);
            }
        }
    }
}
