// Stand-in for the Facebook Android SDK 4.x (not served here): share.ShareApi. Posts the content,
// with the message, to the stand-in graph as the logged-in user.
package com.facebook.share;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.internal.StandInGraph;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

public final class ShareApi {

    private final ShareContent shareContent;
    private String message;

    public ShareApi(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The whole content goes out as one post, where the SDK uploads each photo or video by a
     * request of its own.
     */
    public void share(final FacebookCallback<Sharer.Result> callback) {
        Bundle params = ShareDialog.toParameters(shareContent);
        if (message != null) {
            params.putString("message", message);
        }
        StandInGraph.post(ShareDialog.graphPath(shareContent), params, new StandInGraph.Answer() {
            @Override
            public void onResponse(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(new FacebookException(response.getError().toString()));
                } else {
                    callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id")));
                }
            }
        });
    }
}
