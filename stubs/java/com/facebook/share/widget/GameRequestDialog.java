// Stand-in for the Facebook Android SDK 4.x (not served here): share.widget.GameRequestDialog.
// Showing it sends the request to the stand-in graph, as if the user confirmed it; the answer comes
// back through the CallbackManager registered under the GameRequest request code.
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
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Show opens no dialog, unlike the SDK's, where the user picks recipients and then confirms or
 * cancels. Here it posts the request fields to /me/apprequests at once. The answer's request id
 * and "to" list go to the registered CallbackManager as RESULT_OK, so show never leads to
 * onCancel.
 */
public final class GameRequestDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();
    private CallbackManager callbackManager;

    public GameRequestDialog(Activity activity) {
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
                    callback.onSuccess(new Result(data.getStringExtra("request"),
                            data.getStringArrayListExtra("to")));
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Bundle params = new Bundle();
        params.putString("to", content.getTo());
        params.putString("message", content.getMessage());
        if (content.getTitle() != null) {
            params.putString("title", content.getTitle());
        }
        if (content.getData() != null) {
            params.putString("data", content.getData());
        }
        if (content.getActionType() != null) {
            params.putString("action_type", content.getActionType().name().toLowerCase());
        }
        if (content.getObjectId() != null) {
            params.putString("object_id", content.getObjectId());
        }
        StandInGraph.post("/me/apprequests", params, new StandInGraph.Answer() {
            @Override
            public void onResponse(GraphResponse response) {
                Intent data = new Intent();
                if (response.getError() != null) {
                    data.putExtra("error", response.getError().toString());
                } else {
                    ArrayList<String> to = new ArrayList<String>();
                    JSONArray array = response.getJSONObject().optJSONArray("to");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        to.add(array.optString(i));
                    }
                    data.putExtra("request", response.getJSONObject().optString("request"));
                    data.putStringArrayListExtra("to", to);
                }
                if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}
