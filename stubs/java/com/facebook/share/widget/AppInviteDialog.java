// Stand-in for the Facebook Android SDK 4.x (not served here): share.widget.AppInviteDialog.
// Showing it records the invite on the stand-in graph, as if the user sent it; the answer comes back
// through the CallbackManager registered under the AppInvite request code.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.StandInGraph;
import com.facebook.share.model.AppInviteContent;

/**
 * Show opens no dialog, unlike the SDK's, where the user sends or cancels the invite. Here it
 * posts the invite to /me/appinvites and passes the answer to the registered CallbackManager as
 * RESULT_OK, so show never leads to onCancel.
 */
public final class AppInviteDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode();
    private CallbackManager callbackManager;

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getExtras()));
                }
                return true;
            }
        });
    }

    public void show(AppInviteContent content) {
        Bundle params = new Bundle();
        params.putString("applink_url", content.getApplinkUrl());
        params.putString("preview_image_url", content.getPreviewImageUrl());
        StandInGraph.post("/me/appinvites", params, new StandInGraph.Answer() {
            @Override
            public void onResponse(GraphResponse response) {
                Intent data = new Intent();
                if (response.getError() != null) {
                    data.putExtra("error", response.getError().toString());
                } else {
                    data.putExtra("id", response.getJSONObject().optString("id"));
                }
                if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
